package com.valmeto.agent.mlops.app.health;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Spring singleton, so the status and error time carry over from one status check to the next.
 */
@Service
public class LastStatus {

    /**
     *  the last known status of the agent:
     *  HttpStatus.OK - the service listener returned http status 200.
     *  HttpStatus.GONE - the service listener returned http status 410.
     *  HttpStatus.ACCEPTED - all other cases.
     */
    private HttpStatus lastStatus = HttpStatus.ACCEPTED;

    /**
     * the time of the first failed response from the service listener since the last successful one, 0 if none.
     */
    private long lastErrorTime = 0;

    public LastStatus() {
    }

    public HttpStatus getStatus() {
        return this.lastStatus;
    }

    public void setStatus(HttpStatus lastStatus) {
        this.lastStatus = lastStatus;
    }

    public long getLastErrorTime() {
        return this.lastErrorTime;
    }

    /**
     * 0 means no failure is outstanding. StatusGetterImpl resets it to 0 on success and sets it
     * only while it is 0.
     */
    public void setLastErrorTime(long lastErrorTime) {
        this.lastErrorTime = lastErrorTime;
    }
}

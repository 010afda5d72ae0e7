/*
 * Checks how LCMService maps the status check's HTTP status to a health code. OK gives 0, GONE
 * gives 1 and NOT_IMPLEMENTED gives 3. Others, such as BAD_REQUEST and ACCEPTED, give 900.
 */
package com.valmeto.agent.mlops.app.health;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class LCMServiceTest {

    @Test
    void mapsTheStatusToTheHealthCode() {
        assertEquals(0, code(HttpStatus.OK));
        assertEquals(1, code(HttpStatus.GONE));
        assertEquals(3, code(HttpStatus.NOT_IMPLEMENTED));
        assertEquals(900, code(HttpStatus.BAD_REQUEST));
        assertEquals(900, code(HttpStatus.ACCEPTED));
        // An empty cluster id gives 3 without calling the status check at all.
        assertEquals(3, new LCMService((serviceDiscovery, auditLog) -> {
            throw new AssertionError("no status check without a cluster id");
        }).getStatus("", null));
    }

    /**
     * Builds a service whose check returns the given status, then asks it about cluster-1.
     */
    private int code(HttpStatus status) {
        return new LCMService((serviceDiscovery, auditLog) -> new ResponseEntity<>(status)).getStatus("cluster-1", null);
    }
}

// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.infaagent.appscommon;

public class SessionManager {
    public Session getSession() {
        return new Session();
    }
}

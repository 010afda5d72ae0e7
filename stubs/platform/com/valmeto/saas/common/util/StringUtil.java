// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.common.util;

public class StringUtil {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}

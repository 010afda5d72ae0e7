// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.infaagent.appscommon;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings read from key=value lines. A later load adds its keys to those already read.
 */
public class AgentPropertiesLoader {
    private final Properties properties = new Properties();

    public void load(String file) throws IOException {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
    }

    /**
     * @return the value, or null when the key is absent
     */
    public String getStringValue(String key) {
        return properties.getProperty(key);
    }

    public int getIntValue(String key, int defaultValue) {
        String value = getStringValue(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}

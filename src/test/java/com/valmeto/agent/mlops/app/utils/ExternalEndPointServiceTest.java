/*
 * Checks that the DSML endpoint is the given URL with -dsml appended to its first host label,
 * keeping scheme and port.
 */
package com.valmeto.agent.mlops.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExternalEndPointServiceTest {

    @Test
    void addsDsmlToTheFirstLabel() {
        assertEquals("https://pod1-dsml.region.example.com:443",
                new ExternalEndPointService().getDSMLExternalEndPoint("https://pod1.region.example.com:443"));
    }
}

/*
 * Checks that the post-install step of the KServe installation throws KServeInstallException while
 * SKIP_POST_INSTALL is unset, and returns its skip message once an ini file setting it to True is
 * loaded into the application properties.
 */
package com.valmeto.agent.mlops.kserve.installation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valmeto.agent.mlops.app.utils.PropertiesLoader;
import com.valmeto.agent.mlops.kserve.exceptions.KServeInstallException;
import com.valmeto.agent.mlops.kserve.installation.installHandlers.implemetations.PostKserveInstall;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostKserveInstallTest {

    @Test
    void skipsTheStepOnlyWhenTheSettingIsTrue(@TempDir Path dir) throws Exception {
        // Runs before the setting is loaded, so the step is attempted rather than skipped.
        assertThrows(KServeInstallException.class, () -> PostKserveInstall.get().install());

        PropertiesLoader.getApplicationProperties().load(Files.writeString(dir.resolve("a.ini"), "SKIP_POST_INSTALL=True").toString());
        assertEquals("Skipping Post Kserve Installation Steps", PostKserveInstall.get().install());
    }
}

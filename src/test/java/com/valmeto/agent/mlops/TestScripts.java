package com.valmeto.agent.mlops;

import com.valmeto.agent.mlops.kserve.utils.KServeConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the scripts that the app runs: the kserve scripts at KSERVE_DIR, and a kubectl on the
 * tests' PATH (target/test-bin, see the pom).
 */
public class TestScripts {

    public static void kubectl(String body) {
        Path kubectl = write(Path.of("target", "test-bin", "kubectl"), body);
        kubectl.toFile().setExecutable(true);
    }

    public static void kserve(String script, String body) {
        write(Path.of(KServeConstants.KSERVE_DIR, "scripts", script), body);
    }

    private static Path write(Path file, String body) {
        try {
            Files.createDirectories(file.getParent());
            return Files.writeString(file, "#!/bin/sh\n" + body + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Tests how MeteringService names and lists tracked files. Each file is a number with the .jsonl
 * extension, inside a folder named by the deployment id.
 */
package com.valmeto.agent.mlops.app.metering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeteringServiceTest {

    private final MeteringService meteringService = new MeteringService();

    @Test
    void choosesTheIndexOfTheNextFile(@TempDir Path dir) throws Exception {
        String absent = dir.resolve("absent").toString();
        // A missing folder counts as empty: the next name is 1 and no files are listed.
        assertEquals("1", meteringService.getMeteringDetailsFileName(absent, true));
        assertEquals(List.of(), meteringService.getMeteringDetailsFiles(absent));
        // An empty folder gives 1 even when no new file is asked for.
        assertEquals("1", meteringService.getMeteringDetailsFileName(dir.toString(), false));

        Files.createFile(dir.resolve("9.jsonl"));
        Files.createFile(dir.resolve("10.jsonl"));
        // With 9 and 10 present, the current name is 10 and the next is 11. Names are therefore
        // compared as numbers; as text, 9 would come last.
        assertEquals("10", meteringService.getMeteringDetailsFileName(dir.toString(), false));
        assertEquals("11", meteringService.getMeteringDetailsFileName(dir.toString(), true));
    }

    @Test
    void listsTheFilesOfEachDeployment(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("d1"));
        File tracked = Files.createFile(dir.resolve("d1").resolve("1.jsonl")).toFile();
        assertEquals(List.of(tracked), meteringService.getMeteringDetailsFiles(dir.toString()));
        // The id is the name of the file's parent folder.
        assertEquals("d1", meteringService.getIdFromFile(tracked));
    }
}

/*
 * Builds the folder and file paths used for metering. Per-deployment folders sit under a
 * version-specific metering directory and hold numbered .jsonl files, while a separate calculated
 * folder holds one .json file per id. It also lists tracked files recursively, recovers a
 * deployment id from a file's parent folder name, and picks the numeric index of the current or
 * next file in a deployment folder. The only state is constant paths.
 */
package com.valmeto.agent.mlops.app.metering;

import com.valmeto.agent.mlops.lcm.LCMUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.StreamSupport;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MeteringService {
    private static Logger logger = LoggerFactory.getLogger(MeteringService.class);
    
    /**
     * Index returned when a deployment folder does not exist or has no entries.
     */
    private static final String DEFAULT_FILE_NAME = "1";
    
    public static final String METERING_DIR = LCMUtils.DATA_DIR + File.separator + "metering";
    /**
     * Including the current application version in the path keeps each version's tracked files in
     * their own folder.
     */
    private static final String VERSION_METERING_DIR = METERING_DIR + File.separator + LCMUtils.APP_CURRENT_VER;
    /**
     * Outside the version folder, so calculated files are never taken for tracked ones.
     */
    private static final String CALCULATED_METERING_DIR = METERING_DIR + File.separator + "calculated";

    public String getVersionMeteringDir() {
        return VERSION_METERING_DIR;
    }

    public String getCalcuatedDir() {
        return CALCULATED_METERING_DIR;
    }

    /**
     * For example, id "d1" maps to the calculated folder plus "/d1.json".
     */
    public String getCalculatedDetailsFile(String id) {
        return CALCULATED_METERING_DIR + File.separator + id + ".json";
    }

    /**
     * Lists the files under dir and its sub-folders; none for a folder that does not exist.
     */
    public List<File> getMeteringDetailsFiles(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            return new ArrayList<>();
        }
        // Null extensions means every file is listed whatever its suffix, and true makes the
        // search descend into sub-folders.
        return new ArrayList<>(FileUtils.listFiles(f, null, true));
    }

    public String getDeploymentMeteringDir(String deploymentId) {
        // The trailing separator lets callers append a file name directly. For example, deployment
        // "d1" with index "3" gives ".../d1/3.jsonl" in the method below.
        return VERSION_METERING_DIR + File.separator + deploymentId + File.separator;
    }

    public String getDeploymentMeteringDetailsFile(String deploymentId, String index) {
        return getDeploymentMeteringDir(deploymentId) + index + ".jsonl";
    }

    /**
     * Returns the last name component of the file's parent folder. For example,
     * ".../metering/<version>/d1/2.jsonl" yields "d1", which is how a tracked file is tied back to
     * its deployment.
     */
    public String getIdFromFile(File filePath) {
        Path path = Paths.get(filePath.getParent());
        String[] components = StreamSupport.stream(path.spliterator(), false)
                .map(Path::toString)
                .toArray(String[]::new);
        return components[components.length - 1];
    }

    public String getMeteringDetailsFileName(String deploymentMeteringDir, boolean newName) {
        File f = new File(deploymentMeteringDir);
        if (f.exists()) {
            String[] files = f.list();
            if (0 == files.length) {
                logger.info(MessageFormat.format("{0} is empty. details will be written to {1}", deploymentMeteringDir, DEFAULT_FILE_NAME));
                return DEFAULT_FILE_NAME;
            }

            // Every entry name must parse as an integer once its extension is removed, and a
            // non-numeric name throws NumberFormatException. The maximum is numeric, not textual:
            // for 1.jsonl, 2.jsonl and 10.jsonl the result is 10.
            Integer currentFile = Arrays.stream(files).map(FilenameUtils::removeExtension)
                    .map(Integer::parseInt)
                    .max(Integer::compare)
                    .orElse(0);

            // With newName the next index is returned (10 gives "11"), which starts a fresh file.
            // Otherwise the highest existing index is reused, so writes continue in the latest
            // file.
            if (newName) {
                String fileName = String.valueOf(currentFile + 1);
                logger.info(MessageFormat.format("create new file. current file index in {0} is {1}. details will be written to {2}", deploymentMeteringDir, currentFile, fileName));
                return fileName;
            } else {
                String fileName = String.valueOf(currentFile);
                logger.info(MessageFormat.format("update existing file. current file index in {0} is {1}. details will be written to {2}", deploymentMeteringDir, currentFile, fileName));
                return fileName;
            }
        }
        logger.info(MessageFormat.format("{0} does not exist. details will be written to {1}", deploymentMeteringDir, DEFAULT_FILE_NAME));
        return DEFAULT_FILE_NAME;
    }
}

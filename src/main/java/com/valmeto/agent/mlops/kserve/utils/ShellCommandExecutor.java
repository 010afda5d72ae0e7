/*
 * Runs one command through bash -c with added environment variables. Its stdout and stderr are
 * logged line by line and, if a buffer is given, gathered into it; a timeout or a non-zero exit
 * code becomes a CommandExecutionException carrying that output. Two reader threads drain the
 * streams while the calling thread waits, so the process is not held up writing to a full pipe.
 */
package com.valmeto.agent.mlops.kserve.utils;

import com.valmeto.agent.mlops.kserve.exceptions.CommandExecutionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellCommandExecutor {
    private static final Logger logger = LoggerFactory.getLogger(ShellCommandExecutor.class);


    /**
     * A null or empty command returns at once without running anything. The output buffer may be
     * null, in which case lines are only logged. timeOutInSeconds is unboxed for waitFor, so it
     * must not be null.
     */
    public static void execute(Properties envVariables,
                               String command,
                               Integer timeOutInSeconds,
                               StringBuilder output) throws IOException, InterruptedException,
            CommandExecutionException {


        if (Strings.isEmpty(command)) {
            return;
        }

        logger.info("Executing: " + command);
        logger.info ("Timeout to execute: "+timeOutInSeconds+" seconds.");
        ProcessBuilder processBuilder = new ProcessBuilder();


        // Running through bash -c lets the command string use pipes, quotes and semicolons, as the
        // kubectl apply text in KServeConstants does.
        processBuilder.command("bash","-c",command);

        if (envVariables != null) {
            logger.info("Environment Variables");
            for (String key : envVariables.stringPropertyNames()) {
                // ProcessBuilder starts from the current process environment, so these entries are
                // added to it and replace any inherited variable of the same name.
                processBuilder.environment().put(key, envVariables.getProperty(key));
                // keep the registry password out of the log
                String value = KServeConstants.DOCKER_PASS.equals(key) ? "********" : envVariables.getProperty(key);
                logger.info(key +"="+value);
            }
        }

        Process process = processBuilder.start();

        BufferedReader outReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        BufferedReader errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));


        Thread outThread = new Thread( () -> monitorStream(outReader, logger, output));
        Thread errThread = new Thread( () -> monitorStream(errReader, logger, output));

        outThread.start();
        errThread.start();


        // On timeout the process is destroyed, but the reader threads are not joined. The message
        // therefore holds only the lines read up to that point.
        boolean status = process.waitFor(timeOutInSeconds, TimeUnit.SECONDS);

        if (! status) {
            process.destroy();
            String msg = "Command [" + command + "] execution timed out!";
            if (output != null) {
                msg +=  System.lineSeparator() + output + System.lineSeparator();
            }
            logger.error(msg);
            throw new CommandExecutionException(msg);
        }
        // the output is complete only once both streams are read to their end
        outThread.join();
        errThread.join();

        // Reached only after the process has ended within the timeout, so exitValue does not throw
        // here. Any non-zero value, for example 1 from a failing kubectl, is treated as failure.
        int exitValue = process.exitValue();

        if (exitValue != 0) {
            String msg = "Command [" + command + "] execution failed with exit value: " + exitValue ;
            if (output != null) {
                msg +=  System.lineSeparator() + output + System.lineSeparator();
            }
            logger.error(msg);
            throw new CommandExecutionException(msg);
        }
    }

    private static void monitorStream(BufferedReader outReader, Logger logger,
                                      StringBuilder output) {
        String line;
        try {

            // The loop ends when the stream closes, which happens once the process exits or is
            // destroyed. A read error is logged and also ends the loop, and the reader is closed
            // in either case.
            while ((line = outReader.readLine()) != null) {
                logger.info(line + "\n");
                if (output != null) {
                    // stdout and stderr are read on two threads into the one buffer
                    synchronized (output) {
                        output.append(line + "\n");
                    }
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } finally {
            try {
                outReader.close();
            } catch (IOException e) {
                //ignore
            }
        }
    }
}

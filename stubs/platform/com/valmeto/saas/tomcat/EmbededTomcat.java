// Stand-in for the agent platform's library (no registry serves it): only what the app calls.
package com.valmeto.saas.tomcat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Embedded Tomcat serving the app found on the class path: Tomcat's servlet-container
 * initialisation (Spring's, for the app) starts it as the root web application.
 */
public class EmbededTomcat {
    private final Tomcat tomcat = new Tomcat();
    private final int port;

    public EmbededTomcat(AppLoaderProp properties) {
        this.port = properties.getPort();
    }

    /**
     * Sets the system property server.port to the port served.
     *
     * @throws LifecycleException when the port is taken
     */
    public void start() throws LifecycleException {
        File baseDir;
        try {
            baseDir = Files.createTempDirectory("tomcat." + port).toFile();
        } catch (IOException e) {
            throw new LifecycleException(e);
        }
        tomcat.setBaseDir(baseDir.getPath());
        tomcat.setPort(port);
        tomcat.getConnector();
        tomcat.setAddDefaultWebXmlToWebapp(false);
        File docBase = new File(baseDir, "webapp");
        docBase.mkdir();
        Context context = tomcat.addWebapp("", docBase.getPath());
        // the app's classes are a directory or a jar on the class path; both are scanned for
        // initializers
        StandardJarScanner jarScanner = new StandardJarScanner();
        jarScanner.setScanAllDirectories(true);
        context.setJarScanner(jarScanner);

        tomcat.init();
        if (tomcat.getConnector().getState() == LifecycleState.FAILED) {
            tomcat.destroy();
            throw new LifecycleException("port " + port + " is taken");
        }
        System.setProperty("server.port", Integer.toString(port));
        tomcat.start();
    }

    /**
     * Blocks until stop.
     */
    public void await() {
        tomcat.getServer().await();
    }

    public void stop() throws LifecycleException {
        tomcat.stop();
        tomcat.destroy();
    }
}

/*
 * Starts the whole app through AppManager.main in its own thread on a free port, then polls
 * /lcm/ping until the embedded Tomcat answers. It checks the pid file, posts /lcm/shutdown, and
 * expects the thread to end and the port to refuse connections.
 */
package com.valmeto.agent.mlops.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valmeto.agent.mlops.lcm.LCMUtils;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AppManagerTest {

    private final HttpClient client = HttpClient.newHttpClient();

    @Test
    void servesTheAppInTheEmbeddedTomcatUntilShutdown() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed again at once so
        // the app can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Thread app = new Thread(() -> AppManager.main(new String[] { Integer.toString(port) }));
        app.start();

        HttpRequest ping = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/lcm/ping")).build();
        HttpResponse<String> response = null;
        // Makes up to 150 tries 200 ms apart, about 30 s. A ConnectException means Tomcat is not
        // listening yet.
        for (int i = 0; response == null && i < 150; i++) {
            try {
                response = client.send(ping, HttpResponse.BodyHandlers.ofString());
            } catch (ConnectException e) {
                Thread.sleep(200);
            }
        }
        assertEquals(200, response.statusCode());
        // The app runs in this JVM, so the pid file must hold this process's pid followed by a
        // newline.
        assertEquals(ProcessHandle.current().pid() + "\n", Files.readString(Path.of(LCMUtils.TOMCAT_PID_FILE)));

        HttpRequest shutdown = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/lcm/shutdown"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{}")).build();
        assertEquals(200, client.send(shutdown, HttpResponse.BodyHandlers.ofString()).statusCode());
        // Waits at most 10 s for main to return after the shutdown request.
        app.join(10000);
        assertFalse(app.isAlive());
        // After shutdown nothing listens on the port, so the same ping fails to connect.
        assertThrows(ConnectException.class, () -> client.send(ping, HttpResponse.BodyHandlers.ofString()));
    }
}

// Stand-in for the AtScale server app: HTTPS with the certificate of the given key store;
// GET /atscaleagent/clusters answers the clusters that the given file lists
// ({id: {clusterInstanceId, state}}), read at each request.
//
//   java stubs/atscale/AtScaleServer.java <port> <key store> <password> <clusters file>

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AtScaleServer {
    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(KeyStore.getInstance(new File(args[1]), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/atscaleagent/clusters", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                byte[] clusters = Files.readAllBytes(Path.of(args[3]));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, clusters.length);
                exchange.getResponseBody().write(clusters);
            }
            exchange.close();
        });
        server.start();
    }
}

// Stand-in for the cluster's ingress gateway and the model servers behind it. POST
// /v1/models/<name>:predict with {"instances": [[n, ...], ...]} answers {"predictions": [the sum of
// each instance, ...]} for an InferenceService that the stand-in cluster holds, 404 for one that
// it does not hold. Prints each request's method, path and answer.
//
//   java -cp <the app's class path> stubs/gateway/IngressGateway.java <port> <the cluster's folder>

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class IngressGateway {
    private static final String MODELS = "/v1/models/";
    private static final ObjectMapper mapper = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        Path cluster = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext(MODELS, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(MODELS.length()).replaceFirst(":predict$", "");
            int status = 404;
            byte[] reply = ("{\"error\": \"model " + name + " is not found\"}").getBytes();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith(":predict") && holds(cluster, name)) {
                try {
                    ArrayNode predictions = mapper.createArrayNode();
                    for (JsonNode instance : mapper.readTree(exchange.getRequestBody()).get("instances")) {
                        BigDecimal sum = BigDecimal.ZERO;
                        for (JsonNode number : instance) {
                            sum = sum.add(number.decimalValue());
                        }
                        predictions.add(sum);
                    }
                    reply = mapper.writeValueAsBytes(mapper.createObjectNode().set("predictions", predictions));
                    status = 200;
                } catch (Exception e) {
                    status = 400;
                    reply = ("{\"error\": \"" + e.getMessage() + "\"}").getBytes();
                }
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " " + status + " " + new String(reply));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    /** whether an InferenceService of that name stands in one of the cluster's namespaces */
    private static boolean holds(Path cluster, String name) throws IOException {
        try (Stream<Path> namespaces = Files.list(cluster)) {
            return namespaces.anyMatch(namespace -> Files.isRegularFile(namespace.resolve("inferenceservice").resolve(name)));
        }
    }
}

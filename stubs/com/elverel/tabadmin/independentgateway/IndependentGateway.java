package com.elverel.tabadmin.independentgateway;

/*
 * Stand-in for an independent gateway, a host of its own outside the cluster that these machines
 * lack: it serves only the housekeeping calls that the administration agent makes of it
 * (tabadmin.agent.status.monitor.IndependentGatewayServiceStatusMonitor and
 * tabadmin.agent.independentgateway.IndependentGatewayCompanion). GET /tsighk/v1/status answers
 * one "file,sha256,hash" line per configuration file it holds; PUT /tsighk/v1/config/<file> stores
 * a pushed file in its folder; POST /tsighk/v1/command/reload answers 200 (nothing to reload).
 * Each call carries the agent's X-TSIG-HK-HASH header ("timestamp nonce sha256(nonce.timestamp.secret)"),
 * checked with the gateway's secret. Run: IndependentGateway <port> <folder> <secret>, on 127.0.0.1.
 */

import com.google.common.hash.Hashing;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class IndependentGateway {
    private static final String API = "/tsighk/v1/";

    private IndependentGateway() {
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
    }

    /** Serves the housekeeping calls on the loopback port, with the files of the folder. */
    public static HttpServer start(int port, Path folder, String secret) throws IOException {
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, exchange -> {
            try (exchange) {
                answer(exchange, folder, secret);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path folder, String secret) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(API.length());
        String method = exchange.getRequestMethod();
        String[] auth = String.valueOf(exchange.getRequestHeaders().getFirst("X-TSIG-HK-HASH")).split(" ");
        if (auth.length != 3 || !auth[2].equals(Hashing.sha256().hashString(auth[1] + "." + auth[0] + "." + secret,
                StandardCharsets.US_ASCII).toString())) {
            reply(exchange, 401, "");
        } else if ("GET".equals(method) && "status".equals(call)) {
            reply(exchange, 200, manifest(folder));
        } else if ("PUT".equals(method) && call.startsWith("config/")) {
            Path file = folder.resolve(call.substring("config/".length())).normalize();
            if (!file.startsWith(folder)) {
                reply(exchange, 400, "");
                return;
            }
            Files.createDirectories(file.getParent());
            Files.write(file, exchange.getRequestBody().readAllBytes());
            reply(exchange, 200, "");
        } else if ("POST".equals(method) && "command/reload".equals(call)) {
            reply(exchange, 200, "");
        } else {
            reply(exchange, 404, "");
        }
    }

    /** One line a file held: its path in the folder, the hash algorithm, the hash of its text. */
    private static String manifest(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(Files::isRegularFile).map(file -> {
                try {
                    return folder.relativize(file) + ",sha256," + Hashing.sha256()
                        .hashString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }).collect(Collectors.joining("\n"));
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }
}

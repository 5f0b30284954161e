package samlservice;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SAML service's program (samlservice.jar, a sign-in service: not rebuilt). Its control app runs it
 * under supervisord with the samlservice.yml it rendered among -Dspring.config.additional-location; the stand-in
 * listens on that file's server address and port until stopped and answers every request 503: no SAML service here.
 */
public final class SamlService {

    private SamlService() {
    }

    public static void main(String[] args) throws Exception {
        String address = "127.0.0.1";
        int port = 0;
        for (String location : System.getProperty("spring.config.additional-location", "").split(",")) {
            if (location.endsWith("samlservice.yml")) {
                String yml = new String(Files.readAllBytes(Paths.get(location.replaceFirst("^file:", ""))), StandardCharsets.UTF_8);
                Matcher server = Pattern.compile("(?m)^server:\\s*\\n((?:[ \\t]+.*\\n?)*)").matcher(yml);
                if (server.find()) {
                    Matcher a = Pattern.compile("(?m)^\\s+address:\\s*(\\S+)").matcher(server.group(1));
                    Matcher p = Pattern.compile("(?m)^\\s+port:\\s*(\\d+)").matcher(server.group(1));
                    address = a.find() ? a.group(1) : address;
                    port = p.find() ? Integer.parseInt(p.group(1)) : port;
                }
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
        http.createContext("/", exchange -> {
            byte[] body = "No SAML service here (stand-in)\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.out.println("SAML service stand-in on " + http.getAddress());
    }
}

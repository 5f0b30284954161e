/*
 * Issued codes live only in the map inside start, so /authorize and /token share them until the
 * server stops. A code has no expiry time, and /token removes it on first use whatever the
 * outcome. Unlike a real provider, it registers no clients, so /authorize accepts any client_id
 * and redirect_uri.
 */
package oidcidp;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an OpenID Connect identity provider (a sign-in service, not rebuilt), on loopback: its discovery
 * document (/.well-known/openid-configuration), its authorization endpoint (/authorize: a sign-in form, then, for the
 * user name given, no password checked, a redirect to the client's redirect_uri with a code and the state), its token
 * endpoint (/token: a code once for an ID token signed RS256 with its key, subject and preferred_username the user,
 * audience the client) and its public keys (/jwks). The key is made at start.
 * <p>
 * Run: {@code java -cp ... oidcidp.IdentityProvider PORT}.
 */
public final class IdentityProvider {

    private IdentityProvider() {
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("OpenID Connect identity provider stand-in at http://127.0.0.1:" + args[0]
                + "/.well-known/openid-configuration");
    }

    /** Starts the provider on 127.0.0.1:port with a new RSA key. */
    public static HttpServer start(int port) throws IOException, JOSEException {
        final RSAKey key = new RSAKeyGenerator(2048).keyID(UUID.randomUUID().toString()).generate();
        final String issuer = "http://127.0.0.1:" + port;
        final Map<String, String[]> codes = new ConcurrentHashMap<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/.well-known/openid-configuration", exchange -> answer(exchange, 200, "application/json",
                "{\"issuer\":\"" + issuer + "\",\"authorization_endpoint\":\"" + issuer + "/authorize\",\"token_endpoint\":\""
                + issuer + "/token\",\"jwks_uri\":\"" + issuer + "/jwks\",\"response_types_supported\":[\"code\"],"
                + "\"subject_types_supported\":[\"public\"],\"id_token_signing_alg_values_supported\":[\"RS256\"]}"));
        server.createContext("/jwks", exchange -> answer(exchange, 200, "application/json",
                new JWKSet(key.toPublicJWK()).toString()));
        server.createContext("/authorize", exchange -> {
            final Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            final String user = query.get("username");
            if (user == null || user.isEmpty()) {
                answer(exchange, 200, "text/html", "<form method=\"get\" action=\"/authorize\">"
                        + hidden(query, "client_id") + hidden(query, "redirect_uri") + hidden(query, "state")
                        + hidden(query, "nonce") + "<input name=\"username\"/><input type=\"submit\"/></form>");
                return;
            }
            final String code = UUID.randomUUID().toString();
            codes.put(code, new String[] {user, query.get("client_id"), query.get("redirect_uri"), query.get("nonce")});
            // Without a state parameter the redirect still carries state=null, because
            // String.valueOf turns null into that text; OpenID Connect returns state only when the
            // client sent one.
            exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code + "&state="
                    + URLEncoder.encode(String.valueOf(query.get("state")), StandardCharsets.UTF_8));
            answer(exchange, 302, "text/plain", "");
        });
        server.createContext("/token", exchange -> {
            final Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            final String[] code = body.get("code") == null ? null : codes.remove(body.get("code"));
            // Only the code, client_id and redirect_uri are compared. No client secret or other
            // client authentication is checked here, as a real token endpoint would do for a
            // confidential client.
            if (code == null || !code[1].equals(body.get("client_id")) || !code[2].equals(body.get("redirect_uri"))) {
                answer(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            final Date now = new Date();
            final JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder().issuer(issuer).subject(code[0]).audience(code[1])
                    .claim("preferred_username", code[0]).issueTime(now).expirationTime(new Date(now.getTime() + 300_000));
            if (code[3] != null) {
                claims.claim("nonce", code[3]);
            }
            final SignedJWT idToken = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(),
                    claims.build());
            try {
                idToken.sign(new RSASSASigner(key));
            } catch (JOSEException e) {
                throw new IOException(e);
            }
            answer(exchange, 200, "application/json", "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"Bearer\","
                    + "\"expires_in\":300,\"id_token\":\"" + idToken.serialize() + "\"}");
        });
        server.start();
        return server;
    }

    private static String hidden(Map<String, String> query, String name) {
        final String value = query.getOrDefault(name, "");
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value.replace("&", "&amp;").replace("\"", "&quot;") + "\"/>";
    }

    private static Map<String, String> form(String text) {
        final Map<String, String> fields = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

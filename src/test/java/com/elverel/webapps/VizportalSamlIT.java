package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.siteUser;
import static com.elverel.testsupport.RepositoryRows.systemUser;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vallalor.certificates.CertificateUtils;
import com.vallalor.certificates.PrivateKeyUtils;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import samlidp.IdentityProvider;

/**
 * vizportal's WAR in Tomcat 9 with SAML on (one start for the class; its own, as SAML is set at start), on the
 * repository and ZooKeeper that .ci/run starts (-Drepository.port picks another PostgreSQL). The test makes the service
 * provider's and the identity provider's keys with openssl, runs the identity provider stand-in (stubs/samlidp) in this
 * JVM on a free port, writes the identity provider's metadata (as it serves it) and the service provider's metadata
 * files, and a viewer of the Default site with parameterised SQL (removed afterwards; Unlicensed, as no licence is
 * given), then signs in through the provider as a browser would: vizportal's page posts the AuthnRequest to the
 * provider, whose page posts its signed Response to vizportal's assertion consumer.
 */
class VizportalSamlIT {

    private static final String USER = "saml" + Long.toString(System.nanoTime(), 36);

    private static TomcatWebApp s_vizportal;
    private static HttpServer s_identityProvider;
    private static Path s_spMetadata;

    @BeforeAll
    static void start() throws Exception {
        final Path keys = Files.createDirectories(Paths.get("target/it-tomcat/vizportal-saml").toAbsolutePath());
        for (String name : new String[] {"sp", "idp"}) {
            final Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
                    "-subj", "/CN=" + name, "-keyout", keys.resolve(name + ".key").toString(), "-out",
                    keys.resolve(name + ".crt").toString()).redirectErrorStream(true).start();
            assertEquals(0, openssl.waitFor(), new String(openssl.getInputStream().readAllBytes()));
        }
        final int idpPort = TomcatWebApp.freePort();
        s_identityProvider = IdentityProvider.start(idpPort, PrivateKeyUtils.getPrivateKeyFromFile(
                keys.resolve("idp.key").toString(), null, null), CertificateUtils.getCertificateFromFile(
                keys.resolve("idp.crt").toString(), null, null));
        Files.writeString(keys.resolve("idpmetadata.xml"), get("http://127.0.0.1:" + idpPort + "/idp/metadata").body());

        final int port = TomcatWebApp.freePort();
        final String entityId = "http://127.0.0.1:" + port + "/vizportal";
        s_spMetadata = keys.resolve("samlspmetadata.xml");
        Files.writeString(s_spMetadata, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + entityId + "\">\n"
                + "  <md:SPSSODescriptor AuthnRequestsSigned=\"true\" protocolSupportEnumeration=\"urn:oasis:names:tc:SAML:2.0:protocol\">\n"
                + "    <md:AssertionConsumerService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" Location=\""
                + entityId + "/saml/SSO/index.html\" index=\"0\"/>\n  </md:SPSSODescriptor>\n</md:EntityDescriptor>\n");

        try (Connection db = connect()) {
            final int systemUserId = systemUser(db, USER, USER, insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local"));
            // a viewer (site role 5) of the Default site; vizportal's start leaves it Unlicensed
            siteUser(db, insert(db, "SELECT id FROM sites WHERE url_namespace = ''"), systemUserId, 5);
        }
        s_vizportal = TomcatWebApp.start("vizportal", port, Map.of("wgserver.saml.enabled", "true", "wgserver.saml.id", entityId,
                "wgserver.saml.sp_metadata.file", s_spMetadata.toString(), "wgserver.saml.key.file", keys.resolve("sp.key").toString(),
                "wgserver.saml.cert.file", keys.resolve("sp.crt").toString(), "wgserver.saml.idpmetadata.file",
                keys.resolve("idpmetadata.xml").toString()), Map.of("pgsql.port", PORT), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws Exception {
        if (s_vizportal != null) {
            s_vizportal.close();
        }
        if (s_identityProvider != null) {
            s_identityProvider.stop(0);
        }
        try (Connection db = connect()) {
            update(db, "DELETE FROM users WHERE system_user_id IN (SELECT id FROM system_users WHERE name = ?)", USER);
            update(db, "DELETE FROM system_users WHERE name = ?", USER);
        }
    }

    private static HttpResponse<String> get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).GET().build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** A form's fields posted to the URL, as a browser submits it. */
    private static HttpResponse<String> post(String url, String... fields) throws Exception {
        final StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String field(String page, String pattern) {
        final Matcher matcher = Pattern.compile(pattern).matcher(page);
        assertTrue(matcher.find(), page);
        return matcher.group(1);
    }

    /** vizportal's sign-in page posts an AuthnRequest to the provider, whose page for the user posts a Response back. */
    private static String[] signInAtTheProvider(String username) throws Exception {
        final HttpResponse<String> login = s_vizportal.get("/saml/login");
        assertEquals(200, login.statusCode(), login.body());
        final String samlRequest = field(login.body(), "name=\"SAMLRequest\" value=\"([^\"]+)\"");
        final String provider = field(login.body(), "<form action=\"([^\"]+)\"");
        assertTrue(post(provider, "SAMLRequest", samlRequest).body().contains("name=\"username\""));
        final String page = post(provider, "SAMLRequest", samlRequest, "username", username).body();
        return new String[] {field(page, "<form action=\"([^\"]+)\""), field(page, "name=\"SAMLResponse\" value=\"([^\"]+)\"")};
    }

    @Test
    void servesTheServiceProviderMetadata() throws Exception {
        final HttpResponse<String> metadata = s_vizportal.get("/saml/metadata");
        assertEquals(200, metadata.statusCode(), metadata.body());
        assertEquals("application/samlmetadata+xml", metadata.headers().firstValue("Content-Type").orElse("").split(";")[0]);
        assertEquals(Files.readString(s_spMetadata), metadata.body());
    }

    /**
     * The provider's signed Response passes vizportal's checks and names the user; the user of the repository is
     * Unlicensed and gets the unlicensed-user sign-in failure (118), an unknown user the login failure (16).
     */
    @Test
    void signInThroughTheIdentityProviderEndsInTheUnlicensedUserAnswer() throws Exception {
        final String[] known = signInAtTheProvider(USER);
        final HttpResponse<String> unlicensed = post(known[0], "SAMLResponse", known[1]);
        assertEquals(302, unlicensed.statusCode(), s_vizportal.log());
        assertTrue(unlicensed.headers().firstValue("Location").orElse("")
                .endsWith("/#/error/signin/118?redirectPath=/wg/saml/logout/index.html"), unlicensed.headers().toString());

        final String[] unknown = signInAtTheProvider("nobody" + USER);
        assertTrue(post(unknown[0], "SAMLResponse", unknown[1]).headers().firstValue("Location").orElse("")
                .endsWith("/#/error/signin/16?redirectPath=/wg/saml/logout/index.html"));
    }

    /**
     * A Response whose signed assertion was changed on the way (the user of the repository named instead of an unknown
     * one) is refused as a failed sign-in (16), not taken for that user (118).
     */
    @Test
    void aResponseChangedAfterSigningIsRefused() throws Exception {
        final String[] other = signInAtTheProvider("other" + USER);
        final String changed = new String(Base64.getDecoder().decode(other[1]), StandardCharsets.UTF_8).replace("other" + USER, USER);
        final HttpResponse<String> refused = post(other[0], "SAMLResponse",
                Base64.getEncoder().encodeToString(changed.getBytes(StandardCharsets.UTF_8)));
        assertEquals(302, refused.statusCode());
        assertTrue(refused.headers().firstValue("Location").orElse("")
                .endsWith("/#/error/signin/16?redirectPath=/wg/saml/logout/index.html"), refused.headers().toString());
    }
}

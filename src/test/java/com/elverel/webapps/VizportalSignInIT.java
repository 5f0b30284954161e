package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.PORT;
import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.siteUser;
import static com.elverel.testsupport.RepositoryRows.systemUser;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.user.auth.EncryptionService;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Connection;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * vizportal's sign-ins other than by password, behind the licence, through its own web client calls and the OAuth
 * endpoints (the responses wrapped by the safe redirect filter): PKCE codes, password reset (the mail caught by a small
 * SMTP listener of the test), forced password update and login rate limiting. After vizportal's start the test writes
 * a server administrator and users of the Default site with parameterised SQL (removed afterwards). One Tomcat start,
 * on the repository and ZooKeeper that .ci/run starts.
 */
public class VizportalSignInIT {

    /**
     * The base-36 nanoTime suffix keeps each run's names distinct; since it holds only letters and
     * digits, the LIKE pattern PREFIX + "%" in stop() has no stray wildcard and matches only names
     * that begin with it.
     */
    private static final String PREFIX = "si" + Long.toString(System.nanoTime(), 36);
    private static final String ADMIN = PREFIX + "admin";
    /**
     * Every user gets this password at setup; WebClient.signedIn and the KDC principals of the
     * Kerberos test use it too.
     */
    private static final String PASSWORD = "secret123";
    /**
     * Filled by the SMTP listener's thread and read by passwordResetByMailedToken; a blocking
     * queue lets the test wait on poll for a mail sent from another thread.
     */
    private static final BlockingQueue<String> MAILS = new LinkedBlockingQueue<>();

    private static TomcatWebApp s_vizportal;
    private static int s_port;
    private static ServerSocket s_smtp;
    private static com.sun.net.httpserver.HttpServer s_identityProvider;
    /**
     * Keyed by user name; forcePasswordUpdate, resetLoginRateLimiting and changeUserPassword are
     * given these system user ids.
     */
    private static final Map<String, Integer> SYSTEM_USER_IDS = new HashMap<>();
    /**
     * The site user ids of the same users, which updateUserAuthSettings takes instead of system
     * user ids.
     */
    private static final Map<String, Integer> SITE_USER_IDS = new HashMap<>();
    private static final String REALM = "EXAMPLE.COM";
    private static java.nio.file.Path s_keytab;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, read back with getLocalPort for the SMTP
        // settings; it listens on loopback only, with a backlog of 5.
        s_smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // A daemon thread, so an accept still blocked after the last test does not keep the JVM
        // running.
        final Thread smtp = new Thread(VizportalSignInIT::serveSmtp);
        smtp.setDaemon(true);
        smtp.start();
        try (Connection db = connect()) {
            // Deleting first leaves a single enable_refresh_tokens row even if an earlier run left
            // one; the insert takes one more than the largest id, so ids up to 7 give 8 and an
            // empty table gives 1.
            update(db, "DELETE FROM global_settings WHERE name = ?", "enable_refresh_tokens");
            update(db, "INSERT INTO global_settings (id, name, value) SELECT coalesce(max(id), 0) + 1, ?, ? FROM global_settings",
                    "enable_refresh_tokens", "true");
        }
        // vizportal's port is chosen before its start because the OpenID redirect_uri below has to
        // name it.
        s_port = TomcatWebApp.freePort();
        final int idpPort = TomcatWebApp.freePort();
        s_identityProvider = oidcidp.IdentityProvider.start(idpPort);
        // 32 random bytes, which Base64 turns into a 44-character vizportal.secret_key.
        final byte[] key = new byte[32];
        new java.security.SecureRandom().nextBytes(key);
        final Map<String, String> settings = new HashMap<>(Map.of("features.PKCE", "true", "features.ExternalBrowserOAuth", "true",
                "access_token.enable", "true", "vizportal.secret_key", Base64.getEncoder().encodeToString(key),
                "wgserver.password_reset.enabled", "true", "svcmonitor.notification.smtp.server", "127.0.0.1",
                "svcmonitor.notification.smtp.port", Integer.toString(s_smtp.getLocalPort()),
                "svcmonitor.notification.smtp.from_address", "server@example.com",
                "wgserver.login_rate_limiting.max_failures", "3", "wgserver.login_rate_limiting.lockout_seconds", "600"));
        // Map.of accepts at most ten pairs and the map above already holds ten, so this eleventh
        // setting goes in with put; with the pairs above, three failures lock an account for 600
        // seconds.
        settings.put("wgserver.login_rate_limiting.block_failures", "6");
        settings.putAll(Map.of("vizportal.openid.enabled", "true", "vizportal.openid.provider.config_url",
                "http://127.0.0.1:" + idpPort + "/.well-known/openid-configuration", "vizportal.openid.client_id", "vizportal",
                "vizportal.openid.client_secret", "s3cret", "vizportal.openid.redirect_uri",
                "http://127.0.0.1:" + s_port + "/vizportal/api/web/v1/auth/openIdLogin"));
        // client certificates: the gateway's CA file, whose key sizes vizportal checks at start
        final java.nio.file.Path ca = java.nio.file.Files.createTempFile("cacert", ".pem");
        // certificate returns the PEM with its line ends as %0a; turning them back into newlines
        // makes an ordinary PEM file for ssl.cacert.file.
        java.nio.file.Files.writeString(ca, certificate("ca").replace("%0a", "\n"));
        settings.putAll(Map.of("ssl.client_certificate_login.required", "true", "ssl.cacert.file", ca.toString(),
                "ssl.client_certificate_login.min_allowed.rsa_key_size", "2048",
                "ssl.client_certificate_login.min_allowed.elliptic_curve_size", "256"));
        // Kerberos: the service keytab, written by the test's KDC before the first sign-in, and its principal (no krb5.conf)
        s_keytab = java.nio.file.Files.createTempDirectory("kdc").resolve("vizportal.keytab");
        // Principal and service name are the same service principal that the Kerberos test exports
        // into this keytab and that spnegoToken asks a ticket for.
        settings.putAll(Map.of("wgserver.kerberos.enabled", "true", "wgserver.kerberos.keytab", s_keytab.toString(),
                "wgserver.kerberos.principal", "HTTP/localhost@" + REALM, "wgserver.kerberos.service_name", "HTTP/localhost@" + REALM));
        // vizportal gets five minutes to start and is pointed at the repository through
        // pgsql.port.
        s_vizportal = TomcatWebApp.start("vizportal", s_port, settings, Map.of("pgsql.port", PORT), Duration.ofMinutes(5));
        try (Connection db = connect()) {
            // The site with the empty url namespace and the lowest local-family domain; every user
            // below is placed in both.
            final int siteId = insert(db, "SELECT id FROM sites WHERE url_namespace = ?", "");
            final int domainId = insert(db, "SELECT min(id) FROM domains WHERE family = ?", "local");
            // Only generateSalt and calculatePasswordHash are called on it, so each stored
            // password is salted and hashed the way the login check reads it.
            final EncryptionService encryption = new EncryptionService(null, null, null, null, null, null);
            // Each test that locks, resets or changes a password has a user of its own, so its
            // changes reach no other test's user; PREFIX + "oidc" is the known user of the OpenID,
            // certificate, Kerberos and gateway tests, PREFIX + "pkce" serves both PKCE tests.
            for (String name : new String[] {ADMIN, PREFIX + "oidc", PREFIX + "pkce", PREFIX + "reset", PREFIX + "forced", PREFIX + "limited",
                    PREFIX + "own", PREFIX + "restlimited"}) {
                final int systemUserId = systemUser(db, name, name, domainId);
                final String salt = encryption.generateSalt();
                // ADMIN gets admin_level 10 and site role 11, every other name 0 and 5; each email
                // is the name plus "@example.com", which the reset test looks for in the mail.
                update(db, "UPDATE system_users SET salt = ?, hashed_password = ?, admin_level = ?, email = ? WHERE id = ?", salt,
                        encryption.calculatePasswordHash(PASSWORD, salt), name.equals(ADMIN) ? 10 : 0, name + "@example.com",
                        systemUserId);
                SITE_USER_IDS.put(name, siteUser(db, siteId, systemUserId, name.equals(ADMIN) ? 11 : 5));
                SYSTEM_USER_IDS.put(name, systemUserId);
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        // vizportal is closed only if its start returned; the SMTP socket and the identity
        // provider are stopped in any case.
        if (s_vizportal != null) {
            s_vizportal.close();
        }
        // Closing the socket makes the listener's blocked accept throw, after which its loop sees
        // isClosed and ends.
        s_smtp.close();
        s_identityProvider.stop(0);
        try (Connection db = connect()) {
            update(db, "DELETE FROM global_settings WHERE name = ?", "enable_refresh_tokens");
            // Subquery for every system user of this run, reused by the three deletes that follow.
            final String users = "(SELECT id FROM system_users WHERE name LIKE ?)";
            // Token, device and site-user rows go before the system_users rows, because the last
            // delete removes the very users this subquery selects.
            update(db, "DELETE FROM refresh_tokens WHERE system_user_id IN " + users, PREFIX + "%");
            update(db, "DELETE FROM refresh_token_devices WHERE system_user_id IN " + users, PREFIX + "%");
            update(db, "DELETE FROM users WHERE system_user_id IN " + users, PREFIX + "%");
            update(db, "DELETE FROM system_users WHERE name LIKE ?", PREFIX + "%");
        }
    }

    /** A mail server's side of SMTP, enough for one client at a time: each message's text goes to MAILS. */
    private static void serveSmtp() {
        // Clients are served one after another on this thread; only a closed socket ends the loop.
        while (!s_smtp.isClosed()) {
            try (Socket client = s_smtp.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                 PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8)) {
                // The greeting comes first, since an SMTP client waits for the 220 line before
                // sending anything.
                out.print("220 test\r\n");
                out.flush();
                // Each command line gets one reply; after QUIT the loop keeps reading until the
                // client closes the connection and readLine answers null.
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (line.equalsIgnoreCase("DATA")) {
                        out.print("354 go on\r\n");
                        out.flush();
                        final StringBuilder mail = new StringBuilder();
                        // Body lines up to the line holding only "." are collected with \n line
                        // ends; a connection closed mid-message ends the body as well.
                        for (String data = in.readLine(); data != null && !data.equals("."); data = in.readLine()) {
                            mail.append(data).append('\n');
                        }
                        MAILS.add(mail.toString());
                    }
                    // 221 answers QUIT, "250 queued" the end of a message's data, and "250 ok" any
                    // other command such as EHLO, MAIL FROM or RCPT TO.
                    out.print(line.equalsIgnoreCase("QUIT") ? "221 bye\r\n" : line.equalsIgnoreCase("DATA") ? "250 queued\r\n" : "250 ok\r\n");
                    out.flush();
                }
            } catch (Exception e) {
                // the listener is closed at the end
            }
        }
    }

    /** One browser: its cookies, and the web client's calls with the XSRF header the API checks. */
    private static final class WebClient {
        /**
         * m_cookies backs m_http, so the session and XSRF-TOKEN cookies set by one answer go with
         * this client's later requests only; a new WebClient is a browser without a session.
         */
        private final CookieManager m_cookies = new CookieManager();
        private final HttpClient m_http = HttpClient.newBuilder().cookieHandler(m_cookies).build();

        /**
         * Fails the test unless the password login answers 200, so callers get a client with a
         * session.
         */
        static WebClient signedIn(String user) throws Exception {
            final WebClient client = new WebClient();
            final HttpResponse<String> login = client.login(user, PASSWORD);
            assertEquals(200, login.statusCode(), login.body());
            return client;
        }

        /** The passwords, each RSA-encrypted under one login key of generatePublicKey, then the key's id. */
        String[] encrypted(String... passwords) throws Exception {
            // Expects keyId, modulus and exponent side by side, in that order, in
            // generatePublicKey's JSON; modulus and exponent are read as hexadecimal.
            final Matcher key = Pattern.compile("\"keyId\":\"(\\w+)\",\"modulus\":\"(\\w+)\",\"exponent\":\"(\\w+)\"")
                    .matcher(call("generatePublicKey", "{}").body());
            assertTrue(key.find());
            final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(key.group(2), 16), new BigInteger(key.group(3), 16))));
            // One slot more than there are passwords: encrypted("a", "b") gives {hex of a, hex of
            // b, keyId}, so the key id sits at index passwords.length.
            final String[] encrypted = new String[passwords.length + 1];
            for (int i = 0; i < passwords.length; i++) {
                // Each ciphertext is hex-encoded at two characters per byte, so a 256-byte block
                // becomes 512 characters.
                encrypted[i] = HexFormat.of().formatHex(rsa.doFinal(passwords[i].getBytes(StandardCharsets.UTF_8)));
            }
            encrypted[passwords.length] = key.group(1);
            return encrypted;
        }

        HttpResponse<String> login(String user, String password) throws Exception {
            final String[] encrypted = encrypted(password);
            return call("login", "{\"username\":\"" + user + "\",\"encryptedPassword\":\"" + encrypted[0] + "\",\"keyId\":\""
                    + encrypted[1] + "\"}");
        }

        /**
         * Answers an empty string when no such cookie is stored, so a fresh client's first call
         * sends an empty X-XSRF-TOKEN header.
         */
        String cookie(String name) {
            return m_cookies.getCookieStore().getCookies().stream().filter(c -> c.getName().equals(name))
                    .map(java.net.HttpCookie::getValue).findFirst().orElse("");
        }

        HttpResponse<String> call(String method, String params) throws Exception {
            // Posts {"method":m,"params":p} to /api/web/v1/m; params is inserted without quoting,
            // so callers pass JSON text such as "{}", and the XSRF header is read anew on each
            // call.
            return m_http.send(HttpRequest.newBuilder(uri("/api/web/v1/" + method)).header("Content-Type", "application/json")
                    .header("X-XSRF-TOKEN", cookie("XSRF-TOKEN"))
                    .POST(HttpRequest.BodyPublishers.ofString("{\"method\":\"" + method + "\",\"params\":" + params + "}")).build(),
                    HttpResponse.BodyHandlers.ofString());
        }

        HttpResponse<String> get(String path) throws Exception {
            return getUrl(uri(path).toString());
        }

        /**
         * Takes a full URL, for the provider and redirects that leave vizportal; HttpClient
         * follows no redirects by default, so every 302 comes back to the caller.
         */
        HttpResponse<String> getUrl(String url) throws Exception {
            return m_http.send(HttpRequest.newBuilder(URI.create(url)).GET().build(), HttpResponse.BodyHandlers.ofString());
        }
    }

    /** A web client call's answer without errors (the API answers some errors with 200). */
    private static HttpResponse<String> ok(HttpResponse<String> response) {
        // The status is checked first, then that the body carries no "errors" key.
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(!response.body().contains("\"errors\""), response.body());
        return response;
    }

    private static URI uri(String path) {
        return URI.create("http://127.0.0.1:" + s_port + "/vizportal" + path);
    }

    /**
     * Sends the name and value pairs URL-encoded without cookies; ("code", "a b", "state", "x")
     * becomes code=a+b&state=x, so fields must come in pairs.
     */
    private static HttpResponse<String> form(String path, String... fields) throws Exception {
        final StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * S256: the SHA-256 digest of the verifier's ASCII bytes is 32 bytes, which unpadded base64url
     * writes as 43 characters.
     */
    private static String challenge(String verifier) throws Exception {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * Answers the first group of the first match, and fails with the searched text as the message
     * if nothing matches.
     */
    private static String field(String text, String pattern) {
        final Matcher matcher = Pattern.compile(pattern).matcher(text);
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }

    /**
     * OAuth's authorization endpoint (a SafeRedirectHttpServletResponse parameter, so only through the filter) sends
     * a signed-in browser to the loopback callback with a code; the token endpoint exchanges it once, with the verifier
     * of its challenge, for an access and a refresh token, and the refresh token for new ones.
     */
    @Test
    void oauthAuthorizationCodeWithPkceAndRefresh() throws Exception {
        // Signed in by password, so the authorization endpoint finds the session cookie this
        // client carries.
        final WebClient browser = WebClient.signedIn(PREFIX + "pkce");
        // The fixed suffix has 42 characters and PREFIX at least 3, so the verifier is at least 45
        // characters long.
        final String verifier = PREFIX + "-verifier-0123456789-0123456789-0123456789";
        // A free port nothing listens on; the test only reads the Location header and never
        // follows it.
        final String callback = "http://127.0.0.1:" + TomcatWebApp.freePort() + "/callback";
        final HttpResponse<String> auth = browser.get("/oauth2/v1/auth?client_id=desktop&state=st1&code_challenge_method=S256"
                + "&code_challenge=" + challenge(verifier) + "&redirect_uri=" + URLEncoder.encode(callback, StandardCharsets.UTF_8)
                + "&device_name=dev&device_id=dev1");
        assertEquals(302, auth.statusCode(), auth.body() + s_vizportal.log());
        final String location = auth.headers().firstValue("Location").orElse("");
        assertTrue(location.startsWith(callback) && location.contains("state=st1"), location);
        // The code arrives URL-encoded in Location; decoding it here lets form encode it exactly
        // once again.
        final String code = java.net.URLDecoder.decode(field(location, "code=([^&]+)"), StandardCharsets.UTF_8);

        // A verifier with an extra "x" does not hash to the challenge and gets 400; the exchange
        // that follows still succeeds, so a refused attempt does not use the code up.
        final HttpResponse<String> wrong = form("/oauth2/v1/token", "grant_type", "authorization_code", "code", code,
                "redirect_uri", callback, "client_id", "desktop", "code_verifier", verifier + "x");
        assertEquals(400, wrong.statusCode(), wrong.body());
        final HttpResponse<String> tokens = form("/oauth2/v1/token", "grant_type", "authorization_code", "code", code,
                "redirect_uri", callback, "client_id", "desktop", "code_verifier", verifier);
        assertEquals(200, tokens.statusCode(), tokens.body() + s_vizportal.log());
        final String refresh = field(tokens.body(), "\"refresh_token\"\\s*:\\s*\"([^\"]+)\"");
        // The same code with the right verifier a second time gets 400: a code is exchanged once.
        final HttpResponse<String> again = form("/oauth2/v1/token", "grant_type", "authorization_code", "code", code,
                "redirect_uri", callback, "client_id", "desktop", "code_verifier", verifier);
        assertEquals(400, again.statusCode(), again.body());

        // A refresh grant with an empty site_namespace; the answer must carry a refresh token that
        // differs from the one sent.
        final HttpResponse<String> renewed = form("/oauth2/v1/token", "grant_type", "refresh_token", "refresh_token", refresh,
                "client_id", "desktop", "site_namespace", "");
        assertEquals(200, renewed.statusCode(), renewed.body());
        assertTrue(!field(renewed.body(), "\"refresh_token\"\\s*:\\s*\"([^\"]+)\"").equals(refresh), renewed.body());
    }

    /** The web client's PKCE: a signed-in user's code signs another client in once, with the verifier of its challenge. */
    @Test
    void webClientPkceCodeSignsInOnce() throws Exception {
        // The same pkce user as the OAuth test, with a verifier of its own.
        final WebClient browser = WebClient.signedIn(PREFIX + "pkce");
        final String verifier = PREFIX + "-web-verifier-0123456789-0123456789";
        final HttpResponse<String> issued = ok(browser.call("pkceGetAuthorizationCode",
                "{\"codeChallenge\":\"" + challenge(verifier) + "\",\"codeChallengeMethod\":\"S256\"}"));
        final String code = field(issued.body(), "\"authorizationCode\":\"([^\"]+)\"");

        // desktop has no session: only the code and the verifier can sign it in.
        final WebClient desktop = new WebClient();
        // The "x" in front changes the verifier's hash, so the code is refused with 401.
        final HttpResponse<String> wrong = desktop.call("pkceLogin", "{\"codeVerifier\":\"x" + verifier + "\",\"authorizationCode\":\"" + code + "\"}");
        assertEquals(401, wrong.statusCode(), wrong.body());
        final HttpResponse<String> login = desktop.call("pkceLogin", "{\"codeVerifier\":\"" + verifier + "\",\"authorizationCode\":\"" + code + "\"}");
        assertEquals(200, login.statusCode(), login.body());
        assertTrue(login.body().contains("\"username\":\"" + PREFIX + "pkce\""), login.body());
        // A third, fresh client with the right pair gets 401, as the successful pkceLogin spent
        // the code.
        assertEquals(401, new WebClient().call("pkceLogin", "{\"codeVerifier\":\"" + verifier + "\",\"authorizationCode\":\"" + code + "\"}")
                .statusCode());
    }

    /**
     * The client XML handshake with external-browser OAuth on lists it (the node's desktop_externalbrowser setting), and
     * the password, RSA-encrypted under the handshake's key in the session of its cookies, signs the user in.
     */
    @Test
    void clientXmlHandshakeListsOAuthAndSignsInByPassword() throws Exception {
        final WebClient desktop = new WebClient();
        // Asked without a session; the answer lists the authentication types and the RSA key, and
        // its cookies stay in desktop.
        final HttpResponse<String> handshake = desktop.get("/api/clientxml/auth");
        assertEquals(200, handshake.statusCode(), handshake.body());
        assertTrue(handshake.body().contains("<authentication_type>oauth</authentication_type>"), handshake.body());
        final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(field(handshake.body(), "<modulus>(\\w+)</modulus>"), 16),
                new BigInteger(field(handshake.body(), "<exponent>(\\w+)</exponent>"), 16))));
        // desktop.m_http sends the handshake's cookies, so the server decrypts with the key of
        // that session; the body is built without encoding, as the name and the hex text need
        // none.
        final HttpResponse<String> login = desktop.m_http.send(HttpRequest.newBuilder(uri("/api/clientxml/auth/login"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("username=" + ADMIN
                        + "&crypted=" + HexFormat.of().formatHex(rsa.doFinal(PASSWORD.getBytes(StandardCharsets.UTF_8))))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, login.statusCode(), login.body());
        assertTrue(login.body().contains("<successful_login") && login.body().contains("<name>" + ADMIN + "</name>"), login.body());
    }

    /** A reset mailed to the user sets a new password once; the old password and the used token are refused. */
    @Test
    void passwordResetByMailedToken() throws Exception {
        final String user = PREFIX + "reset";
        final WebClient client = new WebClient();
        // ok only checks for errors; the mail can come later, so poll waits up to a minute and
        // answers null if none came.
        final HttpResponse<String> generated = ok(client.call("generatePasswordResetToken", "{\"username\":\"" + user + "\"}"));
        final String mail = MAILS.poll(1, TimeUnit.MINUTES);
        assertTrue(mail != null && mail.contains(user + "@example.com"), generated.body() + mail);
        // The token is the first run of non-whitespace characters after "token: " in the mail's
        // text.
        final String token = field(mail, "token: (\\S+)");

        final String[] encrypted = client.encrypted("newpass456");
        ok(client.call("resetPassword", "{\"resetToken\":\"" + token + "\",\"newEncryptedPassword\":\""
                + encrypted[0] + "\",\"encryptionKeyId\":\"" + encrypted[1] + "\"}"));
        // Fresh clients, so the reset client's cookies play no part: the old password gets 401,
        // the new one 200.
        assertEquals(401, new WebClient().login(user, PASSWORD).statusCode());
        assertEquals(200, new WebClient().login(user, "newpass456").statusCode());
        final String[] again = client.encrypted("third789");
        // The same token a second time gets 401.
        assertEquals(401, client.call("resetPassword", "{\"resetToken\":\"" + token + "\",\"newEncryptedPassword\":\""
                + again[0] + "\",\"encryptionKeyId\":\"" + again[1] + "\"}").statusCode());
    }

    /** An administrator forces a password update: the right password is refused until the user sets a new one. */
    @Test
    void forcedPasswordUpdate() throws Exception {
        final String user = PREFIX + "forced";
        final WebClient admin = WebClient.signedIn(ADMIN);
        // The ids go as strings in a JSON array, taken from SYSTEM_USER_IDS.
        ok(admin.call("forcePasswordUpdate", "{\"systemUserIds\":[\"" + SYSTEM_USER_IDS.get(user) + "\"]}"));
        // The right password now answers 401.
        final HttpResponse<String> refused = new WebClient().login(user, PASSWORD);
        assertEquals(401, refused.statusCode(), refused.body());

        final WebClient client = new WebClient();
        // Index 0 is the new password, 1 the old and 2 the key id; both are encrypted under the
        // one key, as updateExpiredPassword takes a single key id.
        final String[] passwords = client.encrypted("updated321", PASSWORD);
        ok(client.call("updateExpiredPassword", "{\"username\":\"" + user + "\",\"newEncryptedPassword\":\""
                + passwords[0] + "\",\"oldEncryptedPassword\":\"" + passwords[1] + "\",\"encryptionKeyId\":\"" + passwords[2] + "\"}"));
        assertEquals(200, new WebClient().login(user, "updated321").statusCode());
    }

    /**
     * After three failed passwords the right one is refused until the lockout ends, and the next sign-in date is
     * answered; an administrator's reset lets the user in again.
     */
    @Test
    void loginRateLimitingThenAdministratorReset() throws Exception {
        final String user = PREFIX + "limited";
        // Three wrong passwords, each from a fresh client and each answered 401, reach
        // max_failures of 3 set at start.
        for (int i = 0; i < 3; i++) {
            assertEquals(401, new WebClient().login(user, "wrong" + i).statusCode());
        }
        // The right password is refused while the 600-second lockout runs.
        final HttpResponse<String> limited = new WebClient().login(user, PASSWORD);
        assertEquals(401, limited.statusCode(), limited.body());
        final HttpResponse<String> next = new WebClient().call("getNextPasswordValidationAttemptDate", "{\"username\":\"" + user + "\"}");
        // Only the first two characters of the answered date are checked.
        assertTrue(next.body().contains("\"result\":\"20"), next.body());

        // After the administrator's reset, by system user id, the right password answers 200
        // inside the lockout time.
        ok(WebClient.signedIn(ADMIN).call("resetLoginRateLimiting", "{\"systemUserIds\":[\"" + SYSTEM_USER_IDS.get(user) + "\"]}"));
        assertEquals(200, new WebClient().login(user, PASSWORD).statusCode());
    }

    /** The REST API's password sign-in counts the failures alike: after three the right password is refused. */
    @Test
    void restSignInIsRefusedInTheLockout() throws Exception {
        final String user = PREFIX + "restlimited";
        HttpResponse<String> signIn = null;
        // Three wrong passwords, then the right one; every answer must be 401, and signIn keeps
        // the last one for the lockout detail check.
        for (String password : new String[] {"wrong0", "wrong1", "wrong2", PASSWORD}) {
            signIn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri("/api/rest/3.15/auth/signin"))
                    .header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString("<tsRequest><credentials name=\""
                            + user + "\" password=\"" + password + "\"><site contentUrl=\"\"/></credentials></tsRequest>")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(401, signIn.statusCode(), signIn.body());
        }
        assertTrue(signIn.body().contains("<detail>errors.signin_error.detail.account_is_in_lockout_period</detail>"), signIn.body());
    }

    /**
     * OpenID Connect through the identity provider stand-in (stubs/oidcidp): vizportal sends the browser to the
     * provider's authorization endpoint; the provider's redirect back with a code signs a known user in (vizportal
     * exchanges the code for an ID token and checks its signature); an unknown user is refused; without and with a
     * site (the Default site's url name, carried in the state).
     */
    @Test
    void openIdConnectSignsAKnownUserIn() throws Exception {
        // The "&site" marker adds an empty siteUrlName to the start URL and is stripped before the
        // name is used, so that run signs in the same known user.
        for (String user : new String[] {PREFIX + "oidc", PREFIX + "nobody", PREFIX + "oidc&site"}) {
            final WebClient browser = new WebClient();
            // path=%2F is "/" URL-encoded.
            final HttpResponse<String> start = browser.get("/api/web/v1/auth/openId?path=%2F" + (user.endsWith("&site") ? "&siteUrlName=" : ""));
            user = user.replace("&site", "");
            assertEquals(302, start.statusCode(), start.body() + s_vizportal.log());
            final String provider = start.headers().firstValue("Location").orElse("");
            assertTrue(provider.startsWith("http://127.0.0.1:") && provider.contains("/authorize?"), provider);
            final HttpResponse<String> back = browser.getUrl(provider + "&username=" + user);
            assertEquals(302, back.statusCode(), back.body());
            // Following that redirect in the same browser lets vizportal finish the sign-in;
            // answer joins status, headers and body for failure messages.
            final HttpResponse<String> login = browser.getUrl(back.headers().firstValue("Location").orElse(""));
            final String answer = login.statusCode() + " " + login.headers().map() + login.body();
            // The known user must end with a session cookie and a getSessionInfo naming it; the
            // unknown one gets no session and an answer that contains "error".
            if (user.endsWith("oidc")) {
                assertTrue(!browser.cookie("workgroup_session_id").isEmpty(), answer + s_vizportal.log());
                assertTrue(ok(browser.call("getSessionInfo", "{}")).body().contains("\"username\":\"" + user + "\""));
            } else {
                assertTrue(browser.cookie("workgroup_session_id").isEmpty(), answer);
                assertTrue(answer.contains("error"), answer);
            }
        }
    }

    /** A certificate made with openssl for the CN, as the gateway hands it on (PEM, its line ends as %0a). */
    public static String certificate(String commonName) throws Exception {
        // A new directory per call, so the keys and certificates of different common names never
        // overwrite each other.
        final java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("clientcert");
        final Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1",
                "-subj", "/O=Test/CN=" + commonName, "-keyout", dir.resolve("key.pem").toString(), "-out",
                dir.resolve("cert.pem").toString()).redirectErrorStream(true).start();
        assertEquals(0, openssl.waitFor(), new String(openssl.getInputStream().readAllBytes()));
        // The trimmed PEM with each newline written as %0a, so the whole certificate fits in one
        // header value.
        return java.nio.file.Files.readString(dir.resolve("cert.pem")).trim().replace("\n", "%0a");
    }

    /**
     * Client certificate sign-in: the certificate that the gateway checked, with its subject CN, comes in headers; a
     * certificate naming a known user signs in, one naming an unknown user is refused (errorCode 61).
     */
    @Test
    void clientCertificateNamingAKnownUserSignsIn() throws Exception {
        for (String user : new String[] {PREFIX + "oidc", PREFIX + "nobody"}) {
            final CookieManager cookies = new CookieManager();
            // A new cookie manager per attempt, so the session check below sees only this answer's
            // cookies.
            final HttpResponse<String> login = HttpClient.newBuilder().cookieHandler(cookies).build().send(
                    HttpRequest.newBuilder(uri("/api/web/v1/auth/clientCertificateLogin?path=%2F"))
                            .header("X-Client-Certificate", certificate(user)).header("X-Client-Subject-CN", user).GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            // The user counts as signed in exactly when a workgroup_session_id cookie was set.
            final boolean session = cookies.getCookieStore().getCookies().stream().anyMatch(c -> c.getName().equals("workgroup_session_id"));
            if (user.endsWith("oidc")) {
                assertTrue(session, login.statusCode() + " " + login.headers().map() + login.body());
            } else {
                assertEquals(401, login.statusCode(), login.body());
                assertTrue(!session && login.body().contains("61"), login.body());
            }
        }
    }

    /**
     * Kerberos through a KDC on loopback (Apache Kerby): vizportal accepts a user's SPNEGO token with the keytab of its
     * service principal; the user named by the client principal signs in, an unknown principal and a bad token are
     * refused (errorCode 43).
     */
    @Test
    void kerberosSignsInTheUserOfThePrincipal() throws Exception {
        final org.apache.kerby.kerberos.kerb.server.SimpleKdcServer kdc = new org.apache.kerby.kerberos.kerb.server.SimpleKdcServer();
        // The KDC's files go into the directory of the keytab path vizportal was given at start.
        kdc.setWorkDir(s_keytab.getParent().toFile());
        kdc.setKdcRealm(REALM);
        kdc.setKdcHost("localhost");
        // TCP only, on a free port, with UDP switched off.
        kdc.setKdcTcpPort(TomcatWebApp.freePort());
        kdc.setAllowUdp(false);
        kdc.init();
        kdc.start();
        try {
            // Exports the service principal's key into the keytab vizportal reads, before any
            // Negotiate request reaches it.
            kdc.createAndExportPrincipals(s_keytab.toFile(), "HTTP/localhost@" + REALM);
            for (String user : new String[] {PREFIX + "oidc", PREFIX + "nobody"}) {
                // The unknown user also gets a KDC principal, so its token is valid and only the
                // repository lacks the user, giving 43.
                kdc.createPrincipal(user + "@" + REALM, PASSWORD);
                final WebClient browser = new WebClient();
                // The browser's own m_http keeps the session cookie for the getSessionInfo call
                // that follows.
                final HttpResponse<String> login = browser.m_http.send(HttpRequest.newBuilder(uri("/api/web/v1/auth/kerberosLogin?path=%2F"))
                        .header("Authorization", "Negotiate " + spnegoToken(user)).GET().build(), HttpResponse.BodyHandlers.ofString());
                final String answer = login.statusCode() + " " + login.headers().map() + login.body();
                if (user.endsWith("oidc")) {
                    assertTrue(!browser.cookie("workgroup_session_id").isEmpty(), answer + s_vizportal.log());
                    assertTrue(ok(browser.call("getSessionInfo", "{}")).body().contains("\"username\":\"" + user + "\""));
                } else {
                    assertEquals(401, login.statusCode(), answer);
                    assertTrue(browser.cookie("workgroup_session_id").isEmpty() && login.body().contains("43"), answer);
                }
            }
            // A fixed token not made by spnegoToken, sent without a path, must get 401.
            final HttpResponse<String> bad = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri("/api/web/v1/auth/kerberosLogin"))
                    .header("Authorization", "Negotiate YIIBAAYGKwYBBQUCoA==").GET().build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(401, bad.statusCode(), bad.body());
        } finally {
            // The KDC is stopped even when an assertion fails.
            kdc.stop();
        }
    }

    /** The user's SPNEGO token for vizportal's service principal, from the user's password sign-in to the KDC. */
    /**
     * A user changes its own password with the old one (a wrong old one is refused); an administrator's setting of the
     * authentication setting a user already has answers without errors, an unknown setting with one.
     */
    @Test
    void ownPasswordChangeAndAuthSetting() throws Exception {
        final String user = PREFIX + "own";
        final WebClient client = WebClient.signedIn(user);
        // New password, then a wrong old one, then the key id.
        final String[] wrong = client.encrypted("changed654", "notmine");
        final HttpResponse<String> refused = client.call("changeUserPassword", "{\"userId\":\"" + SYSTEM_USER_IDS.get(user)
                + "\",\"newEncryptedPassword\":\"" + wrong[0] + "\",\"oldEncryptedPassword\":\"" + wrong[1] + "\",\"keyId\":\"" + wrong[2] + "\"}");
        // The refusal is recognised by its message text, not by the status.
        assertTrue(refused.body().contains("The current password does not match"), refused.body());
        // The new password does not sign in, so the refused change altered nothing.
        assertEquals(401, new WebClient().login(user, "changed654").statusCode());
        final String[] right = client.encrypted("changed654", PASSWORD);
        ok(client.call("changeUserPassword", "{\"userId\":\"" + SYSTEM_USER_IDS.get(user) + "\",\"newEncryptedPassword\":\""
                + right[0] + "\",\"oldEncryptedPassword\":\"" + right[1] + "\",\"keyId\":\"" + right[2] + "\"}"));
        assertEquals(200, new WebClient().login(user, "changed654").statusCode());

        final WebClient admin = WebClient.signedIn(ADMIN);
        // Takes site user ids, unlike forcePasswordUpdate; DEFAULT is answered without errors.
        ok(admin.call("updateUserAuthSettings", "{\"userIds\":[\"" + SITE_USER_IDS.get(user) + "\"],\"authSetting\":\"DEFAULT\"}"));
        final HttpResponse<String> unknown = admin.call("updateUserAuthSettings", "{\"userIds\":[\"" + SITE_USER_IDS.get(user)
                + "\"],\"authSetting\":\"NOSUCH\"}");
        assertTrue(unknown.body().contains("Unknown authentication settings"), unknown.body());
    }

    /**
     * Client certificates through the gateway: httpd.conf rendered from the package's template with the node's TLS
     * keys, Debian's apache2 asking for a certificate of the CA (all made with openssl); the certificate of a known user
     * signs in through the headers the gateway hands on, a certificate of another CA ends the handshake.
     */
    @Test
    void clientCertificateThroughTheGateway() throws Exception {
        // One temporary directory is apache2's server root: security holds the server key, logs
        // the logs, and modules links to the installed Debian modules.
        final java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("gateway");
        java.nio.file.Files.createDirectories(dir.resolve("security"));
        java.nio.file.Files.createDirectories(dir.resolve("logs"));
        java.nio.file.Files.createSymbolicLink(dir.resolve("modules"), java.nio.file.Path.of("/usr/lib/apache2/modules"));
        // Two self-signed CAs: the client certificates of the one are accepted, those of the other
        // not.
        for (String ca : new String[] {"ca", "other-ca"}) {
            openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1", "-subj", "/CN=" + ca, "-keyout", ca + ".key", "-out", ca + ".crt");
        }
        // Each pair is a file stem and a CN; -CA and -CAkey make req sign with that CA instead of
        // self-signing, the "other" certificate with other-ca and the rest with ca.
        for (String[] cert : new String[][] {{"security/server", "localhost"}, {"client", PREFIX + "oidc"}, {"other", PREFIX + "oidc"}}) {
            openssl(dir, "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1", "-subj", "/CN=" + cert[1], "-keyout",
                    cert[0] + ".key", "-out", cert[0] + ".crt", "-CA", cert[0].equals("other") ? "other-ca.crt" : "ca.crt", "-CAkey",
                    cert[0].equals("other") ? "other-ca.key" : "ca.key");
        }
        final int port = TomcatWebApp.freePort();
        final int sslPort = TomcatWebApp.freePort();
        // Eight settings the template reads under config; port is the gateway's HTTP port and
        // sslPort the TLS port that curl calls.
        final Map<String, Object> config = new HashMap<>(Map.of("worker_id", "0", "worker0.gateway.port", Integer.toString(port),
                "ssl.enabled", "true", "ssl.port", Integer.toString(sslPort), "ssl.cert.file_name", "server.crt",
                "ssl.key.file_name", "server.key", "ssl.client_certificate_login.required", "true",
                "ssl.cacert.file", dir.resolve("ca.crt").toString()));
        // One vizportal instance on s_port as its primary port, the vizportal this test class
        // started.
        final Map<String, Object> instances = Map.of("vizportal", List.of(new com.vallalor.service.discovery.ServiceInstanceInfo.Builder()
                .id("vizportal_0").service("vizportal").host("127.0.0.1").port("primary", s_port).build()));
        // The template path is resolved against the working directory.
        try (java.io.Reader template = java.nio.file.Files.newBufferedReader(java.nio.file.Path.of(
                "002_com/src/main/package/packages/gateway/templates/httpd.conf.ftl"));
             java.io.Writer conf = java.nio.file.Files.newBufferedWriter(dir.resolve("httpd.conf"))) {
            // FreeMarker renders the template with the keys config and instances into httpd.conf.
            new freemarker.template.Template("httpd.conf.ftl", template, new freemarker.template.Configuration(
                    freemarker.template.Configuration.VERSION_2_3_32)).process(Map.of("config", config, "instances", instances), conf);
        }
        // -d sets the server root, -C defines CONFIG_DIR before the file is read, and NO_DETACH
        // with FOREGROUND keep apache2 as this Process, so destroy stops it.
        final Process httpd = new ProcessBuilder("/usr/sbin/apache2", "-d", dir.toString(), "-C", "Define CONFIG_DIR " + dir, "-f",
                dir.resolve("httpd.conf").toString(), "-DNO_DETACH", "-DFOREGROUND").redirectErrorStream(true).start();
        try {
            String login = "";
            // Up to 50 tries 200 ms apart, about ten seconds, until curl prints a header line;
            // while apache2 does not listen yet, curl prints nothing.
            for (int i = 0; i < 50 && !login.contains("HTTP/"); i++) {
                Thread.sleep(200);
                login = curl(dir, "client", sslPort);
            }
            assertTrue(login.contains("workgroup_session_id="), login);
            // The certificate of the other CA gets no HTTP header at all, as the TLS handshake
            // ends first.
            assertTrue(!curl(dir, "other", sslPort).contains("HTTP/"));
        } finally {
            // destroy and waitFor run even when an assertion fails, so apache2 never outlives the
            // test.
            httpd.destroy();
            httpd.waitFor();
        }
    }

    private static void openssl(java.nio.file.Path dir, String... args) throws Exception {
        // Runs openssl with the arguments in dir, so relative key and certificate names resolve
        // there; on a non-zero exit the merged output is the failure message.
        final List<String> command = new java.util.ArrayList<>(List.of("openssl"));
        command.addAll(List.of(args));
        final Process openssl = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        assertEquals(0, openssl.waitFor(), new String(openssl.getInputStream().readAllBytes()));
    }

    /** The gateway's answer's head to the certificate's client certificate sign-in. */
    private static String curl(java.nio.file.Path dir, String cert, int port) throws Exception {
        // -s keeps curl quiet, -k skips checking the server certificate, -o /dev/null drops the
        // body and -D - prints the headers on standard output.
        final Process curl = new ProcessBuilder("curl", "-sk", "-o", "/dev/null", "-D", "-", "--cert", cert + ".crt", "--key", cert + ".key",
                "https://127.0.0.1:" + port + "/vizportal/api/web/v1/auth/clientCertificateLogin?path=%2F").directory(dir.toFile())
                .redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot leave curl blocked.
        final String head = new String(curl.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        curl.waitFor();
        return head;
    }

    private static String spnegoToken(String user) throws Exception {
        // A password login to the KDC, with the password createPrincipal gave, yields a Subject
        // holding the user's Kerberos credentials.
        final javax.security.auth.Subject subject = org.apache.kerby.kerberos.kerb.client.JaasKrbUtil.loginUsingPassword(
                user + "@" + REALM, PASSWORD);
        // doAs lets the GSS calls find the credentials in this Subject.
        return javax.security.auth.Subject.doAs(subject, (java.security.PrivilegedExceptionAction<String>) () -> {
            final org.ietf.jgss.GSSManager manager = org.ietf.jgss.GSSManager.getInstance();
            // The target name is vizportal's service principal; the second Oid is the mechanism
            // createContext uses, and null credentials take the caller's defaults.
            final org.ietf.jgss.GSSContext context = manager.createContext(manager.createName("HTTP/localhost@" + REALM,
                    new org.ietf.jgss.Oid("1.2.840.113554.1.2.2.1")), new org.ietf.jgss.Oid("1.3.6.1.5.5.2"), null,
                    org.ietf.jgss.GSSContext.DEFAULT_LIFETIME);
            try {
                // initSecContext on empty input gives the first token, Base64-encoded for the
                // Negotiate header.
                return Base64.getEncoder().encodeToString(context.initSecContext(new byte[0], 0, 0));
            } finally {
                // The context is disposed whether or not a token was made.
                context.dispose();
            }
        });
    }
}

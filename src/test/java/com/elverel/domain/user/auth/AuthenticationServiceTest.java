/*
 * Builds the authentication service from JDK proxies that answer by method name, with a real
 * encryption service for salts and hashes. The first test signs in as a site admin and tries to
 * impersonate a system admin. The second drives checkPassword through the rate-limit settings of a
 * proxied config, on two service instances with different settings. The third starts a local
 * OpenID provider on a free port, then feeds the service a token signed with a key of its own and
 * a genuine token issued to another client.
 */
package com.elverel.domain.user.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.PasswordExpiredException;
import com.elverel.domain.user.exceptions.PasswordValidationAccountBlockedException;
import com.elverel.domain.user.exceptions.PasswordValidationRateLimitingException;
import com.vallalor.core.config.IAppConfig;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Date;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Sign-in with user name and password: a wrong password and an impersonation the signing user may
 * not make are refused before any session is made (the session service is absent here); failed
 * password checks in a row lock the user out, then block them, until an administrator's reset; a
 * forced update refuses the right password; an OpenID Connect ID token not signed by the provider,
 * or issued for another client, is refused.
 */
class AuthenticationServiceTest {

    /**
     * Each method answers the map value for its name, whatever its arguments, and null when the
     * name is missing; an unmapped method with a primitive return type would throw
     * NullPointerException when that null is unboxed.
     */
    private static <T> T stub(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answers.get(method.getName())));
    }

    /**
     * One encryption service, with every collaborator null, serves all the stubs; the tests rely
     * on generateSalt and calculatePasswordHash running without those collaborators.
     */
    private static final EncryptionService ENCRYPTION = new EncryptionService(null, null, null, null, null, null);
    /**
     * The salt is made once when the class loads, so every user() stub shares the same salt and
     * stored hash of "right".
     */
    private static final String SALT = ENCRYPTION.generateSalt();

    /**
     * The system user is active, has id 7 and stores the hash of "right"; the two flags choose the
     * roles of the site user.
     */
    private static IUser user(boolean systemAdmin, boolean siteAdmin) {
        ISystemUser systemUser = stub(ISystemUser.class, Map.of("getState", ISystemUser.State.active, "getId", 7,
                "getSalt", SALT, "getHashedPassword", ENCRYPTION.calculatePasswordHash("right", SALT)));
        return stub(IUser.class, Map.of("getSystemUser", systemUser, "isSystemAdmin", systemAdmin,
                "isSiteAdmin", siteAdmin, "isGuest", false));
    }

    /**
     * getUserByName returns the signing user for any name, getUserForLuid returns the target for
     * any luid, and every other user-service call returns null; the default site is active with id
     * 1.
     */
    private static AuthenticationService service(IUser signingUser, IUser target) {
        ISite site = stub(ISite.class, Map.of("getId", 1, "getStatus", ISite.Status.active));
        ISiteService sites = stub(ISiteService.class, Map.of("getDefaultSite", site));
        IUserService users = (IUserService) Proxy.newProxyInstance(IUserService.class.getClassLoader(),
                new Class<?>[] {IUserService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getUserByName")) {
                        return signingUser;
                    }
                    return method.getName().equals("getUserForLuid") ? target : null;
                });
        return new AuthenticationService(null, users, sites, ENCRYPTION, null, null, null, null);
    }

    @Test
    void wrongPasswordAndForbiddenImpersonationAreRefused() {
        // A site admin signs in, and the target of the impersonation is a system admin.
        IUser siteAdmin = user(false, true);
        AuthenticationService service = service(siteAdmin, user(true, false));

        assertThrows(LoginFailedException.class, () -> service.loginWithImpersonationOrAsSelf(
                "", "admin", "wrong", null, null, Collections.emptySet()));
        // The password is right, so the refusal can come only from the impersonation: a site admin
        // may not act as a system admin. The luid string is only a label, since the stub returns
        // the target for any luid.
        LoginFailedException refused = assertThrows(LoginFailedException.class,
                () -> service.loginWithImpersonationOrAsSelf("", "admin", "right", "luid-of-system-admin", null,
                        Collections.emptySet()));
        assertEquals(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, refused.getErrorCode());
    }

    @Test
    void failedPasswordsLockOutThenBlockUntilResetAndAForcedUpdateRefusesTheRightOne() {
        // This test has its own encryption service and salt, apart from the shared ones.
        EncryptionService encryption = new EncryptionService(null, null, null, null, null, null);
        String salt = encryption.generateSalt();
        // Id 5 is the key that the failure counting, the reset and the update-required flag all
        // use.
        ISystemUser alice = stub(ISystemUser.class, Map.of("getId", 5, "getSalt", salt,
                "getHashedPassword", encryption.calculatePasswordHash("right", salt)));
        // After 2 failures the lockout is 0 seconds, so no wait is imposed; reaching 4 failures
        // blocks the account.
        Map<String, Integer> settings = Map.of("wgserver.login_rate_limiting.max_failures", 2,
                "wgserver.login_rate_limiting.lockout_seconds", 0, "wgserver.login_rate_limiting.block_failures", 4);
        // Every config call returns an Optional of the value for its first argument, and an empty
        // Optional for any key not in the map.
        IAppConfig app = (IAppConfig) Proxy.newProxyInstance(IAppConfig.class.getClassLoader(),
                new Class<?>[] {IAppConfig.class}, (proxy, method, args) -> Optional.ofNullable(settings.get(args[0])));
        AuthenticationService service = new AuthenticationService(null, null, null, encryption, null, null, null, app);

        assertFalse(service.checkPassword(alice, "wrong"));
        assertTrue(service.checkPassword(alice, "right"));
        // Four more failures reach block_failures; while blocked, even the right password throws
        // instead of returning true.
        for (int i = 0; i < 4; i++) {
            assertFalse(service.checkPassword(alice, "wrong"));
        }
        assertThrows(PasswordValidationAccountBlockedException.class, () -> service.checkPassword(alice, "right"));
        // The reset uses system user id 5 and clears the block, so the right password verifies
        // again.
        service.resetLoginRateLimiting(5);
        assertTrue(service.checkPassword(alice, "right"));

        // A second service has a 600-second lockout and no block setting, which its config answers
        // with an empty Optional.
        AuthenticationService lockingOut = new AuthenticationService(null, null, null, encryption, null, null, null,
                (IAppConfig) Proxy.newProxyInstance(IAppConfig.class.getClassLoader(), new Class<?>[] {IAppConfig.class},
                        (proxy, method, args) -> Optional.ofNullable(Map.of("wgserver.login_rate_limiting.max_failures", 2,
                                "wgserver.login_rate_limiting.lockout_seconds", 600).get(args[0]))));
        assertFalse(lockingOut.checkPassword(alice, "wrong"));
        // One failure is below max_failures 2, so no next attempt time is set yet.
        assertNull(lockingOut.nextPasswordValidationAttempt(5));
        assertFalse(lockingOut.checkPassword(alice, "wrong"));
        // The second failure reaches max_failures and sets a next attempt time 600 seconds ahead.
        assertNotNull(lockingOut.nextPasswordValidationAttempt(5));
        // During the lockout the right password throws a rate-limiting exception rather than being
        // checked.
        assertThrows(PasswordValidationRateLimitingException.class, () -> lockingOut.checkPassword(alice, "right"));

        // With an update required the right password throws, but a wrong one still returns false,
        // so the password is checked before the flag.
        service.setPasswordUpdateRequired(5, true);
        assertThrows(PasswordExpiredException.class, () -> service.checkPassword(alice, "right"));
        assertFalse(service.checkPassword(alice, "wrong"));
        service.setPasswordUpdateRequired(5, false);
        assertTrue(service.checkPassword(alice, "right"));
    }

    @Test
    void anIdTokenNotSignedByTheProviderOrForAnotherClientIsRefused() throws Exception {
        // Binding to port 0 gets a free port from the system; the socket is closed so the provider
        // can bind that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The provider runs only for the length of this test and is stopped in the finally block.
        HttpServer provider = oidcidp.IdentityProvider.start(port);
        try {
            String base = "http://127.0.0.1:" + port;
            // The service finds the provider's endpoints through this discovery URL and expects ID
            // tokens issued for the client id "vizportal".
            Map<String, String> settings = Map.of("vizportal.openid.provider.config_url", base + "/.well-known/openid-configuration",
                    "vizportal.openid.client_id", "vizportal");
            // getString answers with the raw value and every other getter with an Optional,
            // because the service reads these settings both ways.
            IAppConfig app = (IAppConfig) Proxy.newProxyInstance(IAppConfig.class.getClassLoader(),
                    new Class<?>[] {IAppConfig.class}, (proxy, method, args) ->
                            "getString".equals(method.getName()) ? settings.get(args[0]) : Optional.ofNullable(settings.get(args[0])));
            AuthenticationService service = new AuthenticationService(null, null, null, null, null, null, null, app);

            // The key id comes from the provider's own JWKS, so the header names a real provider
            // key.
            String kid = JWKSet.load(new URL(base + "/jwks")).getKeys().get(0).getKeyID();
            // Issuer, audience and expiry (one minute ahead) are all valid, so the only fault is
            // the signature.
            SignedJWT forged = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(kid).build(),
                    new JWTClaimsSet.Builder().issuer(base).subject("alice").audience("vizportal").claim("preferred_username", "alice")
                            .expirationTime(new Date(System.currentTimeMillis() + 60_000)).build());
            // The token is signed with a freshly generated 2048-bit RSA key, not the key its
            // header names.
            forged.sign(new RSASSASigner(new RSAKeyGenerator(2048).generate()));
            assertEquals(CommonErrorCode.OPEN_ID_FAILURE, assertThrows(LoginFailedException.class,
                    () -> service.openIdConnectAuthenticate(forged.serialize())).getErrorCode());

            HttpClient http = HttpClient.newHttpClient();
            // The authorize call for client "other" answers with a redirect whose Location header
            // carries the authorization code.
            String location = http.send(HttpRequest.newBuilder(URI.create(base + "/authorize?client_id=other&redirect_uri=r&state=s&username=alice"))
                    .build(), HttpResponse.BodyHandlers.ofString()).headers().firstValue("Location").orElseThrow();
            // The code, cut from the Location by the regex, is exchanged at the token endpoint for
            // client "other".
            String tokens = http.send(HttpRequest.newBuilder(URI.create(base + "/token")).POST(HttpRequest.BodyPublishers.ofString(
                    "grant_type=authorization_code&client_id=other&redirect_uri=r&code=" + location.replaceAll(".*code=([^&]+).*", "$1")))
                    .build(), HttpResponse.BodyHandlers.ofString()).body();
            // The ID token is cut out of the JSON body; the provider signed it properly, but its
            // audience is "other".
            String otherClients = tokens.replaceAll(".*\"id_token\":\"([^\"]+)\".*", "$1");
            assertEquals(CommonErrorCode.OPEN_ID_FAILURE, assertThrows(LoginFailedException.class,
                    () -> service.openIdConnectAuthenticate(otherClients)).getErrorCode());
        } finally {
            // stop(0) closes the provider at once, with no grace period for open exchanges.
            provider.stop(0);
        }
    }
}

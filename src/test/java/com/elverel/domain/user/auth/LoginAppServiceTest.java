/*
 * Builds the login application service from proxies that answer by method name and passes null for
 * the collaborators each test leaves unused. The site test sends an encrypted password and records
 * each login call so that the chosen site, user and address can be checked. The PKCE test backs
 * the authorization-code service with a set of used code ids and puts a secret key in the config.
 * The certificate and Kerberos tests call static helpers directly.
 */
package com.elverel.domain.user.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

/**
 * The rule of a sign-in without a site: the default site, unless the caller asks a user of several sites to name one;
 * a PKCE code signs in once, with the verifier of its challenge; a client certificate's user is its
 * subject CN; a Kerberos principal's user is its name without the realm.
 */
class LoginAppServiceTest {

    /**
     * Each call reaches the lambda as its method name and arguments; a null answer from a method
     * with a primitive return type throws NullPointerException on unboxing.
     */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    /**
     * Only getId answers, so the site is known by its id alone.
     */
    static ISite site(int id) {
        return proxy(ISite.class, (name, args) -> "getId".equals(name) ? id : null);
    }

    @Test
    void aUserOfSeveralSitesSignsInToTheDefaultSiteUnlessAskedToNameOne() throws Exception {
        // Every method of this proxy returns null; the test only checks that this same object
        // reaches the login call.
        ISystemUser alice = proxy(ISystemUser.class, (name, args) -> null);
        List<Object[]> logins = new ArrayList<>();
        // authenticate returns alice only for "alice" with "secret", and each login call's
        // arguments are recorded for the assertions.
        IAuthenticationService authentication = proxy(IAuthenticationService.class, (name, args) -> {
            if ("authenticate".equals(name) && "alice".equals(args[0]) && "secret".equals(args[1])) {
                return alice;
            }
            if ("login".equals(name)) {
                logins.add(args);
            }
            return null;
        });
        // decrypt turns "cipher" into "secret" only with "key", so authentication succeeds only if
        // the service decrypts the password with the key it was given.
        IEncryptionService encryption = proxy(IEncryptionService.class,
            (name, args) -> "decrypt".equals(name) && "cipher".equals(args[0]) && "key".equals(args[1]) ? "secret" : null);
        // A TreeSet ordered by id avoids equals and hashCode, which these proxies answer with null
        // and a hash set could not unbox.
        TreeSet<ISite> sites = new TreeSet<>(Comparator.comparingInt(ISite::getId));
        sites.add(site(1));
        sites.add(site(2));
        IUserService users = proxy(IUserService.class, (name, args) -> "getSitesWithMembership".equals(name) ? sites : null);
        // The default site is a separate proxy with id 2, so only its id can match the site used
        // at login.
        ISiteService siteService = proxy(ISiteService.class, (name, args) -> "getDefaultSite".equals(name) ? site(2) : null);
        LoginAppService service = new LoginAppService(authentication, encryption, users, siteService, null, null, null, null, null, null);

        // Passing true asks a user of several sites to name one; alice belongs to sites 1 and 2,
        // so the call throws before any login call.
        assertThrows(AmbiguousSiteException.class,
            () -> service.login("key", "alice", "cipher", true, new RemoteIPChain("10.0.0.5", new ArrayList<>())));
        service.login("key", "alice", "cipher", false, new RemoteIPChain("10.0.0.5", new ArrayList<>()));
        // Only the second call logs in: with false the user gets default site 2, and the address
        // comes from the RemoteIPChain.
        assertEquals(1, logins.size());
        assertEquals(2, ((ISite) logins.get(0)[1]).getId());
        assertSame(alice, logins.get(0)[2]);
        assertEquals("10.0.0.5", logins.get(0)[3]);
    }

    @Test
    void aPkceCodeSignsInOnceWithTheVerifierOfItsChallenge() {
        // The code's user is system user 7.
        ISystemUser alice = proxy(ISystemUser.class, (name, args) -> "getSystemUserId".equals(name) ? SystemUserId.unsafeFromInt(7) : null);
        IUser siteUser = proxy(IUser.class, (name, args) -> "getSystemUser".equals(name) ? alice : null);
        // The session that asks for the code belongs to site 3 and to the site user whose system
        // user is 7.
        IAuthenticatedUser signedIn = proxy(IAuthenticatedUser.class, (name, args) -> switch (name) {
            case "getSessionId" -> "session-1";
            case "getSiteUrlNamespace" -> "";
            case "getSiteId" -> 3;
            case "getUser" -> siteUser;
            default -> null;
        });
        IAuthenticatedUser newSession = proxy(IAuthenticatedUser.class, (name, args) -> null);
        // login returns the new session only for site 3 and user 7, so a successful pkceLogin
        // proves it signs in the code's user on the code's site.
        IAuthenticationService authentication = proxy(IAuthenticationService.class, (name, args) ->
            "resolveSessionId".equals(name) && "session-1".equals(args[0]) ? signedIn
                : "login".equals(name) && Integer.valueOf(3).equals(args[0]) && SystemUserId.unsafeFromInt(7).equals(args[1]) ? newSession : null);
        // exists and persist share this set of code ids, so a code counts as spent once persist
        // has recorded it.
        Set<UUID> used = new HashSet<>();
        IOAuthAuthorizationCodeService codes = proxy(IOAuthAuthorizationCodeService.class, (name, args) ->
            "exists".equals(name) ? used.contains(args[0]) : "persist".equals(name) ? (Object) used.add((UUID) args[0]) : null);
        // A 32-byte key, Base64-encoded, is given as vizportal.secret_key; every other config
        // lookup is empty.
        String key = Base64.getEncoder().encodeToString(new byte[32]);
        com.vallalor.core.config.IAppConfig app = proxy(com.vallalor.core.config.IAppConfig.class,
            (name, args) -> "getString".equals(name) && "vizportal.secret_key".equals(args[0]) ? key : Optional.empty());
        LoginAppService service = new LoginAppService(authentication, null, null, null, null, null, null, codes, app, null);

        String verifier = "verifier-0123456789-0123456789-0123456789";
        // The challenge is derived from the verifier with the S256 method.
        String code = service.pkceGetAuthorizationCode(signedIn, LoginAppService.codeChallenge(verifier), "S256");
        // A wrong verifier fails without spending the code, since the right verifier then
        // succeeds.
        assertThrows(LoginFailedException.class, () -> service.pkceLogin("x" + verifier, code, null));
        assertSame(newSession, service.pkceLogin(verifier, code, null));
        // The spent code is refused, as are an altered code and the plain challenge method.
        assertThrows(LoginFailedException.class, () -> service.pkceLogin(verifier, code, null));
        assertThrows(LoginFailedException.class, () -> service.pkceLogin(verifier, code + "x", null));
        assertThrows(LoginFailedException.class, () -> service.pkceGetAuthorizationCode(signedIn, "abc", "plain"));
    }

    @Test
    void aClientCertificatesUserIsItsSubjectCommonName() throws Exception {
        // The certificate comes from the sign-in test's helper, which encodes line breaks as
        // "%0a"; replacing them gives back the PEM lines.
        String certificate = com.elverel.webapps.VizportalSignInIT.certificate("carol").replace("%0a", "\n");
        // The certificate's CN takes precedence over the name passed in; without a certificate
        // that name is used; text that does not parse as a certificate throws.
        assertEquals("carol", LoginAppService.certificateUserName(certificate, "mallory"));
        assertEquals("dave", LoginAppService.certificateUserName(null, "dave"));
        assertThrows(LoginFailedException.class, () -> LoginAppService.certificateUserName("not a certificate", "carol"));
    }

    @Test
    void aKerberosPrincipalsUserIsItsNameWithoutTheRealm() {
        // The realm after "@" is dropped; a service principal keeps its slash and host.
        assertEquals("erin", LoginAppService.kerberosUserName("erin@EXAMPLE.COM"));
        assertEquals("HTTP/host", LoginAppService.kerberosUserName("HTTP/host@EXAMPLE.COM"));
    }
}

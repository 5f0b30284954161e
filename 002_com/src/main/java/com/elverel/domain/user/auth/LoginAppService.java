/*
 * Turns each sign-in request into a system user and a site, then opens the session through the
 * authentication service. Without a site name, siteOf picks one from the user's memberships; the
 * WithSite variants find the site by URL namespace through site(), with the default site for an
 * empty name. Certificate and Kerberos users are found here in the default domain. PKCE takes two
 * calls: pkceGetAuthorizationCode encrypts a code bound to the caller's session, and pkceLogin
 * decrypts it, records it as used and opens a fresh session for that session's user and site.
 */
package com.elverel.domain.user.auth;

import com.elverel.api.support.OAuthAuthorizationCode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.CertificateUserNotFoundLoginFailedException;
import com.elverel.domain.exceptions.CertificateUsernameNotFoundLoginFailedException;
import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomainService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;
import com.elverel.kerberos.IKerberosContext;
import com.elverel.kerberos.SecurityContext;

import com.nimbusds.jose.JOSEException;
import com.vallalor.certificates.CertificateUtils;
import com.nimbusds.jose.util.JSONObjectUtils;
import com.vallalor.core.config.IAppConfig;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.crypto.spec.SecretKeySpec;

import org.ietf.jgss.GSSException;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Signs users in and out for the web apps, handing on to the authentication service. A password
 * comes encrypted with the login key whose id (session token) is keyId. OpenID Connect, Kerberos (the client's SPNEGO
 * token accepted with the service's keytab) and the gateway's client certificates sign in the user they name; sign-in
 * through another outside identity provider (OAuth) is not part of this server and ends in a LoginFailedException,
 * as in the authentication service. PKCE codes are handed to a signed-in user and redeemed once for a new session.
 */
@Service
public class LoginAppService implements ILoginAppService {
    /**
     * Message of the exception that initiateOAuthLogin throws for every provider.
     */
    private static final String NO_EXTERNAL_SIGN_IN = "This server has no identity provider for this sign-in";

    private final IAuthenticationService m_authenticationService;
    private final IEncryptionService m_encryptionService;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final ISystemUserService m_systemUserService;
    private final IRefreshTokenService m_refreshTokenService;
    private final IDomainService m_domainService;
    /**
     * Holds the ids of PKCE codes already redeemed, with their expiry; pkceLogin reads it before
     * accepting a code and writes it right after.
     */
    private final IOAuthAuthorizationCodeService m_authorizationCodes;
    private final IAppConfig m_app;
    private final IKerberosContext m_kerberosContext;

    /**
     * Every collaborator except the settings is injected as a lazy proxy resolved on its first
     * call, so creating this service does not require those beans to be built first.
     */
    @Autowired
    public LoginAppService(@Lazy IAuthenticationService authenticationService,
                           @Lazy IEncryptionService encryptionService,
                           @Lazy IUserService userService,
                           @Lazy ISiteService siteService,
                           @Lazy ISystemUserService systemUserService,
                           @Lazy IRefreshTokenService refreshTokenService,
                           @Lazy IDomainService domainService,
                           @Lazy IOAuthAuthorizationCodeService authorizationCodes,
                           IAppConfig app,
                           @Lazy IKerberosContext kerberosContext) {
        m_authenticationService = authenticationService;
        m_encryptionService = encryptionService;
        m_userService = userService;
        m_siteService = siteService;
        m_systemUserService = systemUserService;
        m_refreshTokenService = refreshTokenService;
        m_domainService = domainService;
        m_authorizationCodes = authorizationCodes;
        m_app = app;
        m_kerberosContext = kerberosContext;
    }

    @Override
    public PublicKey getPublicKey(boolean useSecureEndpoint) throws IOException {
        return m_encryptionService.getPublicKeyForLoginSession();
    }

    @Override
    public void checkAuthentication(String authToken) throws MissingDataException {
        // Only whether resolving the token throws matters here; the resolved user is dropped.
        m_authenticationService.resolveAuthToken(authToken, false, false);
    }

    @Override
    public IAuthenticatedUser login(String keyId, String userName, String encryptedPassword,
            boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain)
            throws MissingDataException, AmbiguousSiteException {
        // The password is decrypted before anything is checked, with the key taken out of the
        // login session. A failed authentication therefore still uses up this key id, and a retry
        // needs a new public key.
        String password = m_encryptionService.decrypt(encryptedPassword, keyId, true);
        ISystemUser systemUser = m_authenticationService.authenticate(userName, password);
        // Site choice runs only once authenticate has returned the user.
        ISite site = siteOf(systemUser, failIfUserCanLoginToMultipleSites);
        return m_authenticationService.login(null, site, systemUser, clientIp(remoteIpChain), false);
    }

    @Override
    public IAuthenticatedUser login(String keyId, String userName, String encryptedPassword,
            boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain, LocalizationInfo localizationInfo)
            throws MissingDataException, AmbiguousSiteException {
        return login(keyId, userName, encryptedPassword, failIfUserCanLoginToMultipleSites, remoteIpChain);
    }

    @Override
    public IAuthenticatedUser loginWithSite(String siteName, String keyId, String userName, String encryptedPassword,
            boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain)
            throws MissingDataException, AmbiguousSiteException {
        String password = m_encryptionService.decrypt(encryptedPassword, keyId, true);
        return m_authenticationService.loginWithImpersonationOrAsSelf(siteName, userName, password, null,
                parameters(remoteIpChain), null);
    }

    @Override
    public IAuthenticatedUser loginWithSite(String siteName, String keyId, String userName, String encryptedPassword,
            boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain, LocalizationInfo localizationInfo)
            throws MissingDataException, AmbiguousSiteException {
        return loginWithSite(siteName, keyId, userName, encryptedPassword, failIfUserCanLoginToMultipleSites,
                remoteIpChain);
    }

    @Override
    public IAuthenticatedUser guestlogin(String siteName, RemoteIPChain remoteIpChain,
            LocalizationInfo localizationInfo) throws MissingDataException {
        return m_authenticationService.loginAsGuest(siteName, parameters(remoteIpChain));
    }

    /** The user of the client certificate that the gateway checked and hands on (certificateUser). */
    @Override
    public IAuthenticatedUser certificateLogin(String base64EncodedCertificate, String commonName,
            boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain) {
        ISystemUser systemUser = certificateUser(base64EncodedCertificate, commonName);
        try {
            // This method declares no checked exceptions, so both a missing record and an
            // ambiguous site surface as LOGIN_FAILED with the original message. The password
            // login, by contrast, lets AmbiguousSiteException through to its caller.
            return m_authenticationService.login(null, siteOf(systemUser, failIfUserCanLoginToMultipleSites), systemUser,
                    clientIp(remoteIpChain), false);
        } catch (MissingDataException | AmbiguousSiteException e) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, e.getMessage());
        }
    }

    @Override
    public IAuthenticatedUser certificateLoginWithSite(String siteName, String base64EncodedCertificate,
            String commonName, RemoteIPChain remoteIpChain) {
        ISystemUser systemUser = certificateUser(base64EncodedCertificate, commonName);
        try {
            return m_authenticationService.login(null, site(siteName), systemUser, clientIp(remoteIpChain), false);
        } catch (MissingDataException e) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, e.getMessage());
        }
    }

    /**
     * The user of the default domain named by the certificate's subject CN (by the CN handed on beside it when no
     * certificate comes).
     */
    static String certificateUserName(String certificate, String commonName) {
        // A blank or missing certificate falls back to the given common name unchanged, which may
        // itself be null or empty; certificateUser rejects both.
        if (certificate == null || certificate.trim().isEmpty()) {
            return commonName;
        }
        try {
            // The subject DN is split into RDNs, which LdapName lists right to left. For
            // CN=alice,OU=ops,O=corp the loop sees O, then OU, then CN, and returns alice. With
            // two CN values, the rightmost one in the DN string wins.
            for (Rdn rdn : new LdapName(CertificateUtils.getCertificateFromString(certificate, new ArrayList<>(), new ArrayList<>())
                    .getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return String.valueOf(rdn.getValue());
                }
            }
            // A parsed certificate with no CN yields null, which certificateUser reports as a
            // certificate naming no user rather than as an invalid certificate.
            return null;
        } catch (Exception e) {
            // Any failure while decoding the certificate or parsing its DN is reported as a
            // missing client certificate, without the cause.
            throw new LoginFailedException(CommonErrorCode.CLIENT_CERTIFICATE_REQUIRED, "Invalid client certificate");
        }
    }

    private ISystemUser certificateUser(String certificate, String commonName) {
        String name = certificateUserName(certificate, commonName);
        if (name == null || name.isEmpty()) {
            throw new CertificateUsernameNotFoundLoginFailedException("The client certificate names no user");
        }
        // Certificate users are looked up only in the default domain, by the exact name found
        // above.
        ISystemUser systemUser = m_systemUserService.findSystemUserByDomainAndName(
                m_domainService.getDefaultDomain().getName(), name);
        if (systemUser == null) {
            throw new CertificateUserNotFoundLoginFailedException("No user " + name + " for the client certificate");
        }
        return systemUser;
    }

    @Override
    public KerberosLoginResult<IAuthenticatedUser> kerberosLogin(String inputToken,
            boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain)
            throws MissingDataException, AmbiguousSiteException {
        // The Kerberos context is accepted before the user is looked up, so an invalid token fails
        // with KERBEROS_SSO_FAILURE before any user lookup runs.
        SecurityContext context = kerberosContext(inputToken);
        ISystemUser systemUser = kerberosUser(context.getClientName());
        // The accepted context's output token is returned beside the signed-in user, so the caller
        // can hand it back to the client.
        return new KerberosLoginResult<>(m_authenticationService.login(null,
                siteOf(systemUser, failIfUserCanLoginToMultipleSites), systemUser, clientIp(remoteIpChain), false),
                context.getOutputToken());
    }

    @Override
    public KerberosLoginResult<IAuthenticatedUser> kerberosLoginWithSite(String siteName, String inputToken,
            RemoteIPChain remoteIpChain) throws MissingDataException {
        SecurityContext context = kerberosContext(inputToken);
        ISystemUser systemUser = kerberosUser(context.getClientName());
        return new KerberosLoginResult<>(m_authenticationService.login(null, site(siteName), systemUser,
                clientIp(remoteIpChain), false), context.getOutputToken());
    }

    /**
     * The client's SPNEGO token accepted for this server's service principal, HTTP/ the gateway's public host (the
     * name clients reach the server by) unless the settings name it.
     */
    private SecurityContext kerberosContext(String inputToken) {
        SecurityContext context;
        try {
            context = m_kerberosContext.acceptSecurityContext(m_app.getString("gateway.public.host"), inputToken);
        } catch (GSSException | IllegalArgumentException e) {
            // GSS errors and illegal arguments are treated as a faulty client token and are not
            // logged; the cause is kept on the exception.
            throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Invalid Kerberos token", e);
        } catch (Exception e) {
            // the service's own side (its keytab, principal or Kerberos configuration), so logged for the administrator
            LoggerFactory.getLogger(LoginAppService.class).warn("Kerberos sign-in failed", e);
            throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Kerberos sign-in failed", e);
        }
        // Acceptance is single-round: a token that needs a further exchange leaves the context
        // unestablished, and the sign-in fails instead of continuing the negotiation.
        if (!context.isEstablished()) {
            throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "Kerberos 401");
        }
        return context;
    }

    /** The user of the default domain named by the client principal without its realm (alice@REALM). */
    static String kerberosUserName(String clientPrincipal) {
        return clientPrincipal.replaceFirst("@[^@]*$", "");
    }

    private ISystemUser kerberosUser(String clientPrincipal) {
        String name = kerberosUserName(clientPrincipal);
        // Because the realm is dropped and only the default domain is searched, alice@A and
        // alice@B resolve to the same user.
        ISystemUser systemUser = m_systemUserService.findSystemUserByDomainAndName(
                m_domainService.getDefaultDomain().getName(), name);
        if (systemUser == null) {
            throw new LoginFailedException(CommonErrorCode.KERBEROS_SSO_FAILURE, "No user " + name + " for the Kerberos principal");
        }
        return systemUser;
    }

    @Override
    public String openIDConnectLoginInitialRequestHandler(String state, String hostedDomain, String loginHint) {
        return m_authenticationService.openIDConnectLoginInitialRequestHandler(state);
    }

    @Override
    public IAuthenticatedUser openIDConnectLogin(String queryString, boolean failIfUserCanLoginToMultipleSites,
            RemoteIPChain remoteIpChain) {
        try {
            // The token exchange runs first and its LoginFailedException passes through unchanged;
            // only the checked exceptions of the calls below become OPEN_ID_FAILURE.
            ISystemUser systemUser = m_authenticationService.openIdConnectAuthenticate(openIdToken(queryString));
            return m_authenticationService.login(null, siteOf(systemUser, failIfUserCanLoginToMultipleSites), systemUser,
                    clientIp(remoteIpChain), false);
        } catch (MissingDataException | AmbiguousSiteException e) {
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, e.getMessage());
        }
    }

    @Override
    public IAuthenticatedUser openIDConnectLoginWithSite(String queryString, String siteName,
            RemoteIPChain remoteIpChain) {
        try {
            ISystemUser systemUser = m_authenticationService.openIdConnectAuthenticate(openIdToken(queryString));
            return m_authenticationService.login(null, site(siteName), systemUser, clientIp(remoteIpChain), false);
        } catch (MissingDataException e) {
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, e.getMessage());
        }
    }

    /**
     * The ID token for the provider's answer (the query string of its redirect to this server): its code exchanged at
     * the provider's token endpoint with this server's client id and secret.
     */
    private String openIdToken(String queryString) {
        // Only the first code parameter is used. UriComponentsBuilder splits the query without
        // decoding values, so the code is URL-decoded below before being encoded again for the
        // form body; otherwise a percent-encoded code would be encoded twice.
        String code = UriComponentsBuilder.newInstance().query(queryString).build().getQueryParams().getFirst("code");
        if (code == null) {
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "The identity provider sent no code");
        }
        try {
            // The token endpoint comes from the provider metadata returned by
            // AuthenticationService.openIdProvider, and the redirect URI, client id and secret
            // come from the settings.
            HttpResponse<String> tokens = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(String.valueOf(
                    AuthenticationService.openIdProvider(m_app).get("token_endpoint"))))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("grant_type=authorization_code&code="
                            + AuthenticationService.encode(URLDecoder.decode(code, StandardCharsets.UTF_8))
                            + "&redirect_uri=" + AuthenticationService.encode(m_app.getString("vizportal.openid.redirect_uri"))
                            + "&client_id=" + AuthenticationService.encode(m_app.getString("vizportal.openid.client_id"))
                            + "&client_secret=" + AuthenticationService.encode(m_app.getString("vizportal.openid.client_secret"))))
                    .build(), HttpResponse.BodyHandlers.ofString());
            // A status other than 200, or a 200 body without id_token, counts as a refused code; a
            // body that is not JSON ends in the catch below.
            Object idToken = tokens.statusCode() == 200 ? JSONObjectUtils.parse(tokens.body()).get("id_token") : null;
            if (idToken == null) {
                throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "The identity provider refused the code");
            }
            return idToken.toString();
        } catch (IOException | InterruptedException | ParseException e) {
            // Network failures, interruption and a body that is not JSON all end here with one
            // message and no attached cause.
            throw new LoginFailedException(CommonErrorCode.OPEN_ID_FAILURE, "The identity provider can't be reached");
        }
    }

    /** The user comes from authUserId when given, else from the domain (the default domain when none is named) and name. */
    @Override
    public IAuthenticatedUser ssoLogin(String domainName, String userName, String authUserId,
            boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain,
            Set<SiteRole> blockListedSiteRoles) throws MissingDataException, AmbiguousSiteException {
        // The user is resolved before the site, so an unknown user fails with LOGIN_FAILED before
        // any site is chosen.
        ISystemUser systemUser = ssoSystemUser(domainName, userName, authUserId);
        ISite site = siteOf(systemUser, failIfUserCanLoginToMultipleSites);
        // This login overload takes the site and user ids plus the blocked site roles, which reach
        // the authentication service unchanged.
        return m_authenticationService.login(site.getId(), systemUser.getSystemUserId(), parameters(remoteIpChain),
                blockListedSiteRoles);
    }

    @Override
    public IAuthenticatedUser ssoLogin(String domainName, String userName, String authUserId, String siteName,
            RemoteIPChain remoteIpChain, Set<SiteRole> blockListedSiteRoles)
            throws MissingDataException, AmbiguousSiteException {
        ISystemUser systemUser = ssoSystemUser(domainName, userName, authUserId);
        // An empty or null site name means the default site; siteOf is not consulted, so site
        // choice raises no AmbiguousSiteException here.
        return m_authenticationService.login(site(siteName).getId(), systemUser.getSystemUserId(),
                parameters(remoteIpChain), blockListedSiteRoles);
    }

    @Override
    public IAuthenticatedUser ssoLoginWithSite(String siteName, String domainName, String userName,
            RemoteIPChain remoteIpChain, Set<SiteRole> blockListedSiteRoles)
            throws MissingDataException, AmbiguousSiteException {
        // A null authUserId makes the user lookup go by domain and name.
        return ssoLogin(domainName, userName, null, siteName, remoteIpChain, blockListedSiteRoles);
    }

    @Override
    public String initiateOAuthLogin(OAuthProvider provider, String returnUrl, Map<String, String> extraUriParams) {
        // Every provider is refused here, before any redirect URL is built.
        throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, NO_EXTERNAL_SIGN_IN);
    }

    @Override
    public IAuthenticatedUser oauthLogin(String accessToken, OAuthProvider authProvider,
            boolean failIfUserCanLoginToMultipleSites, RemoteIPChain remoteIpChain)
            throws MissingDataException, AmbiguousSiteException {
        ISystemUser systemUser = m_authenticationService.oauthAuthenticate(accessToken, authProvider);
        ISite site = siteOf(systemUser, failIfUserCanLoginToMultipleSites);
        return m_authenticationService.login(null, site, systemUser, clientIp(remoteIpChain), false);
    }

    @Override
    public IAuthenticatedUser oauthLoginWithSite(String siteName, String accessToken, OAuthProvider authProvider,
            RemoteIPChain remoteIpChain) throws MissingDataException, AmbiguousSiteException {
        ISystemUser systemUser = m_authenticationService.oauthAuthenticate(accessToken, authProvider);
        return m_authenticationService.login(null, site(siteName), systemUser, clientIp(remoteIpChain), false);
    }

    @Override
    public IAuthenticatedUser embeddedOAuthLoginForSite(String siteName, String accessToken,
            OAuthProvider authProvider, IAuthenticatedUser currentUser, RemoteIPChain remoteIpChain)
            throws MissingDataException, AmbiguousSiteException {
        return oauthLoginWithSite(siteName, accessToken, authProvider, remoteIpChain);
    }

    @Override
    public IAuthenticatedUser refreshTokenLoginWithSite(String siteName, String refreshToken,
            RemoteIPChain remoteIpChain) throws MissingDataException {
        // The refresh token supplies only the user; the site comes from siteName, or is the
        // default site when siteName is empty.
        IRefreshToken token = m_refreshTokenService.getRefreshToken(refreshToken);
        if (token == null) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "No such refresh token");
        }
        return m_authenticationService.login(site(siteName).getId(), token.getSystemUserId(),
                parameters(remoteIpChain), null);
    }

    /**
     * A code for the signed-in user's session and the challenge (method S256), encrypted with the server's secret key
     * (vizportal.secret_key, 256 bits in base64), as the OAuth authorization endpoint makes its codes.
     */
    @Override
    public String pkceGetAuthorizationCode(IAuthenticatedUser user, String codeChallenge, String codeChallengeMethod) {
        // Only S256 with a non-empty challenge is accepted; a plain challenge or a missing method
        // is refused before any code is made.
        if (!"S256".equals(codeChallengeMethod) || codeChallenge == null || codeChallenge.isEmpty()) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "The code challenge must be an S256 one");
        }
        try {
            // The code carries the session id and site namespace of the user who asks for it, so
            // redeeming it later signs in that same user; the remaining string arguments are
            // empty.
            return OAuthAuthorizationCode.newInstance("", "", user.getSessionId(), codeChallenge, codeChallengeMethod,
                    "", "", user.getSiteUrlNamespace()).encrypt(secretKey());
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs in a new session of the code's user on its site: the code must be unexpired, unused (the repository's
     * oauth_authorization_codes keeps the used ones until they expire) and the verifier's SHA-256 its challenge.
     */
    @Override
    public IAuthenticatedUser pkceLogin(String codeVerifier, String authorizationCode, RemoteIPChain remoteIpChain) {
        final OAuthAuthorizationCode code;
        try {
            // Every failure to decrypt or parse, including unchecked ones, is reported with the
            // same invalid-code message.
            code = OAuthAuthorizationCode.decrypt(authorizationCode, secretKey());
        } catch (ParseException | JOSEException | RuntimeException e) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid authorization code");
        }
        // Three checks run before the code is recorded: expiry, then the verifier against the
        // stored challenge, then single use. A failed check leaves the code unrecorded, so a
        // correct verifier can still redeem it later.
        if (code.isExpired() || !code.getCodeChallenge().equals(codeChallenge(codeVerifier))
                || m_authorizationCodes.exists(code.getUUID())) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "Invalid authorization code or code verifier");
        }
        // The code's id is recorded with its expiry, taken as local time in the server's default
        // zone, before the session is resolved. If that session has ended, the code is spent
        // anyway and cannot be retried.
        m_authorizationCodes.persist(code.getUUID(), Date.from(code.getExpiry().atZone(ZoneId.systemDefault()).toInstant()));
        try {
            final IAuthenticatedUser user = m_authenticationService.resolveSessionId(code.getSessionId(), false);
            // A new session is opened for the site and system user of the code's session, rather
            // than reusing that session.
            return m_authenticationService.login(user.getSiteId(), user.getUser().getSystemUser().getSystemUserId(),
                    parameters(remoteIpChain), null);
        } catch (MissingDataException e) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "The session of the authorization code has ended");
        }
    }

    /** The S256 challenge of a PKCE code verifier: base64url (no padding) of its SHA-256. */
    static String codeChallenge(String codeVerifier) {
        try {
            // SHA-256 gives 32 bytes, which base64url without padding writes as 43 characters. A
            // null verifier hashes the text null, and characters outside ASCII become question
            // marks before hashing.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(codeVerifier).getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private SecretKey secretKey() {
        // The key is read and decoded on every call: 44 base64 characters decode to 32 bytes, an
        // AES-256 key. Changing the setting makes codes issued before the change fail to decrypt.
        return new SecretKeySpec(Base64.getDecoder().decode(m_app.getString("vizportal.secret_key")), "AES");
    }

    @Override
    public void logout(IAuthenticatedUser authenticatedUser) {
        m_authenticationService.logout(authenticatedUser);
    }

    @Override
    public IAuthenticatedUser switchSite(IAuthenticatedUser authenticatedUser, String siteName,
            RemoteIPChain remoteIpChain) throws MissingDataException {
        return m_authenticationService.switchSite(null, authenticatedUser, siteName, null, clientIp(remoteIpChain));
    }

    @Override
    public IAuthenticatedUser switchSite(IAuthenticatedUser authenticatedUser, String siteName,
            RemoteIPChain remoteIpChain, LocalizationInfo localizationInfo) throws MissingDataException {
        return switchSite(authenticatedUser, siteName, remoteIpChain);
    }

    @Override
    public void refreshToken(String authToken) throws MissingDataException {
        m_authenticationService.refreshToken(authToken);
    }

    /**
     * The site the user signs in to when none is named: the default site when the user belongs to
     * it, else the user's first site; with failIfMultiple, a user of several sites must name one.
     */
    private ISite siteOf(ISystemUser systemUser, boolean failIfMultiple) throws AmbiguousSiteException {
        // The membership list is copied before it is checked and searched.
        List<ISite> sites = new ArrayList<>(m_userService.getSitesWithMembership(systemUser));
        if (sites.isEmpty()) {
            // An empty membership list ends the sign-in even for valid credentials, with
            // SITE_USER_NOT_FOUND rather than an ambiguity error.
            throw new LoginFailedException(CommonErrorCode.SITE_USER_NOT_FOUND, "The user is no member of any site");
        }
        // With failIfMultiple, more than one membership fails even when the default site is among
        // them; the exception carries every membership.
        if (failIfMultiple && sites.size() > 1) {
            throw new AmbiguousSiteException("The user can sign in to more than one site", sites);
        }
        ISite defaultSite = m_siteService.getDefaultSite();
        // The default site wins only when the user is a member of it. Memberships [Sales, Default]
        // give Default, and [Sales, Finance] give Sales; a null default site also falls through to
        // the first membership.
        for (ISite site : sites) {
            if (defaultSite != null && site.getId() == defaultSite.getId()) {
                return site;
            }
        }
        return sites.get(0);
    }

    private ISite site(String siteName) {
        // A null or empty name selects the default site; any other name is matched as a URL
        // namespace.
        ISite site = siteName == null || siteName.isEmpty()
                ? m_siteService.getDefaultSite() : m_siteService.getSiteByUrlNamespace(siteName);
        if (site == null) {
            // For a null name with no default site, the message reads No site null.
            throw new LoginFailedException(CommonErrorCode.SITE_NOT_FOUND, "No site " + siteName);
        }
        return site;
    }

    private ISystemUser ssoSystemUser(String domainName, String userName, String authUserId) {
        // authUserId takes priority: when it is given, domainName and userName play no part.
        // Otherwise a null domainName means the default domain.
        ISystemUser systemUser = authUserId != null ? m_systemUserService.findSystemUserByAuthUserId(authUserId)
                : m_systemUserService.findSystemUserByDomainAndName(
                        domainName != null ? domainName : m_domainService.getDefaultDomain().getName(), userName);
        if (systemUser == null) {
            throw new LoginFailedException(CommonErrorCode.LOGIN_FAILED, "No such user");
        }
        return systemUser;
    }

    private static String clientIp(RemoteIPChain remoteIpChain) {
        // A missing chain gives a null IP rather than an error.
        return remoteIpChain == null ? null : remoteIpChain.getClientIP();
    }

    private static SessionParameters parameters(RemoteIPChain remoteIpChain) {
        // Only the remote IP is set on the session parameters.
        return SessionParameters.builder().withRemoteHostIP(clientIp(remoteIpChain)).build();
    }
}

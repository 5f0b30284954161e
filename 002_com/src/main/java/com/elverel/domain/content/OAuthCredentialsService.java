/*
 * Runs the server side of OAuth credential setup for data connections. createOAuthRequestUrl
 * builds a JSON state holding a random CSRF token, saves it in the user's session and appends it
 * to the provider's authorization URL. getOAuthCredentialsFromAuthCode must come after it, because
 * it requires the callback's state to equal that saved string unless a config flag turns the check
 * off. It then redeems any PKCE code verifier and has the VizQL worker turn the code into
 * connection and keychain attribute maps. Other methods test saved keychain entries by refresh
 * token, web-data-connector check or service account, and store new service-account entries.
 */
package com.elverel.domain.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerOAuth;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.auth.IOAuthCredentialsService;
import com.elverel.domain.content.auth.OAuthRequestState;
import com.elverel.domain.content.exceptions.errorcodes.KeychainErrorCode;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.OAuthException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.domain.oauthconnections.IOAuthClient;
import com.elverel.domain.oauthconnections.IOAuthClientService;
import com.elverel.domain.oauthconnections.IOAuthPkceService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.keychain.Keychain;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.dll.OAuthSessionAction;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.nativeapi.transport.IVizqlWorker;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class OAuthCredentialsService implements IOAuthCredentialsService {
	private final IAppConfig m_app;
	private final IWebDataConnectorService m_webDataConnectorService;
	private final VqlServerService m_vqlServerService;
	private final IKeychainService m_keychainService;
	private final IConnectionTypesService m_connectionTypesService;
	/**
	 * Worker that exchanges authorization codes or service-account JSON for connection and
	 * keychain attribute maps.
	 */
	private final IVizqlWorker m_vzqlWorker;
	private final IAuthorizationService m_authorizationService;
	private final ISessionService m_sessionService;
	private final IOAuthPkceService m_oauthPkceService;
	private final IOAuthClientService m_oauthClientService;
	private final IEncryptedAttributesService m_encryptedAttributesService;

	/**
	 * Config key whose value, when non-empty, is carried in the state as origin_host.
	 */
	private static final String GATEWAY_PUBLIC_HOST = "gateway.public.host";
	/**
	 * Config flag that, when true, turns off the session state comparison in
	 * getOAuthCredentialsFromAuthCode.
	 */
	private static final String SKIP_OAUTH_STATE_CHECK = "oauth.skip_state_check";
	/**
	 * Keys read from the option table that the native CreateOAuthRequestUrl call returns; the code
	 * verifier is used only when it is present and non-empty.
	 */
	private static final String AUTH_CODE_REQUEST_URL = "auth_code_request_url";
	private static final String CODE_VERIFIER = "code_verifier";
	private static final String STATE_STRING = "state";
	private ObjectMapper m_objectMapper = new ObjectMapper();
	private Logger m_logger = LoggerFactory.getLogger(getClass());

	@Autowired
	public OAuthCredentialsService(IAppConfig app, IWebDataConnectorService webDataConnectorService, VqlServerService vqlServerService, IKeychainService keychainService, IConnectionTypesService connectionTypesService,
		IVizqlWorker vizqlWorker, IAuthorizationService authorizationService, ISessionService sessionService, IOAuthPkceService oauthPkceService, IOAuthClientService oauthClientService, IEncryptedAttributesService encryptedAttributesService) {
		m_app = app;
		m_webDataConnectorService = webDataConnectorService;
		m_vqlServerService = vqlServerService;
		m_keychainService = keychainService;
		m_connectionTypesService = connectionTypesService;
		m_vzqlWorker = vizqlWorker;
		m_authorizationService = authorizationService;
		m_sessionService = sessionService;
		m_oauthPkceService = oauthPkceService;
		m_oauthClientService = oauthClientService;
		m_encryptedAttributesService = encryptedAttributesService;
	}

	/**
	 * Create OAuth Request URL that the user will click thru to procure oauth tokens/keychain tokens
	 *
	 * @return the OAuth Request URL
	 * @throws IOException
	 */
	@Override
	public String createOAuthRequestUrl(IAuthenticatedUser user, String dataClass, String dataSubClass, boolean secure, String instanceURL, String role) throws IOException {
		// Keys in this map become the JSON state; dataClass and data-subclass are always set, and
		// the other keys only when their values are non-empty.
		Map<String, String> map = Maps.newHashMap();
		map.put("dataClass", dataClass);
		// Note dataSubClass isn't required for all OAuth sources.
		dataSubClass = StringUtils.defaultString(dataSubClass);
		map.put("data-subclass", dataSubClass);

		String gatewayPublicHost = m_app.getString(GATEWAY_PUBLIC_HOST);
		if (!StringUtils.isEmpty(gatewayPublicHost)) {
			map.put("origin_host", gatewayPublicHost);
		}
		if (!StringUtils.isEmpty(instanceURL)) {
			map.put("instanceurl", instanceURL);
		}
		if (!StringUtils.isEmpty(role)) {
			map.put("role", role);
		}

		// CSRF protection
		String stateToken = new BigInteger(130, new SecureRandom()).toString(32);
		map.put("token", stateToken);

		// The exact JSON string is saved in the session, and the callback compares the returned
		// state text with it, so the string sent out must be the one saved.
		String state = m_objectMapper.writeValueAsString(map);
		m_sessionService.updateOAuthState(user.getSessionId(), state);

		// The state is json, so it needs to be URL-encoded
		String encodedState = URLEncoder.encode(state, StandardCharsets.UTF_8.name());

		// This one web-data-connector class gets its URL from the connector service and skips the
		// OAuth client and PKCE handling below.
		if("webdata-direct:intuit-quickbooks".equals(dataClass)) {
			return m_webDataConnectorService.getWDCOAuthRequestUrl(encodedState, dataClass);
		}

		try {
			// With no configured client, an empty client id and redirect URI are passed to the
			// native call.
			IOAuthClient oauthClient = m_oauthClientService.getOAuthClient(user, dataClass, instanceURL);
			String clientId = oauthClient != null ? oauthClient.getClientId() : "";
			String redirectUri = oauthClient != null ? oauthClient.getRedirectUri() : "";

			StringOptionTable authorizationRequestUrl = OAuthSessionAction.CreateOAuthRequestUrl(dataClass, dataSubClass, encodedState, secure, instanceURL, role, clientId, redirectUri);
			String authorizationCodeRequestUrlString = authorizationRequestUrl.get(AUTH_CODE_REQUEST_URL);
			String codeVerifier = authorizationRequestUrl.get(CODE_VERIFIER);

			// For PKCE sources the verifier is stored on the server and only its id travels in the
			// state; the state is serialized and saved again so the session copy matches the URL,
			// replacing the first save.
			if (codeVerifier != null && !codeVerifier.isEmpty()) {
				String id = m_oauthPkceService.createOAuthPkceEntry(user, dataClass, codeVerifier);
				map.put("id", id);
				state = m_objectMapper.writeValueAsString(map);
				m_sessionService.updateOAuthState(user.getSessionId(), state);
				encodedState = URLEncoder.encode(state, StandardCharsets.UTF_8.name());
			}

			// To make sure that appending state to URL will handle multiple query parameters and return a correct URL
			UriComponents ub = UriComponentsBuilder.fromHttpUrl(authorizationCodeRequestUrlString)
					.queryParam(STATE_STRING, encodedState).build(true);
			return ub.toString();
		} catch (TableauException ex) {
			// Native errors are turned into domain exceptions for callers.
			throw TableauExceptionUtils.getDomainExceptionToThrow(ex);
		}
	}

	/**
	 * Only users whose site role grants publish, or site and system admins, may run this check.
	 * The first site keychain item that matches connAttrs decides the result; false means no item
	 * matched or its token test failed.
	 */
	@Override
	public boolean checkManagedConnection(IAuthenticatedUser user, Map<String, String> connAttrs)
			throws PermissionDeniedException, ContentNotFoundException {
		if (!m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish) && !user.isSiteAdmin() && !user.isSystemAdmin()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User must be publisher or admin");
		}
		Keychain kc = new Keychain(m_keychainService.getSiteKeychain(user));
		String dbClass = connAttrs.get("class");
		String dbSubClass = connAttrs.get("data-subclass");

		for (Keychain.KeychainItem connection : kc.getConnections()) {
			if (connection.matches(connAttrs)) {
				Map<String, String> valueAttrs = connection.getValueAttributes();
				if ("webdata-direct:intuit-quickbooks".equals(dbClass)) {
					return m_webDataConnectorService.isValidOAuthToken(valueAttrs, dbClass);
				}
				String refreshToken = valueAttrs.get("REFRESHTOKEN");
				// A missing server or instanceurl becomes an empty string, so the fallback below
				// and the token check get non-null values.
				String serverHost = connAttrs.getOrDefault("server", "");
				String instanceUrl = connAttrs.getOrDefault("instanceurl", "");
				IOAuthClient oauthClient = m_oauthClientService.getOAuthClient(user, dbClass, instanceUrl);
				String clientId = "";
				String clientSecret = "";
				String redirectUri = "";
				if (oauthClient != null) {
					clientId = oauthClient.getClientId();
					redirectUri = oauthClient.getRedirectUri();
					// The stored client secret is decrypted here so the refresh test can present
					// the full client credentials.
					clientSecret = m_encryptedAttributesService.decryptAttribute(oauthClient.getClientSecretAndAssetKey()).getPlainText();
				}
				// If the connAttrs do not have the instanceurl, check if the saved keychain has it.
				if (instanceUrl.isEmpty() && valueAttrs.containsKey("instanceurl")) {
					instanceUrl = valueAttrs.get("instanceurl");
				}
				// Site entries are tested with the flavor from getOAuthClientString, while user
				// entries in testOAuthKeychainEntry use server-custom.
				return testRefreshToken(dbClass, dbSubClass, getOAuthClientString(), refreshToken, serverHost, instanceUrl, clientId, clientSecret, redirectUri);
			}
		}
		return false;
	}

	/**
	 * Chooses the OAuth flavor from the public.enabled config flag: public-server when it is true,
	 * server otherwise.
	 */
	private String getOAuthClientString() {
		if (m_app.getBool("public.enabled")) {
			return "public-server";
		} else {
			return "server";
		}
	}

	/**
	 * Tries to test a keychain entry
	 */
	@Override
	public boolean testOAuthKeychainEntry(IAuthenticatedUser user, int id) {
		// Loads one entry of the user's keychain by id. The first connection with non-empty value
		// attributes and a usable credential decides the result. Connections with empty values are
		// skipped, and so are those with no refresh token, no service account and a class that is
		// not WDC-based.
		Keychain keychain = new Keychain(m_keychainService.getUserKeychainEntry(user, id));
		for (Keychain.KeychainItem conn : keychain.getConnections()) {
			Map<String, String> valueInfo;
			Map<String, String> connAttrs;
			String refreshToken;
			String dbClass;
			String dbSubClass;

			// A null server becomes an empty string before it is handed to the token check.
			String serverHost = (String) MoreObjects.firstNonNull(conn.getServer(), "");
			connAttrs = conn.getConnectionAttributes();
			valueInfo = conn.getValueAttributes();
			if (!valueInfo.isEmpty()) {
				dbClass = conn.getDbClass();
				dbSubClass = conn.getDbSubClass();
				String instanceUrl = connAttrs.getOrDefault("instanceurl", "");
				refreshToken = valueInfo.getOrDefault("REFRESHTOKEN", "");
				IOAuthClient oauthClient = m_oauthClientService.getOAuthClient(user, dbClass, instanceUrl);
				String clientId = "";
				String clientSecret = "";
				String redirectUri = "";
				if (oauthClient != null) {
					clientId = oauthClient.getClientId();
					redirectUri = oauthClient.getRedirectUri();
					clientSecret = m_encryptedAttributesService.decryptAttribute(oauthClient.getClientSecretAndAssetKey()).getPlainText();
				}
				// If the connAttrs do not have the instanceurl, check if the saved keychain has it.
				if (instanceUrl.isEmpty() && valueInfo.containsKey("instanceurl")) {
					instanceUrl = valueInfo.get("instanceurl");
				}
				// WDC-based classes are checked first, so their own token validation applies even
				// when a REFRESHTOKEN is stored.
				if (ConnectionInfo.isWDCBased(dbClass)) {
					return m_webDataConnectorService.isValidOAuthToken(valueInfo, dbClass);
				} else if (!refreshToken.isEmpty()) {
					return testRefreshToken(dbClass, dbSubClass, "server-custom", refreshToken, serverHost, instanceUrl, clientId, clientSecret, redirectUri);
				} else if (conn.isServiceAccountOAuthKeychain()) {
					try {
						// The JSON is exchanged for tokens only to prove that it works; the
						// returned item is discarded, and any exception counts as an invalid
						// account.
						getOAuthTokensFromServiceAccount(dbClass, valueInfo.get("service-account-json"));
						return true;
					} catch (Exception ex) {
						m_logger.warn("The OAuth service account is invalid.", ex);
						return false;
					}
				}
			}
		}

		// we got all the way thru without either a REFRESHTOKEN, or with no/empty ValueAttrs
		m_logger.debug("testKeychainEntry failed, no matching keychain values");
		return false;
	}

	/**
	 * Returns true only when the VQL server confirms the token. A null token or class, or any
	 * exception from the check, gives false, while an empty flavor fails the precondition with
	 * IllegalArgumentException.
	 */
	private boolean testRefreshToken(String dbClass, String dbSubClass, String oAuthFlavor, String refreshToken, String serverHost, String instanceUrl, String clientId, String clientSecret, String redirectUri) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(oAuthFlavor), "missing oAuthFlavor.");

		if ((refreshToken != null) && (dbClass != null)) {
			try {
				if (m_vqlServerService.isRefreshTokenValid(dbClass, dbSubClass, oAuthFlavor, refreshToken, serverHost, instanceUrl, clientId, clientSecret, redirectUri)) {
					return true;
				}
			} catch (Exception e) {
				m_logger.debug("testRefreshToken failed, isRefreshTokenValid threw an exception", e);
			}
		}
		return false;
	}

	/**
	 * Handles the provider callback. It rejects an error response, a class without custom OAuth
	 * enabled, or a mismatched state, then returns the connection and value attribute maps for a
	 * temporary keychain entry.
	 */
	@Override
	public TempKeychainPair getOAuthCredentialsFromAuthCode(final IAuthenticatedUser user, final String error, String code, final OAuthRequestState state, final String oAuthToken, final String oAuthVerifier, final String realmId) {
		// Validate the OAuth response
		if ( error != null ) {
			final String message = "OAuth error response, generally means someone clicked cancel: " + error;
			throw new OAuthException(KeychainErrorCode.OAUTH_ERROR_RESPONSE, message);
		}

		String dataClass = state.getDataClass();

		if (!m_connectionTypesService.isCustomOAuthEnabled( user, dataClass ) ) {
			throw new ForbiddenOperationException(KeychainErrorCode.OAUTH_NOT_ENABLED, "OAuth is not enabled");
		}

		// The whole state string from the callback is compared with the session copy that
		// createOAuthRequestUrl saved last, and a mismatch throws.
		if ( !m_app.getBool(SKIP_OAUTH_STATE_CHECK)) {
			String expectState = user.getSession().getOauthState();
			if ( !StringUtils.equals(state.getStateString(), expectState) ) {
				String msg = String.format("Actual State: %s.", state.getStateString());
				throw new IllegalArgumentException( "OAuth State verification failed." + msg );
			}
		}

		TempKeychainPair result = new TempKeychainPair();
		// This class builds its maps from the token, verifier and realm id parameters instead of
		// the authorization code.
		if ("webdata-direct:intuit-quickbooks".equals(dataClass)) {
			Pair<Map<String, String>, Map<String, String>> quickBooksWDCKeyChainPair = m_webDataConnectorService.getQuickBooksWDCKeyChainPair(
					dataClass, oAuthToken, oAuthVerifier, realmId);
			result.m_connection = quickBooksWDCKeyChainPair.getKey();
			result.m_value = quickBooksWDCKeyChainPair.getValue();
		} else {
			// A null verifier id means the request carried no PKCE id, and an empty verifier is
			// then sent to the worker.
			String codeVerifierId = state.getCodeVerifierId() == null ? "" : state.getCodeVerifierId();
			String codeVerifier = "";

			if (!codeVerifierId.isEmpty()) {
				codeVerifier = m_oauthPkceService.getCodeVerifierByDbClassAndLuid(user, dataClass, codeVerifierId);
				boolean hasExpired = m_oauthPkceService.hasExpired(user, codeVerifierId);
				// The PKCE entry is deleted before the expiry check, so each verifier is used once
				// and an expired entry is still removed when the call then throws.
				m_oauthPkceService.deleteOAuthPkceEntry(user, codeVerifierId);
				if (hasExpired) {
					throw new IllegalStateException("code_verifier has expired.");
				}
			}

			try {
				// Null instance URL and role become empty strings for the worker parameters.
				String instanceUrl = state.getInstanceUrl() != null ? state.getInstanceUrl() : "";
				String role = state.getRole() != null ? state.getRole() : "";
				IOAuthClient oauthClient = m_oauthClientService.getOAuthClient(user, dataClass, state.getInstanceUrl());
				String clientId = "";
				String clientSecret = "";
				String redirectUri = "";
				if (oauthClient != null) {
					clientId = oauthClient.getClientId();
					redirectUri = oauthClient.getRedirectUri();
					clientSecret = m_encryptedAttributesService.decryptAttribute(oauthClient.getClientSecretAndAssetKey()).getPlainText();
				}
				VizqlWorkerOAuth.OAuthKeychainParameters.Builder bld = VizqlWorkerOAuth.OAuthKeychainParameters.newBuilder();
				VizqlWorkerOAuth.OAuthClientInfo oauthClientInfo = VizqlWorkerOAuth.OAuthClientInfo.newBuilder()
						.setClientId(clientId)
						.setClientSecret(clientSecret)
						.setRedirectUri(redirectUri)
						.build();
				bld.setDataClass(dataClass)
						.setDataSubClass(StringUtils.defaultString(state.getDataSubclass()))
						.setAuthCode(code)
						.setInstanceUrl(instanceUrl)
						.setCodeVerifier(codeVerifier)
						.setRole(role)
						.setOauthClient(oauthClientInfo);
				VizqlWorkerOAuth.OAuthKeychainResult res = m_vzqlWorker.createOAuthKeychainForAuthCode(bld.build());

				result.m_connection = res.getConnectionAttrMap();
				result.m_value = res.getKeychainAttrMap();
				// With a configured client, its id and decrypted secret are added to the value
				// attributes under CLIENTID and CLIENTSECRET. The worker's map is copied into a
				// HashMap first, because protobuf map getters return read-only views.
				if (oauthClient != null) {
					Map<String, String> modifiedSecrets = new HashMap<>(res.getKeychainAttrMap());
					modifiedSecrets.put("CLIENTID", clientId);
					modifiedSecrets.put("CLIENTSECRET", clientSecret);
					result.m_value = modifiedSecrets;
				}
			} catch (Exception ex) {
				// Any failure in client lookup, decryption or the worker call is raised as an
				// internal server error.
				throw new InternalServerErrorException(ex);
			}
		}

		return result;
	}

	/**
	 * Asks the worker to exchange service-account JSON for tokens and returns them as a keychain
	 * item; every failure is wrapped as an internal server error.
	 */
	private Keychain.KeychainItem getOAuthTokensFromServiceAccount(String dbClass, String serviceAccountJson) {
		try {
			VizqlWorkerOAuth.ServiceAccountKeychainParameters.Builder bld = VizqlWorkerOAuth.ServiceAccountKeychainParameters.newBuilder();

			bld.setDataClass(dbClass)
					.setServiceAccountJson(serviceAccountJson);

			VizqlWorkerOAuth.OAuthKeychainResult res = m_vzqlWorker.createOAuthKeychainForServiceAccount(bld.build());

			return new Keychain.KeychainItem(
					res.getConnectionAttrMap(),
					res.getKeychainAttrMap());
		} catch (Exception ex) {
			throw new InternalServerErrorException(ex);
		}
	}

	@Override
	public Integer addOAuthTokensFromServiceAccount(IAuthenticatedUser user, String dbClass, String serviceAccountJson) throws IOException {
		// A missing user and a class outside the supported list are rejected before the worker is
		// contacted; the result is the id the keychain service gives the new entry.
		if (user == null) {
			throw new InvalidSessionException("No valid session found.");
		}
		if (!ConnectionConstants.SERVICE_ACCOUNT_SUPPORTED_CLASSES.contains(dbClass)) {
			throw new IllegalArgumentException("Service account not yet supported for: " + dbClass);
		}

		Keychain.KeychainItem keychainItem = getOAuthTokensFromServiceAccount(dbClass, serviceAccountJson);
		return m_keychainService.addOAuthKeychainEntry(user, user.getSessionId(), keychainItem.getConnectionAttributes(), keychainItem.getValueAttributes());
	}
}

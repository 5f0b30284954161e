package com.elverel.domain.content;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.QuickBooksOAuthTokenInfo;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.exceptions.errorcodes.KeychainErrorCode;
import com.elverel.domain.exceptions.OAuthAccessTokenException;
import com.elverel.domain.exceptions.OAuthRequestTokenException;
import com.elverel.domain.exceptions.QuickBooksRequestException;
import com.elverel.domain.user.IOAuthRequestTokenService;
import com.elverel.utils.json.JsonUtil;
import com.elverel.utils.xml.SafeXmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Contains methods used to handle QuickBooks data connector requests
 */

@Component
public class QuickBooksHelper {
    private final Logger m_logger = LoggerFactory.getLogger(QuickBooksHelper.class);
    private final IAppConfig m_app;
    private final IOAuthRequestTokenService m_oAuthRequestTokenService;

    // for QuickBooks connection lookup, we don't care about the dbclass, so we insert a dummy value
    private static final String DUMMY_SUBCLASS = "";

    // config key strings
    static final String CONSUMER_KEY = "oauth.quickbooks.consumer_key";
    static final String CONSUMER_SECRET = "oauth.quickbooks.consumer_secret";
    static final String PRODUCTION_BASE_URL = "webdataconnector.quickbooks.baseurl.production";
    static final String COMPANY_QUERY_URL = "webdataconnector.quickbooks.company.queryurl";
    static final String CURRENT_USER_URL = "webdataconnector.quickbooks.current_user_url";
    static final String RENEW_TOKEN_URL = "webdataconnector.quickbooks.renew_token_url";
    static final String REQUEST_TOKEN_URL = "oauth.quickbooks.request_token_uri";
    static final String ACCESS_TOKEN_URL = "oauth.quickbooks.access_token_uri";
    static final String AUTHORIZE_URL = "oauth.quickbooks.authorize_uri";
    static final String CALLBACK_URL = "oauth.quickbooks.oauth_callback_uri";

    /**
     * Formatter for QuickBooks date/time strings such as "2013-08-22 19:51:48",
     * used to print the access token issue time
     */
    static final DateTimeFormatter QB_DATETIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    // hardcoded AppConfig key names
    static final String ACCESS_TOKEN_EXPIRES_DAYS = "oauth.quickbooks.oauth_access_token_duration_in_days";

    /**
     * These key names are written by getKeychainValuesMap and read back by isValidOAuthToken and
     * the password field parsers. Renaming one breaks reading keychains that are already stored.
     */
    static final String ACCESS_TOKEN_ATTRIBUTE_KEY = "ACCESSTOKEN";
    static final String ACCESS_TOKEN_SECRET_ATTRIBUTE_KEY = "ACCESSTOKENSECRET";
    static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
    static final String OAUTH_CONSUMER_SECRET = "oauth_consumer_secret";
    static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
    static final String OAUTH_TOKEN = "oauth_token";

    @Autowired
    public QuickBooksHelper(final IAppConfig app, final IOAuthRequestTokenService oAuthRequestTokenService) {
        m_app = app;
        m_oAuthRequestTokenService = oAuthRequestTokenService;
    }

    /**
     * Calls QuickBooks to form the OAuth Request Url and return it to the client
     *
     * @param encodedState
     * @return
     * @throws OAuthRequestTokenException
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String getQuickBookOAuthUrl(final String encodedState) {
        m_logger.info("Generating OAuth request url for Quickbooks");

        final String requestTokenUrl = m_app.getString(REQUEST_TOKEN_URL);
        final String accessTokenUrl = m_app.getString(ACCESS_TOKEN_URL);
        final String authorizeUrl = m_app.getString(AUTHORIZE_URL);

        // This runs outside the try, so an invalid or non-http callback setting throws
        // IllegalArgumentException directly, without the OAuthRequestTokenException wrapper.
        UriComponentsBuilder callBackUrlBuilder = UriComponentsBuilder.fromHttpUrl(m_app.getString(CALLBACK_URL));
        callBackUrlBuilder = callBackUrlBuilder.queryParam("state", encodedState);

        try {
            m_logger.info("Creating OAuth Consumer based on Quickbooks consumer key and secret pair");
            final String callBackUrl = callBackUrlBuilder.toUriString();
            final OAuthConsumer oauthConsumer = new DefaultOAuthConsumer(getQuickbooksConsumerKey(), getQuickbooksConsumerSecret());
            m_logger.info("Creating OAuth provider based on requestTokenUrl, accessTokenUrl and authorizeUrl..");
            final OAuthProvider provider = new DefaultOAuthProvider(requestTokenUrl, accessTokenUrl, authorizeUrl);

            m_logger.info("Calling Quickbooks to get request token and form auth Url, callback Url is " + callBackUrl);
            // On success the consumer holds the new request token and secret. The returned
            // authorize URL is what the client is sent to.
            final String oauthUrl = provider.retrieveRequestToken(oauthConsumer, callBackUrl);

            final String requestTokenSecret = oauthConsumer.getTokenSecret();
            final String requestToken = oauthConsumer.getToken();

            m_logger.info(String.format("Persisting request token %s and its secret to DB, dbclass is %s.",
                    requestToken, "webdata-direct:intuit-quickbooks"));
            // The fixed class string and the empty subclass make up the lookup key.
            // getRequestTokenSecret and markOAuthRequestTokenAsUsed use the same pair, so all
            // three calls must stay in step.
            m_oAuthRequestTokenService.addOAuthRequestToken(
                    "webdata-direct:intuit-quickbooks",
                    DUMMY_SUBCLASS,
                    requestToken,
                    requestTokenSecret);
            return oauthUrl;
        } catch (Exception e) {
            final String errorMsg = String.format("Error getting request token from Quickbooks: %s", e.getMessage());
            m_logger.error(errorMsg);

            // Every failure inside the try, including network and configuration errors, reaches
            // the caller as this single error code. Only the original message is kept.
            throw new OAuthRequestTokenException(KeychainErrorCode.OAUTH_REQUEST_TOKEN_FAILURE, errorMsg);
        }
    }

    /**
     * Trades in the request token for the access token info to be used to call quickbooks service
     *
     * @param requestToken
     * @param requestTokenSecret
     * @param verificationCode
     * @return - access token info
     * @throws OAuthAccessTokenException
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public QuickBooksOAuthTokenInfo getAccessToken(
            final String requestToken,
            final String requestTokenSecret,
            final String verificationCode) {

        final String requestTokenUrl = m_app.getString(REQUEST_TOKEN_URL);
        final String accessTokenUrl = m_app.getString(ACCESS_TOKEN_URL);
        final String authorizeUrl = m_app.getString(AUTHORIZE_URL);

        try {
            final OAuthConsumer oauthConsumer = new DefaultOAuthConsumer(getQuickbooksConsumerKey(), getQuickbooksConsumerSecret());
            final OAuthProvider provider = new DefaultOAuthProvider(requestTokenUrl, accessTokenUrl, authorizeUrl);
            // The request token pair must be set before the exchange, because the access token
            // request is signed with the request token secret.
            oauthConsumer.setTokenWithSecret(requestToken, requestTokenSecret);

            final HttpParameters additionalParams = new HttpParameters();
            // The "oob" callback and the verifier are sent as extra OAuth parameters. The verifier
            // is also passed to retrieveAccessToken.
            additionalParams.put("oauth_callback", "oob");
            additionalParams.put("oauth_verifier", verificationCode);
            oauthConsumer.setAdditionalParameters(additionalParams);

            // retrieveAccessToken replaces the token held by the consumer. After this call
            // getToken and getTokenSecret return the access pair, not the request pair.
            provider.retrieveAccessToken(oauthConsumer, verificationCode);
            final String accessToken = oauthConsumer.getToken();
            final String accessTokenSecret = oauthConsumer.getTokenSecret();

            // The request token is marked used only after the exchange succeeds. Any failure goes
            // to the catch below and is rethrown, and rollbackFor covers every Exception, so the
            // transaction rolls back.
            m_oAuthRequestTokenService.markOAuthRequestTokenAsUsed(
                    "webdata-direct:intuit-quickbooks",
                    DUMMY_SUBCLASS,
                    requestToken);

            return new QuickBooksOAuthTokenInfo(accessToken, accessTokenSecret);
        } catch (Exception e) {
            final String errorMsg = String.format("Error getting access token from Quickbooks: %s", e.getMessage());

            m_logger.error(errorMsg);
            throw new OAuthAccessTokenException(KeychainErrorCode.OAUTH_ACCESS_TOKEN_FAILURE, errorMsg);
        }
    }

    /**
     * Determines whether a custom OAuth flow is configured for Quickbooks connections,
     * checks all request token uri, access token uri, authorize uri and callback uri settings
     *
     * @return - boolean specifying whether custom OAuth is enabled for QuickBooks
     */
    public boolean isCustomOAuthQuickBooksEnabled() {
        final String requestTokenUri = m_app.getString(REQUEST_TOKEN_URL);
        final String accessTokenUri = m_app.getString(ACCESS_TOKEN_URL);
        final String authorizeUri = m_app.getString(AUTHORIZE_URL);
        final String callbackUri = m_app.getString(CALLBACK_URL);

        // StringUtils.isNotEmpty treats null and "" alike, so a setting that is absent or blank
        // turns custom OAuth off.
        return StringUtils.isNotEmpty(requestTokenUri) && StringUtils.isNotEmpty(accessTokenUri)
                && StringUtils.isNotEmpty(authorizeUri) && StringUtils.isNotEmpty(callbackUri);
    }

    /**
     * Gets the company name associated with the realm id
     *
     * @param realmId
     * @param accessTokenInfo
     * @return
     * @throws QuickBooksRequestException
     */
    public String getCompanyNameByRealmId(
            final String realmId,
            final QuickBooksOAuthTokenInfo accessTokenInfo)
            throws QuickBooksRequestException {

        final String finalUrl = getCompanyQueryUrl(realmId);
        // For realmId "123" this is "CompanyId:123". It is returned both when the request fails
        // and when the response cannot be parsed, so this method does not fail on either.
        final String defaultCompanyName =  String.format("CompanyId:%s", realmId);
        String xmlResponse;

        try {
            xmlResponse = getSignedQuickBooksHttpGetResponse(finalUrl, accessTokenInfo, getQuickbooksOauthConsumer());
        } catch (IOException e) {
            final String errorMsg = "Failed to get response from Quickbooks, returning realmId as default name";
            m_logger.error(errorMsg);
            return defaultCompanyName;
        }

        return getCompanyNameFromXml(xmlResponse, defaultCompanyName);
    }

    /**
     * Gets the user email associated with the access token
     *
     * @param accessTokenInfo
     * @return
     * @throws QuickBooksRequestException
     */
    public String getUserEmail(
            final QuickBooksOAuthTokenInfo accessTokenInfo)
            throws QuickBooksRequestException {
        // Uses the configured consumer. The two-argument overload is for consumers built from an
        // embedded password.
        return getUserEmail(accessTokenInfo, getQuickbooksOauthConsumer());
    }

    /**
     * Fetches the current user with the given consumer. Network, signing and HTTP failures all
     * become QuickBooksRequestException.
     */
    public String getUserEmail(
            final QuickBooksOAuthTokenInfo accessTokenInfo,
            final OAuthConsumer oauthConsumer)
            throws QuickBooksRequestException {

        final String currentUserUrl = m_app.getString(CURRENT_USER_URL);
        String xmlResponse = null;

        try {
            xmlResponse = getSignedQuickBooksHttpGetResponse(currentUserUrl, accessTokenInfo, oauthConsumer);
        } catch (IOException e) {
            final String errorMsg = "Failed to get the current user from quickbooks";
            m_logger.error(errorMsg);
            throw new QuickBooksRequestException(DataConnectionErrorCode.QUICKBOOKS_CONNECTION_ERROR, errorMsg);
        }

        return getUserEmailFromXml(xmlResponse);
    }

    /**
     * Renews the access token and returns new token info
     *
     * @param accessTokenInfo
     * @return QuickBookOAuthTokenInfo newQuickBooksTokenInfo
     * @throws QuickBooksRequestException
     */
    public QuickBooksOAuthTokenInfo getRenewedAccessTokenInfo(
            final QuickBooksOAuthTokenInfo accessTokenInfo)
            throws QuickBooksRequestException {

        final String renewTokenUrl = m_app.getString(RENEW_TOKEN_URL);
        String xmlResponse = null;

        try {
            xmlResponse = getSignedQuickBooksHttpGetResponse(renewTokenUrl, accessTokenInfo, getQuickbooksOauthConsumer());
        } catch (IOException e) {
            final String errorMsg = "Failed to renew access token from quickbooks";
            m_logger.error(errorMsg);
            throw new QuickBooksRequestException(DataConnectionErrorCode.QUICKBOOKS_CONNECTION_ERROR, errorMsg);
        }

        return getRenewedTokenInfoFromXml(xmlResponse);
    }

    /**
     * Returns the keychain connection map
     *
     * @param userName
     * @return
     */
    public Map<String,String> getKeychainConnectionMap(final String userName) {
        // The keychain entry is identified by the fixed connection class together with the
        // username.
        final Map<String, String> result = new HashMap<String, String>();

        result.put("class", "webdata-direct:intuit-quickbooks");
        result.put("username", userName);

        return result;
    }

    /**
     * Gets the keychain values map
     *
     * @param accessTokenInfo
     * @param accessTokenIssueTime
     * @param userName
     * @return
     */
    public Map<String,String> getKeychainValuesMap(
            final QuickBooksOAuthTokenInfo accessTokenInfo,
            final DateTime accessTokenIssueTime,
            final String userName) {

        final Map<String, String> result = new HashMap<String, String>();

        result.put("username", userName);
        // The value is printed like "2013-08-22 19:51:48", with no zone, in the zone of the
        // DateTime that was passed in.
        result.put("access-token-issue-time", QB_DATETIME_FORMATTER.print(accessTokenIssueTime));

        // The setting is in days and is stored in seconds. For example, 180 days gives 180 * 24 *
        // 3600 = 15552000.
        result.put("access-token-expires-in",
                Integer.toString(m_app.getInt(ACCESS_TOKEN_EXPIRES_DAYS) * 24 * 3600));

        // The token pair is stored twice: here as attributes, and below inside the password JSON.
        // isValidOAuthToken reads the attributes first and falls back to the password JSON.
        result.put(ACCESS_TOKEN_ATTRIBUTE_KEY, accessTokenInfo.getToken());
        result.put(ACCESS_TOKEN_SECRET_ATTRIBUTE_KEY, accessTokenInfo.getSecret());

        // The password JSON holds the consumer key and secret along with the token pair. This lets
        // embedded validation build its own consumer without the configured one.
        final Map<String, String> passWordMap = new HashMap<String, String>();

        passWordMap.put(OAUTH_CONSUMER_KEY, getQuickbooksConsumerKey());
        passWordMap.put(OAUTH_CONSUMER_SECRET, getQuickbooksConsumerSecret());
        passWordMap.put(OAUTH_TOKEN_SECRET, accessTokenInfo.getSecret());
        passWordMap.put(OAUTH_TOKEN, accessTokenInfo.getToken());

        final String passwordJson = JsonUtil.objectToJsonString(passWordMap);
        result.put("password", passwordJson);

        return result;
    }

    /**
     * Gets the customized keychain connection username string for quickbooks,
     * built as JSON from the company name, realmId and user email
     *
     * @param companyName
     * @param realmId
     * @param userEmail
     * @return
     */
    public String getQuickbooksUserString(final String companyName, final String realmId, final String userEmail) {
        // The sorted map fixes the key order to company, realmId, user, so the same inputs always
        // give the same username string.
        final SortedMap<String, String> userNameMap = new TreeMap<String, String>();

        userNameMap.put("company", companyName);
        userNameMap.put("realmId", realmId);
        userNameMap.put("user", userEmail);
        final String customizedUserName = JsonUtil.objectToJsonString(userNameMap);

        m_logger.info(String.format("For realmId %s, userEmail %s, the generated customized userName is %s",
                realmId, userEmail, customizedUserName));
        return customizedUserName;
    }

    /**
     * Returns the matching request token secret for the request token passed in
     *
     * @param requestToken
     * @return String
     */
    public String getRequestTokenSecret(final String requestToken) {
        return m_oAuthRequestTokenService.getRequestTokenSecret("webdata-direct:intuit-quickbooks",
                DUMMY_SUBCLASS, requestToken);
    }

    /**
     * Validates the access token, returns true if the token is valid (can be used to retrieve quickbooks user email),
     * returns false otherwise
     *
     * @param tokenInfoMap
     * @return boolean
     */
    public boolean isValidOAuthToken(final Map<String, String> tokenInfoMap) {
        final String accessToken = tokenInfoMap.get(ACCESS_TOKEN_ATTRIBUTE_KEY);
        final String accessTokenSecret = tokenInfoMap.get(ACCESS_TOKEN_SECRET_ATTRIBUTE_KEY);
        final String password = tokenInfoMap.get("password");

        // Two scenarios are handled here: embedded and standard oauth.
        // If the access token attributes are not both present, we check whether the access token is stored
        // in the password field, and if so, we check if it is valid
        if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(accessTokenSecret)) {
            // The embedded password is checked only when the token attributes are incomplete. When
            // both attributes are present the password is ignored.
            if (!StringUtils.isEmpty(password)) {
                return isValidEmbeddedOauthToken(password);
            } else {
                m_logger.error("The Quickbooks OAuth token data is missing...");
                return false;
            }
        }

        // if both access token and access token secret in the tokenInfoMap are available,
        // we use them here to call quickbooks to get a valid user email, if we get a valid
        // email returned, our assumption here is that the tokens are valid tokens, if not, we return false
        // we want to make sure we don't stop here with an exception, hence we need to catch the exception as it
        // potentially could get thrown by the getUserEmail method call
        final QuickBooksOAuthTokenInfo accessTokenInfo = new QuickBooksOAuthTokenInfo(accessToken, accessTokenSecret);
        m_logger.info("Checking if we can use input token to retrieve user email...");

        String userEmail = null;

        try {
            userEmail = getUserEmail(accessTokenInfo);
        } catch (QuickBooksRequestException e) {
            m_logger.warn("QuickBooksRequestException hit when trying OAuth token, treat this token as invalid");
        } catch (Exception e) {
            m_logger.error(
                    String.format("Unexpected exception hit, exception message is %s, treat this token as invalid",
                            e.getMessage()));
        }

        // A token counts as valid only if a non-empty email came back. Every failure is caught, so
        // this returns false rather than throwing.
        return !StringUtils.isEmpty(userEmail);
    }

    /**
     * Checks if the embedded password contains oauth access token info valid enough to call quickbooks to retrieve
     * a valid user email.
     *
     * @param passwordField - password field used for embedded authentication mode
     * @return true if a valid email is returned, false otherwise
     */
    boolean isValidEmbeddedOauthToken(final String passwordField) {
        // Either value may be null. The exception getUserEmail then throws is caught below, and
        // the token counts as invalid.
        final QuickBooksOAuthTokenInfo accessTokenInfo = getAccessTokenInfoFromPasswordField(passwordField);
        final OAuthConsumer oauthConsumer = getOauthConsumerFromPasswordField(passwordField);
        String userEmail = null;

        try {
            userEmail = getUserEmail(accessTokenInfo, oauthConsumer);
        } catch (QuickBooksRequestException e) {
            m_logger.warn("QuickBooksRequestException hit when trying OAuth token, treat this token as invalid");
        } catch (Exception e) {
            m_logger.error(
                    String.format("Unexpected exception hit, exception message is %s, treat this token as invalid",
                            e.getMessage()));
        }

        return !StringUtils.isEmpty(userEmail);
    }

    /**
     * Retrieves the access token from the embedded password field
     * @param passwordField - password field used for embedded authentication mode
     * @return - QuickBooksOAuthTokenInfo or null if empty token values are passed in
     */
    public QuickBooksOAuthTokenInfo getAccessTokenInfoFromPasswordField(final String passwordField) {
        try {
            final HashMap passwordMap = (HashMap) JsonUtil.objectFromJsonString(HashMap.class, passwordField);

            // A missing key throws here and is caught below, so the result is either null or a
            // pair of non-empty values.
            final String oauthToken = passwordMap.get(OAUTH_TOKEN).toString();
            final String oauthTokenSecret = passwordMap.get(OAUTH_TOKEN_SECRET).toString();

            if (StringUtils.isEmpty(oauthToken) || StringUtils.isEmpty(oauthTokenSecret)) {
                return null;
            }

            return new QuickBooksOAuthTokenInfo(oauthToken, oauthTokenSecret);
        } catch (Exception e) {
            m_logger.warn("Unable to retrieve access token from password field");
            return null;
        }
    }

    /**
     * Gets the oauth consumer from the embedded password
     *
     * @param passwordField - password field used for embedded authentication mode
     * @return - OAuthConsumer or null if empty token values are passed in
     */
    public OAuthConsumer getOauthConsumerFromPasswordField(final String passwordField) {
        try {
            final HashMap passwordMap = (HashMap) JsonUtil.objectFromJsonString(HashMap.class, passwordField);

            // A missing key or an empty value both give null. Callers must expect null rather than
            // an exception.
            final String oauthConsumerKey = passwordMap.get(OAUTH_CONSUMER_KEY).toString();
            final String oauthConsumerSecret = passwordMap.get(OAUTH_CONSUMER_SECRET).toString();

            if (StringUtils.isEmpty(oauthConsumerKey) || StringUtils.isEmpty(oauthConsumerSecret)) {
                return null;
            }

            return new DefaultOAuthConsumer(oauthConsumerKey, oauthConsumerSecret);
        } catch (Exception e) {
            m_logger.warn("Unable to retrieve oauth consumer from password field");
            return null;
        }
    }

    /**
     * Retrieves the user email from the embedded username field
     *
     * @param usernameField - username field used for embedded authentication mode
     * @return user email
     */
    public String getUserEmailFromUsernameField(final String usernameField) {
        String userEmail = null;

        try {
            final HashMap userNameMap = (HashMap) JsonUtil.objectFromJsonString(HashMap.class, usernameField);
            // The "user" key is the one written by getQuickbooksUserString. Any parse failure or a
            // missing key leaves the result null.
            userEmail = userNameMap.get("user").toString();
        } catch (Exception e) {
            m_logger.warn("Unable to retrieve oauth consumer from password field");
        }

        return userEmail;
    }

    /**
     * Gets the signed quickbooks HTTP GET response
     *
     * @param urlString
     * @param accessTokenInfo
     * @return
     * @throws IOException
     *      If quickbooks request scenario fails,
     *      specify exceptionMsg for response handling
     */
    String getSignedQuickBooksHttpGetResponse(
            final String urlString,
            final QuickBooksOAuthTokenInfo accessTokenInfo,
            final OAuthConsumer oauthConsumer)
            throws IOException {

        // This changes the consumer that was passed in, so that the access token and secret are
        // part of the signature. Callers pass either a new consumer for each call or one built
        // from the embedded password.
        oauthConsumer.setTokenWithSecret(accessTokenInfo.getToken(), accessTokenInfo.getSecret());

        m_logger.info("Calling quickbooks api with url " + urlString);
        final URL url = new URL(urlString);
        final HttpURLConnection apiRequest = (HttpURLConnection) url.openConnection();
        apiRequest.setRequestProperty("content-type", "application/xml");
        apiRequest.setRequestProperty("Accept", "application/xml");

        try {
            // Signing failures are rethrown as IOException, so callers deal with them the same way
            // as network and HTTP failures.
            oauthConsumer.sign(apiRequest);
        } catch (OAuthMessageSignerException | OAuthExpectationFailedException | OAuthCommunicationException e) {
            final String errorMsg = String.format("OAuth exception thrown when calling quickbooks api: %s", e.getLocalizedMessage());
            m_logger.error(errorMsg);
            throw new IOException(errorMsg);
        }

        // Calling getResponseCode sends the request, so signing must happen before it. Signing
        // adds the Authorization header, and request headers cannot be changed once the connection
        // is open. Any status other than 200 (even another 2xx) becomes an IOException.
        if (apiRequest.getResponseCode() != 200) {
            final String errorMsg = String.format("Quickbooks returned http error %d.", apiRequest.getResponseCode());
            m_logger.error(errorMsg);
            apiRequest.disconnect();
            throw new IOException(errorMsg);
        }

        final StringBuffer sb = new StringBuffer();
        try (final InputStream stream = apiRequest.getInputStream();
             // InputStreamReader without a charset decodes the body with the platform default encoding.
             final BufferedReader rd = new BufferedReader(new InputStreamReader(stream))) {
            String line;

            // readLine drops line terminators, so a multi-line XML body is joined into one line.
            // Element text stays the same, but whitespace between lines is lost.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        }

        return sb.toString();
    }

    /**
     * Gets the company query url used to call quickbooks apis to get the company name
     *
     * @param realmId
     * @return
     */
    String getCompanyQueryUrl(final String realmId) {
        final String baseUrl = m_app.getString(PRODUCTION_BASE_URL);
        final String companyQueryUrl = m_app.getString(COMPANY_QUERY_URL);
        // The configured company query URL is a format pattern whose %s receives the realmId. For
        // example, "/v3/company/%s/query" with realmId "123" gives "/v3/company/123/query".
        final String path = String.format(companyQueryUrl, realmId);

        return UriComponentsBuilder
                .fromHttpUrl(baseUrl)
                .path(path)
                .queryParam("query", "select * from company")
                .toUriString();
    }

    /**
     * Parses the xml company response to extract the company name from the response
     *
     * @param xmlResponse
     * @param defaultCompanyName
     * @return - company name
     */
    String getCompanyNameFromXml(final String xmlResponse, final String defaultCompanyName) {
        String result = defaultCompanyName;
        try {
            final Document document = SafeXmlParser.parseText(xmlResponse);

            final Element root = document.getRootElement();
            // element returns null for a missing child, so any missing level throws inside the try
            // and the default name is kept.
            result = root.element("QueryResponse").element("Company").element("CompanyName").getText();
        } catch (Exception e) {
            m_logger.error(String.format("Invalid xml document format for Quickbooks company: document is %s", xmlResponse));
        }

        return result;
    }

    /**
     * Parses the xml user response to extract the user Email
     *
     * @param xmlResponse
     * @return user email
     */
    String getUserEmailFromXml(final String xmlResponse) throws QuickBooksRequestException {
        try {
            final Document document = SafeXmlParser.parseText(xmlResponse);

            final Element root = document.getRootElement();
            // A missing User or EmailAddress element throws here and reaches the caller as
            // QuickBooksRequestException, not as a null email.
            return root.element("User").element("EmailAddress").getText();
        } catch (Exception e) {
            final String errorMsg = String.format("Invalid xml document format for Quickbooks user: document is %s", xmlResponse);
            m_logger.error(errorMsg);
            throw new QuickBooksRequestException(DataConnectionErrorCode.QUICKBOOKS_CONNECTION_ERROR, errorMsg);
        }
    }

    /**
     * Parses the xml renew token response to extract the renewed token
     *
     * @param xmlResponse
     * @return new QuickBookOAuthTokenInfo
     */
    QuickBooksOAuthTokenInfo getRenewedTokenInfoFromXml(final String xmlResponse) throws QuickBooksRequestException {
        try {
            final Document document = SafeXmlParser.parseText(xmlResponse);
            final Element root = document.getRootElement();

            // Both elements must be direct children of the root. If either is missing, the renewal
            // fails with QuickBooksRequestException.
            final String accessToken = root.element("OAuthToken").getText();
            final String accessTokenSecret = root.element("OAuthTokenSecret").getText();

            return new QuickBooksOAuthTokenInfo(accessToken, accessTokenSecret);
        } catch (Exception e) {
            final String errorMsg
                    = String.format("Invalid xml document format for Quickbooks renewToken response: document is %s", xmlResponse);
            m_logger.error(errorMsg);
            throw new QuickBooksRequestException(DataConnectionErrorCode.QUICKBOOKS_CONNECTION_ERROR, errorMsg);
        }
    }

    String getQuickbooksConsumerKey() {
        return m_app.getString(CONSUMER_KEY);
    }

    String getQuickbooksConsumerSecret() {
        return m_app.getString(CONSUMER_SECRET);
    }

    /**
     * A new consumer is returned on each call. setTokenWithSecret changes the consumer, so a
     * shared instance would carry one call's token into another.
     */
    OAuthConsumer getQuickbooksOauthConsumer() {
        return new DefaultOAuthConsumer(getQuickbooksConsumerKey(), getQuickbooksConsumerSecret());
    }
}

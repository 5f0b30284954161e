package com.elverel.domain.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.QuickBooksOAuthTokenInfo;
import com.elverel.utils.json.JsonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import oauth.signpost.OAuthConsumer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component. The whitelist and connector-property maps are read from app config on first
 * use and never reset, so later config changes are not seen by this instance.
 */
@Component
public class WebDataConnectorService implements IWebDataConnectorService {
  /*
   * Property key for the whitelist within the application config
   */
  static final String WEBDATACONNECTOR_WHITELIST_FIXED = "webdataconnector.whitelist.fixed";
  static final String WEBDATACONNECTOR_WHITELIST_DEFAULT = "webdataconnector.whitelist.default";

  static final String WEBDATACONNECTOR_PROPERTIES =
      "webdataconnector.whitelist.connector_properties";

  /*
   * Authorization Types
   */
  static final String OAUTH2 = "oauth_2.0";
  static final String OAUTH1 = "oauth_1.0a";

  /*
   * Attributes checked in the various json properties for a web data connector entry.
   */
  static final String CLIENT_ID = "oauth_client_id";
  static final String CLIENT_SECRET = "oauth_client_secret";
  static final String REDIRECT_URI = "oauth_redirect_uri";
  static final String CLASS_ATTRIBUTE = "class";
  static final String USERNAME_ATTRIBUTE = "username";
  static final String PASSWORD_ATTRIBUTE = "password";
  static final String USERNAME_ALIAS_ATTRIBUTE = "usernameAlias";

  /*
   * Default required on the web data connector properties json object if authorization is
   * requested.
   */
  private static final ImmutableSet<String> REQUIRED_OAUTH_ATTRIBUTES =
      ImmutableSet.of(CLIENT_ID, CLIENT_SECRET, REDIRECT_URI);

  private final Logger m_logger = LoggerFactory.getLogger(WebDataConnectorService.class);
  private final IAppConfig m_app;
  private final ObjectMapper m_mapper = new ObjectMapper();
  /**
   * Cleaned URL (trimmed, one trailing slash removed) to its auth_types. The value is null when an
   * entry has no auth_types, but the key still marks the URL as whitelisted.
   */
  private Map<String, Set<String>> m_whitelist;
  /**
   * Cleaned URL to the names of its configured properties, such as oauth_client_id. Only the names
   * are kept, not the values.
   */
  private Map<String, Set<String>> m_connectorProperties;

  // We need a secondary whitelist here to provide
  // whitelists for customer connectors.
  private Map<String, Set<String>> m_secondaryWhitelistMap;

  private QuickBooksHelper m_quickBooksHelper;

  // Join point descriptions for the QuickBooks calls tracked by TransactionLoggerAspect
  private static JoinPoint.StaticPart ajc$tjp_0;
  private static JoinPoint.StaticPart ajc$tjp_1;

  static {
    // Runs in the static initializer so both join point descriptions exist before any instance
    // builds a JoinPoint from them.
    ajc$preClinit();
  }

  @Autowired
  public WebDataConnectorService(IAppConfig app, QuickBooksHelper quickBooksHelper) {
    m_app = app;
    m_quickBooksHelper = quickBooksHelper;

  }

  public boolean urlCanBeRefreshed(String url) {
    Preconditions.checkNotNull(url);

    String cleanUrl = cleanUrl(url);
    return urlIsWhitelisted(cleanUrl) && urlHasCorrectAuthSecrets(cleanUrl);
  }

  /**
   * Utilizes the QBOHelper to build oauth request url. This request Url will be used by WDC to
   * redirect customers to QuickBooks.
   */
  @Override
  public String getWDCOAuthRequestUrl(String encodedState, String dbClass) {
    String url = "";
    // The literal is on the left, so a null dbClass throws IllegalArgumentException here rather
    // than NullPointerException.
    if ("webdata-direct:intuit-quickbooks".equals(dbClass)) {
      // The call is routed through TransactionLoggerAspect to track it as a long-running transaction
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, m_quickBooksHelper, encodedState);
      // The closure ends in getQuickBookOAuthUrl_aroundBody0. Its array order must match what
      // WebDataConnectorService$AjcClosure1.run unpacks.
      url = (String) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
          new WebDataConnectorService$AjcClosure1(
              new Object[] {this, m_quickBooksHelper, encodedState, joinPoint})
              .linkClosureAndJoinPoint(4112));
    } else {
      throw new IllegalArgumentException("only valid for QuickBooks");
    }

    m_logger.info("Quickbooks oauth request url is " + url);

    return url;
  }

  /*
   * Checks whether QuickBooks custom OAuth is enabled.
   */
  @Override
  public boolean isCustomOAuthQuickBooksEnabled() {
    return m_quickBooksHelper.isCustomOAuthQuickBooksEnabled();
  }

  /*
   * Checks that the QuickBooks user behind the token in the password field has the email stored
   * in the username field.
   */
  public boolean isMatchingQuickbooksUsername(String password, String expectedUsername) {
    QuickBooksOAuthTokenInfo tokenInfo = m_quickBooksHelper.getAccessTokenInfoFromPasswordField(password);

    OAuthConsumer consumer = m_quickBooksHelper.getOauthConsumerFromPasswordField(password);
    String existingEmail = m_quickBooksHelper.getUserEmailFromUsernameField(expectedUsername);

    // If any lookup comes back null or empty, the result is false without asking QuickBooks for
    // the current email.
    if (tokenInfo == null || consumer == null || StringUtils.isEmpty(existingEmail)) {
      return false;
    }

    String currentEmail = m_quickBooksHelper.getUserEmail(tokenInfo, consumer);
    return currentEmail.equalsIgnoreCase(existingEmail);
  }

  /**
   * Utilizes the QuickBooksHelper to get access token info after user authorize access to its
   * account in QuickBooks WDC UI. To get the token info, it calls QuickBooks OAuth library with
   * verification token, request token and request token secret.
   * 
   * With the access token info, it utilizes it to populate the token info map. Now the rest of the
   * logic to build <Connection attributes, Secure Attributes> pair map for TDE generation is QBO
   * specific.
   */
  @Override
  public Pair<Map<String, String>, Map<String, String>> getQuickBooksWDCKeyChainPair(String dbClass,
      String requestToken, String verifierCode, String realmId) {
    // This is checked before the null checks, so a wrong dbClass fails with
    // UnsupportedOperationException even when other arguments are null.
    if (!"webdata-direct:intuit-quickbooks".equals(dbClass)) {
      throw new UnsupportedOperationException(
          String.format("dbClass: %s not supported to get key chain pair..", dbClass));
    }
    Preconditions.checkNotNull(requestToken);
    Preconditions.checkNotNull(verifierCode);
    Preconditions.checkNotNull(realmId);

    m_logger.info("Loading request token and secret from DB for token " + requestToken);
    // The secret must be loaded first because the token exchange below needs the token, its secret
    // and the verifier together.
    String requestTokenSecret = m_quickBooksHelper.getRequestTokenSecret(requestToken);

    m_logger.info("Calling QuickBooks API to exchange request token for access token...");
    // The call is routed through TransactionLoggerAspect to track it as a long-running transaction
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, m_quickBooksHelper,
        new Object[] {requestToken, requestTokenSecret, verifierCode});
    // The email and company lookups below both need this access token, so the exchange must come
    // first.
    QuickBooksOAuthTokenInfo tokenInfo = (QuickBooksOAuthTokenInfo) TransactionLoggerAspect
        .aspectOf().trackLongRunningTransaction(new WebDataConnectorService$AjcClosure3(
            new Object[] {this, m_quickBooksHelper, requestToken, requestTokenSecret, verifierCode,
                joinPoint}).linkClosureAndJoinPoint(4112));

    m_logger.info("Calling Quickbooks API to get the user email...");
    String email = m_quickBooksHelper.getUserEmail(tokenInfo);

    m_logger.info("Calling Quickbooks API to get company name authorized by current user...");
    String companyName = m_quickBooksHelper.getCompanyNameByRealmId(realmId, tokenInfo);

    // The same userName goes into both maps, which keeps the connection entry and its secure
    // values paired.
    String userName = m_quickBooksHelper.getQuickbooksUserString(companyName, realmId, email);

    Map<String, String> connectionsMap = m_quickBooksHelper.getKeychainConnectionMap(userName);
    Map<String, String> attributesMap = m_quickBooksHelper.getKeychainValuesMap(tokenInfo,
        new DateTime(), userName);
    return new ImmutablePair<>(connectionsMap, attributesMap);
  }

  // Checks whether the stored OAuth token is still valid; only QuickBooks tokens are supported
  @Override
  public boolean isValidOAuthToken(Map<String, String> tokenInfoMap, String dbClass) {
    if ("webdata-direct:intuit-quickbooks".equals(dbClass)) {
      // A null or unknown dbClass is logged and reported as invalid rather than throwing.
      return m_quickBooksHelper.isValidOAuthToken(tokenInfoMap);
    }
    m_logger.warn("Not a supported WDC token type, returning false by default");
    return false;
  }

  /*
   * Given a URL, returns the set of secondary URLs it can 'talk to' or null if no such mapping
   * exists.
   */
  public Set<String> getSecondaryWhitelist(String url) {
    // The url is looked up as given, not cleaned, so spaces or a trailing slash miss the entry.
    // Null means either an unknown URL or a known one without secondary_whitelist.
    return getSecondaryWhitelist().get(url);
  }

  // Converts a json QBO username into "company - user" form, or returns it unchanged
  @Override
  public String convertQBOUserName(String originalUserName) {
    m_logger.info("Converting QBO username " + originalUserName + " to a userfriendly name");

    String company = null;
    String user = null;

    try {
      JsonNode node = m_mapper.readValue(originalUserName, JsonNode.class);
      Iterator<Entry<String, JsonNode>> jsonFieldItr = node.fields();
      while (jsonFieldItr.hasNext()) {
        Entry<String, JsonNode> jsonNodeEntry = jsonFieldItr.next();
        String fieldName = jsonNodeEntry.getKey();
        if (fieldName.equals("user")) {
          user = jsonNodeEntry.getValue().asText();
          m_logger.info("Parsed user email is " + user);
        } else if (fieldName.equals("company")) {
          company = jsonNodeEntry.getValue().asText();
          m_logger.info("Parsed company name is " + company);
        }

        // This check sits inside the loop, so the method returns as soon as both fields are
        // non-empty, whatever their order.
        if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(company)) {
          return String.format("%s - %s", company, user);
        }
      }
    } catch (IOException ie) {
      m_logger.info("IOException hit when trying to parse " + originalUserName + " as Json");
    } catch (Exception e) {
      m_logger.error("Unexcepted exception hit when parsing " + originalUserName);
    }

    return originalUserName;
  }

  /*
   * Calculates the WDC Key and Values Pair. The values for the WDC based connector will comprise
   * of the following tag names and values: Connection Attribute -> 'class' with value = dbClass
   * Connection Attribute -> 'username' with value = the given user name. Secure Attribute ->
   * 'password' with value = the given password.
   */
  public Pair<Map<String, String>, Map<String, String>> getWDCKeyChainPair(String userName,
      String password, String dbClass) {
    // All three must be non-null. Empty strings are accepted and stored as they are.
    Preconditions.checkNotNull(userName);
    Preconditions.checkNotNull(password);
    Preconditions.checkNotNull(dbClass);

    Map<String, String> connectionsMap = new HashMap<String, String>();
    connectionsMap.put(CLASS_ATTRIBUTE, dbClass);
    connectionsMap.put(USERNAME_ATTRIBUTE, userName);
    Map<String, String> attributesMap = new HashMap<String, String>();
    attributesMap.put(PASSWORD_ATTRIBUTE, password);

    return new ImmutablePair<Map<String, String>, Map<String, String>>(connectionsMap, attributesMap);
  }

  /*
   * Builds the keychain attributes json. The map is sorted so the key order in the json stays
   * stable. Currently, only usernameAlias information is saved in it.
   */
  public String getWDCKeychainAttributesJson(String usernameAlias) {
    // A TreeMap keeps the key order in the json stable. A null or empty alias leaves the map
    // empty, and the empty map is still serialized.
    SortedMap<String, String> attributesMap = new TreeMap<>();
    if (!StringUtils.isEmpty(usernameAlias)) {
      attributesMap.put(USERNAME_ALIAS_ATTRIBUTE, usernameAlias);
    }
    return JsonUtil.objectToJsonString(attributesMap);
  }

  /**
   * Get the final WDC user name from the original username and the keychain attributes json.
   * 
   * @param originalUserName - original user attributes from keychain store
   * @param attributeString - user info from secured keychain-attribute
   * @return the username alias if present, otherwise the original user name
   */
  public String getWDCUserNameWithOverride(String originalUserName, String attributeString) {
    m_logger.info("Getting final WDC username with original username" + originalUserName
        + " attributeString " + attributeString);

    // A null or empty attribute string keeps the original name. So does json without a non-empty
    // usernameAlias, or json that fails to parse. For example, {"usernameAlias":"Sales"} gives
    // "Sales".
    if (StringUtils.isEmpty(attributeString)) {
      return originalUserName;
    }

    String usernameAlias = null;

    try {
      JsonNode node = m_mapper.readValue(attributeString, JsonNode.class);
      Iterator<Entry<String, JsonNode>> jsonFieldItr = node.fields();
      while (jsonFieldItr.hasNext()) {
        Entry<String, JsonNode> jsonNodeEntry = jsonFieldItr.next();

        if (jsonNodeEntry.getKey().equals(USERNAME_ALIAS_ATTRIBUTE)) {
          usernameAlias = jsonNodeEntry.getValue().asText();
          m_logger.info("Parsed username alias is " + usernameAlias);
        }

        if (!StringUtils.isEmpty(usernameAlias)) {
          return usernameAlias;
        }
      }
    } catch (IOException ie) {
      m_logger.info("IOException hit when trying to parse " + attributeString + " as Json");
    } catch (Exception e) {
      m_logger.error("Unexcepted exception hit when parsing " + attributeString);
    }

    return originalUserName;
  }

  /*
   * The whitelisted url that are listed in the webdata connector group have to be in a
   * pre-determined format of json. For example - ---
   * "https://api.fitbit.com": {"properties": {"auth_types": ["oauth_2.0"]}}, ... For more details
   * RE the keys for each url entry see below 'initializeWhitelist()'
   */
  private boolean urlIsWhitelisted(String url) {
    // This is a membership check only, so an entry with no auth_types still counts as whitelisted.
    return getWhitelist().containsKey(url);
  }

  /**
   * The url is used as given, so callers pass a cleaned url. oauth_1.0a and oauth_2.0 require all
   * three of REQUIRED_OAUTH_ATTRIBUTES among the url's connector properties. Other auth types pass
   * unchecked.
   */
  private boolean urlHasCorrectAuthSecrets(String url) {
    Set<String> values = getWhitelist().get(url);

    if (null == values || values.isEmpty()) {
      // No auth required, so we can return true.
      return true;
    }

    // If the auth method being requested is oauth1 or oauth2, the properties must match our list.
    if (values.contains(OAUTH2) || values.contains(OAUTH1)) {
      Set<String> propertiesKeys = getConnectorProperties().get(url);

      if (null == propertiesKeys) {
        return false;
      }

      if (propertiesKeys.containsAll(REQUIRED_OAUTH_ATTRIBUTES)) {
        return true;
      } else {
        m_logger.debug(String
            .format("Web data connector with url: %s was missing the auth configuration required for"
                + "the given auth_types of: %s. Found auth keys of: %s.", url, values.toString(),
                propertiesKeys.toString()));
        return false;
      }
    }

    // For any auth types we don't validate, just return true.
    return true;
  }

  private String cleanUrl(String url) {
    String cleanUrl = url.trim();

    cleanUrl = cleanUrl.endsWith("/") ? cleanUrl.substring(0, cleanUrl.length() - 1) : cleanUrl;
    return cleanUrl;
  }

  private synchronized Map<String, Set<String>> getSecondaryWhitelist() {
    // Either getter builds both the primary and the secondary map.
    if (m_secondaryWhitelistMap == null)
      initializeWhitelist();
    return m_secondaryWhitelistMap;
  }

  private synchronized Map<String, Set<String>> getWhitelist() {
    if (m_whitelist == null)
      initializeWhitelist();
    return m_whitelist;
  }

  private synchronized Map<String, Set<String>> getConnectorProperties() {
    if (m_connectorProperties == null)
      m_connectorProperties = initializeConnectorProperties();
    return m_connectorProperties;
  }

  /**
   * Tries to build the whitelist from the json provided in the default and fixed properties. For
   * each url inserted, there is a set of values ( of type String ) that is inserted as well. This
   * list corresponds to the authentication methods supported by the particular url being
   * whitelisted.
   */
  private void initializeWhitelist() {
    // Both maps are replaced before loading. A failed parse leaves them empty or partly filled
    // rather than null, so loading is not retried.
    m_whitelist = new HashMap<String, Set<String>>();
    m_secondaryWhitelistMap = new HashMap<String, Set<String>>();

    m_logger.info("Populating default whitelist config...");
    String whiteListedFixedDefaultJsonString =
        getWhiteListPropertiesJsonString(WEBDATACONNECTOR_WHITELIST_DEFAULT);

    // Defaults load first. A fixed entry with the same cleaned URL replaces the default one
    // through put, so the fixed list wins.
    if (!whiteListedFixedDefaultJsonString.isEmpty()) {
      populateWhiteListConfigFromJsonString(whiteListedFixedDefaultJsonString);
    }

    m_logger.info("Populating user-defined whitelist config...");
    // get the fixed whitelist from the properties file
    String whiteListedFixedJsonString =
        getWhiteListPropertiesJsonString(WEBDATACONNECTOR_WHITELIST_FIXED);

    // build the fixed list from the json string pulled in from the app config properties file
    if (!whiteListedFixedJsonString.isEmpty()) {
      populateWhiteListConfigFromJsonString(whiteListedFixedJsonString);
    }
  }

  /**
   * Each top-level key is a URL, and its value has the form
   * {"properties":{"auth_types":[...],"secondary_whitelist":[...]}}. Absent lists are stored as
   * null, not as empty sets. An exception stops the loop, but entries already added are kept.
   */
  private void populateWhiteListConfigFromJsonString(String whiteListFixedJson) {
    try {
      JsonNode node = m_mapper.readValue(whiteListFixedJson, JsonNode.class);
      CollectionType type =
          m_mapper.getTypeFactory().constructCollectionType(Set.class, String.class);

      Iterator<Entry<String, JsonNode>> iterator = node.fields();
      while (iterator.hasNext()) {
        Entry<String, JsonNode> arrayEntry = iterator.next();
        String cleanUrl = cleanUrl(arrayEntry.getKey());
        JsonNode propertiesNode = arrayEntry.getValue();

        // path() yields a missing node instead of null when a level is absent, so absent
        // "properties" needs no null check.
        JsonNode propertiesAuthTypes = propertiesNode.path("properties").path("auth_types");
        JsonNode secondaryWhiteListAuthTypes =
            propertiesNode.path("properties").path("secondary_whitelist");

        m_logger.info("Inserting authMode information for url " + cleanUrl);

        Set<String> authModes = null;
        if (!propertiesAuthTypes.isMissingNode()) {
          // A value that is not an array of strings throws, which ends the load for all remaining
          // entries.
          authModes = m_mapper.readValue(propertiesAuthTypes.traverse(), type);
        }
        m_whitelist.put(cleanUrl, authModes);

        Set<String> secondaries = null;
        if (!secondaryWhiteListAuthTypes.isMissingNode()) {
          secondaries = m_mapper.readValue(secondaryWhiteListAuthTypes.traverse(), type);
        }
        m_secondaryWhitelistMap.put(cleanUrl, secondaries);
      }

      m_logger.info(String.format(
          "Web Data Connector whitelist was initialized with %d elements.", m_whitelist.size()));
      m_logger.debug(String.format(
          "Web Data Connector whitelist was initialized with these elements: %s",
          m_whitelist.toString()));
    } catch (Exception e) {
      m_logger.error("Failed to load web data connector whitelist json from the config file.", e);
    }
  }

  private Map<String, Set<String>> initializeConnectorProperties() {
    Map<String, Set<String>> connectorProperties = new HashMap<String, Set<String>>();

    try {
      String propertiesString =
          getWhiteListPropertiesJsonString(WEBDATACONNECTOR_PROPERTIES);
      // An empty or unparseable string ends in the catch, and an empty map is returned and then
      // cached.
      JsonNode json = m_mapper.readValue(propertiesString, JsonNode.class);

      Iterator<Entry<String, JsonNode>> rootIterator = json.fields();

      while (rootIterator.hasNext()) {
        Entry<String, JsonNode> urlEntry = rootIterator.next();
        String cleanUrl = cleanUrl(urlEntry.getKey());

        Set<String> propertiesKeys = new HashSet<String>();
        JsonNode propertiesRoot = urlEntry.getValue();

        // Only property names are collected. Values such as the client secret are not kept.
        Iterator<String> propertiesIterator = propertiesRoot.fieldNames();
        while (propertiesIterator.hasNext()) {
          propertiesKeys.add(propertiesIterator.next());
        }

        connectorProperties.put(cleanUrl, propertiesKeys);
      }

      m_logger.info(String.format(
          "Web Data Connector properties list was initialized with %d elements.",
          connectorProperties.size()));
      m_logger.debug(String.format(
          "Web Data Connector properties list was initialized with these elements: %s",
          connectorProperties.toString()));

    } catch (Exception e) {
      m_logger.error("Failed to load web data connector properties json from the config file.", e);
    }

    return connectorProperties;
  }

  private String getWhiteListPropertiesJsonString(String whiteListConfigKey) {
    //
    // AppConfig property values are wrapped in single quotes.. we just want to get rid of those..
    //
    String propertiesJsonString = m_app.getString(whiteListConfigKey);

    // A null or empty config value returns "", which callers treat as nothing configured.
    if (StringUtils.isEmpty(propertiesJsonString)) {
      m_logger.warn("Found no whitelist json property string for properties config key "
          + whiteListConfigKey);
      return "";
    }

    propertiesJsonString = propertiesJsonString.trim();
    // Values shorter than four characters after trimming are treated as absent.
    if (propertiesJsonString.length() < 4) {
      m_logger.warn("WDC whitelist config is two short or empty, return empty string");
      return "";
    }

    // Exactly one pair of surrounding single quotes is removed, and only when both ends have one.
    // For example, '{"a":1}' becomes {"a":1}. The inner text is not trimmed again.
    if (propertiesJsonString.charAt(0) == '\''
        && propertiesJsonString.charAt(propertiesJsonString.length() - 1) == '\'') {
      propertiesJsonString =
          propertiesJsonString.substring(1, propertiesJsonString.length() - 1);
    }

    return propertiesJsonString;
  }

  /**
   * Reached when TransactionLoggerAspect proceeds through WebDataConnectorService$AjcClosure1.
   */
  static final String getQuickBookOAuthUrl_aroundBody0(WebDataConnectorService service,
      QuickBooksHelper helper, String encodedState, JoinPoint joinPoint) {
    return helper.getQuickBookOAuthUrl(encodedState);
  }

  /**
   * Reached when TransactionLoggerAspect proceeds through WebDataConnectorService$AjcClosure3.
   */
  static final QuickBooksOAuthTokenInfo getAccessToken_aroundBody2(WebDataConnectorService service,
      QuickBooksHelper helper, String requestToken, String requestTokenSecret,
      String verificationCode, JoinPoint joinPoint) {
    return helper.getAccessToken(requestToken, requestTokenSecret, verificationCode);
  }

  /**
   * These describe the calls to getQuickBookOAuthUrl and getAccessToken. The names and parameter
   * lists here must stay in step with those QuickBooksHelper methods.
   */
  private static void ajc$preClinit() {
    Factory factory = new Factory("WebDataConnectorService.java", WebDataConnectorService.class);
    ajc$tjp_0 = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "getQuickBookOAuthUrl",
            "com.elverel.domain.content.QuickBooksHelper", "java.lang.String",
            "encodedState", "", "java.lang.String"), 111);
    ajc$tjp_1 = factory.makeSJP("method-call",
        factory.makeMethodSig("1", "getAccessToken",
            "com.elverel.domain.content.QuickBooksHelper",
            "java.lang.String:java.lang.String:java.lang.String",
            "requestToken:requestTokenSecret:verificationCode", "",
            "com.elverel.domain.QuickBooksOAuthTokenInfo"), 163);
  }

}

/*
 * Talks to a single sign-on REST service to authenticate users, look up profiles by email or uid,
 * check the service is reachable, and register or delete users. The constructor checks and
 * normalises the base URL and builds one RestTemplate that every call shares. Each request carries
 * the service user and password, as form fields for POSTs and as query parameters for GETs. JSON
 * replies are read into the nested static response classes. Their result flag decides success, and
 * parseUser turns a returned record into an AuthUser.
 */
package com.elverel.domain.online.services;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.online.user.AuthResult;
import com.elverel.domain.online.user.AuthUser;
import com.elverel.domain.online.user.IAuthResult;
import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Tableau's SSO Client class
 *
 */
public class TableauSSOClient {
  /**
   * authenticate compares these codes with the code of the first error only: 101 or 102 give
   * INVALID, 103 or 104 give ACCOUNT_LOCKOUT, and any other code falls through to UNKNOWN.
   */
  private static final String EC_USER_LOCKED_OUT = "104";
  private static final String EC_USER_INACTIVE = "103";
  private static final String EC_UNKNOWN_USER = "102";
  private static final String EC_BAD_PASSWORD = "101";

  /**
   * The POST templates get {baseUrl} expanded by the RestTemplate's own template handler. The GET
   * templates go through buildQueryUri instead, so their credentials and lookup values are
   * strictly encoded.
   */
  private static final String LOGIN_URL_TEMPLATE = "{baseUrl}/login";
  private static final String GET_PROFILE_URL_TEMPLATE =
      "{baseUrl}/getProfile?_username={username}&_password={password}&key={key}&value={value}";
  private static final String TEST_URL_TEMPLATE =
      "{baseUrl}/test?_username={username}&_password={password}";
  private static final String REGISTER_URL_TEMPLATE = "{baseUrl}/register";
  private static final String DELETE_URL_TEMPLATE = "{baseUrl}/delete";

  /**
   * The lookbehind selects the value after any "password=" up to the next '&' or the end, ignoring
   * case, so it matches both "_password=" and "password=". For "_username=u&_password=s3cret" it
   * selects "s3cret". The pattern is handed to the factory's logging setup.
   */
  private static final Pattern PASSWORD_PATTERN =
      Pattern.compile("(?<=password=)[^&]*", Pattern.CASE_INSENSITIVE);

  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final RestTemplate m_rest;

  private final String m_baseUrl;
  private final String m_serviceUser;
  private final String m_servicePassword;

  public TableauSSOClient(final String baseSSOUrl,
                          final String serviceUser,
                          final String servicePassword,
                          final boolean allowNonHttps) {
    Preconditions.checkArgument(StringUtils.isNotBlank(baseSSOUrl),
                                "baseSSOUrl must be defined");

    if (!allowNonHttps && !baseSSOUrl.toLowerCase().startsWith("https:")) {
      final String msg =
          String.format(
              "the provided baseSSOUrl (%s) is required to use https but does not",
              baseSSOUrl);
      throw new IllegalArgumentException(msg);
    }

    m_baseUrl = stripTrailingSlash(baseSSOUrl);
    m_serviceUser = serviceUser;
    m_servicePassword = servicePassword;

    m_rest = configureRestTemplate();
  }

  /**
   * it is convenient to template the base URL but it is not allowed to end in a forward slash. This
   * will strip off a trailing slash.
   *
   * @param url The URL that will have the trailing slash stripped.
   * @return the URL without a trailing slash.
   */
  private String stripTrailingSlash(final String url) {
    int index = url.lastIndexOf("/");
    if (index < 0 || index != url.length() - 1) {
      return url;
    }
    return url.substring(0, index);
  }

  /**
   * Builds a URI from a template that starts with {baseUrl}. The base URL is placed into the
   * template as is, and every other variable is strictly encoded.
   */
  private URI buildQueryUri(final String template, final Object... values) {
    // The base URL is spliced in as text before parsing, so it is never encoded. encode() followed
    // by buildAndExpand encodes each value, reserved characters included. A password "a&b=c" is
    // sent as "a%26b%3Dc", so it cannot split the query string.
    return UriComponentsBuilder.fromUriString(template.replace("{baseUrl}", m_baseUrl))
        .encode().buildAndExpand(values).toUri();
  }

  private RestTemplate configureRestTemplate() {
    final ObjectMapper objectMapper = new ObjectMapper();

    final List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
    messageConverters
        .add(new FormHttpMessageConverter());
    messageConverters
        .add(new MappingJackson2HttpMessageConverter(
            objectMapper));
    final RestTemplate restTemplate =
        new RestTemplateFactory()
            .withLogging(m_logger, null, null, new Pattern[]{PASSWORD_PATTERN})
            .build();
    // Replacing the converter list leaves only form writing, for the MultiValueMap bodies, and
    // Jackson reading, for the JSON replies.
    restTemplate.setMessageConverters(messageConverters);

    final DefaultUriBuilderFactory templateHandler = new DefaultUriBuilderFactory();
    // This handler serves the POST calls that pass m_baseUrl as a template variable. URI_COMPONENT
    // mode encodes after expansion per component, so the ':' and '/' inside the base URL stay as
    // they are.
    templateHandler.setParsePath(false);
    templateHandler.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.URI_COMPONENT);
    restTemplate.setUriTemplateHandler(templateHandler);
    return restTemplate;
  }

  /**
   * Field visibility ANY lets Jackson fill these package-private m_ fields without setters.
   * ignoreUnknown keeps extra JSON keys from failing the read.
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
  @JsonIgnoreProperties(ignoreUnknown = true)
  static class LoginResponseFromSSO {
    @JsonProperty("record")
    UserFromSSO m_record;

    @JsonProperty("errors")
    List<ErrorFromSSO> m_errors;

    @JsonProperty("result")
    Boolean m_result;

    @Override
    public String toString() {
      // Used when these objects appear in log lines and in parseUser's exception messages.
      return String.format("{record=%s, errors=%s, result=%s}", m_record, m_errors, m_result);
    }
  }

  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
  @JsonIgnoreProperties(ignoreUnknown = true)
  static class UserFromSSO {
    @JsonProperty("uid")
    String m_uid;

    @JsonProperty("email")
    String m_email;

    @JsonProperty("firstname")
    String m_firstname;

    @JsonProperty("lastname")
    String m_lastname;

    @Override
    public String toString() {
      return String.format("{uid=%s, email=%s, firstname=%s, lastname=%s}",
          m_uid, m_email, m_firstname, m_lastname);
    }
  }

  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
  @JsonIgnoreProperties(ignoreUnknown = true)
  static class ErrorFromSSO {
    @JsonProperty("code")
    String m_code;

    @JsonProperty("message")
    String m_message;

    @Override
    public String toString() {
      return String.format("{code=%s, message=%s}", m_code, m_message);
    }
  }

  /**
   * Reply shape for register and delete, which only report a result flag.
   */
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
  @JsonIgnoreProperties(ignoreUnknown = true)
  static class SimpleResponseFromSSO {
    @JsonProperty("result")
    Boolean m_result;
  }

  public IAuthResult authenticate(String name, String password) {
    // Credentials go in the form body here rather than in the URL.
    final MultiValueMap<String, String> paramsToPost = new LinkedMultiValueMap<>();
    paramsToPost.add("_username", m_serviceUser);
    paramsToPost.add("_password", m_servicePassword);
    paramsToPost.add("email", name);
    paramsToPost.add("password", password);

    final LoginResponseFromSSO loginResponse;
    try {
      loginResponse =
          m_rest.postForObject(LOGIN_URL_TEMPLATE, paramsToPost, LoginResponseFromSSO.class,
              m_baseUrl);
    } catch (final RestClientException e) {
      final String msg =
          String.format("problem communicating with SSO service: %s", e.getMessage());
      m_logger.error(msg, e);
      // Any RestClientException during the call surfaces to callers as an AuthenticationException
      // that keeps the original as its cause.
      throw new AuthenticationException(msg, e);
    }

    // A missing result counts as failure. On success parseUser can still throw if the record lacks
    // a uid or email.
    if (loginResponse.m_result != null && loginResponse.m_result) {
      final AuthUser authUser = parseUser(loginResponse.m_record);
      m_logger.debug("successful authentication of user {}", authUser);
      return new AuthResult(authUser, IAuthResult.Status.SUCCESS);
    }

    // Only the first error is examined. No errors, or an unrecognised code, ends in UNKNOWN below.
    if (loginResponse.m_errors != null && !loginResponse.m_errors.isEmpty()) {
      final ErrorFromSSO firstError = loginResponse.m_errors.get(0);
      final String errorCode = firstError.m_code;
      m_logger.debug("failed authentication of user {} with error code {}", name, errorCode);
      if (EC_BAD_PASSWORD.equals(errorCode) || EC_UNKNOWN_USER.equals(errorCode)) {
        return new AuthResult(null, IAuthResult.Status.INVALID);
      } else if (EC_USER_INACTIVE.equals(errorCode) || EC_USER_LOCKED_OUT.equals(errorCode)) {
        return new AuthResult(null, IAuthResult.Status.ACCOUNT_LOCKOUT);
      }
    }

    return new AuthResult(null, IAuthResult.Status.UNKNOWN);
  }

  public AuthUser lookupUserByName(final String name) {
    return lookupUser(LookupKey.EMAIL, name);
  }

  public AuthUser lookupUserById(final String id) {
    return lookupUser(LookupKey.UID, id);
  }

  /**
   * enum of the supported lookup keys. Provides a type safe means of avoiding typos when
   * constructing query strings for the various field lookup techniques.
   */
  private enum LookupKey {
    /**
     * The string stored with each constant is sent as the "key" query parameter of the profile
     * lookup.
     */
    EMAIL("email"), UID("uid");

    private final String m_key;

    LookupKey(final String key) {
      m_key = key;
    }

    public String getKey() {
      return m_key;
    }
  }

  /**
   * lookup a user from SSO by a particular key. The key provided is used to send the search query.
   *
   * @param key the specific key type to use to search.
   * @param value the search key value.
   * @return the user retrieved from SSO, or null if SSO reports no result. A user that is returned
   *         from this call is not authenticated.
   */
  private AuthUser lookupUser(final LookupKey key, final String value) {
    final LoginResponseFromSSO responseFromSSO;
    try {
      responseFromSSO = m_rest.getForObject(buildQueryUri(GET_PROFILE_URL_TEMPLATE,
          m_serviceUser, m_servicePassword, key.getKey(), value), LoginResponseFromSSO.class);
    } catch (final RestClientException e) {
      m_logger.error("unable to query SSO for user. {}", e.getMessage());
      // Only the message is logged. The thrown exception carries a generic message and no cause.
      throw new AuthenticationException("unable to successfully query for a user");
    }

    // A false or absent result means no such user, and callers get null rather than an exception.
    if (responseFromSSO.m_result != null && responseFromSSO.m_result) {
      return parseUser(responseFromSSO.m_record);
    }
    return null;
  }

  private AuthUser parseUser(UserFromSSO userNode) {
    if (userNode == null) {
      throw new AuthenticationException("received blank user from SSO");
    }
    // uid and email are required and must not be blank. First and last names may be missing.
    if (StringUtils.isBlank(userNode.m_uid)) {
      throw new AuthenticationException("received blank user id from SSO: " + userNode);
    }
    if (StringUtils.isBlank(userNode.m_email)) {
      throw new AuthenticationException("received blank user email from SSO: " + userNode);
    }
    final String firstName = MoreObjects.firstNonNull(userNode.m_firstname, "");
    final String lastName = MoreObjects.firstNonNull(userNode.m_lastname, "");
    // Missing names become "" before joining, and trim removes the stray space. Ann plus a missing
    // last name gives "Ann", and two missing names give "".
    final String displayName = StringUtils.join(new String[]{firstName, lastName}, " ").trim();
    // The email is passed both as the second and as the fourth constructor argument.
    return new AuthUser(userNode.m_uid, userNode.m_email, displayName, userNode.m_email);
  }

  public boolean test() {
    final ResponseEntity<String> result =
        m_rest.getForEntity(buildQueryUri(TEST_URL_TEMPLATE, m_serviceUser, m_servicePassword),
            String.class);
    // Only an exact 200 counts as reachable, so other 2xx codes return false. Exceptions from
    // getForEntity are not caught here.
    return HttpStatus.OK.equals(result.getStatusCode());
  }

  public boolean delete(final String id) {
    final MultiValueMap<String, String> paramsToPost = new LinkedMultiValueMap<>();
    paramsToPost.add("_username", m_serviceUser);
    paramsToPost.add("_password", m_servicePassword);
    paramsToPost.add("uid", id);

    final SimpleResponseFromSSO responseFromSSO =
        m_rest.postForObject(DELETE_URL_TEMPLATE, paramsToPost, SimpleResponseFromSSO.class,
            m_baseUrl);
    // An empty body, a missing result or false all give false. Unlike authenticate,
    // RestClientException is not caught and reaches the caller.
    final boolean success =
        responseFromSSO != null && responseFromSSO.m_result != null && responseFromSSO.m_result;
    m_logger.debug("deletion of user {}: {}", id, success);
    return success;
  }

  public boolean register(
      String firstname, String lastname, String email, String password) {
    final MultiValueMap<String, String> paramsToPost = new LinkedMultiValueMap<>();
    paramsToPost.add("_username", m_serviceUser);
    paramsToPost.add("_password", m_servicePassword);
    paramsToPost.add("firstname", firstname);
    paramsToPost.add("lastname", lastname);
    paramsToPost.add("email", email);
    paramsToPost.add("password", password);

    final SimpleResponseFromSSO responseFromSSO =
        m_rest.postForObject(REGISTER_URL_TEMPLATE, paramsToPost, SimpleResponseFromSSO.class,
            m_baseUrl);
    // Success follows the same rule as delete: the reply must exist and its result must be true.
    final boolean success =
        responseFromSSO != null && responseFromSSO.m_result != null && responseFromSSO.m_result;
    m_logger.debug("registration of user {}: {}", email, success);
    return success;
  }
}

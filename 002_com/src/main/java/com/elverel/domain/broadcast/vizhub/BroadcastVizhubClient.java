package com.elverel.domain.broadcast.vizhub;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.google.gson.JsonParseException;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.broadcast.publicaccount.PublicAccountCredentials;
import com.elverel.domain.broadcast.vizhub.exceptions.BroadcastViewNotFoundException;
import com.elverel.domain.broadcast.vizhub.exceptions.BroadcastVizhubClientException;
import com.elverel.domain.broadcast.vizhub.exceptions.NotFoundException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP Client to support the bare necessities needed for publishing views through Broadcast. Used by
 * Broadcast for managing the backing user/workbook.
 */
public class BroadcastVizhubClient {

  public static final String TABLEAU_PUBLIC_URL = "broadcast.tableau_public.url";

  private static final Duration HTTP_CLIENT_TIMEOUT = Duration.ofSeconds(60);

  /**
   * User account settings applied by {@link #configureAccountSettings()}.
   *
   * <p>{@code showAuthorProfileLink} - False. {@code showShareOptions} - True. {@code showWatermark}
   * - True. {@code allowDataAccess} - False. {@code hideNewWorkbooks} - True.
   */
  @VisibleForTesting
  static final Map<String, Object> DEFAULT_ACCOUNT_SETTINGS =
      Map.of(
          "showAuthorProfileLink",
          false,
          "showShareOptions",
          true,
          "showWatermark",
          true,
          "allowDataAccess",
          false,
          "hideNewWorkbooks",
          true);

  private static final Logger LOGGER = LoggerFactory.getLogger(BroadcastVizhubClient.class);

  /**
   * Factory that creates a broadcast vizhub client and logs in with the specified credentials.
   *
   * @param appConfig The application config
   * @param credentials The credentials of the Vizhub user to log in as.
   * @return A logged in broadcast vizhub client.
   */
  public static BroadcastVizhubClient createLoggedInClient(
      IAppConfig appConfig, PublicAccountCredentials credentials) {
    // login throws on any non-2xx response, so a returned client always holds the cookies from a
    // successful login.
    return new BroadcastVizhubClient(appConfig).login(credentials);
  }

  private final IAppConfig m_appConfig;
  private final OkHttpClient m_httpClient;
  /**
   * The same jar is handed to m_httpClient, so getRequest sees whatever XSRF-TOKEN cookie the last
   * response set.
   */
  private final BasicCookieJar m_cookieJar;

  /**
   * Standard ctor. Builds an OkHttp client to use for requests.
   *
   * @param appConfig application configuration
   */
  public BroadcastVizhubClient(IAppConfig appConfig) {
    m_appConfig = appConfig;
    m_cookieJar = new BasicCookieJar();

    m_httpClient =
        new OkHttpClient.Builder()
            .connectTimeout(HTTP_CLIENT_TIMEOUT)
            .readTimeout(HTTP_CLIENT_TIMEOUT)
            .writeTimeout(HTTP_CLIENT_TIMEOUT)
            .cookieJar(m_cookieJar)
            .build();
  }

  /**
   * Creates a tableau public user.
   *
   * @param credentials User credentials
   */
  public BroadcastVizhubClient createUser(
      PublicAccountCredentials credentials, String displayName) {
    // Each call fetches a new key. The key's id is sent with the ciphertext so both refer to the
    // same key.
    VizhubPublicKey publicKey = createPublicKey();

    // Encrypt credentials
    String encryptedPassword = publicKey.encrypt(credentials.getPassword());

    // Build request
    RequestBody requestBody =
        createJsonRequestBody(
            Map.of(
                "email",
                credentials.getEmail(),
                "displayName",
                displayName,
                "password",
                encryptedPassword,
                "publicKey",
                publicKey.getKeyId()));

    Request request = getRequest("profile/api/create_user").method("POST", requestBody).build();

    // Throws on any non-2xx status. On success the body is never read.
    execute(request);

    return this;
  }

  /**
   * Logs in the account corresponding to the given credentials. The session cookies returned by the
   * server are kept in the cookie jar and used for subsequent requests.
   *
   * @param credentials User credentials
   */
  public BroadcastVizhubClient login(PublicAccountCredentials credentials) {
    VizhubPublicKey publicKey = createPublicKey();

    // Encrypt credentials
    String encryptedPassword = publicKey.encrypt(credentials.getPassword());

    // Build request
    RequestBody requestBody =
        createJsonRequestBody(
            Map.of(
                "userName",
                credentials.getEmail(),
                "encryptedPassword",
                encryptedPassword,
                "publicKey",
                publicKey.getKeyId()));

    Request request = getRequest("profile/api/login").method("POST", requestBody).build();

    // Cookies set by this response replace stored ones of the same name and go out with every later
    // request.
    execute(request);

    return this;
  }

  /**
   * Gets information for the author associated with the active user, parsed from the JSON response.
   *
   * @return A map of author info.
   */
  public Map<String, Object> getAuthorInfo() {
    final var request = getRequest("profile/api/auth/author").build();

    return execute(
        request,
        response -> {
          // This error code is used only if reading the body fails. HTTP error statuses are
          // already raised by validateResponse.
          final String responseBody =
              getResponseBody(
                  response, 657472210, "Failed to fetch author info");

          return getResponseJsonMap(responseBody, response);
        });
  }

  /**
   * Changes password for the given account.
   *
   * @param oldPassword Old password
   * @param newPassword New password
   */
  public BroadcastVizhubClient changePassword(String oldPassword, String newPassword) {
    VizhubPublicKey publicKey = createPublicKey();
    // This is an extra authenticated round trip. profileName must be present: Map.of rejects null
    // values, so a missing profileName throws NullPointerException while the body is built.
    Map<String, Object> authorInfo = getAuthorInfo();

    // Encrypt credentials
    String encryptedOldPassword = publicKey.encrypt(oldPassword);
    // Both passwords use the same key, because only one keyId is sent.
    String encryptedNewPassword = publicKey.encrypt(newPassword);

    // Build request
    RequestBody requestBody =
        createJsonRequestBody(
            Map.of(
                "profileName",
                authorInfo.get("profileName"),
                "oldPassword",
                encryptedOldPassword,
                "newPassword",
                encryptedNewPassword,
                "publicKey",
                publicKey.getKeyId()));

    Request request = getRequest("profile/api/change_password").method("POST", requestBody).build();

    execute(request);

    return this;
  }

  /**
   * Deletes the given account.
   *
   * @param credentials User credentials
   */
  public void deleteAccount(PublicAccountCredentials credentials) {
    VizhubPublicKey publicKey = createPublicKey();
    // As in changePassword, a missing profileName throws NullPointerException from Map.of.
    Map<String, Object> authorInfo = getAuthorInfo();

    // Encrypt credentials
    String encryptedPassword = publicKey.encrypt(credentials.getPassword());

    // Build request
    RequestBody requestBody =
        createJsonRequestBody(
            Map.of(
                "profileName",
                authorInfo.get("profileName"),
                "password",
                encryptedPassword,
                "publicKey",
                publicKey.getKeyId()));

    Request request = getRequest("profile/api/delete_account").method("POST", requestBody).build();

    execute(request);
  }

  /**
   * Deletes a workbook with the provided workbook repository url
   *
   * @param workbookRepoUrl The work book repository url of the workbook to delete
   */
  public void deleteWorkbook(String workbookRepoUrl) {
    // addPathSegments splits on '/', so a workbookRepoUrl containing slashes becomes several path
    // segments.
    Request request = getRequest("profile/api/workbook/" + workbookRepoUrl).method("DELETE", null)
        .build();

    try {
      // Only a 404 is translated. Other failures propagate as BroadcastVizhubClientException.
      execute(request);
    } catch (NotFoundException e) {
      // A missing workbook is reported as a missing broadcast view
      throw new BroadcastViewNotFoundException(e.getMessage(), e);
    }
  }

  /**
   * Updates a workbook with the provided workbook repository url and updates
   *
   * @param workbookRepoUrl The work book repository url of the workbook to update
   * @param update Data elements to update
   */
  public void updateWorkbook(String workbookRepoUrl, VizhubWorkbookUpdate update) {
    // The current workbook is fetched so the PUT can resend its ownerId and the fields it leaves
    // unchanged.
    Map<String, Object> workbookInfo = getWorkbook(workbookRepoUrl);
    Object ownerId = workbookInfo.get("ownerId");

    // Map of minimum values that need to be specified in the request body.
    Map<String, Object> targetWorkbookValues =
        Map.of("workbookRepoUrl",
            workbookRepoUrl,
            "ownerId",
            ownerId);

    // List of existing values for a workbook we should leave unchanged
    List<String> unchangedKeys =
        List.of(
            "title",
            "permalink",
            "description",
            "showToolbar",
            "showByline",
            "attributionUrl");

    // Map of values that will be unchanged
    Map<String, Object> unchangedValues =
        Maps.filterEntries(workbookInfo, entry -> unchangedKeys.contains(entry.getKey()));

    // Explicitly provided settings override the existing workbook values.
    Map<String, Boolean> valuesFromInput =
        Map.of(
            "showTabs",
            update.getShowTabs().orElse((Boolean) workbookInfo.get("showTabs")),
            "showWatermark",
            update.getShowWatermark().orElse((Boolean) workbookInfo.get("showWatermark")));

    // Disable direct data access and hide from the profile
    Map<String, Boolean> hardCodedValues = Map.of("allowDataAccess", false, "showInProfile", false);

    // Build request
    Map<String, Object> requestMap = new HashMap<>(targetWorkbookValues);
    // Later putAll calls win: existing values, then explicit input, then hard-coded values. Keys
    // missing from workbookInfo are simply left out.
    requestMap.putAll(unchangedValues);
    // valuesFromInput is built with Map.of, so it throws NullPointerException if a setting is
    // absent from both the update and the fetched workbook. It throws ClassCastException if the
    // stored value isn't a Boolean.
    requestMap.putAll(valuesFromInput);
    // Added last, so no input can re-enable data access or profile visibility.
    requestMap.putAll(hardCodedValues);

    RequestBody requestBody = createJsonRequestBody(requestMap);
    Request request =
        getRequest("profile/api/workbook/" + workbookRepoUrl).method("PUT", requestBody).build();

    execute(request);
  }

  /**
   * Gets a workbook with the provided workbook repository url
   *
   * @param workbookRepoUrl The work book repository url of the workbook to fetch
   * @return workbook JSON map
   */
  public Map<String, Object> getWorkbook(String workbookRepoUrl) {
    Request request = getRequest("profile/api/single_workbook/" + workbookRepoUrl).build();

    return execute(
        request,
        response -> {
          String responseBody = getResponseBody(response, 957257266, "Failed to fetch workbook info");

          return getResponseJsonMap(responseBody, response);
        });
  }

  /**
   * Configures various settings for a user's account based on the defaults outlined in {@see
   * DEFAULT_ACCOUNT_SETTINGS}.
   */
  public void configureAccountSettings() {
    final var request =
        getRequest("profile/api/update_settings")
            .method("POST", createJsonRequestBody(DEFAULT_ACCOUNT_SETTINGS))
            .build();

    execute(request);
  }

  /**
   * response is used only to log its status code. The body must already have been read.
   */
  private Map<String, Object> getResponseJsonMap(String responseBody, Response response) {
    try {
      // Gson returns null for an empty body instead of throwing. JSON numbers arrive as Double, so
      // an ownerId of 42 becomes 42.0.
      return VizhubJsonUtils.getMapFromJsonString(responseBody);
    } catch (JsonParseException e) {
      LOGGER.warn(
          "Error parsing server response body: '{}'. Response code: {}",
          responseBody,
          response.code());
      throw new BroadcastVizhubClientException(
          "Error parsing server response.",
          new ServerStatusInfo(
              new TableauErrorCode(1645998649),
              TableauErrorSource.System,
              TableauStatusCode.UNKNOWN));
    }
  }

  /** Creates the public key to be used for encrypting account passwords. */
  private VizhubPublicKey createPublicKey() {
    return execute(
        getRequest("profile/api/publickey").build(),
        response -> {
          String responseBody = getResponseBody(response, 665843762, "Failed to create public key");
          // Expects keyId plus a key object holding hex n and e. See VizhubPublicKey.
          return new VizhubPublicKey(getResponseJsonMap(responseBody, response));
        });
  }

  private RequestBody createJsonRequestBody(Map<String, ? extends Object> jsonMap) {
    String requestBodyContent = VizhubJsonUtils.getJsonStringFromMap(jsonMap);
    // force the charset to only be utf-8
    return RequestBody.create(
        requestBodyContent, MediaType.get("application/json;charset=UTF-8"));
  }

  /**
   * Executes a request using the client's http client. This method uses the specified response
   * handler to handle the response. It is important that it does not use the response after this
   * method returns.
   */
  private <T> T execute(Request request, Function<Response, T> responseHandler) {
    // try-with-resources closes the response after the handler returns or throws. The handler must
    // copy out everything it needs.
    try (final Response response = m_httpClient.newCall(request).execute()) {
      validateResponse(response);
      // Reached only for 2xx responses.
      return responseHandler.apply(response);
    } catch (IOException e) {
      LOGGER.warn("Failed to execute request to {}", request.url(), e);
      throw new BroadcastVizhubClientException(
          "Failed to execute request to " + request.url(),
          new ServerStatusInfo(
              new TableauErrorCode(33751137),
              TableauErrorSource.System,
              TableauStatusCode.UNKNOWN));
    }
  }

  /**
   * Executes a request using the client's http client. Response is discarded entirely.
   */
  private void execute(Request request) {
    // The body is never read. Closing the response releases it.
    execute(request, response -> null);
  }

  /**
   * Returns the response body from the response object. The response passed in should not be
   * closed prior to calling this method.
   *
   * @param response The http response.
   * @param tableauErrorCode The error code reported if the body cannot be read.
   * @param errorMessage The error message returned as part of a failure result.
   * @return The string response body.
   */
  private String getResponseBody(final Response response,
      int tableauErrorCode,
      final String errorMessage) {
    // Reads and closes the body, so it can be read only once per response.
    try (ResponseBody body = response.body()) {
      if (body == null) {
        throw new BroadcastVizhubClientException(
            "Response body is unavailable. Was it consumed prior to this call?",
            new ServerStatusInfo(
                new TableauErrorCode(655173146),
                TableauErrorSource.System,
                TableauStatusCode.FAILED_PRECONDITION));
      }
      // Decodes using the Content-Type charset, defaulting to UTF-8.
      return body.string();
    } catch (IOException e) {
      // The caller's code and message identify which call failed.
      LOGGER.warn("Failed to fetch response body. {}", errorMessage, e);
      String exceptionMessage = String.format("Failed to fetch response body. %s", errorMessage);
      throw new BroadcastVizhubClientException(exceptionMessage,
          new ServerStatusInfo(
              new TableauErrorCode(tableauErrorCode),
              TableauErrorSource.System,
              TableauStatusCode.UNKNOWN));
    }
  }

  /**
   * Creates a request builder for the given relative path. The builder will have a default user
   * agent, the vizhub server base URL, and XSRF-TOKEN.
   */
  private Request.Builder getRequest(final String apiPath) {
    String baseUrl = m_appConfig.getString(TABLEAU_PUBLIC_URL);
    // HttpUrl.parse returns null for a malformed base URL, which makes newBuilder() throw
    // NullPointerException. The base URL is re-read from config on every request.
    HttpUrl url = HttpUrl.parse(baseUrl).newBuilder().addPathSegments(apiPath).build();

    Request.Builder builder =
        new Request.Builder()
            .addHeader("User-Agent", UserAgentSupplier.getUserAgent())
            .addHeader("Content-Type", "application/json;charset=UTF-8")
            .url(url);

    // For cookie-based XSRF protection, the XSRF header carries the value of the XSRF-TOKEN cookie.
    Cookie cookie = m_cookieJar.getCookies().get("XSRF-TOKEN");
    // No XSRF-TOKEN cookie exists before the first response sets one, so early requests carry no
    // header.
    if (cookie != null && cookie.value() != null) {
      builder.addHeader("X-XSRF-TOKEN", cookie.value());
    }
    return builder;
  }

  /** Verify that a response is valid. */
  private void validateResponse(Response response) {
    if (response.isSuccessful()) {
      return;
    }

    LOGGER.warn("Error response received from Vizhub: {}", response);

    String errorMessage =
        String.format("Error response received from Vizhub. Response code: %d", response.code());

    // Checked before the 4xx branch so callers such as deleteWorkbook can catch NotFoundException
    // separately.
    if (response.code() == 404) {
      throw new NotFoundException(errorMessage);
    }

    // 4xx -> Something was wrong with the request we sent
    if (response.code() >= 400 && response.code() < 500) {
      // The body is read only for logging. If reading it fails, that exception, with code
      // 718948804, is thrown instead of the 4xx error.
      LOGGER.warn(getResponseBody(response, 718948804, "Error fetching response body for error logging"));
      throw new BroadcastVizhubClientException(errorMessage,
          new ServerStatusInfo(
              new TableauErrorCode(673238372),
              TableauErrorSource.Client,
              TableauStatusCode.INTERNAL));
    } else {
      // Covers 5xx and any other non-2xx status.
      throw new BroadcastVizhubClientException(errorMessage,
          new ServerStatusInfo(
              new TableauErrorCode(467275204),
              TableauErrorSource.System,
              TableauStatusCode.UNKNOWN));
    }
  }

  /**
   * Basic implementation of a cookie jar. Saves/loads cookies locally in a list. Each response
   * replaces the stored cookies that share a name with the ones it carries.
   */
  private static final class BasicCookieJar implements CookieJar {
    /**
     * A single list for all hosts. The URL arguments are ignored.
     */
    private List<Cookie> m_cookies = new ArrayList<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
      // Returns a copy so OkHttp never holds the live list.
      return new ArrayList<>(m_cookies);
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
      // Merges by name: a cookie in the response replaces a stored one of the same name, and other
      // stored cookies are kept.
      List<Cookie> merged = new ArrayList<>(m_cookies);
      for (Cookie c : cookies) {
        merged.removeIf(existing -> existing.name().equals(c.name()));
        merged.add(c);
      }
      m_cookies = merged;
    }

    private Map<String, Cookie> getCookies() {
      HashMap<String, Cookie> result = new HashMap<>();
      for (Cookie c : m_cookies) {
        // If two cookies share a name, the later one in the list wins.
        result.put(c.name(), c);
      }
      return result;
    }
  }
}

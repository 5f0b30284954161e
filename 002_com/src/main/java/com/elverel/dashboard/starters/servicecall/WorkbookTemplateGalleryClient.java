/*
 * An OkHttp client for a gallery API rooted at a configured base URL. It lists starter products
 * filtered by tags, lists the canonical names of connection-type tags, and downloads a template
 * file in two steps: a POST that returns a download URL, then a GET of that URL. Every gallery
 * request is formed by requestBuilder and sent through executeRequest, which checks the status and
 * returns an in-memory copy of the body before the response is closed. JSON bodies are parsed with
 * Jackson, and each failure is rethrown as GalleryClientException with a ServerStatusInfo.
 */
package com.elverel.dashboard.starters.servicecall;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.elverel.dashboard.starters.galleryclient.apimodel.DownloadUrl;
import com.elverel.dashboard.starters.galleryclient.apimodel.Product;
import com.elverel.dashboard.starters.galleryclient.apimodel.Products;
import com.elverel.dashboard.starters.galleryclient.apimodel.Tag;
import com.elverel.dashboard.starters.galleryclient.apimodel.Tags;
import com.elverel.dashboard.starters.galleryclient.exceptions.GalleryClientException;
import com.elverel.domain.LocalizationInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client library for the Tableau Gallery API.
 */
public class WorkbookTemplateGalleryClient {

  /**
   * Value of the "type" query parameter on the products listing.
   */
  public static final String TABLEAU_GALLERY_API_PARAM_TYPE_STARTER = "accelerator";

  private Logger m_logger = LoggerFactory.getLogger(WorkbookTemplateGalleryClient.class);
  /**
   * Built once in the constructor and reused for every call, including the GET of the download URL
   * the gallery returns.
   */
  private OkHttpClient m_httpClient;
  private String m_baseUrl;

  public WorkbookTemplateGalleryClient(IAppConfig app) {
    m_httpClient = getClient();
    // Read once at construction. HttpUrl must be able to parse it, because every gallery request
    // starts from it.
    m_baseUrl = app.getString("workbookTemplates.galleryApi.url");
    m_logger.info("Gallery API Endpoint: " + m_baseUrl);
  }

  /**
   * Calls the Gallery /products API to get workbook templates of type starter, with tag filtering
   * based on localization info and optional connection type.
   *
   * @param localizationInfo  localization of tenant for requested templates
   * @param connectionType optional filter of canonical connection type name to get a subset of templates
   * @return list of gallery Product objects
   * @throws GalleryClientException if the request or mapping the gallery response fails
   */
  public List<Product> getTemplates(LocalizationInfo localizationInfo,
                                    String connectionType) throws GalleryClientException {

    // A HashMap, so the order of query parameters in the URL is not fixed.
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("type", TABLEAU_GALLERY_API_PARAM_TYPE_STARTER);

    // Example: language "en" and connection type "mysql" give tag=en,mysql. If both are blank, the
    // tag parameter is left out entirely.
    String tagQueryParamValue =
        tagQueryParamValue(localizationInfo, connectionType);
    if(!StringUtils.isBlank(tagQueryParamValue)) {
      queryParams.put("tag", tagQueryParamValue);
    }

    Request request = requestBuilder("products", queryParams).build();
    return getTemplatesFromGalleryResponse(executeRequest(request));
  }

  /**
   * Calls the Gallery /products/{templateId}:getdownloadurl POST endpoint to retrieve a
   * url to download the template file from. Then calls that
   * url through a GET request and saves the response as a temporary file.
   * Returned file should be deleted by client when it is no longer needed.
   *
   * @param templateId the templateId we wish to download
   * @return template file downloaded from Gallery
   * @throws GalleryClientException if the id is blank, the request fails, or the file cannot be written
   */
  public File getTemplateFile(String templateId) throws GalleryClientException {

    StringBuilder templateDownloadUrl = new StringBuilder();
    Request request;

    // Checked before any network call. Blank covers null, "" and whitespace.
    if (StringUtils.isBlank(templateId)) {
      String errorMsgTemplateIdCannotBeNull = "Request precondition not met: templateId cannot be null";
      throw new GalleryClientException(errorMsgTemplateIdCannotBeNull,
          new ServerStatusInfo(
              new TableauErrorCode(1085525281),
              TableauErrorSource.System,
              TableauStatusCode.FAILED_PRECONDITION));
    }

    // OkHttp will not build a POST request without a body, so an empty octet-stream body is sent.
    RequestBody requestBody = RequestBody.create(
            "",
            MediaType.get("application/octet-stream")
    );

    // Example: id "123" gives the relative path "products/123:getdownloadurl". addPathSegments
    // splits on '/', so an id that contains slashes would add extra path segments.
    templateDownloadUrl.append("products").append("/").append(templateId).append(":getdownloadurl");

    request = requestBuilder(templateDownloadUrl.toString(), null)
            .method("POST", requestBody)
            .build();

    // The POST response is parsed as a DownloadUrl JSON object, and only its url field is used.
    String downloadUrl = getDownloadUrl(executeRequest(request));

    if (StringUtils.isBlank(downloadUrl)) {
      throw new GalleryClientException("Blank download url request received for: " +  request.url(),
              new ServerStatusInfo(
                      new TableauErrorCode(1452997856),
                      TableauErrorSource.System,
                      TableauStatusCode.UNKNOWN));
    }

    // The returned URL is absolute and is used as it is, not resolved against the base URL.
    HttpUrl fileUrl = HttpUrl.parse(downloadUrl)
            .newBuilder()
            .build();
    request = new Request.Builder()
            .url(fileUrl)
            .build();

    // This GET goes through the same status check and body buffering as the gallery calls, so the
    // whole file is held in memory before it is written.
    ResponseBody fileBody = executeRequest(request);

    // Writes a temporary file, which the caller owns and must delete.
    return downloadTemplateFile(fileBody);
  }

  /**
   * Calls the Gallery /tags API to get connection types, which will be filtered by lang
   *
   * @param localizationInfo  Language of connection type names
   * @return list of canonical connection type string names
   */
  public List<String> getConnectionTypes(LocalizationInfo localizationInfo) throws GalleryClientException {
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("lang", localizationInfo.getLanguageCode());
    // addQueryParameter encodes the space in this fixed type value.
    queryParams.put("type", "Connection Type");
    Request request = requestBuilder("tags", queryParams).build();

    return getConnectionTypesFromGalleryResponse(executeRequest(request));
  }

  /**
   * Joins the non-blank language code and connection type with a comma, language first. Returns
   * null when both are blank.
   */
  private String tagQueryParamValue(LocalizationInfo localizationInfo, String connectionType) {
    String tagQueryParamValue = null;
    String languageCode = localizationInfo.getLanguageCode();
    if (!StringUtils.isBlank(languageCode)) {
      tagQueryParamValue = languageCode;
    }

    if(!StringUtils.isBlank(connectionType)) {
      if (StringUtils.isBlank(tagQueryParamValue)) {
        tagQueryParamValue = connectionType;
      } else {
        tagQueryParamValue = tagQueryParamValue + "," + connectionType;
      }
    }
    return tagQueryParamValue;
  }

  private Request.Builder requestBuilder(String apiPath, Map<String, String> queryParams)  {
    HttpUrl.Builder urlBuilder = HttpUrl.parse(m_baseUrl).newBuilder();
    // An apiPath that contains slashes becomes several path segments. A null or empty query map
    // adds no parameters.
    if (!StringUtils.isBlank(apiPath)) {
      urlBuilder.addPathSegments(apiPath);
    }
    if (!MapUtils.isEmpty(queryParams)) {
      for (String queryParamKey : queryParams.keySet()) {
        urlBuilder.addQueryParameter(queryParamKey, queryParams.get(queryParamKey));
      }
    }
    return new Request.Builder().url(urlBuilder.build());
  }

  private ResponseBody executeRequest(Request request) throws GalleryClientException {
    // try-with-resources closes the response. peekBody copies up to Long.MAX_VALUE bytes into a
    // new body, so the returned body can still be read after the close.
    try (Response response = m_httpClient.newCall(request).execute()) {
      validateResponse(response);
      ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
      if(responseBody == null) {
        throw new GalleryClientException("Response body is unavailable for request: " + request.url(),
                new ServerStatusInfo(
                        new TableauErrorCode(1452997871),
                        TableauErrorSource.System,
                        TableauStatusCode.UNKNOWN));
      }
      return responseBody;
    } catch (IOException e) {
      throw new GalleryClientException("Failed to execute request to " + request.url(),
              new ServerStatusInfo(
                      new TableauErrorCode(-1009615992),
                      TableauErrorSource.System,
                      TableauStatusCode.UNKNOWN));
    }
  }

  private OkHttpClient getClient() {
    return new OkHttpClient.Builder()
        .build();
  }

  private void validateResponse(Response response) throws GalleryClientException {
    // isSuccessful accepts codes 200 to 299. Any other code, for example 404, gives the message
    // "Response code: 404".
    if(response.isSuccessful()) return;
    String errorMessage = String.format("Error response received from gallery. Response code: %d", response.code());
    throw new GalleryClientException(errorMessage,
            new ServerStatusInfo(
                    new TableauErrorCode(2126475834),
                    TableauErrorSource.System,
                    TableauStatusCode.UNKNOWN));
  }

  private String getDownloadUrl(ResponseBody responseBody) throws GalleryClientException {
    try {
      // Each call creates a new ObjectMapper; the parse helpers share no state.
      ObjectMapper objectMapper = new ObjectMapper();
      DownloadUrl downloadUrl = objectMapper.readValue(responseBody.string(), DownloadUrl.class);
      return downloadUrl.getUrl();
    } catch (Exception ex) {
      throw new GalleryClientException("Error parsing getDownloadUrl response: " + ex.getMessage(),
              new ServerStatusInfo(
                      new TableauErrorCode(-2031407731),
                      TableauErrorSource.System,
                      TableauStatusCode.UNKNOWN));
    }
  }

  private List<Product> getTemplatesFromGalleryResponse(ResponseBody responseBody) throws GalleryClientException {
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      Products products = objectMapper.readValue(responseBody.string(), Products.class);
      return products.getItems();
    } catch (Exception ex) {
      throw new GalleryClientException("Error parsing getTemplates response: " + ex.getMessage(),
              new ServerStatusInfo(
                      new TableauErrorCode(-2031407733),
                      TableauErrorSource.System,
                      TableauStatusCode.UNKNOWN));
    }
  }

  private List<String> getConnectionTypesFromGalleryResponse(ResponseBody responseBody) throws GalleryClientException {
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      Tags tags = objectMapper.readValue(responseBody.string(), Tags.class);
      List<String> connectionTypes = new ArrayList<>();
      // Canonical names are collected in response order. A null tags list throws a
      // NullPointerException, which the catch below converts.
      for (Tag tag : tags.getTags()) {
        connectionTypes.add(tag.getCanonicalName());
      }
      return connectionTypes;
    } catch (Exception ex) {
      throw new GalleryClientException("Error parsing getConnectionTypes response: " + ex.getMessage(),
              new ServerStatusInfo(
                      new TableauErrorCode(-2035659019),
                      TableauErrorSource.System,
                      TableauStatusCode.UNKNOWN));
    }
  }

  private File downloadTemplateFile(ResponseBody responseBody) throws GalleryClientException {
    try {
      // Created in the default temp directory with the .twbx suffix. If creation fails, there is
      // nothing to delete and the outer catch wraps the error.
      File templateFile = File.createTempFile("templateWorkbook-", ".twbx");

      try (BufferedSink sink = Okio.buffer(Okio.sink(templateFile))) {
        sink.writeAll(responseBody.source());
      } catch (IOException ex) {
        // A partly written file is removed before the error is rethrown, so the caller never
        // receives a truncated file. The outer catch then wraps the error.
        templateFile.delete();
        throw ex;
      }

      return templateFile;
    } catch (IOException ex) {
      throw new GalleryClientException("Error downloading template file: " + ex.getMessage(),
              new ServerStatusInfo(
                      new TableauErrorCode(-1291309299),
                      TableauErrorSource.System,
                      TableauStatusCode.UNKNOWN));
    }
  }
}

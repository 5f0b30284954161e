package com.elverel.features.client;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hides the details of dealing with http clients from launch control code like feature code and
 * model objects.
 *
 */
public class HttpClientWrapper {
  private static final Logger LOG = LoggerFactory.getLogger(HttpClientWrapper.class);
  private final HttpClient m_httpClient;

  public HttpClientWrapper(final HttpClient httpClient) {
    m_httpClient = httpClient;
  }

  /**
   * Does an HTTP PUT to the supplied target URI.
   *
   * @param targetUri
   *            URI to do the put.
   * @param datagram
   *            The data attached to the put.
   * @return Returns an {@link HttpResponseWrapper} instance.
   * @throws ClientProtocolException
   * @throws IOException
   */
  public HttpResponseWrapper doPut(final String targetUri, final Object datagram)
      throws ClientProtocolException, IOException {
    return doPut(targetUri, datagram, new HashMap<String, String>());
  }

  /**
   * Does an HTTP PUT to the supplied target URI.
   *
   * @param targetUri
   *            URI to do the put.
   * @param datagram
   *            The data attached to the put.
   * @param headers
   *            Any additional headers.
   * @return Returns an {@link HttpResponseWrapper} instance.
   * @throws ClientProtocolException
   * @throws IOException
   */
  public HttpResponseWrapper doPut(final String targetUri, final Object datagram,
      final Map<String, String> headers) throws ClientProtocolException,
      IOException {
    // Extra headers are added with addHeader, so a name that is already set ends up as two
    // headers, not a replacement.
    HttpPut request = new HttpPut(targetUri);
    request.addHeader("Content-Type", "application/json");
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      request.addHeader(entry.getKey(), entry.getValue());
    }

    try {
      // The JSON is pretty-printed, because stringify(Object) defaults to pretty output, and then
      // gzip-compressed.
      HttpEntity entity = new GzipCompressingEntity(new StringEntity(
          JacksonParsingUtility.stringify(datagram), Charsets.UTF_8));
      request.setEntity(entity);
      HttpResponseWrapper wrapper =
          new HttpResponseWrapper(m_httpClient.execute(request));
      // Response Body content must be read before the connection is released
      wrapper.getResponseBodyString();
      return wrapper;
    } finally {
      // This runs even when execute throws, so the connection is released on failure too.
      request.releaseConnection();
    }
  }

  /**
   * Does an HTTP Post to the supplied target URI with a form-urlencoded string datagram.
   *
   * @param targetUri
   *            URI to do the post.
   * @param datagram
   *            The data attached to the post.
   * @return Returns an {@link HttpResponseWrapper} instance.
   * @throws ClientProtocolException
   * @throws IOException
   */
  public HttpResponseWrapper doRawPost(final String targetUri, final String datagram)
      throws ClientProtocolException, IOException {
    // The datagram is sent exactly as given, so the caller must pass text that is already
    // form-encoded.
    HttpPost request = new HttpPost(targetUri);
    request.addHeader("Accept", "*/*");
    request.addHeader("Content-Type", "application/x-www-form-urlencoded");
    StringEntity stringEntity = new StringEntity(datagram, "UTF8");
    request.setEntity(stringEntity);
    HttpResponseWrapper wrapper =
        new HttpResponseWrapper(m_httpClient.execute(request));
    // Response Body content must be read before the connection is released
    wrapper.getResponseBodyString();
    request.releaseConnection();
    return wrapper;
  }

  /**
   * Does an HTTP Post to the supplied target URI.
   *
   * @param targetUri
   *            URI to do the post.
   * @param datagram
   *            The data attached to the post.
   * @return Returns an {@link HttpResponseWrapper} instance.
   * @throws ClientProtocolException
   * @throws IOException
   */
  public HttpResponseWrapper doPost(final String targetUri, final Object datagram)
      throws ClientProtocolException, IOException {
    return doPost(targetUri, datagram, new HashMap<String, String>());
  }

  /**
   * Does an HTTP Post to the supplied target URI.
   *
   * @param targetUri
   *            URI to do the post.
   * @param datagram
   *            The data attached to the post.
   * @param headers
   *            Any additional headers.
   * @return Returns an {@link HttpResponseWrapper} instance.
   * @throws ClientProtocolException
   * @throws IOException
   */
  public HttpResponseWrapper doPost(final String targetUri, final Object datagram,
                                    final Map<String, String> headers)
      throws ClientProtocolException, IOException {
    HttpPost request = new HttpPost(targetUri);
    request.addHeader("Content-Type", "application/json");
    request.addHeader("Accept", "application/json");
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      request.addHeader(entry.getKey(), entry.getValue());
    }

    // Unlike doPut, this body is sent without compression.
    HttpEntity entity =
        new StringEntity(JacksonParsingUtility.stringify(datagram), Charsets.UTF_8);
    request.setEntity(entity);
    HttpResponseWrapper wrapper =
        new HttpResponseWrapper(m_httpClient.execute(request));
    // Response Body content must be read before the connection is released
    wrapper.getResponseBodyString();
    request.releaseConnection();
    return wrapper;
  }

  /**
   * Executes an HTTP Get to a supplied target.
   *
   * @param targetUri
   *            The target of the GET.
   * @return An {@link HttpResponseWrapper}.
   * @throws ClientProtocolException
   * @throws IOException
   */
  public HttpResponseWrapper doGet(final String targetUri) throws ClientProtocolException,
      IOException {
    HttpGet request = new HttpGet(targetUri);
    request.addHeader("Accept", "application/json");
    HttpResponseWrapper wrapper =
        new HttpResponseWrapper(m_httpClient.execute(request));

    // Response Body content must be read to release the connection
    wrapper.getResponseBodyString();

    // The body was cached above, so the returned wrapper can still provide it after the connection
    // is released.
    request.releaseConnection();
    return wrapper;
  }
}

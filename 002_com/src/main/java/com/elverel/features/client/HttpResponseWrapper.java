package com.elverel.features.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;

/**
 * This class wraps the HTTP response so it can be mocked using something like EasyMock when testing
 * code that needs access to a launch control.
 *
 */
public class HttpResponseWrapper {
  private final HttpResponse m_response;

  private int m_statusCode;
  /**
   * The body is cached because an entity stream can be read only once.
   */
  private String m_cachedResponseBody = null;

  // Only used for testing, where we set the status code
  @VisibleForTesting
  public HttpResponseWrapper(final int statusCode) {
    m_response = null;
    m_statusCode = statusCode;
  }

  public HttpResponseWrapper(final HttpResponse response) {
    Preconditions.checkNotNull(response);
    m_response = response;
    m_statusCode = response.getStatusLine().getStatusCode();
  }

  /**
   * Grabs the response body as a string for analysis.
   *
   * @return The string as body.
   */
  public String getResponseBodyString() throws UnsupportedOperationException, IOException {
    if (null != m_cachedResponseBody) {
      return m_cachedResponseBody;
    }
    // With no entity this returns null, and the null is not cached.
    if (null == m_response || null == m_response.getEntity()) {
      return null;
    }
    InputStream inputStream = m_response.getEntity().getContent();

    StringWriter writer = new StringWriter();
    // The body is always decoded as UTF-8, whatever charset the response declares.
    IOUtils.copy(inputStream, writer, "UTF-8");
    m_cachedResponseBody = writer.toString();
    return m_cachedResponseBody;
  }

  /**
   * Status code response.
   *
   * @return The int status code.
   */
  public int getStatusCode() {
    return m_statusCode;
  }

  /**
   * Calling this reads and caches the body. With no entity and status 200 the result is
   * "200:null".
   */
  @Override
  public String toString() {
    String responseBody = null;

    try {
      responseBody = getResponseBodyString();

    } catch (final UnsupportedOperationException e) {
      e.printStackTrace();
    } catch (final IOException e) {
      e.printStackTrace();
    }

    return String.valueOf(getStatusCode()) + ":" + String.valueOf(responseBody);
  }
}

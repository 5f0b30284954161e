package com.elverel.features.client;

/**
 * Http exception thrown on a particular request. This is used for non-successful response.
 *
 */
public class FeatureServiceHttpException extends FeatureServiceException {

  private final int m_statusCode;

  private final String m_responseBodyString;

  /**
   * No message or cause is set. Status and body are available only through the getters.
   */
  public FeatureServiceHttpException(final int statusCode, final String responseBodyString) {
    super();
    m_statusCode = statusCode;
    m_responseBodyString = responseBodyString;
  }

  /**
   * Get status code of the response.
   *
   * @return status code as an integer
   */
  public int getStatusCode() {
    return m_statusCode;
  }

  /**
   * Get the response body as a string.
   *
   * @return the response body as a string.
   */
  public String getResponseBodyString() {
    return m_responseBodyString;
  }
}

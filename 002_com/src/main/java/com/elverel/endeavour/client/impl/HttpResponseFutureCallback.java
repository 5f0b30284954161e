package com.elverel.endeavour.client.impl;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

/**
 * Logs the outcome of a request of the pipeline: an error for a failure, a cancellation or a
 * response that is not 2xx. The description (a request id or what the request is for) goes into
 * each line.
 */
public class HttpResponseFutureCallback implements FutureCallback<HttpResponse> {
  private static final Logger logger = EndeavourLoggerFactory.getLogger(HttpResponseFutureCallback.class);

  private final String description;

  public HttpResponseFutureCallback(String description) {
    this.description = description;
  }

  @Override
  public void completed(HttpResponse response) {
    int status = response.getStatusLine().getStatusCode();
    if (status < 200 || status >= 300) {
      logger.error("{} request failed with {}", description, response.getStatusLine());
    } else {
      logger.debug("{} request completed with {}", description, response.getStatusLine());
    }
    EntityUtils.consumeQuietly(response.getEntity());
  }

  @Override
  public void failed(Exception ex) {
    logger.error("{} request failed", description, ex);
  }

  @Override
  public void cancelled() {
    logger.error("{} request cancelled", description);
  }
}

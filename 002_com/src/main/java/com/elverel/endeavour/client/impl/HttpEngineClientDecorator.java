/*
 * Forwards both the asynchronous and the blocking execute calls unchanged to the wrapped client,
 * so subclasses can override just the calls they need to change.
 */
package com.elverel.endeavour.client.impl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;

public abstract class HttpEngineClientDecorator implements HttpEngineClient {

  private HttpEngineClient decoratedHttpEngineClient;

  public HttpEngineClientDecorator(HttpEngineClient decoratedHttpEngineClient) {
    this.decoratedHttpEngineClient = decoratedHttpEngineClient;
  }

  /**
   * The returned future and the callback invocations come from the wrapped client.
   */
  public Future<HttpResponse> execute(HttpUriRequest request, FutureCallback<HttpResponse> futureCallback) {
    return decoratedHttpEngineClient.execute(request, futureCallback);
  }

  public HttpResponse execute(HttpUriRequest request) throws ExecutionException, InterruptedException {
    return decoratedHttpEngineClient.execute(request);
  }

}

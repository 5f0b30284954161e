package com.elverel.endeavour.client.impl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;

/** Sends the pipeline's HTTP requests to the endeavour service. */
public interface HttpEngineClient {

  /** Sends the request; the callback is told of the outcome. */
  Future<HttpResponse> execute(HttpUriRequest request, FutureCallback<HttpResponse> futureCallback);

  /** Sends the request and waits for the response. */
  HttpResponse execute(HttpUriRequest request) throws ExecutionException, InterruptedException;
}

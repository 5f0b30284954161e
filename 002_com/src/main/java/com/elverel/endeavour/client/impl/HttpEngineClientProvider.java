package com.elverel.endeavour.client.impl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;

/**
 * The one HTTP client of the pipeline: an asynchronous Apache client, started on first use and
 * shared by the stages, with connect and response timeouts so a silent service does not hold the
 * stages up.
 */
public final class HttpEngineClientProvider {
  private static final int TIMEOUT_MILLISECONDS = 30_000;
  private static volatile HttpEngineClient instance;

  public static HttpEngineClient get() {
    HttpEngineClient client = instance;
    if (client == null) {
      synchronized (HttpEngineClientProvider.class) {
        client = instance;
        if (client == null) {
          client = new AsyncHttpEngineClient();
          instance = client;
        }
      }
    }
    return client;
  }

  private HttpEngineClientProvider() {}

  private static final class AsyncHttpEngineClient implements HttpEngineClient {
    private final CloseableHttpAsyncClient client;

    AsyncHttpEngineClient() {
      RequestConfig config = RequestConfig.custom()
          .setConnectTimeout(TIMEOUT_MILLISECONDS)
          .setConnectionRequestTimeout(TIMEOUT_MILLISECONDS)
          .setSocketTimeout(TIMEOUT_MILLISECONDS)
          .build();
      client = HttpAsyncClients.custom()
          .setDefaultRequestConfig(config)
          .useSystemProperties()
          .setThreadFactory(r -> {
            // Daemon threads, so the telemetry client never keeps the process from exiting.
            Thread thread = new Thread(r, "endeavour-http");
            thread.setDaemon(true);
            return thread;
          })
          .build();
      client.start();
    }

    @Override
    public Future<HttpResponse> execute(HttpUriRequest request, FutureCallback<HttpResponse> futureCallback) {
      return client.execute(request, futureCallback);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws ExecutionException, InterruptedException {
      return client.execute(request, null).get();
    }
  }
}

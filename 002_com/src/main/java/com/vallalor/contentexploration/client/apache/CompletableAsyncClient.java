/*
 * Adapts the callback-based execute of Apache's asynchronous HTTP client to a CompletableFuture.
 * Each request gets a fresh future, which the callback completes with the response, completes
 * exceptionally with the failure, or cancels.
 */
package com.vallalor.contentexploration.client.apache;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

/**
 * An (already started) asynchronous HTTP client whose requests complete futures.
 */
public class CompletableAsyncClient {

    private final CloseableHttpAsyncClient m_client;

    public CompletableAsyncClient(CloseableHttpAsyncClient client) {
        m_client = Objects.requireNonNull(client, "client");
    }

    public CompletableFuture<HttpResponse> execute(HttpUriRequest request) {
        final CompletableFuture<HttpResponse> result = new CompletableFuture<>();
        m_client.execute(request, new FutureCallback<HttpResponse>() {
            @Override
            public void completed(HttpResponse response) {
                result.complete(response);
            }

            @Override
            public void failed(Exception e) {
                result.completeExceptionally(e);
            }

            @Override
            public void cancelled() {
                // cancel(false) completes the future with a CancellationException, so callers that
                // wait or join see the cancellation as an exception.
                result.cancel(false);
            }
        });
        return result;
    }
}

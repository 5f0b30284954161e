/*
 * Builds the AllegroHttpAsyncEngine as an anonymous class over one Apache CloseableHttpAsyncClient
 * with a pooled connection manager. start must be called before execute, because the async client
 * refuses requests until it has started. start returns the engine, so the two calls can be
 * chained.
 */
package com.elverel.allegro.api.v2.client;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.nio.reactor.IOReactorException;

/**
 * Builds the async engine: an Apache async HTTP client over a pooled connection manager.
 */
final class AllegroHttpAsyncEngineFactory {
    private static final int MAX_CONNECTIONS = 200;

    private AllegroHttpAsyncEngineFactory() {
    }

    static AllegroHttpAsyncEngine create() throws IOReactorException {
        // Creating the I/O reactor can fail with IOReactorException, which create passes on to its
        // caller.
        PoolingNHttpClientConnectionManager connectionManager =
                new PoolingNHttpClientConnectionManager(new DefaultConnectingIOReactor());
        connectionManager.setMaxTotal(MAX_CONNECTIONS);
        // The per-route limit equals the total, so a single host can use all 200 connections
        // instead of the library's much smaller per-route default.
        connectionManager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
        CloseableHttpAsyncClient client = HttpAsyncClients.custom().setConnectionManager(connectionManager).build();
        return new AllegroHttpAsyncEngine() {
            @Override
            public AllegroHttpAsyncEngine start() {
                client.start();
                return this;
            }

            @Override
            public Future<HttpResponse> execute(HttpUriRequest request, FutureCallback<HttpResponse> callback) {
                // The client's I/O threads invoke the callback, and the returned future completes
                // with the same reply.
                return client.execute(request, callback);
            }
        };
    }
}

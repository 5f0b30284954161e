/*
 * Async HTTP executor used by the client: start readies it, and execute sends a request and
 * reports through the callback and the future.
 */
package com.elverel.allegro.api.v2.client;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;

interface AllegroHttpAsyncEngine {
    AllegroHttpAsyncEngine start();
    Future<HttpResponse> execute(HttpUriRequest request, FutureCallback<HttpResponse> callback);
}

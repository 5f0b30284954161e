/*
 * Runs one query through the Apollo client and blocks the calling thread until a callback reports
 * a reply or a failure. Subclasses call makeQuery. The client comes from the BuildApolloClient
 * given to the constructor and is fetched again on each call.
 */
package com.elverel.catalog;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.request.RequestHeaders;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Base of the query groups: runs one query with the caller's headers and waits for the reply.
 * A failed request comes out as the ApolloException that ended it.
 */
public abstract class Queries {
  private final BuildApolloClient apolloClient;

  protected Queries(BuildApolloClient apolloClient) {
    this.apolloClient = apolloClient;
  }

  protected <D extends Operation.Data, V extends Operation.Variables> IResponse<D> makeQuery(
      Map<String, String> headers, Query<D, D, V> query) throws Exception {
    CompletableFuture<Response<D>> reply = new CompletableFuture<>();
    // The call is enqueued asynchronously, and the CompletableFuture turns the callback into a
    // value the calling thread can wait for.
    apolloClient.getApolloClient().query(query).toBuilder()
        .requestHeaders(RequestHeaders.builder().addHeaders(headers).build())
        .build()
        .enqueue(new ApolloCall.Callback<D>() {
          @Override
          public void onResponse(Response<D> response) {
            reply.complete(response);
          }

          @Override
          public void onFailure(ApolloException e) {
            reply.completeExceptionally(e);
          }
        });
    final Response<D> response;
    try {
      // get() has no timeout, so this waits until one of the two callbacks runs; an interrupt
      // comes out as InterruptedException.
      response = reply.get();
    } catch (ExecutionException e) {
      // Unwraps the failure handed to onFailure so callers see the ApolloException itself; any
      // other cause stays wrapped in the ExecutionException.
      if (e.getCause() instanceof ApolloException) {
        throw (ApolloException) e.getCause();
      }
      throw e;
    }
    return new IResponse<D>() {
      @Override
      public D getData() {
        return response.getData();
      }

      @Override
      public List<Error> getErrors() {
        // A reply without errors gives an empty list, never null.
        return response.getErrors() == null ? Collections.emptyList() : response.getErrors();
      }
    };
  }
}

package com.elverel.domain.content.datasources.tdsservice.utils;

import io.grpc.stub.StreamObserver;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Defines a stream observer that only allows the streaming observable to set a single value.
 *
 * @param <T> the type of the streamed result from the observable
 */
public class SingleResponseStreamObserver<T> implements StreamObserver<T> {

    final CompletableFuture<T> m_futureResponse = new CompletableFuture<>();
    T m_responseValue = null;

    @Override
    public void onNext(T value) {
        // A second onNext fails the future. A later onCompleted cannot replace that failure,
        // because a CompletableFuture completes only once.
        if (m_responseValue == null) {
            m_responseValue = value;
        } else {
            Exception exception = new IllegalStateException(
                    "The response has already been set. Only one response is expected");
            m_futureResponse.completeExceptionally(exception);
        }

    }

    @Override
    public void onError(Throwable t) {
        m_futureResponse.completeExceptionally(t);
    }

    @Override
    public void onCompleted() {
        // If no value arrived before completion, the future completes with null.
        m_futureResponse.complete(m_responseValue);
    }

    public Future<T> getResponse() {
        return m_futureResponse;
    }
}

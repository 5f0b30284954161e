/*
 * FutureCallback for one Apache async HTTP request. Whichever of completed, failed or cancelled
 * the client calls logs the request id and the elapsed time. It also records the outcome word that
 * toString returns and counts down the optional latch. A caller waiting on the latch is therefore
 * released on every ending, whether the request succeeded or not.
 */
package com.elverel.allegro.api.v2.client;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import org.apache.http.HttpResponse;
import org.apache.http.concurrent.FutureCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs how one request to the http bridge service ended and how long it took. When given a latch,
 * counts it down once the request has ended in any way.
 */
public class AllegroAsyncHttpRequestCompletionHandler implements FutureCallback<HttpResponse> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AllegroAsyncHttpRequestCompletionHandler.class);

    private final String m_requestId;
    private final Instant m_startTime;
    private final CountDownLatch m_latch;
    private final Supplier<String> m_failureMessage;
    /**
     * Volatile because the callback runs on the HTTP client's I/O thread while toString may be
     * called from another thread; it reads "pending" until an ending is recorded.
     */
    private volatile String m_outcome = "pending";

    public AllegroAsyncHttpRequestCompletionHandler(String requestId, Instant startTime) {
        this(requestId, startTime, null, null);
    }

    public AllegroAsyncHttpRequestCompletionHandler(String requestId, Instant startTime, CountDownLatch latch,
                                             Supplier<String> failureMessage) {
        m_requestId = requestId;
        m_startTime = startTime;
        m_latch = latch;
        m_failureMessage = failureMessage;
    }

    @Override
    public void completed(HttpResponse response) {
        m_outcome = "completed";
        LOGGER.info("requestId: {}, status: {}, elapsed ms: {}", m_requestId,
                response.getStatusLine().getStatusCode(), elapsedMillis());
        countDown();
    }

    @Override
    public void failed(Exception ex) {
        m_outcome = "failed";
        // The supplier is called only on failure, so building the message costs nothing otherwise;
        // without a supplier a fixed message is logged.
        String message = m_failureMessage == null ? "Allegro HTTP request failed" : m_failureMessage.get();
        // Passing the exception as the last argument, after the placeholders, makes SLF4J log its
        // stack trace.
        LOGGER.warn("requestId: {}, {}, elapsed ms: {}", m_requestId, message, elapsedMillis(), ex);
        countDown();
    }

    @Override
    public void cancelled() {
        m_outcome = "cancelled";
        LOGGER.info("requestId: {} cancelled, elapsed ms: {}", m_requestId, elapsedMillis());
        countDown();
    }

    private long elapsedMillis() {
        // Measured from the start time the caller passed in, so a start 250 ms ago logs 250.
        return Duration.between(m_startTime, Instant.now()).toMillis();
    }

    private void countDown() {
        if (m_latch != null) {
            m_latch.countDown();
        }
    }

    @Override
    public String toString() {
        return m_outcome;
    }
}

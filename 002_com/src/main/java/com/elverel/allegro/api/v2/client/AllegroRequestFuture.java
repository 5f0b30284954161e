package com.elverel.allegro.api.v2.client;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The pending answer to one request sent to the http bridge service. get() waits for the reply and
 * decodes it; a server error comes out as the AllegroClientException mapped from its code.
 */
public interface AllegroRequestFuture<T> {
    String getRequestId();

    boolean isDone();

    T get() throws IOException, ExecutionException, InterruptedException, AllegroClientException;

    T get(long timeout, TimeUnit unit)
            throws IOException, ExecutionException, InterruptedException, TimeoutException, AllegroClientException;
}

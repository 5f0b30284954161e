package com.elverel.allegro.api.v2.client;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;

/**
 * Wraps the future of the HTTP reply with the code that decodes the reply once it has come.
 */
public class AllegroRequestFutureImpl<T> implements AllegroRequestFuture<T> {

    /**
     * Reads the result out of the completed reply.
     */
    public interface ResponseDecoder<T> {
        T decode() throws IOException, ExecutionException, InterruptedException, AllegroClientException;
    }

    private final String m_requestId;
    private final Future<HttpResponse> m_httpResponseFuture;
    private final AllegroAsyncHttpRequestCompletionHandler m_completionHandler;
    private final ResponseDecoder<T> m_decoder;

    public AllegroRequestFutureImpl(String requestId, Future<HttpResponse> httpResponseFuture,
                             AllegroAsyncHttpRequestCompletionHandler completionHandler, ResponseDecoder<T> decoder) {
        m_requestId = requestId;
        m_httpResponseFuture = httpResponseFuture;
        m_completionHandler = completionHandler;
        m_decoder = decoder;
    }

    @Override
    public String getRequestId() {
        return m_requestId;
    }

    @Override
    public boolean isDone() {
        return m_httpResponseFuture.isDone();
    }

    @Override
    public T get() throws IOException, ExecutionException, InterruptedException, AllegroClientException {
        return m_decoder.decode();
    }

    @Override
    public T get(long timeout, TimeUnit unit)
            throws IOException, ExecutionException, InterruptedException, TimeoutException, AllegroClientException {
        // Waits with the time limit first; the decoder then finds the reply already there.
        m_httpResponseFuture.get(timeout, unit);
        return m_decoder.decode();
    }

    @Override
    public String toString() {
        return "AllegroRequestFuture[" + m_requestId + ", " + m_completionHandler + "]";
    }
}

package com.vallalor.collections.client.apache;

import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

/**
 * An (already started) asynchronous HTTP client whose requests complete futures, for the
 * collections client; the same as the content exploration client's.
 */
public class CompletableAsyncClient extends com.vallalor.contentexploration.client.apache.CompletableAsyncClient {

    public CompletableAsyncClient(CloseableHttpAsyncClient client) {
        super(client);
    }
}

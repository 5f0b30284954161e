/*
 * ConfigurationRequests.checkTokenBucketIds throws this when the id batch, or its list, is null or
 * empty; it carries only its message.
 */
package com.elverel.allegro.api.v2.client.exceptions;

import com.elverel.allegro.api.v2.client.AllegroClientException;

public class AllegroEmptyTokenBucketIdCollectionException extends AllegroClientException {

    public AllegroEmptyTokenBucketIdCollectionException(String msg) {
        super(msg);
    }
}

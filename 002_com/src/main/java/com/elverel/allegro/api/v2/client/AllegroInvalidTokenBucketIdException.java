/*
 * Thrown for descriptor-not-found or invalid-descriptor server errors.
 */
package com.elverel.allegro.api.v2.client;

public class AllegroInvalidTokenBucketIdException extends AllegroClientException {

    public AllegroInvalidTokenBucketIdException(String msg) {
        super(msg);
    }
}

/*
 * A subtype of AllegroClientException carrying only a message, so callers can catch it on its own.
 */
package com.elverel.allegro.api.v2.client;

public class AllegroTokenBucketMaxDurationExceededException extends AllegroClientException {

    public AllegroTokenBucketMaxDurationExceededException(String msg) {
        super(msg);
    }
}

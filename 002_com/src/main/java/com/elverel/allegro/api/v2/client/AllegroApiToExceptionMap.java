/*
 * Singleton mapper from a server error code and message to the client exception that callers
 * catch.
 */
package com.elverel.allegro.api.v2.client;

import com.elverel.allegro.api.v1.model.AllegroApiErrorCode;

/**
 * Turns the error code of a server reply into the client exception callers catch.
 */
final class AllegroApiToExceptionMap {
    private static final AllegroApiToExceptionMap INSTANCE = new AllegroApiToExceptionMap();

    private AllegroApiToExceptionMap() {
    }

    static AllegroApiToExceptionMap getInstance() {
        return INSTANCE;
    }

    AllegroClientException createException(AllegroApiErrorCode code, String message) {
        // A reply without a code keeps just the message.
        if (code == null) {
            return new AllegroClientException(message);
        }
        switch (code) {
            // Both descriptor errors become AllegroInvalidTokenBucketIdException with the bare
            // message. Every other code becomes a plain AllegroClientException with the code as a
            // prefix, for example "REQUEST_TIMEOUT: took too long".
            case DESCRIPTOR_NOT_FOUND_ERROR:
            case REDIS_INVALID_DESCRIPTOR_ERROR:
                return new AllegroInvalidTokenBucketIdException(message);
            default:
                return new AllegroClientException(code + ": " + message);
        }
    }
}

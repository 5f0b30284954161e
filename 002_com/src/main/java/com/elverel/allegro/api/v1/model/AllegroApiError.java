/*
 * Pairs an AllegroApiErrorCode with a message; on the client, AllegroApiToExceptionMap turns this
 * code and message into the exception thrown to callers.
 */
package com.elverel.allegro.api.v1.model;

/**
 * Body of an error reply.
 */
public class AllegroApiError {
    private AllegroApiErrorCode code;
    private String message;

    private AllegroApiError() {
    }

    public AllegroApiError(AllegroApiErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public AllegroApiErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

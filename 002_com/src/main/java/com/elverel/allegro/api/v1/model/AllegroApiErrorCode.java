package com.elverel.allegro.api.v1.model;

import org.springframework.http.HttpStatus;

/**
 * Error codes sent in an {@link AllegroApiError}, each tied to the HTTP status of the reply.
 */
public enum AllegroApiErrorCode {
    BAD_REQUEST(HttpStatus.BAD_REQUEST),
    REDIS_INVALID_DESCRIPTOR_ERROR(HttpStatus.BAD_REQUEST),
    DESCRIPTOR_NOT_FOUND_ERROR(HttpStatus.NOT_FOUND),
    REQUEST_TIMEOUT(HttpStatus.REQUEST_TIMEOUT),
    INTERNAL_SERVER_ERROR(HttpStatus.INTERNAL_SERVER_ERROR);

    private final HttpStatus httpStatus;

    AllegroApiErrorCode(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}

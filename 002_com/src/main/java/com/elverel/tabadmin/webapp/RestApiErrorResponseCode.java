package com.elverel.tabadmin.webapp;

import org.springframework.http.HttpStatus;

/**
 * The error codes of the controller's REST API: the HTTP status times 1000 plus a number that tells
 * errors of one status apart, so value / 1000 gives the status back.
 */
public enum RestApiErrorResponseCode {
    VALIDATION_FAILED(400000),
    INVALID_TOPOLOGY(400001),
    UNAUTHORIZED(401000),
    FORBIDDEN(403000),
    INSUFFICIENT_LICENSE(403001),
    NOT_FOUND(404000),
    CONFLICT(409000),
    INTERNAL_SERVER_ERROR(500000),
    ZOOKEEPER_SERVICE_UNAVAILABLE(503000);

    private final int m_value;

    RestApiErrorResponseCode(int value) {
        m_value = value;
    }

    public int getValue() {
        return m_value;
    }

    public HttpStatus getHttpStatus() {
        return HttpStatus.valueOf(m_value / 1000);
    }
}

package com.elverel.server.status.reporting;

/**
 * HTTP status codes that the data server replies with.
 */
public enum HttpStatusCode {
    SC_OK(200),
    SC_ACCEPTED(202),
    SC_GONE(410);

    private final int m_code;

    HttpStatusCode(int code) {
        m_code = code;
    }

    public int getCode() {
        return m_code;
    }
}

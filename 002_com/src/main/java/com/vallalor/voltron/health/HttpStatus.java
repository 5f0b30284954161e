package com.vallalor.voltron.health;

/** The HTTP statuses a health answer is given with. */
public enum HttpStatus {
    OK(200),
    SERVICE_UNAVAILABLE(503);

    private final int m_code;

    HttpStatus(int code) {
        m_code = code;
    }

    public int getCode() {
        return m_code;
    }
}

package com.elverel.tim.client;

/**
 * A failed call of the template service, with the HTTP status of its answer (0 when no answer
 * came).
 */
public class ApiException extends Exception {
    private final int m_code;

    public ApiException(String message, Throwable cause, int code) {
        super(message, cause);
        m_code = code;
    }

    public ApiException(int code, String message) {
        this(message, null, code);
    }

    public int getCode() {
        return m_code;
    }
}

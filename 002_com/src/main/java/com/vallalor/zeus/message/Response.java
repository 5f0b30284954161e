package com.vallalor.zeus.message;

import com.vallalor.zeus.domain.ZeusError;

import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * An answer of the account service: the HTTP status, the record it returned (null when none) and
 * the errors it reported (empty when none).
 */
public class Response<T> {
    private final HttpStatus m_httpStatus;
    private final T m_record;
    private final List<ZeusError> m_errors;

    protected Response(HttpStatus httpStatus, T record, List<ZeusError> errors) {
        m_httpStatus = httpStatus;
        m_record = record;
        m_errors = errors == null ? List.of() : List.copyOf(errors);
    }

    public HttpStatus getHttpStatus() {
        return m_httpStatus;
    }

    public T getRecord() {
        return m_record;
    }

    public List<ZeusError> getErrors() {
        return m_errors;
    }
}

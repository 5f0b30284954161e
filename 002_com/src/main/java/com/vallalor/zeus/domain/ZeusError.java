/*
 * Holds one entry of the account service's errors array. Jackson builds it through the annotated
 * constructor and writes it back under the same "code" and "message" keys, and toString joins them
 * as "code: message".
 */
package com.vallalor.zeus.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/** An error the account service reports. */
public final class ZeusError {
    private final String m_code;
    private final String m_message;

    @JsonCreator
    public ZeusError(@JsonProperty("code") String code, @JsonProperty("message") String message) {
        m_code = code;
        m_message = message;
    }

    @JsonProperty("code")
    public String getCode() {
        return m_code;
    }

    @JsonProperty("message")
    public String getMessage() {
        return m_message;
    }

    @Override
    public String toString() {
        return m_code + ": " + m_message;
    }
}

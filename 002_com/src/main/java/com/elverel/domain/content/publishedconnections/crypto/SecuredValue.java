package com.elverel.domain.content.publishedconnections.crypto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** One key and value of {@link SecuredValues}, written to JSON as {"key": ..., "value": ...}. */
public class SecuredValue implements Serializable {
    private final String m_key;
    private final String m_value;

    @JsonCreator
    public SecuredValue(@JsonProperty("key") String key, @JsonProperty("value") String value) {
        m_key = key;
        m_value = value;
    }

    public String getKey() {
        return m_key;
    }

    public String getValue() {
        return m_value;
    }
}

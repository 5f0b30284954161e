package com.elverel.api.webclient.impl;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One key and value pair of a web client request, such as a context parameter of shared content.
 */
public class KeyValueViewModel {
    private final String m_key;
    private final String m_value;

    @JsonCreator
    public KeyValueViewModel(@JsonProperty("key") String key, @JsonProperty("value") String value) {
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

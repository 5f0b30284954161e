package com.vallalor.collections.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A value of a field and how many collections have it (a facet count).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class FieldValue {

    private final String m_value;
    private final Integer m_count;

    @JsonCreator
    public FieldValue(@JsonProperty("value") String value, @JsonProperty("count") Integer count) {
        m_value = value;
        m_count = count;
    }

    public String getValue() {
        return m_value;
    }

    public Integer getCount() {
        return m_count;
    }
}

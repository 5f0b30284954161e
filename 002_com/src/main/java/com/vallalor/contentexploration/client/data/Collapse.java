package com.vallalor.contentexploration.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Collapses the results of a browse on a field: one result per value of the field, with the number
 * of results collapsed into it.
 */
public class Collapse {

    private final String m_field;

    @JsonCreator
    public Collapse(@JsonProperty("field") String field) {
        m_field = field;
    }

    @JsonProperty("field")
    public String getField() {
        return m_field;
    }
}

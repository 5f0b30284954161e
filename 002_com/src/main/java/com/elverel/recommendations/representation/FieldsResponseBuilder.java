/*
 * Collects field responses in the order they are added and wraps them into a FieldsResponse when
 * build is called.
 */
package com.elverel.recommendations.representation;

import com.elverel.domain.recommendations.FieldResponse;
import com.elverel.domain.recommendations.FieldsResponse;

import java.util.ArrayList;
import java.util.List;

public class FieldsResponseBuilder {

    private final List<FieldResponse> m_fields;

    public FieldsResponseBuilder() {
        m_fields = new ArrayList<>();
    }

    /**
     * Returns this builder so additions can be chained.
     */
    public FieldsResponseBuilder addField(FieldResponse field) {
        m_fields.add(field);
        return this;
    }

    public FieldsResponse build() {
        return new FieldsResponse(m_fields);
    }
}

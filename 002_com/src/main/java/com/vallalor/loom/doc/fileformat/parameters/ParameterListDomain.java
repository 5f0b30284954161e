/*
 * Limits a parameter to a fixed list of values, compares them by the parameter's type, and reads
 * and writes that list as JSON. The list is copied and made unmodifiable, so later changes to the
 * caller's list do not reach the domain, and a null list gives an empty one.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One of the listed values ({@code "values":[{"value":..,"displayValue":..}]}).
 */
public class ParameterListDomain extends ParameterDomain {

    private final List<ParameterListEntry> m_values;

    public ParameterListDomain(List<ParameterListEntry> values) {
        m_values = values == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(values));
    }

    public List<ParameterListEntry> getValues() {
        return m_values;
    }

    @Override
    public boolean contains(String type, String value) {
        // Matching goes by type, so for an integer parameter an entry "05" matches the value "5";
        // an empty list contains no value.
        return m_values.stream().anyMatch(entry -> ParameterValues.sameValue(type, entry.getValue(), value));
    }

    @Override
    protected String getTypeName() {
        return "list";
    }

    @Override
    protected void writeTo(ObjectNode json) {
        final ArrayNode values = json.putArray("values");
        for (ParameterListEntry entry : m_values) {
            values.addObject().put("value", entry.getValue()).put("displayValue", entry.getDisplayValue());
        }
    }

    static ParameterListDomain read(JsonNode json) {
        final List<ParameterListEntry> values = new ArrayList<>();
        for (JsonNode entry : json.path("values")) {
            // An entry may also be a bare value, e.g. "a", and then its display text is the value
            // itself. An object entry without a displayValue also falls back to its value.
            final String value = entry.isObject() ? entry.path("value").asText(null) : entry.asText(null);
            final String display = entry.isObject() ? entry.path("displayValue").asText(value) : value;
            values.add(new ParameterListEntry(value, display));
        }
        return new ParameterListDomain(values);
    }
}

/*
 * Renames a field through a lookup map, returning the field itself when the map has no entry for
 * it.
 */
package com.elverel.search;

import java.util.Map;

public class FieldMapper {
    private final Map<String, String> m_fieldMap;

    public FieldMapper(Map<String, String> fieldMap) {
        m_fieldMap = fieldMap;
    }

    public String map(String field) {
        return m_fieldMap.getOrDefault(field, field);
    }
}

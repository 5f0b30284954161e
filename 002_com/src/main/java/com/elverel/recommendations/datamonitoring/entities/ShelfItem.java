/*
 * Immutable field placed on a shelf, with a field name, a display name and an optional encoding
 * type. It is built from strings or from a JSON object node. Equality and hashing cover all three
 * values, and Jackson writes its properties in alphabetical order.
 */
package com.elverel.recommendations.datamonitoring.entities;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

@JsonPropertyOrder(alphabetic = true)
public class ShelfItem {

    private final String m_fieldName;
    private final String m_displayName;
    private final String m_encodingType;

    /**
     * Parameter order is field name, encoding type, display name, unlike the declaration order of
     * the fields.
     */
    public ShelfItem(String fieldName,
                     String encodingType,
                     String displayName) {
        this.m_fieldName = fieldName;
        this.m_encodingType = encodingType;
        this.m_displayName = displayName;
    }

    /**
     * A missing encodingType key becomes null, but a missing fieldName or displayName makes get
     * return null and asText throw NullPointerException.
     */
    public ShelfItem(JsonNode itemNode) {
        this(
                itemNode.get("fieldName").asText(),
                itemNode.has("encodingType") ? itemNode.get("encodingType").asText() : null,
                itemNode.get("displayName").asText()
        );
    }

    public String getFieldName() {
        return m_fieldName;
    }

    public String getEncodingType() {
        return m_encodingType;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShelfItem)) {
            return false;
        }
        ShelfItem shelfItem = (ShelfItem) o;
        // Objects.equals is used for the encoding type because it alone may be null.
        return m_fieldName.equals(shelfItem.getFieldName())
               && Objects.equals(m_encodingType, shelfItem.getEncodingType())
               && m_displayName.equals(shelfItem.getDisplayName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_fieldName, m_encodingType, m_displayName);
    }
}

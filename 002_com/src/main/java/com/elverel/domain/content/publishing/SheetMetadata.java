/*
 * Holds a sheet's name and id as an immutable value that Jackson writes and reads under the keys
 * sheetName and sheetId.
 */
package com.elverel.domain.content.publishing;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SheetMetadata {
    private static final String SHEET_NAME_FIELD = "sheetName";
    private static final String SHEET_ID_FIELD = "sheetId";

    @JsonProperty(SHEET_NAME_FIELD)
    private final String m_sheetName;

    // The identifier of a sheet within a workbook.
    @JsonProperty(SHEET_ID_FIELD)
    private final String m_sheetId;

    /**
     * The parameter annotations use the same keys as the fields, so JSON maps onto this
     * constructor. Either value may be null.
     */
    public SheetMetadata(@JsonProperty(SHEET_NAME_FIELD) final String sheetName, @JsonProperty(SHEET_ID_FIELD) final String sheetId) {
        m_sheetName = sheetName;
        m_sheetId = sheetId;
    }

    public String getSheetName() {
        return m_sheetName;
    }

    public String getSheetId() {
        return m_sheetId;
    }

    @Override
    public boolean equals(final Object other) {
        // Reflection compares both fields, so two instances are equal only when both name and id
        // match. hashCode uses the same fields to stay consistent.
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}

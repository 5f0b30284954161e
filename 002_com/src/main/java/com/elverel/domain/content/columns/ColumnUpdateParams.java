/*
 * Mutable holder for a column description update; the description stays null until setDescription
 * is called.
 */
package com.elverel.domain.content.columns;

public class ColumnUpdateParams {
    private String m_description;

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }
}

/*
 * Immutable pair of a column name and its description, set once in the constructor and read
 * through two getters.
 */
package com.elverel.api.webclient.viewmodels;

public class ColumnViewModel
{
    private final String m_columnName;
    private final String m_columnDescription;

    public ColumnViewModel( String columnName, String columnDescription )
    {
        m_columnName = columnName;
        m_columnDescription = columnDescription;
    }

    public String getColumnName() { return m_columnName; }

    public String getColumnDescription() { return m_columnDescription; }

}

/*
 * Holds the column names for a column-removal request; the given list is stored and returned as
 * is.
 */
package com.elverel.domain.content.flows.authoring.clean;

import java.util.List;

public class RemoveColumns
{
    public RemoveColumns(List<String> columns)
    {
        this.m_columns = columns;
    }
    private final List<String> m_columns;
    public List<String> getColumns()
    {
        return m_columns;
    }
}

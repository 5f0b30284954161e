/*
 * Value object combining a table's name, full name, site id and column parameter list into one
 * key. Its equals and hashCode both cover all four fields, so it can serve as a hash map or set
 * key; the fields are final and set only by the constructor.
 */
package com.elverel.domain.content.tables;

import com.elverel.domain.content.columns.ColumnParams;

import java.util.List;
import java.util.Objects;

public class TableKey
{
    private final String m_name;
    private final String m_fullName;
    private final int m_siteId;
    private final List<ColumnParams> m_columnParams;

    public TableKey(String name, String fullName, int siteId, List<ColumnParams> columnParams)
    {
        m_name = name;
        m_fullName = fullName;
        m_siteId = siteId;
        m_columnParams = columnParams;
    }

    private String getName()
    {
        return m_name;
    }

    private String getFullName()
    {
        return m_fullName;
    }

    private int getSiteId()
    {
        return m_siteId;
    }

    private List<ColumnParams> getColumnParams()
    {
        return m_columnParams;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Compares getClass rather than using instanceof, so a subclass instance never equals a
        // TableKey; the column list compares with List.equals, element by element and in order.
        if (o == null || getClass() != o.getClass()) return false;
        TableKey tableKey = (TableKey) o;
        return m_siteId == tableKey.m_siteId &&
                Objects.equals(m_name, tableKey.m_name) &&
                Objects.equals(m_fullName, tableKey.m_fullName) &&
                Objects.equals(m_columnParams, tableKey.m_columnParams);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_name, m_fullName, m_siteId, m_columnParams);
    }
}

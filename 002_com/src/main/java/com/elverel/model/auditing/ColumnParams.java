package com.elverel.model.auditing;

/**
 * This is a wrapper around the parameters that a column is stored with.
 */
public class ColumnParams {
    /**
     * All three fields are boxed and may be null; the constructor stores whatever it is given
     * without checks.
     */
    private Integer m_siteId;
    private Integer m_columnId;
    private String m_columnName;

    /**
     * The most basic constructor for the ColumnParams class.
     * 
     * @param siteId
     *            The site id of which site this row's column belongs to.
     * @param columnId
     *            The id of the column.
     * @param columnName
     *            The name of the column.
     */
    public ColumnParams(Integer siteId, Integer columnId, String columnName) {
        this.m_siteId = siteId;
        this.m_columnId = columnId;
        this.m_columnName = columnName;
    }

    /**
     * No setters exist, so values are fixed at construction.
     */
    public Integer getSiteId() {
        return m_siteId;
    }

    public Integer getColumnId() {
        return m_columnId;
    }

    public String getColumnName() {
        return m_columnName;
    }
}

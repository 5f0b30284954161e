package com.elverel.api.webclient.viewmodels.publishedConnections;

import com.elverel.domain.content.publishedconnections.DataType;

/**
 * View model for a column of a published connection table.
 */
public class PublishedConnectionColumnViewModel {
    private final String  m_luid;
    /**
     * name and dataType describe the column as presented. The physical pair below describes the
     * underlying column and is stored separately, so the two pairs can hold different values.
     */
    private final String  m_name;
    private final String  m_physicalColumnName;
    private final DataType  m_dataType;
    private final DataType  m_physicalColumnDataType;
    /**
     * Because isExcluded() uses the is prefix, JavaBeans naming turns it into the property
     * excluded.
     */
    private final boolean  m_isExcluded;

    /**
     * Creates a new instance.
     * @param luid The content's LUID.
     * @param name THe content's name.
     */
    public PublishedConnectionColumnViewModel(final String luid,
                                       final String name,
                                       final String physicalColumnName,
                                       final DataType dataType,
                                       final DataType physicalColumnDataType,
                                       final boolean isExcluded) {
        // All six values are stored as given, with no null or consistency checks. None of them can
        // change after construction.
        this.m_luid = luid;
        this.m_name = name;
        this.m_physicalColumnName = physicalColumnName;
        this.m_dataType = dataType;
        this.m_physicalColumnDataType = physicalColumnDataType;
        this.m_isExcluded = isExcluded;
    }

    /**
     * Gets the content's LUID.
     * @return The content's LUID.
     */
    public String getLuid() {
        return m_luid;
    }

    /**
     * Gets the content's name.
     * @return The content's name.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Gets the content physical column name.
     * @return The content's physical column.
     */
    public String getPhysicalColumnName() {
        return m_physicalColumnName;
    }

    /**
     * Gets the content data type.
     * @return The content's data type.
     */
    public DataType getDataType() {
        return m_dataType;
    }

    /**
     * Gets the content physical column data type.
     * @return The content's physical column data type.
     */
    public DataType getPhysicalColumnDataType() {
        return m_physicalColumnDataType;
    }

    /**
     * returns true if the field has been excluded .
     * @return true if the field has been excluded.
     */
    public boolean isExcluded() {
        return m_isExcluded;
    }
}

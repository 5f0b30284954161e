/*
 * Immutable description of one column, assembled through the nested Builder and checked once in
 * the private constructor. The builder's setters only store values. build() hands the builder to
 * the constructor, which copies each field and rejects bad input there: the data type is required,
 * while luid, name and physical column name may be null but never empty.
 */
package com.elverel.domain.content.publishedconnections;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public final class ColumnParams {

    private final String m_luid;
    private final String m_name;
    private final DataType m_dataType;
    private final String m_physicalColumnName;
    private final boolean m_isExcluded;

    /**
     * Throws NullPointerException when no data type was set and IllegalArgumentException when a
     * string was set to ""; the excluded flag defaults to false.
     */
    private ColumnParams(Builder builder) {
        m_luid = checkNullOrNonEmpty(builder.m_luid);
        m_name = checkNullOrNonEmpty(builder.m_name);
        m_dataType = checkNotNull(builder.m_dataType);
        m_physicalColumnName = checkNullOrNonEmpty(builder.m_physicalColumnName);
        m_isExcluded = builder.m_isExcluded;
    }

    /**
     * Null passes through untouched; any non-null string must have at least one character.
     */
    private static String checkNullOrNonEmpty(String val) {
        if (val != null) {
            checkNonEmpty(val);
        }
        return val;
    }

    private static String checkNonEmpty(String val) {
        checkNotNull(val);
        checkArgument(!val.isEmpty(), "value cannot be the empty string");
        return val;
    }

    public String getLuid() {
        return m_luid;
    }

    public String getName() {
        return m_name;
    }

    public DataType getDataType() {
        return m_dataType;
    }

    public String getPhysicalColumnName() {
        return m_physicalColumnName;
    }

    public boolean isExcluded()
    {
        return m_isExcluded;
    }

    public static final class Builder {

        private String m_luid;
        private String m_name;
        private DataType m_dataType;
        private String m_physicalColumnName;
        private boolean m_isExcluded;

        public Builder withLuid(String luid) {
            m_luid = luid;
            return this;
        }

        public Builder withName(String val) {
            m_name = val;
            return this;
        }

        public Builder withDataType(DataType val) {
            m_dataType = val;
            return this;
        }

        /**
         * Looks up the data type by its code, getValue(). For example, 7 selects DT_SPATIAL and 8
         * selects DT_UNKNOWN; a code matching no data type is rejected.
         */
        public Builder withDataTypeValue(int val) {
            DataType match = null;
            // Scans every constant; codes are unique, so at most one matches.
            for (DataType type : DataType.values()) {
                if (type.getValue() == val) {
                    match = type;
                }
            }
            // Fails here, at the setter, rather than in build(): 6 sits between DT_DATE (5) and
            // DT_SPATIAL (7) and matches nothing, so it throws IllegalArgumentException.
            checkArgument(match != null);
            m_dataType = match;
            return this;
        }

        public Builder withPhysicalColumnName(String val) {
            m_physicalColumnName = val;
            return this;
        }

        public Builder withIsExcluded(boolean val)
        {
            m_isExcluded = val;
            return this;
        }

        public ColumnParams build() {
            return new ColumnParams(this);
        }
    }
}

/*
 * Holds one column's physical details and cannot be changed after construction: name, data type,
 * primary-key flag with a table name and field name, collation, width, remote data type,
 * aggregation type and ordinal. It is built either through the public ten-argument constructor or
 * through Builder. Neither path checks for nulls, so any reference field may be null, and in the
 * builder unset ints and the flag default to 0 and false. It defines no equals or hashCode, so
 * ColumnMetadata compares these values through its own Optional accessors. The builder's by-value
 * methods convert int codes through each enum's valueOf(int).
 */
package com.elverel.domain.content.publishedconnections.entity.metadata;

public class PhysicalColumnMetadata {
    private final String m_name;
    private final DataType m_dataType;
    private final boolean m_primaryKey;
    private final String m_primaryKeyTableName;
    private final String m_primaryKeyFieldName;
    private final String m_collation;
    private final int m_width;
    private final RemoteDataType m_remoteDataType;
    private final AggType m_aggType;
    private final int m_ordinal;

    /**
     * Arguments must follow the field order. The three Strings after primaryKey (table name, field
     * name, collation) can be swapped without a compile error, and so can the two ints.
     */
    public PhysicalColumnMetadata(String name, DataType dataType, boolean primaryKey,
                                  String primaryKeyTableName, String primaryKeyFieldName, String collation,
                                  int width, RemoteDataType remoteDataType, AggType aggType,
                                  int ordinal) {
        m_name = name;
        m_dataType = dataType;
        m_primaryKey = primaryKey;
        m_primaryKeyTableName = primaryKeyTableName;
        m_primaryKeyFieldName = primaryKeyFieldName;
        m_collation = collation;
        m_width = width;
        m_remoteDataType = remoteDataType;
        m_aggType = aggType;
        m_ordinal = ordinal;
    }

    @Override
    public String toString() {
        // Only the name and the data type are quoted; the other values, nulls included, are
        // printed bare.
        return "PhysicalColumnMetadata{" +
                "m_name='" + m_name + '\'' +
                ", m_dataType='" + m_dataType + '\'' +
                ", m_primaryKey=" + m_primaryKey +
                ", m_primaryKeyTableName=" + m_primaryKeyTableName +
                ", m_primaryKeyFieldName=" + m_primaryKeyFieldName +
                ", m_collation=" + m_collation +
                ", m_width=" + m_width +
                ", m_remoteDataType=" + m_remoteDataType +
                ", m_aggType=" + m_aggType +
                ", m_ordinal=" + m_ordinal +
                '}';
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies the builder's current values, so later changes to the same builder do not affect this
     * instance.
     */
    private PhysicalColumnMetadata(Builder builder) {
        m_name = builder.m_name;
        m_dataType = builder.m_dataType;
        m_primaryKey = builder.m_primaryKey;
        m_primaryKeyTableName = builder.m_primaryKeyTableName;
        m_primaryKeyFieldName = builder.m_primaryKeyFieldName;
        m_collation = builder.m_collation;
        m_width = builder.m_width;
        m_remoteDataType = builder.m_remoteDataType;
        m_aggType = builder.m_aggType;
        m_ordinal = builder.m_ordinal;
    }

    public String getName() {
        return m_name;
    }

    public DataType getDataType() {
        return m_dataType;
    }

    /**
     * A primitive getter; ColumnMetadata wraps this value as Optional.of(false) even when the
     * builder never set it.
     */
    public boolean getPrimaryKey() {
        return m_primaryKey;
    }

    public String getPrimaryKeyTableName() {
        return m_primaryKeyTableName;
    }

    public String getPrimaryKeyFieldName() {
        return m_primaryKeyFieldName;
    }

    public String getCollation() {
        return m_collation;
    }

    public int getWidth() {
        return m_width;
    }

    public RemoteDataType getRemoteDataType() {
        return m_remoteDataType;
    }

    public AggType getAggType() {
        return m_aggType;
    }

    public int getOrdinal() {
        return m_ordinal;
    }

    /**
     * {@code PhysicalColumnMetadata} builder static inner class.
     */
    public static final class Builder {
        /**
         * Fields start null, false or 0, and build copies whatever is set at that moment,
         * including these defaults.
         */
        private String m_name;
        private DataType m_dataType;
        private boolean m_primaryKey;
        private String m_primaryKeyTableName;
        private String m_primaryKeyFieldName;
        private String m_collation;
        private int m_width;
        private RemoteDataType m_remoteDataType;
        private AggType m_aggType;
        private int m_ordinal;

        public Builder withName(String val) {
            m_name = val;
            return this;
        }

        public Builder withDataType(DataType val) {
            m_dataType = val;
            return this;
        }

        public Builder withPrimaryKey(boolean val) {
            m_primaryKey = val;
            return this;
        }

        public Builder withPrimaryKeyTableName(String val) {
            m_primaryKeyTableName = val;
            return this;
        }

        public Builder withPrimaryKeyFieldName(String val) {
            m_primaryKeyFieldName = val;
            return this;
        }

        public Builder withCollation(String val) {
            m_collation = val;
            return this;
        }

        public Builder withWidth(int val) {
            m_width = val;
            return this;
        }

        /**
         * Throws IllegalArgumentException for a code with no DataType, such as 6; it writes the
         * same field as withDataType, so the later call wins.
         */
        public Builder withDataTypeByValue(int dataTypeValue) {
            m_dataType = DataType.valueOf(dataTypeValue);
            return this;
        }

        public Builder withRemoteDataType(RemoteDataType val) {
            m_remoteDataType = val;
            return this;
        }

        /**
         * Converts the code through RemoteDataType.valueOf(int) and, like the other by-value
         * methods, replaces any value set by withRemoteDataType.
         */
        public Builder withRemoteDataTypeByValue(int remoteDataTypeVal) {
            m_remoteDataType = RemoteDataType.valueOf(remoteDataTypeVal);
            return this;
        }

        public Builder withAggType(AggType val) {
            m_aggType = val;
            return this;
        }

        /**
         * AggType.valueOf throws for codes outside 0 to 54, so withAggTypeByValue(55) fails and
         * leaves the previous aggregation type in place.
         */
        public Builder withAggTypeByValue(int aggTypeVal) {
            m_aggType = AggType.valueOf(aggTypeVal);
            return this;
        }

        public Builder withOrdinal(int val) {
            m_ordinal = val;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current state, so one builder can
         * produce several objects.
         */
        public PhysicalColumnMetadata build() {
            return new PhysicalColumnMetadata(this);
        }
    }
}

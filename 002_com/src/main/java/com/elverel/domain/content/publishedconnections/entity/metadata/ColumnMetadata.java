/*
 * Describes one column and cannot be changed after it is built. It holds a luid, a name, a data
 * type, an exclusion flag, a sync status and optional physical-column details. Instances come only
 * from Builder.build, which passes the builder to the private constructor; that constructor throws
 * NullPointerException for a null luid, name, data type or sync status, but accepts null physical
 * metadata. Each physical accessor wraps the matching PhysicalColumnMetadata value in an Optional.
 * equals and hashCode compare those Optionals rather than the PhysicalColumnMetadata reference,
 * since that class defines no equals of its own.
 */
package com.elverel.domain.content.publishedconnections.entity.metadata;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

public final class ColumnMetadata {
    private final String m_luid;
    private final String m_name;
    private final DataType m_dataType;
    private final boolean m_isExcluded;
    private final PhysicalColumnMetadata m_physicalColumnMetadata;
    private final ColumnSyncStatus m_syncStatus;

    private ColumnMetadata(Builder builder) {
        m_luid = Preconditions.checkNotNull(builder.m_luid);
        m_name = Preconditions.checkNotNull(builder.m_name);
        m_dataType = Preconditions.checkNotNull(builder.m_dataType);
        // m_isExcluded is a primitive, so the boxed value passed to checkNotNull is never null,
        // and a builder that never set it yields false.
        m_isExcluded = Preconditions.checkNotNull(builder.m_isExcluded);
        // Physical metadata is optional; each accessor below returns an empty Optional when it is
        // null.
        m_physicalColumnMetadata = builder.m_physicalColumnMetadata;
        m_syncStatus = Preconditions.checkNotNull(builder.m_syncStatus);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nonnull
    public String getLuid() {
        return m_luid;
    }

    @Nonnull
    public String getName() {
        return m_name;
    }

    @Nonnull
    public DataType getDataType() {
        return m_dataType;
    }

    @Nonnull
    public boolean getIsExcluded() {
        return m_isExcluded;
    }

    @Nonnull
    public Optional<String> getPhysicalColumnName() {
        // For reference-typed values the Optional is empty both when the physical metadata is
        // absent and when that single value is null.
        return m_physicalColumnMetadata != null && m_physicalColumnMetadata.getName() != null
                ? Optional.of(m_physicalColumnMetadata.getName())
                : Optional.empty();
    }

    @Nonnull
    public Optional<DataType> getPhysicalDataType() {
        return m_physicalColumnMetadata != null && m_physicalColumnMetadata.getDataType() != null
                ? Optional.of(m_physicalColumnMetadata.getDataType())
                : Optional.empty();
    }

    /**
     * Values backed by primitives (primary key, width and ordinal) are empty only when the
     * physical metadata is absent; otherwise they are present even at their defaults, such as
     * width 0 from a builder that never set it.
     */
    public Optional<Boolean> getPrimaryKey() {
        return m_physicalColumnMetadata == null
                ? Optional.empty()
                : Optional.of(m_physicalColumnMetadata.getPrimaryKey());
    }

    public Optional<String> getPrimaryKeyTableName() {
        return m_physicalColumnMetadata != null && m_physicalColumnMetadata.getPrimaryKeyTableName() != null
                ? Optional.of(m_physicalColumnMetadata.getPrimaryKeyTableName())
                : Optional.empty();
    }

    public Optional<String> getPrimaryKeyFieldName() {
        return m_physicalColumnMetadata != null && m_physicalColumnMetadata.getPrimaryKeyFieldName() != null
                ? Optional.of(m_physicalColumnMetadata.getPrimaryKeyFieldName())
                : Optional.empty();
    }

    public Optional<String> getCollation() {
        return m_physicalColumnMetadata != null && m_physicalColumnMetadata.getCollation() != null
                ? Optional.of(m_physicalColumnMetadata.getCollation())
                : Optional.empty();
    }

    public Optional<Integer> getWidth() {
        return m_physicalColumnMetadata == null
                ? Optional.empty()
                : Optional.of(m_physicalColumnMetadata.getWidth());
    }

    public Optional<RemoteDataType> getRemoteDataType() {
        return m_physicalColumnMetadata != null && m_physicalColumnMetadata.getRemoteDataType() != null
                ? Optional.of(m_physicalColumnMetadata.getRemoteDataType())
                : Optional.empty();
    }

    public Optional<AggType> getAggType() {
        return m_physicalColumnMetadata != null && m_physicalColumnMetadata.getAggType() != null
                ? Optional.of(m_physicalColumnMetadata.getAggType())
                : Optional.empty();
    }

    /**
     * Wraps the physical ordinal; it follows the same rule as getWidth.
     */
    public Optional<Integer> getOridnal() {
        return m_physicalColumnMetadata == null
                ? Optional.empty()
                : Optional.of(m_physicalColumnMetadata.getOrdinal());
    }

    @Nonnull
    public ColumnSyncStatus getSyncStatus() {
        return m_syncStatus;
    }

    /**
     * Returns the stored reference as it is, which may be null, unlike the Optional accessors
     * above.
     */
    public PhysicalColumnMetadata getPhysicalColumnMetadata() {
        return m_physicalColumnMetadata;
    }

    /**
     * Data type and sync status are enums, so they are compared by identity; physical metadata is
     * compared by the values its accessors expose; the other fields go through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ColumnMetadata that = (ColumnMetadata) o;
        return m_isExcluded == that.m_isExcluded &&
                Objects.equals(m_luid, that.m_luid) &&
                Objects.equals(m_name, that.m_name) &&
                m_dataType == that.m_dataType &&
                Arrays.equals(physicalValues(), that.physicalValues()) &&
                m_syncStatus == that.m_syncStatus;
    }

    @Override
    public int hashCode() {
        // Hashes the content hash of the same array that equals compares, so columns that are
        // equal get equal hash codes.
        return Objects.hash(m_luid, m_name, m_dataType, m_isExcluded, Arrays.hashCode(physicalValues()), m_syncStatus);
    }

    /**
     * Ten Optionals in a fixed order, compared element by element. Example: a column without
     * physical metadata gives ten empties, while one whose metadata was built with no fields set
     * gives Optional.of(false) for the primary key and Optional.of(0) for width and ordinal, so
     * the two columns are not equal.
     */
    private Object[] physicalValues() {
        return new Object[] {getPhysicalColumnName(), getPhysicalDataType(), getPrimaryKey(),
                getPrimaryKeyTableName(), getPrimaryKeyFieldName(), getCollation(), getWidth(),
                getRemoteDataType(), getAggType(), getOridnal()};
    }

    @Override
    public String toString() {
        // When there is no physical metadata its entry prints as null; otherwise it uses
        // PhysicalColumnMetadata.toString.
        return "ColumnMetadata{" +
                "m_luid='" + m_luid + '\'' +
                ", m_name='" + m_name + '\'' +
                ", m_dataType=" + m_dataType +
                ", m_isExcluded=" + m_isExcluded +
                ", m_physicalColumnMetadata=" + m_physicalColumnMetadata +
                ", m_syncStatus=" + m_syncStatus +
                '}';
    }

    /**
     * The builder can be changed and reused. Its fields start null or false, and build copies
     * their current values into a new ColumnMetadata each time it is called.
     */
    public static final class Builder {
        private String m_luid;
        private String m_name;
        private DataType m_dataType;
        private boolean m_isExcluded;
        private PhysicalColumnMetadata m_physicalColumnMetadata;
        private ColumnSyncStatus m_syncStatus;

        private Builder() {
        }

        public Builder withLuid(String val) {
            m_luid = val;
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
         * DataType.valueOf throws IllegalArgumentException for a code with no constant, such as 6,
         * and this call replaces any earlier withDataType value.
         */
        public Builder withDataTypeByValue(int dataTypeValue) {
            m_dataType = DataType.valueOf(dataTypeValue);
            return this;
        }

        public Builder withIsExcluded(boolean val) {
            m_isExcluded = val;
            return this;
        }

        public Builder withPhysicalColumnMetadata(PhysicalColumnMetadata val) {
            m_physicalColumnMetadata = val;
            return this;
        }

        public Builder withSyncStatus(ColumnSyncStatus val) {
            m_syncStatus = val;
            return this;
        }

        public Builder withSyncStatusByValue(int syncStatusValue) {
            // Indexes by declaration order rather than by the enum's own code; these agree for
            // ColumnSyncStatus because its codes run 0 to 5 in order. Inputs such as 6 or -1 fail
            // checkArgument with IllegalArgumentException before the array is read.
            Preconditions.checkArgument(syncStatusValue >= 0 && syncStatusValue < ColumnSyncStatus.values().length);
            m_syncStatus = ColumnSyncStatus.values()[syncStatusValue];
            return this;
        }

        /**
         * The null checks on required fields happen in the constructor at this point, not in the
         * with-methods.
         */
        public ColumnMetadata build() {
            return new ColumnMetadata(this);
        }
    }
}

/*
 * Value object describing a column by name, site id, remote type and nullability, with a Builder
 * for creating or copying one. Equality and hash cover all four fields, so params with the same
 * values behave as the same key in maps and sets. The Builder can start empty, from explicit
 * values, or from an existing ColumnParams through fromColumnParams, and build rejects a null name
 * or remote type.
 */
package com.elverel.domain.content.columns;

import java.util.Objects;

public class ColumnParams {
    private String m_name;
    private int m_siteId;
    private String m_remoteType;
    private boolean m_isNullable;

    public ColumnParams(String name, int siteId, String remoteType, boolean isNullable) {
        m_name = name;
        m_siteId = siteId;
        m_remoteType = remoteType;
        m_isNullable = isNullable;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Boxes the int field, so the result is never null even though the Integer type would allow
     * it.
     */
    public Integer getSiteId() {
        return m_siteId;
    }

    public String getRemoteType() {
        return m_remoteType;
    }

    public boolean getIsNullable() {
        return m_isNullable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and returns false for null.
        if (!(o instanceof ColumnParams)) return false;
        ColumnParams that = (ColumnParams) o;
        return m_siteId == that.m_siteId &&
            Objects.equals(m_name, that.m_name) &&
            Objects.equals(m_remoteType, that.m_remoteType) &&
            m_isNullable == that.m_isNullable;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(m_name, m_siteId, m_remoteType, m_isNullable);
    }

    @Override
    public String toString() {
        return "ColumnParams{" +
            "m_name='" + m_name + '\'' +
            ", m_siteId=" + m_siteId +
            ", m_remoteType='" + m_remoteType + '\'' +
            ", m_isNullable=" + m_isNullable +
            '}';
    }

    public static class Builder {
        private String m_name;
        private int m_siteId;
        private String m_remoteType;
        private boolean m_isNullable;

        /**
         * An empty builder has site id 0 and isNullable false until those values are set.
         */
        public Builder() {
        }

        public Builder(String name, int siteId, String remoteType, boolean isNullable) {
            m_name = name;
            m_siteId = siteId;
            m_remoteType = remoteType;
            m_isNullable = isNullable;
        }

        /**
         * Copies the values into a new builder, so setters leave the source untouched; for
         * example, fromColumnParams(p).setName("x").build() gives a new object that differs from p
         * only in its name.
         */
        public static Builder fromColumnParams(ColumnParams columnParams) {
            return new Builder(
                columnParams.getName(),
                columnParams.getSiteId(),
                columnParams.getRemoteType(),
                columnParams.getIsNullable());
        }

        public Builder setName(String name) {
            m_name = name;
            return this;
        }

        public Builder setSiteId(int siteId) {
            m_siteId = siteId;
            return this;
        }

        public Builder setRemoteType(String remoteType) {
            m_remoteType = remoteType;
            return this;
        }

        public Builder setIsNullable(boolean isNullable) {
            m_isNullable = isNullable;
            return this;
        }

        /**
         * Throws NullPointerException when the name or remote type was never set or was set to
         * null. The constructor itself does not check this, so only builder-made objects are
         * guaranteed non-null in those fields.
         */
        public ColumnParams build() {
            Objects.requireNonNull(m_name);
            Objects.requireNonNull(m_remoteType);
            return new ColumnParams(m_name, m_siteId, m_remoteType, m_isNullable);
        }
    }
}

/*
 * Holds the settings for one published connection table, filled through Builder and validated once
 * in the private constructor when build() is called. A table is either custom SQL, when the
 * builder's query is non-null and non-empty, or a physical table described by a required qualified
 * name and an optional caption, database and schema; the other group's fields stay null. Invalid
 * input fails at build() rather than at the with... setters.
 */
package com.elverel.domain.content.publishedconnections;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.UUID;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Class to hold details about a published connection table
 */
public final class TableParams {
    private final String m_alias;
    private final boolean m_visible;
    private final UUID m_luid;

    private String m_physicalQualifiedName;
    private String m_physicalCaption;
    private String m_physicalDatabaseName;
    private String m_physicalSchemaName;
    private String m_query;

    private final Collection<ColumnParams> m_columnParams;

    /**
     * Alias is required in both modes. Luid and visibility are copied unchecked, so luid stays
     * null if withLuid was never called and visible defaults to false.
     */
    private TableParams(final Builder builder) {
        m_alias = checkNonEmpty(builder.m_alias);

        m_visible = builder.m_visible;
        m_luid = builder.m_luid;

        // With custom SQL, any physical fields given to the builder are dropped without
        // validation. Without it, any query value is dropped, including an empty string, which
        // counts as no custom SQL.
        if (builder.hasCustomSql()) {
            m_query = builder.m_query;
        } else {
            // Example: qualified name "dbo.Orders" with a null caption builds, but a caption of ""
            // fails with IllegalArgumentException.
            m_physicalQualifiedName = checkNonEmpty(builder.m_physicalQualifiedName);
            m_physicalCaption = checkNullOrNonEmpty(builder.m_physicalCaption);
            m_physicalDatabaseName = checkNullOrNonEmpty(builder.m_physicalDatabaseName);
            m_physicalSchemaName = checkNullOrNonEmpty(builder.m_physicalSchemaName);
        }

        // The builder's collection reference is stored as is, so later changes to it show through
        // getColumnParams; it may be null.
        m_columnParams = builder.m_columnParams;
    }

    /**
     * Null is allowed for optional fields; a non-null value must be non-empty.
     */
    private static String checkNullOrNonEmpty(final String val) {
        if (val != null) {
            checkNonEmpty(val);
        }
        return val;
    }

    /**
     * Throws NullPointerException for null and IllegalArgumentException for the empty string;
     * whitespace-only values pass.
     */
    private static String checkNonEmpty(final String val) {
        Preconditions.checkNotNull(val);
        Preconditions.checkArgument(!val.isEmpty(), "value cannot be the empty string");

        return val;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAlias() {
        return m_alias;
    }

    public String getPhysicalQualifiedName() {
        return m_physicalQualifiedName;
    }

    public String getPhysicalCaption() {
        return m_physicalCaption;
    }

    public String getPhysicalDatabaseName() {
        return m_physicalDatabaseName;
    }

    public String getPhysicalSchemaName() {
        return m_physicalSchemaName;
    }

    public boolean getVisible() {
        return m_visible;
    }

    public String getQuery() {
        return m_query;
    }

    public UUID getLuid() {
        return m_luid;
    }

    public Collection<ColumnParams> getColumnParams() {
        return m_columnParams;
    }

    /**
     * Builder for TableParams
     */
    public static final class Builder {
        private String m_alias;
        private String m_physicalQualifiedName;
        private String m_physicalCaption;
        private String m_physicalDatabaseName;
        private String m_physicalSchemaName;
        private boolean m_visible;

        private String m_query;
        private UUID m_luid;
        private Collection<ColumnParams> m_columnParams;

        private Builder() {
        }

        public Builder withAlias(final String val) {
            m_alias = val;
            return this;
        }

        public Builder withPhysicalQualifiedName(final String val) {
            m_physicalQualifiedName = val;
            return this;
        }

        public Builder withPhysicalCaption(final String val) {
            m_physicalCaption = val;
            return this;
        }

        public Builder withPhysicalDatabaseName(final String val) {
            m_physicalDatabaseName = val;
            return this;
        }

        public Builder withPhysicalSchemaName(final String val) {
            m_physicalSchemaName = val;
            return this;
        }

        public Builder withVisible(final boolean val) {
            m_visible = val;
            return this;
        }

        public Builder withQuery(final String val) {
            m_query = val;
            return this;
        }

        /**
         * Parses eagerly, so a malformed string throws IllegalArgumentException here, before
         * build(), and a null argument throws NullPointerException.
         */
        public Builder withLuid(final String luid) {
            m_luid = UUID.fromString(luid);
            return this;
        }

        /**
         * Decides the table's mode in the constructor; callers can use it to see which fields
         * build() will validate.
         */
        public boolean hasCustomSql() {
            return m_query != null && !m_query.isEmpty();
        }

        public Builder withColumnParams(final Collection<ColumnParams> columnParams) {
            m_columnParams = columnParams;
            return this;
        }

        public TableParams build() {
            return new TableParams(this);
        }
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("alias", m_alias)
                .append("physicalQualifiedName", m_physicalQualifiedName)
                .append("physicalCaption", m_physicalCaption)
                .append("physicalDatabaseName", m_physicalDatabaseName)
                .append("physicalSchemaName", m_physicalSchemaName)
                .append("visible", m_visible)
                .append("query", m_query)
                .append("luid", m_luid)
                .append("columnParams", m_columnParams)
                .toString();
    }
}

/*
 * Describes a table by site and database ids, name, full name, schema, source type and id, and its
 * column parameters. Instances come from the public constructor or from Builder, whose build
 * checks that site id, database id, name, full name and column list were set before calling the
 * constructor. Builder.fromTableParams copies an existing instance into a builder, so callers can
 * change a few fields and build a new one. No setters are exposed, and equals and hashCode cover
 * all eight fields.
 */
package com.elverel.domain.content.tables;

import com.elverel.domain.content.columns.ColumnParams;
import com.elverel.domain.content.databases.SourceType;

import java.util.List;
import java.util.Objects;

public class TableParams
{
    private String m_name;
    private String m_fullName;
    private int m_siteId;
    private int m_databaseId;
    private String m_schema;
    private SourceType m_sourceType;
    /**
     * Boxed so a table can have no source id; schema and source type may also be null.
     */
    private Integer m_sourceId;
    private List<ColumnParams> m_columnParamsList;

    /**
     * Parameter order is site id, database id, then name and full name, not the field declaration
     * order; no value is checked here, only Builder.build checks.
     */
    public TableParams(int siteId, int databaseId, String name, String fullName, String schema, SourceType sourceType, Integer sourceId,
                       List<ColumnParams> columnParamsList)
    {
        m_name = name;
        m_fullName = fullName;
        m_siteId = siteId;
        m_databaseId = databaseId;
        m_schema = schema;
        m_sourceType = sourceType;
        m_sourceId = sourceId;
        m_columnParamsList = columnParamsList;
    }

    public String getName()
    {
        return m_name;
    }

    public String getFullName()
    {
        return m_fullName;
    }

    public Integer getSiteId()
    {
        return m_siteId;
    }

    public int getDatabaseId()
    {
        return m_databaseId;
    }

    public String getSchema() { return m_schema; }

    public SourceType getSourceType()
    {
        return m_sourceType;
    }

    /**
     * Unboxes m_sourceId, so it throws NullPointerException when no source id was given;
     * getSourceIdOrNull returns it without unboxing.
     */
    public int getSourceId()
    {
        return m_sourceId;
    }

    /**
     * Private accessor used by Builder.fromTableParams so a null source id carries into the copy
     * instead of failing in getSourceId.
     */
    private Integer getSourceIdOrNull()
    {
        return m_sourceId;
    }

    public List<ColumnParams> getColumParamsList()
    {
        return m_columnParamsList;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Uses instanceof, so a subclass instance can compare equal to a TableParams with the same
        // field values.
        if (!(o instanceof TableParams))
        {
            return false;
        }
        TableParams that = (TableParams)o;
        return m_siteId == that.m_siteId &&
                Objects.equals(m_name, that.m_name) &&
                Objects.equals(m_fullName, that.m_fullName) &&
                m_databaseId == that.m_databaseId &&
                Objects.equals(m_schema, that.m_schema) &&
                m_sourceType == that.m_sourceType &&
                Objects.equals(m_sourceId, that.m_sourceId) &&
                Objects.equals(m_columnParamsList, that.m_columnParamsList);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_name, m_fullName, m_siteId, m_databaseId, m_schema, m_sourceType, m_sourceId, m_columnParamsList);
    }

    @Override
    public String toString()
    {
        return "TableParams{" +
                "m_name='" + m_name + '\'' +
                ", m_fullName='" + m_fullName + '\'' +
                ", m_siteId=" + m_siteId +
                ", m_databaseId=" + m_databaseId +
                ", m_schema='" + m_schema + '\'' +
                ", m_sourceType=" + m_sourceType +
                ", m_sourceId=" + m_sourceId +
                ", m_columnParamsList=" + m_columnParamsList +
                '}';
    }

    /**
     * Builder for TableParams
     */
    public static class Builder
    {
        private String m_name;
        private String m_fullName;
        private Integer m_siteId;
        private Integer m_databaseId;
        private String m_schema;
        private SourceType m_sourceType;
        private Integer m_sourceId;
        private List<ColumnParams> m_columnParamsList;

        /**
         * Leaves every field null; each required field must then be set before build, or build
         * throws.
         */
        public Builder()
        {

        }

        public Builder(int siteId, int databaseId, String name, String fullName, String schema, SourceType sourceType, Integer sourceId,
                       List<ColumnParams> columnParamsList)
        {
            m_siteId = siteId;
            m_databaseId = databaseId;
            m_name = name;
            m_fullName = fullName;
            m_schema = schema;
            m_sourceType = sourceType;
            m_sourceId = sourceId;
            m_columnParamsList = columnParamsList;
        }

        /**
         * Example: Builder.fromTableParams(p).setName("orders_v2").build() yields a TableParams
         * equal to p except for its name.
         */
        public static Builder fromTableParams(TableParams tableParams)
        {
            return new Builder(tableParams.getSiteId(), tableParams.getDatabaseId(), tableParams.getName(),
                               tableParams.getFullName(), tableParams.getSchema(), tableParams.getSourceType(),
                               tableParams.getSourceIdOrNull(), tableParams.getColumParamsList());
        }

        public Builder setName(String name)
        {
            m_name = name;
            return this;
        }

        public Builder setFullName(String fullName)
        {
            m_fullName = fullName;
            return this;
        }

        public Builder setSiteId(int siteId)
        {
            m_siteId = siteId;
            return this;
        }

        public Builder setDatabaseId(int databaseId)
        {
            m_databaseId = databaseId;
            return this;
        }

        public Builder setSchema(String schema)
        {
            m_schema = schema;
            return this;
        }

        public Builder setSourceType(SourceType sourceType)
        {
            m_sourceType = sourceType;
            return this;
        }

        /**
         * Takes a primitive int, so once set, the source id cannot be cleared back to null through
         * the builder.
         */
        public Builder setSourceId(int sourceId)
        {
            m_sourceId = sourceId;
            return this;
        }

        public Builder setColumnParamsList(List<ColumnParams> columnParamsList)
        {
            m_columnParamsList = columnParamsList;
            return this;
        }

        /**
         * Schema, source type and source id are optional and pass through as null. Example: new
         * Builder().setName("t").setFullName("s.t").setSiteId(1).setDatabaseId(2).setColumnParamsList(cols).build()
         * succeeds with a null schema; leaving out setDatabaseId makes the check on m_databaseId
         * throw NullPointerException.
         */
        public TableParams build()
        {
            Objects.requireNonNull(m_siteId);
            Objects.requireNonNull(m_databaseId);
            Objects.requireNonNull(m_name);
            Objects.requireNonNull(m_fullName);
            Objects.requireNonNull(m_columnParamsList);

            // The null checks above must run first, because the site and database ids unbox to int
            // here.
            return new TableParams(m_siteId, m_databaseId, m_name, m_fullName, m_schema, m_sourceType, m_sourceId, m_columnParamsList);
        }
    }
}

package com.elverel.domain.content.publishedconnections;

/**
 * Represents a column belonging to a table in a published virtual connection
 */
public interface IPublishedConnectionTableColumn {
    /**
     * Get the LUID of this column.
     * This is a URI identifier which corresponds to the column's feature instance id in the metadata repository.
     *
     * @return the column LUID
     */
    String getLuid();

    /**
     * Get the logical name of this column
     */
    String getName();

    /**
     * Get the datatype of this column
     * This is also referred to as the {@code ExposedType}
     */
    DataType getDataType();

    /**
     * Get the physical column name of this column
     */
    String getPhysicalColumnName();

    /**
     * Get whether the column is excluded.
     *
     * @return a boolean value indicating whether the column is excluded
     */
    boolean isExcluded();

    /**
     * Get the original datatype from the data source of this column
     * Not all columns are guaranteed to have physical column data types so this may be {@code null}
     */
    DataType getPhysicalColumnDataType();

    /**
     * Get whether this column is the primary key
     */
    boolean getPrimaryKey();

    /**
     * Get the primary key table name
     */
    String getPrimaryKeyTableName();

    /**
     * Get the primary key field name
     */
    String getPrimaryKeyFieldName();

    /**
     * Get the collation of this column
     * For example, Latin1_General_CI_AI
     */
    String getCollation();

    /**
     * For string columns, the maximum allowed character length
     */
    Integer getWidth();

    /**
     * Refers to the original data type of the physical column before type conversion. Can be null for some connectors,
     * such as excel which may not need this information.
     */
    RemoteDataType getRemoteDataType();

    /**
     * Get the aggregation type of this column
     */
    AggType getAggType();

    /**
     * Get the order in which the column should be displayed.
     *
     * @return The ordinal value for this column.
     */
    Integer getOrdinal();
}

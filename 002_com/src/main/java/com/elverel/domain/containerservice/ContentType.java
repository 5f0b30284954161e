package com.elverel.domain.containerservice;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Content enum to distinguish the different types of content.
 *
 * The getDbName() function returns the value of the database field of the specified type.
 */
public enum ContentType
{
    /**
     * Workbook.
     */
    WORKBOOK("workbook"),

    /**
     * View.
     */
    VIEW("view"),

    /**
     * DataSource.
     */
    DATASOURCE("datasource"),

    /**
     * Project.
     */
    PROJECT("project"),

    /**
     * Flow.
     */
    FLOW("flow"),

    /**
     * Flow draft.
     */
    FLOW_DRAFT("flow_draft"),

    /**
     * Metric.
     */
    METRIC("metric"),

    /**
     * Data role.
     */
    DATAROLE("data_role"),

    /**
     * Lens.
     */
    LENS("lens"),

    /**
     * Database.
     */
    DATABASE("database"),

    /**
     * Table.
     */
    TABLE("table"),

    /**
     * Column.
     */
    COLUMN("column"),

    /**
     * Published connection.
     */
    PUBLISHEDCONNECTION("pub_conn");

    /**
     * A static map to map each type to its corresponding enum type.
     */
    private final static Map<String, ContentType> STRING_TO_CONTAINER_TYPE = new HashMap<>();
    /**
     * Enum constants are built before this block runs, so the map holds all thirteen values, keyed
     * by their database strings. Each dbName must be unique, or a later constant replaces an
     * earlier one.
     */
    static
    {
        for (ContentType type : ContentType.values())
        {
            STRING_TO_CONTAINER_TYPE.put(type.getDbName(), type);
        }
    }

    /**
     * Create a ContentType with its database field value.
     *
     * @param dbName The value of the content type in the database field
     */
    private ContentType(final String dbName)
    {
        m_dbName = dbName;
    }

    /**
     * The string value of the ContentType as persisted in the database.
     */
    private final String m_dbName;

    /**
     * Returns the ContentType of the specified database field value.
     *
     * @param typeString The value of the content type in the database field
     * @return The ContentType of the specified type
     */
    public static ContentType fromString(final String typeString)
    {
        try
        {
            // Matching is exact and case-sensitive. For example, "flow_draft" maps to FLOW_DRAFT
            // but "FLOW_DRAFT" does not. An unknown or null string gets null from the map.
            return STRING_TO_CONTAINER_TYPE.get(typeString);
        }
        catch (IllegalArgumentException e)
        {
            throw new InvalidParameterException("Unexpected container type: " + typeString);
        }
    }

    /**
     * Returns the database value of this content type.
     *
     * @return the database value of this content type.
     */
    public String getDbName()
    {
        return m_dbName;
    }
}

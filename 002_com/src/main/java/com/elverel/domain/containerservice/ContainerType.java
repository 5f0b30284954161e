package com.elverel.domain.containerservice;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Container enum to distinguish the different types of Container.
 *
 * The getDbName() function returns the value of the database field of the specified type.
 */
public enum ContainerType
{
    /**
     * Project container.
     */
    PROJECT("Project"),

    /**
     * Personal space container.
     */
    PERSONAL_SPACE("PS");
    
    /**
     * A static map to map each type to its corresponding enum type.
     */
    private final static Map<String, ContainerType> STRING_TO_CONTAINER_TYPE = new HashMap<>();
    /**
     * Runs after all constants are built, so each getDbName() is already set. Keys must stay
     * distinct, because a repeated dbName would overwrite the earlier entry.
     */
    static
    {
        for (ContainerType type : ContainerType.values())
        {
            STRING_TO_CONTAINER_TYPE.put(type.getDbName(), type);
        }
    }
    
    /**
     * Create a ContainerType with its database field value.
     * @param dbName The value of the container type in the database field
     */
    private ContainerType(String dbName) {
        m_dbName = dbName;
    }

    /**
     * The string value of the ContainerType as persisted in the database.
     */
    private final String m_dbName;

    /**
     * Returns the ContainerType of the specified database field value.
     * 
     * @param typeString The value of the container type in the database field
     * @return The ContainerType of the specified type
     */
    public static ContainerType fromString(String typeString)
    {
        try
        {
            // Lookup is exact and case-sensitive: "Project" matches and "project" does not. An
            // unknown or null string gets null from the map.
            return STRING_TO_CONTAINER_TYPE.get(typeString);
        }
        catch (IllegalArgumentException e)
        {
            throw new InvalidParameterException("Unexpected container type: " + typeString);
        }
    }
    
    /**
     * Returns the database value of this container type.
     * 
     * @return the database value of this container type.
     */
    public String getDbName()
    {
        return m_dbName;
    }
}

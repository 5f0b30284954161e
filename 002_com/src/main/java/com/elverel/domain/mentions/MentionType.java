/*
 * Converts mention target types to and from the strings stored for them in the database, through a
 * table built once at class load.
 */
package com.elverel.domain.mentions;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for mention types.
 *
 */
public enum MentionType
{
    USER("USER");

    private String m_dbString;
    private final static Map<String, MentionType> STRING_TO_ENUM;
    static
    {
        STRING_TO_ENUM = new HashMap<String, MentionType>();
        for (final MentionType mentionType : values())
        {
            STRING_TO_ENUM.put(mentionType.getDbString(), mentionType);
        }
    }

    /**
     * Constructor.
     * @param dbString
     *     The string representing this mention type in the DB.
     */
    private MentionType(final String dbString)
    {
        m_dbString = dbString;
    }

    public String getDbString()
    {
        return m_dbString;
    }

    /**
     * The lookup is exact and case-sensitive, so unrecognized or null input gives null and callers
     * must check the result.
     */
    public static MentionType fromDbString(final String dbString)
    {
        return STRING_TO_ENUM.get(dbString);
    }

}

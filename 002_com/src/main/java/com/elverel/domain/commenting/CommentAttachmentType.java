/*
 * Translates attachment types to and from their database strings through a lookup table filled
 * once at class load.
 */
package com.elverel.domain.commenting;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for comment attachment types.
 *
 */
public enum CommentAttachmentType
{
    VIZ_SNAPSHOT("VIZ_SNAPSHOT");

    private String m_dbString;
    private final static Map<String, CommentAttachmentType> STRING_TO_ENUM;
    /**
     * Runs after all constants exist, so each getDbString() value is already set.
     */
    static
    {
        STRING_TO_ENUM = new HashMap<String, CommentAttachmentType>();
        for (final CommentAttachmentType commentAttachmentType : values())
        {
            STRING_TO_ENUM.put(commentAttachmentType.getDbString(), commentAttachmentType);
        }
    }

    /**
     * Constructor.
     * @param dbString
     *     The string representing this attachment type in the DB.
     */
    private CommentAttachmentType(final String dbString)
    {
        m_dbString = dbString;
    }

    public String getDbString()
    {
        return m_dbString;
    }

    /**
     * The lookup is case-sensitive, and an unknown or null string returns null instead of
     * throwing.
     */
    public static CommentAttachmentType fromDbString(final String dbString)
    {
        return STRING_TO_ENUM.get(dbString);
    }

}

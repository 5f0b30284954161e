/*
 * Maps ISite.ContentAdminMode values to their REST names and back. Unlike the other REST enums,
 * fromString is case-sensitive: "ContentOnly" matches, but "contentonly" gives null. fromAdminMode
 * scans both constants and returns null for a mode neither one holds.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.site.ISite;

import java.util.Map;

public enum RestApiContentAdminMode
{
    CONTENT_ONLY(ISite.ContentAdminMode.CONTENT_ONLY, "ContentOnly"),
    CONTENT_AND_USERS(ISite.ContentAdminMode.CONTENT_AND_USERS, "ContentAndUsers"),;

    private final ISite.ContentAdminMode m_value;
    private final String m_strValue;

    private static final Map<String, RestApiContentAdminMode> STRING_TO_ENUM = Maps.newHashMap();

    static
    {
        for (RestApiContentAdminMode contentAdminMode : RestApiContentAdminMode.values())
        {
            STRING_TO_ENUM.put(contentAdminMode.toString(), contentAdminMode);
        }
    }

    /**
     * The first argument is an enum value despite its parameter name.
     */
    RestApiContentAdminMode(ISite.ContentAdminMode intValue, String strValue)
    {
        m_value = intValue;
        m_strValue = strValue;
    }

    public ISite.ContentAdminMode getContentAdminMode()
    {
        return m_value;
    }

    @Override
    public String toString()
    {
        return m_strValue;
    }

    public static RestApiContentAdminMode fromAdminMode(ISite.ContentAdminMode mode)
    {
        for (RestApiContentAdminMode restApiContentAdminMode : values())
        {
            if (restApiContentAdminMode.getContentAdminMode() == mode)
            {
                return restApiContentAdminMode;
            }
        }
        return null;
    }

    public static RestApiContentAdminMode fromString(String contentAdminMode)
    {
        // The lookup is an exact-key match against toString values; unknown or null input returns
        // null.
        return STRING_TO_ENUM.get(contentAdminMode);
    }
}

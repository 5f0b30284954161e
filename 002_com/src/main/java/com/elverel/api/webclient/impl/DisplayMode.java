/*
 * Maps web display-mode names to user-preference display modes and back. A static block fills two
 * lookup maps from the constants, and fromString and fromUserPrefDisplayMode read from those maps.
 */
package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elverel.domain.user.IUserPref;

import java.util.Map;

/**
 * Enumeration of display modes.
 */
public enum DisplayMode
{
    THUMBNAIL("thumbnail", IUserPref.DisplayMode.THUMBNAIL),
    LIST("list", IUserPref.DisplayMode.LIST),
    ;

    private final String m_strIdentifier;
    private final IUserPref.DisplayMode m_displayMode;

    private static final Map<String, DisplayMode> NAME_TO_DISPLAY_MODE = Maps.newHashMap();
    private static final Map<IUserPref.DisplayMode, DisplayMode> USER_PREF_TO_WEB_DISPLAY_MODE = Maps.newHashMap();

    /**
     * Enum constants are built before this static block runs, so values() is complete here, and a
     * new constant is added to both maps with no other change.
     */
    static
    {
        for (DisplayMode displayMode : DisplayMode.values())
        {
            NAME_TO_DISPLAY_MODE.put(displayMode.m_strIdentifier, displayMode);
            USER_PREF_TO_WEB_DISPLAY_MODE.put(displayMode.getUserPrefDisplayMode(), displayMode);
        }
    }

    DisplayMode(String name, IUserPref.DisplayMode displayMode)
    {
        m_strIdentifier = name;
        m_displayMode = displayMode;
    }

    @Override
    public String toString()
    {
        return m_strIdentifier;
    }

    public String getStrIdentifier()
    {
        return m_strIdentifier;
    }

    public IUserPref.DisplayMode getUserPrefDisplayMode()
    {
        return m_displayMode;
    }

    /**
     * Returns null instead of throwing for an unknown or null identifier. Matching is
     * case-sensitive, so "List" gives null while "list" gives LIST.
     */
    public static DisplayMode fromString(String strIdentifier)
    {
        return NAME_TO_DISPLAY_MODE.get(strIdentifier);
    }

    public static DisplayMode fromUserPrefDisplayMode(IUserPref.DisplayMode userPrefDisplayMode)
    {
        Preconditions.checkArgument(userPrefDisplayMode != null, "userPrefDisplayMode cannot be null");
        return USER_PREF_TO_WEB_DISPLAY_MODE.get(userPrefDisplayMode);
    }
}

package com.elverel.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Reads locally unique ids, which are UUIDs in their canonical form
 * ("xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx", hexadecimal, case ignored).
 */
public final class LUIDValidator
{
    private static final Pattern LUID_PATTERN =
            Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    private LUIDValidator()
    {
    }

    public static boolean isValidLuid(String luid)
    {
        return luid != null && LUID_PATTERN.matcher(luid.trim()).matches();
    }

    /** The LUID, or null when the string is no valid LUID. */
    public static UUID parseLuid(String luid)
    {
        if (!isValidLuid(luid))
        {
            return null;
        }
        return UUID.fromString(luid.trim());
    }

    /** The valid LUIDs among the strings; invalid ones are left out. */
    public static List<UUID> parseLuids(Collection<String> luids)
    {
        List<UUID> result = new ArrayList<>();
        if (luids == null)
        {
            return result;
        }
        for (String luid : luids)
        {
            UUID uuid = parseLuid(luid);
            if (uuid != null)
            {
                result.add(uuid);
            }
        }
        return result;
    }
}

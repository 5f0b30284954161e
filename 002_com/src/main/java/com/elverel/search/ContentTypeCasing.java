package com.elverel.search;

/**
 * Utility class that normalizes content types read from the index to lower case.
 */
public final class ContentTypeCasing
{
    private ContentTypeCasing()
    {
    }

    /**
     * Null passes through as null. Lowercasing uses the JVM default locale.
     */
    public static String transform(String rawContentType)
    {
        if (rawContentType != null)
        {
            return rawContentType.toLowerCase();
        }
        return null;
    }
}

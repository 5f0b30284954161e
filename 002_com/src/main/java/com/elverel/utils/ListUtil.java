package com.elverel.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public final class ListUtil
{
    private ListUtil()
    {
    }

    /** One list of the elements of the given collections, in order; null collections are skipped. */
    @SafeVarargs
    public static <T> List<T> join(Collection<? extends T>... collections)
    {
        List<T> result = new ArrayList<>();
        for (Collection<? extends T> collection : collections)
        {
            if (collection != null)
            {
                result.addAll(collection);
            }
        }
        return result;
    }

    /** The comma-separated values, trimmed, without empty ones; a null string gives an empty list. */
    public static List<String> splitStringAtCommas(String value)
    {
        if (value == null)
        {
            return new ArrayList<>();
        }
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toCollection(ArrayList::new));
    }
}

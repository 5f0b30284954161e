package com.elverel.api.clientxml.impl;

/**
 * Pairs a search result with its offset in the full result set.
 */
public class ResultAndOffset<T>
{
    public final T result;
    public final int offset;

    public ResultAndOffset(T aResult, int anOffset)
    {
        result = aResult;
        offset = anOffset;
    }
}

package com.elverel.api.clientxml.util;

/**
 * Paging of a client XML list request: the index paging starts from, the page size and the paging
 * direction. The fields are public and mutable, as callers shrink a page while they fill it.
 */
public class ClientXmlPagingParams
{
    public enum Direction
    {
        FORWARD,
        BACKWARD
    }

    public int startIndex;
    public int maxItems;
    public Direction direction;

    public ClientXmlPagingParams(int startIndex, int maxItems)
    {
        this(startIndex, maxItems, Direction.FORWARD);
    }

    public ClientXmlPagingParams(int startIndex, int maxItems, Direction direction)
    {
        this.startIndex = startIndex;
        this.maxItems = maxItems;
        this.direction = direction;
    }
}

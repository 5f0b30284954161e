package com.elverel.domain;

import java.util.List;

/**
 * One page of items and the token that asks for the next page (null when there is none).
 *
 * @param <ItemType> the items
 * @param <TokenType> what marks a position in the item list
 */
public class PagedResponse<ItemType, TokenType> {
    private final List<ItemType> m_items;
    private final TokenType m_nextPageToken;

    public PagedResponse(List<ItemType> items, TokenType nextPageToken) {
        m_items = items;
        m_nextPageToken = nextPageToken;
    }

    public List<ItemType> getItems() {
        return m_items;
    }

    public TokenType getNextPageToken() {
        return m_nextPageToken;
    }
}

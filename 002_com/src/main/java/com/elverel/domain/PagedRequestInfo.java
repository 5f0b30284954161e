package com.elverel.domain;

/**
 * Asks for one page of items: the token where the page starts (null for the first page) and how
 * many items it may hold.
 *
 * @param <TokenType> what marks a position in the item list
 */
public class PagedRequestInfo<TokenType> {
    private final TokenType m_pageToken;
    private int m_pageSize;

    public PagedRequestInfo(TokenType pageToken, int pageSize) {
        m_pageToken = pageToken;
        m_pageSize = pageSize;
    }

    public TokenType getPageToken() {
        return m_pageToken;
    }

    public int getPageSize() {
        return m_pageSize;
    }

    /** Changes how many items the page may hold, e.g. to clamp a size out of range. */
    public void setPageSize(int pageSize) {
        m_pageSize = pageSize;
    }
}

package com.elverel.domain;

/**
 * Asks for one page of a listing that is paged by token: the page size and the token that the
 * previous page returned (where the next page starts).
 */
public class PagingParamsWithToken {
    private final int m_size;
    private final String m_token;

    public PagingParamsWithToken(int size, String token) {
        m_size = size;
        m_token = token;
    }

    public int getSize() {
        return m_size;
    }

    public String getToken() {
        return m_token;
    }

    @Override
    public String toString() {
        return "PagingParamsWithToken{size=" + m_size + ", token=" + m_token + "}";
    }
}

package com.elverel.controller.dataserver.resultstream;

import java.util.Objects;
import java.util.UUID;

/**
 * The identifier of a query the data engine prepared; its results are fetched and released by
 * it.
 */
public final class QueryId
{
    private final String m_identifier;

    public QueryId(String identifier)
    {
        m_identifier = Objects.requireNonNull(identifier, "identifier");
    }

    /**
     * A new identifier: the prefix followed by a random UUID.
     */
    public static QueryId newRandomId(String prefix)
    {
        return new QueryId(prefix + UUID.randomUUID());
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof QueryId && m_identifier.equals(((QueryId) other).m_identifier);
    }

    @Override
    public int hashCode()
    {
        return m_identifier.hashCode();
    }

    @Override
    public String toString()
    {
        return m_identifier;
    }
}

package com.elverel.domain.content.flows.authoring;

/**
 * Immutable representation of an edge connecting a flow node to its downstream dependency
 */
public class Edge
{
    /**
     * Start and end are stored exactly as given. Nothing here checks them for null or against real
     * node ids.
     */
    private final String m_start;
    private final String m_end;

    /**
     * Constructor to initialize the start and end
     * @param start of the flow node
     * @param end of the flow node
     */
    public Edge(String start, String end)
    {
        m_start = start;
        m_end = end;
    }

    public String getStart()
    {
        return m_start;
    }

    public String getEnd()
    {
        return m_end;
    }
}

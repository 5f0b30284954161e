package com.elverel.loom.content.flow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A field a flow node reads or writes, and the connection it goes through.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlowField
{
    private String m_fieldId;
    private FlowConnection m_connection;

    public String getFieldId()
    {
        return m_fieldId;
    }

    public void setFieldId(String fieldId)
    {
        m_fieldId = fieldId;
    }

    public FlowConnection getConnection()
    {
        return m_connection;
    }

    public void setConnection(FlowConnection connection)
    {
        m_connection = connection;
    }
}

/*
 * Holds one custom SQL query of a flow: its name, query text, connection type and database URI, as
 * a mutable bean that Jackson fills through the setters. Unknown JSON properties are ignored and
 * absent ones stay null; nothing is checked or parsed.
 */
package com.elverel.loom.content.flow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A custom SQL query a flow reads from, and the database it runs against.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomSqlQuery
{
    private String m_name;
    private String m_text;
    private String m_connectionType;
    private String m_databaseUri;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getText()
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public String getConnectionType()
    {
        return m_connectionType;
    }

    public void setConnectionType(String connectionType)
    {
        m_connectionType = connectionType;
    }

    public String getDatabaseUri()
    {
        return m_databaseUri;
    }

    public void setDatabaseUri(String databaseUri)
    {
        m_databaseUri = databaseUri;
    }
}

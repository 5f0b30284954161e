/*
 * Holds the database behind a table: its name, type, description, tags, host, connector URL,
 * connection type, file path and two flags. It exposes each value through its own getter, storing
 * everything as given with no defaults or null checks.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;
import java.util.List;

public class TableDatabaseViewModel
{
	private final String m_name;
	private final String m_dbType;
	private final String m_description;
	private final List<String> m_tags;
	private final String m_hostName;
	private final String m_connectorUrl;
	private final String m_connectionType;
	private final boolean m_isGroupedParent;
	private final boolean m_isEmbedded;
	private final String m_filePath;
	
	/**
	 * connectorUrl comes before connectionType in the parameter list, and both are strings, so
	 * passing them in the wrong order still compiles.
	 */
	public TableDatabaseViewModel(String name, String dbType, String description, List<String> tags, String hostName, String connectorUrl, String connectionType,
	        boolean isGroupedParent, boolean isEmbedded, String filePath)
	{
		m_name = name;
		m_dbType = dbType;
		m_description = description;
		// The tags list is kept as the same reference, so later changes the caller makes to that
		// list show through getTags.
		m_tags = tags;
		m_hostName = hostName;
		m_connectionType = connectionType;
		m_connectorUrl = connectorUrl;
		m_isGroupedParent = isGroupedParent;
		m_isEmbedded = isEmbedded;
		m_filePath = filePath;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public String getDbType()
	{
		return m_dbType;
	}
	
	public String getConnectionType()
	{
		return m_connectionType;
	}
	
	public String getHostName()
	{
		return m_hostName;
	}
	
	/**
	 * The getter is named getIsEmbedded rather than isEmbedded, so bean-style serializers such as
	 * Jackson see a property called isEmbedded; getIsGroupedParent below works the same way.
	 */
	public boolean getIsEmbedded()
	{
		return m_isEmbedded;
	}
	
	public boolean getIsGroupedParent()
	{
		return m_isGroupedParent;
	}
	
	public String getConnectorUrl()
	{
		return m_connectorUrl;
	}
	
	public String getDescription()
	{
		return m_description;
	}
	
	public String getFilePath()
	{
		return m_filePath;
	}
	
	/**
	 * Returns the stored list, typed only as a Collection.
	 */
	public Collection<String> getTags()
    {
        return m_tags;
    }
}

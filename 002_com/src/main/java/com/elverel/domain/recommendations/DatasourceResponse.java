/*
 * Immutable JSON view of one datasource. It holds a numeric id, a name, a server id and three
 * links: to the server, its tables and its fields. Jackson writes each value under the key given
 * by the @JsonProperty on its getter.
 */
package com.elverel.domain.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DatasourceResponse
{
	private final int m_id;
	private final String m_name;
	private final LinkResponse m_tableauServerLink;
	private final LinkResponse m_tablesLink;
	private final LinkResponse m_fieldsLink;
	private final String m_serverId;

	/**
	 * serverId comes before the three links here, unlike the field order, and name and serverId
	 * are both Strings, so swapping them still compiles.
	 */
	public DatasourceResponse(int id, String name, String serverId, LinkResponse serverLink,
		LinkResponse tablesLink, LinkResponse fieldsLink)
	{

		m_id = id;
		m_name = name;
		m_serverId = serverId;
		m_tableauServerLink = serverLink;
		m_tablesLink = tablesLink;
		m_fieldsLink = fieldsLink;
	}

	@JsonProperty("id")
	public int getId()
	{
		return m_id;
	}

	@JsonProperty("name")
	public String getName()
	{
		return m_name;
	}

	@JsonProperty("tableauServerLink")
	LinkResponse getTableauServerLink()
	{
		return m_tableauServerLink;
	}

	@JsonProperty("tablesLink")
	LinkResponse getTablesLink()
	{
		return m_tablesLink;
	}

	@JsonProperty("fieldsLink")
	LinkResponse getFieldsLink()
	{
		return m_fieldsLink;
	}

	/**
	 * The serverId argument is written under the key "tableauServerId", not "serverId".
	 */
	@JsonProperty("tableauServerId")
	String getTableauServerId()
	{
		return m_serverId;
	}

}

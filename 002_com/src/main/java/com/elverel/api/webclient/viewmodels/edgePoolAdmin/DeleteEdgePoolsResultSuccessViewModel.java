/*
 * Success payload of deleting edge pools: the list of pool ids and a site id, both taken from the
 * JSON as given.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DeleteEdgePoolsResultSuccessViewModel 
{
	/**
	 * Stored as the passed list reference; it is null if the JSON lacks poolIds.
	 */
	private final List<String> m_poolIds;
	private final String m_siteId;
	
	@JsonCreator
	public DeleteEdgePoolsResultSuccessViewModel(
			@JsonProperty("poolIds") List<String> poolIds,
			@JsonProperty("siteId") String siteId)
	{
		m_poolIds = poolIds;
		m_siteId = siteId;
	}
	
	public List<String> getPoolIds() 
	{
		return m_poolIds;
	}

	public String getSiteId() 
	{
		return m_siteId;
	}
}

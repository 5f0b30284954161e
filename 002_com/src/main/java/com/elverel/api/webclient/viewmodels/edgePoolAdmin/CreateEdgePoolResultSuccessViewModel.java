/*
 * Success payload of an edge pool creation, holding the created pool and a site id read from the
 * JSON properties pool and siteId.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateEdgePoolResultSuccessViewModel 
{
	private final EdgePoolViewModel m_pool;
	private final String m_siteId;
	
	@JsonCreator
	public CreateEdgePoolResultSuccessViewModel(
			@JsonProperty("pool") EdgePoolViewModel pool,
			@JsonProperty("siteId") String siteId) 
	{
		m_pool = pool;
		m_siteId = siteId;
	}

	public EdgePoolViewModel getPool() 
	{
		return m_pool;
	}

	public String getSiteId() 
	{
		return m_siteId;
	}
}

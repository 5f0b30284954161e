/*
 * Describes one edge pool change as five strings: pool id, display name, domain id, agent id and
 * site id, deserialized by Jackson through the annotated constructor. It is the success payload of
 * the update result, and any property absent from the JSON is left null.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EdgePoolChangesViewModel 
{
	private final String m_poolId;
	private final String m_displayName;
	private final String m_domainId;
	private final String m_agentId;
	private final String m_siteId;
	
	@JsonCreator
	public EdgePoolChangesViewModel(
			@JsonProperty("poolId") String poolId,
			@JsonProperty("displayName") String displayName,
			@JsonProperty("domainId") String domainId,
			@JsonProperty("agentId") String agentId,
			@JsonProperty("siteId") String siteId) 
	{
		m_poolId = poolId;
		m_displayName = displayName;
		m_domainId = domainId;
		m_agentId = agentId;
		m_siteId = siteId;
	}

	public String getPoolId() 
	{
		return m_poolId;
	}

	public String getDisplayName() 
	{
		return m_displayName;
	}

	public String getDomainId()
	{
		return m_domainId;
	}

	public String getAgentId() 
	{
		return m_agentId;
	}

	public String getSiteId() 
	{
		return m_siteId;
	}
}

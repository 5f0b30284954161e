/*
 * Snapshot of a site's edge pool setup, returned as the success payload of the get result:
 * user-defined pools keyed by string, agents of the default pool, unassigned agents, blocked
 * domains and the site id. All five values come straight from the JSON properties of the annotated
 * constructor and are exposed as the same map references.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.webclient.viewmodels.SiteAdminRemoteAgentViewModel;
import com.elverel.domain.online.edgepool.IEdgePoolDomain;

import java.util.Map;

public class EdgePoolsViewModel 
{
	/**
	 * Values are EdgePoolViewModel entries, each carrying its own domain and agent maps.
	 */
	private final Map<String, EdgePoolViewModel> m_userDefinedPools;
	private final Map<String, SiteAdminRemoteAgentViewModel> m_defaultPoolAgents;
	private final Map<String, SiteAdminRemoteAgentViewModel> m_unassignedAgents;
	/**
	 * Uses the same domain type as the per-pool domain maps.
	 */
	private final Map<String, IEdgePoolDomain> m_blockedDomains;
	private final String m_siteId;
	
	@JsonCreator
	public EdgePoolsViewModel(
			@JsonProperty("userDefinedPools") Map<String, EdgePoolViewModel> userDefinedPools,
			@JsonProperty("defaultPoolAgents") Map<String, SiteAdminRemoteAgentViewModel> defaultPoolAgents,
			@JsonProperty("unassignedAgents") Map<String, SiteAdminRemoteAgentViewModel> unassignedAgents,
			@JsonProperty("blockedDomains") Map<String, IEdgePoolDomain> blockedDomains,
			@JsonProperty("siteId") String siteId)
	{
		m_userDefinedPools = userDefinedPools;
		m_defaultPoolAgents = defaultPoolAgents;
		m_unassignedAgents = unassignedAgents;
		m_blockedDomains = blockedDomains;
		m_siteId = siteId;
	}

	public Map<String, EdgePoolViewModel> getUserDefinedPools() 
	{
		return m_userDefinedPools;
	}

	public Map<String, SiteAdminRemoteAgentViewModel> getDefaultPoolAgents()
	{
		return m_defaultPoolAgents;
	}

	public Map<String, SiteAdminRemoteAgentViewModel> getUnassignedAgents()
	{
		return m_unassignedAgents;
	}

	public Map<String, IEdgePoolDomain> getBlockedDomains() 
	{
		return m_blockedDomains;
	}

	public String getSiteId() 
	{
		return m_siteId;
	}
}

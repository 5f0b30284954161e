/*
 * Describes one edge pool by id and display name, together with its domains and agents, each kept
 * in a map keyed by string. Jackson builds it from the id, displayName, domains and agents
 * properties. It appears as the pool inside the create success payload and as the values of the
 * user-defined pools map.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.webclient.viewmodels.SiteAdminRemoteAgentViewModel;
import com.elverel.domain.online.edgepool.IEdgePoolDomain;

import java.util.Map;

public class EdgePoolViewModel 
{
	private final String m_id;
	private final String m_displayName;
    private final Map<String, IEdgePoolDomain> m_domains;
    private final Map<String, SiteAdminRemoteAgentViewModel> m_agents;
    
    @JsonCreator
    public EdgePoolViewModel(
    		@JsonProperty("id") String id,
    		@JsonProperty("displayName") String displayName, 
    		@JsonProperty("domains") Map<String, IEdgePoolDomain> domains,
			@JsonProperty("agents") Map<String, SiteAdminRemoteAgentViewModel> agents)
    {
		m_id = id;
		m_displayName = displayName;
		m_domains = domains;
		m_agents = agents;
	}

	public String getId() 
	{
		return m_id;
	}

	public String getDisplayName() 
	{
		return m_displayName;
	}

	public Map<String, IEdgePoolDomain> getDomains() 
	{
		return m_domains;
	}

	public Map<String, SiteAdminRemoteAgentViewModel> getAgents() 
	{
		return m_agents;
	}
}

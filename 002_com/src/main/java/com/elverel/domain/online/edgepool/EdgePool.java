/*
 * Holds one pool: its registry id, its display name, its allowed domains keyed by domain id and
 * its agents keyed by agent id string. The maps are stored and returned as given, not copied, so
 * EdgePoolAdminService.getPools can fill a pool's agents after constructing it by putting into
 * getAgents().
 */
package com.elverel.domain.online.edgepool;

import com.elverel.domain.online.remoteagents.IRemoteAgent;

import java.util.Map;

public class EdgePool implements IEdgePool
{
  private final String m_id;
  private final String m_displayName;
  private final Map<String, IEdgePoolDomain> m_domains;
  private final Map<String, IRemoteAgent> m_agents;

  public EdgePool(String id, String displayName, Map<String, IEdgePoolDomain> domains,
                  Map<String, IRemoteAgent> agents)
  {
    m_id = id;
    m_displayName = displayName;
    m_domains = domains;
    m_agents = agents;
  }

  @Override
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

  @Override
  public Map<String, IRemoteAgent> getAgents()
  {
    // Returns the live map, so puts made through it change this pool's agent set.
    return m_agents;
  }
}

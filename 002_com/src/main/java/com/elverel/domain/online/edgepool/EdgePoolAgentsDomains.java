/*
 * Result of EdgePoolAdminService.getPools: pools keyed by pool id, agents split into those on the
 * default pool id and those that are unassigned, blocked domains keyed by name, and the site id
 * passed in by the caller. Each map is kept as the reference given, so the getters expose the
 * caller's maps directly.
 */
package com.elverel.domain.online.edgepool;

import com.elverel.domain.online.remoteagents.IRemoteAgent;

import java.util.Map;

public class EdgePoolAgentsDomains implements IEdgePoolAgentsDomains
{
  private final Map<String, IEdgePool> m_pools;
  private final Map<String, IRemoteAgent> m_defaultPoolAgents;
  /**
   * Holds agents that are not pooled, and also pooled agents whose pool id matched no listed pool.
   */
  private final Map<String, IRemoteAgent> m_unassignedAgents;
  private final Map<String, IEdgePoolDomain> m_blockedDomains;
  private final String m_siteId;

  public EdgePoolAgentsDomains(Map<String, IEdgePool> pools, Map<String, IRemoteAgent> defaultPoolAgents,
                               Map<String, IRemoteAgent> unassignedAgents,
                               Map<String, IEdgePoolDomain> blockedDomains, String siteId) {
    m_pools = pools;
    m_defaultPoolAgents = defaultPoolAgents;
    m_unassignedAgents = unassignedAgents;
    m_blockedDomains = blockedDomains;
    m_siteId = siteId;
  }

  public Map<String, IEdgePool> getPools()
  {
    return m_pools;
  }

  public Map<String, IRemoteAgent> getDefaultPoolAgents()
  {
    return m_defaultPoolAgents;
  }

  public Map<String, IRemoteAgent> getUnassignedAgents()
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

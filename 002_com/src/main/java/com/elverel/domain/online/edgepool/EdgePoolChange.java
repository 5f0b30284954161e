/*
 * Describes the outcome of one updatePool call: the pool id plus whichever single field changed,
 * with the other fields left null. The domain slot carries the domain id and the agent slot
 * carries the agent id string.
 */
package com.elverel.domain.online.edgepool;

public class EdgePoolChange implements IEdgePoolChange
{
  private final String m_poolId;
  private final String m_displayName;
  private final String m_domainChange;
  private final String m_agentChange;

  public EdgePoolChange(String poolId, String displayName, String domainChange, String agentChange)
  {
    m_poolId = poolId;
    m_displayName = displayName;
    m_domainChange = domainChange;
    m_agentChange = agentChange;
  }

  public String getPoolId()
  {
    return m_poolId;
  }

  public String getDisplayName()
  {
    return m_displayName;
  }

  public String getDomainChange()
  {
    return m_domainChange;
  }

  public String getAgentChange()
  {
    return m_agentChange;
  }
}

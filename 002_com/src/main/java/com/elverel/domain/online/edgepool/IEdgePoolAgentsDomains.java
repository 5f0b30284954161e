/*
 * Snapshot of one site's pools, together with the default pool's agents, the unassigned agents and
 * the blocked domains, all held in maps with string keys.
 */
package com.elverel.domain.online.edgepool;

import com.elverel.domain.online.remoteagents.IRemoteAgent;

import java.util.Map;

public interface IEdgePoolAgentsDomains {

    Map<String,IEdgePool> getPools();
    Map<String,IRemoteAgent> getDefaultPoolAgents();
    Map<String, IRemoteAgent> getUnassignedAgents();
    Map<String,IEdgePoolDomain> getBlockedDomains();
    String getSiteId();
}

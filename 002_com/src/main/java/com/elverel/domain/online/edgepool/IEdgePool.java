/*
 * Read-only view of a pool: its id, display name, and its domains and agents, each held in a map
 * with string keys.
 */
package com.elverel.domain.online.edgepool;

import com.elverel.domain.online.remoteagents.IRemoteAgent;

import java.util.Map;

public interface IEdgePool {

    String getId();

    String getDisplayName();

    Map<String,IEdgePoolDomain> getDomains();

    Map<String,IRemoteAgent> getAgents();
}

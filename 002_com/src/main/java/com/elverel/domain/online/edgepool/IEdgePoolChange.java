/*
 * Value returned by updatePool: the pool id, the display name, and the domain and agent changes as
 * strings.
 */
package com.elverel.domain.online.edgepool;

public interface IEdgePoolChange {
    String getPoolId();

    String getDisplayName();

    String getDomainChange();

    String getAgentChange();
}

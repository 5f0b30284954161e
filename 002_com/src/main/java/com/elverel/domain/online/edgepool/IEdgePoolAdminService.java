/*
 * Contract for creating, listing, deleting and updating pools on behalf of an authenticated user.
 * Each call is scoped to a site, except deletion, which takes only a list of pool ids. A pool
 * update carries its domain and agent changes as JSON strings.
 */
package com.elverel.domain.online.edgepool;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IEdgePoolAdminService {

    IEdgePool createPool(IAuthenticatedUser user, String poolId, String displayName, String siteId);

    IEdgePoolAgentsDomains getPools(IAuthenticatedUser user, String siteId);

    List<String> deletePools(IAuthenticatedUser user, List<String> poolIds);

    IEdgePoolChange updatePool(IAuthenticatedUser user, String poolId, String displayName, String domainChangeJson, String agentChangeJson, String siteId);
}

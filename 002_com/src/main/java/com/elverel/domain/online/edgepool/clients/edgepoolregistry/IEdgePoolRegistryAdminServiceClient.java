/*
 * Contract for the admin operations, each run on behalf of the given user. In the gRPC-based
 * implementation, addEdgePool returns the new pool id, getAllPools returns pools with blocked
 * domains, and the others return the reply's succeeded flag.
 */
package com.elverel.domain.online.edgepool.clients.edgepoolregistry;

import com.elverel.domain.online.edgepool.EdgePoolsAndBlockedDomains;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IEdgePoolRegistryAdminServiceClient {
  String addEdgePool(IAuthenticatedUser actor, String displayName);

  EdgePoolsAndBlockedDomains getAllPools(IAuthenticatedUser actor);

  boolean removeEdgePool(IAuthenticatedUser actor, String poolId);

  boolean addDomainToPool(IAuthenticatedUser actor, String poolId, String domainName);

  boolean blockDomain(IAuthenticatedUser actor, String domainName);

  boolean removeDomainFromPool(IAuthenticatedUser actor, String poolId, String domainName);

  boolean unblockDomain(IAuthenticatedUser actor, String domainName);

  boolean updateDisplayName(IAuthenticatedUser actor, String poolId, String displayName);
}

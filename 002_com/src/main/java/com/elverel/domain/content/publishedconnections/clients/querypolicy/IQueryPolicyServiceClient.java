/*
 * Query policy lookups made on behalf of an authenticated user.
 */
package com.elverel.domain.content.publishedconnections.clients.querypolicy;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;
import java.util.UUID;

public interface IQueryPolicyServiceClient {
    /**
     * Both methods take the acting user, whose identity travels with the remote call, and a policy
     * collection LUID.
     */
    boolean isPublished(final IAuthenticatedUser actor, final UUID policyLuid);

    Set<UUID> getTargetedTableLuids(final IAuthenticatedUser actor, UUID policyLuid);
}

/*
 * Turns a user, authorizable IDs, just-published content and capabilities into Runnable steps that
 * write into the passed result holder, which the caller runs.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Set;

interface IEffectivePermissionCalculationPipelineBuilder
{

    List<Runnable> build(final IAuthenticatedUser user,
                         Set<Integer> authorizableIds,
                         Set<Integer> contentJustPublished,
                         Set<Cap> capsForAuthTypes,
                         ConcurrentEffectivePermissionsResultHolder toPopulate);
}

/*
 * Builds Runnable steps that compute effective permissions from templates of one type for the
 * given grantees, sites and capabilities, writing into the passed result holder.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Set;

interface IEffectivePermissionTemplateCalculationPipelineBuilder
{
    List<Runnable> buildForPermissionTemplate(
            IAuthenticatedUser user,
            IPermissionTemplate.TemplateType templateType,
            Set<Integer> granteeIdsToRecompute,
            Set<Integer> siteIds,
            Set<Cap> capsForAuthTypes,
            ConcurrentEffectivePermissionsResultHolder toPopulate);
}

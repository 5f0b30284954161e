/*
 * Builds the ordered list of tasks that compute effective permissions for personal spaces. The
 * denial analysis comes first, then the site-role tasks, then the tasks driven by content
 * ownership. Owner rows are fetched once through the helper and wrapped in
 * PersonalSpaceStructureInfo before any task is created. Every task shares the same result holder,
 * and running the returned list is left to the caller.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class PersonalSpaceEffectivePermissionCalculationPipelineBuilder extends AbstractEffectivePermissionCalculationPipelineBuilder {

    PersonalSpaceEffectivePermissionCalculationPipelineBuilder(final EffectivePermissionCalculationHelper helper,
            final IAppConfig app, final IFeatureActivationService featureActivationService) {
        // Fixes the content type this builder handles to PersonalSpace.
        super(helper, com.elverel.domain.content.AuthorizableType.PersonalSpace, app, featureActivationService);
    }

    @Override
    public List<Runnable> build(final IAuthenticatedUser actor, final Set<Integer> userIds, final Set<Integer> contentIds, final Set<Cap> caps,
            final ConcurrentEffectivePermissionsResultHolder result) {

        final List<Runnable> pipeline = new ArrayList<Runnable>();
        // The owner lookup runs immediately on the calling thread rather than inside a task, so a
        // failure here aborts build before any task exists.
        final PersonalSpaceStructureInfo structureInfo = new PersonalSpaceStructureInfo(
                m_helper.getOwnerInfo(m_authorizableType, contentIds));

        // Added first, ahead of the role and ownership tasks. It runs the helper's system-denied
        // analysis against PERSONALSPACE_DENIED_CAPABILITIES.
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                m_helper.analyzeSystemDeniedCapabilities(
                        contentIds,
                        userIds,
                        ResourceCapabilityHelper.PERSONALSPACE_DENIED_CAPABILITIES,
                        caps,
                        result);
            }
        });

        // Appends the site-role tasks to the same list, after the denial task.
        super.createSiteRoleDependentPipeline(contentIds, userIds, caps, actor, result, pipeline);

        // Calculate personal space content permissions
        final ListMultimap<Integer, Integer> contentOwnerToContentIdMap = structureInfo.collectContentOwners();
        // The ownership tasks come last and receive the owner-to-content map derived from the
        // fetched owner rows.
        super.createContentOwnershipDependentPipeline(contentOwnerToContentIdMap, userIds, caps, result, pipeline);

        return pipeline;
    }

}

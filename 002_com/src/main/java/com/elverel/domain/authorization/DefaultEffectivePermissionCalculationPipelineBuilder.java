/*
 * Assembles, without running them, the ordered steps that compute effective permissions for a set
 * of users on content items of one authorizable type. Structure info and the users' group
 * memberships are fetched once at build time and shared by the steps, and each step is handed the
 * same result holder. Personal-space and site-role steps are added only when that feature is
 * active for the actor's site. They come ahead of the project-ownership, content-ownership,
 * locked-project and explicit-permission steps.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 *  Default analyzer pipeline.
 */
class DefaultEffectivePermissionCalculationPipelineBuilder extends AbstractEffectivePermissionCalculationPipelineBuilder {

    /**
     * @param helper Helper to get raw structure and group mapping.
     * @param authorizableType Authorizable Type.
     * @param app To get some default values
     * @param featureActivationService service for accessing feature flags
     */
    DefaultEffectivePermissionCalculationPipelineBuilder(
            EffectivePermissionCalculationHelper helper,
            com.elverel.domain.content.AuthorizableType authorizableType,
            IAppConfig app,
            IFeatureActivationService featureActivationService) {
        super(helper, authorizableType, app, featureActivationService);
    }

    @Override
    public List<Runnable> build(
            IAuthenticatedUser actor, Set<Integer> userIds,
            Set<Integer> contentIds, Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {

        final List<Runnable> pipeline = new ArrayList<>();

        // Read eagerly, so every step works from the structure as it was when the pipeline was
        // built.
        final GenericStructureInfo structureInfo =
                new GenericStructureInfo(
                        m_helper.getRawStructureInfo(m_authorizableType, contentIds));
        // The flag is checked per site; the steps after this block are added whether or not it is
        // active.
        if (m_featureActivationService.isFeatureActive(
                "PersonalSpace", actor.getSiteId())) {
            // Content owners are collected here and again for the content-ownership step below.
            super.createPersonalSpaceDependentPipeline(
                    structureInfo.collectContentOwners(),
                    structureInfo.collectContentInPersonalSpace(),
                    userIds,
                    caps,
                    result,
                    pipeline,
                    actor);
            super.createSiteRoleDependentPipeline(
                    contentIds, userIds, caps, actor, result, pipeline);
        }

        // Fetched once, before the remaining steps, so the project-ownership step and both
        // runnables below share one mapping.
        final ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);

        super.createProjectOwnershipDependentPipeline(
                structureInfo, actor, groupToUsers, userIds, contentIds, caps, result, pipeline);

        super.createContentOwnershipDependentPipeline(
                structureInfo.collectContentOwners(),
                userIds,
                caps,
                result,
                pipeline);

        // The locked content is computed when this step runs, not at build time, from the shared
        // structure info.
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                final ListMultimap<Integer, Integer> lockedContent =
                        structureInfo.collectLockedProjects();
                // Skipping empty input avoids a helper call when no content sits in a locked
                // project.
                if (!lockedContent.isEmpty()) {
                    m_helper.analyzeLockedContentPermissions(m_authorizableType, ContainerType.Project,
                            lockedContent, groupToUsers, userIds, caps, result);
                }
            }
        });

        // Explicit permissions are analyzed only for content the structure reports as directly
        // managed, and the actor's site id is passed along.
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                final Set<Integer> unlockedContent =
                        structureInfo.collectContentWithDirectlyManagedPermissions();
                if (!unlockedContent.isEmpty()) {
                    m_helper.analyzeExplicitPermissions(m_authorizableType, groupToUsers, userIds,
                            unlockedContent, caps, result, actor.getSiteId());
                }
            }
        });

        // The caller runs the steps. Nothing has been evaluated yet except the values fetched
        // above during build.
        return pipeline;
    }

}

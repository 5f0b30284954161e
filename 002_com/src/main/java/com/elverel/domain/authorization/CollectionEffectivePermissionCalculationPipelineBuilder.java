/*
 * Builds the ordered list of Runnables that compute effective permissions for collections, all
 * writing into one shared ConcurrentEffectivePermissionsResultHolder. Site-role steps are added
 * only when the PersonalSpace feature is active for the actor's site; ownership steps follow,
 * driven by owner info looked up for the content ids; a last step analyzes explicit permissions
 * with the group-to-user mapping. Owner info and group mappings are fetched while building, before
 * any returned task runs, and the caller is left to run the tasks.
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
 * Factory pipeline method for effective permissions on Collection.
 */
class CollectionEffectivePermissionCalculationPipelineBuilder extends AbstractEffectivePermissionCalculationPipelineBuilder {

    /**
     * Fixes the authorizable type to Collection in the base class, so the helper calls below query
     * collection data.
     */
    CollectionEffectivePermissionCalculationPipelineBuilder(EffectivePermissionCalculationHelper helper,
                                                            IAppConfig appConfig,
                                                            IFeatureActivationService featureActivationService) {
        super(helper, com.elverel.domain.content.AuthorizableType.Collection, appConfig, featureActivationService);
    }

    @Override
    public List<Runnable> build(final IAuthenticatedUser actor,
                                final Set<Integer> userIds,
                                final Set<Integer> contentIds,
                                final Set<Cap> caps,
                                final ConcurrentEffectivePermissionsResultHolder result) {
        final List<Runnable> pipeline = new ArrayList<>();

        // This feature check gates the site-role steps; when it is off, the pipeline starts with
        // the ownership steps.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", actor.getSiteId())) {
            super.createSiteRoleDependentPipeline(contentIds, userIds, caps, actor, result, pipeline);
        }

        // Each owner-info record becomes one collection entry, as interpreted by
        // CollectionStructureInfo.
        final CollectionStructureInfo structureInfo = new CollectionStructureInfo(m_helper.getOwnerInfo(m_authorizableType,
                                                                                                        contentIds));
        // Computed now, outside the Runnable, so the final task reuses this mapping; it is final
        // so the anonymous class can capture it.
        final ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);

        ListMultimap<Integer, Integer> contentOwnerToContentIdMap = structureInfo.collectContentOwners();
        super.createContentOwnershipDependentPipeline(contentOwnerToContentIdMap,
                                                      userIds,
                                                      caps,
                                                      result,
                                                      pipeline);

        pipeline.add(new Runnable() {
            @Override
            public void run() {
                // Skips the explicit-permission analysis for an empty content set, so this step
                // then leaves the result holder untouched.
                if (!contentIds.isEmpty()) {
                    m_helper.analyzeExplicitPermissions(m_authorizableType,
                                                        groupToUsers,
                                                        userIds,
                                                        contentIds,
                                                        caps,
                                                        result,
                                                        actor.getSiteId());
                }
            }
        });
        return pipeline;
    }
}

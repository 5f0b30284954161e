package com.elverel.domain.authorization;

import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Set;

/**
 * Builder implementations of this class share the knowledge of permission calculation rules.
 * Permission calculation rules represent groups of business rules that
 * deal with different types of resources and/or actors (users/groups).
 */
abstract class AbstractEffectivePermissionCalculationPipelineBuilder implements IEffectivePermissionCalculationPipelineBuilder
{
    /**
     * Shared by subclasses, which read these fields when their pipelines are built and run.
     */
    final EffectivePermissionCalculationHelper m_helper;
    final AuthorizableType m_authorizableType;
    final IAppConfig m_app;
    final IFeatureActivationService m_featureActivationService;

    /**
     * References are stored as given, with no null checks.
     */
    AbstractEffectivePermissionCalculationPipelineBuilder(
        EffectivePermissionCalculationHelper helper,
        AuthorizableType authorizableType,
        IAppConfig app,
        IFeatureActivationService featureActivationService)
    {
        m_helper = helper;
        m_authorizableType = authorizableType;
        m_app = app;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Adds pipeline rules driven by user site role data.
     *
     * @param contentIds  the IDs of the content being checked.
     * @param userIds  the IDs of the users being checked.
     * @param caps  the IDs of the capabilities being computed.
     * @param actor  user initiating this request
     * @param result  the storage for the results of the rules.
     * @param pipeline  the pipeline of rules to which the new rules will be added
     */
    void createSiteRoleDependentPipeline(
        final Set<Integer> contentIds,
        final Set<Integer> userIds,
        final Set<Cap> caps,
        final IAuthenticatedUser actor,
        final ConcurrentEffectivePermissionsResultHolder result,
        final List<Runnable> pipeline)
    {
        // Only queues the site-role rule. Nothing is computed until the pipeline runs this step,
        // and its results go into result.
        pipeline.add(new Runnable() {
            @Override
            public void run()
            {
                m_helper.analyzeUserRole(userIds, contentIds, caps, actor, result);
            }
        });
    };

    /**
     * Adds pipeline rules driven by project ownership data.
     *
     * @param actor  user initiating this request
     * @param groupToUsers  provides groups to users info
     * @param userIds  the IDs of the users being checked.
     * @param contentIds  the IDs of the content being checked.
     * @param caps  the IDs of the capabilities being computed.
     * @param result  the storage for the results of the rules.
     * @param pipeline  the pipeline of rules to which the new rules will be added
     */
    void createProjectOwnershipDependentPipeline(
        final IStructureInfo structureInfo,
        final IAuthenticatedUser actor,
        final ListMultimap<Integer, Integer> groupToUsers,
        final Set<Integer> userIds,
        final Set<Integer> contentIds,
        final Set<Cap> caps,
        final ConcurrentEffectivePermissionsResultHolder result,
        final List<Runnable> pipeline)
    {
        pipeline.add(new Runnable() {
            @Override
            public void run()
            {
                // Project owners are collected when this step runs, not when the pipeline is
                // built.
                final ListMultimap<Integer, Integer> projectOwnerToContentMap = structureInfo.collectProjectOwners();

                // Only do this check if there's work that needs to be done.
                if (!projectOwnerToContentMap.isEmpty())
                {
                    m_helper.analyzeProjectOwnership(projectOwnerToContentMap, userIds, caps, result);
                }
            }
        });

        // Create multi-map for projectId to resourceIds mapping
        final ListMultimap<Integer, Integer> projectsToItems = structureInfo.collectProjects();

        // projectsToItems is collected once, at build time, and both leader steps below share it.
        // An empty map turns both steps into no-ops.
        pipeline.add(new Runnable()
        {
            @Override
            public void run()
            {
                // Only do this check if there's work that needs to be done.
                if (!projectsToItems.isEmpty())
                {
                    // Inherited project leadership is added to the pipeline before direct project
                    // leadership. Both steps use the same projects, groupToUsers and the actor's
                    // site id.
                    m_helper.analyzeInheritedProjectLeader(
                        projectsToItems,
                        groupToUsers,
                        userIds,
                        caps,
                        result,
                        actor.getSiteId());
                }
            }
        });

        // Same inputs as the inherited-leader step. Only the helper rule differs.
        pipeline.add(new Runnable()
        {
            @Override
            public void run()
            {
                // Only do this check if there's work that needs to be done.
                if (!projectsToItems.isEmpty())
                {
                    m_helper.analyzeProjectLeader(
                        projectsToItems,
                        groupToUsers,
                        userIds,
                        caps,
                        result,
                        actor.getSiteId());
                }
            }
        });
    }

    /**
     * Adds pipeline rules driven by personal space data.
     *
     * @param contentOwnerToContentIdMap  documents the content that each user owns.
     * @param personalSpaceContent  the IDs of the content located in personal spaces.
     * @param userIds  the IDs of the users being checked.
     * @param caps  the IDs of the capabilities being computed.
     * @param result  the storage for the results of the rules.
     * @param pipeline  the pipeline of rules to which the new rules will be added
     * @param actor  user initiating this request
     */
    void createPersonalSpaceDependentPipeline(
        final ListMultimap<Integer, Integer> contentOwnerToContentIdMap,
        final Set<Integer> personalSpaceContent,
        final Set<Integer> userIds,
        final Set<Cap> caps,
        final ConcurrentEffectivePermissionsResultHolder result,
        final List<Runnable> pipeline,
        final IAuthenticatedUser actor)
    {
        // One step, skipped entirely when no content is in a personal space.
        pipeline.add(new Runnable() {
            @Override
            public void run()
            {
                // Only do this check if there's work that needs to be done.
                if (!personalSpaceContent.isEmpty())
                {
                    // These three rules run in sequence inside a single step. Their relative order
                    // stays fixed however the pipeline schedules its steps. The system-denied rule
                    // gets both the fixed personal-space denied set and the requested caps.
                    m_helper.analyzeSystemDeniedCapabilities(
                        personalSpaceContent, userIds, ResourceCapabilityHelper.PERSONALSPACE_DENIED_CAPABILITIES, caps, result);

                    m_helper.disableMovingOutPersonalSpaceContentForExplorerCannotPublish(
                        actor, personalSpaceContent, userIds, caps, result);

                    // The owner map may also list content outside personal spaces.
                    // personalSpaceContent is passed alongside it.
                    m_helper.allowPersonalSpaceOwnerCapabilityForOwnedContent(
                        actor,
                        contentOwnerToContentIdMap,
                        personalSpaceContent,
                        userIds,
                        caps,
                        result);
									}
								}
							});
	}

	/**
	 * Adds pipeline rules driven by content ownership data.
	 *
	 * @param contentOwnerToContentIdMap
	 *            documents the content that each user owns.
	 * @param userIds
	 *            the IDs of the users being checked.
	 * @param caps
	 *            the IDs of the capabilities being computed.
	 * @param result
	 *            the storage for the results of the rules.
	 * @param pipeline
	 *            the pipeline of rules to which the new rules will be added
	 */
	void createContentOwnershipDependentPipeline(
			final ListMultimap<Integer, Integer> contentOwnerToContentIdMap,
			final Set<Integer> userIds,
			final Set<Cap> caps,
			final ConcurrentEffectivePermissionsResultHolder result,
			final List<Runnable> pipeline) {
		// With an empty owner map this step adds nothing to result.
		pipeline.add(new Runnable() {
			@Override
			public void run() {
				// Only do this check if there's work that needs to be done.
				if (!contentOwnerToContentIdMap.isEmpty()) {
					m_helper.analyzeContentOwnership(contentOwnerToContentIdMap, userIds, caps, result);
				}
			}
		});
	}
}

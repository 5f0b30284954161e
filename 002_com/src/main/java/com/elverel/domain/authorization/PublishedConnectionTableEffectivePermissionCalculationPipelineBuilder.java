/*
 * Assembles the ordered Runnable steps that compute effective permissions on published connection
 * tables. The nested structure info reads six-field records and groups each table that is not in a
 * locked project under its published connection. When PersonalSpace is active for the actor's
 * site, personal-space and site-role steps come first. They are followed by project-ownership,
 * content-ownership, locked-project and published-connection steps, all sharing one structure info
 * and one group-to-users mapping.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for building the pipeline of processes that will be run to calculate
 * effective permissions on published connection tables.
 *
 */
class PublishedConnectionTableEffectivePermissionCalculationPipelineBuilder
        extends AbstractEffectivePermissionCalculationPipelineBuilder {

    static class PublishedConnectionTableStructureInfo extends GenericStructureInfo {
        /**
         * Six fields per record; the published connection id is at index 5.
         */
        final static int PUBLISHED_CONNECTION_TABLE_RECORD_LENGTH = 6;
        final static InfoField<Integer> PUBLISHED_CONNECTION_ID = new InfoField<>(5);

        PublishedConnectionTableStructureInfo(final List<Object[]> structureInfo) {
            super(structureInfo);
        }

        /**
         * Tables in locked projects are left out here and handled by the locked-project step.
         * Example: (table 11, pconn 3, unlocked), (12, 3, locked), (13, 4, unlocked) give {3 ->
         * [11], 4 -> [13]}.
         */
        ListMultimap<Integer, Integer> collectPublishedConnections() {
            final ListMultimap<Integer, Integer> pconnToPConnTableMapping = ArrayListMultimap.create();
            for (final Object[] record : m_structureInfo) {
                assert record.length == PUBLISHED_CONNECTION_TABLE_RECORD_LENGTH;
                final boolean inLockedProject = GenericStructureInfo.PROJECT_LOCKED.getValue(record).booleanValue();
                if (!inLockedProject) {
                    final Integer contentId = AbstractStructureInfo.CONTENT_ID.getValue(record);
                    final Integer pconnId = PUBLISHED_CONNECTION_ID.getValue(record);
                    pconnToPConnTableMapping.put(pconnId, contentId);
                }
            }
            return pconnToPConnTableMapping;
        }

        /**
         * No published connection table has directly managed permissions.
         */
        @Override
        public Set<Integer> collectContentWithDirectlyManagedPermissions() {
            return Collections.emptySet();
        }
    }

    PublishedConnectionTableEffectivePermissionCalculationPipelineBuilder(final EffectivePermissionCalculationHelper helper, final IAppConfig app,
                                                         final IFeatureActivationService featureActivationService) {
        super(helper, com.elverel.domain.content.AuthorizableType.PConnTable, app, featureActivationService);
    }

    @Override
    public List<Runnable> build(final IAuthenticatedUser actor,
                                final Set<Integer> userIds,
                                final Set<Integer> contentIds,
                                final Set<Cap> caps,
                                final ConcurrentEffectivePermissionsResultHolder result) {
        final List<Runnable> pipeline = new ArrayList<>();
        // Fetched before the feature check because the personal-space step needs owners and
        // personal-space content from it.
        final PublishedConnectionTableStructureInfo structureInfo = new PublishedConnectionTableStructureInfo(m_helper.getRawStructureInfo(m_authorizableType,
                                                                                                                        contentIds));
        if (m_featureActivationService.isFeatureActive("PersonalSpace", actor.getSiteId())) {
            // The personal-space step is added before the site-role step.
            super.createPersonalSpaceDependentPipeline(structureInfo.collectContentOwners(),
                                                       structureInfo.collectContentInPersonalSpace(),
                                                       userIds, caps, result, pipeline, actor);

            super.createSiteRoleDependentPipeline(contentIds, userIds, caps, actor, result, pipeline);
        }

        // Shared by the ownership step and both analysis steps below.
        final ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);

        super.createProjectOwnershipDependentPipeline(structureInfo, actor, groupToUsers, userIds, contentIds, caps, result, pipeline);
        super.createContentOwnershipDependentPipeline(structureInfo.collectContentOwners(), userIds, caps, result, pipeline);

        // Locked-project content is collected when the step runs, and the helper is called only if
        // some exists.
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                final ListMultimap<Integer, Integer> lockedContent = structureInfo.collectLockedProjects();

                if (!lockedContent.isEmpty()) {
                    m_helper.analyzeLockedContentPermissions(m_authorizableType, ContainerType.Project, lockedContent, groupToUsers,
                                                             userIds, caps, result);
                }
            }
        });

        // Runs last and covers only tables outside locked projects, grouped by published
        // connection.
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                final ListMultimap<Integer, Integer> pconns = structureInfo.collectPublishedConnections();

                if (!pconns.isEmpty()) {
                    m_helper.analyzePublishedConnectionPermissions(pconns, groupToUsers, userIds, caps, result, actor.getSiteId());
                }
            }
        });

        return pipeline;
    }
}

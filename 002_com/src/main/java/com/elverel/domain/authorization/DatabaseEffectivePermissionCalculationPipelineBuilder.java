/*
 * Assembles, without running them, the ordered tasks that write effective-permission reasons for
 * databases into a shared ConcurrentEffectivePermissionsResultHolder. While building, it fetches
 * the structure data, the group-to-user mapping and, when databases may live in projects, each
 * database's container; the tasks capture these values. The holder keeps the highest-ranked reason
 * per cell, so each task can only raise a cell, never lower it. A separate build produces the
 * single task used for permission templates.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a pipeline of Runnables to calculate Effective Permissions for Databases.
 */
class DatabaseEffectivePermissionCalculationPipelineBuilder
        extends AbstractEffectivePermissionCalculationPipelineBuilder
        implements IEffectivePermissionTemplateCalculationPipelineBuilder {
    final EffectivePermissionCalculationHelper m_helper;
    final DerivedPermissionCalculationHelper m_derivedPermissionHelper;
    final IAppConfig m_app;
    final IFeatureActivationService m_featureActivationService;
    final IDatabaseServiceFeatures m_databaseServiceFeatures;

    DatabaseEffectivePermissionCalculationPipelineBuilder(
            EffectivePermissionCalculationHelper helper,
            DerivedPermissionCalculationHelper derivedHelper,
            IAppConfig app,
            IFeatureActivationService featureActivationService,
            IDatabaseServiceFeatures databaseServiceFeatures) {
        super(helper, com.elverel.domain.content.AuthorizableType.Database, app, featureActivationService);
        m_helper = helper;
        m_derivedPermissionHelper = derivedHelper;
        m_app = app;
        m_featureActivationService = featureActivationService;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    @Override
    public List<Runnable> build(IAuthenticatedUser actor, Set<Integer> userIds, Set<Integer> contentIds, Set<Cap> caps, ConcurrentEffectivePermissionsResultHolder result) {
        List<Runnable> pipeline = new ArrayList<>();

        // The user-role task is added only when the PersonalSpace feature is active for the
        // actor's site.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", actor.getSiteId())) {
            pipeline.add(new Runnable() {
                @Override
                public void run() {
                    m_helper.analyzeUserRole(userIds, contentIds, caps, actor, result);
                }
            });
        }

        // Stays empty when databases-in-projects is off, so DatabaseStructureInfo receives no
        // container mapping.
        Map<Integer, IContainer> contentIdToContainer = new HashMap<>();
        boolean databasesInProjectsFlagOn = m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(actor);
        if (databasesInProjectsFlagOn) {
            contentIdToContainer = m_helper.getDatabaseContentContainer(actor, contentIds);
        }
        DatabaseStructureInfo structureInfo =
                new DatabaseStructureInfo(
                        m_helper.getRawStructureInfo(com.elverel.domain.content.AuthorizableType.Database, contentIds),
                        contentIdToContainer);

        // Computed once and captured by the project, locked and explicit tasks, rather than
        // fetched again inside each task.
        ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);

        if (databasesInProjectsFlagOn) {
            super.createProjectOwnershipDependentPipeline(structureInfo, actor, groupToUsers, userIds, contentIds, caps, result, pipeline);
        }

        // Derived view capabilities are analysed whether or not the flag is on.
        pipeline.add(() -> m_derivedPermissionHelper
                .analyzeDerivedViewCapabilities(
                        actor,
                        com.elverel.domain.content.AuthorizableType.Database,
                        userIds,
                        contentIds,
                        caps,
                        result));

        if (databasesInProjectsFlagOn) {
            // Added only with the flag on; the locked project-to-database mapping is collected
            // when the task runs, and the analysis is skipped when it is empty.
            pipeline.add(() -> {
                ListMultimap<Integer, Integer> lockedContent = structureInfo.collectLockedProjectToDatabase();
                if (!lockedContent.isEmpty()) {
                    m_helper.analyzeLockedContentPermissions(
                            com.elverel.domain.content.AuthorizableType.Database,
                            com.elverel.domain.authorization.ContainerType.Project,
                            lockedContent,
                            groupToUsers,
                            userIds,
                            caps,
                            result);
                }
            });
        }

        // Databases that manage their own permissions get explicit-rule analysis scoped to the
        // actor's site; an empty set skips the call.
        pipeline.add(() -> {
            Set<Integer> unlockedContent = structureInfo.collectContentWithDirectlyManagedPermissions();
            if (!unlockedContent.isEmpty()) {
                m_helper.analyzeExplicitPermissions(
                        com.elverel.domain.content.AuthorizableType.Database,
                        groupToUsers,
                        userIds,
                        unlockedContent,
                        caps,
                        result,
                        actor.getSiteId());
            }
        });

        return pipeline;
    }

    /**
     * Unlike build, no feature checks run and no container mapping is supplied; one task analyses
     * the given template type over all collected databases and does nothing if none are found.
     */
    @Override
    public List<Runnable> buildForPermissionTemplate(
            IAuthenticatedUser actor,
            IPermissionTemplate.TemplateType templateType,
            Set<Integer> userIds,
            Set<Integer> databaseIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result) {
        List<Runnable> pipeline = new ArrayList<>();

        DatabaseStructureInfo structureInfo = new DatabaseStructureInfo(
                m_helper.getRawStructureInfo(com.elverel.domain.content.AuthorizableType.Database, databaseIds),
                new HashMap<>());
        ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);

        pipeline.add(() -> {
            ListMultimap<Integer, Integer> databases = structureInfo.collectDatabases();
            if (!databases.isEmpty()) {
                m_helper.analyzePermissionTemplates(
                        templateType,
                        ContainerType.Database,
                        databases,
                        groupToUsers,
                        userIds,
                        caps,
                        result);
            }
        });

        return pipeline;
    }
}

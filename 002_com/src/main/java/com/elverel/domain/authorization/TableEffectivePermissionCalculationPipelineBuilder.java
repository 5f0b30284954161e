/*
 * Builds an ordered list of steps that compute effective permissions on tables for a set of users,
 * tables and capabilities. Every step writes into the same result holder passed to build. Table
 * structure records and the group-to-user mapping are fetched once while the list is built, and
 * the steps close over them. A feature check decides whether role analysis runs. A
 * databases-in-projects flag decides whether database and project structure is also loaded and
 * whether project ownership and project lock steps are added. The other steps add derived view
 * permissions, tables locked through their database, explicit permissions on the remaining tables,
 * and derived writable permissions. The list is returned without being run.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TableEffectivePermissionCalculationPipelineBuilder
        extends AbstractEffectivePermissionCalculationPipelineBuilder
        implements IEffectivePermissionCalculationPipelineBuilder {

    final EffectivePermissionCalculationHelper m_helper;
    final DerivedPermissionCalculationHelper m_derivedPermissionHelper;
    final IAppConfig m_app;
    final IFeatureActivationService m_featureActivationService;
    final IDatabaseServiceFeatures m_databaseServiceFeatures;

    TableEffectivePermissionCalculationPipelineBuilder(final EffectivePermissionCalculationHelper helper,
            final DerivedPermissionCalculationHelper derivedPermissionCalculationHelper,
            final IAppConfig app,
            final IFeatureActivationService featureActivationService,
            final IDatabaseServiceFeatures databaseServiceFeatures) {
        super(helper, AuthorizableType.Table, app, featureActivationService);
        m_helper = helper;
        m_derivedPermissionHelper = derivedPermissionCalculationHelper;
        m_app = app;
        m_featureActivationService = featureActivationService;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    /**
     * Adds one step that analyses derived view capabilities for tables. The step uses only the
     * actor, user, content and capability arguments.
     */
    void createDerivedViewPermissionPipeline(IStructureInfo structureInfo,
            IAuthenticatedUser actor,
            ListMultimap<Integer, Integer> groupToUsers,
            Set<Integer> userIds,
            Set<Integer> contentIds,
            Set<Cap> caps,
            ConcurrentEffectivePermissionsResultHolder result,
            List<Runnable> pipeline) {
        pipeline.add(() -> {
            m_derivedPermissionHelper.analyzeDerivedViewCapabilities(
                    actor, AuthorizableType.Table, userIds, contentIds, caps, result);
        });
    }

    @Override
    public List<Runnable> build(
            final IAuthenticatedUser actor,
            final Set<Integer> userIds,
            final Set<Integer> contentIds,
            final Set<Cap> caps,
            final ConcurrentEffectivePermissionsResultHolder result) {

        final List<Runnable> pipeline = new ArrayList<Runnable>();

        // Application of role capabilities (view, explore, publish, administer, etc) per-workbook or per-datasource.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", actor.getSiteId())) {
            pipeline.add(new Runnable() {
                @Override
                public void run() {
                    m_helper.analyzeUserRole(
                            userIds,
                            contentIds,
                            caps,
                            actor,
                            result);
                }});
        }

        // The flag is read once and reused, so the kind of structure info built and the project
        // steps added below always agree.
        boolean databasesInProjectsFlagOn = m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(actor);
        // Structure info and the group mapping are loaded here, during building, not when the
        // steps run. All steps share these same objects.
        final TableStructureInfo structureInfo = createTableStructureInfo(
                actor,
                contentIds,
                databasesInProjectsFlagOn);
        ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);

        // Project-ownership steps come before the derived view step, and the project-lock step
        // comes after it; both are added only when the flag is on.
        if (databasesInProjectsFlagOn) {
            createProjectOwnershipDependentPipeline(structureInfo, actor, groupToUsers, userIds, contentIds, caps, result, pipeline);
        }
        createDerivedViewPermissionPipeline(structureInfo, actor, groupToUsers, userIds, contentIds, caps, result, pipeline);

        if (databasesInProjectsFlagOn) {
            addTablesLockedToProjectPipeline(userIds, caps, result, pipeline, structureInfo, groupToUsers);
        }

        // lock propagation for tables whose database is locked
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                // An empty map means no table has a locked database, so the helper call is
                // skipped.
                final ListMultimap<Integer,Integer> lockedContent = structureInfo.collectLockedDatabases();
                if (!lockedContent.isEmpty()) {
                    m_helper.analyzeLockedContentPermissions(
                            AuthorizableType.Table,  ContainerType.Database,
                            lockedContent, groupToUsers, userIds, caps, result);
                }
            }});

        // direct permissions on table authorization rule in case its database is not locked
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                // On a plain TableStructureInfo these are the tables whose lock flag is false,
                // which is the complement of the tables handled by the previous step.
                final Set<Integer> unlockedContent = structureInfo.collectContentWithDirectlyManagedPermissions();
                if (!unlockedContent.isEmpty()) {
                    m_helper.analyzeExplicitPermissions(
                            AuthorizableType.Table,
                            groupToUsers,
                            userIds,
                            unlockedContent,
                            caps,
                            result,
                            actor.getSiteId());
                }
            }});

        // derived writable permissions
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                // Runs over the full set of content ids, not only the locked or unlocked tables.
                m_derivedPermissionHelper.analyzeDerivedWritablePermissions(
                        actor,
                        AuthorizableType.Table,
                        userIds,
                        contentIds,
                        caps,
                        result);
            }});

        return pipeline;
    }

    private void addTablesLockedToProjectPipeline(final Set<Integer> userIds, final Set<Cap> caps,
            final ConcurrentEffectivePermissionsResultHolder result, final List<Runnable> pipeline,
            final TableStructureInfo structureInfo, final ListMultimap<Integer, Integer> groupToUsers)
    {
        pipeline.add(() -> {
            // The cast is reached only when the flag is on, which is also when
            // createTableStructureInfo returns a ProjectDatabaseTableStructureInfo.
            final ProjectDatabaseTableStructureInfo pDbStructureInfo = (ProjectDatabaseTableStructureInfo)structureInfo;
            ListMultimap<Integer, Integer> databaseToTablesIds = pDbStructureInfo.getLockedProjectsDatabaseToTables();
            ListMultimap<Integer, Integer> projectsToDatabaseIds = pDbStructureInfo.getLockedProjectsToDatabaseIds();
            // The helper runs only if some project locks at least one database; the
            // database-to-table map is then used to reach the tables.
            if (!projectsToDatabaseIds.isEmpty()) {
                m_helper.analyzeTablesIndirectlyLockedToProject(
                        projectsToDatabaseIds, databaseToTablesIds, groupToUsers, userIds, caps, result);
            }
        });
    }

    private TableStructureInfo createTableStructureInfo(IAuthenticatedUser actor, Set<Integer> tableIds, boolean isDatabasesInProjectsFlagOn) {
        // Raw structure records for the requested tables, which TableStructureInfo reads by field
        // position.
        List<Object[]> structureInfo = m_helper.getRawStructureInfo(AuthorizableType.Table, tableIds);
        TableStructureInfo tableStructureInfo = new TableStructureInfo(structureInfo);
        if (!isDatabasesInProjectsFlagOn)
            return tableStructureInfo;

        // get databases related to tables
        Set<Integer> databaseIds = tableStructureInfo.collectAllDatabasesToTables().keySet();
        Map<Integer, IContainer> databaseToContainer = m_helper.getDatabaseContentContainer(actor, databaseIds);

        // create database structure info
        List<Object[]> dbStructureInfoData = m_helper.getRawStructureInfo(AuthorizableType.Database, databaseIds);
        DatabaseStructureInfo databaseStructureInfo = new DatabaseStructureInfo(dbStructureInfoData, databaseToContainer);

        // Wraps both structures so the project steps can move from project to database to table.
        return new ProjectDatabaseTableStructureInfo(databaseStructureInfo, tableStructureInfo);
    }
}

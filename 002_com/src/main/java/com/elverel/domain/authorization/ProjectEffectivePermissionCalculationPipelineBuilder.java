/*
 * Assembles, for each request, an ordered list of Runnable steps that compute effective
 * permissions on projects; the builder only assembles the list and does not run it. Both entry
 * points share the same leading steps: a site-role step only when the PersonalSpace feature is
 * active for the actor's site, then project-ownership and content-ownership steps from the base
 * class. Those steps are fed by a ProjectStructureInfo built from the raw records for the
 * requested ids. The entry points differ only in the final step, which is explicit permissions in
 * one and permission templates in the other. Structure info and the group-to-users mapping are
 * fetched eagerly during building and captured by the steps.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for building the pipeline of processes that will be run to calculate
 * effective permissions on projects.
 *
 */
class ProjectEffectivePermissionCalculationPipelineBuilder extends AbstractEffectivePermissionCalculationPipelineBuilder
        implements IEffectivePermissionTemplateCalculationPipelineBuilder {

    /**
     * Represents the structure info for a projects response from the structure info service.
     */
    static class ProjectStructureInfo extends AbstractStructureInfo {
        /**
         * Each project record must have two fields; this is checked only by assert, which is
         * active only when assertions are enabled.
         */
        final static int PROJECT_RECORD_LENGTH = 2;

        ProjectStructureInfo(final List<Object[]> structureInfo) {
            super(structureInfo);
        }

        /**
         * Each project is treated as its own container, so every id maps to itself. Example:
         * records for projects 5 and 9 give {5 -> [5], 9 -> [9]}, and a repeated record repeats
         * the value.
         */
        @Override
        public ListMultimap<Integer, Integer> collectProjects() {
            final ListMultimap<Integer, Integer> projectToContentMapping = ArrayListMultimap.create();
            for (final Object[] record : m_structureInfo) {
                assert record.length == PROJECT_RECORD_LENGTH;
                final Integer contentId = AbstractStructureInfo.CONTENT_ID.getValue(record);
                projectToContentMapping.put(contentId, contentId);
            }
            return projectToContentMapping;
        }

        /**
         * Always empty, so project ownership adds no owner-based contribution for projects.
         */
        @Override
        public ListMultimap<Integer, Integer> collectProjectOwners() {
            return ArrayListMultimap.create();
        }

        /**
         * Direct management is not a concept for projects here; calling this throws.
         */
        @Override
        public Set<Integer> collectContentWithDirectlyManagedPermissions() {
            throw new TableauRuntimeException("Should not be called for projects",
                    new ServerStatusInfo(new TableauErrorCode(-1253675807),
                                         TableauErrorSource.NeedsClassification,
                                         TableauStatusCode.UNKNOWN));
        }
    }

    ProjectEffectivePermissionCalculationPipelineBuilder(final EffectivePermissionCalculationHelper helper,
                                                         final IAppConfig app,
                                                         final IFeatureActivationService featureActivationService) {
        // Fixes the authorizable type to Project for the base class and for every helper call.
        super(helper, com.elverel.domain.content.AuthorizableType.Project, app, featureActivationService);
    }

    @Override
    public List<Runnable> build(final IAuthenticatedUser actor,
                                final Set<Integer> userIds,
                                final Set<Integer> contentIds,
                                final Set<Cap> caps,
                                final ConcurrentEffectivePermissionsResultHolder result) {
        final List<Runnable> pipeline = new ArrayList<>();

        // The site-role step is added first, and only for sites with the PersonalSpace feature.
        if (m_featureActivationService.isFeatureActive("PersonalSpace",
                                                       actor.getSiteId())) {
            super.createSiteRoleDependentPipeline(contentIds, userIds, caps, actor, result, pipeline);
        }

        // Raw records are fetched now, while the pipeline is being built, not when its steps run.
        final ProjectStructureInfo structureInfo = new ProjectStructureInfo(m_helper.getRawStructureInfo(m_authorizableType,
                                                                                                         contentIds));
        // Fetched once and shared by the ownership step and the final analysis step.
        final ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);
        super.createProjectOwnershipDependentPipeline(structureInfo, actor, groupToUsers, userIds, contentIds, caps, result, pipeline);
        // Content-owner data comes from the same structure info, so this step sees the same
        // records.
        super.createContentOwnershipDependentPipeline(structureInfo.collectContentOwners(), userIds, caps, result, pipeline);
        // Explicit permissions are analyzed last, after every ownership-based step.
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                m_helper.analyzeExplicitPermissions(m_authorizableType, groupToUsers, userIds, contentIds, caps, result,
                                                    actor.getSiteId());
            }
        });

        return pipeline;
    }

    /**
     * Same sequence as build, with the requested ids treated as projects and a final step that
     * evaluates permission templates of the given type.
     */
    @Override
    public List<Runnable> buildForPermissionTemplate(final IAuthenticatedUser actor,
                                                     final IPermissionTemplate.TemplateType templateType,
                                                     final Set<Integer> userIds,
                                                     final Set<Integer> projectIds,
                                                     final Set<Cap> caps,
                                                     final ConcurrentEffectivePermissionsResultHolder result) {
        final List<Runnable> pipeline = new ArrayList<>();

        if (m_featureActivationService.isFeatureActive("PersonalSpace",
                                                       actor.getSiteId())) {
            super.createSiteRoleDependentPipeline(projectIds, userIds, caps, actor, result, pipeline);
        }

        final ProjectStructureInfo structureInfo = new ProjectStructureInfo(m_helper.getRawStructureInfo(m_authorizableType,
                                                                                                         projectIds));
        final ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);

        super.createProjectOwnershipDependentPipeline(structureInfo, actor, groupToUsers, userIds, projectIds, caps, result, pipeline);
        super.createContentOwnershipDependentPipeline(structureInfo.collectContentOwners(), userIds, caps, result, pipeline);
        pipeline.add(new Runnable() {
            @Override
            public void run() {
                // Analyze permission templates of the projects
                final ListMultimap<Integer, Integer> projects = structureInfo.collectProjects();
                // Skips template analysis when the structure lookup returned no records.
                if (!projects.isEmpty()) {
                    m_helper.analyzePermissionTemplates(templateType, ContainerType.Project, projects,
                                                        groupToUsers, userIds, caps, result);
                }
            }
        });

        return pipeline;
    }

}

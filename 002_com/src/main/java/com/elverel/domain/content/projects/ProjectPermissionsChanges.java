/*
 * Collects per-project permission changes through a fluent builder and returns them as read-only
 * snapshots keyed by project id. A caller gets a builder from getBuilder and picks a project with
 * specifyProject. It then adds permissions to a specified or an unspecified set, either for the
 * project itself or for one of nine template categories; each addition is filed under the project
 * id selected most recently. build gathers every project id that received any entry and turns each
 * one into a ProjectPermissionsChanges holding ten PermissionsSpecification pairs of immutable
 * sets. It then clears the builder so the builder can be reused, and readers query those pairs,
 * for example to see whether the project leader capability was touched.
 */
package com.elverel.domain.content.projects;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermission;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Result for one project: ten specification pairs, one for the project's own permissions and one
 * per template category, each filled by the matching specify/unspecify pair on the builder.
 * Instances come only from the builder, which writes the private fields directly after
 * construction.
 */
public final class ProjectPermissionsChanges {
    /**
     * Pair fed by specifyPermission and unspecifyPermission; the other nine fields follow the same
     * pattern with their own builder method pair, and buildItem assigns all ten.
     */
    private PermissionsSpecification m_permissions;
    private PermissionsSpecification m_datasourceTemplate;
    private PermissionsSpecification m_workbookTemplate;
    private PermissionsSpecification m_flowTemplate;
    private PermissionsSpecification m_metricTemplate;
    private PermissionsSpecification m_dataRoleTemplate;
    private PermissionsSpecification m_lensTemplate;
    private PermissionsSpecification m_databaseTemplate;
    private PermissionsSpecification m_publishedConnectionTemplate;
    private PermissionsSpecification m_predictiveModelTemplate;

    /**
     * Private so the only way to obtain an instance is through
     * ProjectPermissionsChangesBuilder.buildItem, which assigns every field before returning it.
     */
    private ProjectPermissionsChanges() {

    }

    /**
     * Each getter returns the specification built for this project; a category that never received
     * an entry still yields a specification with two empty sets rather than null.
     */
    public PermissionsSpecification getPermissions() {
        return m_permissions;
    }

    public PermissionsSpecification getDatasourceTemplate() {
        return m_datasourceTemplate;
    }

    public PermissionsSpecification getPublishedConnectionTemplate() {
        return m_publishedConnectionTemplate;
    }

    public PermissionsSpecification getWorkbookTemplate() {
        return m_workbookTemplate;
    }
    public PermissionsSpecification getFlowTemplate() {
        return m_flowTemplate;
    }
    public PermissionsSpecification getDataRoleTemplate() { return m_dataRoleTemplate; }
    public PermissionsSpecification getLensTemplate() { return m_lensTemplate; }
    public PermissionsSpecification getDatabaseTemplate() { return m_databaseTemplate; }
    public PermissionsSpecification getMetricTemplate() { return m_metricTemplate; }
    public PermissionsSpecification getPredictiveModelTemplate() { return m_predictiveModelTemplate; }

    /**
     * True when the project_leader capability appears in either the specified or the unspecified
     * set of the project's own permissions; template categories are not consulted, and the result
     * says a change was requested, not in which direction.
     */
    public boolean hasProjectLeaderChanged() {
        return getPermissions().isSpecifiedOrUnspecified(Cap.project_leader);
    }

    /**
     * Returns a new builder on each call, so separate callers do not share accumulated state; a
     * single returned builder keeps its state across calls until build clears it.
     */
    public static ISpecifyPermissions getBuilder() {
        return new ProjectPermissionsChangesBuilder();
    }

    /**
     * Two sets of explicit permissions for one category: those to specify and those to unspecify.
     * The builder keeps them independent, so a permission added through both methods appears in
     * both sets, and nothing here chooses between them.
     */
    public static final class PermissionsSpecification {

        private Set<ExplicitPermission> m_specified;
        private Set<ExplicitPermission> m_unspecified;

        /**
         * Stores the sets as given without copying; the builder passes ImmutableSet copies, so the
         * getters hand out sets that throw UnsupportedOperationException on any attempt to modify
         * them.
         */
        private PermissionsSpecification(Set<ExplicitPermission> specified, Set<ExplicitPermission> unspecified) {
            m_specified = specified;
            m_unspecified = unspecified;
        }

        public Set<ExplicitPermission> getSpecified() {
            return m_specified;
        }
        public Set<ExplicitPermission> getUnspecified() {
            return m_unspecified;
        }

        /**
         * False only when both sets are empty, which holds for every category the caller never
         * touched for this project.
         */
        public boolean isAnythingSpecifiedOrUnspecified() {
            return !m_specified.isEmpty() || !m_unspecified.isEmpty();
        }

        /**
         * The || evaluates lazily, so the unspecified set is scanned only when the capability is
         * not found in the specified set.
         */
        public boolean isSpecifiedOrUnspecified(Cap capability) {
            return isSpecified(capability) || isUnspecified(capability);
        }

        public boolean isSpecified(Cap capability) {
            return anyMatch(m_specified, capability);
        }

        public boolean isUnspecified(Cap capability) {
            return anyMatch(m_unspecified, capability);
        }

        /**
         * Matches by capability alone, reaching it through getCap().getCap() and comparing with ==
         * against the argument; other parts of a permission are ignored. The whole set is streamed
         * on each call, so the cost grows with the set size.
         */
        private boolean anyMatch(Set<ExplicitPermission> set, Cap capability) {
            return set.stream().anyMatch(p -> p.getCap().getCap() == capability);
        }
    }

    /**
     * Fluent contract for the builder: every method except build returns the same builder so calls
     * can be chained. Permission methods come in specify/unspecify pairs, one pair for the project
     * and one per template category, and each files its argument under the project id last passed
     * to specifyProject.
     */
    public interface ISpecifyPermissions {
        /**
         * Changes the target project for all following permission calls until the next call; it
         * creates no entry by itself, so a project that is selected but given no permissions is
         * absent from the build result.
         */
        ISpecifyPermissions specifyProject(int projectId);
        ISpecifyPermissions specifyPermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyPermission(ExplicitPermission permission);
        ISpecifyPermissions specifyDatasourceTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyDatasourceTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions specifyPublishedConnectionTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyPublishedConnectionTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions specifyWorkbookTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyWorkbookTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions specifyFlowTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyFlowTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions specifyMetricTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyMetricTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions specifyDataRoleTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyDataRoleTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions specifyLensTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyLensTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions specifyDatabaseTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyDatabaseTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions specifyPredictiveModelTemplatePermission(ExplicitPermission permission);
        ISpecifyPermissions unspecifyPredictiveModelTemplatePermission(ExplicitPermission permission);

        /**
         * Returns one ProjectPermissionsChanges per project id that received at least one
         * permission in any category, then empties the builder.
         */
        Map<Integer, ProjectPermissionsChanges> build();
    }

    /**
     * Keeps twenty multimaps keyed by project id, a specified one and an unspecified one for each
     * of the ten categories. HashMultimap stores the values for each key as a set, so adding an
     * equal permission twice for the same project and category keeps one copy.
     */
    private static class ProjectPermissionsChangesBuilder implements ISpecifyPermissions {
        /**
         * Current target of permission calls. It starts at 0 and returns to 0 after build, so
         * permissions added without a prior specifyProject are filed under project 0.
         */
        private int m_projectId;
        private SetMultimap<Integer, ExplicitPermission> m_permissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_permissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_datasourceTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_datasourceTemplatePermissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_publishedConnectionTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_publishedConnectionTemplatePermissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_workbookTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_workbookTemplatePermissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_flowTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_flowTemplatePermissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_metricTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_metricTemplatePermissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_dataRoleTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_dataRoleTemplatePermissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_lensTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_lensTemplatePermissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_databaseTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_databaseTemplatePermissionsUnspecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_predictiveModelTemplatePermissionsSpecified = HashMultimap.create();
        private SetMultimap<Integer, ExplicitPermission> m_predictiveModelTemplatePermissionsUnspecified = HashMultimap.create();

        public ProjectPermissionsChangesBuilder() {

        }

        public Map<Integer, ProjectPermissionsChanges> build() {
            // Union of keys across all twenty multimaps, so a project with entries in only one
            // template category still gets a result. keys() repeats a key once per value and the
            // HashSet drops the repeats: project 5 with three specified permissions adds 5 once.
            Set<Integer> allProjectIds = Sets.newHashSet();
            allProjectIds.addAll(m_permissionsSpecified.keys());
            allProjectIds.addAll(m_permissionsUnspecified.keys());
            allProjectIds.addAll(m_datasourceTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_datasourceTemplatePermissionsUnspecified.keys());
            allProjectIds.addAll(m_publishedConnectionTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_publishedConnectionTemplatePermissionsUnspecified.keys());
            allProjectIds.addAll(m_workbookTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_workbookTemplatePermissionsUnspecified.keys());
            allProjectIds.addAll(m_flowTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_flowTemplatePermissionsUnspecified.keys());
            allProjectIds.addAll(m_metricTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_metricTemplatePermissionsUnspecified.keys());
            allProjectIds.addAll(m_dataRoleTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_dataRoleTemplatePermissionsUnspecified.keys());
            allProjectIds.addAll(m_lensTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_lensTemplatePermissionsUnspecified.keys());
            allProjectIds.addAll(m_databaseTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_databaseTemplatePermissionsUnspecified.keys());
            allProjectIds.addAll(m_predictiveModelTemplatePermissionsSpecified.keys());
            allProjectIds.addAll(m_predictiveModelTemplatePermissionsUnspecified.keys());

            // The ids come from a set, so toMap never meets a duplicate key. Example:
            // specifyProject(5).specifyPermission(a).unspecifyWorkbookTemplatePermission(b).specifyProject(7).unspecifyPermission(c).build()
            // yields keys 5 and 7; for 5 the permissions pair is {a}/{} and the workbook template
            // pair is {}/{b}; for 7 the permissions pair is {}/{c}; every other pair is empty.
            Map<Integer, ProjectPermissionsChanges> result = allProjectIds.stream()
                    .collect(Collectors.toMap(p -> p, this::buildItem));

            // Runs only after every item is built, because buildItem reads the multimaps and
            // clearing earlier would leave every result empty. The copies made in buildItem keep
            // the returned results intact after the maps are cleared.
            resetSpecifications();
            return result;
        }

        @Override
        public ISpecifyPermissions specifyProject(int projectId) {
            // Only stores the id; any int is accepted, including 0 and negative values.
            m_projectId = projectId;
            return this;
        }

        @Override
        public ISpecifyPermissions specifyPermission(ExplicitPermission permission) {
            // Puts the permission under the current project; the other nineteen permission methods
            // repeat this against their own multimap.
            m_permissionsSpecified.put(m_projectId, permission);
            return this;
        }

        @Override
        public ISpecifyPermissions unspecifyPermission(ExplicitPermission permission) {
            m_permissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions specifyDatasourceTemplatePermission(ExplicitPermission permission) {
            m_datasourceTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions unspecifyDatasourceTemplatePermission(ExplicitPermission permission) {
            m_datasourceTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        @Override
        public ISpecifyPermissions specifyPublishedConnectionTemplatePermission(ExplicitPermission permission) {
            m_publishedConnectionTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        @Override
        public ISpecifyPermissions unspecifyPublishedConnectionTemplatePermission(ExplicitPermission permission) {
            m_publishedConnectionTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions specifyWorkbookTemplatePermission(ExplicitPermission permission) {
            m_workbookTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions unspecifyWorkbookTemplatePermission(ExplicitPermission permission) {
            m_workbookTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions specifyFlowTemplatePermission(ExplicitPermission permission) {
            m_flowTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions unspecifyFlowTemplatePermission(ExplicitPermission permission) {
            m_flowTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions specifyMetricTemplatePermission(ExplicitPermission permission) {
            m_metricTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions unspecifyMetricTemplatePermission(ExplicitPermission permission) {
            m_metricTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions specifyDataRoleTemplatePermission(ExplicitPermission permission) {
            m_dataRoleTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions unspecifyDataRoleTemplatePermission(ExplicitPermission permission) {
            m_dataRoleTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions specifyLensTemplatePermission(ExplicitPermission permission) {
            m_lensTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions unspecifyLensTemplatePermission(ExplicitPermission permission) {
            m_lensTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions specifyDatabaseTemplatePermission(ExplicitPermission permission) {
            m_databaseTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions unspecifyDatabaseTemplatePermission(ExplicitPermission permission) {
            m_databaseTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions specifyPredictiveModelTemplatePermission(ExplicitPermission permission) {
            m_predictiveModelTemplatePermissionsSpecified.put(m_projectId, permission);
            return this;
        }

        public ISpecifyPermissions unspecifyPredictiveModelTemplatePermission(ExplicitPermission permission) {
            m_predictiveModelTemplatePermissionsUnspecified.put(m_projectId, permission);
            return this;
        }

        /**
         * Builds all ten pairs for one project. Each pair is built even when it is empty, so the
         * getters on the result never return null.
         */
        private ProjectPermissionsChanges buildItem(int projectId) {
            ProjectPermissionsChanges item = new ProjectPermissionsChanges();
            item.m_permissions = buildPermissionsSpecification(projectId);
            item.m_datasourceTemplate = buildDatasourceTemplateSpecification(projectId);
            item.m_workbookTemplate = buildWorkbookTemplateSpecification(projectId);
            item.m_flowTemplate = buildFlowTemplateSpecification(projectId);
            item.m_metricTemplate = buildMetricTemplateSpecification(projectId);
            item.m_dataRoleTemplate = buildDataRoleTemplateSpecification(projectId);
            item.m_lensTemplate = buildLensTemplateSpecification(projectId);
            item.m_databaseTemplate = buildDatabaseTemplateSpecification(projectId);
            item.m_publishedConnectionTemplate = buildPublishedConnectionTemplateSpecification(projectId);
            item.m_predictiveModelTemplate = buildPredictiveModelTemplateSpecification(projectId);
            return item;
        }

        /**
         * get on a multimap returns an empty collection for an absent key, so a project without
         * entries here gets two empty sets. copyOf detaches the result from the multimap, which
         * build clears right afterwards.
         */
        private PermissionsSpecification buildPermissionsSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_permissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_permissionsUnspecified.get(projectId)));
        }

        private PermissionsSpecification buildDatasourceTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_datasourceTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_datasourceTemplatePermissionsUnspecified.get(projectId)));
        }

        private PermissionsSpecification buildWorkbookTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_workbookTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_workbookTemplatePermissionsUnspecified.get(projectId)));
        }

        private PermissionsSpecification buildFlowTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_flowTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_flowTemplatePermissionsUnspecified.get(projectId)));
        }

        private PermissionsSpecification buildMetricTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_metricTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_metricTemplatePermissionsUnspecified.get(projectId)));
        }

        private PermissionsSpecification buildDataRoleTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_dataRoleTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_dataRoleTemplatePermissionsUnspecified.get(projectId)));
        }

        private PermissionsSpecification buildLensTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_lensTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_lensTemplatePermissionsUnspecified.get(projectId)));
        }

        private PermissionsSpecification buildDatabaseTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_databaseTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_databaseTemplatePermissionsUnspecified.get(projectId)));
        }

        private PermissionsSpecification buildPublishedConnectionTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_publishedConnectionTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_publishedConnectionTemplatePermissionsUnspecified.get(projectId)));
        }
        /**
         * Same shape as the other nine pair builders, reading the two predictive model template
         * multimaps.
         */
        private PermissionsSpecification buildPredictiveModelTemplateSpecification(int projectId) {
            return new PermissionsSpecification(
                    ImmutableSet.copyOf(m_predictiveModelTemplatePermissionsSpecified.get(projectId)),
                    ImmutableSet.copyOf(m_predictiveModelTemplatePermissionsUnspecified.get(projectId)));
        }

        /**
         * Every one of the twenty multimaps has to be cleared here; a map left out would carry its
         * entries into the next build and produce results for projects the next caller never
         * named.
         */
        private void resetSpecifications() {
            m_projectId = 0;
            m_permissionsSpecified.clear();
            m_permissionsUnspecified.clear();
            m_datasourceTemplatePermissionsSpecified.clear();
            m_datasourceTemplatePermissionsUnspecified.clear();
            m_publishedConnectionTemplatePermissionsSpecified.clear();
            m_publishedConnectionTemplatePermissionsUnspecified.clear();
            m_workbookTemplatePermissionsSpecified.clear();
            m_workbookTemplatePermissionsUnspecified.clear();
            m_flowTemplatePermissionsSpecified.clear();
            m_flowTemplatePermissionsUnspecified.clear();
            m_metricTemplatePermissionsSpecified.clear();
            m_metricTemplatePermissionsUnspecified.clear();
            m_dataRoleTemplatePermissionsSpecified.clear();
            m_dataRoleTemplatePermissionsUnspecified.clear();
            m_lensTemplatePermissionsSpecified.clear();
            m_lensTemplatePermissionsUnspecified.clear();
            m_databaseTemplatePermissionsSpecified.clear();
            m_databaseTemplatePermissionsUnspecified.clear();
            m_predictiveModelTemplatePermissionsSpecified.clear();
            m_predictiveModelTemplatePermissionsUnspecified.clear();
        }
    }
}

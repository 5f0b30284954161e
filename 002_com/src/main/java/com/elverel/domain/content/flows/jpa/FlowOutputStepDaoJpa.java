/*
 * Queries and deletes the output-step rows of flows and their data-connection rows with plain JPQL
 * on the inherited entity manager. None of these methods opens its own transaction. The bulk
 * deletes need one from the caller, because executeUpdate fails without an active transaction.
 * Finders that take includeDeleted splice in the soft-delete condition from deletedClause. The
 * paged listing goes through FilterSortPageQueryBuilder with a private field mapper that turns API
 * field names into JPQL paths. Methods taking a collection return early on null or empty input, so
 * no query with an empty IN list is ever built.
 */
package com.elverel.domain.content.flows.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.entity.FlowOutputStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

/**
 * Data access for the output steps of flows, and for the data connections written by them. Output
 * steps removed from a flow stay as rows marked deleted; the boolean of the finders says whether
 * those are included.
 */
@Repository
public class FlowOutputStepDaoJpa extends BaseDaoJpa<FlowOutputStep> implements IFlowOutputStepDao {

    /**
     * Binds the inherited helpers such as queryForMultipleResults to the FlowOutputStep entity.
     */
    protected FlowOutputStepDaoJpa() {
        super(FlowOutputStep.class);
    }

    /**
     * Yields a JPQL fragment that assumes the alias s and is appended right after the WHERE
     * conditions. For false it adds " AND s.isDeleted = false"; for true it adds nothing, so
     * deleted rows match as well.
     */
    private static String deletedClause(boolean includeDeleted) {
        return includeDeleted ? "" : " AND s.isDeleted = false";
    }

    @Override
    public PageOfItems<FlowOutputStep> getFlowOutputSteps(FilterParams filter, List<SortOrderClause> sorts, PagingParams paging) {
        // The builder resolves filter and sort field names through FlowOutputStepFieldMapper, so
        // only the names listed there can be used. The query selects under the alias "step", which
        // matches the mapper's paths.
        final List<FlowOutputStep> steps = new FilterSortPageQueryBuilder()
                .select("step")
                .fromEntity(FlowOutputStep.class.getName(), "step")
                .withFieldMapper(new FlowOutputStepFieldMapper())
                .withFiltering(filter)
                .withSorting(sorts)
                .withPaging(paging)
                .buildTypedQuery(FlowOutputStep.class, m_entityManager)
                .getResultList();
        // The count is that of this page, as for the other flow listings.
        return new PageOfItems<>(steps, steps.size(), false);
    }

    /**
     * For example, 20 rows returned from 500 matches reports 20.
     */
    @Override
    public List<FlowOutputStep> getFlowOutputStepsByLuidAndFlowId(List<String> outputStepLuids, int flowId, boolean includeDeleted) {
        // Skipping the query on empty input avoids an empty IN list, which many JPA providers
        // reject.
        if (outputStepLuids == null || outputStepLuids.isEmpty()) {
            return new ArrayList<>();
        }
        // UUID.fromString throws IllegalArgumentException on a malformed luid before any query
        // runs, and a null element fails here too.
        final List<UUID> luids = outputStepLuids.stream().map(UUID::fromString).collect(Collectors.toList());
        return m_entityManager.createQuery(
                "SELECT s FROM FlowOutputStep s WHERE s.flowId = :flowId AND s.luidUUID IN (:luids)" + deletedClause(includeDeleted)
                        + " ORDER BY s.id", FlowOutputStep.class)
                .setParameter("flowId", flowId)
                .setParameter("luids", luids)
                .getResultList();
    }

    /**
     * Uses the positional helper; with includeDeleted false only live steps are returned, in
     * ascending id order.
     */
    @Override
    public List<FlowOutputStep> findByFlowId(int flowId, boolean includeDeleted) {
        return queryForMultipleResults(
                "SELECT s FROM FlowOutputStep s WHERE s.flowId = ?1" + deletedClause(includeDeleted) + " ORDER BY s.id", flowId);
    }

    /**
     * Unlike the other finders, this one has no includeDeleted switch and always leaves out
     * soft-deleted steps.
     */
    @Override
    public List<FlowOutputStep> findByFlowIds(List<Integer> flowIds) {
        if (flowIds == null || flowIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT s FROM FlowOutputStep s WHERE s.flowId IN (:flowIds) AND s.isDeleted = false ORDER BY s.id", FlowOutputStep.class)
                .setParameter("flowIds", flowIds)
                .getResultList();
    }

    /**
     * Ids of the data sources the live output steps of a flow publish to, directly or through
     * their data connections.
     */
    @Override
    public List<Integer> findDatasourceIdsByFlowId(int siteId, int flowId) {
        // The LinkedHashSet keeps first-seen order and drops repeats. Direct ids come first in
        // ascending order, then unseen ids from connections in their own ascending order. Example:
        // direct 7 and 3 with connections 5 and 7 give [3, 7, 5].
        final Set<Integer> ids = new LinkedHashSet<>(m_entityManager.createQuery(
                "SELECT s.datasourceId FROM FlowOutputStep s WHERE s.siteId = :siteId AND s.flowId = :flowId"
                        + " AND s.isDeleted = false AND s.datasourceId IS NOT NULL ORDER BY s.datasourceId", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("flowId", flowId)
                .getResultList());
        // For connections, the site filter applies to the connection's own siteId, while the flow
        // and soft-delete tests go through its output step.
        ids.addAll(m_entityManager.createQuery(
                "SELECT c.datasourceId FROM FlowOutputStepDataConnectionEntity c WHERE c.siteId = :siteId"
                        + " AND c.flowOutputStep.flowId = :flowId AND c.flowOutputStep.isDeleted = false"
                        + " AND c.datasourceId IS NOT NULL ORDER BY c.datasourceId", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("flowId", flowId)
                .getResultList());
        return new ArrayList<>(ids);
    }

    /**
     * Taking a Set means repeated ids are already gone before the IN list is built.
     */
    @Override
    public List<FlowOutputStep> findByIds(Set<Integer> ids, boolean includeDeleted) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT s FROM FlowOutputStep s WHERE s.id IN (:ids)" + deletedClause(includeDeleted) + " ORDER BY s.id",
                FlowOutputStep.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    /** The flow's output steps (deleted ones too) whose step id is one of the given. */
    @Override
    public List<FlowOutputStep> findByFlowIdAndStepIds(int flowId, List<String> outputStepIds) {
        // Matches on the step id strings of the flow, not on database ids or luids.
        if (outputStepIds == null || outputStepIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT s FROM FlowOutputStep s WHERE s.flowId = :flowId AND s.stepId IN (:stepIds) ORDER BY s.id",
                FlowOutputStep.class)
                .setParameter("flowId", flowId)
                .setParameter("stepIds", outputStepIds)
                .getResultList();
    }

    @Override
    public void hardDeleteByFlowId(int flowId) {
        // Flushes first because the bulk DELETE bypasses the persistence context. Rows are removed
        // whatever their isDeleted flag.
        m_entityManager.flush();
        // deleteFlowOutputStepsDataConnectionsByFlowIds finds connections through these step rows.
        // To remove a flow's connections it must run before this, or its subquery matches nothing.
        m_entityManager.createQuery("DELETE FROM FlowOutputStep s WHERE s.flowId = :flowId")
                .setParameter("flowId", flowId)
                .executeUpdate();
    }

    /**
     * Takes database ids of output steps and deletes every connection attached to any of them.
     */
    @Override
    public void deleteFlowOutputStepsDataConnectionsForFlowOutputStepIds(Collection<Integer> flowOutputStepIds) {
        if (flowOutputStepIds == null || flowOutputStepIds.isEmpty()) {
            return;
        }
        // Flushing before the bulk delete writes pending connection changes, so connections added
        // in this transaction are removed too.
        m_entityManager.flush();
        m_entityManager.createQuery(
                "DELETE FROM FlowOutputStepDataConnectionEntity c WHERE c.flowOutputStep.id IN (:stepIds)")
                .setParameter("stepIds", flowOutputStepIds)
                .executeUpdate();
    }

    /**
     * Takes the connections' own ids, unlike the method above, which takes step ids.
     */
    @Override
    public void deleteFlowOutputStepsDataConnectionsByIds(Collection<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM FlowOutputStepDataConnectionEntity c WHERE c.id IN (:ids)")
                .setParameter("ids", ids)
                .executeUpdate();
    }

    /**
     * Takes flow ids and deletes connections whose step belongs to any of those flows, including
     * soft-deleted steps, since the subquery has no isDeleted test.
     */
    @Override
    public void deleteFlowOutputStepsDataConnectionsByFlowIds(Collection<Integer> flowIds) {
        if (flowIds == null || flowIds.isEmpty()) {
            return;
        }
        m_entityManager.flush();
        m_entityManager.createQuery(
                "DELETE FROM FlowOutputStepDataConnectionEntity c WHERE c.flowOutputStep.id IN"
                        + " (SELECT s.id FROM FlowOutputStep s WHERE s.flowId IN (:flowIds))")
                .setParameter("flowIds", flowIds)
                .executeUpdate();
    }

    /**
     * Maps API field names to JPQL paths under the "step" alias; unknown names map to null.
     */
    private static class FlowOutputStepFieldMapper implements IFieldMapper {
        /**
         * Built once in the static initializer and then read-only, so all mapper instances share
         * it.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("step.id", Integer.class));
            // The API name "luid" resolves to the UUID-typed luidUUID path, so filters and sorts
            // on it work on the UUID column.
            map.put("luid", new FieldInfo("step.luidUUID", UUID.class));
            map.put("stepId", new FieldInfo("step.stepId", String.class));
            map.put("flowId", new FieldInfo("step.flowId", Integer.class));
            map.put("name", new FieldInfo("step.name", String.class));
            map.put("outputName", new FieldInfo("step.outputName", String.class));
            map.put("siteId", new FieldInfo("step.siteId", Integer.class));
            map.put("isDeleted", new FieldInfo("step.isDeleted", Boolean.class));
            map.put("datasourceId", new FieldInfo("step.datasourceId", Integer.class));
            // ImmutableMap.copyOf makes the table unmodifiable, so no caller can add mappings at
            // runtime.
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            // Returns null for any name not in the table, leaving it to the query builder to
            // handle unsupported fields.
            return MAP.get(apiField);
        }
    }
}

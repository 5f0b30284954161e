/*
 * Builds JPA queries that read and change extract_encryption_state on workbooks, datasources,
 * flows and flow drafts. The Table enum gives each resource kind a native table name, a JPQL
 * entity name and a result class. Each builder picks native SQL or JPQL and fills in the matching
 * filter clause, which is either always true or limits datasources to rows without a parent type.
 * Bulk updates move rows into or out of pending states and use RETURNING id so callers get the
 * affected ids. Other builders select resources by state, page through pending ones by id, or
 * tally per-state counts. Most builders return unexecuted queries, while the stats methods and
 * getExtractEncryptionState run their own.
 */
package com.elverel.domain.content.extracts;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.workbooks.entity.Workbook;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ExtractEncryptionQueries {

    /**
     * Each constant ties a resource kind to its native table name for SQL, its entity name for
     * JPQL, and its entity class. The generic finders cast that class to the caller's T, so T must
     * match the constant passed in.
     */
    public enum Table {
        WORKBOOKS("workbooks", "Workbook", Workbook.class),
        DATASOURCES("datasources", "Datasource", Datasource.class),
        FLOWS("flows", "Flow", Flow.class),
        FLOW_DRAFTS("flow_drafts", "FlowDraftEntity", FlowDraftEntity.class);

        private String m_tableName;
        private String m_entityName;
        private Class<?> m_klass;

        Table(String tableName, String entityName, Class<?> klass) {
            m_tableName = tableName;
            m_entityName = entityName;
            m_klass = klass;
        }

        public String getEntityName() {
            return m_entityName;
        }

        public String getTableName() {
            return m_tableName;
        }

        public Class<?> getKlass() {
            return m_klass;
        }
    }


    // for datasources, only rows without a parent type are included (JPQL form)
    private static String getExtraFilterClause(Table table) {
        if (table == Table.DATASOURCES) {
            return "o.parentType IS NULL";
        }
        // This always-true placeholder keeps the format string's "AND %s" valid for tables that
        // need no extra filter. The native form below plays the same role.
        return "TRUE = TRUE";
    }

    // for datasources, only rows without a parent type are included (native SQL form)
    private static String getExtraFilterClauseNative(Table table) {
        if (table == Table.DATASOURCES) {
            return "parent_type IS NULL";
        }
        return "TRUE";
    }

    /**
     * Used when encryption is enforced. A NULL or Unencrypted state becomes PendingEncryption, and
     * PendingDecryption goes straight back to Encrypted. The WHERE clause limits the update to
     * data-engine rows in those three cases, so RETURNING id lists only rows the CASE actually
     * changes. The target states are formatted into the SQL text, while the states being matched
     * are bound as parameters.
     */
    public static Query getUpdateQueryForEnforcedEncryption(int siteId, Table table, EntityManager entityManager) {
        final String updateText = String.format("UPDATE %s SET extract_encryption_state =    CASE WHEN extract_encryption_state IS NULL THEN %s         WHEN extract_encryption_state = :Unencrypted THEN %s         WHEN extract_encryption_state = :PendingDecryption THEN %s         ELSE extract_encryption_state    END WHERE site_id = :siteId AND data_engine_extracts = TRUE AND %s    AND (extract_encryption_state IS NULL         OR extract_encryption_state in (:Unencrypted, :PendingDecryption)) RETURNING id",
                table.getTableName(), ExtractEncryptionState.PendingEncryption.value(), ExtractEncryptionState.PendingEncryption.value(), ExtractEncryptionState.Encrypted.value(), getExtraFilterClauseNative(table));
        return entityManager.createNativeQuery(updateText)
                .setParameter("siteId", siteId)
                .setParameter("Unencrypted", ExtractEncryptionState.Unencrypted.value())
                .setParameter("PendingDecryption", ExtractEncryptionState.PendingDecryption.value());
    }

    /**
     * Applies the same transitions to flows, but a flow also qualifies when any of its
     * flow_versions has data-engine extracts in a NULL, Unencrypted or PendingDecryption state. In
     * that case the flow's own data_engine_extracts need not be TRUE. The CASE still works on the
     * flow's own state, so a flow that is itself Encrypted keeps that state but still appears in
     * RETURNING id.
     */
    public static Query getFlowUpdateQueryForEnforcedEncryption(int siteId, EntityManager entityManager) {
        final String updateText = String.format("UPDATE flows SET extract_encryption_state =    CASE WHEN extract_encryption_state IS NULL THEN %s         WHEN extract_encryption_state = :Unencrypted THEN %s         WHEN extract_encryption_state = :PendingDecryption THEN %s         ELSE extract_encryption_state    END WHERE site_id = :siteId     AND (            ( data_engine_extracts = TRUE              AND (extract_encryption_state IS NULL                   OR extract_encryption_state in (:Unencrypted, :PendingDecryption))            )          OR id IN (SELECT DISTINCT fv.flow_id from flow_versions fv WHERE            fv.data_engine_extracts = TRUE            AND (fv.extract_encryption_state IS NULL OR fv.extract_encryption_state IN                  (:Unencrypted, :PendingDecryption)))         )" +
                        "RETURNING id", ExtractEncryptionState.PendingEncryption.value(), ExtractEncryptionState.PendingEncryption.value(), ExtractEncryptionState.Encrypted.value());
        return entityManager.createNativeQuery(updateText)
                .setParameter("siteId", siteId)
                .setParameter("Unencrypted", ExtractEncryptionState.Unencrypted.value())
                .setParameter("PendingDecryption", ExtractEncryptionState.PendingDecryption.value());
    }
    /**
     * Does the reverse of the enforced update. Encrypted and PendingRekey become
     * PendingDecryption, PendingEncryption becomes Unencrypted, and NULL or Unencrypted rows are
     * not touched. For example, a site with one Encrypted and one PendingEncryption workbook
     * returns both ids, which are then PendingDecryption and Unencrypted.
     */
    public static Query getUpdateQueryForDisabledEncryption(int siteId, Table table, EntityManager entityManager) {
        final String updateText = String.format("UPDATE %s SET extract_encryption_state =    CASE WHEN extract_encryption_state in (:Encrypted, :PendingRekey) THEN %s         WHEN extract_encryption_state in (:PendingEncryption) THEN %s         ELSE extract_encryption_state    END WHERE site_id = :siteId AND data_engine_extracts = TRUE AND %s    AND extract_encryption_state in (:Encrypted, :PendingRekey, :PendingEncryption) RETURNING id",
                table.getTableName(), ExtractEncryptionState.PendingDecryption.value(), ExtractEncryptionState.Unencrypted.value(), getExtraFilterClauseNative(table));
        return entityManager.createNativeQuery(updateText)
                .setParameter("siteId", siteId)
                .setParameter("Encrypted", ExtractEncryptionState.Encrypted.value())
                .setParameter("PendingRekey", ExtractEncryptionState.PendingRekey.value())
                .setParameter("PendingEncryption", ExtractEncryptionState.PendingEncryption.value());
    }

    /**
     * Applies the disable transitions to flows. A flow also qualifies through any flow_version
     * with data-engine extracts in Encrypted, PendingRekey or PendingEncryption. Such a flow is
     * then changed only as far as the CASE allows for its own state.
     */
    public static Query getFlowUpdateQueryForDisabledEncryption(int siteId, EntityManager entityManager) {
        final String updateText = String.format("UPDATE flows SET extract_encryption_state =    CASE WHEN extract_encryption_state in (:Encrypted, :PendingRekey) THEN %s         WHEN extract_encryption_state in (:PendingEncryption) THEN %s         ELSE extract_encryption_state    END WHERE site_id = :siteId       AND (            ( data_engine_extracts = TRUE               AND extract_encryption_state in (:Encrypted, :PendingRekey, :PendingEncryption)            )             OR id IN (SELECT DISTINCT fv.flow_id from flow_versions fv WHERE                 fv.data_engine_extracts = TRUE                AND fv.extract_encryption_state in (:Encrypted, :PendingRekey, :PendingEncryption))          ) RETURNING id",
                ExtractEncryptionState.PendingDecryption.value(), ExtractEncryptionState.Unencrypted.value());

        return entityManager.createNativeQuery(updateText)
                .setParameter("siteId", siteId)
                .setParameter("Encrypted", ExtractEncryptionState.Encrypted.value())
                .setParameter("PendingRekey", ExtractEncryptionState.PendingRekey.value())
                .setParameter("PendingEncryption", ExtractEncryptionState.PendingEncryption.value());
    }

    /**
     * Maps a pending state to the settled state it leaves: PendingEncryption goes back to
     * Unencrypted, and PendingDecryption and PendingRekey go back to Encrypted. An Encrypted or
     * Unencrypted input throws IllegalArgumentException, and a null input fails with
     * NullPointerException at the switch.
     */
    private static ExtractEncryptionState getUnsetPendingState(ExtractEncryptionState state) {
        ExtractEncryptionState changeStateTo;
        switch (state) {
            case PendingEncryption:
                changeStateTo = ExtractEncryptionState.Unencrypted;
                break;
            case PendingDecryption:
            case PendingRekey:
                changeStateTo = ExtractEncryptionState.Encrypted;
                break;
            default:
                throw new IllegalArgumentException("invalid extract encryption state " + state + ", it must be PendingEncryption,PendingDecryption or PendingRekey");
        }
        return changeStateTo;
    }

    /**
     * Reverts every row on the site that is in the given pending state. For example, PendingRekey
     * turns all of the site's PendingRekey rows back to Encrypted. An invalid state throws from
     * getUnsetPendingState before the query is returned.
     */
    public static Query getQueryToUnsetPendingStateOnSite(int siteId, ExtractEncryptionState state, Table table, EntityManager entityManager) {
        final String updateText = String.format("UPDATE %s SET extract_encryption_state = :changeStateTo WHERE site_id = :siteId AND extract_encryption_state = :matchState AND %s RETURNING id",
                table.getTableName(), getExtraFilterClauseNative(table));
        return entityManager.createNativeQuery(updateText)
                .setParameter("siteId", siteId)
                .setParameter("changeStateTo", getUnsetPendingState(state).value())
                .setParameter("matchState", state.value());

    }
    /**
     * Single-resource form in JPQL. It matches by id alone, with no site or parent-type filter. If
     * the row's state is no longer the given pending state, the row is left as it is and the
     * update count is 0.
     */
    public static Query getQueryToUnsetPendingStateForResource(int resourceId, ExtractEncryptionState state, Table table, EntityManager entityManager) {
        return entityManager.createQuery(String.format("UPDATE %s o SET o.extractEncryptionState = :changeStateTo WHERE o.id = :resourceId AND o.extractEncryptionState = :matchState",
                         table.getEntityName()))
                .setParameter("resourceId", resourceId)
                .setParameter("changeStateTo", getUnsetPendingState(state).value())
                .setParameter("matchState", state.value());
    }

    @SuppressWarnings("unchecked")
    public static <T> TypedQuery<T> queryToFindResourcesWithEncryptedExtracts(int siteId, Table table, EntityManager entityManager) {
        return entityManager.createQuery(String.format("SELECT o FROM %s o WHERE o.siteId = :siteId AND %s AND o.extractEncryptionState in (:states) ORDER BY o.id", table.getEntityName(), getExtraFilterClause(table)),
                (Class<T>) table.getKlass())
                        .setParameter("states", ExtractEncryptionState.getEncryptedStateValues())
                        .setParameter("siteId", siteId);
    }

    @SuppressWarnings("unchecked")
    public static <T> TypedQuery<T> queryToFindResourcesWithUnencryptedExtracts(int siteId, Table table, EntityManager entityManager) {
        return entityManager.createQuery(String.format("SELECT o FROM %s o WHERE o.siteId = :siteId AND o.dataEngineExtracts = TRUE AND %s AND (   o.extractEncryptionState IS NULL    OR o.extractEncryptionState in (:states) ) ORDER BY o.id", table.getEntityName(), getExtraFilterClause(table)),
                (Class<T>) table.getKlass())
                        .setParameter("states", ExtractEncryptionState.getUnencryptedStateValues())
                        .setParameter("siteId", siteId);
    }

    /**
     * A flow matches through its own columns or through any FlowVersion with data-engine extracts
     * in a NULL or unencrypted state. DISTINCT in the subquery together with the outer SELECT
     * returns each flow once.
     */
    public static TypedQuery<Flow> queryToFindFlowsWithUnencryptedExtracts(int siteId, EntityManager entityManager) {
        final String queryText = "SELECT o FROM Flow o WHERE    o.siteId = :siteId    AND (            (  o.dataEngineExtracts = TRUE               AND (o.extractEncryptionState IS NULL OR o.extractEncryptionState in (:states))           )            OR o.id IN (SELECT DISTINCT fv.flow.id from FlowVersion fv WHERE                 fv.dataEngineExtracts = TRUE               AND (fv.extractEncryptionState IS NULL OR fv.extractEncryptionState in (:states)))        )  ORDER BY o.id";

        return entityManager.createQuery(queryText, Flow.class)
                        .setParameter("states", ExtractEncryptionState.getUnencryptedStateValues())
                        .setParameter("siteId", siteId);
    }

    @SuppressWarnings("unchecked")
    public static <T> TypedQuery<T> queryToFindResourcesByExtractEncryptionState(int siteId, ExtractEncryptionState extractEncryptionState, Table table, EntityManager entityManager) {
        Preconditions.checkArgument(extractEncryptionState != ExtractEncryptionState.Unencrypted,
                "this query does not work for unencrypted because it ignores null");
        return entityManager.createQuery(String.format("SELECT o FROM %s o WHERE o.siteId = :siteId AND %s AND o.extractEncryptionState = :state ORDER BY o.id", table.getEntityName(), getExtraFilterClause(table)),
                (Class<T>) table.getKlass())
                        .setParameter("state", extractEncryptionState.value())
                        .setParameter("siteId", siteId);
    }


    /**
     * Counts the site's data-engine rows in four buckets. Encrypted and PendingRekey go to
     * 'encrypted', PendingEncryption to 'encrypting', PendingDecryption to 'decrypting', and
     * everything else, NULL included, to 'unencrypted'. The inner query counts rows per raw state,
     * and the outer one sums those counts per bucket.
     */
    public static Map<String, Integer> getExtractEncryptionStats(int siteId, EntityManager entityManager, Table table) {
        final Query query = entityManager.createNativeQuery(
                String.format("SELECT    CASE        WHEN summary.extract_encryption_state in (:Encrypted, :PendingRekey)                                                                      THEN 'encrypted'        WHEN summary.extract_encryption_state in (:PendingEncryption) THEN 'encrypting'        WHEN summary.extract_encryption_state in (:PendingDecryption) THEN 'decrypting'        ELSE 'unencrypted'    END as state, sum(summary.count) FROM (    SELECT extract_encryption_state, count(*) FROM %s WHERE site_id = :siteId AND                data_engine_extracts = TRUE AND %s GROUP BY extract_encryption_state ) as summary GROUP BY state ",
                        table.getTableName(), getExtraFilterClauseNative(table)))
            .setParameter("siteId", siteId)
            .setParameter("Encrypted", ExtractEncryptionState.Encrypted.value())
            .setParameter("PendingRekey", ExtractEncryptionState.PendingRekey.value())
            .setParameter("PendingEncryption", ExtractEncryptionState.PendingEncryption.value())
            .setParameter("PendingDecryption", ExtractEncryptionState.PendingDecryption.value());
        // All four keys start at 0 so that empty buckets still appear, and each result row then
        // overwrites its own bucket. For example, rows ('encrypted', 3) and ('unencrypted', 5)
        // give encrypted=3, unencrypted=5, encrypting=0 and decrypting=0.
        final Map<String, Integer> stats = new HashMap<>();
        stats.put("unencrypted", 0);
        stats.put("encrypting", 0);
        stats.put("decrypting", 0);
        stats.put("encrypted", 0);

        List<Object[]> result = query.getResultList();
        for (Object[] row : result) {
            String state = (String) row[0];
            // The summed count is expected as a BigDecimal. intValue keeps only the low 32 bits,
            // so a count above Integer.MAX_VALUE would not come through intact.
            int count = ((BigDecimal) row[1]).intValue();
            stats.put(state, count);

        }
        return stats;
    }

    /**
     * Uses the same buckets for flows. A flow is counted if it, or any of its flow_versions, has
     * data-engine extracts, whatever the version's state. Each flow is bucketed by its own state,
     * and no parent-type filter applies.
     */
    public static Map<String, Integer> getFlowExtractEncryptionStats(int siteId, EntityManager entityManager) {
        final Query query = entityManager.createNativeQuery(
                "SELECT    CASE        WHEN summary.extract_encryption_state in (:Encrypted, :PendingRekey)                                                                      THEN 'encrypted'        WHEN summary.extract_encryption_state in (:PendingEncryption) THEN 'encrypting'        WHEN summary.extract_encryption_state in (:PendingDecryption) THEN 'decrypting'        ELSE 'unencrypted'    END as state, sum(summary.count) FROM (    SELECT extract_encryption_state, count(*) FROM flows WHERE site_id = :siteId                AND (data_engine_extracts = TRUE               OR id IN (SELECT DISTINCT fv.flow_id from flow_versions fv WHERE                          fv.data_engine_extracts = TRUE)) GROUP BY extract_encryption_state ) as summary GROUP BY state "        )
            .setParameter("siteId", siteId)
            .setParameter("Encrypted", ExtractEncryptionState.Encrypted.value())
            .setParameter("PendingRekey", ExtractEncryptionState.PendingRekey.value())
            .setParameter("PendingEncryption", ExtractEncryptionState.PendingEncryption.value())
            .setParameter("PendingDecryption", ExtractEncryptionState.PendingDecryption.value());
        final Map<String, Integer> stats = new HashMap<>();
        stats.put("unencrypted", 0);
        stats.put("encrypting", 0);
        stats.put("decrypting", 0);
        stats.put("encrypted", 0);

        List<Object[]> result = query.getResultList();
        for (Object[] row : result) {
            String state = (String) row[0];
            int count = ((BigDecimal) row[1]).intValue();
            stats.put(state, count);

        }
        return stats;
    }

    /**
     * Moves only the site's Encrypted data-engine rows to PendingRekey, and RETURNING id lists
     * them. The site id and both states are formatted straight into the SQL as numbers rather than
     * bound as parameters.
     */
    public static Query setPendingRekeyOnAppropriateResources(int siteId, Table table, EntityManager entityManager) {
        final String sql =
            String.format("UPDATE %s                                     SET extract_encryption_state = %s     WHERE                                         site_id                   = %d    AND     data_engine_extracts      = TRUE  AND     %s AND     extract_encryption_state  = %s        RETURNING id",
                          table.getTableName(), ExtractEncryptionState.PendingRekey.value(), siteId, getExtraFilterClauseNative(table), ExtractEncryptionState.Encrypted.value());

        return entityManager.createNativeQuery(sql);
    }

    /**
     * Reads the raw column by id with native SQL and expects a Short. A NULL state is passed to
     * fromValue as null, and getSingleResult throws NoResultException when no row has that id.
     */
    public static ExtractEncryptionState getExtractEncryptionState(int resourceId, Table table, EntityManager entityManager) {
        final String queryText = String.format("SELECT extract_encryption_state FROM %s WHERE id = :resourceId", table.getTableName());
        Query query = entityManager.createNativeQuery(queryText)
                                    .setParameter("resourceId", resourceId);
        Object result = query.getSingleResult();
        return ExtractEncryptionState.fromValue(result == null ? null : ((Short) result).intValue());
    }

    @SuppressWarnings("unchecked")
    public static <T> TypedQuery<T> queryToFindSubsetOfResourcesWithPendingEncryptionState(
        int limit, int offsetId, List<Integer> excluding, Table table, EntityManager entityManager) {
        // limit must be positive and offsetId non-negative, with 0 starting before the first id.
        // excluding must not be null, but it may be empty.
        Preconditions.checkArgument(limit > 0);
        Preconditions.checkArgument(offsetId >= 0);
        Preconditions.checkNotNull(excluding);

        // All three pending states are matched at once. No site filter is applied, so a page can
        // contain rows from every site.
        final List<Integer> pendingEncryptionStates = Arrays.asList(
            ExtractEncryptionState.PendingEncryption.value(),
            ExtractEncryptionState.PendingDecryption.value(),
            ExtractEncryptionState.PendingRekey.value()
        );
        // Pages by key: it returns ids above offsetId in id order, at most limit rows. For
        // example, limit 100 and offsetId 0 return the first 100 pending rows, and passing the
        // 100th row's id as the next offsetId returns the following 100.
        TypedQuery<T> query = entityManager.createQuery(
                String.format("SELECT o FROM %s o WHERE %s AND o.extractEncryptionState IN (:pendingStates) AND o.id > :offsetId " +
                                  (excluding.isEmpty() ? "" : "AND id NOT IN (:excluding) ") + "ORDER BY o.id",
                              table.getEntityName(), getExtraFilterClause(table)),
                (Class<T>) table.getKlass()
            ).setParameter("pendingStates", pendingEncryptionStates)
             .setParameter("offsetId", offsetId)
             .setMaxResults(limit);
        // The parameter is bound only when the NOT IN clause was added, because JPA rejects
        // setting a parameter that the query does not declare.
        if (!excluding.isEmpty()) {
            query.setParameter("excluding", excluding);
        }
        return query;
    }

}

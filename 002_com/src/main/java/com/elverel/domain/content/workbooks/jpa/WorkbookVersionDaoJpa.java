/*
 * Queries and maintains workbook version rows, keyed by site id, owning workbook id, version
 * number, content key and an optional sos type. Lookups and counts go through JPQL, partly via
 * query helpers inherited from the base DAO. Content removal clears the content key and publish
 * metadata but keeps the row, while pruning and excess counting run native SQL against the
 * workbook_versions table. Each bulk update or delete flushes the entity manager first so pending
 * managed changes are written before the statement executes. Two private helpers keep the sos type
 * clause and its parameter binding in step, with a null type matched by IS NULL.
 */
package com.elverel.domain.content.workbooks.jpa;

import com.google.common.base.Preconditions;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.entity.WorkbookVersion;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
class WorkbookVersionDaoJpa extends BaseDaoJpa<WorkbookVersion> implements IWorkbookVersionDao {
    WorkbookVersionDaoJpa() {
        super(WorkbookVersion.class);
    }

    /**
     * The resourceId argument is compared with the id of the version's workbook, so a resource
     * here means the owning workbook.
     */
    @Override
    public WorkbookVersion findVersionByResourceIdAndVersionNumber(int siteId, int resourceId, int versionNumber) {
        final String query = "" +
                "SELECT wv " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.siteId = ?1 " +
                "AND wv.workbook.id = ?2 " +
                "AND wv.versionNumber = ?3";
        return queryForSingleResult(query, siteId, resourceId, versionNumber);
    }

    @Override
    public List<WorkbookVersion> findVersionsByResourceId(int siteId, int resourceId, int startIndex, int maxItems, boolean allowDeletedContentKeys) {
        // When deleted keys are disallowed, versions whose content was cleared by
        // deleteContentByResourceIdAndVersionNumber are excluded; the trailing space keeps the
        // clause separate from ORDER BY. Descending order means paging from startIndex 0 starts at
        // the newest version.
        final String contentKeyClause = allowDeletedContentKeys ? "" : "AND wv.contentKey IS NOT NULL ";
        final String query = "" +
                "SELECT wv " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.siteId = ?1 " +
                "AND wv.workbook.id = ?2 " +
                contentKeyClause +
                "ORDER BY wv.versionNumber DESC";
        return queryForMultipleResultsPaged(startIndex, maxItems, query, siteId, resourceId);
    }

    @Override
    public void deleteContentByResourceIdAndVersionNumber(int siteId, int resourceId, int versionNumber) {
        // Flush the EntityManager so that any outstanding changes are applied before the bulk update.
        m_entityManager.flush();

        // Only the content key and publish metadata are nulled; the row stays, so it still counts
        // in getVersionCountForResource and still appears in findVersionsByResourceId when deleted
        // keys are allowed.
        final String query = "" +
                "UPDATE WorkbookVersion wv " +
                "SET wv.contentKey = NULL " +
                ", wv.publishMetadata = NULL " +
                "WHERE wv.siteId = :siteId " +
                "AND wv.workbook.id = :workbookId " +
                "AND wv.versionNumber = :versionNumber";
        m_entityManager.createQuery(query)
                .setParameter("siteId", siteId)
                .setParameter("workbookId", resourceId)
                .setParameter("versionNumber", versionNumber)
                .executeUpdate();
    }

    @Override
    public long getVersionCountForResource(int siteId, int resourceId) {
        final String query = "" +
                "SELECT COUNT(*) " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.siteId = ?1 " +
                "AND wv.workbook.id = ?2";
        return queryForCount(query, siteId, resourceId);
    }

    @Override
    public WorkbookVersion findByVersionContentKeyAndType(String versionContentKey, String sosType) {
        // Throws NullPointerException with this message before any query is built.
        Preconditions.checkNotNull(versionContentKey, "contentKey must not be null.");

        // The base text ends in a space because appendSosTypeFilterToQuery appends its AND clause
        // directly after it.
        final StringBuilder query = new StringBuilder("" +
                "SELECT wv " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.contentKey = :key ");
        appendSosTypeFilterToQuery(query, sosType);

        final TypedQuery<WorkbookVersion> typedQuery = m_entityManager.createQuery(query.toString(), WorkbookVersion.class);
        typedQuery.setParameter("key", versionContentKey);
        setSosTypeParameter(typedQuery, sosType);

        return singleResultFromList(typedQuery.getResultList());
    }

    @Override
    public List<String> getAllVersionContentKeysByType(String sosType) {
        final StringBuilder query = new StringBuilder("" +
                "SELECT wv.contentKey " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.contentKey IS NOT NULL ");

        appendSosTypeFilterToQuery(query, sosType);

        final TypedQuery<String> typedQuery = m_entityManager.createQuery(query.toString(), String.class);
        setSosTypeParameter(typedQuery, sosType);

        return typedQuery.getResultList();
    }

    @Override
    public List<SosItemIdentifier> getAllVersionContentKeysByTypeWithSiteInfo(String sosType) {
        final StringBuilder query = new StringBuilder("" +
                "SELECT wv.contentKey, wv.siteId " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.contentKey IS NOT NULL ");

        appendSosTypeFilterToQuery(query, sosType);

        // A multi-column select yields Object[] rows in select order, index 0 the content key and
        // index 1 the site id, which the mapping below depends on.
        final TypedQuery<Object[]> typedQuery = m_entityManager.createQuery(query.toString(), Object[].class);
        setSosTypeParameter(typedQuery, sosType);

        return typedQuery.getResultList().stream()
                .map(result -> new SosItemIdentifier(new SosSiteContext((int) result[1]), (String) result[0]))
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getAllVersionContentKeysBySiteAndType(int siteId, String sosType) {
        final StringBuilder query = new StringBuilder("" +
                "SELECT wv.contentKey " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.contentKey IS NOT NULL " +
                "AND wv.siteId = :siteId ");
        appendSosTypeFilterToQuery(query, sosType);

        final TypedQuery<String> typedQuery =
                m_entityManager.createQuery(query.toString(), String.class).setParameter("siteId", siteId);
        setSosTypeParameter(typedQuery, sosType);

        return typedQuery.getResultList();
    }

    /**
     * A null type is matched with IS NULL because an equality test against a null parameter
     * matches no rows in SQL; in that case no :sosType placeholder exists, which is why
     * setSosTypeParameter binds only a non-null type. Both must receive the same value, and since
     * no trailing space is appended this clause has to come last.
     */
    private void appendSosTypeFilterToQuery(StringBuilder query, String sosType) {
        if (sosType == null) {
            query.append("AND wv.sosType IS NULL");
        }
        else {
            query.append("AND wv.sosType = :sosType");
        }
    }

    private void setSosTypeParameter(TypedQuery<?> typedQuery, String sosType) {
        if (sosType != null) {
            typedQuery.setParameter("sosType", sosType);
        }
    }

    @Override
    public void deleteAllVersionsOnSite(int siteId) {
        // Flush the EntityManager so that any outstanding changes are applied before the bulk delete.
        m_entityManager.flush();

        // Removes every version of every workbook on the site, whatever its content key.
        final String query = "" +
                "DELETE FROM WorkbookVersion wv " +
                "WHERE wv.siteId = :siteId";
        m_entityManager.createQuery(query)
                .setParameter("siteId", siteId)
                .executeUpdate();
    }

    @Override
    public void deleteExcessVersionsFromResources(int siteId, int maxVersions) {
        // We're going to execute a native SQL query, so need to make sure the EntityManager is flushed
        // to make sure that any outstanding delete or insert are applied before the native query.
        m_entityManager.flush();

        // For each row on the site, the correlated subquery takes the :limit highest version
        // numbers of the same workbook and deletes the row if its number is below their minimum.
        // Example with limit 3 and versions 1 to 5: kept numbers are 5, 4 and 3, the minimum is 3,
        // so 1 and 2 go. A workbook with at most limit versions loses nothing, and with limit 0
        // the minimum is NULL so the comparison deletes no rows. Rows with cleared content keys
        // count toward the limit.
        final String query = "DELETE FROM workbook_versions AS wv1 " +
                "WHERE site_id = :siteId AND " +
                "version_number < (SELECT MIN(version_number) FROM " +
                "(SELECT version_number FROM workbook_versions WHERE  " +
                "workbook_id = wv1.workbook_id ORDER BY version_number DESC LIMIT :limit) AS ordered_versions)";

        m_entityManager.createNativeQuery(query)
                .setParameter("siteId", siteId)
                .setParameter("limit", maxVersions)
                .executeUpdate();
    }

    @Override
    public void deleteExcessVersionsFromResource(int siteId, int maxVersions, int resourceId) {
        // We're going to execute a native SQL query, so need to make sure the EntityManager is flushed
        // to make sure that any outstanding delete or insert are applied before the native query.
        m_entityManager.flush();

        // Same pruning rule as deleteExcessVersionsFromResources, narrowed to a single workbook.
        final String query = "DELETE FROM workbook_versions AS wv1 " +
                "WHERE site_id = :siteId AND workbook_id = :workbookId AND " +
                "version_number < (SELECT MIN(version_number) FROM " +
                "(SELECT version_number FROM workbook_versions WHERE " +
                "workbook_id = wv1.workbook_id ORDER BY version_number DESC LIMIT :limit) AS ordered_versions)";
        m_entityManager
                .createNativeQuery(query)
                .setParameter("siteId", siteId)
                .setParameter("workbookId", resourceId)
                .setParameter("limit", maxVersions)
                .executeUpdate();
    }

    @Override
    public long getNumVersionsOverLimitOnSite(int siteId, int maxVersions) {
        // Per workbook on the site, counts versions that still have a content key minus the limit,
        // then sums only positive differences. Example with limit 3: workbooks with 5 and 2 live
        // versions give 2 and -1, so the result is 2.
        final String query = "" +
                "SELECT sum(excess) " +
                "FROM (SELECT (count(version_number) - :limit) as excess " +
                        "FROM workbook_versions " +
                        "WHERE content_key IS NOT NULL AND site_id = :siteId " +
                        "GROUP BY workbook_id) as excess_counts " +
                "WHERE excess > 0";
        final Query dbQuery = m_entityManager.createNativeQuery(query);
        dbQuery.setParameter("limit", maxVersions);
        dbQuery.setParameter("siteId", siteId);

        // The code casts the aggregate to BigDecimal; SUM over no qualifying workbooks yields
        // NULL, which is returned as 0.
        final BigDecimal sum = (BigDecimal) dbQuery.getSingleResult();

        if (sum == null)
            return 0;
        else
            return sum.longValue();
    }

    @Override
    public List<WorkbookVersion> findBySosTypes(int lastWorkbookVersionId, int maxItems, Date publishedAtCutoffTime, Collection<String> sosTypes) {
        // Keyset paging: results run in ascending id order and only ids above
        // lastWorkbookVersionId qualify, so the next batch starts after the largest id of the
        // previous one. publishedAt must be strictly earlier than the cutoff.
        final String query = "" +
                "SELECT wv " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.sosType IN ?1 " +
                "AND wv.id > ?2 " +
                "AND wv.publishedAt < ?3 " +
                "ORDER BY wv.id ASC";
        return queryForNResults(query, maxItems, sosTypes, lastWorkbookVersionId, publishedAtCutoffTime);
    }

    @Override
    public Map<Integer, Long> getStorageUsed(Set<Integer> siteIds) {
        // Sums size per site over versions that still hold content, so cleared versions stop
        // counting as used storage; a site without such versions produces no row.
        final String query = "" +
                "SELECT wv.siteId, SUM(size) " +
                "FROM WorkbookVersion wv " +
                "WHERE wv.siteId IN (?1) " +
                "AND wv.contentKey IS NOT NULL " +
                "GROUP BY wv.siteId";
        return queryForMap(query, S_OBJECT_TO_INTEGER_FUNCTION, S_OBJECT_TO_LONG_FUNCTION, siteIds);
    }
}

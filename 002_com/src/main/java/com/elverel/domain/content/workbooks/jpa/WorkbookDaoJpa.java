/*
 * Runs the JPQL and native SQL behind workbook persistence: lookups by id, LUID, repository URL,
 * name and data id; id-based and offset paging; per-owner counts; storage sums; and moves between
 * extract encryption states. Most methods build a query on the inherited m_entityManager and
 * return its results directly, and many turn a null or empty collection argument into an empty
 * result before any query runs. Links between workbooks and published data sources share the
 * WORKBOOKS_OF_PUBLISHED fragment and PROXY_CLASS. Three read-only lookups go through a join point
 * built from static parts set up in the static initializer, first to a transaction-logging aspect
 * and then to Spring's annotation transaction aspect. Most bulk UPDATEs flush the entity manager
 * first so pending entity changes reach the database before the statement runs.
 */
package com.elverel.domain.content.workbooks.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionQueries;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;

import org.hibernate.Hibernate;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for workbooks, also serving as the server content DAO for WORKBOOK content. A
 * workbook that uses a published data source holds a proxy data source (parentWorkbookId set)
 * whose data connection (class sqlproxy) names the published data source's repository URL as its
 * database; the queries that link workbooks and published data sources go through those proxies.
 * Parameters follow the callers where they exist (IWorkbookDao's parameter names and notes differ
 * in places): findByOwnerAndSitePaged takes owner, site, start index, max rows as
 * ExtractRefreshAlertService passes them; findInAllSites takes start index, max rows as
 * WorkbookService passes them;
 * getWorkbooksWithDataEngineExtractsPaged pages by id (start id, max rows) for the page iterable
 * of ExtractConsistencyChecker; findBySitePaged keeps the base DAO's
 * start id paging. findByProjectPaged and findByProjectIdsPaged, which have no callers, follow the
 * interface (max rows, 0-based start index; 0-based page number, page size).
 */
@Repository
public class WorkbookDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<Workbook> implements IWorkbookDao, IServerContentDao {
    /**
     * Static join point parts for findByRepositoryUrl, getViewInfo and transactionalFindById, in
     * that order; they stay null until ajc$preClinit has run.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        // Must run when the class loads, before any instance is used, because each of the three
        // transactional methods passes its static part to Factory.makeJP and to the transaction
        // aspect.
        ajc$preClinit();
    }


    /**
     * Data connection class that marks a proxy's connection; such a connection's DBName holds the
     * published data source's repository URL, which the link queries match on.
     */
    private static final String PROXY_CLASS = "sqlproxy";

    /** Pending states, which the extract encryption jobs move on. */
    private static final List<Integer> PENDING_STATES = Arrays.asList(ExtractEncryptionState.PendingEncryption.value(),
            ExtractEncryptionState.PendingDecryption.value(), ExtractEncryptionState.PendingRekey.value());

    /** Workbook ids whose proxy data sources read the published data sources with ids in :dsIds. */
    private static final String WORKBOOKS_OF_PUBLISHED =
            "FROM Datasource published, Datasource proxy, DataConnection c"
                    + " WHERE published.id IN (:dsIds) AND published.parentWorkbookId IS NULL AND c.DBClass = :proxyClass"
                    + " AND c.DBName = published.repositoryUrl AND c.siteId = published.siteId AND proxy.id = c.datasourceId"
                    + " AND proxy.parentWorkbookId IS NOT NULL";

    /**
     * Binds the base DAO to the Workbook entity; getEntityClass later returns the inherited
     * m_type.
     */
    public WorkbookDaoJpa() {
        super(Workbook.class);
    }

    /**
     * Tells the base criteria queries that a workbook's LUID is the luidUUID attribute, the same
     * one the JPQL LUID lookups in this class use.
     */
    @Override
    protected Path<UUID> getLuidPath(Root<Workbook> root) {
        return root.get("luidUUID");
    }

    /**
     * Runs a query that yields strings. :site is bound only when siteParam is non-null, so a JPQL
     * that names :site must be given a site, and one without it must be given null, since JPA
     * rejects binding a name the query lacks.
     */
    private List<String> strings(String jpql, Object siteParam) {
        final TypedQuery<String> query = m_entityManager.createQuery(jpql, String.class);
        if (siteParam != null) {
            query.setParameter("site", siteParam);
        }
        return query.getResultList();
    }

    /**
     * Offset paging; note maxRows comes before startingIndex. A negative start is clamped to 0,
     * and maxRows is passed as given. Example: maxRows 50, startingIndex 100 returns rows 100 to
     * 149 in the query's order; startingIndex -5 starts at row 0.
     */
    private List<Workbook> page(TypedQuery<Workbook> query, int maxRows, int startingIndex) {
        return query.setFirstResult(Math.max(startingIndex, 0)).setMaxResults(maxRows).getResultList();
    }

    /**
     * Parses project id strings for the restriction filters, trimming each and skipping nulls and
     * non-integers; e.g. [" 7", "x", null, "12"] gives [7, 12]. A null collection gives an empty
     * list.
     */
    private static List<Integer> toIntegers(Collection<String> values) {
        final List<Integer> ints = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (value == null) {
                    continue;
                }
                try {
                    ints.add(Integer.valueOf(value.trim()));
                } catch (NumberFormatException e) {
                    // Not a project id; it can match no project.
                }
            }
        }
        return ints;
    }

    // ---- woven (transactional) methods ----

    /** The workbook with this repository URL, in the site when one is given. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Workbook findByRepositoryUrl(String repositoryUrl, Integer siteId) {
        // Builds the runtime join point from the static part and the arguments, then hands a
        // closure over this, the arguments and the join point to the transaction logger aspect;
        // its result is cast back to Workbook.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, repositoryUrl, siteId);
        return (Workbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookDaoJpa$AjcClosure3(new Object[] {this, repositoryUrl, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The lookup itself. Without a site, the lowest-id workbook with this URL in any site comes
     * first; with one, only that site's rows count. Arguments bind to ?1 and ?2 in order.
     */
    static final Workbook findByRepositoryUrl_aroundBody0(WorkbookDaoJpa dao, String repositoryUrl, Integer siteId, JoinPoint joinPoint) {
        if (siteId == null) {
            return dao.queryForTop1Result("SELECT w FROM Workbook w WHERE w.repositoryUrl = ?1 ORDER BY w.id", repositoryUrl);
        }
        return dao.queryForTop1Result("SELECT w FROM Workbook w WHERE w.repositoryUrl = ?1 AND w.siteId = ?2 ORDER BY w.id",
                repositoryUrl, siteId);
    }

    /**
     * Passes the dao and arguments, wrapped in a closure, to the around advice of Spring's
     * annotation transaction aspect together with ajc$tjp_0, the static part of
     * findByRepositoryUrl.
     */
    static final Workbook findByRepositoryUrl_aroundBody2(WorkbookDaoJpa dao, String repositoryUrl, Integer siteId, JoinPoint joinPoint) {
        return (Workbook) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new WorkbookDaoJpa$AjcClosure1(new Object[] {dao, repositoryUrl, siteId, joinPoint}), ajc$tjp_0);
    }

    /** The views of the workbook that are not deleted, in sheet order. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> getViewInfo(Workbook workbook) {
        // Same path as findByRepositoryUrl: the join point and a closure over this, the workbook
        // and the join point go to the transaction logger aspect.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, workbook);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookDaoJpa$AjcClosure7(new Object[] {this, workbook, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A workbook without an id has not been saved and so has no views; a fresh mutable list is
     * returned without a query. A null workbook is treated the same way.
     */
    static final List<View> getViewInfo_aroundBody4(WorkbookDaoJpa dao, Workbook workbook, JoinPoint joinPoint) {
        if (workbook == null || workbook.getId() == null) {
            return new ArrayList<>();
        }
        // Sorted by sheet index, with id breaking ties so views that share an index keep a stable
        // order.
        return dao.m_entityManager.createQuery(
                "SELECT v FROM View v WHERE v.workbookId = :workbookId AND v.isDeleted = false ORDER BY v.index, v.id", View.class)
                .setParameter("workbookId", workbook.getId())
                .getResultList();
    }

    /**
     * Hands the closure and ajc$tjp_1 to the transaction aspect's around advice.
     */
    static final List<View> getViewInfo_aroundBody6(WorkbookDaoJpa dao, Workbook workbook, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new WorkbookDaoJpa$AjcClosure5(new Object[] {dao, workbook, joinPoint}), ajc$tjp_1);
    }

    /**
     * Read-only lookup by primary key, run through the same aspect path as the two lookups above.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Workbook transactionalFindById(int id) {
        // The int id is boxed into the join point's arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, id);
        return (Workbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookDaoJpa$AjcClosure11(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * find returns null when no workbook has this id.
     */
    static final Workbook transactionalFindById_aroundBody8(WorkbookDaoJpa dao, int id, JoinPoint joinPoint) {
        return dao.m_entityManager.find(Workbook.class, id);
    }

    /**
     * Hands the closure and ajc$tjp_2 to the transaction aspect's around advice.
     */
    static final Workbook transactionalFindById_aroundBody10(WorkbookDaoJpa dao, int id, JoinPoint joinPoint) {
        return (Workbook) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new WorkbookDaoJpa$AjcClosure9(new Object[] {dao, id, joinPoint}), ajc$tjp_2);
    }

    // ---- lookups ----

    /** Number of the workbook's own data sources that have data engine extracts. */
    @Override
    public Long getExtractCount(Workbook workbook) {
        // Counts only data sources whose parentWorkbookId is this workbook, that is, its embedded
        // ones and its proxies. For an unsaved workbook, null is bound and = null matches no row,
        // so the count is 0.
        return m_entityManager.createQuery(
                "SELECT COUNT(d) FROM Datasource d WHERE d.parentWorkbookId = :workbookId AND d.dataEngineExtracts = true", Long.class)
                .setParameter("workbookId", workbook.getId())
                .getSingleResult();
    }

    @Override
    public Workbook findBySiteIdAndId(int siteId, int id) {
        // The id alone picks at most one row; the site condition returns it only if it belongs to
        // that site.
        return queryForTop1Result("SELECT w FROM Workbook w WHERE w.siteId = ?1 AND w.id = ?2", siteId, id);
    }

    /** Workbooks with these repository URLs, in the site when one is given. */
    @Override
    public List<Workbook> findByRepositoryUrls(List<String> repositoryUrls, Integer siteId) {
        // Skips the query for empty input and returns a new mutable list.
        if (repositoryUrls == null || repositoryUrls.isEmpty()) {
            return new ArrayList<>();
        }
        // The site clause and its parameter are added under the same condition, because JPA
        // rejects binding :siteId when the clause is absent.
        final TypedQuery<Workbook> query = m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE w.repositoryUrl IN (:urls)" + (siteId == null ? "" : " AND w.siteId = :siteId")
                        + " ORDER BY w.id", Workbook.class)
                .setParameter("urls", repositoryUrls);
        if (siteId != null) {
            query.setParameter("siteId", siteId);
        }
        return query.getResultList();
    }

    @Override
    public List<Workbook> findByIds(Collection<Integer> ids) {
        // No query for null or empty ids.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery("SELECT w FROM Workbook w WHERE w.id IN (:ids) ORDER BY w.id", Workbook.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    @Override
    public Map<Integer, String> findWorkbookNameByIds(Collection<Integer> ids) {
        // LinkedHashMap keeps the query's id order; ids with no workbook get no entry, so callers
        // must handle missing keys.
        final Map<Integer, String> names = new LinkedHashMap<>();
        if (ids == null || ids.isEmpty()) {
            return names;
        }
        final List<Object[]> rows = m_entityManager.createQuery(
                "SELECT w.id, w.name FROM Workbook w WHERE w.id IN (:ids) ORDER BY w.id", Object[].class)
                .setParameter("ids", ids)
                .getResultList();
        for (Object[] row : rows) {
            // row[0] is the id and row[1] the name, in the order of the select list.
            names.put((Integer) row[0], (String) row[1]);
        }
        return names;
    }

    @Override
    public List<Workbook> findWorkbookByLuids(int siteId, List<UUID> workbookLuids) {
        // Only workbooks of the given site match, even if a LUID exists elsewhere.
        if (workbookLuids == null || workbookLuids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE w.siteId = :siteId AND w.luidUUID IN (:luids) ORDER BY w.id", Workbook.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", workbookLuids)
                .getResultList();
    }

    @Override
    public List<View> findViewByLuids(int siteId, List<UUID> luids) {
        // Deleted views are left out even when their LUID is asked for.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT v FROM View v WHERE v.siteId = :siteId AND v.luidUUID IN (:luids) AND v.isDeleted = false ORDER BY v.id",
                View.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    @Override
    public Workbook findByLuid(int siteId, String luid) {
        // A null or malformed luid string yields null instead of an exception, the same as an
        // unknown luid.
        final UUID luidUuid;
        try {
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        return queryForTop1Result("SELECT w FROM Workbook w WHERE w.siteId = ?1 AND w.luidUUID = ?2", siteId, luidUuid);
    }

    @Override
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        // Returned ids are sorted by id, not by the order of the luids.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT w.id FROM Workbook w WHERE w.siteId = :siteId AND w.luidUUID IN (:luids) ORDER BY w.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    @Override
    public Workbook findByProjectIdAndName(Integer projectId, String name) {
        // With a null projectId, ?1 binds null and = null matches no row, so nothing is found.
        // Duplicate names resolve to the lowest id.
        return queryForTop1Result("SELECT w FROM Workbook w WHERE w.projectId = ?1 AND w.name = ?2 ORDER BY w.id", projectId, name);
    }

    /**
     * Workbooks of the site whose embedded credentials are encrypted with another asset key (or
     * with none).
     */
    @Override
    public List<Workbook> findNonMatchingRowsOfAssetKeyID(Integer siteId, Integer assetKeyId) {
        // An empty-string embedded value counts as no credentials. With a null assetKeyId,
        // w.assetKeyId <> null is never true, so only rows whose key id is null are returned.
        return queryForMultipleResults(
                "SELECT w FROM Workbook w WHERE w.siteId = ?1 AND w.embedded IS NOT NULL AND w.embedded <> ''"
                        + " AND (w.assetKeyId IS NULL OR w.assetKeyId <> ?2) ORDER BY w.id", siteId, assetKeyId);
    }

    /**
     * Replaces the embedded credentials of a workbook with the newly encrypted ones, only while it
     * still holds the old ones; returns the rows changed. The callers pass the new attribute first.
     */
    @Override
    public int updateEmbedded(EncryptedAttribute newEmbedded, EncryptedAttribute oldEmbedded, Integer workbookId) {
        // Flushes pending entity changes first, since the bulk UPDATE goes straight to the
        // database and does not refresh managed Workbook instances.
        m_entityManager.flush();
        // Compare-and-set: the row changes only while it still holds the old ciphertext and old
        // key id. A null old key id needs IS NULL because = null never matches. A result of 0
        // means the row had changed or the id is unknown.
        final Query query = m_entityManager.createQuery(
                "UPDATE Workbook w SET w.embedded = :newData, w.assetKeyId = :newKeyId WHERE w.id = :id AND w.embedded = :oldData AND "
                        + (oldEmbedded.getAssetKeyId() == null ? "w.assetKeyId IS NULL" : "w.assetKeyId = :oldKeyId"))
                .setParameter("newData", newEmbedded.getEncryptedText())
                .setParameter("newKeyId", newEmbedded.getAssetKeyId())
                .setParameter("oldData", oldEmbedded.getEncryptedText())
                .setParameter("id", workbookId);
        // Bound only when the clause above names :oldKeyId.
        if (oldEmbedded.getAssetKeyId() != null) {
            query.setParameter("oldKeyId", oldEmbedded.getAssetKeyId());
        }
        return query.executeUpdate();
    }

    @Override
    public List<Workbook> findByProject(int projectId) {
        return queryForMultipleResults("SELECT w FROM Workbook w WHERE w.projectId = ?1 ORDER BY w.id", projectId);
    }

    /**
     * Private workbooks made from the workbook with this id. The parent id has no getter on the
     * entity, so it is no mapped property and the column is read directly.
     */
    @Override
    public long countPrivateWorkbookByParentId(int parentId) {
        // Native SQL on the workbooks table; the driver decides COUNT's Java type, hence the
        // conversion through Number.
        final Object count = m_entityManager.createNativeQuery(
                "SELECT COUNT(*) FROM workbooks WHERE parent_workbook_id = :parentId AND is_private = true")
                .setParameter("parentId", parentId)
                .getSingleResult();
        return ((Number) count).longValue();
    }

    /** Bytes of workbook content the user owns in the site. */
    @Override
    public long getTotalUsedStorage(int siteId, int userId) {
        // Sums the size of every workbook the user owns in the site.
        final Long total = m_entityManager.createQuery(
                "SELECT SUM(w.size) FROM Workbook w WHERE w.siteId = :siteId AND w.ownerId = :userId", Long.class)
                .setParameter("siteId", siteId)
                .setParameter("userId", userId)
                .getSingleResult();
        // SUM over no rows is null, which becomes 0.
        return total == null ? 0L : total;
    }

    // ---- paging ----

    /** The site's workbooks with ids above startId, by id, at most maxItems (the base DAO's paging). */
    @Override
    public List<Workbook> findBySitePaged(int siteId, int startId, int maxItems) {
        // Keyset paging: pass the last id of one page as the next startId. E.g. startId 0,
        // maxItems 100 gives the first 100 by id; if the last is 412, the next call uses startId
        // 412.
        return m_entityManager.createQuery("SELECT w FROM Workbook w WHERE w.siteId = :siteId AND w.id > :startId ORDER BY w.id",
                Workbook.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    /** A page of all workbooks: from the 0-based row startIndex on, at most maxItems. */
    @Override
    public List<Workbook> findInAllSites(int startIndex, int maxItems) {
        // Offset paging over every site; each call re-runs the ordered query and skips startIndex
        // rows.
        return page(m_entityManager.createQuery("SELECT w FROM Workbook w ORDER BY w.id", Workbook.class), maxItems, startIndex);
    }

    @Override
    public List<Workbook> findByProjectPaged(int projectId, int maxRows, int startingIndex) {
        // maxRows and startingIndex go to page in that order; a negative start becomes 0.
        return page(m_entityManager.createQuery("SELECT w FROM Workbook w WHERE w.projectId = :projectId ORDER BY w.id", Workbook.class)
                .setParameter("projectId", projectId), maxRows, startingIndex);
    }

    /**
     * A page of the owner's workbooks in the site: from the 0-based row startIndex on, at most
     * maxItems (ExtractRefreshAlertService asks for the first 1000 with owner, site, 0, 1000).
     */
    @Override
    public List<Workbook> findByOwnerAndSitePaged(int ownerId, int siteId, int startIndex, int maxItems) {
        // ExtractRefreshAlertService's call (owner, site, 0, 1000) returns rows 0 to 999 by id.
        return page(m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE w.siteId = :siteId AND w.ownerId = :ownerId ORDER BY w.id", Workbook.class)
                .setParameter("siteId", siteId)
                .setParameter("ownerId", ownerId), maxItems, startIndex);
    }

    /**
     * Ids of the workbooks in these projects above startId, in id order, at most maxItems. The
     * service's internal-operation paging passes its start id and page size in the second and
     * third places.
     */
    @Override
    public List<Integer> findIdsByProjectIds(Collection<Integer> projectIds, int startId, int maxItems) {
        // No query for null or empty project ids.
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Keyset paging, so workbooks added behind the cursor are not seen again and none are
        // skipped when earlier rows are deleted.
        return m_entityManager.createQuery(
                "SELECT w.id FROM Workbook w WHERE w.projectId IN (:projectIds) AND w.id > :startId ORDER BY w.id", Integer.class)
                .setParameter("projectIds", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    /** Page pageNumber (0-based) of pageSize workbooks of the site in these projects. */
    @Override
    public List<Workbook> findByProjectIdsPaged(int siteId, Collection<Integer> projectIds, int pageNumber, int pageSize) {
        // No query for null or empty project ids.
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The page number becomes a row offset: pageNumber 2, pageSize 25 starts at row 50; a
        // negative page number counts as 0.
        return page(m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE w.siteId = :siteId AND w.projectId IN (:projectIds) ORDER BY w.id", Workbook.class)
                .setParameter("siteId", siteId)
                .setParameter("projectIds", projectIds), pageSize, Math.max(pageNumber, 0) * pageSize);
    }

    /** Workbooks with data engine extracts above startId, by id, at most maxItems (for paging by id). */
    @Override
    public List<Workbook> getWorkbooksWithDataEngineExtractsPaged(int startId, int maxItems) {
        // Keyset paging by id; the caller's iterable passes the last id seen as startId.
        return m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE w.dataEngineExtracts = true AND w.id > :startId ORDER BY w.id", Workbook.class)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    /** Ids of the workbooks these users own, above minId, in id order, at most maxCount. */
    @Override
    public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int minId, int maxCount) {
        // No query for null or empty user ids.
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Keyset paging by id, across all sites.
        return m_entityManager.createQuery(
                "SELECT w.id FROM Workbook w WHERE w.ownerId IN (:userIds) AND w.id > :minId ORDER BY w.id", Integer.class)
                .setParameter("userIds", userIds)
                .setParameter("minId", minId)
                .setMaxResults(maxCount)
                .getResultList();
    }

    @Override
    public List<Integer> findIdsBySite(int siteId) {
        // Not paged: every id of the site comes back in one list.
        return m_entityManager.createQuery("SELECT w.id FROM Workbook w WHERE w.siteId = :siteId ORDER BY w.id", Integer.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    // ---- workbooks and published data sources ----

    /** Ids of the workbooks that use the published data source with this id. */
    @Override
    public List<Integer> findByDatasourceId(Integer datasourceId) {
        // A null id gives an empty list; otherwise it delegates, so the single and batch forms
        // share one query.
        if (datasourceId == null) {
            return new ArrayList<>();
        }
        return findByDatasourceIds(Arrays.asList(datasourceId));
    }

    @Override
    public List<Integer> findByDatasourceIds(Collection<Integer> datasourceIds) {
        // No query for null or empty ids.
        if (datasourceIds == null || datasourceIds.isEmpty()) {
            return new ArrayList<>();
        }
        // DISTINCT because one workbook can hold several proxies or connections to the same
        // published data source. Ids not bound to a published data source, or bound to a proxy,
        // match nothing, since the fragment requires published.parentWorkbookId IS NULL.
        return m_entityManager.createQuery("SELECT DISTINCT proxy.parentWorkbookId " + WORKBOOKS_OF_PUBLISHED, Integer.class)
                .setParameter("dsIds", datasourceIds)
                .setParameter("proxyClass", PROXY_CLASS)
                .getResultList();
    }

    /** Number of workbooks using each published data source; every asked id has an entry. */
    @Override
    public Map<Integer, Long> findCountsByDatasourceIds(Collection<Integer> datasourceIds) {
        // LinkedHashMap keeps the order of the asked ids.
        final Map<Integer, Long> counts = new LinkedHashMap<>();
        if (datasourceIds == null || datasourceIds.isEmpty()) {
            return counts;
        }
        // Pre-filling zeros gives an entry to data sources no workbook uses, which GROUP BY leaves
        // out. E.g. ids [4, 9] with two workbooks on 4 give {4=2, 9=0}. Duplicate input ids
        // collapse to one entry.
        for (Integer id : datasourceIds) {
            counts.put(id, 0L);
        }
        final List<Object[]> rows = m_entityManager.createQuery(
                "SELECT published.id, COUNT(DISTINCT proxy.parentWorkbookId) " + WORKBOOKS_OF_PUBLISHED + " GROUP BY published.id",
                Object[].class)
                .setParameter("dsIds", datasourceIds)
                .setParameter("proxyClass", PROXY_CLASS)
                .getResultList();
        for (Object[] row : rows) {
            // COUNT's result comes back as a Number and is converted to long.
            counts.put((Integer) row[0], ((Number) row[1]).longValue());
        }
        return counts;
    }

    /** Ids of the site's workbooks with a proxy connection to the published data source named dbName. */
    @Override
    public List<Integer> findWorkbooksByDataServerConnectionDBName(String dbName, int siteId) {
        // Unlike WORKBOOKS_OF_PUBLISHED, this matches the connection's DBName against the given
        // string and loads no published data source row; the site filter is on the proxy.
        return m_entityManager.createQuery(
                "SELECT DISTINCT proxy.parentWorkbookId FROM Datasource proxy, DataConnection c WHERE c.datasourceId = proxy.id"
                        + " AND c.DBClass = :proxyClass AND c.DBName = :dbName AND proxy.siteId = :siteId"
                        + " AND proxy.parentWorkbookId IS NOT NULL", Integer.class)
                .setParameter("proxyClass", PROXY_CLASS)
                .setParameter("dbName", dbName)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    /** Number of distinct owners of the site's workbooks that use a published data source. */
    @Override
    public int getConnectedWorkbookOwnersCount(int siteId) {
        // Any proxy connection counts, whatever published data source it names. COUNT's Long is
        // narrowed to int.
        return m_entityManager.createQuery(
                "SELECT COUNT(DISTINCT w.ownerId) FROM Workbook w WHERE w.siteId = :siteId AND EXISTS ("
                        + "SELECT proxy.id FROM Datasource proxy, DataConnection c WHERE proxy.parentWorkbookId = w.id"
                        + " AND c.datasourceId = proxy.id AND c.DBClass = :proxyClass)", Long.class)
                .setParameter("siteId", siteId)
                .setParameter("proxyClass", PROXY_CLASS)
                .getSingleResult().intValue();
    }

    /** Number of distinct owners of the site's workbooks that use this published data source. */
    @Override
    public int getConnectedWorkbookOwnersCount(int datasourceId, int siteId) {
        // Reuses WORKBOOKS_OF_PUBLISHED as a subquery with a one-element id list, so only owners
        // of workbooks that proxy this data source count.
        return m_entityManager.createQuery(
                "SELECT COUNT(DISTINCT w.ownerId) FROM Workbook w WHERE w.siteId = :siteId AND w.id IN ("
                        + "SELECT proxy.parentWorkbookId " + WORKBOOKS_OF_PUBLISHED + ")", Long.class)
                .setParameter("siteId", siteId)
                .setParameter("dsIds", Collections.singletonList(datasourceId))
                .setParameter("proxyClass", PROXY_CLASS)
                .getSingleResult().intValue();
    }

    /** Workbooks that use at least one published data source (through a proxy connection). */
    @Override
    public List<Workbook> findAllWithDataServerConnections() {
        // EXISTS returns each workbook once even when it has several proxies, sorted by id.
        return m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE EXISTS (SELECT proxy.id FROM Datasource proxy, DataConnection c"
                        + " WHERE proxy.parentWorkbookId = w.id AND c.datasourceId = proxy.id AND c.DBClass = :proxyClass) ORDER BY w.id",
                Workbook.class)
                .setParameter("proxyClass", PROXY_CLASS)
                .getResultList();
    }

    /**
     * Whether any of the workbooks reads live data: an own data source without a data engine
     * extract, or a proxy to a published data source without one.
     */
    @Override
    public boolean workbooksUseLiveDatasources(List<Integer> workbookIds) {
        // An empty list uses no live data, so false.
        if (workbookIds == null || workbookIds.isEmpty()) {
            return false;
        }
        // First check: the workbooks' own non-proxy data sources whose extract flag is null or
        // false. A null dbClass counts as non-proxy, since <> alone would skip nulls.
        final Long embeddedLive = m_entityManager.createQuery(
                "SELECT COUNT(d) FROM Datasource d WHERE d.parentWorkbookId IN (:ids)"
                        + " AND (d.dbClass IS NULL OR d.dbClass <> :proxyClass)"
                        + " AND (d.dataEngineExtracts IS NULL OR d.dataEngineExtracts = false)", Long.class)
                .setParameter("ids", workbookIds)
                .setParameter("proxyClass", PROXY_CLASS)
                .getSingleResult();
        // Returns early so the three-way join below runs only when no embedded source is live.
        if (embeddedLive > 0) {
            return true;
        }
        // Second check: follows each proxy connection to the published data source in the same
        // site whose repository URL is its DBName, and counts those whose extract flag is null or
        // false.
        final Long publishedLive = m_entityManager.createQuery(
                "SELECT COUNT(published) FROM Datasource published, Datasource proxy, DataConnection c"
                        + " WHERE proxy.parentWorkbookId IN (:ids) AND c.datasourceId = proxy.id AND c.DBClass = :proxyClass"
                        + " AND published.repositoryUrl = c.DBName AND published.siteId = proxy.siteId"
                        + " AND published.parentWorkbookId IS NULL"
                        + " AND (published.dataEngineExtracts IS NULL OR published.dataEngineExtracts = false)", Long.class)
                .setParameter("ids", workbookIds)
                .setParameter("proxyClass", PROXY_CLASS)
                .getSingleResult();
        return publishedLive > 0;
    }

    // ---- per-owner selections and counts ----

    private <R> TypedQuery<R> restricted(String select, Class<R> type, int siteId, int userId, List<String> includeFilters,
            List<String> excludeFilters, Date lastFetchedDate, String orderBy) {
        // One builder serves both the page and the count, so their filters stay the same; select
        // and orderBy are spliced into the JPQL as given.
        final List<Integer> included = toIntegers(includeFilters);
        final List<Integer> excluded = toIntegers(excludeFilters);
        // include looks at the raw list, not the parsed one, so a non-empty list of strings that
        // are not integers still restricts.
        final boolean include = includeFilters != null && !includeFilters.isEmpty();
        final StringBuilder jpql = new StringBuilder(select)
                .append(" FROM Workbook w WHERE w.siteId = :siteId AND w.ownerId = :userId");
        if (include) {
            // With include set but nothing parsed, 1 = 0 matches nothing: includeFilters ["abc"]
            // returns no workbooks rather than all of them.
            jpql.append(included.isEmpty() ? " AND 1 = 0" : " AND w.projectId IN (:included)");
        }
        // Exclude strings that do not parse are dropped; an empty result adds no clause.
        if (!excluded.isEmpty()) {
            jpql.append(" AND w.projectId NOT IN (:excluded)");
        }
        if (lastFetchedDate != null) {
            // Strictly after: a workbook updated exactly at lastFetchedDate is left out.
            jpql.append(" AND w.updatedAt > :since");
        }
        jpql.append(orderBy);
        // Base parameters are always present in the JPQL and so always bound.
        final TypedQuery<R> query = m_entityManager.createQuery(jpql.toString(), type)
                .setParameter("siteId", siteId)
                .setParameter("userId", userId);
        // Each optional parameter is bound under the same condition that added its clause, because
        // JPA rejects binding a name the query lacks.
        if (include && !included.isEmpty()) {
            query.setParameter("included", included);
        }
        if (!excluded.isEmpty()) {
            query.setParameter("excluded", excluded);
        }
        if (lastFetchedDate != null) {
            query.setParameter("since", lastFetchedDate);
        }
        return query;
    }

    /**
     * A page of the user's workbooks in the site. includeFilters and excludeFilters hold project
     * ids (as strings): with includeFilters non-empty only those projects count, projects in
     * excludeFilters never do. With lastFetchedDate only workbooks updated after it are returned.
     */
    @Override
    public List<Workbook> getWorkbookSubsetByOwnerIdWithRestrictions(int offset, int siteId, int userid, int limit,
            List<String> includeFilters, List<String> excludeFilters, Date lastFetchedDate) {
        // Sorted by id so offset pages are stable; an offset below 0 becomes 0 and limit is passed
        // as given.
        return restricted("SELECT w", Workbook.class, siteId, userid, includeFilters, excludeFilters, lastFetchedDate, " ORDER BY w.id")
                .setFirstResult(Math.max(offset, 0))
                .setMaxResults(limit)
                .getResultList();
    }

    @Override
    public Integer getWorkbookCountWithRestrictions(int siteId, int userId, List<String> includeFilters,
            List<String> excludeFilters, Date lastFetchedDate) {
        // An empty orderBy, since COUNT needs none; the Long count is narrowed to int.
        return restricted("SELECT COUNT(w)", Long.class, siteId, userId, includeFilters, excludeFilters, lastFetchedDate, "")
                .getSingleResult().intValue();
    }

    /** Number of views (not deleted) of the user's workbooks in the site. */
    @Override
    public Integer getTotalVizCount(int siteId, int userId) {
        // Joins views to workbooks by workbookId and counts only views that are not deleted.
        return m_entityManager.createQuery(
                "SELECT COUNT(v) FROM View v, Workbook w WHERE v.workbookId = w.id AND w.siteId = :siteId AND w.ownerId = :userId"
                        + " AND v.isDeleted = false", Long.class)
                .setParameter("siteId", siteId)
                .setParameter("userId", userId)
                .getSingleResult().intValue();
    }

    @Override
    public long getWorkbooksCountForUserAndSite(int userId, int siteId) {
        // Counts all the user's workbooks in the site, with no filters.
        return queryForCount("SELECT COUNT(w) FROM Workbook w WHERE w.ownerId = ?1 AND w.siteId = ?2", userId, siteId);
    }

    @Override
    public int getCountByProject(int projectId) {
        // COUNT's Long is narrowed to int.
        return queryForCount("SELECT COUNT(w) FROM Workbook w WHERE w.projectId = ?1", projectId).intValue();
    }

    @Override
    public int getCountByProjects(List<Integer> projectIds) {
        // An empty project list counts 0 without a query.
        if (projectIds == null || projectIds.isEmpty()) {
            return 0;
        }
        return m_entityManager.createQuery("SELECT COUNT(w) FROM Workbook w WHERE w.projectId IN (:ids)", Long.class)
                .setParameter("ids", projectIds)
                .getSingleResult().intValue();
    }

    /** Attaches a detached workbook to the session (without locking) and loads its views. */
    @Override
    public void initializeDetachedWorkbook(Workbook workbook) {
        // Nothing to attach for null.
        if (workbook == null) {
            return;
        }
        // A detached instance is reattached through Hibernate's Session with LockOptions.NONE, so
        // no database lock is taken; a managed one skips this.
        if (!m_entityManager.contains(workbook)) {
            m_entityManager.unwrap(Session.class).buildLockRequest(LockOptions.NONE).lock(workbook);
        }
        // Forces the lazy views collection to load while the session is open, so later reads work
        // outside it.
        Hibernate.initialize(workbook.getViews());
    }

    @Override
    public long getNumberOfUniqueOwnerIds(int siteId) {
        // The total that pairs with getUniqueOwnerIds' pages.
        return queryForCount("SELECT COUNT(DISTINCT w.ownerId) FROM Workbook w WHERE w.siteId = ?1", siteId);
    }

    @Override
    public List<Integer> getUniqueOwnerIds(int siteId, int offset, int maxResultRows) {
        // Sorted by owner id so offset pages do not overlap; an offset below 0 becomes 0.
        return m_entityManager.createQuery(
                "SELECT DISTINCT w.ownerId FROM Workbook w WHERE w.siteId = :siteId ORDER BY w.ownerId", Integer.class)
                .setParameter("siteId", siteId)
                .setFirstResult(Math.max(offset, 0))
                .setMaxResults(maxResultRows)
                .getResultList();
    }

    /**
     * Clears the thumbnail user of the workbooks whose thumbnails were rendered as this user (a
     * group is passed as its negated id).
     */
    @Override
    public void clearThumbnailAssociationFor(int thumbUserId) {
        // Flushes pending changes first, since the bulk UPDATE bypasses managed Workbook
        // instances.
        m_entityManager.flush();
        m_entityManager.createQuery("UPDATE Workbook w SET w.thumbUserId = NULL WHERE w.thumbUserId = :thumbUserId")
                .setParameter("thumbUserId", thumbUserId)
                .executeUpdate();
    }

    // ---- extract encryption ----

    private List<Workbook> findByStates(int siteId, List<Integer> states, boolean includeUnset) {
        // Only workbooks with data engine extracts. includeUnset adds rows whose state is null;
        // callers pass true exactly when Unencrypted is among the wanted states, so a null state
        // reads as unencrypted.
        return m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE w.dataEngineExtracts = true AND w.siteId = :siteId"
                        + " AND (w.extractEncryptionState IN (:states)" + (includeUnset ? " OR w.extractEncryptionState IS NULL" : "")
                        + ") ORDER BY w.id", Workbook.class)
                .setParameter("siteId", siteId)
                .setParameter("states", states)
                .getResultList();
    }

    @Override
    public List<Workbook> findWorkbooksWithEncryptedExtracts(int siteId) {
        // Encrypted states come from the enum; null states are not included.
        return findByStates(siteId, ExtractEncryptionState.getEncryptedStateValues(), false);
    }

    @Override
    public List<Workbook> findWorkbooksWithUnencryptedExtracts(int siteId) {
        // Every state whose isEncrypted is false, plus null states through includeUnset.
        final List<Integer> unencrypted = Arrays.stream(ExtractEncryptionState.values())
                .filter(state -> !state.isEncrypted()).map(ExtractEncryptionState::value).collect(Collectors.toList());
        return findByStates(siteId, unencrypted, true);
    }

    @Override
    public List<Workbook> findWorkbooksByExtractEncryptionState(int siteId, ExtractEncryptionState encryptionState) {
        // A null state counts only when asking for Unencrypted.
        return findByStates(siteId, Arrays.asList(encryptionState.value()), encryptionState == ExtractEncryptionState.Unencrypted);
    }

    /**
     * Number of the site's workbooks with extracts in each encryption state, keyed by the state's
     * web client name; every name has an entry.
     */
    @Override
    public Map<String, Integer> getExtractEncryptionStats(int siteId) {
        // The shared query helper runs against the workbooks table.
        return ExtractEncryptionQueries.getExtractEncryptionStats(siteId, m_entityManager, ExtractEncryptionQueries.Table.WORKBOOKS);
    }

    private List<Integer> moveStates(int siteId, List<Integer> fromStates, ExtractEncryptionState toState) {
        // A null state counts as Unencrypted here too, so moving from Unencrypted also moves
        // workbooks that never had a state.
        final boolean unencryptedIncluded = fromStates.contains(ExtractEncryptionState.Unencrypted.value());
        // Selects the ids first so they can be returned, then updates exactly those ids.
        final List<Integer> ids = m_entityManager.createQuery(
                "SELECT w.id FROM Workbook w WHERE w.dataEngineExtracts = true AND w.siteId = :siteId"
                        + " AND (w.extractEncryptionState IN (:fromStates)" + (unencryptedIncluded ? " OR w.extractEncryptionState IS NULL" : "")
                        + ") ORDER BY w.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("fromStates", fromStates)
                .getResultList();
        // Nothing matched: no flush and no update, so an empty IN list is never bound.
        if (!ids.isEmpty()) {
            m_entityManager.flush();
            m_entityManager.createQuery("UPDATE Workbook w SET w.extractEncryptionState = :toState WHERE w.id IN (:ids)")
                    .setParameter("toState", toState.value())
                    .setParameter("ids", ids)
                    .executeUpdate();
        }
        return ids;
    }

    @Override
    public List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption(int siteId) {
        // Unencrypted (including null) moves to PendingEncryption; returns the ids moved.
        return moveStates(siteId, Arrays.asList(ExtractEncryptionState.Unencrypted.value()), ExtractEncryptionState.PendingEncryption);
    }

    @Override
    public List<Integer> setPendingExtractEncryptionStateForDisabledEncryption(int siteId) {
        // Encrypted moves to PendingDecryption; returns the ids moved.
        return moveStates(siteId, Arrays.asList(ExtractEncryptionState.Encrypted.value()), ExtractEncryptionState.PendingDecryption);
    }

    @Override
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedWbExtracts(int siteId) {
        // Encrypted moves to PendingRekey; returns the ids moved.
        return moveStates(siteId, Arrays.asList(ExtractEncryptionState.Encrypted.value()), ExtractEncryptionState.PendingRekey);
    }

    @Override
    public List<Integer> unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState compatibleState) {
        // Any pending state moves to compatibleState, cancelling the site's pending work.
        return moveStates(siteId, PENDING_STATES, compatibleState);
    }

    @Override
    public boolean unsetPendingExtractEncryptionStateForWorkbook(int workbookId, ExtractEncryptionState compatibleState) {
        // Flushes pending changes before the bulk UPDATE.
        m_entityManager.flush();
        // Only pending rows change, so true means the workbook was pending; a settled or unknown
        // workbook gives false.
        return m_entityManager.createQuery(
                "UPDATE Workbook w SET w.extractEncryptionState = :state WHERE w.id = :id AND w.extractEncryptionState IN (:pending)")
                .setParameter("state", compatibleState.value())
                .setParameter("id", workbookId)
                .setParameter("pending", PENDING_STATES)
                .executeUpdate() > 0;
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState(int workbookId) {
        // getResultList rather than getSingleResult, so an unknown workbook gives null instead of
        // an exception.
        final List<Integer> states = m_entityManager.createQuery(
                "SELECT w.extractEncryptionState FROM Workbook w WHERE w.id = :id", Integer.class)
                .setParameter("id", workbookId)
                .getResultList();
        return states.isEmpty() ? null : ExtractEncryptionState.fromValue(states.get(0));
    }

    /**
     * At most limit workbooks in a pending encryption state with ids above startId, by id, leaving
     * out excludedIds (the maintenance service pages with its last seen id and skips running jobs).
     */
    @Override
    public List<Workbook> findSubsetOfWorkbooksWithPendingEncryptionState(int limit, int startId, List<Integer> excludedIds) {
        // The NOT IN clause and its parameter are added together, under one flag.
        final boolean exclude = excludedIds != null && !excludedIds.isEmpty();
        final TypedQuery<Workbook> query = m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE w.extractEncryptionState IN (:pending) AND w.id > :startId"
                        + (exclude ? " AND w.id NOT IN (:excluded)" : "") + " ORDER BY w.id", Workbook.class)
                .setParameter("pending", PENDING_STATES)
                .setParameter("startId", startId);
        if (exclude) {
            query.setParameter("excluded", excludedIds);
        }
        // Pages by id: the next call passes the last id returned as startId.
        return query.setMaxResults(limit).getResultList();
    }

    // ---- data ids (site export, storage) ----

    @Override
    public List<String> getExportableDataIds(int siteId) {
        // Only non-null data ids of the site.
        return strings("SELECT w.dataId FROM Workbook w WHERE w.dataId IS NOT NULL AND w.siteId = :site", siteId);
    }

    @Override
    public List<String> getExportableReducedDataIdsBySite(int siteId) {
        // Export of reduced data ids reuses the per-site list.
        return getAllReducedDataIds(siteId);
    }

    @Override
    public List<String> getAllDataIds() {
        // null site parameter, because this JPQL has no :site.
        return strings("SELECT w.dataId FROM Workbook w WHERE w.dataId IS NOT NULL", null);
    }

    @Override
    public List<String> getAllDataIds(int siteId) {
        return strings("SELECT w.dataId FROM Workbook w WHERE w.dataId IS NOT NULL AND w.siteId = :site", siteId);
    }

    @Override
    public List<SosItemIdentifier> getAllDataIdsWithSiteInfo() {
        // Each non-null data id paired with its site.
        return sosItems("w.dataId");
    }

    private List<SosItemIdentifier> sosItems(String idPath) {
        // idPath is spliced into the JPQL; each row becomes an identifier of its site context and
        // id string.
        return m_entityManager.createQuery("SELECT " + idPath + ", w.siteId FROM Workbook w WHERE " + idPath + " IS NOT NULL",
                Object[].class)
                .getResultList()
                .stream()
                .map(row -> new SosItemIdentifier(new SosSiteContext((Integer) row[1]), (String) row[0]))
                .collect(Collectors.toList());
    }

    @Override
    public Workbook findByDataId(String dataId) {
        // The lowest id wins if several workbooks share the data id.
        return queryForTop1Result("SELECT w FROM Workbook w WHERE w.dataId = ?1 ORDER BY w.id", dataId);
    }

    @Override
    public List<String> getAllReducedDataIds() {
        // null site parameter, because this JPQL has no :site.
        return strings("SELECT w.reducedDataId FROM Workbook w WHERE w.reducedDataId IS NOT NULL", null);
    }

    @Override
    public List<String> getAllReducedDataIds(int siteId) {
        // Only non-null reduced data ids of the site.
        return strings("SELECT w.reducedDataId FROM Workbook w WHERE w.reducedDataId IS NOT NULL AND w.siteId = :site", siteId);
    }

    @Override
    public List<SosItemIdentifier> getAllReducedDataIdsWithSiteInfo() {
        // Each non-null reduced data id paired with its site.
        return sosItems("w.reducedDataId");
    }

    @Override
    public Workbook findByReducedDataId(String reducedDataId) {
        // The lowest id wins if several workbooks share the reduced data id.
        return queryForTop1Result("SELECT w FROM Workbook w WHERE w.reducedDataId = ?1 ORDER BY w.id", reducedDataId);
    }

    /** Bytes of workbook content stored per site. */
    @Override
    public Map<Integer, Long> getStorageUsed(Set<Integer> siteIds) {
        // Sites without workbooks get no entry, so callers must handle missing keys.
        final Map<Integer, Long> storage = new HashMap<>();
        if (siteIds == null || siteIds.isEmpty()) {
            return storage;
        }
        final List<Object[]> rows = m_entityManager.createQuery(
                "SELECT w.siteId, SUM(w.size) FROM Workbook w WHERE w.siteId IN (:siteIds) GROUP BY w.siteId", Object[].class)
                .setParameter("siteIds", siteIds)
                .getResultList();
        for (Object[] row : rows) {
            // A null SUM becomes 0, and the driver's Number is converted to long.
            storage.put((Integer) row[0], row[1] == null ? 0L : ((Number) row[1]).longValue());
        }
        return storage;
    }

    // ---- authorizable and server content ----

    @Override
    public AuthorizableType getAuthorizableType() {
        // Workbook is the authorizable type this DAO serves.
        return AuthorizableType.Workbook;
    }

    @Override
    public Class<Workbook> getEntityClass() {
        // The type bound to the base DAO in the constructor.
        return m_type;
    }

    @Override
    public ContentType handledContentType() {
        // Registers this DAO as the server content DAO for WORKBOOK content.
        return ContentType.WORKBOOK;
    }

    /** Rows of workbook id, owner id, project id, project owner id, project locked. */
    @Override
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        // No query for null or empty ids.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Native SQL with a LEFT JOIN, so a workbook without a project row still comes back, with
        // null project columns; the driver decides the Java types of the columns.
        final Query query = m_entityManager.createNativeQuery(
                "SELECT w.id, w.owner_id, w.project_id, p.owner_id AS project_owner_id, p.controlled_permissions_enabled"
                        + " FROM workbooks w LEFT JOIN projects p ON p.id = w.project_id WHERE w.id IN (:contentIds)");
        query.setParameter("contentIds", contentIds);
        // A native query returns a raw list, hence the unchecked assignment.
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    /** Ids above startId of the site's workbooks, by id, at most count. */
    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // Keyset paging by id, returning ids only.
        return m_entityManager.createQuery(
                "SELECT w.id FROM Workbook w WHERE w.siteId = :siteId AND w.id > :startId ORDER BY w.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // No query for null or empty ids.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT w.id FROM Workbook w WHERE w.name = :name AND w.id IN (:ids) ORDER BY w.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    @Override
    public Workbook findByName(Integer projectId, String name, int siteId) {
        // setMaxResults(1) with getResultList gives the lowest-id match, and null when there is
        // none, instead of an exception.
        final List<Workbook> workbooks = m_entityManager.createQuery(
                "SELECT w FROM Workbook w WHERE w.projectId = :projectId AND w.name = :name AND w.siteId = :siteId ORDER BY w.id",
                Workbook.class)
                .setParameter("projectId", projectId)
                .setParameter("name", name)
                .setParameter("siteId", siteId)
                .setMaxResults(1)
                .getResultList();
        return workbooks.isEmpty() ? null : workbooks.get(0);
    }

    @Override
    public void setWorkbookExtractCreationPending(int workbookId, boolean extractCreationPending) {
        // The flag is stored as 1 or 0 rather than a boolean.
        m_entityManager.createQuery("UPDATE Workbook w SET w.extractCreationPending = :pending WHERE w.id = :id")
                .setParameter("pending", extractCreationPending ? 1 : 0)
                .setParameter("id", workbookId)
                .executeUpdate();
    }

    /**
     * Builds the static parts for the three transactional methods; each records a public method's
     * name, declaring class, parameter types and names, and return type.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("WorkbookDaoJpa.java", WorkbookDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRepositoryUrl", "com.elverel.domain.content.workbooks.jpa.WorkbookDaoJpa", "java.lang.String:java.lang.Integer", "repositoryUrl:siteId", "", "com.elverel.domain.content.workbooks.entity.Workbook"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getViewInfo", "com.elverel.domain.content.workbooks.jpa.WorkbookDaoJpa", "com.elverel.domain.content.workbooks.entity.Workbook", "workbook", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transactionalFindById", "com.elverel.domain.content.workbooks.jpa.WorkbookDaoJpa", "int", "id", "", "com.elverel.domain.content.workbooks.entity.Workbook"), 102);
    }
}

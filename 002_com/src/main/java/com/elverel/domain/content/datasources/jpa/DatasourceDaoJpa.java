/*
 * Reads and updates Datasource rows through JPQL and some native SQL on the inherited
 * m_entityManager, using the base DAO's queryFor helpers for queries with positional parameters.
 * Rows with a null parentWorkbookId are the published ones. The PUBLISHED_OF_WORKBOOK join reaches
 * them from a workbook's sqlproxy connections by matching DBName to repositoryUrl within the
 * proxy's own site. Bulk UPDATE and DELETE statements first flush the persistence context, so
 * pending entity changes reach the database before the statement runs. The extract encryption
 * methods move rows between ExtractEncryptionState values, and a null state counts as unencrypted.
 * Three transactional reads run through TransactionLoggerAspect and AnnotationTransactionAspect,
 * using static join point parts that the static block fills.
 */
package com.elverel.domain.content.datasources.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionQueries;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for data sources, also serving as the server content DAO for DATASOURCE content. A
 * published data source has no parent workbook; a data source embedded in a workbook has one. A
 * workbook that uses a published data source holds a proxy data source whose data connection
 * (class sqlproxy) names the published one's repository URL as its database.
 */
@Repository
public class DatasourceDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<Datasource> implements IDatasourceDao, IServerContentDao {
    /**
     * Static join point part for findNonMatchingRowsOfAssetKeyID. Each part is passed both to
     * Factory.makeJP and to the transaction aspect's around advice for its method.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Static join point part for getDatasourcesWithDataEngineExtractsPaged.
     */
    private static JoinPoint.StaticPart ajc$tjp_1;
    /**
     * Static join point part for findByIdTransactional.
     */
    private static JoinPoint.StaticPart ajc$tjp_2;

    static {
        // Runs in the static initializer, so the three parts are set before any instance method
        // builds a JoinPoint from them.
        ajc$preClinit();
    }


    /**
     * Marks a proxy data source. It is compared with DataConnection.DBClass in the proxy joins and
     * with Datasource.dbClass in findUnpublishedDatasourcesByWorkbookId and
     * findPublishedExtractsByWorkbookId.
     */
    private static final String PROXY_CLASS = "sqlproxy";

    /** Pending states, which the extract encryption jobs move on. */
    private static final List<Integer> PENDING_STATES = Arrays.asList(ExtractEncryptionState.PendingEncryption.value(),
            ExtractEncryptionState.PendingDecryption.value(), ExtractEncryptionState.PendingRekey.value());

    /** Published data sources used through the proxies of a workbook. */
    private static final String PUBLISHED_OF_WORKBOOK =
            "SELECT DISTINCT d FROM Datasource d, Datasource proxy, DataConnection c"
                    + " WHERE proxy.parentWorkbookId = :workbookId AND c.datasourceId = proxy.id AND c.DBClass = :proxyClass"
                    + " AND d.repositoryUrl = c.DBName AND d.siteId = proxy.siteId AND d.parentWorkbookId IS NULL";

    public DatasourceDaoJpa() {
        super(Datasource.class);
    }

    /**
     * Runs a JPQL query whose only parameter is the collection bound as ids. A null or empty
     * collection returns a new empty list and never reaches the database, so no empty IN list is
     * ever bound.
     */
    private <R> List<R> inQuery(String jpql, Class<R> type, Collection<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(jpql, type).setParameter("ids", ids).getResultList();
    }

    /**
     * Binds :site only when siteParam is non-null. Callers pass null exactly when the query text
     * has no :site placeholder, because JPA throws IllegalArgumentException when a parameter name
     * is absent from the query.
     */
    private List<String> strings(String jpql, Object siteParam) {
        final TypedQuery<String> query = m_entityManager.createQuery(jpql, String.class);
        if (siteParam != null) {
            query.setParameter("site", siteParam);
        }
        return query.getResultList();
    }

    /** Data sources whose embedded credentials are encrypted with another asset key, at most batchSize. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Datasource> findNonMatchingRowsOfAssetKeyID(Integer assetKeyId, Integer batchSize) {
        // Builds the runtime join point from ajc$tjp_0 with this as both this and target and with
        // the two arguments. The closure carries the same values together with the join point.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, assetKeyId, batchSize);
        // The linked closure goes to TransactionLoggerAspect.trackLongRunningTransaction, whose
        // return value is cast back to the list type and returned.
        return (List<Datasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceDaoJpa$AjcClosure3(new Object[] {this, assetKeyId, batchSize, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Matches rows whose asset key is set and differs from assetKeyId and whose embedded text is
     * neither null nor empty, in id order. Judging by the other calls, the second argument of
     * queryForNResults is the cap and the rest fill ?1 onward. Example: matching ids 3, 7, 9 with
     * batchSize 2 return 3 and 7.
     */
    static final List<Datasource> findNonMatchingRowsOfAssetKeyID_aroundBody0(DatasourceDaoJpa dao, Integer assetKeyId, Integer batchSize, JoinPoint joinPoint) {
        return dao.queryForNResults(
                "SELECT d FROM Datasource d WHERE d.assetKeyId IS NOT NULL AND d.assetKeyId <> ?1 AND d.embedded IS NOT NULL"
                        + " AND d.embedded <> '' ORDER BY d.id", batchSize, assetKeyId);
    }

    /**
     * Passes a closure with the same arguments to AnnotationTransactionAspect's around advice
     * under ajc$tjp_0, so the read-only REQUIRED transaction declared on the public method
     * surrounds the query.
     */
    static final List<Datasource> findNonMatchingRowsOfAssetKeyID_aroundBody2(DatasourceDaoJpa dao, Integer assetKeyId, Integer batchSize, JoinPoint joinPoint) {
        return (List<Datasource>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatasourceDaoJpa$AjcClosure1(new Object[] {dao, assetKeyId, batchSize, joinPoint}), ajc$tjp_0);
    }

    /** Data sources with data engine extracts above startId, by id, at most limit (for paging). */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Datasource> getDatasourcesWithDataEngineExtractsPaged(int startId, int limit) {
        // Same wiring as findNonMatchingRowsOfAssetKeyID, built on ajc$tjp_1 with startId and
        // limit as the arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, startId, limit);
        return (List<Datasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceDaoJpa$AjcClosure7(new Object[] {this, startId, limit, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset paging: pass the last id of one page as startId for the next. Example: ids 4, 8, 15,
     * 16 with limit 2 give 4, 8 from startId 0 and 15, 16 from startId 8.
     */
    static final List<Datasource> getDatasourcesWithDataEngineExtractsPaged_aroundBody4(DatasourceDaoJpa dao, int startId, int limit, JoinPoint joinPoint) {
        return dao.queryForNResults("SELECT d FROM Datasource d WHERE d.dataEngineExtracts = true AND d.id > ?1 ORDER BY d.id", limit, startId);
    }

    /**
     * Wraps the paged query in the annotated transaction, keyed by ajc$tjp_1.
     */
    static final List<Datasource> getDatasourcesWithDataEngineExtractsPaged_aroundBody6(DatasourceDaoJpa dao, int startId, int limit, JoinPoint joinPoint) {
        return (List<Datasource>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatasourceDaoJpa$AjcClosure5(new Object[] {dao, startId, limit, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Datasource findByIdTransactional(int id) {
        // Same wiring again, built on ajc$tjp_2 with the single id argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, id);
        return (Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceDaoJpa$AjcClosure11(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * EntityManager.find returns null when no row has the id, and it returns the managed instance
     * if the persistence context already holds one.
     */
    static final Datasource findByIdTransactional_aroundBody8(DatasourceDaoJpa dao, int id, JoinPoint joinPoint) {
        return dao.m_entityManager.find(Datasource.class, id);
    }

    /**
     * Wraps the lookup in the annotated read-only transaction, keyed by ajc$tjp_2.
     */
    static final Datasource findByIdTransactional_aroundBody10(DatasourceDaoJpa dao, int id, JoinPoint joinPoint) {
        return (Datasource) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DatasourceDaoJpa$AjcClosure9(new Object[] {dao, id, joinPoint}), ajc$tjp_2);
    }

    @Override
    public void deleteByParentWorkbookId(int parentWorkbookId) {
        // The bulk DELETE goes straight to the database and bypasses the persistence context, so
        // pending changes are written first. Any Datasource objects already loaded stay managed in
        // memory after the rows are gone.
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM Datasource d WHERE d.parentWorkbookId = :workbookId")
                .setParameter("workbookId", parentWorkbookId)
                .executeUpdate();
    }

    @Override
    public List<Datasource> findByParentWorkbookId(int parentWorkbookId) {
        // Returns every row the workbook owns, including its proxy rows, in id order.
        return queryForMultipleResults("SELECT d FROM Datasource d WHERE d.parentWorkbookId = ?1 ORDER BY d.id", parentWorkbookId);
    }

    @Override
    public List<Datasource> findByProject(int projectId) {
        // Returns only the published rows of the project. Embedded rows also carry a project id
        // but are left out by the IS NULL test.
        return queryForMultipleResults(
                "SELECT d FROM Datasource d WHERE d.projectId = ?1 AND d.parentWorkbookId IS NULL ORDER BY d.id", projectId);
    }

    @Override
    public Datasource findBySiteIdAndId(int siteId, int datasourceId) {
        // The siteId condition means an id that belongs to another site resolves to no result.
        return queryForTop1Result("SELECT d FROM Datasource d WHERE d.siteId = ?1 AND d.id = ?2", siteId, datasourceId);
    }

    @Override
    public Datasource findByProjectIdParentWorkbookIdAndHiddenName(int projectId, int parentWorkbookId, String hiddenName) {
        // With several matches, ORDER BY d.id makes the first result the lowest id, so repeated
        // calls pick the same row.
        return queryForTop1Result(
                "SELECT d FROM Datasource d WHERE d.projectId = ?1 AND d.parentWorkbookId = ?2 AND d.hiddenName = ?3 ORDER BY d.id",
                projectId, parentWorkbookId, hiddenName);
    }

    @Override
    public Datasource findByProjectIdParentWorkbookIdAndName(int projectId, int parentWorkbookId, String name) {
        // Same rule as the hidden-name lookup, but keyed on the visible name.
        return queryForTop1Result(
                "SELECT d FROM Datasource d WHERE d.projectId = ?1 AND d.parentWorkbookId = ?2 AND d.name = ?3 ORDER BY d.id",
                projectId, parentWorkbookId, name);
    }

    /**
     * Replaces the embedded credentials of a data source with the newly encrypted ones, only while
     * it still holds the old ones; returns the rows changed.
     */
    @Override
    public int updateEmbedded(EncryptedAttribute newEmbedded, EncryptedAttribute oldEmbedded, Integer datasourceId) {
        // Flush so the bulk UPDATE sees pending entity changes. The WHERE clause works as a
        // compare-and-set: the row changes only while both the old ciphertext and the old key id
        // still match.
        m_entityManager.flush();
        // In SQL, comparing with a NULL parameter is never true, so a null old key switches the
        // text to IS NULL. Example: oldEmbedded with no key gives "... AND d.assetKeyId IS NULL".
        final Query query = m_entityManager.createQuery(
                "UPDATE Datasource d SET d.embedded = :newData, d.assetKeyId = :newKeyId WHERE d.id = :id AND d.embedded = :oldData AND "
                        + (oldEmbedded.getAssetKeyId() == null ? "d.assetKeyId IS NULL" : "d.assetKeyId = :oldKeyId"))
                .setParameter("newData", newEmbedded.getEncryptedText())
                .setParameter("newKeyId", newEmbedded.getAssetKeyId())
                .setParameter("oldData", oldEmbedded.getEncryptedText())
                .setParameter("id", datasourceId);
        // :oldKeyId appears in the text only in the non-null branch, so it is bound only then.
        if (oldEmbedded.getAssetKeyId() != null) {
            query.setParameter("oldKeyId", oldEmbedded.getAssetKeyId());
        }
        // Returns 0 when the id is absent or when either old value no longer matches, for example
        // after another re-encryption has already run.
        return query.executeUpdate();
    }

    /** The data source a data connection of the site belongs to. */
    @Override
    public Integer getDatasoureIdByConnectionId(int siteId, int connectionId) {
        // Uses getResultList instead of getSingleResult, which would throw NoResultException when
        // no connection matches.
        final List<Integer> ids = m_entityManager.createQuery(
                "SELECT c.datasourceId FROM DataConnection c WHERE c.siteId = :siteId AND c.id = :id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("id", connectionId)
                .getResultList();
        // Returns null when nothing matched, otherwise the first connection's datasourceId.
        return ids.isEmpty() ? null : ids.get(0);
    }

    @Override
    public List<Datasource> findByWorkbooks(List<Workbook> workbooks) {
        // A null or empty workbook list returns an empty list before any ids are collected.
        if (workbooks == null || workbooks.isEmpty()) {
            return new ArrayList<>();
        }
        return findByWorkbookIdList(workbooks.stream().map(Workbook::getId).collect(Collectors.toList()));
    }

    private List<Datasource> findByWorkbookIdList(Collection<Integer> workbookIds) {
        // Returns embedded and proxy rows of all the given workbooks in id order. A null or empty
        // collection goes through inQuery's empty shortcut.
        return inQuery("SELECT d FROM Datasource d WHERE d.parentWorkbookId IN (:ids) ORDER BY d.id", Datasource.class, workbookIds);
    }

    /** Ids of the data sources of each workbook, by workbook id. */
    @Override
    public Map<Integer, List<Integer>> findByWorkbookIds(Collection<Integer> workbookIds) {
        // The LinkedHashMap keeps workbooks in the order their first data source appears in the
        // id-sorted rows, and workbooks without rows get no key. Example: rows (5, wb 2), (6, wb
        // 1), (7, wb 2) give {2=[5, 7], 1=[6]}.
        final Map<Integer, List<Integer>> idsByWorkbook = new LinkedHashMap<>();
        for (Datasource datasource : findByWorkbookIdList(workbookIds)) {
            idsByWorkbook.computeIfAbsent(datasource.getParentWorkbookId(), id -> new ArrayList<>()).add(datasource.getId());
        }
        return idsByWorkbook;
    }

    /** Ids above startId of the data sources of the workbooks, by id, at most maxItems. */
    @Override
    public Collection<Integer> findByWorkbookIds(Collection<Integer> workbookIds, int startId, int maxItems) {
        // A null or empty workbook collection returns an empty list without a query.
        if (workbookIds == null || workbookIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Ids strictly above startId, capped by setMaxResults, so the caller can continue from the
        // last id returned.
        return m_entityManager.createQuery(
                "SELECT d.id FROM Datasource d WHERE d.parentWorkbookId IN (:ids) AND d.id > :startId ORDER BY d.id", Integer.class)
                .setParameter("ids", workbookIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    @Override
    public List<Datasource> findByIds(Collection<Integer> datasourceIds) {
        // Ids with no row are simply missing from the result, and an id repeated in the input
        // still yields one row.
        return inQuery("SELECT d FROM Datasource d WHERE d.id IN (:ids) ORDER BY d.id", Datasource.class, datasourceIds);
    }

    @Override
    public List<Datasource> findByLuids(int siteId, Collection<UUID> datasourceLuids) {
        // A null or empty luid collection returns an empty list without a query.
        if (datasourceLuids == null || datasourceLuids.isEmpty()) {
            return new ArrayList<>();
        }
        // Compares luids only within the given site.
        return m_entityManager.createQuery(
                "SELECT d FROM Datasource d WHERE d.siteId = :siteId AND d.luidUUID IN (:luids) ORDER BY d.id", Datasource.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", datasourceLuids)
                .getResultList();
    }

    /** The project's published data sources above startId, by id, at most maxItems (as DatasourceService pages them). */
    @Override
    public List<Datasource> findByProjectPaged(int projectId, int startId, int maxItems) {
        // Same keyset rule as the other paged queries: the cap comes first, then projectId for ?1
        // and startId for ?2.
        return queryForNResults(
                "SELECT d FROM Datasource d WHERE d.projectId = ?1 AND d.parentWorkbookId IS NULL AND d.id > ?2 ORDER BY d.id",
                maxItems, projectId, startId);
    }

    /** Ids above startId of the published data sources in the projects, by id, at most maxItems. */
    @Override
    public List<Integer> findIdsByProjectIds(Collection<Integer> projectIds, int startId, int maxItems) {
        // A null or empty project collection returns an empty list without a query.
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d.id FROM Datasource d WHERE d.projectId IN (:ids) AND d.parentWorkbookId IS NULL AND d.id > :startId ORDER BY d.id",
                Integer.class)
                .setParameter("ids", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    /** Ids above startId of the site's published data sources, by id, at most maxItems. */
    @Override
    public List<Integer> findIdsBySiteId(int siteId, int startId, int maxItems) {
        // No empty-input case applies here; a site without published rows yields an empty list.
        return m_entityManager.createQuery(
                "SELECT d.id FROM Datasource d WHERE d.siteId = :siteId AND d.parentWorkbookId IS NULL AND d.id > :startId ORDER BY d.id",
                Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    /** Ids of the published data sources these users own, above minId, in id order, at most maxCount. */
    @Override
    public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int minId, int maxCount) {
        // A null or empty user collection returns an empty list without a query.
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d.id FROM Datasource d WHERE d.ownerId IN (:userIds) AND d.parentWorkbookId IS NULL AND d.id > :minId ORDER BY d.id",
                Integer.class)
                .setParameter("userIds", userIds)
                .setParameter("minId", minId)
                .setMaxResults(maxCount)
                .getResultList();
    }

    /** Ids of the published data sources the view's workbook uses. */
    @Override
    public List<Integer> findPublishedIdsByViewId(int viewId) {
        // Uses the same proxy join as PUBLISHED_OF_WORKBOOK, with the View supplying the workbook
        // id. DISTINCT collapses a published source reached by several proxies or connections into
        // one id, and an unknown view gives an empty list.
        return m_entityManager.createQuery(
                "SELECT DISTINCT d.id FROM Datasource d, Datasource proxy, DataConnection c, View v"
                        + " WHERE v.id = :viewId AND proxy.parentWorkbookId = v.workbookId AND c.datasourceId = proxy.id"
                        + " AND c.DBClass = :proxyClass AND d.repositoryUrl = c.DBName AND d.siteId = proxy.siteId"
                        + " AND d.parentWorkbookId IS NULL", Integer.class)
                .setParameter("viewId", viewId)
                .setParameter("proxyClass", PROXY_CLASS)
                .getResultList();
    }

    @Override
    public List<Datasource> getPublishedDatasources(int siteId, int workbookId, int viewId) {
        // Appends a site restriction on the published row and an id ordering to the shared join.
        // The bound names are exactly workbookId, proxyClass and siteId.
        return m_entityManager.createQuery(PUBLISHED_OF_WORKBOOK + " AND d.siteId = :siteId ORDER BY d.id", Datasource.class)
                .setParameter("workbookId", workbookId)
                .setParameter("proxyClass", PROXY_CLASS)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    @Override
    public List<Datasource> getPublishedDatasources(int workbookId, int optionalViewId) {
        // Delegates to the plain workbook lookup, so no site restriction applies.
        return findPublishedDatasourcesByWorkbookId(workbookId);
    }

    @Override
    public int getCountByProject(int projectId) {
        // Counts only published rows, converted to int with intValue.
        return queryForCount("SELECT COUNT(d) FROM Datasource d WHERE d.projectId = ?1 AND d.parentWorkbookId IS NULL", projectId).intValue();
    }

    @Override
    public int getCountByProjects(List<Integer> projectIds) {
        // A null or empty list returns 0 without a query. JPQL COUNT yields a Long, hence the
        // Long.class query and the intValue.
        if (projectIds == null || projectIds.isEmpty()) {
            return 0;
        }
        return m_entityManager.createQuery(
                "SELECT COUNT(d) FROM Datasource d WHERE d.projectId IN (:ids) AND d.parentWorkbookId IS NULL", Long.class)
                .setParameter("ids", projectIds)
                .getSingleResult().intValue();
    }

    @Override
    public long getTotalCount() {
        // Counts published rows across all sites.
        return queryForCount("SELECT COUNT(d) FROM Datasource d WHERE d.parentWorkbookId IS NULL");
    }

    /** A data source of the project with this name that belongs to no workbook. */
    @Override
    public Datasource findDetachedDatasourceByProjectIdAndName(int projectId, String detachedName) {
        // Same query text as findByProjectIdAndName, apart from the parameter types.
        return queryForTop1Result(
                "SELECT d FROM Datasource d WHERE d.projectId = ?1 AND d.name = ?2 AND d.parentWorkbookId IS NULL ORDER BY d.id",
                projectId, detachedName);
    }

    /**
     * Only rows on the site with data engine extracts. includeUnset adds an IS NULL arm, and the
     * parentheses keep that OR from escaping the site and extract conditions. Example: true gives
     * "(d.extractEncryptionState IN (:states) OR d.extractEncryptionState IS NULL)".
     */
    private List<Datasource> findByStates(int siteId, List<Integer> states, boolean includeUnset) {
        return m_entityManager.createQuery(
                "SELECT d FROM Datasource d WHERE d.dataEngineExtracts = true AND d.siteId = :siteId"
                        + " AND (d.extractEncryptionState IN (:states)" + (includeUnset ? " OR d.extractEncryptionState IS NULL" : "")
                        + ") ORDER BY d.id", Datasource.class)
                .setParameter("siteId", siteId)
                .setParameter("states", states)
                .getResultList();
    }

    @Override
    public List<Datasource> findDatasourcesWithEncryptedExtracts(int siteId) {
        // Rows with a null state are left out here.
        return findByStates(siteId, ExtractEncryptionState.getEncryptedStateValues(), false);
    }

    @Override
    public List<Datasource> findDatasourcesWithUnencryptedExtracts(int siteId) {
        // Every state whose isEncrypted is false, plus rows whose state is null.
        final List<Integer> unencrypted = Arrays.stream(ExtractEncryptionState.values())
                .filter(state -> !state.isEncrypted()).map(ExtractEncryptionState::value).collect(Collectors.toList());
        return findByStates(siteId, unencrypted, true);
    }

    @Override
    public List<Datasource> findDatasourcesByExtractEncryptionState(int siteId, ExtractEncryptionState state) {
        // Rows with a null state are included only when the state asked for is Unencrypted.
        return findByStates(siteId, Arrays.asList(state.value()), state == ExtractEncryptionState.Unencrypted);
    }

    /**
     * Number of the site's data sources with extracts in each encryption state, keyed by the
     * state's web client name; every name has an entry.
     */
    @Override
    public Map<String, Integer> getExtractEncryptionStats(int siteId) {
        // The shared helper builds the statistics from the datasources table through this DAO's
        // entity manager.
        return ExtractEncryptionQueries.getExtractEncryptionStats(siteId, m_entityManager, ExtractEncryptionQueries.Table.DATASOURCES);
    }

    /**
     * Selects the ids first and then updates by id, so the caller learns exactly which rows were
     * targeted. The IS NULL arm is added when Unencrypted is among fromStates, matching
     * findByStates.
     */
    private List<Integer> moveStates(int siteId, List<Integer> fromStates, ExtractEncryptionState toState) {
        final boolean unencryptedIncluded = fromStates.contains(ExtractEncryptionState.Unencrypted.value());
        final List<Integer> ids = m_entityManager.createQuery(
                "SELECT d.id FROM Datasource d WHERE d.dataEngineExtracts = true AND d.siteId = :siteId"
                        + " AND (d.extractEncryptionState IN (:fromStates)" + (unencryptedIncluded ? " OR d.extractEncryptionState IS NULL" : "")
                        + ") ORDER BY d.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("fromStates", fromStates)
                .getResultList();
        // An empty selection skips both the flush and the UPDATE.
        if (!ids.isEmpty()) {
            // Flush before the bulk UPDATE, because the statement bypasses the persistence
            // context.
            m_entityManager.flush();
            m_entityManager.createQuery("UPDATE Datasource d SET d.extractEncryptionState = :toState WHERE d.id IN (:ids)")
                    .setParameter("toState", toState.value())
                    .setParameter("ids", ids)
                    .executeUpdate();
        }
        // The ids come back in id order, even when none matched.
        return ids;
    }

    @Override
    public List<Integer> setPendingExtractEncryptionStateForEnforcedEncryption(int siteId) {
        // Unencrypted rows, including those with a null state, become PendingEncryption.
        return moveStates(siteId, Arrays.asList(ExtractEncryptionState.Unencrypted.value()), ExtractEncryptionState.PendingEncryption);
    }

    @Override
    public List<Integer> setPendingExtractEncryptionStateForDisabledEncryption(int siteId) {
        // Only Encrypted rows become PendingDecryption; rows with a null state stay untouched.
        return moveStates(siteId, Arrays.asList(ExtractEncryptionState.Encrypted.value()), ExtractEncryptionState.PendingDecryption);
    }

    @Override
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedDsExtracts(int siteId) {
        // Encrypted rows become PendingRekey. Example: rows in state Encrypted with ids 2 and 9
        // return [2, 9] and are then pending.
        return moveStates(siteId, Arrays.asList(ExtractEncryptionState.Encrypted.value()), ExtractEncryptionState.PendingRekey);
    }

    @Override
    public List<Integer> unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState state) {
        // Moves rows in any of the three pending states to the given state, and returns their ids.
        return moveStates(siteId, PENDING_STATES, state);
    }

    @Override
    public boolean unsetPendingExtractEncryptionStateForDatasource(int datasourceId, ExtractEncryptionState state) {
        // Flushes, then updates only while the row is pending. It returns false when the id is
        // absent or the row already left the pending states, so a state set elsewhere is not
        // overwritten.
        m_entityManager.flush();
        return m_entityManager.createQuery(
                "UPDATE Datasource d SET d.extractEncryptionState = :state WHERE d.id = :id AND d.extractEncryptionState IN (:pending)")
                .setParameter("state", state.value())
                .setParameter("id", datasourceId)
                .setParameter("pending", PENDING_STATES)
                .executeUpdate() > 0;
    }

    @Override
    public ExtractEncryptionState getExtractEncryptionState(int datasourceId) {
        // Reads the single column rather than loading the entity.
        final List<Integer> states = m_entityManager.createQuery(
                "SELECT d.extractEncryptionState FROM Datasource d WHERE d.id = :id", Integer.class)
                .setParameter("id", datasourceId)
                .getResultList();
        // Returns null when no row has the id; otherwise the stored value is converted by
        // ExtractEncryptionState.fromValue.
        return states.isEmpty() ? null : ExtractEncryptionState.fromValue(states.get(0));
    }

    /**
     * Data sources in a pending state with ids above startId that are not among the excluded ids,
     * by id, at most limit.
     */
    @Override
    public List<Datasource> findSubsetOfDatasourcesWithPendingEncryptionState(int limit, int startId, List<Integer> excludedIds) {
        // Null and empty both mean nothing is excluded. The NOT IN arm and its parameter are added
        // together, so no empty list is ever bound.
        final boolean exclude = excludedIds != null && !excludedIds.isEmpty();
        final TypedQuery<Datasource> query = m_entityManager.createQuery(
                "SELECT d FROM Datasource d WHERE d.extractEncryptionState IN (:pending) AND d.id > :startId"
                        + (exclude ? " AND d.id NOT IN (:excluded)" : "") + " ORDER BY d.id", Datasource.class)
                .setParameter("pending", PENDING_STATES)
                .setParameter("startId", startId);
        if (exclude) {
            query.setParameter("excluded", excludedIds);
        }
        // The limit is applied after the id ordering, so each call continues the keyset from
        // startId.
        return query.setMaxResults(limit).getResultList();
    }

    @Override
    public List<Datasource> findPublishedDatasourcesInAnyViewByWorkbookId(int workbookId) {
        // Delegates to the workbook-wide published lookup.
        return findPublishedDatasourcesByWorkbookId(workbookId);
    }

    @Override
    public List<Datasource> findPublishedDatasourcesByWorkbookId(int workbookId) {
        // Published rows only, distinct and in id order. A proxy whose DBName matches no published
        // repositoryUrl in its site contributes nothing.
        return m_entityManager.createQuery(PUBLISHED_OF_WORKBOOK + " ORDER BY d.id", Datasource.class)
                .setParameter("workbookId", workbookId)
                .setParameter("proxyClass", PROXY_CLASS)
                .getResultList();
    }

    /** The workbook's own (embedded) data sources, proxies of published ones left out. */
    @Override
    public List<Datasource> findUnpublishedDatasourcesByWorkbookId(int workbookId) {
        // The explicit IS NULL test is needed because NULL <> 'sqlproxy' is not true in SQL, which
        // would drop rows that have no class.
        return queryForMultipleResults(
                "SELECT d FROM Datasource d WHERE d.parentWorkbookId = ?1 AND (d.dbClass IS NULL OR d.dbClass <> ?2) ORDER BY d.id",
                workbookId, PROXY_CLASS);
    }

    /** The site's published data sources in the projects above startId, by id, at most maxItems. */
    @Override
    public List<Datasource> findByProjectIdsPaged(int siteId, Collection<Integer> projectIds, int startId, int maxItems) {
        // A null or empty project collection returns an empty list without a query.
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d FROM Datasource d WHERE d.siteId = :siteId AND d.projectId IN (:ids) AND d.parentWorkbookId IS NULL"
                        + " AND d.id > :startId ORDER BY d.id", Datasource.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    /**
     * The workbook's data sources with extracts: each embedded one alone, and each proxy with the
     * published data source it reads.
     */
    @Override
    public List<IDatasourceDao.ProxyAndPublishedDatasource> findPublishedExtractsByWorkbookId(int workbookId, int viewId) {
        // Walks the workbook's rows in id order, with one extra query per proxy. Example: rows 10
        // (proxy to published 3, which has extracts), 11 (embedded, extracts TRUE) and 12
        // (embedded, null) give [(10, 3), (11, null)].
        final List<IDatasourceDao.ProxyAndPublishedDatasource> result = new ArrayList<>();
        for (Datasource datasource : findByParentWorkbookId(workbookId)) {
            // Calling equals on the constant handles a null dbClass.
            if (PROXY_CLASS.equals(datasource.getDbClass())) {
                // Takes the first published match in the proxy's site that has data engine
                // extracts. setMaxResults(1) limits this to one even if several connections match.
                final List<Datasource> published = m_entityManager.createQuery(
                        "SELECT d FROM Datasource d, DataConnection c WHERE c.datasourceId = :proxyId AND c.DBClass = :proxyClass"
                                + " AND d.repositoryUrl = c.DBName AND d.siteId = :siteId AND d.parentWorkbookId IS NULL"
                                + " AND d.dataEngineExtracts = true", Datasource.class)
                        .setParameter("proxyId", datasource.getId())
                        .setParameter("proxyClass", PROXY_CLASS)
                        .setParameter("siteId", datasource.getSiteId())
                        .setMaxResults(1)
                        .getResultList();
                // A proxy whose published source has no extract, or that leads to no published
                // source, adds nothing.
                if (!published.isEmpty()) {
                    result.add(new IDatasourceDao.ProxyAndPublishedDatasource(datasource, published.get(0)));
                }
            } else if (Boolean.TRUE.equals(datasource.getDataEngineExtracts())) {
                result.add(new IDatasourceDao.ProxyAndPublishedDatasource(datasource, null));
            }
        }
        return result;
    }

    @Override
    public Datasource findBySeparatedDataId(String separatedDataId) {
        // If several rows share the id, the lowest one wins.
        return queryForTop1Result("SELECT d FROM Datasource d WHERE d.separatedDataId = ?1 ORDER BY d.id", separatedDataId);
    }

    /** The data ids of the site's data sources, which site export carries. */
    @Override
    public List<String> getExportableDataIds(int siteId) {
        // Limited to the site and to rows with a non-null data id; no published filter applies.
        return strings("SELECT d.dataId FROM Datasource d WHERE d.dataId IS NOT NULL AND d.siteId = :site", siteId);
    }

    @Override
    public List<SosItemIdentifier> getAllDataIdsWithSiteInfo() {
        // Every site's data ids, each paired with its site.
        return sosItems("d.dataId");
    }

    /**
     * idPath is pasted into the JPQL text, so it must be an attribute path of d. Each row is [id,
     * siteId], and the site id becomes a SosSiteContext.
     */
    private List<SosItemIdentifier> sosItems(String idPath) {
        return m_entityManager.createQuery("SELECT " + idPath + ", d.siteId FROM Datasource d WHERE " + idPath + " IS NOT NULL",
                Object[].class)
                .getResultList()
                .stream()
                .map(row -> new SosItemIdentifier(new SosSiteContext((Integer) row[1]), (String) row[0]))
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getAllSeparatedDataIds() {
        // Passes null because this query has no :site placeholder.
        return strings("SELECT d.separatedDataId FROM Datasource d WHERE d.separatedDataId IS NOT NULL", null);
    }

    @Override
    public List<String> getAllSeparatedDataIdsBySite(int siteId) {
        // Same query as the unscoped one, plus the site condition.
        return strings("SELECT d.separatedDataId FROM Datasource d WHERE d.separatedDataId IS NOT NULL AND d.siteId = :site", siteId);
    }

    /** The separated data ids of the data sources of the site with this URL namespace. */
    @Override
    public List<String> getAllSeparatedDataIdsBySite(String siteUrlNamespace) {
        // Native SQL on table and column names, joining sites so the namespace can be matched. A
        // single selected column comes back as its plain values, hence the unchecked cast.
        final Query query = m_entityManager.createNativeQuery(
                "SELECT d.separated_data_id FROM datasources d JOIN sites s ON s.id = d.site_id"
                        + " WHERE d.separated_data_id IS NOT NULL AND s.url_namespace = :namespace")
                .setParameter("namespace", siteUrlNamespace);
        @SuppressWarnings("unchecked")
        final List<String> ids = query.getResultList();
        return ids;
    }

    @Override
    public List<com.elverel.domain.content.datasources.SosItemIdentifier> getAllSeparatedDataIdsWithSiteInfo() {
        // Builds the datasources package's own SosItemIdentifier, with the id first and the site
        // id second, unlike sosItems.
        return m_entityManager.createQuery(
                "SELECT d.separatedDataId, d.siteId FROM Datasource d WHERE d.separatedDataId IS NOT NULL", Object[].class)
                .getResultList()
                .stream()
                .map(row -> new com.elverel.domain.content.datasources.SosItemIdentifier((String) row[0], (Integer) row[1]))
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getExportableSeparatedDataIdsBySite(int siteId) {
        // For separated data, the exportable ids are all the site's separated ids.
        return getAllSeparatedDataIdsBySite(siteId);
    }

    @Override
    public List<String> getExportableReducedDataIdsBySite(int siteId) {
        // For reduced data, the exportable ids are all the site's reduced ids.
        return getAllReducedDataIds(siteId);
    }

    @Override
    public List<String> getAllTdsLuids(int siteId) {
        // Only rows of the site with a non-null tdsLuid.
        return strings("SELECT d.tdsLuid FROM Datasource d WHERE d.tdsLuid IS NOT NULL AND d.siteId = :site", siteId);
    }

    /** Lets the rows that name a modifying user be written before that user in this transaction. */
    @Override
    public void deferModifiedByUserForeignKeyConstraint() {
        // Defers every deferrable constraint until commit, not only the modified-by key.
        // Constraints not declared deferrable keep being checked immediately.
        m_entityManager.createNativeQuery("SET CONSTRAINTS ALL DEFERRED").executeUpdate();
    }

    /** Whether each data source has a data engine extract. */
    @Override
    public Map<Integer, Boolean> getHasExtractStats(Collection<Integer> datasourceIds) {
        // Ids with no row get no entry, and a null dataEngineExtracts maps to false.
        final Map<Integer, Boolean> hasExtract = new HashMap<>();
        if (datasourceIds == null || datasourceIds.isEmpty()) {
            return hasExtract;
        }
        final List<Object[]> rows = m_entityManager.createQuery(
                "SELECT d.id, d.dataEngineExtracts FROM Datasource d WHERE d.id IN (:ids)", Object[].class)
                .setParameter("ids", datasourceIds)
                .getResultList();
        // Rows whose flag is null still get an entry, with the value false.
        for (Object[] row : rows) {
            hasExtract.put((Integer) row[0], Boolean.TRUE.equals(row[1]));
        }
        return hasExtract;
    }

    @Override
    public Datasource findByRepositoryUrl(String repositoryUrl, Integer siteId) {
        // A null siteId searches all sites and returns the lowest-id published match.
        if (siteId == null) {
            return queryForTop1Result(
                    "SELECT d FROM Datasource d WHERE d.repositoryUrl = ?1 AND d.parentWorkbookId IS NULL ORDER BY d.id", repositoryUrl);
        }
        return queryForTop1Result(
                "SELECT d FROM Datasource d WHERE d.repositoryUrl = ?1 AND d.siteId = ?2 AND d.parentWorkbookId IS NULL ORDER BY d.id",
                repositoryUrl, siteId);
    }

    @Override
    public Datasource findByProjectIdAndName(Integer projectId, String name) {
        // Same query as findDetachedDatasourceByProjectIdAndName, but with a boxed project id.
        return queryForTop1Result(
                "SELECT d FROM Datasource d WHERE d.projectId = ?1 AND d.name = ?2 AND d.parentWorkbookId IS NULL ORDER BY d.id",
                projectId, name);
    }

    @Override
    public Datasource findByLuid(int siteId, String luid) {
        final UUID luidUuid;
        // UUID.fromString throws IllegalArgumentException on malformed text and
        // NullPointerException on null. Both cases return null here instead of failing.
        try {
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        return queryForTop1Result("SELECT d FROM Datasource d WHERE d.siteId = ?1 AND d.luidUUID = ?2", siteId, luidUuid);
    }

    @Override
    public List<String> getAllDataIds() {
        // Data ids of all sites; null is passed since there is no :site placeholder.
        return strings("SELECT d.dataId FROM Datasource d WHERE d.dataId IS NOT NULL", null);
    }

    @Override
    public List<String> getAllDataIds(int siteId) {
        return strings("SELECT d.dataId FROM Datasource d WHERE d.dataId IS NOT NULL AND d.siteId = :site", siteId);
    }

    @Override
    public Datasource findByDataId(String dataId) {
        // The lowest id wins when several rows share the data id.
        return queryForTop1Result("SELECT d FROM Datasource d WHERE d.dataId = ?1 ORDER BY d.id", dataId);
    }

    @Override
    public List<String> getAllReducedDataIds() {
        // Reduced data ids of all sites.
        return strings("SELECT d.reducedDataId FROM Datasource d WHERE d.reducedDataId IS NOT NULL", null);
    }

    @Override
    public List<String> getAllReducedDataIds(int siteId) {
        return strings("SELECT d.reducedDataId FROM Datasource d WHERE d.reducedDataId IS NOT NULL AND d.siteId = :site", siteId);
    }

    @Override
    public List<SosItemIdentifier> getAllReducedDataIdsWithSiteInfo() {
        // Same shape as getAllDataIdsWithSiteInfo, using reducedDataId.
        return sosItems("d.reducedDataId");
    }

    @Override
    public Datasource findByReducedDataId(String reducedDataId) {
        // The lowest id wins when several rows share the reduced data id.
        return queryForTop1Result("SELECT d FROM Datasource d WHERE d.reducedDataId = ?1 ORDER BY d.id", reducedDataId);
    }

    /** Bytes of data source content stored per site. */
    @Override
    public Map<Integer, Long> getStorageUsed(Set<Integer> siteIds) {
        // Sites without rows get no entry.
        final Map<Integer, Long> storage = new HashMap<>();
        if (siteIds == null || siteIds.isEmpty()) {
            return storage;
        }
        final List<Object[]> rows = m_entityManager.createQuery(
                "SELECT d.siteId, SUM(d.size) FROM Datasource d WHERE d.siteId IN (:siteIds) GROUP BY d.siteId", Object[].class)
                .setParameter("siteIds", siteIds)
                .getResultList();
        for (Object[] row : rows) {
            // SUM over sizes that are all null is null and is stored as 0. Example: sizes 100,
            // null, 50 on site 4 give {4=150}.
            storage.put((Integer) row[0], row[1] == null ? 0L : ((Number) row[1]).longValue());
        }
        return storage;
    }

    @Override
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        // A null or empty luid list returns an empty list without a query.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d.id FROM Datasource d WHERE d.siteId = :siteId AND d.luidUUID IN (:luids) ORDER BY d.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Datasource;
    }

    @Override
    public Class<Datasource> getEntityClass() {
        return m_type;
    }

    @Override
    public ContentType handledContentType() {
        return ContentType.DATASOURCE;
    }

    /** Rows of data source id, owner id, project id, project owner id, project locked. */
    @Override
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        // A null or empty id set returns an empty list without a query.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The LEFT JOIN keeps a data source whose project row is missing, with null project
        // columns. Embedded rows are included, and no ordering is applied.
        final Query query = m_entityManager.createNativeQuery(
                "SELECT d.id, d.owner_id, d.project_id, p.owner_id AS project_owner_id, p.controlled_permissions_enabled"
                        + " FROM datasources d LEFT JOIN projects p ON p.id = d.project_id WHERE d.id IN (:contentIds)");
        query.setParameter("contentIds", contentIds);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // Pages only the site's published ids.
        return findIdsBySiteId(siteId, startId, count);
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // A null or empty id set returns an empty list without a query. Otherwise the name must
        // match exactly among the given ids.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT d.id FROM Datasource d WHERE d.name = :name AND d.id IN (:ids) ORDER BY d.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Creates one method-execution static part per wrapped public method, described by its
     * modifiers, name, declaring type, parameter types and names, and return type. It is called
     * once, from the static block.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("DatasourceDaoJpa.java", DatasourceDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findNonMatchingRowsOfAssetKeyID", "com.elverel.domain.content.datasources.jpa.DatasourceDaoJpa", "java.lang.Integer:java.lang.Integer", "assetKeyId:batchSize", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesWithDataEngineExtractsPaged", "com.elverel.domain.content.datasources.jpa.DatasourceDaoJpa", "int:int", "startId:limit", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIdTransactional", "com.elverel.domain.content.datasources.jpa.DatasourceDaoJpa", "int", "id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 102);
    }
}

/*
 * Reads, counts and deletes published connections through JPA, per site or across all sites, and
 * answers the server-content data id and storage lookups with empty results. Each transactional
 * public method builds a JoinPoint from its static part and hands a closure of its arguments to
 * TransactionLoggerAspect. The matching aroundBody method with the higher number hands another
 * closure to Spring's AnnotationTransactionAspect along with the same static part. The
 * lower-numbered aroundBody holds the query itself, reading m_entityManager through the DAO passed
 * as its first argument. Methods from findIdsOwnedByUserIds on carry no @Transactional and query
 * m_entityManager directly.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.common.jpa.FieldInfo;
import com.elverel.domain.common.jpa.FilterSortPageQueryBuilder;
import com.elverel.domain.common.jpa.IFieldMapper;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionDao;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * DAO for published (virtual) connections, also serving as the server content DAO for
 * VIRTUALCONNECTION content. A published connection keeps no file of its own, so the data id
 * lookups of published resources find nothing.
 */
@Repository
public class PublishedConnectionDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<PublishedConnection>
        implements IPublishedConnectionDao, IServerContentDao {
    /**
     * One static part per transactional public method, in declaration order. Each is null until
     * ajc$preClinit runs during class initialization, and the makeJP call of its method reads it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;

    static {
        // This runs during class initialization, so every static part is set before any instance
        // method can build a join point from it.
        ajc$preClinit();
    }


    /**
     * Passes the entity class to the base DAO, which keeps the type this DAO works with.
     */
    public PublishedConnectionDaoJpa() {
        super(PublishedConnection.class);
    }

    /**
     * A null or malformed luid gives null instead of an exception. For example, "abc" makes
     * UUID.fromString throw IllegalArgumentException, and that is caught, so a lookup by a bad
     * luid just finds nothing.
     */
    private static UUID parseLuid(String luid) {
        if (luid == null) {
            return null;
        }
        try {
            return UUID.fromString(luid);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Rows of id, owner_id, project_id, project_owner_id, locked. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        // The join point records this DAO as both this and target, and contentIds as the only
        // argument, matching the signature held in ajc$tjp_0.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, contentIds);
        // The aspect returns Object, so the result is cast back to the declared list type.
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure3(new Object[] {this, contentIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns one Object[] per matching connection. Columns are in the order of the SELECT list:
     * id, owner_id, project_id, project_owner_id, locked.
     */
    static final List<Object[]> fetchStructureInfo_aroundBody0(PublishedConnectionDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        // A null or empty set returns a fresh mutable list without querying, so the database is
        // never sent an empty IN list.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Native SQL against the tables. The LEFT JOIN keeps a connection whose project row is
        // absent, and its project_id, project_owner_id and locked columns come back null. locked
        // carries the project's controlled_permissions_enabled flag.
        final Query query = dao.m_entityManager.createNativeQuery(
                "SELECT pconn.id AS id, pconn.owner_id AS owner_id, pr.id AS project_id, pr.owner_id AS project_owner_id,"
                        + " pr.controlled_permissions_enabled AS locked"
                        + " FROM published_connections AS pconn LEFT JOIN projects AS pr ON pconn.project_id = pr.id"
                        + " WHERE pconn.id IN (:contentIds)");
        // The whole set is bound to the one named parameter, which JPA expands into the IN list.
        query.setParameter("contentIds", contentIds);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    static final List<Object[]> fetchStructureInfo_aroundBody2(PublishedConnectionDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure1(new Object[] {dao, contentIds, joinPoint}), ajc$tjp_0);
    }

    /** Ids above startId of the site's published connections in the projects, ascending. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByProjectIds(Collection<Integer> projectIds, int siteId, int startId, int maxResults) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {projectIds, siteId, startId, maxResults});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure7(new Object[] {this, projectIds, siteId, startId, maxResults, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset paging: only ids strictly above startId, ascending, at most maxResults. To walk all
     * pages, a caller passes the last id of one page as startId of the next. For example, with
     * startId 0 and maxResults 100, a page ending at id 250 is followed by a call with startId
     * 250.
     */
    static final List<Integer> findIdsByProjectIds_aroundBody4(PublishedConnectionDaoJpa dao, Collection<Integer> projectIds, int siteId, int startId, int maxResults, JoinPoint joinPoint) {
        // A null or empty project list returns an empty list before any query is built.
        if (projectIds == null || projectIds.isEmpty()) {
            return new ArrayList<>();
        }
        // ORDER BY p.id is what makes the startId cursor work: without it, setMaxResults could cut
        // off an arbitrary subset, and later pages could skip or repeat ids.
        return dao.m_entityManager.createQuery(
                "SELECT p.id FROM PublishedConnection p WHERE p.siteId = :siteId AND p.projectId IN (:ids) AND p.id > :startId"
                        + " ORDER BY p.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", projectIds)
                .setParameter("startId", startId)
                .setMaxResults(maxResults)
                .getResultList();
    }

    /**
     * Hands the transaction aspect a closure of all four arguments, with ajc$tjp_1 for the
     * settings of findIdsByProjectIds.
     */
    static final List<Integer> findIdsByProjectIds_aroundBody6(PublishedConnectionDaoJpa dao, Collection<Integer> projectIds, int siteId, int startId, int maxResults, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure5(new Object[] {dao, projectIds, siteId, startId, maxResults, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public PublishedConnection findByLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, siteId, luid);
        return (PublishedConnection) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure11(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Parses the luid first, so a malformed string returns null without a query. Matching is
     * limited to the given site, so a luid of another site also gives null.
     */
    static final PublishedConnection findByLuid_aroundBody8(PublishedConnectionDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        final UUID luidUuid = parseLuid(luid);
        if (luidUuid == null) {
            return null;
        }
        // Positional parameters: ?1 is the parsed UUID and ?2 the site id, in the order passed to
        // queryForTop1Result.
        return dao.queryForTop1Result("SELECT p FROM PublishedConnection p WHERE p.luid = ?1 AND p.siteId = ?2", luidUuid, siteId);
    }

    static final PublishedConnection findByLuid_aroundBody10(PublishedConnectionDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (PublishedConnection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure9(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_2);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, siteId, luids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure15(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns only ids of connections on the given site. Luids that match nothing are simply
     * absent, so the result can be shorter than luids, and it comes back in id order, not in luid
     * order.
     */
    static final List<Integer> findIdsByLuids_aroundBody12(PublishedConnectionDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        // Null or empty luids return an empty list without querying.
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT p.id FROM PublishedConnection p WHERE p.siteId = :siteId AND p.luid IN (:luids) ORDER BY p.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    /**
     * Hands the transaction aspect a closure of siteId and luids, with ajc$tjp_3.
     */
    static final List<Integer> findIdsByLuids_aroundBody14(PublishedConnectionDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure13(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<PublishedConnection> findByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, siteId, luids);
        return (List<PublishedConnection>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure19(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same filter as findIdsByLuids but loads whole entities, again in id order and limited to the
     * site.
     */
    static final List<PublishedConnection> findByLuids_aroundBody16(PublishedConnectionDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT p FROM PublishedConnection p WHERE p.siteId = :siteId AND p.luid IN (:luids) ORDER BY p.id",
                PublishedConnection.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    /**
     * Hands the transaction aspect a closure of siteId and luids, with ajc$tjp_4.
     */
    static final List<PublishedConnection> findByLuids_aroundBody18(PublishedConnectionDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<PublishedConnection>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure17(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<PublishedConnection> listAll(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, siteId);
        return (List<PublishedConnection>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure23(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Every published connection of the site, activated or not, in id order. No limit is set, so
     * the whole set is loaded at once.
     */
    static final List<PublishedConnection> listAll_aroundBody20(PublishedConnectionDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return dao.queryForMultipleResults("SELECT p FROM PublishedConnection p WHERE p.siteId = ?1 ORDER BY p.id", siteId);
    }

    /**
     * Hands the transaction aspect a closure of siteId, with ajc$tjp_5.
     */
    static final List<PublishedConnection> listAll_aroundBody22(PublishedConnectionDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<PublishedConnection>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure21(new Object[] {dao, siteId, joinPoint}), ajc$tjp_5);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Collection<PublishedConnection> findByIds(int siteId, Collection<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, siteId, ids);
        return (Collection<PublishedConnection>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure27(new Object[] {this, siteId, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Site-scoped lookup: ids that belong to another site are dropped from the result rather than
     * raising an error. Null or empty ids return an empty list.
     */
    static final Collection<PublishedConnection> findByIds_aroundBody24(PublishedConnectionDaoJpa dao, int siteId, Collection<Integer> ids, JoinPoint joinPoint) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT p FROM PublishedConnection p WHERE p.siteId = :siteId AND p.id IN (:ids) ORDER BY p.id", PublishedConnection.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Hands the transaction aspect a closure of siteId and ids, with ajc$tjp_6.
     */
    static final Collection<PublishedConnection> findByIds_aroundBody26(PublishedConnectionDaoJpa dao, int siteId, Collection<Integer> ids, JoinPoint joinPoint) {
        return (Collection<PublishedConnection>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure25(new Object[] {dao, siteId, ids, joinPoint}), ajc$tjp_6);
    }

    /** The published connections with these ids on any site. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Collection<PublishedConnection> findByIdsForAdmin(Collection<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, ids);
        return (Collection<PublishedConnection>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure31(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same as the site-scoped findByIds but with no site condition, so ids from any site are
     * returned, in id order.
     */
    static final Collection<PublishedConnection> findByIdsForAdmin_aroundBody28(PublishedConnectionDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT p FROM PublishedConnection p WHERE p.id IN (:ids) ORDER BY p.id", PublishedConnection.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Hands the transaction aspect a closure of ids, with ajc$tjp_7.
     */
    static final Collection<PublishedConnection> findByIdsForAdmin_aroundBody30(PublishedConnectionDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (Collection<PublishedConnection>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure29(new Object[] {dao, ids, joinPoint}), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public PublishedConnection findActivatedByProjectIdSiteIdAndName(int projectId, int siteId, String name) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {projectId, siteId, name});
        return (PublishedConnection) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure35(new Object[] {this, projectId, siteId, name, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Only activated connections match, and the name must be equal to the stored name. Positional
     * order is projectId, siteId, name.
     */
    static final PublishedConnection findActivatedByProjectIdSiteIdAndName_aroundBody32(PublishedConnectionDaoJpa dao, int projectId, int siteId, String name, JoinPoint joinPoint) {
        return dao.queryForTop1Result(
                "SELECT p FROM PublishedConnection p WHERE p.projectId = ?1 AND p.siteId = ?2 AND p.name = ?3 AND p.activated = true",
                projectId, siteId, name);
    }

    /**
     * Hands the transaction aspect a closure of the three arguments, with ajc$tjp_8.
     */
    static final PublishedConnection findActivatedByProjectIdSiteIdAndName_aroundBody34(PublishedConnectionDaoJpa dao, int projectId, int siteId, String name, JoinPoint joinPoint) {
        return (PublishedConnection) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure33(new Object[] {dao, projectId, siteId, name, joinPoint}), ajc$tjp_8);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<PublishedConnection> listActivated(FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] {filterParams, sortOrderClauses, pagingParams});
        return (List<PublishedConnection>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure39(new Object[] {this, filterParams, sortOrderClauses, pagingParams, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Builds the JPQL from parts. The alias "pconn" here must match the paths in
     * PublishedConnectionFieldMapper, because filter and sort fields are translated through that
     * mapper. The fixed where condition keeps only activated connections, and there is no site
     * condition unless a filter adds one.
     */
    static final List<PublishedConnection> listActivated_aroundBody36(PublishedConnectionDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return new FilterSortPageQueryBuilder()
                .select("pconn")
                .fromEntity(PublishedConnection.class.getName(), "pconn")
                .withFieldMapper(new PublishedConnectionFieldMapper())
                .withWhere("pconn.activated = true")
                .withFiltering(filterParams)
                .withSorting(sortOrderClauses)
                .withPaging(pagingParams)
                .buildTypedQuery(PublishedConnection.class, dao.m_entityManager)
                .getResultList();
    }

    /**
     * Hands the transaction aspect a closure of the filter, sort and paging arguments, with
     * ajc$tjp_9.
     */
    static final List<PublishedConnection> listActivated_aroundBody38(PublishedConnectionDaoJpa dao, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        return (List<PublishedConnection>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure37(new Object[] {dao, filterParams, sortOrderClauses, pagingParams, joinPoint}), ajc$tjp_9);
    }

    /**
     * Unlike the reads, this is not read-only and rolls back on any Exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean deleteById(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, id);
        // The aspect returns an Object, which Conversions.booleanValue unboxes into the primitive
        // result.
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure43(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Loads the entity by primary key, without a site check, and removes it. An unknown id returns
     * false and changes nothing.
     */
    static final boolean deleteById_aroundBody40(PublishedConnectionDaoJpa dao, int id, JoinPoint joinPoint) {
        final PublishedConnection publishedConnection = dao.m_entityManager.find(PublishedConnection.class, id);
        if (publishedConnection == null) {
            return false;
        }
        // remove needs a managed entity, which is why the row is loaded first rather than deleted
        // by id alone.
        dao.m_entityManager.remove(publishedConnection);
        return true;
    }

    /**
     * Hands the transaction aspect a closure of id, with ajc$tjp_10, and unboxes its boolean
     * result.
     */
    static final boolean deleteById_aroundBody42(PublishedConnectionDaoJpa dao, int id, JoinPoint joinPoint) {
        return Conversions.booleanValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure41(new Object[] {dao, id, joinPoint}), ajc$tjp_10));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<PublishedConnection> findByIds(Collection<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, ids);
        return (List<PublishedConnection>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new PublishedConnectionDaoJpa$AjcClosure47(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same query as findByIdsForAdmin: any site, id order, and an empty list for null or empty
     * ids. The only difference is that it is declared to return a List.
     */
    static final List<PublishedConnection> findByIds_aroundBody44(PublishedConnectionDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT p FROM PublishedConnection p WHERE p.id IN (:ids) ORDER BY p.id", PublishedConnection.class)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Hands the transaction aspect a closure of ids, with ajc$tjp_11.
     */
    static final List<PublishedConnection> findByIds_aroundBody46(PublishedConnectionDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<PublishedConnection>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new PublishedConnectionDaoJpa$AjcClosure45(new Object[] {dao, ids, joinPoint}), ajc$tjp_11);
    }

    /**
     * Keyset paging over connections owned by any of the users: ids above startId, ascending, at
     * most maxNumIds, across all sites.
     */
    @Override
    public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxNumIds) {
        // Null or empty userIds return an empty list without querying.
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT p.id FROM PublishedConnection p WHERE p.ownerId IN (:userIds) AND p.id > :startId ORDER BY p.id", Integer.class)
                .setParameter("userIds", userIds)
                .setParameter("startId", startId)
                .setMaxResults(maxNumIds)
                .getResultList();
    }

    @Override
    public int getAllActivatedCount() {
        // COUNT yields a Long, which is narrowed to int. This count covers activated connections
        // on every site.
        return m_entityManager.createQuery("SELECT COUNT(p) FROM PublishedConnection p WHERE p.activated = true", Long.class)
                .getSingleResult().intValue();
    }

    @Override
    public int getActivatedCount(int siteId) {
        // Same count restricted to one site.
        return m_entityManager.createQuery(
                "SELECT COUNT(p) FROM PublishedConnection p WHERE p.siteId = :siteId AND p.activated = true", Long.class)
                .setParameter("siteId", siteId)
                .getSingleResult().intValue();
    }

    /** Activated published connections of the site whose active revision has an extract. */
    @Override
    public int getCountWithExtract(int siteId) {
        // Loads every ACTIVE revision on the site whose connection is activated, then filters in
        // memory. The result is the number of those revisions with isExtractEnabled true. For
        // example, three active revisions of which two have extracts enabled give 2.
        final List<Revision> activeRevisions = m_entityManager.createQuery(
                "SELECT r FROM Revision r WHERE r.siteId = :siteId AND r.revisionType = :active AND r.publishedConnection.activated = true",
                Revision.class)
                .setParameter("siteId", siteId)
                .setParameter("active", RevisionType.ACTIVE)
                .getResultList();
        return (int) activeRevisions.stream().filter(Revision::isExtractEnabled).count();
    }

    /**
     * Ignores both arguments, so this lookup always gives null.
     */
    @Override
    public PublishedConnection findByRepositoryUrl(String repositoryUrl, Integer excludeBackgrounderId) {
        // Published connections have no repository URL.
        return null;
    }

    @Override
    public PublishedConnection findByProjectIdAndName(Integer projectId, String name) {
        // Matches on project and name only, with no site or activated condition.
        return queryForTop1Result("SELECT p FROM PublishedConnection p WHERE p.projectId = ?1 AND p.name = ?2", projectId, name);
    }

    /**
     * Returns an immutable empty list, so callers must not add to it. The same holds for the other
     * data id methods below.
     */
    @Override
    public List<String> getAllDataIds() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getAllDataIds(int siteId) {
        return Collections.emptyList();
    }

    @Override
    public List<SosItemIdentifier> getAllDataIdsWithSiteInfo() {
        return Collections.emptyList();
    }

    /**
     * Always null, since no data id can belong to a published connection.
     */
    @Override
    public PublishedConnection findByDataId(String dataId) {
        return null;
    }

    @Override
    public List<String> getAllReducedDataIds() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getAllReducedDataIds(int siteId) {
        return Collections.emptyList();
    }

    @Override
    public List<SosItemIdentifier> getAllReducedDataIdsWithSiteInfo() {
        return Collections.emptyList();
    }

    /**
     * Always null, for the same reason as findByDataId.
     */
    @Override
    public PublishedConnection findByReducedDataId(String reducedDataId) {
        return null;
    }

    /** Published connections store no files, so they use no storage of the sites. */
    @Override
    public Map<Integer, Long> getStorageUsed(Set<Integer> siteIds) {
        // Returns an empty mutable map with no entry for any requested site. Callers see an absent
        // key, not a zero, for each site.
        return new HashMap<>();
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        // The authorizable type under which permissions for these connections are looked up.
        return AuthorizableType.PublishedConnection;
    }

    @Override
    public Class<PublishedConnection> getEntityClass() {
        // Returns the class the base DAO holds in m_type.
        return m_type;
    }

    @Override
    public ContentType handledContentType() {
        // Marks this DAO as the server content DAO for VIRTUALCONNECTION content.
        return ContentType.VIRTUALCONNECTION;
    }

    /**
     * Keyset paging over all connections of one site: ids above startId, ascending, at most count.
     */
    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        return m_entityManager.createQuery(
                "SELECT p.id FROM PublishedConnection p WHERE p.siteId = :siteId AND p.id > :startId ORDER BY p.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // Narrows the given ids to those whose connection has exactly this name, in id order. Null
        // or empty ids return an empty list.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT p.id FROM PublishedConnection p WHERE p.name = :name AND p.id IN (:ids) ORDER BY p.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Maps API field names to JPQL paths under the "pconn" alias; unknown names map to null.
     */
    private static class PublishedConnectionFieldMapper implements IFieldMapper {
        /**
         * Fixed, immutable lookup from API field name to JPQL path and value type. Any other name,
         * for example "activated", gets null from convert.
         */
        private static final Map<String, FieldInfo> MAP;

        static {
            Map<String, FieldInfo> map = new HashMap<>();
            map.put("id", new FieldInfo("pconn.id", Integer.class));
            map.put("luid", new FieldInfo("pconn.luid", UUID.class));
            map.put("siteId", new FieldInfo("pconn.siteId", Integer.class));
            map.put("ownerId", new FieldInfo("pconn.ownerId", Integer.class));
            map.put("projectId", new FieldInfo("pconn.projectId", Integer.class));
            map.put("name", new FieldInfo("pconn.name", String.class));
            map.put("description", new FieldInfo("pconn.description", String.class));
            map.put("createdAt", new FieldInfo("pconn.createdAt", Date.class));
            map.put("updatedAt", new FieldInfo("pconn.updatedAt", Date.class));
            // The map is copied into an ImmutableMap so no caller can alter the mapping after
            // class initialization.
            MAP = ImmutableMap.copyOf(map);
        }

        @Override
        public FieldInfo convert(String apiField) {
            // An exact, case-sensitive key lookup, so "Name" gets null while "name" maps to
            // pconn.name.
            return MAP.get(apiField);
        }
    }

    /**
     * Creates one static part per transactional public method. Each is built from a
     * "method-execution" kind and a method signature whose parameter types and names are joined by
     * ":".
     */
    private static void ajc$preClinit() {
        // The factory is tied to the source file name and this class. Every static part below is
        // created from it.
        Factory factory = new Factory("PublishedConnectionDaoJpa.java", PublishedConnectionDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchStructureInfo", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "java.util.Set", "contentIds", "", "java.util.List"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByProjectIds", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "java.util.Collection:int:int:int", "projectIds:siteId:startId:maxResults", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.publishedconnections.entity.PublishedConnection"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByLuids", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuids", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "listAll", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "int", "siteId", "", "java.util.List"), 105);
        // This static part and the one in ajc$tjp_11 both describe a findByIds method. They are
        // told apart only by their parameter lists: "int:java.util.Collection" here and
        // "java.util.Collection" there.
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "int:java.util.Collection", "siteId:ids", "", "java.util.Collection"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIdsForAdmin", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "java.util.Collection", "ids", "", "java.util.Collection"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findActivatedByProjectIdSiteIdAndName", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "int:int:java.lang.String", "projectId:siteId:name", "", "com.elverel.domain.content.publishedconnections.entity.PublishedConnection"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "listActivated", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "filterParams:sortOrderClauses:pagingParams", "", "java.util.List"), 109);
        // The return type "boolean" in this signature matches the primitive that deleteById
        // unboxes from the aspect's result.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteById", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "int", "id", "", "boolean"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.publishedconnections.dao.jpa.PublishedConnectionDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 111);
    }
}

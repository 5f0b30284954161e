/*
 * Reads, counts and deletes CustomizedViewEntity rows through JPA: lookups by site and id or luid,
 * by view, creator, name, url id, data id or thumbnail id; paged listings and counts over a set of
 * views; keyset-paged id lists for hidden and expired views; and id-to-identifier maps over data
 * and thumbnail ids. Each annotated read builds a join point and hands a closure to the
 * transaction logger aspect, and its paired aroundBody methods run the query under Spring's
 * annotation transaction aspect. listByViews and countByViews share the where clause and creator
 * fragments, so a page and its total agree.
 */
package com.elverel.domain.content.customizedviews.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.customizedviews.CustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.dao.ICustomizedViewDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for customized views: a user's saved state of a view, possibly shared with others,
 * or hidden when made for a feature (named sharing, metrics) rather than by the user.
 */
@Repository
public class CustomizedViewDaoJpa extends BaseDaoJpa<CustomizedViewEntity> implements ICustomizedViewDao {
    /**
     * Static parts tjp_0 to tjp_27, one per annotated read in the order the reads appear; each
     * public method passes its part to makeJP and its transaction body passes the same part to the
     * transaction aspect, so the two must name the same one.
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
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;

    static {
        // Static initialisers run in text order: this sets the join point parts first, then
        // SORT_FIELDS is created and filled, all at class load before any instance method can run.
        ajc$preClinit();
    }


    /** Sortable fields of the customized view listings, by their API name. */
    private static final Map<String, String> SORT_FIELDS = new HashMap<>();

    static {
        // Eight API names can be sorted on: id, name, the four time stamps, creatorId and size,
        // each mapped to its path under the cv alias used by listByViews. The map is filled once
        // here and only read afterwards, so concurrent reads need no lock. A new sortable field
        // needs its entry here, as listByViews rejects any other name.
        SORT_FIELDS.put("id", "cv.id");
        SORT_FIELDS.put("name", "cv.name");
        SORT_FIELDS.put("createdAt", "cv.createdAt");
        SORT_FIELDS.put("updatedAt", "cv.updatedAt");
        SORT_FIELDS.put("accessedAt", "cv.accessedAt");
        SORT_FIELDS.put("modifiedAt", "cv.modifiedAt");
        SORT_FIELDS.put("creatorId", "cv.creatorId");
        SORT_FIELDS.put("size", "cv.size");
    }

    public CustomizedViewDaoJpa() {
        super(CustomizedViewEntity.class);
    }

    /**
     * Shared body of the three paged listings: the caller picks the creator fragment, empty,
     * CREATOR or CREATOR_OR_SHARED, and passes creatorId when the fragment names :creatorId.
     * Hidden rows are always left out. Sort clauses become an ORDER BY built only from SORT_FIELDS
     * paths, with cv.id added last as a tie-break so offset paging neither repeats nor skips rows
     * whose sort values are equal.
     */
    private static List<ICustomizedView> listByViews(CustomizedViewDaoJpa dao, List<Integer> viewIds, String creatorClause,
                                                     Integer creatorId, List<SortOrderClause> sortOrderClauses,
                                                     int firstResultIndex, int maxResults) {
        // Null or empty ids yield a new mutable empty list and no query, so the sort clauses are
        // not checked in that case either.
        if (viewIds == null || viewIds.isEmpty()) {
            return new ArrayList<>();
        }
        final List<String> orderBy = new ArrayList<>();
        if (sortOrderClauses != null) {
            for (SortOrderClause clause : sortOrderClauses) {
                // Only the mapped path goes into the query text, never the caller's name itself;
                // an unknown name aborts the whole call with IllegalArgumentException rather than
                // being skipped.
                final String field = SORT_FIELDS.get(clause.fieldShortName);
                if (field == null) {
                    throw new IllegalArgumentException("Customized views cannot be sorted by " + clause.fieldShortName);
                }
                // Example: clauses (name, descending) then (createdAt, ascending) build cv.name
                // DESC, cv.createdAt ASC, and cv.id ASC is appended next.
                orderBy.add(field + (clause.ascending ? " ASC" : " DESC"));
            }
        }
        // Always last, so rows with equal sort values keep one order from page to page; with no
        // clauses the order is by id alone, and an explicit id clause still gets this entry after
        // it.
        orderBy.add("cv.id ASC");
        // Query text order: the IN and hidden tests, then the creator fragment, then ORDER BY.
        // With CREATOR and one clause: WHERE cv.viewId IN (:viewIds) AND cv.hidden = false AND
        // cv.creatorId = :creatorId ORDER BY cv.name ASC, cv.id ASC.
        final TypedQuery<CustomizedViewEntity> query = dao.m_entityManager.createQuery(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.viewId IN (:viewIds) AND cv.hidden = false" + creatorClause
                        + " ORDER BY " + String.join(", ", orderBy), CustomizedViewEntity.class)
                .setParameter("viewIds", viewIds);
        // Bound only when non-null, because the empty fragment has no :creatorId and binding a
        // parameter the query lacks throws IllegalArgumentException; a creator fragment with a
        // null creatorId leaves the parameter unbound and the query fails when run.
        if (creatorId != null) {
            query.setParameter("creatorId", creatorId);
        }
        // The start index is clamped at 0, so -5 reads from the first row; maxResults is the page
        // size as given. With index 40 and size 20, rows 41 to 60 of the ordered result come back,
        // each converted through CustomizedView.toICustomizedView.
        return query.setFirstResult(Math.max(firstResultIndex, 0))
                .setMaxResults(maxResults)
                .getResultList()
                .stream()
                .map(CustomizedView::toICustomizedView)
                .collect(Collectors.toList());
    }

    /**
     * Counts with the same where text as listByViews for the same fragment and creator, without
     * order or paging, so the total covers exactly the rows the listing pages through; the
     * creatorId binding rule is the same.
     */
    private static int countByViews(CustomizedViewDaoJpa dao, List<Integer> viewIds, String creatorClause, Integer creatorId) {
        if (viewIds == null || viewIds.isEmpty()) {
            // Null or empty ids count as 0 without a query, matching the empty listing.
            return 0;
        }
        final TypedQuery<Long> query = dao.m_entityManager.createQuery(
                "SELECT COUNT(cv) FROM CustomizedViewEntity cv WHERE cv.viewId IN (:viewIds) AND cv.hidden = false" + creatorClause,
                Long.class)
                .setParameter("viewIds", viewIds);
        if (creatorId != null) {
            query.setParameter("creatorId", creatorId);
        }
        // COUNT gives a Long; intValue keeps it exact only up to Integer.MAX_VALUE.
        return query.getSingleResult().intValue();
    }

    /**
     * Fragment for a user's own views plus every shared one; with creator 7 it keeps rows whose
     * creatorId is 7 or whose shared flag is true. The leading space lets it follow the hidden
     * test directly.
     */
    private static final String CREATOR_OR_SHARED = " AND (cv.creatorId = :creatorId OR cv.shared = true)";
    /**
     * Fragment for the creator's own views only, shared or not; it also names :creatorId.
     */
    private static final String CREATOR = " AND cv.creatorId = :creatorId";

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public CustomizedViewEntity findBySiteIdAndId(int siteId, int id) {
        // Builds the runtime join point from tjp_0 with this as both the executing object and the
        // target, plus the arguments; up to two go in singly, more go as one Object array, as in
        // findByViewIdCreatorIdAndName.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, siteId, id);
        // Hands the logger aspect a closure holding this, the arguments and the join point; no
        // query runs in this method itself, and the aspect's Object result is cast back to the
        // entity.
        return (CustomizedViewEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure3(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final CustomizedViewEntity findBySiteIdAndId_aroundBody0(CustomizedViewDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        // Site and id must both match, so an id from another site finds nothing.
        return dao.queryForTop1Result("SELECT cv FROM CustomizedViewEntity cv WHERE cv.siteId = ?1 AND cv.id = ?2", siteId, id);
    }

    static final CustomizedViewEntity findBySiteIdAndId_aroundBody2(CustomizedViewDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        // Runs the query body under Spring's annotation transaction aspect with the same part
        // tjp_0, which is how the readOnly, REQUIRED and noRollbackFor settings reach the query:
        // it joins a running transaction or starts a read-only one.
        return (CustomizedViewEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure1(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public CustomizedViewEntity findBySiteIdAndLuid(int siteId, String luidString) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, siteId, luidString);
        return (CustomizedViewEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure7(new Object[] {this, siteId, luidString, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final CustomizedViewEntity findBySiteIdAndLuid_aroundBody4(CustomizedViewDaoJpa dao, int siteId, String luidString, JoinPoint joinPoint) {
        final UUID luid;
        // Parsing comes first: UUID.fromString throws NullPointerException for null and
        // IllegalArgumentException for text that is not a UUID, and both end the lookup with null
        // before any query.
        try {
            luid = UUID.fromString(luidString);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // The parsed UUID binds against luidUUID, and the site must match too.
        return dao.queryForTop1Result("SELECT cv FROM CustomizedViewEntity cv WHERE cv.siteId = ?1 AND cv.luidUUID = ?2", siteId, luid);
    }

    static final CustomizedViewEntity findBySiteIdAndLuid_aroundBody6(CustomizedViewDaoJpa dao, int siteId, String luidString, JoinPoint joinPoint) {
        return (CustomizedViewEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure5(new Object[] {dao, siteId, luidString, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<CustomizedViewEntity> findByViewId(int viewId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, viewId);
        return (List<CustomizedViewEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure11(new Object[] {this, viewId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<CustomizedViewEntity> findByViewId_aroundBody8(CustomizedViewDaoJpa dao, int viewId, JoinPoint joinPoint) {
        // No site condition and no hidden test: every customized view of the view, across sites,
        // hidden ones included, by id.
        return dao.queryForMultipleResults("SELECT cv FROM CustomizedViewEntity cv WHERE cv.viewId = ?1 ORDER BY cv.id", viewId);
    }

    static final List<CustomizedViewEntity> findByViewId_aroundBody10(CustomizedViewDaoJpa dao, int viewId, JoinPoint joinPoint) {
        return (List<CustomizedViewEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure9(new Object[] {dao, viewId, joinPoint}), ajc$tjp_2);
    }

    /** The customized views of a view and those starting on it. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<CustomizedViewEntity> findByViewOrStartView(int viewId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, viewId);
        return (List<CustomizedViewEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure15(new Object[] {this, viewId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<CustomizedViewEntity> findByViewOrStartView_aroundBody12(CustomizedViewDaoJpa dao, int viewId, JoinPoint joinPoint) {
        // One value bound to ?1 serves both tests, so the result holds views made on the view and
        // views whose start view it is; a row matching both appears once.
        return dao.queryForMultipleResults(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.viewId = ?1 OR cv.startViewId = ?1 ORDER BY cv.id", viewId);
    }

    static final List<CustomizedViewEntity> findByViewOrStartView_aroundBody14(CustomizedViewDaoJpa dao, int viewId, JoinPoint joinPoint) {
        return (List<CustomizedViewEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure13(new Object[] {dao, viewId, joinPoint}), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<CustomizedViewEntity> findByUser(int userId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, userId);
        return (List<CustomizedViewEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure19(new Object[] {this, userId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<CustomizedViewEntity> findByUser_aroundBody16(CustomizedViewDaoJpa dao, int userId, JoinPoint joinPoint) {
        // All rows the user created, hidden and shared ones included, over every view and site, by
        // id.
        return dao.queryForMultipleResults("SELECT cv FROM CustomizedViewEntity cv WHERE cv.creatorId = ?1 ORDER BY cv.id", userId);
    }

    static final List<CustomizedViewEntity> findByUser_aroundBody18(CustomizedViewDaoJpa dao, int userId, JoinPoint joinPoint) {
        return (List<CustomizedViewEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure17(new Object[] {dao, userId, joinPoint}), ajc$tjp_4);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public CustomizedViewEntity findByViewIdCreatorIdAndName(int viewId, int creatorId, String name) {
        // Three arguments, so they reach makeJP as one Object array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] {viewId, creatorId, name});
        return (CustomizedViewEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure23(new Object[] {this, viewId, creatorId, name, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final CustomizedViewEntity findByViewIdCreatorIdAndName_aroundBody20(CustomizedViewDaoJpa dao, int viewId, int creatorId, String name, JoinPoint joinPoint) {
        // Hidden and unshared rows match as well; ordering by id decides which row comes first
        // when the creator has reused a name on the view.
        return dao.queryForTop1Result(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.viewId = ?1 AND cv.creatorId = ?2 AND cv.name = ?3 ORDER BY cv.id",
                viewId, creatorId, name);
    }

    static final CustomizedViewEntity findByViewIdCreatorIdAndName_aroundBody22(CustomizedViewDaoJpa dao, int viewId, int creatorId, String name, JoinPoint joinPoint) {
        return (CustomizedViewEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure21(new Object[] {dao, viewId, creatorId, name, joinPoint}), ajc$tjp_5);
    }

    /** The creator's shared customized view of the view with this name. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public CustomizedViewEntity findByViewIdCreatorIdSharedAndName(int viewId, int creatorId, String name) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] {viewId, creatorId, name});
        return (CustomizedViewEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure27(new Object[] {this, viewId, creatorId, name, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final CustomizedViewEntity findByViewIdCreatorIdSharedAndName_aroundBody24(CustomizedViewDaoJpa dao, int viewId, int creatorId, String name, JoinPoint joinPoint) {
        // The shared = true test is the only difference from findByViewIdCreatorIdAndName, so a
        // private view of the same name is not found here.
        return dao.queryForTop1Result(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.viewId = ?1 AND cv.creatorId = ?2 AND cv.shared = true"
                        + " AND cv.name = ?3 ORDER BY cv.id",
                viewId, creatorId, name);
    }

    static final CustomizedViewEntity findByViewIdCreatorIdSharedAndName_aroundBody26(CustomizedViewDaoJpa dao, int viewId, int creatorId, String name, JoinPoint joinPoint) {
        return (CustomizedViewEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure25(new Object[] {dao, viewId, creatorId, name, joinPoint}), ajc$tjp_6);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public CustomizedViewEntity findByViewIdCreatorIdAndUrlId(Integer viewId, Integer creatorId, String urlId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] {viewId, creatorId, urlId});
        return (CustomizedViewEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure31(new Object[] {this, viewId, creatorId, urlId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final CustomizedViewEntity findByViewIdCreatorIdAndUrlId_aroundBody28(CustomizedViewDaoJpa dao, Integer viewId, Integer creatorId, String urlId, JoinPoint joinPoint) {
        // The Integer arguments bind as given; a null viewId or creatorId compares as unknown in
        // JPQL and matches no row.
        return dao.queryForTop1Result(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.viewId = ?1 AND cv.creatorId = ?2 AND cv.urlId = ?3 ORDER BY cv.id",
                viewId, creatorId, urlId);
    }

    static final CustomizedViewEntity findByViewIdCreatorIdAndUrlId_aroundBody30(CustomizedViewDaoJpa dao, Integer viewId, Integer creatorId, String urlId, JoinPoint joinPoint) {
        return (CustomizedViewEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure29(new Object[] {dao, viewId, creatorId, urlId, joinPoint}), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<CustomizedViewEntity> findByViewAndCreatorOrShared(Integer viewId, Integer creatorId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, viewId, creatorId);
        return (List<CustomizedViewEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure35(new Object[] {this, viewId, creatorId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<CustomizedViewEntity> findByViewAndCreatorOrShared_aroundBody32(CustomizedViewDaoJpa dao, Integer viewId, Integer creatorId, JoinPoint joinPoint) {
        // Unpaged, single-view form of the CREATOR_OR_SHARED listing: visible rows the creator
        // made or anyone shared, by id.
        return dao.queryForMultipleResults(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.viewId = ?1 AND cv.hidden = false"
                        + " AND (cv.creatorId = ?2 OR cv.shared = true) ORDER BY cv.id",
                viewId, creatorId);
    }

    static final List<CustomizedViewEntity> findByViewAndCreatorOrShared_aroundBody34(CustomizedViewDaoJpa dao, Integer viewId, Integer creatorId, JoinPoint joinPoint) {
        return (List<CustomizedViewEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure33(new Object[] {dao, viewId, creatorId, joinPoint}), ajc$tjp_8);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<CustomizedViewEntity> findByViewAndCreator(Integer viewId, Integer creatorId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, viewId, creatorId);
        return (List<CustomizedViewEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure39(new Object[] {this, viewId, creatorId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<CustomizedViewEntity> findByViewAndCreator_aroundBody36(CustomizedViewDaoJpa dao, Integer viewId, Integer creatorId, JoinPoint joinPoint) {
        // Unpaged, single-view form of the CREATOR listing: the creator's visible rows, shared or
        // not.
        return dao.queryForMultipleResults(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.viewId = ?1 AND cv.hidden = false AND cv.creatorId = ?2 ORDER BY cv.id",
                viewId, creatorId);
    }

    static final List<CustomizedViewEntity> findByViewAndCreator_aroundBody38(CustomizedViewDaoJpa dao, Integer viewId, Integer creatorId, JoinPoint joinPoint) {
        return (List<CustomizedViewEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure37(new Object[] {dao, viewId, creatorId, joinPoint}), ajc$tjp_9);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<ICustomizedView> findByViews(List<Integer> viewIds, List<SortOrderClause> sortOrderClauses, int firstResultIndex,
                                             int maxResults) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] {viewIds, sortOrderClauses, firstResultIndex, maxResults});
        return (List<ICustomizedView>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure43(new Object[] {this, viewIds, sortOrderClauses, firstResultIndex, maxResults, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<ICustomizedView> findByViews_aroundBody40(CustomizedViewDaoJpa dao, List<Integer> viewIds, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults, JoinPoint joinPoint) {
        // Empty fragment with null creatorId: every visible customized view of the listed views.
        return listByViews(dao, viewIds, "", null, sortOrderClauses, firstResultIndex, maxResults);
    }

    static final List<ICustomizedView> findByViews_aroundBody42(CustomizedViewDaoJpa dao, List<Integer> viewIds, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults, JoinPoint joinPoint) {
        return (List<ICustomizedView>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure41(new Object[] {dao, viewIds, sortOrderClauses, firstResultIndex, maxResults, joinPoint}), ajc$tjp_10);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<ICustomizedView> findByViewsAndCreatorOrShared(List<Integer> viewIds, Integer creatorId,
                                                               List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[] {viewIds, creatorId, sortOrderClauses, firstResultIndex, maxResults});
        return (List<ICustomizedView>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure47(new Object[] {this, viewIds, creatorId, sortOrderClauses, firstResultIndex, maxResults, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<ICustomizedView> findByViewsAndCreatorOrShared_aroundBody44(CustomizedViewDaoJpa dao, List<Integer> viewIds, Integer creatorId, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults, JoinPoint joinPoint) {
        // CREATOR_OR_SHARED binds :creatorId, so creatorId must be non-null here.
        return listByViews(dao, viewIds, CREATOR_OR_SHARED, creatorId, sortOrderClauses, firstResultIndex, maxResults);
    }

    static final List<ICustomizedView> findByViewsAndCreatorOrShared_aroundBody46(CustomizedViewDaoJpa dao, List<Integer> viewIds, Integer creatorId, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults, JoinPoint joinPoint) {
        return (List<ICustomizedView>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure45(new Object[] {dao, viewIds, creatorId, sortOrderClauses, firstResultIndex, maxResults, joinPoint}), ajc$tjp_11);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<ICustomizedView> findByViewsAndCreator(List<Integer> viewIds, Integer creatorId, List<SortOrderClause> sortOrderClauses,
                                                       int firstResultIndex, int maxResults) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, new Object[] {viewIds, creatorId, sortOrderClauses, firstResultIndex, maxResults});
        return (List<ICustomizedView>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure51(new Object[] {this, viewIds, creatorId, sortOrderClauses, firstResultIndex, maxResults, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<ICustomizedView> findByViewsAndCreator_aroundBody48(CustomizedViewDaoJpa dao, List<Integer> viewIds, Integer creatorId, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults, JoinPoint joinPoint) {
        // CREATOR binds :creatorId as well, so creatorId must be non-null.
        return listByViews(dao, viewIds, CREATOR, creatorId, sortOrderClauses, firstResultIndex, maxResults);
    }

    static final List<ICustomizedView> findByViewsAndCreator_aroundBody50(CustomizedViewDaoJpa dao, List<Integer> viewIds, Integer creatorId, List<SortOrderClause> sortOrderClauses, int firstResultIndex, int maxResults, JoinPoint joinPoint) {
        return (List<ICustomizedView>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure49(new Object[] {dao, viewIds, creatorId, sortOrderClauses, firstResultIndex, maxResults, joinPoint}), ajc$tjp_12);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public int getCountByViews(List<Integer> viewIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, viewIds);
        // The logger aspect returns Object; Conversions.intValue turns it back into the int
        // result, as the transaction body at tjp_13 does too.
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure55(new Object[] {this, viewIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int getCountByViews_aroundBody52(CustomizedViewDaoJpa dao, List<Integer> viewIds, JoinPoint joinPoint) {
        // Same where clause as findByViews, so this is that listing's total.
        return countByViews(dao, viewIds, "", null);
    }

    static final int getCountByViews_aroundBody54(CustomizedViewDaoJpa dao, List<Integer> viewIds, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure53(new Object[] {dao, viewIds, joinPoint}), ajc$tjp_13));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public int getCountByViewsAndCreatorOrShared(List<Integer> viewIds, Integer creatorId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, viewIds, creatorId);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure59(new Object[] {this, viewIds, creatorId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int getCountByViewsAndCreatorOrShared_aroundBody56(CustomizedViewDaoJpa dao, List<Integer> viewIds, Integer creatorId, JoinPoint joinPoint) {
        // Total for findByViewsAndCreatorOrShared with the same ids and creator.
        return countByViews(dao, viewIds, CREATOR_OR_SHARED, creatorId);
    }

    static final int getCountByViewsAndCreatorOrShared_aroundBody58(CustomizedViewDaoJpa dao, List<Integer> viewIds, Integer creatorId, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure57(new Object[] {dao, viewIds, creatorId, joinPoint}), ajc$tjp_14));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public int getCountByViewsAndCreator(List<Integer> viewIds, Integer creatorId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, viewIds, creatorId);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure63(new Object[] {this, viewIds, creatorId, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final int getCountByViewsAndCreator_aroundBody60(CustomizedViewDaoJpa dao, List<Integer> viewIds, Integer creatorId, JoinPoint joinPoint) {
        // Total for findByViewsAndCreator with the same ids and creator.
        return countByViews(dao, viewIds, CREATOR, creatorId);
    }

    static final int getCountByViewsAndCreator_aroundBody62(CustomizedViewDaoJpa dao, List<Integer> viewIds, Integer creatorId, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure61(new Object[] {dao, viewIds, creatorId, joinPoint}), ajc$tjp_15));
    }

    /** The hidden customized views that share their stored data with the given one. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<CustomizedViewEntity> findHiddenLinkedByCvId(int cvId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, cvId);
        return (List<CustomizedViewEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure67(new Object[] {this, cvId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<CustomizedViewEntity> findHiddenLinkedByCvId_aroundBody64(CustomizedViewDaoJpa dao, int cvId, JoinPoint joinPoint) {
        // Picks hidden rows that are either row cvId or share its dataId, read by the subquery.
        // Example: if row 10 has dataId d and hidden rows 11 and 12 also have d, the result is 11
        // and 12, plus 10 when it is hidden. When row 10 has a null dataId the equality matches
        // nothing, so at most row 10 comes back.
        return dao.queryForMultipleResults(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.hidden = true AND (cv.id = ?1 OR cv.dataId ="
                        + " (SELECT c.dataId FROM CustomizedViewEntity c WHERE c.id = ?1)) ORDER BY cv.id",
                cvId);
    }

    static final List<CustomizedViewEntity> findHiddenLinkedByCvId_aroundBody66(CustomizedViewDaoJpa dao, int cvId, JoinPoint joinPoint) {
        return (List<CustomizedViewEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure65(new Object[] {dao, cvId, joinPoint}), ajc$tjp_16);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllDataIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this);
        // No arguments, so the join point carries only this.
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure71(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllDataIds_aroundBody68(CustomizedViewDaoJpa dao, JoinPoint joinPoint) {
        // Every non-null dataId over all sites, duplicates kept since there is no DISTINCT, in no
        // set order.
        return dao.m_entityManager.createQuery(
                "SELECT cv.dataId FROM CustomizedViewEntity cv WHERE cv.dataId IS NOT NULL", String.class).getResultList();
    }

    static final List<String> getAllDataIds_aroundBody70(CustomizedViewDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure69(new Object[] {dao, joinPoint}), ajc$tjp_17);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllDataIds(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, siteId);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure75(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllDataIds_aroundBody72(CustomizedViewDaoJpa dao, int siteId, JoinPoint joinPoint) {
        // Same as the overload above, limited to one site through a named parameter.
        return dao.m_entityManager.createQuery(
                "SELECT cv.dataId FROM CustomizedViewEntity cv WHERE cv.dataId IS NOT NULL AND cv.siteId = :siteId", String.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    static final List<String> getAllDataIds_aroundBody74(CustomizedViewDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure73(new Object[] {dao, siteId, joinPoint}), ajc$tjp_18);
    }

    /** Data ids of the customized views above startId, by id, keyed by customized view id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSosItemIdentifierInfo(int startId, int count) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, startId, count);
        return (SortedMap<Comparable, SosItemIdentifier>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure79(new Object[] {this, startId, count, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSosItemIdentifierInfo_aroundBody76(CustomizedViewDaoJpa dao, int startId, int count, JoinPoint joinPoint) {
        // Pages through rows that have a dataId; pagedSosItems sets the order and how the next
        // page starts.
        return pagedSosItems(dao, "cv.dataId", startId, count);
    }

    static final SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSosItemIdentifierInfo_aroundBody78(CustomizedViewDaoJpa dao, int startId, int count, JoinPoint joinPoint) {
        return (SortedMap<Comparable, SosItemIdentifier>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure77(new Object[] {dao, startId, count, joinPoint}), ajc$tjp_19);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public CustomizedViewEntity findByDataId(String dataId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, dataId);
        return (CustomizedViewEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure83(new Object[] {this, dataId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final CustomizedViewEntity findByDataId_aroundBody80(CustomizedViewDaoJpa dao, String dataId, JoinPoint joinPoint) {
        // Any site; among rows sharing the dataId the lowest id comes first.
        return dao.queryForTop1Result("SELECT cv FROM CustomizedViewEntity cv WHERE cv.dataId = ?1 ORDER BY cv.id", dataId);
    }

    static final CustomizedViewEntity findByDataId_aroundBody82(CustomizedViewDaoJpa dao, String dataId, JoinPoint joinPoint) {
        return (CustomizedViewEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure81(new Object[] {dao, dataId, joinPoint}), ajc$tjp_20);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllThumbnailIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure87(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllThumbnailIds_aroundBody84(CustomizedViewDaoJpa dao, JoinPoint joinPoint) {
        // Every non-null thumbnailId over all sites, duplicates kept, in no set order.
        return dao.m_entityManager.createQuery(
                "SELECT cv.thumbnailId FROM CustomizedViewEntity cv WHERE cv.thumbnailId IS NOT NULL", String.class).getResultList();
    }

    static final List<String> getAllThumbnailIds_aroundBody86(CustomizedViewDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure85(new Object[] {dao, joinPoint}), ajc$tjp_21);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllThumbnailIds(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, siteId);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure91(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<String> getAllThumbnailIds_aroundBody88(CustomizedViewDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return dao.m_entityManager.createQuery(
                "SELECT cv.thumbnailId FROM CustomizedViewEntity cv WHERE cv.thumbnailId IS NOT NULL AND cv.siteId = :siteId", String.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    static final List<String> getAllThumbnailIds_aroundBody90(CustomizedViewDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure89(new Object[] {dao, siteId, joinPoint}), ajc$tjp_22);
    }

    /** Thumbnail ids of the customized views above startId, by id, keyed by customized view id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public SortedMap<Comparable, SosItemIdentifier> getAllThumbnailIdsPagedWithSosItemIdentifierInfo(int startId, int count) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, startId, count);
        return (SortedMap<Comparable, SosItemIdentifier>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure95(new Object[] {this, startId, count, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final SortedMap<Comparable, SosItemIdentifier> getAllThumbnailIdsPagedWithSosItemIdentifierInfo_aroundBody92(CustomizedViewDaoJpa dao, int startId, int count, JoinPoint joinPoint) {
        // Same paging over rows that have a thumbnailId.
        return pagedSosItems(dao, "cv.thumbnailId", startId, count);
    }

    static final SortedMap<Comparable, SosItemIdentifier> getAllThumbnailIdsPagedWithSosItemIdentifierInfo_aroundBody94(CustomizedViewDaoJpa dao, int startId, int count, JoinPoint joinPoint) {
        return (SortedMap<Comparable, SosItemIdentifier>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure93(new Object[] {dao, startId, count, joinPoint}), ajc$tjp_23);
    }

    /**
     * Keyset paging over rows whose idPath value is set: ids above startId, in id order, at most
     * count of them, returned as a map from row id to an identifier of the row's site and that
     * value. Example: startId 0, count 2 and rows 3, 5 and 8 give keys 3 and 5; passing 5 next
     * gives 8. idPath is pasted into the query text, so only the fixed paths cv.dataId and
     * cv.thumbnailId are passed.
     */
    private static SortedMap<Comparable, SosItemIdentifier> pagedSosItems(CustomizedViewDaoJpa dao, String idPath, int startId, int count) {
        // The select list is id, siteId, then the path's value, read back as Object[] in that
        // order; the casts below depend on it.
        final List<Object[]> rows = dao.m_entityManager.createQuery(
                "SELECT cv.id, cv.siteId, " + idPath + " FROM CustomizedViewEntity cv WHERE " + idPath + " IS NOT NULL"
                        + " AND cv.id > :startId ORDER BY cv.id", Object[].class)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
        // A TreeMap keeps the ids ascending, matching the query order, so its largest key is where
        // the next page starts.
        final SortedMap<Comparable, SosItemIdentifier> items = new TreeMap<>();
        for (Object[] row : rows) {
            // The casts expect id and siteId as Integer and the path value as String; the site id
            // is wrapped in a SosSiteContext inside the identifier.
            items.put((Integer) row[0], new SosItemIdentifier(new SosSiteContext((Integer) row[1]), (String) row[2]));
        }
        return items;
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public CustomizedViewEntity findByThumbnailId(String thumbnailId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, thumbnailId);
        return (CustomizedViewEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure99(new Object[] {this, thumbnailId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final CustomizedViewEntity findByThumbnailId_aroundBody96(CustomizedViewDaoJpa dao, String thumbnailId, JoinPoint joinPoint) {
        // Any site; the lowest id comes first when rows share a thumbnailId.
        return dao.queryForTop1Result("SELECT cv FROM CustomizedViewEntity cv WHERE cv.thumbnailId = ?1 ORDER BY cv.id", thumbnailId);
    }

    static final CustomizedViewEntity findByThumbnailId_aroundBody98(CustomizedViewDaoJpa dao, String thumbnailId, JoinPoint joinPoint) {
        return (CustomizedViewEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure97(new Object[] {dao, thumbnailId, joinPoint}), ajc$tjp_24);
    }

    /** Ids above startId of the site's hidden customized views made by the features, by id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getIdsOfHiddenCustomizedViews(int siteId, int startId, int maxItems,
                                                      EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[] {siteId, startId, maxItems, createdByFeatures});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure103(new Object[] {this, siteId, startId, maxItems, createdByFeatures, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> getIdsOfHiddenCustomizedViews_aroundBody100(CustomizedViewDaoJpa dao, int siteId, int startId, int maxItems, EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures, JoinPoint joinPoint) {
        // A null or empty feature set returns a new empty list without a query.
        if (createdByFeatures == null || createdByFeatures.isEmpty()) {
            return new ArrayList<>();
        }
        // Keyset page of the site's hidden views made by the given features: ids above startId in
        // ascending order, at most maxItems; passing the last id of one page as startId gets the
        // next. Visible views are left out whatever their feature.
        return dao.m_entityManager.createQuery(
                "SELECT cv.id FROM CustomizedViewEntity cv WHERE cv.siteId = :siteId AND cv.hidden = true AND cv.id > :startId"
                        + " AND cv.createdByFeature IN (:features) ORDER BY cv.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setParameter("features", createdByFeatures)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> getIdsOfHiddenCustomizedViews_aroundBody102(CustomizedViewDaoJpa dao, int siteId, int startId, int maxItems, EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure101(new Object[] {dao, siteId, startId, maxItems, createdByFeatures, joinPoint}), ajc$tjp_25);
    }

    /**
     * Ids above startId of the site's customized views made by the features and last accessed
     * (or, never accessed, last modified) before the limit, by id.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getIdsOfExpiredCustomizedViews(int siteId, int startId, int maxItems, Date accessedAtLimit,
                                                       EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, new Object[] {siteId, startId, maxItems, accessedAtLimit, createdByFeatures});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure107(new Object[] {this, siteId, startId, maxItems, accessedAtLimit, createdByFeatures, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> getIdsOfExpiredCustomizedViews_aroundBody104(CustomizedViewDaoJpa dao, int siteId, int startId, int maxItems, Date accessedAtLimit, EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures, JoinPoint joinPoint) {
        // Same empty-set shortcut as the hidden-view query.
        if (createdByFeatures == null || createdByFeatures.isEmpty()) {
            return new ArrayList<>();
        }
        // COALESCE takes the first non-null of accessedAt, modifiedAt and createdAt, so a view
        // never accessed is aged by its last change and, failing that, its creation. Example:
        // accessedAt null and modifiedAt before the limit makes the view expired. A row with all
        // three null compares as unknown and is left out. The hidden flag is not tested, so
        // visible views count too.
        return dao.m_entityManager.createQuery(
                "SELECT cv.id FROM CustomizedViewEntity cv WHERE cv.siteId = :siteId AND cv.id > :startId"
                        + " AND cv.createdByFeature IN (:features)"
                        + " AND COALESCE(cv.accessedAt, cv.modifiedAt, cv.createdAt) < :limit ORDER BY cv.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setParameter("features", createdByFeatures)
                .setParameter("limit", accessedAtLimit)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> getIdsOfExpiredCustomizedViews_aroundBody106(CustomizedViewDaoJpa dao, int siteId, int startId, int maxItems, Date accessedAtLimit, EnumSet<ICustomizedView.CreatedByFeature> createdByFeatures, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure105(new Object[] {dao, siteId, startId, maxItems, accessedAtLimit, createdByFeatures, joinPoint}), ajc$tjp_26);
    }

    /** The site's customized views of a view accessed after the time, most recent first. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<CustomizedViewEntity> findByViewIdAccessedAfter(int siteId, int viewId, Date accessedAfter, int maxNumberToReturn) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, new Object[] {siteId, viewId, accessedAfter, maxNumberToReturn});
        return (List<CustomizedViewEntity>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new CustomizedViewDaoJpa$AjcClosure111(new Object[] {this, siteId, viewId, accessedAfter, maxNumberToReturn, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<CustomizedViewEntity> findByViewIdAccessedAfter_aroundBody108(CustomizedViewDaoJpa dao, int siteId, int viewId, Date accessedAfter, int maxNumberToReturn, JoinPoint joinPoint) {
        // accessedAt > ?3 drops rows never accessed, since a null time matches nothing. Newest
        // access comes first with id breaking ties; queryForNResults takes the row limit ahead of
        // the positional values, so maxNumberToReturn goes first.
        return dao.queryForNResults(
                "SELECT cv FROM CustomizedViewEntity cv WHERE cv.siteId = ?1 AND cv.viewId = ?2 AND cv.accessedAt > ?3"
                        + " ORDER BY cv.accessedAt DESC, cv.id",
                maxNumberToReturn, siteId, viewId, accessedAfter);
    }

    static final List<CustomizedViewEntity> findByViewIdAccessedAfter_aroundBody110(CustomizedViewDaoJpa dao, int siteId, int viewId, Date accessedAfter, int maxNumberToReturn, JoinPoint joinPoint) {
        return (List<CustomizedViewEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new CustomizedViewDaoJpa$AjcClosure109(new Object[] {dao, siteId, viewId, accessedAfter, maxNumberToReturn, joinPoint}), ajc$tjp_27);
    }

    @Override
    public void deleteByUser(Integer userId) {
        // Pending changes are written first because the bulk DELETE goes straight to the database;
        // entities of the deleted rows already loaded stay in memory afterwards. executeUpdate
        // needs an active transaction, and this method has no transaction annotation of its own.
        m_entityManager.flush();
        // Removes every row the user created, in all sites and views, hidden and shared ones too.
        m_entityManager.createQuery("DELETE FROM CustomizedViewEntity cv WHERE cv.creatorId = :userId")
                .setParameter("userId", userId)
                .executeUpdate();
    }

    @Override
    public void deleteByIds(List<Integer> idsToDelete) {
        // Null or empty input does nothing, not even the flush.
        if (idsToDelete == null || idsToDelete.isEmpty()) {
            return;
        }
        m_entityManager.flush();
        // One bulk statement for all ids; ids with no row are ignored.
        m_entityManager.createQuery("DELETE FROM CustomizedViewEntity cv WHERE cv.id IN (:ids)")
                .setParameter("ids", idsToDelete)
                .executeUpdate();
    }

    /** Stores a changed customized view, stamping the time it was modified. */
    @Override
    public CustomizedViewEntity mergeModifiedCustomizedView(CustomizedViewEntity customizedViewModified) {
        // The stamp goes on before merge so it is copied to the managed instance; callers must use
        // the returned object, since merge gives back the managed copy and leaves a detached
        // argument detached.
        customizedViewModified.setModifiedAt(new Date());
        return m_entityManager.merge(customizedViewModified);
    }

    private static void ajc$preClinit() {
        // Runs once from the static initialiser and fills tjp_0 to tjp_27, each recording method
        // execution and one read's name, declaring type, parameter types and names and return
        // type; the two getAllDataIds and two getAllThumbnailIds overloads get separate parts told
        // apart by parameter list.
        Factory factory = new Factory("CustomizedViewDaoJpa.java", CustomizedViewDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndId", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:int", "siteId:id", "", "com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndLuid", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:java.lang.String", "siteId:luidString", "", "com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewId", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int", "viewId", "", "java.util.List"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewOrStartView", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int", "viewId", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByUser", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int", "userId", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewIdCreatorIdAndName", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:int:java.lang.String", "viewId:creatorId:name", "", "com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewIdCreatorIdSharedAndName", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:int:java.lang.String", "viewId:creatorId:name", "", "com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewIdCreatorIdAndUrlId", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.lang.Integer:java.lang.Integer:java.lang.String", "viewId:creatorId:urlId", "", "com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewAndCreatorOrShared", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.lang.Integer:java.lang.Integer", "viewId:creatorId", "", "java.util.List"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewAndCreator", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.lang.Integer:java.lang.Integer", "viewId:creatorId", "", "java.util.List"), 109);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViews", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.util.List:java.util.List:int:int", "viewIds:sortOrderClauses:firstResultIndex:maxResults", "", "java.util.List"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewsAndCreatorOrShared", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.util.List:java.lang.Integer:java.util.List:int:int", "viewIds:creatorId:sortOrderClauses:firstResultIndex:maxResults", "", "java.util.List"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewsAndCreator", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.util.List:java.lang.Integer:java.util.List:int:int", "viewIds:creatorId:sortOrderClauses:firstResultIndex:maxResults", "", "java.util.List"), 112);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountByViews", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.util.List", "viewIds", "", "int"), 113);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountByViewsAndCreatorOrShared", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.util.List:java.lang.Integer", "viewIds:creatorId", "", "int"), 114);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCountByViewsAndCreator", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.util.List:java.lang.Integer", "viewIds:creatorId", "", "int"), 115);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findHiddenLinkedByCvId", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int", "cvId", "", "java.util.List"), 116);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIds", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "", "", "", "java.util.List"), 117);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIds", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int", "siteId", "", "java.util.List"), 118);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllDataIdsPagedWithSosItemIdentifierInfo", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:int", "startId:count", "", "java.util.SortedMap"), 119);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByDataId", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.lang.String", "dataId", "", "com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity"), 120);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIds", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "", "", "", "java.util.List"), 121);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIds", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int", "siteId", "", "java.util.List"), 122);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIdsPagedWithSosItemIdentifierInfo", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:int", "startId:count", "", "java.util.SortedMap"), 123);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByThumbnailId", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "java.lang.String", "thumbnailId", "", "com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity"), 124);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIdsOfHiddenCustomizedViews", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:int:int:java.util.EnumSet", "siteId:startId:maxItems:createdByFeatures", "", "java.util.List"), 125);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIdsOfExpiredCustomizedViews", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:int:int:java.util.Date:java.util.EnumSet", "siteId:startId:maxItems:accessedAtLimit:createdByFeatures", "", "java.util.List"), 126);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByViewIdAccessedAfter", "com.elverel.domain.content.customizedviews.jpa.CustomizedViewDaoJpa", "int:int:java.util.Date:int", "siteId:viewId:accessedAfter:maxNumberToReturn", "", "java.util.List"), 127);
    }
}

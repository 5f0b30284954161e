/*
 * Reads workbook views by id, site, workbook, name, repository URL, luid, sheet id and thumbnail
 * id, pages through them by id, stamps forCacheUpdatedAt in bulk, and answers the server-content
 * questions for VIEW content. Each @Transactional public method builds an AspectJ join point from
 * its ajc$tjp static part and its arguments, then hands a closure to TransactionLoggerAspect. Its
 * query sits in a static aroundBody method that receives the DAO as a parameter. A second
 * aroundBody method passes a closure through Spring's AnnotationTransactionAspect. Most queries
 * skip rows whose isDeleted is set, and the paged reads return ids above a start id in id order.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseSiteSpecificAuthorizableDaoJpa;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dao.IServerContentDao;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for the views (sheets) of workbooks, also serving as the server content DAO for VIEW
 * content. Views marked deleted are left out everywhere (ViewIncludingDeletedDaoJpa reads them).
 */
@Repository
public class ViewDaoJpa extends BaseSiteSpecificAuthorizableDaoJpa<View> implements com.elverel.model.workgroup.dao.IViewDao, IServerContentDao {
    /**
     * Static join point parts, one per transactional public method, filled by ajc$preClinit when
     * the class initializes. A public method and its transaction-aspect call share the same part,
     * so ajc$tjp_N belongs to the Nth signature built in ajc$preClinit.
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

    static {
        ajc$preClinit();
    }


    public ViewDaoJpa() {
        super(View.class);
    }

    /**
     * Turns a luid string into a UUID for the luidUUID column; a null or malformed string gives
     * null instead of an exception. For example, not-a-uuid makes UUID.fromString throw
     * IllegalArgumentException, so the result is null and findByLuid returns null without
     * querying.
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

    /**
     * Shared IN-list query for the static query bodies, which have no this and so take the DAO as
     * a parameter. A null or empty collection returns a new empty list without running the query,
     * which spares the database an IN list with no values.
     */
    private static <R> List<R> inQuery(ViewDaoJpa dao, String jpql, Class<R> type, String name, Collection<?> values) {
        if (values == null || values.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(jpql, type).setParameter(name, values).getResultList();
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public View findById(int id) {
        // makeJP records this as both the executing object and the target, together with the
        // arguments, so the advice can inspect them.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, id);
        return (View) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure3(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Looks the view up by primary key but still applies the isDeleted filter, so a deleted view's
     * id gives no view here.
     */
    static final View findById_aroundBody0(ViewDaoJpa dao, int id, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT v FROM View v WHERE v.id = ?1 AND v.isDeleted = false", id);
    }

    /**
     * Passes a closure over the DAO, id and join point to Spring's transaction advice with
     * ajc$tjp_0. That advice is where findById's readOnly, REQUIRED and noRollbackFor settings
     * take effect.
     */
    static final View findById_aroundBody2(ViewDaoJpa dao, int id, JoinPoint joinPoint) {
        return (View) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure1(new Object[] {dao, id, joinPoint}), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getAllCount() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this);
        // getAllCount returns a primitive long, so the Object coming back from the aspect is
        // unboxed through Conversions.longValue. The int-returning methods below do the same with
        // intValue.
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure7(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Counts undeleted views over all sites; getCountBySiteId gives the per-site count.
     */
    static final long getAllCount_aroundBody4(ViewDaoJpa dao, JoinPoint joinPoint) {
        return dao.queryForCount("SELECT COUNT(v) FROM View v WHERE v.isDeleted = false");
    }

    static final long getAllCount_aroundBody6(ViewDaoJpa dao, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure5(new Object[] {dao, joinPoint}), ajc$tjp_1));
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public View findBySiteIdAndId(int siteId, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, siteId, id);
        return (View) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure11(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The site check means an id from another site gives no view, even when that id exists.
     */
    static final View findBySiteIdAndId_aroundBody8(ViewDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT v FROM View v WHERE v.siteId = ?1 AND v.id = ?2 AND v.isDeleted = false", siteId, id);
    }

    static final View findBySiteIdAndId_aroundBody10(ViewDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (View) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure9(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_2);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> findBySiteIdAndIds(int siteId, Collection<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, siteId, ids);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure15(new Object[] {this, siteId, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Null or empty ids return a new empty list without querying. Results come in id order. Ids
     * that are deleted, absent or in another site are simply missing, so the result can be shorter
     * than ids.
     */
    static final List<View> findBySiteIdAndIds_aroundBody12(ViewDaoJpa dao, int siteId, Collection<Integer> ids, JoinPoint joinPoint) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT v FROM View v WHERE v.siteId = :siteId AND v.id IN (:ids) AND v.isDeleted = false ORDER BY v.id", View.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", ids)
                .getResultList();
    }

    static final List<View> findBySiteIdAndIds_aroundBody14(ViewDaoJpa dao, int siteId, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure13(new Object[] {dao, siteId, ids, joinPoint}), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public View findByNameAndWorkbook(String name, int workbookId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, name, workbookId);
        return (View) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure19(new Object[] {this, name, workbookId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * ORDER BY v.id makes the lowest id win when several views match. For example, undeleted views
     * named Sales with ids 12 and 7 in the workbook give the view with id 7.
     */
    static final View findByNameAndWorkbook_aroundBody16(ViewDaoJpa dao, String name, int workbookId, JoinPoint joinPoint) {
        return dao.queryForTop1Result(
                "SELECT v FROM View v WHERE v.name = ?1 AND v.workbookId = ?2 AND v.isDeleted = false ORDER BY v.id", name, workbookId);
    }

    static final View findByNameAndWorkbook_aroundBody18(ViewDaoJpa dao, String name, int workbookId, JoinPoint joinPoint) {
        return (View) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure17(new Object[] {dao, name, workbookId, joinPoint}), ajc$tjp_4);
    }

    /** The view with this repository URL, in the site when one is given. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public View findByRepositoryUrl(String repositoryUrl, Integer siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, repositoryUrl, siteId);
        return (View) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure23(new Object[] {this, repositoryUrl, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A null siteId searches every site and returns the lowest id among the matching views; with a
     * site id, only that site's views count.
     */
    static final View findByRepositoryUrl_aroundBody20(ViewDaoJpa dao, String repositoryUrl, Integer siteId, JoinPoint joinPoint) {
        if (siteId == null) {
            return dao.queryForTop1Result(
                    "SELECT v FROM View v WHERE v.repositoryUrl = ?1 AND v.isDeleted = false ORDER BY v.id", repositoryUrl);
        }
        return dao.queryForTop1Result(
                "SELECT v FROM View v WHERE v.repositoryUrl = ?1 AND v.siteId = ?2 AND v.isDeleted = false ORDER BY v.id",
                repositoryUrl, siteId);
    }

    static final View findByRepositoryUrl_aroundBody22(ViewDaoJpa dao, String repositoryUrl, Integer siteId, JoinPoint joinPoint) {
        return (View) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure21(new Object[] {dao, repositoryUrl, siteId, joinPoint}), ajc$tjp_5);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public View findByThumbnailId(String thumbnailId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, thumbnailId);
        return (View) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure27(new Object[] {this, thumbnailId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * When several undeleted views share a thumbnail id, the one with the lowest id is returned.
     */
    static final View findByThumbnailId_aroundBody24(ViewDaoJpa dao, String thumbnailId, JoinPoint joinPoint) {
        return dao.queryForTop1Result("SELECT v FROM View v WHERE v.thumbnailId = ?1 AND v.isDeleted = false ORDER BY v.id", thumbnailId);
    }

    static final View findByThumbnailId_aroundBody26(ViewDaoJpa dao, String thumbnailId, JoinPoint joinPoint) {
        return (View) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure25(new Object[] {dao, thumbnailId, joinPoint}), ajc$tjp_6);
    }

    /**
     * The view of a path "workbook/sheet" in the site: its repository URL is the workbook's, then
     * "/sheets/", then the sheet's.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public View findByPath(String workbookUrl, String sheetUrl, int siteId) {
        // With more than two arguments, the join point takes them as one Object array rather than
        // as separate parameters.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] {workbookUrl, sheetUrl, siteId});
        return (View) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure31(new Object[] {this, workbookUrl, sheetUrl, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * For example, workbookUrl Finance and sheetUrl Q1 look up repository URL Finance/sheets/Q1 in
     * the given site.
     */
    static final View findByPath_aroundBody28(ViewDaoJpa dao, String workbookUrl, String sheetUrl, int siteId, JoinPoint joinPoint) {
        return dao.queryForTop1Result(
                "SELECT v FROM View v WHERE v.repositoryUrl = ?1 AND v.siteId = ?2 AND v.isDeleted = false ORDER BY v.id",
                workbookUrl + "/sheets/" + sheetUrl, siteId);
    }

    static final View findByPath_aroundBody30(ViewDaoJpa dao, String workbookUrl, String sheetUrl, int siteId, JoinPoint joinPoint) {
        return (View) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure29(new Object[] {dao, workbookUrl, sheetUrl, siteId, joinPoint}), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllThumbnailIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure35(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * No site filter and no ordering: this returns the thumbnail ids of undeleted views in all
     * sites, in whatever order the database returns them.
     */
    static final List<String> getAllThumbnailIds_aroundBody32(ViewDaoJpa dao, JoinPoint joinPoint) {
        return dao.m_entityManager.createQuery(
                "SELECT v.thumbnailId FROM View v WHERE v.thumbnailId IS NOT NULL AND v.isDeleted = false", String.class)
                .getResultList();
    }

    static final List<String> getAllThumbnailIds_aroundBody34(ViewDaoJpa dao, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure33(new Object[] {dao, joinPoint}), ajc$tjp_8);
    }

    /** Rows of [thumbnail id, view id] for the views above startId, by id. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> getAllThumbnailIdsPaged(int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, startId, maxItems);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure39(new Object[] {this, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset paging. Each row holds the thumbnail id first and the view id second, so a caller
     * passes the last row's element 1 as the next startId. For example, startId 0 with maxItems
     * 100 returns at most 100 rows; if the last row has view id 340, the next call uses startId
     * 340. Views without a thumbnail are skipped without breaking the sequence, because the ids
     * only need to rise.
     */
    static final List<Object[]> getAllThumbnailIdsPaged_aroundBody36(ViewDaoJpa dao, int startId, int maxItems, JoinPoint joinPoint) {
        return dao.m_entityManager.createQuery(
                "SELECT v.thumbnailId, v.id FROM View v WHERE v.thumbnailId IS NOT NULL AND v.isDeleted = false AND v.id > :startId"
                        + " ORDER BY v.id", Object[].class)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Object[]> getAllThumbnailIdsPaged_aroundBody38(ViewDaoJpa dao, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure37(new Object[] {dao, startId, maxItems, joinPoint}), ajc$tjp_9);
    }

    /** The thumbnail ids of the site's views. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<String> getAllThumbnailIds(int siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, siteId);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure43(new Object[] {this, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same as the overload without arguments, limited to one site; getExportableThumbnailIds goes
     * through here.
     */
    static final List<String> getAllThumbnailIds_aroundBody40(ViewDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return dao.m_entityManager.createQuery(
                "SELECT v.thumbnailId FROM View v WHERE v.thumbnailId IS NOT NULL AND v.isDeleted = false AND v.siteId = :siteId",
                String.class)
                .setParameter("siteId", siteId)
                .getResultList();
    }

    static final List<String> getAllThumbnailIds_aroundBody42(ViewDaoJpa dao, int siteId, JoinPoint joinPoint) {
        return (List<String>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure41(new Object[] {dao, siteId, joinPoint}), ajc$tjp_10);
    }

    /** Ids of the views whose thumbnails can be imported (those with a thumbnail). */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getImportableIds() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure47(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Filters on thumbnailId IS NOT NULL and isDeleted, the same conditions as getAllThumbnailIds,
     * so the ids belong to the views that method lists, here in id order.
     */
    static final List<Integer> getImportableIds_aroundBody44(ViewDaoJpa dao, JoinPoint joinPoint) {
        return dao.m_entityManager.createQuery(
                "SELECT v.id FROM View v WHERE v.thumbnailId IS NOT NULL AND v.isDeleted = false ORDER BY v.id", Integer.class)
                .getResultList();
    }

    static final List<Integer> getImportableIds_aroundBody46(ViewDaoJpa dao, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure45(new Object[] {dao, joinPoint}), ajc$tjp_11);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public Date getForCacheUpdatedAt(int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, id);
        return (Date) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure51(new Object[] {this, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Reads the stamp through a result list rather than getSingleResult, which would throw
     * NoResultException for an unknown id; an unknown id gives null instead. This query has no
     * isDeleted filter, so a deleted view's stamp is returned too.
     */
    static final Date getForCacheUpdatedAt_aroundBody48(ViewDaoJpa dao, int id, JoinPoint joinPoint) {
        final List<Date> dates = dao.m_entityManager.createQuery("SELECT v.forCacheUpdatedAt FROM View v WHERE v.id = :id", Date.class)
                .setParameter("id", id)
                .getResultList();
        return dates.isEmpty() ? null : dates.get(0);
    }

    static final Date getForCacheUpdatedAt_aroundBody50(ViewDaoJpa dao, int id, JoinPoint joinPoint) {
        return (Date) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure49(new Object[] {dao, id, joinPoint}), ajc$tjp_12);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> findViewsByWorkbook(Workbook workbook) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, workbook);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure55(new Object[] {this, workbook, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Matches on the workbook entity itself and orders by sheet index, with id breaking ties, so
     * the order stays stable when two views share an index.
     */
    static final List<View> findViewsByWorkbook_aroundBody52(ViewDaoJpa dao, Workbook workbook, JoinPoint joinPoint) {
        return dao.queryForMultipleResults(
                "SELECT v FROM View v WHERE v.workbook = ?1 AND v.isDeleted = false ORDER BY v.index, v.id", workbook);
    }

    static final List<View> findViewsByWorkbook_aroundBody54(ViewDaoJpa dao, Workbook workbook, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure53(new Object[] {dao, workbook, joinPoint}), ajc$tjp_13);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> findBySiteIdAndWorkbookIds(int siteId, List<Integer> workbookIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, siteId, workbookIds);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure59(new Object[] {this, siteId, workbookIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Null or empty workbookIds return an empty list without querying. Results are grouped by
     * workbook id, and within a workbook they are ordered by index.
     */
    static final List<View> findBySiteIdAndWorkbookIds_aroundBody56(ViewDaoJpa dao, int siteId, List<Integer> workbookIds, JoinPoint joinPoint) {
        if (workbookIds == null || workbookIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT v FROM View v WHERE v.siteId = :siteId AND v.workbookId IN (:ids) AND v.isDeleted = false ORDER BY v.workbookId, v.index",
                View.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", workbookIds)
                .getResultList();
    }

    static final List<View> findBySiteIdAndWorkbookIds_aroundBody58(ViewDaoJpa dao, int siteId, List<Integer> workbookIds, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure57(new Object[] {dao, siteId, workbookIds, joinPoint}), ajc$tjp_14);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public View findByLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, siteId, luid);
        return (View) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure63(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * A missing or malformed luid returns null before any query runs. Otherwise the UUID is
     * matched against luidUUID within the site.
     */
    static final View findByLuid_aroundBody60(ViewDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        final UUID luidUuid = parseLuid(luid);
        if (luidUuid == null) {
            return null;
        }
        return dao.queryForTop1Result("SELECT v FROM View v WHERE v.luidUUID = ?1 AND v.siteId = ?2 AND v.isDeleted = false", luidUuid, siteId);
    }

    static final View findByLuid_aroundBody62(ViewDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (View) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure61(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_15);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, siteId, luids);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure67(new Object[] {this, siteId, luids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Takes UUIDs that are already parsed and returns ids in id order. Luids with no undeleted
     * view in the site are simply missing from the result.
     */
    static final List<Integer> findIdsByLuids_aroundBody64(ViewDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        if (luids == null || luids.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT v.id FROM View v WHERE v.siteId = :siteId AND v.luidUUID IN (:luids) AND v.isDeleted = false ORDER BY v.id",
                Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("luids", luids)
                .getResultList();
    }

    static final List<Integer> findIdsByLuids_aroundBody66(ViewDaoJpa dao, int siteId, List<UUID> luids, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure65(new Object[] {dao, siteId, luids, joinPoint}), ajc$tjp_16);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> findByIds(Collection<Integer> ids) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, ids);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure71(new Object[] {this, ids, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Same as findBySiteIdAndIds without the site check; inQuery returns an empty list for null or
     * empty ids.
     */
    static final List<View> findByIds_aroundBody68(ViewDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return inQuery(dao, "SELECT v FROM View v WHERE v.id IN (:ids) AND v.isDeleted = false ORDER BY v.id", View.class, "ids", ids);
    }

    static final List<View> findByIds_aroundBody70(ViewDaoJpa dao, Collection<Integer> ids, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure69(new Object[] {dao, ids, joinPoint}), ajc$tjp_17);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public View findBySheetIdWorkbookIdAndSiteId(String sheetId, Integer workbookId, Integer siteId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, new Object[] {sheetId, workbookId, siteId});
        return (View) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure75(new Object[] {this, sheetId, workbookId, siteId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * workbookId and siteId are boxed, so a caller can pass null. Compared with = in the query, a
     * null matches no row and the result is empty. When several views match, the lowest id wins.
     */
    static final View findBySheetIdWorkbookIdAndSiteId_aroundBody72(ViewDaoJpa dao, String sheetId, Integer workbookId, Integer siteId, JoinPoint joinPoint) {
        return dao.queryForTop1Result(
                "SELECT v FROM View v WHERE v.sheetId = ?1 AND v.workbookId = ?2 AND v.siteId = ?3 AND v.isDeleted = false ORDER BY v.id",
                sheetId, workbookId, siteId);
    }

    static final View findBySheetIdWorkbookIdAndSiteId_aroundBody74(ViewDaoJpa dao, String sheetId, Integer workbookId, Integer siteId, JoinPoint joinPoint) {
        return (View) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure73(new Object[] {dao, sheetId, workbookId, siteId, joinPoint}), ajc$tjp_18);
    }

    /** The site's views with ids above startId, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> findPaged(int siteId, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, new Object[] {siteId, startId, maxItems});
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure79(new Object[] {this, siteId, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Keyset page of one site's views: ids above startId in id order, at most maxItems of them, so
     * the last id returned becomes the next startId.
     */
    static final List<View> findPaged_aroundBody76(ViewDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        return dao.queryForNResults(
                "SELECT v FROM View v WHERE v.siteId = ?1 AND v.id > ?2 AND v.isDeleted = false ORDER BY v.id", maxItems, siteId, startId);
    }

    static final List<View> findPaged_aroundBody78(ViewDaoJpa dao, int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure77(new Object[] {dao, siteId, startId, maxItems, joinPoint}), ajc$tjp_19);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> findByWorkbookIds(Collection<Integer> workbookIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, workbookIds);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure83(new Object[] {this, workbookIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Ordered by workbook and then by index, like findBySiteIdAndWorkbookIds but across every
     * site.
     */
    static final List<View> findByWorkbookIds_aroundBody80(ViewDaoJpa dao, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        return inQuery(dao, "SELECT v FROM View v WHERE v.workbookId IN (:ids) AND v.isDeleted = false ORDER BY v.workbookId, v.index",
                View.class, "ids", workbookIds);
    }

    static final List<View> findByWorkbookIds_aroundBody82(ViewDaoJpa dao, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure81(new Object[] {dao, workbookIds, joinPoint}), ajc$tjp_20);
    }

    /** Ids above startId of the views of the workbooks, by id, at most maxItems. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsByWorkbookIds(Collection<Integer> workbookIds, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, new Object[] {workbookIds, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure87(new Object[] {this, workbookIds, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Pages through view ids across several workbooks at once. The ids come in plain id order
     * rather than grouped by workbook, so one startId works across all the workbooks. For example,
     * workbooks 3 and 8 with views 5, 6 and 9, startId 5 and maxItems 1 return 6.
     */
    static final List<Integer> findIdsByWorkbookIds_aroundBody84(ViewDaoJpa dao, Collection<Integer> workbookIds, int startId, int maxItems, JoinPoint joinPoint) {
        if (workbookIds == null || workbookIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT v.id FROM View v WHERE v.workbookId IN (:ids) AND v.id > :startId AND v.isDeleted = false ORDER BY v.id",
                Integer.class)
                .setParameter("ids", workbookIds)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> findIdsByWorkbookIds_aroundBody86(ViewDaoJpa dao, Collection<Integer> workbookIds, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure85(new Object[] {dao, workbookIds, startId, maxItems, joinPoint}), ajc$tjp_21);
    }

    /** For each workbook, its view with the lowest index. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> findLowestIndexedViewsByWorkbookIds(Collection<Integer> workbookIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, workbookIds);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure91(new Object[] {this, workbookIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The subquery takes the smallest index among each workbook's undeleted views, so a deleted
     * view never holds the minimum. Two views that share that index both come back. For example,
     * views 10, 11 and 12 of workbook 5 with indexes 2, 0 and 0 return 11 and 12. A workbook whose
     * views are all deleted contributes nothing.
     */
    static final List<View> findLowestIndexedViewsByWorkbookIds_aroundBody88(ViewDaoJpa dao, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        return inQuery(dao,
                "SELECT v FROM View v WHERE v.workbookId IN (:ids) AND v.isDeleted = false AND v.index ="
                        + " (SELECT MIN(v2.index) FROM View v2 WHERE v2.workbookId = v.workbookId AND v2.isDeleted = false)"
                        + " ORDER BY v.workbookId, v.id",
                View.class, "ids", workbookIds);
    }

    static final List<View> findLowestIndexedViewsByWorkbookIds_aroundBody90(ViewDaoJpa dao, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure89(new Object[] {dao, workbookIds, joinPoint}), ajc$tjp_22);
    }

    /** For each workbook, its view at the workbook's default view index. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<View> findDefaultIndexedViewsByWorkbookIds(Collection<Integer> workbookIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, workbookIds);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure95(new Object[] {this, workbookIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Compares each view's index with its workbook's defaultViewIndex. A workbook with no
     * undeleted view at that index contributes nothing, so the result can have fewer entries than
     * workbookIds. For example, defaultViewIndex 1 with undeleted views at indexes 0 and 2 gives
     * no view for that workbook.
     */
    static final List<View> findDefaultIndexedViewsByWorkbookIds_aroundBody92(ViewDaoJpa dao, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        return inQuery(dao,
                "SELECT v FROM View v WHERE v.workbookId IN (:ids) AND v.isDeleted = false AND v.index = v.workbook.defaultViewIndex"
                        + " ORDER BY v.workbookId, v.id",
                View.class, "ids", workbookIds);
    }

    static final List<View> findDefaultIndexedViewsByWorkbookIds_aroundBody94(ViewDaoJpa dao, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        return (List<View>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure93(new Object[] {dao, workbookIds, joinPoint}), ajc$tjp_23);
    }

    /** Marks the cached renderings of the views of the projects' workbooks out of date. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int invalidateCacheForAllViewsInProjects(Collection<Integer> projectIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, projectIds);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure99(new Object[] {this, projectIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Returns 0 without touching the database for null or empty projectIds. The flush writes
     * pending entity changes before the bulk UPDATE, which goes straight to the database and
     * doesn't refresh views already loaded in the persistence context. All matched views get one
     * timestamp taken at the call, and the returned number is the count of rows the database
     * updated.
     */
    static final int invalidateCacheForAllViewsInProjects_aroundBody96(ViewDaoJpa dao, Collection<Integer> projectIds, JoinPoint joinPoint) {
        if (projectIds == null || projectIds.isEmpty()) {
            return 0;
        }
        dao.m_entityManager.flush();
        return dao.m_entityManager.createQuery(
                "UPDATE View v SET v.forCacheUpdatedAt = :now WHERE v.workbookId IN"
                        + " (SELECT w.id FROM Workbook w WHERE w.projectId IN (:projectIds))")
                .setParameter("now", new Date())
                .setParameter("projectIds", projectIds)
                .executeUpdate();
    }

    static final int invalidateCacheForAllViewsInProjects_aroundBody98(ViewDaoJpa dao, Collection<Integer> projectIds, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure97(new Object[] {dao, projectIds, joinPoint}), ajc$tjp_24));
    }

    /** Marks the cached renderings of the views of the workbooks out of date. */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int invalidateCacheForAllViewsInWorkbooks(Collection<Integer> workbookIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, workbookIds);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure103(new Object[] {this, workbookIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Same steps as the per-project method without the subquery: return 0 on empty input, flush,
     * then stamp every view of the workbooks with one new Date and return the count of updated
     * rows.
     */
    static final int invalidateCacheForAllViewsInWorkbooks_aroundBody100(ViewDaoJpa dao, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        if (workbookIds == null || workbookIds.isEmpty()) {
            return 0;
        }
        dao.m_entityManager.flush();
        return dao.m_entityManager.createQuery("UPDATE View v SET v.forCacheUpdatedAt = :now WHERE v.workbookId IN (:ids)")
                .setParameter("now", new Date())
                .setParameter("ids", workbookIds)
                .executeUpdate();
    }

    static final int invalidateCacheForAllViewsInWorkbooks_aroundBody102(ViewDaoJpa dao, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure101(new Object[] {dao, workbookIds, joinPoint}), ajc$tjp_25));
    }

    /**
     * Rows of view id, view owner id, project id, project owner id, project locked, workbook id,
     * workbook shows tabs.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Object[]> fetchStructureInfo(Set<Integer> contentIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, contentIds);
        return (List<Object[]>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new ViewDaoJpa$AjcClosure107(new Object[] {this, contentIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Native SQL over views, workbooks and projects, giving one row per view found, in whatever
     * order the database returns. The inner join drops views that have no workbook row. The LEFT
     * JOIN keeps views whose workbook has no matching project, with null in the project columns.
     * COALESCE turns a null display_tabs into false.
     */
    static final List<Object[]> fetchStructureInfo_aroundBody104(ViewDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<>();
        }
        final Query query = dao.m_entityManager.createNativeQuery(
                "SELECT v.id, v.owner_id, w.project_id, p.owner_id AS project_owner_id, p.controlled_permissions_enabled,"
                        + " w.id AS workbook_id, COALESCE(w.display_tabs, false)"
                        + " FROM views v JOIN workbooks w ON w.id = v.workbook_id LEFT JOIN projects p ON p.id = w.project_id"
                        + " WHERE v.id IN (:contentIds)");
        query.setParameter("contentIds", contentIds);
        // The native query's result list is untyped, hence the unchecked assignment to a list of
        // Object arrays.
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = query.getResultList();
        return rows;
    }

    static final List<Object[]> fetchStructureInfo_aroundBody106(ViewDaoJpa dao, Set<Integer> contentIds, JoinPoint joinPoint) {
        return (List<Object[]>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new ViewDaoJpa$AjcClosure105(new Object[] {dao, contentIds, joinPoint}), ajc$tjp_26);
    }

    @Override
    public List<Object[]> getAllThumbnailIdsWithSiteInfo() {
        return m_entityManager.createQuery(
                "SELECT v.thumbnailId, v.siteId FROM View v WHERE v.thumbnailId IS NOT NULL AND v.isDeleted = false", Object[].class)
                .getResultList();
    }

    /** Rows of [thumbnail id, site id, view id] for the views above startId, by id. */
    @Override
    public List<Object[]> getAllThumbnailIdsPagedWithSiteInfo(int startId, int maxItems) {
        // Rows hold the thumbnail id, site id and view id, so the next startId comes from element
        // 2, not from element 1 as in getAllThumbnailIdsPaged.
        return m_entityManager.createQuery(
                "SELECT v.thumbnailId, v.siteId, v.id FROM View v WHERE v.thumbnailId IS NOT NULL AND v.isDeleted = false"
                        + " AND v.id > :startId ORDER BY v.id", Object[].class)
                .setParameter("startId", startId)
                .setMaxResults(maxItems)
                .getResultList();
    }

    /** The thumbnail ids of the site's views, which site export carries. */
    @Override
    public List<String> getExportableThumbnailIds(int siteId) {
        // Calls the public overload on this. That method's own body builds the join point and runs
        // the aspects, so the self-call still gets the read-only transaction.
        return getAllThumbnailIds(siteId);
    }

    @Override
    public long getCountBySiteId(int siteId) {
        // Counts only the site's undeleted views.
        return queryForCount("SELECT COUNT(v) FROM View v WHERE v.siteId = ?1 AND v.isDeleted = false", siteId);
    }

    @Override
    public List<Integer> getExistingResourceIds(int siteId, Collection<Integer> resourceIds) {
        // Filters resourceIds down to the ones that are undeleted views in the site. Null or empty
        // input returns an empty list, and the result has no set order.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT v.id FROM View v WHERE v.siteId = :siteId AND v.id IN (:ids) AND v.isDeleted = false", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", resourceIds)
                .getResultList();
    }

    @Override
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.View;
    }

    @Override
    public Class<View> getEntityClass() {
        return m_type;
    }

    @Override
    public ContentType handledContentType() {
        // Ties this DAO to VIEW content, the type under which it serves as IServerContentDao.
        return ContentType.VIEW;
    }

    @Override
    public List<Integer> findIdsBySitePaged(int siteId, int startId, int count) {
        // Keyset page of ids for one site, like findPaged but returning ids only.
        return m_entityManager.createQuery(
                "SELECT v.id FROM View v WHERE v.siteId = :siteId AND v.id > :startId AND v.isDeleted = false ORDER BY v.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("startId", startId)
                .setMaxResults(count)
                .getResultList();
    }

    @Override
    public List<Integer> getContentIdsByNameAndIds(String name, Set<Integer> ids) {
        // Keeps the ids whose undeleted view has exactly this name, in id order; null or empty ids
        // return an empty list.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return m_entityManager.createQuery(
                "SELECT v.id FROM View v WHERE v.name = :name AND v.id IN (:ids) AND v.isDeleted = false ORDER BY v.id", Integer.class)
                .setParameter("name", name)
                .setParameter("ids", ids)
                .getResultList();
    }

    /**
     * Builds the static join point parts once for this class. Each makeSJP describes a method
     * execution whose signature gives the name, the declaring type, the parameter types and names
     * separated by colons, and the return type. These strings describe the methods to the advice,
     * so they have to change whenever a method's signature changes.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ViewDaoJpa.java", ViewDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int", "id", "", "com.elverel.domain.content.views.entity.View"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllCount", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "", "", "", "long"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndId", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int:int", "siteId:id", "", "com.elverel.domain.content.views.entity.View"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int:java.util.Collection", "siteId:ids", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByNameAndWorkbook", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.lang.String:int", "name:workbookId", "", "com.elverel.domain.content.views.entity.View"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRepositoryUrl", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.lang.String:java.lang.Integer", "repositoryUrl:siteId", "", "com.elverel.domain.content.views.entity.View"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByThumbnailId", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.lang.String", "thumbnailId", "", "com.elverel.domain.content.views.entity.View"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByPath", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.lang.String:java.lang.String:int", "workbookUrl:sheetUrl:siteId", "", "com.elverel.domain.content.views.entity.View"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "", "", "", "java.util.List"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIdsPaged", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int:int", "startId:maxItems", "", "java.util.List"), 109);
        // The two getAllThumbnailIds overloads are told apart only by their parameter lists: empty
        // for ajc$tjp_8 and int here.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllThumbnailIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int", "siteId", "", "java.util.List"), 110);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getImportableIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "", "", "", "java.util.List"), 111);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getForCacheUpdatedAt", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int", "id", "", "java.util.Date"), 112);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findViewsByWorkbook", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "com.elverel.domain.content.workbooks.entity.Workbook", "workbook", "", "java.util.List"), 113);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySiteIdAndWorkbookIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int:java.util.List", "siteId:workbookIds", "", "java.util.List"), 114);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByLuid", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.views.entity.View"), 115);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByLuids", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int:java.util.List", "siteId:luids", "", "java.util.List"), 116);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.util.Collection", "ids", "", "java.util.List"), 117);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySheetIdWorkbookIdAndSiteId", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.lang.String:java.lang.Integer:java.lang.Integer", "sheetId:workbookId:siteId", "", "com.elverel.domain.content.views.entity.View"), 118);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findPaged", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "int:int:int", "siteId:startId:maxItems", "", "java.util.List"), 119);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByWorkbookIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.util.Collection", "workbookIds", "", "java.util.List"), 120);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByWorkbookIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.util.Collection:int:int", "workbookIds:startId:maxItems", "", "java.util.List"), 121);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findLowestIndexedViewsByWorkbookIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.util.Collection", "workbookIds", "", "java.util.List"), 122);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findDefaultIndexedViewsByWorkbookIds", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.util.Collection", "workbookIds", "", "java.util.List"), 123);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "invalidateCacheForAllViewsInProjects", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.util.Collection", "projectIds", "", "int"), 124);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "invalidateCacheForAllViewsInWorkbooks", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.util.Collection", "workbookIds", "", "int"), 125);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "fetchStructureInfo", "com.elverel.domain.content.views.jpa.ViewDaoJpa", "java.util.Set", "contentIds", "", "java.util.List"), 126);
    }
}

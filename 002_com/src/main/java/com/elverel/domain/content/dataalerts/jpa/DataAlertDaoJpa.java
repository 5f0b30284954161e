package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;
import com.elverel.domain.content.views.entity.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Data access for data-driven alerts. Alerts are read together with the view they watch and, for an
 * alert on a customized view, that customized view; from these the domain alerts get their target.
 */
@Repository
public class DataAlertDaoJpa extends BaseDaoJpa<DataAlert> implements IDataAlertDao {
    /**
     * One static part per public method, in declaration order. ajc$preClinit sets them, and each
     * one builds that method's join point.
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

    static {
        // Runs before the SORT_FIELDS block below and before any method call, so every static part
        // exists by the time a join point is made.
        ajc$preClinit();
    }


    /**
     * Each row comes back as Object[] {alert, view, customized view}. The inner join drops alerts
     * that have no matching view. The left join keeps alerts without a customized view and leaves
     * the third element null.
     */
    private static final String SELECT_WITH_TARGET =
            "SELECT a, v, cv FROM DataAlert a JOIN View v ON v.id = a.viewId"
                    + " LEFT JOIN CustomizedViewEntity cv ON cv.id = a.customizedViewId";

    /** Sortable fields of the alert listing, by their API name. */
    private static final Map<String, String> SORT_FIELDS = new HashMap<>();

    static {
        // Only these keys are accepted as sort names, and only their fixed paths are copied into
        // the ORDER BY text, so the caller's own text never reaches the query.
        SORT_FIELDS.put("id", "a.id");
        SORT_FIELDS.put("title", "a.title");
        SORT_FIELDS.put("lastChecked", "a.lastChecked");
        SORT_FIELDS.put("lastEdited", "a.lastEdited");
        SORT_FIELDS.put("createdAt", "a.createdAt");
        SORT_FIELDS.put("updatedAt", "a.updatedAt");
        SORT_FIELDS.put("creatorId", "a.creatorId");
        SORT_FIELDS.put("failureCount", "a.failureCount");
        // targetName sorts by the view's name, including for alerts on a customized view.
        SORT_FIELDS.put("targetName", "v.name");
    }

    public DataAlertDaoJpa() {
        super(DataAlert.class);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public DataAlert getDataAlert(int siteId, int dataAlertId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, siteId, dataAlertId);
        // The closure carries this object, both arguments and the join point into the logging
        // aspect's trackLongRunningTransaction.
        return (DataAlert) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure3(new Object[] {this, siteId, dataAlertId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final DataAlert getDataAlert_aroundBody0(DataAlertDaoJpa dao, int siteId, int dataAlertId, JoinPoint joinPoint) {
        // Returns the entity, not the domain alert, and only when the alert belongs to the given
        // site.
        return dao.queryForTop1Result("SELECT a FROM DataAlert a WHERE a.siteId = ?1 AND a.id = ?2", siteId, dataAlertId);
    }

    static final DataAlert getDataAlert_aroundBody2(DataAlertDaoJpa dao, int siteId, int dataAlertId, JoinPoint joinPoint) {
        // Applies the read-only transaction settings through a closure that carries the dao, both
        // ids and the join point.
        return (DataAlert) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure1(new Object[] {dao, siteId, dataAlertId, joinPoint}), ajc$tjp_0);
    }

    /**
     * The site's alerts, filtered by the filters; with a user id, only the alerts that user
     * receives.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<IDataAlert> getDataAlerts(int siteId, Integer userId, List<SortOrderClause> sortClauses, int maxResults,
                                          IDataAlertDao.DataAlertQueryFilters filters) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] {siteId, userId, sortClauses, maxResults, filters});
        return (List<IDataAlert>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure7(new Object[] {this, siteId, userId, sortClauses, maxResults, filters, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<IDataAlert> getDataAlerts_aroundBody4(DataAlertDaoJpa dao, int siteId, Integer userId, List<SortOrderClause> sortClauses, int maxResults, IDataAlertDao.DataAlertQueryFilters filters, JoinPoint joinPoint) {
        // Parameters are gathered by name while the text grows, and they are bound together once
        // the query exists, because a TypedQuery can only be created from the finished text.
        final Map<String, Object> params = new HashMap<>();
        final StringBuilder jpql = new StringBuilder(SELECT_WITH_TARGET);
        appendWhere(jpql, params, siteId, userId, filters);
        final List<String> orderBy = new ArrayList<>();
        if (sortClauses != null) {
            for (SortOrderClause clause : sortClauses) {
                // An unknown sort name throws instead of being dropped, so the caller learns at
                // once that the listing cannot sort that way.
                final String field = SORT_FIELDS.get(clause.fieldShortName);
                if (field == null) {
                    throw new IllegalArgumentException("Data alerts cannot be sorted by " + clause.fieldShortName);
                }
                orderBy.add(field + (clause.ascending ? " ASC" : " DESC"));
            }
        }
        // The id tie-breaker always comes last, so rows that tie on every requested field, or a
        // call with no sort clauses, still come back in a stable order. For the single clause
        // title descending, the text reads ORDER BY a.title DESC, a.id ASC.
        orderBy.add("a.id ASC");
        jpql.append(" ORDER BY ").append(String.join(", ", orderBy));
        final TypedQuery<Object[]> query = dao.m_entityManager.createQuery(jpql.toString(), Object[].class);
        params.forEach(query::setParameter);
        // Zero or a negative maxResults means no limit.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        final List<IDataAlert> alerts = new ArrayList<>();
        for (Object[] row : query.getResultList()) {
            // Positions 0 to 2 follow the select list of SELECT_WITH_TARGET, and row[2] may be
            // null.
            alerts.add(toDomain((DataAlert) row[0], (View) row[1], (CustomizedViewEntity) row[2]));
        }
        return alerts;
    }

    static final List<IDataAlert> getDataAlerts_aroundBody6(DataAlertDaoJpa dao, int siteId, Integer userId, List<SortOrderClause> sortClauses, int maxResults, IDataAlertDao.DataAlertQueryFilters filters, JoinPoint joinPoint) {
        return (List<IDataAlert>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure5(new Object[] {dao, siteId, userId, sortClauses, maxResults, filters, joinPoint}), ajc$tjp_1);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public long getDataAlertCount(int siteId, Integer viewId, Integer customizedViewId, Integer userId, List<Integer> dataAlertIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] {siteId, viewId, customizedViewId, userId, dataAlertIds});
        // Conversions.longValue unboxes the Object that the aspect returns into the long this
        // method declares.
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure11(new Object[] {this, siteId, viewId, customizedViewId, userId, dataAlertIds, joinPoint}).linkClosureAndJoinPoint(69648)));
    }

    static final long getDataAlertCount_aroundBody8(DataAlertDaoJpa dao, int siteId, Integer viewId, Integer customizedViewId, Integer userId, List<Integer> dataAlertIds, JoinPoint joinPoint) {
        final Map<String, Object> params = new HashMap<>();
        // Unlike the listing, the count reads DataAlert alone, with no view join, sorting or
        // limit.
        final StringBuilder jpql = new StringBuilder("SELECT COUNT(a) FROM DataAlert a");
        // userId here is the recipient, as in getDataAlerts. The filters object carries the view,
        // customized-view and alert-id restrictions, and its two null arguments leave the other
        // filters off.
        appendWhere(jpql, params, siteId, userId, new IDataAlertDao.DataAlertQueryFilters(viewId, customizedViewId, null, dataAlertIds, null));
        final TypedQuery<Long> query = dao.m_entityManager.createQuery(jpql.toString(), Long.class);
        params.forEach(query::setParameter);
        // COUNT always yields exactly one row, so when nothing matches getSingleResult returns 0
        // rather than failing.
        return query.getSingleResult();
    }

    static final long getDataAlertCount_aroundBody10(DataAlertDaoJpa dao, int siteId, Integer viewId, Integer customizedViewId, Integer userId, List<Integer> dataAlertIds, JoinPoint joinPoint) {
        return Conversions.longValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure9(new Object[] {dao, siteId, viewId, customizedViewId, userId, dataAlertIds, joinPoint}), ajc$tjp_2));
    }

    /** The site's alerts on a view of a workbook. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<DataAlert> getDataAlerts(int siteId, int viewId, int workbookId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {siteId, viewId, workbookId});
        return (List<DataAlert>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure15(new Object[] {this, siteId, viewId, workbookId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<DataAlert> getDataAlerts_aroundBody12(DataAlertDaoJpa dao, int siteId, int viewId, int workbookId, JoinPoint joinPoint) {
        // Unlike the filtered listing, this returns bare entities with no view join, ordered by
        // id.
        return dao.queryForMultipleResults(
                "SELECT a FROM DataAlert a WHERE a.siteId = ?1 AND a.viewId = ?2 AND a.workbookId = ?3 ORDER BY a.id",
                siteId, viewId, workbookId);
    }

    static final List<DataAlert> getDataAlerts_aroundBody14(DataAlertDaoJpa dao, int siteId, int viewId, int workbookId, JoinPoint joinPoint) {
        return (List<DataAlert>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure13(new Object[] {dao, siteId, viewId, workbookId, joinPoint}), ajc$tjp_3);
    }

    /**
     * Ids above startId of the site's alerts that are not suspended and are due for a check: never
     * checked, or last checked at least checkIntervalInMinutes ago. Ascending, at most maxItems.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getDataAlertIdsByLastCheckedTime(int siteId, int checkIntervalInMinutes, int startId, int maxItems) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] {siteId, checkIntervalInMinutes, startId, maxItems});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure19(new Object[] {this, siteId, checkIntervalInMinutes, startId, maxItems, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> getDataAlertIdsByLastCheckedTime_aroundBody16(DataAlertDaoJpa dao, int siteId, int checkIntervalInMinutes, int startId, int maxItems, JoinPoint joinPoint) {
        // Alerts last checked at or before this cutoff are due. The L suffix makes the
        // multiplication long: 60 minutes puts the cutoff 3,600,000 ms before now, whereas an int
        // product would overflow past about 35,791 minutes.
        final Date checkedBefore = new Date(System.currentTimeMillis() - checkIntervalInMinutes * 60_000L);
        // Suspended alerts are left out because only the not-suspended states match, and an alert
        // never checked (null lastChecked) is always due. Callers page through the results by
        // passing the last id of one batch as the next startId.
        return dao.m_entityManager.createQuery(
                "SELECT a.id FROM DataAlert a WHERE a.siteId = :siteId AND a.suspendState IN (:notSuspended)"
                        + " AND a.id > :startId AND (a.lastChecked IS NULL OR a.lastChecked <= :checkedBefore)"
                        + " ORDER BY a.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("notSuspended", IDataAlert.SuspendState.NOT_SUSPENDED_STATES)
                .setParameter("startId", startId)
                .setParameter("checkedBefore", checkedBefore)
                .setMaxResults(maxItems)
                .getResultList();
    }

    static final List<Integer> getDataAlertIdsByLastCheckedTime_aroundBody18(DataAlertDaoJpa dao, int siteId, int checkIntervalInMinutes, int startId, int maxItems, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure17(new Object[] {dao, siteId, checkIntervalInMinutes, startId, maxItems, joinPoint}), ajc$tjp_4);
    }

    /** Ids above startId of the site's alerts on the workbooks, ascending, at most limit. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getDataAlertIdsForWorkbooks(int siteId, Set<Integer> workbookIds, int limit, int startId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] {siteId, workbookIds, limit, startId});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure23(new Object[] {this, siteId, workbookIds, limit, startId, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> getDataAlertIdsForWorkbooks_aroundBody20(DataAlertDaoJpa dao, int siteId, Set<Integer> workbookIds, int limit, int startId, JoinPoint joinPoint) {
        // A JPQL IN list must hold at least one element, so a null or empty set returns an empty
        // list without running a query.
        if (workbookIds == null || workbookIds.isEmpty()) {
            return new ArrayList<>();
        }
        return dao.m_entityManager.createQuery(
                "SELECT a.id FROM DataAlert a WHERE a.siteId = :siteId AND a.workbookId IN (:workbookIds) AND a.id > :startId"
                        + " ORDER BY a.id", Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("workbookIds", workbookIds)
                .setParameter("startId", startId)
                .setMaxResults(limit)
                .getResultList();
    }

    static final List<Integer> getDataAlertIdsForWorkbooks_aroundBody22(DataAlertDaoJpa dao, int siteId, Set<Integer> workbookIds, int limit, int startId, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure21(new Object[] {dao, siteId, workbookIds, limit, startId, joinPoint}), ajc$tjp_5);
    }

    /** The given customized views of the site that no data alert uses. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> getOrphanedCustomizedViews(int siteId, List<Integer> customizedViewIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, siteId, customizedViewIds);
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure27(new Object[] {this, siteId, customizedViewIds, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> getOrphanedCustomizedViews_aroundBody24(DataAlertDaoJpa dao, int siteId, List<Integer> customizedViewIds, JoinPoint joinPoint) {
        // Same empty-input guard as above, because an IN list cannot be empty.
        if (customizedViewIds == null || customizedViewIds.isEmpty()) {
            return new ArrayList<>();
        }
        // Only alerts of the given site count as using a customized view. A customized view used
        // only by an alert on another site is still reported as orphaned.
        final List<Integer> used = dao.m_entityManager.createQuery(
                "SELECT DISTINCT a.customizedViewId FROM DataAlert a WHERE a.siteId = :siteId AND a.customizedViewId IN (:ids)",
                Integer.class)
                .setParameter("siteId", siteId)
                .setParameter("ids", customizedViewIds)
                .getResultList();
        // Copies the input so the caller's list is left untouched. removeAll drops every
        // occurrence of a used id and keeps the order and duplicates of the rest; for ids [5, 7,
        // 9] with 7 in use, the result is [5, 9].
        final List<Integer> orphaned = new ArrayList<>(customizedViewIds);
        orphaned.removeAll(used);
        return orphaned;
    }

    static final List<Integer> getOrphanedCustomizedViews_aroundBody26(DataAlertDaoJpa dao, int siteId, List<Integer> customizedViewIds, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure25(new Object[] {dao, siteId, customizedViewIds, joinPoint}), ajc$tjp_6);
    }

    /** Ids above startId of the alerts created by the users, ascending, at most batchSize. */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int batchSize) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] {userIds, startId, batchSize});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure31(new Object[] {this, userIds, startId, batchSize, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final List<Integer> findIdsOwnedByUserIds_aroundBody28(DataAlertDaoJpa dao, Collection<Integer> userIds, int startId, int batchSize, JoinPoint joinPoint) {
        // Null or empty input returns an empty list, because an empty IN list is not allowed.
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        // There is no site condition, so the owners' alerts are found across all sites.
        return dao.m_entityManager.createQuery(
                "SELECT a.id FROM DataAlert a WHERE a.creatorId IN (:userIds) AND a.id > :startId ORDER BY a.id", Integer.class)
                .setParameter("userIds", userIds)
                .setParameter("startId", startId)
                .setMaxResults(batchSize)
                .getResultList();
    }

    static final List<Integer> findIdsOwnedByUserIds_aroundBody30(DataAlertDaoJpa dao, Collection<Integer> userIds, int startId, int batchSize, JoinPoint joinPoint) {
        return (List<Integer>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure29(new Object[] {dao, userIds, startId, batchSize, joinPoint}), ajc$tjp_7);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public IDataAlert getDataAlertByLuid(int siteId, String luid) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, siteId, luid);
        return (IDataAlert) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure35(new Object[] {this, siteId, luid, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final IDataAlert getDataAlertByLuid_aroundBody32(DataAlertDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        final UUID luidUuid;
        try {
            // A null or malformed LUID returns null instead of throwing, so callers see it as not
            // found. A parsed LUID is compared as a UUID against the luidUUID field.
            luidUuid = UUID.fromString(luid);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        return findOne(dao, " WHERE a.siteId = :siteId AND a.luidUUID = :key", siteId, luidUuid);
    }

    static final IDataAlert getDataAlertByLuid_aroundBody34(DataAlertDaoJpa dao, int siteId, String luid, JoinPoint joinPoint) {
        return (IDataAlert) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure33(new Object[] {dao, siteId, luid, joinPoint}), ajc$tjp_8);
    }

    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
    public IDataAlert getDataAlertById(int siteId, int id) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, siteId, id);
        return (IDataAlert) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DataAlertDaoJpa$AjcClosure39(new Object[] {this, siteId, id, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    static final IDataAlert getDataAlertById_aroundBody36(DataAlertDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        // Same row shape and mapping as the LUID lookup, but keyed by id and limited to the site.
        return findOne(dao, " WHERE a.siteId = :siteId AND a.id = :key", siteId, id);
    }

    static final IDataAlert getDataAlertById_aroundBody38(DataAlertDaoJpa dao, int siteId, int id, JoinPoint joinPoint) {
        return (IDataAlert) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao, new DataAlertDaoJpa$AjcClosure37(new Object[] {dao, siteId, id, joinPoint}), ajc$tjp_9);
    }

    private static IDataAlert findOne(DataAlertDaoJpa dao, String where, int siteId, Object key) {
        final List<Object[]> rows = dao.m_entityManager.createQuery(SELECT_WITH_TARGET + where, Object[].class)
                .setParameter("siteId", siteId)
                .setParameter("key", key)
                .setMaxResults(1)
                .getResultList();
        if (rows.isEmpty()) {
            return null;
        }
        final Object[] row = rows.get(0);
        return toDomain((DataAlert) row[0], (View) row[1], (CustomizedViewEntity) row[2]);
    }

    private static void appendWhere(StringBuilder jpql, Map<String, Object> params, int siteId, Integer recipientUserId,
                                    IDataAlertDao.DataAlertQueryFilters filters) {
        // The site condition always comes first, so every later clause can begin with AND.
        jpql.append(" WHERE a.siteId = :siteId");
        params.put("siteId", siteId);
        if (recipientUserId != null) {
            // An alert is kept only if a recipient row names this user directly with the USER
            // type, so group recipients do not match here.
            jpql.append(" AND EXISTS (SELECT r.id FROM DataAlertsRecipient r WHERE r.dataAlertId = a.id"
                    + " AND r.recipientType = :userType AND r.recipientId = :recipientUserId)");
            params.put("userType", DataAlertsRecipient.RecipientType.USER);
            params.put("recipientUserId", recipientUserId);
        }
        // With no filters, only the site condition and the recipient condition apply.
        if (filters == null) {
            return;
        }
        if (filters.viewId != null) {
            jpql.append(" AND a.viewId = :viewId");
            params.put("viewId", filters.viewId);
        }
        if (filters.customizedViewId != null) {
            jpql.append(" AND a.customizedViewId = :customizedViewId");
            params.put("customizedViewId", filters.customizedViewId);
        }
        // filters.userId restricts by creator, unlike recipientUserId, which restricts by
        // recipient.
        if (filters.userId != null) {
            jpql.append(" AND a.creatorId = :creatorId");
            params.put("creatorId", filters.userId);
        }
        if (filters.dataAlertIds != null) {
            // An empty id list matches nothing, through a condition that is always false and so
            // avoids an empty IN list. A null list means no id filter.
            if (filters.dataAlertIds.isEmpty()) {
                jpql.append(" AND 1 = 0");
            } else {
                jpql.append(" AND a.id IN (:dataAlertIds)");
                params.put("dataAlertIds", filters.dataAlertIds);
            }
        }
        if (filters.suspended != null) {
            jpql.append(" AND a.suspendState IN (:suspendStates)");
            // true selects the suspended states and false the not-suspended ones, while a null
            // value leaves suspension unfiltered.
            params.put("suspendStates", filters.suspended
                    ? IDataAlert.SuspendState.SUSPENDED_STATES : IDataAlert.SuspendState.NOT_SUSPENDED_STATES);
        }
    }

    /**
     * The domain alert of an entity: its target is the customized view when it has one, the view
     * otherwise; the path is that of the view.
     */
    private static IDataAlert toDomain(DataAlert alert, View view, CustomizedViewEntity customizedView) {
        // The name and id passed come from the customized view when one is present and from the
        // view otherwise. The customized view's URL id, creator id and LUID are passed only when
        // it is present, and null otherwise. The repository URL always comes from the view.
        final boolean onCustomizedView = customizedView != null;
        return new com.elverel.domain.content.dataalerts.DataAlert(
                alert.getId(),
                onCustomizedView ? customizedView.getName() : view.getName(),
                alert.getTitle(),
                alert.getSiteId() == null ? 0 : alert.getSiteId(),
                alert.getLuid(),
                onCustomizedView ? customizedView.getId() : view.getId(),
                view.getRepositoryUrl(),
                onCustomizedView ? customizedView.getUrlId() : null,
                onCustomizedView ? customizedView.getCreatorId() : null,
                alert.getDataSpecification(),
                alert.getCreatorId(),
                alert.getNotificationIntervalInMinutes() == null ? 0 : alert.getNotificationIntervalInMinutes(),
                alert.getLastChecked(),
                alert.getCreatedAt(),
                alert.getUpdatedAt(),
                alert.getLastEdited(),
                alert.getSuspendState(),
                alert.getFailureCount() == null ? 0 : alert.getFailureCount(),
                alert.getDeviceType(),
                onCustomizedView,
                alert.isPublic(),
                onCustomizedView ? customizedView.getLuid() : null);
    }

    private static void ajc$preClinit() {
        // Builds the ten static parts, one per public method, each naming the method, its class,
        // its parameter types and names, and its return type. The two getDataAlerts overloads
        // differ only in their parameter types.
        Factory factory = new Factory("DataAlertDaoJpa.java", DataAlertDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlert", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:int", "siteId:dataAlertId", "", "com.elverel.domain.content.dataalerts.entity.DataAlert"), 100);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlerts", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:java.lang.Integer:java.util.List:int:com.elverel.domain.content.dataalerts.dao.IDataAlertDao$DataAlertQueryFilters", "siteId:userId:sortClauses:maxResults:filters", "", "java.util.List"), 101);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlertCount", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:java.lang.Integer:java.lang.Integer:java.lang.Integer:java.util.List", "siteId:viewId:customizedViewId:userId:dataAlertIds", "", "long"), 102);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlerts", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:int:int", "siteId:viewId:workbookId", "", "java.util.List"), 103);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlertIdsByLastCheckedTime", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:int:int:int", "siteId:checkIntervalInMinutes:startId:maxItems", "", "java.util.List"), 104);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlertIdsForWorkbooks", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:java.util.Set:int:int", "siteId:workbookIds:limit:startId", "", "java.util.List"), 105);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOrphanedCustomizedViews", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:java.util.List", "siteId:customizedViewIds", "", "java.util.List"), 106);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsOwnedByUserIds", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "java.util.Collection:int:int", "userIds:startId:batchSize", "", "java.util.List"), 107);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlertByLuid", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:java.lang.String", "siteId:luid", "", "com.elverel.domain.content.dataalerts.IDataAlert"), 108);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataAlertById", "com.elverel.domain.content.dataalerts.jpa.DataAlertDaoJpa", "int:int", "siteId:id", "", "com.elverel.domain.content.dataalerts.IDataAlert"), 109);
    }
}

/*
 * Reads, counts and deletes subscription rows through JPA. Simple lookups use JPQL on the
 * Subscription entity, while the listings that span view, workbook and flow subscriptions are
 * hand-built native SQL. The count and job-run-detail methods fill a QueryParams object and turn
 * it into an AND-prefixed filter that is appended to each branch of a UNION ALL. The same object
 * then binds its values onto the finished native query. The job-run-detail listing wraps the union
 * in a ranking query that keeps one row per subscription, sorts and pages it, and maps each
 * positional row to a domain object. Bulk deletes flush pending entity changes before they run.
 */
package com.elverel.domain.subscription.dao;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.FilterParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.util.OrderClauseHelper;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionWithJobRunDetails;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.backgroundjobs.SubscriptionWithJobRunDetails;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.utils.LUIDValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring repository over the Subscription entity. The base class receives the entity type and
 * supplies m_entityManager and the queryFor... helpers used throughout.
 */
@Repository
public class SubscriptionDaoJpa extends BaseDaoJpa<Subscription> implements ISubscriptionDao {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Maps the sort keys accepted by the job-run-detail listing to column names of the ranked
     * derived table. For example, a sort on targetName orders by the name column, which holds the
     * view, workbook or flow name depending on the branch. Keys such as userName, creatorName,
     * scheduleName and siteName refer to columns kept in the inner scdr table, not in the outer
     * select list.
     */
    private static final ImmutableMap<String, String> ORDER_CLAUSES =
            new ImmutableMap.Builder<String, String>()
                    .put("id", "id")
                    .put("subject", "subject")
                    .put("lastSentAt", "last_sent")
                    .put("runNextAt", "run_next_at")
                    .put("scheduleName", "schedule_name")
                    .put("siteName", "site_name")
                    .put("userName", "user_name")
                    .put("targetName", "name")
                    .put("creatorName", "creator_name")
                    .build();

    /**
     * Passes the entity class to the base DAO so its generic helpers query Subscription.
     */
    protected SubscriptionDaoJpa() {
        super(Subscription.class);
    }

    /**
     * Reuses getByIds with a one-element list. A missing id already raises NotFoundException
     * there, with a generic message. Any other result than exactly one entity that gets past that
     * call is reported here with the requested id in the message.
     */
    @Override
    public Subscription getById(int id) throws NotFoundException {
        final List<Subscription> subscriptions = getByIds(Arrays.asList(id));
        if (subscriptions.size() != 1) {
            final String msg = String.format("Invalid SubscriptionId:%d", id);
            m_logger.info(msg);
            throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, msg);
        }
        return subscriptions.get(0);
    }

    /**
     * Loads all requested ids through the inherited findByIds and treats any shortfall as not
     * found; the exception does not say which id was missing. The method is read-only, and
     * noRollbackFor keeps the thrown NotFoundException from marking a surrounding transaction for
     * rollback.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> getByIds(Collection<Integer> ids) throws NotFoundException {
        final List<Subscription> subscriptions = findByIds(ids);
        // A size comparison decides the outcome. For example, ids {3, 8} where only 3 exists gives
        // one entity against two ids, so the call throws.
        if (subscriptions.size() < ids.size()) {
            final String msg = "Unable to find SubscriptionId";
            m_logger.info(msg);
            throw new NotFoundException(CommonErrorCode.SUBSCRIPTION_NOT_FOUND, msg);
        }
        return subscriptions;
    }

    /**
     * Projects the message id of each matching subscription with a JPQL IN query. There is no
     * DISTINCT, so two subscriptions that share a message yield that id twice. The path navigation
     * to subscriptionMessage implies an inner join, so subscriptions without a message contribute
     * nothing.
     */
    @Override
    @Transactional
    public List<Integer> getMessageIds(Collection<Integer> subscriptionIds) throws NotFoundException {
        // Null or empty input returns a fresh empty list, so no query is built with an empty IN
        // list.
        if (subscriptionIds == null || subscriptionIds.isEmpty()) {
            return new ArrayList<>();
        }

        m_logger.info("Retrieving messages for subscriptions {}", subscriptionIds.toString());
        // The whole collection is bound as one parameter and JPA expands it into the IN list.
        final TypedQuery<Integer> typedQuery = m_entityManager.createQuery("SELECT s.subscriptionMessage.id FROM Subscription s WHERE s.id IN (:subIds)", Integer.class)
                .setParameter("subIds", subscriptionIds);
        final List<Integer> res = typedQuery.getResultList();
        m_logger.info("Found messages ids:{}", res);
        return res;
    }

    /**
     * Returns only the listed subscriptions that also belong to the given site, ordered by id. Ids
     * that are unknown or belong to another site are dropped without error, so the result can be
     * shorter than the input.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findByIds(int siteId, List<Integer> subscriptionIds) {
        // An empty id list short-circuits so the IN clause never receives an empty collection.
        if (subscriptionIds.isEmpty()) {
            return new ArrayList<>();
        } else {
            return queryForMultipleResults(
                    "SELECT s from Subscription s "
                    + "WHERE s.siteId = ?1 "
                    + "AND s.id IN (?2) "
                    + "ORDER BY s.id",
                    siteId, subscriptionIds);
        }
    }

    /**
     * Single-id form of the site-scoped lookup. It returns null instead of throwing when the id is
     * unknown or belongs to another site.
     */
    @Override
    public Subscription findById(int siteId, int subscriptionId) {
        final List<Subscription> results = findByIds(siteId, Lists.newArrayList(subscriptionId));
        if (results.size() == 1) {
            return results.get(0);
        } else {
            // We handle invalid subscription ids just like ones that don't exist
            return null;
        }
    }

    /**
     * Gets subscriptions for the specified target.
     * @param targetId The target id targets will have.  Only subscriptions matching this targetId will be returned.
     * @param targetType The target type targets will have.  Only subscriptions matching this targetType will be returned.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findAllByTarget(int targetId, ISubscription.TargetType targetType) {
        // Both targetId and targetType must match; the results are ordered by id so repeated calls
        // return the same order.
        return queryForMultipleResults(
                "SELECT s from Subscription s "
                + "WHERE s.targetId = ?1 "
                + "AND s.targetType = ?2 "
                + "ORDER BY s.id",
                targetId, targetType);
    }

    /**
     * Filters through the schedule association across every site, ordered by id.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findAllByScheduleId(int scheduleId) {
        return queryForMultipleResults(
                "SELECT s " +
                "FROM Subscription s " +
                "WHERE s.schedule.id = ?1 " +
                "ORDER BY s.id", scheduleId);
    }


    /**
     * Parses the textual LUID before any database access.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Subscription findByLuid(int siteId, String luidStr) {
        final UUID luid = LUIDValidator.parseLuid(luidStr);
        // A string that LUIDValidator rejects gives null straight away; otherwise the match also
        // requires the given site, so a valid LUID from another site does not match.
        if (luid == null) {
            return null;
        }
        return queryForSingleResult(
                "SELECT s FROM Subscription s "
                        + "WHERE s.luidUUID = ?1 AND s.siteId = ?2",
                luid, siteId);
    }

    /**
     * Loads every subscription of the user across all sites, ordered by id, and then initializes
     * three lazy collections while the read-only transaction is still open.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findAllByUserId(int userId) {
        List<Subscription> subscriptions = queryForMultipleResults("SELECT s FROM Subscription s " +
                                                                    "WHERE s.userId = ?1 ORDER BY s.id", userId);
        // below is needed for populating lazy loaded collections before session is detached
        for (Subscription s : subscriptions) {
            // Calling size() is what triggers each load. Removing one of these calls leaves that
            // collection uninitialized for callers that read it after the method returns.
            s.getSubscriptionCustomizedViews().size();
            s.getSubscriptionViews().size();
            s.getSubscriptionWorkbooks().size();
        }
        return subscriptions;
    }

    /**
     * Counts by creatorId, not userId, across every site.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public long countAllCreatedByUserId(int creatorId) {
        return queryForCount("SELECT COUNT (s) FROM Subscription s WHERE s.creatorId = ?1", creatorId);
    }

    /**
     * The userId argument is compared with creatorId, within one site, ordered by id.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> getAllCreatedByUserId(int siteId, int userId) {
        return queryForMultipleResults("SELECT s from Subscription s " +
                "WHERE s.siteId = ?1 AND s.creatorId = ?2 ORDER BY s.id", siteId, userId);
    }

    /**
     * The targetId filter has three states. Null means no target restriction. An empty list means
     * nothing can match, so an empty result returns at once. A non-empty list adds an IN clause.
     * For example, filter values "12", "12" and "40" become the set {12, 40}. A non-numeric value
     * makes Integer.valueOf throw NumberFormatException.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findByUserIdAndTargetType(int userId, ISubscription.TargetType targetType, FilterParams filterParams) {
        final List<String> targetIdStrings = filterParams.getInValue("targetId");
        if (targetIdStrings != null && targetIdStrings.isEmpty()) {
            return new ArrayList<>();
        }

        // The IN clause and its binding below are both conditioned on targetIdStrings being
        // non-null, so the named parameter is bound only when the query text contains it.
        final String queryString = "SELECT s FROM Subscription s WHERE s.userId = :userId AND s.targetType = :targetType "
                + (targetIdStrings != null
                ? "AND s.targetId IN (:targetIds) "
                : " ");
        final Query query =
                m_entityManager.createQuery(queryString)
                        .setParameter("userId", userId)
                        .setParameter("targetType", targetType);
        if (targetIdStrings != null) {
            final Set<Integer> targetIds =
                    targetIdStrings.stream()
                    .map(Integer::valueOf)
                    .collect(Collectors.toSet());
            // A Set removes repeated ids before they reach the IN list.
            query.setParameter("targetIds", targetIds);
        }

        // The untyped Query returns a raw List, hence the suppressed unchecked assignment.
        @SuppressWarnings("unchecked")
        final List<Subscription> result = query.getResultList();
        return result;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findBySiteIdAndTargetType(int siteId, ISubscription.TargetType targetType) {
        // There is no ORDER BY here, so the row order is left to the database.
        return queryForMultipleResults("SELECT s FROM Subscription s WHERE s.siteId = ?1 AND s.targetType = ?2", siteId, targetType);
    }

    /**
     * Returns a map from target id to the number of its subscriptions in the site for one target
     * type. Targets without subscriptions are absent from the map rather than mapped to zero.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Map<Integer, Long> countPerTargetIdBySiteIdAndTargetType(int siteId, ISubscription.TargetType targetType) {
        final String queryString =
                "SELECT s.targetId, COUNT(s) FROM Subscription s "
                + "WHERE s.siteId = :siteId "
                + "AND s.targetType = :targetType "
                + "GROUP BY s.targetId";
        final TypedQuery<Object[]> query = m_entityManager
                .createQuery(queryString, Object[].class)
                .setParameter("siteId", siteId)
                .setParameter("targetType", targetType);

        final List<Object[]> resultList = query.getResultList();
        // GROUP BY yields one row per targetId, so Collectors.toMap never sees a duplicate key. A
        // JPQL COUNT result is a Long, which matches the cast on the second column.
        return resultList.stream()
                .collect(
                        Collectors.toMap(
                                row -> ((Integer) row[0]),
                                row -> (Long) row[1]
                        )
                );
    }

    /**
     * Splits on a null subject because an equality test against NULL never matches in SQL. The
     * null branch uses IS NULL so subscriptions without a subject can still be found for the user
     * and schedule.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findAllByUserScheduleSubject(int userId, int scheduleId, String subject) {
        if (subject == null) {
            return queryForMultipleResults("SELECT s FROM Subscription s " +
                    "WHERE s.userId = ?1 AND s.schedule.id = ?2 " +
                    "AND s.subject IS NULL " +
                    "ORDER BY s.id", userId, scheduleId);
        } else {
            return queryForMultipleResults("SELECT s FROM Subscription s " +
                    "WHERE s.userId = ?1 AND s.schedule.id = ?2 " +
                    "AND s.subject = ?3 " +
                    "ORDER BY s.id", userId, scheduleId, subject);
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findAllByScheduleIdInSite(int siteId, int scheduleId) {
        // Site-scoped form of findAllByScheduleId, ordered by id.
        return queryForMultipleResults("SELECT s FROM Subscription s WHERE s.siteId = ?1 AND s.schedule.id = ?2 ORDER BY s.id", siteId, scheduleId);
    }

    /**
     * Bulk JPQL delete that returns the number of rows removed. An empty collection returns 0
     * without issuing a statement.
     */
    @Override
    public int deleteSubscriptionByIds(Collection<Integer> ids) {
        if (ids.isEmpty()) {
            return 0;
        }
        m_logger.info("Deleting subscription ids {}", ids.toString());
        // Flushing first writes pending changes of managed entities to the database before the
        // bulk statement runs. A bulk delete bypasses the persistence context, so entities already
        // loaded for these ids stay in it after the rows are gone.
        m_entityManager.flush();
        return m_entityManager.createQuery("DELETE FROM Subscription s WHERE s.id IN (:ids)")
                .setParameter("ids", ids).executeUpdate();
    }

    /**
     * Removes every subscription of the schedule with one bulk statement after the same flush; the
     * affected-row count is discarded.
     */
    @Override
    public void deleteBySchedule(int scheduleId) {
        m_entityManager.flush();
        m_entityManager.createQuery("DELETE FROM Subscription s WHERE s.schedule.id = :scheduleId")
                .setParameter("scheduleId", scheduleId)
                .executeUpdate();
    }

    /**
     * Returns one subscription id per link between a subscription and one of the given customized
     * views. Without DISTINCT, a subscription linked to two of those views appears twice. Null or
     * empty input returns an empty list before the IN query is built.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Integer> getSubscriptionsIdsByCustomizedViews(Set<Integer> customizedViewIds) {
        if (customizedViewIds == null || customizedViewIds.isEmpty()) {
            return new ArrayList<>();
        }
        final String queryString = "SELECT scv.subscription.id FROM SubscriptionCustomizedView scv" +
                " WHERE scv.customizedViewId IN (:customizedViewIds) ";
        final TypedQuery<Integer> typedQuery = m_entityManager.createQuery(queryString, Integer.class);
        typedQuery.setParameter("customizedViewIds", customizedViewIds);
        return typedQuery.getResultList();
    }

    /**
     * Counts flow subscriptions only. targetId becomes the flow filter, whose f alias exists only
     * in the flow branch, so the view and workbook branches are not included. Each null argument
     * simply adds no filter.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public int getSubscriptionCountForFlow(Integer siteId, Integer scheduleId, Integer targetId, Integer userId) {
        final QueryParams queryParams =
                new QueryParams()
                        .setSiteId(siteId)
                        .setScheduleId(scheduleId)
                        .setUserId(userId)
                        .setFlowId(targetId);
        // The filter text reflects only the fields set so far, so it must be built after every
        // setter call.
        final String whereClause = queryParams.getPartialWhereClause();
        final StringBuilder queryStr = new StringBuilder();
        queryStr.append(getFlowSubscriptionCountSubQuery(whereClause));

        return getSubscriptionCount(queryParams, queryStr.toString());
    }

    /**
     * Counts the view and workbook branches filtered on w.id, so a workbook's total includes
     * subscriptions to its individual views as well as to the workbook itself. The flow branch
     * cannot be added because it has no w alias for the workbookId clause.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public int getSubscriptionCountForWorkbook(Integer siteId, Integer scheduleId, Integer targetId, Integer userId) {
        final QueryParams queryParams =
                new QueryParams()
                        .setSiteId(siteId)
                        .setScheduleId(scheduleId)
                        .setUserId(userId)
                        .setWorkbookId(targetId);
        final String whereClause = queryParams.getPartialWhereClause();
        final StringBuilder queryStr = new StringBuilder();
        queryStr.append(getWorkbookSubscriptionCountSubQuery(whereClause));

        return getSubscriptionCount(queryParams, queryStr.toString());
    }

    /**
     * Counts across all three branches with only the site, schedule and user filters, whose
     * aliases si, sch and u exist in every branch. UNION ALL keeps every row, so the total is the
     * sum of rows across branches.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public int getSubscriptionCount(Integer siteId, Integer scheduleId, Integer userId) {
        final QueryParams queryParams =
                new QueryParams()
                        .setSiteId(siteId)
                        .setScheduleId(scheduleId)
                        .setUserId(userId);

        final String whereClause = queryParams.getPartialWhereClause();
        final StringBuilder queryStr = new StringBuilder();
        queryStr.append(getWorkbookSubscriptionCountSubQuery(whereClause));
        // The separator closes the current bracket group and opens the next one. The outer wrapper
        // in getSubscriptionCount(QueryParams, String) supplies the first opening and the last
        // closing bracket.
        queryStr.append(" ) UNION ALL ( ");
        queryStr.append(getFlowSubscriptionCountSubQuery(whereClause));

        return getSubscriptionCount(queryParams, queryStr.toString());
    }

    /**
     * Builds the count-side view text, whose two halves already carry the filter, then the
     * workbook branch with the filter appended after its fixed WHERE. The text is unbalanced on
     * its own and relies on the caller's wrapping brackets.
     */
    private String getWorkbookSubscriptionCountSubQuery(String whereClause) {
        final StringBuilder queryStr = new StringBuilder();

        queryStr.append(constructViewSubscriptionsSubQuery(whereClause));
        queryStr.append(" ) UNION ALL ( ");

        queryStr.append(constructWorkbookSubscriptionsSubQuery());
        queryStr.append(whereClause);

        return queryStr.toString();
    }

    /**
     * Count-side flow branch with the filter appended after its fixed WHERE.
     */
    private String getFlowSubscriptionCountSubQuery(String whereClause) {
        final StringBuilder queryStr = new StringBuilder();

        queryStr.append(constructFlowSubscriptionsSubQuery());
        queryStr.append(whereClause);

        return queryStr.toString();
    }

    /**
     * Wraps the union in a derived table named scd and counts its rows. For the flow-only case the
     * text becomes "SELECT COUNT(scd) FROM ( (" + flow select + filter + " ) ) AS scd". Parameters
     * are bound from the same QueryParams that produced the filter, so every name in the SQL gets
     * a value.
     */
    private int getSubscriptionCount(QueryParams queryParams, String targetQuery) {
        final StringBuilder queryStr = new StringBuilder();
        queryStr.append("SELECT COUNT(scd) FROM ( (");
        queryStr.append(targetQuery);
        queryStr.append(" ) ) AS scd ");

        final Query query = m_entityManager.createNativeQuery(queryStr.toString());
        queryParams.setQueryParameters(query);

        // The Java type of a native count depends on the driver, so the result is read through
        // Number before narrowing to int.
        return ((Number) query.getSingleResult()).intValue();
    }

    /**
     * Unpaged form of the next method; with a null userId it lists the whole site.
     */
    @Override
    public List<Subscription> findBySiteAndUser(
            int siteId,
            Integer userId) {
        return findBySiteAndUser(siteId, userId, null, null);
    }

    /**
     * Without a user id the query covers the whole site; with one, it also filters on userId. Both
     * queries are ordered by id, so successive pages from the paged helper do not overlap or skip
     * rows while the data is unchanged.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Subscription> findBySiteAndUser(
            int siteId,
            Integer userId,
            Integer startIndex,
            Integer maxItems) {
        if (userId == null) {
            return queryForMultipleResultsPaged(startIndex, maxItems,
                    "SELECT s FROM Subscription s WHERE s.siteId = ?1 ORDER BY s.id", siteId);
        } else {
            return queryForMultipleResultsPaged(startIndex, maxItems,
                    "SELECT s FROM Subscription s WHERE s.siteId = ?1 AND s.userId = ?2 ORDER BY s.id", siteId, userId);
        }
    }

    /**
     * Returns the ids of subscriptions in the site that are flagged refreshExtractTriggered for
     * the listed targets of one type. Null or empty targetIds returns an empty list before the IN
     * query is built.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Integer> findExtractBasedBySiteIdTargetIdsAndTargetType(List<Integer> targetIds, ISubscription.TargetType targetType, int siteId) {
        if (targetIds == null || targetIds.isEmpty()) {
            return new ArrayList<>();
        }

        final TypedQuery<Integer> typedQuery = m_entityManager.createQuery(
                "SELECT id FROM Subscription s WHERE s.refreshExtractTriggered = true AND s.siteId = :siteId " +
                        "AND s.targetId IN (:targetIds) AND s.targetType = :targetType",
                Integer.class);
        typedQuery.setParameter("siteId", siteId);
        typedQuery.setParameter("targetIds", targetIds);
        typedQuery.setParameter("targetType", targetType);
        return typedQuery.getResultList();
    }

    /**
     * Lists subscriptions of every target type with their latest run details, filtered by
     * whichever of site, schedule, user and id list are given. The id filter uses sub.id, which
     * every branch has. A null or empty subscriptionIds adds no id filter, because setIdList
     * ignores it; it does not mean an empty result.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetails(int startIndex,
                                                                                  Integer maxItems,
                                                                                  List<SortOrderClause> sortOrderClauses,
                                                                                  Integer siteId,
                                                                                  Integer scheduleId,
                                                                                  Integer userId,
                                                                                  List<Integer> subscriptionIds) {
        final QueryParams queryParams =
                new QueryParams()
                .setSiteId(siteId)
                .setScheduleId(scheduleId)
                .setUserId(userId)
                .setIdList(subscriptionIds);

        final String whereClause = queryParams.getPartialWhereClause();
        final StringBuilder queryStr = new StringBuilder();
        queryStr.append(getWorkbookSubQuery(whereClause));
        queryStr.append(" ) UNION ALL ( ");
        queryStr.append(getFlowSubQuery(whereClause));

        return getSubscriptionsWithJobRunDetails(startIndex, maxItems, sortOrderClauses, queryParams, queryStr.toString());
    }

    /**
     * Same shape as the count-side builder, but with the run-detail column set. That set adds
     * details, consecutive_failure_count, completed_at and the PDF page options needed for ranking
     * and mapping.
     */
    private String getWorkbookSubQuery(String whereClause) {
        final StringBuilder queryStr = new StringBuilder();
        queryStr.append(constructViewSubscriptionsSubQueryWithJobRunDetails(whereClause));
        queryStr.append(" ) UNION ALL ( ");
        queryStr.append(constructWorkbookSubscriptionsSubQueryWithJobRunDetails());
        queryStr.append(whereClause);

        return queryStr.toString();
    }

    /**
     * Flow branch of the detail listing, with the filter appended after its fixed WHERE.
     */
    private String getFlowSubQuery(String whereClause) {
        final StringBuilder queryStr = new StringBuilder();
        queryStr.append(constructFlowSubscriptionsSubQueryWithJobRunDetails());
        queryStr.append(whereClause);

        return queryStr.toString();
    }

    /**
     * Restricts the listing to the view and workbook branches filtered on w.id, so a workbook's
     * listing also contains subscriptions to its views.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetailsForWorkbook(int startIndex,
                                                                                             Integer maxItems,
                                                                                             List<SortOrderClause> sortOrderClauses,
                                                                                             Integer siteId,
                                                                                             Integer scheduleId,
                                                                                             Integer targetId,
                                                                                             Integer userId,
                                                                                             List<Integer> subscriptionIds) {
        final QueryParams queryParams =
                new QueryParams()
                .setSiteId(siteId)
                .setScheduleId(scheduleId)
                .setUserId(userId)
                .setIdList(subscriptionIds)
                .setWorkbookId(targetId);

        final String whereClause = queryParams.getPartialWhereClause();

        final String workbookQueryStr = getWorkbookSubQuery(whereClause);
        return getSubscriptionsWithJobRunDetails(startIndex, maxItems, sortOrderClauses, queryParams, workbookQueryStr);
    }

    /**
     * Flow-only listing with f.id as the target filter. The view and workbook branches are left
     * out because they have no f alias.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetailsForFlow(int startIndex,
                                                                                         Integer maxItems,
                                                                                         List<SortOrderClause> sortOrderClauses,
                                                                                         Integer siteId,
                                                                                         Integer scheduleId,
                                                                                         Integer targetId,
                                                                                         Integer userId,
                                                                                         List<Integer> subscriptionIds) {
        final QueryParams queryParams =
                new QueryParams()
                        .setSiteId(siteId)
                        .setScheduleId(scheduleId)
                        .setUserId(userId)
                        .setIdList(subscriptionIds)
                        .setFlowId(targetId);

        final String whereClause = queryParams.getPartialWhereClause();

        final String flowQueryStr = getFlowSubQuery(whereClause);
        return getSubscriptionsWithJobRunDetails(startIndex, maxItems, sortOrderClauses, queryParams, flowQueryStr);
    }

    /**
     * maxItems must be non-null, since comparing it with 0 unboxes it. A page size of zero returns
     * an empty list without querying. Paging is applied to the ranked and ordered rows, so
     * startIndex counts subscriptions after de-duplication, not raw join rows. Rows that fail
     * conversion are dropped, so a page can hold fewer than maxItems entries.
     */
    private List<ISubscriptionWithJobRunDetails> getSubscriptionsWithJobRunDetails(int startIndex,
                                                                                   Integer maxItems,
                                                                                   List<SortOrderClause> sortOrderClauses,
                                                                                   QueryParams queryParams,
                                                                                   String targetQueryStr) {
        if (maxItems == 0) {
            return new ArrayList<>();
        }

        final StringBuilder queryStr = getSubscriptionWithJobRunDetailsSqlStatement(sortOrderClauses, targetQueryStr);

        final Query query = m_entityManager.createNativeQuery(queryStr.toString());
        queryParams.setQueryParameters(query);
        query.setFirstResult(startIndex);
        query.setMaxResults(maxItems);
        final List<Object[]> resultSet = query.getResultList();
        return extractSubscriptionWithRunDetailsFromResultSet(resultSet);
    }

    /**
     * Builds two layers around the union. scd is the raw union; scdr numbers each subscription
     * id's rows by completed_at, newest first, as recency_rank; the outer select keeps rank 1
     * only. For example, three joined task rows completed at 10:00, 12:00 and 11:00 leave only the
     * 12:00 row. The outer column order is positional, and the row mapper reads it by index.
     */
    private StringBuilder getSubscriptionWithJobRunDetailsSqlStatement(List<SortOrderClause> sortOrderClauses,
                                                                       String targetQuery) {
        final StringBuilder queryStr = new StringBuilder();

        // Moving or adding an outer column shifts every later index read in
        // extractSubscriptionWithRunDetailsFromResultSet. text(luid) delivers the LUID as a string
        // at index 7.
        queryStr.append("SELECT " +
                                        "id, " +
                                        "schedule_id, " +
                                        "name, " +
                                        "subject, " +
                                        "site_id, " +
                                        "user_id, " +
                                        "last_sent, " +
                                        "text(luid), " +
                                        "run_next_at, " +
                                        "target_type, " +
                                        "target_id, " +
                                        "can_specify_data_condition, " +
                                        "repository_url, " +
                                        "url_id, " +
                                        "customized_view_owner_id, " +
                                        "data_condition_type, " +
                                        "creator_id, " +
                                        "content_has_user_references, " +
                                        "attach_pdf, " +
                                        "details, " +
                                        "consecutive_failure_count, " +
                                        "attach_image, " +
                                        "is_refresh_extract_triggered, " +
                                        "target_friendly_name, " +
                                        "page_orientation, " +
                                        "page_size_option, " +
                                        "customized_view_luid " +
                                    "FROM (" +
                                        "SELECT " +
                                            "id, " +
                                            "schedule_id, " +
                                            "name, " +
                                            "subject, " +
                                            "site_id," +
                                            " user_id," +
                                            " last_sent, " +
                                            "luid, " +
                                            "run_next_at, " +
                                            "target_type, " +
                                            "target_id, " +
                                            "can_specify_data_condition, " +
                                            "repository_url, " +
                                            "url_id, " +
                                            "customized_view_owner_id, " +
                                            "customized_view_luid, " +
                                            "data_condition_type, " +
                                            "creator_id, " +
                                            "content_has_user_references, " +
                                            "attach_pdf, " +
                                            "details, " +
                                            "consecutive_failure_count, " +
                                            "completed_at, " +
                                            " ROW_NUMBER() OVER(PARTITION BY id ORDER BY completed_at DESC) AS recency_rank, " +
                                            "user_name, " +
                                            "creator_name, " +
                                            "schedule_name, " +
                                            "site_name, " +
                                            "attach_image, " +
                                            "is_refresh_extract_triggered, " +
                                            "target_friendly_name, " +
                                            "page_orientation, " +
                                            "page_size_option " +
                                        "FROM ( (");
        // The target query arrives without its outer brackets. "( (" before it and " ) )" after it
        // balance the " ) UNION ALL ( " separators it contains.
        queryStr.append(targetQuery);
        queryStr.append(" ) ) AS scd ");

        // The rank filter sits outside the window query because a window function's result cannot
        // be tested in the WHERE of the same SELECT.
        queryStr.append(") AS scdr WHERE recency_rank = 1 ");

        // Ordering follows the rank filter, and paging is set on the query afterwards, so sorting
        // and paging both apply to one row per subscription.
        queryStr.append(OrderClauseHelper.buildOrderClause(ORDER_CLAUSES, sortOrderClauses));
        return queryStr;
    }

    /**
     * Workbook branch with run details. Subscriptions reach workbooks through
     * subscriptions_workbooks, matched on repository URL and site. Site, recipient user and that
     * user's system user are inner joins, so a subscription lacking any of them is left out.
     * Creator, schedule, task, latest run and PDF options are left joins and yield NULL when
     * absent. run_next_at is filled only when the schedule is active.
     */
    private static String constructWorkbookSubscriptionsSubQueryWithJobRunDetails() {
        final StringBuilder queryStr = new StringBuilder();
        // UNION ALL pairs columns by position and takes the names from its first branch, so this
        // list must keep the same columns in the same order as the view and flow branches.
        queryStr.append("SELECT sub.id AS id, " +
                                    "sub.schedule_id AS schedule_id, " +
                                    "w.name AS name, " +
                                    "sub.subject AS subject, " +
                                    "sub.site_id AS site_id, " +
                                    "sub.user_id AS user_id, " +
                                    "sub.creator_id AS creator_id, " +
                                    "sub.last_sent AS last_sent, " +
                                    "sub.luid AS luid, " +
                                    "sub.data_condition_type AS data_condition_type, " +
                                    " sub.content_has_user_references AS content_has_user_references, " +
                                     " sub.attach_pdf AS attach_pdf, " +
                                     " sub.attach_image as attach_image, " +
                                     "sub.is_refresh_extract_triggered AS is_refresh_extract_triggered, " +
                                    "CASE WHEN sch.active = true THEN sch.run_next_at ELSE NULL END AS run_next_at, " +
                                    "'workbook' AS target_type, " +
                                    "w.id AS target_id, " +
                                    "false AS can_specify_data_condition, " +
                                    "sw.repository_url AS repository_url, " +
                                    "NULL AS url_id, " +
                                    "NULL AS customized_view_owner_id, " +
                                     " NULL AS customized_view_luid, " +
                                     " sch.name AS schedule_name, " +
                                    "si.name AS site_name, " +
                                    "su.friendly_name AS user_name, " +
                                    "su2.friendly_name AS creator_name, " +
                                    "mrsr.details AS details, " +
                                    "t.consecutive_failure_count AS consecutive_failure_count, " +
                                    "mrsr.completed_at AS completed_at, " +
                                     "NULL AS target_friendly_name, " +
                                    "pso.pdf_page_orientation AS page_orientation, " +
                                    "pso.pdf_page_size_option AS page_size_option " +
                                "FROM workbooks AS w " +
                                        "INNER JOIN subscriptions_workbooks AS sw " +
                                            "ON sw.repository_url = w.repository_url AND sw.site_id = w.site_id " +
                                        "INNER JOIN subscriptions AS sub ON sw.subscription_id = sub.id " +
                                        "INNER JOIN sites AS si ON si.id = sub.site_id " +
                                        "INNER JOIN users AS u ON u.id = sub.user_id " +
                                        "INNER JOIN system_users AS su ON su.id = u.system_user_id " +
                                        "LEFT JOIN users AS u2 ON u2.id = sub.creator_id " +
                                        "LEFT JOIN system_users AS su2 ON su2.id = u2.system_user_id " +
                                        "LEFT JOIN schedules AS sch ON sch.id = sub.schedule_id " +
                                        "LEFT JOIN tasks AS t ON t.obj_id = sub.id " +
                                        "LEFT JOIN most_recent_subscription_runs AS mrsr ON mrsr.subscription_id = sub.id " +
                                        "LEFT JOIN pdf_subscription_options AS pso ON pso.subscription_id = sub.id " +
                                "WHERE sub.id > 0 ");
        // The fixed "WHERE sub.id > 0" gives the AND-prefixed filter a place to attach, and it
        // also leaves out rows with an id of zero or below.
        return queryStr.toString();
    }

    /**
     * Flow branch with run details. Subscriptions reach flows through subscriptions_flows and
     * flow_run_specs. The task join matches both the run spec and the subscription's schedule, and
     * sch is the task's schedule, so the scheduleId filter tests that. When a linked_task_steps
     * row is joined, schedule id, name and next run come from the linked task's schedule instead.
     * Testing t.obj_type in the WHERE drops rows that have no joined task, despite the LEFT JOIN.
     */
    private static String constructFlowSubscriptionsSubQueryWithJobRunDetails() {
        final StringBuilder queryStr = new StringBuilder();

        // name prefers the output step's name over the flow name. last_sent and completed_at
        // prefer the task's last successful completion over the flow run's completion time.
        // details and the page options are NULL for flows.
        queryStr.append("SELECT sub.id AS id, " +
                                    "CASE WHEN lts is not NULL THEN schlt.id ELSE sch.id END AS schedule_id, " +
                                    "CASE WHEN fos.name is not NULL THEN fos.name ELSE f.name END AS name, " +
                                    "sub.subject AS subject, " +
                                    "sub.site_id AS site_id, " +
                                    "sub.user_id AS user_id, " +
                                    "sub.creator_id AS creator_id, " +
                                    "CASE WHEN t.last_success_completed_at is not NULL THEN t.last_success_completed_at ELSE fr.completed_at END AS last_sent, " +
                                    "sub.luid AS luid, " +
                                    "sub.data_condition_type AS data_condition_type, " +
                                    " sub.content_has_user_references AS content_has_user_references, " +
                                     " sub.attach_pdf AS attach_pdf, " +
                                     " sub.attach_image as attach_image, " +
                                     "sub.is_refresh_extract_triggered AS is_refresh_extract_triggered, " +
                                    "CASE WHEN lts is not NULL THEN schlt.run_next_at ELSE sch.run_next_at END AS run_next_at, " +
                                    "'flow' AS target_type, " +
                                    "f.id AS target_id, " +
                                    "false AS can_specify_data_condition, " +
                                    "NULL AS repository_url, " +
                                    "NULL AS url_id, " +
                                    "NULL AS customized_view_owner_id, " +
                                     " NULL AS customized_view_luid, " +
                                     " CASE WHEN lts is not NULL THEN schlt.name ELSE sch.name END AS schedule_name, " +
                                    "si.name AS site_name, " +
                                    "su.friendly_name AS user_name, " +
                                    "su2.friendly_name AS creator_name, " +
                                    "NULL AS details, " +
                                    "t.consecutive_failure_count AS consecutive_failure_count, " +
                                    "CASE WHEN t.last_success_completed_at is not NULL THEN t.last_success_completed_at ELSE fr.completed_at END AS completed_at, " +
                                    "NULL AS target_friendly_name, " +
                                    "NULL AS page_orientation, " +
                                    "NULL AS page_size_option " +
                                "FROM flow_run_specs AS frs " +
                                        "INNER JOIN subscriptions_flows AS sf ON sf.flow_run_spec_id = frs.id " +
                                        "INNER JOIN flows AS f ON f.id = frs.flow_id AND sf.site_id = f.site_id " +
                                        "INNER JOIN subscriptions AS sub ON sf.subscription_id = sub.id " +
                                        "INNER JOIN sites AS si ON si.id = sub.site_id " +
                                        "INNER JOIN users AS u ON u.id = sub.user_id " +
                                        "INNER JOIN system_users AS su ON su.id = u.system_user_id " +
                                        "LEFT JOIN flow_output_steps AS fos ON fos.id = sf.output_id " +
                                        "LEFT JOIN users AS u2 ON u2.id = sub.creator_id " +
                                        "LEFT JOIN system_users AS su2 ON su2.id = u2.system_user_id " +
                                        "LEFT JOIN tasks AS t ON t.obj_id = sf.flow_run_spec_id AND t.schedule_id = sub.schedule_id " +
                                        "LEFT JOIN flow_runs AS fr ON fr.flow_id = f.id AND fr.task_id = t.id " +
                                        "LEFT JOIN schedules AS sch ON sch.id = t.schedule_id " +
                                        "LEFT JOIN linked_task_steps AS lts ON t.id = lts.task_id " +
                                        "LEFT JOIN tasks AS tt ON tt.obj_id = lts.linked_task_id AND tt.obj_type = 'LinkedTask' " +
                                        "LEFT JOIN schedules AS schlt ON schlt.id = tt.schedule_id " +
                                "WHERE sub.id > 0 AND t.obj_type = 'FlowRunSpec' ");
        return queryStr.toString();
    }

    /**
     * View branch with run details, split by the cvd table of links between subscriptions and
     * customized views. The first half takes view subscriptions with no such link and leaves the
     * customized-view columns NULL. The second half joins cvd to fill url_id, owner and LUID. cvd
     * is defined at the head of this text, so callers put this text first in its bracket group.
     */
    private static String constructViewSubscriptionsSubQueryWithJobRunDetails(String whereClause) {
        final StringBuilder queryStr = new StringBuilder();

        queryStr.append(" WITH cvd AS (" +

                             "SELECT cv.url_id AS url_id," +
                                  " scv.subscription_id AS subscription_id," +
                                  " cv.name AS name," +
                                  " cv.creator_id as customized_view_owner_id," +
                                  " CAST (cv.luid AS character varying(255)) AS customized_view_luid," +
                                  " cv.created_by_feature AS created_by_feature" +
                              " FROM subscriptions_customized_views AS scv" +
                              " INNER JOIN customized_views AS cv ON cv.id = scv.customized_view_id" +
                            ") ");


        // For a view, repository_url joins the workbook URL and the sheet id with a slash, so
        // workbook "Sales" and sheet "Summary" give "Sales/Summary". can_specify_data_condition is
        // true only for the sheet types view and dashboard.
        queryStr.append("SELECT sub.id AS id, " +
                                    "sub.schedule_id AS schedule_id, " +
                                    "v.name AS name, " +
                                    " sub.subject AS subject, " +
                                    "sub.site_id AS site_id, " +
                                    "sub.user_id AS user_id, " +
                                    "sub.creator_id AS creator_id, " +
                                    "sub.last_sent AS last_sent, " +
                                    "sub.luid AS luid, " +
                                    "sub.data_condition_type AS data_condition_type, " +
                                    " sub.content_has_user_references AS content_has_user_references, " +
                                     " sub.attach_pdf AS attach_pdf, " +
                                     " sub.attach_image AS attach_image, " +
                                     " sub.is_refresh_extract_triggered AS is_refresh_extract_triggered, " +
                                    "CASE WHEN sch.active = true THEN sch.run_next_at ELSE NULL END AS run_next_at, " +
                                    "'view' AS target_type, " +
                                    "v.id AS target_id, " +
                                    "CASE WHEN v.sheettype IN ('view', 'dashboard') THEN true ELSE false END " +
                                        "AS can_specify_data_condition, " +
                                    "CONCAT(w.repository_url, '/', v.sheet_id) AS repository_url, " +
                                    "NULL AS url_id, " +
                                    "NULL customized_view_owner_id, " +
                                     "NULL customized_view_luid, " +
                                     "sch.name AS schedule_name, " +
                                    "si.name AS site_name, " +
                                    "su.friendly_name AS user_name, " +
                                    "su2.friendly_name AS creator_name, " +
                                    "mrsr.details AS details, " +
                                    "t.consecutive_failure_count AS consecutive_failure_count, " +
                                    "mrsr.completed_at AS completed_at, " +
                                    " NULL AS target_friendly_name, " +
                                    "pso.pdf_page_orientation AS page_orientation, " +
                                    "pso.pdf_page_size_option AS page_size_option " +
                                "FROM workbooks AS w " +
                                        "INNER JOIN views AS v ON v.workbook_id = w.id " +
                                        "INNER JOIN sites AS si ON si.id = w.site_id " +
                                        "INNER JOIN subscriptions_views AS sv ON sv.repository_url = v.repository_url " +
                                        "INNER JOIN subscriptions AS sub ON sv.subscription_id = sub.id AND w.site_id = sub.site_id " +
                                        "INNER JOIN users AS u ON u.id = sub.user_id " +
                                        "LEFT JOIN users AS u2 ON u2.id = sub.creator_id " +
                                        "INNER JOIN system_users AS su ON su.id = u.system_user_id " +
                                        "LEFT JOIN system_users AS su2 ON su2.id = u2.system_user_id " +
                                        "LEFT JOIN schedules AS sch ON sch.id = sub.schedule_id " +
                                        "LEFT JOIN tasks AS t ON t.obj_id = sub.id " +
                                        "LEFT JOIN most_recent_subscription_runs AS mrsr ON mrsr.subscription_id = sub.id " +
                                        "LEFT JOIN pdf_subscription_options AS pso ON pso.subscription_id = sub.id " +
                                "WHERE sub.id > 0 AND sub.id NOT IN ( SELECT DISTINCT subscription_id FROM cvd ) ");
        // Each half has its own WHERE, so the filter is appended to both halves rather than once.
        queryStr.append(whereClause);

        // The second half is bracketed here and closed at the end of the method, while the group
        // this text started in is closed by the caller's separator.
        queryStr.append(" UNION ALL ( ");

        // Same column list as the first half in the same order. cvd supplies the customized-view
        // columns, and target_friendly_name carries the view name only when created_by_feature
        // equals 1.
        queryStr.append("SELECT sub.id AS id, " +
                                   "sub.schedule_id AS schedule_id, " +
                                   "cvd.name AS name, " +
                                   " sub.subject AS subject, " +
                                   "sub.site_id AS site_id, " +
                                   "sub.user_id AS user_id, " +
                                   "sub.creator_id AS creator_id, " +
                                   "sub.last_sent AS last_sent, " +
                                   "sub.luid AS luid, " +
                                   "sub.data_condition_type AS data_condition_type, " +
                                   " sub.content_has_user_references AS content_has_user_references, " +
                                   " sub.attach_pdf AS attach_pdf, " +
                                   " sub.attach_image AS attach_image, " +
                                   " sub.is_refresh_extract_triggered AS is_refresh_extract_triggered, " +
                                   "CASE WHEN sch.active = true THEN sch.run_next_at ELSE NULL END AS run_next_at, " +
                                   "'view' AS target_type, " +
                                   "v.id AS target_id, " +
                                   "CASE WHEN v.sheettype IN ('view', 'dashboard') THEN true ELSE false END " +
                                   "AS can_specify_data_condition, " +
                                   "CONCAT(w.repository_url, '/', v.sheet_id) AS repository_url, " +
                                   "cvd.url_id AS url_id, " +
                                   "cvd.customized_view_owner_id AS customized_view_owner_id, " +
                                   "cvd.customized_view_luid AS customized_view_luid, " +
                                   "sch.name AS schedule_name, " +
                                   "si.name AS site_name, " +
                                   "su.friendly_name AS user_name, " +
                                   "su2.friendly_name AS creator_name, " +
                                    "mrsr.details AS details, " +
                                    "t.consecutive_failure_count AS consecutive_failure_count, " +
                                    "mrsr.completed_at AS completed_at, " +
                                    "CASE WHEN cvd.created_by_feature = 1 THEN v.name ELSE NULL END AS target_friendly_name, " +
                                    "pso.pdf_page_orientation AS page_orientation, " +
                                    "pso.pdf_page_size_option AS page_size_option " +
                               "FROM workbooks AS w " +
                                       "INNER JOIN views AS v ON v.workbook_id = w.id " +
                                       "INNER JOIN sites AS si ON si.id = w.site_id " +
                                       "INNER JOIN subscriptions_views AS sv ON sv.repository_url = v.repository_url " +
                                       "INNER JOIN subscriptions AS sub ON sv.subscription_id = sub.id AND w.site_id = sub.site_id " +
                                       "INNER JOIN users AS u ON u.id = sub.user_id " +
                                       "LEFT JOIN users AS u2 ON u2.id = sub.creator_id " +
                                       "INNER JOIN system_users AS su ON su.id = u.system_user_id " +
                                       "LEFT JOIN system_users AS su2 ON su2.id = u2.system_user_id " +
                                       "INNER JOIN cvd ON sub.id = cvd.subscription_id " +
                                       " LEFT JOIN schedules AS sch ON sch.id = sub.schedule_id " +
                                       "LEFT JOIN tasks AS t ON t.obj_id = sub.id " +
                                       "LEFT JOIN most_recent_subscription_runs AS mrsr ON mrsr.subscription_id = sub.id " +
                                       "LEFT JOIN pdf_subscription_options AS pso ON pso.subscription_id = sub.id " +
                               "WHERE sub.id > 0 ");
        queryStr.append(whereClause);
        queryStr.append(" ) ");
        return queryStr.toString();
    }

    /**
     * Count-side copy of the view branch. It has the same cvd split and joins on workbooks, views,
     * sites, users and schedules, but it joins no tasks, latest runs or PDF options and carries no
     * run-detail columns. Its filterable aliases sub, si, sch, w and u must stay in step with the
     * detail variant so the same filter text fits both.
     */
    private static String constructViewSubscriptionsSubQuery(String whereClause) {
        final StringBuilder queryStr = new StringBuilder();

        queryStr.append(" WITH cvd AS (" +

                "SELECT cv.url_id AS url_id," +
                " scv.subscription_id AS subscription_id," +
                " cv.name AS name," +
                " cv.creator_id as customized_view_owner_id," +
                " CAST (cv.luid AS character varying(255)) AS customized_view_luid," +
                " cv.created_by_feature AS created_by_feature" +
                " FROM subscriptions_customized_views AS scv" +
                " INNER JOIN customized_views AS cv ON cv.id = scv.customized_view_id" +
                ") ");


        queryStr.append("SELECT sub.id AS id, " +
                "sub.schedule_id AS schedule_id, " +
                "v.name AS name, " +
                " sub.subject AS subject, " +
                "sub.site_id AS site_id, " +
                "sub.user_id AS user_id, " +
                "sub.creator_id AS creator_id, " +
                "sub.last_sent AS last_sent, " +
                "sub.luid AS luid, " +
                "sub.data_condition_type AS data_condition_type, " +
                " sub.content_has_user_references AS content_has_user_references, " +
                " sub.attach_pdf AS attach_pdf, " +
                " sub.attach_image AS attach_image," +
                " sub.is_refresh_extract_triggered AS is_refresh_extract_triggered, " +
                "CASE WHEN sch.active = true THEN sch.run_next_at ELSE NULL END AS run_next_at, " +
                "'view' AS target_type, " +
                "v.id AS target_id, " +
                "CASE WHEN v.sheettype IN ('view', 'dashboard') THEN true ELSE false END " +
                "AS can_specify_data_condition, " +
                "CONCAT(w.repository_url, '/', v.sheet_id) AS repository_url, " +
                "NULL AS url_id, " +
                "NULL customized_view_owner_id, " +
                "NULL customized_view_luid, " +
                "sch.name AS schedule_name, " +
                "si.name AS site_name, " +
                "su.friendly_name AS user_name, " +
                "su2.friendly_name AS creator_name, " +
                "NULL AS target_friendly_name " +
                "FROM workbooks AS w " +
                "INNER JOIN views AS v ON v.workbook_id = w.id " +
                "INNER JOIN sites AS si ON si.id = w.site_id " +
                "INNER JOIN subscriptions_views AS sv ON sv.repository_url = v.repository_url " +
                "INNER JOIN subscriptions AS sub ON sv.subscription_id = sub.id AND w.site_id = sub.site_id " +
                "INNER JOIN users AS u ON u.id = sub.user_id " +
                "LEFT JOIN users AS u2 ON u2.id = sub.creator_id " +
                "INNER JOIN system_users AS su ON su.id = u.system_user_id " +
                "LEFT JOIN system_users AS su2 ON su2.id = u2.system_user_id " +
                "LEFT JOIN schedules AS sch ON sch.id = sub.schedule_id " +
                "WHERE sub.id > 0 AND sub.id NOT IN ( SELECT DISTINCT subscription_id FROM cvd ) " +
                "");
        // The filter goes after the first half's fixed WHERE, before the bracketed second half.
        queryStr.append(whereClause);
        queryStr.append(" UNION ALL ( ");
        queryStr.append("SELECT sub.id AS id, " +
                "sub.schedule_id AS schedule_id, " +
                "cvd.name AS name, " +
                " sub.subject AS subject, " +
                "sub.site_id AS site_id, " +
                "sub.user_id AS user_id, " +
                "sub.creator_id AS creator_id, " +
                "sub.last_sent AS last_sent, " +
                "sub.luid AS luid, " +
                "sub.data_condition_type AS data_condition_type, " +
                " sub.content_has_user_references AS content_has_user_references, " +
                " sub.attach_pdf AS attach_pdf, " +
                " sub.attach_image AS attach_image," +
                " sub.is_refresh_extract_triggered AS is_refresh_extract_triggered, " +
                "CASE WHEN sch.active = true THEN sch.run_next_at ELSE NULL END AS run_next_at, " +
                "'view' AS target_type, " +
                "v.id AS target_id, " +
                "CASE WHEN v.sheettype IN ('view', 'dashboard') THEN true ELSE false END " +
                "AS can_specify_data_condition, " +
                "CONCAT(w.repository_url, '/', v.sheet_id) AS repository_url, " +
                "cvd.url_id AS url_id, " +
                "cvd.customized_view_owner_id AS customized_view_owner_id, " +
                "cvd.customized_view_luid AS customized_view_luid, " +
                "sch.name AS schedule_name, " +
                "si.name AS site_name, " +
                "su.friendly_name AS user_name, " +
                "su2.friendly_name AS creator_name, " +
                "CASE WHEN cvd.created_by_feature = 1 THEN v.name ELSE NULL END AS target_friendly_name " +
                "FROM workbooks AS w " +
                "INNER JOIN views AS v ON v.workbook_id = w.id " +
                "INNER JOIN sites AS si ON si.id = w.site_id " +
                "INNER JOIN subscriptions_views AS sv ON sv.repository_url = v.repository_url " +
                "INNER JOIN subscriptions AS sub ON sv.subscription_id = sub.id AND w.site_id = sub.site_id " +
                "INNER JOIN users AS u ON u.id = sub.user_id " +
                "LEFT JOIN users AS u2 ON u2.id = sub.creator_id " +
                "INNER JOIN system_users AS su ON su.id = u.system_user_id " +
                "LEFT JOIN system_users AS su2 ON su2.id = u2.system_user_id " +
                "INNER JOIN cvd ON sub.id = cvd.subscription_id " +
                "LEFT JOIN schedules AS sch ON sch.id = sub.schedule_id " +
                "WHERE sub.id > 0 " +
                "");
        queryStr.append(whereClause);
        queryStr.append(" ) ");

        return queryStr.toString();
    }

    /**
     * Count-side workbook branch. It has the same joins as the detail variant up to schedules and
     * leaves out the run-detail columns.
     */
    private static String constructWorkbookSubscriptionsSubQuery() {
        final StringBuilder queryStr = new StringBuilder();
        queryStr.append("SELECT sub.id AS id, " +
                                "sub.schedule_id AS schedule_id, " +
                                "w.name AS name, " +
                                "sub.subject AS subject, " +
                                "sub.site_id AS site_id, " +
                                "sub.user_id AS user_id, " +
                                "sub.creator_id AS creator_id, " +
                                "sub.last_sent AS last_sent, " +
                                "sub.luid AS luid, " +
                                "sub.data_condition_type AS data_condition_type, " +
                                " sub.content_has_user_references AS content_has_user_references, " +
                                " sub.attach_pdf AS attach_pdf, " +
                                " sub.attach_image AS attach_image, " +
                                " sub.is_refresh_extract_triggered AS is_refresh_extract_triggered, " +
                                "CASE WHEN sch.active = true THEN sch.run_next_at ELSE NULL END AS run_next_at, " +
                                "'workbook' AS target_type, " +
                                "w.id AS target_id, " +
                                "false AS can_specify_data_condition, " +
                                "sw.repository_url AS repository_url, " +
                                "NULL AS url_id, " +
                                "NULL AS customized_view_owner_id, " +
                                 "NULL AS customized_view_luid, " +
                                 "sch.name AS schedule_name, " +
                                "si.name AS site_name, " +
                                "su.friendly_name AS user_name, " +
                                "su2.friendly_name AS creator_name, " +
                                 "NULL AS target_friendly_name " +
                                "FROM workbooks AS w " +
                                "INNER JOIN subscriptions_workbooks AS sw ON sw.repository_url = w.repository_url AND sw.site_id = w.site_id " +
                                "INNER JOIN subscriptions AS sub ON sw.subscription_id = sub.id " +
                                "INNER JOIN sites AS si ON si.id = sub.site_id " +
                                "INNER JOIN users AS u ON u.id = sub.user_id " +
                                "INNER JOIN system_users AS su ON su.id = u.system_user_id " +
                                "LEFT JOIN users AS u2 ON u2.id = sub.creator_id " +
                                "LEFT JOIN system_users AS su2 ON su2.id = u2.system_user_id " +
                                "LEFT JOIN schedules AS sch ON sch.id = sub.schedule_id " +
                                "WHERE sub.id > 0 " +
                                "");
        return queryStr.toString();
    }

    /**
     * Count-side flow branch. Unlike the detail variant, it joins schedules on sub.schedule_id,
     * sets last_sent to NULL and joins no tasks, so flow subscriptions without a task are still
     * counted.
     */
    private static String constructFlowSubscriptionsSubQuery() {
        final StringBuilder queryStr = new StringBuilder();

        queryStr.append("SELECT sub.id AS id, " +
                "sch.id AS schedule_id, " +
                "f.name AS name, " +
                "sub.subject AS subject, " +
                "sub.site_id AS site_id, " +
                "sub.user_id AS user_id, " +
                "sub.creator_id AS creator_id, " +
                "NULL AS last_sent, " +
                "sub.luid AS luid, " +
                "sub.data_condition_type AS data_condition_type, " +
                " sub.content_has_user_references AS content_has_user_references, " +
                 " sub.attach_pdf AS attach_pdf, " +
                 " sub.attach_image as attach_image, " +
                 "sub.is_refresh_extract_triggered AS is_refresh_extract_triggered, " +
                "CASE WHEN sch.active = true THEN sch.run_next_at ELSE NULL END AS run_next_at, " +
                "'flow' AS target_type, " +
                "f.id AS target_id, " +
                "false AS can_specify_data_condition, " +
                "NULL AS repository_url, " +
                "NULL AS url_id, " +
                "NULL AS customized_view_owner_id, " +
                 "NULL AS customized_view_luid, " +
                 "sch.name AS schedule_name, " +
                "si.name AS site_name, " +
                "su.friendly_name AS user_name, " +
                "su2.friendly_name AS creator_name, " +
                "NULL AS target_friendly_name " +
                "FROM flow_run_specs AS frs " +
                "INNER JOIN subscriptions_flows AS sf ON sf.flow_run_spec_id = frs.id " +
                "INNER JOIN flows AS f ON f.id = frs.flow_id AND sf.site_id = f.site_id " +
                "INNER JOIN subscriptions AS sub ON sf.subscription_id = sub.id " +
                "INNER JOIN sites AS si ON si.id = sub.site_id " +
                "INNER JOIN users AS u ON u.id = sub.user_id " +
                "INNER JOIN system_users AS su ON su.id = u.system_user_id " +
                "LEFT JOIN users AS u2 ON u2.id = sub.creator_id " +
                "LEFT JOIN system_users AS su2 ON su2.id = u2.system_user_id " +
                "LEFT JOIN schedules AS sch ON sch.id = sub.schedule_id " +
                "WHERE sub.id > 0 " +
                "");
        return queryStr.toString();
    }

    /**
     * Collects optional filters. Each non-null field adds one AND clause in getPartialWhereClause
     * and one binding in setQueryParameters, and both methods test the same fields so every named
     * parameter in the SQL is bound. Each clause names a table alias, so a field may only be set
     * when every branch receiving the filter joins that alias: w for workbookId and f for flowId.
     */
    class QueryParams {
        private List<Integer> m_idList;
        private Integer m_siteId;
        private Integer m_scheduleId;
        private Integer m_workbookId;
        private Integer m_flowId;
        private Integer m_userId;
        private String m_luid;

        /**
         * A null or empty list leaves the field null, so an empty id list removes the id filter
         * instead of matching nothing, and no empty IN list reaches the SQL.
         */
        QueryParams setIdList(final List<Integer> idList) {
            if (idList == null || idList.isEmpty()) {
                return this;
            }
            m_idList = idList;
            return this;
        }

        QueryParams setSiteId(Integer siteId) {
            m_siteId = siteId;
            return this;
        }

        QueryParams setScheduleId(Integer scheduleId) {
            m_scheduleId = scheduleId;
            return this;
        }

        QueryParams setUserId(final Integer userId) {
            m_userId = userId;
            return this;
        }

        QueryParams setWorkbookId(final Integer workbookId) {
            m_workbookId = workbookId;
            return this;
        }

        QueryParams setFlowId(final Integer flowId) {
            m_flowId = flowId;
            return this;
        }

        /**
         * Stores the UUID's string form, which is compared with sub.luid cast to text; a null
         * argument throws from toString.
         */
        QueryParams setLuid(final UUID luid) {
            m_luid = luid.toString();
            return this;
        }

        /**
         * Every clause starts with AND, because the branches it is appended to already end in
         * "WHERE sub.id > 0 ". For example, site 4 and user 9 set give "AND si.id = :siteId AND
         * u.id = :userId ".
         */
        String getPartialWhereClause() {
            final StringBuilder queryStr = new StringBuilder();
            if (m_idList != null) {
                queryStr.append("AND sub.id IN(:idList)");
            }
            if (m_siteId != null) {
                queryStr.append("AND si.id = :siteId ");
            }
            if (m_scheduleId != null) {
                queryStr.append("AND sch.id = :scheduleId ");
            }
            if (m_workbookId != null) {
                queryStr.append("AND w.id = :workbookId ");
            }
            if (m_flowId != null) {
                queryStr.append("AND f.id = :flowId ");
            }
            if (m_userId != null) {
                queryStr.append("AND u.id = :userId ");
            }
            if (m_luid != null) {
                queryStr.append("AND CAST(sub.luid as text) = :luid ");
            }
            return queryStr.toString();
        }

        /**
         * Binds only the parameters whose clauses were emitted. A name that appears in several
         * union branches is bound once through the single setParameter call for that name.
         */
        void setQueryParameters(final Query query) {
            if (m_idList != null) {
                query.setParameter("idList", m_idList);
            }
            if (m_siteId != null) {
                query.setParameter("siteId", m_siteId);
            }
            if (m_scheduleId != null) {
                query.setParameter("scheduleId", m_scheduleId);
            }
            if (m_workbookId != null) {
                query.setParameter("workbookId", m_workbookId);
            }
            if (m_flowId != null) {
                query.setParameter("flowId", m_flowId);
            }
            if (m_userId != null) {
                query.setParameter("userId", m_userId);
            }
            if (m_luid != null) {
                query.setParameter("luid", m_luid);
            }
        }
    }

    /**
     * Converts each positional row into a domain Subscription wrapped with its run details, using
     * the outer select order: 0 id, 2 name, 6 last_sent, 7 LUID text, 9 target_type, 19 details,
     * 20 consecutive_failure_count, 24 and 25 page options, 26 customized view LUID. Any exception
     * for a row, such as a failed cast or unknown enum text, is logged with that row's id and the
     * row is skipped.
     */
    private List<ISubscriptionWithJobRunDetails> extractSubscriptionWithRunDetailsFromResultSet(List<Object[]> resultSet) {
        final List<ISubscriptionWithJobRunDetails> result = new ArrayList<>();

        for (final Object[] args : resultSet) {
            try {
                // target_type holds the literal view, workbook or flow written by each branch. The
                // page orientation and size columns are NULL for flow rows.
                final ISubscription.TargetType targetType = ISubscription.TargetType.fromString((String) args[9]);
                final PageOrientation pageOrientation = PageOrientation.fromString((String) args[24]);
                final PageSizeOption pageSizeOption = PageSizeOption.fromString((String) args[25]);

                // Flags and counts that arrive NULL from left joins default to false and 0.
                final boolean contentHasUserReferences = Optional.ofNullable((Boolean) args[17]).orElse(false);
                final int consecutiveFailureCount = Optional.ofNullable((Integer) args[20]).orElse(0);
                // The last run counts as failed when the consecutive failure count is above zero.
                // A count of 2 gives true, and a missing task row gives 0 and false.
                final boolean isLastRunFailed = Optional.ofNullable(consecutiveFailureCount).orElse(0) > 0;
                // The constructor takes values in its own order, not the column order. After
                // creator id (16) come content_has_user_references (17), attach_image (21),
                // attach_pdf (18), is_refresh_extract_triggered (22), target_friendly_name (23),
                // the two page options and the customized view LUID (26). data_condition_type goes
                // through valueOf, so NULL or unknown text throws and the row is skipped.
                final ISubscription subscription =
                        new com.elverel.domain.subscription.Subscription(
                                (Integer) args[0],
                                (Integer) args[1],
                                targetType,
                                (String) args[2],
                                (String) args[3],
                                (Integer) args[4],
                                (Integer) args[5],
                                (Date) args[6],
                                (String) args[7],
                                (Date) args[8],
                                (Integer) args[10],
                                (Boolean) args[11],
                                (String) args[12],
                                (String) args[13],
                                (Integer) args[14],
                                ISubscription.DataConditionType.valueOf((String) args[15]),
                                (Integer) args[16],
                                contentHasUserReferences,
                                (Boolean)args[21],
                                (Boolean)args[18],
                                (Boolean)args[22],
                                (String)args[23],
                                pageOrientation,
                                pageSizeOption,
                               (String)args[26]);


                // details (19) and the failure figures travel in the wrapper beside the
                // subscription rather than inside it.
                result.add(new SubscriptionWithJobRunDetails(subscription, (String) args[19], isLastRunFailed, consecutiveFailureCount));
            } catch (final Exception e) {
                // The catch is per row, so one bad row does not abort the page, but the returned
                // list can be shorter than the rows fetched.
                m_logger.error("Failed to extract a result set row. Skipping the row including job run details for subscription Id " + args[0], e);
            }
        }
        return result;
    }
}

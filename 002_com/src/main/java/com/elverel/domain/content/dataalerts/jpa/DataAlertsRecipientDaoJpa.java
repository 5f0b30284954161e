/*
 * Reads and updates data alert recipient rows through JPA. Each of the four read-only lookups runs
 * in three layers. First, the public method packs its arguments and a JoinPoint into a transaction
 * closure handed to TransactionLoggerAspect. When that closure runs, it calls the matching
 * ...Transactional helper. That helper gives a query closure to Spring's annotation transaction
 * aspect, whose run calls the ...Query helper that talks to the EntityManager. Each closure's
 * state array must keep the slot order its creator packs. The four StaticPart fields, set once in
 * the static block, describe the public methods for both aspects. The delete and clear methods use
 * the EntityManager directly.
 */
package com.elverel.domain.content.dataalerts.jpa;

import com.google.common.collect.ImmutableMap;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dataalerts.dao.IDataAlertsRecipientDao;
import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;
import com.elverel.domain.content.util.OrderClauseHelper;

import java.util.Collection;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Repository
public class DataAlertsRecipientDaoJpa extends BaseDaoJpa<DataAlertsRecipient> implements IDataAlertsRecipientDao {
    /**
     * This value is bound as the recipientType parameter in subscriberIdsQuery. The recipient list
     * and count queries write the same type as the literal 'USER' instead.
     */
    private static final DataAlertsRecipient.RecipientType RECIPIENT_TYPE_USER = DataAlertsRecipient.RecipientType.USER;

    // Flags handed to the AspectJ runtime when linking a closure to its join point
    private static final int CLOSURE_FLAGS = 69648;

    /**
     * These are join point descriptions, one per advised public method, shared by every call. They
     * are assigned in initJoinPointStaticParts and must be set before any lookup runs.
     */
    private static JoinPoint.StaticPart subscriberIdsStaticPart;
    private static JoinPoint.StaticPart recipientStaticPart;
    private static JoinPoint.StaticPart recipientsStaticPart;
    private static JoinPoint.StaticPart recipientsCountStaticPart;

    static {
        // Static initializers run in textual order, so this runs before ORDER_CLAUSES is assigned.
        // That works because initJoinPointStaticParts does not read ORDER_CLAUSES.
        initJoinPointStaticParts();
    }

    /**
     * Hands the entity class to BaseDaoJpa.
     */
    protected DataAlertsRecipientDaoJpa() {
        super(DataAlertsRecipient.class);
    }

    /**
     * Returns up to size user recipient ids of the alert that are greater than startId, in
     * ascending order. The call passes through the logger closure and then the transaction closure
     * before subscriberIdsQuery runs.
     */
    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Integer> getDataAlertSubscriberIds(int dataAlertId, int startId, int size) {
        JoinPoint joinPoint = Factory.makeJP(subscriberIdsStaticPart, this, this, new Object[]{
                Conversions.intObject(dataAlertId), Conversions.intObject(startId), Conversions.intObject(size)});
        // The order here must match the indexes that SubscriberIdsTransactionClosure reads: 0
        // this, 1 dataAlertId, 2 startId, 3 size, 4 joinPoint.
        Object[] closureArgs = new Object[]{this, Conversions.intObject(dataAlertId), Conversions.intObject(startId),
                Conversions.intObject(size), joinPoint};
        // The aspect returns Object, so the list is cast back to its declared type here.
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertsRecipientDaoJpa$SubscriberIdsTransactionClosure(closureArgs).linkClosureAndJoinPoint(CLOSURE_FLAGS));
    }

    /**
     * Finds one recipient row for the given alert, recipient type and recipient id, through the
     * same two layers. The state layout is 0 this, 1 recipientType, 2 recipientId, 3 dataAlertId,
     * 4 joinPoint.
     */
    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public DataAlertsRecipient findByAlertAndRecipient(DataAlertsRecipient.RecipientType recipientType, int recipientId, int dataAlertId) {
        JoinPoint joinPoint = Factory.makeJP(recipientStaticPart, this, this, new Object[]{
                recipientType, Conversions.intObject(recipientId), Conversions.intObject(dataAlertId)});
        Object[] closureArgs = new Object[]{this, recipientType, Conversions.intObject(recipientId),
                Conversions.intObject(dataAlertId), joinPoint};
        return (DataAlertsRecipient) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertsRecipientDaoJpa$RecipientTransactionClosure(closureArgs).linkClosureAndJoinPoint(CLOSURE_FLAGS));
    }

    /**
     * Removes the user's USER-type recipient rows from all alerts. flush runs first so pending
     * entity changes reach the database before the native DELETE. As a bulk statement, the DELETE
     * does not update recipient entities already loaded in the persistence context.
     */
    @Override
    public void deleteByUserId(int userId) {
        m_entityManager.flush();
        m_entityManager.createNativeQuery("DELETE FROM data_alerts_recipients r WHERE r.recipient_type = 'USER' AND r.recipient_id = :userId")
                .setParameter("userId", userId)
                .executeUpdate();
    }

    /**
     * Bulk-deletes the listed recipients of one type from one alert. The empty check returns
     * before any query is built, because an IN list with no values is not valid SQL. A null
     * collection fails on isEmpty.
     */
    @Override
    public void deleteByAlertAndRecipients(int dataAlertId, DataAlertsRecipient.RecipientType recipientType, Collection<Integer> recipientIds) {
        if (recipientIds.isEmpty()) {
            return;
        }
        m_entityManager.createQuery(
                "DELETE FROM DataAlertsRecipient d " +
                        " WHERE d.dataAlertId = :dataAlertId " +
                        " AND d.recipientType = :recipientType " +
                        " AND d.recipientId IN (:recipientIds) ")
                .setParameter("dataAlertId", dataAlertId)
                .setParameter("recipientType", recipientType)
                .setParameter("recipientIds", recipientIds)
                .executeUpdate();
    }

    // Gets the list of recipients (that are Users) for a data alert
    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<DataAlertsRecipient> getUserRecipientsForDataAlert(int startIndex, Integer maxItems,
                                                                   List<SortOrderClause> sortOrderClauses,
                                                                   Integer dataAlertId, String searchTerm) {
        // startIndex is the only primitive argument, so only it is boxed with
        // Conversions.intObject. The Integer, List and String arguments go in as they are, null
        // included.
        JoinPoint joinPoint = Factory.makeJP(recipientsStaticPart, this, this, new Object[]{
                Conversions.intObject(startIndex), maxItems, sortOrderClauses, dataAlertId, searchTerm});
        // The state layout for RecipientsTransactionClosure is 0 this, 1 startIndex, 2 maxItems, 3
        // sortOrderClauses, 4 dataAlertId, 5 searchTerm, 6 joinPoint.
        Object[] closureArgs = new Object[]{this, Conversions.intObject(startIndex), maxItems, sortOrderClauses,
                dataAlertId, searchTerm, joinPoint};
        return (List<DataAlertsRecipient>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertsRecipientDaoJpa$RecipientsTransactionClosure(closureArgs).linkClosureAndJoinPoint(CLOSURE_FLAGS));
    }

    /**
     * Counts the rows that getUserRecipientsForDataAlert filters, without sorting or paging. The
     * long travels boxed through both aspects and is unboxed by Conversions.longValue.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public long getUserRecipientsCountForDataAlert(Integer dataAlertId, String searchTerm) {
        // With two arguments, the makeJP overload that takes them one by one is used instead of an
        // array.
        JoinPoint joinPoint = Factory.makeJP(recipientsCountStaticPart, this, this, dataAlertId, searchTerm);
        // The state layout for CountTransactionClosure is 0 this, 1 dataAlertId, 2 searchTerm, 3
        // joinPoint.
        Object[] closureArgs = new Object[]{this, dataAlertId, searchTerm, joinPoint};
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DataAlertsRecipientDaoJpa$CountTransactionClosure(closureArgs).linkClosureAndJoinPoint(CLOSURE_FLAGS)));
    }

    /**
     * Sets last_sent and last_state to NULL on all recipient rows of the alert, whatever their
     * type. As in deleteByUserId, flush runs first, and the native UPDATE does not refresh
     * entities already loaded.
     */
    @Override
    public void clearStateOfRecipients(int dataAlertId) {
        m_entityManager.flush();
        m_entityManager.createNativeQuery("UPDATE data_alerts_recipients SET last_sent = NULL, last_state = NULL WHERE data_alert_id = :dataAlertId")
                .setParameter("dataAlertId", dataAlertId)
                .executeUpdate();
    }

    /**
     * Uses keyset paging: it returns ids strictly greater than startId, in ascending order, at
     * most size of them. Example: with ids 3, 8, 15 and 21 and size 2, startId 0 gives [3, 8].
     * Passing 8 next gives [15, 21], and passing 21 gives an empty list.
     */
    static final List<Integer> subscriberIdsQuery(DataAlertsRecipientDaoJpa dao, int dataAlertId, int startId, int size,
                                                  JoinPoint joinPoint) {
        TypedQuery<Integer> query = dao.m_entityManager.createQuery(
                "SELECT r.recipientId FROM DataAlertsRecipient r WHERE r.dataAlertId = :dataAlertId " +
                        " AND r.recipientType = :recipientType AND r.recipientId > :startId " +
                        "ORDER BY r.recipientId",
                Integer.class);
        query.setParameter("dataAlertId", dataAlertId);
        query.setParameter("recipientType", RECIPIENT_TYPE_USER);
        query.setParameter("startId", startId);
        // JPA rejects a negative size with IllegalArgumentException.
        query.setMaxResults(size);
        return query.getResultList();
    }

    @SuppressWarnings("unchecked")
    static final List<Integer> subscriberIdsTransactional(DataAlertsRecipientDaoJpa dao, int dataAlertId, int startId,
                                                          int size, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[]{dao, Conversions.intObject(dataAlertId), Conversions.intObject(startId),
                Conversions.intObject(size), joinPoint};
        return (List<Integer>) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
                new DataAlertsRecipientDaoJpa$SubscriberIdsQueryClosure(closureArgs), subscriberIdsStaticPart);
    }

    /**
     * Binds the positional parameters ?1, ?2 and ?3 from the array in that order, so the array
     * must follow the numbering. ORDER BY d.id gives several matching rows a stable order before
     * queryForTop1Result picks from them.
     */
    static final DataAlertsRecipient recipientQuery(DataAlertsRecipientDaoJpa dao,
                                                    DataAlertsRecipient.RecipientType recipientType, int recipientId,
                                                    int dataAlertId, JoinPoint joinPoint) {
        return (DataAlertsRecipient) dao.queryForTop1Result(
                "SELECT d FROM DataAlertsRecipient d " +
                        "WHERE d.dataAlertId = ?1 AND d.recipientId = ?2 AND d.recipientType = ?3 " +
                        "ORDER BY d.id",
                new Object[]{dataAlertId, recipientId, recipientType});
    }

    /**
     * The middle layer of findByAlertAndRecipient follows the same pattern as
     * subscriberIdsTransactional, using recipientStaticPart and a RecipientQueryClosure.
     */
    static final DataAlertsRecipient recipientTransactional(DataAlertsRecipientDaoJpa dao,
                                                            DataAlertsRecipient.RecipientType recipientType,
                                                            int recipientId, int dataAlertId, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[]{dao, recipientType, Conversions.intObject(recipientId),
                Conversions.intObject(dataAlertId), joinPoint};
        return (DataAlertsRecipient) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
                new DataAlertsRecipientDaoJpa$RecipientQueryClosure(closureArgs), recipientStaticPart);
    }

    /**
     * Builds a JPQL list of the alert's USER recipients. The list can be filtered by display name,
     * is sorted by the requested clauses, and is then cut to one page.
     */
    static final List<DataAlertsRecipient> recipientsQuery(DataAlertsRecipientDaoJpa dao, int startIndex,
                                                           Integer maxItems, List<SortOrderClause> sortOrderClauses,
                                                           Integer dataAlertId, String searchTerm, JoinPoint joinPoint) {

        // The comma-separated entities joined by WHERE conditions act as inner joins. A recipient
        // whose recipientId has no User, or whose User has no SystemUser, is left out. SELECT NEW
        // builds DataAlertsRecipient objects from five values through a matching constructor, so
        // the results are not managed entities.
        StringBuilder queryStr = new StringBuilder();
        /* join the data_alerts_recipients, users, and system_users tables */
        queryStr.append("SELECT NEW DataAlertsRecipient(")
                .append("dar.id AS id, ")
                .append("dar.recipientType AS recipientType, ")
                .append("dar.recipientId AS recipientId, ")
                .append("dar.dataAlertId AS dataAlertId, ")
                .append("dar.siteId AS siteId ")
                .append(") FROM DataAlertsRecipient dar, User u, SystemUser su ")
                .append("WHERE dar.recipientId = u.id ")
                .append("AND u.systemUser.id = su.id ")
                .append("AND dar.dataAlertId = :dataAlertId ")
                .append("AND dar.recipientType = 'USER' ");

        // isEmpty treats both null and "" as no filter, while a blank such as " " still filters.
        // The same check guards the setParameter call below, because setting a parameter the query
        // does not contain throws IllegalArgumentException.
        if (!StringUtils.isEmpty(searchTerm)) {
            queryStr.append("AND LOWER(su.friendlyName) LIKE LOWER(:searchTerm) ");
        }
        // order by the requested sort columns
        queryStr.append(OrderClauseHelper.buildOrderClause(ORDER_CLAUSES, sortOrderClauses));

        TypedQuery<DataAlertsRecipient> query =
                dao.m_entityManager.createQuery(queryStr.toString(), DataAlertsRecipient.class);
        query.setParameter("dataAlertId", dataAlertId);
        if (!StringUtils.isEmpty(searchTerm)) {
            // With % on both sides and LOWER on both sides, this is a case-insensitive substring
            // match: "ann" matches "Joanna". The characters % and _ typed in the term keep their
            // LIKE meaning.
            query.setParameter("searchTerm", "%" + searchTerm + "%");
        }
        // This is offset paging: startIndex 20 with maxItems 10 returns rows 21 to 30 of the
        // sorted result. JPA rejects negative values with IllegalArgumentException.
        query.setFirstResult(startIndex);
        query.setMaxResults(maxItems);

        return query.getResultList();
    }

    /**
     * The middle layer of getUserRecipientsForDataAlert. Its seven-slot state array must match the
     * indexes that RecipientsQueryClosure reads, and recipientsStaticPart selects the transaction
     * settings.
     */
    @SuppressWarnings("unchecked")
    static final List<DataAlertsRecipient> recipientsTransactional(DataAlertsRecipientDaoJpa dao, int startIndex,
                                                                   Integer maxItems,
                                                                   List<SortOrderClause> sortOrderClauses,
                                                                   Integer dataAlertId, String searchTerm,
                                                                   JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[]{dao, Conversions.intObject(startIndex), maxItems, sortOrderClauses,
                dataAlertId, searchTerm, joinPoint};
        return (List<DataAlertsRecipient>) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
                new DataAlertsRecipientDaoJpa$RecipientsQueryClosure(closureArgs), recipientsStaticPart);
    }

    /**
     * Uses the same FROM and WHERE as recipientsQuery, so the total agrees with the unpaged list.
     * The two queries have to change together.
     */
    static final long countQuery(DataAlertsRecipientDaoJpa dao, Integer dataAlertId, String searchTerm,
                                 JoinPoint joinPoint) {
        String queryStr =
                "SELECT COUNT(dar) FROM DataAlertsRecipient dar, User u, SystemUser su " +
                        "WHERE dar.recipientId = u.id " +
                        "AND u.systemUser.id = su.id " +
                        "AND dar.dataAlertId = :dataAlertId " +
                        "AND dar.recipientType = 'USER' ";

        if (!StringUtils.isEmpty(searchTerm)) {
            queryStr += "AND LOWER(su.friendlyName) LIKE LOWER(:searchTerm) ";
        }

        Query query = dao.m_entityManager.createQuery(queryStr);
        query.setParameter("dataAlertId", dataAlertId);
        if (!StringUtils.isEmpty(searchTerm)) {
            query.setParameter("searchTerm", "%" + searchTerm + "%");
        }

        // JPQL COUNT yields a Long. Reading it through Number makes the conversion to long work
        // for any numeric result type.
        return ((Number) query.getSingleResult()).longValue();
    }

    /**
     * The middle layer of getUserRecipientsCountForDataAlert. The around advice returns Object,
     * which Conversions.longValue unboxes.
     */
    static final long countTransactional(DataAlertsRecipientDaoJpa dao, Integer dataAlertId, String searchTerm,
                                         JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[]{dao, dataAlertId, searchTerm, joinPoint};
        return Conversions.longValue(transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
                new DataAlertsRecipientDaoJpa$CountQueryClosure(closureArgs), recipientsCountStaticPart));
    }

    // Describes the advised method executions for the AspectJ runtime
    private static void initJoinPointStaticParts() {
        // Each signature gives modifiers "1" (public in java.lang.reflect.Modifier), the method
        // name, the declaring type, the colon-separated parameter types and names, no exceptions
        // and the return type. If a public method's parameters change, its signature here must
        // change too, or the transaction aspect cannot resolve the method.
        Factory factory = new Factory("DataAlertsRecipientDaoJpa.java", DataAlertsRecipientDaoJpa.class);
        subscriberIdsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAlertSubscriberIds",
                        "com.elverel.domain.content.dataalerts.jpa.DataAlertsRecipientDaoJpa", "int:int:int",
                        "dataAlertId:startId:size", "", "java.util.List"), 38);
        recipientStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "findByAlertAndRecipient",
                        "com.elverel.domain.content.dataalerts.jpa.DataAlertsRecipientDaoJpa",
                        "com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient$RecipientType:int:int",
                        "recipientType:recipientId:dataAlertId", "",
                        "com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient"), 56);
        recipientsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserRecipientsForDataAlert",
                        "com.elverel.domain.content.dataalerts.jpa.DataAlertsRecipientDaoJpa",
                        "int:java.lang.Integer:java.util.List:java.lang.Integer:java.lang.String",
                        "startIndex:maxItems:sortOrderClauses:dataAlertId:searchTerm", "", "java.util.List"), 95);
        recipientsCountStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getUserRecipientsCountForDataAlert",
                        "com.elverel.domain.content.dataalerts.jpa.DataAlertsRecipientDaoJpa",
                        "java.lang.Integer:java.lang.String", "dataAlertId:searchTerm", "", "long"), 125);
    }

    /**
     * Maps the sort keys that OrderClauseHelper receives to JPQL paths. The paths use the aliases
     * dar and su from recipientsQuery, so they are valid only in that query.
     */
    private static final ImmutableMap<String, String> ORDER_CLAUSES = new ImmutableMap.Builder<String, String>()
            .put("id", "dar.id")
            .put("displayName", "su.friendlyName")
            .build();


}

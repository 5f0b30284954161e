/*
 * Stores database events as DatabaseEventEntity rows and serves them back as an IDatabaseEvent
 * queue. enqueueMessages and reapDatabaseEvents each pass through two layers. First, the
 * TransactionLoggerAspect tracker runs a *TransactionClosure, which calls the matching
 * *Transactional method. That method hands a second closure to the Spring transaction aspect,
 * which runs the *Impl body. Each layer shares one Object array laid out as {manager,
 * arguments..., point}, and the closures read it by index, so slot order must stay in step. The
 * static join-point parts are set once by the static initializer, before either method can run.
 */
package com.elverel.domain.content.databases.observers;

import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.databases.IDatabaseEventService;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.databases.dao.IDatabaseEventDao;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.databases.entity.DatabaseEventEntity;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IMessageQueue;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Manager that is used by clients to enqueue and dequeue database events.
 */
@Component
public class DatabaseEventManager implements IMessageQueue<IDatabaseEvent>, IDatabaseEventService
{
    private final IDatabaseEventDao      m_databaseEventDao;
    private final IDatabaseAssetDao      m_databaseDao;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    /**
     * Join-point descriptions shared by every instance, built once by initStaticParts and passed
     * both to makeJP and to the transaction aspect.
     */
    private static JoinPoint.StaticPart   s_reapDatabaseEventsStaticPart;
    private static JoinPoint.StaticPart   s_enqueueMessagesStaticPart;

    static
    {
        initStaticParts();
    }

    @Autowired
    public DatabaseEventManager(
        final IDatabaseEventDao databaseEventDao,
        final IDatabaseAssetDao databaseDao,
        final ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        m_databaseEventDao = databaseEventDao;
        m_databaseDao = databaseDao;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Method to reap database events.
     *
     * @param user - only a service process user may call this method.
     * @param earliestCreationDate - the earliest creation date of database events that won't be deleted.
     *
     * @return The number of deleted database events.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int reapDatabaseEvents(final IAuthenticatedUser user, final Date earliestCreationDate)
    {
        // Captures this call, with target and both arguments, as a join point that the aspects can
        // inspect.
        JoinPoint point = Factory.makeJP(s_reapDatabaseEventsStaticPart, this, this, user, earliestCreationDate);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // ReapTransactionClosure and ReapClosure read this array by index, so its order {manager,
        // user, date, point} must not change.
        Object[] state = new Object[] { this, user, earliestCreationDate, point };
        // Runs the transactional body inside the long running transaction tracker
        return Conversions.intValue(aspect.trackLongRunningTransaction(
            new DatabaseEventManager$ReapTransactionClosure(state).linkClosureAndJoinPoint(69648)));
    }

    @Override
    public List<IDatabaseEvent> dequeueMessages(
        final FilterParams filterParams,
        final List<SortOrderClause> sortOrderClauses,
        final PagingParams pagingParams)
    {
        // Only queries the DAO with the given filter, sort and paging; this class deletes events
        // only through reapDatabaseEvents. Copying into a new ArrayList widens the element type to
        // IDatabaseEvent.
        return new ArrayList<IDatabaseEvent>(
            m_databaseEventDao.getDatabaseEvents(filterParams, sortOrderClauses, pagingParams));
    }

    /**
     * Method to enqueue a Database event.
     * @param messages the DatabaseEventParams objects to be enqueued.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void enqueueMessages(final List<Object> messages)
    {
        JoinPoint point = Factory.makeJP(s_enqueueMessagesStaticPart, this, this, messages);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Uses the same {manager, messages, point} layout that EnqueueTransactionClosure reads;
        // the tracker's return value is ignored because the method is void.
        Object[] state = new Object[] { this, messages, point };
        // Runs the transactional body inside the long running transaction tracker
        aspect.trackLongRunningTransaction(
            new DatabaseEventManager$EnqueueTransactionClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Persists one event only when messageIsValid agrees with the current state of the database
     * asset; a rejected message is dropped without an error.
     */
    private void enqueueMessagesInternal(final DatabaseEventParams databaseEventParams)
    {
        if (messageIsValid(databaseEventParams))
        {
            DatabaseEventEntity eventEntity = new DatabaseEventEntity();
            eventEntity.setDatabaseId(databaseEventParams.getDatabaseId());
            eventEntity.setEventType(databaseEventParams.getEventType());
            // The creation time is the moment of enqueueing, not of the change that raised the
            // event.
            eventEntity.setEventCreatedAt(new Date());
            eventEntity.setSiteId(databaseEventParams.getSiteId());
            m_databaseEventDao.persist(eventEntity);
        }
    }

    private boolean messageIsValid(final DatabaseEventParams message)
    {
        DatabaseAsset database = m_databaseDao.findById(message.getDatabaseId(), message.getSiteId());
        // A message is valid when a DELETED event's asset is gone, or a non-DELETED event's asset
        // still exists. Example: UPDATED for an existing id gives false == false, true. DELETED
        // while the asset still exists gives true == false, false, so that stale delete is not
        // stored.
        return (message.getEventType() == IDatabaseEvent.EventType.DELETED) == (database == null);
    }

    @Override
    public Class<IDatabaseEvent> getMessageClass()
    {
        // Matches the IDatabaseEvent.class key that DatabaseModifiedSubscriber uses when it sends
        // messages.
        return IDatabaseEvent.class;
    }

    private void enqueueMessage(final Object message)
    {
        // A null or other-typed element fails instanceof and throws IllegalArgumentException,
        // which stops the rest of the list.
        Preconditions.checkArgument(message instanceof DatabaseEventParams);
        DatabaseEventParams databaseEventParams = (DatabaseEventParams) message;
        // Each message runs under the handler for its own site id, so one list may mix sites.
        m_singleSiteQueryHandler.makeSingleSiteQuery(
            databaseEventParams.getSiteId(), () -> enqueueMessagesInternal(databaseEventParams));
    }

    /**
     * Body of reapDatabaseEvents, run inside the transaction.
     */
    static final int reapDatabaseEventsImpl(
        final DatabaseEventManager manager,
        final IAuthenticatedUser user,
        final Date earliestCreationDate,
        final JoinPoint point)
    {
        // The check runs inside the transaction, so a caller who is not a service process user
        // fails before any row is deleted.
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User with ID " + user.getUserId() + " is not a service process user.");
        }

        // The DAO's deleted count becomes the public method's result after boxing and unboxing
        // through both closures.
        return manager.m_databaseEventDao.deleteByCreationDate(earliestCreationDate);
    }

    /**
     * Wraps the body of reapDatabaseEvents in the Spring transaction aspect.
     */
    static final int reapDatabaseEventsTransactional(
        final DatabaseEventManager manager,
        final IAuthenticatedUser user,
        final Date earliestCreationDate,
        final JoinPoint point)
    {
        // Hands ReapClosure and the static part to the Spring transaction aspect's around advice,
        // so the delete runs under the declared REQUIRED propagation and rollback on any
        // Exception.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // A fresh array with the same layout, because ReapClosure reads user, date and point from
        // slots 1 to 3.
        Object[] state = new Object[] { manager, user, earliestCreationDate, point };
        return Conversions.intValue(
            aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                manager, new DatabaseEventManager$ReapClosure(state), s_reapDatabaseEventsStaticPart));
    }

    /**
     * Body of enqueueMessages, run inside the transaction.
     */
    static final void enqueueMessagesImpl(
        final DatabaseEventManager manager,
        final List messages,
        final JoinPoint point)
    {
        // Messages are handled in list order. The first exception stops the loop, and under the
        // declared rollbackFor rule, events already persisted in this call are undone.
        messages.forEach(message -> manager.enqueueMessage(message));
    }

    /**
     * Wraps the body of enqueueMessages in the Spring transaction aspect.
     */
    static final void enqueueMessagesTransactional(
        final DatabaseEventManager manager,
        final List messages,
        final JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] { manager, messages, point };
        // Same wrapping as reapDatabaseEventsTransactional, with EnqueueClosure as the body; the
        // advice's result is discarded.
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
            manager, new DatabaseEventManager$EnqueueClosure(state), s_enqueueMessagesStaticPart);
    }

    /**
     * Builds the two static join-point parts from fixed signature strings, which must match the
     * real reapDatabaseEvents and enqueueMessages declarations or the aspects see a wrong
     * description.
     */
    private static void initStaticParts()
    {
        Factory factory = new Factory("DatabaseEventManager.java", DatabaseEventManager.class);
        s_reapDatabaseEventsStaticPart = factory.makeSJP(
            "method-execution",
            factory.makeMethodSig(
                "1",
                "reapDatabaseEvents",
                "com.elverel.domain.content.databases.observers.DatabaseEventManager",
                "com.elverel.domain.user.IAuthenticatedUser:java.util.Date",
                "user:earliestCreationDate",
                "",
                "int"),
            62);
        s_enqueueMessagesStaticPart = factory.makeSJP(
            "method-execution",
            factory.makeMethodSig(
                "1",
                "enqueueMessages",
                "com.elverel.domain.content.databases.observers.DatabaseEventManager",
                "java.util.List",
                "messages",
                "",
                "void"),
            78);
    }
}

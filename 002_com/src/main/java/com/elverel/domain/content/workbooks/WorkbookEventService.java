/*
 * Stores workbook events in a database-backed message queue and reads them back. enqueueMessages
 * runs through the transaction-logging advice, then Spring's transaction advice, then
 * enqueueMessages_aroundBody0. That last step gives the whole batch one timestamp and stores each
 * message that passes messageIsValid. dequeueMessages pages through stored events and wraps each
 * in a WorkbookEventImpl. deleteWorkbookEvents removes events older than a cutoff, and only for
 * service process users. ajc$preClinit sets the shared static join point part once, when the class
 * initializes.
 */
package com.elverel.domain.content.workbooks;

import com.google.common.base.Preconditions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookEventDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.jpa.WorkbookEventDao;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IMessageQueue;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
public class WorkbookEventService implements IWorkbookEventService, IMessageQueue<IWorkbookEvent> {

    private final IWorkbookEventDao m_workbookEventDao;
    /**
     * Used by messageIsValid to check whether an event's workbook currently exists.
     */
    private final IWorkbookDao m_workbookDao;
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    @Autowired
    public WorkbookEventService(
            WorkbookEventDao workbookEventDao,
            IWorkbookDao workbookDao) {
        this.m_workbookEventDao = workbookEventDao;
        this.m_workbookDao = workbookDao;
    }

    @Override
    public int deleteWorkbookEvents(IAuthenticatedUser authUser, Date cutoffTime) {
        // Permission is checked before the cutoff, so a caller who is not a service process user
        // is rejected even with a null cutoff. An allowed caller with a null cutoff deletes
        // nothing and gets 0.
        if (authUser == null || !authUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can delete workbook events.");
        }

        if (cutoffTime == null) {
            return 0;
        }

        // Returns the count that the DAO reports for the given cutoff.
        return m_workbookEventDao.deleteWorkbookEvents(cutoffTime);
    }

    /**
     * Maps each row of the filtered, sorted and paged query to a WorkbookEventImpl, keeping the
     * order the DAO returns. An empty page gives an empty list.
     */
    public List<IWorkbookEvent> dequeueMessages(
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams) {
        return m_workbookEventDao.getWorkbookEvents(filterParams, sortOrderClauses, pagingParams).stream()
                .map(WorkbookEventImpl::new)
                .collect(Collectors.toList());
    }

    // Add all messages in the given list to the database
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void enqueueMessages(List<Object> messages) {
        // Runs the body through the transaction-logging advice, which then applies the transaction advice.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, messages);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] args = new Object[] { this, messages, point };
        // With rollbackFor set to Exception, any exception from one message, such as a failed
        // precondition, rolls back the transaction, so earlier messages in the batch are not kept
        // either. The argument order must match what AjcClosure3 reads.
        aspect.trackLongRunningTransaction(new WorkbookEventService$AjcClosure3(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * A DELETED event is valid only when the workbook no longer exists; any other event is valid
     * only when the workbook still exists. Invalid workbook events are not enqueued.
     */
    private boolean messageIsValid(WorkbookEventParams message) {
        Workbook wb = m_workbookDao.findById(message.getWorkbookId());
        // For example, DELETED with no workbook gives true == true and is kept. UPDATED with no
        // workbook gives false == true and is dropped. DELETED while the workbook still exists
        // gives true == false and is also dropped.
        return (message.getEventType() == IWorkbookEvent.EventType.DELETED) == (wb == null);
    }

    @Override
    public Class<IWorkbookEvent> getMessageClass() {
        return IWorkbookEvent.class;
    }

    private void enqueueMessage(Date timestamp, Object message) {
        // An element that is not a WorkbookEventParams throws IllegalArgumentException, which
        // stops the rest of the batch.
        Preconditions.checkArgument(message instanceof WorkbookEventParams);
        WorkbookEventParams workbookEventParams = (WorkbookEventParams) message;
        if (messageIsValid(workbookEventParams)) {
            // Invalid messages are skipped without any error, and each valid one is stored with
            // the batch's shared timestamp.
            m_workbookEventDao.tryEnqueueWorkbookEvent(workbookEventParams, timestamp);
        }
    }

    static final void enqueueMessages_aroundBody0(WorkbookEventService service, List messages, JoinPoint point) {
        // Use one timestamp for all the messages in the batch
        Date timestamp = new Date();
        // Messages are handled in list order, and an empty list stores nothing.
        messages.forEach(message -> service.enqueueMessage(timestamp, message));
    }

    static final void enqueueMessages_aroundBody2(WorkbookEventService service, List messages, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, messages, point };
        // Hands the body, wrapped in AjcClosure1, to Spring's AspectJ transaction aspect, which
        // applies the REQUIRED propagation and rollback rules from the annotation before running
        // it.
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookEventService$AjcClosure1(args), ajc$tjp_0);
    }

    private static void ajc$preClinit() {
        // Describes the public void enqueueMessages(List) execution, which serves as the static
        // part of every join point built for that method.
        Factory factory = new Factory("WorkbookEventService.java", WorkbookEventService.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enqueueMessages",
                "com.elverel.domain.content.workbooks.WorkbookEventService", "java.util.List", "messages", "",
                "void"), 76);
    }
}

/*
 * Keeps a queue of datasource events. enqueueMessages checks each DatasourceEventParams against
 * the current datasource record and stores the valid ones through the event DAO, all with one
 * shared timestamp. dequeueMessages reads stored events back as IDatasourceEvent objects.
 * deleteDatasourceEvents purges events up to a time bound and is allowed for service process users
 * only. The event DAO serves all three paths, while the datasource DAO is consulted only during
 * validation.
 */
package com.elverel.domain.content.datasources;

import com.google.common.base.Preconditions;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.dao.IDatasourceEventDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.jpa.DatasourceEventDao;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IMessageQueue;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class DatasourceEventService
        implements
        IDatasourceEventService,
        IMessageQueue<IDatasourceEvent> {

    private final IDatasourceEventDao m_datasourceEventDao;
    private final IDatasourceDao m_datasourceDao;

    @Autowired
    public DatasourceEventService(
            DatasourceEventDao datasourceEventDao,
            IDatasourceDao datasourceDao) {

        m_datasourceEventDao = datasourceEventDao;
        m_datasourceDao = datasourceDao;
    }

    /**
     * The permission check runs before the null-bound check, so a caller who is not a service
     * process user is refused even when no bound is given. A null bound then returns 0 without
     * touching the DAO; otherwise the count from the DAO is returned.
     */
    @Override
    public int deleteDatasourceEvents(
            IAuthenticatedUser actingUser,
            Date timestampUpperBound) {

        // Only allow this from a service process user
        if (actingUser == null || !actingUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can delete datasource events.");
        }

        if (timestampUpperBound == null) {
            return 0;
        }

        return m_datasourceEventDao.deleteDatasourceEvents(timestampUpperBound);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Implementation of IMessageQueue<IDatasourceEvent>
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public List<IDatasourceEvent> dequeueMessages(
            FilterParams filters,
            List<SortOrderClause> sort,
            PagingParams paging) {

        // Each record from the DAO query is wrapped in a DatasourceEventImpl. Filtering, ordering
        // and paging all come from the DAO call.
        return m_datasourceEventDao.getDatasourceEvents(filters, sort, paging)
                .stream()
                .map(DatasourceEventImpl::new)
                .collect(Collectors.toList());
    }

    /**
     * Runs in one transaction that rolls back on any exception. If a later element fails the
     * instanceof check, events stored earlier in the same call are rolled back too.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void enqueueMessages(List<Object> messages) {
        // Taken once so that every event in the batch gets the same timestamp.
        Date now = new Date();

        messages.forEach(
                (messageObj) -> {
                    Preconditions.checkArgument(
                            messageObj instanceof DatasourceEventParams);
                    DatasourceEventParams message =
                            (DatasourceEventParams) messageObj;

                    // Messages that fail validation are skipped without an error.
                    if (messageIsValid(message)) {
                        m_datasourceEventDao.tryEnqueueDatasourceEvent(message, now);
                    }
                });
    }

    private boolean messageIsValid(DatasourceEventParams message) {
        Datasource datasource =
                m_datasourceDao.findById(message.getDatasourceId());

        // Example: an UPDATE for a datasource whose parent workbook id is 7 fails the publish
        // check below and is dropped. A DELETE passes only once findById returns null.
        if (message.getEventType() == IDatasourceEvent.EventType.DELETE) {
            // It is only valid to enqueue a delete if the datasource
            // has been deleted.
            return (datasource == null);
        }

        return isPublishedDatasource(datasource);
    }

    private boolean isPublishedDatasource(Datasource datasource) {
        return datasource != null && datasource.getParentWorkbookId() == null;
    }

    /**
     * Returns the same IDatasourceEvent.class key that DatasourceModifiedSubscriber uses when it
     * sends datasource events.
     */
    @Override
    public Class<IDatasourceEvent> getMessageClass() {
        return IDatasourceEvent.class;
    }
}

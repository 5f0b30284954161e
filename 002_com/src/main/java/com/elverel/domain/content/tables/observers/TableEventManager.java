/*
 * Stores table events as entities and serves them back as a message queue of ITableEvent.
 * Producers hand lists of TableEventParams to enqueueMessages; each element is handled inside the
 * single-site query handler for its own site id and is persisted only when the table's presence
 * matches its event type. Consumers read stored events page by page with dequeueMessages, and a
 * service process user deletes them by creation date with reapTableEvents. The two DAOs are the
 * only state the methods share: one holds the events, the other is only read to check that the
 * referenced table exists.
 */
package com.elverel.domain.content.tables.observers;

import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.tables.ITableEventService;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.dao.ITableEventDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.tables.entity.TableEventEntity;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IMessageQueue;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manages the messages involving tables that can be observed.
 */
@Component
public class TableEventManager implements IMessageQueue<ITableEvent>, ITableEventService {

    /**
     * Event store: written by enqueueMessagesInternal, read by dequeueMessages and deleted from by
     * reapTableEvents.
     */
    private final ITableEventDao m_tableEventDao;
    /**
     * Read only, to look up the table a message refers to by its site id and table id.
     */
    private final ITableAssetDao m_tableDao;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public TableEventManager(ITableEventDao tableEventDao, ITableAssetDao tableDao, ISingleSiteQueryHandler singleSiteQueryHandler) {
        m_tableEventDao = tableEventDao;
        m_tableDao = tableDao;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Removes table event records from the queue by creation date.
     * Only a service process user may do this.
     *
     * @param user                  the user to process the table events as
     * @param earliestCreationDate  the date that decides which events are removed
     * @return                      the number of table events reaped
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int reapTableEvents(IAuthenticatedUser user, Date earliestCreationDate) {
        // The permission check comes before the delete, so a caller who is not a service process
        // user removes nothing and gets a PermissionDeniedException carrying its user id.
        boolean proceed = user.isServiceProcessUser();
        if (!proceed) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                            "User with ID " + user.getUserId() + " is not a service process user.");
        }

        // Returns the DAO's delete count as is; which events count as matching
        // earliestCreationDate is decided by deleteByCreationDate.
        return m_tableEventDao.deleteByCreationDate(earliestCreationDate);
    }

    @Override
    public List<ITableEvent> dequeueMessages(FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
                                             PagingParams pagingParams) {
        // The DAO result is copied into a new ArrayList, so callers get their own list typed as
        // ITableEvent; filter, sort and paging pass straight through.
        return new ArrayList<>(m_tableEventDao.getTableEvents(filterParams, sortOrderClauses, pagingParams));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void enqueueMessages(List<Object> messages) {
        // Elements are handled in list order inside one transaction; an exception on any element
        // stops the loop and, because it leaves this method, rolls back events already persisted
        // for earlier elements.
        messages.forEach(message -> {
            // The list is typed Object, so the type is checked at runtime; checkArgument throws
            // IllegalArgumentException for anything that is not a TableEventParams.
            Preconditions.checkArgument(message instanceof TableEventParams);
            TableEventParams tableEventParams = (TableEventParams)message;
            // The lambda returns null because this call takes a callback that yields a value; the
            // result is not used.
            m_singleSiteQueryHandler.makeSingleSiteQuery(tableEventParams.getSiteId(), () -> {
                enqueueMessagesInternal(tableEventParams);
                return null;
            });
        });
    }

    private void enqueueMessagesInternal(TableEventParams tableEventParams) {
        // Make sure that the table exists and that it wasn't deleted out from under us.
        if (messageIsValid(tableEventParams)) {
            TableEventEntity eventEntity = new TableEventEntity();
            eventEntity.setTableId(tableEventParams.getTableId());
            eventEntity.setEventType(tableEventParams.getEventType());
            // The creation time is the clock time at enqueue, not a value from the params.
            eventEntity.setEventCreatedAt(new Date());
            eventEntity.setSiteId(tableEventParams.getSiteId());
            m_tableEventDao.persist(eventEntity);
        }
    }

    private boolean messageIsValid(TableEventParams message) {
        TableAsset table = m_tableDao.findBySiteIdAndId(message.getSiteId(), message.getTableId());
        // Parsed as (type is DELETED) == (no table found): a DELETED event is kept only when the
        // table is gone, any other type only when the table still exists, e.g. UPDATED for a
        // missing table is dropped without error.
        return message.getEventType() == ITableEvent.EventType.DELETED == (table == null);
    }

    @Override
    public Class<ITableEvent> getMessageClass() {
        return ITableEvent.class;
    }
}

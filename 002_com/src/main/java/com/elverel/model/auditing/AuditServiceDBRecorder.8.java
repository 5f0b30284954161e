package com.elverel.model.auditing;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.dao.IHistColumnAssetDao;
import com.elverel.model.auditing.dao.IHistDatabaseAssetDao;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistColumnAsset;
import com.elverel.model.auditing.entity.HistDatabaseAsset;
import com.elverel.model.auditing.entity.HistMetric;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistoricalEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AuditServiceDBRecorder implements IAuditRecorder {

    private String m_workerName;

    @Autowired
    private IHistoricalEventDao m_histEventDao;

    @Autowired
    private IHistDatabaseAssetDao m_histDatabaseDao;

    @Autowired
    private IWorkbookService m_workbookService;

    @Autowired
    private ISiteService m_siteService;

    @Autowired
    private IAuthorizationService m_authorizationService;

    @Autowired
    private IHistColumnAssetDao m_histColumnDao;

    @Lazy
    @Autowired
    private IDatabaseService m_databaseService;

    /**
     * Builds the column asset from the id and name the caller supplies, without loading the column
     * itself.
     */
    private void auditColumnEventWithoutEntity(Integer siteId, IUser actor, Integer columnId, String columnName, HistoricalEventType eventType) {
        ISite site = m_siteService.getSite(siteId);

        HistoricalEvent event = createHistoricalEvent(
                eventType,
                actor,
                site,
                null
        );

        HistColumnAsset histColumnAsset = new HistColumnAsset();
        histColumnAsset.setName(columnName);
        histColumnAsset.setColumnAssetId(columnId);
        // The returned instance, not the probe built above, is what the event must reference,
        // hence the reassignment.
        histColumnAsset = m_histColumnDao.findOrCreate(histColumnAsset);
        event.setHistColumnAsset(histColumnAsset);

        m_histEventDao.persist(event);
    }

    /**
     * Records one event per column in a single bulk insert. Each event's target site comes from
     * that column's own site id, not from the actor.
     */
    private void auditColumnEventsWithoutEntity(IUser actor, HistoricalEventType eventType, Collection<ColumnParams> columnParamsCollection) {
        // The actor's user and site are resolved once, outside the loop, because every event in
        // the batch shares them.
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

        // Caches sites by id so each distinct site is fetched once per batch. For example, 5
        // columns spread over 2 sites cost 2 getSite calls instead of 5.
        Map<Integer, ISite> siteById = new HashMap<>();
        Collection<HistoricalEvent> historicalEvents = new ArrayList<>();
        for (ColumnParams columnParams : columnParamsCollection) {
            int siteId = columnParams.getSiteId();
            if (!siteById.containsKey(siteId)) {
                ISite site = m_siteService.getSite(siteId);
                siteById.put(siteId, site);
            }

            HistColumnAsset histColumnAsset = new HistColumnAsset();
            histColumnAsset.setName(columnParams.getColumnName());
            histColumnAsset.setColumnAssetId(columnParams.getColumnId());
            histColumnAsset = m_histColumnDao.findOrCreate(histColumnAsset);

            HistSite histTargetSite = findOrCreateHistSite(siteById.get(siteId));

            HistoricalEvent event = new HistoricalEvent();
            event.setHistoricalEventTypeId(eventType.id);
            event.setHistActorUser(histActorUser);
            event.setHistActorSite(histActorSite);
            event.setHistTargetSite(histTargetSite);
            event.setIsFailure(false);
            event.setWorker(m_workerName);
            event.setDetails(null);
            event.setHistColumnAsset(histColumnAsset);
            historicalEvents.add(event);
        }
        // Nothing is written until the loop finishes, so an exception inside the loop means this
        // call inserts no events at all.
        m_histEventDao.bulkInsert(historicalEvents);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateColumn(Integer actorUserId, Integer siteId, Integer columnId, String columnName) {
        auditColumnEventWithoutEntity(siteId, getUserForId(actorUserId), columnId, columnName,
                HistoricalEventType.CREATE_COLUMN);
    }

    /**
     * Reads the column as the site's service-process user, not as the actor.
     */
    private IColumn getColumn(int siteId, int columnId) {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        return m_databaseService.getColumn(serviceUser, columnId);
    }

    /**
     * Adds the column asset on top of the site-level event built by the ISite overload.
     */
    private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IColumn column, String details) {
        HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(column), details);

        HistColumnAsset histColumn = findOrCreateHistColumn(column);
        event.setHistColumnAsset(histColumn);

        return event;
    }

    /**
     * Adds the database asset on top of the site-level event built by the ISite overload.
     */
    private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IDatabase database, String details) {
        HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(database), details);

        HistDatabaseAsset histDatabase = findOrCreateHistDatabase(database);
        event.setHistDatabaseAsset(histDatabase);

        return event;
    }

    private ISite getSite(IDatabase database) {
        // A null database maps to a null site id instead of dereferencing it.
        Integer siteId = (database == null) ? null : database.getSiteId();
        return getSite(siteId);
    }

    /**
     * A null database yields a null asset, so the event carries no database asset.
     */
    private HistDatabaseAsset findOrCreateHistDatabase(IDatabase database) {
        if (database == null) {
            return null;
        }
        HistDatabaseAsset histDatabaseAsset = new HistDatabaseAsset();
        histDatabaseAsset.setName(database.getName());
        histDatabaseAsset.setDatabaseAssetId(database.getId());
        histDatabaseAsset = m_histDatabaseDao.findOrCreate(histDatabaseAsset);
        return histDatabaseAsset;
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateDatabase(Integer actorUserId, Integer siteId, Integer databaseId) {
        auditDatabaseEventWithoutEntity(siteId, getUserForId(actorUserId), databaseId, null,
                HistoricalEventType.UPDATE_DATABASE);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDeleteDatabase(Integer actorUserId, Integer siteId, Integer databaseId, String databaseName) {
        auditDatabaseEventWithoutEntity(siteId, getUserForId(actorUserId), databaseId, databaseName,
                HistoricalEventType.DELETE_DATABASE);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditSetDatabaseContact(Integer actorUserId,  Integer databaseId,  Integer oldContactId, Integer  newContactId) {
        // Equal ids, including both null, record nothing. The FROM and TO events are independent.
        // A change from null to a user yields only CHOWN_DATABASE_TO, and a contact id with no
        // matching user is skipped silently.
        if(!Objects.equals(oldContactId,newContactId)){
            IDatabase database = m_databaseService.getDatabaseSameSiteNoCheck(databaseId);
            // If the database is not found, neither event is recorded.
            if (database != null) {
                if(oldContactId != null){
                    IUser oldContactUser = m_authorizationService.getUserNoSecurityCheck(oldContactId);
                    if(oldContactUser != null){
                        HistoricalEvent eventFrom = createHistoricalEvent(
                                HistoricalEventType.CHOWN_DATABASE_FROM,
                                getUserForId(actorUserId),
                                database,
                                oldContactUser.getUsername()
                        );
                        m_histEventDao.persist(eventFrom);
                    }
                }

                if(newContactId != null) {
                    IUser newContactUser = m_authorizationService.getUserNoSecurityCheck(newContactId);
                    if(newContactUser != null) {
                        HistoricalEvent eventFrom = createHistoricalEvent(
                                HistoricalEventType.CHOWN_DATABASE_TO,
                                getUserForId(actorUserId),
                                database,
                                newContactUser.getUsername()
                        );
                        m_histEventDao.persist(eventFrom);
                    }
                }
            }
        }
    }

    private void auditDatabaseEventWithoutEntity(Integer siteId, IUser actor, Integer databaseId, String databaseName, HistoricalEventType eventType) {
        ISite site = m_siteService.getSite(siteId);
        HistoricalEvent event = createHistoricalEvent(
                eventType,
                actor,
                site,
                null
        );

        // Same find-or-create pattern as for columns. For update events the name is null, so the
        // probe carries only the id.
        HistDatabaseAsset histDatabaseAsset = new HistDatabaseAsset();
        histDatabaseAsset.setName(databaseName);
        histDatabaseAsset.setDatabaseAssetId(databaseId);
        histDatabaseAsset = m_histDatabaseDao.findOrCreate(histDatabaseAsset);
        event.setHistDatabaseAsset(histDatabaseAsset);

        m_histEventDao.persist(event);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateDatabase(Integer actorUserId, Integer siteId, Integer databaseId, String databaseName) {
        auditDatabaseEventWithoutEntity(siteId, getUserForId(actorUserId), databaseId, databaseName,
                HistoricalEventType.CREATE_DATABASE);
    }

    /**
     * Reads the database as the site's service-process user, not as the actor.
     */
    private IDatabase getDatabase(int siteId, int databaseId) {
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        return m_databaseService.getDatabase(serviceUser, databaseId);
    }

    private void auditDatabaseOperation(HistoricalEventType eventType, IUser actor, IDatabase database, String details) {
        HistoricalEvent event = createHistoricalEvent(eventType, actor, database, details);
        m_histEventDao.persist(event);
    }

    @Transactional
    @Override
    public void auditMoveMetric(Integer actorUserId, IMetric metric, Integer sourceId, Integer destinationId) {
        HistUser histActorUser = findOrCreateHistUser(getUserForId(actorUserId));
        // The actor site is the metric's source site and the target site is its destination, so
        // one event captures both ends of the move.
        HistSite histActorSite = findOrCreateHistSite(getSite(sourceId));
        HistSite histTargetSite = findOrCreateHistSite(getSite(destinationId));
        HistMetric histMetric = findOrCreateHistMetric(metric);

        HistoricalEvent event = new HistoricalEvent();
        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistTargetSite(histTargetSite);
        event.setHistMetric(histMetric);
        event.setHistoricalEventTypeId(HistoricalEventType.MOVE_METRIC.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);

        m_histEventDao.persist(event);
    }

    @Transactional
    @Override
    public void auditDeleteMetric(Integer actorUserId, IMetric metric) {
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.DELETE_METRIC, getUserForId(actorUserId), metric, null
        );
        m_histEventDao.persist(event);

    }

    private void auditMetricOperation(HistoricalEventType eventType, IUser actor, IMetric metric, String details) {
        HistoricalEvent event = createHistoricalEvent(eventType, actor, metric, details);
        m_histEventDao.persist(event);
    }

    @Transactional
    @Override
    public void auditRenameMetric(Integer actorUserId, IMetric metric, String formerName) {
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.RENAME_METRIC, getUserForId(actorUserId), metric, metric.getName()
        );
        m_histEventDao.persist(event);
    }

    @Transactional
    @Override
    public void auditUpdateMetric(Integer actorUserId, IMetric metric) {
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.UPDATE_METRIC, getUserForId(actorUserId), metric, null
        );
        m_histEventDao.persist(event);
    }

    @Override
    public void auditSetMetricOwner(Integer actorUserId, IMetric metric, IUser oldOwner,
                                            IUser newOwner)
    {
        // Writes two events sharing the same actor and metric: CHOWN_METRIC_FROM targets the old
        // owner, and CHOWN_METRIC_TO targets the new one.
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistMetric histMetric = findOrCreateHistMetric(metric);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistMetric(histMetric);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_METRIC_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        // The FROM event is persisted before the TO event is built.
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistMetric(histMetric);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_METRIC_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

    @Transactional
    @Override
    public void auditCreateMetric(Integer actorUserId, IMetric metric) {
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.CREATE_METRIC, getUserForId(actorUserId), metric, null
        );
        m_histEventDao.persist(event);
    }

    @Transactional
    @Override
    public void auditAccessMetric(Integer actorUserId, IMetric metric) {
        HistoricalEvent event = createHistoricalEvent(
                HistoricalEventType.ACCESS_METRIC, getUserForId(actorUserId), metric, null
        );
        m_histEventDao.persist(event);
    }

    private IView findViewBySheetName(IAuthenticatedUser authUser, String sheetName, Integer workbookId) {
        // A null or empty sheet name skips the view lookup, so the event is recorded against the
        // workbook instead.
        if (sheetName != null && !sheetName.isEmpty()) {
            return m_workbookService.findViewByNameAndWorkbook(authUser, sheetName, workbookId);
        }
        return null;
    }

    /**
     * This event has no target site and no asset; only the actor's user, the actor's site and the
     * details identify what was accessed.
     */
    private void auditViewDataWithoutWorkbook(HistoricalEventType eventType, IUser actor, String details) {
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

        HistoricalEvent event = new HistoricalEvent();
        event.setHistoricalEventTypeId(eventType.id);
        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setIsFailure(false);
        event.setWorker(m_workerName);
        event.setDetails(details);
        m_histEventDao.persist(event);
    }

    /**
     * Picks the most specific target it can find, in order: the named view, then the workbook,
     * then the actor alone. Only NotFoundException from the workbook lookup triggers the last
     * fallback. Any other exception propagates, and the callers' rollbackFor = Exception rolls the
     * transaction back.
     */
    private void auditViewData(IAuthenticatedUser authUser, HistoricalEventType eventType, Integer workbookId, String sheetName, String tableId) {
        // Builds details as the sheet name plus an optional table suffix. For example, "Sales"
        // with table "T1" gives "Sales :: T1", and a null or empty table id gives "Sales". Both
        // callers pass a null table id, so their details are just the sheet name. A null sheet
        // name becomes the text "null" through string concatenation.
        String details = sheetName + ((tableId == null || tableId.isEmpty()) ? "" : (" :: " + tableId));
        IView view = findViewBySheetName(authUser, sheetName, workbookId);
        if (view != null) {
            auditViewOperation(eventType, authUser.getUser(), view, details);
        } else {
            // no matching view, so audit against the workbook instead
            try {
                IWorkbook workbook = m_workbookService.getWorkbook(authUser, workbookId);
                auditWorkbookOperation(eventType, authUser.getUser(), workbook, details);
            }
            catch (NotFoundException e) {
                // workbook not found, so record only the actor's user and site with the details
                auditViewDataWithoutWorkbook(eventType, authUser.getUser(), details);
            }
        }
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAccessSummaryData(IAuthenticatedUser authUser, Integer workbookId, String sheetName) {
        auditViewData(authUser, HistoricalEventType.ACCESS_SUMMARY_DATA, workbookId, sheetName, null);
    }

    @Override
    @Transactional (rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditExportSummaryData(IAuthenticatedUser authUser, Integer workbookId, String sheetName) {
        auditViewData(authUser, HistoricalEventType.EXPORT_SUMMARY_DATA, workbookId, sheetName, null);
    }

}

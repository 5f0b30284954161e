package com.elverel.model.auditing;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.dao.IHistDataQualityIndicatorDao;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistCollection;
import com.elverel.model.auditing.entity.HistDataQualityIndicator;
import com.elverel.model.auditing.entity.HistProject;
import com.elverel.model.auditing.entity.HistPublishedConnection;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistoricalEvent;
import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Writes audit history as HistoricalEvent rows through the two DAOs. Most entry points resolve the
 * actor and related objects first, then persist one event or a batch of events.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {

    private String m_workerName;

    @Autowired
    private IHistoricalEventDao m_histEventDao;

    @Autowired
    private IHistDataQualityIndicatorDao m_histDataQualityIndicatorDao;

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAccessUnderlyingData(IAuthenticatedUser authUser, Integer workbookId, String sheetName, String tableId) {
        // create events for the workbook itself
        IWorkbook workbook = findWorkbook(workbookId);
        // Details are "sheet: table", e.g. sheet "Sales" and table "T1" give "Sales: T1". A null
        // part is written as "null".
        auditWorkbookOperation(HistoricalEventType.ACCESS_UNDERLYING_DATA, authUser, workbook, null, null, false, sheetName + ": " + tableId);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditExportUnderlyingData(IAuthenticatedUser authUser, Integer workbookId, String sheetName, String tableId) {
        // create events for the workbook itself
        IWorkbook workbook = findWorkbook(workbookId);
        // Same detail format as the access event above; only the event type differs.
        auditWorkbookOperation(HistoricalEventType.EXPORT_UNDERLYING_DATA, authUser, workbook, null, null, false, sheetName + ": " + tableId);
    }

    /**
     * Writes two events for a single move: a FROM event against the source project, then a TO
     * event against the destination project. Both share the same actor, actor site and published
     * connection, so a reader can pair them.
     */
    @Override
    public void auditMovePublishedConnection(Integer actorUserId, IPublishedConnection publishedConnection,
                                             Integer sourceId, Integer destinationId) {
        // Everything the events point to is resolved before either event is built.
        IUser actor = getUserForId(actorUserId);
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistPublishedConnection histPublishedConnection = findOrCreateHistPublishedConnection(publishedConnection);
        HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
        HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);

        HistoricalEvent eventSrc = new HistoricalEvent();
        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistProject(histProjectSrc);
        eventSrc.setHistPublishedConnection(histPublishedConnection);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_PUBLISHED_CONNECTION_FROM.id);
        eventSrc.setIsFailure(false);
        // The worker name is stamped on both move events exactly as the field holds it.
        eventSrc.setWorker(m_workerName);
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();
        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistProject(histProjectDest);
        eventDest.setHistPublishedConnection(histPublishedConnection);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_PUBLISHED_CONNECTION_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);
        m_histEventDao.persist(eventDest);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditSetCollectionOwner(Integer actorUserId, String collectionName,
                                        String collectionLuid, Integer siteId,
                                        Integer newOwnerId, Integer formerOwnerId) {
        IUser actor = getUserForId(actorUserId);
        // Both owners are embedded through string concatenation, so the text comes from the IUser
        // string form. A null lookup result shows up as "null" rather than failing.
        String details = "new owner: " + getUserForId(newOwnerId) + ", former owner: " +
                getUserForId(formerOwnerId);
        auditCollectionOperation(HistoricalEventType.SET_COLLECTION_OWNER, actor, collectionName,
                                 collectionLuid, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdatePublicCollectionSiteSetting(Integer actorUserId, Integer siteId, String newSetting, String formerSetting) {
        IUser actor = getUserForId(actorUserId);
        String details = "new setting: " + newSetting + ", former setting: " + formerSetting;
        // This is a site-wide setting, so no collection name or luid is given. Only the site and
        // the before/after text identify it.
        auditCollectionOperation(HistoricalEventType.UPDATE_PUBLIC_COLLECTION_SITE_SETTING, actor, null, null, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateCollectionSetting(Integer actorUserId, String collectionName,
                                             String collectionLuid, Integer siteId,
                                             String newSetting, String formerSetting) {
        IUser actor = getUserForId(actorUserId);
        String details = "new setting: " + newSetting + ", former setting: " + formerSetting;
        auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION_SETTING, actor, collectionName,
                collectionLuid, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenameCollection(Integer actorUserId, String collectionName,
                                      String collectionLuid, Integer siteId,
                                      String newName, String formerName) {
        IUser actor = getUserForId(actorUserId);
        String details = "new name: " + newName + ", former name: " + formerName;
        auditCollectionOperation(HistoricalEventType.RENAME_COLLECTION, actor, collectionName,
                collectionLuid, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditAddItemToCollection(Integer actorUserId, String collectionName,
                                         String collectionLuid, Integer siteId, String itemName) {
        IUser actor = getUserForId(actorUserId);
        String details = "new item: " + itemName;
        auditCollectionOperation(HistoricalEventType.ADD_ITEM_TO_COLLECTION, actor, collectionName,
                collectionLuid, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRemoveItemFromCollection(Integer actorUserId, String collectionName,
                                              String collectionLuid, Integer siteId, String itemName) {
        IUser actor = getUserForId(actorUserId);
        String details = "removed item: " + itemName;
        auditCollectionOperation(HistoricalEventType.REMOVE_ITEM_FROM_COLLECTION, actor, collectionName,
                collectionLuid, siteId, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditChangeCollectionDescription(Integer actorUserId, String collectionName,
                                                 String collectionLuid, Integer siteId) {
        IUser actor = getUserForId(actorUserId);
        // Description changes record no before/after text, only the collection and actor.
        auditCollectionOperation(HistoricalEventType.CHANGE_COLLECTION_DESCRIPTION, actor, collectionName,
                collectionLuid, siteId, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDeleteCollection(Integer actorUserId, String collectionName,
                                      String collectionLuid, Integer siteId) {
        IUser actor = getUserForId(actorUserId);
        // Deletion records the name and luid passed in; nothing is read back from the collection.
        auditCollectionOperation(HistoricalEventType.DELETE_COLLECTION, actor, collectionName,
                collectionLuid, siteId, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateCollection(Integer actorUserId, String collectionName,
                                      String collectionLuid, Integer siteId) {
        IUser actor = getUserForId(actorUserId);
        auditCollectionOperation(HistoricalEventType.CREATE_COLLECTION, actor, collectionName,
                collectionLuid, siteId, null);
    }

    /**
     * Shared path for all collection events. The site is looked up from siteId, the collection
     * record is found or created from name and luid, and the event is persisted on its own.
     */
    private void auditCollectionOperation(HistoricalEventType eventType, IUser actor,
                                          String collectionName, String collectionLuid, Integer siteId,
                                          String details) {
        HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(siteId), details);
        HistCollection histCollection = findOrCreateHistCollection(collectionName, collectionLuid);
        event.setHistCollection(histCollection);
        m_histEventDao.persist(event);
    }

    @Override
    public void auditMaterializedViewsEvents(int objectId, int eventTypeId, String details) {
        // Details are required here and a null value fails fast. The event is recorded with no
        // actor user.
        Preconditions.checkNotNull(details);
        // The numeric type id is mapped through the event type cache before the workbook is looked
        // up.
        HistoricalEventType eventType = HistoricalEventType.CACHE.get(eventTypeId);
        IWorkbook workbook = findWorkbook(objectId);
        auditWorkbookOperation(eventType, null, workbook, null, null, false, details);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateDataQualityIndicators(Integer actorUserId,
                                                 Collection<IDataQualityIndicator> dataQualityIndicators) {
        IUser actor = getUserForId(actorUserId);
        // Create, delete and update of indicators share one path and differ only in event type.
        auditDataQualityIndicatorsOperation(HistoricalEventType.CREATE_DATA_QUALITY_INDICATOR, actor,
                                            dataQualityIndicators);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDeleteDataQualityIndicators(Integer actorUserId,
                                                 Collection<IDataQualityIndicator> dataQualityIndicators) {
        IUser actor = getUserForId(actorUserId);
        auditDataQualityIndicatorsOperation(HistoricalEventType.DELETE_DATA_QUALITY_INDICATOR, actor,
                                            dataQualityIndicators);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateDataQualityIndicators(Integer actorUserId,
                                                 Collection<IDataQualityIndicator> dataQualityIndicators) {
        IUser actor = getUserForId(actorUserId);
        auditDataQualityIndicatorsOperation(HistoricalEventType.UPDATE_DATA_QUALITY_INDICATOR, actor,
                                            dataQualityIndicators);
    }

    private void auditDataQualityIndicatorsOperation(HistoricalEventType eventType, IUser actor,
                                                     Collection<IDataQualityIndicator> dataQualityIndicators) {
        // Events are gathered into a Set and written in one bulkInsert call, not persisted one at
        // a time. Events that are equal collapse into a single row, and insert order is not kept.
        // An empty collection passes an empty set to bulkInsert, and a null collection throws
        // before anything is written.
        Collection<HistoricalEvent> events = dataQualityIndicators.stream()
                .map(dataQualityIndicator -> createHistoricalEvent(eventType, actor, dataQualityIndicator))
                .collect(Collectors.toSet());
        m_histEventDao.bulkInsert(events);
    }

    private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
                                                  IDataQualityIndicator dataQualityIndicator) {
        // Indicator events take their site from the indicator itself and carry no details text.
        HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(dataQualityIndicator), null);
        HistDataQualityIndicator histDataQualityIndicator = findOrCreateHistDataQualityIndicator(dataQualityIndicator);
        event.setHistDataQualityIndicator(histDataQualityIndicator);
        return event;
    }

    private ISite getSite(IDataQualityIndicator dataQualityIndicator) {
        // A null indicator becomes a null site id, which is then resolved like any other id.
        Integer siteId = dataQualityIndicator == null ? null : dataQualityIndicator.getSiteId();
        return getSite(siteId);
    }

    private HistDataQualityIndicator findOrCreateHistDataQualityIndicator(IDataQualityIndicator dataQualityIndicator) {
        // A null indicator gives an event with no indicator link rather than an exception.
        if (dataQualityIndicator == null) {
            return null;
        }

        // The snapshot copies the indicator's current values, with the indicator name stored by
        // its enum name.
        HistDataQualityIndicator histDataQualityIndicator = new HistDataQualityIndicator();
        histDataQualityIndicator.setDataQualityIndicatorId(dataQualityIndicator.getId());
        histDataQualityIndicator.setDataQualityType(dataQualityIndicator.getIndicatorName().name());
        histDataQualityIndicator.setIsActive(dataQualityIndicator.getIsActive());
        histDataQualityIndicator.setIsSevere(dataQualityIndicator.getIsSevere());
        histDataQualityIndicator.setMessage(dataQualityIndicator.getMessage());
        // The user id is optional and is copied only when present. When it is absent, the entity
        // keeps whatever default it already had.
        dataQualityIndicator.getUserId().ifPresent(histDataQualityIndicator::setUserId);
        histDataQualityIndicator.setUserDisplayName(dataQualityIndicator.getUserDisplayName());
        // findOrCreate may hand back an existing row, so keep the returned instance rather than
        // the one built above.
        histDataQualityIndicator = m_histDataQualityIndicatorDao.findOrCreate(histDataQualityIndicator);
        return histDataQualityIndicator;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        IUser actor = getUserForId(actorUserId);
        // The cast is needed to compile. A bare null would match both the overload taking an ISite
        // and the one taking an Integer site id. The event gets no site, and the datasource goes
        // only into the details text, e.g. id 42 gives "datasource id: 42".
        HistoricalEvent event = createHistoricalEvent(HistoricalEventType.CREATE_DATASOURCE_TRIGGER, actor,
                (Integer) null, "datasource id: " + datasourceId);
        m_histEventDao.persist(event);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        IUser actor = getUserForId(actorUserId);
        HistoricalEvent event = createHistoricalEvent(HistoricalEventType.UPDATE_DATASOURCE_TRIGGER, actor,
                (Integer) null, "datasource id: " + datasourceId);
        m_histEventDao.persist(event);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditDeleteDatasourceTrigger(Integer actorUserId, Integer datasourceId) {
        IUser actor = getUserForId(actorUserId);
        HistoricalEvent event = createHistoricalEvent(HistoricalEventType.DELETE_DATASOURCE_TRIGGER, actor,
                (Integer) null, "datasource id: " + datasourceId);
        m_histEventDao.persist(event);
    }
}

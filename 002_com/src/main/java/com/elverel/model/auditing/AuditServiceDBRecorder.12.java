package com.elverel.model.auditing;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistCollection;
import com.elverel.model.auditing.entity.HistDatabaseAsset;
import com.elverel.model.auditing.entity.HistMetric;
import com.elverel.model.auditing.entity.HistProject;
import com.elverel.model.auditing.entity.HistSchedule;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistoricalEvent;
import java.util.Collection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * An auditing Recorder implementation writing audit events into a database.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {

    // --------------------------------------------------------------------
    // Instance fields
    // --------------------------------------------------------------------

    private String m_workerName;

    /**
     * Every write in this class goes through this DAO. The static body methods reach it through
     * the recorder they are given.
     */
    @Autowired
    private IHistoricalEventDao m_histEventDao;


    // Each *_aroundBody method holds the body of the matching audit method, run on the given recorder.

    static final void auditUpdateColumn_aroundBody118(AuditServiceDBRecorder recorder, Integer actorId, int columnSiteId, int columnId) {
        IUser actor = recorder.getUserForId(actorId);
        IColumn column = recorder.getColumn(columnSiteId, columnId);
        HistoricalEvent histEvent = recorder.createHistoricalEvent(HistoricalEventType.UPDATE_COLUMN, actor, column, null);
        recorder.m_histEventDao.persist(histEvent);
    }

    /**
     * Delete passes the column id and name instead of loading the column, so the event can be
     * recorded from those values alone.
     */
    static final void auditDeleteColumn_aroundBody120(AuditServiceDBRecorder recorder, Integer actorId, Integer columnSiteId,
            Integer columnId, String columnName) {
        IUser actor = recorder.getUserForId(actorId);

        recorder.auditColumnEventWithoutEntity(columnSiteId, actor, columnId, columnName, HistoricalEventType.DELETE_COLUMN);
    }

    /**
     * A bulk delete records DELETE_COLUMN entries for every item in columnParams through a single
     * call, with the same actor for all of them.
     */
    static final void auditBulkDeleteColumns_aroundBody122(AuditServiceDBRecorder recorder, Integer actorId, Collection columnParams) {
        IUser actor = recorder.getUserForId(actorId);

        recorder.auditColumnEventsWithoutEntity(actor, HistoricalEventType.DELETE_COLUMN, columnParams);
    }

    static final void auditCreateColumn_aroundBody124(AuditServiceDBRecorder recorder, Integer actorId, Integer columnSiteId,
            Integer columnId, String columnName) {
        recorder.auditColumnEventWithoutEntity(columnSiteId, recorder.getUserForId(actorId), columnId, columnName, 
            HistoricalEventType.CREATE_COLUMN);
    }

    static final void auditUpdateDatabase_aroundBody126(AuditServiceDBRecorder recorder, Integer actorId, Integer databaseSiteId,
            Integer databaseId) {
        IUser actor = recorder.getUserForId(actorId);
        IDatabase database = recorder.getDatabase(databaseSiteId, databaseId);

        recorder.auditDatabaseOperation(HistoricalEventType.UPDATE_DATABASE, actor, database, null);
    }

    /**
     * Like column delete, the database is identified by id and name rather than loaded.
     */
    static final void auditDeleteDatabase_aroundBody128(AuditServiceDBRecorder recorder, Integer actorId, Integer databaseSiteId,
            Integer databaseId, String databaseName) {
        IUser actor = recorder.getUserForId(actorId);
               
        recorder.auditDatabaseEventWithoutEntity(databaseSiteId, actor, databaseId, databaseName, HistoricalEventType.DELETE_DATABASE);
    }

    static final void auditSetDatabaseContact_aroundBody130(AuditServiceDBRecorder recorder, Integer actorId,
            Integer databaseId, Integer oldContactId, Integer newContactId) {
        IUser actor = recorder.getUserForId(actorId);
        
        // Every lookup runs before the first persist, so a failing lookup leaves neither contact
        // event written by this method.
        HistSite histActorSite = recorder.findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);
        // The database is looked up in the actor's site, not in a site passed by the caller, so
        // the actor and the database must belong to the same site.
        IDatabase database = recorder.getDatabase(actor.getSiteId(), databaseId);
        HistDatabaseAsset histDatabase = recorder.findOrCreateHistDatabase(database);
        IUser oldContact = recorder.getUserForId(oldContactId);
        IUser newContact = recorder.getUserForId(newContactId);
        HistUser histOldContact = recorder.findOrCreateHistUser(oldContact);
        HistUser histNewContact = recorder.findOrCreateHistUser(newContact);

        // Both events carry the same actor, actor site and database and differ only in target user
        // and event type. The FROM event, holding the old contact, is written before the TO event,
        // holding the new one.
        HistoricalEvent histSrcEvent = new HistoricalEvent();
        histSrcEvent.setHistActorUser(histActorUser); 
        histSrcEvent.setHistActorSite(histActorSite); 
        histSrcEvent.setHistTargetUser(histOldContact); 
        histSrcEvent.setHistDatabaseAsset(histDatabase);
        histSrcEvent.setHistoricalEventTypeId(HistoricalEventType.CHANGE_DATABASE_CONTACT_FROM.id);
        histSrcEvent.setIsFailure(false);
        // Each event is stamped with this recorder's worker name so the row shows which worker
        // recorded it.
        histSrcEvent.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(histSrcEvent);

        HistoricalEvent histDestEvent = new HistoricalEvent();
        histDestEvent.setHistActorUser(histActorUser); 
        histDestEvent.setHistActorSite(histActorSite); 
        histDestEvent.setHistTargetUser(histNewContact); 
        histDestEvent.setHistDatabaseAsset(histDatabase);
        histDestEvent.setHistoricalEventTypeId(HistoricalEventType.CHANGE_DATABASE_CONTACT_TO.id);
        histDestEvent.setIsFailure(false);
        histDestEvent.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(histDestEvent);
    }

    static final void auditCreateDatabase_aroundBody132(AuditServiceDBRecorder recorder, Integer actorId, Integer databaseSiteId,
            Integer databaseId, String databaseName) {
        recorder.auditDatabaseEventWithoutEntity(databaseSiteId, recorder.getUserForId(actorId), databaseId, databaseName, 
            HistoricalEventType.CREATE_DATABASE);
    }

    static final void auditMoveMetric_aroundBody134(AuditServiceDBRecorder recorder, Integer actorId, IMetric metric,
            Integer sourceId, Integer destinationId) {
        IUser actor = recorder.getUserForId(actorId);

        HistSite histActorSite = recorder.findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);
        HistMetric histMetric = recorder.findOrCreateHistMetric(metric);
        HistProject histProjectSrc = recorder.findOrCreateHistProjectByProjectId(sourceId);
        HistProject histProjectDest = recorder.findOrCreateHistProjectByProjectId(destinationId);

        // The FROM event holds the source project and the TO event holds the destination project.
        // Both share the same actor, site and metric, and FROM is written first.
        HistoricalEvent histSrcEvent = new HistoricalEvent();
        histSrcEvent.setHistActorUser(histActorUser); 
        histSrcEvent.setHistActorSite(histActorSite); 
        histSrcEvent.setHistProject(histProjectSrc);
        histSrcEvent.setHistMetric(histMetric);
        histSrcEvent.setHistoricalEventTypeId(HistoricalEventType.MOVE_METRIC_FROM.id);
        histSrcEvent.setIsFailure(false);
        histSrcEvent.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(histSrcEvent);

        HistoricalEvent histDestEvent = new HistoricalEvent();
        histDestEvent.setHistActorUser(histActorUser); 
        histDestEvent.setHistActorSite(histActorSite); 
        histDestEvent.setHistProject(histProjectDest);
        histDestEvent.setHistMetric(histMetric);
        histDestEvent.setHistoricalEventTypeId(HistoricalEventType.MOVE_METRIC_TO.id);
        histDestEvent.setIsFailure(false);
        histDestEvent.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(histDestEvent);
    }

    /**
     * Delete, update, create and access of a metric all go through auditMetricOperation with no
     * detail text; only rename supplies one.
     */
    static final void auditDeleteMetric_aroundBody136(AuditServiceDBRecorder recorder, Integer actorId, IMetric metric) {
        IUser actor = recorder.getUserForId(actorId);
        
        recorder.auditMetricOperation(HistoricalEventType.DELETE_METRIC, actor, metric, null);
    }

    static final void auditRenameMetric_aroundBody138(AuditServiceDBRecorder recorder, Integer actorId, IMetric metric, String oldMetricName) {
        IUser actor = recorder.getUserForId(actorId);
        
        // The detail reads metric.getName() as the new name, so the metric must already hold its
        // new name here. For example, old name Sales and new name Revenue give "renamed from Sales
        // to Revenue". A null old name is written as the text "null".
        recorder.auditMetricOperation(HistoricalEventType.UPDATE_METRIC, actor, metric, "renamed from " + oldMetricName + " to " + metric.getName());
    }

    static final void auditUpdateMetric_aroundBody140(AuditServiceDBRecorder recorder, Integer actorId, IMetric metric) {
        IUser actor = recorder.getUserForId(actorId);

        recorder.auditMetricOperation(HistoricalEventType.UPDATE_METRIC, actor, metric, null);
    }

    static final void auditCreateMetric_aroundBody142(AuditServiceDBRecorder recorder, Integer actorId, IMetric metric) {
        IUser actor = recorder.getUserForId(actorId);
        
        recorder.auditMetricOperation(HistoricalEventType.CREATE_METRIC, actor, metric, null);
    }

    static final void auditAccessMetric_aroundBody144(AuditServiceDBRecorder recorder, Integer actorId, IMetric metric) {
        IUser actor = recorder.getUserForId(actorId);
        
        recorder.auditMetricOperation(HistoricalEventType.ACCESS_METRIC, actor, metric, null);
    }

    /**
     * Summary-data events pass a null table id; only the underlying-data variants supply tableId.
     */
    static final void auditAccessSummaryData_aroundBody146(AuditServiceDBRecorder recorder, IAuthenticatedUser user, Integer workbookId,
            String sheetName) {
        recorder.auditViewData(user, HistoricalEventType.ACCESS_SUMMARY_VIEWDATA, workbookId, sheetName, null);
    }

    static final void auditExportSummaryData_aroundBody148(AuditServiceDBRecorder recorder, IAuthenticatedUser user, Integer workbookId,
            String sheetName) {
        recorder.auditViewData(user, HistoricalEventType.EXPORT_SUMMARY_VIEWDATA, workbookId, sheetName, null);
    }

    static final void auditAccessUnderlyingData_aroundBody150(AuditServiceDBRecorder recorder, IAuthenticatedUser user, Integer workbookId,
            String sheetName, String tableId) {
        recorder.auditViewData(user, HistoricalEventType.ACCESS_UNDERLYING_VIEWDATA, workbookId, sheetName, tableId);
    }

    static final void auditExportUnderlyingData_aroundBody152(AuditServiceDBRecorder recorder, IAuthenticatedUser user, Integer workbookId,
            String sheetName, String tableId) {
        recorder.auditViewData(user, HistoricalEventType.EXPORT_UNDERLYING_VIEWDATA, workbookId, sheetName, tableId);
    }

    /**
     * The caller passes newOwnerId before oldOwnerId; swapping them would record the FROM and TO
     * events with the owners reversed.
     */
    static final void auditSetCollectionOwner_aroundBody154(AuditServiceDBRecorder recorder, Integer actorId, String collectionName,
            String collectionLuid, Integer siteId, Integer newOwnerId, Integer oldOwnerId) {
        IUser actor = recorder.getUserForId(actorId);
        IUser newOwner = recorder.getUserForId(newOwnerId);
        IUser oldOwner = recorder.getUserForId(oldOwnerId);

        HistSite histActorSite = recorder.findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);
        HistCollection histCollection = recorder.findOrCreateHistCollection(collectionName, collectionLuid);
        HistUser histOldOwner = recorder.findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = recorder.findOrCreateHistUser(newOwner);
        // The target site comes from the siteId argument, not from the actor, so a collection on
        // another site is still tied to its own site.
        HistSite histSite = recorder.findOrCreateHistSite(recorder.getSite(siteId));

        // The FROM event names the old owner and the TO event names the new one. Both share the
        // actor, actor site, target site and collection, and FROM is written first.
        HistoricalEvent histSrcEvent = new HistoricalEvent();
        histSrcEvent.setHistActorUser(histActorUser); 
        histSrcEvent.setHistActorSite(histActorSite); 
        histSrcEvent.setHistTargetSite(histSite);
        histSrcEvent.setHistTargetUser(histOldOwner); 
        histSrcEvent.setHistCollection(histCollection);
        histSrcEvent.setHistoricalEventTypeId(HistoricalEventType.CHOWN_COLLECTION_FROM.id);
        histSrcEvent.setIsFailure(false);
        histSrcEvent.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(histSrcEvent);

        HistoricalEvent histDestEvent = new HistoricalEvent();
        histDestEvent.setHistActorUser(histActorUser); 
        histDestEvent.setHistActorSite(histActorSite); 
        histDestEvent.setHistTargetUser(histNewOwner); 
        histDestEvent.setHistTargetSite(histSite);
        histDestEvent.setHistCollection(histCollection);
        histDestEvent.setHistoricalEventTypeId(HistoricalEventType.CHOWN_COLLECTION_TO.id);
        histDestEvent.setIsFailure(false);
        histDestEvent.setWorker(recorder.m_workerName);
        recorder.m_histEventDao.persist(histDestEvent);
    }

    /**
     * Parameters arrive as newValue then oldValue, but the detail text reads old before new. For
     * example, oldValue "false" and newValue "true" give "is public collections enabled changed
     * from false to true".
     */
    static final void auditUpdatePublicCollectionSiteSetting_aroundBody156(AuditServiceDBRecorder recorder, Integer actorId, Integer siteId,
            String newValue, String oldValue) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditSiteOperation(HistoricalEventType.UPDATE_PUBLIC_COLLECTION_SITE_SETTING, actor, recorder.getSite(siteId), "is public collections enabled changed from " + oldValue + " to " + newValue);
    }

    /**
     * As with the site setting, the new value precedes the old one in the parameter list while the
     * detail text puts old first.
     */
    static final void auditUpdateCollectionSetting_aroundBody158(AuditServiceDBRecorder recorder, Integer actorId, String collectionName,
            String collectionLuid, Integer siteId, String newValue, String oldValue) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION_SETTING, actor, collectionName, collectionLuid, siteId, "collection setting changed from " + oldValue + " to " + newValue);
    }

    /**
     * newName precedes oldName in the parameters. Renaming A to B records "renamed from A to B"
     * under RENAME_COLLECTION.
     */
    static final void auditRenameCollection_aroundBody160(AuditServiceDBRecorder recorder, Integer actorId, String collectionName,
            String collectionLuid, Integer siteId, String newName, String oldName) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditCollectionOperation(HistoricalEventType.RENAME_COLLECTION, actor, collectionName, collectionLuid, siteId, "renamed from " + oldName + " to " + newName);
    }

    /**
     * Adding and removing items both use UPDATE_COLLECTION. Only the detail text, "<name> added to
     * collection" or "<name> removed from collection", tells them apart.
     */
    static final void auditAddItemToCollection_aroundBody162(AuditServiceDBRecorder recorder, Integer actorId, String collectionName,
            String collectionLuid, Integer siteId, String name) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION, actor, collectionName, collectionLuid, siteId, name + " added to collection");
    }

    static final void auditRemoveItemFromCollection_aroundBody164(AuditServiceDBRecorder recorder, Integer actorId, String collectionName,
            String collectionLuid, Integer siteId, String name) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION, actor, collectionName, collectionLuid, siteId, name + " removed from collection");
    }

    /**
     * Also UPDATE_COLLECTION; the detail records that the description changed but not its old or
     * new text.
     */
    static final void auditChangeCollectionDescription_aroundBody166(AuditServiceDBRecorder recorder, Integer actorId, String collectionName,
            String collectionLuid, Integer siteId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditCollectionOperation(HistoricalEventType.UPDATE_COLLECTION, actor, collectionName, collectionLuid, siteId, "collection description changed");
    }

    static final void auditDeleteCollection_aroundBody168(AuditServiceDBRecorder recorder, Integer actorId, String collectionName,
            String collectionLuid, Integer siteId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditCollectionOperation(HistoricalEventType.DELETE_COLLECTION, actor, collectionName, collectionLuid, siteId, null);
    }

    static final void auditCreateCollection_aroundBody170(AuditServiceDBRecorder recorder, Integer actorId, String collectionName,
            String collectionLuid, Integer siteId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditCollectionOperation(HistoricalEventType.CREATE_COLLECTION, actor, 
            collectionName, collectionLuid, siteId, null);
    }

    /**
     * All indicators in dqwParams are recorded under one event type and one actor. Create, delete
     * and update differ only in the type they pass.
     */
    static final void auditCreateDataQualityIndicators_aroundBody172(AuditServiceDBRecorder recorder, Integer actorId,
            Collection dqwParams) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditDataQualityIndicatorsOperation(HistoricalEventType.CREATE_DATA_QUALITY_INDICATOR, actor,
            dqwParams);
    }

    static final void auditDeleteDataQualityIndicators_aroundBody174(AuditServiceDBRecorder recorder, Integer actorId,
            Collection dqwParams) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditDataQualityIndicatorsOperation(HistoricalEventType.DELETE_DATA_QUALITY_INDICATOR, actor,
            dqwParams);
    }

    static final void auditUpdateDataQualityIndicators_aroundBody176(AuditServiceDBRecorder recorder, Integer actorId,
            Collection dqwParams) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditDataQualityIndicatorsOperation(HistoricalEventType.UPDATE_DATA_QUALITY_INDICATOR, actor,
            dqwParams);
    }

    /**
     * The datasource is resolved by id inside the call, and the same pattern is used for the
     * create, update and delete trigger events.
     */
    static final void auditCreateDatasourceTrigger_aroundBody178(AuditServiceDBRecorder recorder, Integer actorId, Integer datasourceId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditDatasourceOperation(HistoricalEventType.CREATE_DATASOURCE_TRIGGER, actor, recorder.findDatasource(datasourceId), null);
    }

    static final void auditUpdateDatasourceTrigger_aroundBody180(AuditServiceDBRecorder recorder, Integer actorId, Integer datasourceId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditDatasourceOperation(HistoricalEventType.UPDATE_DATASOURCE_TRIGGER, actor, recorder.findDatasource(datasourceId), null);
    }

    static final void auditDeleteDatasourceTrigger_aroundBody182(AuditServiceDBRecorder recorder, Integer actorId, Integer datasourceId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditDatasourceOperation(HistoricalEventType.DELETE_DATASOURCE_TRIGGER, actor, recorder.findDatasource(datasourceId), null);
    }

    /**
     * The flow trigger events mirror the datasource ones, resolving the flow by id before
     * recording.
     */
    static final void auditCreateFlowTrigger_aroundBody184(AuditServiceDBRecorder recorder, Integer actorId, Integer flowId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditFlowOperation(HistoricalEventType.CREATE_FLOW_TRIGGER, actor, recorder.findFlow(flowId), null);
    }

    static final void auditUpdateFlowTrigger_aroundBody186(AuditServiceDBRecorder recorder, Integer actorId, Integer flowId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditFlowOperation(HistoricalEventType.UPDATE_FLOW_TRIGGER, actor, recorder.findFlow(flowId), null);
    }

    static final void auditDeleteFlowTrigger_aroundBody188(AuditServiceDBRecorder recorder, Integer actorId, Integer flowId) {
        IUser actor = recorder.getUserForId(actorId);
        recorder.auditFlowOperation(HistoricalEventType.DELETE_FLOW_TRIGGER, actor, recorder.findFlow(flowId), null);
    }

    static final void auditSetLinkedTaskEnabledStatus_aroundBody190(AuditServiceDBRecorder recorder, Integer actorId, ISchedule schedule, boolean enabled) {
        IUser actor = recorder.getUserForId(actorId);

        // The enabled flag alone picks between the ENABLE and DISABLE event types. This event
        // carries only the schedule and the actor user.
        HistSchedule histSchedule = recorder.findOrCreateHistSchedule(schedule);
        HistUser histActorUser = recorder.findOrCreateHistUser(actor);

        final HistoricalEventType eventType;
        if (enabled) {
            eventType = HistoricalEventType.ENABLE_LINKED_TASK_SCHEDULE;
        } else {
            eventType = HistoricalEventType.DISABLE_LINKED_TASK_SCHEDULE;
        }

        HistoricalEvent histEvent = new HistoricalEvent();
        histEvent.setIsFailure(false);
        histEvent.setHistoricalEventTypeId(eventType.id);
        histEvent.setHistSchedule(histSchedule);
        histEvent.setHistActorUser(histActorUser);

        recorder.m_histEventDao.persist(histEvent);
    }
}

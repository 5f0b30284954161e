package com.elverel.model.auditing;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.dao.IHistColumnAssetDao;
import com.elverel.model.auditing.dao.IHistDataRoleDao;
import com.elverel.model.auditing.dao.IHistTableAssetDao;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistColumnAsset;
import com.elverel.model.auditing.entity.HistDataRole;
import com.elverel.model.auditing.entity.HistProject;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistTableAsset;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistoricalEvent;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Writes audit events as HistoricalEvent rows. Each row points at snapshot rows for the actor,
 * site, project and affected asset, and those snapshots are fetched or created through the
 * matching dao before the event is persisted.
 */
@Service
public class AuditServiceDBRecorder
  implements IAuditRecorder
{
  private String m_workerName;

  @Autowired
  private IHistoricalEventDao m_histEventDao;

  @Autowired
  private IHistDataRoleDao m_histDataRoleDao;

  @Autowired
  private ISiteService m_siteService;

  @Autowired
  private IAuthorizationService m_authorizationService;

  @Autowired
  private IHistTableAssetDao m_histTableDao;

  @Autowired
  private IHistColumnAssetDao m_histColumnDao;

  /**
   * Spring injects a proxy here that resolves the real bean on first call, so this service does
   * not have to exist when the recorder is created.
   */
  @Autowired
  @Lazy
  private IDatabaseService m_databaseService;

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditRunFlow(Integer actorUserId, int flowRunSpecId)
  {
    IUser actor = getUserForId(actorUserId);
    String details = "Flow run spec ID: " + flowRunSpecId;
    // The cast chooses the overload that takes a project id; a bare null would be ambiguous among
    // the overloads taking IDataRole, ITable and the others.
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.RUN_FLOW, actor, (Integer) null, details);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditCancelFlowRun(Integer actorUserId, int flowId, int flowRunId)
  {
    IUser actor = getUserForId(actorUserId);
    // For example, flowId 5 and flowRunId 9 give "Flow ID: 5; Flow Run ID:9".
    String details = "Flow ID: " + flowId + "; Flow Run ID:" + flowRunId;
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.CANCEL_FLOW_RUN, actor, (Integer) null, details);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSaveFlow(Integer actorUserId, IFlow flow)
  {
    IUser actor = getUserForId(actorUserId);
    String details = "Flow ID: " + flow.getId() + "; Flow name:" + flow.getName();
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.SAVE_FLOW, actor, flow, details);
    m_histEventDao.persist(event);
  }

  @Override
  public void auditUpdateFlowTask(Integer actorUserId, ITask task)
  {
    auditUpdateTask(actorUserId, task, HistoricalEventType.UPDATE_FLOW_TASK);
  }

  @Override
  public void auditPublishDataRole(Integer actorUserId, IDataRole dataRole)
  {
    IUser actor = getUserForId(actorUserId);

    auditDataRoleOperation(HistoricalEventType.PUBLISH_DATA_ROLE, actor, dataRole, null);
  }

  @Override
  public void auditDeleteDataRole(Integer actorUserId, IDataRole dataRole)
  {
    IUser actor = getUserForId(actorUserId);
    auditDataRoleOperation(HistoricalEventType.DELETE_DATA_ROLE, actor, dataRole, null);
  }

  @Override
  public void auditRenameDataRole(Integer actorUserId, IDataRole dataRole, String formerName)
  {
    IUser actor = getUserForId(actorUserId);
    // dataRole must already carry the new name. For example, formerName "Sales" gives "renamed
    // from Sales to Revenue".
    auditDataRoleOperation(HistoricalEventType.UPDATE_DATA_ROLE, actor, dataRole, "renamed from " + formerName + " to " + dataRole.getName());
  }

  @Override
  public void auditSetDataRoleOwner(Integer actorUserId, IDataRole dataRole, IUser oldOwner, IUser newOwner)
  {
    IUser actor = getUserForId(actorUserId);

    HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
    HistUser histActorUser = findOrCreateHistUser(actor);

    HistDataRole histDataRole = findOrCreateHistDataRole(dataRole);
    HistUser histOldOwner = findOrCreateHistUser(oldOwner);
    HistUser histNewOwner = findOrCreateHistUser(newOwner);

    // An ownership change is stored as two rows sharing the actor, site and data role. The FROM
    // row targets the old owner and the TO row targets the new owner. No @Transactional is
    // declared on this method, so whether both rows commit together depends on the caller.
    HistoricalEvent eventSrc = new HistoricalEvent();

    eventSrc.setHistActorUser(histActorUser);
    eventSrc.setHistActorSite(histActorSite);
    eventSrc.setHistTargetUser(histOldOwner);
    eventSrc.setHistDataRole(histDataRole);
    eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_DATA_ROLE_FROM.id);
    eventSrc.setIsFailure(false);
    eventSrc.setWorker(m_workerName);
    m_histEventDao.persist(eventSrc);

    HistoricalEvent eventDest = new HistoricalEvent();

    eventDest.setHistActorUser(histActorUser);
    eventDest.setHistActorSite(histActorSite);
    eventDest.setHistTargetUser(histNewOwner);
    eventDest.setHistDataRole(histDataRole);
    eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_DATA_ROLE_TO.id);
    eventDest.setIsFailure(false);
    eventDest.setWorker(m_workerName);
    m_histEventDao.persist(eventDest);
  }

  @Override
  public void auditMoveDataRole(Integer actorUserId, IDataRole dataRole, Integer sourceId, Integer destinationId)
  {
    IUser actor = getUserForId(actorUserId);

    HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
    HistUser histActorUser = findOrCreateHistUser(actor);

    HistDataRole histDataRole = findOrCreateHistDataRole(dataRole);
    HistProject histProjectSrc = findOrCreateHistProjectByProjectId(sourceId);
    HistProject histProjectDest = findOrCreateHistProjectByProjectId(destinationId);

    // A move is stored as a FROM row with the source project and a TO row with the destination
    // project. These rows are built directly, not through createHistoricalEvent, so no project is
    // looked up from the data role.
    HistoricalEvent eventSrc = new HistoricalEvent();

    eventSrc.setHistActorUser(histActorUser);
    eventSrc.setHistActorSite(histActorSite);
    eventSrc.setHistProject(histProjectSrc);
    eventSrc.setHistDataRole(histDataRole);
    eventSrc.setHistoricalEventTypeId(HistoricalEventType.MOVE_DATA_ROLE_FROM.id);
    eventSrc.setIsFailure(false);
    eventSrc.setWorker(m_workerName);
    m_histEventDao.persist(eventSrc);

    HistoricalEvent eventDest = new HistoricalEvent();

    eventDest.setHistActorUser(histActorUser);
    eventDest.setHistActorSite(histActorSite);
    eventDest.setHistProject(histProjectDest);
    eventDest.setHistDataRole(histDataRole);
    eventDest.setHistoricalEventTypeId(HistoricalEventType.MOVE_DATA_ROLE_TO.id);
    eventDest.setIsFailure(false);
    eventDest.setWorker(m_workerName);
    m_histEventDao.persist(eventDest);
  }

  @Override
  public void auditUpdateDataRole(Integer actorUserId, IDataRole dataRole)
  {
    IUser actor = getUserForId(actorUserId);
    auditDataRoleOperation(HistoricalEventType.UPDATE_DATA_ROLE, actor, dataRole, null);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSendDataAlertEmail(Integer actorUserId, IView view, String details)
  {
    IUser actor = getUserForId(actorUserId);
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.EMAIL_DATA_ALERT, actor, view, details);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSendFailingDataAlertEmail(Integer actorUserId, IView view, String details)
  {
    IUser actor = getUserForId(actorUserId);
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.EMAIL_DATA_ALERT_VIEWS_ON_FAILING_TABLES, actor, view, details);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSendSuspendedDataAlertEmail(Integer actorUserId, IView view, String details)
  {
    IUser actor = getUserForId(actorUserId);
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.EMAIL_DATA_ALERT_VIEWS_ON_SUSPENDED_TABLES, actor, view, details);
    m_histEventDao.persist(event);
  }

  private void auditDataRoleOperation(HistoricalEventType eventType, IUser actor, IDataRole dataRole, String details)
  {
    HistoricalEvent event = createHistoricalEvent(eventType, actor, dataRole, details);
    m_histEventDao.persist(event);
  }

  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IDataRole dataRole, String details)
  {
    Integer projectId = null;
    // The parent project is resolved as the site's service process user, not as the actor. With a
    // null data role the project id stays null and the event gets no data role snapshot.
    if (dataRole != null) {
      IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(dataRole.getSiteId());
      projectId = getParentProjectIdForContentItem(processUser, dataRole);
    }
    HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(dataRole), projectId, details);
    HistDataRole histDataRole = findOrCreateHistDataRole(dataRole);
    event.setHistDataRole(histDataRole);
    return event;
  }

  private HistDataRole findOrCreateHistDataRole(IDataRole dataRole) {
    if (dataRole == null) {
      return null;
    }
    // This prototype carries the id and current name. Only the instance returned by findOrCreate
    // is attached to events.
    HistDataRole histDataRole = new HistDataRole();

    histDataRole.setDataRoleId(dataRole.getId());
    histDataRole.setName(dataRole.getName());
    histDataRole = m_histDataRoleDao.findOrCreate(histDataRole);
    return histDataRole;
  }

  private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, ITable table, String details)
  {
    HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(table), details);
    HistTableAsset histTable = findOrCreateHistTable(table);
    event.setHistTableAsset(histTable);
    return event;
  }

  private ISite getSite(ITable table) {
    // A null table yields a null site id, which is passed on rather than rejected.
    Integer siteId = table == null ? null : Integer.valueOf(table.getSiteId());
    return getSite(siteId);
  }

  private HistTableAsset findOrCreateHistTable(ITable table) {
    if (table == null) {
      return null;
    }
    HistTableAsset histTableAsset = new HistTableAsset();
    histTableAsset.setName(table.getName());
    histTableAsset.setTableAssetId(table.getId());
    histTableAsset = m_histTableDao.findOrCreate(histTableAsset);
    return histTableAsset;
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRES_NEW)
  public void auditUpdateTable(Integer actorUserId, Integer siteId, Integer tableId)
  {
    // REQUIRES_NEW suspends the caller's transaction and commits this audit row on its own, so a
    // later rollback by the caller does not remove it. siteId and tableId must be non-null, since
    // they are unboxed.
    ITable table = getTable(siteId.intValue(), tableId.intValue());
    IUser actor = getUserForId(actorUserId);
    auditTableOperation(HistoricalEventType.UPDATE_TABLE, actor, table, null);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditDeleteTable(Integer actorUserId, Integer siteId, Integer tableId, String tableName)
  {
    IUser actor = getUserForId(actorUserId);
    auditTableEventWithoutEntity(siteId, actor, tableId, tableName, HistoricalEventType.DELETE_TABLE);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditSetTableContact(Integer actorUserId, Integer tableId, Integer oldContactId, Integer newContactId)
  {
    IUser actor = getUserForId(actorUserId);
    // The table is looked up in the actor's site, so the actor must be non-null and belong to the
    // table's site.
    ITable table = getTable(actor.getSiteId(), tableId.intValue());

    // Both rows reference the same table snapshot. The FROM row targets the old contact and the TO
    // row targets the new one.
    HistoricalEvent eventSrc = createHistoricalEvent(HistoricalEventType.CHOWN_TABLE_FROM, actor, table, null);
    eventSrc.setHistTargetUser(findOrCreateHistUser(getUserForId(oldContactId)));
    m_histEventDao.persist(eventSrc);

    HistoricalEvent eventDest = createHistoricalEvent(HistoricalEventType.CHOWN_TABLE_TO, actor, table, null);
    eventDest.setHistTargetUser(findOrCreateHistUser(getUserForId(newContactId)));
    m_histEventDao.persist(eventDest);
  }

  private void auditTableEventWithoutEntity(Integer siteId, IUser actor, Integer tableId, String tableName, HistoricalEventType eventType)
  {
    // siteId must be non-null because it is unboxed.
    ISite site = m_siteService.getSite(siteId.intValue());
    HistoricalEvent event = createHistoricalEvent(eventType, actor, site, null);
    // The snapshot is built from the caller's id and name rather than from a loaded ITable, so
    // this also works when the table cannot be loaded, as after a delete.
    HistTableAsset histTableAsset = new HistTableAsset();
    histTableAsset.setName(tableName);
    histTableAsset.setTableAssetId(tableId);
    histTableAsset = m_histTableDao.findOrCreate(histTableAsset);
    event.setHistTableAsset(histTableAsset);

    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditCreateTable(Integer actorUserId, Integer siteId, Integer tableId, String tableName)
  {
    IUser actor = getUserForId(actorUserId);
    auditTableEventWithoutEntity(siteId, actor, tableId, tableName, HistoricalEventType.CREATE_TABLE);
  }

  private ITable getTable(int siteId, int tableId) {
    IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    return m_databaseService.getTable(serviceUser, tableId);
  }

  private void auditTableOperation(HistoricalEventType eventType, IUser actor, ITable table, String details) {
    HistoricalEvent event = createHistoricalEvent(eventType, actor, table, details);
    m_histEventDao.persist(event);
  }

  private ISite getSite(IColumn column) {
    Integer siteId = column == null ? null : Integer.valueOf(column.getSiteId());
    return getSite(siteId);
  }

  private HistColumnAsset findOrCreateHistColumn(IColumn column) {
    if (column == null) {
      return null;
    }
    HistColumnAsset histColumnAsset = new HistColumnAsset();
    histColumnAsset.setName(column.getName());
    histColumnAsset.setColumnAssetId(column.getId());
    histColumnAsset = m_histColumnDao.findOrCreate(histColumnAsset);
    return histColumnAsset;
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditUpdateColumn(Integer actorUserId, int siteId, int columnId)
  {
    IUser actor = getUserForId(actorUserId);
    ISite site = getSite(Integer.valueOf(siteId));
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.UPDATE_COLUMN, actor, site, null);
    // The column is read as the site's service process user. If that lookup yields null, the event
    // is persisted with no column asset.
    HistColumnAsset histColumn = findOrCreateHistColumn(m_databaseService
      .getColumn(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), columnId));
    event.setHistColumnAsset(histColumn);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditDeleteColumn(Integer actorUserId, Integer siteId, Integer columnId, String columnName)
  {
    IUser actor = getUserForId(actorUserId);
    ISite site = getSite(siteId);
    HistoricalEvent event = createHistoricalEvent(HistoricalEventType.DELETE_COLUMN, actor, site, null);
    // As with tables, the column snapshot comes from the passed id and name, so no live column is
    // needed.
    HistColumnAsset histColumn = new HistColumnAsset();
    histColumn.setName(columnName);
    histColumn.setColumnAssetId(columnId);
    histColumn = m_histColumnDao.findOrCreate(histColumn);
    event.setHistColumnAsset(histColumn);
    m_histEventDao.persist(event);
  }

  @Override
  @Transactional(rollbackFor={Exception.class}, propagation=Propagation.REQUIRED)
  public void auditBulkDeleteColumns(Integer actorUserId, Collection<ColumnParams> columnParams)
  {
    // auditDeleteColumn is called on this, not through the Spring proxy, so its own @Transactional
    // is not applied. Every row joins this method's transaction, and one failure rolls back the
    // whole batch. Names are passed as "", so column snapshots created here carry an empty name.
    // An empty collection records nothing.
    for (ColumnParams param : columnParams)
      auditDeleteColumn(actorUserId, Integer.valueOf(param.getSiteId()), Integer.valueOf(param.getColumnId()), "");
  }
}

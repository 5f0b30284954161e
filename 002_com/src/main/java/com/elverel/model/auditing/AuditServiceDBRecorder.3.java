package com.elverel.model.auditing;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRoleChangeReason;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistDatasource;
import com.elverel.model.auditing.entity.HistProject;
import com.elverel.model.auditing.entity.HistPublishedConnection;
import com.elverel.model.auditing.entity.HistSchedule;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistView;
import com.elverel.model.auditing.entity.HistWorkbook;
import com.elverel.model.auditing.entity.HistoricalEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of IAuditRecorder.  Records rich audit history in a database.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder
{
    /**
     * Copied onto every event this class persists as its worker; this class only reads it, never
     * assigns it.
     */
    private String m_workerName;

    /**
     * Every HistoricalEvent built here is written through this DAO; the Hist* lookups only supply
     * the rows the event points at.
     */
    @Autowired
    private IHistoricalEventDao m_histEventDao;

    /**
     * Records one successful subscription email send for a view. REQUIRED joins the caller's
     * transaction or opens one, and rollbackFor Exception rolls back on checked exceptions too. So
     * Hist* rows created by the lookups and the event commit or roll back as one unit.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditSendSubscriptionEMailForView(Integer actorUserId, ISchedule schedule, IView view)
    {
        IUser actor = getUserForId(actorUserId);
        // Subscription sends carry no extra text; additionalInformation is stored as null.
        String message = null;

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistView histView = findOrCreateHistView(view);
        // The schedule is resolved through rollHistScheduleForSchedule, unlike the findOrCreate
        // lookups used for the other references.
        HistSchedule histSchedule = rollHistScheduleForSchedule(schedule);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistoricalEventTypeId(HistoricalEventType.SEND_SUBSCRIPTION_EMAIL_FOR_VIEW.id);
        event.setHistView(histView);
        event.setHistSchedule(histSchedule);
        event.setAdditionalInformation(message);
        // This recorder logs only successful operations; isFailure is always false here.
        event.setIsFailure(false);
        event.setWorker(m_workerName);

        m_histEventDao.persist(event);

    }

    /**
     * System-user events share one helper; these methods differ only in the event type passed, and
     * none adds a message.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditCreateSystemUser(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.CREATE_SYSTEM_USER, actor, systemUser, message);
    }

    @Override
    public void auditDeleteSystemUser(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;
        auditSystemUserOperation(HistoricalEventType.DELETE_SYSTEM_USER, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserFriendlyName(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_FRIENDLY_NAME, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserEmail(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_EMAIL, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserImage(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_IMAGE, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserPassword(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_PASSWORD, actor, systemUser, message);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserForcePasswordUpdate(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_FORCE_PASSWORD_UPDATE, actor, systemUser, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateSystemUserResetLoginRateLimiting(Integer actorUserId, ISystemUser systemUser)
    {
        IUser actor = getUserForId(actorUserId);
        auditSystemUserOperation(HistoricalEventType.UPDATE_SYSTEM_USER_RESET_LOGIN_RATE_LIMITING, actor, systemUser, null);
    }

    /**
     * Only a LOGIN reason adds explanatory text. Every other reason, including null, records the
     * event with null additional information.
     */
    @Override
    public void auditUpdateUserSiteRole(Integer actorUserId, IUser user, SiteRoleChangeReason siteRoleChangeReason)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        if (siteRoleChangeReason == SiteRoleChangeReason.LOGIN)
        {
            message = "user granted site role upon login due to License Upon Login group";
        }

        auditUserOperation(HistoricalEventType.UPDATE_USER_SITE_ROLE, actor, user, message);
    }

    /**
     * Group events share one helper and carry no message.
     */
    @Override
    public void auditCreateGroup(Integer actorUserId, IGroup group)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditGroupOperation(HistoricalEventType.CREATE_GROUP, actor, group, message);
    }

    @Override
    public void auditDeleteGroup(Integer actorUserId, IGroup group)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditGroupOperation(HistoricalEventType.DELETE_GROUP, actor, group, message);
    }

    @Override
    public void auditUpdateGroupName(Integer actorUserId, IGroup group)
    {
        IUser actor = getUserForId(actorUserId);
        String message = null;

        auditGroupOperation(HistoricalEventType.UPDATE_GROUP_NAME, actor, group, message);
    }

    /**
     * The project is resolved by id, so project must be non-null. A null project throws at getId()
     * after the actor lookups have run, and the transaction rolls back any Hist* rows they
     * created.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateProject(Integer actorUserId, IProject project)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistProject histProject = findOrCreateHistProjectByProjectId(project.getId());

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistProject(histProject);
        event.setHistoricalEventTypeId(HistoricalEventType.UPDATE_PROJECT.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);

        m_histEventDao.persist(event);
    }

    /**
     * Records a view rename. The former name goes into additionalInformation; the view itself is
     * resolved by the usual lookup.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenameView(Integer actorUserId, IView view, String formerName)
    {
        IUser actor = getUserForId(actorUserId);
        // For example, formerName "Sales" gives "renamed from Sales". A null formerName gives
        // "renamed from null" through Java string concatenation and is not rejected.
        String message = "renamed from " + formerName;

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistView histView = findOrCreateHistView(view);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistView(histView);
        event.setHistoricalEventTypeId(HistoricalEventType.RENAME_VIEW.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);
        event.setAdditionalInformation(message);

        m_histEventDao.persist(event);
    }

    /**
     * Records a workbook rename, with the former name kept in the message as for views.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenameWorkbook(Integer actorUserId, IWorkbook workbook, String formerName)
    {
        IUser actor = getUserForId(actorUserId);
        // Same format as the view rename; a null formerName is stored as "renamed from null".
        String message = "renamed from " + formerName;

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistWorkbook(histWorkbook);
        event.setHistoricalEventTypeId(HistoricalEventType.RENAME_WORKBOOK.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);
        event.setAdditionalInformation(message);

        m_histEventDao.persist(event);
    }

    /**
     * Records a published connection rename, with the former name kept in the message.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenamePublishedConnection(Integer actorUserId, IPublishedConnection publishedConnection, String formerName)
    {
        IUser actor = getUserForId(actorUserId);
        // Same format as the other renames; a null formerName becomes the text "null".
        String message = "renamed from " + formerName;

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistPublishedConnection histPublishedConnection = findOrCreateHistPublishedConnection(publishedConnection);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistPublishedConnection(histPublishedConnection);
        event.setHistoricalEventTypeId(HistoricalEventType.RENAME_PUBLISHED_CONNECTION.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);
        event.setAdditionalInformation(message);

        m_histEventDao.persist(event);
    }

    /**
     * Records a datasource rename, with the former name kept in the message.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditRenameDatasource(Integer actorUserId, IDatasource datasource, String formerName)
    {
        IUser actor = getUserForId(actorUserId);
        // Same format as the other renames; a null formerName becomes the text "null".
        String message = "renamed from " + formerName;

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistDatasource histDatasource = findOrCreateHistDatasource(datasource);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistDatasource(histDatasource);
        event.setHistoricalEventTypeId(HistoricalEventType.RENAME_DATASOURCE.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);
        event.setAdditionalInformation(message);

        m_histEventDao.persist(event);
    }

    /**
     * Records a workbook update. Unlike renames, no additional information is attached.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateWorkbook(Integer actorUserId, IWorkbook workbook)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistWorkbook(histWorkbook);
        event.setHistoricalEventTypeId(HistoricalEventType.UPDATE_WORKBOOK.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);

        m_histEventDao.persist(event);
    }

    /**
     * Records a datasource update with no additional information.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void auditUpdateDatasource(Integer actorUserId, IDatasource datasource)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistDatasource histDatasource = findOrCreateHistDatasource(datasource);

        HistoricalEvent event = new HistoricalEvent();

        event.setHistActorUser(histActorUser);
        event.setHistActorSite(histActorSite);
        event.setHistDatasource(histDatasource);
        event.setHistoricalEventTypeId(HistoricalEventType.UPDATE_DATASOURCE.id);
        event.setIsFailure(false);
        event.setWorker(m_workerName);

        m_histEventDao.persist(event);
    }

    /**
     * An ownership change is stored as two events that share actor, site and project. A
     * CHOWN_PROJECT_FROM event targets the old owner, then a CHOWN_PROJECT_TO event targets the
     * new owner. No field links the two rows; readers pair them by type id and shared references.
     */
    @Override
    public void auditSetProjectOwner(Integer actorUserId, IProject project, IUser oldOwner, IUser newOwner)
    {
        IUser actor = getUserForId(actorUserId);

        // Every Hist* row is resolved before either event is built, so both events reference the
        // same actor, site and project instances.
        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        HistProject histProject = findOrCreateHistProjectByProjectId(project.getId());
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();

        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistProject(histProject);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_PROJECT_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        // FROM is persisted before TO, so the old owner's event is written first.
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();

        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistProject(histProject);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_PROJECT_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

    /**
     * Same two-event pattern as project ownership, for a workbook. CHOWN_WORKBOOK_FROM targets the
     * old owner and CHOWN_WORKBOOK_TO targets the new one.
     */
    @Override
    public void auditSetWorkbookOwner(Integer actorUserId, IWorkbook workbook, IUser oldOwner, IUser newOwner)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        // Workbook and both owners are resolved up front; both events share these instances.
        HistWorkbook histWorkbook = findOrCreateHistWorkbook(workbook);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();

        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistWorkbook(histWorkbook);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_WORKBOOK_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        // FROM is written before TO.
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();

        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistWorkbook(histWorkbook);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_WORKBOOK_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

    /**
     * Same two-event pattern for a datasource. The old owner is the target of the FROM event and
     * the new owner the target of the TO event.
     */
    @Override
    public void auditSetDatasourceOwner(Integer actorUserId, IDatasource datasource, IUser oldOwner, IUser newOwner)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        // All references are resolved before the first persist, so both events point at the same
        // Hist* rows.
        HistDatasource histDatasource = findOrCreateHistDatasource(datasource);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();

        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistDatasource(histDatasource);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_DATASOURCE_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        // FROM is written before TO.
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();

        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistDatasource(histDatasource);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_DATASOURCE_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

    /**
     * Same two-event pattern for a published connection, using the CHOWN_PUBLISHED_CONNECTION_FROM
     * and _TO types.
     */
    @Override
    public void auditSetPublishedConnectionOwner(Integer actorUserId, IPublishedConnection publishedConnection, IUser oldOwner, IUser newOwner)
    {
        IUser actor = getUserForId(actorUserId);

        HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
        HistUser histActorUser = findOrCreateHistUser(actor);
        // All references are resolved before the first persist; both events share them.
        HistPublishedConnection histPublishedConnection = findOrCreateHistPublishedConnection(publishedConnection);
        HistUser histOldOwner = findOrCreateHistUser(oldOwner);
        HistUser histNewOwner = findOrCreateHistUser(newOwner);

        HistoricalEvent eventSrc = new HistoricalEvent();

        eventSrc.setHistActorUser(histActorUser);
        eventSrc.setHistActorSite(histActorSite);
        eventSrc.setHistTargetUser(histOldOwner);
        eventSrc.setHistPublishedConnection(histPublishedConnection);
        eventSrc.setHistoricalEventTypeId(HistoricalEventType.CHOWN_PUBLISHED_CONNECTION_FROM.id);
        eventSrc.setIsFailure(false);
        eventSrc.setWorker(m_workerName);

        // FROM is written before TO.
        m_histEventDao.persist(eventSrc);

        HistoricalEvent eventDest = new HistoricalEvent();

        eventDest.setHistActorUser(histActorUser);
        eventDest.setHistActorSite(histActorSite);
        eventDest.setHistTargetUser(histNewOwner);
        eventDest.setHistPublishedConnection(histPublishedConnection);
        eventDest.setHistoricalEventTypeId(HistoricalEventType.CHOWN_PUBLISHED_CONNECTION_TO.id);
        eventDest.setIsFailure(false);
        eventDest.setWorker(m_workerName);

        m_histEventDao.persist(eventDest);
    }

}

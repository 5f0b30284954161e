package com.elverel.model.auditing;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.dao.IHistCollectionDao;
import com.elverel.model.auditing.dao.IHistCommentDao;
import com.elverel.model.auditing.dao.IHistDatasourceDao;
import com.elverel.model.auditing.dao.IHistMetricDao;
import com.elverel.model.auditing.dao.IHistProjectDao;
import com.elverel.model.auditing.dao.IHistRemoteAgentDao;
import com.elverel.model.auditing.dao.IHistScheduleDao;
import com.elverel.model.auditing.dao.IHistSiteDao;
import com.elverel.model.auditing.dao.IHistTaskDao;
import com.elverel.model.auditing.dao.IHistUserDao;
import com.elverel.model.auditing.dao.IHistViewDao;
import com.elverel.model.auditing.dao.IHistWorkbookDao;
import com.elverel.model.auditing.entity.HistCollection;
import com.elverel.model.auditing.entity.HistComment;
import com.elverel.model.auditing.entity.HistDatasource;
import com.elverel.model.auditing.entity.HistFlow;
import com.elverel.model.auditing.entity.HistFlowDraft;
import com.elverel.model.auditing.entity.HistGroup;
import com.elverel.model.auditing.entity.HistMetric;
import com.elverel.model.auditing.entity.HistProject;
import com.elverel.model.auditing.entity.HistRemoteAgent;
import com.elverel.model.auditing.entity.HistSchedule;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistTask;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistView;
import com.elverel.model.auditing.entity.HistWorkbook;
import com.elverel.model.auditing.entity.HistoricalEvent;
import java.util.Collection;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuditServiceDBRecorder implements IAuditRecorder {

	private String m_workerName;

	@Autowired
	private IHistUserDao m_histUserDao;
	
	@Autowired
	private IHistSiteDao m_histSiteDao;
	
	@Autowired
	private IHistProjectDao m_histProjectDao;
	
	@Autowired
	private IHistWorkbookDao m_histWorkbookDao;
	
	@Autowired
	private IHistViewDao m_histViewDao;
	
	@Autowired
	private IHistDatasourceDao m_histDatasourceDao;
	
	@Autowired
	private IHistMetricDao m_histMetricDao;
	
	@Autowired
	private IHistCollectionDao m_histCollectionDao;
	
	@Autowired
	private IHistRemoteAgentDao m_histRemoteAgentDao;

	@Autowired
	private IHistScheduleDao m_histScheduleDao;

	@Autowired
	private IHistTaskDao m_histTaskDao;

	@Autowired
	private IHistCommentDao m_histCommentDao;

	@Autowired
	private IProjectService m_projectService;
	
	@Autowired
	private ISiteService m_siteService;
	
	@Autowired
	private IAuthorizationService m_authorizationService;

	@Autowired
	private IUserService m_userService;

	/**
	 * Builds an event for a datasource. A null datasource gives an event with no target site, no
	 * project and no datasource. Otherwise the project is resolved as the service process user of
	 * the datasource's own site.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IDatasource datasource, String details) {

		Integer projectId = null;

		if (datasource != null) {
			IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(datasource.getSiteId());
			projectId = getParentProjectIdForContentItem(processUser, datasource);
		}

		HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(datasource), projectId, details);
		HistDatasource histDatasource = findOrCreateHistDatasource(datasource);
		event.setHistDatasource(histDatasource);

		return event;
	}

	/**
	 * The project id comes straight from the draft. Datasources and flows resolve it through the
	 * site's process user instead.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IFlowDraft flowDraft, String details) {
		Integer projectId = flowDraft == null ? null : flowDraft.getParentProjectId();

		HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(flowDraft), projectId, details);
		HistFlowDraft histFlowDraft = findOrCreateHistFlowDraft(flowDraft);
		event.setHistFlowDraft(histFlowDraft);

		return event;
	}

	/**
	 * Same as the datasource variant. A null flow leaves site, project and flow empty.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IFlow flow, String details) {
		Integer projectId = null;

		if (flow != null) {
			IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(flow.getSiteId());
			projectId = getParentProjectIdForContentItem(processUser, flow);
		}

		HistoricalEvent event = createHistoricalEvent(eventType, actor, getSite(flow), projectId, details);
		HistFlow histFlow = findOrCreateHistFlow(flow);
		event.setHistFlow(histFlow);

		return event;
	}

	/**
	 * Each getSite overload returns null for null input. When a site id exists, the site is read
	 * as the process user of that same site.
	 */
	private ISite getSite(ISiteSearchServiceItem authorizable) {
		Integer siteId = authorizable == null ? null : authorizable.getSiteId();
		return getSite(siteId);
	}

	private ISite getSite(IAuthorizable authorizable) {
		Integer siteId = authorizable == null ? null : authorizable.getSiteId();
		return getSite(siteId);
	}

	private ISite getSite(Integer siteId) {
		ISite site = siteId == null ? null : m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(siteId));
		return site;
	}

	private ISite getSite(IContentItem content) {
		Integer siteId = content == null ? null : content.getSiteId();
		ISite site = siteId == null ? null : m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(siteId));
		return site;
	}

	/**
	 * This is the shared form for content events. The caller passes the actor and the target site
	 * separately, so they may differ. Every event built here is marked as not failed and stamped
	 * with this worker.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			ISite site, Integer projectId, String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistSite histTargetSite = findOrCreateHistSite(site);
		HistProject histProject = findOrCreateHistProjectByProjectId(projectId);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetSite(histTargetSite);
		event.setHistProject(histProject);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		event.setDetails(details);
		return event;
	}

	/**
	 * Both the actor and the target site come from the user memberships, one from each user.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IUser user,
			String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistUser histTargetUser = findOrCreateHistUser(user);
		HistSite histTargetSite = findOrCreateHistSiteFromUser(user);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetUser(histTargetUser);
		event.setHistTargetSite(histTargetSite);
		event.setDetails(details);
		return event;
	}

	/**
	 * The target is a system user, so the event has a target user but no target site.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, ISystemUser systemUser,
			String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistUser histTargetUser = findOrCreateHistUser(systemUser);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetUser(histTargetUser);
		event.setDetails(details);
		return event;
	}

	/**
	 * No target site or user is set. The group and the actor alone describe the event.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, IGroup group,
			String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistGroup histGroup = findOrCreateHistGroup(group);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistGroup(histGroup);
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setDetails(details);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		return event;
	}

	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor, ISite site,
			String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
		
		HistSite histTargetSite = findOrCreateHistSite(site);
		
		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetSite(histTargetSite);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		event.setDetails(details);
		return event;
	}

	/**
	 * The target site is the actor's site, not looked up from the view. The project is the one
	 * holding the view's workbook. A null view leaves workbook, view and project empty.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IComment comment, IView view) {		
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);
		HistSite histTargetSite = findOrCreateHistSiteFromUser(actor);

		HistView histView = findOrCreateHistView(view);
		HistWorkbook histWorkbook = findOrCreateHistWorkbook(view == null ? null : view.getWorkbook());
		Integer projectId = null;
		
		if (view != null) {
			IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(view.getSiteId());
			projectId = getParentProjectIdForContentItem(processUser, view.getWorkbook());
		}
		
		HistComment histComment = findOrCreateHistComment(comment);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetSite(histTargetSite);
		event.setHistProject(findOrCreateHistProjectByProjectId(projectId));
		event.setHistWorkbook(histWorkbook);
		event.setHistView(histView);
		event.setHistComment(histComment);
		return event;
	}

	/**
	 * The target site comes from the target user, not from the group.
	 */
	private HistoricalEvent createHistoricalEvent(HistoricalEventType eventType, IUser actor,
			IGroup group, IUser user, String details) {
		HistUser histActorUser = findOrCreateHistUser(actor);
		HistSite histActorSite = findOrCreateHistSiteFromUser(actor);

		HistUser histTargetUser = findOrCreateHistUser(user);
		HistSite histTargetSite = findOrCreateHistSiteFromUser(user);
		HistGroup histGroup = findOrCreateHistGroup(group);

		HistoricalEvent event = new HistoricalEvent();
		event.setHistoricalEventTypeId(eventType.id);
		event.setIsFailure(false);
		event.setWorker(m_workerName);
		event.setHistActorUser(histActorUser);
		event.setHistActorSite(histActorSite);
		event.setHistTargetUser(histTargetUser);
		event.setHistTargetSite(histTargetSite);
		event.setHistGroup(histGroup);
		event.setDetails(details);
		return event;
	}

	/**
	 * The site comes from the user's own membership, not from any target content.
	 */
	private HistSite findOrCreateHistSiteFromUser(IUser user) {
		if (user == null) {
			return null;
		}
		ISite site = m_siteService.getSite(user);
		return findOrCreateHistSite(site);
	}
	
	/**
	 * Each findOrCreate here fills a detached probe entity and hands it to the DAO. Callers must
	 * keep the returned instance, which replaces the probe.
	 */
	private HistSite findOrCreateHistSite(ISite site) {
		if (site == null) {
			return null;
		}
		HistSite histSite = new HistSite();
		histSite.setName(site.getName());
		histSite.setSiteId(site.getId());
		histSite.setUrlNamespace(site.getUrlNamespace());
		histSite = m_histSiteDao.findOrCreate(histSite);
		return histSite;
	}

	/**
	 * Returns null for the service process user as well as for null. Events it starts therefore
	 * carry no actor user.
	 */
	private HistUser findOrCreateHistUser(IUser user) {
		if ((user == null) || user.isServiceProcessUser()) {
			return null;
		}
		HistUser histUser = new HistUser();
		histUser.setName(user.getSystemUser().getName());
		histUser.setUserId(user.getId());
		histUser.setDomainName(user.getSystemUser().getDomain().getName());
		histUser.setEmail(user.getEmail());
		histUser.setSystemUserId(user.getSystemUser().getSystemUserId());
		histUser.setSystemAdminLevel(user.getSystemUser().getAdminLevel());
		histUser.setSiteRoleId(m_userService.getSiteRoleId(user));
		histUser = m_histUserDao.findOrCreate(histUser);
		return histUser;
	}

	/**
	 * Returns history user ids for the given user ids, creating missing rows in bulk. Returns
	 * null, not an empty list, when the acting user is null or the service process user, so
	 * callers must check for null. Example: 5 ids with 3 existing rows gives 3 ids, then 2
	 * created, then 2 more read, so 5 returned.
	 */
	private List<Integer> findOrCreateHistUsersForUsers(IUser user, Collection<Integer> userIds) {
		if ((user == null) || user.isServiceProcessUser()) {
			return null;
		}

		// The result is added to below, so the DAO must return a mutable list.
		List<Integer> existingHistUserIds = m_histUserDao.getHistUserIdsForUserIds(userIds, userIds.size());

		// Only ids with no existing history row are created here. The count it returns sizes the
		// second lookup.
		int numCreatedHistUsers = m_histUserDao.createHistUsersThatDoNotExistForUsers(userIds, existingHistUserIds);

		List<Integer> newHistUserIds =
				m_histUserDao.getHistUserIdsForUserIds(userIds, numCreatedHistUsers);

		// The result holds the existing ids first, then those found after creation.
		existingHistUserIds.addAll(newHistUserIds);
		return existingHistUserIds;
	}

	/**
	 * A system user has no site, so this history row has no user id and no site role.
	 */
	private HistUser findOrCreateHistUser(ISystemUser systemUser) {
		if(systemUser == null) {
			return null;
		}
		HistUser histUser = new HistUser();
		histUser.setName(systemUser.getName());
		histUser.setDomainName(systemUser.getDomain().getName());
		histUser.setEmail(systemUser.getEmail());
		histUser.setSystemUserId(systemUser.getSystemUserId());
		histUser.setSystemAdminLevel(systemUser.getAdminLevel());
		histUser = m_histUserDao.findOrCreate(histUser);
		return histUser;
	}

	/**
	 * A null id means no project on the event. The lookup uses the process user without a site id,
	 * unlike the site lookups.
	 */
	private HistProject findOrCreateHistProjectByProjectId(Integer projectId) {
		if (projectId == null) {
			return null;
		}
		IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser();
		IProject project = m_projectService.findById(processUser, projectId);
		return findOrCreateHistProject(project);
	}

	/**
	 * No null check here. The project must be non-null, as found by id in the caller above.
	 */
	private HistProject findOrCreateHistProject(IProject project) {
		HistProject histProject = new HistProject();
		histProject.setName(project.getName());
		histProject.setProjectId(project.getId());
		histProject = m_histProjectDao.findOrCreate(histProject);
		return histProject;
	}

	private HistWorkbook findOrCreateHistWorkbook(IWorkbook workbook) {
		if (workbook == null) {
			return null;
		}
		HistWorkbook histWorkbook = new HistWorkbook();
		histWorkbook.setName(workbook.getName());
		// The revision and size are captured, so repeated events on changed content can map to
		// different history rows.
		histWorkbook.setRepositoryUrl(workbook.getRepositoryUrl());
		histWorkbook.setRevision(workbook.getRevision());
		histWorkbook.setSize(workbook.getSize());
		histWorkbook.setWorkbookId(workbook.getId());
		histWorkbook = m_histWorkbookDao.findOrCreate(histWorkbook);
		return histWorkbook;
	}

	private HistMetric findOrCreateHistMetric(IMetric metric) {
		if (metric == null) {
			return null;
		}
		HistMetric histMetric = new HistMetric();
		histMetric.setName(metric.getName());
		histMetric.setMetricId(metric.getId());
		histMetric = m_histMetricDao.findOrCreate(histMetric);
		return histMetric;
	}

	/**
	 * No null check. The name and luid are stored as given, so null values reach the DAO.
	 */
	private HistCollection findOrCreateHistCollection(String collectionName, String collectionLuid) {
		HistCollection histCollection = new HistCollection();
		histCollection.setName(collectionName);
		histCollection.setCollectionLuid(collectionLuid);
		histCollection = m_histCollectionDao.findOrCreate(histCollection);
		return histCollection;
	}

	private HistView findOrCreateHistView(IView view) {
		if (view == null) {
			return null;
		}
		HistView histView = new HistView();
		histView.setName(view.getName());
		histView.setRepositoryUrl(view.getRepositoryUrl());
		histView.setRevision(view.getRevision());
		histView.setViewId(view.getId());

		histView = m_histViewDao.findOrCreate(histView);
		return histView;
	}

	private HistDatasource findOrCreateHistDatasource(IDatasource datasource) {
		if (datasource == null) {
			return null;
		}
		HistDatasource histDatasource = new HistDatasource();
		histDatasource.setDatasourceId(datasource.getId());
		histDatasource.setName(datasource.getName());
		histDatasource.setRepositoryUrl(datasource.getRepositoryUrl());
		histDatasource.setRevision(datasource.getRevision());
		histDatasource.setSize(datasource.getSize());
		// The datasource row also captures the remote query agent flag and the certification state
		// at the time of the event.
		histDatasource.setUsingRemoteQueryAgent(datasource.isUsingRemoteQueryAgent());
		histDatasource.setIsCertified(datasource.getIsCertified());
		histDatasource.setCertificationNote(datasource.getCertificationNote());

		histDatasource = m_histDatasourceDao.findOrCreate(histDatasource);
		return histDatasource;
	}

	private HistRemoteAgent findOrCreateHistRemoteAgent(IRemoteAgent remoteAgent) {
		if (remoteAgent == null) {
			return null;
		}
		HistRemoteAgent histRemoteAgent = new HistRemoteAgent();
		histRemoteAgent.setName(remoteAgent.getName());
		histRemoteAgent.setRemoteAgentId(remoteAgent.getId());

		histRemoteAgent = m_histRemoteAgentDao.findOrCreate(histRemoteAgent);
		return histRemoteAgent;
	}

	/**
	 * The schedule's own id is passed as the schedule id. A null schedule gives null.
	 */
	private HistSchedule findOrCreateHistSchedule(ISchedule schedule) {
		return findOrCreateHistSchedule(schedule, schedule == null ? null : schedule.getId());
	}

	private HistSchedule findOrCreateHistSchedule(ISchedule schedule, Integer scheduleId) {
		if (schedule == null) {
			return null;
		}

		HistSchedule histSchedule = new HistSchedule();

		histSchedule.setScheduleId(scheduleId);
		histSchedule.setId(schedule.getId());
		histSchedule.setName(schedule.getName());
		histSchedule.setScheduleType(schedule.getScheduleType().getValue());
		histSchedule.setPriority(schedule.getPriority());
		// A schedule counts as serial whenever it belongs to a serial collection.
		histSchedule.setIsSerial(schedule.getSerialCollectionId() != null);
		// A schedule with no scheduled action keeps a null action rather than a default.
		histSchedule.setScheduledAction(schedule.getScheduledAction() == null ?
				null : schedule.getScheduledAction().getValue());

		// The recurrence day lists are stored as masks, built by the recurrence enums.
		histSchedule.setDayOfWeekMask(IScheduleRecurrence.DayOfWeek.getDayOfWeekMask(
				schedule.getRecurrenceDaysOfWeek()));
		histSchedule.setDayOfMonthMask(IScheduleRecurrence.DayOfMonth.getDayOfMonthMask(
				schedule.getRecurrenceDaysOfMonth()));
		// The start, end and interval values are copied as the schedule reports them.
		histSchedule.setStartAtMinute(schedule.getStartTime());
		histSchedule.setMinuteInterval(schedule.getRecurrenceMinuteInterval());
		histSchedule.setEndAtMinute(schedule.getEndTime());
		histSchedule.setEndScheduleAt(schedule.getEndScheduleAt());

		histSchedule = m_histScheduleDao.findOrCreate(histSchedule);
		return histSchedule;
	}

	private HistComment findOrCreateHistComment(IComment comment) {
		if (comment == null) {
			return null;
		}

		HistComment histComment = new HistComment();
		histComment.setId(comment.getId());
		histComment.setCommentId(comment.getId());
		histComment.setCommentString(comment.getText());
	
		histComment = m_histCommentDao.findOrCreate(histComment);
		return histComment;	
	}

	private HistTask findOrCreateHistTask(ITask task) {
		if (task == null) {
			return null;
		}

		HistTask histTask = new HistTask();
		histTask.setTaskId(task.getId());
		histTask.setPriority(task.getPriority());
		// The task type is stored by its string form and the state by its id.
		histTask.setType(task.getType().toString());
		histTask.setState(task.getState().getId());

		histTask = m_histTaskDao.findOrCreate(histTask);
		return histTask;
	}
}

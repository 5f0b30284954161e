package com.elverel.model.auditing;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.auditing.dao.IHistDataConnectionDao;
import com.elverel.model.auditing.dao.IHistFlowDao;
import com.elverel.model.auditing.dao.IHistFlowDraftDao;
import com.elverel.model.auditing.dao.IHistGroupDao;
import com.elverel.model.auditing.dao.IHistPublishedConnectionDao;
import com.elverel.model.auditing.dao.IHistoricalEventDao;
import com.elverel.model.auditing.entity.HistDataConnection;
import com.elverel.model.auditing.entity.HistFlow;
import com.elverel.model.auditing.entity.HistFlowDraft;
import com.elverel.model.auditing.entity.HistGroup;
import com.elverel.model.auditing.entity.HistPublishedConnection;
import com.elverel.model.auditing.entity.HistSite;
import com.elverel.model.auditing.entity.HistTask;
import com.elverel.model.auditing.entity.HistUser;
import com.elverel.model.auditing.entity.HistoricalEvent;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Writes audit events as rows through the hist DAOs. Each audited object is first turned into a
 * hist snapshot row, and events point at those snapshots.
 */
@Service
public class AuditServiceDBRecorder implements IAuditRecorder {

	/**
	 * Copied into the worker column of every event this recorder writes.
	 */
	private String m_workerName;

	@Autowired
	private IHistoricalEventDao m_histEventDao;

	@Autowired
	private IHistDataConnectionDao m_histDataConnectionDao;

	@Autowired
	private IHistFlowDao m_histFlowDao;

	@Autowired
	private IHistGroupDao m_histGroupDao;

	@Autowired
	private IHistPublishedConnectionDao m_histPublishedConnectionDao;

	@Autowired
	private AuditRecorderHelper m_auditRecorderHelper;

	@Autowired
	private IProjectService m_projectService;

	@Autowired
	private IAuthorizationService m_authorizationService;

	@Autowired
	private IUserService m_userService;

	@Autowired
	private IHistFlowDraftDao m_histFlowDraftDao;

	@Autowired
	private ICrossSiteQueryHandler m_crossSiteQueryHandler;

	/**
	 * A null id yields null, so the event carries no data connection. A non-null id must resolve
	 * to a connection, because its fields are read without a null check.
	 */
	private HistDataConnection findOrCreateHistDataConnection(Integer dataConnectionId) {
		if (dataConnectionId == null) {
			return (null);
		}

		DataConnection dataConnection = m_auditRecorderHelper.getConnectionById(dataConnectionId);
		HistDataConnection histDataConnection = new HistDataConnection();
		histDataConnection.setDataConnection(dataConnection);
		histDataConnection.setDbname(dataConnection.getDBName());
		histDataConnection.setName(dataConnection.getName());
		histDataConnection.setServer(dataConnection.getServer());
		histDataConnection.setTableName(dataConnection.getTablename());
		// findOrCreate may return an existing matching row instead of this new instance, so the
		// returned object is the one to attach.
		histDataConnection = m_histDataConnectionDao.findOrCreate(histDataConnection);

		return histDataConnection;
	}

	/**
	 * Returns null for a null workbook or when no parent project is found.
	 */
	private Integer getProjectId(IWorkbook workbook) {
		if (workbook == null) {
			return (null);
		}

		// Looked up as the service process user of the workbook's own site, not as the acting
		// user.
		IProject project = m_projectService.getParentProjectForContentItem(
				m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId()), workbook);
		return project == null ? null : Integer.valueOf(project.getId());
	}

	private void auditGroupOperation(HistoricalEventType eventType, IUser actor, IGroup group, String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, group, details);
		m_histEventDao.persist(event);
	}

	private void auditGroupUserOperation(HistoricalEventType eventType, IUser actor, IGroup group, IUser user,
			String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, group, user, details);
		m_histEventDao.persist(event);
	}

	@Override
	public void auditCreateGroupUser(final Integer actorUserId, final IGroup group, final Integer userIdOfAdded) {
		// Integer targets will be converted to HistUsers
		IUser actor = getUserForId(actorUserId);
		IUser userOfAdded = getUserForId(userIdOfAdded);
		auditGroupUserOperation(HistoricalEventType.ADD_USER_TO_GROUP, actor, group, userOfAdded, null);
	}

	@Override
	public void auditDeleteGroupUser(final Integer actorUserId, final IGroup group, final Integer userIdOfChanged) {
		// Integer targets will be converted to HistUsers
		IUser actor = getUserForId(actorUserId);
		IUser userOfRemove = getUserForId(userIdOfChanged);
		auditGroupUserOperation(HistoricalEventType.REMOVE_USER_FROM_GROUP, actor, group, userOfRemove, null);
	}

	@Override
	public void auditBulkCreateGroupUsers(final Integer actorUserId, final IGroup group, final Collection<Integer> userIds) {
		IUser actor = getUserForId(actorUserId);
		auditBulkGroupUserAction(HistoricalEventType.ADD_USER_TO_GROUP, actor, group, userIds);
	}

	@Override
	public void auditBulkDeleteGroupUsers(final Integer actorUserId, final IGroup group, final Collection<Integer> userIds) {
		IUser actor = getUserForId(actorUserId);
		auditBulkGroupUserAction(HistoricalEventType.REMOVE_USER_FROM_GROUP, actor, group, userIds);
	}

	/**
	 * The group's domain must be non-null, since its name is read directly.
	 */
	private HistGroup findOrCreateHistGroup(IGroup group) {
		if (group == null) {
			return (null);
		}

		HistGroup histgroup = new HistGroup();
		histgroup.setGroupId(group.getId());
		histgroup.setDomainName(group.getDomain().getName());
		histgroup.setName(group.getName());
		histgroup = m_histGroupDao.findOrCreate(histgroup);

		return histgroup;
	}

	private HistPublishedConnection findOrCreateHistPublishedConnection(IPublishedConnection publishedConnection) {
		if (publishedConnection == null) {
			return (null);
		}

		HistPublishedConnection histPublishedConnection = new HistPublishedConnection();
		histPublishedConnection.setName(publishedConnection.getName());
		histPublishedConnection.setPublishedConnectionId(publishedConnection.getId());
		histPublishedConnection = m_histPublishedConnectionDao.findOrCreate(histPublishedConnection);

		return histPublishedConnection;
	}

	// Persists one event per user; each target is referenced only by its hist user id.
	private void auditBulkGroupUserAction(HistoricalEventType eventType, IUser actor, IGroup group,
			Collection<Integer> userIds) {
		// The actor's hist site also serves as the target site on every row, so all targets are
		// recorded under the actor's site.
		HistUser histActor = findOrCreateHistUser(actor);
		HistSite histSite = findOrCreateHistSiteFromUser(actor);
		// Resolved in one batch before the loop. An empty collection writes no events at all.
		List<Integer> histUserIds = findOrCreateHistUsersForUsers(actor, userIds);
		HistGroup histGroup = findOrCreateHistGroup(group);

		for (int i = 0; i < histUserIds.size(); i++) {
			HistoricalEvent event = new HistoricalEvent();
			// A placeholder holding only the id. It is enough to set the reference without loading
			// the hist user row.
			HistUser histTarget = new HistUser();
			histTarget.setId(histUserIds.get(i));
			event.setHistoricalEventTypeId(eventType.id);
			event.setIsFailure(false);
			event.setWorker(m_workerName);
			event.setHistActorUser(histActor);
			event.setHistActorSite(histSite);
			event.setHistTargetUser(histTarget);
			event.setHistTargetSite(histSite);
			event.setHistGroup(histGroup);
			event.setDetails(null);
			m_histEventDao.persist(event);
		}
	}

	// Looks the user up across sites as the service process user.
	private IUser getUserForId(Integer actorUserId) {
		// Fetched before the null check, so it is requested even when the id is null.
		IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
		// A null id gives a null user without any query. Lookup failures pass through the
		// visibility exception wrapper.
		return actorUserId == null ? null
				: (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() -> (IUser) m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
						"Finding user for auditing", () -> m_userService.getUserForId(serviceProcessUser, actorUserId)));
	}

	private HistFlowDraft findOrCreateHistFlowDraft(IFlowDraft flowDraft) {
		if (flowDraft == null) {
			return (null);
		}

		HistFlowDraft histFlowDraft = new HistFlowDraft();
		histFlowDraft.setFlowDraftId(flowDraft.getId());
		histFlowDraft.setFlowId(flowDraft.getFlowId());
		histFlowDraft.setName(flowDraft.getName());
		histFlowDraft.setSize(flowDraft.getSize());
		histFlowDraft = m_histFlowDraftDao.findOrCreate(histFlowDraft);

		return histFlowDraft;
	}

	private HistFlow findOrCreateHistFlow(IFlow flow) {
		if (flow == null) {
			return (null);
		}

		HistFlow histFlow = new HistFlow();
		histFlow.setFlowId(flow.getId());
		histFlow.setName(flow.getName());
		histFlow.setSize(flow.getSize());
		// The content version is stored as its string form.
		histFlow.setContentVersion(String.valueOf(flow.getContentVersion()));
		histFlow = m_histFlowDao.findOrCreate(histFlow);

		return histFlow;
	}

	private void auditFlowDraftOperation(HistoricalEventType eventType, IUser actor, IFlowDraft flowDraft,
			String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, flowDraft, details);
		m_histEventDao.persist(event);
	}

	private void auditFlowOperation(HistoricalEventType eventType, IUser actor, IFlow flow, String details) {
		HistoricalEvent event = createHistoricalEvent(eventType, actor, flow, details);
		m_histEventDao.persist(event);
	}

	private void auditFlowOperation(HistoricalEventType eventType, IUser actor, IFlow flow, ITask task, String details) {
		// The event is built first and the task snapshot attached afterwards, so the flow and task
		// end up on the same row.
		HistoricalEvent event = createHistoricalEvent(eventType, actor, flow, details);
		HistTask histTask = findOrCreateHistTask(task);
		event.setHistTask(histTask);
		m_histEventDao.persist(event);
	}

	/**
	 * REQUIRED joins the caller's transaction when there is one. rollbackFor Exception also rolls
	 * back on checked exceptions, so a failed audit write can undo the caller's work too.
	 */
	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditDownloadFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
		auditFlowDraftOperation(HistoricalEventType.DOWNLOAD_FLOW_DRAFT, getUserForId(actorUserId), flowDraft, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditDeleteFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
		auditFlowDraftOperation(HistoricalEventType.DELETE_FLOW_DRAFT, getUserForId(actorUserId), flowDraft, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditRenameFlowDraft(Integer actorUserId, IFlowDraft flowDraft, String formerName) {
		// Include the former name in the details if the flow was renamed
		String details = (flowDraft.getName().equals(formerName)) ? null : new JSONObject().put("former", formerName).toString();
		auditFlowDraftOperation(HistoricalEventType.RENAME_FLOW_DRAFT, getUserForId(actorUserId), flowDraft, details);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditMoveFlowDraft(Integer actorUserId, IFlowDraft flowDraft, int sourceId, int destinationId) {
		JSONObject detailsObj = new JSONObject();
		detailsObj.put("source", Integer.valueOf(sourceId));
		detailsObj.put("target", Integer.valueOf(destinationId));
		// The ids are primitives here, so both "source" and "target" are always present in the
		// details.
		auditFlowDraftOperation(HistoricalEventType.MOVE_FLOW_DRAFT, getUserForId(actorUserId), flowDraft, detailsObj.toString());
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditSaveFlowDraft(Integer actorUserId, IFlowDraft flowDraft) {
		auditFlowDraftOperation(HistoricalEventType.SAVE_FLOW_DRAFT, getUserForId(actorUserId), flowDraft, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditPublishFlow(Integer actorUserId, IFlow flow) {
		auditFlowOperation(HistoricalEventType.PUBLISH_FLOW, getUserForId(actorUserId), flow, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditDownloadFlow(Integer actorUserId, IFlow flow) {
		auditFlowOperation(HistoricalEventType.DOWNLOAD_FLOW, getUserForId(actorUserId), flow, null);
	}


	@Override
	public void auditDeleteFlow(Integer actorUserId, IFlow flow) {
		auditFlowOperation(HistoricalEventType.DELETE_FLOW, getUserForId(actorUserId), flow, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditRenameFlow(Integer actorUserId, IFlow flow, String formerName) {
		// Include the former name in the details if the flow was renamed
		String details = (flow.getName().equals(formerName)) ? null : new JSONObject().put("former", formerName).toString();
		auditFlowOperation(HistoricalEventType.RENAME_FLOW, getUserForId(actorUserId), flow, details);
	}

	@Override
	public void auditSetFlowOwner(Integer actorUserId, IFlow flow, IUser oldOwner, IUser newOwner) {
		IUser actor = getUserForId(actorUserId);
		HistSite actorSite = findOrCreateHistSiteFromUser(actor);
		HistUser actorHu = findOrCreateHistUser(actor);
		HistFlow histFlow = findOrCreateHistFlow(flow);

		// A null owner yields a null target user on that row.
		HistUser prevHistOwner = findOrCreateHistUser(oldOwner);
		HistUser newHistOwner = findOrCreateHistUser(newOwner);

		// The "from" chown record.
		HistoricalEvent fromHe = new HistoricalEvent();
		fromHe.setHistActorUser(actorHu);
		fromHe.setHistActorSite(actorSite);
		fromHe.setHistTargetUser(prevHistOwner);
		fromHe.setHistFlow(histFlow);
		fromHe.setHistoricalEventTypeId(HistoricalEventType.CHOWN_FLOW_FROM.id);
		fromHe.setIsFailure(false);
		fromHe.setWorker(m_workerName);
		m_histEventDao.persist(fromHe);

		// The "to" chown record.
		HistoricalEvent toHe = new HistoricalEvent();
		toHe.setHistActorUser(actorHu);
		toHe.setHistActorSite(actorSite);
		toHe.setHistTargetUser(newHistOwner);
		toHe.setHistFlow(histFlow);
		toHe.setHistoricalEventTypeId(HistoricalEventType.CHOWN_FLOW_TO.id);
		toHe.setIsFailure(false);
		toHe.setWorker(m_workerName);
		m_histEventDao.persist(toHe);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditMoveFlow(Integer actorUserId, IFlow flow, Integer sourceId, Integer destinationId) {
		JSONObject detailsObj = new JSONObject();
		// A null Integer is dropped by org.json, so a missing id leaves that key out of the
		// details.
		detailsObj.put("source", sourceId);
		detailsObj.put("target", destinationId);
		auditFlowOperation(HistoricalEventType.MOVE_FLOW, getUserForId(actorUserId), flow, detailsObj.toString());
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditUpdateFlow(Integer actorUserId, IFlow flow) {
		auditFlowOperation(HistoricalEventType.UPDATE_FLOW, getUserForId(actorUserId), flow, null);
	}

	@Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
	@Override
	public void auditRunFlowScheduled(Integer actorUserId, int flowId, int taskId) {
		// Both the flow and the task are looked up by id before the event is built.
		auditFlowOperation(HistoricalEventType.RUN_FLOW, getUserForId(actorUserId), m_auditRecorderHelper.getFlowById(flowId),
				m_auditRecorderHelper.getTaskById(taskId), null);
	}
}

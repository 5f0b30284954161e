package com.elverel.api.rest.util;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.viewmodels.FlowParameterSpecType;
import com.elverel.api.rest.viewmodels.FlowRunSpecType;
import com.elverel.api.rest.viewmodels.LocationType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.FlowParameterParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParametersNotFoundException;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.utils.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resolves REST identifiers to domain objects and maps domain exceptions to REST exceptions with
 * localized detail keys.
 */
@Component
public class RestApiHelper
{
	private final Logger m_logger = LoggerFactory.getLogger(RestApiHelper.class);

	/**
	 * Interface providing a test method to check whether creating a task
	 * on a target object is allowed.
	 */
	interface IValidateOperationAllowed
	{
		/**
		 * Tests whether the operation is allowed.
		 * @param user to verify access right
		 * @param targetId of the target object
		 * @param taskType of the task
		 * @return true if operation is allowed; false, otherwise
		 */
		boolean test(IAuthenticatedUser user, int targetId, ITask.TaskType taskType);
	}

	interface IGetTasksForType
	{
		List<ITask> get(IAuthenticatedUser user, int id);
	}

	/**
	 * A single mapper is shared by all calls. It only reads status JSON and is never reconfigured
	 * after construction.
	 */
	private final ObjectMapper m_objectMapper = new ObjectMapper();

	private final IAuthorizationService m_authorizationService;
	private final IDatabaseService m_databaseService;
	private final IDatasourceService m_datasourceService;
	private final IFlowService m_flowService;
	private final IFlowParameterService m_flowParameterService;
	private final IGroupService m_groupService;
	private final ILocalizedStrings m_localizedStrings;
	private final ISchedulingService m_schedulingService;
	private final ISiteService m_siteService;
	private final ISiteSettingsService m_siteSettingsService;
	private final ISubscriptionService m_subscriptionService;
	private final IUserService m_userService;
	private final IProjectService m_projectService;
	private final IUserManagementService m_userManagementService;
	private final IWorkbookService m_workbookService;
	private final IMetricService m_metricService;
	private final IFeatureActivationService m_featureActivationService;
	private final ICollectionsService m_collectionsService;
	private final ILocationService m_locationService;
	private final IAppConfig m_appConfig;

	@Autowired
	public RestApiHelper(IAuthorizationService authorizationService, IDatabaseService databaseService, IDatasourceService datasourceService,
			IFlowService flowService, IGroupService groupService, ILocalizedStrings localizedStrings, IProjectService projectService,
			ISchedulingService schedulingService, ISiteService siteService, ISiteSettingsService siteSettingsService, ISubscriptionService subscriptionService,
			IUserService userService, IUserManagementService userManagementService, IWorkbookService workbookService,	IMetricService metricService,
			IFeatureActivationService featureActivationService, ICollectionsService collectionsService, ILocationService locationService, IAppConfig appConfig,
			IFlowParameterService flowParameterService)
	{
		m_authorizationService = authorizationService;
		m_databaseService = databaseService;
		m_datasourceService = datasourceService;
		m_flowService = flowService;
		m_flowParameterService = flowParameterService;
		m_groupService = groupService;
		m_localizedStrings = localizedStrings;
		m_projectService = projectService;
		m_schedulingService = schedulingService;
		m_siteService = siteService;
		m_siteSettingsService = siteSettingsService;
		m_subscriptionService = subscriptionService;
		m_userService = userService;
		m_userManagementService = userManagementService;
		m_workbookService = workbookService;
		m_metricService = metricService;
		m_featureActivationService = featureActivationService;
		m_collectionsService = collectionsService;
		m_locationService = locationService;
		m_appConfig = appConfig;
	}

	/**
	 * Helper method to get the grantee id.
	 *
	 * @param granteeType - grantee type
	 * @param granteeLuid - grantee luid
	 * @param siteId - site id
	 * @return the groupid if the grantee type is a group, otherwise the userId
	 */
	public int getGranteeId(final IAuthenticatedUser authUser, IPermission.GranteeType granteeType, String granteeLuid,
			final int siteId)
	{
		int granteeId;
		// Any grantee type other than User is resolved as a group.
		if (granteeType == IPermission.GranteeType.User)
		{
			IUser user;
			try
			{
				// Here a user-visibility failure goes through CheckedExceptionHandler. In the
				// group branch it is mapped to a forbidden error instead.
				user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForLuid(authUser, granteeLuid, siteId));
				// Both a null result and ContentNotFoundException are reported as user not found.
				if (user == null)
				{
					throw new ResourceNotFoundRestException("User not found", RestApiErrorResponseCode.USER_NOT_FOUND,
							"errors.resource_not_found.detail.user", granteeLuid);
				}
			}
			catch (ContentNotFoundException e)
			{
				throw new ResourceNotFoundRestException(RestApiErrorResponseCode.USER_NOT_FOUND,
						"errors.resource_not_found.detail.user", e, granteeLuid);
			}
			granteeId = user.getId();
		}
		else
		{
			IGroup group;
			try
			{
				group = m_groupService.getGroupForLuid(authUser, granteeLuid, siteId);
				if (group == null)
				{
					throw new ResourceNotFoundRestException("Group not found", RestApiErrorResponseCode.GROUP_NOT_FOUND,
							"errors.resource_not_found.detail.group", granteeLuid);
				}
			}
			catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e)
			{
				throw new ForbiddenRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
						"errors.forbidden.detail.group.update", e, authUser.getName(), granteeLuid);
			}
			catch (ContentNotFoundException e)
			{
				throw new ResourceNotFoundRestException(RestApiErrorResponseCode.GROUP_NOT_FOUND,
						"errors.resource_not_found.detail.group", e, granteeLuid);
			}
			granteeId = group.getId();
		}
		return granteeId;
	}

	/**
	 * Helper method to get the status notes.
	 *
	 * @param job - the job
	 * @return the status notes
	 * @throws IOException
	 * @throws JsonMappingException
	 * @throws JsonParseException
	 */
	public Map<String, String> getStatusNotes(IAsyncJob job) throws JsonParseException, JsonMappingException,
			IOException
	{
		// With a null or empty detailed status, the result is an empty mutable map, so the
		// removals below still work.
		Map<String, String> statusNotes = Maps.newHashMap();

		if (job.getDetailedStatus() != null && !job.getDetailedStatus().isEmpty())
		{
			// A HashMap is requested explicitly so the parsed map can be modified by the removals
			// below.
			statusNotes = m_objectMapper.readValue(job.getDetailedStatus(), new TypeReference<HashMap<String, String>>()
			{
			});
		}

		// Hide the removed-from-group and unlicensed counts for Active Directory group imports
		if (IAsyncJob.Type.IMPORT_ACTIVE_DIRECTORY_GROUP == job.getType())
		{
			// Each removal is a no-op when the key is absent.
			statusNotes.remove(RestApiJobStatusNote.COUNT_OF_USERS_REMOVED_FROM_GROUP.getStrIdentifier());
			statusNotes.remove(RestApiJobStatusNote.COUNT_OF_USERS_UNLICENSED.getStrIdentifier());
		}

		return statusNotes;
	}

	/**
	 * Helper method to get a status notes map honoring the language.
	 *
	 * @param statusNotes - the status notes
	 * @param jobType - the job type
	 * @param languageCode - the language
	 * @return the status node message map
	 */
	public Map<String, String> getStatusNoteMessageMap(Map<String, String> statusNotes, String jobType,
			LanguageCode languageCode)
	{
		// Add messages for each status code and count.
		String groupName = statusNotes.remove("groupName");
		Map<String, String> statusNoteMessages = new HashMap<String, String>();
		// groupName was removed from the caller's map above. It is therefore never treated as a
		// status type, and the caller's map loses that entry. Every remaining value must parse as
		// an int, or Integer.parseInt throws NumberFormatException. Keys that fromStatusNote does
		// not recognize get no message.
		for (String statusType : statusNotes.keySet())
		{
			RestApiJobStatusNote restApiJobStatusNote = RestApiJobStatusNote.fromStatusNote(statusType);
			if (restApiJobStatusNote != null)
			{
				String countString = statusNotes.get(statusType);
				switch (restApiJobStatusNote)
				{
				case COUNT_OF_USERS_SKIPPED:
					String ouids = countString;
					statusNoteMessages.put(statusType, m_localizedStrings.getPluralized(
							restApiJobStatusNote.getMessageKey(), languageCode, Integer.parseInt(countString),
							new String[] { jobType, ouids }));
					break;
				case COUNT_OF_USERS_IN_ACTIVE_DIRECTORY_GROUP:
					String count = countString;
					statusNoteMessages.put(statusType, m_localizedStrings.getPluralized(
							restApiJobStatusNote.getMessageKey(), languageCode, Integer.parseInt(countString),
							new String[] { groupName, count }));
					break;
				default:
					String[] messageAttributes = { countString };
					statusNoteMessages.put(statusType, m_localizedStrings.getPluralized(
							restApiJobStatusNote.getMessageKey(), languageCode, Integer.parseInt(countString),
							messageAttributes));
				}
			}
		}
		return statusNoteMessages;
	}

	/**
	 * Verifies that user authenticated for site targetedSite can operate on the input targetedSite
	 * @param authenticatedUser
	 * @param targetSite
	 */
	public void verifyAuthenticatedUserCanOperateOnSite(IAuthenticatedUser authenticatedUser, ISite targetSite)
	{
		// Only the site id is compared. The site luid below is looked up just for the error detail
		// and may be empty.
		if (targetSite.getId() != authenticatedUser.getSiteId())
		{
			String errorMessage = String.format(
					"The user is authenticated for the site with id %d and cannot operate on the site with id %d",
					authenticatedUser.getSiteId(),
					targetSite.getId());
			m_logger.error(errorMessage);
			String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authenticatedUser);
			throw new ForbiddenRestException(errorMessage, RestApiErrorResponseCode.AUTHENTICATED_SITE_MISMATCHED,
					"errors.forbidden.detail.site_mismatch",
					authenticatedUser.getName(),
					siteLuid,
					targetSite.getLuid());
		}
	}

	/**
	 * Creates/finds a UserDomainObject by doing getSiteUser for the target site and targetSystemUserId. If it cannot
	 * find a site user, and if authenticatedUser is a system admin, it attempts to create the site user on the fly.
	 * It then impersonates that site user.
	 * If the target site is the same site the authenticatedUser is already logged in on, or the authenticatedUser
	 * is not a system admin, then that authenticatedUser is returned.
	 * @param authenticatedUser
	 * @param targetSite
	 * @return
	 *      If the target site is not equal to the site the authenticatedUser is logged in on, but the user is a
	 *      system admin, then a site user is impersonated and returned for the targetSite, favoring an existant
	 *      user - even if that user is hidden - with the same system user id or creating/impersonating one on the fly.
	 *
	 *      If the user is not a system admin, or the desired site is the same site the authenticatedUser is
	 *      already logged in on, then that authenticatedUser is returned.
	 */
	public IAuthenticatedUser switchSite(final IAuthenticatedUser authenticatedUser, ISite targetSite)
	{
		// A non-admin is returned unchanged even when targetSite differs from the user's site.
		// This method does not reject that case.
		if (!authenticatedUser.isSystemAdmin())
		{
			m_logger.debug(String.format("User '%s' is not a system admin, not switching site.", authenticatedUser.getName()));
			return authenticatedUser;
		}

		final int siteId = targetSite.getId();
		if (siteId != authenticatedUser.getSiteId())
		{
			final SystemUserId systemUserId = authenticatedUser.getUser().getSystemUser().getSystemUserId();
			// An existing site user with the same system user id is reused, even when that user is
			// hidden.
			IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getSiteUser(authenticatedUser, siteId, systemUserId));

			if (user == null)
			{
				m_logger.info(String.format("Creating hidden site user on site '%d' for user '%s'.", siteId, authenticatedUser.getName()));
				// Getting system process user so that we can create a site user on demand
				IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
				user = m_userManagementService.createHiddenSiteUserForSystemAdmin(serviceUser, targetSite.getUrlNamespace(), systemUserId);
			}

			m_logger.debug(String.format(
					"Impersonating user '%s' on site '%d' as a temporary site switch from site '%d'.",
					authenticatedUser.getName(),
					siteId,
					authenticatedUser.getSiteId()));

			// The returned user acts as the found or created site user. Callers must use it
			// instead of authenticatedUser for work on targetSite.
			return m_authorizationService.impersonateUserAsSystemAdmin(
					authenticatedUser,
					user.getId(),
					"Impersonating site user with same system user id on desired site to temporarily switch sites as a system admin for the 1.0 REST API.");
		}

		return authenticatedUser;
	}

	public IDatasource getDatasource(final IAuthenticatedUser authUser, final String datasourceLuid)
	{
		try
		{
			return m_datasourceService.getDatasourceByLuid(authUser, datasourceLuid);
		}
		catch (UserCannotSeeException e)
		{
			// Let this UserCannotSeeException propagate unchanged
			throw e;
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
					"errors.resource_not_found.detail.datasource", e, datasourceLuid);
		}
	}

	/**
	 * No exception mapping is applied here. Domain exceptions reach the caller as thrown.
	 */
	public IDatasource getDatasource(IAuthenticatedUser authUser, int datasourceId)
	{
		return m_datasourceService.getDatasource(authUser, datasourceId);
	}

	public List<Integer> getDatasourceIdsByLuids(IAuthenticatedUser authUser, List<String> datasourceLuids)
	{
		return m_datasourceService.getDatasourceIdsByLuids(authUser, datasourceLuids);
	}

	public IFlow getFlow(final IAuthenticatedUser authUser, final String flowLuid)
	{
		try
		{
			return m_flowService.getFlowByLuid(authUser, flowLuid);
		}
		catch (UserCannotSeeException e)
		{
			// Let this UserCannotSeeException propagate unchanged
			throw e;
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_NOT_FOUND,
					"errors.resource_not_found.detail.flow", e, flowLuid);
		}
	}

	public List<Integer> getFlowIdsByLuids(IAuthenticatedUser authUser, List<String> flowLuids)
	{
		return m_flowService.getFlowIdsByLuids(authUser, flowLuids);
	}

	public IFlowRun getFlowRunForJobId(IAuthenticatedUser authUser, int siteId, int jobId)
	{
		// Runs are searched as the service process user of the caller's own site. Access to the
		// matching run is checked separately below.
		IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());

		FilterParams filter = new FilterParams(Collections.singletonList(
				new FilterClause("backgroundJobId", FilterClause.Operator.EQUALS, Integer.toString(jobId))));

		List<IFlowRun> flowRuns = m_flowService.getFlowRuns(svcProcessUser, filter, null, null);

		// Only the first matching run is used. Null is returned when no run has this background
		// job id.
		if (flowRuns.size() > 0)
		{
			IFlowRun flowRun = flowRuns.get(0);
			// Fetch the flow as the requesting user to check access to it
			m_flowService.getFlow(authUser, flowRun.getFlowId());
			return flowRun;
		}

		return null;
	}

	public IFlowRun getFlowRunByLuid(IAuthenticatedUser authenticatedUser, String flowRunLuid)
	{
		return m_flowService.getFlowRunByLuid(authenticatedUser, flowRunLuid);
	}

	public IMetric getMetric(final IAuthenticatedUser authUser, final String metricLuid)
	{
		try
		{
			return m_metricService.getMetricByLuid(authUser, metricLuid);
		}
		catch (UserCannotSeeException e)
		{
			// Let this UserCannotSeeException propagate unchanged
			throw e;
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.METRIC_NOT_FOUND,
					"errors.resource_not_found.detail.metric", e, metricLuid);
		}
	}

	public IFlow getFlow(IAuthenticatedUser authUser, int flowId)
	{
		return m_flowService.getFlow(authUser, flowId);
	}

	public IMetric getMetric(IAuthenticatedUser authUser, int metricId)
	{
		return m_metricService.getMetric(authUser, metricId);
	}

	public IDatabase getDatabase(IAuthenticatedUser authUser, int databaseId)
	{
		return m_databaseService.getDatabase(authUser, databaseId);
	}

	public IDatabase getDatabase(final IAuthenticatedUser authUser, final String databaseLuid)
	{
		try
		{
			return m_databaseService.getDatabaseByLuid(authUser, databaseLuid);
		}
		catch (UserCannotSeeException e)
		{
			// Unlike datasources, flows, metrics, views and workbooks, a database the user cannot
			// see is reported as forbidden rather than propagated unchanged.
			throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
					"errors.forbidden.detail.database.query", e, authUser.getName(), databaseLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATABASE_NOT_FOUND,
					"errors.resource_not_found.detail.database", e, databaseLuid);
		}
	}

	public List<Integer> getDatabaseIdsByLuids(IAuthenticatedUser authUser, List<String> databaseLuids)
	{
		return m_databaseService.getDatabaseIdsByLuids(authUser, databaseLuids);
	}

	public ITable getTable(IAuthenticatedUser authUser, int tableId)
	{
		return m_databaseService.getTable(authUser, tableId);
	}

	public ITable getTable(final IAuthenticatedUser authUser, final String tableLuid)
	{
		try
		{
			return m_databaseService.getTableByLuid(authUser, tableLuid);
		}
		catch (UserCannotSeeException e)
		{
			// A table the user cannot see is reported as forbidden, the same way as databases and
			// columns.
			throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
					"errors.forbidden.detail.table.query", e, authUser.getName(), tableLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TABLE_NOT_FOUND,
					"errors.resource_not_found.detail.table", e, tableLuid);
		}
	}

	public List<Integer> getTableIdsByLuids(IAuthenticatedUser authUser, List<String> tableLuids)
	{
		return m_databaseService.getTableIdsByLuids(authUser, tableLuids);
	}

	public IColumn getColumn(IAuthenticatedUser authUser, int columnId)
	{
		return m_databaseService.getColumn(authUser, columnId);
	}

	public IColumn getColumn(final IAuthenticatedUser authUser, final String columnLuid)
	{
		try
		{
			return m_databaseService.getColumnByLuid(authUser, columnLuid);
		}
		catch (UserCannotSeeException e)
		{
			// A column the user cannot see is reported as forbidden, the same way as databases and
			// tables.
			throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
					"errors.forbidden.detail.column.query", e, authUser.getName(), columnLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.COLUMN_NOT_FOUND,
					"errors.resource_not_found.detail.column", e, columnLuid);
		}
	}

	/**
	 * Get Project
	 * Returns the default project of the user's site if no project luid is given.
	 */
	public IProject getProject(final IAuthenticatedUser authUser, final String projectLuid)
			throws PermissionDeniedException
	{
		IProject project;

		try
		{
			// A null luid selects the site's default project. In that case the not-found error
			// below is built with a null luid.
			if (projectLuid == null)
			{
				project = m_projectService.getDefaultProject(authUser, authUser.getSiteId());
			}
			else
			{
				project = m_projectService.getProjectBySiteIdAndLuid(authUser, authUser.getSiteId(), projectLuid);
			}
		}
		catch (ContentNotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND,
					"errors.resource_not_found.detail.project", e, projectLuid);
		}

		return project;
	}

	/**
	 * Id of the project that a project payload names (its luid); the site's default project when it names none.
	 */
	public int getProjectId(final IAuthenticatedUser authUser, final ProjectType projectPayload)
	{
		return getProject(authUser, projectPayload.getId()).getId();
	}

	/**
	 * Gets the container item of the type specified, using the id provided.
	 *
	 * @param authUser
	 * @param containerType
	 * @param containerLuid
	 * @return the container
	 */
	public IContainerItem getContainer(final IAuthenticatedUser authUser, final ContainerType containerType,
			final String containerLuid)
	{
		switch (containerType)
		{
		case Database:
		{
			return getDatabase(authUser, containerLuid);
		}
		case Project:
			return getProject(authUser, containerLuid);
		// Only Database and Project containers are supported here.
		default:
			throw new NotImplementedException("Unrecognized container type: " + containerType);
		}
	}

	/**
	 * Get subscription
	 *
	 * @param authUser
	 * @param subscriptionLuid - Luid
	 * @return Subscription
	 */
	public ISubscription getSubscription(IAuthenticatedUser authUser, String subscriptionLuid)
	{
		try
		{
			return m_subscriptionService.getSubscriptionByLuid(authUser, subscriptionLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.SUBSCRIPTION_NOT_FOUND,
					"errors.resource_not_found.detail.subscription", e, subscriptionLuid);
		}
		catch (PermissionDeniedException e)
		{
			// This rethrow must stay ahead of the catch-all below. Otherwise a permission failure
			// would be reported as a bad request.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure, including unchecked ones, becomes a bad request naming the
			// subscription luid.
			throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_SUBSCRIPTIONS_ERROR,
					"errors.bad_request.detail.generic_query_subscription_error", e, subscriptionLuid);
		}
	}

	public ISite getSite(String siteLuid)
	{
		try
		{
			return m_siteService.getSiteByLuid(siteLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.SITE_NOT_FOUND,
					"errors.resource_not_found.detail.site", e, siteLuid);
		}
	}

	public ISite getSite(String siteIdentifier, String key)
	{
		try
		{
			ISite site;
			// A null key means siteIdentifier is a luid. The other keys are matched
			// case-insensitively, so "NAME" and "contenturl" are accepted.
			if (key == null)
			{
				site = m_siteService.getSiteByLuid(siteIdentifier);
			}
			else if (key.equalsIgnoreCase("name"))
			{
				site = m_siteService.getSiteByName(siteIdentifier);
			}
			else if (key.equalsIgnoreCase("contentUrl"))
			{
				site = m_siteService.getSiteByUrlNamespace(siteIdentifier);
			}
			else
			{
				throw new BadRequestRestException(String.format(
						"Site identifier key '%s' must be either 'name' or 'contentUrl'.", key),
						RestApiErrorResponseCode.BAD_REQUEST, "errors.bad_request.detail.invalid_key_error", key);
			}
			return site;
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.SITE_NOT_FOUND,
					"errors.resource_not_found.detail.site", e, siteIdentifier);
		}
	}

	/**
	 * Gets the view.
	 *
	 * @param user
	 * @param viewLuid
	 * @return the view
	 */
	public IView getView(IAuthenticatedUser user, final String viewLuid)
	{
		try
		{
			return m_workbookService.getViewByLuid(user, viewLuid);
		}
		catch (UserCannotSeeException e)
		{
			// Let this UserCannotSeeException propagate unchanged
			throw e;
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.VIEW_NOT_FOUND,
					"errors.resource_not_found.detail.view", e, viewLuid);
		}
	}

	/**
	 * Gets the workbook.
	 *
	 * @param user
	 * @param workbookLuid
	 * @return the workbook
	 */
	public IWorkbook getWorkbook(IAuthenticatedUser user, String workbookLuid)
	{
		try
		{
			return m_workbookService.getWorkbookByLuid(user, workbookLuid);
		}
		catch (UserCannotSeeException e)
		{
			// Let this UserCannotSeeException propagate unchanged
			throw e;
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
					"errors.resource_not_found.detail.workbook", e, workbookLuid);
		}
	}

	public IContentItem getCollection(IAuthenticatedUser user, final String collectionLuid)
	{
		final boolean collectionsFavoritesEnabled = FeatureFlags.isFeatureFlagSet(m_appConfig, "DeployCollections") &&
				m_featureActivationService.isFeatureActive("EnableCollectionFeatures", user.getSiteId()) &&
				m_featureActivationService.isFeatureActive("UseCollectionsFavorites", user.getSiteId());
		// With any of the three flags off, null is returned rather than a not-found error. Callers
		// must handle null.
		if (!collectionsFavoritesEnabled)
		{
			return null;
		}

		try
		{
			// UUID.fromString throws IllegalArgumentException for a luid that is not a UUID
			// string.
			return m_collectionsService.getByLuid(user, ContentType.COLLECTION, UUID.fromString(collectionLuid));
		}
		catch (UserCannotSeeException e)
		{
			// Let this UserCannotSeeException propagate unchanged
			throw e;
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.COLLECTION_NOT_FOUND,
					"errors.resource_not_found.detail.collection", e, collectionLuid);
		}
	}

	public Map<ITask.TargetType, Map<Integer, String>> findWorkbookAndDatasourceLuids(IAuthenticatedUser authUser, PageOfItems<ITask> tasks)
	{
		Set<Integer> datasourceIds = new HashSet<Integer>();
		Set<Integer> workbookIds = new HashSet<Integer>();
		Map<Integer, String> datasourceLuids = new HashMap<Integer, String>();
		Map<Integer, String> workbookLuids = new HashMap<Integer, String>();
		// Both target types are always present in the result, with empty maps when the page has no
		// such tasks.
		Map<ITask.TargetType, Map<Integer, String>> luids = new HashMap<ITask.TargetType, Map<Integer,String>>();
		luids.put(ITask.TargetType.Datasource, datasourceLuids);
		luids.put(ITask.TargetType.Workbook, workbookLuids);

		// Load the workbook and datasource ids that we need
		for (ITask task : tasks.itemsInPage)
		{
			if (task.getTargetType() == ITask.TargetType.Datasource)
			{
				datasourceIds.add(task.getTargetId());
			}
			else if (task.getTargetType() == ITask.TargetType.Workbook)
			{
				workbookIds.add(task.getTargetId());
			}
			else
			{
				// One task of any other target type aborts the whole page, not just that task.
				throw new NotImplementedException("Unsupported target resource type '" + task.getTargetType()
						+ "' for extract task '" + task.getId() + "' found.");
			}
		}

		// Fetch all the LUIDs and store them in our map
		Collection<IWorkbook> workbooks = new LinkedList<IWorkbook>();
		// The service is called only when there are ids to look up.
		if (!workbookIds.isEmpty())
		{
			workbooks = m_workbookService.getWorkbooksForIds(authUser, workbookIds);
			for (IWorkbook workbook : workbooks)
			{
				workbookLuids.put(workbook.getId(), workbook.getLuid());
			}

			// The ids are a set, so the comparison counts distinct targets. Example: three tasks
			// on two workbooks expect two workbooks back.
			if (workbookIds.size() != workbooks.size())
			{
				// The workbooks that we were originally expecting are not all available anymore and we lack the
				// information needed to populate the target information for the schedule task. Potential race condition.
				throw new ConcurrentUpdateException(String.format(
						"It was expected to have '%s' workbooks to match extract refresh's targets. "
						+ "But only '%s'  worbooks were found. Some are missing.",
						workbookIds.size(), workbooks.size()));
			}
		}

		Collection<IDatasource> datasources = new LinkedList<IDatasource>();
		if (!datasourceIds.isEmpty())
		{
			datasources = m_datasourceService.getDatasourcesForIds(authUser, datasourceIds);
			for (IDatasource datasource : datasources)
			{
				datasourceLuids.put(datasource.getId(), datasource.getLuid());
			}

			if (datasourceIds.size() != datasources.size())
			{
				// The datasources that we were originally expecting are not all available anymore and we lack the
				// information needed to populate the target information for the schedule task. Potential race condition.
				throw new ConcurrentUpdateException(String.format(
						"It was expected to have '%s' datasources to match extract refresh's targets. "
						+ "But only '%s'  datasources were found. Some are missing.",
						datasourceIds.size(), datasources.size()));
			}
		}
		return luids;
	}

	/**
	 * Get a mapping of projectId -> projects for projectIds.
	 * Returns projects as the service user for site {@code siteId}.
	 *
	 * @param siteId
	 * @param projectIds
	 * @return map of project ids (integer) to projects
	 */
	public Map<Integer, IProject> getProjectIdToProjects(int siteId, Set<Integer> projectIds)
	{
		// Lookups run as the site's service process user, not as any requesting user.
		final IAuthenticatedUser serviceUser =
				m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		Collection<IProject> projects = m_projectService.getProjectsForIds(serviceUser, projectIds);

		// Collectors.toMap throws IllegalStateException on duplicate project ids.
		return projects.stream().collect(Collectors.toMap(
				ISearchServiceItem::getId, // key mapper
				(item) -> item)); // value mapper, value is item in stream
	}

	public Map<Integer, IProject> getProjectIdToProjectsForContent(int siteId, Collection<? extends IContentItem> items)
	{
		// Every item must be an IContentItemWithProjectId, or the cast throws ClassCastException.
		// Items with no parent project id are dropped.
		Set<Integer> parentProjectIds = items.stream()
				.map(c -> ((IContentItemWithProjectId) c).getParentProjectIdLegacy())
				.filter(id -> id != null)
				.collect(Collectors.<Integer>toSet());

		// Get map of parentProjectIds -> parentProjects
		Map<Integer, IProject> parentProjectIdToParentProject =
				getProjectIdToProjects(siteId, ImmutableSet.copyOf(parentProjectIds));

		return parentProjectIdToParentProject;
	}

	public Map<Integer, List<IFlowParameter>> getFlowIdToFlowParametersMap(IAuthenticatedUser user, final Collection<IFlow> items)
	{
		final Map<Integer, List<IFlowParameter>> flowIdToFlowParameters = new HashMap<>();

		// When parameters are disabled, an empty map is returned rather than null.
		if (m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(user) && m_flowParameterService.isFlowParametersEnabledForUser(user))
		{
			return m_flowParameterService.findParametersByFlowIds(user, items.stream()
					.map(ISearchServiceItem::getId)
					.collect(Collectors.toList()));
		}

		return flowIdToFlowParameters;
	}

	public Map<Integer, IProject> getContentIdToProjectMap(IAuthenticatedUser user, Collection<? extends IContentItem> items, ContentType contentType)
	{
		// Handles refactor project feature flag
		if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()))
		{
			final List<Integer> contentIds = items.stream()
					.map(ISearchServiceItem::getId)
					.collect(Collectors.toList());

			return m_projectService.getContentIdToProjectMap(user, contentType, contentIds);
		}

		else
		{
			// Get ContentIdToProjectMapping
			Map<Integer, IProject> projectIdToProject = getProjectIdToProjectsForContent(user.getSiteId(), items);

			final Map<Integer, IProject> contentIdToProject = new HashMap<Integer, IProject>();

			for (IContentItem item : items)
			{
				// Items whose parent project is missing from the lookup map to null.
				contentIdToProject.put(item.getId(), projectIdToProject.get(((IContentItemWithProjectId) item).getParentProjectIdLegacy()));
			}

			return contentIdToProject;
		}
	}

	/**
	 * Get a mapping of ownerId -> owner for resources.
	 *
	 * @param authUser
	 * @param resources
	 * @return map of userIds to users
	 */
	public Map<Integer, IUser> getOwnerIdToOwnerForContent(IAuthenticatedUser authUser, Collection<? extends IContentItem> resources)
	{
		// Owner ids are deduplicated before lookup. ImmutableSet rejects nulls, so every resource
		// must have a non-null owner id.
		return getUserIdsToUser(authUser, ImmutableSet.copyOf(Collections2.transform(resources, (resource) -> resource.getOwnerId())).asList());
	}

	/**
	 * Get a mapping of userId -> user for the given user ids
	 *
	 * @param authUser
	 * @param userIds
	 * @return map of userIds to users
	 */
	public Map<Integer, IUser> getUserIdsToUser(IAuthenticatedUser authUser, Collection<Integer> userIds)
	{
		Collection<IUser> users = null;

		try
		{
			users = m_userService.getUsersForIds(authUser, userIds);
		}
		catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e)
		{
			// Limited user visibility yields an empty map, not an error. Callers see every id as
			// missing.
			users = ImmutableList.of();
		}

		// Collectors.toMap throws IllegalStateException if the service returns the same user id
		// twice.
		return users.stream().collect(Collectors.toMap(ISearchServiceItem::getId, (owner) -> owner));
	}


	/**
	 * Collects the unique workbook ids of the views among items and returns a map of workbookId to workbook
	 * @param siteId
	 * @param items
	 * @return map of workbook ids to workbooks
	 */
	public Map<Integer, IWorkbook> getParentWorkbookIdToWorkbookForContent(int siteId, Collection<? extends IContentItem> items)
	{

		// Workbooks are read as the site's service process user.
		final IAuthenticatedUser serviceUser =
				m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		// Items that are not views are ignored. Duplicate workbook ids are collapsed before nulls
		// are filtered out.
		List<Integer> workbookIds = items.stream()
				.filter(item -> item instanceof IView)
				.map(item -> ((IView) item).getWorkbookId())
				.distinct()
				.filter(id -> id != null)
				.collect(Collectors.toList());

		Collection<IWorkbook> workbooks = m_workbookService.getWorkbooksForIds(serviceUser, workbookIds);

		return workbooks.stream().collect(Collectors.toMap(
				ISearchServiceItem::getId, // key mapper
				(item) -> item)); // value mapper, value is item in stream

	}

	public Map<Integer, IContentItem> getContentIdToContent(Collection<? extends IContentItem> contents)
	{
		return contents.stream().collect(Collectors.toMap(ISearchServiceItem::getId, item -> item));
	}

	/**
	 * For a given page of workbooks, get their default views
	 * @param serviceUser
	 * @param workbooks
	 * @return map of workbook ids to default views
	 */
	public Map<Integer, IView> getWorkbookIdToDefaultView(final IAuthenticatedUser serviceUser,
			final PageOfItems<IWorkbook> workbooks)
	{
		// Lists.transform gives a lazy view over the page, so ids are read when the service
		// iterates it.
		List<Integer> wbIds = Lists.transform(workbooks.itemsInPage,
				(workbook) -> workbook.getId());
		// Default views are read as whichever user the caller passes, usually a service user.
		final Map<Integer, IView> wbIdToDefaultView = m_workbookService.getDefaultViewsForWorkbooks(serviceUser, wbIds,
				false);

		return wbIdToDefaultView;
	}

	public Map<Integer, IDatasource> getDatasourceIdToDataSources(int siteId, Set<Integer> datasourceIds)
	{
		// Datasources are read as the site's service process user.
		final IAuthenticatedUser serviceUser =
				m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

		return m_datasourceService.getDatasourcesForIds(serviceUser, datasourceIds)
				.stream()
				.collect(Collectors.toMap(
						ISearchServiceItem::getId, // key mapper
						(datasource) -> datasource)); // value mapper, value is item in stream
	}

	public ITask addWorkbookToSchedule(final IAuthenticatedUser authUser, final ISchedule schedule,
			final ITask.TaskType taskType, final IWorkbook workbook)
	{
		IValidateOperationAllowed operationAllowed = (u, tid, tt) ->
				m_workbookService.isExtractOperationAllowed(u, tid, tt);
		return addToSchedule(authUser, schedule, taskType, ITask.TargetType.Workbook, workbook.getId(),
				"Not allowed to create extract refresh tasks on this object", operationAllowed, null);
	}

	public ITask addDatasourceToSchedule(final IAuthenticatedUser authUser, final ISchedule schedule,
			final ITask.TaskType taskType, final IDatasource datasource)
	{
		IValidateOperationAllowed operationAllowed = (u, tid, tt) ->
				m_datasourceService.isExtractOperationAllowed(u, tid, tt);
		return addToSchedule(authUser, schedule, taskType, ITask.TargetType.Datasource, datasource.getId(),
				"Not allowed to create extract refresh tasks on this object", operationAllowed, null);
	}

	public Pair<Map<String, String>, List<IFlowParameter>> getParameterInfo(final IAuthenticatedUser authUser, final IFlowRunSpec flowRunSpec)
	{
		// Parameters are read only when both the feature flag and the per-user setting allow it.
		if (m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled(authUser) && m_flowParameterService.isFlowParametersEnabledForUser(authUser))
		{
			// Overrides and parameters are read as the service process user of the caller.
			final IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);

			final Map<String, String> parameterOverrides = m_flowParameterService.getParameterOverrideValuesWithParameterLuid(svcUser, flowRunSpec.getId());

			final int flowId = flowRunSpec.getFlow().getId();
			// This is null when the service returns no entry for this flow id.
			final List<IFlowParameter> parameters = m_flowParameterService.findParametersByFlowIds(svcUser, Collections.singleton(flowId)).get(flowId);

			return new Pair<>(parameterOverrides, parameters);
		}
		// When parameters are disabled, both halves of the pair are null, not empty.
		return new Pair<>(null, null);
	}

	public Set<FlowParameterParams> getParameterParams(final IAuthenticatedUser svcProcessUser, final FlowRunSpecType.FlowParameterSpecs flowParameterSpecs)
	{
		// A missing specs element gives null and an empty one gives an empty set. Callers can tell
		// "not sent" from "sent with no parameters".
		if (flowParameterSpecs == null)
		{
			return null;
		}

		if (flowParameterSpecs.getFlowParameterSpec().isEmpty())
		{
			return new HashSet<>();
		}

		// Send call to the service to get the parameters
		final List<String> luids = flowParameterSpecs.getFlowParameterSpec().stream()
				.map(FlowParameterSpecType::getParameterId)
				.collect(Collectors.toList());

		// Collectors.toMap throws IllegalStateException if the service returns two parameters with
		// the same luid.
		final Map<String, Integer> luidToParameter = m_flowParameterService.findParametersByLuids(
				svcProcessUser,
				luids).stream()
				.collect(Collectors.toMap(
						IFlowParameter::getLuid,
						IFlowParameter::getId));

		// Fewer matches than requested luids means at least one requested parameter is unknown.
		// The whole request is then rejected as not found, and no partial set is returned.
		if (luidToParameter.size() < luids.size())
		{
			// This narrows luids in place to the unknown ones, so the error names only those.
			// Example: requested [a, b, c] with a and c found leaves [b].
			luids.removeAll(luidToParameter.keySet());
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.FLOW_PARAMETER_NOT_FOUND,
					"errors.resource_not_found.detail.flow_parameters",
					new FlowParametersNotFoundException(FlowErrorCode.FLOW_PARAMETER_NOT_FOUND, Collections.emptyList(), luids),
					luids.toString());
		}

		// The result is a Set, so the order of the specs in the request is not kept.
		return flowParameterSpecs.getFlowParameterSpec().stream().map(specType -> {
			final String luid = specType.getParameterId();
			final Integer parameterId = luidToParameter.get(luid);
			final String overrideValue = specType.getOverrideValue();
			return new FlowParameterParams(parameterId, overrideValue);
		}).collect(Collectors.toSet());
	}

	public ITask addFlowToSchedule(final IAuthenticatedUser authUser, final ISchedule schedule,
                                   final ITask.TaskType taskType, final IFlow flow, final Set<FlowParameterParams> flowParameterParams)
	{
		// The task type is ignored. Only the RUN_FLOW action on the flow is checked.
		IValidateOperationAllowed operationAllowed = (u, tid, tt) ->
		{
			return m_flowService.canPerformAction(u, Lists.newArrayList(ContentAction.RUN_FLOW), tid);
		};
		// Flows pass no target type. The RunFlowTask branch does not use it.
		return addToSchedule(authUser, schedule, taskType, null, flow.getId(),
				"Not allowed to create run flow tasks on this object", operationAllowed, flowParameterParams);
	}

	private ITask addToSchedule(final IAuthenticatedUser authUser, final ISchedule schedule,
			final ITask.TaskType taskType, final ITask.TargetType targetType, final int targetId,
			final String detailedErrorMessage, final IValidateOperationAllowed operationAllowed,
			final Set<FlowParameterParams> flowParameterParams)
	{
		// The permission check runs before any lookup or creation, so a refused request creates
		// nothing.
		if (!operationAllowed.test(authUser, targetId, taskType))
		{
			throwCreateTaskForbidden(authUser.getName(), detailedErrorMessage);
		}

		final ISite site = m_siteService.getSite(authUser);
		final int scheduleId = schedule.getId();
		ITask task = null;
		switch (taskType)
		{
		case RefreshExtractTask:
		case RefreshExtractViaBridgeTask:
		case IncrementExtractTask:
		case IncrementExtractViaBridgeTask:
		{
			task = m_schedulingService.createExtractTask(authUser, scheduleId, taskType,
					targetType, targetId, site.getId());
			break;
		}
		case RunFlowTask:
		{
			final int taskId = m_flowService.createRunFlowTask(authUser, scheduleId, targetId,
					true, false, new ArrayList<>(), null, null, null, flowParameterParams);
			// createRunFlowTask returns only an id, so the task is read back to return the same
			// type as the extract branch.
			task = m_schedulingService.findTaskById(taskId);
			break;
		}
		// Task types other than extract and run-flow tasks are reported as forbidden, not as a bad
		// request.
		default:
			throwCreateTaskForbidden(authUser.getName(), detailedErrorMessage);
			break;
		}
		return task;
	}

	/**
	 * This always throws. Its callers in addToSchedule never continue past it.
	 */
	private void throwCreateTaskForbidden(String userName, String detailedErrorMessage)
	{
		throw new ForbiddenRestException("The operation isn't allowed. " + detailedErrorMessage,
				RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				"errors.forbidden.detail.task.create_task", userName);
	}

	// Maps the contact ids of the databases to their users.
	public Map<Integer, IUser> getContactsForDatabases(IAuthenticatedUser authUser, List<IDatabase> databases)
	{
		// Databases without a contact are skipped. Each contact is looked up once.
		Set<Integer> contactIds = cleanIntegerStream(databases.stream().map(db -> db.getContactId()));
		return getUserIdsToUser(authUser, contactIds);
	}

	public Map<Integer, IUser> getContactsForTables(IAuthenticatedUser authUser, List<ITable> tables)
	{
		Set<Integer> contactIds = cleanIntegerStream(tables.stream().map(ITable::getContactId));
		return getUserIdsToUser(authUser, contactIds);
	}

	// Null allowed
	public IUser getUserOrNullForUserId(IAuthenticatedUser authUser, Integer userId)
	{
		// A null id gives null without a service call.
		if (userId == null)
		{
			return null;
		}
		else
		{
			try
			{
				return m_userService.getUserForId(authUser, userId);
			}
			catch (NotFoundException | QueryUserDeniedBecauseOfLimitedUserVisibilityException e)
			{
				m_logger.debug("No user found for id {}.", userId);
				return null;
			}
		}
	}

	private Set<Integer> cleanIntegerStream(Stream<Integer> ids)
	{
		// Nulls are removed and duplicates collapse. For example [3, null, 3, 5] gives {3, 5}.
		return ids
				.filter(id -> id != null)
				.collect(Collectors.toSet());
	}

	/**
	 * Checks run on demand feature is enabled for site where auth'd user does run now.
	 * Throws ForbiddenRestException if site feature is turned off.
	 *
	 * @param user
	 */
	public void checkRunNowEnabled(IAuthenticatedUser user)
	{
		if (!m_siteSettingsService.isRunNowEnabledOnSite(user))
		{
			throw new ForbiddenRestException("Run Now disabled for site id:" + user.getSiteId(),
					RestApiErrorResponseCode.RUN_NOW_FORBIDDEN, "errors.forbidden.detail.jobs.run_now_disabled");
		}
	}

	/**
	 * Gets ids of all views for workbooks.
	 *
	 * @param workbookIds
	 * @param siteId
	 * @return
	 */
	public List<Integer> getAllViewIdsForWorkbook(final int siteId, final List<Integer> workbookIds)
	{
		final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
		// Lookups run as the site's service process user, so they are not limited to the views a
		// requesting user may see.
		final List<Integer> viewIds = m_workbookService.getViewIdsForInternalOperation(serviceProcessUser, workbookIds, 0, Integer.MAX_VALUE);
		return viewIds;
	}

	/**
	 * Helper that moves content to a different containter.
	 * Returns the new container's data if location payload
	 * or the project 'id' for the 'project' payload is given.
	 * Returns null if neither the location payload nor the project payload is given.
	 * @param authUser the authenticated user
	 * @param locationPayload the inputted location
	 * @param projectPayload the deprecated project attribute
	 * @param contentItem the content item that needs to be moved
	 * @return the new container data if any
	 */
	public IContainer updateContentLocation(IAuthenticatedUser authUser, LocationType locationPayload, ProjectType projectPayload, IContentItem contentItem)
	{
		// No location type is specified, so only the project payload can move the item.
		if (locationPayload == null || StringUtils.isBlank(locationPayload.getType()))
		{
			// Moves the content to Project if the project payload is not missing it's Luid attribute.
			// Otherwise returns null from this function.
			if (projectPayload != null && !StringUtils.isBlank(projectPayload.getId()))
			{
				return updateContentLocationCore(authUser, projectPayload.getId(), RestApiLocationType.PROJECT, contentItem);
			}
			return null;
		}

		// It's considered a mistake if both the location payload and the project payload are specified.
		if (projectPayload != null && !StringUtils.isBlank(projectPayload.getId()))
		{
			throw new BadRequestRestException("Project type specified together with Location type",
					RestApiErrorResponseCode.INVALID_TYPE_LOCATION_PROJECT,
					"errors.bad_request.detail.invalid_type_location_project");
		}

		// Moves content to the container specified in the location payload.

		RestApiLocationType locationType = RestApiLocationType.fromString(locationPayload.getType());
		// Moving to personal space also requires the site's PersonalSpace feature.
		if (locationType == RestApiLocationType.PERSONAL_SPACE)
		{
			if (m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId()))
			{
				return updateContentLocationCore(authUser, locationPayload.getId(), locationType, contentItem);
			}
			else
			{
				throw new BadRequestRestException("Personal Space feature is disabled",
						RestApiErrorResponseCode.PERSONAL_SPACE_FEATURE_DISABLED,
						"errors.bad_request.detail.personal_space_feature_disabled");
			}
		}
		else if (locationType == RestApiLocationType.PROJECT)
		{
			return updateContentLocationCore(authUser, locationPayload.getId(), locationType, contentItem);
		}
		else
		{
			throw new BadRequestRestException("The location type element is not PersonalSpace or Project",
					RestApiErrorResponseCode.INVALID_LOCATION_TYPE_VALUE,
					"errors.bad_request.detail.invalid_location_type_value");
		}
	}

	/**
	 * Core method that moves content to a different container.
	 * Returns the new container data.
	 * @param authUser the authenticated user
	 * @param containerLuid the specified container Luid
	 * @param locationType the specified location type
	 * @param contentItem the content item that needs to be moved
	 * @return the new container data
	 */
	private IContainer updateContentLocationCore(IAuthenticatedUser authUser, String containerLuid, RestApiLocationType locationType, IContentItem contentItem)
	{
		if (containerLuid == null || StringUtils.isBlank(containerLuid))
		{
			throw new BadRequestRestException("The location LUID element is missing",
					RestApiErrorResponseCode.INVALID_MISSING_LOCATION_ID,
					"errors.bad_request.detail.invalid_missing_location_id");
		}

		// Every location type other than PROJECT is sent as PERSONAL_SPACE. updateContentLocation
		// only passes those two.
		ContainerParams containerParams =
				new ContainerParams(containerLuid, locationType == RestApiLocationType.PROJECT ? "PROJECT" : "PERSONAL_SPACE");
		ContentParams contentParams = new ContentParams(contentItem.getId(), contentItem.getType());

		try
		{
			m_locationService.moveContentToContainer(authUser, containerParams, contentParams);
		}
		catch (ForbiddenOperationException e)
		{
			throw new ForbiddenRestException("Personal space site setting is disabled",
					RestApiErrorResponseCode.PERSONAL_SPACE_FEATURE_DISABLED,
					"errors.bad_request.detail.personal_space_feature_disabled");
		}
		catch (ContentNotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND,
					"errors.resource_not_found.detail.project", e, containerLuid);
		}
		catch (InvalidParameterException e)
		{
			throw new BadRequestRestException("Published datasources cannot be moved to Personal Space",
					RestApiErrorResponseCode.CANNOT_MOVE_PUBLISHED_DATASOURCE_TO_PERSONAL_SPACE,
					"errors.forbidden.detail.datasource.move_published_datasource_to_personal_space_forbidden", e);
		}
		// The container is read back after the move, so the response reflects the stored location.
		return m_locationService.getContainerForContent(authUser, contentParams);
	}
}

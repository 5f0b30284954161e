package com.elverel.api.rest.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.JobAlreadyCompletedException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobCompleteException;
import com.elverel.domain.backgroundjobs.exceptions.BackgroundJobTypeCannotBeCancelledException;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateJob;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateService;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateJobParamsSerializer;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.NoResultException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * REST application service for background jobs and extract refresh tasks. It maps domain
 * exceptions to REST exceptions with error codes and message keys.
 */
@Component
public class RestApiAppService implements IRestApiAppService
{
	private final IAuthorizationService m_authorizationService;
	private final IHyperDataUpdateService m_hyperDataUpdateService;
	private final IDatasourceService m_datasourceService;
	private final RestApiHelper m_restApiHelper;
	private final IBackgroundJobService m_backgroundJobService;
	private final ISchedulingService m_schedulingService;
	private final ISubscriptionService m_subscriptionService;
	private final IWorkbookService m_workbookService;
	private final IFlowService m_flowService;

	private final Logger m_logger = LoggerFactory.getLogger(RestApiAppService.class);

	/**
	 * Look up a background job and build the response for its type.
	 */
	private TsResponse getBackgroundJob(IAuthenticatedUser authUser, String jobLuid,
			RestApiVersion apiVersion)
	{
		IBackgroundJob backgroundJob;
		try
		{
			backgroundJob = m_backgroundJobService.findBySiteIdAndLuid(authUser, jobLuid);
		}
		catch (NotFoundException ex)
		{
			// Returning null lets the caller report the job as missing
			return null;
		}
		BackgroundJobType jobType = backgroundJob.getJobType();
		// Refresh and incremental jobs are reported at every API version; the others need a
		// minimum version. SendSingleSubscription needs a version strictly after 3.0, RunFlow
		// needs 3.3 or later and UpdateUploadedFile needs 3.12 or later. Because && binds tighter
		// than ||, each version test applies only to its own job type. A null type, any other
		// type, or a type requested below its version falls through to the exception below.
		if (jobType != null
				&& (BackgroundJobType.isIncrementalOrRefreshJob(jobType)
				|| jobType.equals(BackgroundJobType.SendSingleSubscription)
						&& apiVersion.isAfter(RestApiVersion.V3_0)
				|| jobType.equals(BackgroundJobType.RunFlow)
					&& apiVersion.isEqualToOrAfter(RestApiVersion.V3_3)
				|| jobType.equals(BackgroundJobType.UpdateUploadedFile)
					&& apiVersion.isEqualToOrAfter(RestApiVersion.V3_12)))
		{
			// Given the condition above, the default branch is reached only by incremental or
			// refresh job types.
			switch (jobType)
			{
				case SendSingleSubscription:
					return createSubscriptionJobResponse(backgroundJob);
				case RunFlow:
					return createRunFlowJobResponse(apiVersion, authUser, backgroundJob);

				case UpdateUploadedFile:
				    IHyperDataUpdateJob hyperJob = m_hyperDataUpdateService.findById(getHyperDataUpdateJobId(backgroundJob));
				    IDatasource datasource = m_datasourceService.findById(authUser, hyperJob.getObjectId());
					return ViewModelObjectFactory.createDataUpdateJobReponse(backgroundJob, datasource,
					        HyperDataUpdateJobParamsSerializer.deserializeHyperDataUpdateJobParams(hyperJob.getJobData()).getConnectionLuid());
				default:
					return createRefreshExtractJobResponse(authUser, backgroundJob);
			}
		}
		else
		{
			throw new TableauRuntimeException("REST API does not support background job type "
					+ backgroundJob.getJobTypeStr(),
					new ServerStatusInfo(new TableauErrorCode(-1468447850),
							TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}

	}

	/**
	 * Builds a run-flow job response, tolerating a flow run spec or flow run that no longer
	 * exists.
	 */
	private TsResponse createRunFlowJobResponse(RestApiVersion apiVersion, IAuthenticatedUser user,
			IBackgroundJob backgroundJob)
	{
		// The first job argument must be the flow run spec id as an Integer. An empty argument
		// list or another type throws here, and getJob turns that into a bad request.
		int flowRunSpecId = (int) backgroundJob.getArgs().get(0);
		try
		{
			IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec(user, flowRunSpecId);
			IFlowRun flowRun = m_restApiHelper.getFlowRunForJobId(user, user.getSiteId(), backgroundJob.getId());

			return ViewModelObjectFactory.createRunFlowJobResponse(apiVersion, backgroundJob,
					flowRunSpec.getFlow(), flowRun);
		}
		catch (NoResultException | NotFoundException e)
		{
			// The flow run spec or flow run could not be found
			return ViewModelObjectFactory.createRunFlowJobResponse(apiVersion, backgroundJob, null,
					null);
		}
	}

	/**
	 * Create the response for the extract refresh job
	 */
	private TsResponse createRefreshExtractJobResponse(IAuthenticatedUser authUser,
			IBackgroundJob backgroundJob)
	{
		// The correlation id of a refresh job is its task id. A null id is handled the same way as
		// a task that is not found, by falling into the argument path below.
		Integer taskId = backgroundJob.getCorrelationId();
		IContentItem content = null;
		ITask.TargetType targetType;
		Integer targetId;
		try
		{
			// Use the correlation ID to get the task, and the target type and id from there
			if (taskId == null)
			{
				throw new NotFoundException();
			}
			ITask task = m_schedulingService.findTaskById(taskId);
			targetType = task.getTargetType();
			targetId = task.getTargetId();
		}
		catch (NotFoundException ex)
		{
			// Without a task, use the arguments
			// The first is the target type being "Datasource" or "Workbook" as a String
			// The second is the target ID as an Integer
			// Any other arguments are reported as a server error, not as a resource not found error
			m_logger.info("No task found, so we will do arg processing");
			// Without a task, at least two arguments are required: a String target type name and
			// an Integer target id. Anything else is reported as a server error rather than as a
			// missing resource.
			if (backgroundJob.getArgs().size() < 2 || !(backgroundJob.getArgs().get(0) instanceof String)
				|| !(backgroundJob.getArgs().get(1) instanceof Integer))
			{
				throw new TableauRuntimeException("Unexpected parameters to extract refresh job " 
						+ backgroundJob.getLuidUUID(),
						new ServerStatusInfo(new TableauErrorCode(573598735),
						TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
			}
			// valueOf throws if the string is not a TargetType constant name; getJob turns that
			// into a bad request.
			targetType = ITask.TargetType.valueOf((String) backgroundJob.getArgs().get(0));
			targetId = (int) backgroundJob.getArgs().get(1);
		}

		boolean deletedContent = false;
		// Try to attach the content item if it still exists
		try
		{
			// For a target type that is neither Workbook nor Datasource, content stays null and
			// deletedContent stays false.
			if (targetType == ITask.TargetType.Workbook)
			{
				content = m_workbookService.getWorkbook(authUser, targetId);
			}
			else if (targetType == ITask.TargetType.Datasource)
			{
				content = m_datasourceService.getDatasource(authUser, targetId);
			}
		}
		catch (NoResultException | NotFoundException e)
		{
			// If the ID is not found, the content has been deleted
			deletedContent = true;
		}
		if (deletedContent)
		{
			// Only the Workbook and Datasource lookups can set deletedContent, so the other case
			// here is always a datasource.
			ContentType contentType = (targetType == ITask.TargetType.Workbook) ? ContentType.WORKBOOK : ContentType.DATASOURCE;
			return ViewModelObjectFactory.createDeletedRefreshExtractJobResponse(backgroundJob, contentType);
		}
		// content is null if the target is neither a workbook nor a datasource
		return ViewModelObjectFactory.createRefreshExtractJobResponse(backgroundJob, content);
	}

	/**
	 * Builds the response for a single-subscription job. Unlike refresh jobs there is no argument
	 * fallback: the job's task must exist.
	 */
	private TsResponse createSubscriptionJobResponse(IBackgroundJob backgroundJob)
	{
		Integer taskId = backgroundJob.getCorrelationId();
		if (taskId == null)
		{
			throw new ResourceNotFoundRestException("Job not found",
					RestApiErrorResponseCode.JOB_NOT_FOUND,
					"errors.resource_not_found.detail.job_invalid", backgroundJob.getLuidUUID());
		}
		ITask task;
		try
		{
			task = m_schedulingService.findTaskById(taskId);
		}
		catch (NotFoundException e)
		{
			// if we cannot find the task, we cannot find the subscription, thus we cannot get the subscription information
			m_logger.info("unable to find task, no subscription task means no subscription to get information from");
			throw new ResourceNotFoundRestException(
					RestApiErrorResponseCode.JOB_NOT_FOUND,
					"errors.resource_not_found.detail.job_invalid", e,
					backgroundJob.getLuidUUID());
		}
		int subscriptionId = task.getTargetId();
		// The subscription is read as the service process user, so the caller's own access to it
		// is not checked here.
		ISubscription subscription = m_subscriptionService.findById(
				m_authorizationService.getAuthenticatedServiceProcessUser(), subscriptionId);

		return ViewModelObjectFactory.createSubscriptionJobResponse(backgroundJob, subscription);
	}

	/**
	 * Async jobs are looked up first, and background jobs only when no async job matches.
	 * PermissionDeniedException becomes 403. Any other exception, including the unsupported-type
	 * error, becomes a bad request that carries the job luid. Two null lookups become 404.
	 */
	@Override
	public TsResponse getJob(IAuthenticatedUser authUser, String jobLuid,
			LanguageCode languageCode, RestApiVersion apiVersion)
	{
		// first check to see if there's an async job with this ID. (getAsyncJob call will return
		// null if unable to find a job).
		TsResponse resp;
		try
		{
			resp = getAsyncJob(authUser, jobLuid, languageCode);
			if (resp == null)
			{
				resp = getBackgroundJob(authUser, jobLuid, apiVersion);
			}
		}
		catch (PermissionDeniedException e)
		{
			throw new ForbiddenRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
					"errors.forbidden.detail.admin_only_job_operation", e);
		}
		catch (Exception e)
		{
			throw new BadRequestRestException(
					RestApiErrorResponseCode.GENERIC_QUERY_JOB_ERROR,
					"errors.bad_request.detail.generic_query_job_error", e, jobLuid);
		}

		// Neither an async job nor a supported background job matched this luid.
		if (resp == null)
		{
			throw new ResourceNotFoundRestException("Job not found",
					RestApiErrorResponseCode.JOB_NOT_FOUND,
					"errors.resource_not_found.detail.job_invalid", jobLuid);
		}
		return resp;

	}
	
	@Override
	public TsResponse cancelBackgroundJob(IAuthenticatedUser authUser, UUID siteLuid, UUID jobLuid)
	{
		// The caller's permission for the site is checked before the cancel is attempted.
		checkUserPermissionForBackgroundJobAPI(authUser, siteLuid, "cancel job", "errors.forbidden.detail.jobs.cancel");
		try
		{
			m_schedulingService.cancelJob(authUser, jobLuid);
		}
		catch (JobCompleteException jce)
		{
			// job is already complete
			throw new JobAlreadyCompletedException(jce.getMessage(),
					RestApiErrorResponseCode.CANCEL_BACKGROUND_JOBS_ALREADY_COMPLETE,
					"errors.jobs_api.job_already_complete.summary",
				"errors.jobs_api.job_already_complete.detail", jobLuid);
		}
		catch (NotFoundException nfe)
		{
			throw new ResourceNotFoundRestException(
					RestApiErrorResponseCode.JOB_NOT_FOUND,
					"errors.jobs_api.job_not_found.summary", nfe, "errors.jobs_api.job_not_found.detail",
					jobLuid);
		}
		catch (FeatureDisabledException fde)
		{
			throw new ForbiddenRestException(
					RestApiErrorResponseCode.CANCEL_BACKGROUND_JOBS_DISABLED,
					"errors.forbidden.detail.jobs.cancel_disabled", fde);
		}
		catch (BackgroundJobTypeCannotBeCancelledException exc)
		{
			throw new ForbiddenRestException(exc.getMessage(),
					RestApiErrorResponseCode.CANCEL_BACKGROUND_JOBS_TYPE_UNSUPPORTED,
					"errors.jobs_api.job_type_cannot_be_cancelled.summary",
					"errors.jobs_api.job_type_cannot_be_cancelled.detail",
					exc.getBackgroundJobType());
		}
		// Success returns an empty response body.
		return new TsResponse();
	}

	/**
	 * Return true if the given task is an extract refresh
	 */
	private boolean isExtractRefreshTask(ITask task)
	{
		return ITask.REFRESH_TASK_TYPES.contains(task.getType());
	}

	/**
	 * Get extract refresh tasks
	 */
	@Override
	public TsResponse getExtractRefreshTasks(RestApiVersion apiVersion,
			IAuthenticatedUser authUser)
	{
		// removeIf below modifies this list in place, so the list returned by getSiteTasks must be
		// mutable.
		List<ITask> tasks = m_schedulingService.getSiteTasks(authUser);

		Map<Integer, IContentItem> workbookIdToWorkbook = Maps.newHashMap();
		Map<Integer, IContentItem> datasourceIdToDatasource = Maps.newHashMap();
		Map<Integer, ISchedule> scheduleIdToSchedule = Maps.newHashMap();

		// Remove the tasks that are not extract refresh tasks
		tasks.removeIf(it -> !isExtractRefreshTask(it));

		// Collect the ids of the schedules, datasources and workbooks to fetch from the database
		for (ITask task : tasks)
		{
			// These maps first act as id sets; duplicate ids collapse to one key. An id whose
			// object is not returned by the bulk reads below stays mapped to null, and the factory
			// receives those null entries.
			scheduleIdToSchedule.put(task.getScheduleId(), null);
			switch (task.getTargetType())
			{
				case Datasource:
					datasourceIdToDatasource.put(task.getTargetId(), null);
					break;
				case Workbook:
					workbookIdToWorkbook.put(task.getTargetId(), null);
					break;
				default:
					break;

			}
		}

		// Add the corresponding schedules and content to the final maps. If the
		// object is deleted, it will be left as null.
		IAuthenticatedUser serviceUser = m_authorizationService
				.getAuthenticatedServiceProcessUser(authUser.getSiteId());
		Collection<IWorkbook> workbooks = m_workbookService
				.getWorkbooksForIds(serviceUser, workbookIdToWorkbook.keySet());
		for (IWorkbook workbook : workbooks)
		{
			workbookIdToWorkbook.put(workbook.getId(), workbook);
		}
		Collection<IDatasource> datasources = m_datasourceService
				.getDatasourcesForIds(serviceUser, datasourceIdToDatasource.keySet());
		for (IDatasource datasource : datasources)
		{
			datasourceIdToDatasource.put(datasource.getId(), datasource);
		}
		Collection<ISchedule> schedules = m_schedulingService
				.getSchedulesForIds(serviceUser, scheduleIdToSchedule.keySet());
		for (ISchedule schedule : schedules)
		{
			scheduleIdToSchedule.put(schedule.getId(), schedule);
		}

		return ViewModelObjectFactory.createRefreshExtractTasksResponse(tasks, scheduleIdToSchedule,
				datasourceIdToDatasource, workbookIdToWorkbook);
	}

	/**
	 * Get information about an extract refresh task
	 */
	@Override
	public TsResponse getExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser authUser,
			String taskLuid)
	{
		ITask task;
		try
		{
			// Only look up tasks in this site
			task = m_schedulingService.findTaskBySiteIdAndLuid(authUser.getSiteId(), taskLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TASK_NOT_FOUND,
					"errors.resource_not_found.detail.task", e, taskLuid);
		}
		// A task that exists but is not an extract refresh is reported exactly like a missing one.
		if (!isExtractRefreshTask(task))
		{
			// If it exists but is not an extract refresh task, throw a resource not found exception
			throw new ResourceNotFoundRestException("Task is not an Extract Refresh Task",
					RestApiErrorResponseCode.TASK_NOT_FOUND, "errors.resource_not_found.detail.task", taskLuid);
		}
		try
		{
			// We use the authUser here so we can return Permission Denied if they can't access the schedule
			ISchedule schedule = m_schedulingService.getSchedule(authUser, task.getScheduleId());
			IDatasource datasource = null;
			IWorkbook workbook = null;
			// For any other target type, both datasource and workbook stay null.
			switch (task.getTargetType())
			{
				case Datasource:
					datasource = m_datasourceService.getDatasource(authUser, task.getTargetId());
					break;
				case Workbook:
					workbook = m_workbookService.getWorkbook(authUser, task.getTargetId());
					break;
				default:
					break;

			}
			return ViewModelObjectFactory.createRefreshExtractTaskResponse(task, schedule, datasource, workbook);
		}
		catch (PermissionDeniedException ex)
		{
			throw new ForbiddenRestException(
					String.format("User '%s' is not authorized for to get that task", authUser.getName()),
					RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
					"errors.forbidden.detail.task", authUser.getName(), taskLuid);
		}
	}

	/**
	 * Delete the extract refresh task provided
	 */
	@Override
	public void deleteExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser authUser,
			String taskLuid)
	{
		ITask task;
		try
		{
			// Only look up tasks in this site
			task = m_schedulingService.findTaskBySiteIdAndLuid(authUser.getSiteId(), taskLuid);
		}
		catch (NotFoundException e)
		{
			throw new ResourceNotFoundRestException(RestApiErrorResponseCode.TASK_NOT_FOUND,
					"errors.resource_not_found.detail.task", e, taskLuid);
		}
		if (!isExtractRefreshTask(task))
		{
			// If it exists but is not an extract refresh task, throw a resource not found exception
			throw new ResourceNotFoundRestException("Task is not an Extract Refresh Task",
					RestApiErrorResponseCode.TASK_NOT_FOUND, "errors.resource_not_found.detail.task", taskLuid);
		}
		// The permission check comes after the not-found checks and before the delete, so an
		// unauthorized caller never removes the task.
		verifyUserCanPerformExtractOperations(authUser, task, Lists.newArrayList(ContentAction.MANAGE_EXTRACT));
		m_schedulingService.deleteExtractTask(authUser, task.getId());
	}

	/**
	 * Run the extract refresh task provided
	 */
	@Override
	public TsResponse runExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser authUser,
			String taskLuid)
	{
		// Run-now availability is checked before the task is looked up.
		m_restApiHelper.checkRunNowEnabled(authUser);
		try
		{
			// Only look up tasks in this site
			ITask task = m_schedulingService.findTaskBySiteIdAndLuid(authUser.getSiteId(), taskLuid);
			// Here a non-refresh task is a bad request, not the not-found used by get and delete.
			if (!isExtractRefreshTask(task))
			{
				throw new BadRequestRestException(
						RestApiErrorResponseCode.GENERIC_QUERY_EXTRACT_REFRESHES_ERROR,
						"errors.bad_request.detail.generic_query_extract_refreshs_error",
						new Exception(), taskLuid);
			}
			verifyUserCanPerformExtractOperations(authUser, task, Lists.newArrayList(ContentAction.MANAGE_EXTRACT));
			IContentItem content;
			try
			{
				// Any target type other than Workbook is treated as a datasource.
				if (task.getTargetType() == ITask.TargetType.Workbook)
				{
					content = m_workbookService.getWorkbookForTask(authUser, task.getTargetId(), task.getSiteId());
					if (!m_workbookService.isExtractOperationAllowed(authUser, content.getId(), task.getType()))
					{
						throw new BadRequestRestException("Extract operation for the workbook is not allowed.",
							RestApiErrorResponseCode.EXTRACT_OPERATION_NOT_ALLOWED,
							"errors.bad_request.detail.invalid_task_workbook_refresh", content.getId(), taskLuid);
					}
				}
				else
				{
					content = m_datasourceService.getDatasourceForTask(authUser, task.getTargetId(), task.getSiteId());
					if (!m_datasourceService.isExtractOperationAllowed(authUser, content.getId(), task.getType()))
					{
						throw new BadRequestRestException("Extract operation for the datasource is not allowed.",
							RestApiErrorResponseCode.EXTRACT_OPERATION_NOT_ALLOWED,
							"errors.bad_request.detail.invalid_task_datasource_refresh", content.getId(), taskLuid);
					}
				}
			}
			catch (NotFoundException e)
			{
				// the task's target could not be found
				m_logger.info("Unable to run extract task", e);
				// The exception is logged and rethrown unchanged. Only PermissionDeniedException
				// is mapped by this method.
				throw e;
			}

			IBackgroundJob job = m_schedulingService.runExtractTask(authUser, task.getType(),
					task.getTargetType(), task.getTargetId(), content.getName(), authUser.getSiteId());
			// A null job means the extract operation is already queued, so the response is 409
			// naming the content.
			if (job == null)
			{
				throw new ResourceConflictRestException("Job already queued",
						RestApiErrorResponseCode.EXTRACT_OPERATION_ALREADY_QUEUED,
						"errors.forbidden.detail.jobs.duplicate", content.getName());
			}
			// The response is built from the job as read back by id, not from the object returned
			// by runExtractTask.
			job = m_schedulingService.getBackgroundJobById(authUser, job.getId());
			return ViewModelObjectFactory.createRefreshExtractJobResponse(job, content);
		}
		catch (PermissionDeniedException ex)
		{
			throw new ForbiddenRestException(
					String.format("User '%s' is not authorized for to get that task", authUser.getName()),
					RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
					"errors.forbidden.detail.task", authUser.getName(), taskLuid);
		}
	}
	
}

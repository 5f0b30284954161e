package com.elverel.api.rest.impl;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.util.RestApiContentPermissionMode;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.FlowType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TaskDataAccelerationType;
import com.elverel.api.rest.viewmodels.TaskExtractRefreshType;
import com.elverel.api.rest.viewmodels.TaskRunFlowType;
import com.elverel.api.rest.viewmodels.TaskType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParameterInvalidOverrideException;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParametersNotFoundException;
import com.elverel.domain.content.flows.parameters.exceptions.MissingRequiredFlowParameterException;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.Pair;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * REST application service for server info, adding workbooks, datasources and flows to schedules,
 * and project updates. Domain exceptions are translated into REST error responses with message
 * keys.
 */
@Component
public class RestApiAppService implements IRestApiAppService
{
	/**
	 * Builds the server-info response. Extended details for anonymous callers are allowed only
	 * when the login requirement is explicitly set to false.
	 */
	public TsResponse getServerInfo( RestApiVersion apiVersion, IAuthenticatedUser authUser, String platformName )
	{
		// A null user means the caller is not signed in. The flag is passed on so the response can
		// vary for anonymous callers.
		final boolean isAuthenticated = authUser != null;

		// The floor is read from a vizqlserver key and the ceiling from a backgrounder key, so the
		// two can be configured independently.
		final int sheetImageMaxAgeFloor = m_app.getInt( "vizqlserver.sheet_image_api.max_age_floor" );
		final int sheetImageMaxAgeCeiling = m_app.getInt( "backgrounder.sheet_image_api.max_age" );

		// OAuth is reported as enabled only when both the access-token config flag and the
		// refresh-token global setting are true.
		final boolean oAuthEnabled = m_app.getBool( "access_token.enable" ) && m_globalSettingService.getBoolean( GlobalSetting.Setting.ENABLE_REFRESH_TOKENS );
		final int offlineInteractionSupportedPhase = 2;

		// Login is required for extended server info unless the setting is explicitly false.
		final boolean allowUnauthenticatedOs = !m_app.getProperty( "vizportal.api.requireLoginForExtendedServerInfo", Boolean.class ).orElse( Boolean.TRUE );

		final TsResponse response = ViewModelObjectFactory.createGetServerInfoResponse( apiVersion,
			RestApiVersion.getDefault(),
			m_nativeApiManager.getNativeApiVersion(),
			m_flowService.getSupportedFlowDocumentVersion( authUser ),
			isAuthenticated,
			allowUnauthenticatedOs,
			platformName,
			sheetImageMaxAgeFloor,
			sheetImageMaxAgeCeiling,
			oAuthEnabled,
			offlineInteractionSupportedPhase );

		return response;
	}

	/**
	 * Adds a workbook task to a schedule. A data-acceleration request takes priority over an
	 * extract refresh.
	 */
	@Override
	public TsResponse addWorkbookToSchedule( final RestApiVersion apiVersion,
		final IAuthenticatedUser authUser,
		final String scheduleLuid,
		final TaskType requestPayload,
		final LanguageCode locale )
	{
		// The lookup returns null for an unknown LUID instead of throwing, so the 404 is raised
		// here.
		final ISchedule schedule = m_schedulingService.findScheduleByLuid( scheduleLuid );
		if ( schedule == null )
		{
			throw new ResourceNotFoundRestException( "Unable to find schedule",
				RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
				"errors.resource_not_found.detail.schedule",
				scheduleLuid );

		}

		// A data-acceleration payload is dispatched before validateScheduleType runs, so that
		// branch never reaches the schedule-type check in this method. If a request carries both a
		// data-acceleration and an extract-refresh part, the extract-refresh part is ignored.
		final TaskDataAccelerationType materializeViewRequest = requestPayload.getDataAcceleration();
		if ( materializeViewRequest != null )
		{
			return m_restApiDataAccelerationAppService.attachDataAccelerationSchedule( authUser, materializeViewRequest, schedule, locale );
		}

		validateScheduleType( authUser, schedule );

		final TaskExtractRefreshType refreshRequest = requestPayload.getExtractRefresh();
		if ( refreshRequest != null )
		{
			return attachExtractRefreshSchedule( authUser, schedule, refreshRequest );
		}

		// Reached when the payload holds neither a data-acceleration nor an extract-refresh task.
		throw new BadRequestRestException( "Unable to find a valid scheduled task type in request" );
	}

	/**
	 * Creates a full or incremental extract refresh task for a workbook the caller effectively
	 * owns.
	 */
	private TsResponse attachExtractRefreshSchedule( final IAuthenticatedUser authUser, final ISchedule schedule, final TaskExtractRefreshType refreshRequest )
	{
		final WorkbookType workbookRequest = refreshRequest.getWorkbook();
		// A missing workbook element is a 400 that still carries the WORKBOOK_NOT_FOUND code, with
		// an empty detail argument.
		if ( workbookRequest == null )
		{
			throw new BadRequestRestException( "No workbook Specified",
				RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
				"errors.resource_not_found.detail.workbook",
				"" );
		}
		try
		{
			final IWorkbook workbook = m_workbookService.getWorkbookByLuid( authUser, workbookRequest.getId() );
			// Ownership is checked on the internal id after the LUID lookup. The lookup itself
			// throws NotFoundException for an unknown workbook.
			if ( ! m_authorizationService.isEffectiveOwner( authUser, AuthorizableType.WORKBOOK, workbook.getId() ) )
			{
				throw new ForbiddenRestException( "The user must be system or site admin, or must own workbook to be able to add the workbook refresh to schedule",
					RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
					"errors.forbidden.detail.task.create_task",
					authUser.getName() );
			}

			ITask.TaskType taskType = ITask.TaskType.RefreshExtractTask;
			// BooleanUtils.isTrue treats a null flag as false, so omitting "incremental" schedules
			// a full extract refresh.
			if ( BooleanUtils.isTrue( refreshRequest.isIncremental() ) )
			{
				taskType = ITask.TaskType.IncrementExtractTask;
			}

			final ITask task = m_restApiHelper.addWorkbookToSchedule( authUser, schedule, taskType, workbook );
			return ViewModelObjectFactory.createRefreshExtractTaskResponse( task, schedule, null, workbook );
		}
		catch ( final NotFoundException e )
		{
			throw new ResourceNotFoundRestException( "Unable to find workbook",
				RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
				"errors.resource_not_found.detail.workbook",
				workbookRequest.getId() );
		}
		catch ( final InvalidParameterException e )
		{
			throw new ForbiddenRestException( "This workbook already has a refresh scheduled on this schedule",
				RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				"errors.forbidden.detail.task.create_task.already_scheduled",
				workbookRequest.getId(),
				schedule.getLuid() );
		}
		catch ( final ForbiddenOperationException e )
		{
			// Only the personal-space scheduling error gets its own message key. Every other
			// ForbiddenOperationException maps to the generic create-task message.
			final String detailKey = ( e.getErrorCode() == SchedulingErrorCode.SCHEDULING_FORBIDDEN_FOR_PERSONAL_SPACE_CONTENT )
				? "errors.forbidden.detail.task.create_task.content_in_personal_space"
				: "errors.forbidden.detail.task.create_task.generic_error";
			throw new ForbiddenRestException( RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				detailKey,
				e,
				workbookRequest.getId() );
		}
	}

	/**
	 * Adds a datasource extract refresh to a schedule after the schedule-type and ownership
	 * checks.
	 */
	@Override
	public TsResponse addDatasourceToSchedule( final RestApiVersion apiVersion,
		final IAuthenticatedUser authUser,
		final String scheduleLuid,
		final TaskType requestPayload )
	{
		final ISchedule schedule = m_schedulingService.findScheduleByLuid( scheduleLuid );
		if ( schedule == null )
		{
			throw new ResourceNotFoundRestException( "Unable to find schedule",
				RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
				"errors.resource_not_found.detail.schedule",
				scheduleLuid );

		}

		validateScheduleType( authUser, schedule );

		final TaskExtractRefreshType taskExtractRefreshType = requestPayload.getExtractRefresh();

		final DataSourceType datasourceRequest = taskExtractRefreshType.getDatasource();
		if ( datasourceRequest == null )
		{
			throw new BadRequestRestException( "No datasource Specified",
				RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
				"errors.resource_not_found.detail.datasource",
				"" );
		}
		try
		{
			final IDatasource datasource = m_datasourceService.getDatasourceByLuid( authUser, datasourceRequest.getId() );
			if ( ! m_authorizationService.isEffectiveOwner( authUser, AuthorizableType.DATASOURCE, datasource.getId() ) )
			{
				throw new ForbiddenRestException( "The user must be system or site admin, or must own datasource to be able to add the datasource refresh to schedule",
					RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
					"errors.forbidden.detail.task.create_task",
					authUser.getName() );
			}

			// Unlike the workbook path, the task type depends on the incremental flag, the
			// datasource and its data connections, not on the flag alone.
			final List dataConnections = m_datasourceService.getDataConnectionsForDatasource( authUser, datasource.getId() );
			final ITask.TaskType taskType = ClientAppUtils.getExtractTaskType( taskExtractRefreshType.isIncremental(), datasource, dataConnections );

			final ITask task = m_restApiHelper.addDatasourceToSchedule( authUser, schedule, taskType, datasource );
			return ViewModelObjectFactory.createRefreshExtractTaskResponse( task, schedule, datasource, null );
		}
		catch ( final NotFoundException e )
		{
			// Unlike the workbook case, this response carries no datasource id argument.
			throw new ResourceNotFoundRestException( "Unable to find datasource",
				RestApiErrorResponseCode.DATASOURCE_NOT_FOUND,
				"errors.resource_not_found.detail.datasource" );
		}
		catch ( final InvalidParameterException e )
		{
			throw new ForbiddenRestException( "This datasource already has a refresh scheduled on this schedule",
				RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				"errors.forbidden.detail.task.create_task.already_scheduled",
				datasourceRequest.getId(),
				schedule.getLuid() );
		}
		catch ( final ForbiddenOperationException e )
		{
			final String detailKey = ( e.getErrorCode() == SchedulingErrorCode.SCHEDULING_FORBIDDEN_FOR_PERSONAL_SPACE_CONTENT )
				? "errors.forbidden.detail.task.create_task.content_in_personal_space"
				: "errors.forbidden.detail.task.create_task.generic_error";
			throw new ForbiddenRestException( RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				detailKey,
				e,
				datasourceRequest.getId() );
		}
	}

	/**
	 * Adds a flow run task to a schedule. Parameter handling and the response shape depend on the
	 * API version.
	 */
	@Override
	public TsResponse addFlowToSchedule( final RestApiVersion apiVersion,
		final IAuthenticatedUser authUser,
		final String scheduleLuid,
		final TaskType requestPayload )
	{
		final ISchedule schedule = m_schedulingService.findScheduleByLuid( scheduleLuid );
		if ( schedule == null )
		{
			throw new ResourceNotFoundRestException( "Unable to find schedule",
				RestApiErrorResponseCode.SCHEDULE_NOT_FOUND,
				"errors.resource_not_found.detail.schedule",
				scheduleLuid );
		}

		final TaskRunFlowType runRequest = requestPayload.getFlowRun();
		final ITask.TaskType taskType = ITask.TaskType.RunFlowTask;

		final FlowType flowRequest = runRequest.getFlow();
		if ( flowRequest == null )
		{
			throw new BadRequestRestException( "No flow specified",
				RestApiErrorResponseCode.FLOW_NOT_FOUND,
				"errors.resource_not_found.detail.flow",
				"" );
		}
		try
		{
			final IFlow flow = m_flowService.getFlowByLuid( authUser, flowRequest.getId() );
			// The service process user, not the caller, is used for the parameter checks, override
			// resolution and output-step lookup. The flow itself is still fetched with the
			// caller's identity.
			final IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser( authUser );

			// Return forbidden if the version is earlier for a flow with parameters (only supported in v3.15+)
			if ( m_flowParameterService.flowContainsParameters( svcUser, flow.getId() ) && ! apiVersion.isEqualToOrAfter( RestApiVersion.V3_15 ) )
			{
				throw new ForbiddenRestException( "Invalid REST API version called for addFlowToSchedule: " + apiVersion + " since flow contains parameters. Use >= v3.15 instead.",
					RestApiErrorResponseCode.OPERATION_NOT_SUPPORTED,
					"errors.resource_not_found.detail.unsupported_operation",
					apiVersion );
			}

			// Resolve the requested parameter overrides only for v3.15+ with flow parameters enabled
			Set flowParameterParams = null;
			// Overrides are resolved only when all four conditions hold. Otherwise null goes to
			// the helper, so older API versions, disabled flags or a missing run spec all schedule
			// the flow without parameter overrides.
			if ( apiVersion.isEqualToOrAfter( RestApiVersion.V3_15 ) &&
				m_flowParameterService.isFlowParametersSP2FeatureFlagEnabled( authUser ) &&
				m_flowParameterService.isFlowParametersEnabledForUser( authUser ) &&
				runRequest.getFlowRunSpec() != null )
			{
				flowParameterParams = m_restApiHelper.getParameterParams( svcUser, runRequest.getFlowRunSpec().getFlowParameterSpecs() );
			}

			final ITask task = m_restApiHelper.addFlowToSchedule( authUser, schedule, taskType, flow, flowParameterParams );

			// The created task's target id is the flow run spec id, which is why the run spec and
			// its output steps are looked up by it.
			final int flowRunSpecId = task.getTargetId();
			final IFlowRunSpec flowRunSpec = m_flowService.getFlowRunSpec( authUser, flowRunSpecId );

			// Only v3.15 and later include output steps and parameter info in the response
			if ( apiVersion.isEqualToOrAfter( RestApiVersion.V3_15 ) )
			{
				// returns a viewmodel with parameter info
				flowRunSpec.getFlow().getId();
				final List outputSteps = m_flowService.findFlowOutputStepsByRunSpecId( svcUser, flowRunSpecId );
				final Pair paramInfo = m_restApiHelper.getParameterInfo( authUser, flowRunSpec );
				@SuppressWarnings( { "rawtypes", "unchecked" } )
				Map paramOverrideValuesByParameterLuid = (Map) paramInfo.first;
				@SuppressWarnings( { "rawtypes", "unchecked" } )
				List flowParameters = (List) paramInfo.second;
				return ViewModelObjectFactory.createRunFlowTaskResponse( task, schedule, flowRunSpec, outputSteps, paramOverrideValuesByParameterLuid, flowParameters );
			}
			else
			{
				return ViewModelObjectFactory.createRunFlowTaskResponse( task, schedule, flowRunSpec, null, null, null );
			}
		}
		catch ( final FlowParametersNotFoundException e )
		{
			// All unknown parameter LUIDs are reported together, formatted by the collection's
			// toString.
			final Collection< String > parameterLuids = e.getNotFoundParameterLuids();
			throw new ResourceNotFoundRestException( RestApiErrorResponseCode.FLOW_PARAMETER_NOT_FOUND,
				"errors.resource_not_found.detail.flow_parameters",
				e,
				parameterLuids.toString() );
		}
		catch ( final NotFoundException e )
		{
			throw new ResourceNotFoundRestException( "Unable to find flow",
				RestApiErrorResponseCode.FLOW_NOT_FOUND,
				"errors.resource_not_found.detail.flow",
				flowRequest.getId() );
		}
		catch ( final FlowParameterInvalidOverrideException e )
		{
			final String invalidParameterNames = e.getInvalidParameterNames().toString();
			throw new BadRequestRestException( "Invalid override values for flow parameters named: " + invalidParameterNames,
				RestApiErrorResponseCode.FLOW_PARAMETER_OVERRIDE_INVALID,
				"errors.bad_request.detail.flow_parameters_override_invalid",
				invalidParameterNames.toString() );
		}
		catch ( final MissingRequiredFlowParameterException e )
		{
			// Missing required parameters are reported by LUID, not by name. Invalid overrides are
			// reported by name.
			final List< String > missingParameterLuids = e.getMissingRequiredParameters().stream().map( IFlowParameter::getLuid ).collect( Collectors.toList() );
			throw new BadRequestRestException( "Missing override values for flow parameter luids: " + missingParameterLuids,
				RestApiErrorResponseCode.FLOW_PARAMETER_OVERRIDE_MISSING,
				"errors.bad_request.detail.flow_parameters_override_missing",
				missingParameterLuids.toString() );
		}
		catch ( final InvalidParameterException e )
		{
			// An existing run of this flow on the same schedule surfaces as
			// InvalidParameterException and is reported as 403.
			throw new ForbiddenRestException( "This flow already has a run scheduled on this schedule",
				RestApiErrorResponseCode.CREATE_TASK_FORBIDDEN,
				"errors.forbidden.detail.task.create_task.already_scheduled",
				flowRequest.getId(),
				schedule.getLuid() );
		}
		catch ( final FeatureNotEnabledException e )
		{
			// FeatureNotEnabledException from any step in the try maps to a 403 saying the site
			// may not run flows.
			throw new ForbiddenRestException( "Your site is not authorized to run flows.",
				RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
				"errors.forbidden.detail.flow.scheduling_forbidden" );
		}
	}

	/**
	 * Updates a project. Restricted to system and site admins, and the URI LUID is authoritative
	 * over the payload id.
	 */
	@Override
	public TsResponse updateProject( final RestApiVersion apiVersion,
		final IAuthenticatedUser authUser,
		final String projectLuid,
		final String publishSamples,
		final ProjectType projectPayload )
	{
		// The admin check comes before any payload validation, so a non-admin gets 403 even for a
		// missing or mismatched payload.
		if ( ! authUser.isSystemAdmin() && ! authUser.isSiteAdmin() )
		{
			m_logger.debug( "The user must be a system or site admin to update projects" );
			throw new ForbiddenRestException( "The user must be a system or site admin to update projects",
				RestApiErrorResponseCode.UPDATE_PROJECT_FORBIDDEN,
				"errors.forbidden.detail.project.update",
				authUser.getName(),
				projectLuid );
		}
		if ( projectPayload == null )
		{
			throw new BadRequestRestException( "The request did not include a valid project request payload" );
		}
		// A payload without an id is accepted. Only an id that differs from the URI LUID is
		// rejected, and that is reported as 404 MISMATCHED_LUID, not 400.
		if ( projectPayload.getId() != null && ! projectLuid.equals( projectPayload.getId() ) )
		{
			m_logger.debug( "The project LUID specified in the URI does not match that in the request payload" );
			throw new ResourceNotFoundRestException( "The project LUID specified in the URI does not match that in the request payload",
				RestApiErrorResponseCode.MISMATCHED_LUID,
				"errors.resource_not_found.detail.mismatched_id",
				projectLuid,
				projectPayload.getId() );
		}

		// When no lock mode is resolved, both lock flags are passed on as null rather than false.
		final RestApiContentPermissionMode lockPermissionMode = getLocksPermissions( apiVersion, projectPayload, null );
		final Boolean isPermissionsLocked = ( lockPermissionMode == null ) ? null : lockPermissionMode.isPermissionsLocked();
		final Boolean isNestedProjectsPermissionsLocked = ( lockPermissionMode == null ) ? null : lockPermissionMode.isNestedProjectsPermissionsLocked();

		// Delegates to the overload that takes the two lock flags.
		final IProject project = updateProject( apiVersion, authUser, projectLuid, publishSamples, projectPayload, isPermissionsLocked, isNestedProjectsPermissionsLocked );
		return ViewModelObjectFactory.createProjectResponse( apiVersion, project, null, null );
	}
	private final IAppConfig m_app;
	private final IAuthorizationService m_authorizationService;
	private final IDatasourceService m_datasourceService;
	private final IGlobalSettingService m_globalSettingService;
	private final RestApiHelper m_restApiHelper;
	private final ISchedulingService m_schedulingService;
	private final IWorkbookService m_workbookService;
	private final INativeApiManager m_nativeApiManager;
	private final IFlowService m_flowService;
	private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;
	private final IFlowParameterService m_flowParameterService;

	private final Logger m_logger = LoggerFactory.getLogger( RestApiAppService.class );
}

package com.elverel.domain.content.flows;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NoSuchItemException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.keychain.Keychain;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@UseDelayedInstantiationProxy(justification="Unavoidable circular dependencies")
@Component("VizPortalFlowService")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {
	protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

	private final IAuthorizationService m_authorizationService;
	private final IFlowDao m_flowDao;
	private final IFlowOutputStepDao m_flowOutputStepDao;
	private final IFlowRunService m_flowRunService;
	private final ISchedulingService m_schedulingService;
	private final ILocalizedStrings m_localizedStrings;
	private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;
	private final IInternationalizationService m_i18nService;
	private final FlowRunSpecHelper m_flowRunSpecHelper;

	@Override
	@Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	public IFlowModel recordFlowModelGenerationResults(IAuthenticatedUser authUser, int flowId, String dataId) {
		Flow flow = m_flowDao.findById(flowId);
		// A missing flow and a flow from another site throw the same NoSuchItemException, so the
		// caller cannot tell the two cases apart.
		if (flow == null || flow.getSiteId() != authUser.getSiteId()) {
			throw new NoSuchItemException(CommonErrorCode.INVALID_FLOW_ID, MessageFormat.format("Could not find flow {0} or it does not belong to site {1}", flowId, authUser.getSiteId()));
		}

		FlowModel flowModel = new FlowModel(flow.getSiteId(), flow.getId(), dataId);
		// The DAO's result replaces the new object, so the returned model is the one the DAO
		// stored or found.
		flowModel = m_flowDao.saveOrReturnExistingFlowModel(flowModel);
		return new FlowModelImpl(flowModel);
	}

	private List<Integer> getFlowIdsForUserWithCapability(IAuthenticatedUser callingAuthUser, IUser targetUser, Cap cap) {
		// Getting all flows in site, then filtering by permissible.
		IAuthenticatedUser impersonateAuth = callingAuthUser;
		if (callingAuthUser.getUserId() != targetUser.getId()) {
			// Not querying for the calling user, so an admin calling user impersonates the requested user.
			m_logger.debug("Authenticated user ID {} does not match target user ID {}", callingAuthUser.getUserId(), targetUser.getId());
			if (!callingAuthUser.isSystemAdmin() && !callingAuthUser.isSiteAdmin()) {
				throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only admins can query for another user's flows");
			}
			// An admin querying another user is swapped for that user's identity, so the result is
			// the target's permissible flows rather than everything the admin can see.
			impersonateAuth = m_authorizationService.impersonateUserAsSystemAdmin(callingAuthUser, targetUser.getId(), "Impersonating user for query flows call.");
		}

		IAuthorizationFilter authzFilter = m_authorizationService.getPermissibleContentsFilter(impersonateAuth, AuthorizableType.FLOW, Lists.newArrayList(cap));
		// All flow IDs in the target user's site are loaded and then filtered in memory. The
		// filter reflects the impersonated user, not the admin caller.
		return m_flowDao.findIdsBySite(targetUser.getSiteId()).stream().filter(authzFilter::isPermissible).collect(Collectors.toList());
	}

	@Override
	public PageOfItems<IFlow> getFlowsForUserWithCapability(IAuthenticatedUser callingAuthUser, IUser targetUser, Cap cap, PagingParams pagingParams) {
		pagingParams = setPagingParams(pagingParams);
		List<Integer> matchingIds = getFlowIdsForUserWithCapability(callingAuthUser, targetUser, cap);
		// An empty match list never throws, even for a nonzero start index; it falls through to an
		// empty page with total 0. With 25 matches, a start index of 25 or more throws
		// INVALID_START_INDEX.
		if (matchingIds.size() <= pagingParams.startIndex && matchingIds.size() != 0) {
			throw new InvalidParameterException(CommonErrorCode.INVALID_START_INDEX);
		}
		// Clamps the page end to the list size. With 25 matches, start 20 and max 10 gives an end
		// index of 25, not 30, so subList stays in range.
		int endIndex = ((pagingParams.startIndex + pagingParams.maxItems) < matchingIds.size()) ? (pagingParams.startIndex + pagingParams.maxItems) : matchingIds.size();
		List<Flow> pagedFlowEntities = (matchingIds.size() > 0) ? m_flowDao.findByIds(matchingIds.subList(pagingParams.startIndex, endIndex)) : new ArrayList<>();
		// More items remain only when matches exist past the page end. In the example above, 25 >
		// 25 is false, so this is the last page.
		return new PageOfItems<>(wrapFlows(pagedFlowEntities), matchingIds.size(), matchingIds.size() > endIndex);
	}

	@Override
	public PageOfItems<IFlow> getFlowsOwnedByUser(IAuthenticatedUser callingAuthUser, PagingParams pagingParams) {
		pagingParams = setPagingParams(pagingParams);
		// Math.toIntExact throws ArithmeticException if the DAO count exceeds the int range.
		int numFlowsOwned = Math.toIntExact(m_flowDao.getCountByUserAndSite(callingAuthUser.getUserId(), callingAuthUser.getSiteId()));
		// Uses the same rule as the capability query: a start index at or past the owned count
		// throws, unless the user owns no flows.
		if (numFlowsOwned <= pagingParams.startIndex && numFlowsOwned != 0) {
			throw new InvalidParameterException(CommonErrorCode.INVALID_START_INDEX);
		}
		List<Flow> flowsOwned = m_flowDao.findByOwnerAndSitePaged(callingAuthUser.getUserId(), callingAuthUser.getSiteId(), pagingParams.startIndex, pagingParams.maxItems);
		// Here "more" comes from the count rather than the fetched list. With 25 owned, start 10
		// and max 10, 25 > 20 is true.
		return new PageOfItems<>(wrapFlows(flowsOwned), numFlowsOwned, numFlowsOwned > (pagingParams.startIndex + pagingParams.maxItems));
	}

	@Override
	public List<IFlowOutputStep> getFlowOutputStepsByLuidAndFlowId(IAuthenticatedUser authUser, List<String> outputStepLuids, int flowId, boolean includeDeleted) {
		// The feature flag is checked before permissions, so a disabled feature fails regardless
		// of access.
		checkMaestroFeatureFlag();
		verifyPermissions(authUser.isServiceProcessUser(), authUser.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

		return m_flowOutputStepDao.getFlowOutputStepsByLuidAndFlowId(outputStepLuids, flowId, includeDeleted).stream()
				.map(FlowOutputStepImpl::new)
				.collect(Collectors.toList());
	}

	/**
	 * Get the most recent flow-run linked to each of the specified flows.
	 *
	 * @param authUser the authorized user making the request, must be a service process user
	 * @param flowIds identifies the Flows we want
	 */
	@Override
	public Map<Integer,IFlowRun> getLatestRunForFlows(IAuthenticatedUser authUser, Set<Integer> flowIds) {
		// Each of these bulk lookups is limited to service process users, and the flow IDs are not
		// checked per flow.
		checkServiceProcessUserPermissions(authUser);
		return m_flowRunService.getLatestRunForFlows(flowIds);
	}

	/**
	 * Get the most recent completed flow-run linked to each of the specified flows.
	 *
	 * @param authUser the authorized user making the request, must be a service process user
	 * @param flowIds identifies the Flows we want
	 */
	@Override
	public Map<Integer,IFlowRun> getLatestCompletedRunForFlows(IAuthenticatedUser authUser, Set<Integer> flowIds) {
		checkServiceProcessUserPermissions(authUser);
		return m_flowRunService.getLatestCompletedRunForFlows(flowIds);
	}

	/**
	 * Get the most recent flow-run of the specified tasks.
	 *
	 * @param authUser the authorized user making the request, must be a service process user
	 * @param taskIds identifies the Tasks we want
	 */
	@Override
	public Map<Integer,IFlowRun> getLatestRunForTasks(IAuthenticatedUser authUser, Set<Integer> taskIds) {
		checkServiceProcessUserPermissions(authUser);
		return m_flowRunService.getLatestRunForTasks(taskIds);
	}

	/**
	 * Get the most recent completed flow-run of the specified tasks.
	 *
	 * @param authUser the authorized user making the request, must be a service process user
	 * @param taskIds identifies the Tasks we want
	 */
	@Override
	public Map<Integer,IFlowRun> getLatestCompletedRunForTasks(IAuthenticatedUser authUser, Set<Integer> taskIds) {
		checkServiceProcessUserPermissions(authUser);
		return m_flowRunService.getLatestCompletedRunForTasks(taskIds);
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	@Override
	public List<IFlowRun> getFlowRuns(IAuthenticatedUser authUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
		// Null arguments are replaced with empty defaults so the service-user path gets non-null
		// inputs.
		filterParams = (filterParams != null) ? filterParams : new FilterParams(Collections.emptyList());
		sortOrderClauses = (sortOrderClauses != null) ? sortOrderClauses : new ArrayList<>();
		pagingParams = (pagingParams != null) ? pagingParams : new PagingParams();

		// Service process users skip all site and permission filtering; their filters are passed
		// through unchanged.
		if (!authUser.isServiceProcessUser()) {
			List<FilterClause> clauses = new ArrayList<>();
			if (filterParams != null && filterParams.clauses != null) {
				clauses.addAll(filterParams.clauses);
			}

			// Filtering by the flows of the calling user's site
			Set<Integer> siteFlowIds = new HashSet<>(m_flowDao.findIdsBySite(authUser.getSiteId()));
			// don't bother executing a meaningless query with an IN list that will be empty
			if (siteFlowIds.isEmpty()) {
				return new ArrayList<>();
			}

			// Without flow scheduling, only each flow's latest run is visible, enforced as an id
			// IN clause.
			if (!m_siteSettingsService.isSchedulingFlowsEnabled(authUser, authUser.getSiteId())) {
				// Only keep flow runs that are the latest run for the associated flow.
				List<String> flowRunIds = m_flowRunService.getLatestRunForFlows(siteFlowIds).values().stream()
						.map(fr -> Integer.toString(fr.getId()))
						.collect(Collectors.toList());

				if (flowRunIds.isEmpty()) {
					return new ArrayList<>();
				}

				clauses.add(new FilterClause("id", FilterClause.Operator.IN, flowRunIds));
			}
			// Non-admins see only runs of flows they hold Cap.execute on.
			if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
				// site admins and sys admins can view any flow
				// however other users can only view the flow runs of flows they have execute privileges on
				Set<Integer> flowIdsForUser = new HashSet<>(getFlowIdsForUserWithCapability(authUser,authUser.getUser(), Cap.execute));
				// don't bother executing a meaningless query with an IN list that will be empty
				if (flowIdsForUser.isEmpty()) {
					return new ArrayList<>();
				}
				// Sets.intersection returns a live view of both sets. If it is empty, the IN
				// clause below is also empty.
				siteFlowIds = Sets.intersection(siteFlowIds, flowIdsForUser);
			}
			// Flow IDs are passed as strings because FilterClause takes string values.
			clauses.add(new FilterClause("flowId", FilterClause.Operator.IN, siteFlowIds.stream().map(d -> Integer.toString(d)).collect(Collectors.toList())));
			filterParams = new FilterParams(clauses);
		}
		return m_flowRunService.getFlowRuns(filterParams, sortOrderClauses, pagingParams);
	}

	/**
	* See {@link FlowActionsPermissionsHelper#canScheduleFlows(IAuthenticatedUser, boolean)}
	*/
	@Override
	public boolean canScheduleFlows(IAuthenticatedUser authUser, boolean isRunNow) {
		return m_flowActionsPermissionsHelper.canScheduleFlows(authUser, isRunNow);
	}

	private void enforceRunFlowPreconditions(IAuthenticatedUser authUser, int flowId) {
		// The helper's checks run first, then the per-flow RUN_FLOW action check. Both must pass.
		m_flowActionsPermissionsHelper.enforceRunFlowPreconditions(authUser, flowId);
		if (!canPerformAction(authUser, Lists.newArrayList(ContentAction.RUN_FLOW), flowId)){
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
		}
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	@Override
	public Integer runFlow(IAuthenticatedUser authUser, Boolean isIncremental, RunFlowParams runFlowParams) {
		return runFlow(authUser, runFlowParams.getId(), isIncremental, null, null, runFlowParams.getFlowParameters());
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	public Integer runFlow(
		IAuthenticatedUser authUser,
		int flowId,
		Boolean isIncremental,
		List<Integer> flowOutputStepIds,
		Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams
	) {
		return runFlow(
			authUser,
			flowId,
			isIncremental,
			flowOutputStepIds,
			flowRunSpecOutputStepParams,
			Collections.emptySet()
		);
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	public Integer runFlow(
		IAuthenticatedUser authUser,
		int flowId,
		Boolean isIncremental,
		List<Integer> flowOutputStepIds,
		Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
		Set<FlowParameterParams> parameterParamsSet
	) {
		// Preconditions run before the run spec is created, so a denied call saves no spec.
		enforceRunFlowPreconditions(authUser, flowId);

		// With no output steps given, all outputs of the flow are run.
		boolean runAllOutputs = flowOutputStepIds == null || flowOutputStepIds.isEmpty();
		int id = m_flowRunSpecHelper.createAndSaveFlowRunSpec(
			authUser,
			flowId,
			runAllOutputs,
			isIncremental,
			flowOutputStepIds,
			flowRunSpecOutputStepParams,
			IFlowRunSpec.TriggerType.AdHoc,
			parameterParamsSet);

		IBackgroundJob backgroundJob = m_schedulingService.runFlowWithSpec(authUser, id);

		// A null job returns null, and suspended tasks are not resumed.
		if (backgroundJob != null) {
			// Tasks are resumed only after a job has actually been queued.
			if (autoSuspendFlowsEnabled()) {
				resumeFlowTasksForFlow(authUser, flowId);
			}
			return backgroundJob.getId();
		} else {
			return null;
		}
	}

	@Override
	public Integer runFlow(IAuthenticatedUser authUser, int flowId, Boolean isIncremental) {
		// This overload passes null for the parameter set, while the five-argument overload passes
		// an empty set.
		return runFlow(authUser, flowId, isIncremental, null, null, null);
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	@Override
	public Integer runFlowTask(IAuthenticatedUser authUser, int taskId) {
		// The check uses isRunNow = false, the same as for scheduled runs.
		if (!canScheduleFlows(authUser, false)) {
			throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled.");
		}
		ITask task = m_schedulingService.findTaskById(taskId);

		// A missing task, a task from another site or a task of another type returns null instead
		// of throwing.
		if (task != null && task.getSiteId().intValue() == authUser.getSiteId() && task.getType() == ITask.TaskType.RunFlowTask) {
			// For a RunFlowTask, the target ID is a flow run spec ID, not a flow ID.
			IFlowRunSpec frs = this.getFlowRunSpec(authUser, task.getTargetId().intValue());
			int flowId = frs.getFlow().getId();
			if (!canPerformAction(authUser, Lists.newArrayList(ContentAction.RUN_FLOW), flowId)){
				throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
			}
			if (autoSuspendFlowsEnabled()) {
				// Only this task is resumed, before it is started.
				resumeFlowTasks(authUser, ImmutableList.of(taskId));
			}
			IBackgroundJob backgroundJob = m_schedulingService.runFlowTask(authUser, taskId);
			return backgroundJob != null ? backgroundJob.getId() : null;
		}

		return null;
	}

	private void verifyConnections(Keychain keychain) {
		// NOP
	}

	private long getDocSize(String filePath) {
		// File.length returns 0 for a missing file rather than throwing.
		File doc = new File(filePath);
		return doc.length();
	}

	/**
	 * Throws errors when the flow params are missing or have no name.
	 */
	private void processAndVerifyFlowParameters(PublishFlowParams flowParams) {
		if (flowParams == null) {
			// No language code is available when the params are null, so the server default
			// language is used.
			LanguageCode defaultLanguageCode = m_i18nService.getDefaultLanguage();
			throw new PublishingException(m_localizedStrings.get("errors.argument.internal", defaultLanguageCode), new ServerStatusInfo(new TableauErrorCode(-978532560), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}
		LanguageCode languageCode = new LanguageCode(flowParams.getLanguageCode());

		if (Strings.isNullOrEmpty(flowParams.getName())) {
			throw new PublishingException(m_localizedStrings.get("errors.argument.internal", languageCode), new ServerStatusInfo(new TableauErrorCode(-1935133785), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}
	}

	/**
	 * see {@link IFlowService#publishFlowFromDraft(IAuthenticatedUser, PublishFlowParams, FlowEncryptionProperties)}
	 */
	@Override
	public IFlow publishFlowFromDraft(IAuthenticatedUser authUser, PublishFlowParams flowParams, FlowEncryptionProperties flowEncryptionProperties) {
		IFlow flow = publishFlowInternal(authUser, flowParams, false);
		// The entity is re-read and given the supplied encryption properties. The FlowImpl is
		// rebuilt so the queued job sees the new state.
		Flow flowEntity = m_flowDao.findById(flow.getId());
		flowEntity.setDataEngineExtracts(flowEncryptionProperties.getDataEngineExtracts());
		flowEntity.setEncryptionKeyId(flowEncryptionProperties.getEncryptionKeyId());
		flowEntity.setExtractEncryptionState(flowEncryptionProperties.getExtractEncryptionState());
		flow = new FlowImpl(flowEntity, getFlowTags(flowEntity));
		queueExtractEncryptionJobAfterPublishIfNecessary(authUser, flow, flow.getFlowEncryptionState());
		return flow;
	}

	/**
	 * see {@link IFlowService#publishFlow(IAuthenticatedUser, PublishFlowParams)}
	 */
	@Override
	public IFlow publishFlow(IAuthenticatedUser authUser, PublishFlowParams flowParams) {
		// Unlike the draft path, the encryption state comes straight from the published flow.
		IFlow flow = publishFlowInternal(authUser, flowParams, true);
		Integer flowEncryptionState = flow.getFlowEncryptionState();
		queueExtractEncryptionJobAfterPublishIfNecessary(authUser, flow, flowEncryptionState);
		return flow;
	}

	private void queueExtractEncryptionJobAfterPublishIfNecessary(IAuthenticatedUser authUser, IFlow flow, Integer flowEncryptionState) {
		// A null state, or any state other than pending encryption or pending decryption, queues
		// no job.
		if (flowEncryptionState != null) {
			if (flowEncryptionState.equals(ExtractEncryptionState.PendingEncryption.value())) {
				queueFlowExtractBackgroundJob(authUser, flow, BackgroundJobType.EncryptFlows);
			} else if (flowEncryptionState.equals(ExtractEncryptionState.PendingDecryption.value())) {
				queueFlowExtractBackgroundJob(authUser, flow, BackgroundJobType.DecryptFlows);
			}
		}
	}

}

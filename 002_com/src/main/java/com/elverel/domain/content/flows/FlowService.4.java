package com.elverel.domain.content.flows;
import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowInputStepDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowInputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.entity.FlowVersion;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.flows.search.IFlowSearchService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.user.auth.SessionParameters;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.LUIDValidator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Flow lookups, downloads and step queries. Most entry points first check the feature flag and
 * then the caller's read permission, or require a service process user.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider,
        IContentProvider {

    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final IFlowDao m_flowDao;
    private final IFlowInputStepDao m_flowInputStepDao;
    private final IFlowOutputStepDao m_flowOutputStepDao;
    private final IFlowVersionDao m_flowVersionDao;
    private final IFlowRunService m_flowRunService;
    private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;
    private final IAuthenticationService m_authenticationService;
    private final IAuditService m_auditService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IFlowSearchService m_flowSearchService;
    private final IMixedContentSearchService m_mixedContentSearchService;

    /**
     * Service process users skip the permission check. Other users need read on the flow of every
     * run that was found.
     */
    public Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRunsForFlowRuns(IAuthenticatedUser user,
            Set<Integer> flowRunIds) {
        checkMaestroFeatureFlag();
        if (!user.isServiceProcessUser()) {
            Set<IFlowRun> flowRuns = m_flowRunService.getFlowRuns(flowRunIds);
            // For non-service users, an empty lookup fails with not found rather than returning an
            // empty map.
            if (flowRuns.isEmpty()) {
                throw new NotFoundException(FlowErrorCode.FLOW_RUN_NOT_FOUND, "Flow runs were not found.");
            }
            for (IFlowRun flowRun : flowRuns) {
                verifyPermissions(false, user.getUserId(), AuthorizableType.FLOW, flowRun.getFlowId(), Cap.read);
            }
        }
        return m_flowRunService.getFlowOutputStepRunsForFlowRuns(flowRunIds);
    }

    public String generateWorkgroupSessionTokenForFlowOwner(IAuthenticatedUser user, int ownerId)
            throws MissingDataException {
        return generateAuthenticatedUserForFlowOwner(user, ownerId).getSessionToken();
    }

    /**
     * Only a service process user may call this. It signs in as the flow owner on the owner's
     * site, with default session parameters and an empty set as the last login argument.
     */
    public IAuthenticatedUser generateAuthenticatedUserForFlowOwner(IAuthenticatedUser user, int ownerId)
            throws MissingDataException {
        checkServiceProcessUserPermissions(user);
        // The owner is looked up as the calling user. Visibility failures go through
        // CheckedExceptionHandler, and a null result is turned into SITE_USER_NOT_FOUND.
        IUser flowOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, ownerId));
        if (flowOwner == null) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    "Flow owner with ID " + ownerId + " could not be found.");
        }
        m_logger.info("Generating authenticated user for flow owner with ID " + ownerId);
        IAuthenticatedUser resultUser = m_authenticationService.login(flowOwner.getSiteId(), flowOwner.getSystemUser().getSystemUserId(),
                SessionParameters.builder().build(), Collections.emptySet());
        return resultUser;
    }

    @Override
    public IFlow findById(IAuthenticatedUser user, int id) {
        // Permission is checked before the flow is loaded. The service process flag lets the check
        // treat those users differently.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, id, Cap.read);
        Flow flow = (Flow) m_flowDao.findBySiteIdAndId(user.getSiteId(), id);
        return this.convertToIFlowWithEncryptableExtractsNoTags(flow);
    }

    @Override
    public IFlow findByIdAllSites(IAuthenticatedUser user, int flowId) {
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);
        // The flow is fetched by id across all sites. The permission check above still uses the
        // caller's user id.
        Flow flow = m_crossSiteQueryHandler.makeCrossSiteQuery("Making cross site query to find flows on all sites.",
                () -> (Flow) m_flowDao.findById(flowId) );
        return this.convertToIFlowWithEncryptableExtractsNoTags(flow);
    }

    public List<IFlowInputStep> findInputStepsForFlow(IAuthenticatedUser user, int flowId) {
        checkMaestroFeatureFlag();
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

        List<FlowInputStep> inputSteps = m_flowInputStepDao.findByFlowId(flowId);
        return convertToIFlowInputSteps(inputSteps);
    }

    /**
     * The input order of the steps is kept in the result.
     */
    private List<IFlowInputStep> convertToIFlowInputSteps(List<FlowInputStep> inputSteps) {
        List<IFlowInputStep> flowInputSteps = new ArrayList<>();
        for (FlowInputStep step : inputSteps) {
            flowInputSteps.add(new FlowInputStepImpl(step));
        }
        return flowInputSteps;
    }

    public List<IFlowOutputStep> findOutputStepsForFlow(IAuthenticatedUser user, int flowId) {
        checkMaestroFeatureFlag();
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

        List<FlowOutputStep> outputSteps = m_flowOutputStepDao.findByFlowId(flowId, false);
        return convertToIFlowOutputSteps(outputSteps);
    }

    /**
     * A null id list fails fast. An empty list returns an empty map before any permission check.
     */
    public Map<Integer, List<IFlowOutputStep>> findOutputStepsForFlows(IAuthenticatedUser user, List<Integer> flowIds) {
        Preconditions.checkNotNull(flowIds);
        checkMaestroFeatureFlag();
        final Map<Integer, List<IFlowOutputStep>> result = new HashMap<>();
        if (flowIds.isEmpty()) {
            return result;
        }
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowIds, Cap.read);

        List<IFlowOutputStep> flowOutputStepsList = convertToIFlowOutputSteps(m_flowOutputStepDao.findByFlowIds(flowIds));

        // Steps are grouped by flow id. Flows with no output steps have no key in the result
        // rather than an empty list.
        flowOutputStepsList.forEach(flowOutputStep -> {
            int flowIdInner = flowOutputStep.getFlowId();
            if (result.get(flowIdInner) == null) {
                result.put(flowIdInner, new ArrayList<>());
            }

            result.get(flowIdInner).add(flowOutputStep);
        });

        return result;
    }

    public List<IFlowOutputStep> getFlowOutputSteps(IAuthenticatedUser user, Set<Integer> stepIds,
            boolean includeDeleted) {
        // Only a service process user may fetch steps by id, optionally including deleted steps.
        checkServiceProcessUserPermissions(user);

        List<FlowOutputStep> outputSteps = m_flowOutputStepDao.findByIds(stepIds, includeDeleted);
        return convertToIFlowOutputSteps(outputSteps);
    }

    public PageOfItems<IFlowOutputStep> getFlowOutputStepsForFlow(IAuthenticatedUser user,
                                                                  FilterParams filterParams,
                                                                  List<SortOrderClause> sortOrderClauses,
                                                                  PagingParams pagingParams) {
        checkMaestroFeatureFlag();
        // The flow id is taken from the filter so read permission is checked on that flow. The DAO
        // then runs the full filter, sort and paging.
        int flowId = extractFlowId(filterParams);
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

        PageOfItems<FlowOutputStep> response = m_flowOutputStepDao.getFlowOutputSteps(filterParams, sortOrderClauses, pagingParams);
        List<IFlowOutputStep> outputSteps = convertToIFlowOutputSteps(response.itemsInPage);
        return new PageOfItems<>(outputSteps, response.totalCount, response.moreItems);
    }

    private List<IFlowOutputStep> convertToIFlowOutputSteps(List<FlowOutputStep> outputSteps) {
        return outputSteps.stream().map(FlowOutputStepImpl::new).collect(Collectors.toList());
    }

    /**
     * Actions are computed only for a flow on the caller's site. A missing flow fails with a
     * message that names both the id and the site.
     */
    public Map<ContentAction, Boolean> getFlowActions(IAuthenticatedUser user, int id) {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), id);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with id " + id + " could not be found in site " + user.getSiteId() + ".");
        }
        return m_flowActionsPermissionsHelper.getActionsMap(user, flow);
    }

    /**
     * Rollback covers checked exceptions as well, so a failure partway through the ownership
     * transfer leaves no flow moved.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void transferFlowsOwnership(IAuthenticatedUser user, int oldUserId, int newUserId) {
        checkServiceProcessUserPermissions(user);
        m_flowDao.transferFlowOwnership(oldUserId, newUserId);
    }

    public List<IFlow> queryAllFlows(IAuthenticatedUser user,
                                     FilterParams filterParams,
                                     List<SortOrderClause> sortOrderClauses,
                                     PagingParams pagingParams) {
        checkServiceProcessUserPermissions(user);
        // The normalized paging from setPagingParams is used rather than the raw argument.
        final PagingParams params = setPagingParams(pagingParams);
        return m_flowDao.getFlows(filterParams, sortOrderClauses, params).stream()
            .map(FlowImpl::new).collect(Collectors.toList());
    }

    public List<String> getAllDataIds() {
        return m_flowDao.getAllDataIds();
    }

    public PageOfItems<IFlow> getFlowsWithoutDraftsForUser(IAuthenticatedUser user,
            FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams) {
        return m_flowSearchService.getFlows(user, filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * PROJECT_NAME is the project field name that callers use in filters and sorts.
     */
    private static final String PROJECT_NAME;

    /**
     * CONTAINER_NAME is the field name that replaces PROJECT_NAME in mixed content search queries.
     */
    private static final String CONTAINER_NAME;

    private static final FilterClause FILTER_CLAUSE_FLOW_OR_DRAFT;

    /**
     * Flow lists with drafts come from the mixed content search, which names the project field by
     * CONTAINER_NAME. Project filters and sorts are renamed before the query, and a clause
     * limiting results to flows or drafts is always added.
     */
    public PageOfItems<IFlow> getFlowsWithDraftsForUser(IAuthenticatedUser user,
                                                        FilterParams filterParams,
                                                        List<SortOrderClause> sortOrderClauses,
                                                        PagingParams pagingParams) {
        // Rename project fields to the container field name used by the mixed content search.
        if (filterParams != null && filterParams.clauses != null) {
            List<FilterClause> renamedFilterClauses = filterParams.clauses.stream()
                .map(clause -> PROJECT_NAME.equals(clause.fieldShortName) ? clause.copyFilterClause(CONTAINER_NAME) : clause)
                .collect(Collectors.toList());
            // The added clause joins the caller's clauses under the caller's operatorAnd setting.
            // When no filter is given, it becomes the only clause, under AND.
            renamedFilterClauses.add(FILTER_CLAUSE_FLOW_OR_DRAFT);
            filterParams = new FilterParams(filterParams.operatorAnd, renamedFilterClauses);
        } else {
            filterParams = new FilterParams(true, Arrays.asList(FILTER_CLAUSE_FLOW_OR_DRAFT));
        }

        // A null sort list stays null. Only clauses on PROJECT_NAME are rebuilt, and they keep
        // their direction.
        if (sortOrderClauses != null) {
            sortOrderClauses = sortOrderClauses.stream()
                .map(clause -> PROJECT_NAME.equals(clause.fieldShortName) ? new SortOrderClause(CONTAINER_NAME, clause.ascending) : clause)
                .collect(Collectors.toList());
        }

        var content = m_mixedContentSearchService.getContent(user, filterParams, sortOrderClauses,
                                                                                         pagingParams);
        List<IFlow> flows;
        // A null page of items becomes an empty list, but totalCount and moreItems are still
        // passed through unchanged.
        if (content.itemsInPage == null) {
            flows = Collections.emptyList();
        } else {
            flows = content.itemsInPage.stream().map(MixedContentFlow::new).collect(Collectors.toList());
        }
        return new PageOfItems<>(flows, content.totalCount, content.moreItems);
    }

    @Override
    @Instrumented("service.flow.getFlow")
    public IFlow getFlow(IAuthenticatedUser user, int flowId) {
        return new FlowImpl(getFlowInternal(user, flowId));
    }

    /**
     * The existence check comes before the permission check. A flow missing from the user's site
     * therefore gives FLOW_NOT_FOUND, not a permission error.
     */
    private Flow getFlowInternal(IAuthenticatedUser user, int flowId) {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with id " + flowId + " could not be found.");
        }

        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

        return flow;
    }

    @Override
    public IFlow getFlowByLuid(IAuthenticatedUser user, String luid) {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findByLuid(user.getSiteId(), luid);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with luid " + luid + " could not be found.");
        }

        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.read);

        return new FlowImpl(flow, getFlowTags(flow));
    }

    /**
     * Permission is checked by luid before the flows are fetched. Luids with no flow on the user's
     * site simply yield fewer results.
     */
    public List<IFlow> getFlowsByLuids(IAuthenticatedUser user, List<UUID> luids) {
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "flow luids cannot be null or empty");
        }

        if (!user.isServiceProcessUser()) {
            if (!m_authorizationService.userHasCapabilityForContentsByLuid(user, AuthorizableType.FLOW, luids, Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.FLOW_NOT_FOUND,
                                                 String.format("User [%s] does not have permission to see flow with luids [%s].",
                                                               user.getUserId(),
                                                               luids));
            }
        }

        return m_flowDao.findByLuids(user.getSiteId(), luids).stream().map(FlowImpl::new)
               .collect(Collectors.toList());
    }

    public List<Integer> getFlowIdsByLuids(IAuthenticatedUser user, List<String> luids) {
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS,
                                                "flow luids cannot be null or empty");
        }
        // Unlike getFlowsByLuids, the luids are resolved to ids first, and the permission check
        // runs on the ids that were found.
        List<Integer> flowIds = m_flowDao.findIdsByLuids(user.getSiteId(), LUIDValidator.parseLuids(luids));

        if (!user.isServiceProcessUser()) {
            if (!m_authorizationService.userHasCapabilityForContents(
                    user.getUserId(), AuthorizableType.FLOW, flowIds, Cap.read)) {
                throw new UserCannotSeeException(
                        CommonErrorCode.FLOW_NOT_FOUND,
                        String.format("User [%s] does not have permission to see flow with luids [%s].", user.getUserId(), luids));
            }
        }

        return flowIds;
    }

    /**
     * The download check runs before decryption. The audit entry is written only after the file
     * data and name are ready, so a failure earlier records nothing.
     */
    public FileData getFlowFile(IAuthenticatedUser user, String flowLuid) {
        checkMaestroFeatureFlag();

        Flow flowEntity = m_flowDao.findByLuid(user.getSiteId(), flowLuid);
        if (flowEntity == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with luid " + flowLuid + " could not be found.");
        }

        verifyUserCanDownload(user, flowEntity);

        FileData flowFileData = decryptIfNecessary(user, flowEntity, flowEntity.getDataId(), flowEntity, flowEntity.getEncryptionKeyId());
        IFlow flow = new FlowImpl(flowEntity, getFlowTags(flowEntity));
        // The file name comes from the flow name and whether the flow's file type is TFLX.
        flowFileData.setFilename(MaestroDocumentHelper.makeMaestroDocumentFileName(
                flow.getName(), flow.getFileType().getValue().equals(IFlow.FileType.TFLX.getValue())));
        m_auditService.auditDownloadFlow(user.getUserId(), flow);
        return flowFileData;
    }

    @Override
    public FileData getFlowVersionFile(IAuthenticatedUser user, String flowLuid, Integer revisionNumber) {
        checkMaestroFeatureFlag();

        Flow flowEntity = m_flowDao.findByLuid(user.getSiteId(), flowLuid);
        if (flowEntity == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with luid " + flowLuid + " could not be found.");
        }

        verifyUserCanDownload(user, flowEntity);

        // Downloading an older revision needs version management rights in addition to download
        // rights.
        if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.VERSION_MANAGEMENT, user, flowEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + user.getName() + " does not have version management permissions for flow " + flowEntity.getId());
        }

        // The revision is looked up by the flow's own site and id. For example, flow 42 on site 1
        // with revisionNumber 3 asks for version 3 of resource 42 on site 1.
        FlowVersion flowVersion = m_flowVersionDao.findVersionByResourceIdAndVersionNumber(
            flowEntity.getSiteId(), flowEntity.getId(), revisionNumber);
        if (flowVersion == null) {
            throw new RevisionNotFoundException(
                String.format("Flow with id %d and version number %d not found on site with id %d.",
                              flowEntity.getId(), revisionNumber, user.getSiteId()));
        }

        IFlow flow = new FlowImpl(flowEntity, getFlowTags(flowEntity));

        // A revision's content is read through its own content key and encryption key id, not the
        // current flow's data id.
        FileData flowFileData = decryptIfNecessary(user, flowEntity, flowVersion.getContentKey(), flowVersion,
                                                   flowVersion.getEncryptionKeyId());
        // A revision file is named after the flow name plus "_" and the revision, e.g. "Sales" at
        // revision 3 becomes "Sales_3".
        String flowRevisionFileName = flow.getName() + "_" + revisionNumber;
        flowFileData.setFilename(
            MaestroDocumentHelper.makeMaestroDocumentFileName(
                flowRevisionFileName, flow.getFileType().getValue().equals(IFlow.FileType.TFLX.getValue())));
        return flowFileData;
    }
}

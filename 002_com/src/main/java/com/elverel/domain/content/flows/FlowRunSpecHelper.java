package com.elverel.domain.content.flows;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.entity.FlowRunSpecOutputStep;
import com.elverel.domain.content.flows.entity.TriggerType;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helper class that finds or creates flow run specs in a transaction.
 */
@Component
public class FlowRunSpecHelper {

    protected Logger m_logger = LoggerFactory.getLogger(FlowRunSpecHelper.class);

    private final IFlowDao m_flowDao;

    private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;

    private final IFlowRunSpecDao m_flowRunSpecDao;

    private final IFlowOutputStepDao m_flowOutputStepDao;

    private final IFlowRunSpecOutputStepDao m_flowRunSpecOutputStepDao;

    private final IFlowParameterService m_flowParameterService;

    private final IAuthorizationService m_authorizationService;

    @Autowired
    public FlowRunSpecHelper(IFlowDao flowDao,
                             FlowActionsPermissionsHelper flowActionsPermissionsHelper,
                             IFlowRunSpecDao flowRunSpecDao,
                             IFlowOutputStepDao flowOutputStepDao,
                             IFlowRunSpecOutputStepDao flowRunSpecOutputStepDao,
                             IFlowParameterService flowParameterService,
                             IAuthorizationService authorizationService) {
        m_flowDao = flowDao;
        m_flowActionsPermissionsHelper = flowActionsPermissionsHelper;
        m_flowRunSpecDao = flowRunSpecDao;
        m_flowOutputStepDao = flowOutputStepDao;
        m_flowRunSpecOutputStepDao = flowRunSpecOutputStepDao;
        m_flowParameterService = flowParameterService;
        m_authorizationService = authorizationService;
    }


    /**
     * Finds an existing flow run spec matching the given settings and flow parameters, or creates a new one.
     *
     * @param user                        The user that's running this job.
     * @param flowId                      The id of the flow being run.
     * @param runAllOutputs               True if all outputs of the flow are run. False if only the given output steps are run.
     * @param isIncremental               True if the flow is being run incrementally and we want the created run specs to be on incremental mode
     * @param flowOutputStepIds           A List of output steps to run on the spec.
     * @param flowRunSpecOutputStepParams Per output step settings, keyed by output step id.
     * @param triggerType                 - the type of trigger that is creating this Flow Run.
     * @param flowParameterParams         The flow parameter values for the run.
     * @return the id of the found or created flow run spec.
     * @throws InvalidParameterException If {@code runAllOutputs} is false and {@code flowOutputStepIds} is empty or
     *                                   {@code flowOutputStepIds} doesn't exist in the flow.
     * @throws NotFoundException         If the input flowId doesn't exist.
     * @throws PermissionDeniedException If the user cannot manage the flow.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    protected int findOrCreateFlowRunSpec(IAuthenticatedUser user, int flowId, boolean runAllOutputs, Boolean isIncremental,
                                          List<Integer> flowOutputStepIds, Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams, IFlowRunSpec.TriggerType triggerType,
                                          Set<FlowParameterParams> flowParameterParams) {

        // The lookup is scoped to the caller's site, so a flow from another site is reported as
        // not found rather than as denied.
        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);

        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
        }

        // Permission is checked before any spec is matched or written, so an unauthorized caller
        // gets no existing spec id back.
        if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.MANAGE_FLOW, user, flow)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have manage flow permissions for flow " + flow.getId());
        }

        // Null means not incremental. The flag is settled before matching, so found and created
        // specs use the same value.
        isIncremental = isIncremental != null ? isIncremental : false; // default to NOT INCREMENTAL

        // Are flow parameters enabled for the user
        boolean isFlowParametersEnabled = flowParametersEnabled(user);

        // Missing parameters are looked up as the site's service process user, not as the caller.
        // This way, a request that omits a parameter matches a spec that stored that parameter's
        // value.
        if (isFlowParametersEnabled) {
            // For any unspecified flow parameters, we'll add them to the map of parameter params. This step is important
            // to be able to properly check if there is an existing flowRunSpec with the same parameters.
            Set<FlowParameterParams> otherFlowParameterParams = m_flowParameterService.getUnspecifiedFlowParameters(
                    m_authorizationService.getAuthenticatedServiceProcessUser(user), flowId, flowParameterParams).stream()
                    .map(flowParameterEntity -> new FlowParameterParams(flowParameterEntity.getId(), flowParameterEntity.getValue()))
                    .collect(Collectors.toSet());
            if (!otherFlowParameterParams.isEmpty()) {
                // A new set is created only when the caller passed null. Otherwise the caller's
                // set is modified in place by addAll, so it must be mutable.
                if (flowParameterParams == null) {
                    flowParameterParams = new HashSet<>();
                }
                flowParameterParams.addAll(otherFlowParameterParams);
            }
        }

        // Matching runs before the output step checks. A request with an empty step list can
        // therefore still return an existing spec instead of failing.
        FlowRunSpec existingFlowRunSpec = findExistingFlowRunSpec(
                user, flow, runAllOutputs, isIncremental, flowOutputStepIds, flowRunSpecOutputStepParams, triggerType, flowParameterParams);
        if (existingFlowRunSpec != null) {
            return existingFlowRunSpec.getId();
        }

        // When runAllOutputs is false, flowOutputStepIds must not be null.
        if (!runAllOutputs && flowOutputStepIds.isEmpty()) {
            throw new InvalidParameterException(
                    FlowErrorCode.FLOW_RUN_SPEC_MISSING_OUTPUT_STEPS,
                    "no output steps provided for FlowRunSpec when not running all the outputs.");
        }

        FlowRunSpec flowRunSpec = new FlowRunSpec();
        flowRunSpec.setTriggerType(TriggerType.fromIntValue(triggerType.getValue()));
        flowRunSpec.setFlow(flow);
        flowRunSpec.setRunAllOutputs(runAllOutputs);
        flowRunSpec.setIsIncremental(isIncremental);
        flowRunSpec.setSiteId(user.getSiteId());
        flowRunSpec.setOutputSteps(new ArrayList<FlowRunSpecOutputStep>());
        flowRunSpec.setLuidUUID(UUID.randomUUID());
        // The spec is persisted first, because the parameters and step rows below refer to its
        // generated id.
        m_flowRunSpecDao.persist(flowRunSpec);

        if (isFlowParametersEnabled) {
            // Parameters are stored even when all outputs run.
            m_flowParameterService.createFlowRunSpecParameters(user, flowId, flowRunSpec.getId(), flowOutputStepIds, flowParameterParams);
        }

        // With runAllOutputs, no step rows are stored; the spec's flag alone stands for every
        // output.
        if (runAllOutputs) {
            return flowRunSpec.getId();
        }

        // An unknown step, or a step from another flow, throws here. Because the method rolls back
        // on any Exception, the spec and parameters persisted above are undone with it.
        addFlowOutputSteps(flowOutputStepIds, user.getSiteId(), flowRunSpec, isIncremental, flowRunSpecOutputStepParams);
        return flowRunSpec.getId();
    }

    /**
     * Returns the first candidate that matches, or null. The DAO query already restricts
     * candidates to the same site, flow, trigger type, runAllOutputs and incremental flag.
     */
    private FlowRunSpec findExistingFlowRunSpec(IAuthenticatedUser user, Flow flow, boolean runAllOutputs, boolean isIncremental,
                                                List<Integer> flowOutputStepIds,
                                                Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
                                                IFlowRunSpec.TriggerType iFlowTriggerType,
                                                Set<FlowParameterParams> flowParameterParams) {
        TriggerType triggerType = TriggerType.fromIntValue(iFlowTriggerType.getValue());
        int siteId = user.getSiteId();

        List<FlowRunSpec> existingRunSpecs = m_flowRunSpecDao.getByAllFields(siteId, flow, triggerType, runAllOutputs, isIncremental);
        IAuthenticatedUser svcProcessUSer = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Parameters for all candidates are fetched in a single call. When flow parameters are
        // disabled, the map is empty.
        Map<Integer, List<IFlowRunSpecParameter>> currentFrsIdToFrsParametersMap = flowParametersEnabled(user) ? m_flowParameterService.
                findFlowRunSpecParametersByFlowRunSpecIds(svcProcessUSer, existingRunSpecs.stream().map(FlowRunSpec::getId).collect(Collectors.toList())) : new HashMap<>();
        boolean isFlowParametersEnabled = flowParametersEnabled(user);
        for (FlowRunSpec currentFlowRunSpec : existingRunSpecs) {
            // comparing a run spec includes checking the run spec fields from the object and the flow parameters
            if (flowParameterParams != null && isFlowParametersEnabled) {
                List<IFlowRunSpecParameter> currentFrsParameterEntities = currentFrsIdToFrsParametersMap.get(currentFlowRunSpec.getId());
                if (!compareParameters(currentFrsParameterEntities, flowParameterParams)) {
                    // skip the detailed comparison, parameters do not match
                    continue;
                }
            }

            // Only if runAllOutputs, it doesn't need to compare individual steps.
            if (runAllOutputs) {
                // Candidates already agree on runAllOutputs, so no per-step comparison is needed
                // here.
                return currentFlowRunSpec;
            }

            // Built for each candidate that reaches this point: each requested step uses the
            // caller's per-step settings when present, else the spec-level incremental flag.
            // Collectors.toMap throws IllegalStateException if the same step id appears twice.
            Map<Integer, FlowRunSpecOutputStepParams> requestedOutputStepParams = flowOutputStepIds.stream()
                    .collect(Collectors.toMap(id -> id, id -> flowRunSpecOutputStepParams != null && flowRunSpecOutputStepParams.containsKey(id)
                            ? flowRunSpecOutputStepParams.get(id) : new FlowRunSpecOutputStepParams(isIncremental)));

            // We should check if there is a matching flow run spec for steps.
            FlowRunSpecImpl flowRunSpecImpl = new FlowRunSpecImpl(currentFlowRunSpec);
            Map<Integer, FlowRunSpecOutputStepParams> currentRunSpecOutputParams = flowRunSpecImpl.getRunSpecOutputParams();
            // This is an exact map match, with the same step ids and equal settings; a subset or
            // superset of steps does not match. The keys are always the ids in flowOutputStepIds.
            if (requestedOutputStepParams.equals(currentRunSpecOutputParams)) {
                return currentFlowRunSpec;
            }
        }
        return null;
    }

    private boolean flowParametersEnabled(IAuthenticatedUser user) {
        return m_flowParameterService.isFlowParametersEnabledForUser(user);
    }

    /*
    Compares the flow parameters provided to the current flow run spec with those sent to the flow parameter service.
     */
    @VisibleForTesting
    boolean compareParameters(List<IFlowRunSpecParameter> currentFrsParameterEntities, Set<FlowParameterParams> flowParameterParams) {
        Set<FlowParameterParams> currentFlowParameterParams = currentFrsParameterEntities == null ? Collections.emptySet() :
                currentFrsParameterEntities.stream().map(
                        frsP -> new FlowParameterParams(frsP.getFlowParameterId(), frsP.getOverrideValue())
                ).collect(Collectors.toSet());
        if (flowParameterParams == null) {
            flowParameterParams = Collections.emptySet();
        }
        return currentFlowParameterParams.equals(flowParameterParams);

    }

    /**
     * Persists one step row per id, in list order, after checking that each id exists and belongs
     * to the spec's flow.
     */
    private void addFlowOutputSteps(List<Integer> flowOutputStepIds, int siteId, FlowRunSpec flowRunSpec, boolean isIncremental,
                                    Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams) {

        for (Integer outputStepId : flowOutputStepIds) {
            FlowOutputStep flowOutputStep = m_flowOutputStepDao.findById(outputStepId);
            if (flowOutputStep == null) {
                throw new NotFoundException(
                        FlowErrorCode.FLOW_OUTPUT_STEP_NOT_FOUND,
                        "Flow output step with id " + outputStepId + " could not be found.");
            }

            Flow flow = flowRunSpec.getFlow();
            // A step from a different flow is rejected, even though it exists.
            if (flowOutputStep.getFlowId() != flow.getId()) {
                throw new InvalidParameterException(
                        FlowErrorCode.FLOW_OUTPUT_STEP_NOT_EXIST_IN_FLOW,
                        "Flow output step with id " + outputStepId + " does not exist in flow with id " + flow.getId() + ".");
            }

            FlowRunSpecOutputStep flowRunSpecOutputStep = new FlowRunSpecOutputStep();
            flowRunSpecOutputStep.setFlowOutputStep(flowOutputStep);
            flowRunSpecOutputStep.setSiteId(siteId);
            flowRunSpecOutputStep.setFlowRunSpec(flowRunSpec);
            flowRunSpecOutputStep.setLuidUUID(UUID.randomUUID());
            // The spec-level flag is the default. An entry in the per-step map overrides it, but
            // only for the ids present as keys.
            flowRunSpecOutputStep.setIsIncremental(isIncremental);
            if (flowRunSpecOutputStepParams != null && flowRunSpecOutputStepParams.containsKey(outputStepId)) {
                flowRunSpecOutputStep.setIsIncremental(flowRunSpecOutputStepParams.get(outputStepId).getIsIncremental());
            }

            m_flowRunSpecOutputStepDao.persist(flowRunSpecOutputStep);
        }
    }
}

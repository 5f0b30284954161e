/*
 * Checks flow run input before it is accepted: that flow run spec and parameter IDs exist, that
 * override values satisfy each parameter's definition, that every required active parameter of the
 * steps being run has an override, and that site settings allow parameterized flows. Each check
 * either returns normally or throws a domain exception naming what failed. No check reads state
 * set by another, since all fields are final collaborators. For run-all specs, the output-step
 * lookup is routed through TransactionLoggerAspect via FlowParameterValidator$AjcClosure1, using a
 * static join point part prepared when the class loads.
 */
package com.elverel.domain.content.flows.parameters;

import com.vallalor.loom.doc.exceptions.InvalidMaestroDocumentException;
import com.vallalor.loom.doc.fileformat.parameters.ParameterDefinition;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.flows.FlowParameterParams;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.jpa.FlowOutputStepDaoJpa;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterEntity;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParameterInvalidOverrideException;
import com.elverel.domain.content.flows.parameters.exceptions.FlowParametersNotFoundException;
import com.elverel.domain.content.flows.parameters.exceptions.MissingRequiredFlowParameterException;
import com.elverel.domain.content.flows.parameters.jpa.FlowOutputStepParameterDaoJpa;
import com.elverel.domain.content.flows.parameters.jpa.FlowParameterDaoJpa;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowParameterValidator {
    private final IFlowRunSpecDao m_flowRunSpecDao;
    private final FlowParameterDaoJpa m_flowParameterDaoJpa;
    private final PrepParameterConverter m_prepParameterConverter;
    private final FlowOutputStepDaoJpa m_flowOutputStepDaoJpa;
    private final FlowOutputStepParameterDaoJpa m_flowOutputStepParameterDaoJpa;
    private final ISiteSettingsService m_siteSettingsService;
    /**
     * Static part of the join point describing the findByFlowId call; it is set once by
     * ajc$preClinit and reused for each Factory.makeJP call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        // This runs when the class loads, so ajc$tjp_0 is non-null before
        // validateRequiredFlowParameters builds a join point from it.
        ajc$preClinit();
    }

    /**
     * All six collaborators come from Spring constructor injection and are kept in final fields,
     * so the validator holds no per-call state.
     */
    @Autowired
    public FlowParameterValidator(IFlowRunSpecDao flowRunSpecDao,
            FlowParameterDaoJpa flowParameterDaoJpa,
            PrepParameterConverter prepParameterConverter,
            FlowOutputStepDaoJpa flowOutputStepDaoJpa,
            FlowOutputStepParameterDaoJpa flowOutputStepParameterDaoJpa,
            ISiteSettingsService siteSettingsService) {
        this.m_flowRunSpecDao = flowRunSpecDao;
        this.m_flowParameterDaoJpa = flowParameterDaoJpa;
        this.m_prepParameterConverter = prepParameterConverter;
        this.m_flowOutputStepDaoJpa = flowOutputStepDaoJpa;
        this.m_flowOutputStepParameterDaoJpa = flowOutputStepParameterDaoJpa;
        this.m_siteSettingsService = siteSettingsService;
    }

    /**
     * Loads the specs that exist for the given IDs and fails if any requested ID is absent. The
     * comparison is by set, so duplicate input IDs are harmless and an empty input always passes.
     * Example: IDs [3, 7] with only spec 3 found gives {3}, which lacks 7, so
     * FLOW_RUN_SPEC_NOT_FOUND is thrown.
     */
    void validateFlowRunSpecIdsExist(Collection<Integer> flowRunSpecIds) {
        Set<Integer> existingFlowRunSpecIds = m_flowRunSpecDao.findByIds(flowRunSpecIds).stream()
                .map(FlowRunSpec::getId)
                .collect(Collectors.toSet());
        if (!existingFlowRunSpecIds.containsAll(flowRunSpecIds)) {
            throw new InvalidParameterException(FlowErrorCode.FLOW_RUN_SPEC_NOT_FOUND);
        }
    }

    /**
     * Only active parameters of flowId count as existing. An ID that is inactive or belongs to
     * another flow therefore fails the same way as an unknown one.
     */
    void validateFlowParameterIdsExist(final int flowId, Collection<Integer> flowParameterIds) {
        final Set<Integer> existingFlowParameterIds =
                m_flowParameterDaoJpa.findByFlowIds(Collections.singleton(flowId), true)
                        .stream()
                        .filter(FlowParameterEntity::getIsActive)
                        .map(FlowParameterEntity::getId)
                        .collect(Collectors.toSet());

        if (!existingFlowParameterIds.containsAll(flowParameterIds)) {
            // The caller's collection is changed in place to hold only the missing IDs, which are
            // then reported, so it must be modifiable. Example: requested {4, 5, 6} with active
            // {4, 5} leaves {6}.
            flowParameterIds.removeAll(existingFlowParameterIds);
            // LUIDs are looked up for the missing IDs. An ID with no row at all adds no LUID, so
            // the two collections in the exception can differ in size.
            final Set<String> flowParameterLuids = m_flowParameterDaoJpa.findByIds(flowParameterIds)
                    .stream()
                    .map(FlowParameterEntity::getLuid)
                    .collect(Collectors.toSet());

            throw new FlowParametersNotFoundException(
                    FlowErrorCode.FLOW_PARAMETER_NOT_FOUND, flowParameterIds, flowParameterLuids);
        }
    }

    /**
     * Validate the flow parameter overriding values for the given flow parameters.
     *
     * @param flowParameterParams model object which includes flow parameter ID and override value
     */
    void validateFlowParameterDomains(Collection<FlowParameterParams> flowParameterParams) {
        // Collectors.toMap throws IllegalStateException when two entries share a parameter ID, and
        // NullPointerException for a null override value. Each ID must therefore appear once with
        // a non-null override.
        Map<Integer, String> idToOverrideMap = flowParameterParams.stream().collect(
                Collectors.toMap(FlowParameterParams::getId,
                        FlowParameterParams::getOverrideValue));

        Set<Integer> flowParameterIds = idToOverrideMap.keySet();

        // Parameters are loaded by the map's key set and wrapped as IFlowParameter. The converter
        // then pairs them with their overrides to build the ParameterDefinition objects that are
        // validated below.
        List<IFlowParameter> flowParameters =
                m_flowParameterDaoJpa.findByIds(flowParameterIds)
                        .stream()
                        .map(FlowParameterImpl::new)
                        .collect(Collectors.toList());

        // Each definition is checked against an empty scope, so the outcome depends only on that
        // definition and its override, not on other parameters.
        ParameterScope parameterScope = ParameterScope.EMPTY;

        List<String> invalidParameters = new ArrayList<>();
        List<ParameterDefinition> parameters =
                m_prepParameterConverter.convertConductorParametersToPrepParameters(
                        flowParameters, idToOverrideMap);
        parameters
            .forEach(p -> {
                // A failure is recorded by name instead of being thrown at once, so a single
                // exception reports every invalid override together.
                try {
                    parameterScope.validateParameterDefinition(p);
                } catch (InvalidMaestroDocumentException e) {
                    invalidParameters.add(p.getName());
                }
            });

        if (!invalidParameters.isEmpty()) {
            throw new FlowParameterInvalidOverrideException(
                    FlowErrorCode.FLOW_PARAMETER_OVERRIDE_INVALID,
                    "The override values for flow parameters " + invalidParameters + " are invalid.",
                    invalidParameters);
        }
    }

    /**
     * Validate the flow run spec includes override values for all of its required parameters.
     * If the flow run spec is run all outputs, it needs requirements of all output steps,
     * otherwise it only needs the override values defined for the related flow output steps.
     *
     * @param flowRunSpecId flow run spec ID
     * @param flowOutputStepIds flow output step IDs
     * @param flowParameterParams model object which includes flow parameter ID and override value
     */
    @SuppressWarnings("unchecked")
    void validateRequiredFlowParameters(int flowRunSpecId, Collection<Integer> flowOutputStepIds,
                                        Collection<FlowParameterParams> flowParameterParams) {
        final FlowRunSpec flowRunSpec = m_flowRunSpecDao.findById(flowRunSpecId);

        // For run-all specs the output step IDs passed in are ignored and replaced by the IDs of
        // the flow's output steps.
        if (flowRunSpec.getRunAllOutputs()) {
            FlowOutputStepDaoJpa flowOutputStepDaoJpa = this.m_flowOutputStepDaoJpa;
            int flowId = flowRunSpec.getFlow().getId();
            // Deleted output steps are excluded from the lookup, so their parameters are never
            // treated as required.
            boolean includeDeleted = false;
            // The join point and the five-slot state array must match the layout
            // FlowParameterValidator$AjcClosure1.run reads: validator, DAO, boxed flowId, boxed
            // flag, join point.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, flowOutputStepDaoJpa,
                    Conversions.intObject(flowId), Conversions.booleanObject(includeDeleted));
            TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = flowOutputStepDaoJpa;
            closureState[2] = Conversions.intObject(flowId);
            closureState[3] = Conversions.booleanObject(includeDeleted);
            closureState[4] = joinPoint;
            // The DAO lookup runs through the transaction logger aspect
            AroundClosure closure = new FlowParameterValidator$AjcClosure1(closureState);
            // The aspect returns Object, hence the unchecked cast to a list of output steps before
            // it is reduced to a set of their IDs.
            flowOutputStepIds = ((List<FlowOutputStep>) aspect.trackLongRunningTransaction(
                    closure.linkClosureAndJoinPoint(4112))).stream()
                    .map(FlowOutputStep::getId)
                    .collect(Collectors.toSet());
        }

        // Required set: parameters linked to the chosen steps that are both required and active. A
        // parameter shared by several steps appears only once.
        final Set<Integer> relevantParameterIds = m_flowOutputStepParameterDaoJpa
                .findByFlowOutputStepIds(flowOutputStepIds).stream()
                .filter(fosp -> fosp.getFlowParameter().getIsRequired()
                        && fosp.getFlowParameter().getIsActive())
                .map(fosp -> fosp.getFlowParameter().getId())
                .collect(Collectors.toSet());

        final Set<Integer> providedParameterIds = flowParameterParams
                .stream().map(FlowParameterParams::getId).collect(Collectors.toSet());

        // Extra provided IDs are ignored; only a missing required ID fails. Example: required {10,
        // 11} with provided {10} leaves relevantParameterIds as {11} after removeAll. That ID is
        // named in the message, and its parameter is loaded for the exception.
        if (!providedParameterIds.containsAll(relevantParameterIds)) {
            relevantParameterIds.removeAll(providedParameterIds);
            List<IFlowParameter> missingRequiredParameters =
                    m_flowParameterDaoJpa.findByIds(relevantParameterIds)
                            .stream()
                            .map(FlowParameterImpl::new)
                            .collect(Collectors.toList());
            throw new MissingRequiredFlowParameterException(
                    FlowErrorCode.FLOW_PARAMETER_OVERRIDE_MISSING,
                    "Missing override values for parameter IDs " + relevantParameterIds
                            + " for flow run spec ID " + flowRunSpecId,
                    missingRequiredParameters);
        }
    }


    /**
     * Validate that the site settings are properly configured for the flow run given the parameters
     *
     * @param user the user running the flow
     * @param flowId the flow id being run
     */
    void validateSiteSettingsForFlowRun(final IAuthenticatedUser user, final int flowId) {
        // Any parameter row returned for the flow marks it as parameterized. A flow with none
        // passes without consulting site settings.
        final List<FlowParameterEntity> flowParameters =
            m_flowParameterDaoJpa.findByFlowIds(Collections.singleton(flowId), true);
        final boolean isFlowParameterized = !flowParameters.isEmpty();

        if (isFlowParameterized) {
            // The general setting is checked first, so a site with it off reports
            // FLOW_PARAMETERS_DISABLED_ON_SITE even when an ALL-domain parameter is present.
            final boolean isParametersSiteSettingEnabled = m_siteSettingsService.isFlowParametersEnabledForUser(user);
            if (!isParametersSiteSettingEnabled) {
                throw new ForbiddenOperationException(
                        FlowErrorCode.FLOW_PARAMETERS_DISABLED_ON_SITE, "Flow parameters site setting is disabled.");
            }

            // Check the flow parameter domain type, if any parameters are of ALL type, check that the "Any field/table" site setting is enabled
            final boolean parameterHasAnyDomain = flowParameters.stream().anyMatch(p -> FlowParameterDomainType.ALL.value() == p.getDomainType());

            if (parameterHasAnyDomain) {
                final boolean isParametersAnySiteSettingEnabled = m_siteSettingsService.isFlowParametersAnyTypeEnabledForUser(user);

                if (!isParametersAnySiteSettingEnabled) {
                    throw new ForbiddenOperationException(
                            FlowErrorCode.FLOW_PARAMETERS_ANY_TYPE_DISABLED_ON_SITE, "Flow parameters any type site setting is disabled.");
                }
            }
        }
    }

    /**
     * Body of the findByFlowId call that the closure runs when the aspect proceeds. It only
     * delegates to the DAO, passing flowId and includeDeleted through unchanged.
     */
    static final List findByFlowId_aroundBody0(FlowParameterValidator validator, FlowOutputStepDaoJpa flowOutputStepDaoJpa,
            int flowId, boolean includeDeleted, JoinPoint joinPoint) {
        return flowOutputStepDaoJpa.findByFlowId(flowId, includeDeleted);
    }

    /**
     * Builds the static join point part for a method call to
     * FlowOutputStepDaoJpa.findByFlowId(int, boolean) returning List, with this class and file
     * recorded as its source.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("FlowParameterValidator.java", FlowParameterValidator.class);
        ajc$tjp_0 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "findByFlowId",
                        "com.elverel.domain.content.flows.jpa.FlowOutputStepDaoJpa", "int:boolean",
                        "flowId:includeDeleted", "", "java.util.List"), 151);
    }
}

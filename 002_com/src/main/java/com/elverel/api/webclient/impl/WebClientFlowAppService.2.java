package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.impl.flows.WebClientFlowViewModelFormatter;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.FlowInputStepListViewModel;
import com.elverel.api.webclient.viewmodels.FlowInputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepListViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunListViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.IFlowInputStep;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Flow-related remote endpoints of the web client service. Each endpoint hands its call to the
 * instrumentation aspect, which runs the actual body through the matching closure.
 */
@ApiRegistry(teamAlias = "prep-integrationstation")
@WebClientApiMethodCollection
public class WebClientFlowAppService {
    /**
     * Only the output-step conversion reads this field, and it hands it straight to the formatter.
     * This class never assigns it outside construction.
     */
    private final IDataConnectionService m_dataConnectionService;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static Annotation ajc$anno$4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static Annotation ajc$anno$5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static Annotation ajc$anno$6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static Annotation ajc$anno$7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static Annotation ajc$anno$8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static Annotation ajc$anno$9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static Annotation ajc$anno$10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static Annotation ajc$anno$11;

    /**
     * Move flows to project
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.moveFlowsToProject")
    public BatchedVoidActionResultViewModel moveFlowsToProject(IAuthenticatedUser initiator, @PayloadParameter(value = "projectId", required = true) String destProjectId, @PayloadParameter(value = "ids", required = true) List<String> flowIds) {
        try {
            // The slots follow the declared parameter order. The same array goes into the join
            // point, so changing a parameter means changing this array too.
            Object[] args = new Object[3];
            args[0] = initiator;
            args[1] = destProjectId;
            args[2] = flowIds;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure is built from this array. This comes first, then the parameters in
            // declared order, and the join point goes in the last slot. Every endpoint in this
            // class uses the same layout.
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = destProjectId;
            closureState[3] = flowIds;
            closureState[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure9(closureState)
                    .linkClosureAndJoinPoint(69648);
            // The annotation is looked up once and cached
            Annotation annotation = ajc$anno$4;
            // The Instrumented annotation of this method is looked up once and then read from
            // ajc$anno$4 on later calls. Concurrent first calls may each do the lookup, but they
            // all store the same annotation.
            if (annotation == null) {
                // The parameter types listed here must match the method signature exactly. If a
                // parameter type changes and this list does not, getDeclaredMethod throws
                // NoSuchMethodException, and the catch below handles it like any other failure.
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("moveFlowsToProject", IAuthenticatedUser.class, String.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$4 = annotation;
            }
            // The aspect returns Object. The cast holds only as long as the body behind the
            // closure returns a BatchedVoidActionResultViewModel.
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            // The throw keyword makes the compiler treat this path as ending, so the method needs
            // no return after the catch.
            throw rethrow$(undeclared);
        }
    }
    
    /**
     * Sets the description for a flow
     *
     * @param initiator Main user in current request
     * @param flowId Id of flow being edited
     * @param description New flow description
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.setFlowDescription")
    public void setFlowDescription(IAuthenticatedUser initiator, @PayloadParameter(value = "id", required = true) String flowId, @PayloadParameter(value = "description", required = false) String description) {
        // DescriptionPayload is optional here, so it may arrive as null and is passed through as
        // is. The flow id is required.
        try {
            Object[] args = new Object[3];
            args[0] = initiator;
            args[1] = flowId;
            args[2] = description;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowId;
            closureState[3] = description;
            closureState[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure11(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$5;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("setFlowDescription", IAuthenticatedUser.class, String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$5 = annotation;
            }
            // The aspect's return value is ignored because this endpoint is void.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    /**
     * Retrieve actions supported on a flow
     *
     * @return Map keyed by action name, containing boolean action supported
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod
    @Instrumented("api.webClient.getFlowActions")
    @SuppressWarnings("unchecked")
    public Map<String, Boolean> getFlowActions(IAuthenticatedUser initiator, @PayloadParameter(value = "id") String flowId) {
        // This is the only endpoint here whose RemotedMethod names no feature flag. The "id"
        // payload parameter is also the only one declared without an explicit required setting.
        try {
            // With two arguments, the join point takes them directly. Endpoints with three or more
            // arguments pack them into an array first.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, initiator, flowId);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowId;
            closureState[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure13(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$6;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("getFlowActions", IAuthenticatedUser.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$6 = annotation;
            }
            // The unchecked cast is allowed by the method-level SuppressWarnings. Nothing checks
            // the map's key or value types at runtime.
            return (Map<String, Boolean>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    /**
     * Applies an extract encryption action to the given flows.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.performExtractEncryptionActionOnFlows")
    public BatchedVoidActionResultViewModel performExtractEncryptionActionOnFlows(IAuthenticatedUser initiator, @PayloadParameter("ids") List<String> flowIds, @PayloadParameter("type") String encryptExtracts) {
        // Neither "ids" nor "type" is marked required, so either may be null when it reaches the
        // aspect.
        try {
            Object[] args = new Object[3];
            args[0] = initiator;
            args[1] = flowIds;
            args[2] = encryptExtracts;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowIds;
            closureState[3] = encryptExtracts;
            closureState[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure15(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$7;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("performExtractEncryptionActionOnFlows", IAuthenticatedUser.class,
                        List.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$7 = annotation;
            }
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    /**
     * Retrieve a list of input steps of a flow.
     *
     * @return FlowInputStepListViewModel wrapping the flowInputSteps
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.getFlowInputSteps")
    public FlowInputStepListViewModel getFlowInputSteps(IAuthenticatedUser initiator, @PayloadParameter(value = "flowId", required = true) String flowId) {
        try {
            // This endpoint takes two arguments, so the join point takes them directly instead of
            // through an array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, initiator, flowId);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowId;
            closureState[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure17(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$8;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("getFlowInputSteps", IAuthenticatedUser.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$8 = annotation;
            }
            return (FlowInputStepListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    /**
     * Convert the list of flow input steps to a view model representation.
     *
     * @param flowInputStepList
     * @return List<FlowInputStepViewModel>
     */
    private List<FlowInputStepViewModel> convertToFlowInputStepViewModel(List<IFlowInputStep> flowInputStepList) {
        // A fresh list is always returned and matches the input order one to one. An empty input
        // gives an empty list, and a null input fails at the loop.
        List<FlowInputStepViewModel> parsedFlowInputSteps = new ArrayList<FlowInputStepViewModel>();
        
        for (IFlowInputStep flowInputStep : flowInputStepList) {
            // A null data connection id becomes the empty string. Any other value becomes its
            // string form, so 17 gives "17". The getter is called twice, once for the test and
            // once for the value.
            String dataConnectionId = String.valueOf(flowInputStep.getDataConnectionId() == null ? "" : flowInputStep.getDataConnectionId());
            // The step id and flow id are numbers turned into decimal strings. For example, step 5
            // in flow 42 gives "5" and "42".
            FlowInputStepViewModel inputStepViewModel = new FlowInputStepViewModel(
                    Integer.toString(flowInputStep.getId()),
                    flowInputStep.getName(),
                    Integer.toString(flowInputStep.getFlowId()),
                    dataConnectionId);
            
            parsedFlowInputSteps.add(inputStepViewModel);
        }
        
        return parsedFlowInputSteps;
    }
    
    /**
     * Retrieve a list of output steps of a flow.
     *
     * @return FlowOutputStepListViewModel wrapping the flowOutputSteps
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.getFlowOutputSteps")
    public FlowOutputStepListViewModel getFlowOutputSteps(IAuthenticatedUser initiator, LocalizationInfo requestedLocale, @PayloadParameter(value = "flowId", required = true) String flowId) {
        // The requested locale is not a payload parameter. It sits between the user and the flow
        // id, and the args, closure state and getDeclaredMethod lookup all follow that order.
        try {
            Object[] args = new Object[3];
            args[0] = initiator;
            args[1] = requestedLocale;
            args[2] = flowId;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = requestedLocale;
            closureState[3] = flowId;
            closureState[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure19(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$9;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("getFlowOutputSteps", IAuthenticatedUser.class, LocalizationInfo.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$9 = annotation;
            }
            return (FlowOutputStepListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    /**
     * Convert the list of flow output steps to a view model representation.
     *
     * @param initiator
     * @param flowOutputStepList
     * @return List<FlowOutputStepViewModel>
     */
    private List<FlowOutputStepViewModel> convertToFlowOutputStepViewModel(IAuthenticatedUser initiator, List<IFlowOutputStep> flowOutputStepList, Map<Integer, List<IFlowParameter>> flowOutputStepsParameters) {
        // This only delegates. It adds the data connection service so the formatter can use it
        // alongside the steps and their parameters, keyed by an integer.
        return WebClientFlowViewModelFormatter.convertToFlowOutputStepViewModel(m_dataConnectionService, initiator, flowOutputStepList, flowOutputStepsParameters);
    }
    
    /**
     * Deletes the given flows.
     *
     * @return BatchedVoidActionResultViewModel with the deleted and the failed ids
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.deleteFlows")
    public BatchedVoidActionResultViewModel deleteFlows(IAuthenticatedUser initiator, @PayloadParameter(value = "ids", required = true) List<String> flowsToDelete) {
        try {
            // The ids list is required and is passed through unchanged. Per the method doc, the
            // result lists the deleted ids and the failed ids.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, initiator, flowsToDelete);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowsToDelete;
            closureState[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure21(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("deleteFlows", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$10 = annotation;
            }
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    /**
     * Retrieve a list of Flow Output Step Runs
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.getFlowOutputStepRuns")
    public FlowOutputStepRunListViewModel getFlowOutputStepRuns(IAuthenticatedUser p_user, LocalizationInfo requestedLocalizationInfo, @PayloadParameter(value = "filter", required = false) FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses, @PayloadParameter(value = "page", required = false) PagingParams pagingParams) {
        // Filter, order and page are all optional, so any of them may be null here. Because this
        // endpoint has five arguments, the closure state has seven slots.
        try {
            Object[] args = new Object[5];
            args[0] = p_user;
            args[1] = requestedLocalizationInfo;
            args[2] = filterParams;
            args[3] = sortOrderClauses;
            args[4] = pagingParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[7];
            closureState[0] = this;
            closureState[1] = p_user;
            closureState[2] = requestedLocalizationInfo;
            closureState[3] = filterParams;
            closureState[4] = sortOrderClauses;
            closureState[5] = pagingParams;
            closureState[6] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure23(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                // There are five parameter types, and List stands for the sort clauses. Generic
                // type arguments play no part in the lookup.
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("getFlowOutputStepRuns", IAuthenticatedUser.class, LocalizationInfo.class,
                        FilterParams.class, List.class, PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$11 = annotation;
            }
            // The cast relies on the body returning a FlowOutputStepRunListViewModel.
            return (FlowOutputStepRunListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}

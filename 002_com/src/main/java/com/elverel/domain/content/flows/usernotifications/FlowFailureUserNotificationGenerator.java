/*
 * Turns a flow resource-changed message into at most one user notification about a failed or
 * cancelled flow run. A call to getNotifications(Envelope) passes through two layers of around
 * advice. It builds a join point and runs the long-running-transaction tracking advice with a
 * closure that calls getNotificationsInTransaction. That method runs the Spring transaction advice
 * with a second closure, which calls unpackAndGetNotifications. That last step unpacks the
 * ResourceChanged payload and hands it to the inherited getNotifications overload. The overrides
 * below then supply the event type, the recipients, the scaling group and the notification content
 * fields, which the Slack formatter later reads (flowName, for one).
 */
package com.elverel.domain.content.flows.usernotifications;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.flow.protobuf.v1.FlowResourceChangedPayload;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.messagebus.resourcechanged.v1.ResourceChanged;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunError;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowRunErrorCode;
import com.elverel.domain.content.flows.util.FlowErrorHelper;
import com.elverel.domain.content.observers.FlowUserNotificationsEventTypes;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
public class FlowFailureUserNotificationGenerator extends FlowUserNotificationGenerator {

    private final Logger m_logger = LoggerFactory.getLogger(FlowFailureUserNotificationGenerator.class);

    /**
     * The value getScalingGroup returns for this generator.
     */
    private static final String SCAILING_GROUP = "UserNotificationsFlowFailureEvents";

    /**
     * Configuration keys that are read once in the constructor, so later changes to these settings
     * do not reach an existing instance.
     */
    private static final String AUTO_SUSPEND_FLOW_TASKS = "features.autoSuspendFlowTasks";
    private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";
    private static final String FAILURE_THRESHOLD_FOR_RUN_PREVENTION =
            "backgrounder.flow_failure_threshold_for_run_prevention";

    /**
     * Built directly rather than injected. It picks the root error among failed output steps and
     * maps errors to message keys.
     */
    private FlowErrorHelper m_flowErrorHelper;

    private boolean m_autoSuspendFlows;
    private int m_maxDescriptionLength;
    /**
     * A consecutive-failure limit. It is used both to select failing tasks and, when above zero,
     * to decide whether the flow counts as suspended.
     */
    private int m_failureThresholdForRunPrevention;

    // Static join point of getNotifications(Envelope), shared by the woven advice
    private static JoinPoint.StaticPart s_getNotificationsStaticPart;

    static {
        // This must run before any getNotifications call, because makeJP and the transaction
        // advice both use the static part it sets.
        initJoinPointStaticParts();
    }

    @Autowired
    public FlowFailureUserNotificationGenerator(IAppConfig app, ISiteService siteService,
            IAuthorizationService authorizationService, IFlowService flowService,
            ISchedulingService schedulingService, IFeatureActivationService featureActivationService) {
        super(app, siteService, authorizationService, flowService, schedulingService, featureActivationService);
        m_flowErrorHelper = new FlowErrorHelper();
        m_autoSuspendFlows = app.getBool(AUTO_SUSPEND_FLOW_TASKS);
        m_maxDescriptionLength = app.getInt(MAX_DESCRIPTION_LENGTH);
        m_failureThresholdForRunPrevention = app.getInt(FAILURE_THRESHOLD_FOR_RUN_PREVENTION);
    }

    /**
     * The read-only, no-rollback settings on this annotation apply to the body that runs through
     * getNotificationsInTransaction.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public Collection<CreateUserNotificationRequest> getNotifications(Envelope envelope) {
        JoinPoint joinPoint = Factory.makeJP(s_getNotificationsStaticPart, this, this, envelope);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // The slot order 0 generator, 1 envelope, 2 join point is fixed, because both closures
        // read these slots by position.
        Object[] state = new Object[3];
        state[0] = this;
        state[1] = envelope;
        state[2] = joinPoint;
        // Long-running transaction tracking wraps the transactional body
        return (Collection<CreateUserNotificationRequest>) aspect.trackLongRunningTransaction(
                new FlowFailureUserNotificationGenerator$GetNotificationsTrackedClosure(state)
                        .linkClosureAndJoinPoint(69648));
    }

    @Override
    String getNotificationEventType() {
        return FlowUserNotificationsEventTypes.FLOW_FAILED.toString();
    }

    @Override
    List<Set<Integer>> getRecipientUserIds(IFlowRun flowRun, int scheduleId) {
        final int siteId = flowRun.getSiteId();
        final IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final IFlow flow = m_flowService.getFlow(authenticatedUser, flowRun.getFlowId());
        return ImmutableList.of(
            ImmutableSet.of(flowRun.getUserId(), flow.getOwnerId())
        );
    }

    /**
     * Uses the task id carried in the payload, not the flow's task list. A task that cannot be
     * found counts as zero failures, so for that case "suspended" below is false.
     */
    private int getFailureCount(FlowResourceChangedPayload payload) {
        int taskId = payload.getTaskId().getValue();
        ITask scheduledTask = m_schedulingService.gentlyFindTaskById(taskId);
        if (scheduledTask == null) {
            return 0;
        }
        return scheduledTask.getConsecutiveFailureCount();
    }

    @Override
    List<UserNotificationContent> generateUserNotificationContent(final IAuthenticatedUser authenticatedUser,
                                                                  final FlowResourceChangedPayload payload,
                                                                  final IFlowRun flowRun, final IFlow flow,
                                                                  final int scheduleId, final String siteLuid) {
        // When the feature flag is off, no content is built at all, and the result is an empty
        // list.
        if (!m_featureActivationService.isFeatureActive("SendFlowFailureEmailsUsingUserNotificationsPlatform")) {
            m_logger.info(
                "{}={} {}={}",
                LogVocabulary.Message, "SendFlowFailureEmailsUsingUserNotificationsPlatform is disabled, skipping.",
                LogVocabulary.FeatureFlag, "SendFlowFailureEmailsUsingUserNotificationsPlatform");
            return Collections.emptyList();
        }

        // Only Failure or Cancelled runs go on. Any other finish code is logged and yields an
        // empty list.
        if (flowRun.getFinishCode() != IFlowService.FinishCode.Failure
                && flowRun.getFinishCode() != IFlowService.FinishCode.Cancelled) {
            m_logger.info(
                "{}={} {}={}",
                LogVocabulary.Message, "Skipping notification generation, not a failure/cancel.",
                "finish-code", flowRun.getFinishCode().name());
            return Collections.emptyList();
        }

        final int flowId = flow.getId();
        final int flowRunId = flowRun.getId();
        final Map<String, String> stringFields = Maps.newHashMap();
        final Map<String, List<String>> stringLists = Maps.newHashMap();
        final Map<String, Integer> intFields = Maps.newHashMap();
        final Map<String, List<Integer>> intLists = Maps.newHashMap();
        final Map<String, Boolean> boolFields = Maps.newHashMap();
        final Map<String, Instant> instantFields = Maps.newHashMap();
        // Only the tasks in the returned page are considered, both for failing-task counts and for
        // the schedule name.
        final List<ITask> flowRunTasks = m_flowService.getRunTasksForFlow(authenticatedUser, flowId).itemsInPage;

        // A task counts as failing when its consecutive failures reach the threshold. With
        // threshold 3 and counts 1, 3 and 5, two tasks qualify. With threshold 0, every task
        // qualifies.
        final List<ITask> failingTasks = flowRunTasks.stream()
                .filter(task -> task.getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention)
                .collect(Collectors.toList());

        final Map<Integer, String> scheduleNames = getScheduleNames(authenticatedUser, flowRunTasks);
        // The names follow the order of failingTasks, one per task, looked up by task id in the
        // map built from all run tasks.
        final List<String> failingTaskScheduleNames = failingTasks.stream()
                .map(task -> scheduleNames.get(task.getId()))
                .collect(Collectors.toList());
        stringLists.put("failingTaskScheduleNames", failingTaskScheduleNames);

        // The first task in the page supplies the single scheduleName. An empty page gives an
        // empty string.
        if (flowRunTasks.size() > 0) {
            stringFields.put("scheduleName", scheduleNames.get(flowRunTasks.get(0).getId()));
        } else {
            stringFields.put("scheduleName", "");
        }

        final Map<Integer, List<IFlowOutputStepRun>> flowOutputStepRunsForRun = m_flowService.getFlowOutputStepRunsForFlowRuns(authenticatedUser, ImmutableSet.of(flowRunId));
        final List<IFlowOutputStepRun> flowOutputStepRuns = flowOutputStepRunsForRun.get(flowRunId);
        // With no output step runs recorded for this run, no notification is produced, even though
        // the earlier checks passed.
        if (flowOutputStepRuns == null) {
            m_logger.info("No flow output step runs found, skipping.");
            return ImmutableList.of();
        }

        // Only output steps that ended in Failure or Cancelled feed the root error, the error
        // lists and failedOutputSteps.
        final List<IFlowOutputStepRun> failedFlowOutputSteps = flowOutputStepRuns.stream().filter(flowOutputStepRun -> flowOutputStepRun.getFinishCode().equals(IFlowService.FinishCode.Failure) || flowOutputStepRun.getFinishCode().equals(IFlowService.FinishCode.Cancelled)).collect(Collectors.toList());
        // This may be null, which is why the throttled and errorObjectName values below check for
        // null.
        final IFlowRunError rootErrorDetails = m_flowErrorHelper.getFlowRunError(failedFlowOutputSteps);
        final int failureCount = getFailureCount(payload);


        intFields.put("failureCount", failureCount);
        intFields.put("numFailingTasks", failingTasks.size());
        intFields.put("failureThreshold", m_failureThresholdForRunPrevention);
        intFields.put("flowRunId", flowRun.getId());
        intFields.put("maxDescriptionLength", m_maxDescriptionLength);

        // errorCodes and errorMessageParams get exactly one entry per error, but errorObjectNames
        // skips null names. Its indexes therefore need not line up with the other two lists.
        final List<Integer> errorCodes = new ArrayList<>();
        final List<String> errorObjectNames = new ArrayList<>();
        final List<String> errorMessageParams = new ArrayList<>();
        final List<IFlowRunError> flowRunErrors = m_flowErrorHelper.getFlowRunErrors(failedFlowOutputSteps);
        flowRunErrors.stream().forEach(flowRunError -> {
            errorCodes.add(flowRunError.getFlowRunErrorCode().getErrorCode());
            if (flowRunError.getErrorObjectName() != null) {
                errorObjectNames.add(flowRunError.getErrorObjectName());
            }
            final String errorMessageParam = generateErrorMessageParam(flowRunError);
            errorMessageParams.add(errorMessageParam);
        });

        intLists.put("errorCodes", errorCodes);
        stringLists.put("errorObjectNames", errorObjectNames);
        stringLists.put("errorMessageParams", errorMessageParams);


        // All three conditions must hold. With auto-suspend on, threshold 3 and failureCount 3,
        // the value is true. With threshold 0, it is false however many failures there are.
        boolFields.put("suspended", m_autoSuspendFlows &&
                m_failureThresholdForRunPrevention > 0 &&
                failureCount >= m_failureThresholdForRunPrevention);
        boolFields.put("autoSuspend", m_autoSuspendFlows);
        boolFields.put("throttled", rootErrorDetails != null && rootErrorDetails.getFlowRunErrorCode() == FlowRunErrorCode.THROTTLE_ERROR);

        stringFields.put("flowName", flow.getName());
        // The helper receives the root error even when it is null, so these keys come from
        // whatever the helper returns for a run with no root error.
        stringFields.put("errorMessageKey", m_flowErrorHelper.getErrorMessageKey(rootErrorDetails));
        stringFields.put("errorShortMessageKey", m_flowErrorHelper.getShortErrorMessageKey(rootErrorDetails));
        stringFields.put("actionMessageKey", m_flowErrorHelper.getActionMessageKey(rootErrorDetails));
        // A non-empty value always starts with a space. The value is an empty string when there is
        // no root error or the root error has no object name.
        stringFields.put("errorObjectName", rootErrorDetails == null || rootErrorDetails.getErrorObjectName() == null
                ? "" : " " + rootErrorDetails.getErrorObjectName());

        final Date runStartDate = flowRun.getStartedAt();
        final Date runCompleteDate = flowRun.getCompletedAt();

        // The duration is set only when both timestamps exist, and otherwise it is an empty
        // string. toMinutes truncates, so a run of 125 seconds gives "2".
        if (runStartDate != null && runCompleteDate != null) {
            instantFields.put("completedAt", runCompleteDate.toInstant());
            instantFields.put("startedAt", runStartDate.toInstant());
            final Duration runDuration = Duration.between(runStartDate.toInstant(), runCompleteDate.toInstant());
            stringFields.put("durationMinutes", Integer.toString((int) runDuration.toMinutes()));
        } else {
            stringFields.put("durationMinutes", "");
        }

        // The step names follow the order of failedFlowOutputSteps.
        final List<String> failedOutputStepNames = failedFlowOutputSteps.stream().map(step -> step.getFlowOutputStep().getName()).collect(Collectors.toList());
        stringLists.put("failedOutputSteps", failedOutputStepNames);

        final UserNotificationContent userNotificationContent = UserNotificationContent
                .builder()
                .withBooleanFields(boolFields)
                .withInstantFields(instantFields)
                .withIntFields(intFields)
                .withIntLists(intLists)
                .withStringFields(stringFields)
                .withStringLists(stringLists)
                .build();
        // When a notification is produced, it is always a single content entry.
        return ImmutableList.of(userNotificationContent);
    }

    /**
     * Only the first error message parameter is used. A string longer than MAX_ERROR_PARAMS_LENGTH
     * keeps only its first that many characters, and an error with no parameters gives an empty
     * string.
     */
    private String generateErrorMessageParam(IFlowRunError flowRunError) {
        String errorMessageParam = "";
        if (flowRunError.getErrorMessageParams().size() > 0) {
            errorMessageParam = flowRunError.getErrorMessageParams().get(0);
            if (errorMessageParam.length() > FlowUserNotificationConstants.MAX_ERROR_PARAMS_LENGTH) {
                errorMessageParam = errorMessageParam.substring(0, FlowUserNotificationConstants.MAX_ERROR_PARAMS_LENGTH);
            }
        }
        return errorMessageParam;
    }

    @Override
    public String getScalingGroup() {
        return SCAILING_GROUP;
    }

    /**
     * Runs as the innermost step, inside the transaction. A payload that does not unpack as
     * ResourceChanged is rethrown as a UserNotificationException, and the envelope's UUID is
     * passed on with the unpacked message.
     */
    static final Collection unpackAndGetNotifications(FlowFailureUserNotificationGenerator generator,
            Envelope envelope, JoinPoint joinPoint) {
        final ResourceChanged resourceChanged;
        try {
            resourceChanged = envelope.getPayload().unpack(ResourceChanged.class);
            return generator.getNotifications(resourceChanged, envelope.getEnvelopeUuid());
        } catch (InvalidProtocolBufferException e) {
            throw new UserNotificationException("Unable to parse payload.", e);
        }
    }

    /**
     * Calls the transaction aspect's around advice with the generator as the target, a closure
     * that reaches unpackAndGetNotifications, and the shared static part for
     * getNotifications(Envelope).
     */
    static final Collection getNotificationsInTransaction(FlowFailureUserNotificationGenerator generator,
            Envelope envelope, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[3];
        state[0] = generator;
        state[1] = envelope;
        state[2] = joinPoint;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(generator,
                new FlowFailureUserNotificationGenerator$GetNotificationsTransactionalClosure(state),
                s_getNotificationsStaticPart);
    }

    /**
     * The signature names getNotifications with its Envelope parameter and Collection return type.
     * Renaming that method or changing its parameters needs the same change in these strings.
     */
    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("FlowFailureUserNotificationGenerator.java",
                FlowFailureUserNotificationGenerator.class);
        s_getNotificationsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getNotifications",
                "com.elverel.domain.content.flows.usernotifications.FlowFailureUserNotificationGenerator",
                "com.vallalor.messagebus.envelope.v1.Envelope", "envelope", "", "java.util.Collection"), 98);
    }
}

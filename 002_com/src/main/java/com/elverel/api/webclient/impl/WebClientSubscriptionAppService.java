/*
 * Exposes the web client's subscription endpoints: create subscriptions on an existing schedule or
 * on a self-service schedule built from the request, list them a page at a time with related data,
 * and change their schedule, subject, data condition or format, resume them, or delete them. Each
 * endpoint turns string payload fields into ids and enums, checks what belongs to this layer, and
 * hands the work to ISubscriptionService. Several endpoints route system administrators through
 * the cross-site query handler. Batch edits go through ForEachTargetById or a service call that
 * returns errors per id. Listing joins subscriptions with bulk-loaded users, schedules, sites and
 * custom view owners.
 */
package com.elverel.api.webclient.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.SelfServiceSchedulesHelper;
import com.elverel.api.webclient.viewmodels.BatchedSubscriptionResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.CreateResultViewModel;
import com.elverel.api.webclient.viewmodels.IsConvertibleToExtractRefreshSubscription;
import com.elverel.api.webclient.viewmodels.ScheduleDetailsViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowDetailsViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionListViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.SelfServiceScheduleAttributesBuilder;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowDetailsParams;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.FailedSubscription;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.ISubscriptionWithJobRunDetails;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.SubscriptionMessage;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.SubscriptionResult;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The class keeps no per-call state; every field is final and set in the constructor. Any number
 * of remoted calls can therefore share one instance. The remoted methods only parse, validate and
 * assemble view models, and the private helpers below exist to serve getSubscriptions and the
 * create endpoints.
 */
@SuppressWarnings("PMD.UseObjectForClearerAPI")
@ApiRegistry(teamAlias = "dda-devteam")
@WebClientApiMethodCollection
public class WebClientSubscriptionAppService {

    /**
     * Used only when a customized view path is built, to choose between the owner's qualified name
     * and the owner's plain name.
     */
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    // Visible for tests
    final ISubscriptionService m_subscriptionService;
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    /**
     * Config source for both flags checked here: the admin flag, read once in the constructor, and
     * SelfServiceSchedules, read again on every self-service check.
     */
    private final IAppConfig m_app;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final ITimeZoneService m_timeZoneService;
    /**
     * Used only to resolve the step task when flow details point at a linked task.
     */
    private final ILinkedTaskService m_linkedTaskService;
    /**
     * Used only to map a view subscription to the workbook of that view for the extract refresh
     * check.
     */
    private final IWorkbookService m_workbookService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final ILocalizedStrings m_localizedStrings;
    /**
     * Supplies the caller's time zone id, which self-service schedule attributes are built in.
     */
    private final SelfServiceSchedulesHelper m_selfServiceSchedulesHelper;
    /**
     * Queried only for RemoveUsernamesFromCVURL when a subscription path is built.
     */
    private final IFeatureFlagService m_featureFlagService;
    /**
     * The reason text passed with each cross-site query that this class makes for system
     * administrators.
     */
    private static final String SYSTEM_ADMIN_CAN_QUERY_SUBSCRIPTIONS_CROSS_SITE =
            "System Admin allowed to query subscriptions cross site";
    /**
     * Read once while the bean is built, so a change to the config flag only shows up in a new
     * instance. Its only use is in how ScheduleViewModel entries are built for the list view.
     */
    private final boolean m_adminSelfServiceSchedulesEnabled;
    /**
     * Runs a supplier across sites for system administrators. It is package-private like
     * m_subscriptionService.
     */
    final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * The constructor stores the injected collaborators and takes a snapshot of one config flag.
     * It does no other work, so building the bean has no side effects beyond reading that flag.
     */
    @Autowired
    public WebClientSubscriptionAppService(IAuthorizationService authorizationService,
                                           IAuthenticationConfigurationService authenticationConfigService,
                                           IAppConfig appConfig,
                                           ITimeZoneService timeZoneService,
                                           ISchedulingService schedulingService,
                                           ISiteService siteService,
                                           ISubscriptionService subscriptionService,
                                           IUserService userService,
                                           ILocalizedStrings localizedStrings,
                                           IWorkbookService workbookService,
                                           SelfServiceSchedulesHelper selfServiceSchedulesHelper,
                                           ICrossSiteQueryHandler crossSiteQueryHandler,
                                           IFeatureFlagService featureFlagService,
                                           ILinkedTaskService linkedTaskService) {
        m_authorizationService = authorizationService;
        m_app = appConfig;
        m_authenticationConfigService = authenticationConfigService;
        m_timeZoneService = timeZoneService;
        m_schedulingService = schedulingService;
        m_siteService = siteService;
        m_subscriptionService = subscriptionService;
        m_userService = userService;
        m_localizedStrings = localizedStrings;
        // m_app is assigned earlier in this constructor. That order matters because the flag is
        // read through the field rather than through the appConfig parameter.
        m_adminSelfServiceSchedulesEnabled =
                FeatureFlags.isFeatureFlagSet(m_app, "features.AdminSelfServiceSchedules");
        m_workbookService = workbookService;
        m_selfServiceSchedulesHelper = selfServiceSchedulesHelper;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_featureFlagService = featureFlagService;
        m_linkedTaskService = linkedTaskService;
    }

    /**
     * Creates one subscription for the caller on an existing schedule. A workbook target accepts
     * only the Always data condition and goes to createSubscriptionForWorkbook. Every other target
     * type goes to createSubscriptionForView, and the data condition goes with it. The service's
     * result is wrapped in a CreateResultViewModel.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Subscriptions")
    @Instrumented("api.webClient.createSubscription")
    @RemotedMethod
    public CreateResultViewModel createSubscription(
            IAuthenticatedUser user,
            @PayloadParameter("scheduleId")
            String scheduleIdIn,
            @PayloadParameter("subject")
            String subject,
            @PayloadParameter("targetType")
            String targetTypeIn,
            @PayloadParameter("targetId")
            String targetIdIn,
            @PayloadParameter(value = "dataConditionType", required = false)
            String dataConditionTypeIn,
            @PayloadParameter(value = "customizedViewId", required = false)
            String customizedViewIdIn) {
        // The schedule id and target id are parsed from the payload strings before any target type
        // check. Parse errors therefore surface before validation does.
        int scheduleId = UtilMethods.fromString(scheduleIdIn);
        int targetId = UtilMethods.fromString(targetIdIn);
        Integer customizedViewId = WebClientAppUtils.fromSubscriptionCustomViewId(customizedViewIdIn);
        ISubscription.DataConditionType dataConditionType = WebClientAppUtils.fromDataConditionTypeName(dataConditionTypeIn);
        ISubscriptionService.SubscriptionTargetType targetType = WebClientAppUtils.fromSubscriptionTargetType(targetTypeIn);
        // Example: WORKBOOK with Always creates a workbook subscription. WORKBOOK with any other
        // data condition is rejected here, and the service is never called.
        if (targetType == ISubscriptionService.SubscriptionTargetType.WORKBOOK) {
            if (dataConditionType != ISubscription.DataConditionType.Always) {
                throw new InvalidParameterException(
                        VizportalErrorCode.INVALID_SUBSCRIPTION_DATA_CONDITION_TYPE,
                        "Unexpected value of data condition type: " + dataConditionType + " with resource type: WORKBOOK");
            }
            return new CreateResultViewModel(m_subscriptionService.createSubscriptionForWorkbook(
                    user, scheduleId, subject, customizedViewId, targetId));
        }
        // Every target type other than WORKBOOK lands here, and the data condition is passed on
        // without a check at this level.
        return new CreateResultViewModel(m_subscriptionService.createSubscriptionForView(
                user, scheduleId, subject, customizedViewId, targetId, dataConditionType));
    }

    /**
     * Works like createSubscription, except that the subscription gets a schedule built from the
     * payload instead of an existing schedule id. The remoted method is gated by the
     * SelfServiceSchedules flag. The body checks again and also requires the caller's site to
     * allow self-service schedules.
     */
    @ApiRegistry(
        teamAlias = "workflows",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW,
        supports = "Subscriptions")
    @RemotedMethod(featureFlag = "SelfServiceSchedules")
    @Instrumented("api.webClient.createSubscriptionWithSelfServiceSchedule")
    public CreateResultViewModel createSubscriptionWithSelfServiceSchedule(
        IAuthenticatedUser user,
        @PayloadParameter("schedule")
        SelfServiceScheduleViewModel scheduleIn,
        @PayloadParameter("subject")
        String subject,
        @PayloadParameter("targetType")
        String targetTypeIn,
        @PayloadParameter("targetId")
        String targetIdIn,
        @PayloadParameter(value = "dataConditionType", required = false)
        String dataConditionTypeIn,
        @PayloadParameter(value = "customizedViewId", required = false)
        String customizedViewIdIn) {

        // The site is loaded with the caller's own site id. If getSite yields null, only the
        // global flag decides; see isSelfServiceSchedulesEnabled.
        ISite site = m_siteService.getSite(user, user.getSiteId());
        if (!isSelfServiceSchedulesEnabled(site)) {
            throw new FeatureNotEnabledException(CommonErrorCode.NONE, "SelfService schedules are not enabled");
        }

        // The attributes are built before any target field is parsed. If the schedule payload
        // cannot be turned into attributes, nothing else is parsed and nothing is created.
        ScheduleAttributes scheduleAttributes = buildAttributesForSelfServiceSchedule(scheduleIn, user);

        int targetId = UtilMethods.fromString(targetIdIn);
        Integer customizedViewId = WebClientAppUtils.fromSubscriptionCustomViewId(customizedViewIdIn);
        ISubscription.DataConditionType dataConditionType = WebClientAppUtils.fromDataConditionTypeName(dataConditionTypeIn);
        ISubscriptionService.SubscriptionTargetType targetType = WebClientAppUtils.fromSubscriptionTargetType(targetTypeIn);
        // The workbook rule is the same as in createSubscription. The only difference is that the
        // schedule attributes replace the schedule id in both service calls.
        if (targetType == ISubscriptionService.SubscriptionTargetType.WORKBOOK) {
            if (dataConditionType != ISubscription.DataConditionType.Always) {
                throw new InvalidParameterException(
                    VizportalErrorCode.INVALID_SUBSCRIPTION_DATA_CONDITION_TYPE,
                    "Unexpected value of data condition type: " + dataConditionType + " with resource type: WORKBOOK");
            }
            return new CreateResultViewModel(m_subscriptionService.createSelfServiceSubscriptionForWorkbook(
                user, scheduleAttributes, subject, customizedViewId, targetId));
        }
        return new CreateResultViewModel(m_subscriptionService.createSelfServiceSubscriptionForView(
            user, scheduleAttributes, subject, customizedViewId, targetId, dataConditionType));
    }

    /**
     * Creates subscriptions for a batch of users and/or groups on an existing schedule. When flow
     * details are sent, the resolved flow task replaces the payload's schedule id with its own
     * schedule id. That task also supplies the task target id stored in
     * SubscriptionFlowDetailsParams. Successes and failures for each recipient come back together
     * in one BatchedSubscriptionResultViewModel.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Subscriptions")
    @Instrumented("api.webClient.createSubscriptions")
    @RemotedMethod
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
    public BatchedSubscriptionResultViewModel createSubscriptions(
            IAuthenticatedUser user,
            @PayloadParameter("scheduleId")
            String scheduleIdIn,
            @PayloadParameter("subject")
            String subject,
            @PayloadParameter(value = "userIds", required = false)
            List<String> userIdsIn,
            @PayloadParameter(value = "groupIds", required = false)
            List<String> groupIdsIn,
            @PayloadParameter("targetType")
            String targetTypeIn,
            @PayloadParameter("targetId")
            String targetIdIn,
            @PayloadParameter(value = "dataConditionType", required = false)
            String dataConditionTypeIn,
            @PayloadParameter(value = "dataCondition", required = false)
            String dataConditionIn,
            @PayloadParameter(value = "customizedViewId", required = false)
            String customizedViewIdIn,
            @PayloadParameter(value = "subscriptionMessage", required = false)
            String subscriptionMessage,
            @PayloadParameter(value = "attachImage", required = false)
            Boolean attachImage,
            @PayloadParameter(value = "attachPdf", required = false)
            Boolean attachPdf,
            @PayloadParameter(value = "subscribeOnExtractRefresh", required = false)
            Boolean refreshExtractTriggered,
            @PayloadParameter(value = "pageOrientation", required = false)
            String pageOrientation,
            @PayloadParameter(value = "pageSizeOption", required = false)
            String pageSizeOption,
            @PayloadParameter(value = "subscriptionFlowDetails", required = false)
            SubscriptionFlowDetailsViewModel subscriptionFlowDetailsParams) {

        // The payload schedule id is always parsed, even though flow subscriptions overwrite it
        // below, so the field must still parse.
        int scheduleId = UtilMethods.fromString(scheduleIdIn);

        // Flow subscriptions use the schedule of their flow task
        ITask task = getTaskForSubscriptionFlow(user, subscriptionFlowDetailsParams);
        // Example: scheduleId 7 with no flow details stays 7. With flow details whose task has
        // schedule id 12, the subscriptions are created on schedule 12.
        scheduleId = (task == null) ? scheduleId : task.getScheduleId();

        // The lambda decides which service method creates the subscriptions.
        // createSubscriptionsInternal only builds the SubscriptionParameter and maps the
        // SubscriptionResult, so both batch endpoints share validation and defaults.
        return createSubscriptionsInternal(
                scheduleId,
                subject,
                userIdsIn,
                groupIdsIn,
                targetTypeIn,
                targetIdIn,
                dataConditionTypeIn,
                dataConditionIn,
                customizedViewIdIn,
                subscriptionMessage,
                attachImage,
                attachPdf,
                refreshExtractTriggered,
                pageOrientation,
                pageSizeOption,
                buildSubscriptionFlowDetailsParams(task, subscriptionFlowDetailsParams),
                p -> m_subscriptionService.createSubscriptions(user, p));
    }

    /**
     * Resolves the task that a flow subscription is attached to, and returns null when no flow
     * details were sent. A FlowRunSpec task is used as it is. A LinkedTask needs a stepNumber and
     * is replaced by the task of that step, fetched for the caller. Any other target type raises
     * InvalidParameterException. A missing taskId or stepNumber raises IllegalArgumentException.
     * An unknown task or step raises NotFoundException.
     */
    private ITask getTaskForSubscriptionFlow(
            IAuthenticatedUser user,
            SubscriptionFlowDetailsViewModel subscriptionFlowDetailsViewModel) {

        if (subscriptionFlowDetailsViewModel == null) {
            return null;
        }

        Integer taskId = subscriptionFlowDetailsViewModel.getTaskId();
        if (taskId == null) {
            throw new IllegalArgumentException("taskId is null");
        }

        // The task is looked up by id alone. The caller is passed only when the step of a linked
        // task is resolved.
        ITask task = m_schedulingService.findTaskById(taskId);
        if (task == null) {
            throw new NotFoundException();
        }

        // Example: taskId 40 names a LinkedTask with target id 9, and stepNumber is 2. The method
        // returns the task of step 2 of linked task 9 instead of task 40.
        if (task.getTargetType() == ITask.TargetType.FlowRunSpec) {
            return task;
        } else if (task.getTargetType() == ITask.TargetType.LinkedTask) {
            Integer stepNumber = subscriptionFlowDetailsViewModel.getStepNumber();
            if (stepNumber == null) {
                throw new IllegalArgumentException("stepNumber is null");
            }

            ITask stepTask = m_linkedTaskService.getStepTaskForLinkedTask(user, task.getTargetId(), stepNumber);
            if (stepTask == null) {
                throw new NotFoundException();
            }

            return stepTask;
        } else {
            throw new InvalidParameterException();
        }
    }

    /**
     * Maps the payload's flow details into domain params. The task's target id is taken from the
     * resolved task, not from the payload. The method returns null when either argument is null,
     * so subscriptions that are not for flows carry no flow details.
     */
    private SubscriptionFlowDetailsParams buildSubscriptionFlowDetailsParams(
            ITask task,
            SubscriptionFlowDetailsViewModel subscriptionFlowDetailsViewModel) {

        if (subscriptionFlowDetailsViewModel == null || task == null) {
            return null;
        }

        // The output format string must name an AttachedOutputFormat constant exactly.
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        return new SubscriptionFlowDetailsParams(
                subscriptionFlowDetailsViewModel.getGroupIds(),
                subscriptionFlowDetailsViewModel.getOutputId(),
                task.getTargetId(),
                subscriptionFlowDetailsViewModel.getIncludeOutputData(),
                subscriptionFlowDetailsViewModel.getIncludeLinkToOutputData(),
                subscriptionFlowDetailsViewModel.getShowRowsInEmailBody(),
                subscriptionFlowDetailsViewModel.getAttachOutputData(),
                ISubscriptionFlow.AttachedOutputFormat.valueOf(subscriptionFlowDetailsViewModel.getAttachedOutputDataFormat()));
    }

    /**
     * Batch creation with a schedule built from the payload. The feature and site checks match the
     * single self-service create endpoint. Unlike createSubscriptions, the flow task feeds only
     * the flow details here; its schedule id is not used, because the new subscriptions get the
     * self-service schedule.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Subscriptions")
    @RemotedMethod(featureFlag = "SelfServiceSchedules")
    @Instrumented("api.webClient.createSubscriptionsWithSelfServiceSchedule")
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
    public BatchedSubscriptionResultViewModel createSubscriptionsWithSelfServiceSchedule(
            IAuthenticatedUser user,
            @PayloadParameter("schedule")
            SelfServiceScheduleViewModel scheduleIn,
            @PayloadParameter("subject")
            String subject,
            @PayloadParameter(value = "userIds", required = false)
            List<String> userIdsIn,
            @PayloadParameter(value = "groupIds", required = false)
            List<String> groupIdsIn,
            @PayloadParameter("targetType")
            String targetTypeIn,
            @PayloadParameter("targetId")
            String targetIdIn,
            @PayloadParameter(value = "dataConditionType", required = false)
            String dataConditionTypeIn,
            @PayloadParameter(value = "dataCondition", required = false)
            String dataConditionIn,
            @PayloadParameter(value = "customizedViewId", required = false)
            String customizedViewIdIn,
            @PayloadParameter(value = "subscriptionMessage", required = false)
            String subscriptionMessage,
            @PayloadParameter(value = "attachImage", required = false)
            Boolean attachImage,
            @PayloadParameter(value = "attachPdf", required = false)
            Boolean attachPdf,
            @PayloadParameter(value = "subscribeOnExtractRefresh", required = false)
            Boolean refreshExtractTriggered,
            @PayloadParameter(value = "pageOrientation", required = false)
            String pageOrientation,
            @PayloadParameter(value = "pageSizeOption", required = false)
            String pageSizeOption,
            @PayloadParameter(value = "subscriptionFlowDetails", required = false)
            SubscriptionFlowDetailsViewModel subscriptionFlowDetailsParams) {

        // The same gate as the other self-service endpoints: the global SelfServiceSchedules flag,
        // plus the caller's site setting when the site is found.
        ISite site = m_siteService.getSite(user, user.getSiteId());
        if (!isSelfServiceSchedulesEnabled(site)) {
            throw new FeatureNotEnabledException(CommonErrorCode.NONE, "SelfService schedules is not enabled");
        }

        ScheduleAttributes scheduleAttributes = buildAttributesForSelfServiceSchedule(scheduleIn, user);

        // The task is resolved after the attributes are built. A bad schedule therefore fails
        // before any task lookup.
        ITask task = getTaskForSubscriptionFlow(user, subscriptionFlowDetailsParams);

        // 0 fills the schedule id slot. The service method in the lambda receives the schedule
        // through scheduleAttributes instead.
        return createSubscriptionsInternal(
                0,
                subject,
                userIdsIn,
                groupIdsIn,
                targetTypeIn,
                targetIdIn,
                dataConditionTypeIn,
                dataConditionIn,
                customizedViewIdIn,
                subscriptionMessage,
                attachImage,
                attachPdf,
                refreshExtractTriggered,
                pageOrientation,
                pageSizeOption,
                buildSubscriptionFlowDetailsParams(task, subscriptionFlowDetailsParams),
                p -> m_subscriptionService.createSelfServiceSubscriptions(user, scheduleAttributes, p));
    }

    /**
     * Shared by both batch create endpoints. It parses and defaults the payload, requires a user
     * or group list, limits data conditions other than Always to views, builds one
     * SubscriptionParameter, calls the supplied creator once, and copies the created ids and
     * per-user failures into the result model. When the parameter is null, attachImage defaults to
     * true, attachPdf to false and refreshExtractTriggered to false.
     */
    @SuppressWarnings("PMD.ExcessiveParameterList")
    private BatchedSubscriptionResultViewModel createSubscriptionsInternal(
            int scheduleId,
            String subject,
            List<String> userIdsIn,
            List<String> groupIdsIn,
            String targetTypeIn,
            String targetIdIn,
            String dataConditionTypeIn,
            String dataConditionIn,
            String customizedViewIdIn,
            String subscriptionMessageText,
            Boolean attachImageParam,
            Boolean attachPdfParam,
            Boolean refreshExtractTriggeredParam,
            String pageOrientationParam,
            String pageSizeOptionParam,
            SubscriptionFlowDetailsParams subscriptionFlowDetailsParams,
            Function<SubscriptionParameter, SubscriptionResult> createSubscriptionMethod) {

        int targetId = UtilMethods.fromString(targetIdIn);
        // The target type here is a ContentType from UtilMethods.getContentType, not the
        // SubscriptionTargetType used by createSubscription. The checks below therefore compare
        // ContentType values.
        ContentType targetType = UtilMethods.getContentType(targetTypeIn);

        Integer customizedViewId = WebClientAppUtils.fromSubscriptionCustomViewId(customizedViewIdIn);
        // Example: with attachImage absent and attachPdf true, both the image and the PDF are
        // attached. Only an explicit false turns the image off.
        boolean attachImage = true;
        boolean attachPdf = false;
        boolean refreshExtractTriggered = false;
        if (attachPdfParam != null) {
            attachPdf = attachPdfParam;
        }
        if (attachImageParam != null) {
            attachImage = attachImageParam;
        }
        // fromString is called even when the field is absent. setSubscriptionsFormat, in contrast,
        // passes null through for an absent page setting.
        PageOrientation pageOrientation = PageOrientation.fromString(pageOrientationParam);
        PageSizeOption pageSizeOption = PageSizeOption.fromString(pageSizeOptionParam);

        if (refreshExtractTriggeredParam != null) {
            refreshExtractTriggered = refreshExtractTriggeredParam;
        }

        // Flow subscriptions are never triggered by an extract refresh
        if (targetType == ContentType.FLOW) {
            // A true subscribeOnExtractRefresh on a flow target is dropped without an error rather
            // than rejected.
            refreshExtractTriggered = false;
        }

        // Only null lists count as missing. An empty list passes this check and reaches the
        // service. Example: userIds [] with groupIds null is accepted.
        boolean noUserIds = (userIdsIn == null);
        boolean noGroupIds = (groupIdsIn == null);
        if (noUserIds && noGroupIds) {
            throw new InvalidParameterException(
                    VizportalErrorCode.SUBSCRIPTION_TARGET_USER_OR_GROUP_MUST_BE_PRESENT,
                    "A target user or group must be provided in the subscription payload.");
        }

        // Each list is converted only when it is present, so an absent list stays null in the
        // parameter rather than becoming empty.
        List<Integer> userIds = (userIdsIn == null) ? null :
                WebClientAppUtils.fromListOfStrings(userIdsIn);

        List<Integer> groupIds = (groupIdsIn == null) ? null :
                WebClientAppUtils.fromListOfStrings(groupIdsIn);

        ISubscription.DataConditionType dataConditionType = WebClientAppUtils.fromDataConditionTypeName(dataConditionTypeIn);
        SubscriptionMessage subscriptionMessage = new SubscriptionMessage(subscriptionMessageText);

        // Only VIEW targets may use a data condition other than Always. Example: a WORKBOOK or
        // FLOW target with a data condition other than Always fails here, before anything is
        // created.
        if (targetType != ContentType.VIEW && dataConditionType != ISubscription.DataConditionType.Always) {
            throw new InvalidParameterException(
                    VizportalErrorCode.INVALID_SUBSCRIPTION_DATA_CONDITION_TYPE,
                    "Unexpected value of data condition type: " + dataConditionType + " with resource type: " + targetType); }

        SubscriptionParameter parameters =
            new SubscriptionParameter(scheduleId, subject, targetType, targetId, customizedViewId,
                                      userIds, groupIds, dataConditionType, subscriptionMessage, attachImage, attachPdf,
                                      refreshExtractTriggered, pageOrientation, pageSizeOption, subscriptionFlowDetailsParams);

        // The creator runs once for the whole batch. The result separates created subscriptions
        // from failed ones, so one failing recipient does not hide the others.
        SubscriptionResult result = createSubscriptionMethod.apply(parameters);

        BatchedSubscriptionResultViewModel subscriptionResultViewModel = new BatchedSubscriptionResultViewModel();
        final Collection<ISubscription> createdSubscriptions = result.getCreatedSubscriptions();
        for (ISubscription subscription : createdSubscriptions) {
            subscriptionResultViewModel.addResult(subscription.getId());
        }
        // Each failure is keyed by the user id of the failed subscription and carries the numeric
        // code taken from its error code object.
        for (FailedSubscription failure : result.getFailedSubscriptions()) {
            subscriptionResultViewModel.addError(failure.getUserId(), failure.getErrorCode().getErrorCode());
        }
        return subscriptionResultViewModel;
    }


    /**
     * Reports whether a workbook can have subscriptions triggered by an extract refresh. For
     * system administrators the same service check runs inside the cross-site handler. For
     * everyone else it runs directly as the caller.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Subscriptions")
    @Instrumented("api.webClient.checkIfCanSupportExtractRefreshSubscription")
    @RemotedMethod
    @RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
    public IsConvertibleToExtractRefreshSubscription checkIfCanSupportExtractRefreshSubscription(
            IAuthenticatedUser user,
            @PayloadParameter("workbookId")
            String workbookIdStr) {
        m_logger.debug("CheckIfCanSupportExtractRefreshSubscription. workbookId: " + workbookIdStr);
        int workbookId = UtilMethods.fromString(workbookIdStr);

        // The initial false is always overwritten by one of the branches below.
        boolean isERSSupported = false;
        if (user.isSystemAdmin()) {
            isERSSupported = m_crossSiteQueryHandler.makeCrossSiteQuery(
                            SYSTEM_ADMIN_CAN_QUERY_SUBSCRIPTIONS_CROSS_SITE,
                            () -> m_subscriptionService.canScheduleWithExtractRefresh(
                                    user, workbookId, ISubscription.TargetType.WORKBOOK
                            )
            );
        } else {
            isERSSupported =
                    m_subscriptionService.canScheduleWithExtractRefresh(user, workbookId, ISubscription.TargetType.WORKBOOK);
        }

        return new IsConvertibleToExtractRefreshSubscription(isERSSupported);
    }

    /**
     * Lists subscriptions a page at a time, together with the schedules, sites and users they
     * refer to. System administrators get the listing through the cross-site handler. All other
     * callers get the same builder called directly. The paging, filter and order parameters are
     * all optional.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "Subscriptions")
    @Instrumented("api.webClient.getSubscriptions")
    @RemotedMethod
    public SubscriptionListViewModel getSubscriptions(IAuthenticatedUser user,
                                                      @PayloadParameter(value = "page", required = false)
                                                      PagingParams pagingParams,
                                                      @PayloadParameter(value = "filter", required = false)
                                                      FilterParams filterParams,
                                                      @PayloadParameter(value = "order", required = false)
                                                      List<SortOrderClause> sortOrderClauses) {
        if (user.isSystemAdmin()) {
            return m_crossSiteQueryHandler.makeCrossSiteQuery(
                    SYSTEM_ADMIN_CAN_QUERY_SUBSCRIPTIONS_CROSS_SITE,
                    () -> getSubscriptionsListViewModel(user, pagingParams, filterParams, sortOrderClauses));
        } else {
            return getSubscriptionsListViewModel(user, pagingParams, filterParams, sortOrderClauses);
        }
    }

    /**
     * Builds one page in stages. It fetches the subscriptions, passes them through
     * checkSubscriptionsSuspendedAndFilter, and collects the ids of related items. It then
     * bulk-loads users, schedules, sites and custom view owners, computes three flags for each
     * subscription, and finally builds the view models. The bulk loads keep most service calls at
     * one per page. Extract refresh checks and view lookups still depend on how many workbooks and
     * views the page touches.
     */
    private
    SubscriptionListViewModel getSubscriptionsListViewModel(IAuthenticatedUser user,
                                                      PagingParams pagingParams,
                                                      FilterParams filterParams,
                                                      List<SortOrderClause> sortOrderClauses) {
        PageOfItems<ISubscriptionWithJobRunDetails> pageOfItems;
        Integer workbookId = ObjectMapper.getFilterWorkbookId(filterParams);
        Integer flowId = ObjectMapper.getFilterFlowId(filterParams);


        // A workbook filter wins over a flow filter when both are present. When neither is
        // present, all subscriptions visible to the caller with their job run details are queried.
        if (workbookId != null) {
            // Subscriptions of the requested workbook
            pageOfItems = m_subscriptionService.getSubscriptionsForWorkbook(
                    user,
                    workbookId,
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams)
            );
        } else if (flowId != null) {
            // Subscriptions of the requested flow
            pageOfItems = m_subscriptionService.getSubscriptionsForFlow(
                    user,
                    flowId,
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams)
            );
        } else {
            // Otherwise all subscriptions with their job run details
            pageOfItems = m_subscriptionService.getSubscriptionsWithJobRunDetails(
                    user,
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams)
            );
        }

        // The service fills this map as a side effect and returns the page that is used from here
        // on. The map is then read for each subscription on that page.
        Map<Integer, Boolean> idToSuspendedMap = Maps.newHashMap();
        pageOfItems = m_subscriptionService.checkSubscriptionsSuspendedAndFilter(
                pageOfItems,
                ISubscriptionWithJobRunDetails::getSubscription,
                idToSuspendedMap);
        // Get all user and schedule ids
        Set<Integer> userIds = Sets.newHashSet();
        Set<Integer> scheduleIds = Sets.newHashSet();
        Set<Integer> siteIds = Sets.newHashSet();
        Set<Integer> customViewOwnerIds = Sets.newHashSet();

        // All four sets are filled in one pass. Sets remove duplicates, so ten subscriptions on
        // one schedule lead to a single entry in the schedule lookup.
        getIdsOfItemsRelatedToSubscriptions(pageOfItems.itemsInPage, scheduleIds, siteIds, userIds, customViewOwnerIds);

        // Get all users
        Collection<IUser> users;
        boolean isUserVisibilityLimited = false;
        // A caller with limited user visibility gets an empty user list instead of an error. The
        // flag set in the catch then marks every creator as HIDDEN.
        try {
            users = m_userService.getUsersForIds(user, userIds);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
            m_logger.info(String.format("User %d is not allowed to see other users subscriptions", user.getUserId()));
            users = ImmutableList.of();
            isUserVisibilityLimited = true;
        }

        // Get all schedules and task counts
        Map<Integer, IScheduleWithTaskCount> idToScheduleMap =
                m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);

        // Sites and custom view owners are loaded as the service process user, not as the caller.
        // These lookups therefore do not depend on the caller's own rights.
        Collection<ISite> sites = m_siteService.getSitesByIds(m_authorizationService.getAuthenticatedServiceProcessUser(), siteIds);

        Collection<IUser> customViewsOwners;
        try {
            customViewsOwners = m_userService.getUsersForIds(m_authorizationService.getAuthenticatedServiceProcessUser(), customViewOwnerIds);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
            m_logger.error("Service process user should be allowed to query other users anytime");
            customViewsOwners = ImmutableList.of();
        }
        // Indexed by user id so that constructSubscriptiontargetPath can find a view's owner by
        // the owner id stored on the subscription.
        Map<Integer, IUser> customViewsOwnersMap = Maps.newHashMap();
        for (IUser customViewsOwner : customViewsOwners) {
            customViewsOwnersMap.put(customViewsOwner.getId(), customViewsOwner);
        }

        // Gathered in page order so that the management check is made in one call for the whole
        // page.
        List<Integer> subscriptionIds = new ArrayList<>();
        for (ISubscriptionWithJobRunDetails subscriptionWithJobRunDetails : pageOfItems.itemsInPage) {
            subscriptionIds.add(subscriptionWithJobRunDetails.getSubscription().getId());
        }
        Map<Integer, Boolean> subscriptionIdToCanUserManageSubscription = m_subscriptionService.canUserManageSubscriptions(user, subscriptionIds);

        // Passing the workbook filter lets every subscription share one check when the page is
        // limited to a single workbook.
        Map<Integer, Boolean> subsToCanSupportExtractRefreshConfig = getConvertibleSubscriptionsToExtractRefresh(workbookId, pageOfItems);

        // The named-sharing prefix is localized in the language of the caller's system user, not
        // in a language taken from the request.
        final LanguageCode languageCode = new LanguageCode(
                m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId()));

        final String namedSharingCVPrefix = m_localizedStrings.get("customizedviews.namedSharingPrefix", languageCode);
        List<SubscriptionViewModel> subscriptionViewModels = new ArrayList<>();
        for (ISubscriptionWithJobRunDetails subscriptionWithJobRunDetails : pageOfItems.itemsInPage) {
            ISubscription subscription = subscriptionWithJobRunDetails.getSubscription();

            // Construct the subscription URL
            String path = constructSubscriptiontargetPath(subscription, customViewsOwnersMap);
            // These three lookups unbox a Boolean. They rely on each map holding an entry for the
            // id of every subscription on the page.
            boolean canManageSubscription = subscriptionIdToCanUserManageSubscription.get(subscription.getId());
            boolean isConvertibleToExtractRefresh = subsToCanSupportExtractRefreshConfig.get(subscription.getId());
            boolean isSuspended = idToSuspendedMap.get(subscription.getId());
            // The visibility flag comes from the user lookup above, and the creator id comes from
            // the subscription itself.
            SubscriptionViewModel.CreatorUserStatus creatorUserStatus = getCreatorUserStatus(isUserVisibilityLimited, subscriptionWithJobRunDetails.getSubscription().getCreatorId());

            subscriptionViewModels.add(new SubscriptionViewModel(
                            subscriptionWithJobRunDetails,
                            path,
                            canManageSubscription,
                            isSuspended,
                            namedSharingCVPrefix,
                            isConvertibleToExtractRefresh,
                            creatorUserStatus));
        }

        // Create model
        final TimeZone tz = m_timeZoneService.getGUITimeZone();
        // Schedules are shown in the GUI time zone. The list follows the values of the returned
        // map, not the order of the subscriptions.
        List<ScheduleViewModel> scheduleViewModels = new ArrayList<>();
        for (IScheduleWithTaskCount schedule : idToScheduleMap.values()) {
            ScheduleViewModel scheduleViewModel = new ScheduleViewModel(schedule, tz, m_adminSelfServiceSchedulesEnabled);
            scheduleViewModels.add(scheduleViewModel);
        }

        List<SiteViewModel> siteViewModels = new ArrayList<>();
        for (ISite site : sites) {
            siteViewModels.add(new SiteViewModel(site));
        }

        List<UserViewModel> userViewModels = new ArrayList<>();
        for (IUser subscriber : users) {
            userViewModels.add(new UserViewModel(subscriber));
        }

        // The total count and the more-items flag come from the page as returned by the suspension
        // check, not from the first query.
        return new SubscriptionListViewModel(
                pageOfItems.totalCount,
                pageOfItems.moreItems,
                subscriptionViewModels,
                scheduleViewModels,
                siteViewModels,
                userViewModels);
    }

    /**
     * Limited visibility hides every creator, including one that is missing. Otherwise a null
     * creator id means REMOVED and any other id means PRESENT. Example: (false, null) gives
     * REMOVED, (false, 5) gives PRESENT, and (true, 5) gives HIDDEN.
     */
    @VisibleForTesting
    SubscriptionViewModel.CreatorUserStatus getCreatorUserStatus(boolean isUserVisibilityLimited, Integer creatorId) {
        if (isUserVisibilityLimited) {
                return SubscriptionViewModel.CreatorUserStatus.HIDDEN;
        } else {
            return creatorId == null ? SubscriptionViewModel.CreatorUserStatus.REMOVED : SubscriptionViewModel.CreatorUserStatus.PRESENT;
        }
    }

    /**
     * With a workbook filter, one check covers the page. Otherwise each subscription is resolved
     * to its workbook and checked with a cache per workbook.
     */
    private Map<Integer, Boolean> getConvertibleSubscriptionsToExtractRefresh(
            Integer workbookId,
            PageOfItems<ISubscriptionWithJobRunDetails> pageOfItems) {
        if (workbookId != null) {
            return setSubsToCanSupportExtractRefreshForWorkbook(workbookId, pageOfItems);
        }
        return setSubsToCanSupportExtractRefresh(pageOfItems);
    }

    /**
     * Computes the extract refresh flag for a page that may span workbooks and sites. Workbook
     * targets use their own id, view targets use the workbook of the view, and flow targets are
     * always false. The second map caches the answer per workbook id across the page, so several
     * subscriptions on one workbook cost one service call.
     */
    private Map<Integer, Boolean> setSubsToCanSupportExtractRefresh(
            PageOfItems<ISubscriptionWithJobRunDetails> pageOfItems) {

        Map<Integer, Boolean> subsToCanSupportExtractRefreshConfig = new HashMap<>();
        Map<Integer, Boolean> workbooksToCanSupportExtractRefreshSubscriptions = new HashMap<>();
        for (ISubscriptionWithJobRunDetails sub : pageOfItems.itemsInPage) {
            // Each check runs as the service process user of the subscription's own site, so a
            // page that spans sites is checked site by site.
            IAuthenticatedUser user =
                    m_authorizationService.getAuthenticatedServiceProcessUser(sub.getSubscription().getSiteId());
            if (sub.getSubscription().getTargetType() == ISubscription.TargetType.WORKBOOK) {
                int wbId = sub.getSubscription().getTargetId();
                setCanSupportExtractRefreshConfig(
                        user, subsToCanSupportExtractRefreshConfig, workbooksToCanSupportExtractRefreshSubscriptions, sub, wbId);
            } else if (sub.getSubscription().getTargetType() == ISubscription.TargetType.VIEW) {
                // Each view subscription costs one getView call. Its workbook then shares the
                // cache with workbook targets. Example: one subscription to workbook 3 and one to
                // a view in workbook 3 lead to a single canScheduleWithExtractRefresh call.
                int wbId = m_workbookService.getView(user, sub.getSubscription().getTargetId()).getWorkbookId();
                setCanSupportExtractRefreshConfig(
                        user, subsToCanSupportExtractRefreshConfig, workbooksToCanSupportExtractRefreshSubscriptions, sub, wbId);
            } else if (sub.getSubscription().getTargetType() == ISubscription.TargetType.FLOW) {
                subsToCanSupportExtractRefreshConfig.put(sub.getSubscription().getId(), false);
            }
        }

        return subsToCanSupportExtractRefreshConfig;
    }

    /**
     * Used when the page is filtered to one workbook: one check decides the flag for every
     * subscription on the page. The site of the first subscription chooses the service process
     * user. A null or empty page yields an empty map, and the service is not called.
     */
    private Map<Integer, Boolean> setSubsToCanSupportExtractRefreshForWorkbook(
            Integer workbookId,
            PageOfItems<ISubscriptionWithJobRunDetails> pageOfItems) {
        Map<Integer, Boolean> subsToCanSupportExtractRefreshConfig = new HashMap<>();
        if (pageOfItems != null && pageOfItems.itemsInPage != null && !pageOfItems.itemsInPage.isEmpty()) {
            int siteId = pageOfItems.itemsInPage.get(0).getSubscription().getSiteId();
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            boolean isConvertible = m_subscriptionService.canScheduleWithExtractRefresh(
                    user, workbookId, ISubscription.TargetType.WORKBOOK);
            for (ISubscriptionWithJobRunDetails s : pageOfItems.itemsInPage) {
                subsToCanSupportExtractRefreshConfig.put(s.getSubscription().getId(), isConvertible);
            }
        }

        return subsToCanSupportExtractRefreshConfig;
    }

    /**
     * Looks up wbId in the cache, calls the service only on a miss and stores the answer, then
     * records the answer for this subscription. Example: the first subscription on workbook 8
     * calls the service and caches true; the second subscription reuses that true without a call.
     */
    private void setCanSupportExtractRefreshConfig(
            IAuthenticatedUser user,
            Map<Integer, Boolean> subsToCanSupportExtractRefreshConfig,
            Map<Integer, Boolean> workbooksToCanSupportExtractRefreshSubs,
            ISubscriptionWithJobRunDetails sub,
            int wbId) {
        boolean canSupportERS;
        if (!workbooksToCanSupportExtractRefreshSubs.containsKey(wbId)) {
            canSupportERS =
                    m_subscriptionService.canScheduleWithExtractRefresh(user, wbId, ISubscription.TargetType.WORKBOOK);

            workbooksToCanSupportExtractRefreshSubs.put(wbId, canSupportERS);
        } else {
            canSupportERS = workbooksToCanSupportExtractRefreshSubs.get(wbId);
        }
        subsToCanSupportExtractRefreshConfig.put(sub.getSubscription().getId(), canSupportERS);
    }


    /**
     * Moves subscriptions to an existing schedule, one id at a time.
     * SetScheduleForSubscriptionDelegate receives this service, the caller, the parsed schedule id
     * and the optional extract refresh flag, which is passed on unchanged, including null.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Subscriptions")
    @Instrumented("api.webClient.setSubscriptionsSchedule")
    @RemotedMethod
    public BatchedVoidActionResultViewModel setSubscriptionsSchedule(
            IAuthenticatedUser user,
            @PayloadParameter("ids")
            List<String> ids,
            @PayloadParameter("scheduleId")
            String scheduleIdIn,
            @PayloadParameter(value = "subscribeOnExtractRefresh", required = false)
            Boolean refreshExtractTriggered) {

        // Parsed once, before any id is processed, so a bad schedule id fails the whole request
        // rather than each id.
        final int scheduleId = UtilMethods.fromString(scheduleIdIn);

        // Each id from the request is handed to the delegate below, and the batch result is built
        // by ForEachTargetById.
        return ForEachTargetById.execute(
                new SetScheduleForSubscriptionDelegate(this, user, scheduleId, refreshExtractTriggered), ids);
    }

    /**
     * Moves subscriptions to a schedule built from the payload. System administrators run through
     * the cross-site handler; other callers run directly. Both paths share setSelfServiceSchedule.
     */
    @ApiRegistry(
        teamAlias = "workflows",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        supports = "Subscriptions")
    @Instrumented("api.webClient.setSubscriptionsSelfServiceSchedule")
    @RemotedMethod(featureFlag = "SelfServiceSchedules")
    public BatchedVoidActionResultViewModel setSubscriptionsSelfServiceSchedule(
        IAuthenticatedUser user,
        @PayloadParameter("ids")
        List<String> ids,
        @PayloadParameter("schedule")
        SelfServiceScheduleViewModel scheduleIn,
        @PayloadParameter(value = "subscribeOnExtractRefresh", required = false)
        Boolean refreshExtractTriggered) {
        if (user.isSystemAdmin()) {
            return m_crossSiteQueryHandler.makeCrossSiteQuery(
                    SYSTEM_ADMIN_CAN_QUERY_SUBSCRIPTIONS_CROSS_SITE,
                    () -> setSelfServiceSchedule(user, ids, scheduleIn, refreshExtractTriggered));
        } else {
            return setSelfServiceSchedule(user, ids, scheduleIn, refreshExtractTriggered);
        }
    }

    /**
     * Checks the feature and the site, builds the attributes, and then applies them to all ids in
     * one service call. The service returns errors keyed by the id string, and each entry is
     * recorded as an exception in the batch result.
     */
    private BatchedVoidActionResultViewModel setSelfServiceSchedule(
            IAuthenticatedUser user,
            List<String> ids,
            SelfServiceScheduleViewModel scheduleIn,
            Boolean refreshExtractTriggered) {

        // For system administrators this runs inside the cross-site wrapper, but the site checked
        // is still the caller's own site.
        ISite site = m_siteService.getSite(user, user.getSiteId());
        if (!isSelfServiceSchedulesEnabled(site)) {
            throw new FeatureNotEnabledException(CommonErrorCode.NONE, "SelfService schedules are not enabled");
        }

        ScheduleAttributes scheduleAttributes = buildAttributesForSelfServiceSchedule(scheduleIn, user);

        Map<String, Exception> errors = m_subscriptionService.setSelfServiceScheduleForSubscription(
                user, ids, scheduleAttributes, refreshExtractTriggered
        );
        BatchedVoidActionResultViewModel voidActionResult = new BatchedVoidActionResultViewModel();

        // Only ids present in the error map are recorded. The map is walked by key, so the order
        // of the recorded errors follows the map, not the request.
        for (String key: errors.keySet()) {
            voidActionResult.recordException(key, errors.get(key));
        }

        return voidActionResult;
    }

    /**
     * Turns the payload schedule into ScheduleAttributes for a subscription action, in the
     * caller's time zone. All three self-service entry points here call it before any subscription
     * is touched. The schedule type comes from its name, the weekdays from a list of day names,
     * and the days of the month from a string mask.
     */
    public ScheduleAttributes buildAttributesForSelfServiceSchedule(
            SelfServiceScheduleViewModel scheduleIn,
            IAuthenticatedUser user) {

        // Read without a null check, so scheduleIn and its schedule details must be present in the
        // payload.
        ScheduleDetailsViewModel scheduleDetails = scheduleIn.getScheduleDetails();

        String timeZoneId = m_selfServiceSchedulesHelper.getTimeZoneIdForUser(user);

        return new SelfServiceScheduleAttributesBuilder(timeZoneId)
                .withAction(ISchedule.ScheduledAction.SUBSCRIPTION)
                .withType(
                        IScheduleRecurrence.ScheduleType.fromScheduleTypeName(
                                scheduleIn.getScheduleType()))
                .withStartTime(scheduleDetails.startTime)
                .withEndTime(scheduleDetails.endTime)
                .withMinutes(scheduleDetails.recurrenceMinutes)
                .withDaysOfWeek(ClientAppUtils.fromDayOfWeekNames(scheduleDetails.recurrenceDaysOfWeek))
                .withDaysOfMonth(IScheduleRecurrence.DayOfMonth.fromStringMask(scheduleDetails.recurrenceDayOfMonth))
                .build();
    }

    /**
     * Renames one subscription. For system administrators the update runs inside the cross-site
     * handler, so the subscription may belong to another site. For other callers the service is
     * called directly.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Subscriptions")
    @Instrumented("api.webClient.setSubscriptionSubject")
    @RemotedMethod
    public void setSubscriptionSubject(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true)
            String id,
            @PayloadParameter(value = "subject", required = true)
            String subject) {
        // Parsed before the admin check, so a bad id fails the same way for every caller.
        final int subscriptionId = UtilMethods.fromString(id);
        if (user.isSystemAdmin()) {
            m_crossSiteQueryHandler.makeCrossSiteQuery(
                    SYSTEM_ADMIN_CAN_QUERY_SUBSCRIPTIONS_CROSS_SITE,
                    () -> m_subscriptionService.setSubscriptionSubject(user, subscriptionId, subject));
        } else {
            m_subscriptionService.setSubscriptionSubject(user, subscriptionId, subject);
        }
    }

    /**
     * Applies one data condition to each id through ForEachTargetById, which builds the batch
     * result from each processed id. No target type check happens here; each call to the service
     * receives the condition as it came in the payload.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Subscriptions")
    @Instrumented("api.webClient.setSubscriptionsDataCondition")
    @RemotedMethod
    public BatchedVoidActionResultViewModel setSubscriptionsDataCondition(
            IAuthenticatedUser user,
            @PayloadParameter("ids")
            List<String> ids,
            @PayloadParameter("dataConditionType")
            ISubscription.DataConditionType dataConditionType) {
        // The processor returns null because there is no per-id value to report; only success or
        // failure for each id matters.
        return ForEachTargetById.execute(new ForEachTargetById.Processor<ForEachTargetById.Result0>() {
            @Override
            public ForEachTargetById.Result0 processTarget(int targetId) {
                m_subscriptionService.setSubscriptionDataCondition(user, targetId, dataConditionType);
                return null;
            }
        }, ids);
    }

    /**
     * Resumes one subscription by id. For system administrators the call runs inside the
     * cross-site handler, and for everyone else it runs directly.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "Subscriptions")
    @Instrumented("api.webClient.resumeSubscription")
    @RemotedMethod
    public void resumeSubscription(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true)
            String id) {
        final int subscriptionId = UtilMethods.fromString(id);
        if (user.isSystemAdmin()) {
            m_crossSiteQueryHandler.makeCrossSiteQuery(
                    SYSTEM_ADMIN_CAN_QUERY_SUBSCRIPTIONS_CROSS_SITE,
                    () -> m_subscriptionService.resumeSubscription(user, subscriptionId));
        } else {
            m_subscriptionService.resumeSubscription(user, subscriptionId);
        }
    }

    /**
     * Deletes each id with its own service call through ForEachTargetById, so the result reports
     * success or failure for each id. Unlike resumeSubscription, this endpoint does not wrap
     * system administrators in the cross-site handler.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "Subscriptions")
    @Instrumented("api.webClient.deleteSubscriptions")
    @RemotedMethod
    public BatchedVoidActionResultViewModel deleteSubscriptions(
            IAuthenticatedUser user,
            @PayloadParameter("ids")
            List<String> ids) {
        return ForEachTargetById.execute(new ForEachTargetById.Processor<ForEachTargetById.Result0>() {
            @Override
            public ForEachTargetById.Result0 processTarget(int targetId) {
                m_subscriptionService.deleteSubscription(user, targetId);
                return null;
            }
        }, ids);
    }

    /**
     * Changes the attachments and page layout of each id. An absent page setting stays null
     * instead of being parsed, and the boxed attach flags are passed on exactly as received,
     * including null.
     */
    @ApiRegistry(
            teamAlias = "workflows",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.SLOW,
            supports = "Subscriptions")
    @Instrumented("api.webClient.setSubscriptionsFormat")
    @RemotedMethod
    public BatchedVoidActionResultViewModel setSubscriptionsFormat(
            IAuthenticatedUser user,
            @PayloadParameter(value = "ids", required = true)
            List<String> ids,
            @PayloadParameter(value = "attachImage", required = false)
            Boolean attachImage,
            @PayloadParameter(value = "attachPdf", required = false)
            Boolean attachPdf,
            @PayloadParameter(value = "pageOrientation", required = false)
            String pageOrientationParam,
            @PayloadParameter(value = "pageSizeOption", required = false)
            String pageSizeOptionParam) {

        // Both page settings are parsed once, outside the processor, and every id in the batch
        // receives the same values.
        final PageOrientation pageOrientation = pageOrientationParam != null ? PageOrientation.fromString(pageOrientationParam) : null;
        final PageSizeOption pageSizeOption = pageSizeOptionParam != null ? PageSizeOption.fromString(pageSizeOptionParam) : null;

        return ForEachTargetById.execute(new ForEachTargetById.Processor<ForEachTargetById.Result0>() {
            @Override
            public ForEachTargetById.Result0 processTarget(int targetId) {
                m_subscriptionService.setSubscriptionFormat(user, targetId, attachImage, attachPdf, pageOrientation, pageSizeOption);
                return null;
            }
        }, ids);
    }

    /**
     * Collects the schedule, site, user and custom view owner ids of the given subscriptions.
     * @param subscriptionsWithRunDetails a list of subscriptions with the status of last run job
     * @param scheduleIds Integer output param
     * @param siteIds Integer output param
     * @param userIds Integer output param
     * @param cVownerIds Integer output param
     */
    private void getIdsOfItemsRelatedToSubscriptions(
            List<ISubscriptionWithJobRunDetails> subscriptionsWithRunDetails,
            Set<Integer> scheduleIds,
            Set<Integer> siteIds,
            Set<Integer> userIds,
            Set<Integer> cVownerIds) {
        // Subscriber ids are always added; creator and custom view owner ids are added only when
        // they are non-null. Creators share the user set with subscribers, so a single
        // getUsersForIds call loads both.
        for (ISubscriptionWithJobRunDetails subscriptionWithJobRunDetails : subscriptionsWithRunDetails) {
            ISubscription subscription = subscriptionWithJobRunDetails.getSubscription();
            scheduleIds.add(subscription.getScheduleId());
            siteIds.add(subscription.getSiteId());
            userIds.add(subscription.getUserId());
            if (subscription.getCreatorId() != null) {
                userIds.add(subscription.getCreatorId());
            }
            if (subscription.getCustomizedViewOwnerId() != null) {
                cVownerIds.add(subscription.getCustomizedViewOwnerId());
            }
        }
    }

    /**
     * Starts from the subscription's target path and appends two more segments only for customized
     * views. If RemoveUsernamesFromCVURL is on and a LUID is present, it appends /luid/urlId.
     * Otherwise, when the view has an owner, it appends /ownerName/urlId, using the qualified name
     * under Active Directory authentication. Example: path P, owner name N and url id x give
     * P/N/x; with no owner the result is P.
     */
    private String constructSubscriptiontargetPath(ISubscription subscription, Map<Integer, IUser> customViewOwners) {
        String path = subscription.getTargetPath();

        if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null)
                && subscription.getCustomizedViewLuid() != null) {
            // Customized view subscription: address the view by its LUID
            path += "/" + subscription.getCustomizedViewLuid()
                    + "/" + subscription.getTargetUrlId();
        } else {
            Integer customViewCreatorId = subscription.getCustomizedViewOwnerId();
            if (customViewCreatorId != null) {
                path += "/";

                // Relies on the owner having been loaded into the map built from
                // customViewOwnerIds in getSubscriptionsListViewModel.
                ISystemUser viewCreator = customViewOwners.get(customViewCreatorId).getSystemUser();
                if (m_authenticationConfigService.isActiveDirectoryAuth()) {
                    path += viewCreator.getQualifiedName();
                } else {
                    path += viewCreator.getName();
                }
                path += "/";
                path += subscription.getTargetUrlId();
            }
        }

        return path;
    }

    /**
     * Combines the global SelfServiceSchedules flag with the site setting. When there is no site,
     * only the flag counts. The flag is read on each call, unlike the admin flag held in a field.
     * Example: flag on and site off give false; flag on and site null give true; flag off always
     * gives false.
     */
    private boolean isSelfServiceSchedulesEnabled(ISite userSite) {
        boolean featureFlagValue = FeatureFlags.isFeatureFlagSet(m_app, "SelfServiceSchedules");
        if (userSite != null) {
            return featureFlagValue && userSite.isSelfServiceSchedulesEnabled();
        } else {
            return featureFlagValue;
        }
    }
}

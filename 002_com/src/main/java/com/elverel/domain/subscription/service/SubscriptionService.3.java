package com.elverel.domain.subscription.service;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.FailedSubscription;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.ISubscriptionStatus;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.subscription.SubscriptionMessage;
import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.subscription.SubscriptionResult;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.domain.subscription.exceptions.SubscriptionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component that checks permissions, schedule type and attachment rules before handing
 * subscription changes to InternalSubscriptionLogic. Its entry points run in a transaction that
 * rolls back on any exception.
 */
@Component("VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService
    implements ISubscriptionService
{
    private Logger m_logger = LoggerFactory.getLogger(SubscriptionService.class);

    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final ILocalizedStrings m_localizedStrings;

    @Autowired
    IWorkbookService m_workbookService;

    @Autowired
    InternalSubscriptionLogic m_internalSubscriptionLogic;

    /**
     * Get the task corresponding to the subscription
     * @param siteId - the site to operate on
     * @return A task corresponding to the passed in subscription.
     */
    private ITask getTaskBySubscriptionId(
        int subscriptionId,
        int siteId)
    {
        // A fresh builder per lookup keeps filter settings from carrying over between calls.
        TaskFilterParams.TaskFilterParamsBuilder paramsBuilder = new TaskFilterParams.TaskFilterParamsBuilder();
        return getTaskBySubscriptionIdHelper(subscriptionId, siteId, paramsBuilder);
    }

    /**
    *
    * Delete a subscription by subscription id
    */
   @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
   public void deleteSubscription(
       IAuthenticatedUser authUser,
       int subscriptionId)
   {
       // Loads the subscription once so the permission check and the delete work on the same
       // record.
       ISubscription subscription = m_internalSubscriptionLogic.getSubscription(subscriptionId);
       deleteSubscription(authUser, subscriptionId, subscription);
   }

   /**
    * Order matters: permission is checked before anything is removed. Scheduled tasks go before
    * the subscription and message rows.
    */
   private void deleteSubscription(
       IAuthenticatedUser authUser,
       int subscriptionId,
       ISubscription subscription)
   {
       verifyUserCanManageSubscription(authUser, subscription);
       deleteSubscriptionTasks(authUser.getSiteId(), ImmutableList.of(subscriptionId));
       deleteSubscriptionsAndMessages(ImmutableList.of(subscriptionId));
   }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    private void deleteOrphanSubscriptionTasksTransactional(
        int siteId,
        List<Integer> subscriptionIds)
    {
        deleteSubscriptionTasks(siteId, subscriptionIds);
    }

   @VisibleForTesting
   void deleteSubscriptionTasks(
       int siteId,
       List<Integer> subscriptionIds)
   {
       // Deletes only SingleSubscriptionTask tasks whose object id is the subscription id on this
       // site, one call per id. An empty list deletes nothing.
       for (Integer subscriptionId: subscriptionIds) {
           TaskFilterParams params =
               new TaskFilterParams.TaskFilterParamsBuilder().setObjectId(subscriptionId).setSiteId(siteId).addTaskType(ITask.TaskType.SingleSubscriptionTask).build();
           // Runs as the site's service process user, so the delete does not depend on the
           // caller's own task permissions.
           m_schedulingService.deleteTaskUsingParams(
               m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
               params);
           m_logger.info("Deleted tasks with subscription id " +subscriptionId);
       }
   }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public ISubscription updateSubscription(
        IAuthenticatedUser authUser,
        int subscriptionId,
        String subject,
        Integer scheduleId,
        Integer creatorId,
        ISubscription.DataConditionType dataConditionType,
        Boolean attachImage,
        Boolean attachPdf,
        Boolean refreshExtractTriggered,
        Boolean setSuspended,
        PageOrientation pageOrientation,
        PageSizeOption pageSizeOption)
    {
        ISubscription subscription = m_internalSubscriptionLogic.getSubscription(subscriptionId);
        // Permission is checked before the attachment flags, so a caller who cannot manage the
        // subscription gets that error first.
        verifyUserCanManageSubscription(authUser, subscription);

        // verify schedule user has permission to attach image or pdf flav of viz
        verifyAttachmentParameters(
            authUser,
            attachImage,
            attachPdf,
            subscription.getAttachImage(),
            subscription.getAttachPdf());

        // A null argument means "keep the stored value"; from here on these locals are never null
        // unless the stored value is.
        if (attachImage == null) {
            attachImage = subscription.getAttachImage();
        }
        if (attachPdf == null) {
            attachPdf = subscription.getAttachPdf();
        }
        if (refreshExtractTriggered == null) {
            refreshExtractTriggered = subscription.getRefreshExtractTriggered();
        }
        if (pageOrientation == null) {
            pageOrientation = subscription.getPageOrientation();
        }
        if (pageSizeOption == null) {
            pageSizeOption = subscription.getPageSizeOption();
        }
        // Starts from the current schedule so that a null scheduleId keeps it. A new scheduleId
        // replaces it below and is checked against the target type.
        ISchedule schedule = m_schedulingService.getSchedule(subscription.getScheduleId());
        if (dataConditionType == null) {
            dataConditionType = subscription.getDataConditionType();
        }
        // Runs after the null default, so a stored condition is re-checked whenever only other
        // fields change.
        verifySubscriptionConditionFields(subscription.getTargetType(), dataConditionType);

        if (scheduleId != null) {
            schedule = m_schedulingService.getSchedule(scheduleId);
            verifySchedule(schedule, subscription.getTargetType());
        }

        // A null setSuspended applies the field updates, and true only suspends, ignoring every
        // other field passed in. False matches neither branch, so nothing is changed.
        if (setSuspended == null) {
            updateSubscription(
                authUser,
                subscriptionId,
                creatorId,
                subject,
                schedule,
                dataConditionType,
                attachImage,
                attachPdf,
                refreshExtractTriggered,
                pageOrientation,
                pageSizeOption);
        } else if (setSuspended) {
            suspendSubscriptionInternal(authUser, subscription, null);
        }

        // Re-reads the subscription so the caller sees the state after the update or suspend, not
        // the copy loaded above.
        return m_internalSubscriptionLogic.getSubscription(subscriptionId);
    }

    private void updateSubscription(
        IAuthenticatedUser authUser,
        Integer subscriptionId,
        Integer creatorId,
        String sanitizedSubject,
        ISchedule schedule,
        ISubscription.DataConditionType dataConditionType,
        Boolean attachImage,
        Boolean attachPdf,
        Boolean refreshExtractTriggered,
        PageOrientation pageOrientation,
        PageSizeOption pageSizeOption)
    {
        m_internalSubscriptionLogic.updateSubscription(
            subscriptionId,
            creatorId,
            sanitizedSubject,
            schedule,
            dataConditionType,
            attachImage,
            attachPdf,
            refreshExtractTriggered,
            pageOrientation,
            pageSizeOption);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void suspendSubscription(
        IAuthenticatedUser user,
        int subscriptionId,
        ISubscriptionStatus result)
    {
        ISubscription subscription = m_internalSubscriptionLogic.getSubscription(subscriptionId);
        suspendSubscriptionInternal(user, subscription, result);
    }

    private void suspendSubscriptionInternal(
        IAuthenticatedUser authUser,
        ISubscription subscription,
        ISubscriptionStatus result)
    {
        // A null subscription and a disabled suspend feature both just log and return. No task is
        // disabled and no email is sent.
        if (subscription == null) {
            m_logger.info("No Subscription passed");
        } else if (isSuspendSubscriptionEnabled() == false) {
            m_logger.info("Suspended Subscription feature is not enabled");
        } else {
            ITask subscriptionTask =
                getTaskBySubscriptionId(subscription.getId(), subscription.getSiteId());
            // The task is disabled as the service process user of the caller's site, not as the
            // caller.
            IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            m_schedulingService.setStateForTask(
                serviceProcessUser,
                subscriptionTask.getId(),
                ITask.TaskState.DISABLED);
            // the subscriber's site is needed for the suspend emails
            IUser subscriber = null;
            if (subscription != null) {
                final IAuthenticatedUser finalUser = authUser;
                final int userId = subscription.getUserId();
                subscriber =
                    CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUserForId(finalUser, userId));
            }
            // The site is looked up only when a subscriber was found; otherwise the suspend emails
            // receive a null subscriber and site.
            ISite subscriberSite = subscriber != null ?
                m_siteService.getSite(authUser, subscriber.getSiteId()) : null;
            sendSuspendEmailsToAllRecipients(
                authUser,
                subscription,
                subscriber,
                subscriberSite,
                result);
        }
    }

    private void verifySchedule(
        ISchedule schedule,
        ContentType targetType)
    {
        // Flow subscriptions accept FLOW or SYSTEM schedules; every other content type accepts
        // only SUBSCRIPTION schedules.
        if (targetType == ContentType.FLOW) {
            if (ISchedule.ScheduledAction.FLOW != schedule.getScheduledAction() &&
                ISchedule.ScheduledAction.SYSTEM != schedule.getScheduledAction()
                ) {
                throw new InvalidParameterException(
                    SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE,
                    String.format(
                        "Schedule %d is not a flow schedule.",
                        schedule.getId()));
            }
        } else {
            if (ISchedule.ScheduledAction.SUBSCRIPTION != schedule.getScheduledAction()) {
                throw new InvalidParameterException(
                    SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE,
                    String.format(
                        "Schedule %d is not a subscription schedule.",
                        schedule.getId()));
            }
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setScheduleForSubscription(
        IAuthenticatedUser authUser,
        int subscriptionId,
        int scheduleId,
        Boolean refreshExtractTriggered)
    {
        verifyUserCanManageSubscription(authUser, subscriptionId);
        updateSubscription(
            authUser,
            subscriptionId,
            null /*creatorId*/,
            null /*sanitizedSubject*/,
            m_schedulingService.getSchedule(scheduleId),
            null /*dataConditionType*/,
            null,
            null,
            refreshExtractTriggered,
            null,
            null);
    }

    /**
     * Creates one new schedule from the attributes and moves every listed subscription onto it.
     * Returns a map from subscription id to the exception that stopped its update.
     */
    public Map<String, Exception> setSelfServiceScheduleForSubscription(
        IAuthenticatedUser authUser,
        List<String> subscriptionIds,
        ScheduleAttributes scheduleAttributes,
        Boolean refreshExtractTriggered)
    {
        // Keyed by the subscription id string exactly as the caller passed it.
        final Map<String, Exception> errors = new HashMap<String,Exception>();
        ISchedule createdSchedule = null;
        try {
            createdSchedule = m_schedulingService.createSchedule(
                authUser,
                scheduleAttributes);
        } catch(Exception exception) {
            ISubscriptionErrorResult e =
                new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_CREATING_SCHEDULE_ERROR,
                    exception);
            e.tryAddMessageParam(
                "ScheduleAttributes",
                scheduleAttributes.toString());
            // Schedule creation failure is logged at error level; the per-subscription update
            // failures below are logged at info.
            m_logger.error(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            //Add these exceptions to the map and return. Don't go and continue updating other things.
            for(String subscriptionId: subscriptionIds){
                errors.put(subscriptionId, exception);
            }
            return errors;
        }
        // Each id is updated on its own, so one failure does not stop the rest. A non-numeric id
        // fails in parseInt and is recorded like any other error. When everything succeeds, the
        // returned map is empty.
        for (String subscriptionId : subscriptionIds) {
            try {
                this.updateSubscription(
                    authUser,
                    Integer.parseInt(subscriptionId),
                    null /*subject*/,
                    createdSchedule.getId(),
                    null /*creatorId*/,
                    null /*dataConditionType*/,
                    null,
                    null,
                    refreshExtractTriggered,
                    null,
                    null,
                    null );
            } catch(Exception exception) {
                ISubscriptionErrorResult e =
                    new SubscriptionErrorResult(
                        ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_UPDATING_SCHEDULE_ERROR,
                        exception);
                e.tryAddMessageParam(
                    "ScheduleAttributes",
                    scheduleAttributes.toString());
                e.tryAddMessageParam(
                    "ScheduleId",
                    "" + createdSchedule.getId());
                m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
                // We should return as many successful subscription updates as possible.
                // associate this Exception with this subscription and move on.
                errors.put(subscriptionId, exception);
            }
        }
        return errors;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSubscriptionSubject(
        IAuthenticatedUser authUser,
        int subscriptionId,
        String subject)
    {
        verifyUserCanManageSubscription(authUser, subscriptionId);
        updateSubscription(
            authUser,
            subscriptionId,
            null /*creatorId*/,
            subject,
            null /*schedule*/,
            null /*dataConditionType*/,
            null /*image flag*/,
            null /*pdf flag*/,
            null /*refreshExtractTriggered*/,
            null,
            null );
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setSubscriptionDataCondition(
        IAuthenticatedUser authUser,
        int subscriptionId,
        ISubscription.DataConditionType dataConditionType)
    {
        ISubscription subscription = m_internalSubscriptionLogic.getSubscription(subscriptionId);

        verifyUserCanManageSubscription(authUser, subscription);
        verifySubscriptionConditionFields(subscription.getTargetType(), dataConditionType);

        updateSubscription(
                authUser,
                subscriptionId,
                null /*creatorId*/,
                null /*sanitizedSubject*/,
                null /*schedule*/,
                dataConditionType,
                null /*image flag*/,
                null /*pdf flag*/,
                null /*refreshExtractTriggered*/,
                null,
                null);
    }

    public ISubscription createSubscription(
        IAuthenticatedUser authUser,
        int scheduleId,
        String subject,
        String message,
        ContentType targetType,
        int targetId,
        Integer customViewId,
        int userId,
        ISubscription.DataConditionType dataConditionType,
        Boolean attachImage,
        Boolean attachPdf,
        Boolean refreshExtractTriggered,
        PageOrientation pageOrientationParam,
        PageSizeOption pageSizeOptionParam)
    {
        verifyVizSubscriptionEnabled(authUser);
        verifySubscriptionConditionFields(targetType, dataConditionType);

        // Set default value for attached image and pdf
        verifyAttachmentParameters(authUser, attachImage, attachPdf, true, false);
        // Defaults for a new subscription: no extract-triggered refresh, portrait pages, letter
        // size.
        refreshExtractTriggered = (refreshExtractTriggered == null)
            ? Boolean.FALSE
            : refreshExtractTriggered;
        PageOrientation pageOrientation = pageOrientationParam != null
                ? pageOrientationParam
            : PageOrientation.PORTRAIT;
        PageSizeOption pageSizeOption = pageSizeOptionParam != null
                ? pageSizeOptionParam
            : PageSizeOption.LETTER;
        SubscriptionMessage sanitizedMessage = validateAndSanitizeSubscriptionMessage(
            new SubscriptionMessage(message),
            2000);
        // Subscribes exactly one user and no groups; flow details are left null.
        SubscriptionParameter subscriptionParameter = new SubscriptionParameter(
            scheduleId,
            subject,
            targetType,
            targetId,
            customViewId,
            Lists.newArrayList(userId),
            null,
            dataConditionType,
            sanitizedMessage,
            attachImage,
            attachPdf,
            refreshExtractTriggered,
            pageOrientation,
            pageSizeOption,
            null);
        SubscriptionResult subscriptionResult = createSubscriptions(
            authUser,
            subscriptionParameter);

        final List<FailedSubscription> failedSubscriptions = subscriptionResult.getFailedSubscriptions();
        // Only the first failure is reported. The thrown error carries the requesting user's id,
        // not the subscriber's userId.
        if (failedSubscriptions.isEmpty() == false) {
            FailedSubscription failedSubscription = failedSubscriptions.get(0);
            SubscriptionException e =
                new SubscriptionException(failedSubscription.getSubscriptionErrorType());
            e.addParam(
                "UserId",
                "" + authUser.getUserId());
            m_logger.info(SubscriptionErrorUtilities.getLogString(e, m_localizedStrings));
            throw e;
        }

        List<ISubscription> createdSubscriptions = subscriptionResult.getCreatedSubscriptions();
        // A single-user request must yield exactly one created subscription; any other count is
        // treated as a server error.
        if (createdSubscriptions.size() != 1) {
            throw new InternalServerErrorException("Unexpected number of createdSubscription results.");
        }

        return createdSubscriptions.get(0);
    }

    public SubscriptionResult createSelfServiceSubscriptions(
        IAuthenticatedUser authUser,
        ScheduleAttributes scheduleAttributes,
        SubscriptionParameter parameters)
    {
        // The schedule is created first because the subscriptions need its id. All other
        // parameters are copied unchanged, except a null refresh flag, which becomes FALSE.
        ISchedule createdSchedule = m_schedulingService.createSchedule(
            authUser,
            scheduleAttributes);

        Boolean isExtractTriggered = parameters.getRefreshExtractTriggered();
        SubscriptionParameter updatedParameter = new SubscriptionParameter(
            createdSchedule.getId(),
            parameters.getSubject(),
            parameters.getTargetType(),
            parameters.getTargetId(),
            parameters.getCustomViewId(),
            parameters.getUserIds(),
            parameters.getGroupIds(),
            parameters.getDataConditionType(),
            parameters.getSubscriptionMessage(),
            parameters.getAttachImage(),
            parameters.getAttachPdf(),
            isExtractTriggered == null? Boolean.FALSE : isExtractTriggered,
            parameters.getPageOrientation(),
            parameters.getPageSizeOption(),
            parameters.getSubscriptionFlowDetailsParams());
        return createSubscriptions(authUser, updatedParameter);
    }

    /**
     * @return true if a view supports data/alert driven subscriptions
     */
    private boolean canSpecifyDataCondition(
            IAuthenticatedUser authUser,
            ContentType targetType,
            int targetId)
    {
        // Only views can carry a data condition; every other content type returns false.
        if (targetType == ContentType.VIEW) {
            // A system administrator passes without the view being loaded.
            if (authUser.isSystemAdmin()) {
                // System Administrator can subscribe to any view (system subscriptions)
                return true;
            }
            //need to check for the sheet type of the view
            IView view = m_workbookService.getView(authUser, targetId);
            // Only sheet types "view" and "dashboard" qualify; any other sheet type returns false.
            if ("view".equals(view.getSheetType()) || "dashboard".equals(view.getSheetType())) {
                return true;
            }
        }

        return false;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public SubscriptionResult createSubscriptions(
        IAuthenticatedUser authUser,
        SubscriptionParameter parameters)
    {
        // Validate requesting user
        verifyVizSubscriptionEnabled(authUser);

        ContentType targetType = parameters.getTargetType();
        verifySubscriptionConditionFields(targetType, parameters.getDataConditionType());
        verifyAttachmentParameters(authUser, parameters.getAttachImage(), parameters.getAttachPdf(), true, false);

        // the schedule has to fit the type of the subscribed content
        ISchedule schedule = m_schedulingService.getSchedule(parameters.getScheduleId());
        verifySchedule(schedule, targetType);

        return m_internalSubscriptionLogic.createSubscriptions(authUser, parameters, schedule);
    }

    private void verifyUserCanManageSubscription(
            IAuthenticatedUser authUser,
            boolean isSubscribingASingleUser,
            IContentItemWithRepoUrl resource,
            Integer subscriptionUserId)
    {
        // Flow subscriptions are checked against the flow's owner. Other content is checked
        // against the resource id and type.
        if (resource.getType() == ContentType.FLOW) {
            verifyUserCanManageSubscriptionFlow(authUser, resource.getOwnerId());
        } else {
            // The subscribed user's id is passed only for a single-user subscription; otherwise
            // null is passed.
            Integer userId = isSubscribingASingleUser ? subscriptionUserId : null;
            verifyUserCanManageSubscription(
                authUser,
                resource.getId(),
                resource.getType(),
                userId);
        }
    }
}

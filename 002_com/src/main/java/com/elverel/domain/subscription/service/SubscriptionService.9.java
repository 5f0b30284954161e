package com.elverel.domain.subscription.service;
import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.IExtractBasedSubscriptionHelper;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.ISubscriptionErrorResult;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.subscription.ISubscriptionStatus;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.subscription.SubscriptionErrorResult;
import com.elverel.domain.subscription.SubscriptionErrorUtilities;
import com.elverel.domain.subscription.dao.IMostRecentSubscriptionRunDao;
import com.elverel.domain.subscription.dao.ISubscriptionDao;
import com.elverel.domain.subscription.entity.MostRecentSubscriptionRun;
import com.elverel.domain.subscription.entity.Subscription;
import com.elverel.domain.subscription.entity.SubscriptionCustomizedView;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under an explicit bean name, so lookups by name must use
 * "VizPortalSubscriptionService" rather than the default class-derived name.
 */
@Component(value = "VizPortalSubscriptionService")
@UseDelayedInstantiationProxy(justification = "because of admin service having circulars.")
public class SubscriptionService implements ISubscriptionService {

    /**
     * Used as the exception message when a non-service user tries to send a suspend email.
     */
    private static final String SEND_SUSPEND_EMAIL_PRIVILEGE_REQUIRED = "Sending a suspend email is a system process, " +
            "so only a service process user can send a suspend email.";

    /** For logging from this class. */
    private Logger m_logger = LoggerFactory.getLogger(SubscriptionService.class);

    @Autowired
    IWorkbookService m_workbookService;

    @Autowired
    InternalSubscriptionLogic m_internalSubscriptionLogic;

    private final IAppConfig m_app;

    private final ISubscriptionDao m_subscriptionDao;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final ICustomizedViewDataService m_customizedViewDataService;
    private final ISiteService m_siteService;
    private final IMostRecentSubscriptionRunDao m_mostRecentSubscriptionRunDao;
    private final ILocalizedStrings m_localizedStrings;
    private final IExtractBasedSubscriptionHelper m_extractBasedSubscriptionHelper;

    /**
     * Fails early through verifyVizSubscriptionEnabled before any lookup. customizedViewId may be
     * null, and getCustomizedViews decides which customized views the new subscription covers.
     */
    int createSubscriptionForViewBody(final IAuthenticatedUser user,
                                             final int scheduleId,
                                             final String subject,
                                             final Integer customizedViewId,
                                             final int viewId,
                                             final ISubscription.DataConditionType dataConditionType) {

        //  If subscriptions are not enabled, we should raise an error and return
        verifyVizSubscriptionEnabled(user);

        // Collect the ids of the customized views to subscribe to
        final IView view = m_workbookService.getView(user, viewId);

        final List<Integer> customizedViewIds = new ArrayList<>();
        for (ICustomizedView customizedView : m_internalSubscriptionLogic.getCustomizedViews(user, view, customizedViewId)) {
            customizedViewIds.add(customizedView.getId());
        }

        // Subscriptions created here always target a view, and the view's repository URL is stored
        // alongside its id.
        return createSubscriptionLegacy(
                user,
                scheduleId,
                subject,
                customizedViewIds,
                ContentType.VIEW,
                viewId,
                view.getRepositoryUrl(),
                dataConditionType
        );
    }

    /**
     * See {@link ISubscriptionService#runSubscriptionsForServerSchedule(IAuthenticatedUser, int)} for more info.
     */
    int runSubscriptionsForServerScheduleBody(IAuthenticatedUser user, int scheduleId) {

        // The server-wide variant accepts system admins only, because it queues subscriptions from
        // every site.
        if (!user.isSystemAdmin()) {
            ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_ONLY_SYSTEM_ADMIN_ALLOWED);
            m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to see tasks on a schedule.");
        }

        ISchedule schedule = m_schedulingService.getSchedule(user, scheduleId);
        if (schedule == null) {
            ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_SCHEDULE_NOT_FOUND);
            m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, String.format("Schedule was not found."));
        }

        // Uses the lookup with no site filter, unlike the site-level variant below.
        List<Subscription> subscriptions = findSubscriptionsForSchedule(scheduleId);

        queueSubscriptionJobs(user, schedule, subscriptions);

        // Returns the number of subscriptions found and handed to the queue, which may be zero.
        return subscriptions.size();
    }

    int runSubscriptionsForScheduleBody(IAuthenticatedUser user, int scheduleId) {
        // Either a system admin or a site admin may run the schedule here, because the
        // subscriptions queued are limited to the caller's site.
        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_ONLY_ADMINS_ALLOWED);
            m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to see tasks on a schedule.");
        }

        ISchedule schedule = m_schedulingService.getSchedule(user, scheduleId);
        if (schedule == null) {
            ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.SUBSCRIPTION_SCHEDULE_NOT_FOUND);
            m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_SCHEDULE_NOT_FOUND, String.format("Schedule was not found."));
        }

        // Filters by the caller's site id, so a site admin never queues another site's
        // subscriptions.
        List<Subscription> subscriptions = m_subscriptionDao.findAllByScheduleIdInSite(user.getSiteId(), schedule.getId());

        queueSubscriptionJobs(user, schedule, subscriptions);

        return subscriptions.size();
    }

    List<Subscription> findSubscriptionsForScheduleBody(int scheduleId) {
        return m_subscriptionDao.findAllByScheduleId(scheduleId);
    }

    /**
     * Combines the schedule with the subscription to produce the serial. getSubscriptionOrFail
     * handles a subscription id that does not exist.
     */
    Integer getSubscriptionSerialIdBody(IAuthenticatedUser authUser, int scheduleId, int subscriptionId) {
        ISchedule schedule = m_schedulingService.getSchedule(authUser, scheduleId);
        Subscription subscription = getSubscriptionOrFail(authUser, subscriptionId);
        return getSubscriptionSerialId(schedule, subscription);
    }

    void runExtractRefreshSubscriptionsForEmbeddedDatasourceBody(IAuthenticatedUser authUser,
                                                                        int workbookId,
                                                                        boolean extractFailed, int siteId) {
        // Get ExtractRefreshSubscriptions that have a view that uses a datasource
        List<Integer> subscriptionIds =
                m_extractBasedSubscriptionHelper.getExtractRefreshSubscriptionsForEmbeddedDatasource(authUser,
                                                                                                     workbookId, siteId);

        // extractFailed is passed through unchanged to the run step.
        runExtractRefreshSubscriptions(authUser, subscriptionIds, extractFailed);
    }

    void runExtractRefreshSubscriptionsForPublishedDatasourceBody(IAuthenticatedUser authUser,
                                                                         int datasourceId, boolean extractFailed,
                                                                         int siteId) {
        List<Integer> subscriptionIds =
                m_extractBasedSubscriptionHelper.getExtractRefreshSubscriptionsForPublishedDatasource(authUser,
                                                                                                      datasourceId,
                                                                                                      siteId);
        runExtractRefreshSubscriptions(authUser, subscriptionIds, extractFailed);
    }

    boolean hasUnderlyingWorkbookBeenUpdatedBody(int subscriptionId, Date lastFailure) {

        // The unscoped service process user is used only to load the subscription, because its
        // site is not known until the row is read.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        Subscription subscription = getSubscriptionOrFail(serviceProcessUser, subscriptionId);

        int siteId = subscription.getSiteId();

        // A second service process user is scoped to the subscription's own site, so the content
        // lookup below resolves in that site.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // gets view or workbook that this subscription points to, in the subscription's own site
        IContentItemWithRepoUrl content =
                m_internalSubscriptionLogic.getResourceFromTypeAndId(authUser, siteId, subscription.getTargetType(),
                                                               subscription.getTargetId());

        // The comparison is strict, so content updated at exactly lastFailure counts as not
        // updated. When content is null, the check falls through to the customized views.
        if (content != null && (content.getUpdatedAt().after(lastFailure))) {
            m_logger.info("Workbook content {} {} has been updated.", content.getId(), content.getName());
            return true;
        }

        // Check Customized View updated at time
        final IAuthenticatedUser impersonatedUser =
                m_authorizationService.impersonateUser(serviceProcessUser, subscription.getUserId());

        // Returns on the first customized view updated after lastFailure. Entries whose customized
        // view id is null are skipped.
        for (final SubscriptionCustomizedView subscriptionCustomizedView : subscription.getSubscriptionCustomizedViews
                ()) {
            final Integer customizedViewId = subscriptionCustomizedView.getCustomizedViewId();
            if (customizedViewId != null) {
                final ICustomizedView cv = m_customizedViewDataService.findCustomizedView(impersonatedUser, customizedViewId);
                if (cv.getUpdatedAt().after(lastFailure)) {
                    m_logger.info("Customized view {} has been updated", customizedViewId);
                    return true;
                }
            }

        }

        m_logger.info("Workbook has not been updated for subscription {}", subscriptionId);
        return false;
    }

    /**
     * Checks admin rights first. Returns an empty Optional when no run has been recorded for the
     * subscription.
     */
    Optional<Date> getMostRecentSubscriptionRunBody(IAuthenticatedUser authUser, int subscriptionId) {
        checkAdminAuthUser(authUser);
        MostRecentSubscriptionRun mrsr = m_mostRecentSubscriptionRunDao.findBySubscriptionId(subscriptionId);
        if (mrsr == null) {
            return Optional.empty();
        }
        return Optional.of(mrsr.getCompletedAt());
    }

    void updateMostRecentSubscriptionRunResultBody(IAuthenticatedUser authUser, int siteId,
                                                      int subscriptionId, Boolean isFailure,
                                                      String details, Date completedAt) {

        // Both flags must be on. Otherwise nothing is recorded, and neither the existence check
        // nor the permission check runs.
        if(isSuspendSubscriptionEnabled() && isAutomaticSuspensionEnabled()) {

            // verify whether subscription exists or not
            verifySubscriptionExists(subscriptionId);

            // Check permission - only service process user can use this API
            if(!authUser.isServiceProcessUser()) {
                final ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                        ISubscriptionErrorResult.SubscriptionErrorType.NO_PERMISSIONS_TO_CHANGE_MOST_RECENT_SUBSCRIPTION_RUN_DETAILS);
                m_logger.info(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "Only service process user does have permission to change most recent subscription run details");
            }

            m_logger.info("Updating most recent subscription {} job run results {} with details {}",
                    subscriptionId, isFailure ? "failed" : "succeeded", details);

            // At most one run record is kept per subscription. Each call overwrites it, so only
            // the latest completion and details remain.
            MostRecentSubscriptionRun existingRun =
                    m_mostRecentSubscriptionRunDao.findBySubscriptionId(subscriptionId);

            // If entity not exist in the database then create a new entity
            if (existingRun == null) {

                m_logger.info("The subscription {} has run for the first time", subscriptionId);

                MostRecentSubscriptionRun newRun = new MostRecentSubscriptionRun();
                newRun.setCompletedAt(completedAt);
                newRun.setSubscriptionId(subscriptionId);
                newRun.setDetails(details);
                newRun.setSiteId(siteId);

                m_mostRecentSubscriptionRunDao.persist(newRun);
            } else {
                // If the entity exists in the database then update the existing entity
                m_logger.info("Previous Subscription Run record found and will be updated with the most recent details");
                // The existing record is changed only through its setters. Unlike the new-run
                // branch, there is no persist call here.
                existingRun.setCompletedAt(completedAt);
                existingRun.setSubscriptionId(subscriptionId);
                existingRun.setDetails(details);
                existingRun.setSiteId(siteId);
            }

        } else {
            m_logger.info("Suspended Subscription feature is not enabled");
        }
    }

    /**
     * Add the serial of the Customized Views, if any, to the baseSerial.
     */
    int addCustomViewsToSerialIdBody(Subscription subscription, int baseSerial) {
        int result = baseSerial;
        for (SubscriptionCustomizedView subscriptionCustomizedView: subscription.getSubscriptionCustomizedViews()) {
            // Folds each customized view id into the serial with a multiply-by-31 step, so both
            // the ids and their order change the result. For example, base 7 with ids 3 then 5
            // gives 7*31+3 = 220, then 220*31+5 = 6825. An empty list returns baseSerial
            // unchanged, and large values wrap around in int arithmetic.
            result = result * 31 + subscriptionCustomizedView.getCustomizedViewId();
        }
        return result;
    }

    void sendSuspendSubscriptionEmailIfNecessaryBody(IAuthenticatedUser authUser, int subscriptionId, ISubscriptionStatus result) {

        // With the feature off, this returns silently before the permission check, so callers get
        // no error.
        if (!m_app.getBool("subscriptions.enabled")) {
            // The subscriptions feature is disabled.
            return;
        }
        if (!authUser.isServiceProcessUser()) {
            // We only allow service process user to use this internal call
            final ISubscriptionErrorResult errorResult = new SubscriptionErrorResult(
                    ISubscriptionErrorResult.SubscriptionErrorType.ONLY_SERVICE_PROCESS_USER_CAN_SEND_SUBSCRIPTION_SUSPEND_EMAIL);
            m_logger.error(SubscriptionErrorUtilities.getLogString(errorResult, m_localizedStrings));
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    SEND_SUSPEND_EMAIL_PRIVILEGE_REQUIRED);
        }

        final Subscription subscription = m_subscriptionDao.getById(subscriptionId);

        final ISubscription sub = this.toDomainSubscription(authUser, subscription);

        IUser subscriber = null;
        if (sub != null) {
            // The subscriber is resolved only when the row converts to a domain subscription.
            subscriber = CheckedExceptionHandler.wrapUserVisibilityException(() -> getSubscriberUser(authUser, sub));
        }

        final ISite subscriberSite;
        if (subscriber != null) {
            subscriberSite = m_siteService.getSite(authUser, subscriber.getSiteId());
        } else {
            subscriberSite = null;
        }
        // Only a subscription that has just been suspended triggers the task change and the
        // emails.
        final boolean isSubscriptionSuspendedNow = isSubscriptionJustSuspended(subscriptionId, subscriberSite.getId());
        if(isSubscriptionSuspendedNow) {

            m_logger.info("Subscription has just been suspended '{}', on schedule '{}' for user '{}'.",
                    sub == null ? "null" : sub.getId(), sub == null ? "null" : sub.getScheduleId(),
                    sub == null ? "null" : sub.getUserId());

            ITask task = getTaskBySubscriptionId(subscriptionId, subscriberSite.getId());
            // The task is moved to SUSPENDED before any email is sent.
            m_schedulingService.setStateForTask(authUser, task.getId(), ITask.TaskState.SUSPENDED);

            sendSuspendEmailsToAllRecipients(authUser, sub, subscriber, subscriberSite, result);
        }

    }

    void deleteByUserBody(IAuthenticatedUser user, Integer userId) {
        // delete all Subscriptions where the user is a subscriber
        deleteSubscriptionsWhenSubscriber(user, userId);

        // when the feature allows it, remove the user as creator of the Subscriptions they created
        if (m_app.getBool("features.AllowDeleteUsersWithCreatedSubscriptions")) {
            removeCreator(user, userId);
        }
    }

    void setSubscriptionContentHasUserReferencesBody(int subscriptionId, boolean contentHasUserReferences) {
        Subscription subscription = m_subscriptionDao.getById(subscriptionId);
        subscription.setContentHasUserReferences(contentHasUserReferences);
    }

    /**
     * Returns true when the subscription counts as orphaned. Deletion happens only in the first
     * two branches.
     */
    boolean deleteIfOrphanBody(IAuthenticatedUser authUser, int subscriptionId) {
        checkAdminAuthUser(authUser);

        final Subscription sub = m_subscriptionDao.findById(authUser.getSiteId(), subscriptionId);
        if (sub == null) {
            m_logger.info("Could not find subscription {}. Deleting task.", subscriptionId);
            // With no subscription row, only the tasks for this id in the caller's site are
            // removed.
            deleteSubscriptionTasks(authUser.getSiteId(), ImmutableList.of(subscriptionId));
            return true;
        } else if (isMissingTarget(sub)) {
            m_logger.info("Subscription {} has no target id. Deleting subscription and task.", subscriptionId);
            // A subscription with no target is removed together with its task.
            deleteSubscription(authUser, subscriptionId);
            return true;
        } else {
            try {
                // The lookup is only a probe. Its result is discarded, and a NotFoundException is
                // what marks the target as missing.
                m_internalSubscriptionLogic.getResourceFromTypeAndId(authUser, sub.getSiteId(),
                        sub.getTargetType(), sub.getTargetId());
                return false;
            } catch (NotFoundException e) {
                m_logger.info("Target {} {} not found for subscription {}.", sub.getTargetType().getLabel(),
                        sub.getTargetId(), subscriptionId);
                // A missing target returns true, but nothing is deleted in this branch.
                return true;
            }
        }
    }

    boolean isExtractRefreshSubscriptionBody(IAuthenticatedUser user, int subscriptionId) {
        checkAdminAuthUser(user);
        final Subscription sub = m_subscriptionDao.findById(user.getSiteId(), subscriptionId);
        return sub.getRefreshExtractTriggered();
    }

    void setSubscriptionFormatBody(IAuthenticatedUser authUser,
                                           int subscriptionId, Boolean attachImage,
                                           Boolean attachPdf, PageOrientation pageOrientation,
                                           PageSizeOption pageSizeOption) {
        // Only the format arguments are supplied; every other argument is passed as null.
        updateSubscription(authUser, subscriptionId, null, null, null, null, attachImage, attachPdf, null, null,
                pageOrientation, pageSizeOption);
    }
}

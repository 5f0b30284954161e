package com.elverel.domain.siteinvitenotifications;

import com.google.common.annotations.VisibleForTesting;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.notifications.service.IAsyncSendEmailService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.siteinvitenotifications.executor.SiteInviteNotificationExecutorServiceBuilder;
import com.elverel.domain.siteinvitenotifications.executor.SiteInviteNotificationTask;
import com.elverel.domain.siteinvitenotifications.monitoring.SiteInviteNotificationMonitoring;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service that runs the checks for a site invite notification and queues the email to be sent.
 */
@Service
public class SiteInviteNotifications {
    // App config flag that determines if this notification will be sent
    @VisibleForTesting
    static final String SITE_INVITE_BASIC_EMAIL_FLAG = "notifications.siteInvite.basicEmail";
    private static final Logger LOGGER = LoggerFactory.getLogger(SiteInviteNotifications.class);
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IAsyncSendEmailService m_emailService;
    private final SiteInviteNotificationThrottling m_doThrottling;
    private final ThreadPoolExecutor m_executor;
    private final ISiteInviteEmailBuilderFactory m_emailBuilderFactory;

    @Autowired
    public SiteInviteNotifications(final IAppConfig app,
                             final IAsyncSendEmailService emailService,
                             final ISiteInviteEmailBuilderFactory emailBuilderFactory,
                             final ISiteService siteService,
                             final IUserService userService,
                             final SiteInviteNotificationThrottling doThrottling) {
        // Production path: the executor is built from the same app config. Tests pass their own
        // executor through the package-private constructor.
        this(
            app,
            emailService,
            emailBuilderFactory,
            siteService,
            userService,
            doThrottling,
            new SiteInviteNotificationExecutorServiceBuilder(app).create());
    }

    /**
     * Contructor only used internally for testing.
     */
    @VisibleForTesting
    SiteInviteNotifications(final IAppConfig app,
                      final IAsyncSendEmailService emailService,
                      final ISiteInviteEmailBuilderFactory emailBuilderFactory,
                      final ISiteService siteService,
                      final IUserService userService,
                      final SiteInviteNotificationThrottling doThrottling,
                      final ThreadPoolExecutor threadPoolExecutor) {
        m_app = app;
        m_siteService = siteService;
        m_userService = userService;
        m_emailService = emailService;
        m_emailBuilderFactory = emailBuilderFactory;
        m_doThrottling = doThrottling;
        m_executor = threadPoolExecutor;
    }

    /**
     * This method sits on top of the notification and should be the only way
     * of interacting with notifications and should be the method you add any
     * new checks to.
     *
     * @param siteId    id of the site the user belongs to
     * @param userId    id of the user that was created
     * @param inviter   user inviting the created user
     */
    @Trace(dispatcher = true)
    public void sendNotification(final int siteId,
                                  final int userId,
                                  IAuthenticatedUser inviter) {
        try {
            // The flag is read on every call, before any site or user lookup, so a disabled flag
            // costs no lookups and no throttling tokens.
            final boolean isBasicEmailEnabled = m_app.getBool(SITE_INVITE_BASIC_EMAIL_FLAG);
            if (isBasicEmailEnabled) {
                doSendNotification(siteId, userId, inviter);
            }
        } catch (Exception e) {
            LOGGER.error("An exception occurred trying to send a site invite email. Silently ignoring. " +
                    "site = {}. userId = {}", siteId, userId, e);
        }
    }


    /**
     * Fecth the objects that are required to make the notification happen and decide if the notification should
     * happen using the checks in canSendEmail then if execute the notification.
     *
     * @param siteId    The siteId of the site of that user.
     * @param userId    The userId of the invited user.
     * @param inviter    user inviting user
     */
    private void doSendNotification(final int siteId,
                                     final int userId,
                                     final IAuthenticatedUser inviter) {

        // Both lookups are made on behalf of the inviter. A user visibility failure surfaces as a
        // runtime exception and ends in the catch in sendNotification.
        final ISite site = m_siteService.getSite(inviter, siteId);
        final IUser invitedUser = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserForId(inviter, userId)
        );

        final SiteInviteNotification notification = new SiteInviteNotification(site, invitedUser, inviter);

        // canSendEmail may consume a throttling token, so it must run only once per invite.
        if (notification.canSendEmail()) {
            notification.asyncSendNotification();
        }
    }

    /**
     * A wrapper class for site invite notification.
     */
    private class SiteInviteNotification {

        private final ISite m_site;
        private final IUser m_user;
        private final IAuthenticatedUser m_inviter;
        private final SiteInviteNotificationMonitoring m_monitoring;

        SiteInviteNotification(final ISite site, final IUser invitedUser, final IAuthenticatedUser inviter) {
            m_site = site;
            m_user = invitedUser;
            m_inviter = inviter;
            // Monitoring is built once and handed to the task, so outcomes logged on the pool
            // thread carry the same site, user and inviter as the checks logged here.
            m_monitoring = new SiteInviteNotificationMonitoring(site, invitedUser, inviter);
        }

        /**
         * Submit a {@link SiteInviteNotificationTask} to the Executor ThreadPool Service.
         */
        void asyncSendNotification() {
            final ISiteInviteEmailBuilder emailBuilder =
                m_emailBuilderFactory.createBuilder(m_site, m_user, m_inviter);
            final SiteInviteNotificationTask newTask =
                new SiteInviteNotificationTask(m_emailService, emailBuilder, m_monitoring);
            // Returns without waiting; the email is built and sent on a pool thread. If the pool
            // rejects the task, the exception reaches sendNotification's catch.
            m_executor.execute(newTask);
        }

        /**
         * Checks if we should notify.
         *
         * The order these checks is done represents the priority of sending the email.
         * The reasoning behind the order is as follows.
         *   1. Make sure this site is configured to send emails otherwise don't use the resouces to send
         *   2. Make sure the email server is configured otherwise don't use the resouces to send
         *   3. The user needs to to have an email for to send them the email
         *   4. Throttling can be last because it consumes a token from the site's token bucket.
         *
         * @return boolean indicating whether we believe we are able to deliver the message or not
         */
        boolean canSendEmail() {
            if (!m_site.isSiteInviteEmailEnabled()) {
                infoLog("Site invite emails are disabled on this site");
                m_monitoring.logSiteInviteEmailDisabledOnSite();
                return false;
            }

            if (!m_emailService.canSendEmails()) {
                infoLog("Email service deactivated");
                m_monitoring.logEmailServiceDeactivated();
                return false;
            }

            if (!userHasEmail(m_user)) {
                infoLog("User does not have email address");
                m_monitoring.logUserMissesEmail();
                return false;
            }

            // Must remain the last check. Every earlier rejection returns before a token is spent,
            // so moving this up would use quota on emails that are never sent.
            if (m_doThrottling.isThrottlingLimitReached(m_site)) {
                infoLog("Throttling limit reached for site");
                m_monitoring.logThrottlingLimitReached();
                return false;
            }

            infoLog("All checks gave OK to send site invite notification");

            return true;
        }

        private boolean userHasEmail(final IUser invitedUser) {
            // Only a null address fails this check.
            return invitedUser.getEmail() != null;
        }

        private void infoLog(final String message) {
            // Needs a non-null site, user and inviter, which the constructor does not check.
            LOGGER.info("{} for siteId: {}, invitedUserId: {}, inviterUserId: {}",
                    message, m_site.getId(),  m_user.getId(), m_inviter.getUserId());
        }
    }
}

/*
 * Sends metric notification emails. Refresh success and failure go to the metric owner, and the
 * suspend path also mails the owner. Each path impersonates the recipient, skips an owner who is
 * unlicensed, and asks the helper factory for a SUCCESS, FAILURE or SUSPEND helper.
 * sendNotificationEmail then builds the template and passes its subject, HTML and text to the
 * email sender. Email failures are logged and never thrown; private helpers for site admins and
 * system admins walk those lists and skip the owner so the owner is not mailed twice.
 */
package com.elverel.domain.content.metrics.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.metrics.entity.Metric;
import com.elverel.domain.content.metrics.util.MetricNotificationHelperFactory;
import com.elverel.domain.content.metrics.util.MetricNotificationHelperFactory.HelperType;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MetricNotifier
{
    private Logger m_logger = LoggerFactory.getLogger(MetricNotifier.class);

    private final IAuthorizationService m_authorizationService;
    private final ISendEmailService m_emailSender;
    private final IAppConfig m_appConfig;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IUserManagementService m_userManagementService;
    private final ISystemUserService m_systemUserService;
    private final MetricNotificationHelperFactory m_notificationHelperFactory;
    private final IFeatureActivationService m_featureActivationService;

    @Autowired
    MetricNotifier(IAuthorizationService authorizationService,
                   ISendEmailService emailSender,
                   IAppConfig appConfig,
                   IUserService userService,
                   ISiteService siteService,
                   IUserManagementService userManagementService,
                   ISystemUserService systemUserService,
                   MetricNotificationHelperFactory notificationHelperFactory,
                   IFeatureActivationService featureActivationService)
    {
        m_authorizationService = authorizationService;
        m_emailSender = emailSender;
        m_appConfig = appConfig;
        m_userService = userService;
        m_siteService = siteService;
        m_userManagementService = userManagementService;
        m_systemUserService = systemUserService;
        m_notificationHelperFactory = notificationHelperFactory;
        m_featureActivationService = featureActivationService;
    }

    public void notifyOwnerOfRefreshSuccess(IAuthenticatedUser authenticatedUser, Metric metric)
    {
        notifyOwnerOfStatus(authenticatedUser, metric, true);
    }

    public void notifyOwnerOfRefreshFailure(IAuthenticatedUser authenticatedUser, Metric metric)
    {
        notifyOwnerOfStatus(authenticatedUser, metric, false);
    }

    private void notifyOwnerOfStatus(IAuthenticatedUser authenticatedUser, Metric metric, boolean succeeding)
    {
        // Impersonation happens outside the try block, so a failure to impersonate the owner
        // reaches the caller, while email errors below do not.
        IAuthenticatedUser owner = m_authorizationService.impersonateUser(authenticatedUser, metric.getOwnerId());

        if (owner.getUser().isUnlicensed())
        {
            m_logger.info("Can't send email to unlicensed user {}", authenticatedUser.getUserId());
            return;
        }

        // Any exception from creating the helper or sending the email is logged and swallowed, so
        // a failed notification never fails the refresh flow that called it.
        try
        {
            INotificationHelper notificationHelper = m_notificationHelperFactory.create(authenticatedUser, metric, succeeding ? HelperType.SUCCESS : HelperType.FAILURE);

            sendNotificationEmail(owner, notificationHelper);

            m_logger.info("Metric {} email for metricId: {} userId: {}", succeeding ? "successful" : "failing", metric.getId(), owner.getUserId());
        }
        catch (Exception e)
        {
            // The exception is passed after the two placeholder arguments, so SLF4J logs it with
            // its stack trace instead of using it to fill a placeholder.
            m_logger.error("Failed to send metric {} email for metricId: {}", succeeding ? "successful" : "failing", metric.getId(), e);
        }
    }

    /**
     * Sends the suspend email to the owner of the metric; admins are not notified.
     **/
    public void notifyAdminsAndOwnerOfSuspendStatus(IAuthenticatedUser authenticatedUser, Metric metric)
    {
        int siteId = authenticatedUser.getSiteId();

        boolean isSaaS = m_appConfig.getBool("saas.enabled");

        if (isSaaS)
        {
        }

        // The owner email is sent whatever saas.enabled returns.
        sendSuspendedEmailToOwner(authenticatedUser, metric);
    }

    private void sendSuspendedEmailToSiteAdmins(IAuthenticatedUser authenticatedUser, Metric metric)
    {
        // Each admin is emailed through sendSuspendedEmail, which catches its own errors, so one
        // failed email does not stop the loop.
        List<IUser> admins = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getSiteAdmins(authenticatedUser, metric.getSiteId()));

        for(IUser admin : admins)
        {
            if(admin.getId() == metric.getOwnerId()) { continue; } // the owner is notified separately

            IAuthenticatedUser impersonateAdmin = m_authorizationService.impersonateUser(authenticatedUser, admin.getId());

            sendSuspendedEmail(impersonateAdmin, metric);
        }
    }

    private void sendSuspendedEmailToSystemAdmins(IAuthenticatedUser authenticatedUser, Metric metric)
    {
        List<ISystemUser> sysAdmins = m_systemUserService.findAllSystemAdmins(authenticatedUser);

        for(ISystemUser admin : sysAdmins)
        {
            ISite site = m_siteService.getSite(authenticatedUser, metric.getSiteId());
            IUser sysAdminUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getSiteUser(authenticatedUser, site.getUrlNamespace(), admin.getSystemUserId()));

            // A null user means the system admin has no user on the metric's site, so a hidden
            // site user is created first; this gives the admin an id that can be compared with the
            // owner and impersonated.
            if(sysAdminUser == null)
            {
                sysAdminUser = m_userManagementService.createHiddenSiteUserForSystemAdmin(authenticatedUser, site.getUrlNamespace(), admin.getSystemUserId());
            }

            if(sysAdminUser.getId() == metric.getOwnerId()) { continue; } // the owner is notified separately

            IAuthenticatedUser impersonateAdmin = m_authorizationService.impersonateUser(authenticatedUser, sysAdminUser.getId());

            sendSuspendedEmail(impersonateAdmin, metric);
        }
    }

    private void sendSuspendedEmailToOwner(IAuthenticatedUser authenticatedUser, Metric metric)
    {
        // As in the refresh path, the licence check reads the impersonated owner, and the
        // impersonation itself is not guarded by the try in sendSuspendedEmail.
        IAuthenticatedUser owner = m_authorizationService.impersonateUser(authenticatedUser, metric.getOwnerId());

        if (owner.getUser().isUnlicensed())
        {
            m_logger.info("Can't send suspend email to unlicensed userId: {} metricId: {}", authenticatedUser.getUserId(), metric.getId());
            return;
        }

        sendSuspendedEmail(owner, metric);
    }

    /**
     * Errors are caught per recipient, so a failure for one admin or owner is logged with both ids
     * and the callers' loops continue.
     */
    private void sendSuspendedEmail(IAuthenticatedUser recipient, Metric metric)
    {
        try
        {
            INotificationHelper notificationHelper = m_notificationHelperFactory.create(recipient, metric, HelperType.SUSPEND);
            sendNotificationEmail(recipient, notificationHelper);
            m_logger.info("Suspend email sent for failing metricId: {} userId: {}", metric.getId(), recipient.getUserId());
        }
        catch (Exception e)
        {
            m_logger.error("Failed to send suspend email for failing metricId: {} userId: {}", metric.getId(), recipient.getUserId(), e);
        }
    }

    /**
     * The IOException declared here is never seen by outside callers, because every caller wraps
     * this call in a catch of Exception.
     */
    private void sendNotificationEmail(final IAuthenticatedUser recipient, final INotificationHelper notificationHelper) throws IOException
    {
        notificationHelper.buildTemplate();

        String subject = notificationHelper.getSubject();

        String html = notificationHelper.getHtml();

        String text = notificationHelper.getText();

        // The email is addressed by the recipient's user id, not by an email address taken here.
        m_emailSender.sendEmail(recipient.getUserId(), subject, html, text);
    }

}

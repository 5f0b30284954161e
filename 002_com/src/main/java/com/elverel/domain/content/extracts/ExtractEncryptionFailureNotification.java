/*
 * Emails a notice about a failed extract encryption, decryption or re-encryption to the admins
 * and, optionally, the owner of a content item. sendNotificationOnFailure first checks the
 * server-wide flag and the site's notification flag. It then calls getRecipients, which purges the
 * recipient caches once they are more than five whole minutes old. Recipients are the system
 * admins in a non-SaaS deployment or the site admins in SaaS, plus the owner unless only admins
 * are wanted, with duplicates by email removed. For each recipient, a per-recipient
 * ExtractEncryptionFailureNotificationHelper builds a localized body, and the email is sent
 * through the email service.
 */
package com.elverel.domain.content.extracts;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Lazily created Spring singleton, so its caches and last-cleanup time are shared by every
 * notification sent through this instance.
 */
@Lazy
@Component
public class ExtractEncryptionFailureNotification {
    private final Logger m_logger;

    private final IAppConfig m_appConfig;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final ISystemUserService m_systemUserService;
    private final IDataConnectionService m_dataConnectionService;
    private final ILocalizedStrings m_localizedStrings;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final ISendEmailService m_sendEmailService;

    /**
     * Fetched once in the constructor without a site id; every service lookup in this class runs
     * as this user.
     */
    private IAuthenticatedUser m_serviceProcessUser;

    /**
     * In-memory caches of notification recipients, to avoid querying the admins for every notification.
     * They are purged once they are older than m_maxCacheAgeInMinutes.
     */
    private List<ISystemUser> m_cachedSystemAdmins;
    /**
     * Keyed by site id; each value is the global admin list minus the admins whose user on that
     * site has notifications turned off.
     */
    private Map<Integer, List<ISystemUser>> m_cachedSystemAdminsBySite;
    /**
     * Keyed by site id; filled only when saas.enabled is true, because getSiteAdmins returns an
     * empty list otherwise.
     */
    private Map<Integer, List<ISystemUser>> m_cachedSiteAdminsBySite;

    // the caches are purged when they are older than this
    private final long m_maxCacheAgeInMinutes = 5;
    /**
     * Set at construction, so the first purge can happen only after the instance has existed for
     * more than five whole minutes.
     */
    private LocalDateTime m_lastCacheCleanup;

    @Autowired
    public ExtractEncryptionFailureNotification(IAppConfig appConfig,
                                                ISiteService siteService,
                                                IAuthorizationService authorizationService,
                                                IUserService userService,
                                                ISystemUserService systemUserService,
                                                IDataConnectionService dataConnectionService,
                                                ILocalizedStrings localizedStrings,
                                                ISendEmailService sendEmailService,
                                                IEmailWriterFactory emailWriterFactory) {
        m_logger = LoggerFactory.getLogger(getClass());

        m_appConfig = appConfig;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_systemUserService = systemUserService;
        m_dataConnectionService = dataConnectionService;
        m_localizedStrings = localizedStrings;
        m_sendEmailService = sendEmailService;
        m_emailWriterFactory = emailWriterFactory;
        m_lastCacheCleanup = LocalDateTime.now();

        m_serviceProcessUser = authorizationService.getAuthenticatedServiceProcessUser();

        m_logger.info("ExtractEncryptionFailureNotification was lazily constructed");
    }

    /**
     * Either switch being off stops the whole notification. The server flag is read first, so the
     * site is only loaded when the server allows notifications.
     */
    private boolean areNotificationsEnabledOnServerAndSite(int siteId) {
        if (!m_appConfig.getBool("backgrounder.notifications_enabled")) {
            m_logger.info("Backgrounder notifications are disabled");
            return false;
        }

        ISite site = m_siteService.getSite(m_serviceProcessUser, siteId);
        if (!site.isNotificationEnabled()) {
            m_logger.info("Notifications are disabled on site {}", site.getName());
            return false;
        }

        return true;
    }

    /**
     * Per-user opt-out, checked for admins on this site and for the resource owner.
     */
    private boolean areNotificationsEnabledForUser(int userId) {
        return m_userService.getNotificationEnabledForSiteUser(m_serviceProcessUser, userId);
    }

    /**
     * Loads the global system admin list once per cache period and returns the ones who should be
     * notified for this site. Only admins who have a user account on this site with notifications
     * disabled are dropped.
     */
    private List<ISystemUser> getSystemAdminsHelper(int siteId) {
        if (m_cachedSystemAdmins == null) {
            m_cachedSystemAdmins = m_systemUserService.getSystemAdmins(m_serviceProcessUser);
            // If there is no system admin at all, this throws IllegalArgumentException; nothing in
            // this class catches it, so it propagates out of sendNotificationOnFailure.
            Preconditions.checkArgument(!m_cachedSystemAdmins.isEmpty(),
                                        "Tableau Server needs to have at least one system admin account");
        }

        List<SystemUserId> systemUserIds = m_cachedSystemAdmins.stream().map(u -> u.getSystemUserId()).collect(Collectors.toList());
        List<IUser> users = m_userService.getUsersForSystemUserIds(m_serviceProcessUser, systemUserIds);

        // system admins that have notifications disabled on this site
        Set<SystemUserId> excludeSystemIds = new HashSet<>();
        // A null result from the user service excludes nobody, so every cached system admin is
        // kept.
        if (users != null) {
            // Only users on this site count. An admin who opted out on another site still receives
            // notices for this site.
            excludeSystemIds.addAll(users.stream()
                                        .filter(u -> u.getSiteId() == siteId)
                                        .filter(u -> !areNotificationsEnabledForUser(u.getId()))
                                        .map(u -> u.getSystemUser().getSystemUserId())
                                        .collect(Collectors.toSet()));
        }

        // Filters the cached list without changing it, so the order of the cached admins is
        // preserved.
        return m_cachedSystemAdmins.stream()
                                   .filter(u -> !excludeSystemIds.contains(u.getSystemUserId()))
                                   .collect(Collectors.toList());
    }

    /**
     * System admins are notified only in a non-SaaS deployment, while getSiteAdmins works only in
     * SaaS. At most one of the two admin groups is ever non-empty.
     */
    private List<ISystemUser> getSystemAdmins(int siteId) {
        if (m_appConfig.getBool("saas.enabled")) {
            return java.util.Collections.emptyList();
        }

        if (m_cachedSystemAdminsBySite == null) {
            m_cachedSystemAdminsBySite = new HashMap<>();
        }
        // The helper runs on the first request for a site after each purge; later calls for that
        // site return the same list until the next purge.
        return m_cachedSystemAdminsBySite.computeIfAbsent(siteId, k -> getSystemAdminsHelper(k));
    }

    private List<ISystemUser> getSiteAdminsHelper(int siteId) {
        List<IUser> siteAdmins = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getSiteAdmins(m_serviceProcessUser, siteId));

        // for some reason we were unable to get any site admins
        if (siteAdmins == null) {
            return Collections.emptyList();
        }

        // Keeps site admins who have notifications enabled and converts each one to its system
        // user, which is the type that carries the email address.
        return siteAdmins.stream()
                         .filter(u -> areNotificationsEnabledForUser(u.getId()))
                         .map(u -> u.getSystemUser())
                         .collect(Collectors.toList());
    }

    private List<ISystemUser> getSiteAdmins(int siteId) {
        if (!m_appConfig.getBool("saas.enabled")) {
            return java.util.Collections.emptyList();
        }

        if (m_cachedSiteAdminsBySite == null) {
            m_cachedSiteAdminsBySite = new HashMap<>();
        }
        return m_cachedSiteAdminsBySite.computeIfAbsent(siteId, k -> getSiteAdminsHelper(k));
    }

    /**
     * Returns null when the owner no longer exists or has notifications disabled, and logs which
     * case occurred. getRecipientsHelper adds nothing for null.
     */
    private ISystemUser getResourceOwner(IContentItem resource) {
        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(m_serviceProcessUser, resource.getOwnerId()));
        if (owner != null) {
            if (areNotificationsEnabledForUser(resource.getOwnerId())) {
                return owner.getSystemUser();
            } else {
                m_logger.info("Notifications are disabled for user {} (id = {})", owner.getEmail(), owner.getId());
            }
        } else {
            m_logger.info("Owner (id = {}) for {} no longer exists", resource.getOwnerId(), getFormattedResourceInfo(resource));
        }

        return null;
    }

    /**
     * Unpacks the helper's subject, HTML, text and images; the helper's template must already be
     * built.
     */
    private void sendEmail(String orgId, String recipient, ExtractEncryptionFailureNotificationHelper notificationBody) throws Exception {
        sendNotificationEmail(
            orgId,
            notificationBody.getSubject(),
            recipient,
            notificationBody.getHtml(),
            notificationBody.getText(),
            notificationBody.getImages());
    }

    private void sendNotificationEmail(
        String orgId,
        String subject,
        String toAddress,
        String html,
        String text,
        List<ImageEmailAttachment> images) throws MessagingException {
        // The sender address always comes from the svcmonitor.notification.smtp.from_address
        // config key.
        IEmailAddress sender = m_emailWriterFactory.newAddress(m_appConfig.getString("svcmonitor.notification.smtp.from_address"));
        IEmailAddress recipient = m_emailWriterFactory.newAddress(toAddress);

        // Any failure while building or sending the email is rewrapped as MessagingException with
        // the original as its cause.
        try {
            final IEmail email = m_emailWriterFactory
                .writeEmail()
                .withOrgId(orgId)
                .withSender(sender)
                .withToRecipient(recipient)
                .withSubject(subject)
                .withHtmlBody(html)
                .withTextBody(text)
                .withAttachments(images)
                .createEmail();
            m_sendEmailService.sendEmail(email);
        } catch (Exception ex) {
            throw new MessagingException("Email failed to send", ex);
        }
    }

    /**
     * Log label with the form "<type> '<name>' (id = <id>)". For example, an item named Sales with
     * id 42 gives "... 'Sales' (id = 42)".
     */
    private static String getFormattedResourceInfo(IContentItem resource) {
        return String.format("%s '%s' (id = %d)", resource.getType(), resource.getName(), resource.getId());
    }

    /**
     * Nulling the fields is enough, because each getter recreates its map and reloads its list on
     * the next access.
     */
    private void purgeCaches(LocalDateTime now) {
        m_cachedSystemAdmins = null;
        m_cachedSiteAdminsBySite = null;
        m_cachedSystemAdminsBySite = null;
        m_lastCacheCleanup = now;
    }

    private List<ISystemUser> getRecipientsHelper(IContentItemWithEncryptableExtracts resource, boolean sendOnlyToAdmins) {
        // collect the admins and, unless only admins are wanted, the owner; duplicates by email are removed below
        List<ISystemUser> recipients = new ArrayList<>();
        recipients.addAll(getSystemAdmins(resource.getSiteId()));
        recipients.addAll(getSiteAdmins(resource.getSiteId()));

        if (!sendOnlyToAdmins) {
            ISystemUser owner = getResourceOwner(resource);
            if (owner != null) {
                recipients.add(owner);
            }
        }

        // Keeps the first user seen for each email. Admins are added before the owner, so an owner
        // who is also an admin gets one email. HashSet accepts null, so only the first recipient
        // with a null email survives.
        Set<String> emails = new HashSet<>();
        Iterator<ISystemUser> iterator = recipients.iterator();
        while (iterator.hasNext()) {
            ISystemUser user = iterator.next();
            if (emails.contains(user.getEmail())) {
                iterator.remove();
                continue;
            }

            emails.add(user.getEmail());
        }

        return recipients;
    }

    private List<ISystemUser> getRecipients(IContentItemWithEncryptableExtracts resource, boolean sendOnlyToAdmins) {
        // purge stale caches, then retrieve the list of users receiving the notification
        LocalDateTime now = LocalDateTime.now();
        // Duration.between(now, last) is negative because the last cleanup is in the past, hence
        // the abs. toMinutes truncates: an age of 5m59s gives 5 and no purge, while 6m00s gives 6
        // and a purge.
        Duration cacheAge = Duration.between(now, m_lastCacheCleanup);
        if (java.lang.Math.abs(cacheAge.toMinutes()) > m_maxCacheAgeInMinutes) {
            purgeCaches(now);
        }

        return getRecipientsHelper(resource, sendOnlyToAdmins);
    }

    /**
     * A new helper is built for each recipient, because language, time zone and footer email
     * differ per recipient. buildTemplate runs outside the try, so an exception it throws ends the
     * loop in sendNotificationOnFailure for the remaining recipients.
     */
    private void prepareEmailTemplateAndSendIt(ISystemUser recipient, IContentItemWithEncryptableExtracts resource, Date lastFailureAt) {
        ExtractEncryptionFailureNotificationHelper emailBody =
            new ExtractEncryptionFailureNotificationHelper(m_appConfig,
                                                           m_localizedStrings,
                                                           m_authorizationService,
                                                           m_systemUserService,
                                                           m_userService,
                                                           m_siteService,
                                                           m_dataConnectionService,
                                                           resource,
                                                           lastFailureAt,
                                                           recipient);
        emailBody.buildTemplate();

        try {
            // A recipient with no email is logged and skipped instead of being passed to the email
            // writer.
            if (recipient.getEmail() != null) {
                sendEmail(
                    String.valueOf(resource.getSiteId()),
                    recipient.getEmail(),
                    emailBody);
                m_logger.info("Sent extract encryption failure notification for {} to {}",
                              getFormattedResourceInfo(resource),
                              recipient.getEmail());
            } else {
                m_logger.warn(
                    "Cannot send extract encryption failure notification for {} to user id={}, email is null",
                    getFormattedResourceInfo(resource),
                    recipient.getId());
            }
        } catch (Exception e) {
            // The exception is passed as the trailing argument after the placeholder values, so
            // SLF4J logs its stack trace. The loop then continues with the next recipient.
            m_logger.error("Failed to send email on extract encryption failure for {}",
                           getFormattedResourceInfo(resource),
                           e);
        }
    }

    /**
     * Entry point. It sends one email per eligible recipient, one after another on the caller's
     * thread, and returns early if notifications are disabled or there are no recipients.
     */
    public void sendNotificationOnFailure(IContentItemWithEncryptableExtracts resource,
                                          Date lastFailureAt,
                                          boolean sendOnlyToAdmins) {
        if (!areNotificationsEnabledOnServerAndSite(resource.getSiteId())) {
            m_logger.info("Notifications are disabled. Skipping notification for {}",
                          getFormattedResourceInfo(resource));
            return;
        }

        // Purges stale caches as a side effect, and can throw if the server has no system admin.
        List<ISystemUser> recipients = getRecipients(resource, sendOnlyToAdmins);
        if (recipients.isEmpty()) {
            m_logger.info("No eligible recipients. Skipping notification for {}",
                          getFormattedResourceInfo(resource));
            return;
        }

        for (ISystemUser recipient : recipients) {
            prepareEmailTemplateAndSendIt(recipient, resource, lastFailureAt);
        }
    }
}

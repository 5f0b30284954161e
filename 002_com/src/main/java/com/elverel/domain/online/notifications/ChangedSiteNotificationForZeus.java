/*
 * Turns site create, update and delete events into resource change notifications for Zeus. Each of
 * the three public callbacks passes its operation to sendSiteNotification, with null for the side
 * that does not exist. sendSiteNotification checks two configuration flags and builds the operatee
 * from the new site, or from the old one on delete. It builds the operator from the actor and the
 * actor's site, flattens each present site into an attribute map, and passes one
 * ResourceChangeNotification to the notifier. Errors anywhere in that path are logged and not
 * rethrown, so callers never see a failure.
 */
package com.elverel.domain.online.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.online.notifications.ResourceChangeNotification.Operation;
import com.elverel.domain.online.notifications.ResourceChangeNotification.Resource;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "saas.enabled")
public class ChangedSiteNotificationForZeus
implements IChangedSiteNotification {
    private final IAppConfig m_app;
    private final IResourceChangeNotifier m_notifier;
    @Autowired
    ISiteService m_siteService;

    @Autowired
    public ChangedSiteNotificationForZeus(IAppConfig app, IResourceChangeNotifier notifier) {
        m_app = app;
        m_notifier = notifier;
    }

    @Override
    @Instrumented("changedSiteNotificationForZeus.siteCreated")
    public void siteCreated(IAuthenticatedUser actor, ISite newSite) {
        sendSiteNotification(Operation.CREATE, actor, null, newSite);
    }

    @Override
    @Instrumented("changedSiteNotificationForZeus.siteDeleted")
    public void siteDeleted(IAuthenticatedUser actor, ISite oldSite) {
        sendSiteNotification(Operation.DELETE, actor, oldSite, null);
    }

    @Override
    @Instrumented("changedSiteNotificationForZeus.siteUpdated")
    public void siteUpdated(IAuthenticatedUser actor, ISite oldSite, ISite newSite) {
        sendSiteNotification(Operation.UPDATE, actor, oldSite, newSite);
    }

    private static final String AUTHORING_ENABLED = "authoring_enabled";
    private static final String CONTENT_ADMIN_MODE = "content_admin_mode";
    private static final String CUSTOM_SUBSCRIPTIONS_EMAIL = "custom_subscriptions_email";
    private static final String CUSTOM_SUBSCRIPTIONS_FOOTER = "custom_subscriptions_footer";
    private static final String ID = "id";
    private static final String LUID = "luid";
    private static final String METRICS_ENABLED = "metrics_enabled";
    private static final String NAME = "name";
    private static final String SHEET_IMAGE_ENABLED = "sheet_image_enabled";
    private static final String STATUS = "status";
    private static final String STORAGE_QUOTA = "storage_quota";
    private static final String SUBSCRIPTIONS_ENABLED = "subscriptions_enabled";
    private static final String URL_NAMESPACE = "url_namespace";
    private static final String USER_QUOTA = "user_quota";

    /**
     * A decimal megabyte, 1,000,000 bytes, not 1,048,576.
     */
    private static final long ONE_MB = 1000 * 1000;

    /**
     * Leaves the key out entirely when the value is null, so the map holds no null values and
     * absent data shows as a missing key.
     */
    private void putIfNotNull(Map<String, Object> attributes, String key, Object value) {
        if (null != value) {
            attributes.put(key, value);
        }
    }

    // Zeus needs site attributes, so send them.
    // Missing quotas are sent as really large values so Zeus treats them as unlimited.
    private Map<String, Object> getAttributesForZeus(ISite site) {
        Map<String, Object> attributes = new HashMap<>();
        putIfNotNull(attributes, AUTHORING_ENABLED, site.isAuthoringEnabled());
        putIfNotNull(attributes, CONTENT_ADMIN_MODE, site.getContentAdminMode());
        putIfNotNull(attributes, CUSTOM_SUBSCRIPTIONS_EMAIL, site.getCustomReplyToEmail());
        putIfNotNull(attributes, CUSTOM_SUBSCRIPTIONS_FOOTER, site.getCustomEmailFooter());
        putIfNotNull(attributes, ID, site.getId());
        putIfNotNull(attributes, LUID, site.getLuid());
        putIfNotNull(attributes, METRICS_ENABLED, site.isMetricsEnabled());
        putIfNotNull(attributes, NAME, site.getName());
        putIfNotNull(attributes, SHEET_IMAGE_ENABLED, site.isSheetImageEnabled());
        putIfNotNull(attributes, STATUS, site.getStatus());

        // Set the storage quota
        Long storageQuota = site.getStorageQuota();
        // A null quota becomes the large unlimited value before conversion, so storage_quota is
        // always present in the map. After rounding it comes to roughly ten million MB.
        if (storageQuota == null) {
            storageQuota = UNLIMITED_STORAGE_QUOTA_FOR_ZEUS_BYTES;
        }
        attributes.put(STORAGE_QUOTA, roundedMegabytesFromBytes(storageQuota));

        putIfNotNull(attributes, SUBSCRIPTIONS_ENABLED, site.isSubscriptionsEnabled());
        putIfNotNull(attributes, URL_NAMESPACE, site.getUrlNamespace());

        // Set the user quota
        Integer numUsersQuota = site.getUserQuota();
        // Unlike storage, the user quota is sent as a raw count with no unit conversion. Like
        // storage, it is always present.
        if (numUsersQuota == null) {
            numUsersQuota = UNLIMITED_NUM_USERS_QUOTA_FOR_ZEUS;
        }
        attributes.put(USER_QUOTA, numUsersQuota);

        return attributes;
    }

    /**
     * Zeus accepts storage quota and we use bytes in our database for storage.  We need to do
     * the conversion from bytes to megabytes, rounding to the nearest megabyte in the
     * process, returning a long.
     */
    private long roundedMegabytesFromBytes(long bytes) {
        // Conversion from bytes to MB, rounded to the nearest MB. Quota values may be zero
        // but non-zero bytes should round up to at least 1MB.
        long roundMB = Math.round(((float)bytes) / ONE_MB);
        // Examples: 1,500,000 bytes gives 1.5 and rounds to 2; 400,000 bytes gives 0.4, rounds to
        // 0 and is raised to 1; 0 bytes stays 0. The division is done in float, so very large byte
        // counts lose precision before rounding.
        return bytes == 0 ? 0L : Math.max(roundMB, 1);
    }

    // Zeus would read a missing quota as a finite value, so an unlimited quota is sent
    // as a really large number instead.
    private static final Long UNLIMITED_STORAGE_QUOTA_FOR_ZEUS_BYTES = 9999999999999L;
    /**
     * Sent as user_quota whenever the site has no user quota.
     */
    private static final Integer UNLIMITED_NUM_USERS_QUOTA_FOR_ZEUS = 999999;

    private void sendSiteNotification(Operation operation, IAuthenticatedUser actor, ISite oldSite,
            ISite newSite) {
        try {
            Boolean shouldNotify = m_app.getBool("wgserver.resource_notifications");
            Boolean blockUselessNotification =
                    m_app.getBool("wgserver.block_useless_site_notification");
            // Both flags are read on every call. Nothing is sent when resource notifications are
            // off or when the block-useless-site flag is on. The block flag suppresses every site
            // notification, not only unchanged ones. A null flag value fails on unboxing and ends
            // in the catch block below.
            if (!shouldNotify || blockUselessNotification) {
                return;
            }
            // With neither site given there is nothing to describe, so the method returns without
            // notifying.
            if (null == oldSite && null == newSite) {
                return;
            } else if (null != oldSite && null != newSite
                    && !oldSite.getLuid().equals(newSite.getLuid())) {
                // An update whose two sites have different LUIDs is rejected. The exception is
                // caught below and only logged, so nothing is sent.
                throw new IllegalArgumentException("old and new sites have different LUIDs");
            }
            // Deletes have no new site, so the operatee falls back to the old one.
            Resource operatee = Resource
                    .createFromSite(null == newSite ? oldSite : newSite);
            // The operator's site is looked up from the actor through the site service and does
            // not depend on the site being changed.
            ISite site = m_siteService.getSite(actor);
            Resource operator = Resource.createOperator(actor.getUser(), site);
            // For CREATE the old attributes stay null and for DELETE the new attributes stay null.
            // Note the constructor takes new attributes before old.
            Map<String, Object> oldAttributes = null;
            if (null != oldSite) {
                oldAttributes = getAttributesForZeus(oldSite);
            }
            Map<String, Object> newAttributes = null;
            if (null != newSite) {
                newAttributes = getAttributesForZeus(newSite);
            }

            ResourceChangeNotification note = new ResourceChangeNotification(operatee, operator,
                    operation, newAttributes, oldAttributes);

            m_notifier.notifyResourceChange(note);
        } catch (Exception e) {
            // Logs only the exception message, without the stack trace.
            org.slf4j.Logger logger = LoggerFactory
                    .getLogger(ChangedSiteNotificationForZeus.class);
            logger.error("Unable to notify Zeus due to exception: " + e.getMessage());
        }
    }

}

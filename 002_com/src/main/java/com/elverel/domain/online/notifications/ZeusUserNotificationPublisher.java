/*
 * Publishes user create, update and delete events to the message bus as SiteUserChangeNotification
 * protobuf messages, but only while an app-config flag or a feature-service flag is on. notify
 * picks the changed user, enters that user's site scope through the single-site query handler, and
 * calls sendNotification there. sendNotification picks a builder by action type and publishes the
 * result to TOPIC_NAME. A builder returns null when a required field is missing or the user name
 * is excluded, and then nothing is published and only a warning is logged. An update is published
 * only when role or domain differ between the old and new state.
 */
package com.elverel.domain.online.notifications;

import com.google.common.collect.ImmutableSet;
import com.google.protobuf.Any;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.sus.SiteUserChangeNotification;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IDomain;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.service.observers.IUserChangeMetadata;
import com.elverel.domain.user.service.observers.IUserChangesObserver;

import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends Zeus User Change Notifications to MessageBus (if AppConfig or the
 * feature service allows).
 */
@Component
@ConditionalOnAppConfiguration(key = "saas.enabled")
public class ZeusUserNotificationPublisher implements IUserChangesObserver {

    /**
     * Used to log skipped notifications and, with the exception, any failure while building or
     * publishing.
     */
    private final Logger m_logger = LoggerFactory.getLogger(ZeusUserNotificationPublisher.class);

    /**
     * Assigned only in the two constructors and written into the instance id field of every
     * notification built.
     */
    private String m_logicalServerInstanceId;

    private final IFeatureActivationService m_featureService;

    /**
     * Read on each notify call for the publishing flag, not cached.
     */
    private final IAppConfig m_appConfig;

    private final ISiteService m_siteService;

    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Every notification is published to this one topic; public so other code can refer to the
     * same name.
     */
    public static final String TOPIC_NAME = "site-user-event-topic";

    /**
     * Feature-service key; isMessageBusEnabled checks it with a default of false.
     */
    private static final String LD_SEND_USER_EVENT_TO_MESSAGEBUS = "SendUserEventToMessageBus";

    /**
     * App-config key; if this is true, publishing happens whatever the feature flag says.
     */
    private static final String APP_SEND_USER_EVENT_TO_MESSAGEBUS = "wgserver.send_user_event_to_messagebus";

    /**
     * Read only by the autowired constructor; the other constructor takes the instance id as a
     * parameter.
     */
    private static final String LOGICAL_SERVER_INSTANCE_ID = "saas.logical_server_instance_id";

    private static final String U_SITE_ROLE = "site_role";

    private static final String SU_AUTH_USER_ID = "auth_user_id";

    private static final String SU_DOMAIN = "domain";

    private static final String SU_NAME = "name";

    /**
     * System-user names for which no notification is built, for create, update or delete. Matching
     * is exact and case-sensitive, since it uses String equality through Set.contains.
     */
    private static final Set<String> UNSUPPORTED_USERS = ImmutableSet.of("guest", "_system",
            "svc-account-one@corp.example", "svc-account-two@corp.example");

    /**
     * Spring uses this constructor and reads the instance id from app config once, at construction
     * time.
     */
    @Autowired
    public ZeusUserNotificationPublisher(IFeatureActivationService featureService, IAppConfig appConfig,
            ISingleSiteQueryHandler singleSiteQueryHandler, ISiteService siteService) {
        this.m_featureService = featureService;
        this.m_singleSiteQueryHandler = singleSiteQueryHandler;
        this.m_appConfig = appConfig;
        this.m_siteService = siteService;

        this.m_logicalServerInstanceId = appConfig.getString(LOGICAL_SERVER_INSTANCE_ID);
    }

    /**
     * Not autowired, so the caller passes the instance id directly and LOGICAL_SERVER_INSTANCE_ID
     * is not read.
     */
    public ZeusUserNotificationPublisher(IFeatureActivationService featureService, IAppConfig appConfig,
            ISingleSiteQueryHandler singleSiteQueryHandler, ISiteService siteService, String instanceId) {
        this.m_featureService = featureService;
        this.m_singleSiteQueryHandler = singleSiteQueryHandler;
        this.m_appConfig = appConfig;
        this.m_siteService = siteService;

        this.m_logicalServerInstanceId = instanceId;
    }

    @Override
    public void notify(IUserChangeMetadata metadata) {
        // The flags are checked before anything else, so when both are off no user state or site
        // is touched.
        if (isMessageBusEnabled()) {
            // Prefers the old state, falling back to the new one. A create has only a new state
            // and a delete only an old one, so both resolve to the user whose site id scopes the
            // query.
            IUser user = metadata.getOldUserState().orElse(metadata.getNewUserState().orElse(null));
            // sendNotification runs inside the single-site query for that user's site. The lambda
            // returns null only because the handler expects a result, and that result is ignored.
            m_singleSiteQueryHandler.makeSingleSiteQuery(user.getSiteId(), () -> {
                sendNotification(metadata);
                return null;
            });
        }
    }

    private boolean isMessageBusEnabled() {
        boolean appFlag = m_appConfig.getBool(APP_SEND_USER_EVENT_TO_MESSAGEBUS);
        boolean ldFlag = m_featureService.isFeatureActive(LD_SEND_USER_EVENT_TO_MESSAGEBUS, false);
        return appFlag || ldFlag;
    }

    /**
     * Public, and it does not check the publishing flags itself, so a direct caller bypasses
     * isMessageBusEnabled.
     */
    public void sendNotification(IUserChangeMetadata metadata) {
        SiteUserChangeNotification notification = null;
        try {
            switch (metadata.getActionType()) {
                case CREATE:
                    notification = getCreateUserNotification(metadata);
                    break;
                case UPDATE:
                    notification = getUpdateUserNotification(metadata);
                    break;
                case DELETE:
                    notification = getDeleteUserNotification(metadata);
                    break;
                // For other action types notification stays null, so the else branch below also
                // logs a second warning.
                default:
                    m_logger.warn("Ignoring notification because it was not a relevant action type: {}", metadata.getActionType());
            }
            if (null != notification) {
                // The client is looked up by this class's name. Any.pack wraps the message with
                // its type URL so consumers can unpack it.
                MessageBusClient.getInstance(ZeusUserNotificationPublisher.class.getName())
                        .publish(TOPIC_NAME, Any.pack(notification));
            } else {
                m_logger.warn("Can't send an incomplete user change notification to MessageBus: {}", metadata.toString());
            }
        } catch (Exception e) {
            m_logger.error("Cannot send a user notification to MessageBus", e);
        }
    }

    /**
     * Create uses the new state only. It needs a site luid, user luid, role, domain and an allowed
     * user name; the auth user id is optional.
     */
    private SiteUserChangeNotification getCreateUserNotification(IUserChangeMetadata metadata) {
        IUser user = Objects.requireNonNull(metadata.getNewUserState().orElse(null));

        if (user == null) {
            return null;
        }

        String serverSiteId = getServerSiteId(user);
        if (serverSiteId == null) {
            return null;
        }

        String serverSiteUserId = user.getLuid();
        if (serverSiteUserId == null) {
            return null;
        }

        String roleName = getRoleName(user);
        if (roleName == null) {
            return null;
        }

        String domain = getDomainName(user);
        if (domain == null) {
            return null;
        }

        String userName = getUserName(user);
        if (userName == null || UNSUPPORTED_USERS.contains(userName)) {
            return null;
        }

        SiteUserChangeNotification.Builder builder = SiteUserChangeNotification.newBuilder().
                setOperation(SiteUserChangeNotification.OperationType.CREATE).
                setServerSiteId(serverSiteId).
                setServerSiteUserId(serverSiteUserId).
                setUserName(userName).
                setRole(roleName).
                setTimestamp(OffsetDateTime.now().toString()).
                setDomain(domain).
                setInstanceId(m_logicalServerInstanceId);

        // Set only when present, because protobuf string setters throw NullPointerException on
        // null.
        String authUserId = getAuthUserId(user);
        if (authUserId != null) {
            builder.setUserAuthId(authUserId);
        }

        SiteUserChangeNotification notification = builder.build();
        return notification;
    }

    /**
     * Update builds a full snapshot of each state and compares the two, rather than inspecting the
     * metadata for what changed.
     */
    private SiteUserChangeNotification getUpdateUserNotification(IUserChangeMetadata metadata) {
        IUser newUser = Objects.requireNonNull(metadata.getNewUserState().orElse(null));
        IUser oldUser = Objects.requireNonNull(metadata.getOldUserState().orElse(null));

        if (null == oldUser && null == newUser) {
            return null;
        }

        // Each snapshot gets its own timestamp, which is harmless because the comparison only
        // looks at role and domain.
        SiteUserChangeNotification oldUserNotification = buildUpdateUserNotification(oldUser);
        SiteUserChangeNotification newUserNotification = buildUpdateUserNotification(newUser);

        // Example: if the role changes and the domain stays the same, the new snapshot is
        // returned. If only the user name changes, null is returned and sendNotification logs the
        // incomplete-notification warning. An excluded or incomplete user on either side also
        // yields null.
        if (updateNotificationIsNeeded(oldUserNotification, newUserNotification)) {
            return newUserNotification;
        }

        return null;
    }

    /**
     * Determine if the notification is needed to be sent out, i.e. if the role
     * or domain of the user changed.
     * @param oldNotification previous serialised state of the user
     * @param newNotification new state of the user to be serialised.
     * @return true if we should send a notification to the message bus. False otherwise.
     */
    private boolean updateNotificationIsNeeded(SiteUserChangeNotification oldNotification,
                                                SiteUserChangeNotification newNotification) {
        // If either snapshot could not be built, a change cannot be established, so nothing is
        // sent.
        if (oldNotification == null || newNotification == null) {
            return false;
        } else if (!oldNotification.getRole().equals(newNotification.getRole()) ||
                !oldNotification.getDomain().equals(newNotification.getDomain())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the same required-field checks as create, but stamps the UPDATE operation. The
     * builder's setter order has no effect on the message.
     */
    private SiteUserChangeNotification buildUpdateUserNotification(IUser user) {
        String serverSiteId = getServerSiteId(user);
        if (serverSiteId == null) {
            return null;
        }

        String serverSiteUserId = user.getLuid();
        if (serverSiteUserId == null) {
            return null;
        }

        String roleName = getRoleName(user);
        if (roleName == null) {
            return null;
        }

        String domain = getDomainName(user);
        if (domain == null) {
            return null;
        }

        String userName = getUserName(user);
        if (userName == null || UNSUPPORTED_USERS.contains(userName)) {
            return null;
        }

        SiteUserChangeNotification.Builder builder = SiteUserChangeNotification.newBuilder()
                .setRole(roleName)
                .setOperation(SiteUserChangeNotification.OperationType.UPDATE)
                .setServerSiteId(serverSiteId)
                .setServerSiteUserId(serverSiteUserId)
                .setTimestamp(OffsetDateTime.now().toString())
                .setDomain(domain)
                .setUserName(userName)
                .setInstanceId(m_logicalServerInstanceId);

        String authUserId = getAuthUserId(user);
        if (authUserId != null) {
            builder.setUserAuthId(authUserId);
        }

        SiteUserChangeNotification notification = builder.build();
        return notification;
    }

    /**
     * Delete uses the old state. It neither requires nor sets role or domain, so a user lacking
     * those still produces a delete message.
     */
    private SiteUserChangeNotification getDeleteUserNotification(IUserChangeMetadata metadata) {
        IUser user = Objects.requireNonNull(metadata.getOldUserState().orElse(null));
        String serverSiteId = getServerSiteId(user);
        if (serverSiteId == null) {
            return null;
        }

        String serverSiteUserId = user.getLuid();
        if (serverSiteUserId == null) {
            return null;
        }

        String userName = getUserName(user);
        if (userName == null || UNSUPPORTED_USERS.contains(userName)) {
            return null;
        }

        SiteUserChangeNotification.Builder builder = SiteUserChangeNotification.newBuilder()
                .setOperation(SiteUserChangeNotification.OperationType.DELETE)
                .setServerSiteId(serverSiteId)
                .setServerSiteUserId(serverSiteUserId)
                .setTimestamp(OffsetDateTime.now().toString())
                .setInstanceId(m_logicalServerInstanceId)
                .setUserName(userName);

        String authUserId = getAuthUserId(user);
        if (authUserId != null) {
            builder.setUserAuthId(authUserId);
        }

        SiteUserChangeNotification notification = builder.build();
        return notification;
    }

    /**
     * A site id of 0 is treated as no site and skips the lookup. Otherwise getSite is given the
     * user, not the id.
     */
    private String getServerSiteId(IUser user) {
        ISite site = user.getSiteId() != 0 ? m_siteService.getSite(user) : null;
        return site != null ? site.getLuid() : null;
    }

    /**
     * Returns the role's string identifier; a user without a role makes every create and update
     * builder return null.
     */
    private String getRoleName(IUser user) {
        SiteRole role = user.getSiteRole();
        return role != null ? role.getStrIdentifier() : null;
    }

    /**
     * With no system user the name is null, which stops all three builders.
     */
    private String getUserName(IUser user) {
        ISystemUser systemUser = user.getSystemUser();
        return systemUser != null ? systemUser.getName() : null;
    }

    /**
     * Returns null when there is no system user or the system user has no auth id; callers treat
     * that as optional.
     */
    private String getAuthUserId(IUser user) {
        String authUserId = null;
        ISystemUser systemUser = user.getSystemUser();
        if (systemUser != null) {
            authUserId = systemUser.getAuthUserId();
        }
        return authUserId;
    }

    /**
     * Returns null if either the system user or its domain is absent; create and update then
     * return null.
     */
    private String getDomainName(IUser user) {
        String domainName = null;
        ISystemUser systemUser = user.getSystemUser();
        if (systemUser != null) {
            IDomain domain = systemUser.getDomain();
            domainName = domain != null ? domain.getName() : null;
        }
        return domainName;
    }

}

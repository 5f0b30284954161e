/*
 * Turns user create, update and delete events into resource change notifications for Zeus,
 * dropping updates Zeus does not need. Each callback reaches sendUserNotification, which checks
 * the resource notification flag and flattens the old and new users into attribute maps, looking
 * up group membership as the actor. It asks isImportantChange whether the difference matters, then
 * resolves the operatee and operator sites and hands one notification to the notifier. Bulk
 * updates are paired by user id and sent one at a time. Any exception is logged and dropped.
 */
package com.elverel.domain.online.notifications;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.online.notifications.ResourceChangeNotification.Operation;
import com.elverel.domain.online.notifications.ResourceChangeNotification.Resource;
import com.elverel.domain.online.user.ZeusSiteRole;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ILicensingRole;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "saas.enabled")
public class ChangedUserNotificationForZeus implements IChangedUserNotification {
    final Logger m_logger = LoggerFactory.getLogger(ChangedUserNotificationForZeus.class);
    private final IAppConfig m_app;
    private final IResourceChangeNotifier m_notifier;
    @Autowired
    IGroupService m_groupService;
    @Autowired
    ISiteService m_siteService;
    private static final String U_DOMAIN = "domain";
    private static final String U_EXTRACTS_REQUIRED = "extracts_required";
    private static final String U_GROUP_IDS = "group_ids";
    private static final String U_LOGIN_AT = "login_at";
    private static final String U_LUID = "luid";
    private static final String U_ROW_LIMIT = "row_limit";
    private static final String U_SITE_ROLE = "site_role";
    private static final String U_STORAGE_LIMIT = "storage_limit";
    private static final String U_SYSTEM_ADMIN_AUTO = "system_admin_auto";

    @Autowired
    public ChangedUserNotificationForZeus(IAppConfig app, IResourceChangeNotifier notifier) {
        m_app = app;
        m_notifier = notifier;
    }

    @Override
    @Instrumented("changedUserNotificationForZeus.userCreated")
    public void userCreated(IAuthenticatedUser actor, IUser newUser) {
        sendUserNotification(Operation.CREATE, actor, null, newUser);
    }

    @Override
    @Instrumented("changedUserNotificationForZeus.userDeleted")
    public void userDeleted(IAuthenticatedUser actor, IUser oldUser) {
        sendUserNotification(Operation.DELETE, actor, oldUser, null);
    }

    @Override
    @Instrumented("changedUserNotificationForZeus.userUpdated")
    public void userUpdated(IAuthenticatedUser actor, IUser oldUser, IUser newUser) {
        sendUserNotification(Operation.UPDATE, actor, oldUser, newUser);
    }

    @Override
    @Instrumented("changedUserNotificationForZeus.usersUpdated")
    public void usersUpdated(
            IAuthenticatedUser actor,
            Collection<IUser> oldUsers,
            Collection<IUser> newUsers) {
        // Pairs users by id. If newUsers repeats an id, the last one wins, and new users with no
        // old counterpart are not reported.
        Map<Integer, IUser> newUserMap = new HashMap<Integer, IUser>();
        for (IUser newUser : newUsers) {
            newUserMap.put(newUser.getId(), newUser);
        }
        for (IUser oldUser : oldUsers) {
            // An old user whose id has no match in newUsers gets a null new user. The call still
            // carries UPDATE, but with no new attributes isImportantChange treats it as important
            // and the old user becomes the operatee.
            this.userUpdated(actor, oldUser, newUserMap.get(oldUser.getId()));
        }
    }

    private void putIfNotNull(Map<String, Object> attributes, String key, Object value) {
        if (null != value) {
            attributes.put(key, value);
        }
    }
    
    // Changes limited to these attributes don't trigger a notification.
    private static final Set<String> NOT_IMPORTANT_ATTRIBUTES =
        ImmutableSet.of(U_LOGIN_AT, U_SYSTEM_ADMIN_AUTO, U_EXTRACTS_REQUIRED);
    /**
     * When the block-useless-user flag is on, an update is sent only if at least one of these
     * attributes changed.
     */
    private static final Set<String> USEFUL_ZEUS_ATTRIBUTES =
        ImmutableSet.of(
            U_SITE_ROLE, U_GROUP_IDS, U_LUID, U_DOMAIN);
    private static final String SU_AUTH_USER_ID = "auth_user_id";
    private static final String SU_DOMAIN = "domain";
    private static final String SU_FRIENDLY_NAME = "friendly_name";
    private static final String SU_NAME = "name";

    private Map<String, Object> getAttributesForZeus(IAuthenticatedUser actor, IUser user)  {
        Map<String, Object> attributes = new HashMap<>();
        putIfNotNull(attributes, U_EXTRACTS_REQUIRED, user.getExtractsRequired());

        // Don't send an empty list of user groups
        List<IGroup> userGroups = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_groupService.getGroupsForUser(actor, user.getId()));
        // Group lookups run as the actor, wrapped by CheckedExceptionHandler. The ids keep the
        // service's order, which matters later because list equality is order-sensitive when the
        // maps are compared.
        List<Integer> userGroupIds = new ArrayList<Integer>(userGroups.size());
        for (IGroup g : userGroups) {
            userGroupIds.add(Integer.valueOf(g.getId()));
        }
        // A user in no groups gets no group_ids key at all, so a move from some groups to none
        // shows up as the key disappearing.
        if (!userGroupIds.isEmpty()) {
            attributes.put(U_GROUP_IDS, userGroupIds);
        }
        putIfNotNull(attributes, U_LOGIN_AT, user.getLoginAt());
        putIfNotNull(attributes, U_LUID, user.getLuid());
        putIfNotNull(attributes, U_ROW_LIMIT, user.getRowLimit());

        SiteRole role = user.getSiteRole();
        if (null != role) {
            // The site role is translated to its Zeus name through ZeusSiteRole instead of being
            // sent as the local enum.
            attributes.put(U_SITE_ROLE, ZeusSiteRole.fromSiteRole(role).getZeusName());
        }

        putIfNotNull(attributes, U_STORAGE_LIMIT, user.getStorageLimit());
        putIfNotNull(attributes, U_SYSTEM_ADMIN_AUTO, user.getSystemAdminAuto());


        ISystemUser systemUser = user.getSystemUser();
        // Account fields come from the system user when one exists. The domain is sent by its name
        // and omitted when absent.
        if (null != systemUser) {
            putIfNotNull(attributes, SU_AUTH_USER_ID, systemUser.getAuthUserId());
            putIfNotNull(attributes, SU_FRIENDLY_NAME, systemUser.getFriendlyName());
            putIfNotNull(attributes, SU_NAME, systemUser.getName());
            putIfNotNull(attributes, U_DOMAIN, systemUser.getDomain() != null 
                    ? systemUser.getDomain().getName() : null);
        }
        return attributes;
    }

    @Deprecated
    private String deprecatedGetNameFromLicensingRole(ILicensingRole licRole) {
        return licRole.getName();
    }

    // Any exception is caught and logged rather than passed on to the caller.
    private void sendUserNotification(Operation operation, IAuthenticatedUser actor,
            IUser oldUser, IUser newUser) {
        try {
            Boolean shouldNotify = m_app.getBool("wgserver.resource_notifications");
            if (!shouldNotify) {
                return;
            }
            // With no user on either side there is nothing to report.
            if (null == oldUser && null == newUser) {
                return;
            }
            Map<String, Object> oldAttributes = null;
            if (null != oldUser) {
                oldAttributes = getAttributesForZeus(actor, oldUser);
            }

            Map<String, Object> newAttributes = null;
            if (null != newUser) {
                newAttributes = getAttributesForZeus(actor, newUser);
            }
            // Both attribute maps are built before this check because the check compares them.
            // Group lookups therefore run even for updates that end up suppressed.
            if (!isImportantChange(oldAttributes, newAttributes)) {
                return;
            }
            IUser operateeUser = (null == newUser ? oldUser : newUser);
            // A site id of 0 skips the site lookup and passes a null site to the resource builder.
            ISite operateeSite =
                operateeUser.getSiteId() != 0
                    ? m_siteService.getSite(operateeUser)
                    : null;
            Resource operatee = Resource.createFromUser(operateeUser, operateeSite);

            IUser operatorUser = actor.getUser();
            // The same rule applies to the actor's own user: a site id of 0 leaves the operator
            // site null.
            ISite operatorSite =
                    operatorUser.getSiteId() != 0
                        ? m_siteService.getSite(operatorUser)
                        : null;
            Resource operator = Resource.createOperator(
                    operatorUser, operatorSite);

            ResourceChangeNotification note =
                    new ResourceChangeNotification(operatee, operator, operation, newAttributes,
                    oldAttributes);
            m_notifier.notifyResourceChange(note);
        } catch (Exception e) {
            // Only the message is logged, with no stack trace, and the caller sees no error.
            m_logger.error("Unable to notify Zeus due to exception: " + e.getMessage());
        }
    }

    private boolean isImportantChange(Map<String, Object> oldAttributes,
        Map<String, Object> newAttributes) {
        // Creations and deletions are always important.
        if (oldAttributes == null || newAttributes == null) {
            return true;
        }

        // Collects every key whose value differs or that exists on only one side. Example: old
        // {login_at=t1, luid=a} and new {login_at=t2, luid=a} give {login_at}.
        MapDifference<String, Object> changes = Maps.difference(oldAttributes, newAttributes);
        Set<String> changedAttributes = new ImmutableSet.Builder<String>()
                .addAll(changes.entriesDiffering().keySet())
                .addAll(changes.entriesOnlyOnLeft().keySet())
                .addAll(changes.entriesOnlyOnRight().keySet())
                .build();
        // containsAll on an empty set is true, so an update with no attribute differences is also
        // suppressed here. Continuing the example, {login_at} is within the unimportant set, so
        // nothing is sent.
        if (NOT_IMPORTANT_ATTRIBUTES.containsAll(changedAttributes)) {
            m_logger.debug("Only non-important attributes have changed, "
                + "not sending notifications: " + changedAttributes);
            return false;
        }

        Boolean blockUselessNotification = m_app.getBool("wgserver.block_useless_user_notification");
        // With the block flag off, any change outside the unimportant set is sent. With it on, a
        // change to row_limit alone, for instance, is suppressed below.
        if (blockUselessNotification == false) return true;
        for (String attribute : USEFUL_ZEUS_ATTRIBUTES) {
            if (changedAttributes.contains(attribute)) {
                m_logger.debug("There is a user attribute modified for Zeus: " + attribute);
                return true;
            }
        }
        m_logger.debug("There is no useful user attributes changed for Zeus: " + changedAttributes);
        return false;
    }

}

/*
 * Listens to user change events and clears stored Slack user mappings when a user is deleted or a
 * user's email changes. notify stops at once when the event has no old user state, or when the
 * "UserNotificationSlackChannel" feature is off for the site of that old state. A deletion resets
 * the mapping of the deleted user. An update compares the old and new emails without regard to
 * case. When they differ, or the new email is null, it loads every user tied to the old user's
 * system user id, acting as the site's service process user, and resets each of those mappings at
 * that user's own site. Each reset runs through the cross-site query handler.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.slack.interfaces.ISlackUserMappingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.service.observers.IUserChangeMetadata;
import com.elverel.domain.user.service.observers.IUserChangesObserver;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SlackUserObserver implements IUserChangesObserver {
    /**
     * The same flag name that SlackDependencyMeta checks globally; here it is checked for one
     * site.
     */
    static final String SLACK_FF = "UserNotificationSlackChannel";

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final ISlackUserMappingService m_slackUserMappingService;
    private final IFeatureActivationService m_featureActivationService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public SlackUserObserver(final IAuthorizationService authorizationService,
                             final IUserService userService,
                             final ISlackUserMappingService slackUserMappingService,
                             final IFeatureActivationService featureActivationService,
                             final ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_slackUserMappingService = slackUserMappingService;
        m_featureActivationService = featureActivationService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    @Override
    public void notify(final IUserChangeMetadata metadata) {
        final Optional <IUser> oldState = metadata.getOldUserState();

        // Without an old state there is no site to check and no user to reset, so the event is
        // ignored, whatever its action type.
        if (oldState.isEmpty()) {
            return;
        }

        // The feature check uses the site the user belonged to before the change.
        final int siteId = oldState.get().getSiteId();

        if (!isFeatureActive(siteId)) {
            return;
        }

        switch(metadata.getActionType()) {
            case DELETE:
                // Safe to call get() here, because the empty case already returned above.
                final IUser deletedUser = metadata.getOldUserState().get();
                m_logger.info("Deleting Slack ID for user with id {} as the user is deleted by user {}",
                        deletedUser.getId(), getActor(metadata));
                // The reset runs inside the lambda passed to the handler together with a
                // descriptive label, not directly on this thread's call path.
                m_crossSiteQueryHandler.makeCrossSiteQuery("May have to get user across site",
                        () -> resetIdOfUser(siteId, deletedUser.getId()));
                break;
            case UPDATE:
                IUser oldUser = metadata.getOldUserState().get();
                // Read without a presence check, so an UPDATE event must carry a new state as well
                // as an old one.
                IUser newUser = metadata.getNewUserState().get();
                String oldEmail = oldUser.getEmail();
                String newEmail = newUser.getEmail();

                if (newEmail == null || !newEmail.equalsIgnoreCase(oldEmail)) {
                    // The lookup runs as the site's service process user, not as the actor who
                    // made the change.
                    IAuthenticatedUser processUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
                    Collection<SystemUserId> systemUserIds = Arrays.asList(oldUser.getSystemUser().getSystemUserId());
                    // Can return users on several sites that share the system user. Each one is
                    // reset at its own site id, while the feature flag was checked only for the
                    // old user's site.
                    List<IUser> users = m_userService.getUsersForSystemUserIds(processUser, systemUserIds);
                    for (IUser user: users) {
                        m_logger.info("Deleting Slack ID for user with id {} as the user's email is updated by user {}",
                                user.getId(), getActor(metadata));
                        m_crossSiteQueryHandler.makeCrossSiteQuery("Need to get user across site",
                                () -> resetIdOfUser(user.getSiteId(), user.getId()));
                    }
                }
                break;
            // Other action types leave Slack mappings untouched.
            default:
                break;
        }
    }

    private void resetIdOfUser(final int siteId, final int userId) {
        m_slackUserMappingService.resetIdOfUser(siteId, userId);
    }

    private boolean isFeatureActive(final int siteId) {
        return m_featureActivationService.isFeatureActive(SLACK_FF, siteId);
    }

    /**
     * Returns a fixed label when a service process made the change, and otherwise the acting
     * user's Luid; the result is used only in log messages.
     */
    private String getActor(final IUserChangeMetadata metadata) {
        if (metadata.getActor().isServiceProcessUser()) {
            return "ServiceProcessUser";
        } else {
            return metadata.getActor().getUser().getLuid();
        }
    }
}

package com.elverel.domain.siteinvitenotifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.domain.user.service.observers.IUserChangeMetadata;
import com.elverel.domain.user.service.observers.IUserChangesObserver;
import com.elverel.domain.user.service.observers.UserChangeTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks if a send Site invite notification was requested, then tell notification service to {@link
 * SiteInviteNotifications#sendNotification(int, int, com.elverel.domain.user.IAuthenticatedUser)}
 */
@Component
public class SiteInviteObserver implements IUserChangesObserver {
    private final Logger m_logger = LoggerFactory.getLogger(SiteInviteObserver.class);
    private final SiteInviteNotifications m_siteInviteNotificationService;
    private final IAppConfig m_app;

    @Autowired
    public SiteInviteObserver(SiteInviteNotifications siteInviteNotificationService, IAppConfig app) {
        m_siteInviteNotificationService = siteInviteNotificationService;
        m_app = app;
    }

    /**
     * Given the user and site informations tell the notification service to send a notification.
     * @param metadata This contains all the user information to check before sending a notification
     */
    @Override
    public void notify(IUserChangeMetadata metadata) {
         // Only user creation triggers an invite. Updates and other change types are logged and
         // dropped.
         if (metadata.getActionType().equals(UserChangeTypes.CREATE)) {
            handleUserCreated(metadata);
        } else {
            m_logger.debug("Dropping {} because it was not a create action", metadata.toString());
        }
    }

    /**
     * Given the user, it's state and site informations tell the notification service to send a notification.
     * @param metadata {@link IUserChangeMetadata}
     */
    private void handleUserCreated(final IUserChangeMetadata metadata) {
        // The SaaS flag is checked first. When no auth setting is present, this condition is false
        // and the remaining checks decide. Only DEFAULT and TABID_WITH_MFA users are dropped here.
        if (m_app.getBool("saas.enabled") && metadata.getAuthSetting().isPresent() &&
                (metadata.getAuthSetting().get().equals(SiteUserAuthSetting.DEFAULT) || metadata.getAuthSetting().get().equals(SiteUserAuthSetting.TABID_WITH_MFA))) {

            m_logger.info("Dropping {} because the created user uses TableauID", metadata);
        } else if (metadata.getNewUserState().get().isUnlicensed()) {
            m_logger.info("Dropping {} because the created user is unlicensed", metadata);
        } else if (metadata.getNewUserState().get().isHidden()) {
            m_logger.info("Dropping {} because the created user is hidden", metadata);
        } else if (metadata.getNewUserState().get().getId() == metadata.getActor().getUserId()) {
            m_logger.info("Dropping {} because the created user is same as the inviter", metadata);
        } else if  (metadata.getActor().isServiceProcessUser()) {
            m_logger.info("Dropping {} because the created user is invited by the system", metadata);
        } else if (metadata.getNewUserState().get().isGuest()) {
            m_logger.info("Dropping {} because the created user is a guest", metadata);
        } else {
            m_logger.info("Processing {}", metadata);

            IUser newUser = metadata.getNewUserState().get();
            // The site comes from the new user, not from the actor. The actor becomes the inviter
            // and is used for the lookups and the throttling site.
            m_siteInviteNotificationService.sendNotification(
                newUser.getSiteId(), newUser.getId(), metadata.getActor());
        }
    }

}

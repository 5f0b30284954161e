package com.elverel.domain.notifications.utils;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.notifications.exceptions.UserMissingEmailException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A utility class for retrieving user email addresses
 */
@Component
public class UserEmailAddressRetriever implements IUserEmailAddressRetriever {
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final ISiteService m_siteService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public UserEmailAddressRetriever(IAppConfig app
            , IUserService userService
            , ISiteService siteService
            , IAuthorizationService authorizationService) {
        // Fails at construction if either dependency is null.
        Objects.requireNonNull(app);
        Objects.requireNonNull(userService);

        m_app = app;
        m_userService = userService;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
    }

    /**
     * Gets the email address for a given site user.
     *
     * @param userId The site user's id
     * @return the user's email address
     * @throws UserNotFoundException if user id is invalid
     * @throws UserMissingEmailException if the email address is null
     */
    @Override
    public String getUserEmail(int userId) {
        // getUser has already thrown if the user could not be loaded. So only a loaded user with a
        // null email reaches the check below. An empty string is returned unchanged.
        String toAddress = getUser(userId).getEmail();

        if (toAddress == null) {
            throw new UserMissingEmailException(
                    String.format("User with id %d does not have an email", userId));
        }
        return toAddress;
    }

    /**
     * Gets the site-specific default (fromAddress) from email address for the site of a given user
     *
     * @param userId The site user's id
     * @return The from address configured on the site, or the default from address from app config.
     */
    @Override
    public String getFromAddressForSite(int userId) {
        IUser user = getUser(userId);

        ISite site = m_siteService.getSite(user);

        // The site's custom reply-to address takes precedence. Only null falls back to the
        // server-wide address, so an empty string is returned as the from address.
        String fromAddress = site.getCustomReplyToEmail();

        if (fromAddress == null) {
            fromAddress = getDefaultServerAddress();
        }

        return fromAddress;
    }

    /**
     * The lookup runs as the authenticated service process user, not as any calling user. Its
     * checked visibility exception goes through
     * CheckedExceptionHandler.wrapUserVisibilityException. A null result becomes
     * UserNotFoundException with SITE_USER_NOT_FOUND.
     */
    private IUser getUser(int userId) {
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                userId)
        );

        if (user == null) {
            throw new UserNotFoundException(
                    CommonErrorCode.SITE_USER_NOT_FOUND,
                    String.format("User with id %d could not be found", userId)
            );
        }

        return user;
    }

    /**
     * Server-wide fallback, used only when the site has no custom reply-to address.
     */
    private String getDefaultServerAddress() {
        return m_app.getString("svcmonitor.notification.smtp.from_address");
    }
}

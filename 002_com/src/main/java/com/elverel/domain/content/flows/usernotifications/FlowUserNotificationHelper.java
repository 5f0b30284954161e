package com.elverel.domain.content.flows.usernotifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.models.UserNotification;

/**
 * Links shared by the flow notification formatters.
 */
final class FlowUserNotificationHelper
{
    private FlowUserNotificationHelper()
    {
    }

    /**
     * The link to the flow a notification is about, under the configured canonical URL and the
     * namespace of the notification's target site (read as that site's service process user).
     */
    static String getObjectUrl(final IAppConfig app,
                               final IAuthorizationService authorizationService,
                               final ISiteService siteService,
                               final UserNotification userNotification)
    {
        final IAuthenticatedUser authUser =
            authorizationService.getAuthenticatedServiceProcessUser(userNotification.getTargetSiteId());
        final ISite site = siteService.getSite(authUser, userNotification.getTargetSiteId());
        return UrlHelper.getFlowUrl(app.getString("svcmonitor.notification.smtp.canonical_url"), site.getUrlNamespace(),
            userNotification.getSubject().getId());
    }
}

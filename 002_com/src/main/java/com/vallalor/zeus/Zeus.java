package com.vallalor.zeus;

import com.vallalor.zeus.message.site.GetSiteRequest;
import com.vallalor.zeus.message.site.GetSiteResponse;
import com.vallalor.zeus.message.user.notification.CreateUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.CreateUserNotificationResponse;
import com.vallalor.zeus.message.user.notification.DeleteUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.DeleteUserNotificationResponse;
import com.vallalor.zeus.message.user.notification.UpdateUserNotificationRequest;
import com.vallalor.zeus.message.user.notification.UpdateUserNotificationResponse;

/**
 * Client of the account service ("Zeus") that holds the online sites and their users. Failures to
 * reach the service surface as Spring's {@code RestClientException}; answers the service gives,
 * errors included, come back in the responses.
 */
public interface Zeus {

    GetSiteResponse getSite(GetSiteRequest request);

    CreateUserNotificationResponse createUserNotification(CreateUserNotificationRequest request);

    UpdateUserNotificationResponse updateUserNotification(UpdateUserNotificationRequest request);

    DeleteUserNotificationResponse deleteUserNotification(DeleteUserNotificationRequest request);
}

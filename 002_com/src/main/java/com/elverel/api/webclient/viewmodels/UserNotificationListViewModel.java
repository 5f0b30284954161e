/*
 * One page of notification view models, plus the token used to ask for the next page, held in
 * public final fields.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class UserNotificationListViewModel {
    public final String nextPageToken;
    public final List<UserNotificationViewModel> userNotifications;

    public UserNotificationListViewModel(String nextPageToken, List<UserNotificationViewModel> userNotifications) {
        this.nextPageToken = nextPageToken;
        this.userNotifications = userNotifications;
    }
}

/*
 * Describes a group of notification buckets: an id and label/hint as in the other dimensions, plus
 * the bucket view models it contains. The list is stored by reference, so later changes to the
 * caller's list show through the getter.
 */
package com.elverel.api.webclient.viewmodels.usernotifications;

import java.util.List;

public class NotificationGroupViewModel extends DimensionViewModel {
    private List<NotificationBucketViewModel> m_notificationBuckets;

    public NotificationGroupViewModel(String groupId, String label, String hint, List<NotificationBucketViewModel> notificationBuckets) {
        super.setId(groupId);
        super.setUi(new UIPropertiesViewModel(label, hint));
        setNotificationBuckets(notificationBuckets);
    }

    public void setNotificationBuckets(List<NotificationBucketViewModel> notificationBuckets) {
        m_notificationBuckets = notificationBuckets;
    }

    public List<NotificationBucketViewModel> getNotificationBuckets() {
        return m_notificationBuckets;
    }
}

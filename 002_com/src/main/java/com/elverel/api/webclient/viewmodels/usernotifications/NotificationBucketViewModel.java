/*
 * Describes one notification bucket, using the given bucket id unchanged as its id.
 */
package com.elverel.api.webclient.viewmodels.usernotifications;

public class NotificationBucketViewModel extends DimensionViewModel {
    public NotificationBucketViewModel(String bucketId, String label, String hint) {
        super.setId(bucketId);
        super.setUi(new UIPropertiesViewModel(label, hint));
    }
}

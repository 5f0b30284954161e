/*
 * Holds one setting cell: whether notifications of one bucket are enabled on one channel, whether
 * an override has turned them off, and a hint. Public fields plus setters let a cell be created
 * first and filled in afterwards.
 */
package com.elverel.api.shared.viewmodels.usernotifications;

import com.elverel.domain.usernotifications.services.settings.Constants;

public class SettingsViewModel {

    public Constants.Channel channel;
    public String notificationBucket;
    public boolean enabled;
    public boolean disabledByOverride;
    public String hint;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDisabledByOverride(boolean disabledByOverride) {
        this.disabledByOverride = disabledByOverride;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Constants.Channel getChannel() {
        return channel;
    }

    public String getNotificationBucket() {
        return notificationBucket;
    }

    /**
     * Leaves every field at its default (null, false) for filling after construction.
     */
    public SettingsViewModel() {}

    public SettingsViewModel(Constants.Channel channel, String notificationBucket, boolean enabled, boolean disabledByOverride, String hint) {
        this.channel = channel;
        this.notificationBucket = notificationBucket;
        this.enabled = enabled;
        this.disabledByOverride = disabledByOverride;
        this.hint = hint;
    }

    /**
     * Sets only the cell's coordinates; enabled and disabledByOverride stay false and hint stays
     * null until the setters are called.
     */
    public SettingsViewModel(Constants.Channel channel, String notificationBucket) {
        this.channel = channel;
        this.notificationBucket = notificationBucket;
    }
}

/*
 * Bundles the three lists returned for the enabled notification settings: per-channel, per-bucket
 * setting cells, the channel descriptions and the bucket groups. The constructor stores the given
 * list references as they are, without copying or null checks.
 */
package com.elverel.api.shared.viewmodels.usernotifications;

import com.elverel.api.webclient.viewmodels.usernotifications.ChannelViewModel;
import com.elverel.api.webclient.viewmodels.usernotifications.NotificationGroupViewModel;

import java.util.List;

/**
 * Notification Settings ViewModel for GET Enabled notification Settings
 */
public class NotificationEnabledSettingsViewModel {

    public List<SettingsViewModel> settings;
    public List<ChannelViewModel> channels;
    public List<NotificationGroupViewModel> groups;


    public NotificationEnabledSettingsViewModel(List<SettingsViewModel> settings, List<ChannelViewModel> channels, List<NotificationGroupViewModel> groups) {
        this.settings = settings;
        this.channels = channels;
        this.groups = groups;
    }
}

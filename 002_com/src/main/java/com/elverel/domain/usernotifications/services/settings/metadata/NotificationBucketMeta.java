/*
 * Describes one notification bucket: the notification types it covers, the channels it allows, the
 * group it belongs to and its UI metadata. Its fields have only private setters, and nothing in
 * the class calls them.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.google.common.base.MoreObjects;
import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.List;

public class NotificationBucketMeta {
    private String m_name;
    private UIMeta m_uiMeta;
    private List<String> m_notificationTypes;
    private List<Constants.Channel> m_allowedChannels;
    private String m_group;

    private void setId(String name) {
        // Ids are stored lowercase, so every bucket id has a single spelling for lookups.
        this.m_name = name.toLowerCase();
    }

    private void setUI(UIMeta uiMeta) {
        this.m_uiMeta = uiMeta;
    }

    private void setNotificationType(List<String> notificationTypes) {
        this.m_notificationTypes = notificationTypes;
    }

    private void setAllowedChannels(List<Constants.Channel> allowedChannels) {
        this.m_allowedChannels = allowedChannels;
    }

    /**
     * The group is kept as given, not lowercased like the ids, so it equals a GroupMeta id only
     * when it is already lowercase.
     */
    private void setGroup(String group) {
        this.m_group = group;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
     */
    public List<String> getNotificationTypes() {
        return m_notificationTypes;
    }

    public String getId() {
        return m_name;
    }

    public String getGroup() {
        return m_group;
    }

    public UIMeta getUI() {
        return m_uiMeta;
    }

    public List<Constants.Channel> getAllowedChannels() {
        return m_allowedChannels;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", m_name)
                .add("ui", m_uiMeta)
                .add("notificationType", m_notificationTypes)
                .add("group", m_group)
                .add("allowedChannels", m_allowedChannels)
                .toString();
    }
}

/*
 * Immutable one-flag response saying whether the user has any unseen notifications; the flag is
 * fixed when the object is built.
 */
package com.elverel.api.webclient.viewmodels;

public class UnseenUserNotificationsViewModel
{
    private final boolean m_hasUnseenNotifications;

    public UnseenUserNotificationsViewModel(boolean hasUnseenNotifications)
    {
        m_hasUnseenNotifications = hasUnseenNotifications;
    }

    public boolean getHasUnseenNotifications()
    {
        return m_hasUnseenNotifications;
    }
}

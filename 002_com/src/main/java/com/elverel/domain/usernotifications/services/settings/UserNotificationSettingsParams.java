/*
 * Holds one setting request: a notification bucket, a channel and whether delivery on that channel
 * is enabled. equals and hashCode use only the channel and the bucket. Two params that differ only
 * in their enabled flag are therefore equal and share one slot as set members or map keys.
 */
package com.elverel.domain.usernotifications.services.settings;

import java.util.Objects;

public final class UserNotificationSettingsParams
{

    private final String m_notificationBucket;
    private final Constants.Channel m_channel;
    private final boolean m_enabled;

    public UserNotificationSettingsParams(final String userNotificationBucket,
                                          final Constants.Channel channel,
                                          final boolean enabled)
    {
        this.m_channel = channel;
        this.m_enabled = enabled;
        this.m_notificationBucket = userNotificationBucket;
    }

    public String getNotificationBucket()
    {
        return this.m_notificationBucket;
    }

    public Constants.Channel getChannel()
    {
        return this.m_channel;
    }

    /**
     * Returns the primitive field boxed into a Boolean, so the result is never null.
     */
    public Boolean isEnabled()
    {
        return m_enabled;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
        {
            return true;
        }

        if ((other == null) || (this.getClass() != other.getClass()))
        {
            return false;
        }

        final UserNotificationSettingsParams otherParam = (UserNotificationSettingsParams) other;
        // The enabled flag is left out on purpose, so identity is the bucket and channel pair.
        return Objects.equals(this.getChannel(), otherParam.getChannel()) &&
                Objects.equals(this.getNotificationBucket(), otherParam.getNotificationBucket());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, which keeps equal objects in the same
        // hash bucket.
        return Objects.hash(this.getChannel(), this.getNotificationBucket());
    }
}

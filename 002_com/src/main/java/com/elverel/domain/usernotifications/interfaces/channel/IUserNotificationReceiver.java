package com.elverel.domain.usernotifications.interfaces.channel;

import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.UserNotification;

import java.util.Optional;

/**
 * Implementation of this interface is the "final destination" of the received
 * {@link UserNotification} when it is sent to the specific {@link Channel}.
 * Here is where the implementer can do with the received user notification as it pleases.
 */
public interface IUserNotificationReceiver {
    /**
     * Holds settings for one receiver. Both values are stored as given and not checked for null.
     * An empty Optional leaves the per-second limit unset.
     */
    class Config {
        private String m_scalingGroup;
        private Optional<Integer> m_receiveLimitPerSecond;

        public Config(final String scalingGroup, final Optional<Integer> receiveLimitPerSecond) {
            this.m_scalingGroup = scalingGroup;
            this.m_receiveLimitPerSecond = receiveLimitPerSecond;
        }

        /**
         * Defines the scaling group for the receiver
         * @return scaling group for the receiver
         */
        public String getScalingGroup() {
            return m_scalingGroup;
        }

        /**
         * Defines the limit of how many receive operations is allowed per second.
         * @return wrapper for the limit of how many receive operations is allowed per second
         */
        public Optional<Integer> getReceiveLimitPerSecond() {
            return m_receiveLimitPerSecond;
        }
    }

    /**
     * Receives a user notification sent to this receiver's channel.
     *
     * @param userNotification the notification to process
     */
    void onReceive(UserNotification userNotification);

    /**
     * Get the {@link Channel} that the receiver is listening to
     */
    Channel getChannel();

    /**
     * Returns the configuration to be used for channel's receivers.
     * Override to use the custom value
     *
     * @return configuration to be used for channel's receivers
     */
    default Config getConfig() {
        // By default the scaling group is the implementing class's simple name, so each receiver
        // class gets its own group. The limit is 100 receive operations per second. Anonymous
        // classes have no simple name to use here.
        return new Config(getClass().getSimpleName(), Optional.of(100));
    }
}

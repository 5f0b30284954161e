/*
 * Exposes notification settings metadata: channel, group and bucket lists, the bucket for a
 * notification type, and checks that a bucket exists and allows a given channel.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.elverel.domain.usernotifications.services.settings.Constants;

import java.util.Collection;

public interface IMetadataService {

    <T> T get(String jsonKey);

    String resolveBucketFromNotificationType(String notificationType);

    Collection<ChannelMeta> getChannelMeta();

    Collection<GroupMeta> getGroupMeta();

    Collection<NotificationBucketMeta> getNotificationBucketMeta();

    boolean isValidBucket(String bucket);

    boolean isChannelSupportedForBucket(String bucket, Constants.Channel channel);
}

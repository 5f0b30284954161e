/*
 * Reads the notification bucket and channel out of a settings context map and lower-cases both so
 * they can be joined into setting keys and metadata paths. The bucket comes either from a
 * notification type, resolved through the metadata service, or from an explicit bucket name that
 * must pass validation. Any other context raises InvalidNotificationBucketException.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.elverel.domain.usernotifications.services.settings.metadata.IMetadataService;
import com.elverel.domain.usernotifications.services.shared.exceptions.InvalidNotificationBucketException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class NotificationSettingsUtil {

    /**
     * Error codes carried in the ServerStatusInfo of the exceptions thrown by
     * getNotificationBucket: one for an unknown bucket, one for a missing type and bucket.
     */
    public static final int USER_NOTIFICATION_BUCKET_NOT_KNOWN = 1974587723;
    public static final int USER_NOTIFICATION_BUCKET_NOT_SPECIFIED = -67685386;

    private final IMetadataService m_metadataService;

    @Autowired
    public NotificationSettingsUtil(final IMetadataService metadataService) {
        m_metadataService = metadataService;
    }

    /**
     * Get notification bucket
     */
    String getNotificationBucket(final Map<Constants.Context, String> context) {
        // A notification type wins: if the map holds both a type and a bucket, the bucket entry is
        // ignored.
        if (context.containsKey(Constants.Context.NOTIFICATION_TYPE)) {
            return m_metadataService
                    .resolveBucketFromNotificationType(context.get(Constants.Context.NOTIFICATION_TYPE))
                    .toLowerCase();
        } else if (context.containsKey(Constants.Context.NOTIFICATION_BUCKET)) {
            String notificationBucket = context.get(Constants.Context.NOTIFICATION_BUCKET);
            // Only an explicit bucket is validated; a bucket resolved from a type is used as
            // returned.
            if (!m_metadataService.isValidBucket(notificationBucket)) {
                throw new InvalidNotificationBucketException("This notification bucket is not known: " + notificationBucket,
                        new ServerStatusInfo(new TableauErrorCode(USER_NOTIFICATION_BUCKET_NOT_KNOWN),
                                TableauErrorSource.System, TableauStatusCode.UNKNOWN));
            }
            return notificationBucket.toLowerCase();
        } else {
            throw new InvalidNotificationBucketException("Notification type/bucket was not specified.",
                    new ServerStatusInfo(new TableauErrorCode(USER_NOTIFICATION_BUCKET_NOT_SPECIFIED),
                            TableauErrorSource.System, TableauStatusCode.UNKNOWN));
        }
    }

    public Constants.Channel getChannel(final Map<Constants.Context, String> context) {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when the channel entry is absent.
        return Constants.Channel.valueOf(context.get(Constants.Context.CHANNEL));
    }

    public String getChannelAsString(Constants.Channel ch) {
        return ch.getFixedName().toLowerCase();
    }
}

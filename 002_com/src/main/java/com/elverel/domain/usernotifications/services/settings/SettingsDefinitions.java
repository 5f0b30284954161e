package com.elverel.domain.usernotifications.services.settings;

import com.elverel.domain.usernotifications.services.settings.metadata.IMetadataService;

import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * This class defines all settings used by the user-notification-platform and relevant components.
 */
final class SettingsDefinitions {

    /**
     * Known settings and their unique keys.
     */
    public enum Setting {
        /**
         * The unique key becomes the first segment of stored setting keys and of default JSON
         * paths.
         */
        NOTIFICATION_ENABLED("notificationEnabled");

        private final String m_uniqueKey;
        Setting(final String uniqueKey) {
            m_uniqueKey = uniqueKey;
        }

        String getUniqueKey() { return m_uniqueKey; }
    }

    /**
     * A rule that evaluates a pair ("foo", <someContext>) to a string key for the given setting.
     * (Unless all contexts are "covalued", this pair may actually work out to be something like
     * ("foo", "bar", "baz")).
     *
     * @param <C> The context type.
     */
    @FunctionalInterface
    interface IContextBasedKey<C> {
        String getKey(
            final String settingUniqueKey,
            final Map<C, String> context);
    }

    /**
     * Key provider for notification enabled setting for the specified
     * context.
     */
    @Component
    static class NotificationEnabledKeyProvider implements IContextBasedKey<Constants.Context> {
        private NotificationSettingsUtil m_notificationSettingsUtil;

        public NotificationEnabledKeyProvider(final NotificationSettingsUtil notificationSettingsUtil) {
            m_notificationSettingsUtil = notificationSettingsUtil;
        }

        @Override
        public String getKey(
            final String settingUniqueKey,
            final Map<Constants.Context, String> context) {
            // Produces setting.bucket.channel. For example, if the channel's fixed name is Email
            // and the bucket is ExtractRefresh, the result is
            // "notificationEnabled.extractrefresh.email". The setting key keeps its case, and
            // exceptions from getNotificationBucket propagate.
            return String.format(
                "%s.%s.%s",
                settingUniqueKey,
                m_notificationSettingsUtil.getNotificationBucket(context),
                m_notificationSettingsUtil.getChannelAsString(m_notificationSettingsUtil.getChannel(context)));
        }
    }

    /**
     * A rule that supplies a default for a given setting in a given layer.
     *
     * @param <T> The (primitive) type of the default.
     */
    @FunctionalInterface
    interface IDefaultProvider<T> {
        T getDefault(
            final String settingUniqueKey,
            final Constants.Layer layer,
            final Map<Constants.Context, String> context);
    }

    /**
     * Default provider for notification enabled setting.
     */
    @Component
    static class NotificationEnabledDefaultProvider<T> implements IDefaultProvider<T> {
        /**
         * Root of the defaults section in the settings metadata JSON.
         */
        private static final String JSONPATH_FOR_DEFAULTS = "$.defaults";
        private IMetadataService m_metadataService;
        private NotificationSettingsUtil m_notificationSettingsUtil;

        NotificationEnabledDefaultProvider(final IMetadataService metadataService,
                                           final NotificationSettingsUtil notificationSettingsUtil) {
            m_metadataService = metadataService;
            m_notificationSettingsUtil = notificationSettingsUtil;
        }

        /**
         * Looks up the default value in the settings metadata.
         */
        @Override
        public T getDefault(String settingUniqueKey, Constants.Layer layer, Map<Constants.Context, String> context) {
            // The layer is passed as its lowercased enum name. The channel and bucket come from
            // the context, so the same missing-key exceptions apply as for getKey.
            return m_metadataService.get(constructJsonPathTo(settingUniqueKey,
                                                             layer.name().toLowerCase(Locale.ROOT),
                                                             m_notificationSettingsUtil.getChannelAsString(m_notificationSettingsUtil.getChannel(context)),
                                                             m_notificationSettingsUtil.getNotificationBucket(context)));
        }

        /**
         * The notificationType argument receives the lowercased bucket. Segments are ordered
         * setting, bucket, channel, layer, which differs from the argument order. Example:
         * "$.defaults.notificationEnabled.extractrefresh.email.user".
         */
        private String constructJsonPathTo(String settingUniqueKey, String layer, String channel, String notificationType) {
            return String.format("%s.%s.%s.%s.%s",
                                 JSONPATH_FOR_DEFAULTS,
                                 settingUniqueKey,
                                 notificationType,
                                 channel,
                                 layer);
        }
    }
}

/*
 * Exposes the notification settings metadata, loaded as a JsonDocument from the
 * settings/NotificationSettingsMetadata.json resource, as a Spring bean named settingsMetadata.
 */
package com.elverel.domain.usernotifications.services.settings;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * User Notification Platform Settings Spring Configuration.
 */
@Configuration
public class UNPSettingsSpringConfiguration {

    @Bean(name = "settingsMetadata")
    public JsonDocument settingsMetadata() {
        return JsonDocument.Factory.fromResource("settings/NotificationSettingsMetadata.json");
    }
}

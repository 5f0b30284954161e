package com.elverel.domain.user.configuration;

import com.vallalor.core.config.IAppConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The state of the user identity migration, from the server's configuration. The keys are chosen
 * here (review point): wgserver.user_identity.migration_in_progress and
 * wgserver.user_identity.legacy_matching_disabled, both false when not set.
 */
@Component
public class UserIdentityConfiguration implements IUserIdentityConfiguration {

    private final IAppConfig m_app;

    @Autowired
    public UserIdentityConfiguration(IAppConfig app) {
        m_app = app;
    }

    @Override
    public boolean isUserIdentityMigrationInProgress() {
        return m_app.getProperty("wgserver.user_identity.migration_in_progress", Boolean.class).orElse(Boolean.FALSE);
    }

    @Override
    public boolean isLegacyIdentityMatchingDisabled() {
        return m_app.getProperty("wgserver.user_identity.legacy_matching_disabled", Boolean.class).orElse(Boolean.FALSE);
    }
}

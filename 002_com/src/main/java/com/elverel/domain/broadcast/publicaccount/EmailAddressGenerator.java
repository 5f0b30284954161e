/*
 * Builds an email address as configured prefix, then a random UUID, then configured suffix,
 * reading both settings on every call.
 */
package com.elverel.domain.broadcast.publicaccount;

import com.vallalor.core.config.IAppConfig;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
class EmailAddressGenerator {

    /**
     * These are configuration keys. No separator is added between the parts, so any dot, @ or
     * domain must come from the configured values.
     */
    static final String BROADCAST_PUBLIC_ACCOUNT_PREFIX = "broadcast.public_account_name_prefix";
    static final String BROADCAST_PUBLIC_ACCOUNT_SUFFIX = "broadcast.public_account_name_suffix";

    private final IAppConfig m_appConfig;

    EmailAddressGenerator(IAppConfig appConfig) {
        m_appConfig = appConfig;
    }

    /**
     * Generates a random email address derived from the prefix and suffix settings.
     */
    String getEmailAddress() {
        return m_appConfig.getString(BROADCAST_PUBLIC_ACCOUNT_PREFIX) +
                UUID.randomUUID() +
                m_appConfig.getString(BROADCAST_PUBLIC_ACCOUNT_SUFFIX);
    }
}

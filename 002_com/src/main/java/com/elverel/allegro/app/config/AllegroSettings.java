/*
 * Holds the policy-store sync and lease-retry settings. None of the three properties has a
 * default, so startup fails if any of them is missing.
 */
package com.elverel.allegro.app.config;

import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AllegroSettings {
    protected static final Logger logger = LoggerFactory.getLogger(AllegroSettings.class);

    private Boolean policyStoreSyncEnabled;
    private String policyStoreSyncQueueUrl;
    private int maxLeaseRetries;

    @Autowired
    public AllegroSettings(@Value("${allegro.policy-store.sync-enabled}") Boolean policyStoreSyncEnabled,
                           @Value("${allegro.policy-store.sync-queue-url}") String policyStoreSyncQueueUrl,
                           @Value("${allegro.max-lease-retries}") int maxLeaseRetries) {

        this.policyStoreSyncEnabled = policyStoreSyncEnabled;
        this.policyStoreSyncQueueUrl = policyStoreSyncQueueUrl;
        this.maxLeaseRetries = maxLeaseRetries;
    }

    /**
     * The Settings adapter in AllegroConfig reads this as the maximum number of lease retries.
     */
    public int getMaxLeaseRetries() {
        return maxLeaseRetries;
    }

    public boolean getPolicyStoreSyncEnabled() {
        // Sync that is enabled without a queue URL counts as disabled. With sync-enabled=true and
        // an empty sync-queue-url, every call logs a warning and returns false; a configured false
        // is returned as it is.
        if (policyStoreSyncEnabled && Strings.isNullOrEmpty(policyStoreSyncQueueUrl)) {
            logger.warn("Policy Store sync is enabled but there is no sync queue in the configuration!");
            return false;
        }

        return policyStoreSyncEnabled;
    }

    public String getPolicyStoreSyncQueueUrl() {
        return policyStoreSyncQueueUrl;
    }

    @Override
    public String toString() {
        return String.format("policy store sync enabled: %s, sync queue: %s", policyStoreSyncEnabled, policyStoreSyncQueueUrl);
    }
}

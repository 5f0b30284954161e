package com.elverel.tabadmin.webapp.init;

import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.exceptions.ValidationException;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Refuses to go on while the configuration has pending changes that were not applied: a job that
 * applies its own changes would apply those too.
 */
@Component
public class VerifyNoPendingConfigurationChanges {
    private final ConfigurationService m_configurationService;

    @Autowired
    public VerifyNoPendingConfigurationChanges(ConfigurationService configurationService) {
        m_configurationService = configurationService;
    }

    /** @throws ValidationException when the pending configuration differs from the requested one */
    public void validateConfiguration() throws Exception {
        if (m_configurationService.hasPendingConfigurationChanges()) {
            throw new ValidationException("errors.configuration.pending_changes", new ArrayList<>());
        }
    }
}

/*
 * Applies a Boolean server setting by passing it as the active state of the Active Directory sync
 * schedule through the injected schedule manager. A PersistenceException on the first attempt is
 * logged and the same call is made once more. The settingName argument is not used, and the only
 * name this updater reports is the enable setting.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.domain.backgroundjobs.IActiveDirectorySyncScheduleManager;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;

import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActiveDirectorySyncEnabler implements IServerSettingUpdater<Boolean> {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(ActiveDirectorySyncEnabler.class);
    public static final String ENABLE_SETTING_NAME = "scheduledActiveDirectorySyncEnabled";

    private final IActiveDirectorySyncScheduleManager m_activeDirectorySyncScheduleProxy;

    @Autowired
    public ActiveDirectorySyncEnabler(
            IActiveDirectorySyncScheduleManager activeDirectorySyncScheduleManager) {
        m_activeDirectorySyncScheduleProxy = activeDirectorySyncScheduleManager;
    }

    @Override
    public void updateServerSetting(
            IAuthenticatedUser user, String settingName, Boolean activeState) {
        try {
            m_activeDirectorySyncScheduleProxy.setActiveState(user, activeState);
        } catch (PersistenceException pe) {
            // On a PersistenceException, retry once
            LOGGER.info(String.format(
                    "Setting ActiveDirectorySync to active failed with exception %s, retrying once.",
                    pe.getClass().getName()));
            // A second PersistenceException is not caught here and reaches the caller, so at most
            // two attempts are made.
            m_activeDirectorySyncScheduleProxy.setActiveState(user, activeState);
        }
    }

    @Override
    public Collection<String> getValidSettingNames() {
        // Returns an immutable one-element set, so callers get exactly this one name.
        return Collections.singleton(ENABLE_SETTING_NAME);
    }
}

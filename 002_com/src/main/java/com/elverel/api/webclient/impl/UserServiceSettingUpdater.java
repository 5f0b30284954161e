/*
 * Handles a single Boolean server setting, whether the guest user is enabled, and passes updates
 * on to the user management service for the given user.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserManagementService;

import java.util.Collection;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Updates the Boolean server settings that the user management service keeps: whether the guest
 * user is enabled.
 */
@Component
public class UserServiceSettingUpdater implements IServerSettingUpdater<Boolean> {

    private static final String GUEST_ENABLED_SETTING_NAME = ServerSetting.ENABLE_GUEST.getName();

    private final IUserManagementService m_userManagementService;

    @Autowired
    public UserServiceSettingUpdater(IUserManagementService userManagementService) {
        m_userManagementService = userManagementService;
    }

    @Override
    public void updateServerSetting(IAuthenticatedUser user, String name, Boolean value) {
        // The name is not checked here; the only name this updater reports is the guest setting.
        // Boolean.TRUE.equals treats a null value as false, which disables the guest user rather
        // than failing on unboxing.
        m_userManagementService.setGuestUserEnabled(user, Boolean.TRUE.equals(value));
    }

    @Override
    public Collection<String> getValidSettingNames() {
        // A singleton set, so callers get exactly one valid name.
        return Collections.singleton(GUEST_ENABLED_SETTING_NAME);
    }
}

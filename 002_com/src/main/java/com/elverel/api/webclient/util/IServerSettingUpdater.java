package com.elverel.api.webclient.util;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

/**
 * Updates server settings of one value type, each known by its setting name.
 */
public interface IServerSettingUpdater<VALUE_TYPE> {

    void updateServerSetting(IAuthenticatedUser user, String name, VALUE_TYPE value);

    /**
     * The names of the settings this updater handles.
     */
    Collection<String> getValidSettingNames();
}

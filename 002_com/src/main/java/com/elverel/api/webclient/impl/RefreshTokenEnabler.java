package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.exception.ServerErrorException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IRefreshTokenService;

import java.util.Collection;
import java.util.Collections;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handle the setting for enabling Refresh Tokens.
 *
 */
@Component
public class RefreshTokenEnabler implements IServerSettingUpdater<Boolean>
{
    private final IRefreshTokenService m_refreshTokenService;
    private final IGlobalSettingService m_globalSettingService;

    private final Logger m_logger = LoggerFactory.getLogger(RefreshTokenEnabler.class);
    private static final String SETTING_NAME = "refreshTokensEnabled";

    /**
     * Constructor for the Refresh Token Enabler Updater.
     *
     * @param refreshTokenService An instance of {@link IRefreshTokenService}.
     * @param globalSettingService An instance of {@link IGlobalSettingService}.
     */
    @Autowired
    public RefreshTokenEnabler(IRefreshTokenService refreshTokenService, IGlobalSettingService globalSettingService)
    {
        m_refreshTokenService = refreshTokenService;
        m_globalSettingService = globalSettingService;
    }

    /**
     * Enables or disables Refresh Tokens feature.  If the feature is disabled then all existing tokens are
     * deleted.
     *
     * @param authUser The {@link IAuthenticatedUser} performing the update
     * @param settingName The name of the setting to be updated (should be 'refreshTokensEnabled')
     * @param setting The {@link Boolean} for either enabling or disabling the Refresh Token feature.
     */
    @Override
    public void updateServerSetting(IAuthenticatedUser authUser, String settingName, Boolean setting)
    {
        try
        {
            // This write runs first. If it throws, no tokens are deleted.
            m_globalSettingService.setBoolean(authUser, GlobalSetting.Setting.ENABLE_REFRESH_TOKENS, setting);
        }
        catch (NoSuchElementException ex)
        {
            // A lookup failure for the global setting is reported using the caller-supplied
            // settingName rather than SETTING_NAME.
            throw new ServerErrorException(String.format("Server setting '%s' does not exist", settingName));
        }

        // Tokens are deleted only on disabling. Enabling keeps existing tokens, and disabling an
        // already-disabled feature deletes them again.
        if(setting == false)
        {
            m_logger.info("Connected Clients feature was disabled, deleting all refresh tokens.");
            // All tokens are removed, not just those belonging to authUser; the user is passed to
            // the service call.
            m_refreshTokenService.deleteAllTokens(authUser);
        }
    }

    /**
     * Getter method to return the name of the setting.
     *
     * @return {@link String} representing the name of the setting to be updated
     */
    @Override
    public Collection<String> getValidSettingNames()
    {
        return Collections.singleton(SETTING_NAME);
    }
}

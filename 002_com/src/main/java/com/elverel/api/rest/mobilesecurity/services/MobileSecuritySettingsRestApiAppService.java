/*
 * Implements the mobile security settings operations behind one feature flag. Every method first
 * calls assertFeatureFlagIsEnabled, which throws FeatureNotEnabledException when the flag is off,
 * so the flag check always comes before any other outcome. With the flag on, only the server-level
 * read builds a response, delegating to MobileSecuritySettingsViewModelObjectFactory with the API
 * version and user. The server-level update and both site-level methods then throw
 * FeatureDisabledException with FEATURE_NOT_ENABLED.
 */
package com.elverel.api.rest.mobilesecurity.services;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.mobilesecurity.util.MobileSecuritySettingsViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.MobileSecuritySettingsListType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The implementation of {@link IMobileSecuritySettingsRestApiAppService}.
 */
@Component
public class MobileSecuritySettingsRestApiAppService implements IMobileSecuritySettingsRestApiAppService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MobileSecuritySettingsRestApiAppService.class);

    private final IAppConfig m_appConfig;
    private final IUserService m_userService;
    /**
     * Consulted on every call, through assertFeatureFlagIsEnabled, to decide whether any operation
     * may proceed.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * The flag name is both the key looked up in the activation service and the argument of
     * FeatureNotEnabledException, so changing it changes which flag gates all four operations.
     */
    public static final String MOBILE_SECURITY_SETTINGS_FEATURE_FLAG = "MobileSecuritySettings";

    @Autowired
    public MobileSecuritySettingsRestApiAppService(IAppConfig appConfig,
                                  IUserService userService,
                                  IFeatureActivationService featureActivationService) {
        m_appConfig = appConfig;
        m_userService = userService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public TsResponse getMobileSecurityServerSettings(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser)
    {
        assertFeatureFlagIsEnabled();
        // Response content depends only on apiVersion: a version before V3_14 gets a TsResponse
        // with no settings list set.
        return MobileSecuritySettingsViewModelObjectFactory.createMobileSecuritySettingsReponse(apiVersion, authenticatedUser);
    }

    @Override
    public TsResponse updateMobileSecurityServerSettings(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, final MobileSecuritySettingsListType mobileSecuritySettingsListType)
    {
        assertFeatureFlagIsEnabled();
        // Reached only with the flag on, so callers get FeatureNotEnabledException when the flag
        // is off and FeatureDisabledException otherwise, and the two cases can be told apart.
        throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "updateMobileSecurityServerSettings disabled");
    }

    @Override
    public TsResponse getMobileSecuritySiteSettings(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser)
    {
        assertFeatureFlagIsEnabled();
        throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "getMobileSecuritySiteSettings disabled");
    }

    @Override
    public TsResponse updateMobileSecuritySiteSettings(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, final MobileSecuritySettingsListType mobileSecuritySettingsListType)
    {
        assertFeatureFlagIsEnabled();
        throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "updateMobileSecuritySiteSettings disabled");
    }

    /**
     * Logs at info level and throws before returning, so an inactive flag stops the caller before
     * any response is built.
     */
    private void assertFeatureFlagIsEnabled() {
        if (!m_featureActivationService.isFeatureActive(MOBILE_SECURITY_SETTINGS_FEATURE_FLAG)) {
            LOGGER.info("FeatureFlag {} is off", MOBILE_SECURITY_SETTINGS_FEATURE_FLAG);
            throw new FeatureNotEnabledException(MOBILE_SECURITY_SETTINGS_FEATURE_FLAG);
        }
    }
}

/*
 * Provides two remoted web client methods, both gated by the ServerWelcomeChannel feature flag,
 * that read and update two server-wide global settings: whether the welcome channel is enabled,
 * and the server footer text. The read method builds a view model from both settings, substituting
 * an empty footer when none is stored. The update method changes only the fields present in the
 * payload, validating footer length before saving it.
 */
package com.elverel.api.webclient.impl.welcomechannelcustomization;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.WebClientWelcomeChannelViewModel;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Server customizations related public web client methods
 */
@ApiRegistry(teamAlias = "userjourney")
@WebClientApiMethodCollection
public class WebClientWelcomeChannelService {
    /**
     * Measured with String.length, so it counts UTF-16 units: a 10000-unit footer is accepted,
     * while 10001 is rejected.
     */
    public static final int MAX_SERVER_FOOTER_LENGTH = 10000;

    private final IGlobalSettingService m_globalSettingService;

    @Autowired
    public WebClientWelcomeChannelService(final IGlobalSettingService globalSettingService) {
        m_globalSettingService = globalSettingService;
    }

    @RemotedMethod(featureFlag = "ServerWelcomeChannel")
    @Instrumented(value = "api.webClient.getServerWelcomeChannelInfo")
    @ApiRegistry(
        teamAlias = "stylish",
        supports = "WelcomeChannel",
        dependencies = "postgres",
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT
    )
    public WebClientWelcomeChannelViewModel getServerWelcomeChannelInfo() {
        final boolean welcomeChannelEnabledForServer =
                m_globalSettingService.getBoolean(GlobalSetting.Setting.WELCOME_CHANNEL_ENABLED_FOR_SERVER);
        // An empty string is returned when no footer is stored, so the view model never receives a
        // missing footer from this path.
        final String welcomeChannelServerFooter =
                m_globalSettingService.getString(GlobalSetting.Setting.WELCOME_CHANNEL_SERVER_FOOTER,  "");

        return new WebClientWelcomeChannelViewModel(welcomeChannelEnabledForServer, welcomeChannelServerFooter);
    }

    @RemotedMethod(featureFlag = "ServerWelcomeChannel")
    @Instrumented(value = "api.webClient.updateServerWelcomeChannelInfo")
    @ApiRegistry(
        teamAlias = "stylish",
        supports = "WelcomeChannel",
        dependencies = "postgres",
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT
    )
    public void updateServerWelcomeChannelInfo(final IAuthenticatedUser user,
                                               @PayloadParameter(value = "welcomeChannelEnabledForServer", required = false)
                                               final Boolean welcomeChannelEnabledForServer,
                                               @PayloadParameter(value = "welcomeChannelServerFooter", required = false)
                                               final String welcomeChannelServerFooter) {

        // Both payload fields are optional, and null means "leave unchanged". A payload carrying
        // only a footer therefore does not touch the enabled setting.
        if (welcomeChannelEnabledForServer != null) {
            m_globalSettingService.setBoolean(user, GlobalSetting.Setting.WELCOME_CHANNEL_ENABLED_FOR_SERVER,
                    welcomeChannelEnabledForServer);
        }

        // The enabled setting is written before this check. When a request carries both fields and
        // the footer is too long, the enabled value is already saved before the exception is
        // thrown.
        if (welcomeChannelServerFooter != null) {
            // An empty footer passes this check and is stored as-is, replacing any previous text.
            if (welcomeChannelServerFooter.length() > MAX_SERVER_FOOTER_LENGTH) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                        "Server footer is over limit of " + MAX_SERVER_FOOTER_LENGTH + " characters");
            }
            m_globalSettingService.setString(user, GlobalSetting.Setting.WELCOME_CHANNEL_SERVER_FOOTER,
                    welcomeChannelServerFooter);
        }
    }
}

/*
 * Handles two remoted web-client calls for mobile security settings, both gated by a feature flag
 * checked before any other work. The setter accepts a list of setting view models from a system
 * admin, builds a SecuritySetting for each with optional iOS and Android Config, and passes the
 * full list to the administration service in one call. The getter fetches the settings for the
 * calling user and a platform and picks that platform's Config. It turns the Config's single or
 * list value into JSON and its stored severity name back into an enum, keyed by setting key in the
 * returned client view model. Entries with a missing config, value or unrecognised severity are
 * logged and skipped rather than failing the request.
 */
package com.elverel.api.webclient.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.MobileSecuritySettingsClientViewModel;
import com.elverel.api.webclient.viewmodels.MobileSecuritySettingsConfigViewModel;
import com.elverel.api.webclient.viewmodels.MobileSecuritySettingsViewModel;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.mobilesecurity.Config;
import com.elverel.domain.mobilesecurity.SecuritySetting;
import com.elverel.domain.mobilesecurity.exceptions.errorcodes.MobileSecurityErrorCode;
import com.elverel.domain.mobilesecurity.service.IMobileSecuritySettingsAdministrationService;
import com.elverel.domain.mobilesecurity.service.IMobileSecuritySettingsClientService;
import com.elverel.domain.mobilesecurity.service.OSPlatform;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "mobileauth")
@WebClientApiMethodCollection
public class WebClientMobileSecuritySettingsService {

    private final Logger m_logger = LoggerFactory.getLogger(WebClientMobileSecuritySettingsService.class);
    /**
     * Flag name passed both to the activation lookup and to the FeatureNotEnabledException, so the
     * error names the flag that blocked the call.
     */
    public static final String MOBILE_SECURITY_SETTINGS_FEATURE_FLAG = "MobileSecuritySettings";

    private final IFeatureActivationService m_featureActivationService;
    private final IMobileSecuritySettingsAdministrationService m_mobileSecuritySettingsAdministrationService;
    private final IMobileSecuritySettingsClientService m_mobileSecuritySettingsClientService;

    @Autowired
    public WebClientMobileSecuritySettingsService(final IFeatureActivationService featureActivationService,
                                                  final IMobileSecuritySettingsAdministrationService mobileSecuritySettingsAdministrationService,
                                                  final IMobileSecuritySettingsClientService mobileSecuritySettingsClientService) {
        this.m_featureActivationService = featureActivationService;
        this.m_mobileSecuritySettingsAdministrationService = mobileSecuritySettingsAdministrationService;
        this.m_mobileSecuritySettingsClientService = mobileSecuritySettingsClientService;
    }

    @Instrumented(value = "api.webClient.setMobileSecuritySettingsForServer")
    @ApiRegistry(teamAlias = "mobileauth", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT)
    @RemotedMethod
    public void setMobileSecuritySettingsForServer(final IAuthenticatedUser user,
                                                   @PayloadParameter(value = "settings", required = true)
                                                   final List<MobileSecuritySettingsViewModel> settings) {
        // Runs before the admin check, so when the flag is off every caller, admin or not, gets
        // FeatureNotEnabledException rather than PermissionDeniedException.
        checkMobileSecuritySettingsFeatureFlagEnabled();

        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "A server admin can only change mobile security server settings");
        }

        // One ObjectMapper is shared by every createConfig call in this request instead of being
        // built per setting.
        List<SecuritySetting> securitySettings = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();
        for (MobileSecuritySettingsViewModel mobileSecuritySettingsViewModel : settings) {
            SecuritySetting securitySetting = new SecuritySetting();

            // Key and enabled flag are copied unchanged; no check for duplicate keys is made here,
            // so repeated keys reach the administration service as separate entries.
            securitySetting.setKey(mobileSecuritySettingsViewModel.getKey());
            securitySetting.setEnabled(mobileSecuritySettingsViewModel.getEnabled());

            // A platform left null in the payload leaves that platform's Config unset on the
            // setting. createConfig throws on a bad value, which aborts the loop before
            // setServerSettings, so this method never passes on a partly converted list.
            if (mobileSecuritySettingsViewModel.getIosConfig() != null) {
                Config iosConfig = createConfig(mobileSecuritySettingsViewModel.getIosConfig(), objectMapper);
                securitySetting.setIos(iosConfig);
            }

            if (mobileSecuritySettingsViewModel.getAndroidConfig() != null) {
                Config androidConfig = createConfig(mobileSecuritySettingsViewModel.getAndroidConfig(), objectMapper);
                securitySetting.setAndroid(androidConfig);
            }

            securitySettings.add(securitySetting);
        }

        // Reached only after every setting converted; an empty settings payload arrives here as an
        // empty list.
        m_mobileSecuritySettingsAdministrationService.setServerSettings(securitySettings);
    }

    @Instrumented(value = "api.webClient.getMobileSecuritySettingsForUser")
    @ApiRegistry(teamAlias = "mobileauth", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT)
    @RemotedMethod
    public MobileSecuritySettingsClientViewModel getMobileSecuritySettingsForUser(final IAuthenticatedUser user,
                                                                                  @PayloadParameter(value = "platform", required = true)
                                                                                  final OSPlatform platform) {
        checkMobileSecuritySettingsFeatureFlagEnabled();

        Iterable<SecuritySetting> settings = m_mobileSecuritySettingsClientService.getSettings(user, 0, platform);
        MobileSecuritySettingsClientViewModel settingsViewModel = new MobileSecuritySettingsClientViewModel();
        ObjectMapper objectMapper = new ObjectMapper();

        for (SecuritySetting setting : settings) {
            // Any platform other than IOS reads the Android config.
            Config config = platform == OSPlatform.IOS ? setting.getIos() : setting.getAndroid();
            if (config == null) {
                m_logger.error("No config was found for a mobile security setting.");
                continue;
            }
            JsonNode valueNode;
            try {
                // A single value wins over a list value when both are present, e.g. value "x" with
                // listValue ["a"] yields the text node "x".
                if (config.getValue() != null) {
                    valueNode = objectMapper.valueToTree(config.getValue());
                } else if (config.getListValue() != null) {
                    valueNode = objectMapper.valueToTree(config.getListValue());
                } else {
                    valueNode = null;
                    m_logger.info("No value set for list or single value. Mismatch between server version and database contents");
                }
            } catch (IllegalArgumentException e) {
                valueNode = null;
                m_logger.error("Security setting configuration is not in recognized format.");
            }

            if (valueNode == null) {
                continue;
            }

            try {
                // valueOf needs the exact constant name; createConfig stores severity via name(),
                // so values written by the setter read back unchanged, while any other spelling
                // lands in the catch below and the setting is skipped.
                MobileSecuritySettingsConfigViewModel.SeverityLevel severityValue = MobileSecuritySettingsConfigViewModel.SeverityLevel.valueOf(config.getSeverity());
                MobileSecuritySettingsConfigViewModel configViewModel = new MobileSecuritySettingsConfigViewModel(severityValue, valueNode);
                settingsViewModel.getConfigs().put(setting.getKey(), configViewModel);
            } catch (IllegalArgumentException e) {
                m_logger.error("Mismatch value from datbase. Severity level is of unknown value: " + config.getSeverity());
            }
        }

        return settingsViewModel;
    }

    /**
     * Shared guard for both remoted methods; throws instead of returning a flag so callers stop at
     * the first line.
     */
    private void checkMobileSecuritySettingsFeatureFlagEnabled() {
        if (!this.m_featureActivationService.isFeatureActive(MOBILE_SECURITY_SETTINGS_FEATURE_FLAG)) {
            m_logger.info("FeatureFlag " + MOBILE_SECURITY_SETTINGS_FEATURE_FLAG + " is off");
            throw new FeatureNotEnabledException(MOBILE_SECURITY_SETTINGS_FEATURE_FLAG);
        }
    }

    /**
     * Copies severity as its enum name and stores the JSON value either as a list or as a single
     * string, never both. Example: ["a","b"] sets listValue to [a, b] and leaves value null; "x"
     * sets value to "x"; a number, boolean, object or null node is rejected with
     * INVALID_CONTENT_TYPE.
     */
    private Config createConfig(MobileSecuritySettingsConfigViewModel mobileSecuritySettingsConfigViewModel, ObjectMapper objectMapper) {
        Config mobileSecurityConfig = new Config();

        mobileSecurityConfig.setSeverity(mobileSecuritySettingsConfigViewModel.getSeverity().name());
        JsonNode valueNode = mobileSecuritySettingsConfigViewModel.getValue();

        if (valueNode.isArray()) {
            try {
                // An array whose elements Jackson cannot read as strings, such as nested objects,
                // fails here and is reported as an InvalidParameterException instead of a parsing
                // error.
                String[] strings = objectMapper.treeToValue(valueNode, String[].class);
                // Arrays.asList gives a fixed-size list backed by the parsed array.
                List<String> listValues = Arrays.asList(strings);
                mobileSecurityConfig.setListValue(listValues);
            } catch (JsonProcessingException e) {
                m_logger.error(e.toString());
                throw new InvalidParameterException(
                        MobileSecurityErrorCode.INVALID_CONTENT_TYPE,
                        "Invalid type for attribute value. Should be a list of type: " + "String.");
            }
        } else if (valueNode.isTextual()) {
            // textValue is used only after isTextual, so it returns the string itself rather than
            // a rendered JSON form.
            mobileSecurityConfig.setValue(valueNode.textValue());
        } else {
            throw new InvalidParameterException(
                    MobileSecurityErrorCode.INVALID_CONTENT_TYPE,
                    "Invalid type for attribute value. Should be of type: " + "String or list of type String");
        }

        return mobileSecurityConfig;
    }
}

/*
 * Builds the TsResponse for the mobile security settings read, through a static-only class whose
 * constructor is private. The settings list is filled only when the request's API version is V3_14
 * or later; for earlier versions the TsResponse is returned without a settings list.
 */
package com.elverel.api.rest.mobilesecurity.util;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.MobileSecuritySettingsListType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.PolicyType;
import com.elverel.api.rest.viewmodels.SeverityLevelType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A factory for building up response viewmodels for mobile security.
 */
public final class MobileSecuritySettingsViewModelObjectFactory
{
    /**
     * Shared across calls and used here only to create the TsResponse.
     */
    private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
    private static final Logger LOGGER = LoggerFactory.getLogger(MobileSecuritySettingsViewModelObjectFactory.class);

    private MobileSecuritySettingsViewModelObjectFactory()
    {
    }

    /**
     * authenticatedUser is not read; apiVersion must be non-null, since isEqualToOrAfter is called
     * on it.
     */
    public static TsResponse createMobileSecuritySettingsReponse(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser) {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        // Example: a request at V3_14 or later gets a list holding one policy, while an earlier
        // version skips this block and receives the bare response.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_14))
        {
            LOGGER.info("Rest API version is 3_14 or higher.");
            // add dummy response
            MobileSecuritySettingsListType mobileSecuritySettingsListType = new MobileSecuritySettingsListType();
            // The single policy is fixed: disabled, severity ERROR, value "12", whatever the user.
            PolicyType minIOSPolicyType = new PolicyType();
            minIOSPolicyType.setEnabled(false);
            minIOSPolicyType.setName("mobile.security.MINIMUM_OS_VERSION");
            minIOSPolicyType.setSeverity(SeverityLevelType.ERROR);
            minIOSPolicyType.setValue("12");
            mobileSecuritySettingsListType.getMobileSecuritySettings().add(minIOSPolicyType);

            responseViewModel.setMobileSecuritySettingsList(mobileSecuritySettingsListType);
        }

        return responseViewModel;
    }
}

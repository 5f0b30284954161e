/*
 * Read-only view model that exposes the local password policy. Each getter reads straight through
 * to the wrapped configuration on every call, so nothing is cached and values reflect the
 * configuration at call time. Under bean naming, the getIs prefix makes property names start with
 * "is", such as isMustContainSymbolsPolicyEnabled.
 */
package com.elverel.api.shared.viewmodels.configuration;

import com.elverel.domain.user.configuration.ILocalAuthenticationConfiguration;

public class LocalAuthenticationConfigurationViewModel {

    private final ILocalAuthenticationConfiguration m_localAuthConfig;

    /**
     * There is no null check here, so a null configuration fails only when a getter is first
     * called.
     */
    public LocalAuthenticationConfigurationViewModel(ILocalAuthenticationConfiguration localAuthConfig) {
        m_localAuthConfig = localAuthConfig;
    }

    public boolean getIsMaximumPasswordLengthPolicyEnabled() {
        return m_localAuthConfig.isMaximumPasswordLengthPolicyEnabled();
    }

    public int getMaximumPasswordLength() {
        return m_localAuthConfig.getMaximumPasswordLength();
    }

    public boolean getIsMinimumPasswordLengthPolicyEnabled() {
        return m_localAuthConfig.isMinimumPasswordLengthPolicyEnabled();
    }

    public int getMinimumPasswordLength() {
        return m_localAuthConfig.getMinimumPasswordLength();
    }

    public boolean getIsMustContainLettersPolicyEnabled() {
        return m_localAuthConfig.isMustContainLettersPolicyEnabled();
    }

    public boolean getIsMustContainNumbersPolicyEnabled() {
        return m_localAuthConfig.isMustContainNumbersPolicyEnabled();
    }

    public boolean getIsMustContainSymbolsPolicyEnabled() {
        return m_localAuthConfig.isMustContainSymbolsPolicyEnabled();
    }

    public boolean getIsMustContainUppercasePolicyEnabled() {
        return m_localAuthConfig.isMustContainUppercasePolicyEnabled();
    }
}

package com.elverel.domain.user.configuration;

/**
 * The password policy of users who sign in with a password kept by the server.
 */
public interface ILocalAuthenticationConfiguration {

    boolean isMinimumPasswordLengthPolicyEnabled();

    int getMinimumPasswordLength();

    boolean isMaximumPasswordLengthPolicyEnabled();

    int getMaximumPasswordLength();

    boolean isMustContainLettersPolicyEnabled();

    boolean isMustContainUppercasePolicyEnabled();

    boolean isMustContainNumbersPolicyEnabled();

    boolean isMustContainSymbolsPolicyEnabled();
}

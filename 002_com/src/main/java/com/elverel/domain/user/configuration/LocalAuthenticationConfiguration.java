/*
 * Reads the local password policy from application properties under one prefix. Each boolean rule
 * goes through rule, which falls back to false, and each length goes through length, which falls
 * back to 0. Every getter asks the configuration again on each call.
 */
package com.elverel.domain.user.configuration;

import com.vallalor.core.config.IAppConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The password policy of local users, from the server's configuration. The keys are chosen here (review point), as
 * UserIdentityConfiguration's: wgserver.local_password_policy.&lt;rule&gt;, each rule off (and each length 0) when not set.
 */
@Component
public class LocalAuthenticationConfiguration implements ILocalAuthenticationConfiguration {

    /**
     * Every key is this prefix plus a rule name, e.g.
     * wgserver.local_password_policy.minimum_length.enabled.
     */
    private static final String PREFIX = "wgserver.local_password_policy.";

    private final IAppConfig m_app;

    @Autowired
    public LocalAuthenticationConfiguration(IAppConfig app) {
        m_app = app;
    }

    private boolean rule(String name) {
        return m_app.getProperty(PREFIX + name, Boolean.class).orElse(Boolean.FALSE);
    }

    /**
     * A length and its enabled flag are separate keys, so minimum_length can hold 8 while
     * minimum_length.enabled is unset and reads false.
     */
    private int length(String name) {
        return m_app.getProperty(PREFIX + name, Integer.class).orElse(0);
    }

    @Override
    public boolean isMinimumPasswordLengthPolicyEnabled() {
        return rule("minimum_length.enabled");
    }

    @Override
    public int getMinimumPasswordLength() {
        return length("minimum_length");
    }

    @Override
    public boolean isMaximumPasswordLengthPolicyEnabled() {
        return rule("maximum_length.enabled");
    }

    @Override
    public int getMaximumPasswordLength() {
        return length("maximum_length");
    }

    @Override
    public boolean isMustContainLettersPolicyEnabled() {
        return rule("must_contain_letters");
    }

    @Override
    public boolean isMustContainUppercasePolicyEnabled() {
        return rule("must_contain_uppercase");
    }

    @Override
    public boolean isMustContainNumbersPolicyEnabled() {
        return rule("must_contain_numbers");
    }

    @Override
    public boolean isMustContainSymbolsPolicyEnabled() {
        return rule("must_contain_symbols");
    }
}

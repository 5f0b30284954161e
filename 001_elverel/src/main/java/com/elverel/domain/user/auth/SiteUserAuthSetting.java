package com.elverel.domain.user.auth;

import com.google.common.collect.ImmutableMap;

/**
 * Represents the authentication options for a site's users. The options are
 * {DEFAULT, SAML}.
 *
 */
public enum SiteUserAuthSetting {

    /**
     * Default authentication method
     */
    DEFAULT("DEFAULT"),

    /**
     * SAML only authentication
     */
    SAML("SAML"),

    /**
     * OpenID Connect authentication
     */
    OIDC("OIDC"),

    /**
     * The identity service's own sign-in with multi-factor authentication
     */
    TABID_WITH_MFA("TABID_WITH_MFA"),
    /**
     * On its own line so constants can be added above it without touching this one. Every string
     * value must be distinct, or ImmutableMap.Builder.build() throws IllegalArgumentException
     * while the class initializes.
     */
    ;

    private final String m_stringValue;

    /**
     * A map of all the string values to their corresponding SiteUserAuthSetting
     * to avoid looping.
     */
    private static final ImmutableMap<String, SiteUserAuthSetting> STRING_MAPPING;

    static {
        final ImmutableMap.Builder<String, SiteUserAuthSetting> builder = ImmutableMap.builder();

        for(final SiteUserAuthSetting authSetting : SiteUserAuthSetting.values()){
            builder.put(authSetting.m_stringValue, authSetting);
        }

        STRING_MAPPING = builder.build();
    }

    /**
     * Private constructor for this enumerated type.
     * @param stringValue The string form of the setting.
     */
    private SiteUserAuthSetting(final String stringValue) {
        m_stringValue = stringValue;
    }

    /**
     * Whether users with this setting sign in with the server's own authentication (DEFAULT or
     * TABID_WITH_MFA) rather than with an identity provider of the site.
     */
    public boolean isInternal() {
        return this == DEFAULT || this == TABID_WITH_MFA;
    }

    /**
     * Get the string value associated with the provided SiteUserAuthSetting value.
     *
     * @param authSetting
     *            The SiteUserAuthSetting to convert
     * @return The string value for the given authentication setting
     */
    public static String getSiteUserAuthSettingString(final SiteUserAuthSetting authSetting) {
        // Null in, null out, the same as getSiteUserAuthSetting.
        if (authSetting == null) {
            return null;
        }

        return authSetting.m_stringValue;
    }

    /**
     * Get the SiteUserAuthSetting value given the provided string. The following settings are supported:
     * <ul>
     * <li>DEFAULT</li>
     * <li>SAML</li>
     * </ul>
     *
     * @param settingString
     *            The string representation of the setting
     * @return The setting represented with settingString
     */
    public static SiteUserAuthSetting getSiteUserAuthSetting(final String settingString) {
        // Null maps to null rather than an exception. The lookup is exact and case-sensitive, so
        // "saml" throws IllegalArgumentException.
        if (settingString == null) {
            return null;
        }

        final SiteUserAuthSetting siteUserAuthSetting = STRING_MAPPING.get(settingString);

        if (siteUserAuthSetting == null) {
            throw new IllegalArgumentException("Unknown authentication settings: \"" + settingString + "\"");
        }

        return siteUserAuthSetting;
    }
}

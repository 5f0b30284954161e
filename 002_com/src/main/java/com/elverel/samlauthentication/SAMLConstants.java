/*
 * Holds the shared string keys for SAML logout session data and for site and extended attributes
 * carried in query strings; the class cannot be instantiated.
 */
package com.elverel.samlauthentication;

/**
 * Container for several SAML-related constants.
 */
public final class SAMLConstants
{
    public static final String LOGOUT_DATA_REQUEST_PARAMETER_NAME = "SAMLSessionInfo";

    public static final String SITE_LUID_QUERY_STRING_ATTRIBUTE_KEY = "siteLuid";

    public static final String SITE_NAMESPACE_QUERY_STRING_ATTRIBUTE_KEY = "target_site";

    public static final String SITE_LUID_EXTENDED_ATTRIBUTE_KEY = "siteLuid";

    public static final String[] QUERY_STRING_EXTENDED_ATTRIBUTE_KEYS = { "embedded", "authSetting", "reason" };

    private SAMLConstants()
    {
        // Throwing here also blocks construction through reflection, which the private constructor
        // alone does not prevent.
        throw new AssertionError("Don't instantiate this class!");
    }
}

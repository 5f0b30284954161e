package com.elverel.domain.nativeapi;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

/**
 * Connection classes and connection attributes that the server treats specially.
 */
public final class ConnectionConstants {

    /**
     * Attributes that hold secrets. They belong among a keychain entry's value attributes and are
     * refused as connection attributes.
     */
    public static final Set<String> SECRET_ATTRIBUTE = ImmutableSet.of(
            "password",
            "mdwpassword",
            "id-token",
            "REFRESHTOKEN",
            "ACCESSTOKEN",
            "ACCESSTOKENSECRET",
            "CLIENTSECRET",
            "ga-client-secret");

    /**
     * Classes whose data lives in a file rather than on a database server.
     */
    public static final Set<String> FILE_BASED_CLASSES = ImmutableSet.of(
            "csv",
            "dataengine",
            "excel",
            "hyper",
            "semistructpassivestore",
            "msaccess",
            "pdf",
            "textscan");

    /**
     * Classes signed in with the legacy OAuth connectors, together with the QuickBooks web data
     * connector, whose OAuth tokens are kept in the managed keychain.
     */
    public static final Set<String> LEGACY_OAUTH_CLASSES_AND_QUICKBOOKS = ImmutableSet.of(
            "bigquery",
            "google-analytics",
            "google-sheets",
            "salesforce",
            "webdata-direct:intuit-quickbooks");

    /**
     * Classes whose OAuth tokens can be minted from a service account's JSON key.
     */
    public static final Set<String> SERVICE_ACCOUNT_SUPPORTED_CLASSES = ImmutableSet.of("bigquery");

    /**
     * Classes whose connection details (server, port, credentials) cannot be edited on the server:
     * their data is in a file published with the content.
     */
    public static final Set<String> NON_EDITABLE_CLASSES = FILE_BASED_CLASSES;

    /**
     * Classes the server handles itself rather than through the native connection library, by
     * class name. This version has none.
     */
    public static final Map<String, NonNativeConnectionClass> NON_NATIVE_CLASSES = ImmutableMap.of();

    /**
     * A connection class the server handles itself, with the resource key of its display name.
     */
    public static final class NonNativeConnectionClass {
        private final String m_displayNameResourceKey;

        public NonNativeConnectionClass(String displayNameResourceKey) {
            m_displayNameResourceKey = displayNameResourceKey;
        }

        public String getDisplayNameResourceKey() {
            return m_displayNameResourceKey;
        }
    }

    private ConnectionConstants() {
    }
}

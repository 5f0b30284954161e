/*
 * Declares the service that reports OAuth connection types, with two nested value classes
 * describing one connection class and its OAuth configurations. A caller can take the full list of
 * per-class settings or ask for one class by name. Otherwise it works with sets of class or type
 * names grouped by capability, and with boolean checks, one of which can be scoped to a user. Both
 * nested classes are plain holders whose public final fields are set once in the constructor.
 */
package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.enums.ConnectorType;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The OAuth connection types the VizQL worker knows, and whether custom OAuth is on for them.
 */
public interface IConnectionTypesService {

    /**
     * One OAuth configuration of a connection type.
     */
    class OAuthConfigInfo {
        public final String oauthConfigId;
        public final boolean supportsCustomDomain;

        public OAuthConfigInfo(String oauthConfigId, boolean supportsCustomDomain) {
            this.oauthConfigId = oauthConfigId;
            this.supportsCustomDomain = supportsCustomDomain;
        }
    }

    /**
     * What the worker reports for one OAuth connection class.
     */
    class OAuthCredentialTypeInfo {
        public final String className;
        public final ConnectorType connectorType;
        public final boolean supportsGenericAuth;
        public final boolean isProviderClass;
        public final boolean isDataConnectionClass;
        public final boolean supportsCustomDomain;
        /** Whether users may save credentials of this class. */
        public final boolean canSaveCredentials;
        /** Display names by locale code. */
        public final Map<String, String> displayNameMaps;
        public final boolean supportsTestToken;
        public final List<OAuthConfigInfo> oauthConfigInfoList;

        /**
         * Stores the map and list references as passed, without copying, so later changes the
         * caller makes to them show through these final fields.
         */
        public OAuthCredentialTypeInfo(String className, ConnectorType connectorType, boolean supportsGenericAuth,
                                       boolean isProviderClass, boolean isDataConnectionClass,
                                       boolean supportsCustomDomain, boolean canSaveCredentials,
                                       Map<String, String> displayNameMaps, boolean supportsTestToken,
                                       List<OAuthConfigInfo> oauthConfigInfoList) {
            this.className = className;
            this.connectorType = connectorType;
            this.supportsGenericAuth = supportsGenericAuth;
            this.isProviderClass = isProviderClass;
            this.isDataConnectionClass = isDataConnectionClass;
            this.supportsCustomDomain = supportsCustomDomain;
            this.canSaveCredentials = canSaveCredentials;
            this.displayNameMaps = displayNameMaps;
            this.supportsTestToken = supportsTestToken;
            this.oauthConfigInfoList = oauthConfigInfoList;
        }

        /** The display name for a locale code, or null when there is none. */
        public String getDisplayName(String localeCode) {
            // Gives null when no map was supplied instead of throwing; otherwise it returns
            // whatever the map holds for that locale code.
            return displayNameMaps == null ? null : displayNameMaps.get(localeCode);
        }
    }

    List<OAuthCredentialTypeInfo> getOAuthConnectionSettings();

    /**
     * Looks up one connection class by name; the overload without arguments returns the settings
     * of every class.
     */
    OAuthCredentialTypeInfo getOAuthConnectionSettings(String connectionClassName);

    Set<String> getOAuthConnectionClasses();

    Set<String> getOAuthCredentialTypes();

    Set<String> getAllOAuthClassesAndTypes();

    Set<String> getGenericAuthConnectionTypes();

    Set<String> getLegacyOAuthConnectionTypes();

    Set<String> getRelationalOAuthConnectionTypes();

    Set<String> getCloudFileProviderConnectionTypes();

    Set<String> getCloudFileDataConnectionTypes();

    Set<String> getSupportsTestTokenConnectionTypes();

    /**
     * This overload also takes the user the check is made for; the overload below takes only the
     * type.
     */
    boolean isCustomOAuthEnabled(IAuthenticatedUser user, String type);

    boolean isCustomOAuthEnabled(String type);

    boolean isOAuthGoogleEnabled();

    boolean isOAuthSalesforceEnabled();

    boolean isOAuthSnowflakeEnabled();

    boolean isOAuthQuickBooksEnabled();

    boolean isGenericWDCAuthEnabled();

    boolean isOAuthConnection(String dbClass, String authenticationType);
}

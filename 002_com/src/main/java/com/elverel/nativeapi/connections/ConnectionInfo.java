package com.elverel.nativeapi.connections;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.elverel.domain.content.IWebDataConnectorService;
import com.elverel.domain.nativeapi.ConnectionConstants;
import com.elverel.nativeapi.dll.ConnectRegistryHelpers;
import com.elverel.nativeapi.dll.ConnectToHelpers;
import com.elverel.nativeapi.dll.OAuthSessionAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that holds a database connection, its connection attributes and
 * its keychain attributes.
 */
public class ConnectionInfo {

    /**
     * The <code>name</code> identifies the connection.
     */
    private String m_name;

    /**
     * The <code>connectionAttributes</code> are the set of parameters that
     * might be employed when used the connection. Many interpretation details
     * for these attributes are captured in <code>ConnectRegistry</code>, but the
     * interpretation may vary with the connection class.
     */
    private Map<String, String> m_connectionAttributes;

    /**
     * The <code>keychainAttributes</code> are the set of parameters that
     * describe what the user credentials are for the connection.
     */
    private Map<String, String> m_keychainAttributes;

    // only for File_BASED_CLASSES and classes list in {@link ConnectionInfo#CREDENTIALS_NOT_REQUIRED_CLASSES}
    static final Set<String> CREDENTIALS_NOT_REQUIRED_CLASSES =
            Sets.union(ConnectionConstants.FILE_BASED_CLASSES, Sets.newHashSet("bigquery"));

    /**
     * Starts with empty, mutable maps and a null name.
     */
    public ConnectionInfo() {
        this(new HashMap<String, String>(), new HashMap<String, String>());
    }

    /**
     * Both maps are stored as given, not copied, and the getters return them directly. Changes
     * made by the caller or by later holders show through this instance. Both maps must be
     * non-null for the class lookups below.
     */
    public ConnectionInfo(
            String name,
            Map<String, String> connectionAttrs,
            Map<String, String> keychainAttrs
    ) {
        this.m_name = name;
        this.m_connectionAttributes = connectionAttrs;
        this.m_keychainAttributes = keychainAttrs;
    }

    public ConnectionInfo(Map<String, String> connectionAttrs, Map<String, String> keychainAttrs) {
        this(null, connectionAttrs, keychainAttrs);
    }

    public String getName() {
        return m_name;
    }

    public Map<String, String> getConnectionAttributes() {
        return m_connectionAttributes;
    }

    public Map<String, String> getKeychainAttributes() {
        return m_keychainAttributes;
    }

    public boolean isEditable(final IWebDataConnectorService wdc) {
        // The instance checks read "class" from the keychain map. getConnectionClass and the
        // is*Connection helpers read it from the connection map instead.
        final String connectionClass = getKeychainAttributes().get("class");
        return isEditable(connectionClass, wdc);
    }

    /**
     * The checks run in this order. The single webdata-direct class named here follows the web
     * data connector service's setting. OAuth classes then decide for themselves. Every other
     * class is editable unless it is listed as non-editable.
     */
    public static boolean isEditable(final String connectionClass, final IWebDataConnectorService wdc) {

        if("webdata-direct:intuit-quickbooks".equals(connectionClass)) {
            return wdc.isCustomOAuthQuickBooksEnabled();
        }

        if(OAuthSessionAction.IsOAuthDsType(connectionClass)) {
            return OAuthSessionAction.IsOAuthConnectionEditable(connectionClass);
        }

        return !ConnectionConstants.NON_EDITABLE_CLASSES.contains(connectionClass);
    }

    /**
     * this method isn't same as isFileBased() method defined below.
     * @return true - if it is one of Tableau Server Site.
     *         false - for other cases
     */
    public static boolean isTableauServerSite(final String connectionClass) {
        return "tableau-server-site".equals(connectionClass);
    }

    public boolean isFileBased() {
        final String connectionClass = getKeychainAttributes().get("class");
        return isFileBased(connectionClass);
    }

    public boolean notRequiresCredentials() {
        final String connectionClass = getKeychainAttributes().get("class");
        return notRequiresCredentials(connectionClass);
    }

    public static boolean isFileBased(final String connectionClass) {
        return ConnectionConstants.FILE_BASED_CLASSES.contains(connectionClass);
    }

    /**
     * Null returns false. This matches "webdata", "webdata-direct", or any
     * "webdata-direct:<name>". For example, "webdata-direct:x" matches, but "webdata:x" does not.
     */
    public static boolean isWDCBased(final String dbClass) {
        if(dbClass == null) {
            return false;
        }
        String firstClassPrefix = "webdata-direct:";
        return dbClass.equals("webdata")
                || dbClass.equals("webdata-direct")
                || dbClass.startsWith(firstClassPrefix);
    }

    /**
     * Null or empty returns false. Otherwise this is true only for classes with the "cloudfile:"
     * prefix.
     */
    public static boolean isCloudFileBased(final String dbClass) {
        if(Strings.isNullOrEmpty(dbClass)) {
            return false;
        }

        final String cloudfileClassPrefix = "cloudfile:";

        return dbClass.startsWith(cloudfileClassPrefix);
    }

    /**
     * True for every file-based class, plus the one extra class in the union. Guava's Sets.union
     * is a live view, so the result follows any change to FILE_BASED_CLASSES.
     */
    public static boolean notRequiresCredentials(final String connectionClass) {
        return CREDENTIALS_NOT_REQUIRED_CLASSES.contains(connectionClass);
    }

    /**
     * Takes another "keychain"  attribute map and tests whether all
     * settings in that map match all corresponding properties of the
     * instance's keychain.
     *
     * @param criteria a map of key value pairs such as {"username" : "_system",
     *                 "dbname" : "QueryStats"} wherein the keys match the schema
     *                 of the keychain
     *
     * This function returns true if, and only if, all key value pairs match.
     * Notable corner cases are 1) returns false if either this keychain or
     * the criteria list contains no key value pairs and 2) returns false if the
     * criteria key-value pairs are not a subset of this keychain's.
     */
    public boolean matchToKeychainAttributes(Map<String, String> criteria) {
        Map<String, String> keychainAttributes = this.getKeychainAttributes();
        // An empty map on either side counts as a non-match, even though an empty criteria map is
        // trivially a subset.
        if (keychainAttributes.size() == 0 || criteria.size() == 0) {
            return Boolean.FALSE;
        }

        for(final String key : criteria.keySet()) {
            // Values must be exactly equal, case included. Keychain keys that are not in the
            // criteria are ignored.
            if(!keychainAttributes.containsKey(key)
                            || keychainAttributes.get(key).compareTo(criteria.get(key)) != 0) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Applies matchToKeychainAttributes to a list of maps
     *
     * @param criteriaList list of attribute maps
     * @return true when ANY of the attribute maps in the list match
     */
    public boolean matchAnyToKeychainAttributtes(List<Map<String, String> > criteriaList) {
        // An empty list returns false, because anyMatch finds nothing.
        return criteriaList.stream().anyMatch(this::matchToKeychainAttributes);
    }

    /**
     * run connectreg functions
     */
    public static List<String> getAllowedAuthenticationChanges(final String dbClass) {
        // Copied into a new ArrayList, so the caller gets a list it can change freely.
        final List<String> result = new ArrayList<>();
        result.addAll(ConnectRegistryHelpers.GetAllowedAuthenticationChanges(dbClass));
        return result;
    }

    public static List<String> getAllowedClasses(final boolean federatableOnly) {
        final List<String> result = new ArrayList<>();
        result.addAll(ConnectToHelpers.GetAllowedClasses(federatableOnly));
        return result;
    }

    public static String getFriendlyAuthenticationName(final String dbClass, final String authMode) {
        return ConnectRegistryHelpers.GetFriendlyAuthenticationName(dbClass, authMode);
    }

    public static String getFriendlyDatasourceName(final String dbClass, final String language) {
        return ConnectRegistryHelpers.GetFriendlyDataSourceName(dbClass, language);
    }

    public String getFriendlyDatasourceName(final String language) {
        final String connectionClass = getKeychainAttributes().get("class");
        return getFriendlyDatasourceName(connectionClass, language);
    }

    /**
     * Returns null for a null or empty class, or when the registry's port text is not a decimal
     * integer. For example, "8080" gives 8080.
     */
    public static Integer getDefaultDatasourcePort(final String dbClass) {
        if(Strings.isNullOrEmpty(dbClass)) {
            return null;
        }
        try {
            return Integer.valueOf(ConnectRegistryHelpers.GetDefaultDataSourcePortNumber(dbClass));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    // helpers for the connection info.

    public boolean isSqlProxy() {
        // Compared against the "class" entry of the connection map, not the keychain map.
        final String classAttr = m_connectionAttributes.get("class");
        return "sqlproxy".equals(classAttr);
    }

    public boolean isWebConnection() {
        final String classAttr = m_connectionAttributes.get("class");
        return "webdata-direct".equals(classAttr);
    }

    /**
     * This test is keyed on the presence of cloudFileProvider, not on the class. A "cloudfile:"
     * class without that key does not count as a cloud file connection here.
     */
    public boolean isCloudFileConnection() {
        return m_connectionAttributes.containsKey("cloudFileProvider");
    }

    public boolean isHyperOrTDEConnection() {
        return isTDEConnection() || isHyperConnection();
    }

    private boolean isTDEConnection() {
        final String classAttr = m_connectionAttributes.get("class");
        return "dataengine".equals(classAttr);
    }

    private boolean isHyperConnection() {
        final String classAttr = m_connectionAttributes.get("class");
        return "hyper".equals(classAttr);
    }

    // return method(s) for attributes in the connectionInfo

    public String getConnectionClass() {
        return m_connectionAttributes.get("class");
    }

    public String getConnectionDBName() {
        return m_connectionAttributes.get("dbname");
    }

    public String getCaption() {
        return m_connectionAttributes.get("caption");
    }

    public String getServer() {
        return m_connectionAttributes.get("server");
    }

    public String getCloudFileStorageProviderName() {
        return m_connectionAttributes.get("cloudFileProvider");
    }

    /**
     * True if any one signal says OAuth: the class is an OAuth type, or the authentication or
     * currAuthOption attribute is "auth-oauth".
     */
    public boolean isOAuthBased() {
        String dbClass = getConnectionClass();
        String authType = m_connectionAttributes.get("authentication");
        String currentAuthOption = m_connectionAttributes.get("currAuthOption");
        return OAuthSessionAction.IsOAuthDsType(dbClass)
                || "auth-oauth".equals(authType) || "auth-oauth".equals(currentAuthOption);
    }

    @Override
    public String toString() {
        // A missing attribute prints as 'null'. isFileBased reads the keychain map, so both maps
        // must be non-null.
        String s = "ConnectionInfo: {getConnectionClass : "
                + "'" + this.getConnectionClass() + "'" + ", "
                + "getConnectionDBName : " + "'" + this.getConnectionDBName() + "'" + ", "
                + "isFileBased : " + this.isFileBased() + ", "
                + "isSqlProxy : " + this.isSqlProxy() + ", "
                + "isWebConnection : " + this.isWebConnection() + ", "
                + "isCloudFileConnection : " + this.isCloudFileConnection() + ", "
                + "isTDEConnection : " + this.isTDEConnection() + ", "
                + "isHyperConnection : " + this.isHyperConnection() + ", "
                + "isWebConnection : " + this.isWebConnection()
                + "}";
        return s;
    }
}

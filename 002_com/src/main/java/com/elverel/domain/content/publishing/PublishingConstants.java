/*
 * Gathers string constants for publishing code: key names, option values, file type names and two
 * XPath expressions. All are compile-time constants, so code using them gets the values inlined
 * and must be recompiled when one changes. The XPath pair is built from PERMISSIONS, so changing
 * that key moves both paths.
 */
package com.elverel.domain.content.publishing;

/**
 * Holds only static fields; nothing here keeps per-instance state.
 */
public class PublishingConstants {
    public static final String REST_API = "rest_api";
    public static final String REST_API_KEYCHAIN = "credentials_keychain";
    public static final String ORIGINAL_FILENAME = "originalFilename";
    public static final String PROJECT_LUID = "project_luid";

    public static final String PROJECT_ID = "project_id";

    public static final String PROJECT_NAME = "project_name";
    /**
     * Spelled with a hyphen, while most neighbouring keys use underscores; lookups must use the
     * exact text.
     */
    public static final String INCLUDE_FILES = "include-files";
    public static final String UPLOAD_SESSION_ID = "upload_session_id";
    public static final String OVERWRITE = "overwrite";
    public static final String NO_OVERWRITE = "no_overwrite";
    public static final String APPEND = "append";

    public static final String NAME = "name";
    public static final String CAPTION = "caption";
    public static final String DESCRIPTION = "description";
    public static final String TAGS = "tags";
    public static final String XML_BASE = "xmlbase";
    public static final String DISCARD_KEYCHAIN = "discard_keychain";

    public static final String OAUTH_USERNAME = "oauth_username";
    public static final String OAUTH = "oauth";
    public static final String CONNECTIONS = "connections";
    /**
     * This key and the next are camelCase, unlike the snake_case keys around them, so each value
     * has to be matched exactly as written.
     */
    public static final String CONNECTION_USERNAME = "connectionUsername";
    public static final String CONNECTION_PASSWORD = "connectionPassword";
    public static final String EMBED_OAUTH_CREDENTIAL = "embed_oauth_credential";
    public static final String EMBED = "embed";
    public static final String PERMISSIONS = "permissions";
    /**
     * Evaluates to "/permissions/datasources/datasource"; as a constant expression it is folded at
     * compile time, so its place after PERMISSIONS does not matter.
     */
    public static final String DATASOURCE_PERMISSIONS_XPATH = "/" + PERMISSIONS + "/datasources/datasource";
    public static final String FULL_KEYCHAIN = "full_keychain";
    public static final String KEYCHAIN_MODULUS = "modulus";
    public static final String KEYCHAIN_EXPONENT = "exponent";
    public static final String KEYCHAIN_KEY = "full_keychain_key";
    public static final String MANAGED_KEYCHAIN = "managed_keychain";
    public static final String MANAGED_KEYCHAIN_KEY = "managed_keychain_key";
    public static final String WORKGROUP_SESSION_ID = "workgroup_session_id";
    public static final String SKIP_CONNECTION_CHECK = "skipConnectionCheck";
    public static final String UPLOADED_FROM_WEB = "UploadWorkbookFromWeb";
    public static final String TWB = "twb";
    public static final String TDS = "tds";
    /**
     * Bare type names without a dot; DatasourceExtractInfo appends its own ".tde" and ".hyper"
     * literals, so editing these does not change the names it writes.
     */
    public static final String TDE = "tde";
	public static final String HYPER = "hyper";
    public static final String FLOW_FILE_TYPE = "flow_file_type";
    public static final String SHOW_TABS = "showTabs";
    public static final String TABS_ALLOWED = "tabs_allowed";
    public static final String COMPUTE_METADATA = "compute_metadata";
    public static final String DENY_RAW_DATA_ACCESS = "deny_raw_data_access";
    public static final String IMPERSONATE_USERNAME = "impersonate_username";
    public static final String IMPERSONATE_GROUPNAME = "impersonate_groupname";
    /**
     * Evaluates to "/permissions/views/view", built from PERMISSIONS like the datasource path
     * above.
     */
    public static final String VIEWS_PERMISSIONS_XPATH = "/" + PERMISSIONS + "/views/view";
    public static final String HOST = "host";
    public static final String SERVER = "server";
    public static final String REQUEST_ID = "requestId";
    public static final String ENCRYPT_EXTRACTS = "encrypt_extracts";
    public static final String USE_REMOTE_QUERY_AGENT = "use_remote_query_agent";
    public static final String DATASOURCE_PARENT_TYPE = "parent_type";
}

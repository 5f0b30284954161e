package com.elverel.nativeapi.constants;

/**
 * Contains constants relating to the fields in a data connection.
 * Data connections are comprised of two halves: the connection attributes,
 * and its keychain. The keychain is simply a list of attributes that make the
 * connection unique. For most connections the key chain attributes are
 * exactly the same thing as the connection; however, for any connections
 * where the class is "sqlproxy", the keychain only contains a channel,
 * a datasource, and possibly a user, username, or server-userid. In
 * addition, in terms of datasource-relative connections, these connections
 * also have attr_datasource-filename and attr_datasource-owner fields,
 * have a fourth parameter (name) which is the name of the file, and have
 * the following keychain attributes: dbclass, connection, tablename, schema,
 * dbname, channel, and filename. Note that these extra params can exist
 * for non-sqlproxy connections.
 */
public class DataConnectionAttrs {
  // Constants shared for all connections
  public static final String attrClass =
      "class"; // Class name of the connection this object represents, e.g. sqlproxy, genericodbc.

  /**
   * Data source relative connections carry this key in place of attrName, together with the owner
   * field named in the class comment.
   */
  public static final String attrDatasourceFilename =
          ":datasource-filename"; // data source relative filename


  public static final String attrDriverBitness =
          ":driver-bitness"; // prefer 32-bit or 64-bit driver when connectin from Web authoring


  public static final String attrBookmarkFilename =
          ":bookmark-filename"; // bookmark filename is for the bookmarks(CRP, PUP ...) that reference the datasource
  /**
   * A separate key from attrWorkbookName, which holds the workbook's name rather than its file
   * name.
   */
  public static final String attrWorkbookFilename =
          ":workbook-filename"; // workbook filename is for the workbook that use the datasource

  public static final String attrWorkbookName =
          ":workbook-name"; // workbook name is for the workbook that use the datasource

  public static final String attrFlowName =
          ":flow-name"; // Flow Name is for the flow name that use the datasource

  /**
   * Not part of the keychain for sqlproxy connections, whose keychain holds only a channel, a
   * datasource and possibly a user field.
   */
  public static final String attrName =
      "name"; // A nickname given to the connection by the user.  This attr is not set for data source relative connectins; we use attr_datasource-filename instead.
  /**
   * A separate key from attrName, so it still holds the nickname after attrName has been taken
   * over.
   */
  public static final String attrOriginalName =
          ":origname"; // A nickname given to the connection by the user.
  // In contrast to attr_name, this attribute is not "stolen" by VDS buffer.

  // For genericodbc, DB2, Hyper API, and Teradata connections
  public static final String attrDriver = "driver";

  // Only for video, tdeextract, and r-project connections
  public static final String attrDirectory = "directory"; //full path to the directory containing the files
  /**
   * Part of the keychain for data source relative connections, so a different value makes the
   * connection count as distinct when connections are deduplicated by keychain.
   */
  public static final String attrFilename = "filename"; //name of the file

  /**
   * Holds a relative name, while attrDirectory holds a full path; the two are not interchangeable.
   */
  public static final String attrOriginalFilename = "origfilename"; //relative name of the file (for local save)

  // Only for oracle, sqlserver, userdef, DataServ SA, mysql, teradata,
  // hana, hyper and postgres connections
  public static final String attrPort = "port";
  public static final String attrProxyClass = "proxy-class";
  public static final String attrServer = "server";
  public static final String attrService = "service"; //oracle only

  // For JDBC connector only
  public static final String attrJDBCUrl = "jdbcurl";
  public static final String attrJDBCProperties = "jdbcproperties";
  // For genericodbc and allconnectors.
  public static final String attrDialect = "dialect"; // SQL dialect (optional). See tableau_dialect folder for a list of supported dialects.
                                                      // 1. In case of 'custom' dialect, attrDialectName and attrDialectXML must be specified.
                                                      // 2. One-time-sql can be used (in connections built with Connector SDK) to override any dialect behavior.
  public static final String attrDialectName = ":dialect-name"; // Internal name of the dialect (must be unique). Only used by 'custom' dialect.
  public static final String attrDialectXML = ":dialect-xml"; // XML definition of the dialect. Only used by 'custom' dialect.

  // For JDBC connector and hyper.
  public static final String attrSchema = "schema";
  /**
   * A different key from attrSchema. The class comment lists schema among the keychain attributes,
   * but not default-schema.
   */
  public static final String attrDefaultSchema = ":default-schema";

  // For Hive, SQL Server, MySql, DB2, Netezza, oracle, hana and postgres
  // connections
  public static final String attrDatabase = "dbname";
  public static final String attrUpdatedDatabase = "updated-database";

  // Only for oracle connections
  public static final String attrTableOptions = "table-options"; //oracle additional connection options

  // For excel and xdata-sql connections only
  public static final String attrTablename = "tablename"; //tablename for Excel and XData-SQL connections

  // For most connections except for linked schemas
  public static final String attrUsername = "username"; //User name
  /**
   * Mixed-case key. Java string comparison is case-sensitive, so it must be matched exactly as
   * written.
   */
  public static final String attrUsernameAlias = "usernameAlias"; //Alias for the User name
  // Only for new Gateway Subsystem.  The standard UPN user used to
  // embed unified users.
  public static final String attrServerUserId = "server-userid";
  // If server-userid is present, server-viewerid (if present) is the actual
  // non-unified user accessing the data, whereas server-userid is the user
  // associated with a set of named credentials.
  public static final String attrServerViewerId = "server-viewerid";
  public static final String attrKeyId = "key_id"; //Id of the key on the peer SSO cloud at the point of connection for the new keychain approach    
  // For all connections that have usernameAlias
  public static final String attrPassword = "password"; //Password

  // For google analytics, or other OAuth only connections
  public static final String attrAuthentication = "authentication"; //Authentication string
  public static final String attrServiceAccountFilePath = ":service-account-file-path"; //Path to the Service Account OAuth JSON credentials.
  public static final String attrServiceAccountJson = "service-account-json"; //Contents of the JSON credentials.
  
  //for oracle (not encrypted)
  //This attribute was used with the usernameAlias in earlier version, but is not anymore.
  public static final String attrWorkgroupAuthMode = "workgroup-auth-mode";
  public static final String attrWorkgroupAuthModeCustom =
      ":server-auth-custom"; //for nzdt only. not encrypted.
  public static final String attrWorkgroupAuthUserCustom =
      ":server-user-custom"; //for nzdt only. not encrypted.

  //For oracle.  Gives a second authentication method beyond the workgroup auth mode
  public static final String attrImpersonateUser = ":workgroup-auth-user"; //empty string for disabled, literal user name for enabled

  // For published data sources only  
  public static final String attrReferencesUser =
      "references-user"; //if true, then this TDS or bookmark references the current user

  // This attribute used to be set on Panther only with Extract Engine.
  public static final String attrReferencesTransientData =
      "transient-data"; //if true, then this TDS or bookmark references transient data (such as text files or certain Excel files)
  // This attribute is used in conjunction with extracts.
  public static final String attrLocalData =
      "local-data"; //if true, then this TDS or bookmark references local data (such as text files or certain Excel files)
  // This attribute is used in conjunction with extracts.
  public static final String attrLocalDataEngine =
      "local-dataengine"; //if true, then this TDS or bookmark references local data (such as text files or certain Excel files)
  public static final String attrDataUpdateTime =
      "update-time"; //timestamp of the data source relative local data. Otherwise, used by CRP to check timestamp of the local copy.
  public static final String attrSmartSliceXML =
      "smart-slice-xml"; //smart slices CRP xml
  public static final String attrEnumerateWithPermissions =
      "enum-with-permissions"; //"yes"/"no" (if "no", do not apply permissions on the TDS)

  // Only for Hyper API connections
  public static final String attrProtocolCustomizations =
      ":protocol-customizations"; // Space-separated list of transformations from Python to Hyper Protocol.
  public static final String attrExternalProtocolMessageSize =
      ":external-protocol-message-size"; // Message size limit used for In-Process connections from Python & R.
  public static final String attrTableInsertionBatchSize =
      ":table-insertion-batch-size"; // Optimized INSERT batch size, used for data insertion.
  public static final String attrQueryTaggingEnabled =
      "query-tagging-enabled"; // Whether to tag queries sent to Hyper API connections

  // Optional run-once sql
  public static final String attrInitialSQL =
      "one-time-sql"; // Optional run-once sql that executes on the database when
                      // the objects are initially created.

  // jdbc and odbc only
  public static final String attrExpectedDriverVersion =
      "expected-driver-version"; //only applicable for connector plug-ins
  public static final String attrMinimumDriverVersion =
      "minimum-driver-version"; //only applicable for odbc connections

  // odbc only
  public static final String attrNativeODBCProtocol = "odbc-native-protocol";
  public static final String attrUsesJDBC = "uses-jdbc"; // If true, this is a
                                                         // bridged JDBC
                                                         // connection.

  // GenericODBC only
  // not present if not specified.
  public static final String attrProcess =
      "process"; // Only present if we should force the connection into a separate
                 // process.

  // Panther only attributes
  public static final String attrProtocolCloneParent = ":protocol-clone-parent";
  public static final String attrProtocolId = ":protocol-id"; // Used by test
                                                              // framework to
                                                              // investigate
                                                              // caching
                                                              // behavior.
  // Optional separate thread connection session
  public static final String attrThreadSession = ":thread-session";
  // Optional connection caching
  public static final String attrCacheConnection = ":cache-connection";
  // Optional disabling of metadata cache
  public static final String attrDisableMetadataCache = ":disable-metadata-cache";
  // Optional.  If "true", generate temp table based temporary SQL.  Panther only;
  // server-side hyper; or text server.  If "false", generate subqueries always.
  // If not specified, go through decision logic.
  public static final String attrTempTableBased = ":temp-table-based";
  public static final String attrStoredProcName =
      ":stored-proc-name"; // stored proc name
  /**
   * Mixed-case key, unlike the hyphenated keys around it, so it must be matched exactly as
   * written.
   */
  public static final String attrIsolationLevel = "IsolationLevel";
  /**
   * Every embedded connection is marked temporary, so a true value alone does not show that the
   * connection is data source relative.
   */
  public static final String attrTemporary =
      "temporary"; // true if this is data source-relative. All embedded data
                   // connections are marked temporary.
  public static final String attrNoEviction =
      "no-eviction"; // true if directive to keep TTP-defined session open until
                     // further notice
                     // (i.e. INTACT package closure)
  public static final String attrConnection =
      "connection"; // encoded "real" connection if sqlproxy -- e.g.
                    // extract:hyper (as opposed to mingle:lappy)

  // used for incremental extracts. named for historical consistency
  public static final String attrIncrementColumn =
      "increment-key"; // if incremental refresh is possible, this gives
                       // increment field names separated by comma
  public static final String attrLocale = ":locale";
  public static final String attrAuthorLocale = "author-locale";
  public static final String attrUserLanguage = "user-language";
  public static final String attrTableauRI =
      "tableau-ri"; //float value specifying Referential Integreity for the connection, blank means we will calculate it on demand
  /**
   * Its value valueEncryptionRequire is the same string as valueSSLRequire, so the word alone does
   * not show which attribute it came from.
   */
  public static final String attrEncryptionMode = "encryptionMode"; //Oracle connections
  public static final String attrSSLMode = "sslmode"; //Postgres
  public static final String attrSSLCert = "sslcert"; //Postgres
  public static final String attrSSLCertFile = "sslfile"; //Postgres
  public static final String attrSSLClientCert = "ssl-client-cert"; //Vertica
  public static final String attrSSLClientCertFile = "ssl-client-cert-file"; //Vertica
  public static final String attrSSLClientKey = "ssl-client-key"; //Vertica
  public static final String attrSSLClientKeyFile = "ssl-client-key-file"; //Vertica

  /**
   * Boolean attributes use yes and no here, while DatasourceInfoUtils tests extract-engine against
   * the literal "true"; the two spellings do not match each other.
   */
  public static final String valueYesAttr = "yes"; //'Yes' / 'True' / 'Present' value for a boolean attribute.
  public static final String valueNoAttr = "no"; //'No' / 'False' / 'Not present' value for a boolean attribute.

  //Defaults to no
  public static final String attrDisableUnicode = "disable-unicode";

  public static final String attrQueryBandSpecification =
      "query-band-spec"; //query band specification string for Teradata connection
  // Only for hive odbc connections
  public static final String attrMaxRespSize = ":max-resp-size";

  //Only for connections added by third-party vendors (saphana, teradata, etc)  
  public static final String valueStandard =
      "standard"; //identifies a connection created by Tableau, not its partners

  /******************************************
   * Deprecated attributes listed below
   ******************************************/
  // Only for Federated Connect connections
  public static final String attrServerDSFriendlyName = "server-ds-friendly-name"; //TSDK data source friendly name

  /******************************************
   * Optional attributes listed below
   ******************************************/

  // only for excel und dbase
  public static final String attrUsesShadowExtract =
      ":uses-shadow-extract"; //deprecated by gTNC natively
  public static final String attrAddDefaultCollationToColumns = ":add-default-collation-to-columns";

  // Only for sqlproxy connections
  public static final String attrFederatedConnection = "federated-connection";
  public static final String attrSubclass = ":subclass";

  //If present for Oracle, set the connector's buffer size in bytes
  public static final String attrConnectBufferSize = ":connect-buffer-size";

  //Only used for sqlserver currently, if present does not allow user to navigate to a custom view in server ds picker if they do not have connection rights
  public static final String attrAllowAdminViewConnection = ":AllowAdminViewConnection";

  // only for Salesforce, SharePoint, XML and jsontable
  public static final String attrFetchSizeCustom =
      "fetch-size-custom"; //number of records to retrieve at one time (cloud connections)

  // Only used for data connections associated with a named connection
  public static final String attrDataAcceleration = "data-acceleration";

  // Only used for data connections associated with a named connection
  public static final String attrCombineFederationFeatures = "combine-federation-features";
  /**
   * Match the string itself, which says capabilities, not features as in the key name.
   */
  public static final String valueIntersectFederationFeatures = "intersect-federation-capabilities"; //use intersect
  public static final String valueUseFederationEngineFeatures = "federation-engine-capabilities"; //use federation engine
 
  // Only used for data connections associated with a named connection
  public static final String attrNamedConnection = "named-connection";
  public static final String attrLeafConnectionName =
      ":leaf-connection-name"; // unencoded leaf connection name!  Unencoded because we're going to encode this xml attribute on save
  /**
   * Differs from attrLeafConnectionName only by the missing leading colon, so the colon must be
   * kept when matching either key.
   */
  public static final String attrXmlSafeLeafConnectionName =
      "leaf-connection-name"; // the xml safe form of the leaf connection -- encoded once at save time

  // gdalc
  // directory component of the path of the grid shift file
  public static final String attrGridShiftFolder = "ogr-grid-shift-folder";

  // Snow
  public static final String attrWarehouse = "warehouse";
  public static final String attrFederatedKeychain = "federated-keychain";
  public static final String attrFederatedKeychainKey = "federated-keychain-key";
  // These attributes should be for discrete connection selection and the desired behavior
  public static final String attrPublishedDsAttrs = ":published-ds-attributes";
  // For big query connection
  public static final String attrBigQueryParallelFetchTasks = "bq-fetch-tasks";
  public static final String attrBigQueryFetchRows = "bq-fetch-rows";
  public static final String attrBigQueryLargeFetchRows = "bq-large-fetch-rows";
  public static final String attrBigQueryResponseRows = "bq-response-rows";
  public static final String attrBigQueryProjectFetchSize = "bq-project-fetch-rows";
  public static final String attrBigQueryDatasetFetchSize = "bq-dataset-fetch-rows";
  
  // ConnectionAttrs constants use in the Connection call backs
  public static final String valueAuthNone = "auth-none";
  public static final String valueAuthUsernameOnly = "auth-user";
  public static final String valueAuthUserPass = "auth-user-pass";
  /**
   * A second value for user and password authentication beside valueAuthUserPass; a check for one
   * does not match the other.
   */
  public static final String valueAuthUserPassAlt = "username-password";
  public static final String valueAuthPasswordOnly = "auth-pass";
  public static final String valueAuthOAuth = "oauth";
  public static final String valueAuthIntegrated = "auth-integrated";
  public static final String valueAuthOAuthServiceAccount = "auth-oauth-service-account";

  public static final String valueEncryptionRequire = "require";

  public static final String valueSSLPrefer = "prefer";
  /**
   * The same string as valueEncryptionRequire.
   */
  public static final String valueSSLRequire = "require";

  public static final String attrConnectionType = "connection-type";

  public static final String attrOrderByLimit = "order-by-limit";
  public static final String attrSourceCharset = "source-charset";
  // begin SPARK-SQL
  public static final String attrAuthType = "authentication-type";
  public static final String attrKerberosRealm = "kerberos-realm";
  public static final String attrKerberosHost = "kerberos-host";
  public static final String attrKerberosService = "kerberos-service";
  public static final String attrGssTokenName = "gss-token-name";
  public static final String attrTableauServerUser = ":tableau-server-user"; //contains the Tableau Server User Name for Unified User
  public static final String attrDatabaseVariables = ":databaseVariables"; //contains the Impala database variables for initial connection
  // This attr only applies to Postgres connection, to defer connection prompt validation after authentication (e.g. oauth flow) is finished
  public static final String attrDeferConnectPromptValidation = "defer-connect-prompt-validation";
  // end SPARK-SQL
  // Begin ODBC Connection prompt support
  // Contains the ODBC DBMS engine.  Could be DBMS/Hive/Oracle/etc
  public static final String attrODBCDBMSName = "odbc-dbms-name";
  // Contains the HWND associated with the Parent Window
  public static final String attrODBCHWND = ":odbc-hwnd";
  // Contains info to create Prompts for ODBC datasources.
  public static final String attrODBCPrompt = ":odbc-prompt";
  // If Set, suppresses connection pooling for ODBC connections.
  public static final String attrODBCSuppressConnectionPooling = "odbc-use-connection-pooling";
  // End ODBC Connection prompt support
  // Time to wait before checking if connection is still alive (ms).
  public static final String attrConnectionStateCheckInterval = ":state-check-interval";
  // begin SPARK-SQL-ML
  public static final String attrNativeQuery = "use-native-query";
  public static final String attrHTTPPath = "http-path"; // This is actually a Schema or Database name
  public static final String attrTransportType = "transport-type"; // Allowed values are BINARY, SASL, or HTTP. Transport Type is not require, else Tableau will throw prompt
  //Required if SPARK Trasport Type set to SASL-Uses SAS to authenticate.  When set to “TRUE, SASL security mechanisms is used to authenticate connections.
  public static final String attrUseSASL = "use-sasl";
  // Must be N/A, AD FS, okta within Tableau.  Can be 1 or 0 meaning value is optional, else Tableau will throw prompt
  public static final String attrSAMLIdP = "saml-idp";
  // end SPARK-SQL-ML

  public static final String attrBlendingLocalMappingTablesPrefSize = "blending-local-mapping-tables-pref-size";
  public static final String attrPreferINDJoinSemantics = "prefer-ind-semantics";

  //ODBC
  // used in the odbc driver verification
  public static final String attrLeaveCTypesUntrimmed = "ctype-leave-untrimmed";

  //Indicates that the connection is mapped to a file schema definition(.cfg) which can be used to obtain the column names an types
  public static final String attrAliasFile = "alias-file";

  // TdeFile
  public static final String attrBypassDataCache = "bypass-data-cache";

  //Redshift Federation Optimization Parameters
  public static final String attrUseDataset = "use-dataset";
  public static final String attrMinTempTableSizeWithEvaluatedFilter = "min-temp-table-size-with-evaluated-filter";

  // Prep
  public static final String attrOutputToHyperFile = "output-to-hyper-file";
  public static final String attrOutputToCsvFile = "output-to-csv-file";
  public static final String attrOutputToJsonFile = "output-to-json-file";
  public static final String attrPrepRunId = "prep-run-id";
  public static final String attrPrepProtocolRole = "prep-protocol-role";
  public static final String attrPrepOutputOperationtype = "prep-output-type";

  public static final String valuePrepProtocolRoleReader = ":prep-protocol-reader";
  public static final String valuePrepProtocolRoleWriter = ":prep-protocol-writer";

  public static final String valuePrepOutputOperationTypeCreate = "outputOperationTypeCreate";
  public static final String valuePrepOutputOperationTypeAppend = "outputOperationTypeAppend";
  public static final String valuePrepOutputOperationTypeTruncate = "outputOperationTypeTruncate";
  
  // Excel field info
  public static final String attrMaintainCharacterCaseExcel = "maintain-character-case-excel";
  public static final String attrIsAlreadyNormalized = ":is-already-normalized";
  
  // Write to DB settings for hyper
 public static final String attrPrepWriteToDBCommitSizeInBytes = "prep-write-to-db-commize-size";
 public static final String attrPrepWriteToDBDropExistingTables = "prep-write-to-db-drop-table";
 
 public static final String attrUserGroups = ":user-groups";
  
 // Optional attribute to persist userid on custom SQL. Similarly for userpass, if necessary
 public static final String attrVendor1 = "vendor1";
 public static final String attrVendor2 = "vendor2";
 public static final String attrVendor3 = "vendor3";
 
 // connector fields
public static final String attrFormattedName = "formatted-name"; 
public static final String attrConnectorVersion = ":connector-version";
public static final String attrSiteLuid = "site-luid";
public static final String attrConnectorPluginPath = ":connector-plugin-path";

 // Oauth related
 public static final String attrResourceId = "resourceId";

 /**
  * Camel-case key like resourceId and resourceName, unlike most keys here, so the case must match
  * exactly.
  */
 public static final String attrCollationForStrings = "collationForStrings";

 public static final String attrResourceName = "resourceName";

 public static final String attrCredentialId = "credential-id";

 public static final String attrConnectionId = "connection-id";
}

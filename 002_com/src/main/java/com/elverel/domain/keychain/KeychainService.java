/*
 * Stores, finds and deletes per-user encrypted keychain entries and their links ("usage" rows) to
 * workbooks and datasources, and builds decrypted keychain strings for server-side callers. Most
 * read paths follow one pattern. A keychain string is parsed into a Keychain and then enriched by
 * a fixed series of steps: managed site credentials, SAML impersonation, publishers' saved
 * entries, the viewer's linked OAuth entries, global delegation credentials and a data engine
 * connection. The result is written back out with getString. New credentials go either to a
 * database row or to the session's ephemeral keychain, depending on a global setting. The list of
 * global keychain classes is empty until postInitialization fills it from configuration, and
 * addGlobalCredentials reads it.
 */
package com.elverel.domain.keychain;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.IKeyRetriever;
import com.vallalor.keymanagement.authorization.AuthorizationContext;
import com.vallalor.keymanagement.exceptions.InvalidRequestException;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.keymanagement.keys.KeyID;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.PagingHelper;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IWebDataConnectorService;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.exceptions.errorcodes.KeychainErrorCode;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.IExportedToImportedIdMapping;
import com.elverel.domain.extracts.storage.extract.IExtract;
import com.elverel.domain.extracts.storage.extract.IExtractService;
import com.elverel.domain.keychain.dao.IKeychainEntryDao;
import com.elverel.domain.keychain.dao.IKeychainEntryUsageDao;
import com.elverel.domain.keychain.entity.KeychainEntryEntity;
import com.elverel.domain.keychain.entity.KeychainEntryUsage;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.keychain.Keychain;
import com.elverel.keychain.Keychain.KeychainItem;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.hash.HashUtils;
import com.elverel.utils.json.JsonUtil;
import com.elverel.utils.logging.StructuredLogging;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.context.annotation.Lazy;

/**
 * Package-private Spring component that implements IKeychainService. Most collaborators arrive
 * through the constructor, while four are field-injected after construction. Many public methods
 * open a Spring transaction that rolls back on any Exception, including checked ones.
 */
@Component
class KeychainService extends Object implements IKeychainService {

    /**
     * Configuration key for the largest page size; getOAuthKeychainEntryList reads it on each call
     * and hands it to SharedParameterValidator.setPagingParams.
     */
    private static final String    MAX_PAGE_SIZE                       = "vizportal.max_page_size";

    /**
     * Splits on commas, trims each piece and drops empty pieces, so " a, ,b " becomes [a, b] and
     * an empty string becomes an empty list.
     */
    private static final Splitter  COMMA_SPLITTER                      = Splitter.on(",").omitEmptyStrings().trimResults();

    private final IAppConfig                                  m_app;
    private final ManagedKeychainService                      m_managedKeychainService;
    private final IEncryptedAttributesService                 m_encryptedAttributesService;
    private final IGlobalSettingService                       m_globalSettingService;
    private final IKeychainEntryDao                           m_keychainEntryDao;
    private final IKeychainEntryUsageDao                      m_keychainEntryUsageDao;
    private final IWebDataConnectorService                    m_webDataConnectorService;
    private final IConnectionTypesService                     m_connectionTypesService;
    private final IDatasourceService                          m_datasourceService;
    private final IFlowService                                m_flowService;
    private final RemoteQueryConnectionAttributesHelper       m_remoteQueryConnectionAttributesHelper;
    private final ServerConnectionsProvider                   m_serverConnectionsProvider;
    private final IAuthorizationService                       m_authorizationService;
    private final IExtractService                             m_extractService;
    private final IKeyRetriever                               m_keyRetriever;
    private final INativeProxy                                m_nativeProxy;

    /**
     * Db classes whose global (not per-user) keychain entries get prepended by
     * addGlobalCredentials. The list is empty until postInitialization runs, and while it stays
     * empty no global entry is ever added.
     */
    private List<String>           m_globalKeychainDbClasses           = ImmutableList.of();

    /**
     * Uses getClass(), so a subclass logs under its own class name rather than this one.
     */
    protected Logger               m_logger                            = LoggerFactory.getLogger(getClass());

    /**
     * Field-injected after the constructor runs. It is only called through
     * addSAMLImpersonationCredentials, which catches and logs every exception it throws.
     */
    @Autowired
    private SAMLImpersonationCredentialHelper m_samlImpersonationCredentialHelper;
    /**
     * Used to look up users by id, to find a site's guest user and to ensure site membership after
     * an entry is saved.
     */
    @Autowired
    private IUserService                      m_userService;
    /**
     * Holds two keychain strings per session, the ephemeral keychain and the session keychain,
     * which are read and written here by session id.
     */
    @Autowired
    private ISessionService                   m_sessionService;

    /**
     * Writes a user's re-encrypted keychain in updateUserKeychain; it receives both the new and
     * the old encrypted value.
     */
    @Autowired
    private ISystemUserService m_systemUserService;

    @Autowired
    public KeychainService ( IAppConfig app, 
                             ManagedKeychainService managedKeychainService, 
                             IEncryptedAttributesService encryptedAttributesService,
                             IGlobalSettingService globalSettingService, 
                             IKeychainEntryDao keychainEntryDao,
                             IKeychainEntryUsageDao keychainEntryUsageDao,
                             IWebDataConnectorService webDataConnectorService,
                             IConnectionTypesService connectionTypesService,
                             @Lazy IDatasourceService datasourceService, @Lazy IFlowService flowService,
                             RemoteQueryConnectionAttributesHelper remoteQueryConnectionAttributesHelper,
                             ServerConnectionsProvider serverConnectionsProvider,
                             INativeProxy nativeProxy, IAuthorizationService authorizationService,
                             IExtractService extractService, IKeyRetriever keyRetriever ) {
        m_app = app;
        m_managedKeychainService = managedKeychainService;
        m_encryptedAttributesService = encryptedAttributesService;
        m_globalSettingService = globalSettingService;
        m_keychainEntryDao = keychainEntryDao;
        m_keychainEntryUsageDao = keychainEntryUsageDao;
        m_webDataConnectorService = webDataConnectorService;
        m_connectionTypesService = connectionTypesService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
        m_remoteQueryConnectionAttributesHelper = remoteQueryConnectionAttributesHelper;
        m_serverConnectionsProvider = serverConnectionsProvider;
        m_nativeProxy = nativeProxy;
        m_authorizationService = authorizationService;
        m_extractService = extractService;
        m_keyRetriever = keyRetriever;
    }

    @PostConstruct
    @VisibleForTesting
    public void postInitialization() {
        String dbClasses = m_app.getString("wgserver.kerberos.dbclasses");
        // Example: a configured value of "a, b,,c" yields [a, b, c].
        m_globalKeychainDbClasses = ImmutableList.copyOf( COMMA_SPLITTER.splitToList( dbClasses ) );
    }

    /**
     * Only a system administrator may call this; anyone else gets PermissionDeniedException before
     * anything is deleted. The delete is limited to the caller's own site.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void deleteAllUserKeychainEntriesForSite( IAuthenticatedUser user ) throws PermissionDeniedException {
        if ( !user.isSystemAdmin() ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "only system admin is allowed to perform this action" );
        }

        // Delegates to the package-private Integer overload, which carries no permission check of
        // its own.
        deleteAllUserKeychainEntriesForSite( Integer.valueOf( user.getSiteId() ) );
    }

    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    void deleteAllUserKeychainEntriesForSite( Integer siteId ) {
        m_keychainEntryDao.removeBySite( siteId );
    }

    /**
     * Read-only transaction that does not mark rollback on exceptions. Access is granted when the
     * site role allows the publish capability, or the user is a site or system admin; otherwise
     * PermissionDeniedException is thrown.
     */
    @Transactional( readOnly = true, noRollbackFor = Exception.class )
    @Override
    public String getSiteKeychain( IAuthenticatedUser user ) {

        if ( !m_authorizationService.userSiteRoleAllowsCapability( user, Cap.publish ) && !user.isSiteAdmin() && !user.isSystemAdmin() ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User must be publisher or admin" );
        }

        return m_managedKeychainService.getBySite( user.getSiteId() );
    }

    /**
     * Wraps the raw connection and value maps into a KeychainItem so the private overload can read
     * class and service-account flags from it.
     */
    public Integer addOAuthKeychainEntry( IAuthenticatedUser authUser, String sessionId, Map<String, String> connection, Map<String, String> value ) {
        Keychain.KeychainItem item = new Keychain.KeychainItem( connection, value );
        return addOAuthKeychainEntry( authUser, sessionId, item );
    }

    /**
     * Service-account OAuth items skip the CustomOAuth check. Any other item needs CustomOAuth
     * enabled for this user and class, or ForbiddenOperationException is thrown. Persisting passes
     * null additional attributes, so a stored entry's attributes become null.
     */
    private Integer addOAuthKeychainEntry( IAuthenticatedUser authUser, String sessionId, Keychain.KeychainItem item ) {
        String dbClass = item.getDbClass();

        // check if CustomOAuth is enabled for this class
        if ( !item.isServiceAccountOAuthKeychain() && !m_connectionTypesService.isCustomOAuthEnabled( authUser, dbClass ) ) {
            throw new ForbiddenOperationException( KeychainErrorCode.OAUTH_NOT_ENABLED, "OAuth is not enabled" );
        }

        return persistKeyChainPair( authUser, sessionId, Pair.of( item.getConnectionAttributes(), item.getValueAttributes() ), null );
    }

    /**
     * Turns a single password string into the inner token map. For cloud-file and relational OAuth
     * classes the password holds JSON; every other class gets {"password": password}. The result
     * then goes through the generic OAuth checks in addOAuthCredentials.
     */
    public Integer addGenericAuthCredentials( IAuthenticatedUser authUser, String sessionId, String username, String password, String dbClass,
                                              String usernameAlias, String instanceUrl, String role ) {

        HashMap<String, String> passwordMap = new HashMap<String, String>();
        if ( m_connectionTypesService.getCloudFileProviderConnectionTypes().contains( dbClass ) || 
             m_connectionTypesService.getRelationalOAuthConnectionTypes().contains( dbClass ) ) {
            //process access and refresh tokens for file connections
            try {
                // passwordMap.getClass() is HashMap, so the JSON, for example
                // {"ACCESSTOKEN":"a","REFRESHTOKEN":"r"}, is read into a HashMap. On failure only
                // a warning is logged and the map stays empty, so every token value stored later
                // is null.
                passwordMap = (HashMap<String, String>) JsonUtil.objectFromJsonString( passwordMap.getClass(), password );  
            } catch ( Exception e ) {
                m_logger.warn("Unable to retrieve the OAuth tokens from the password field");
            }
        } else {
            //handle WDCs
            passwordMap.put( "password", password );
        }

        return addOAuthCredentials( authUser, sessionId, username, passwordMap, dbClass, usernameAlias, instanceUrl, role );
    }

    /**
     * Rejects classes outside the generic auth list with ForbiddenOperationException. It then
     * builds the connection/value pair in one of two ways and persists it. The additional
     * attributes stay "" unless the WDC branch sets them.
     */
    public Integer addOAuthCredentials( IAuthenticatedUser authUser, String sessionId, String username, Map<String, String> innerKeyChain,
                                        String dbClass, String usernameAlias, String instanceurl, String role ) {

        // Check whether the generic auth class is enabled
        if ( !m_connectionTypesService.getGenericAuthConnectionTypes().contains( dbClass ) ) {
            throw new ForbiddenOperationException( KeychainErrorCode.GENERIC_OAUTH_CLASS_NOT_ENABLED, String.format( "Generic OAuth class %s is not enabled", dbClass ) );
        }

        String additionalAttributesJson = "";
        Pair<Map<String, String>, Map<String, String>> genericAuthKeychainPair;
        if( m_connectionTypesService.getCloudFileProviderConnectionTypes().contains( dbClass ) || 
                m_connectionTypesService.getRelationalOAuthConnectionTypes().contains( dbClass ) ) {
            //process access and refresh tokens for file connections
            genericAuthKeychainPair = getOAuthKeyChainPair( username, innerKeyChain, dbClass, instanceurl, role );
        } else {
            //handle WDCs
            genericAuthKeychainPair = m_webDataConnectorService.getWDCKeyChainPair( username, innerKeyChain.get( "password" ), dbClass );
            // Only the WDC branch produces extra JSON. It is saved as the entity's attributes and
            // read back by getWDCUserNameWithOverride when entries are listed.
            additionalAttributesJson =  m_webDataConnectorService.getWDCKeychainAttributesJson( usernameAlias );
        }

        return persistKeyChainPair( authUser, sessionId, genericAuthKeychainPair, additionalAttributesJson );
    }

    /**
     * Parses a keychain string and stores each connection in order as generic OAuth credentials. A
     * connection without class or username throws IllegalArgumentException and stops the loop; the
     * connections before it have already been handed to addOAuthCredentials. A missing
     * usernameAlias becomes "".
     */
    public void addOAuthCredentials( IAuthenticatedUser user, String keychainStr ) {
        Keychain keychain = new Keychain( keychainStr );
        for ( Keychain.KeychainItem connection : keychain.getConnections() ) {
            // retrieve the db class
            String dbClass = connection.getDbClass();
            if ( dbClass == null ) {
                m_logger.error( "No \"class\" attribute in connection: {}", connection.getConnectionAttributes() );
                throw new IllegalArgumentException( "Unable to find 'class' attribute from the keychain." );
            }

            // retrieve the user name
            String username = connection.getUsername();
            if ( username == null ) {
                m_logger.error( "No \"username\" attribute in connection: {}", connection.getConnectionAttributes() );
                throw new IllegalArgumentException( "Unable to find 'username' attribute from the keychain." );
            }

            // retrieve the username alias and replace with empty string if not found
            String usernameAlias = connection.getConnectionAttribute( "usernameAlias" );
            if( usernameAlias == null ) {
                usernameAlias = "";
            }

            // retrieve the instanceurl and role attributes
            String instanceUrl = connection.getConnectionAttribute( "instanceurl" );
            String role = connection.getConnectionAttribute( "role" );

            // sessionId is null here, so persistKeyChainPair either writes a database row or, when
            // remembering tokens is off, stores nothing and only logs a warning.
            addOAuthCredentials( user, null, username, connection.getValueAttributes(), dbClass, usernameAlias, instanceUrl, role );
        }
    }

    /**
     * Keeps exactly four token keys from the inner keychain and drops any other key. A missing key
     * still gets an entry with a null value. The connection side always carries oauth-client
     * "server-custom", and instanceurl and role may be null.
     */
    private Pair<Map<String, String>, Map<String, String>> getOAuthKeyChainPair( final String userName, final Map<String, String> innerKeyChain, final String dbClass,
                                                                                 final String instanceurl, final String role ) {

        Preconditions.checkNotNull( userName );
        Preconditions.checkNotNull( innerKeyChain );
        Preconditions.checkNotNull( dbClass );

        Set<String> attributeKeys = ImmutableSet.of( "ACCESSTOKEN", "REFRESHTOKEN", "access-token-expires-in", "access-token-issue-time" );
        Map<String, String> attributesMap = new HashMap<String, String>();
        for ( String key : attributeKeys ) {
            attributesMap.put( key, innerKeyChain.get( key ) );
        }

        Map<String, String> connectionsMap = new HashMap<String, String>();
        connectionsMap.put( "class", dbClass );
        connectionsMap.put( "username", userName );
        connectionsMap.put( "oauth-client", "server-custom" );
        connectionsMap.put( "instanceurl", instanceurl );
        connectionsMap.put( "role", role );

        return new ImmutablePair<Map<String, String>, Map<String, String>>( connectionsMap, attributesMap );
    }

    /**
     * Chooses where credentials live and returns the new entry id only in the database case; null
     * is returned otherwise. Guests and callers without a user fall through to the session branch
     * even when the setting is on.
     */
    private Integer persistKeyChainPair( IAuthenticatedUser authUser, String sessionId, Pair<Map<String, String>, Map<String, String>> keychainPair,
                                         String additionalAttributesJSON ) {

        Integer returnValue = null;
        final boolean rememberAccessTokensForever = m_globalSettingService.getBoolean( GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER );

        // save the encrypted credentials in the DB
        if ( rememberAccessTokensForever && authUser.getUser() != null && !authUser.isGuest() ) {
            returnValue = addUserKeychainEntry( authUser.getUser(), keychainPair.getKey(), keychainPair.getValue(), additionalAttributesJSON );
        } else if ( sessionId != null ) { // store the credentials in the session cache
            updateEphemeralKeychain( keychainPair.getKey(), keychainPair.getValue(), sessionId );
        } else {
            // No session to store the credentials in; log a warning and continue
            m_logger.warn( "Cannot persist auth credentials because there is no valid session. Credentials: " + keychainPair.getKey() );
        }

        return returnValue;
    }

    /**
     * Allowed for system admins, service process users, or a user deleting their own entries; any
     * other caller gets PermissionDeniedException before any change is made.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void deleteByUser( IAuthenticatedUser authUser, int userId ) {
        if ( !authUser.isSystemAdmin() && !authUser.isServiceProcessUser() && authUser.getUserId() != userId ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator or self can delete keychains by user" );
        }
        
        // first delete the usage info of all entries of the input user
        List<KeychainEntryEntity> keychainEntries = m_keychainEntryDao.findByUser( userId );
        for ( KeychainEntryEntity keychainEntry : keychainEntries ) {
            m_keychainEntryUsageDao.deleteByKeychainEntry( keychainEntry );
        }

        m_keychainEntryDao.deleteByUser( userId );
    }

    /**
     * Returns the caller's OAuth entries, filtered and not yet paged; getOAuthKeychainEntries
     * pages the result in memory. Only "type", "instanceUrl" and "role" clauses with EQUALS or IN
     * have any effect. Type clauses accumulate, while a later instanceUrl or role clause replaces
     * an earlier one.
     */
    public List<IKeychainEntry> getOAuthKeychainEntryList( IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams ) {
        SharedParameterValidator.validateFilterParams( filterParams );
        SharedParameterValidator.setPagingParams( pagingParams, m_app.getInt( MAX_PAGE_SIZE ) );

        List<String> dbClasses = new ArrayList<String>();

        List<String> instanceUrls = new ArrayList<String>();
        List<String> roles = new ArrayList<String>();

        for ( FilterClause clause : filterParams.clauses ) {
            if ( "type".equals( clause.fieldShortName ) ) {
                if ( clause.operator == FilterClause.Operator.EQUALS ) {
                    addOAuthTypes( dbClasses, Lists.newArrayList( clause.value ) );
                } else if ( clause.operator == FilterClause.Operator.IN ) {
                    // Each type value is checked against the known OAuth classes; an unknown one
                    // aborts the call with InvalidParameterException.
                    addOAuthTypes( dbClasses, clause.values );
                }
            } else if ( "instanceUrl".equals( clause.fieldShortName ) ) {
                if ( clause.operator == FilterClause.Operator.EQUALS ) {
                    instanceUrls = Lists.newArrayList( clause.value );
                } else if ( clause.operator == FilterClause.Operator.IN ) {
                    instanceUrls = clause.values;
                }
            } else if ( "role".equals( clause.fieldShortName ) ) {
                if ( clause.operator == FilterClause.Operator.EQUALS ) {
                    roles = Lists.newArrayList( clause.value );
                } else if ( clause.operator == FilterClause.Operator.IN ) {
                    roles = clause.values;
                }
            }
        }

        // if no OAuth connection type is specified, use all OAuth classes and types
        if ( dbClasses.size() == 0 ) {
            m_logger.debug( "Using default OAuth types" );
            dbClasses.addAll( m_connectionTypesService.getAllOAuthClassesAndTypes() );
        }

        List<KeychainEntryEntity> entities = m_keychainEntryDao.findKeychainsByUserIdAndDbClassesAndInstanceUrlsAndRoles( user.getUserId(), dbClasses, instanceUrls, roles );
        List<IKeychainEntry> keychainEntries = new ArrayList<IKeychainEntry>();
        for ( KeychainEntryEntity entity : entities ) {
            // Captured before any conversion so the entry can still report the name exactly as
            // stored.
            String keychainUsername = entity.getEntryUsername();

            // convert the QBO username if needed
            if ( "webdata-direct:intuit-quickbooks".equals( entity.getEntryDbClass() ) ) {
                entity.setEntryUsername( m_webDataConnectorService.convertQBOUserName( entity.getEntryUsername() ) );
            }
            
            // convert WDC user name
            if( ConnectionInfo.isWDCBased( entity.getEntryDbClass() ) ) {
                entity.setEntryUsername( m_webDataConnectorService.getWDCUserNameWithOverride( entity.getEntryUsername(), entity.getAttributes() ) );
            }
            
            KeychainEntry entry = new KeychainEntry( entity );
            
            // Set the username as stored in the keychain, before any conversion.
            entry.setKeychainUsername( keychainUsername );
            
            keychainEntries.add( entry );
        }

        return keychainEntries;
    }

    /**
     * Loads the full filtered list and then cuts one page from it with PagingHelper.
     */
    public PageOfItems<IKeychainEntry> getOAuthKeychainEntries( IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams ) {
        List<IKeychainEntry> keychainEntries = getOAuthKeychainEntryList( user, filterParams, pagingParams );
        return PagingHelper.getPage( keychainEntries, pagingParams );
    }

    /**
     * findKeychainEntry throws NotFoundException unless the entry exists, belongs to the caller
     * and has an OAuth class, so only the caller's own OAuth entries can be deleted this way.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void deleteOAuthKeychainEntry( IAuthenticatedUser user, int id ) {
        findKeychainEntry( user, id );
        m_keychainEntryDao.deleteById( id );
    }

    /**
     * Appends each value to dbClasses in order, duplicates included. The set of known OAuth
     * classes is fetched again for every value, and the first unknown value throws.
     */
    private void addOAuthTypes( List<String> dbClasses, List<String> values ) {
        for ( String value : values ) {
            if ( !m_connectionTypesService.getAllOAuthClassesAndTypes().contains( value ) ) {
                throw new InvalidParameterException( KeychainErrorCode.INVALID_OAUTH_KEYCHAIN_TYPE, "Invalid type for OAuth keychain: " + value );
            }

            dbClasses.add( value );
        }
    }

    /**
     * Missing entries, entries owned by another user and non-OAuth entries all give the same
     * NotFoundException, so a caller cannot tell which case applied.
     */
    private KeychainEntryEntity findKeychainEntry( IAuthenticatedUser user, int id ) {
        KeychainEntryEntity entity = m_keychainEntryDao.findById( id );
        if ( entity == null 
                || !Objects.equals( entity.getUserId(), user.getUserId() ) 
                || !m_connectionTypesService.getAllOAuthClassesAndTypes().contains( entity.getEntryDbClass() ) ) { // not one of the enumerated ones
            throw new NotFoundException( CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND, "Keychain entity could not be found" );
        }
        return entity;
    }

    /**
     * Returns the whole decrypted keychain string of one of the caller's OAuth entries, after the
     * same ownership and class checks as deletion.
     */
    public String getUserKeychainEntry( IAuthenticatedUser user, int keychainEntryId ) {
        KeychainEntryEntity keychainEntry = findKeychainEntry( user, keychainEntryId );
        return m_encryptedAttributesService.decryptAttribute(keychainEntry.getEntryXmlAndAssetKey()).getPlainText();
    }

    /**
     * Links one of the caller's OAuth entries to a resource. Any earlier link by this user for the
     * same resource, class, instance URL and role is deleted first, so at most one link exists per
     * combination.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void storeKeychainUsage( IAuthenticatedUser user, int keychainId, int resourceId, ResourceType resourceType ) {
        KeychainEntryEntity entry = findKeychainEntry( user, keychainId );

        m_keychainEntryUsageDao.deleteByUserResourceIdAndDbClassAndInstanceUrlAndRole( user.getUserId(), resourceId, resourceType, entry.getEntryDbClass(),
                                                                                       entry.getEntryInstanceUrl(), entry.getEntryRole() );

        KeychainEntryUsage usage = new KeychainEntryUsage();
        usage.setSiteId( user.getSiteId() );
        usage.setKeychainEntry( entry );

        // Only WORKBOOK and DATASOURCE set a resource id; for any other ResourceType the usage
        // keeps just its site and entry.
        switch ( resourceType ) {
            case WORKBOOK:
                usage.setWorkbookId( resourceId );
                break;
            case DATASOURCE:
                usage.setDatasourceId( resourceId );
                break;
        }

        m_keychainEntryUsageDao.persist( usage );
    }

    /**
     * Removes every usage row of this user for the resource, whatever the class, instance URL or
     * role.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void removeKeychainUsage( IAuthenticatedUser user, int resourceId, ResourceType resourceType ) {
        m_keychainEntryUsageDao.deleteByUserAndResourceId( user.getUserId(), resourceId, resourceType );
    }

    /**
     * Removes the resource's usage rows for all users; resource types other than WORKBOOK and
     * DATASOURCE do nothing.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void removeKeychainEntryUsageFromResource( int resourceId, ResourceType resourceType ) {
        switch ( resourceType ) {
            case WORKBOOK:
                m_keychainEntryUsageDao.deleteByWorkbook( resourceId );
                break;
            case DATASOURCE:
                m_keychainEntryUsageDao.deleteByDatasource( resourceId );
                break;
        }
    }

    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void removeKeychainEntryUsageFromDatasource( int datasourceId ) {
        m_keychainEntryUsageDao.deleteByDatasource( datasourceId );
    }

    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void removeKeychainEntryUsageFromWorkbook( int workbookId ) {
        m_keychainEntryUsageDao.deleteByWorkbook( workbookId );
    }
    
    /**
     * Links a workbook to the user's single matching entry. It returns true only when a new link
     * is written. Datasources always return false here, and zero or several matching entries
     * return false as well.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public boolean automaticallyAssociateKeychainWithResource( IAuthenticatedUser user, int resourceId,
            ResourceType resourceType, List<String> classList, List<String> instanceUrlList, List<String> roleList ) {
        if ( ResourceType.DATASOURCE == resourceType ) {
            // datasources are not associated here
            return false;
        }
        List<KeychainEntryEntity> entities = m_keychainEntryDao.findKeychainsByUserIdAndDbClassesAndInstanceUrlsAndRoles( user.getUserId(),
                classList, instanceUrlList, roleList );
        
        if ( entities.size() != 1 ) { //if not exactly one exists, no association
            return false;
        }
        
        KeychainEntryEntity currentEntry = m_keychainEntryDao.findByUsageAndDbClassAndInstanceUrlAndRole(user.getUserId(), 
                resourceId, resourceType, entities.get( 0 ).getEntryDbClass(), entities.get( 0 ).getEntryInstanceUrl(), entities.get( 0 ).getEntryRole());
                
        // Example: the workbook already links entry 12 and the only match is 12, so false is
        // returned. If it links 8, or nothing, the link is rewritten to 12 and true is returned.
        if ( currentEntry != null && Objects.equals( currentEntry.getId(), entities.get( 0 ).getId() ) ) {
            // already associated with the only matching keychain
            return false;
        } else {
            storeKeychainUsage( user, entities.get( 0 ).getId(), resourceId, resourceType );
            return true;
        }
        
    }

    /**
     * Read-only and does not mark rollback on exceptions. When several usage rows match, only the
     * first returned by the DAO is used; null means no association.
     */
    @Override
    @Transactional (noRollbackFor = Exception.class, readOnly = true)
    public KeychainEntry getAssociatedKeychainEntryForResource( IAuthenticatedUser user, int resourceId, ResourceType resourceType ) {
        List<KeychainEntryEntity> currentEntry = m_keychainEntryDao.findByUsage( user.getUserId(), resourceId, resourceType );

        if ( currentEntry != null && !currentEntry.isEmpty() ) {
            return new KeychainEntry( currentEntry.get( 0 ) );
        } else {
            return null;
        }
    }

    /**
     * Finds the first prompting OAuth connection of the datasource that would need a user prompt.
     * That is the case when it has no associated entry and the user has zero or several matching
     * entries. The returned map holds that connection's class, instanceurl and role (values may be
     * null). An empty map means nothing fails.
     */
    @Override
    public Map<String, String> getFailedConnectionInPublishedDatasource( IAuthenticatedUser user, int datasourceId ) {
        Map<String, String> failedConnectionAttrs = new HashMap<String, String>();
        // The datasource is loaded as the calling user, so any access rule of the datasource
        // service applies before decryption.
        final IDatasource ds = m_datasourceService.getDatasource( user, datasourceId );
        final Keychain dsKeychain = new Keychain( m_encryptedAttributesService.decryptAttribute( ds.getEmbeddedAndAssetKey() ).getPlainText() );
        final List<KeychainItem> connections = dsKeychain.getConnections();

        for ( final KeychainItem conn : connections ) {
            if ( m_nativeProxy.isOAuthConnectionWithPrompt( conn.getConnectionAttributes() ) ) {
                final String connClass = conn.getDbClass();
                final String instanceUrl = conn.getConnectionAttribute( "instanceurl" );
                final String role = conn.getConnectionAttribute( "role" );
                final KeychainEntryEntity associatedKeychainEntry = m_keychainEntryDao.findByUsageAndDbClassAndInstanceUrlAndRole( user.getUserId(), datasourceId,
                        ResourceType.DATASOURCE, connClass, instanceUrl, role );

                if ( associatedKeychainEntry == null ) {
                    // Without an associated keychain, the connection only succeeds if the user has
                    // exactly one matching keychain; otherwise the user needs to be prompted.
                    List<KeychainEntryEntity> userKeychainEntries = m_keychainEntryDao.findKeychainsByUserIdAndDbClassAndInstanceurlAndRole(
                            user.getUserId(), connClass, instanceUrl, role );

                    if ( userKeychainEntries.size() != 1 ) {
                        failedConnectionAttrs.put( "class", connClass );
                        failedConnectionAttrs.put( "instanceurl", instanceUrl );
                        failedConnectionAttrs.put( "role", role );
                        return failedConnectionAttrs;
                    }
                }
            }
        }
        return failedConnectionAttrs;
    }

    /**
     * Only the service process user may call this. The username and password, when given, replace
     * credentials in the decrypted datasource keychain.
     */
    @Override
    @StructuredLogging( value = "KeychainService.getKeychainForDatasource" )
    public String getKeychainForDatasource( IAuthenticatedUser user, int datasourceId, Integer viewerId, String username, String password ) {

        if ( !user.isServiceProcessUser() ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS );
        }

        IDatasource ds = m_datasourceService.getDatasource( user, datasourceId );
        return decryptKeychainForDatasource( ds, viewerId, username, password );
    }

    /**
     * Service process user only. The supplied keychain string is merged in through
     * addAttributesForAuth before the usual population steps.
     */
    @Override
    @StructuredLogging( value = "KeychainService.getKeychainForDatasource2" )
    public String getKeychainForDatasource( IAuthenticatedUser user, int datasourceId, Integer viewerId, String keychain ) {

        if ( !user.isServiceProcessUser() ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS );
        }

        IDatasource ds = m_datasourceService.getDatasource( user, datasourceId );
        return decryptKeychainForDatasourceAndMergeKeychains( ds, viewerId, keychain );
    }

    /**
     * Service process user only. The flow keychain only gets publishers' saved entries merged in,
     * with no managed, global or data engine steps.
     */
    @Override
    @StructuredLogging( value = "KeychainService.getKeychainForFlow" )
    public String getKeychainForFlow( IAuthenticatedUser user, int flowId ) {

        if ( !user.isServiceProcessUser() ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS );
        }

        IFlow flow = m_flowService.getFlow( user, flowId );
        return decryptKeychainForFlow( flow );
    }

    /**
     * Service process user only. Only publishers' saved entries are merged into the given
     * keychain; no managed site keychain or global credentials are added.
     */
    @Override
    @StructuredLogging( value = "KeychainService.getKeychainForQueryGateway" )
    public String getKeychainForQueryGateway( IAuthenticatedUser user, String keychain ) {
        if ( !user.isServiceProcessUser() ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS );
        }

        Keychain keychainToReturn = new Keychain( keychain );
        populateEmbeddedUserKeychain( keychainToReturn );
        return keychainToReturn.getString();
    }

    /**
     * Same as getKeychainForQueryGateway but merges with mergeWithForFlow.
     */
    @Override
    @StructuredLogging( value = "KeychainService.getKeychainForFlowKeychain" )
    public String getKeychainForFlowKeychain( IAuthenticatedUser user, String flowKeychain ) {
        if ( !user.isServiceProcessUser() ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS );
        }

        Keychain keychain = new Keychain( flowKeychain );
        populateEmbeddedUserKeychainForFlow( keychain );
        return keychain.getString();
    }

    /**
     * Returns the keychain entries of the given user for the given db class,
     * each wrapped as an <code>IKeychainEntry</code>.
     */
    public List<IKeychainEntry> getKeychainEntriesForUserByDBClass( IAuthenticatedUser user, String dbClass ) {
        // Unlike getOAuthKeychainEntryList, this applies no OAuth class restriction and no
        // username conversion.
        List<KeychainEntryEntity> entities = m_keychainEntryDao.findKeychainsByUserIdAndDbClass( user.getUserId(), dbClass );
        List<IKeychainEntry> keychainEntries = new ArrayList<IKeychainEntry>();
        for ( KeychainEntryEntity entity : entities ) {
            KeychainEntry entry = new KeychainEntry( entity );
            keychainEntries.add( entry );
        }

        return keychainEntries;
    }

    
    /**
     * Exact lookup on user, class, username, instance URL and role. It returns null instead of
     * throwing when nothing matches.
     */
    @Override
    public IKeychainEntry getKeychainEntryForUserByDBClassAndUsernameAndInstanceUrlAndRole( IAuthenticatedUser user, String dbClass, String username, String instanceUrl, String role ) {
        final KeychainEntryEntity entity =
                m_keychainEntryDao.find(user.getUserId(), dbClass, username, instanceUrl, role);

        return (entity == null) ? null : new KeychainEntry(entity);
    }

    /**
     * Returns null when the id does not exist or belongs to another user;
     * getUserKeychainConnectionAttributes throws in the same cases.
     */
    @Override
    public IKeychainEntry getKeychainEntryByIdAndUserId( IAuthenticatedUser user, int keychainEntryId ) {
        final KeychainEntryEntity entity =
                m_keychainEntryDao.findByIdAndUserId( keychainEntryId, user.getUserId() );

        return (entity == null) ? null : new KeychainEntry(entity);
    
    }

    /**
     * Not limited to OAuth classes, unlike findKeychainEntry. The stored keychain must hold
     * exactly one connection, otherwise KeychainEntryFormatException is thrown.
     */
    @Override
    public Map<String, String> getUserKeychainConnectionAttributes( IAuthenticatedUser user, int keychainEntryId ) {
        KeychainEntryEntity entity = m_keychainEntryDao.findByIdAndUserId( keychainEntryId, user.getUserId() );
        if ( entity == null ) {
            throw new NotFoundException( CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND, "Keychain entity could not be found" );
        }
        Keychain keychain = getDecryptedKeychain( entity );

        if ( keychain.getConnections().size() != 1 ) {
            throw new KeychainEntryFormatException( "Expecting exactly one connection in the user keychain" );
        }
        return keychain.getConnections().get( 0 ).getConnectionAttributes();
    }

    /**
     * Returns the input unchanged unless delegation is enabled in configuration. Otherwise every
     * global entry of every configured class, in list order, is decrypted, checked and passed to
     * prependConnection.
     */
    @Override
    public String addGlobalCredentials( String keychainString ) {
        Keychain keychain = new Keychain( keychainString );
        if ( m_app.getBool( "wgserver.delegation.enabled" ) ) {
            for ( String dbClass : m_globalKeychainDbClasses ) {
                for ( KeychainEntryEntity globalEntry : m_keychainEntryDao.findGlobalByClass( dbClass ) ) {
                    Keychain globalKeychain = getDecryptedKeychain( globalEntry );
                    // A global entry with zero or several connections throws
                    // KeychainEntryFormatException, which aborts the whole call and every keychain
                    // build that uses it.
                    validateGlobalKeychain( globalKeychain );
                    keychain.prependConnection( globalKeychain.getConnections().get( 0 ) );
                }
            }
        }

        return keychain.getString();
    }

    private static void validateGlobalKeychain( Keychain global ) {
        if ( global.getConnections().size() != 1 ) {
            throw new KeychainEntryFormatException( "Expecting one connection in the global keychain" );
        }
    }

    private Keychain getDecryptedKeychain( KeychainEntryEntity keychainEntry ) {
        EncryptedAttribute encryptedAttribute = keychainEntry.getEntryXmlAndAssetKey();
        return new Keychain( decryptEmbeddedKeychain( encryptedAttribute ) );
    }

    /**
     * Tries each connection's class, instanceurl and role with the given OAuth username, and
     * returns the first stored keychain found, decrypted. An empty list or no match returns null.
     */
    @Override
    public String getOAuthCredentials( IAuthenticatedUser user, String oauthUsername, List<Map<String, String>> connections ) {
        KeychainEntryEntity keychainEntry;

        for ( Map<String, String> connectionAttributes : connections ) {
            String dbClass = connectionAttributes.get( "class" );
            String instanceUrl = connectionAttributes.get( "instanceurl" );
            String role = connectionAttributes.get( "role" );

            keychainEntry = m_keychainEntryDao.find( user.getUserId(), dbClass, oauthUsername, instanceUrl, role );
            // return the first credentials found
            if ( keychainEntry != null ) {
                return decryptEmbeddedKeychain( keychainEntry.getEntryXmlAndAssetKey() );
            }
        }
        return null;
    }

    /**
     * Marks HTTP and HTTPS dataserver connections as local, then passes null for the channel,
     * server, port and server-viewerid attributes of local dataserver connections.
     */
    @Override
    public String convertDataserverConnectionsToLocal( IAuthenticatedUser user, String origXmlKeychain ) {
        Keychain kc = new Keychain( origXmlKeychain );
        kc.changeConnectionAttribute( ServerConnectionsProvider.DATASERVER_HTTP, "local-dataserver", "true" );
        kc.changeConnectionAttribute( ServerConnectionsProvider.DATASERVER_HTTPS, "local-dataserver", "true" );

        kc.changeConnectionAttribute( ServerConnectionsProvider.DATASERVER_LOCAL, "channel", null );
        kc.changeConnectionAttribute( ServerConnectionsProvider.DATASERVER_LOCAL, "server", null );
        kc.changeConnectionAttribute( ServerConnectionsProvider.DATASERVER_LOCAL, "port", null );
        kc.changeConnectionAttribute( ServerConnectionsProvider.DATASERVER_LOCAL, "server-viewerid", null );
        for ( KeychainItem connection : kc.getConnections() ) {
            if ( connection.matches( ServerConnectionsProvider.DATASERVER_LOCAL ) ) {
                // If the local dataserver connection has a server-userid value,
                // it is replaced with the current user.
                if ( null != connection.getValueAttribute( "server-userid" ) ) {
                    // Only an existing server-userid is replaced; appending "" turns the int id
                    // into text, so 42 becomes "42".
                    connection.setValueAttribute( "server-userid", user.getUserId() + "" );
                }
            }
        }

        return kc.getString();
    }

    /**
     * A null or empty name set returns the input string without parsing it. Each name matches
     * connections with that filename and class "webdata-direct".
     */
    @Override
    public String convertWebDataConnectionsToLocal( String origXmlKeychain, Set<String> localWebdataconnectorNames ) {
        if ( localWebdataconnectorNames == null || localWebdataconnectorNames.size() == 0 ) {
            return origXmlKeychain;
        }
        Keychain kc = new Keychain( origXmlKeychain );
        for ( String filename : localWebdataconnectorNames ) {
            Map<String, String> localWebdataconnectors = Maps.newHashMap();
            localWebdataconnectors.put( "filename", filename );
            localWebdataconnectors.put( "class", "webdata-direct" );
            kc.changeConnectionAttribute( localWebdataconnectors, "local-wdc", "true" );

            kc.changeConnectionAttribute( localWebdataconnectors, "channel", null );
            kc.changeConnectionAttribute( localWebdataconnectors, "server", null );
            kc.changeConnectionAttribute( localWebdataconnectors, "port", null );
            kc.changeConnectionAttribute( localWebdataconnectors, "path", null );
        }

        return kc.getString();
    }

    /**
     * Builds a keychain from connection descriptions and then adds global credentials. A null list
     * still yields a keychain with any global credentials.
     */
    @Override
    public String createUserKeychain( IAuthenticatedUser user, List<KeychainAttributes> keychainAttributes ) {
        Keychain resultKeychain = new Keychain();

        if ( keychainAttributes == null  ) {
            m_logger.debug( "No keychains provided" );
        } else {
            m_logger.debug( keychainAttributes.size() + " keychains provided" );
            for ( KeychainAttributes attributes : keychainAttributes ) {
                Map<String, String> connection = attributes.getConnectionAttributes();
                String connectionClass = connection.get( "class" );
                String authenticationType = connection.get( "authentication" );

                m_logger.debug( "Connection: " + connection );

                if ( m_connectionTypesService.isOAuthConnection( connectionClass, authenticationType ) ) {
                    // Get the associated OAuthKeyId and load the user keychain entry
                    // If user already has an associated OAuth keychain entry, add its connection
                    // attributes
                    String oAuthkeyId = attributes.getOAuthKeyId();

                    // An OAuth connection without a key id adds nothing. A non-numeric id makes
                    // Integer.parseInt throw NumberFormatException.
                    if ( oAuthkeyId != null ) {
                        int keyId = Integer.parseInt( oAuthkeyId );
                        final KeychainEntryEntity userEntry = m_keychainEntryDao.findById( keyId );

                        // Only use the entry if it belongs to the user and matches the connection class
                        if ( userEntry != null && Objects.equals( user.getUserId(), userEntry.getUserId() ) && userEntry.getEntryDbClass().equals( connectionClass ) ) {
                            Keychain oAuthUserKeychain = getDecryptedKeychain( userEntry );
                            resultKeychain.mergeWith( oAuthUserKeychain );
                        }
                    }
                } else {
                    Keychain keychain = new Keychain();
                    // Non-OAuth connections are rebuilt from the supplied username, password and
                    // authentication mode and then merged in.
                    keychain.addConnection( new KeychainItem( connection, attributes.getUsername(), attributes.getPassword(), attributes.getAuthenticationMode() ), true );
                    resultKeychain.mergeWith( keychain );
                }
            }
        }

        return addGlobalCredentials( resultKeychain.getString() );
    }

    /**
     * Returns the value attributes of the one OAuth connection used for a connection check, or an
     * empty map if there is no such single connection.
     */
    public Map<String, String> getOAuthInnerKeychainValuesForSingleConnectionChecking( int siteId, Map<String, String> outerKcConnAttrs, Map<String, String> outerKcValueAttrs ) {
        Keychain keychain = new Keychain();
        keychain.replaceOrPrependConnection( outerKcConnAttrs, outerKcValueAttrs );
        populateKeychainForConnectionChecking( siteId, keychain );
        // populateKeychainForConnectionChecking() may add a second connection;
        // keep only that one.
        if ( keychain.size() == 2 ) {
            keychain.removeConnection( outerKcConnAttrs );
        }
        
        Map<String, String> valueAttrs = new HashMap<String, String>();
        if ( keychain.size() == 1 ) { // Expect one only oauth connection
            // An empty match map is passed; with one connection left it is the only candidate.
            valueAttrs = keychain.getValueFromMatchedConnection( new HashMap<String, String>() );
        }
        return valueAttrs;
    }

    @Override
    public String populateKeychainForConnectionChecking( int siteId, String keychainString ) {
        Keychain keychain = new Keychain( keychainString );
        populateKeychainForConnectionChecking( siteId, keychain );
        return keychain.getString();
    }

    /**
     * A null keychain is ignored. Publishers' saved entries are merged first, then the site's
     * managed credentials, and the postgres default comes last.
     */
    private void populateKeychainForConnectionChecking( int siteId, Keychain keychain ) {
        if ( keychain == null ) {
            return;
        }

        populateEmbeddedUserKeychain( keychain );
        m_managedKeychainService.populateKeychain( keychain, siteId );
        updateKeychainFromOldClients( keychain );
    }

    /**
     * Only postgres connections without an authentication attribute are changed; an existing value
     * is never overwritten.
     */
    private void updateKeychainFromOldClients( Keychain keychain ) {
        for ( Keychain.KeychainItem conn : keychain.getConnections() ) {
            // postgres connections without an authentication attribute
            // default to username-password
            if ( ! "postgres".equals( conn.getDbClass() ) || conn.getConnectionAttribute( "authentication" ) != null ) {
                continue;
            }

            conn.setConnectionAttribute( "authentication", "username-password" );
        }
    }

    /**
     * For each connection that names a publisher through embedded-user-keychain, the publisher's
     * saved entry is merged into the same keychain; connections without one are left alone.
     */
    private void populateEmbeddedUserKeychain( Keychain keychain ) {
        for ( KeychainItem connection : keychain.getConnections() ) {
            Keychain publisherKeychain = findPublisherKeychain( connection );
            if ( publisherKeychain != null ) {
                keychain.mergeWith( publisherKeychain );
            }
        }
    }

    private void populateEmbeddedUserKeychainForFlow( Keychain keychain ) {
        for ( KeychainItem connection : keychain.getConnections() ) {
            Keychain publisherKeychain = findPublisherKeychain( connection );
            if ( publisherKeychain != null ) {
                keychain.mergeWithForFlow( publisherKeychain );
            }
        }
    }

    /**
     * Returns null unless the connection has value attributes with embedded-user-keychain set.
     * Class, username and a numeric server-userid are then required, and a missing or non-numeric
     * id throws IllegalArgumentException.
     */
    private Keychain findPublisherKeychain( KeychainItem connection ) {
        Keychain publisherKeychain = null;
        Map<String, String> valueElement = connection.getValueAttributes();

        if ( valueElement != null && null != connection.getValueAttribute( "embedded-user-keychain" )) {
            // retrieve the db class
            String dbClass = connection.getDbClass();
            if ( dbClass == null ) {
                m_logger.error( "No \"class\" attribute in connectionElement: " + connection.getConnectionAttributes() );
                throw new IllegalArgumentException( "Unable to find 'class' attribute from the keychain" );
            }

            // retrieve the user name
            String username = connection.getUsername();
            if ( username == null ) {
                m_logger.error( "No \"username\" attribute in connectionElement: " + connection.getConnectionAttributes() );
                throw new IllegalArgumentException( "Unable to find 'username' attribute from the keychain" );
            }

            // retrieve the publisher id
            int publisherId;
            try {
                // Integer.parseInt throws NumberFormatException for a missing (null) attribute as
                // well, so both cases end in the same IllegalArgumentException.
                publisherId = Integer.parseInt( connection.getConnectionAttribute( "server-userid" ) );
            } catch ( NumberFormatException ex ) {
                throw new IllegalArgumentException( "Unable to find or parse publisher's id from the keychain", ex );
            }

            // retrieve the instanceurl and role attributes
            String instanceUrl = connection.getConnectionAttribute( "instanceurl" );
            String role = connection.getConnectionAttribute( "role" );

            // retrieve the credentials
            if ( ConnectionInfo.isCloudFileBased( dbClass ) ) {
                // Cloud-file classes are stored under their provider name, so the lookup uses the
                // shortened class.
                dbClass = getStorageProviderFromCloudFileClassName( dbClass );
            }
            // The publisher id takes the place of the user id, so the lookup reads the publisher's
            // own entry.
            KeychainEntryEntity publisherKeychainEntry = m_keychainEntryDao.find( publisherId, dbClass, username, instanceUrl, role );
            if ( publisherKeychainEntry != null ) {
                publisherKeychain = getDecryptedKeychain( publisherKeychainEntry );

                // Carry the leaf connection name over to the publisher keychain's connections
                for ( Keychain.KeychainItem itemConn : publisherKeychain.getConnections() ) {
                    String leafConnectionName = connection.getConnectionAttribute( "leaf-connection-name" );
                    // Every connection of the publisher keychain gets the caller connection's
                    // leaf-connection-name, even when that value is null.
                    itemConn.setConnectionAttribute( "leaf-connection-name", leafConnectionName );
                }
            }
        }
        return publisherKeychain;
    }

    private String getStorageProviderFromCloudFileClassName( String dbClass ) {
        // The provider is the part between ':' and the first '-', e.g. "cloudfile:dropbox-file-remote" gives "dropbox"
        String provider = dbClass.split( ":" )[1].split( "-" )[0];

        return provider;
    }

    /**
     * Public so tests can call it directly.
     */
    @VisibleForTesting
    public String decryptEmbeddedKeychain( EncryptedAttribute embedded ) {
        return m_encryptedAttributesService.decryptAttribute(embedded).getPlainText();
    }

    @Override
    @StructuredLogging( value = "KeychainService.getKeychainForVqlSessionService" )
    public String getKeychainForVqlSessionService( ResourceType resourceType, Integer resourceId, String embeddedKeychain, Integer viewerId, Integer siteId, String keychainOverride ) {
        // Passes null as extracts descriptor, so the encryption key is found through the resource
        // id.
        Keychain keychain = getKeychainForVqlSessionServiceInternal( resourceType, resourceId, embeddedKeychain, viewerId, siteId, keychainOverride, null );
        return keychain.getString();
    }

    @Override
    @StructuredLogging( value = "KeychainService.getKeychainForVqlSessionService" )
    public String getKeychainForVqlSessionService( ResourceType resourceType, Integer resourceId, String embeddedKeychain, Integer viewerId, Integer siteId, String keychainOverride, String extractsDescriptor ) {
        Keychain keychain = getKeychainForVqlSessionServiceInternal( resourceType, resourceId, embeddedKeychain, viewerId, siteId, keychainOverride, extractsDescriptor );
        return keychain.getString();
    }

    /**
     * Always treats the resource as a datasource, with no override and no descriptor. The remote
     * query service attributes for a VQL session are added after the rest of the keychain is
     * built.
     */
    @Override
    @StructuredLogging( value = "KeychainService.getKeychainForVqlSessionServiceWhenRefreshingExtractsForDatasource" )
    public String getKeychainForVqlSessionServiceWhenRefreshingExtractsForDatasource( Integer resourceId, String embeddedKeychain, Integer viewerId, Integer siteId ) {
        Keychain keychain = getKeychainForVqlSessionServiceInternal( ResourceType.DATASOURCE, resourceId, embeddedKeychain, viewerId, siteId, null, null );
        m_remoteQueryConnectionAttributesHelper.addRemoteQueryServiceConnAttrsForVqlSession( keychain, viewerId, ResourceType.DATASOURCE, resourceId, siteId );
        return keychain.getString();
    }

    /**
     * Prepares a keychain for storage: publishers' saved entries are merged in and exactly one
     * data engine connection is set. It has no managed, SAML or global step.
     */
    public String completePersistableKeychain( String keychainXml, String extractEncryptionKeyId, int siteId ) {
        Keychain keychain = new Keychain( keychainXml );
        populateEmbeddedUserKeychain( keychain );

        String encryptionKeyAttr = null;
        if ( !Strings.isNullOrEmpty( extractEncryptionKeyId ) ) {
            AuthorizationContext ctx = new AuthorizationContext.Builder()
                                               .withSiteID( siteId )
                                               .build();
            try {
                IKey key = m_keyRetriever.getCryptoKey( ctx, new KeyID( extractEncryptionKeyId ) );
                // Example: a key whose Base64 text is "xyz" yields the attribute "base64:xyz".
                encryptionKeyAttr = String.format( "base64:%s", key.getBase64() );
            } catch ( InvalidRequestException ex ) {
                // An invalid key request is rethrown as an unchecked status exception with a fixed
                // error code, so no keychain is returned.
                throw new TableauRuntimeException (
                        new ServerStatusInfo(new TableauErrorCode( 238204414 ),
                                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
            }
        }
        addDataEngineConnAttrsToKeyChain( keychain, encryptionKeyAttr );

        return keychain.getString();
    }

    /**
     * Decrypts only when both the attribute and its encrypted text are non-null; otherwise null is
     * handed on to completePersistableKeychain.
     */
    public String decryptAndCompletePersistableKeychain( EncryptedAttribute encryptedKeychain, String extractEncryptionKeyId, int siteId ) {
        String keychainXml = null;
        if ( encryptedKeychain != null && encryptedKeychain.getEncryptedText() != null ) {
            keychainXml = decryptEmbeddedKeychain( encryptedKeychain );
        }
        return completePersistableKeychain( keychainXml, extractEncryptionKeyId, siteId );
    }


    @Override
    public String decryptKeychainForWorkbookService( Integer workbookId, String embeddedKeychain, Integer userId, Integer siteId, String sessionId ) {
        // Same as the six-argument version with no extracts descriptor.
        return decryptKeychainForWorkbookService( workbookId, embeddedKeychain, userId, siteId, sessionId, null );
    }

    /**
     * Decrypts the {@code embeddedKeychain} and returns the keychain in clear
     * text. The given {@code sessionId} should correspond to a valid session in
     * the system. Populates the keychain with embedded user keychain and other
     * connection attributes.
     */
    @Override
    @StructuredLogging( value = "KeychainService.decryptKeychainForWorkbookService" )
    public String decryptKeychainForWorkbookService( Integer workbookId, String embeddedKeychain, Integer userId, Integer siteId, String sessionId, String extractsDescriptor ) {
        // Builds the keychain in layers, in this order: session ephemeral keychain, embedded
        // credentials, session keychain, saved passwords, linked OAuth entries, global
        // credentials, data engine, dataserver attributes, saved dataserver credentials.
        Keychain keychain = new Keychain();

        // Start with the ephemeral keychain of the session, if any
        if ( sessionId != null ) {
            keychain.addAttributesForAuth( m_sessionService.getEphemeralKeychain( sessionId ) );
        }

        // Embedded credentials are used only when present and the EMBEDDED_CREDENTIALS global
        // setting is on.
        if ( embeddedKeychain != null && m_globalSettingService.getBoolean( GlobalSetting.Setting.EMBEDDED_CREDENTIALS ) ) {

            Keychain embedded = new Keychain( embeddedKeychain );

            // Don't populateKeychain() for public views, just use the raw keychain
            if ( m_app.getBool( "public.skip_populating_keychain" ) ) {
                m_logger.trace( "decryptKeychainForWorkbookService: Not populating keychain because this is a public viz view" );
            } else {
                m_managedKeychainService.populateKeychain( embedded, siteId );
            }

            // The SAML impersonation credentials added below need to take
            // precedence over the managed keychain, so add them
            // after populating the keychain
            addSAMLImpersonationCredentials( embedded, userId );

            keychain.addAttributesForAuth( embedded );
            // Runs on the combined keychain, so ephemeral connections that name a publisher are
            // resolved as well as embedded ones.
            populateEmbeddedUserKeychain( keychain );
        }

        // Session keychain, saved passwords, OAuth entries and global credentials are all added
        // only when a session id exists.
        if ( sessionId != null ) {
            keychain.addAttributesForAuth( m_sessionService.getSessionKeychain( sessionId ) );
            if ( userId != null ) {
                if ( isSavedPasswordsEnabled() ) {
                    IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
                    // The user is loaded as the service process user, not as the viewer.
                    // Visibility exceptions from the lookup are converted by
                    // CheckedExceptionHandler.
                    IUser user = CheckedExceptionHandler.wrapUserVisibilityException( () -> m_userService.getUserForId( serviceProcessUser, userId ) );

                    ISystemUser systemUser = user.getSystemUser();
                    EncryptedAttribute systemUserKeychain = systemUser.getKeychainAndAssetKey();
                    decryptAndAddKeychain( keychain, systemUserKeychain.getAssetKeyId(), systemUserKeychain.getEncryptedText() );
                }
                if ( isRememberAccessTokensEnabled() ) {
                    addOauthUserKeychain( keychain, userId, ResourceType.WORKBOOK, workbookId );
                }
            }
            // addGlobalCredentials works on strings, so the keychain is written out and parsed
            // again.
            keychain = new Keychain( addGlobalCredentials( keychain.getString() ) );
        }

        // With a null workbook id and no descriptor, getEncryptionKey returns null and the data
        // engine connection carries no key.
        addDataEngineConnAttrsToKeyChain( ResourceType.WORKBOOK, workbookId, keychain, siteId, extractsDescriptor );

        // Without a user, fall back to the site's guest user as viewer
        Integer viewerId = userId;
        boolean isGuestUser = false;
        if ( viewerId == null ) {
            IUser guestUser = m_userService.getGuestUser( siteId );
            if ( guestUser != null ) {
                viewerId = guestUser.getId();
                isGuestUser = true;
            }
        }

        m_serverConnectionsProvider.addDataServerConnAttrsToKeyChain( keychain, viewerId );

        // Saved credentials are not added for the guest user
        if ( !isGuestUser ) {
            m_serverConnectionsProvider.addDataServerSavedCredentialsAttrsToKeyChain( m_keychainEntryDao, keychain, viewerId );
        }
        return keychain.getString();
    }

    /**
     * Read from global settings on every call, so a change takes effect on the next keychain
     * build.
     */
    private boolean isSavedPasswordsEnabled() {
        return m_globalSettingService.getBoolean( GlobalSetting.Setting.REMEMBER_PASSWORDS_FOREVER );

    }

    /*
     * Decrypts the given datasource keychain and prepares it for use.
     * Optionally updates the keychain such that the given username
     * and password replaces any credentials that were found in the datasource.
     */
    @StructuredLogging(value = "KeychainService.decryptKeychainForDatasource")
    @Override
    @VisibleForTesting
    public String decryptKeychainForDatasource(IDatasource ds, Integer viewerId,
        String username, String password) {
        // The updater runs before managed population. A username is set as a value attribute, with
        // null passed for the connection attribute, on non-OAuth connections. A non-empty password
        // is set the same way.
        Preconditions.checkNotNull( ds );
        return decryptKeychainForDatasource(ds, viewerId, keychain -> {
            Map<String, String> emptyAttrs = new HashMap<>();
            Map<String, String> usernameAttrs = Collections.singletonMap("username", username);
            // Example: username "bob" and empty password on a keychain already holding
            // username=bob changes nothing. With password "pw" both are set. With username null
            // and password "pw" only the password is set.
            if (!Strings.isNullOrEmpty(username) &&
                    (!keychain.contains(usernameAttrs) || !Strings.isNullOrEmpty(password))) {
                keychain.changeConnectionAttributeNonOAuth(emptyAttrs, "username", null);
                keychain.changeConnectionValueAttributeNonOAuth(emptyAttrs, "username", username);
            }
            if (!Strings.isNullOrEmpty(password)) {
                keychain.changeConnectionValueAttributeNonOAuth(emptyAttrs, "password", password);
            }
        });
    }

    /**
     * A null id fails with NullPointerException; resource types other than workbook and datasource
     * throw IllegalArgumentException.
     */
    private IExtract getIExtractForResource(ResourceType resourceType, Integer resourceId) {
        Preconditions.checkNotNull( resourceId );
        IExtract extract;
        switch (resourceType) {
            case WORKBOOK:
                extract = m_extractService.getExtractForWorkbook(resourceId);
                break;

            case DATASOURCE:
                extract = m_extractService.getExtractForDatasource(resourceId);
                break;

            default:
                throw new IllegalArgumentException( "unhandled resource type " + resourceType.toString() );
        }
        return extract;
    }

    /**
     * A descriptor wins over the resource and uses the first extract; an empty result throws
     * NotFoundException. Null id without a descriptor, no extract, or an empty key id all return
     * null.
     */
    private IKey getEncryptionKey(ResourceType resourceType, Integer resourceId, Integer siteId, String extractsDescriptor ) {
        IExtract extract;
        if ( extractsDescriptor != null ) {
            List<? extends IExtract> extracts = m_extractService.getExtractsByDescriptor(extractsDescriptor);

            if ( extracts.isEmpty() ) {
                throw new NotFoundException( ExtractApiErrorCode.EXTRACT_NOT_FOUND );
            }
            extract = extracts.get(0);
        } else if ( resourceId == null ) {
            return null;
        } else {
            extract = getIExtractForResource( resourceType, resourceId );
        }
        String encryptionKeyId = (extract != null) ? extract.getEncryptionKeyId() : null;
        if (Strings.isNullOrEmpty(encryptionKeyId)) {
            return null;
        }
        m_logger.debug( "retrieving encryption key for {} {}, extracts descriptor {}", resourceType, resourceId, extract.getDescriptor() );

        AuthorizationContext ctx = new AuthorizationContext.Builder()
            .withSiteID( siteId )
            .build();

        // Any retrieval failure is logged and null is returned, so the keychain gets a data engine
        // connection without a key instead of failing.
        try {
            return m_keyRetriever.getCryptoKey( ctx, new KeyID( encryptionKeyId ) );
        } catch ( Exception ex ) {
            m_logger.error( String.format( "failed to get encryption key for %s %s, extracts descriptor %s," +
                            "encryption key id %s. Attempts to connect to the extract will fail.",
                    resourceType, resourceId, extract.getDescriptor(), encryptionKeyId ), ex );
            return null;
        }
    }

    /**
     * Removes every connection matching extract-engine=true before prepending the new one, so
     * repeated calls leave a single data engine connection.
     */
    private void addDataEngineConnAttrsToKeyChain( Keychain keychain, String encryptionKeyAttr) {
        // remove any existing one
        Map<String, String> key = new HashMap<>();
        key.put( "extract-engine", "true" );
        keychain.removeConnection( key );

        // The connection is keyed only by extract-engine=true; class "hyper" and the optional key
        // go into its value attributes.
        Map<String, String> value = new HashMap<>();
        value.put( "class", "hyper" );
        if (!Strings.isNullOrEmpty(encryptionKeyAttr)) {
            value.put( "encryption-key", encryptionKeyAttr );
        }

        // add the connection for the data engine.
        keychain.prependConnection( key, value );
    }

    private void addDataEngineConnAttrsToKeyChain(ResourceType resourceType, Integer resourceId, Keychain keychain, Integer siteId, String extractsDescriptor ) {
        IKey encryptionKey = getEncryptionKey(resourceType, resourceId, siteId, extractsDescriptor );
        String encryptionKeyAttr = (encryptionKey == null) ? null :
                                   String.format( "base64:%s", encryptionKey.getBase64() );
        addDataEngineConnAttrsToKeyChain( keychain, encryptionKeyAttr );
    }

    /**
     * Callback that lets each datasource path put its own credentials into the freshly decrypted
     * keychain before the shared population steps run.
     */
    private static interface IUpdater<T> {
        void update(T keychain);
    }

    /**
     * Shared datasource path. It decrypts the datasource keychain, applies the caller's update,
     * then adds managed credentials, SAML, publishers' entries, linked OAuth entries, global
     * credentials, the data engine and remote query attributes.
     */
    private String decryptKeychainForDatasource(IDatasource ds, Integer viewerId, IUpdater<Keychain> addAuthInfo) {
        Preconditions.checkNotNull( ds );
        Preconditions.checkNotNull(addAuthInfo);
        String embedded = m_encryptedAttributesService.decryptAttribute(ds.getEmbeddedAndAssetKey())
            .getPlainText();
        Keychain keychain = new Keychain( embedded );
        // Runs before populateKeychain, so caller-supplied credentials are already present when
        // the site's managed credentials are applied.
        addAuthInfo.update(keychain);

        // load and replace local keychain credentials
        m_managedKeychainService.populateKeychain(keychain, ds.getSiteId());
        addSAMLImpersonationCredentials(keychain, viewerId);

        // add saved credentials for published ds
        populateEmbeddedUserKeychain(keychain);


        // associate and add the viewer's OAuth keychains
        if ( viewerId != null && isRememberAccessTokensEnabled() ) {
            // Can throw NotFoundException for an ambiguous association, which aborts the whole
            // keychain build for this viewer.
            autoAssociateOauthUserKeychains( viewerId, ds );
            addOauthUserKeychain(keychain, viewerId, ResourceType.DATASOURCE, ds.getId() );
        }

        // Global credentials are added here whether or not a session exists, unlike the workbook
        // path.
        keychain = new Keychain( addGlobalCredentials(keychain.getString()) );

        addDataEngineConnAttrsToKeyChain(ResourceType.DATASOURCE, ds.getId(), keychain, ds.getSiteId(), null);

        // add the remote query service connection attrs
        m_remoteQueryConnectionAttributesHelper.addRemoteQueryServiceConnAttrsForDataServerSession( keychain, ds, viewerId );

        return keychain.getString();
    }

    /**
     * Decrypts the flow keychain and merges publishers' saved entries with mergeWithForFlow; no
     * further steps follow.
     */
    private String decryptKeychainForFlow( IFlow flow ) {
        Preconditions.checkNotNull( flow );
        String embedded = m_encryptedAttributesService.decryptAttribute( flow.getEmbeddedAndAssetKey() ).getPlainText();
        Keychain keychain = new Keychain( embedded );
        populateEmbeddedUserKeychainForFlow( keychain );

        return keychain.getString();
    }

    @VisibleForTesting
    public String decryptKeychainForDatasourceAndMergeKeychains(IDatasource ds, Integer viewerId, String xmlKeychain) {
        // The supplied keychain is parsed and merged with addAttributesForAuth before population.
        return decryptKeychainForDatasource(ds, viewerId, keychain -> {
            Keychain tempKeychain = new Keychain(xmlKeychain);
            keychain.addAttributesForAuth(tempKeychain);
        });
    }

    private boolean isRememberAccessTokensEnabled() {
        return m_globalSettingService.getBoolean( GlobalSetting.Setting.REMEMBER_ACCESS_TOKENS_FOREVER );
    }

    private Keychain getKeychainForVqlSessionServiceInternal(ResourceType resourceType, Integer resourceId, String embeddedKeychain, Integer viewerId, Integer siteId, String keychainOverride, String extractsDescriptor) {
        // A non-null override replaces the embedded keychain entirely.
        Keychain keychain = new Keychain( ((keychainOverride != null) ? keychainOverride : embeddedKeychain) );

        // Unlike the workbook path, this neither checks the EMBEDDED_CREDENTIALS setting nor adds
        // global credentials.
        m_managedKeychainService.populateKeychain( keychain, siteId );
        addSAMLImpersonationCredentials( keychain, viewerId );

        // add saved credentials for published ds
        populateEmbeddedUserKeychain( keychain );

        m_serverConnectionsProvider.addDataServerConnAttrsToKeyChain( keychain, viewerId );
        addDataEngineConnAttrsToKeyChain( resourceType, resourceId, keychain, siteId, extractsDescriptor );
        m_serverConnectionsProvider.addWebDataConnectorConnAttrsToKeyChain( keychain );
        m_serverConnectionsProvider.addDataServerSavedCredentialsAttrsToKeyChain( m_keychainEntryDao, keychain, viewerId );

        // Don't add OAuth credentials when the explicit keychain (with secrets) is provided
        if ( keychainOverride == null ) {
            addOauthUserKeychain( keychain, viewerId, resourceType, resourceId );
        }
        return keychain;
    }

    /**
     * Maps each published datasource's repository URL to its id; when URLs repeat, the last one
     * wins. Any Throwable is logged and whatever was collected, possibly nothing, is returned.
     */
    private Map<String, Integer> getDatasourceIdByName( IAuthenticatedUser authUser, Integer workbookId ) {
        final Map<String, Integer> datasourceIdByName = new HashMap<String, Integer>();
        try {
            List<IDatasource> dsList = m_datasourceService.getPublishedDatasourcesByWorkbookId( authUser, workbookId );

            for ( IDatasource ds : dsList ) {
                datasourceIdByName.put( ds.getRepositoryUrl(), ds.getId() );
            }
        } catch ( Throwable t ) {
            m_logger.warn( "getDatasourceIdByName: m_datasourceService.getPublishedExtracts threw", t );
        }
        return datasourceIdByName;
    }

    /**
     * Writes a dataserver-permissions value on every sqlproxy connection. An empty permission map
     * returns the input unchanged.
     */
    public String addDataserverPermissionsToKeychain( String keychain, IAuthenticatedUser authUser,
                                                      Map<Integer, Boolean> dataserverPermissions, Integer workbookId ) {
        if ( dataserverPermissions.isEmpty() ) {
            return keychain;
        }

        // Stays true only if every permission value is true.
        boolean hasAllPermissions = true;
        for ( Boolean permission : dataserverPermissions.values() ) {
            if ( permission == false ) {
                hasAllPermissions = false;
                break;
            }
        }

        final String dataserverPermissionsKey = "dataserver-permissions";
        Map<String, Integer> datasourceIdByName = getDatasourceIdByName( authUser, workbookId );
        String dataserverPermissionsHash;
        try {
            // The hash covers the whole permission map and is used for connections without their
            // own entry, unless all permissions are true. NoSuchAlgorithmException becomes an
            // unchecked status exception.
            dataserverPermissionsHash = HashUtils.getSecureHashCodeOfMap( dataserverPermissions );
        } catch ( NoSuchAlgorithmException e ) {
            throw new TableauRuntimeException (
                    new ServerStatusInfo(new TableauErrorCode( 303780751 ),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
        final Keychain kc = new Keychain( keychain );

        // Add the dataserver-permissions to the origKeychain.
        // For each sqlproxy connection, look the dbname up in datasourceIdByName to find the id.
        //    If found in dataserverPermissions, use the associated value for the dataserver-permissions.
        //    If not found in dataserverPermissions (or null id), use the overall hash
        //    If dataserverPermissions is empty, then just return the original keychain (no change) at top of function
        for ( final KeychainItem origConnection : new ArrayList<KeychainItem>( kc.getConnections() ) ) {
            String connectionClass = origConnection.getValueAttribute( "class" );
            if ( connectionClass != null && connectionClass.equals( "sqlproxy" ) ) {
                String dbName = origConnection.getConnectionAttribute( "dbname" );
                if ( dbName != null ) {
                    Integer datasourceId = datasourceIdByName.get( dbName );
                    // Example: permissions {5:true, 9:false} and dbname "sales" mapping to 5 give
                    // "true". A dbname with no datasource id gives the map hash, since not all
                    // values are true.
                    if ( datasourceId != null ) {
                        Boolean permission =  dataserverPermissions.get( datasourceId );
                        if ( permission != null ) {
                            origConnection.setValueAttribute( dataserverPermissionsKey, ( permission ? "true" : "false" ) );
                            continue;
                        }
                    }
                }

                origConnection.setValueAttribute( dataserverPermissionsKey, hasAllPermissions ? "true" : dataserverPermissionsHash );
            }
        }
        return kc.getString();
    }

    /*
     * Add the SAML impersonation credentials; failures are logged and ignored
     */
    @VisibleForTesting
    public void addSAMLImpersonationCredentials( final Keychain keychain, final Integer viewerId ) {
        
        // Any exception is caught and logged, and the keychain is used as it stands.
        try {
            m_samlImpersonationCredentialHelper.addSAMLImpersonationCredentials( keychain, viewerId );
        } catch ( final Exception e ) {
            m_logger.error( "Failed to add SAML impersonation credentials." );
        }
    }

    /**
     * Does nothing for a null user or resource. Otherwise every entry linked to the resource is
     * decrypted and merged in the DAO's order.
     */
    private void addOauthUserKeychain( Keychain keychain, Integer userId, ResourceType resourceType, Integer resourceId ) {
        if ( userId == null || resourceId == null ) {
            return;
        }
        List<KeychainEntryEntity> userEntries = m_keychainEntryDao.findByUsage( userId, resourceId, resourceType );
        if ( userEntries.isEmpty() ) {
            return;
        }
        for ( KeychainEntryEntity entry : userEntries ) {
            Keychain userKeychain = getDecryptedKeychain( entry );
            keychain.mergeWith( userKeychain );
        }
    }

    /*
     * Get the connection attributes for accessing dataengine
     */
    @Override
    public List<Map<String, String>> getDataengineConnections( boolean onlyWritable, int siteId, int resourceId,
                                                               ResourceType resourceType ) {
        // Public entry with no extracts descriptor, so the key is found from the resource id.
        return getDataengineConnections( onlyWritable, siteId, resourceId, resourceType, null );
    }

    /*
     * Get the connection attributes for accessing dataengine.
     */
    @StructuredLogging(value = "KeychainService.getDataengineConnections")
    private List<Map<String, String>> getDataengineConnections( boolean onlyWritable, int siteId, int resourceId,
                                                                ResourceType resourceType, String extractsDescriptor ) {
        // Returns a single connection map in which extract-engine, class and the optional key
        // share one map, unlike the keychain version that splits them into connection and value
        // attributes.
        IKey encryptionKey = getEncryptionKey( resourceType, resourceId, siteId, extractsDescriptor );
        String encryptionKeyAttr = (encryptionKey == null) ? null :
                                   String.format( "base64:%s", encryptionKey.getBase64() );

        Map<String, String> conn = new HashMap<>();
        conn.put( "extract-engine", "true" );
        conn.put( "class", "hyper" );
        if (!Strings.isNullOrEmpty(encryptionKeyAttr)) {
            conn.put( "encryption-key", encryptionKeyAttr );
        }
        
        return Lists.newArrayList( conn );
    }

    /**
     * An empty or null encrypted text is skipped, and so is a decryption result that is null or
     * empty.
     */
    private void decryptAndAddKeychain( Keychain keychain, Integer assetKeyId, String encrypted ) {
        if ( Strings.isNullOrEmpty( encrypted ) ) {
            return;
        }

        String decrypted = m_encryptedAttributesService.decryptAttribute( new EncryptedAttribute( assetKeyId, encrypted ) ).getPlainText();
        if ( decrypted != null && !decrypted.isEmpty() ) {
            keychain.addAttributesForAuth( decrypted );
        }
    }

    /**
     * Returns at once for datasources with a refreshable extract. Otherwise each prompting OAuth
     * connection without a link gets the viewer's single matching entry linked. Zero or several
     * matches throw NotFoundException.
     */
    @VisibleForTesting
    public void autoAssociateOauthUserKeychains( Integer viewerId, IDatasource ds ) {
        Preconditions.checkNotNull( viewerId );
        Preconditions.checkNotNull( ds );
        if ( ds.hasRefreshableExtract() ) {
            // If the datasource contains a refreshable extract, we don't need to check if oauth connections are associated 
            return;
        }

        Keychain dsKeychain = new Keychain( m_encryptedAttributesService.decryptAttribute( ds.getEmbeddedAndAssetKey() ).getPlainText() );
        List<KeychainItem> connections = dsKeychain.getConnections();

        for ( KeychainItem conn : connections ) {
            if ( m_nativeProxy.isOAuthConnectionWithPrompt( conn.getConnectionAttributes() ) ) {
                final String connClass = conn.getDbClass();
                final String instanceUrl = conn.getConnectionAttribute( "instanceurl" );
                final String role = conn.getConnectionAttribute( "role" );

                final KeychainEntryEntity userKeychain =
                        m_keychainEntryDao.findByUsageAndDbClassAndInstanceUrlAndRole( viewerId, ds.getId(), ResourceType.DATASOURCE, connClass, instanceUrl, role );

                // If the user has no keychain associated with this ds and exactly one
                // matching keychain, associate it; otherwise the association is ambiguous.
                if ( userKeychain == null ) {
                    final List<KeychainEntryEntity> userKeychainEntries =
                            m_keychainEntryDao.findKeychainsByUserIdAndDbClassAndInstanceurlAndRole( viewerId, connClass, instanceUrl, role );

                    if ( userKeychainEntries.size() == 1 ) {
                        storeUsage( userKeychainEntries.get( 0 ), ds );
                    } else {
                        throw new NotFoundException( KeychainErrorCode.AMBIGUOUS_KEYCHAIN_ASSOCIATION,
                                "No associated keychain entry found, connattrs: " + conn.getConnectionAttributes() );
                    }
                }
            }
        }
    }

    /**
     * Deletes the user's earlier link for this datasource, class, instance URL and role, then
     * persists a new datasource usage row for the entry.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    @VisibleForTesting
    public void storeUsage( KeychainEntryEntity entry, IDatasource ds ) {
        removeUsageByUserAndDbClassAndInstanceUrlAndRole( entry.getUserId(), ds.getId(), ResourceType.DATASOURCE, entry.getEntryDbClass(),
                                                          entry.getEntryInstanceUrl(), entry.getEntryRole() );
        final KeychainEntryUsage usage = KeychainEntryUsage.generateForDatasource( entry, ds.getId(), ds.getSiteId() );
        m_keychainEntryUsageDao.persist( usage );
    }

    /**
     * Maps a content item's type to ResourceType; any other type throws IllegalArgumentException.
     */
    private ResourceType getResourceType( IContentItem resource ) {
        switch ( resource.getType() ) {
            case WORKBOOK:
                return ResourceType.WORKBOOK;
            case DATASOURCE:
                return ResourceType.DATASOURCE;
            default:
                throw new IllegalArgumentException( "Unexpected type of a resource: " + resource.getType() );
        }
    }

    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void removeUsage( int userId, IContentItem resource ) {
        // Throws IllegalArgumentException for content that is neither a workbook nor a datasource,
        // before anything is deleted.
        ResourceType resourceType = getResourceType( resource );
        m_keychainEntryUsageDao.deleteByUserAndResourceId( userId, resource.getId(), resourceType );
    }

    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    @VisibleForTesting
    public void removeUsageByUserAndDbClassAndInstanceUrlAndRole( Integer userId, int resourceId, ResourceType resourceType, String dbClass, String instanceUrl,
                                                                  String role ) {
        // A null user id fails with "missing user ID" before the DAO is called.
        Preconditions.checkNotNull( userId, "missing user ID" );
        m_keychainEntryUsageDao.deleteByUserResourceIdAndDbClassAndInstanceUrlAndRole( userId, resourceId, resourceType, dbClass, instanceUrl, role );
    }
    
    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    @VisibleForTesting
    public void removeUsageByDbClassAndInstanceUrlAndRole( int resourceId, ResourceType resourceType, String dbClass, String instanceUrl,
                                                             String role ) {
        // Removes matching usage rows for all users of the resource.
        m_keychainEntryUsageDao.deleteByResourceIdAndDbClassAndInstanceUrlAndRole( resourceId, resourceType, dbClass, instanceUrl, role );
    
    }

    public Map<String, String> extractKeychainAttributes( Map<String, String> attrs ) {
        return m_nativeProxy.extractKeychainAttributes( attrs );
    }

    @Override
    public String updateEmbeddedKeychainWebAuthoringNonOwner( Integer workbookId, String embeddedKeychain, Integer userId, Integer siteId, String sessionId ) {
        // Any exception is logged and null is returned instead of a keychain, so callers must
        // handle null.
        try {
            return updateEmbeddedKeychainWebAuthoringNonOwnerImpl( workbookId, embeddedKeychain, siteId, userId, sessionId );
        } catch ( Exception e ) {
            m_logger.error( "Error updating embedded keychain for non owner, " + e.toString() );
            return null;
        }
    }

    @Override
    public boolean checkIfAnyConnectionHasPassword( String keychain ) {
        Keychain kc = new Keychain( keychain );
        for ( KeychainItem connection : kc.getConnections() ) {
            if ( connection.hasPassword() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the full workbook keychain as for the owner, deletes all value attributes, then adds
     * SAML impersonation credentials again so they survive the deletion.
     */
    private String updateEmbeddedKeychainWebAuthoringNonOwnerImpl( Integer workbookId, String embeddedKeychain, Integer siteId, Integer userId, String sessionId ) {
        // Decrypt keychain according to usual rules
        final Keychain keychain = new Keychain( decryptKeychainForWorkbookService( workbookId, embeddedKeychain, userId, siteId, sessionId ) );
        // But delete any passwords it may have used
        keychain.deleteValues();

        // Re-add the SAML impersonation credentials after the values were deleted
        addSAMLImpersonationCredentials( keychain, userId );

        return keychain.getString();
    }

    @Override
    public String sanitizeKeychainForCaching( String keyChain ) {
        // Blanks dataserver viewer ids, then copies every connection except data engine ones, in
        // order, into a new keychain; this drops any extract encryption key.
        Keychain kc = new Keychain( stripViewerIdsFromDataServerConnections( keyChain ) );
        Keychain newKc = new Keychain();
        final String extractEngineAttr = "extract-engine";
        for ( KeychainItem connection : kc.getConnections() ) {
            if ( !"true".equals( connection.getConnectionAttribute( extractEngineAttr ) ) ) {
                newKc.appendConnection( connection.getConnectionAttributes(), connection.getValueAttributes() );
            }
        }
        return newKc.getString();
    }

    @Override
    public String stripViewerIdsFromDataServerConnections( String keyChain ) {
        // Sets server-viewerid to "" on local, HTTP and HTTPS dataserver connections; other
        // connections are left unchanged.
        Keychain kc = new Keychain( keyChain );

        for ( KeychainItem conn : kc.getConnections() ) {
            boolean isDataserver = (conn.matches( ServerConnectionsProvider.DATASERVER_LOCAL ) ||
                    conn.matches( ServerConnectionsProvider.DATASERVER_HTTP ) ||
                    conn.matches( ServerConnectionsProvider.DATASERVER_HTTPS ) );

            if ( isDataserver ) {
                conn.setValueAttribute( "server-viewerid", "" );
            }
        }
        return kc.getString();
    }

    @Override
    public void updateUserKeychain( IAuthenticatedUser authUser, Map<String, String> connection, Map<String, String> attributes, int userId ) {
        // The user is looked up as the calling user. The keychain is decrypted, updated,
        // re-encrypted, and written along with the old encrypted value.
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException( () -> m_userService.getUserForId( authUser, userId )  );
        ISystemUser systemUser = user.getSystemUser();
        EncryptedAttribute oldKeychain = systemUser.getKeychainAndAssetKey();
        UnencryptedAttribute unencryptedKeychain = m_encryptedAttributesService.decryptAttribute( oldKeychain );
        Keychain kc = new Keychain( unencryptedKeychain.getPlainText() );
        updateKeychain( kc, connection, attributes );
        EncryptedAttribute newEncryptedKC = m_encryptedAttributesService.encryptAttribute( kc.getString() );
        m_systemUserService.updateKeychain( newEncryptedKC, oldKeychain, systemUser.getSystemUserId() );
    }

    /**
     * Adds the provided connection and its values to the session keychain.
     *
     * @param connection The connection attributes, first arg for {@code updateKeychain()}.
     * @param attributes The attributes of the connection, second arg for {@code updateKeychain()}.
     * @param sessionId The sessionID associated with session keychain.
     */
    @Override
    public void updateSessionKeychain( Map<String, String> connection, Map <String, String> attributes, String sessionId ) {
        // Reads the session keychain, applies the update to copies of the maps and writes the
        // result back under the same session id.
        Keychain kc = new Keychain( m_sessionService.getSessionKeychain( sessionId ) );
        updateKeychain( kc, connection, attributes );
        m_sessionService.updateSessionKeychain( sessionId, kc.getString() );
    }

    /**
     * Replaces or prepends the given connection and its value attributes in the keychain.
     *
     * @param kc The current keychain.
     * @param origConnection The connection attributes to add.
     * @param origAttributes   The value attributes of the connection.
     * @return The keychain with the connection included.
     */
    private Keychain updateKeychain( Keychain kc, Map<String, String> origConnection, Map <String, String> origAttributes ) {
        // Copy the origConnect and attributes such that we do not actually modify the caller's parameters
        Map<String, String> connection = Maps.newHashMap( origConnection );
        Map<String, String> attributes = Maps.newHashMap( origAttributes );
        // May replace the copied maps with a sqlproxy connection that wraps the original, so the
        // rewritten connection is the one stored.
        generateSqlProxyKeychain( connection, attributes, kc );
        kc.replaceOrPrependConnection( connection, attributes );
        return kc;
    }

    /**
     * Same update as for session and user keychains, applied to a keychain string that is returned
     * instead of stored.
     */
    public String updateConnection( String keychainString, Map<String, String> connection, Map<String, String> attributes ) {
        return updateKeychain( new Keychain( keychainString ), connection, attributes ).getString();
    }

    public void updateEphemeralKeychain( Map<String, String> connection, Map<String, String> attributes, String sessionId ) {
        // Unlike updateKeychain, no copies are made, so generateSqlProxyKeychain may change the
        // caller's maps in place.
        Keychain kc = new Keychain( m_sessionService.getEphemeralKeychain( sessionId ) );
        generateSqlProxyKeychain( connection, attributes, kc );
        kc.replaceOrPrependConnection( connection, attributes );
        m_sessionService.updateEphemeralKeychain( sessionId, kc.getString() );
    }

    /**
     * If the connection carries published datasource attributes of a sqlproxy connection,
     * the connection is wrapped into the federated keychain of that sqlproxy connection and
     * the connection and attributes are replaced by the sqlproxy ones. The credentials of the
     * sqlproxy connection are blanked.
     *
     * @param connection Original connection attributes, modified in place
     * @param attributes Original value attributes, modified in place
     * @param kc The keychain that may already hold the sqlproxy connection with a federated keychain
     */
    private void generateSqlProxyKeychain(final Map<String, String> connection, final Map<String, String> attributes, Keychain kc) {
        // Without the marker key the maps and keychain stay untouched.
        if (!connection.containsKey(":published-ds-attributes")) {
            return;
        }
        // Try to interpret the value as a JSON map
        final ObjectMapper objectMapper = new ObjectMapper();
        final Map<String, String> dsAttrs;
        try {
            // Parsed with Jackson into a HashMap of strings. On IOException the error is logged
            // and both maps are left as they were, marker included.
            dsAttrs = objectMapper
                    .readValue(
                            connection.get(":published-ds-attributes"),
                            new TypeReference<HashMap<String, String>>() {
                            }
                    );
        } catch (IOException e) {
            m_logger.error(String.format("Failed to read %s into" +
                    "a map: %s", ":published-ds-attributes",
                    connection.get(":published-ds-attributes")));
            return;
        }

        // Removed only after a successful parse; for a non-sqlproxy class this removal is the only
        // change.
        connection.remove(":published-ds-attributes");

        if (dsAttrs.containsKey("class") && dsAttrs.get("class").equalsIgnoreCase("sqlproxy")) {
            Keychain kcTemp;
            // If kc already contains a sqlproxy connection with federated keychain, get it as base
            Map<String, String> valueAttrs = kc.getFirstMatching(dsAttrs)
                    .map((c) -> c.getValueAttributes())
                    .orElse(new HashMap<>());

            if (valueAttrs.containsKey("federated-keychain")) {
                // Reverses the escapeXml10 applied when the nested keychain was stored.
                kcTemp = new Keychain(StringEscapeUtils.unescapeXml(valueAttrs.get("federated-keychain")));
            } else {
                kcTemp = new Keychain();
            }
            // The original connection is put into the nested keychain before the maps are cleared
            // and replaced. Example: a postgres connection marked with
            // {"class":"sqlproxy","dbname":"sales"} becomes that sqlproxy connection, with the
            // postgres one nested inside.
            kcTemp.replaceOrPrependConnection(connection, attributes);
            connection.clear();
            connection.putAll(dsAttrs);
            // escapeXml10 turns characters such as '<' into "&lt;", so the nested keychain string
            // can sit in one attribute value without breaking the outer keychain.
            attributes.put("federated-keychain", StringEscapeUtils.escapeXml10(kcTemp.getString()));
            // Blank the credentials of the sqlproxy connection
            attributes.put("username", "");
            attributes.put("password", "");
            attributes.put("authentication", "");
        }
    }

    /**
     * Takes an encrypted keychain and returns an encrypted keychain with mapped
     * user ids where possible.
     *
     * The id mapping will happen if there is a mapping available,
     * otherwise the attributes will be kept as is.
     */
    @Override
    public EncryptedAttribute updateUserIdsInKeychain( EncryptedAttribute encryptedKeychain,
                                                       IExportedToImportedIdMapping mapping ) {
        // A null input returns null. The same object is returned when no id changed, and a new
        // encryption only when the text differs.
        if ( encryptedKeychain == null ) {
            return encryptedKeychain;
        }

        // Parse the encrypted keychain
        final String keychainString = decryptEmbeddedKeychain( encryptedKeychain );
        final Keychain keychain = new Keychain( keychainString );

        for ( final KeychainItem connection : keychain.getConnections() ) {
            updateUserIdsInKeychainAttributes( connection, mapping );
        }

        // Re-encrypt the keychain, if anything has changed
        final String updatedKeychainString = keychain.getString();
        if ( updatedKeychainString.equals( keychainString ) ) {
            return encryptedKeychain;
        } else {
            return m_encryptedAttributesService.encryptAttribute( updatedKeychainString );
        }
    }

    /**
     * Returns null, leaving the attribute unchanged, when the value is absent, not an integer, or
     * missing from the "users" mapping; the last two cases log a warning.
     */
    private Integer getMappedUserId( String userIdString, IExportedToImportedIdMapping mapping,
                                     String attrName ) {
        if ( userIdString == null ) {
            return null;
        }

        int userId;
        try {
            userId = Integer.parseInt( userIdString );
        } catch ( final NumberFormatException e ) {
            m_logger.warn( "Unable to parse the " + attrName + " '" + userIdString
                    + "' found in the encrypted keychain as integer" );
            return null;
        }

        final Integer mappedUserId = mapping.getImportedId( "users", userId );
        if ( mappedUserId == null ) {
            m_logger.warn( "Unable to update the " + attrName + " '" + userIdString
                    + "' because the mapping didn't contain this id" );
            return null;
        }

        return mappedUserId;
    }

    /**
     * Both id attributes are checked independently in the connection attributes and in the value
     * attributes, and each is mapped only when a mapping exists.
     */
    private void updateUserIdsInKeychainAttributes( KeychainItem connection, IExportedToImportedIdMapping mapping ) {
        final List<String> userIdAttrs = Arrays.asList( "server-userid", "server-viewerid" );

        for ( final String userIdAttr : userIdAttrs ) {
            String userIdString = connection.getConnectionAttribute( userIdAttr );
            Integer mappedUserId = getMappedUserId( userIdString, mapping, userIdAttr );
            if ( mappedUserId != null ) {
                connection.setConnectionAttribute( userIdAttr, mappedUserId.toString() );
            }

            userIdString = connection.getValueAttribute( userIdAttr );
            mappedUserId = getMappedUserId( userIdString, mapping, userIdAttr );
            if ( mappedUserId != null ) {
                connection.setValueAttribute( userIdAttr, mappedUserId.toString() );
            }
        }
    }

    /**
     * Upserts one entry keyed by user, class, username, instance URL and role. An existing entry
     * keeps its identity fields. The payload and attributes are always overwritten, attributes
     * even with null.
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    Integer addUserKeychainEntry( IUser user, Map<String, String> connection, Map<String, String> attributes, String additionalAttributesJSON ) {
        String dbClass = connection.get( "class" );
        String username = connection.get( "username" );
        String instanceUrl = connection.get( "instanceurl" );
        String role = connection.get( "role" );

        m_logger.debug( "Fetching keychain entry for class " + dbClass + " and instanceUrl " + instanceUrl + " and role " + role );

        // check if the entity already exist in the DB. In that case, update its data; otherwise, create a new entity
        KeychainEntryEntity entry = m_keychainEntryDao.find( user.getId(), dbClass, username, instanceUrl, role );

        if ( entry == null ) {
            entry = new KeychainEntryEntity();
            entry.setSiteId( user.getSiteId() );
            entry.setUserId( user.getId() );
            entry.setEntryDbClass( dbClass );
            entry.setEntryUsername( username );
            entry.setEntryInstanceUrl( instanceUrl );
            entry.setEntryRole( role );
        }

        Keychain kc = new Keychain();
        // The stored payload is a keychain with just this one connection, encrypted as a whole.
        kc.replaceOrPrependConnection( connection, attributes );
        EncryptedAttribute encryptedKC = m_encryptedAttributesService.encryptAttribute( kc.getString() );

        entry.setEntryXmlAndAssetKey( encryptedKC );
        entry.setAttributes( additionalAttributesJSON );
        m_keychainEntryDao.persist( entry );
        // Ensures the user is a member of the entry's site once the entry is persisted.
        m_userService.ensureSiteMembership( user.getSystemUser().getSystemUserId(), user.getSiteId() );

        return entry.getId();
    }

}

package com.elverel.domain.content.dataconnections;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.observers.DatasourceChangeObservationSupport;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.entity.User;
import com.elverel.keychain.Keychain;
import com.elverel.model.workgroup.service.VqlServerService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for editing the data connections of published workbooks and datasources.
 */
@Component( "VizPortalDataConnectionService" )
public class DataConnectionService implements IDataConnectionService, IContentPermissionProvider {
    private final IWorkbookDao m_workbookDao;
    private Logger m_logger = LoggerFactory.getLogger( DataConnectionService.class );

    private final VqlServerService m_vqlServerService;
    private final ISiteService m_siteService;
    private final DatasourceChangeObservationSupport m_datasourceChangeObservers;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    public interface IUpdateConnections {
        /**
         * Return true if there is to be no rollback.
         *
         * @return true if there is to be no rollback.
         */
        boolean continueOnFailure();
        
        /**
         * Marks the beginning of the processing of a resource
         */
        void beginResource();
        
        /**
         * Update a keychain item and data connection pair.
         *
         * @param keychain Keychain entity.
         * @param dc       Data connection entity.
         */
        void updateKeychainAndDataConnection(Keychain keychain,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc);

        /**
         * Update a resource file with the new keychain+data connection.
         *
         * @param user the authenticated user.
         * @param resource Resource whose file is updated
         * @param changed Change notes
         */
        void updateRepositoryFile(IAuthenticatedUser user, IPublishedResource resource, List<String> changed);

        /**
         * If there is an usage of KIW while OAuth, we need to flush the table
         *  
         * @param user the authenticated user.
         * @param resource Resource to use
         * @param dc DataConnection to use
         */
        void flushOAuthKeychainUsage( IAuthenticatedUser user, IPublishedResource resource,
                com.elverel.domain.content.dataconnections.entity.DataConnection dc);
    }

    public Map<Integer, Exception> updateConnections(IJobProgressHandler jobProgress,
                                                     IAuthenticatedUser user,
                                                     List<Integer> dataConnectionIds,
                                                     String server, String port, String username, Boolean embedPassword, String password,
                                                     boolean continueOnFailure, Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
        // Rules are checked in this order: the ids first, then that at least one attribute is
        // given, then the embed permission. Permission to edit each connection is checked later,
        // inside updateConnectionsImpl.
        verifyDataConnectionIds(dataConnectionIds);
        // verify user can update given connections 
        // delay verification until we process a connection
        
        if( server == null 
         && port == null
         && username == null 
         && password == null 
         && queryTaggingEnabled == null) {
            throw new InvalidParameterException( DataConnectionErrorCode.UPDATE_CONNECTIONS_MISSING_ARGS,
                    "Attempt to update a connection with no valid attributes");
        }

        // Embedding a password requires permission to embed credentials
        if( Boolean.TRUE.equals( embedPassword ) && ( password != null )) {
            verifyUserCanEmbedCredentials( user );
        }
        
        // The arguments are captured unchanged. Null values are interpreted per connection by
        // updateDataConnectionExternal.
        DataConnectionService.UpdateConnectionsExternal dcu
            = new DataConnectionService.UpdateConnectionsExternal(
                server, port, username, embedPassword, password, continueOnFailure, usingRemoteQueryAgent, queryTaggingEnabled);
        
        return updateConnectionsImpl( jobProgress, user, dcu, dataConnectionIds );
    }


    /**
     * Remove saved password field in data connections for connections owned by passed in user
     *
     * @param user authenticated user
     * @param  userID user id of owner of data connections prior to password being removed
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = PermissionDeniedException.class, propagation = Propagation.REQUIRED)
    public void removePasswordForDataConnectionsOwnedByUser( IAuthenticatedUser user, int userID) {
        // An unknown user id is logged and ignored, not thrown, so the transaction goes on without
        // changes.
        User dataConnectionUser = m_userDao.findById( userID );
        if ( dataConnectionUser == null) {
            m_logger.error( "Cannot find user for id: " + userID );
            return;
        }
        // The site scope comes from the calling user, not from the owner of the connections.
        long siteId = user.getSiteId();
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections
            = m_dcDao.findDataConnectionsByUser(dataConnectionUser, siteId);
        if(dataConnections == null || dataConnections.isEmpty()) {
            return;
        }

        for (com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection : dataConnections) {
            // Custom OAuth connections are left alone here. removeDCPasswordsForNonManagedOAuth
            // handles them instead.
            if ("server-custom".equals(dataConnection.getKeychainConnectionAttributes().get("oauth-client"))) {
                // custom OAuth connections keep no password in the keychain
                continue;
            }
            final Integer resourceId = dataConnection.getOwnerId();
            final IDataConnection.OwnerType ownerType = dataConnection.getOwnerType();
            // The resource may live on another site, so it is looked up through the cross-site
            // handler.
            final IPublishedResource resource = (IPublishedResource)m_crossSiteQueryHandler.makeCrossSiteQuery("Removing passwords from connections of user data", () -> {
               return m_dcMappingService.mapToResource(m_repoService, resourceId, ownerType);
            });

            if (resource == null) {
                // without a resource there is no keychain item to clear
                if (dataConnection.getKeychain() != null) {
                    m_logger.info("Orphaned keychain entity with data connection id " + dataConnection.getId());
                }
                continue;
            } else if (resource.isHidden() || resource.isDeleted()) {
                // skip partially deleted resources
                continue;
            }
            final Set<Long> sitesScope = Sets.newHashSet(siteId);
            // The keychain item is looked up only within the caller's site. A missing item is
            // skipped silently.
            Keychain keychain = m_kcDao.findItem(m_kcMappingService.mapFromResource(resource, sitesScope), sitesScope);
            if (keychain != null) {
                keychain.setPassword("");
            }
        }
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    @Override
    public void removeDCPasswordsForNonManagedOAuth(IAuthenticatedUser user, List<Integer> resourceIds) {
        long siteId = user.getSiteId();
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections
            = m_dcDao.findDataConnectionsForResourceIds(resourceIds, siteId);
        if(dataConnections == null || dataConnections.isEmpty()) {
            return;
        }

        for (com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection : dataConnections) {
            // Only connections whose oauth-client is server-custom are handled. All others are
            // skipped.
            if (!"server-custom".equals(dataConnection.getKeychainConnectionAttributes().get("oauth-client"))) {
                continue;
            }
            // A failure on one connection is logged, and the loop goes on with the rest.
            try {
                dataConnection.setPassword(false);
                m_kcDao.removePasswordForOAuthKeychainItems(Lists.newArrayList(dataConnection));
            } catch (Exception ex) {
                m_logger.warn("Cannot remove password for data connection " + dataConnection.getId(), ex);
            }
        }
    }

    /* Remove the data connection entity of a datasource whose model no longer has an extract
     *
     * @param targetDsId datasource which we are removing the extract from
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = NotFoundException.class, propagation = Propagation.REQUIRED)
    public void updateDataConnectionsAfterExtractRemoval(Integer targetDsId) {
        // Without the local system user nothing is deleted, and the error does not reach the
        // caller.
        User localSystemUser = null;
        try {
            localSystemUser = m_userService.getLocalSystemUser();
        } catch( Exception ex ) {
            // Log and report, but don't propagate
            m_logger.error( "Cannot get user context", ex );
            return;
        }

        IAuthenticatedUser localSystemAuthUserForServerContext = m_auth.authenticateAsLocalSystemUser(
                m_siteService.getLocalSystemSite().getContentId(), localSystemUser.getUsername());

        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnections
            = m_dcDao.findDatasourceConnectionsForResource( targetDsId );
        if ( dataConnections == null || dataConnections.isEmpty() ) {
            return;
        }

        // Only the first connection is deleted, even when more are found. The extra ones are only
        // logged.
        if (dataConnections.size() > 1) {
            m_logger.error( "Expected only one data connection entry for datasource ID: " + targetDsId + " but found " + dataConnections.size());
        }

        com.elverel.domain.content.dataconnections.entity.DataConnection dataConnection = dataConnections.get(0);
        m_dcDao.delete( dataConnection, localSystemUser, false, false );

        Datasource modifiedDatasource = m_dsDao.findById( targetDsId );

        // The observers receive the datasource as it is re-read after the delete.
        notifyDatasourceChange( modifiedDatasource, localSystemAuthUserForServerContext );
    }

    @Transactional(rollbackFor = Exception.class, noRollbackFor = IllegalArgumentException.class, propagation = Propagation.REQUIRED)
    @VisibleForTesting
    public Map<Integer, Exception> updateConnectionsImpl(IJobProgressHandler jobProgress,
                                                 IAuthenticatedUser user,
                                                 IUpdateConnections updateConnections,
                                                 List<Integer> dataConnectionIds) {
        // Keyed by data connection id. Each value is the exception that made that connection fail.
        // An empty map means every processed connection was updated.
        Map<Integer, Exception> responseCodeMap = Maps.newHashMap();

        m_logger.debug( "Starting Update Data Connection Transaction" );
        try {

            // Re-verify that the user has permission to edit connections we
            // are editing in the current transaction
            for( Integer dcId : dataConnectionIds ) {
                IPublishedResource resource = m_resourceToDataConnectionMapper.findResourceFor( dcId );
                verifyUserCanEditWorkbookOrDatasource(user, resource);
            }

            // Connections that are not modifiable are dropped here without an entry in the
            // returned map. Same-workbook duplicates may be added here.
            Map<IPublishedResource, Set<Integer>> resourceToConnectionMap
                = getResourceToDataConnectionMap(jobProgress, dataConnectionIds);

            for (Map.Entry<IPublishedResource, Set<Integer>> resourceToConnectionsEntry : resourceToConnectionMap.entrySet()) {
                IPublishedResource resource = resourceToConnectionsEntry.getKey();
                Set<Integer> connectionIds = resourceToConnectionsEntry.getValue();
	        // Call order per resource: beginResource once, then the keychain/connection update and
	        // OAuth flush for each connection, then updateRepositoryFile once.
	        updateConnections.beginResource();

                List<String> changeNotesList = new ArrayList<>(connectionIds.size());
                Set<Integer> failedConnections = Sets.newHashSet();
                for (Integer dcId : connectionIds) {
                    com.elverel.domain.content.dataconnections.entity.DataConnection dc = m_dcDao.findById(dcId);

                    // Re-verify that the user has permission to edit connections we
                    // are editing in the current transaction
                    verifyUserCanEditWorkbookOrDatasource(user, resource);

                    // Attempting to modify both the DC and KC
                    // Wrap that in a try/catch, so if one fails we can rollback
                    // and add it to the failed list (that is used for response status code)
                    try {
                    	Keychain keychain = m_kcDao.findItemByDataConnection(dc);
                    	// A missing keychain item is recorded as a NotFoundException in the result
                    	// rather than thrown. The other connections of the resource go on.
                    	if( keychain == null ) {
                          String dcInfo = resource.getResourceType() + " '" + resource.getName() + "', datasource connection " +
                                          dc.getDBClass() + " with id " + dc.getId();
                          jobProgress.addNote("Data connection '%s' has no associated keychain entry or identifier. Skipping.", dcInfo);
                          jobProgress.addNote("Try republishing %s",  dcInfo);
                          responseCodeMap.put(dcId, new NotFoundException( CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                                  "Data connection has no associated keychain entry: " + dcId ));
                          failedConnections.add(dcId);
                          continue;
                    	}

                        debugLogDataConnection( dc, "before update" );
                        debugLogKeychain( keychain, "before update" );

                        updateConnections.updateKeychainAndDataConnection(keychain, dc);
                        updateConnections.flushOAuthKeychainUsage(user, resource, dc);                        
                    } catch (Exception ex) {
                        m_logger.info("Cannot update connection", ex);
                        // Fail during keychain/data connection update.
                        // Keep track of exception and rollback everything.
                        // Don't do updateRepositoryFile() for this guy
                        failedConnections.add(dcId);
                        responseCodeMap.put(dcId, ex);
                        continue;
                    }
                }

                if (!failedConnections.isEmpty()){
                   // This edits the set held in resourceToConnectionMap, so only the connections
                   // that succeeded remain listed for the resource.
                   connectionIds.removeAll(failedConnections);
                }

                // This runs once per resource even when every one of its connections failed.
                updateConnections.updateRepositoryFile(user, resource, changeNotesList);                
            }

            // Checked only after all resources are processed. With continueOnFailure false, one
            // failed connection is enough to throw.
            if( !updateConnections.continueOnFailure() &&  !responseCodeMap.isEmpty() ) {
                throw new RollbackFailureException();
            }
        } catch (RollbackFailureException rfe) {
            m_logger.info("Set to rollback on failure.  Continuing, then rolling back transactions.");
        }

        return responseCodeMap;
    }

    /**
     * Notify datasource change.
     * 
     * @param rds
     * @param user
     */
    private void notifyDatasourceChange( Datasource rds,
                                         IAuthenticatedUser user ) {
        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
        .setChangeEventType(DatasourceLifeCycleEventType.Modified)
        .setDatasource( new com.elverel.domain.content.datasources.Datasource( rds ) )
        .setAuthenticatedUser(user)
        .setDatasourceChangedAt( new Date() )
        .setSiteLuid( m_siteService.getSiteLuidOrEmptyStringForUser( user ) )
        .build(); 
        
        // Observers are registered to run after the commit, not called now.
        m_datasourceChangeObservers.notifyObserversAfterTransactionCommit( changeMetadata );    
    }

    /**
     * Based on resource type, add workbook Ids that need to be reindexed.
     *
     * @param resource Resource from which to calculate workbook Ids to be reindexed
     * @param workbookIdsForReindexing set that collects workbook Ids to be reindexed
     */
    private void findWorkbookIdsForReindexing(final IPublishedResource resource, Set<Integer> workbookIdsForReindexing) {
        // A datasource change affects every workbook that uses it, on any site. A workbook affects
        // only itself. Other resource types add nothing.
        switch (resource.getResourceType()) {
        case Datasource: // get all workbooks that reference this datasource
            final List<Integer> workbookIds = m_crossSiteQueryHandler.makeCrossSiteQuery("Getting datasources from multiple sites for reindexing",
                () -> m_workbookDao.findByDatasourceId(resource.getId()));

            workbookIds.forEach(workbookId -> workbookIdsForReindexing.add(workbookId));
            break;
        case Workbook:
            workbookIdsForReindexing.add(resource.getId());
            break;
        default:
            break;
        }
    }

    /**
     * Log key/value pairs in keychain attached to data connection which can be prone to error when changes are being made
     *
     * @param kc keychain
     */
    private void debugLogKeychain( Keychain kc, String msg ) {
        // The check comes first so the keychain string is not built when debug logging is off.
        if ( m_logger.isDebugEnabled() == false ) {
            return;
        }
        m_logger.debug(String.format("EditDataConnection keychain %s:%n%s", msg, kc.toString()));
    }

    /**
     * Edits the repository file of the resource so that the named connections use custom OAuth
     * with the given embedded username.
     *
     * @param resource {@link IPublishedResource} whose repository file needs to be edited
     * @param connectionNames names of connection in the repository file
     * @param embeddedUsername
     */
    private void editConnectionInRepositoryCustomOAuth( IPublishedResource resource, List<String> connectionNames, String embeddedUsername) {
        File resourceFile = null;
        File resourceFileEdited = null;
        try {
            // The temp file is created before the resource file is fetched. If creation fails,
            // resourceFile is still null, and deleteQuietly ignores null.
            resourceFileEdited = File.createTempFile("resourceFileEdited", ".tmp");
            resourceFile = getResourceFile(resource);
            m_vqlServerService.designateCustomOAuth(resourceFile, resourceFileEdited, resource.getResourceType(),
                connectionNames, embeddedUsername);
            saveResourceFile(resource, resourceFileEdited);
        } catch (IOException ioe) {
            // The IOException is rethrown unchecked so the method signature stays free of
            // IOException.
            throw new UncheckedIOException(ioe);
        } finally {
            // Both files are deleted whether the save succeeded or not. This includes the file
            // that getResourceFile returned.
            FileUtils.deleteQuietly( resourceFile );
            FileUtils.deleteQuietly( resourceFileEdited );
        }
    }

    /***
     *
     * Update data connection entity with the fact we are using OAuth to a custom server
     * @param dc Data connection entity to be modified
     * @param oAuthUsername server user id that the connection uses for OAuth
     * @param oAuthLoginName username set on the connection
     */
    @VisibleForTesting
    public void updateDataConnectionCustomOAuth( com.elverel.domain.content.dataconnections.entity.DataConnection dc,
            String oAuthUsername, String oAuthLoginName ) {
        // The map from the getter is edited in place and then set back on the connection.
        final Map<String, String> dcKeychainAttrs = dc.getKeychainConnectionAttributes();
        if (oAuthLoginName != null) {
            dc.setUsername(oAuthLoginName);
            dcKeychainAttrs.put("username", oAuthLoginName);
        }
        // A non-null OAuth username turns the password flag on and sets server-userid. A null one
        // turns the flag off and removes that key.
        if( oAuthUsername != null ) {
            dc.setPassword( true );
            dcKeychainAttrs.put( "server-userid", oAuthUsername );
        } else {
            dc.setPassword( false );
            dcKeychainAttrs.remove( "server-userid" );
        }

        // This is always set, so the connection is marked as custom OAuth whichever branch ran.
        dcKeychainAttrs.put("oauth-client", "server-custom");
        dc.setKeychainConnectionAttributes(dcKeychainAttrs);
    }

    @VisibleForTesting
    public Map<String, String> getChangedAttrsMap( String server, String port, String username, boolean isOAuth,  Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
        // Only non-null arguments produce entries, so an all-null call gives an empty map.
        // Booleans are written as "true" or "false".
        Map<String, String> changedAttrs = Maps.newHashMap();
        if( server != null ) {
            changedAttrs.put( "server", server );
        }
        if( port != null ) {
            changedAttrs.put( "port", port );
        }
        if( username != null ) {
            changedAttrs.put( "username", username );
        }
        // Only the presence of the server-oauth key marks OAuth. The key has no meaningful value.
        if( isOAuth ) {
            changedAttrs.put( "server-oauth", "" );
        }
        if( usingRemoteQueryAgent != null ) {
            changedAttrs.put( "using-remote-query-agent", String.valueOf(usingRemoteQueryAgent) );
        }
        if( queryTaggingEnabled != null ) {
            changedAttrs.put( "query-tagging-enabled", String.valueOf(queryTaggingEnabled) );
        }
        return changedAttrs;
    }
    
    /**
     * Processes data-connection application of whatever is in the input key-values (e.g. null = leave alone).
     * Examine the set of values, and pass out values to be written back to appropriate locations in the 
     * keychain and data connection.
     *
     * @param dc connection to be edited
     * @param server server value to be changed
     * @param port port value to be changed
     * @param username username value to be changed
     * @param embedPassword set to true if we are embedding password
     * @param password value to be changed
     */
    public void updateDataConnectionExternal(com.elverel.domain.content.dataconnections.entity.DataConnection dc, String server, String port,
			     String username, Boolean embedPassword, String password, Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
    	updateDataConnectionExternal(dc, server, port, username, embedPassword, password, 
    			this::isConnectionOAuth, usingRemoteQueryAgent, queryTaggingEnabled);
    }
    
    /**
     * Processes data-connection application of whatever is in the input key-values (e.g. null = leave alone).
     * Examine the set of values, and pass out values to be written back to appropriate locations in the 
     * keychain and data connection.
     *
     * @param dc connection to be edited
     * @param server server value to be changed
     * @param port port value to be changed
     * @param username username value to be changed
     * @param embedPassword set to true if we are embedding password
     * @param password value to be changed
     * @param isConnectionOAuthFunctor - if a given connection is an oauth connection
     */
    @VisibleForTesting
    static public void updateDataConnectionExternal(com.elverel.domain.content.dataconnections.entity.DataConnection dc, String server, String port,
			     String username, Boolean embedPassword, String password, BiFunction<String,String,Boolean> isConnectionOAuthFunctor, Boolean usingRemoteQueryAgent, Boolean queryTaggingEnabled) {
        Map<String, String> dcKeychainAttrs;

        // Keychains for flows are not used.
        if ((dc.getOwnerType() == IDataConnection.OwnerType.Flow)) {
            dcKeychainAttrs = new HashMap<>();
        }
        else {
            dcKeychainAttrs = dc.getKeychainConnectionAttributes();
        }
        // The server is changed only on connections that already have one. A new server on a
        // server-less connection is ignored.
        if( server != null && dc.getServer() != null) {
            // if the connection has server field set already
            dc.setServer(server);
            dcKeychainAttrs.put("server", server);
        }
        // The port is changed only when it is non-empty and the connection already has a port. For
        // example "5432" becomes 5432, while "0", "-1", "abc" and values too large for an int are
        // all rejected.
        if( ( Strings.isNullOrEmpty( port ) == false ) && ( dc.getPort() != null )) {
            // if the connection has port field set already 
            // validate  the requested value
            int portNum = 0;
            try {
                portNum = Integer.parseInt( port );
                // This InvalidParameterException is not caught by the NumberFormatException
                // handler below, so it reaches the caller as is.
                if( portNum <= 0 ) {
                    throw new InvalidParameterException( DataConnectionErrorCode.UPDATE_CONNECTIONS_INVALID_PORT, 
                                                         "The given port was negative.");
                 } 
                dc.setPort(portNum);
                // The keychain port is only replaced when the key already exists. It is never
                // added.
                if (dcKeychainAttrs.containsKey("port")) {
                    dcKeychainAttrs.put("port", port);
                }
            } catch( NumberFormatException e ) {
                throw new InvalidParameterException( DataConnectionErrorCode.UPDATE_CONNECTIONS_INVALID_PORT,
                                                     "The given port was not a number.");
            } 
        } 
        if( username != null ) {
            // use the updated username for this connection if user asked explicitly
            dc.setUsername(username);
            // Change username in keychain if it is there
            if (dcKeychainAttrs.containsKey("username")) {
                dcKeychainAttrs.put("username", username);
            }
        }
        
        // if the new password isn't null, and user asked for it to be embedded
        // embed the password 
        if( password != null && Boolean.TRUE.equals( embedPassword ) ) {
            dc.setPassword( true );
        // not to embed the password
        } else if( Boolean.FALSE.equals( embedPassword ) ) {
            dc.setPassword( false );
        }
        // Unlike the other arguments, null does not mean "leave alone" for these two flags. Null
        // resets them to false.
        dc.setUsingRemoteQueryAgent(Boolean.TRUE.equals(usingRemoteQueryAgent));
        dc.setQueryTaggingEnabled(Boolean.TRUE.equals(queryTaggingEnabled));
        // For flows, only the functor decides, because their attribute map starts empty.
        if(isConnectionOAuthFunctor.apply(dc.getDBClass(), dc.getAuthentication())
            || isLikeOAuthConnectionOfKeychainItem( dc, dcKeychainAttrs ) ) {
            // OAuth connection.  Make sure we don't have the keys in the keychain item.
            dcKeychainAttrs.remove("server-userid");
            // This also drops an oauth-client of server-custom that was set by
            // updateDataConnectionCustomOAuth.
            dcKeychainAttrs.remove("oauth-client");
        }

        if ((dc.getOwnerType() != IDataConnection.OwnerType.Flow)) {
            dc.setKeychainConnectionAttributes(dcKeychainAttrs);
        }
    }

    /**
     * Attempt to detect some connections which will not be treated as OAuth by our service but which look like they should.
     *
     * @param dc data connection
     * @param entries dc.getKeychainConnectionAttributes();
     * @return true if we believe the connection is oauth connection but hasn't been treated as one.
     */
    static private boolean isLikeOAuthConnectionOfKeychainItem( com.elverel.domain.content.dataconnections.entity.DataConnection dc,
            Map<String, String> entries ) {
        // Any non-empty oauth-client value counts, whatever the database class or authentication.
        return entries != null 
          && ( Strings.isNullOrEmpty( entries.get( "oauth-client" ) ) == false );
    }

    /**
     * Log key/value pairs in data connection entity which can be prone to error when changes are being made
     *
     * @param dc data connection to debug
     */
    private void debugLogDataConnection( com.elverel.domain.content.dataconnections.entity.DataConnection dc, final String msg ) {
        // The check comes first so the format string and the attribute text are not built when
        // debug logging is off.
        if ( m_logger.isDebugEnabled() == false ) {
            return;
        }
        String keychain = ( dc.getKeychainConnectionAttributes() == null ) ? null : dc.getKeychainConnectionAttributes().toString();
        m_logger.debug(String.format("EditDataConnection edit %s: server:%s port:%d username:%s password:%b keychain:%s",
                                      msg,
                                      dc.getServer(),
                                      dc.getPort(),
                                      dc.getUsername(),
                                      dc.getPassword(),
                                      keychain));
    }

    /**
     * Returns map of resource to dataconnection ids that correspond to that resource.
     *
     * @param jobProgress
     * @param dataConnectionIds list of data connection ids to be processed
     *
     * @return map of resource to dataconnection ids
     */
    @VisibleForTesting
    public Map<IPublishedResource, Set<Integer>> getResourceToDataConnectionMap(final IJobProgressHandler jobProgress,
                                                                         final List<Integer> dataConnectionIds) {
        Map<IPublishedResource, Set<Integer>> resourceMap = Maps.newHashMap();
        List<com.elverel.domain.content.dataconnections.entity.DataConnection> dataConnectionsEntities
            = findDataConnections(dataConnectionIds);
        
        // One id that is not found fails the whole request before any connection is edited.
        if (dataConnectionsEntities.size() != dataConnectionIds.size()) {
            throw new NotFoundException( CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Cannot find all data connection ids specified as arguments");
        }

        for( com.elverel.domain.content.dataconnections.entity.DataConnection dc : dataConnectionsEntities ) {

            // Skipped connections get a job note only and no entry in the result map.
            if( !connectionIsModifiable(dc)) {
                jobProgress.addNote( "Data connection '%s' has no associated keychain entry or identifier. Skipping.", dc.getCaption() );
                jobProgress.addNote( "Try republishing %s with id: %d", dc.getOwnerType().toString(), dc.getOwnerId() );
                continue;
            }

            // Get the workbook or datasource that this data connection comes from
            IPublishedResource resource = findResourceFor(dc);
            // Connections are grouped by resource as IPublishedResource equals/hashCode compares
            // them, so each resource file is rewritten once.
            Set<Integer> dataConnections = resourceMap.get(resource);

            if (dataConnections == null) {
                dataConnections = Sets.newHashSet(dc.getId());
                resourceMap.put(resource, dataConnections);
            }
            else {
                dataConnections.add(dc.getId());
            }


            // For workbook connections, also edit other connections of the same workbook
            // that have the same keychain attributes

            if (dc.getOwnerType() ==  IDataConnection.OwnerType.Workbook) {
                // Only workbook connections pull in siblings. A sibling is added only when its
                // database class and its whole keychain attribute map are equal to this one's.
                List<com.elverel.domain.content.dataconnections.entity.DataConnection> duplicateDcs
                    = findMatchingOwnerConnections(dc.getOwnerId(), dc.getDBClass(), dc.getOwnerType());
                for (com.elverel.domain.content.dataconnections.entity.DataConnection matchingDataConnection : duplicateDcs) {
                    // The contains check keeps an id that is already listed from producing a
                    // second note.
                    if (!dataConnections.contains(matchingDataConnection.getId()) &&
                        (dc.getKeychainConnectionAttributes()).equals(
                            (matchingDataConnection.getKeychainConnectionAttributes()))) {
                        jobProgress.addNote("Editing duplicate %s data connection '%s' in %s '%s'",
                                            dc.getDBClass(), dc.getCaption(), resource.getResourceType().toString(),
                                            resource.getName());
                        dataConnections.add(matchingDataConnection.getId());
                    }
                }
            }

        }
        return resourceMap;
    }

    @SuppressWarnings("serial")
    private static class RollbackFailureException extends RuntimeException {
        public RollbackFailureException() {
            super();
        }
    }
    
    
}

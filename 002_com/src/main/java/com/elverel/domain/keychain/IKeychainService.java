package com.elverel.domain.keychain;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.export.IExportedToImportedIdMapping;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface exposing functionality to manage and use oauth keychain entries.
 */
public interface IKeychainService
{



    /**
     * Only workbooks and datasources can hold keychain usages through these methods; flows are
     * reached by id through getKeychainForFlow instead. A new constant reaches every method below
     * that takes a ResourceType.
     */
    public static enum ResourceType {
        WORKBOOK,
        DATASOURCE
    }

    /**
     * deletes all OAuth keychain entries for the given site, and all resources associations with them
     */
    public void deleteAllUserKeychainEntriesForSite(IAuthenticatedUser user) throws PermissionDeniedException;

    /**
     * Deletes OAuth keychain entries for given user account
     */
    public void deleteByUser(IAuthenticatedUser user, int userId);

    /**
     * @return a page of oauth user keychain entries for current user
     */
    public PageOfItems<IKeychainEntry> getOAuthKeychainEntries(
        IAuthenticatedUser user,
        FilterParams filterParams,
        PagingParams paging);

    /**
     * @return a list of oauth user keychain entries for current user
     */
    public List<IKeychainEntry> getOAuthKeychainEntryList(
        IAuthenticatedUser user,
        FilterParams filterParams,
        PagingParams paging);

    /**
     * Deletes an OAuth keychain entry AND all resources' associations with it
     */
    public void deleteOAuthKeychainEntry(IAuthenticatedUser user, int entryId);

    /**
     * Stores/associates a resource (workbook) with a keychain entry so that we can
     * automatically use the keychain when the resource is needed.
     */
    public void storeKeychainUsage(IAuthenticatedUser user, int keychainEntryId, int resourceId, ResourceType resource);

    /**
     * Deletes/disassociates a resource (workbook) from a keychain entry no matter who it belongs to
     */
    public void removeKeychainUsage(IAuthenticatedUser user, int resourceId, ResourceType resourceType);

    /**
     * Deletes/disassociates a resource (workbook/datasource) from all its keychain usage entries.
     */
    public void removeKeychainEntryUsageFromResource(int resourceId, ResourceType resource);

    /**
     * Removes/disassociates a datasource from all its keychain usage entries.
     */
    public void removeKeychainEntryUsageFromDatasource(final int resourceId);

    /**
     * Removes/disassociates a workbook from all its keychain usage entries.
     */
    public void removeKeychainEntryUsageFromWorkbook(final int resourceId);

    /**
     * Removes/disassociates a workbook/datasource from all the keychains with the specified dbClass.
     *
     * @param infoosType specific connection class (for example: vizql:plain) that need to be removed from resource
     *                   keychain.
     */
    public void removeUsageByUserAndDbClassAndInstanceUrlAndRole(Integer userId, int resourceId,
                                                                 ResourceType resourceType, String infoosType,
                                                                 String instanceUrl, String role);

    /**
     * Same filters as removeUsageByUserAndDbClassAndInstanceUrlAndRole but with no userId
     * argument, so nothing in this signature narrows the removal to one user's keychains.
     */
    public void removeUsageByDbClassAndInstanceUrlAndRole(int resourceId, final ResourceType resourceType,
                                                          String infoosType, String instanceUrl, String role);

    /**
     * Add new OAuth keychain
     */
    public Integer addOAuthKeychainEntry(
        IAuthenticatedUser user, String description, Map<String, String> refreshTokenAttrs,
        Map<String, String> accessTokenAttrs)
        throws IOException;

    /**
     * query for any keychains associated by the server and moved them over
     */
    public boolean automaticallyAssociateKeychainWithResource(
        IAuthenticatedUser user, int resourceId,
        ResourceType resourceType, List<String> infoosTypes, List<String> instanceUrls, List<String> roles);

    /**
     * Get a keychain entry associated with a resource
     *
     * @return entry for user if one exists else return null
     */
    public IKeychainEntry getAssociatedKeychainEntryForResource(IAuthenticatedUser user, int resourceId,
                                                                ResourceType resourceType);

    /**
     * @return keychain entry id, of added generic credentials.
     */
    public Integer addGenericAuthCredentials(
      IAuthenticatedUser user, String description, String attributesJson, String secretsJson, String instanceUrl, String role, String subClass, String vendor);

    /**
     * @return keychain entry id, of added oauth credentials.
     */
    public Integer addOAuthCredentials(
      IAuthenticatedUser user, String description, String refreshToken, Map<String, String> accessTokenAttrs, String instanceUrl, String role, String subClass, String vendor);

    /**
     * Adds the oauth credentials contained in the given keychain.
     */
    public void addOAuthCredentials(
      IAuthenticatedUser user, String keychainJson) ;

    /**
     * Takes only the user and a datasource id, with none of the dbClass or instanceUrl filters
     * that getKeychainForDatasource accepts.
     */
    public Map<String,String> getFailedConnectionInPublishedDatasource(
        IAuthenticatedUser user, int datasourceid);

    /**
     * Gets the full keychain containing all the credentials for a datasource.
     *
     * There should really only be one keychain associated with a PDS so you can drop the dbClass filter please if
     * possible.
     */
    public String getKeychainForDatasource(
        IAuthenticatedUser user, int datasourceId, Integer requestUserId, String dbClass, String instanceUrl);

    /**
     * Gets the full keychain containing all the credentials for a datasource.
     *
     * There should really only be one keychain associated with a PDS so you can drop the dbClass filter please if
     * possible.
     */
    public String getKeychainForDatasource(
      IAuthenticatedUser user, int datasourceId, Integer requestUserId, String dbClass);

    /**
     * Gets the full keychain containing all the credentials for a flow.  keychain is returned as is with
     * flowPermissionId instead of permissionId
     */
    public String getKeychainForFlow(IAuthenticatedUser user, int flowId);

    /**
     *  This keychain is as is - with 'flowPermissionId' instead of 'permissionId'
     *  and NOT 'permissionCredentialProviderCertType' and 'permissionId' data engine keychain entries
     *  (i.e. this keychain is intended to be stored in Luigi).
     */
    public String getKeychainForFlowKeychain(IAuthenticatedUser user, String keychainJson);

    /**
     * Returns the dummy oauth keychain that contains the same host as Luigi_tdeserver connection but a fake username
     * and password. This keychain is used for Tiphys
     */
    public String getSiteKeychain(IAuthenticatedUser user);

    /**
     * Gets the full keychain containing all the credentials for an oauth keychain entry.
     */
    public String getUserKeychainEntry(IAuthenticatedUser user, int entryId);

    /**
     * Gets a user-level keychain containing all stored credentials of the user, filtered by the dbClass(es)
     * requested and augmented with proper credentials from the session keychain.  This is a modifier on
     * getKeychainForDatasource, so the parameters are the same.
     *
     * @param dbClassesArray and array of dbClasses that are needed.  If null, all dbClasses are allowed.
     */
    public String getKeychainForQueryGateway(IAuthenticatedUser user, String dbClassesArray);

    /**
     * Gets all the keychain entries for the user for a db_type/dbclass.
     *
     * NOTE: potential for race condition if delete of this entry is attempted by another call
     */
    public List<IKeychainEntry> getKeychainEntriesForUserByDBClass(IAuthenticatedUser user, String connectionClass);

    /**
     * Returns one entry where getKeychainEntriesForUserByDBClass returns a list. It also matches
     * on username, role and customUrl, which is named instanceUrl elsewhere.
     */
    public IKeychainEntry getKeychainEntryForUserByDBClassAndUsernameAndInstanceUrlAndRole(final IAuthenticatedUser user, final String connectionClass, final String userName,
            final String customUrl, final String role);

    /**
     * @return the oauth keychain entry by its auto-increment Id and its associated user Id
     */

    public IKeychainEntry getKeychainEntryByIdAndUserId(IAuthenticatedUser user, int keychainEntryId);


    /**
     * Looks up by entry id together with the user, as getKeychainEntryByIdAndUserId does, but
     * returns string pairs instead of an IKeychainEntry.
     */
    public Map<String,String> getUserKeychainConnectionAttributes(IAuthenticatedUser user, int keychainEntryId);

    /**
     * Augments a keychain string with with global vendor prep keychain.
     */
    public String addGlobalCredentials(String keychainJson);

    /**
     * Look up oauth credentials for each connection in a keychain
     *
     * @param connections a list of connection classes and class-specific attributes (eg. domain name for datastore)
     * @return the keychain with oauth secrets copied in as needed
     */
    public String getOAuthCredentials(
        IAuthenticatedUser user, String dataserverKeychain, List<Map<String, String>> connections);

    /**
     * Convert dataserver connections in a keychain to local ones.
     *
     * @return the keychain with local connections instead of dataserver connections
     */
    public String convertDataserverConnectionsToLocal(
        IAuthenticatedUser user, String keychainJson);

    /**
     * Converts web data connections to local ones where appropriate.
     */
    public String convertWebDataConnectionsToLocal(String dataserverKeychain, Set<String> nonLocalDataServerClasses);

    /**
     * Returns a String, the same type the other methods here accept as keychainJson.
     */
    public String createUserKeychain(IAuthenticatedUser user, List<KeychainAttributes> datasourcePayload);

    /**
     * Takes a site id and no IAuthenticatedUser, so it can run without a signed-in user.
     */
    public String populateKeychainForConnectionChecking(int siteId, String keychainJson);

    /**
     * @return A dictionary mapping the constants of keychain helpers (KEYCHAIN_USERNAME_KEY and KEYCHAIN_SECRET_KEY)
     * to their values populated by the Oauth lookup service.
     */
    public Map<String,String> getOAuthInnerKeychainValuesForSingleConnectionChecking(
        int siteId, Map<String, String> connectionAttributes, Map<String, String> connectionSecrets);

    /**
     * resourceId is read together with resourceType, as in storeKeychainUsage; fetchAllConnections
     * and siteId are the only other inputs.
     */
    public List<Map<String,String>> getDataengineConnections(
        boolean fetchAllConnections, final int resourceId,
        final int siteId, final IKeychainService.ResourceType resourceType);

    /**
     * Overload without a role filter. All ids are boxed Integers, so null is accepted here where
     * the int-based methods elsewhere cannot take one.
     */
    public String getKeychainForVqlSessionService(ResourceType keychainResourceType, Integer keychainResourceId, String dbClass,
                                                  Integer requestUserId, Integer siteId, String instanceUrl);

    /**
     * As {@link #getKeychainForVqlSessionService(ResourceType, Integer, String, Integer, Integer, String)} with the addition of a role filter
     */
    public String getKeychainForVqlSessionService(ResourceType keychainResourceType, Integer keychainResourceId, String dbClass,
            Integer requestUserId, Integer siteId, String instanceUrl, String role);

    /**
     * Takes a datasource id only, with no ResourceType, workbook id or instanceUrl, unlike
     * getKeychainForVqlSessionService.
     */
    public String getKeychainForVqlSessionServiceWhenRefreshingExtractsForDatasource(Integer datasourceId,
                                                                                     String dbClass, Integer requestUserId,
                                                                                     Integer siteId);

    /**
     * Takes the keychain still encrypted, unlike completePersistableKeychain below, which takes a
     * plain String and a resourceLuid instead of a method.
     */
    public String decryptAndCompletePersistableKeychain(EncryptedAttribute keychainJson, String method,
                                                        int siteid);

    public String completePersistableKeychain(String keychainJson, String resourceLuid, int siteid);

    /**
     * datasourceId and workbookId are both boxed, so either can be null; the overload below adds a
     * role filter.
     */
    public String decryptKeychainForWorkbookService(Integer requestUserId, String dbClass, Integer datasourceId,
                                                    Integer workbookId, String instanceUrl);

    /**
     * As {@link #decryptKeychainForWorkbookService(Integer, String, Integer, Integer, String)} with the addition of a role filter.
     */
    public String decryptKeychainForWorkbookService(Integer requestUserId, String dbClass, Integer datasourceId,
            Integer workbookId, String instanceUrl, String role);

    /**
     * Extract keychain attributes from the full embedded keychain. The attributes are useful for auditing.
     */
    public Map<String, String> extractKeychainAttributes(Map<String, String> embeddedKeychain);

    /**
     * Updates an embedded keychain. This method is called from Java services i.e. for Desktop and web authoring
     * i.e. WebEdit, WebAdmit, IonEdit, IonAdmin etc.
     */
    public String updateEmbeddedKeychainWebAuthoringNonOwner(Integer requestUserId, String dbClass, Integer datasourceId,
                                                             Integer workbookId, String instanceUrl);

    /**
     * Answers yes or no for the whole keychain; the boolean cannot say which connection has the
     * password.
     */
    public boolean checkIfAnyConnectionHasPassword(String keychainJson);

    /**
     * Java Strings are immutable, so the argument is left as is and callers must use the returned
     * keychain. The same holds for every String-in, String-out method here.
     */
    public String sanitizeKeychainForCaching(String prepKeychainJson);

    public String stripViewerIdsFromDataServerConnections(String dataserverKeychainJson);

    /**
     * Secrets are passed apart from the connection attributes in a second map, as in
     * updateUserKeychain and updateSessionKeychain.
     */
    public String updateConnection(String prepKeychainJson, Map<String, String> connectionAttributes,
                                   Map<String, String> connectionSecrets);

    /**
     * The three update methods differ in target: a stored entry by keychainEntryId here, a session
     * by sessionId, and an ephemeral entry by ephemeralId.
     */
    public void updateUserKeychain(
        IAuthenticatedUser user,
        Map<String, String> refreshTokenAttributes,
        Map<String, String> refreshTokenSecrets,
        int keychainEntryId);

    /**
     * No user is passed; the sessionId alone selects what is updated.
     */
    public void updateSessionKeychain(
        Map<String, String> refreshTokenAttrs,
        Map<String, String> refreshTokenSecrets,
        String sessionId);

    /**
     * Update attributes and secrets of the user's oauth ephemeral keychain entry
     */
    public void updateEphemeralKeychain(
        Map<String, String> refreshTokenAttrs, Map<String, String> refreshTokenSecrets, String ephemeralId);

    /**
     * Takes and returns an EncryptedAttribute; store the returned value, since the signature does
     * not say the argument is updated in place.
     */
    public EncryptedAttribute updateUserIdsInKeychain(EncryptedAttribute keychain, IExportedToImportedIdMapping idMapping);
    
    /**
     * Add temporary dataserver permissions to and encrypt keychain
     */
    public String addDataserverPermissionsToKeychain(String keychain, IAuthenticatedUser user, Map<Integer, Boolean> projectDatasourceMap, Integer dsId);

    /**
     * Decrypts the datasource keychain and prepares it for use; a given username and password
     * replace any credentials found in the datasource.
     */
    public String decryptKeychainForDatasource(IDatasource ds, Integer viewerId, String username, String password);

    /**
     * Removes the user's keychain usage entries for the workbook or datasource.
     */
    public void removeUsage(int userId, IContentItem resource);
}

package com.elverel.domain.content.dataconnections;

import com.google.common.collect.BiMap;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.workbooks.WorkbookConnectionFlags;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ICommonUserOAuthCredential;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most methods take the acting user first. The dbClass helpers, findByOwnerAndName,
 * designateCustomOauth and one deleteByOwner overload take no user.
 */
public interface IDataConnectionService {

    /**
     * Any boxed field of the params holder can be null on arrival.
     */
    IDataConnection createDataConnection (IAuthenticatedUser actor, CreateDataConnectionParams dataConnectionParams);

    /**
     * Ids in this params type are primitives, so an unset id arrives as 0 rather than null.
     */
    List <IDataConnection> createDataConnectionsForOwner (IAuthenticatedUser actor, CreateDataConnectionsForOwnerParams dataConnectionParams);

    List <IDataConnection> findByWorkbookId (IAuthenticatedUser actor, int workbookId);

    List <IDataConnection> findByDatasourceId (IAuthenticatedUser actor, int datasourceId);

    List <IDataConnection> findByFlowId (IAuthenticatedUser actor, int flowId);

    /**
     * The owner kind here is a ContentType, whereas findByOwnerAndName and deleteByOwner use
     * IDataConnection.OwnerType.
     */
    List <IDataConnection> findByOwnerId(IAuthenticatedUser actor, int ownerId, ContentType ownerContentType);

    IDataConnection findByOwnerAndName(int ownerId, String name, IDataConnection.OwnerType ownerType);

    boolean verifyDatasourceHasEmbeddedCredentials(int datasourceId);

    void verifyUserCanEmbedCredentials(IAuthenticatedUser actor);

    IDataConnection getDataConnection(IAuthenticatedUser actor, int id);

    IDataConnection getDataConnectionByDataSourceIdAndName(IAuthenticatedUser actor, int datasourceId, String dataconnectionName);

    /**
     * Pages with a raw limit and offset. The overload taking FilterParams and PagingParams returns
     * a PageOfItems instead.
     */
    List<IDataConnection> getDataConnections(IAuthenticatedUser actor, int datasourceId, int limit, int offset);

    Collection<IDataConnection> getDataConnectionsForIds(IAuthenticatedUser actor, Collection<Integer> dataConnectionIds);

    PageOfItems<String> getDataConnectionTypes (IAuthenticatedUser actor, FilterParams filters, List<SortOrderClause> sortOrder, PagingParams paging);

    int getAllDataConnectionsCount(IAuthenticatedUser actor);

    Map<String, Integer> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser actor, FilterParams filters);

    Map<Integer, Integer> getDatasourceIdToDataConnectionCountMap(IAuthenticatedUser actor, List<Integer> datasourceIds);

    /**
     * There is a second overload without a user that takes a boxed ownerId. Both put ownerType
     * before ownerId.
     */
    void deleteByOwner(IAuthenticatedUser actor, IDataConnection.OwnerType ownerType, int ownerId);

    /**
     * The signature declares no checked exception and returns a map from Integer to Exception. The
     * boxed flags setHasExtract, setUsingRemoteQueryAgent and setQueryTaggingEnabled can be null,
     * unlike doEmbed.
     */
    Map<Integer, Exception> updateConnections(IJobProgressHandler progressHandler, IAuthenticatedUser actor, List<Integer> dataConnectionIds, String username, String password, String server, Boolean setHasExtract, String authentication,
                                              boolean doEmbed, Boolean setUsingRemoteQueryAgent, Boolean setQueryTaggingEnabled);

    /**
     * The port is a String here, while IDataConnection.getPort() and
     * CreateDataConnectionParams.port are Integer.
     */
    boolean checkConnection(IAuthenticatedUser actor, int siteId, String databaseClass, String server, String port, Boolean setHasExtract, String authentication, List<String> existingSubClasses);

    /**
     * Same parameter list as embedOAuthUserKeychainWorkbook except for the owner id.
     */
    void embedOAuthUserKeychainDatasource(IJobProgressHandler progressHandler, IAuthenticatedUser actor, int datasourceId, String username,
            String xmlKeychain, String sessionID, String siteUrlName);

    void embedOAuthUserKeychainWorkbook(IJobProgressHandler progressHandler, IAuthenticatedUser actor, int workbookId, String username,
            String xmlKeychain, String sessionID, String siteUrlName);
    /**
     * userId and ownerId are boxed and may be null. The owner kind is
     * IKeychainService.ResourceType, not IDataConnection.OwnerType.
     */
    void associateCredentialWithConnections(IJobProgressHandler progressHandler, IAuthenticatedUser actor, Integer userId, Integer ownerId,
            List<IDataConnection> dataConnectionsToCheck, IKeychainService.ResourceType ownerType);

    /**
     * Datasource counterpart of setPromptForOAuthWorkbook, with the same parameters apart from the
     * owner id.
     */
    void setPromptForOAuthDatasource(IJobProgressHandler progressHandler, IAuthenticatedUser actor, int datasourceId, String username);

    void setPromptForOAuthWorkbook(IJobProgressHandler progressHandler, IAuthenticatedUser actor,  int workbookId, String username);

    /**
     * Returns a map from Integer to Exception, like updateConnections. The credential id is boxed.
     */
    Map<Integer, Exception> updateConnectionsOAuth(IJobProgressHandler progressHandler, IAuthenticatedUser actor, List<Integer> dataConnectionsToCheck, Integer oAuth2CredentialId);

    ICommonUserOAuthCredential getCommonUserOAuthCredential(IAuthenticatedUser actor, List<Integer> dataConnectionsToCheck);

    /**
     * Returns an unpaged Collection, whereas findIdsByFlowIds pages with a limit and offset.
     */
    Collection <Integer> findIdsByDatasourceIds(IAuthenticatedUser actor, Collection<Integer> datasourceIds);

    List<Integer> findIdsByFlowIds(IAuthenticatedUser actor, Collection<Integer> flowIds, int limit, int offset);

    Map<Integer, WorkbookConnectionFlags> findConnectionFlagsForWorkbookIds(IAuthenticatedUser actor, Collection<Integer> workbookIds);

    Set<Integer> getPublishedIdsByProject(IAuthenticatedUser actor, int projectId);

    /**
     * There is an overload with only the user that returns Set values rather than Collection
     * values.
     */
    Map<Integer, Collection<Integer>> getDatasourceIdToDataConnectionIdMap(IAuthenticatedUser actor, Collection<Integer> datasourceIds);

    /**
     * This group of helpers works from class strings or attribute maps alone and takes no user.
     */
    boolean isConnectionTypeFileBased(String dbClass);

    boolean isConnectionTypeEditable(String dbClass, String dbSubClass);

    boolean isConnectionOAuth(String dbClass, String dbSubClass);

    /**
     * Decides from the keychain attribute map, not from dbSubClass as isConnectionOAuth does.
     */
    boolean isConnectionUsingOAuth(String dbClass, Map<String, String> keychainAttributes);

    boolean isConnectionTypeWdcBased(String dbClass);
    /**
     * Unlike the neighboring helpers, this one takes a data connection id rather than a class
     * string.
     */
    boolean isDataConnectionLocalWDC(int dataconnectionID);
    String formatUsernameIfNeeded(String username, String dbClass);
    Set<String> getEnabledCustomOAuthTypes();

    // ----------------------------------------------------------------------------------------------------------------
    // Methods dealing with services
    List<Integer> getExistingDataConnectionIds(IAuthenticatedUser actor, Collection<Integer> dataConnectionIdsToCheck);
    int getDataConnectionsCount(IAuthenticatedUser actor, int datasourceId);

    void removePasswordForDataConnectionsOwnedByUser(IAuthenticatedUser actor, int workbookId);

    void removeDCPasswordsForNonManagedOAuth(IAuthenticatedUser actor, List<Integer> oauthContentIds);
    /**
     * Takes a boxed modelId and no user.
     */
    void updateDataConnectionsAfterExtractRemoval(Integer modelId);

    boolean isExtractOnlyDataConnection(String dbClass);
    PageOfItems<FacetResult> getDataConnectionOwnerNamesWithCounts(IAuthenticatedUser actor, FilterParams filters, List<SortOrderClause> sortOrder, PagingParams paging);
    Map<String, Integer> getTagToDataConnectionCountMap(IAuthenticatedUser actor, FilterParams filters);
    /**
     * Each element of wbConnections is one connection's attribute map.
     */
    List<ConnectionException> checkWorkbookFileConnections(IAuthenticatedUser actor, File file, Set<Map<String, String>> wbConnections, String siteLuid);

    /**
     * Keys are data source names, and each value is that source's attribute map.
     */
    List<ConnectionException> checkConnections(IAuthenticatedUser actor, Map<String,Map<String,String>> dsNameToDsInfoMap, String siteLuid);

    Map<String, String> getAllowedAuthenticationModes(String dbClass, String dbSubClass);

    String getFriendlyConnectionTypeName(String dbClass, String dbSubClass);

    /**
     * Returns a boxed Integer, so the result may be null.
     */
    Integer getDefaultDatasourcePort(String dbClass);
    // ----------------------------------------------------------------------------------------------------------------

    Map<Integer, Set<Integer>> getDatasourceIdToDataConnectionIdMap(IAuthenticatedUser actor);

    /**
     * Differs from designateCustomOAuth only in the case of "auth". This overload returns void,
     * and the File overload returns a File and may throw IOException.
     */
    void designateCustomOauth(int dcId, IDataConnection.OwnerType resourceType, String dbClass, String connAttributes);

    File designateCustomOAuth(File xmlFile, String connectionAttributes) throws IOException;

    /**
     * Overload without a user. The boxed ownerId can be null here, unlike the int in the other
     * overload.
     */
    void deleteByOwner(IDataConnection.OwnerType ownerType, Integer ownerId);

    boolean isHyperConnection(String dbClass);

    boolean isTDEConnection(String dbClass);
    /**
     * Takes only an attribute map, with no class string or user.
     */
    boolean needsAuth(Map<String, String> keychainAttributes);

    /**
     * Takes a second class name as a plain String alongside the data connection.
     */
    Map<String, String> getMatchedKeychainAttrs(IAuthenticatedUser user, IDataConnection dc, String dc2ClassName);
    // -------------------------------------------- Unified Data Connection API --------------------------------------------
    /**
     * Get the corresponding unified data connection of the given published datasource id
     * @param actor Specified user
     * @param publishedDatasourceId The published datasource id
     * @return The unified data connection
     */
    public IUnifiedDataConnection getPublishedDatasourceFromUnifiedDataConnectionId(IAuthenticatedUser actor, Integer publishedDatasourceId);

    /**
     * Get the published datasource as unified data connections
     * @param actor Specified user
     * @param filters Filter parameter
     * @param sortOrder Sort order parameter
     * @param paging Pagination information parameter
     * @return Collection of unified data connections
     */
    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(IAuthenticatedUser actor, FilterParams filters, List<SortOrderClause> sortOrder, PagingParams paging);

    /**
     * Get the embedded data connection as unified data connections
     * @param actor Specified user
     * @param filters Filter parameter
     * @param sortOrder Sort order parameter
     * @param paging Pagination information parameter
     * @return Collection of unified data connections
     */
    public PageOfItems<IUnifiedDataConnection> getDataConnections(IAuthenticatedUser actor, FilterParams filters, List<SortOrderClause> sortOrder, PagingParams paging);

    /**
     * Obtain the data connections which are embedded to some published datasources given the collection of unified data connection ids.
     * @param unifiedDataConnectionIds The unified data connection id collection
     * @return Data connection ids
     */
    public List<Integer> getDataConnectionIdsFromUnifiedDataConnectionIds(List<Integer> unifiedDataConnectionIds);

    /**
     * Obtain the collection of data connection ids from a collection of unified data connection ids.
     * @param unifiedDataConnectionIds The unified data connection id collection
     * @return Collection of data connection ids
     */
    public Collection<Integer> getDataConnectionIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds);

    /**
     * Obtain the data connection which is embedded to some published datasource given the unified data connection id.
     * @param unifiedDataConnectionId The unified data connection id
     * @return the data connection id
     */
    public int getDataConnectionIdFromUnifiedDataConnectionId(int unifiedDataConnectionId);

    /**
     * Obtain the collection of unified data connection ids from a collection of published datasource ids.
     * @param publishedDatasourceIds The collection of published datasource ids
     * @return Collection of unified data connection ids
     */
    public Collection<Integer> getUnifiedDataConnectionIdsFromPublishedDatasourceIds(Collection<Integer> publishedDatasourceIds);

    /**
     * Obtain the collection of unified data connection ids from a collection of data connection ids.
     * @param dataConnectionIds The collection of data connection ids
     * @return Collection of unified data connection ids
     */
    public Collection<Integer> getUnifiedDataConnectionIdsFromDataConnectionIds(Collection<Integer> dataConnectionIds);

    /**
     * Obtain the collection of published datasource ids from a collection of unified data connection ids.
     * @param unifiedDataConnectionIds The collection of unified data connection ids
     * @return Collection of published datasource ids
     */
    public Collection<Integer> getPublishedDatasourceIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds);

    /**
     * Obtain the collection of datasource ids from a collection of unified data connection ids.
     * Include the published datasource ids and those published datasource ids of data connection owners
     * @param unifiedDataConnectionIds The collection of unified data connection ids
     * @return Collection of datasource ids
     */
    public Collection<Integer> getDatasourceIdsFromUnifiedDataConnectionIds(Collection<Integer> unifiedDataConnectionIds);

    /**
     * Obtain the corresponding published datasource id from a given unified data connection id
     * @param unifiedDataConnectionId The unified data connection id
     * @return The published datasource id
     */
    public Integer getPublishedDatasourceIdFromUnifiedDataConnectionId(Integer unifiedDataConnectionId);

    /**
     * Obtain the corresponding unified data connection id from a given published datasource id
     * @param publishedDatasourceId The published datasource id
     * @return The unified data connection id
     */
    public Integer getUnifiedDataConnectionIdFromPublishedDatasourceId(Integer publishedDatasourceId);

    /**
     * The biMap of mapping from unified data connection id to published datasource id from a collection of unified data connection ids
     */
    public BiMap<Integer, Integer> getUnifiedDataConnectionIdToPublishedDatasourceIdMap(Collection<Integer> unifiedDataConnectionIds);

    /**
     * Obtain the map from published datasource id to corresponding collection of unified data connection ids
     * @param actor Specified user
     * @param publishedDatasourceIds The published datasource ids
     * @return The map from published datasource ids to unified data connection ids
     */
    public Map<Integer, Collection<Integer>> getPublishedDatasourceIdToUnifiedDataConnectionIdMap(IAuthenticatedUser actor, Collection<Integer> publishedDatasourceIds);

    /**
     * QUERY: Get the owners names for published datasources with corresponding number of them
     *
     * @param actor   the user for the search
     * @param filters the filters to apply on the query
     * @param sortOrder the order of results
     * @param paging the paging to apply to the results
     * @return the collection of owners with the corresponding numbers of data sources they own
     */
    public PageOfItems<FacetResult> getUnifiedDataConnectionOwnerNamesWithCounts(IAuthenticatedUser actor, FilterParams filters, List<SortOrderClause> sortOrder, PagingParams paging);

    /**
     * Obtain the unified data connections of the give ids.
     * @param authenticatedUser Specified user
     */
    public Collection<IUnifiedDataConnection> getUnifiedDataConnectionsByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> ids);

    /**
     * Get the possible actions for a specified unified data connection.
     */
    Map<ContentAction, Boolean> getUnifiedDataConnectionActions(IAuthenticatedUser actor, int unifiedDataConnectionId);

    /**
     * Create a collection of unified data connection object from collection of published datasource ids
     */
    Collection<IUnifiedDataConnection> createUnifiedDataConnectionListByPublishedDatasourceId(Collection<Integer> publishedDatasourceIds);
    // -------------------------------------------- Unified Data Connection API --------------------------------------------
}

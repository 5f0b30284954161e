package com.elverel.domain.content;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ICommonUserOAuthCredential;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The update methods return a map of connection id to Exception for each connection that failed.
 * An empty map means every listed connection was updated.
 */
public interface IDataConnectionService{

    public IDataConnection getDataConnection(final IAuthenticatedUser user, int dataConnectionId);
    /**
     * ownerType is a raw int here, while deleteByOwner takes the IDataConnection.OwnerType enum.
     */
    public List<IDataConnection> getDataConnections(final IAuthenticatedUser user, int datasourceId, int ownerId, int ownerType);
    public Collection<IDataConnection> getDataConnectionsForIds(final IAuthenticatedUser user, Collection<Integer> dataConnectionIds);
    public PageOfItems<IDataConnectionType> getDataConnectionTypes(final IAuthenticatedUser user,
                                                                   FilterParams filterParams,
                                                                   List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);
    /**
     * Returns a long, while getDataConnectionsCount returns an int for a single site.
     */
    long getAllDataConnectionsCount(final IAuthenticatedUser user);

    /**
     * Return a map by connection type of the count of existing data connections.
     */
    public Map<String, Integer> getConnectionTypeToDataConnectionCountMap(final IAuthenticatedUser user, FilterParams filterParams);

    /**
     * The OwnerType and ownerId together name the datasource or workbook whose connections this
     * acts on.
     */
    public void deleteByOwner(IPendingItemsTracker pendingItemsTracker, final IAuthenticatedUser user, IDataConnection.OwnerType ownerType, int ownerId);

    /** Change the password for the connection(s).
     * Returns a (table/connectionId -> Exception) mapping of connections that could not be updated. */
    public Map<Integer, Exception> updateConnections(IJobProgressHandler jobProgressHandler, final IAuthenticatedUser user,
                                                     List<Integer> dataConnectionIds,
                                                     final String wgServer, final String dbUser,
                                                     String password, Boolean embed,
                                                     final String dbTableName,
                                                     final boolean cancelBackgroundTasks);


    /**
     * Check the specified connection by using the provided credentials.
     *
     * @return  Returns whether the connection check succeeded.
     */
    boolean checkConnection(IAuthenticatedUser user,
                         int connectionId,
                         String wgServer, String dbUser,
                         String password, Boolean embed,
                         String dbTableName,
                         List<String> connectionErrorCodeContainer);

    /**
     * Associates the specified connections with the provided OAuth credential.
     *
     * @see IKeychainService#extractOAuthCallbackState(String)
     *
     * @param user The user making this request.
     * @param dataConnectionIds The ids of the data/connection to update.
     * @param keychainEntryId The id of the OAuth keychain entry to associate with the connection.
     * @return A map of (table/connectionId -> Exception) mapping of connections that could not be updated.
     */
    Map<Integer, Exception> updateConnectionsOAuth(IJobProgressHandler jobProgressHandler, IAuthenticatedUser user,
                                                          List<Integer> dataConnectionIds, Integer keychainEntryId);

    /**
     * Get a Common User OAuth credential for the specified data connections.
     */
    ICommonUserOAuthCredential getCommonUserOAuthCredential(IAuthenticatedUser user, List<Integer> dataConnectionIds);

    List<Integer> findIdsByDatasourceIds(final IAuthenticatedUser authenticatedUser, Collection<Integer> datasourceIds);

    /**
     * Returns true if the specified connection type is editable.
     */
    boolean isConnectionTypeEditable(String connectionType, String connectionClass);

    /**
     * Returns whether the specified connection type uses OAuth to establish a connection.
     */
    boolean isConnectionOAuth(String connectionType);

    List<Integer> getExistingDataConnectionIds(IAuthenticatedUser user, Collection<Integer> dataConnectionIds);

    /**
     * Returned as a Set, so each enabled custom OAuth type appears at most once.
     */
    Set<String> getEnabledCustomOAuthTypes();

    /**
     * The site is passed explicitly as siteId, and the result is an int rather than the long of
     * getAllDataConnectionsCount.
     */
    int getDataConnectionsCount(IAuthenticatedUser user, int siteId);

    /**
     * Removes the password for all data connections owned by a specific user.
     */
    void removePasswordForDataConnectionsOwnedByUser(IPendingItemsTracker pendingItemsTracker,
                                                     IAuthenticatedUser user,
                                                     int ownerId);
}

package com.elverel.domain.content;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * deleteAllUserKeychainEntriesForSite works within one site, while deleteByUser reaches every site
 * where the user has entries.
 */
public interface IKeychainService {

    public boolean checkManagedConnection(final IAuthenticatedUser user, final Map<String, String> connectionAttributes) throws PermissionDeniedException, ResourceNotFoundException;

    public void deleteAllUserKeychainEntriesForSite(final IAuthenticatedUser user) throws PermissionDeniedException;

    /**
     * Delete all keychain entries for this user in all sites that the user has an entry for.
     *
     * @param userIdToDelete the id of the user to delete from all sites
     */
    public void deleteByUser(final IAuthenticatedUser user, int userIdToDelete);

    PageOfItems<IKeychainEntry> getOAuthKeychainEntries(final IAuthenticatedUser authenticatedUser,
                                                               FilterParams filterParams,
                                                               PagingParams pagingParams);

    void deleteOAuthKeychainEntry(IAuthenticatedUser authenticatedUser, int keychainId);
    boolean testOAuthKeychainEntry(IAuthenticatedUser user, int keychainId);

    /**
     * Check if OAuth with Google is enabled for data connections.
     */
    boolean isOAuthGoogleEnabled();

    /**
     * Checks if OAuth with Salesforce is enabled for data connections.
     */
    boolean isOAuthSalesforceEnabled();

    /**
     * Generate an OAuth request URL for connecting to an OAuth supporting database such as Google or Salesforce.
     *
     * @param dataConnectionId The data connection id to associate the OAuth keychain entry with.
     * @return A string containing a URL with all the required state to make an OAuth call.
     */
    String createOAuthRequestUrl(String dataConnectionId) throws IOException;

    /**
     * Stores the keychain usage for the specified keychain id and the resource.
     *
     * @param user The user making the request.
     * @param keychainId The id of the keychain entry to associate with the resource.
     * @param resourceId The id of the resource (workbook or datasource) to associated.
     * @param resourceType The type of resource being associated with the keychain entry.
     */
    void storeKeychainUsage(IAuthenticatedUser user, int keychainId, int resourceId, ResourceType resourceType);

    /**
     * Removes the keychain usage if exists for the specified resource.
     *
     * @param user The user making the request.
     * @param resourceId The id of the resource (workbook or datasource) to remove associated keychain id.
     * @param resourceType The type of resource being associated with the keychain entry.
     */
    void removeKeychainUsage(IAuthenticatedUser user, int resourceId, ResourceType resourceType);

    /**
     * Referenced from IDataConnectionService.updateConnectionsOAuth. Declares IOException, which
     * passes to the caller.
     */
    Map<String, String> extractOAuthCallbackState(final String callbackUrl) throws IOException;

    /**
     * Returns a boxed Integer, the same type as the keychainEntryId that updateConnectionsOAuth
     * accepts.
     */
    Integer addOAuthKeychainEntry(final IAuthenticatedUser user, String url, String code, String dbClass) throws IOException;

    /**
     * ownerType uses this interface's ResourceType, not IDataConnection.OwnerType, so callers must
     * convert between them.
     */
    boolean automaticallyAssociateKeychainWithResource(IAuthenticatedUser user, int dataConnectionId, ResourceType ownerType, List<String> urls);

    /**
     * Gets a keychain entry for the specified resource that is associated with the user.
     *
     * @param user The user to get an associated keychain entry for.
     * @param resourceId The resource owner id to get an associated keychain entry for.
     * @param resourceType The resource type (workbook/datasource)
     * @return The entry if it was found, null if no keychain entry was associated with this resource.
     */
    IKeychainEntry getAssociatedKeychainEntryForResource(IAuthenticatedUser user, int resourceId, ResourceType resourceType);

    /**
     * Separate from IDataConnection.OwnerType even though both name workbooks and datasources.
     * Keep each conversion explicit.
     */
    enum ResourceType {
        WORKBOOK, DATASOURCE;
    }
}

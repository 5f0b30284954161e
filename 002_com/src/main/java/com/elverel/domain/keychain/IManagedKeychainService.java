package com.elverel.domain.keychain;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.keychain.Keychain;

import java.util.List;

/**
 * Interface exposing functionality to manage and use ManagedKeychains
 */
public interface IManagedKeychainService
{

    //==================================================================================================================
    // Public Methods
    //==================================================================================================================

    /**
     * Get a json object of all the managed keychains of the requesting site. Note that if you do not belong to a site,
     * You will receive the keychains from the default site.
     *
     * @param siteId - requesting site id
     * @return a Json object of an array of all the keychain attributes. If you do not belong to a site, you will be
     *         given the managed keychains of the default site.
     */
    public String getBySite(int siteId);

    /**
     * Delete all the managedKeychains for the given user's site. This call is meant to be used by TabServer.
     *
     * @return the number deleted
     */
    public int deleteAll(IAuthenticatedUser user) throws PermissionDeniedException;

    /**
     * Delete all the managedKeychains given a user's site.
     * @param user - the user making the request
     * @param siteId the site id that will get the keychain deleted from
     */
    public void deleteManagedKeychainsBySite(IAuthenticatedUser user, int siteId);

    /**
     * Delete one managedKeychain. Verifies that the user and site are correct before doing this.
     *
     * @param user - the user making the request
     * @param keychainId the id of the keychain to be removed
     * @param secret the keychain secret being updated, passed as a string, which will be encrypted before
     * search the entries by the encrypted value
     * @throws PermissionDeniedException thrown when the user isn't an admin
     */
    public void deleteManagedKeychain(IAuthenticatedUser user, int keychainId, String secret) throws PermissionDeniedException;


    /**
     * Keychains coming in from TabServer will not have an ID associated with them. This is fine because we know they
     * will come in a certain format. Unlike PuttKeychain, AddToKeychain is designed to accept a lot of entries at the
     * same time instead of one at a time.
     *
     * @param siteId - the id of the site that will get it's keychains updated.
     * @param keychainJson - a Json object containing all the new keychain to be added. Username/Secret pairs have
     *                     already been combined into a single encypted json object.
     */
    public void mergeWithExisting(int siteId, String keychainJson);

    /**
     * Get total number of keychains per site.
     */
    public int getManagedKeychainCountBySite(IAuthenticatedUser user, Integer siteId);

    /**
     * Get total number of orphaned keychains per site.
     */
    public int getOrphanedManagedKeychainCountBySite(IAuthenticatedUser user, Integer siteId);

    /**
     * Remove orphaned managed keychains next to list of users on site.
     */
    public void purgeOrphanedManagedKeychainsBySite(IAuthenticatedUser user, Integer siteId);

    /**
     * Find all managed keychains for a specific site that don't match the given assetId.
     *
     * @param siteId the site whose managed keychains are searched
     * @param assetId the asset key id to compare against
     * @return list of all managed keychains with a different assetId
     */
    public List<IManagedKeychain> findNonMatchingRowsOfAssetKeyID(Integer siteId, Integer assetId);

    /**
     * Update the existing keychain from the secrets we have fetched, supporting three cases:
     * - new assetId (meaning a new user configured)
     * - old assetId (meaning the existing user had their secret changed)
     * - old assetId, blank secret (meaning secret failed to decrypt)
     *
     * @return the number of updated keychains
     */
    public int updateKeychain(EncryptedAttribute currentAttribute, EncryptedAttribute newAttribute, Integer siteId);

    public void populateKeychain(Keychain kc, Integer site);

}

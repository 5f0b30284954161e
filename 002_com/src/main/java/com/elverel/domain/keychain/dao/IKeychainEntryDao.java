package com.elverel.domain.keychain.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.keychain.entity.KeychainEntryEntity;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.List;

/**
 * Data access for rows of keychain_entries, looked up by user, db class, instance URL, role and
 * the resources that use them.
 */
public interface IKeychainEntryDao extends IBaseDao<KeychainEntryEntity> {

  /**
   * Returns one entity rather than a list; site here is a String, unlike the Integer site id the
   * entity stores.
   */
  KeychainEntryEntity find(
      final Integer userId,
      final String dbClass,
      final String site,
      final String role,
      final String subClass);

  List<KeychainEntryEntity> findKeychainsByUserIdAndDbClass(
      final Integer userId, final String dbClass);

  /**
   * List-returning search; the single-entity lookups that match instance URL and role are the
   * findByUsage variants.
   */
  List<KeychainEntryEntity> findKeychainsByUserIdAndDbClassAndInstanceurlAndRole(
      final Integer userId,
      final String dbClass,
      final String instanceUrlPrefix,
      final String roleSubstring);

  List<KeychainEntryEntity> findKeychainsByUserIdAndDbClasses(
      final Integer userId, final List<String>  dbClasses);

  /**
   * Plural form of the lookup above, taking lists of db classes, instance URLs and roles.
   */
  List<KeychainEntryEntity> findKeychainsByUserIdAndDbClassesAndInstanceUrlsAndRoles(
      final Integer userId,
      final List<String> dbClass,
      final List<String> instanceUrlPrefix,
      final List<String> roleSubstring);

  List<KeychainEntryEntity> findByUser(final Integer userId);

  List<KeychainEntryEntity> findGlobalByClass(final String dbClass);

  /**
   * The overload below takes primitive ints for the user and resource, so null ids cannot be
   * passed there.
   */
  List<KeychainEntryEntity> findByUsage(final Integer userId, IPublishedResource resource);

  /**
   * Find by usage/resource.
   *
   * @param userId the user ID
   * @param resourceId the resource ID
   * @param resourceType the {@link IKeychainService.ResourceType resource type}
   * @return matching entries
   */
  public List<KeychainEntryEntity> findByUsage(
      final int userId,
      final int resourceId,
      final IKeychainService.ResourceType resourceType
  );

  /**
   * Resource given as an object; the overload below names it by id and ResourceType. Both return
   * one entity.
   */
  KeychainEntryEntity findByUsageAndDbClassAndInstanceUrlAndRole(
      final Integer userId,
      final IPublishedResource dataSource,
      final String dbClass,
      final String instanceUrl,
      final String role);

  /**
   * Find by usage/resource and credentials.
   *
   * @param userId the user ID
   * @param resourceId the resource ID
   * @param resourceType the {@link IKeychainService.ResourceType resource type}
   * @param dbClass the database type
   * @param instanceUrl the instance URL
   * @param role the role
   * @return matching entries
   */
  public KeychainEntryEntity findByUsageAndDbClassAndInstanceUrlAndRole(
      final int userId,
      final int resourceId,
      final IKeychainService.ResourceType resourceType,
      final String dbClass,
      final String instanceUrl,
      final String role
  );

  /**
   * Find No-matching Rows of assetKeyId
   *
   * @param siteId find for specific site
   * @return rows that has decryption problem
   */
  List<KeychainEntryEntity> findNonMatchingRowsOfAssetKeyID(final Integer siteId, final Integer assetKeyId);

  /**
   * Updates the keychains entries with decrypted encoded entry and new asset key
   *
   * @param oldEntryXmlAndAssetKey
   * @param newEntryXmlAndAssetKey
   */
  int updateKeychain(EncryptedAttribute oldEntryXmlAndAssetKey, EncryptedAttribute newEntryXmlAndAssetKey, Integer siteId);

  void removeBySite(final Integer siteId);

  void removeByClass(String dbClass);

  /**
   * Matches on both id and user id, so an entry id alone does not select the row.
   */
  KeychainEntryEntity findByIdAndUserId(int id, int userId);

  void deleteByUser(int userId);

  boolean userHasSavedCredentials(Integer userId);
}

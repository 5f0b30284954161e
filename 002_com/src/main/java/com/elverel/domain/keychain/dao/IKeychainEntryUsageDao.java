package com.elverel.domain.keychain.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.keychain.entity.KeychainEntryEntity;
import com.elverel.domain.keychain.entity.KeychainEntryUsage;

import java.util.List;

/**
 * Data access for keychain_entry_usage rows, which link a keychain entry to a workbook or a data
 * source through keychain_entry_id.
 */
public interface IKeychainEntryUsageDao extends IBaseDao<KeychainEntryUsage> {
  /**
   * Find usage of a resource. Returns empty list if no matching usage was found.
   *
   * @param userId the user id using the resource
   * @param resourceId the resource id
   * @param resourceType the {@link IKeychainService.ResourceType resource type}
   * @return usage
   */
  public List<KeychainEntryUsage> findUsageByResourceId(
      final int userId,
      final int resourceId,
      final IKeychainService.ResourceType resourceType);


  /**
   * Removes the usage rows whose many-to-one reference points at this entry, so none is left
   * referring to it.
   */
  void deleteByKeychainEntry(KeychainEntryEntity entry);

  /**
   * Matches workbook_id and takes no user id, unlike deleteByUserAndResourceId below.
   */
  void deleteByWorkbook(int workbookId);

  /**
   * Matches datasource_id and takes no user id, so it is not scoped to one user.
   */
  void deleteByDatasource(int datasourceId);

  /**
   * Delete usage of a resource for a user. No-op if no matching usage was found.
   *
   * @param userId the user ID
   * @param resourceId the resource ID
   * @param resourceType the {@link IKeychainService.ResourceType resource type}
   */
  public void deleteByUserAndResourceId(
      final int userId,
      final int resourceId,
      final IKeychainService.ResourceType resourceType);

  /**
   * Delete the link between the resource and the keychain entry. No-op if no matching resource was found
   * @param resourceId
   * @param dbClass
   * @param role
   * @param instanceUrl
   */
  public void deleteByResourceIdAndDbClassAndInstanceUrlAndRole(
      final int resourceId,
      final IKeychainService.ResourceType resourceType,
      final String dbClass,
      final String instanceUrl,
      final String role
  );

  /**
   * Delete all usage of a resource for a particular user, and by credential information. No-op if no matching resources were found.
   *
   * @param userId the user ID
   * @param resourceId the resource ID
   * @param resourceType the {@link IKeychainService.ResourceType resource type}
   * @param dbClass the db class
   * @param instanceUrl the instance URL
   * @param role the user role
   */
  public void deleteByUserResourceIdAndDbClassAndInstanceUrlAndRole(
      final int userId,
      final int resourceId,
      final IKeychainService.ResourceType resourceType,
      final String dbClass,
      final String instanceUrl,
      final String role
  );
}

package com.elverel.domain.keychain.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.keychain.entity.ManagedKeychainEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Date;
import java.util.List;

/**
 * Data access for managed_keychains rows. findBySite returns a single entity, not a list.
 */
public interface IManagedKeychainDao extends IBaseDao<ManagedKeychainEntity> {
  @Override
  ManagedKeychainEntity findById(int id);

  ManagedKeychainEntity findBySite(Integer siteId);

  /**
   * Takes no site filter and returns an int, unlike deleteBySite, which returns nothing.
   */
  int deleteAll();

  void deleteBySite(int siteId);

  /**
   * Find No-matching Rows of assetKeyId
   *
   * @param siteId find for specific site
   * @return rows that has decryption problem
   */
  List<ManagedKeychainEntity> findNonMatchingRowsOfAssetKeyID(final Integer siteId, final Integer assetKeyId);

  /**
   * Updates the keychains entries with decrypted encoded entry and new asset key
   *
   * @param oldEntryXmlAndAssetKey
   * @param newEntryXmlAndAssetKey
   */
  int updateKeychain(EncryptedAttribute oldEntryXmlAndAssetKey, EncryptedAttribute newEntryXmlAndAssetKey, Integer siteId);

  Date findLastUpdatedTimeForManagedKeychainBySiteId(int siteId);
}

/*
 * Adds the SiteKeychainEntity queries to IBaseDao: lists by site ID with either a credential type
 * or a target class, a single lookup by site ID and LUID, and deletion by LUID. It also declares
 * the same asset-key lookup and EncryptedAttribute update signatures that IInternalCredentialDao
 * declares.
 */
package com.elverel.domain.credentials.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.credentials.ICredentialsService;
import com.elverel.domain.credentials.entity.SiteKeychainEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.List;
import java.util.UUID;

public interface ISiteKeychainDao extends IBaseDao<SiteKeychainEntity>
{
    List<SiteKeychainEntity> findSiteKeychainsBySiteIdAndCredentialType(Integer siteId, ICredentialsService.CredentialType credentialType);
    List<SiteKeychainEntity> findSiteKeychainsBySiteIdAndTargetClass(Integer siteId, String targetClass);
    /**
     * Takes the site ID as well as the LUID, even though the luid column is unique by itself.
     */
    SiteKeychainEntity findSiteKeychainBySiteIdAndLuid(Integer siteId, UUID luid);
    void deleteByLuid(UUID luid); 
    List<SiteKeychainEntity> findNonMatchingRowsOfAssetKeyID(Integer assetKeyID, Integer latestEncryptionKeyID);

    int update(EncryptedAttribute oldInternalKeySecretBytes, EncryptedAttribute newInternalKeySecretBytes, Integer id);
}

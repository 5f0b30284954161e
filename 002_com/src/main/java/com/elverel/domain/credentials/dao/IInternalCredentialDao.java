/*
 * Adds two operations on InternalCredentialEntity rows to IBaseDao: a lookup by asset key ID and
 * latest encryption key ID, and an update that takes old and new EncryptedAttribute values for one
 * row id.
 */
package com.elverel.domain.credentials.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.credentials.entity.InternalCredentialEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.List;

public interface IInternalCredentialDao extends IBaseDao<InternalCredentialEntity>
{

    List<InternalCredentialEntity> findNonMatchingRowsOfAssetKeyID(Integer assetKeyID, Integer latestEncryptionKeyID);

    int update(EncryptedAttribute oldInternalKeySecretBytes, EncryptedAttribute newInternalKeySecretBytes, Integer id);
}

/*
 * Gives the Reencryptable base its three hooks for the internal_credentials table, backed by
 * IInternalCredentialDao. Rows come back from findNonMatchingRowsOfAssetKeyID as entities.
 * convertToColumn packs each entity's asset key id and data into a fresh EncryptedAttribute.
 * pushEncryptionChanges hands the new and old attributes and the id to the DAO's update method.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.credentials.dao.IInternalCredentialDao;
import com.elverel.domain.credentials.entity.InternalCredentialEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReencryptableInternalCredential  extends Reencryptable<InternalCredentialEntity> {

    private final IInternalCredentialDao m_internalCredentialDao;

    private Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ReencryptableInternalCredential(IEncryptedAttributesService encryptedAttributesService, IInternalCredentialDao internalCredentialDao) {
        super(encryptedAttributesService);
        m_internalCredentialDao = internalCredentialDao;
    }


    @Override
    protected List<InternalCredentialEntity> findNonMatchingRowsOfAssetKeyID(int key, int batchSize) {
        List<InternalCredentialEntity> result = m_internalCredentialDao.findNonMatchingRowsOfAssetKeyID(key, batchSize);
        // On a null result this returns an immutable empty list at once, so no debug lines are
        // written for that call; the flow variant logs a zero-size summary instead.
        if (result == null) {
            return Collections.emptyList();
        }

        // Debug output is built only when enabled: one summary line with key, batch size and
        // result size, then one line per credential.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format("Query for Non-Matching Asset Keys in internal_credentials. Current Key: %s Batch Size: %s Result Size: %s",
                    key, batchSize, result.size()));

            for (InternalCredentialEntity credential : result) {
                m_logger.debug(String.format("Non-Matching Asset Key internal_credentials id: %s asset_key_id: %s",
                        credential.getId(), credential.getAssetKeyId()));
            }


        }

        return result;
    }

    @Override
    protected EncryptedKeychainColumnItem convertToColumn(InternalCredentialEntity row) {
        // Unlike the flow and workbook hooks, the attribute is built here from two separate entity
        // fields, the asset key id and the encrypted data, rather than taken ready-made from the
        // entity.
        return new EncryptedKeychainColumnItem(row.getId(), new EncryptedAttribute(row.getAssetKeyId(), row.getData()));
    }

    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedAttriburte) {
        m_logger.debug(String.format("Updating internal_credentials row id: %s", updatedAttriburte.getId()));

        // Returns whatever int the DAO's update reports; the base class receives it as this row's
        // result.
        return m_internalCredentialDao.update(
                updatedAttriburte.getNewEncryptedAttribute(),
                updatedAttriburte.getOldEncryptedAttribute(),
                updatedAttriburte.getId());
    }
}

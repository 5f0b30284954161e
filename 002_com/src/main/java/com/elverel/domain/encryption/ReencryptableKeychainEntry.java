/*
 * Connects the keychain_entries table to the Reencryptable<KeychainEntryEntity> base through
 * IKeychainEntryDao. findNonMatchingRowsOfAssetKeyID fetches a batch of entries for a key.
 * convertToColumn pairs each entry's id with its stored entry XML attribute. pushEncryptionChanges
 * calls updateKeychain with the new attribute, the old attribute and the id.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.keychain.dao.IKeychainEntryDao;
import com.elverel.domain.keychain.entity.KeychainEntryEntity;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReencryptableKeychainEntry extends Reencryptable<KeychainEntryEntity> {

    private final IKeychainEntryDao m_keychainEntryDao;

    private Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ReencryptableKeychainEntry(IEncryptedAttributesService encryptedAttributesService, IKeychainEntryDao keychainEntryDao) {
        super(encryptedAttributesService);
        m_keychainEntryDao = keychainEntryDao;
    }


    @Override
    protected List<KeychainEntryEntity> findNonMatchingRowsOfAssetKeyID(int key, int batchSize) {
        List<KeychainEntryEntity> result = m_keychainEntryDao.findNonMatchingRowsOfAssetKeyID(key, batchSize);
        // A null DAO result short-circuits to an immutable empty list before any logging, so the
        // caller gets an empty batch rather than null.
        if (result == null) {
            return Collections.emptyList();
        }

        // With key 3, batch size 100 and 2 entries, enabled debug output is one summary line and
        // two per-entry lines; when disabled, nothing is formatted.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format("Query for Non-Matching Asset Keys in keychain_entries. Current Key: %s Batch Size: %s Result Size: %s",
                    key, batchSize, result.size()));

            for (KeychainEntryEntity keychain : result) {
                m_logger.debug(String.format("Non-Matching Asset Key keychain_entries id: %s asset_key_id: %s",
                        keychain.getId(), keychain.getAssetKeyId()));
            }
        }

        return result;
    }

    @Override
    protected EncryptedKeychainColumnItem convertToColumn(KeychainEntryEntity row) {
        // getEntryXmlAndAssetKey already combines the encrypted XML and its asset key id, so the
        // entity's attribute is used as is.
        return new EncryptedKeychainColumnItem(row.getId(), row.getEntryXmlAndAssetKey());
    }

    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedAttriburte) {
        m_logger.debug(String.format("Updating keychain_entries row id: %s", updatedAttriburte.getId()));

        // The DAO's int return value is passed straight back to the base class.
        return m_keychainEntryDao.updateKeychain(
                updatedAttriburte.getNewEncryptedAttribute(),
                updatedAttriburte.getOldEncryptedAttribute(),
                updatedAttriburte.getId());
    }
}

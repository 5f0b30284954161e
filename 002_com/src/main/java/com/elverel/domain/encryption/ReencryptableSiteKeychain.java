/*
 * Handles the site_keychain table for the Reencryptable<SiteKeychainEntity> base via
 * ISiteKeychainDao. A batch of entities is fetched for a key. Each entity's asset key id and entry
 * XML are combined into a new EncryptedAttribute for the column item. The new and old attributes
 * plus the id are then sent to the DAO's update method.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.credentials.dao.ISiteKeychainDao;
import com.elverel.domain.credentials.entity.SiteKeychainEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReencryptableSiteKeychain extends Reencryptable<SiteKeychainEntity> {

    private final ISiteKeychainDao m_siteKeychainDao;

    private Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ReencryptableSiteKeychain(IEncryptedAttributesService encryptedAttributesService, ISiteKeychainDao siteKeychainDao) {
        super(encryptedAttributesService);
        m_siteKeychainDao = siteKeychainDao;
    }


    @Override
    protected List<SiteKeychainEntity> findNonMatchingRowsOfAssetKeyID(int key, int batchSize) {
        List<SiteKeychainEntity> result = m_siteKeychainDao.findNonMatchingRowsOfAssetKeyID(key, batchSize);
        // A null DAO result returns an immutable empty list immediately, skipping the debug
        // summary for that call.
        if (result == null) {
            return Collections.emptyList();
        }

        // When debug is enabled, one summary line and one line per keychain are written. For a
        // batch of 4 rows that is five lines.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format("Query for Non-Matching Asset Keys in site_keychain. Current Key: %s Batch Size: %s Result Size: %s",
                    key, batchSize, result.size()));

            for (SiteKeychainEntity keychain : result) {
                m_logger.debug(String.format("Non-Matching Asset Key site_keychain id: %s asset_key_id: %s",
                        keychain.getId(), keychain.getAssetKeyId()));
            }
        }

        return result;
    }

    @Override
    protected EncryptedKeychainColumnItem convertToColumn(SiteKeychainEntity row) {
        // As in the internal credential hook, the attribute is assembled from separate asset key
        // id and entry XML fields instead of being read whole from the entity.
        return new EncryptedKeychainColumnItem(row.getId(), new EncryptedAttribute(row.getAssetKeyId(), row.getEntryXml()));
    }

    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedAttriburte) {
        m_logger.debug(String.format("Updating site_keychain row id: %s", updatedAttriburte.getId()));

        // The int from the DAO's update is returned unchanged to the base class.
        return m_siteKeychainDao.update(
                updatedAttriburte.getNewEncryptedAttribute(),
                updatedAttriburte.getOldEncryptedAttribute(),
                updatedAttriburte.getId());
    }
}

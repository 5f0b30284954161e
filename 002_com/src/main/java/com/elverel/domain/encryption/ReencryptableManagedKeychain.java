/*
 * Serves the Reencryptable base for managed keychains, going through IManagedKeychainService
 * rather than a DAO. The service supplies a batch of keychains for a key. convertToColumn wraps
 * each keychain's id and keychain attribute into an EncryptedKeychainColumnItem.
 * pushEncryptionChanges returns the service's updateKeychain result for the new attribute, old
 * attribute and id. The service reference is the only state and is injected once through the
 * constructor.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.keychain.IManagedKeychain;
import com.elverel.domain.keychain.IManagedKeychainService;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReencryptableManagedKeychain extends Reencryptable<IManagedKeychain> {
    private final IManagedKeychainService m_managedKeychainService;

    private Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ReencryptableManagedKeychain(IEncryptedAttributesService encryptedAttributesService, IManagedKeychainService managedKeychainService) {
        super(encryptedAttributesService);
        m_managedKeychainService = managedKeychainService;
    }


    @Override
    protected List<IManagedKeychain> findNonMatchingRowsOfAssetKeyID(int key, int batchSize) {
        List<IManagedKeychain> results = m_managedKeychainService.findNonMatchingRowsOfAssetKeyID(key, batchSize);

        // Replacing null with an immutable empty list lets both the debug loop and the returned
        // value be iterated safely.
        if (results == null) {
            results = Collections.emptyList();
        }

        // The per-row loop runs only at debug level, so large batches add no formatting cost
        // otherwise.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format("Query for Non-Matching Asset Keys in managed_keychains. Current Key: %s Batch Size: %s Result Size: %s",
                    key, batchSize, results.size()));

            for (IManagedKeychain managedKeychain : results) {
                // getKeychainAndAssetKey may return null; the log then shows asset_key_id as null
                // instead of failing.
                EncryptedAttribute keychainAndAssetKey = managedKeychain.getKeychainAndAssetKey();

                m_logger.debug(String.format("Non-Matching Asset Key managed_keychain id: %s asset_key_id: %s",
                        managedKeychain.getId(), keychainAndAssetKey != null ? keychainAndAssetKey.getAssetKeyId() : null));
            }


        }

        return results;
    }


    @Override
    protected EncryptedKeychainColumnItem convertToColumn(IManagedKeychain rowContainingNonMatchingEncryptedAttribute) {
        // This is the only logging in this class's conversion and write path, and it is at trace
        // level, so at debug level no per-row update line appears for managed keychains.
        m_logger.trace(String.format("Updating managed_keychain row id: %s", rowContainingNonMatchingEncryptedAttribute.getId()));

        //We create an Object of the type we need that contains all the information we need to update a managed_keychain column.
        //We need a Keychain id to find the row, the column value of the row that contains our encrypted attribute
        //and the asset key id that marks the currency of the attribute column.
        EncryptedKeychainColumnItem updateItemOfRowContainingNonMatchingEncryptedAttributes = new EncryptedKeychainColumnItem(
            rowContainingNonMatchingEncryptedAttribute.getId(),
            rowContainingNonMatchingEncryptedAttribute.getKeychainAndAssetKey());

        return updateItemOfRowContainingNonMatchingEncryptedAttributes;
    }


    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedAttribute) {

            // Unlike the other hooks, nothing is logged before the write. The int from the service
            // is returned unchanged.
            return m_managedKeychainService.updateKeychain(
                updatedAttribute.getNewEncryptedAttribute(),
                updatedAttribute.getOldEncryptedAttribute(),
                updatedAttribute.getId());
    }
}

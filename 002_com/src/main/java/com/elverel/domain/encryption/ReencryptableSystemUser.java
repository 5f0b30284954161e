/*
 * Lets the Reencryptable base re-encrypt system users' keychain attributes through
 * ISystemUserService. Row ids travel through the base class as plain ints. convertToColumn
 * converts a SystemUserId with unsafeToInt, and pushEncryptionChanges turns the int back with
 * SystemUserId.unsafeFromInt, so the service receives its own id type. Logging here uses SLF4J
 * placeholders rather than String.format.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReencryptableSystemUser extends Reencryptable<ISystemUser> {

    private final ISystemUserService m_systemUserService;

    private Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ReencryptableSystemUser(IEncryptedAttributesService encryptedAttributesService, ISystemUserService systemUserDao) {
        super(encryptedAttributesService);
        m_systemUserService = systemUserDao;
    }

    @Override
    protected List<ISystemUser> findNonMatchingRowsOfAssetKeyID(int key, int batchSize) {
        // The service method name is spelled findNonMatchingRowsfromAssetKeyID, unlike the base
        // hook it backs.
        List<ISystemUser> results = m_systemUserService.findNonMatchingRowsfromAssetKeyID(key, batchSize);

        if (m_logger.isDebugEnabled()) {
            // Only used for logging; the original result is returned unchanged.
            List<ISystemUser> nonNullResults = results != null ? results : Collections.emptyList();

            // The {} placeholders defer message formatting to SLF4J, so only the arguments are
            // evaluated here.
            m_logger.debug("Query for Non-Matching Asset Keys in system_users. Current Key: {} Batch Size: {} Result Size: {}", key, batchSize, nonNullResults.size());

            for (ISystemUser systemUser : nonNullResults) {
                // A null keychain attribute is logged as asset_key_id null rather than
                // dereferenced.
                EncryptedAttribute keychainAndAssetKey = systemUser.getKeychainAndAssetKey();
                m_logger.debug("Non-Matching Asset Key system_user id: {} asset_key_id: {}", systemUser.getSystemUserId(), keychainAndAssetKey != null ? keychainAndAssetKey.getAssetKeyId() : null);
            }
        }

        return results;
    }

    @Override
    protected EncryptedKeychainColumnItem convertToColumn(ISystemUser systemUser) {
        // The id is stored as an int because EncryptedKeychainColumnItem takes an int id. With a
        // user id of 42, the item carries 42.
        return new EncryptedKeychainColumnItem(systemUser.getSystemUserId().unsafeToInt(), systemUser.getKeychainAndAssetKey());
    }

    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedKeychain) {
        m_logger.debug(String.format("Updating system_user row id: %s", updatedKeychain.getId()));

        // The int id from the item is wrapped back into a SystemUserId, so an item built with 42
        // updates the user with id 42. The service's int result is returned unchanged.
        return m_systemUserService.updateKeychain(
                updatedKeychain.getNewEncryptedAttribute(),
                updatedKeychain.getOldEncryptedAttribute(),
                SystemUserId.unsafeFromInt(updatedKeychain.getId()));
    }
}

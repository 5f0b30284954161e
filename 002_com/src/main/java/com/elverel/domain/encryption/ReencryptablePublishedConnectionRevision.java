/*
 * Adapts published connection revisions to the Reencryptable<Revision> base through
 * IPublishedConnectionRevisionDao. Each revision exposes its encrypted value as an Optional, so
 * both the logging and the conversion handle an absent value. The DAO reports a write as a
 * boolean, which pushEncryptionChanges maps to 1 or 0 to fit the base class's int return type.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReencryptablePublishedConnectionRevision extends Reencryptable<Revision> {

    private final IPublishedConnectionRevisionDao m_revisionDao;

    private final Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ReencryptablePublishedConnectionRevision(IEncryptedAttributesService encryptedAttributesService, IPublishedConnectionRevisionDao revisionDao) {
        super(encryptedAttributesService);
        m_revisionDao = revisionDao;
    }


    @Override
    protected List<Revision> findNonMatchingRowsOfAssetKeyID(int key, int batchSize) {
        List<Revision> result = m_revisionDao.findNonMatchingRowsOfAssetKeyID(key, batchSize);

        // A null result becomes an immutable empty list, so the loop and the caller never see
        // null.
        if (result == null) {
            result = Collections.emptyList();
        }

        if (m_logger.isDebugEnabled()) {

            m_logger.debug(String.format("Query for Non-Matching Asset Keys in published_connection_revisions. Current Key: %s Batch Size: %s Result Size: %s",
                key, batchSize, result.size()));

        // This loop sits inside the isDebugEnabled block, so it runs only when debug logging is
        // on.
        for (Revision revision : result) {
             Optional<EncryptedAttribute> embeddedPasswordAndAssetKey = revision.getEncryptedValueAndAssetKey();
                m_logger.debug(String.format("Non-Matching Asset Key published_connection_revisions id: %s asset_key_id: %s",
                        revision.getId(), embeddedPasswordAndAssetKey.map(EncryptedAttribute::getAssetKeyId).orElse(null)));
                }
            }
        return result;
    }


    @Override
    protected EncryptedKeychainColumnItem convertToColumn(Revision row) {
        // When the revision has no encrypted value, a placeholder attribute is built with a null
        // asset key id and empty data, so the column item is not given a null attribute.
        return new EncryptedKeychainColumnItem(row.getId(), row.getEncryptedValueAndAssetKey().orElse(new EncryptedAttribute(null, "")));
    }


    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedAttribute) {
        m_logger.debug(String.format("Updating published_connection_revisions row id: %s", updatedAttribute.getId()));

        final boolean updated = m_revisionDao.updateEncryptedAttribute(
                updatedAttribute.getNewEncryptedAttribute(),
                updatedAttribute.getOldEncryptedAttribute(),
                updatedAttribute.getId());
        // The boolean from updateEncryptedAttribute becomes an int: true gives 1 and false gives
        // 0, matching the int the other hooks return from their DAOs.
        return updated ? 1 : 0;
    }
}

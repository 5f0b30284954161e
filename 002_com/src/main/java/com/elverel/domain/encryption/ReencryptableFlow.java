/*
 * Supplies the flow table's hooks to the generic Reencryptable<Flow> base.
 * findNonMatchingRowsOfAssetKeyID asks IFlowDao for a batch of flows selected by the given key.
 * convertToColumn turns each flow into an EncryptedKeychainColumnItem holding its id and embedded
 * encrypted attribute. pushEncryptionChanges writes an item's new attribute back through the same
 * DAO. The DAO, set once by Spring constructor injection, is the only shared state.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Responsible for re-encrypting {@link Flow}'s embedded passwords with the current key.
 */
@Component
public class ReencryptableFlow extends Reencryptable<Flow> {

    private final IFlowDao m_flowDao;

    private Logger m_logger = LoggerFactory.getLogger(getClass());


    @Autowired
    public ReencryptableFlow(IEncryptedAttributesService encryptedAttributesService, IFlowDao flowDao) {
        super(encryptedAttributesService);
        m_flowDao = flowDao;
    }


    @Override
    protected List<Flow> findNonMatchingRowsOfAssetKeyID(int key, int batchSize) {
        List<Flow> result = m_flowDao.findNonMatchingRowsOfAssetKeyID(key, batchSize);

        // A null DAO result is replaced by an immutable empty list, so the debug loop below and
        // the caller can iterate without a null check.
        if (result == null) {
            result = Collections.emptyList();
        }

        // The guard keeps String.format and the per-row loop from running when debug is off. With
        // key 7, batch size 50 and 3 rows, this logs one summary line plus three row lines.
        if (m_logger.isDebugEnabled()) {

            m_logger.debug(String.format("Query for Non-Matching Asset Keys in flow. Current Key: %s Batch Size: %s Result Size: %s",
                    key, batchSize, result.size()));

            for (Flow flow : result) {
                EncryptedAttribute embeddedPasswordAndAssetKey = flow.getEmbeddedAndAssetKey();

                m_logger.debug(String.format("Non-Matching Asset Key flow id: %s asset_key_id: %s",
                        flow.getId(), embeddedPasswordAndAssetKey != null ? embeddedPasswordAndAssetKey.getAssetKeyId() : null));
            }
        }

        return result;
    }


    @Override
    protected EncryptedKeychainColumnItem convertToColumn(Flow row) {
        return new EncryptedKeychainColumnItem(row.getId(), row.getEmbeddedAndAssetKey());
    }


    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedAttribute) {
        m_logger.debug(String.format("Updating flow row id: %s", updatedAttribute.getId()));

        // The DAO's int result is returned unchanged. The old attribute is passed along with the
        // new one and the row id, so the DAO receives both the value read earlier and its
        // replacement.
        return m_flowDao.updateEmbedded(
                updatedAttribute.getNewEncryptedAttribute(),
                updatedAttribute.getOldEncryptedAttribute(),
                updatedAttribute.getId());
    }
}

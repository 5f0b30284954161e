/*
 * Connects the batch re-encryption loop in Reencryptable to datasources, whose encrypted column is
 * the embedded value together with its asset key. Rows come from the datasource DAO query for
 * non-matching asset keys. Each row becomes a column item holding its id and current
 * embedded-and-key value. After the base class re-encrypts a batch, each item with an update is
 * written back through updateEmbedded.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class will re-encrypt only the embedded column on the datasource entity.
 */
@Component
public class ReencryptableDatasource extends Reencryptable<Datasource> {

    /**
     * This is the DAO used to query for and update datasources that
     * need to be updated.
     */
    private final IDatasourceDao m_datasourceDao;

    /**
     * An instance of logger for this class
     */
    private Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * @param encryptedAttributesService the service used to re-encrypt
     *                                   the keychains
     * @param datasourceDao              the datasource DAO
     */
    @Autowired
    public ReencryptableDatasource(IEncryptedAttributesService encryptedAttributesService, IDatasourceDao datasourceDao) {
        super(encryptedAttributesService);
        m_datasourceDao = datasourceDao;
    }

    @Override
    protected List<Datasource> findNonMatchingRowsOfAssetKeyID(int id, int batchSize) {
        List<Datasource> datasources = m_datasourceDao.findNonMatchingRowsOfAssetKeyID(id, batchSize);
        // A null from the DAO would throw when the base class streams it; an empty list ends the
        // base loop, since that loop stops on size 0.
        if (datasources == null) {
            datasources = Collections.emptyList();
        }
        // The guard avoids walking the batch and formatting a message per row unless debug logging
        // is on.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format("Query for Non-Matching Asset Keys in datasources. Current Key: %s Batch Size: %s Result Size: %s",
                    id, batchSize, datasources.size()));
            for (Datasource datasource : datasources) {
                // A datasource without an embedded-and-key value logs a null asset key id rather
                // than throwing.
                m_logger.debug(String.format("Non-Matching Asset Key datasource id: %s asset_key_id: %s",
                        datasource.getId(), datasource.getEmbeddedAndAssetKey() != null ?
                                datasource.getEmbeddedAndAssetKey().getAssetKeyId() : null));
            }
        }
        return datasources;
    }

    @Override
    protected EncryptedKeychainColumnItem convertToColumn(Datasource datasource) {
        // Nulls are filtered out before this call, so the datasource is non-null; its
        // embedded-and-key value may be null.
        return new EncryptedKeychainColumnItem(
                datasource.getId(),
                datasource.getEmbeddedAndAssetKey()
        );
    }

    @Override
    protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedKeychain) {

        m_logger.debug(String.format("Updating datasource row id: %s", updatedKeychain.getId()));

        // Passes the new value, the old value and the row id; the DAO's reported row count feeds
        // the batch total.
        return m_datasourceDao.updateEmbedded(updatedKeychain.getNewEncryptedAttribute(),
                updatedKeychain.getOldEncryptedAttribute(), updatedKeychain.getId());
    }
}

/*
 * Connects the batch re-encryption loop in Reencryptable to analytics extensions connection
 * configs, whose encrypted column is the password value together with its asset key. Rows come
 * from the DAO query for non-matching asset keys. Each row becomes a column item holding its id
 * and current password-and-key. After the base class re-encrypts a batch, each item that reports
 * an update is written back through updatePassword with its new and old values.
 */
package com.elverel.domain.encryption;

import com.elverel.core.encryption.EncryptedKeychainColumnItem;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.encryption.IEncryptedKeychainColumnItem;
import com.elverel.domain.content.analyticsextensions.dao.IAnalyticsExtensionsConnectionConfigDao;
import com.elverel.domain.content.analyticsextensions.entity.AnalyticsExtensionsConnectionConfig;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class will re-encrypt only the password column on the AnalyticsExtensionsConnectionConfig entity.
 */
@Component
public class ReencryptableAnalyticsExtensionsConfig extends Reencryptable<AnalyticsExtensionsConnectionConfig> {

  /**
   * This is the DAO used to query for and update analytics extensions
   * connection configs that need to be updated.
   */
  private final IAnalyticsExtensionsConnectionConfigDao m_anExtConfigDao;

  /**
   * An instance of logger for this class
   */
  private Logger m_logger = LoggerFactory.getLogger(this.getClass());

  /**
   * @param encryptedAttributesService the service used to re-encrypt
   *                                   the keychains
   * @param anExtConfigDao             the analytics extensions connection config DAO
   */
  @Autowired
  public ReencryptableAnalyticsExtensionsConfig(IEncryptedAttributesService encryptedAttributesService, IAnalyticsExtensionsConnectionConfigDao anExtConfigDao) {
    super(encryptedAttributesService);
    m_anExtConfigDao = anExtConfigDao;
  }

  @Override
  protected List<AnalyticsExtensionsConnectionConfig> findNonMatchingRowsOfAssetKeyID(int id, int batchSize) {
    List<AnalyticsExtensionsConnectionConfig> anExtConfigs = m_anExtConfigDao.findNonMatchingRowsOfAssetKeyID(id, batchSize);
    // The base class calls stream() on this result, so a null would throw there; an empty list
    // instead makes the base loop see size 0 and stop.
    if (anExtConfigs == null) {
      anExtConfigs = Collections.emptyList();
    }
    // The check skips the per-row loop and the string formatting when debug logging is off, which
    // matters at large batch sizes.
    if (m_logger.isDebugEnabled()) {
      m_logger.debug(String.format("Query for Non-Matching Asset Keys in AnalyticsExtensionsConnectionConfig. Current Key: %s Batch Size: %s Result Size: %s",
              id, batchSize, anExtConfigs.size()));
      for (AnalyticsExtensionsConnectionConfig connConfig : anExtConfigs) {
        // The ternary logs a null asset key id for a row with no password-and-key value, instead
        // of throwing while logging.
        m_logger.debug(String.format("Non-Matching Asset Key analytics extensions connection config id: %s asset_key_id: %s",
                connConfig.getId(), connConfig.getPasswordAndAssetKey() != null ?
                        connConfig.getPasswordAndAssetKey().getAssetKeyId() : null));
      }
    }
    return anExtConfigs;
  }

  @Override
  protected EncryptedKeychainColumnItem convertToColumn(AnalyticsExtensionsConnectionConfig anExtConnConfig) {
    // The base class filters out null entities before calling this, so the config is non-null
    // here; its password-and-key value may still be null.
    return new EncryptedKeychainColumnItem(
            anExtConnConfig.getId(),
            anExtConnConfig.getPasswordAndAssetKey()
    );
  }

  @Override
  protected int pushEncryptionChanges(IEncryptedKeychainColumnItem updatedKeychain) {

    m_logger.debug(
            String.format("Updating analytics extensions connection config row id: %s", updatedKeychain.getId()));

    // Both the re-encrypted and the previous value go to the DAO with the row id; the returned
    // count is added to the batch total by updateBatch.
    return m_anExtConfigDao.updatePassword(updatedKeychain.getNewEncryptedAttribute(),
            updatedKeychain.getOldEncryptedAttribute(), updatedKeychain.getId());
  }
}

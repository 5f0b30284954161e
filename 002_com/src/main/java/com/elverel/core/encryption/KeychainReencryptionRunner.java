/*
 * Re-encrypts the encrypted keychain columns of ten repository tables so that they all use the
 * server's current asset key. The no-argument entry point reads the batch size from application
 * config and passes it to the sized run. The sized run reads the current key id once and wraps it
 * as an encryption property. It then gives that property and the batch size to each IReencryptable
 * in the constructor's order, logging and summing the row counts they return.
 */
package com.elverel.core.encryption;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.IEncryptionProperty;
import com.elverel.domain.content.IReencryptable;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Re-encrypts every encrypted keychain column of the repository to the current asset key of the
 * given encryption service, table by table, in batches of {@value #BATCH_SIZE_KEY} rows (default
 * {@value #DEFAULT_BATCH_SIZE}).
 */
@Component
public class KeychainReencryptionRunner
{
    /**
     * Config key read by the no-argument run; when the config gives no value, DEFAULT_BATCH_SIZE
     * is used.
     */
    public static final String BATCH_SIZE_KEY = "keychain.reencryption.batch_size";
    public static final int DEFAULT_BATCH_SIZE = 500;

    private static final Logger LOGGER = LoggerFactory.getLogger(KeychainReencryptionRunner.class);

    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IAppConfig m_appConfig;
    private final List<IReencryptable> m_reencryptables;

    @Autowired
    public KeychainReencryptionRunner(IEncryptedAttributesService encryptedAttributesService, IAppConfig appConfig,
            @Qualifier("reencryptableDatasource") IReencryptable datasource,
            @Qualifier("reencryptableFlow") IReencryptable flow,
            @Qualifier("reencryptableSystemUser") IReencryptable systemUser,
            @Qualifier("reencryptableManagedKeychain") IReencryptable managedKeychain,
            @Qualifier("reencryptableWorkbook") IReencryptable workbook,
            @Qualifier("reencryptableAnalyticsExtensionsConfig") IReencryptable analyticsExtensionsConfig,
            @Qualifier("reencryptableInternalCredential") IReencryptable internalCredential,
            @Qualifier("reencryptablePublishedConnectionRevision") IReencryptable publishedConnectionRevision,
            @Qualifier("reencryptableSiteKeychain") IReencryptable siteKeychain,
            @Qualifier("reencryptableKeychainEntry") IReencryptable keychainEntry)
    {
        m_encryptedAttributesService = encryptedAttributesService;
        m_appConfig = appConfig;
        // Fixes the order in which tables are processed; an exception from one table ends the run,
        // and later tables are not reached.
        m_reencryptables = Arrays.asList(datasource, flow, systemUser, managedKeychain, workbook, analyticsExtensionsConfig,
                                         internalCredential, publishedConnectionRevision, siteKeychain, keychainEntry);
    }

    /** Re-encrypts with the configured batch size; the number of rows updated. */
    public int runKeychainReencryption()
    {
        // An unset property becomes 500 and is then checked like any explicit size.
        return runKeychainReencryption(m_appConfig.getProperty(BATCH_SIZE_KEY, Integer.class).orElse(DEFAULT_BATCH_SIZE));
    }

    /** Re-encrypts batchSize rows at a time; the number of rows updated. */
    public int runKeychainReencryption(int batchSize)
    {
        // Zero or negative sizes are rejected before the key lookup, so a bad config value touches
        // no table.
        if (batchSize <= 0)
        {
            throw new IllegalArgumentException("The batch size must be positive: " + batchSize);
        }
        // The key id is read once, so every table targets the same key even if the current key
        // changes mid-run.
        final int targetKeyId = m_encryptedAttributesService.getCurrentAssetKeyId();
        // The lambda returns the captured id, not a fresh lookup of the current key.
        IEncryptionProperty encryptTo = () -> targetKeyId;
        int updated = 0;
        for (IReencryptable reencryptable : m_reencryptables)
        {
            int count = reencryptable.reencryptEncryptedKeychains(batchSize, encryptTo);
            LOGGER.info("Re-encrypted {} rows of {} to asset key {}", count, reencryptable.getClass().getSimpleName(), targetKeyId);
            updated += count;
        }
        // The sum of all tables' counts; for example, counts 3, 0 and 7 give 10.
        return updated;
    }
}

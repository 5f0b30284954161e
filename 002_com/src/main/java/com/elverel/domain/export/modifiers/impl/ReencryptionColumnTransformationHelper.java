/*
 * Runs keychain re-encryption against a given schema when data is exported or imported, by driving
 * a KeychainReencryptionRunner over the ten injected IReencryptable beans. Export and import share
 * importOrExport and differ only in the asset key metadata passed in: export uses
 * EncryptedAttributesService.LEGACY_ASSET_KEY_META_DATA, and import uses the current key read from
 * the uncached DAO. importOrExport wraps that key and the DAO in an AssetKeyMetaDataFixedDefault,
 * then switches the schema search path to the target schema. It builds an
 * EncryptedAttributesService on the wrapped metadata, runs the re-encryption, and restores the
 * previous search path in a finally block. Any failure in either direction is rethrown as a
 * TableauRuntimeException with its own fixed error code.
 */
package com.elverel.domain.export.modifiers.impl;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.encryption.AssetKeyMetaData;
import com.elverel.core.encryption.AssetKeyMetaDataFixedDefault;
import com.elverel.core.encryption.EncryptedAttributesService;
import com.elverel.core.encryption.EncryptionAlgorithmSelector;
import com.elverel.core.encryption.IAssetKeyMetaDataDao;
import com.elverel.core.encryption.KeychainReencryptionRunner;
import com.elverel.domain.content.IReencryptable;
import com.elverel.domain.export.IExportableTypeDao;
import com.elverel.domain.export.entity.ExportableColumnTransformation;
import com.elverel.domain.export.modifiers.IColumnTransformationHelper;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * ColumnTransformationHelperFactory injects this bean by the "ReEncryption" qualifier and
 * registers it for the ReEncrypt operation.
 */
@Component
@Qualifier("ReEncryption")
public class ReencryptionColumnTransformationHelper implements IColumnTransformationHelper {

    private IAppConfig m_app;
    private IExportableTypeDao m_exportableTypeDao;
    private EncryptionAlgorithmSelector m_algorithmSelector;
    /**
     * onImport reads the current key from this DAO, and each call also passes it into the
     * AssetKeyMetaDataFixedDefault it builds.
     */
    private IAssetKeyMetaDataDao m_assetKeyMetaDataNoCache;

    /**
     * All ten share the IReencryptable type and are passed to KeychainReencryptionRunner by
     * position, so two swapped arguments would still compile.
     */
    private final IReencryptable m_datasource;
    private final IReencryptable m_flow;
    private final IReencryptable m_systemUser;
    private final IReencryptable m_managedKeychain;
    private final IReencryptable m_workbook;
    private final IReencryptable m_analyticsExtensionsConfig;
    private final IReencryptable m_internalCredential;
    private final IReencryptable m_publishedConnectionRevision;
    private final IReencryptable m_siteKeychain;
    private final IReencryptable m_keychainEntry;

    /**
     * Each IReencryptable parameter is chosen by its qualifier, because Spring cannot tell beans
     * of the same type apart by type alone.
     */
    @Autowired
	public ReencryptionColumnTransformationHelper(final IAppConfig mApp,
			final IExportableTypeDao mExportableTypeDao, final EncryptionAlgorithmSelector mAlgorithmSelector,
			final IAssetKeyMetaDataDao mAssetKeyMetaDataNoCache,
			@Qualifier("reencryptableDatasource") final IReencryptable mDatasource,
			@Qualifier("reencryptableFlow") final IReencryptable mFlow,
			@Qualifier("reencryptableSystemUser") final IReencryptable mSystemUser,
			@Qualifier("reencryptableManagedKeychain") final IReencryptable mManagedKeychain,
			@Qualifier("reencryptableWorkbook") final IReencryptable mWorkbook,
			@Qualifier("reencryptableAnalyticsExtensionsConfig")final IReencryptable mAnalyticsExtensionsConfig,
			@Qualifier("reencryptableInternalCredential") final IReencryptable mInternalCredential,
			@Qualifier("reencryptablePublishedConnectionRevision")final IReencryptable mPublishedConnectionRevision,
			@Qualifier("reencryptableSiteKeychain") final IReencryptable mSiteKeychain,
			@Qualifier("reencryptableKeychainEntry") final IReencryptable mKeychainEntry) {
		this.m_app = mApp;
		this.m_exportableTypeDao = mExportableTypeDao;
        this.m_algorithmSelector = mAlgorithmSelector;
        this.m_assetKeyMetaDataNoCache = mAssetKeyMetaDataNoCache;

        this.m_datasource = mDatasource;
        this.m_flow = mFlow;
        this.m_systemUser = mSystemUser;
        this.m_managedKeychain = mManagedKeychain;
        this.m_workbook = mWorkbook;
        this.m_analyticsExtensionsConfig = mAnalyticsExtensionsConfig;
        this.m_internalCredential = mInternalCredential;
        this.m_publishedConnectionRevision = mPublishedConnectionRevision;
        this.m_siteKeychain = mSiteKeychain;
        this.m_keychainEntry = mKeychainEntry;
	}

    @Override
    public void onExport(String exportSchema, ExportableColumnTransformation transformableColumn) {
        try {
            // Export runs with the legacy key metadata as its key.
            this.importOrExport(exportSchema, EncryptedAttributesService.LEGACY_ASSET_KEY_META_DATA);
        } catch (Exception e) {
            // The message includes the cause's toString, and the cause itself is kept on the
            // exception.
            throw new TableauRuntimeException("export failed " + e, new ServerStatusInfo(new TableauErrorCode(-878961697), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    @Override
    public void onImport(String importSchema, ExportableColumnTransformation transformableColumn) {
        try {
            // The current key is read each time onImport runs, not once at construction.
            this.importOrExport(importSchema, m_assetKeyMetaDataNoCache.getCurrentKey());
        } catch (Exception e) {
            throw new TableauRuntimeException("import failed", new ServerStatusInfo(new TableauErrorCode(424402478), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    private void importOrExport(String schema, AssetKeyMetaData currentKey) {
        // Built on every call, so export and import each get metadata fixed to their own key.
        IAssetKeyMetaDataDao cachedMetaData = new AssetKeyMetaDataFixedDefault(currentKey, m_assetKeyMetaDataNoCache);

        // changeSchemaSearchPath returns the path that was active before the switch, which is kept
        // for the restore; the switch happens before the try, so if it fails there is nothing to
        // restore.
        String currentSchema = m_exportableTypeDao.changeSchemaSearchPath(schema);

        try {
            EncryptedAttributesService encryptionService = new EncryptedAttributesService(m_algorithmSelector, cachedMetaData, m_app, null);
            KeychainReencryptionRunner keychainReencrypter = new KeychainReencryptionRunner(encryptionService, m_app,
            		this.m_datasource, this.m_flow,
            		this.m_systemUser, this.m_managedKeychain,
            		this.m_workbook, this.m_analyticsExtensionsConfig,
            		this.m_internalCredential, this.m_publishedConnectionRevision,
            		this.m_siteKeychain, this.m_keychainEntry);
            // Runs against whichever schema the search path now points at, which is the schema
            // passed in.
            keychainReencrypter.runKeychainReencryption();
        } finally {
            // Restoring in finally puts the original search path back even when re-encryption
            // throws, so later queries do not run against the export or import schema.
            m_exportableTypeDao.changeSchemaSearchPath(currentSchema);
        }
    }
}

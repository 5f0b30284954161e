/*
 * Decides, for one site, whether the new extract storage, its migration job and skipping backup
 * data are turned on. Each site check goes through getFeatureFlag. A static override wins first.
 * On-prem installs then read a flag from app config. Other installs ask the online feature
 * service, keyed by the site's luid. The static overrides are shared by every instance, and
 * setOverridesForTesting swaps them in. Closing the RestoreOverrides it returns puts the earlier
 * values back, so try-with-resources blocks can nest.
 */
package com.elverel.domain.extracts.storage;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@VisibleForTesting
public class ExtractStorageConfigurationService implements IExtractStorageConfigurationService {
    private final Logger m_logger = LoggerFactory.getLogger( ExtractStorageConfigurationService.class );
    /**
     * Keys given to the online feature service, used only when the install is not on-prem.
     */
    private static final String LD_NEW_STORAGE = "hyper.new_storage.enabled";
    private static final String LD_NEW_STORAGE_MIGRATION_JOB = "hyper.new_storage.migration_job.enabled";
    private static final String LD_NEW_STORAGE_NO_BACKUP = "hyper.new_storage.no_backup";
    /**
     * Flag names read from app config, used on-prem and by isMigrationFeatureFlagEnabled.
     */
    private static final String FF_NEW_STORAGE = "Hyper_NewStorage";
    private static final String FF_NEW_STORAGE_MIGRATION_JOB = "Hyper_NewStorageMigrationJob";
    private static final String FF_NEW_STORAGE_NO_BACKUP = "Hyper_NewStorageNoBackup";

    private final IAppConfig m_appConfig;
    private final IOnlineFeatureService m_onlineFeatureService;
    private final ISiteService m_siteService;

    /**
     * Null means no override, so the normal lookup runs. Because these fields are static, a value
     * set here affects every instance of the service.
     */
    private static Boolean s_newStorageEnabledOverride;
    private static Boolean s_newStorageMigrationJobEnabledOverride;
    private static Boolean s_noBackupDataOverride;

    @Autowired
    ExtractStorageConfigurationService(
            IAppConfig appConfig,
            IOnlineFeatureService onlineFeatureService,
            ISiteService siteService
    ) {
        m_appConfig = appConfig;
        m_onlineFeatureService = onlineFeatureService;
        m_siteService = siteService;
    }

    /**
     * Holds the override values that were in place before a setOverridesForTesting call, so
     * closing it reinstates them. For example, start from all nulls and set (true, false, null):
     * the returned object holds (null, null, null), and close() clears the overrides again.
     */
    public static final class RestoreOverrides implements AutoCloseable {
        private final Boolean m_newStorageEnabled;
        private final Boolean m_newStorageMigrationJobEnabled;
        private final Boolean m_noBackupData;

        private RestoreOverrides(Boolean newStorageEnabled, Boolean newStorageMigrationJobEnabled, Boolean noBackupData) {
            m_newStorageEnabled = newStorageEnabled;
            m_newStorageMigrationJobEnabled = newStorageMigrationJobEnabled;
            m_noBackupData = noBackupData;
        }

        @Override
        public void close() {
            setOverridesForTesting(m_newStorageEnabled, m_newStorageMigrationJobEnabled, m_noBackupData);
        }
    }

    /**
     * The old values are captured before any field is assigned. Nested calls therefore restore
     * correctly only when closed in reverse order.
     */
    public static RestoreOverrides setOverridesForTesting(Boolean newStorageEnabled, Boolean newStorageMigrationJobEnabled, Boolean noBackupData) {
        RestoreOverrides r = new RestoreOverrides(s_newStorageEnabledOverride, s_newStorageMigrationJobEnabledOverride, s_noBackupDataOverride);
        s_newStorageEnabledOverride = newStorageEnabled;
        s_newStorageMigrationJobEnabledOverride = newStorageMigrationJobEnabled;
        s_noBackupDataOverride = noBackupData;
        return r;
    }

    /**
     * Both properties must be false to count as on-prem; if either is true, lookups go to the
     * online feature service.
     */
    private boolean isOnPrem() {
        return !m_appConfig.getBool( "saas.enabled" ) &&
               !m_appConfig.getBool( "public.enabled" );
    }

    /**
     * Order of precedence: a non-null override, then the app config flag on-prem, then the online
     * evaluation for the site.
     */
    private boolean getFeatureFlag(int siteId, Boolean override, String onPremFeatureFlag, String launchDarklyFeatureFlag) {
        if (override != null) {
            m_logger.debug("FF {} override={}", onPremFeatureFlag, override);
            return override;
        }

        if (isOnPrem()) {
            boolean ffEnabled = FeatureFlags.isFeatureFlagSet(m_appConfig,onPremFeatureFlag);
            m_logger.debug("FF {}={}", onPremFeatureFlag, ffEnabled);
            return ffEnabled;
        }

        // The site is only looked up off-prem, and its luid is the key for the evaluation; false
        // is passed as the default result.
        final ISite site = m_siteService.getSite(siteId);
        final boolean ldEnabled = m_onlineFeatureService.getTreatmentBooleanWithDefault(launchDarklyFeatureFlag, null,  site.getLuid(), false);
        m_logger.debug("LD siteId={} {}={}", siteId, launchDarklyFeatureFlag, ldEnabled );
        return ldEnabled;
    }
    /**
     * Takes no site and never asks the online service. It returns the override when one is set, or
     * else the app config flag, even on hosted installs.
     */
    public boolean isMigrationFeatureFlagEnabled() {
        if (s_newStorageMigrationJobEnabledOverride != null) {
            return s_newStorageMigrationJobEnabledOverride;
        } else {
            return FeatureFlags
                    .isFeatureFlagSet(m_appConfig, FF_NEW_STORAGE_MIGRATION_JOB);
        }
    }

    @Override
    public boolean isNewStorageEnabled(int siteId) {
        return getFeatureFlag(siteId, s_newStorageEnabledOverride, FF_NEW_STORAGE, LD_NEW_STORAGE);
    }

    public boolean isNewStorageMigrationJobEnabled(int siteId) {
        return getFeatureFlag(siteId, s_newStorageMigrationJobEnabledOverride, FF_NEW_STORAGE_MIGRATION_JOB, LD_NEW_STORAGE_MIGRATION_JOB);
    }

    @Override
    public boolean shouldSaveBackupData( int siteId ) {
        // The flag says "no backup", so the result is inverted: with the no-backup override set to
        // true, this returns false.
        return !getFeatureFlag(siteId, s_noBackupDataOverride, FF_NEW_STORAGE_NO_BACKUP, LD_NEW_STORAGE_NO_BACKUP);
    }
}

/*
 * Decides, per site, whether two geocoding storage features are on: new storage for custom
 * geocoding and the storage migration job. Both public checks pass their flag names and their
 * static override to getFeatureFlag. That method returns the override when one is set. Otherwise,
 * on-prem installs read a flag from app config, and other installs look up the site and ask the
 * online feature service. The overrides are static, so they are shared across instances, and are
 * swapped through setOverridesForTesting.
 */
package com.elverel.resource.maps;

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
public class GeocodingConfigurationService implements IGeocodingConfigurationService
{
    private static final String FF_CUSTOM_GEOCODING_NEW_STORAGE = "GeocodingS3StorageForCustomGeocoding";
    private static final String LD_CUSTOM_GEOCODING_NEW_STORAGE = "maps.hyper_storage.custom_geocoding.enabled";

    private static final String FF_GEOCODING_MIGRATION_JOB = "GeocodingS3StorageMigrationJob";
    private static final String LD_GEOCODING_MIGRATION_JOB = "maps.hyper_storage.geocoding_migration_job.enabled";

    /**
     * Null means no override; a non-null value wins over every other source for all instances in
     * the JVM.
     */
    private static Boolean s_newCustomStorageEnabledOverride;
    private static Boolean s_migrationJobEnabledOverride;

    private final IAppConfig m_appConfig;
    private final IOnlineFeatureService m_onlineFeatureService;
    private final ISiteService m_siteService;
    private final Logger m_logger = LoggerFactory.getLogger(GeocodingConfigurationService.class);

    @Autowired
    GeocodingConfigurationService(IAppConfig appConfig,
                                  IOnlineFeatureService onlineFeatureService,
                                  ISiteService siteService)
    {
        this.m_appConfig = appConfig;
        this.m_onlineFeatureService = onlineFeatureService;
        this.m_siteService = siteService;
    }

    /**
     * Holds the override values that were in place before a swap, so closing it puts them back;
     * this fits try-with-resources and lets swaps nest.
     */
    public static final class RestoreOverrides implements AutoCloseable
    {
        private final Boolean m_newCustomStorageEnabled;
        private final Boolean m_migrationJobEnabled;

        private RestoreOverrides(Boolean newCustomStorageEnabled, Boolean migrationJobEnabled)
        {
            m_newCustomStorageEnabled = newCustomStorageEnabled;
            m_migrationJobEnabled = migrationJobEnabled;
        }

        @Override
        public void close()
        {
            GeocodingConfigurationService.setOverridesForTesting(m_newCustomStorageEnabled, m_migrationJobEnabled);
        }
    }

    /**
     * For example, with no overrides set, calling (true, null) enables the custom storage
     * override, and closing the result sets both back to null.
     */
    public static RestoreOverrides setOverridesForTesting(Boolean newCustomStorageEnabled, Boolean migrationJobEnabled)
    {
        RestoreOverrides restore = new RestoreOverrides(s_newCustomStorageEnabledOverride, s_migrationJobEnabledOverride);
        GeocodingConfigurationService.s_newCustomStorageEnabledOverride = newCustomStorageEnabled;
        GeocodingConfigurationService.s_migrationJobEnabledOverride = migrationJobEnabled;
        return restore;
    }

    private boolean isOnPrem()
    {
        // Counts as on-prem only when both saas.enabled and public.enabled are false; if either is
        // true, the online feature service decides.
        return !this.m_appConfig.getBool("saas.enabled") && !this.m_appConfig.getBool("public.enabled");
    }

    /**
     * Find feature flag value
     *
     * A non-null override (isFeatureEnabledOverride), set for testing, takes precedence over the feature system.
     */
    private boolean getFeatureFlag(int siteId, String ffName, String ldName, Boolean isFeatureEnabledOverride)
    {
        if (isFeatureEnabledOverride != null)
        {
            this.m_logger.debug("FF {} override={}", ffName, isFeatureEnabledOverride);
            return isFeatureEnabledOverride;
        }

        if (this.isOnPrem())
        {
            // On-prem uses only the ffName; the ldName is ignored on this path.
            boolean isFeatureEnabled = FeatureFlags.isFeatureFlagSet(this.m_appConfig, ffName);
            this.m_logger.debug("FF {}={}", ffName, isFeatureEnabled);
            return isFeatureEnabled;
        }

        // The online path needs the site's luid, so the site is fetched first; the treatment falls
        // back to false.
        ISite site = this.m_siteService.getSite(siteId);
        boolean isFeatureEnabled = this.m_onlineFeatureService.getTreatmentBooleanWithDefault(ldName, null, site.getLuid(), false);
        this.m_logger.debug("LD siteId={} {}={}", siteId, ldName, isFeatureEnabled);
        return isFeatureEnabled;
    }

    @Override
    public boolean isNewStorageForCustomGeocodingEnabled(int siteId)
    {
        return getFeatureFlag(siteId, FF_CUSTOM_GEOCODING_NEW_STORAGE, LD_CUSTOM_GEOCODING_NEW_STORAGE, s_newCustomStorageEnabledOverride);
    }

    public boolean isNewStorageMigrationJobEnabled(int siteId)
    {
        return getFeatureFlag(siteId, FF_GEOCODING_MIGRATION_JOB, LD_GEOCODING_MIGRATION_JOB, s_migrationJobEnabledOverride);
    }
}

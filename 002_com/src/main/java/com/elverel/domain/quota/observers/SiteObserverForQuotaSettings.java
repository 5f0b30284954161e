/*
 * Keeps stored storage limits in step with site change notifications. A DELETE notification
 * removes all quota information for the site's LUID. Any other change type re-syncs two limits
 * keyed by that LUID: the site storage limit, taken from the new site state, and the personal
 * space limit, read from site settings as the site's service process user. Each limit is set with
 * the current time when a value exists and deleted when it does not.
 */
package com.elverel.domain.quota.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.quota.interfaces.IQuotaService;
import com.elverel.domain.quota.interfaces.QuotaDefinition;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.service.observers.ISiteChangeMetadata;
import com.elverel.domain.site.service.observers.ISiteChangesObserver;
import com.elverel.domain.site.service.observers.SiteChangeTypes;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A class that is responsible to create and delete quota settings for sites
 */
@Component
@UseDelayedInstantiationProxy(justification = "Used service requires IQuotaService to be wired in")
public class SiteObserverForQuotaSettings implements ISiteChangesObserver
{
    /**
     * Used to log messages.
     */
    private Logger m_logger = LoggerFactory.getLogger(SiteObserverForQuotaSettings.class);

    /**
     * The service for managing quota settings
     */
    private final IQuotaService m_quotaService;

    /**
     * The service for all feature related activity.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * The service for fetching site settings
     */
    private final ISiteSettingsService m_siteSettingsService;

    /**
     * Authorization service that can be used to determine what the user can access.
     */
    private final IAuthorizationService m_authorizationService;

    /**
     * Each namespace and name pair builds the QuotaDefinition used by both the set call and the
     * delete call for one quota, so the two calls must keep using the same pair.
     */
    private final static String SITE_STORAGE_QUOTA_NAMESPACE = "SiteService";

    private final static String SITE_STORAGE_QUOTA_NAME = "StorageQuotaPerSite";

    private final static String PERSONAL_SPACE_STORAGE_QUOTA_NAMESPACE = "PersonalSpaceService";

    private final static String PERSONAL_SPACE_STORAGE_QUOTA_NAME = "StorageQuotaPerPersonalSpace";


    /**
     * Creates a new instance of the {@code SiteObserverForQuotaSettings} class.
     *
     * @param quotaService The service that can be used to set quota.
     */
    @Autowired
    public SiteObserverForQuotaSettings(final IQuotaService quotaService,
                                        final IFeatureActivationService featureActivationService,
                                        final ISiteSettingsService siteSettingsService,
                                        final IAuthorizationService authorizationService)
    {
        m_quotaService = quotaService;
        m_featureActivationService = featureActivationService;
        m_siteSettingsService = siteSettingsService;
        m_authorizationService = authorizationService;
    }

    @Override
    public void notify(ISiteChangeMetadata siteChangeMetadata) {
        // The action type is checked here because a null type would otherwise fail the DELETE test
        // and be handled as an update.
        Objects.requireNonNull(siteChangeMetadata, "siteChangeMetadata is null");
        Objects.requireNonNull(siteChangeMetadata.getActionType(), "site change type is null");

        // Only DELETE reads the old site state, and every other type reads the new one.
        // Optional.get() throws if the state it reads is absent.
        if(siteChangeMetadata.getActionType() == SiteChangeTypes.DELETE)
        {
            m_logger.debug("{} notification received for: {}", siteChangeMetadata.getActionType(), siteChangeMetadata.getOldSiteState().get().getLuid());
            deleteQuotas(siteChangeMetadata);
        }
        else{
            m_logger.debug("{} notification received for: {}", siteChangeMetadata.getActionType(), siteChangeMetadata.getNewSiteState().get().getLuid());
            // Both updates run on every non-delete change, even when no quota field changed. Each
            // run rewrites the limit with a fresh timestamp.
            updateSiteQuotas(siteChangeMetadata);
            updatePersonalSpaceQuota(siteChangeMetadata);
        }
    }

    private void deleteQuotas(ISiteChangeMetadata siteChangeMetadata)
    {
        final String siteLuid = siteChangeMetadata.getOldSiteState().get().getLuid();
        m_quotaService.deleteAllQuotaInfoForSite(siteLuid);
    }

    private void updateSiteQuotas(ISiteChangeMetadata siteChangeMetadata)
    {
        final String siteLuid = siteChangeMetadata.getNewSiteState().get().getLuid();
        // The enabled flag alone chooses set or delete. For example, enabled with a storage quota
        // of 1000 sets a limit of 1000. Disabled deletes the limit whatever getStorageQuota
        // returns.
        final boolean isSiteStorageQuotaEnabled = siteChangeMetadata.getNewSiteState().get().isStorageQuotaEnabled();
        final QuotaDefinition quotaDefinition = new QuotaDefinition(SITE_STORAGE_QUOTA_NAMESPACE, SITE_STORAGE_QUOTA_NAME);

        if(isSiteStorageQuotaEnabled)
        {
            long siteStorageQuota = siteChangeMetadata.getNewSiteState().get().getStorageQuota();
            // The time is passed as milliseconds since the epoch, from Date.getTime().
            final Date timestamp = new Date();
            m_quotaService.setStorageQuotaLimit(siteLuid, quotaDefinition, siteStorageQuota, timestamp.getTime());
        }
        else
        {
            m_quotaService.deleteStorageQuotaLimit(siteLuid, quotaDefinition);
        }
    }

    private void updatePersonalSpaceQuota(ISiteChangeMetadata siteChangeMetadata)
    {
        final int siteId = siteChangeMetadata.getNewSiteState().get().getId();
        final String siteLuid = siteChangeMetadata.getNewSiteState().get().getLuid();
        // Settings are read as the service process user of the target site, found by its numeric
        // id, while the quota entries below are keyed by the site's LUID.
        IAuthenticatedUser spUserOnTargetSite = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        Long personalSpaceStorageQuota = m_siteSettingsService.getPersonalSpaceStorageQuota(spUserOnTargetSite);
        final QuotaDefinition quotaDefinition = new QuotaDefinition(PERSONAL_SPACE_STORAGE_QUOTA_NAMESPACE, PERSONAL_SPACE_STORAGE_QUOTA_NAME);

        // A null setting means no personal space quota, so the stored limit is deleted. Any
        // non-null value, including 0, is stored as the limit.
        if(personalSpaceStorageQuota != null)
        {
            final Date timestamp = new Date();
            m_quotaService.setStorageQuotaLimit(siteLuid, quotaDefinition, personalSpaceStorageQuota, timestamp.getTime());
        }
        else
        {
            m_quotaService.deleteStorageQuotaLimit(siteLuid, quotaDefinition);
        }
    }
}

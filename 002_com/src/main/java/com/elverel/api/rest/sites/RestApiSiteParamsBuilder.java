package com.elverel.api.rest.sites;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiContentAdminMode;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class captures the logic required for creating and updating sites via the REST API.  Some of the logic
 * in the class is specific to a particular version of the API.  For these cases it must ensure that even
 * if the value is provided we still honor the correct behavior of the API.
 *
 * DO NOT use this builder if your changes are dependent on site or components calling site params
 * outside of the rest api. This builder is designed specifically for the REST API;
 */
public class RestApiSiteParamsBuilder extends SiteParams.SiteParametersBuilder
{
    private final Logger m_logger = LoggerFactory.getLogger(RestApiSiteParamsBuilder.class);
    private final IAppConfig m_appConfig;
    private final IAdminService m_adminService;

    RestApiSiteParamsBuilder(final IAppConfig appConfig, final IAdminService adminService)
    {
        m_appConfig = appConfig;
        m_adminService = adminService;
    }

    /**
     * When creating new site we must populate the standard creation params from the request body.
     */
    SiteParams constructSiteParams
    (
        final RestApiVersion apiVersion,
        final SiteType requestPayload
    )
    {
        // Required.
        withSiteName(requestPayload.getName())
            .withUrlNamespace(requestPayload.getContentUrl())
            .withLuid(requestPayload.getId());

        // Fields that are <= required version get defaults.
        setAdminMode(requestPayload.getAdminMode());
        setUserQuota(requestPayload.getUserQuota());
        setStorageQuota(requestPayload.getStorageQuota());
        setRevisionHistoryEnabled(apiVersion, requestPayload.isRevisionHistoryEnabled());
        setContentVersionLimit(apiVersion, requestPayload.getRevisionLimit());
        setGuestAccessEnabled(requestPayload.isGuestAccessEnabled());
        setCacheWarmupEnabled(apiVersion, requestPayload.isCacheWarmupEnabled());

        // Create passes no existing site, so the branch that keeps existing capacities is never
        // taken here.
        setLicenseCapacityIfNeeded(apiVersion, requestPayload, null);
        setSchedulingFlowsEnabled(apiVersion, requestPayload.isSchedulingFlowsEnabled(), null);
        setEditingFlowsEnabled(apiVersion, requestPayload.isEditingFlowsEnabled());
        setSiteInviteEmailEnabled(apiVersion, requestPayload.isSiteInviteEmailEnabled(), null);
        setExtractEncryptionMode(apiVersion, requestPayload.getExtractEncryptionMode());
        setIdentityBasedActivationEnabled(apiVersion, requestPayload.isLoginBasedLicenseManagementEnabled());
        setCatalogingEnabled(apiVersion, requestPayload.isCatalogingEnabled());
        setRunNowEnabled(requestPayload.isRunNowEnabled());
        // A new site gets web authoring when the payload omits it or the version is below 3.8.
        setWebAuthoringEnabled(apiVersion, requestPayload.isAuthoringEnabled(), true); // webAuthoring defaults to true for new sites
        // A null default means a new site gets no reply-to address unless the payload enables one
        // and supplies it.
        setCustomEmail(apiVersion, requestPayload, null);
        setCustomEmailFooter(apiVersion, requestPayload, null);
        // The payload values are passed as they are, including null. No value from the existing
        // site is used as a fallback here, on either create or update.
        setAutoSuspendRefreshSettings(apiVersion, requestPayload);

        return build();
    }

    /**
     * When updating a site the user provides us a payload from which to update
     * all site attributes.  We need to allow that payload to use original site attributes if
     * the refresh payload does not provide that argument.  The incoming payload could be defaulted
     * by marshalling so we must find out when it is new value or old value.
     */
    SiteParams constructSiteParams
    (
        final IAuthenticatedUser authUser,
        final RestApiVersion apiVersion,
        final ISite site,
        final SiteType requestPayload,
        final boolean oldSiteSchedulingFlowsEnabledSetting,
        final boolean oldCatalogingEnabledSetting
    )
    {
        // hasValue treats blank or whitespace-only text as absent, so such a name, content URL or
        // id falls back to the site's value.
        final String name = (hasValue(requestPayload.getName())) ? requestPayload.getName() : site.getName();
        final String contentUrl = (hasValue(requestPayload.getContentUrl())) ? requestPayload.getContentUrl() : site.getUrlNamespace();
        final String luid = (hasValue(requestPayload.getId())) ? requestPayload.getId() : site.getLuid();
        this.withLuid(luid);
        setUserQuota(requestPayload.getUserQuota(), site);
        setAdminMode(requestPayload.getAdminMode(), site);
        setStorageQuota(requestPayload.getStorageQuota(), site);
        setCacheWarmupEnabled(apiVersion, requestPayload.isCacheWarmupEnabled(), site);
        setGuestAccessEnabled(requestPayload.isGuestAccessEnabled(), site);
        setRevisionHistoryEnabled(apiVersion, requestPayload.isRevisionHistoryEnabled(), site);
        setContentVersionLimit(apiVersion, requestPayload.getRevisionLimit(), site);

        setLicenseCapacityIfNeeded(apiVersion, requestPayload, site);
        // The old setting arrives as a primitive, so it is never null. Update therefore always
        // sets scheduling flows.
        setSchedulingFlowsEnabled(apiVersion, requestPayload.isSchedulingFlowsEnabled(), oldSiteSchedulingFlowsEnabledSetting);
        // These three setters have no site fallback. When the field is omitted or the version is
        // too old, nothing is set, so the builder keeps whatever it already holds.
        setEditingFlowsEnabled(apiVersion, requestPayload.isEditingFlowsEnabled());
        setSiteInviteEmailEnabled(apiVersion, requestPayload.isSiteInviteEmailEnabled(), site);
        setExtractEncryptionMode(apiVersion, requestPayload.getExtractEncryptionMode());
        setIdentityBasedActivationEnabled(apiVersion, requestPayload.isLoginBasedLicenseManagementEnabled());
        setCatalogingEnabled(apiVersion, requestPayload.isCatalogingEnabled(), oldCatalogingEnabledSetting);
        setRunNowEnabled(requestPayload.isRunNowEnabled(), site);
        setWebAuthoringEnabled(apiVersion, requestPayload.isAuthoringEnabled(), site);
        setCustomEmail(apiVersion, requestPayload, site.getCustomReplyToEmail());
        setCustomEmailFooter(apiVersion, requestPayload, site.getCustomEmailFooter());
        setAutoSuspendRefreshSettings(apiVersion, requestPayload);

        // preserve the site's current metrics enabled setting.
        final boolean isMetricsEnabled = site.isMetricsEnabled();

        // name and content url come from the payload, or from the existing site when not provided.
        this.withSiteName(name)
            .withUrlNamespace(contentUrl)
            .withMetricsEnabled(isMetricsEnabled);

        return build();
    }

    /**
     * The payload value is written directly, so an omitted value writes null.
     */
    private void setGuestAccessEnabled(Boolean guestAccessEnabled)
    {
        this.withGuestAccessEnabled(guestAccessEnabled);
    }

    /**
     * An omitted value keeps the site's current guest access setting.
     */
    private void setGuestAccessEnabled(Boolean guestAccessEnabled, ISite site)
    {
        final boolean defaultGuestAccessEnabled = site.isGuestAccessEnabled();
        if (isNotNull(guestAccessEnabled))
        {
            this.withGuestAccessEnabled(guestAccessEnabled);
        }
        else
        {
            this.withGuestAccessEnabled(defaultGuestAccessEnabled);
        }
    }

    /**
     * Cache warmup is only set from the payload for versions >= 2.5.
     */
    private void setCacheWarmupEnabled(RestApiVersion apiVersion, Boolean cacheWarmupEnabled)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_5) && isNotNull(cacheWarmupEnabled))
        {
            this.withCacheWarmupEnabled(cacheWarmupEnabled);
        }
    }

    /**
     * Below 2.5, or when the value is omitted, the site's current setting is kept.
     */
    private void setCacheWarmupEnabled(RestApiVersion apiVersion, Boolean cacheWarmupEnabled, ISite site)
    {
        final boolean defaultCacheWarmupEnabled = site.isCacheWarmupEnabled();
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_5) && isNotNull(cacheWarmupEnabled))
        {
            this.withCacheWarmupEnabled(cacheWarmupEnabled);
        }
        else
        {
            this.withCacheWarmupEnabled(defaultCacheWarmupEnabled);
        }
    }

    /**
     * Send an email when a user is invited.
     */
    private void setSiteInviteEmailEnabled(RestApiVersion apiVersion, Boolean siteInviteEmailEnabled, ISite site)
    {
        // On create the site is null, so an omitted value or a version below 3.3 sets nothing.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3) && isNotNull(siteInviteEmailEnabled))
        {
            this.withSiteInviteEmailEnabled(siteInviteEmailEnabled);
        }
        else if (site != null)
        {
            final boolean defaultSiteInviteEmailEnabled = site.isSiteInviteEmailEnabled();
            this.withSiteInviteEmailEnabled(defaultSiteInviteEmailEnabled);
        }
    }

    /**
     * Scheduling and subscriptions for site.
     */
    private void setSchedulingFlowsEnabled(RestApiVersion apiVersion, Boolean schedulingFlowsEnabled, Boolean oldSiteSchedulingFlowsEnabledSetting)
    {
        // Create passes null here, so nothing is set when the value is omitted.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3) && isNotNull(schedulingFlowsEnabled))
        {
            this.withSchedulingFlowsEnabled(schedulingFlowsEnabled);
        }
        else if (isNotNull(oldSiteSchedulingFlowsEnabledSetting))
        {
            this.withSchedulingFlowsEnabled(oldSiteSchedulingFlowsEnabledSetting);
        }
    }

    /**
     * webEditing site setting, only applied for REST API versions >= 3.10.
     */
    private void setEditingFlowsEnabled(RestApiVersion apiVersion, Boolean editingFlowsEnabled)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_10) && isNotNull(editingFlowsEnabled))
        {
            this.withWebEditingEnabled(editingFlowsEnabled);
        }
    }

    /**
     * Extract encryption mode.
     */
    private void setExtractEncryptionMode(RestApiVersion apiVersion, String extractEncryptionMode)
    {
        // An empty or null mode is ignored. DISABLED is always accepted. Any other mode is
        // rejected while extract encryption is off on the server.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3) && !Strings.isNullOrEmpty(extractEncryptionMode))
        {
            final ExtractEncryptionMode mode = ExtractEncryptionMode.fromApiName(extractEncryptionMode);
            if (mode != ExtractEncryptionMode.DISABLED && !m_adminService.isExtractEncryptionEnabled())
            {
                throw new BadRequestRestException("extract encryption is disabled",
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.extract_encryption_disabled");
            }
            this.withExtractEncryptionMode(mode);
        }
    }

    /**
     * Sets the content version history limit if the revision history limit param exists, if a revision history limit of -1 is provided then
     * return 'null' representing an unlimited revision history limit. If the param does not exist, use the setting from the config property
     * 'site.default.version_history_limit'.
     */
    private void setContentVersionLimit(RestApiVersion apiVersion, String revisionLimit)
    {
        final Integer contentVersionLimit;
        // When the version is below 2.3 or no value is given, the configured default replaces the
        // limit. Only the exact string "-1" means unlimited, which is stored as null.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3) && isNotNull(revisionLimit))
        {
            final boolean isUnlimited = revisionLimit.equals("-1");
            contentVersionLimit = isUnlimited ? null : Integer.parseInt(revisionLimit);
        }
        else
        {
            contentVersionLimit = m_appConfig.getInt("site.default.version_history_limit");
        }
        this.withContentVersionLimit(contentVersionLimit);
    }

    /**
     * Update content version limit.  If no value is provided in the payload, or for older versions, we
     * keep the site's current content version limit.
     */
    private void setContentVersionLimit(RestApiVersion apiVersion, String revisionLimit, ISite site)
    {
        // Update keeps the site's current limit, including a null that means unlimited, instead of
        // the configured default.
        final Integer defaultContentVersionLimit = site.getContentVersionLimit();
        final Integer contentVersionLimit;
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3) && isNotNull(revisionLimit))
        {
            final boolean isUnlimited = revisionLimit.equals("-1");
            contentVersionLimit = isUnlimited ? null : Integer.parseInt(revisionLimit);
        }
        else
        {
            contentVersionLimit = defaultContentVersionLimit;
        }
        this.withContentVersionLimit(contentVersionLimit);
    }

    /**
     * Sets the site attribute for revision history.  If the version history enabled param is NOT provided, then
     * use the configured default value (false if not configured).
     */
    private void setRevisionHistoryEnabled(RestApiVersion apiVersion, Boolean revisionHistoryEnabled)
    {
        // Below 2.3, or when the value is omitted, the configured default is used. If that setting
        // is absent, the default is false.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3) && isNotNull(revisionHistoryEnabled))
        {
            this.withRevisionHistoryEnabled(revisionHistoryEnabled);
        }
        else
        {
            final Boolean defaultVersionHistoryEnabled = this.getDefaultVersionHistoryEnabled();
            this.withRevisionHistoryEnabled(defaultVersionHistoryEnabled);
        }
    }

    /**
     * Update site attribute for revision history.
     */
    private void setRevisionHistoryEnabled(RestApiVersion apiVersion, Boolean revisionHistoryEnabled, ISite site)
    {
        final boolean defaultVersionHistoryEnabled = site.isVersionHistoryEnabled();
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3) && isNotNull(revisionHistoryEnabled))
        {
            this.withRevisionHistoryEnabled(revisionHistoryEnabled);
        }
        else
        {
            this.withRevisionHistoryEnabled(defaultVersionHistoryEnabled);
        }
    }

    private Boolean getDefaultVersionHistoryEnabled()
    {
        // get the default version history enabled setting from the config, otherwise fall back to false;
        Boolean defaultVersionHistoryEnabled = m_appConfig.getBool("site.default.version_history_enabled");
        // An unset config value comes back null, so false is substituted to avoid writing null.
        if (defaultVersionHistoryEnabled == null)
        {   // if the config setting is not set, default to false.
            defaultVersionHistoryEnabled = false;
        }
        return defaultVersionHistoryEnabled;
    }

    /**
     * Handles setting storage quota for site create.
     * The incoming parameter will be represented in MB from the client, but the site params value is in bytes (a long).
     *
     * In the case that the incoming param is null, nothing is set and the builder's default is kept.
     */
    private void setStorageQuota(String storageQuota)
    {
        if (isNotNull(storageQuota))
        {
            this.withStorageQuota(RestApiUtils.convertMBToBytes(Long.parseLong(storageQuota)));
        }
    }

    /**
     * Handles updating a sites storage quota.
     */
    private void setStorageQuota(String storageQuotaParam, ISite site)
    {
        // The incoming parameter will be represented in MB from the client, but the site params value is in bytes (a long)
        final Long defaultStorageQuota = site.getStorageQuota();
        Long storageQuota;
        if (hasValue(storageQuotaParam))
        {
            try
            {
                final long parsedStorageQuota = Long.parseLong(storageQuotaParam);
                if (parsedStorageQuota == -1)
                {
                    m_logger.debug("Storage quota provided is '-1', the storage quota for site will now be removed.");
                    storageQuota = null;
                }
                else
                {
                    storageQuota = RestApiUtils.convertMBToBytes(parsedStorageQuota);
                }
            }
            catch (NumberFormatException e)
            {
                throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_SITE_UPDATE_VALUE,
                                                  "errors.bad_request.detail.invalid_storage_quota",
                                                  e,
                                                  storageQuotaParam);
            }
        }
        else
        {
            storageQuota = defaultStorageQuota;
        }
        this.withStorageQuota(storageQuota);
    }

    /**
     * In the case the incoming param is null, nothing is set and the builder's default user quota is kept.
     *
     */
    private void setUserQuota(String userQuota)
    {
        if (isNotNull(userQuota))
        {
            this.withUserQuota(Integer.parseInt(userQuota));
        }
    }

    /**
     * Reads the tier capacities from the existing site, not from the payload. On-premises with the
     * SiteQuota flag, the user quota is kept only while at least one of the three capacities is
     * null. When all three are set it becomes null.
     */
    private Integer getDefaultUserQuota(final ISite site)
    {
        final boolean isOnline = m_appConfig.getBool("saas.enabled");
        if (!isOnline && isSiteQuotaFeatureFlagEnabled())
        {
            // On prem, user quota gets replaced by site roles, only leave default max users:  User quota if site roles not specified
            if (site.getTierAuthorCapacity() == null || site.getTierBasicUserCapacity() == null || site.getTierInteractorCapacity() == null)
            {
                return site.getUserQuota();
            }
            else
            {
                // default to null user quota because site roles have been specified.
                return null;
            }
        }
        else
        {
            return site.getUserQuota();
        }
    }

    /**
     * Update user quota if such a value isn't provided in the payload.
     */
    private void setUserQuota(String userQuotaParam, ISite site)
    {
        // determine the default user quota value based on deployment type
        Integer defaultUserQuota = this.getDefaultUserQuota(site);
        Integer userQuota;
        if (hasValue(userQuotaParam))
        {
            try
            {
                final int parsedUserQuota = Integer.parseInt(userQuotaParam);
                if (parsedUserQuota == -1)
                {
                    m_logger.debug("User quota provided is '-1', the user quota for site will now be removed.");
                    userQuota = null;
                }
                else
                {
                    userQuota = parsedUserQuota;
                }
            }
            catch (NumberFormatException e)
            {
                m_logger.error("The user quota '" + userQuotaParam + "' provided is not a valid number");

                throw new BadRequestRestException(RestApiErrorResponseCode.INVALID_SITE_UPDATE_VALUE,
                                                  "errors.bad_request.detail.invalid_user_quota",
                                                  e,
                                                  userQuotaParam);
            }
        }
        else
        {
            userQuota = defaultUserQuota;
        }
        this.withUserQuota(userQuota);
    }

    /**
     * If admin mode is "ContentOnly" then site admins cannot add users.
     */
    private void setAdminMode(String adminMode)
    {
        // Only "ContentOnly" changes anything. Any other string, including unrecognized ones,
        // leaves the builder's default.
        if (isNotNull(adminMode))
        {
            final boolean isContentOnly = adminMode.equals(RestApiContentAdminMode.CONTENT_ONLY.toString());
            if (isContentOnly)
            {
                m_logger.debug("Setting create site param siteAdminsCanAddUsers to false.");
                this.withSiteAdminsCanAddUsers(false);
            }
        }
    }

    /**
     * Site admins can add users only when the content admin mode is "ContentAndUsers".
     */
    private void setAdminMode(String adminMode, ISite site)
    {
        ISite.ContentAdminMode contentAdminMode = site.getContentAdminMode();
        if (hasValue(adminMode))
        {
            final RestApiContentAdminMode parsedContentAdminMode = RestApiContentAdminMode.fromString(adminMode);
            if (parsedContentAdminMode == null)
            {
                throw new BadRequestRestException("The content admin mode must be 'ContentOnly' or 'ContentAndUsers'.", RestApiErrorResponseCode.INVALID_SITE_UPDATE_VALUE,
                                                  "errors.bad_request.detail.invalid_content_admin_mode",
                                                  adminMode);
            }
            contentAdminMode = parsedContentAdminMode.getContentAdminMode();
        }
        final boolean siteAdminsCanAddUsers = contentAdminMode == ISite.ContentAdminMode.CONTENT_AND_USERS;
        this.withSiteAdminsCanAddUsers(siteAdminsCanAddUsers);
    }

    private boolean isSiteQuotaFeatureFlagEnabled()
    {
        return FeatureFlags.isFeatureFlagSet(m_appConfig, "SiteQuota");
    }

    /**
     * Example: online at 2.7 gives true. On-premises with the SiteQuota flag gives false at 3.6
     * and true at 3.7. Without the flag, on-premises is always false.
     */
    private boolean isSiteQuotaEnabled(final RestApiVersion apiVersion)
    {
        // site quota is enabled for 2.7+ for SaaS, or via a feature flag specified for 3.7+ for either
        // online or on-premises
        return (apiVersion.isEqualToOrAfter(RestApiVersion.V2_7) && m_appConfig.getBool("saas.enabled"))
               || (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && (m_appConfig.getBool("saas.enabled") || isSiteQuotaFeatureFlagEnabled()));
    }

    /**
     * Only acts when isSiteQuotaEnabled. On an online update where the payload carries no
     * explorer, creator or viewer capacity and no user quota, the site's current capacities are
     * kept. Otherwise the three payload capacities are copied as given, so an omitted one becomes
     * null. On-premises updates always take the payload values.
     */
    private void setLicenseCapacityIfNeeded(final RestApiVersion apiVersion, final SiteType requestPayload, final ISite existingSite)
    {
        if (isSiteQuotaEnabled(apiVersion))
        {

            final boolean siteExists = existingSite != null;
            final boolean passedInCapacitiesAndUserQuotaAreNull = isAllNull(requestPayload.getTierExplorerCapacity(),
                                                                            requestPayload.getTierCreatorCapacity(),
                                                                            requestPayload.getTierViewerCapacity(),
                                                                            requestPayload.getUserQuota());

            // The user quota counts here too. An online update that sends only a user quota takes
            // this branch's else path and copies three null capacities.
            if (siteExists && passedInCapacitiesAndUserQuotaAreNull && m_appConfig.getBool("saas.enabled"))
            {
                this.withTierInteractorCapacity(existingSite.getTierInteractorCapacity()); // aka explorer capacity
                this.withTierAuthorCapacity(existingSite.getTierAuthorCapacity()); // aka creator capacity
                this.withTierBasicUserCapacity(existingSite.getTierBasicUserCapacity()); // aka viewer capacity
            }
            else if (m_appConfig.getBool("saas.enabled") || isSiteQuotaFeatureFlagEnabled())
            {
                this.withTierInteractorCapacity(requestPayload.getTierExplorerCapacity());
                this.withTierAuthorCapacity(requestPayload.getTierCreatorCapacity());
                this.withTierBasicUserCapacity(requestPayload.getTierViewerCapacity());
            }
            m_logger.debug("Input site parameters for site user quota and role capacity limitations: "
                           + "User quota is '{}', Creators is '{}', Explorers is '{}', Viewers  is '{}'",
                           requestPayload.getUserQuota(),
                           requestPayload.getTierCreatorCapacity(),
                           requestPayload.getTierExplorerCapacity(),
                           requestPayload.getTierViewerCapacity());
        }
    }

    /**
     * identityBasedActivationEnabled is supported for REST API versions >= 3.4.
     */
    private void setIdentityBasedActivationEnabled(final RestApiVersion apiVersion, final Boolean identityBasedActivationEnabled)
    {
        // Before 3.4 a supplied value is logged and dropped; the request is not rejected.
        if (isNotNull(identityBasedActivationEnabled))
        {
            if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_4))
            {
                this.withIdentityBasedActivationEnabled(identityBasedActivationEnabled);
            }
            else
            {
                m_logger.error("identityBasedActivationEnabled is dropped as unsupported version: " + apiVersion.toString());
            }
        }
    }

    private void setCatalogingEnabled(final RestApiVersion apiVersion, final Boolean catalogingEnabled)
    {
        this.setCatalogingEnabled(apiVersion, catalogingEnabled, null);
    }

    /**
     * catalogingEnabled is supported for REST API versions >= 3.5.
     */
    private void setCatalogingEnabled(final RestApiVersion apiVersion, final Boolean catalogingEnabled, final Boolean defaultCatalogingEnabled)
    {
        // The fallback applies only when a default is given. Create passes null, so an omitted
        // value leaves the builder untouched.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_5) && isNotNull(catalogingEnabled))
        {
            this.withCatalogingEnabled(catalogingEnabled);
        }
        else if (isNotNull(defaultCatalogingEnabled))
        {
            this.withCatalogingEnabled(defaultCatalogingEnabled);
        }
    }

    /**
     * The payload value is written directly, so an omitted value writes null.
     */
    private void setRunNowEnabled(final Boolean runNowEnabled)
    {
        this.withRunNowEnabled(runNowEnabled);
    }

    private void setRunNowEnabled(final Boolean runNowEnabled, final ISite site)
    {
        final boolean defaultRunNowEnabled = site.isRunNowEnabled();
        if (isNotNull(runNowEnabled))
        {
            this.withRunNowEnabled(runNowEnabled);
        }
        else
        {
            this.withRunNowEnabled(defaultRunNowEnabled);
        }
    }
    
    /**
     * Before 3.8 the payload value is ignored and the default is written.
     */
    private void setWebAuthoringEnabled(final RestApiVersion apiVersion, final Boolean webAuthoringEnabled, final boolean defaultWebAuthoringEnabled)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_8) && isNotNull(webAuthoringEnabled))
        {
            this.withWebAuthoringEnabled(webAuthoringEnabled);
        }
        else
        {
            this.withWebAuthoringEnabled(defaultWebAuthoringEnabled);
        }
    }

    private void setWebAuthoringEnabled(final RestApiVersion apiVersion, final Boolean webAuthoringEnabled, final ISite site)
    {
        setWebAuthoringEnabled(apiVersion, webAuthoringEnabled, site.isAuthoringEnabled());
    }

    /**
     * Three cases apply. If the feature is enabled (version 3.8 or later) and an address is given,
     * that address is used. If it is explicitly disabled, the address is cleared, whatever the
     * version. Otherwise the default is kept: when it is enabled but no address is given, when it
     * is enabled before 3.8, or when it is omitted.
     */
    private void setCustomEmail(final RestApiVersion apiVersion, final SiteType requestPayload, final String defaultCustomEmail)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_8) &&
            isNotNull(requestPayload.isCustomSubscriptionEmailEnabled()) &&
            requestPayload.isCustomSubscriptionEmailEnabled() &&
            requestPayload.getCustomSubscriptionEmail() != null)
        {
            this.withCustomReplyToEmail(requestPayload.getCustomSubscriptionEmail());
        }
        else if (isNotNull(requestPayload.isCustomSubscriptionEmailEnabled()) &&
                 !requestPayload.isCustomSubscriptionEmailEnabled())
        {
            this.withCustomReplyToEmail(null);
        }
        else
        {
            this.withCustomReplyToEmail(defaultCustomEmail);
        }
    }

    /**
     * Follows the same three cases as setCustomEmail. An explicit false clears the footer at any
     * version.
     */
    private void setCustomEmailFooter(final RestApiVersion apiVersion, final SiteType requestPayload, final String defaultCustomSubscriptionFooter)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_8) &&
            isNotNull(requestPayload.isCustomSubscriptionFooterEnabled()) &&
            requestPayload.isCustomSubscriptionFooterEnabled() &&
            requestPayload.getCustomSubscriptionFooter() != null)
        {
            this.withCustomEmailFooter(requestPayload.getCustomSubscriptionFooter());
        }
        else if (isNotNull(requestPayload.isCustomSubscriptionFooterEnabled()) &&
                 !requestPayload.isCustomSubscriptionFooterEnabled())
        {
            this.withCustomEmailFooter(null);
        }
        else
        {
            this.withCustomEmailFooter(defaultCustomSubscriptionFooter);
        }
    }

    private void setAutoSuspendRefreshSettings(final RestApiVersion apiVersion, final SiteType requestPayload)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9))
        {
            this.withAutoSuspendRefreshEnabled(requestPayload.isAutoSuspendRefreshEnabled());
            this.withAutoSuspendRefreshInactivityWindow(requestPayload.getAutoSuspendRefreshInactivityWindow());
        }
    }

    private static boolean isNotNull(final Boolean paramValue)
    {
        return paramValue != null;
    }

    /**
     * Blank text counts as absent here, while isNotNull treats "" as provided. Which check is used
     * decides whether empty input falls back or gets parsed.
     */
    private static boolean hasValue(final String paramValue)
    {
        return !StringUtils.isBlank(paramValue);
    }

    private static boolean isNotNull(String paramValue)
    {
        return paramValue != null;
    }

    /**
     * Returns true for an empty argument list or when every argument is null.
     */
    private static boolean isAllNull(final Object... objects)
    {
        for (Object object : objects)
        {
            if (object != null)
            {
                return false;
            }
        }

        return true;
    }
}

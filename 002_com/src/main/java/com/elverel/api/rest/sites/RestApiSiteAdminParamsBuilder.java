/*
 * Builds the SiteAdminSiteParams that a REST site request turns into, in one of two ways: for a
 * new site, or as a change set for an existing site. Each setting is resolved by a small helper.
 * The payload value wins when the request's API version is at or after the version the helper
 * checks and the value is present. Otherwise the helper falls back: on the create path to a fixed
 * constant or null, and on the update path to the existing site's stored value or to a value read
 * from the site settings service for the authenticated user. A few helpers also validate their
 * input and throw BadRequestRestException: extract encryption mode, time zone and personal space
 * storage quota. The builder keeps no state between calls apart from its injected services.
 */
package com.elverel.api.rest.sites;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.util.RestApiAskDataMode;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.FlowOutputSubscriptionSettings;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.SiteAdminSiteParams;
import com.elverel.domain.site.TimeZoneSetting;
import com.elverel.domain.site.UserVisibility;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only final collaborator references. Each call resolves settings from its arguments and
 * these services alone, and caches nothing from one request to the next.
 */
public class RestApiSiteAdminParamsBuilder {
    /**
     * Used only for debug output: the resolved subscriptions flag on the create path, and quota
     * removal on the update path.
     */
    private final Logger m_logger = LoggerFactory.getLogger(RestApiSiteAdminParamsBuilder.class);
    /**
     * Supplies the current values for the authenticated user's site on the update path. These
     * cover user visibility, request access, named sharing, personal space, storage quota, and the
     * ask data fallback when the payload's mode string is not recognised.
     */
    private final ISiteSettingsService m_siteSettingsService;
    private final IAppConfig m_appConfig;
    /**
     * Consulted only to check whether extract encryption is enabled server-wide, before any
     * requested mode other than DISABLED is accepted.
     */
    private final IAdminService m_adminService;

    /**
     * Package-private, so only code in this package can build one. The callers supply the three
     * collaborators.
     */
    RestApiSiteAdminParamsBuilder(IAppConfig appConfig, ISiteSettingsService siteSettingsService,
            IAdminService adminService) {
        m_appConfig = appConfig;
        m_siteSettingsService = siteSettingsService;
        m_adminService = adminService;
    }

    /**
     * Weave post request payload with site defaults and user permissions and create the SiteSettingParams
     * to be stored for the new site
     * @param apiVersion
     * @param requestPayload - request payload containing new site settings
     * @return the weaved site settings
     */
    @SuppressWarnings({"deprecation", "squid:S138"})
    SiteAdminSiteParams constructSiteAdminParams(RestApiVersion apiVersion, SiteType requestPayload) {
        // Create path. There is no existing site, so each setting uses either the two-argument
        // helper overload or a three-argument helper called with a null site. When the payload
        // value is missing or arrives on too old a version, the result is that helper's constant
        // default, or null. Note that the payload carries a disable flag for subscriptions, which
        // the helper inverts.
        Boolean isSubscriptionsEnabled = getSubscriptionsEnabled(requestPayload.isDisableSubscriptions());
        // Subscribe-others and attachments stay null unless the client sends them at V2_3 or
        // later. The new site's params then leave these unspecified instead of forcing a value.
        Boolean isSubscribeOthersEnabled = getSubscribeOthersEnabled(apiVersion,
                                                 requestPayload.isSubscribeOthersEnabled());
        Boolean allowSubscriptionAttachments = getAllowSubscriptionAttachments(apiVersion,
                                                requestPayload.isAllowSubscriptionAttachments());
        // Data alerts, run now, metrics, web zone content, request access, named sharing and
        // personal space all default to true on the create path. Commenting, mentions and web
        // extraction default to null instead.
        Boolean isDataAlertsEnabled = getDataAlertsEnabled(apiVersion, requestPayload.isDataAlertsEnabled());
        Boolean isCommentingEnabled = getCommentingEnabled(apiVersion, requestPayload.isCommentingEnabled());
        Boolean isCommentingMentionsEnabled = getCommentingMentionsEnabled(apiVersion,
                                                  requestPayload.isCommentingMentionsEnabled());
        Boolean isWebExtractionEnabled = getWebExtractionEnabled(apiVersion,
                                             requestPayload.isWebExtractionEnabled());
        // An ask data mode string that RestApiAskDataMode does not recognise resolves to null
        // here. This differs from the update path, which falls back to the site's current mode.
        AskDataMode askDataMode = getAskDataMode(apiVersion, requestPayload.getAskDataMode());
        // Passing null as the site makes these helpers return null whenever the payload value is
        // not accepted. For example, a V3_12 request with isExplainDataEnabled=true is below the
        // V3_13 gate, so the result is null.
        Boolean isExplainDataEnabled = getIsExplainDataEnabled(apiVersion,
                                             requestPayload.isExplainDataEnabled(), null);
        Boolean isRunNowEnabled = getRunNowEnabled(apiVersion, requestPayload.isRunNowEnabled());
        Boolean metricsContentTypeEnabled = getMetricsContentTypeEnabled(apiVersion,
                                                requestPayload.isMetricsContentTypeEnabled());
        // A tag limit of 0 is treated the same as an absent value. Both give 50, as do values sent
        // before V3_12.
        Integer tagLimit = getTagLimit(apiVersion, requestPayload.getTagLimit());
        Boolean isWebZoneContentEnabled = getWebZoneContentEnabled(apiVersion,
                                              requestPayload.isWebZoneContentEnabled());

        Boolean isCatalogObfuscationEnabled = getIsCatalogObfuscationEnabled(apiVersion,
                                                  requestPayload.isCatalogObfuscationEnabled(), null);
        Boolean isFlowAutoSaveEnabled = getIsFlowAutoSaveEnabled(apiVersion,
                                            requestPayload.isFlowAutoSaveEnabled(), null);
        Boolean isEinsteinInFlowEnabled = getIsEinsteinInFlowEnabled(apiVersion,
                requestPayload.isEinsteinInFlowEnabled(), null);

        // Validates the requested mode; the new site params do not carry it
        getExtractEncryptionMode(apiVersion, requestPayload.getExtractEncryptionMode());

        // Derived permissions are accepted from V3_5. With a null site, an omitted value stays
        // null.
        Boolean isDerivedPermissionsEnabled = getIsDerivedPermissionsEnabled(apiVersion,
                                                  requestPayload.isDerivedPermissionsEnabled(), null);
        // User visibility falls back to UserVisibility.FULL when the value is omitted, empty, or
        // sent before V3_7.
        UserVisibility userVisibilityMode = getUserVisibilityMode(apiVersion, requestPayload.getUserVisibilityMode());
        Boolean isRequestAccessEnabled = getRequestAccessEnabled(apiVersion,
                                             requestPayload.isRequestAccessEnabled());
        Boolean isNamedSharingEnabled =  getNamedSharingEnabled(apiVersion, requestPayload.isNamedSharingEnabled());
        // This can throw when useDefaultTimeZone and timeZone contradict each other. The request
        // then fails before any params object is built.
        TimeZoneSetting timeZoneSetting = getTimeZoneSetting(
            apiVersion,
            requestPayload.isUseDefaultTimeZone(),
            requestPayload.getTimeZone());

        Boolean isPersonalSpaceEnabled = getPersonalSpaceEnabled(
                                            apiVersion,
                                            requestPayload.isPersonalSpaceEnabled());
        // When the quota is omitted, the default is 2000000000 bytes. Unlike the update path, -1
        // gets no special handling here: it is parsed and passed to the MB-to-bytes conversion
        // like any other number.
        Long personalSpaceStorageQuota = getPersonalSpaceStorageQuota(
                                            apiVersion,
                                            requestPayload.getPersonalSpaceStorageQuota());
        // The three flow output subscription flags are resolved separately. They are then combined
        // into a single FlowOutputSubscriptionSettings object when the params are constructed.
        Boolean isFlowOutputSubscriptionsEnabled = getIsFlowOutputSubscriptionsEnabled(apiVersion, requestPayload.isFlowOutputSubscriptionsEnabled(), null);
        Boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled = getIsFlowOutputSubscriptionsDataInEmailBodyEnabled(apiVersion, requestPayload.isFlowOutputSubscriptionsDataInEmailBodyEnabled(), null);
        Boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled = getIsFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(apiVersion, requestPayload.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(), null);
        // Data acceleration mode has no version gate. Any non-null string, even an empty one, goes
        // to SiteMaterializedViewsMode.fromName. Only a null leaves the mode unset.
        SiteMaterializedViewsMode materializedViewsMode = requestPayload.getDataAccelerationMode() == null ?
                null : SiteMaterializedViewsMode.fromName(requestPayload.getDataAccelerationMode());
        Boolean isLinkedTasksEnabled = getIsLinkedTasksEnabled(apiVersion, requestPayload.isLinkedTaskSchedulingEnabled(), null);
        Boolean isLinkedTasksRunNowEnabled = getIsLinkedTasksRunNowEnabled(apiVersion, requestPayload.isLinkedTaskRunNowEnabled(), null);
        Boolean isDqwSubscriptionsEnabled = getIsDqwSubscriptionsEnabled(apiVersion, requestPayload.isDqwSubscriptionsEnabled(), null);
        Boolean isFlowParametersEnabled = getIsFlowParametersEnabled(apiVersion, requestPayload.isFlowParametersEnabled(), null);
        Boolean isFlowParametersAnyTypeEnabled = getIsFlowParametersAnyTypeEnabled(apiVersion, requestPayload.isFlowParametersAnyTypeEnabled(), null);
        // The frequency is passed through as the client's Integer. No range is checked here.
        Integer adminInsightsPublishFrequency = getAdminInsightsPublishFrequency(apiVersion, requestPayload.getAdminInsightsPublishFrequency(), null);

        // The arguments are positional and most of them are Boolean. Swapping two of them still
        // compiles, so the order must be checked against the SiteAdminSiteParams constructor
        // whenever a setting is added or moved.
        return new SiteAdminSiteParams(isSubscriptionsEnabled, isSubscribeOthersEnabled,
                    allowSubscriptionAttachments, isDataAlertsEnabled, isCommentingEnabled,
                    isCommentingMentionsEnabled, isWebExtractionEnabled, askDataMode, isRunNowEnabled,
                    userVisibilityMode, isRequestAccessEnabled, isNamedSharingEnabled,
                    isDerivedPermissionsEnabled, metricsContentTypeEnabled,isWebZoneContentEnabled,
                    isCatalogObfuscationEnabled, isFlowAutoSaveEnabled, isEinsteinInFlowEnabled,
                    timeZoneSetting, tagLimit, isPersonalSpaceEnabled, personalSpaceStorageQuota,
                    isExplainDataEnabled, isLinkedTasksEnabled, isLinkedTasksRunNowEnabled,
                    new FlowOutputSubscriptionSettings(isFlowOutputSubscriptionsEnabled, isFlowOutputSubscriptionsDataInEmailBodyEnabled, isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled),
                    materializedViewsMode, isDqwSubscriptionsEnabled, isFlowParametersEnabled,
                    isFlowParametersAnyTypeEnabled, adminInsightsPublishFrequency);
    }

    /**
     * Weave change set for existing site with site defaults, existing site settings, and user permissions
     * @param apiVersion
     * @param requestPayload - request payload containing new site settings
     * @param site - existing site information
     * @param user
     * @return the weaved site settings
     */
    @SuppressWarnings({"deprecation", "squid:S138"})
    SiteAdminSiteParams constructSiteAdminParams(RestApiVersion apiVersion, SiteType requestPayload, ISite site,
            IAuthenticatedUser user, Boolean isServerSubscriptionEnabled) {
        // Update path. Helpers that take the site fall back to its stored value, so fields the
        // client omits keep their current settings. isServerSubscriptionEnabled is unboxed inside
        // the subscription helpers, so a null here throws NullPointerException.
        Boolean isSubscriptionsEnabled = getSubscriptionsEnabled(requestPayload.isDisableSubscriptions(), site,
                isServerSubscriptionEnabled);
        Boolean isSubscribeOthersEnabled = getSubscribeOthersEnabled(apiVersion,
                requestPayload.isSubscribeOthersEnabled(), site, isServerSubscriptionEnabled);
        Boolean allowSubscriptionAttachments = getAllowSubscriptionAttachments(apiVersion,
                requestPayload.isAllowSubscriptionAttachments(), site, isServerSubscriptionEnabled);
        // For example, a V2_4 request that sends dataAlertsEnabled=false is below the V2_5 gate,
        // so the site's current data alerts setting is kept.
        Boolean isDataAlertsEnabled = getDataAlertsEnabled(apiVersion, requestPayload.isDataAlertsEnabled(), site);
        Boolean isCommentingEnabled = getCommentingEnabled(apiVersion,
                requestPayload.isCommentingEnabled(), site);
        Boolean isCommentingMentionsEnabled = getCommentingMentionsEnabled(apiVersion,
                requestPayload.isCommentingMentionsEnabled(), site);
        Boolean isWebExtractionEnabled = getWebExtractionEnabled(apiVersion,
                requestPayload.isWebExtractionEnabled(), site);
        Boolean isRunNowEnabled = getRunNowEnabled(apiVersion, requestPayload.isRunNowEnabled(), site);
        Boolean metricsContentTypeEnabled = getMetricsContentTypeEnabled(apiVersion,
                requestPayload.isMetricsContentTypeEnabled(), site);
        Boolean isWebZoneContentEnabled = getWebZoneContentEnabled(apiVersion,
                requestPayload.isWebZoneContentEnabled(), site);
        Boolean isCatalogObfuscationEnabled = getIsCatalogObfuscationEnabled(apiVersion,
                requestPayload.isCatalogObfuscationEnabled(), site);
        Boolean isFlowAutoSaveEnabled = getIsFlowAutoSaveEnabled(apiVersion,
                requestPayload.isFlowAutoSaveEnabled(), site);
        Boolean isEinsteinInFlowEnabled = getIsEinsteinInFlowEnabled(apiVersion,
                requestPayload.isEinsteinInFlowEnabled(), site);
        // A tag limit of 0 here keeps the site's current limit, rather than resetting it to 50.
        Integer tagLimit = getTagLimit(apiVersion, requestPayload.getTagLimit(), site);
        // Unlike the create path, the resolved extract encryption mode is carried into the update
        // params. It therefore changes the site's mode when accepted.
        ExtractEncryptionMode extractEncryptionMode = getExtractEncryptionMode(apiVersion,
                requestPayload.getExtractEncryptionMode(), site);
        Boolean isDerivedPermissionsEnabled = getIsDerivedPermissionsEnabled(apiVersion,
                requestPayload.isDerivedPermissionsEnabled(), site);
        // An omitted or empty mode gives null here, not the current mode. Only an unrecognised
        // non-empty string falls back to the mode m_siteSettingsService reports for the user's
        // site.
        AskDataMode askDataMode = getAskDataMode(apiVersion, requestPayload.getAskDataMode(), user);
        Boolean isExplainDataEnabled = getIsExplainDataEnabled(apiVersion, requestPayload.isExplainDataEnabled(), site);
        UserVisibility userVisibilityMode = getUserVisibilityMode(apiVersion, requestPayload.getUserVisibilityMode(), user);
        Boolean isRequestAccessEnabled = getRequestAccessEnabled(apiVersion, requestPayload.isRequestAccessEnabled(), user);
        // This setting is resolved only on the update path, and it reads site.getSiteSettings()
        // whenever the payload value is not used.
        Boolean isNotifySiteAdminsOnThrottleEnabled = getIsNotifySiteAdminsOnThrottleEnabled(apiVersion,
                requestPayload.isNotifySiteAdminsOnThrottle(), site);
        Boolean isNamedSharingEnabled =  getNamedSharingEnabled(apiVersion, requestPayload.isNamedSharingEnabled(), user);
        // The update params always carry false for public collections. No payload field is read
        // for it.
        boolean isPublicCollectionsEnabled = false;
        // The time zone is not resolved against the site. Omitting both fields gives null, and the
        // same validation as on the create path applies.
        TimeZoneSetting timeZoneSetting = getTimeZoneSetting(
                apiVersion,
                requestPayload.isUseDefaultTimeZone(),
                requestPayload.getTimeZone());
        Boolean isPersonalSpaceEnabled = getPersonalSpaceEnabled(
                apiVersion,
                requestPayload.isPersonalSpaceEnabled(),
                user);
        // The user-based overload treats -1 as a request to remove the quota, returning null.
        // Omitting the field keeps the quota the service reports for the user.
        Long personalSpaceStorageQuota = getPersonalSpaceStorageQuota(
                apiVersion,
                requestPayload.getPersonalSpaceStorageQuota(),
                user);
        Boolean isFlowOutputSubscriptionsEnabled = getIsFlowOutputSubscriptionsEnabled(apiVersion, requestPayload.isFlowOutputSubscriptionsEnabled(), site);
        Boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled = getIsFlowOutputSubscriptionsDataInEmailBodyEnabled(apiVersion, requestPayload.isFlowOutputSubscriptionsDataInEmailBodyEnabled(), site);
        Boolean isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled = getIsFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(apiVersion, requestPayload.isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(), site);
        SiteMaterializedViewsMode dataAccelerationMode = requestPayload.getDataAccelerationMode() == null ?
                null : SiteMaterializedViewsMode.fromName(requestPayload.getDataAccelerationMode());
        // Both linked task helpers receive null instead of the site. On this path, an omitted or
        // pre-V3_13 value therefore resolves to null rather than to the site's current setting.
        Boolean isLinkedTasksEnabled = getIsLinkedTasksEnabled(apiVersion, requestPayload.isLinkedTaskSchedulingEnabled(), null);
        Boolean isLinkedTasksRunNowEnabled = getIsLinkedTasksRunNowEnabled(apiVersion, requestPayload.isLinkedTaskRunNowEnabled(), null);
        Boolean isDqwSubscriptionsEnabled = getIsDqwSubscriptionsEnabled(apiVersion, requestPayload.isDqwSubscriptionsEnabled(), site);
        Boolean isFlowParametersEnabled = getIsFlowParametersEnabled(apiVersion, requestPayload.isFlowParametersEnabled(), site);
        Boolean isFlowParametersAnyTypeEnabled = getIsFlowParametersAnyTypeEnabled(apiVersion, requestPayload.isFlowParametersAnyTypeEnabled(), site);
        Integer adminInsightsPublishFrequency = getAdminInsightsPublishFrequency(apiVersion, requestPayload.getAdminInsightsPublishFrequency(), site);

        // The leading arguments are copied straight from the existing site, from refresh token
        // through alternative federation engine. The update params therefore reproduce those
        // values unchanged, and no payload field affects them.
        return new SiteAdminSiteParams(site.isRefreshTokenEnabled(), site.isNotificationEnabled(),
                    site.isVizRecommendationsEnabled(), site.isVizRecUsernameVisibilityEnabled(),
                    site.isSupportAccessEnabled(), site.getAllowLiveQuerySync(), site.isSheetImageEnabled(),
                    site.isSiteInviteEmailEnabled(), site.isMobileBiometricsEnabled(), extractEncryptionMode,
                    site.getStartPageUri(), isPersonalSpaceEnabled, isNamedSharingEnabled,
                    site.isAlternativeFederationEngineEnabled(), personalSpaceStorageQuota, isDerivedPermissionsEnabled,
                    userVisibilityMode, isRequestAccessEnabled, isSubscriptionsEnabled,isSubscribeOthersEnabled,
                    allowSubscriptionAttachments,
                    null , isDataAlertsEnabled, isCommentingEnabled, isCommentingMentionsEnabled,
                    askDataMode, isWebExtractionEnabled, isRunNowEnabled, metricsContentTypeEnabled,
                    isWebZoneContentEnabled, isNotifySiteAdminsOnThrottleEnabled, isCatalogObfuscationEnabled,
                    isFlowAutoSaveEnabled, isEinsteinInFlowEnabled, timeZoneSetting, isPublicCollectionsEnabled,
                    tagLimit, dataAccelerationMode, isExplainDataEnabled, isLinkedTasksEnabled, isLinkedTasksRunNowEnabled,
                    new FlowOutputSubscriptionSettings(isFlowOutputSubscriptionsEnabled, isFlowOutputSubscriptionsDataInEmailBodyEnabled, isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled),
                    isDqwSubscriptionsEnabled, isFlowParametersEnabled, isFlowParametersAnyTypeEnabled,
                    adminInsightsPublishFrequency);
    }

    /**
     * Create variant. The client's value is used from V2_5 on. For example, a V2_4 request with
     * false still yields true, because older versions always get the default.
     */
    @SuppressWarnings("deprecation")
    private Boolean getDataAlertsEnabled(RestApiVersion apiVersion, Boolean dataAlertsEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_5) && isNotNull(dataAlertsEnabled)) {
            return dataAlertsEnabled;
        }

        return true;
    }

    /**
     * Update variant. The site's value is read before the version check, so site must be non-null
     * even when the payload value wins.
     */
    @SuppressWarnings("deprecation")
    private Boolean getDataAlertsEnabled(RestApiVersion apiVersion, Boolean dataAlertsEnabled, ISite site) {
        Boolean defaultDataAlertsEnabled = site.isDataAlertsEnabled();

        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_5) && isNotNull(dataAlertsEnabled)) {
            return dataAlertsEnabled;
        }

        return defaultDataAlertsEnabled;
    }

    /**
     * Inverts the payload's disable flag: true becomes false and false becomes true. A null stays
     * null so the setting is left unspecified. There is no version gate on this field.
     */
    private Boolean getSubscriptionsEnabled(Boolean disableSubscriptions) {
        if (isNotNull(disableSubscriptions)) {
            Boolean isSubscriptionsEnabled = !disableSubscriptions;
            m_logger.debug(String.format("Setting isSubscriptionsEnabled:%s",isSubscriptionsEnabled.toString()));
            return isSubscriptionsEnabled;
        }
        return null;
    }

    /**
     * The server flag takes priority over everything. With the server flag off, the result is
     * false whatever the payload says. With it on, an explicit disable flag is inverted. With it
     * on and the flag omitted, the site's stored value is kept.
     */
    private Boolean getSubscriptionsEnabled(Boolean disableSubscriptions, ISite site,
            Boolean isServerSubscriptionEnabled) {
        Boolean siteSubscriptionsEnabled = site.isSubscriptionsEnabled();
        if (isServerSubscriptionEnabled && isNotNull(disableSubscriptions)) {
            siteSubscriptionsEnabled = !disableSubscriptions;
            return siteSubscriptionsEnabled;
        }
        if (!isServerSubscriptionEnabled) {
            return isServerSubscriptionEnabled;
        }
        return siteSubscriptionsEnabled;
    }

    /**
     * Create variant of subscribe-others. The client's value is used from V2_3 on, and the result
     * is null otherwise.
     */
    private Boolean getSubscribeOthersEnabled(RestApiVersion apiVersion, Boolean subscribeOthersEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3) && isNotNull(subscribeOthersEnabled)) {
            return subscribeOthersEnabled;
        }

        return null;
    }
    /**
     * Follows the same three-way rule as subscriptions, plus a V2_3 gate. For example, a V2_2
     * request with true while the server flag is on returns the site's stored value. If the server
     * flag is off, it returns false.
     */
    private Boolean getSubscribeOthersEnabled(
            RestApiVersion apiVersion,
            Boolean subscribeOthersEnabled,
            ISite site,
            Boolean isServerSubscriptionEnabled) {
        Boolean siteSubscribeOthersEnabled = site.isSubscribeOthersEnabled();

        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3)
                && isServerSubscriptionEnabled
                && isNotNull(subscribeOthersEnabled)) {
            return subscribeOthersEnabled;
        }
        if (!isServerSubscriptionEnabled) {
            return isServerSubscriptionEnabled;
        }

        return siteSubscribeOthersEnabled;
    }

    /**
     * Uses the same rule as subscribe-others. The server flag off forces false. A value sent at
     * V2_3 or later with the server flag on wins. Otherwise the site's stored attachments setting
     * is kept.
     */
    private Boolean getAllowSubscriptionAttachments(RestApiVersion apiVersion,
            Boolean allowSubscriptionAttachments, ISite site, Boolean isServerSubscriptionEnabled) {
        Boolean siteAllowSubscriptionAttachments = site.getAllowSubscriptionAttachments();

        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3)
                && isServerSubscriptionEnabled
                && isNotNull(allowSubscriptionAttachments)) {
            return allowSubscriptionAttachments;
        }
        if (!isServerSubscriptionEnabled) {
            return isServerSubscriptionEnabled;
        }
        return siteAllowSubscriptionAttachments;
    }

    /**
     * Create variant. The client's value is used from V2_3 on, and the result is null otherwise.
     */
    private Boolean getAllowSubscriptionAttachments(RestApiVersion apiVersion, Boolean allowSubscriptionAttachments) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3) && isNotNull(allowSubscriptionAttachments)) {
            return allowSubscriptionAttachments;
        }

        return null;
    }

    /**
     * Commenting is accepted from V2_7. The create path leaves it null when the value is omitted.
     */
    @SuppressWarnings("deprecation")
    private Boolean getCommentingEnabled(RestApiVersion apiVersion, Boolean commentingEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_7) && isNotNull(commentingEnabled)) {
            return commentingEnabled;
        }

        return null;
    }

    /**
     * Update variant. It falls back to the site's current commenting setting, which is read before
     * the version check.
     */
    @SuppressWarnings("deprecation")
    private Boolean getCommentingEnabled(RestApiVersion apiVersion, Boolean commentingEnabledParam, ISite site) {
        boolean defaultCommentingEnabled = site.isCommentingEnabled();

        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_7) && isNotNull(commentingEnabledParam)) {
            return commentingEnabledParam;
        }

        return defaultCommentingEnabled;
    }

    /**
     * Mentions are accepted from V3_8. The create path leaves them null when the value is omitted.
     */
    private Boolean getCommentingMentionsEnabled(RestApiVersion apiVersion, Boolean commentingMentionsEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_8) && isNotNull(commentingMentionsEnabled)) {
            return commentingMentionsEnabled;
        }

        return null;
    }

    /**
     * Update variant. It falls back to the site's current mentions setting.
     */
    private Boolean getCommentingMentionsEnabled(RestApiVersion apiVersion, Boolean commentingMentionsEnabled, ISite site) {
        boolean defaultMentionsEnabled = site.isCommentingMentionsEnabled();

        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_8) && isNotNull(commentingMentionsEnabled)) {
            return commentingMentionsEnabled;
        }

        return defaultMentionsEnabled;
    }

    /**
     * Web extraction is accepted from V3_6. The create path leaves it null when the value is
     * omitted.
     */
    @SuppressWarnings("deprecation")
    private Boolean getWebExtractionEnabled(RestApiVersion apiVersion, Boolean isWebExtractionEnabledParam) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6) && isNotNull(isWebExtractionEnabledParam)) {
            return isWebExtractionEnabledParam;
        }

        return null;
    }

    /**
     * Update variant. It falls back to the site's current web extraction setting.
     */
    @SuppressWarnings("deprecation")
    private Boolean getWebExtractionEnabled(RestApiVersion apiVersion, Boolean isWebExtractionEnabledParam, ISite site) {
        boolean defaultWebExtractionEnabled = site.isWebExtractionEnabled();

        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6) && isNotNull(isWebExtractionEnabledParam)) {
            return isWebExtractionEnabledParam;
        }

        return defaultWebExtractionEnabled;
    }

    /**
     * Run now is accepted from V3_6, and the create path defaults it to true.
     */
    @SuppressWarnings("deprecation")
    private Boolean getRunNowEnabled(RestApiVersion apiVersion, Boolean isRunNowEnabledParam) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6) && isNotNull(isRunNowEnabledParam)) {
            return isRunNowEnabledParam;
        }

        return true;
    }

    /**
     * Update variant. It falls back to the site's current run now setting.
     */
    @SuppressWarnings("deprecation")
    private Boolean getRunNowEnabled(RestApiVersion apiVersion, Boolean isRunNowEnabledParam, ISite site) {
        boolean defaultRunNowEnabled = site.isRunNowEnabled();

        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6) && isNotNull(isRunNowEnabledParam)) {
            return isRunNowEnabledParam;
        }

        return defaultRunNowEnabled;
    }

    /**
     * The metrics content type is accepted from V3_6, and the create path defaults it to true.
     */
    @SuppressWarnings("deprecation")
    private Boolean getMetricsContentTypeEnabled(RestApiVersion apiVersion, Boolean metricsContentTypeEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6) && isNotNull(metricsContentTypeEnabled)) {
            return metricsContentTypeEnabled;
        }

        return true;
    }

    /**
     * Update variant. It reads the fallback from site.getSiteSettings(), not from the site itself.
     */
    @SuppressWarnings("deprecation")
    private Boolean getMetricsContentTypeEnabled(RestApiVersion apiVersion, Boolean metricsContentTypeEnabled, ISite site) {
        boolean defaultMetricsContentTypeEnabled = site.getSiteSettings().isMetricsContentTypeEnabled();

       if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6) && isNotNull(metricsContentTypeEnabled)) {
            return metricsContentTypeEnabled;
        }

        return defaultMetricsContentTypeEnabled;
    }

    /**
     * Both null and 0 count as absent. Negative values pass through unchecked. For example, V3_12
     * with 0 gives 50, and V3_11 with 100 also gives 50 because of the version gate.
     */
    @SuppressWarnings("deprecation")
    private Integer getTagLimit(RestApiVersion apiVersion, Integer tagLimit) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_12) && tagLimit != null && tagLimit != 0 ) {
            return tagLimit;
        }

        return 50;
    }

    /**
     * Update variant. The same 0-or-null rule applies, but the fallback is the site's stored tag
     * limit.
     */
    @SuppressWarnings("deprecation")
    private Integer getTagLimit(RestApiVersion apiVersion, Integer tagLimit, ISite site) {
        int defaultTagLimit = site.getSiteSettings().getTagLimit();

       if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_12) && tagLimit != null && tagLimit != 0) {
            return tagLimit;
        }

        return defaultTagLimit;
    }

    /**
     * Web zone content is accepted from V3_9, and the create path defaults it to true.
     */
    private Boolean getWebZoneContentEnabled(RestApiVersion apiVersion, Boolean isWebZoneContentEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9) && isNotNull(isWebZoneContentEnabled)) {
            return isWebZoneContentEnabled;
        }

        return true;
    }

    /**
     * Update variant. It falls back to the site settings' web zone flag.
     */
    private Boolean getWebZoneContentEnabled(RestApiVersion apiVersion, Boolean isWebZoneContentEnabled, ISite site) {
        boolean defaultWebZonesEnabled = site.getSiteSettings().isWebZoneContentEnabled();

        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9) && isNotNull(isWebZoneContentEnabled)) {
            return isWebZoneContentEnabled;
        }

        return defaultWebZonesEnabled;
    }

    /**
     * Create variant. Before V3_3, or with a null or empty string, the result is DISABLED. A
     * requested mode other than DISABLED is rejected with a bad request while the admin service
     * reports extract encryption as off. DISABLED itself is always accepted.
     */
    private ExtractEncryptionMode getExtractEncryptionMode(RestApiVersion apiVersion, String extractEncryptionMode){
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3)) {
            if(!Strings.isNullOrEmpty(extractEncryptionMode)) {
                ExtractEncryptionMode mode = ExtractEncryptionMode.fromApiName(extractEncryptionMode);
                if (mode!= ExtractEncryptionMode.DISABLED && !m_adminService.isExtractEncryptionEnabled()) {
                    throw new BadRequestRestException("extract encryption is disabled", RestApiErrorResponseCode.BAD_REQUEST, "errors.bad_request.detail.extract_encryption_disabled");
                }
                return mode;
            }
        }
        return ExtractEncryptionMode.DISABLED;
    }

    /**
     * Update variant. It applies the same check, so even resending the site's current non-disabled
     * mode fails while encryption is off server-wide. An omitted value keeps the site's current
     * mode.
     */
    private ExtractEncryptionMode getExtractEncryptionMode(RestApiVersion apiVersion, String extractEncryptionMode, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3)) {
            if(!Strings.isNullOrEmpty(extractEncryptionMode)) {
                ExtractEncryptionMode mode = ExtractEncryptionMode.fromApiName(extractEncryptionMode);
                if (mode!= ExtractEncryptionMode.DISABLED && !m_adminService.isExtractEncryptionEnabled()) {
                    throw new BadRequestRestException("extract encryption is disabled", RestApiErrorResponseCode.BAD_REQUEST, "errors.bad_request.detail.extract_encryption_disabled");
                }
                return mode;
            }
        }
        return site.getExtractEncryptionMode();
    }

    /**
     * Derived permissions are accepted from V3_5. A null site, as on the create path, yields null
     * instead of a stored value.
     */
    @SuppressWarnings("deprecation")
    private Boolean getIsDerivedPermissionsEnabled(RestApiVersion apiVersion, Boolean isDerivedPermissionsEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_5) && isNotNull(isDerivedPermissionsEnabled)) {
            return isDerivedPermissionsEnabled;
        }

        return site == null ? null : site.isDerivedPermissionsEnabled();
    }

    /**
     * Create variant. It is gated at V3_6 with a non-empty string, and an unrecognised string maps
     * to null.
     */
    private AskDataMode getAskDataMode(RestApiVersion apiVersion, String askDataMode) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6) && !Strings.isNullOrEmpty(askDataMode)) {
            RestApiAskDataMode apiAskDataMode = RestApiAskDataMode.fromString(askDataMode);
            return apiAskDataMode != null ? apiAskDataMode.getAskDataMode() : null;
        }
        return null;
    }

    /**
     * Update variant. An unrecognised but non-empty string falls back to the site's current mode
     * via the service, while an omitted one still yields null.
     */
    private AskDataMode getAskDataMode(RestApiVersion apiVersion, String askDataMode, IAuthenticatedUser user) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6) && !Strings.isNullOrEmpty(askDataMode)) {
            RestApiAskDataMode apiAskDataMode = RestApiAskDataMode.fromString(askDataMode);
            return apiAskDataMode != null ? apiAskDataMode.getAskDataMode() :
                    m_siteSettingsService.getAskDataMode(user.getSiteId());
        }
        return null;
    }

    /**
     * Explain data is accepted from V3_13. Otherwise the result is the site settings value, or
     * null when there is no site.
     */
    private Boolean getIsExplainDataEnabled(RestApiVersion apiVersion, Boolean isExplainDataEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(isExplainDataEnabled)) {
            return isExplainDataEnabled;
        }

        return site == null ? null : site.getSiteSettings().isExplainDataEnabled();
    }

    @SuppressWarnings("deprecation")
    private Boolean getIsCatalogObfuscationEnabled(RestApiVersion apiVersion, Boolean isCatalogObfuscationEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && isNotNull(isCatalogObfuscationEnabled)) {
            return isCatalogObfuscationEnabled;
        }

        return site == null ? null : site.getSiteSettings().isCatalogObfuscationEnabled();
    }

    /**
     * Flow auto save is accepted from V3_7. Otherwise the result is the site settings value, or
     * null for a null site.
     */
    @SuppressWarnings("deprecation")
    private Boolean getIsFlowAutoSaveEnabled(RestApiVersion apiVersion, Boolean isFlowAutoSaveEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && isNotNull(isFlowAutoSaveEnabled)) {
            return isFlowAutoSaveEnabled;
        }

        return site == null ? null : site.getSiteSettings().isFlowAutoSaveEnabled();
    }

    /**
     * Linked task run now is accepted from V3_13. Both construct methods pass a null site, so the
     * fallback here is null.
     */
    private Boolean getIsLinkedTasksRunNowEnabled(RestApiVersion apiVersion, Boolean linkedTasksRunNowEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(linkedTasksRunNowEnabled)) {
            return linkedTasksRunNowEnabled;
        }

        return site == null ? null : site.getSiteSettings().isLinkedTaskRunNowEnabled();
    }

    /**
     * Linked task scheduling is accepted from V3_13. Both construct methods pass a null site, so
     * the fallback is null.
     */
    private Boolean getIsLinkedTasksEnabled(RestApiVersion apiVersion, Boolean linkedTasksEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(linkedTasksEnabled)) {
            return linkedTasksEnabled;
        }

        return site == null ? null : site.getSiteSettings().isLinkedTaskSchedulingEnabled();
    }

    /**
     * This flow setting is gated at V3_12, one version earlier than the other flow options. It
     * falls back to the site settings, or to null for a null site.
     */
    private Boolean getIsEinsteinInFlowEnabled(RestApiVersion apiVersion, Boolean isEinsteinInFlowEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_12) && isNotNull(isEinsteinInFlowEnabled)) {
            return isEinsteinInFlowEnabled;
        }

        return site == null ? null : site.getSiteSettings().isEinsteinInFlowEnabled();
    }


    /**
     * All three flow output subscription helpers share the V3_13 gate and the null-site rule. They
     * are later grouped into one FlowOutputSubscriptionSettings.
     */
    @SuppressWarnings("deprecation")
    private Boolean getIsFlowOutputSubscriptionsEnabled(RestApiVersion apiVersion, Boolean isFlowOutputSubscriptionsEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(isFlowOutputSubscriptionsEnabled)) {
            return isFlowOutputSubscriptionsEnabled;
        }

        return site == null ? null : site.getSiteSettings().isFlowOutputSubscriptionsEnabled();
    }

    /**
     * Resolves the in-email-body flag. The payload value wins from V3_13; otherwise the site
     * settings value is used, or null without a site.
     */
    @SuppressWarnings("deprecation")
    private Boolean getIsFlowOutputSubscriptionsDataInEmailBodyEnabled(RestApiVersion apiVersion, Boolean isFlowOutputSubscriptionsDataInEmailBodyEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(isFlowOutputSubscriptionsDataInEmailBodyEnabled)) {
            return isFlowOutputSubscriptionsDataInEmailBodyEnabled;
        }

        return site == null ? null : site.getSiteSettings().isFlowOutputSubscriptionsDataInEmailBodyEnabled();
    }

    /**
     * Resolves the email attachment flag. The parameter is named like a getter but holds the
     * payload value, and the same V3_13 rule applies.
     */
    @SuppressWarnings("deprecation")
    private Boolean getIsFlowOutputSubscriptionsDataAsEmailAttachmentEnabled(RestApiVersion apiVersion, Boolean getIsFlowOutputSubscriptionsDataAsEmailAttachmentEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(getIsFlowOutputSubscriptionsDataAsEmailAttachmentEnabled)) {
            return getIsFlowOutputSubscriptionsDataAsEmailAttachmentEnabled;
        }

        return site == null ? null : site.getSiteSettings().isFlowOutputSubscriptionsDataAsEmailAttachmentEnabled();
    }

    /**
     * Accepted from V3_13, falling back to the site settings value or null.
     */
    private Boolean getIsDqwSubscriptionsEnabled(RestApiVersion apiVersion, Boolean isDqwSubscriptionsEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(isDqwSubscriptionsEnabled)) {
            return isDqwSubscriptionsEnabled;
        }

        return site == null ? null : site.getSiteSettings().isDqwSubscriptionsEnabled();
    }

    /**
     * Flow parameters are accepted from V3_13, falling back to the site settings value or null.
     */
    private Boolean getIsFlowParametersEnabled(RestApiVersion apiVersion, Boolean isFlowParametersEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(isFlowParametersEnabled)) {
            return isFlowParametersEnabled;
        }

        return site == null ? null : site.getSiteSettings().isFlowParametersEnabled();
    }

    /**
     * The any-type flow parameters option uses the same V3_13 gate and fallback as flow
     * parameters.
     */
    private Boolean getIsFlowParametersAnyTypeEnabled(RestApiVersion apiVersion, Boolean isFlowParametersAnyTypeEnabled, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(isFlowParametersAnyTypeEnabled)) {
            return isFlowParametersAnyTypeEnabled;
        }

        return site == null ? null : site.getSiteSettings().isFlowParametersAnyTypeEnabled();
    }

    /**
     * Accepted from V3_14. The fallback stores the id of the site's current frequency, not the
     * frequency object, so the result is an Integer on both paths.
     */
    private Integer getAdminInsightsPublishFrequency(RestApiVersion apiVersion, Integer adminInsightsPublishFrequency, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_14) && adminInsightsPublishFrequency != null) {
            return adminInsightsPublishFrequency;
        }

        return site == null ? null : site.getSiteSettings().getAdminInsightsPublishFrequency().getId();
    }

    /**
     * Create variant. Before V3_7, or with a null or empty string, the result is FULL. Otherwise
     * the string is handed to UserVisibility.fromString.
     */
    private UserVisibility getUserVisibilityMode(RestApiVersion apiVersion, String userVisibilityMode) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && !Strings.isNullOrEmpty(userVisibilityMode)) {
            UserVisibility uvMode = UserVisibility.fromString(userVisibilityMode);
            return uvMode;
        }
        return UserVisibility.FULL;
    }

    /**
     * Update variant. The fallback is the visibility the service reports for the user's site, not
     * FULL.
     */
    private UserVisibility getUserVisibilityMode(RestApiVersion apiVersion, String userVisibilityMode, IAuthenticatedUser user) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && !Strings.isNullOrEmpty(userVisibilityMode)) {
            UserVisibility uvMode = UserVisibility.fromString(userVisibilityMode);
            return uvMode;
        }
        return m_siteSettingsService.getUserVisibility(user);
    }

    /**
     * Update variant. Request access is accepted from V3_7; otherwise the service's current value
     * for the user is used.
     */
    @SuppressWarnings("deprecation")
    private Boolean getRequestAccessEnabled(RestApiVersion apiVersion, Boolean requestAccessEnabled, IAuthenticatedUser user) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && isNotNull(requestAccessEnabled)) {
            return requestAccessEnabled;
        }

        return m_siteSettingsService.isRequestAccessEnabled(user);
    }

    /**
     * Create variant. It defaults to true when the value is omitted or sent before V3_7.
     */
    private Boolean getRequestAccessEnabled(RestApiVersion apiVersion, Boolean requestAccessEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && isNotNull(requestAccessEnabled)) {
            return requestAccessEnabled;
        }

        return true;
    }

    /**
     * Accepted from V3_7. The fallback dereferences site.getSiteSettings(), so it needs a real
     * site and is used only on the update path.
     */
    private Boolean getIsNotifySiteAdminsOnThrottleEnabled(RestApiVersion apiVersion, Boolean notify, ISite site) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && isNotNull(notify)) {
            return notify;
        }
        return site.getSiteSettings().isNotifySiteAdminsOnThrottleEnabled();
    }

    /**
     * Update variant. Named sharing is accepted from V3_8; otherwise the service's current value
     * for the user is used.
     */
    private Boolean getNamedSharingEnabled(RestApiVersion apiVersion, Boolean namedSharingEnabled, IAuthenticatedUser user) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_8) && isNotNull(namedSharingEnabled)) {
            return namedSharingEnabled;
        }
        return m_siteSettingsService.isNamedSharingEnabled(user);
    }

    /**
     * Create variant. It defaults to true.
     */
    private Boolean getNamedSharingEnabled(RestApiVersion apiVersion, Boolean namedSharingEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_8) && isNotNull(namedSharingEnabled)) {
            return namedSharingEnabled;
        }
        return true;
    }

    /**
     * Update variant. Personal space is accepted from V3_13; otherwise the service's current value
     * for the user is used.
     */
    private Boolean getPersonalSpaceEnabled(RestApiVersion apiVersion, Boolean personalSpaceEnabled, IAuthenticatedUser user) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(personalSpaceEnabled)) {
            return personalSpaceEnabled;
        }

        return m_siteSettingsService.isPersonalSpaceEnabled(user);
    }

    /**
     * Create variant. It defaults to true.
     */
    private Boolean getPersonalSpaceEnabled(RestApiVersion apiVersion, Boolean personalSpaceEnabled) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && isNotNull(personalSpaceEnabled)) {
            return personalSpaceEnabled;
        }
        return true;
    }

    /**
     * Create variant. From V3_13, the string is parsed as megabytes and converted to bytes. An
     * empty or non-numeric string throws NumberFormatException, which becomes a bad request
     * carrying the offending text.
     */
    private Long getPersonalSpaceStorageQuota(RestApiVersion apiVersion, String storageQuotaString) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && storageQuotaString != null) {
            try {
                return RestApiUtils.convertMBToBytes(Long.parseLong(storageQuotaString));
            } catch (NumberFormatException e) {
                throw new BadRequestRestException(
                    RestApiErrorResponseCode.INVALID_SITE_UPDATE_VALUE,
                    "errors.bad_request.detail.invalid_personal_space_storage_quota",
                    e, storageQuotaString);
            }
        }
        // This default is already in bytes and is not passed through the MB conversion.
        long defaultPersonalSpaceStorageQuotaInBytes = 2000000000L;
        return defaultPersonalSpaceStorageQuotaInBytes;
    }

    /**
     * Update variant. It is parsed the same way, but -1 means remove the quota, and the error
     * detail key differs from the create path. An omitted value keeps the quota the service
     * reports for the user.
     */
    private Long getPersonalSpaceStorageQuota(RestApiVersion apiVersion, String storageQuotaString, IAuthenticatedUser user) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13) && storageQuotaString != null) {
            try {
                long parsedStorageQuota = Long.parseLong(storageQuotaString);
                // The sentinel is checked before conversion, so -1 is never multiplied into a byte
                // count. The null result tells the params to drop the quota.
                if (parsedStorageQuota == -1) {
                    m_logger.debug("Storage quota provided is '-1', the " +
                        "storage quota for site will now be removed.");
                    return null;
                }
                return RestApiUtils.convertMBToBytes(parsedStorageQuota);
            } catch (NumberFormatException e) {
                throw new BadRequestRestException(
                    RestApiErrorResponseCode.INVALID_SITE_UPDATE_VALUE,
                    "errors.bad_request.detail.invalid_storage_quota",
                    e, storageQuotaString);
            }
        }
        return m_siteSettingsService.getPersonalSpaceStorageQuota(user);
    }

    /**
     * From V3_9, the flag and the zone must agree. A true flag with a zone is rejected. A true
     * flag alone means use the default. A false flag without a zone is rejected. A false flag with
     * a zone, or no flag with a zone, uses that zone. Before V3_9 the fields are ignored.
     */
    private TimeZoneSetting getTimeZoneSetting(
            RestApiVersion apiVersion,
            Boolean useDefaultTimeZone,
            String timeZone) {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9)) {
            if (useDefaultTimeZone != null) {
                if (useDefaultTimeZone) {
                    if (!Strings.isNullOrEmpty(timeZone)) {
                        throw new BadRequestRestException(
                            "useDefaultTimeZone=true and time zone is specified at the same time",
                            RestApiErrorResponseCode.BAD_REQUEST,
                            "errors.bad_request.detail.site.use_default_time_zone_true_and_time_zone_specified");
                    }
                    return TimeZoneSetting.fromClientValues(null, true);
                } else {
                    if (Strings.isNullOrEmpty(timeZone)) {
                        throw new BadRequestRestException(
                            "useDefaultTimeZone=false but time zone is not specified",
                            RestApiErrorResponseCode.BAD_REQUEST,
                            "errors.bad_request.detail.site.use_default_time_zone_false_but_no_time_zone_specified");
                    }
                    return TimeZoneSetting.fromClientValues(timeZone, false);
                }
            } else if (!Strings.isNullOrEmpty(timeZone)) {
                // With no flag, a non-empty zone is taken as an explicit choice, the same as
                // useDefaultTimeZone=false.
                return TimeZoneSetting.fromClientValues(timeZone, false);
            }
        }
        // Null means the params carry no time zone change. This covers requests before V3_9 and
        // requests that send neither field.
        return null;
    }
    /**
     * Distinguishes an omitted JSON Boolean (null) from an explicit false. That distinction lets
     * every helper tell "keep or default" apart from "set to false".
     */
    private static boolean isNotNull(Boolean paramValue) {
        return paramValue != null;
    }
}

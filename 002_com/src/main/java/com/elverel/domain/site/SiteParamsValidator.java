/*
 * Validates the parameters for creating or updating a site and throws a typed exception carrying a
 * site error code at the first rule that fails. validateSiteParameters runs three groups in a
 * fixed order. The first checks values carried in the params. The second compares them with the
 * existing site and stored data: name and URL uniqueness, current user count, storage used and the
 * server guest setting. The third applies licensing and tier-capacity rules that depend on the
 * saas.enabled setting and the SiteQuota feature flag. validateSiteAdminSiteParameters is a
 * smaller entry point for the site-admin parameter set and shares the extract-encryption check; a
 * null existing site is treated as site creation throughout, so comparisons with current values
 * are skipped.
 */
package com.elverel.domain.site;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.LicensingRoleType;
import com.elverel.domain.site.dao.ISiteDao;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.site.exceptions.CannotUpdateSiteCapacitiesToNullException;
import com.elverel.domain.site.exceptions.DefaultSiteModificationException;
import com.elverel.domain.site.exceptions.GuestAccessEnabledCannotBeSetForSiteException;
import com.elverel.domain.site.exceptions.InvalidRevisionHistoryLimitException;
import com.elverel.domain.site.exceptions.InvalidSiteNameException;
import com.elverel.domain.site.exceptions.InvalidSiteUserLicenseCapacityException;
import com.elverel.domain.site.exceptions.InvalidStorageQuotaException;
import com.elverel.domain.site.exceptions.InvalidSubscriptionEmailException;
import com.elverel.domain.site.exceptions.InvalidUserQuotaException;
import com.elverel.domain.site.exceptions.InvalidUserQuotaSiteCapacityCombinationException;
import com.elverel.domain.site.exceptions.ServerSubscriptionDisabledException;
import com.elverel.domain.site.exceptions.SiteCapacitiesDoNotSumToUserQuotaException;
import com.elverel.domain.site.exceptions.SiteNameExistsException;
import com.elverel.domain.site.exceptions.SiteNameLengthExceededException;
import com.elverel.domain.site.exceptions.SiteQuotaExceedsServerLicenseCapacityException;
import com.elverel.domain.site.exceptions.SiteQuotaWrongAdminModeException;
import com.elverel.domain.site.exceptions.SiteUrlNamespaceExistsException;
import com.elverel.domain.site.exceptions.SiteUrlNamespaceLengthExceededException;
import com.elverel.domain.site.exceptions.SiteUserQuotaExceededLicenseLimitException;
import com.elverel.domain.site.exceptions.SiteUserQuotaLimitExceededException;
import com.elverel.domain.site.exceptions.StorageQuotaTooLowException;
import com.elverel.domain.site.exceptions.UserQuotaTooLowException;
import com.elverel.domain.site.exceptions.WrongContentAdminModeForOnlineException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.UsersFilter;
import com.elverel.utils.UnicodeUtils;
import com.elverel.web.utils.ValidatorUtils;

import java.util.EnumSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides its injected collaborators; every check either returns normally or
 * throws, so a normal return from an entry point means the parameters were accepted.
 */
class SiteParamsValidator {

    private final static Logger LOGGER = LoggerFactory.getLogger(SiteParamsValidator.class);

    /**
     * Length limits are measured with UnicodeUtils.getUnicodeCharacterCount rather than
     * String.length, and the error messages repeat the same 255.
     */
    static final int MAX_SITE_NAME_LENGTH = 255;
    static final int MAX_SITE_URL_NAME_LENGTH = 255;
    /**
     * Inclusive bounds for the content version limit, enforced only when version history is
     * enabled and a limit is supplied.
     */
    static final int MIN_CONTENT_VERSION_LIMIT = 2;
    static final int MAX_CONTENT_VERSION_LIMIT = 10000;

    private final ISiteDao m_siteDao;
    private final IUserService m_userService;
    private final IAppConfig m_app;
    private ISiteService m_siteService;
    private final IAdminService m_adminService;
    private final ILicensingRoleService m_licensingRoleService;
    private final IFeatureActivationService m_featureActivationService;
    private final IPublishedConnectionService m_publishedConnectionService;


    /**
     * Only stores collaborators; nothing is queried until a validate method runs.
     */
    SiteParamsValidator(ISiteDao siteDao, IUserService userService, IAppConfig app, IAdminService adminService, ILicensingRoleService licensingRoleService, ISiteService siteService, IFeatureActivationService featureActivationService, IPublishedConnectionService publishedConnectionService) {
        m_siteDao = siteDao;
        m_userService = userService;
        m_app = app;
        m_adminService = adminService;
        m_licensingRoleService = licensingRoleService;
        m_siteService = siteService;
        m_featureActivationService = featureActivationService;
        m_publishedConnectionService = publishedConnectionService;
    }

    /**
     * Entry point for the full parameter set; a null siteParams validates nothing, and
     * ignoreUserCount, when true, only skips the check that the new user quota is not below the
     * site's current licensed user count.
     */
    void validateSiteParameters(IAuthenticatedUser user, SiteParams siteParams, ISite existingSite, boolean ignoreUserCount) {
        if (siteParams != null) {
            LOGGER.debug("Validate SiteParams: {}", siteParams);
            // Value checks come first so that, for example, a null or empty site name is rejected
            // before isSiteNameAvailable looks it up.
            validateSiteParametersPrimitive(user, siteParams, existingSite);
            validateSiteParametersAdvanced(user, siteParams, existingSite, ignoreUserCount);
            // Licensing rules run last, after uniqueness and usage checks have passed.
            validateSiteParametersTricky(siteParams, existingSite);
        }
    }

    private void validateSiteParametersPrimitive(IAuthenticatedUser user, SiteParams siteParams, ISite existingSite) {
        isSiteNameNotEmptyAndNotTooLong(siteParams);
        isUrlNamespaceNotTooLong(siteParams);
        isSiteCustomEmailValid(siteParams);
        isStorageQuotaPositive(siteParams);
        isUserQuotaWithinLimits(siteParams);
        isContentVersionLimitWithinBounds(siteParams);
        // Encryption is checked against the existing site here as well; the same check runs again
        // from validateSiteAdminSiteParameters for the admin parameter set.
        checkExtractEncryptionMode(user, siteParams.getExtractEncryptionMode(), existingSite);
        // No-op unless the ExtractRefreshPause feature flag is set.
        checkAutoSuspendRefreshSettings(siteParams);
    }


    /**
     * Called only for the site-admin parameter set: a site may turn subscriptions on only while
     * the server-wide subscriptions.enabled setting is true, and a request with subscriptions off
     * never fails here.
     */
    private void isSiteVsServerSubscriptions(SiteAdminSiteParams siteParams) {
        if(!m_app.getBool("subscriptions.enabled") && siteParams.isSubscriptionsEnabled()) {
            throw new ServerSubscriptionDisabledException(
                    SiteErrorCode.SITE_CANNOT_ENABLE_SUBSCRIPTIONS_WHEN_SERVER_DISABLED,
                    "Server subscriptions are disabled.  Cannot enable them for a site.");
        }
    }



    /**
     * A null limit or disabled version history skips the check, so out-of-range values pass when
     * history is off. Example: limit 1 with history enabled throws; limit 2 or 10000 passes.
     */
    private void isContentVersionLimitWithinBounds(SiteParams siteParams) {
        if (siteParams.isVersionHistoryEnabled()
                && siteParams.getContentVersionLimit() != null
                && !isContentVersionLimitValid(siteParams.getContentVersionLimit())) {

            throw new InvalidRevisionHistoryLimitException(
                    SiteErrorCode.SITE_INVALID_CONTENT_VERSION_LIMIT,
                    String.format("Content version limit '%d' must be between %d and %d (inclusive).",
                            siteParams.getContentVersionLimit(), MIN_CONTENT_VERSION_LIMIT, MAX_CONTENT_VERSION_LIMIT));
        }
    }

    /**
     * Null means no quota and is accepted. Otherwise the quota must be at least 1 and at most
     * Site.MAX_USER_QUOTA; zero or negative values raise a different exception type than values
     * above the maximum, though both use SITE_INVALID_QUOTA.
     */
    private void isUserQuotaWithinLimits(SiteParams siteParams) {
        if (siteParams.getUserQuota() != null) {
            if (siteParams.getUserQuota() <= 0) {
                throw new InvalidUserQuotaException(
                        SiteErrorCode.SITE_INVALID_QUOTA,
                        String.format("User quota '%d' must be greater than 0.", siteParams.getUserQuota()));
            } else if (siteParams.getUserQuota() > com.elverel.domain.site.entity.Site.MAX_USER_QUOTA) {
                throw new SiteUserQuotaLimitExceededException(
                        SiteErrorCode.SITE_INVALID_QUOTA,
                        "invalid user quota, it can not be more than maximum users quota available on the server",
                        com.elverel.domain.site.entity.Site.MAX_USER_QUOTA);
            }
        }
    }

    /**
     * Null is accepted as unset; zero is rejected along with negative values.
     */
    private void isStorageQuotaPositive(SiteParams siteParams) {
        if (siteParams.getStorageQuota() != null && siteParams.getStorageQuota() <= 0) {
            throw new InvalidStorageQuotaException(
                    SiteErrorCode.SITE_INVALID_QUOTA,
                    String.format("Storage quota '%d' must be greater than 0.", siteParams.getStorageQuota()));
        }
    }

    /**
     * A null or empty address is treated as unset and skipped; only a non-empty value goes through
     * ValidatorUtils, which also receives this class's logger.
     */
    private void isSiteCustomEmailValid(SiteParams siteParams) {
        if (siteParams.getCustomReplyToEmail() != null && !siteParams.getCustomReplyToEmail().isEmpty() && !ValidatorUtils.validateEmailAddress(siteParams.getCustomReplyToEmail(), LOGGER)) {
            throw new InvalidSubscriptionEmailException(
                    SiteErrorCode.SITE_INVALID_SUBSCRIPTION_ADDRESS,
                    String.format("Invalid custom subscription email address: %s.", siteParams.getCustomReplyToEmail()));
        }
    }

    /**
     * Only the upper bound is enforced; an empty namespace is not rejected here.
     */
    private void isUrlNamespaceNotTooLong(SiteParams siteParams) {
        if (UnicodeUtils.getUnicodeCharacterCount(siteParams.getUrlNamespace()) > MAX_SITE_URL_NAME_LENGTH) {
            throw new SiteUrlNamespaceLengthExceededException(
                    SiteErrorCode.SITE_URL_NAME_TOO_LONG,
                    "site url name cannot be greater than 255 characters.", MAX_SITE_URL_NAME_LENGTH);
        }
    }

    /**
     * Runs first in the value group; both later uniqueness lookups depend on the name being
     * non-empty.
     */
    private void isSiteNameNotEmptyAndNotTooLong(SiteParams siteParams) {
        if (siteParams.getSiteName() == null || siteParams.getSiteName().isEmpty()) {
            throw new InvalidSiteNameException(
                    SiteErrorCode.SITE_NAME_NULL,
                    "site name cannot be null");
        }
        // A name of exactly 255 characters passes; 256 throws.
        if (UnicodeUtils.getUnicodeCharacterCount(siteParams.getSiteName()) > MAX_SITE_NAME_LENGTH) {
            throw new SiteNameLengthExceededException(
                    SiteErrorCode.SITE_NAME_TOO_LONG,
                    "site name cannot be greater than 255 characters.",
                    MAX_SITE_NAME_LENGTH);
        }
    }

    /**
     * The last parameter is the ignoreUserCount flag from validateSiteParameters under another
     * name. Name and URL checks come before quota checks, so a duplicate name is reported even
     * when the quota is also invalid.
     */
    private void validateSiteParametersAdvanced(IAuthenticatedUser user, SiteParams siteParams, ISite existingSite, boolean isRestApiCallWithValidNewQuota) {
        isSiteNameAvailable(siteParams, existingSite);
        // Runs before URL availability, so changing the default site's URL reports
        // DefaultSiteModificationException rather than a URL clash.
        isDefaultSiteUrlChanged(siteParams, existingSite);
        isSiteUrlAvailable(siteParams, existingSite);
        isUserQuotaGreaterThanCurrentUserCount(user, siteParams, existingSite, isRestApiCallWithValidNewQuota);
        isStorageQuotaGreaterThanStorageUsed(user, siteParams, existingSite);
        isGuestAccessServerVsSite(siteParams, existingSite);
    }

    /**
     * Applies only when guest access is disabled on the server. It rejects a new site asking for
     * guest access, or an update turning it from false to true. A site that already has it enabled
     * passes, as does one whose current value is null, and a null or false request never fails.
     */
    private void isGuestAccessServerVsSite(SiteParams siteParams, ISite existingSite) {
        if (!m_adminService.isGuestEnabledOnServer()) {
            // Boolean.TRUE.equals treats a null request the same as false.
            boolean hasNewSettingGuestAccessEnabled = Boolean.TRUE.equals(siteParams.isGuestAccessEnabled());
            boolean newSiteWithGuestAccessSetToTrue = existingSite == null && hasNewSettingGuestAccessEnabled;
            boolean updateSiteSettingsWithGuestAccessTrue = hasNewSettingGuestAccessEnabled && existingSite != null && Boolean.FALSE.equals(
                    existingSite.isGuestAccessEnabled());
            if (newSiteWithGuestAccessSetToTrue || updateSiteSettingsWithGuestAccessTrue) {
                throw new GuestAccessEnabledCannotBeSetForSiteException(
                        SiteErrorCode.SITE_GUEST_ACCESS_CANNOT_BE_SET,
                        "Cannot enable guest access for the site. Confirm that guest access is enabled for the server and that Tableau Server is using a core-based license.");
            }
        }
    }

    /**
     * Only updates with a new non-null quota query storage usage; new sites and null quotas skip
     * the check.
     */
    private void isStorageQuotaGreaterThanStorageUsed(IAuthenticatedUser user, SiteParams siteParams, ISite existingSite) {
        // An unchanged quota returns early, so a site already over its quota can keep that quota
        // without being rejected.
        boolean isStorageQuotaUnchanged = existingSite != null && siteParams.getStorageQuota() != null && siteParams.getStorageQuota().equals(existingSite.getStorageQuota());
        if (isStorageQuotaUnchanged) {
            return;
        }
        if (existingSite != null && siteParams.getStorageQuota() != null) {
            long storageUsed = m_siteService.getTotalStorageUsed(user, existingSite.getId());
            // Example: usage 150 and new quota 100 throws with 150 attached; new quota 150 passes
            // because equality is allowed.
            if (siteParams.getStorageQuota() < storageUsed) {
                throw new StorageQuotaTooLowException(
                        SiteErrorCode.SITE_STORAGE_QUOTA_LOWER_THAN_STORAGE_USED,
                        "New storage quota: " + siteParams.getStorageQuota() + " is lower than current usage: " + storageUsed, storageUsed);
            }
        }
    }

    /**
     * Runs only for updates that carry a quota. It counts the site's users by tiered site role
     * with no user filters, then reads the count keyed by this site's id.
     */
    private void isUserQuotaGreaterThanCurrentUserCount(IAuthenticatedUser user, SiteParams siteParams, ISite existingSite, boolean isRestApiCallWithValidNewUserQuota) {
        if (siteParams.getUserQuota() != null && existingSite != null) {
            Map<Integer, Integer> licensedUserCounts = m_userService.getUserCountByTieredSiteRoleForSites(user,
                    Lists.newArrayList(existingSite.getId()),
                    EnumSet.noneOf(UsersFilter.class));

            int licensedUserCount = licensedUserCounts.get(existingSite.getId());
            // Example: 12 licensed users and quota 10 throws unless the caller set the skip flag;
            // quota 12 passes.
            if (siteParams.getUserQuota() < licensedUserCount && !isRestApiCallWithValidNewUserQuota) {
                throw new UserQuotaTooLowException(
                        SiteErrorCode.SITE_INVALID_QUOTA,
                        String.format("User quota '%d' must be greater than current number of users '%d'", siteParams.getUserQuota(), licensedUserCount));
            }
        }
    }

    /**
     * URL comparison is case-insensitive, so changing only the case of an existing site's URL does
     * not trigger a lookup; a new site always looks its URL up.
     */
    private void isSiteUrlAvailable(SiteParams siteParams, ISite existingSite) {
        boolean urlNamespaceChanged = existingSite != null && !existingSite.getUrlNamespace().equalsIgnoreCase(siteParams.getUrlNamespace());
        if ((existingSite == null || urlNamespaceChanged) && m_siteDao.findByUrlNamespace(siteParams.getUrlNamespace()) != null) {
            throw new SiteUrlNamespaceExistsException(
                    SiteErrorCode.SITE_URL_NAMESPACE_ALREADY_EXISTS,
                    "site with URL {" + siteParams.getUrlNamespace() + "} already exist");
        }
    }

    /**
     * Example: a default site with URL "sales" updated to "Sales" passes, while updating it to
     * "east" throws.
     */
    private void isDefaultSiteUrlChanged(SiteParams siteParams, ISite existingSite) {
        boolean urlNamespaceChanged = existingSite != null && !existingSite.getUrlNamespace().equalsIgnoreCase(siteParams.getUrlNamespace());
        if (existingSite != null && existingSite.isDefaultSite() && urlNamespaceChanged) {
            throw new DefaultSiteModificationException(
                    SiteErrorCode.CANNOT_CHANGE_DEFAULT_SITE_URL_NAMESPACE,
                    "Cannot update default site url namespace");
        }
    }

    /**
     * Unlike the URL check, the name comparison is case-sensitive, so a case-only rename of an
     * existing site still runs findByName.
     */
    private void isSiteNameAvailable(SiteParams siteParams, ISite existingSite) {
        if ((existingSite == null || !existingSite.getName().equals(siteParams.getSiteName())) && m_siteDao.findByName(siteParams.getSiteName()) != null) {
            throw new SiteNameExistsException(
                    SiteErrorCode.SITE_NAME_ALREADY_EXISTS,
                    "site with name {" + siteParams.getSiteName() + "} already exists");
        }
    }

    /**
     * Most checks here are gated by saas.enabled, the SiteQuota feature flag or the server license
     * type, so each one is a no-op outside its own deployment mode.
     */
    private void validateSiteParametersTricky(SiteParams siteParams, ISite existingSite) {
        isContentAdminModeSetCorrect(siteParams);
        isUserQuotaNotExceedingServerLicensingLimit(siteParams);
        checkTierCapacitiesVsSiteParamsGetUserQuotaOnline(siteParams, existingSite);
        // Must run before isSiteQuotaNotExceedingServerLicensingLimit. Both share the same guard,
        // and this check rejects a partial set of capacities, so the later check can unbox all
        // three once they are not all null.
        checkTierCapacitiesVsSiteParamsGetUserQuotaOnprem(siteParams);
        isSiteQuotaNotExceedingServerLicensingLimit(siteParams);
    }

    /**
     * Applies only on-premise (saas.enabled false) with the SiteQuota flag on; all-null capacities
     * mean no per-tier quota and skip the license lookups.
     */
    private void isSiteQuotaNotExceedingServerLicensingLimit(SiteParams siteParams) {
        if (m_app.getBool("saas.enabled") || !FeatureFlags.isFeatureFlagSet(m_app, "SiteQuota")) {
            return;
        }

        if (allTierCapacitiesAreNull(siteParams)) {
            return;
        }

        // Server capacity per licensing role; author, interactor and basic-user capacities are
        // compared with CREATOR, EXPLORER and VIEWER in that order.
        int maxCreatorLimit = m_licensingRoleService.getServerLicenseCapacityForRole(LicensingRoleType.CREATOR);
        int maxExplorerLimit = m_licensingRoleService.getServerLicenseCapacityForRole(LicensingRoleType.EXPLORER);
        int maxViewerLimit = m_licensingRoleService.getServerLicenseCapacityForRole(LicensingRoleType.VIEWER);

        boolean isCreatorLimitExceeded = siteParams.getTierAuthorCapacity() > maxCreatorLimit;
        boolean isExplorerLimitExceeded = siteParams.getTierInteractorCapacity() > maxExplorerLimit;
        boolean isViewerLimitExceeded = siteParams.getTierBasicUserCapacity() > maxViewerLimit;

        // With a core license only the creator capacity is bounded; otherwise any of the three
        // over its limit fails. Example: limits 10/20/50 and capacities 5/30/10 pass with a core
        // license but fail without one, because 30 > 20.
        boolean isCoreLimitExceeded = m_licensingRoleService.hasCoreLicense() && isCreatorLimitExceeded;
        boolean isTieredLimitExceeded =
                !m_licensingRoleService.hasCoreLicense() &&
                        (isCreatorLimitExceeded || isExplorerLimitExceeded || isViewerLimitExceeded);

        if (isCoreLimitExceeded || isTieredLimitExceeded) {
            // The exception carries both the requested capacities and the server limits, in that
            // order.
            throw new SiteQuotaExceedsServerLicenseCapacityException(
                    SiteErrorCode.SITE_QUOTA_GREATER_THAN_SERVER_LICENSE_CAPACITY,
                    "Site user license capacities exceed server license capacity",
                    siteParams.getTierAuthorCapacity(),
                    siteParams.getTierInteractorCapacity(),
                    siteParams.getTierBasicUserCapacity(),
                    maxCreatorLimit,
                    maxExplorerLimit,
                    maxViewerLimit);
        }
    }

    /**
     * Does nothing unless all three capacities are set, which also keeps the unboxing in
     * isAnyTierCapacityNegative from seeing null; zero is allowed.
     */
    private void checkTierCapacitiesForNegativeValues(SiteParams siteParams) {
        if (allTierCapacitiesAreNotNull(siteParams) && isAnyTierCapacityNegative(siteParams)) {
            throw new InvalidSiteUserLicenseCapacityException(
                    SiteErrorCode.SITE_INVALID_SITE_LICENSE_CAPACITY,
                    "Site user license capacities must be non-negative",
                    siteParams.getUserQuota(),
                    siteParams.getTierAuthorCapacity(),
                    siteParams.getTierInteractorCapacity(),
                    siteParams.getTierBasicUserCapacity());
        }
    }


    /**
     * Applies only when saas.enabled is true.
     */
    private void checkTierCapacitiesVsSiteParamsGetUserQuotaOnline(SiteParams siteParams, ISite existingSite) {
        if(!m_app.getBool("saas.enabled")) {
            return;
        }

        // Two cases are supported:
        // (1) user quota is set, and the capacities are either all unset or all set,
        //     non-negative and adding up to the user quota, or
        // (2) user quota is unset AND all capacities are unset.
        if (siteParams.getUserQuota() != null) {
            // Case 1
            if (allTierCapacitiesAreNull(siteParams)) {
                // A site that already has capacities cannot clear them while keeping a user quota;
                // a site without capacities may leave them unset.
                if (existingSite != null && !allTierCapacitiesAreNull(existingSite)) {
                    throw new CannotUpdateSiteCapacitiesToNullException(
                            SiteErrorCode.CANNOT_UPDATE_SITE_CAPACITIES_TO_NULL,
                            "Cannot go from subscription licensing to seat licensing");
                }
            } else if (allTierCapacitiesAreNotNull(siteParams)) {
                // Negatives are rejected before the sum check, so a quota of 10 with -1/6/5
                // reports the negative capacity even though the sum matches.
                checkTierCapacitiesForNegativeValues(siteParams);

                // Example: quota 10 with capacities 2/3/5 passes; 2/3/4 sums to 9 and throws.
                if (!tierCapacitiesAddUpToUserQuota(siteParams)) {
                    throw new SiteCapacitiesDoNotSumToUserQuotaException(
                            SiteErrorCode.SITE_CAPACITIES_DO_NOT_SUM_TO_USER_QUOTA,
                            "The user quota must equal the sum of the site capacities",
                            siteParams.getUserQuota(),
                            siteParams.getTierAuthorCapacity(),
                            siteParams.getTierInteractorCapacity(),
                            siteParams.getTierBasicUserCapacity());
                }
            } else {
                // Reached when some but not all capacities are set, such as quota 10 with
                // 4/6/null.
                throw new InvalidUserQuotaSiteCapacityCombinationException(
                        SiteErrorCode.SITE_INVALID_USER_QUOTA_SITE_CAPACITY_COMBINATION_ONLINE,
                        "All tier capacities must be null or all tier capacities must be non-null.",
                        siteParams.getUserQuota(),
                        siteParams.getTierAuthorCapacity(),
                        siteParams.getTierInteractorCapacity(),
                        siteParams.getTierBasicUserCapacity());
            }
        } else { // Case 2
            // Without a user quota, any set capacity fails, such as a null quota with 0/null/null.
            if (!allTierCapacitiesAreNull(siteParams)) {
                throw new InvalidUserQuotaSiteCapacityCombinationException(
                        SiteErrorCode.SITE_INVALID_USER_QUOTA_SITE_CAPACITY_COMBINATION_ONLINE,
                        "If user quota is null then all tier capacities must also be null",
                        siteParams.getUserQuota(),
                        siteParams.getTierAuthorCapacity(),
                        siteParams.getTierInteractorCapacity(),
                        siteParams.getTierBasicUserCapacity());
            }
        }
    }

    /**
     * On-premise counterpart under the SiteQuota flag. Unlike the online rules, capacities need
     * not add up to the user quota, and clearing an existing site's capacities is not checked.
     */
    private void checkTierCapacitiesVsSiteParamsGetUserQuotaOnprem(SiteParams siteParams) {
        if (m_app.getBool("saas.enabled") || !FeatureFlags.isFeatureFlagSet(m_app, "SiteQuota")) {
            return;
        }

        if (siteParams.getUserQuota() != null) {
            // Case 1: user quota is set; capacities must be all set or all unset, and non-negative.
            if (allTierCapacitiesAreNull(siteParams) || allTierCapacitiesAreNotNull(siteParams)) {
                // All-null capacities pass straight through here because
                // checkTierCapacitiesForNegativeValues ignores them.
                checkTierCapacitiesForNegativeValues(siteParams);
            } else {
                throw new InvalidUserQuotaSiteCapacityCombinationException(
                        SiteErrorCode.SITE_INVALID_USER_QUOTA_SITE_CAPACITY_COMBINATION_ON_PREMISE,
                        "All tier capacities must be set",
                        siteParams.getUserQuota(),
                        siteParams.getTierAuthorCapacity(),
                        siteParams.getTierInteractorCapacity(),
                        siteParams.getTierBasicUserCapacity());
            }
        } else { // Case 2
            // Same rule as the online case: with no user quota, every capacity must be unset.
            if (!allTierCapacitiesAreNull(siteParams)) {
                throw new InvalidUserQuotaSiteCapacityCombinationException(
                        SiteErrorCode.SITE_INVALID_USER_QUOTA_SITE_CAPACITY_COMBINATION_ON_PREMISE,
                        "All tier capacities must be set",
                        siteParams.getUserQuota(),
                        siteParams.getTierAuthorCapacity(),
                        siteParams.getTierInteractorCapacity(),
                        siteParams.getTierBasicUserCapacity());
            }
        }
    }

    /**
     * Applies only to on-premise servers without a core license: the quota must not exceed the
     * server's total licenses, and equality passes. Example: 100 licenses and quota 101 throws.
     */
    private void isUserQuotaNotExceedingServerLicensingLimit(SiteParams siteParams) {
        if (siteParams.getUserQuota() != null && !m_app.getBool("saas.enabled") && !m_licensingRoleService.hasCoreLicense()) {
            int maxUserQuotaLicensed = m_licensingRoleService.getTotalNumberOfLicenses();
            if (siteParams.getUserQuota() > maxUserQuotaLicensed) {
                throw new SiteUserQuotaExceededLicenseLimitException(
                        SiteErrorCode.SITE_INVALID_QUOTA_GREATER_THAN_LICENSE_LIMIT,
                        "invalid user quota, it can not be more than the server licensing limit", maxUserQuotaLicensed);
            }
        }
    }

    /**
     * Any user quota requires site admins to be able to add users; online, that admin mode is
     * required even with no quota.
     */
    private void isContentAdminModeSetCorrect(SiteParams siteParams) {
        if (siteParams.getUserQuota() != null && !siteParams.siteAdminsCanAddUsers()) {
            throw new SiteQuotaWrongAdminModeException(
                    SiteErrorCode.SITE_QUOTA_WITHOUT_CONTENT_ADMIN,
                    "content admin mode must be set to manage users if user quota is provided");
        }
        if (!siteParams.siteAdminsCanAddUsers() && m_app.getBool("saas.enabled")) {
            throw new WrongContentAdminModeForOnlineException(
                    SiteErrorCode.WRONG_CONTENT_ADMIN_MODE_FOR_ONLINE,
                    "content admin mode cannot be set to ContentOnly in online.");
        }
    }



    /**
     * Overload for the stored site, used to tell whether an existing site already has tier
     * capacities.
     */
    private boolean allTierCapacitiesAreNull(ISite site) {
        return site.getTierAuthorCapacity() == null &&
                site.getTierInteractorCapacity() == null &&
                site.getTierBasicUserCapacity() == null;
    }

    private boolean allTierCapacitiesAreNull(SiteParams params) {
        return params.getTierAuthorCapacity() == null &&
                params.getTierInteractorCapacity() == null &&
                params.getTierBasicUserCapacity() == null;
    }

    private boolean allTierCapacitiesAreNotNull(SiteParams params) {
        return params.getTierAuthorCapacity() != null &&
                params.getTierInteractorCapacity() != null &&
                params.getTierBasicUserCapacity() != null;
    }

    /**
     * Callers must ensure all three values are non-null, since each comparison unboxes.
     */
    private boolean isAnyTierCapacityNegative(SiteParams params) {
        return params.getTierAuthorCapacity() < 0 ||
                params.getTierInteractorCapacity() < 0 ||
                params.getTierBasicUserCapacity() < 0;
    }

    /**
     * Comparing an Integer with an int sum unboxes, so this compares values, not references;
     * callers have already checked that the quota and all capacities are non-null.
     */
    private boolean tierCapacitiesAddUpToUserQuota(SiteParams params) {
        return params.getUserQuota() == params.getTierAuthorCapacity() +
                params.getTierInteractorCapacity() +
                params.getTierBasicUserCapacity();
    }

    /**
     * Both bounds are inclusive.
     */
    private boolean isContentVersionLimitValid(int contentVersionLimit) {
        return contentVersionLimit >= MIN_CONTENT_VERSION_LIMIT && contentVersionLimit <= MAX_CONTENT_VERSION_LIMIT;
    }

    /**
     * A null or DISABLED mode is accepted without any checks.
     */
    private void checkExtractEncryptionMode(IAuthenticatedUser user,
                                            ExtractEncryptionMode extractEncryptionMode, ISite existingSite) {
        if (extractEncryptionMode != null && extractEncryptionMode != ExtractEncryptionMode.DISABLED) {
            // The server setting matters only when a new site asks for encryption or an existing
            // site changes mode, so a site keeping its current mode passes even while the server
            // feature is off.
            if ((existingSite == null || extractEncryptionMode != existingSite.getExtractEncryptionMode()) && !m_adminService.isExtractEncryptionEnabled()) {
                throw new ExtractEncryptionApiException(
                        ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER,
                        "Extract encryption feature is disabled, cannot enable it for a site.");
            }

            // Switching an existing site to ENFORCED is refused while any published connection on
            // it has an extract; a new site set to ENFORCED skips this count.
            if (existingSite != null && extractEncryptionMode != existingSite.getExtractEncryptionMode() &&
                    ExtractEncryptionMode.ENFORCED == extractEncryptionMode) {
                if (m_publishedConnectionService.getCountOfPublishedConnectionsWithExtract(user, existingSite.getId()) > 0) {
                    throw new ExtractEncryptionApiException(
                            ExtractApiErrorCode.TRIED_TO_ENFORCE_ENCRYPTION_ON_SITE_WITH_EXTRACTED_VCONNS,
                            "Enforced encryption mode cannot be selected due to unencrypted extract(s) for virtual connections");
                }
            }
        }
    }

    private void checkAutoSuspendRefreshSettings(SiteParams siteParams) {
        if (!FeatureFlags.isFeatureFlagSet(m_app, "ExtractRefreshPause")) {
            return;
        }
        Integer window = siteParams.getAutoSuspendRefreshInactivityWindow();
        if (window != null) {
            // Inclusive range: 7 and 100 pass, 6 and 101 throw; null leaves the window unset.
            if (window.intValue() < 7 || window.intValue() > 100) {
                throw new InvalidParameterException(
                        SiteErrorCode.INVALID_AUTO_SUSPEND_REFRESH_INACTIVITY_WINDOW,
                        "Inactivity window must be in the range 7..100");
            }
        }
    }

    /**
     * Active only under the PersonalSpace feature; null and zero pass, and only negative values
     * are rejected.
     */
    private void isPersonalSpaceStorageQuotaWithinLimits(final Long personalSpaceStorageQuota) {
        if (m_featureActivationService.isFeatureActive("PersonalSpace") && personalSpaceStorageQuota != null && personalSpaceStorageQuota < 0) {
            throw new InvalidParameterException(
                    SiteErrorCode.SITE_INVALID_PERSONAL_SPACE_STORAGE_QUOTA,
                    "Personal space storage quota must be positive"
            );
        }
    }

     /**
      * Entry point for the site-admin parameter set; a null argument validates nothing. It shares
      * the encryption check with the full validation but not the name, quota or licensing checks.
      */
     void validateSiteAdminSiteParameters(IAuthenticatedUser user, SiteAdminSiteParams siteAdminParams, ISite existingSite) {
        if (siteAdminParams != null) {
            LOGGER.debug("Validate SiteAdminParams: {}", siteAdminParams);
            isSiteVsServerSubscriptions(siteAdminParams);
            checkExtractEncryptionMode(user, siteAdminParams.getExtractEncryptionMode(), existingSite);
            isPersonalSpaceStorageQuotaWithinLimits(siteAdminParams.getPersonalSpaceStorageQuota());
        }
    }
}

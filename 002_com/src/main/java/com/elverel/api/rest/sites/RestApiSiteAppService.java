/*
 * Exposes the site operations of the REST layer: create, read one, list, update with an optional
 * logo, delete, and rekey, encrypt or decrypt a site's extracts. Each public method follows the
 * same order: check the caller's role, API version and payload, build the domain parameter
 * objects, make one domain service call, then re-read the site's settings from the settings and
 * feature services and pass everything to ViewModelObjectFactory to build the TsResponse. Domain
 * exceptions from the service call are caught one type at a time and turned into REST exceptions,
 * each with its own error code and message key. Deprecation warnings are gathered in an
 * ImmutableList builder and returned in the response. Instances keep no per-request state; all
 * fields are services injected through the constructor.
 */
package com.elverel.api.rest.sites;

import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.BenignBadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiContentAdminMode;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiStatus;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.licensing.ILicensingRoleService;
import com.elverel.domain.licensing.LicensingRoleType;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteManagementService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.SiteAdminSiteParams;
import com.elverel.domain.site.SiteParams;
import com.elverel.domain.site.UserVisibility;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.site.exceptions.CannotUpdateSiteCapacitiesToNullException;
import com.elverel.domain.site.exceptions.DefaultSiteDeletionException;
import com.elverel.domain.site.exceptions.DefaultSiteModificationException;
import com.elverel.domain.site.exceptions.GuestAccessEnabledCannotBeSetForSiteException;
import com.elverel.domain.site.exceptions.InvalidRevisionHistoryLimitException;
import com.elverel.domain.site.exceptions.InvalidSiteLuidException;
import com.elverel.domain.site.exceptions.InvalidSiteUserLicenseCapacityException;
import com.elverel.domain.site.exceptions.InvalidStorageQuotaException;
import com.elverel.domain.site.exceptions.InvalidSubscriptionEmailException;
import com.elverel.domain.site.exceptions.InvalidUserQuotaException;
import com.elverel.domain.site.exceptions.InvalidUserQuotaSiteCapacityCombinationException;
import com.elverel.domain.site.exceptions.ServerSubscriptionDisabledException;
import com.elverel.domain.site.exceptions.SiteCapacitiesDoNotSumToUserQuotaException;
import com.elverel.domain.site.exceptions.SiteCustomizationNotEnabledException;
import com.elverel.domain.site.exceptions.SiteLogoUpdatePermissionDeniedException;
import com.elverel.domain.site.exceptions.SiteLuidExistsException;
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
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.elverel.api.rest.util.RestApiErrorResponseCode.BAD_REQUEST;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.CANNOT_DELETE_DEFAULT_SITE;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_DECRYPT_SITE_EXTRACTS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_DELETE_SITE_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_ENCRYPT_SITE_EXTRACTS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_REKEY_SITE_EXTRACTS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_UPDATE_SITE_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GUEST_ACCESS_CANNOT_BE_SET;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.INVALID_PARAMETER;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.INVALID_SITE_ID;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.INVALID_SITE_SETTINGS_PARAMETER;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.INVALID_SITE_UPDATE_VALUE;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.MUST_BE_ADMIN_USER;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.QUERY_SITES_FORBIDDEN;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.SITE_ID_EXISTS;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.SITE_NAME_EXISTS;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.SITE_NOT_FOUND;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.SITE_URL_EXISTS;

/**
 * Sites App Service. All the Business logic are done here.
 */

@Component
public class RestApiSiteAppService implements IRestApiSiteAppService {
    /**
     * Every field is final and set only in the constructor, so a single instance can serve many
     * requests. Each method works only from its arguments and these services.
     */
    private final Logger m_logger = LoggerFactory.getLogger(RestApiSiteAppService.class);
    /**
     * Used for the feature-flag check on time zones, for the "subscriptions.enabled" setting, and
     * passed into the parameter builders and the response factory.
     */
    private final IAppConfig m_appConfig;
    private final ILicensingRoleService m_licensingRoleService;
    /**
     * Makes the calls that change data: createSite, updateSiteAndLogo and deleteSite.
     */
    private final ISiteManagementService m_siteManagementService;
    /**
     * Reads sites, total storage used and site LUIDs, and refreshes the site cache before an
     * update.
     */
    private final ISiteService m_siteService;
    /**
     * Reads site settings after each operation, either for one site or in batches keyed by a list
     * of site ids.
     */
    private final ISiteSettingsService m_siteSettingsService;
    private final IUserService m_userService;
    /**
     * Used only by the three extract methods, which identify the site by its name.
     */
    private final IExtractEncryptionApiService m_extractEncryptionApiService;
    private final IAdminService m_adminService;
    /**
     * Used only in createSite, to get the service process user for the site that was just created.
     */
    private final IAuthorizationService m_authorizationService;
    /**
     * Queried with the "PersonalSpace" key once per site for every response.
     */
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Spring injects all ten collaborators through this constructor. Nothing here checks them for
     * null.
     */
    @Autowired
    public RestApiSiteAppService(IAppConfig appConfig,
                                 ILicensingRoleService licensingRoleService,
                                 ISiteManagementService siteManagementService,
                                 ISiteService siteService,
                                 ISiteSettingsService siteSettingsService,
                                 IUserService userService,
                                 IExtractEncryptionApiService extractEncryptionApiService,
                                 IAdminService adminService,
                                 IAuthorizationService authorizationService,
                                 IFeatureActivationService featureActivationService) {
        this.m_appConfig = appConfig;
        this.m_licensingRoleService = licensingRoleService;
        this.m_siteManagementService = siteManagementService;
        this.m_siteService = siteService;
        this.m_siteSettingsService = siteSettingsService;
        this.m_userService = userService;
        this.m_extractEncryptionApiService = extractEncryptionApiService;
        this.m_adminService = adminService;
        this.m_authorizationService = authorizationService;
        this.m_featureActivationService = featureActivationService;
    }

    /**
     * Check if the specified request payload contains a deprecated isFlowsEnabled flag.
     *
     * Add a deprecation warning in the response to the API request.
     * Throw an exception to reject a request that includes isFlowsEnabled
     * in addition to schedulingFlowsEnabled if the provided values of the two properties conflict.
     * Copy isFlowsEnabled's value into schedulingFlowsEnabled.
     *
     * @param apiVersion         the REST API request version number
     * @param requestPayload     the request payload which may contain deprecated parameter
     * @param warnings           the list of warnings to be updated with deprecation message if necessary
     */
    private void checkForDeprecatedFlowsEnabledPropAndAddWarning(RestApiVersion apiVersion, SiteType requestPayload, ImmutableList.Builder<String> warnings) {
        // Both are Boolean wrappers, and null means the property was absent from the payload. That
        // is why the checks below test for null before comparing.
        Boolean schedulingFlowsEnabled = requestPayload.isSchedulingFlowsEnabled();
        Boolean deprecatedIsFlowsEnabled = requestPayload.isFlowsEnabled();

        // Does nothing when the deprecated flag is absent: the payload is not changed and no
        // warning is added.
        if (deprecatedIsFlowsEnabled != null) {
            m_logger.debug("Attempting to set deprecated isFlowsEnabled property on site");
            final String deprecationWarningMessage = "'Flows Enabled' is not a supported site setting in API Version [%s]." +
                    " Use API Version 3.10 or higher and the more granular settings 'Editing Flows Enabled'" +
                    " and/or 'Scheduling Flows Enabled'.";
            // The warning is added before the mismatch check, so a rejected request and an
            // accepted one both log the debug line first. apiVersion.getName() fills the single %s
            // placeholder. The caller's builder later becomes the warnings list of the response.
            warnings.add(String.format(deprecationWarningMessage, apiVersion.getName()));

            // The check runs before any parameters are built or services called, so a conflicting
            // pair is rejected before anything is stored.
            if (schedulingFlowsEnabled != null && deprecatedIsFlowsEnabled != schedulingFlowsEnabled) {
                String settingsMismatchMsg = String.format("Scheduling Flows Enabled: [%s] and deprecated Flows Enabled [%s] must be equal", schedulingFlowsEnabled, deprecatedIsFlowsEnabled);
                throw new BadRequestRestException("Invalid Site Settings parameters", INVALID_SITE_SETTINGS_PARAMETER, "errors.bad_request.detail.invalid_site_state", settingsMismatchMsg);
            }

            // Copy isFlowsEnabled's value into schedulingFlowsEnabled.
            requestPayload.setSchedulingFlowsEnabled(deprecatedIsFlowsEnabled);
        }
    }

    // Public API Methods

    @Override
    public TsResponse createSite(RestApiVersion apiVersion, IAuthenticatedUser authUser, SiteType requestPayload) {

        // Pre-checks
        createSitePrechecks(requestPayload);
        // createSitePrechecks must run first because it rejects a null payload. The version
        // prechecks and the deprecated-flag check call getters on the payload with no null guard
        // of their own.
        createSiteApiVersionPrechecks(apiVersion, requestPayload);

        // Filled by the deprecated-flag check and handed to the response factory only after the
        // site is created.
        ImmutableList.Builder<String> warnings = ImmutableList.<String>builder();
        // Runs before the parameters are built, so any value copied into schedulingFlowsEnabled is
        // already on the payload that constructSiteParams receives.
        checkForDeprecatedFlowsEnabledPropAndAddWarning(apiVersion, requestPayload, warnings);

        // Construct the parameters
        SiteParams siteParams = constructSiteParams(authUser, apiVersion, requestPayload);
        // Uses the overload that takes only the payload, because no site exists yet to take
        // current values from.
        SiteAdminSiteParams siteAdminParams = constructSiteAdminParams(apiVersion, requestPayload);

        // The try covers both the creation call and the settings reads that follow it. If any of
        // these throws, one of the catches below maps the exception. The catches for specific
        // domain exceptions come before the final catch of Exception, which would otherwise take
        // them all as a generic create error.
        try {
            // Create the site
            ISite newSite = m_siteManagementService.createSite(authUser, siteParams, siteAdminParams);
            // The settings are read back by the new site's id, so the response reports what was
            // stored, not what the payload asked for.
            boolean editingFlowsEnabled = m_siteSettingsService.isEditingFlowsEnabled(authUser, newSite.getId());
            boolean schedulingFlowsEnabled = m_siteSettingsService.isSchedulingFlowsEnabled(authUser, newSite.getId());
            boolean isCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(authUser, newSite.getId());

            // The single-argument settings methods below take no site id, so the site comes from
            // the user passed in. The process user obtained for the new site's id ties these reads
            // to the new site instead of the caller's current site.
            IAuthenticatedUser processUserOnCreatedSite = m_authorizationService.getAuthenticatedServiceProcessUser(newSite.getId());
            UserVisibility userVisibilityMode = m_siteSettingsService.getUserVisibility(processUserOnCreatedSite);

            boolean isRequestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(processUserOnCreatedSite);
            // A feature check for each site, by the new site's numeric id, separate from the
            // site-level personal space setting read next.
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace", newSite.getId());
            boolean isPersonalSpaceSiteSettingEnabled = m_siteSettingsService.isPersonalSpaceEnabled(processUserOnCreatedSite);
            Long personalSpaceQuota = m_siteSettingsService.getPersonalSpaceStorageQuota(processUserOnCreatedSite);
            // IsCurrentUserSiteAdmin is hard-coded to true on this path. Warnings built here
            // include any deprecation notice from the flows check.
            return ViewModelObjectFactory.createSiteResponse(apiVersion, newSite, warnings.build(), m_appConfig, schedulingFlowsEnabled, editingFlowsEnabled, isCatalogingEnabled, userVisibilityMode, isRequestAccessEnabled, true /* IsCurrentUserSiteAdmin */, isPersonalSpaceFFEnabled,
                                                           isPersonalSpaceSiteSettingEnabled, personalSpaceQuota);

        } catch (PermissionDeniedException e) {
            // A permission failure during creation becomes a forbidden error that says only an
            // admin may create sites.
            throw new ForbiddenRestException(MUST_BE_ADMIN_USER,
                                             "errors.forbidden.detail.admin_only_create_site_operation", e);
        } catch (SiteNameExistsException e) {
            // A duplicate name is reported as a conflict, with the requested name as the message
            // argument.
            throw new ResourceConflictRestException(SITE_NAME_EXISTS,
                                                    "errors.resource_conflict.detail.site_name_exists", e, requestPayload.getName());
        } catch (SiteUrlNamespaceExistsException e) {
            // A duplicate content URL is reported the same way, with the requested contentUrl as
            // the argument.
            throw new ResourceConflictRestException(SITE_URL_EXISTS,
                                                    "errors.resource_conflict.detail.site_url_exists", e, requestPayload.getContentUrl());
        } catch (SiteNameLengthExceededException e) {
            // The message gets the attribute name "name" and the server limit carried by the
            // exception. For example, if the limit is 255, the caller is told the name exceeds
            // 255.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.attribute_value_exceeds_limit", e, "name", e.getServerLimit());
        } catch (SiteUrlNamespaceLengthExceededException e) {
            // Same mapping as for the name, but for the "contentUrl" attribute.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.attribute_value_exceeds_limit",
                                                    e, "contentUrl", e.getServerLimit());
        } catch (SiteQuotaWrongAdminModeException e) {
            // Raised when a user quota is given together with an admin mode the service does not
            // accept for quotas. The message takes no arguments.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.user_quota_no_admin_mode",
                                                    e);
        } catch (SiteUserQuotaLimitExceededException e) {
            // A user quota above the server limit. The message takes no arguments.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.user_quota_exceed_server_limit",
                                                    e);
        } catch (SiteUserQuotaExceededLicenseLimitException e) {
            // A user quota above the license limit. The message carries the limit from the
            // exception.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.user_quota_exceed_license_limit",
                                                    e, e.getServerLimit());
        }  catch (SiteQuotaExceedsServerLicenseCapacityException e) {
            // Delegates to the helper, which decides which licensing tier went over the server
            // capacity.
            throw getRestExceptionForSiteQuotaExceedsLicenseCapacityException(e);
        } catch (InvalidSiteUserLicenseCapacityException e) {
            // The message repeats the four numbers the service rejected: user quota, then creator,
            // interactor and viewer capacity.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.invalid_license_capacity",
                                                    e, e.getUserQuota(), e.getCreatorCapacity(), e.getInteractorCapacity(), e.getViewerCapacity());
        } catch (InvalidRevisionHistoryLimitException e) {
            // If revisionHistoryLimit is invalid, we want to return a 400 response
            throw new BadRequestRestException(INVALID_PARAMETER,
                                              "errors.bad_request.detail.site.invalid_revision_history_limit", e,
                                              requestPayload.getRevisionLimit());
        } catch (ServerSubscriptionDisabledException e) {
            // Raised when the payload asks for subscription settings while server subscriptions
            // are disabled.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.server_subscription_disabled",
                                                    e);
        } catch (SiteLuidExistsException e) {
            // Only possible when the payload supplies its own site id; that id is echoed in the
            // conflict message.
            throw new ResourceConflictRestException(SITE_ID_EXISTS,
                                                    "errors.resource_conflict.detail.site_id_exists",
                                                    e, requestPayload.getId());
        } catch (InvalidSiteLuidException e) {
            // The supplied id was not a valid LUID. This maps to a bad request rather than a
            // conflict.
            throw new BadRequestRestException(INVALID_SITE_ID,
                                              "errors.bad_request.detail.site.invalid_site_id", e, requestPayload.getId());
        } catch (GuestAccessEnabledCannotBeSetForSiteException e) {
            // Guest access cannot be turned on for this site. The requested site name is the
            // message argument.
            throw new ForbiddenRestException(GUEST_ACCESS_CANNOT_BE_SET,
                                             "errors.forbidden.detail.guest_access_cannot_be_set", e, requestPayload.getName());
        } catch (CannotUpdateSiteCapacitiesToNullException e) {
            // The payload tried to clear site capacities to null.
            throw new BadRequestRestException(INVALID_PARAMETER,
                                              "errors.bad_request.detail.site.cannot_set_site_capacities_to_null", e);
        } catch (InvalidUserQuotaSiteCapacityCombinationException e) {
            // The error code picks the message. The online variant repeats quota and capacities;
            // any other code gets a message with no arguments.
            if (e.getErrorCode() == SiteErrorCode.SITE_INVALID_USER_QUOTA_SITE_CAPACITY_COMBINATION_ONLINE) {
                throw new BadRequestRestException(INVALID_PARAMETER,
                                                  "errors.bad_request.detail.site.invalid_user_quota_site_capacity_combination", e,
                                                  e.getUserQuota(), e.getCreatorCapacity(), e.getInteractorCapacity(), e.getViewerCapacity());
            } else {
                throw new BadRequestRestException(INVALID_PARAMETER,
                                                  "errors.bad_request.detail.site.invalid_site_capacity_combination_on_premise",
                                                  e);
            }
        } catch (SiteCapacitiesDoNotSumToUserQuotaException e) {
            // The tier capacities must add up to the user quota. For example, quota 100 with
            // capacities 10, 20 and 60 (sum 90) is rejected, and all four numbers are echoed.
            throw new BadRequestRestException(INVALID_PARAMETER,
                                              "errors.bad_request.detail.site.user_quota_must_equal_site_capacities",
                                              e, e.getUserQuota(), e.getCreatorCapacity(), e.getInteractorCapacity(), e.getViewerCapacity());
        } catch (InvalidSubscriptionEmailException e) {
            // The email is read from the built siteParams, not from the raw payload, so the
            // message shows the value the builder produced.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.invalid_email",
                                                    e, siteParams.getCustomReplyToEmail());
        } catch (Exception e) {
            // Any other failure becomes a generic create error. The argument is the LUID of the
            // caller's own site, or an empty string, not the LUID of a site that may never have
            // been created.
            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.generic_create_site_error", e, siteLuid);
        }
    }

    /**
     * Deletes the site returned by getSite(authUser), which is the caller's current site, not one
     * named in the request.
     */
    @Override
    public void deleteSite(IAuthenticatedUser authUser) {

        // Validation:
        // Make sure that the user is a system admin.
        if (!authUser.isSystemAdmin()) {
            // Only a system admin may delete; being a site admin alone is refused. The error is
            // logged before it is thrown.
            String errorMessage = "The user must be a system to update sites";
            m_logger.error(errorMessage);
            throw new ForbiddenRestException(errorMessage, MUST_BE_ADMIN_USER, "errors.forbidden.detail.site.delete_site");
        }

        // Get site
        ISite site = m_siteService.getSite(authUser);

        // The site is loaded outside the try, so a failure to load it escapes unmapped. Only
        // failures of the delete call itself reach the catches below.
        try {
            // The progress callback only writes a debug log line with the site LUID and the
            // progress value. It does not affect the deletion.
            m_siteManagementService.deleteSite(authUser, site.getId(),
                                               progress -> m_logger.debug(String.format("Progress for deleting site '%s': '%d'.", site.getLuid(), progress)));

        } catch (DefaultSiteDeletionException e) {
            // The default site cannot be deleted; this is reported as forbidden rather than as a
            // bad request.
            throw new ForbiddenRestException(CANNOT_DELETE_DEFAULT_SITE,
                                             "errors.forbidden.detail.cannot_delete_default_site", e);
        } catch (Exception e) {
            // Any other failure is reported with the LUID of the site that was being deleted.
            throw new BadRequestRestException(GENERIC_DELETE_SITE_ERROR,
                                              "errors.bad_request.detail.generic_delete_site_error", e, site.getLuid());
        }
    }

    /**
     * Returns the caller's current site. Usage statistics are added only when includeUsage parses
     * as true.
     */
    @Override
    public TsResponse getSite(RestApiVersion apiVersion, IAuthenticatedUser authUser, String includeUsage) {

        // Validation:
        // Make sure that the user is a system admin or a site admin.
        if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
            // System admins and site admins may read the site; any other user is refused here
            // before any service is called.
            String errorMessage = "The user must be system or site admin to get a site";
            throw new ForbiddenRestException(errorMessage, MUST_BE_ADMIN_USER, "errors.forbidden.detail.admin_only_query_site_operation");
        }

        // Boolean.parseBoolean returns true only for "true", ignoring case. So "TRUE" turns usage
        // on, while null, "yes" or "1" leave it off, and no error is raised.
        Boolean includeUsageBool = Boolean.parseBoolean(includeUsage);

        // Get site
        ISite site = m_siteService.getSite(authUser);
        // The settings are read before the usage branch, so both response variants carry the same
        // flow, cataloging, visibility, request-access and personal space values.
        boolean schedulingFlowsEnabled = m_siteSettingsService.isSchedulingFlowsEnabled(authUser, site.getId());
        boolean editingFlowsEnabled = m_siteSettingsService.isEditingFlowsEnabled(authUser, site.getId());
        boolean isCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(authUser, site.getId());
        UserVisibility userVisibilityMode = m_siteSettingsService.getUserVisibility(authUser);

        boolean isRequestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(authUser);
        boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace", site.getId());
        boolean isPersonalSpaceSiteSettingEnabled = m_siteSettingsService.isPersonalSpaceEnabled(authUser);
        Long personalSpaceQuota = m_siteSettingsService.getPersonalSpaceStorageQuota(authUser);

        // Only this branch runs the user count, storage and licensing-role queries, so callers
        // that leave usage off avoid them.
        if (includeUsageBool) {
            // Get usage stats.
            try {
                // An empty filter set counts every user of the site with no UsersFilter
                // restriction.
                int numUsers = m_userService.getUserCountForSite(authUser, site.getId(), EnumSet.noneOf(UsersFilter.class));
                long storageUsedInBytes = m_siteService.getTotalStorageUsed(authUser, site.getId());

                // Bytes are divided by 1,048,576 with integer division, and any non-zero amount is
                // rounded up to at least 1. For example, 0 bytes gives 0, 500,000 bytes gives 1
                // (not 0), and 5,242,880 bytes gives 5.
                long storageUsedInMegaBytes = 0;
                if (storageUsedInBytes != 0) {
                    storageUsedInMegaBytes = Long.max(storageUsedInBytes / (1024 * 1024), 1);
                }

                // One count per licensing role. Each is a separate call for the same site.
                long numCreators = m_licensingRoleService.getSiteUsersCountByLicensingRole(authUser, site.getId(), LicensingRoleType.CREATOR);
                long numExplorers = m_licensingRoleService.getSiteUsersCountByLicensingRole(authUser, site.getId(), LicensingRoleType.EXPLORER);
                long numViewers = m_licensingRoleService.getSiteUsersCountByLicensingRole(authUser, site.getId(), LicensingRoleType.VIEWER);

                // The storage figure is cast to int for both the log line and the response,
                // matching the int parameter of the factory.
                m_logger.debug(String.format("includeUsage was true. Returning usage stats in site xml. numUsers is %d, and storage in MB is %d",
                                             numUsers, (int) storageUsedInMegaBytes));
                // Passes null for warnings, because reading a site never produces deprecation
                // warnings.
                return ViewModelObjectFactory.createSiteResponse(apiVersion, site, null, includeUsageBool, numUsers, (int) storageUsedInMegaBytes,
                                                               numCreators, numExplorers, numViewers, m_appConfig, schedulingFlowsEnabled, editingFlowsEnabled, isCatalogingEnabled, userVisibilityMode, isRequestAccessEnabled, true /* IsCurrentUserSiteAdmin */, isPersonalSpaceFFEnabled,
                                                               isPersonalSpaceSiteSettingEnabled, personalSpaceQuota);

            } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
                // A limited user-visibility setting that blocks the user query is reported with
                // the same admin-only message as the role check above.
                String errorMessage = "The user must be system or site admin to get a site";
                throw new ForbiddenRestException(errorMessage, MUST_BE_ADMIN_USER, "errors.forbidden.detail.admin_only_query_site_operation");
            }
        }
        m_logger.debug("Returning site xml without usage stats.");
        // Variant without usage, reached when includeUsage is not true.
        return ViewModelObjectFactory.createSiteResponse(apiVersion, site, null, m_appConfig, schedulingFlowsEnabled, editingFlowsEnabled, isCatalogingEnabled, userVisibilityMode, isRequestAccessEnabled, true /* IsCurrentUserSiteAdmin */, isPersonalSpaceFFEnabled,
                                                         isPersonalSpaceSiteSettingEnabled, personalSpaceQuota);
    }

    /**
     * Lists one page of sites. System admins see every site, and other users see only the sites
     * they are licensed on.
     */
    @Override
    public TsResponse getSites(RestApiVersion apiVersion, IAuthenticatedUser authUser, PagingParams pagingParams,
                                           RestApiFilterQuery filterQuery) {

        //  Validation:
        //  For API version < 2.6, Users must be system administrators to query the list of all sites.
        if (apiVersion.isBefore(RestApiVersion.V2_6) && !authUser.isSystemAdmin()) {
            // Before API 2.6, listing sites is for system admins only. From 2.6 on, every user may
            // list, and the branch below decides the scope.
            String msg = String.format("User '%s' is not a system admin and is unauthorized to query the list of all sites.",
                                       authUser.getName());
            throw new ForbiddenRestException(msg, MUST_BE_ADMIN_USER, "errors.forbidden.detail.admin_only_query_all_sites_operation");
        }

        // Get sites
        PageOfItems<ISite> sites;
        // A missing filter query becomes an empty FilterParams, so the services below never
        // receive null.
        FilterParams filterParams = (filterQuery == null) ? FilterParams.empty() : filterQuery.getFilterParams();
        // System admins query every site. Everyone else goes through the licensed-sites query,
        // which can refuse with ForbiddenOperationException.
        if (authUser.isSystemAdmin()) {
            try {
                sites = m_siteService.getSites(authUser, filterParams, pagingParams);
            } catch (InvalidParameterException e) {
                // For an invalid-LUID error, the message lists every LUID from the filter's "luid"
                // IN clause, not only the bad one. The benign bad-request type is used for it.
                if (e.getErrorCode().equals(SiteErrorCode.SITE_INVALID_LUID)) {
                    // Report the full list of luids from the original filter param
                    List<String> siteLuidStrings = filterParams.getInValue("luid");
                    throw new BenignBadRequestRestException(INVALID_SITE_ID,
                                                            "errors.bad_request.detail.site.invalid_site_id",
                                                            e, siteLuidStrings);
                }
                // Any other invalid parameter becomes a general benign bad request.
                throw new BenignBadRequestRestException(INVALID_PARAMETER,
                                                        "errors.bad_request.detail.general", e);
            }
        } else {
            try {
                // Non-admin path. It does not catch InvalidParameterException, unlike the admin
                // path.
                sites = m_siteService.getLicensedSitesForUser(authUser, filterParams, pagingParams);
            } catch (ForbiddenOperationException e) {
                // The service refused the listing; this becomes a forbidden error specific to
                // querying sites.
                throw new ForbiddenRestException(QUERY_SITES_FORBIDDEN, "errors.forbidden.detail.sites.query_sites", e);
            }
        }
        // Check if users are triggering a 'out of bounds' paging request to get sites
        RestApiUtils.verifyPagingParamsIsInBound(pagingParams, sites.totalCount);

        // The ids of the sites on this page only. The batched settings calls below are keyed by
        // them.
        List<Integer> siteIds = sites.itemsInPage.stream()
            .map(ISearchServiceItem::getId)
            .collect(Collectors.toList());
        // Empty maps are the default, so an empty page skips every settings query and the factory
        // still gets non-null maps.
        Map<Integer, Boolean> schedulingFlowsEnabledOnSites = Collections.emptyMap();
        Map<Integer, Boolean> editingFlowsEnabledOnSites = Collections.emptyMap();
        Map<Integer, Boolean> isCatalogingEnabled = Collections.emptyMap();
        Map<Integer, Boolean> isRequestAccessEnabled = Collections.emptyMap();
        Map<Integer, UserVisibility> userVisibilityMode = Collections.emptyMap();
        Map<Integer, Boolean> isPersonalSpaceFFEnabled = Collections.emptyMap();
        Map<Integer, Boolean> isPersonalSpaceSiteSettingEnabled = Collections.emptyMap();
        Map<Integer, Long> personalSpaceQuota = Collections.emptyMap();

        // Each batched call returns a map keyed by site id for the ids on this page.
        if(!siteIds.isEmpty()){
            schedulingFlowsEnabledOnSites = m_siteSettingsService.isSchedulingFlowsEnabledOnSites(authUser, siteIds);
            editingFlowsEnabledOnSites = m_siteSettingsService.isEditingFlowsEnabledOnSites(authUser, siteIds);
            isCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(authUser, siteIds);
            userVisibilityMode = m_siteSettingsService.getUserVisibility(authUser, siteIds);
            isRequestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(authUser, siteIds);
            // Feature activation is checked one site at a time, so a page of N sites makes N calls
            // here. A mutable HashMap replaces the immutable empty map before the puts.
            isPersonalSpaceFFEnabled = new HashMap<>();
            for (int siteId : siteIds) {
                isPersonalSpaceFFEnabled.put(siteId, m_featureActivationService.isFeatureActive("PersonalSpace", siteId));
            }
            isPersonalSpaceSiteSettingEnabled = m_siteSettingsService.isPersonalSpaceEnabled(authUser, siteIds);
            personalSpaceQuota = m_siteSettingsService.getPersonalSpaceStorageQuotas(authUser, siteIds);
        }
        // Unlike the single-site methods, which pass a hard-coded true, the listing computes the
        // admin flag from the caller's roles.
        boolean isAdmin = authUser.isSystemAdmin() || authUser.isSiteAdmin();
        // The page, the paging parameters and every per-site map go to the factory, which builds
        // one site element per item.
        return ViewModelObjectFactory.createSitesResponse(apiVersion, sites, pagingParams, m_appConfig,
                                                          schedulingFlowsEnabledOnSites, editingFlowsEnabledOnSites, isCatalogingEnabled, userVisibilityMode, isRequestAccessEnabled, isPersonalSpaceFFEnabled, isPersonalSpaceSiteSettingEnabled, personalSpaceQuota, isAdmin);
    }

    /**
     * Updates the caller's current site. The payload, the logo, or both may be present; at least
     * one is required.
     */
    @Override
    public TsResponse updateSite(RestApiVersion apiVersion, IAuthenticatedUser authUser, SiteType requestPayload, byte[] siteLogo) {

        // Only a request with neither part is rejected; a logo-only request continues with null
        // site parameters.
        if (requestPayload == null && siteLogo == null) {
            throw new BadRequestRestException("The request did not include a valid site request payload nor a site logo");
        }

        // Refresh the cache to make sure that we are dealing with the correct site being requested.
        m_siteService.refreshCache(authUser, authUser.getSiteId());

        // Get site
        ISite site = m_siteService.getSite(authUser);

        // Construct the parameters
        SiteParams siteParams = null;
        // These stay null when there is no payload, so updateSiteAndLogo receives null parameters
        // and no status on a logo-only update.
        SiteAdminSiteParams siteAdminParams = null;
        // Defaults to true and becomes false only when the payload has no usable new user quota. A
        // logo-only update therefore keeps the default.
        boolean isRestApiCallWithValidNewUserQuota = true;
        // Null means the update leaves the site's status unchanged unless the payload gives a
        // state.
        ISite.Status siteStatus = null;
        // Filled only when the payload carries the deprecated flows flag, and returned in the
        // response.
        ImmutableList.Builder<String> warnings = ImmutableList.<String>builder();

        if (requestPayload != null) {
            // Only the version checks run for an update; the name, URL and quota checks of
            // createSitePrechecks are not repeated here.
            createSiteApiVersionPrechecks(apiVersion, requestPayload);
            // Must run before constructSiteParams, because it can rewrite schedulingFlowsEnabled
            // on the payload.
            checkForDeprecatedFlowsEnabledPropAndAddWarning(apiVersion, requestPayload, warnings);

            // The update overloads also receive the existing site, so the builders can start from
            // its current values.
            siteParams = constructSiteParams(authUser, apiVersion, site, requestPayload);
            siteAdminParams = constructSiteAdminParams(authUser, apiVersion, requestPayload, site);
            // Without a new user quota the site is updated without unlicensing exceeding users.
            if (requestPayload.getUserQuota() == null || "-1".equals(requestPayload.getUserQuota())) {
                // A quota that is absent or exactly "-1" counts as no new quota. For example, "-1"
                // sets the flag false, while "50" keeps it true.
                m_logger.debug(String.format("Updating site '%s' without unlicensing exceeding users.", site.getLuid()));
                isRestApiCallWithValidNewUserQuota = false;
            }

            // A blank or absent state leaves siteStatus null.
            if (!StringUtils.isBlank(requestPayload.getState())) {
                String stateString = requestPayload.getState();
                // fromString returns null for unknown text, which the next check turns into a bad
                // request naming the rejected value.
                RestApiStatus restApiSiteStatus = RestApiStatus.fromString(stateString);
                if (restApiSiteStatus == null) {
                    throw new BadRequestRestException(String.format("The value '%s' is not a valid status.", stateString),
                                                      INVALID_SITE_UPDATE_VALUE, "errors.bad_request.detail.invalid_site_state", requestPayload.getState());
                } else {
                    // Maps the REST status to the domain ISite.Status passed to the update.
                    siteStatus = restApiSiteStatus.getStatus();
                }
            }
        }

        // One call applies the parameters, the status and the logo. Its returned site replaces the
        // local variable, so the response shows the updated values.
        try {
            // Update the site
            site = m_siteManagementService.updateSiteAndLogo(authUser, site.getId(), siteParams, siteAdminParams,
                                                             isRestApiCallWithValidNewUserQuota, siteStatus, siteLogo);
            // The settings are re-read after the update, so the response shows the stored result.
            boolean schedulingFlowsEnabled = m_siteSettingsService.isSchedulingFlowsEnabled(authUser, site.getId());
            boolean editingFlowsEnabled = m_siteSettingsService.isEditingFlowsEnabled(authUser, site.getId());
            boolean isCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(authUser, site.getId());
            // Because authUser's own site is the one being updated, the single-argument settings
            // reads that take authUser refer to that same site.
            UserVisibility userVisibilityMode = m_siteSettingsService.getUserVisibility(authUser);

            boolean isRequestAccessEnabled = m_siteSettingsService.isRequestAccessEnabled(authUser);
            boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace", site.getId());
            boolean isPersonalSpaceSiteSettingEnabled = m_siteSettingsService.isPersonalSpaceEnabled(authUser);
            Long personalSpaceQuota = m_siteSettingsService.getPersonalSpaceStorageQuota(authUser);
            return ViewModelObjectFactory.createSiteResponse(apiVersion, site, warnings.build(), m_appConfig, schedulingFlowsEnabled, editingFlowsEnabled, isCatalogingEnabled, userVisibilityMode, isRequestAccessEnabled, true /* IsCurrentUserSiteAdmin */, isPersonalSpaceFFEnabled,
                                                             isPersonalSpaceSiteSettingEnabled, personalSpaceQuota);

        } catch (SiteLogoUpdatePermissionDeniedException e) {
            // Checked before the broader PermissionDeniedException, so a logo-specific denial gets
            // its own message.
            throw new ForbiddenRestException(MUST_BE_ADMIN_USER,
                                             "errors.forbidden.detail.site.update_site_logo", e);
        } catch (SiteCustomizationNotEnabledException e) {
            // The logo was sent while site customization is not enabled.
            throw new ForbiddenRestException(OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                             "errors.forbidden.detail.site.update_site_logo_not_enabled", e);
        } catch (PermissionDeniedException e) {
            // Any other permission failure during the update.
            throw new ForbiddenRestException(MUST_BE_ADMIN_USER,
                                             "errors.forbidden.detail.site.update_site", e);
        } catch (NotFoundException e) {
            // The site was not found during the update. The LUID comes from the site loaded before
            // the call.
            throw new ResourceNotFoundRestException(SITE_NOT_FOUND,
                                                    "errors.resource_not_found.detail.site", e, site.getLuid());
        } catch (SiteNameLengthExceededException e) {
            // Name too long; the server limit comes from the exception.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.attribute_value_exceeds_limit", e, "name", e.getServerLimit());
        } catch (SiteNameExistsException e) {
            // A duplicate name is reported with the name the payload requested.
            throw new ResourceConflictRestException(SITE_NAME_EXISTS,
                                                    "errors.resource_conflict.detail.site_name_exists", e, requestPayload.getName());
        } catch (DefaultSiteModificationException e) {
            // Raised when the update touches the default site's content URL, which this message
            // key treats as forbidden.
            throw new ForbiddenRestException(OPERATION_ON_RESOURCE_UNAUTHORIZED,
                                             "errors.forbidden.detail.site.update_default_site_url", e);
        } catch (SiteUrlNamespaceExistsException e) {
            // A duplicate content URL is reported with the requested URL.
            throw new ResourceConflictRestException(SITE_URL_EXISTS,
                                                    "errors.resource_conflict.detail.site_url_exists", e, requestPayload.getContentUrl());
        } catch (SiteUrlNamespaceLengthExceededException e) {
            // Content URL too long; the message gives the server limit.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.attribute_value_exceeds_limit",
                                                    e, "contentUrl", e.getServerLimit());
        } catch (InvalidUserQuotaException e) {
            // The message shows the user quota text exactly as the payload supplied it.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.invalid_user_quota", e,
                                                    requestPayload.getUserQuota());
        } catch (InvalidRevisionHistoryLimitException e) {
            // If revisionHistoryLimit is invalid, we want to return a 400 response
            throw new BadRequestRestException(INVALID_PARAMETER,
                                              "errors.bad_request.detail.site.invalid_revision_history_limit", e,
                                              requestPayload.getRevisionLimit());
        } catch (UserQuotaTooLowException e) {
            // The new quota is below what the site needs; the message shows the requested quota.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.user_quota_too_low", e,
                                                    requestPayload.getUserQuota());
        } catch (SiteQuotaWrongAdminModeException e) {
            // A user quota was given with an admin mode the service does not accept for quotas.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.user_quota_no_admin_mode",
                                                    e);
        } catch (SiteUserQuotaLimitExceededException e) {
            // Quota above the server limit.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.user_quota_exceed_server_limit",
                                                    e);
        } catch (SiteUserQuotaExceededLicenseLimitException e) {
            // Quota above the license limit, reported with that limit.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.user_quota_exceed_license_limit",
                                                    e, e.getServerLimit());
        }  catch (SiteQuotaExceedsServerLicenseCapacityException e) {
            // Same tier-picking helper as in createSite.
            throw getRestExceptionForSiteQuotaExceedsLicenseCapacityException(e);
        } catch (InvalidSiteUserLicenseCapacityException e) {
            // The message echoes quota and tier capacities from the exception.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.invalid_license_capacity",
                                                    e, e.getUserQuota(), e.getCreatorCapacity(), e.getInteractorCapacity(), e.getViewerCapacity());
        } catch (InvalidStorageQuotaException e) {
            // The storage quota value could not be accepted; the requested value is echoed.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.invalid_storage_quota",
                                                    e, requestPayload.getStorageQuota());
        } catch (StorageQuotaTooLowException e) {
            // The message pairs the requested storage quota with the site's current storage from
            // the exception.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.storage_quota_too_low",
                                                    e, requestPayload.getStorageQuota(), e.getSiteStorage());
        } catch (InvalidSubscriptionEmailException e) {
            // The email is read from the built siteParams.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.invalid_email",
                                                    e, siteParams.getCustomReplyToEmail());
        } catch (ServerSubscriptionDisabledException e) {
            // Subscription settings were requested while server subscriptions are disabled.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary",
                                                    "errors.bad_request.detail.site.server_subscription_disabled",
                                                    e);
        } catch (SiteLuidExistsException e) {
            // The requested site id already exists.
            throw new ResourceConflictRestException(SITE_ID_EXISTS,
                                                    "errors.resource_conflict.detail.site_id_exists",
                                                    e, requestPayload.getId());
        } catch (InvalidSiteLuidException e) {
            // The requested site id is not a valid LUID.
            throw new BadRequestRestException(INVALID_SITE_ID,
                                              "errors.bad_request.detail.site.invalid_site_id", e, requestPayload.getId());
        } catch (GuestAccessEnabledCannotBeSetForSiteException e) {
            // Uses the stored site's name, not the payload's, for the guest-access message.
            throw new ForbiddenRestException(GUEST_ACCESS_CANNOT_BE_SET,
                                             "errors.forbidden.detail.guest_access_cannot_be_set", e, site.getName());
        } catch (CannotUpdateSiteCapacitiesToNullException e) {
            // The update tried to clear the site capacities to null.
            throw new BadRequestRestException(INVALID_PARAMETER,
                                              "errors.bad_request.detail.site.cannot_set_site_capacities_to_null", e);
        } catch (InvalidUserQuotaSiteCapacityCombinationException e) {
            // Same split on the error code as in createSite: only the online variant carries the
            // numbers.
            if (e.getErrorCode() == SiteErrorCode.SITE_INVALID_USER_QUOTA_SITE_CAPACITY_COMBINATION_ONLINE) {
                throw new BadRequestRestException(INVALID_PARAMETER,
                                                  "errors.bad_request.detail.site.invalid_user_quota_site_capacity_combination", e,
                                                  e.getUserQuota(), e.getCreatorCapacity(), e.getInteractorCapacity(), e.getViewerCapacity());
            } else {
                throw new BadRequestRestException(INVALID_PARAMETER,
                                                  "errors.bad_request.detail.site.invalid_site_capacity_combination_on_premise",
                                                  e);
            }
        } catch (SiteCapacitiesDoNotSumToUserQuotaException e) {
            // The four values that do not add up are echoed back.
            throw new BadRequestRestException(INVALID_PARAMETER,
                                              "errors.bad_request.detail.site.user_quota_must_equal_site_capacities",
                                              e, e.getUserQuota(), e.getCreatorCapacity(), e.getInteractorCapacity(), e.getViewerCapacity());
        } catch (Exception e) {
            // Any remaining failure becomes a generic update error with no arguments.
            throw new BadRequestRestException(GENERIC_UPDATE_SITE_ERROR,
                                              "errors.bad_request.detail.generic_update_site_error", e);
        }
    }

    // Private Methods

    /**
     * A couple of basic checks on the request payload
     * @param requestPayload the request payload with the site type object which may contain admin parameters
     */
    private void createSitePrechecks(SiteType requestPayload) {

        // Rejects a missing payload before any getter is called. The other create checks depend on
        // this.
        if (requestPayload == null) {
            throw new BadRequestRestException("The request did not include a valid site request payload");
        }

        // several validations of the data
        if (requestPayload.getContentUrl() == null) {
            // Only null is rejected here, so an empty contentUrl passes this check. The name, by
            // contrast, is checked with isBlank, so "" and "   " both fail.
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary", "errors.invalid_parameter_error.detail.create_site_invalid_parameter",
                                                    null, "contentUrl");
        }

        // A blank name is reported under the "name" attribute.
        if (StringUtils.isBlank(requestPayload.getName())) {
            throw new ResourceConflictRestException(INVALID_PARAMETER,
                                                    "errors.invalid_parameter_error.summary", "errors.bad_request.detail.site_name_null",
                                                    null, "name");
        }

        // An absent admin mode is allowed. A present one must match one of the two enum strings
        // exactly, case included, so "contentonly" is rejected.
        if (requestPayload.getAdminMode() != null) {
            if (!RestApiContentAdminMode.CONTENT_ONLY.toString().equals(requestPayload.getAdminMode())
                && !RestApiContentAdminMode.CONTENT_AND_USERS.toString().equals(requestPayload.getAdminMode())) {
                throw new BadRequestRestException("The content admin mode must be 'ContentOnly' or 'ContentAndUsers'.",
                                                  BAD_REQUEST, "errors.bad_request.detail.invalid_content_admin_mode", requestPayload.getAdminMode());
            }
        }

        // A quota that does not parse and a quota of zero or less both end in a bad request with
        // the same detail key. The first is caught as NumberFormatException; the second is thrown
        // directly and passes through the catch.
        try {
            // For example, "0" and "-1" are rejected as non-positive, "abc" fails parsing, and
            // "25" passes. Unlike in updateSite, "-1" has no special meaning here.
            if (requestPayload.getUserQuota() != null && Integer.parseInt(requestPayload.getUserQuota()) <= 0) {
                throw new BadRequestRestException("The user quota must be a positive integer.",
                                                  BAD_REQUEST, "errors.bad_request.detail.invalid_user_quota", requestPayload.getUserQuota());
            }
        } catch (NumberFormatException e) {
            throw new BadRequestRestException(BAD_REQUEST,
                                              "errors.bad_request.detail.invalid_user_quota", e, requestPayload.getUserQuota());
        }

        try {
            // Parsed as a long, so storage quotas above Integer.MAX_VALUE are accepted, while a
            // value of zero or less, or text that is not a number, is rejected.
            if (requestPayload.getStorageQuota() != null && Long.parseLong(requestPayload.getStorageQuota()) <= 0) {
                throw new BadRequestRestException("The storage quota must be a positive integer.",
                                                  BAD_REQUEST, "errors.bad_request.detail.invalid_storage_quota", requestPayload.getStorageQuota());
            }
        } catch (NumberFormatException e) {
            // The parse failure is wrapped with the raw storage quota text.
            throw new BadRequestRestException(BAD_REQUEST,
                                              "errors.bad_request.detail.invalid_storage_quota", e, requestPayload.getStorageQuota());
        }
    }

    /*
     * Prechecks the request version and the user's request for subscription attachments and time zone.
     * Throws BadRequestRestException if the user is not allowed to use the option they put in their payload.
     */
    private void createSiteApiVersionPrechecks(RestApiVersion apiVersion, SiteType requestPayload) {
        // Check the version of the request
        if (requestPayload.isAllowSubscriptionAttachments() != null
            && apiVersion.isBefore(RestApiVersion.V3_5)) {
            // Attachments are only allowed on 3.5+, and this is before then.
            throw new BadRequestRestException("Specifying subscription attachments not allowed.");
        }

        // Either time zone field alone triggers the check. The request needs both API 3.9 or later
        // and the time-zone override feature flag in the app config; failing either one rejects
        // it.
        if (requestPayload.isUseDefaultTimeZone() != null
            || requestPayload.getTimeZone() != null) {
            // UseDefaultTimeZone and TimeZone are only allowed on the version
            // that allows time zone override.
            // And only after the feature flag is enabled
            if (apiVersion.isBefore(RestApiVersion.V3_9)
                || !FeatureFlags.isFeatureFlagSet(m_appConfig, "Hyper_TimeZoneOverride")) {
                // The same message is used for a version that is too old and for a disabled flag.
                throw new BadRequestRestException("Specifying site time zone is not allowed.");
            }
        }
    }

    /*
     * Constructs the parameters for the original site to make
     * the request from the request payload.
     * This is used during the creation of the site.
     */
    private SiteParams constructSiteParams(IAuthenticatedUser authUser,
                                           RestApiVersion apiVersion,
                                           SiteType requestPayload) {
        // Construct the original site parameters
        RestApiSiteParamsBuilder restApiSiteBuilder = new RestApiSiteParamsBuilder(m_appConfig, m_adminService);
        // A new builder is made for each call; it gets only the app config and the admin service.
        return restApiSiteBuilder.constructSiteParams(apiVersion, requestPayload);
    }

    /**
     * Calls {@code RestApiSiteParamsBuilder.constructSiteParams}
     * Constructs the parameters for the original site to make
     * the request from the request payload.
     * This is used while updating an existing site.
     *
     * @param site the site that is being updated
     * @param requestPayload the payload sent as part of the update
     * @return the original site parameters object with some properties populated
     */
    private SiteParams constructSiteParams(IAuthenticatedUser authUser,
                                           RestApiVersion apiVersion,
                                           ISite site,
                                           SiteType requestPayload) {
        // Construct the original site parameters
        RestApiSiteParamsBuilder restApiSiteBuilder = new RestApiSiteParamsBuilder(m_appConfig, m_adminService);

        // Current settings of the site, passed on to the builder
        boolean existingSiteSettingSchedulingFlowsEnabled = m_siteSettingsService.isSchedulingFlowsEnabled(authUser, site.getId());
        // The current scheduling-flows and cataloging settings are passed to the builder as the
        // site's existing values.
        boolean defaultIsCatalogingEnabled = m_siteSettingsService.isCatalogingEnabled(authUser, site.getId());

        // Logs the requested data acceleration mode at info level when the payload contains one.
        if (requestPayload.getDataAccelerationMode() != null) {
            m_logger.info("tableau-materialized-views: received Rest API request to update site setting. " +
                          "site_id=" + site.getId() +
                          " update_mode=" + requestPayload.getDataAccelerationMode());
        }

        // Unlike the create overload, this one also receives the user, the existing site and the
        // two current settings.
        return restApiSiteBuilder.constructSiteParams(authUser,
                                                      apiVersion,
                                                      site,
                                                      requestPayload,
                                                      existingSiteSettingSchedulingFlowsEnabled,
                                                      defaultIsCatalogingEnabled);
    }

    /**
     * Calls {@code RestApiSiteAdminParamsBuilder.constructSiteAdminParams}
     * Constructs the site admin parameters based on
     * the request payload, of which the admin properties are used to populate the parameters.
     *
     * @param requestPayload the model for the site type request payload whose admin parameters are used to populate the admin params
     * @return the SiteAdminParams for the site creation associated with the request payload
     */
    private SiteAdminSiteParams constructSiteAdminParams(RestApiVersion apiVersion, SiteType requestPayload) {
        // The create overload also gives the builder the settings service, but no site or user,
        // because none exists yet.
        RestApiSiteAdminParamsBuilder restApiSiteAdminBuilder = new RestApiSiteAdminParamsBuilder(m_appConfig, m_siteSettingsService, m_adminService);
        // Returns the result of the builder unchanged.
        return restApiSiteAdminBuilder.constructSiteAdminParams(apiVersion, requestPayload);
    }

    /**
     * Calls {@code RestApiSiteAdminParamsBuilder.constructSiteAdminParams}
     * Constructs the site admin parameters based on site data and
     * the request payload, of which the admin properties are used to populate the parameters.
     *
     * @param user the authenticated user making the call
     * @param site the site that is being updated
     * @param requestPayload the model for the site type request payload whose admin parameters are used to populate the admin params
     * @return the SiteAdminParams for the site update associated with the site and the request payload
     */
    private SiteAdminSiteParams constructSiteAdminParams(IAuthenticatedUser user, RestApiVersion apiVersion, SiteType requestPayload, ISite site) {
        // Read from the config on each update and passed to the builder along with the site and
        // the user.
        Boolean isServerSubscriptionEnabled = m_appConfig.getBool("subscriptions.enabled");

        RestApiSiteAdminParamsBuilder restApiSiteAdminBuilder = new RestApiSiteAdminParamsBuilder(m_appConfig, m_siteSettingsService, m_adminService);
        // The parameters are in a different order from the create overload: payload, site, user,
        // then the subscription setting.
        return restApiSiteAdminBuilder.constructSiteAdminParams(apiVersion, requestPayload, site, user, isServerSubscriptionEnabled);
    }

    /*
     * This returns the correct REST Exception for the
     * SiteQuotaExceedsServerLicenseCapacityException according to which quota
     * is causing the issue
     */
    private ResourceConflictRestException getRestExceptionForSiteQuotaExceedsLicenseCapacityException(SiteQuotaExceedsServerLicenseCapacityException e) {
        // The tiers are checked in the order creator, explorer, viewer, and the first one over its
        // server capacity is reported.
        String capacityParam;
        int siteCapacity, serverCapacity;
        // Creator wins whenever it exceeds its server capacity, even if other tiers also do.
        if (e.getCreatorCapacity() > e.getServerCreatorCapacity()) {
            capacityParam = "tierCreatorCapacity";
            siteCapacity = e.getCreatorCapacity();
            serverCapacity = e.getServerCreatorCapacity();
        } else if (e.getExplorerCapacity() > e.getServerExplorerCapacity()) {
            capacityParam = "tierExplorerCapacity";
            siteCapacity = e.getExplorerCapacity();
            serverCapacity = e.getServerExplorerCapacity();
        } else {
            // Viewer is the fallback when neither creator nor explorer is over. It is reported
            // even if the viewer values do not exceed each other.
            capacityParam = "tierViewerCapacity";
            siteCapacity = e.getViewerCapacity();
            serverCapacity = e.getServerViewerCapacity();
        }
        // The parameter name and the two numbers are passed in that order to the message key.
        return new ResourceConflictRestException(INVALID_PARAMETER,
                                                 "errors.invalid_parameter_error.summary",
                                                 "errors.bad_request.detail.site.site_quota_exceed_server_licensing_capacity",
                                                 e, capacityParam, siteCapacity, serverCapacity);
    }

    /**
     * Rekeys the encryption of the extracts on this site.
     *
     * @param authUser the authenticated user making the call
     */
    @Override
    public void reencryptExtracts(IAuthenticatedUser authUser) {
        // The caller's current site is loaded outside the try, so a failure here is not mapped to
        // the rekey error.
        ISite site = m_siteService.getSite(authUser);
        try {
            // The encryption service identifies the site by name, while error messages use the
            // LUID.
            m_extractEncryptionApiService.reencryptSiteExtracts(authUser, site.getName());
        } catch (ExtractEncryptionApiException e) {
            // Encryption-specific failures go to a shared converter, with Rekey as the action type
            // for the message.
            throw RestApiUtils.convertExtractEncryptionApiSiteOperationException(e, authUser, site.getLuid(),
                                                                               ExtractEncryptionActionType.Rekey);
        } catch (Exception e) {
            // Checked after the specific catch; any other failure becomes the generic rekey error
            // with the site LUID.
            throw new BadRequestRestException(GENERIC_REKEY_SITE_EXTRACTS_ERROR,
                                              "errors.bad_request.detail.site.rekey_extracts_generic_error", e, site.getLuid());
        }
    }

    /*
     * Encrypts the extracts on this site.
     *
     * @param authUser the authenticated user making the call
     */
    @Override
    public void encryptExtracts(IAuthenticatedUser authUser) {
        // Same structure as reencryptExtracts, with the encrypt service call and the Encrypt
        // action type.
        ISite site = m_siteService.getSite(authUser);
        try {
            m_extractEncryptionApiService.encryptSiteExtracts(authUser, site.getName());
        } catch (ExtractEncryptionApiException e) {
            // The converter receives Encrypt, so its messages describe an encryption attempt.
            throw RestApiUtils.convertExtractEncryptionApiSiteOperationException(e, authUser, site.getLuid(),
                                                                               ExtractEncryptionActionType.Encrypt);
        } catch (Exception e) {
            // Any failure that is not an encryption-service exception is reported with the generic
            // encrypt error key.
            throw new BadRequestRestException(GENERIC_ENCRYPT_SITE_EXTRACTS_ERROR,
                                              "errors.bad_request.detail.site.encrypt_extracts_generic_error", e, site.getLuid());
        }
    }

    /**
     * Decrypts the extracts on this site.
     *
     * @param authUser the authenticated user making the call
     */
    @Override
    public void decryptExtracts(IAuthenticatedUser authUser) {
        // Same structure again, for decryption.
        ISite site = m_siteService.getSite(authUser);
        try {
            m_extractEncryptionApiService.decryptSiteExtracts(authUser, site.getName());
        } catch (ExtractEncryptionApiException e) {
            // The converter receives Decrypt as the action type.
            throw RestApiUtils.convertExtractEncryptionApiSiteOperationException(e, authUser, site.getLuid(),
                                                                               ExtractEncryptionActionType.Decrypt);
        } catch (Exception e) {
            // Any remaining failure is reported with the generic decrypt error key and the site
            // LUID.
            throw new BadRequestRestException(GENERIC_DECRYPT_SITE_EXTRACTS_ERROR,
                                              "errors.bad_request.detail.site.decrypt_extracts_generic_error", e, site.getLuid());
        }
    }
}

package com.elverel.api.rest.groups;

import com.google.common.base.Strings;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceConflictRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiGrantLicenseMode;
import com.elverel.api.rest.util.RestApiSiteRole;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.GroupType;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.ldap.ILdapGroup;
import com.elverel.domain.ldap.ILdapSearchService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Contains helper functions used for group CRUD operations.
 */
@Component
public class RestApiGroupHelpers {

    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IGroupService m_groupService;
    private final ILdapSearchService m_ldapSearchService;
    private final ISiteService m_siteService;
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Constructor.
     *
     * @param groupService                  The group service.
     * @param ldapSearchService             The LDAP search service.
     * @param authenticationConfigService   Wraps the configuration service for the authentication methods available
     *                                      on this server.
     * @param siteService                   The site service.
     * @param featureActivationService      The feature activation service.
     */
    @Autowired
    public RestApiGroupHelpers(IGroupService groupService,
                               ILdapSearchService ldapSearchService,
                               IAuthenticationConfigurationService authenticationConfigService,
                               ISiteService siteService,
                               IFeatureActivationService featureActivationService) throws Exception {

        m_authenticationConfigService = authenticationConfigService;
        m_groupService = groupService;
        m_ldapSearchService = ldapSearchService;
        m_siteService = siteService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Finds local groups on the server.
     *
     * @param authUser: The current user.
     * @param groupLuid: The ID of the group.
     * @return: The found group.
     */
    public IGroup getGroup(IAuthenticatedUser authUser,
                           String groupLuid)
    {
        IGroup group = null;

        try
        {
            // The lookup is scoped to the caller's site id, so a LUID that belongs to another site
            // comes back as not found here.
            group = m_groupService.getGroupForLuid(authUser, groupLuid, authUser.getSiteId());
        }
        catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e)
        {
            // Masks the detailed visibility error behind a forbidden response
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.forbidden.detail.group.update",
                    e,
                    authUser.getName(),
                    groupLuid);
        }

        // A missing group becomes a not-found error. The site LUID in the message may be an empty
        // string when the user has no site.
        if (group == null) {

            String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(authUser);

            throw new ResourceNotFoundRestException(
                    String.format("Group '%s' could not be found on site '%s'", groupLuid, siteLuid),
                    RestApiErrorResponseCode.GROUP_NOT_FOUND,
                    "errors.resource_not_found.detail.group",
                    groupLuid);
        }

        return group;
    }

    /**
     * Performs prechecks for local groups.
     *
     * @param apiVersion: The incoming API version.
     * @param requestPayload: A POJO representation of the JSON payload for local
     * groups.
     */
    public void localGroupPrechecks(RestApiVersion apiVersion,
                                    GroupType requestPayload)
    {
        String siteRoleString = requestPayload.getMinimumSiteRole();
        // A null result means the role string is absent or cannot be mapped for this API version.
        RestApiSiteRole restApiSiteRole = RestApiSiteRole.fromString(apiVersion, siteRoleString);

        // The minimum site role is honoured only from v3.9 with LicenseUponLogin active. Otherwise
        // it is cleared, so any value the caller sent is dropped.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9)
                && m_featureActivationService.isFeatureActive("LicenseUponLogin"))
        {
            // A missing role is allowed here. Only a value that was sent and does not map is
            // rejected.
            if (restApiSiteRole == null && siteRoleString != null)
            {
                throw new BadRequestRestException(
                        String.format("The value '%s' is not a valid site role.", siteRoleString),
                        RestApiErrorResponseCode.INVALID_SITE_ROLE,
                        "errors.bad_request.detail.invalid_site_role",
                        Strings.nullToEmpty(siteRoleString));
            }
        }
        else
        {
            requestPayload.setMinimumSiteRole(null);
        }
    }

    /**
     * Checks to see if the imported group payload for groups is legitimate and
     * in the correct format.
     *
     * @param apiVersion: The incoming API version.
     * @param requestPayload: A POJO representation of the JSON payload for
     * groups.
     */
    public void groupPayloadPreChecks(RestApiVersion apiVersion,
                                      GroupType requestPayload)
    {
        // The payload must carry an import block, because it is dereferenced without a null check.
        String siteRoleString = requestPayload.getImport().getSiteRole();
        RestApiSiteRole restApiSiteRole = RestApiSiteRole.fromString(apiVersion, siteRoleString);

        // Unlike localGroupPrechecks, any role that does not map is rejected here, with no
        // exemption for an absent value.
        if (restApiSiteRole == null)
        {
            throw new BadRequestRestException(
                    String.format("The value '%s' is not a valid site role.", siteRoleString),
                    RestApiErrorResponseCode.INVALID_SITE_ROLE,
                    "errors.bad_request.detail.invalid_site_role",
                    Strings.nullToEmpty(requestPayload.getImport().getSiteRole()));
        }

        // The grant license mode is validated under the same gate that getGrantLicenseMode uses,
        // which lets that method rely on a non-null result.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9)
                && m_featureActivationService.isFeatureActive("LicenseUponLogin"))
        {
            RestApiGrantLicenseMode restApiGrantLicenseMode =
                    RestApiGrantLicenseMode.fromString(requestPayload.getImport().getGrantLicenseMode());
            if (restApiGrantLicenseMode == null)
            {
                throw new BadRequestRestException(
                        "Invalid grant license mode",
                        RestApiErrorResponseCode.INVALID_GRANT_LICENSE_MODE,
                        "errors.bad_request.detail.invalid_grant_license_mode",
                        Strings.nullToEmpty(requestPayload.getImport().getGrantLicenseMode()));
            }
        }

        // The auth-type check runs last, so a bad payload is reported before a server that is not
        // set up for Active Directory.
        if (!m_authenticationConfigService.isActiveDirectoryAuth())
        {
            throw new ForbiddenOperationException(
                    CommonErrorCode.OPERATION_REQUIRES_ACTIVE_DIRECTORY_AUTH_TYPE,
                    "Requested operation requires server to be configured for Active Directory auth");
        }
    }

    /**
     * Gets the grant licensing mode based on the api version. Note must be called after {@link #groupPayloadPreChecks}
     *
     * @param apiVersion     incoming API version
     * @param requestPayload contains grant licensing mode
     * @return The grant license mode
     */
    public RestApiGrantLicenseMode getGrantLicenseMode(RestApiVersion apiVersion,
                                                       GroupType requestPayload) {
        // The same version and feature gate as groupPayloadPreChecks. Under it the mode has
        // already been checked to be non-null.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9)
                && m_featureActivationService.isFeatureActive("LicenseUponLogin")) {
            return RestApiGrantLicenseMode.fromString(requestPayload.getImport().getGrantLicenseMode());
        } else {
            // Below v3.9, or with the feature off, an import payload always gets ON_SYNC and a
            // payload without an import block gets null.
            return (requestPayload.getImport() == null) ? null : RestApiGrantLicenseMode.ON_SYNC;
        }
    }

    /**
     * Ensures that a group does not already exist for the given group name and domain.
     *
     * @param authenticatedUser The current user.
     * @param groupName The name of the group.
     * @param domainName The domain of the AD Group.
     */
    public void verifyGroupDoesNotExist(IAuthenticatedUser authenticatedUser,
                                        String groupName,
                                        String domainName)
    {
        // An existing group with the same name and domain is reported as a conflict.
        IGroup group = m_groupService.findGroupByNameAndDomain(authenticatedUser, groupName, domainName);

        if (group != null)
        {
            throw new ResourceConflictRestException(
                    "The group must exist",
                    RestApiErrorResponseCode.GROUP_NAME_EXISTS,
                    "errors.resource_conflict.detail.group_name_exists",
                    groupName);
        }
    }

    /**
     * Verifies that an AD group exists based on the group name and domain name.
     *
     * @param domainName: The domain of the AD Group.
     * @param groupName: The name of the group.
     */
    public void verifyADGroupExists(String domainName,
                                    String groupName)
    {
        // The search key has the form domain\name. For example, "corp" and "sales" give
        // corp\sales.
        String groupSearchString = domainName + "\\" + groupName;
        ILdapGroup ldapGroup = m_ldapSearchService.findGroup(groupSearchString);

        if (ldapGroup == null)
        {
            throw new NotFoundException(
                    CommonErrorCode.AD_GROUP_NOT_FOUND,
                    "Group " + groupSearchString + " was not found on AD");
        }
    }
}

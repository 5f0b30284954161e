package com.elverel.domain.authorization;

import com.google.common.collect.Sets;
import com.elverel.aspects.RequestMetrics;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.SiteRole;
import com.elverel.instrumentation.Instrumentation;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@Qualifier("NonMock")
@RequestMetrics
public class UserCapabilityService implements IUserCapabilityService { 

    private Logger m_logger = LoggerFactory.getLogger(UserCapabilityService.class);
    private final ISiteSettingsService m_siteSettingsService;
    /**
     * This is injected after construction, so it is null inside the constructor. Only
     * canAllUsersSeeOtherUsers uses it.
     */
    @Autowired
    private IAuthorizationService m_authorizationService;

    @Autowired
    public UserCapabilityService(ISiteSettingsService siteSettingsService) {
        m_siteSettingsService = siteSettingsService;
    }

    /**
     * Limit the given capabilities to those which the user's site role allows
     * 
     * Note that the output of this method might not be a strict subset of the
     * input, because different site roles allow some capabilities that aren't statically
     * enumerated in the Cap enum. Some of the system capabilities are not represented in
     * SiteRoleCapabilities at all. Those checks are done using the can* methods below.
     *
     * @param inputCaps
     * @return filtered set of caps
     */
    @Override
    public Set<Cap> filterCapsByUser(IUser user, Set<Cap> inputCaps) {
        
        // The result is copied into this fresh HashSet, so callers get a mutable set rather than a
        // live view over the static role sets.
        Set<Cap> retSet = Sets.newHashSet();
        Set<Cap> unionCaps;
        SiteRole siteRole = getUserOrSystemAdminSiteRole(user);
        Set<Cap> conditionalCaps = getConditionalCapabilities(user);

        // For these roles, we only need to check the site role. Other roles will need to check
        // allowed capabilities with getConditionalCapabilities().
        switch (siteRole) {
            case SITE_ADMIN_CREATOR:
                unionCaps = SiteRoleCapabilities.SITE_ADMIN_CREATOR_CAPABILITIES;
                break;
            case CREATOR:
                unionCaps = SiteRoleCapabilities.CREATOR_CAPABILITIES;
                break;
            case SITE_ADMIN_EXPLORER:
            case SUPPORT_USER:
                unionCaps = SiteRoleCapabilities.SITE_ADMIN_EXPLORER_CAPABILITIES;
                break;
            case EXPLORER_CAN_PUBLISH:
                unionCaps = SiteRoleCapabilities.PUBLISHER_CAPABILITIES;
                break;
            case EXPLORER:
                unionCaps = SiteRoleCapabilities.INTERACTOR_CAPABILITIES;
                break;
            case GUEST:
                unionCaps = SiteRoleCapabilities.GUEST_CAPABILITIES;
                break;
            case VIEWER:
                unionCaps = SiteRoleCapabilities.BASIC_USER_CAPABILITIES;
                break;
            // Conditional caps are never applied to unlicensed users, even though the site
            // settings were already read above.
            case UNLICENSED:
                // Return immediately since we've got a special case on deck.
                // Our unlicensed user gets set differently then the other users.
                return Sets.intersection(
                        SiteRoleCapabilities.UNLICENSED_CAPABILITIES,
                        inputCaps).copyInto(retSet);
            // A null site role never reaches this branch: switching on a null enum throws
            // NullPointerException first. Meter name example:
            // "service.authorization.filterCapsBySiteRole.unexpectedSiteRole.<ROLE>".
            default:
                String unknownSiteRoleMeter = String.join(".", CMD_METRICS_PREFIX, FILTER_CAPS_BY_SITE_ROLE_PREFIX,
                        UNEXPECTED_SITE_ROLE_PREFIX, siteRole.toString());
                Instrumentation.meter(unknownSiteRoleMeter);
                throw new IllegalStateException("Unexpected site role: " + siteRole);
        }
        // Conditional caps are merged in before intersecting, so a cap outside the role's static
        // set (e.g. can_query_other_users for a VIEWER when the site setting is on) still passes.
        // The result never holds a cap that is not in inputCaps.
        unionCaps = Sets.union(conditionalCaps, unionCaps);
        return Sets.intersection(unionCaps, inputCaps).copyInto(retSet);
    }

    /**
     * Limit the given capabilities to those which the user's Site role does not
     * allow.
     *
     * @param user
     * @return filtered set of caps
     */
    private Set<Cap> filterDeniedCapsByUser(IUser user) {

        Set<Cap> unionCaps;
        SiteRole siteRole = getUserOrSystemAdminSiteRole(user);
        Set<Cap> conditionalCaps = getConditionalCapabilities(user);

        // For these roles, we only need to check the site role. Other roles will need to check
        // allowed capabilities with getConditionalCapabilities().
        switch (siteRole) {
            case SITE_ADMIN_CREATOR:
                unionCaps = SiteRoleCapabilities.SITE_ADMIN_CREATOR_DENIED_CAPABILITIES;
                break;
            case CREATOR:
                unionCaps = SiteRoleCapabilities.CREATOR_DENIED_CAPABILITIES;
                break;
            case SITE_ADMIN_EXPLORER:
                unionCaps = SiteRoleCapabilities.SITE_ADMIN_EXPLORER_DENIED_CAPABILITIES;
                break;
            case SUPPORT_USER: // fall through
            case EXPLORER_CAN_PUBLISH:
                unionCaps = SiteRoleCapabilities.PUBLISHER_DENIED_CAPABILITIES;
                break;
            case EXPLORER:
                unionCaps = SiteRoleCapabilities.INTERACTOR_DENIED_CAPABILITIES;
                break;
            case GUEST:
                unionCaps = SiteRoleCapabilities.GUEST_DENIED_CAPABILITIES;
                break;
            case VIEWER:
                unionCaps = SiteRoleCapabilities.BASIC_USER_DENIED_CAPABILITIES;
                break;
            // This returns the shared static set itself, not a copy, and conditional caps are not
            // removed from it. Callers must not modify the returned set.
            case UNLICENSED:
                // Return immediately
                return SiteRoleCapabilities.UNLICENSED_DENIED_CAPABILITIES;
            default:
                String unknownSiteRoleMeter = String.join(".", CMD_METRICS_PREFIX, FILTER_CAPS_BY_SITE_ROLE_PREFIX,
                        UNEXPECTED_SITE_ROLE_PREFIX, siteRole.toString());
                Instrumentation.meter(unknownSiteRoleMeter);
                throw new IllegalStateException("Unexpected site role: " + siteRole);
        }
        // It's possible that a capability that the user wouldn't otherwise
        // have is allowed with canAllUsersSeeOtherUsers, so check for those as well.
        unionCaps = Sets.difference(unionCaps, conditionalCaps);

        return unionCaps;
    }

    /**
     * determine what caps should be granted for metrics and admin workbooks
     *
     * @param user
     */
    @Override
    public Set<Cap> fetchCapsForMetricsAndAdminWorkbooks(IUser user) {
        return SiteRoleCapabilities.fetchCapsForMetricsAndAdminWorkbooks(user);
    }

    /**
     * determine what caps should be granted to a user
     *
     * @param user
     */
    @Override
    public Set<Cap> fetchCapsForUserSiteRole(IUser user) {
        return SiteRoleCapabilities.fetchStaticCapsForUser(user);
    }

    @Override
    public boolean userSiteRoleAllowsProjectOwnership(IUser user) {
        // A user with no site role is treated as not allowed to own projects.
        SiteRole siteRole = user.getSiteRole();
        return (siteRole != null) ? siteRole.allowsProjectOwnership() : false;
    }


    /**
     * Whether the user has a site role which consumes a license.
     */
    @Override
    public boolean userHasLicensedSiteRole(IUser user) {
        // A user with no site role counts as unlicensed.
        SiteRole siteRole = user.getSiteRole();
        return (siteRole != null) ? siteRole.isLicensed() : false;
    }

    private static boolean siteRoleAllowsCapability(SiteRole siteRole, Cap capability) {
        boolean isAllowed;
        switch (siteRole) {
            case SITE_ADMIN_CREATOR:
                isAllowed = SiteRoleCapabilities.SITE_ADMIN_CREATOR_CAPABILITIES.contains(capability);
                break;
            case CREATOR:
                isAllowed = SiteRoleCapabilities.CREATOR_CAPABILITIES.contains(capability);
                break;
            case SITE_ADMIN_EXPLORER:
                isAllowed = SiteRoleCapabilities.SITE_ADMIN_EXPLORER_CAPABILITIES.contains(capability);
                break;
            // The support role is allowed every capability.
            case SUPPORT_USER:
                // Any cap is allowed here, but userSiteRoleAllowsCapability still applies its
                // change_permissions/add_tag rule before reaching this method.
                isAllowed = true;
                break;
            case EXPLORER_CAN_PUBLISH:
                isAllowed = SiteRoleCapabilities.PUBLISHER_CAPABILITIES.contains(capability);
                break;
            case EXPLORER:
                isAllowed = SiteRoleCapabilities.INTERACTOR_CAPABILITIES.contains(capability);
                break;
            case GUEST:
                isAllowed = SiteRoleCapabilities.GUEST_CAPABILITIES.contains(capability);
                break;
            case VIEWER:
                isAllowed = SiteRoleCapabilities.BASIC_USER_CAPABILITIES.contains(capability);
                break;
            case UNLICENSED:
                isAllowed = SiteRoleCapabilities.UNLICENSED_CAPABILITIES.contains(capability);
                break;
            // Example meter name:
            // "service.authorization.siteRoleAllowsCapability.unexpectedSiteRole.<ROLE>".
            default:
                String unknownSiteRoleMeter = String.join(".", CMD_METRICS_PREFIX, SITE_ROLE_ALLOWS_CAP_PREFIX,
                        UNEXPECTED_SITE_ROLE_PREFIX, siteRole.toString());
                Instrumentation.meter(unknownSiteRoleMeter);
                throw new IllegalStateException("Unknown case - " + siteRole);
        }
        return isAllowed;
    }

    @Override
    public boolean userSiteRoleAllowsCapability(IUser user, Cap capability) {
        SiteRole siteRole = getUserOrSystemAdminSiteRole(user);

        boolean isAllowed;

        // Special case for these capabilities: users who cannot query other users
        // may not Change Permissions or Add Tags.
        if ((capability == Cap.change_permissions || capability == Cap.add_tag) && !this.canUserQueryOtherUsers(user)) {
            isAllowed = false;

        } else {
            // Allowed if the site role allows it, or if it is one of the
            // user's conditional capabilities.
            isAllowed = siteRoleAllowsCapability(siteRole, capability) ||
                    this.getConditionalCapabilities(user).contains(capability);
        }

        return isAllowed;
    }

    /**
     * determine if a user's site role allows a capability
     * @param authUser
     * @param capability we're interested in
     * @return boolean whether that user can do that thing
     */
    @Override
    public boolean userSiteRoleAllowsCapability(IAuthenticatedUser authUser, Cap capability) {
        // Both overloads share the IUser logic, including the system admin role mapping.
        final IUser user = authUser.getUser(); // unwrap to IUser to avoid duplicating logic
        return userSiteRoleAllowsCapability(user, capability);
    }

    /**
     * Given a set of capabilities, produce a subset that the user's "site role" will resolve to deny.
     * Instead of repurposing filterCapsByUser to return caps not allowed, we return
     * what is "Unset".  The reason being, the consumer of this has to turn right
     * around and deny those caps.  (Seemed preferable to allowedCaps being turned
     * around and denied by the consumer or returning the inverse-intersection in
     * filterCapsByUser).
     */
    @Override
    public Set<Cap> getDeniedCapsByUser(IUser user, Set<Cap> capabilities) {

        // First, gather the appropriate set of denied caps based on the user's site role,
        // then deny change_permissions and add_tag to users who cannot query other users.
        Set<Cap> allDeniedCaps = filterDeniedCapsByUser(user);

        // This copy is needed because the intersection view is unmodifiable and the block below
        // adds to it.
        Set<Cap> deniedCaps = Sets.newHashSet(Sets.intersection(allDeniedCaps, capabilities));

        // This is the same override as in userSiteRoleAllowsCapability. A cap is added only if the
        // caller asked for it, so the result stays a subset of capabilities.
        if (!this.canUserQueryOtherUsers(user)) {
            if (capabilities.contains(Cap.change_permissions)) {
                deniedCaps.add(Cap.change_permissions);
            }
            if (capabilities.contains(Cap.add_tag)) {
                deniedCaps.add(Cap.add_tag);
            }
        }
        return deniedCaps;
    }

    /**
     * Can this user query for other users?
     *
     * @param user
     * @return true if allowed
     */
    @Override
    public boolean canUserQueryOtherUsers(IUser user) {
        // Allowed by the site role, or by the site setting that lets all users see other users.
        return this.userSiteRoleAllowsCapability(user, Cap.can_query_other_users) || this.canAllUsersSeeOtherUsers(user);
    }

    @Override
    public boolean userIsExplorerOrAbove(IUser user) {
        SiteRole siteRole = user.getSiteRole();
        // Unlike the two methods above, this does not handle a null site role. The user must have
        // one.
        return siteRole.isExplorerOrAbove();
    }

    /**
     * Finds capabilities on the user that are dependent on other internal information (outside of caps).
     * Right now, our general rule is that anything capability granted based on the site role should not be
     * returned by this.
     *
     * @param user for which we want to determine capabilites
     * @return the non-site-role based capabilities for that user
     */
    private Set<Cap> getConditionalCapabilities(IUser user) {
        Set<Cap> capabilities = Sets.newHashSet();

        // Add any future conditional capabilities here

        // can_query_other_users is granted when the site setting lets all users
        // see other users.
        if (canAllUsersSeeOtherUsers(user)) {
            capabilities.add(Cap.can_query_other_users);
        }
        return capabilities;
    }

    /**
     * Each call looks up the service process user and reads the site settings.
     * canUserQueryOtherUsers can reach this twice for one check: once through the conditional caps
     * and once directly.
     */
    private boolean canAllUsersSeeOtherUsers(IUser user) {

        // Site settings are read as the site's service process user
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        return m_siteSettingsService.canAllUsersSeeOtherUsers(serviceProcessUser);
    }

    /**
     * If the user is a system admin, grab the applicable System Admin SiteRole. That way you
     * do not need to factor in the system admins status.
     * @param user
     * @return Site role most applicable. In order of priority if user is:
     *          1. System Admin / Service Process User: SITE_ADMIN_CREATOR
     *          2. System Admin / User but not a Creator: SITE_ADMIN_EXPLORER
     *          3. System Admin / User AND Creator: SITE_ADMIN_CREATOR
     *          else: User role.
     */
    private SiteRole getUserOrSystemAdminSiteRole(IUser user) {
        SiteRole siteRole = user.getSiteRole();
        // A system admin's own site role is replaced, so system admins never fall through to the
        // lower roles. A system admin with a null site role gets SITE_ADMIN_EXPLORER. A non-admin
        // with a null role is returned as null, and the switches that consume it will then throw.
        if (user.isSystemAdmin()) {
            // The service process user is always treated as SITE_ADMIN_CREATOR, whatever its site
            // role.
            if (user.isServiceProcessUser() || (user.getSiteRole() != null && user.getSiteRole().isCreator())) {
                siteRole = SiteRole.SITE_ADMIN_CREATOR;
            } else {
                siteRole = SiteRole.SITE_ADMIN_EXPLORER;
            }
        }
        return siteRole;
    }

      /**
       * These parts are joined with "." to form the meter names for unexpected site roles.
       */
      private static final String CMD_METRICS_PREFIX =  "service.authorization";
      private static final String FILTER_CAPS_BY_SITE_ROLE_PREFIX = "filterCapsBySiteRole";
      private static final String SITE_ROLE_ALLOWS_CAP_PREFIX = "siteRoleAllowsCapability";
      private static final String UNEXPECTED_SITE_ROLE_PREFIX = "unexpectedSiteRole";
}

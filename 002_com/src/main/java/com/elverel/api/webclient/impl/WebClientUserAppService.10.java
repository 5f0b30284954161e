package com.elverel.api.webclient.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.throttling.ConcurrencyThrottledAspect;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.ForEachUserByName;
import com.elverel.api.webclient.viewmodels.BatchedUserActionResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedUserIdActionResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.SiteRoleViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteSAMLConfigurationService;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserManagementService;
import com.elverel.domain.user.IUserOperationResult;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.UserActionResultCode;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;
import com.elverel.webclient.WebClientApiMethodCollection;
import java.lang.annotation.Annotation;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebClientApiMethodCollection
@ApiRegistry(teamAlias = "slap")
public class WebClientUserAppService {

    Logger m_logger = LoggerFactory.getLogger(WebClientUserAppService.class);

    final IUserManagementService m_userManagementService;
    final ISiteSAMLConfigurationService m_siteSAMLConfigurationService;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    /**
     * Holds the ConcurrencyThrottled annotation of updateUsersSiteRole. It stays null until the
     * first throttled call looks it up by reflection, and later calls reuse it.
     */
    private static Annotation ajc$anno$22;

    static final void resetPassword_aroundBody20(WebClientUserAppService ajc$this, String tokenString,
            String newEncryptedPassword, String encryptionKeyId, JoinPoint point) {
        ajc$this.m_userManagementService.resetPassword(tokenString, newEncryptedPassword, encryptionKeyId);
    }

    static final void updateExpiredPassword_aroundBody22(WebClientUserAppService ajc$this, String username,
            String newEncryptedPassword, String oldEncryptedPassword, String keyId, JoinPoint point) {
        ajc$this.m_userManagementService.updateExpiredPassword(username, newEncryptedPassword, oldEncryptedPassword,
                keyId);
    }

    /**
     * Only a system admin may call this. The permission check runs before the argument check, so a
     * non-admin gets PermissionDeniedException even with an empty list.
     */
    static final BatchedUserIdActionResultViewModel updateServerUsersAdminStatus_aroundBody24(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List systemUserIds,
            boolean admin,
            JoinPoint point) {

        // Ensure that the caller is a system administrator
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to operate on system admin status");
        }

        // Ensure that there are no null or empty parameters
        Preconditions.checkArgument(systemUserIds != null && !systemUserIds.isEmpty(), "userIds cannot be null or empty");

        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        // Ids are handled one by one by ForEachTargetById, and each lambda records its outcome in
        // this shared result.
        ForEachTargetById.execute(result,
                (systemUserId) -> ajc$this._lambda$updateServerUsersAdminStatus$4(user, admin, result, systemUserId),
                systemUserIds);
        return result;
    }

    /**
     * Update users admin status
     * @param user
     * @param userIds
     * @param admin
     */
    static final BatchedUserIdActionResultViewModel updateUsersAdminStatus_aroundBody26(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List userIds,
            boolean admin,
            JoinPoint point) {

        // Ensure that the caller is a system administrator
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Current user does not have permissions to operate on system admin status");
        }

        // Ensure that there are no null or empty parameters
        Preconditions.checkArgument(userIds != null && !userIds.isEmpty(), "userIds cannot be null or empty");

        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        ForEachTargetById.execute(result,
                (userId) -> ajc$this._lambda$updateUsersAdminStatus$5(user, admin, result, userId),
                userIds);
        return result;
    }

    static final void changeUserPassword_aroundBody28(WebClientUserAppService ajc$this, IAuthenticatedUser user,
            String userId, String newEncryptedPassword, String oldEncryptedPassword, String keyId, JoinPoint point) {
        // The id arrives as a string and is converted to an int before being wrapped as a
        // SystemUserId.
        SystemUserId id = SystemUserId.unsafeFromInt(UtilMethods.fromString(userId));
        ajc$this.m_userManagementService.updatePassword(user, id, newEncryptedPassword, oldEncryptedPassword, keyId);
    }

    /**
     * Call this to force update the passwords of a list of users at next logon.
     * @param authenticatedUser
     * @param systemUserIds
     */
    static final BatchedUserIdActionResultViewModel forcePasswordUpdate_aroundBody30(WebClientUserAppService ajc$this,
            IAuthenticatedUser authenticatedUser, List systemUserIds, JoinPoint point) {
        // One result collects the outcome for every id in systemUserIds.
        BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        ForEachTargetById.execute(result,
                systemUserId -> ajc$this._lambda$forcePasswordUpdate$6(authenticatedUser, result, systemUserId),
                systemUserIds);

        return result;
    }

    /**
     * Call this to force update the passwords of a list of local site users at next logon.
     * @param authenticatedUser
     * @param siteUserIds
     */
    static final BatchedUserIdActionResultViewModel forcePasswordUpdateOnSiteUsers_aroundBody32(WebClientUserAppService ajc$this,
            IAuthenticatedUser authenticatedUser, List siteUserIds, JoinPoint point) {
        // Ids here are site user ids, not system user ids, and are passed through to the site-user
        // lambda unchanged.
        BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        ForEachTargetById.execute(result,
                siteUserId -> ajc$this._lambda$forcePasswordUpdateOnSiteUsers$7(authenticatedUser, result, siteUserId),
                siteUserIds);

        return result;
    }

    /**
     * Call this method to reset rate limiting on a list of users.
     *
     * @param authenticatedUser - the calling user
     * @param systemUserIds - the list of users to reset rate limiting on
     */
    static final BatchedUserIdActionResultViewModel resetLoginRateLimiting_aroundBody34(WebClientUserAppService ajc$this,
            IAuthenticatedUser authenticatedUser, List systemUserIds, JoinPoint point) {
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();
        ForEachTargetById.execute(
                result,
                (systemUserId) -> ajc$this._lambda$resetLoginRateLimiting$8(authenticatedUser, result, systemUserId),
                systemUserIds);
        return result;
    }

    /**
     * Call this method to reset rate limiting on a list of local site users with the given ids.
     *
     * @param authenticatedUser - the calling user
     * @param siteUserIds - the list of site users IDs to reset rate limiting on
     */
    static final BatchedUserIdActionResultViewModel resetLoginRateLimitingOnSiteUsers_aroundBody36(WebClientUserAppService ajc$this,
            IAuthenticatedUser authenticatedUser, List siteUserIds, JoinPoint point) {
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();
        ForEachTargetById.execute(
                result,
                (siteUserId) -> ajc$this._lambda$resetLoginRateLimitingOnSiteUsers$9(authenticatedUser, result, siteUserId),
                siteUserIds);
        return result;
    }

    /**
     * Call this method to get the next date that a user password can be attempted.
     * @param username
     */
    static final Date getNextPasswordValidationAttemptDate_aroundBody38(WebClientUserAppService ajc$this,
            String username, JoinPoint point) {
        return ajc$this.m_userManagementService.getNextPasswordValidationAttemptDate(username);
    }

    static final void updateUserDisplayName_aroundBody40(WebClientUserAppService ajc$this, IAuthenticatedUser user,
            String systemUserId, String name, JoinPoint point) {
        // The string id is converted the same way as in changeUserPassword before the name update.
        ajc$this.m_userManagementService.updateUserFriendlyName(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)), name);
    }

    static final void updateUserEmail_aroundBody42(WebClientUserAppService ajc$this, IAuthenticatedUser user,
            String systemUserId, String email, JoinPoint point) {
        ajc$this.m_userManagementService.updateUserEmail(user, SystemUserId.unsafeFromInt(UtilMethods.fromString(systemUserId)), email);
    }

    /**
     * Update user in batch
     * @param user calling User
     * @param userIds a list of user ids to be changed
     * @param targetSiteRole new target site role
     * @return result
     */
    static final BatchedUserIdActionResultViewModel updateUsersSiteRole_aroundBody44(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List userIds,
            String targetSiteRole,
            JoinPoint point) {

        // A null or empty list throws InvalidParameterException instead of returning an empty
        // result.
        if (userIds == null || userIds.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Ids cannot be null or empty");
        }

        // The role is parsed once, outside the per-id loop, so a failure here happens before any
        // user's role changes.
        final SiteRole siteRole = ClientAppUtils.fromSiteRoleName(targetSiteRole);
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        ForEachTargetById.execute(result,
                (userId) -> ajc$this._lambda$updateUsersSiteRole$10(user, siteRole, result, userId),
                userIds);
        return result;
    }

    // Runs updateUsersSiteRole through the concurrency throttling aspect, caching the method's annotation
    static final BatchedUserIdActionResultViewModel updateUsersSiteRole_aroundBody46(WebClientUserAppService ajc$this,
            IAuthenticatedUser user, List userIds, String targetSiteRole, JoinPoint point) {
        // Runs the updateUsersSiteRole body through ConcurrencyThrottledAspect. The body runs only
        // when executeWithConcurrencyThrottling proceeds on the join point.
        try {
            ConcurrencyThrottledAspect aspect = ConcurrencyThrottledAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = ajc$this;
            closureArgs[1] = user;
            closureArgs[2] = userIds;
            closureArgs[3] = targetSiteRole;
            closureArgs[4] = point;
            AroundClosure closure;
            ProceedingJoinPoint proceedingPoint = (closure = new WebClientUserAppService$AjcClosure45(closureArgs))
                    .linkStackClosureAndJoinPoint(69648);
            // The reflective lookup runs only while ajc$anno$22 is null. If the parameter list of
            // updateUsersSiteRole changes, the getDeclaredMethod signature below must change with
            // it, or the lookup throws NoSuchMethodException.
            Annotation annotation = ajc$anno$22;
            if (annotation == null) {
                annotation = WebClientUserAppService.class
                        .getDeclaredMethod("updateUsersSiteRole", IAuthenticatedUser.class, List.class, String.class)
                        .getAnnotation(ConcurrencyThrottled.class);
                ajc$anno$22 = annotation;
            }
            ConcurrencyThrottled throttled = (ConcurrencyThrottled) annotation;
            Object throttledResult;
            try {
                throttledResult = aspect.executeWithConcurrencyThrottling(proceedingPoint, throttled);
                // unlink is called on the success path and again on the failure path, so the
                // closure linked above never stays attached once the call ends.
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            // The cast relies on the aspect returning what the proceeding join point produced,
            // which is the body's BatchedUserIdActionResultViewModel.
            return (BatchedUserIdActionResultViewModel) throttledResult;
        } catch (Throwable undeclared$) {
            // Any Throwable, including checked ones this method does not declare, is handed to
            // rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    static final BatchedVoidActionResultViewModel updateGroupsMinimumSiteRole_aroundBody48(WebClientUserAppService ajc$this,
            IAuthenticatedUser user, List groupIds, String minimumSiteRole, String grantLicenseModeStr, JoinPoint point) {
        if (groupIds == null || groupIds.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Ids cannot be null or empty");
        }

        // The role and the license mode are both parsed before iterating, so a bad value fails the
        // whole call with no group updated.
        final SiteRole siteRole = ClientAppUtils.fromSiteRoleName(minimumSiteRole);
        final GrantLicenseMode grantLicenseMode =  GrantLicenseMode.fromString(grantLicenseModeStr);

        // This overload of execute builds and returns the result itself. Each group id that
        // completes is marked with a success CallerResult.
        return ForEachTargetById.execute(new OnIdActionDelegate<CallerResult>() {
            @Override
            public CallerResult performAction(int targetId) {
                ajc$this.m_userManagementService.updateGroupsMinimumSiteRole(user, targetId, siteRole, grantLicenseMode);
                return CallerResult.createSuccessResult();
            }
        }, groupIds);
    }

    /**
     * add or remove user from site
     * @param user
     * @param systemUserIds a list of system user ids
     * @param addToSiteRoles add to the site with the given role
     * @param removeFromSiteIds remove from the site
     * @return result
     */
    static final BatchedUserIdActionResultViewModel updateServerUsersSiteMembership_aroundBody50(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List systemUserIds,
            List addToSiteRoles,
            List removeFromSiteIds,
            JoinPoint point) {

        // Ensure that there are no null or empty parameters
        if (systemUserIds == null || systemUserIds.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Ids cannot be null or empty");
        }

        // Maps site id to the role to add. If a site id repeats in addToSiteRoles, the later
        // entry's role replaces the earlier one.
        Map addToSiteRoleMap = Maps.newHashMap();

        // A null addToSiteRoles means no sites to add, the same as an empty list.
        if (addToSiteRoles != null) {

            for (SiteRoleViewModel siteRoleModel : (List<SiteRoleViewModel>) addToSiteRoles) {
                Integer siteId = UtilMethods.fromString(siteRoleModel.getSiteId());
                addToSiteRoleMap.put(siteId, ClientAppUtils.fromSiteRoleName(siteRoleModel.getSiteRole()));
            }
        }

        // The set collapses duplicate site ids to remove. A null list leaves it empty.
        Set removeFromSiteSet = Sets.newHashSet();

        if (removeFromSiteIds != null) {
            removeFromSiteSet.addAll(WebClientAppUtils.fromListToSet(removeFromSiteIds));
        }

        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();
        // Every system user id gets the same add map and remove set.
        ForEachTargetById.execute(result,
                (systemUserId) -> ajc$this._lambda$updateServerUsersSiteMembership$11(user, addToSiteRoleMap,
                        removeFromSiteSet, result, systemUserId),
                systemUserIds);
        return result;
    }

    /**
     * delete a list of user with ids
     * @param user
     * @param ids
     */
    static final BatchedUserIdActionResultViewModel deleteServerUsers_aroundBody52(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List ids,
            JoinPoint point) {

        // There is no null or empty check on ids here, so that input is left to ForEachTargetById.
        final BatchedUserIdActionResultViewModel result = new BatchedUserIdActionResultViewModel();

        ForEachTargetById.execute(result, (userId) -> ajc$this._lambda$deleteServerUsers$12(user, result, userId), ids);

        return result;
    }

    /**
     * create a new local user
     *
     * @param user
     * @param username
     * @param displayName
     * @param email
     * @param encryptedPassword
     * @param keyId
     * @param siteRoleToBe
     * @param admin
     * @param activate
     */
    static final BatchedUserActionResultViewModel createLocalUser_aroundBody54(WebClientUserAppService ajc$this,
            IAuthenticatedUser user, String username, String displayName,
            String email, String encryptedPassword, String keyId,
            String siteRoleToBe, Boolean admin,
            Boolean activate,
            JoinPoint point) {
        BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel();

        try {
            // A null siteRoleToBe is passed on as a null role instead of being parsed.
            SiteRole siteRole = siteRoleToBe == null ? null : ClientAppUtils.fromSiteRoleName(siteRoleToBe);
            IUserOperationResult createdUserResult = ajc$this.m_userManagementService.createLocalUser(user, username, displayName,
                    email, encryptedPassword, keyId, siteRole, admin, activate);
            // The view model is added before the result codes. Both use the user returned by the
            // service.
            result.addUserViewModel(new UserViewModel(createdUserResult.getUser()));
            result.addResult(createdUserResult.getUser().getId(), createdUserResult.getResultCodes());
        } catch (Exception ex) {
            // Any exception, from role parsing or from creation, is recorded against the username
            // rather than thrown, so the caller always gets a result. No user id exists when
            // creation fails, which is why the name is the key.
            result.recordException(username, ex);
        }

        return result;
    }

    /**
     * create a new site saml local user
     *
     * @param user
     * @param username
     * @param displayName
     * @param email
     * @param authSetting
     * @param siteRoleToBe
     * @param admin
     */
    static final BatchedUserActionResultViewModel createLocalUserWithSiteSamlAuth_aroundBody56(WebClientUserAppService ajc$this,
            IAuthenticatedUser user, String username, String displayName,
            String email, String authSetting,
            String siteRoleToBe, Boolean admin,
            JoinPoint point) {
        BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel();
        // This check sits outside the try, so a null or empty authSetting throws to the caller
        // instead of being recorded in the result. An empty string is rejected as well, despite
        // the message.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(authSetting), "authSetting cannot be null");
        try {
            SiteRole siteRole = siteRoleToBe == null ? null : ClientAppUtils.fromSiteRoleName(siteRoleToBe);
            // SAML state is read before the user is created, so the decision below uses the
            // setting as it was at the start of the call.
            boolean isSiteSamlAuth = ajc$this.m_authenticationConfigService.isSiteSAMLEnabled();

            // The user is created with no password and no key id, and is always activated.
            IUserOperationResult createdUserResult = ajc$this.m_userManagementService.createLocalUser(user, username, displayName,
                    email, null, null, siteRole, admin, true);

            List resultCodes = createdUserResult.getResultCodes();
            IUser targetUser = createdUserResult.getUser();

            // Set the auth settings if site Saml auth is enabled and the user being created/updated is new
            if (isSiteSamlAuth && (resultCodes.contains(UserActionResultCode.SYSTEM_USER_CREATED.value) || resultCodes.contains(UserActionResultCode.SITE_USER_CREATED.value))) {

                ajc$this.m_logger.debug("User " + username + " created. Updating the auth setting to SAML");

                // This runs after creation. If it throws, the user stays created, but the
                // exception is recorded and the result gets no view model for that user.
                ajc$this.m_siteSAMLConfigurationService.setUserAuthSetting(user, targetUser.getId(), SiteUserAuthSetting.getSiteUserAuthSetting(authSetting));
                ajc$this.m_logger.debug("Updated the User auth setting to SAML for user " + username);
            }

            result.addUserViewModel(new UserViewModel(targetUser));
            // The result codes are the ones the creation returned. The auth setting update adds no
            // codes of its own.
            result.addResult(targetUser.getId(), resultCodes);

        } catch (Exception ex) {
            result.recordException(username, ex);
        }

        return result;
    }

    /**
     * Import users from Active Directory in batch
     * @param user
     * @param possiblyQualifiedUsernames User names defined in target domain
     * @param siteRoleToBe
     * @param admin
     */
    static final BatchedUserActionResultViewModel importUsersFromActiveDirectory_aroundBody58(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List possiblyQualifiedUsernames,
            String siteRoleToBe, Boolean admin,
            JoinPoint point) {

        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel();

        // The role is parsed before the permission check, so a bad role name fails ahead of the
        // permission error.
        SiteRole siteRole = siteRoleToBe == null ? null : ClientAppUtils.fromSiteRoleName(siteRoleToBe);

        // Any non-null admin value, true or false, requires a system admin. A null admin skips
        // this check.
        if (admin != null && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only system admin can promote and demote users.");
        }

        // admin and siteRoleToBe are mutually exclusive. Supplying both fails before any user is
        // imported.
        if (admin != null && siteRole != null) {
            throw new InvalidParameterException(VizportalErrorCode.MUTUALLY_EXCLUSIVE_PARAMETERS_PRESENT);
        }

        // Each name is handled by ForEachUserByName, and every lambda writes into the same result.
        ForEachUserByName.execute(result,
                (possiblyQualifiedUsername) -> ajc$this._lambda$importUsersFromActiveDirectory$13(user, siteRole, admin,
                        result, possiblyQualifiedUsername),
                possiblyQualifiedUsernames);

        return result;
    }

    /**
     * Add users with the given possibly qualified usernames to the user's current site in batch
     *
     * @param user
     * @param possiblyQualifiedUsernames User names defined in target domain
     * @param siteRoleToBe
     */
    static final BatchedUserActionResultViewModel addUsersToSite_aroundBody60(WebClientUserAppService ajc$this,
            IAuthenticatedUser user,
            List possiblyQualifiedUsernames,
            String siteRoleToBe,
            JoinPoint point) {

        // Unlike the other methods, there is no null branch here. siteRoleToBe is always parsed,
        // once, before any user is touched.
        SiteRole siteRole = ClientAppUtils.fromSiteRoleName(siteRoleToBe);

        final BatchedUserActionResultViewModel result = new BatchedUserActionResultViewModel();

        ForEachUserByName.execute(result,
                (possiblyQualifiedUsername) -> ajc$this._lambda$addUsersToSite$14(user, siteRole, result,
                        possiblyQualifiedUsername),
                possiblyQualifiedUsernames);

        return result;
    }
}

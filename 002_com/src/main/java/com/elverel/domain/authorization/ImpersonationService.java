package com.elverel.domain.authorization;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SessionlessUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.auditing.IAuditService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Three ways to get an impersonation user: as a service process user, a site admin or a system
 * admin. Only the two admin paths write a log line and an audit record. Every path returns a
 * sessionless user bound to the target's own site.
 */
@Service
public class ImpersonationService
{
    private final Logger m_logger = LoggerFactory.getLogger(ImpersonationService.class);

    @Autowired
    private IUserService m_userService;

    @Autowired
    private IAuditService m_auditService;

    /**
     * Set only by the constructor; the other collaborators are injected into fields.
     */
    private ISiteService m_siteService;

    @Autowired
    public ImpersonationService(ISiteService siteService)
    {
        m_siteService = siteService;
    }

    /**
     * Allows a service process user to create an 'impersonation user' object for the user with the
     * specified ID.
     *
     * This method allows the service process user to perform actions as user with the specified ID.
     *
     * @param serviceProcessUser The calling service process user object.
     * @param userId The id of the user to create an impersonation user object for.
     * @return An impersonation user object for the user with the specified ID.
     */
    public IAuthenticatedUser impersonateUser(IAuthenticatedUser serviceProcessUser, Integer userId)
    {
        // The role check runs before the lookup, so a caller without the role is refused before
        // the user service is called.
        verifyUserIsServiceProcess(serviceProcessUser);

        // The target is looked up with the caller as context, so the caller must be able to see
        // the target user.
        final IUser targetUser = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserForId(serviceProcessUser, userId));

        return createImpersonationUser(targetUser);
    }

    /**
     * Allows a service process user to create an 'impersonation user' object for the user with the
     * specified LUID.
     *
     * This method allows the service process user to perform actions as user with the specified LUID.
     *
     * @param serviceProcessUser The calling service process user object.
     * @param userLuid The luid of the user to create an impersonation user object for.
     * @return An impersonation user object for the user with the specified LUID.
     */
    public IAuthenticatedUser impersonateUser(IAuthenticatedUser serviceProcessUser, String userLuid)
    {
        verifyUserIsServiceProcess(serviceProcessUser);

        final IUser targetUser = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUserForLuid(serviceProcessUser, userLuid));

        return createImpersonationUser(targetUser);
    }

    /**
     * Allows a site admin to create an 'impersonation user' object for the user with the specified ID.
     *
     * Notes: user must be a site admin. details is a string used to store the details of why the user
     *        is being impersonated. Example details include the bug number, or why the admin is
     *        impersonating the user.
     *
     * @param user Calling site admin user.
     * @param userId The ID of the user to impersonate
     * @param details Any text used to identify why an impersonation is performed
     * @return An impersonation user object for the user with the specified ID.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public IAuthenticatedUser impersonateUserAsSiteAdmin(IAuthenticatedUser user, Integer userId, String details)
    {
        // Only the admin flag is checked here; whether the target is visible to this admin is left
        // to getUserForId.
        if (!user.isSiteAdmin())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The user does not have sufficient permissions to impersonate another user");
        }

        final IUser targetUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, userId));

        // The log and audit run only after the lookup succeeds, so a failed lookup leaves neither
        // entry. details is joined as is; a null prints as "null".
        m_logger.info("Site admin " + user.getUserId() + " impersonating user " + userId + " : " + details);

        // rollbackFor Exception makes checked exceptions roll back too. A later failure in
        // createImpersonationUser undoes this audit write if the audit joins the REQUIRED
        // transaction.
        m_auditService.auditImpersonateUser(user.getUserId(), userId, details);

        return createImpersonationUser(targetUser);
    }

    /**
     * Allows a system admin to create an 'impersonation user' object for the user with the specified ID.
     *
     * Notes: user must be a system admin. details is a string used to store the details of why the user
     *        is being impersonated. Example details include the bug number, or why the system admin is
     *        impersonating the user.
     *
     * @param user Calling system admin user.
     * @param userId The ID of the user to impersonate
     * @param details Any text used to identify why an impersonation is performed
     * @return An impersonation user object for the user with the specified ID.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public IAuthenticatedUser impersonateUserAsSystemAdmin(IAuthenticatedUser user, Integer userId, String details)
    {
        // Requires the system admin flag; site admin rights alone fail this check.
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The user does not have sufficient permissions to impersonate another user");
        }

        final IUser targetUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, userId));

        m_logger.info("System admin " + user.getUserId() + " impersonating user " + userId + " : " + details);

        m_auditService.auditImpersonateUser(user.getUserId(), userId, details);

        return createImpersonationUser(targetUser);
    }

    /**
     * This path writes no log and no audit record, so the service process caller is not recorded
     * here.
     */
    private void verifyUserIsServiceProcess(IAuthenticatedUser user)
    {
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The user must be a service process user to call this method");
        }
    }

    private IAuthenticatedUser createImpersonationUser(IUser targetUser)
    {
        // The site comes from the target user, not the caller, so the impersonation runs on the
        // target's site.
        ISite targetSite = m_siteService.getSite(targetUser);

        return SessionlessUser.createImpersonationUser(
            targetUser, targetSite.getLuid(), targetSite.getName(), targetSite.getUrlNamespace());
    }
}

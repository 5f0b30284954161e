package com.elverel.domain.extracts.dataupdate.util;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Each verify method throws at its first failed check, so no later check runs once one fails.
 */
@Component
public class HyperDataUpdatePermissionsHelper {
    private final IAuthorizationService m_authorizationService;
    private final IProjectService m_projectService;

    @Autowired
    public HyperDataUpdatePermissionsHelper(IAuthorizationService authorizationService, IProjectService projectService) {
        m_authorizationService = authorizationService;
        m_projectService = projectService;
    }

    /** Checks if the passed user has permission to perform a data update for
    the given data source.
    @throws NullPointerException
    @throws NotFoundException
    @throws PermissionDeniedException */
    public void verifyUserCanPerformDataUpdate(IDatasource datasource, IAuthenticatedUser authUser) {
        // Check publish capability:

        verifyUserCanPublish(authUser);

        // Check parent project write:

        IProject project = m_projectService.getParentProjectForContentItem(authUser, datasource);
        // A missing parent project is reported as not found before any project permission is
        // checked. By this point the publish capability check has already passed.
        if (project == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                String.format("Project for datasource does not exist."
                    + " Datasource name: %s, datasource id: %s",
                    datasource.getName(),
                    datasource.getId()));
        }
        // The project checks come before the datasource check. A user without project write is
        // refused even with write on the datasource.
        verifyProjectPublishPermissions(project, authUser);

        // Check data source write:

        verifyDatasourcePublishPermissions(datasource, authUser);

    }

    /** Returns authenticated service process user for site with ID
    <code>siteId</code>. */
    public IAuthenticatedUser getServiceProcessUser(int siteId) {
        // This delegates directly and performs no permission checks of its own.
        return m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    }

    /** Checks if the calling user has publish capability.

    @param authUser The user making the API call. Will be checked to see that they can perform
        a publishing operation.

    @throws NullPointerException
    @throws PermissionDeniedException */
    private void verifyUserCanPublish(IAuthenticatedUser authUser) {
        // The capability is checked against the caller's own user id.
        if (!m_authorizationService.userHasCapability(authUser, authUser.getUserId(), Cap.publish)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("User '%s' does not have capability to publish", authUser.getName()));
        }
    }

    /** Checks if the calling user has permission to write to the project.

        @param authUser The user making the API call.
    @throws NullPointerException
    @throws PermissionDeniedException */
    private void verifyProjectPublishPermissions(IProject project, IAuthenticatedUser authUser) {
        // We check the calling user's write permission on the containing project.
        if (!m_authorizationService.userHasCapabilityForContent(
                authUser.getUserId(), AuthorizableType.PROJECT, project.getId(), Cap.write)) {
            // The site role check below runs only after project write has passed, so the reported
            // error is always the first check that failed.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                String.format("User '%s' cannot write to the project."
                    + " Project name: %s, project id: %s",
                    authUser.getName(),
                    project.getName(),
                    project.getId()));
        }

        // The user's site role must also allow publishing.
        if (!m_authorizationService.userSiteRoleAllowsCapability(authUser, Cap.publish)) {
            // Project write alone is not enough. The site role must separately allow publishing.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                String.format("User '%s' is assigned to a site role which does not have publish capabilities for the site.",
                    authUser.getName()));
        }
    }

    /** Checks if the calling user has permission to write to the datasource.

        @param authUser The user making the API call.
    @throws NullPointerException
    @throws PermissionDeniedException */
    private void verifyDatasourcePublishPermissions(IDatasource datasource, IAuthenticatedUser authUser) {
        // We check the calling user's write permission on the datasource.
        if (!m_authorizationService.userHasCapabilityForContent(
                authUser.getUserId(), AuthorizableType.DATASOURCE, datasource.getId(), Cap.write)) {
            // Datasource write is checked separately from project write, and both are required.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                String.format("User '%s' does not have write capabilities for the datasource."
                    + " Datasource name: %s, datasource id: %s",
                    authUser.getName(),
                    datasource.getName(),
                    datasource.getId()));
        }
    }

}

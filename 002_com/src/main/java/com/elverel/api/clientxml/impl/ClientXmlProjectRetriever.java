/*
 * Finds a project, or its ID, from a name and an optional parent path, and turns lookup failures
 * into the domain's exception types. Without a parent path, the lookup runs as the site's service
 * process user and returns the named top-level project or the site default. With a parent path,
 * the path is first resolved to an ID as the calling user, and then the name is looked up under
 * that parent. A missing parent or child project in that case is reported as
 * PermissionDeniedException.
 */
package com.elverel.api.clientxml.impl;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClientXmlProjectRetriever {
    private final IAuthorizationService m_authorizationService;
    private final IProjectService m_projectService;

    @Autowired
    public ClientXmlProjectRetriever(IAuthorizationService authorizationService,
                                     IProjectService projectService) {
        m_authorizationService = authorizationService;
        m_projectService = projectService;
    }

    public int getNestedProjectID(IAuthenticatedUser user, String projectName, String parentPath) {
        IProject project = getNestedProject(user, projectName, parentPath);
        return project.getId();
    }

    /**
     * Runs as the site's service process user rather than as the caller; a null name selects the
     * site's default project.
     */
    private IProject getTopLevelProjectOrDefault(IAuthenticatedUser user, String name) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        if (name == null) {
            return m_projectService.getDefaultProject(serviceProcessUser, user.getSiteId());
        }
        return m_projectService.getTopLevelProjectByName(serviceProcessUser, name);
    }

    private IProject getNestedProject(IAuthenticatedUser user, String projectName, String parentPath) {
        IProject project;
        // Without a parent path, return the named top-level project or the default project
        if (parentPath == null) {
            // Exceptions from this branch are not wrapped and reach the caller as thrown.
            project = getTopLevelProjectOrDefault(user, projectName);
        } else {
            // If a parent path is given but "-r" is not specified,
            // we throw an exception so it's clear that
            // a project name must be specified for nested projects
            if (projectName == null) {
                // Thrown before the try below, so it escapes unwrapped.
                throw new InvalidParameterException(CommonErrorCode.PROJECT_NOT_FOUND, "You must include a project name ('-r') with the project parent parameter");
            }
            try {
                // getProjectIdByPath already turns a missing path into PermissionDeniedException.
                int parentId = getProjectIdByPath(user, parentPath);
                try {
                    project = m_projectService.getProjectByNameAndParentId(user, projectName, parentId);
                } catch (NotFoundException ex) {
                    throw new PermissionDeniedException(CommonErrorCode.PROJECT_NOT_FOUND, "The project `" + projectName + "` could not be found");
                }
            } catch (PermissionDeniedException pdEx) {
                // Rethrown unchanged so the catch-all below does not turn a permission error into
                // NotFoundException.
                throw pdEx;
            } catch (Exception ex) {
                // This is a catch all so that any other exceptions result in a NotFoundException
                throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Exception thrown finding project `" + projectName + "`: " + ex.getClass().toGenericString() + ", " + ex.getMessage());
            }
        }
        return project;
    }
    /**
     * Resolves a project path to its ID as the given user; a missing path, whether the service
     * throws NotFoundException or returns a null ID, becomes PermissionDeniedException.
     */
    public int getProjectIdByPath(IAuthenticatedUser user, String parentPath) throws PermissionDeniedException {
        try {
            // This check cannot fire when called from getNestedProject, which only passes a
            // non-null path.
            if (parentPath == null) {
                throw new InvalidParameterException(CommonErrorCode.PROJECT_NOT_FOUND, "You must include a project parent path with the project parent parameter");
            }
            Integer parentId = m_projectService.getProjectIdByProjectPath(user, parentPath);
            if (parentId == null) {
                throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project path " + parentPath + " could not be found");
            }
            return parentId;
        } catch (NotFoundException ex) {
            // A missing parent project is reported as permission denied.
            throw new PermissionDeniedException(CommonErrorCode.PROJECT_NOT_FOUND, "The parent project `" + parentPath + "` could not be found");
        }

    }
}

/*
 * Carries out the admin insights operations behind the gRPC layer: creating the admin insights
 * project for a user and changing its owner. Both operations resolve the request's actor to an
 * authenticated user, fail early on missing inputs, and then delegate the work to the project and
 * authorization services. Creation refuses to run when the user can already see an admin insights
 * project, and it deletes the project again if any later step fails. An owner change is allowed
 * only for the project found by the same admin insights lookup.
 */
package com.elverel.domain.online.admininsights;

import com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.ChangeAdminInsightsProjectOwnerRequest;
import com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.ChangeAdminInsightsProjectOwnerResponse;
import com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.CreateAdminInsightsProjectRequest;
import com.vallalor.admininsights.v1.AdminInsightsServiceProtobuf.CreateAdminInsightsProjectResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AdminInsightsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminInsightsService.class);

    private final IAuthenticationService m_authenticationService;
    private final IAuthorizationService m_authorizationService;
    private final IProjectService m_projectService;

    public AdminInsightsService(
            IAuthenticationService authenticationService,
            IAuthorizationService authorizationService,
            IProjectService projectService) {
        m_authenticationService = authenticationService;
        m_authorizationService = authorizationService;
        m_projectService = projectService;
    }

    /**
     * Validation failures throw NullPointerException or IllegalArgumentException before anything
     * is written, and the existence check throws AlreadyExistsException, so only errors inside the
     * try block trigger the cleanup.
     */
    public CreateAdminInsightsProjectResponse createProject(CreateAdminInsightsProjectRequest request) throws Exception {
        // validate tokens and options
        ProtobufActor actor = ActorV1Context.get(request);
        requireNotNull(actor, "protobuf actor");
        IAuthenticatedUser user = m_authenticationService.resolveSessionId(actor.getSessionId(),false);
        requireNotNull(user, "authenticated user");

        // validate project name
        requireNotBlank(request.getProjectName(), "project name");

        // validate project description
        requireNotBlank(request.getProjectDescription(), "project description");

        // check if admin insights project already exists
        int numAdminInsightsProjects = m_projectService.getAdminInsightsProjects(user).size();
        // Any count above zero blocks creation, so a user who already sees one admin insights
        // project gets AlreadyExistsException instead of a second one.
        if (numAdminInsightsProjects > 0) {
            throw new AlreadyExistsException(ProjectErrorCode.ADMIN_INSIGHTS_PROJECT_ALREADY_EXISTS, "Admin insights project already exists");
        }

        // Any failure in this block leads to deleting the admin insights project; this also
        // happens when createProject itself throws, in which case the delete runs before any flag
        // was set.
        try {
            // create the project
            IProject adminProject = m_projectService.createProject(user, request.getProjectName(),
                request.getProjectDescription(), request.getControlledPermissionsEnabled(),
                request.getNestedProjectPermissionsIncluded(), null);

            // mark project as admin insights project
            m_projectService.setAdminInsightsFlag(user, adminProject.getLuid(), true);
            LOGGER.debug("Admin insights flag is set to true");

            // remove all permissions
            if (request.getDeleteAllPermissions()) {
                // we use serviceprocess
                m_authorizationService.deletePermissionsForContent(
                    m_authorizationService.getAuthenticatedServiceProcessUser(), AuthorizableType.PROJECT, adminProject.getId());
                LOGGER.debug("Removed all permissions from project");
            }

            // The response carries both the numeric id and the luid of the new project with a
            // fixed code of 200; failures never build a response here and propagate as exceptions
            // instead.
            return CreateAdminInsightsProjectResponse.newBuilder().setProjectId(adminProject.getId()).setProjectLuid(adminProject.getLuid()).setResponseCode(200).build();
        } catch (Exception e) {
            LOGGER.error("An exception occurred while creating Admin Insights project. Deleting the project");
            m_projectService.deleteAdminInsightsProject(user);
            // The original exception is rethrown after cleanup, but if the delete itself throws,
            // that exception propagates instead.
            throw e;
        }
    }

    /**
     * Throws NullPointerException for a missing actor or user, and InvalidParameterException when
     * the target is not the admin insights project; otherwise the owner is set and a response with
     * code 200 is returned.
     */
    public ChangeAdminInsightsProjectOwnerResponse changeProjectOwner(ChangeAdminInsightsProjectOwnerRequest request) throws Exception {
        ProtobufActor actor = ActorV1Context.get(request);
        requireNotNull(actor, "protobuf actor");
        IAuthenticatedUser user = m_authenticationService.resolveSessionId(actor.getSessionId(),false);
        requireNotNull(user, "authenticated user");

        if (isAdminInsightsProject(user, request.getProjectId())) {
            LOGGER.info("Changing admin insights project owner for project id: {}.", request.getProjectId());
            m_projectService.setProjectOwner(user, request.getProjectId(), request.getOwnerId());
            LOGGER.info("Project service called and admin insights project owner changed to {}.", request.getOwnerId());
            return ChangeAdminInsightsProjectOwnerResponse.newBuilder().setResponseCode(200).build();
        } else {
            throw new InvalidParameterException(ProjectErrorCode.PROJECT_CHANGE_OWNER_DISABLED, "Changing project owner is not enabled. Project is not an admin insights project");
        }
    }
    /**
     * Finds admin insights project and checks to see if the project id matches that admin insights project's project id.
     */
    private boolean isAdminInsightsProject(IAuthenticatedUser user, int projectId) {
        // Only the first project in the lookup is compared: with a list holding a project of id 7,
        // projectId 7 gives true and 8 gives false, and a null or empty list always gives false.
        IProject project = null;
        List<IProject> projectList = m_projectService.getAdminInsightsProjects(user);
        if (projectList != null && !projectList.isEmpty()) {
            project = projectList.get(0);
            LOGGER.info("Project is an Admin Insights Project.");
            LOGGER.info("Current project owner id:  {}.", project.getOwnerId());
        }
        return project != null && project.getId() == projectId;
    }

    /**
     *  checks for null paramValue
     */
    private void requireNotNull(Object paramValue, String paramName) {
        // The message is formatted on every call, even when the value is present; for a null value
        // it is logged and then carried by the NullPointerException that requireNonNull throws.
        String msg = String.format("%s cannot be null", paramName);
        if (paramValue == null) {
            LOGGER.error(msg);
        }
        Objects.requireNonNull(paramValue, msg);
    }

    /**
     *  checks for null or blank paramValue
     */
    private void requireNotBlank(String paramValue, String paramName) {
        // A null value ends in a NullPointerException from requireNonNull, so the
        // IllegalArgumentException below is reached only for strings with no characters or only
        // whitespace.
        if (paramValue == null || paramValue.isBlank()) {
            String msg = String.format("%s cannot be null or blank", paramName);
            LOGGER.error(msg);
            Objects.requireNonNull(paramValue, msg);
            throw new IllegalArgumentException(msg);
        }
    }
}

/*
 * Decides which container a database's tables take locked permissions from, and returns a
 * ContainerMapping naming that container's id, its authorizable type and the child type. The
 * decision reads the database's own controlled-permissions flag and a databases-in-projects
 * feature check. When that feature is on, it also reads the database's parent project. The feature
 * check and the project lookup both run as the site's service process user. Spring injects the
 * collaborators through the constructor.
 */
package com.elverel.domain.authorization;

import com.elverel.domain.authorization.models.ContainerMapping;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DatabaseTableContainerFinder {

    public ContainerMapping findParentContainer(int siteId, IContainerItem databaseContainer) {

        final ContainerMapping.ContainerMappingBuilder containerMappingBuilder = ContainerMapping.builder();

        // The feature check and the parent-project lookup below both run as this service user.
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        if (!databaseContainer.isControlledPermissionsEnabled()) {
            //Database is not inside of the locked project, table should not have locked permissions
            return containerMappingBuilder.build();
        }
        // With the feature off, the parent project is never consulted, even if it is locked.
        if (!m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(serviceUser)) {
            final AuthorizableType containerType =
                    AuthorizationHelper.authorizableTypeFromContainerType(databaseContainer.getContainerType());
            //We can do only container lock for the database. Tables would be child for the database.
            return containerMappingBuilder.containerId(databaseContainer.getId())
                    .containerType(containerType)
                    .childType(AuthorizableType.TABLE)
                    .build();
        }
        // With the feature on, the parent project, if there is one, takes precedence when it is
        // locked.
        final IContainerItem projectContainer =
                m_projectService.getParentProject(serviceUser, ContentType.DATABASE, databaseContainer.getId());
        // Example: a locked database in locked project 7 maps to container 7 with child type
        // DATABASE. In an unlocked project, or with no parent project (null), it maps to the
        // database itself with child type TABLE, the same result as the feature-off branch.
        if (projectContainer != null && projectContainer.isControlledPermissionsEnabled()) {
            final AuthorizableType containerType =
                    AuthorizationHelper.authorizableTypeFromContainerType(projectContainer.getContainerType());
            containerMappingBuilder.containerId(projectContainer.getId())
                    .containerType(containerType)
                    .childType(AuthorizableType.DATABASE);
        } else {
            final AuthorizableType containerType =
                    AuthorizationHelper.authorizableTypeFromContainerType(databaseContainer.getContainerType());
            containerMappingBuilder.containerId(databaseContainer.getId())
                    .containerType(containerType)
                    .childType(AuthorizableType.TABLE);
        }
        return containerMappingBuilder.build();
    }


    /**
     * Set once by the constructor; the component keeps no per-call state.
     */
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public DatabaseTableContainerFinder(IDatabaseServiceFeatures databaseServiceFeatures,
                                        IProjectService projectService,
                                        IAuthorizationService authorizationService) {
        m_databaseServiceFeatures = databaseServiceFeatures;
        m_projectService = projectService;
        m_authorizationService = authorizationService;
    }
}

package com.elverel.domain.content.projects;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.auditevent.ContainerChangeAuditEventHelpers;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.permissions.ProjectActionsPermissionsHelper;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.model.auditing.IAuditService;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider,
        IContentProvider {
    private static final Logger LOGGER;

    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IProjectContentDao m_projectContentDao;
    private final IFeatureActivationService m_featureActivationService;
    private final ContainerChangeAuditEventHelpers m_containerChangeAuditEventHelpers;
    @Autowired
    IFavoritesService m_favoritesService;
    @Autowired
    ProjectActionsPermissionsHelper m_projectActionsPermissionsHelper;
    @Autowired
    IAuditService m_auditService;

    /**
     * Runs as one transaction, so a runtime exception from a later step, such as the description
     * length check, also rolls back a rename already applied earlier in this call.
     */
    @Transactional
    public IProject updateProject(IAuthenticatedUser authenticatedUser, int projectId,
                                  String name, String description,
                                  Boolean controlledPermissionsEnabled,
                                  Boolean nestedProjectsPermissionsIncluded) {

        // Lookup is scoped to the caller's site, so a project id from another site ends in the
        // same not-found error as a missing one.
        com.elverel.domain.content.projects.entity.Project projectEntity =
                m_projectDao.findBySiteIdAndId(authenticatedUser.getSiteId(), projectId);
        if (projectEntity == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project with id " + projectId + " could not be found.");
        }

        // Trimming before the comparisons below means a value differing only in surrounding
        // whitespace counts as unchanged.
        if (name != null) {
            name = name.trim();
        }
        if (description != null) {
            description = description.trim();
        }

        // The same tracker is passed to both the name and description updates.
        IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
        // A null or blank name skips the rename, so the name can never be cleared; length is
        // checked only when the name actually changes.
        if (!StringUtils.isBlank(name) && !projectEntity.getName().equals(name)) {
            LOGGER.debug(String.format("Updating the project name from %s to %s", projectEntity.getName(), name));
            checkNameLength(name);

            setProjectNameImpl(pendingItemsTracker, authenticatedUser, projectEntity, name);
        } else {
            LOGGER.debug("No project name given or the name is unchanged, skipping project name update");
        }

        // Unlike the name, an empty description is applied, so passing "" clears it; only null
        // skips.
        if (description != null && !projectEntity.getDescription().equals(description)) {
            LOGGER.debug(String.format("Updating the project description from %s to %s", projectEntity.getDescription(), description));
            checkDescriptionLength(description, ProjectErrorCode.PROJECT_DESCRIPTION_GREATER_THAN_MAX_LENGTH);

            setProjectDescriptionImpl(pendingItemsTracker, authenticatedUser, projectEntity, description);
        } else {
            LOGGER.debug("No project description given or the description is unchanged, skipping project description update");
        }

        if (isLockPermissionsUpdated(projectEntity, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded)) {
            // Reuses the bulk lock update with a one-element id list.
            setProjectControlledPermissionsEnabled(authenticatedUser, com.google.common.collect.Lists.newArrayList(projectEntity.getId()),
                    controlledPermissionsEnabled, nestedProjectsPermissionsIncluded);
        } else {
            LOGGER.debug("No project lock permissions given or the value is unchanged, skipping project lock permissions update");
        }

        // Returns a fresh read through getProject rather than the entity changed above.
        return getProject(authenticatedUser, projectId);
    }
}

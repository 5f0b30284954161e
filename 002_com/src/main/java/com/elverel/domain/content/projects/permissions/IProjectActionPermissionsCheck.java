package com.elverel.domain.content.projects.permissions;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.projects.entity.Project;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

/**
 * Interface for all actions permission checks.
 */
public interface IProjectActionPermissionsCheck {

    /**
     * Checks whether the given user with the given capabilities may take the action on the given project.
     *
     * @param user
     * @param capabilitiesMap map of the users capabilities associated with the project.
     * @param project
     * @return true if the user is allowed to perform the action on the given project.
     */
    public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, Project project);

    /**
     * Check if this action is enabled with the current configuration/state of the Tableau install.
     * Does not include permissions- this is a configuration check.
     * @param appConfig
     * @param project
     * @return true if the action is enabled with the current configuration on the server.
     */
    public boolean isEnabled(IAppConfig appConfig, Project project);
}

/*
 * A Spring component that is created only when the public.enabled configuration key applies. It
 * wraps an AuthorizationFilterService built from the injected services and passes every request to
 * it, except a request for write on projects, which it limits to a single top-level project.
 */
package com.elverel.domain.authorization;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnAppConfiguration(key = "public.enabled")
class PublicAuthorizationFilterService implements IAuthorizationFilterService {
    private final IAuthorizationFilterService m_primary;
    private final IProjectService m_projectService;

    @Autowired
    public PublicAuthorizationFilterService(final IUserCapabilityService capabilityService,
                                      final EffectivePermissionService effectivePermissionService,
                                      final IServerContentService serverContentService,
                                      final IProjectService projectService) {
        // Constructed with new from the injected services; every request outside the special case
        // is delegated to it.
        m_primary = new AuthorizationFilterService(capabilityService, effectivePermissionService, serverContentService);

        m_projectService = projectService;
    }

    @Override
    public IAuthorizationFilter getPermissibleResourcesFilter(final IAuthenticatedUser user,
                                                              final AuthorizableType authorizableType,
                                                              final List<Cap> capabilities) {
        // Matches only a list holding exactly one capability that is write, so a list of [write,
        // read] goes to the primary service.
        final boolean isProjectAndWrite = authorizableType == AuthorizableType.PROJECT &&
            capabilities.size() == 1 &&
            capabilities.get(0) == Cap.write;

        if (isProjectAndWrite) { // Restrict projects that user has write permissions to
            // The top-level project named by the user's system email is looked up, and the filter
            // then allows only that project's id.
            final IProject project = m_projectService.getTopLevelProjectByName(user, user.getUser().getSystemUser().getEmail());

            final Set<Integer> ids = new HashSet<>();
            ids.add(project.getId());

            return new AuthorizationFilter(ids);
        }

        return m_primary.getPermissibleResourcesFilter(user, authorizableType, capabilities);
    }
}

package com.elverel.domain.publishing.extracts.validation;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Objects;

public class TableauPublicAuthorizationCheck {
    private final IAppConfig m_appConfig;

    public TableauPublicAuthorizationCheck(IAppConfig appConfig) {
        m_appConfig = Objects.requireNonNull(appConfig);
    }

    /**
     * Guard TabPub.
     * Non-admin users should not be allowed to update data extracts on Tableau Public.
     * Only a site-admin or system-admin user can update an extract on TabPub.
     */
    public void validate(IAuthenticatedUser authenticatedUser, UpdateExtractParams params) {
        // Does nothing unless public.enabled is set. Non-admins get a not-found error instead of
        // an access error, so the response is the same as for a missing datasource.
        if (m_appConfig.getBool("public.enabled") && !authenticatedUser.isSiteAdmin() && !authenticatedUser.isSystemAdmin()) {
            // Uses the repository URL when present, otherwise the name, which may itself be null.
            String name = (params.getRepositoryUrl() == null) ? params.getDatasourceName() : params.getRepositoryUrl();
            throw new ContentNotFoundException("Datasource", name);
        }
    }
}

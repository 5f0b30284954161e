package com.elverel.domain.content.projects;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.user.IAuthenticatedUser;
import org.springframework.stereotype.Component;

/**
 * Spring registers this bean under the explicit name rather than the default, so name-based
 * lookups and qualifiers must use it.
 */
@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider {

    // Fetches one page of project content and deletes it.
    private interface IDeletePage {
        int retrieveAndDeletePage(IAuthenticatedUser systemProcessUser, PagingParams pagingParams, int pageSize);
    }

}

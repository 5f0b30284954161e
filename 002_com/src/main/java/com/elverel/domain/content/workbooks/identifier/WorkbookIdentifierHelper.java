/*
 * Static checks that settle which project a workbook identifier belongs to. verifyProjectId
 * rejects a name identifier that lacks a project id unless public mode is on.
 * getProjectOrDefaultProjectId supplies a project id when none was given, choosing it from the
 * user's admin roles and the public flag.
 */
package com.elverel.domain.content.workbooks.identifier;

import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

public class WorkbookIdentifierHelper
{
    /**
     * LUID identifiers always pass. For example, a name identifier without a project id throws
     * when public is off and passes when it is on.
     */
    public static void verifyProjectId(
            WorkbookIdentifier workbookIdentifier,
            boolean isPublicEnabled
    ) throws InvalidParameterException
    {
        // A name identifier needs a project id unless public is enabled.
        if (workbookIdentifier.getType() == WorkbookIdentifierType.NAME &&
                workbookIdentifier.isMissingProjectId() && !isPublicEnabled)
        {

            throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "A project id is required");
        }
    }

    /**
     * Does not check the identifier type, so a LUID identifier without a project id also gets a
     * fallback project. An explicit project id is returned unchanged.
     */
    public static Integer getProjectOrDefaultProjectId(
            WorkbookIdentifier workbookIdentifier,
            IAuthenticatedUser user,
            IProjectService projectService,
            boolean isPublicEnabled)
    {
        Integer projectId;
        if (workbookIdentifier.isMissingProjectId())
        {
            // Without a project id: with public enabled, non-admins use the top-level project
            // named after their email; everyone else uses the site's default project.
            IProject project;
            if (isPublicEnabled && !user.isSiteAdmin() && !user.isSystemAdmin())
            {
                project = projectService.getTopLevelProjectByName(user, user.getEmail());
            }
            else
            {
                project = projectService.getDefaultProject(user, user.getSiteId());
            }
            projectId = project.getId();
        }
        else
        {
            projectId = workbookIdentifier.getProjectId().get();
        }
        return projectId;
    }
}

/*
 * Turns REST calls on workbook and project view options into calls on the workbook, project and
 * view-option services, then hands the domain result to ViewOptionsViewModelFactory to build the
 * TsResponse. Most methods first resolve the workbook or project by LUID for the authenticated
 * user, which is where not-found and permission failures surface. Each write also requires the
 * caller to be the owner or a site or system admin. Domain exceptions are translated into REST
 * exceptions with error codes and message keys, and unexpected failures become bad requests. The
 * injected services are the only state and are set once in the constructor.
 */
package com.elverel.api.rest.tabpub;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewOptionType;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.publicservice.viewoption.ViewOptionKeyType;
import com.elverel.domain.publicservice.viewoption.ViewOptions;
import com.elverel.domain.publicservice.viewoption.entity.ProjectViewOption;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;
import com.elverel.domain.publicservice.viewoption.entity.WorkbookViewOption;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed bean; the three services arrive by constructor injection and are never
 * reassigned.
 */
@Component
public class RestApiViewOptionsAppService implements IRestApiViewOptionsAppService
{

    private final IViewOptionService m_viewOptionsService;
    private final IWorkbookService m_workbookService;
    private final IProjectService m_projectService;

    @Autowired
    public RestApiViewOptionsAppService(IViewOptionService viewOptionsService, IWorkbookService workbookService, IProjectService projectService) {
		this.m_viewOptionsService = viewOptionsService;
        this.m_workbookService = workbookService;
        this.m_projectService = projectService;
	}

    /**
     * Resolves the workbook by LUID for this user, then loads its options by the internal id
     * rather than the LUID. Not found and permission denied are both reported as workbook not
     * found, so a caller without access gets the same answer as for a missing workbook. Any other
     * failure becomes a bad request carrying the raw exception message.
     */
    @Override
    public TsResponse getViewOptionsForWorkbook(RestApiVersion version, IAuthenticatedUser authUser, String luid) {
		try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, luid);
			ViewOptions viewOptions = m_viewOptionsService.getViewOptionsForWorkbook(workbook.getId());
            return ViewOptionsViewModelFactory.createGetViewOptions(viewOptions);
		}
        catch (NotFoundException | PermissionDeniedException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND, "errors.resource_not_found.detail.workbook", e, luid);
        }
        catch (Exception e) {
            throw new BadRequestRestException(
                    e.getMessage(),
                    RestApiErrorResponseCode.BAD_REQUEST,
                    e.getMessage(),
                    e);
        }
	}

    /**
     * Changes one option on a workbook and returns all options as they stand afterwards. The order
     * is: reject a null body, resolve the workbook, check ownership or admin role, write, then
     * reread.
     */
    @Override
    public TsResponse tryUpdateViewOptionForWorkbook(RestApiVersion version, IAuthenticatedUser authUser,
            String workbookLuid, ViewOptionType viewOption) {

    	
    	// Rejected before the try, so an empty body triggers no lookup.
    	if (viewOption==null) {
    		throw new BadRequestRestException("The View Option element is missing.");
    	}
    	
        try {
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);

            // Only the owner, a site admin or a system admin may pass; a non-admin whose user id
            // differs from the owner id is refused, with the user name and LUID as message
            // arguments.
            if (authUser.getUserId() != workbook.getOwnerId() && !(authUser.isSiteAdmin() || authUser.isSystemAdmin())) {
                throw new ForbiddenRestException(
                        "Insufficient user rights to change View Options",
                        RestApiErrorResponseCode.UPDATE_WORKBOOK_VIEW_OPTIONS_FORBIDDEN,
                        "errors.forbidden.detail.workbook.update_view_options",
                        authUser.getName(),
                        workbookLuid
                        );
            }

            // The option name is upper-cased to pick a ViewOptionKeyType constant, e.g.
            // "show_byline" becomes SHOW_BYLINE; a name with no matching constant throws and ends
            // in the general bad-request catch. The value is passed in string form, and the write
            // is keyed by workbook LUID and the caller's site.
            WorkbookViewOption workbookViewOption = m_viewOptionsService.tryUpdateViewOptionForWorkbook(workbookLuid, ViewOptionKeyType.valueOf(viewOption.getViewOptionName().toUpperCase()), String.valueOf(viewOption.isValue()), authUser.getSiteId());
            // A null result is reported as the containing project not granting the right to edit
            // this key, separate from the user-rights refusal above.
            if(workbookViewOption == null)
            {
                throw new ForbiddenRestException(
                        "Insufficient project rights to change View Options",
                        RestApiErrorResponseCode.UPDATE_WORKBOOK_VIEW_OPTIONS_FORBIDDEN_BY_PROJECT,
                        "errors.forbidden.detail.workbook.update_view_options_by_project",
                        workbookLuid
                );
            }

            // Reread so the response shows every option, not only the one changed.
            ViewOptions viewOptions = m_viewOptionsService.getViewOptionsForWorkbook(workbook.getId());

            return ViewOptionsViewModelFactory.createGetViewOptions(viewOptions);
		}

        catch (NotFoundException e) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
                    "errors.resource_not_found.detail.workbook",
                    e,
                    workbookLuid);
        }
		catch (PermissionDeniedException e) {
			// Unlike the read path, a permission failure here is reported as forbidden, not as not
			// found.
			throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_WORKBOOK_FORBIDDEN,
                    "errors.forbidden.detail.workbook.update",
                    e,
                    authUser.getName(),
                    workbookLuid);
		}
        catch (MissingDataException e) {
            throw new BadRequestRestException(
                    e.getMessage(),
                    RestApiErrorResponseCode.BAD_REQUEST,
                    e.getMessage(),
                    e);
        }
        catch (RestException restExcpetion){
            // Any RestException raised inside the try passes through unchanged; without this catch
            // the final Exception catch would rewrap it as a generic bad request.
            throw restExcpetion;
        }
		catch (Exception e) {
			// Anything else, including an unknown option name, becomes a bad request built from a
			// message key rather than the raw exception text.
			throw new BadRequestRestException(
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.general",
                    e);
		}
    }

    /**
     * Same shape as the workbook read, but the project is resolved within the caller's site, and
     * ContentNotFoundException also counts as not found. Unexpected failures use the generic
     * message key instead of the exception text.
     */
    @Override
    public TsResponse getViewOptionsForProject(RestApiVersion version, IAuthenticatedUser authUser, String luid) {
        try {
            IProject project = m_projectService.getProjectBySiteIdAndLuid(authUser, authUser.getSiteId(), luid);
            ViewOptions viewOptions = m_viewOptionsService.getViewOptionForProject(project.getId());
            return ViewOptionsViewModelFactory.createGetViewOptions(viewOptions);
        }
        catch (NotFoundException | ContentNotFoundException | PermissionDeniedException e) {
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.PROJECT_NOT_FOUND, "errors.resource_not_found.detail.project", e, luid);
        }
        catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.general",
                    e);
        }
    }

    /**
     * Mirrors the workbook update for projects: null check, lookup within the caller's site,
     * owner-or-admin check, write, then a reread of all options.
     */
    @Override
    public TsResponse tryUpdateViewOptionForProject(RestApiVersion version, IAuthenticatedUser authUser,
                                                        String projectLuid, ViewOptionType viewOption) {

        if (viewOption==null) {
            throw new BadRequestRestException("The View Option element is missing.");
        }

        try {
            IProject project = m_projectService.getProjectBySiteIdAndLuid(authUser, authUser.getSiteId(), projectLuid);

            if (authUser.getUserId() != project.getOwnerId() && !(authUser.isSiteAdmin() || authUser.isSystemAdmin())) {
                throw new ForbiddenRestException(
                        "Insufficient user rights to change View Options",
                        RestApiErrorResponseCode.UPDATE_PROJECT_VIEW_OPTIONS_FORBIDDEN,
                        "errors.forbidden.detail.project.update_view_options"

                );
            }

            // Same name-to-constant mapping as the workbook update; the write is keyed by project
            // LUID and site.
            ProjectViewOption projectViewOption = m_viewOptionsService.tryUpdateViewOptionForProject(projectLuid, ViewOptionKeyType.valueOf(viewOption.getViewOptionName().toUpperCase()), String.valueOf(viewOption.isValue()), authUser.getSiteId());
            // Null means the project's rights do not allow editing this key.
            if(projectViewOption == null)
            {
                throw new ForbiddenRestException(
                        "Insufficient project rights to change View Options",
                        RestApiErrorResponseCode.UPDATE_PROJECT_VIEW_OPTIONS_FORBIDDEN_BY_PROJECT,
                        "errors.forbidden.detail.project.update_view_options_by_project",
                        projectLuid
                );
            }

            ViewOptions viewOptions = m_viewOptionsService.getViewOptionForProject(project.getId());

            return ViewOptionsViewModelFactory.createGetViewOptions(viewOptions);
        }

        catch (NotFoundException | ContentNotFoundException e) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.PROJECT_NOT_FOUND,
                    "errors.resource_not_found.detail.project",
                    e,
                    projectLuid);
        }
        catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_PROJECT_FORBIDDEN,
                    "errors.forbidden.detail.project.update",
                    e,
                    authUser.getName(),
                    projectLuid);
        }
        catch (MissingDataException e) {
            throw new BadRequestRestException(
                    e.getMessage(),
                    RestApiErrorResponseCode.BAD_REQUEST,
                    e.getMessage(),
                    e);
        }
        catch (RestException restExcpetion){
            throw restExcpetion;
        }
        catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.general",
                    e);
        }
    }

    /**
     * Builds an editable flag for every ViewOptionKeyType constant by asking the service once per
     * constant, keyed by project LUID and the caller's site. The project is not resolved first, so
     * not-found and permission errors come from these per-key calls; all three map to project not
     * found.
     */
    @Override
    public TsResponse getProjectViewOptionsRights(RestApiVersion version, IAuthenticatedUser authUser, String projectLuid)
    {
        int siteID = authUser.getSiteId();

        // Receives one entry per enum constant, so the four keys the factory reads are present.
        Map<ViewOptionKeyType, Boolean> keymap = new HashMap<>();

        try {
            for(ViewOptionKeyType type:ViewOptionKeyType.values())
            {
                keymap.put(type, m_viewOptionsService.doesProjectHaveRightToEditViewOptionKey(projectLuid, type, siteID));
            }

            TsResponse viewModel = ViewOptionsViewModelFactory.createProjectViewOptionsRights(keymap);

            return viewModel;
        }
        catch (NotFoundException | ContentNotFoundException | PermissionDeniedException e){
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.PROJECT_NOT_FOUND,
                    "errors.resource_not_found.detail.project",
                    e,
                    projectLuid);
        }
        catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.general",
                    e);
        }
    }

    /**
     * Grants a project the right for one option key, then answers with the editable flags for all
     * keys.
     */
    @Override
    public TsResponse addRightToProject(RestApiVersion version, IAuthenticatedUser authUser, String projectLuid, ViewOptionType viewOptionType)
    {
        if (viewOptionType==null) {
            throw new BadRequestRestException("The View Option element is missing.");
        }

        try
        {
            IProject project = m_projectService.getProjectBySiteIdAndLuid(authUser, authUser.getSiteId(), projectLuid);

            // Same owner-or-admin rule as the updates, reported with the generic forbidden message
            // key.
            if (authUser.getUserId() != project.getOwnerId() && !(authUser.isSiteAdmin() || authUser.isSystemAdmin())) {
                throw new ForbiddenRestException(
                        "Insufficient user rights to modify project",
                        RestApiErrorResponseCode.UPDATE_PROJECT_FORBIDDEN,
                        "errors.forbidden.generic",
                        authUser.getName(),
                        projectLuid
                        );
            }

            // Linear search for the stored key whose name equals the requested name exactly. There
            // is no upper-casing here, unlike the update paths, so the request must use the stored
            // spelling. The first match wins, and a miss leaves the Optional empty.
            Optional<ViewOptionKey> key = Optional.empty();
            for (ViewOptionKey viewOptionKey : m_viewOptionsService.fetchAllKeys()) {
                if (viewOptionKey.getName().equals(viewOptionType.getViewOptionName())) {
                    key = Optional.of(viewOptionKey);
                    break;
                }
            }

            // An unknown name is a bad request with its own error code.
            if(key.isEmpty()){
                throw new BadRequestRestException("Invalid view options key name", RestApiErrorResponseCode.INVALID_VIEW_OPTIONS_RIGHT, "errors.bad_request.detail.invalid_view_option_right");
            }
            ViewOptionKey existingViewOptionKey = key.get();
            
            // The stored key supplies only the id; the name, the type "boolean" and the value in
            // string form come from the request, e.g. value true gives "true".
            m_viewOptionsService.addRightToProject(projectLuid, new ViewOptionKey(existingViewOptionKey.getId(), viewOptionType.getViewOptionName(), "boolean", String.valueOf(viewOptionType.isValue())), authUser.getSiteId());

            // Reusing the rights query lets the caller see every key's editable flag after the
            // change.
            return getProjectViewOptionsRights(version, authUser, projectLuid);
        }
        catch (NotFoundException | ContentNotFoundException e) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.PROJECT_NOT_FOUND,
                    "errors.resource_not_found.detail.project",
                    e,
                    projectLuid);
        }
        catch (PermissionDeniedException e) {
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.UPDATE_PROJECT_FORBIDDEN,
                    "errors.forbidden.detail.project.update",
                    e,
                    authUser.getName(),
                    projectLuid);
        }
        catch (RestException restExcpetion){
            throw restExcpetion;
        }
        catch (Exception e) {
            throw new BadRequestRestException(
                    RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.general",
                    e);
        }
    }
}

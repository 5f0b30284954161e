package com.elverel.domain.content.workbooks;
import com.google.common.collect.Sets;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.user.IAuthenticatedUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Serves workbooks and their views as content for permission lookups, content lookups and site
 * import, registered under its own bean name.
 */
@Component( "VizPortalWorkbookService" )
@SuppressFBWarnings( value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521" )
public class WorkbookService implements
    IWorkbookService,
    IContentPermissionProvider,
    IContentProvider,
    ISiteImportProcessor
{
    private final IAuthorizationService m_authorizationService;
    private final ILocationService m_locationService;

    @Autowired
    protected IProjectService m_projectService;

    @Autowired
    public IFeatureFlagService m_featureFlagService;

    /**
     * Resolves a workbook or view by numeric id. A missing item raises NotFoundException with the
     * matching error code, and any other content type raises IllegalArgumentException.
     */
    public IContentItem getItemById( final IAuthenticatedUser user, final ContentType contentType, final int id )
    {
        if ( contentType.equals( ContentType.WORKBOOK ) )
        {
            final IWorkbook workbook = getWorkbook( user, id );
            if ( workbook == null )
            {
                throw new NotFoundException( CommonErrorCode.WORKBOOK_NOT_FOUND );
            }

            return workbook;
        }
        else if ( contentType.equals( ContentType.VIEW ) )
        {
            final IContentItem item = findViewById( user, id );
            if ( item == null )
            {
                throw new NotFoundException( CommonErrorCode.VIEW_NOT_FOUND );
            }
            return item;
        }
        throw new IllegalArgumentException( "Unrecognized content type: " + contentType );
    }

    // The content type is not consulted: the luid is always looked up as a workbook
    public IContentItem getByLuid( final IAuthenticatedUser user, final ContentType contentType, final UUID luid )
    {
        return getByLuid( user, luid.toString() );
    }

    public IContentItem createContent( final IAuthenticatedUser authUser, final String name, final IContentItem container, final UUID contentLuid )
    {
        throw new NotImplementedException( "createContent method is not implemented" );
    }

    public Collection<IContentItem> getContentItems( final IAuthenticatedUser user, final ContentType contentType, final Collection<UUID> luids )
    {
        throw new NotImplementedException( "getContentItems method is not implemented" );
    }

    public IContentItem updateContent( final IAuthenticatedUser authUser, final UUID luid, final UpdateContentParams updateContentParams )
    {
        throw new NotImplementedException( "updateContent not implemented" );
    }

    public void deleteContent( final IAuthenticatedUser authUser, final UUID luid )
    {
        throw new NotImplementedException( "deleteContent method is not implemented" );
    }

    /**
     * The site id is not passed on; only projects, offset and limit reach the workbook query.
     */
    public List<Integer> getContentIdsForProjects( final IAuthenticatedUser user, final Collection<Integer> projectIds, final int siteId, final int offset, final int limit )
    {
        return getWorkbookIdsForProjects( user, projectIds, offset, limit );
    }

    public void transferOwnership( final IAuthenticatedUser authenticatedUser, final int oldOwnerId, final int newOwnerId )
    {
        transferWorkbookOwnership( authenticatedUser, oldOwnerId, newOwnerId );
    }

    public boolean isUserOwner( final IAuthenticatedUser authUser, final int userId )
    {
        return isUserOwnerOfAnyWorkbook( authUser, userId );
    }

    /**
     * The transaction is read-only. An exception thrown inside it does not mark it for rollback.
     */
    @Transactional( readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class )
    public boolean isUserOwnerOfAnyWorkbook( final IAuthenticatedUser authUser, final int userId )
    {
        return m_provider.isUserOwnerOfAnyWorkbook( authUser, userId );
    }

    // IContentPermissionProvider

    @Override
    public PermissionData getPermissionDataByLuid( final IAuthenticatedUser authUser, final ContentType contentType, final UUID contentLuid, final PermissionDataParams optionalParams )
    {
        // Only workbooks and views are handled here. Any other content type raises
        // InvalidParameterException.
        if ( contentType == ContentType.WORKBOOK || contentType == ContentType.VIEW )
        {
            IWorkbook workbook;

            // This starts as WORKBOOK and is switched to VIEW only in the view branch.
            AuthorizableType authorizableType = AuthorizableType.WORKBOOK;
            int authorizableId;
            // A view is authorized under its own id, but its container is still resolved through
            // its parent workbook.
            if ( contentType == ContentType.WORKBOOK )
            {
                workbook = getByLuid( authUser, contentLuid.toString() );
                authorizableId = workbook.getId();
            }
            else
            {
                final IView view = getViewByLuid( authUser, contentLuid.toString() );
                workbook = view.getWorkbook();
                authorizableType = AuthorizableType.VIEW;
                authorizableId = view.getId();
            }

            // Permissions are looked up for the content together with the workbook's container
            final IContainer container = m_locationService.getContainerForContent( authUser, new ContentParams( workbook.getId(), ContentType.WORKBOOK ) );
            // The container service's type is mapped to the authorization container type before
            // building the permission-set params.
            final ContainerType containerType = m_locationService.getAuthorizationContainerType( container.getContainerType() );
            final Set<Integer> directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables( authUser,
                PermissionsUtils.getPermissionSetParamsForContentAndContainer( authorizableType, authorizableId, container.getId(), containerType ) );

            final PermissionData permissionData = new PermissionData();
            permissionData.setDirectPermissionIds( directPermissionSetIds );
            // Role ids are filled in only on request. Without optionalParams or includeRoleData,
            // only the direct permission ids are set.
            if ( optionalParams != null && optionalParams.includeRoleData )
            {
                // the role IDs are the workbook owner and the container owner
                int containerOwner = container.getContainerType() == com.elverel.domain.containerservice.ContainerType.PROJECT
                    ? ( (ProjectContainer) container ).getOwnerId()
                    : workbook.getOwnerId();

                // The set removes duplicates. If the workbook owner is 7 and the project owner is
                // also 7, the role ids are {7}. For a container that is not a project, only the
                // workbook owner is added.
                permissionData.setDirectRoleIds( Sets.newHashSet( workbook.getOwnerId(), containerOwner ) );
            }
            return permissionData;
        }
        throw new InvalidParameterException(
            CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
            "Cannot handle content type :" + contentType.toString() );
    }

    @Override
    public Map<String, PermissionData> getPermissionDataByLuids( final IAuthenticatedUser authUser, final ContentType contentType, final List<UUID> contentLuids,
                                                                 final PermissionDataParams optionalParams )
    {
        if ( contentType != ContentType.WORKBOOK && contentType != ContentType.VIEW )
        {
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Cannot handle content type :" + contentType.toString() );
        }

        // The content type is validated first, so an unsupported type throws even when the luid
        // list is null. A null list gives an empty result.
        if ( contentLuids == null )
        {
            return new HashMap<>();
        }

        final Map<Integer, String> idToLuid = new HashMap<>();
        final Map<Integer, List<PermissionSetParams>> permissionSetsParams = new HashMap<>();
        final Map<Integer, Set<Integer>> contentToOwnerIdMap = new HashMap<>();

        final boolean includeRoleData = optionalParams != null && optionalParams.includeRoleData;
        AuthorizableType authorizableType = AuthorizableType.WORKBOOK;
        List<Integer> authorizableIds = null;
        final Collection<? extends IContentItem> authorizables;
        if ( contentType == ContentType.WORKBOOK )
        {
            List<String> luids = contentLuids.stream().map( UUID::toString ).collect( Collectors.toList() );
            authorizableIds = getWorkbookIdsForLuids( authUser, luids );
            authorizables = getWorkbooksForLuids( authUser, authorizableIds );
        }
        else
        {
            authorizableType = AuthorizableType.VIEW;
            List<String> luids = contentLuids.stream().map( UUID::toString ).collect( Collectors.toList() );
            authorizableIds = getViewIdsByLuids( authUser, luids );
            authorizables = getViewsForIds( authUser, authorizableIds );
        }

        // Each item gets its container resolved and its permission-set params built individually.
        // Only the permission-set lookup itself is batched.
        for ( IContentItem authorizable : authorizables )
        {
            // The luid recorded here becomes the key of the returned map for this item.
            idToLuid.put( authorizable.getId(), authorizable.getLuid() );
            IWorkbook workbook;
            if ( authorizableType == AuthorizableType.VIEW )
            {
                workbook = ( (IView) authorizable ).getWorkbook();
            }
            else
            {
                workbook = (IWorkbook) authorizable;
            }

            final IContainer container = m_locationService.getContainerForContent( authUser, new ContentParams( workbook.getId(), ContentType.WORKBOOK ) );
            final ContainerType containerType = m_locationService.getAuthorizationContainerType( container.getContainerType() );
            final List<PermissionSetParams> params = PermissionsUtils.getPermissionSetParamsForContentAndContainer(
                authorizableType, authorizable.getId(), container.getId(), containerType );
            permissionSetsParams.put( authorizable.getId(), params );

            if ( includeRoleData )
            {
                // the role IDs are the content owner and the container owner
                final int ownerId = authorizableType == AuthorizableType.WORKBOOK ? workbook.getOwnerId() : ( (IView) authorizable ).getOwnerId();
                // The cast to ProjectContainer is valid only because it is guarded by the project
                // container type. Any other container falls back to the content owner.
                int containerOwner = containerType == ContainerType.Project
                    ? ( (ProjectContainer) container ).getOwnerId()
                    : ownerId;

                contentToOwnerIdMap.put( authorizable.getId(), Sets.newHashSet( ownerId, containerOwner ) );
            }
        }

        // All permission-set lookups go out in one batch call after the loop, keyed by
        // authorizable id. The result is joined back to luids through idToLuid, and to role ids
        // through contentToOwnerIdMap, which stays empty unless role data was requested.
        final Map<Integer, Set<Integer>> permissionIds = m_authorizationService.getPermissionSetsForAuthorizables( authUser, authorizableType, permissionSetsParams );
        return PermissionsUtils.constructPermissionDataForContent( idToLuid, permissionIds, contentToOwnerIdMap );
    }

    @Override
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForWorkbook( final IAuthenticatedUser user, final int workbookId )
    {
        // The feature flag is checked before the caller. When the flag is off, every caller gets
        // an empty map instead of a permission error.
        if ( !m_featureFlagService.isEnabledForServer( "PermissionSets" ) )
        {
            return new HashMap<>();
        }
        // Permission sets are returned only to a service process user. Everyone else gets
        // PermissionDeniedException.
        if ( !user.isServiceProcessUser() )
        {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may access permission sets" );
        }

        final Map<PermissionSetClass, Set<Integer>> permSetIds = new HashMap<>();

        // The VIEW permission-set class is requested against the workbook as authorizable, not
        // against any view.
        permSetIds.put(
            PermissionSetClass.VIEW,
            m_authorizationService.getPermissionSetIdsForAuthorizables(
                user, Collections.singletonList( new PermissionSetParams( AuthorizableType.WORKBOOK, workbookId, PermissionSetClass.VIEW ) ) ) );

        // Project-leader entries are added only when a parent project is found. Otherwise the map
        // holds just the VIEW entry.
        final IProject parentProject = m_projectService.getParentProjectForContentItem( user, getWorkbook( user, workbookId ) );
        if ( parentProject != null )
        {
            final Integer parentProjectId = parentProject.getId();
            permSetIds.put(
                PermissionSetClass.INHERITED_PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(
                    user,
                    Collections.singletonList( new PermissionSetParams( AuthorizableType.PROJECT, parentProjectId, PermissionSetClass.INHERITED_PROJECT_LEADER ) ) ) );
            permSetIds.put(
                PermissionSetClass.PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(
                    user, Collections.singletonList(
                        new PermissionSetParams( AuthorizableType.PROJECT, parentProjectId, PermissionSetClass.PROJECT_LEADER ) ) ) );
        }

        return permSetIds;
    }

    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForView( final IAuthenticatedUser user, final int viewId )
    {
        if ( !m_featureFlagService.isEnabledForServer( "PermissionSets" ) )
        {
            return new HashMap<>();
        }

        if ( !user.isServiceProcessUser() )
        {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may access permission sets" );
        }

        final Map<PermissionSetClass, Set<Integer>> permSetIds = new HashMap<>();

        // Same as the workbook variant, except that the view itself is the authorizable and its
        // parent project supplies the project-leader sets.
        permSetIds.put(
            PermissionSetClass.VIEW,
            m_authorizationService.getPermissionSetIdsForAuthorizables(
                user, Collections.singletonList( new PermissionSetParams( AuthorizableType.VIEW, viewId, PermissionSetClass.VIEW ) ) ) );

        final IProject parentProject = m_projectService.getParentProjectForContentItem( user, getView( user, viewId ) );
        if ( parentProject != null )
        {
            final Integer parentProjectId = parentProject.getId();
            permSetIds.put(
                PermissionSetClass.INHERITED_PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(
                    user,
                    Collections.singletonList( new PermissionSetParams( AuthorizableType.PROJECT, parentProjectId, PermissionSetClass.INHERITED_PROJECT_LEADER ) ) ) );
            permSetIds.put(
                PermissionSetClass.PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(
                    user, Collections.singletonList(
                        new PermissionSetParams( AuthorizableType.PROJECT, parentProjectId, PermissionSetClass.PROJECT_LEADER ) ) ) );
        }

        return permSetIds;
    }

}

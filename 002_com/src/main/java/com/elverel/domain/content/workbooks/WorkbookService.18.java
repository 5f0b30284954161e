package com.elverel.domain.content.workbooks;
import com.google.common.base.Preconditions;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value="NP_NULL_ON_SOME_PATH", justification="TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor
{

    private final IRepositoryService m_repositoryService;
    private final IViewDao m_viewDao;
    private final IWorkbookDao m_workbookDao;
    private final IWorkbookVersionDao m_workbookVersionDao;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final ISiteService m_siteService;
    @Autowired
    private WorkbookFileStoringHandler m_workbookFileStoringHandler;
    @Autowired
    IRegistry m_registry;
    
    private static final Logger LOGGER =
            LoggerFactory.getLogger(WorkbookService.class);

    /** 
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public ImageData getWorkbookThumbnail(IAuthenticatedUser user, Integer id, String etag)
    {
        // The id is resolved within the caller's own site, and the preview is then looked up by
        // the workbook's repository URL.
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                this.getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());
        return getWorkbookPreviewImage(user, workbookEntity.getRepositoryUrl(), etag);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public File getViewThumbnailAsFile(IAuthenticatedUser user, Integer viewId, String etag)
    {
        View viewEntity = this.getViewIfModified(user, viewId, etag);

        // If the entity is null, then we can simply return to caller.
        if (viewEntity == null)
        {
            return null;
        }

        File thumbnailFile = null;
        try
        {
            // The temp file is created before the source is chosen, because both paths write into
            // it. On success it is returned to the caller.
            thumbnailFile = File.createTempFile("thumbnailFile", ".tmp");
            LOGGER.debug("WorkbookService::getViewThumbnailAsFile() created temp file {}",
                    thumbnailFile.getAbsolutePath());
        }
        catch (IOException e)
        {
            throw new MissingDataException("Failed to create temp file for getViewThumbnailAsFile",
                    new ServerStatusInfo(new TableauErrorCode(1056091614), 
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        // The object store is used only when its access exists and the view has a non-blank
        // thumbnail id. Otherwise the thumbnail is read from the repository by its data id.
        IAccess sosRegistryAccess = m_registry.getAccess("view_thumbnail");
        if (sosRegistryAccess != null && StringUtils.isNotBlank(viewEntity.getThumbnailId()))
        {
            File sosFile = sosRegistryAccess.getFile(viewEntity.getThumbnailId());
            // A missing object-store file is reported as a missing view rather than returning an
            // empty temp file.
            if (sosFile == null)
            {
                throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                        "Could not get SOS data with thumbnailId=" + viewEntity.getThumbnailId());
            }
            try
            {
                FileUtils.copyFile(sosFile, thumbnailFile);
            }
            catch (IOException e)
            {
                throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                        "Could not copy SOS file data with thumbnailId=" + viewEntity.getThumbnailId());
            }
        }
        else
        {
            try
            {
                m_repositoryService.getFile(thumbnailFile.getAbsolutePath(),
                        viewEntity.getRepositoryDataId());
            }
            catch (RepositoryException re)
            {
                throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                        "Could not get repo data with repositoryDataId=" + viewEntity.getRepositoryDataId());
            }
        }

        return thumbnailFile;
    }

    /**
     * Removes the given user as thumbnail user from all workbooks. Only allowed for system administrators.
     */
    @Transactional
    public void deleteUserThumbnailAssociationWithWorkbooks(IAuthenticatedUser user, int userId)
    {
        // An invalid id throws IllegalArgumentException even before the admin check runs.
        Preconditions.checkArgument(userId > 0);
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator can delete user thumbnail association");
        }
        m_workbookDao.clearThumbnailAssociationFor(userId);
    }

    /**
     * Removes the given group as thumbnail user from all workbooks. Only allowed for system administrators.
     */
    @Transactional
    public void deleteGroupThumbnailAssociationWithWorkbooks(IAuthenticatedUser user, int groupId)
    {
        // Group ids must be positive because they are stored negated. That keeps them apart from
        // user ids, which are checked to be positive in the method above.
        Preconditions.checkArgument(groupId > 0);
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator can delete group thumbnail association");
        }
        // groups are passed as negative ids
        m_workbookDao.clearThumbnailAssociationFor(-groupId);
    }

    /**
     * Loads the workbook and initializes the data needed for refreshing its thumbnails.
     *
     * @param workbookRepositoryUrl  workbook repository URL
     * @return  the workbook; throws if it was not found
     */
    @Transactional(readOnly = true)
    public IWorkbook eagerLoadWorkbookForThumbnailRefresh(IAuthenticatedUser authUser, String workbookRepositoryUrl)
    {
        // Get model for refreshing the thumbnails
        IWorkbook workbook = findByRepositoryUrl(authUser, workbookRepositoryUrl);
        if (workbook == null)
        {
            throw new TableauRuntimeException("Workbook with URL:" + workbookRepositoryUrl +
                "is not found",
                new ServerStatusInfo(new TableauErrorCode(757687387),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // The structural object is assumed to be the entity type. Any other type throws
        // ClassCastException here.
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                (com.elverel.domain.content.workbooks.entity.Workbook)workbook.getStructuralObject();
        if (workbookEntity != null)
        {
            // The views and the scalar fields are loaded inside this read-only transaction so that
            // thumbnail refresh can read them after it ends. This is skipped when the structural
            // object is null.
            Hibernate.initialize(workbookEntity.getViews());
            Hibernate.initialize(workbookEntity.getId());
            Hibernate.initialize(workbookEntity.getRepositoryUrl());
            Hibernate.initialize(workbookEntity.getName());
            Hibernate.initialize(workbookEntity.getSiteId());
            Hibernate.initialize(workbookEntity.getThumbUserId());
        }
        return workbook;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @Transactional
    public PageOfItems getWorkbookVersions(IAuthenticatedUser authenticatedUser, int id, PagingParams pagingParams)
    {
        // The feature check comes first, so a disabled site fails before the workbook is looked up
        // or any permission is checked.
        ISite site = m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
        if (!site.isVersionHistoryEnabled())
        {
            throw new FeatureDisabledException(WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED,
                "Cannot get versions. Version history is not currently enabled.");
        }

        LOGGER.info(String.format("User [%s] getting content versions for workbook [%s].", authenticatedUser.getUserId(), id));

        int siteId = authenticatedUser.getSiteId();
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                getValidWorkbookEntityByIdAndSiteId(id, siteId);
        // The permission check runs before any version rows are read, so a caller without the
        // right learns nothing about the version count.
        verifyUserCanManageVersions(authenticatedUser, workbookEntity);
        List<WorkbookVersion> versions = new ArrayList<>();

        // include the head/most recent revision, which comes from the workbook itself
        boolean needToInsertHeadVersion = (pagingParams.startIndex == 0 && pagingParams.maxItems > 0);
        // The head version appears only on the first page, and only when at least one item is
        // requested.
        if (needToInsertHeadVersion)
        {
            LOGGER.info("Adding head version to the list of returned versions with number " + workbookEntity.getContentVersion());
            versions.add(new WorkbookVersion(workbookEntity));
        }

        // paging starts after the head version
        int firstItemIndex = Math.max(0, pagingParams.startIndex - 1);
        // collect an extra item for knowing there are more items if exist
        int maxItems = pagingParams.maxItems + 1;
        // Stored versions are offset by one because the head version sits at index 0. So a page
        // starting at overall index 3 begins at stored offset 2, and startIndex 0 or 1 both begin
        // at stored offset 0.
        List<com.elverel.domain.content.workbooks.entity.WorkbookVersion> paginatedVersionsByResourceId =
            m_workbookVersionDao.findVersionsByResourceId(
                siteId,
                workbookEntity.getId(),
                firstItemIndex,
                maxItems,
                true);

        // A request for zero items on the first page still reports that more items exist. The head
        // version is not added in that case, and the loop below also stops on its first item
        // because the list size already equals zero.
        boolean moreItems = pagingParams.startIndex == 0 && pagingParams.maxItems == 0;
        // The extra item collected is included in the list but is not part of the items that will be returned.
        // Use this information to verify if there are more versions.
        // We are skipping the last item in the list since it is not part of the items that should be returned.
        for (com.elverel.domain.content.workbooks.entity.WorkbookVersion paginatedVersion : paginatedVersionsByResourceId)
        {
            // Worked example: startIndex 0 and maxItems 5 give the head plus four stored versions,
            // and the fifth stored item only sets moreItems. For startIndex 3, stored offset 2 is
            // requested with a limit of 6; five are added and the sixth only sets moreItems.
            if (versions.size() == pagingParams.maxItems) // max items have been collected - with one extra item indicating more items in list
            {
                // there are more items, break from loop already
                moreItems = true;
                break;
            }
            versions.add(new WorkbookVersion(paginatedVersion));
        }

        // get number of revisions for workbook for total count
        int previousVersionCount = Math.toIntExact(m_workbookVersionDao.getVersionCountForResource(workbookEntity.getSiteId(), workbookEntity.getId()));

        // add 1 to count the head version
        int allVersionsCount = previousVersionCount + 1;

        LOGGER.info(String.format("Returning %d items in page, there are %s items.", versions.size(), moreItems
            ? "more" : "no more"));
        // The total always counts the head version, so a workbook with no stored versions reports
        // 1 item. Math.toIntExact above throws ArithmeticException if the stored count does not
        // fit in an int.
        return new PageOfItems(versions, allVersionsCount, moreItems);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removeWorkbookVersionContent(IAuthenticatedUser authenticatedUser, int workbookId, int versionNumber)
    {
        try
        {
            ISite site = m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
            if (!site.isVersionHistoryEnabled())
            {
                throw new FeatureDisabledException(WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED,
                    "Cannot remove version content because version history is not currently enabled.");
            }

            LOGGER.info(String.format("User [%s] removing workbook version number [%s] of id [%s].", authenticatedUser.getUserId(), versionNumber, workbookId));

            com.elverel.domain.content.workbooks.entity.Workbook resource = m_workbookDao.findBySiteIdAndId(authenticatedUser.getSiteId(), workbookId);
            if (resource == null)
            {
                throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Resource with id " + workbookId + " not found on site with id " + authenticatedUser.getSiteId());
            }

            // The head revision is the one held by the workbook itself and cannot be removed. If
            // the content version is null, equals returns false and the request continues.
            if (Integer.valueOf(versionNumber).equals(resource.getContentVersion()))
            {
                throw new ForbiddenOperationException(CommonErrorCode.CANNOT_DELETE_HEAD_REVISION);
            }

            verifyUserCanManageVersions(authenticatedUser, resource);
            // The file reference is removed before the stored content. A null key means no
            // revision with this number exists, and in that case no content is touched.
            String contentKey = m_workbookFileStoringHandler.removeResourceRevisionFileReference(
                    authenticatedUser.getUser(), resource, versionNumber);
            if (contentKey == null)
            {
                throw new RevisionNotFoundException(
                    String.format("Resource with id %d and version number %d not found on site with id %d.",
                        workbookId, versionNumber, authenticatedUser.getSiteId()));
            }

            // This is reached only with a non-null key returned by the reference removal above.
            m_workbookFileStoringHandler.removeResourceRevisionFileContent(contentKey);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }


}

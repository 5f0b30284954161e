package com.elverel.domain.content.workbooks;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.FileData;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService
    implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor
{

  private static final Logger LOGGER =
      LoggerFactory.getLogger(WorkbookService.class);

  private final IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  @Autowired
  IRegistry m_registry;

  /**
   * This runs read-only, and no exception marks the transaction for rollback.
   */
  @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
  public ImageData getViewThumbnail(
      IAuthenticatedUser principal,
      String workbookRepositoryUrl,
      String sheetId)
  {
    final IView view = getDefaultViewForWorkbook(principal, getWorkbook(principal, workbookRepositoryUrl));
    return getViewThumbnail(principal, view.getId(), null);
  }

  @Instrumented("service.workbook.getViewThumbnailAsFile")
  public File getViewThumbnailAsFile(
      IAuthenticatedUser principal,
      Integer viewId,
      String etag)
      throws Exception
  {

    getViewIfModified(principal, viewId, etag);

    // No thumbnail returned
    return null;
  }

  // Determine if the image has been modified since the last one is gotten. This is indicated by
  // the image's thumbnail ID. If the given etag (thumbnail ID) matches the current one for the
  // stored view thumbnail then it has not been modified, otherwise it has.
  private View getViewIfModified(
      IAuthenticatedUser principal,
      Integer id,
      String etag)
  {
    final View view = getViewEntityBySite(principal.getSiteId(), id);

    // Service process users skip the read permission check
    final boolean is_service_call = principal.isServiceProcessUser();

    // The permission check runs before the etag comparison. A caller without read access therefore
    // gets PermissionDeniedException whatever etag it sends.
    if (!is_service_call &&
        !m_authorizationService.userHasCapabilityForContent(
            principal.getUserId(), AuthorizableType.VIEW, view.getId(), Cap.read))
    {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Access denied");
    }

    // check etag
    if (etag != null && etag.equals(view.getThumbnailId()))
    {
      LOGGER.info("Given ETag matches current client cached thumbnail. Client will reuse cached thumbnail");
      // A null return means the client's cached thumbnail is still current.
      return null;
    }

    return view;
  }

  private IView getDefaultViewForWorkbook(IAuthenticatedUser principal, IWorkbook workbook)
  {
    // When this setting is false, the workbook's default view index is ignored and the first
    // visible view is always used.
    final boolean isDefaultViewThumbnailEnabled = m_app.getBool("wgserver.default_view_thumb.enabled");

    final SortedSet<IView> views = getViewsForWorkbook(principal, workbook.getId());
    IView viewForThumbnail = null;
    // A workbook whose views are all hidden from this user is reported as view-not-found, not as
    // permission denied.
    if (views.isEmpty())
    {
      throw new ViewNotFoundException(
          CommonErrorCode.VIEW_NOT_FOUND,
          String.format("Workbook '%s' contains no Views visible to the user '%s', no preview image can be returned.", workbook.getLuid(), principal.getName()));
    }

    if (isDefaultViewThumbnailEnabled)
    {
      final Integer defaultViewIndexInWorkbook = workbook.getDefaultViewIndex();
      if (defaultViewIndexInWorkbook != null)
      {
        for (IView view : views)
        {
          if (defaultViewIndexInWorkbook == view.getIndex())
          {
            viewForThumbnail = view;
            LOGGER.debug(String.format("A default view is used as workbook '%s' preview image for user '%s'", workbook.getRepositoryUrl(), principal.getName()));
            break;
          }
        }
      }
      // The views set holds only views visible to this user. So a default index that matches none
      // of them means the user cannot read the default view, and the code falls back to the first
      // visible view.
      if (viewForThumbnail == null && defaultViewIndexInWorkbook != null)
      {
        LOGGER.debug(String.format("A user '%s' does not have READ permission to the default view for workbook '%s'", principal.getName(), workbook.getRepositoryUrl()));
      }
    }
    //Default view was not used to generate the thumbnail either because the feature is turned off, or because the default View cannot be viewed by the specific user.
    if (viewForThumbnail == null)
    {
      // The set is non-empty here because of the check above, so first() cannot throw. This picks
      // the lowest view in the set's own ordering among those the user can see. It covers three
      // cases: the feature is off, the workbook has no default index, or no visible view matches
      // it.
      viewForThumbnail = views.first();
      LOGGER.debug(String.format("A first view that user '%s' has READ permission to was used as workbook '%s' preview image", principal.getName(), workbook.getRepositoryUrl()));
    }
    return viewForThumbnail;
  }

  @Override
  public ImageData getWorkbookPreviewImage(IAuthenticatedUser principal, String workbookRepositoryUrl, String etag)
  {
    final IWorkbook workbook = getWorkbook(principal, workbookRepositoryUrl);
    final IView viewForThumbnail = getDefaultViewForWorkbook(principal, workbook);

    return getViewThumbnail(principal, viewForThumbnail.getId(), etag);
  }

  @Override
  public java.io.File getWorkbookThumbnailAsFile(IAuthenticatedUser principal, Integer workbookId, Integer userId, String etag)
  {
    // Unboxing means a null workbookId throws NullPointerException here.
    final IWorkbook workbook = getWorkbook(principal, (int) workbookId);

    // Capability is checked for userId, not the principal. Here it is export_image on the
    // workbook, not read. A denied user gets null rather than an exception.
    if (!m_authorizationService.userHasCapabilityForContent(
        userId, AuthorizableType.WORKBOOK, workbook.getId(), Cap.export_image))
    {
      LOGGER.error("User {} is unauthorized to read workbook {}.", userId, workbook.getId());
      return null;
    }
    final IView viewForThumbnail = getDefaultViewForWorkbook(principal, workbook);
    java.io.File thumbnail = null;
    // Any exception from the thumbnail lookup is logged and turned into a null result, so callers
    // see the same outcome as "no thumbnail".
    try
    {
      thumbnail = getViewThumbnailAsFile(principal, viewForThumbnail.getId(), etag);
    }
    catch (Exception e)
    {
      LOGGER.error("There was an exception while retrieving thumbnail image as file for user = {} and viewId = {}", principal.getUserId(), viewForThumbnail.getId());
    }
    return thumbnail;

  }

  @Override
  public java.io.File getViewThumbnailAsFile(IAuthenticatedUser principal, Integer viewId, Integer userId, String etag)
      throws Exception
  {
    // A user without export_image on the view gets null instead of an exception.
    if (!m_authorizationService.userHasCapabilityForContent(userId, AuthorizableType.VIEW, viewId, Cap.export_image))
    {
      return null;
    }

    return getViewThumbnailAsFile(principal, viewId, etag);
  }

  // Thumbnail upload to SOS takes place first as an upload may lead to an exception.
  // Only after a successful upload, we persist it to the db.
  @Override
  public void persistThumbnailsToViews(Map<IView, String> viewThumbnailPathPairs, Integer workbookId)
  {
    // Every file is stored before any view is touched. If storage access is missing or any upload
    // throws, no view's thumbnail id changes.
    Map<IView, String> viewThumbnailIdPairs = uploadThumbnailsToSOS(viewThumbnailPathPairs);

    // Persist each view in its own transaction.
    // If one fails, others still continue.
    persistThumbnailsToViewsInSeparateTransaction(viewThumbnailIdPairs, workbookId);
  }

  // Returns a mapping of Views to SOS Ids
  private Map<IView, String> uploadThumbnailsToSOS(Map<IView, String> viewThumbnailPathPairs)
  {
    String error;
    IAccess thumbnailAccess = m_registry.getAccess("view_thumbnail");

    if (thumbnailAccess == null)
    {
      error = "VqlSessionAction.persistThumbnailsToViewsTransaction() Access is null error. Unable to obtain Simple Object Store access. Refreshed thumbnails cannot be saved.";
      LOGGER.error(error);
      throw new InternalServerErrorException(error);
    }

    // An exception from putFile stops the loop. Files stored before it remain in the store with no
    // view pointing at them.
    Map<IView, String> viewThumbnailIdPairs = new HashMap<IView, String>();
    for (Map.Entry<IView, String> pair : viewThumbnailPathPairs.entrySet())
    {
      String thumbId = thumbnailAccess.putFile(new java.io.File(pair.getValue()));
      viewThumbnailIdPairs.put(pair.getKey(), thumbId);
    }
    return viewThumbnailIdPairs;
  }

  private void persistThumbnailsToViewsInSeparateTransaction(Map<IView, String> viewThumbnailIdPairs, Integer workbookId)
  {
    // HashMap iteration order is unspecified, so views are updated in no particular order.
    for (Map.Entry<IView, String> pair : viewThumbnailIdPairs.entrySet())
    {
      // Since we can't rollback the upload which already took place
      // we need to make sure we are catching each separate exception
      // after each thumbnail persist
      try
      {
        persistThumbnailsToViewTransaction(pair.getKey(), pair.getValue(), workbookId);
      }
      catch (RuntimeException e)
      {
        LOGGER.warn("Couldn't update the thumbnails for the view: {} with thumbnailId: {}", pair.getKey().getName(), pair.getValue());
      }
    }
  }

  @Override
  @Transactional(rollbackFor = Exception.class, noRollbackFor = { PermissionDeniedException.class }, propagation = Propagation.REQUIRED)
  public void deleteUserThumbnailAssociationWithWorkbooks(IAuthenticatedUser principal, int userId)
  {
    // Only workbooks owned by the user within the principal's site are affected.
    final List<IWorkbook> workbooks = this.workbookRepository.findAllWorkbooksOwnedByUser(userId, principal.getSiteId());
    for (IWorkbook workbook : workbooks)
    {
      deleteThumbnailForFirstVisibleView(workbook, workbook.getId());
    }
  }

  @Override
  @Transactional(rollbackFor = Exception.class, noRollbackFor = { PermissionDeniedException.class }, propagation = Propagation.REQUIRED)
  public void deleteGroupThumbnailAssociationWithWorkbooks(IAuthenticatedUser principal, int groupId)
  {
      // Only workbooks owned by the group within the principal's site are affected. All of them
      // share one transaction.
      final List<IWorkbook> workbooks = this.workbookRepository.findAllWorkbooksOwnedByGroup(groupId, principal.getSiteId());
      for (final IWorkbook workbook : workbooks)
      {
        deleteThumbnailForFirstVisibleView(workbook, workbook.getId());
      }
  }

  @Transactional(rollbackFor = Exception.class)
  private void persistThumbnailsToViewTransaction(IView view, String thumbnailId, Integer workbookId)
  {
    // The id is set on the view object before the timestamps are updated. It is the id returned by
    // the store, not the local file path.
    view.setThumbnailId(thumbnailId);
    updateViewTimeStamps(workbookId, view);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public IWorkbook eagerLoadWorkbookForThumbnailRefresh(IAuthenticatedUser principal, String workbookRepositoryUrl)
  {
    // The lookup is scoped to the principal's site, so a matching URL on another site yields null
    // and the not-found exception below.
    final IWorkbook workbook = this.workbookDao.eagerLoadWorkbookForThumbnailRefresh(workbookRepositoryUrl,  principal.getSiteId());

    // Check that we found a workbook
    if (workbook == null)
    {
      throw new WorkbookNotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "Workbook not found");
    }

    return workbook;
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
  public PageOfItems<IWorkbookVersion> getWorkbookVersions(IAuthenticatedUser principal, int workbookId,
                                                           PagingParams pagingParams)
  {
    return workbookHistoryManager.getWorkbookVersions(principal, workbookId, pagingParams);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void removeWorkbookVersionContent(IAuthenticatedUser principal, int workbookId, int version) throws Exception
  {
    workbookHistoryManager.removeWorkbookVersionContent(principal, workbookId, version);
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
  public FileData getWorkbookVersionFile(IAuthenticatedUser principal, String workbookRepositoryUrl,
                                         Integer versionToSearch, boolean extract, String serverAddress) throws Exception
  {
    return workbookHistoryManager.getWorkbookVersionFile(principal, workbookRepositoryUrl, versionToSearch, extract, serverAddress);
  }
}

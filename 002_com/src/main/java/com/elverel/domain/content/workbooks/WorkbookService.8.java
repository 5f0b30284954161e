package com.elverel.domain.content.workbooks;
import com.google.common.base.Verify;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ToggleDisplayTabsForbiddenException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.web.utils.HttpUrlParser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Workbook service that also serves as a content provider, a content permission provider and a
 * site import processor. Most transactional methods only build a join point and hand their work to
 * TransactionLoggerAspect.trackLongRunningTransaction.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings (value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {
    
    private final IAppConfig                m_app;
    private final IAuthorizationService     m_authorizationService;
    private final IWorkbookDao              m_workbookDao;
    private final VqlServerService          m_vqlServerService;
    private final ISiteService              m_siteService;

    @Autowired
    private WorkbookFileStoringHandler      m_workbookFileStoringHandler;
    
    @Autowired
    IRegistry m_registry;
    
    @Autowired
    private IAuditService                   m_auditService;
    
    private final static Logger             LOGGER;
    
    //
    // Join point parts for the calls run through the transaction logging aspect.
    //
    
    private static JoinPoint.StaticPart     ajc$tjp_71;
    private static JoinPoint.StaticPart     ajc$tjp_72;
    private static JoinPoint.StaticPart     ajc$tjp_73;
    private static JoinPoint.StaticPart     ajc$tjp_75;
    private static JoinPoint.StaticPart     ajc$tjp_80;
    private static JoinPoint.StaticPart     ajc$tjp_81;
    private static JoinPoint.StaticPart     ajc$tjp_82;
    private static JoinPoint.StaticPart     ajc$tjp_83;
    private static JoinPoint.StaticPart     ajc$tjp_84;
    private static JoinPoint.StaticPart     ajc$tjp_85;
    
    /**
     * Gets the file of the workbook for download.
     *
     * @param user the user who is downloading the workbook
     * @param workbookEntity the corresponding workbook (entity) from repository
     *            to download
     * @param withExtract passed on when getting the published file
     * @param requestUrl used to determine the current host server/port
     * @param formatVersion - format version number to save the workbook to
     * @return the original workbook file, or an edited copy when personal
     *         attributes are removed, connections are edited or the format
     *         version is downgraded
     * @throws Exception
     */
    private File getWorkbookFileForDownload(IAuthenticatedUser user, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, boolean withExtract, String requestUrl,
            String formatVersion) throws Exception {
        //
        // get the published file
        //
        
        File workbookFile = m_workbookFileStoringHandler.getPublishedResourceFile(user, workbookEntity, withExtract);
        // Without a published file there is nothing to copy or edit, so this fails here as not
        // found rather than later inside the edit.
        if (workbookFile == null) {
            throw new NotFoundException(WorkbookErrorCode.WORKBOOK_REPOSITORY_FILE_NOT_FOUND,
                                        "The repository file for workbook with url" + workbookEntity.getRepositoryUrl() + " could not be found.");
        }
        
        //
        // change workbook format version to lower if requested
        //
        
        boolean downgradeWorkbookFormatVersion = VersionUtils.shouldDowngradeDocumentVersion(formatVersion, workbookEntity.getDocumentVersion());
        // When no downgrade is needed, formatVersion becomes null. The edit call below then
        // receives null, even if the request named a version.
        if (downgradeWorkbookFormatVersion == false) {
            formatVersion = null;
        }
        
        //
        // edit workbook if needed
        //
        
        boolean removePersonalAttributesFromWorkbook = isPublic() &&
                m_app.getBool("vizportal.download_workbook_cleanup.enable") &&
                user.getUserId() != workbookEntity.getOwnerId();
        // This edit check runs for every download, even when one of the other two conditions
        // already forces an edit.
        JoinPoint editCheckPoint = Factory.makeJP(ajc$tjp_71, this, this, workbookEntity);
        boolean needsWorkbookEdit = Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new WorkbookService$AjcClosure249(new Object[] {this, this, workbookEntity, editCheckPoint}).linkClosureAndJoinPoint(4112)));
        // Any one of the three conditions sends the file through the edit. If none holds, the
        // published file is returned as it is.
        if (removePersonalAttributesFromWorkbook || needsWorkbookEdit || downgradeWorkbookFormatVersion) {
            try {
                // Scheme, host and port come from the request URL so that the edit can target the
                // host the request reached.
                HttpUrlParser.Host parsedUrl = HttpUrlParser.parseSchemeHostAndPort(requestUrl);
                
                // Collect the ids and names of the workbook's views for the edit
                JoinPoint viewsPoint = Factory.makeJP(ajc$tjp_72, this, this, workbookEntity);
                // Views are fetched only on the edit path, since a plain download never needs
                // them.
                List<View> views = (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                        new WorkbookService$AjcClosure251(new Object[] {this, this, workbookEntity, viewsPoint}).linkClosureAndJoinPoint(4112));
                List<String> sheetIds = new ArrayList<String>();
                List<String> sheetNames = new ArrayList<String>();
                // sheetIds and sheetNames are parallel lists: index i in both refers to the same
                // view. Keep any filtering on both lists together.
                for (View view : views) { 
                    sheetIds.add(view.getId().toString());
                    sheetNames.add(view.getName()); 
                }
                // The site is read as the service process user, not the downloading user, so this
                // lookup does not depend on the downloader's own rights.
                ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), workbookEntity.getSiteId());
                
                // Returns the edited copy made from the published file's path, not the published
                // file itself.
                return m_vqlServerService.editWorkbookOnDownloadFromFile(workbookFile.getAbsolutePath(),
                                                                         site, 
                                                                         parsedUrl.scheme(), 
                                                                         parsedUrl.host(), 
                                                                         parsedUrl.portStr(), 
                                                                         requestUrl, 
                                                                         workbookEntity.getRepositoryUrl(), 
                                                                         workbookEntity.getRevision(), 
                                                                         removePersonalAttributesFromWorkbook, 
                                                                         formatVersion, 
                                                                         sheetIds,
                                                                         sheetNames);
            } finally {
                // The published file is deleted whether the edit returns or throws. On this path
                // the caller only ever holds the edited copy.
                workbookFile.delete();
            }
        }
        // With no edit, the caller receives the published file itself.
        return workbookFile;
    }
    
    public File getWorkbookFile(int workbookId) throws MissingDataException {
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findById(workbookId);
        // Reduced data wins whenever a reduced data id is set. The storage access type must match
        // the id chosen, so both choices hang on the same check.
        boolean useReduced = wb.getReducedDataId() != null;
        String dataId = useReduced ? wb.getReducedDataId() : wb.getDataId();
        String extensionType = useReduced ? "workbook_reduced" : "workbook";
        return createTempWorkbookFile(extensionType, dataId);
    }

    /**
     * Save workbook data identified by datadId into a temp place,
     * and return the temp file variable.
     * @return workbook file
     * @throws MissingDataException if the temp file cannot be created or the
     *             workbook data identified by dataId is not there.
     */
    private File createTempWorkbookFile(String extType, String dataId) throws MissingDataException {
        // check for valid workbook attributes 
        IAccess ioHelper = null;
        // A null dataId leaves ioHelper null, so the verify below throws a Guava VerifyException
        // instead of a MissingDataException.
        if (dataId != null) {
            ioHelper = m_registry.getAccess(extType);
        }
        // This also throws when the registry has no access for extType.
        Verify.verifyNotNull(ioHelper);

        // create temporary file name
        File workbookFile = null;
        try {
            // Each call makes a new file in the default temp directory, named with the prefix
            // "repoItem" and the suffix ".tmp". The caller owns it and has to delete it.
            workbookFile = File.createTempFile("repoItem", ".tmp");
            LOGGER.info(String.format("WorkbookService::getWorkbookFile() created temp file '%1$s'", workbookFile.getAbsolutePath()));
        } catch (IOException ex) {
            // failed trying to create temp file, throw wrapped exception
            throw new MissingDataException("Failed to create temp file", new ServerStatusInfo(new TableauErrorCode(-353624319),
                                                                                              TableauErrorSource.NeedsClassification,
                                                                                              TableauStatusCode.UNKNOWN), ex);
        }

        // copy data from repo to temp file
        File data = ioHelper.getFile(dataId);
        // A missing stored file is reported as missing data, with the dataId included in the
        // message.
        if (data == null) {
            throw new MissingDataException("Could not get SOS data with dataId: " + dataId,
                                           new ServerStatusInfo(new TableauErrorCode(-1011638967),
                                                                TableauErrorSource.NeedsClassification,
                                                                TableauStatusCode.UNKNOWN));
        }

        try {
            // copyFile overwrites the empty temp file that was just created with the stored data.
            FileUtils.copyFile(data, workbookFile);
            return workbookFile;
        } catch (IOException ex) {
            throw new MissingDataException("Could not get SOS data with dataId: " + dataId,
                                           new ServerStatusInfo(new TableauErrorCode(1729186402),
                                                                TableauErrorSource.NeedsClassification,
                                                                TableauStatusCode.UNKNOWN), ex);
        }
    }

    /**
     * Sets the flag of the workbook's displayTabs field.
     *
     * @param workbookId - id of the workbook being updated
     * @param displayTabs - the flag indicating whether or not to display tabs
     *            of the workbook.
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   noRollbackFor = { NotFoundException.class, ToggleDisplayTabsForbiddenException.class },
                   propagation = Propagation.REQUIRED)
    public void setDisplayTabs(IAuthenticatedUser user, Integer workbookId, boolean displayTabs) {
        // Booleans go into the join point boxed and in parameter order. NotFoundException and
        // ToggleDisplayTabsForbiddenException reach the caller without rolling the transaction
        // back.
        JoinPoint point = Factory.makeJP(ajc$tjp_73, this, this, new Object[] {user, workbookId, Conversions.booleanObject(displayTabs)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure255(
                new Object[] {this, user, workbookId, Conversions.booleanObject(displayTabs), point}).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * Update workbook's name, owner, project and display tabs.
     *
     * @param user - the user calling this method.
     * @param id - id of the workbook being updated
     * @param ownerId - the new user id of the workbook's owner.
     * @param projectId - the new id of the corresponding project.
     * @param displayTabs - the flag indicating whether or not to display tabs
     *            of the workbook.
     * @param newName - the new name of the workbook
     * @param thumbnailsUserId - the user whose permissions and filters should be used for thumbnail 
     *                           regeneration.
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   propagation = Propagation.REQUIRED)
    public IWorkbook updateWorkbook(IAuthenticatedUser user, int id, int ownerId, Integer projectId, boolean displayTabs, String newName, Integer thumbnailsUserId) {
        // The arguments array follows the parameter order exactly, with the int and boolean values
        // boxed. The closure below gets the same values plus the join point last.
        JoinPoint point = Factory.makeJP(ajc$tjp_75, this, this, new Object[] {user, Conversions.intObject(id), Conversions.intObject(ownerId),
                projectId, Conversions.booleanObject(displayTabs), newName, thumbnailsUserId});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure261(
                new Object[] {this, user, Conversions.intObject(id), Conversions.intObject(ownerId), projectId,
                        Conversions.booleanObject(displayTabs), newName, thumbnailsUserId, point}).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * Update workbook's name, owner, project and display tabs.
     *
     * @param user - the user calling this method.
     * @param id - id of the workbook being updated
     * @param ownerId - the new user id of the workbook's owner.
     * @param projectId - the new id of the corresponding project.
     * @param displayTabs - the flag indicating whether or not to display tabs
     *            of the workbook.
     * @param newName - the new name of the workbook
     * @param thumbnailsUserId - the user whose permissions and filters should be used for thumbnail 
     *                           regeneration.
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   noRollbackFor = { UserNotFoundException.class },
                   propagation = Propagation.REQUIRED)
    private void updateWorkbookTransactional(IAuthenticatedUser user, int id, int ownerId, Integer projectId, boolean displayTabs, String newName, Integer thumbnailsUserId) {
        // A UserNotFoundException thrown here does not roll the transaction back, unlike the
        // public updateWorkbook overload.
        JoinPoint point = Factory.makeJP(ajc$tjp_80, this, this, new Object[] {user, Conversions.intObject(id), Conversions.intObject(ownerId),
                projectId, Conversions.booleanObject(displayTabs), newName, thumbnailsUserId});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure273(
                new Object[] {this, user, Conversions.intObject(id), Conversions.intObject(ownerId), projectId,
                        Conversions.booleanObject(displayTabs), newName, thumbnailsUserId, point}).linkClosureAndJoinPoint(69648));
    }

    private void setUserForWorkbookThumbnails(IAuthenticatedUser user, int id, IUser thumbnailsUser) {
        // Write permission is checked for the thumbnails user, not the caller. It runs before the
        // workbook is loaded, so a denied request does no lookup.
        if (!m_authorizationService.userHasCapabilityForContent(thumbnailsUser.getId(), AuthorizableType.WORKBOOK, id, Cap.write)) {
            throw new PermissionDeniedException(WorkbookErrorCode.WORKBOOK_SET_NAME_INSUFFICIENT_PERMISSIONS,
                                    "User " + thumbnailsUser.getQualifiedName() + " does not have permission to regenerate workbook Thumbnail for workbook " + id);
        }
        
        // The workbook is looked up within the caller's site, so an id from another site is not
        // accepted here.
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());
                
        // The thumbnail user is set before auditing and notifying, so that both record the new
        // value.
        workbookEntity.setThumbUserId(thumbnailsUser.getId());
        
        // The audit is recorded under the caller, even though the permission check was made for
        // the thumbnails user.
        m_auditService.auditUpdateWorkbook(user.getUserId(), new Workbook(workbookEntity));
        
        // The change time is the entity's updatedAt, not the current time. The site luid may be an
        // empty string.
        IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder().setChangeEventType(WorkbookLifeCycleEventType.Update)
                                                .setWorkbook(new Workbook(workbookEntity)).setUser(user).setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                                                .setChangeDateTime(workbookEntity.getUpdatedAt()).build();
        // Observers are notified inside the caller's transaction, after the entity has been
        // changed.
        notifyObservers(changeMetadata);
    }

    /**
     * Obtains the lock on the workbook and updates it.
     *
     * @param user user obj
     * @param workbook workbook obj
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   noRollbackFor = { PermissionDeniedException.class },
                   propagation = Propagation.REQUIRED)
    public IWorkbook obtainLockAndUpdateWorkbook(IAuthenticatedUser user, IWorkbook workbook) {
        // A PermissionDeniedException reaches the caller without rolling the transaction back.
        JoinPoint point = Factory.makeJP(ajc$tjp_81, this, this, user, workbook);
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure277(
                new Object[] {this, user, workbook, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Update the workbook at the given url with the given name, description,
     * content urls and display flags.
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   noRollbackFor = { NotFoundException.class, UserCannotSeeException.class },
                   propagation = Propagation.REQUIRED)
    public void updateWorkbook(IAuthenticatedUser user, String url, String name, String sharedDescription, String primaryContentUrl, String defaultViewRepoUrl, boolean displayTabs, boolean showToolbar) {
        // NotFoundException and UserCannotSeeException leave the transaction uncommitted for
        // rollback only if something else fails. On their own they do not roll it back.
        JoinPoint point = Factory.makeJP(ajc$tjp_82, this, this, new Object[] {user, url, name, sharedDescription, primaryContentUrl,
                defaultViewRepoUrl, Conversions.booleanObject(displayTabs), Conversions.booleanObject(showToolbar)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure281(
                new Object[] {this, user, url, name, sharedDescription, primaryContentUrl, defaultViewRepoUrl,
                        Conversions.booleanObject(displayTabs), Conversions.booleanObject(showToolbar), point}).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * Set the updatedAt field of the view's entity
     * @param view
     * @param updatedAt
     */
    public void setUpdatedAt(IView view, Date updatedAt) {
        // Only the entity's updatedAt is set here. The method opens no transaction and makes no
        // tracked call, so it relies on the caller's transaction.
        getEntity(view).setUpdatedAt(updatedAt);
    }
    
    /**
     * Update workbook entity based on information of the provided workbook & extract params objects.
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   propagation = Propagation.REQUIRED)
    public void updateWorkbookWithExtractParams(IWorkbook workbook, ExtractParams extractParams) {
        // Any exception rolls back. The call joins an existing transaction or starts one.
        JoinPoint point = Factory.makeJP(ajc$tjp_83, this, this, workbook, extractParams);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure285(
                new Object[] {this, workbook, extractParams, point}).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * Update workbook entity with reduced data information
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   propagation = Propagation.REQUIRED)
    public void updateWorkbookWithReducedData(IWorkbook workbook, long size, String reducedDataId, Date reductionTime) {
        // size is boxed as a Long for the join point and the closure, in the same position in both
        // arrays.
        JoinPoint point = Factory.makeJP(ajc$tjp_84, this, this, new Object[] {workbook, Conversions.longObject(size), reducedDataId, reductionTime});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure289(
                new Object[] {this, workbook, Conversions.longObject(size), reducedDataId, reductionTime, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Set workbook's updatedAt field.
     * 
     * @param id - id of the workbook to update. 
     * @param date - a Date object to set the updatedAt field with.
     */
    @Override
    @Transactional(
                   rollbackFor = { Exception.class },
                   propagation = Propagation.REQUIRED)
    public void setWorkbookUpdatedAt(IAuthenticatedUser user, int id, Date date) {
        // The id is boxed for the join point. The date is passed on unchanged.
        JoinPoint point = Factory.makeJP(ajc$tjp_85, this, this, new Object[] {user, Conversions.intObject(id), date});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure293(
                new Object[] {this, user, Conversions.intObject(id), date, point}).linkClosureAndJoinPoint(69648));
    }
    
    @Override
    public IView getView(IAuthenticatedUser user, int viewId) {
        // The view is looked up within the user's site before it is converted, so the site rule
        // applies before anything else.
        View viewEntity = getViewEntityBySite(user.getSiteId(), viewId);
        return getViewFromEntity(user, viewEntity);
    }
    
    // Same as getView, but the requested capabilities are passed on to the conversion.
    public IView getViewWithCaps(IAuthenticatedUser user, Integer viewId, List<Cap> requestCaps) {
        View viewEntity = getViewEntityBySite(user.getSiteId(), viewId);
        return getViewFromEntity(user, viewEntity, requestCaps);
    }
}

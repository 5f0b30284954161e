package com.elverel.domain.content.workbooks;

import com.google.common.collect.Lists;
import com.elverel.domain.FileData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.publicservice.viewoption.ViewOptions;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value="NP_NULL_ON_SOME_PATH", justification="TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {
    private final IAuthorizationService m_authorizationService;
    private final IWorkbookDao m_workbookDao;
    private final ITagService m_tagService;
    private final ISiteSettingsService m_siteSettingsService;

    @Autowired
    private WorkbookFileStoringHandler m_workbookFileStoringHandler;
    @Autowired
    private IViewOptionService m_viewOptionsService;
    @Autowired
    private IUserService m_userService;

    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public List<IWorkbook> getWorkbooksAcrossSites(IAuthenticatedUser user, PagingParams pagingParams) {
        return convertToIWorkbooks(m_workbookDao.getWorkbooksAcrossSites(user.getId(), user.getSiteId(), pagingParams));
    }

    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public List<IContentItem> getWorkbooksForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds, int startId,
            int maxItems) {
        // The raw List cast lets a List<IWorkbook> be returned as List<IContentItem> without
        // copying.
        return (List) convertToIWorkbooks(m_workbookDao.getWorkbooksForInternalOperation(user.getSiteId(), projectIds, startId, maxItems));
    }

    @Transactional(propagation=Propagation.REQUIRED, rollbackFor=Exception.class)
    public IWorkbook findWorkbookByContainerParamsAndName(IAuthenticatedUser user, IContainerParams containerParams, String workbookName) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = m_workbookDao.findWorkbookByContainerParamsAndName(user.getSiteId(), containerParams, workbookName);
        // Returns null rather than throwing when no workbook matches the container and name.
        if (workbook == null) {
            return null;
        }
        Set<String> tags = getWorkbookTags(workbook);
        return new Workbook(workbook, tags);
    }

    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public List<IWorkbook> getWorkbookSubsetWithRestrictions(IAuthenticatedUser authenticatedUser, int ownerId, int startIndex, int maxItems,
            List<String> excludedRepoUrls, List<String> includedRepoUrls, Date hideNewWorkbooksAfter) {

        List<com.elverel.domain.content.workbooks.entity.Workbook> workbooksWithConnections =
                m_workbookDao.getWorkbookSubsetWithRestrictions(authenticatedUser, ownerId, startIndex, maxItems, excludedRepoUrls,
                        includedRepoUrls, hideNewWorkbooksAfter, true);
        return convertToIWorkbooks(workbooksWithConnections);
    }

    /*
     * Converts the given list of Workbook entities into a list of IWorkbooks by retrieving all associated tags in one query
     */
    private List<IWorkbook> convertToIWorkbooks(List<com.elverel.domain.content.workbooks.entity.Workbook> entities) {
        // Tags for all entities are fetched in one call rather than once per workbook. The id list
        // is a lazy view over the entities.
        List<Integer> workbookIds = Lists.transform(entities, workbook -> workbook.getId());
        Map<Integer, Set<String>> tagsForWorkbooks = m_tagService.getTagsForContent(workbookIds, ContentType.WORKBOOK);
        List<IWorkbook> workbooks = Lists.newArrayListWithExpectedSize(entities.size());
        for (com.elverel.domain.content.workbooks.entity.Workbook entity : entities) {
            Set<String> tags = tagsForWorkbooks.get(entity.getId());
            // Workbooks with no tags get an empty sorted set, never null.
            workbooks.add(new Workbook(entity, tags == null ? new TreeSet<String>() : tags));
        }
        return workbooks;
    }

    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public PageOfItems<IWorkbook> getWorkbooksForUserWithCapability(IAuthenticatedUser authenticatedUser, IUser user, Cap capability, PagingParams pagingParams) {
        int userId = user.getId();
        PageOfItems<WorkbookProjectPair> pageOfWorkbooks = m_workbookDao.findAllWorkbooksUserCanRead(authenticatedUser, userId, pagingParams);
        List<IWorkbook> items = new ArrayList<IWorkbook>();
        List<Integer> workbookIds = new ArrayList<Integer>();
        for (WorkbookProjectPair workbookProjectPair : pageOfWorkbooks.getItems()) {
            // Tags are looked up once per workbook here, not batched as in convertToIWorkbooks.
            IWorkbook workbook = new Workbook(workbookProjectPair.getWorkbook(), getWorkbookTags(workbookProjectPair.getWorkbook()));
            workbook.setProjectName(workbookProjectPair.getProjectFullName());
            items.add(workbook);
            workbookIds.add(workbookProjectPair.getWorkbook().getId());
        }

        List<Integer> permittedWorkbookIds = filterWorkbookIdsByUserAndCapability(authenticatedUser, workbookIds, capability);
        // The page count comes from the permitted ids on this page only. For example, 7 permitted
        // ids with page size 5 gives ceil(1.4) = 2 pages, while the page number and size are
        // copied from the DAO result.
        int permittedPages = (int) Math.ceil((double)permittedWorkbookIds.size() / (double)pagingParams.getPageSize());
        return new PageOfItems<IWorkbook>(items, pageOfWorkbooks.getPageNumber(), pageOfWorkbooks.getPageSize(), permittedPages);
    }

    /**
     * Helper method to filter out workbookIds for which the user does not have the given capability.
     *
     * @param user
     * @param workbookIds
     * @param capability
     */
    private List<Integer> filterWorkbookIdsByUserAndCapability(IAuthenticatedUser user, List<Integer> workbookIds, Cap capability) {
        List<Cap> requiredCapabilities = Lists.newArrayList(capability);
        IAuthorizationFilter filter = m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.WORKBOOK, requiredCapabilities);
        // The order of workbookIds is kept, and ids the filter rejects are dropped.
        return workbookIds.stream().filter(filter::isPermissible).collect(Collectors.toList());
    }

    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public PageOfItems<IWorkbook> getWorkbooksOwnedByUser(IAuthenticatedUser authenticatedUser, PagingParams pagingParams) {
        PageOfItems<com.elverel.domain.content.workbooks.entity.Workbook> result = m_workbookDao.getWorkbooksOwnedByUser(authenticatedUser.getId(), pagingParams, authenticatedUser.getSiteId());
        List<IWorkbook> items = convertToIWorkbooks(result.getItems());
        PageOfItems<IWorkbook> pageOfWorkbooks = new PageOfItems<>(items, result.getPageNumber(), result.getPageSize(), result.getTotalPages());

        return pageOfWorkbooks;
    }

    @Override
    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public List<IWorkbook> findAllWithDataServerConnections(IAuthenticatedUser user) {
        List<com.elverel.domain.content.workbooks.entity.Workbook> workbookEntities = m_workbookDao.findAllWithDataServerConnections(user.getSiteId());
        return convertToIWorkbooks(workbookEntities);
    }

    public FileData getWorkbookFileData(IAuthenticatedUser user, String workbookUrl, boolean withExtract, boolean recordUsage, String requestUrl)
            throws Exception {
        // A null formatVersion is passed through to the file lookup.
        return getWorkbookFileData(user, workbookUrl, withExtract, recordUsage, requestUrl, null);
    }

    public FileData getWorkbookFileData(IAuthenticatedUser user, String workbookUrl, boolean withExtract, boolean recordUsage, String requestUrl,
            String formatVersion) throws Exception {

        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                getValidWorkbookEntityByRepositoryUrl(workbookUrl, user.getSiteId());

        // Non-admins are refused a disabled workbook before any permission check, so they get the
        // disabled error even without read access.
        if (!user.isSystemAdmin() && !workbookEntity.isActive()) {
            throw new PermissionDeniedException(WorkbookErrorCode.WORKBOOK_DISABLED, "Workbook " + workbookEntity.getName() +
                    " is disabled, and can only be accessed by an admin.");
        }

        // Service process users skip every per-user permission and data-access check below.
        if (!user.isServiceProcessUser()) {
            verifyUserCanDownload(workbookEntity, user, workbookUrl);
        }

        File workbookFile = getWorkbookFileForDownload(user, workbookEntity, withExtract, requestUrl, formatVersion);
        final IWorkbook workbook = new Workbook(workbookEntity, getWorkbookTags(workbookEntity));

        // Usage is recorded only after the file was obtained, so a failed fetch never increments
        // the download count.
        recordDownloadWorkbook(user, recordUsage, workbookEntity, workbookFile, workbook);
        return new FileData(workbookFile, workbook);
    }

    public Pair<InputStream, Boolean> getWorkbookDocumentStream(IAuthenticatedUser user, String repositoryUrl) throws Exception {
        // This throws PermissionDeniedException unless the user is a service process user.
        File workbook = getWorkbookFileForInternalUse(user, repositoryUrl, false);
        ZipFile zipFile;
        try {
            // The ZipFile constructor throws ZipException when the file is not a zip. The catch
            // then streams the whole file and returns false.
            zipFile = new ZipFile(workbook);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                // The first entry whose name ends in ".twb", in the zip's entry order, is used.
                // Any other document entries are ignored.
                if (zipEntry.getName().endsWith(".twb")) {
                    final InputStream twbInputStream = zipFile.getInputStream(zipEntry);
                    // Closing the returned stream closes both the entry stream and the ZipFile.
                    // Callers must close it or the zip file stays open. The true flag marks a
                    // packaged workbook.
                    return Pair.of(new FilterInputStream(twbInputStream) {
                        @Override
                        public void close() throws IOException {
                            twbInputStream.close();
                            zipFile.close();
                        }
                    }, true);
                }
            }
            // This is reached only when no .twb entry exists. The zip is closed here because no
            // stream took ownership of it.
            zipFile.close();
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Could not find .twb file for workbook with url " + repositoryUrl);
        } catch (ZipException ze) {
            // not a packaged workbook, so the file itself is the document
            return Pair.<InputStream, Boolean>of(FileUtils.openInputStream(workbook), false);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    private void recordDownloadWorkbook(IAuthenticatedUser user, boolean recordUsage,
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, File workbookFile, IWorkbook workbook) {
        if (recordUsage) {
            m_workbookDao.incrementDownloadCount(workbookEntity);
            user.getSession().recordWorkbookDownload(workbook, workbookFile);
        }
    }

    private void verifyUserCanDownload(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, IAuthenticatedUser user, String workbookUrl) {

        // The data-access check runs first, so it can deny download even to a user holding read
        // and export_xml.
        verifyUserHasDataAccess(workbookEntity, user, workbookUrl);

        boolean calledUserCanViewWorkbook = false;
        boolean calledUserCanDownloadWorkbook = false;
        // Download needs both read and export_xml. export_xml is queried only once read is
        // granted, so a user without read is never reported as lacking only export_xml.
        if (!user.isServiceProcessUser() && m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, workbookEntity.getId(), Cap.read)) {
            calledUserCanViewWorkbook = true;
        }
        if (!user.isServiceProcessUser() && calledUserCanViewWorkbook && m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, workbookEntity.getId(), Cap.export_xml)) {
            calledUserCanDownloadWorkbook = true;
        }
        verifyGuestUserHasAccess(workbookEntity, user, workbookUrl, calledUserCanViewWorkbook, calledUserCanDownloadWorkbook);
    }

    private void verifyGuestUserHasAccess(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, IAuthenticatedUser user, String workbookUrl, boolean calledUserCanViewWorkbook, boolean calledUserCanDownloadWorkbook) {

        // If the caller lacks either capability, the site's guest user is tried as a fallback.
        // When guest access is enabled on the site and the guest has both read and export_xml, the
        // caller is allowed.
        if (calledUserCanViewWorkbook && calledUserCanDownloadWorkbook) {
            return;
        }
        int siteId = user.getSiteId();
        if (m_siteSettingsService.isGuestEnabledOnSite(siteId)) {
            IUser guestUser = m_userService.getGuestUser(siteId);
            if (m_authorizationService.userHasCapabilityForContent(guestUser.getId(), AuthorizableType.WORKBOOK, workbookEntity.getId(), Cap.read) &&
                m_authorizationService.userHasCapabilityForContent(guestUser.getId(), AuthorizableType.WORKBOOK, workbookEntity.getId(), Cap.export_xml)) {
                return; // guest user still has access
            }
        }

        // A caller without read gets the same not-found error as for a missing workbook. Only a
        // caller with read but no export_xml sees a permission error.
        if (!calledUserCanViewWorkbook) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,  "Workbook with url " + workbookUrl + " could not be found.");
        } else {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " does not have 'download' permissions for workbook " + workbookUrl);
        }

    }

    private void verifyUserHasDataAccess(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, IAuthenticatedUser user, String workbookUrl) {

        // This applies only when isPublic() holds. A non-admin who is not the owner is then
        // refused unless the workbook's view options set allowDataAccess.
        if (isPublic()) {
            if (!user.isSystemAdmin()) {
                ViewOptions options = m_viewOptionsService.getViewOptionsForWorkbook(workbookEntity.getId());
                if (!options.allowDataAccess && user.getUserId() != workbookEntity.getOwnerId()) {
                    throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " does not have 'download' permissions for workbook " + workbookUrl);
                }
            }
        }
    }

    public File getWorkbookFileForInternalUse(IAuthenticatedUser user, String workbookUrl, boolean withExtract) throws Exception {
        // Only service process users may fetch files for internal use. Everyone else is refused
        // before any lookup.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can retrieve a workbook for internal use");
        }

        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = m_workbookDao.findByRepositoryUrl(workbookUrl, user.getSiteId());

        return m_workbookFileStoringHandler.getPublishedResourceFile(user, workbookEntity, withExtract);
    }

}

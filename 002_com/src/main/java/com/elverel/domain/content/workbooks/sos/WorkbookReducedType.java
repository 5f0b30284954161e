package com.elverel.domain.content.workbooks.sos;

import com.google.common.base.Preconditions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.entity.WorkbookVersion;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.sos.IAccess;
import com.elverel.sos.ISupportsSiteImportExport;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;
import com.elverel.utils.ListUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * SOS type for listing, exporting, and importing reduced workbooks.
 */
@Component
public class WorkbookReducedType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2, ISupportsSiteImportExport {
    private final Logger m_logger = LoggerFactory.getLogger( this.getClass() );
    private final IWorkbookDao m_dao;
    private final IRepositoryDataDao m_dataDao;
    private final IReducedResourcePublishingService m_reducedResourcePublishingService;
    private final IWorkbookVersionDao m_workbookVersionDao;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final IExtractOperationService m_extractOperationService;

    /**
     * Construct with dependencies injected by Spring
     * Pass the name of this type to the super class.
     */
    @Autowired
    public WorkbookReducedType(final IWorkbookDao dao, IRepositoryDataDao dataDao, IReducedResourcePublishingService reducedResourcePublishingService, IWorkbookVersionDao workbookVersionDao,
                               final IUserService userService, IAuthorizationService authorizationService, IExtractOperationService extractOperationService) {
        // The name "workbook_reduced" given to the super class is the same literal used below as
        // the version content type in every workbook version lookup; keep them identical or
        // version items drop out of listing, export and import.
        super("workbook_reduced");
        m_dao = dao;
        m_dataDao = dataDao;
        m_reducedResourcePublishingService = reducedResourcePublishingService;
        m_workbookVersionDao = workbookVersionDao;
        m_userService = userService;
        m_authorizationService = authorizationService;
        m_extractOperationService = extractOperationService;
    }

    /**
     * Query the SOS for all the workbook ids
     *
     * @return the list of workbook ids known to SOS
     */
    @Transactional(noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED, readOnly = true)
    public Collection<SosItemIdentifier> listAll() {
        // Unlike list(), this does not include ids from extract operations. Only workbook reduced
        // data ids and workbook version keys are listed, each with site info.
        List<SosItemIdentifier> allReducedDataIdsWithSiteInfo = m_dao.getAllReducedDataIdsWithSiteInfo();
        List<SosItemIdentifier> allReducedVersionIdsWithSiteInfo =
                m_workbookVersionDao.getAllVersionContentKeysByTypeWithSiteInfo("workbook_reduced");

        Collection<SosItemIdentifier> results = ListUtil.join(allReducedDataIdsWithSiteInfo, allReducedVersionIdsWithSiteInfo);
        return results;
    }

    /**
     * Query the SOS for all the reduced workbook ids, including workbook versions and extract operations.
     *
     * @return the list of reduced workbook ids known to SOS
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public List<String> list() {
        List<String> allReducedDataIds = m_dao.getAllReducedDataIds();
        List<String> allReducedVersionIds =
                m_workbookVersionDao.getAllVersionContentKeysByType("workbook_reduced");
        List<String> allReducedExtractIds = m_extractOperationService.getReducedWorkbookSosIds();

        // The joined result holds workbook reduced data ids first, then version content keys, then
        // extract operation ids.
        final List<String> results = ListUtil.join(allReducedDataIds, allReducedVersionIds, allReducedExtractIds);
        return results;
    }

    /**
     * Query the SOS for all the workbook ids known to the given site context
     *
     * @return the list of workbook ids known to the given site context in SOS
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public List<String> listSite(final ISosSiteContext siteContext) {
        // The site context must carry a site id. It is read with get() without a presence check.
        int siteId = siteContext.getSiteId().get();
        // Only exportable reduced data ids are listed per site, whereas list() uses all reduced
        // data ids.
        List<String> reducedDataIds = m_dao.getExportableReducedDataIdsBySite(siteId);
        List<String> reducedVersionContentKeys =
                m_workbookVersionDao.getAllVersionContentKeysBySiteAndType(siteId, "workbook_reduced");
        return ListUtil.join(reducedDataIds, reducedVersionContentKeys);
    }

    /**
     * Query the SOS for all the workbook ids known to a site by internal id
     *
     * @return the list of workbook ids known to a site in SOS
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public List<String> listSite(final int siteId) {
        // Same result as the site-context overload, for callers that already hold the numeric site
        // id.
        List<String> reducedDataIds = m_dao.getExportableReducedDataIdsBySite(siteId);
        List<String> reducedVersionContentKeys =
                m_workbookVersionDao.getAllVersionContentKeysBySiteAndType(siteId, "workbook_reduced");
        return ListUtil.join(reducedDataIds, reducedVersionContentKeys);
    }

    /**
     * Export the reduced data file we are told to, with site context.
     */
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = {IllegalArgumentException.class}, propagation = Propagation.REQUIRED)
    public File exportWithSiteContext(final ISosSiteContext siteContext, final IAccess access, final String id, final boolean isVirtual) {
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

        // Check that this is a valid workbook
        final File reducedFile = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);

        // The IllegalArgumentException here does not mark the transaction for rollback
        // (noRollbackFor), so a caller's surrounding transaction (REQUIRED joins it) can continue
        // after a missing item.
        if (reducedFile == null) {
            throw new IllegalArgumentException("reduced workbook " + id + " doesn't exist");
        }

        // A workbook match takes precedence. The version table is searched only when no workbook
        // has this reduced data id.
        final Workbook workbookEntity = m_dao.findByReducedDataId(id);
        WorkbookVersion workbookVersionEntity = null;

        if (workbookEntity == null) {
            // If we can't find a workbook, lets try a workbook version
            workbookVersionEntity = (WorkbookVersion)
                    m_workbookVersionDao.findByVersionContentKeyAndType(id, "workbook_reduced");
        }

        if ((workbookEntity == null) && (workbookVersionEntity == null)) {
            throw new IllegalArgumentException("workbook with reducedDataId of '" + id + "' doesn't exist");
        }

        if (workbookEntity != null) {
            final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), workbookEntity.getOwnerId()));
            // Only a workbook's file is rebuilt into a complete resource file with its owner. A
            // version's reduced file is returned untouched, which mirrors import, where versions
            // are stored as is.
            return m_reducedResourcePublishingService.constructCompleteResourceFile(owner, workbookEntity, reducedFile, "");
        } else {
            // We're exporting a workbook version, so the reduced file is returned as is
            return reducedFile;
        }
    }

    /**
     * Export the reduced data file we are told to, without site context.
     */
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = {IllegalArgumentException.class}, propagation = Propagation.REQUIRED)
    public File exportFromSite(final IAccess access, String id) {
        // This variant has no site context. The file is read with access.getFile, and the owner is
        // looked up through the unscoped service process user.
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

        // Check that this is a valid workbook
        final File reducedFile = access.getFile(id);

        if (reducedFile == null) {
            throw new IllegalArgumentException("reduced workbook " + id + " doesn't exist");
        }

        // Same lookup order as with site context: workbook first, then workbook version.
        final Workbook workbookEntity = m_dao.findByReducedDataId(id);
        WorkbookVersion workbookVersionEntity = null;

        if (workbookEntity == null) {
            // If we can't find a workbook, lets try a workbook version
            workbookVersionEntity = (WorkbookVersion)
                    m_workbookVersionDao.findByVersionContentKeyAndType(id, "workbook_reduced");
        }

        if ((workbookEntity == null) && (workbookVersionEntity == null)) {
            throw new IllegalArgumentException("workbook with reducedDataId of '" + id + "' doesn't exist");
        }

        if (workbookEntity != null) {
            final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForId(m_authorizationService.getAuthenticatedServiceProcessUser(), workbookEntity.getOwnerId()));
            return m_reducedResourcePublishingService.constructCompleteResourceFile(owner, workbookEntity, reducedFile, "");
        } else {
            // We're exporting a workbook version, so the reduced file is returned as is
            return reducedFile;
        }
    }

    /**
     * Import the workbook to be imported, with site context
     */
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = {IllegalArgumentException.class}, propagation = Propagation.REQUIRED)
    public String importWithSiteContext(final ISosSiteContext siteContext, final IAccess access, final String incomingId,
                                        final File incomingFile, final IAccess.ItemType itemType, final boolean continueOnIgnorableErrors) {
        // These precondition checks sit outside the try, so a bad argument always throws, even
        // when continueOnIgnorableErrors is true.
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        try {
            final Workbook workbookEntity = m_dao.findByReducedDataId(incomingId);
            WorkbookVersion workbookVersionEntity = null;

            if (workbookEntity == null) {
                // If we can't find a workbook, lets try a workbook version
                workbookVersionEntity = (WorkbookVersion)
                        m_workbookVersionDao.findByVersionContentKeyAndType(incomingId, "workbook_reduced");
            }

            if ((workbookEntity == null) && (workbookVersionEntity == null)) {
                throw new IllegalArgumentException("workbook with reducedDataId of '" + incomingId + "' doesn't exist");
            }

            String reducedDataId;

            if (workbookEntity != null) {
                // The service process user is scoped to the workbook's own site. The export
                // methods use the unscoped service process user instead.
                final IAuthenticatedUser exportingUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbookEntity.getSiteId());

                // Look up the workbook owner on behalf of the site's service process user
                final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUserForId(exportingUser, workbookEntity.getOwnerId()));

                // The upload result supplies the three things used below: the reduced file to
                // store in SOS, the external files to associate with the workbook, and the extract
                // storage format.
                IReducedResourcePublishingService.IUploadResult uploadResult = m_reducedResourcePublishingService.uploadExternalFiles(IPublishedResource.Type.Workbook, workbookEntity.getName(),
                        incomingFile.getAbsolutePath(), owner, null, null);

                // Associate the external files with the workbook content in the repository service.
                m_reducedResourcePublishingService.associateExternalFilesWithContent(exportingUser, ContentType.WORKBOOK, workbookEntity.getId(),
                        uploadResult.getExternalFiles());

                // Put the reduced data file into SOS
                reducedDataId = access.importItemWithSiteContext(siteContext, uploadResult.getReducedFile(), itemType);

                // These three fields change together. The new SOS id replaces the old one, the
                // repository extract id is cleared rather than carried over, and the storage
                // format comes from this upload.
                workbookEntity.setReducedDataId(reducedDataId);
                workbookEntity.setRepositoryExtractDataId(null);
                workbookEntity.setExtractStorageFormat(uploadResult.getExtractStorageFormat());

                // Persist the updated workbook references
                m_dao.merge(workbookEntity);
            } else {
                // We are importing a workbook version; the incoming file is stored as is.
                reducedDataId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);
                // The version's content key becomes whatever id SOS assigned. The incoming id is
                // not reused.
                workbookVersionEntity.setContentKey(reducedDataId);
                m_workbookVersionDao.merge(workbookVersionEntity);
            }

            // The returned id is the newly assigned SOS id and can differ from incomingId.
            return reducedDataId;

        } catch (final Throwable t) {
            // With continueOnIgnorableErrors set, any failure inside the try is logged and null is
            // returned, including the unknown-id IllegalArgumentException. Callers must handle
            // null. Because the throwable never leaves the method, the transactional rollback
            // rules do not apply to it.
            if (continueOnIgnorableErrors) {
                m_logger.warn("Continuing import, ignoring error. ", t);
                return null;
            } else {
                // The rethrow compiles without a throws clause only because the try body throws no
                // checked exceptions. Adding a call that does will break compilation here.
                throw t;
            }
        }
    }

    /**
     * Import the workbook to be imported, without site context
     */
    @Transactional(rollbackFor = {Exception.class}, noRollbackFor = {IllegalArgumentException.class}, propagation = Propagation.REQUIRED)
    public String importIntoSite(final IAccess access, final String incomingId, final File incomingFile, final boolean continueOnIgnorableErrors) {
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        // Any failure in this try follows the same continueOnIgnorableErrors rule: log and return
        // null, or rethrow.
        try {
            final Workbook workbookEntity = m_dao.findByReducedDataId(incomingId);
            WorkbookVersion workbookVersionEntity = null;

            if (workbookEntity == null) {
                // If we can't find a workbook, lets try a workbook version
                workbookVersionEntity = (WorkbookVersion)
                        m_workbookVersionDao.findByVersionContentKeyAndType(incomingId, "workbook_reduced");
            }

            if ((workbookEntity == null) && (workbookVersionEntity == null)) {
                throw new IllegalArgumentException("workbook with reducedDataId of '" + incomingId + "' doesn't exist");
            }

            String reducedDataId;

            if (workbookEntity != null) {
                // The owner lookup runs as the service process user of the workbook's own site.
                final IAuthenticatedUser exportingUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbookEntity.getSiteId());

                // Look up the workbook owner on behalf of the site's service process user
                final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUserForId(exportingUser, workbookEntity.getOwnerId()));

                IReducedResourcePublishingService.IUploadResult uploadResult = m_reducedResourcePublishingService.uploadExternalFiles(IPublishedResource.Type.Workbook, workbookEntity.getName(),
                        incomingFile.getAbsolutePath(), owner, null, null);

                // Associate the external files with the workbook content in the repository service.
                m_reducedResourcePublishingService.associateExternalFilesWithContent(exportingUser, ContentType.WORKBOOK, workbookEntity.getId(),
                        uploadResult.getExternalFiles());

                // Put the reduced data file into SOS
                reducedDataId = access.putFile(uploadResult.getReducedFile());

                // As in the site-context import, the reduced data id, cleared repository extract
                // id and storage format are updated together before the merge.
                workbookEntity.setReducedDataId(reducedDataId);
                workbookEntity.setRepositoryExtractDataId(null);
                workbookEntity.setExtractStorageFormat(uploadResult.getExtractStorageFormat());

                // Persist the updated workbook references
                m_dao.merge(workbookEntity);
            } else {
                // We are importing a workbook version; the incoming file is stored as is.
                reducedDataId = access.putFile(incomingFile);
                // The version's content key is replaced with the id returned by putFile.
                workbookVersionEntity.setContentKey(reducedDataId);
                m_workbookVersionDao.merge(workbookVersionEntity);
            }

            return reducedDataId;
        } catch (final Throwable t) {
            // Returning null here skips the merge of this item but lets the caller continue with
            // other items.
            if (continueOnIgnorableErrors) {
                m_logger.warn("Continuing import, ignoring error. ", t);
                return null;
            } else {
                // Rethrowing a Throwable without a throws clause is legal only while the try body
                // throws no checked exceptions.
                throw t;
            }
        }
    }
}

package com.elverel.domain.export;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.file.FileUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Provides knowledge about the repository to twbx file processing.
 */
class WorkbookWithExtractsRepositoryHelper implements IRepositoryItemHelper {
    private final Logger m_logger;
    private final IExportableTypeDao m_exportableTypeDao;
    private final IWorkbookDao m_workbookDao;
    private final IReducedResourcePublishingService m_reducedResourcePublishingService;
    private final IRepositoryService m_repositoryService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;

    WorkbookWithExtractsRepositoryHelper(IExportableTypeDao exportableTypeDao,
                             IReducedResourcePublishingService reducedResourcePublishingService,
                             IWorkbookDao workbookDao,
                             IRepositoryService repositoryService,
                             IUserService userService,
                             IAuthorizationService authorizationService) {
        m_exportableTypeDao = exportableTypeDao;
        m_reducedResourcePublishingService = reducedResourcePublishingService;
        m_workbookDao = workbookDao;
        m_repositoryService = repositoryService;
        m_userService = userService;
        m_authorizationService = authorizationService;
        m_logger = LoggerFactory.getLogger(WorkbookWithExtractsRepositoryHelper.class);
    }

    /**
     * Returns the name that an item will get exported with given its repository id.
     *
     * @param repositoryId the repository id of the item being exported.
     * @return the name that an item will get exported with given its repository id.
     */
    @Override
    public String getExportedFileName(Long repositoryId) {
        // The export name is the repository id plus ".twbx", e.g. id 42 gives "42.twbx".
        // readyForExport renames the built file to this name.
        return String.format("%d.twbx", repositoryId);
    }

    /**
     * Uploads the external files of an exported workbook, associates them with the workbook
     * and inserts the reduced workbook file into the repository.
     *
     * @param targetSchema   the schema to switch the search path to while importing
     * @param itemInfo       information about the exportable item being imported
     * @param exportedFile   the packaged bundle to upload
     * @return the repository id of the newly-imported item.
     */
    @Override
    public Long importIntoRepo(String targetSchema, RepoItemInfo itemInfo, File exportedFile) {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(
                    String.format("WorkbookWithExtractRepositoryHelper::importIntoRepo Schema [%s] Record [%d] RepoId [%d] Table [%s] Column [%s].",
                            targetSchema,
                            itemInfo.m_recordId,
                            itemInfo.m_repoId,
                            itemInfo.m_column.getExportableTable().getName(),
                            itemInfo.m_column.getName()));
        }

        // The search path is switched before the lookup so the workbook is read from the target
        // schema. The previous path is kept so the finally block can restore it.
        String prevSchema = m_exportableTypeDao.changeSchemaSearchPath(targetSchema);
        Workbook originalWorkbook = null;

        try {
            originalWorkbook = m_workbookDao.transactionalFindById(itemInfo.m_recordId);
            // The owner is looked up through the service process user and is then passed as the
            // uploader of the bundle's external files.
            IUser owner = m_userService.getUserForId(
                    m_authorizationService.getAuthenticatedServiceProcessUser(), originalWorkbook.getOwnerId());

            // The result holds both the uploaded external files and the reduced workbook file that
            // is inserted into the repository below.
            IReducedResourcePublishingService.IUploadResult uploadResult = m_reducedResourcePublishingService.uploadExternalFiles(
                    IPublishedResource.Type.Workbook, originalWorkbook.getName(), exportedFile.getAbsolutePath(), owner,
                    null, null);

            // Association uses the service process user of the workbook's own site, unlike the
            // owner lookup above, which passes no site.
            IAuthenticatedUser uploadUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                    originalWorkbook.getSiteId());

            // Associate all files uploaded for the twbx with the workbook.
            m_reducedResourcePublishingService.associateExternalFilesWithContent(uploadUser,
                     ContentType.WORKBOOK, originalWorkbook.getId(), uploadResult.getExternalFiles());

            // Only the reduced file goes into the repository, and its new id is what this method
            // returns.
            return m_repositoryService.insertFile(uploadResult.getReducedFile().getAbsolutePath(), "");
        } catch (Exception e){
            // Any failure is rethrown as an unchecked TableauRuntimeException carrying the
            // workbook name and the original cause.
            ServerStatusInfo errorInfo = new ServerStatusInfo(new TableauErrorCode(984631005),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
            throw new TableauRuntimeException(
                    String.format("An error occurred while importing the workbook \"%s\", for import, perhaps because " +
                            "one of the workbook's data sources or extract is not available. The original " +
                            "exception was:\n%s", originalWorkbook != null ? originalWorkbook.getName()
                            : String.valueOf(itemInfo.m_recordId), e.getLocalizedMessage()), errorInfo, e);
        } finally {
            // This restores the search path on both success and failure, so the target schema does
            // not stay in effect for later queries.
            m_exportableTypeDao.changeSchemaSearchPath(prevSchema);
        }
    }

    @Override
    public void logExportFailure(RepoItemInfo itemInfo, ExportResult result) {
        result.addError(logFailure(itemInfo, "export"));
    }

    @Override
    public void logImportFailure(RepoItemInfo itemInfo, ImportResult result) {
        result.addError(logFailure(itemInfo, "import"));
    }

    /**
     * Builds the error text added to an export or import result, e.g. "import failure: Repository
     * item(7) workbook(3): ...". A null lookup result still yields a message.
     */
    String logFailure(RepoItemInfo itemInfo, String prefixMessage) {
        StringBuilder message = new StringBuilder();
        message.append(String.format("%s failure: Repository item(%d) workbook(%d): ",
                prefixMessage, itemInfo.m_repoId, itemInfo.m_recordId));

        Workbook workbookFromDb = m_workbookDao.transactionalFindById(itemInfo.m_recordId);

        if (workbookFromDb == null) {
            message.append("workbook could not be found.");
        } else {
            message.append(String.format("workbook %s (%d) will not be usable in the imported site.",
                    workbookFromDb.getName(), workbookFromDb.getId()));
        }

        return message.toString();
    }

    /**
     * Builds the complete twbx file of a workbook in the given schema and renames it to its export name.
     *
     * @param sourceSchema Export source schema.
     * @param itemInfo     Info about the repository item to prepare for export.
     * @param fileToExport A workbook file to prepare to export.
     * @return the complete twbx file, renamed to its export name.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public File readyForExport(String sourceSchema, RepoItemInfo itemInfo, File fileToExport) {
        // The search path points at the source schema while the workbook is read and the file is
        // built. The finally block restores the previous path.
        String prevSchema = m_exportableTypeDao.changeSchemaSearchPath(sourceSchema);

        try {
            Workbook workbookFromDb = m_workbookDao.transactionalFindById(itemInfo.m_recordId);
            IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(
                    m_authorizationService.getAuthenticatedServiceProcessUser(), workbookFromDb.getOwnerId()));

            File completeTwbxFile = m_reducedResourcePublishingService.constructCompleteResourceFile(owner,
                    workbookFromDb, fileToExport, "");

            // The returned file is named by repository id through getExportedFileName, not by
            // workbook id.
            return FileUtil.rename(completeTwbxFile, this.getExportedFileName(itemInfo.m_repoId));
        } finally {
            m_exportableTypeDao.changeSchemaSearchPath(prevSchema);
        }
    }
}

/*
 * Moves repository items between export and import without changing their contents. On export the
 * repository file is renamed to its repository id. On import the file is inserted through the
 * repository service while the DAO's schema search path is switched to the target schema. Export
 * and import failures become error messages on the given result objects rather than exceptions.
 */
package com.elverel.domain.export;

import com.elverel.model.repository.RepositoryException;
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

/**
 * Helper to move items that do not need any transformation during the import stage.
 * It only uses the target repository to insert each item.
 */
class AsIsRepositoryItemHelper implements IRepositoryItemHelper {

    private final Logger m_logger;

    private final IRepositoryService m_repositoryService;
    private final IExportableTypeDao m_exportableTypeDao;

    public AsIsRepositoryItemHelper(
            final IRepositoryService respositoryService,
            final IExportableTypeDao exportableTypeDao) {
        this.m_repositoryService = respositoryService;
        this.m_exportableTypeDao = exportableTypeDao;
        this.m_logger = LoggerFactory.getLogger(AsIsRepositoryItemHelper.class);
    }

    /**
     * Returns whatever FileUtil.rename gives for the new name, which is only the repository id,
     * for example "42" for id 42.
     */
    public File readyForExport(final String schema, final RepoItemInfo item, final File repoFile) {
        return FileUtil.rename(repoFile, getExportedFileName(item.m_repoId));
    }

    /**
     * Uses only the id's decimal text, so two items with the same repository id get the same
     * exported name.
     */
    public String getExportedFileName(final Long repoId) {
        return repoId.toString();
    }

    public Long importIntoRepo(final String schema, final RepoItemInfo itemInfo,
            final File exportedFile) {

        if (m_logger.isDebugEnabled()) {
            m_logger.debug(String.format(
                    "AsIsRepositoryItemHelper::importIntoRepo"
                            + " Schema [%s] Record [%d] RepoId [%d] Table [%s] Column [%s].",
                    schema, itemInfo.m_recordId, itemInfo.m_repoId,
                    itemInfo.m_column.getExportableTable().getName(), itemInfo.m_column.getName()));
        }

        // The DAO returns the search path that was active before, so it can be restored once the
        // insert ends.
        final String originalPath = m_exportableTypeDao.changeSchemaSearchPath(schema);
        final String repoFilePath = exportedFile.getAbsolutePath();
        try {
            // The new repository id comes straight from the service; the file path is absolute so
            // it does not depend on the working directory.
            final Long id = m_repositoryService.insertFile(repoFilePath, "");
            return id;
        } catch (final RepositoryException ex) {
            // Repository failures are rethrown unchecked, keeping the cause and the failing path
            // in the message.
            throw new TableauRuntimeException(String.format(
                    "caught exception '%s' while inserting %s into the repo", ex.getMessage(),
                    repoFilePath), new ServerStatusInfo(new TableauErrorCode(1107294919),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
        } finally {
            // Runs on success and on failure, so a failed insert cannot leave the shared DAO
            // pointed at the import schema.
            m_exportableTypeDao.changeSchemaSearchPath(originalPath);
        }
    }

    /**
     * Records the failure as text on the result instead of throwing, so the caller can continue
     * with the remaining items.
     */
    public void logExportFailure(final RepoItemInfo item, final ExportResult result) {
        final String message = String.format("Repository item %d could not be exported.",
                item.m_repoId);
        result.addError(message);
    }

    public void logImportFailure(final RepoItemInfo item, final ImportResult result) {
        final String message = String.format("Repository item %d could not be imported.",
                item.m_repoId);
        result.addError(message);
    }
}

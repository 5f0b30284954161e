package com.elverel.domain.export;

import java.io.File;

/**
 * Abstracts us from tracking down all the export directories again.
 */
interface IRepositoryItemHelper {
    /**
     * Copies, transforms and encrypts the data file from the TS repository in to the user specified destination.
     *
     * @param repoId repository ID of the item.
     * @param repoInfo item information (from the item table)
     * @param exportFile optional file to use as the copied file
     * @return the resulting file
     */
    public File readyForExport(String repoId, RepoItemInfo repoInfo, File exportFile) throws Exception;

    /**
     * Data persistence helper to let us easily move files in to a backup location.
     *
     * @param repoId items repository ID
     * @return the absolute file path that the file had originally been stored at
     */
    public String getExportedFileName(Long repoId);

    /**
     * Verifies a repository item is valid and imports it in to the repository.
     *
     * @param siteName name of the site being imported to
     * @param repoInfo item information
     * @param importFile exported data file of the repository item
     * @return an available ID in the repository to store the imported item.
     */
    public Long importIntoRepo(String siteName, RepoItemInfo repoInfo, File importFile);

    /**
     * Emits the appropriate message for a repo item export failure
     */
    public void logExportFailure(RepoItemInfo item, ExportResult result);

    /**
     * Emits the appropriate message for a repo item import failure
     */
    public void logImportFailure(RepoItemInfo item, ImportResult result);
}

package com.elverel.domain.publishing.separateddatasource;

/**
 * Provides service to the rest controller for datasources that can be separated
 * from their content metadata.
 */
public interface IDatasourceSeparatingService
{
    /**
     * Updates existing Datasource with new file id info it contains.
     * This makes separated Datasource a valid Datasource content.
     * Takes a lock over Datasource table row.
     *
     * @param dsId the datasource ID to attach the separated file to.
     * @throws Exception if the locks cannot be acquired.
     * @throws TabException when the update itself fails or related to security.
     */
    void updateDatasourceWithSeparatedFiles(int dsId)
        throws Exception;

    /**
     * Delete legacy Datasource files (file and file stats rows) for the given Datasource content
     *
     * @param dsId the datasource ID whose legacy files are deleted.
     * @throws Exception if failed to delete file item associated with this Datasource's repositoryData as LUID
     * @throws TabException when the file item for the given LUID can't be found.
     */
    void deleteLegacyUnseparatedFiles(int dsId)
        throws Exception;
}

package com.elverel.domain.publishing.extracts;

import com.elverel.core.localization.ILanguageCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.UpdateExtractMode;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.user.IUser;

import java.io.File;
import java.util.Set;

/**
 * Operations that refresh a datasource's extract or build a datasource from an extract file. Every
 * method declares throws Exception, so callers must handle all failures as checked. The encryption
 * flag is a nullable Boolean with three meanings, so false is not a neutral default: it removes
 * existing encryption. Only null leaves the current state alone. updateDatasourceWithUploadResult
 * takes the IUploadResult built by IReducedResourcePublishingService, not a raw file.
 */
public interface IDatasourceExtractPublishingService
{
    /**
     * Tries to create a new datasource item from the .hyper file and update the extract for the given datasource.
     *
     * @param datasource The datasource to update.
     * @param mode How the extract is updated.
     * @param user The owner for the resulting datasource.
     * @param repositoryUrl repository url from the url path (the one after /t/)
     * @throws Exception Exception if impossible to extract data from file.
     *
     * <i>if encryptExtracts is null, the encryption state of the existing extract will be
     * preserved by Compute. Set it to false to remove existing extract encryption.
     * </i>
     */
    void updateExtractsForDatasource(
            IDatasource datasource,
            UpdateExtractMode mode,
            Boolean encryptExtracts,
            String changeset,
            IUser user,
            String repositoryUrl,
            ILanguageCode languageCode)
            throws Exception;

    /**
     * Updates the given datasource with the contents of the provided upload
     * result.
     *
     * @param datasource     The datasource to update.
     * @param user           The owner for the resulting datasource.
     * @param datasourceName The name of the datasource.
     * @param projectId      The ID of the project the datasource belongs to.
     * @param tags           Tags to apply to this datasource.
     * @param uploadResult   The upload result carrying the new extract.
     */
    void updateDatasourceWithUploadResult(
            IDatasource datasource,
            IUser user,
            String datasourceName,
            String projectId,
            Set<String> tags,
            IReducedResourcePublishingService.IUploadResult uploadResult)
            throws Exception;

    /**
     * Construct a temporary datasource file in the repository from provided extract file.
     * Warning: After the temporary datasource is returned, the provided extract file
     * reference is owned by the datasource and should not be reused.
     *
     * @param temporaryExtract File containing extract.
     * @param datasourceName Name for the datasource.
     * @param user The user making the request.
     * @param repositoryUrl repository url from the url path (the one after /t/)
     * @return Temporary file in repository containing the published datasource.
     * @throws Exception Exception.
     */
    File createDatasourceXMLFromExtractFile(
            String temporaryExtract,
            String datasourceName,
            IUser user,
            String repositoryUrl)
            throws Exception;
}

package com.elverel.domain.extracts;

import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocaleCode;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateActionBatch;
import com.elverel.domain.extracts.dataupdate.SourceArtifact;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;

/********************************************************************************************
 * Contains the class to do the following for both datasource and workbook extracts:
 *      1. Create extracts.
 *      2. Refresh extracts.
 *      3. Remove extracts.
 *
 */
public interface IExtractActionService {
    /*
     * Result object returned from extract action operations
     * Provides a summary of the operation
     */
    interface IResult {
        /**
         * Short human-readable summary of what the operation did.
         */
        String getSummary();
        /**
         * Total size of the affected extracts in bytes, held as a long so sizes above 2 GB do not
         * overflow.
         */
        long getExtractsSizeBytes();
    }

    /**
     * Allows consumer to receive some extra data produced during the extract action.
     */
    interface IOperationInfoConsumer {
        /**
         * Callback for passing back the native session id that the action ran under, so callers
         * can correlate it.
         */
        void setNativeSessionId(String id);
    }

    /**
     * Create extracts for the workbook.
     *
     * @param workbook The workbook the extracts belong to
     */
    IResult createExtractsForWorkbook(
            IWorkbook workbook,
            File workbookFile,
            List<String> extractIds,
            LanguageCode languageCode,
            LocaleCode localeCode,
            Integer workbookId,
            Integer userId,
            String encryptionSecretBytes,
            String keyHandle,
            IOperationInfoConsumer operationInfoConsumer,
            boolean allowHybridEncryption);

    /**
     * Refresh extracts for the workbook.
     *
     * @param workbook The workbook the extracts belong to
     * @param refreshType Full refresh or incremental refresh
     */
    IResult refreshExtractsForWorkbook(
            IWorkbook workbook,
            File workbookFile,
            ExtractRefreshType refreshType,
            List<String> extractIds,
            LanguageCode languageCode,
            LocaleCode localeCode,
            Integer workbookId,
            Integer userId,
            String encryptionSecretBytes,
            String keyHandle,
            IOperationInfoConsumer operationInfoConsumer);

    /**
     * Create extracts for the datasource.
     *
     * @param datasource The datasource the extracts belong to
     */
    IResult createExtractsForDatasource(
            IDatasource datasource,
            LanguageCode languageCode,
            LocaleCode localeCode,
            Integer datasourceId,
            Integer userId,
            String encryptionSecretBytes,
            String keyHandle,
            IOperationInfoConsumer operationInfoConsumer,
            boolean allowHybridEncryption);

    /**
     * Refresh extracts for the datasource.
     *
     * @param datasource The datasource the extracts belong to
     * @param refreshType specifies full or increment refresh
     */
    IResult refreshExtractsForDatasource(
            IDatasource datasource,
            ExtractRefreshType refreshType,
            LanguageCode languageCode,
            LocaleCode localeCode,
            Integer datasourceId,
            Integer userId,
            String encryptionSecretBytes,
            String keyHandle,
            IOperationInfoConsumer operationInfoConsumer);

    /**
     * Perform an encryption action on the extracts belonging to a workbook, such as
     * converting the extracts (encrypt if unencrypted, decrypt if encrypted).
     *
     * @param workbook The workbook with extracts to execute encryption actions
     * @param actionType The action type
     * @param languageCode Language code
     * @param operationInfoConsumer to get native session id
     * @return status
     */
    IResult extractEncryptionActionForWorkbook(
            IWorkbook workbook,
            ExtractEncryptionActionType actionType,
            LanguageCode languageCode,
            IOperationInfoConsumer operationInfoConsumer);

    /**
     * Perform an encryption action on the extracts belonging to a datasource.
     *
     * @param datasource The datasource with extracts to execute encryption actions
     * @param actionType The action type
     * @param languageCode Language code
     * @param operationInfoConsumer to get native session id
     * @return status
     */
    IResult extractEncryptionActionForDatasource(
            IDatasource datasource,
            ExtractEncryptionActionType actionType,
            LanguageCode languageCode,
            IOperationInfoConsumer operationInfoConsumer);

    /**
     * Remove the extract of a workbook in web authoring.
     *
     * @param currentUser user make current request
     * @param vqlSessionId the VQL session
     * @param extractFilePath where the extract is saved
     * @param keychain Authorization info to remote server
     * @param siteId the id of the site the extract is located in
     */
    void removeExtractForWorkbookInWebAuth(IAuthenticatedUser currentUser, IVqlSessionId vqlSessionId, String extractFilePath, String keychain, int siteId);

    /**
     * Remove extracts of a workbook.
     * @param workbook Workbook the extracts belong to
     * @param languageCode The language
     * @param localeCode The locale
     * @param contentSiteId The site id
     * @param datasourceToBeQuarantined The datasource to be quarantined
     * @return action summary object
     */
    IResult removeExtractForWorkbook(IWorkbook workbook, LanguageCode languageCode, LocaleCode localeCode, Integer contentSiteId, IDatasource datasourceToBeQuarantined);

    /**
     * Remove extracts of a datasource.
     * @param datasource Datasource the extracts belong to
     * @param languageCode The language
     * @param localeCode The locale
     * @param contentSiteId The site id
     * @return action summary object
     */
    IResult removeExtractForDatasource(IDatasource datasource, LanguageCode languageCode, LocaleCode localeCode, Integer contentSiteId);

    /**
     * Update the data in .hyper files by applying actions in `actionBatch`.
     *
     * @param currentUser authenticated user
     * @param datasource datasource record
     * @param sourceArtifacts list of artifacts that need to be applied
     * @param encryptionSecret user secret key
     * @param languageCode preferred language
     * @param localeCode preferred locale
     * @param actionBatch set up of actions and actions need to be run
     * @param operationInfoConsumer to get native session id
     * @return the resulting action and resource summary
     */
    IResult updateHyperDataForDatasource(
            IAuthenticatedUser currentUser,
            IDatasource datasource,
            @Nonnull List<SourceArtifact> sourceArtifacts,
            String encryptionSecret,
            ILanguageCode languageCode,
            ILocaleCode localeCode,
            IHyperDataUpdateActionBatch actionBatch,
            IOperationInfoConsumer operationInfoConsumer);
}

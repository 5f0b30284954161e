package com.elverel.api.rest.publishing;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.web.multipart.MultipartFile;

/**
 * Represents the App Service interface for publishing data to the Rest API.
 */
public interface IRestApiPublishingAppService {
    /**
     * Publishes the workbook represented as a multi-part form stream.
     *
     * @param apiVersion      The version of the API specified in the URL.
     * @param authUser        The authenticated user.
     * @param headers         Map of headers containing unknown key-values.
     * @param packagePart     The file item stream of the uploaded (optionally compressed) "packaged" workbook.
     * @param workbookType    The type of workbook stream.
     * @param workbookName    The name of the workbook to be shown in Tableau Server.
     * @param projectId       The id of the project to publish to.
     * @param description     A description of the contents in the package.
     * @param localeToCompare The locale to compare with the content language.
     * @param overwrite       Whether to overwrite any conflicts or not.
     * @return The workbook limits, if any, that were reached.
     * @throws Exception An exception occurred while publishing.
     */
    TsResponse publishWorkbook(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
             final java.util.Map<String, String> headers, final MultipartFile packagePart,
             final WorkbookType workbookType, final String workbookName, final String projectId,
             final String description, final java.util.Locale localeToCompare, final Boolean overwrite)
            throws Exception;

    /**
     * Publishes the datasource represented as a stream.
     *
     * @param apiVersion            The version of the API specified in the URL.
     * @param authUser              The authenticated user.
     * @param headers               Map of headers containing unknown key-values.
     * @param filePart              The file item stream of the uploaded (optionally compressed) "packaged" datasource file.
     * @param dataSourceType        The type of datasource stream.
     * @param datasourceName        The name of the datasource to be shown in Tableau Server.
     * @param projectId             The id of the project to publish to.
     * @param description           A description of the contents in the package.
     * @param parentContainerId     The parent container id in the case of a published commercial database.
     * @param languageCode          The language to apply on the datasource.
     * @param overwrite             Whether to overwrite any conflicts or not.
     * @return The datasource limits, if any, that were reached.
     * @throws Exception An exception occurred while publishing.
     */
    TsResponse publishDatasource(final RestApiVersion apiVersion, final IAuthenticatedUser authUser,
                                 final java.util.Map<String, String> headers,
                                 final MultipartFile filePart, final DataSourceType dataSourceType,
                                 final String datasourceName, final String projectId, final String description,
                                 final String parentContainerId, final LanguageCode languageCode, final Boolean overwrite)
            throws Exception;
}

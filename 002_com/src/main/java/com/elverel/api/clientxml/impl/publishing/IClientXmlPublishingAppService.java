/*
 * Declares publishing operations for workbooks and datasources; each takes the authenticated user
 * and a language code. Synchronous methods return the published item's view model, async methods
 * return a created-job view model, and every result is wrapped in a JAXBElement. Check methods
 * take an uploaded file instead of publishing parameters.
 */
package com.elverel.api.clientxml.impl.publishing;

import com.elverel.api.clientxml.viewmodels.CreatedJobViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourcePrecheckViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourcePublishCheckViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookPublishCheckViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.publishing.DatasourcePublishingParams;
import com.elverel.domain.publishing.WorkbookPublishingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;

import javax.xml.bind.JAXBElement;

public interface IClientXmlPublishingAppService {

    /**
     * This method and its async twin take the same arguments, and only the result type differs.
     */
    JAXBElement<WorkbookViewModel> publishWorkbook(
            final IAuthenticatedUser authenticatedUser,
            final WorkbookPublishingParams params,
            final LanguageCode language
    ) throws Exception;

    JAXBElement<CreatedJobViewModel> publishWorkbookAsync(
            final IAuthenticatedUser authenticatedUser,
            final WorkbookPublishingParams params,
            final LanguageCode language
    ) throws Exception;

    /**
     * Mirrors the workbook pair, using datasource publishing parameters.
     */
    JAXBElement<DatasourceViewModel> publishDatasource(
            final IAuthenticatedUser authenticatedUser,
            final DatasourcePublishingParams params,
            final LanguageCode language
    ) throws Exception;

    JAXBElement<CreatedJobViewModel> publishDatasourceAsync(
            final IAuthenticatedUser authenticatedUser,
            final DatasourcePublishingParams params,
            final LanguageCode language
    ) throws Exception;

    /**
     * The three check methods declare no checked exception, unlike the publishing methods, so
     * implementations must report failures without throwing checked exceptions.
     */
    JAXBElement<WorkbookPublishCheckViewModel> workbookPublishCheck(
            final IAuthenticatedUser authUser,
            final File uploadedFile,
            final LanguageCode language);

    JAXBElement<DatasourcePublishCheckViewModel> datasourcePublishCheck(
            final IAuthenticatedUser authUser,
            final File uploadedFile,
            final LanguageCode language);

    JAXBElement<DatasourcePrecheckViewModel> datasourcePrecheck(
            final IAuthenticatedUser authUser,
            final File uploadedFile,
            final LanguageCode language);

    /**
     * Takes connection credentials, upload session and names as separate arguments rather than a
     * params object; since most are Strings, a swapped argument still compiles, so callers must
     * keep the order.
     */
    JAXBElement<DatasourceViewModel> updateDSPublish(
            final IAuthenticatedUser authUser,
            final String connectionUsername, final String connectionPassword,
            final String uriToConnect,
            final String loggingId,
            final String uploadSessionId,
            final String datasourceName,
            final Boolean embedPassword,
            final String help,
            final String serverHelp,
            final String uploadedFileName,
            final PublishingClientType publishingClientType,
            final LanguageCode language) throws Exception;

    /**
     * Same arguments as updateDSPublish, though the two help parameters are named helpLogUrl and
     * serverHelpLogUrl here, and the result is a created job.
     */
    JAXBElement<CreatedJobViewModel> updateDSPublishAsync(
            final IAuthenticatedUser authUser,
            final String connectionUsername, final String connectionPassword,
            final String uriToConnect,
            final String loggingId,
            final String uploadSessionId,
            final String datasourceName,
            final Boolean embedPassword,
            final String helpLogUrl,
            final String serverHelpLogUrl,
            final String uploadedFileName,
            final PublishingClientType publishingClientType,
            final LanguageCode language) throws Exception;
}

package com.elverel.domain.publishing.service;

import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.PublishFlowParams;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.List;

/**
 * Protocol: Thread safe
 */
public interface IPublishingService
{
    /**
     * Determines whether or not the datasource we're about to publish affects assets (datasources/workbooks/comments) already published.
     */
    DatasourcePublishCheckResultData datasourcePublishCheck(
            IAuthenticatedUser user,
            File uploadFile,
            String fileName);
    /**
     * Workbook counterpart of datasourcePublishCheck. It takes the same arguments but returns a
     * list of check results. Like datasourcePublishCheck and publishFlow, it declares no checked
     * exception, so failures surface only as unchecked ones. The interface is documented as thread
     * safe, so implementations must not keep per-call state in shared fields.
     */
    List<DatasourcePublishCheckResultData> workbookPublishCheck(
            IAuthenticatedUser user,
            File uploadFile,
            String fileName);
    /**
     * Synchronously update a datasource extract for a given user's site.
     */
    IDatasource updateExtract(IAuthenticatedUser user, UpdateExtractParams params)
            throws Exception;

    /**
     * Let client know the status of update extract job.
     */
    PublishingJobModel updateExtractAsync(IAuthenticatedUser user, UpdateExtractParams params)
            throws Exception;

    /**
     * Synchronously publish a new datasource on the given user's site.
     */
    IDatasource publishDatasource(IAuthenticatedUser user, PublishDatasourceParams params)
            throws Exception;
    /**
     * Asynchronously publish a new datasource asynchronously and report to the client
     * that datasource publishing job was accepted. Set off a Datasource publish job.
     *
     * @return PublishingJobModel report
     */
    PublishingJobModel publishDatasourceAsync(IAuthenticatedUser user, PublishDatasourceParams params)
            throws Exception;

    /**
     * Synchronously publish a new Flow on the given user's site.
     */
    IFlow publishFlow(IAuthenticatedUser user, PublishFlowParams params);

    /**
     * Synchronously publish a new workbook on the given user's site.
     */
    IWorkbook publishWorkbook(IAuthenticatedUser user, PublishWorkbookParams params)
            throws Exception;

    /**
     * Let client know the status of publish workbook job and start the job.
     */
    PublishingJobModel publishWorkbookAsync(IAuthenticatedUser user, PublishWorkbookParams params)
            throws Exception;
}

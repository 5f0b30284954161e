/*
 * Groups the publishing checks and the publish operations for workbooks, datasources, extracts and
 * flows, and delegates each call to one dedicated collaborator. Every publish method except
 * publishFlow turns the request's language code string into a LanguageCode before delegating. The
 * two publish checks ignore the languageCode argument they receive. Synchronous methods return the
 * published content, while the Async variants return a PublishingJobModel from the same
 * operation's publishAsync.
 */
package com.elverel.domain.publishing.service;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.PublishFlowParams;
import com.elverel.domain.content.publishing.IFlowPublishingService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.datasource.IDatasourcePublishCheck;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.datasource.operation.PublishDataSourceOperation;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.publishing.extracts.operation.UpdateExtractOperation;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.publishing.workbook.WorkbookPublishCheck;
import com.elverel.domain.publishing.workbook.operation.PublishWorkbookOperation;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class PublishingService implements IPublishingService
{
    /**
     * Holds the UpdateExtractOperation that serves both updateExtract and updateExtractAsync.
     */
    private final UpdateExtractOperation m_publishExtractOperation;
    private final PublishDataSourceOperation m_publishDataSourceOperation;
    private final PublishWorkbookOperation m_publishWorkbookOperation;
    private final WorkbookPublishCheck m_workbookPublishCheck;
    private final IDatasourcePublishCheck m_datasourcePublishCheck;
    private final IFlowPublishingService m_flowPublishingService;

    @Autowired
    public PublishingService(final UpdateExtractOperation publishExtractOperation,
            final PublishDataSourceOperation publishDataSourceOperation,
            final PublishWorkbookOperation publishWorkbookOperation,
            final IDatasourcePublishCheck datasourcePublishCheck,
            final WorkbookPublishCheck workbookPublishCheck,
                             final IFlowPublishingService flowPublishingService)
    {
        // Each dependency is checked at construction, so a missing one fails at once with a
        // NullPointerException whose message names the parameter, rather than failing on first
        // use.
        m_publishExtractOperation = Objects.requireNonNull(publishExtractOperation, "publishExtractOperation cannot be null.");
        m_publishDataSourceOperation = Objects.requireNonNull(publishDataSourceOperation, "publishDataSourceOperation cannot be null");
        m_publishWorkbookOperation = Objects.requireNonNull(publishWorkbookOperation, "publishWorkbookOperation cannot be null.");
        m_datasourcePublishCheck = Objects.requireNonNull(datasourcePublishCheck, "datasourcePublishCheck cannot be null");
        m_workbookPublishCheck = Objects.requireNonNull(workbookPublishCheck, "workbookPublishCheck cannot be null");
        m_flowPublishingService = Objects.requireNonNull(flowPublishingService, "flowPublishingService cannot be null");
    }

    public DatasourcePublishCheckResultData datasourcePublishCheck(final IAuthenticatedUser user, final File tdsFile,
                                                                   final String languageCode)
    {
        // The languageCode argument is not passed on; the check sees only the user and the tds
        // file.
        return m_datasourcePublishCheck.publishCheck(user, tdsFile);
    }

    public List<DatasourcePublishCheckResultData> workbookPublishCheck(final IAuthenticatedUser user, final File twbFile, final String languageCode)
    {
        // Returns the list produced by the workbook check. As with the datasource check,
        // languageCode is dropped.
        return m_workbookPublishCheck.workbookPublishCheck(user, twbFile);
    }

    public IDatasource updateExtract(final IAuthenticatedUser user, final UpdateExtractParams updateExtractParams) throws Exception
    {
        final LanguageCode language = new LanguageCode(updateExtractParams.getLanguageCode());
        return m_publishExtractOperation.publish(user, updateExtractParams, language);
    }

    /**
     * Shares its operation and language conversion with updateExtract; only the method called and
     * the return type differ.
     */
    public PublishingJobModel updateExtractAsync(final IAuthenticatedUser user, final UpdateExtractParams updateExtractParams)
            throws Exception
    {
        final LanguageCode language = new LanguageCode(updateExtractParams.getLanguageCode());
        return m_publishExtractOperation.publishAsync(user, updateExtractParams, language);
    }

    public IDatasource publishDatasource(final IAuthenticatedUser user, final PublishDatasourceParams publishDatasourceParams) throws Exception
    {
        final LanguageCode language = new LanguageCode(publishDatasourceParams.getLanguageCode());
        return m_publishDataSourceOperation.publish(user, publishDatasourceParams, language);
    }

    /**
     * Mirrors publishDatasource but hands back a job model instead of the published datasource.
     */
    public PublishingJobModel publishDatasourceAsync(final IAuthenticatedUser user, final PublishDatasourceParams publishDatasourceParams)
            throws Exception
    {
        final LanguageCode language = new LanguageCode(publishDatasourceParams.getLanguageCode());
        return m_publishDataSourceOperation.publishAsync(user, publishDatasourceParams, language);
    }

    public IFlow publishFlow(final IAuthenticatedUser user, final PublishFlowParams publishFlowParams)
    {
        // Flow publishing does no language conversion; the params go to the flow publishing
        // service unchanged.
        return m_flowPublishingService.publishFlow(user, publishFlowParams);
    }

    @Override
    public IWorkbook publishWorkbook(final IAuthenticatedUser user, final PublishWorkbookParams publishWorkbookParams) throws Exception
    {
        final LanguageCode language = new LanguageCode(publishWorkbookParams.getLanguageCode());
        return m_publishWorkbookOperation.publish(user, publishWorkbookParams, language);
    }

    /**
     * Returns a job model from publishAsync rather than the workbook, so the caller follows the
     * publish through that model.
     */
    public PublishingJobModel publishWorkbookAsync(final IAuthenticatedUser user, final PublishWorkbookParams publishWorkbookParams)
            throws Exception
    {
        final LanguageCode language = new LanguageCode(publishWorkbookParams.getLanguageCode());
        return m_publishWorkbookOperation.publishAsync(user, publishWorkbookParams, language);
    }
}

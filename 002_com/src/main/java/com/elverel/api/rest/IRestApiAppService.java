/*
 * Declares the operations a REST layer calls to manage projects, data sources, workbooks, views,
 * jobs, extract-refresh tasks and schedules for an authenticated user. Every method receives an
 * IAuthenticatedUser, and most also take a RestApiVersion. Listing methods take paging, filter,
 * sort and field-selection objects. Reads and updates return a TsResponse, deletes return nothing,
 * and content fetches return FileData, ImageData or a File. The interface holds no state and
 * imposes no call order.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiDataExportProperties;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ConnectionType;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.TaskType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FileData;
import com.elverel.domain.ImageData;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.List;
import java.util.UUID;

public interface IRestApiAppService
{
    TsResponse createProject(RestApiVersion apiVersion, IAuthenticatedUser user, String projectName, ProjectType projectType);

    /**
     * Deletes return void and declare no checked exception, so a failure can only reach the caller
     * as an unchecked exception, never as a return value.
     */
    void deleteDatasource(IAuthenticatedUser user, String datasourceId);

    /**
     * The revision is passed as a String, not a number, so any parsing or range check falls to the
     * implementation.
     */
    void deleteDatasourceRevision(IAuthenticatedUser user, String datasourceId, String revision);

    void deleteProject(IAuthenticatedUser user, String projectId);

    void deleteWorkbook(IAuthenticatedUser user, String workbookId);

    void deleteWorkbookRevision(IAuthenticatedUser user, String workbookId, String revision);

    /**
     * Only the non-revision download variants take includeExtract, and the output format is a free
     * String rather than an enum.
     */
    FileData downloadDatasource(IAuthenticatedUser user, String datasourceId, boolean includeExtract, String format);

    FileData downloadDatasourceRevision(IAuthenticatedUser user, String datasourceId, String revision, String format);

    FileData downloadWorkbook(IAuthenticatedUser user, String workbookId, boolean includeExtract, String format);

    FileData downloadWorkbookRevision(IAuthenticatedUser user, String workbookId, String revision, String format);

    /**
     * Unlike getDatasources, the revision listings take only PagingParams, with no version,
     * filter, sort or field selection.
     */
    TsResponse getWorkbookRevisions(IAuthenticatedUser user, String workbookId, PagingParams pagingParams);

    TsResponse getDatasource(RestApiVersion apiVersion, IAuthenticatedUser user, String datasourceId);

    TsResponse getDatasourceConnections(RestApiVersion apiVersion, IAuthenticatedUser user, String datasourceId);

    /**
     * Filtering here uses the parsed RestApiFilterQuery plus a list of sort clauses, whereas
     * getFlowsForUser and getWorkbooksForUser take raw filter Strings.
     */
    TsResponse getDatasources(RestApiVersion apiVersion, IAuthenticatedUser user, PagingParams pagingParams, RestApiFilterQuery filter, List<SortOrderClause> sorts, RestApiFieldsList restApiFieldsList);

    TsResponse getDatasourceRevisions(IAuthenticatedUser user, String datasourceId, PagingParams pagingParams);

    TsResponse getFlowsForUser(RestApiVersion apiVersion, IAuthenticatedUser user, String userId, PagingParams pagingParams, String filter, String sort);

    /**
     * getJob puts the RestApiVersion last, not first, and identifies the job by String, while
     * cancelBackgroundJob uses UUIDs for both site and job.
     */
    TsResponse getJob(IAuthenticatedUser user, String jobId, LanguageCode language, RestApiVersion restApiVersion);

    TsResponse cancelBackgroundJob(IAuthenticatedUser user, UUID siteId, UUID jobId);

    /**
     * The order here is filter, sorts, paging, fields, which differs from getDatasources (paging
     * first). The types differ, so the compiler rejects a swapped call.
     */
    TsResponse getBackgroundJobs(RestApiVersion apiVersion, IAuthenticatedUser user, UUID siteId, RestApiFilterQuery filter, List<SortOrderClause> sorts, PagingParams pagingParams, RestApiFieldsList fields);

    TsResponse getProjects(RestApiVersion apiVersion, IAuthenticatedUser user, RestApiFilterQuery filter, List<SortOrderClause> sorts, PagingParams pagingParams, RestApiFieldsList fields);

    TsResponse getExtractRefreshTasks(RestApiVersion apiVersion, IAuthenticatedUser user);

    TsResponse getExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser user, String taskId);

    void deleteExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser user, String taskId);

    TsResponse runExtractRefreshTask(RestApiVersion apiVersion, IAuthenticatedUser user, String taskId);

    /**
     * The TaskType carries the new state, and taskId selects which task to change.
     */
    TsResponse updateTaskState(RestApiVersion apiVersion, IAuthenticatedUser user, String taskId, TaskType taskType);

    TsResponse getWorkbookViews(RestApiVersion apiVersion, IAuthenticatedUser user, String workbookId, String showTab);

    ImageData getViewPreviewImage(IAuthenticatedUser user, String workbookId, String viewId);

    /**
     * Returns a java.io.File rather than FileData. The language argument is separate from the
     * export properties object.
     */
    File getViewData(IAuthenticatedUser user, String viewId, LanguageCode vizQlServerLanguage, RestApiDataExportProperties restApiDataExportProperties);

    /**
     * siteId is a String here, though background-job methods take the site as a UUID.
     */
    TsResponse getViews(RestApiVersion apiVersion, IAuthenticatedUser user, String siteId, RestApiFilterQuery filter, List<SortOrderClause> sorts, PagingParams pagingParams, RestApiFieldsList restApiFieldsList);

    /**
     * includeUsageStatistics is a boxed Boolean, so callers may pass null as well as true or
     * false.
     */
    TsResponse getView(RestApiVersion apiVersion, IAuthenticatedUser user, Boolean includeUsageStatistics, String viewId, RestApiFieldsList restApiFieldsList);

    TsResponse getWorkbook(RestApiVersion apiVersion, IAuthenticatedUser user, String workbookId);

    ImageData getWorkbookPreviewImage(IAuthenticatedUser user, String workbookId);

    /**
     * Despite its name, workbook is a String identifier like the workbookId parameters elsewhere.
     */
    TsResponse getWorkbookConnections(RestApiVersion apiVersion, IAuthenticatedUser user, String workbook);

    TsResponse getWorkbooksForUser(RestApiVersion apiVersion, IAuthenticatedUser user, String userId, PagingParams pagingParams, String filter);

    /**
     * Unlike the other listing methods, it takes an extra filterCategory String alongside the
     * structured filter.
     */
    TsResponse getWorkbooks(RestApiVersion apiVersion, IAuthenticatedUser user, RestApiFilterQuery filter, List<SortOrderClause> sorts, PagingParams pagingParams, RestApiFieldsList restApiFieldsList, String filterCategory);

    TsResponse updateDatasource(RestApiVersion apiVersion, IAuthenticatedUser authenticatedUser, String datasourceId, DataSourceType datasourceType);

    TsResponse refreshDatasource(RestApiVersion apiVersion, IAuthenticatedUser user, String datasourceId);

    TsResponse updateDatasourceConnection(RestApiVersion apiVersion, IAuthenticatedUser user, String datasourceId, String connectionId, ConnectionType connectionType);

    /**
     * encrypt is a boxed Boolean and may be null, unlike the primitive includeAllViews in
     * createWorkbookExtract.
     */
    TsResponse createDatasourceExtract(RestApiVersion apiVersion, IAuthenticatedUser user, String datasourceId, Boolean encrypt);

    TsResponse updateWorkbook(RestApiVersion apiVersion, IAuthenticatedUser user, String workbookId, WorkbookType workbookType);

    TsResponse refreshWorkbook(RestApiVersion apiVersion, IAuthenticatedUser user, String workbookId);

    TsResponse updateWorkbookConnection(RestApiVersion apiVersion, IAuthenticatedUser user, String workbookId, String connectionId, ConnectionType connectionType);

    /**
     * viewIds and the primitive includeAllViews are passed together, so callers supply both even
     * when one makes the other irrelevant.
     */
    TsResponse createWorkbookExtract(RestApiVersion apiVersion, IAuthenticatedUser user, String workbookId, List<String> viewIds, boolean includeAllViews, Boolean encrypt);

    TsResponse updateProject(RestApiVersion apiVersion, IAuthenticatedUser user, String projectId, String projectName, ProjectType projectType);

    TsResponse getServerInfo(RestApiVersion apiVersion, IAuthenticatedUser user);

    /**
     * Of the three add-to-schedule methods, only this one takes a subscription language.
     */
    TsResponse addWorkbookToSchedule(RestApiVersion apiVersion, IAuthenticatedUser user, String scheduleId, TaskType taskType, LanguageCode subscriptionLanguage);

    TsResponse addFlowToSchedule(RestApiVersion apiVersion, IAuthenticatedUser user, String scheduleId, TaskType taskType);

    TsResponse addDatasourceToSchedule(RestApiVersion apiVersion, IAuthenticatedUser user, String scheduleId, TaskType taskType);

    /**
     * Takes only the user, with no version or target identifier.
     */
    TsResponse scheduleExtractConsistencyCheck(IAuthenticatedUser user);

    void deleteExtractForDatasource(RestApiVersion apiVersion, IAuthenticatedUser user, String datasourceId);

    /**
     * The workbook variant takes a list of view identifiers, while the data-source variant removes
     * by a single identifier.
     */
    void deleteExtractsForWorkbook(RestApiVersion apiVersion, IAuthenticatedUser user, String workbookId, List<String> views);

    TsResponse getPersonalSpace(RestApiVersion apiVersion, IAuthenticatedUser user);

    /**
     * The only method that declares a checked exception, so callers must handle or rethrow
     * Exception. Its user parameter comes before apiVersion, the reverse of most methods here.
     */
    TsResponse publishSamplesOrThrow(IAuthenticatedUser adminUser, RestApiVersion apiVersion, String projectId) throws Exception;

}

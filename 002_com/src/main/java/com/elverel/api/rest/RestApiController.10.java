package com.elverel.api.rest;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.util.PublishingFileType;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.webhooks.IRestApiTagService;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.api.throttling.ConcurrencyThrottledAspect;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.FileData;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.UUID;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * All routes sit under the {apiVersion} path segment and can answer in XML or JSON, both in UTF-8.
 */
@RestController
@RequestMapping(value = "/{apiVersion}", produces = { "application/xml;charset=utf-8", "application/json;charset=utf-8" })
public class RestApiController {

    private final Logger m_logger = LoggerFactory.getLogger(RestApiController.class);
    private final IRestApiAppService m_restApiAppService;
    private final IRestApiTagService m_restApiTagService;
    private final IRemoteIP m_remoteIP;
    private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;
    // Null until the first throttled download; afterwards it holds the ConcurrencyThrottled
    // annotation read from downloadDatasource. Two first calls racing may both do the lookup and
    // both store the annotation they read.
    private static Annotation ajc$anno$27;

    // Returns server info wrapped with the requested version; the second argument to getServerInfo
    // is passed as null.
    static final IRestApiResponse doSwagger_aroundBody0(
            RestApiController controller,
            RestApiVersion apiVersion,
            JoinPoint point) {
        TsResponse response = controller.m_restApiAppService.getServerInfo(apiVersion, null);
        controller.m_logger.debug("I GOT TO SWAGGER now what");
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // ---------------Tags methods

    static final IRestApiResponse addTagsToDatasource_aroundBody2(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // tsRequest must be non-null; a request without a body fails here with
        // NullPointerException before the tag service is reached. The same holds for every method
        // that reads from tsRequest.
        TsResponse response = controller.m_restApiTagService.addTagsToDatasource(
                authenticatedUser,
                datasourceLuid,
                tsRequest.getTags());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addTagsToView_aroundBody4(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String viewLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        TsResponse response = controller.m_restApiTagService.addTagsToView(
                authenticatedUser,
                viewLuid,
                tsRequest.getTags());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addTagsToWorkbook_aroundBody6(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        TsResponse response = controller.m_restApiTagService.addTagsToWorkbook(
                authenticatedUser,
                workbookLuid,
                tsRequest.getTags());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addTagsToMetric_aroundBody8(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String metricLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        TsResponse response = controller.m_restApiTagService.addTagsToMetric(
                authenticatedUser,
                metricLuid,
                tsRequest.getTags());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addTagsToFlow_aroundBody10(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String flowLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        TsResponse response = controller.m_restApiTagService.addTagsToFlow(
                authenticatedUser,
                flowLuid,
                tsRequest.getTags());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addTagsToDatabase_aroundBody12(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String databaseLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        TsResponse response = controller.m_restApiTagService.addTagsToDatabase(
                authenticatedUser,
                databaseLuid,
                tsRequest.getTags());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addTagsToTable_aroundBody14(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String tableLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        TsResponse response = controller.m_restApiTagService.addTagsToTable(
                authenticatedUser,
                tableLuid,
                tsRequest.getTags());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addTagsToColumn_aroundBody16(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String columnLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        TsResponse response = controller.m_restApiTagService.addTagsToColumn(
                authenticatedUser,
                columnLuid,
                tsRequest.getTags());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse batchCreateTags_aroundBody18(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            TsRequest tsRequest,
            JoinPoint point) {
        // Batch tagging reads getTagBatch rather than getTags. The batch carries its own targets,
        // so no LUID comes from the path.
        TsResponse response = controller.m_restApiTagService.batchCreateTags(
                authenticatedUser,
                tsRequest.getTagBatch());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addWorkbookToSchedule_aroundBody20(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String scheduleLuid,
            TsRequest tsRequest,
            LanguageCode languageCode,
            JoinPoint point) {
        // Only workbook scheduling forwards the request's LanguageCode. Datasource scheduling
        // passes the task alone.
        TsResponse response = controller.m_restApiAppService.addWorkbookToSchedule(
                apiVersion,
                authenticatedUser,
                scheduleLuid,
                tsRequest.getTask(),
                languageCode);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse addDatasourceToSchedule_aroundBody22(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String scheduleLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Both schedule endpoints take the task from the request body; scheduleLuid comes from the
        // path.
        TsResponse response = controller.m_restApiAppService.addDatasourceToSchedule(
                apiVersion,
                authenticatedUser,
                scheduleLuid,
                tsRequest.getTask());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse createProject_aroundBody24(
            RestApiController controller,
            RestApiVersion apiVersion,
            TsRequest tsRequest,
            IAuthenticatedUser authenticatedUser,
            String publishSamples,
            HttpServletResponse httpServletResponse,
            String siteLuid,
            JoinPoint point) {
        TsResponse response = controller.m_restApiAppService.createProject(
                apiVersion,
                authenticatedUser,
                publishSamples,
                tsRequest.getProject());
        // The Location path is built from the created project's id, so it can only be formed after
        // createProject returns. response.getProject() must be non-null. With version name N, site
        // S and project P the header reads /api/N/sites/S/projects/P.
        String location = String.format("/api/%s/sites/%s/projects/%s", apiVersion.getName(), siteLuid, response.getProject().getId());
        // The header is set before the body is wrapped and returned, so it is in place before the
        // response is written.
        httpServletResponse.setHeader("Location", location);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final void deleteDatasource_aroundBody26(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            JoinPoint point) {
        controller.m_restApiAppService.deleteDatasource(authenticatedUser, datasourceLuid);
    }

    static final void deleteDatasourceRevision_aroundBody28(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            String revisionNumber,
            JoinPoint point) {
        controller.m_restApiAppService.deleteDatasourceRevision(authenticatedUser, datasourceLuid, revisionNumber);
    }

    static final void deleteProject_aroundBody30(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String projectLuid,
            JoinPoint point) {
        controller.m_restApiAppService.deleteProject(authenticatedUser, projectLuid);
    }

    static final void deleteTagFromDatasource_aroundBody32(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            String tagName,
            JoinPoint point) {
        controller.m_restApiTagService.deleteTagFromDatasource(authenticatedUser, datasourceLuid, tagName);
    }

    static final void deleteTagFromView_aroundBody34(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String viewLuid,
            String tagName,
            JoinPoint point) {
        controller.m_restApiTagService.deleteTagFromView(authenticatedUser, viewLuid, tagName);
    }

    static final void deleteTagFromWorkbook_aroundBody36(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String tagName,
            JoinPoint point) {
        controller.m_restApiTagService.deleteTagFromWorkbook(authenticatedUser, workbookLuid, tagName);
    }

    static final void deleteTagFromMetric_aroundBody38(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String metricLuid,
            String tagName,
            JoinPoint point) {
        controller.m_restApiTagService.deleteTagFromMetric(authenticatedUser, metricLuid, tagName);
    }

    static final void deleteTagFromFlow_aroundBody40(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String flowLuid,
            String tagName,
            JoinPoint point) {
        controller.m_restApiTagService.deleteTagFromFlow(authenticatedUser, flowLuid, tagName);
    }

    static final void deleteTagFromDatabase_aroundBody42(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String databaseLuid,
            String tagName,
            JoinPoint point) {
        controller.m_restApiTagService.deleteTagFromDatabase(authenticatedUser, databaseLuid, tagName);
    }

    static final void deleteTagFromTable_aroundBody44(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String tableLuid,
            String tagName,
            JoinPoint point) {
        controller.m_restApiTagService.deleteTagFromTable(authenticatedUser, tableLuid, tagName);
    }

    static final void batchDeleteTags_aroundBody46(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            TsRequest tsRequest,
            JoinPoint point) {
        // Like batchCreateTags, this reads getTagBatch, so targets come from the body rather than
        // the path.
        controller.m_restApiTagService.batchDeleteTags(authenticatedUser, tsRequest.getTagBatch());
    }

    static final void deleteTagFromColumn_aroundBody48(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String columnLuid,
            String tagName,
            JoinPoint point) {
        controller.m_restApiTagService.deleteTagFromColumn(authenticatedUser, columnLuid, tagName);
    }

    static final void deleteWorkbook_aroundBody50(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            JoinPoint point) {
        controller.m_restApiAppService.deleteWorkbook(authenticatedUser, workbookLuid);
    }

    static final void deleteWorkbookRevision_aroundBody52(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String revisionNumber,
            JoinPoint point) {
        controller.m_restApiAppService.deleteWorkbookRevision(authenticatedUser, workbookLuid, revisionNumber);
    }

    static final void downloadDatasource_aroundBody54(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            boolean includeExtract,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // The server URL is derived from this request through IRemoteIP and passed to the service
        // with the download. The same step precedes every download and revision download.
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        FileData fileData = controller.m_restApiAppService.downloadDatasource(
                authenticatedUser,
                datasourceLuid,
                includeExtract,
                serverUrl);
        // Datasource downloads, current or by revision, use the PublishingFileType.TDSX extension.
        // Workbook downloads use TWBX.
        controller.setDownloadHeaders(httpServletResponse, fileData, PublishingFileType.TDSX.getExtension(), "tableau_datasource");
    }

    // Runs the datasource download through the concurrency throttle declared on downloadDatasource.
    static final void downloadDatasource_aroundBody56(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            boolean includeExtract,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // The outer try turns any Throwable into an unchecked throw, because this method declares
        // no checked exceptions. That includes the reflective lookup, the throttle aspect and the
        // download body run inside it.
        try {
            ConcurrencyThrottledAspect aspect = ConcurrencyThrottledAspect.aspectOf();
            // The eight slots follow this method's parameter order, controller first and join
            // point last. Adding or reordering a parameter means changing the array size and every
            // index together.
            Object[] arguments = new Object[8];
            arguments[0] = controller;
            arguments[1] = apiVersion;
            arguments[2] = authenticatedUser;
            arguments[3] = datasourceLuid;
            // The array holds only objects, so the primitive includeExtract is boxed before it
            // goes in.
            arguments[4] = Conversions.booleanObject(includeExtract);
            arguments[5] = httpServletRequest;
            arguments[6] = httpServletResponse;
            arguments[7] = point;
            AroundClosure closure;
            ProceedingJoinPoint proceedingPoint = (closure = new RestApiController$AjcClosure55(arguments))
                    .linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$27;
            // The annotation is read reflectively from downloadDatasource only on first use, then
            // cached in ajc$anno$27. The lookup names the exact parameter list, including
            // primitive boolean.class. If that method's signature changes, getDeclaredMethod
            // throws NoSuchMethodException and every throttled download fails through rethrow$.
            if (annotation == null) {
                annotation = RestApiController.class
                        .getDeclaredMethod("downloadDatasource", RestApiVersion.class, IAuthenticatedUser.class,
                                String.class, boolean.class, HttpServletRequest.class, HttpServletResponse.class)
                        .getAnnotation(ConcurrencyThrottled.class);
                ajc$anno$27 = annotation;
            }
            // If downloadDatasource carries no ConcurrencyThrottled, annotation stays null. The
            // cache is then never filled, the lookup repeats on every call, and null is handed to
            // the aspect.
            ConcurrencyThrottled throttled = (ConcurrencyThrottled) annotation;
            // The closure is unlinked on both the normal and the exceptional path. It therefore
            // never stays linked once this call returns or throws.
            try {
                aspect.executeWithConcurrencyThrottling(proceedingPoint, throttled);
                closure.unlink();
                return;
            } catch (Throwable e) {
                closure.unlink();
                // The original Throwable is rethrown unchanged so the outer catch sees the same
                // failure the aspect raised.
                throw e;
            }
        } catch (Throwable thrown) {
            // rethrow$ yields the throwable to throw. Writing it as "throw" lets the method end
            // without a return on this path.
            throw rethrow$(thrown);
        }
    }

    static final void downloadDatasourceRevision_aroundBody58(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            String revisionNumber,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        FileData fileData = controller.m_restApiAppService.downloadDatasourceRevision(
                authenticatedUser,
                datasourceLuid,
                revisionNumber,
                serverUrl);
        controller.setDownloadHeaders(httpServletResponse, fileData, PublishingFileType.TDSX.getExtension(), "tableau_datasource");
    }

    static final void downloadWorkbook_aroundBody60(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            boolean includeExtract,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        FileData fileData = controller.m_restApiAppService.downloadWorkbook(
                authenticatedUser,
                workbookLuid,
                includeExtract,
                serverUrl);
        // fileData must be non-null here; a null result from the service fails at getFilename
        // before any headers are set.
        controller.m_logger.debug("Sending file {}", fileData.getFilename());
        controller.setDownloadHeaders(httpServletResponse, fileData, PublishingFileType.TWBX.getExtension(), "tableau_workbook");
    }

    static final void downloadWorkbookRevision_aroundBody62(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String revisionNumber,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        FileData fileData = controller.m_restApiAppService.downloadWorkbookRevision(
                authenticatedUser,
                workbookLuid,
                revisionNumber,
                serverUrl);
        // Revision downloads take revisionNumber as a string and have no includeExtract choice.
        controller.setDownloadHeaders(httpServletResponse, fileData, PublishingFileType.TWBX.getExtension(), "tableau_workbook");
    }

    static final IRestApiResponse getWorkbookRevisions_aroundBody64(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            PagingParams pagingParams,
            JoinPoint point) {
        TsResponse response = controller.m_restApiAppService.getWorkbookRevisions(
                authenticatedUser,
                workbookLuid,
                pagingParams);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getDatasource_aroundBody66(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            JoinPoint point) {
        // getDatasource and getDatasourceConnections pass apiVersion to the service; the revision
        // listings do not.
        TsResponse response = controller.m_restApiAppService.getDatasource(apiVersion, authenticatedUser, datasourceLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getDatasourceConnections_aroundBody68(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            JoinPoint point) {
        TsResponse response = controller.m_restApiAppService.getDatasourceConnections(apiVersion, authenticatedUser, datasourceLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getDatasourceRevisions_aroundBody70(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            PagingParams pagingParams,
            JoinPoint point) {
        // Paging for revision listings is forwarded as given; no filter, sort or field list
        // applies.
        TsResponse response = controller.m_restApiAppService.getDatasourceRevisions(
                authenticatedUser,
                datasourceLuid,
                pagingParams);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getDatasources_aroundBody72(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams,
            RestApiFilterQuery filterQuery,
            List sortClauses,
            RestApiFieldsList fieldsList,
            JoinPoint point) {
        // Paging comes before filter and sort here, the reverse of getProjects and
        // getBackgroundJobs.
        TsResponse response = controller.m_restApiAppService.getDatasources(
                apiVersion,
                authenticatedUser,
                pagingParams,
                filterQuery,
                sortClauses,
                fieldsList);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getJob_aroundBody74(
            RestApiController controller,
            RestApiVersion apiVersion,
            LanguageCode languageCode,
            IAuthenticatedUser authenticatedUser,
            String jobLuid,
            JoinPoint point) {
        // The service expects user, job, language, then version, unlike the order of this method's
        // parameters.
        TsResponse response = controller.m_restApiAppService.getJob(authenticatedUser, jobLuid, languageCode, apiVersion);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse cancelJob_aroundBody76(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String siteLuid,
            String jobLuid,
            JoinPoint point) {
        // Both LUIDs are parsed here, before the service is called. A malformed siteLuid or
        // jobLuid makes UUID.fromString throw IllegalArgumentException, and nothing is cancelled.
        // Most other endpoints pass LUIDs to the services as plain strings.
        TsResponse response = controller.m_restApiAppService.cancelBackgroundJob(
                authenticatedUser,
                UUID.fromString(siteLuid),
                UUID.fromString(jobLuid));
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getBackgroundJobs_aroundBody78(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String siteLuid,
            PagingParams pagingParams,
            RestApiFilterQuery filterQuery,
            List sortClauses,
            RestApiFieldsList fieldsList,
            JoinPoint point) {
        // The service takes filter and sort before paging, unlike getDatasources. Keep this
        // argument order when editing, since swapping PagingParams and the filter does not compile
        // only if their types differ.
        TsResponse response = controller.m_restApiAppService.getBackgroundJobs(
                apiVersion,
                authenticatedUser,
                UUID.fromString(siteLuid),
                filterQuery,
                sortClauses,
                pagingParams,
                fieldsList);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getProjects_aroundBody80(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams,
            RestApiFilterQuery filterQuery,
            List sortClauses,
            RestApiFieldsList fieldsList,
            JoinPoint point) {
        // Same argument order as getBackgroundJobs: filter, sort, paging, fields.
        TsResponse response = controller.m_restApiAppService.getProjects(
                apiVersion,
                authenticatedUser,
                filterQuery,
                sortClauses,
                pagingParams,
                fieldsList);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getExtractRefreshTasks_aroundBody82(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            JoinPoint point) {
        TsResponse response = controller.m_restApiAppService.getExtractRefreshTasks(apiVersion, authenticatedUser);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getDataAccelerationTasks_aroundBody84(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            JoinPoint point) {
        // Data acceleration tasks come from their own service, not from m_restApiAppService.
        TsResponse response = controller.m_restApiDataAccelerationAppService.getDataAccelerationTasks(apiVersion, authenticatedUser);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse getExtractRefreshTask_aroundBody86(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String taskLuid,
            JoinPoint point) {
        // A single task is looked up by taskLuid as a plain string; no UUID parsing happens here.
        TsResponse response = controller.m_restApiAppService.getExtractRefreshTask(apiVersion, authenticatedUser, taskLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    static final IRestApiResponse updateExtractRefresh_aroundBody88(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String taskLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // The POST body is accepted but only taskLuid reaches the service, which runs the task
        // now.
        TsResponse response = controller.m_restApiAppService.runExtractRefreshTask(apiVersion, authenticatedUser, taskLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }
}

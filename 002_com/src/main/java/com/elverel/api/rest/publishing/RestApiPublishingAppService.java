/*
 * Publishes data sources and workbooks through the REST API. Each public entry point turns the
 * request payload into a mutable parameter map. It saves any multipart body to a temp file,
 * resolves the publishing resource and target project, and checks the file type and flags. It then
 * either calls the publishing service inline and builds a full content response, or queues the
 * same work on the async job service and returns a job response. Only the inline paths map domain
 * exceptions to REST errors. Uploaded session files are deleted only after a successful publish,
 * and temp files are passed to the publishing params for deletion.
 */
package com.elverel.api.rest.publishing;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.content.CoreContentTypes;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.RestApiPublishingHelper;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.PublishingFileType;
import com.elverel.api.rest.util.PublishingResource;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiJobType;
import com.elverel.api.rest.util.RestApiParser;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.asyncjobs.IAsyncJobService;
import com.elverel.domain.asyncjobs.IAsyncWorker;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingConnectionCheckException;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.publishing.RefreshScheduleParams;
import com.elverel.domain.publishing.UpdateExtractMode;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.extracts.UpdateExtractParams;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.publishing.shared.PermissionsXmlParser;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.web.utils.SimpleParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring component whose collaborators are all constructor-injected final fields, so the instance
 * keeps no per-request state and each request's data travels only through method arguments and the
 * local parameter maps.
 */
@Component
public class RestApiPublishingAppService implements IRestApiPublishingAppService
{
    private final IAppConfig m_app;
    private final IFileUploadService m_fileUploadService;
    private final RestApiHelper m_restApiHelper;
    private final RestApiParser m_restApiParser;
    private final RestApiPublishingHelper m_publishingHelper;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final IAsyncJobService m_asyncJobService;
    private final ITagService m_tagService;
    private final PermissionsXmlParser m_permissionsXmlParser;
    private final IPublishingService m_publishingService;
    private final IDataConnectionService m_dataConnectionService;
    private final IAdminService m_adminService;
    private final IUrlBuilder m_urlBuilder;
    private final IFeatureActivationService m_featureActivationService;
    private final Logger m_logger = LoggerFactory.getLogger(RestApiPublishingAppService.class);

    /**
     * Plain field assignment with no checks, so a missing collaborator only shows up when a method
     * that uses it runs.
     */
    @Autowired
    public RestApiPublishingAppService(
        IAppConfig app,
        IFileUploadService fileUploadService,
        RestApiHelper restApiHelper,
        RestApiParser restApiParser,
        RestApiPublishingHelper publishingHelper,
        ISiteService siteService,
        IUserService userService,
        IWorkbookService workbookService,
        IAsyncJobService asyncJobService,
        ITagService tagService,
        PermissionsXmlParser permissionsXmlParser,
        IPublishingService publishingService,
        IDataConnectionService dataConnectionService,
        IAdminService adminService,
        IUrlBuilder urlBuilder,
        IFeatureActivationService featureActivationService)
    {
        m_app = app;
        m_fileUploadService = fileUploadService;
        m_restApiHelper = restApiHelper;
        m_restApiParser = restApiParser;
        m_publishingHelper = publishingHelper;
        m_siteService = siteService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_asyncJobService = asyncJobService;
        m_tagService = tagService;
        m_permissionsXmlParser = permissionsXmlParser;
        m_publishingService = publishingService;
        m_dataConnectionService = dataConnectionService;
        m_adminService = adminService;
        m_urlBuilder = urlBuilder;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Order matters here: the payload map is built first, then the temp file is written, which
     * records "originalFilename" in options before getPublishingResource reads it. After the
     * project lookup, the resource extension must map to a DATASOURCE file type or the request
     * fails with 400. The overwrite and append flags are then folded into the map, and the call is
     * dispatched to the async or inline path with identical inputs.
     */
    @Override
    public TsResponse publishDatasource(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authUser,
        Map<String, String> options,
        MultipartFile multipartFile,
        DataSourceType datasourcePayload,
        String uploadSessionId,
        String datasourceType,
        String overwrite,
        String appendString,
        LanguageCode languageCode,
        Boolean asJob
    )
        throws Exception
    {
        // This map is mutated below and read back by key later, both by
        // translateToPublishDatasourceParams and by getUpdateExtractParams.
        final Map<String, Object> parameters = m_restApiParser.getDatasourceParameters(datasourcePayload);
        // Returns null when there is no multipart body, which is the upload-session path; the null
        // is still passed on and validated together with the session id and type.
        final File file = createTempFileIfNecessary(multipartFile, options);
        RestApiUtils.validatePublishingParameter(file, uploadSessionId, datasourceType);
        final PublishingResource publishingResource = m_publishingHelper.getPublishingResource(authUser, file, options.get("originalFilename"), uploadSessionId, datasourceType);
        IProject project;
        try
        {
            // A permission failure on the project lookup becomes a 403 naming the user and the
            // resource, rather than propagating as a domain exception.
            project = m_restApiHelper.getProject(authUser, (String)parameters.get("project_luid"));
        }
        catch(PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED, "errors.publishing.unauthorized", e, authUser.getName(), publishingResource.getName());
        }

        // fromString can return null for an unrecognised extension; that case, like a workbook
        // extension, falls through to the 400 at the end.
        final PublishingFileType publishingFileType = PublishingFileType.fromString(publishingResource.getExtension());
        if (publishingFileType != null && publishingFileType.getContentType() == ContentType.DATASOURCE)
        {
            // Stored as a string because SimpleParams reads it back with getInteger("project_id",
            // null) when the builder is filled.
            parameters.put("project_id", Integer.toString(project.getId()));
            // The file path is stored under the file type's own key;
            // translateToPublishDatasourceParams later looks up paths under "tds", "hyper" and
            // "tde".
            parameters.put(publishingFileType.getFileType(), publishingResource.getFilePath());
            // Only a TDSX package sets include-files to true; every other data source type sets it
            // to false.
            parameters.put("include-files", Boolean.toString(publishingFileType == PublishingFileType.TDSX));
            // The flag is stored inverted: overwrite "true" gives no_overwrite "false", and an
            // absent value defaults to false, so no_overwrite becomes "true".
            final boolean allowOverwrite = m_publishingHelper.getBooleanParameter("overwrite", overwrite, false);
            parameters.put("no_overwrite", BooleanUtils.negate(allowOverwrite).toString());
            // Credentials are added into the same map, so they travel with every other parameter
            // into the publish params.
            m_publishingHelper.addConnectionCredentials(parameters);
            final boolean append = m_publishingHelper.getBooleanParameter("append", appendString, false);
            // Recorded before the flag checks below, so requests rejected with 400 still carry the
            // async and append attributes.
            enrichNewRelicMonitoring(asJob, append);
            // Append and overwrite are mutually exclusive, and this check runs before the
            // file-type check. Sending both as true yields this error even for a file type that
            // cannot append.
            if (append && allowOverwrite)
            {
                throw new BadRequestRestException("The append and overwrite parameters cannot both be true", RestApiErrorResponseCode.CANNOT_OVERWRITE_AND_APPEND_DATASOURCE, "errors.publishing.cannot_overwrite_and_append_datasource");
            }
            else if (append && !publishingFileType.canAppend())
            {
                throw new BadRequestRestException(String.format("Invalid file to append to a datasource: '%s'.", publishingResource.getFilePath()), RestApiErrorResponseCode.INVALID_APPEND_TO_DATASOURCE_FILE_TYPE, "errors.publishing.invalid_datasource_append_file_type");
            }
            // An empty string is treated as unset, so the key stays absent and the encryption
            // translation later sees null.
            if (!Strings.isNullOrEmpty(datasourcePayload.getEncryptExtracts()))
            {
                parameters.put("encrypt_extracts", datasourcePayload.getEncryptExtracts());
            }

            // The payload value is a boxed Boolean; when it is null the key is left out, and
            // Boolean.parseBoolean on the missing value later yields false.
            if (datasourcePayload.isUseRemoteQueryAgent() != null)
            {
                parameters.put("use_remote_query_agent", datasourcePayload.isUseRemoteQueryAgent().toString());
            }

            if (!Strings.isNullOrEmpty(datasourcePayload.getParentType()))
            {
                parameters.put("parent_type", datasourcePayload.getParentType());
            }

            m_logger.debug("Finished parsing parameters");
            // The async branch returns as soon as the job is queued; the inline branch returns
            // only after the publish finishes and the response is built.
            if (asJob)
            {
                return this.publishDatasourceAsync(restApiVersion, authUser, options, datasourcePayload, uploadSessionId, languageCode, file, parameters, publishingResource, project, append);
            }
            else
            {
                return this.publishDatasourceSync(restApiVersion, authUser, options, datasourcePayload, uploadSessionId, languageCode, file, parameters, publishingResource, project, append);
            }
        }
        else
        {
            throw new BadRequestRestException(String.format("Invalid file to publish as a datasource: '%s'.", publishingResource.getFilePath()), RestApiErrorResponseCode.INVALID_DATASOURCE_ATTACHMENT, "errors.publishing.invalid_datasource_attachment");
        }
    }

    /**
     * Runs publishDatasourceInternal inline and maps each known domain failure to a REST error
     * with its own code and message key. The generic Exception catch must stay last, because Java
     * rejects a subclass catch placed after it. On success it removes any upload-session file. It
     * then tries to build a web page URL and returns the data source response.
     */
    private TsResponse publishDatasourceSync(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authUser,
        Map<String, String> options,
        DataSourceType datasourcePayload,
        String uploadSessionId,
        LanguageCode languageCode,
        File file,
        Map<String, Object> parameters,
        PublishingResource publishingResource,
        IProject project,
        boolean append
    )
        throws Exception
    {
        // The site is fetched before publishing because the storage-quota handler needs its luid
        // and quota for the error message.
        ISite site = m_siteService.getSite(authUser);
        IDatasource datasource;
        try
        {
            datasource = publishDatasourceInternal(restApiVersion, authUser, options, datasourcePayload, languageCode, file, parameters, publishingResource, project, append);
        }
        catch(UserCannotSeeException | PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED, "errors.publishing.unauthorized", e, authUser.getName(), publishingResource.getName());
        }
        catch(NotFoundException e)
        {
            // Reports a 404 using the requested "name" parameter, since no data source object
            // exists at this point.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.DATASOURCE_NOT_FOUND, "errors.resource_not_found.detail.datasource", e, parameters.get("name"));
        }
        catch(PublishingConnectionCheckException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED, "errors.publish.datasource.connection_check", e, parameters.get("name"));
        }
        catch(PublishingOverwriteException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED, "errors.publishing.cannot_overwrite_datasource", e, parameters.get("name"));
        }
        catch(PublishingPermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED, "errors.publishing.unauthorized", e, authUser.getName(), publishingResource.getName());
        }
        catch(StorageQuotaException e)
        {
            // The remaining quota is queried only after the failure. The message receives the
            // resource name, file size, site luid, remaining storage and site quota, all rendered
            // as strings.
            final long storageRemaining = m_siteService.getRemainingSiteQuota(authUser, authUser.getSiteId(), 0, 0);
            throw new ForbiddenRestException(RestApiErrorResponseCode.INSUFFICIENT_SITE_STORAGE_REMAINING, "errors.publishing.storage_quota_exceeded.message", "errors.publishing.insufficient_site_storage_remaining", e,
                                             publishingResource.getName(), Long.toString(publishingResource.getFileSize()), site.getLuid(), Long.toString(storageRemaining), Long.toString(site.getStorageQuota()));
        }
        catch(ExtractEncryptionApiException e)
        {
            throw RestApiUtils.convertExtractEncryptionApiPublishingException(e, false, publishingResource.getName());
        }
        catch(Exception e)
        {
            // Any failure not listed above goes through the shared generic translation, with the
            // resource name for context.
            throw ErrorHandler.translateGenericException(e, publishingResource.getName());
        }

        // Only resources taken from an upload session are deleted here; a direct multipart temp
        // file is already handed to the publish params as the file to delete.
        if (publishingResource.getFileSource() == PublishingResource.PublishSource.FILE_UPLOAD)
        {
            m_logger.debug(String.format("Deleting the existing file upload '%s' after publish", uploadSessionId));
            m_fileUploadService.deleteByOwnerAndUploadId(authUser, publishingResource.getName());
        }

        // The URL is optional: when the lookup fails or returns no id, the response is built with
        // a null URL instead of failing a publish that has already succeeded.
        String webpageUrl = null;
        try
        {
            Integer id = m_dataConnectionService.getUnifiedDataConnectionIdFromPublishedDatasourceId(datasource.getId());
            webpageUrl = id == null ? null : m_urlBuilder.createAbsoluteDatasourceUrl(site, id);
        }
        catch(Exception e)
        {
            m_logger.debug("error getting Unified Data Connection ID for webpageurl: {}", e.getMessage());
        }

        return CoreContentTypes.createDatasourceResponse(restApiVersion, datasource, project, authUser.getUser(), webpageUrl, m_app);
    }

    /**
     * Queues a worker that captures every argument and runs publishDatasourceInternal later on the
     * job service. No exception translation happens here, so failures surface through the job
     * itself. Upload cleanup sits after the publish call inside execute, which means a thrown
     * exception skips the deletion.
     */
    private TsResponse publishDatasourceAsync(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authUser,
        Map<String, String> options,
        DataSourceType datasourcePayload,
        String uploadSessionId,
        LanguageCode languageCode,
        File file,
        Map<String, Object> parameters,
        PublishingResource publishingResource,
        IProject project,
        boolean append
    )
    {
        // start returns the job id, which is then used to load the job record that the response is
        // built from.
        Integer jobId = m_asyncJobService.start(authUser, new IAsyncWorker()
        {
            @Override
            public void execute(IJobProgressHandler jobProgressHandler) throws Exception
            {
                publishDatasourceInternal(restApiVersion, authUser, options, datasourcePayload, languageCode, file, parameters, publishingResource, project, append);
                if (publishingResource.getFileSource() == PublishingResource.PublishSource.FILE_UPLOAD)
                {
                    m_logger.debug(String.format("Deleting the existing file upload '%s' after publish", uploadSessionId));
                    m_fileUploadService.deleteByOwnerAndUploadId(authUser, publishingResource.getName());
                }
            }

            @Override
            public IAsyncJob.Type getType()
            {
                return IAsyncJob.Type.PUBLISH_DATASOURCE;
            }
        });

        // Set when the job is queued. publishDatasourceInternal sets the same attribute again when
        // the worker actually runs.
        tellNewRelicThatPublishingWasCalled();
        return ViewModelObjectFactory.createAsynchronousJobResponse(m_asyncJobService.findById(authUser, jobId), RestApiJobType.PUBLISH_DATASOURCE.getName());
    }

    /**
     * Follows the same steps as publishDatasource, but with workbook file types and a
     * PublishWorkbookParams builder. The project name, id and file path go into the map before the
     * type check. Optional thumbnail impersonation, hidden views and connection mappings are
     * layered onto the builder, and the built params are passed to the inline or async path.
     */
    @Override
    public TsResponse publishWorkbook(
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        Map<String, String> options,
        MultipartFile multipartFile,
        WorkbookType workbookPayload,
        String uploadSessionId,
        String workbookType,
        String overwrite,
        Locale locale,
        Boolean asJob
    )
        throws Exception
    {
        final Map<String, Object> parameters = m_restApiParser.getWorkbookParameters(workbookPayload);

        final File file = createTempFileIfNecessary(multipartFile, options);
        RestApiUtils.validatePublishingParameter(file, uploadSessionId, workbookType);
        final PublishingResource publishingResource = m_publishingHelper.getPublishingResource(authUser, file, options.get("originalFilename"), uploadSessionId, workbookType);
        IProject project;
        try
        {
            project = m_restApiHelper.getProject(authUser, (String)parameters.get("project_luid"));
        }
        catch(PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED, "errors.publishing.unauthorized", e, authUser.getName(), publishingResource.getName());
        }

        // Set before the file-type check. The "twb" key holds the resource path whether the file
        // is a TWB or a TWBX.
        parameters.put("project_name", project.getName());
        parameters.put("project_id", Integer.toString(project.getId()));
        parameters.put("twb", publishingResource.getFilePath());

        final PublishingFileType publishingFileType = PublishingFileType.fromString(publishingResource.getExtension());
        if (publishingFileType != null && publishingFileType.getContentType() == ContentType.WORKBOOK)
        {
            // Only a TWBX package sets include-files to true.
            parameters.put("include-files", Boolean.toString(publishingFileType == PublishingFileType.TWBX));
            // showTabs arrives as a payload string and defaults to false, then is stored as
            // "tabs_allowed" for parseRestApiParams to read.
            final boolean showTabs = m_publishingHelper.getBooleanParameter("showTabs", workbookPayload.getShowTabs(), false);
            parameters.put("tabs_allowed", Boolean.toString(showTabs));
            final boolean allowOverwrite = m_publishingHelper.getBooleanParameter("overwrite", overwrite, false);
            // Same inversion as for data sources: an absent or false overwrite flag becomes
            // no_overwrite "true".
            parameters.put("no_overwrite", BooleanUtils.negate(allowOverwrite).toString());
            m_publishingHelper.addConnectionCredentials(parameters);

            if (!Strings.isNullOrEmpty(workbookPayload.getEncryptExtracts()))
            {
                parameters.put("encrypt_extracts", workbookPayload.getEncryptExtracts());
            }

            // parseRestApiParams can throw here if extract encryption is requested while it is
            // disabled. The locale gives two values: for a Locale of fr_CA, getLanguage() returns
            // "fr" and toString() returns "fr_CA". The temp file, which may be null, is registered
            // for deletion.
            PublishWorkbookParams.Builder builder = parseRestApiParams(apiVersion, new SimpleParams(options), new SimpleParams(parameters))
                .withLanguageCode(locale.getLanguage())
                .withLocaleCode(locale.toString())
                .withFileToDelete(file);

            // A thumbnails user is looked up only when an id is supplied and the API version is
            // V3_2 or later. It stays null otherwise and is passed as null to the inline response.
            IUser thumbNailsUser = null;
            if (!StringUtils.isEmpty(workbookPayload.getThumbnailsUserId()) && apiVersion.isEqualToOrAfter(RestApiVersion.V3_2))
            {
                // The lookup runs through the checked-exception wrapper, so a user-visibility
                // failure is converted by that helper instead of being caught here.
                thumbNailsUser = CheckedExceptionHandler.wrapUserVisibilityException(() ->  m_userService.getUserForLuid(authUser, workbookPayload.getThumbnailsUserId(), authUser.getSiteId()));

                // Impersonation is set only when the lookup returns a user.
                if (thumbNailsUser != null)
                {
                    builder.withImpersonateId(thumbNailsUser.getId());
                }
            }
            // Only views flagged hidden in the payload are forwarded; without a views element the
            // builder receives no hidden-view list at all.
            if (workbookPayload.getViews() != null)
            {
                setViewsToHide(builder, workbookPayload.getViews().getView());
            }
            m_logger.debug("Finished parsing parameters and will now attempt to publish the workbook");

            // When the request names connections, the keychain attributes are read from the file
            // at the resource path and matched against the request's connections to build the
            // mapping.
            if (workbookPayload.getConnections() != null)
            {
                List<Map<String, String>> keychainAttrsList;
                keychainAttrsList = m_publishingHelper.extractKeychainAttrsList(publishingResource.getFilePath());
                builder.withConnectionsMapping(m_publishingHelper.extractConnectionsFromOriginalRequest(keychainAttrsList, workbookPayload.getConnections()));
            }

            // The builder is finalised once, so the async worker and the inline path share the
            // same immutable params.
            PublishWorkbookParams publishWorkbookParams = builder.build();
            if (asJob)
            {
                return publishWorkbookAsync(authUser, publishWorkbookParams, publishingResource, uploadSessionId);
            }
            else
            {
                return publishWorkbookSync(apiVersion, authUser, publishWorkbookParams, publishingResource, uploadSessionId, project, thumbNailsUser);
            }
        }
        else
        {
            throw new BadRequestRestException(String.format("Invalid file to publish as a workbook: '%s'.", publishingResource.getFilePath()), RestApiErrorResponseCode.INVALID_WORKBOOK_ATTACHMENT, "errors.publishing.invalid_workbook_attachment");
        }
    }

    /**
     * Shared by the inline and async data source paths, this method builds Metrics from the user
     * agent and request id, then either appends to an existing extract or publishes a new or
     * overwriting data source. The temp data file is handed to whichever params are built, so the
     * publishing service is given it to delete.
     */
    private IDatasource publishDatasourceInternal(
        RestApiVersion restApiVersion,
        IAuthenticatedUser authUser,
        Map<String, String> options,
        DataSourceType datasourcePayload,
        LanguageCode languageCode,
        File tempDataFile,
        Map<String, Object> parameters,
        PublishingResource publishingResource,
        IProject project,
        boolean append
    )
        throws Exception
    {
        SimpleParams opts = new SimpleParams(options);
        // The request id defaults to "Unknown". For example, with no User-Agent option and a null
        // API version plus no RestApiVersion option, the agent string is "Unknown (Unknown)".
        final Metrics metrics = new Metrics(getUserAgent(opts, restApiVersion), opts.getString("requestId", "Unknown"));
        if (append)
        {
            // Append mode ignores most of the parameter map and uses only the payload name,
            // project, extract path, encryption flag and language.
            UpdateExtractParams.UpdateExtractParamsBuilder builder = getUpdateExtractParams(datasourcePayload,
                languageCode, parameters, publishingResource, project, metrics, options);

            UpdateExtractParams params = builder.setFileToDelete(tempDataFile)
                .build();
            // Set right before the service call, so an append rejected earlier in this method
            // leaves the attribute unset.
            tellNewRelicThatPublishingWasCalled();
            return m_publishingService.updateExtract(authUser, params);
        }
        else
        {
            // The string parameter map is wrapped so that the boolean and integer keys can be
            // parsed, and the session id and language code are passed through.
            PublishDatasourceParams.Builder publishDatasourceParams = translateToPublishDatasourceParams(opts, new SimpleParams(parameters), authUser.getSessionId(), languageCode.getCode(), metrics)
                .setTempFileToDelete(tempDataFile);

            tellNewRelicThatPublishingWasCalled();
            return m_publishingService.publishDatasource(authUser, publishDatasourceParams.build());
        }
    }

    /**
     * Converts the flat string parameters into a data source publish builder. The extract path
     * comes from "hyper" when it is non-empty, otherwise from "tde", which may be null. Both
     * refresh schedules are set to keep the existing schedules, and metadata is always computed.
     * When an extract path exists, the caption is set to the data source name and include-files is
     * forced to true, overriding the earlier include-files value.
     */
    @VisibleForTesting
    public PublishDatasourceParams.Builder translateToPublishDatasourceParams(SimpleParams opts, SimpleParams params, String sessionId, String languageCode, Metrics metrics) throws Exception
    {
        String dataSourceName = params.get("name");

        String extractPath = null;
        // For example, hyper "" with tde "/x.tde" yields "/x.tde", and hyper "/a.hyper" yields
        // "/a.hyper" whatever tde holds.
        extractPath = StringUtils.isNotEmpty(params.get("hyper")) ? params.get("hyper") : params.get("tde");

        PublishDatasourceParams.Builder builder = PublishDatasourceParams.Builder.create(metrics)
            .setDatasourceName(dataSourceName)
            .setDescription(params.get("description"))
            .setNoOverwrite(Boolean.parseBoolean(params.get("no_overwrite")))
            .setTags(m_tagService.parseTags(params.get("tags")))
            .setIncludeFiles(Boolean.parseBoolean(params.get("include-files")))
            .setXmlbase(opts.get("xmlbase"))
            .setTdsPath(params.get("tds"))
            .setTdePath(extractPath)
            .setFullScheduleParams(RefreshScheduleParams.createParamsToKeepExistingSchedule())
            .setIncrementalScheduleParams(RefreshScheduleParams.createParamsToKeepExistingSchedule())
            .setProjectId(params.getInteger("project_id", null))
            .setDiscardKeychain(Boolean.parseBoolean(params.get("discard_keychain")))
            .setOAuthUsername(params.get("oauth_username"))
            .setEmbedOAuthCredential(Boolean.parseBoolean(params.get("embed_oauth_credential")))
            .setUseRemoteQueryAgent(Boolean.parseBoolean(params.get("use_remote_query_agent")))
            .setComputeMetadata(true);

        if (extractPath != null)
        {
            builder.setCaption(dataSourceName);
            builder.setIncludeFiles(true);
        }

        // Explicit permissions are parsed only when a permissions file path is supplied, reading
        // the data source entries of that XML.
        String permissionsXmlPath = params.get("permissions");
        if (permissionsXmlPath != null)
        {
            builder.setExplicitPermissionsData(m_permissionsXmlParser.parsePermissionsXml(permissionsXmlPath, "/permissions/datasources/datasource"));
        }

        // The client type is always REST here, which separates these publishes from other
        // publishing clients in the service.
        builder.setPublishingClientType(PublishingClientType.REST);
        builder.setComputeMetadata(true);
        builder.setRestApiKeychain(params.get("credentials_keychain"));
        if (extractPath != null)
        {
            builder.setCaption(dataSourceName);
            builder.setIncludeFiles(true);
        }

        builder.setLanguageCode(languageCode);
        builder.setWorkgroupSessionId(sessionId);

        // May throw ExtractEncryptionApiException when encryption is requested but disabled on the
        // server, which aborts the build before any publish.
        Boolean encryptExtracts = translateEncryptExtractsParam(params.getString("encrypt_extracts", null));
        builder.setEncryptExtracts(encryptExtracts);
        builder.setParentType(IDatasource.ParentType.fromString(params.getString("parent_type", null)));
        return builder;
    }

    /**
     * Thin wrapper shared by the inline and async workbook paths, so both call the service in
     * exactly the same way.
     */
    private IWorkbook publishWorkbookInternal(IAuthenticatedUser authUser, PublishWorkbookParams publishWorkbookParams) throws Exception
    {
        return m_publishingService.publishWorkbook(authUser, publishWorkbookParams);
    }

    /**
     * Publishes inline and maps each known failure to its own 403 code. Concurrent updates,
     * connection checks and overwrite refusals each get a distinct code, and permission errors
     * share PUBLISHING_UNAUTHORIZED. After success it loads the views, deletes any upload-session
     * file and resolves the default view and web URL, then builds the workbook response.
     */
    private TsResponse publishWorkbookSync(
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        PublishWorkbookParams publishWorkbookParams,
        PublishingResource publishingResource,
        String uploadSessionId,
        IProject project,
        IUser thumbNailsUser
    )
        throws Exception
    {
        ISite site = m_siteService.getSite(authUser);
        IWorkbook workbook;
        try
        {
            // Set before the call, so the attribute is present even when the publish throws.
            tellNewRelicThatPublishingWasCalled();
            workbook = publishWorkbookInternal(authUser, publishWorkbookParams);
        }
        catch(PublishingOverwriteException e)
        {
            // The message uses the workbook name from the params, not the uploaded resource name.
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_OVERWRITE, "errors.publishing.cannot_overwrite_workbook", e, publishWorkbookParams.getWorkbookName());
        }
        catch(PublishingConnectionCheckException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_CONNECTION_CHECK, "errors.publish.datasource.connection_check", e, publishWorkbookParams.getWorkbookName());
        }
        catch(PublishingConcurrentUpdateException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_CONCURRENT_UPDATE, "errors.publish.workbook.concurrent_update", e, publishWorkbookParams.getWorkbookName());
        }
        catch(PublishingPermissionDeniedException | PermissionDeniedException e)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.PUBLISHING_UNAUTHORIZED, "errors.publishing.unauthorized", e, authUser.getName(), publishingResource.getName());
        }
        catch(StorageQuotaException e)
        {
            // The same quota reporting as the data source path, with the remaining storage queried
            // only after the failure.
            final long storageRemaining = m_siteService.getRemainingSiteQuota(authUser, authUser.getSiteId(), 0, 0);
            throw new ForbiddenRestException(RestApiErrorResponseCode.INSUFFICIENT_SITE_STORAGE_REMAINING, "errors.publishing.storage_quota_exceeded.message", "errors.publishing.insufficient_site_storage_remaining", e,
                                             publishingResource.getName(), Long.toString(publishingResource.getFileSize()), site.getLuid(), Long.toString(storageRemaining), Long.toString(site.getStorageQuota()));
        }
        catch(ExtractEncryptionApiException e)
        {
            // Passes true where the data source path passes false, with the resource name for the
            // message.
            throw RestApiUtils.convertExtractEncryptionApiPublishingException(e, true, publishingResource.getName());
        }
        catch(Exception e)
        {
            throw ErrorHandler.translateGenericException(e, publishingResource.getName());
        }

        // The views are loaded after publishing; they are used for the log line and included in
        // the response.
        final SortedSet<IView> views = m_workbookService.getViewsForWorkbook(authUser, workbook.getId());
        m_logger.info(String.format("Workbook is published with %d views", views.size()));

        if (publishingResource.getFileSource() == PublishingResource.PublishSource.FILE_UPLOAD)
        {
            m_logger.debug(String.format("Deleting the existing file upload '%s' after publish", uploadSessionId));
            // The workbook path deletes by upload session id.
            m_fileUploadService.deleteByOwnerAndUploadId(authUser, uploadSessionId);
        }
        String defaultViewLuid = UtilMethods.getLuidForDefaultView(m_workbookService, authUser, workbook.getId());
        String webpageUrl = m_urlBuilder.createAbsoluteWorkbookUrl(site, workbook);

        // The PersonalSpace feature state is checked per site and passed into the response
        // builder.
        boolean isPersonalSpaceFFEnabled = m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId());
        return CoreContentTypes.createWorkbookResponse(
            apiVersion, authUser.getUser(), workbook, project.getProjectContainerObject(), views, null, webpageUrl, thumbNailsUser, m_app, null, defaultViewLuid, isPersonalSpaceFFEnabled
        );
    }

    /**
     * Queues a worker that publishes with the prebuilt params, logs the view count and removes any
     * upload-session file after a successful publish. It returns a job response at once. Any
     * exception from the worker surfaces only through the job, so the REST error mapping of the
     * inline path does not apply.
     */
    private TsResponse publishWorkbookAsync(
        IAuthenticatedUser authUser,
        PublishWorkbookParams publishWorkbookParams,
        PublishingResource publishingResource,
        String uploadSessionId
    )
    {
        Integer jobId = m_asyncJobService.start(authUser, new IAsyncWorker()
        {
            @Override
            public void execute(IJobProgressHandler jobProgressHandler) throws Exception
            {
                IWorkbook workbook = publishWorkbookInternal(authUser, publishWorkbookParams);
                final SortedSet<IView> views = m_workbookService.getViewsForWorkbook(authUser, workbook.getId());
                m_logger.info(String.format("Workbook is published with %d views", views.size()));

                if (publishingResource.getFileSource() == PublishingResource.PublishSource.FILE_UPLOAD)
                {
                    m_logger.debug(String.format("Deleting the existing file upload '%s' after publish", uploadSessionId));
                    m_fileUploadService.deleteByOwnerAndUploadId(authUser, uploadSessionId);
                }
            }

            @Override
            public IAsyncJob.Type getType()
            {
                return IAsyncJob.Type.PUBLISH_WORKBOOK;
            }
        });
        // Set when the job is queued, not when the worker runs.
        tellNewRelicThatPublishingWasCalled();

        return ViewModelObjectFactory.createAsynchronousJobResponse(m_asyncJobService.findById(authUser, jobId), RestApiJobType.PUBLISH_WORKBOOK.getName());
    }

    /**
     * Marks the current transaction in monitoring as having called the publishing service; the
     * attribute value is always the string "TRUE".
     */
    private void tellNewRelicThatPublishingWasCalled()
    {
        Monitoring.setAttribute("PublishServiceCalled", "TRUE");
    }

    /**
     * Collects the names of views whose hidden flag is true; a null flag counts as visible. For
     * example, views A(hidden=true), B(null) and C(false) produce ["A"], and an empty list is
     * still passed to the builder.
     */
    private void setViewsToHide(PublishWorkbookParams.Builder builder, List<ViewType> views)
    {
        List<String> viewsToHide = new ArrayList<String>();
        for(ViewType view : views)
        {
            if (BooleanUtils.toBooleanDefaultIfNull(view.isHidden(), false))
            {
                viewsToHide.add(view.getName());
            }
        }
        builder.withViewsToHide(viewsToHide);
    }

    /**
     * Builds the workbook publish params from request options and string parameters. Booleans
     * default to false when absent. Data access is the inverse of deny_raw_data_access, so a
     * missing key allows access. The project id becomes PROJECT container params, and encryption
     * is validated against the server setting.
     */
    @VisibleForTesting
    public PublishWorkbookParams.Builder parseRestApiParams(RestApiVersion apiVersion, SimpleParams opts, SimpleParams params) throws Exception
    {
        final Metrics metrics = new Metrics(getUserAgent(opts, apiVersion), opts.getString("requestId", "Unknown"));
        PublishWorkbookParams.Builder builder = PublishWorkbookParams.Builder.create(metrics, PublishingClientType.REST)
            .withWorkbookName(params.get("name"))
            .withDescription(params.get("description"))
            .withNoOverwrite(params.getBoolean("no_overwrite", false))
            .withDisplayTabs(params.getBoolean("tabs_allowed", false))
            .withAllowDataAccess(!params.getBoolean("deny_raw_data_access", false))
            .withTags(m_tagService.parseTags(params.get("tags")))
            .withImpersonateUsername(params.get("impersonate_username"))
            .withImpersonateGroupname(params.get("impersonate_groupname"))
            .withIncludeFiles(params.getBoolean("include-files", false))
            .withTwbPath(params.get("twb"))
            .withSkipOAuthUsernameLookup(false)
            .withFullScheduleParams(RefreshScheduleParams.createParamsToKeepExistingSchedule())
            .withIncrementalScheduleParams(RefreshScheduleParams.createParamsToKeepExistingSchedule());

        // These two flags come from the request options, not from the payload map, and each
        // defaults to false when absent or unparseable by SimpleParams.
        String skipConnectionCheck = opts.get("skipConnectionCheck");
        builder.withSkipConnectionCheck(SimpleParams.parseBoolean(skipConnectionCheck, false));

        String uploadedFromWeb = opts.get("UploadWorkbookFromWeb");
        builder.withUploadedFromWebFlag(SimpleParams.parseBoolean(uploadedFromWeb, false));

        // The permissions XML is parsed only when a path is given, reading the view entries of the
        // file.
        String permissionsXmlPath = params.get("permissions");
        if (permissionsXmlPath != null)
        {
            builder.withExplicitPermissionsData(m_permissionsXmlParser.parsePermissionsXml(permissionsXmlPath, "/permissions/views/view"));
        }

        // A project id of "42" produces ContainerParams("42", "PROJECT"); a missing id gives null
        // container params.
        Integer projectId = params.getInteger("project_id", null);
        IContainerParams containerParams = (projectId != null) ? new ContainerParams(Integer.toString(projectId), ContainerType.PROJECT.name()) : null;

        builder.
            withHost(opts.get("host")).
            withXmlbase(opts.get("xmlbase"))
            .withProjectName(params.get("project_name"))
            .withContainerParams(containerParams)
            .withOAuthUsername(params.getString("oauth_username", null))
            .withEmbedOAuthCredential(params.getBoolean("embed_oauth_credential", false))
            .withDiscardKeychain(params.getBoolean("discard_keychain", false))
            .withConnectionCredentialProvided(StringUtils.isNotEmpty(params.getString("connectionUsername", null))
            && StringUtils.isNotEmpty(params.getString("connectionPassword", null)))
            .withComputeMetadata(true)
            .withNonEncryptedKeychain(params.get("credentials_keychain"));

        // A null or empty value gives null, meaning no preference. Otherwise Boolean.valueOf
        // applies, so any text other than a case-insensitive "true" becomes false.
        String encryptExtractsString = params.getOrDefault("encrypt_extracts", null);
        Boolean encryptExtracts = Strings.isNullOrEmpty(encryptExtractsString) ? null : Boolean.valueOf(encryptExtractsString);
        // When encryption is disabled on the server, an explicit true throws and an explicit false
        // is reduced to null; when it is enabled, the value passes through unchanged.
        if (encryptExtracts != null && !m_adminService.isExtractEncryptionEnabled())
        {
            if (encryptExtracts)
            {
                throw RestApiUtils.newExtractEncryptionFeatureDisabledException();
            }
            else
            {
                encryptExtracts = null;
            }
        }
        builder.withEncryptExtracts(encryptExtracts);

        return builder;
    }

    /**
     * Returns null when no multipart file is sent. Otherwise it copies the upload into a new temp
     * file created with the original filename as prefix and ".tmp" as suffix, and records
     * "originalFilename" in the caller's options map. The caller then owns the returned file.
     */
    private File createTempFileIfNecessary(MultipartFile file, Map<String, String> options) throws IOException
    {
        if (file == null)
        {
            return null;
        }

        final File tempFile = File.createTempFile(file.getOriginalFilename(), ".tmp");
        try
        {
            file.transferTo(tempFile);
            options.put("originalFilename", file.getOriginalFilename());
        }
        catch (IOException | RuntimeException e)
        {
            // On a failed transfer the half-written temp file is removed before rethrowing, so the
            // error path leaves no file behind and options is not updated.
            tempFile.delete();
            throw e;
        }
        return tempFile;
    }

    /**
     * Parses the encryption flag with SimpleParams, where a null input gives null. On a server
     * with encryption disabled, true throws an ExtractEncryptionApiException and false becomes
     * null, so callers only see null or a value the server supports.
     */
    private Boolean translateEncryptExtractsParam(String param)
    {
        Boolean encryptExtracts = SimpleParams.parseBoolean(param, null);
        if (encryptExtracts != null && !m_adminService.isExtractEncryptionEnabled())
        {
            if (encryptExtracts)
            {
                throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
            }
            else
            {
                encryptExtracts = null;
            }
        }
        return encryptExtracts;
    }

    /**
     * Builds append-mode update params from the payload name, project id and resource path, with a
     * null repository URL. The encryption flag is read from the parameter map and checked through
     * translateEncryptExtractsParam, so a disabled server rejects true before any publish.
     */
    private UpdateExtractParams.UpdateExtractParamsBuilder getUpdateExtractParams(DataSourceType datasourcePayload, LanguageCode languageCode, Map<String, Object> parameters, PublishingResource publishingResource, IProject project, Metrics metrics, Map<String, String> options)
    {
        String encryptExtractsString = (String)parameters.getOrDefault("encrypt_extracts", null);
        Boolean encryptExtracts = translateEncryptExtractsParam(encryptExtractsString);
        return UpdateExtractParams.builder(metrics, PublishingClientType.REST)
            .setExtractPath(publishingResource.getFilePath())
            .setDatasourceName(datasourcePayload.getName())
            .setProjectId(project.getId())
            .setEncryptExtracts(encryptExtracts)
            .setLanguageCode(languageCode.getCode())
            .setRepositoryUrl(null)
            .setUpdateMode(UpdateExtractMode.Append.toString());
    }

    /**
     * Combines the agent and the version as "agent (version)". The passed API version wins over
     * the "RestApiVersion" option, and either part falls back to "Unknown".
     */
    private String getUserAgent(SimpleParams params, RestApiVersion apiVersion)
    {
        String userAgent = params.getString("User-Agent", "Unknown");
        String restApiVersion = apiVersion == null ? params.getString("RestApiVersion", "Unknown") : apiVersion.toString();
        return String.format("%s (%s)", userAgent, restApiVersion);
    }

    /**
     * Records whether the request was async and whether it appends to an extract as string
     * monitoring attributes for the current transaction.
     */
    private void enrichNewRelicMonitoring(Boolean isAsync, boolean updateExtract)
    {
        Monitoring.setAttribute("paramIsAsync", Boolean.toString(isAsync));
        Monitoring.setAttribute("paramUpdateExtract", Boolean.toString(updateExtract));
    }
}

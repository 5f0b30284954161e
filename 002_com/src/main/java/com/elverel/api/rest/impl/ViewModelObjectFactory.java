/*
 * Builds REST response bodies. Each public create method takes domain objects its caller has
 * already loaded, such as users, groups, sites, schedules, jobs, tasks, flows, alerts and
 * permissions. It copies selected values into view models made by the shared OBJECT_FACTORY and
 * attaches them to a fresh TsResponse. Many fields are written only when the requested
 * RestApiVersion is at or after a set version, so one method serves several API versions. List
 * responses loop over a page of items, reuse private per-item builders, and get a pagination
 * element from addPagination. Related objects usually arrive as maps keyed by internal integer
 * ids, and several lookups are dereferenced without a null check. Dates are written as text by a
 * new yyyy-MM-dd'T'HH:mm:ssX formatter at each use, and the class holds no state beyond its
 * constants and logger.
 */
package com.elverel.api.rest.impl;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.content.CoreContentTypes;
import com.elverel.api.rest.dataAlerts.DataAlertNotificationIntervals;
import com.elverel.api.rest.util.GranteeViewModel;
import com.elverel.api.rest.util.PropertiesMapper;
import com.elverel.api.rest.util.RestApiAskDataMode;
import com.elverel.api.rest.util.RestApiBackgroundJob;
import com.elverel.api.rest.util.RestApiContentAdminMode;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiExecutionOrder;
import com.elverel.api.rest.util.RestApiExtractTaskType;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiGrantLicenseMode;
import com.elverel.api.rest.util.RestApiPermission;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiScheduleFrequency;
import com.elverel.api.rest.util.RestApiScheduleType;
import com.elverel.api.rest.util.RestApiSiteRole;
import com.elverel.api.rest.util.RestApiStatus;
import com.elverel.api.rest.util.RestApiSubscriptionTargetType;
import com.elverel.api.rest.util.RestApiSupportedFields;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiWeekDay;
import com.elverel.api.rest.viewmodels.BackgroundJobListType;
import com.elverel.api.rest.viewmodels.BackgroundJobType;
import com.elverel.api.rest.viewmodels.CapabilityType;
import com.elverel.api.rest.viewmodels.CollectionType;
import com.elverel.api.rest.viewmodels.ConnectionListType;
import com.elverel.api.rest.viewmodels.ConnectionType;
import com.elverel.api.rest.viewmodels.DataAccelerationComparisonListType;
import com.elverel.api.rest.viewmodels.DataAccelerationComparisonType;
import com.elverel.api.rest.viewmodels.DataAlertListType;
import com.elverel.api.rest.viewmodels.DataAlertType;
import com.elverel.api.rest.viewmodels.DataAlertUpdateStatusListType;
import com.elverel.api.rest.viewmodels.DataAlertUpdateStatusType;
import com.elverel.api.rest.viewmodels.DataAlertsRecipientListType;
import com.elverel.api.rest.viewmodels.DataAlertsRecipientType;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.DatabaseType;
import com.elverel.api.rest.viewmodels.DegradationListType;
import com.elverel.api.rest.viewmodels.DegradationType;
import com.elverel.api.rest.viewmodels.DomainDirectiveType;
import com.elverel.api.rest.viewmodels.ErrorType;
import com.elverel.api.rest.viewmodels.ExtensionUrlStatusType;
import com.elverel.api.rest.viewmodels.ExtensionsSafeListEntry;
import com.elverel.api.rest.viewmodels.ExtensionsServerSettingsType;
import com.elverel.api.rest.viewmodels.ExtensionsSiteSettingsType;
import com.elverel.api.rest.viewmodels.ExtractCreationJobType;
import com.elverel.api.rest.viewmodels.ExtractListType;
import com.elverel.api.rest.viewmodels.ExtractRefreshJobType;
import com.elverel.api.rest.viewmodels.ExtractType;
import com.elverel.api.rest.viewmodels.FileUploadType;
import com.elverel.api.rest.viewmodels.FlowOutputStepType;
import com.elverel.api.rest.viewmodels.FlowParameterAnyDomainType;
import com.elverel.api.rest.viewmodels.FlowParameterBinaryDomainType;
import com.elverel.api.rest.viewmodels.FlowParameterDomainType;
import com.elverel.api.rest.viewmodels.FlowParameterListDomainType;
import com.elverel.api.rest.viewmodels.FlowParameterListType;
import com.elverel.api.rest.viewmodels.FlowParameterListValueListType;
import com.elverel.api.rest.viewmodels.FlowParameterRangeDomainType;
import com.elverel.api.rest.viewmodels.FlowParameterRunListType;
import com.elverel.api.rest.viewmodels.FlowParameterRunType;
import com.elverel.api.rest.viewmodels.FlowParameterSpecType;
import com.elverel.api.rest.viewmodels.FlowParameterType;
import com.elverel.api.rest.viewmodels.FlowRunListType;
import com.elverel.api.rest.viewmodels.FlowRunSpecType;
import com.elverel.api.rest.viewmodels.FlowRunType;
import com.elverel.api.rest.viewmodels.FlowType;
import com.elverel.api.rest.viewmodels.FrequencyDetailsType;
import com.elverel.api.rest.viewmodels.GranteeCapabilitiesType;
import com.elverel.api.rest.viewmodels.GroupListType;
import com.elverel.api.rest.viewmodels.GroupType;
import com.elverel.api.rest.viewmodels.ImportDirectiveType;
import com.elverel.api.rest.viewmodels.IntervalType;
import com.elverel.api.rest.viewmodels.JobType;
import com.elverel.api.rest.viewmodels.MetricType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.PaginationType;
import com.elverel.api.rest.viewmodels.ParentType;
import com.elverel.api.rest.viewmodels.PermissionsType;
import com.elverel.api.rest.viewmodels.PersonalSpaceType;
import com.elverel.api.rest.viewmodels.ProductVersion;
import com.elverel.api.rest.viewmodels.ProjectListType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.RevisionListType;
import com.elverel.api.rest.viewmodels.RevisionType;
import com.elverel.api.rest.viewmodels.RunFlowJobType;
import com.elverel.api.rest.viewmodels.ScheduleListType;
import com.elverel.api.rest.viewmodels.ScheduleType;
import com.elverel.api.rest.viewmodels.ServerInfo;
import com.elverel.api.rest.viewmodels.ServerSettings;
import com.elverel.api.rest.viewmodels.SiteListType;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.StatusNoteListType;
import com.elverel.api.rest.viewmodels.StatusNoteType;
import com.elverel.api.rest.viewmodels.SubscriptionContentType;
import com.elverel.api.rest.viewmodels.SubscriptionJobType;
import com.elverel.api.rest.viewmodels.SubscriptionListType;
import com.elverel.api.rest.viewmodels.SubscriptionType;
import com.elverel.api.rest.viewmodels.TableType;
import com.elverel.api.rest.viewmodels.TableauCredentialsType;
import com.elverel.api.rest.viewmodels.TagBatchType;
import com.elverel.api.rest.viewmodels.TagListType;
import com.elverel.api.rest.viewmodels.TagType;
import com.elverel.api.rest.viewmodels.TaskDataAccelerationType;
import com.elverel.api.rest.viewmodels.TaskExtractRefreshType;
import com.elverel.api.rest.viewmodels.TaskListType;
import com.elverel.api.rest.viewmodels.TaskRunFlowType;
import com.elverel.api.rest.viewmodels.TaskType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UpdateUploadedFileJobType;
import com.elverel.api.rest.viewmodels.UserActivationType;
import com.elverel.api.rest.viewmodels.UserListType;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.api.rest.viewmodels.ViewListType;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.rest.viewmodels.WarningListType;
import com.elverel.api.rest.viewmodels.WarningType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.shared.viewmodels.extensions.ExtensionLoadStatusViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionSafeListItemViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionServerSettingsViewModel;
import com.elverel.api.shared.viewmodels.extensions.ExtensionSiteSettingsViewModel;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.IScheduleRecurrence;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertsRecipient;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.parameters.FlowParameterDomain;
import com.elverel.domain.content.flows.parameters.FlowParameterListDomainImpl;
import com.elverel.domain.content.flows.parameters.FlowParameterRangeDomainImpl;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.materializedviews.DataAccelerationComparisonTuple;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.nativeapi.INativeApiVersion;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.UserVisibility;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.user.GrantLicenseMode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for assembling the view model objects (which will ultimately be bound to json on the REST API)
 * from the processed data that was returned from the service layer.
 */
public final class ViewModelObjectFactory
{
    /**
     * Factory that creates every view model instance in this class, including TsResponse,
     * PaginationType and the element list holders. It is static and public, so it is created once
     * and shared by all calls.
     */
    public static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
    /**
     * Used only by createScheduleType, to log a schedule action or schedule type that has no REST
     * mapping; the matching field is then left unset rather than failing the response.
     */
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ViewModelObjectFactory.class);
    /**
     * Mode string written by both createJobType overloads. The constants after it are the job type
     * strings passed to createJobType by the refresh, creation, subscription, run-flow and
     * uploaded-file job responses.
     */
    private static final String JOB_ASYNC = "Asynchronous";
    private static final String JOB_REFRESH_EXTRACT = "RefreshExtract";
    private static final String JOB_CREATE_EXTRACT = "CreateExtract";
    private static final String JOB_SUBSCRIPTION = "Subscription";
    private static final String JOB_RUN_FLOW = "RunFlow";
    private static final String JOB_UPDATE_UPLOADED_FILE = "UpdateUploadedFile";

    /**
     * All members are static, so the private constructor prevents instances of this holder class.
     */
    private ViewModelObjectFactory()
    {
    }

    /**
     * Creates the response for a user that was added to a site.
     */
    public static TsResponse createAddUserResponse(RestApiVersion apiVersion, IUser user,
                                                   SiteUserAuthSetting authSetting, List<String> warnings)
    {
        // The system user supplies the external auth id below; the name is read again through
        // user.getSystemUser(), so both reads must return the same system user.
        ISystemUser sysUser = user.getSystemUser();

        UserType userModel = OBJECT_FACTORY.createUserType();
        userModel.setId(user.getLuid());
        userModel.setName(user.getSystemUser().getName());
        // A system administrator is reported as ServerAdministrator whatever their site role, so
        // RestApiSiteRole is consulted only for other users.
        if (user.isSystemAdmin())
        {
            userModel.setSiteRole("ServerAdministrator");
        }
        else
        {
            userModel.setSiteRole(RestApiSiteRole.fromSiteRole(apiVersion, user.getSiteRole()).toString());
        }
        // Strings.nullToEmpty turns a missing external auth id into an empty string, so the field
        // is present even for users without one.
        userModel.setExternalAuthUserId(Strings.nullToEmpty(sysUser.getAuthUserId()));
        userModel.setAuthSetting(authSetting);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setUser(userModel);

        // The warnings element is added only for a non-null, non-empty list, so a null or empty
        // list leaves it out of the body.
        if (warnings != null && !warnings.isEmpty())
        {
            responseViewModel.setWarnings(createWarningListType(warnings));
        }

        return responseViewModel;
    }

    /**
     * Creates a TsResponse object for the GroupType.
     */
    public static TsResponse createGroupResponse(RestApiVersion apiVersion, IGroup group)
    {
        // This builds the group model directly with new rather than through OBJECT_FACTORY, and
        // adds no domain element, unlike createGroupType further down.
        GroupType groupType = new GroupType();
        groupType.setId(group.getLuid());
        groupType.setName(group.getName());
        // The import block needs API 3.9 or later and a minimum site role. Inside it
        // group.getDomain() is dereferenced without a check, so a group with a minimum site role
        // must also have a domain.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9) && group.getMinimumSiteRole() != null) {
            ImportDirectiveType importType = new ImportDirectiveType();
            importType.setSiteRole(RestApiSiteRole.fromSiteRole(apiVersion, group.getMinimumSiteRole()).toString());
            importType.setDomainName(group.getDomain().getName());

            if (group.getGrantLicenseMode() != null) {
                //convert the group domain's grantLicenseMode, in Rest Api format.
                importType.setGrantLicenseMode(
                    RestApiGrantLicenseMode
                        .fromGrantLicenseMode(group.getGrantLicenseMode())
                        .getRestApiName());
            }
            groupType.setImport(importType);
            // Local groups also get the minimum site role at the top level of the group element,
            // while the import element is written for every group that passes the check above.
            if(group.isLocalGroup())
            {
                groupType.setMinimumSiteRole(RestApiSiteRole.fromSiteRole(apiVersion, group.getMinimumSiteRole()).toString());
            }
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setGroup(groupType);

        return responseViewModel;
    }

    /** Creates a TSResponse object for the file upload type */
    public static TsResponse createAppendFileUploadResponse(IFileUpload fileUpload)
    {
        // The upload session id and the size, converted from bytes to megabytes by RestApiUtils
        // and sent as text, are the only fields of this upload element.
        FileUploadType fileUploadModel = OBJECT_FACTORY.createFileUploadType();
        fileUploadModel.setUploadSessionId(fileUpload.getUploadId());
        fileUploadModel.setFileSize(RestApiUtils.convertBytesToMB(fileUpload.getFileSize()).toString());

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setFileUpload(fileUploadModel);

        return responseViewModel;
    }

    /** Creates a TsResponse object holding an error */
    public static TsResponse createErrorResponse(RestApiErrorResponseCode errorCode, String summary, String detail,
                                                 String callstack)
    {
        ErrorType errorViewModel = OBJECT_FACTORY.createErrorType();
        // The numeric or text code comes from the enum's getValue; summary, detail and callstack
        // are copied as given, nulls included.
        errorViewModel.setCode(errorCode.getValue());
        errorViewModel.setSummary(summary);
        errorViewModel.setDetail(detail);
        errorViewModel.setCallstack(callstack);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setError(errorViewModel);

        return responseViewModel;
    }

    /** Creates a TsResponse object for a newly started file upload session */
    public static TsResponse createInitiateFileUploadResponse(String fileuploadSessionId)
    {
        FileUploadType fileUploadModel = OBJECT_FACTORY.createFileUploadType();
        fileUploadModel.setUploadSessionId(fileuploadSessionId);
        // A session that has just started has received no bytes, so its size is reported as the
        // string 0.
        fileUploadModel.setFileSize("0");

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setFileUpload(fileUploadModel);

        return responseViewModel;
    }

    /**
     * Full job response: progress comes from the job itself, optional timestamps are added, and
     * each status note is paired with its localized text.
     */
    public static TsResponse createAsynchronousJobResponse(IAsyncJob job, String jobType,
                                                           Map<String, String> statusNotes, Map<String, String> statusNoteMessages)
    {
        JobType jobModel = createJobType(job, jobType, job.getProgress());

        if (job.getUpdatedAt() != null)
        {
            // A new SimpleDateFormat is built for each value, so no formatter instance is shared
            // between calls. The X pattern prints the zone offset in ISO 8601 form, with Z for
            // UTC, in the JVM default time zone.
            jobModel.setUpdatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(job.getUpdatedAt()));
        }
        if (job.getCompletedAt() != null)
        {
            jobModel.setCompletedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(job.getCompletedAt()));
        }

        StatusNoteListType statusNoteListModel = OBJECT_FACTORY.createStatusNoteListType();
        // One StatusNote per entry of statusNotes, which must not be null. Its text is looked up
        // under the same key in statusNoteMessages, giving null text when that map has no message
        // for the key.
        for (Map.Entry<String, String> statusNote : statusNotes.entrySet())
        {
            StatusNoteType statusNoteModel = OBJECT_FACTORY.createStatusNoteType();
            statusNoteModel.setType(statusNote.getKey());
            statusNoteModel.setValue(statusNote.getValue());
            statusNoteModel.setText(statusNoteMessages.get(statusNote.getKey()));

            statusNoteListModel.getStatusNote().add(statusNoteModel);
        }

        // The status notes element is set even when the map is empty, so callers get an empty list
        // rather than a missing element.
        jobModel.setStatusNotes(statusNoteListModel);


                TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setJob(jobModel);

        return responseViewModel;
    }

    /**
     * Short form for a just-created job: progress is forced to 0, and no updated, completed or
     * status note fields are written.
     */
    public static TsResponse createAsynchronousJobResponse(IAsyncJob jobInfo, String jobType)
    {
        JobType job = createJobType(jobInfo, jobType, 0);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setJob(job);

        return responseViewModel;
    }

    /**
     * Create the connections element
     *
     * @param apiVersion
     * @param dataConnections The connection list
     * @return A Connections view model that has the defined connection list
     */
    public static TsResponse createGenericConnectionsResponse(RestApiVersion apiVersion, List<IDataConnection> dataConnections)
    {
        // Each connection gets its common fields from createConnectionType; only the list
        // responses add the type, so createConnectionResponse leaves it unset.
        ConnectionListType connectionListModel = OBJECT_FACTORY.createConnectionListType();
        for (IDataConnection dataConnection : dataConnections)
        {
            ConnectionType connectionModel = createConnectionType(apiVersion, dataConnection);
            // StringUtils.defaultString turns a null database class into an empty string.
            connectionModel.setType(StringUtils.defaultString(dataConnection.getDBClass()));
            connectionListModel.getConnection().add(connectionModel);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setConnections(connectionListModel);

        return responseViewModel;
    }

    /**
     * Creates the response when we are uploading a datasource.
     *
     * @param restApiVersion - The Rest API Version of the request.
     * @param datasource - The datasource that has been created
     * @param project - The project that owns the datasource
     * @param owner - The target asset's owner
     * @param webpageUrl - The URL to the target asset's webpage
     * @param appConfig - The app configuration
     * @return The TsResponse object for a datasource update
     */
    public static TsResponse createUpdateDatasourceResponse(RestApiVersion restApiVersion, IDatasource datasource, IProject project, IUser owner, String webpageUrl, IAppConfig appConfig)
    {
        // From API 2.7 on, CertificationNote is requested as an additional field. The set goes to
        // CoreContentTypes.createDatasourceType together with a null argument for the value in
        // fifth position.
        HashSet<String> additionalFields = new HashSet <String>();
        if (restApiVersion.isEqualToOrAfter(RestApiVersion.V2_7)) {
            additionalFields.add("CertificationNote");
        }
        DataSourceType datasourceModel = CoreContentTypes.createDatasourceType(
                restApiVersion, datasource, project, owner, null, additionalFields, webpageUrl, appConfig);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setDatasource(datasourceModel);
        return responseViewModel;
    }


    /**
     * Creates the response for revision list of datasource/workbook/flow.
     *
     * @param resourceVersions - The versions (PageOfItems<IDatasourceVersion>/PageOfItems<IFlowVersion>/PageOfItems<IWorkbookVersion>) that was returned from service
     * @param publishers - The list of Users who published these revisions
     * @param pagingParams - The paging parameters
     * @return The TsResponse object.
     */
    public static TsResponse createRevisionListResponse(PageOfItems<? extends IResourceVersion> resourceVersions,
                                                        Collection<IUser> publishers,
                                                        PagingParams pagingParams)
    {
        // The pagination total is the page's totalCount, the match count over all pages, not the
        // number of revisions in this page.
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        addPagination(responseViewModel, pagingParams, resourceVersions.totalCount);

        RevisionListType revisionListModel = OBJECT_FACTORY.createRevisionListType();
        // Publishers are keyed by internal user id. A revision whose publisher id is missing from
        // the collection gets a null publisher rather than an error.
        Map<Integer, UserType> publisherIdsToPublishers = createUserIdToUserTypeMap(publishers);

        for (IResourceVersion resourceVersion : resourceVersions.itemsInPage)
        {
            RevisionType revisionModel =
                    createRevisionType(resourceVersion, publisherIdsToPublishers.get(resourceVersion.getPublisherId()));
            revisionListModel.getRevision().add(revisionModel);
        }

        responseViewModel.setRevisions(revisionListModel);
        return responseViewModel;
    }

    /**
     * Permission responses share one shape: an owner carrying only its id, the content's id and
     * name, an optional parent element, and one grantee capabilities entry per grantee.
     */
    public static TsResponse createDatasourcePermissionsResponse(RestApiVersion apiVersion, IUser owner, IDatasource datasource, IProject project, List<GranteeViewModel> grantees)
    {
        UserType ownerModel = OBJECT_FACTORY.createUserType();
        ownerModel.setId(owner.getLuid());

        DataSourceType datasourceModel = OBJECT_FACTORY.createDataSourceType();
        datasourceModel.setId(datasource.getLuid());
        datasourceModel.setName(datasource.getName());
        datasourceModel.setOwner(ownerModel);

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        setParentForContentPermissions(apiVersion, permissionsModel, project);
        permissionsModel.setDatasource(datasourceModel);
        setGranteeCapabilitiesForPermissionsModel(grantees, permissionsModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setPermissions(permissionsModel);

        return responseViewModel;
    }

    /**
     * Collections get no parent element, because no container is passed in.
     */
    public static TsResponse createCollectionPermissionsResponse(IUser owner, IContentItem collection, List<GranteeViewModel> grantees)
    {
        UserType ownerModel = OBJECT_FACTORY.createUserType();
        ownerModel.setId(owner.getLuid());

        CollectionType collectionModel = OBJECT_FACTORY.createCollectionType();
        collectionModel.setId(collection.getLuid());
        collectionModel.setName(collection.getName());
        collectionModel.setOwner(ownerModel);

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        permissionsModel.setCollection(collectionModel);
        setGranteeCapabilitiesForPermissionsModel(grantees, permissionsModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setPermissions(permissionsModel);

        return responseViewModel;
    }



    public static TsResponse createFlowPermissionsResponse(RestApiVersion apiVersion, IUser owner, IFlow flow, IProject project, List<GranteeViewModel> grantees)
    {
        UserType ownerModel = OBJECT_FACTORY.createUserType();
        ownerModel.setId(owner.getLuid());

        FlowType flowModel = OBJECT_FACTORY.createFlowType();
        flowModel.setId(flow.getLuid());
        flowModel.setName(flow.getName());
        flowModel.setOwner(ownerModel);

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        setParentForContentPermissions(apiVersion, permissionsModel, project);
        permissionsModel.setFlow(flowModel);
        setGranteeCapabilitiesForPermissionsModel(grantees, permissionsModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setPermissions(permissionsModel);

        return responseViewModel;
    }

    public static TsResponse createViewPermissionsResponse(RestApiVersion apiVersion, IUser owner, IView view, IProject project, List<GranteeViewModel> grantees)
    {
        UserType ownerModel = OBJECT_FACTORY.createUserType();
        ownerModel.setId(owner.getLuid());

        ViewType viewModel = OBJECT_FACTORY.createViewType();
        viewModel.setId(view.getLuid());
        viewModel.setName(view.getName());
        viewModel.setOwner(ownerModel);

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        setParentForContentPermissions(apiVersion, permissionsModel, project);
        permissionsModel.setView(viewModel);
        setGranteeCapabilitiesForPermissionsModel(grantees, permissionsModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setPermissions(permissionsModel);

        return responseViewModel;
    }

    public static TsResponse createWorkbookPermissionsResponse(RestApiVersion apiVersion, IUser owner, IWorkbook workbook, IProject project, List<GranteeViewModel> grantees)
    {
        UserType ownerModel = OBJECT_FACTORY.createUserType();
        ownerModel.setId(owner.getLuid());

        WorkbookType workbookModel = OBJECT_FACTORY.createWorkbookType();
        workbookModel.setId(workbook.getLuid());
        workbookModel.setName(workbook.getName());
        workbookModel.setOwner(ownerModel);

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        setParentForContentPermissions(apiVersion, permissionsModel, project);
        permissionsModel.setWorkbook(workbookModel);
        setGranteeCapabilitiesForPermissionsModel(grantees, permissionsModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setPermissions(permissionsModel);

        return responseViewModel;
    }

    public static TsResponse createMetricPermissionsResponse(RestApiVersion apiVersion, IUser owner, IMetric metric, IProject project,
                                                             List<GranteeViewModel> grantees)
    {
        UserType ownerModel = OBJECT_FACTORY.createUserType();
        ownerModel.setId(owner.getLuid());

        MetricType metricModel = OBJECT_FACTORY.createMetricType();
        metricModel.setId(metric.getLuid());
        metricModel.setName(metric.getName());
        metricModel.setOwner(ownerModel);

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        setParentForContentPermissions(apiVersion, permissionsModel, project);
        permissionsModel.setMetric(metricModel);
        setGranteeCapabilitiesForPermissionsModel(grantees, permissionsModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setPermissions(permissionsModel);

        return responseViewModel;
    }

    /**
     * Databases have neither owner nor parent here; the shared tail adds the grantees and wraps
     * the model.
     */
    public static TsResponse createDatabasePermissionsResponse(IDatabase database, List<GranteeViewModel> grantees)
    {
        DatabaseType databaseModel = OBJECT_FACTORY.createDatabaseType();
        databaseModel.setId(database.getLuid());
        databaseModel.setName(database.getName());

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        permissionsModel.setDatabase(databaseModel);

        return createPermissionsViewmodel(grantees, permissionsModel);
    }

    /**
     * Common tail for the database and table responses: adds the grantee capabilities and places
     * the permissions model on a new TsResponse.
     */
    private static TsResponse createPermissionsViewmodel(List<GranteeViewModel> grantees,
                                                         PermissionsType permissionsModel)
    {
        setGranteeCapabilitiesForPermissionsModel(grantees, permissionsModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setPermissions(permissionsModel);

        return responseViewModel;
    }

    /**
     * A table's parent is its database, and it only appears from API 3.5 on, as set by the
     * database overload below.
     */
    public static TsResponse createTablePermissionsResponse(RestApiVersion apiVersion,ITable table, IDatabase database, List<GranteeViewModel> grantees)
    {
        TableType tableModel = OBJECT_FACTORY.createTableType();
        tableModel.setId(table.getLuid());
        tableModel.setName(table.getName());

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        setParentForContentPermissions(apiVersion, permissionsModel, database);
        permissionsModel.setTable(tableModel);

        return createPermissionsViewmodel(grantees, permissionsModel);
    }

    /**
     * Database parents need API 3.5; the project overload below needs 2.1. Both pass the
     * container's own LUID as the parent id.
     */
    private static void setParentForContentPermissions(RestApiVersion apiVersion, PermissionsType permissionsModel, IDatabase database)
    {
        setParentForContentPermissions(apiVersion, RestApiVersion.V3_5, permissionsModel, database, database.getLuid());
    }

    private static void setParentForContentPermissions(RestApiVersion apiVersion, PermissionsType permissionsModel, IProject project)
    {
        setParentForContentPermissions(apiVersion, RestApiVersion.V2_1, permissionsModel, project, project.getLuid());
    }

    /**
     * The parent element is written only when the API version meets the required version and the
     * container has controlled permissions enabled; otherwise permissionsModel keeps no parent.
     */
    private static void setParentForContentPermissions(RestApiVersion apiVersion, RestApiVersion reqApiVersion, PermissionsType permissionsModel, IContainerItem container, String containerLuid)
    {
        if (apiVersion.isEqualToOrAfter(reqApiVersion) && container.isControlledPermissionsEnabled())
        {
            ParentType parentModel = OBJECT_FACTORY.createParentType();
            // The container type's text is lower-cased and then capitalized, so a type whose
            // toString is PROJECT becomes Project.
            parentModel.setType(StringUtils.capitalize(container.getContainerType().toString().toLowerCase()));
            parentModel.setId(containerLuid);
            permissionsModel.setParent(parentModel);
        }
    }

    /**
     * Project permissions describe the project itself, so no parent element is set.
     */
    public static TsResponse createProjectPermissionsResponse(IUser owner, IProject project, List<GranteeViewModel> grantees)
    {
        UserType ownerModel = OBJECT_FACTORY.createUserType();
        ownerModel.setId(owner.getLuid());

        ProjectType projectType = OBJECT_FACTORY.createProjectType();
        projectType.setId(project.getLuid());
        projectType.setName(project.getName());
        projectType.setOwner(ownerModel);

        PermissionsType permissionsModel = OBJECT_FACTORY.createPermissionsType();
        permissionsModel.setProject(projectType);
        setGranteeCapabilitiesForPermissionsModel(grantees, permissionsModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setPermissions(permissionsModel);

        return responseViewModel;
    }

    /**
     * CoreContentTypes.createProjectType builds the project; the two nulls leave out the data that
     * the list variant passes as contents counts and writeable projects.
     */
    public static TsResponse createProjectResponse(RestApiVersion apiVersion, IProject project, IUser owner, RestApiFieldsList fieldsList)
    {
        ProjectType projectType = CoreContentTypes.createProjectType(apiVersion, project, owner, null, null, fieldsList);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setProject(projectType);

        return responseViewModel;
    }

    /**
     * Owners, contents counts and writeable flags come in as maps keyed by internal project or
     * owner id, and CoreContentTypes resolves them per project.
     */
    public static TsResponse createProjectsResponse(
            RestApiVersion apiVersion,
            PageOfItems<IProject> projects,
            PagingParams pagingParams,
            Map<Integer, IUser> ownerIdToOwner,
            Map<Integer, IProject.ContentsCounts> contentsCountsMap,
            Set<Integer> writeableProjects,
            RestApiFieldsList fieldsList)
    {
        ProjectListType projectList =
            CoreContentTypes.createProjectListType(apiVersion, projects.itemsInPage, ownerIdToOwner, contentsCountsMap, writeableProjects, fieldsList);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        addPagination(responseViewModel, pagingParams, projects.totalCount);
        responseViewModel.setProjects(projectList);
        return responseViewModel;
    }

    /**
     * Search results are converted one by one by createGroupTypeFromSearchResult, which applies
     * the field list; pagination uses the search's totalCount.
     */
    public static TsResponse createGroupsResponseFromSearchResult(RestApiVersion apiVersion, PageOfItems<IGroupSearchResult> groups,
            PagingParams pagingParams, RestApiFieldsList fieldsList)
    {
        GroupListType groupList = OBJECT_FACTORY.createGroupListType();
        for (IGroupSearchResult group : groups.itemsInPage)
        {
            GroupType groupType = createGroupTypeFromSearchResult(apiVersion, group, fieldsList);
            groupList.getGroup().add(groupType);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        addPagination(responseViewModel, pagingParams, groups.totalCount);
        responseViewModel.setGroups(groupList);

        return responseViewModel;
    }

    /**
     * Plain group entities are converted by createGroupType, which has no field list and always
     * writes id, name and a domain element.
     */
    public static TsResponse createGroupsResponse(RestApiVersion apiVersion, PageOfItems<IGroup> groups,
            PagingParams pagingParams)
    {
        GroupListType groupList = OBJECT_FACTORY.createGroupListType();
        for (IGroup group : groups.itemsInPage)
        {
            GroupType groupType = createGroupType(apiVersion, group);
            groupList.getGroup().add(groupType);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        addPagination(responseViewModel, pagingParams, groups.totalCount);
        responseViewModel.setGroups(groupList);

        return responseViewModel;
    }

    /**
     * Builds the user list from search results, with pagination from the search's totalCount.
     */
    public static TsResponse createUsersResponseFromSearch(RestApiVersion apiVersion, PageOfItems<IUserSearchResult> users,
            PagingParams pagingParams, Map<String, SiteUserAuthSetting> authSettings, Map<SystemUserId,
            ISystemUser> mapOfSystemUsers, RestApiFieldsList fieldsList, Map<SystemUserId, IUserPref> sysUserIdToUserPrefMap,
            LanguageCode defaultLanguage)
    {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        addPagination(responseViewModel, pagingParams, users.totalCount);

        // With no field list, or one with no User entry, the default User fields from
        // RestApiSupportedFields are used, so the mapper below always gets a list that names
        // users.
        if (fieldsList == null || !fieldsList.containsResource(RestApiResourceType.User))
        {
            fieldsList = new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(RestApiResourceType.User));
        }
        UserListType userListModel = createUserListType(apiVersion, users, authSettings, mapOfSystemUsers, fieldsList,
                                                        sysUserIdToUserPrefMap, defaultLanguage);

        responseViewModel.setUsers(userListModel);
        return responseViewModel;
    }

    /**
     * Per user: auth setting by user LUID, system user by system user id, then the
     * PropertiesMapper fills the fields chosen by fieldsList from the adapted user. External id,
     * auth setting, language and locale are added afterwards.
     */
    private static UserListType createUserListType(RestApiVersion apiVersion, PageOfItems<IUserSearchResult> users,
                                                   Map<String, SiteUserAuthSetting> authSettings,
                                                   Map<SystemUserId, ISystemUser> mapOfSystemUsers,
                                                   RestApiFieldsList fieldsList,
                                                   Map<SystemUserId, IUserPref> sysUserIdToUserPrefMap,
                                                   LanguageCode defaultLanguage)
    {
        UserListType userListModel = OBJECT_FACTORY.createUserListType();
        for (IUserSearchResult user : users.itemsInPage)
        {
            SiteUserAuthSetting authSetting = authSettings.get(user.getLuid());
            ISystemUser sysUser = mapOfSystemUsers.get(user.getSystemUserId());

            UserType userModel = OBJECT_FACTORY.createUserType();
            PropertiesMapper.populatePublicObjectFromDomainObject(userModel,
                RestApiUserAdapter.adaptUser(apiVersion, user), fieldsList, RestApiResourceType.User);
            // A system user missing from the map yields an empty external auth id instead of a
            // NullPointerException.
            userModel.setExternalAuthUserId(Strings.nullToEmpty(sysUser == null? null : sysUser.getAuthUserId()));
            userModel.setAuthSetting(authSetting);

            // From API 3.9, language and locale fall back separately to the default language. For
            // example, a preference with a language but no locale keeps its language and takes the
            // country of defaultLanguage's locale.
            if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9)) {
                IUserPref userPref = sysUserIdToUserPrefMap.get(user.getSystemUserId());
                String languageId = (userPref != null && userPref.getLanguageId() != null)
                                            ? userPref.getLanguageId() : defaultLanguage.getCode();
                String localeId = (userPref != null && userPref.getLocaleId() != null)
                                            ? userPref.getLocaleId() : defaultLanguage.getLocale().getCountry();
                userModel.setLanguage(languageId);
                userModel.setLocale(localeId);
            }

            userListModel.getUser().add(userModel);
        }
        return userListModel;
    }

    public static TsResponse createQueryUserOnSiteResponse(RestApiVersion apiVersion, IUser user, SiteUserAuthSetting authSetting,
                                                           IUserPref userPref, LanguageCode defaultLanguage)
    {
        // The system user supplies full name, email and domain. The email here comes from the
        // system user, while createUpdateUserResponse reads it from the site user.
        ISystemUser sysUser = user.getSystemUser();

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        UserType userModel = createUserType(apiVersion, user, authSetting, userPref, defaultLanguage);
        // createUserType already set id, name, site role, last login, auth data and, for 3.9+,
        // language and locale; this response adds the contact fields.
        userModel.setFullName(sysUser.getFriendlyName());
        userModel.setEmail(sysUser.getEmail());

        // The domain element is written in both branches, so clients can tell a local user by its
        // empty domain name.
        DomainDirectiveType domainModel = OBJECT_FACTORY.createDomainDirectiveType();
        if (sysUser.getDomain() != null)
        {
            domainModel.setName(sysUser.getDomain().getName());
        }
        else
        {
            // Empty string represents the local domain
            domainModel.setName("");
        }
        userModel.setDomain(domainModel);

        responseViewModel.setUser(userModel);
        return responseViewModel;
    }

    public static TsResponse createScheduleResponse(ISchedule schedule)
    {
        ScheduleType scheduleModel = createScheduleType(schedule);
        // isParallel picks the PARALLEL name, otherwise SERIAL. Only this single-schedule response
        // and nothing in the list response writes an execution order.
        String exectionOrder = schedule.isParallel() ? RestApiExecutionOrder.PARALLEL.getName() : RestApiExecutionOrder.SERIAL.getName();
        scheduleModel.setExecutionOrder(exectionOrder);
        // Frequency details are added here and for data acceleration tasks, but not in
        // createSchedulesResponse or the refresh and run-flow task builders.
        addFrequencyDetailsToScheduleModel(schedule, scheduleModel);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setSchedule(scheduleModel);

        return responseViewModel;
    }

    /**
     * Builds frequency details from the schedule's recurrence: the start time for every schedule,
     * an end time for hourly ones, and intervals for all types except daily.
     */
    private static void addFrequencyDetailsToScheduleModel(ISchedule schedule, ScheduleType scheduleModel)
    {
        FrequencyDetailsType frequencyDetails = OBJECT_FACTORY.createFrequencyDetailsType();
        // Schedule times are stored as minutes after midnight and converted to a time string by
        // RestApiUtils.
        frequencyDetails.setStart(RestApiUtils.convertMinutesFromMidnightToTimeString(schedule.getStartTime()));

        FrequencyDetailsType.Intervals intervals = OBJECT_FACTORY.createFrequencyDetailsTypeIntervals();

        switch (schedule.getScheduleType())
        {
        // Recurrences above 30 minutes are written as whole hours, using integer division: 120
        // gives hours 2 and 90 gives hours 1. A recurrence of 30 or less, such as 15, is written
        // as minutes 15.
        case HOURLY:
            IntervalType hourlyInterval = OBJECT_FACTORY.createIntervalType();
            if (schedule.getRecurrenceMinuteInterval() > 30)
            {
                hourlyInterval.setHours(schedule.getRecurrenceMinuteInterval() / 60);
            }
            else
            {
                hourlyInterval.setMinutes(schedule.getRecurrenceMinuteInterval());
            }
            intervals.getInterval().add(hourlyInterval);

            // Only hourly schedules have an end time in the response.
            frequencyDetails.setEnd(RestApiUtils.convertMinutesFromMidnightToTimeString(schedule.getEndTime()));
            break;
        case WEEKLY:
            // A weekly schedule gets one interval per recurrence day, each carrying the REST
            // weekday name.
            for (IScheduleRecurrence.DayOfWeek day : schedule.getRecurrenceDaysOfWeek())
            {
                IntervalType weeklyInterval = OBJECT_FACTORY.createIntervalType();
                weeklyInterval.setWeekDay(RestApiWeekDay.fromDayOfWeek(day).getName());
                intervals.getInterval().add(weeklyInterval);
            }
            break;
        // Monthly schedules get a single interval. Its first day is taken with toArray()[0], so
        // the days-of-month set must not be empty, and the set's iteration order decides which day
        // counts as first.
        case MONTHLY:
            IntervalType monthlyInterval = OBJECT_FACTORY.createIntervalType();
            // When the first day is DAY_LAST the interval says LastDay, even if more days or
            // weekdays are set.
            if (schedule.getRecurrenceDaysOfMonth().toArray()[0] == IScheduleRecurrence.DayOfMonth.DAY_LAST)
            {
                monthlyInterval.setMonthDay("LastDay");
            }
            else if (schedule.getRecurrenceDaysOfMonth().size() > 1
                || (schedule.getRecurrenceDaysOfWeek() != null && !schedule.getRecurrenceDaysOfWeek().isEmpty()))
            {
                // this condition represents "CustomizedMonthly" in client side.
                monthlyInterval.setMonthDay("Customized Monthly");
            }
            else
            {
                // A single day of month is written as its number, for example day 15 gives the
                // string 15.
                monthlyInterval.setMonthDay(Integer.toString(((IScheduleRecurrence.DayOfMonth) schedule.getRecurrenceDaysOfMonth().toArray()[0]).getValue()));
            }
            intervals.getInterval().add(monthlyInterval);
            break;
        default:
        }

        // Daily schedules omit the intervals element. Every other type, including one with no case
        // above, gets it, possibly empty.
        if (schedule.getScheduleType() != IScheduleRecurrence.ScheduleType.DAILY)
        {
            frequencyDetails.setIntervals(intervals);
        }
        scheduleModel.setFrequencyDetails(frequencyDetails);
    }

    public static TsResponse createSchedulesResponse(PageOfItems<IScheduleWithTaskCount> schedules, PagingParams pagingParams)
    {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        addPagination(responseViewModel, pagingParams, schedules.totalCount);

        ScheduleListType scheduleListModel = OBJECT_FACTORY.createScheduleListType();
        // The list form uses only createScheduleType, so entries carry no execution order or
        // frequency details.
        for (ISchedule schedule : schedules.itemsInPage)
        {
            scheduleListModel.getSchedule().add(createScheduleType(schedule));
        }

        responseViewModel.setSchedules(scheduleListModel);
        return responseViewModel;
    }

    /**
     * Creates the extracts element for the API response
     * @param tasks - The extract refresh tasks that we are trying to query
     * @param targetLuids - A map from the target id to the target external LUID.
     * @param pagingParams - The paging parameters
     * @return The TsResponse object
     */
    public static TsResponse createQueryExtractsResponse(PageOfItems<ITask> tasks, Map<ITask.TargetType, Map<Integer, String>> targetLuids, PagingParams pagingParams)
    {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        // Pagination is taken from the task page's totalCount.
        addPagination(responseViewModel, pagingParams, tasks.totalCount);

        // Target LUIDs are looked up by internal target id in per-type maps. A type missing from
        // targetLuids gives a null map, which fails only once a task of that type is reached.
        Map<Integer, String> datasourceLuids = targetLuids.get(ITask.TargetType.Datasource);
        Map<Integer, String> workbookLuids = targetLuids.get(ITask.TargetType.Workbook);

        ExtractListType extractListModel = OBJECT_FACTORY.createExtractListType();
        for (ITask task : tasks.itemsInPage)
        {
            ExtractType taskModel = OBJECT_FACTORY.createExtractType();
            taskModel.setId(task.getLuid());
            // RestApiExtractTaskType chooses the extract type text from the task.
            taskModel.setType(RestApiExtractTaskType.fromExtractRefreshTask(task).toString());
            taskModel.setPriority(task.getPriority());

            // Each extract names only the LUID of its target datasource or workbook; no names are
            // added.
            if (task.getTargetType() == ITask.TargetType.Datasource)
            {
                DataSourceType datasourceModel = OBJECT_FACTORY.createDataSourceType();
                datasourceModel.setId(datasourceLuids.get(task.getTargetId()));

                taskModel.setDatasource(datasourceModel);

            }
            else if (task.getTargetType() == ITask.TargetType.Workbook)
            {
                WorkbookType workbookModel = OBJECT_FACTORY.createWorkbookType();
                workbookModel.setId(workbookLuids.get(task.getTargetId()));

                taskModel.setWorkbook(workbookModel);
            }
            else
            {
                // Any other target type aborts the whole response with NotImplementedException
                // instead of skipping that task.
                throw new NotImplementedException("Unsupported target resource type '" + task.getTargetType() + "' for extract task found.");
            }

            extractListModel.getExtract().add(taskModel);
        }
        responseViewModel.setExtracts(extractListModel);

        return responseViewModel;
    }


    /**
     * Convenience overload without usage data: it passes includeUsage false and nulls for every
     * count to the full createSiteResponse.
     */
    public static TsResponse createSiteResponse(RestApiVersion apiVersion, ISite site, List<String> warnings,
                                                IAppConfig appConfig, boolean isSchedulingFlowsEnabled,
                                                boolean isEditingFlowsEnabled,
                                                boolean isCatalogingEnabled,
                                                UserVisibility userVisibilityMode,
                                                boolean isRequestAccessEnabled,
                                                boolean isAdmin,
                                                boolean isPersonalSpaceFeatureFFEnabled,
                                                boolean isPersonalSpaceSiteSettingsEnabled,
                                                Long personalSpaceQuota)
    {
        return createSiteResponse(apiVersion, site, warnings, false, null, null, null, null,
                null, appConfig, isSchedulingFlowsEnabled, isEditingFlowsEnabled,
                isCatalogingEnabled, userVisibilityMode, isRequestAccessEnabled, isAdmin, isPersonalSpaceFeatureFFEnabled,
                isPersonalSpaceSiteSettingsEnabled, personalSpaceQuota);
    }

    /**
     * One tag element per string, in the collection's iteration order; duplicates are not removed.
     */
    public static TsResponse createTagsResponse(Collection<String> tags)
    {
        TagListType tagListModel = OBJECT_FACTORY.createTagListType();
        for (String tag : tags)
        {
            TagType tagModel = OBJECT_FACTORY.createTagType();
            tagModel.setLabel(tag);
            tagListModel.getTag().add(tagModel);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setTags(tagListModel);

        return responseViewModel;
    }

    /**
     * The batch payload is attached unchanged; the caller builds it.
     */
    public static TsResponse createBatchTagResponse(final TagBatchType tagsPayload) {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setTagBatch(tagsPayload);

        return responseViewModel;
    }

    /**
     * Related objects come in as maps: schedules by schedule id, users by user id, workbooks or
     * views by target id, and suspension flags by subscription id.
     */
    public static TsResponse createSubscriptionsResponse(RestApiVersion version, PagingParams pagingParams,
        PageOfItems<ISubscription> subscriptions, IAppConfig appConfig,
        Map<Integer, IScheduleWithTaskCount> schedules, Map<Integer, IUser> users, Map<Integer, IContentItem> workbooks,
        Map<Integer, IContentItem> views, Map<Integer, Boolean> suspensionStates)
    {
        SubscriptionListType subscriptionList = OBJECT_FACTORY.createSubscriptionListType();
        for (ISubscription subscription : subscriptions.itemsInPage)
        {
            IContentItem content;
            // The content map is chosen by target type. Any other target type aborts the response
            // with NotImplementedException.
            if (subscription.getTargetType() == ISubscription.TargetType.WORKBOOK)
            {
                content = workbooks.get(subscription.getTargetId());
            }
            else if (subscription.getTargetType() == ISubscription.TargetType.VIEW)
            {
                content = views.get(subscription.getTargetId());
            }
            else
            {
                throw new NotImplementedException("Unsupported target resource type '" + subscription.getTargetType() + "' for subscription found.");
            }
            // The Boolean from suspensionStates is unboxed, so the map must have an entry for each
            // subscription id on the page.
            boolean isSuspended = suspensionStates.get(subscription.getId());
            subscriptionList.getSubscription().add(createSubscriptionType(
                    version,
                    subscription,
                    appConfig,
                    schedules.get(subscription.getScheduleId()),
                    users.get(subscription.getUserId()),
                    content,
                    isSuspended));
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setSubscriptions(subscriptionList);
        // Pagination is added after the list, using the subscription page's totalCount.
        addPagination(responseViewModel, pagingParams, subscriptions.totalCount);
        return responseViewModel;
    }

    public static TsResponse createSubscriptionResponse(RestApiVersion version, ISubscription subscription, IAppConfig appConfig,
        ISchedule schedule, IUser user, IContentItem content, boolean isSuspended)
    {
        // Single-subscription response built with the same createSubscriptionType used for the
        // list.
        SubscriptionType subscriptionType = createSubscriptionType(version, subscription, appConfig, schedule, user, content, isSuspended);
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setSubscription(subscriptionType);
        return responseViewModel;
    }

    /**
     * Builds one subscription. schedule, user and content are dereferenced without checks, so
     * callers must pass all three.
     */
    private static SubscriptionType createSubscriptionType(
            RestApiVersion version,
            ISubscription subscription,
            IAppConfig appConfig,
            ISchedule schedule,
            IUser user,
            IContentItem content,
            boolean isSuspended)
    {
        SubscriptionType subscriptionType = OBJECT_FACTORY.createSubscriptionType();
        subscriptionType.setId(subscription.getLuid());
        subscriptionType.setSubject(subscription.getSubject());
        subscriptionType.setMessage(subscription.getMessage());
        // The suspended flag appears from API 3.7, attachment flags from 3.5, and page orientation
        // and size from 3.9, each only when its value is present.
        if (version.isEqualToOrAfter(RestApiVersion.V3_7))
        {
            subscriptionType.setSuspended(isSuspended);
        }

        if (version.isEqualToOrAfter(RestApiVersion.V3_5))
        {
            subscriptionType.setAttachImage(subscription.getAttachImage());
            subscriptionType.setAttachPdf(subscription.getAttachPdf());
        }

        if (version.isEqualToOrAfter(RestApiVersion.V3_9))
        {
            if (subscription.getPageOrientation() != null)
            {
                // Page orientation and page size are sent as their enum constant names.
                subscriptionType.setPageOrientation(subscription.getPageOrientation().name());
            }
            if (subscription.getPageSizeOption() != null)
            {
                subscriptionType.setPageSizeOption(subscription.getPageSizeOption().name());
            }
        }

        SubscriptionContentType contentType = OBJECT_FACTORY.createSubscriptionContentType();
        contentType.setId(content.getLuid());
        contentType.setType(RestApiSubscriptionTargetType.fromSubscriptionTargetType(subscription.getTargetType()).getName());
        // sendIfViewEmpty is true only for the Always data condition; every other condition sends
        // false.
        contentType.setSendIfViewEmpty(subscription.getDataConditionType() == ISubscription.DataConditionType.Always);
        subscriptionType.setContent(contentType);

        // The schedule and user are reduced to id plus name instead of full models.
        ScheduleType scheduleType = OBJECT_FACTORY.createScheduleType();
        scheduleType.setId(schedule.getLuid());
        scheduleType.setName(schedule.getName());
        subscriptionType.setSchedule(scheduleType);

        UserType userType = OBJECT_FACTORY.createUserType();
        userType.setId(user.getLuid());
        userType.setName(user.getSystemUser().getName());
        subscriptionType.setUser(userType);

        return subscriptionType;
    }

    /**
     * Creates connections element for a workbook
     * @param dataConnections - The connections that belongs to the workbook
     * @param datasourceIdToLuidMap - A map that converts datasource ids to luids
     * @param version - The version of the API
     * @return The Connections element
     */
    public static TsResponse createWorkbookConnectionsResponse(RestApiVersion version, List<IDataConnection> dataConnections, Map<Integer, IDatasource> datasourceIdToLuidMap)
    {
        // The datasource map is keyed by each connection's datasource id and holds datasource
        // objects, from which the LUID and name are copied.
        ConnectionListType connectionListModel = OBJECT_FACTORY.createConnectionListType();
        for (IDataConnection dataConnection : dataConnections)
        {
            ConnectionType connectionModel = createConnectionType(version, dataConnection);

            // A null database class becomes an empty type string.
            connectionModel.setType(StringUtils.defaultString(dataConnection.getDBClass()));
            connectionListModel.getConnection().add(connectionModel);
            // From API 2.3 each connection also names its datasource. That entry must be in the
            // map, since the lookup result is dereferenced directly.
            if (version.isEqualToOrAfter(RestApiVersion.V2_3))
            {
                IDatasource datasource = datasourceIdToLuidMap.get(dataConnection.getDatasourceId());
                DataSourceType datasourceInfo = OBJECT_FACTORY.createDataSourceType();
                datasourceInfo.setId(datasource.getLuid());
                datasourceInfo.setName(datasource.getName());
                connectionModel.setDatasource(datasourceInfo);
            }
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setConnections(connectionListModel);
        return responseViewModel;
    }

    /**
     * Creates views element for a workbook
     * @param views - The views that needs to be added to the views element
     * @param totalHitCountsMap - The item in the totalHitCountsMap is going to be added into the view. view id -> count
     * @return The Views element created
     */
    public static TsResponse createWorkbookViewsResponse(RestApiVersion apiVersion, SortedSet<IView> views, Map<Integer, Long> totalHitCountsMap)
    {
        // CoreContentTypes builds the view list. Only the version, the views and the hit counts
        // keyed by view id are given; every other argument is null.
        ViewListType viewListType = CoreContentTypes.createViewListType(apiVersion, views, null, null,  null, null, totalHitCountsMap, null);
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setViews(viewListType);

        return responseViewModel;
    }

    /**
     * Creates the connection response
     * @param connection - The connection that is being added
     * @return The ConnectionType object for the provided connection
     */
    public static TsResponse createConnectionResponse(RestApiVersion apiVersion, IDataConnection connection)
    {
        // Unlike the list responses, this single connection gets no type field.
        ConnectionType connectionModel = createConnectionType(apiVersion, connection);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setConnection(connectionModel);
        return responseViewModel;
    }

    /**
     * Creates the signin response
     * @param user - The authicated user that is being signed in
     * @param site - The site that the authenticated user is signing in to
     * @return The Credential element based on the information provided
     */
    public static TsResponse createSigninResponse(IAuthenticatedUser user, ISite site)
    {
        // Without a maximum lifetime, the expiration estimate is left out of the credentials.
        return createSigninResponse(user, site, null);
    }

    /**
     * The credentials carry the session token and point to the site by id and content URL and to
     * the user by id only.
     */
    public static TsResponse createSigninResponse(IAuthenticatedUser user, ISite site, String maxLifetime)
    {
        SiteType siteModel = OBJECT_FACTORY.createSiteType();
        siteModel.setId(site.getLuid());
        siteModel.setContentUrl(site.getUrlNamespace());

        UserType userModel = OBJECT_FACTORY.createUserType();
        userModel.setId(user.getUser().getLuid());

        TableauCredentialsType credentialViewModel = OBJECT_FACTORY.createTableauCredentialsType();
        credentialViewModel.setToken(user.getSessionToken());
        credentialViewModel.setSite(siteModel);
        credentialViewModel.setUser(userModel);
        // A null, empty or whitespace-only lifetime leaves out the expiration estimate.
        if (StringUtils.isNotBlank(maxLifetime)) {
            credentialViewModel.setEstimatedTimeToExpiration(maxLifetime);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setCredentials(credentialViewModel);

        return responseViewModel;
    }

    /**
     * Creates the USER Query/Add response
     *
     * @return The TsResponse object
     */
    public static TsResponse createUsersResponse(RestApiVersion apiVersion, PageOfItems<IUser> users, PagingParams pagingParams,
            Map<String, SiteUserAuthSetting> authSettings, Map<SystemUserId, IUserPref> sysUserIdToUserPrefMap,
            LanguageCode defaultLanguage)
    {
        // Delegates directly to createUsersResponseHelper.
        return createUsersResponseHelper(apiVersion, users, pagingParams, authSettings, sysUserIdToUserPrefMap, defaultLanguage);
    }

    /**
     * Creates the PERSONAL SPACE response
     *
     * @return The TsResponse object
     */
    public static TsResponse createPersonalSpaceResponse(String luid, String ownerLuid, boolean readOnly)
    {
        // Fills the personal space element from the three given values only; no lookups are made.
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        PersonalSpaceType personalSpaceModel = OBJECT_FACTORY.createPersonalSpaceType();
        personalSpaceModel.setLuid(luid);
        personalSpaceModel.setOwnerLuid(ownerLuid);
        personalSpaceModel.setReadOnly(readOnly);
        responseViewModel.setPersonalSpace(personalSpaceModel);
        return responseViewModel;
    }

    /**
     * Site quota figures are shown when the server runs with saas.enabled set or when the
     * SiteQuota feature flag is set, whichever holds.
     */
    private static boolean isSiteQuotaEnabled(IAppConfig appConfig)
    {
        return appConfig.getBool("saas.enabled")
                || FeatureFlags.isFeatureFlagSet(appConfig, "SiteQuota");
    }

    /**
     * Full site response. createSiteType builds the site, then usage, tier capacities and flow
     * autosave are added, subject to version and configuration.
     */
    public static TsResponse createSiteResponse(RestApiVersion apiVersion, ISite site, List<String> warnings, Boolean includeUsage,
                                                final Integer numUsers, final Integer storageUsed, final Long numCreators,
                                                final Long numExplorers, final Long numViewers,
                                                IAppConfig appConfig, boolean isSchedulingFlowsEnabled,
                                                boolean isEditingFlowsEnabled, boolean isCatalogingEnabled, UserVisibility userVisibilityMode,
                                                boolean isRequestAccessEnabled,
                                                boolean isAdmin,
                                                boolean isPersonalSpaceFeatureFFEnabled,
                                                boolean isPersonalSpaceSiteSettingEnabled,
                                                Long personalSpaceQuota)
    {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        // For non-admins createSiteType fills only id, name and content URL, but the usage, tier
        // and flow autosave fields below are added whatever isAdmin is.
        SiteType siteModel = createSiteType(apiVersion, site, appConfig, isSchedulingFlowsEnabled, isEditingFlowsEnabled, isCatalogingEnabled, userVisibilityMode, isRequestAccessEnabled, isAdmin, isPersonalSpaceFeatureFFEnabled, isPersonalSpaceSiteSettingEnabled, personalSpaceQuota);

        // Example: at API 3.6 on a saas server, isOnlineAfterV30 is true, so license counts are
        // written. At 3.6 on a non-saas server with only the SiteQuota flag, both flags are false
        // and the counts are left out.
        final boolean isSiteQuotaEnabledAfterV37 = apiVersion.isEqualToOrAfter(RestApiVersion.V3_7) && isSiteQuotaEnabled(appConfig);
        final boolean isOnline = appConfig.getBool("saas.enabled");
        final boolean isOnlineAfterV30 = apiVersion.isEqualToOrAfter(RestApiVersion.V3_0) && isOnline;
        final boolean isOnlineAfterV27 = apiVersion.isEqualToOrAfter(RestApiVersion.V2_7) && isOnline;
        // includeUsage is a Boolean that is unboxed here, so callers must pass true or false, not
        // null.
        if (includeUsage)
        {
            SiteType.Usage usageModel = OBJECT_FACTORY.createSiteTypeUsage();
            usageModel.setNumUsers(numUsers);
            usageModel.setStorage(storageUsed);

            // License-type counts are narrowed from Long to int, and each one is written only when
            // given.
            if (isOnlineAfterV30 || isSiteQuotaEnabledAfterV37)
            {
                if (numCreators != null)
                {
                    usageModel.setNumCreators(numCreators.intValue());
                }
                if (numExplorers != null)
                {
                    usageModel.setNumExplorers(numExplorers.intValue());
                }
                if (numViewers != null)
                {
                    usageModel.setNumViewers(numViewers.intValue());
                }
            }

            siteModel.setUsage(usageModel);
        }

        // REST tier names map to domain capacities: explorer is the interactor capacity, creator
        // the author capacity, and viewer the basic user capacity.
        if (isOnlineAfterV27 || isSiteQuotaEnabledAfterV37)
        {
            siteModel.setTierExplorerCapacity(site.getTierInteractorCapacity());
            siteModel.setTierCreatorCapacity(site.getTierAuthorCapacity());
            siteModel.setTierViewerCapacity(site.getTierBasicUserCapacity());
        }

        // From API 3.10 the flow autosave setting is added outside the admin-only block, so every
        // caller sees it.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_10)) {
            siteModel.setFlowAutoSaveEnabled(site.getSiteSettings().isFlowAutoSaveEnabled());
        }

        responseViewModel.setSite(siteModel);

        // Warnings are attached only when the list is non-null and non-empty.
        if(warnings!=null && !warnings.isEmpty())
        {
            responseViewModel.setWarnings(createWarningListType(warnings));
        }

        return responseViewModel;
    }

    /**
     * Creates the sites response body
     * @param apiVersion - The version of the API
     * @param sites - A list of sites that needs to be added to the response
     * @return The TsResponse object
     */
    public static TsResponse createSitesResponse(RestApiVersion apiVersion, PageOfItems<ISite> sites, PagingParams pagingParams,
                                                 IAppConfig appConfig, Map<Integer, Boolean> isSchedulingFlowsEnabledMap,
                                                 Map<Integer, Boolean> isEditingFlowsEnabledMap,
                                                 Map<Integer, Boolean> isCatalogingEnabledMap,
                                                 final Map<Integer, UserVisibility> userVisibilityModeMap,
                                                 Map<Integer, Boolean> isRequestAccessEnabledMap,
                                                 Map<Integer, Boolean> isPersonalSpaceFeatureFFEnabledMap,
                                                 final Map<Integer, Boolean> isPersonalSpaceSiteSettingsEnabledMap,
                                                 Map<Integer, Long> personalSpaceQuotaMap,
                                                 boolean isAdmin)
    {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        // Pagination uses the total site count, not the size of this page.
        addPagination(responseViewModel, pagingParams, sites.totalCount);

        SiteListType siteListModel = OBJECT_FACTORY.createSiteListType();
        for (ISite site : sites.itemsInPage)
        {
            // Each per-site map is keyed by internal site id. The Boolean maps are unboxed, so
            // they need an entry for every site on the page, while missing visibility or quota
            // entries just give null.
            boolean isSchedulingFlowsEnabled = isSchedulingFlowsEnabledMap.get(site.getId());
            boolean isEditingFlowsEnabled = isEditingFlowsEnabledMap.get(site.getId());
            boolean isCatalogingEnabled = isCatalogingEnabledMap.get((site.getId()));
            UserVisibility userVisibilityMode = userVisibilityModeMap.get(site.getId());
            boolean isRequestAccessEnabled = isRequestAccessEnabledMap.get(site.getId());
            boolean isPersonalSpaceFeatureFFEnabled = isPersonalSpaceFeatureFFEnabledMap.get(site.getId());
            boolean isPersonalSpaceSiteSettingsEnabled = isPersonalSpaceSiteSettingsEnabledMap.get(site.getId());
            Long personalSpaceQuota = personalSpaceQuotaMap.get(site.getId());
            siteListModel.getSite().add(createSiteType(apiVersion, site, appConfig, isSchedulingFlowsEnabled, isEditingFlowsEnabled,
                    isCatalogingEnabled, userVisibilityMode, isRequestAccessEnabled, isAdmin, isPersonalSpaceFeatureFFEnabled,
                    isPersonalSpaceSiteSettingsEnabled, personalSpaceQuota));
        }

        responseViewModel.setSites(siteListModel);
        return responseViewModel;
    }

    /**
     * Creates the site type object; the admin-only settings are filled in only for admins
     * @param apiVersion - The version of the API this is for
     * @return The SiteType object
     */
    private static SiteType createSiteType(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, boolean isSchedulingFlowsEnabled,
                                           boolean isEditingFlowsEnabled, boolean isCatalogingEnabled,
                                           UserVisibility userVisibilityMode, boolean isRequestAccessEnabled, boolean isAdmin,
                                           boolean isPersonalSpaceFeatureFFEnabled,
                                           boolean isPersonalSiteSettingSpaceEnabled,
                                           Long personalSpaceQuota)
    {
        // Builds one site. Identity fields are written for everyone, and the rest only when
        // isAdmin is true.
        SiteType siteModel = OBJECT_FACTORY.createSiteType();

        siteModel.setId(site.getLuid());
        siteModel.setName(site.getName());
        siteModel.setContentUrl(site.getUrlNamespace());

        // Everything inside this block is reserved for administrators.
        if (isAdmin)
        {
            siteModel.setAdminMode(RestApiContentAdminMode.fromAdminMode(site.getContentAdminMode()).toString());
            // User and storage quotas are written only when set. The storage quota is converted
            // from bytes to megabytes before it is written as text.
            if (site.getUserQuota() != null)
            {
                siteModel.setUserQuota(site.getUserQuota() == null ? "" : site.getUserQuota().toString());
            }
            if (site.getStorageQuota() != null)
            {
                siteModel.setStorageQuota(site.getStorageQuota() == null ? ""
                        : RestApiUtils.convertBytesToMB(site.getStorageQuota()).toString());
            }
            // The status enum's text is capitalized for the state field.
            siteModel.setState(StringUtils.capitalize(site.getStatus().toString()));

            // Each version helper checks its own minimum version and writes a separate set of
            // fields, so their call order does not change the result.
            createSiteTypeApiVersion23(apiVersion, site, appConfig, siteModel);
            createSiteTypeApiVersion25(apiVersion, site, appConfig, siteModel);
            createSiteTypeApiVersion27(apiVersion, site, appConfig, siteModel);
            createSiteTypeApiVersion33(apiVersion, site, appConfig, isSchedulingFlowsEnabled, siteModel);
            createSiteTypeApiVersion34(apiVersion, site, appConfig, siteModel);
            createSiteTypeApiVersion35(apiVersion, site, appConfig, siteModel, isCatalogingEnabled);
            createSiteTypeApiVersion36(apiVersion, site, appConfig, siteModel);
            createSiteTypeApiVersion37(apiVersion, siteModel, appConfig, userVisibilityMode, isRequestAccessEnabled);
            createSiteTypeApiVersion38(apiVersion, site, siteModel);
            createSiteTypeApiVersion39(apiVersion, site, siteModel);
            createSiteTypeApiVersion310(apiVersion, siteModel, appConfig, isEditingFlowsEnabled, isSchedulingFlowsEnabled);
            createSiteTypeApiVersion313(apiVersion, site, siteModel, appConfig, isPersonalSpaceFeatureFFEnabled, isPersonalSiteSettingSpaceEnabled, personalSpaceQuota);
        }

        return siteModel;
    }

    /**
     * From API 3.13: personal space values need the personal space feature flag, and the
     * explain-data and subscription-email settings each need their own feature flag.
     */
    private static void createSiteTypeApiVersion313(RestApiVersion apiVersion, ISite site, SiteType siteModel,
                                                    IAppConfig appConfig, boolean isPersonalSpaceFeatureFFEnabled,
                                                    boolean isPersonalSpaceSiteSettingEnabled,
                                                    Long personalSpaceQuota)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13))
        {
            if (isPersonalSpaceFeatureFFEnabled)
            {
                // With the feature flag on, the enabled flag follows the site setting, and the
                // quota in megabytes is added only when a quota is present.
                siteModel.setPersonalSpaceEnabled(isPersonalSpaceSiteSettingEnabled);

                if (personalSpaceQuota != null)
                {
                    siteModel.setPersonalSpaceStorageQuota
                            (RestApiUtils.convertBytesToMB(personalSpaceQuota).toString());
                }
            }


            if (FeatureFlags.isFeatureFlagSet(appConfig, "ExplainDataSiteControl"))
            {
                siteModel.setExplainDataEnabled(site.getSiteSettings().isExplainDataEnabled());
            }

            if (FeatureFlags.isFeatureFlagSet(appConfig, "DQWSubscriptionEmails"))
            {
                siteModel.setDqwSubscriptionsEnabled(site.getSiteSettings().isDqwSubscriptionsEnabled());
            }
        }
    }

    private static void createSiteTypeApiVersion310(RestApiVersion apiVersion, SiteType siteModel, IAppConfig appConfig,
                                                    boolean isEditingFlowsEnabled, boolean isSchedulingFlowsEnabled)
    {
        // Flow scheduling and editing flags need API 3.10 and a feature flag read from appConfig
        // together; without both, neither field is written.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_10) && FeatureFlags.isFeatureFlagSet(appConfig, "features.MaestroFlowEditingServerV1"))
        {
            siteModel.setSchedulingFlowsEnabled(isSchedulingFlowsEnabled);
            siteModel.setEditingFlowsEnabled(isEditingFlowsEnabled);
        }
    }

    private static void createSiteTypeApiVersion39(RestApiVersion apiVersion, ISite site, SiteType siteModel)
    {
        // From API 3.9: time zone settings and the auto-suspend-refresh settings.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9))
        {
            siteModel.setTimeZone(site.getSiteSettings().getTimeZone());
            siteModel.setUseDefaultTimeZone(site.getSiteSettings().useDefaultTimeZone());
            siteModel.setAutoSuspendRefreshEnabled(site.isAutoSuspendRefreshEnabled());
            siteModel.setAutoSuspendRefreshInactivityWindow(site.getAutoSuspendRefreshInactivityWindow());
        }
    }

    private static void createSiteTypeApiVersion38(RestApiVersion apiVersion, ISite site, SiteType siteModel)
    {
        // From API 3.8: collaboration and self-service flags, plus custom subscription email and
        // footer settings.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_8))
        {
            siteModel.setDataAlertsEnabled(site.isDataAlertsEnabled());
            siteModel.setAuthoringEnabled(site.isAuthoringEnabled());
            siteModel.setNamedSharingEnabled(site.isNamedSharingEnabled());
            siteModel.setCommentingMentionsEnabled(site.isCommentingMentionsEnabled());
            siteModel.setSelfServiceScheduleForRefreshEnabled(site.getSiteSettings().isSelfServiceScheduleForRefreshEnabled());

            // A null reply-to email means the feature is off, and only an enabled feature carries
            // the email itself. The footer block below follows the same rule.
            if (site.getCustomReplyToEmail() == null)
            {
                siteModel.setCustomSubscriptionEmailEnabled(false);
            }
            else
            {
                siteModel.setCustomSubscriptionEmailEnabled(true);
                siteModel.setCustomSubscriptionEmail(site.getCustomReplyToEmail());
            }

            if (site.getCustomEmailFooter() == null)
            {
                siteModel.setCustomSubscriptionFooterEnabled(false);
            }
            else
            {
                siteModel.setCustomSubscriptionFooterEnabled(true);
                siteModel.setCustomSubscriptionFooter(site.getCustomEmailFooter());
            }
        }
    }

    private static void createSiteTypeApiVersion37(RestApiVersion apiVersion, SiteType siteModel, IAppConfig appConfig,
                                                   UserVisibility userVisibilityMode, boolean isRequestAccessEnabled)
    {
        // From API 3.7. userVisibilityMode is dereferenced via name(), so admins calling at 3.7 or
        // later must supply one.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_7))
        {
            siteModel.setUserVisibilityMode(userVisibilityMode.name());

            siteModel.setRequestAccessEnabled(isRequestAccessEnabled);
        }
    }

    private static void createSiteTypeApiVersion36(RestApiVersion apiVersion, ISite site, IAppConfig appConfig,
                                                   SiteType siteModel)
    {
        // From API 3.6: web extraction, run-now and ask-data mode.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_6))
        {
            siteModel.setWebExtractionEnabled(site.isWebExtractionEnabled());
            siteModel.setRunNowEnabled(site.isRunNowEnabled());

            // Ask-data mode is written only when RestApiAskDataMode has a mapping for the site's
            // mode; a null mapping leaves the field unset.
            RestApiAskDataMode apiAskDataMode = RestApiAskDataMode.fromAskDataMode(site.getAskDataMode());
            if (apiAskDataMode != null)
            {
                siteModel.setAskDataMode(apiAskDataMode.getName());
            }
        }
    }

    private static void createSiteTypeApiVersion35(RestApiVersion apiVersion, ISite site, IAppConfig appConfig,
                                                   SiteType siteModel, boolean isCatalogingEnabled)
    {
        // From API 3.5: cataloging comes from the caller's flag, and the other two values from the
        // site.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_5))
        {
            siteModel.setCatalogingEnabled(isCatalogingEnabled);

            siteModel.setDerivedPermissionsEnabled(site.isDerivedPermissionsEnabled());
            siteModel.setAllowSubscriptionAttachments(site.getAllowSubscriptionAttachments());
        }
    }

    private static void createSiteTypeApiVersion34(RestApiVersion apiVersion, ISite site, IAppConfig appConfig,
                                                   SiteType siteModel)
    {
        // Login-based license management needs API 3.4 and a server with saas.enabled; otherwise
        // the field is absent.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_4) &&
            appConfig.getBool("saas.enabled"))
        {
            siteModel.setLoginBasedLicenseManagementEnabled(site.isIdentityBasedActivationEnabled());
        }
    }

    private static void createSiteTypeApiVersion33(RestApiVersion apiVersion, ISite site, IAppConfig appConfig,
                                                   boolean isFlowsEnabled, SiteType siteModel)
    {
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3))
        {
            // flowsEnabled is given the scheduling-flows flag that createSiteType passes in.
            siteModel.setFlowsEnabled(isFlowsEnabled);
            siteModel.setExtractEncryptionMode(site.getExtractEncryptionMode().getApiName());
            // From API 3.3: extraction encryption mode via its API name, and data acceleration
            // mode when the MaterializeViews feature flag is set.
            if (FeatureFlags.isFeatureFlagSet(appConfig, "MaterializeViews"))
            {
                siteModel.setDataAccelerationMode(SiteMaterializedViewsMode.fromValue(site.getMaterializedViewsMode()).name());
            }
        }
    }

    private static void createSiteTypeApiVersion27(RestApiVersion apiVersion, ISite site, IAppConfig appConfig,
                                                   SiteType siteModel)
    {
        // From API 2.7 the commenting flag is included.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_7))
        {
            siteModel.setCommentingEnabled(site.isCommentingEnabled());
        }
    }

    private static void createSiteTypeApiVersion25(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, SiteType siteModel)
    {
        // From API 2.5 the cache warmup flag is included.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_5))
        {
            siteModel.setCacheWarmupEnabled(site.isCacheWarmupEnabled());
        }
    }

    private static void createSiteTypeApiVersion23(RestApiVersion apiVersion, ISite site, IAppConfig appConfig, SiteType siteModel)
    {
        // From API 2.3: revision history, revision limit as text (null when unset), guest access
        // and subscription flags.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V2_3))
        {
            siteModel.setRevisionHistoryEnabled(site.isVersionHistoryEnabled());
            siteModel.setRevisionLimit(site.getContentVersionLimit() == null ? null : site.getContentVersionLimit().toString());
            siteModel.setGuestAccessEnabled(site.isGuestAccessEnabled());

            // Subscriptions are reported disabled when the site turns them off or the server
            // config subscriptions.enabled is false. For example, a site with subscriptions on and
            // the config off gets disableSubscriptions true.
            Boolean disableSubscriptions = !site.isSubscriptionsEnabled() || !appConfig.getBool("subscriptions.enabled");
            siteModel.setDisableSubscriptions(disableSubscriptions);

            // Subscribing others needs both the site flag and the server subscriptions setting;
            // either one off yields false.
            Boolean subscriptionOthersEnabled = site.isSubscribeOthersEnabled() && appConfig.getBool("subscriptions.enabled");
            siteModel.setSubscribeOthersEnabled(subscriptionOthersEnabled);
        }
    }

    /**
     * Maps internal user id to a minimal user model carrying only LUID and name. With duplicate
     * ids, HashMap.put keeps the last user.
     */
    private static Map<Integer, UserType> createUserIdToUserTypeMap(Collection<IUser> users)
    {
        Map<Integer, UserType> result = new HashMap<Integer, UserType>();
        for (IUser user : users)
        {
            UserType userModel = OBJECT_FACTORY.createUserType();
            userModel.setId(user.getLuid());
            userModel.setName(user.getSystemUser().getName());
            result.put(user.getId(), userModel);
        }
        return result;
    }

    /**
     * Creates the User Type object that will ultimately be bound to JSON
     * @param user - The user to describe
     * @return The UserType object.
     */
    private static UserType createUserType(RestApiVersion apiVersion, IUser user, SiteUserAuthSetting authSetting,
                                           IUserPref userPref, LanguageCode defaultLanguage)
    {
        // Builds the detailed user model used by the single-user and user-list responses.
        ISystemUser sysUser = user.getSystemUser();

        UserType userModel = OBJECT_FACTORY.createUserType();
        userModel.setId(user.getLuid());
        userModel.setName(sysUser.getName());
        // A system administrator is reported as ServerAdministrator instead of their mapped site
        // role.
        if (user.isSystemAdmin())
        {
            userModel.setSiteRole("ServerAdministrator");
        }
        else
        {
            userModel.setSiteRole(RestApiSiteRole.fromSiteRole(apiVersion, user.getSiteRole()).toString());
        }
        // A user who has never logged in gets a null last login, which leaves the field empty.
        if (user.getLoginAt() == null)
        {
            userModel.setLastLogin(null);
        }
        else
        {
            userModel.setLastLogin(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(user.getLoginAt()));
        }
        // A null external auth id becomes an empty string.
        userModel.setExternalAuthUserId(Strings.nullToEmpty(sysUser.getAuthUserId()));
        userModel.setAuthSetting(authSetting);

        // From API 3.9, language and locale fall back separately to the default language: its code
        // for language, its locale's country for locale.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9)) {
            String languageId = (userPref != null && userPref.getLanguageId() != null)
                    ? userPref.getLanguageId() : defaultLanguage.getCode();
            String localeId = (userPref != null && userPref.getLocaleId() != null)
                    ? userPref.getLocaleId() : defaultLanguage.getLocale().getCountry();
            userModel.setLanguage(languageId);
            userModel.setLocale(localeId);
        }

        return userModel;
    }

    /**
     * Creates the grantee capabilities object that should be in the permission object
     * @param grantees - The grantees that could have the same or different capabilities
     * @param permissionsModel - The permission model for the workbook
     */
    private static void setGranteeCapabilitiesForPermissionsModel(List<GranteeViewModel> grantees,
                                                                  PermissionsType permissionsModel)
    {
        // First create the grantee capabilities element
        for (GranteeViewModel grantee : grantees)
        {
            // One grantee capabilities entry per grantee, in list order: first the grantee
            // reference, then its capabilities.
            GranteeCapabilitiesType granteeCapabilitiesModel = OBJECT_FACTORY.createGranteeCapabilitiesType();
            setGranteeForGranteeCapabilitiesModel(grantee, granteeCapabilitiesModel);
            addCapabilitiesToGranteeCapabilitiesModel(grantee.getPermissions(), granteeCapabilitiesModel);
            permissionsModel.getGranteeCapabilities().add(granteeCapabilitiesModel);
        }
    }

    private static void setGranteeForGranteeCapabilitiesModel(GranteeViewModel grantee,
                                                              GranteeCapabilitiesType granteeCapabilitiesModel)
    {
        // Any grantee type other than User is written as a group, so new grantee types would show
        // up as groups.
        if (grantee.getGranteeType() == IPermission.GranteeType.User)
        {
            UserType userModel = OBJECT_FACTORY.createUserType();
            userModel.setId(grantee.getLuid());
            granteeCapabilitiesModel.setUser(userModel);
        }
        else
        {
            // Group type grantees
            GroupType groupModel = OBJECT_FACTORY.createGroupType();
            groupModel.setId(grantee.getLuid());
            granteeCapabilitiesModel.setGroup(groupModel);
        }
    }

    private static void addCapabilitiesToGranteeCapabilitiesModel(List<RestApiPermission> permissions,
                                                                  GranteeCapabilitiesType granteeCapabilitiesModel)
    {
        // The capabilities element is created even when the grantee has no permissions, giving an
        // empty capability list.
        GranteeCapabilitiesType.Capabilities capabilitiesModel
            = OBJECT_FACTORY.createGranteeCapabilitiesTypeCapabilities();
        for (RestApiPermission permission : permissions)
        {
            CapabilityType capabilityModel = OBJECT_FACTORY.createCapabilityType();
            // Each capability carries the permission's name and mode strings unchanged.
            capabilityModel.setName(permission.getCapability());
            capabilityModel.setMode(permission.getMode());

            capabilitiesModel.getCapability().add(capabilityModel);
        }

        granteeCapabilitiesModel.setCapabilities(capabilitiesModel);
    }

    /**
     * Adds pagination information to the TsResponse object.
     * @param responseViewModel - The REST API response
     * @param pagingParams - Parameters used to determine the pagination
     * @param totalCount - The total number of elements that matched the requested filter
     */
    public static void addPagination(TsResponse responseViewModel, PagingParams pagingParams, int totalCount)
    {
        // Page size is the requested maxItems, not the number of items actually returned.
        PaginationType paginationModel = OBJECT_FACTORY.createPaginationType();
        paginationModel.setPageSize(pagingParams.maxItems);
        // RestApiUtils.getPageNumber turns maxItems and the start index into a page number.
        paginationModel.setPageNumber(RestApiUtils.getPageNumber(pagingParams.maxItems, pagingParams.startIndex));
        // totalAvailable is the caller's total match count, so clients can work out how many pages
        // exist.
        paginationModel.setTotalAvailable(totalCount);
        responseViewModel.setPagination(paginationModel);
    }

    // NOTE: jobType is the kind of job, e.g. JOB_SUBSCRIPTION or JOB_REFRESH_EXTRACT.
    // NOTE: the job mode is always "Asynchronous"
    private static JobType createJobType(IAsyncJob job, String jobType, int progress)
    {
        // Builds a job model from an async job, using the progress passed in rather than the job's
        // own value.
        JobType jobModel = OBJECT_FACTORY.createJobType();
        jobModel.setId(job.getLuid());
        jobModel.setMode(JOB_ASYNC);
        jobModel.setType(jobType);
        // createdAt is formatted without a null check, so async jobs must have a creation time.
        jobModel.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(job.getCreatedAt()));
        jobModel.setProgress(progress);

        // Finish code 0 means success and 1 anything else, including jobs that have not finished
        // yet.
        jobModel.setFinishCode(job.isSucceeded() ? 0 : 1);

        return jobModel;
    }

    /**
     * Builds a job model from a background job, for every job response except the async ones.
     */
    private static JobType createJobType(IBackgroundJob job, String jobType)
    {
        Date completedAt = job.getCompletedAt();
        int progress = job.getProgress();

        JobType jobModel = OBJECT_FACTORY.createJobType();
        // The id comes from the job's UUID, written as text.
        jobModel.setId(job.getLuidUUID().toString());
        jobModel.setMode(JOB_ASYNC);
        jobModel.setType(jobType);
        // A negative progress leaves the progress unset.
        if (progress >= 0)
        {
            jobModel.setProgress(progress);
        }

        // Created and started times are each written only when present.
        if (job.getCreatedAt() != null)
        {
            jobModel.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(job.getCreatedAt()));
        }
        if (job.getStartedAt() != null)
        {
            jobModel.setStartedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(job.getStartedAt()));
        }
        // Completion time and finish code come together: an unfinished job has neither, and a
        // finished one must have a finish code.
        if (completedAt != null)
        {
            jobModel.setCompletedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(completedAt));
            jobModel.setFinishCode(job.getFinishCode().getCode());
        }

        return jobModel;
    }

    /**
     * Lists background jobs. A null page, or a page with null items, is rejected with
     * IllegalArgumentException before anything is built.
     */
    public static TsResponse createBackgroundJobListResponse(RestApiVersion apiVersion, PageOfItems<IBackgroundJob> jobsFound, PagingParams pagingParams, RestApiFieldsList fieldsList)
    {
        if (jobsFound == null || jobsFound.itemsInPage == null)
        {
            throw new IllegalArgumentException("jobsFound can't be null");
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        BackgroundJobListType backgroundJobListType = createBackgroundJobListType(apiVersion, jobsFound.itemsInPage, fieldsList);
        responseViewModel.setBackgroundJobs(backgroundJobListType);

        // Pagination is optional: a null pagingParams leaves the element out.
        if (pagingParams != null)
        {
            addPagination(responseViewModel, pagingParams, jobsFound.totalCount);
        }

        return responseViewModel;
    }

    private static BackgroundJobListType createBackgroundJobListType(RestApiVersion apiVersion, List<IBackgroundJob> jobsPage,
                                                                     RestApiFieldsList fieldsList)
    {
        // With no field list, the version-specific default BackgroundJob fields are used.
        RestApiFieldsList finalFieldsList = fieldsList == null ?
                new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(apiVersion, RestApiResourceType.BackgroundJob)) :
                fieldsList;
        BackgroundJobListType bgJobListType = OBJECT_FACTORY.createBackgroundJobListType();
        List<BackgroundJobType> backgroundJobList = bgJobListType.getBackgroundJob();

        // Each job is wrapped in RestApiBackgroundJob and copied into a new model by
        // PropertiesMapper under the chosen fields, keeping page order.
        jobsPage.forEach(bgJob -> {
            BackgroundJobType backgroundJobTypeInstance = OBJECT_FACTORY.createBackgroundJobType();
            PropertiesMapper.populatePublicObjectFromDomainObject(
                backgroundJobTypeInstance,
                new RestApiBackgroundJob(bgJob),
                finalFieldsList,
                RestApiResourceType.BackgroundJob);
            backgroundJobList.add(backgroundJobTypeInstance);
        });
        return bgJobListType;
    }

    /**
     * Converts a group search result with the field list, then adds the domain element and, for
     * 3.9+, the import directive.
     */
    private static GroupType createGroupTypeFromSearchResult(RestApiVersion apiVersion, IGroupSearchResult group,
            RestApiFieldsList fieldsList)
    {
        // A null field list becomes the version-specific default Group fields.
        if (fieldsList == null){
            fieldsList = new RestApiFieldsList(RestApiSupportedFields.getDefaultFields(apiVersion, RestApiResourceType.Group));
        }

        final GroupType groupType = OBJECT_FACTORY.createGroupType();
        // PropertiesMapper fills the selected fields; the domain element is then added whatever
        // fields were chosen.
        PropertiesMapper.populatePublicObjectFromDomainObject(groupType, group, fieldsList, RestApiResourceType.Group);
        final DomainDirectiveType domain = OBJECT_FACTORY.createDomainDirectiveType();
        domain.setName(group.getDomainName());
        groupType.setDomain(domain);

        // Search results carry the minimum site role and grant license mode as strings, so both go
        // through parse helpers before the REST mapping.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9) && group.getMinimumSiteRole() != null) {
            final ImportDirectiveType importType = new ImportDirectiveType();
            importType.setSiteRole(RestApiSiteRole.fromSiteRole(apiVersion, ClientAppUtils.fromSiteRoleName(group.getMinimumSiteRole())).toString());

            if (group.getGrantLicenseMode() != null) {
                //convert the group domain's grantLicenseMode, in Rest Api format.
                importType.setGrantLicenseMode(
                    RestApiGrantLicenseMode
                        .fromGrantLicenseMode(GrantLicenseMode.fromString(group.getGrantLicenseMode()))
                        .getRestApiName());
            }

            importType.setDomainName(group.getDomainName());
            groupType.setImport(importType);
        }

        return groupType;
    }

    /**
     * Converts a group entity. The domain element is always present but has a null name when the
     * group has no domain.
     */
    private static GroupType createGroupType(RestApiVersion apiVersion, IGroup group)
    {
        final GroupType groupType = OBJECT_FACTORY.createGroupType();
        groupType.setId(group.getLuid());
        groupType.setName(group.getName());

        final DomainDirectiveType domain = OBJECT_FACTORY.createDomainDirectiveType();
        domain.setName((group.getDomain() != null) ? group.getDomain().getName() : null);
        groupType.setDomain(domain);

        // Inside this block getDomain() is dereferenced unchecked, so a group with a minimum site
        // role must have a domain.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9) && group.getMinimumSiteRole() != null) {
            final ImportDirectiveType importType = new ImportDirectiveType();
            importType.setSiteRole(RestApiSiteRole.fromSiteRole(apiVersion, group.getMinimumSiteRole()).toString());
            importType.setDomainName(group.getDomain().getName());

            if (group.getGrantLicenseMode() != null) {
                //convert the group domain's grantLicenseMode, in Rest Api format.
                importType.setGrantLicenseMode(
                    RestApiGrantLicenseMode
                        .fromGrantLicenseMode(group.getGrantLicenseMode())
                        .getRestApiName());
            }

            groupType.setImport(importType);
        }

        return groupType;
    }

    /**
     * Fields shared by every connection response; the list responses add the type afterwards.
     */
    private static ConnectionType createConnectionType(RestApiVersion apiVersion, IDataConnection connection)
    {
        ConnectionType connectionModel = OBJECT_FACTORY.createConnectionType();
        connectionModel.setId(connection.getLuid());
        // Null server and user name become empty strings, while the port is passed through as is.
        connectionModel.setServerAddress(StringUtils.defaultString(connection.getServer()));
        connectionModel.setServerPort(connection.getPort());
        connectionModel.setUserName(StringUtils.defaultString(connection.getUsername()));
        // The embed-password flag appears from API 3.2, and query tagging from 3.10.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_2))
        {
            connectionModel.setEmbedPassword(connection.hasPassword());
        }
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_10))
        {
            connectionModel.setQueryTaggingEnabled(connection.isQueryTaggingEnabled());
        }
        return connectionModel;
    }

    /**
     * The publishedAt date is formatted without a null check, so every revision needs a publish
     * time.
     */
    private static RevisionType createRevisionType(IResourceVersion resourceVersion, UserType publisher)
    {
        RevisionType revisionModel = OBJECT_FACTORY.createRevisionType();
        revisionModel.setPublisher(publisher);
        revisionModel.setRevisionNumber(resourceVersion.getVersionNumber());
        revisionModel.setPublishedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX")
                                             .format(resourceVersion.getPublishedAt()));
        revisionModel.setDeleted(resourceVersion.isContentDeleted());
        revisionModel.setCurrent(resourceVersion.isCurrentVersion());
        revisionModel.setSizeInBytes(resourceVersion.getSize());
        return revisionModel;
    }

    /**
     * Builds a user list from site users, adding each user's auth setting (by LUID) and, for 3.9+,
     * their preferences (by system user id).
     */
    private static TsResponse createUsersResponseHelper(RestApiVersion apiVersion, PageOfItems<IUser> users,
        PagingParams pagingParams, Map<String, SiteUserAuthSetting> authSettings, Map<SystemUserId, IUserPref> sysUserIdToUserPrefMap,
        LanguageCode defaultLanguage)
    {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        addPagination(responseViewModel, pagingParams, users.totalCount);

        UserListType userListModel = OBJECT_FACTORY.createUserListType();
        for (IUser user : users.itemsInPage)
        {
            SiteUserAuthSetting authSetting = authSettings.get(user.getLuid());
            IUserPref userPref = null;
            // Below API 3.9 preferences are not looked up, and createUserType does not use the
            // null it receives.
            if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_9)) {
                userPref = sysUserIdToUserPrefMap.get(user.getSystemUser().getSystemUserId());
            }
            userListModel.getUser().add(createUserType(apiVersion, user, authSetting, userPref, defaultLanguage));
        }

        responseViewModel.setUsers(userListModel);
        return responseViewModel;
    }

    /**
     * Builds the basic schedule fields shared by the schedule, task and subscription responses.
     */
    static ScheduleType createScheduleType(ISchedule schedule)
    {
        ScheduleType scheduleModel = OBJECT_FACTORY.createScheduleType();
        scheduleModel.setId(schedule.getLuid());
        scheduleModel.setName(schedule.getName());
        // Inactive schedules are reported as Suspended.
        scheduleModel.setState(schedule.isActive()
                ? RestApiStatus.Active.toString()
                : RestApiStatus.Suspended.toString());

        scheduleModel.setPriority(schedule.getPriority());

        Date createdAt = schedule.getCreatedAt();
        if (createdAt != null)
        {
            scheduleModel.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(createdAt));
        }

        Date updatedAt = schedule.getUpdatedAt();
        if (updatedAt != null)
        {
            scheduleModel.setUpdatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(updatedAt));
        }

        // An unmapped schedule action is logged and the type left unset, so the response still
        // goes out.
        ISchedule.ScheduledAction scheduledAction = schedule.getScheduledAction();
        if (scheduledAction != null)
        {
            RestApiScheduleType restApiScheduleType = RestApiScheduleType.fromScheduledAction(scheduledAction);
            if (restApiScheduleType == null)
            {
                S_LOGGER.error("Could not map {} schedule action", scheduledAction);
            }
            else
            {
                scheduleModel.setType(restApiScheduleType.getName());
            }
        }

        // An unmapped recurrence type is logged and the frequency left unset.
        IScheduleRecurrence.ScheduleType scheduleType = schedule.getScheduleType();
        if (scheduleType != null)
        {
            RestApiScheduleFrequency restApiScheduleFrequency = RestApiScheduleFrequency.fromScheduleType(scheduleType);
            if (restApiScheduleFrequency == null)
            {
                S_LOGGER.error("Could not map {} schedule type", scheduleType);
            }
            else
            {
                scheduleModel.setFrequency(restApiScheduleFrequency.getName());
            }
        }

        // Next run and end times are each written only when present.
        Date runNextAt = schedule.getRunNextAt();
        if (runNextAt != null)
        {
            scheduleModel.setNextRunAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(runNextAt));
        }
        if(schedule.getEndScheduleAt()!=null)
        {
            scheduleModel.setEndScheduleAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(schedule.getEndScheduleAt()));
        }
        return scheduleModel;
    }

    public static TsResponse createUpdateUserResponse(RestApiVersion apiVersion, IUser user, SiteUserAuthSetting authSetting,
        IAuthenticationConfigurationService authenticationConfigService)
    {
        // This model has no id. Its email comes from the site user, and the site role follows the
        // same system-admin rule as elsewhere.
        final UserType userModel = OBJECT_FACTORY.createUserType();
        userModel.setName(user.getSystemUser().getName());
        userModel.setFullName(user.getSystemUser().getFriendlyName());
        userModel.setEmail(user.getEmail());
        if (user.isSystemAdmin())
        {
            userModel.setSiteRole("ServerAdministrator");
        }
        else
        {
            userModel.setSiteRole(RestApiSiteRole.fromSiteRole(apiVersion, user.getSiteRole()).toString());
        }

        // The auth setting is returned only when the site has SAML enabled.
        if (authenticationConfigService.isSiteSAMLEnabled())
        {
            userModel.setAuthSetting(authSetting);
        }

        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setUser(userModel);

        return responseViewModel;
    }

    public static TsResponse createActivateUserResponse(RestApiVersion apiVersion, IUser user)
    {
        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        final UserActivationType userActivationType = OBJECT_FACTORY.createUserActivationType();

        // A user counts as active only when the system user's state is active.
        userActivationType.setUserActive((user.getSystemUser().getState() == ISystemUser.State.active));
        responseViewModel.setUserActivation(userActivationType);

        return responseViewModel;
    }

    public static TsResponse createGetServerInfoResponse(
        final RestApiVersion apiVersion,
        final RestApiVersion serverApiVersion,
        final INativeApiVersion nativeApiVersion,
        final String prepConductorVersion,
        final boolean isAuthenticated,
        final boolean allowUnauthenticatedOperatingSystem,
        final String platformName,
        final Integer sheetImageMaxAgeFloor,
        final Integer sheetImageMaxAgeCeiling,
        final Boolean oAuthEnabled,
        final int offlineInteractionSupportedPhase)
    {
        // Product version and build come from the native API version object.
        ProductVersion productVersion = OBJECT_FACTORY.createProductVersion();
        productVersion.setBuild(nativeApiVersion.getBuildInfo());
        productVersion.setValue(nativeApiVersion.getExternalVersion());

        ServerInfo serverInfoModel = OBJECT_FACTORY.createServerInfo();

        // From API 3.1, server settings go only to authenticated callers. The platform name goes
        // to them too, or to anyone when unauthenticated platform access is allowed.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_1))
        {
            // This attribute is only suppose to be included if an authenticated user is making the call.
            if (isAuthenticated)
            {
                final ServerSettings serverSettings = OBJECT_FACTORY.createServerSettings();
                serverSettings.setOAuthEnabled(oAuthEnabled);
                serverSettings.setSheetImageMaxAgeFloor(sheetImageMaxAgeFloor);
                serverSettings.setSheetImageMaxAgeCeiling(sheetImageMaxAgeCeiling);
                serverSettings.setOfflineInteractionSupportedPhase(offlineInteractionSupportedPhase);
                serverInfoModel.setServerSettings(serverSettings);
            }

            if (isAuthenticated || allowUnauthenticatedOperatingSystem)
            {
                serverInfoModel.setPlatform(platformName);
            }
        }

        // The REST version reported is the server's own, not the version of the request.
        serverInfoModel.setRestApiVersion(serverApiVersion.getName());
        serverInfoModel.setProductVersion(productVersion);
        // The prep conductor version is added from API 3.3 on.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_3))
        {
            serverInfoModel.setPrepConductorVersion(prepConductorVersion);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setServerInfo(serverInfoModel);

        return responseViewModel;
    }

    /**
     * Builds one extract refresh task. The schedule is optional, and the target reference follows
     * the task's target type.
     */
    private static TaskExtractRefreshType createRefreshExtractTask(
            ITask task,
            ISchedule schedule,
            IDatasource datasource,
            IWorkbook workbook)
    {
        TaskExtractRefreshType taskModel = OBJECT_FACTORY.createTaskExtractRefreshType();
        taskModel.setId(task.getLuid());
        taskModel.setConsecutiveFailedCount(task.getConsecutiveFailureCount());
        taskModel.setPriority(task.getPriority());
        // The task type is the enum constant's name.
        taskModel.setType(task.getType().name());

        // Add schedule if this is a scheduled task
        if (schedule != null)
        {
            ScheduleType scheduleModel = createScheduleType(schedule);
            taskModel.setSchedule(scheduleModel);
        }

        // Add workbook or datasource details depending on target type
        switch (task.getTargetType())
        {
            // Only the object matching the target type is used, so the other argument may be null.
            case Datasource:
                taskModel.setDatasource(CoreContentTypes.createDatasourceReference(datasource));
                break;

            case Workbook:
                taskModel.setWorkbook(CoreContentTypes.createWorkbookReference(workbook));
                break;

            // Other target types get neither reference.
            default:
                break;
        }

        return taskModel;
    }

    /**
     * Wraps a single refresh task in a TaskType, with no frequency details on the schedule.
     */
    public static TsResponse createRefreshExtractTaskResponse(ITask task, ISchedule schedule, IDatasource datasource, IWorkbook workbook)
    {
        TaskExtractRefreshType refreshTask = createRefreshExtractTask(task, schedule, datasource, workbook);

        TaskType taskType = OBJECT_FACTORY.createTaskType();
        taskType.setExtractRefresh(refreshTask);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setTask(taskType);

        return responseViewModel;
    }

    /**
     * Creates a refresh extract job response
     *
     * @param job - The job details
     * @param content - Workbook or Datasource
     * @return The JobType object
     */
    public static TsResponse createRefreshExtractJobResponse(IBackgroundJob job, IContentItem content)
    {
        // The job part comes from the background job; the content part is filled by content type.
        JobType jobType = createJobType(job, JOB_REFRESH_EXTRACT);
        ExtractRefreshJobType refreshJobType = OBJECT_FACTORY.createExtractRefreshJobType();

        // Workbooks and datasources get an id and name reference; any other content type leaves
        // both unset.
        if (content.getType() == ContentType.WORKBOOK)
        {
            WorkbookType workbookType = OBJECT_FACTORY.createWorkbookType();
            workbookType.setId(content.getLuid());
            workbookType.setName(content.getName());

            refreshJobType.setWorkbook(workbookType);
        }
        else if (content.getType() == ContentType.DATASOURCE)
        {
            DataSourceType datasourceType = OBJECT_FACTORY.createDataSourceType();
            datasourceType.setId(content.getLuid());
            datasourceType.setName(content.getName());

            refreshJobType.setDatasource(datasourceType);
        }

        // Notes are trimmed before they are written, and left out when null.
        if (job.getNotes() != null)
        {
            refreshJobType.setNotes(job.getNotes().trim());
        }

        jobType.setExtractRefreshJob(refreshJobType);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setJob(jobType);
        return responseViewModel;
    }

    /**
     * Creates a deleted refresh extract job response populated from the given params.
     */
    public static TsResponse createDeletedRefreshExtractJobResponse(
            final IBackgroundJob backgroundJob,
            final ContentType deletedItemContentType)
    {
        // When the target has been deleted only its content type is known, so the matching
        // reference gets empty strings for id and name.
        JobType jobType = createJobType(backgroundJob, JOB_REFRESH_EXTRACT);
        ExtractRefreshJobType refreshJobType = OBJECT_FACTORY.createExtractRefreshJobType();

        if (deletedItemContentType == ContentType.WORKBOOK)
        {
            WorkbookType workbookType = OBJECT_FACTORY.createWorkbookType();
            workbookType.setId("");
            workbookType.setName("");

            refreshJobType.setWorkbook(workbookType);
        }
        else if (deletedItemContentType == ContentType.DATASOURCE)
        {
            DataSourceType datasourceType = OBJECT_FACTORY.createDataSourceType();
            datasourceType.setId("");
            datasourceType.setName("");

            refreshJobType.setDatasource(datasourceType);
        }

        if (backgroundJob.getNotes() != null)
        {
            refreshJobType.setNotes(backgroundJob.getNotes().trim());
        }

        jobType.setExtractRefreshJob(refreshJobType);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setJob(jobType);
        return responseViewModel;
    }

    /**
     * Creates the response for extract creation of a workbook embedded datasource
     *
     * @param job - The job information that is returned from the database.
     * @param workbook - The workbook that is being processed as part of the background job
     * @return The TsResponse object
     */
    public static TsResponse createExtractCreationJobResponse(IBackgroundJob job, IWorkbook workbook)
    {
        // Creation job for a workbook's embedded datasource. The job's UUID is written both as the
        // job id and as jobLuid.
        JobType jobType = createJobType(job, JOB_CREATE_EXTRACT);
        ExtractCreationJobType creationJobType = OBJECT_FACTORY.createExtractCreationJobType();
        WorkbookType workbookInfo = OBJECT_FACTORY.createWorkbookType();
        workbookInfo.setId(workbook.getLuid());
        workbookInfo.setName(workbook.getName());
        creationJobType.setWorkbook(workbookInfo);
        creationJobType.setJobLuid(job.getLuidUUID().toString());

        if (job.getNotes() != null)
        {
            creationJobType.setNotes(job.getNotes().trim());
        }
        jobType.setExtractCreationJob(creationJobType);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setJob(jobType);
        return responseViewModel;
    }

    /**
     * Creates the response for extract creation of a datasounce.
     *
     * @param job - The job information that is returned from the database.
     * @param datasource - The datasource that is being processed as part of the background job
     * @return The TsResponse object
     */
    public static TsResponse createExtractCreationJobResponse(IBackgroundJob job, IDatasource datasource)
    {
        // Same as the workbook version, but with a datasource reference.
        JobType jobType = createJobType(job, JOB_CREATE_EXTRACT);
        ExtractCreationJobType creationJobType = OBJECT_FACTORY.createExtractCreationJobType();
        DataSourceType datasourceInfo = OBJECT_FACTORY.createDataSourceType();
        datasourceInfo.setId(datasource.getLuid());
        datasourceInfo.setName(datasource.getName());
        creationJobType.setDatasource(datasourceInfo);
        creationJobType.setJobLuid(job.getLuidUUID().toString());

        if (job.getNotes() != null)
        {
            creationJobType.setNotes(job.getNotes().trim());
        }
        jobType.setExtractCreationJob(creationJobType);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setJob(jobType);
        return responseViewModel;
    }

    /**
     * Creates the response for triggering a subscription job.
     * @param job The job that was triggered by the api call
     * @param subscription The subscription the job was triggered for
     * @return The response object.
     */
    public static TsResponse createSubscriptionJobResponse(IBackgroundJob job, ISubscription subscription)
    {
        // The subscription is described by its LUID and subject; notes are trimmed when present.
        JobType jobType = createJobType(job, JOB_SUBSCRIPTION);
        SubscriptionJobType subscriptionJobType = OBJECT_FACTORY.createSubscriptionJobType();
        subscriptionJobType.setSubscriptionId(subscription.getLuid());
        subscriptionJobType.setSubscriptionSubject(subscription.getSubject());

        if (job.getNotes() != null)
        {
            subscriptionJobType.setNotes(job.getNotes().trim());
        }
        jobType.setSubscriptionJobType(subscriptionJobType);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setJob(jobType);

        return responseViewModel;
    }


    /**
     * Creates the tasks element
     *
     * @param tasks - The data acceleration tasks that we got from the server
     * @param scheduleIdToSchedule - A map that maps a scheduleId to the schedule
     * @param workbookIdToLastSucceededTime - A map that maps a workbook id to a date that represents the completion time of the last successfully refresh run
     * @param workbookIdToWorkbook - A map that maps a workbookId to an acutual workbook
     * @return The TsResponse object for query tasks.
     */
    public static TsResponse createDataAccelerationTasksResponse(List<ITask> tasks, Map<Integer, ISchedule> scheduleIdToSchedule,
                                                                 Map<Integer, Date> workbookIdToLastSucceededTime, Map<Integer, IWorkbook> workbookIdToWorkbook)
    {
        // Schedules are looked up by the task's schedule id, and last success time and workbook by
        // the task's target id, so non-scheduled tasks just get a null schedule.
        TaskListType taskList = OBJECT_FACTORY.createTaskListType();

        for (ITask task : tasks)
        {
            TaskDataAccelerationType dataAccelerationType = createDataAccelerationTask(task, scheduleIdToSchedule.get(task.getScheduleId()),
                                                                            workbookIdToLastSucceededTime.get(task.getTargetId()),
                                                                            workbookIdToWorkbook.get(task.getTargetId()));
            TaskType taskType = OBJECT_FACTORY.createTaskType();
            taskType.setDataAcceleration(dataAccelerationType);
            taskList.getTask().add(taskType);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setTasks(taskList);
        return responseViewModel;

    }

    /**
     * Creates a response model to return to the user
     *
     * @param task - The data acceleration task
     * @param schedule - The schedule that was retrieved or a null value in case of a non-schedules
     * @param lastSucceededTime - The date of the last successful refresh
     * @param workbook - The workbook that is Target for this task
     * @return The TaskDataAccelerationType object
     */
    private static TaskDataAccelerationType createDataAccelerationTask(ITask task, ISchedule schedule, Date lastSucceededTime, IWorkbook workbook)
    {
        TaskDataAccelerationType taskModel = OBJECT_FACTORY.createTaskDataAccelerationType();
        taskModel.setId(task.getLuid());
        taskModel.setConsecutiveFailedCount(task.getConsecutiveFailureCount());
        // A null last success time writes a null lastRunAt.
        taskModel.setLastRunAt(lastSucceededTime == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(lastSucceededTime));
        taskModel.setType(task.getType().name());

        // Add schedule if this is a scheduled task
        if (schedule != null)
        {
            ScheduleType scheduleModel = createScheduleType(schedule);
            // Unlike refresh and run-flow tasks, data acceleration tasks include frequency details
            // in their schedule.
            addFrequencyDetailsToScheduleModel(schedule, scheduleModel);
            taskModel.setSchedule(scheduleModel);

        }

        // The workbook reference is always set and comes from CoreContentTypes.
        taskModel.setWorkbook(CoreContentTypes.createWorkbookReference(workbook));
        return taskModel;
    }

    public static TsResponse createRunFlowJobResponse(RestApiVersion version,
                                                      IBackgroundJob job,
                                                      IFlow flow,
                                                      IFlowRun flowRun)
    {
        // The flow reference is built first; a null flow gets empty strings.
        FlowType flowType = OBJECT_FACTORY.createFlowType();
        if (flow != null)
        {
            flowType.setId(flow.getLuid());
            flowType.setName(flow.getName());
        }
        else
        {
            // Without a flow, the id and name of the flow are empty strings
            flowType.setId("");
            flowType.setName("");
        }

        RunFlowJobType runFlowJobType = OBJECT_FACTORY.createRunFlowJobType();
        runFlowJobType.setFlow(flowType);
        if (job.getNotes() != null)
        {
            runFlowJobType.setNotes(job.getNotes().trim());
        }

        // The flow run id is added from API 3.8 when a flow run is given.
        if (version.isEqualToOrAfter(RestApiVersion.V3_8) && flowRun != null)
        {
            runFlowJobType.setFlowRunId(flowRun.getLuid());
        }

        // The run-flow data is attached to a job model built from the background job.
        JobType jobType = createJobType(job, JOB_RUN_FLOW);
        jobType.setRunFlowJobType(runFlowJobType);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setJob(jobType);

        return responseViewModel;
    }

    public static TsResponse createFlowRunResponse(IFlowRun flowRun,
                                                   IFlow flow,
                                                   String backgroundJobLuid,
                                                   List<IFlowRunSpecParameter> flowRunSpecParameters, Map<Integer, IFlowParameter> flowParameterMap)
    {
        // Shares createFlowRunType with the list response.
        FlowRunType flowRunType = createFlowRunType(flowRun, flow, backgroundJobLuid, flowRunSpecParameters, flowParameterMap);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setFlowRun(flowRunType);

        return responseViewModel;
    }

    public static TsResponse createFlowRunsResponse(List<IFlowRun> flowRuns,
                                                    List<IFlow> flows,
                                                    Map<Integer, String> backgroundJobIdToLuid,
                                                    Map<Integer, List<IFlowRunSpecParameter>> flowRunSpecParameterMap, Map<Integer, IFlowParameter> flowParameterMap)
    {
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();

        // Flows are indexed by internal id. Collectors.toMap throws IllegalStateException when two
        // flows share an id.
        Map<Integer, IFlow> flowIdToFlow = flows.stream().collect(Collectors.toMap(flow -> flow.getId(), flow -> flow));

        FlowRunListType flowRunListType = OBJECT_FACTORY.createFlowRunListType();
        for (IFlowRun flowRun : flowRuns)
        {
            // Each run looks up its flow, its background job LUID and its spec's parameters.
            // getFlowRunSpec() is dereferenced, so every run must have a spec.
            FlowRunType flowRunType = createFlowRunType(flowRun,
                flowIdToFlow.get(flowRun.getFlowId()),
                backgroundJobIdToLuid.get(flowRun.getBackgroundJobId()),
                flowRunSpecParameterMap.get(flowRun.getFlowRunSpec().getId()), flowParameterMap);
            flowRunListType.getFlowRuns().add(flowRunType);
        }

        responseViewModel.setFlowRuns(flowRunListType);

        return responseViewModel;
    }

    private static FlowRunType createFlowRunType(IFlowRun flowRun,
                                                 IFlow flow,
                                                 String backgroundJobLuid,
                                                 List<IFlowRunSpecParameter> flowRunSpecParameters, Map<Integer, IFlowParameter> flowParameterMap)
    {
        // Builds one flow run. The flow id and timestamps appear only when present, and parameter
        // runs only when a list is given.
        FlowRunType flowRunType = OBJECT_FACTORY.createFlowRunType();
        flowRunType.setId(flowRun.getLuid());

        if (flow != null)
        {
            flowRunType.setFlowId(flow.getLuid());
        }

        if (flowRun.getStartedAt() != null)
        {
            flowRunType.setStartedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(flowRun.getStartedAt()));
        }

        if (flowRun.getCompletedAt() != null)
        {
            flowRunType.setCompletedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(flowRun.getCompletedAt()));
        }

        flowRunType.setProgress(flowRun.getProgress());
        // Status is derived by UtilMethods from progress and finish code.
        flowRunType.setStatus(UtilMethods.convertFlowRunProgressToStatus(flowRun.getProgress(), flowRun.getFinishCode()));
        flowRunType.setBackgroundJobId(backgroundJobLuid);

        // A null parameter list leaves out the parameter runs element, while an empty list gives
        // an empty element.
        if (flowRunSpecParameters != null)
        {
            FlowParameterRunListType flowParameterRunListType = OBJECT_FACTORY.createFlowParameterRunListType();

            for (IFlowRunSpecParameter flowRunSpecParameter : flowRunSpecParameters) {

                // Each spec parameter is matched to its definition by flow parameter id, which
                // must be in flowParameterMap.
                FlowParameterRunType flowParameterRunType = createFlowParameterRunType(flowRunSpecParameter,
                                                                                       flowParameterMap.get(flowRunSpecParameter.getFlowParameterId()));

                flowParameterRunListType.getParameterRuns().add(flowParameterRunType);
            }
            flowRunType.setFlowParameterRuns(flowParameterRunListType);
        }

        return flowRunType;
    }

    private static FlowParameterRunType createFlowParameterRunType(IFlowRunSpecParameter flowRunSpecParameter, IFlowParameter flowParameter)
    {

        FlowParameterRunType flowParameterRunType = OBJECT_FACTORY.createFlowParameterRunType();
        // Id, name and description come from the parameter definition; only the override value
        // comes from the run's spec.
        flowParameterRunType.setParameterId(flowParameter.getLuid());
        flowParameterRunType.setName(flowParameter.getName());
        flowParameterRunType.setDescription(flowParameter.getDescription());
        flowParameterRunType.setOverrideValue(flowRunSpecParameter.getOverrideValue());

        return flowParameterRunType;
    }

    /**
     * Schedule by schedule id; datasource and workbook both looked up by the task's target id.
     */
    public static TsResponse createRefreshExtractTasksResponse(List<ITask> tasks,
                                                               Map<Integer, ISchedule> scheduleIdToSchedule,
                                                               Map<Integer, IDatasource> datasourceIdToDatasource,
                                                               Map<Integer, IWorkbook> workbookIdToWorkbook)
    {
        TaskListType taskList = OBJECT_FACTORY.createTaskListType();

        for (ITask task : tasks)
        {
            TaskExtractRefreshType refreshType
                    = createRefreshExtractTask(
                            task,
                            scheduleIdToSchedule.get(task.getScheduleId()),
                            datasourceIdToDatasource.get(task.getTargetId()),
                            workbookIdToWorkbook.get(task.getTargetId()));

            TaskType taskType = OBJECT_FACTORY.createTaskType();
            taskType.setExtractRefresh(refreshType);
            taskList.getTask().add(taskType);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setTasks(taskList);
        return responseViewModel;
    }

    public static TsResponse createRunFlowTasksResponse(List<ITask> tasks,
                                                        Map<Integer, ISchedule> schedulesById,
                                                        Map<Integer, IFlowRunSpec> flowRunSpecsById,
                                                        Map<Integer, List<IFlowOutputStep>> flowOutputStepsByFlowRunSpecId,
                                                        Map<Integer, Map<String, String>> parameterOverridesByFlowRunSpecId,
                                                        Map<Integer, List<IFlowParameter>> parametersByFlowId)
    {
        TaskListType taskList = OBJECT_FACTORY.createTaskListType();

        for (ITask task : tasks)
        {
            // A run-flow task's target id is a flow run spec id, and the flow id comes from that
            // spec's flow.
            int flowRunSpecId = task.getTargetId();
            // flowRunsSpecsById must have an entry for each task whose spec has a flow, since both
            // are dereferenced directly.
            int flowId = flowRunSpecsById.get(flowRunSpecId).getFlow().getId();
            TaskRunFlowType runFlowTask
                    = createRunFlowTask(
                            task,
                            schedulesById.get(task.getScheduleId()),
                            flowRunSpecsById.get(flowRunSpecId),
                            flowOutputStepsByFlowRunSpecId.get(flowRunSpecId),
                            parameterOverridesByFlowRunSpecId.get(flowRunSpecId),
                            parametersByFlowId.get(flowId));

            TaskType taskType = OBJECT_FACTORY.createTaskType();
            taskType.setFlowRun(runFlowTask);
            taskList.getTask().add(taskType);
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setTasks(taskList);
        return responseViewModel;
    }

    public static TsResponse createRunFlowTaskResponse(ITask task,
                                                       ISchedule schedule,
                                                       IFlowRunSpec flowRunSpec,
                                                       List<IFlowOutputStep> flowOutputSteps,
                                                       Map<String, String> parameterOverrides,
                                                       List<IFlowParameter> parameters)
    {
        // Wraps a single run-flow task in a TaskType for the response.
        TaskRunFlowType runFlowTask = createRunFlowTask(task, schedule, flowRunSpec, flowOutputSteps, parameterOverrides, parameters);

        TaskType taskType = OBJECT_FACTORY.createTaskType();
        taskType.setFlowRun(runFlowTask);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setTask(taskType);
        return responseViewModel;
    }

    public static FlowParameterType createFlowParameterType(IFlowParameter flowParameter)
    {
        FlowParameterType flowParameterType = OBJECT_FACTORY.createFlowParameterType();
        flowParameterType.setId(flowParameter.getLuid());
        // Type is the lower-cased data type name, and the domain comes from
        // createFlowParameterDomainType.
        flowParameterType.setType(flowParameter.getDataType().name().toLowerCase());
        flowParameterType.setName(flowParameter.getName());
        flowParameterType.setDescription(flowParameter.getDescription());
        flowParameterType.setValue(flowParameter.getValue());
        flowParameterType.setIsRequired(flowParameter.isRequired());
        flowParameterType.setDomain(createFlowParameterDomainType(flowParameter.getDomain()));

        return flowParameterType;
    }

    private static FlowParameterDomainType createFlowParameterDomainType(FlowParameterDomain flowParameterDomain)
    {
        // The domain type enum comes from the domain package, and its lower-cased name is written
        // as domainType, for example RANGE becomes range.
        com.elverel.domain.content.flows.parameters.FlowParameterDomainType domainType = flowParameterDomain.getType();
        switch (domainType)
            {
                case ALL:
                {
                    FlowParameterAnyDomainType flowParameterAnyDomainType = OBJECT_FACTORY.createFlowParameterAnyDomainType();
                    flowParameterAnyDomainType.setDomainType(domainType.name().toLowerCase());
                    return flowParameterAnyDomainType;
                }
                case BINARY:
                {
                    FlowParameterBinaryDomainType flowParameterBinaryDomainType = OBJECT_FACTORY.createFlowParameterBinaryDomainType();
                    flowParameterBinaryDomainType.setDomainType(domainType.name().toLowerCase());
                    return flowParameterBinaryDomainType;
                }
                case LIST:
                {
                    // LIST and RANGE cast the domain to their implementation classes, so the
                    // domain's type must match its class.
                    FlowParameterListDomainType flowParameterListDomainType = OBJECT_FACTORY.createFlowParameterListDomainType();
                    FlowParameterListValueListType flowParameterListValueListType = OBJECT_FACTORY.createFlowParameterListValueListType();

                    ((FlowParameterListDomainImpl) flowParameterDomain).getValues().forEach(value -> flowParameterListValueListType.getValue().add(value));
                    flowParameterListDomainType.setValues(flowParameterListValueListType);
                    flowParameterListDomainType.setDomainType(domainType.name().toLowerCase());
                    return flowParameterListDomainType;
                }
                case RANGE:
                {
                    FlowParameterRangeDomainType flowParameterRangeDomainType = OBJECT_FACTORY.createFlowParameterRangeDomainType();
                    FlowParameterRangeDomainImpl flowParameterRangeDomain = (FlowParameterRangeDomainImpl) flowParameterDomain;
                    flowParameterRangeDomainType.setMaxValue(flowParameterRangeDomain.getMax());
                    flowParameterRangeDomainType.setMinValue(flowParameterRangeDomain.getMin());
                    flowParameterRangeDomainType.setStepSize(flowParameterRangeDomain.getStepSize());
                    // The date increment unit is written only when set.
                    if (flowParameterRangeDomain.getDateTimeUnit() != null)
                    {
                        flowParameterRangeDomainType.setDateValueIncrement(flowParameterRangeDomain.getDateTimeUnit().name().toLowerCase());
                    }
                    flowParameterRangeDomainType.setDomainType(domainType.name().toLowerCase());
                    return flowParameterRangeDomainType;
                }
                default:
                    // Any other domain type raises InvalidParameterException, which fails the
                    // whole response.
                    throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Unsupported domain type: " + flowParameterDomain.getType());
            }
    }


    static TaskRunFlowType createRunFlowTask(ITask task,
                                             ISchedule schedule,
                                             IFlowRunSpec flowRunSpec,
                                             List<IFlowOutputStep> flowOutputSteps,
                                             Map<String, String> parameterOverrides,
                                             List<IFlowParameter> parameters)
    {
        // Builds one run-flow task: task fields, optional schedule, flow with parameters, and an
        // optional run spec of output steps and parameter overrides.
        TaskRunFlowType taskModel = OBJECT_FACTORY.createTaskRunFlowType();
        taskModel.setId(task.getLuid());
        taskModel.setConsecutiveFailedCount(task.getConsecutiveFailureCount());
        taskModel.setPriority(task.getPriority());
        taskModel.setType(task.getType().name());

        // Add schedule if this is a scheduled task
        if (schedule != null)
        {
            ScheduleType scheduleModel = createScheduleType(schedule);
            taskModel.setSchedule(scheduleModel);
        }

        // Add flow task
        if (flowRunSpec != null)
        {
            // The flow reference needs both a spec and a flow. Parameters are listed only when a
            // list is given.
            IFlow flow = flowRunSpec.getFlow();
            if (flow != null) {
                FlowType flowModel = OBJECT_FACTORY.createFlowType();
                flowModel.setId(flow.getLuid());
                flowModel.setName(flow.getName());

                if (parameters != null) {
                    FlowParameterListType flowParameterListType = OBJECT_FACTORY.createFlowParameterListType();
                    parameters.forEach(parameter -> flowParameterListType.getParameter().add(createFlowParameterType(parameter)));

                    flowModel.setParameters(flowParameterListType);
                }

                taskModel.setFlow(flowModel);
            }
        }

        FlowRunSpecType.FlowParameterSpecs flowParameterSpecsModel = null;
        FlowRunSpecType.FlowOutputSteps flowOutputStepsModel = null;

        // A null output step list leaves out that part of the spec.
        if (flowOutputSteps != null)
        {
            flowOutputStepsModel = OBJECT_FACTORY.createFlowRunSpecTypeFlowOutputSteps();
            for (IFlowOutputStep outputStep : flowOutputSteps)
            {
                FlowOutputStepType flowOutputStepModel = OBJECT_FACTORY.createFlowOutputStepType();
                flowOutputStepModel.setId(outputStep.getLuid());
                flowOutputStepModel.setName(outputStep.getName());

                flowOutputStepsModel.getFlowOutputStep().add(flowOutputStepModel);
            }
        }

        // Overrides map parameter id to value, and each entry becomes one parameter spec.
        if (parameterOverrides != null)
        {
            flowParameterSpecsModel = OBJECT_FACTORY.createFlowRunSpecTypeFlowParameterSpecs();
            for (Map.Entry<String, String> entry : parameterOverrides.entrySet())
            {
                FlowParameterSpecType flowParameterSpecType = OBJECT_FACTORY.createFlowParameterSpecType();
                flowParameterSpecType.setParameterId(entry.getKey());
                flowParameterSpecType.setOverrideValue(entry.getValue());

                flowParameterSpecsModel.getFlowParameterSpec().add(flowParameterSpecType);
            }
        }

        // The run spec element is created only when output steps or overrides exist; otherwise the
        // task has none.
        if (flowParameterSpecsModel != null || flowOutputStepsModel != null) {
            FlowRunSpecType flowRunSpecModel = OBJECT_FACTORY.createFlowRunSpecType();
            // The spec's flow id is set only when a spec and its flow are present.
            if (flowRunSpec != null)
            {
                if (flowRunSpec.getFlow() != null) {
                    flowRunSpecModel.setFlowId(flowRunSpec.getFlow().getLuid());
                }
            }

            if (flowParameterSpecsModel != null)
            {
                flowRunSpecModel.setFlowParameterSpecs(flowParameterSpecsModel);
            }

            if (flowOutputStepsModel != null)
            {
                flowRunSpecModel.setFlowOutputSteps(flowOutputStepsModel);
            }

            taskModel.setFlowRunSpec(flowRunSpecModel);
        }

        return taskModel;
    }

    /**
     * Generic task: the schedule is required, since createScheduleType dereferences it.
     */
    public static TsResponse createTaskResponse(ITask task, ISchedule schedule)
    {
        TaskType taskModel  = OBJECT_FACTORY.createTaskType();
        taskModel.setSchedule(createScheduleType(schedule));
        taskModel.setState(task.getState().getName());
        taskModel.setId(task.getLuid());
        taskModel.setConsecutiveFailedCount(task.getConsecutiveFailureCount());
        taskModel.setPriority(task.getPriority());
        taskModel.setType(task.getType().name());
        // Both typed task parts are cleared, so only the generic fields describe the task.
        taskModel.setExtractRefresh(null);
        taskModel.setFlowRun(null);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setTask(taskModel);

        return responseViewModel;
    }

    public static TsResponse createExtensionsServerSettingsResponse(final ExtensionServerSettingsViewModel value)
    {
        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();

        final ExtensionsServerSettingsType settings = new ExtensionsServerSettingsType();
        settings.setExtensionsGloballyEnabled(value.isExtensionsGloballyEnabled());

        // The blocklist is added to the live list returned by getBlockList.
        final List<String> blocklist = settings.getBlockList();
        blocklist.addAll(value.getBlocklist());

        responseViewModel.setExtensionsServerSettings(settings);
        return responseViewModel;
    }

    /**
     * Goes the other way: reads a request settings element into a view model, converting each
     * safe-list entry.
     */
    public static ExtensionSiteSettingsViewModel readExtensionSiteSettingsRequest(final ExtensionsSiteSettingsType settings)
    {
        final ExtensionSiteSettingsViewModel settingsViewModel = new ExtensionSiteSettingsViewModel();
        settingsViewModel.setExtensionsEnabled(settings.isExtensionsEnabled());
        settingsViewModel.setUseDefaultSetting(settings.isUseDefaultSetting());

        final ArrayList<ExtensionSafeListItemViewModel> list = new ArrayList<>();
        for (ExtensionsSafeListEntry entry : settings.getSafeList())
        {
            list.add(convertToViewModel(entry));
        }

        settingsViewModel.setSafeList(list);
        return settingsViewModel;
    }

    public static TsResponse createExtensionsSiteSettingsResponse(final ExtensionSiteSettingsViewModel value)
    {
        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();

        final ExtensionsSiteSettingsType settings = new ExtensionsSiteSettingsType();
        settings.setExtensionsEnabled(value.getExtensionsEnabled());
        settings.setUseDefaultSetting(value.getUseDefaultSetting());

        final List<ExtensionsSafeListEntry> safelist = settings.getSafeList();
        // Each safe-list view model becomes an entry with the same URL, prompt and full-data
        // flags.
        value.getSafeList().forEach(entry -> safelist.add(convertFromViewModel(entry)));

        responseViewModel.setExtensionsSiteSettings(settings);
        return responseViewModel;
    }

    private static ExtensionSafeListItemViewModel convertToViewModel(final ExtensionsSafeListEntry entry)
    {
        return new ExtensionSafeListItemViewModel(entry.getUrl(), entry.isPromptNeeded(), entry.isFullDataAllowed());
    }

    private static ExtensionsSafeListEntry convertFromViewModel(final ExtensionSafeListItemViewModel entry)
    {
        final ExtensionsSafeListEntry result = new ExtensionsSafeListEntry();
        result.setFullDataAllowed(entry.getFullDataAllowed());
        result.setPromptNeeded(entry.getPromptNeeded());
        result.setUrl(entry.getUrl());
        return result;
    }

    public static TsResponse createExtensionUrlStatusResponse(final ExtensionLoadStatusViewModel value)
    {
        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();

        final ExtensionUrlStatusType urlStatus = new ExtensionUrlStatusType();
        // The status enum's value is written as the URL status.
        urlStatus.setStatus(value.getStatus().getValue());

        responseViewModel.setExtensionUrlStatus(urlStatus);
        return responseViewModel;
    }

    private static WarningListType createWarningListType(List<String> warnings)
    {
        // One warning element per message, in list order.
        final WarningListType warningsList = OBJECT_FACTORY.createWarningListType();
        for(String message : warnings)
        {
            WarningType warningType = OBJECT_FACTORY.createWarningType();
            warningType.setMessage(message);

            warningsList.getWarning().add(warningType);
        }

        return warningsList;
    }

    /**
     * Creates a new data alert for the given data alert, recipients, view, workbook, project. View type, workbook type and project type are all included in response.
     *
     * @param apiVersion The Api Version
     * @param dataAlert The data alert this is for
     * @param recipients The alerts recipients and when they last received a notification
     * @param user The owner of the alert
     * @param project The project the alerted view is in
     * @param workbook The workbook the alerted view is in
     * @param view The view this is for
     * @param appConfig The app configuration
     * @return The DataAlertType object
     */
    private static DataAlertType createDataAlertType(RestApiVersion apiVersion, IDataAlert dataAlert, Map<IDataAlertsRecipient, IUser> recipients, IUser user, IProject project,
                                                     IWorkbook workbook, IView view, IAppConfig appConfig)
    {
        // Base values first, then the view with its workbook and project, then the owner.
        // Recipients follow only when a map is passed.
        DataAlertType dataAlertType = createDataAlertValues(apiVersion, dataAlert, user, appConfig);
        dataAlertType.setView(createViewTypeForAlert(view, workbook, project));
        dataAlertType.setOwner(createUserTypeForAlert(user));

        if (recipients != null)
        {
            DataAlertsRecipientListType recipientListType = OBJECT_FACTORY.createDataAlertsRecipientListType();
            // Recipients come out in the map's key order, each paired with its user from the same
            // map.
            for (IDataAlertsRecipient recipient : recipients.keySet())
            {
                recipientListType.getRecipient().add(createDataAlertsRecipientType(recipient, recipients.get(recipient)));
            }

            dataAlertType.setRecipients(recipientListType);
        }
        return dataAlertType;
    }

    /**
     * Creates a data alert type object and fills out the basic value of its values.
     *
     * @param apiVersion The Api Version
     * @param dataAlert The data alert this is for
     * @param user The owner of the alert
     * @param appConfig The app configuration
     * @return The DataAlertType object
     */
    private static DataAlertType createDataAlertValues(RestApiVersion apiVersion, IDataAlert dataAlert, IUser user, IAppConfig appConfig)
    {
        DataAlertType dataAlertType = OBJECT_FACTORY.createDataAlertType();
        dataAlertType.setId(dataAlert.getLuid());
        dataAlertType.setSubject(dataAlert.getTitle());
        // The notification interval in minutes is turned into frequency text by
        // DataAlertNotificationIntervals.
        dataAlertType.setFrequency(DataAlertNotificationIntervals.fromInt(dataAlert.getNotificationIntervalInMinutes()).toString());
        // The creator id is the LUID of the user passed in as owner.
        dataAlertType.setCreatorId(user.getLuid());

        // The public flag, and the suspended flag when a suspend state exists, are added from API
        // 3.4.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_4))
        {
            dataAlertType.setPublic(dataAlert.isPublic());
        }

        if (dataAlert.getCreatedAt() != null)
        {
            dataAlertType.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(dataAlert.getCreatedAt()));
        }
        if (dataAlert.getUpdatedAt() != null)
        {
            dataAlertType.setUpdatedAt(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(dataAlert.getUpdatedAt()));
        }
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_4) && (dataAlert.getSuspendState() != null))
        {
            dataAlertType.setSuspended(dataAlert.getSuspendState().isSuspended());
        }

        return dataAlertType;
    }

    /**
     * Creates the alerted view, the workbook it belongs to, and project. the workbook its in
     *
     * @param view The view this is for
     * @param workbook The workbook the alerted view is in
     * @param project The project the alerted view is in
     * @return The ViewType for the alert
     */
    private static ViewType createViewTypeForAlert(IView view, IWorkbook workbook, IProject project)
    {
        // The workbook and project are given only as id and name; all three objects must be
        // non-null.
        ViewType viewType = OBJECT_FACTORY.createViewType();
        viewType.setId(view.getLuid());
        viewType.setName(view.getName());

        WorkbookType workbookType = OBJECT_FACTORY.createWorkbookType();
        workbookType.setId(workbook.getLuid());
        workbookType.setName(workbook.getName());

        ProjectType projectType = OBJECT_FACTORY.createProjectType();
        projectType.setId(project.getLuid());
        projectType.setName(project.getName());

        viewType.setWorkbook(workbookType);
        viewType.setProject(projectType);

        return viewType;
    }

    /**
     * Creates the view's owner type
     * @param user The owner of the alert
     * @return The UserType object for the view's owner
     */
    private static UserType createUserTypeForAlert(IUser user)
    {
        UserType userType = OBJECT_FACTORY.createUserType();
        userType.setId(user.getLuid());
        userType.setName(user.getSystemUser().getName());

        return userType;
    }

    /**
     * Create the data alert recipient type. Which has the recipient's id, name, and last time they were sent an email.
     * @param recipient The recipient and its information in the link table
     * @param recipientAsUser The recipient information as a user.
     * @return The DataAlertsRecipientType object
     */
    private static DataAlertsRecipientType createDataAlertsRecipientType(IDataAlertsRecipient recipient, IUser recipientAsUser)
    {
        // Id and name come from the user record; lastSent is added only when present.
        DataAlertsRecipientType recipientType = OBJECT_FACTORY.createDataAlertsRecipientType();
        recipientType.setId(recipientAsUser.getLuid());
        recipientType.setName(recipientAsUser.getSystemUser().getName());

        if (recipient.getLastSent() != null)
        {
            recipientType.setLastSent(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX").format(recipient.getLastSent()));
        }

        return recipientType;
    }

    /**
     * Creates the response to query all the data alerts
     *
     * @param apiVersion The Api Version
     * @param pagingParams The paging parameters
     * @param dataAlerts The list of data alerts
     * @param dataAlertsForCustomViews The list of data alerts for custom views that the user has access to
     * @param users A map of user Ids that belong to the alerts to users (owners)
     * @param workbookIdToProjects A map of workbook Ids that belong to the alerts to the project that contains the workbook
     * @param workbooks A map of workbook Ids that belong to the alerts to workbooks
     * @param views A map of view Ids that belong to the alerts to views
     * @param customViews A map of custom view Ids that belong to the alerts to custom views
     * @param appConfig The app configuration
     * @return The TsResponse object for data alerts
     */
    public static TsResponse createDataAlertListResponse(RestApiVersion apiVersion, PagingParams pagingParams, List<IDataAlert> dataAlerts,
                                                         List<IDataAlert> dataAlertsForCustomViews, Map<Integer, IUser> users, Map<Integer, IProject> workbookIdToProjects,
                                                         Map<Integer, IWorkbook> workbooks, Map<Integer, IView> views, Map<Integer, IView> customViews, IAppConfig appConfig)
    {
        // Alerts on normal views and on custom views are resolved separately, each through view,
        // workbook and project lookups that are not null-checked.
        DataAlertListType dataAlertList = OBJECT_FACTORY.createDataAlertListType();
        for (IDataAlert dataAlert : dataAlerts)
        {
            IView view = views.get(dataAlert.getTargetId());
            IWorkbook workbook = workbooks.get(view.getWorkbookId());
            IProject project = workbookIdToProjects.get(workbook.getId());
            IUser owner = users.get(dataAlert.getCreatorId());

            // List entries pass null recipients, so they carry no recipients element.
            dataAlertList.getDataAlert().add(createDataAlertType(apiVersion, dataAlert, null, owner, project, workbook, view, appConfig));
        }

        for (IDataAlert dataAlert : dataAlertsForCustomViews)
        {
            IView customView = customViews.get(dataAlert.getTargetId());
            IWorkbook workbook = workbooks.get(customView.getWorkbookId());
            IProject project = workbookIdToProjects.get(workbook.getId());
            IUser owner = users.get(dataAlert.getCreatorId());

            dataAlertList.getDataAlert().add(createDataAlertType(apiVersion, dataAlert, null, owner, project, workbook, customView, appConfig));

        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setDataAlerts(dataAlertList);
        // The total is the two input list sizes added together, not a count from the service.
        addPagination(responseViewModel, pagingParams, (dataAlerts.size() + dataAlertsForCustomViews.size()));

        return responseViewModel;
    }

    public static TsResponse createDataAlertResponse(RestApiVersion apiVersion, IDataAlert dataAlert, Map<IDataAlertsRecipient, IUser> recipients,
                                                     IUser owner, IProject project, IWorkbook workbook, IView view, IAppConfig appConfig)
    {
        // Single alert response, including recipients when the map is non-null.
        DataAlertType dataAlertType = createDataAlertType(apiVersion, dataAlert, recipients, owner, project, workbook, view, appConfig);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setDataAlert(dataAlertType);

        return responseViewModel;
    }

    /**
     * Pairs an alert with the outcome of updating it. A null error marks success, and message
     * holds the error summary.
     */
    public static class DataAlertWithUpdateResult
    {
        public DataAlertType alert;
        public RestApiErrorResponseCode error;
        public String message;

        public DataAlertWithUpdateResult(DataAlertType alert, RestApiErrorResponseCode error, String message){
            this.alert = alert;
            this.error = error;
            this.message = message;
        }
    }

    public static TsResponse createDataAlertUpdateListResponse(List<DataAlertWithUpdateResult> results)
    {
        final DataAlertUpdateStatusListType updateList = OBJECT_FACTORY.createDataAlertUpdateStatusListType();
        final List<DataAlertUpdateStatusType> updates = updateList.getDataAlertUpdateStatus();
        for (DataAlertWithUpdateResult result : results) {
            final DataAlertType alert = result.alert;
            final RestApiErrorResponseCode errorCode = result.error;
            final DataAlertUpdateStatusType update = OBJECT_FACTORY.createDataAlertUpdateStatusType();
            // alert must be non-null, since its id is read for every result.
            update.setId(alert.getId());
            // Success clears the error; failure adds an error with the code and the message as
            // summary.
            if (errorCode == null) {
                update.setError(null);
                update.setSuccess(true);
            } else {
                ErrorType error = OBJECT_FACTORY.createErrorType();
                error.setCode(errorCode.getValue());
                error.setSummary(result.message);
                update.setError(error);
                update.setSuccess(false);
            }
            updates.add(update);
        }
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setDataAlertUpdateResults(updateList);
        return responseViewModel;
    }

    /*
     * Creates the workbook degradations response
     * @return The response object.
     */
    public static TsResponse createWorkbookDegradationsResponse(String degradations)
    {
        // Scans a JSON-like text for degradations, pairing each severity token with the next name
        // token, so no JSON parser is used.
        TsResponse result = OBJECT_FACTORY.createTsResponse();
        DegradationListType nodes = OBJECT_FACTORY.createDegradationListType();
        // The tokens include the quote and colon spacing exactly, so the input must match this
        // layout.
        String nameToken = "exportAsVersionFriendlyName\": \"";
        String severityToken = "exportAsVersionDegradeLevel\": ";
        int nameTokenLength = nameToken.length();
        int severityTokenLength = severityToken.length();
        int nameStartIndex = degradations.indexOf(nameToken);
        int severityStartIndex = degradations.indexOf(severityToken);
        String previousName = "";
        String previousSeverity = "0";
        int nodesLastIndex = -1;
        // The loop continues while a severity token is found after index 0, and stops once indexOf
        // returns -1.
        while (severityStartIndex > 0)
        {
            // A name ends one character before the next closing brace, dropping its closing quote:
            // for name Sets followed by a quote and brace, the substring gives Sets.
            int nameEndIndex = degradations.indexOf('}', nameStartIndex) - 1;
            // A severity runs to the next comma, so each severity value must be followed by a
            // comma.
            int severityEndIndex = degradations.indexOf(',', severityStartIndex);
            String name = degradations.substring(nameStartIndex + nameTokenLength, nameEndIndex);
            String severity = degradations.substring(severityStartIndex + severityTokenLength, severityEndIndex);
            // A new node is added only when the name differs from the one just before it; a repeat
            // of the same name updates that node instead.
            if (!previousName.equals(name))
            {
                DegradationType node = OBJECT_FACTORY.createDegradationType();
                node.setName(name);
                node.setSeverity(severity);
                nodes.getDowngradedFeature().add(node);

                previousName = name;
                previousSeverity = severity;
                nodesLastIndex += 1;
            }
            else if (previousSeverity.compareTo(severity) < 0)
            {  // keep the highest severity
                // For a repeated name, a higher severity text, compared with String.compareTo,
                // replaces the last node's severity.
                DegradationType node = nodes.getDowngradedFeature().get(nodesLastIndex);
                node.setSeverity(severity);
                previousSeverity = severity;
            }
            // Both searches resume after their previous end indexes, keeping names and severities
            // in step.
            nameStartIndex = degradations.indexOf(nameToken, nameEndIndex);
            severityStartIndex = degradations.indexOf(severityToken, severityEndIndex);
        }
        result.setDowngradeInfo(nodes);
        return result;
    }



    /**
     * Creates data acceleration report response.
     *
     * @param  tuples  the tuples
     *
     * @return  The response object.
     */
    public static TsResponse createDataAccelerationReportResponse(Collection<DataAccelerationComparisonTuple> tuples)
    {
        TsResponse response = OBJECT_FACTORY.createTsResponse();

        // if there is no record, return an empty body
        if (CollectionUtils.isEmpty(tuples))
        {
            // CollectionUtils.isEmpty is also true for null, so null and empty input both return a
            // body with no report.
            return response;
        }

        DataAccelerationComparisonListType report = OBJECT_FACTORY.createDataAccelerationComparisonListType();

        // One comparison record per tuple, copying site, sheet URI, load times and session counts
        // unchanged.
        for(DataAccelerationComparisonTuple t : tuples){
            DataAccelerationComparisonType row = new DataAccelerationComparisonType();

            row.setSite( t.getSiteName() );
            row.setSheetURI( t.getSheetUri() );
            row.setAverageAcceleratedPLT(t.getAverageAcceleratedPLT());
            row.setAverageNonAcceleratedPLT(t.getAverageNonAcceleratedPLT());
            row.setAcceleratedSessionCount( t.getAcceleratedSessionCount() );
            row.setUnacceleratedSessionCount( t.getUnacceleratedSessionCount() );

            report.getComparisonRecord().add(row);
        }

        response.setDataAccelerationReport(report);

        return response;
    }

    /**
     * Add the Server status to the list of sites
     *
     * @param siteList the site list created by SiteProcessor
     * @param res the response string
     * @return  The response object.
     */
    public static TsResponse createSitesMigratedResponse(SiteListType siteList, String res)
    {
        // The site list, built elsewhere, is attached together with the given status text.
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setSites(siteList);
        responseViewModel.setStatus(res);
        return responseViewModel;

    }

    /**
     * Add the DataUpdate job to the response
     *
     * @param job - The job details
     * @param datasource - The original datasource
     * @param connectionLuid - The LUID of the connection updated.
     * @return The TsResponce object
     */
     public static TsResponse createDataUpdateJobReponse(@Nonnull IBackgroundJob job, @Nonnull IDatasource datasource, @Nonnull String connectionLuid)
    {
        // Uploaded-file update job: a datasource reference plus the updated connection's LUID, and
        // trimmed notes when present.
        JobType jobType = createJobType(job, JOB_UPDATE_UPLOADED_FILE);
        UpdateUploadedFileJobType dataUpdateJobType = OBJECT_FACTORY.createUpdateUploadedFileJobType();
        DataSourceType datasourceType = OBJECT_FACTORY.createDataSourceType();
        datasourceType.setId(datasource.getLuid());
        datasourceType.setName(datasource.getName());
        dataUpdateJobType.setDatasource(datasourceType);
        dataUpdateJobType.setConnectionLuid(connectionLuid);

        if (job.getNotes() != null) {
            dataUpdateJobType.setNotes(job.getNotes().trim());
        }

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        jobType.setUpdateUploadedFileJob(dataUpdateJobType);
        responseViewModel.setJob(jobType);

        return responseViewModel;
    }
}

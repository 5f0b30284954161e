/*
 * Serves web-client remote calls that list, delete, count and revert stored versions of workbooks,
 * datasources and flows. The two listing calls fetch one page of versions from a content service,
 * then pass it to a shared helper that resolves publisher ids to friendly names in one batched
 * user lookup and builds each view model through a caller-supplied function that adds preview or
 * download links. Batched deletes parse each string id into a content id and version number and
 * run one removal per id. The revert and connection-check calls turn submitted keychains into
 * keychain attributes and, once those are used, delete a non-empty encryption token in a finally
 * block. All collaborators are injected once through the constructor into final fields, and the
 * class keeps no other state.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.util.ContentVersionUtils;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.BatchedConnectionCheckResultViewModel;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.ContentVersionListViewModel;
import com.elverel.api.webclient.viewmodels.ContentVersionViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoListViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceVersionViewModel;
import com.elverel.api.webclient.viewmodels.KeychainViewModel;
import com.elverel.api.webclient.viewmodels.RevisionCountViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookVersionViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.IRevertResourceParams;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.publishing.RevertResourceParams;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.IWorkbookVersion;
import com.elverel.domain.content.workbooks.IWorkbookVersionService;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.revert.IWorkbookReverter;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.Pair;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * App service class for interacting with content versioning from the web client.
 */
@ApiRegistry(teamAlias = "datacatalogteam")
@WebClientApiMethodCollection
public class WebClientVersioningAppService
{
    private final Logger m_logger = LoggerFactory.getLogger(WebClientVersioningAppService.class);

    private final IAppConfig m_app;
    private final IDatasourceService m_datasourceService;
    private final IFlowService m_flowService;
    private final ISiteService m_siteService;
    private final ISchedulingService m_schedulingService;
    private final ISessionService m_sessionService;
    private final IDataConnectionService m_dataConnectionService;
    private final IUserService m_userService;
    private final IWorkbookReverter m_workbookReverter;
    private final IWorkbookService m_workbookService;
    private final IWorkbookVersionService m_workbookVersionService;
    private final IAuthorizationService m_authorizationService;
    private final WebClientCommon m_webClientCommon;

    /**
     * Spring supplies every collaborator. The parameter order does not follow the field order, so
     * match arguments to fields by name when adding or removing a dependency.
     */
    @Autowired
    public WebClientVersioningAppService(IDataConnectionService dataConnectionService, IDatasourceService datasourceService,
                                         IUserService userService, IWorkbookService workbookService,
                                         IWorkbookVersionService workbookVersionService, IAppConfig app, ISiteService siteService,
                                         ISchedulingService schedulingService, ISessionService sessionService, WebClientCommon webClientCommon,
                                         IFlowService flowService, IAuthorizationService authorizationService, IWorkbookReverter workbookReverter)

    {
        m_dataConnectionService = dataConnectionService;
        m_datasourceService = datasourceService;
        m_userService = userService;
        m_workbookService = workbookService;
        m_workbookVersionService = workbookVersionService;
        m_app = app;
        m_siteService = siteService;
        m_schedulingService = schedulingService;
        m_sessionService = sessionService;
        m_webClientCommon = webClientCommon;
        m_flowService = flowService;
        m_authorizationService = authorizationService;
        m_workbookReverter = workbookReverter;
    }

    @ApiRegistry(
        teamAlias = "publishing",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "ContentRevisioning")
    @Instrumented("api.webClient.getWorkbookVersions")
    @RemotedMethod
    public ContentVersionListViewModel<WorkbookVersionViewModel> getWorkbookVersions(
            final IAuthenticatedUser user, @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams)
    {
        // Both payload parameters are optional, but a call whose filter carries no workbook id
        // fails here with IllegalArgumentException, before any service is queried.
        Integer workbookId = ObjectMapper.getFilterWorkbookId(filterParams);
        if (workbookId == null)
        {
            throw new IllegalArgumentException("Missing workbook id in filter params");
        }

        // The workbook and the site prefix are read before the version page because the lambda
        // below captures them to build preview and download links for every version.
        IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);
        ISite site = m_siteService.getSite(user, user.getSiteId());
        String sitePrefix = site.getPrefix();

        // Paging params may be null because the payload marks them optional; they are mapped as
        // received and passed to the service.
        PageOfItems<IWorkbookVersion> workbookVersions =
            m_workbookService.getWorkbookVersions(user, workbookId, ObjectMapper.mapPagingParams(pagingParams));

        // Each lambda call receives a pair holding the version and its publisher's friendly name.
        // The name is null when the publisher could not be resolved.
        return getContentVersions(user, workbookVersions, (e) -> createWorkbookVersionViewModel(user, sitePrefix, workbook, e.first, e.second));
    }

    @ApiRegistry(
        teamAlias = "publishing",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "ContentRevisioning")
    @RemotedMethod
    @Instrumented("api.webClient.getDatasourceVersions")
    public ContentVersionListViewModel<DatasourceVersionViewModel> getDatasourceVersions(
            final IAuthenticatedUser user, @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams)
    {
        // The filter carries a unified data connection id, not the published datasource id that
        // the datasource service expects, so it is translated on the next step.
        Integer unifiedDataConnectionId = ObjectMapper.getFilterDatasourceId(filterParams);

        if (unifiedDataConnectionId == null)
        {
            throw new IllegalArgumentException("Missing datasource id in filter params");
        }

        Integer publishedDatasourceId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(unifiedDataConnectionId);

        // Every datasource call below uses the translated published id; passing the unified id
        // here would query a different record.
        PageOfItems<IResourceVersion> datasourceVersions =
            m_datasourceService.getDatasourceVersions(user, publishedDatasourceId, ObjectMapper.mapPagingParams(pagingParams));

        ISite site = m_siteService.getSite(user, user.getSiteId());
        String sitePrefix = site.getPrefix();
        // Only the datasource's repository URL is used later, to build download links for versions
        // whose content still exists.
        IDatasource datasource = m_datasourceService.getDatasource(user, publishedDatasourceId);

        return getContentVersions(
            user, datasourceVersions, (e) -> createDatasourceVersionViewModel(sitePrefix, datasource, e.first, e.second));
    }

    @ApiRegistry(
        teamAlias = "publishing",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "SOS",
        supports = "ContentRevisioning")
    @Instrumented("api.webClient.deleteWorkbookVersions")
    @RemotedMethod
    public BatchedVoidActionResultViewModel deleteWorkbookVersions(
            final IAuthenticatedUser user, @PayloadParameter(value = "ids", required = true) List<String> ids)
        throws Exception
    {
        // Each string in ids goes through the lambda separately, and the batch helper gathers the
        // per-id outcomes into the returned result view model.
        return ForEachTargetById.execute2(id -> {
            // The parsed pair gives the workbook id as first and the version number as second, and
            // the removal call below relies on that order.
            Pair<Integer, Integer> workbookAndVersion = ContentVersionUtils.parseVersionId(id);
            int workbookId = workbookAndVersion.first;
            int versionNumber = workbookAndVersion.second;

            m_workbookService.removeWorkbookVersionContent(user, workbookId, versionNumber);
        }, ids);
    }

    @ApiRegistry(
        teamAlias = "publishing",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = "SOS",
        supports = "ContentRevisioning")
    @Instrumented("api.webClient.deleteDatasourceVersions")
    @RemotedMethod
    public BatchedVoidActionResultViewModel deleteDatasourceVersions(
            final IAuthenticatedUser user, @PayloadParameter(value = "ids", required = true) List<String> ids)
        throws Exception
    {
        // Same per-id flow as workbook deletion, but the first part of each parsed id is treated
        // as a datasource id.
        return ForEachTargetById.execute2(id -> {
            Pair<Integer, Integer> datasourceAndVersion = ContentVersionUtils.parseVersionId(id);
            int datasourceId = datasourceAndVersion.first;
            int versionNumber = datasourceAndVersion.second;

            m_datasourceService.removeDatasourceVersionContent(user, datasourceId, versionNumber);
        }, ids);
    }

    @RemotedMethod
    @Instrumented("api.webClient.deleteAllVersionContentOnSite")
    public void deleteAllVersionContentOnSite(
            final IAuthenticatedUser user)
    {
        // Remove all workbook versions
        m_workbookVersionService.removeAllWorkbookVersionsOnSite(user);

        // Remove all datasource versions
        m_datasourceService.removeAllDatasourceVersionsOnSite(user);

        // Flow versions are only removed when flows are enabled on the server
        if (m_app.getBool("features.MaestroServerV1"))
        {
            m_flowService.removeAllFlowVersionsOnSite(user);
        }

        // Run the cleanup schedule for orphaned version content
        m_logger.info("Running schedule to sync all content versions in TDFS.");
        // The schedule is started by its literal name, so this string must match the name of an
        // existing schedule. It runs after the removals above, so it sees their results.
        m_schedulingService.runSchedule(user, "Cleanup Orphaned Content Versions Schedule");
    }

    @Instrumented("api.webClient.getNumExcessRevisions")
    @RemotedMethod
    public RevisionCountViewModel getNumExcessRevisions(
            final IAuthenticatedUser user,
            @PayloadParameter("limit") int limit)
    {
        // The same limit goes to all three services, each of which counts only its own content
        // type; the three counts are returned side by side without being summed.
        int workbookRevisions = m_workbookVersionService.getNumExcessRevisionsForLimit(user, limit);
        int datasourceRevisions = m_datasourceService.getNumExcessRevisionsForLimit(user, limit);
        int flowRevisions = m_flowService.getNumExcessRevisionsForLimit(user, limit);

        return new RevisionCountViewModel(workbookRevisions, datasourceRevisions, flowRevisions);
    }

    @ApiRegistry(
        teamAlias = "publishing",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
        dependencies = {"FileServer", "Hyper", "DataServer"},
        supports = "ContentRevisioning")
    @RemotedMethod
    @Instrumented("api.webClient.revertWorkbook")
    public DataConnectionAuthenticationInfoListViewModel revertWorkbook(
            final IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String id,
            @PayloadParameter(value = "version", required = true) Integer version,
            @PayloadParameter(value = "keychains", required = false) List<KeychainViewModel> credentialList,
            @PayloadParameter(value = "encryptedPasswordKeyId", required = false) String encryptedPasswordKeyId,
            RemoteIPChain remoteIpChain,
            LocalizationInfo localizationInfo)
        throws Exception
    {
        // The try block covers every step, including keychain conversion and URL parsing, so the
        // finally block still runs when any of them throws.
        try
        {
            if (credentialList == null)
            {
                // The keychains are optional in the payload; an empty list lets the logging and
                // stream below run with zero keychains instead of failing on null.
                credentialList = Collections.emptyList();
            }

            m_logger.debug("Found " + credentialList.size() + " credential(s)");

            // Each keychain is converted with the encryption key id, so the token it names must
            // still exist here; that is why deleting it waits until the finally block.
            List<KeychainAttributes> keychainAttrs = credentialList
                .stream()
                .map(keychainViewModel -> m_webClientCommon
                    .createKeychainAttributes(keychainViewModel, encryptedPasswordKeyId)).collect(Collectors.toList());

            // new URL throws MalformedURLException for a malformed server URL, which aborts the
            // call before any revert starts; the finally block still runs.
            URL serverUrl = new URL(remoteIpChain.getServerUrl());

            // MDC.get returns null when no request id is bound to the current thread, so the
            // params can carry a null request id.
            IRevertResourceParams params = new RevertResourceParams.Builder()
                .withUserAgent("revert")
                .withRequestId(MDC.get("requestId"))
                .withXmlBase(remoteIpChain.getServerUrl())
                .withHost(serverUrl.getHost())
                .withLocale(localizationInfo)
                .build();

            // A null result means the revert succeeded. A non-null result describes the
            // connections whose authentication failed.
            ConnectionAuthenticationException authenticationException =
                m_workbookReverter.revertWorkbook(user, UtilMethods.fromString(id), version, params, keychainAttrs);

            if (authenticationException == null)
            {
                // Null filter, sort and paging are mapped to the mapper's defaults, and only
                // totalCount is read from the returned page; for example, a workbook with two
                // extract tasks gives totalCount 2 and so true.
                PageOfItems<?> retrieval = m_workbookService.getExtractTasksForWorkbook(
                        user,
                        UtilMethods.fromString(id),
                        ObjectMapper.mapFilterParams(null),
                        ObjectMapper.mapSortOrderClauses(null),
                        ObjectMapper.mapPagingParams(null));

                // If the workbook has extract tasks, the caller should visit its connections.
                boolean shouldVisitConnections = retrieval.totalCount > 0;

                return new DataConnectionAuthenticationInfoListViewModel(shouldVisitConnections);
            }
            else
            {
                // On failure the exception is turned into localized failed-connection details for
                // the client, using the caller's localization info.
                DataConnectionAuthenticationInfoViewModel viewModel =
                    m_webClientCommon.buildFailedConnections(authenticationException, localizationInfo);

                return new DataConnectionAuthenticationInfoListViewModel(viewModel);
            }
        }
        finally
        {
            // A null or empty key id names no token, so deletion is skipped; any other id is
            // deleted whether the revert succeeded, failed authentication or threw.
            if (encryptedPasswordKeyId != null && !encryptedPasswordKeyId.isEmpty())
            {
                m_sessionService.deleteEncryptionToken(encryptedPasswordKeyId);
            }
        }
    }

    @RemotedMethod
    @Instrumented("api.webClient.checkWorkbookVersionConnections")
    public BatchedConnectionCheckResultViewModel checkWorkbookVersionConnections(
            final IAuthenticatedUser user,
            @PayloadParameter("id") String id,
            @PayloadParameter("version") String version,
            @PayloadParameter("credentials") List<KeychainViewModel> credentialList,
            @PayloadParameter(value = "encryptedPasswordKeyId", required = false) String encryptedPasswordKeyId)
        throws Exception
    {
        // Credentials are required to check the connections.
        if ((credentialList != null) && !credentialList.isEmpty())
        {
            // This try is entered only when keychains are present, so the token cleanup in its
            // finally block covers only that path.
            try
            {
                m_logger.debug("Found " + credentialList.size() + " credential(s)");

                List<KeychainAttributes> keychainAttrs =
                    credentialList.stream().map(
                        keychainViewModel -> m_webClientCommon
                            .createKeychainAttributes(keychainViewModel, encryptedPasswordKeyId))
                        .collect(Collectors.toList());

                // Both id and version arrive as strings and are converted with the same helper
                // before the service checks the connections.
                List<ConnectionException> connectionExceptions = m_workbookService.checkWorkbookVersionConnections(
                    user,
                    UtilMethods.fromString(id),
                    UtilMethods.fromString(version),
                    keychainAttrs);

                BatchedConnectionCheckResultViewModel viewModel = new BatchedConnectionCheckResultViewModel();
                // Each connection exception is recorded under a JSON string built from its
                // connection attributes, so the client can tell which connection failed.
                connectionExceptions.forEach(e -> {
                    Map<String, String> connectionAttributes = e.getConnectionAttributes();
                    String connectionAsString = WebClientAppUtils.writeMapIntoJsonString(connectionAttributes);
                    viewModel.recordException(connectionAsString, e);
                });

                return viewModel;
            }
            finally
            {
                if (encryptedPasswordKeyId != null && !encryptedPasswordKeyId.isEmpty())
                {
                    m_sessionService.deleteEncryptionToken(encryptedPasswordKeyId);
                }
            }
        }
        else
        {
            // A null or empty keychain list ends here with a parameter error; this path does not
            // reach the token deletion above.
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Credential are not specified");
        }
    }

    /**
     * Shared by both listing calls: the callers decide how a view model is built, and this method
     * supplies publisher names and the page's paging data.
     */
    private <A extends IResourceVersion, B extends ContentVersionViewModel> ContentVersionListViewModel<B> getContentVersions(
            IAuthenticatedUser authUser,
            PageOfItems<A> items,
            Function<Pair<A, String>, B> viewModelConstructor)
    {
        // Collecting distinct publisher ids first lets all names be fetched in a single user
        // lookup instead of one lookup per version.
        Set<Integer> userIds = getUserIds(items.itemsInPage);
        Map<Integer, String> userIdToUserNameMap = getUserIdToUserNameMap(authUser, userIds);

        // Guava's Lists.transform returns a lazy view, so the lambda, including the log line and
        // the view-model function, runs each time an element is read, not once here.
        List<B> vms = Lists.transform(
            items.itemsInPage,
            e -> {
                Integer publisherId = e.getPublisherId();
                String publisherName = userIdToUserNameMap.get(publisherId);

                // A missing name is logged, but the view model is still built with a null
                // publisher name rather than the version being dropped.
                if (publisherName == null)
                {
                    m_logger.info("Could not find user for publisher id " + e.getPublisherId());
                }

                return viewModelConstructor.apply(new Pair<A, String>(e, publisherName));
            });

        // The page's moreItems flag and total count are copied through unchanged, so the client's
        // paging reflects the service page, not the size of this list.
        return new ContentVersionListViewModel<B>(vms, items.moreItems, items.totalCount);
    }

    /**
     * Both links stay null for the current version or for a version whose content was deleted. For
     * example, a stored past version whose view ids are a then b gets a preview path for sheet a.
     */
    WorkbookVersionViewModel createWorkbookVersionViewModel(
        IAuthenticatedUser user, String sitePrefix, IWorkbook workbook, IWorkbookVersion version, String publisherName)
    {
        String revisionPreviewPath = null;
        String downloadUrl = null;

        // Preview and download links exist only for past versions whose content is still stored.
        if (!version.isContentDeleted() && !version.isCurrentVersion())
        {
            List<String> viewIds = version.getViewIds();
            // An empty view id list passes a null sheet id to the preview link helper.
            String viewSheetId = viewIds.isEmpty() ? null : viewIds.get(0);
            revisionPreviewPath =
                VizportalLinkHelper.getWorkbookVersionPreviewUrl(workbook.getRepositoryUrl(), viewSheetId, version.getVersionNumber());

            downloadUrl =
                VizportalLinkHelper.getWorkbookVersionDownloadUrl(sitePrefix, workbook.getRepositoryUrl(), version.getVersionNumber());
        }

        return new WorkbookVersionViewModel(version, publisherName, revisionPreviewPath, downloadUrl);
    }

    /**
     * Only deleted content suppresses the download link here; unlike workbooks, the current
     * datasource version still gets one.
     */
    DatasourceVersionViewModel createDatasourceVersionViewModel(
        String sitePrefix, IDatasource datasource, IResourceVersion version, String publisherName)
    {
        String downloadUrl = null;
        if (!version.isContentDeleted())
        {
            downloadUrl = VizportalLinkHelper.getDatasourceVersionDownloadUrl(sitePrefix, datasource.getRepositoryUrl(),
                    version.getVersionNumber());
        }

        return new DatasourceVersionViewModel(version, publisherName, downloadUrl);
    }

    /**
     * The set removes duplicates: versions published by ids 7, 7 and 9 give {7, 9}.
     */
    private Set<Integer> getUserIds(List<? extends IResourceVersion> resourceVersions)
    {
        return resourceVersions
            .stream()
            .map(IResourceVersion::getPublisherId)
            .collect(Collectors.toSet());
    }

    private Map<Integer, String> getUserIdToUserNameMap(IAuthenticatedUser authUser, final Collection<Integer> userIds)
    {
        Collection<IUser> users;
        try
        {
            // Names are fetched only for ids in this page's versions, not for every user on the
            // site.
            users = m_userService.getUsersForIds(authUser, userIds);
        }
        catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e)
        {
            // If user is denied from querying all users because of limited user visibility, it can only
            // see itself, so just use the authenticated user's information to map userId to user name
            users = Lists.newArrayList(authUser.getUser());
        }

        Map<Integer, String> userIdToName = new HashMap<>();
        // Null entries from the user service are skipped; if the same id appeared twice, the later
        // name would overwrite the earlier one.
        users.stream()
            .filter(Objects::nonNull)
            .forEach(u -> userIdToName.put(u.getId(), u.getSystemUser().getFriendlyName()));
        return userIdToName;
    }
}

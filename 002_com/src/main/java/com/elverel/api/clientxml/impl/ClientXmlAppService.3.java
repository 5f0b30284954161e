package com.elverel.api.clientxml.impl;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.util.ClientXmlObjectMapper;
import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.api.clientxml.viewmodels.DatasourceLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourcePermissionsViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelFactory;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelList;
import com.elverel.api.clientxml.viewmodels.EmbeddedCredentialsViewModelList;
import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.LexiconViewModel;
import com.elverel.api.clientxml.viewmodels.LinkListViewModel;
import com.elverel.api.clientxml.viewmodels.ScheduleViewModelList;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModel;
import com.elverel.api.clientxml.viewmodels.SimpleUserViewModelList;
import com.elverel.api.clientxml.viewmodels.ThumbnailUserViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.ViewViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookLexiconViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookPermissionsViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelType;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.IUrlBuilder;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifier;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifierHelper;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import javax.xml.bind.JAXBElement;
import org.apache.commons.lang.mutable.MutableInt;
import org.springframework.stereotype.Component;

/**
 * Spring component that builds the JAXB view-model responses of the client XML API from the domain
 * services.
 */
@Component
@SuppressFBWarnings(value="NP_NULL_ON_SOME_PATH_EXCEPTION", justification="TFS 1198525")
public class ClientXmlAppService
implements IClientXmlAppService
{

    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;
    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final ILocalizedStrings m_localizedStrings;
    private final ISchedulingService m_schedulingService;
    private final ISiteService m_siteService;
    private final IUsageService m_usageService;
    private final DatasourceViewModelFactory m_datasourceViewModelFactory;
    private final IUrlBuilder m_urlBuilder;

    /**
     * Result type for pagination queries
     */
    class ResultListWithTotalCount<T>
    {
        
        /**
         * The total the result-set builder reported. It is set independently of m_results, so it
         * need not equal that list's size.
         */
        int m_totalCount;
        List<T> m_results;
        
        int getTotalCount()
        {
            return m_totalCount;
        }
        
        List<T> getResults()
        {
            return m_results;
        }
        
        ResultListWithTotalCount(int totalCount, List<T> results)
        {
            m_totalCount = totalCount;
            m_results = results;
        }
    }

    @Override
    public JAXBElement<WorkbookViewModel> getDownloadableWorkbookByIdentifier(
        IAuthenticatedUser user,
        WorkbookIdentifier workbookIdentifier,
        WorkbookViewModelType wbViewModelType,
        String requestUrl,
        LanguageCode languageCode)
        throws PermissionDeniedException, ContentNotFoundException
    {
        IWorkbook workbook;
        String workbookName = null;
        try
        {
            // On the NAME path the name is known before the lookup, so the fallback below can
            // carry it. On the LUID path it is set only after the lookup succeeds and stays null
            // if the lookup throws.
            switch (workbookIdentifier.getType())
            {
            case LUID:
                {
                    workbook = m_workbookService.getWorkbookByLuid(user, workbookIdentifier.getIdentifier());
                    workbookName = workbook.getName();
                    break;
                }
            case NAME:
                {
                    workbookName = workbookIdentifier.getIdentifier();
                    Integer projectOrDefaultProjectId = WorkbookIdentifierHelper.getProjectOrDefaultProjectId(workbookIdentifier, user, m_projectService,
                        m_app.getBool("public.enabled"));
                    workbook = m_workbookService.getWorkbook(user, projectOrDefaultProjectId, workbookIdentifier.getIdentifier());
                    break;
                }
            default:
                // Thrown inside the try but not caught there, since only UserCannotSeeException is
                // handled.
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "Unexpected workbook identifier type of " + workbookIdentifier);
            }
        } catch (UserCannotSeeException e)
        {
            // A workbook the user cannot see yields a view model holding only its name.
            return m_viewObjectFactory.createWorkbookRootElement(m_viewObjectFactory.createWorkbookNameViewModel(workbookName));
        }
        WorkbookViewModel workbookViewModel = m_viewObjectFactory.createWorkbookNameViewModel(workbookName);
        workbookViewModel.setSize(workbook.getSize());
        workbookViewModel.setRepositoryUrl(workbook.getRepositoryUrl());
        return m_viewObjectFactory.createWorkbookRootElement(workbookViewModel);
    }

    /**
     * Scans worker0, worker1, ... for a "workerN.dataserver.procs" setting and returns true at the
     * first one above zero. The scan stops at the first missing key, so a gap in the numbering
     * hides later workers: worker0=0, worker1=3 gives true, but worker0=0 with worker1 absent
     * gives false. A value that is not an integer throws NumberFormatException.
     */
    boolean isDataserverEnabled()
    {
        int i = 0;
        String propKey;
        while (true)
        {
            propKey = String.format("worker%d.dataserver.procs", i);
            String procs = m_app.getString(propKey);
            if (procs == null)
            {
                return false;
            }
            if (Integer.parseInt(procs) > 0)
            {
                return true;
            }
            i++;
        }
    }

    @Override
    public JAXBElement<DatasourceViewModelList> getPublishedDatasource(
        IAuthenticatedUser user,
        String query,
        ClientXmlPagingParams pagingParams,
        List<com.elverel.api.clientxml.util.SortOrderClause> sortClauses,
        LanguageCode languageCode)
    {
        verifyUserCanViewPublishedDatasources(user, languageCode);
        // Runs after the view-permission check. When public mode is on, anyone who is neither site
        // nor system admin gets a 404 carrying the generic internal-error message rather than a
        // permission error.
        if (m_app.getBool("public.enabled")
            && !(user.isSiteAdmin() || user.isSystemAdmin()))
        {
            String description = m_localizedStrings.get("errors.internal_error.request.message",
                languageCode, m_app.getString("wgserver.name"));
            throw new Return404Exception(description);
        }

        IAuthorizationFilter connectAuthorizationFilter =
            m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.DATASOURCE, Lists.newArrayList(Cap.connect));

        IAuthorizationFilter exportXmlAuthorizationFilter =
            m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.DATASOURCE, Lists.newArrayList(Cap.export_xml));

        FilterParams filterParams = null;

        // A null or empty query leaves filterParams null, so no text filter is applied.
        if (query != null && !query.isEmpty())
        {
            List<FilterClause> filterClauseList = Lists.newArrayList(new FilterClause(null, FilterClause.Operator.MATCHES, query));
            filterParams = new FilterParams(true, filterClauseList);
        }

        // Evaluated once per request, since the config scan does not depend on the datasource.
        boolean dataserverEnabled = this.isDataserverEnabled();
        final Set<Integer> ownerIds = Sets.newHashSet();
        final Map<IDatasource, Boolean> connectableMap = Maps.newHashMap();
        final Map<IDatasource, Boolean> downloadableMap = Maps.newHashMap();
        // A MutableInt because the anonymous builder below can only capture effectively final
        // locals, yet must write the total back.
        final MutableInt resultsTotalCount = new MutableInt(0);
        // Stack iterates in insertion order, so datasources keep the order the builder added them
        // in; each also carries its position.
        final Stack<DatasourceResult> combinedDatasourcesList = new Stack<>();
        
        List<SortOrderClause> domainSortOrderClauseList =  ClientXmlObjectMapper.mapSortOrderClauses(sortClauses);
        
        AbstractResultSetBuilder resultSetBuilder =
            new AbstractResultSetBuilder<IDatasource>(
                new DomainServicePagingIterator<>(m_app, m_datasourceService::getDatasources, user, filterParams, domainSortOrderClauseList,
                    pagingParams), pagingParams)
                    {
    
                        @Override
                        public void setTotalCount(int totalCount)
                        {
                            resultsTotalCount.setValue(totalCount);
                        }

                        @Override
                        public boolean shouldBeAdded(IDatasource datasource)
                        {
                            // A datasource is listed when either permission holds, so one the user
                            // can only export still appears, flagged as not connectable.
                            return isConnectable(datasource) || isDownloadable(datasource);
                        }

                        @Override
                        public void addItem(int pos, IDatasource datasource)
                        {
                            connectableMap.put(datasource, isConnectable(datasource));
                            downloadableMap.put(datasource, isDownloadable(datasource));
                            combinedDatasourcesList.add(new DatasourceResult(datasource, pos));
                            ownerIds.add(datasource.getOwnerId());
                        }

                        // Connectable needs all four: the connect capability, a dataserver process
                        // on some worker, a connectable datasource, and a non-hierarchical one.
                        private boolean isConnectable(IDatasource datasource)
                        {
                            return
                                connectAuthorizationFilter.isPermissible(datasource.getId())
                                && dataserverEnabled
                                && datasource.isConnectable()
                                && !datasource.isHierarchical();
                        }
                            
                        private boolean isDownloadable(IDatasource datasource)
                        {
                            return exportXmlAuthorizationFilter.isPermissible(datasource.getId());
                        }
                    };
        resultSetBuilder.build();

        // Owners are fetched in one call for the ids collected while building. Only owners that
        // come back land in ownerIdMap, and a datasource whose owner is absent maps to null in
        // datasourceToOwnerMap.
        final List<IUser> allOwners = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUsers(user, ownerIds));
        final Map<Integer, IUser> ownerIdMap = Maps.newHashMap();
        for (IUser owner : allOwners)
        {
            ownerIdMap.put(owner.getId(), owner);
        }
        final Set<Integer> datasourceIds = new HashSet<Integer>();
        final Map<IDatasource, IUser> datasourceToOwnerMap = Maps.newHashMap();
        for (DatasourceResult dsr : combinedDatasourcesList)
        {
            datasourceToOwnerMap.put(dsr.result, ownerIdMap.get(dsr.result.getOwnerId()));
            datasourceIds.add(dsr.result.getId());
        }
        int siteId = user.getSiteId();
        // Project lookup runs as the site's service-process user, not the caller; the ids passed
        // in were already limited by the caller's permission filters.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        Map datasourceIdToProjectIdMap =
            m_projectService.getContentIdToProjectMap(serviceProcessUser, ContentType.DATASOURCE, datasourceIds);

        return m_viewObjectFactory.createDatasourceListRootElement(
            combinedDatasourcesList,
            datasourceToOwnerMap,
            datasourceIdToProjectIdMap,
            connectableMap,
            downloadableMap,
            m_userService,
            languageCode,
            resultsTotalCount.intValue());
    }

    @Override
    public JAXBElement<WorkbookLexiconViewModel> getWorkbookLexiconViewModel(
        IAuthenticatedUser user,
        String workbookName,
        Integer threshold,
        String requestUrl,
        boolean isMobile,
        LanguageCode languageCode)
        throws ContentNotFoundException, PermissionDeniedException
    {
        IWorkbook workbook = m_workbookService.getWorkbook(user, workbookName);

        // Usage is recorded only for mobile requests, before the view model is built.
        if (isMobile)
        {
            m_usageService.recordUsage(user, ContentType.WORKBOOK, workbook.getId(), workbook.getName());
        }

        Set views = m_workbookService.getViewsForWorkbook(user, workbook.getId());

        IUser owner = getUser(user, workbook.getOwnerId());

        // The preview URL is built against the owner's site, looked up by the owner's site id
        // rather than the caller's.
        ISite site = m_siteService.getSite(user, owner.getSiteId());

        String previewImageUrl = m_urlBuilder.createViewPreviewUrlTemplate(site, workbook);

        ViewViewModelList viewVMList =
            m_viewObjectFactory.createViewViewModelList(workbook, views, owner, previewImageUrl);

        WorkbookPermissionsViewModel permissionsViewModel = createWorkbookPermissionsViewModel(user, workbook, views, languageCode);

        LexiconViewModel lexiconViewModel = getLexiconViewModel(user, threshold, workbook.getType(), languageCode);

        List dataConnections = m_workbookService.getDataConnectionsForWorkbook(user, workbook.getId());

        EmbeddedCredentialsViewModelList embeddedCredentialsViewModelList =
            m_viewObjectFactory.createEmbeddedCredentialsViewModelList(dataConnections);

        ThumbnailUserViewModel thumbnailUserViewModel = createThumbnailUserViewModel(user, workbook, languageCode);

        WorkbookLexiconViewModel workbookLexiconViewModel =
            m_viewObjectFactory.createWorkbookLexiconViewModel(
                workbook,
                permissionsViewModel,
                lexiconViewModel,
                viewVMList,
                embeddedCredentialsViewModelList,
                thumbnailUserViewModel);

        return m_viewObjectFactory.createWorkbookLexiconViewModelRootElement(workbookLexiconViewModel);
    }

    @Override
    public JAXBElement<DatasourceLexiconViewModel> getDatasourceLexiconViewModel(
        IAuthenticatedUser user,
        String datasourceName,
        Integer threshold,
        LanguageCode languageCode)
        throws ContentNotFoundException, PermissionDeniedException
    {
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceName);

        DatasourcePermissionsViewModel permissionsViewModel = createDatasourcePermissionsViewModel(user, datasource, languageCode);

        LexiconViewModel lexiconViewModel = getLexiconViewModel(user, threshold, datasource.getType(), languageCode);

        // The connections come back as a Collection and are copied into a List for the factory.
        List dataConnections = new ArrayList<>();
        Collection<?> dcCollection =
            m_datasourceService.getDataConnectionsForDatasource(user, datasource.getId());
        dataConnections.addAll(dcCollection);

        EmbeddedCredentialsViewModelList embeddedCredentialsViewModelList =
            m_viewObjectFactory.createEmbeddedCredentialsViewModelList(dataConnections);
        DatasourceViewModel datasourceViewModel =
            m_datasourceViewModelFactory.createViewModel(user, datasource, languageCode);

        DatasourceLexiconViewModel datasourceLexiconViewModel =
            m_viewObjectFactory.createDatasourceLexiconViewModel(
                datasource,
                datasourceViewModel,
                permissionsViewModel,
                lexiconViewModel,
                embeddedCredentialsViewModelList);

        return m_viewObjectFactory.createDatasourceLexiconViewModelRootElement(datasourceLexiconViewModel);
    }

    @Override
    /**
     * Returns null if passes quota test.
     * @param user the authenticated user
     * @param contentType must be one of ContentType.WORKBOOK or ContentType.DATASOURCE
     * @param projectId the id of the project
     * @param resourceName name of the resource; if ContentType is workbook, the workbook name
     * @param newSize the new content size
     */
    public JAXBElement<ErrorViewModel> checkSiteQuota(IAuthenticatedUser user, ContentType contentType, int projectId, String resourceName,
        long newSize, String requestId, LanguageCode languageCode) 
        throws PermissionDeniedException, ContentNotFoundException
    {
        // All three checks run before any lookup. Content type must be DATASOURCE or WORKBOOK, the
        // name must hold a non-blank character, and a size of zero is accepted.
        if (contentType != ContentType.DATASOURCE && contentType != ContentType.WORKBOOK)
        {
            throw new InvalidParameterException(
                VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,"Resource type must be DATASOURCE or WORKBOOK");
        }
        
        if (resourceName == null || resourceName.trim().isEmpty())
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Resource name cannot be empty");
        }
        
        if (newSize < 0)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Size must be non-negative value");
        }
        
        int siteId = user.getSiteId();

        long oldContentSize = getContentItemSize(user, projectId, contentType, resourceName);

        // A negative result means the new size would exceed the quota. A null or non-negative
        // result passes and the method returns null.
        Long diffAmnt = m_siteService.getRemainingSiteQuota(user, siteId, newSize, oldContentSize);

        if ((diffAmnt != null) && (diffAmnt < 0))
        {
            // The overage is reported as a positive size: a diffAmnt of -500 is formatted as 500.
            final String quotaOverageStr = m_localizedStrings.getLocalizedStorageSize(-diffAmnt, languageCode);

            final String description = m_localizedStrings.get("errors.site.quota_exceeded", languageCode, quotaOverageStr);

            String message = m_localizedStrings.get("errors.publishing.storage_quota_exceeded.message", languageCode);
            int errorCode = 100;
            String requestIdString = "";
            // The request-id label stays empty when no request id is given.
            if (!(Strings.isNullOrEmpty(requestId)))
            {
                requestIdString =  m_localizedStrings.get("errors.labels.formatted_request_id", languageCode, requestId);
            }
            ISite site = m_siteService.getSite(user, siteId);
            LinkListViewModel.Link deleteWorkbooksLink =
                m_viewObjectFactory.createLink(
                    m_urlBuilder.createBaseWorkbookUrl(site),
                    m_localizedStrings.get("errors.links.delete_workbooks", languageCode));
            LinkListViewModel.Link deleteDatasourcesLink =
                m_viewObjectFactory.createLink(
                    m_urlBuilder.createBaseDatasourceUrl(site),
                    m_localizedStrings.get("errors.links.delete_datasources", languageCode));
        
            // Links appear in this order: delete workbooks, then delete datasources.
            final List<LinkListViewModel.Link> links = new ArrayList<>();
            links.add(deleteWorkbooksLink);
            links.add(deleteDatasourcesLink);
        
            ErrorViewModel evm =  m_viewObjectFactory.createErrorElement(
                100,
                message,
                description,
                requestIdString
            );
            evm.setLinks(m_viewObjectFactory.createLinkListViewModel(links));
            return m_viewObjectFactory.createErrorRootElement(evm);
        }
        else
        {
            return null;
        }
    }

    @Override
    public JAXBElement<ScheduleViewModelList> getAllNonHiddenSchedules(IAuthenticatedUser user, LanguageCode languageCode)
    {
        List<? extends ISchedule> schedules = m_schedulingService.findAllNonHiddenSchedules(user, false);
        // Sorts in place, so the list from the scheduling service must be mutable. The result is
        // ordered by ascending schedule id.
        schedules.sort(Comparator.comparingInt(ISchedule::getId));
        return m_viewObjectFactory.createScheduleListRootElement(schedules, languageCode.getCode());
    }

    @Override
    public JAXBElement<SimpleUserViewModelList> getViewableWorkbookPublishers(
        IAuthenticatedUser user, ClientXmlPagingParams pagingParams, LanguageCode languageCode)
    {
        PagingParams domainPageParams = ClientXmlObjectMapper.mapPagingParams(pagingParams);
        ResultListWithTotalCount<Integer> workbookPublisherIdResults = this.getWorkbookPublisherIds(user, pagingParams);
        // Users are loaded in one batch; the map below lets each id find its user.
        List<IUser> workbookPublishers = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_userService.getUsers(user, workbookPublisherIdResults.getResults()));
        Map<Integer, IUser> workbookPublishersMap = Maps.newHashMap();
        for (IUser publisher : workbookPublishers)
        {
            workbookPublishersMap.put(publisher.getId(), publisher);
        }
        SimpleUserViewModelList tempList = new SimpleUserViewModelList();
        // Offsets are absolute positions across pages: with a startIndex of 20, the users on this
        // page get 20, 21, 22 and so on.
        int offset = domainPageParams.startIndex;
        // Iterates the id list rather than the map so the order from the paging query is kept.
        for (Integer publisherId : workbookPublisherIdResults.getResults())
        {
            IUser publisher = workbookPublishersMap.get(publisherId);
            String effectiveFullName = m_userService.getFullyQualifiedName(publisherId);
            SimpleUserViewModel simpleUserViewModel = m_viewObjectFactory.createUserViewModel(publisher, effectiveFullName);
            simpleUserViewModel.setOffset(offset++);
            tempList.getUser().add(simpleUserViewModel);
        }
        tempList.setTotalCount(Integer.toString(workbookPublisherIdResults.getTotalCount()));
        return m_viewObjectFactory.createSimpleUserViewModelListRootElement(tempList);
    }

    /**
     * Collects one page of workbook publisher ids and the total count the builder reports. The
     * filter and sort arguments are null and the lambda passes on only the user and paging, so no
     * filtering or sorting is applied here.
     */
    private ResultListWithTotalCount<Integer> getWorkbookPublisherIds(
        IAuthenticatedUser user,
        ClientXmlPagingParams clientXmlPagingParams)
    {
        final List<Integer> workbookPublisherIdsToReturn = new ArrayList<>();
        final MutableInt resultsTotalCount = new MutableInt(0);

        AbstractResultSetBuilder resultSetBuilder =
            new AbstractResultSetBuilder<Integer>(
                new DomainServicePagingIterator<>(
                    m_app,
                    (iUser, filterParams, sortOrderClauses, pagingParams) ->
                        m_workbookService.getWorkbookPublisherIds(iUser, pagingParams),
                    user,
                    null,
                    null,
                    clientXmlPagingParams),
                clientXmlPagingParams) {
                        
                @Override
                public void setTotalCount(int totalCount)
                {
                    resultsTotalCount.setValue(totalCount);
                }

                @Override
                public boolean shouldBeAdded(Integer workbookPublisherId)
                {
                    // Every id returned by the service is kept.
                    return true;
                }

                @Override
                public void addItem(int pos, Integer workbookPublisherId)
                {
                    workbookPublisherIdsToReturn.add(workbookPublisherId);
                }
            };

        resultSetBuilder.build();

        return new ResultListWithTotalCount<>(resultsTotalCount.intValue(), workbookPublisherIdsToReturn);
    }
}

package com.elverel.api.clientxml.impl;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.clientxml.IClientXmlAppService;
import com.elverel.api.clientxml.viewmodels.CertificationDetailsViewModel;
import com.elverel.api.clientxml.viewmodels.CredentialsViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModel;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelFactory;
import com.elverel.api.clientxml.viewmodels.DatasourceViewModelList;
import com.elverel.api.clientxml.viewmodels.GroupMemberViewModelList;
import com.elverel.api.clientxml.viewmodels.IdViewModelList;
import com.elverel.api.clientxml.viewmodels.LexiconViewModel;
import com.elverel.api.clientxml.viewmodels.MetadataViewModel;
import com.elverel.api.clientxml.viewmodels.ProjectViewModel;
import com.elverel.api.clientxml.viewmodels.ViewObjectFactory;
import com.elverel.api.clientxml.viewmodels.ViewViewModel;
import com.elverel.api.clientxml.viewmodels.ViewViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModel;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelFactory;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelList;
import com.elverel.api.clientxml.viewmodels.WorkbookViewModelType;
import com.elverel.api.shared.impl.DomainObjects;
import com.elverel.api.shared.utils.ConfigOptions;
import com.elverel.api.webclient.util.PermissionsHelper;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifier;
import com.elverel.domain.content.workbooks.identifier.WorkbookIdentifierType;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.xml.bind.JAXBElement;
import org.springframework.stereotype.Component;

/**
 * Builds the JAXB view models of the client XML API from the domain services, always acting as the
 * authenticated user passed in.
 */
@Component
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_EXCEPTION", justification = "TFS 1198525")
public class ClientXmlAppService implements IClientXmlAppService {

    private final ViewObjectFactory m_viewObjectFactory;
    private final IProjectService m_projectService;
    private final IAuthorizationService m_authorizationService;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final IAppConfig m_app;
    private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookService m_workbookService;
    private final ISiteService m_siteService;
    private final IUsageService m_usageService;
    private final IKeychainService m_keychainService;
    private final IConnectionTypesService m_connectionTypesService;
    private final DatasourceViewModelFactory m_datasourceViewModelFactory;
    private final WorkbookViewModelFactory m_workbookViewModelFactory;

    /**
     * Maps sort names accepted in a request to the field names used in a SortOrderClause. A sort
     * name that is not a key here is dropped without error.
     */
    private static final ImmutableMap<String, String> WORKBOOK_SORT_FIELDS;

    /**
     * Builds a project element. Workbooks and datasources are attached only when showContent is
     * set; otherwise the element carries the project and its parent id alone.
     */
    private JAXBElement<ProjectViewModel> getProjectImpl(IAuthenticatedUser user, IProject project, boolean showContent, LanguageCode languageCode) {
        IUser owner = getUser(user, project.getOwnerId());

        // Add the parent id
        IProject parentProject = m_projectService.getParentProjectForContentItem(user, project);
        // A project with no parent is reported with parent id 0, never null.
        Integer parentProjectId = 0;
        if (parentProject != null) {
            parentProjectId = parentProject.getId();
        }
        ProjectViewModel projectView = m_viewObjectFactory.createProjectViewModel(project, owner, languageCode, parentProjectId);

        if (showContent) {
            // Workbooks and datasources are fetched with the same capability list, read and write.
            List workbooks = m_workbookService.getWorkbooksForProject(user, project.getId(), Lists.newArrayList(Cap.read, Cap.write));
            WorkbookViewModelList workbookViewModelList = m_viewObjectFactory.createSimpleWorkbookListViewModel(workbooks);
            projectView.setWorkbooks(workbookViewModelList);

            List datasources = m_datasourceService.getDatasourcesForProject(user, project.getId(), Lists.newArrayList(Cap.read, Cap.write));
            DatasourceViewModelList datasourceViews = m_viewObjectFactory.createSimpleDataSourceListViewModel(datasources);
            projectView.setDatasources(datasourceViews);
        }
        return m_viewObjectFactory.createProjectRootElement(projectView);
    }

    @Override
    public JAXBElement<LexiconViewModel> getLexicon(IAuthenticatedUser user, Integer paramThreshold, LanguageCode languageCode) {
        LexiconViewModel lexiconView = getLexiconViewModel(user, paramThreshold, null, languageCode);
        return m_viewObjectFactory.createLexiconRootElement(lexiconView);
    }

    /**
     * Builds the lexicon of roles, capabilities and, when the site is small enough, its groups and
     * users. contentType may be null, as getLexicon passes it.
     */
    private LexiconViewModel getLexiconViewModel(IAuthenticatedUser user, Integer threshold, ContentType contentType, LanguageCode languageCode) {
        int siteId = user.getSiteId();

        // A threshold given by the caller takes precedence over the configured listbox threshold.
        if (threshold == null) {
            threshold = Integer.valueOf(m_app.getInt("wgserver.useful_listbox_threshold"));
        }
        String defaultDomainName = m_authenticationConfigService.getDefaultDomainName();

        AuthorizableType authorizableType = null;
        // A content type with no authorizable type, including null from getLexicon, makes the
        // helper throw. authorizableType then stays null and is passed to both lookups below.
        try {
            authorizableType = PermissionsHelper.getAuthorizableType(contentType);
        } catch (IllegalArgumentException e) {
            // Content types without an authorizable type leave authorizableType null.
        }

        List roles = m_authorizationService.getRolesInDisplayOrder(authorizableType);
        List capabilities = m_authorizationService.getCapabilitiesInDisplayOrder(user, authorizableType);
        List groups = null;
        List users = null;
        Integer domainSize;

        // On a public site, users other than system admins get no user or group listing.
        if (!user.isSystemAdmin() && m_app.getBool("public.enabled")) {
            // A null domainSize with null groups and users reaches the factory, so no listing is
            // built.
            domainSize = null;
        } else {
            // Counts groups plus users, hidden users and guests included, to decide whether the
            // full listing is small enough to return.
            domainSize = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                            m_groupService.getCountBySite(user, siteId))
                            + CheckedExceptionHandler.wrapUserVisibilityException(() ->
                            m_userService.getUserCountForSite(user, siteId,
                                    EnumSet.of(UsersFilter.INCLUDE_HIDDEN_USERS, UsersFilter.INCLUDE_GUEST)));
            // The count includes hidden users, but the listing below asks only for guests.
            // domainSize is therefore recomputed from the lists actually returned. Example: 3
            // groups and 10 counted users give 13, which fits a threshold of 20. If one of those
            // users is hidden, 3 groups and 9 listed users report 12. Above the threshold the
            // count itself is reported, with null lists.
            if (domainSize <= threshold) {
                groups = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_groupService.getGroups(user, siteId));
                domainSize = groups.size();

                users = CheckedExceptionHandler.wrapUserVisibilityException(() ->
                        m_userService.getAllSiteUsers(user, siteId, EnumSet.of(UsersFilter.INCLUDE_GUEST)));
                domainSize = domainSize + users.size();
            }
        }

        return m_viewObjectFactory.createLexiconViewModel(defaultDomainName, domainSize, roles, capabilities, users, groups, m_userService, languageCode);
    }

    @Override
    public JAXBElement<GroupMemberViewModelList> getGroupMembers(IAuthenticatedUser user, Integer groupId, Integer page, LanguageCode languageCode)
            throws PermissionDeniedException {
        // The page size is the configured maximum. The page number counts from 1.
        int limit = ConfigOptions.getMaxPageSize(m_app);
        // A null or non-positive page is treated as page 1. Example: with a limit of 100, page 3
        // gives offset 200 and page 0 gives offset 0.
        int pageSanitized = (page == null) ? 1 : Math.max(page, 1);
        int offset = limit * (pageSanitized - 1);

        PagingParams pagingParams = new PagingParams(offset, limit);
        PageOfItems users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getVisibleUsersByGroupId(user, groupId, pagingParams));
        return m_viewObjectFactory.createGroupMemberViewModelList(users, languageCode);
    }

    @Override
    public JAXBElement<MetadataViewModel> getMetadata(IAuthenticatedUser user, ContentType contentType, String repositoryUrl)
            throws PermissionDeniedException, ContentNotFoundException {

        int resourceId;
        String revision;
        Date createdAt;
        // Only workbooks, datasources and views carry metadata here. Any other type is rejected
        // before a view model is built.
        switch (contentType) {
            case WORKBOOK:
                IWorkbook workbook = m_workbookService.getWorkbook(user, repositoryUrl);
                resourceId = workbook.getId();
                revision = workbook.getRevision();
                createdAt = workbook.getCreatedAt();
                break;
            case DATASOURCE:
                IDatasource datasource = m_datasourceService.getDatasource(user, repositoryUrl);
                resourceId = datasource.getId();
                revision = datasource.getRevision();
                createdAt = datasource.getCreatedAt();
                break;
            case VIEW:
                IView view = m_workbookService.getView(user, repositoryUrl);
                resourceId = view.getId();
                revision = view.getRevision();
                createdAt = view.getCreatedAt();
                break;
            default:
                throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,
                        "Type " + contentType + " is not supported.");
        }
        return m_viewObjectFactory.createMetadataViewModel(contentType, resourceId, revision, createdAt);
    }

    @Override
    public byte[] getWorkbookThumbnail(IAuthenticatedUser user, String workbookName) {
        ImageData workbookThumbnail = m_workbookService.getWorkbookThumbnail(user, workbookName);
        return workbookThumbnail.getData();
    }

    @Override
    public byte[] getViewThumbnail(IAuthenticatedUser user, String workbookRepositoryUrl, String sheetId) {
        ImageData viewThumbnail = m_workbookService.getViewThumbnail(user, workbookRepositoryUrl, sheetId);
        return viewThumbnail.getData();
    }

    @Override
    public java.io.File getWorkbookFileDownload(IAuthenticatedUser user, String workbookUrl, boolean withExtract, String requestUrl,
                                                boolean isMobile, LanguageCode languageCode) throws Exception {

        return m_workbookService.getWorkbookFileData(user, workbookUrl, withExtract, isMobile, requestUrl).getFile();
    }

    @Override
    public JAXBElement<WorkbookViewModel> getWorkbook(IAuthenticatedUser user, WorkbookIdentifier workbookIdentifier, boolean isMobile, LanguageCode languageCode) {

        // A LUID identifier is resolved by LUID. Every other identifier type is treated as a
        // repository URL.
        IWorkbook workbook = workbookIdentifier.getType() == WorkbookIdentifierType.LUID
                ? m_workbookService.getWorkbookByLuid(user, workbookIdentifier.getIdentifier())
                : m_workbookService.getWorkbook(user, workbookIdentifier.getIdentifier());

        // Usage is recorded only for mobile requests, and before the view model is built.
        if (isMobile) {
            m_usageService.recordUsage(user, ContentType.WORKBOOK, workbook.getId(), workbook.getName());
        }
        ISite site = m_siteService.getSite(user);

        WorkbookViewModel workbookViewModel = getWorkbookViewModel(user, site, workbook, languageCode);

        return m_viewObjectFactory.createWorkbookRootElement(workbookViewModel);
    }

    @Override
    public JAXBElement<WorkbookViewModelList> getWorkbooks(IAuthenticatedUser user, boolean idOnly, String favorites, String recents, String projectId, int pageNumber,
                                                           String sort1, String order1, String sort2, String order2, String sort3, String order3, LanguageCode languageCode) {
        FilterParams filterParams = createFilterParams(user, projectId, favorites, recents, ContentType.WORKBOOK);

        // Add sort options
        List sortOrderClauses = new ArrayList();
        addSortOrderClause(sortOrderClauses, sort1, order1);
        addSortOrderClause(sortOrderClauses, sort2, order2);
        addSortOrderClause(sortOrderClauses, sort3, order3);

        // Workbook and view listings use the mobile page size rather than the maximum page size
        // used by getGroupMembers.
        PagingParams pagingParams = createPagingParams(pageNumber, m_app.getInt("wgserver.mobiledata.pagesize"));
        PageOfItems page = m_workbookService.getWorkbooksForUser(user, filterParams, sortOrderClauses, pagingParams);
        List workbooks = page.itemsInPage;

        IdViewModelList idViewModelList = null;

        List workbookViewModels = null;
        // With idOnly, only ids are returned and no site lookup or full view models are needed.
        // The other list stays null.
        if (idOnly) {
            idViewModelList = m_viewObjectFactory.createIdListViewMoldel();
            List ids = idViewModelList.getId();
            for (IWorkbook workbook : (List<IWorkbook>) workbooks) {
                ids.add(workbook.getId());
            }

        } else {
            ISite site = m_siteService.getSite(user);
            workbookViewModels = new ArrayList();
            for (IWorkbook workbook : (List<IWorkbook>) workbooks) {
                workbookViewModels.add(getWorkbookViewModel(user, site, workbook, languageCode));
            }
        }

        // The requested page number is echoed back as given, alongside the total count and the
        // page size.
        return m_viewObjectFactory.createWorkbookListRootElement(idViewModelList, workbookViewModels, page.totalCount, pagingParams.maxItems, pageNumber);
    }

    private WorkbookViewModel getWorkbookViewModel(IAuthenticatedUser user, ISite site, IWorkbook workbook, LanguageCode languageCode) {

        // On a public site, only the owner gets the full workbook model. Everyone else gets the
        // simple one. Without a public site everyone gets the full model.
        WorkbookViewModelType wbViewModelType = m_app.getBool("public.enabled") && (user.getUserId() != workbook.getOwnerId())
                ? WorkbookViewModelType.SIMPLE
                : WorkbookViewModelType.FULL;

        return m_workbookViewModelFactory.createViewModel(user, site, workbook, wbViewModelType, languageCode);
    }

    @Override
    public JAXBElement<ViewViewModelList> getViews(IAuthenticatedUser user, String favorites, String recents,
                                                   final int pageNumber, LanguageCode languageCode) {
        FilterParams filterParams = createFilterParams(user, null, favorites, recents, ContentType.VIEW);

        List sortOrderClauses = new ArrayList();

        PagingParams pagingParams = createPagingParams(pageNumber, m_app.getInt("wgserver.mobiledata.pagesize"));
        PageOfItems page = m_workbookService.getViewsForUser(user, filterParams, sortOrderClauses, pagingParams);
        List views = page.itemsInPage;

        List viewViewModels = new ArrayList();

        ISite site = m_siteService.getSite(user);
        for (IView view : (List<IView>) views) {
            // Follows the same rule as getWorkbookViewModel: personal attributes are added unless
            // the site is public and the viewer is not the owner.
            boolean addPersonalAttributes = !m_app.getBool("public.enabled") || (user.getUserId() == view.getOwnerId());
            ViewViewModel viewViewModel = createViewViewModel(user, site, view, addPersonalAttributes);
            viewViewModels.add(viewViewModel);
        }
        return m_viewObjectFactory.createViewListRootElement(viewViewModels, page.totalCount, pagingParams.maxItems, pageNumber);
    }

    @Override
    public JAXBElement<CredentialsViewModel> getOAuthCredentials(IAuthenticatedUser user, int pageNumber) {
        // get all the OAuth credentials
        FilterParams filterParams = createFilterParams(); // get ALL credentials
        // A single page of the maximum size is fetched, so entries beyond it are not returned.
        PagingParams pagingParams = DomainObjects.createPagingParamsWithMaxPageSize(m_app); // retrieve the maximum allowable number of items

        PageOfItems page = m_keychainService.getOAuthKeychainEntries(user, filterParams, pagingParams);

        // create a set of all the OAuth connection types
        Set oAuthTypes = new HashSet();
        oAuthTypes.addAll(m_connectionTypesService.getLegacyOAuthConnectionTypes());
        oAuthTypes.addAll(m_connectionTypesService.getGenericAuthConnectionTypes());
        oAuthTypes.addAll(m_connectionTypesService.getCloudFileProviderConnectionTypes());
        oAuthTypes.addAll(m_connectionTypesService.getRelationalOAuthConnectionTypes());

        // create the credentials view model to return
        return m_viewObjectFactory.createCredentialsViewModel(page.itemsInPage, oAuthTypes);
    }

    /**
     * Base filter with no clauses. Callers either use it as is, to match all entries, or append
     * clauses to it.
     */
    private FilterParams createFilterParams() {
        List filterClauses = new ArrayList();
        return new FilterParams(true, filterClauses);
    }

    /**
     * Filters are combined from the project id, favourites and recents. Each one is added only
     * when requested.
     */
    private FilterParams createFilterParams(IAuthenticatedUser user, String projectId, String favorites, String recents, ContentType contentType) {
        FilterParams filterParams = createFilterParams();

        List filterClauses = filterParams.clauses;
        if (projectId != null) {
            filterClauses.add(new FilterClause("projectId", FilterClause.Operator.EQUALS, projectId));
        }

        // Only "yes", in any case, turns a flag on. A null or any other value leaves it off.
        if ("yes".equalsIgnoreCase(favorites)) {
            filterClauses.add(new FilterClause("isFavorite", FilterClause.Operator.EQUALS, Boolean.toString(true)));
        }

        if ("yes".equalsIgnoreCase(recents)) {
            // Recently used ids are turned into strings, since filter clause values are compared
            // as strings.
            List recentObjectIds = m_usageService.getRecentlyUsedObjIds(user.getUserId(), contentType);
            List objectIds = new ArrayList();
            for (Integer recentObjectId : (List<Integer>) recentObjectIds) {
                objectIds.add(String.valueOf(recentObjectId));
            }
            filterClauses.add(new FilterClause("id", FilterClause.Operator.IN, objectIds));
        }
        return filterParams;
    }

    /**
     * The sort name is looked up in WORKBOOK_SORT_FIELDS. "asc" in any case sorts ascending; any
     * other order value sorts descending.
     */
    private void addSortOrderClause(List<SortOrderClause> sortOrderClauses, String sort, String order) {
        if (sort != null && order != null) {
            String field = WORKBOOK_SORT_FIELDS.get(sort);
            if (field != null) {
                SortOrderClause sortOrderClause = new SortOrderClause(field, "asc".equalsIgnoreCase(order));
                sortOrderClauses.add(sortOrderClause);
            }
        }
    }

    private PagingParams createPagingParams(int pageNumber, int pageSize) {

        // pageNumber counts from 1 and is not clamped here. Example: page 3 with a page size of 25
        // starts at index 50.
        int startIndex = (pageNumber - 1) * pageSize;
        return new PagingParams(startIndex, pageSize);
    }

    @Override
    public File getDatasourceFileDownload(IAuthenticatedUser user, String datasourceUrl,
                                          boolean withExtract, String urlRequest) throws Exception {

        return m_datasourceService.getDatasourceFile(user, datasourceUrl, withExtract, urlRequest).getFile();
    }

    @Override
    public JAXBElement<DatasourceViewModel> getDatasource(IAuthenticatedUser user, String datasourceUrl, LanguageCode languageCode) {

        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceUrl);
        DatasourceViewModel model = m_datasourceViewModelFactory.createViewModel(user, datasource, languageCode);
        return m_viewObjectFactory.createDatasourceRootElement(model);
    }

    @Override
    public JAXBElement<DatasourceViewModel> getDatasourceByProjectIdAndName(IAuthenticatedUser user, int projectId, String datasourceName, LanguageCode languageCode) {
        try {
            IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(user, projectId, datasourceName);
            DatasourceViewModel model = m_datasourceViewModelFactory.createViewModel(user, datasource, languageCode);
            return m_viewObjectFactory.createDatasourceRootElement(model);
        }
        // A denied datasource is reported as not found
        catch (PermissionDeniedException ex) {
            throw new ContentNotFoundException(IDatasource.class, datasourceName);
        }
    }

    @Override
    public JAXBElement<CertificationDetailsViewModel> getCertificationDetailsForDatasource(IAuthenticatedUser user, String datasourceUrl) {
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceUrl);
        IUser certifier = null;
        Integer certificationUserId = datasource.getCertifierUserId();
        // The certifier is looked up only when the datasource has a certifier id. Otherwise the
        // model is built with a null certifier.
        if(certificationUserId!= null) {
            certifier = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, datasource.getCertifierUserId()));
        }

        return m_viewObjectFactory.createCertificationDetailsViewModel(datasource, certifier, datasource.getCertifierUserId(), datasource.getCertifierDisplayName());
    }
}

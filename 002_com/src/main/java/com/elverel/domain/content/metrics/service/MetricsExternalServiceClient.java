/*
 * Gathers the calls the metrics code makes to other domain services behind one Spring component.
 * Most methods forward their arguments to a single injected service and return its result
 * unchanged. getProject with a view id and flag, and getBaseViewId, first resolve a view or
 * customized view and then derive a project or view id from it. Project and metric searches go
 * through beans chosen by the qualifiers ProjectSearchServiceFacade and MetricSearchServiceFacade.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.MetricParent;
import com.elverel.domain.content.metrics.search.IMetricSearchService;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.search.IProjectSearchService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/** This class communicates with IMetricSearchService and the other services the metrics code uses.
  *
  * Keeping the calls here simplifies those calls.
  *
 */
@Component
public class MetricsExternalServiceClient {

  /**
   * Every service reference is final and set once by the constructor; the client keeps no other
   * state.
   */
  private final IBackgroundJobService m_backgroundJobService;
  private final ICustomizedViewDataService m_customizedViewDataService;
  private final IDataAlertService m_dataAlertService;
  private final IDatasourceService m_datasourceService;
  private final IFavoritesService m_favoritesService;
  private final ILocationService m_locationService;
  private final IProjectService m_projectService;
  /**
   * Receives the bean named ProjectSearchServiceFacade; only getProjectIdToMetricCountMap uses it.
   */
  private final IProjectSearchService m_projectSearchService;
  private final ISiteService m_siteService;
  private final ITagService m_tagService;
  private final IUserService m_userService;
  private final IWorkbookService m_workbookService;
  /**
   * Receives the MetricSearchServiceFacade bean; getMetrics, getMaxStatsMap,
   * getOwnerNamesWithCounts and getTagToMetricCountMap all query through it.
   */
  private final IMetricSearchService m_metricSearchService;

  /**
   * Spring supplies all thirteen services, and the two qualified parameters select named facade
   * beans. None of the references is checked for null here.
   */
  @Autowired
  public MetricsExternalServiceClient(IBackgroundJobService backgroundJobService,
                              ICustomizedViewDataService customizedViewDataService,
                              IDataAlertService dataAlertService,
                              IDatasourceService datasourceService,
                              IFavoritesService favoritesService,
                              ILocationService locationService,
                              IProjectService projectService,
                              @Qualifier("ProjectSearchServiceFacade") IProjectSearchService projectSearchService,
                              ISiteService siteService,
                              ITagService tagService,
                              IUserService userService,
                              IWorkbookService workbookService,
                              @Qualifier("MetricSearchServiceFacade") IMetricSearchService metricSearchService) {
    m_backgroundJobService = backgroundJobService;
    m_customizedViewDataService = customizedViewDataService;
    m_dataAlertService = dataAlertService;
    m_datasourceService = datasourceService;
    m_favoritesService = favoritesService;
    m_locationService = locationService;
    m_projectService = projectService;
    m_projectSearchService = projectSearchService;
    m_siteService = siteService;
    m_tagService = tagService;
    m_userService = userService;
    m_workbookService = workbookService;
    m_metricSearchService = metricSearchService;
  }

  /** @return the queued background job */
  IBackgroundJob queueJob(BackgroundJobParams jobParams) {
    // Package-private, so only classes in this package can queue jobs through the client; the
    // returned job comes straight from the background job service.
    return m_backgroundJobService.queueJob(jobParams);
  }

  public void destroyHiddenCustomizedViewsIfOrphaned(int siteId, int customizedViewId) {
    // Takes plain site and customized view ids with no user, so no caller identity reaches the
    // customized view data service.
    m_customizedViewDataService.destroyHiddenCustomizedViewsIfOrphaned(siteId, customizedViewId);
  }

  public PageOfItems<IDataAlert> getDataAlerts(IAuthenticatedUser authUser,
                                               FilterParams filterParams,
                                               List<SortOrderClause> sortOrderClauses,
                                               PagingParams pagingParams) {
    // Filtering, sorting and paging are all done by the data alert service, and the page it
    // returns is passed back as is.
    return m_dataAlertService.getDataAlerts(authUser, filterParams, sortOrderClauses, pagingParams);
  }

  public IDatasource getDatasource(IAuthenticatedUser user, int datasourceId) {
    return m_datasourceService.getDatasource(user, datasourceId);
  }

  public void setNameByTypeAndUseableId(IAuthenticatedUser authenticatedUser,
                                        ContentType type,
                                        int useableId,
                                        String name) {

    // Updates the favorite name for content identified by type and useable id; the name is passed
    // through without checks here.
    m_favoritesService.setNameByTypeAndUseableId(authenticatedUser, type, useableId, name);
  }

  /**
   * Returns the container of the content that is specified
   * as the params
   */
  public IContainer getContainerForContent(IAuthenticatedUser user, ContentParams contentParams) {
      return m_locationService.getContainerForContent(user, contentParams);
  }

  /**
   * Returns the authorization container type of the specified
   * containerServiceContainerType
   */
  public ContainerType getAuthorizationContainerType(
          com.elverel.domain.containerservice.ContainerType containerServiceContainerType) {
    // The parameter is the container service ContainerType, written in full because the return
    // type is the authorization ContainerType imported above; this maps one type to the other.
    return m_locationService.getAuthorizationContainerType(containerServiceContainerType);
  }

  /**
   * Returns the parent project of the specified content
   */
  public IProject getParentProjectForContentItem(IAuthenticatedUser user, IContentItem content) {
    return m_projectService.getParentProjectForContentItem(user, content);
  }

  /**
   * Returns the project by projectId
   */
  public IProject getProject(IAuthenticatedUser user, int projectId) {
    return m_projectService.getProject(user, projectId);
  }

  public PageOfItems<IMetric> getMetrics(IAuthenticatedUser authenticatedUser,
                                               FilterParams filterParams,
                                               List<SortOrderClause> sortOrderClauses,
                                               PagingParams pagingParams) {

    // Metric listing runs through the metric search facade, which applies the filter, sort clauses
    // and paging.
    return m_metricSearchService.getMetrics(authenticatedUser, filterParams,
            sortOrderClauses, pagingParams);
  }

  Map<String, Long> getMaxStatsMap(IAuthenticatedUser authUser,
                                               FilterParams filterParams,
                                               ContentType contentType,
                                               Collection<String> statParams) {
    // Package-private. Returns the search service's Map<String, Long> for the requested stat
    // params, content type and filter.
    return m_metricSearchService.getMaxStatsMap(authUser, filterParams, contentType, statParams);
  }

  /**
   * Fetches distinct owner names and their corresponding occurrences
   */
  public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser authUser,
                                                          SearchIndexEntityType entityType,
                                                          FilterParams ownerFilter,
                                                          List<SortOrderClause> sortOrderClauses,
                                                          PagingParams pagingParams) {

    // The entityType argument is not forwarded. SearchIndexEntityType.METRIC is always passed, so
    // owner facets are counted over metrics whatever the caller supplies.
    return m_metricSearchService.getOwnerNamesWithCounts(authUser, SearchIndexEntityType.METRIC,
            ownerFilter, sortOrderClauses, pagingParams);
  }

  /** Fetches map of project ID to number of metrics */
  public Map<Integer, Integer> getProjectIdToMetricCountMap(IAuthenticatedUser authUser,
                                                         FilterParams filterParams) {
    // Counts come from the project search facade, not the metric search service, and are keyed by
    // project id.
    return m_projectSearchService.getProjectIdToMetricCountMap(authUser, filterParams);
  }

  /**
   * Fetches distinct tag names and their corresponding occurrences
   */
  public Map<String, Integer> getTagToMetricCountMap(IAuthenticatedUser authUser,
                                                   FilterParams filterParams) {
    return m_metricSearchService.getTagToMetricCountMap(authUser, filterParams);
  }

  /**
   * Returns site object for the specified authenticated user
   */
  public ISite getSite(IAuthenticatedUser user) {
    // Resolves the site from the user, whereas the int overload looks it up by numeric id and
    // getSiteByLuid by luid.
    return m_siteService.getSite(user);
  }

  /**
   * Returns site object for the specified siteId
   */
  public ISite getSite(int siteId) {
    return m_siteService.getSite(siteId);
  }

  /**
   * Returns a site based on the specified luid
   */
  public ISite getSiteByLuid(String luid) {
    return m_siteService.getSiteByLuid(luid);
  }

  /**
   * Returns the sites for the specified ids
   */
  public List<ISite> getSitesByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> ids) {
    return m_siteService.getSitesByIds(authenticatedUser, ids);
  }

  public void addTagsForContent(IAuthenticatedUser authenticatedUser,
                                int contentId,
                                Set<String> tagNames,
                                ContentType contentType) {
    // Single content id here; addTagsForContents applies one tag set to many ids in a single tag
    // service call.
    m_tagService.addTagsForContent(authenticatedUser, contentId, tagNames, contentType);
  }

  void addTagsForContents(IAuthenticatedUser authenticatedUser,
                                         List<Integer> contentIds,
                                         Set<String> tagNames,
                                         ContentType contentType) {
    // Package-private batch form: every id in contentIds receives the same tagNames with the same
    // content type.
    m_tagService.addTagsForContents(authenticatedUser, contentIds, tagNames, contentType);
  }

  public Set<String> getTagsForContent(int contentId, ContentType contentType) {
    // This overload reads tags for one content id without a user; the collection overload returns
    // a map keyed by content id.
    return m_tagService.getTagsForContent(contentId, contentType);
  }

  public Map<Integer, Set<String>> getTagsForContent(Collection<Integer> contentIds,
                                                               ContentType contentType) {
    return m_tagService.getTagsForContent(contentIds, contentType);
  }

  /**
   * Removes all tags associated to a single piece of content.
   */
  public void removeTaggingByContent(int contentId, ContentType contentType) {
    // In contrast to removeTagsForContent, no user and no tag set are given here.
    m_tagService.removeTaggingByContent(contentId, contentType);
  }

  public void removeTagsForContent(IAuthenticatedUser authenticatedUser,
                                      int contentId,
                                      Set<String> tagNames,
                                      ContentType contentType) {
    // Removes only the named tags, acting as the given user.
    m_tagService.removeTagsForContent(authenticatedUser, contentId, tagNames, contentType);
  }

  public String getCustomizedViewUserName(IAuthenticatedUser authUser, int userId)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
    // Limited user visibility can make this throw the checked
    // QueryUserDeniedBecauseOfLimitedUserVisibilityException, which callers must handle or
    // declare.
    return m_userService.getCustomizedViewUserName(authUser, userId);
  }

  /**
   * Retrieves the users with the specified ids
   * Throws an exception if limited user visibility denies the query
   */
  public List<IUser> getUsers(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds)
            throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
    return m_userService.getUsers(authenticatedUser, userIds);
  }

  /**
   * Retrieves the user information of the specified user
   */
  public IUser getUserForId(IAuthenticatedUser authenticatedUser, Integer userId)
          throws QueryUserDeniedBecauseOfLimitedUserVisibilityException {
    // Takes a boxed Integer id and, like getUsers, passes the visibility exception through to the
    // caller.
    return m_userService.getUserForId(authenticatedUser, userId);
  }

  /**
   * Returns customized view specified by id
   */
  public ICustomizedView getCustomizedView(IAuthenticatedUser authenticatedUser, int id) {
    // Single customized views come from the workbook service, while the list for a view comes from
    // the customized view data service.
    return m_workbookService.getCustomizedView(authenticatedUser, id);
  }

  /**
   * Fetches all the customized views for specified view
   */
  public List<ICustomizedView> getCustomizedViewsForViewId(IAuthenticatedUser authenticatedUser,
                                                           int viewId) {
    return m_customizedViewDataService.getCustomizedViewsForViewId(authenticatedUser, viewId);
  }

  /**
   * Returns the view specified by id
   */
  public IView getView(IAuthenticatedUser authenticatedUser, int id) {
    return m_workbookService.getView(authenticatedUser, id);
  }

  /**
   * return view from customizedViewId
   */
  public IView getViewByCustomizedViewId(IAuthenticatedUser authenticatedUser,
                                         int customizedViewId) {
    // Resolves the view under a customized view. getProject with isCustomizedView true, and
    // getBaseViewId for CUSTOMIZED_VIEW, both depend on it.
    return m_workbookService.getViewByCustomizedViewId(authenticatedUser, customizedViewId);
  }

  /**
   * return project from the id of a view or customized view
   */
  public IProject getProject(IAuthenticatedUser authenticatedUser,
                             int viewId,
                             boolean isCustomizedView) {

    // viewId is read as a customized view id when isCustomizedView is true. For example,
    // getProject(user, 7, true) looks up customized view 7, takes its view's workbook and returns
    // that workbook's parent project.
    if (isCustomizedView) {
      return m_projectService.getParentProjectForContentItem(
              authenticatedUser,
              getViewByCustomizedViewId(authenticatedUser, viewId).getWorkbook());
    }

    // Otherwise viewId names a plain view; if the view lookup returns null, calling getWorkbook
    // throws NullPointerException.
    return m_projectService.getParentProjectForContentItem(
            authenticatedUser,
            getView(authenticatedUser, viewId).getWorkbook());

  }

  public int getBaseViewId(IAuthenticatedUser authenticatedUser,
                           MetricParent parent) {
    // A null parent, or a null type, throws NullPointerException here before any case is chosen.
    switch(parent.getType()) {
      case VIEW:
        // A view parent is already a base view, so its own id is returned without any service
        // call.
        return parent.getId();

      case CUSTOMIZED_VIEW:
        // A customized view maps to its underlying view: for a parent of (CUSTOMIZED_VIEW, 15),
        // the result is the id of the view behind customized view 15.
        return getViewByCustomizedViewId(authenticatedUser, parent.getId()).getId();

      default:
        // Any other parent type is rejected, with the type named in the message.
        throw new IllegalArgumentException("Unexpected metric parent type: " +
                parent.getType());
    }
  }

}

/*
 * Answers search queries against Solr cores for content, users, groups, principals, favorites and
 * sites, and starts index maintenance. Each query turns the caller into ISolrReader.UserParams,
 * may add alert clauses or drop sort clauses, runs the reader on the matching core's
 * CoreProperties, and wraps each SolrDocument into a domain item with paging totals. Many public
 * methods pass a join point and a closure holding their arguments to
 * InstrumentationAspect.aroundAnnotatedMethod. Static methods named after them with an _aroundBody
 * suffix take the same values in closure-state order and hold the logic. Index sync, rebuild and
 * enqueue calls check for a service process user or system administrator first.
 */
package com.elverel.domain.solr;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SyncIndexResult;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.solr.Core;
import java.lang.annotation.Annotation;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.context.annotation.Lazy;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectName;
import java.util.Map;
import org.aspectj.runtime.internal.AroundClosure;
import com.elverel.domain.FacetResult;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.content.datasources.UnifiedDataConnectionSolrStatType;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.flows.FlowFavoritesInfo;
import com.elverel.domain.solr.content.metrics.MetricSolrStatType;
import com.elverel.domain.solr.content.views.ViewSolrStatType;
import com.elverel.domain.solr.content.workbooks.WorkbookSolrStatType;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.solr.content.datasources.Datasource;
import com.elverel.domain.solr.content.datasources.UnifiedDataConnection;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.IPrincipalName;
import com.elverel.domain.user.ISystemUserSearchResult;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.ArrayList;
import java.util.stream.Collectors;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.elverel.domain.FilterClause;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.solr.content.favorites.Favorite;
import com.elverel.domain.user.IDomainSearchResult;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.SystemUserId;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.solr.content.dataroles.DataRole;
import com.elverel.domain.solr.content.flows.Flow;
import com.elverel.domain.solr.content.lenses.Lens;
import com.elverel.domain.solr.content.metrics.SolrDocumentMetric;
import com.elverel.domain.solr.content.projects.Project;
import com.elverel.domain.solr.content.projects.ProjectName;
import com.elverel.domain.solr.content.views.View;
import com.elverel.domain.solr.content.workbooks.Workbook;
import com.elverel.domain.solr.exceptions.errorcodes.SolrErrorCode;
import com.elverel.domain.solr.site.SiteSearchResult;
import com.elverel.domain.solr.user.GroupSearchResult;
import com.elverel.domain.solr.user.SystemUserSearchResult;
import com.elverel.domain.solr.user.UserSearchResult;

@Service
@UseDelayedInstantiationProxy(justification = "IndexBuilder needs to call into user and content services to retrieve items to index.")
public class SearchService implements ISearchService
{
    /**
     * Per-instance logger; the static body methods reach it through their service argument, for
     * example to log rebuild progress and the Solr stats gathered at the end of a rebuild.
     */
    private Logger m_logger = LoggerFactory.getLogger(SearchService.class);

    private static final String SEARCH_SERVER_ENABLED = "searchserver.enabled";

    private static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Bean qualified readConnection. This class uses it for both ping methods, the
     * unavailable-core list and the per-core commit loop after a rebuild.
     */
    private final ISolrConnection m_connection;

    /**
     * Bean qualified readWriteConnection. It is used here only by recycleReadWriteConnections,
     * which calls recycle on it.
     */
    private final ISolrConnection m_readWriteConnection;

    /**
     * Answers the permission questions asked here: whether a user is an authenticated service
     * process user before enqueueing, which service process user belongs to a site when building
     * UserParams, and whether a user may sort by owner name.
     */
    private final IAuthorizationService m_authorizationService;

    /**
     * Supplies the language stored for a system user, which goes into UserParams and
     * addLanguageFilter. It also resolves a target user under the caller's visibility in
     * getFavoritesForUser.
     */
    private final IUserService m_userService;

    /**
     * Lists a user's groups; createUserParams turns them into the group id list carried by every
     * UserParams.
     */
    private final IGroupService m_groupService;

    /**
     * Lazy; the rebuild body uses it to count the items to index and then to build the server
     * index.
     */
    private final IndexBuilder m_indexBuilder;

    /**
     * Lazy; syncContentCoreIndex hands the whole synchronization to it after the
     * service-process-user check.
     */
    private final ContentCoreSynchronizer m_contentCoreSynchronizer;

    /**
     * Lazy; the syncIndexes body delegates to it after the same service-process-user check.
     */
    private final IndexSynchronizer m_indexSynchronizer;

    /**
     * Runs every Solr read in this class: plain, grouped and name queries, counts per project, tag
     * or connection type, maximum stats, favorites, sites and distinct field values.
     */
    private final ISolrReader m_solrReader;

    /**
     * Lazy; receives each pending update from notifyPendingItemsAsync and handles single items
     * passed to process.
     */
    private final ISolrPendingQueueProcessor m_solrPendingQueueProcessor;

    /**
     * Configuration source for the searchserver.enabled setting, the flow feature flag and the
     * number of days alerts stay visible.
     */
    private final IAppConfig m_app;

    /**
     * Lazy; maps a SearchIndexEntityType to its indexer, whose getCore picks the core for owner
     * counts.
     */
    private final DocumentIndexerFactory m_indexerFactory;

    /**
     * Supplies the CoreProperties for a Core. It is read once per core in the constructor, and
     * again at call time where the core is chosen per request.
     */
    private final CorePropertiesFactory m_corePropertiesFactory;

    /**
     * Lets the rebuild run its item count as a cross-site query through makeCrossSiteQuery.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    // Core properties for each of our cores
    private final CoreProperties m_workbookCoreProperties;

    private final CoreProperties m_viewCoreProperties;

    /**
     * Flow core; getFlows and the flow max-stats helper return empty results without querying it
     * while the flow feature flag is off.
     */
    private final CoreProperties m_flowCoreProperties;

    /**
     * Data role core; backs getDataRoles and the per-project data role counts.
     */
    private final CoreProperties m_dataRoleProperties;

    /**
     * Lens core; backs getLenses and the per-project lens counts.
     */
    private final CoreProperties m_lensProperties;

    /**
     * Project core. Per-project-id counts taken on it are reported as child project counts. It
     * also backs getProjects and getProjectsNames.
     */
    private final CoreProperties m_projectCoreProperties;

    /**
     * One core holds both data sources and data connections. The data source methods group its
     * documents by datasource id, while the data connection methods read the documents one by one.
     */
    private final CoreProperties m_unifiedDatasourceCoreProperties;

    /**
     * System user core, read only by getSystemUsers.
     */
    private final CoreProperties m_systemUserCoreProperties;

    /**
     * User core, read only by getUsers.
     */
    private final CoreProperties m_userCoreProperties;

    /**
     * Principals core, read by getPrincipalNames, which getUserNames calls.
     */
    private final CoreProperties m_principalsCoreProperties;

    /**
     * Group core, read only by getGroups.
     */
    private final CoreProperties m_groupCoreProperties;

    /**
     * Metric core. Besides getMetrics, it backs the metric tag, project and max-stat counts.
     */
    private final CoreProperties m_metricCoreProperties;

    @Autowired
    public SearchService(IAuthorizationService authorizationService,
                         IGroupService groupService,
                         @Lazy IndexBuilder indexBuilder,
                         @Lazy IndexSynchronizer indexSynchronizer,
                         ISolrReader solrReader,
                         @Qualifier("readConnection") ISolrConnection connection,
                         @Qualifier("readWriteConnection") ISolrConnection readWriteConnection,
                         @Lazy ISolrPendingQueueProcessor solrPendingQueueProcessor,
                         IAppConfig app,
                         IUserService userService,
                         @Lazy ContentCoreSynchronizer contentCoreSynchronizer,
                         CorePropertiesFactory corePropertiesFactory,
                         @Lazy DocumentIndexerFactory indexerFactory,
                         ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        m_authorizationService = authorizationService;
        m_groupService = groupService;
        m_indexBuilder = indexBuilder;
        m_indexSynchronizer = indexSynchronizer;
        m_solrReader = solrReader;
        m_connection = connection;
        m_readWriteConnection = readWriteConnection;
        m_solrPendingQueueProcessor = solrPendingQueueProcessor;
        m_app = app;
        m_userService = userService;
        m_contentCoreSynchronizer = contentCoreSynchronizer;
        m_indexerFactory = indexerFactory;
        m_crossSiteQueryHandler = crossSiteQueryHandler;

        // The factory itself is kept because getOwnerNamesWithCounts and
        // getPublishedDataSourceIdsForDataConnections look up core properties at call time.
        m_corePropertiesFactory = corePropertiesFactory;
        m_workbookCoreProperties = m_corePropertiesFactory.getProperties(Core.WORKBOOK);
        m_viewCoreProperties = m_corePropertiesFactory.getProperties(Core.VIEW);
        m_flowCoreProperties = m_corePropertiesFactory.getProperties(Core.FLOW);
        m_projectCoreProperties = m_corePropertiesFactory.getProperties(Core.PROJECT);
        m_unifiedDatasourceCoreProperties = m_corePropertiesFactory.getProperties(Core.UNIFIED_DATASOURCE);
        m_dataRoleProperties = m_corePropertiesFactory.getProperties(Core.DATA_ROLE);
        m_lensProperties = m_corePropertiesFactory.getProperties(Core.LENS);
        m_systemUserCoreProperties = m_corePropertiesFactory.getProperties(Core.SYSTEM_USER);
        m_userCoreProperties = m_corePropertiesFactory.getProperties(Core.USER);
        m_principalsCoreProperties = m_corePropertiesFactory.getProperties(Core.PRINCIPALS);
        m_groupCoreProperties = m_corePropertiesFactory.getProperties(Core.GROUP);
        m_metricCoreProperties = m_corePropertiesFactory.getProperties(Core.METRIC);

    }

    // The instrumented methods below hand their body to the instrumentation aspect through a closure.

    @Override
    @Instrumented("service.search.syncIndexes")
    public SyncIndexResult syncIndexes(
            IAuthenticatedUser processUser, IJobProgressHandler jobProgressHandler) throws InterruptedException {
        // syncIndexes_aroundBody0 below takes these same values and holds the service-process-user
        // check and the call to the index synchronizer. This method only assembles what the aspect
        // needs.
        try {
            // The join point records this object as both this and target, plus the two arguments,
            // against the static part that ajc$preClinit built for syncIndexes.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, processUser, jobProgressHandler);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure state lists the receiver first, then the arguments in declaration order,
            // then the join point. The body method's parameters follow that same order.
            Object[] closureState = new Object[] {this, processUser, jobProgressHandler, joinPoint};
            // linkClosureAndJoinPoint returns the ProceedingJoinPoint tied to this closure; every
            // wrapper in this class passes the same constant here.
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure1(closureState).linkClosureAndJoinPoint(69648);
            // The @Instrumented annotation is found by reflection on the first call and kept in a
            // static field, so later calls skip getDeclaredMethod.
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("syncIndexes", IAuthenticatedUser.class, IJobProgressHandler.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            // The aspect returns Object, so the result is cast back to the declared return type.
            return (SyncIndexResult) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            // Every throwable, including the checked NoSuchMethodException that getDeclaredMethod
            // declares, goes through rethrow$ and reaches the caller as the same object.
            throw rethrow$(thrown);
        }
    }

    /**
     * Not routed through the aspect. It rejects any user that is not a service process user, then
     * returns whatever the content core synchronizer reports.
     */
    public SyncIndexResult syncContentCoreIndex(IAuthenticatedUser processUser, IJobProgressHandler jobProgressHandler) throws InterruptedException {

        if (!processUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                            "The user is not permitted to call this method");
        }

        return m_contentCoreSynchronizer.synchronize(processUser, jobProgressHandler);
    }

    @Instrumented("service.search.rebuildIndexes")
    public void rebuildIndexes(final IAuthenticatedUser user,
                               IJobProgressHandler jobProgressHandler) {
        // Pairs with rebuildIndexes_aroundBody2. That body requires a system administrator and the
        // searchserver.enabled setting, rebuilds the index, commits every core and logs Solr stats
        // at the end.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, user, jobProgressHandler);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, jobProgressHandler, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure3(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("rebuildIndexes", IAuthenticatedUser.class, IJobProgressHandler.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$1 = annotation;
            }
            // The return value of the aspect is dropped because rebuildIndexes returns nothing;
            // exceptions from the body still leave through the catch below.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Pairs with getViews_aroundBody4, which queries the view core with sanitized sort clauses and
     * without the alert owner filter that workbooks get.
     */
    @Instrumented("service.search.getViews")
    @SuppressWarnings("unchecked")
    public PageOfItems<IView> getViews(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this,
                    new Object[] {user, filterParams, sortOrderClauses, pagingParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState =
                    new Object[] {this, user, filterParams, sortOrderClauses, pagingParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure5(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$2;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getViews", IAuthenticatedUser.class, FilterParams.class, List.class,
                                PagingParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$2 = annotation;
            }
            // Erased generics make this cast unchecked, which the @SuppressWarnings allows; the
            // body builds a page of View items.
            return (PageOfItems<IView>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Pairs with getWorkbooks_aroundBody6, which may add alert clauses to filterParams before the
     * query, so the caller's FilterParams can come back with more clauses.
     */
    @Instrumented("service.search.getWorkbooks")
    @SuppressWarnings("unchecked")
    public PageOfItems<IWorkbook> getWorkbooks(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this,
                    new Object[] {user, filterParams, sortOrderClauses, pagingParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState =
                    new Object[] {this, user, filterParams, sortOrderClauses, pagingParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure7(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$3;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getWorkbooks", IAuthenticatedUser.class, FilterParams.class, List.class,
                                PagingParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$3 = annotation;
            }
            return (PageOfItems<IWorkbook>) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Pairs with getFlows_aroundBody8. While the flow feature flag is off, the result is an empty
     * page with a total of zero, and no query runs.
     */
    @Instrumented("service.search.getFlows")
    @SuppressWarnings("unchecked")
    public PageOfItems<IFlow> getFlows(IAuthenticatedUser user, FilterParams filterParams,
                                       List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this,
                    new Object[] {user, filterParams, sortOrderClauses, pagingParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState =
                    new Object[] {this, user, filterParams, sortOrderClauses, pagingParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure9(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$4;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getFlows", IAuthenticatedUser.class, FilterParams.class, List.class,
                                PagingParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$4 = annotation;
            }
            return (PageOfItems<IFlow>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Pairs with getMetrics_aroundBody10, which adds alert clauses without the extract-refresh
     * rewrite and maps each document through SolrDocumentMetric.
     */
    @Instrumented("service.search.getMetrics")
    @SuppressWarnings("unchecked")
    public PageOfItems<IMetric> getMetrics(IAuthenticatedUser user, FilterParams filterParams,
                                           List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this,
                    new Object[] {user, filterParams, sortOrderClauses, pagingParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState =
                    new Object[] {this, user, filterParams, sortOrderClauses, pagingParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure11(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$5;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getMetrics", IAuthenticatedUser.class, FilterParams.class, List.class,
                                PagingParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$5 = annotation;
            }
            return (PageOfItems<IMetric>) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Join point static parts and cached @Instrumented annotations of the instrumented methods
    private static JoinPoint.StaticPart ajc$tjp_0;

    private static Annotation ajc$anno$0;

    private static JoinPoint.StaticPart ajc$tjp_1;

    private static Annotation ajc$anno$1;

    private static JoinPoint.StaticPart ajc$tjp_2;

    private static Annotation ajc$anno$2;

    private static JoinPoint.StaticPart ajc$tjp_3;

    private static Annotation ajc$anno$3;

    private static JoinPoint.StaticPart ajc$tjp_4;

    private static Annotation ajc$anno$4;

    private static JoinPoint.StaticPart ajc$tjp_5;

    private static Annotation ajc$anno$5;

    private static JoinPoint.StaticPart ajc$tjp_6;

    private static Annotation ajc$anno$6;

    private static JoinPoint.StaticPart ajc$tjp_7;

    private static Annotation ajc$anno$7;

    private static JoinPoint.StaticPart ajc$tjp_8;

    private static Annotation ajc$anno$8;

    private static JoinPoint.StaticPart ajc$tjp_9;

    private static Annotation ajc$anno$9;

    private static JoinPoint.StaticPart ajc$tjp_10;

    private static Annotation ajc$anno$10;

    private static JoinPoint.StaticPart ajc$tjp_11;

    private static Annotation ajc$anno$11;

    private static JoinPoint.StaticPart ajc$tjp_12;

    private static Annotation ajc$anno$12;

    private static JoinPoint.StaticPart ajc$tjp_13;

    private static Annotation ajc$anno$13;

    private static JoinPoint.StaticPart ajc$tjp_14;

    private static Annotation ajc$anno$14;

    private static JoinPoint.StaticPart ajc$tjp_15;

    private static Annotation ajc$anno$15;

    private static JoinPoint.StaticPart ajc$tjp_16;

    private static Annotation ajc$anno$16;

    private static JoinPoint.StaticPart ajc$tjp_17;

    private static Annotation ajc$anno$17;

    private static JoinPoint.StaticPart ajc$tjp_18;

    private static Annotation ajc$anno$18;

    private static JoinPoint.StaticPart ajc$tjp_19;

    private static Annotation ajc$anno$19;

    private static JoinPoint.StaticPart ajc$tjp_20;

    private static Annotation ajc$anno$20;

    private static JoinPoint.StaticPart ajc$tjp_21;

    private static Annotation ajc$anno$21;

    private static JoinPoint.StaticPart ajc$tjp_22;

    private static Annotation ajc$anno$22;

    private static JoinPoint.StaticPart ajc$tjp_23;

    private static Annotation ajc$anno$23;

    private static JoinPoint.StaticPart ajc$tjp_24;

    private static Annotation ajc$anno$24;

    private static JoinPoint.StaticPart ajc$tjp_25;

    private static Annotation ajc$anno$25;

    private static JoinPoint.StaticPart ajc$tjp_26;

    private static Annotation ajc$anno$26;

    private static JoinPoint.StaticPart ajc$tjp_27;

    private static Annotation ajc$anno$27;

    private static JoinPoint.StaticPart ajc$tjp_28;

    private static Annotation ajc$anno$28;

    private static JoinPoint.StaticPart ajc$tjp_29;

    private static Annotation ajc$anno$29;

    private static JoinPoint.StaticPart ajc$tjp_30;

    private static Annotation ajc$anno$30;

    private static JoinPoint.StaticPart ajc$tjp_31;

    private static Annotation ajc$anno$31;

    static {
        // ajc$preClinit runs during class initialization, so each ajc$tjp_ static part is set
        // before any instance method reads it. The ajc$anno$ fields stay null until the first call
        // of their method.
        ajc$preClinit();
    }

    /*
     * Each method below runs its body through the instrumentation aspect's around advice;
     * the method's @Instrumented annotation is looked up once and cached.
     */
    @Instrumented("service.search.getDataRoles")
    public PageOfItems<IDataRole> getDataRoles(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Same steps as the wrappers above, written out one slot at a time. args feeds the join
        // point, and closureState puts the receiver in front and the join point at the end, six
        // slots in all.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            List sortArg = sortOrderClauses;
            PagingParams pagingArg = pagingParams;
            JoinPoint.StaticPart staticPart = ajc$tjp_6;
            Object[] args = new Object[4];
            args[0] = userArg;
            args[1] = filterArg;
            args[2] = sortArg;
            args[3] = pagingArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[6];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = sortArg;
            closureState[4] = pagingArg;
            closureState[5] = joinPoint;
            SearchService$AjcClosure13 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure13(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$6;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getDataRoles", IAuthenticatedUser.class, FilterParams.class, List.class,
                        PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$6 = annotation;
            }
            // Raw cast of the aspect's result. The body getDataRoles_aroundBody12 builds DataRole
            // items after adding alert clauses with the extract-refresh rewrite turned off.
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getLenses")
    public PageOfItems<ILens> getLenses(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Pairs with getLenses_aroundBody14 and the static part ajc$tjp_7; its filter handling
        // matches getDataRoles.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            List sortArg = sortOrderClauses;
            PagingParams pagingArg = pagingParams;
            JoinPoint.StaticPart staticPart = ajc$tjp_7;
            Object[] args = new Object[4];
            args[0] = userArg;
            args[1] = filterArg;
            args[2] = sortArg;
            args[3] = pagingArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[6];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = sortArg;
            closureState[4] = pagingArg;
            closureState[5] = joinPoint;
            SearchService$AjcClosure15 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure15(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$7;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getLenses", IAuthenticatedUser.class, FilterParams.class, List.class,
                        PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$7 = annotation;
            }
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjects")
    public PageOfItems<IProject> getProjects(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Pairs with getProjects_aroundBody16. Projects get no alert clauses, only the sanitized
        // sort clauses.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            List sortArg = sortOrderClauses;
            PagingParams pagingArg = pagingParams;
            JoinPoint.StaticPart staticPart = ajc$tjp_8;
            Object[] args = new Object[4];
            args[0] = userArg;
            args[1] = filterArg;
            args[2] = sortArg;
            args[3] = pagingArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[6];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = sortArg;
            closureState[4] = pagingArg;
            closureState[5] = joinPoint;
            SearchService$AjcClosure17 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure17(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$8;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjects", IAuthenticatedUser.class, FilterParams.class, List.class,
                        PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$8 = annotation;
            }
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectsNames")
    public PageOfItems<IProjectName> getProjectsNames(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Pairs with getProjectsNames_aroundBody18, which calls the reader's queryNames on the
        // project core instead of query.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            List sortArg = sortOrderClauses;
            PagingParams pagingArg = pagingParams;
            JoinPoint.StaticPart staticPart = ajc$tjp_9;
            Object[] args = new Object[4];
            args[0] = userArg;
            args[1] = filterArg;
            args[2] = sortArg;
            args[3] = pagingArg;
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[6];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = sortArg;
            closureState[4] = pagingArg;
            closureState[5] = joinPoint;
            SearchService$AjcClosure19 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure19(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$9;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectsNames", IAuthenticatedUser.class, FilterParams.class, List.class,
                        PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$9 = annotation;
            }
            return (PageOfItems) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectsContentsCounts")
    public Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser user,
            List<Integer> projectIds) {
        // Pairs with getProjectsContentsCounts_aroundBody20. The join point carries two arguments,
        // so closureState has four slots.
        try {
            IAuthenticatedUser userArg = user;
            List idsArg = projectIds;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, userArg, idsArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = idsArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure21 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure21(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectsContentsCounts", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$10 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectsImmediateChildProjectsCounts")
    public Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser user,
            List<Integer> projectIds) {
        // Pairs with getProjectsImmediateChildProjectsCounts_aroundBody22, which puts zero for
        // each requested id the reader did not count.
        try {
            IAuthenticatedUser userArg = user;
            List idsArg = projectIds;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, userArg, idsArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = idsArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure23 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure23(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectsImmediateChildProjectsCounts", IAuthenticatedUser.class,
                        List.class).getAnnotation(Instrumented.class);
                ajc$anno$11 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectIdToWorkbookCountMap")
    public Map<Integer, Integer> getProjectIdToWorkbookCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getProjectIdToWorkbookCountMap_aroundBody24. The map keys are project ids,
        // and filterParams goes to the reader unchanged.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure25 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure25(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$12;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToWorkbookCountMap", IAuthenticatedUser.class,
                        FilterParams.class).getAnnotation(Instrumented.class);
                ajc$anno$12 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectIdToFlowCountMap")
    public Map<Integer, Integer> getProjectIdToFlowCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getProjectIdToFlowCountMap_aroundBody26, which counts flow documents per
        // project id.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure27 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure27(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$13;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToFlowCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$13 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectIdToDataRoleCountMap")
    public Map<Integer, Integer> getProjectIdToDataRoleCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getProjectIdToDataRoleCountMap_aroundBody28, which counts data role documents
        // per project id.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure29 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure29(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$14;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToDataRoleCountMap", IAuthenticatedUser.class,
                        FilterParams.class).getAnnotation(Instrumented.class);
                ajc$anno$14 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectIdToLensCountMap")
    public Map<Integer, Integer> getProjectIdToLensCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getProjectIdToLensCountMap_aroundBody30, which counts lens documents per
        // project id.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure31 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure31(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$15;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToLensCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$15 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectIdToViewCountMap")
    public Map<Integer, Integer> getProjectIdToViewCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getProjectIdToViewCountMap_aroundBody32, which counts view documents per
        // project id.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure33 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure33(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$16;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToViewCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$16 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectIdToDatasourceCountMap")
    public Map<Integer, Integer> getProjectIdToDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getProjectIdToDatasourceCountMap_aroundBody34, which groups by datasource id.
        // getProjectIdToDataConnectionCountMap reads the same core without grouping.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure35 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure35(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$17;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToDatasourceCountMap", IAuthenticatedUser.class,
                        FilterParams.class).getAnnotation(Instrumented.class);
                ajc$anno$17 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("service.search.getProjectIdToMetricCountMap")
    public Map<Integer, Integer> getProjectIdToMetricCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getProjectIdToMetricCountMap_aroundBody36, which counts metric documents per
        // project id.
        try {
            IAuthenticatedUser userArg = user;
            FilterParams filterArg = filterParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, userArg, filterArg);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = userArg;
            closureState[2] = filterArg;
            closureState[3] = joinPoint;
            SearchService$AjcClosure37 closure;
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) (closure = new SearchService$AjcClosure37(closureState)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$18;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToMetricCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$18 = annotation;
            }
            return (Map) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    @Instrumented(value = "service.search.getOwnerNamesWithCounts")
    @Override
    @SuppressWarnings("unchecked")
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, SearchIndexEntityType type, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Pairs with getOwnerNamesWithCounts_aroundBody38. Five arguments give a seven-slot
        // closure state, with the entity type second.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this,
                    new Object[] {user, type, filterParams, sortOrderClauses, pagingParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, type, filterParams, sortOrderClauses, pagingParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure39(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$19;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getOwnerNamesWithCounts", IAuthenticatedUser.class, SearchIndexEntityType.class, FilterParams.class,
                                List.class, PagingParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$19 = annotation;
            }
            return (PageOfItems<FacetResult>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented(value = "service.search.getTagToWorkbookCountMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getTagToWorkbookCountMap_aroundBody40, a direct tag count on the workbook
        // core.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, user, filterParams);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure41(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$20;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getTagToWorkbookCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$20 = annotation;
            }
            return (Map<String, Integer>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented(value = "service.search.getTagToViewCountMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getTagToViewCountMap_aroundBody42, a direct tag count on the view core.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, user, filterParams);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure43(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$21;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getTagToViewCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$21 = annotation;
            }
            return (Map<String, Integer>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented(value = "service.search.getTagToFlowCountMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> getTagToFlowCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getTagToFlowCountMap_aroundBody44, a direct tag count on the flow core.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, user, filterParams);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure45(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$22;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getTagToFlowCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$22 = annotation;
            }
            return (Map<String, Integer>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented(value = "service.search.getTagToMetricCountMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> getTagToMetricCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getTagToMetricCountMap_aroundBody46, a direct tag count on the metric core.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, user, filterParams);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure47(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$23;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getTagToMetricCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$23 = annotation;
            }
            return (Map<String, Integer>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented(value = "service.search.getConnectionTypeToDataSourceCountMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> getConnectionTypeToDataSourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getConnectionTypeToDataSourceCountMap_aroundBody48, which passes grouping on
        // datasource id; the data connection variant below passes none.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, user, filterParams);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure49(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$24;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getConnectionTypeToDataSourceCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$24 = annotation;
            }
            return (Map<String, Integer>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented(value = "service.search.getConnectionTypeToDataConnectionCountMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getConnectionTypeToDataConnectionCountMap_aroundBody50, which counts
        // connection types over the unified datasource core without grouping.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, user, filterParams);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure51(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$25;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getConnectionTypeToDataConnectionCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$25 = annotation;
            }
            return (Map<String, Integer>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented(value = "service.search.getProjectIdToDataConnectionCountMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<Integer, Integer> getProjectIdToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getProjectIdToDataConnectionCountMap_aroundBody52, which counts per project
        // on the unified datasource core without grouping, unlike
        // getProjectIdToDatasourceCountMap.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, user, filterParams);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure53(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$26;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getProjectIdToDataConnectionCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$26 = annotation;
            }
            return (Map<Integer, Integer>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Not supported for databases; implemented only to satisfy ISearchService.
     * @return N/A
     * @throws RuntimeException all the time.
     */
    @Override
    public Map<Integer, Integer> getProjectIdToDatabaseCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        throw new RuntimeException("Operation not supported for databases.");
    }

    /**
     * Not supported for tables; implemented only to satisfy ISearchService.
     * @return N/A
     * @throws RuntimeException all the time.
     */
    @Override
    public Map<Integer, Integer> getProjectIdToTableCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        throw new RuntimeException("Operation not supported for tables.");
    }

    @Instrumented(value = "service.search.getTagToDataConnectionCountMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> getTagToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        // Pairs with getTagToDataConnectionCountMap_aroundBody54; it is the ungrouped counterpart
        // of getTagToDatasourceCountMap.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, user, filterParams);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure55(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$27;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getTagToDataConnectionCountMap", IAuthenticatedUser.class, FilterParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$27 = annotation;
            }
            return (Map<String, Integer>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented(value = "service.search.getMaxStatsMap")
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Long> getMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, ContentType contentType, Collection<String> statParams) {
        // Pairs with getMaxStatsMap_aroundBody56, which picks a helper by content type. The stat
        // names going in and coming out are client names, not Solr field names.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this,
                    new Object[] {user, filterParams, contentType, statParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParams, contentType, statParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure57(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$28;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getMaxStatsMap", IAuthenticatedUser.class, FilterParams.class, ContentType.class, Collection.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$28 = annotation;
            }
            return (Map<String, Long>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Not routed through the aspect. It counts tags on the unified datasource core grouped by
     * datasource id and passes the caller's filter as given, with no alert handling.
     */
    @Override
    public Map<String, Integer> getTagToDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        ISolrReader.UserParams userParams = createUserParams(user);
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());
        return m_solrReader.getTaggedCountsGroup(m_unifiedDatasourceCoreProperties, userParams, filterParams, groupedParams);
    }

    /**
     * The only max-stats helper that does not take the user, so it never adds alert clauses.
     * Client names become Solr fields through ViewSolrStatType, and the reader's maxima are keyed
     * back to client names. A stat named twice collapses into one set entry and one result.
     */
    private Map<String, Long> getMaxStatsMapForViews(ISolrReader.UserParams userParams, FilterParams filterParams, Collection<String> statParams) {
        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName : statParams) {
            solrFieldNames.add(ViewSolrStatType.fromClientName(clientStatName).toSolrName());
        }

        // The reader returns one maximum per requested Solr field name, keyed by that field name.
        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_viewCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> stat : statsMap.entrySet()) {
            result.put(ViewSolrStatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    /**
     * Adds alert clauses with the extract-refresh rewrite to the caller's filterParams first, then
     * does the same name round trip as the view helper using WorkbookSolrStatType.
     */
    private Map<String, Long> getMaxStatsMapForWorkbooks(IAuthenticatedUser user, ISolrReader.UserParams userParams, FilterParams filterParams, Collection<String> statParams) {
        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);

        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName : statParams) {
            solrFieldNames.add(WorkbookSolrStatType.fromClientName(clientStatName).toSolrName());
        }

        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_workbookCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> stat : statsMap.entrySet()) {
            result.put(WorkbookSolrStatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    /**
     * Same steps as the workbook helper with UnifiedDataConnectionSolrStatType. No grouped params
     * are passed to the reader.
     */
    private Map<String, Long> getMaxStatsMapForUnifiedDatasources(IAuthenticatedUser user, ISolrReader.UserParams userParams, FilterParams filterParams, Collection<String> statParams) {
        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);

        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName: statParams) {
            solrFieldNames.add(UnifiedDataConnectionSolrStatType.fromClientName(clientStatName).toSolrName());
        }
        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_unifiedDatasourceCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> stat: statsMap.entrySet()) {
            result.put(UnifiedDataConnectionSolrStatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    /**
     * When the flow feature flag is off, it returns the empty result map before touching
     * filterParams. Otherwise it follows the same steps as the other helpers with
     * FlowFavoritesInfo.StatType.
     */
    private Map<String, Long> getMaxStatsMapForFlows(IAuthenticatedUser user, ISolrReader.UserParams userParams,
                                                     FilterParams filterParams, Collection<String> statParams) {
        Map<String, Long> result = new HashMap<>();
        if (!m_app.getBool("features.MaestroServerV1")) return result;

        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);

        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName : statParams) {
            solrFieldNames.add(FlowFavoritesInfo.StatType.fromClientName(clientStatName).toSolrName());
        }

        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_flowCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        for (Map.Entry<String, Long> stat : statsMap.entrySet()) {
            result.put(FlowFavoritesInfo.StatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    /**
     * Same steps as the workbook helper with MetricSolrStatType on the metric core.
     */
    private Map<String, Long> getMaxStatsMapForMetrics(IAuthenticatedUser user, ISolrReader.UserParams userParams, FilterParams filterParams, Collection<String> statParams) {
        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);

        // To perform getMaxStats, we need to convert the client stat names to SOLR field names
        Set<String> solrFieldNames = new HashSet<String>();
        for (String clientStatName: statParams) {
            solrFieldNames.add(MetricSolrStatType.fromClientName(clientStatName).toSolrName());
        }

        Map<String, Long> statsMap = m_solrReader.getMaxStats(m_metricCoreProperties, userParams, filterParams, solrFieldNames);

        // Convert the solr field name keys to client-facing stat names
        Map<String, Long> result = new HashMap<>();
        for (Map.Entry<String, Long> stat: statsMap.entrySet()) {
            result.put(MetricSolrStatType.fromSolrName(stat.getKey()).toClientName(), stat.getValue());
        }
        return result;
    }

    @Override
    @Instrumented("service.search.getUnifiedDataConnectionsAsDatasources")
    @SuppressWarnings("unchecked")
    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(IAuthenticatedUser user, FilterParams filterParamsInitial, List<SortOrderClause> sortOrderClausesInitial, PagingParams pagingParams) {
        // Registered under the instrumentation name getUnifiedDataConnectionsAsDatasources. The
        // body getDatasourcesAsUnifiedDataConnections_aroundBody58 asks for results grouped by
        // datasource id.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this,
                    new Object[] {user, filterParamsInitial, sortOrderClausesInitial, pagingParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParamsInitial, sortOrderClausesInitial, pagingParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure59(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$29;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getDatasourcesAsUnifiedDataConnections", IAuthenticatedUser.class, FilterParams.class, List.class, PagingParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$29 = annotation;
            }
            return (PageOfItems<IUnifiedDataConnection>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Both data connection entry points end here. Alert clauses, with the extract-refresh rewrite,
     * go into the caller's filterParamsInitial. Then groupResults chooses between one item per
     * datasource id group and one item per unified datasource document.
     */
    private PageOfItems<IUnifiedDataConnection> getUnifiedDataConnections(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams, boolean groupResults) {
        // Add filter for alerts if user is NOT an admin.
        addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParamsInitial, true);

        if(groupResults) {
            // group the unified datasource results by datasource id
            return getUnifiedDatasourcesGroupedByDatasourceId(user, filterParamsInitial, sortOrderClausesInitial, pagingParams);
        }

        // Ungrouped path. Sort clauses reach the reader as given, without the owner-name
        // sanitizing that the content queries apply.
        SolrDocumentList results = m_solrReader.query(
                this.m_unifiedDatasourceCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        m_logger.info("Solr document list: {}", results);

        List<IUnifiedDataConnection> uniqueResults = new ArrayList<IUnifiedDataConnection>();

        for (SolrDocument document : results) {
            UnifiedDataConnection connection = new UnifiedDataConnection(document);
            uniqueResults.add(connection);
        }

        // Paging comes from the document list's start, size and numFound.
        return this.createPageOfItems(results, uniqueResults);
    }

    /**
     * Grouped query on the unified datasource core keyed by datasource id. It passes false for the
     * flag that getDataConnectionTypes and getDistinctWorkbookPublishers set to true; both grouped
     * data source pages build on it.
     */
    private ISolrReader.GroupedResult getUnifiedDatasourceDocumentListGroupedByDatasourceId(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> OrderByClausesInitial,
            PagingParams paginationParams) {
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());

        return m_solrReader.queryGroup(this.m_unifiedDatasourceCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                OrderByClausesInitial,
                paginationParams,
                groupedParams,
                false);
    }

    /**
     * Wraps each returned group document as a Datasource. The total and the hasMore flag come from
     * the grouped result and the caller's startIndex.
     */
    private PageOfItems<IDatasource> getDatasourcesGroupedByDatasourceId(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> OrderByClausesInitial,
            PagingParams paginationParams) {
        ISolrReader.GroupedResult results = getUnifiedDatasourceDocumentListGroupedByDatasourceId(user, filterParamsInitial, OrderByClausesInitial, paginationParams);

        List<IDatasource> datasources = results.documents.stream().map(doc -> new Datasource(doc)).collect(Collectors.toList());

        return createPageOfItems(results, paginationParams, datasources);
    }

    /**
     * Same grouped query as the Datasource variant, but each document is wrapped as a
     * UnifiedDataConnection.
     */
    private PageOfItems<IUnifiedDataConnection> getUnifiedDatasourcesGroupedByDatasourceId(IAuthenticatedUser user, FilterParams filterParamsInitial,
            List<SortOrderClause> OrderByClausesInitial,
            PagingParams paginationParams) {
        ISolrReader.GroupedResult results = getUnifiedDatasourceDocumentListGroupedByDatasourceId(user, filterParamsInitial, OrderByClausesInitial, paginationParams);

        List<IUnifiedDataConnection> datasources = results.documents.stream().map(doc -> new UnifiedDataConnection(doc)).collect(Collectors.toList());

        return createPageOfItems(results, paginationParams, datasources);
    }

    @Override
    @Instrumented("service.search.getDatasources")
    @SuppressWarnings("unchecked")
    public PageOfItems<IDatasource> getDatasources(IAuthenticatedUser user, FilterParams filterParamsInitial, List<SortOrderClause> sortOrderClausesInitial, PagingParams pagingParams) {
        // Pairs with getDatasources_aroundBody60, which works on a copy of the filter clauses with
        // an is-published clause added.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this,
                    new Object[] {user, filterParamsInitial, sortOrderClausesInitial, pagingParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParamsInitial, sortOrderClausesInitial, pagingParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure61(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$30;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getDatasources", IAuthenticatedUser.class, FilterParams.class, List.class, PagingParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$30 = annotation;
            }
            return (PageOfItems<IDatasource>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Instrumented("service.search.getDataConnections")
    @SuppressWarnings("unchecked")
    public PageOfItems<IUnifiedDataConnection> getDataConnections(IAuthenticatedUser user, FilterParams filterParamsInitial, List<SortOrderClause> sortOrderClausesInitial, PagingParams pagingParams) {
        // Pairs with getDataConnections_aroundBody62, which asks getUnifiedDataConnections for the
        // ungrouped list.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this,
                    new Object[] {user, filterParamsInitial, sortOrderClausesInitial, pagingParams});
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, filterParamsInitial, sortOrderClausesInitial, pagingParams, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure63(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$31;
            if (annotation == null) {
                annotation = SearchService.class
                        .getDeclaredMethod("getDataConnections", IAuthenticatedUser.class, FilterParams.class, List.class, PagingParams.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$31 = annotation;
            }
            return (PageOfItems<IUnifiedDataConnection>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Instrumented("service.search.getSystemUsers")
    public PageOfItems<ISystemUserSearchResult> getSystemUsers(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // Builds one SystemUserSearchResult per document of the system user core; filter and sort
        // clauses go to the reader as given.
        SolrDocumentList results = m_solrReader.query(
                this.m_systemUserCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        List<ISystemUserSearchResult> systemUserSearchResults = new ArrayList<ISystemUserSearchResult>();

        for (SolrDocument document : results) {
            SystemUserSearchResult systemUserSearchResult = new SystemUserSearchResult(document);
            systemUserSearchResults.add(systemUserSearchResult);
        }

        return this.createPageOfItems(results, systemUserSearchResults);
    }

    @Override
    @Instrumented("service.search.getUsers")
    public PageOfItems<IUserSearchResult> getUsers(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams,
            boolean excludeSystemUsers) {
        // Builds one UserSearchResult per document of the user core; filter and sort clauses go to
        // the reader as given.
        SolrDocumentList results = m_solrReader.query(
                this.m_userCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        List<IUserSearchResult> resultList = new ArrayList<IUserSearchResult>();

        for (SolrDocument document : results) {
            UserSearchResult userSearchResult = new UserSearchResult(document);
            resultList.add(userSearchResult);
        }

        return this.createPageOfItems(results, resultList);
    }

    @Override
    @Instrumented("service.search.getUserNames")
    public PageOfItems<IPrincipalName> getUserNames(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // Delegates to getPrincipalNames, so user names come from the principals core.
        return getPrincipalNames(user, filterParamsInitial, sortOrderClausesInitial, pagingParams);
    }

    @Override
    @Instrumented("service.search.getPrincipalNames")
    public PageOfItems<IPrincipalName> getPrincipalNames(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // Builds one PrincipalName per document of the principals core, with paging taken from the
        // document list.
        SolrDocumentList results = m_solrReader.query(
                this.m_principalsCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        List<IPrincipalName> resultList = new ArrayList<IPrincipalName>();

        for (SolrDocument document : results) {
            PrincipalName principalSearchResult = new PrincipalName(document);
            resultList.add(principalSearchResult);
        }

        return this.createPageOfItems(results, resultList);
    }

    @Override
    @Instrumented("service.search.getGroups")
    public PageOfItems<IGroupSearchResult> getGroups(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // Builds one GroupSearchResult per document of the group core; filter and sort clauses go
        // to the reader as given.
        SolrDocumentList results = m_solrReader.query(
                this.m_groupCoreProperties,
                this.createUserParams(user),
                filterParamsInitial,
                sortOrderClausesInitial,
                pagingParams);

        List<IGroupSearchResult> resultList = new ArrayList<IGroupSearchResult>();

        for (SolrDocument document : results) {
            GroupSearchResult groupSearchResult = new GroupSearchResult(document);
            resultList.add(groupSearchResult);
        }

        return this.createPageOfItems(results, resultList);
    }

    @Override
    @Instrumented("service.search.getFavorites")
    public PageOfItems<IFavorite> getFavorites(IAuthenticatedUser user,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {
        // Lists the caller's own favorites. UserParams are built for the caller, and owner-name
        // sort clauses are dropped unless the caller may query other users.
        return getFavoritesHelper(this.createUserParams(user), filterParamsInitial,
                getSanitizedSortOrderClausesForContent(sortOrderClausesInitial, user),
                pagingParams);
    }

    /**
     * Lists another user's favorites. The user service resolves filterUserId as seen by authUser,
     * and that lookup is wrapped by CheckedExceptionHandler. UserParams are then built for the
     * resolved user, while sort sanitizing still asks about authUser.
     */
    @Override
    public PageOfItems<IFavorite> getFavoritesForUser(IAuthenticatedUser authUser,
            int filterUserId,
            FilterParams filterParamsInitial,
            List<SortOrderClause> sortOrderClausesInitial,
            PagingParams pagingParams) {

        // Make sure the caller can see the user's favorites.
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return this.m_userService.getUserForId(authUser, filterUserId);
        });

        // The two-argument createUserParams takes authUser as the process user for the group
        // lookup, rather than the site's service process user.
        ISolrReader.UserParams userParams = this.createUserParams(authUser, user);

        return getFavoritesHelper(userParams, filterParamsInitial,
                getSanitizedSortOrderClausesForContent(sortOrderClausesInitial, authUser),
                pagingParams);
    }

    /**
     * Example: the clause list [name] is kept. A null list, an empty list or a list such as [name,
     * position] becomes the single clause position built with true, so any clause listed next to
     * position is dropped.
     */
    private PageOfItems<IFavorite> getFavoritesHelper(ISolrReader.UserParams userParams, FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        // The match ignores case, so a clause named Position also triggers the replacement. A
        // clause with a null fieldShortName would make equalsIgnoreCase throw a
        // NullPointerException.
        SortOrderClause positionClause = sortOrderClauses == null ? null
            : sortOrderClauses.stream().filter(c -> c.fieldShortName.equalsIgnoreCase("position")).findFirst().orElse(null);
        // Without a sort order, or when sorting by position, favorites are ordered by position
        if (sortOrderClauses == null || sortOrderClauses.isEmpty() || positionClause != null)
        {
            sortOrderClauses = Lists.newArrayList(new SortOrderClause("position", true));
        }
        // The reader gets the UserParams of the user whose favorites are listed, which for
        // getFavoritesForUser is not the caller.
        SolrDocumentList documentList = this.m_solrReader.getFavoritesForUser(userParams, filterParams, sortOrderClauses, pagingParams);
        List<IFavorite> favorites = new ArrayList<>();
        for (SolrDocument document : documentList)
        {
            favorites.add(new Favorite(document));
        }
        return this.createPageOfItems(documentList, favorites);
    }

    @Instrumented("service.search.getDataConnectionTypes")
    public PageOfItems<String> getDataConnectionTypes(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        // Groups the unified datasource core by connection type and returns the group keys as the
        // page items. The count per type is dropped, and paging is based on the number of groups.
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getName());

        ISolrReader.GroupedResult groupedResult = this.m_solrReader.queryGroup(this.m_unifiedDatasourceCoreProperties, createUserParams(user),
                filterParams, sortOrderClauses, pagingParams, groupedParams, true);

        // Example: three connection types on a page with startIndex 0 and totalCount 3 give 0 + 3
        // < 3, which is false, so no further page is reported.
        List<String> items = groupedResult.groupsToCounts.keySet().stream().collect(Collectors.toList());

        return createPageOfItems(groupedResult, pagingParams, items);
    }

    @Instrumented("service.search.getDistinctWorkbookPublishers")
    public PageOfItems<Integer> getDistinctWorkbookPublishers(IAuthenticatedUser user, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        // 'ownerId' is the id of the publisher: the workbooks the user may see, grouped by it
        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields.OWNER_ID.getName());
        // Groups the workbook core by owner id with no filter, so the result spans every workbook
        // the UserParams allow.
        ISolrReader.GroupedResult groupedResult = this.m_solrReader.queryGroup(this.m_workbookCoreProperties,
                createUserParams(user), null, sortOrderClauses, pagingParams, groupedParams, true);
        List<Integer> items = new ArrayList<>();
        for (String groupEntry : groupedResult.groupsToCounts.keySet()) {
            // Group keys are owner id strings parsed back to Integer; a non-numeric key would
            // throw NumberFormatException.
            items.add(Integer.valueOf(groupEntry));
        }
        return createPageOfItems(groupedResult, pagingParams, items);
    }


    @Instrumented("service.search.getSiteNamesForUser")
    public PageOfItems<ISiteSearchResult> getSiteNamesForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        ISolrReader.UserParams userParams = this.createUserParams(user);
        // Wraps each site document returned by the reader's getSitesForUser as a SiteSearchResult.
        SolrDocumentList pagedList = this.m_solrReader.getSitesForUser(this.createUserParams(user), filterParams,
                sortOrderClauses, pagingParams);
        List<ISiteSearchResult> searchResults = new ArrayList<>();
        for (SolrDocument doc : pagedList) {
            searchResults.add(new SiteSearchResult(doc));
        }
        return this.createPageOfItems(pagedList, searchResults);
    }

    @Instrumented("service.search.getDomains")
    public PageOfItems<IDomainSearchResult> getDomains(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        throw new NoSuchFieldError("The Domain core has been removed");
    }

    @Instrumented("service.search.notifyPendingItemsAsync")
    public void notifyPendingItemsAsync(IAuthenticatedUser user, Collection<IPendingSearchUpdate> pendingWork)
    {
        // Only a user that the authorization service accepts as an authenticated service process
        // user may enqueue. This is a different check from the isServiceProcessUser call used by
        // the sync methods.
        if (!this.m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "The user is not permitted to call this method");
        }
        // Items are enqueued one at a time in the collection's iteration order. An empty
        // collection enqueues nothing, and a failure stops the items after it.
        for (IPendingSearchUpdate pendingWorkItem : pendingWork) {
            this.m_solrPendingQueueProcessor.enqueue(user, pendingWorkItem);
        }
    }

    @Instrumented("service.search.process")
    public void process(IAuthenticatedUser user, IPendingSearchUpdate pendingItem)
    {
        // Hands one pending item to the queue processor along with the caller's user.
        this.m_solrPendingQueueProcessor.process(user, pendingItem);
    }

    @Instrumented("service.search.ping")
    public boolean ping()
    {
        // True when the read connection's ping succeeds.
        boolean solrConnected = m_connection.ping();
        return solrConnected;
    }

    public List<String> getUnavailableCores()
    {
        // Returns the list of cores that the read connection reports as unavailable.
        return m_connection.getUnavailableCores();
    }

    @Instrumented("service.search.pingHost")
    public boolean ping(String host, int port)
    {
        // Same as ping, but with an explicit host and port passed to the read connection.
        return m_connection.ping(host, port);
    }

    /**
     * Adds a clause for the user's language to the filter params, unless they already filter on language.
     */
    void addLanguageFilter(IAuthenticatedUser user, FilterParams params)
    {
        // A clause counts as a language filter when its field matches language, ignoring case.
        // Because the literal is the receiver, a null field name does not throw.
        for (FilterClause f : params.clauses)
        {
            if ("language".equalsIgnoreCase(f.fieldShortName))
            {
                return;
            }
        }

        // The language comes from the user service for the caller's system user id. params.clauses
        // must accept add.
        params.clauses.add(new FilterClause(
            "language",
            FilterClause.Operator.EQUALS,
            m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId())
        ));
    }

    private ISolrReader.UserParams createUserParams(IAuthenticatedUser processUser, IUser user)
    {
        // Group ids come from the group service called as processUser, with the call wrapped by
        // CheckedExceptionHandler.wrapUserVisibilityException. Example: a user in groups 4 and 9
        // yields groupIds [4, 9], in the order the service returns them.
        List<? extends IGroup> userGroups =
            CheckedExceptionHandler.wrapUserVisibilityException(() -> this.m_groupService.getGroupsForUser(processUser, user.getId()));
        List<Integer> groupIds = new ArrayList<>(userGroups.size());
        for (IGroup g : userGroups)
        {
            groupIds.add(g.getId());
        }

        SystemUserId systemUserId = user.getSystemUser().getSystemUserId();
        // The arguments in order are user id, system user id, site id, system admin flag, site
        // admin flag, group ids and language.
        return new ISolrReader.UserParams(user.getId(), systemUserId, user.getSiteId(), user.isSystemAdmin(), user.isSiteAdmin(), groupIds,
            this.m_userService.getLanguageForSystemUser(systemUserId));
    }

    /**
     * Used by the query methods for the calling user. It fetches the service process user of the
     * caller's site and builds the params for the caller's IUser with it, so the group lookup runs
     * as that process user.
     */
    @VisibleForTesting
    ISolrReader.UserParams createUserParams(IAuthenticatedUser authenticatedUser)
    {
        IAuthenticatedUser processUser =
            this.m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
        return this.createUserParams(processUser, authenticatedUser.getUser());
    }

    private <T> PageOfItems<T> createPageOfItems(SolrDocumentList docs, List<T> items)
    {
        // Example: start 20, 10 documents and numFound 35 give 30 < 35, so there are more results;
        // with numFound 30 the flag is false. numFound is a long and is cast to int for the page
        // total.
        boolean hasMoreResults = docs.getStart() + docs.size() < docs.getNumFound();
        return new PageOfItems<>(items, (int) docs.getNumFound(), hasMoreResults);
    }

    private <T> PageOfItems<T> createPageOfItems(ISolrReader.GroupedResult result, PagingParams pagingParams, List<T> items)
    {
        // Grouped paging counts groups. startIndex 0 with 25 groups on the page and totalCount 40
        // gives true; startIndex 25 with 15 groups gives 40 < 40, which is false. pagingParams
        // must not be null.
        boolean hasMoreResults = pagingParams.startIndex + result.groupsToCounts.size() < result.totalCount;
        return new PageOfItems<>(items, result.totalCount, hasMoreResults);
    }

    /**
     * Adds a filter on user if they're dealing with an alert and not an admin (
     * so that people can only filter for their own alerts)
     */
    public void addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(IAuthenticatedUser user,
        FilterParams filterParams, boolean shouldFilterOnExtractRefresh)
    {
        // Null filter params mean there is nothing to rewrite.
        if (filterParams == null)
        {
            return;
        }
        // Looks only for the first clause whose field is exactly hasAlert, with case mattering.
        // The break after it stops the loop, so the clauses appended below are never scanned.
        for (int i = 0; i < filterParams.clauses.size(); i++)
        {
            FilterClause filterClause = filterParams.clauses.get(i);
            if (filterClause.fieldShortName != null && filterClause.fieldShortName.equals("hasAlert"))
            {
                // this property limits the number of days an alert appears on some ones alerts page if they set it up before that
                FilterClause timeCappedFilterParams = this.getTimeCappedFilterClauseForAlerts();
                // The clause is appended to the caller's list, so filterParams.clauses must be
                // mutable. Calling this twice on the same params adds the clauses twice.
                filterParams.clauses.add(timeCappedFilterParams);

                // Example: a user with id 42 who is neither a system nor a site admin also gets
                // ownerId EQUALS "42". Admins keep every owner's alerts in view.
                if (!user.isSystemAdmin() && !user.isSiteAdmin())
                {
                    String userId = Integer.toString(user.getUserId());
                    filterParams.clauses.add(new FilterClause("ownerId", FilterClause.Operator.EQUALS, userId));
                }

                // With the flag set, a hasAlert clause whose operator is not MATCHES is replaced
                // at index i by hasAlert IN the searchable alert types. The flow, metric, data
                // role and lens queries pass false and keep the clause as it was.
                if (shouldFilterOnExtractRefresh && !filterClause.operator.equals(FilterClause.Operator.MATCHES))
                {
                    filterParams.clauses.set(i, new FilterClause(
                        "hasAlert",
                        FilterClause.Operator.IN,
                        IExtractRefreshAlertService.AlertDependenceType.searchableAlertTypes()));
                }
                break;
            }
        }
    }

    /**
     * Example: with wgserver.alerts.observed_days at 30, the clause reads alertCreatedAt greater
     * than or equal to the instant 30 days before now. That instant is printed in UTC in the
     * pattern shown, with a literal Z.
     */
    private FilterClause getTimeCappedFilterClauseForAlerts()
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        // Calendar.DATE with a negative amount moves the default-zone calendar back that many
        // days. The formatter's UTC zone then decides the printed date and time.
        calendar.add(Calendar.DATE, -1 * this.m_app.getInt("wgserver.alerts.observed_days"));
        Date observedAgo = calendar.getTime();
        return new FilterClause("alertCreatedAt", FilterClause.Operator.GREATER_THAN_OR_EQUALS, dateFormatter.format(observedAgo).toString());
    }

    private List<SortOrderClause> getSanitizedSortOrderClausesForContent(List<SortOrderClause> sortOrderClauses, IAuthenticatedUser user)
    {
        // A null list stays null. Otherwise a new list is returned even when nothing is dropped.
        if (sortOrderClauses == null)
        {
            return null;
        }
        List<SortOrderClause> sanitizedSortOrderClauses = new ArrayList<SortOrderClause>();
        for (SortOrderClause sortOrderClause : sortOrderClauses)
        {
            // Example: [name, ownerName] becomes [name] for a user who cannot query other users.
            // The authorization check runs once per ownerName clause, and a null fieldShortName
            // would throw a NullPointerException here.
            if (sortOrderClause.fieldShortName.equals("ownerName") &&
                !this.m_authorizationService.canUserQueryOtherUsers(user))
            {
                continue;
            }
            sanitizedSortOrderClauses.add(sortOrderClause);
        }

        return sanitizedSortOrderClauses;
    }

    public void recycleReadWriteConnections()
    {
        // Recycles the read-write connection, the only use of that connection in this class.
        this.m_readWriteConnection.recycle();
    }

    @Override
    @Deprecated
	public Set<Integer> getPublishedDataSourceIdsForDataConnections(IAuthenticatedUser user, Collection<Integer> connectionIds)
	{
        // Only a service process user may call this, checked with isServiceProcessUser as in the
        // sync methods.
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user is allowed to call this method");
        }

        // Example: connection ids [3, 5] become the strings ["3", "5"] for an id IN clause.
        // Together with is-published EQUALS "true", the reader returns the distinct datasource id
        // values of the matching unified datasource documents.
        List<String> dataConnectionIdsAsStrings = connectionIds.stream().map(x -> x.toString()).collect(Collectors.toList());

        // UserParams come from the service process user of the caller's site, as for the query
        // methods.
        ISolrReader.UserParams userParams = this.createUserParams(user);
        FilterClause idFilterClause = new FilterClause(
            UnifiedDatasourceDocumentFields.ID.getName(), FilterClause.Operator.IN, dataConnectionIdsAsStrings);
        FilterClause publishedFilterClause = new FilterClause(
            PublicField.IS_PUBLISHED.getName(), FilterClause.Operator.EQUALS, "true");
        FilterParams filterParams =  new FilterParams(Lists.newArrayList(idFilterClause, publishedFilterClause));

        return m_solrReader.getDistinctFieldValues(this.m_corePropertiesFactory.getProperties(Core.UNIFIED_DATASOURCE), UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName(), userParams, filterParams);
	}


    /**
     * Body of syncIndexes. It rejects callers that are not service process users with
     * PermissionDeniedException, then returns the index synchronizer's result. The join point
     * argument is not read.
     */
    static final SyncIndexResult syncIndexes_aroundBody0(final SearchService service,
            final IAuthenticatedUser processUser, final IJobProgressHandler jobProgressHandler,
            final JoinPoint point) {
        try {
            if (!processUser.isServiceProcessUser()) {
                throw new PermissionDeniedException(
                        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "The user is not permitted to call this method");
            }
            return service.m_indexSynchronizer.syncIndexes(processUser, jobProgressHandler);
        } catch (Throwable thrown) {
            // Propagate any exception, checked ones included, without declaring it
            throw rethrow$(thrown);
        }
    }

    /**
     * The checks run in order: system administrator first, then the searchserver.enabled setting.
     * A non-admin therefore gets PermissionDeniedException even when search is off.
     */
    static final void rebuildIndexes_aroundBody2(final SearchService service, final IAuthenticatedUser user,
            final IJobProgressHandler jobProgressHandler, final JoinPoint point) {
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user is not permitted to call this method");
        }
        if (!service.m_app.getBool("searchserver.enabled")) {
            throw new SearchServiceServerException(SolrErrorCode.SOLR_NOT_ENABLED, "Search service is not available");
        }

        service.m_logger.info("Rebuilding Search Service index.");

        // jobProgressAdder stays null when no handler is given or the count fails, and
        // buildServerIndex is then called with null.
        SearchProgressAdder jobProgressAdder = null;
        try {
            if (jobProgressHandler != null) {
                // Count the items to index across all sites to report progress
                int totalWorkUnit = service.m_crossSiteQueryHandler.makeCrossSiteQuery(
                        "Required to get accurate count of all items", () -> service.m_indexBuilder.getItemsToIndexCount(user));
                jobProgressAdder = new SearchProgressAdder(jobProgressHandler, totalWorkUnit);
            }
        } catch (Exception exp) {
            // A failed count is logged, and indexing still goes ahead, only without progress
            // reporting.
            service.m_logger.error("Failed to obtain total number of items to index", exp);
        }

        try {
            // Builds the index, then commits each core in Core.values() order through the read
            // connection. A failure in any step skips the commits that follow it.
            service.m_indexBuilder.buildServerIndex(user, jobProgressAdder);

            for (Core core : Core.values()) {
                service.m_logger.debug("Committing core = " + core);
                service.m_connection.commit(core);
            }
        } catch (SearchServiceServerException exp) {
            // Only SearchServiceServerException is wrapped again, with SOLR_INDEXING_FAILED and
            // the caught exception as cause. Other exceptions leave unchanged.
            throw new SearchServiceServerException(
                    SolrErrorCode.SOLR_INDEXING_FAILED,
                    "An error occurred rebuilding the search index. Make sure all Tableau-related files and windows " +
                        "are closed, then stop the server, run \"tsm maintenance reset-searchserver\", and start the " +
                        "server again.", exp);
        } finally {
            // Runs after success or failure. Field visibility ANY lets Jackson write SolrStats
            // fields directly. Any failure here is logged, not thrown, so it never replaces an
            // exception already leaving the method.
            try {
                SolrStats stats = service.m_solrReader.getStats();
                ObjectMapper mapper = new ObjectMapper();
                mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
                String statsString = mapper.writeValueAsString(stats);

                service.m_logger.info("Indexing complete. SolrStats are " + statsString);
            } catch (Exception exp) {
                service.m_logger.error("Failed to gather solr stats", exp);
            }
        }
    }

    static final PageOfItems<View> getViews_aroundBody4(final SearchService service, final IAuthenticatedUser user,
            final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams, final JoinPoint point) {
        // Queries the view core with the caller's UserParams and sanitized sort clauses; each
        // document becomes a View, and paging comes from the document list.
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_viewCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);

        final List<View> views = new ArrayList<>();
        for (SolrDocument document : documentList) {
            views.add(new View(document));
        }

        return service.createPageOfItems(documentList, views);
    }

    static final PageOfItems<Workbook> getWorkbooks_aroundBody6(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        // Alert clauses, with the extract-refresh rewrite, are added before the query, so the same
        // FilterParams object reaches the reader with the extra clauses.
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_workbookCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);

        final List<Workbook> workbooks = new ArrayList<>();
        for (SolrDocument document : documentList) {
            workbooks.add(new Workbook(document));
        }

        return service.createPageOfItems(documentList, workbooks);
    }

    static final PageOfItems<Flow> getFlows_aroundBody8(final SearchService service, final IAuthenticatedUser user,
            final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams, final JoinPoint point) {
        // The feature flag check comes before any filter change. When the flag is off,
        // filterParams is left untouched, and the empty page reports a total of 0 and no more
        // results.
        if (!service.m_app.getBool("features.MaestroServerV1")) {
            return new PageOfItems<>(new ArrayList<>(), 0, false);
        }
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, false);
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_flowCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);

        final List<Flow> flows = new ArrayList<>();
        for (SolrDocument document : documentList) {
            flows.add(new Flow(document));
        }

        return service.createPageOfItems(documentList, flows);
    }

    static final PageOfItems<SolrDocumentMetric> getMetrics_aroundBody10(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        // Alert clauses are added without the extract-refresh rewrite. Each document then becomes
        // a SolrDocumentMetric through the stream below.
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, false);
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_metricCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);

        final List<SolrDocumentMetric> metrics = documentList.stream().map(SolrDocumentMetric::new).collect(Collectors.toList());
        return service.createPageOfItems(documentList, metrics);
    }

    static final PageOfItems<DataRole> getDataRoles_aroundBody12(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        // Alert clauses are added without the extract-refresh rewrite, then each data role
        // document becomes a DataRole.
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, false);
        final SolrDocumentList documentList =
            service.m_solrReader.query(
                service.m_dataRoleProperties,
                service.createUserParams(user),
                filterParams,
                service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                pagingParams);

        final List<DataRole> dataRoles = new ArrayList<>();
        for (SolrDocument document : documentList) {
            dataRoles.add(new DataRole(document));
        }

        return service.createPageOfItems(documentList, dataRoles);
    }

    static final PageOfItems<Lens> getLenses_aroundBody14(final SearchService service, final IAuthenticatedUser user,
            final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses,
            final PagingParams pagingParams, final JoinPoint point) {
        // Alert clauses are added without the extract-refresh rewrite, then each lens document
        // becomes a Lens.
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, false);
        final SolrDocumentList documentList =
            service.m_solrReader.query(
                service.m_lensProperties,
                service.createUserParams(user),
                filterParams,
                service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                pagingParams);

        final List<Lens> lenses = new ArrayList<>();
        for (SolrDocument document : documentList) {
            lenses.add(new Lens(document));
        }

        return service.createPageOfItems(documentList, lenses);
    }

    static final PageOfItems<Project> getProjects_aroundBody16(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        // No alert handling here; each project document becomes a Project.
        final SolrDocumentList documentList =
                service.m_solrReader.query(
                        service.m_projectCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);
        final List<Project> projects = new ArrayList<>();
        for (SolrDocument document : documentList) {
            projects.add(new Project(document));
        }
        return service.createPageOfItems(documentList, projects);
    }

    static final PageOfItems<ProjectName> getProjectsNames_aroundBody18(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        // Uses queryNames rather than query, and each returned document becomes a ProjectName.
        final SolrDocumentList documentList =
                service.m_solrReader.queryNames(
                        service.m_projectCoreProperties,
                        service.createUserParams(user),
                        filterParams,
                        service.getSanitizedSortOrderClausesForContent(sortOrderClauses, user),
                        pagingParams);
        final List<ProjectName> projectNames = new ArrayList<>();
        for (SolrDocument document : documentList) {
            projectNames.add(new ProjectName(document));
        }
        return service.createPageOfItems(documentList, projectNames);
    }

    static final Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts_aroundBody20(final SearchService service,
            final IAuthenticatedUser user, final List<Integer> projectIds, final JoinPoint point) {
        // Makes four reader calls in all. Child projects, workbooks and views are counted per
        // project id on their own cores, and data sources are counted with grouping on datasource
        // id.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        final Map<Integer, Integer> projectIdToChildProjectCountMap = service.m_solrReader.getProjectsContentsCounts(service.m_projectCoreProperties, userParams, projectIds);
        final Map<Integer, Integer> projectIdToWorkbookCountMap = service.m_solrReader.getProjectsContentsCounts(service.m_workbookCoreProperties, userParams, projectIds);
        final Map<Integer, Integer> projectIdToViewCountMap = service.m_solrReader.getProjectsContentsCounts(service.m_viewCoreProperties, userParams, projectIds);

        ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());
        final Map<Integer, Integer> projectIdToDatasourceCountMap = service.m_solrReader.getProjectsContentsCountsGroup(
                service.m_unifiedDatasourceCoreProperties, userParams, projectIds, groupedParams);

        // The result keys are exactly the requested ids. A repeated id overwrites its own entry
        // with the same counts, and an empty list gives an empty map after the four reader calls.
        final Map<Integer, IProject.ContentsCounts> returnValue = Maps.newHashMap();

        // Example: for ids [1, 2] where only project 1 has 3 workbooks, project 2 gets
        // workbookCount 0, because a missing entry reads as null and becomes zero.
        for (Integer projectId : projectIds) {
            IProject.ContentsCounts contentsCounts = new IProject.ContentsCounts();

            Integer count = projectIdToWorkbookCountMap.get(projectId);
            contentsCounts.workbookCount = count == null ? 0 : count;
            count = projectIdToViewCountMap.get(projectId);
            contentsCounts.viewCount = count == null ? 0 : count;
            count = projectIdToDatasourceCountMap.get(projectId);
            contentsCounts.datasourceCount = count == null ? 0 : count;
            count = projectIdToChildProjectCountMap.get(projectId);
            contentsCounts.childProjectCount = count == null ? 0 : count;

            returnValue.put(projectId, contentsCounts);
        }

        return returnValue;
    }

    static final Map<Integer, Integer> getProjectsImmediateChildProjectsCounts_aroundBody22(final SearchService service,
            final IAuthenticatedUser user, final List<Integer> projectIds, final JoinPoint point) {
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        // The reader's own map is reused and gets 0 for each requested id it lacks, so that map
        // must accept put. Ids the reader returned beyond the request stay in it. Example: request
        // [1, 2] and reader result {1=4} give {1=4, 2=0}.
        final Map<Integer, Integer> projectIdToChildProjectCountMap =
                service.m_solrReader.getProjectsContentsCounts(service.m_projectCoreProperties, userParams, projectIds);
        for (Integer projectId : projectIds) {
            final Integer childProjectCount = projectIdToChildProjectCountMap.get(projectId);
            if (childProjectCount == null) {
                projectIdToChildProjectCountMap.put(projectId, 0);
            }
        }
        return projectIdToChildProjectCountMap;
    }

    static final Map<Integer, Integer> getProjectIdToWorkbookCountMap_aroundBody24(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Project id to workbook count for the documents matching filterParams; no alert handling
        // here.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_workbookCoreProperties, userParams, filterParams);
    }


    static final Map<Integer, Integer> getProjectIdToFlowCountMap_aroundBody26(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Project id to flow count for the documents matching filterParams.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_flowCoreProperties, userParams, filterParams);
    }

    static final Map<Integer, Integer> getProjectIdToDataRoleCountMap_aroundBody28(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Project id to data role count for the documents matching filterParams.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_dataRoleProperties, userParams, filterParams);
    }

    static final Map<Integer, Integer> getProjectIdToLensCountMap_aroundBody30(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Project id to lens count for the documents matching filterParams.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_lensProperties, userParams, filterParams);
    }

    static final Map<Integer, Integer> getProjectIdToViewCountMap_aroundBody32(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Project id to view count for the documents matching filterParams.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_viewCoreProperties, userParams, filterParams);
    }

    static final Map<Integer, Integer> getProjectIdToDatasourceCountMap_aroundBody34(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Passes grouping on datasource id, unlike the data connection project count, which reads
        // the same core ungrouped.
        final ISolrReader.UserParams userParams = service.createUserParams(user);
        final ISolrReader.GroupedParams groupedParams = new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName());
        return service.m_solrReader.getProjectsContentsCountsGroup(service.m_unifiedDatasourceCoreProperties, userParams, filterParams, groupedParams);
    }

    static final Map<Integer, Integer> getProjectIdToMetricCountMap_aroundBody36(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Project id to metric count for the documents matching filterParams.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_metricCoreProperties, userParams, filterParams);
    }

    // Rethrows any throwable without declaring it as checked, for the woven methods above.
    static final PageOfItems<FacetResult> getOwnerNamesWithCounts_aroundBody38(final SearchService service,
            final IAuthenticatedUser user, final SearchIndexEntityType entityType, final FilterParams filterParams,
            final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams, final JoinPoint point) {
        // The indexer registered for the entity type decides the core. That core's properties map
        // the public owner id and owner name fields to its own document fields.
        final Core core = service.m_indexerFactory.getIndexer(entityType).getCore();
        final CoreProperties coreProperties = service.m_corePropertiesFactory.getProperties(core);
        final BaseDocumentFields.DocumentField<?> ownerIdField =
                coreProperties.getByPublicField(PublicField.OWNER_ID).getDocumentField();
        final BaseDocumentFields.DocumentField<?> ownerNameField =
                coreProperties.getByPublicField(PublicField.OWNER_NAME).getDocumentField();
        BaseDocumentFields.DocumentField<?> groupedCountField = null;

        // Only data sources get a grouped count field; every other entity type leaves
        // groupedCountField null.
        if (entityType == SearchIndexEntityType.DATASOURCE) {
            groupedCountField = UnifiedDatasourceDocumentFields.DATASOURCE_ID;
        }

        // A core lacking either owner field cannot be counted by owner, so the request is rejected
        // with UNEXPECTED_PARAMETER_VALUE.
        if (ownerIdField == null || ownerNameField == null) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, entityType + " is not supported for owner counts");
        }

        // Two or three fields are required from the reader, depending on whether a grouped count
        // field is set.
        final Collection<BaseDocumentFields.DocumentField<?>> requiredFields;
        if (groupedCountField == null) {
            requiredFields = Arrays.asList(ownerIdField, ownerNameField);
        } else {
            requiredFields = Arrays.asList(ownerIdField, ownerNameField, groupedCountField);
        }

        String groupedCountFieldName = groupedCountField == null ? null : groupedCountField.getName();

        // Groups by the owner id field. The false flag, the optional count field name and the
        // required fields go to the reader as shown.
        final ISolrReader.GroupedResult result = service.m_solrReader.queryGroup(
                coreProperties,
                service.createUserParams(user),
                filterParams,
                sortOrderClauses,
                pagingParams,
                new ISolrReader.GroupedParams(ownerIdField.getName()),
                false,
                groupedCountFieldName,
                requiredFields);

        List<FacetResult> entries = new ArrayList<>();
        // Each returned document yields one FacetResult holding the owner id, the owner name and
        // the group count stored under the owner id as a string. For example, owner 7 reads
        // groupsToCounts.get("7"). A null owner id or a missing group would throw a
        // NullPointerException.
        for (SolrDocument document : result.documents) {
            Integer ownerId = (Integer) ownerIdField.getFieldValueFromDocument(document);
            String ownerName = (String) ownerNameField.getFieldValueFromDocument(document);
            FacetResult entry =
                    new FacetResult(
                            ownerId, ownerName, result.groupsToCounts.get(ownerId.toString()).intValue());
            entries.add(entry);
        }
        return service.createPageOfItems(result, pagingParams, entries);
    }

    static final Map<String, Integer> getTagToWorkbookCountMap_aroundBody40(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Tag counts on the workbook core for the given filter; the tag bodies below differ only
        // in the core they read.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_workbookCoreProperties, userParams, filterParams);
    }

    static final Map<String, Integer> getTagToViewCountMap_aroundBody42(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Tag counts on the view core for the given filter.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_viewCoreProperties, userParams, filterParams);
    }

    static final Map<String, Integer> getTagToFlowCountMap_aroundBody44(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Tag counts on the flow core for the given filter.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_flowCoreProperties, userParams, filterParams);
    }

    static final Map<String, Integer> getTagToMetricCountMap_aroundBody46(final SearchService service,
            final IAuthenticatedUser user, final FilterParams filterParams, final JoinPoint point) {
        // Tag counts on the metric core for the given filter.
        final ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_metricCoreProperties, userParams, filterParams);
    }

    static final Map<String, Integer> getConnectionTypeToDataSourceCountMap_aroundBody48(final SearchService service, final IAuthenticatedUser user, final FilterParams filterParams,
            final JoinPoint point) {
        // Connection type counts on the unified datasource core, with grouping on datasource id
        // passed to the reader.
        ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getConnectionTypeCountsGroup(service.m_unifiedDatasourceCoreProperties, userParams, filterParams, new ISolrReader.GroupedParams(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName()));
    }

    static final Map<String, Integer> getConnectionTypeToDataConnectionCountMap_aroundBody50(final SearchService service, final IAuthenticatedUser user, final FilterParams filterParams,
            final JoinPoint point) {
        // Connection type counts on the same core with no grouping.
        ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getConnectionTypeCounts(service.m_unifiedDatasourceCoreProperties, userParams, filterParams);
    }

    static final Map<Integer, Integer> getProjectIdToDataConnectionCountMap_aroundBody52(final SearchService service, final IAuthenticatedUser user, final FilterParams filterParams,
            final JoinPoint point) {
        // Project counts on the unified datasource core with no grouping.
        ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getProjectsContentsCounts(service.m_unifiedDatasourceCoreProperties, userParams, filterParams);
    }

    static final Map<String, Integer> getTagToDataConnectionCountMap_aroundBody54(final SearchService service, final IAuthenticatedUser user, final FilterParams filterParams,
            final JoinPoint point) {
        // Tag counts on the unified datasource core with no grouping, unlike
        // getTagToDatasourceCountMap.
        ISolrReader.UserParams userParams = service.createUserParams(user);

        return service.m_solrReader.getTaggedCounts(service.m_unifiedDatasourceCoreProperties, userParams, filterParams);
    }

    static final Map<String, Long> getMaxStatsMap_aroundBody56(final SearchService service, final IAuthenticatedUser user, final FilterParams filterParams, final ContentType contentType, final Collection<String> statParams,
            final JoinPoint point) {
        // UserParams are built before the dispatch, so an unsupported type throws
        // UnsupportedOperationException only after that lookup. For example, WORKBOOK goes to the
        // workbook helper with the user, which may add alert clauses; VIEW is the only branch
        // called without the user.
        ISolrReader.UserParams userParams = service.createUserParams(user);

        if (contentType.equals(ContentType.VIEW))
            return service.getMaxStatsMapForViews(userParams, filterParams, statParams);
        else if (contentType.equals(ContentType.WORKBOOK))
            return service.getMaxStatsMapForWorkbooks(user, userParams, filterParams, statParams);
        else if (contentType.equals(ContentType.DATASOURCE))
            return service.getMaxStatsMapForUnifiedDatasources(user, userParams, filterParams, statParams);
        else if (contentType.equals(ContentType.FLOW))
            return service.getMaxStatsMapForFlows(user, userParams, filterParams, statParams);
        else if (contentType.equals(ContentType.METRIC))
            return service.getMaxStatsMapForMetrics(user, userParams, filterParams, statParams);
        else
            throw new UnsupportedOperationException("Content type " + contentType.toString() + " does not support the getMaxStats operation");
    }

    static final PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections_aroundBody58(final SearchService service, final IAuthenticatedUser user, final FilterParams filterParamsInitial, final List<SortOrderClause> sortOrderClausesInitial, final PagingParams pagingParams,
            final JoinPoint point) {
        // Asks for grouped results, giving one UnifiedDataConnection per datasource id group.
        boolean groupResults = true;

        return service.getUnifiedDataConnections(user, filterParamsInitial, sortOrderClausesInitial, pagingParams, groupResults);
    }

    /**
     * Copies the caller's clauses into a new FilterParams, so neither the is-published clause nor
     * any alert clauses reach the caller's object. A null filter or a null clause list starts from
     * an empty list.
     */
    static final PageOfItems<IDatasource> getDatasources_aroundBody60(final SearchService service, final IAuthenticatedUser user, final FilterParams filterParamsInitial, final List<SortOrderClause> sortOrderClausesInitial, final PagingParams pagingParams,
            final JoinPoint point) {
        // published data sources only (a workbook's embedded ones are no items of the list), as DatasourceSearchService lists them
        final FilterParams filterParams = new FilterParams(filterParamsInitial == null || filterParamsInitial.clauses == null
                ? new ArrayList<>() : new ArrayList<>(filterParamsInitial.clauses));
        filterParams.clauses.add(new FilterClause(PublicField.IS_PUBLISHED.getName(), FilterClause.Operator.EQUALS, "true"));
        // The copy, not filterParamsInitial, receives the alert clauses, and the grouped
        // datasource query runs with it.
        service.addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(user, filterParams, true);
        return service.getDatasourcesGroupedByDatasourceId(user, filterParams, sortOrderClausesInitial, pagingParams);
    }

    static final PageOfItems<IUnifiedDataConnection> getDataConnections_aroundBody62(final SearchService service, final IAuthenticatedUser user, final FilterParams filterParamsInitial, final List<SortOrderClause> sortOrderClausesInitial, final PagingParams pagingParams,
            final JoinPoint point) {
        // Ungrouped, giving one UnifiedDataConnection per unified datasource document.
        boolean groupResults = false;

        return service.getUnifiedDataConnections(user, filterParamsInitial, sortOrderClausesInitial, pagingParams, groupResults);
    }

    /**
     * Builds one static part per aspect-routed method, ajc$tjp_0 through ajc$tjp_31, from each
     * method's name, declaring class, parameter types and names, declared exceptions and return
     * type. Each index must match the wrapper that reads it; for example, getViews reads
     * ajc$tjp_2, so adding or reordering a method means updating both.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("SearchService.java", SearchService.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "syncIndexes", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.asyncjobs.IJobProgressHandler", "processUser:jobProgressHandler", "java.lang.InterruptedException", "com.elverel.domain.search.SyncIndexResult"), 227);
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "rebuildIndexes", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.asyncjobs.IJobProgressHandler", "user:jobProgressHandler", "", "void"), 289);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getViews", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 315);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbooks", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 347);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getFlows", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 376);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 403);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataRoles", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 536);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getLenses", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 603);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjects", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 645);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectsNames", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 688);
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectsContentsCounts", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:projectIds", "", "java.util.Map"), 728);
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectsImmediateChildProjectsCounts", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:projectIds", "", "java.util.Map"), 766);
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectIdToWorkbookCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 799);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectIdToFlowCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 830);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectIdToDataRoleCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 861);
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectIdToLensCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 892);
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectIdToViewCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 923);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectIdToDatasourceCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 954);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectIdToMetricCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 985);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getOwnerNamesWithCounts", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.search.SearchIndexEntityType:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:type:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 1016);
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTagToWorkbookCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 1041);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTagToViewCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 1064);
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTagToFlowCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 1087);
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTagToMetricCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 1110);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConnectionTypeToDataSourceCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 1169);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConnectionTypeToDataConnectionCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 1192);
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjectIdToDataConnectionCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 1215);
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTagToDataConnectionCountMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams", "user:filterParams", "", "java.util.Map"), 1258);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getMaxStatsMap", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:com.elverel.domain.content.ContentType:java.util.Collection", "user:filterParams:contentType:statParams", "", "java.util.Map"), 1281);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasourcesAsUnifiedDataConnections", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParamsInitial:sortOrderClausesInitial:pagingParams", "", "com.elverel.domain.PageOfItems"), 1426);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasources", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParamsInitial:sortOrderClausesInitial:pagingParams", "", "com.elverel.domain.PageOfItems"), 1535);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataConnections", "com.elverel.domain.solr.SearchService",
                        "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:filterParamsInitial:sortOrderClausesInitial:pagingParams", "", "com.elverel.domain.PageOfItems"), 1559);
    }

    /**
     * Generic rethrow. At each call site T is inferred as RuntimeException, so the cast is
     * unchecked and the same throwable, checked or not, is thrown as is. The RuntimeException
     * return type lets callers write throw rethrow$(x), which Java's reachability rules treat as
     * the end of the path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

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

@Service
@UseDelayedInstantiationProxy(justification = "IndexBuilder needs to call into user and content services to retrieve items to index.")
public class SearchService implements ISearchService
{
    private Logger m_logger = LoggerFactory.getLogger(SearchService.class);

    private static final String SEARCH_SERVER_ENABLED = "searchserver.enabled";
    private static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private final ISolrConnection m_connection;
    private final ISolrConnection m_readWriteConnection;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final IGroupService m_groupService;
    private final IndexBuilder m_indexBuilder;
    private final ContentCoreSynchronizer m_contentCoreSynchronizer;
    private final IndexSynchronizer m_indexSynchronizer;
    private final ISolrReader m_solrReader;
    private final ISolrPendingQueueProcessor m_solrPendingQueueProcessor;
    private final IAppConfig m_app;
    private final DocumentIndexerFactory m_indexerFactory;
    private final CorePropertiesFactory m_corePropertiesFactory;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    // Core properties for each of our cores
    private final CoreProperties m_workbookCoreProperties;
    private final CoreProperties m_viewCoreProperties;
    private final CoreProperties m_flowCoreProperties;
    private final CoreProperties m_dataRoleProperties;
    private final CoreProperties m_lensProperties;
    private final CoreProperties m_projectCoreProperties;
    private final CoreProperties m_unifiedDatasourceCoreProperties;
    private final CoreProperties m_systemUserCoreProperties;
    private final CoreProperties m_userCoreProperties;
    private final CoreProperties m_principalsCoreProperties;
    private final CoreProperties m_groupCoreProperties;
    private final CoreProperties m_metricCoreProperties;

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
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static Annotation ajc$anno$32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static Annotation ajc$anno$33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static Annotation ajc$anno$34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static Annotation ajc$anno$35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static Annotation ajc$anno$36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static Annotation ajc$anno$37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static Annotation ajc$anno$38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static Annotation ajc$anno$39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static Annotation ajc$anno$40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static Annotation ajc$anno$41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static Annotation ajc$anno$42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static Annotation ajc$anno$43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static Annotation ajc$anno$44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static Annotation ajc$anno$45;

    static {
        // Static initialization runs before any instance exists, so the ajc$tjp_* fields are set
        // before an instrumented method can read them.
        ajc$preClinit();
    }

    @Autowired
    public SearchService(IAuthorizationService authorizationService,
                         IGroupService groupService,
                         IndexBuilder indexBuilder,
                         IndexSynchronizer indexSynchronizer,
                         ISolrReader solrReader,
                         @Qualifier("readConnection") ISolrConnection connection,
                         @Qualifier("readWriteConnection") ISolrConnection readWriteConnection,
                         ISolrPendingQueueProcessor solrPendingQueueProcessor,
                         IAppConfig app,
                         IUserService userService,
                         ContentCoreSynchronizer contentCoreSynchronizer,
                         CorePropertiesFactory corePropertiesFactory,
                         DocumentIndexerFactory indexerFactory,
                         ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        m_authorizationService = authorizationService;
        m_groupService = groupService;
        m_indexBuilder = indexBuilder;
        m_indexSynchronizer = indexSynchronizer;
        m_solrReader = solrReader;
        m_connection = connection;
        // The read and read-write connections are kept as separate fields so the two beans are not
        // mixed up.
        m_readWriteConnection = readWriteConnection;
        m_solrPendingQueueProcessor = solrPendingQueueProcessor;
        m_app = app;
        m_userService = userService;
        m_contentCoreSynchronizer = contentCoreSynchronizer;
        m_indexerFactory = indexerFactory;
        m_crossSiteQueryHandler = crossSiteQueryHandler;

        // This must be assigned before the getProperties calls below. Moving it after them would
        // make each call dereference a null field.
        m_corePropertiesFactory = corePropertiesFactory;
        // Each core's properties are read once, at construction, and kept in final fields for the
        // life of the service.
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
        try {
            // With two arguments they are passed directly. The four-argument methods below wrap
            // theirs in an Object[] instead.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, processUser, jobProgressHandler);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure state holds the receiver first, then the arguments in declaration order,
            // then the join point last.
            Object[] closureState = new Object[] {this, processUser, jobProgressHandler, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure1(closureState).linkClosureAndJoinPoint(69648);
            // The cached value is read into a local first, so the null check and the later cast
            // use the same reference.
            Annotation annotation = ajc$anno$0;
            // The annotation is looked up only while ajc$anno$0 is still null, so reflection runs
            // once per method in the common case. The field is not volatile and the check is not
            // locked, so two threads making the first call together may both do the lookup, and
            // the last store wins.
            if (annotation == null) {
                // The name and parameter types here must match the declared signature exactly. If
                // the method is renamed or its parameters change without updating this call,
                // getDeclaredMethod throws NoSuchMethodException, and the catch below rethrows it.
                annotation = SearchService.class
                        .getDeclaredMethod("syncIndexes", IAuthenticatedUser.class, IJobProgressHandler.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            // The aspect's Object result is cast back to the declared return type. A result of a
            // different type fails here with ClassCastException, which the catch then rethrows.
            return (SyncIndexResult) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            // Every Throwable ends up here: from building the join point, from the reflective
            // lookup, from the aspect, and from the method body itself. Writing it as a throw
            // statement lets the method compile without a return after the catch.
            throw rethrow$(thrown);
        }
    }

    /**
     * This method is not instrumented and goes straight to the content core synchronizer, so it
     * records no metric under the service.search names.
     */
    public SyncIndexResult syncContentCoreIndex(IAuthenticatedUser processUser, IJobProgressHandler jobProgressHandler) throws InterruptedException {

        // Only a service process user may trigger a content core sync. Any other user gets
        // PermissionDeniedException before the synchronizer is touched. A null processUser fails
        // here with a NullPointerException.
        if (!processUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                            "The user is not permitted to call this method");
        }

        // The synchronizer's SyncIndexResult is returned unchanged.
        return m_contentCoreSynchronizer.synchronize(processUser, jobProgressHandler);
    }

    /**
     * Unlike syncIndexes, this method declares no checked exception, yet any Throwable from the
     * body still passes through rethrow$ below.
     */
    @Instrumented("service.search.rebuildIndexes")
    public void rebuildIndexes(final IAuthenticatedUser user,
                               IJobProgressHandler jobProgressHandler) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, user, jobProgressHandler);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[] {this, user, jobProgressHandler, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint =
                    new SearchService$AjcClosure3(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            if (annotation == null) {
                // The lookup for rebuildIndexes is keyed on the same two parameter types as
                // syncIndexes. Only the method name tells them apart.
                annotation = SearchService.class
                        .getDeclaredMethod("rebuildIndexes", IAuthenticatedUser.class, IJobProgressHandler.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$1 = annotation;
            }
            // rebuildIndexes is void, so the aspect's return value is ignored.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Instrumented("service.search.getViews")
    @SuppressWarnings("unchecked")
    public PageOfItems<IView> getViews(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        try {
            // Four arguments are passed to makeJP as one array, unlike the two-argument methods
            // above.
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
            // The aspect returns Object, so this cast is unchecked. The element type of the page
            // is not verified at runtime, which is what the @SuppressWarnings on the method
            // covers.
            return (PageOfItems<IView>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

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
            // Unchecked cast of the aspect's result, as in getViews.
            return (PageOfItems<IWorkbook>) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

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
            // Unchecked cast of the aspect's result, as in getViews.
            return (PageOfItems<IFlow>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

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
            // Unchecked cast of the aspect's result, as in getViews.
            return (PageOfItems<IMetric>) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                    (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}

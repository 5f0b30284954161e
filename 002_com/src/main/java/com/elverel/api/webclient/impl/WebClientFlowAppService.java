package com.elverel.api.webclient.impl;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.util.SelfServiceSchedulesHelper;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DetailedFlowViewModel;
import com.elverel.api.webclient.viewmodels.FlowListViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.ContentWithRunPermissionListViewModel;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = WebClientFlowAppService.OWNER_TEAM_ALIAS)
@WebClientApiMethodCollection
public class WebClientFlowAppService
{
  public static final String OWNER_TEAM_ALIAS = "prep-integrationstation";

  /**
   * Annotation attributes need compile-time constants, so these names stay static final String
   * literals; turning one into a computed value breaks the annotations that use it.
   */
  private static final String FLOW = "Flow";
  private static final String SOLR = "Solr";

  private static final String FF_MAESTRO_SERVER_V1 = "MaestroServerV1";
  private static final String FF_LINKED_TASKS = "LinkedTaskSchedulingEnabled";
  private static final String FF_FLOW_SUBSCRIPTIONS = "FlowOutputSubscriptionsV1Enabled";
  private final static String SCHEDULED = "SCHEDULED";

  private final Logger m_logger = LoggerFactory.getLogger(WebClientFlowAppService.class);
  private final ISessionService m_sessionService;
  private final ISiteService m_siteService;
  private final ISiteSettingsService m_siteSettingsService;
  private final IAppConfig m_app;
  private final ITimeZoneService m_timeZoneService;
  private final IAuthorizationService m_authorizationService;
  private final IFlowService m_flowService;
  private final ISchedulingService m_schedulingService;
  private final IUserService m_userService;
  private final WebClientCommon m_webClientCommon;
  private final IDataConnectionService m_dataConnectionService;
  private final IDataQualityService m_dataQualityService;
  private final IExtractEncryptionApiService m_extractEncryptionApiService;
  private final IAdminService m_adminService;
  private final IFlowDraftService m_flowDraftService;
  private final boolean m_isFlowThumbnailsEnabled;
  private final boolean m_adminSelfServiceSchedulesEnabled;
  private final IFeatureActivationService m_featureActivationService;
  private final SelfServiceSchedulesHelper m_selfServiceSchedulesHelper;
  private final ILinkedTaskService m_linkedTaskService;
  private final FlowDataConnectionViewModelAdapter m_flowDataConnectionViewModelAdapter;
  private final FlowViewModelFactory m_flowViewModelFactory;
  private final IFlowParameterService m_flowParameterService;
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

  // Join point descriptors and cached @Instrumented annotations for the woven methods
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

  static
  {
    // Runs once when the class loads, before any instance can reach the join point descriptors
    // used in the remoted methods.
    ajc$preClinit();
  }

  @Autowired
  public WebClientFlowAppService(IAppConfig app,
                                 IFlowService flowService,
                                 ITimeZoneService timeZoneService,
                                 IAuthorizationService authorizationService,
                                 ISchedulingService schedulingService,
                                 ISessionService sessionService,
                                 ISiteService siteService,
                                 ISiteSettingsService siteSettingsService,
                                 IUserService userService,
                                 WebClientCommon webClientCommon,
                                 IDataConnectionService dataConnectionService,
                                 IDataQualityService dataQualityService,
                                 IExtractEncryptionApiService extractEncryptionApiService,
                                 IAdminService adminService,
                                 IFlowDraftService flowDraftService,
                                 IFeatureActivationService featureActivationService,
                                 SelfServiceSchedulesHelper selfServiceSchedulesHelper,
                                 ILinkedTaskService linkedTaskService,
                                 FlowDataConnectionViewModelAdapter flowDataConnectionViewModelAdapter,
                                 IFlowParameterService flowParameterService,
                                 ICrossSiteQueryHandler crossSiteQueryHandler)
  {
    m_app = app;
    m_timeZoneService = timeZoneService;
    m_authorizationService = authorizationService;
    m_flowService = flowService;
    m_schedulingService = schedulingService;
    m_sessionService = sessionService;
    m_siteService = siteService;
    m_siteSettingsService = siteSettingsService;
    m_userService = userService;
    m_webClientCommon = webClientCommon;
    m_dataConnectionService = dataConnectionService;
    // Both settings are read once here into final fields. Later changes to the app config do not
    // reach an existing instance.
    m_isFlowThumbnailsEnabled = m_app.getBool("features.FlowThumbnails");
    m_dataQualityService = dataQualityService;
    m_extractEncryptionApiService = extractEncryptionApiService;
    m_adminService = adminService;
    m_adminSelfServiceSchedulesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "features.AdminSelfServiceSchedules");
    m_flowDraftService = flowDraftService;
    m_selfServiceSchedulesHelper = selfServiceSchedulesHelper;
    m_featureActivationService = featureActivationService;
    m_linkedTaskService = linkedTaskService;
    m_flowDataConnectionViewModelAdapter = flowDataConnectionViewModelAdapter;
    m_flowParameterService = flowParameterService;
    // This must come after the service fields it reads are assigned. Moved earlier, the factory
    // would receive null for those services.
    m_flowViewModelFactory = new FlowViewModelFactory(m_featureActivationService,
                                                      m_flowService,
                                                      m_dataQualityService,
                                                      m_userService,
                                                      m_flowDraftService,
                                                      m_flowParameterService);
    m_crossSiteQueryHandler = crossSiteQueryHandler;
  }

  @ApiRegistry(
    teamAlias = OWNER_TEAM_ALIAS,
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = SOLR,
    supports = FLOW)
  @RemotedMethod(featureFlag = FF_MAESTRO_SERVER_V1)
  @Instrumented("api.webClient.getFlows")
  public FlowListViewModel getFlows(IAuthenticatedUser currentUser,
                                    @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                    @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
                                    @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
  {
    // The actual body runs through the instrumentation aspect's around advice
    try {
      Object[] arguments = new Object[] {currentUser, pagingParams, filterParams, sortOrderClauses};
      // The join point carries the same arguments the caller passed, so the aspect sees the call
      // unchanged.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, arguments);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureState = new Object[] {this, currentUser, pagingParams, filterParams, sortOrderClauses, joinPoint};
      // The closure receives the target first, then the arguments in declared order, then the join
      // point. Keep this array in step with the parameter list when a parameter is added or
      // removed.
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure1(closureState)
        .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$0;
      // The annotation is looked up by reflection only on the first call and kept in the static
      // field. Concurrent first calls may each do the lookup, and they store an equal annotation.
      if (annotation == null) {
        // The name and parameter types here must match this method's signature exactly. A mismatch
        // raises NoSuchMethodException on the first call, which the catch below passes to
        // rethrow$.
        annotation = WebClientFlowAppService.class
          .getDeclaredMethod("getFlows", IAuthenticatedUser.class, PagingParams.class, FilterParams.class, List.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$0 = annotation;
      }
      // The around advice returns Object. The cast fails with ClassCastException if the advice
      // returns anything but a FlowListViewModel.
      return (FlowListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    } catch (Throwable thrown) {
      // Every Throwable ends here, whether from the reflection lookup, the advice or the method
      // itself.
      throw rethrow$(thrown);
    }
  }

  /**
   * Returns the ids in flowIds that are also among the user's favorites, as strings. Input order
   * is lost, and duplicate ids collapse to one entry.
   */
  private Set<String> getFavoriteFlowIds(IAuthenticatedUser currentUser, List<Integer> flowIds) {
    Set<String> favoriteFlowsId = new HashSet<>();
    // Fetches all of the user's favorite flow ids once, so the filter below costs one set lookup
    // per id instead of one service call per id.
    Set<Integer> favoriteFlowsIdFull = this.m_flowService.getFavoriteFlowIds(currentUser);
    // An empty flowIds gives an empty set. A null flowIds throws NullPointerException.
    favoriteFlowsId.addAll(flowIds.stream().filter(id -> favoriteFlowsIdFull.contains(id)).map(id -> String.valueOf(id)).collect(Collectors.toSet()));
    return favoriteFlowsId;
  }

  @ApiRegistry(
    teamAlias = OWNER_TEAM_ALIAS,
    supports = FLOW,
    dependencies = SOLR)
  @RemotedMethod(featureFlag = FF_LINKED_TASKS)
  @Instrumented(value = "api.webClient.getFlowsWithRunPermissions")
  public ContentWithRunPermissionListViewModel getFlowsWithRunPermissions(IAuthenticatedUser currentUser,
                                                                          @PayloadParameter(value = "page",
                                                                                            required = false) PagingParams pagingParams,
                                                                          @PayloadParameter(value = "filter",
                                                                                            required = false) FilterParams filterParams,
                                                                          @PayloadParameter(value = "order",
                                                                                            required = false) List<SortOrderClause> sortOrderClauses)
  {
    try {
      Object[] arguments = new Object[] {currentUser, pagingParams, filterParams, sortOrderClauses};
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, arguments);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureState = new Object[] {this, currentUser, pagingParams, filterParams, sortOrderClauses, joinPoint};
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure3(closureState)
        .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$1;
      if (annotation == null) {
        // The parameter types must match the signature above exactly, or the first call fails.
        annotation = WebClientFlowAppService.class
          .getDeclaredMethod("getFlowsWithRunPermissions", IAuthenticatedUser.class, PagingParams.class,
                             FilterParams.class, List.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$1 = annotation;
      }
      return (ContentWithRunPermissionListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                                                                                  (Instrumented) annotation);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }


  @ApiRegistry(
    teamAlias = OWNER_TEAM_ALIAS,
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = SOLR,
    supports = FLOW)
  @RemotedMethod(featureFlag = FF_MAESTRO_SERVER_V1)
  @Instrumented("api.webClient.getFlow")
  public DetailedFlowViewModel getFlow(IAuthenticatedUser currentUser,
                                       @PayloadParameter(value = "id", required = true) String targetId)
  {
    try {
      // With two arguments, the Factory.makeJP overload takes them directly, so no argument array
      // is built. The closure state still lists the target, currentUser, targetId and the join
      // point in that order.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, currentUser, targetId);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureState = new Object[] {this, currentUser, targetId, joinPoint};
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure5(closureState)
        .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$2;
      if (annotation == null) {
        // The lookup key is "getFlow" with (IAuthenticatedUser, String). Renaming the method or
        // changing its parameters needs the same change here.
        annotation = WebClientFlowAppService.class
          .getDeclaredMethod("getFlow", IAuthenticatedUser.class, String.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$2 = annotation;
      }
      return (DetailedFlowViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Unlike the read methods, this one declares no SOLR dependency.
   */
  @ApiRegistry(
    teamAlias = OWNER_TEAM_ALIAS,
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    supports = FLOW)
  @RemotedMethod(featureFlag = FF_MAESTRO_SERVER_V1)
  @Instrumented("api.webClient.setFlowsOwner")
  public BatchedVoidActionResultViewModel setFlowsOwner(IAuthenticatedUser currentUser,
                                                        @PayloadParameter(value = "ownerId", required = true) String ownerId,
                                                        @PayloadParameter(value = "ids", required = true) List<String> ids)
  {
    try {
      Object[] arguments = new Object[] {currentUser, ownerId, ids};
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, arguments);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      // The order is the target, currentUser, ownerId, ids, then the join point. It must follow
      // the parameter order of setFlowsOwner.
      Object[] closureState = new Object[] {this, currentUser, ownerId, ids, joinPoint};
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure7(closureState)
        .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$3;
      if (annotation == null) {
        // The parameter types must match setFlowsOwner exactly. List.class stands for List<String>
        // because generic types are erased at runtime.
        annotation = WebClientFlowAppService.class
          .getDeclaredMethod("setFlowsOwner", IAuthenticatedUser.class, String.class, List.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$3 = annotation;
      }
      return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                                                                             (Instrumented) annotation);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }


}

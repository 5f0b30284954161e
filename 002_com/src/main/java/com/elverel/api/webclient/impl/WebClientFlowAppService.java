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
import com.elverel.api.webclient.impl.flows.WebClientFlowViewModelFormatter;
import com.elverel.api.webclient.viewmodels.FlowInputStepListViewModel;
import com.elverel.api.webclient.viewmodels.FlowInputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepListViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunListViewModel;
import com.elverel.api.webclient.viewmodels.FlowOutputStepViewModel;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.content.flows.IFlowInputStep;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.parameters.IFlowParameter;
import java.util.ArrayList;
import java.util.Map;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.api.webclient.TaskType;
import com.elverel.api.webclient.viewmodels.FlowOutputStepRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterRunViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskViewModel;
import com.elverel.api.webclient.viewmodels.ScheduleViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionViewModel;
import com.elverel.api.webclient.viewmodels.DatasourceNameViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.backgroundjobs.IScheduleWithTaskCount;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.flows.IFlowOutputStepRun;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.parameters.IFlowRunSpecParameter;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.apache.commons.lang3.tuple.ImmutablePair;
import com.elverel.api.webclient.impl.flows.WebClientRunFlowTasksListBuilder;
import com.elverel.api.webclient.impl.flows.WebClientServerRunFlowTasksListBuilder;
import com.elverel.api.webclient.impl.flows.WebClientSiteRunFlowTasksListBuilder;
import com.elverel.api.webclient.viewmodels.FlowParameterParamsViewModel;
import com.elverel.api.webclient.viewmodels.FlowRunSpecOutputStepViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.RunFlowTaskListViewModel;
import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowDetailsViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowMetadataViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowViewModel;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowDetailsParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowMetadataParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.LinkedTaskFlowListItemViewModel;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import java.util.Collection;
import com.elverel.api.shared.impl.DomainObjects;
import com.elverel.api.webclient.viewmodels.TaskViewModel;
import com.elverel.domain.linkedtasks.ILinkedTaskJob;
import java.util.EnumSet;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.domain.content.flows.FlowRunSpecOutputStepParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.linkedtasks.ILinkedTask;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.ContentVersionListViewModel;
import com.elverel.api.webclient.viewmodels.FlowVersionViewModel;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.utils.Pair;
import java.util.function.Function;
import com.elverel.api.util.ContentVersionUtils;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoListViewModel;
import com.elverel.api.webclient.viewmodels.KeychainViewModel;
import com.elverel.api.webclient.viewmodels.SubscriptionFlowInfoViewModel;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.flows.RunFlowParams;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.site.ISite;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.util.LinkHelper;
import com.elverel.api.webclient.viewmodels.FlowDraftViewModel;
import com.elverel.api.webclient.viewmodels.FlowParameterViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.linkedTasks.ContentWithRunPermissionViewModel;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.search.ISearchServiceItem;
import java.util.Optional;
import org.apache.commons.lang.StringUtils;
import com.elverel.domain.backgroundjobs.ScheduleAttributes;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.site.errorcodes.SiteErrorCode;

@ApiRegistry(teamAlias = WebClientFlowAppService.OWNER_TEAM_ALIAS)
@WebClientApiMethodCollection
public class WebClientFlowAppService
{
  public static final String OWNER_TEAM_ALIAS = "prep-integrationstation";

  private static final String FLOW = "Flow";

  private static final String SOLR = "Solr";

  private static final String FF_MAESTRO_SERVER_V1 = "MaestroServerV1";

  private static final String FF_LINKED_TASKS = "LinkedTaskSchedulingEnabled";

  private static final String FF_FLOW_SUBSCRIPTIONS = "FlowOutputSubscriptionsV1Enabled";

  private final static String SCHEDULED = "SCHEDULED";

  /**
   * Used by the run-task listing helpers to log page contents, count adjustments and permission
   * refusals.
   */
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

  /**
   * Shared web client helper used for user, project, container and datasource view models,
   * favorites filter rewriting and keychain attributes; its static runForEach* methods also drive
   * the batch task operations.
   */
  private final WebClientCommon m_webClientCommon;

  private final IDataConnectionService m_dataConnectionService;

  private final IDataQualityService m_dataQualityService;

  private final IExtractEncryptionApiService m_extractEncryptionApiService;

  private final IAdminService m_adminService;

  private final IFlowDraftService m_flowDraftService;

  /**
   * Read once in the constructor from the "features.FlowThumbnails" config key, so this instance
   * keeps the value it saw at construction; getFlow passes it to LinkHelper when building the
   * thumbnail URL.
   */
  private final boolean m_isFlowThumbnailsEnabled;

  /**
   * Read once in the constructor; passed into every ScheduleViewModel and into both run-task list
   * builders, so schedules are shaped the same way in every listing.
   */
  private final boolean m_adminSelfServiceSchedulesEnabled;

  private final IFeatureActivationService m_featureActivationService;

  /**
   * Turns a SelfServiceScheduleViewModel into ScheduleAttributes for a FLOW schedule before the
   * scheduling service creates it.
   */
  private final SelfServiceSchedulesHelper m_selfServiceSchedulesHelper;

  private final ILinkedTaskService m_linkedTaskService;

  /**
   * Builds data connection and datasource view models for sets of output steps and the filter used
   * to load data connections by id.
   */
  private final FlowDataConnectionViewModelAdapter m_flowDataConnectionViewModelAdapter;

  /**
   * Not injected: the constructor builds it from six of the injected services, so it shares their
   * instances.
   */
  private final FlowViewModelFactory m_flowViewModelFactory;

  private final IFlowParameterService m_flowParameterService;

  /**
   * Used only by getRunFlowTasksForServer, whose builder must read tasks across sites.
   */
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

  /**
   * Spring constructor injection. Every final field is assigned exactly once here; two of them are
   * derived from configuration instead of being passed in.
   */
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
    // Must come after m_app is assigned above, because it reads the config through the field; Java
    // rejects reading a blank final field before its assignment.
    m_isFlowThumbnailsEnabled = m_app.getBool("features.FlowThumbnails");
    m_dataQualityService = dataQualityService;
    m_extractEncryptionApiService = extractEncryptionApiService;
    m_adminService = adminService;
    // FeatureFlags.isFeatureFlagSet reads the same config object; the result stays fixed for this
    // instance.
    m_adminSelfServiceSchedulesEnabled = FeatureFlags.isFeatureFlagSet(m_app, "features.AdminSelfServiceSchedules");
    m_flowDraftService = flowDraftService;
    m_selfServiceSchedulesHelper = selfServiceSchedulesHelper;
    m_featureActivationService = featureActivationService;
    m_linkedTaskService = linkedTaskService;
    m_flowDataConnectionViewModelAdapter = flowDataConnectionViewModelAdapter;
    m_flowParameterService = flowParameterService;
    // Built last among the services it needs: every field passed here has already been assigned,
    // which Java requires for blank final fields read in the constructor.
    m_flowViewModelFactory = new FlowViewModelFactory(m_featureActivationService,
                                                      m_flowService,
                                                      m_dataQualityService,
                                                      m_userService,
                                                      m_flowDraftService,
                                                      m_flowParameterService);
    m_crossSiteQueryHandler = crossSiteQueryHandler;
  }

  /**
   * Lists flows for the calling user, one page at a time; paging, filter and sort are all
   * optional. The call is handed to the instrumentation aspect, which receives a closure holding
   * this instance, the arguments and the join point, and the result it returns is cast to the
   * declared type.
   */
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
      // Argument array for the join point; its order must match the parameter order recorded for
      // ajc$tjp_0 in ajc$preClinit.
      Object[] arguments = new Object[] {currentUser, pagingParams, filterParams, sortOrderClauses};
      // ajc$tjp_0 is set by ajc$preClinit in the static initializer, so it is ready before any
      // instance can call this.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, arguments);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      // Closure state starts with this instance and ends with the join point, with the call
      // arguments in between in declaration order.
      Object[] closureState = new Object[] {this, currentUser, pagingParams, filterParams, sortOrderClauses, joinPoint};
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure1(closureState)
        .linkClosureAndJoinPoint(69648);
      // The @Instrumented annotation is looked up once by reflection and kept in a static field;
      // later calls skip the lookup. If two first calls race, each stores the annotation read from
      // the same method.
      Annotation annotation = ajc$anno$0;
      if (annotation == null) {
        // The parameter classes must match this method's signature exactly, or getDeclaredMethod
        // throws NoSuchMethodException, which the catch below rethrows unchanged.
        annotation = WebClientFlowAppService.class
          .getDeclaredMethod("getFlows", IAuthenticatedUser.class, PagingParams.class, FilterParams.class, List.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$0 = annotation;
      }
      // Whatever the aspect returns is cast here; a value of another type would fail with
      // ClassCastException.
      return (FlowListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    } catch (Throwable thrown) {
      // Any throwable, checked ones included, leaves the method unchanged through rethrow$, so
      // callers see the original exception type.
      throw rethrow$(thrown);
    }
  }

  /**
   * Fetches all favorite flow ids of the user and keeps only those in flowIds, as strings.
   * Example: flowIds [3, 7, 9] and favorites {7, 12} give {"7"}. An empty flowIds still makes the
   * service call and returns an empty set.
   */
  private Set<String> getFavoriteFlowIds(IAuthenticatedUser currentUser, List<Integer> flowIds) {
    Set<String> favoriteFlowsId = new HashSet<>();
    Set<Integer> favoriteFlowsIdFull = this.m_flowService.getFavoriteFlowIds(currentUser);
    // The ids are turned into strings so the set can be compared with the string ids the view
    // models and payloads use.
    favoriteFlowsId.addAll(flowIds.stream().filter(id -> favoriteFlowsIdFull.contains(id)).map(id -> String.valueOf(id)).collect(Collectors.toSet()));
    return favoriteFlowsId;
  }

  /**
   * Lists flows with a flag per flow telling whether the user may run it; exposed only when the
   * linked task scheduling flag is on. Same aspect hand-off as getFlows, using the second
   * descriptor and cached annotation slot.
   */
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
        // Parameter classes must stay in step with the method signature and with the signature
        // strings for ajc$tjp_1 in ajc$preClinit.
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


  /**
   * Returns one flow's detail view for the id given in the payload. With only two arguments, the
   * join point is built with the Factory.makeJP overload that takes them directly instead of an
   * array.
   */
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
      // Two-argument overload of makeJP; the closure below still holds the same values plus the
      // join point.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, currentUser, targetId);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      Object[] closureState = new Object[] {this, currentUser, targetId, joinPoint};
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure5(closureState)
        .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$2;
      if (annotation == null) {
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
   * Gives each flow in ids a new owner; one id failing is reported in the batched result rather
   * than stopping the others, as ForEachTargetById collects per-id outcomes.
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
      Object[] closureState = new Object[] {this, currentUser, ownerId, ids, joinPoint};
      ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure7(closureState)
        .linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$3;
      if (annotation == null) {
        annotation = WebClientFlowAppService.class
          .getDeclaredMethod("setFlowsOwner", IAuthenticatedUser.class, String.class, List.class)
          .getAnnotation(Instrumented.class);
        ajc$anno$3 = annotation;
      }
      // The batched result carries the per-id outcomes of the owner change.
      return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint,
                                                                             (Instrumented) annotation);
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  // Join point descriptors and cached @Instrumented annotations for the woven methods
  private static JoinPoint.StaticPart ajc$tjp_0;

  private static Annotation ajc$anno$0;

  private static JoinPoint.StaticPart ajc$tjp_1;

  private static Annotation ajc$anno$1;

  private static JoinPoint.StaticPart ajc$tjp_2;

  private static Annotation ajc$anno$2;

  private static JoinPoint.StaticPart ajc$tjp_3;

  private static Annotation ajc$anno$3;

  /**
   * Descriptor and annotation slots 4 to 11 serve the wrappers below moveFlowsToProject, each of
   * which builds its own arrays element by element.
   */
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

  static {
    // Runs when the class is loaded, so every join point descriptor exists before any wrapper can
    // call Factory.makeJP with it.
    ajc$preClinit();
  }

    // Join point descriptors of the woven methods of this class, created once when the class loads.
    private static void ajc$preClinit() {
        // One Factory for the whole class, tied to its source file name and Class object; each
        // descriptor below is built from it.
        final Factory factory = new Factory("WebClientFlowAppService.java", WebClientFlowAppService.class);
        // Each signature lists the method name, the declaring class, the colon-separated parameter
        // types and names and the return type; these strings have to match the Java declaration
        // they describe, so renaming a method or a parameter means editing them too.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlows",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.webclient.PagingParams:com.elverel.api.webclient.FilterParams:java.util.List",
                "currentUser:pagingParams:filterParams:sortOrderClauses", "", "com.elverel.api.webclient.viewmodels.FlowListViewModel"), 292);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowsWithRunPermissions",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.webclient.PagingParams:com.elverel.api.webclient.FilterParams:java.util.List",
                "currentUser:pagingParams:filterParams:sortOrderClauses", "", "com.elverel.api.webclient.viewmodels.linkedTasks.ContentWithRunPermissionListViewModel"), 352);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlow",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "currentUser:targetId", "", "com.elverel.api.webclient.viewmodels.DetailedFlowViewModel"), 392);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setFlowsOwner",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.util.List",
                "currentUser:ownerId:ids", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 429);
        // Parameter names here are the wrapper's own (initiator, destProjectId, flowIds), not the
        // ones the body method uses.
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "moveFlowsToProject",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.util.List",
                "initiator:destProjectId:flowIds", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 558);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setFlowDescription",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "initiator:flowId:description", "", "void"), 614);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowActions",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "initiator:flowId", "", "java.util.Map"), 656);
        // The three-argument signature matches performExtractEncryptionActionOnFlows: a user, the
        // list of flow ids and the encryption action string.
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "performExtractEncryptionActionOnFlows",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List:java.lang.String",
                "initiator:flowIds:encryptExtracts", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 693);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowInputSteps",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "initiator:flowId", "", "com.elverel.api.webclient.viewmodels.FlowInputStepListViewModel"), 733);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowOutputSteps",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.LocalizationInfo:java.lang.String",
                "initiator:requestedLocale:flowId", "", "com.elverel.api.webclient.viewmodels.FlowOutputStepListViewModel"), 799);
        // deleteFlows takes only the user and the list of ids, hence two parameter types.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteFlows",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List",
                "initiator:flowsToDelete", "", "com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel"), 853);
        // The longest signature: five parameters, including the localization info that the web
        // client supplies without a payload name.
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlowOutputStepRuns",
                "com.elverel.api.webclient.impl.WebClientFlowAppService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.LocalizationInfo:com.elverel.api.webclient.FilterParams:java.util.List:com.elverel.api.webclient.PagingParams",
                "p_user:requestedLocalizationInfo:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.api.webclient.viewmodels.FlowOutputStepRunListViewModel"), 886);
    }

    /**
     * Move flows to project
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.moveFlowsToProject")
    public BatchedVoidActionResultViewModel moveFlowsToProject(IAuthenticatedUser initiator, @PayloadParameter(value = "projectId", required = true) String destProjectId, @PayloadParameter(value = "ids", required = true) List<String> flowIds) {
        // Moves each flow in flowIds into the project given by destProjectId; the work goes
        // through the aspect with descriptor 4 and annotation slot 4.
        try {
            Object[] args = new Object[3];
            args[0] = initiator;
            args[1] = destProjectId;
            args[2] = flowIds;
            // Join point built from the argument array in declaration order: initiator,
            // destProjectId, flowIds.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = destProjectId;
            closureState[3] = flowIds;
            closureState[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure9(closureState)
                    .linkClosureAndJoinPoint(69648);
            // The annotation is looked up once and cached
            Annotation annotation = ajc$anno$4;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("moveFlowsToProject", IAuthenticatedUser.class, String.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$4 = annotation;
            }
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    
    /**
     * Sets the description for a flow
     *
     * @param initiator Main user in current request
     * @param flowId Id of flow being edited
     * @param description New flow description
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.setFlowDescription")
    public void setFlowDescription(IAuthenticatedUser initiator, @PayloadParameter(value = "id", required = true) String flowId, @PayloadParameter(value = "description", required = false) String description) {
        // Sets one flow's description; description is optional in the payload. Handed to the
        // aspect with descriptor 5; nothing is returned to the client.
        try {
            Object[] args = new Object[3];
            args[0] = initiator;
            args[1] = flowId;
            args[2] = description;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowId;
            closureState[3] = description;
            closureState[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure11(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$5;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("setFlowDescription", IAuthenticatedUser.class, String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$5 = annotation;
            }
            // The aspect's return value is ignored because the method is void.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    
    /**
     * Retrieve actions supported on a flow
     *
     * @return Map keyed by action name, containing boolean action supported
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod
    @Instrumented("api.webClient.getFlowActions")
    @SuppressWarnings("unchecked")
    public Map<String, Boolean> getFlowActions(IAuthenticatedUser initiator, @PayloadParameter(value = "id") String flowId) {
        // Returns which content actions are available on one flow, keyed by action name. This
        // remoted method has no feature flag, unlike its neighbours.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, initiator, flowId);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowId;
            closureState[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure13(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$6;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("getFlowActions", IAuthenticatedUser.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$6 = annotation;
            }
            // Unchecked cast, covered by the @SuppressWarnings on the method; the body builds a
            // HashMap of String to Boolean.
            return (Map<String, Boolean>) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    
    /**
     * Applies an extract encryption action to the given flows.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.performExtractEncryptionActionOnFlows")
    public BatchedVoidActionResultViewModel performExtractEncryptionActionOnFlows(IAuthenticatedUser initiator, @PayloadParameter("ids") List<String> flowIds, @PayloadParameter("type") String encryptExtracts) {
        // Applies one extract encryption action, named by the "type" payload field, to every flow
        // in ids; both payload fields use the short @PayloadParameter form.
        try {
            Object[] args = new Object[3];
            args[0] = initiator;
            args[1] = flowIds;
            args[2] = encryptExtracts;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowIds;
            closureState[3] = encryptExtracts;
            closureState[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure15(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$7;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("performExtractEncryptionActionOnFlows", IAuthenticatedUser.class,
                        List.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$7 = annotation;
            }
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    
    /**
     * Retrieve a list of input steps of a flow.
     *
     * @return FlowInputStepListViewModel wrapping the flowInputSteps
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.getFlowInputSteps")
    public FlowInputStepListViewModel getFlowInputSteps(IAuthenticatedUser initiator, @PayloadParameter(value = "flowId", required = true) String flowId) {
        // Returns the input steps of the flow named by flowId, wrapped in a list view model;
        // descriptor 8 is used for the join point.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, initiator, flowId);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowId;
            closureState[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure17(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$8;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("getFlowInputSteps", IAuthenticatedUser.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$8 = annotation;
            }
            return (FlowInputStepListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    
    /**
     * Convert the list of flow input steps to a view model representation.
     *
     * @param flowInputStepList
     * @return List<FlowInputStepViewModel>
     */
    private List<FlowInputStepViewModel> convertToFlowInputStepViewModel(List<IFlowInputStep> flowInputStepList) {
        // Builds one view model per input step, in the order given, with all ids as strings. An
        // empty list gives an empty result.
        List<FlowInputStepViewModel> parsedFlowInputSteps = new ArrayList<FlowInputStepViewModel>();
        
        for (IFlowInputStep flowInputStep : flowInputStepList) {
            // A null data connection id becomes the empty string, so the view model never holds
            // the text "null". Example: id 42 gives "42"; null gives "".
            String dataConnectionId = String.valueOf(flowInputStep.getDataConnectionId() == null ? "" : flowInputStep.getDataConnectionId());
            FlowInputStepViewModel inputStepViewModel = new FlowInputStepViewModel(
                    Integer.toString(flowInputStep.getId()),
                    flowInputStep.getName(),
                    Integer.toString(flowInputStep.getFlowId()),
                    dataConnectionId);
            
            parsedFlowInputSteps.add(inputStepViewModel);
        }
        
        return parsedFlowInputSteps;
    }

    
    /**
     * Retrieve a list of output steps of a flow.
     *
     * @return FlowOutputStepListViewModel wrapping the flowOutputSteps
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.getFlowOutputSteps")
    public FlowOutputStepListViewModel getFlowOutputSteps(IAuthenticatedUser initiator, LocalizationInfo requestedLocale, @PayloadParameter(value = "flowId", required = true) String flowId) {
        // Returns the output steps of a flow with their parameters, data connections, project
        // names and datasource names; requestedLocale comes from the request and is not a payload
        // field.
        try {
            Object[] args = new Object[3];
            args[0] = initiator;
            args[1] = requestedLocale;
            args[2] = flowId;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[5];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = requestedLocale;
            closureState[3] = flowId;
            closureState[4] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure19(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$9;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("getFlowOutputSteps", IAuthenticatedUser.class, LocalizationInfo.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$9 = annotation;
            }
            return (FlowOutputStepListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    
    /**
     * Convert the list of flow output steps to a view model representation.
     *
     * @param initiator
     * @param flowOutputStepList
     * @return List<FlowOutputStepViewModel>
     */
    private List<FlowOutputStepViewModel> convertToFlowOutputStepViewModel(IAuthenticatedUser initiator, List<IFlowOutputStep> flowOutputStepList, Map<Integer, List<IFlowParameter>> flowOutputStepsParameters) {
        // Delegates to the formatter with this service's data connection service;
        // flowOutputStepsParameters maps output step id to its parameters and may be empty.
        return WebClientFlowViewModelFormatter.convertToFlowOutputStepViewModel(m_dataConnectionService, initiator, flowOutputStepList, flowOutputStepsParameters);
    }

    
    /**
     * Deletes the given flows.
     *
     * @return BatchedVoidActionResultViewModel with the deleted and the failed ids
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.deleteFlows")
    public BatchedVoidActionResultViewModel deleteFlows(IAuthenticatedUser initiator, @PayloadParameter(value = "ids", required = true) List<String> flowsToDelete) {
        // Deletes each flow in flowsToDelete; per-id failures are reported in the batched result.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, initiator, flowsToDelete);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[4];
            closureState[0] = this;
            closureState[1] = initiator;
            closureState[2] = flowsToDelete;
            closureState[3] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure21(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$10;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("deleteFlows", IAuthenticatedUser.class, List.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$10 = annotation;
            }
            return (BatchedVoidActionResultViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    
    /**
     * Retrieve a list of Flow Output Step Runs
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = {"Flow"})
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.getFlowOutputStepRuns")
    public FlowOutputStepRunListViewModel getFlowOutputStepRuns(IAuthenticatedUser p_user, LocalizationInfo requestedLocalizationInfo, @PayloadParameter(value = "filter", required = false) FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses, @PayloadParameter(value = "page", required = false) PagingParams pagingParams) {
        // Lists flow output step runs for a filter, sort order and page; the closure state holds
        // seven values, the five arguments bracketed by this and the join point.
        try {
            Object[] args = new Object[5];
            args[0] = p_user;
            args[1] = requestedLocalizationInfo;
            args[2] = filterParams;
            args[3] = sortOrderClauses;
            args[4] = pagingParams;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureState = new Object[7];
            closureState[0] = this;
            closureState[1] = p_user;
            closureState[2] = requestedLocalizationInfo;
            closureState[3] = filterParams;
            closureState[4] = sortOrderClauses;
            closureState[5] = pagingParams;
            closureState[6] = joinPoint;
            ProceedingJoinPoint proceedingJoinPoint = new WebClientFlowAppService$AjcClosure23(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = WebClientFlowAppService.class
                        .getDeclaredMethod("getFlowOutputStepRuns", IAuthenticatedUser.class, LocalizationInfo.class,
                        FilterParams.class, List.class, PagingParams.class).getAnnotation(Instrumented.class);
                ajc$anno$11 = annotation;
            }
            return (FlowOutputStepRunListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Returns the latest output step runs of one flow, shaped like the paged listing. Unlike the
     * wrappers above, it calls its body method directly and passes null as the join point.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Flow")
    @RemotedMethod(featureFlag="MaestroServerV1")
    @Instrumented("api.webClient.getMostRecentFlowOutputStepRun")
    public FlowOutputStepRunListViewModel getMostRecentFlowOutputStepRun(
        IAuthenticatedUser user,
        LocalizationInfo effectiveLocalization,
        @PayloadParameter(value = "flowId", required = true) String flowId,
        @PayloadParameter(value = "completedRunsOnly", required = true) boolean completedRunsOnly
    )
    {
        return getMostRecentFlowOutputStepRun_aroundBody24(this, user, effectiveLocalization, flowId, completedRunsOnly, null);
    }

    /**
     * Reads the most recent output step runs for the single flow id, wraps them as one complete
     * page and reuses the paged converter, so both endpoints return the same shape.
     */
    static final FlowOutputStepRunListViewModel getMostRecentFlowOutputStepRun_aroundBody24(WebClientFlowAppService self, IAuthenticatedUser user, LocalizationInfo effectiveLocalization, String flowId, boolean completedRunsOnly, JoinPoint joinPoint) {
        // The string id is parsed here; the rest of the method works with the int.
        int flowIdInt = UtilMethods.fromString(flowId);
        // Only this one flow is queried; the runs are wrapped as a single page whose total is its
        // size.
        List<IFlowOutputStepRun> flowOutputStepRuns = self.m_flowService.getMostRecentFlowOutputStepRunsForFlows(user,
                Collections.singletonList(flowIdInt), completedRunsOnly, false);
        // The total is the number of runs returned and moreItems is false. Example: 4 runs give
        // totalCount 4 and no further pages.
        PageOfItems<IFlowOutputStepRun> outputStepRunsPage = new PageOfItems<>(flowOutputStepRuns,
                flowOutputStepRuns.size(), false);

        return self.convertFlowOutputStepRunsToViewModel(user, outputStepRunsPage, effectiveLocalization);
    }



    /**
     * Converts a page of output step runs into one list view model: each run with its parameter
     * values, the distinct flow runs, the run-flow tasks that started them with status and last
     * success time, the schedules of those tasks, the distinct output steps, and the data
     * connections and datasources they use. All lookups except the run specs run as the service
     * process user of the caller's site.
     */
    private FlowOutputStepRunListViewModel convertFlowOutputStepRunsToViewModel(IAuthenticatedUser user,
                                                                                PageOfItems<IFlowOutputStepRun> flowOutputStepRunsPage,
                                                                                LocalizationInfo effectiveLocalization)
    {
        // An empty page returns only the counts; every list in the result is null rather than
        // empty.
        if (flowOutputStepRunsPage.itemsInPage.size() == 0)
        {
            return new FlowOutputStepRunListViewModel(flowOutputStepRunsPage.totalCount,
                                                      flowOutputStepRunsPage.moreItems,
                                                      null, null, null, null, null, null, null);
        }

        List<FlowOutputStepRunViewModel> flowOutputStepRuns = new ArrayList<>();
        List<FlowRunViewModel> flowRuns = new ArrayList<>();

        // Service process user of the caller's site, used for the task, run, schedule and
        // parameter lookups below.
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Find the runFlowTasks that led to them
        List<Integer> taskIds = flowOutputStepRunsPage.itemsInPage.stream()
                                                                  .map(fosr -> fosr.getFlowRun().getTaskId())
                                                                  .filter(x -> x != null)
                                                                  .distinct()
                                                                  .collect(Collectors.toList());

        // With no task ids the scheduling service is not asked at all and the list stays empty.
        // Example: runs with task ids 5, 5, null and 8 give taskIds [5, 8] and one findTasks call.
        List<ITask> tasks = taskIds.isEmpty() ? new ArrayList<ITask>() :
                m_schedulingService.findTasks(svcUser,
                                              new TaskFilterParams.TaskFilterParamsBuilder()
                                                      .setIds(taskIds)
                                                      .build());
        // Run specs are read as the calling user, not as the service user; the map goes from task
        // id to the run spec the task targets.
        Map<Integer, IFlowRunSpec> taskIdToFlowRunSpec = populateTaskIdToFlowRunSpec(user, tasks);

        List<RunFlowTaskViewModel> runFlowTaskViewModels = new ArrayList<>();

        // Latest run per task, used only to derive each task's status below.
        Map<Integer, IFlowRun> taskIdToFlowRun = m_flowService.getLatestRunForTasks(svcUser, ImmutableSet.copyOf(taskIds));
        for (ITask item : tasks)
        {
            int runFlowTaskId = item.getId();
            IFlowRunSpec frs = taskIdToFlowRunSpec.get(runFlowTaskId);
            // One service call per task for its last successful run time.
            Date lastSuccessRunAt = m_flowService.getRunFlowTaskLastSuccessRunAtTime(svcUser, runFlowTaskId);
            IFlowRun flowRun =  taskIdToFlowRun.get(runFlowTaskId);
            String status = null;
            // A task with no recorded run keeps a null status.
            if (flowRun != null)
            {
                status = WebClientAppUtils.convertFlowProgressAndFinishCodeToStatus(flowRun.getProgress(), flowRun.getFinishCode());
            }
            // Flow tasks from output step runs carry no parameter runs, no linked task item and no
            // linked task id; their type is always FlowTask.
            runFlowTaskViewModels.add(new RunFlowTaskViewModel(item,
                                                               lastSuccessRunAt,
                                                               frs.getFlow().getId(),
                                                               frs.getRunAllOutputs(),
                                                               frs.getIsIncremental(),
                                                               frs.getOutputStepIds(),
                                                               getFlowRunSpecOutputStepViewModelMap(frs.getRunSpecOutputParams()),
                                                               null,
                                                               frs.getId(),
                                                               status,
                                                               m_flowService.isTaskFailureCountSuspended(item.getConsecutiveFailureCount()),
                                                                null,
                                                               TaskType.FlowTask,
                                                                null
                                                               ));
        }

        // These sets keep each flow run and each output step to one view model even when several
        // runs on the page share them.
        Set<Integer> seenFlowRunIds = new HashSet<>();
        Set<Integer> seenFlowOutputStepIds = new HashSet<>();

        // Flow Parameters
        Map<Integer, IFlowParameter> flowParameterIdToParameter = new HashMap<>();
        Map<Integer, List<IFlowParameter>> flowOutputStepIdToParameters = new HashMap<>();
        Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters = new HashMap<>();

        // Parameter history is shown only when the config switch and the per-user parameters check
        // are both true; otherwise each run gets an empty parameter list.
        boolean showFlowParametersRunHistory = m_app.getBool("vizportal.flows.show_parameters_run_history") &&
                m_flowParameterService.isFlowParametersEnabledForUser(user);
        // Only when shown are the three parameter maps filled, with three service calls for the
        // whole page rather than per run.
        if (showFlowParametersRunHistory)
        {
            // Obtain the parameters of the flow run specs and output steps of these runs
            populateParameterDataStructures(svcUser, flowOutputStepRunsPage.itemsInPage, flowParameterIdToParameter,
                    flowOutputStepIdToParameters, frsToFrsParameters);
        }

        // Views
        List<IFlowOutputStep> outputStepsToCreateViewModels = new ArrayList<>();
        for (IFlowOutputStepRun item : flowOutputStepRunsPage.itemsInPage)
        {
            // The lookup uses the maps filled above, so it must not run when they were left empty.
            List<FlowParameterRunViewModel> relevantParameterViewModels = (showFlowParametersRunHistory)
                    ? getFlowParameterRunViewModelsForOutputStepRun(item, flowParameterIdToParameter,
                    flowOutputStepIdToParameters, frsToFrsParameters)
                    : Lists.newArrayList();

            FlowOutputStepRunViewModel flowOutputStepRunViewModel = new FlowOutputStepRunViewModel(item, relevantParameterViewModels);
            flowOutputStepRuns.add(flowOutputStepRunViewModel);
            // Example: runs A (flow run 10, output step 3) and B (flow run 10, output step 4) give
            // one flow run view model and two output steps.
            if (!seenFlowRunIds.contains(item.getFlowRun().getId()))
            {
                flowRuns.add(new FlowRunViewModel(item.getFlowRun()));
                seenFlowRunIds.add(item.getFlowRun().getId());
            }
            if (!seenFlowOutputStepIds.contains(item.getFlowOutputStep().getId()))
            {
                outputStepsToCreateViewModels.add(item.getFlowOutputStep());
                seenFlowOutputStepIds.add(item.getFlowOutputStep().getId());
            }
        }
        // Output steps are converted as the service user and with no parameters, so the parameter
        // lists on these step view models stay empty.
        List<FlowOutputStepViewModel> outputStepsViewModels = convertToFlowOutputStepViewModel(svcUser,
                                                                                              outputStepsToCreateViewModels,
                                                                                              Collections.emptyMap());

        // Schedule ids come from the tasks found above; several tasks on one schedule give one
        // schedule view model.
        Set<Integer> scheduleIds = tasks.stream().map(ITask::getScheduleId).collect(Collectors.toSet());
        TimeZone tz = m_timeZoneService.getGUITimeZone();
        // One batch call for all schedules together with their task counts.
        Map<Integer, IScheduleWithTaskCount> idToScheduleMap = m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);
        List<ScheduleViewModel> scheduleViewModels = new ArrayList<>();
        // Schedule view models follow the key order of the returned map, not the order of the
        // runs.
        for (int scheduleId : idToScheduleMap.keySet())
        {
            scheduleViewModels.add(new ScheduleViewModel(idToScheduleMap.get(scheduleId), tz, m_adminSelfServiceSchedulesEnabled));
        }

        // data connections and data sources used
        ImmutablePair<List<DataConnectionViewModel>, List<DatasourceNameViewModel>> flowInputsOutputsViewModels =
                m_flowDataConnectionViewModelAdapter.buildDataConnectionAndDataSourceViewModels(svcUser,
                                                                                                new HashSet<>(outputStepsToCreateViewModels),
                                                                                                effectiveLocalization);
        // The adapter returns data connections on the left and datasource names on the right of
        // the pair.
        List<DataConnectionViewModel> dataConnectionViewModels = flowInputsOutputsViewModels.getLeft();
        List<DatasourceNameViewModel> dataSourceViewModels = flowInputsOutputsViewModels.getRight();

        return new FlowOutputStepRunListViewModel(flowOutputStepRunsPage.totalCount, flowOutputStepRunsPage.moreItems,
                                                  flowOutputStepRuns, flowRuns, runFlowTaskViewModels,
                                                  scheduleViewModels, outputStepsViewModels, dataConnectionViewModels,
                                                  dataSourceViewModels);
    }

    /**
     * Fills the three caller-owned maps for a page of output step runs: run spec id to its
     * parameter values, output step id to its parameters, and parameter id to parameter. Nothing
     * is returned; the caller's maps are changed in place.
     */
    private void populateParameterDataStructures(IAuthenticatedUser svcUser,
                                                 List<IFlowOutputStepRun> flowOutputStepRuns,
                                                 Map<Integer, IFlowParameter> flowParameterIdToParameter,
                                                 Map<Integer, List<IFlowParameter>> flowOutputStepIdToParameterIds,
                                                 Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters)
    {
        // A set, so each run spec is asked for once even when several runs share it.
        Set<Integer> flowRunSpecIds = flowOutputStepRuns.stream().map(fosr -> fosr.getFlowRun().getFlowRunSpec().getId()).collect(Collectors.toSet());
        List<Integer> flowOutputStepIds = flowOutputStepRuns.stream().map(fosr -> fosr.getFlowOutputStep().getId()).collect(Collectors.toList());

        // maps flowRunSpecId to FlowRunSpecParameter
        Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParametersData = m_flowParameterService.findFlowRunSpecParametersByFlowRunSpecIds(svcUser, flowRunSpecIds);
        // Run spec id to the parameter values used by that spec.
        frsToFrsParameters.putAll(frsToFrsParametersData);

        // maps flowOutputStepId to its flow parameters
        Map<Integer, List<IFlowParameter>> flowOutputStepIdToParameterIdsData = m_flowParameterService.findParametersForFlowOutputSteps(svcUser, flowOutputStepIds, false);
        // The false flag is passed as given to the parameter service for these output steps.
        flowOutputStepIdToParameterIds.putAll(flowOutputStepIdToParameterIdsData);

        // Map flowParameterIds to flowParameters
        Set<Integer> flowParameterIds = frsToFrsParameters.values().stream()
                .flatMap(frsParamsList -> frsParamsList.stream()
                        .map(IFlowRunSpecParameter::getFlowParameterId))
                .collect(Collectors.toSet());

        // Only parameters that some run spec used are loaded, so the parameter-id map covers
        // exactly what the per-run lookup will ask for.
        List<IFlowParameter> flowParameterIdToParameterData = m_flowParameterService.findParametersByIds(svcUser, flowParameterIds);
        // Collectors.toMap throws IllegalStateException if the service returns two parameters with
        // the same id.
        flowParameterIdToParameter.putAll(flowParameterIdToParameterData.stream()
                .collect(Collectors.toMap(IFlowParameter::getId, p -> p)));
    }

    /**
     * Keeps the run spec's parameter values that belong to this run's output step. Example: the
     * run spec set parameters 1, 2 and 3 and output step 40 uses 2, 3 and 5, so view models are
     * built for 2 and 3, in the run spec's order.
     */
    private List<FlowParameterRunViewModel> getFlowParameterRunViewModelsForOutputStepRun(IFlowOutputStepRun item,
                                                                                          Map<Integer, IFlowParameter> flowParameterIdToParameter,
                                                                                          Map<Integer, List<IFlowParameter>> flowOutputStepIdToParameterIds,
                                                                                          Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters)
    {
        int flowRunSpecId = item.getFlowRun().getFlowRunSpec().getId();
        int flowOutputStepId = item.getFlowOutputStep().getId();
        // A run spec with no parameter values gives an empty list, and so no view models.
        List<IFlowRunSpecParameter> frsParameters = frsToFrsParameters.getOrDefault(flowRunSpecId, Lists.newArrayList());

        // A missing output step entry falls back to an empty list, which filters out every
        // parameter.
        Set<Integer> parameterIdsForOutputStep = flowOutputStepIdToParameterIds.getOrDefault(flowOutputStepId, Collections.emptyList()).stream()
                .map(IFlowParameter::getId)
                .collect(Collectors.toSet());

        List<IFlowRunSpecParameter> relevantFrsParameters = frsParameters.stream()
                .filter(frsParam -> parameterIdsForOutputStep.contains(frsParam.getFlowParameterId()))
                .collect(Collectors.toList());
        List<FlowParameterRunViewModel> relevantParameterViewModels = Lists.newArrayList();
        for (IFlowRunSpecParameter frsParameter : relevantFrsParameters)
        {
            int parameterId = frsParameter.getFlowParameterId();
            // The parameter is read from the map filled by populateParameterDataStructures and
            // passed to the view model as found.
            IFlowParameter parameter = flowParameterIdToParameter.get(parameterId);
            relevantParameterViewModels.add(new FlowParameterRunViewModel(parameter, frsParameter));
        }
        return relevantParameterViewModels;
    }

    /**
     * Maps each task id to the run spec it targets, loading all run specs in one call. Tasks
     * sharing a run spec share the same IFlowRunSpec value.
     */
    private Map<Integer, IFlowRunSpec> populateTaskIdToFlowRunSpec(IAuthenticatedUser user, List<ITask> tasks)
    {
        Set<Integer> taskFlowRunSpecIds = new HashSet<>();
        Map<Integer, Integer> taskIdToFrsIdMap = new HashMap<>();

        for (ITask task : tasks)
        {
            // For run-flow tasks the target id is the run spec id.
            int flowRunSpecId = task.getTargetId();

            taskFlowRunSpecIds.add(flowRunSpecId);
            taskIdToFrsIdMap.put(task.getId(), flowRunSpecId);
        }

        List<IFlowRunSpec> frsList = m_flowService.getFlowRunSpecs(user, taskFlowRunSpecIds.stream().collect(Collectors.toList()));
        // Maps.uniqueIndex throws IllegalArgumentException if two returned run specs share an id.
        Map<Integer, IFlowRunSpec> idToFlowRunSpec = Maps.uniqueIndex(frsList, IFlowRunSpec::getId);
        // Maps.transformValues returns a view that looks up the run spec on each get; a task whose
        // run spec was not returned maps to null.
        Map<Integer, IFlowRunSpec> taskIdToFlowRunSpecMap = Maps.transformValues(taskIdToFrsIdMap, frsId -> idToFlowRunSpec.get(frsId));
        return taskIdToFlowRunSpecMap;
    }

    /**
     * Renames one flow; calls its body method directly with a null join point.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = "Flow")
    @RemotedMethod(featureFlag="MaestroServerV1")
    @Instrumented("api.webClient.setFlowName")
    public void setFlowName(
        IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) String flowId,
        @PayloadParameter(value = "name", required = true) String name
    )
    {
        setFlowName_aroundBody26(this, user, flowId, name, null);
    }

    /**
     * Parses the flow id and passes the new name straight to the flow service.
     */
    static final void setFlowName_aroundBody26(WebClientFlowAppService self, IAuthenticatedUser user, String flowId, String name, JoinPoint joinPoint) {
        int id = UtilMethods.fromString(flowId);

        self.m_flowService.setFlowNameById(user, id, name);
    }


    /**
     * Create run flow tasks
     *
     * @param user Service caller
     * @param scheduleId id for the task's schedule
     * @param flowId id for the flow
     * @param runAllOutputs execute all output steps
     * @param isRunAllIncremental refresh all extracts
     * @param flowOutputStepIds output steps to execute
     * @param flowParameterViewModels override parameters
     */
    @ApiRegistry(
            teamAlias = "prep-integrationstation",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow" })
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.createRunFlowTask")
    public void createRunFlowTask(
        IAuthenticatedUser user,
        @PayloadParameter(value = "scheduleId", required = true) String scheduleId,
        @PayloadParameter(value = "flowId", required = true) String flowId,
        @PayloadParameter(value = "runAllOutputs", required = true) boolean runAllOutputs,
        @PayloadParameter(value = "isRunAllIncremental", required = false) Boolean isRunAllIncremental,
        @PayloadParameter(value = "flowOutputStepIds", required = true) List<String> flowOutputStepIds,
        @PayloadParameter(value = "flowRunSpecOutputStepParams", required = false) List<FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParams,
        @PayloadParameter(value = "sendEmailWhenDone", required = false) Boolean sendEmailWhenDone,
        @PayloadParameter(value = "subscriptionFlow", required = false) SubscriptionFlowViewModel subscriptionFlowParams,
        @PayloadParameter(value = "parameterParams", required = false) List<FlowParameterParamsViewModel> flowParameterViewModels) {
        // Passes every payload value to the body method unchanged; the body does the parsing and
        // mapping.
        createRunFlowTask_aroundBody28(this, user, scheduleId, flowId, runAllOutputs, isRunAllIncremental, flowOutputStepIds, flowRunSpecOutputStepParams, sendEmailWhenDone, subscriptionFlowParams, flowParameterViewModels, null);
    }

    /**
     * Creates one run-flow task on an existing schedule for a flow, with its output step choice,
     * per-step options, optional email and subscription, and parameter overrides.
     */
    static final void createRunFlowTask_aroundBody28(WebClientFlowAppService self, IAuthenticatedUser user, String scheduleId, String flowId, boolean runAllOutputs, Boolean isRunAllIncremental, List<String> flowOutputStepIds, List<FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParams, Boolean sendEmailWhenDone, SubscriptionFlowViewModel subscriptionFlowParams, List<FlowParameterParamsViewModel> flowParameterViewModels, JoinPoint joinPoint) {

        // Null and false both mean no extract refresh. Example: a missing isRunAllIncremental
        // gives false.
        boolean refreshExtracts = Boolean.TRUE.equals(isRunAllIncremental);

        // The schedule id is converted once, so the task and its subscription refer to the same
        // schedule.
        final int scheduleIdInt = UtilMethods.fromString(scheduleId);
        // Output step ids arrive as strings and are turned into integers; the run spec outputs and
        // parameter overrides are mapped from view models to domain values.
        self.m_flowService.createRunFlowTask(user, scheduleIdInt, UtilMethods.fromString(flowId), runAllOutputs,
                refreshExtracts,
                WebClientAppUtils.fromListOfStrings(flowOutputStepIds),
                ObjectMapper.mapFlowRunSpecOutput(flowRunSpecOutputStepParams),
                sendEmailWhenDone,
                self.buildSubscriptionFlowParams(user, subscriptionFlowParams, scheduleIdInt),
                ObjectMapper.mapFlowParametersParams(flowParameterViewModels));
    }

    /**
     * Turns the optional subscription payload into domain params, attaching the caller as creator
     * and the given schedule id. A null payload gives null, and the task is created without a
     * subscription.
     */
    private SubscriptionFlowParams buildSubscriptionFlowParams(
            IAuthenticatedUser user,
            SubscriptionFlowViewModel subscriptionFlowParams,
            int scheduleId) {
        if (subscriptionFlowParams == null) {
            return null;
        }
        SubscriptionFlowDetailsViewModel subscriptionFlowDetailsViewModel = subscriptionFlowParams
                .getSubscriptionFlowDetails();
        // The third field is always null here; the others come from the details view model in
        // constructor order.
        SubscriptionFlowDetailsParams subscriptionFlowDetailsParams = new SubscriptionFlowDetailsParams(
                subscriptionFlowDetailsViewModel.getGroupIds(),
                subscriptionFlowDetailsViewModel.getOutputId(),
                null,
                subscriptionFlowDetailsViewModel.getIncludeOutputData(),
                subscriptionFlowDetailsViewModel.getIncludeLinkToOutputData(),
                subscriptionFlowDetailsViewModel.getShowRowsInEmailBody(),
                subscriptionFlowDetailsViewModel.getAttachOutputData(),
                ISubscriptionFlow.AttachedOutputFormat.valueOf(subscriptionFlowDetailsViewModel.getAttachedOutputDataFormat()));

        SubscriptionFlowMetadataViewModel subscriptionFlowMetadataViewModel = subscriptionFlowParams
                .getSubscriptionFlowMetadata();
        // The creator is always the calling user, whatever the payload says; the schedule id is
        // the one the task is being created on.
        SubscriptionFlowMetadataParams subscriptionFlowMetadataParams = new SubscriptionFlowMetadataParams(
                user.getUserId(),
                subscriptionFlowMetadataViewModel.getUserIds(),
                subscriptionFlowMetadataViewModel.getTargetId(),
                subscriptionFlowMetadataViewModel.getSubject(),
                subscriptionFlowMetadataViewModel.getMessage(),
                scheduleId);
        return new SubscriptionFlowParams(subscriptionFlowDetailsParams, subscriptionFlowMetadataParams);
    }

    /**
     * Public but neither remoted nor instrumented; the raw List parameters hold string output step
     * ids and run spec output view models.
     */
    public void createFlowTaskSelfServiceSchedules(
            IAuthenticatedUser user,
            SelfServiceScheduleViewModel scheduleIn,
            String flowIdIn,
            boolean runAllOutputs,
            Boolean isRunAllIncremental,
            List flowOutputStepIdsIn,
            List flowRunSpecOutputStepParams,
            Boolean sendEmailWhenDone,
            SubscriptionFlowViewModel subscriptionFlowParams
            ) {
        createFlowTaskSelfServiceSchedules_aroundBody30(this, user, scheduleIn, flowIdIn, runAllOutputs, isRunAllIncremental, flowOutputStepIdsIn, flowRunSpecOutputStepParams, sendEmailWhenDone, subscriptionFlowParams, null);
    }

    /**
     * Creates a self-service schedule and then a run-flow task on it. The site check runs first,
     * so no schedule is created on a site without the setting; the task and its subscription both
     * use the new schedule's id.
     */
    static final void createFlowTaskSelfServiceSchedules_aroundBody30(WebClientFlowAppService self, IAuthenticatedUser user, SelfServiceScheduleViewModel scheduleIn, String flowIdIn, boolean runAllOutputs, Boolean isRunAllIncremental, List flowOutputStepIdsIn, List flowRunSpecOutputStepParams, Boolean sendEmailWhenDone, SubscriptionFlowViewModel subscriptionFlowParams, JoinPoint joinPoint) {
        // Reject request if user is on an site without self-service schedules enabled
        final ISite site = self.m_siteService.getSite(user, user.getSiteId());
        if (!self.isSelfServiceSchedulesEnabled(site)) {
            // The message carries the site id so the refusal can be traced to a site.
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, String.format("SelfServiceSchedules for flow is not enabled for site %d", site.getId()));
        }
        
        // Attributes are built for a FLOW action from the caller and the requested schedule shape.
        final ScheduleAttributes scheduleAttributes = self.m_selfServiceSchedulesHelper.buildAttributesForSelfServiceSchedule(scheduleIn, user, ISchedule.ScheduledAction.FLOW);
        final ISchedule createdSchedule = self.m_schedulingService.createSchedule(user, scheduleAttributes);

        final int flowId = UtilMethods.fromString(flowIdIn);
        final List<Integer> flowOutputStepIds = WebClientAppUtils.fromListOfStrings(flowOutputStepIdsIn);

        // isRunAllIncremental is passed as given, null included, and no parameter overrides are
        // sent.
        self.m_flowService.createRunFlowTask(user, createdSchedule.getId(), flowId, runAllOutputs, isRunAllIncremental, flowOutputStepIds, ObjectMapper.mapFlowRunSpecOutput(flowRunSpecOutputStepParams),
                                        sendEmailWhenDone,
                                        self.buildSubscriptionFlowParams(user, subscriptionFlowParams, createdSchedule.getId()),
                                        null);
    }

    /**
     * Returns a new mutable list on each call, used for the empty flow page.
     */
    private List<FlowViewModel> createEmptyFlowViewModel() {
        return new ArrayList<FlowViewModel>();
    }

    /**
     * Lists run-flow tasks across all sites for the server admin view. Only system admins pass;
     * the listing itself runs inside the cross-site query handler.
     */
    @ApiRegistry(
            teamAlias = "prep-integrationstation",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow" })
    @RemotedMethod(featureFlag = "MaestroServerV1")
    public RunFlowTaskListViewModel getRunFlowTasksForServer(
            IAuthenticatedUser user,
            LocalizationInfo effectiveLocalization,
            @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
            @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
            @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        // Only admins have this privilege
        if (!user.isSystemAdmin()) {
            // Logged before the refusal so the user id of a refused call can be traced.
            m_logger.info("Calling user does not have sufficient role privileges to execute cross site queries. User ID={}", user.getUserId());
            throw new PermissionDeniedException(CommonErrorCode.INSUFFICIENT_ROLE_PRIVILEGES);
        }
        // Optional flow id from the filter; null lists tasks without a flow filter.
        Integer param = ObjectMapper.getFilterFlowId(filterParams);
        // The service process user comes from the caller's own site and is captured by the lambda
        // below.
        IAuthenticatedUser serviceCallerUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        return m_crossSiteQueryHandler.makeCrossSiteQuery(
                "Server admin tasks view requires cross site query.",
            () -> {
                // The server builder receives the same services as the site builder in
                // getRunFlowTasks; only the builder class differs.
                WebClientRunFlowTasksListBuilder runFlowTasksListBuilder = new WebClientServerRunFlowTasksListBuilder(
                        user,
                        serviceCallerUser,
                        effectiveLocalization,
                        filterParams,
                        sortOrderClauses,
                        pagingParams,
                        param,
                        m_flowService,
                        m_dataConnectionService,
                        m_flowDataConnectionViewModelAdapter,
                        m_schedulingService,
                        m_adminSelfServiceSchedulesEnabled,
                        m_timeZoneService,
                        m_flowParameterService,
                        m_linkedTaskService,
                        m_siteService);
                return runFlowTasksListBuilder.getViewModels();
            });
    }

    /**
     * Lists run-flow tasks of the caller's site; calls its body method directly with a null join
     * point.
     */
    @ApiRegistry(
            teamAlias = "prep-integrationstation",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow" })
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.getRunFlowTasks")
    public RunFlowTaskListViewModel getRunFlowTasks(
        IAuthenticatedUser user,
        LocalizationInfo effectiveLocalization,
        @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
        @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
        @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses) {
        return getRunFlowTasks_aroundBody32(this, user, effectiveLocalization, pagingParams, filterParams, sortOrderClauses, null);
    }

    /**
     * Hands the site listing to WebClientSiteRunFlowTasksListBuilder with the caller, the site's
     * service process user, the optional flow filter and every service it needs.
     */
    static final RunFlowTaskListViewModel getRunFlowTasks_aroundBody32(WebClientFlowAppService self, IAuthenticatedUser user, LocalizationInfo effectiveLocalization, PagingParams pagingParams, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, JoinPoint joinPoint) {
        // Site tasks are read partly as the service process user, like the server admin view.
        WebClientRunFlowTasksListBuilder runFlowTasksListBuilder = new WebClientSiteRunFlowTasksListBuilder(user,
                self.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), effectiveLocalization, filterParams,
                sortOrderClauses, pagingParams, ObjectMapper.getFilterFlowId(filterParams), self.m_flowService, self.m_dataConnectionService, self.m_flowDataConnectionViewModelAdapter, self.m_schedulingService,
                self.m_adminSelfServiceSchedulesEnabled, self.m_timeZoneService, self.m_flowParameterService, self.m_linkedTaskService, self.m_siteService);

        return runFlowTasksListBuilder.getViewModels();
    }

    /**
     * Ways of listing tasks that getScenario can choose from the filter; getTasks has a query for
     * SCHEDULE, TASKS_FLOW and TASKS_LINKEDTASK.
     */
    private enum RunFlowTasksScenario
    {
        FLOW_SCHEDULED_TASKS,
        TASKS_FLOW,
        TASKS_LINKEDTASK,
        SCHEDULE
    }

    /**
     * Groups one linked task step's data for a task: the linked task's kickoff task, one list item
     * view model per step that uses the task, and the run spec ids of all steps in the same linked
     * task. The lists are held as given, so adding through getViewModels changes this object's
     * list.
     */
    private class LinkedTaskStepInfo
    {
        /**
         * Kickoff task of the linked task; may be null when no kickoff task was found for the
         * linked task id.
         */
        private final ITask m_kickoffTask;
        /**
         * Grows as more steps sharing the task are found; its size is how many rows the step's
         * task stands for.
         */
        private final List<LinkedTaskFlowListItemViewModel> m_viewModelList;
        /**
         * Same list object for every step info of one linked task, holding that linked task's run
         * spec ids.
         */
        private final List<Integer> m_aggregatedLTFrsIdList;


        public LinkedTaskStepInfo (ITask kickoffTask,
                                   List<LinkedTaskFlowListItemViewModel> stepInfoList,
                                   List<Integer> aggregatedLTFrsIdList) {
            m_kickoffTask = kickoffTask;
            m_viewModelList = stepInfoList;
            m_aggregatedLTFrsIdList = aggregatedLTFrsIdList;
        }

        public ITask getKickoffTask() {
            return m_kickoffTask;
        }

        public List<LinkedTaskFlowListItemViewModel> getViewModels() {
            return m_viewModelList;
        }

        public List<Integer> getAggregatedLTFrsIdList() {
            return m_aggregatedLTFrsIdList;
        }
    }

    /**
     * Builds the run-flow task list in place: with a flow filter it lists that flow's tasks and,
     * with linked tasks on, one row per linked task step that runs the flow; without one it picks
     * a scenario, replaces kickoff tasks by their step tasks and folds each linked task back into
     * one aggregated row. It then loads runs, run specs, output steps, flows, sites, schedules and
     * data connections for the page and assembles the list view model.
     */
    private RunFlowTaskListViewModel getRunFlowTasksDeprecated(IAuthenticatedUser user, LocalizationInfo effectiveLocalization, @PayloadParameter(value = "page", required = false) PagingParams pagingParams,
                                                              @PayloadParameter(value = "filter", required = false) FilterParams filterParams, @PayloadParameter(value = "order", required = false) List<SortOrderClause> sortOrderClauses)
    {
        Integer flowId = ObjectMapper.getFilterFlowId(filterParams);
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Read once and reused for every parameter decision below.
        boolean isFlowParametersEnabled = m_flowParameterService.isFlowParametersEnabledForUser(user);
        // Task id to step info for tasks that belong to linked task steps; stays empty when linked
        // tasks are off.
        Map <Integer, LinkedTaskStepInfo> linkedTaskStepTaskIdToStepInfo = new HashMap<>();
        Map <Integer, Integer> taskIdToLinkedTaskId = new HashMap<>();
        // Filled with one entry per step that has no task, used after the main loop to add rows
        // for those linked tasks.
        List<LinkedTaskStepInfo> stepsWithMissingContentInfo = new ArrayList<>();

        PageOfItems < ITask > pageOfItems;
        if (flowId != null)
        {
            // Only RunFlowTask tasks are asked for, whatever task type the filter held.
            pageOfItems = m_flowService.getRunTasksForFlow(serviceProcessUser, flowId, getFilterParamsWithTaskType(filterParams, ITask.TaskType.RunFlowTask),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
            logPageOfTasks(pageOfItems, "Got run flow tasks for flow " + flowId + ".");

            // Get and update the total page count with linked task scheduling enabled.
            if (isLinkedTaskSchedulingEnabled(user.getSiteId())) {
                // Steps of any linked task that runs this flow, with their flow data, as the
                // service user.
                List<ILinkedTaskStep> linkedTaskStepsForFlow = m_linkedTaskService.getLinkedTaskStepsForFlowIdWithFlowData(serviceProcessUser, flowId, ILinkedTaskStep.ContentType.Flow);
                linkedTaskStepTaskIdToStepInfo = getStepTaskIdToStepInfoAndPopulateMissingContentStepInfo(user, linkedTaskStepsForFlow, stepsWithMissingContentInfo);
                int previousTotalCount = pageOfItems.totalCount;

                // A task used by several steps becomes several rows, so the total grows to match;
                // see updateTotalCountForLinkedTaskWithDuplicateSteps.
                pageOfItems = updateTotalCountForLinkedTaskWithDuplicateSteps(pageOfItems, linkedTaskStepTaskIdToStepInfo.values());
                m_logger.info("Updated total count for linked tasks from {} to {}", previousTotalCount, pageOfItems.totalCount);

                // putIfAbsent keeps the first linked task seen for a task id.
                for (ILinkedTaskStep step: linkedTaskStepsForFlow) {
                    taskIdToLinkedTaskId.putIfAbsent(step.getTaskId(), step.getLinkedTaskId());
                }
            }
        }
        else
        {
            TaskType taskType;
            // Linked tasks off: a LinkedTask filter returns an empty page, anything else lists
            // RunFlowTask tasks.
            if (!isLinkedTaskSchedulingEnabled(user.getSiteId())) {
                taskType = getTaskTypeFromFilterParams(filterParams);
                if (taskType.equals(TaskType.LinkedTask)) {
                    pageOfItems = new PageOfItems<ITask>(new ArrayList<>(), 0, false);
                    logPageOfTasks(pageOfItems, "Linked tasks not enabled and TaskType is LinkedTask. Reset to empty page of tasks.");
                }
                else {
                    pageOfItems = m_schedulingService.getTasks(serviceProcessUser, getFilterParamsWithTaskType(filterParams, ITask.TaskType.RunFlowTask), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
                    m_logger.info("Linked tasks disabled and getting run flow tasks. Total count: {}", pageOfItems.totalCount);
                }
            }
            else
            {
                // Linked tasks on: the scenario chosen from the filter decides which tasks are
                // read; an unsupported filter throws IllegalArgumentException there.
                pageOfItems = getTasks(serviceProcessUser, filterParams, pagingParams, sortOrderClauses);

                RunFlowTasksScenario scenario = getScenario(filterParams);
                logPageOfTasks(pageOfItems, "Updated tasks list for scenario " + scenario + ".");

                // Get link tasks for the kickoff tasks already in the page
                List<ILinkedTaskStep> linkedTaskSteps = getLinkedTaskStepsForKickoffTasks(serviceProcessUser, pageOfItems.itemsInPage);
                linkedTaskStepTaskIdToStepInfo = getStepTaskIdToStepInfoAndPopulateMissingContentStepInfo(user, linkedTaskSteps, stepsWithMissingContentInfo);
                // Kickoff tasks are replaced by the tasks of their steps, while the page's other
                // RunFlowTask tasks are kept.
                List<ITask> tasks = addLinkedTaskStepTasks(pageOfItems.itemsInPage, linkedTaskSteps);
                // The total and moreItems stay those of the query, even though the item list has
                // changed.
                pageOfItems = new PageOfItems<ITask>(tasks, pageOfItems.totalCount, pageOfItems.moreItems);

                logPageOfTasks(pageOfItems, "Added linked task steps.");
            }
        }

        // Ids of every task now in the page, step tasks included.
        Set<Integer> taskIds = pageOfItems.itemsInPage.stream().map(ITask::getId).collect(Collectors.toSet());

        Set<Integer> flowIds = new HashSet<Integer>();
        Map<Integer, Integer> taskIdToScheduleIdMap = new HashMap<Integer, Integer>();
        Set<Integer> siteIds = new HashSet<Integer>();
        Map<Integer, IFlowRunSpec> taskIdToFlowRunSpecMap = new HashMap<Integer, IFlowRunSpec>();
        Map<Integer, List<IFlowOutputStep>> frsIdToFlowOutputStepsMap = new HashMap<>();

        // Latest run per task; its run ids select the output step runs and its values become the
        // flow run view models.
        Map<Integer, IFlowRun> taskIdsToLatestRun = m_flowService.getLatestRunForTasks(serviceProcessUser, taskIds);
        Set<Integer> flowRunIds = taskIdsToLatestRun.values().stream().map(run -> run.getId()).collect(Collectors.toSet());
        Map<Integer, List<IFlowOutputStepRun>> flowRunIdsToFlowOutputStepRuns = m_flowService.getFlowOutputStepRunsForFlowRuns(serviceProcessUser, flowRunIds);

        // Fills the five collections just declared from the page's tasks, reading run specs and
        // output steps as the calling user.
        getItemsRelatedToTasks(user, pageOfItems.itemsInPage, flowIds, taskIdToScheduleIdMap,
                siteIds, taskIdToFlowRunSpecMap, frsIdToFlowOutputStepsMap);

        Map<Integer, IFlow> idToFlowMap = createIdToFlowMap(serviceProcessUser, flowIds);
        Collection<ISite> sites = m_siteService.getSitesByIds(serviceProcessUser, siteIds);
        // Read again for the same task ids; this map only feeds each row's status.
        Map<Integer, IFlowRun> taskIdToFlowRun = m_flowService.getLatestRunForTasks(serviceProcessUser, ImmutableSet.copyOf(taskIds));
        Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams = new HashMap<>();

        List<TaskViewModel> taskViewModels = new ArrayList<>();
        // Keyed by kickoff task id: one copy of the output step ids per step row gathered so far,
        // compared with the linked task's step count to know when a linked task is complete.
        Map<Integer, ArrayList<ArrayList<Integer>>> kickoffTaskIdToOutputStepIds = new HashMap<>();
        Map<Integer, ArrayList<Map<Integer, FlowRunSpecOutputStepViewModel>>> kickoffTaskIdToFlowRunSpecOutput = new HashMap<>();
        // Parameter runs gathered per kickoff task across all of its step tasks.
        Map<Integer, ArrayList<FlowParameterRunViewModel>> kickoffTaskIdToFlowParameterRunList = new HashMap<>();

        Set<Integer> frsIds = taskIdToFlowRunSpecMap.values().stream().map(frs -> frs.getId()).collect(Collectors.toSet());
        // When parameters are off this stays an empty immutable map; every path that could add to
        // it through getParameterRunsFromFrsToParameterRunMap checks the same setting first.
        Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap = isFlowParametersEnabled ? getFrsToFlowParameterRunMap(serviceProcessUser, frsIds) : Collections.emptyMap();

        for (ITask task : pageOfItems.itemsInPage)
        {
            int taskId = task.getId();
            Date taskLastRunAt = m_flowService.getRunFlowTaskLastSuccessRunAtTime(serviceProcessUser, taskId);
            // Each task in the page must have a run spec here, since its flow, outputs and id are
            // read straight from it.
            IFlowRunSpec flowRunSpec = taskIdToFlowRunSpecMap.get(taskId);
            Integer taskFlowId = flowRunSpec.getFlow().getId();
            boolean runAllOutputs = flowRunSpec.getRunAllOutputs();
            // Output step ids the run spec covers, as worked out by getItemsRelatedToTasks; none
            // gives an empty list.
            List<Integer> outputStepIds = frsIdToFlowOutputStepsMap.getOrDefault(flowRunSpec.getId(), new ArrayList<>()).stream().map(IFlowOutputStep::getId).collect(Collectors.toList());
            IFlowRun flowRun = taskIdToFlowRun.get(taskId);
            String status = null;
            if (flowRun != null)
            {
                status = WebClientAppUtils.convertFlowProgressAndFinishCodeToStatus(flowRun.getProgress(), flowRun.getFinishCode());
            }

            // A task is a LinkedTask here only if some linked task step uses it.
            TaskType taskType = getTaskType(linkedTaskStepTaskIdToStepInfo, taskId);

            // With a flow filter, a linked task step's task gives one row per step that uses it,
            // each showing the kickoff task as the task, so the row count matches the adjusted
            // total.
            if (flowId != null && taskType == TaskType.LinkedTask) {
                ITask kickoffTask = linkedTaskStepTaskIdToStepInfo.get(taskId).getKickoffTask();
                // Copied into a final local so the lambda below can read it.
                String finalStatus = status;
                List<FlowParameterRunViewModel> flowParameterRunList = new ArrayList<>();
                // Adds parameter runs for every run spec of the whole linked task into this list,
                // which all rows of the task then share.
                populateFlowParamRunListFromLTStepTaskId(serviceProcessUser, taskId, linkedTaskStepTaskIdToStepInfo, frsToFlowParameterRunMap, flowParameterRunList, isFlowParametersEnabled);

                linkedTaskStepTaskIdToStepInfo.get(taskId).getViewModels().forEach(x -> taskViewModels.add(new RunFlowTaskViewModel(kickoffTask, taskLastRunAt, taskFlowId, runAllOutputs, flowRunSpec.getIsIncremental(),
                        outputStepIds, getFlowRunSpecOutputStepViewModelMap(flowRunSpec.getRunSpecOutputParams()), flowParameterRunList, flowRunSpec.getId(), finalStatus,
                        m_flowService.isTaskFailureCountSuspended(task.getConsecutiveFailureCount()), x, taskType, taskIdToLinkedTaskId.get(taskId))));
            }
            else if (flowId == null && taskType != TaskType.FlowTask) {

                // Aggregate linked task step information by kickoff task.
                ITask kickoffTask = linkedTaskStepTaskIdToStepInfo.get(taskId).getKickoffTask();
                // Rows are gathered per kickoff task, so several step tasks of one linked task
                // fold into one row.
                Integer kickoffTaskId = kickoffTask.getId();

                addParameterRunInfoForKickoffTask(serviceProcessUser, flowRunSpec, kickoffTaskId, frsToFlowParameterRunMap, kickoffTaskIdToFlowParameterRunList, isFlowParametersEnabled);

                List<LinkedTaskFlowListItemViewModel> linkedTaskFlowListItemViewModels = linkedTaskStepTaskIdToStepInfo.get(taskId).getViewModels();

                // Step count of the linked task, from the first list item; every item of one step
                // info comes from the same linked task.
                Integer totalSteps = linkedTaskFlowListItemViewModels.get(0).getTotalSteps();

                if (kickoffTaskIdToOutputStepIds.get(kickoffTaskId) == null) {
                    kickoffTaskIdToOutputStepIds.put(kickoffTaskId, new ArrayList<>());
                }
                // One copy of the output step ids per step this task covers. Example: a three-step
                // linked task with task A at steps 1 and 3 and task B at step 2 adds two entries
                // for A and one for B.
                linkedTaskFlowListItemViewModels.forEach(x -> kickoffTaskIdToOutputStepIds.get(kickoffTaskId).add(new ArrayList<>(outputStepIds)));

                if (kickoffTaskIdToFlowRunSpecOutput.get(kickoffTaskId) == null) {
                    kickoffTaskIdToFlowRunSpecOutput.put(kickoffTaskId, new ArrayList<>());
                }
                // Run spec outputs are added once per task, not once per step.
                kickoffTaskIdToFlowRunSpecOutput.get(kickoffTaskId).add(getFlowRunSpecOutputStepViewModelMap(flowRunSpec.getRunSpecOutputParams()));

                // The aggregated row is added when the gathered entries reach the step count; in
                // the example above it appears after both A and B are seen. If a step's task is
                // not in this page, the count stays short and no row is added in this loop.
                if (kickoffTaskIdToOutputStepIds.get(kickoffTaskId).size() == totalSteps) {
                    taskViewModels.add(getAggregatedRunFlowTaskViewModel(user, kickoffTask, flowRunSpec, kickoffTaskIdToOutputStepIds, kickoffTaskIdToFlowRunSpecOutput, linkedTaskFlowListItemViewModels.get(0), kickoffTaskIdToFlowParameterRunList));
                }
            }
            else {
                // Plain flow task row; parameter runs come from the run spec when parameters are
                // on.
                taskViewModels.add(new RunFlowTaskViewModel(task, taskLastRunAt, taskFlowId, runAllOutputs, flowRunSpec.getIsIncremental(),
                        outputStepIds, getFlowRunSpecOutputStepViewModelMap(flowRunSpec.getRunSpecOutputParams()),
                        isFlowParametersEnabled ? getParameterRunsFromFrsToParameterRunMap(frsToFlowParameterRunMap, serviceProcessUser, flowRunSpec.getId()) : new ArrayList<>(),
                        flowRunSpec.getId(), status, m_flowService.isTaskFailureCountSuspended(task.getConsecutiveFailureCount()), null, taskType, null));
            }
            flowRunSpecOutputStepParams.putAll(flowRunSpec.getRunSpecOutputParams());
        }

        // Adds rows for linked tasks whose steps have no task, using whatever was gathered per
        // kickoff task above.
        handleLinkedTaskStepsWithDeletedContent(user, kickoffTaskIdToOutputStepIds, kickoffTaskIdToFlowRunSpecOutput, frsToFlowParameterRunMap, taskViewModels, stepsWithMissingContentInfo);

        List<IdNameViewModel> flowViewModels = idToFlowMap.values().stream().map(flow -> new IdNameViewModel(flow.getId(), flow.getName())).collect(Collectors.toList());

        // A set so output steps shared by several run specs are converted once.
        Set<IFlowOutputStep> allFlowOutputSteps = new HashSet<>();
        frsIdToFlowOutputStepsMap.values().forEach(allFlowOutputSteps::addAll);

        List<Integer> outputStepIds = allFlowOutputSteps.stream().map(IFlowOutputStep::getId).collect(Collectors.toList());
        // Parameters for those output steps are read as the calling user, with the flag set to
        // true.
        Map<Integer, List<IFlowParameter>> flowOutputStepsParameters = isFlowParametersEnabled ? m_flowParameterService.findParametersForFlowOutputSteps(user, outputStepIds, true) : Collections.emptyMap();
        List<FlowOutputStepViewModel> flowOutputStepViewModels = convertToFlowOutputStepViewModel(serviceProcessUser, new ArrayList<>(allFlowOutputSteps), flowOutputStepsParameters);

        // Passed as null on purpose to the helper below; its reassignment of the parameter stays
        // local, so each view model with neither time set makes its own call over all task ids.
        Map<Integer, IFlowRun> taskIdToCompleteFlowRun = null;

        List<FlowRunViewModel> flowRunViewModels = taskIdsToLatestRun.values().stream()
                .map(FlowRunViewModel::new).map(viewModel -> populateStartedAtIfMissing(serviceProcessUser, viewModel, taskIdToCompleteFlowRun, taskIds)).collect(Collectors.toList());

        List<FlowOutputStepRunViewModel> flowOutputStepRunViewModels = new ArrayList<>();
        // Flattened in the map's iteration order, so output step runs are not grouped by task.
        for (List<IFlowOutputStepRun> runList : flowRunIdsToFlowOutputStepRuns.values())
        {
            for (IFlowOutputStepRun item : runList)
            {
                FlowOutputStepRunViewModel view = new FlowOutputStepRunViewModel(item);
                flowOutputStepRunViewModels.add(view);
            }
        }

        // Also moves each step task's schedule id to its kickoff task's schedule before schedules
        // are loaded.
        List<ScheduleViewModel> scheduleViewModels = buildScheduleViewModelsAndAdjustTaskIdToScheduleMap(taskIdToScheduleIdMap, linkedTaskStepTaskIdToStepInfo, stepsWithMissingContentInfo);

        List<SiteViewModel> siteViewModels = sites.stream().map(SiteViewModel::new).collect(Collectors.toList());

        ImmutablePair<List<DataConnectionViewModel>, List<DatasourceNameViewModel>> dataConnectionsAndDatasourceViewModels = m_flowDataConnectionViewModelAdapter.buildDataConnectionAndDataSourceViewModels(serviceProcessUser, allFlowOutputSteps, effectiveLocalization);
        List<DataConnectionViewModel> dataConnectionViewModels = dataConnectionsAndDatasourceViewModels.left;
        List<DatasourceNameViewModel> datasourceViewModels = dataConnectionsAndDatasourceViewModels.right;

        // Only logs; the returned view model is the same whatever it finds.
        logInconsistentPageCountIfNecessary(pageOfItems, taskViewModels, pagingParams);
        return new RunFlowTaskListViewModel(pageOfItems.totalCount, pageOfItems.moreItems, taskViewModels, flowViewModels, flowOutputStepViewModels, scheduleViewModels, siteViewModels,
                flowRunViewModels, flowOutputStepRunViewModels, dataConnectionViewModels, datasourceViewModels);
    }

    /**
     * Appends to flowParameterRunList the parameter runs of every run spec in the task's linked
     * task, loading missing ones into the shared map; does nothing when parameters are off.
     */
    private void populateFlowParamRunListFromLTStepTaskId(IAuthenticatedUser serviceProcessUser, int taskId, Map<Integer, LinkedTaskStepInfo> linkedTaskStepTaskIdToStepInfo, Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap, List<FlowParameterRunViewModel> flowParameterRunList, boolean isFlowParametersEnabled) {
        if (isFlowParametersEnabled) {
            List<Integer> frsIdList = linkedTaskStepTaskIdToStepInfo.get(taskId).getAggregatedLTFrsIdList();
            for (Integer frsId : frsIdList) {
                flowParameterRunList.addAll(getParameterRunsFromFrsToParameterRunMap(frsToFlowParameterRunMap, serviceProcessUser, frsId));
            }
        }
    }

    //target task id is the id of kickoff task
    private void addParameterRunInfoForKickoffTask(IAuthenticatedUser serviceProcessUser,
                                                   IFlowRunSpec flowRunSpec,
                                                   Integer kickoffTaskId,
                                                   Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap,
                                                   Map<Integer, ArrayList<FlowParameterRunViewModel>> kickoffTaskIdToFlowParameterRunList,
                                                   boolean isFlowParametersEnabled) {

        if (kickoffTaskIdToFlowParameterRunList.get(kickoffTaskId) == null){
            kickoffTaskIdToFlowParameterRunList.put(kickoffTaskId, new ArrayList<>());
        }
        if (isFlowParametersEnabled) {
            kickoffTaskIdToFlowParameterRunList
                    .get(kickoffTaskId)
                    .addAll(getParameterRunsFromFrsToParameterRunMap(frsToFlowParameterRunMap,serviceProcessUser, flowRunSpec.getId()));
        }
    }

    // Warns when the size of the last page does not match the total count.
    private void logInconsistentPageCountIfNecessary(PageOfItems<ITask> pageOfItems, List<TaskViewModel> taskViewModels, PagingParams pagingParams) {
        // Logging must not break the listing, so any exception here is only logged.
        try {
            // With more items the last page has not been reached, so no expected size can be
            // worked out.
            if (pageOfItems.moreItems) {
                // no need to log if there are more items. we know there are more items (obviously) but we don't know how many items there currently are.
                return;
            }

            // A null pagingParams throws here and is caught below.
            Integer startIndex = pagingParams.startIndex;
            if (startIndex == null) {
                m_logger.warn("Null start index on page being returned for getRunFlowTasks");
                return;
            }

            int tasksOnThisPage = taskViewModels.size();
            // the first page will have total count tasks. the last page will have a subset of these. calculate.
            int expectedTasksOnThisPage = pageOfItems.totalCount - startIndex;

            // Example: totalCount 23 and startIndex 20 expect 3 rows on the last page; 4 view
            // models would log a warning. Aggregated linked task rows and per-step rows change the
            // row count, so the numbers can differ.
            if (tasksOnThisPage != expectedTasksOnThisPage) {

                m_logger.warn("Inconsistent count in getRunFlowTasks. pageOfItems.totalCount is {} with start index {} and expected {} tasks on this page, but there are {} tasks on this page.", pageOfItems.totalCount, pagingParams.startIndex, expectedTasksOnThisPage, tasksOnThisPage);
            }
        } catch (Exception e) {
            m_logger.warn("Exception in logging inconsistent count for flow tasks", e);
        }
    }

    /**
     * Logs the message with the page's total, more-items flag and one entry per task, such as {id:
     * 5 type: RunFlowTask targetId: 12 scheduleId: 3}; any exception is logged instead of thrown.
     */
    private void logPageOfTasks(PageOfItems<ITask> pageOfItems, String message) {
        try {
            Integer totalCount = pageOfItems.totalCount;
            Boolean moreItems = pageOfItems.moreItems;
            List<String> logMessages = new ArrayList<>();
            // A null item list logs an empty list instead of failing.
            if (pageOfItems.itemsInPage != null) {
                logMessages = pageOfItems.itemsInPage
                    .stream()
                    .map(t -> "{" + "id: " + t.getId() + " type: " + t.getType() + " targetId: " + t.getTargetId() + " scheduleId: " + t.getScheduleId() + "}")
                    .collect(Collectors.toList());
            }
            m_logger.info("{} PageOfItems totalCount: {} moreItems: {} items: {} ", message, totalCount, moreItems, logMessages);
        } catch (Exception e) {
            m_logger.warn("Exception in logging page of flow run tasks.", e);
        }
    }

    /**
     * Adds one to the total for each extra step a task stands for. Example: total 10 with step
     * infos holding 3 and 1 list items gives 12. The items and moreItems are kept.
     */
    private PageOfItems<ITask> updateTotalCountForLinkedTaskWithDuplicateSteps(PageOfItems<ITask> pageOfItems, Collection<LinkedTaskStepInfo> stepInfoList) {
        int totalCount = pageOfItems.totalCount;
        for (LinkedTaskStepInfo stepInfo : stepInfoList) {
            if (stepInfo.getViewModels().size() > 1) {
                totalCount += stepInfo.getViewModels().size() - 1;
            }
        }
        return new PageOfItems<ITask>(pageOfItems.itemsInPage, totalCount, pageOfItems.moreItems);
    }

    /**
     * Asks the linked task service per site; several listing paths call it again rather than
     * reusing a result.
     */
    private boolean isLinkedTaskSchedulingEnabled(int siteId) {
        return m_linkedTaskService.isLinkedTaskSchedulingEnabled(siteId);
    }

    /**
     * Builds the single row for a linked task: the kickoff task with the last finished job's time
     * and status, the union of output step ids and run spec outputs gathered for the kickoff task,
     * and its parameter runs. With a null run spec the row has no flow or run spec id and
     * runAllOutputs true.
     */
    private RunFlowTaskViewModel getAggregatedRunFlowTaskViewModel(
            IAuthenticatedUser user,
            ITask kickoffTask,
            IFlowRunSpec flowRunSpec,
            Map<Integer, ArrayList<ArrayList<Integer>>> kickoffTaskIdToOutputStepIds,
            Map<Integer, ArrayList<Map<Integer, FlowRunSpecOutputStepViewModel>>> kickoffTaskIdToFlowRunSpecOutput,
            LinkedTaskFlowListItemViewModel linkedTaskFlowListItemViewModel,
            Map<Integer, ArrayList<FlowParameterRunViewModel>> kickoffTaskIdToFlowParameterRunList
    ) {
        Integer kickoffTaskId = kickoffTask.getId();
        // The kickoff task's target id is the linked task id.
        ILinkedTaskJob linkedTaskJob = m_linkedTaskService.getLastFinishedLinkedTaskJob(user, kickoffTask.getTargetId());
        Map<Integer, FlowRunSpecOutputStepViewModel> aggregatedFlowRunSpecOutputStepViewModelMap = new HashMap<>();
        ArrayList<Map<Integer, FlowRunSpecOutputStepViewModel>> flowRunSpecOutput = kickoffTaskIdToFlowRunSpecOutput.get(kickoffTaskId);
        // Maps gathered per task are merged in order; a later map wins for the same output step
        // id.
        if (flowRunSpecOutput != null) {
            flowRunSpecOutput
                    .stream()
                    .forEach((map) -> {
                        aggregatedFlowRunSpecOutputStepViewModelMap.putAll(
                                map.entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue())));
                    });
        }
        List<Integer> aggregatedOutputStepIds = new ArrayList<>();
        ArrayList<ArrayList<Integer>> outputStepIds = kickoffTaskIdToOutputStepIds.get(kickoffTaskId);
        if (outputStepIds != null) {
            // Lists are flattened and passed through a set, so duplicates go and order is not
            // kept. Example: [[1, 2], [2, 3]] gives 1, 2 and 3.
            aggregatedOutputStepIds =
                    outputStepIds
                            .stream()
                            .flatMap(Collection::stream)
                            .collect(Collectors.toSet())
                            .stream()
                            .collect(Collectors.toList());
        }
        // May be null if nothing was gathered for this kickoff task.
        ArrayList<FlowParameterRunViewModel> flowParameterRuns = kickoffTaskIdToFlowParameterRunList.get(kickoffTaskId);
        Integer flowId = null;
        boolean getRunAllOutputs = true;
        Boolean isIncremental = null;
        Integer flowRunSpecId = null;
        if (flowRunSpec != null) {
            flowId = flowRunSpec.getFlow().getId();
            getRunAllOutputs = flowRunSpec.getRunAllOutputs();
            isIncremental = flowRunSpec.getIsIncremental();
            flowRunSpecId = flowRunSpec.getId();
        }

        // Aggregated rows are never shown as suspended, are typed LinkedTask and carry the linked
        // task id.
        return new RunFlowTaskViewModel(
                kickoffTask,
                getLinkedTaskLastRunAt(linkedTaskJob),
                flowId,
                getRunAllOutputs,
                isIncremental,
                aggregatedOutputStepIds,
                aggregatedFlowRunSpecOutputStepViewModelMap,
                flowParameterRuns,
                flowRunSpecId,
                getLinkedTaskStatus(linkedTaskJob),
                false,
                linkedTaskFlowListItemViewModel,
                TaskType.LinkedTask,
                kickoffTask.getTargetId());
    }

    /**
     * Picks a scenario from the filter in this order: a flow id wins, then a schedule id, then a
     * LinkedTask or FlowTask task type. Example: flow id and schedule id together give
     * FLOW_SCHEDULED_TASKS. No ids and no task type filter (TaskType.All) throw
     * IllegalArgumentException.
     */
    private RunFlowTasksScenario getScenario(FilterParams filterParams) {
        Integer flowId = ObjectMapper.getFilterFlowId(filterParams);
        TaskType includedTasks = getTaskTypeFromFilterParams(filterParams);
        Integer scheduleId = ObjectMapper.getFilterScheduleId(filterParams);

        if (flowId != null
        ) {
            return RunFlowTasksScenario.FLOW_SCHEDULED_TASKS;
        } else if (scheduleId != null) {
            return RunFlowTasksScenario.SCHEDULE;
        } else if (includedTasks == TaskType.LinkedTask) {
            return RunFlowTasksScenario.TASKS_LINKEDTASK;
        } else if (includedTasks == TaskType.FlowTask) {
            return RunFlowTasksScenario.TASKS_FLOW;
        }
        else {
            m_logger.debug("Unsupported getRunFlowTasks Scenario: filterParams {}", filterParams);
            throw new IllegalArgumentException("Unsupported Scenario");
        }
    }

    /**
     * Loads the steps, with flow data, of the linked tasks whose kickoff tasks are in the list. A
     * null or empty list, or one without kickoff tasks, gives an empty list without a service
     * call.
     */
    private List<ILinkedTaskStep> getLinkedTaskStepsForKickoffTasks(IAuthenticatedUser user, List<ITask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return new ArrayList<>();
        }
        List<ITask> kickoffTasks = tasks.stream().filter(x -> x.getType() == ITask.TaskType.LinkedTaskKickoffTask).collect(Collectors.toList());
        // Kickoff targets are linked task ids; the set asks for each linked task once.
        Set<Integer> linkedTaskIds = kickoffTasks.stream().map(ITask::getTargetId).collect(Collectors.toSet());
        if (linkedTaskIds.isEmpty()) {
            return new ArrayList<>();
        } else {
            // fetches the steps together with their flow data
            return m_linkedTaskService.getLinkedTaskStepsForLinkedTaskIdsWithFlowData(
                    user,
                    linkedTaskIds);
        }
    }

    /**
     * Keeps only RunFlowTask tasks from the page, dropping kickoff tasks and any other type, then
     * appends the tasks of the given steps.
     */
    private List<ITask> addLinkedTaskStepTasks(List<ITask> tasks, List<ILinkedTaskStep> linkedTaskSteps) {
        List<ITask> runFlowTasks = tasks.stream().filter(x -> x.getType() == ITask.TaskType.RunFlowTask).collect(Collectors.toList());
        List<ITask> linkedTaskStepTasks = getLinkedTaskStepsTasks(linkedTaskSteps);

        List<ITask> allTasks = new ArrayList<>();
        allTasks.addAll(runFlowTasks);
        allTasks.addAll(linkedTaskStepTasks);
        return allTasks;
    }

    /**
     * Adds one aggregated row per kickoff task for linked task steps that have no task. Does
     * nothing when linked tasks are off on the caller's site.
     */
    private void handleLinkedTaskStepsWithDeletedContent(IAuthenticatedUser user,
                                                         Map<Integer, ArrayList<ArrayList<Integer>>> kickoffTaskIdToOutputStepIds,
                                                         Map<Integer, ArrayList<Map<Integer, FlowRunSpecOutputStepViewModel>>> kickoffTaskIdToFlowRunSpecOutput,
                                                         Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap,
                                                         List<TaskViewModel> taskViewModels,
                                                         List<LinkedTaskStepInfo> allStepsWithMissingContentInfo) {
        // this logic is used to generated task view models for steps whose content has been deleted.
        if (!isLinkedTaskSchedulingEnabled(user.getSiteId())) {
            return;
        }

        // there can be more than one step per kickoff task id.
        // do a distinct by kickoff task id here so that we only have one step per kickoff task.
        Set<LinkedTaskStepInfo> stepsWithMissingContentInfo = new HashSet<>();
        // Keyed by kickoff task id; infos with a null kickoff task are skipped, since the row
        // needs that task.
        Set<Integer> kickoffTaskIds = new HashSet<>();
        for (LinkedTaskStepInfo stepInfo : allStepsWithMissingContentInfo) {
            if (stepInfo.getKickoffTask() != null && !kickoffTaskIds.contains(stepInfo.getKickoffTask().getId())) {
                stepsWithMissingContentInfo.add(stepInfo);
                kickoffTaskIds.add(stepInfo.getKickoffTask().getId());
            }
        }

        for (LinkedTaskStepInfo stepInfo : stepsWithMissingContentInfo) {
            ITask kickoffTask = stepInfo.getKickoffTask();
            Integer kickoffTaskId = kickoffTask.getId();
            // No run spec is available for a step without content, so the row uses the defaults of
            // getAggregatedRunFlowTaskViewModel.
            IFlowRunSpec flowRunSpec = null;
            // Each missing-content info holds exactly one list item, added when it was created.
            LinkedTaskFlowListItemViewModel linkedTaskFlowListItemViewModel = stepInfo.getViewModels().get(0);
            // A fresh map per kickoff task, so parameter runs of one linked task do not leak into
            // another.
            Map<Integer, ArrayList<FlowParameterRunViewModel>> kickoffTaskIdToFlowParameterRunList = new HashMap<>();
            kickoffTaskIdToFlowParameterRunList.put(kickoffTaskId, new ArrayList<>());
            // The step info's run spec id list covers every step of the linked task, so all their
            // parameter runs are added.
            if (m_flowParameterService.isFlowParametersEnabledForUser(user)) {
                List<Integer> frsIdList = stepInfo.getAggregatedLTFrsIdList();
                for(Integer frsId: frsIdList) {
                    kickoffTaskIdToFlowParameterRunList.get(kickoffTaskId).addAll(getParameterRunsFromFrsToParameterRunMap(frsToFlowParameterRunMap, user,frsId));
                }
            }

            // Output steps and run spec outputs gathered in the main loop for this kickoff task,
            // if any, are merged into the row.
            taskViewModels.add(getAggregatedRunFlowTaskViewModel(user, kickoffTask, flowRunSpec, kickoffTaskIdToOutputStepIds, kickoffTaskIdToFlowRunSpecOutput, linkedTaskFlowListItemViewModel, kickoffTaskIdToFlowParameterRunList));
        }
    }

    /**
     * Runs the task query for the filter's scenario; the task type in the filter is always
     * replaced by the one the scenario needs. FLOW_SCHEDULED_TASKS reaches the default branch and
     * throws, so callers must not route a flow filter here.
     */
    private PageOfItems<ITask> getTasks(IAuthenticatedUser serviceProcessUser, FilterParams filterParams, PagingParams pagingParams, List<SortOrderClause> sortOrderClauses) {
        RunFlowTasksScenario scenario = getScenario(filterParams);
        switch(scenario) {
            case SCHEDULE:
                // The schedule view also returns kickoff tasks on that schedule, which the caller
                // later replaces by their step tasks.
                EnumSet<ITask.TaskType> additionalTaskTypes = EnumSet.of(ITask.TaskType.LinkedTaskKickoffTask);

                return m_schedulingService.getRunFlowTasks(serviceProcessUser,
                        getFilterParamsWithTaskType(filterParams, ITask.TaskType.RunFlowTask),
                        ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                        ObjectMapper.mapPagingParams(pagingParams),
                        additionalTaskTypes);
            case TASKS_FLOW:
                return m_schedulingService.getTasks(serviceProcessUser,
                        getFilterParamsWithTaskType(filterParams, ITask.TaskType.RunFlowTask),
                        ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                        ObjectMapper.mapPagingParams(pagingParams));
            case TASKS_LINKEDTASK:
                // Without linked task scheduling on the service user's site there are no kickoff
                // tasks to list.
                if (!isLinkedTaskSchedulingEnabled(serviceProcessUser.getSiteId())) {
                    // in case LT scheduling is disabled in this site, we don't have LT kickoff tasks. exit early.
                    throw new UnsupportedOperationException("Not implemented");
                }

                return m_schedulingService.getTasks(serviceProcessUser,
                            getFilterParamsWithTaskType(filterParams, ITask.TaskType.LinkedTaskKickoffTask),
                            ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                            ObjectMapper.mapPagingParams(pagingParams));
            default:
                throw new UnsupportedOperationException(scenario.toString() + " scenario doesn't exist");
        }
    }

    /**
     * Loads the tasks behind the given steps in one call; steps without a task are skipped and
     * repeated task ids are asked for once. No task ids gives an empty list without a call.
     */
    private List<ITask> getLinkedTaskStepsTasks(List<ILinkedTaskStep> linkedTaskSteps) {
        Set<Integer> linkedTaskStepTaskIds = linkedTaskSteps
                .stream()
                .filter(step -> step.getTaskId() != null)
                .map(ILinkedTaskStep::getTaskId)
                .collect(Collectors.toSet());
        if (linkedTaskStepTaskIds.isEmpty()) {
            return new ArrayList<>();
        }
        Map<Integer, ITask> tasksMap = m_schedulingService.findTasksById(linkedTaskStepTaskIds);
        // Order follows the returned map, not the steps.
        return tasksMap.values().stream().collect(Collectors.toList());
    }

    private Date getLinkedTaskLastRunAt(ILinkedTaskJob linkedTaskJob) {
        return linkedTaskJob == null ? null : linkedTaskJob.getCompletedAt();
    }

    /**
     * A null job or a null finish code both give "SCHEDULED".
     */
    private String getLinkedTaskStatus(ILinkedTaskJob linkedTaskJob) {
        return linkedTaskJob == null || linkedTaskJob.getFinishCode() == null
                ? "SCHEDULED"
                : WebClientAppUtils.convertLinkedTaskFinishCodeToStatus(linkedTaskJob.getFinishCode());
    }

    /**
     * Gets FilterParams from the webclient api arg and overrides or adds a "taskType" field.
     * @param filterParams the filterParams to amend with the task type
     * @param taskType the task type
     * @return the mapped filter params with the given task type
     */
    private com.elverel.domain.FilterParams getFilterParamsWithTaskType(FilterParams filterParams, ITask.TaskType taskType) {
        // The web client filter is mapped to a domain filter first; the clause removal below works
        // on that mapped copy.
        com.elverel.domain.FilterParams mappedFilterParams = ObjectMapper.mapFilterParams(filterParams);
        // The field name is compared case-insensitively. Example: a taskType=LinkedTask clause
        // mapped with RunFlowTask leaves only the RunFlowTask clause.
        mappedFilterParams.clauses.removeIf(x -> x.fieldShortName.equalsIgnoreCase("taskType"));
        DomainObjects.addTaskTypeToFilterParam(mappedFilterParams, taskType.name());

        return mappedFilterParams;
    }

    /**
     * Reads the taskType filter clause: none gives All, "FlowTask" or "LinkedTask" (any case) give
     * that type, and anything else throws IllegalArgumentException.
     */
    private TaskType getTaskTypeFromFilterParams(FilterParams filterParams) {
        com.elverel.api.webclient.FilterClause filterClause = ObjectMapper.getTaskTypeFilterClause(filterParams);
        if (filterClause == null) {
            return TaskType.All;
        }
        if (filterClause.value.equalsIgnoreCase("FlowTask")) {
            return TaskType.FlowTask;
        }
        if (filterClause.value.equalsIgnoreCase("LinkedTask")) {
            return TaskType.LinkedTask;
        }
        throw new IllegalArgumentException("Unsupported TaskType" + filterClause.value);
    }

    /**
     * A task is a linked task step's task exactly when it has a step info; every other task is
     * treated as a flow task.
     */
    private TaskType getTaskType(Map<Integer, LinkedTaskStepInfo> linkedTaskStepTaskIdToStepInfo, int taskId) {
        if (linkedTaskStepTaskIdToStepInfo.containsKey(taskId)) {
            return TaskType.LinkedTask;
        } else {
            return TaskType.FlowTask;
        }
    }

    // Builds the schedules view model list, based on the schedules for the tasks given, plus the schedules
    // of the kickoff tasks of linked task steps that are missing content.
    // Also adjusts the ids in the given task to schedule map to point to the kickoff task's schedule
    private List<ScheduleViewModel> buildScheduleViewModelsAndAdjustTaskIdToScheduleMap(Map<Integer, Integer> taskIdToScheduleIdMap,
        Map<Integer, LinkedTaskStepInfo> linkedTaskStepTaskIdToStepInfo, List<LinkedTaskStepInfo> stepsWithMissingContentInfo)
    {
        // Assigns the schedule of the linked task's kickoff task to each linked task step's task.
        for (Integer taskId : linkedTaskStepTaskIdToStepInfo.keySet())
        {
            // Only tasks already in the map are moved; step infos for tasks outside this page are
            // ignored. Example: step task 7 on schedule 2 whose kickoff is on schedule 9 ends up
            // mapped to 9.
            if (taskIdToScheduleIdMap.containsKey(taskId))
            {
                taskIdToScheduleIdMap.put(taskId, linkedTaskStepTaskIdToStepInfo.get(taskId).getKickoffTask().getScheduleId());
            }
        }

        Set<Integer> scheduleIds = taskIdToScheduleIdMap.values().stream()
            .collect(Collectors.toSet());

        // Kickoff schedules of steps without content are added so those rows' schedules are shown
        // too.
        for (LinkedTaskStepInfo info : stepsWithMissingContentInfo)
        {
            scheduleIds.add(info.getKickoffTask().getScheduleId());
        }

        // One batch call; a schedule id that is not found gives no view model.
        Map<Integer, IScheduleWithTaskCount> idToScheduleMap = m_schedulingService.getSchedulesWithTaskCountsByIds(scheduleIds);

        TimeZone tz = m_timeZoneService.getGUITimeZone();

        List<ScheduleViewModel> scheduleViewModels = new ArrayList<>();

        // View model order follows the returned map.
        for (IScheduleWithTaskCount schedule : idToScheduleMap.values())
        {
            ScheduleViewModel scheduleViewModel = new ScheduleViewModel(schedule, tz, m_adminSelfServiceSchedulesEnabled);
            scheduleViewModels.add(scheduleViewModel);
        }

        return scheduleViewModels;
    }

    // Loads the linked tasks and their kickoff tasks for the given steps,
    // and returns a map to help figure out which task each step belongs to.
    // Steps without a task are added to the given missing content list instead.
    private Map<Integer, LinkedTaskStepInfo> getStepTaskIdToStepInfoAndPopulateMissingContentStepInfo(IAuthenticatedUser user,
        List<ILinkedTaskStep> linkedTaskSteps, List<LinkedTaskStepInfo> missingContentStepInfo)
    {
        // No steps means no service calls and an empty, immutable map; the missing-content list is
        // left as it was.
        if (linkedTaskSteps.isEmpty())
        {
            return Collections.emptyMap();
        }

        Set<Integer> linkedTaskIds = linkedTaskSteps.stream()
            .map(ILinkedTaskStep::getLinkedTaskId)
            .collect(Collectors.toSet());

        List<ILinkedTask> linkedTasks = m_linkedTaskService.getLinkedTasks(user, linkedTaskIds);

        // If none of the linked tasks is returned, no step info is made, not even for missing
        // content.
        if (linkedTasks.isEmpty())
        {
            return Collections.emptyMap();
        }

        // Collects the FRS ids of all the steps belonging to each linked task.
        Map<Integer, List<Integer>> ltIdToLTFrsIdList = new HashMap<>();
        for (ILinkedTaskStep step: linkedTaskSteps)
        {
            if (ltIdToLTFrsIdList.get(step.getLinkedTaskId()) == null)
            {
                ltIdToLTFrsIdList.put(step.getLinkedTaskId(), new ArrayList<>());
            }

            // Every step needs flow data with a run spec here; the ids are collected per linked
            // task so each step info can reach all of its linked task's run specs.
            ltIdToLTFrsIdList.get(step.getLinkedTaskId()).add(step.getFlowData().getFlowRunSpec().getId());
        }

        // Collectors.toMap throws IllegalStateException if the same linked task id comes back
        // twice.
        Map<Integer, Integer> linkedTaskIdToTotalSteps = linkedTasks.stream()
            .collect(Collectors.toMap(x -> x.getId(), x -> x.getTotalSteps()));

        List<ITask> kickoffTasks = m_linkedTaskService.getKickoffTasksForLinkedTasks(user, linkedTaskIds);
        // Kickoff tasks are keyed by their target id, the linked task id; a linked task without a
        // kickoff task yields null kickoff tasks in its step infos.
        Map<Integer, ITask> linkedTaskIdToKickoffTask =
            kickoffTasks
                .stream()
                .collect(Collectors.toMap(x-> x.getTargetId(), x -> x));

        Map<Integer, LinkedTaskStepInfo> taskIdToStepInfo = new HashMap<>();
        for (ILinkedTaskStep step : linkedTaskSteps)
        {
            // The step count comes from the linked task; it is null for a step whose linked task
            // was not returned.
            LinkedTaskFlowListItemViewModel linkedTaskListItemViewModel =
                new LinkedTaskFlowListItemViewModel(step.getStepNumber(), linkedTaskIdToTotalSteps.get(step.getLinkedTaskId()));

            // If Step does not have task, then it is missing content.
            Integer taskId = step.getTaskId();
            int linkedTaskId = step.getLinkedTaskId();
            int linkedTaskStepFrsId = step.getId();
            if (taskId == null)
            {
                // A missing-content step gets its own info with one list item;
                // handleLinkedTaskStepsWithDeletedContent later keeps one per kickoff task.
                LinkedTaskStepInfo stepInfo =
                    new LinkedTaskStepInfo(linkedTaskIdToKickoffTask.get(linkedTaskId), new ArrayList<>(), ltIdToLTFrsIdList.get(linkedTaskId));
                stepInfo.getViewModels().add(linkedTaskListItemViewModel);
                missingContentStepInfo.add(stepInfo);
                continue;
            }

            // Steps sharing a task share one info. Example: task 7 at steps 1 and 3 gives one info
            // with two list items.
            if (taskIdToStepInfo.get(taskId) == null)
            {
                taskIdToStepInfo.put(taskId, new LinkedTaskStepInfo(linkedTaskIdToKickoffTask.get(step.getLinkedTaskId()), 
                    new ArrayList<LinkedTaskFlowListItemViewModel>(), ltIdToLTFrsIdList.get(linkedTaskId)));
            }

            taskIdToStepInfo.get(taskId).getViewModels().add(linkedTaskListItemViewModel);
        }

        return taskIdToStepInfo;
    }

    /**
     * Keeps each map key and wraps only the incremental flag and the key in a view model; an empty
     * map gives an empty map.
     */
    private Map<Integer, FlowRunSpecOutputStepViewModel> getFlowRunSpecOutputStepViewModelMap(Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParamsMap)
    {
        return flowRunSpecOutputStepParamsMap.entrySet()
            .stream()
            .collect(Collectors.toMap(entry -> entry.getKey(),
            entry -> new FlowRunSpecOutputStepViewModel(entry.getValue().getIsIncremental(), entry.getKey())));
    }

    /**
     * Returns the parameter runs for one run spec, loading and caching them in the caller's map on
     * a miss, so the map must be mutable when this runs. The result is never null after a load,
     * since the loader adds an entry for every requested id.
     */
    private List<FlowParameterRunViewModel> getParameterRunsFromFrsToParameterRunMap(Map<Integer, List<FlowParameterRunViewModel>> frsToFlowParameterRunMap,
        IAuthenticatedUser serviceProcessUser, Integer flowRunSpecId)
    {

        // If we didn't load this FRS's view models earlier, we just do it now.
        if (!frsToFlowParameterRunMap.containsKey(flowRunSpecId))
        {
            Set<Integer> frsIds = Collections.singleton(flowRunSpecId);
            frsToFlowParameterRunMap.putAll(getFrsToFlowParameterRunMap(serviceProcessUser, frsIds));
        }

        return frsToFlowParameterRunMap.get(flowRunSpecId);
    }

    // For each FlowRunSpecId given it gets the parameters that were used
    // and builds a list of FlowParameterRunViewModel models for each of them.
    private Map<Integer, List<FlowParameterRunViewModel>> getFrsToFlowParameterRunMap(IAuthenticatedUser serviceProcessUser, Set<Integer> flowRunSpecIds)
    {
        // Two batch calls in all: the parameter values per run spec, then the parameters they
        // refer to.
        Map<Integer, List<IFlowRunSpecParameter>> frsToFrsParameters =
            m_flowParameterService.findFlowRunSpecParametersByFlowRunSpecIds(serviceProcessUser, flowRunSpecIds);

        Set<Integer> flowParameterIds = frsToFrsParameters.values()
            .stream()
            .flatMap(frsParamsList -> frsParamsList.stream().map(IFlowRunSpecParameter::getFlowParameterId))
            .collect(Collectors.toSet());

        Map<Integer, IFlowParameter> flowParameterIdToParameter =
            m_flowParameterService.findParametersByIds(serviceProcessUser, flowParameterIds)
                .stream()
                .collect(Collectors.toMap(IFlowParameter::getId, p -> p));

        Map<Integer, List<FlowParameterRunViewModel>> frsToParameterViewModelsMap = new HashMap<>();

        // Every requested id gets an entry; a run spec without parameter values gets an empty
        // list.
        for (Integer frsId : flowRunSpecIds)
        {
            // We still make the view models even if we have no parameters (the list will just be empty)
            List<FlowParameterRunViewModel> parameterRunViewModels = frsToFrsParameters.getOrDefault(frsId, Lists.newArrayList())
                .stream()
                .map(frsParameter -> new FlowParameterRunViewModel(flowParameterIdToParameter.get(frsParameter.getFlowParameterId()), frsParameter))
                .collect(Collectors.toList());

            frsToParameterViewModelsMap.put(frsId, parameterRunViewModels);
        }

        return frsToParameterViewModelsMap;
    }

    // When neither the start nor the completion time is set, fills both in from the latest completed run
    // of the view model's task, loading the latest completed runs for the given tasks if they weren't passed in.
    private FlowRunViewModel populateStartedAtIfMissing(IAuthenticatedUser serviceProcessUser,
                                                        FlowRunViewModel flowRunViewModel,
                                                        Map<Integer, IFlowRun> taskIdToCompleteFlowRun,
                                                        Collection<Integer> taskIds)
    {
        // A run that already has either time is returned unchanged.
        if (flowRunViewModel.getStartedAt() != null || flowRunViewModel.getCompletedAt() != null)
        {
            return flowRunViewModel;
        }

        if (taskIdToCompleteFlowRun == null)
        {
            // Loads the latest completed run of every given task; this assignment only changes the
            // local parameter.
            taskIdToCompleteFlowRun = m_flowService.getLatestCompletedRunForTasks(serviceProcessUser, ImmutableSet.copyOf(taskIds));
        }

        // The view model stores the task id as a string, so it is parsed back to look up the
        // completed run.
        int taskId = UtilMethods.fromString(flowRunViewModel.getTaskId());

        IFlowRun flowRun = taskIdToCompleteFlowRun.get(taskId);

        // A task with no completed run leaves the view model as it was.
        if (flowRun == null)
        {
            return flowRunViewModel;
        }

        // found the completed flow run, modify results to match
        flowRunViewModel.setStartedAt(flowRun.getStartedAt());
        flowRunViewModel.setCompletedAt(flowRun.getCompletedAt());

        return flowRunViewModel;
    }

    /**
     * Fills the caller's collections from a list of run-flow tasks: task id to schedule id, the
     * tasks' site ids, task id to run spec, the flows the run specs use and, per run spec, the
     * output steps it runs. Run specs and output steps are read as the given user.
     */
    private void getItemsRelatedToTasks(IAuthenticatedUser user, Collection<ITask> tasks, Set<Integer> flowIds, Map<Integer, Integer> taskIdToScheduleIdMap, Set<Integer> siteIds, Map<Integer, IFlowRunSpec> taskIdToFlowRunSpecMap, Map<Integer, List<IFlowOutputStep>> frsIdToFlowOutputStepsMap)
    {
        Set<Integer> flowRunSpecIds = new HashSet<>();
        Map<Integer, Integer> taskIdToFrsIdMap = Maps.newHashMap();
        for (ITask task : tasks)
        {
            // A run-flow task's target id is its run spec id.
            Integer frsId = task.getTargetId();
            flowRunSpecIds.add(frsId);
            taskIdToScheduleIdMap.put(task.getId(), task.getScheduleId());
            siteIds.add(task.getSiteId());
            taskIdToFrsIdMap.put(task.getId(), frsId);
        }

        List<IFlowRunSpec> frsList = m_flowService.getFlowRunSpecs(user, new ArrayList<>(flowRunSpecIds));
        Map<Integer, IFlowRunSpec> idToFlowRunSpec = Maps.uniqueIndex(frsList, IFlowRunSpec::getId);
        // The transformed view is copied into the caller's map, fixing its values at this point; a
        // task whose run spec was not returned gets a null value.
        taskIdToFlowRunSpecMap.putAll(Maps.transformValues(taskIdToFrsIdMap, idToFlowRunSpec::get));
        flowIds.addAll(frsList.stream().map(frsItem -> frsItem.getFlow().getId()).collect(Collectors.toSet()));

        Map<Integer, List<IFlowOutputStep>> flowIdToFlowOutputStepsMap = m_flowService.findOutputStepsForFlows(user, new ArrayList<>(flowIds));
        for (IFlowRunSpec frs : frsList) {
            int flowId = frs.getFlow().getId();
            List<IFlowOutputStep> flowOutputStepList;

            // A run spec that runs all outputs gets every output step of its flow; otherwise only
            // the flow's steps whose ids it lists. Example: flow steps 10, 11 and 12 and a spec
            // listing 11 and 13 give just step 11.
            if (frs.getRunAllOutputs()) {
                flowOutputStepList = flowIdToFlowOutputStepsMap.getOrDefault(flowId, new ArrayList<>());
            } else {
                Set<Integer> fosIds = new HashSet<>(frs.getOutputStepIds());
                flowOutputStepList = flowIdToFlowOutputStepsMap.getOrDefault(flowId, new ArrayList<>())
                                                                .stream()
                                                                .filter(fos -> fosIds.contains(fos.getId()))
                                                                .collect(Collectors.toList());
            }

            // Keyed by run spec id, so tasks sharing a run spec share the list.
            frsIdToFlowOutputStepsMap.put(frs.getId(), flowOutputStepList);
        }
    }

    /**
     * Loads the flows in one call and indexes them by id; a repeated id keeps the last flow
     * returned.
     */
    private Map<Integer, IFlow> createIdToFlowMap(IAuthenticatedUser user, Collection<Integer> flowIds)
    {
        List<IFlow> flows = m_flowService.getFlowsForIds(user, new ArrayList<>(flowIds));
        Map<Integer, IFlow> map = Maps.newHashMap();
        for (IFlow flow : flows)
        {
            map.put(flow.getId(), flow);
        }
        return map;
    }

    /**
     * Public but neither remoted nor instrumented; ids holds string flow ids and runFlowParams
     * holds RunFlowParams values.
     */
    public BatchedVoidActionResultViewModel runFlows(
            final IAuthenticatedUser user,
            final Boolean isRunAllIncremental,
            final List ids,
            final List runFlowParams
    ) {
        return runFlows_aroundBody34(this, user, isRunAllIncremental, ids, runFlowParams, null);
    }

    /**
     * Runs flows now, either by id or with per-flow parameter values. The site's run-now setting
     * is checked before any flow starts, so a site with it off gets ForbiddenOperationException
     * and no run.
     */
    static final BatchedVoidActionResultViewModel runFlows_aroundBody34(WebClientFlowAppService self, IAuthenticatedUser user, Boolean isRunAllIncremental, List ids, List runFlowParams, JoinPoint joinPoint) {
        if(!self.m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }

        // Parameters are ignored when none are given or when the user has parameters off; then
        // flows run by id only.
        if(runFlowParams == null || runFlowParams.isEmpty() || !self.m_flowParameterService.isFlowParametersEnabledForUser(user)) {
            // Repeated ids are dropped through a set, and their order is lost. Example: ["4", "4",
            // "9"] starts two runs.
            final List<String> flowIdsDeduped = new ArrayList<>(new HashSet<String>(ids));
            return ForEachTargetById.execute((Integer flowId) -> self.runFlowById(user, isRunAllIncremental, flowId),
                flowIdsDeduped);
        } else {
            // In this branch the flows to run come from the parameter objects, not from ids.
            final List flowIds = (List) runFlowParams.stream().map(params -> Integer.toString(((RunFlowParams)params).getId())).collect(Collectors.toList());
            // Parameter objects are indexed by flow id, so each per-flow run finds its own values.
            final Map<Integer, RunFlowParams> runFlowParamsMap = ObjectMapper.mapRunFlowParams(runFlowParams);
            return ForEachTargetById.execute((Integer flowId) -> self.runFlowWithParams(user, isRunAllIncremental, runFlowParamsMap, flowId),
                flowIds);
        }
    }

    /**
     * Public but neither remoted nor instrumented; runs one flow now on chosen output steps, with
     * per-step options and parameter overrides.
     */
    public void runFlowOnOutputSteps(
            IAuthenticatedUser user,
            String flowIdIn,
            List flowOutputStepIdsIn,
            List flowRunSpecOutputStepParams,
            List flowParameterViewModels
    ) {
        runFlowOnOutputSteps_aroundBody36(this, user, flowIdIn, flowOutputStepIdsIn, flowRunSpecOutputStepParams, flowParameterViewModels, null);
    }

    static final void runFlowOnOutputSteps_aroundBody36(WebClientFlowAppService self, IAuthenticatedUser user, String flowIdIn, List flowOutputStepIdsIn, List flowRunSpecOutputStepParams, List flowParameterViewModels, JoinPoint joinPoint) {
        // Same run-now site check as runFlows, before anything is parsed.
        if(!self.m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }

        final int flowId = UtilMethods.fromString(flowIdIn);
        final List<Integer> flowOutputStepIds = WebClientAppUtils.fromListOfStrings(flowOutputStepIdsIn);

        // The third argument is fixed to false here; output step ids have already been turned into
        // integers.
        self.m_flowService.runFlow(user, flowId, false, flowOutputStepIds, ObjectMapper.mapFlowRunSpecOutput(flowRunSpecOutputStepParams), ObjectMapper.mapFlowParametersParams(flowParameterViewModels));
    }

  /**
   * Starts each run-flow task in ids now; per-id failures are collected in the batched result.
   */
  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.runFlowTasks")
  public BatchedVoidActionResultViewModel runFlowTasks(IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids) {
        return runFlowTasks_aroundBody38(this, authUser, ids, null);
    }

    /**
     * runForEachInteger parses each id and calls runFlowTask with it.
     */
    static final BatchedVoidActionResultViewModel runFlowTasks_aroundBody38(WebClientFlowAppService self, IAuthenticatedUser authUser, List<String> ids, JoinPoint joinPoint) {
        return WebClientCommon.runForEachInteger(ids, id -> self.runFlowTask(authUser, id));
  }

  /**
   * Moves every task in ids onto one existing schedule.
   */
  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.setRunFlowTasksSchedule")
  public BatchedVoidActionResultViewModel setRunFlowTasksSchedule(IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids,
      @PayloadParameter("scheduleId") String scheduleId) {
        return setRunFlowTasksSchedule_aroundBody40(this, authUser, ids, scheduleId, null);
    }

    static final BatchedVoidActionResultViewModel setRunFlowTasksSchedule_aroundBody40(WebClientFlowAppService self, IAuthenticatedUser authUser, List<String> ids, String scheduleId, JoinPoint joinPoint) {
    // Parsed once before the batch, so a bad schedule id fails the whole call instead of each id.
    final int scheduleIdInt = UtilMethods.fromString(scheduleId);
    return WebClientCommon.runForEachInteger(ids, id -> self.setRunFlowTaskSchedule(authUser, scheduleIdInt, id));
  }

  /**
   * Sets a self service schedule for run flow tasks.
   */
  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "SelfServiceSchedulesForFlow")
  @Instrumented("api.webClient.setRunFlowTasksSelfServiceSchedule")
  public BatchedVoidActionResultViewModel setRunFlowTasksSelfServiceSchedule(
      IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids,
      @PayloadParameter(value = "schedule", required = true) SelfServiceScheduleViewModel schedule
  ) {
        // Creates one self-service schedule and moves every task in ids onto it.
        return setRunFlowTasksSelfServiceSchedule_aroundBody42(this, authUser, ids, schedule, null);
    }

    /**
     * Order matters: the sites are checked before the schedule is created, so a refused call
     * creates no schedule.
     */
    static final BatchedVoidActionResultViewModel setRunFlowTasksSelfServiceSchedule_aroundBody42(WebClientFlowAppService self, IAuthenticatedUser authUser, List<String> ids, SelfServiceScheduleViewModel schedule, JoinPoint joinPoint) {
    // Every site the tasks belong to must have self-service schedules enabled before the one new
    // schedule is created and given to all the tasks.
    self.verifySelfServiceScheduleFlagForSites(self.getSiteIdsForTasks(ids));
    // Attributes for a FLOW schedule, built from the caller and the requested shape.
    final ScheduleAttributes scheduleAttributes = self.m_selfServiceSchedulesHelper.buildAttributesForSelfServiceSchedule(
        schedule, authUser, ISchedule.ScheduledAction.FLOW);
    // A single schedule for all the tasks; each task is then updated with its id.
    final ISchedule createdSchedule = self.m_schedulingService.createSchedule(authUser, scheduleAttributes);
    return WebClientCommon.runForEachInteger(ids, id -> self.setRunFlowTaskSelfServiceSchedule(authUser, createdSchedule, id));
  }

  /**
   * Sets the same priority on every task in ids.
   */
  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.setRunFlowTasksPriority")
  public BatchedVoidActionResultViewModel setRunFlowTasksPriority(
      IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids,
      @PayloadParameter("priority") int priority) {
        return setRunFlowTasksPriority_aroundBody44(this, authUser, ids, priority, null);
    }

    /**
     * Each task gets the one priority value; per-id failures are collected in the batched result.
     */
    static final BatchedVoidActionResultViewModel setRunFlowTasksPriority_aroundBody44(WebClientFlowAppService self, IAuthenticatedUser authUser, List<String> ids, int priority, JoinPoint joinPoint) {
    return WebClientCommon.runForEachInteger(ids, id -> self.setRunFlowTaskPriority(authUser, priority, id));
  }

  /**
   * Changes which output steps, options and parameter values one run-flow task runs with.
   */
  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.setRunFlowTaskOutputSteps")
  public void setRunFlowTaskOutputSteps(
      IAuthenticatedUser authUser,
      @PayloadParameter("id") String id,
      @PayloadParameter(value = "scheduleId", required = false) String scheduleId,
      @PayloadParameter(value = "runAllOutputs", required = true) boolean runAllOutputs,
      @PayloadParameter(value = "isRunAllIncremental", required = false) Boolean isRunAllIncremental,
      @PayloadParameter(value = "flowOutputStepIds", required = true) List<String> flowOutputStepIds,
      @PayloadParameter(value = "flowRunSpecOutputStepParams", required = false) List<FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParams,
      @PayloadParameter(value = "sendEmailWhenDone", required = false) Boolean sendEmailWhenDoneNullable,
      @PayloadParameter(value = "subscriptionFlow", required = false) SubscriptionFlowViewModel subscriptionFlowNullable,
      @PayloadParameter(value = "parameterParams", required = false) List<FlowParameterParamsViewModel> flowParameterParams) {
        setRunFlowTaskOutputSteps_aroundBody46(this, authUser, id, scheduleId, runAllOutputs, isRunAllIncremental, flowOutputStepIds, flowRunSpecOutputStepParams, sendEmailWhenDoneNullable, subscriptionFlowNullable, flowParameterParams, null);
    }

    /**
     * Finds or creates a run spec for the task's flow with the new output choice, options and
     * parameter values, keeping the old spec's trigger type, then points the task at it.
     */
    static final void setRunFlowTaskOutputSteps_aroundBody46(WebClientFlowAppService self, IAuthenticatedUser user, String id, String scheduleIdIn, boolean runAllOutputs, Boolean isRunAllIncremental, List flowOutputStepIdsIn, List flowRunSpecOutputStepParams, Boolean sendEmailWhenDone, SubscriptionFlowViewModel subscriptionFlowParams, List flowParameterViewModels, JoinPoint joinPoint) {
        // The run spec lookups and validation run as the service user of the caller's site; the
        // task update runs as the caller.
        final IAuthenticatedUser svcUser = self.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        final int taskId = UtilMethods.fromString(id);
        final List<Integer> flowOutputStepIds = WebClientAppUtils.fromListOfStrings(flowOutputStepIdsIn);

        final ITask task = self.m_schedulingService.findTaskById(taskId);
        // A task that is missing, on another site or not a RunFlowTask is passed over and the
        // method returns without error.
        if ((task != null) && (task.getSiteId() == user.getSiteId()) && (task.getType() == ITask.TaskType.RunFlowTask)) {
            final IFlowRunSpec flowRunSpec = self.m_flowService.getFlowRunSpec(svcUser, task.getTargetId());
            final int flowId = flowRunSpec.getFlow().getId();
            // Site settings are validated for the flow only when the parameters feature flag is on
            // for the caller.
            if (self.m_flowParameterService.isFlowParametersFeatureFlagEnabled(user)){
                self.m_flowParameterService.validateSiteSettingsForFlowRun(svcUser, flowId);
            }
            // Output step ids, run spec outputs and parameter values are mapped from the payload
            // before the lookup.
            final int newFlowRunSpecId = self.m_flowService.findOrCreateFlowRunSpec(svcUser, flowId, runAllOutputs, isRunAllIncremental, flowOutputStepIds, ObjectMapper.mapFlowRunSpecOutput(flowRunSpecOutputStepParams), flowRunSpec.getTriggerType(), ObjectMapper.mapFlowParametersParams(flowParameterViewModels));

            // Only the run spec slot is given; the schedule and priority slots are passed as null.
            self.m_flowService.updateRunFlowTask(user, taskId, null, null, newFlowRunSpecId);
        }
    }

    private boolean isFlowSubscriptionEnabled() {
      return m_flowService.isFlowSubscriptionFeatureFlagEnabled();
    }

    /**
     * Deletes each run-flow task in ids; per-id failures are collected in the batched result.
     */
    @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented("api.webClient.deleteRunFlowTasks")
  public BatchedVoidActionResultViewModel deleteRunFlowTasks(IAuthenticatedUser authUser,
      @PayloadParameter("ids") List<String> ids) {
        return deleteRunFlowTasks_aroundBody48(this, authUser, ids, null);
    }

    /**
     * runForEachInteger parses each id before deleteRunFlowTask is called.
     */
    static final BatchedVoidActionResultViewModel deleteRunFlowTasks_aroundBody48(WebClientFlowAppService self, IAuthenticatedUser authUser, List<String> ids, JoinPoint joinPoint) {
    return WebClientCommon.runForEachInteger(ids, id -> self.deleteRunFlowTask(authUser, id));
  }

  /**
   * Lists one page of a flow's versions, with publisher names and download links.
   */
  @ApiRegistry(
      teamAlias = "prep-integrationstation",
      criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
      latencyProfile = ApiRegistry.LatencyProfile.FAST,
      supports = "Flow")
  @RemotedMethod(featureFlag = "MaestroServerV1")
  @Instrumented(value = "api.webClient.getFlowVersions")
  public ContentVersionListViewModel<FlowVersionViewModel> getFlowVersions(IAuthenticatedUser authUser,
      @PayloadParameter(value = "filter", required = false) FilterParams filterParams,
      @PayloadParameter(value = "page", required = false) PagingParams pagingParams) {
        return getFlowVersions_aroundBody50(this, authUser, filterParams, pagingParams, null);
    }

    static final ContentVersionListViewModel<FlowVersionViewModel> getFlowVersions_aroundBody50(WebClientFlowAppService self, IAuthenticatedUser authUser, FilterParams filterParams, PagingParams pagingParams, JoinPoint joinPoint) {
    // The flow id is required even though the filter parameter is optional.
    Integer flowId = ObjectMapper.getFilterFlowId(filterParams);
    // A filter without a flow id fails with IllegalArgumentException before any lookup.
    if (flowId == null) {
      throw new IllegalArgumentException("Missing flow id in filter params");
    }
    // The flow and the site prefix are fetched once and shared by every version on the page.
    IFlow flow = self.m_flowService.getFlow(authUser, flowId);
    // The site prefix goes into every download link of the page.
    String sitePrefix = self.m_siteService.getSite(authUser, authUser.getSiteId()).getPrefix();
    PageOfItems<IResourceVersion> versions = self.m_flowService.getFlowVersions(authUser, flowId,
        ObjectMapper.mapPagingParams(pagingParams));
    // Binds the site prefix and flow so each version only needs its publisher name to become a
    // view model.
    Function<Pair<IResourceVersion, String>, FlowVersionViewModel> constructor =
        pair -> self.flowVersionViewModelOf(sitePrefix, flow, pair);

    return self.getFlowContentVersions(authUser, versions, constructor);
  }

  /**
   * Turns a page of versions into view models, resolving publisher names in one call. If the user
   * may not see other users, only the caller's own name is known and other publishers get null
   * names.
   */
  private ContentVersionListViewModel<FlowVersionViewModel> getFlowContentVersions(IAuthenticatedUser authUser,
      PageOfItems<IResourceVersion> versions,
      Function<Pair<IResourceVersion, String>, FlowVersionViewModel> constructor) {
        // A set, so each publisher is looked up once.
        Collection<Integer> userIds = versions.itemsInPage.stream()
            .map(IResourceVersion::getPublisherId)
            .collect(Collectors.toSet());

        Collection<IUser> users;
        try {
          users = m_userService.getUsersForIds(authUser, userIds);
        } catch (QueryUserDeniedBecauseOfLimitedUserVisibilityException e) {
          users = Lists.newArrayList(authUser.getUser());
        }

        Map<Integer, String> usernames = new HashMap<>();
        // Null users are skipped; names are the system users' friendly names, keyed by user id.
        users.stream().filter(user -> user != null).forEach(user -> usernames.put(user.getId(),
            user.getSystemUser().getFriendlyName()));
        // Lists.transform gives a lazy view, so the constructor runs each time an item is read
        // rather than once here.
        List<FlowVersionViewModel> flowVersionViewModels = Lists.transform(versions.itemsInPage,
            (e) -> {
              String publisherName = usernames.get(e.getPublisherId());
              Pair<IResourceVersion, String> pair = new Pair<>(e, publisherName);
              return constructor.apply(pair);
            });
        // Constructor order is items, then moreItems, then totalCount.
        return new ContentVersionListViewModel<>(flowVersionViewModels, versions.moreItems, versions.totalCount);
  }

  /**
   * Package-private so code in this package can build a version view model directly.
   */
  FlowVersionViewModel createFlowVersionViewModel(String sitePrefix, IFlow flow,
                                                  IResourceVersion flowVersion,
                                                  String publisherName) {
    String downloadUri = null;
    // A version whose content is deleted gets no download link.
    if (!flowVersion.isContentDeleted()) {
      // TFLX flows link with the TFLX file type; every other file type links as TFL.
      String fileType = flow.getFileType() == IFlow.FileType.TFLX ? IFlow.FileType.TFLX.getValue() : IFlow.FileType.TFL.getValue();
      downloadUri = VizportalLinkHelper.getFlowVersionDownloadUrl(sitePrefix, flow.getLuid(), flowVersion.getVersionNumber(), fileType);
    }
    return new FlowVersionViewModel(flowVersion, publisherName, downloadUri);
  }

    /**
     * Removes the content of each flow version in ids; the ids carry both a flow id and a version
     * number.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.deleteFlowVersions")
    public BatchedVoidActionResultViewModel deleteFlowVersions(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) final List<String> ids)
        throws Exception
    {
        return deleteFlowVersions_aroundBody52(this, user, ids, null);
    }

    /**
     * runForEachIntegerVersionedId passes each raw id to deleteFlowVersion, which splits it.
     */
    static final BatchedVoidActionResultViewModel deleteFlowVersions_aroundBody52(WebClientFlowAppService self, IAuthenticatedUser user, List<String> ids, JoinPoint joinPoint) throws Exception {
        return WebClientCommon.runForEachIntegerVersionedId(
            ids,
            id -> self.deleteFlowVersion(user, id)
        );
    }

    /**
     * Removes the same tags from every flow in ids.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.removeTagsFromFlows")
    public BatchedVoidActionResultViewModel removeTagsFromFlows(
        final IAuthenticatedUser user,
        @PayloadParameter("ids") final List<String> ids,
        @PayloadParameter("tags") final List<String> tags)
    {
        return removeTagsFromFlows_aroundBody54(this, user, ids, tags, null);
    }

    /**
     * Tags are put in a set first, so repeated tags are sent once.
     */
    static final BatchedVoidActionResultViewModel removeTagsFromFlows_aroundBody54(WebClientFlowAppService self, IAuthenticatedUser user, List<String> ids, List<String> tags, JoinPoint joinPoint) {
        final Set<String> parsedTags = new HashSet<>(tags);
        return WebClientCommon.runForEachInteger(
            ids,
            id -> self.removeTagsFromFlow(user, parsedTags, id)
        );
    }

    /**
     * Adds the same tags to every flow in ids.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.addTagsToFlows")
    public BatchedVoidActionResultViewModel addTagsToFlows(
        final IAuthenticatedUser user,
        @PayloadParameter("ids") final List<String> ids,
        @PayloadParameter("tags") final List<String> tags)
    {
        return addTagsToFlows_aroundBody56(this, user, ids, tags, null);
    }

    /**
     * Tags are put in a set first, so repeated tags are sent once.
     */
    static final BatchedVoidActionResultViewModel addTagsToFlows_aroundBody56(WebClientFlowAppService self, IAuthenticatedUser user, List<String> ids, List<String> tags, JoinPoint joinPoint) {
        final Set<String> parsedTags = new HashSet<>(tags);
        return WebClientCommon.runForEachInteger(
            ids,
            id -> self.addTagsToFlow(user, parsedTags, id)
        );
    }

    /**
     * Reverts a flow to a version, with optional credentials for its connections, and returns the
     * connections found in that version.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
        dependencies = "FileServer",
        supports = "Flow")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.revertFlow")
    public DataConnectionAuthenticationInfoListViewModel revertFlow(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "id", required = true) final String id,
        @PayloadParameter(value = "version", required = true) final Integer version,
        @PayloadParameter(value = "keychains", required = false) final List<KeychainViewModel> credentialList,
        @PayloadParameter(value = "encryptedPasswordKeyId", required = false) final String encryptedPasswordKeyId,
        final LocalizationInfo localizationInfo)
    {
        return revertFlow_aroundBody58(this, user, id, version, credentialList, encryptedPasswordKeyId, localizationInfo, null);
    }

    /**
     * Credentials are turned into keychain attributes with the shared encrypted password key id
     * before the revert runs.
     */
    static final DataConnectionAuthenticationInfoListViewModel revertFlow_aroundBody58(WebClientFlowAppService self, IAuthenticatedUser user, String id, Integer version, List<KeychainViewModel> credentialList, String encryptedPasswordKeyId, LocalizationInfo localizationInfo, JoinPoint joinPoint) {
        // No credentials gives an empty list rather than null.
        final List<KeychainAttributes> keychainAttributes = credentialList == null
            ? Collections.<KeychainAttributes>emptyList()
            : credentialList.stream()
            .map(p -> self.toKeychainAttributes(encryptedPasswordKeyId, p))
            .collect(Collectors.toList());

        // runForInteger parses the id; the last argument of the revert is fixed to false.
        return WebClientCommon.runForInteger(
            id,
            convertFlowId -> self.m_flowService.revertFlowVersion(
                user,
                convertFlowId,
                version,
                keychainAttributes,
                localizationInfo,
                false).getConnectionsFoundInRevision());
    }

    /**
     * Resumes the given run-flow tasks in a single service call.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow Web Authoring")
    @RemotedMethod(featureFlag = "MaestroServerV1")
    @Instrumented("api.webClient.resumeRunFlowTasks")
    public void resumeRunFlowTasks(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "ids", required = true) final List<String> ids)
    {
        resumeRunFlowTasks_aroundBody60(this, user, ids, null);
    }

    /**
     * Not batched: all ids go to the service together, and its outcome decides the whole call.
     */
    static final void resumeRunFlowTasks_aroundBody60(WebClientFlowAppService self, IAuthenticatedUser user, List ids, JoinPoint joinPoint) {
        // Every id is parsed first, so one non-numeric id fails before the service is called.
        List<Integer> taskIds = (List<Integer>)ids.stream().map(id -> UtilMethods.fromString((String)id)).collect(Collectors.toList());
        self.m_flowService.resumeFlowTasks(user, taskIds);
    }

    /**
     * Reads the self-service schedule setting for flows from the site's settings.
     */
    private boolean isSelfServiceSchedulesEnabled(final ISite userSite)
    {
        return userSite.getSiteSettings().isSelfServiceScheduleForFlowEnabled();
    }

    /**
     * Throws FeatureNotEnabledException on the first site that lacks the setting; otherwise
     * returns true, also for an empty set.
     */
    private boolean verifySelfServiceScheduleFlagForSites(final HashSet<Integer> siteIds)
    {
        for (final Integer id: siteIds)
        {
            // Sites are read without a user, so no per-user site check applies here.
            ISite userSite = m_siteService.getSite(id);
            if (!isSelfServiceSchedulesEnabled(userSite)) {
                throw new FeatureNotEnabledException(
                    CommonErrorCode.FEATURE_NOT_ENABLED,
                    "Some targeted sites are migrated to self service schedules while others are not. ");
            }
        }
        return true;
    }

    /**
     * Site ids of the tasks that exist; unknown task ids are skipped. Example: tasks 5 and 6 on
     * site 2 and a missing task 9 give {2}.
     */
    private HashSet<Integer> getSiteIdsForTasks(final List<String> ids)
    {
        HashSet<Integer> siteIds = new HashSet<>();
        for (final String id: ids)
        {
            int taskId = UtilMethods.fromString(id);
            ITask task = m_schedulingService.findTaskById(taskId);
            if (task != null)
            {
                siteIds.add(task.getSiteId());
            }
        }
        return siteIds;
    }

    /**
     * Returns the subscription set on one run-flow task; exposed only with the flow output
     * subscriptions flag.
     */
    @ApiRegistry(teamAlias = "prep-integrationstation",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "Flow")
    @RemotedMethod(featureFlag = "FlowOutputSubscriptionsV1Enabled")
    @Instrumented("api.webClient.getRunFlowTaskSubscriptionFlow")
    public SubscriptionFlowInfoViewModel getRunFlowTaskSubscriptionFlow(
        final IAuthenticatedUser user,
        @PayloadParameter(value = "taskId", required = true) final String id)
    {
        return getRunFlowTaskSubscriptionFlow_aroundBody62(this, user, id, null);
    }

    /**
     * Parses the task id, reads the subscription as the caller and adapts it to the info view
     * model.
     */
    static final SubscriptionFlowInfoViewModel getRunFlowTaskSubscriptionFlow_aroundBody62(WebClientFlowAppService self, final IAuthenticatedUser user, final String id, JoinPoint joinPoint) {

        int taskId = UtilMethods.fromString(id);
        ISubscriptionFlow subscriptionFlow = self.m_flowService.getSubscriptionFlowForTask(user, taskId);
        return SubscriptionFlowInfoViewModelAdapter.createSubscriptionFlowInfoViewModel(subscriptionFlow);
    }

    /**
     * Builds keychain attributes from one credential view model and the shared encrypted password
     * key id.
     */
    private KeychainAttributes toKeychainAttributes(
        final String encryptedPasswordKeyId,
        final KeychainViewModel credentials)
    {
        return m_webClientCommon.createKeychainAttributes(credentials, encryptedPasswordKeyId);
    }

    /**
     * Single-flow step of addTagsToFlows.
     */
    private void addTagsToFlow(
        final IAuthenticatedUser user,
        final Set<String> parsedTags,
        final Integer id) throws Exception
    {
        m_flowService.addFlowTags(user, id, parsedTags);
    }

    /**
     * Single-flow step of removeTagsFromFlows.
     */
    private void removeTagsFromFlow(
        final IAuthenticatedUser user,
        final Set<String> parsedTags,
        final Integer id) throws Exception
    {
        m_flowService.removeFlowTags(user, id, parsedTags);
    }

    /**
     * Splits a versioned id into a flow id and a version number, then removes that version's
     * content.
     */
    private void deleteFlowVersion(final IAuthenticatedUser user, final String id) throws Exception
    {
        Pair<Integer, Integer> parsedId = ContentVersionUtils.parseVersionId(id);
        int flowId = parsedId.first;
        int version = parsedId.second;
        m_flowService.removeFlowVersionContent(user, flowId, version);
    }

    /**
     * Looks up the publisher's name, logs when none is known, and builds the view model from the
     * version paired with that name, which may be null.
     */
    private FlowVersionViewModel flowVersionViewModelWithPublisher(
        final Map<Integer, String> publisherNames,
        final Function<Object, FlowVersionViewModel> viewModelConstructor,
        final IResourceVersion flow)
    {
        Integer publisherId = flow.getPublisherId();
        String name = publisherNames.get(publisherId);
        if (name == null)
        {
            m_logger.info("Could not find user for publisher id " + flow.getPublisherId());
        }
        return viewModelConstructor.apply(new Pair<>(flow, name));
    }

    /**
     * serverScope is the site prefix that getFlowVersions passes in; the pair carries the version
     * and its publisher name.
     */
    private FlowVersionViewModel flowVersionViewModelOf(
        final String serverScope,
        final IFlow flow,
        final Pair<IResourceVersion, String> flowPair)
    {
        return createFlowVersionViewModel(serverScope, flow, flowPair.first, flowPair.second);
    }

    private void deleteRunFlowTask(final IAuthenticatedUser user, final Integer flowTaskId) throws Exception
    {
        m_flowService.deleteRunFlowTask(user, flowTaskId);
    }

    /**
     * Priority goes in the fourth slot of updateRunFlowTask; the schedule and run spec slots are
     * null.
     */
    private void setRunFlowTaskPriority(
        final IAuthenticatedUser user,
        final int priority,
        final Integer flowTaskId) throws Exception
    {
        m_flowService.updateRunFlowTask(user, flowTaskId, null, priority, null);
    }

    /**
     * The new schedule's id goes in the schedule slot; priority and run spec are null.
     */
    private void setRunFlowTaskSelfServiceSchedule(
        final IAuthenticatedUser user,
        final ISchedule createdSchedule,
        final Integer flowTaskId) throws Exception
    {
        m_flowService.updateRunFlowTask(user, flowTaskId, createdSchedule.getId(), null, null);
    }

    /**
     * The schedule id goes in the schedule slot; priority and run spec are null.
     */
    private void setRunFlowTaskSchedule(
        final IAuthenticatedUser user,
        final int scheduleId,
        final Integer flowTaskId) throws Exception
    {
        m_flowService.updateRunFlowTask(user, flowTaskId, scheduleId, null, null);
    }

    private void runFlowTask(final IAuthenticatedUser user, final Integer id) throws Exception
    {
        m_flowService.runFlowTask(user, id);
    }

    /**
     * Looks up this flow's parameter object; the ids come from the same parameter list, so each
     * has an entry.
     */
    private void runFlowWithParams(
        final IAuthenticatedUser user,
        final Boolean isRunAllIncremental,
        final Map<Integer, RunFlowParams> runFlowParamsById,
        final Integer id) throws Exception
    {
        m_flowService.runFlow(user, isRunAllIncremental, runFlowParamsById.get(id));
    }

    /**
     * Runs one flow by id, passing the incremental flag through as given.
     */
    private void runFlowById(
        final IAuthenticatedUser user,
        final Boolean isRunAllIncremental,
        final Integer id) throws Exception
    {
        m_flowService.runFlow(user, id, isRunAllIncremental);
    }

    /**
     * Plain map lookup; null for an id with no run spec.
     */
    private static IFlowRunSpec flowRunSpecFor(final Map<Integer, IFlowRunSpec> flowRunSpecsById, final Integer id)
    {
        return flowRunSpecsById.get(id);
    }

    private void deleteFlow(final IAuthenticatedUser user, final Integer id) throws Exception
    {
        m_flowService.deleteFlow(user, id);
    }

    /**
     * Argument order differs from this method's: the encryption service takes the flow id first
     * and the acting user last.
     */
    private void performExtractEncryptionActionOnFlow(
        final ContentAction action,
        final IAuthenticatedUser actingUser,
        final Integer flowId) throws Exception
    {
        m_extractEncryptionApiService.performExtractEncryptionActionOnFlow(flowId, action, actingUser);
    }

    /**
     * Single-flow step of moveFlowsToProject.
     */
    private void moveFlowToProject(
        final IAuthenticatedUser user,
        final int projectId,
        final Integer id) throws Exception
    {
        m_flowService.moveFlow(user, id, projectId);
    }

    /**
     * Single-flow step of setFlowsOwner.
     */
    private void setFlowOwner(final IAuthenticatedUser user, final int newOwnerId, final Integer id) throws Exception
    {
        m_flowService.setFlowOwner(user, id, newOwnerId);
    }

    /**
     * Reads one page of flows for the user, with drafts when editing is on and no datasource
     * filter is set, then builds flow, owner, project, favorite and, with the personal space
     * feature, container view models. The filter params may be changed in place before the query.
     */
    static final FlowListViewModel getFlows_aroundBody0(WebClientFlowAppService self, IAuthenticatedUser user,
                                                        PagingParams pagingParams, FilterParams filterParams,
                                                        List sortOrderClauses, JoinPoint point)
    {
        Integer datasourceId = ObjectMapper.getFilterDatasourceId(filterParams);
        // Drafts are only included when the list is not filtered by datasource
        boolean queryContentCore = datasourceId == null && self.m_flowService.isEditingFlowsEnabledForUser(user, user.getSiteId());

        // The clause is written in place on the caller's FilterParams object before it is mapped.
        if (datasourceId != null)
        {
            // The datasource filter holds a unified data connection id; query by the published datasource id instead
            filterParams.clauses.get(0).value = self.m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(datasourceId).toString();
        }

        // With collections favorites active, the favorites filter is rewritten for flow content
        // before the query.
        if (self.m_featureActivationService.isFeatureActive("UseCollectionsFavorites"))
        {
            self.m_webClientCommon.rewriteFilterParamsIsFavoritesFilter(user, filterParams, ContentType.FLOW);
        }

        PageOfItems<IFlow> flowsPage;
        if (queryContentCore)
        {
            flowsPage = self.m_flowService.getFlowsWithDraftsForUser(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        }
        else
        {
            flowsPage = self.m_flowService.getFlowsWithoutDraftsForUser(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        }

        // An empty page returns a fresh empty flow list and nulls for every other list.
        if (flowsPage.itemsInPage.size() == 0)
        {
            return new FlowListViewModel(flowsPage.totalCount, flowsPage.moreItems, self.createEmptyFlowViewModel(), null, null, null, null, null);
        }

        Set<Integer> ownerIds = new HashSet<>();
        List<Integer> flowIds = new ArrayList<>();
        // The factory also fills flowIds and ownerIds, which the next calls use.
        List flowViewModels = self.m_flowViewModelFactory.createFlowViewModelsFromFlows(user, flowsPage.itemsInPage, flowIds, ownerIds);
        List<UserViewModel> userViewModels = self.m_webClientCommon.getUserViewModels(user, ownerIds);
        List<ProjectNameViewModel> projectNameViewModels = self.m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.FLOW, flowIds);
        // Favorites are only looked up for the flows on this page.
        Set<String> favorites = self.getFavoriteFlowIds(user, flowIds);

        Collection containerViewModels = null;
        // Container view models are built only with the personal space feature active on the
        // user's site; otherwise they stay null.
        if (self.m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId()))
        {
            containerViewModels = self.m_webClientCommon.createContainerViewModelsFromContentItems(user, ContentType.FLOW, flowsPage.itemsInPage);
        }

        return new FlowListViewModel(flowsPage.totalCount, flowsPage.moreItems, flowViewModels, userViewModels,
                projectNameViewModels, favorites, null, containerViewModels);
    }

    /**
     * Lists one page of published flows with, for each, whether the user has the execute
     * capability; drafts are never included.
     */
    static final ContentWithRunPermissionListViewModel getFlowsWithRunPermissions_aroundBody2(WebClientFlowAppService self,
                                                                                             IAuthenticatedUser user,
                                                                                             PagingParams pagingParams,
                                                                                             FilterParams filterParams,
                                                                                             List sortOrderClauses,
                                                                                             JoinPoint point)
    {
        PageOfItems<IFlow> flowsPage = self.m_flowService.getFlowsWithoutDraftsForUser(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));
        List<Integer> flowIds = flowsPage.itemsInPage.stream().map(ISearchServiceItem::getId).collect(Collectors.toList());
        // Capabilities for all flows of the page in one call, keyed by flow id.
        Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> permissions = self.m_authorizationService.getUserCapabilitiesForContents(user, AuthorizableType.FLOW, flowIds);

        List<ContentWithRunPermissionViewModel> contents = Lists.newArrayList();
        for (IFlow flow : flowsPage.itemsInPage)
        {
            int id = flow.getId();
            // The row's flag is whether the execute capability is allowed.
            contents.add(new ContentWithRunPermissionViewModel(id, flow.getName(), permissions.get(id).get(Cap.execute).isAllowed()));
        }

        return new ContentWithRunPermissionListViewModel(flowsPage.totalCount, flowsPage.moreItems, contents);
    }

    /**
     * Builds one flow's detail view: owner, project, site prefix, favorite flag, thumbnail link,
     * data quality indicators, the user's own draft when editing is on, and parameters when they
     * are on.
     */
    static final DetailedFlowViewModel getFlow_aroundBody4(WebClientFlowAppService self, IAuthenticatedUser user,
                                                           String id, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);
        IFlow flow = self.m_flowService.getFlow(user, flowId);
        List<FlowParameterViewModel> flowParameterViewModels;

        // With parameters off the list is empty instead of being loaded.
        if (self.m_flowParameterService.isFlowParametersEnabledForUser(user))
        {
            Map<Integer, List<IFlowParameter>> parametersMap = self.m_flowParameterService.findParametersByFlowIds(user,
                    Collections.singleton(flowId));
            List<IFlowParameter> parameters = parametersMap.getOrDefault(flowId, Collections.emptyList());

            flowParameterViewModels = parameters.stream().map(FlowParameterViewModel::new).collect(Collectors.toList());
        }
        else
        {
            flowParameterViewModels = Collections.emptyList();
        }

        List<UserViewModel> userViewModels = self.m_webClientCommon.getUserViewModels(user, Lists.newArrayList(flow.getOwnerId()));
        // An owner the user cannot see gives a null user view model rather than an error.
        UserViewModel userViewModel = userViewModels.size() > 0 ? userViewModels.get(0) : null;
        List<ProjectNameViewModel> projectNameViewModels = self.m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.FLOW, Lists.newArrayList(flow.getId()));
        ProjectNameViewModel projectNameViewModel = projectNameViewModels.size() > 0 ? projectNameViewModels.get(0) : null;
        ISite site = self.m_siteService.getSite(user, user.getSiteId());
        // Compared against the payload's string id, so the favorite check uses the same string
        // form as getFavoriteFlowIds.
        Set<String> favoritedFlows = self.getFavoriteFlowIds(user, Lists.newArrayList(flowId));

        String thumbnailUrl = LinkHelper.getFlowThumbnailUrl(flowId, flow.getThumbnailId() != null, flow.getUpdatedAt(), self.m_isFlowThumbnailsEnabled);

        FlowDraftViewModel flowDraftViewModel = null;

        // Drafts are only looked for when flow editing is on for the user's site.
        if (self.m_flowService.isEditingFlowsEnabledForUser(user, user.getSiteId()))
        {
            Optional<IFlowDraft> flowDraft = self.m_flowDraftService.getDraftByUserAndFlowId(user, flow.getId());
            if (flowDraft.isPresent())
            {
                IFlowDraft f = flowDraft.get();
                // A virtual draft leaves the draft view model null.
                if (!f.getIsVirtualDraft())
                {
                    flowDraftViewModel = new FlowDraftViewModel(flowDraft.get());
                }
            }
        }

        // A new empty map is passed for each call, so nothing is shared with other requests.
        List dataQualityIndicatorViewModels = self.m_flowViewModelFactory.getDataQualityIndicatorViewModels(user, flowId, new HashMap<>());

        return new DetailedFlowViewModel(
                flow, userViewModel, projectNameViewModel, site.getPrefix(), favoritedFlows.contains(id), flow.getUpdatedAt(),
                thumbnailUrl, dataQualityIndicatorViewModels, flowDraftViewModel, flowParameterViewModels, self.m_flowParameterService.flowContainsParameters(user, flowId));
    }

    /**
     * Parses the owner id once, then sets it on each flow; per-id failures are collected in the
     * batched result.
     */
    static final BatchedVoidActionResultViewModel setFlowsOwner_aroundBody6(WebClientFlowAppService self,
                                                                            IAuthenticatedUser user, String ownerId,
                                                                            List ids, JoinPoint point)
    {
        int targetOwnerId = UtilMethods.fromString(ownerId);
        return ForEachTargetById.execute((id) -> self.setFlowOwner(user, targetOwnerId, id), ids);
    }

    /**
     * Parses the project id once, then moves each flow; per-id failures are collected in the
     * batched result.
     */
    static final BatchedVoidActionResultViewModel moveFlowsToProject_aroundBody8(WebClientFlowAppService self,
                                                                                 IAuthenticatedUser user, String projectId,
                                                                                 List ids, JoinPoint point)
    {
        int targetProjectId = UtilMethods.fromString(projectId);
        return ForEachTargetById.execute((id) -> self.moveFlowToProject(user, targetProjectId, id), ids);
    }

    static final void setFlowDescription_aroundBody10(WebClientFlowAppService self, IAuthenticatedUser user,
                                                      String id, String description, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);
        // A null or empty description is stored as the empty string.
        description = StringUtils.defaultIfEmpty(description, "");
        self.m_flowService.setFlowDescription(user, flowId, description);
    }

    /**
     * Reads the flow's action availability, lets the extract encryption service adjust it, then
     * returns it keyed by action string.
     */
    static final Map<String, Boolean> getFlowActions_aroundBody12(WebClientFlowAppService self, IAuthenticatedUser user,
                                                                  String id, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);
        Map<String, Boolean> actionsMapWithStringKeys = Maps.newHashMap();

        Map<ContentAction, Boolean> actionsMap = self.m_flowService.getFlowActions(user, flowId);

        IAuthenticatedUser serviceProcessUser = self.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // Must run before the key conversion below, since it changes actionsMap in place as the
        // service user.
        self.m_extractEncryptionApiService.updateFlowActionAvailability(flowId, actionsMap, serviceProcessUser);

        for (Map.Entry<ContentAction, Boolean> entry : actionsMap.entrySet())
        {
            actionsMapWithStringKeys.put(ContentActionsHelper.getContentActionString(entry.getKey()), entry.getValue());
        }

        return actionsMapWithStringKeys;
    }

    static final BatchedVoidActionResultViewModel performExtractEncryptionActionOnFlows_aroundBody14(WebClientFlowAppService self,
                                                                                                    IAuthenticatedUser user,
                                                                                                    List ids, String type,
                                                                                                    JoinPoint point)
    {
        // Refused when extract encryption is off on the server, before the action string is
        // parsed.
        if (!self.m_adminService.isExtractEncryptionEnabled())
        {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }

        // The action is parsed once and applied to every flow in ids.
        ContentAction action = WebClientAppUtils.extractEncryptionContentActionFromString(type);
        return ForEachTargetById.execute((id) -> self.performExtractEncryptionActionOnFlow(action, user, id), ids);
    }

    static final FlowInputStepListViewModel getFlowInputSteps_aroundBody16(WebClientFlowAppService self,
                                                                           IAuthenticatedUser user, String id,
                                                                           JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);

        // Input steps are read as the calling user.
        List inputSteps = self.m_flowService.findInputStepsForFlow(user, flowId);
        return new FlowInputStepListViewModel(self.convertToFlowInputStepViewModel(inputSteps));
    }

    /**
     * Loads a flow's output steps, their parameters when on, and every data connection those steps
     * use, then builds step, connection, project and datasource view models.
     */
    static final FlowOutputStepListViewModel getFlowOutputSteps_aroundBody18(WebClientFlowAppService self,
                                                                             IAuthenticatedUser user,
                                                                             LocalizationInfo effectiveLocalization,
                                                                             String id, JoinPoint point)
    {
        int flowId = UtilMethods.fromString(id);

        List<IFlowOutputStep> outputSteps = self.m_flowService.findOutputStepsForFlow(user, flowId);

        List<Integer> outputStepIds = outputSteps.stream().map(IFlowOutputStep::getId).collect(Collectors.toList());

        Map<Integer, List<IFlowParameter>> flowOutputStepsParameters = Collections.emptyMap();

        if (self.m_flowParameterService.isFlowParametersEnabledForUser(user))
        {
            flowOutputStepsParameters = self.m_flowParameterService.findParametersForFlowOutputSteps(user, outputStepIds, true);
        }

        IAuthenticatedUser serviceProcessUser = self.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Every data connection id of every step, gathered into one set.
        Set<Integer> dataConnectionIds = outputSteps.stream().flatMap(o -> o.getAllDataConnectionIds().stream()).collect(Collectors.toSet());
        com.elverel.domain.FilterParams filterParams = self.m_flowDataConnectionViewModelAdapter.getFilterParamsForDataConnectionIds(dataConnectionIds);
        // One page from index 0 with Integer.MAX_VALUE as size, so all matching connections come
        // back in one call.
        com.elverel.domain.PagingParams pagingParams = new com.elverel.domain.PagingParams(0, Integer.MAX_VALUE);
        // Connections are read as the service user, with no sort order.
        PageOfItems dataConnectionPage = self.m_dataConnectionService.getDataConnections(serviceProcessUser, filterParams, null, pagingParams);
        List dataConnectionList = new ArrayList<>(dataConnectionPage.itemsInPage);

        return new FlowOutputStepListViewModel(self.convertToFlowOutputStepViewModel(serviceProcessUser, outputSteps, flowOutputStepsParameters),
                self.m_flowDataConnectionViewModelAdapter.convertToDataConnectionViewModel(dataConnectionPage.itemsInPage, effectiveLocalization),
                self.m_webClientCommon.createProjectNameViewModelsFromUnifiedDataConnections(user, dataConnectionList),
                self.m_webClientCommon.createDatasourceNameViewModels(dataConnectionList));
    }

    static final BatchedVoidActionResultViewModel deleteFlows_aroundBody20(WebClientFlowAppService self,
                                                                           IAuthenticatedUser user, List ids,
                                                                           JoinPoint point)
    {
        // Deletes each flow; per-id failures are collected in the batched result.
        return ForEachTargetById.execute((id) -> self.deleteFlow(user, id), ids);
    }

    static final FlowOutputStepRunListViewModel getFlowOutputStepRuns_aroundBody22(WebClientFlowAppService self,
                                                                                   IAuthenticatedUser user,
                                                                                   LocalizationInfo effectiveLocalization,
                                                                                   FilterParams filterParams,
                                                                                   List sortOrderClauses,
                                                                                   PagingParams pagingParams,
                                                                                   JoinPoint point)
    {
        // The page is read as the calling user and then converted by the shared output step run
        // converter.
        PageOfItems flowOutputStepRunsPage = self.m_flowService.getFlowOutputStepRuns(user, ObjectMapper.mapFilterParams(filterParams), ObjectMapper.mapSortOrderClauses(sortOrderClauses), ObjectMapper.mapPagingParams(pagingParams));

        return self.convertFlowOutputStepRunsToViewModel(user, flowOutputStepRunsPage, effectiveLocalization);
    }

    // Rethrows any throwable without declaring it as checked, for the woven methods above.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

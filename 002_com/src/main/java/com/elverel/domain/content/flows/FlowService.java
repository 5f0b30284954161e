package com.elverel.domain.content.flows;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.keymanagement.IKeyGenerator;
import com.vallalor.keymanagement.IKeyRetriever;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterClause;
import com.elverel.domain.PagingParams;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.flows.auditevent.FlowOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.flows.common.observers.FlowChangeCommonObservationSupport;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowInputStepDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.flows.search.IFlowSearchService;
import com.elverel.domain.content.flows.settings.FlowUserSettingsManager;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.subscription.ISubscriptionFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.model.auditing.IAuditService;
import com.elverel.nativeapi.commands.ExtractsCommands;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name "VizPortalFlowService". Because of the delayed-instantiation
 * proxy, callers can hold a reference before the real instance exists, which is what lets the
 * circular dependencies resolve.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {
  /**
   * This is per instance and protected rather than static, so subclasses log under the FlowService
   * category unless they replace it.
   */
  protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

  /**
   * Package-private so tests can build names right at and just past the limit, e.g. 250 and 251
   * characters.
   */
  @VisibleForTesting
  static final int FLOW_NAME_MAX_CHARS = 250;

  /**
   * Package-private so tests can check the version number a flow starts from.
   */
  @VisibleForTesting
  static final int INITIAL_VERSION = 1;
  private static final String FLOW_ID = "flowId";
  private static final String FLOW_OBJECT_TYPE = "Flow";
  private static final String NOT_AVAILABLE_FILE_TYPE = "na";
  private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";
  private static final String FLOW_PUBLISH_LOCK_STRING = "FlowPublish";
  /**
   * Resolved once when the class loads, so later lookups reuse the same field name string.
   */
  private static final String PROJECT_NAME = PublicField.PROJECT_NAME.getName();
  private static final String CONTAINER_NAME = PublicField.CONTAINER_NAME.getName();
  // Matches search results whose content type is either a flow or a flow draft
  private static final FilterClause FILTER_CLAUSE_FLOW_OR_DRAFT = new FilterClause(
              PublicField.CONTENT_TYPE.getName(),
              FilterClause.Operator.IN,
              Arrays.asList(ContentType.FLOW.name().toLowerCase(), ContentType.FLOW_DRAFT.name().toLowerCase()));

  /**
   * Package-private so tests can supply this config key without copying the literal.
   */
  @VisibleForTesting
  static final String FLOW_RUNS_OUTDATED_AFTER_N_MINUTES_CONFIG_NAME = "vizportal.flows.flow_runs_outdated_after_n_minutes";

  private final IAppConfig m_app;
  private final IUserService m_userService;
  private final IPersistenceContextDao m_persistenceContextDao;
  private final ILockService m_lockService;
  private final IAuthorizationService m_authorizationService;
  private final FlowFileStoringHandler m_flowFileStoringHandler;
  private final IDatabaseService m_databaseService;
  private final IFlowDao m_flowDao;
  private final IFlowInputStepDao m_flowInputStepDao;
  private final IFlowOutputStepDao m_flowOutputStepDao;
  private final IFlowRunSpecDao m_flowRunSpecDao;
  private final IFlowRunSpecOutputStepDao m_flowRunSpecOutputStepDao;
  private final IFlowVersionDao m_flowVersionDao;
  private final IFlowRunService m_flowRunService;
  private final ISchedulingService m_schedulingService;
  private final ILocalizedStrings m_localizedStrings;
  private final IDataConnectionDao m_dataConnectionDao;
  private final IDataConnectionService m_dataConnectionService;
  private final IKeychainService m_keychainService;
  private final IEncryptedAttributesService m_encryptedAttributesService;
  private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;
  private final FlowStepHelper m_flowStepHelper;
  private final IFavoritesService m_favoritesService;
  private final ITagService m_tagService;
  private final IInternationalizationService m_i18nService;
  private final IAuthenticationService m_authenticationService;
  private final IAuditService m_auditService;
  private final ServerConnectionsHelper m_serviceConnectionsHelper;
  private final FlowRunSpecHelper m_flowRunSpecHelper;
  private final FlowEventManager m_flowEventManager;
  private final FlowModelManager m_flowModelManager;
  private final IKeyGenerator m_keyGenerator;
  private final IKeyRetriever m_keyRetriever;
  /**
   * Unlike most collaborators this field is not final, so it can be reassigned after construction.
   */
  private IPendingItemsTrackerFactory m_trackerFactory;
  private final IVizportalNotificationService m_vizportalNotificationService;
  private final ExtractsCommands m_extractsCommands;
  private final IAdminService m_adminService;
  private final IFlowDocumentService m_flowDocumentService;
  private final FlowRuntimeOwnerHelper m_flowRuntimeOwnerHelper;
  private final IFlowDraftService m_flowDraftService;
  private final FlowUserSettingsManager m_flowUserSettingsManager;
  private final ITransientSessionFactory m_transientSessionFactory;
  private final IFeatureActivationService m_featureActivationService;
  private final FlowEncryptionHelper m_flowEncryptionHelper;
  private final ILocationService m_locationService;
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
  private final ISubscriptionFlowService m_subscriptionFlowService;
  private final FlowOwnerChangeAuditEventHelpers m_flowOwnerChangeAuditEventHelpers;
  private final IUsageService m_usageService;
  private final IFeatureFlagService m_featureFlagService;
  private final IFlowSearchService m_flowSearchService;
  private final IMixedContentSearchService m_mixedContentSearchService;
  private final IFlowParameterService m_flowParameterService;
  /**
   * These settings are not final. The constructor fills the first three from config once, so later
   * config changes are not seen by this instance.
   */
  private boolean m_isMaestroServerV1Enabled;
  private int m_failureThresholdForRunPrevention;
  private boolean m_autoSuspendFlows;
  private List<String> m_inputSafePaths;
  private List<String> m_outputSafePaths;
  private final FlowChangeCommonObservationSupport m_flowChangeObservationSupport;

  @Autowired
  public FlowService(IAppConfig app,
                     IUserService userService,
                     IPersistenceContextDao persistenceContextDao,
                     FlowFileStoringHandler flowFileStoringHandler,
                     IDatabaseService databaseService,
                     IFlowDao flowDao,
                     IFlowInputStepDao flowInputStepDao,
                     IFlowOutputStepDao flowOutputStepDao,
                     IFlowRunSpecDao flowRunSpecDao,
                     IFlowRunSpecOutputStepDao flowRunSpecOutputStepDao,
                     IFlowVersionDao flowVersionDao,
                     IFlowRunService flowRunService,
                     IAuthorizationService authorizationService,
                     ISchedulingService schedulingService,
                     ILockService lockService,
                     ILocalizedStrings localizedStrings,
                     IDataConnectionDao dataConnectionDao,
                     IDataConnectionService dataConnectionService,
                     IKeychainService keychainService,
                     IEncryptedAttributesService encryptedAttributesService,
                     FlowActionsPermissionsHelper flowActionsPermissionsHelper,
                     FlowStepHelper flowStepHelper,
                     IFavoritesService favoritesService,
                     ITagService tagService,
                     IInternationalizationService i18nService,
                     @Lazy IAuthenticationService authService,
                     ServerConnectionsHelper serviceConnectionsHelper,
                     ISiteService siteService,
                     ISiteSettingsService siteSettingsService,
                     IAuditService auditService,
                     FlowRunSpecHelper flowRunSpecHelper,
                     FlowEventManager flowEventManager,
                     FlowModelManager flowModelManager,
                     IKeyGenerator keyGenerator,
                     IKeyRetriever keyRetriever,
                     IPendingItemsTrackerFactory trackerFactory,
                     IVizportalNotificationService notificationService,
                     ExtractsCommands extractsCommands,
                     IAdminService adminService,
                     IFlowDocumentService documentService,
                     FlowRuntimeOwnerHelper flowRuntimeOwnerHelper,
                     IFlowDraftService flowDraftService,
                     FlowUserSettingsManager flowUserSettingsManager,
                     @Lazy FlowChangeCommonObservationSupport flowChangeObservationSupport,
                     ITransientSessionFactory transientSessionFactory,
                     IFeatureActivationService featureActivationService,
                     FlowEncryptionHelper flowEncryptionHelper,
                     @Lazy ILocationService locationService,
                     ICrossSiteQueryHandler crossSiteQueryHandler,
                     ISubscriptionFlowService subscriptionFlowService,
                     FlowOwnerChangeAuditEventHelpers flowOwnerChangeAuditEventHelpers,
                     IUsageService usageService,
                     @Qualifier("FlowSearchServiceFacade") IFlowSearchService flowSearchService,
                     IMixedContentSearchService mixedContentSearchService,
                     IFlowParameterService flowParameterService,
                     IFeatureFlagService featureFlagService) {
    // The superclass receives the flow DAOs and services first, as Java requires, before any field
    // below is set.
    super(flowDao, flowVersionDao, authorizationService, flowFileStoringHandler, siteService, siteSettingsService);
    m_app = app;
    m_userService = userService;
    m_persistenceContextDao = persistenceContextDao;
    m_flowFileStoringHandler = flowFileStoringHandler;
    m_databaseService = databaseService;
    m_flowDao = flowDao;
    m_flowInputStepDao = flowInputStepDao;
    m_flowOutputStepDao = flowOutputStepDao;
    m_flowRunSpecDao = flowRunSpecDao;
    m_flowRunSpecOutputStepDao = flowRunSpecOutputStepDao;
    m_flowVersionDao = flowVersionDao;
    m_flowRunService = flowRunService;
    m_authorizationService = authorizationService;
    m_schedulingService = schedulingService;
    m_lockService = lockService;
    m_localizedStrings = localizedStrings;
    m_dataConnectionDao = dataConnectionDao;
    m_dataConnectionService = dataConnectionService;
    m_keychainService = keychainService;
    m_encryptedAttributesService = encryptedAttributesService;
    m_flowActionsPermissionsHelper = flowActionsPermissionsHelper;
    m_flowStepHelper = flowStepHelper;
    // Read once here. A missing or changed key later has no effect on this instance.
    m_isMaestroServerV1Enabled = app.getBool("features.MaestroServerV1");
    m_favoritesService = favoritesService;
    m_tagService = tagService;
    m_i18nService = i18nService;
    m_authenticationService = authService;
    m_auditService = auditService;
    m_serviceConnectionsHelper = serviceConnectionsHelper;
    m_flowRunSpecHelper = flowRunSpecHelper;
    m_flowEventManager = flowEventManager;
    m_flowModelManager = flowModelManager;
    m_keyGenerator = keyGenerator;
    m_keyRetriever = keyRetriever;
    m_vizportalNotificationService = notificationService;
    m_extractsCommands = extractsCommands;
    m_adminService = adminService;
    m_flowDocumentService = documentService;
    m_flowRuntimeOwnerHelper = flowRuntimeOwnerHelper;
    m_flowDraftService = flowDraftService;
    m_flowUserSettingsManager = flowUserSettingsManager;
    m_flowChangeObservationSupport = flowChangeObservationSupport;
    m_transientSessionFactory = transientSessionFactory;
    m_flowEncryptionHelper = flowEncryptionHelper;

    m_locationService = locationService;
    m_crossSiteQueryHandler = crossSiteQueryHandler;
    m_flowOwnerChangeAuditEventHelpers = flowOwnerChangeAuditEventHelpers;
    m_usageService = usageService;
    // Read once at construction. Callers see the value from startup even if the config changes
    // afterwards.
    m_failureThresholdForRunPrevention = m_app.getInt("backgrounder.flow_failure_threshold_for_run_prevention");
    m_autoSuspendFlows = app.getBool("features.autoSuspendFlowTasks");
    m_trackerFactory = trackerFactory;
    // This is the only collaborator called during construction, so it must be fully usable when
    // this bean is built. It runs after the field was assigned.
    m_flowDocumentService.initializeFeatureFlags();

    m_featureActivationService = featureActivationService;
    m_subscriptionFlowService = subscriptionFlowService;
    m_flowSearchService = flowSearchService;
    m_mixedContentSearchService = mixedContentSearchService;
    m_flowParameterService = flowParameterService;
    m_featureFlagService = featureFlagService;
  }

  /**
   * The feature check runs first. Only after it does the caller have to be a service process user.
   * Any other user gets a PermissionDeniedException with CALLING_USER_INSUFFICIENT_PERMISSIONS and
   * their user ID in the message.
   */
  private void checkServiceProcessUserPermissions(IAuthenticatedUser user) {
    checkMaestroFeatureFlag();
    if (!user.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                          "User with ID " + user.getUserId() + " is not a service process user.");
    }
  }

  /**
   * Each entity is wrapped in its own FlowImpl, in input order. An empty list gives an empty list.
   */
  private List<IFlow> wrapFlows(List<Flow> flows) {
    return flows.stream().map(FlowImpl::new).collect(Collectors.toList());
  }

  /**
   * Unlike the constructor settings, the page-size limit is read from config on every call.
   */
  private PagingParams setPagingParams(PagingParams pagingParams) {
    int maxPageSize = m_app.getInt("vizportal.max_page_size");

    // With no paging given, the caller gets new params starting at 0 with the configured maximum
    // as the page size. Given params go to the shared validator along with that maximum.
    if (pagingParams == null) {
      pagingParams = new PagingParams(0, maxPageSize);
    } else {
      SharedParameterValidator.setPagingParams(pagingParams, maxPageSize);
    }
    return pagingParams;
  }

  /**
   * Only service process users may reap events, and only while the feature check passes. The
   * return value is whatever count the event manager reports for events older than the given date.
   */
  @Override
  public int reapFlowEvents(IAuthenticatedUser user, Date earliestCreationDate) {
    checkServiceProcessUserPermissions(user);
    return m_flowEventManager.cancelFlowEventsOlderThan(earliestCreationDate);
  }

}

/*
 * Serves flows as published content. It turns an uploaded flow document into a flow row filed in a
 * project, together with its steps, connections, parameters, permissions and revisions. Afterwards
 * it reads, renames, moves, tags, deletes, runs, schedules and encrypts flows. Many public methods
 * first pass checkMaestroFeatureFlag and then either demand a service process user or check a
 * capability through verifyPermissions, which lets service process users through unchecked.
 * Storage goes through the flow DAOs, while runs, run specs, tasks, search, documents and
 * encryption keys are handed to injected helpers. Changes end by queueing search reindexing and
 * publishing notification topics, and lifecycle observers hear of a change only after the
 * surrounding transaction commits.
 */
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
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NoSuchItemException;
import com.elverel.domain.user.IUser;
import com.elverel.keychain.Keychain;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.flows.documentservice.ParsedFlowUpload;
import com.elverel.domain.content.flows.entity.FlowInputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.site.ISite;
import java.util.Collection;
import java.util.UUID;
import com.google.common.base.Preconditions;
import com.elverel.domain.FileData;
import com.elverel.domain.content.flows.entity.FlowVersion;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.user.auth.SessionParameters;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.LUIDValidator;
import java.util.HashMap;
import com.google.common.collect.ImmutableSet;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.flows.common.metadata.FlowChangeCommonMetadata;
import com.elverel.domain.content.flows.entity.TriggerType;
import com.elverel.domain.content.flows.metadata.FlowLifeCycleEventType;
import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import java.util.TreeSet;
import static com.google.common.base.Preconditions.checkNotNull;
import com.elverel.domain.content.flows.entity.FlowRun;
import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.utils.UnicodeUtils;
import java.util.Objects;
import com.elverel.domain.FacetResult;
import java.net.MalformedURLException;
import java.net.URL;
import com.google.common.collect.Maps;
import com.elverel.domain.ImageData;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.IRevertResourceParams;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.PublishedResourceVersion;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.content.publishing.RevertResourceParams;
import com.elverel.api.webclient.viewmodels.AllowedAuthenticationModeViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoListViewModel;
import com.elverel.api.webclient.viewmodels.DataConnectionAuthenticationInfoViewModel;
import com.elverel.api.webclient.viewmodels.KeychainViewModel;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowParams;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.model.auditing.HistoricalEventType;
import java.util.Locale;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.domain.content.util.PermissionsUtils;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.keys.IKey;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.utils.Pair;
import java.io.IOException;
import java.nio.file.Files;
import org.apache.commons.io.FileUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import org.apache.commons.lang3.NotImplementedException;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.user.auth.EncryptedAttribute;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Flow content service bean. It inherits version handling and site lookups from
 * PublishedResourceService: m_siteService, m_siteSettingsService and m_projectService used below
 * are declared there, not here. It also serves flows as a generic content provider for
 * ContentType.FLOW and answers permission data queries for flows. The delayed instantiation proxy
 * lets the bean sit inside dependency cycles with other services.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {
  /**
   * Instance logger rather than a static one, so the bean and any subclass log under the
   * FlowService category.
   */
  protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

  /**
   * Longest name nameUniquenessCheck accepts. It is checked through ContentHelper.checkNameLength
   * on every rename, even one that changes only letter case. It is package visible so tests can
   * build names at the limit.
   */
  @VisibleForTesting
  static final int FLOW_NAME_MAX_CHARS = 250;

  @VisibleForTesting
  static final int INITIAL_VERSION = 1;

  /**
   * Filter field name with two roles. extractFlowId looks for an EQUALS clause on it, matched
   * case-insensitively, to learn which flow a query targets. getFlowRuns adds an IN clause on it
   * to confine runs to flows the caller may see.
   */
  private static final String FLOW_ID = "flowId";

  private static final String FLOW_OBJECT_TYPE = "Flow";

  /**
   * File type value for which revertFlow skips checking the connections of the stored version
   * before republishing it.
   */
  private static final String NOT_AVAILABLE_FILE_TYPE = "na";

  /**
   * Config key read on every call to processAndCheckDescription, so a changed limit applies
   * without rebuilding the bean. The limit counts Unicode characters of the trimmed text.
   */
  private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";

  /**
   * Lock name combined with the project id and flow name in updateDatabaseForPersistFlow. Two
   * publishes of the same name into the same project therefore wait for each other instead of both
   * creating a flow.
   */
  private static final String FLOW_PUBLISH_LOCK_STRING = "FlowPublish";

  /**
   * Search field names that getFlowsWithDraftsForUser swaps. Filter clauses and sort orders on the
   * project name are rewritten to the container name, which is the field the mixed content search
   * uses for the same value.
   */
  private static final String PROJECT_NAME = PublicField.PROJECT_NAME.getName();

  private static final String CONTAINER_NAME = PublicField.CONTAINER_NAME.getName();

  // Matches search results whose content type is either a flow or a flow draft
  private static final FilterClause FILTER_CLAUSE_FLOW_OR_DRAFT = new FilterClause(
              PublicField.CONTENT_TYPE.getName(),
              FilterClause.Operator.IN,
              Arrays.asList(ContentType.FLOW.name().toLowerCase(), ContentType.FLOW_DRAFT.name().toLowerCase()));

  /**
   * Config key for the age in minutes that reapFlowRuns passes to the run service when clearing
   * outdated runs. It is read on each reap call rather than cached.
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
   * The one collaborator field that is not final, though the constructor sets it once like the
   * rest. Every reindex request and owner change notification below goes through the tracker it
   * hands out.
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
   * Read once from features.MaestroServerV1 in the constructor. It gates checkMaestroFeatureFlag.
   * When false, several listing, count and encryption methods return empty results, zero or null
   * instead of throwing.
   */
  private boolean m_isMaestroServerV1Enabled;

  /**
   * Consecutive failure count at or above which a run flow task counts as suspended. Example: with
   * a threshold of 5, a task with 5 failures is suspended and one with 4 is not. A value of 0 or
   * less turns auto-suspend off through autoSuspendFlowsEnabled.
   */
  private int m_failureThresholdForRunPrevention;

  /**
   * Read once from features.autoSuspendFlowTasks. It is one of the three inputs of
   * autoSuspendFlowsEnabled, together with the server V1 flag and a positive threshold.
   */
  private boolean m_autoSuspendFlows;

  /**
   * Null until first requested. initSafePaths fills this list and m_outputSafePaths in one call.
   * The lists stay cached for the life of the bean, so later config changes are not seen.
   */
  private List<String> m_inputSafePaths;

  private List<String> m_outputSafePaths;

  /**
   * Injected lazily and used only in notifyObservers after a transaction commits, so it is first
   * touched long after construction.
   */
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
    // The base class receives the flow and flow version DAOs plus the authorization, file storing,
    // site and site settings services. Its shared version and site helpers operate on these.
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
    // Every later check of the server V1 flag reads this cached value, so changing
    // features.MaestroServerV1 takes effect only when the bean is rebuilt.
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
    // Read from backgrounder config once. isRunFlowTaskSuspended and the other suspension checks
    // compare failure counts against this value.
    m_failureThresholdForRunPrevention = m_app.getInt("backgrounder.flow_failure_threshold_for_run_prevention");
    m_autoSuspendFlows = app.getBool("features.autoSuspendFlowTasks");
    m_trackerFactory = trackerFactory;
    // Runs during construction, so the document service must already be usable when this bean is
    // created. It is not among the lazily injected collaborators.
    m_flowDocumentService.initializeFeatureFlags();

    m_featureActivationService = featureActivationService;
    m_subscriptionFlowService = subscriptionFlowService;
    m_flowSearchService = flowSearchService;
    m_mixedContentSearchService = mixedContentSearchService;
    m_flowParameterService = flowParameterService;
    m_featureFlagService = featureFlagService;
  }

  /**
   * Gate for internal endpoints. It first requires the server V1 flag, throwing
   * UnsupportedOperationException when it is off, and then requires a service process user,
   * throwing PermissionDeniedException otherwise. When both fail, the flag exception is the one
   * callers see.
   */
  private void checkServiceProcessUserPermissions(IAuthenticatedUser user) {
    checkMaestroFeatureFlag();
    if (!user.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                          "User with ID " + user.getUserId() + " is not a service process user.");
    }
  }

  /**
   * Wraps entities with the one-argument FlowImpl constructor, so the results carry no tags,
   * unlike convertToIFlows.
   */
  private List<IFlow> wrapFlows(List<Flow> flows) {
    return flows.stream().map(FlowImpl::new).collect(Collectors.toList());
  }

  /**
   * A null value becomes the first page sized to vizportal.max_page_size. A given value is
   * adjusted in place by SharedParameterValidator against that maximum, and the same object is
   * returned. Example: a maximum of 1000 and null input give start 0 and 1000 items.
   */
  private PagingParams setPagingParams(PagingParams pagingParams) {
    int maxPageSize = m_app.getInt("vizportal.max_page_size");

    if (pagingParams == null) {
      pagingParams = new PagingParams(0, maxPageSize);
    } else {
      SharedParameterValidator.setPagingParams(pagingParams, maxPageSize);
    }
    return pagingParams;
  }

  /**
   * Only service process users may reap. The cutoff date goes unchanged to the event manager, and
   * its deletion count is returned.
   */
  @Override
  public int reapFlowEvents(IAuthenticatedUser user, Date earliestCreationDate) {
    checkServiceProcessUserPermissions(user);
    return m_flowEventManager.deleteFlowEvents(earliestCreationDate);
  }

    /**
     * Stores the model produced for a flow and tells listeners whether it is ready. The site id
     * check runs before the caller check, so a caller without a valid site gets
     * IllegalArgumentException even when it is not a service process user.
     */
    @Transactional
    public IFlowModel recordFlowModelGenerationResults(IAuthenticatedUser user, int flowId, String dataId) {
        int siteId = user.getSiteId();
        if (siteId < 1) {
            throw new IllegalArgumentException("User must have valid site ID.");
        }
        checkServiceProcessUserPermissions(user);
        IFlowModel flowModel = m_flowModelManager.createOrUpdateFlowModel(flowId, dataId, siteId, null);
        // A model counts as ready only when data was produced and the model was stored
        m_vizportalNotificationService.publish(dataId != null && flowModel != null ? Topic.FLOW_MODEL_READY : Topic.FLOW_MODEL_FAILED,
                new FlowEventParams(flowId, siteId));
        return flowModel;
    }

	/**
	 * Lists the ids of flows on the target user's site for which that user holds the capability.
	 * When caller and target differ, only a system or site admin may ask, and the filter is
	 * computed for a system admin impersonation of the target. Asking for oneself needs no admin
	 * role.
	 */
	private List<Integer> getFlowIdsForUserWithCapability(IAuthenticatedUser callingAuthUser, IUser targetUser, Cap cap) {
		// Getting all flows in site, then filtering by permissible.
		IAuthenticatedUser impersonateAuth = callingAuthUser;
		if (callingAuthUser.getUserId() != targetUser.getId()) {
			// Not querying for the calling user, so an admin calling user impersonates the requested user.
			m_logger.debug("Authenticated user ID {} does not match target user ID {}", callingAuthUser.getUserId(), targetUser.getId());
			if (!callingAuthUser.isSystemAdmin() && !callingAuthUser.isSiteAdmin()) {
				throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only admins can query for another user's flows");
			}
			impersonateAuth = m_authorizationService.impersonateUserAsSystemAdmin(callingAuthUser, targetUser.getId(), "Impersonating user for query flows call.");
		}

		IAuthorizationFilter authzFilter = m_authorizationService.getPermissibleContentsFilter(impersonateAuth, AuthorizableType.FLOW, Lists.newArrayList(cap));
		// Ids come from the target user's site, not the caller's. Each id is tested against the
		// filter one at a time, so the cost grows with the number of flows on the site.
		return m_flowDao.findIdsBySite(targetUser.getSiteId()).stream().filter(authzFilter::isPermissible).collect(Collectors.toList());
	}

	/**
	 * Pages over the full id list in memory, then loads only the flows of the requested slice. The
	 * total is the number of all matching ids.
	 */
	@Override
	public PageOfItems<IFlow> getFlowsForUserWithCapability(IAuthenticatedUser callingAuthUser, IUser targetUser, Cap cap, PagingParams pagingParams) {
		pagingParams = setPagingParams(pagingParams);
		List<Integer> matchingIds = getFlowIdsForUserWithCapability(callingAuthUser, targetUser, cap);
		// A start index at or past the end is rejected only when there are matches. With no
		// matches, any start index yields an empty page.
		if (matchingIds.size() <= pagingParams.startIndex && matchingIds.size() != 0) {
			throw new InvalidParameterException(CommonErrorCode.INVALID_START_INDEX);
		}
		// The end index is capped at the list size. Example: 25 matches, start 20 and 10 items
		// give an end index of min(30, 25) = 25, so 5 flows.
		int endIndex = ((pagingParams.startIndex + pagingParams.maxItems) < matchingIds.size()) ? (pagingParams.startIndex + pagingParams.maxItems) : matchingIds.size();
		List<Flow> pagedFlowEntities = (matchingIds.size() > 0) ? m_flowDao.findByIds(matchingIds.subList(pagingParams.startIndex, endIndex)) : new ArrayList<>();
		// moreItems is true only when matches remain past the page. Example: 30 matches, start 0
		// and 10 items give 10 flows, a total of 30 and moreItems true.
		return new PageOfItems<>(wrapFlows(pagedFlowEntities), matchingIds.size(), matchingIds.size() > endIndex);
	}

	/**
	 * Lists flows the caller owns on the caller's site, with the count taken in a separate query
	 * before the page query.
	 */
	@Override
	public PageOfItems<IFlow> getFlowsOwnedByUser(IAuthenticatedUser callingAuthUser, PagingParams pagingParams) {
		pagingParams = setPagingParams(pagingParams);
		// Math.toIntExact throws ArithmeticException rather than wrapping if the count ever
		// exceeds the int range.
		int numFlowsOwned = Math.toIntExact(m_flowDao.getCountByUserAndSite(callingAuthUser.getUserId(), callingAuthUser.getSiteId()));
		if (numFlowsOwned <= pagingParams.startIndex && numFlowsOwned != 0) {
			throw new InvalidParameterException(CommonErrorCode.INVALID_START_INDEX);
		}
		List<Flow> flowsOwned = m_flowDao.findByOwnerAndSitePaged(callingAuthUser.getUserId(), callingAuthUser.getSiteId(), pagingParams.startIndex, pagingParams.maxItems);
		// Example: 12 owned flows, start 10 and 5 items make the query return 2 flows, and
		// moreItems is 12 > 15, which is false.
		return new PageOfItems<>(wrapFlows(flowsOwned), numFlowsOwned, numFlowsOwned > (pagingParams.startIndex + pagingParams.maxItems));
	}

	@Override
	public List<IFlowOutputStep> getFlowOutputStepsByLuidAndFlowId(IAuthenticatedUser authUser, List<String> outputStepLuids, int flowId, boolean includeDeleted) {
		// Needs the server V1 flag and read on the flow. Only output steps of that flow whose
		// luids are listed come back, and includeDeleted decides whether deleted steps may appear.
		checkMaestroFeatureFlag();
		verifyPermissions(authUser.isServiceProcessUser(), authUser.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

		return m_flowOutputStepDao.getFlowOutputStepsByLuidAndFlowId(outputStepLuids, flowId, includeDeleted).stream()
				.map(FlowOutputStepImpl::new)
				.collect(Collectors.toList());
	}

	/**
	 * Get the most recent flow-run linked to each of the specified flows.
	 *
	 * @param authUser the authorized user making the request, must be a service process user
	 * @param flowIds identifies the Flows we want
	 */
	@Override
	public Map<Integer,IFlowRun> getLatestRunForFlows(IAuthenticatedUser authUser, Set<Integer> flowIds) {
		// The service process requirement from the javadoc is enforced here. No per-flow
		// capability check follows; the run service picks the runs.
		checkServiceProcessUserPermissions(authUser);
		return m_flowRunService.getLatestRunForFlows(flowIds);
	}

	/**
	 * Get the most recent completed flow-run linked to each of the specified flows.
	 *
	 * @param authUser the authorized user making the request, must be a service process user
	 * @param flowIds identifies the Flows we want
	 */
	@Override
	public Map<Integer,IFlowRun> getLatestCompletedRunForFlows(IAuthenticatedUser authUser, Set<Integer> flowIds) {
		checkServiceProcessUserPermissions(authUser);
		return m_flowRunService.getLatestCompletedRunForFlows(flowIds);
	}

	/**
	 * Get the most recent flow-run of the specified tasks.
	 *
	 * @param authUser the authorized user making the request, must be a service process user
	 * @param taskIds identifies the Tasks we want
	 */
	@Override
	public Map<Integer,IFlowRun> getLatestRunForTasks(IAuthenticatedUser authUser, Set<Integer> taskIds) {
		checkServiceProcessUserPermissions(authUser);
		return m_flowRunService.getLatestRunForTasks(taskIds);
	}

	/**
	 * Get the most recent completed flow-run of the specified tasks.
	 *
	 * @param authUser the authorized user making the request, must be a service process user
	 * @param taskIds identifies the Tasks we want
	 */
	@Override
	public Map<Integer,IFlowRun> getLatestCompletedRunForTasks(IAuthenticatedUser authUser, Set<Integer> taskIds) {
		checkServiceProcessUserPermissions(authUser);
		return m_flowRunService.getLatestCompletedRunForTasks(taskIds);
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	@Override
	public List<IFlowRun> getFlowRuns(IAuthenticatedUser authUser, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
		// Null arguments become an empty filter, an empty sort list and default paging, so the
		// code below can read them freely.
		filterParams = (filterParams != null) ? filterParams : new FilterParams(Collections.emptyList());
		sortOrderClauses = (sortOrderClauses != null) ? sortOrderClauses : new ArrayList<>();
		pagingParams = (pagingParams != null) ? pagingParams : new PagingParams();

		// Service process users skip all narrowing, and their filter reaches the run service
		// unchanged. Other callers get their own clauses plus site and permission clauses.
		if (!authUser.isServiceProcessUser()) {
			List<FilterClause> clauses = new ArrayList<>();
			if (filterParams != null && filterParams.clauses != null) {
				clauses.addAll(filterParams.clauses);
			}

			// Filtering by the flows of the calling user's site
			Set<Integer> siteFlowIds = new HashSet<>(m_flowDao.findIdsBySite(authUser.getSiteId()));
			// don't bother executing a meaningless query with an IN list that will be empty
			if (siteFlowIds.isEmpty()) {
				return new ArrayList<>();
			}

			// With scheduling off for the site, only the latest run of each flow on the site stays
			// visible. If no flow has a run yet, an empty list returns before any query.
			if (!m_siteSettingsService.isSchedulingFlowsEnabled(authUser, authUser.getSiteId())) {
				// Only keep flow runs that are the latest run for the associated flow.
				List<String> flowRunIds = m_flowRunService.getLatestRunForFlows(siteFlowIds).values().stream()
						.map(fr -> Integer.toString(fr.getId()))
						.collect(Collectors.toList());

				if (flowRunIds.isEmpty()) {
					return new ArrayList<>();
				}

				// Added to the caller's clauses. Example: latest runs 40 and 52 for two flows
				// become id IN ["40","52"].
				clauses.add(new FilterClause("id", FilterClause.Operator.IN, flowRunIds));
			}
			// Admins keep every flow of the site. Other callers are cut down to flows they may
			// execute, and an empty result returns early instead of querying with an empty IN
			// list.
			if (!authUser.isSystemAdmin() && !authUser.isSiteAdmin()) {
				// site admins and sys admins can view any flow
				// however other users can only view the flow runs of flows they have execute privileges on
				Set<Integer> flowIdsForUser = new HashSet<>(getFlowIdsForUserWithCapability(authUser,authUser.getUser(), Cap.execute));
				// don't bother executing a meaningless query with an IN list that will be empty
				if (flowIdsForUser.isEmpty()) {
					return new ArrayList<>();
				}
				// Guava's intersection is a live view over both sets. It is read only once, right
				// below, to build the clause.
				siteFlowIds = Sets.intersection(siteFlowIds, flowIdsForUser);
			}
			// Flow ids are sent as strings, the form FilterClause values take elsewhere in this
			// class.
			clauses.add(new FilterClause(FLOW_ID, FilterClause.Operator.IN, siteFlowIds.stream().map(d -> Integer.toString(d)).collect(Collectors.toList())));
			filterParams = new FilterParams(clauses);
		}
		return m_flowRunService.getFlowRuns(filterParams, sortOrderClauses, pagingParams);
	}

	/**
	* See {@link FlowActionsPermissionsHelper#canScheduleFlows(IAuthenticatedUser, boolean)}
	*/
	@Override
	public boolean canScheduleFlows(IAuthenticatedUser authUser, boolean isRunNow) {
		return m_flowActionsPermissionsHelper.canScheduleFlows(authUser, isRunNow);
	}

	/**
	 * The helper's own run preconditions run first. canPerformAction then returns false for a flow
	 * id that does not exist, so a missing flow ends here as PermissionDeniedException, not
	 * NotFoundException.
	 */
	private void enforceRunFlowPreconditions(IAuthenticatedUser authUser, int flowId) {
		m_flowActionsPermissionsHelper.enforceRunFlowPreconditions(authUser, flowId);
		if (!canPerformAction(authUser, Lists.newArrayList(ContentAction.RUN_FLOW), flowId)){
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
		}
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	@Override
	public Integer runFlow(IAuthenticatedUser authUser, Boolean isIncremental, RunFlowParams runFlowParams) {
		// Runs with the parameters carried in the request. Null output steps and null output step
		// parameters mean every output of the flow runs.
		return runFlow(authUser, runFlowParams.getId(), isIncremental, null, null, runFlowParams.getFlowParameters());
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	public Integer runFlow(
		IAuthenticatedUser authUser,
		int flowId,
		Boolean isIncremental,
		List<Integer> flowOutputStepIds,
		Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams
	) {
		// Passes an empty parameter set, whereas the three-argument overload passes null. In both
		// cases all outputs run when no output steps are given.
		return runFlow(
			authUser,
			flowId,
			isIncremental,
			flowOutputStepIds,
			flowRunSpecOutputStepParams,
			Collections.emptySet()
		);
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	public Integer runFlow(
		IAuthenticatedUser authUser,
		int flowId,
		Boolean isIncremental,
		List<Integer> flowOutputStepIds,
		Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
		Set<FlowParameterParams> parameterParamsSet
	) {
		// Checks may-run permission, finds or creates an ad hoc run spec, and queues it through
		// the scheduling service. The background job id is returned, or null when the scheduler
		// created no job.
		enforceRunFlowPreconditions(authUser, flowId);

		// With no output steps given, all outputs of the flow are run.
		boolean runAllOutputs = flowOutputStepIds == null || flowOutputStepIds.isEmpty();
		// A spec matching these settings is reused rather than duplicated, so repeated runs with
		// the same outputs, mode and parameters share one spec id.
		int id = m_flowRunSpecHelper.findOrCreateFlowRunSpec(
			authUser,
			flowId,
			runAllOutputs,
			isIncremental,
			flowOutputStepIds,
			flowRunSpecOutputStepParams,
			IFlowRunSpec.TriggerType.AdHoc,
			parameterParamsSet);

		IBackgroundJob backgroundJob = m_schedulingService.runFlowWithSpec(authUser, id);

		// Only after a job was queued, and with auto-suspend on, are suspended scheduled tasks of
		// this flow resumed by resetting their failure counts.
		if (backgroundJob != null) {
			if (autoSuspendFlowsEnabled()) {
				resumeFlowTasksForFlow(authUser, flowId);
			}
			return backgroundJob.getId();
		} else {
			return null;
		}
	}

	@Override
	public Integer runFlow(IAuthenticatedUser authUser, int flowId, Boolean isIncremental) {
		// Passes null parameters, unlike the five-argument overload. All outputs run because no
		// output steps are given.
		return runFlow(authUser, flowId, isIncremental, null, null, null);
	}

	/**
	 * See {@link IFlowService} for docs on this API.
	 */
	@Override
	public Integer runFlowTask(IAuthenticatedUser authUser, int taskId) {
		// Refuses unless flow scheduling is available to the caller. A task that is missing,
		// belongs to another site or is not a RunFlowTask yields null rather than an error.
		if (!canScheduleFlows(authUser, false)) {
			throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled.");
		}
		ITask task = m_schedulingService.findTaskById(taskId);

		if (task != null && task.getSiteId().intValue() == authUser.getSiteId() && task.getType() == ITask.TaskType.RunFlowTask) {
			// The task's target is a run spec id. getFlowRunSpec confines the spec to the caller's
			// site and requires read on its flow before the run permission is checked.
			IFlowRunSpec frs = this.getFlowRunSpec(authUser, task.getTargetId().intValue());
			int flowId = frs.getFlow().getId();
			if (!canPerformAction(authUser, Lists.newArrayList(ContentAction.RUN_FLOW), flowId)){
				throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
			}
			if (autoSuspendFlowsEnabled()) {
				// Resumes this task before queueing it. Otherwise a suspended task would still
				// carry a failure count at or above the threshold when it runs.
				resumeFlowTasks(authUser, ImmutableList.of(taskId));
			}
			IBackgroundJob backgroundJob = m_schedulingService.runFlowTask(authUser, taskId);
			return backgroundJob != null ? backgroundJob.getId() : null;
		}

		return null;
	}

	private void verifyConnections(Keychain keychain) {
		// NOP
	}

	/**
	 * File.length returns 0 for a path that does not exist, so a missing upload reaches the quota
	 * check with size 0.
	 */
	private long getDocSize(String filePath) {
		File doc = new File(filePath);
		return doc.length();
	}

	/**
	 * Throws errors when the flow params are missing or have no name.
	 */
	private void processAndVerifyFlowParameters(PublishFlowParams flowParams) {
		// A null parameter object has no language of its own, so the error text uses the server's
		// default language.
		if (flowParams == null) {
			LanguageCode defaultLanguageCode = m_i18nService.getDefaultLanguage();
			throw new PublishingException(m_localizedStrings.get("errors.argument.internal", defaultLanguageCode), new ServerStatusInfo(new TableauErrorCode(-978532560), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}
		// The language code is built before the name check, so a missing or empty name produces an
		// error text in the requester's language.
		LanguageCode languageCode = new LanguageCode(flowParams.getLanguageCode());

		if (Strings.isNullOrEmpty(flowParams.getName())) {
			throw new PublishingException(m_localizedStrings.get("errors.argument.internal", languageCode), new ServerStatusInfo(new TableauErrorCode(-1935133785), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}
	}

	/**
	 * see {@link IFlowService#publishFlowFromDraft(IAuthenticatedUser, PublishFlowParams, FlowEncryptionProperties)}
	 */
	@Override
	public IFlow publishFlowFromDraft(IAuthenticatedUser authUser, PublishFlowParams flowParams, FlowEncryptionProperties flowEncryptionProperties) {
		// Publishes without deriving encryption settings and then applies those supplied by the
		// caller. The returned flow is rebuilt from the entity, so its state reflects the supplied
		// properties when the encryption job is chosen.
		IFlow flow = publishFlowInternal(authUser, flowParams, false);
		Flow flowEntity = m_flowDao.findById(flow.getId());
		flowEntity.setDataEngineExtracts(flowEncryptionProperties.getDataEngineExtracts());
		flowEntity.setEncryptionKeyId(flowEncryptionProperties.getEncryptionKeyId());
		flowEntity.setExtractEncryptionState(flowEncryptionProperties.getExtractEncryptionState());
		// Rebuilt with tags so the result matches what getFlow would return for the same entity.
		flow = new FlowImpl(flowEntity, getFlowTags(flowEntity));
		queueExtractEncryptionJobAfterPublishIfNecessary(authUser, flow, flow.getFlowEncryptionState());
		return flow;
	}

	/**
	 * see {@link IFlowService#publishFlow(IAuthenticatedUser, PublishFlowParams)}
	 */
	@Override
	public IFlow publishFlow(IAuthenticatedUser authUser, PublishFlowParams flowParams) {
		// This path lets updateDatabaseForPersistFlow derive the encryption state from the site's
		// mode and the flow's extracts. The state found there selects the follow-up job.
		IFlow flow = publishFlowInternal(authUser, flowParams, true);
		Integer flowEncryptionState = flow.getFlowEncryptionState();
		queueExtractEncryptionJobAfterPublishIfNecessary(authUser, flow, flowEncryptionState);
		return flow;
	}

	/**
	 * Only two states start work: PendingEncryption queues an EncryptFlows job and
	 * PendingDecryption queues a DecryptFlows job. A null state or any other state queues nothing.
	 */
	private void queueExtractEncryptionJobAfterPublishIfNecessary(IAuthenticatedUser authUser, IFlow flow, Integer flowEncryptionState) {
		if (flowEncryptionState != null) {
			if (flowEncryptionState.equals(ExtractEncryptionState.PendingEncryption.value())) {
				queueFlowExtractBackgroundJob(authUser, flow, BackgroundJobType.EncryptFlows);
			} else if (flowEncryptionState.equals(ExtractEncryptionState.PendingDecryption.value())) {
				queueFlowExtractBackgroundJob(authUser, flow, BackgroundJobType.DecryptFlows);
			}
		}
	}

    private IFlow publishFlowInternal(
            IAuthenticatedUser user,
            PublishFlowParams flowParams,
            boolean setEncryptionProperties
    ) {
        // Checks run in this order: flows enabled on the site, parameters present, write on the
        // target project, a site role that allows publishing, then the storage quota. Only after
        // all of them pass is the upload parsed and stored.
        if (!m_siteSettingsService.isFlowsEnabled(user, user.getSiteId())) {
            throw new ForbiddenOperationException(
                    FlowErrorCode.FLOWS_NOT_ENABLED_ON_SITE,
                    "Flows disabled on site."
            );
        }
        processAndVerifyFlowParameters(flowParams);

        // A non-service-process caller needs write on the destination project. Write on an
        // existing flow of the same name is checked later, inside the transaction.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.PROJECT, flowParams.getProjectId(), Cap.write);

        if (!m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Insufficient permissions.");

        }

        m_logger.info("Publishing flow {}", flowParams.getName());

        long documentSize = getDocSize(flowParams.getFilePath());

        m_logger.debug("Checking site storage quota for flow with size: {}", documentSize);
        // The quota is checked against the raw upload size before parsing, so an upload over quota
        // is never parsed.
        m_siteService.verifyStorageQuota(user, documentSize, user.getSiteId(), flowParams.getLanguageCode());

        // Parsing yields the document, graph image, thumbnail and reduced data ids, the file type,
        // the document version and the keychain. persistFlow stores all of them.
        ParsedFlowUpload parseResult = m_flowDocumentService.parseFlowUpload(user, new File(flowParams.getFilePath()), flowParams.getKeychain());
        verifyConnections(parseResult.getKeychain());
        IFlow flow = persistFlow(user, flowParams.getName(), flowParams.getDescription(), flowParams.getAllowOverwrite(), flowParams.getProjectId(),
                parseResult.getFlowDataId(), parseResult.getFlowType(), flowParams.getLanguageCode(), parseResult.getKeychain(), documentSize, parseResult,
                parseResult.getFlowGraphDataId(), parseResult.getDocumentVersion(), parseResult.getFlowThumbnailDataId(), setEncryptionProperties,
                flowParams.getHidden(), flowParams.getFlowKind());
        // Recents usage is recorded only when the FlowsInVizportalRecents feature is active for
        // the site.
        if (m_featureActivationService.isFeatureActive("FlowsInVizportalRecents", user.getSiteId())) {
            m_usageService.recordUsage(user, ContentType.FLOW, flow.getId(), flow.getName());
        }

        if (autoSuspendFlowsEnabled()) {
            // A failure to resume tasks is logged and swallowed, so the publish still returns the
            // new flow.
            try {
                resumeFlowTasksForFlow(user, flow.getId());
            } catch (Exception e) {
                m_logger.warn("Unable to resumeFlow at publish for flow id {}", flow.getId());
            }
        }

        return flow;
    }


    @VisibleForTesting
    IFlow persistFlow(final IAuthenticatedUser user, final String name, final String description,
            final boolean allowOverwrite, final int projectId, final String dataId, final String flowType,
            final String languageCode, final Keychain fullKeychain, final long documentSize,
            final ParsedFlowUpload parseResult, final String graphImageSosId,
            final String flowDocumentVersion, final String thumbnailId,
            final boolean setEncryptionProperties, final boolean hidden, final FlowKind flowKind) {
        // Trims and length-checks the description and ensures site membership for an automatic
        // system admin. It then hands everything to the transactional update, so these checks run
        // before that method is entered.
        checkMaestroFeatureFlag();
        String checkedDescription = processAndCheckDescription(description, languageCode);

        m_logger.info("Persisting flow metadata for flow {}", name);

        // Boolean.TRUE.equals treats a null flag as false. Only automatic system admins are added
        // to the site before the flow row is written.
        if (Boolean.TRUE.equals(user.getUser().getSystemAdminAuto())) {
            m_userService.ensureSiteMembership(user.getUser().getSystemUser().getSystemUserId(), user.getSiteId());
        }
        return updateDatabaseForPersistFlow(user, name, checkedDescription, allowOverwrite, projectId, dataId, flowType, fullKeychain,
                documentSize, parseResult, graphImageSosId, flowDocumentVersion, thumbnailId, setEncryptionProperties, languageCode,
                hidden, flowKind);
    }

    /**
     * Creates or overwrites the flow named name in projectId and rebuilds its steps, connections,
     * parameters and permissions from the parse results. An overwrite needs allowOverwrite and
     * write on the existing flow, may store a revision first, and raises the content version. The
     * publisher always becomes owner, which drives the choice of notification topic.
     */
    @Transactional
    public IFlow updateDatabaseForPersistFlow(
            IAuthenticatedUser authUser,
            String name,
            String description,
            boolean allowOverwrite,
            int projectId,
            String dataId,
            String flowType,
            Keychain keychain,
            long size,
            ParsedFlowUpload parseResults,
            String graphImageSosId,
            String flowDocumentVersion,
            String thumbnailId,
            boolean setEncryptionProperties,
            String languageCode,
            boolean hidden,
            FlowKind flowKind) {
        int siteId = authUser.getSiteId();

        // The project is looked up as the service process user so the caller's view rights cannot
        // hide it. publishFlowInternal has already checked write on it.
        IProject project = m_projectService.findBySiteIdAndId(
                m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
                siteId,
                projectId);
        if (project == null) {
            throw new NotFoundException(
                    CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found."
            );
        }

        /* Lock away any possible concurrent flow publish requests with same name and project */
        String[] lockParams = {Integer.toString(projectId), name};
        // Blocks until no other holder of the same project id and name remains. The lookup below
        // therefore cannot race with another publish of that name.
        m_lockService.lockOnStringsWithBlocking(FLOW_PUBLISH_LOCK_STRING, lockParams);
        boolean isOverwritingExistingFlow = false;

         /* Check if we will be updating an existing flow */
        Flow flow = m_flowDao.findByProjectIdAndName(projectId, name);

        Integer previousOwnerId = null;

        if (flow != null) {

            /* Existing flow is being updated */
            isOverwritingExistingFlow = true;

            // An existing flow of the same name in the project fails the publish unless the caller
            // allowed overwriting.
            if (!allowOverwrite) {
                throw new PublishingOverwriteException(
                        /* LOCALE */ "Overwrite forbidden",
                        /* LOCALE */ "",
                        new ServerStatusInfo(new TableauErrorCode(-199492419),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN)
                );
            }

            // Overwriting needs write on the flow itself, in addition to the project write checked
            // before.
            verifyPermissions(
                    authUser.isServiceProcessUser(),
                    authUser.getUserId(),
                    AuthorizableType.FLOW,
                    flow.getId().intValue(),
                    Cap.write);

            // The site decides the revision policy that handleFlowRevision applies to the flow's
            // current content.
            ISite site = m_siteService.getSite(authUser, siteId);

            // check that the revision matches site's revision policy
            handleFlowRevision(site, flow);

            // Kept so the owner change caused by this publish can be detected once the publisher
            // has been made owner.
            previousOwnerId = flow.getOwnerId();
            IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            // Table sources derived from the old content are removed before the new content
            // replaces it.
            m_databaseService.deleteTableSourceB4ContentRepublish(svcProcessUser, flow.getId(), SourceType.Flow);
        }

        // A new flow starts at content version 1 in projectId, while an existing one has its
        // content version raised by one. runFlowEncryptionAction compares this number before
        // committing, so a publish during an encryption action makes that action fail.
        if (flow == null) {
            // There wasn't an existing flow with the same name, so create a new one
            flow = createAndBootstrapFlow(authUser, hidden, flowKind, siteId);
            // inserted in its project, as a workbook's publish does: the repository files the new flow's projects_contents
            // row under the project_id it is inserted with (a row without one failed addContentToContainer below)
            flow.setProjectId(projectId);
        } else {
            // A version of the flow has been published already, so bump it up
            flow.setContentVersion(flow.getContentVersion() + 1);
        }

        // Update flow object with all the new parsed information that made it in
        Date publishDateUtc = new Date();

        // These fields are overwritten on every publish, so an overwrite replaces the size, name,
        // images, document version and data ids of the previous content.
        flow.setLastPublishedAt(publishDateUtc);
        flow.setFileType(flowType);
        flow.setSize(size);
        flow.setName(name);
        flow.setGraphImageId(graphImageSosId);
        flow.setDocumentVersion(flowDocumentVersion);
        // With thumbnails off, an overwritten flow keeps its old thumbnail id, and a new flow gets
        // none.
        if (isFlowThumbnailsEnabled()) {
            flow.setThumbnailId(thumbnailId);
        }
        // The reduced data id comes straight from the parse results, unlike the other ids, which
        // persistFlow received as separate arguments.
        flow.setReducedDataId(parseResults.getFlowReducedDataId());

        EncryptedAttribute encryptedEmbeddedKeychain = null;
        // A null keychain stores a null embedded key, clearing the key an overwritten flow had.
        if (keychain != null) {
            encryptedEmbeddedKeychain = m_encryptedAttributesService.encryptAttribute(keychain.getString());
        }
        flow.setEmbeddedAndAssetKey(encryptedEmbeddedKeychain);

        flow.setDataId(dataId);

        // The publisher always becomes owner. Overwriting another user's flow therefore transfers
        // it, which previousOwnerId reveals below.
        flow.setOwnerId(authUser.getUserId());

        // A null description leaves an overwritten flow's description as it was; an empty string
        // replaces it.
        if (null != description) {
            flow.setDescription(description);
        }

        // Persisting is followed by a flush so the generated id exists before the container, steps
        // and permissions below refer to it.
        m_flowDao.persist(flow);

        //If you need to use the id of the flow, you should call flush and wait for the id column to be populated
        m_persistenceContextDao.flush();

        // The flow is filed into its project as the service process user, with the caller's
        // language passed along for messages.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Add the content to the project
        m_locationService.addContentToContainer(serviceProcessUser, ContainerParams.fromProject(projectId), new ContentParams(flow.getId().intValue(), ContentType.FLOW), true, languageCode);
        // False on the draft path, where publishFlowFromDraft copies the caller's encryption
        // properties afterwards instead.
        if (setEncryptionProperties) {
            setEncryptionProperties(keychain, siteId, flow);
        }

        // Steps, connections and parameters are rebuilt from the parse results; permissions are
        // set only for a new flow.
        createOrUpdateAssociatedEntities(authUser, flow.getId(), parseResults, isOverwritingExistingFlow, projectId);

        // UPDATE_CHILDREN asks search to reindex the flow together with its dependent items.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.FLOW,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                flow.getId());

        // Built with the flow's tags, so an overwritten flow keeps its tags in the returned value.
        IFlow iFlow = new FlowImpl(flow, getFlowTags(flow));

        // Every publish is audited as a publish. An overwrite is also audited as an update.
        m_auditService.auditPublishFlow(authUser.getUserId(), iFlow);
        // Example: previous owner 7 and publisher 9 give an owner change, topic FLOW_OWNER_CHANGED
        // and derived permissions affected. A new flow has no previous owner, so it gets
        // FLOW_CREATED with the flag false.
        boolean flowOwnerChanging = previousOwnerId != null && !previousOwnerId.equals(flow.getOwnerId());
        Topic topic;
        if (isOverwritingExistingFlow) {
            topic = flowOwnerChanging ? Topic.FLOW_OWNER_CHANGED : Topic.FLOW_UPDATED;
            m_auditService.auditUpdateFlow(authUser.getUserId(), iFlow);
        } else {
            topic = Topic.FLOW_CREATED;
        }

        // Scheduled on every publish, including one that leaves the owner unchanged.
        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.FLOW.name(), flow.getId());

        // Suppress notification events for hidden flows when Prometheus flows are enabled
        if (isPrometheusFlowsEnabled(authUser.getSiteLuid()) && Boolean.TRUE.equals(flow.getHidden())) {
            m_logger.info("Skipping publishing to notification service since flow id {} is hidden for site LUID {}", flow.getId(), authUser.getSiteLuid());
        } else {
            m_vizportalNotificationService.publish(topic,
                    FlowEventParams.builder()
                            .setFlowId(flow.getId())
                            .setSiteId(siteId)
                            .setAffectsDerivedPermissions(flowOwnerChanging)
                            .build());
        }

        return iFlow;
    }

    /**
     * A fresh entity on the caller's site with a random UUID as luid and content version 1. hidden
     * and kind are applied only when the PrometheusFlows flag is on for the site; otherwise the
     * entity keeps its defaults.
     */
    private Flow createAndBootstrapFlow(IAuthenticatedUser user, boolean hidden, FlowKind flowKind, int siteId) {
        final Flow flow = new Flow();
        flow.setSiteId(siteId);
        flow.setLuid(UUID.randomUUID().toString());
        flow.setContentVersion(1);

        if (isPrometheusFlowsEnabled(user.getSiteLuid())) {
            flow.setHidden(hidden);
            if (flowKind != null) {
                flow.setKind(flowKind);
            }
        }
        return flow;
    }

    /**
     * Decides the flow's extract encryption state on publish. With extract encryption off on the
     * server, only the packaged extracts flag is set. Under ENABLED, a flow with extracts whose
     * current state counts as encrypted becomes PendingEncryption; under ENFORCED, any flow with
     * extracts does. Otherwise the flow becomes Unencrypted with its key id cleared.
     */
    private void setEncryptionProperties(Keychain fullKeychain, int siteId, Flow flow) {
        ExtractEncryptionMode siteEncrMode = m_siteService.getExtractEncryptionModeLocked(siteId, false);
        // The flag stored on the flow reflects only this upload's keychain. The broader value
        // computed on the next line is used solely for the decision.
        boolean hasPackagedExtracts = fullKeychain != null && fullKeychain.hasPackagedExtractConnection();
        flow.setDataEngineExtracts(hasPackagedExtracts);
        // Example: a new upload without packaged extracts, while an older version had them, still
        // counts as having extracts, so under ENFORCED the flow becomes PendingEncryption.
        hasPackagedExtracts |= hasVersionsWithExtracts(flow.getId(), siteId);
        ExtractEncryptionState extractEncryptionState = ExtractEncryptionState.fromValue(flow.getExtractEncryptionState());
        if (this.isMaestroEaREnabled()) {
            switch (siteEncrMode) {
                case ENABLED:
                    if (hasPackagedExtracts && extractEncryptionState.isEncrypted()) {
                        flow.setExtractEncryptionState(ExtractEncryptionState.PendingEncryption.value());
                        // The flow's versions are marked PendingEncryption as well, so the job
                        // queued after publish covers them too.
                        m_flowVersionDao.setExtractEncryptionState(flow, ExtractEncryptionState.PendingEncryption);
                    } else {
                        flow.setExtractEncryptionState(ExtractEncryptionState.Unencrypted.value());
                        flow.setEncryptionKeyId(null);
                    }
                    break;

                case ENFORCED:
                    if (hasPackagedExtracts) {
                        flow.setExtractEncryptionState(ExtractEncryptionState.PendingEncryption.value());
                        m_flowVersionDao.setExtractEncryptionState(flow, ExtractEncryptionState.PendingEncryption);
                    } else {
                        flow.setExtractEncryptionState(ExtractEncryptionState.Unencrypted.value());
                        flow.setEncryptionKeyId(null);
                    }
                    break;

                // Any other site mode keeps the state the flow already had, stored again through
                // its numeric value.
                default:
                    flow.setExtractEncryptionState(extractEncryptionState.value());
                    break;
            }
        }
    }

    /**
     * Per-site feature flag, keyed by site luid. It controls hidden flows, flow kinds, copying,
     * and the skipping of notifications for hidden flows.
     */
    private boolean isPrometheusFlowsEnabled(String siteLuid) {
        return m_featureFlagService.isEnabledForSite("PrometheusFlows", siteLuid);
    }

    /**
     * Gives disabled callers the same UnsupportedOperationException text that
     * checkMaestroFeatureFlag uses.
     */
    private void verifyPrometheusFlowsEnabled(String siteLuid) {
        if (!isPrometheusFlowsEnabled(siteLuid)) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    /**
     * A new flow gets the default permissions for the flow type, set as the site's service process
     * user. An overwritten flow keeps the permissions it had.
     */
    private void applyPermissionsToFlow(
            boolean isOverwritingExistingFlow,
            final int siteId,
            final int flowId,
            final int projectId
    ) {

        if (isOverwritingExistingFlow) {
            // nothing to apply when overwriting an existing flow
        } else {
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            m_authorizationService.setDefaultPermissions(serviceProcessUser, siteId, AuthorizableType.FLOW, flowId);
        }
    }

    /**
     * Order: steps and connections first, then parameters, then permissions, all keyed by the id
     * flushed earlier.
     */
    private void createOrUpdateAssociatedEntities(
            final IAuthenticatedUser user,
            final int flowId,
            final ParsedFlowUpload parseResult,
            final boolean isOverwritingExistingFlow,
            final int projectId
    ) {
        createOrUpdateStepsAndConnections(user, flowId, parseResult);

        createOrUpdateParameters(user, flowId, parseResult);

        applyPermissionsToFlow(isOverwritingExistingFlow, user.getSiteId(), flowId, projectId);
    }

    private void createOrUpdateParameters(final IAuthenticatedUser user,
            final int flowId,
            final ParsedFlowUpload parseResult) {
        m_flowDocumentService.createOrUpdateParameters(user, flowId, parseResult);
    }

    /**
     * Rebuilds a flow's steps and connections from an upload. Existing steps are read first so the
     * document service can match them to the new ones. The links between output steps and
     * connections, and all connections owned by the flow, are then deleted. Input connections are
     * recreated, and the resulting name-to-id map lets the steps point at the new rows.
     */
    private void createOrUpdateStepsAndConnections(
            final IAuthenticatedUser user,
            final int flowId,
            final ParsedFlowUpload parseResult)  {
        final int siteId = user.getSiteId();

        List<FlowInputStep> flowInputSteps = m_flowInputStepDao.findByFlowId(flowId);
        // Output steps are read with the second argument true, where findOutputStepsForFlow passes
        // false, so the matching sees the fuller list.
        List<FlowOutputStep> flowOutputSteps = m_flowOutputStepDao.findByFlowId(flowId, true);

        final List<Integer> flowOutputStepIds = flowOutputSteps.stream().map(FlowOutputStep::getId).collect(Collectors.toList());
        // The link rows go before the connections they reference are deleted below.
        m_flowOutputStepDao.deleteFlowOutputStepsDataConnectionsForFlowOutputStepIds(flowOutputStepIds);

        // connections owned by the flow are dropped and created again from the upload
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        m_dataConnectionService.deleteByOwner(serviceProcessUser, IDataConnection.OwnerType.Flow, flowId);

        // Maps each new input connection to its generated id, which the step rebuild needs to link
        // steps to fresh rows.
        Map<String, Integer> dataConnectionIdmap = m_flowDocumentService.createInputDataConnections(user, flowId, parseResult);
        m_flowDocumentService.createOrUpdateStepsAndOutputConnections(user, parseResult, siteId, flowId, dataConnectionIdmap, flowInputSteps, flowOutputSteps);
    }

    /**
     * True only for an existing flow on a site with version history enabled.
     */
    private boolean shouldStoreVersion(ISite site, Flow existingFlow) {
        return (null != existingFlow &&
                site.isVersionHistoryEnabled());
    }

    /**
     * Runs before the flow's fields are overwritten, so the stored revision describes the content
     * being replaced. A flow without a data id has nothing to store.
     */
    private void handleFlowRevision(ISite site, Flow existingFlow) {
        if (shouldStoreVersion(site, existingFlow)) {
            if(null != existingFlow.getDataId()) {
                m_flowFileStoringHandler.createRevisionMetadata(existingFlow);
            }
        }
    }

    /**
     * Service process users skip the checks. Other callers need at least one of the runs to exist
     * and read on the flow of each run found.
     */
    public Map<Integer, List<IFlowOutputStepRun>> getFlowOutputStepRunsForFlowRuns(IAuthenticatedUser user,
            Set<Integer> flowRunIds) {
        checkMaestroFeatureFlag();
        if (!user.isServiceProcessUser()) {
            Set<IFlowRun> flowRuns = m_flowRunService.getFlowRuns(flowRunIds);
            if (flowRuns.isEmpty()) {
                throw new NotFoundException(FlowErrorCode.FLOW_RUN_NOT_FOUND, "Flow runs were not found.");
            }
            for (IFlowRun flowRun : flowRuns) {
                verifyPermissions(false, user.getUserId(), AuthorizableType.FLOW, flowRun.getFlowId(), Cap.read);
            }
        }
        return m_flowRunService.getFlowOutputStepRunsForFlowRuns(flowRunIds);
    }

    /**
     * Returns the session token of a login as the flow's owner. The checks of
     * generateAuthenticatedUserForFlowOwner apply.
     */
    public String generateWorkgroupSessionTokenForFlowOwner(IAuthenticatedUser user, int ownerId)
            throws MissingDataException {
        return generateAuthenticatedUserForFlowOwner(user, ownerId).getSessionToken();
    }

    /**
     * Only a service process user may log in as a flow owner. The owner is looked up by id within
     * the caller's visibility, and a login on the owner's site is returned.
     */
    public IAuthenticatedUser generateAuthenticatedUserForFlowOwner(IAuthenticatedUser user, int ownerId)
            throws MissingDataException {
        checkServiceProcessUserPermissions(user);
        IUser flowOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, ownerId));
        if (flowOwner == null) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    "Flow owner with ID " + ownerId + " could not be found.");
        }
        m_logger.info("Generating authenticated user for flow owner with ID " + ownerId);
        // Logs in with default session parameters and an empty set for the last argument.
        IAuthenticatedUser resultUser = m_authenticationService.login(flowOwner.getSiteId(), flowOwner.getSystemUser().getSystemUserId(),
                SessionParameters.builder().build(), Collections.emptySet());
        return resultUser;
    }

    /**
     * The read check runs before the lookup. A missing flow on the caller's site returns null; the
     * result carries no tags, but does carry the encryptable extracts flag.
     */
    @Override
    public IFlow findById(IAuthenticatedUser user, int id) {
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, id, Cap.read);
        Flow flow = (Flow) m_flowDao.findBySiteIdAndId(user.getSiteId(), id);
        return this.convertToIFlowWithEncryptableExtractsNoTags(flow);
    }

    /**
     * Looks the flow up on any site through a cross-site query. The read check uses the caller's
     * user id, so only a service process user or a holder of read gets through.
     */
    @Override
    public IFlow findByIdAllSites(IAuthenticatedUser user, int flowId) {
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);
        Flow flow = m_crossSiteQueryHandler.makeCrossSiteQuery("Making cross site query to find flows on all sites.",
                () -> (Flow) m_flowDao.findById(flowId) );
        return this.convertToIFlowWithEncryptableExtractsNoTags(flow);
    }

    /**
     * Returns the flow's input steps after the flag and read checks.
     */
    public List<IFlowInputStep> findInputStepsForFlow(IAuthenticatedUser user, int flowId) {
        checkMaestroFeatureFlag();
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

        List<FlowInputStep> inputSteps = m_flowInputStepDao.findByFlowId(flowId);
        return convertToIFlowInputSteps(inputSteps);
    }

    private List<IFlowInputStep> convertToIFlowInputSteps(List<FlowInputStep> inputSteps) {
        List<IFlowInputStep> flowInputSteps = new ArrayList<>();
        for (FlowInputStep step : inputSteps) {
            flowInputSteps.add(new FlowInputStepImpl(step));
        }
        return flowInputSteps;
    }

    /**
     * Passes false as the second argument, unlike the publish rebuild, which passes true.
     */
    public List<IFlowOutputStep> findOutputStepsForFlow(IAuthenticatedUser user, int flowId) {
        checkMaestroFeatureFlag();
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

        List<FlowOutputStep> outputSteps = m_flowOutputStepDao.findByFlowId(flowId, false);
        return convertToIFlowOutputSteps(outputSteps);
    }

    /**
     * Groups the output steps of several flows by flow id. An empty id list returns an empty map
     * before any permission check. Flows without steps are absent from the map rather than mapped
     * to empty lists.
     */
    public Map<Integer, List<IFlowOutputStep>> findOutputStepsForFlows(IAuthenticatedUser user, List<Integer> flowIds) {
        Preconditions.checkNotNull(flowIds);
        checkMaestroFeatureFlag();
        final Map<Integer, List<IFlowOutputStep>> result = new HashMap<>();
        if (flowIds.isEmpty()) {
            return result;
        }
        // One permission call covers the whole list. Any flow without read fails the whole
        // request.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowIds, Cap.read);

        List<IFlowOutputStep> flowOutputStepsList = convertToIFlowOutputSteps(m_flowOutputStepDao.findByFlowIds(flowIds));

        // Example: steps (flow 3, A), (flow 3, B) and (flow 5, C) give {3: [A, B], 5: [C]}.
        flowOutputStepsList.forEach(flowOutputStep -> {
            int flowIdInner = flowOutputStep.getFlowId();
            if (result.get(flowIdInner) == null) {
                result.put(flowIdInner, new ArrayList<>());
            }

            result.get(flowIdInner).add(flowOutputStep);
        });

        return result;
    }

    /**
     * Service process callers only. Steps are fetched by id with no site or flow filter.
     */
    public List<IFlowOutputStep> getFlowOutputSteps(IAuthenticatedUser user, Set<Integer> stepIds,
            boolean includeDeleted) {
        checkServiceProcessUserPermissions(user);

        List<FlowOutputStep> outputSteps = m_flowOutputStepDao.findByIds(stepIds, includeDeleted);
        return convertToIFlowOutputSteps(outputSteps);
    }

    /**
     * Pages a flow's output steps. The flow is identified by a flowId EQUALS clause in the filter,
     * the caller needs read on it, and the same filter then drives the DAO query.
     */
    public PageOfItems<IFlowOutputStep> getFlowOutputStepsForFlow(IAuthenticatedUser user,
                                                                  FilterParams filterParams,
                                                                  List<SortOrderClause> sortOrderClauses,
                                                                  PagingParams pagingParams) {
        checkMaestroFeatureFlag();
        int flowId = extractFlowId(filterParams);
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

        PageOfItems<FlowOutputStep> response = m_flowOutputStepDao.getFlowOutputSteps(filterParams, sortOrderClauses, pagingParams);
        List<IFlowOutputStep> outputSteps = convertToIFlowOutputSteps(response.itemsInPage);
        return new PageOfItems<>(outputSteps, response.totalCount, response.moreItems);
    }

    private List<IFlowOutputStep> convertToIFlowOutputSteps(List<FlowOutputStep> outputSteps) {
        return outputSteps.stream().map(FlowOutputStepImpl::new).collect(Collectors.toList());
    }

    /**
     * Returns the actions the caller may take on the flow, computed by the permissions helper. A
     * flow missing from the caller's site raises NotFoundException.
     */
    public Map<ContentAction, Boolean> getFlowActions(IAuthenticatedUser user, int id) {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), id);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with id " + id + " could not be found in site " + user.getSiteId() + ".");
        }
        return m_flowActionsPermissionsHelper.getActionsMap(user, flow);
    }

    /**
     * Moves all flows of oldUserId to newUserId under one owner-change audit event. The wrapper
     * runs the action, which records the moved flow ids on the builder.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void transferFlowsOwnership(IAuthenticatedUser user, int oldUserId, int newUserId) {
        // The owner-change audit event records every flow moved from oldUserId to newUserId.
        final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = m_flowOwnerChangeAuditEventHelpers
            .getOwnerChangeEventDataBuilder()
            .withOldOwnerId(oldUserId)
            .withNewOwnerId(newUserId);
        new AuditHistoryEventWrapper(user, auditEventDataBuilder, m_flowOwnerChangeAuditEventHelpers)
            .audit(() -> transferFlowsOwnershipAction(user, oldUserId, auditEventDataBuilder, newUserId));
    }

    /**
     * Service process callers only. The caller's filter, sort and paging pass to the DAO with
     * paging capped by setPagingParams, and the flows come back without tags.
     */
    public List<IFlow> queryAllFlows(IAuthenticatedUser user,
                                     FilterParams filterParams,
                                     List<SortOrderClause> sortOrderClauses,
                                     PagingParams pagingParams) {
        checkServiceProcessUserPermissions(user);
        final PagingParams params = setPagingParams(pagingParams);
        return m_flowDao.getFlows(filterParams, sortOrderClauses, params).stream()
            .map(FlowImpl::new).collect(Collectors.toList());
    }

    /**
     * Returns the data ids of all flows, with no permission or flag check here.
     */
    public List<String> getAllDataIds() {
        return m_flowDao.getAllDataIds();
    }

    /**
     * Plain flow search through the search facade; no drafts are included.
     */
    public PageOfItems<IFlow> getFlowsWithoutDraftsForUser(IAuthenticatedUser user,
            FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses,
            PagingParams pagingParams) {
        return m_flowSearchService.getFlows(user, filterParams, sortOrderClauses, pagingParams);
    }

    public PageOfItems<IFlow> getFlowsWithDraftsForUser(IAuthenticatedUser user,
                                                        FilterParams filterParams,
                                                        List<SortOrderClause> sortOrderClauses,
                                                        PagingParams pagingParams) {
        // Rename project fields to the container field name used by the mixed content search.
        if (filterParams != null && filterParams.clauses != null) {
            // Clauses on the project name are copied under the container name, and a clause
            // matching flows or flow drafts is appended. The caller's operatorAnd is kept, so the
            // appended clause is combined with the same operator as the others.
            List<FilterClause> renamedFilterClauses = filterParams.clauses.stream()
                .map(clause -> PROJECT_NAME.equals(clause.fieldShortName) ? clause.copyFilterClause(CONTAINER_NAME) : clause)
                .collect(Collectors.toList());
            renamedFilterClauses.add(FILTER_CLAUSE_FLOW_OR_DRAFT);
            filterParams = new FilterParams(filterParams.operatorAnd, renamedFilterClauses);
        } else {
            // Without caller clauses, the filter is just the flow-or-draft clause under AND.
            filterParams = new FilterParams(true, Arrays.asList(FILTER_CLAUSE_FLOW_OR_DRAFT));
        }

        if (sortOrderClauses != null) {
            // Sort orders on the project name are rewritten the same way, keeping the ascending
            // flag.
            sortOrderClauses = sortOrderClauses.stream()
                .map(clause -> PROJECT_NAME.equals(clause.fieldShortName) ? new SortOrderClause(CONTAINER_NAME, clause.ascending) : clause)
                .collect(Collectors.toList());
        }

        var content = m_mixedContentSearchService.getContent(user, filterParams, sortOrderClauses,
                                                                                         pagingParams);
        List<IFlow> flows;
        // A null page from the mixed search is returned as an empty list with the search's total
        // and moreItems.
        if (content.itemsInPage == null) {
            flows = Collections.emptyList();
        } else {
            flows = content.itemsInPage.stream().map(MixedContentFlow::new).collect(Collectors.toList());
        }
        return new PageOfItems<>(flows, content.totalCount, content.moreItems);
    }

    /**
     * Returns a readable flow with its tags and a flag telling whether any version carries
     * extracts.
     */
    @Override
    @Instrumented("service.flow.getFlow")
    public IFlow getFlow(IAuthenticatedUser user, int flowId) {
        Flow flow = getFlowInternal(user, flowId);
        FlowImpl flowImpl = new FlowImpl(flow, getFlowTags(flow));
        // Mark whether any version of the flow carries extracts that can be encrypted
        flowImpl.setHasEncryptableExtrats(hasVersionsWithExtracts(flowId, flow.getSiteId()));
        return flowImpl;
    }

    /**
     * Looks the flow up on the caller's site before checking read. A missing flow raises
     * NotFoundException, while an existing but unreadable one raises the permission error.
     */
    private Flow getFlowInternal(IAuthenticatedUser user, int flowId) {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with id " + flowId + " could not be found.");
        }

        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

        return flow;
    }

    /**
     * Same checks as getFlowInternal, keyed by luid, with tags on the result.
     */
    @Override
    public IFlow getFlowByLuid(IAuthenticatedUser user, String luid) {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findByLuid(user.getSiteId(), luid);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with luid " + luid + " could not be found.");
        }

        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.read);

        return new FlowImpl(flow, getFlowTags(flow));
    }

    /**
     * The capability check by luid runs before the lookup. If read is missing on any of them, the
     * whole request fails. Luids that do not match a flow on the caller's site are simply absent
     * from the result.
     */
    public List<IFlow> getFlowsByLuids(IAuthenticatedUser user, List<UUID> luids) {
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "flow luids cannot be null or empty");
        }

        if (!user.isServiceProcessUser()) {
            if (!m_authorizationService.userHasCapabilityForContentsByLuid(user, AuthorizableType.FLOW, luids, Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.FLOW_NOT_FOUND,
                                                 String.format("User [%s] does not have permission to see flow with luids [%s].",
                                                               user.getUserId(),
                                                               luids));
            }
        }

        return m_flowDao.findByLuids(user.getSiteId(), luids).stream().map(FlowImpl::new)
               .collect(Collectors.toList());
    }

    /**
     * Unlike getFlowsByLuids, the lookup runs first and read is then checked on the ids found.
     * Service process callers skip the check.
     */
    public List<Integer> getFlowIdsByLuids(IAuthenticatedUser user, List<String> luids) {
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS,
                                                "flow luids cannot be null or empty");
        }
        List<Integer> flowIds = m_flowDao.findIdsByLuids(user.getSiteId(), LUIDValidator.parseLuids(luids));

        if (!user.isServiceProcessUser()) {
            if (!m_authorizationService.userHasCapabilityForContents(
                    user.getUserId(), AuthorizableType.FLOW, flowIds, Cap.read)) {
                throw new UserCannotSeeException(
                        CommonErrorCode.FLOW_NOT_FOUND,
                        String.format("User [%s] does not have permission to see flow with luids [%s].", user.getUserId(), luids));
            }
        }

        return flowIds;
    }

    /**
     * Returns the current flow document, decrypted when its extracts are encrypted, under a file
     * name built from the flow's name. The download is audited.
     */
    public FileData getFlowFile(IAuthenticatedUser user, String flowLuid) {
        checkMaestroFeatureFlag();

        Flow flowEntity = m_flowDao.findByLuid(user.getSiteId(), flowLuid);
        if (flowEntity == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with luid " + flowLuid + " could not be found.");
        }

        verifyUserCanDownload(user, flowEntity);

        // The flow entity serves both as the flow and as the resource whose extract state decides
        // whether to decrypt.
        FileData flowFileData = decryptIfNecessary(user, flowEntity, flowEntity.getDataId(), flowEntity, flowEntity.getEncryptionKeyId());
        IFlow flow = new FlowImpl(flowEntity, getFlowTags(flowEntity));
        // The second argument tells the helper whether the flow was stored as the packaged file
        // type.
        flowFileData.setFilename(MaestroDocumentHelper.makeMaestroDocumentFileName(
                flow.getName(), flow.getFileType().getValue().equals(IFlow.FileType.TFLX.getValue())));
        m_auditService.auditDownloadFlow(user.getUserId(), flow);
        return flowFileData;
    }

    @Override
    public FileData getFlowVersionFile(IAuthenticatedUser user, String flowLuid, Integer revisionNumber) {
        checkMaestroFeatureFlag();

        Flow flowEntity = m_flowDao.findByLuid(user.getSiteId(), flowLuid);
        if (flowEntity == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                                        "Flow with luid " + flowLuid + " could not be found.");
        }

        verifyUserCanDownload(user, flowEntity);

        if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.VERSION_MANAGEMENT, user, flowEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + user.getName() + " does not have version management permissions for flow " + flowEntity.getId());
        }

        FlowVersion flowVersion = m_flowVersionDao.findVersionByResourceIdAndVersionNumber(
            flowEntity.getSiteId(), flowEntity.getId(), revisionNumber);
        if (flowVersion == null) {
            throw new RevisionNotFoundException(
                String.format("Flow with id %d and version number %d not found on site with id %d.",
                              flowEntity.getId(), revisionNumber, user.getSiteId()));
        }

        IFlow flow = new FlowImpl(flowEntity, getFlowTags(flowEntity));

        FileData flowFileData = decryptIfNecessary(user, flowEntity, flowVersion.getContentKey(), flowVersion,
                                                   flowVersion.getEncryptionKeyId());
        // Example: flow "Sales" and revision 3 give "Sales_3" before the helper finishes the file
        // name.
        String flowRevisionFileName = flow.getName() + "_" + revisionNumber;
        flowFileData.setFilename(
            MaestroDocumentHelper.makeMaestroDocumentFileName(
                flowRevisionFileName, flow.getFileType().getValue().equals(IFlow.FileType.TFLX.getValue())));
        return flowFileData;
    }

    /**
     * Decrypts any data id with the flow's own key and extract state. Read on the flow is all that
     * is required.
     */
    @Override
    public FileData decryptFlowFile(IAuthenticatedUser authUser,
                                    String flowLuid,
                                    String flowDataId)
    {
        Preconditions.checkNotNull(authUser, "user can't be null");
        Preconditions.checkNotNull(flowLuid, "flowLuid can't be null");
        Preconditions.checkNotNull(flowDataId, "flowDataId can't be null");

        Flow flow = m_flowDao.findByLuid(authUser.getSiteId(), flowLuid);
        if (flow == null)
        {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with luid " + flowLuid + " could not be found.");
        }

        verifyPermissions(authUser.isServiceProcessUser(),
                authUser.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.read);

        return decryptIfNecessary(authUser, flow, flowDataId, flow, flow.getEncryptionKeyId());
    }

    /**
     * Service process users pass unchecked. A caller without read gets NotFoundException, so the
     * flow's existence is not revealed. A caller with read but without export_xml gets
     * PermissionDeniedException.
     */
    private void verifyUserCanDownload(IAuthenticatedUser authUser, Flow flow)
    {
        if (authUser.isServiceProcessUser())
        {
            return;
        }

        boolean hasReadPermission = m_authorizationService.userHasCapabilityForContent(
                authUser.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.read);
        if (!hasReadPermission)
        {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with luid " + flow.getLuid() + " could not be found.");
        }

        boolean hasDownloadPermission = m_authorizationService.userHasCapabilityForContent(
                authUser.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.export_xml);
        if (!hasDownloadPermission)
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getName() + " does not have 'download' permissions for flow "
                            + flow.getLuid());
        }
    }

    /**
     * Returns the flow's key as Base64 when the flow's state counts as encrypted and a key id is
     * stored, otherwise null. Read is checked here and again inside getFlowInternal, which also
     * limits the lookup to the caller's site.
     */
    public String retrieveFlowEncryptionKey(IAuthenticatedUser authUser, int flowId)
    {
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        m_logger.info("retrieve the encryption key of flow {}", flowId);

        verifyPermissions(authUser.isServiceProcessUser(), authUser.getUserId(),
                AuthorizableType.FLOW, flowId, Cap.read);

        int siteId = authUser.getSiteId();
        Flow flow = getFlowInternal(authUser, flowId);

        Integer encryptionState = flow.getExtractEncryptionState();
        if (encryptionState != null
                && ExtractEncryptionState.fromValue(encryptionState).isEncrypted()
                && flow.getEncryptionKeyId() != null)
        {
            return m_flowEncryptionHelper
                    .retrieveEncryptionKey(siteId, flow.getEncryptionKeyId()).getBase64();
        }
        return null;
    }

    /**
     * Resolves a data id to the stored file's absolute path. Nothing about the caller is checked
     * here.
     */
    @Override
    public String getFlowFilePath(IAuthenticatedUser authUser, String flowDataId)
    {
        File flowFile = getFlowFile(flowDataId);
        return flowFile.getAbsolutePath();
    }

    /**
     * NotFoundException when the file storing handler has no file for the data id.
     */
    private File getFlowFile(String flowDataId)
    {
        File flowFile = m_flowFileStoringHandler.getFlowFile(flowDataId);
        if (flowFile == null)
        {
            throw new NotFoundException(FlowErrorCode.FLOW_REPOSITORY_FILE_NOT_FOUND,
                    "The repository file for flow with data id " + flowDataId + " could not be found.");
        }
        return flowFile;
    }

    /**
     * Needs only read on the flow, which getFlowInternal checks, before the full delete with
     * drafts, notifications and observers.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteFlow(IAuthenticatedUser authUser, int flowId)
    {
        Flow flow = getFlowInternal(authUser, flowId);

        deleteFlowLogic(authUser, flow);
    }

    /**
     * Deletes a flow and announces it. With flow editing enabled, the caller's own draft of the
     * flow is deleted and other drafts are decoupled, keeping the flow's name and project. It then
     * removes the flow and its dependents, clears runtime owners, publishes FLOW_DELETED, queues
     * the index delete and tells observers after commit.
     */
    private void deleteFlowLogic(IAuthenticatedUser authUser, Flow flow)
    {
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();

        int flowId = flow.getId();
        int siteId = flow.getSiteId();
        ISite site = m_siteService.getSite(siteId);

        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);
        // Editing is judged for the caller, not for the service process user used for the
        // deletion.
        boolean isEditingEnabled = isEditingFlowsEnabledForUser(authUser, authUser.getSiteId());

        if (isEditingEnabled)
        {
            m_flowDraftService.getDraftByUserAndFlowId(authUser, flow.getId()).ifPresent(
                    flowDraft -> m_flowDraftService.deleteDraftById(authUser, flowDraft.getId()));

            // The project id is read before the flow row is deleted, because it is lost
            // afterwards.
            int projectId = getProjectIdForPublishedResource(authUser, flow);

            m_flowDraftService.decoupleDraftsFromFlow(svcProcessUser, flowId, flow.getName(),
                    projectId);
        }

        deleteFlow(tracker, svcProcessUser, flow);

        // Runtime owner records of the flow are cleared only after its rows are gone.
        m_flowRuntimeOwnerHelper.handleDeletedFlow(flowId);

        m_vizportalNotificationService.publish(Topic.FLOW_DELETED, new FlowEventParams(flowId, siteId));
        tracker.scheduleForIndexing(SearchIndexEntityType.FLOW,
                IPendingSearchUpdate.IndexOperation.DELETE, flowId);
        // Built from the in-memory entity, which still holds the name and luid after the row is
        // deleted. Observers receive it only after commit.
        IFlowChangeMetadata changeMetadata = new FlowChangeCommonMetadata.FlowChangeMetadataBuilder()
                .setChangeEventType(FlowLifeCycleEventType.Delete)
                .setFlow(new FlowImpl(flow))
                .setSiteLuid(site.getLuid())
                .setFlowLuid(flow.getLuid())
                .setFlowName(flow.getName())
                .setSiteName(site.getName())
                .build();
        notifyObservers(changeMetadata);
    }

    /**
     * Removes a flow and its dependents without touching drafts, notifications, search indexing or
     * observers.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteFlowInternal(IAuthenticatedUser authUser, int flowId)
    {
        Flow flow = getFlowInternal(authUser, flowId);
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        deleteFlow(tracker, svcProcessUser, flow);
    }

    /**
     * Takes the flow lock, then deletes the dependents before the flow row: permissions, runs,
     * scheduled tasks, subscriptions, parameter data, run spec output steps and specs, input
     * steps, output step links and output steps, owned connections, tags, versions, and finally
     * the flow. Child rows go first so none is left pointing at a deleted parent.
     */
    private void deleteFlow(IPendingItemsTracker tracker,
                            IAuthenticatedUser svcProcessUser,
                            Flow flow)
    {
        int flowId = flow.getId();
        int siteId = flow.getSiteId();

        m_logger.info("Deleting flow " + flowId);

        int projectId = getProjectIdForPublishedResource(svcProcessUser, flow);
        // lockSiteAndFlowForEncryptionSetting takes the same lock method with the same site,
        // project and name key.
        m_lockService.lockOnFlowWithoutBlocking(siteId, projectId, flow.getName());

        m_authorizationService.deletePermissionsForContent(svcProcessUser, AuthorizableType.FLOW, flowId);

        m_flowRunService.deleteFlowRunsForFlowId(flowId);

        // get all run specs that are scheduled for the flow, and delete the corresponding tasks
        List scheduledFlowRunSpecs =
                m_flowRunSpecDao.getFlowRunSpecs(svcProcessUser.getSiteId(), flow, null, TriggerType.Scheduled);
        // Tasks are deleted by filtering on the scheduled spec ids before the specs themselves are
        // removed further down.
        if (!scheduledFlowRunSpecs.isEmpty())
        {
            // A mutable list is needed because addRunTasksFilterClause appends its two clauses to
            // it.
            FilterParams filterParams = new FilterParams(true, new ArrayList<>());
            addRunTasksFilterClause(filterParams, scheduledFlowRunSpecs);
            m_schedulingService.deleteTasks(svcProcessUser, filterParams);
        }

        // Subscriptions are removed only when the subscription feature flag is on for the server.
        if (this.isFlowSubscriptionFeatureFlagEnabled())
        {
            m_subscriptionFlowService.deleteSubscriptionFlowsByFlowId(svcProcessUser, flowId);
        }

        // Parameter data is removed only when the flow parameters flag is on for the service
        // process user.
        if (m_flowParameterService.isFlowParametersFeatureFlagEnabled(svcProcessUser))
        {
            m_flowParameterService.deleteParameterDataByFlowId(svcProcessUser, flowId);
        }

        // All specs of the flow, scheduled or not, lose their output step rows before the specs
        // are deleted.
        List flowRunSpecs = m_flowRunSpecDao.findBySiteIdAndFlow(svcProcessUser.getSiteId(), flow);
        m_flowRunSpecOutputStepDao.deleteByFlowRunSpecs(flowRunSpecs);
        m_flowRunSpecDao.deleteByFlow(flow);

        m_flowInputStepDao.deleteByFlowId(flowId);

        // Link rows to connections go before the output steps, which are removed outright instead
        // of being marked deleted.
        m_flowOutputStepDao.deleteFlowOutputStepsDataConnectionsByFlowIds(Collections.singleton(flow.getId()));
        m_flowOutputStepDao.hardDeleteByFlowId(flowId);

        m_dataConnectionService.deleteByOwner(svcProcessUser, IDataConnection.OwnerType.Flow, flowId);

        m_tagService.removeTaggingByContent(flowId, ContentType.FLOW);

        // Versions go before the flow row they belong to.
        m_flowVersionDao.deleteByFlowId(flowId);
        m_flowDao.deleteById(flowId);
    }

    /**
     * Reads the age in minutes on each call, so a changed config value applies to the next reap.
     */
    public void reapFlowRuns()
    {
        long outdatedAfterXMinutes = m_app.getLong(FLOW_RUNS_OUTDATED_AFTER_N_MINUTES_CONFIG_NAME);

        m_flowRunService.reapFlowRuns(outdatedAfterXMinutes);
    }

    /**
     * System admin callers only. Entities are paged from startId by the DAO and get tags through
     * one batched lookup.
     */
    public List<IFlow> getFlowsForProject(IAuthenticatedUser authUser, int projectId,
                                          int startId, int maxItems)
    {
        if (!authUser.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getName() + " is not a system admin.");
        }

        List<Flow> entities = m_flowDao.findByProjectPaged(projectId, startId, maxItems);
        List<IFlow> guts = convertToIFlows(entities);

        return guts;
    }

    /* Renames the flow with the given id and returns the resulting name. */
    @Transactional
    public String setFlowNameById(
            IAuthenticatedUser user,
            int flowId,
            String name
    )
    {
        // The flag, the existence on the caller's site and CHANGE_NAME permission are checked in
        // that order.
        checkMaestroFeatureFlag();
        // Check permissions and see if flow exists and assigned name is unique
        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(
                    CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with id " + flowId + " could not be found."
            );
        }
        if (!m_flowActionsPermissionsHelper.canPerformAction(
                ContentAction.CHANGE_NAME,
                user,
                flow
                )) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have change name permissions for flow " + flow.getId()
            );
        }
        // The comparison is case-sensitive. A case-only rename such as "sales" to "Sales" is not
        // treated as a no-op here; it reaches nameUniquenessCheck, which checks only its length.
        String existingName = flow.getName();
        if (existingName.equals(name)) {
            // Renaming to the same name, no-op and return
            return existingName;
        }
        // setFlowName runs the same check again before saving.
        nameUniquenessCheck(user, name, flow, existingName);
        m_logger.info("Setting flow name on flow with id " + flowId);
        setFlowName(user, flowId, name, flow, existingName);
        return name;
    }

    /**
     * Renames by luid with the same checks as setFlowNameById, except the server V1 flag is not
     * checked, and returns nothing.
     */
    @Transactional
    public void setFlowNameByLuid(
            IAuthenticatedUser user,
            String luid,
            String name
    )
    {
        // Check permissions and see if flow exists and assigned name is unique
        Flow flow = m_flowDao.findByLuid(user.getSiteId(), luid);
        if (flow == null) {
            throw new NotFoundException(
                    CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with luid " + luid + " could not be found."
            );
        }
        if (!m_flowActionsPermissionsHelper.canPerformAction(
                ContentAction.CHANGE_NAME,
                user,
                flow
                )) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have change name permissions for flow with luid " + luid
            );
        }
        String existingName = flow.getName();
        if (existingName.equals(name)) {
            // Renaming to the same name, no-op and return
            return;
        }
        nameUniquenessCheck(user, name, flow, existingName);
        m_logger.info("Setting flow name on flow with luid " + luid);
        int flowId = flow.getId();
        setFlowName(user, flowId, name, flow, existingName);
    }

    /**
     * Rejects a name that is too long or already taken. A name equal to the current one ignoring
     * case skips the uniqueness lookup.
     */
    private void nameUniquenessCheck(IAuthenticatedUser authUser, String name, Flow flow, String existingName)
    {
        // Length is checked first, so even a case-only rename must fit FLOW_NAME_MAX_CHARS.
        ContentHelper.checkNameLength(name, FLOW_NAME_MAX_CHARS, FlowErrorCode.FLOW_NAME_TOO_LONG);
        // No need to check if the name is identical to the existing name
        if(existingName.equalsIgnoreCase(name))
        {
            return;
        }

        // With PersonalSpace active, uniqueness is judged by the location service within the
        // flow's container. Otherwise a flow of that name in the flow's project counts as a clash.
        if (m_featureActivationService.isFeatureActive("PersonalSpace",
                authUser.getSiteId()))
        {
            if (!m_locationService.isContentNameUnique(authUser, new ContentParams(flow.getId(), flow.getContentType()), name))
            {
                throw new AlreadyExistsException(FlowErrorCode.FLOW_NAME_ALREADY_EXISTS,
                        "Flow " + name + " already exists");
            }
        }
        else if (m_flowDao.findByProjectIdAndName(getProjectIdForPublishedResource(authUser, flow), name) != null)
        {
            throw new AlreadyExistsException(FlowErrorCode.FLOW_NAME_ALREADY_EXISTS,
                    "Flow " + name + " already exists in project");
        }
    }

    /**
     * Saves the new name and registers a Rename notification for observers, which fires after
     * commit. The metadata carries no site luid or site name, unlike the delete notification.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void setFlowName(IAuthenticatedUser authUser, int flowId, String name, Flow flow,
                             String existingName)
    {
        nameUniquenessCheck(authUser, name, flow, existingName);

        flow.setName(name);

        m_flowDao.save(flow);


        IFlowChangeMetadata changeMetadata = new FlowChangeCommonMetadata.FlowChangeMetadataBuilder()
              .setChangeEventType(FlowLifeCycleEventType.Rename)
              .setFlow(new FlowImpl(flow))
              .setFlowLuid(flow.getLuid())
              .setFlowName(flow.getName())
              .build();
        notifyObservers(changeMetadata);
    }

    /**
     * Null in, null out. The result carries no tags but does carry the encryptable extracts flag.
     */
    private IFlow convertToIFlowWithEncryptableExtractsNoTags(Flow entity)
    {
        if (entity == null)
        {
            return null;
        }
        FlowImpl flowImpl = new FlowImpl(entity);
        flowImpl.setHasEncryptableExtrats(this
                .hasVersionsWithExtracts(entity.getId(), flowImpl.getSiteId()));
        return flowImpl;
    }

    /**
     * Fetches tags for all flows in one call and attaches them per flow, so a page costs one tag
     * query instead of one per flow.
     */
    private List<IFlow> convertToIFlows(List<Flow> flowEntities)
    {
        // Lists.transform is a lazy view, so ids are read from the entities each time the tag
        // service iterates the list.
        List<Integer> flowIds = Lists.transform(flowEntities, Flow::getId);
        Map tagMap = m_tagService.getTagsForContent(flowIds, ContentType.FLOW);

        List<IFlow> guts = Lists.newArrayListWithExpectedSize(flowEntities.size());

        for (Flow entity : flowEntities)
        {
            // A flow with no entry in the tag map gets an empty sorted set.
            Set tags = (Set) tagMap.getOrDefault(entity.getId(), new TreeSet<>());
            FlowImpl flowImpl = new FlowImpl(entity, tags);
            guts.add(flowImpl);
        }

        return guts;
    }

    /**
     * With the server V1 flag off, this returns empty before any caller check. A null collection
     * is an error, and an empty one skips the query and returns an empty list.
     */
    @Override
    public List<IFlow> getFlowsForIds(IAuthenticatedUser authUser, Collection<Integer> flowIds)
    {
        if (!m_isMaestroServerV1Enabled)
        {
            return new ArrayList<IFlow>();
        }
        checkServiceProcessUserPermissions(authUser);

        if(flowIds == null)
        {
            throw new InvalidParameterException(FlowErrorCode.FLOW_NULL_OR_EMPTY_FLOW_IDS);
        }

        List<Flow> entities = new ArrayList<Flow>();
        if (!flowIds.isEmpty())
        {
            entities = m_flowDao.findByIds(flowIds);
        }

        return convertToIFlows(entities);
    }

  /**
   * With the flag off, returns empty. System admin callers only; siteId goes unchanged to the DAO.
   */
  @Override
  public List<IFlow> getFlowsPaged(final IAuthenticatedUser user, final Integer siteId,
      final int startId, final int maxItems) {
    if (!m_isMaestroServerV1Enabled) {
      return new ArrayList<>();
    }

    if (!user.isSystemAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User " + user.getName() + " is not a system admin.");
    }

    final List<Flow> flows = m_flowDao.findBySitePaged(siteId, startId, maxItems);
    return convertToIFlows(flows);
  }

  /**
   * Of the given ids, returns those that exist on the caller's site. Only system admins, site
   * admins and service process users may ask.
   */
  @Override
  public List<Integer> getExistingFlowIds(final IAuthenticatedUser user,
      final List<Integer> flowIds) {
    // If Maestro V1 is not enabled, returning an empty list.
    if (!m_isMaestroServerV1Enabled) {
      return new ArrayList<>();
    }

    if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !user.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "the calling user must be a system admin, service process user, or site admin");
    }
    return m_flowDao.getExistingResourceIds(user.getSiteId(), flowIds);
  }

  /**
   * Counts flows across all sites for system admins and service process users. toIntExact throws
   * rather than wrap on overflow.
   */
  @Override
  public int getAllFlowsCount(IAuthenticatedUser user) {
    if (!m_isMaestroServerV1Enabled) {
      return 0;
    }

    if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
              "User " + user.getName() + " is not a system admin.");
    }

    return Math.toIntExact(m_flowDao.getAllCount());
  }

  @Override
  public int getFlowsCount(final IAuthenticatedUser user, final int siteId) {
    if (!m_isMaestroServerV1Enabled) {
      return 0;
    }

    // A service process user may count only its own site; a system admin may count any site.
    if (!user.isSystemAdmin()
        && !(user.isServiceProcessUser() && user.getSiteId() == siteId)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }

    return Math.toIntExact(m_flowDao.getCountBySiteId(siteId));
  }

  /**
   * Validates each requested stat name against the FlowStatField enum before asking search for the
   * maximums. Example: "foo" is not an enum constant, so InvalidParameterException names it.
   * Matching is exact, because Enum.valueOf is case-sensitive.
   */
  @Override
  public Map<String, Long> getFlowMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams,
                                              Collection<String> statParams) {
    if (!m_isMaestroServerV1Enabled) {
      return new HashMap<>();
    }

    for (final String stat : statParams) {
      try {
        FlowStatField.valueOf(stat);
      } catch (IllegalArgumentException iae) {
        throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                ContentType.FLOW + " does not support " + stat + " statistic type");
      }
    }

    return m_flowSearchService.getMaxStatsMap(user, filterParams, ContentType.FLOW, statParams);
  }

  /*
   * Meant to be called internally, by a service process user only.
   * Since it potentially deals with a lot of rows, it is paged.
   */
  @Override
  public List<Integer> getFlowIdsForInternalOperation(final IAuthenticatedUser user,
      final Collection<Integer> projectIds, int startId, int maxItems) {
    // Uses the authorization service to recognize a service process user rather than the user's
    // own flag. An empty project list returns an empty list without a query.
    if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User " + user.getName() + " is not a service process user.");
    }

    // Ids of the flows in the given projects.
    if (!projectIds.isEmpty()) {
      return m_flowDao.findIdsByProjectIds(projectIds, startId, maxItems);
    }

    return new ArrayList<>();
  }

  /**
   * For service process callers only. The flow lookup on the caller's site runs before the caller
   * check, so a missing flow raises NotFoundException even for other callers.
   */
  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int findOrCreateFlowRunSpec(IAuthenticatedUser user, int flowId, boolean runAllOutputs,
                                     Boolean isIncremental, List<Integer> flowOutputStepIds,
                                     Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
                                     IFlowRunSpec.TriggerType triggerType,
                                     Set<FlowParameterParams> flowParameterParams) {

    Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
    if (flow == null) {
      throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,"Flow does not exist");
    }

    if (!(user.isServiceProcessUser())) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User " + user.getName() + " is not a service process user.");
    }

    // The helper finds a spec matching these settings or creates a new one.
    return m_flowRunSpecHelper.findOrCreateFlowRunSpec(user, flowId, runAllOutputs, isIncremental,
        flowOutputStepIds, flowRunSpecOutputStepParams, triggerType, flowParameterParams);
  }

  /**
   * Deleted output steps are excluded by default.
   */
  @Override
  public List<IFlowOutputStep> findFlowOutputStepsByRunSpecId(IAuthenticatedUser user, int flowRunSpecId) {
    return findFlowOutputStepsByRunSpecId(user, flowRunSpecId, false);
  }

  @Override
  public List<IFlowOutputStep> findFlowOutputStepsByRunSpecId(IAuthenticatedUser user, int flowRunSpecId, boolean includeIsDeleted) {
    // Service process callers only. A spec set to run every output returns all of the flow's
    // output steps; otherwise only the steps recorded on the spec are returned.
    checkServiceProcessUserPermissions(user);

    FlowRunSpec runSpec = m_flowRunSpecDao.findById(flowRunSpecId);
    if (runSpec.getRunAllOutputs()) {
      return m_flowOutputStepDao.findByFlowId(runSpec.getFlow().getId(), includeIsDeleted).stream()
          .map(FlowOutputStepImpl::new).collect(Collectors.toList());
    }

    return m_flowRunSpecOutputStepDao.findByFlowRunSpec(runSpec, includeIsDeleted).stream()
        .map(s -> new FlowOutputStepImpl(s.getFlowOutputStep())).collect(Collectors.toList());
  }

  /**
   * Scopes the lookup to the caller's own site.
   */
  @Override
  public IFlowRunSpec getFlowRunSpec(IAuthenticatedUser user, int flowRunSpecId) {
    return getFlowRunSpecImpl(user, user.getSiteId(), flowRunSpecId);
  }

  private IFlowRunSpec getFlowRunSpecImpl(IAuthenticatedUser user, int siteId, int flowRunSpecId) {
    checkMaestroFeatureFlag();

    FlowRunSpec flowRunSpec = getFlowRunSpec(user, siteId, flowRunSpecId);
    return new FlowRunSpecImpl(flowRunSpec);
  }

  /**
   * A spec missing from the given site raises NotFoundException. Read is required on the spec's
   * flow, so a spec id cannot reveal an unreadable flow.
   */
  private FlowRunSpec getFlowRunSpec(IAuthenticatedUser user, int siteId, int flowRunSpecId) {
    FlowRunSpec flowRunSpec = m_flowRunSpecDao.findByIdAndSiteId(flowRunSpecId, siteId);
    if (flowRunSpec == null) {
      throw new NotFoundException(
          FlowErrorCode.FLOW_RUN_SPEC_NOT_FOUND,
          "Flow run spec with id " + flowRunSpecId + " could not be found.");
    }

    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW,
        flowRunSpec.getFlow().getId(), Cap.read);

    return flowRunSpec;
  }

  /**
   * A null list is an error and an empty one returns empty. Service process users and system
   * admins see specs on any site; others only on their own.
   */
  @Override
  public List<IFlowRunSpec> getFlowRunSpecs(IAuthenticatedUser user, List<Integer> flowRunSpecIds) {
    checkMaestroFeatureFlag();

    if (flowRunSpecIds == null) {
      throw new InvalidParameterException(FlowErrorCode.FLOW_RUN_SPEC_NULL_OR_EMPTY_IDS);
    }

    if (flowRunSpecIds.isEmpty()) {
      return new ArrayList<>();
    }

    // Do not filter by siteId if the user is an SPU or System Admin.
    Integer siteId = (user.isServiceProcessUser() || user.isSystemAdmin()) ? null : user.getSiteId();

    List<FlowRunSpec> flowRunSpecs = m_flowRunSpecDao.getFlowRunSpecs(siteId, null, flowRunSpecIds, null);

    // Permission is checked once over the distinct flows behind the found specs. Several specs of
    // one flow cost one check.
    List<Integer> flowIds = flowRunSpecs.stream().map(flowRunSpec -> flowRunSpec.getFlow().getId()).distinct()
        .collect(Collectors.toList());
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowIds, Cap.read);

    return flowRunSpecs.stream().map(flowRunSpec ->new FlowRunSpecImpl(flowRunSpec))
        .collect(Collectors.toList());
  }

  /**
   * Lists the scheduled run tasks of a flow on the caller's site.
   */
  @Override
  public PageOfItems<ITask> getRunTasksForFlow(IAuthenticatedUser user, int flowId,
               FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return getRunTasksForFlow(user, flowId, filterParams, sortOrderClauses, pagingParams, false);
  }

  /**
   * Server-wide variant: the flow may be on any site, and the caller must be a service process
   * user or a system admin.
   */
  @Override
  public PageOfItems<ITask> getRunTasksForFlowForServer(IAuthenticatedUser user, int flowId,
               FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return getRunTasksForFlow(user, flowId, filterParams, sortOrderClauses, pagingParams, true);
  }

  private PageOfItems<ITask> getRunTasksForFlow(IAuthenticatedUser user, int flowId,
               FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, boolean crossSite) {
    checkMaestroFeatureFlag();

    Flow flow;
    // Cross-site lookup by id alone, after the role check. Otherwise the lookup is confined to the
    // caller's site.
    if (crossSite) {
      verifyUserIsServiceProcessUserOrSystemAdmin(user);
      flow = m_flowDao.findById(flowId);
    } else {
      flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
    }

    if (flow == null) {
      throw new NotFoundException(
          CommonErrorCode.FLOW_NOT_FOUND,
          "Flow with id " + flowId + " could not be found.");
    }
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

    return getRunTasksForFlowImpl(user, flow, filterParams, sortOrderClauses, pagingParams, crossSite);
  }

  /**
   * Uses an empty mutable clause list, because the implementation appends filter clauses to it.
   */
  @Override
  public PageOfItems<ITask> getRunTasksForFlow(IAuthenticatedUser user, int flowId) {
    checkMaestroFeatureFlag();
    return getRunTasksForFlow(user, flowId, new FilterParams(new ArrayList<>()), Collections.emptyList(),
        new PagingParams());
  }

  private PageOfItems<ITask> getRunTasksForFlowImpl(IAuthenticatedUser user, Flow flow,
                  FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    return getRunTasksForFlowImpl(user, flow, filterParams, sortOrderClauses, pagingParams, false);
  }

  /**
   * Lists a flow's scheduled run tasks. Without scheduled specs it returns an empty page without
   * asking the scheduler. Otherwise it appends spec id and task type clauses to the caller's
   * filter and queries as a service process user.
   */
  private PageOfItems<ITask> getRunTasksForFlowImpl(IAuthenticatedUser user, Flow flow,
                  FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams, boolean crossSite) {
    List<FlowRunSpec> scheduledFlowRunSpecs;
    if (crossSite) {
      verifyUserIsServiceProcessUserOrSystemAdmin(user);
      scheduledFlowRunSpecs = m_flowRunSpecDao.getFlowRunSpecs(null, flow, null, TriggerType.Scheduled);
    } else {
      scheduledFlowRunSpecs = m_flowRunSpecDao.getFlowRunSpecs(user.getSiteId(), flow, null,
              TriggerType.Scheduled);
    }

    // The appended clauses go into the caller's FilterParams object itself. Reusing that object
    // for another call therefore carries the clauses along.
    if (scheduledFlowRunSpecs.isEmpty()) {
      return new PageOfItems<>(new ArrayList<ITask>(), 0, false);
    }

    // Add filter clauses to get tasks for all scheduled flow run specs
    addRunTasksFilterClause(filterParams, scheduledFlowRunSpecs);

    // Must perform operations as a service process user to access scheduler
    boolean isLinkedTaskSchedulingEnabled;
    IAuthenticatedUser svcProcessUser;
    if (crossSite) {
      // The server-wide setting decides for cross-site calls, and the site's setting decides
      // otherwise.
      isLinkedTaskSchedulingEnabled = m_adminService.isLinkedTaskSchedulingEnabledOnServer();
      svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user);
    } else {
      int siteId = user.getSiteId();
      isLinkedTaskSchedulingEnabled = m_siteSettingsService.isLinkedTaskSchedulingEnabled(siteId);
      svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    }
    // With linked task scheduling on, the scheduler's run flow task query is used; otherwise the
    // general task query with the same filter.
    if (isLinkedTaskSchedulingEnabled) {
      // Use the scheduling service to return the RunFlowTask task
      return m_schedulingService.getRunFlowTasks(svcProcessUser, filterParams, sortOrderClauses, pagingParams, null);
    }
    return m_schedulingService.getTasks(svcProcessUser, filterParams, sortOrderClauses, pagingParams);
  }

  /*
  Add filter clauses which return all RunFlowTask tasks whose objId is any of the given FlowRunSpec ids.
  The ids are passed as strings.
   */
  private void addRunTasksFilterClause(FilterParams filterParams, List<FlowRunSpec> scheduledFlowRunSpecs) {
    // Example: specs 4 and 9 give objId IN ["4","9"] plus taskType EQUALS "RunFlowTask".
    List<String> flowRunSpecStringIds = scheduledFlowRunSpecs.stream().map(flowRunSpec -> flowRunSpec.getId().toString()).collect(Collectors.toList());
    filterParams.clauses.add(new FilterClause("objId", FilterClause.Operator.IN, flowRunSpecStringIds));
    filterParams.clauses.add(new FilterClause("taskType", FilterClause.Operator.EQUALS, ITask.TaskType.RunFlowTask.toString()));
  }

  // Returns the trimmed description, or null if the incoming description is null.
  // Throws error if description length exceeds the limit.
  private String processAndCheckDescription(String description, final String languageCode) {
    String newDesc = null;
    if (description != null) {
      newDesc = description.trim();
      // The limit is read on every call and compared with the count of Unicode characters after
      // trimming. Example: with a limit of 100, 100 characters pass and 101 fail.
      int maxDescriptionLength = m_app.getInt(MAX_DESCRIPTION_LENGTH);
      if (UnicodeUtils.getUnicodeCharacterCount(newDesc) > maxDescriptionLength) {
        // The message receives the UTF-16 length of the text, the limit plus one, and the text
        // itself.
        String message = m_localizedStrings
            .get("errors.argument.flow_description.too_long", new LanguageCode(languageCode),
                newDesc.length(), maxDescriptionLength + 1, newDesc);
        throw new PublishingException(message,
            new ServerStatusInfo(new TableauErrorCode(1048591901), TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
      }
    }
    return newDesc;
  }

    /**
     * Changes the owner of one flow under an owner-change audit event. setFlowOwnerAction records
     * the old owner on the builder before anything else can fail.
     */
    @Transactional
    public void setFlowOwner(IAuthenticatedUser user, int flowId, int newOwnerId) {
        final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = m_flowOwnerChangeAuditEventHelpers
            .getOwnerChangeEventDataBuilder()
            .withContentIds(Collections.singletonList(flowId))
            .withNewOwnerId(newOwnerId);

        final AuditHistoryEventWrapper auditHistoryEventWrapper = new AuditHistoryEventWrapper(
            user,
            auditEventDataBuilder,
            m_flowOwnerChangeAuditEventHelpers
        );

        auditHistoryEventWrapper.audit(() -> setFlowOwnerAction(user, flowId, auditEventDataBuilder, newOwnerId));
    }

  /**
   * Propagation NEVER makes Spring throw if a transaction is already active.
   * createStepRunsAndErrorsForOutputSteps calls this and catches whatever it throws.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.NEVER)
  @Override
  public void createFlowRunErrors(IAuthenticatedUser user, FlowRunParams flowRunParams, List<FlowRunErrorParams> flowRunErrorParams) {
    checkServiceProcessUserPermissions(user);

    // For now just check if flow run exists
    m_flowRunService.createFlowRunErrors(flowRunParams, flowRunErrorParams);
  }

  /**
   * Service process callers only; the run service creates the run or updates it along with its
   * output step runs.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  @Override
  public IFlowRun createOrUpdateFlowRun(IAuthenticatedUser user, FlowRunParams flowRunParams,
                                        List<FlowOutputStepRunParams> flowOutputStepRunParamsList) {
    checkServiceProcessUserPermissions(user);

    return m_flowRunService.createOrUpdateFlowRun(flowRunParams, flowOutputStepRunParamsList);
  }

  /**
   * Service process callers only; the ids come from the caller's site.
   */
  @Override
  public List<Integer> getOutputDatasourceIdsForFlow(IAuthenticatedUser user, int flowId) {
    checkServiceProcessUserPermissions(user);
    return m_flowOutputStepDao.findDatasourceIdsByFlowId(user.getSiteId(), flowId);
  }

  /**
   * Service process callers only; runs are fetched by id with no site filter here.
   */
  @Override
  public Set<IFlowRun> getFlowRuns(IAuthenticatedUser user, Set<Integer> ids) {
    checkServiceProcessUserPermissions(user);

    return m_flowRunService.getFlowRuns(ids);
  }

  public PageOfItems<IFlowOutputStepRun> getFlowOutputStepRuns(
      IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
    checkMaestroFeatureFlag();
    // Needs flow scheduling enabled on the site. The flow comes from the filter's flowId clause,
    // and read on it is checked before the query.
    if (!m_siteSettingsService.isSchedulingFlowsEnabled(user, user.getSiteId())) {
      throw new ForbiddenOperationException(FlowErrorCode.FLOW_SCHEDULING_DISABLED_ON_SITE);
    }

    int flowId = extractFlowId(filterParams);
    // Check if user can read the flow
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);
    // get flow output step runs
    return m_flowRunService.getFlowOutputStepRuns(filterParams, sortOrderClauses, pagingParams);
  }

  /**
   * The flow comes from the filter's flowId clause, which must be present. Read on it is checked
   * before counting runs per output step.
   */
  public Map<Integer, Long> getFlowOutputStepIdToRunCountMapForFlow(IAuthenticatedUser user,
                                                                    FilterParams filterParams) {
    checkMaestroFeatureFlag();
    int flowId = extractFlowId(filterParams);

    // Check if user can read the flow
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

    return m_flowRunService.getFlowOutputStepIdToRunCountMap(filterParams);
  }

  /**
   * Read is required on every listed flow before the newest output step runs are fetched.
   */
  public List<IFlowOutputStepRun> getMostRecentFlowOutputStepRunsForFlows(
      IAuthenticatedUser user, List<Integer> flowIds, boolean completedRunsOnly, boolean excludeDeleted) {
    checkMaestroFeatureFlag();
    // Check if user can read the flows
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowIds, Cap.read);

    return m_flowRunService.getMostRecentFlowOutputStepRunsByFlowIds(flowIds,
        completedRunsOnly,
        excludeDeleted);
  }

  /**
   * Service process callers only. Returns null when the task has no successful run yet.
   */
  public Date getRunFlowTaskLastSuccessRunAtTime(IAuthenticatedUser user, int taskId) {
    // make sure user is service process user
    checkServiceProcessUserPermissions(user);

    IFlowRun flowRun = m_flowRunService.getLastSuccessfulFlowRunByTaskId(taskId);
    return (flowRun == null) ? null : flowRun.getCompletedAt();
  }

  /**
   * The first clause named flowId, matched case-insensitively, with operator EQUALS wins. Example:
   * [name EQUALS x, FLOWID EQUALS "42"] gives 42. A flowId IN clause is ignored, and a value such
   * as "abc" raises IllegalArgumentException.
   */
  private int extractFlowId(final FilterParams filterParams) {
    List<FilterClause> filterClauses = filterParams.clauses;
    for (FilterClause clause : filterClauses) {
      if (clause.fieldShortName != null &&
          clause.fieldShortName.equalsIgnoreCase(FLOW_ID) &&
          clause.operator == FilterClause.Operator.EQUALS) {
        try {
          return Integer.parseInt(clause.value);
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("flowId must be parsable as an int", e);
        }
      }
    }
    throw new IllegalArgumentException("flowId must be provided as a filter");
  }

  /**
   * Owner facet counts come straight from the flow search service.
   */
  public PageOfItems<FacetResult> getFlowOwnerNamesWithCounts(IAuthenticatedUser user,
      FilterParams filterParams,
      List<SortOrderClause> sortOrderClauses,
      PagingParams pagingParams) {
    return m_flowSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.FLOW, filterParams,
        sortOrderClauses, pagingParams);
  }

  /**
   * True only when the flow exists and every listed action is allowed. The flow is looked up by id
   * without a site filter. An empty action list yields true for an existing flow.
   */
  @Override
  public boolean canPerformAction(IAuthenticatedUser user, Collection<ContentAction> actions, int flowId) {
    checkMaestroFeatureFlag();

    Preconditions.checkNotNull(user);
    Preconditions.checkNotNull(actions);

    Flow flow = (Flow) m_flowDao.findById(flowId);
    // if the flow is null it'll get referenced in the permissions check,
    // and the perms check will blow up
    if (flow == null) {
      return false;
    }

    for (ContentAction ca : actions) {
      if (!m_flowActionsPermissionsHelper.canPerformAction(ca, user, flow)) {
        return false;
      }
    }
    return true;
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void moveFlow(IAuthenticatedUser user, int flowId, int projectId) {
    checkMaestroFeatureFlag();
    // Write on the flow is checked before the lookup. The project id is changed on the entity
    // inside the transaction; no container call is made here.
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.write);

    Flow flow = (Flow) m_flowDao.findById(flowId);
    if (flow == null) {
      throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow id " + flowId + " could not be found.");
    }
    flow.setProjectId(projectId);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setFlowDescription(IAuthenticatedUser user,
                                   int flowId,
                                   String description) {
    // The description is stored as given. Publishing, in contrast, trims and length-checks it
    // through processAndCheckDescription.
    checkMaestroFeatureFlag();
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.write);

    Flow flow = (Flow) m_flowDao.findById(flowId);
    if (flow == null) {
      throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow id " + flowId + " could not be found.");
    }
    flow.setDescription(description);
  }

  /**
   * System admin callers only; the count covers the listed projects.
   */
  public int getFlowsInProjectsCount(IAuthenticatedUser user, List<Integer> projectIds) {
    if (!user.isSystemAdmin()) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }

    return m_flowDao.getCountByProjects(projectIds);
  }

  /**
   * Read-only transaction, with exceptions not causing rollback. Read is checked before the
   * lookup, and a missing flow yields an empty list.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<IDataConnection> getDataConnectionsForFlow(IAuthenticatedUser user, int flowId) {
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flowId, Cap.read);

    Flow flow = (Flow) m_flowDao.findById(flowId);
    if (flow == null) {
      return new ArrayList<>();
    }
    return m_dataConnectionDao.findByFlowId(flowId).stream()
        .map(com.elverel.domain.content.dataconnections.DataConnection::new).collect(Collectors.toList());
  }

   /**
    * getFlowByLuid checks read. Changing the embed setting additionally needs web authoring on the
    * flow.
    */
   @Transactional
   public IFlowUserSettings setFlowUserSettingEmbedMode(IAuthenticatedUser callingUser, String luid, boolean shouldEmbedCredentials) {
      IFlow flow = getFlowByLuid(callingUser, luid);
      verifyPermissions(callingUser.isServiceProcessUser(), callingUser.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.web_authoring_for_flows);
      return m_flowUserSettingsManager.setFlowUserSettingsShouldEmbedCredentials(callingUser, flow, shouldEmbedCredentials);
   }

  /**
   * Needs read through getFlowByLuid and then web authoring on the flow.
   */
  @Override
  public IFlowUserSettings getFlowUserSetting(IAuthenticatedUser user, String flowLuid) {
    IFlow flow = getFlowByLuid(user, flowLuid);
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId(),
        Cap.web_authoring_for_flows);

    return m_flowUserSettingsManager.getFlowUserSettings(user, flow);
  }

  /**
   * Returns the names of the flow's connections that hold a password. These are the ones whose
   * credentials can be embedded.
   */
  @Override
  public List<String> getEmbeddableDataConnectionsForFlow(final IAuthenticatedUser user, final String flowLuid) {
    IFlow flow = getFlowByLuid(user, flowLuid);
    verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId(),
        Cap.web_authoring_for_flows);

    List<IDataConnection> dataConnections = getDataConnectionsForFlow(user, flow.getId());
    List<String> docConnectionLuids = dataConnections.stream()
        .filter(IDataConnection::hasPassword)
        .map(IDataConnection::getName)
        .collect(Collectors.toList());

    m_logger.debug("Found [{}] embeddable connections for flow {}", docConnectionLuids.size(), flowLuid);
    return docConnectionLuids;
  }

  /**
   * Scans the flow's connections for an exact luid match. A missing flow and a missing connection
   * both end in NotFoundException.
   */
  public IDataConnection getDataConnectionForFlow(final IAuthenticatedUser user, final int flowId, final String connectionLuid) {
    IDataConnection retVal = getDataConnectionsForFlow(user, flowId).stream()
        .filter(dc -> dc.getLuid().equals(connectionLuid))
        .findFirst()
        .orElse(null);

    if (retVal == null) {
      throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Connection Luid " + connectionLuid + " could not be found for flow id " + flowId + ".");
    }

    return retVal;
  }

  /**
   * Rewrites one connection so it points through the gateway that m_serviceConnectionsHelper maps
   * server URLs to. Only the server site class and sqlproxy are accepted; any other class raises
   * IllegalArgumentException. The item passed in is left unchanged, and a new item is built from a
   * copied attribute map.
   */
  public Keychain.KeychainItem remapGeneralGatewayForFlowConnection(Keychain.KeychainItem item) {
    if (!item.getConnectionAttribute("class").equals("tableau-server-site") &&
        !item.getConnectionAttribute("class").equals("sqlproxy")) {
      throw new IllegalArgumentException("The remapped connection must be for connection classtableau-server-site or sqlproxy but was "
          + item.getConnectionAttribute("class"));
    }
    Map<String, String> connections = new HashMap<>(item.getConnectionAttributes());
    try {
      if (connections.get("class").equals("tableau-server-site")) {
        // The server site class keeps its target in publishExtractServerUrl, which is swapped for
        // the gateway URL as a whole.
        URL originalUrl = new URL(connections.get("publishExtractServerUrl"));
        URL newUrl = m_serviceConnectionsHelper.remapToGateway(originalUrl);
        connections.put("publishExtractServerUrl", newUrl.toString());
      } else if (connections.get("class").equals("sqlproxy")) {
        URL originalUrl = new URL(connections.get("server") + ":" + connections.get("port"));
        URL newUrl = m_serviceConnectionsHelper.remapToGateway(originalUrl);
        connections.put("server", newUrl.getProtocol() + "://" + newUrl.getHost());
        // URL.getPort returns -1 when the remapped URL has no explicit port, and that -1 is then
        // stored as the port string.
        connections.put("port", String.valueOf(newUrl.getPort()));
        connections.put("channel", newUrl.getProtocol());
      }
    } catch(MalformedURLException e) {
      m_logger.error("Remap of flow output URL failed (flow output URL malformed: " +
          connections.get("publishExtractServerUrl"), e);
    }
    return new Keychain.KeychainItem(connections, item.getValueAttributes());
  }

  // map the internal Tableau Server Site URL to external.
  private Keychain remapTableauServerGateways(final Keychain flowKeychain) {
    // Remaps the two gateway-bound classes and leaves other connections as they are, then rebuilds
    // a keychain from the results in their original order.
    List<Keychain.KeychainItem> remappedKeychain = flowKeychain.getConnections().stream()
        .map(keychainItem -> {
          if (!keychainItem.getConnectionAttribute("class").equals("tableau-server-site") &&
              !keychainItem.getConnectionAttribute("class").equals("sqlproxy")) {
            return keychainItem;  // no change
          } else {
            return remapGeneralGatewayForFlowConnection(keychainItem);
          }
        })
        .collect(Collectors.toList());
    Keychain result = new Keychain();
    for (Keychain.KeychainItem item : remappedKeychain) {
      result.addConnection(item, true);
    }
    return result;
  }

  /**
   * Service process callers only. Reads the flow's keychain, remaps gateway-bound connections and
   * returns the connection attributes by connection.
   */
  public Map<String, Map<String, String>> findConnectionMapForFlow(IAuthenticatedUser user, int flowId) {
    checkServiceProcessUserPermissions(user);
    String keychainString = m_keychainService.getKeychainForFlow(user, flowId);
    Keychain keychain = new Keychain(keychainString);
    Keychain remappedKeychain = remapTableauServerGateways(keychain);
    return FlowKeychainHelper.findConnectionMapFromKeychain(remappedKeychain);
  }

  /**
   * Ids of the caller's favorite flows, with no per-flow read check.
   */
  public Set<Integer> getFavoriteFlowIds(IAuthenticatedUser user) {
    checkMaestroFeatureFlag();

    return m_favoritesService.getTargetIdsByUserAndType(user, ContentType.FLOW);
  }

  /**
   * With the flag off, returns false. Otherwise only system admins, site admins and service
   * process users may ask. A single-row owned-flow query answers whether at least one exists.
   */
  public boolean isUserOwnerOfAnyFlows(final IAuthenticatedUser authUser, final int userId) {
    if (!m_isMaestroServerV1Enabled) {
      return false;
    }

    // check that authorizedUser has capability to get other users
    if (!(authUser.isSystemAdmin() || authUser.isServiceProcessUser() || authUser.isSiteAdmin())) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Calling user does not have permissions for this method.");
    }

    // System admins and service process users get NotFoundException for an unknown user. A site
    // admin who cannot see the user gets false instead.
    if (authUser.isSystemAdmin() || authUser.isServiceProcessUser()) {
      IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, userId));
      if (user == null) {
        throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, String.format("User not found, id = %d", userId));
      }
    } else {
      List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(authUser, Lists.newArrayList(userId)));
      if (users.isEmpty()) {
        return false;
      }
    }

    // A start id of -1 and a limit of 1 fetch at most one id, which is enough to answer yes or no.
    List<Integer> foundFlowIdsOwnedByUserId = m_flowDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1, 1);
    return !foundFlowIdsOwnedByUserId.isEmpty();
  }

  /**
   * With the flag off, returns empty. Null ids are an error, and an empty collection returns empty
   * without a query. Service process callers only.
   */
  public List<Integer> getFlowIdsOwnedByUserIdsForIndexing(final IAuthenticatedUser user,
                                                           final Collection<Integer> userIds,
                                                           final int startId,
                                                           final int maxItems) {
    if (!m_isMaestroServerV1Enabled) {
      return new ArrayList<>();
    }

    if (userIds == null) {
      throw new InvalidParameterException(FlowErrorCode.FLOW_NULL_OR_EMPTY_USER_IDS);
    }

    if (!m_authorizationService.isAuthenticatedServiceProcessUser(user) ) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User " + user.getUserId() + " is not a service process user.");
    }

    return userIds.isEmpty() ? new ArrayList<>() : m_flowDao.findIdsOwnedByUserIds(userIds, startId, maxItems);
  }

  /**
   * Service process users pass unchecked. A missing read capability becomes
   * UserCannotSeeException, and any other missing capability becomes PermissionDeniedException.
   */
  private void verifyPermissions(final boolean isServiceProcessUser, final int userId, final AuthorizableType type,
                                 final int flowId, final Cap cap) {
    if (isServiceProcessUser) {
      return;
    }

    if (!m_authorizationService.userHasCapabilityForContent(userId, type, flowId, cap)) {
      if (cap == Cap.read) {
        throw new UserCannotSeeException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            String.format("User [%s] does not have permission to see flow with id [%s].", userId, flowId));
      } else {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Insufficient permissions.");
      }
    }
  }

  /**
   * Same rule over several flows in one authorization call. A failed read here carries
   * FLOW_NOT_FOUND instead of the insufficient permissions code the single-flow form uses.
   */
  private void verifyPermissions(final boolean isServiceProcessUser, final int userId, final AuthorizableType type,
                                 final List<Integer> flowIds, final Cap cap) {
    if (isServiceProcessUser) {
      return;
    }

    if (!m_authorizationService.userHasCapabilityForContents(userId, type, flowIds, cap)) {
      if (cap == Cap.read) {
        throw new UserCannotSeeException(CommonErrorCode.FLOW_NOT_FOUND,
            String.format("User [%s] does not have permission to see flow with ids [%s].", userId, flowIds));
      } else {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Insufficient permissions.");
      }
    }
  }



  /**
   * Removes one version's stored content after the version management check. The flow's encryption
   * state is then recomputed from its remaining versions.
   */
  @Transactional
  public void removeFlowVersionContent(IAuthenticatedUser user, int flowId, int versionNumber) throws Exception {
      checkMaestroFeatureFlag();

      Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
      if (flow == null) {
          throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
      }

      if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.VERSION_MANAGEMENT, user, flow)) {
          throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " does not have version management permissions for flow " + flow.getId());
      }

      removeVersionContent(user, flowId, versionNumber);
      m_flowFileStoringHandler.updateEncryptionStateBasedOnVersions(flow);
   }

    /**
     * Needs version management permission. Versions are paged by the base class and wrapped as
     * PublishedResourceVersion.
     */
    public PageOfItems<IResourceVersion> getFlowVersions(IAuthenticatedUser user, int flowId, PagingParams pagingParams)
    {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId( user.getSiteId(), flowId );
        if ( flow == null )
        {
            String message = String.format( "Flow with id %d could not be found.", flowId );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, message );
        }

        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.VERSION_MANAGEMENT, user,
                flow ))
        {
            String message = String.format( "User %s does not have version management permissions for flow %d",
                    user.getName(), flow.getId() );
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message );
        }

        return getContentVersions(user, flowId, pagingParams, PublishedResourceVersion::new);
    }

  /**
   * The base class removes versions of flows across the caller's site, after the flag check.
   */
  @Transactional
  public void removeAllFlowVersionsOnSite(IAuthenticatedUser user) {
      checkMaestroFeatureFlag();

      super.removeAllVersionsOnSite(user);
  }

  /**
   * Remove excess Flow versions on a site. Only a service process user may do this.
   */
  @Transactional
  public void deleteExcessVersionsFromFlows(IAuthenticatedUser serviceProcessUser, int siteId, int revisionsToKeep) {
      // With the flag off, does nothing. Service process callers only.
      if (!m_isMaestroServerV1Enabled) {
          return;
      }

      if (!serviceProcessUser.isServiceProcessUser()) {
          throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can delete excess versions");
      }
      // Example: keeping 5 revisions tells the DAO to keep 4 stored versions beside the head.
      revisionsToKeep--; // the head revision is not counted in the limit
      m_flowVersionDao.deleteExcessVersionsFromResources(siteId, revisionsToKeep);
  }

    /**
     * Together with the next three overrides, this supplies the base class with the flow content
     * type, the error codes and the display name used in its shared version handling.
     */
    @Override
    protected ContentType getContentType()
    {
        return ContentType.FLOW;
    }

    @Override
    protected CommonErrorCode getContentNotFoundError()
    {
        return CommonErrorCode.FLOW_NOT_FOUND;
    }

    @Override
    protected IErrorCode getVersioningFeatureNotEnabledError()
    {
        return FlowErrorCode.FLOW_VERSION_HISTORY_NOT_ENABLED;
    }

    @Override
    protected String getPrettyContentName()
    {
        return "Flow";
    }

    @Override
    public void replaceDataIdWithReducedDataId(Integer resourceId)
    {
        //Not applicable for flows
    }

    @Override
    public void replaceReducedDataIdWithDataId(Integer resourceId)
    {
        //Not applicable for flows
    }

    /**
     * Resolves the flow by luid with the download checks of getFlowFile and returns its file,
     * decrypted if needed. The two extra parameters are not consulted.
     */
    @Override
    public File getResourceFile(IAuthenticatedUser user, String luid, boolean includeExtract, String flowDataIdGetter)
    {
       return getFlowFile(user, luid).getFile();
    }

  /**
   * Count amount of Flows versions that would be removed for the given limit.
   */
  @Transactional
  public int getNumExcessRevisionsForLimit(IAuthenticatedUser callingUser, int limit) {
      // With the flag off, returns 0. Otherwise the base class counts the revisions over the
      // limit.
      if (!m_isMaestroServerV1Enabled) {
          return 0;
      }
      return super.getNumExcessRevisions(callingUser, limit);
  }

    /**
     * Tag counts come from flow search after the flag check.
     */
    public Map<String, Integer> getTagToFlowCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        checkMaestroFeatureFlag();

        return m_flowSearchService.getTagToFlowCountMap(user, filterParams);
    }

  /**
   * Tags a flow on the caller's site after the ADD_REMOVE_TAGS check, then queues a reindex.
   */
  @Transactional
  public void addFlowTags(IAuthenticatedUser user, int flowId, Set<String> tags) {
      checkMaestroFeatureFlag();
      Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
      if (flow == null) {
          throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
      }

      if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, flow)) {
          throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have the add tag permissions for flow " + flowId);
      }

      // Makes the caller a site member first, so a caller without membership, such as a system
      // admin, can own the tag rows.
      m_userService.ensureSiteMembership(user);
      m_tagService.addTagsForContent(user, flowId, tags, ContentType.FLOW);
      m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
  }

  /**
   * Same checks as addFlowTags, but without the membership step.
   */
  @Override
  @Transactional
  public void removeFlowTags(IAuthenticatedUser user, int flowId, Set<String> tags) {
    checkMaestroFeatureFlag();

    final Flow flow = (Flow) m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
    if (flow == null) {
      throw new NotFoundException(
          CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
    }
    if (!m_flowActionsPermissionsHelper.canPerformAction(
        ContentAction.ADD_REMOVE_TAGS, user, flow)) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "User "
              + user.getUserId()
              + " does not have the remove tag permissions for flow "
              + flowId);
    }

    m_tagService.removeTagsForContent(user, flowId, tags, ContentType.FLOW);
    m_trackerFactory
        .getPendingItemsTracker()
        .scheduleForIndexing(
            SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
  }

    /**
     * Read is checked before the lookup on the caller's site. The image comes from the file
     * storing handler.
     */
    public ImageData getFlowGraphImage(IAuthenticatedUser user, int flowId )
    {
        checkMaestroFeatureFlag();

        verifyPermissions(
                user.isServiceProcessUser(),
                user.getUserId(),
                AuthorizableType.FLOW,
                flowId,
                Cap.read
        );

        Flow flow = m_flowDao.findBySiteIdAndId( user.getSiteId(), flowId );
        if ( flow == null )
        {
            String message = String.format( "Flow with id %d could not found.", flowId );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, message );
        }

        return m_flowFileStoringHandler.getFlowGraphImage( flow );
    }

    /**
     * With the server V1 flag off, no tags are fetched. A null from the tag service also becomes
     * an empty mutable set.
     */
    private Set<String> getFlowTags( Flow flow )
    {
        Integer id = flow.getId();
        Set<String> tags = m_isMaestroServerV1Enabled
                ? m_tagService.getTagsForContent( id, getContentType() ) : null;

        return ( tags == null )
                ? new HashSet<>() : tags;
    }

    /**
     * Reverts with the connection check enabled.
     */
    public ConnectionAuthenticationException revertFlow(
            IAuthenticatedUser user, int flowId, int version, IRevertResourceParams revertResourceParams, List<KeychainAttributes> connectionCredentials )
    {
        return revertFlow( user, flowId, version, revertResourceParams, connectionCredentials, false );
    }

    private ConnectionAuthenticationException revertFlow(
            IAuthenticatedUser user, int flowId, int version, IRevertResourceParams revertResourceParams,
            List<KeychainAttributes> connectionCredentials, boolean skipConnectionCheck )
    {
        // Loads the version, decrypts it to a file, optionally checks its connections, and
        // republishes that file as a normal publish into the flow's project and name. A revert
        // therefore creates a new head version instead of rewinding. Missing credentials on the
        // first failing connection come back as a returned exception so the caller can prompt;
        // other connection errors are thrown.
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId( user.getSiteId(), flowId );
        if ( null == flow )
        {
            String message = String.format( "Flow Id %d not found on site Id %d", flowId, user.getSiteId() );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, message );
        }

        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.VERSION_MANAGEMENT, user, flow ) )
        {
            String message = String.format( "User %s does not have version management permissions for flow %d", user.getName(), flow.getId() );
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message );
        }

        FlowVersion flowVersion = m_flowVersionDao.findVersionByResourceIdAndVersionNumber(
                flow.getSiteId(), flow.getId(), version );

        if ( flowVersion == null )
        {
            String message = String.format(
                    "Flow with id %d and version number %d not found on site with id %d.",
                    flow.getId(), version, user.getSiteId()
            );
            throw new RevisionNotFoundException( message );
        }

        // Versions are decrypted with their own key and state, or with the flow's when the version
        // stores none.
        FileData fileData = decryptIfNecessary(
                user, flow, flowVersion.getContentKey(), flowVersion, flowVersion.getEncryptionKeyId() );
        File file = fileData.getFile();

        // Skipped on request, or when the flow's file type is "na".
        boolean checkConnectionsAndReportIssues = !skipConnectionCheck && !NOT_AVAILABLE_FILE_TYPE.equals( flow.getFileType() );
        if ( checkConnectionsAndReportIssues )
        {
            Map<String, Map<String, String>> loomAttributesForFileConnections =
                    m_flowDocumentService.getFlowFileConnectionAttributesMap( user, file );

            List<ConnectionException> errors = checkFlowFileConnections( user, loomAttributesForFileConnections, connectionCredentials );

            if ( !errors.isEmpty() )
            {
                // Show only the first connection error.
                ConnectionException connectionException = errors.get(0);
                IErrorCode errorCode = connectionException.getErrorCode();
                Map<String, String> connectionAttributes = loomAttributesForFileConnections.get( connectionException.getName() );

                // Only a credentials error whose connection attributes are known is returned for
                // prompting. Otherwise the first error is thrown.
                if ( errorCode == DataConnectionErrorCode.CHECK_CONNECTION_WRONG_OR_ABSENT_CREDENTIALS &&
                        connectionAttributes != null )
                {
                    // The stored username prefills the prompt.
                    String defaultUserName = connectionAttributes.get( "username" );

                    return new ConnectionAuthenticationException(
                            connectionException.getErrorCode(),
                            connectionException.getName(),
                            connectionException.getType(),
                            connectionAttributes,
                            connectionException.getMessage(),
                            defaultUserName,
                            false
                    );
                }

                throw connectionException;
            }
        }

        // Credentials supplied with the request form the keychain for the republish.
        String userKeychain = m_keychainService.createUserKeychain(user, connectionCredentials);

        int projectId = getProjectIdForPublishedResource(user, flow);

        // Republished with overwrite allowed, since a flow of that name already exists in the
        // project. Description, hidden and kind are copied from the current flow, and the language
        // comes from the request.
        PublishFlowParams republishParam = new PublishFlowParams(
                file.getAbsolutePath(), projectId, flow.getName(), flow.getDescription(), true,
                revertResourceParams.getLocalizationInfo().getLanguageCode(), userKeychain, flow.getHidden(), flow.getKind());
        // Goes through publishFlow, so every publish check applies and the encryption state is
        // derived as for any upload.
        publishFlow( user, republishParam );

        // Null means the revert went through.
        return null;
    }

    /**
     * Reverts a flow as revertFlow does, for the web client. The revert needs only the language of
     * the request. When skipConnectionCheck is set the stored file is republished without checking
     * its connections. The result carries the connection that lacks valid credentials, in the form
     * the web client prompts with, or, when the revert went through, a flag that is false because a
     * flow has no extract refresh schedules whose credentials could be lost.
     */
    @Override
    public RevertFlowVersionResult revertFlowVersion( IAuthenticatedUser user, Integer flowId, Integer version,
            List<KeychainAttributes> connectionCredentials, LocalizationInfo localizationInfo, boolean skipConnectionCheck )
    {
        IRevertResourceParams params = new RevertResourceParams.Builder().withLocale( localizationInfo ).build();
        ConnectionAuthenticationException authException =
                revertFlow( user, flowId, version, params, connectionCredentials, skipConnectionCheck );
        // A clean revert reports no connection needing credentials.
        if ( authException == null )
        {
            return new RevertFlowVersionResult( new DataConnectionAuthenticationInfoListViewModel( false ) );
        }
        return new RevertFlowVersionResult(
                new DataConnectionAuthenticationInfoListViewModel( buildFailedConnection( authException, localizationInfo ) ) );
    }

    /**
     * Describes the connection that failed authentication: its keychain prompt, class and display
     * name, and for a connection that is no OAuth one the allowed modes, server, database and port.
     */
    private DataConnectionAuthenticationInfoViewModel buildFailedConnection(
            ConnectionAuthenticationException authException, LocalizationInfo localizationInfo )
    {
        // Builds the client view of the connection that failed authentication.
        try
        {
            DataConnectionAuthenticationInfoViewModel viewModel = new DataConnectionAuthenticationInfoViewModel();
            Map<String, String> connectionAttributes = authException.getConnectionAttributes();
            String authMode = connectionAttributes.get( "authentication" );
            viewModel.keychain = new KeychainViewModel();
            viewModel.keychain.username = authException.getDefaultUsername();
            viewModel.keychain.authenticationMode = authMode;
            // The full attribute map is sent to the client as JSON so it can be sent back with the
            // new credentials.
            viewModel.keychain.connection = new ObjectMapper().writeValueAsString( connectionAttributes );

            String dbClass = connectionAttributes.get( "class" );
            viewModel.connectionClass = dbClass;
            viewModel.connectionClassDisplayName =
                    m_dataConnectionService.getFriendlyConnectionTypeName( dbClass, localizationInfo.getLanguageCode() );
            // OAuth connections get no mode list, server, database or port.
            viewModel.isOAuth = authException.isOAuthConnection();
            if ( !viewModel.isOAuth )
            {
                // Each map entry pairs a mode with its friendly name, in the map's iteration
                // order.
                viewModel.allowedAuthenticationModes = m_dataConnectionService
                        .getAllowedAuthenticationModes( dbClass, authMode ).entrySet().stream()
                        .map( entry -> {
                            AllowedAuthenticationModeViewModel allowedMode = new AllowedAuthenticationModeViewModel();
                            allowedMode.mode = entry.getKey();
                            allowedMode.modeFriendlyName = entry.getValue();
                            return allowedMode;
                        } )
                        .collect( Collectors.toList() );
                viewModel.server = connectionAttributes.get( "server" );
                viewModel.dbname = connectionAttributes.get( "dbname" );
                viewModel.port = connectionAttributes.get( "port" );
            }
            return viewModel;
        }
        catch ( Exception ex )
        {
            throw new InternalServerErrorException( "buildFailedConnection", ex );
        }
    }

    /**
     * Available only with the PrometheusFlows flag on for the site. The source must be readable,
     * and its current stored document is published again under the new name in the same project.
     */
    public IFlow copyFlow( IAuthenticatedUser user, int flowID, String name )
    {
        // Don't allow this API to be used when the feature is disabled.
        verifyPrometheusFlowsEnabled( user.getSiteLuid() );

        final Flow srcFlow = getFlowInternal( user, flowID );

        // Example: source "Sales" with no name given becomes "Sales" followed directly by a random
        // UUID, with no separator.
        if ( Strings.isNullOrEmpty( name ) )
        {
            // In case no name has been provided make sure the new flow has a unique name.
            name = srcFlow.getName() + UUID.randomUUID().toString();
        }

        // Uses the stored document as it is, without decryption. A missing file raises
        // NotFoundException.
        final String filePath = getFlowFilePath( user, srcFlow.getDataId() );
        // Published with overwrite not allowed, so a name already taken in the project fails the
        // copy.
        IFlow newFlow = publishFlow( user, srcFlow, filePath, name );

        // Add remaining fields to match the hidden and kind values of the original
        // flow.
        Flow flowById = m_flowDao.findById( newFlow.getId() );
        // hidden and kind are set after publishing, because the publish path applies them only
        // through its own flag-gated defaults.
        flowById.setHidden( srcFlow.getHidden() );
        if ( srcFlow.getKind() != null )
        {
            flowById.setKind( srcFlow.getKind() );
        }

        return new FlowImpl( flowById, getFlowTags( flowById ) );
    }

    /**
     * Points a readable flow at another stored document after a WEB_EDIT_FLOW check. An empty or
     * null data id is rejected first.
     */
    @Override
    public void updateFlowDataId( IAuthenticatedUser user, int flowId, final String dataId )
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(dataId), "The dataId can not be null or empty");
        Flow flow = getFlowInternal( user, flowId );

        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.WEB_EDIT_FLOW, user, flow ) )
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have edit permissions for flow with luid " + flow.getLuid()
            );
        }

        // Only the data id changes; size, content version and steps stay as they were.
        flow.setDataId( dataId );
    }

    /**
     * Builds publish parameters from the source flow with an empty credential list, the default
     * locale and overwrite off.
     */
    private IFlow publishFlow( IAuthenticatedUser user, Flow srcFlow, String filePath, String name )
    {
        String keychain = m_keychainService.createUserKeychain( user, new ArrayList<>() );
        final int projectId = getProjectIdForPublishedResource( user, srcFlow );

        PublishFlowParams republishParam = new PublishFlowParams(
                filePath,
                projectId,
                name,
                srcFlow.getDescription(),
                false,
                LocalizationInfo.DEFAULT_LOCALE.getLanguageCode(),
                keychain );

        return publishFlow( user, republishParam );
    }

    /**
     * Checks the live connections of a stored flow document with the supplied credentials.
     */
    private List<ConnectionException> checkFlowFileConnections(
            IAuthenticatedUser user, Map<String, Map<String, String>> loomConnAttrMap, List<KeychainAttributes> connectionCredentials )
    {
        String keychain = m_keychainService.createUserKeychain( user, connectionCredentials );
        // Null attribute maps and extract file classes are left out, since those connections point
        // at packaged files rather than at servers. Maps.filterValues returns a live view.
        loomConnAttrMap = Maps.filterValues( loomConnAttrMap,
                attributes -> attributes != null && !m_dataConnectionService.isTDEConnection( attributes.get( "class" ) )
                        && !m_dataConnectionService.isHyperConnection( attributes.get( "class" ) )
        );

        return m_dataConnectionService.checkConnections( user, loomConnAttrMap, keychain );
    }

  /**
   * Changes the schedule, priority or run spec of a run flow task. A task that is missing, on
   * another site or of another type is silently ignored.
   */
  @Override
  @Transactional
  public void updateRunFlowTask(
      IAuthenticatedUser user,
      int taskId,
      Integer scheduleId,
      Integer priority,
      Integer flowRunSpecId) {
    checkMaestroFeatureFlag();

    final ITask task = m_schedulingService.findTaskById(taskId);
    if (task != null
        && task.getSiteId().intValue() == user.getSiteId()
        && task.getType() == ITask.TaskType.RunFlowTask) {
      // The spec the task runs now. Its flow decides the MANAGE_FLOW check and is the source side
      // of the subscription sync.
      final IFlowRunSpec oldTaskFlowRunSpecOption =
          getFlowRunSpec(user, task.getTargetId().intValue());
      int flowId = oldTaskFlowRunSpecOption.getFlow().getId();
      if (!canPerformAction(user, Lists.newArrayList(ContentAction.MANAGE_FLOW), flowId)) {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
      }

      boolean isSubscriptionFlowEnabledForSite =
          m_subscriptionFlowService.isFlowSubscriptionEnabledForSite(user.getSiteId());
      if (isSubscriptionFlowEnabledForSite) {
        // Example: a task targeting spec 12 with flowRunSpecId 12 is no spec update, while 15 is;
        // a null argument means no change.
        boolean isFlowRunSpecUpdate = (flowRunSpecId != null && !Objects.equals(task.getTargetId(), flowRunSpecId));
        boolean isScheduleUpdate = scheduleId != null && !Objects.equals(task.getScheduleId(), scheduleId);
        if (isFlowRunSpecUpdate || isScheduleUpdate) {
          // The new spec is loaded only when one was given, which also checks read on its flow.
          final IFlowRunSpec newFlowRunSpec = flowRunSpecId != null
                  ? getFlowRunSpec(user, flowRunSpecId.intValue()) : null;

          m_subscriptionFlowService.syncSubscriptionFlows(
                  user,
                  task.getScheduleId(),
                  oldTaskFlowRunSpecOption,
                  scheduleId,
                  newFlowRunSpec);
        }
      }

      // Update the schedule, priority and/or flowRunSpec of the task
      m_schedulingService.updateTask(
          m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
          taskId,
          scheduleId,
          priority,
          flowRunSpecId != null ? ITask.TargetType.FlowRunSpec : null,
          flowRunSpecId);

      // Audited with the task as it was before the update.
      m_auditService.auditUpdateFlowTask(user.getUserId(), task);
    }
  }

  @Override
  @Transactional
  public void deleteRunFlowTask(IAuthenticatedUser user, int taskId) {
    checkMaestroFeatureFlag();

    final ITask task = m_schedulingService.findTaskById(taskId);

    // A task that is missing, on another site or of another type is ignored without error.
    if (task != null
        && task.getSiteId().intValue() == user.getSiteId()
        && task.getType() == ITask.TaskType.RunFlowTask) {

      final IFlowRunSpec flowRunSpec = getFlowRunSpec(user, task.getTargetId().intValue());
      // The schedule id is read before deletion because the subscription cleanup needs it
      // afterwards.
      final int scheduleId = task.getScheduleId();
      final int flowId = flowRunSpec.getFlow().getId();
      if (!canPerformAction(user, Lists.newArrayList(ContentAction.MANAGE_FLOW), flowId)) {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
      }

      final TaskFilterParams taskFilterParams =
          new TaskFilterParams.TaskFilterParamsBuilder()
              .addTaskType(ITask.TaskType.RunFlowTask)
              .setIds(Lists.newArrayList(Integer.valueOf(taskId)))
              .build();

      // Audited before deletion while the task still exists.
      m_auditService.auditDeleteTask(user.getUserId(), task);
      m_schedulingService.deleteTaskUsingParams(
          m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
          taskFilterParams);

      // Subscriptions go only when the server feature flag is on, without the site check
      // updateRunFlowTask uses.
      if (isFlowSubscriptionFeatureFlagEnabled()) {
        m_subscriptionFlowService.deleteSubscriptionFlowsByFlowRunSpecAndSchedule(
            user, flowRunSpec, scheduleId);
      }
    }
  }

    /**
     * Creates a scheduled task to run a flow.
     *
     * @param user - User who is running the task
     * @param scheduleId - Id of the schedule scheduling to run the flow
     * @param flowId - ID of the flow that needs to be run
     * @param runAllOutputs - Flag to indicate if all flow outputs would be run or not
     * @param isIncremental - Whether the flow has to run with incremental extract refresh mode.
     * @param flowOutputStepIds - the set of outputs associated with the flow that are to be run
     * @param flowRunSpecOutputStepParams - Parameters that are to be sent through the spec when the flow is run.
     * @return Flow run task id
     */
  @Override
  @Transactional
  public int createRunFlowTask(
      IAuthenticatedUser user,
      int scheduleId,
      int flowId,
      boolean runAllOutputs,
      Boolean isIncremental,
      List<Integer> flowOutputStepIds,
      Map<Integer, FlowRunSpecOutputStepParams> flowRunSpecOutputStepParams,
      Boolean sendEmailWhenDone,
      SubscriptionFlowParams subscriptionFlowParams,
      Set<FlowParameterParams> flowParameterParams) {
    // Checks run in this order: the flag, scheduling available to the caller, MANAGE_FLOW on the
    // flow, then flow parameter site settings when that flag is on.
    checkMaestroFeatureFlag();
    if (!canScheduleFlows(user, false)) {
      throw new FeatureNotEnabledException(
          CommonErrorCode.FEATURE_NOT_ENABLED, "Prep Conductor is not enabled.");
    }
    if (!canPerformAction(user, Lists.newArrayList(ContentAction.MANAGE_FLOW), flowId)) {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }

    if (m_flowParameterService.isFlowParametersFeatureFlagEnabled(user)) {
      m_flowParameterService.validateSiteSettingsForFlowRun(user, flowId);
    }

    // The spec is found or created with the Scheduled trigger, so it is never shared with ad hoc
    // runs, which use their own trigger type.
    final int flowRunSpecId =
        m_flowRunSpecHelper.findOrCreateFlowRunSpec(
            user,
            flowId,
            runAllOutputs,
            isIncremental,
            flowOutputStepIds,
            flowRunSpecOutputStepParams,
            IFlowRunSpec.TriggerType.Scheduled,
            flowParameterParams);

    // Subscriptions are created before the task. A failure there throws a RuntimeException, which
    // rolls back the spec and anything else done in this transaction.
    findOrCreateSubscriptionFlow(user, flowRunSpecId, sendEmailWhenDone, subscriptionFlowParams);

    // Created as the service process user, with the calling user's id passed last. If the task
    // already exists, its id is returned.
    final ITask taskCreated =
        m_schedulingService.findOrCreateTask(
            m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
            user.getSiteId(),
            scheduleId,
            ITask.TaskType.RunFlowTask,
            ITask.TargetType.FlowRunSpec,
            flowRunSpecId,
            null,
            null,
            user.getUserId());
    m_auditService.auditCreateUserTask(user.getUserId(), taskCreated.getId());
    return taskCreated.getId();
  }

    /**
     * Acts only when the caller asked for an email and subscriptions are enabled on the site.
     * Otherwise an empty list returns.
     */
    private List<Integer> findOrCreateSubscriptionFlow(final IAuthenticatedUser user, final int flowRunSpecId, final Boolean sendEmailWhenDone,
            final SubscriptionFlowParams subscriptionFlowParams) {
        if (Boolean.TRUE.equals(sendEmailWhenDone) && isFlowSubscriptionEnabledForSite(user.getSiteId())) {
            try {
                final FlowRunSpec flowRunSpec = m_flowRunSpecDao.findById(flowRunSpecId);
                return m_subscriptionFlowService.findOrCreateSubscriptionFlows(user, new FlowRunSpecImpl(flowRunSpec), subscriptionFlowParams);
            } catch (Exception e) {
                throw new RuntimeException("An error occurred while creating the subscriptions", e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Marks a flow run as cancelled
     * @param user The main user of the operation
     * @param flowRunId - Id of flow run to cancel
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void markFlowRunAsCancelled(final IAuthenticatedUser user,
                                       final int flowRunId) {

        // The run service cancels the run within the caller's site.
        m_flowRunService.markFlowRunAsCancelled(flowRunId, user.getSiteId());
    }

    /**
     * Retrieves output flow step runs by id
     */
    @Override
    public List<IFlowOutputStepRun> getFlowOutputStepRuns(final IAuthenticatedUser user, final Set<Integer> runIds) {
        // Service process callers only; runs are fetched by id.
        checkServiceProcessUserPermissions(user);
        return m_flowRunService.getFlowOutputStepRuns(runIds);
    }

    @Override
    public List<String> getInputSafePathsList() {
        if (m_inputSafePaths == null) {
            initSafePaths();
        }
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(m_inputSafePaths);
    }

    @Override
    public List<String> getOutputSafePathsList() {
        if (m_outputSafePaths == null) {
            initSafePaths();
        }
        return new ArrayList<>(m_outputSafePaths);
    }

    /**
     * Fills both lists from the document service as the service process user when the setting is
     * on; otherwise both are empty. If the returned map lacks a type, that field stays null and
     * the next request loads both lists again.
     */
    private void initSafePaths() {
        if(isShowAllowedPathsEnabled()) {
            IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser();
            Map<SafePathType, List<String>> safePaths = m_flowDocumentService.getSafePathsLists(authenticatedUser);

            m_inputSafePaths = safePaths.get(SafePathType.Input);
            m_outputSafePaths = safePaths.get(SafePathType.Output);
        } else {
            m_inputSafePaths = m_outputSafePaths = Collections.emptyList();
        }
    }

    @Override
    public boolean isShowAllowedPathsEnabled() {
        // Read from config on every call.
        return m_app.getBool("maestro.show_allowed_paths");
    }

    /**
     * Get the supported flow document version
     */
    @Override
    public String getSupportedFlowDocumentVersion(IAuthenticatedUser user) {

        // With the flag off, returns null. A null user is replaced by the service process user.
        if (!m_isMaestroServerV1Enabled) {
            return null;
        }

        if (user == null) {
            user = m_authorizationService.getAuthenticatedServiceProcessUser();
        }

        return m_flowDocumentService.getSupportedFlowDocumentVersion(user);
    }

    /**
     * Resumes suspended flow tasks with the given ids.
     *
     * @param user - the calling user
     * @param taskIds - ids of the tasks to resume
     */
    @Override
    public void resumeFlowTasks(final IAuthenticatedUser user, final Collection<Integer> taskIds) {
        // Does nothing unless auto-suspend is on. Only tasks whose failure count reaches the
        // threshold are resumed, after RUN_FLOW is confirmed on each flow behind them.
        if (!autoSuspendFlowsEnabled()) {
            return;
        }

        final Collection<ITask> allTasks = m_schedulingService.findTasksById(new HashSet<>(taskIds)).values();
        final List<ITask> tasks = allTasks.stream()
                .filter(this::isRunFlowTaskSuspendedInternal)
                .collect(Collectors.toList());

        if (tasks.isEmpty()) {
            return;
        }

        // Task targets are taken as run spec ids. getFlowRunSpecs also checks read on their flows.
        final List<Integer> flowRunSpecIds = tasks.stream()
                .map(ITask::getTargetId)
                .collect(Collectors.toList());
        final List<IFlow> flows = getFlowRunSpecs(user, flowRunSpecIds).stream()
                .map(IFlowRunSpec::getFlow)
                .collect(Collectors.toList());

        resumeFlowTasksInternal(user, flows, tasks);
    }

    /**
     * Resumes suspended flow tasks for the given flow.
     */
    @Override
    public void resumeFlowTasksForFlow(final IAuthenticatedUser user, final int flowId) {
        // Does nothing unless auto-suspend is on. getFlow checks read for the caller, while tasks
        // are listed as the service process user.
        if (!autoSuspendFlowsEnabled()) {
            return;
        }

        final IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(user.getSiteId());

        final IFlow flow = getFlow(user, flowId);
        if (flow == null) {
            m_logger.warn("No flow found for id {}", flowId);
            return;
        }

        // Only the first page of the flow's tasks, under default paging, is examined.
        final List<ITask> tasks = getRunTasksForFlow(serviceProcessUser, flowId).itemsInPage.stream()
                .filter(this::isRunFlowTaskSuspendedInternal)
                .collect(Collectors.toList());

        if (tasks.isEmpty()) {
            return;
        }

        resumeFlowTasksInternal(user, ImmutableList.of(flow), tasks);
    }

    /**
     * Resumes suspended flow tasks for a site.
     *
     * @param user - the calling user (must be site admin or system admin)
     * @throws PermissionDeniedException if the user is not a site admin or a system admin.
     */
    @Override
    public void resumeFlowTasksForSite(final IAuthenticatedUser user) {
        // Site and system admins only. Every run flow task on the site is reset, whether or not it
        // is suspended, and no per-flow check is made because no flows are passed.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a site or system administrator can update a site");
        }

        final int siteId = user.getSiteId();
        final IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(siteId);
        final List<ITask> tasks = m_schedulingService.findTasks(serviceProcessUser,
                new TaskFilterParams.TaskFilterParamsBuilder()
                        .setSiteId(siteId)
                        .addTaskType(ITask.TaskType.RunFlowTask)
                        .build());

        resumeFlowTasksInternal(user, new ArrayList<>(), tasks);
    }

    private IAuthenticatedUser getAuthenticatedServiceProcessUser(final int siteId) {
        return m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    }

    /**
     * Every permission check finishes before any count is reset, so a denial leaves all tasks
     * untouched. Resetting the consecutive failure count brings a task back under the threshold,
     * which ends its suspension.
     */
    private void resumeFlowTasksInternal(final IAuthenticatedUser user, final List<IFlow> flows, final Collection<ITask> tasks) {
        if (!autoSuspendFlowsEnabled()) {
            return;
        }

        final IAuthenticatedUser serviceProcessUser = getAuthenticatedServiceProcessUser(user.getSiteId());

        for (final IFlow flow : flows) {
            if (!canPerformAction(user, Lists.newArrayList(ContentAction.RUN_FLOW), flow.getId())) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
            }
        }

        tasks.forEach(task -> m_schedulingService.resetTaskConsecutiveFailureCount(serviceProcessUser, task.getId()));
    }

    /**
     * Get whether a run flow task is suspended.
     *
     * @param serviceProcessUser - The auth user. Must be a service process user
     * @param taskId - The task id
     * @return True iff the task is suspended.
     */
    @Override
    public boolean isRunFlowTaskSuspended(final IAuthenticatedUser serviceProcessUser, final int taskId) {
        // With auto-suspend off, no task is suspended. The task is looked up by id and type as the
        // service process user.
        if (!autoSuspendFlowsEnabled()) {
            return false;
        }

        checkServiceProcessUserPermissions(serviceProcessUser);

        final List<ITask> tasks = m_schedulingService.findTasks(serviceProcessUser,
                new TaskFilterParams.TaskFilterParamsBuilder()
                        .addTaskType(ITask.TaskType.RunFlowTask)
                        .setIds(ImmutableList.of(taskId))
                        .build());

        // A missing task counts as not suspended. With duplicates, the first one found decides.
        if (tasks.size() < 1) {
            m_logger.warn("Task with id {} could not be found.", taskId);
            return false;
        } else if (tasks.size() > 1) {
            m_logger.warn("Multiple tasks found for taskId {}", taskId);
        }

        // Example: a threshold of 3 and 3 consecutive failures give true.
        return tasks.get(0).getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention;
    }

    @Override
    public boolean isTaskFailureCountSuspended(final int consecutiveFailureCount) {
        // Same threshold rule for a bare count, with no lookup or caller check.
        if (!autoSuspendFlowsEnabled()) {
            return false;
        }

        return consecutiveFailureCount >= m_failureThresholdForRunPrevention;
    }

    /**
     * Stream filter form of the rule, without logging or a caller check.
     */
    private boolean isRunFlowTaskSuspendedInternal(final ITask task) {
        if (!autoSuspendFlowsEnabled()) {
            return false;
        }

        return task.getConsecutiveFailureCount() >= m_failureThresholdForRunPrevention;
    }

    @Override
    public boolean autoSuspendFlowsEnabled() {
        // All three must hold. A threshold of 0 turns suspension off even with the feature
        // enabled.
        return m_isMaestroServerV1Enabled && m_autoSuspendFlows && m_failureThresholdForRunPrevention > 0;
    }

    private boolean isFlowThumbnailsEnabled() {
        // The thumbnail setting is read on every call and counts only with the server V1 flag on.
        return m_isMaestroServerV1Enabled && m_app.getBool("features.FlowThumbnails");
    }

    @Override
    public boolean isMaestroServerV1Enabled() {
        return m_isMaestroServerV1Enabled;
    }

    @Override
    public boolean isMaestroFlowEditingV1Enabled() {
        // The permissions helper owns the editing flags; both overloads delegate to it.
        return m_flowActionsPermissionsHelper.isMaestroFlowEditingV1Enabled();
    }

    @Override
    public boolean isMaestroFlowEditingV1Enabled(int siteId) {
        return m_flowActionsPermissionsHelper.isMaestroFlowEditingV1Enabled(siteId);
    }

    private void checkMaestroFeatureFlag() {
        // Disabled behaves as if unimplemented, so callers cannot tell a disabled feature from a
        // missing one.
        if(!isMaestroServerV1Enabled())
            throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public ImageData getFlowThumbnail(IAuthenticatedUser user, int flowId, String thumbnailIdEtag) {
        // The thumbnail setting is checked before the lookup and the read check.
        if(!isFlowThumbnailsEnabled()) {
            throw new UnsupportedOperationException("Not implemented");
        }

        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not found.");
        }

        verifyPermissions(
                user.isServiceProcessUser(),
                user.getUserId(),
                AuthorizableType.FLOW,
                flowId,
                Cap.read);

        // Check if the browser has a cached version of the current thumbnail, if it does return null
        if (thumbnailIdEtag != null && thumbnailIdEtag.equals(flow.getThumbnailId())) {
            m_logger.info("Flow id" + flowId + ": given flow thumbnail ETag matches current client cached thumbnail. Client will reuse cached thumbnail");
            // Null tells the caller the client's cached copy is still current.
            return null;
        }

        return m_flowFileStoringHandler.getThumbnail(flow, isFlowThumbnailsEnabled());
    }

    public Map<Integer, List<ITask>> getSuspendedTasksForFlows(
            IAuthenticatedUser serviceProcessUser,
            Collection<Integer> flowIds
    ) {
        // Service process callers only. Returns suspended run flow tasks grouped by flow id; flows
        // without any are absent.
        checkServiceProcessUserPermissions(serviceProcessUser);

        // Find all Flows
        final Map<Integer, List<ITask>> suspendedTasksForFlows = new HashMap<>();
        if (flowIds.isEmpty()) {
            return suspendedTasksForFlows;
        }
        // Flows are loaded only to find their run specs; an empty id list returns early.
        final List<Flow> flows = m_flowDao.findByIds(flowIds);

        // Find all FlowRunSpecs
        final List<FlowRunSpec> flowRunSpecs = m_flowRunSpecDao.getFlowRunSpecsForFlows(flows);
        if (flowRunSpecs.isEmpty()) {
            return suspendedTasksForFlows;
        }
        // Spec ids as strings for the task filter's objId IN clause.
        final List<String> flowRunSpecIds = flowRunSpecs.stream()
                .map(FlowRunSpec::getId)
                .map(Object::toString)
                .collect(Collectors.toList());

        // Find relevant tasks
        final FilterParams filterParams = new FilterParams(
                ImmutableList.of(
                        new FilterClause("type", FilterClause.Operator.EQUALS, ITask.TaskType.RunFlowTask.name()),
                        new FilterClause("objId", FilterClause.Operator.IN, flowRunSpecIds)
                )
        );
        // Default paging applies, so only the first page of matching tasks is examined.
        final List<ITask> tasks = m_schedulingService.getTasks(serviceProcessUser, filterParams, new ArrayList<>(), new PagingParams()).itemsInPage
                .stream()
                .filter(this::isRunFlowTaskSuspendedInternal)
                .collect(Collectors.toList());
        if (tasks.isEmpty()) {
            return suspendedTasksForFlows;
        }

        // Combine the results
        final Map<Integer, FlowRunSpec> flowRunSpecsById = new HashMap<>();
        // Indexing specs by id links each task's target back to its flow.
        for (FlowRunSpec frs: flowRunSpecs){
            flowRunSpecsById.put(frs.getId(), frs);
        }
        for (ITask task: tasks) {
            FlowRunSpec flowRunSpec = flowRunSpecsById.get(task.getTargetId());
            if (flowRunSpec == null) {
                m_logger.debug("No flow run spec found for task id {} with target id {}", task.getId(), task.getTargetId());
                continue;
            }
            int flowId = flowRunSpec.getFlow().getId();
            // Example: tasks 7 and 8 targeting specs of flow 3 give {3: [7, 8]}.
            suspendedTasksForFlows.putIfAbsent(flowId, new ArrayList<>());
            suspendedTasksForFlows.get(flowId).add(task);
        }

        return suspendedTasksForFlows;
    }

    @Override
    public Set<Integer> filterFlowIdsWithThumbnails(IAuthenticatedUser user, Collection<Integer> flowIds) {
        // Thumbnail ids are read as the site's service process user, so the caller's permissions
        // do not narrow the set.
        if (!isFlowThumbnailsEnabled()) {
            return new HashSet<>();
        }

        IAuthenticatedUser autoServiceProcessUser = m_authorizationService
                .getAuthenticatedServiceProcessUser(user.getSiteId());

        return getFlowsForIds(autoServiceProcessUser, flowIds)
                .stream()
                .filter(flow -> flow.getThumbnailId() != null)
                .map(ISearchServiceItem::getId)
                .collect(Collectors.toSet());
    }

    /**
     * Returns non safe-listed Input and Output connection ids present in the flow being edited
     */
    @Override
    public Map<SafePathType, List<String>> getNonSafelistedConnectionAndNodeIds(IAuthenticatedUser authenticatedUser, File flowDocument) {
        checkMaestroFeatureFlag();
        // With the precheck off, both lists are empty, meaning nothing is reported as outside the
        // safe lists.
        if (!isFlowPreCheckEnabled()) {
            Map<SafePathType, List<String>> safelists = new HashMap<>();
            safelists.put(SafePathType.Input, new ArrayList<>());
            safelists.put(SafePathType.Output, new ArrayList<>());
            return safelists;
        }
        return m_flowDocumentService.getNonSafelistedConnectionAndNodeIds(authenticatedUser, flowDocument);
    }

    @Override
    public void encryptFlow(IAuthenticatedUser user, int flowId) {
        // Encrypts the flow and its versions. Success is audited with a message in the server's
        // default locale; a RuntimeException is audited as a failure and rethrown.
        m_logger.info("encryptFlow flow {}", flowId);
        try {
            runFlowEncryptionAction(user, flowId, ExtractEncryptionState.Encrypted);
            String message = m_localizedStrings.get("extracts.status.finished.encrypt.flow", new LanguageCode(Locale.getDefault()), flowId);
            auditExtractEncryptionAction(flowId, message, HistoricalEventType.ENCRYPT_FLOW_EXTRACTS);
        } catch (RuntimeException rex) {
            m_logger.debug("encrypt failed.", rex);
            auditExtractEncryptionActionFailure(flowId, rex, HistoricalEventType.ENCRYPT_FLOW_EXTRACTS);
            throw rex;
        }
        m_logger.info("encryptFlow complete {}", flowId);
    }

    public void decryptFlow(IAuthenticatedUser user, int flowId) {
        m_logger.info("decryptFlow flow {}", flowId);
        try {
            // Requests the Unencrypted state, with the same auditing as encryptFlow.
            runFlowEncryptionAction(user, flowId, ExtractEncryptionState.Unencrypted);
            String detail = m_localizedStrings.get("extracts.status.finished.decrypt.flow",
                    new LanguageCode(Locale.getDefault()), new Object[]{flowId});
            auditExtractEncryptionAction(flowId, detail, HistoricalEventType.DECRYPT_FLOW_EXTRACTS);
        } catch (RuntimeException rex) {
            m_logger.debug("decrypt failed.", rex);
            auditExtractEncryptionActionFailure(flowId, rex, HistoricalEventType.DECRYPT_FLOW_EXTRACTS);
            throw rex;
        }
        m_logger.info("decryptFlow complete {}", flowId);
    }

    public void rekeyFlow(IAuthenticatedUser user, int flowId) {
        m_logger.info("rekeyFlow flow {}", flowId);
        try {
            // Requests Encrypted, like encryptFlow. A flow marked PendingRekey gets a newly
            // generated key in runFlowEncryptionAction, which is what makes this a rekey.
            runFlowEncryptionAction(user, flowId, ExtractEncryptionState.Encrypted);
            String detail = m_localizedStrings.get("extracts.status.finished.rekey.flow",
                    new LanguageCode(Locale.getDefault()), new Object[]{flowId});
            auditExtractEncryptionAction(flowId, detail, HistoricalEventType.DEEP_REKEY_FLOW_EXTRACTS);
        } catch (RuntimeException rex) {
            m_logger.debug("rekey failed.", rex);
            auditExtractEncryptionActionFailure(flowId, rex, HistoricalEventType.DEEP_REKEY_FLOW_EXTRACTS);
            throw rex;
        }
        m_logger.info("rekeyFlow complete {}", flowId);
    }

    @Override
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID contentLuid, PermissionDataParams optionalParams) {
        // getFlowByLuid checks read. Direct permission sets are collected for the flow and for its
        // container in one call.
        IContentItem flow = getFlowByLuid(authUser, contentLuid.toString());
        IContainer container = m_locationService.getContainerForContent(authUser,
                new ContentParams(flow.getId(), ContentType.FLOW));
        ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());
        Set<Integer> directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables(authUser,
                PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.FLOW,
                        flow.getId(), container.getId(), containerType));
        PermissionData permissionData = new PermissionData();
        permissionData.setDirectPermissionIds(directPermissionSetIds);

        // Determine if we need to include role data and do so if requested.
        if (optionalParams != null && optionalParams.includeRoleData) {
            int containerOwnerId;
            // A project container's owner is used; for any other container the flow's owner stands
            // in. Example: flow owner 7 in a project owned by 9 gives {7, 9}, and outside a
            // project gives {7}.
            if (container.getContainerType() == com.elverel.domain.containerservice.ContainerType.PROJECT) {
                containerOwnerId = ((ProjectContainer) container).getOwnerId();
            } else {
                containerOwnerId = flow.getOwnerId();
            }
            permissionData.setDirectRoleIds(Sets.newHashSet(flow.getOwnerId(), containerOwnerId));
        }
        return permissionData;
    }

    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser, ContentType contentType, List<UUID> contentLuids, PermissionDataParams optionalParams) {
        // Batch form of getPermissionDataByLuid. Containers are resolved per flow, but permission
        // sets are fetched in one authorization call.
        List<IFlow> flows = getFlowsByLuids(authUser, contentLuids);
        Map<Integer, String> idToLuidMap = new HashMap<Integer, String>();
        Map<Integer, List<PermissionSetParams>> permissionSetsParams = new HashMap<Integer, List<PermissionSetParams>>();
        // Only used if optional param indicates this should be included.
        Map<Integer, Set<Integer>> contentToRoleIdMap = new HashMap<Integer, Set<Integer>>();

        final boolean includeRoleData = (optionalParams != null && optionalParams.includeRoleData);


        for (IFlow flow : flows) {
            idToLuidMap.put(flow.getId(), flow.getLuid());
            IContainer container = m_locationService.getContainerForContent(authUser, new ContentParams(flow.getId(), ContentType.FLOW));
            ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());
            permissionSetsParams.put(flow.getId(),
                    PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.FLOW,
                            flow.getId(), container.getId(), containerType));
            if (includeRoleData) {
                int containerOwnerId;
                // This compares the authorization container type, where the single-flow method
                // compares the container service type.
                if (containerType == ContainerType.Project) {
                    containerOwnerId = ((ProjectContainer) container).getOwnerId();
                } else {
                    containerOwnerId = flow.getOwnerId();
                }
                contentToRoleIdMap.put(flow.getId(), Sets.newHashSet(flow.getOwnerId(), containerOwnerId));
            }
        }
        Map<Integer, Set<Integer>> permissionSetIds = m_authorizationService.getPermissionSetsForAuthorizables(authUser, AuthorizableType.FLOW, permissionSetsParams);
        Map<String, PermissionData> luidToPermissionData = PermissionsUtils.constructPermissionDataForContent(
                idToLuidMap, permissionSetIds, contentToRoleIdMap);

        return luidToPermissionData;
    }

    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForFlow(IAuthenticatedUser user, int flowId) {
        // With the PermissionSets server flag off, returns an empty map before any caller check.
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }

        // Just make sure this came from a service process user.
        checkServiceProcessUserPermissions(user);

        // getFlow checks read; the flow's parent project supplies both project leader sets.
        final IProject project = m_projectService.getParentProjectForContentItem(user, getFlow(user, flowId));
        final int projectId = project.getId();

        final Map<PermissionSetClass, Set<Integer>> permissionSetIds = new HashMap<>();

        permissionSetIds.put(PermissionSetClass.VIEW,
                m_authorizationService.getPermissionSetIdsForAuthorizables(user, Collections.singletonList(
                        new PermissionSetParams(AuthorizableType.FLOW, flowId, PermissionSetClass.VIEW))));

        permissionSetIds.put(PermissionSetClass.INHERITED_PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(user, Collections.singletonList(
                        new PermissionSetParams(AuthorizableType.PROJECT, projectId, PermissionSetClass.INHERITED_PROJECT_LEADER))));

        permissionSetIds.put(PermissionSetClass.PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(user, Collections.singletonList(
                        new PermissionSetParams(AuthorizableType.PROJECT, projectId, PermissionSetClass.PROJECT_LEADER))));

        return permissionSetIds;
    }

    public IFlowModel getFlowModelForFlow(IAuthenticatedUser user, int flowId) {
        // Service process callers only; the model comes from the model manager.
        checkServiceProcessUserPermissions(user);

        return m_flowModelManager.getFlowModelForFlow(flowId);
    }

    @Override
    @Transactional(propagation=Propagation.MANDATORY)
    public int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId){
        // MANDATORY propagation makes Spring throw unless a transaction is already active. Each
        // flow whose state changed is queued for reindexing.
        final List<Integer> updatedFlowIds = m_flowDao.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);
        final int flowsUpdated = updatedFlowIds.size();
        if (flowsUpdated > 0) {
            // Each updated flow is scheduled for reindexing.
            final IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
            updatedFlowIds.forEach(id -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, id));
            m_logger.debug("Set pending extract encryption state in flows");
        }

        return flowsUpdated;
    }

    @Override
    @Transactional(propagation=Propagation.MANDATORY)
    public int setPendingExtractEncryptionStateForDisabledEncryption(int siteId){
        // Same pattern for disabled encryption: the DAO marks flows and returns their ids, and
        // each is reindexed.
        final List<Integer> updatedFlowIds = m_flowDao.setPendingExtractEncryptionStateForDisabledEncryption(siteId);
        final int flowsUpdated = updatedFlowIds.size();
        if (flowsUpdated > 0) {
            final IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
            updatedFlowIds.forEach(id -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, id));
            m_logger.debug("Set pending extract encryption state in flows");
        }

        return flowsUpdated;
    }

    @Override
    @Transactional(propagation=Propagation.MANDATORY)
    public int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState state) {
        // Clears the pending marking to the given state and reindexes each flow changed.
        final List<Integer> updatedFlowIds = m_flowDao.unsetPendingExtractEncryptionStateOnSite(siteId, state);
        final int flowsUpdated = updatedFlowIds.size();
        if (flowsUpdated > 0) {
            final IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
            updatedFlowIds.forEach(id -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, id));
            m_logger.debug("Unset pending extract encryption state in flows");
        }

        return flowsUpdated;
    }

    @Override
    public List<IFlow> findFlowsByExtractEncryptionState(int siteId, ExtractEncryptionState state) {
        // Empty unless both the server V1 flag and extract encryption are on.
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            return m_flowDao.findFlowsByExtractEncryptionState(siteId, state)
                    .stream()
                    .map(it -> new FlowImpl(it))
                    .collect(Collectors.toList());
        } else {
            m_logger.debug("maestroV1, HyperEar or MaestroEar FF is disabled");
            return Collections.emptyList();
        }
    }

    @Override
    public IBackgroundJob queueFlowExtractBackgroundJob(final IAuthenticatedUser authUser, IFlow flow, BackgroundJobType jobType) {
        // Queues an encryption, decryption or rekey job for the flow. The job arguments are the
        // flow id and the flow encryption type value, and the flow name goes along for display.
        // Returns null when either flag is off.
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        Preconditions.checkNotNull(flow, "flow can't be null");
        Preconditions.checkNotNull(jobType, "job type can't be null");
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            return m_schedulingService.queueFlowEncryptionJob(
                    authUser,
                    new Object[]{flow.getId(), FlowEncryptionType.FLOW.value()},
                    jobType,
                    flow.getName());
        } else {
            m_logger.debug("maestroV1, HyperEar or MaestroEar FF is disabled");
            return null;
        }
    }

    @Override
    public IBackgroundJob queueFlowExtractBackgroundJob(IAuthenticatedUser authUser, int flowId, BackgroundJobType jobType) {
        // A flow id that does not exist yields null rather than an error.
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            Flow byId = m_flowDao.findById(flowId);
            if (byId == null) {
                return null;
            }
            return queueFlowExtractBackgroundJob(authUser, new FlowImpl(byId), jobType);
        } else {
            m_logger.debug("maestroV1, HyperEar or MaestroEar FF is disabled");
            return null;
        }
    }

    @Override
    public boolean unsetPendingExtractEncryptionStateForFlow(int flowId, ExtractEncryptionState state) {
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            // Reindexes only when the DAO reports a change.
            if (m_flowDao.unsetPendingExtractEncryptionStateForFlow(flowId, state)) {
                m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
                return true;
            }
            return false;
        } else {
            m_logger.debug("maestroV1, HyperEar or MaestroEar FF is disabled");
            return false;
        }
    }

    /**
     * Per-state counts from the DAO, with no caller or flag check.
     */
    public Map<String, Integer> getExtractEncryptionStats(int siteId){
        return m_flowDao.getExtractEncryptionStats(siteId);
    }

  @Override
  @Transactional(readOnly = true)
  public List<String> getAllThumbnailDataIds() {
    // Thumbnail data ids of all flows, read in a read-only transaction.
    return m_flowDao.getAllThumbnailIds();
  }

    @Transactional(propagation=Propagation.REQUIRED)
    public List<String> getAllGraphImageDataIds() {
        return m_flowDao.getAllGraphImageIds();
    }

    @Override
    public List<IFlow> findSubsetOfFlowsWithPendingEncryptionState(int limit, int offsetId, List<Integer> excluding) {
        // A page of flows still pending an encryption action, skipping the excluded ids.
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            return m_flowDao.findSubsetOfFlowsWithPendingEncryptionState(limit, offsetId, excluding).stream()
                    .map(FlowImpl::new).collect(Collectors.toList());
        } else {
            m_logger.debug("maestroV1, HyperEaR or MaestroEaR FF is disabled");
            return Collections.emptyList();
        }
    }

    /**
     * Needs an existing transaction. Returns the ids of flows marked for rekey; each marked flow
     * is reindexed.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowExtracts(int siteId) {
        // Each flow the DAO marks is queued for reindexing.
        List<Integer> encryptedExtractFlowIds = m_flowDao.setPendingRekeyEncryptionStateForEncryptedFlowExtracts(siteId);
        if (encryptedExtractFlowIds.size() > 0) {
            final IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
            encryptedExtractFlowIds.forEach(id -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, id));
        }
        return encryptedExtractFlowIds;
    }

    /**
     * Points converted connections at their new extract files, both in the flow's keychain and in
     * its data connection rows, then re-encrypts the keychain and publishes FLOW_UPDATED. Example:
     * {"c1" -> "x.hyper"} sets class "hyper" and dbname x.hyper on the keychain item with
     * connectionId c1 and on the data connection named c1.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void updateKeyChainAndConnectionInformation(Flow flow, Map<String, String> connIdsToDbnameMap) {
        // An empty map does nothing: no decrypt, no re-encrypt and no FLOW_UPDATED notification.
        if (connIdsToDbnameMap.size() > 0) {
            final UnencryptedAttribute decryptedAttribute =
                    m_encryptedAttributesService.decryptAttribute(flow.getEmbeddedAndAssetKey());
            // The embedded key is decrypted into a plain keychain, changed in memory, and
            // encrypted again below.
            final Keychain keychain = new Keychain(decryptedAttribute.getPlainText());
            final List<Keychain.KeychainItem> keychainItems = keychain.getConnections();
            // Keychain items are matched on their "connectionId" attribute, data connections
            // below on their name.
            for (Map.Entry<String, String> dataMap : connIdsToDbnameMap.entrySet()) {
                for (Keychain.KeychainItem ki : keychainItems) {
                    if (ki.getConnectionAttribute("connectionId").equals(dataMap.getKey())) {
                        ki.setConnectionAttribute("class", "hyper");
                        ki.setConnectionAttribute("dbname", dataMap.getValue());
                    }
                }
            }
            // Data connection entities are changed in place within the caller's transaction.
            final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs = m_dataConnectionDao.findByFlowId(flow.getId());
            for (Map.Entry<String, String> entry : connIdsToDbnameMap.entrySet()) {
                for (com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs) {
                    if (dc.getName().equals(entry.getKey())) {
                        dc.setDBClass("hyper");
                        dc.setDBName(entry.getValue());
                    }
                }
            }
            // The changed keychain replaces the flow's embedded key.
            flow.setEmbeddedAndAssetKey(m_encryptedAttributesService.encryptAttribute(keychain.getString()));
            m_vizportalNotificationService.publish(Topic.FLOW_UPDATED, new FlowEventParams(flow.getId(), flow.getSiteId()));
        }
    }

    /**
     * Contract for one encryption action on one stored document. apply writes a new stored file
     * and returns its data id; getChangedConnections is read afterwards for
     * updateKeyChainAndConnectionInformation; getEncryptionActionType names the action that drafts
     * must repeat.
     */
    public static interface IEncryptionPredicate {
        //apply return the newly created file data id
        String apply(final IAuthenticatedUser user, final String fileDataId) throws RuntimeException;

        //returns the connections changed by apply, if any
        Map<String,String> getChangedConnections();

        ExtractEncryptionActionType getEncryptionActionType();
    }

    /**
     * Runs in phases: flag and write checks, then transforming the head document, then
     * transforming each stored version, then committing everything in updateFlowEncryptionStatus.
     * That commit refuses if the flow's content version moved in the meantime, so a publish during
     * the action makes it fail rather than be overwritten.
     */
    void runFlowEncryptionAction(final IAuthenticatedUser user, final int resourceId, final ExtractEncryptionState requestEncrState) {

        // Requires the server V1 flag, extract encryption, an existing flow and write on it.
        Flow flow = verifyFlagsAndPermissions(user, resourceId);

        final int siteId = flow.getSiteId();

        m_logger.debug("obtaining encryption key for {}", resourceId);
        final ExtractEncryptionState currentFlowEncrState = ExtractEncryptionState.fromValue(flow.getExtractEncryptionState());
        // A null extracts flag counts as no extracts.
        boolean hasExtracts = Boolean.TRUE.equals(flow.getDataEngineExtracts());
        final String currentEncryptionKeyId = flow.getEncryptionKeyId();

        IKey currentEncryptionKey = null;
        String newEncryptionKeyId = null;
        IKey newEncryptionKey = null;

        // The current key is fetched only when a key id is stored.
        if(!Strings.isNullOrEmpty(currentEncryptionKeyId)) {
            currentEncryptionKey = m_flowEncryptionHelper.retrieveEncryptionKey(siteId, currentEncryptionKeyId);
            m_logger.debug("obtained encryption key for {}: {}", resourceId, currentEncryptionKeyId);
        }

        // Example: state Encrypted with key k1 reuses k1, while PendingRekey with k1 generates k2
        // and hands both keys to the predicate.
        if(currentEncryptionKey == null || currentFlowEncrState.equals(ExtractEncryptionState.PendingRekey)) {
            //if the resource has no encryption key or it is pendingRekey, generate a new one
            KeyGenerationResult keyGenerationResult = m_flowEncryptionHelper.generateEncryptionKey(siteId);
            newEncryptionKeyId = keyGenerationResult.getKeyID().get();
            newEncryptionKey = keyGenerationResult.getKey();
            m_logger.debug("obtained old and new encryption keys for {}: {}, {}", resourceId, currentEncryptionKeyId, newEncryptionKeyId);
        }

        String newFlowDataId = null;
        Map<String,String> changedConnections = null;
        ExtractEncryptionActionType actionType = null;

        // The head is transformed only when it has extracts and is not already in the requested
        // state. Otherwise newFlowDataId stays null and the commit leaves the head's data id
        // alone.
        if (hasExtracts && !m_flowEncryptionHelper.isEncryptionActionAlreadyPerformed(requestEncrState, currentFlowEncrState)) {
            //if the flow has extracts and we need to perform the requestEncrState action on it
            File tmpDirForEncryption = null;

            try {
                // Each action gets its own temp directory, named after the requested state and
                // deleted in finally; a failed delete is only logged.
                tmpDirForEncryption = Files.createTempDirectory("flow_" +  requestEncrState).toFile();
                //obtains the converted file data id and changed connections, if any.
                IEncryptionPredicate flowEncryptionPredicate = m_flowEncryptionHelper.getIEncryptionPredicate(flow, currentFlowEncrState, currentEncryptionKey,
                        currentEncryptionKeyId, newEncryptionKey, newEncryptionKeyId, tmpDirForEncryption);

                // Set only on this path, so drafts are updated only when the head document was
                // transformed.
                actionType = flowEncryptionPredicate.getEncryptionActionType();

                m_logger.debug("Starting [{}] action for flow [{}]", requestEncrState.getWebClientName(), flow.getId());
                newFlowDataId = flowEncryptionPredicate.apply(user, flow.getDataId());
                m_logger.debug("[{}] action done for flow [{}]", requestEncrState.getWebClientName(), flow.getId());
                // Read after apply, since the predicate learns the changed connections while
                // converting.
                changedConnections = flowEncryptionPredicate.getChangedConnections();
            } catch (IOException ioex) {
                // The checked IOException becomes a runtime exception, which encryptFlow and its
                // siblings audit and rethrow.
                throw new TableauRuntimeException("IOException during encryption action", new ServerStatusInfo(new TableauErrorCode(-471005466),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ioex);
            } finally {
                if(tmpDirForEncryption != null && !FileUtils.deleteQuietly(tmpDirForEncryption)) {
                    m_logger.info("Unable to delete temp folder used for flow encryption {}", tmpDirForEncryption.getAbsolutePath());
                }
            }

        } else {
            m_logger.debug("Encryption action {} is not necessary since resource {} {}", requestEncrState, resourceId,
                    hasExtracts ? "is already " + currentFlowEncrState : "does not have extracts");
        }

        // Chooses between the current and the new key for the head's stored key id.
        final String resultFlowEncryptionKeyId =
                m_flowEncryptionHelper.determineResultEncryptionKeyId(currentFlowEncrState, currentEncryptionKeyId, newEncryptionKeyId, newEncryptionKey);
        // Versions are transformed after the head, each in its own temp directory, before anything
        // is committed.
        final Map<String,Pair<String,String>> versionsDataIdMap = getVersionsDataIdMap(user, flow, requestEncrState);

        // The version read from the entity loaded at the start is compared in
        // updateFlowEncryptionStatus with the flow found again by id.
        final int contentVersion = flow.getContentVersion();

        updateFlowEncryptionStatus(resourceId, siteId, resultFlowEncryptionKeyId, newFlowDataId, requestEncrState, contentVersion, changedConnections, versionsDataIdMap, actionType);

        m_logger.info("flow encryption action complete {}", resourceId);
    }

    // runs the requested encryption action on every version of the flow and maps old data ids to new data ids and key ids
    private Map<String, Pair<String, String>> getVersionsDataIdMap(final IAuthenticatedUser user, final Flow flow,
                                                                 final ExtractEncryptionState requestEncrState) {
        // Builds a map from each transformed version's old data id to its new data id and key id.
        // Versions needing no action are left out, and updateFlowVersions then requires them to be
        // in the requested state already.
        final int siteId = flow.getSiteId();
        final int flowId = flow.getId();
        final ExtractEncryptionState currentFlowEncrState = ExtractEncryptionState.fromValue(flow.getExtractEncryptionState());
        Map<String, Pair<String, String>> oldDataIdsToNewDataIds = new HashMap<>();
        List<FlowVersion> flowVersions = m_flowVersionDao.findVersionsByResourceId(siteId, flowId, false);
        m_logger.debug("running encryption action for {} flow versions", flowVersions.size());

        for (FlowVersion fVersion : flowVersions) {
            m_logger.trace("running encryption action for {} version", fVersion.getId());
            boolean hasExtracts = Boolean.TRUE.equals(fVersion.getDataEngineExtracts());
            String currentEncryptionKeyId = fVersion.getEncryptionKeyId();
            Integer encrState = fVersion.getExtractEncryptionState();

            // A version whose extracts flag, key id and state are all null borrows all three from
            // the flow. If any one of them is set, the version keeps its own values; a version
            // with only a key id set and a null flag therefore counts as having no extracts.
            if (fVersion.getDataEngineExtracts() == null && encrState == null && currentEncryptionKeyId == null) {
                //no extract information on the version - use the flow's
                hasExtracts = Boolean.TRUE.equals(flow.getDataEngineExtracts());
                currentEncryptionKeyId = flow.getEncryptionKeyId();
                encrState = flow.getExtractEncryptionState();
            }

            final ExtractEncryptionState currentEncrState = ExtractEncryptionState.fromValue(encrState);

            // Same skip rule as the head, applied to the version's own or borrowed values.
            if (hasExtracts && !m_flowEncryptionHelper.isEncryptionActionAlreadyPerformed(requestEncrState, currentEncrState)) {
                final String oldDataId = fVersion.getContentKey();
                final int flowVersionId = fVersion.getId();

                IKey currentEncryptionKey = null;
                String newEncryptionKeyId = null;
                IKey newEncryptionKey = null;

                if(!Strings.isNullOrEmpty(currentEncryptionKeyId)) {
                    currentEncryptionKey = m_flowEncryptionHelper.retrieveEncryptionKey(siteId, currentEncryptionKeyId);
                    m_logger.debug("obtained encryption key for {}: {}", flowVersionId, currentEncryptionKeyId);
                }

                // The flow's state decides, not the version's. With the flow PendingRekey, every
                // version that needs the action gets a fresh key even if it already has one.
                if(currentEncryptionKey == null || currentFlowEncrState.equals(ExtractEncryptionState.PendingRekey)) {
                    KeyGenerationResult keyGenerationResult = m_flowEncryptionHelper.generateEncryptionKey(siteId);
                    newEncryptionKeyId = keyGenerationResult.getKeyID().get();
                    newEncryptionKey = keyGenerationResult.getKey();
                    m_logger.debug("obtained old and new encryption keys for {}: {}, {}", flowVersionId, currentEncryptionKeyId, newEncryptionKeyId);
                }

                // The predicate normally gets the flow's state; a version that is itself
                // PendingRekey passes its own. Example: flow Encrypted with a version PendingRekey
                // gives PendingRekey, and flow PendingRekey with a version Encrypted also gives
                // PendingRekey.
                ExtractEncryptionState resultCurrentEncrState = currentFlowEncrState;
                if (currentEncrState.equals(ExtractEncryptionState.PendingRekey)) {
                    resultCurrentEncrState = currentEncrState;
                }

                File tmpDirForEncryption = null;
                String newDataId;
                try {
                    // A fresh temp directory per version, deleted in finally.
                    tmpDirForEncryption = Files.createTempDirectory("flow").toFile();
                    IEncryptionPredicate encryptionPredicate = m_flowEncryptionHelper.getIEncryptionPredicate(fVersion, resultCurrentEncrState,
                            currentEncryptionKey, currentEncryptionKeyId, newEncryptionKey, newEncryptionKeyId, tmpDirForEncryption);

                    m_logger.debug("Starting [{}] action for flow [{}] with version [{}]",
                            requestEncrState.getWebClientName(), flow.getId(), fVersion.getVersionNumber());
                    // Each version is converted from its own stored content key.
                    newDataId = encryptionPredicate.apply(user, oldDataId);
                    m_logger.debug("[{}] action done for flow [{}] with version [{}]",
                            requestEncrState.getWebClientName(), flow.getId(), fVersion.getVersionNumber());
                } catch (IOException ioex) {
                    throw new TableauRuntimeException("IOException during encryption action", new ServerStatusInfo(new TableauErrorCode(905201402),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ioex);
                } finally {
                    if(tmpDirForEncryption != null && !FileUtils.deleteQuietly(tmpDirForEncryption)) {
                        m_logger.info("Unable to delete temp folder used for flow encryption {}", tmpDirForEncryption.getAbsolutePath());
                    }
                }

                // The key id stored on the version is chosen with the state handed to the
                // predicate.
                final String resultEncryptionKeyId = m_flowEncryptionHelper.determineResultEncryptionKeyId(resultCurrentEncrState,
                        currentEncryptionKeyId, newEncryptionKeyId, newEncryptionKey);
                m_logger.debug("adding new data id to map [{}, {}]  => [{}, {}] ", oldDataId, currentEncryptionKeyId, newDataId, resultEncryptionKeyId);
                // Example: "v1" -> ("v1-new", "k2") lets updateFlowVersions swap the version's
                // content key and key id.
                oldDataIdsToNewDataIds.put(oldDataId, new Pair<>(newDataId, resultEncryptionKeyId));
            } else {
                m_logger.debug("Encryption action {} is not necessary since resource {} {}", requestEncrState, fVersion.getId(),
                        hasExtracts ? "is already " + currentEncrState : "has no extracts");
            }
        }

        m_logger.info("flow versions encryption action complete");
        return oldDataIdsToNewDataIds;
    }

    /**
     * Commits the results of an encryption action. It locks the site's encryption mode and the
     * flow, checks that the state fits the site, rejects a flow whose content version moved,
     * updates the head only when a new data id exists, updates versions and drafts, and finally
     * records the requested state.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    private void updateFlowEncryptionStatus(final int resourceId, final int siteId, final String keyID, final String dataId, final ExtractEncryptionState state, final int prevContentVersion,
                                            final Map<String, String> changedConnections, final Map<String, Pair<String, String>> oldDataIdsToNewDataIds, final ExtractEncryptionActionType actionType) {

        // Looked up by id with no site filter.
        Flow flow = (Flow) this.m_flowDao.findById( resourceId );
        if (flow == null) {
            this.m_logger.debug( "encryptFlow: flow {} not found", resourceId );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, "Flow with luid " + resourceId + " could not be found." );
        }

        // Lock the site and the flow
        ExtractEncryptionMode siteEcnrMode = lockSiteAndFlowForEncryptionSetting(siteId, flow);
        // Checked under the site lock taken just before.
        this.m_flowEncryptionHelper.checkStateIsCompatibleWithSite(siteEcnrMode, state);

        // Check to make sure the flow wasn't updated while it was being encrypted/decrypted.
        if (prevContentVersion != flow.getContentVersion ())
        {
            // Example: the action began at version 4 and a publish raised it to 5, so nothing is
            // committed and the converted files go unused.
            throw new TableauRuntimeException("flow " + resourceId + " updated while it was being encrypted.",
                    new ServerStatusInfo(new TableauErrorCode(-960509888), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // A data id is only given when the flow itself was updated
        if(dataId != null)
        {
            // The key id is replaced only together with the data id, so a flow whose head was
            // skipped keeps its key id.
            flow.setEncryptionKeyId(keyID);
            flow.setDataId(dataId);

            // Update keys and dataConnections tables appropriately
            this.m_logger.debug("updating flow {} in keychain and dc tables", resourceId);
            // Connection changes are applied only when the head itself was converted.
            updateKeyChainAndConnectionInformation(flow, changedConnections);
            this.m_logger.debug( "updated flow {} in keychain and dc tables", resourceId );
        }
        else
        {
            this.m_logger.debug( "flow {} not updated, some flow versions might have been updated", resourceId );
        }

        // Update the data ids, key ids and encryption state of the flow's versions
        updateFlowVersions(resourceId, siteId, oldDataIdsToNewDataIds, state);

        // Drafts are encrypted with the same action only when the head was converted.
        if (actionType != null) {
            this.m_flowDraftService.runEncryptionActionOnFlowDrafts(
                    this.m_authorizationService.getAuthenticatedServiceProcessUser( siteId ), resourceId, actionType);
        }

        // Recorded last, and recorded even when no file changed, for example on a flow without
        // extracts.
        flow.setExtractEncryptionState(state.value());
    }

    /**
     * Applies the new data ids, key ids and state to the flow's versions. Versions whose extracts
     * flag is explicitly false are skipped; a null flag is processed.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void updateFlowVersions(final int flowId, final int siteId, final Map<String, Pair<String, String>> oldDataIdsToNewDataIds, final ExtractEncryptionState requestedEncrState) {

        List<FlowVersion> flowVersions = this.m_flowVersionDao.findVersionsByResourceId( siteId, flowId, false );
        
        this.m_logger.debug( "updating data ids for {} flow versions", flowVersions.size() );

        for (final FlowVersion fVersion : flowVersions)
        {
            final String oldDataId = fVersion.getContentKey();
            if (Boolean.FALSE.equals(fVersion.getDataEngineExtracts())) {
                continue;
            }
            // A version missing from the map must already be in the requested state. Otherwise its
            // content changed during the action and the whole commit fails. Example: a version
            // Unencrypted, not in the map, with Encrypted requested throws.
            if(!oldDataIdsToNewDataIds.containsKey(oldDataId))
            {
                // A version without new data must already be in the requested state;
                // otherwise its content changed during the encryption action.
                ExtractEncryptionState state = ExtractEncryptionState.fromValue(fVersion.getExtractEncryptionState());
                if (!state.equals(requestedEncrState)) {
                    final String versionHasChangedMsg = String.format("encryption action failed because the flow's versions content have changed. " +
                            "Can not find data with id %s for version.", oldDataId);
                    throw new TableauRuntimeException(versionHasChangedMsg,
                        new ServerStatusInfo(new TableauErrorCode(1654445386), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
                }
                continue;
            }
            // Get the new data id and key id to set to the flow version
            Pair<String,String> dataIdKeyIdPair = oldDataIdsToNewDataIds.get(oldDataId);
            // Pair.first holds the new data id and Pair.second the key id.
            fVersion.setContentKey(dataIdKeyIdPair.first);
            fVersion.setEncryptionKeyId(dataIdKeyIdPair.second);
            
            // Only versions that were converted are marked with the requested state.
            fVersion.setExtractEncryptionState( requestedEncrState.value() );
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private ExtractEncryptionMode lockSiteAndFlowForEncryptionSetting(final int siteId, final Flow flow) {
        // Reads the site's mode under its lock, so a concurrent change of the site setting cannot
        // slip in before the commit.
        ExtractEncryptionMode siteEcnrMode = this.m_siteService.getExtractEncryptionModeLocked(siteId, false);
        IAuthenticatedUser serviceProcessUser = this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        int projectId = this.getProjectIdForPublishedResource(serviceProcessUser, flow);
        // The same lock method and key that deleteFlow takes.
        this.m_lockService.lockOnFlowWithoutBlocking(siteId, projectId, flow.getName());
        return siteEcnrMode;
    }

    private boolean isFlowPreCheckEnabled() {
        return this.m_app.getBool("features.FlowPreCheck");
    }

    //  Throws when extract encryption is not enabled
    private void checkMaestroEARFlag() {
        // Extract encryption is judged server-wide through the admin service.
        if(!isMaestroEaREnabled()){
            throw new UnsupportedOperationException("either hyper or flow EAR feature flag is disabled");
        }
    }

    //  if the resource has encrypted extracts and encryption is enabled, look up the key,
    //  run flowdecrypt in a temp dir and return the decrypted file; otherwise return the stored file
    private FileData decryptIfNecessary(final IAuthenticatedUser user, final Flow flow, final String flowDataId, final ISiteResourceWithExtracts siteResource, final String encryptionKeyId) {

        // Returns the stored document for a flow or one of its versions, decrypting it through
        // FlowDecrypt when its extracts are encrypted and extract encryption is on. With
        // encryption off, an encrypted document comes back as stored.
        final int siteResourceId = siteResource.getId();

        // The resource's own extracts flag, state and key id apply unless all three are null, as
        // getVersionsDataIdMap also does.
        boolean hasExtracts = Boolean.TRUE.equals(siteResource.getDataEngineExtracts());
        Integer extractEncryptionState = siteResource.getExtractEncryptionState();
        final boolean flowDataEngineExtracts = Boolean.TRUE.equals(flow.getDataEngineExtracts());

        String idOfKeyThatShouldBeUsedToDecryptCurrentResource = encryptionKeyId;

        if(siteResource.getDataEngineExtracts() == null && encryptionKeyId == null && extractEncryptionState == null) {
            //no extract information on the resource - get current flow extract encryption state and current extract key from flow
            idOfKeyThatShouldBeUsedToDecryptCurrentResource = flow.getEncryptionKeyId();
            hasExtracts = flowDataEngineExtracts;
            extractEncryptionState = flow.getExtractEncryptionState();
        }

        if (hasExtracts && isMaestroEaREnabled() && ExtractEncryptionState.fromValue(extractEncryptionState).isEncrypted()) {
            //obtain the flow encryption key, decrypt the flow, and store it in a temp directory

            final int siteId = flow.getSiteId();
            // Fetched outside the try, so a key lookup failure propagates as it is rather than
            // wrapped.
            IKey currentFlowEncryptionKey = m_flowEncryptionHelper.retrieveEncryptionKey(siteId, idOfKeyThatShouldBeUsedToDecryptCurrentResource);
            m_logger.debug("obtained encryption key for site: {}: {}", siteId, idOfKeyThatShouldBeUsedToDecryptCurrentResource);

            m_logger.debug("decrypting {} with {}", siteResourceId, idOfKeyThatShouldBeUsedToDecryptCurrentResource);
            File tmpDirForEncryption = null;
            try {
                tmpDirForEncryption = Files.createTempDirectory("flow").toFile();
                FlowDecrypt flowDecrypt = new FlowDecrypt(m_flowDocumentService, siteId, currentFlowEncryptionKey, m_transientSessionFactory, m_extractsCommands, tmpDirForEncryption);
                // The decrypted document is stored under a new data id and read back through the
                // file storing handler. It therefore survives deletion of the temp directory in
                // finally.
                String unencryptedFileDataId = flowDecrypt.apply(user, flowDataId);
                File decryptedFlowfile = m_flowFileStoringHandler.getFlowFile(unencryptedFileDataId);
                return new FileData(decryptedFlowfile, new FlowImpl(flow));
            } catch (Exception e) {
                m_logger.trace("could not decrypt flow" , e);
                // Any failure while decrypting becomes one runtime exception, with the cause
                // logged at trace.
                throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(1291329176), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN), e);
            } finally {
                if(tmpDirForEncryption != null && !FileUtils.deleteQuietly(tmpDirForEncryption)) {
                    m_logger.info("Unable to delete temp folder used for flow decryption {}", tmpDirForEncryption.getAbsolutePath());
                }
            }
        } else {
            // The stored file is returned as it is, wrapped with a tag-less view of the flow.
            File flowFile = m_flowFileStoringHandler.getFlowFile(flowDataId);
            return new FileData(flowFile, new FlowImpl(flow));
        }
    }

    /*
        Whether extract encryption is enabled on the server
    */
    public boolean isMaestroEaREnabled() {
        return m_adminService.isExtractEncryptionEnabled();
    }

    // checks the feature flags, loads the flow and verifies write permission on it
    private Flow verifyFlagsAndPermissions(final IAuthenticatedUser user, final int resourceId) {
        checkMaestroFeatureFlag();
        checkMaestroEARFlag();
        m_logger.debug("looking for {} in SOS", resourceId);
        // is this resource in SOS yet?
        Flow flow = (Flow) m_flowDao.findById(resourceId);

        if (flow == null) {
            m_logger.debug("flow {} not found", resourceId);
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with luid " + resourceId + " could not be found.");
        }

        m_logger.debug("checking permissions for {}", resourceId);
        // Every encryption action requires write on the flow, unless the caller is a service
        // process user.
        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.FLOW, flow.getId().intValue(), Cap.write);

        return flow;
    }

    /**
     * Records a failed encryption action under the flow object type and the event's id.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    private void auditExtractEncryptionActionFailure(int flowId, RuntimeException rex,
                                                     HistoricalEventType encryptFlowExtracts) {
        m_auditService.auditExtractEncryptionFailure(FLOW_OBJECT_TYPE, flowId, encryptFlowExtracts.id, rex);
    }

    /**
     * Records a successful action with its localized detail text.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    private void auditExtractEncryptionAction(int flowId, String detail, HistoricalEventType eventType) {
        m_auditService.auditExtractEncryptionSuccess(FLOW_OBJECT_TYPE, flowId, eventType.id, detail);
    }

    // --- IContentProvider Methods --- //

    @Override
    public List<ContentType> handledContentTypes() {
        // This provider answers only for flows; other content types are rejected by the lookup
        // methods below.
        return Lists.newArrayList(ContentType.FLOW);
    }

    /**
     * findById returns null for a flow missing from the caller's site, which becomes
     * NotFoundException here.
     */
    public IContentItem getItemById(IAuthenticatedUser user, ContentType contentType, int id) {
        if (contentType == ContentType.FLOW) {
            IContentItem item = findById(user, id);
            if (item == null) {
                throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND);
            }
            return item;
        }
        throw new IllegalArgumentException("Flow Service does not handle content type " + contentType);
    }


    /**
     * getFlowByLuid already throws for a missing flow, so a null result is not expected here.
     */
    @Override
    public IContentItem getByLuid(IAuthenticatedUser user, ContentType contentType, UUID luid) {
        if (contentType == ContentType.FLOW) {
            IContentItem item = getFlowByLuid(user, luid.toString());
            if (item == null) {
                throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND);
            }
            return item;
        }
        throw new IllegalArgumentException("Flow Service does not handle content type " + contentType);
    }

    @Override
    public IContentItem createContent(IAuthenticatedUser authUser, String name, IContentItem container, UUID contentLuid) {
        throw new NotImplementedException("createContent method is not implemented");
    }

    @Override
    public Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType, Collection<UUID> luids) {
        // An empty or null collection is an error. The flows come back as a set, so the order of
        // the luids is lost.
        if (CollectionUtils.isEmpty(luids)) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "flow luids cannot be null or empty");
        }

        return new HashSet<IContentItem>(getFlowsByLuids(user, new ArrayList(luids)));
    }

    @Override
    public void deleteContent(IAuthenticatedUser authUser, UUID luid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    /**
     * Implements IContentProvider
     */
    @Override
    public List<Integer> getContentIdsForProjects(IAuthenticatedUser user,
                                                  Collection<Integer> projectIds,
                                                  int siteId,
                                                  int startId,
                                                  int maxItems) {
        // Project flow ids for service process callers, paged from startId.
        return getFlowIdsForInternalOperation(user, projectIds, startId, maxItems);
    }

    @Override
    public void transferOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
        transferFlowsOwnership(authenticatedUser, oldUserId, newUserId);
    }

    @Override
    public boolean isUserOwner(IAuthenticatedUser authUser, int userId) {
        return isUserOwnerOfAnyFlows(authUser, userId);
    }

    @Override
    public IContentItem updateContent(IAuthenticatedUser authUser, UUID luid, UpdateContentParams updateContentParams) {
        throw new NotImplementedException("updateContent not implemented");
    }

    @Override
    public void updateFlowRuntimeOwnersFromFlowRun(IAuthenticatedUser svcProcessUser, int flowId, int ownerId, boolean successful, List<Integer> flowOutputStepIds) {
        // This method can only be called by a service process user
        checkServiceProcessUserPermissions(svcProcessUser);

        // Delegate to the helper class
        int siteId = svcProcessUser.getSiteId();
        // The site comes from the service process caller, not from the flow.
        m_flowRuntimeOwnerHelper.updateFlowRuntimeOwnersFromFlowRun(siteId, flowId, ownerId, successful, flowOutputStepIds);
    }

    @Override
    public void linkFlowOutputStepToTable(IAuthenticatedUser serviceProcessUser, int flowId, String prepFlowOutputStepLuid, int tableId) {
        // This method can only be called by a service process user
        checkServiceProcessUserPermissions(serviceProcessUser);

        // Delegate to the helper class
        int siteId = serviceProcessUser.getSiteId();
        // Links an output step, identified by its luid, to a table on the caller's site.
        m_flowRuntimeOwnerHelper.linkFlowOutputStepToTable(siteId, flowId, prepFlowOutputStepLuid, tableId);
    }

    @Override
    public void reapFlowRuntimeOwners(IAuthenticatedUser svcProcessUser) {
        // Delegate to the helper class, with the number of rows to delete in each call
        int batchSize = m_app.getInt("vizportal.flow_runtime_owners.reaper_batch_size");
        // Read on every call, so a changed batch size applies to the next reap.
        m_flowRuntimeOwnerHelper.reapFlowRuntimeOwners(svcProcessUser, batchSize);
    }

    @Override
    public List<IContentItem> getFlowsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems) {
        // Unlike getFlowIdsForInternalOperation, the DAO query here is confined to the caller's
        // site.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " is not a service process user.");
        } else if (!projectIds.isEmpty()) {
            List<Flow> flows = this.m_flowDao.findByProjectIdsPaged(user.getSiteId(), projectIds, startId, maxItems);
            return flows.stream().map((entity) -> (IContentItem) new FlowImpl(entity)).collect(Collectors.toList());
        } else {
            return new ArrayList();
        }
    }

    /**
     * @param authenticatedUser the user attempting to fetch the flow run
     */
    public IFlowRun getFlowRunByLuid(IAuthenticatedUser authenticatedUser, String luid) {
        // The run is looked up by luid, then read is required on its flow.
        IFlowRun flowRun = m_flowRunService.getFlowRunByLuid(luid);

        verifyPermissions(authenticatedUser.isServiceProcessUser(), authenticatedUser.getUserId(), AuthorizableType.FLOW, flowRun.getFlowId(), Cap.read);

        return flowRun;
    }

    /**
     * @param user    the user attempting to cancel the job
     * @param luid of the flow run to cancel
     */
    public void cancelFlowRunByLuid(IAuthenticatedUser user, String luid) {
        // Cancels a flow run. The caller needs RUN_FLOW on the flow and must also be a system
        // admin, a site admin of the flow's site, or the user who started the run.
        m_logger.debug("cancelling flow run with luid {}", luid);

        IFlowRun flowRun = m_flowRunService.getFlowRunByLuid(luid);
        // Confines the flow to the caller's site and checks read on it.
        Flow flow = getFlowInternal(user, flowRun.getFlowId());

        // Example: a user who started the run and may run the flow can cancel; a site admin of
        // another site cannot reach this point, because getFlowInternal already confines the flow
        // to the caller's site.
        boolean userCanRunFlow = canPerformAction(user, Collections.singletonList(ContentAction.RUN_FLOW), flow.getId());

        // the original creator of the job is allowed to cancel it
        // site admins of the site that flow is in can cancel jobs on that flow
        // system admins can cancel any job on any flow
        boolean userOwnsJob = user.isSystemAdmin() || (user.isSiteAdmin() && flow.getSiteId() == user.getSiteId()) ||
                // then whether the job was run by the same user who is attempting to cancel it
                getFlowRunByLuid(user, luid).getUserId() == user.getUserId();

        if (!(userCanRunFlow && userOwnsJob)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " does not have permissions to cancel flow run with luid " + luid + ".");
        }

        // The job is looked up and cancelled as the site's service process user.
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // The run stores the numeric job id, while cancellation needs the job's luid, which is
        // fetched first.
        UUID corresponding_luid = (m_schedulingService.getBackgroundJobById(svcUser, flowRun.getBackgroundJobId())).getLuidUUID();
        m_schedulingService.cancelJob(svcUser, corresponding_luid);
    }

    private void notifyObservers(final IFlowChangeMetadata changeMetadata) {
        //avoid notification until transaction is committed: events must always follow actions
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                // afterCommit is not called on rollback, so observers hear only of changes that
                // were saved. registerSynchronization throws IllegalStateException when no
                // transaction synchronization is active, so callers must run inside a transaction.
                m_flowChangeObservationSupport.notifyObservers(changeMetadata);
            }
        });
    }

    @Override
    public boolean flowRunNotificationsEnabledLegacy(int siteId, int userId) {
        // Flow run emails on the existing backend can be turned off with the
        // DisableSendFlowFailureEmailsInRunFlowWorker feature flag.

        if (m_featureActivationService.isFeatureActive("DisableSendFlowFailureEmailsInRunFlowWorker")) {
            m_logger.debug("Email notifications for flow runs on the existing backend are disabled.");
            return false;
        }

        // The legacy path adds the global disable flag to the checks of the deprecated method.
        return flowRunNotificationsEnabledDeprecated(siteId, userId);
    }

    @Override
    public boolean flowRunNotificationsEnabledDeprecated(int siteId, int userId) {
        // Email notifications for Flow runs can be disabled at several levels:
        // - At the TSM level.
        // - At the site level for all users on that site.
        // - At the site level for the specific user.

        if (!m_app.getBool("backgrounder.notifications_enabled")) {
            m_logger.debug("Email notifications for flow runs are disabled at the TSM level");
            return false;
        }

        // The site and the user setting are read as the site's service process user. The first
        // setting found off decides the result.
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        ISite site = m_siteService.getSite(svcUser, siteId);

        if (!site.isNotificationEnabled()) {
            m_logger.debug("Email notifications for flow runs are disabled for site {}", site.getId());
            return false;
        }

        if (!m_userService.getNotificationEnabledForSiteUser(svcUser, userId)) {
            m_logger.debug("Email notifications for flow runs are disabled for user with ID {} on site {}", userId, site.getId());
            return false;
        }

        return true;
    }

    @Override
    public boolean isEditingFlowsEnabledForUser(IAuthenticatedUser user, int siteId) {
        /**
         * Editing/Creating flows is only enabled for:
         * - Service process users
         * - Users whose site role allows web authoring for flows
         */
        boolean isEditingFlowsEnabledOnSite = m_siteSettingsService.isEditingFlowsEnabled(user, siteId);
        // The site setting must be on even for service process users. Others also need a site role
        // that allows web authoring for flows.
        return isEditingFlowsEnabledOnSite && (user.isServiceProcessUser() || m_authorizationService.userSiteRoleAllowsCapability(user, Cap.web_authoring_for_flows));
    }

    @Override
    public ISubscriptionFlow getSubscriptionFlowForTask(IAuthenticatedUser user, int taskId) {
        // A missing task is passed on as null and yields a null subscription.
        ITask task = m_schedulingService.findTaskById(taskId);
        return getSubscriptionFlowForTask(user, task);
    }

    @Override
    public ISubscriptionFlow getSubscriptionFlowForTask(IAuthenticatedUser user, ITask task) {
        // Returns null when subscriptions are off for the site, or when the task is missing or
        // targets something other than a run spec.
        final boolean isEnabledOnSite = isFlowSubscriptionEnabledForSite(user.getSiteId());
        if (!isEnabledOnSite) {
            return null;
        }

        // A flow subscription target type is always of type FlowRunSpec
        if (null == task || ITask.TargetType.FlowRunSpec != task.getTargetType()) {
            return null;
        }

        // The spec is looked up on the caller's site by the task's target id.
        IFlowRunSpec flowRunSpec = new FlowRunSpecImpl(
                m_flowRunSpecDao.findByIdAndSiteId(task.getTargetId(), user.getSiteId())
        );

        return m_subscriptionFlowService.getSubscriptionForFlowRunSpecAndSchedule(
                user, flowRunSpec, task.getScheduleId()
        );
    }

    private boolean isFlowSubscriptionEnabledForSite(int siteId) {
        return m_subscriptionFlowService.isFlowSubscriptionEnabledForSite(siteId);
    }

    @Override
    public boolean isFlowSubscriptionFeatureFlagEnabled() {
        return m_subscriptionFlowService.isFlowSubscriptionFeatureFlagEnabled();
    }

    /**
     * Records a failed run for a spec when the run could not execute normally. It marks the run
     * and one step run per output step as Failure at progress 100, then adds an error row per
     * step. Without a run object, the start time is now and the run, user and job ids are null.
     */
    @Override
    public void createStepRunsAndErrorsForOutputSteps(IAuthenticatedUser svcProcessUser, IFlowRun flowRun,
                                                      int flowRunSpecId, TableauErrorSource tableauErrorSource,
                                                      String errorType, String errorMessage, boolean includeDeletedOutputSteps, Integer taskId) {
        Integer flowRunId = null;
        Date startedAt = new Date();
        Integer userId = null;
        Integer backgroundJobId = null;
        if (flowRun != null) {
            flowRunId = flowRun.getId();
            startedAt = flowRun.getStartedAt();
            userId = flowRun.getUserId();
            backgroundJobId = flowRun.getBackgroundJobId();
        }

        int siteId = svcProcessUser.getSiteId();
        // The spec's output steps decide which step runs and errors are written, with deleted
        // steps included on request.
        List<IFlowOutputStep> outputSteps = findFlowOutputStepsByRunSpecId(svcProcessUser, flowRunSpecId, includeDeletedOutputSteps);

        FlowRunParams flowRunParams = new FlowRunParams.Builder()
                .setSiteId(siteId)
                .setFlowRunSpecId(flowRunSpecId)
                .setFlowRunId(flowRunId)
                .setUserId(userId)
                .setStartedAt(startedAt)
                .setCompletedAt(new Date())
                .setTaskId(taskId)
                .setProgress(100)
                .setFinishCode(IFlowService.FinishCode.Failure)
                .setBackgroundJobId(backgroundJobId)
                .build();

        List<FlowOutputStepRunParams> flowOutputStepRunParams = new ArrayList<>();
        for (IFlowOutputStep step : outputSteps) {
            flowOutputStepRunParams.add(new FlowOutputStepRunParams(
                    step.getStepId(),
                    new Date(),
                    new Date(),
                    100,
                    IFlowService.FinishCode.Failure,
                    0L,
                    null,
                    step.getDatasourceId()
            ));
        }

        // The run returned here, created or updated, supplies the run id the error rows need.
        flowRun = createOrUpdateFlowRun(svcProcessUser, flowRunParams, flowOutputStepRunParams);

        // Create Flow run error.
        flowRunParams = new FlowRunParams.Builder()
                .setSiteId(flowRunParams.getSiteId())
                .setFlowRunSpecId(flowRunParams.getFlowRunSpecId())
                .setFlowRunId(flowRun.getId())
                .setUserId(flowRun.getUserId())
                .setStartedAt(flowRun.getStartedAt())
                .setCompletedAt(flowRunParams.getCompletedAt())
                .setTaskId(flowRunParams.getTaskId())
                .setProgress(flowRunParams.getProgress())
                .setFinishCode(flowRunParams.getFinishCode())
                .setBackgroundJobId(flowRun.getBackgroundJobId())
                .build();

        List<FlowRunErrorParams> flowRunErrorParams = new ArrayList<>();
        for (IFlowOutputStep step : outputSteps) {
            // One error row per output step, all with the same type, message and error source.
            flowRunErrorParams.add(new FlowRunErrorParams(
                    Integer.valueOf(flowRun.getId()),
                    flowRunSpecId,
                    step.getStepId(),
                    errorType,
                    errorMessage,
                    null,
                    null,
                    "",
                    tableauErrorSource.name(),
                    Integer.valueOf(siteId)));
        }

        try {
            // createFlowRunErrors refuses to run inside a transaction. Any failure, that one
            // included, is only logged, so the failed run recorded above stays.
            createFlowRunErrors(svcProcessUser, flowRunParams, flowRunErrorParams);
        } catch (Exception e) {
            m_logger.error("Creating Flow run error failed. Spec ID: {}. Flow Run ID: {}.", flowRunSpecId, flowRunId, e);
        }
    }

    /**
     * Passes service process users and system admins; anyone else gets an insufficient role error.
     */
    private void verifyUserIsServiceProcessUserOrSystemAdmin(IAuthenticatedUser svcProcessUser) {
        if (!svcProcessUser.isServiceProcessUser() && !svcProcessUser.isSystemAdmin()) {
            m_logger.info("Calling user has insufficient role privileges to perform the requested operation. User ID={}", svcProcessUser.getUserId());
            throw new PermissionDeniedException(CommonErrorCode.INSUFFICIENT_ROLE_PRIVILEGES);
        }
    }

    private static boolean isNotPackaged(Map attrMap) {
        return !String.valueOf(true).equals(attrMap.get("isPackaged"));
    }

    /**
     * Changes a flow's owner. The old owner is recorded for the audit before any early return.
     * Giving the flow to its current owner changes nothing. Otherwise the feature must be enabled,
     * the caller needs CHANGE_OWNER, and the new owner must be the caller and not a guest.
     */
    private Object setFlowOwnerAction(IAuthenticatedUser caller, int flowId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, int newOwnerId) {
        checkMaestroFeatureFlag();
        Flow flow = m_flowDao.findBySiteIdAndId(caller.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
        }
        int oldUserId = flow.getOwnerId();
        auditEventDataBuilder.withOldOwnerId(oldUserId);
        if (oldUserId == newOwnerId) { //old owner new owner are the same no need to change anything.
            return null;
        }
        if (!m_flowActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
            throw new FeatureNotEnabledException(FlowErrorCode.FLOW_CHANGE_OWNER_DISABLED, "Changing flow owner is not enabled");
        }
        if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, caller, flow)) {
            throw new ChangeOwnerPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }
        // The new owner is looked up within the caller's visibility. An unknown or invisible id
        // raises NotFoundException.
        List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(caller, Lists.newArrayList(newOwnerId)));
        if (users.size() == 0) {  // newOwnerId not found;
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + newOwnerId + " could not be found.");
        }
        IUser newOwner = users.get(0);
        // Example: caller 9 may set the owner to 9 but not to 12, so this takes ownership for
        // oneself only.
        if (caller.getUserId() != newOwner.getId()) {
            throw new ChangeOwnerPermissionDeniedException(FlowErrorCode.FLOW_CHANGE_OWNER_TO_NOT_CURRENT_USER, "New owner cannot be other than the current user.");
        }
        if (newOwner.isGuest()) {
            throw new GuestCannotBeOwnerException(FlowErrorCode.FLOW_CHANGE_OWNER_TO_GUEST, "New owner cannot be guest.");
        }

        // The owner changes before credentials are stripped, all within the audited action.
        flow.setOwnerId(newOwner.getId());

        //remove credentials we don't have permissions to use from Flow opaque blob in Flow.EmbeddedAndAssetKey
        UnencryptedAttribute ksDoc = m_encryptedAttributesService.decryptAttribute(flow.getEmbeddedAndAssetKey());
        Keychain keychain = new Keychain(ksDoc.getPlainText());
        // Passwords are removed from the keychain for OAuth entries that are not managed, and the
        // keychain is then encrypted again.
        keychain.deletePasswordsForNonManagedOAuthKeychain();
        flow.setEmbeddedAndAssetKey(m_encryptedAttributesService.encryptAttribute(keychain.getString()));

        //remove credentials we don't have permissions to use from DataConnections associated to this Flow
        List<IDataConnection> dataConnections = m_dataConnectionDao.findByFlowId(flowId).stream()
            .map(com.elverel.domain.content.dataconnections.DataConnection::new).collect(Collectors.toList());
        List<Integer> dataConnectionids = dataConnections.stream().map((IDataConnection dc) -> dc.getId()).collect(Collectors.toList());
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        // The same removal is done on the flow's data connection rows, by id, as the service
        // process user.
        m_dataConnectionService.removeDCPasswordsForNonManagedOAuth(svcProcessUser, dataConnectionids);

        IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(caller, oldUserId));

        // Audited with the old and new owner, then reindexed with children, followed by an owner
        // change notification and a topic that marks derived permissions as affected.
        m_auditService.auditSetFlowOwner(caller.getUserId(), new FlowImpl(flow), oldOwner, newOwner);
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, flowId);
        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.FLOW.name(), flowId);
        m_vizportalNotificationService.publish(Topic.FLOW_OWNER_CHANGED,
                FlowEventParams.builder()
                        .setFlowId(flowId)
                        .setSiteId(flow.getSiteId())
                        .setAffectsDerivedPermissions(true)
                        .build());
        return null;
    }

    /**
     * Moves every flow owned by oldUserId to newUserId. Service process callers only. Each flow
     * loses its embedded key entirely, unlike setFlowOwnerAction, which strips only some
     * passwords.
     */
    private Object transferFlowsOwnershipAction(IAuthenticatedUser caller, int oldUserId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, int newUserId) {
        if (!caller.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can transfer flows ownership");
        }
        // A start of 0 and a limit of Integer.MAX_VALUE fetch all ids owned by the old user in one
        // call.
        List<Integer> flowIds = m_flowDao.findIdsOwnedByUserIds(Lists.newArrayList(oldUserId), 0, Integer.MAX_VALUE);
        // The ids are recorded for the audit event before any flow changes.
        auditEventDataBuilder.withContentIds(flowIds);

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        for (int flowId : flowIds) {
            Flow flow = m_flowDao.findById(flowId);
            flow.setOwnerId(newUserId);
            // clear key
            flow.setEmbeddedAndAssetKey(null);
            // Every moved flow is reindexed, scheduled for an owner change notification and
            // announced with FLOW_OWNER_CHANGED.
            tracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, flowId);
            tracker.scheduleOwnerChangeNotification(ContentType.FLOW.name(), flowId);
            m_vizportalNotificationService.publish(Topic.FLOW_OWNER_CHANGED,
                    FlowEventParams.builder()
                            .setFlowId(flowId)
                            .setSiteId(flow.getSiteId())
                            .setAffectsDerivedPermissions(true)
                            .build());
        }
        return null;
    }











    /**
     * Loads the flow's versions and stops at the first whose extracts flag is TRUE.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    private boolean hasVersionsWithExtracts(int flowId, int siteId) {
        // Missing versions and null flags count as none.
        return m_flowVersionDao.findVersionsByResourceId(siteId, flowId, false).stream()
            .anyMatch(version -> Boolean.TRUE.equals(version.getDataEngineExtracts()));
    }

    @Transactional(propagation = Propagation.REQUIRED)
    private void preserveRekeyEncryptionStateForFlowVersions(Flow flow) {
        // Only versions in the first page, from offset 0 up to DEFAULT_PAGINATION_LIMIT, are
        // marked for re-encryption.
        // Every version of the flow is marked for re-encryption.
        m_flowVersionDao.setExtractEncryptionState(flow, ExtractEncryptionState.PendingRekey);
    }
}

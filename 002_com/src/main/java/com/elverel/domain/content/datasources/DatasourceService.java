package com.elverel.domain.content.datasources;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.IConnectionTypesService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.IServerRefreshabilityService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.auditevent.DatasourceOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.dao.IDatasourceVersionDao;
import com.elverel.domain.content.datasources.observers.DatasourceChangeObservationSupport;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.datasources.permissions.DatasourcePermissionsHelper;
import com.elverel.domain.content.datasources.search.IDatasourceSearchService;
import com.elverel.domain.content.datasources.tdsservice.TdsServiceClientService;
import com.elverel.domain.content.editor.DatasourceFileEditor;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.content.reducedresource.IReducedResourceService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.online.remoteagents.IBridgeFeatureConfigService;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.publishing.separateddatasource.ISeparatedDatasourcePublishingService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUserService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.sos.IRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name "VizPortalDatasourceService", and lookups by name must use that
 * exact string. One instance serves as the datasource service, the content permission provider and
 * the content provider. The bean is built through a delayed-instantiation proxy, which the
 * annotation justifies by circular dependencies.
 */
@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService, IContentPermissionProvider, IContentProvider {
    private final IAppConfig m_app; // Immutable
    private final IGlobalSettingService m_globalSettingService;

    private final IDatasourceDao m_datasourceDao; // Immutable
    private final IDataConnectionDao m_dataConnectionDao; // Immutable
    private final IRepositoryService m_repositoryService; // Immutable
    private final ISchedulingService m_schedulingService; // Immutable
    private final IAuditService m_auditService; // Immutable
    private final ILockService m_lockService;  // Immutable
    /**
     * Left without private, like m_datasourceFileEditor and m_registry, so code in the same
     * package can read it directly.
     */
    final VqlServerService m_vqlServerService; // Immutable
    private final IUserService m_userService; // Immutable
    private final IFavoritesService m_favoritesService; // Immutable
    private final ITagService m_tagService; // Immutable

    private final DatasourceOwnerChangeAuditEventHelpers m_datasourceOwnerChangeAuditEventHelpers; // Immutable
    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;  // Immutable
    private final IKeychainService m_keychainService;
    private final IDataConnectionService m_dataConnectionService;
    private final IServerRefreshabilityService m_serverRefreshabilityService;
    private final DatasourceFileStoringHandler m_datasourceFileStoringHandler;  // Immutable
    private final IExtractRefreshAlertService m_alertService;  // Immutable
    private final IEncryptedAttributesService m_encryptedAttributesService;  // Immutable
    private final IWorkbookDao m_workbookDao;  // Immutable
    private final IDatasourceWriter m_datasourceWriter;  // Immutable
    private final IRemoteAgentService m_remoteAgentService;  // Immutable
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    // IPendingItemsTrackerFactory
    // m_trackerFactory
    // Immutable.
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final TdsServiceClientService m_tdsServiceClientService;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IBackgroundJobService m_backgroundJobService;
    private final DatasourcePermissionsHelper m_datasourcePermissionsHelper; // Immutable
    private final DatasourceChangeObservationSupport m_datasourceChangeObservers; // Immutable
    private final ISeparatedDatasourcePublishingService m_separatedDatasourcePublishingService; // Immutable
    private final IReducedResourceService m_reducedResourceService; // Immutable
    private final IFeatureActivationService m_featureActivationService;  // Immutable
    private final IExtractStorageService m_extractStorageService; // Immutable
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IConnectionTypesService m_connectionTypesService; // Immutable

    /**
     * The fields from here to the search service are filled by field injection after the
     * constructor returns. They are still null while the constructor runs, so use them only from
     * methods called after construction.
     */
    @Autowired
    private ILocationService m_locationService;

    @Autowired
    DatasourceFileEditor m_datasourceFileEditor;

    @Autowired
    IRegistry m_registry;

    /**
     * Injection picks the bean by this name, not by type alone. Renaming that bean without
     * changing this qualifier breaks the wiring.
     */
    @Autowired
    @Qualifier("DatasourceSearchServiceFacade")
    private IDatasourceSearchService m_datasourceSearchService;

    @Autowired
    private final IFeatureFlagService m_featureFlagService;

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceService.class);
    /**
     * Public so other classes share one limit on data source name length, counted in characters.
     */
    public static final int DATASOURCE_NAME_MAX_CHARS = 255;
    /**
     * This holds the name of a configuration setting, not a length. The limit itself has to be
     * read from configuration under this key.
     */
    private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";

    @Autowired
    public DatasourceService(IAppConfig app,
            IGlobalSettingService globalSettingService,
            IDatasourceDao datasourceDao,
            VqlServerService vqlServerService,
            IAuthorizationService authorizationService,
            IDataConnectionDao dataConnectionDao,
            IRepositoryService repositoryService,
            ISchedulingService schedulingService,
            IAuditService auditService,
            ILockService lockService,
            IUserService userService,
            IFavoritesService favoritesService,
            ITagService tagService,
            DatasourceActionsPermissionsHelper datasourceActionsPermissionsHelper,
            DatasourceOwnerChangeAuditEventHelpers datasourceOwnerChangeAuditEventHelpers,
            IKeychainService keychainService,
            IDataConnectionService dataConnectionService,
            IServerRefreshabilityService serverRefreshabilityService,
            DatasourceFileStoringHandler datasourceFileStoringHandler,
            IExtractRefreshAlertService alertService,
            IEncryptedAttributesService encryptedAttributesService,
            IWorkbookDao workbookDao,
            IDatasourceVersionDao datasourceVersionDao,
            IDatasourceWriter datasourceWriter,
            ISiteService siteService,
            ISiteSettingsService siteSettingsService,
            IRemoteAgentService remoteAgentService,
            IBridgeFeatureConfigService bridgeFeatureConfigService,
            IPendingItemsTrackerFactory trackerFactory,
            TdsServiceClientService tdsServiceClientService,
            IVizportalNotificationService vizportalNotificationService,
            IBackgroundJobService backgroundJobService,
            DatasourcePermissionsHelper datasourcePermissionsHelper,
            @Lazy DatasourceChangeObservationSupport datasourceChangeObservers,
            ISeparatedDatasourcePublishingService separatedDatasourcePublishingService,
            IReducedResourceService reducedResourceService,
            IFeatureActivationService featureActivationService,
            IExtractStorageService extractStorageService,
            ISingleSiteQueryHandler singleSiteQueryHandler,
            IConnectionTypesService connectionTypesService,
            IFeatureFlagService featureFlagService) {
        // The version DAO, authorization service and both site services go only to the superclass
        // and are not kept here. The datasource DAO and file storing handler go to both, so this
        // class and its superclass work with the same instances.
        super(datasourceDao, datasourceVersionDao, authorizationService, datasourceFileStoringHandler, siteService, siteSettingsService);

        m_app = app;
        m_globalSettingService = globalSettingService;
        m_datasourceDao = datasourceDao;
        m_vqlServerService = vqlServerService;
        m_dataConnectionDao = dataConnectionDao;
        m_repositoryService = repositoryService;
        m_schedulingService = schedulingService;
        m_auditService = auditService;
        m_lockService = lockService;
        m_userService = userService;
        m_favoritesService = favoritesService;
        m_tagService = tagService;
        m_datasourceActionsPermissionsHelper = datasourceActionsPermissionsHelper;
        m_datasourceOwnerChangeAuditEventHelpers = datasourceOwnerChangeAuditEventHelpers;
        m_keychainService = keychainService;
        m_dataConnectionService = dataConnectionService;
        m_serverRefreshabilityService = serverRefreshabilityService;
        m_datasourceFileStoringHandler = datasourceFileStoringHandler;
        m_alertService = alertService;
        m_encryptedAttributesService = encryptedAttributesService;
        m_workbookDao = workbookDao;
        m_datasourceWriter = datasourceWriter;
        m_remoteAgentService = remoteAgentService;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_trackerFactory = trackerFactory;
        m_tdsServiceClientService = tdsServiceClientService;
        m_vizportalNotificationService = vizportalNotificationService;
        m_backgroundJobService = backgroundJobService;
        m_datasourcePermissionsHelper = datasourcePermissionsHelper;
        // Spring passes a lazy-resolving proxy here because the parameter is marked @Lazy. The
        // real observer bean is looked up only when a method is first called on it, so calling it
        // inside this constructor would force that lookup early.
        m_datasourceChangeObservers = datasourceChangeObservers;
        m_separatedDatasourcePublishingService = separatedDatasourcePublishingService;
        m_reducedResourceService = reducedResourceService;
        m_featureActivationService = featureActivationService;
        m_extractStorageService = extractStorageService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_connectionTypesService = connectionTypesService;
        m_featureFlagService = featureFlagService;
    }

    /**
     * The string is the name this call is instrumented under. Changing it changes the name the
     * measurements are reported with.
     */
    @Instrumented("service.datasource.getDatasource")
    @Override
    public IDatasource getDatasource(IAuthenticatedUser user, int id) {
        // Both flags are fixed to true, so every caller of this method gets the same DAO lookup
        // behavior. A caller needing different flag values has to go through another path.
        return m_datasourceDao.getDatasource(user, id, true, true);
    }

    /**
     * Read-only transaction. With noRollbackFor = Exception.class, any Exception thrown from here,
     * checked or unchecked, does not mark a joined transaction for rollback. Only an Error still
     * triggers the default rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IDatasource getConnectableDatasourceByLuid(IAuthenticatedUser user, String luid) {
        return m_datasourceDao.getConnectableDatasourceByLuid(user, luid);
    }
}

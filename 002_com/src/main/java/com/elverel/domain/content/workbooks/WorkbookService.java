package com.elverel.domain.content.workbooks;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentManagementService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.ITableauFileFormatService;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.customizedviews.dao.ICustomizedViewDao;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.editor.ResourceFilePropertiesFactory;
import com.elverel.domain.content.editor.WorkbookFileEditor;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.reducedresource.IReducedResourceService;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.views.WorkbookViewDeleteAction;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.permissions.ViewActionsPermissionsHelper;
import com.elverel.domain.content.workbooks.auditevent.WorkbookDisplayTabsAuditEventHelpers;
import com.elverel.domain.content.workbooks.auditevent.WorkbookOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.observers.WorkbookChangesObservationSupport;
import com.elverel.domain.content.workbooks.permissions.WorkbookActionsPermissionsHelper;
import com.elverel.domain.content.workbooks.search.IWorkbookSearchService;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.ISheetExportDeletionService;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.sos.IRegistry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name "VizPortalWorkbookService", so any by-name lookup or qualifier
 * must use that exact string. The one instance serves as workbook service, permission provider,
 * content provider and site import processor.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH", justification = "TFS 1198521")
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {
    /**
     * A compile-time constant, so classes that read it get the value copied in when they are
     * compiled; changing it means recompiling them too.
     */
    public static final int WORKBOOK_NAME_MAX_CHARS = 255;
    /**
     * This is a String, not a number: the description length limit itself isn't held here.
     */
    public static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";
    /**
     * Kept separate from WORKBOOK_NAME_MAX_CHARS so the view limit can change without changing the
     * workbook limit, even though both are 255 now.
     */
    public static final int VIEW_NAME_MAX_CHARS = 255;

    /**
     * Every final field is assigned exactly once in the constructor, so it is set before any
     * method runs.
     */
    private final IAppConfig m_app;
    private final IGlobalSettingService m_globalSettingService;
    private final IAuthorizationService m_authorizationService;
    private final ICustomizedViewDao m_customizedViewDao;
    private final IDataConnectionDao m_dataConnectionDao;
    private final ILockService m_lockService;
    private final IRepositoryService m_repositoryService;
    private final ISchedulingService m_schedulingService;
    private final IViewDao m_viewDao;
    private final IWorkbookDao m_workbookDao;
    private final IWorkbookVersionDao m_workbookVersionDao;
    private final VqlServerService m_vqlServerService;
    private final IUsageService m_usageService;
    private final ITagService m_tagService;
    private final WorkbookOwnerChangeAuditEventHelpers m_workbookOwnerChangeAuditEventHelpers;
    private final ViewActionsPermissionsHelper m_viewActionsPermissionsHelper;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IDatasourceDao m_datasourceDao;
    private final IWorkbookChecksumService m_workbookChecksumService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ISheetExportDeletionService m_sheetExportDeletionService;
    private final WorkbookChangesObservationSupport m_workbookChangeObservers;
    private final ILocationService m_locationService;
    private final IFeatureActivationService m_featureActivationService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    private final IWorkbookVersionService m_workbookVersionService;
    private final WorkbookDisplayTabsAuditEventHelpers m_workbookDisplayTabsAuditEventHelpers;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;

    /**
     * Field-injected members are filled in only after the constructor returns, so they are still
     * null inside the constructor and may be used only from methods.
     */
    @Autowired
    private IFavoritesService m_favoritesService;
    @Autowired private IDataConnectionService m_dataConnectionService;
    @Autowired private WorkbookFileStoringHandler m_workbookFileStoringHandler;
    @Autowired private IDatasourceService m_datasourceService;
    @Autowired private WorkbookActionsPermissionsHelper m_workbookActionsPermissionsHelper;
    @Autowired private IContentManagementService m_contentManagementService;
    @Autowired private IViewOptionService m_viewOptionsService;
    @Autowired private IKeychainService m_keychainService;
    @Autowired private IExtractRefreshAlertService m_alertService;
    @Autowired private IUserService m_userService;
    /**
     * These members have package access, so other classes in this package can read and replace
     * them.
     */
    @Autowired IRegistry m_registry;
    @Autowired WorkbookFileEditor m_workbookFileEditor;
    @Autowired ISubscriptionService m_subscriptionService;
    @Autowired ITableauFileFormatService m_tableauFileFormatService;
    @Autowired private IAuditService m_auditService;
    @Autowired private IReducedResourceService m_reducedResourceService;
    @Autowired private WorkbookViewDeleteAction m_viewDeleteAction;
    @Autowired @Qualifier("WorkbookSearchServiceFacade") private IWorkbookSearchService m_workbookSearchService;
    /**
     * Subclasses can read and reassign this field.
     */
    @Autowired protected IProjectService m_projectService;
    /**
     * Public and not final, so any caller can replace these after injection.
     */
    @Autowired public ResourceFilePropertiesFactory m_filePropertiesFactory;
    /**
     * Also assigned in the constructor. Spring injects fields after construction, so this field
     * injection runs last and its value is the one kept; that is why the field can't be final.
     */
    @Autowired public IFeatureFlagService m_featureFlagService;

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookService.class);

    /**
     * The platform separator, so text joined with it has "\r\n" on Windows and "\n" elsewhere.
     */
    private static final String NEWLINE = System.getProperty("line.separator");
    // Collects validation messages
    public static StringBuilder m_validationLog = new StringBuilder();

    // Matches dataengine/hyper extract connections backed by .hyper or .tde files, case-insensitive
    private static Matcher s_extractTypeMatcher = Pattern.compile(".*class=[ '\"]*(dataengine|hyper)[ '\"].*dbname=.*(\\.hyper|\\.tde).*schema=[ '\"]*(Extract|Hyper)[ '\"]*.*", Pattern.CASE_INSENSITIVE).matcher("");

    @Autowired
    public WorkbookService(IAppConfig app, IGlobalSettingService globalSettingService,
            IAuthorizationService authorizationService, ICustomizedViewDao customizedViewDao,
            IDataConnectionDao dataConnectionDao, ILockService lockService,
            IRepositoryService repositoryService, ISchedulingService schedulingService,
            IViewDao viewDao, IWorkbookDao workbookDao,
            IUsageService usageService,
            VqlServerService vqlServerService, ITagService tagService,
            WorkbookOwnerChangeAuditEventHelpers workbookOwnerChangeAuditEventHelpers,
            ViewActionsPermissionsHelper viewActionsPermissionsHelper,
            IEncryptedAttributesService encryptedAttributesService,
            IWorkbookVersionDao workbookVersionDao,
            IBackgroundJobService backgroundJobService,
            IDatasourceDao datasourceDao,
            IWorkbookChecksumService workbookChecksumService,
            ISiteService siteService,
            ISiteSettingsService siteSettingsService,
            IPendingItemsTrackerFactory trackerFactory,
            IVizportalNotificationService vizportalNotificationService,
            ISheetExportDeletionService sheetExportDeletionService,
            IFeatureActivationService featureActivationService,
            ICrossSiteQueryHandler crossSiteQueryHandler,
            IWorkbookVersionService workbookVersionService,
            WorkbookDisplayTabsAuditEventHelpers workbookDisplayTabsAuditEventHelpers,
            IFeatureFlagService featureFlagService,
            @Lazy WorkbookChangesObservationSupport workbookChangeObservers,
            @Lazy ILocationService locationService)
    {
        m_app = app;
        m_globalSettingService = globalSettingService;
        m_authorizationService = authorizationService;
        m_customizedViewDao = customizedViewDao;
        m_dataConnectionDao = dataConnectionDao;
        m_lockService = lockService;
        m_repositoryService = repositoryService;
        m_schedulingService = schedulingService;
        m_viewDao = viewDao;
        m_workbookDao = workbookDao;
        m_usageService = usageService;
        m_vqlServerService = vqlServerService;
        m_tagService = tagService;
        m_workbookOwnerChangeAuditEventHelpers = workbookOwnerChangeAuditEventHelpers;
        m_viewActionsPermissionsHelper = viewActionsPermissionsHelper;
        m_encryptedAttributesService = encryptedAttributesService;
        m_backgroundJobService = backgroundJobService;
        m_datasourceDao = datasourceDao;
        m_workbookChecksumService = workbookChecksumService;
        m_trackerFactory = trackerFactory;
        m_vizportalNotificationService = vizportalNotificationService;
        m_sheetExportDeletionService = sheetExportDeletionService;
        m_featureActivationService = featureActivationService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        // This holds the lazy proxy, not the observer support itself; the target is looked up when
        // a method is first called on it.
        m_workbookChangeObservers = workbookChangeObservers;
        // Also a lazy proxy, resolved on first call.
        m_locationService = locationService;
        m_workbookVersionService = workbookVersionService;
        m_workbookVersionDao = workbookVersionDao;
        m_workbookDisplayTabsAuditEventHelpers = workbookDisplayTabsAuditEventHelpers;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
        // Field injection overwrites this value after the constructor returns.
        m_featureFlagService = featureFlagService;
    }

    /**
     * Declares which content types this provider answers for: workbooks and their views.
     */
    @Override
    public List<ContentType> handledContentTypes()
    {
        // A new mutable list is built on every call, so a caller that changes it doesn't affect
        // later callers.
        return Lists.newArrayList(ContentType.WORKBOOK, ContentType.VIEW);
    }

}

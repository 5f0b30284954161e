package com.elverel.domain.publishing.workbook;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.PublishingExtractEncryptionService;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.publishing.datasource.IDatasourceEmbedder;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.commands.background_jobs.PublishingBackgroundJobsFactory;
import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import com.elverel.domain.user.IDomainService;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.IAuthenticationConfigurationService;
import com.elverel.model.auditing.IAuditService;
import com.elverel.resource.maps.IGeocodingInfoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * As a Spring component, this class is by default one shared instance used for every publish.
 * Per-publish state therefore belongs in PublishWorkbookContext, not in fields. That is why the
 * collaborators are only assigned in the constructor.
 */
@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {

    protected Logger m_logger = LoggerFactory.getLogger(PublishWorkbookAction.class);

    private final IAppConfig m_app;
    private final PublishingPostProcessingHandler m_postProcessingHandler;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IAuthenticationConfigurationService m_authenticationConfigService;
    private final ILockService m_lockService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IUserService m_userService;
    private final PublishingHelperService m_publishingHelperService;
    private final ILocalizedStrings m_localizedStrings;
    private final WorkbookSuccessfullyPublishedEventEmitter m_publishedEventEmitter;
    private final IGroupService m_groupService;
    private final IDomainService m_domainService;

    private final IReducedResourcePublishingService m_reducedResourcePublishingService;
    private final PublishingBackgroundJobsFactory m_backgroundJobFactory;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IDataConnectionService m_dataConnectionService;
    private final PublishWorkbookViewParamsComputer m_viewParamsBuilder;
    private final IKeychainService m_keychainService;
    private final PublishingExtractEncryptionService m_publishingExtractEncryptionService;
    private final IAuditService m_auditService;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final IViewOptionService m_viewOptionService;
    private final IAuthorizationService m_authorizationService;
    private final WorkbookFileStoringHandler m_workbookFileStoringHandler;
    private final ValidateWorkbookActivity m_validateWorkbookActivity;
    private final IFileUploadService m_fileUploadService;
    private final IDatasourceEmbedder m_datasourceEmbedder;
    private final PublishingExceptionFactory m_publishingExceptionFactory;
    private final IGeocodingInfoService m_geocodingInfoService;
    private final IProjectService m_projectService;
    private final PublishWorkbookDatabaseAction m_publishWorkbookDatabaseAction;
    private final ILocationService m_locationService;
    private final ExistingContentConsistencyChecks m_existingContentConsistencyChecks;
    /**
     * This field is public and not final, unlike the other collaborators, so tests can swap in
     * their own activity after construction. Guava's VisibleForTesting marks that this wider
     * visibility exists only for tests. Production code should treat the field as fixed after the
     * constructor.
     */
    @VisibleForTesting
    public ProcessWorkbookRefreshSchedulesActivity m_processWorkbookRefreshExtractSchedulesActivity;
    private final ProcessWorkbookViewsActivity m_processWorkbookViewsActivity;
    private final ProcessWorkbookDraftActivity m_processWorkbookDraftActivity;

    /**
     * Spring fills every parameter by type, so the parameter order does not have to match the
     * field order. It matters only to code that calls this constructor directly, such as tests.
     * The publishingPostProcessingExecutor parameter is stored as m_postProcessingHandler.
     */
    @Autowired
    public PublishWorkbookAction(IAppConfig app, PublishWorkbookViewParamsComputer viewParamsBuilder, IDatasourceService datasourceService,
                                 IAuthorizationService authorizationService, IAuditService auditService, IUserService userService,
                                 ILockService lockService, IDataConnectionService dataConnectionService, WorkbookFileStoringHandler workbookFileStoringHandler,
                                 IEncryptedAttributesService encryptedAttributesService, IViewOptionService viewOptionService, IPersistenceContextDao persistenceContextDao,
                                 PublishingHelperService publishingHelperService, IKeychainService keychainService, ILocalizedStrings localizedStrings,
                                 PublishingExtractEncryptionService publishingExtractEncryptionService, IWorkbookService workbookService, IPendingItemsTrackerFactory trackerFactory,
                                 WorkbookSuccessfullyPublishedEventEmitter publishedEventEmitter, PublishingBackgroundJobsFactory backgroundJobFactory,
                                 IFileUploadService fileUploadService, ValidateWorkbookActivity validateWorkbookActivity,
                                 IAuthenticationConfigurationService authenticationConfigService, IGroupService groupService,
                                 IDatasourceEmbedder datasourceEmbedder, PublishingExceptionFactory publishingExceptionFactory,
                                 IDomainService domainService, IReducedResourcePublishingService reducedResourcePublishingService,
                                 PublishingPostProcessingHandler publishingPostProcessingExecutor,
                                 ProcessWorkbookRefreshSchedulesActivity processWorkbookRefreshExtractSchedulesActivity,
                                 IGeocodingInfoService geocodingInfoService,
                                 ProcessWorkbookViewsActivity processWorkbookViewsActivity, ProcessWorkbookDraftActivity processWorkbookDraftActivity,
                                 IProjectService projectService, PublishWorkbookDatabaseAction publishWorkbookDatabaseAction,
                                 ILocationService locationService, ExistingContentConsistencyChecks existingContentConsistencyChecks) {
        m_app = app;
        m_viewParamsBuilder = viewParamsBuilder;
        m_datasourceService = datasourceService;
        m_authorizationService = authorizationService;
        m_auditService = auditService;
        m_userService = userService;
        m_lockService = lockService;
        m_dataConnectionService = dataConnectionService;
        m_workbookFileStoringHandler = workbookFileStoringHandler;
        m_encryptedAttributesService = encryptedAttributesService;
        m_viewOptionService = viewOptionService;
        m_persistenceContextDao = persistenceContextDao;
        m_publishingHelperService = publishingHelperService;
        m_keychainService = keychainService;
        m_localizedStrings = localizedStrings;
        m_publishingExtractEncryptionService = publishingExtractEncryptionService;
        m_workbookService = workbookService;
        m_trackerFactory = trackerFactory;
        m_publishedEventEmitter = publishedEventEmitter;
        m_backgroundJobFactory = backgroundJobFactory;
        m_fileUploadService = fileUploadService;
        m_validateWorkbookActivity = validateWorkbookActivity;
        m_authenticationConfigService = authenticationConfigService;
        m_groupService = groupService;
        m_datasourceEmbedder = datasourceEmbedder;
        m_publishingExceptionFactory = publishingExceptionFactory;
        m_domainService = domainService;
        m_reducedResourcePublishingService = reducedResourcePublishingService;
        m_postProcessingHandler = publishingPostProcessingExecutor;
        m_processWorkbookRefreshExtractSchedulesActivity = processWorkbookRefreshExtractSchedulesActivity;
        m_geocodingInfoService = geocodingInfoService;
        m_processWorkbookViewsActivity = processWorkbookViewsActivity;
        m_processWorkbookDraftActivity = processWorkbookDraftActivity;
        m_projectService = projectService;
        m_publishWorkbookDatabaseAction = publishWorkbookDatabaseAction;
        m_locationService = locationService;
        m_existingContentConsistencyChecks = existingContentConsistencyChecks;
    }

    /**
     * Validation is delegated entirely to ValidateWorkbookActivity. Any checked or unchecked
     * failure it raises is passed straight to the caller.
     */
    @Override
    @PublishingInstrumented(monitorSubCalls = true)
    public void validate(IMetric metric, PublishWorkbookContext context) throws Exception {
        m_validateWorkbookActivity.validate(metric, context);
    }

    /**
     * Validates and then publishes the workbook described by the context, returning the id taken
     * from the result of execute. Callers that only need to check a workbook can call validate on
     * its own.
     */
    public int publishWorkbook(IMetric metric, PublishWorkbookContext context) throws Exception {
        // Validation runs before execute, so any exception it throws propagates out of this method
        // and execute is never reached. Keep this order if steps are added: nothing from execute
        // should run for a workbook that failed validation.
        validate(metric, context);
        return execute(metric, context).getId();
    }
}

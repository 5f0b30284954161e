/*
 * Publishes a workbook in two phases that callers run in order. First, validate registers cleanup
 * tasks on the post-processing context and runs the workbook checks. Then execute gets the view
 * parameters (computed or taken from the request), stores the workbook, reloads it, starts its
 * background jobs, drops a replaced draft and sends the published event. Storing happens in one
 * transaction that locks the name in container projects, finds any existing workbook, checks
 * consistency, processes keychains and writes the workbook row, embedded data sources,
 * connections, views and file, then sets permissions, audit and search work. Nearly every call
 * goes through AspectJ join points: static descriptors built once by ajc$preClinit, closure
 * objects handed to the monitoring, instrumentation or transaction aspects, and static aroundBody
 * methods that make the actual call. No per-publish state is kept on the instance; everything for
 * one publish travels in the context object and the arguments.
 */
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
import com.elverel.domain.content.dataconnections.CreateDataConnectionsForOwnerParams;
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
import com.google.common.base.Strings;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.publicservice.viewoption.NoRightToEditViewOptionException;
import com.elverel.domain.publicservice.viewoption.ViewOptionKeyType;
import com.elverel.domain.publishing.shared.DeleteFileTask;
import com.elverel.domain.publishing.shared.DeleteUploadFileTask;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.keychain.Keychain;
import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.publishing.workbook.support.DomainSupportService;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.InsufficientSiteRoleException;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.nativeapi.connections.LocalDataInfo;
import com.elverel.domain.content.util.CleanupOnFailureHelper;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;
import java.util.Date;
import java.util.UUID;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker;
import com.elverel.domain.publishing.shared.IPublishingValidationExistingContext;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import java.util.Locale;
import java.util.Set;
import com.elverel.core.lock.ConcurrentUpdateException;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Spring creates one instance and injects every collaborator through the constructor. The fields
 * are set once there, except the refresh-schedules activity, which is public and not final. The
 * only mutable static state is the descriptor fields and two annotation caches that are filled on
 * first use.
 */
@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {

    /**
     * Used for two info lines: the workbook name at the start of execution, and a note when a
     * workbook carries custom geocoding data. As an instance field it belongs to each instance
     * rather than to the class.
     */
    protected Logger m_logger = LoggerFactory.getLogger(PublishWorkbookAction.class);

    /**
     * Supplies the three configuration values read here: the feature flag for upgrading thumbnails
     * on publish, the public-access switch, and the list of data connection classes that may keep
     * data access.
     */
    private final IAppConfig m_app;

    /**
     * Wraps both phases. handleValidate runs the validation lambda and handleExecute runs the
     * publishing lambda, each with the post-processing context on which this class registers its
     * always-run and on-success tasks.
     */
    private final PublishingPostProcessingHandler m_postProcessingHandler;

    /**
     * Turns the keychain string into the encrypted attribute stored on the workbook. It is used
     * once for the throwaway workbook that renders view parameters and once for the stored
     * workbook after its keychain has been converted.
     */
    private final IEncryptedAttributesService m_encryptedAttributesService;

    /**
     * Read only when an impersonation user name must be split into name and domain id; it is
     * passed, together with m_domainService, to a new DomainSupportService.
     */
    private final IAuthenticationConfigurationService m_authenticationConfigService;

    /**
     * Takes a non-blocking lock keyed on site id, numerical container id and workbook name, and
     * only when the target container is a container project. A lock already held surfaces as
     * ConcurrentUpdateException.
     */
    private final ILockService m_lockService;

    /**
     * Finds the existing workbook by container and name inside the transaction. After the update
     * has returned, it reloads the stored workbook by id as the publishing user sees it.
     */
    private final IWorkbookService m_workbookService;

    /**
     * Deletes every embedded data source of the workbook before this publish creates them again
     * from the request.
     */
    private final IDatasourceService m_datasourceService;

    /**
     * Resolves an impersonation user by bare name, domain id and site id.
     */
    private final IUserService m_userService;

    /**
     * Holds shared publishing steps: permissions, managed and saved keychain processing, removing
     * keychain entry usage, deleting passwords from the keychain string, and finding local web
     * data connectors.
     */
    private final PublishingHelperService m_publishingHelperService;

    /**
     * Supplies the localized messages for the impersonation errors.
     */
    private final ILocalizedStrings m_localizedStrings;

    /**
     * Sends the published event as the final step of a successful execute, after background jobs
     * and draft handling.
     */
    private final WorkbookSuccessfullyPublishedEventEmitter m_publishedEventEmitter;

    /**
     * Resolves an impersonation group by name within the site.
     */
    private final IGroupService m_groupService;

    /**
     * Paired with m_authenticationConfigService to split impersonation user names.
     */
    private final IDomainService m_domainService;

    /**
     * Used only on the external-files path, to upload the workbook's external files before the
     * database update.
     */
    private final IReducedResourcePublishingService m_reducedResourcePublishingService;

    /**
     * Creates the background jobs for the reloaded workbook once it is stored.
     */
    private final PublishingBackgroundJobsFactory m_backgroundJobFactory;

    /**
     * Asked for a tracker twice per publish: once to schedule the workbook's children for search
     * indexing and once for an owner change notification.
     */
    private final IPendingItemsTrackerFactory m_trackerFactory;

    /**
     * Deletes and recreates the data connections owned by the workbook, and either embeds OAuth
     * credentials or makes the workbook prompt for them.
     */
    private final IDataConnectionService m_dataConnectionService;

    /**
     * Computes view parameters from a throwaway workbook built out of the request.
     */
    private final PublishWorkbookViewParamsComputer m_viewParamsBuilder;

    /**
     * Converts data server connections and then web data connections in the keychain string to
     * local form, before the result is encrypted onto the workbook.
     */
    private final IKeychainService m_keychainService;

    /**
     * Sets the encryption state of the stored workbook, and is told whether this publish created
     * it.
     */
    private final PublishingExtractEncryptionService m_publishingExtractEncryptionService;

    /**
     * Records one publish entry for the workbook and one for each of its views, all for the
     * publishing user.
     */
    private final IAuditService m_auditService;

    /**
     * deferConstraints is called before any write of the update, and flush is called right after
     * the workbook row is created or updated.
     */
    private final IPersistenceContextDao m_persistenceContextDao;

    /**
     * Transfers, copies or updates view options, and only when public access is enabled.
     */
    private final IViewOptionService m_viewOptionService;

    /**
     * Provides the site's service process user and sets default permissions for a newly created
     * workbook.
     */
    private final IAuthorizationService m_authorizationService;

    /**
     * Passed into WorkbookExternalFileInfo. It also stores the workbook file and writes revision
     * metadata for an overwritten workbook.
     */
    private final WorkbookFileStoringHandler m_workbookFileStoringHandler;

    /**
     * Runs the validation phase and, after view parameters are computed, verifies them.
     */
    private final ValidateWorkbookActivity m_validateWorkbookActivity;

    /**
     * Used by the on-success task that deletes the request's file uploads.
     */
    private final IFileUploadService m_fileUploadService;

    /**
     * Creates one embedded data source for each data source in the request.
     */
    private final IDatasourceEmbedder m_datasourceEmbedder;

    /**
     * Builds the publishing exceptions for a missing OAuth credential and for a concurrent update,
     * and is handed to the active extract check.
     */
    private final PublishingExceptionFactory m_publishingExceptionFactory;

    /**
     * Deletes the embedded geocoding usage entry of every published workbook.
     */
    private final IGeocodingInfoService m_geocodingInfoService;

    /**
     * Finds the parent project whose view options a new workbook in a container project copies.
     */
    private final IProjectService m_projectService;

    /**
     * Writes the workbook row, given the context, the Optional existing workbook, the publish
     * date, the keychain, the version string and the impersonation id.
     */
    private final PublishWorkbookDatabaseAction m_publishWorkbookDatabaseAction;

    /**
     * Adds each embedded data source to the workbook's container with the flag false, and the
     * workbook itself with the flag true.
     */
    private final ILocationService m_locationService;

    /**
     * Checks the publish against the existing workbook, the user and the container before any
     * keychain or workbook write.
     */
    private final ExistingContentConsistencyChecks m_existingContentConsistencyChecks;

    static {
        // Assigns every descriptor field. This block sits before some of those declarations, which
        // works only because they carry no initializer: Java runs static initializers in textual
        // order, so a later declaration written with "= null" would wipe the value set here and
        // hand the aspects a null static part.
        ajc$preClinit();
    }

    /**
     * Public and not final so a test can swap the activity. The database update reads this field
     * at call time, so a replacement takes effect on the next publish.
     */
    @VisibleForTesting
    public ProcessWorkbookRefreshSchedulesActivity m_processWorkbookRefreshExtractSchedulesActivity;

    /**
     * Creates or updates the views of the stored workbook and adds permissions for those views.
     */
    private final ProcessWorkbookViewsActivity m_processWorkbookViewsActivity;

    /**
     * Given the reloaded workbook, the user and the site after each publish, to delete a draft
     * when a workbook was updated.
     */
    private final ProcessWorkbookDraftActivity m_processWorkbookDraftActivity;

    /**
     * Descriptor for the execution of publishWorkbookWithExternalFiles, used to build that
     * method's join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_6;

    private static Annotation ajc$anno$0;

    /**
     * Descriptor for the execution of the private four-argument publishWorkbook.
     */
    private static JoinPoint.StaticPart ajc$tjp_7;

    private static Annotation ajc$anno$1;

    /**
     * Descriptor for the execution of executePublishWorkbook, given to the monitoring aspect.
     */
    private static JoinPoint.StaticPart ajc$tjp_25;

    /**
     * Descriptor for the execution of computeViewParams.
     */
    private static JoinPoint.StaticPart ajc$tjp_53;

    /**
     * Descriptor for the execution of updateDatabaseForPublishWorkbook. The transaction aspect
     * receives it directly as well as inside the join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_125;

    // Join point descriptors and cached annotations used by the woven aspect calls below
    private static JoinPoint.StaticPart ajc$tjp_5;

    /**
     * Execution descriptor for getOrComputeViewParams, listing it as a single-argument method that
     * takes the publish context.
     */
    private static JoinPoint.StaticPart ajc$tjp_26;

    /**
     * Descriptors 54 to 67 cover the start of the database update: reading the site, deferring
     * constraints, reading input, user, name and container, the lock, and the concurrent update
     * exception.
     */
    private static JoinPoint.StaticPart ajc$tjp_54;

    private static JoinPoint.StaticPart ajc$tjp_55;

    private static JoinPoint.StaticPart ajc$tjp_56;

    private static JoinPoint.StaticPart ajc$tjp_57;

    private static JoinPoint.StaticPart ajc$tjp_58;

    private static JoinPoint.StaticPart ajc$tjp_59;

    private static JoinPoint.StaticPart ajc$tjp_60;

    private static JoinPoint.StaticPart ajc$tjp_61;

    private static JoinPoint.StaticPart ajc$tjp_62;

    private static JoinPoint.StaticPart ajc$tjp_63;

    private static JoinPoint.StaticPart ajc$tjp_64;

    private static JoinPoint.StaticPart ajc$tjp_65;

    private static JoinPoint.StaticPart ajc$tjp_66;

    /**
     * Descriptors 68 to 75 cover finding the existing workbook, the consistency checks and the
     * active extract check.
     */
    private static JoinPoint.StaticPart ajc$tjp_67;

    private static JoinPoint.StaticPart ajc$tjp_68;

    private static JoinPoint.StaticPart ajc$tjp_69;

    private static JoinPoint.StaticPart ajc$tjp_70;

    private static JoinPoint.StaticPart ajc$tjp_71;

    private static JoinPoint.StaticPart ajc$tjp_72;

    private static JoinPoint.StaticPart ajc$tjp_73;

    /**
     * Descriptors 76 to 97 cover keychain processing, local web data connectors, removing keychain
     * entry usage, password deletion, and the values passed to workbook creation.
     */
    private static JoinPoint.StaticPart ajc$tjp_74;

    private static JoinPoint.StaticPart ajc$tjp_75;

    private static JoinPoint.StaticPart ajc$tjp_76;

    private static JoinPoint.StaticPart ajc$tjp_77;

    private static JoinPoint.StaticPart ajc$tjp_78;

    private static JoinPoint.StaticPart ajc$tjp_79;

    private static JoinPoint.StaticPart ajc$tjp_80;

    private static JoinPoint.StaticPart ajc$tjp_81;

    private static JoinPoint.StaticPart ajc$tjp_82;

    private static JoinPoint.StaticPart ajc$tjp_83;

    private static JoinPoint.StaticPart ajc$tjp_84;

    private static JoinPoint.StaticPart ajc$tjp_85;

    private static JoinPoint.StaticPart ajc$tjp_86;

    private static JoinPoint.StaticPart ajc$tjp_87;

    private static JoinPoint.StaticPart ajc$tjp_88;

    private static JoinPoint.StaticPart ajc$tjp_89;

    private static JoinPoint.StaticPart ajc$tjp_90;

    private static JoinPoint.StaticPart ajc$tjp_91;

    private static JoinPoint.StaticPart ajc$tjp_92;

    private static JoinPoint.StaticPart ajc$tjp_93;

    private static JoinPoint.StaticPart ajc$tjp_94;

    private static JoinPoint.StaticPart ajc$tjp_95;

    /**
     * Descriptors 98 to 114 cover file storing, revision metadata, encryption state, keychain
     * conversion, refresh schedules, OAuth handling, audit, and the workbook's content id and
     * language.
     */
    private static JoinPoint.StaticPart ajc$tjp_96;

    private static JoinPoint.StaticPart ajc$tjp_97;

    private static JoinPoint.StaticPart ajc$tjp_98;

    private static JoinPoint.StaticPart ajc$tjp_99;

    private static JoinPoint.StaticPart ajc$tjp_100;

    private static JoinPoint.StaticPart ajc$tjp_101;

    private static JoinPoint.StaticPart ajc$tjp_102;

    private static JoinPoint.StaticPart ajc$tjp_103;

    private static JoinPoint.StaticPart ajc$tjp_104;

    private static JoinPoint.StaticPart ajc$tjp_105;

    private static JoinPoint.StaticPart ajc$tjp_106;

    private static JoinPoint.StaticPart ajc$tjp_107;

    private static JoinPoint.StaticPart ajc$tjp_108;

    private static JoinPoint.StaticPart ajc$tjp_109;

    private static JoinPoint.StaticPart ajc$tjp_110;

    private static JoinPoint.StaticPart ajc$tjp_111;

    private static JoinPoint.StaticPart ajc$tjp_112;

    private static JoinPoint.StaticPart ajc$tjp_113;

    private static JoinPoint.StaticPart ajc$tjp_114;

	/**
	 * Descriptors 0 to 4 describe the calls into the post-processing handler for validate and
	 * execute, and those two methods' execution join points.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;

	private static JoinPoint.StaticPart ajc$tjp_1;

	private static JoinPoint.StaticPart ajc$tjp_2;

	private static JoinPoint.StaticPart ajc$tjp_3;

	private static JoinPoint.StaticPart ajc$tjp_4;

	/**
	 * Descriptors 8 to 24 describe the calls made while executing a publish, from reading the
	 * input to sending the event.
	 */
	private static JoinPoint.StaticPart ajc$tjp_8;

	private static JoinPoint.StaticPart ajc$tjp_9;

	private static JoinPoint.StaticPart ajc$tjp_10;

	private static JoinPoint.StaticPart ajc$tjp_11;

	private static JoinPoint.StaticPart ajc$tjp_12;

	private static JoinPoint.StaticPart ajc$tjp_13;

	private static JoinPoint.StaticPart ajc$tjp_14;

	private static JoinPoint.StaticPart ajc$tjp_15;

	private static JoinPoint.StaticPart ajc$tjp_16;

	private static JoinPoint.StaticPart ajc$tjp_17;

	private static JoinPoint.StaticPart ajc$tjp_18;

	private static JoinPoint.StaticPart ajc$tjp_19;

	private static JoinPoint.StaticPart ajc$tjp_20;

	private static JoinPoint.StaticPart ajc$tjp_21;

	private static JoinPoint.StaticPart ajc$tjp_22;

	private static JoinPoint.StaticPart ajc$tjp_23;

	private static JoinPoint.StaticPart ajc$tjp_24;

	/**
	 * Descriptors 27 to 52 describe the calls made while computing view parameters on the
	 * throwaway workbook.
	 */
	private static JoinPoint.StaticPart ajc$tjp_27;

	private static JoinPoint.StaticPart ajc$tjp_28;

	private static JoinPoint.StaticPart ajc$tjp_29;

	private static JoinPoint.StaticPart ajc$tjp_30;

	private static JoinPoint.StaticPart ajc$tjp_31;

	private static JoinPoint.StaticPart ajc$tjp_32;

	private static JoinPoint.StaticPart ajc$tjp_33;

	private static JoinPoint.StaticPart ajc$tjp_34;

	private static JoinPoint.StaticPart ajc$tjp_35;

	private static JoinPoint.StaticPart ajc$tjp_36;

	private static JoinPoint.StaticPart ajc$tjp_37;

	private static JoinPoint.StaticPart ajc$tjp_38;

	private static JoinPoint.StaticPart ajc$tjp_39;

	private static JoinPoint.StaticPart ajc$tjp_40;

	private static JoinPoint.StaticPart ajc$tjp_41;

	private static JoinPoint.StaticPart ajc$tjp_42;

	private static JoinPoint.StaticPart ajc$tjp_43;

	private static JoinPoint.StaticPart ajc$tjp_44;

	private static JoinPoint.StaticPart ajc$tjp_45;

	private static JoinPoint.StaticPart ajc$tjp_46;

	private static JoinPoint.StaticPart ajc$tjp_47;

	private static JoinPoint.StaticPart ajc$tjp_48;

	private static JoinPoint.StaticPart ajc$tjp_49;

	private static JoinPoint.StaticPart ajc$tjp_50;

	private static JoinPoint.StaticPart ajc$tjp_51;

	private static JoinPoint.StaticPart ajc$tjp_52;

    /**
     * Spring autowires every collaborator, and nothing is checked for null. A missing bean
     * therefore fails context startup, while a null passed by hand fails only when the step that
     * uses it runs. The parameter publishingPostProcessingExecutor becomes
     * m_postProcessingHandler.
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
        // The injected refresh activity lands in the public field and can be replaced after
        // construction.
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
     * Cleanup is registered and validation is then delegated to ValidateWorkbookActivity, both
     * through the post-processing handler. Any checked or unchecked failure it raises is passed
     * straight to the caller.
     */
    @Override
    @PublishingInstrumented(monitorSubCalls = true)
    public void validate(IMetric metric, PublishWorkbookContext context) throws Exception {
        // validateImpl runs inside the handler, and its first step registers the cleanup tasks.
        // The always-run deletion of temporary files is therefore on the context before any check
        // can throw.
        m_postProcessingHandler.handleValidate(metric, () -> validateImpl(metric, context),
                context.getPostProcessingContext());
    }

    /**
     * Runs both phases in the required order; a failing validation throws before anything is
     * stored. The returned id is that of the workbook reloaded at the end of execute.
     */
    public int publishWorkbook(IMetric metric, PublishWorkbookContext context) throws Exception {
        validate(metric, context);
        return execute(metric, context).getId();
    }

    /**
     * Registers two cleanup tasks on the post-processing context. When they actually run is
     * decided by that context and its handler.
     */
    private void setupPostProcessingTasks(PublishWorkbookContext context) {
        IPublishingPostProcessingContext postProcessing = context.getPostProcessingContext();
        PublishWorkbookParams input = context.getInput();
        // The request's temporary files are deleted whether the publish succeeds or fails.
        postProcessing.doAlways(new DeleteFileTask(input.getTempFilesToDelete()));
        // Uploaded files are deleted only after success, so a failed publish leaves them with the
        // file upload service.
        postProcessing.doOnSuccess(
            new DeleteUploadFileTask(m_fileUploadService,
                context.getAuthenticatedUser(),
                input.getFileUploadsToDelete()));
    }

    private void validateImpl(IMetric metrics, PublishWorkbookContext context) 
    throws Exception {
        // Must come first: registering the tasks after validate would skip them whenever
        // validation throws.
        setupPostProcessingTasks(context);
        // The context is passed both whole and split into input, language and user, so the
        // activity sees the same objects either way.
        m_validateWorkbookActivity.validate(metrics, context, context.getInput(), context.getLanguageCode(), context.getAuthenticatedUser());
    }

	/**
	 * The handler returns Object, so the result is cast. Checked exceptions from the lambda are
	 * rethrown unchanged through rethrow$, because this method declares none. For example, a
	 * PublishingException from the transaction reaches the caller as itself, not wrapped.
	 */
	@PublishingInstrumented(monitorSubCalls = true)
	@Override
	public IWorkbook execute(IMetric metric, PublishWorkbookContext context) {
		try {
			return (IWorkbook) m_postProcessingHandler.handleExecute(metric, () -> executePublishWorkbook(metric, context),
					context.getPostProcessingContext());
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

    @Instrumented("service.workbookPublishing.publishWorkbookWithExternalFiles")
    private IWorkbook publishWorkbookWithExternalFiles(IMetric metrics, IPublishWorkbookContext context,
            WorkbookExternalFileInfo externalFileInfo, List<PublishViewParams> viewParams) throws Exception {
        IMetric metric1 = metrics;
        IPublishWorkbookContext context1 = context;
        WorkbookExternalFileInfo info = externalFileInfo;
        List<PublishViewParams> list = viewParams;
        JoinPoint.StaticPart part = ajc$tjp_6;
        // The join point's argument array; the aspect reads it as the call's arguments.
        Object[] args = new Object[4];
        args[0] = metric1;
        args[1] = context1;
        args[2] = info;
        args[3] = list;
        // This instance is both the executing object and the target, since the method runs on
        // itself.
        JoinPoint point = Factory.makeJP(part, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The closure array holds this instance first and the join point last, around the four
        // arguments, six entries in all.
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = metric1;
        closureArgs[2] = context1;
        closureArgs[3] = info;
        closureArgs[4] = list;
        closureArgs[5] = point;
        // Linking binds the closure to the join point, so the aspect's proceed runs the steps with
        // the captured arguments.
        ProceedingJoinPoint proceedingPoint =
            new PublishWorkbookAction$AjcClosure13(closureArgs).linkClosureAndJoinPoint(69648);
        // The annotation is looked up once and kept in a static field. Two threads arriving
        // together may both do the lookup, and both store the same annotation.
        Annotation annotation = ajc$anno$0;
        if (annotation == null) {
            // Reflection needs the exact name and parameter types. Renaming this method or
            // changing its parameters without updating this lookup makes getDeclaredMethod throw
            // NoSuchMethodException, which leaves through the declared Exception.
            annotation = PublishWorkbookAction.class
                    .getDeclaredMethod("publishWorkbookWithExternalFiles", IMetric.class, IPublishWorkbookContext.class,
                    WorkbookExternalFileInfo.class, List.class).getAnnotation(Instrumented.class);
            ajc$anno$0 = annotation;
        }
        // Whatever the aspect returns is this method's result; a checked exception from the steps
        // propagates through the declared Exception.
        return (IWorkbook) aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
    }

    /**
     * Instrumented wrapper for the path that stores the workbook as it is. It follows the same
     * pattern as the external-files wrapper, with its own descriptor and annotation cache. The
     * four parameter types in the lookup select this overload, not the public two-argument
     * publishWorkbook.
     */
    @Instrumented("service.workbookPublishing.publishWorkbook")
    private IWorkbook publishWorkbook(IMetric metrics, IPublishWorkbookContext context,
                                      WorkbookExternalFileInfo externalFileInfo, 
                                      List<PublishViewParams> viewParams)
    
    throws Exception {
        IMetric metric1 = metrics;
        IPublishWorkbookContext context1 = context;
        WorkbookExternalFileInfo info = externalFileInfo;
        List<PublishViewParams> list = viewParams;
        JoinPoint.StaticPart part = ajc$tjp_7;
        Object[] args = new Object[4];
        args[0] = metric1;
        args[1] = context1;
        args[2] = info;
        args[3] = list;
        JoinPoint point = Factory.makeJP(part, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = metric1;
        closureArgs[2] = context1;
        closureArgs[3] = info;
        closureArgs[4] = list;
        closureArgs[5] = point;
        ProceedingJoinPoint proceedingPoint =
            new PublishWorkbookAction$AjcClosure15(closureArgs).linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$1;
        if (annotation == null) {
            annotation = PublishWorkbookAction.class
                    .getDeclaredMethod("publishWorkbook", IMetric.class, IPublishWorkbookContext.class,
                    WorkbookExternalFileInfo.class, List.class).getAnnotation(Instrumented.class);
            ajc$anno$1 = annotation;
        }
        // The aspect returns Object, so a result that is not an IWorkbook would fail here with
        // ClassCastException.
        return (IWorkbook) aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
    }

    /**
     * Public entry into the monitored publish; execute reaches it through the handler lambda. It
     * only builds the join point from descriptor 25 and passes a closure with this instance, both
     * arguments and the join point to the monitoring aspect.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    public IWorkbook executePublishWorkbook(IMetric metrics, IPublishWorkbookContext context)
    throws Exception {
        IMetric metric1 = metrics;
        IPublishWorkbookContext context1 = context;
        // This makeJP overload takes the two arguments directly instead of an array.
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, metric1, context1);
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = this;
        args[1] = metric1;
        args[2] = context1;
        args[3] = point;
        // The monitoring aspect's result is returned as the workbook.
        return (IWorkbook) aspect.instrumentAnnotatedMethods(
            new PublishWorkbookAction$AjcClosure51(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * Chooses between the two storing paths and records the storage decision on the metric either
     * way. It returns true only when the request's file is not already a reduced twbx and
     * repository storage wants a reduced copy. For example, isReducedTwbx false with storeReduced
     * true gives true, so external files are uploaded first; isReducedTwbx true gives false
     * whatever the storage settings.
     */
    private boolean mustUploadExternalFilesForPublishWorkbook(IMetric metrics, PublishWorkbookParams workbookParams,
            WorkbookExternalFileInfo externalFileInfo)
    {
        metrics.annotate("store_complete_workbook", externalFileInfo.getRepoStorage().storeComplete);
        metrics.annotate("store_reduced_workbook", externalFileInfo.getRepoStorage().storeReduced());
        metrics.annotate("has_active_extracts", externalFileInfo.getExternalFileStatus().hasActiveExtracts);

        // The locator is only recorded on the metric; the decision below does not use it.
        ExternalFilesLocator externalFilesLocator = workbookParams.getExternalFilesLocator();
        metrics.annotate("external_files", externalFilesLocator);
        return !workbookParams.isReducedTwbx() && externalFileInfo.getRepoStorage().storeReduced();
    }

  /**
   * Computes fresh view parameters when the request asks for metadata, or when the thumbnail
   * upgrade flag is on and thumbnails are made synchronously. Otherwise the list sent with the
   * request is used as is. For example, computeMetadata false, flag on and strategy SYNCHRONOUS
   * computes; the same with the flag off returns input.getViewParamsList().
   */
  public final List<PublishViewParams> getOrComputeViewParams(final IPublishWorkbookContext context) {
    final PublishWorkbookParams input = context.getInput();
    if (input.isComputeMetadata() == true
        || (m_app.getBool("features.UpgradeThumbnailsOnPublish") == true
        && context.getThumbnailCreationStrategy() == ThumbnailCreationStrategy.SYNCHRONOUS)) {
      return computeViewParams(context);
    } else {
      return input.getViewParamsList();
    }
  }

    /**
     * Builds one deletion task for all views' thumbnail files, one File per view in list order. An
     * empty list gives a task with no files.
     */
    private DeleteFileTask createDeleteTaskForTemporaryThumbnails(List<PublishViewParams> viewParams) {
        List<File> filesToDelete = new ArrayList<>();

        for (PublishViewParams view : viewParams) {
            // The File constructor throws NullPointerException for a null path, so every view
            // passed here must carry a thumbnail path.
            File fileParam = new File(view.getThumbnailPath());
            filesToDelete.add(fileParam);
        }

        return new DeleteFileTask(filesToDelete);
    }

    /**
     * Monitored wrapper around view parameter computation. It builds the join point from
     * descriptor 53 and passes a closure with this instance, the context and the join point to the
     * monitoring aspect.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    private List<PublishViewParams> computeViewParams(IPublishWorkbookContext context)
    {
        IPublishWorkbookContext context1 = context;
        JoinPoint point = Factory.makeJP(ajc$tjp_53, this, this, context1);
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = this;
        args[1] = context1;
        args[2] = point;
        return (List<PublishViewParams>) aspect.instrumentAnnotatedMethods(
            new PublishWorkbookAction$AjcClosure107(args).linkClosureAndJoinPoint(69648));
    }

    // Runs inside the Spring transaction aspect
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @PublishingInstrumented(monitorSubCalls = true)
    private IWorkbook updateDatabaseForPublishWorkbook(IPublishWorkbookContext context, WorkbookExternalFileInfo externalFileInfo,
                                                   Optional<IReducedResourcePublishingService.IUploadResult> uploadResult,
                                                   List<PublishViewParams> preparedViewParams,
                                                   IMetric metrics)
    throws Exception {
        // The transaction comes from the direct call to the transaction aspect below, not from a
        // Spring proxy, so it applies although the method is private and called on this instance.
        // With REQUIRED an existing transaction is joined, otherwise a new one is started;
        // rollbackFor Exception makes checked exceptions roll back too.
        IPublishWorkbookContext context1 = context;
        WorkbookExternalFileInfo info = externalFileInfo;
        Optional<IReducedResourcePublishingService.IUploadResult> optional = uploadResult;
        List<PublishViewParams> list = preparedViewParams;
        IMetric metric1 = metrics;
        JoinPoint.StaticPart part = ajc$tjp_125;
        Object[] args = new Object[5];
        args[0] = context1;
        args[1] = info;
        args[2] = optional;
        args[3] = list;
        args[4] = metric1;
        JoinPoint point = Factory.makeJP(part, this, this, args);
        // The closure holds this instance, the five arguments and the join point; the aspect runs
        // it inside the transaction and returns its result.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[7];
        closureArgs[0] = this;
        closureArgs[1] = context1;
        closureArgs[2] = info;
        closureArgs[3] = optional;
        closureArgs[4] = list;
        closureArgs[5] = metric1;
        closureArgs[6] = point;
        // Descriptor 125 is passed alongside the closure, as the aspect's advice expects the
        // static part separately.
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new PublishWorkbookAction$AjcClosure253(closureArgs), ajc$tjp_125);
    }

    /**
     * Sets permissions on the stored workbook and its views. Explicit permissions in the request
     * take priority; without them, a new workbook gets the site's default permissions set by the
     * service process user, and an overwrite keeps what it had. The views' permissions are handled
     * in every case.
     */
    private void addPermissionsForWorkbook(IMetric metrics, IPublishWorkbookContext context, Workbook wb, Optional<IWorkbook> existing)
    {
        ExplicitPermissionsData explicitPermissionsData = context.getInput().getExplicitPermissionsData();
        if (explicitPermissionsData != null)
        {
            // Only the base permissions of the explicit data are applied, with the context
            // language and the metric.
            m_publishingHelperService.applyPermissions(wb, explicitPermissionsData.getBasePermissions(), context.getLanguageCode(), metrics);
        }
        else if (!existing.isPresent())
        {
            // If this is an overwrite, the permissions don't change
            IAuthenticatedUser serviceProcessUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(context.getSite().getId());
            // Defaults are set by the site's service process user rather than the publisher, for
            // the workbook's own site and id.
            m_authorizationService.setDefaultPermissions(serviceProcessUser, wb.getSiteId(),
                    AuthorizableType.WORKBOOK, wb.getId());
        }
        // Runs on all three branches and receives the existing workbook, so the views activity can
        // tell a new publish from an overwrite.
        m_processWorkbookViewsActivity.addPermissionsForViews(metrics, context, wb.getViews(), existing);
    }

    /**
     * Writes revision metadata for the version being replaced. Callers pass the serialized copy of
     * the previous workbook taken before the update, so the metadata describes the old version.
     */
    private void updateRevisionMetadata(ISite site, Optional<IWorkbook> existingWorkbook)
    {
        // With version history off, no revision metadata is written, whatever the workbook.
        if (!site.isVersionHistoryEnabled())
        {
            return;
        }

        if (!existingWorkbook.isPresent())
        {
            // Nothing to record for a newly created workbook
            return;
        }

        // The structural object is cast to the entity; any other type fails with
        // ClassCastException.
        Workbook existingWb = (Workbook) existingWorkbook.get().getStructuralObject();
        m_workbookFileStoringHandler.createRevisionMetadata(existingWb);
    }

    /**
     * Logs the local data type when the external file status has one, then removes the embedded
     * geocoding usage entry recorded for this workbook id.
     */
    private void handleGeocodingMetadata(Workbook workbook, WorkbookExternalFileInfo externalFileInfo)
    {
        String localDataType = externalFileInfo.getExternalFileStatus().localDataType;
        if (localDataType != null)
        {
            // The log line carries the workbook id, name and local data type.
            m_logger.info("published-workbook-with-custom-geocoding: id={}, name='{}', local data type={}",
                workbook.getId(), workbook.getName(), localDataType);
        }
        // Runs whether or not a local data type was found.
        m_geocodingInfoService.deleteEmbeddedHyperGeocodingUsageEntry(workbook.getId());
    }

    /**
     * Applies OAuth settings sent on the command line. It does nothing unless the request names an
     * OAuth user and the OAuth keychain has at least one connection. Then only the first
     * connection is used, and either its credential is embedded or the workbook is set to prompt
     * for it.
     */
    private void processTabCmdCustomOAuthParams(PublishWorkbookParams workbookParams,
            IAuthenticatedUser authenticatedUser, Workbook workbook, IPublishWorkbookContext context)
    {
        // Built from the context's OAuth credentials. The request's OAuth user name only gates the
        // step and is not passed on.
        Keychain keychain = new Keychain(context.getPublishingKeychain().getOAuthCredentials());

        if (Strings.isNullOrEmpty(workbookParams.getOauthUsername())
            || keychain == null || keychain.getConnections().isEmpty())
        {
            return;
        }

        // Only the first entry counts. For example, with two OAuth connections, the db class and
        // user name of the first decide what is embedded or prompted.
        Keychain.KeychainItem item = (Keychain.KeychainItem) keychain.getConnections().get(0);
        String dbClass = item.getDbClass();
        String username = item.getUsername();

        // Both stay null, so neither an instance URL nor a role is passed with the embedded
        // credential.
        String instanceUrl = null;
        String role = null;

        if (workbookParams.isEmbedOAuthCredential())
        {
            try
            {
                m_dataConnectionService.embedOAuthUserKeychainWorkbook(IJobProgressHandler.NULL_PROGRESS_HANDLER, authenticatedUser,
                    workbook.getId(), username, dbClass, instanceUrl, role);
            }
            catch (NotFoundException e)
            {
                // A missing credential becomes a publishing error in the context's language,
                // carrying the keychain user name as its message argument.
                throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.MISSING_OAUTH_CREDENTIAL, e,
                    workbookParams.getMetrics(), context.getLanguageCode(), username);
            }
        }
        else
        {
            // Without embedding, the workbook prompts for OAuth for the connection's db class.
            m_dataConnectionService.setPromptForOAuthWorkbook(IJobProgressHandler.NULL_PROGRESS_HANDLER, authenticatedUser,
                    workbook.getId(), dbClass);
        }
    }

    /**
     * Applies view options when public access is enabled. An overwrite moves the old workbook's
     * options to the new luid. A new workbook in a container project copies its parent project's
     * options, while a new workbook elsewhere gets none here. Finally, data access is turned off
     * when any data connection uses a db class outside the configured allow list.
     */
    private void applyViewOptionsToWorkbook(
        IContainerParams containerParams, IWorkbook updatedWorkbook,
        Optional<IWorkbook> existingWorkbook,
        List<IDataConnection> dataConnections,
        IAuthenticatedUser authenticatedUser
    ) throws MissingDataException, NoRightToEditViewOptionException
    {
        // With public access off nothing changes, including the data access rule at the end.
        if (!m_app.getBool("public.enabled"))
        {
            return;
        }

        if (existingWorkbook.isPresent())
        {
            // Options move from the old luid to the new one within the workbook's site.
            m_viewOptionService.transferViewOptionsToNewWorkbook(existingWorkbook.get().getLuid(),
                    updatedWorkbook.getLuid(), updatedWorkbook.getSiteId());
        }
        else
        {
            if (containerParams.isContainerProject())
            {
                // The parent project is resolved as the publishing user sees it.
                IProject parentProject = m_projectService.getParentProjectForContentItem(
                        authenticatedUser, updatedWorkbook);

                m_viewOptionService.copyViewOptionsFromProjectToWorkbook(parentProject.getLuid(),
                        updatedWorkbook.getLuid(), updatedWorkbook.getSiteId());
            }
        }

        // Read from configuration as a list of strings on every publish.
        List<String> allowedDataConnections = m_app.getPropertyAsList("public.allow_data_access.connections", String.class);
        // An empty allow list turns the check off. For example, allowed classes [a, b] with
        // connections of classes [a, c] set ALLOW_DATA_ACCESS to "false", because c is not listed;
        // connections [a, b] leave the option unchanged.
        if (!allowedDataConnections.isEmpty() && dataConnections.stream().anyMatch(dc -> !allowedDataConnections.contains(dc.getDBClass())))
        {
            m_viewOptionService.updateViewOptionForWorkbook(updatedWorkbook.getLuid(), ViewOptionKeyType.ALLOW_DATA_ACCESS, "false",
                    updatedWorkbook.getSiteId());
        }
    }

	/**
	 * Monitored wrapper for creating or updating the workbook row and its embedded data sources.
	 * It builds a join point from descriptor 149 with all ten arguments, and passes a closure
	 * holding this instance, the same ten arguments and the join point to the monitoring aspect.
	 */
	@PublishingInstrumented(monitorSubCalls = true)
	private Workbook createOrUpdateWorkbookAndAssociatedEntities(
			IMetric metric, IAuthenticatedUser authenticatedUser, IPublishWorkbookContext publishWorkbookContext,
			String sheetVersion, List<DatasourceInfo> datasourceList, ISite site, Optional<IWorkbook> updateWorkbook,
			Date publishDateUTC, String computedSheetValue, LanguageCode languageCode) throws Exception {
		JoinPoint point = Factory.makeJP(ajc$tjp_149, this, this, new Object[] { metric, authenticatedUser,
				publishWorkbookContext, sheetVersion, datasourceList, site, updateWorkbook, publishDateUTC,
				computedSheetValue, languageCode });
		PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
		return (Workbook) aspect.instrumentAnnotatedMethods(new PublishWorkbookAction$AjcClosure301(new Object[] { this,
				metric, authenticatedUser, publishWorkbookContext, sheetVersion, datasourceList, site, updateWorkbook,
				publishDateUTC, computedSheetValue, languageCode, point }).linkClosureAndJoinPoint(69648));
	}

	/**
	 * Works out whose identity thumbnails use. An explicit id wins, then a user name, then a group
	 * name; with none of these the result is null. Groups are returned as their negated id, so the
	 * value alone tells users and groups apart. For example, group id 42 gives -42 and user id 42
	 * gives 42.
	 */
	private Integer getImpersonateId(final IAuthenticatedUser authenticatedUser, final ISite site,
			final PublishWorkbookParams publishWorkbookParams, LanguageCode languageCode) {
		Integer impersonateId = null;
		// An explicit id is used as is, even if a user or group name is also given.
		if (publishWorkbookParams.getImpersonateId() != null) {
			impersonateId = publishWorkbookParams.getImpersonateId();
		} else if (publishWorkbookParams.getImpersonateUsername() != null) {
			final String impersonateUsername = publishWorkbookParams.getImpersonateUsername();
			// Splits a name that may carry a domain into the bare user name and a domain id.
			DomainSupportService dss = new DomainSupportService(m_authenticationConfigService, m_domainService);
			final Pair<String, Integer> pair = dss.splitSysUserNameAndDomainId(impersonateUsername);
			IUser user = null;
			try {
				user = m_userService.getUserByNameAndDomainId(authenticatedUser, 
				                                              pair.first /* userNameOnly */,
				                                              pair.second /* domainId */,
				                                              site.getId());
			} catch(QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
				// Limited user visibility becomes an insufficient site role error with a localized
				// message, keeping the original exception as cause.
				throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY, 
				                                          m_localizedStrings.get("errors.permissions.limited_user_visibility", languageCode), 
				                                          ex);					
			}
			// A user that cannot be found is reported as an invalid argument from the client,
			// naming the user in the message.
			if(user == null) {
				throw new PublishingException(m_localizedStrings.get("errors.reportable.impersonation.user_not_found", languageCode, impersonateUsername), 
			                                  new ServerStatusInfo(new TableauErrorCode(2030207507), 
			                                  TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
			}
			impersonateId = user.getId();
		} else if (publishWorkbookParams.getImpersonateGroupname() != null) {
			final String impersonateGroupname = publishWorkbookParams.getImpersonateGroupname();
			try {
				// The group lookup runs as the publishing user within the site.
				IGroup group = m_groupService.lookupByName(authenticatedUser, impersonateGroupname, site.getId());
				// a group is given as its negated id
				impersonateId = -group.getId();
			} catch(QueryUserDeniedBecauseOfLimitedUserVisibilityException ex) {
				// The group lookup maps limited visibility the same way as the user lookup.
				throw new InsufficientSiteRoleException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY, 
				                                          m_localizedStrings.get("errors.permissions.limited_user_visibility", languageCode), 
				                                          ex);
			}
			catch (NotFoundException exc) {
				// A missing group becomes an invalid argument error naming the group.
				throw new PublishingException(m_localizedStrings.get("errors.reportable.impersonation.group_not_found", languageCode, impersonateGroupname), 
				                              new ServerStatusInfo(new TableauErrorCode(-1498130681), 
				                              TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
			}
		}
		return impersonateId;
	}

	/**
	 * Writes one audit record for the workbook and one per view, all for the publishing user. For
	 * example, a workbook with three views gives four records.
	 */
	private void auditPublishWorkbook(IAuthenticatedUser authenticatedUser, IWorkbook publishedWorkbook) {
		m_auditService.auditPublishWorkbook(authenticatedUser.getUserId(), publishedWorkbook);
		for(IView view : publishedWorkbook.getViews()) {
			m_auditService.auditPublishView(authenticatedUser.getUserId(), view);
		}
	}

    /**
     * Body for the static active extract check. It ignores the instance and the join point and
     * passes the remaining four values straight to the checker, whose declared failure is a
     * PublishingException.
     */
    static final void verifyNoActiveExtractCreationJob_aroundBody150(PublishWorkbookAction action, Metrics metrics,
            Optional existingWorkbook, LanguageCode languageCode, PublishingExceptionFactory factory, JoinPoint point) {
        ConcurrentExtractTaskChecker.verifyNoActiveExtractCreationJob(metrics, existingWorkbook, languageCode, factory);
    }


    // Join-point bodies for the monitored calls; each one forwards to the advised call.

    static final IWorkbook updateDatabaseForPublishWorkbook_aroundBody252(PublishWorkbookAction action,
            IPublishWorkbookContext context, WorkbookExternalFileInfo externalFileInfo, Optional existingWorkbook,
            List taggedViews, IMetric metric, JoinPoint joinPoint) {
        // Forwards the five values it received through the transaction join point to the
        // monitoring aspect, unchanged and in the same order, wrapped in closure 251 together with
        // the join point.
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        Object[] arguments = new Object[7];
        arguments[0] = action;
        arguments[1] = context;
        arguments[2] = externalFileInfo;
        arguments[3] = existingWorkbook;
        arguments[4] = taggedViews;
        arguments[5] = metric;
        arguments[6] = joinPoint;
        PublishWorkbookAction$AjcClosure251 closure;
        return (IWorkbook) aspect.instrumentAnnotatedMethods(((AroundClosure) (closure = new PublishWorkbookAction$AjcClosure251(arguments)))
                .linkClosureAndJoinPoint(69648));
    }

	// Sets up the static join point descriptors used by the aspect weaving.
	private static void ajc$preClinit() {
		// Each descriptor pairs a join point kind, "method-call" or "method-execution", with a
		// method signature. The signature gives modifiers, name, declaring type, parameter types
		// joined by colons, parameter names, declared exceptions and return type. These strings
		// only describe the call to the aspects, so they must be kept in step with the real
		// methods, or the aspects report a stale name or type.
		Factory factory = new Factory("PublishWorkbookAction.java", PublishWorkbookAction.class);
		// Descriptors 0 and 1 describe the validate path: reading the post-processing context and
		// calling handleValidate with metric, runnable and context.
		ajc$tjp_0 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"getPostProcessingContext",
										"com.elverel.domain.publishing.workbook.PublishWorkbookContext",
										"",
										"",
										"",
										"com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext"),
						263);
		ajc$tjp_1 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"handleValidate",
										"com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler$IValidationRunnable:com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext",
										"metric:runnable:postProcessingContext", "java.lang.Exception", "void"),
						260);
		// Descriptors 10 to 24, read in numeric order, follow the execute body step by step, from
		// the workbook name to the published event.
		ajc$tjp_10 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 347);
		// Descriptor 100 describes saveWorkbookFile with its seven parameters, ending with the
		// checksum flag.
		ajc$tjp_100 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"saveWorkbookFile",
										"com.elverel.domain.content.publishing.WorkbookFileStoringHandler",
										"com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:com.elverel.domain.user.IUser:java.util.Optional:java.util.Set:boolean",
										"workbook:workbookParams:externalFileInfo:user:uploadResult:localWebdataconnectors:calculateChecksum",
										"java.lang.Exception", "void"), 557);
		ajc$tjp_101 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.site.ISite"), 562);
		ajc$tjp_102 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateRevisionMetadata",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.site.ISite:java.util.Optional", "site:existingWorkbook", "", "void"), 562);
		ajc$tjp_103 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 566);
		ajc$tjp_104 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"setPublishedWorkbookEncryptionState",
										"com.elverel.domain.content.extracts.PublishingExtractEncryptionService",
										"com.elverel.domain.content.workbooks.entity.Workbook:boolean:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode",
										"workbook:isNewWorkbook:workbookParams:language", "", "void"), 565);
		ajc$tjp_105 = factory.makeSJP("method-call", factory.makeMethodSig("401",
				"convertDataserverConnectionsToLocal", "com.elverel.domain.keychain.IKeychainService",
				"com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "arg0:arg1", "", "java.lang.String"), 578);
		ajc$tjp_106 = factory.makeSJP("method-call", factory.makeMethodSig("401",
				"convertWebDataConnectionsToLocal", "com.elverel.domain.keychain.IKeychainService",
				"java.lang.String:java.util.Set", "arg0:arg1", "", "java.lang.String"), 582);
		ajc$tjp_107 = factory.makeSJP("method-call", factory.makeMethodSig("401", "encryptAttribute",
				"com.elverel.core.encryption.IEncryptedAttributesService", "java.lang.String", "arg0", "",
				"com.elverel.domain.user.auth.EncryptedAttribute"), 584);
		ajc$tjp_108 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setEmbeddedAndAssetKey",
				"com.elverel.domain.content.workbooks.entity.Workbook",
				"com.elverel.domain.user.auth.EncryptedAttribute", "embedded", "", "void"), 584);
		ajc$tjp_109 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"accept",
										"com.elverel.domain.publishing.workbook.ProcessWorkbookRefreshSchedulesActivity",
										"com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.publishing.workbook.IPublishWorkbookContext",
										"workbook:context", "", "void"), 589);
		// Descriptor 11 lists getOrComputeViewParams as private, although the method is declared
		// public final.
		ajc$tjp_11 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getOrComputeViewParams",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "context", "",
				"java.util.List"), 349);
		ajc$tjp_110 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"processTabCmdCustomOAuthParams",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.entity.Workbook:com.elverel.domain.publishing.workbook.IPublishWorkbookContext",
										"workbookParams:user:workbook:context", "", "void"), 591);
		ajc$tjp_111 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"auditPublishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.IWorkbook",
										"user:publishedWorkbook", "", "void"), 593);
		ajc$tjp_112 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 600);
		ajc$tjp_113 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 601);
		ajc$tjp_114 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getCode",
				"com.elverel.core.localization.LanguageCode", "", "", "", "java.lang.String"), 601);
		ajc$tjp_115 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"401",
										"addContentToContainer",
										"com.elverel.domain.content.projects.ILocationService",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:com.elverel.domain.content.ContentParams:boolean:java.lang.String",
										"arg0:arg1:arg2:arg3:arg4",
										"com.elverel.domain.exceptions.InvalidParameterException:com.elverel.domain.exception.StorageQuotaException:com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException",
										"void"), 599);
		ajc$tjp_116 = factory.makeSJP("method-call", factory.makeMethodSig("2", "addPermissionsForWorkbook",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.workbooks.entity.Workbook:java.util.Optional",
				"metric:context:workbook:existingWorkbook", "", "void"), 603);
		ajc$tjp_117 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPendingItemsTracker",
				"com.elverel.core.search.IPendingItemsTrackerFactory", "", "",
				"com.elverel.domain.exceptions.PermissionDeniedException",
				"com.elverel.domain.search.IPendingItemsTracker"), 605);
		ajc$tjp_118 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 606);
		ajc$tjp_119 = factory.makeSJP("method-call", factory.makeMethodSig("401", "scheduleForIndexing",
				"com.elverel.domain.search.IPendingItemsTracker",
				"com.elverel.domain.search.SearchIndexEntityType:com.elverel.domain.search.IPendingSearchUpdate$IndexOperation:int",
				"arg0:arg1:arg2", "", "void"), 606);
		ajc$tjp_12 = factory.makeSJP("method-call", factory.makeMethodSig("401", "annotate",
				"com.vallalor.publishing.metrics.contracts.IMetric", "java.lang.String:java.lang.Object", "arg0:arg1", "",
				"com.vallalor.publishing.metrics.contracts.IMetric"), 350);
		ajc$tjp_120 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPendingItemsTracker",
				"com.elverel.core.search.IPendingItemsTrackerFactory", "", "",
				"com.elverel.domain.exceptions.PermissionDeniedException",
				"com.elverel.domain.search.IPendingItemsTracker"), 608);
		ajc$tjp_121 = factory.makeSJP("method-call", factory.makeMethodSig("11", "name",
				"com.elverel.domain.content.ContentType", "", "", "", "java.lang.String"), 609);
		ajc$tjp_122 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 610);
		ajc$tjp_123 = factory.makeSJP("method-call", factory.makeMethodSig("401", "scheduleOwnerChangeNotification",
				"com.elverel.domain.search.IPendingItemsTracker", "java.lang.String:int", "arg0:arg1", "", "void"),
				608);
		ajc$tjp_124 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"handleGeocodingMetadata",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.elverel.domain.content.workbooks.entity.Workbook:com.elverel.domain.content.publishing.WorkbookExternalFileInfo",
										"workbook:externalFileInfo", "", "void"), 613);
		// Execution descriptor for the transactional update, listing all five parameters and
		// Exception as its declared throw.
		ajc$tjp_125 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"2",
										"updateDatabaseForPublishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.Optional:java.util.List:com.vallalor.publishing.metrics.contracts.IMetric",
										"context:externalFileInfo:uploadResult:viewParamsList:metric",
										"java.lang.Exception", "com.elverel.domain.content.workbooks.IWorkbook"), 467);
		ajc$tjp_126 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getInput",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 773);
		// Through descriptor 127 the database update resolves the impersonation id again,
		// separately from the view parameter path.
		ajc$tjp_127 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getImpersonateId",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.site.ISite:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode",
				"authUser:site:workbookParams:language", "", "java.lang.Integer"), 774);
		// Descriptor 128 names the six createOrUpdateWorkbook parameters: context, existing
		// workbook, publish date, keychain, document version and impersonation id.
		ajc$tjp_128 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"createOrUpdateWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookDatabaseAction",
										"com.elverel.domain.publishing.workbook.IPublishWorkbookContext:java.util.Optional:java.util.Date:java.lang.String:java.lang.String:java.lang.Integer",
										"context:existingWorkbook:publishDateUtc:keychain:documentVersion:impersonateId",
										"", "com.elverel.domain.content.workbooks.entity.Workbook"), 778);
		// Descriptors 129 to 133 cover the flush and the deletion of the workbook's old
		// connections and embedded data sources.
		ajc$tjp_129 = factory.makeSJP("method-call", factory.makeMethodSig("401", "flush",
				"com.elverel.core.basedao.IPersistenceContextDao", "", "", "", "void"), 787);
		ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getDatasourceInfoList",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.util.List"), 353);
		ajc$tjp_130 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 792);
		ajc$tjp_131 = factory.makeSJP("method-call", factory.makeMethodSig("401", "deleteByOwner",
				"com.elverel.domain.content.dataconnections.IDataConnectionService",
				"com.elverel.domain.content.dataconnections.IDataConnection$OwnerType:java.lang.Integer",
				"arg0:arg1", "", "void"), 792);
		ajc$tjp_132 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 795);
		ajc$tjp_133 = factory.makeSJP("method-call", factory.makeMethodSig("401", "deleteEmbeddedDatasources",
				"com.elverel.domain.content.datasources.IDatasourceService", "int", "arg0", "", "void"), 795);
		// The descriptors 134 to 149 belong to createOrUpdateWorkbookAndAssociatedEntities, whose
		// woven body was rebuilt from its closures; their source lines are not known (0).
		ajc$tjp_134 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerParams", "com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "com.elverel.domain.content.projects.IContainerParams"), 0);
		// Descriptors 135 to 144 cover one pass of the embedded data source loop: ids, the
		// embedder, language, container and connection creation.
		ajc$tjp_135 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.site.ISite", "", "", "", "int"), 0);
		ajc$tjp_136 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getUserId", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 0);
		ajc$tjp_137 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId", "com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 0);
		ajc$tjp_138 = factory.makeSJP("method-call", factory.makeMethodSig("401", "createEmbeddedDatasource", "com.elverel.domain.publishing.datasource.IDatasourceEmbedder", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.projects.IContainerParams:java.lang.Integer:java.util.Date:com.elverel.nativeapi.connections.DatasourceInfo:int", "authUser:siteId:containerParams:ownerId:publishDateUtc:datasourceInfo:parentWorkbookId", "", "int"), 0);
		ajc$tjp_139 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode", "com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "com.elverel.core.localization.LanguageCode"), 0);
		ajc$tjp_140 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getCode", "com.elverel.core.localization.LanguageCode", "", "", "", "java.lang.String"), 0);
		ajc$tjp_141 = factory.makeSJP("method-call", factory.makeMethodSig("401", "addContentToContainer", "com.elverel.domain.content.projects.ILocationService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:com.elverel.domain.content.ContentParams:boolean:java.lang.String", "arg0:arg1:arg2:arg3:arg4", "com.elverel.domain.exceptions.InvalidParameterException:com.elverel.domain.exception.StorageQuotaException:com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException", "void"), 0);
		ajc$tjp_142 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId", "com.elverel.domain.content.workbooks.entity.Workbook", "", "", "", "java.lang.Integer"), 0);
		ajc$tjp_143 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.site.ISite", "", "", "", "int"), 0);
		ajc$tjp_144 = factory.makeSJP("method-call", factory.makeMethodSig("401", "createDataConnectionsForOwner", "com.elverel.domain.content.dataconnections.IDataConnectionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.dataconnections.CreateDataConnectionsForOwnerParams", "arg0:arg1", "", "java.util.List"), 0);
		// Descriptors 145 and 146 are the two metric annotations made after the loop.
		ajc$tjp_145 = factory.makeSJP("method-call", factory.makeMethodSig("401", "annotate", "com.vallalor.publishing.metrics.contracts.IMetric", "java.lang.String:java.lang.Object", "key:value", "", "com.vallalor.publishing.metrics.contracts.IMetric"), 0);
		ajc$tjp_146 = factory.makeSJP("method-call", factory.makeMethodSig("401", "annotate", "com.vallalor.publishing.metrics.contracts.IMetric", "java.lang.String:java.lang.Object", "key:value", "", "com.vallalor.publishing.metrics.contracts.IMetric"), 0);
		ajc$tjp_147 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerParams", "com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "com.elverel.domain.content.projects.IContainerParams"), 0);
		ajc$tjp_148 = factory.makeSJP("method-call", factory.makeMethodSig("2", "applyViewOptionsToWorkbook", "com.elverel.domain.publishing.workbook.PublishWorkbookAction", "com.elverel.domain.content.projects.IContainerParams:com.elverel.domain.content.workbooks.IWorkbook:java.util.Optional:java.util.List:com.elverel.domain.user.IAuthenticatedUser", "containerParams:updatedWorkbook:existingWorkbook:dataConnections:authenticatedUser", "com.elverel.domain.exception.MissingDataException:com.elverel.domain.publicservice.viewoption.NoRightToEditViewOptionException", "void"), 0);
		// Execution descriptor for createOrUpdateWorkbookAndAssociatedEntities; the wrapper method
		// builds its join point from it.
		ajc$tjp_149 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createOrUpdateWorkbookAndAssociatedEntities", "com.elverel.domain.publishing.workbook.PublishWorkbookAction", "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:java.lang.String:java.util.List:com.elverel.domain.site.ISite:java.util.Optional:java.util.Date:java.lang.String:com.elverel.core.localization.LanguageCode", "metric:authenticatedUser:publishWorkbookContext:sheetVersion:datasourceList:site:updateWorkbook:publishDateUTC:computedSheetValue:languageCode", "java.lang.Exception", "com.elverel.domain.content.workbooks.entity.Workbook"), 0);
		ajc$tjp_14 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLocalDataInfo",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.nativeapi.connections.LocalDataInfo"), 354);
		ajc$tjp_15 = factory.makeSJP(
				"method-call",
				factory.makeMethodSig("401", "getCalculateChecksum",
						"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
						"java.lang.Boolean"), 356);
		// Descriptors 16 to 18 describe the choice between the two storing paths and the two paths
		// themselves.
		ajc$tjp_16 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"mustUploadExternalFilesForPublishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.content.publishing.WorkbookExternalFileInfo",
										"metric:workbookParams:externalFileInfo", "", "boolean"), 358);
		ajc$tjp_17 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"publishWorkbookWithExternalFiles",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.List",
										"metric:context:externalFileInfo:viewParamsList", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 359);
		ajc$tjp_18 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"2",
										"publishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.List",
										"metric:context:workbookExtractInfo:viewParamsList", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 360);
		ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId",
				"com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "int"), 362);
		// Execution descriptor for validate, with Exception as its declared throw.
		ajc$tjp_2 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"1",
										"validate",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishWorkbookContext",
										"metric:context", "java.lang.Exception", "void"), 260);
		ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getWorkbook",
				"com.elverel.domain.content.workbooks.IWorkbookService",
				"com.elverel.domain.user.IAuthenticatedUser:int", "arg0:arg1", "",
				"com.elverel.domain.content.workbooks.IWorkbook"), 362);
		ajc$tjp_21 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"create",
										"com.elverel.domain.publishing.workbook.commands.background_jobs.PublishingBackgroundJobsFactory",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.workbooks.IWorkbook",
										"metric:publishWorkbookContext:workbook", "", "void"), 368);
		ajc$tjp_22 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.site.ISite"), 370);
		ajc$tjp_23 = factory.makeSJP(
				"method-call",
				factory.makeMethodSig("0", "deleteDraftIfWorkbookUpdated",
						"com.elverel.domain.publishing.workbook.ProcessWorkbookDraftActivity",
						"com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.site.ISite",
						"createdWorkbook:user:site", "", "void"), 370);
		ajc$tjp_24 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"sendEvent",
										"com.elverel.domain.publishing.workbook.WorkbookSuccessfullyPublishedEventEmitter",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.workbooks.IWorkbook",
										"metric:context:workbook", "", "void"), 374);
		// Execution descriptor for executePublishWorkbook, used by its wrapper.
		ajc$tjp_25 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"1",
										"executePublishWorkbook",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext",
										"metric:context", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 344);
		ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getOrComputeViewParams",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "context", "", "java.util.List"),
				398);
		ajc$tjp_27 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getInput",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 424);
		ajc$tjp_28 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.site.ISite"), 425);
		ajc$tjp_29 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId",
				"com.elverel.domain.site.ISite", "", "", "", "int"), 430);
		ajc$tjp_3 = factory.makeSJP(
				"method-call",
				factory.makeMethodSig("1", "getPostProcessingContext",
						"com.elverel.domain.publishing.workbook.PublishWorkbookContext", "", "", "",
						"com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext"), 294);
		ajc$tjp_30 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setSiteId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.Integer", "siteId", "", "void"),
				430);
		ajc$tjp_31 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setRepositoryUrl",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.String", "repositoryUrl", "",
				"void"), 431);
		ajc$tjp_32 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 432);
		ajc$tjp_33 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setName",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.String", "name", "", "void"), 432);
		ajc$tjp_34 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isDisplayTabs",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "boolean"), 433);
		ajc$tjp_35 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDisplayTabs",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.Boolean", "displayTabs", "", "void"),
				433);
		ajc$tjp_36 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isPublishedAllSheets",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "boolean"), 434);
		ajc$tjp_37 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setPublishedAllSheets",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.Boolean", "publishedAllSheets", "",
				"void"), 434);
		ajc$tjp_38 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPublishingKeychain",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain"), 436);
		ajc$tjp_39 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychain",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "", "java.lang.String"), 436);
		ajc$tjp_4 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"handleExecute",
										"com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler$IExecutionRunnable:com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext",
										"metric:runnable:postProcessingContext", "java.lang.Exception",
										"java.lang.Object"), 291);
		ajc$tjp_40 = factory.makeSJP("method-call", factory.makeMethodSig("401", "encryptAttribute",
				"com.elverel.core.encryption.IEncryptedAttributesService", "java.lang.String", "arg0", "",
				"com.elverel.domain.user.auth.EncryptedAttribute"), 435);
		ajc$tjp_41 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setEmbeddedAndAssetKey",
				"com.elverel.domain.content.workbooks.entity.Workbook",
				"com.elverel.domain.user.auth.EncryptedAttribute", "embedded", "", "void"), 435);
		ajc$tjp_42 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.user.IAuthenticatedUser"), 438);
		ajc$tjp_43 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 439);
		ajc$tjp_44 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getImpersonateId",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.site.ISite:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode",
				"authUser:site:workbookParams:language", "", "java.lang.Integer"), 438);
		ajc$tjp_45 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setThumbUserId",
				"com.elverel.domain.content.workbooks.entity.Workbook", "java.lang.Integer", "thumbUserId", "", "void"),
				440);
		ajc$tjp_46 = factory.makeSJP("method-call", factory.makeMethodSig("1", "computeViewParams",
				"com.elverel.domain.publishing.workbook.PublishWorkbookViewParamsComputer",
				"com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.publishing.workbook.IPublishWorkbookContext",
				"workbook:context", "", "java.util.List"), 443);
		ajc$tjp_47 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPostProcessingContext",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext"), 446);
		ajc$tjp_48 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createDeleteTaskForTemporaryThumbnails",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction", "java.util.List", "viewParamsList", "",
				"com.elverel.domain.publishing.shared.DeleteFileTask"), 446);
		ajc$tjp_49 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"401",
										"doAlways",
										"com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext",
										"java.lang.Runnable", "arg0", "", "void"), 446);
		// Execution descriptor for execute.
		ajc$tjp_5 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"1",
										"execute",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishWorkbookContext",
										"metric:context", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 291);
		ajc$tjp_50 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 449);
		ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getThumbnailCreationStrategy",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy"), 450);
		ajc$tjp_52 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"verifyViewParameters",
										"com.elverel.domain.publishing.workbook.ValidateWorkbookActivity",
										"java.util.List:com.elverel.core.localization.LanguageCode:com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy",
										"viewParamsList:language:thumbnailStrategy", "", "void"), 449);
		// Execution descriptor for computeViewParams, used by its wrapper.
		ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "computeViewParams",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "context", "", "java.util.List"),
				424);
		ajc$tjp_54 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.site.ISite"), 467);
		ajc$tjp_55 = factory.makeSJP("method-call", factory.makeMethodSig("401", "deferConstraints",
				"com.elverel.core.basedao.IPersistenceContextDao", "", "", "", "void"), 474);
		ajc$tjp_56 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getInput",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 476);
		ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.user.IAuthenticatedUser"), 477);
		ajc$tjp_58 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 478);
		ajc$tjp_59 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerParams",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.content.projects.IContainerParams"), 479);
		ajc$tjp_6 = factory
				.makeSJP(
						"method-execution",
						factory
								.makeMethodSig(
										"2",
										"publishWorkbookWithExternalFiles",
										"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
										"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.List",
										"metric:context:externalFileInfo:viewParamsList", "java.lang.Exception",
										"com.elverel.domain.content.workbooks.IWorkbook"), 304);
		ajc$tjp_60 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerParams",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.content.projects.IContainerParams"), 483);
		ajc$tjp_61 = factory.makeSJP("method-call", factory.makeMethodSig("401", "isContainerProject",
				"com.elverel.domain.content.projects.IContainerParams", "", "", "", "boolean"), 483);
		ajc$tjp_62 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId",
				"com.elverel.domain.site.ISite", "", "", "", "int"), 486);
		ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getNumericalContainerId",
				"com.elverel.domain.content.projects.IContainerParams", "", "", "", "int"), 487);
		// Descriptor 64 describes the non-blocking lock call with site id, container id and name.
		ajc$tjp_64 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"401",
										"lockOnWorkbookWithoutBlocking",
										"com.elverel.core.lock.ILockService",
										"int:int:java.lang.String",
										"arg0:arg1:arg2", "", "void"), 485);
		ajc$tjp_65 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "",
				"com.elverel.domain.content.publishing.Metrics"), 492);
		ajc$tjp_66 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 493);
		// The parameter type "[Ljava.lang.Object;" is the JVM name of Object[], matching the
		// varargs message arguments of the exception builder.
		ajc$tjp_67 = factory.makeSJP("method-call", factory.makeMethodSig("81",
				"buildPublishingConcurrentUpdateException", "com.elverel.domain.content.publishing.PublishingExceptionFactory",
				"com.elverel.domain.content.publishing.PublishingErrorCode:com.elverel.domain.content.publishing.Metrics:com.elverel.core.localization.LanguageCode:[Ljava.lang.Object;",
				"code:metrics:language:args", "",
				"com.elverel.domain.exception.PublishingConcurrentUpdateException"), 490);
		ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 501);
		ajc$tjp_69 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"401",
										"findWorkbookByContainerParamsAndName",
										"com.elverel.domain.content.workbooks.IWorkbookService",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:java.lang.String",
										"arg0:arg1:arg2", "", "com.elverel.domain.content.workbooks.IWorkbook"),
						498);
		ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "publishWorkbook",
				"com.elverel.domain.publishing.workbook.PublishWorkbookAction",
				"com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContext:com.elverel.domain.content.publishing.WorkbookExternalFileInfo:java.util.List",
				"metric:context:workbookExtractInfo:viewParamsList", "java.lang.Exception",
				"com.elverel.domain.content.workbooks.IWorkbook"), 331);
		ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.user.IAuthenticatedUser"), 503);
		ajc$tjp_71 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerParams",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.content.projects.IContainerParams"), 504);
		ajc$tjp_72 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"checksForWorkbook",
										"com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.shared.IPublishingValidationExistingContext:java.util.Optional:com.elverel.domain.content.projects.IContainerParams",
										"authenticatedUser:context:workbook:containerParams", "", "void"), 503);
		ajc$tjp_73 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "",
				"com.elverel.domain.content.publishing.Metrics"), 508);
		ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 509);
		// Descriptor 75 describes a static call, which is why its join point is built with a null
		// target.
		ajc$tjp_75 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"9",
										"verifyNoActiveExtractCreationJob",
										"com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker",
										"com.elverel.domain.content.publishing.Metrics:java.util.Optional:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.publishing.PublishingExceptionFactory",
										"metrics:existingContent:languageCode:publishingExceptionFactory",
										"com.elverel.domain.exception.PublishingException", "void"), 508);
		ajc$tjp_76 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSiteId",
				"com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 513);
		ajc$tjp_77 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPublishingKeychain",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain"), 513);
		ajc$tjp_78 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychainData",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "",
				"com.elverel.domain.content.publishing.KeychainData"), 513);
		ajc$tjp_79 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLocale",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LocaleCode"), 514);
		ajc$tjp_8 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getInput",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 344);
		ajc$tjp_80 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLocale",
				"com.elverel.core.localization.LocaleCode", "", "", "", "java.util.Locale"), 514);
		// Descriptors 81 to 97 describe the keychain steps made before the workbook is created, in
		// the order the update body runs them.
		ajc$tjp_81 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"processManagedKeychain",
										"com.elverel.domain.publishing.shared.PublishingHelperService",
										"int:com.elverel.domain.content.publishing.KeychainData:java.util.Locale:com.vallalor.publishing.metrics.contracts.IMetric",
										"siteId:keychainData:locale:metric", "java.lang.Exception", "void"), 512);
		ajc$tjp_82 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getDatasourceInfoList",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.util.List"), 521);
		ajc$tjp_83 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getLocalWebdataconnectors",
				"com.elverel.domain.publishing.shared.PublishingHelperService", "java.util.List", "dcInfoList", "",
				"java.util.Set"), 520);
		ajc$tjp_84 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getExistingWorkbook",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"java.util.Optional"), 524);
		ajc$tjp_85 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getExistingWorkbook",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"java.util.Optional"), 525);
		ajc$tjp_86 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId",
				"com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "int"), 525);
		ajc$tjp_87 = factory.makeSJP("method-call", factory.makeMethodSig("1", "removeKeychainEntryUsage",
				"com.elverel.domain.publishing.shared.PublishingHelperService",
				"int:com.elverel.domain.keychain.IKeychainService$ResourceType", "resourceId:resourceType", "", "void"),
				525);
		ajc$tjp_88 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPublishingKeychain",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain"), 531);
		ajc$tjp_89 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychainData",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "",
				"com.elverel.domain.content.publishing.KeychainData"), 531);
		ajc$tjp_9 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.user.IAuthenticatedUser"), 345);
		ajc$tjp_90 = factory
				.makeSJP(
						"method-call",
						factory
								.makeMethodSig(
										"1",
										"processAndAddSavedCredentials",
										"com.elverel.domain.publishing.shared.PublishingHelperService",
										"com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.publishing.KeychainData:com.vallalor.publishing.metrics.contracts.IMetric",
										"user:keychainData:metric", "java.lang.Exception", "void"), 530);
		ajc$tjp_91 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isDiscardKeychain",
				"com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "boolean"), 534);
		ajc$tjp_92 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getPublishingKeychain",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain"), 534);
		ajc$tjp_93 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychain",
				"com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "", "java.lang.String"), 534);
		ajc$tjp_94 = factory.makeSJP("method-call", factory.makeMethodSig("1", "deletePasswords",
				"com.elverel.domain.publishing.shared.PublishingHelperService", "boolean:java.lang.String",
				"deleteAll:keychain", "", "java.lang.String"), 533);
		ajc$tjp_95 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getWorkbookVersion",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.lang.String"), 538);
		ajc$tjp_96 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getDatasourceInfoList",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.util.List"), 539);
		ajc$tjp_97 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLanguageCode",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "",
				"com.elverel.core.localization.LanguageCode"), 541);
		ajc$tjp_98 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getUser",
				"com.elverel.domain.user.IAuthenticatedUser", "", "", "", "com.elverel.domain.user.IUser"), 558);
		ajc$tjp_99 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getCalculateChecksum",
				"com.elverel.domain.publishing.workbook.IPublishWorkbookContext", "", "", "", "java.lang.Boolean"), 560);
	}

	// Rethrows any throwable without declaring it as a checked exception.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// Lets a checked Throwable leave a method that does not declare it. The cast to T is
		// unchecked and erased, so the original exception is thrown unchanged and never wrapped.
		// The RuntimeException return type exists only so callers can write throw rethrow$(e) and
		// the compiler sees the branch end; the method never returns.
		throw (T) thrown;
	}

    /**
     * Body of publishWorkbookWithExternalFiles, run inside the instrumentation aspect: the
     * workbook's external files (extracts, geocoding data) are taken out of the workbook file and
     * stored first, then the database is updated with the upload result. What is uploaded is
     * cleaned up again if the update fails. No workgroup session of the client is passed on (the
     * workbook request carries none).
     */
    static final IWorkbook publishWorkbookWithExternalFiles_aroundBody12(PublishWorkbookAction ajc$this, IMetric metrics,
            IPublishWorkbookContext context, WorkbookExternalFileInfo externalFileInfo, List viewParams, JoinPoint point) {
        // The helper is closed on every exit. setOperationSucceeded is reached only when both the
        // upload and the update returned, so any throw before it closes the helper unmarked.
        try (CleanupOnFailureHelper cleanupHelper = new CleanupOnFailureHelper()) {
            PublishWorkbookParams params = context.getInput();
            // The upload runs as a named step of the metric. The lambda passes the helper along,
            // so the upload can register with it what it created.
            IReducedResourcePublishingService.IUploadResult uploadResult = metrics.run(
                    "IReducedResourcePublishingService.uploadExternalFiles",
                    () -> ajc$this.m_reducedResourcePublishingService.uploadExternalFiles(IPublishedResource.Type.Workbook,
                            params.getWorkbookName(), params.getTwbPath(), context.getAuthenticatedUser().getUser(), null,
                            cleanupHelper));
            // A null upload result becomes an empty Optional, the same value the plain storing
            // path passes.
            IWorkbook workbook = ajc$this.updateDatabaseForPublishWorkbook(context, externalFileInfo,
                    Optional.ofNullable(uploadResult), viewParams, metrics);
            cleanupHelper.setOperationSucceeded();
            return workbook;
        } catch (Throwable thrown) {
            // Also catches what close throws, and rethrows it unchanged.
            throw rethrow$(thrown);
        }
    }

    /**
     * Body of publishWorkbook, run inside the instrumentation aspect: the workbook is stored as it
     * is, so there is no upload result.
     */
    static final IWorkbook publishWorkbook_aroundBody14(PublishWorkbookAction ajc$this, IMetric metrics,
            IPublishWorkbookContext context, WorkbookExternalFileInfo externalFileInfo, List viewParams, JoinPoint point) {
        try {
            // Runs the same transactional update as the external-files path, with an empty upload
            // result.
            return ajc$this.updateDatabaseForPublishWorkbook(context, externalFileInfo, Optional.empty(), viewParams, metrics);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * This and the following short bodies each make exactly the single call in their name on the
     * objects passed in. Their instance and join point parameters are not used, so any behaviour
     * added around them comes from the aspect.
     */
    static final PublishWorkbookParams getInput_aroundBody16(PublishWorkbookAction self, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return context.getInput();
    }

    static final IAuthenticatedUser getAuthenticatedUser_aroundBody18(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getAuthenticatedUser();
    }

    static final String getWorkbookName_aroundBody20(PublishWorkbookAction self, PublishWorkbookParams params,
            JoinPoint joinPoint) {
        return params.getWorkbookName();
    }

    static final List getOrComputeViewParams_aroundBody22(PublishWorkbookAction self, PublishWorkbookAction target,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return target.getOrComputeViewParams(context);
    }

    static final IMetric annotate_aroundBody24(PublishWorkbookAction self, IMetric metric, String key, Object value,
            JoinPoint joinPoint) {
        return metric.annotate(key, value);
    }

    static final List getDatasourceInfoList_aroundBody26(PublishWorkbookAction self, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return context.getDatasourceInfoList();
    }

    static final LocalDataInfo getLocalDataInfo_aroundBody28(PublishWorkbookAction self, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return context.getLocalDataInfo();
    }

    static final Boolean getCalculateChecksum_aroundBody30(PublishWorkbookAction self, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return context.getCalculateChecksum();
    }

    static final boolean mustUploadExternalFilesForPublishWorkbook_aroundBody32(PublishWorkbookAction self,
            PublishWorkbookAction target, IMetric metric, PublishWorkbookParams params, WorkbookExternalFileInfo info,
            JoinPoint joinPoint) {
        return target.mustUploadExternalFilesForPublishWorkbook(metric, params, info);
    }

    /**
     * Calls the instrumented wrapper, so this step is seen both by the monitoring aspect as a
     * sub-call and by the instrumentation aspect.
     */
    static final IWorkbook publishWorkbookWithExternalFiles_aroundBody34(PublishWorkbookAction self,
            PublishWorkbookAction target, IMetric metric, IPublishWorkbookContext context, WorkbookExternalFileInfo info,
            List viewParams, JoinPoint joinPoint) {
        try {
            return target.publishWorkbookWithExternalFiles(metric, context, info, viewParams);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final IWorkbook publishWorkbook_aroundBody36(PublishWorkbookAction self, PublishWorkbookAction target,
            IMetric metric, IPublishWorkbookContext context, WorkbookExternalFileInfo info, List viewParams,
            JoinPoint joinPoint) {
        try {
            return target.publishWorkbook(metric, context, info, viewParams);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The id is read from the workbook returned by the storing path.
     */
    static final int getId_aroundBody38(PublishWorkbookAction self, IWorkbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    /**
     * Reloads the workbook as the publishing user sees it; this reloaded object is what the
     * remaining steps and the caller receive.
     */
    static final IWorkbook getWorkbook_aroundBody40(PublishWorkbookAction self, IWorkbookService service,
            IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        return service.getWorkbook(user, workbookId);
    }

    static final void create_aroundBody42(PublishWorkbookAction self, PublishingBackgroundJobsFactory factory,
            IMetric metric, IPublishWorkbookContext context, IWorkbook workbook, JoinPoint joinPoint) {
        factory.create(metric, context, workbook);
    }

    static final ISite getSite_aroundBody44(PublishWorkbookAction self, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return context.getSite();
    }

    static final void deleteDraftIfWorkbookUpdated_aroundBody46(PublishWorkbookAction self,
            ProcessWorkbookDraftActivity activity, IWorkbook workbook, IAuthenticatedUser user, ISite site,
            JoinPoint joinPoint) {
        activity.deleteDraftIfWorkbookUpdated(workbook, user, site);
    }

    static final void sendEvent_aroundBody48(PublishWorkbookAction self, WorkbookSuccessfullyPublishedEventEmitter emitter,
            IMetric metric, IPublishWorkbookContext context, IWorkbook workbook, JoinPoint joinPoint) {
        emitter.sendEvent(metric, context, workbook);
    }

    /**
     * Around body of executePublishWorkbook, run through the monitoring aspect: computes the view
     * parameters, stores the workbook (uploading its external files first when repository storage
     * wants a reduced copy), reloads it for the publisher, creates its background jobs, drops a
     * draft the publish replaces and sends the published event. The calls and their order are
     * those of the closures 17 to 49.
     */
    static final IWorkbook executePublishWorkbook_aroundBody50(PublishWorkbookAction ajc$this, IMetric metric,
            IPublishWorkbookContext context, JoinPoint point) {
        // Every step below is a monitored sub-call: a closure holding this instance, its arguments
        // and a join point built from the matching descriptor is run by
        // instrumentSubCallsWithinAnnotatedMethod.
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        PublishWorkbookParams params = (PublishWorkbookParams) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure17(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_8, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        IAuthenticatedUser user = (IAuthenticatedUser) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure19(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_9, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        // Logs the request's workbook name before any work is done.
        ajc$this.m_logger.info("Publishing workbook: {}", (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure21(new Object[] { ajc$this, params, Factory.makeJP(ajc$tjp_10, ajc$this, params) }).linkClosureAndJoinPoint(4112)));
        // Either freshly computed view parameters or those sent with the request, depending on the
        // request and the thumbnail settings.
        List viewParamsList = (List) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure23(new Object[] { ajc$this, ajc$this, context, Factory.makeJP(ajc$tjp_11, ajc$this, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        String viewsCountKey = "views_count";
        // Recorded under views_count; for example, five view parameter entries annotate 5.
        Object viewsCount = Integer.valueOf(viewParamsList.size());
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure25(new Object[] { ajc$this, metric, viewsCountKey, viewsCount, Factory.makeJP(ajc$tjp_12, ajc$this, metric, viewsCountKey, viewsCount) }).linkClosureAndJoinPoint(4112));
        // The data source list and local data info feed WorkbookExternalFileInfo below.
        List datasourceInfoList = (List) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure27(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_13, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        LocalDataInfo localDataInfo = (LocalDataInfo) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure29(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_14, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        // Fetched as a Boolean. Only TRUE enables checksums below, so null counts as false.
        Boolean calculateChecksum = (Boolean) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure31(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_15, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        WorkbookExternalFileInfo externalFileInfo = new WorkbookExternalFileInfo(datasourceInfoList, localDataInfo,
                ajc$this.m_workbookFileStoringHandler, params, Boolean.TRUE.equals(calculateChecksum));
        // The decision is unboxed from the aspect's result. True takes the external-files path and
        // false stores the workbook as it is; both run the same transactional update.
        IWorkbook workbook = Conversions.booleanValue(aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure33(new Object[] { ajc$this, ajc$this, metric, params, externalFileInfo, Factory.makeJP(ajc$tjp_16, ajc$this, ajc$this, new Object[] { metric, params, externalFileInfo }) }).linkClosureAndJoinPoint(4112)))
                ? (IWorkbook) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure35(new Object[] { ajc$this, ajc$this, metric, context, externalFileInfo, viewParamsList, Factory.makeJP(ajc$tjp_17, ajc$this, ajc$this, new Object[] { metric, context, externalFileInfo, viewParamsList }) }).linkClosureAndJoinPoint(4112))
                : (IWorkbook) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure37(new Object[] { ajc$this, ajc$this, metric, context, externalFileInfo, viewParamsList, Factory.makeJP(ajc$tjp_18, ajc$this, ajc$this, new Object[] { metric, context, externalFileInfo, viewParamsList }) }).linkClosureAndJoinPoint(4112));
        int workbookId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure39(new Object[] { ajc$this, workbook, Factory.makeJP(ajc$tjp_19, ajc$this, workbook) }).linkClosureAndJoinPoint(4112)));
        IWorkbookService workbookService = ajc$this.m_workbookService;
        // Reloaded after the storing path has returned, using the id it produced.
        IWorkbook createdWorkbook = (IWorkbook) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure41(new Object[] { ajc$this, workbookService, user, Conversions.intObject(workbookId), Factory.makeJP(ajc$tjp_20, ajc$this, workbookService, user, Conversions.intObject(workbookId)) }).linkClosureAndJoinPoint(4112));
        PublishingBackgroundJobsFactory backgroundJobFactory = ajc$this.m_backgroundJobFactory;
        // Background jobs, draft deletion and the event all receive the reloaded workbook, in that
        // order; a failure in one step skips the steps after it.
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure43(new Object[] { ajc$this, backgroundJobFactory, metric, context, createdWorkbook, Factory.makeJP(ajc$tjp_21, ajc$this, backgroundJobFactory, new Object[] { metric, context, createdWorkbook }) }).linkClosureAndJoinPoint(4112));
        ProcessWorkbookDraftActivity draftActivity = ajc$this.m_processWorkbookDraftActivity;
        // The site is read from the context just before the draft step that needs it.
        ISite site = (ISite) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure45(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_22, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure47(new Object[] { ajc$this, draftActivity, createdWorkbook, user, site, Factory.makeJP(ajc$tjp_23, ajc$this, draftActivity, new Object[] { createdWorkbook, user, site }) }).linkClosureAndJoinPoint(4112));
        WorkbookSuccessfullyPublishedEventEmitter emitter = ajc$this.m_publishedEventEmitter;
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure49(new Object[] { ajc$this, emitter, metric, context, createdWorkbook, Factory.makeJP(ajc$tjp_24, ajc$this, emitter, new Object[] { metric, context, createdWorkbook }) }).linkClosureAndJoinPoint(4112));
        // The caller gets the reloaded workbook, not the object the storing path returned.
        return createdWorkbook;
    }

    /**
     * Around body of computeViewParams, run through the monitoring aspect. A workbook that is never
     * stored is filled from the request so the views can be rendered, then the view parameters are
     * computed, their temporary thumbnails are scheduled for deletion and the views are verified.
     * The calls and their order are those of the closures 55 to 105. The repository URL this
     * throwaway workbook carries is not known; a random one is used, since it is never stored.
     */
    static final List computeViewParams_aroundBody106(PublishWorkbookAction ajc$this, IPublishWorkbookContext context,
            JoinPoint point) {
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        PublishWorkbookParams params = (PublishWorkbookParams) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure55(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_27, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        ISite site = (ISite) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure57(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_28, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        // A transient entity used only to compute view parameters; nothing here stores it.
        Workbook workbook = new Workbook();
        // The site id is boxed into an Integer to match the entity's setter.
        Integer siteId = (Integer) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure59(new Object[] { ajc$this, site, Factory.makeJP(ajc$tjp_29, ajc$this, site) }).linkClosureAndJoinPoint(4112));
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure61(new Object[] { ajc$this, workbook, siteId, Factory.makeJP(ajc$tjp_30, ajc$this, workbook, siteId) }).linkClosureAndJoinPoint(4112));
        // A fresh random value on each call, so no two computations share a repository URL.
        String repositoryUrl = UUID.randomUUID().toString();
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure63(new Object[] { ajc$this, workbook, repositoryUrl, Factory.makeJP(ajc$tjp_31, ajc$this, workbook, repositoryUrl) }).linkClosureAndJoinPoint(4112));
        // Name, tab display and published-all-sheets come from the request, so the views are
        // rendered as they will be published.
        String workbookName = (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure65(new Object[] { ajc$this, params, Factory.makeJP(ajc$tjp_32, ajc$this, params) }).linkClosureAndJoinPoint(4112));
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure67(new Object[] { ajc$this, workbook, workbookName, Factory.makeJP(ajc$tjp_33, ajc$this, workbook, workbookName) }).linkClosureAndJoinPoint(4112));
        Boolean displayTabs = (Boolean) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure69(new Object[] { ajc$this, params, Factory.makeJP(ajc$tjp_34, ajc$this, params) }).linkClosureAndJoinPoint(4112));
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure71(new Object[] { ajc$this, workbook, displayTabs, Factory.makeJP(ajc$tjp_35, ajc$this, workbook, displayTabs) }).linkClosureAndJoinPoint(4112));
        Boolean publishedAllSheets = (Boolean) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure73(new Object[] { ajc$this, params, Factory.makeJP(ajc$tjp_36, ajc$this, params) }).linkClosureAndJoinPoint(4112));
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure75(new Object[] { ajc$this, workbook, publishedAllSheets, Factory.makeJP(ajc$tjp_37, ajc$this, workbook, publishedAllSheets) }).linkClosureAndJoinPoint(4112));
        // The request keychain is encrypted onto the throwaway workbook so that rendering reaches
        // the data the same way the stored workbook will.
        IPublishingKeychain keychain = (IPublishingKeychain) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure77(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_38, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        String keychainValue = (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure79(new Object[] { ajc$this, keychain, Factory.makeJP(ajc$tjp_39, ajc$this, keychain) }).linkClosureAndJoinPoint(4112));
        IEncryptedAttributesService encryptedAttributesService = ajc$this.m_encryptedAttributesService;
        EncryptedAttribute attribute = (EncryptedAttribute) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure81(new Object[] { ajc$this, encryptedAttributesService, keychainValue, Factory.makeJP(ajc$tjp_40, ajc$this, encryptedAttributesService, keychainValue) }).linkClosureAndJoinPoint(4112));
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure83(new Object[] { ajc$this, workbook, attribute, Factory.makeJP(ajc$tjp_41, ajc$this, workbook, attribute) }).linkClosureAndJoinPoint(4112));
        IAuthenticatedUser user = (IAuthenticatedUser) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure85(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_42, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        LanguageCode languageCode = (LanguageCode) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure87(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_43, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        // Impersonation is resolved here too and set as the thumbnail user. An unknown
        // impersonation user or group therefore fails the publish at this point, with the errors
        // of getImpersonateId.
        Integer impersonateId = (Integer) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure89(new Object[] { ajc$this, ajc$this, user, site, params, languageCode, Factory.makeJP(ajc$tjp_44, ajc$this, ajc$this, new Object[] { user, site, params, languageCode }) }).linkClosureAndJoinPoint(4112));
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure91(new Object[] { ajc$this, workbook, impersonateId, Factory.makeJP(ajc$tjp_45, ajc$this, workbook, impersonateId) }).linkClosureAndJoinPoint(4112));
        PublishWorkbookViewParamsComputer viewParamsBuilder = ajc$this.m_viewParamsBuilder;
        // The entity is wrapped in the domain workbook type that the view parameter computer
        // accepts.
        IWorkbook renderedWorkbook = new com.elverel.domain.content.workbooks.Workbook(workbook);
        List viewParams = (List) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure93(new Object[] { ajc$this, viewParamsBuilder, renderedWorkbook, context, Factory.makeJP(ajc$tjp_46, ajc$this, viewParamsBuilder, renderedWorkbook, context) }).linkClosureAndJoinPoint(4112));
        IPublishingPostProcessingContext postProcessingContext = (IPublishingPostProcessingContext) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure95(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_47, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        DeleteFileTask deleteTask = (DeleteFileTask) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure97(new Object[] { ajc$this, ajc$this, viewParams, Factory.makeJP(ajc$tjp_48, ajc$this, ajc$this, viewParams) }).linkClosureAndJoinPoint(4112));
        // Registered on the always-run list only after computation succeeds; if computation
        // throws, no thumbnail deletion is registered here.
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure99(new Object[] { ajc$this, postProcessingContext, deleteTask, Factory.makeJP(ajc$tjp_49, ajc$this, postProcessingContext, deleteTask) }).linkClosureAndJoinPoint(4112));
        LanguageCode verifyLanguage = (LanguageCode) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure101(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_50, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        ThumbnailCreationStrategy strategy = (ThumbnailCreationStrategy) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure103(new Object[] { ajc$this, context, Factory.makeJP(ajc$tjp_51, ajc$this, context) }).linkClosureAndJoinPoint(4112));
        ValidateWorkbookActivity validateWorkbookActivity = ajc$this.m_validateWorkbookActivity;
        // Verification runs after the deletion task is registered, so a failed verification still
        // leaves the thumbnails scheduled for deletion.
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishWorkbookAction$AjcClosure105(new Object[] { ajc$this, validateWorkbookActivity, viewParams, verifyLanguage, strategy, Factory.makeJP(ajc$tjp_52, ajc$this, validateWorkbookActivity, new Object[] { viewParams, verifyLanguage, strategy }) }).linkClosureAndJoinPoint(4112));
        // The list returned is the one that was just verified.
        return viewParams;
    }

    /**
     * This and the bodies up to verifyViewParameters each make only the call in their name, for
     * the view parameter steps.
     */
    static final PublishWorkbookParams getInput_aroundBody54(PublishWorkbookAction self, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return context.getInput();
    }

    static final ISite getSite_aroundBody56(PublishWorkbookAction self, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return context.getSite();
    }

    static final int getId_aroundBody58(PublishWorkbookAction self, ISite site, JoinPoint joinPoint) {
        return site.getId();
    }

    static final void setSiteId_aroundBody60(PublishWorkbookAction self, Workbook workbook, Integer siteId,
            JoinPoint joinPoint) {
        workbook.setSiteId(siteId);
    }

    static final void setRepositoryUrl_aroundBody62(PublishWorkbookAction self, Workbook workbook,
            String repositoryUrl, JoinPoint joinPoint) {
        workbook.setRepositoryUrl(repositoryUrl);
    }

    static final String getWorkbookName_aroundBody64(PublishWorkbookAction self, PublishWorkbookParams params,
            JoinPoint joinPoint) {
        return params.getWorkbookName();
    }

    static final void setName_aroundBody66(PublishWorkbookAction self, Workbook workbook, String name,
            JoinPoint joinPoint) {
        workbook.setName(name);
    }

    static final boolean isDisplayTabs_aroundBody68(PublishWorkbookAction self, PublishWorkbookParams params,
            JoinPoint joinPoint) {
        return params.isDisplayTabs();
    }

    static final void setDisplayTabs_aroundBody70(PublishWorkbookAction self, Workbook workbook,
            Boolean displayTabs, JoinPoint joinPoint) {
        workbook.setDisplayTabs(displayTabs);
    }

    static final boolean isPublishedAllSheets_aroundBody72(PublishWorkbookAction self, PublishWorkbookParams params,
            JoinPoint joinPoint) {
        return params.isPublishedAllSheets();
    }

    static final void setPublishedAllSheets_aroundBody74(PublishWorkbookAction self, Workbook workbook,
            Boolean publishedAllSheets, JoinPoint joinPoint) {
        workbook.setPublishedAllSheets(publishedAllSheets);
    }

    static final IPublishingKeychain getPublishingKeychain_aroundBody76(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getPublishingKeychain();
    }

    static final String getKeychain_aroundBody78(PublishWorkbookAction self, IPublishingKeychain keychain,
            JoinPoint joinPoint) {
        return keychain.getKeychain();
    }

    static final EncryptedAttribute encryptAttribute_aroundBody80(PublishWorkbookAction self,
            IEncryptedAttributesService service, String value, JoinPoint joinPoint) {
        // Encrypts the request keychain for the throwaway workbook.
        return service.encryptAttribute(value);
    }

    static final void setEmbeddedAndAssetKey_aroundBody82(PublishWorkbookAction self, Workbook workbook,
            EncryptedAttribute attribute, JoinPoint joinPoint) {
        workbook.setEmbeddedAndAssetKey(attribute);
    }

    static final IAuthenticatedUser getAuthenticatedUser_aroundBody84(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getAuthenticatedUser();
    }

    static final LanguageCode getLanguageCode_aroundBody86(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    static final Integer getImpersonateId_aroundBody88(PublishWorkbookAction self, PublishWorkbookAction target,
            IAuthenticatedUser user, ISite site, PublishWorkbookParams params, LanguageCode languageCode,
            JoinPoint joinPoint) {
        // Goes through getImpersonateId, so its lookups and exceptions apply unchanged.
        return target.getImpersonateId(user, site, params, languageCode);
    }

    static final void setThumbUserId_aroundBody90(PublishWorkbookAction self, Workbook workbook,
            Integer thumbUserId, JoinPoint joinPoint) {
        workbook.setThumbUserId(thumbUserId);
    }

    static final List computeViewParams_aroundBody92(PublishWorkbookAction self,
            PublishWorkbookViewParamsComputer computer, IWorkbook workbook, IPublishWorkbookContext context,
            JoinPoint joinPoint) {
        return computer.computeViewParams(workbook, context);
    }

    static final IPublishingPostProcessingContext getPostProcessingContext_aroundBody94(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getPostProcessingContext();
    }

    static final DeleteFileTask createDeleteTaskForTemporaryThumbnails_aroundBody96(PublishWorkbookAction self,
            PublishWorkbookAction target, List viewParamsList, JoinPoint joinPoint) {
        return target.createDeleteTaskForTemporaryThumbnails(viewParamsList);
    }

    static final void doAlways_aroundBody98(PublishWorkbookAction self, IPublishingPostProcessingContext context,
            Runnable runnable, JoinPoint joinPoint) {
        // Adds the task to the context's always-run list.
        context.doAlways(runnable);
    }

    static final LanguageCode getLanguageCode_aroundBody100(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    static final ThumbnailCreationStrategy getThumbnailCreationStrategy_aroundBody102(PublishWorkbookAction self,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getThumbnailCreationStrategy();
    }

    static final void verifyViewParameters_aroundBody104(PublishWorkbookAction self,
            ValidateWorkbookActivity activity, List viewParamsList, LanguageCode languageCode,
            ThumbnailCreationStrategy strategy, JoinPoint joinPoint) {
        activity.verifyViewParameters(viewParamsList, languageCode, strategy);
    }

    /**
     * Around body of createOrUpdateWorkbookAndAssociatedEntities, run through the monitoring
     * aspect. It creates or updates the workbook row, replaces the workbook's embedded data
     * sources and their data connections, and applies the view options. The calls and their
     * order are those of the closures 255 to 299; the keys of the two metric annotations are not
     * known and are named here. Embedded data sources are added to the workbook's container
     * without requiring a unique name (they are named after their workbook's connections).
     */
    static final Workbook createOrUpdateWorkbookAndAssociatedEntities_aroundBody300(PublishWorkbookAction ajc$this,
            IMetric metric, IAuthenticatedUser user, IPublishWorkbookContext context, String sheetVersion,
            List datasourceList, ISite site, Optional existingWorkbook, Date publishDateUtc, String keychain,
            LanguageCode languageCode, JoinPoint point) {
        // Any failure in the steps below is caught once at the end and rethrown unchanged.
        try {
            PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
            JoinPoint inputJoinPoint = Factory.makeJP(ajc$tjp_126, ajc$this, context);
            // Every call below also runs as a monitored sub-call through its own closure and join
            // point.
            PublishWorkbookParams workbookParams = (PublishWorkbookParams) aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure255(new Object[] { ajc$this, context, inputJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint impersonateJoinPoint = Factory.makeJP(ajc$tjp_127, ajc$this, ajc$this,
                    new Object[] { user, site, workbookParams, languageCode });
            // Impersonation is resolved within this step and handed to the workbook row.
            Integer impersonateId = (Integer) aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure257(new Object[] { ajc$this, ajc$this, user, site, workbookParams,
                            languageCode, impersonateJoinPoint }).linkClosureAndJoinPoint(4112));

            PublishWorkbookDatabaseAction databaseAction = ajc$this.m_publishWorkbookDatabaseAction;
            JoinPoint createJoinPoint = Factory.makeJP(ajc$tjp_128, ajc$this, databaseAction,
                    new Object[] { context, existingWorkbook, publishDateUtc, keychain, sheetVersion, impersonateId });
            // Passes the keychain after password handling and the workbook version string. The
            // found Optional is passed along, so the database action sees whether this publish
            // overwrites a workbook.
            Workbook workbook = (Workbook) aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure259(new Object[] { ajc$this, databaseAction, context, existingWorkbook,
                            publishDateUtc, keychain, sheetVersion, impersonateId, createJoinPoint }).linkClosureAndJoinPoint(4112));

            IPersistenceContextDao persistenceContextDao = ajc$this.m_persistenceContextDao;
            JoinPoint flushJoinPoint = Factory.makeJP(ajc$tjp_129, ajc$this, persistenceContextDao);
            // Writes the pending row changes before the workbook's old connections and data
            // sources are deleted and replaced.
            aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure261(new Object[] { ajc$this, persistenceContextDao, flushJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // The workbook's own connections and embedded data sources of an earlier publish are
            // replaced by those of this one.
            IDataConnectionService dataConnectionService = ajc$this.m_dataConnectionService;
            JoinPoint ownerIdJoinPoint = Factory.makeJP(ajc$tjp_130, ajc$this, workbook);
            Integer ownerId = (Integer) aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure263(new Object[] { ajc$this, workbook, ownerIdJoinPoint })
                            .linkClosureAndJoinPoint(4112));
            // Removes every data connection owned by this workbook id.
            IDataConnection.OwnerType ownerType = IDataConnection.OwnerType.Workbook;
            JoinPoint deleteByOwnerJoinPoint = Factory.makeJP(ajc$tjp_131, ajc$this, dataConnectionService, ownerType, ownerId);
            aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure265(new Object[] { ajc$this, dataConnectionService, ownerType, ownerId,
                            deleteByOwnerJoinPoint }).linkClosureAndJoinPoint(4112));

            IDatasourceService datasourceService = ajc$this.m_datasourceService;
            JoinPoint embeddedIdJoinPoint = Factory.makeJP(ajc$tjp_132, ajc$this, workbook);
            int embeddedOwnerId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure267(new Object[] { ajc$this, workbook, embeddedIdJoinPoint })
                            .linkClosureAndJoinPoint(4112)));
            JoinPoint deleteEmbeddedJoinPoint = Factory.makeJP(ajc$tjp_133, ajc$this, datasourceService,
                    Conversions.intObject(embeddedOwnerId));
            // Removes the workbook's embedded data sources, so each publish starts again from the
            // request's list.
            aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure269(new Object[] { ajc$this, datasourceService,
                            Conversions.intObject(embeddedOwnerId), deleteEmbeddedJoinPoint }).linkClosureAndJoinPoint(4112));

            JoinPoint containerJoinPoint = Factory.makeJP(ajc$tjp_134, ajc$this, context);
            // Read once before the loop and reused for every embedded data source.
            IContainerParams containerParams = (IContainerParams) aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure271(new Object[] { ajc$this, context, containerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            List<IDataConnection> dataConnections = new ArrayList<>();
            int embeddedDatasourceCount = 0;
            // Each request data source becomes one embedded data source, one container entry and
            // its connections. For example, three entries give three embedded data sources and a
            // connection count equal to the sum of the lists returned.
            for (Object item : datasourceList) {
                DatasourceInfo datasourceInfo = (DatasourceInfo) item;

                JoinPoint siteIdJoinPoint = Factory.makeJP(ajc$tjp_135, ajc$this, site);
                // The site id, user id and workbook id are read again on every pass, although they
                // do not change inside the loop.
                int siteId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure273(new Object[] { ajc$this, site, siteIdJoinPoint })
                                .linkClosureAndJoinPoint(4112)));
                JoinPoint userIdJoinPoint = Factory.makeJP(ajc$tjp_136, ajc$this, user);
                int userId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure275(new Object[] { ajc$this, user, userIdJoinPoint })
                                .linkClosureAndJoinPoint(4112)));
                JoinPoint parentIdJoinPoint = Factory.makeJP(ajc$tjp_137, ajc$this, workbook);
                int parentWorkbookId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure277(new Object[] { ajc$this, workbook, parentIdJoinPoint })
                                .linkClosureAndJoinPoint(4112)));

                IDatasourceEmbedder embedder = ajc$this.m_datasourceEmbedder;
                // The owner id is the publishing user's id and the parent is this workbook's id.
                Object[] embedArgs = new Object[] { user, Conversions.intObject(siteId), containerParams,
                        Integer.valueOf(userId), publishDateUtc, datasourceInfo, Conversions.intObject(parentWorkbookId) };
                JoinPoint embedJoinPoint = Factory.makeJP(ajc$tjp_138, ajc$this, embedder, embedArgs);
                int datasourceId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure279(new Object[] { ajc$this, embedder, user,
                                Conversions.intObject(siteId), containerParams, Integer.valueOf(userId), publishDateUtc,
                                datasourceInfo, Conversions.intObject(parentWorkbookId), embedJoinPoint })
                                .linkClosureAndJoinPoint(4112)));
                // Counted only after the embedder has returned, so a failing data source throws
                // before it is counted.
                embeddedDatasourceCount++;

                JoinPoint languageJoinPoint = Factory.makeJP(ajc$tjp_139, ajc$this, context);
                LanguageCode contextLanguage = (LanguageCode) aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure281(new Object[] { ajc$this, context, languageJoinPoint })
                                .linkClosureAndJoinPoint(4112));
                JoinPoint codeJoinPoint = Factory.makeJP(ajc$tjp_140, ajc$this, contextLanguage);
                // The container call takes the language as its code string.
                String languageString = (String) aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure283(new Object[] { ajc$this, contextLanguage, codeJoinPoint })
                                .linkClosureAndJoinPoint(4112));
                ILocationService locationService = ajc$this.m_locationService;
                // The new data source is registered in the workbook's container with the flag
                // false, unlike the workbook itself, which the update adds with true.
                ContentParams contentParams = new ContentParams(datasourceId, ContentType.DATASOURCE);
                JoinPoint locationJoinPoint = Factory.makeJP(ajc$tjp_141, ajc$this, locationService,
                        new Object[] { user, containerParams, contentParams, Conversions.booleanObject(false), languageString });
                aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure285(new Object[] { ajc$this, locationService, user, containerParams,
                                contentParams, Conversions.booleanObject(false), languageString, locationJoinPoint })
                                .linkClosureAndJoinPoint(4112));

                // The connections are owned by the workbook, not by the embedded data source, so
                // the deleteByOwner above removes them on the next publish.
                CreateDataConnectionsForOwnerParams createParams = new CreateDataConnectionsForOwnerParams();
                createParams.ownerType = IDataConnection.OwnerType.Workbook;
                JoinPoint connOwnerJoinPoint = Factory.makeJP(ajc$tjp_142, ajc$this, workbook);
                createParams.ownerId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure287(new Object[] { ajc$this, workbook, connOwnerJoinPoint })
                                .linkClosureAndJoinPoint(4112)));
                JoinPoint connSiteJoinPoint = Factory.makeJP(ajc$tjp_143, ajc$this, site);
                createParams.siteId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure289(new Object[] { ajc$this, site, connSiteJoinPoint })
                                .linkClosureAndJoinPoint(4112)));
                createParams.xmlKeychain = keychain;
                createParams.datasourceId = datasourceId;
                // Converts the native data source description into the content type's
                // DatasourceInfo.
                createParams.datasourceInfo = new com.elverel.domain.content.datasources.DatasourceInfo(datasourceInfo);
                JoinPoint connectionsJoinPoint = Factory.makeJP(ajc$tjp_144, ajc$this, dataConnectionService, user, createParams);
                List created = (List) aspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure291(new Object[] { ajc$this, dataConnectionService, user,
                                createParams, connectionsJoinPoint }).linkClosureAndJoinPoint(4112));
                // A null result is skipped, so the connection count only sums the lists returned.
                if (created != null) {
                    dataConnections.addAll(created);
                }
            }

            // Annotated once after the loop; for example, two data sources with three connections
            // each give 2 and 6.
            String datasourceCountKey = "Embedded data source count";
            Object datasourceCount = Integer.valueOf(embeddedDatasourceCount);
            JoinPoint datasourceCountJoinPoint = Factory.makeJP(ajc$tjp_145, ajc$this, metric, datasourceCountKey, datasourceCount);
            aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure293(new Object[] { ajc$this, metric, datasourceCountKey, datasourceCount,
                            datasourceCountJoinPoint }).linkClosureAndJoinPoint(4112));
            String connectionCountKey = "Data connection count";
            Object connectionCount = Integer.valueOf(dataConnections.size());
            JoinPoint connectionCountJoinPoint = Factory.makeJP(ajc$tjp_146, ajc$this, metric, connectionCountKey, connectionCount);
            aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure295(new Object[] { ajc$this, metric, connectionCountKey, connectionCount,
                            connectionCountJoinPoint }).linkClosureAndJoinPoint(4112));

            JoinPoint optionsContainerJoinPoint = Factory.makeJP(ajc$tjp_147, ajc$this, context);
            IContainerParams optionsContainer = (IContainerParams) aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure297(new Object[] { ajc$this, context, optionsContainerJoinPoint })
                            .linkClosureAndJoinPoint(4112));
            // The view options step receives the domain wrapper, while the method returns the
            // entity.
            IWorkbook updatedWorkbook = new com.elverel.domain.content.workbooks.Workbook(workbook);
            JoinPoint viewOptionsJoinPoint = Factory.makeJP(ajc$tjp_148, ajc$this, ajc$this,
                    new Object[] { optionsContainer, updatedWorkbook, existingWorkbook, dataConnections, user });
            aspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure299(new Object[] { ajc$this, ajc$this, optionsContainer, updatedWorkbook,
                            existingWorkbook, dataConnections, user, viewOptionsJoinPoint }).linkClosureAndJoinPoint(4112));

            return workbook;
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves unchanged; inside the transaction it rolls back
            // everything written so far.
            throw rethrow$(thrown);
        }
    }

    static final PublishWorkbookParams getInput_aroundBody254(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getInput();
    }

    static final Integer getImpersonateId_aroundBody256(PublishWorkbookAction action, PublishWorkbookAction target,
            IAuthenticatedUser user, ISite site, PublishWorkbookParams params, LanguageCode languageCode, JoinPoint joinPoint) {
        return target.getImpersonateId(user, site, params, languageCode);
    }

    /**
     * Forwards, in order, the context, existing workbook, publish date, keychain, version string
     * and impersonation id.
     */
    static final Workbook createOrUpdateWorkbook_aroundBody258(PublishWorkbookAction action,
            PublishWorkbookDatabaseAction databaseAction, IPublishWorkbookContext context, Optional existingWorkbook, Date date,
            String firstText, String secondText, Integer number, JoinPoint joinPoint) {
        return databaseAction.createOrUpdateWorkbook(context, existingWorkbook, date, firstText, secondText, number);
    }

    static final void flush_aroundBody260(PublishWorkbookAction action, IPersistenceContextDao dao, JoinPoint joinPoint) {
        dao.flush();
    }

    static final Integer getId_aroundBody262(PublishWorkbookAction action, Workbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    static final void deleteByOwner_aroundBody264(PublishWorkbookAction action, IDataConnectionService service,
            IDataConnection.OwnerType ownerType, Integer ownerId, JoinPoint joinPoint) {
        service.deleteByOwner(ownerType, ownerId);
    }

    static final Integer getId_aroundBody266(PublishWorkbookAction action, Workbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    static final void deleteEmbeddedDatasources_aroundBody268(PublishWorkbookAction action, IDatasourceService service,
            int workbookId, JoinPoint joinPoint) {
        service.deleteEmbeddedDatasources(workbookId);
    }

    static final IContainerParams getContainerParams_aroundBody270(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getContainerParams();
    }

    static final int getId_aroundBody272(PublishWorkbookAction action, ISite site, JoinPoint joinPoint) {
        return site.getId();
    }

    static final int getUserId_aroundBody274(PublishWorkbookAction action, IAuthenticatedUser user, JoinPoint joinPoint) {
        return user.getUserId();
    }

    static final Integer getId_aroundBody276(PublishWorkbookAction action, Workbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    /**
     * According to descriptor 138, the two int parameters are the site id and the parent workbook
     * id, and the Integer is the owner id.
     */
    static final int createEmbeddedDatasource_aroundBody278(PublishWorkbookAction action, IDatasourceEmbedder embedder,
            IAuthenticatedUser user, int firstNumber, IContainerParams params, Integer number, Date date, DatasourceInfo datasourceInfo,
            int secondNumber, JoinPoint joinPoint) {
        return embedder.createEmbeddedDatasource(user, firstNumber, params, number, date, datasourceInfo, secondNumber);
    }

    static final LanguageCode getLanguageCode_aroundBody280(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    static final String getCode_aroundBody282(PublishWorkbookAction action, LanguageCode languageCode, JoinPoint joinPoint) {
        return languageCode.getCode();
    }

    /**
     * The boolean is false for embedded data sources and true for the workbook.
     */
    static final void addContentToContainer_aroundBody284(PublishWorkbookAction action, ILocationService service,
            IAuthenticatedUser user, IContainerParams containerParams, ContentParams contentParams, boolean flag, String text,
            JoinPoint joinPoint) {
        service.addContentToContainer(user, containerParams, contentParams, flag, text);
    }

    static final Integer getId_aroundBody286(PublishWorkbookAction action, Workbook workbook, JoinPoint joinPoint) {
        return workbook.getId();
    }

    static final int getId_aroundBody288(PublishWorkbookAction action, ISite site, JoinPoint joinPoint) {
        return site.getId();
    }

    static final List createDataConnectionsForOwner_aroundBody290(PublishWorkbookAction action,
            IDataConnectionService service, IAuthenticatedUser user, CreateDataConnectionsForOwnerParams params,
            JoinPoint joinPoint) {
        return service.createDataConnectionsForOwner(user, params);
    }

    static final IMetric annotate_aroundBody292(PublishWorkbookAction action, IMetric metric, String key, Object value,
            JoinPoint joinPoint) {
        return metric.annotate(key, value);
    }

    static final IMetric annotate_aroundBody294(PublishWorkbookAction action, IMetric metric, String key, Object value,
            JoinPoint joinPoint) {
        return metric.annotate(key, value);
    }

    static final IContainerParams getContainerParams_aroundBody296(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint joinPoint) {
        return context.getContainerParams();
    }

    static final void applyViewOptionsToWorkbook_aroundBody298(PublishWorkbookAction action,
            PublishWorkbookAction target, IContainerParams params, IWorkbook workbook, Optional existingWorkbook, List taggedViews,
            IAuthenticatedUser user, JoinPoint joinPoint) {
        try {
            target.applyViewOptionsToWorkbook(params, workbook, existingWorkbook, taggedViews, user);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final IWorkbook updateDatabaseForPublishWorkbook_aroundBody250(PublishWorkbookAction ajc$this,
            IPublishWorkbookContext context, WorkbookExternalFileInfo externalFileInfo, Optional uploadResult,
            List viewParamsList, IMetric metric, JoinPoint point) {
        // The whole update is one try, whose catch rethrows unchanged so the transaction aspect
        // sees the original exception.
        try {
            // Every sub-call below runs through the monitoring aspect by way of its own around closure.
            JoinPoint siteJoinPoint = Factory.makeJP(ajc$tjp_54, ajc$this, context);
            // The update keeps a strict order: defer constraints, lock, find the existing
            // workbook, check, process keychains, write the workbook and its dependents, store the
            // file, then handle revision, encryption, keychain, schedules, OAuth, audit,
            // container, permissions, search and geocoding.
            ISite site = (ISite) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure109(new Object[] { ajc$this, context, siteJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IPersistenceContextDao persistenceContextDao = ajc$this.m_persistenceContextDao;
            JoinPoint persistenceJoinPoint = Factory.makeJP(ajc$tjp_55, ajc$this, persistenceContextDao);
            // Called before any write of the transaction; with constraint checks deferred, rows
            // that refer to each other can be written in either order before commit.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure111(new Object[] { ajc$this, persistenceContextDao, persistenceJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint paramsJoinPoint = Factory.makeJP(ajc$tjp_56, ajc$this, context);
            // The request input, user and name are read once here and reused by the later steps.
            PublishWorkbookParams workbookParams = (PublishWorkbookParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure113(new Object[] { ajc$this, context, paramsJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint userJoinPoint = Factory.makeJP(ajc$tjp_57, ajc$this, context);
            IAuthenticatedUser user = (IAuthenticatedUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure115(new Object[] { ajc$this, context, userJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint workbookNameJoinPoint = Factory.makeJP(ajc$tjp_58, ajc$this, workbookParams);
            String workbookName = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure117(new Object[] { ajc$this, workbookParams, workbookNameJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint containerJoinPoint = Factory.makeJP(ajc$tjp_59, ajc$this, context);
            IContainerParams containerParams = (IContainerParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure119(new Object[] { ajc$this, context, containerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // The container is read twice, once for the lock test and once for the lock itself;
            // both reads come from the same context.
            JoinPoint lockContainerJoinPoint = Factory.makeJP(ajc$tjp_60, ajc$this, context);
            IContainerParams lockContainerParams = (IContainerParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure121(new Object[] { ajc$this, context, lockContainerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint lockCheckJoinPoint = Factory.makeJP(ajc$tjp_61, ajc$this, lockContainerParams);
            // Only container projects take the lock; other containers continue without one.
            if (Conversions.booleanValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure123(new Object[] { ajc$this, lockContainerParams, lockCheckJoinPoint })
                            .linkClosureAndJoinPoint(4112)))) {
                try {
                    ILockService lockService = ajc$this.m_lockService;

                    JoinPoint siteIdJoinPoint = Factory.makeJP(ajc$tjp_62, ajc$this, site);
                    int siteId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure125(new Object[] { ajc$this, site, siteIdJoinPoint })
                                    .linkClosureAndJoinPoint(4112)));

                    JoinPoint containerIdJoinPoint = Factory.makeJP(ajc$tjp_63, ajc$this, containerParams);
                    int containerId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure127(new Object[] { ajc$this, containerParams, containerIdJoinPoint })
                                    .linkClosureAndJoinPoint(4112)));

                    // The lock key is site id, numerical container id and workbook name, so two
                    // publishes of the same name into the same container collide.
                    JoinPoint lockJoinPoint = Factory.makeJP(ajc$tjp_64, ajc$this, lockService,
                            new Object[] { Conversions.intObject(siteId), Conversions.intObject(containerId), workbookName });
                    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure129(new Object[] { ajc$this, lockService,
                                    Conversions.intObject(siteId), Conversions.intObject(containerId), workbookName,
                                    lockJoinPoint })
                                    .linkClosureAndJoinPoint(4112));
                } catch (ConcurrentUpdateException e) {
                    // A lock already held becomes a PublishingConcurrentUpdateException with code
                    // CONCURRENT_UPDATE, the request metrics, the context language and no message
                    // arguments. The factory only builds the exception; the throw below ends the
                    // update.
                    PublishingExceptionFactory lockExceptionFactory = ajc$this.m_publishingExceptionFactory;
                    PublishingErrorCode errorCode = PublishingErrorCode.CONCURRENT_UPDATE;

                    JoinPoint lockMetricsJoinPoint = Factory.makeJP(ajc$tjp_65, ajc$this, workbookParams);
                    Metrics lockMetrics = (Metrics) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure131(new Object[] { ajc$this, workbookParams, lockMetricsJoinPoint })
                                    .linkClosureAndJoinPoint(4112));

                    JoinPoint lockLanguageJoinPoint = Factory.makeJP(ajc$tjp_66, ajc$this, context);
                    LanguageCode lockLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure133(new Object[] { ajc$this, context, lockLanguageJoinPoint })
                                    .linkClosureAndJoinPoint(4112));

                    Object[] messageArgs = new Object[0];
                    JoinPoint exceptionJoinPoint = Factory.makeJP(ajc$tjp_67, ajc$this, lockExceptionFactory,
                            new Object[] { errorCode, lockMetrics, lockLanguage, messageArgs });
                    throw (PublishingConcurrentUpdateException) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure135(new Object[] { ajc$this, lockExceptionFactory, errorCode,
                                    lockMetrics, lockLanguage, messageArgs, exceptionJoinPoint })
                                    .linkClosureAndJoinPoint(4112));
                }
            }

            IWorkbookService workbookService = ajc$this.m_workbookService;
            JoinPoint workbookTitleJoinPoint = Factory.makeJP(ajc$tjp_68, ajc$this, workbookParams);
            String workbookTitle = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure137(new Object[] { ajc$this, workbookParams, workbookTitleJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint findWorkbookJoinPoint = Factory.makeJP(ajc$tjp_69, ajc$this, workbookService,
                    new Object[] { user, containerParams, workbookTitle });
            // The existing workbook is looked up again by container and name within this
            // transaction, and a null result becomes empty. This Optional, not the context's,
            // decides between creating and overwriting.
            Optional existingWorkbook = Optional.ofNullable((IWorkbook) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure139(new Object[] { ajc$this, workbookService, user, containerParams,
                            workbookTitle, findWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112)));

            ExistingContentConsistencyChecks consistencyChecks = ajc$this.m_existingContentConsistencyChecks;
            JoinPoint checkUserJoinPoint = Factory.makeJP(ajc$tjp_70, ajc$this, context);
            IAuthenticatedUser checkUser = (IAuthenticatedUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure141(new Object[] { ajc$this, context, checkUserJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint checkContainerJoinPoint = Factory.makeJP(ajc$tjp_71, ajc$this, context);
            IContainerParams checkContainerParams = (IContainerParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure143(new Object[] { ajc$this, context, checkContainerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint consistencyJoinPoint = Factory.makeJP(ajc$tjp_72, ajc$this, consistencyChecks,
                    new Object[] { checkUser, context, existingWorkbook, checkContainerParams });
            // Runs before any keychain or workbook write, so a failed check leaves nothing
            // written.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure145(new Object[] { ajc$this, consistencyChecks, checkUser, context,
                            existingWorkbook, checkContainerParams, consistencyJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint metricsJoinPoint = Factory.makeJP(ajc$tjp_73, ajc$this, workbookParams);
            Metrics metrics = (Metrics) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure147(new Object[] { ajc$this, workbookParams, metricsJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint languageJoinPoint = Factory.makeJP(ajc$tjp_74, ajc$this, context);
            LanguageCode language = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure149(new Object[] { ajc$this, context, languageJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // Static call, so the join point has no target.
            PublishingExceptionFactory exceptionFactory = ajc$this.m_publishingExceptionFactory;
            JoinPoint existingCheckJoinPoint = Factory.makeJP(ajc$tjp_75, ajc$this, null,
                    new Object[] { metrics, existingWorkbook, language, exceptionFactory });
            // Runs the static active extract check with the found workbook; a PublishingException
            // from it ends the update.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure151(new Object[] { ajc$this, metrics, existingWorkbook, language,
                            exceptionFactory, existingCheckJoinPoint })
                            .linkClosureAndJoinPoint(4096));

            PublishingHelperService helperService = ajc$this.m_publishingHelperService;
            JoinPoint userIdJoinPoint = Factory.makeJP(ajc$tjp_76, ajc$this, user);
            // Holds the authenticated user's site id, which processManagedKeychain takes as its
            // site id.
            int userId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure153(new Object[] { ajc$this, user, userIdJoinPoint })
                            .linkClosureAndJoinPoint(4112)));

            JoinPoint keychainJoinPoint = Factory.makeJP(ajc$tjp_77, ajc$this, context);
            IPublishingKeychain keychain = (IPublishingKeychain) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure155(new Object[] { ajc$this, context, keychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint keychainDataJoinPoint = Factory.makeJP(ajc$tjp_78, ajc$this, keychain);
            KeychainData keychainData = (KeychainData) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure157(new Object[] { ajc$this, keychain, keychainDataJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint localeCodeJoinPoint = Factory.makeJP(ajc$tjp_79, ajc$this, context);
            LocaleCode localeCode = (LocaleCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure159(new Object[] { ajc$this, context, localeCodeJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint localeJoinPoint = Factory.makeJP(ajc$tjp_80, ajc$this, localeCode);
            // Turns the context's locale code into a java.util.Locale for the managed keychain
            // step.
            Locale locale = (Locale) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure161(new Object[] { ajc$this, localeCode, localeJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint keychainHelperJoinPoint = Factory.makeJP(ajc$tjp_81, ajc$this, helperService,
                    new Object[] { Conversions.intObject(userId), keychainData, locale, metric });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure163(new Object[] { ajc$this, helperService,
                            Conversions.intObject(userId), keychainData, locale, metric, keychainHelperJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // Create parent entity - workbook and associated entities.
            Date publishDateUtc = new Date();

            // Local web data connectors are found from the request's data source list; the set is
            // used later for file storing and keychain conversion.
            PublishingHelperService connectorHelperService = ajc$this.m_publishingHelperService;
            JoinPoint connectorsJoinPoint = Factory.makeJP(ajc$tjp_82, ajc$this, context);
            List connectors = (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure165(new Object[] { ajc$this, context, connectorsJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint webDataConnectorsJoinPoint = Factory.makeJP(ajc$tjp_83, ajc$this, connectorHelperService, connectors);
            Set localWebdataconnectors = (Set) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure167(new Object[] { ajc$this, connectorHelperService, connectors,
                            webDataConnectorsJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint contextWorkbookJoinPoint = Factory.makeJP(ajc$tjp_84, ajc$this, context);
            // Here the context's existing workbook is used: when present, its keychain entry usage
            // is removed before saved credentials are processed.
            if (((Optional) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure169(new Object[] { ajc$this, context, contextWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112))).isPresent()) {
                PublishingHelperService resourceHelperService = ajc$this.m_publishingHelperService;
                JoinPoint contextWorkbookGetJoinPoint = Factory.makeJP(ajc$tjp_85, ajc$this, context);
                IWorkbook contextWorkbook = (IWorkbook) ((Optional) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure171(new Object[] { ajc$this, context, contextWorkbookGetJoinPoint })
                                .linkClosureAndJoinPoint(4112))).get();

                JoinPoint contextWorkbookIdJoinPoint = Factory.makeJP(ajc$tjp_86, ajc$this, contextWorkbook);
                int contextWorkbookId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure173(new Object[] { ajc$this, contextWorkbook, contextWorkbookIdJoinPoint })
                                .linkClosureAndJoinPoint(4112)));

                IKeychainService.ResourceType resourceType = IKeychainService.ResourceType.WORKBOOK;
                JoinPoint resourceJoinPoint = Factory.makeJP(ajc$tjp_87, ajc$this, resourceHelperService,
                        Conversions.intObject(contextWorkbookId), resourceType);
                PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                        new PublishWorkbookAction$AjcClosure175(new Object[] { ajc$this, resourceHelperService,
                                Conversions.intObject(contextWorkbookId), resourceType, resourceJoinPoint })
                                .linkClosureAndJoinPoint(4112));
            }

            PublishingHelperService updateHelperService = ajc$this.m_publishingHelperService;
            JoinPoint updateKeychainJoinPoint = Factory.makeJP(ajc$tjp_88, ajc$this, context);
            IPublishingKeychain updateKeychain = (IPublishingKeychain) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure177(new Object[] { ajc$this, context, updateKeychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint updateKeychainDataJoinPoint = Factory.makeJP(ajc$tjp_89, ajc$this, updateKeychain);
            KeychainData updateKeychainData = (KeychainData) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure179(new Object[] { ajc$this, updateKeychain, updateKeychainDataJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint updateHelperJoinPoint = Factory.makeJP(ajc$tjp_90, ajc$this, updateHelperService,
                    new Object[] { user, updateKeychainData, metric });
            // Saved credentials from the request's keychain data are added for the publishing
            // user.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure181(new Object[] { ajc$this, updateHelperService, user,
                            updateKeychainData, metric, updateHelperJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            PublishingHelperService encryptionHelperService = ajc$this.m_publishingHelperService;
            JoinPoint encryptFlagJoinPoint = Factory.makeJP(ajc$tjp_91, ajc$this, workbookParams);
            // The request's discard flag tells deletePasswords whether to delete everything; its
            // result is the keychain string stored from here on.
            boolean encryptFlag = Conversions.booleanValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure183(new Object[] { ajc$this, workbookParams, encryptFlagJoinPoint })
                            .linkClosureAndJoinPoint(4112)));

            JoinPoint encryptionKeychainJoinPoint = Factory.makeJP(ajc$tjp_92, ajc$this, context);
            IPublishingKeychain encryptionKeychain = (IPublishingKeychain) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure185(new Object[] { ajc$this, context, encryptionKeychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint keychainValueJoinPoint = Factory.makeJP(ajc$tjp_93, ajc$this, encryptionKeychain);
            String keychainValue = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure187(new Object[] { ajc$this, encryptionKeychain, keychainValueJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint keychainStringJoinPoint = Factory.makeJP(ajc$tjp_94, ajc$this, encryptionHelperService,
                    Conversions.booleanObject(encryptFlag), keychainValue);
            String keychainString = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure189(new Object[] { ajc$this, encryptionHelperService,
                            Conversions.booleanObject(encryptFlag), keychainValue, keychainStringJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint contentNameJoinPoint = Factory.makeJP(ajc$tjp_95, ajc$this, context);
            // The workbook version string is what createOrUpdateWorkbook receives as document
            // version.
            String contentName = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure191(new Object[] { ajc$this, context, contentNameJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint dataSourcesJoinPoint = Factory.makeJP(ajc$tjp_96, ajc$this, context);
            List dataSources = (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure193(new Object[] { ajc$this, context, dataSourcesJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // The revision history records the previous version: its values (content version, file, views) are copied
            // before createOrUpdateWorkbook moves the same persistent entity to the new version (the dates are the base
            // entity's, which is not serialized).
            Optional previousWorkbook = ((Optional<IWorkbook>) existingWorkbook).map(existing -> {
                // Runs only for an overwrite; the copy keeps the old values after the same entity
                // has been moved to the new version.
                Workbook previous = (Workbook) existing.getStructuralObject();
                // Reads the views collection so the serialized copy carries them.
                previous.getViews().size();
                // Makes a deep copy by Java serialization. Every object reachable from the
                // workbook must be Serializable, or clone throws SerializationException and the
                // update rolls back.
                Workbook copy = org.apache.commons.lang3.SerializationUtils.clone(previous);
                copy.setCreatedAt(previous.getCreatedAt());
                copy.setUpdatedAt(previous.getUpdatedAt());
                return new com.elverel.domain.content.workbooks.Workbook(copy);
            });

            JoinPoint createLanguageJoinPoint = Factory.makeJP(ajc$tjp_97, ajc$this, context);
            // Writes the workbook row, its embedded data sources and connections, and the view
            // options. The returned entity is the one every later step changes.
            Workbook workbook = ajc$this.createOrUpdateWorkbookAndAssociatedEntities(metric, user, context, contentName,
                    dataSources, site, existingWorkbook, publishDateUtc, keychainString,
                    (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                            new PublishWorkbookAction$AjcClosure195(new Object[] { ajc$this, context, createLanguageJoinPoint })
                                    .linkClosureAndJoinPoint(4112)));

            // Derived from the Optional found in this transaction.
            boolean isNewWorkbook = !existingWorkbook.isPresent();

            // Create child entities.
            ajc$this.m_processWorkbookViewsActivity.createOrUpdateViewsAndAssociatedEntities(context, workbook,
                    viewParamsList, publishDateUtc, existingWorkbook, metric);

            // The domain wrapper goes to file storing, refresh schedules, audit and back to the
            // caller, while the entity goes to the steps that set fields on it.
            IWorkbook iWorkbook = new com.elverel.domain.content.workbooks.Workbook(workbook);

            WorkbookFileStoringHandler fileStoringHandler = ajc$this.m_workbookFileStoringHandler;
            JoinPoint ownerJoinPoint = Factory.makeJP(ajc$tjp_98, ajc$this, user);
            // The stored file's owner is the authenticated user's user record.
            IUser owner = (IUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure197(new Object[] { ajc$this, user, ownerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint storeFlagJoinPoint = Factory.makeJP(ajc$tjp_99, ajc$this, context);
            // Unboxed directly here, so on this path the context must give a non-null checksum
            // flag; null would throw NullPointerException.
            boolean storeFlag = (Boolean) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure199(new Object[] { ajc$this, context, storeFlagJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint storeFileJoinPoint = Factory.makeJP(ajc$tjp_100, ajc$this, fileStoringHandler,
                    new Object[] { iWorkbook, workbookParams, externalFileInfo, owner, uploadResult,
                            localWebdataconnectors, Conversions.booleanObject(storeFlag) });
            // The file is stored after the rows exist, with the upload result of the
            // external-files path or an empty Optional.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure201(new Object[] { ajc$this, fileStoringHandler, iWorkbook,
                            workbookParams, externalFileInfo, owner, uploadResult, localWebdataconnectors,
                            Conversions.booleanObject(storeFlag), storeFileJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint contextSiteJoinPoint = Factory.makeJP(ajc$tjp_101, ajc$this, context);
            ISite contextSite = (ISite) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure203(new Object[] { ajc$this, context, contextSiteJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint siteWorkbookJoinPoint = Factory.makeJP(ajc$tjp_102, ajc$this, ajc$this, contextSite, previousWorkbook);
            // Receives the serialized copy of the previous workbook, so the revision metadata
            // describes the version just replaced. For a new workbook the copy is empty and
            // nothing is written.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure205(new Object[] { ajc$this, ajc$this, contextSite, previousWorkbook,
                            siteWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            PublishingExtractEncryptionService extractEncryptionService = ajc$this.m_publishingExtractEncryptionService;
            JoinPoint encryptionLanguageJoinPoint = Factory.makeJP(ajc$tjp_103, ajc$this, context);
            LanguageCode encryptionLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure207(new Object[] { ajc$this, context, encryptionLanguageJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint extractEncryptionJoinPoint = Factory.makeJP(ajc$tjp_104, ajc$this, extractEncryptionService,
                    new Object[] { workbook, Conversions.booleanObject(isNewWorkbook), workbookParams, encryptionLanguage });
            // Told whether this publish created the workbook.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure209(new Object[] { ajc$this, extractEncryptionService, workbook,
                            Conversions.booleanObject(isNewWorkbook), workbookParams, encryptionLanguage,
                            extractEncryptionJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IKeychainService keychainService = ajc$this.m_keychainService;
            JoinPoint userKeychainJoinPoint = Factory.makeJP(ajc$tjp_105, ajc$this, keychainService, user, keychainString);
            // Conversion runs in two steps on the same string: data server connections first, then
            // local web data connectors. The result is encrypted and set on the stored workbook.
            keychainString = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure211(new Object[] { ajc$this, keychainService, user, keychainString,
                            userKeychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IKeychainService webDataKeychainService = ajc$this.m_keychainService;
            JoinPoint webDataKeychainJoinPoint = Factory.makeJP(ajc$tjp_106, ajc$this, webDataKeychainService,
                    keychainString, localWebdataconnectors);
            String keychainStr = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure213(new Object[] { ajc$this, webDataKeychainService, keychainString,
                            localWebdataconnectors, webDataKeychainJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IEncryptedAttributesService encryptedAttributesService = ajc$this.m_encryptedAttributesService;
            JoinPoint attributeJoinPoint = Factory.makeJP(ajc$tjp_107, ajc$this, encryptedAttributesService, keychainStr);
            EncryptedAttribute attribute = (EncryptedAttribute) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure215(new Object[] { ajc$this, encryptedAttributesService, keychainStr,
                            attributeJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint setAttributeJoinPoint = Factory.makeJP(ajc$tjp_108, ajc$this, workbook, attribute);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure217(new Object[] { ajc$this, workbook, attribute, setAttributeJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            ProcessWorkbookRefreshSchedulesActivity refreshSchedulesActivity = ajc$this.m_processWorkbookRefreshExtractSchedulesActivity;
            JoinPoint refreshSchedulesJoinPoint = Factory.makeJP(ajc$tjp_109, ajc$this, refreshSchedulesActivity, iWorkbook, context);
            // Refresh schedules are processed with the domain wrapper and the context.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure219(new Object[] { ajc$this, refreshSchedulesActivity, iWorkbook, context,
                            refreshSchedulesJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint paramsUserJoinPoint = Factory.makeJP(ajc$tjp_110, ajc$this, ajc$this,
                    new Object[] { workbookParams, user, workbook, context });
            // Applies the request's OAuth settings to the stored workbook.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure221(new Object[] { ajc$this, ajc$this, workbookParams, user, workbook,
                            context, paramsUserJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint userWorkbookJoinPoint = Factory.makeJP(ajc$tjp_111, ajc$this, ajc$this, user, iWorkbook);
            // Audit runs after the views exist, so each view is audited.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure223(new Object[] { ajc$this, ajc$this, user, iWorkbook,
                            userWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            ILocationService locationService = ajc$this.m_locationService;
            JoinPoint contentIdJoinPoint = Factory.makeJP(ajc$tjp_112, ajc$this, workbook);
            // The workbook is added to its container with the flag true, whereas the embedded data
            // sources used false.
            ContentParams contentParams = new ContentParams((Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure225(new Object[] { ajc$this, workbook, contentIdJoinPoint })
                            .linkClosureAndJoinPoint(4112)), ContentType.WORKBOOK);

            JoinPoint locationLanguageJoinPoint = Factory.makeJP(ajc$tjp_113, ajc$this, context);
            LanguageCode locationLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure227(new Object[] { ajc$this, context, locationLanguageJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint languageStringJoinPoint = Factory.makeJP(ajc$tjp_114, ajc$this, locationLanguage);
            // The container call takes the context language as its code string.
            String languageString = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure229(new Object[] { ajc$this, locationLanguage, languageStringJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint locationJoinPoint = Factory.makeJP(ajc$tjp_115, ajc$this, locationService,
                    new Object[] { user, containerParams, contentParams, Conversions.booleanObject(true), languageString });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure231(new Object[] { ajc$this, locationService, user, containerParams,
                            contentParams, Conversions.booleanObject(true), languageString, locationJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint metricWorkbookJoinPoint = Factory.makeJP(ajc$tjp_116, ajc$this, ajc$this,
                    new Object[] { metric, context, workbook, existingWorkbook });
            // Permissions come after the container entry and use the found workbook to tell an
            // overwrite from a new publish.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure233(new Object[] { ajc$this, ajc$this, metric, context, workbook,
                            existingWorkbook, metricWorkbookJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IPendingItemsTrackerFactory trackerFactory = ajc$this.m_trackerFactory;
            JoinPoint trackerJoinPoint = Factory.makeJP(ajc$tjp_117, ajc$this, trackerFactory);
            // Each search step asks the factory for a tracker of its own.
            IPendingItemsTracker tracker = (IPendingItemsTracker) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure235(new Object[] { ajc$this, trackerFactory, trackerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            SearchIndexEntityType entityType = SearchIndexEntityType.WORKBOOK;
            // The workbook and its children are scheduled for reindexing by workbook id.
            IPendingSearchUpdate.IndexOperation operation = IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN;
            JoinPoint workbookIdJoinPoint = Factory.makeJP(ajc$tjp_118, ajc$this, workbook);
            int workbookId = (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure237(new Object[] { ajc$this, workbook, workbookIdJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint trackSearchJoinPoint = Factory.makeJP(ajc$tjp_119, ajc$this, tracker,
                    new Object[] { entityType, operation, Conversions.intObject(workbookId) });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure239(new Object[] { ajc$this, tracker, entityType, operation,
                            Conversions.intObject(workbookId), trackSearchJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            IPendingItemsTrackerFactory contentTrackerFactory = ajc$this.m_trackerFactory;
            JoinPoint contentTrackerJoinPoint = Factory.makeJP(ajc$tjp_120, ajc$this, contentTrackerFactory);
            IPendingItemsTracker contentTracker = (IPendingItemsTracker) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure241(new Object[] { ajc$this, contentTrackerFactory, contentTrackerJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            ContentType contentType = ContentType.WORKBOOK;
            JoinPoint contentTypeNameJoinPoint = Factory.makeJP(ajc$tjp_121, ajc$this, contentType);
            // The owner change notification is keyed by the content type's enum name, "WORKBOOK",
            // and the workbook id.
            String contentTypeName = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure243(new Object[] { ajc$this, contentType, contentTypeNameJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint contentWorkbookIdJoinPoint = Factory.makeJP(ajc$tjp_122, ajc$this, workbook);
            int contentWorkbookId = (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure245(new Object[] { ajc$this, workbook, contentWorkbookIdJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint trackContentJoinPoint = Factory.makeJP(ajc$tjp_123, ajc$this, contentTracker, contentTypeName,
                    Conversions.intObject(contentWorkbookId));
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure247(new Object[] { ajc$this, contentTracker, contentTypeName,
                            Conversions.intObject(contentWorkbookId), trackContentJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint externalFileJoinPoint = Factory.makeJP(ajc$tjp_124, ajc$this, ajc$this, workbook, externalFileInfo);
            // Geocoding handling is the last write of the transaction.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishWorkbookAction$AjcClosure249(new Object[] { ajc$this, ajc$this, workbook, externalFileInfo,
                            externalFileJoinPoint })
                            .linkClosureAndJoinPoint(4112));

            // Returns the domain wrapper created after the views were written.
            return iWorkbook;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    static final ISite getSite_aroundBody108(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getSite();
    }

    /**
     * The forwarding bodies for the update steps follow; each makes only the call in its name.
     */
    static final void deferConstraints_aroundBody110(PublishWorkbookAction action, IPersistenceContextDao dao,
            JoinPoint point) {
        dao.deferConstraints();
    }

    static final PublishWorkbookParams getInput_aroundBody112(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getInput();
    }

    static final IAuthenticatedUser getAuthenticatedUser_aroundBody114(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getAuthenticatedUser();
    }

    static final String getWorkbookName_aroundBody116(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.getWorkbookName();
    }

    static final IContainerParams getContainerParams_aroundBody118(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getContainerParams();
    }

    static final IContainerParams getContainerParams_aroundBody120(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getContainerParams();
    }

    static final boolean isContainerProject_aroundBody122(PublishWorkbookAction action, IContainerParams params,
            JoinPoint point) {
        return params.isContainerProject();
    }

    static final int getId_aroundBody124(PublishWorkbookAction action, ISite site, JoinPoint point) {
        return site.getId();
    }

    static final int getNumericalContainerId_aroundBody126(PublishWorkbookAction action, IContainerParams params,
            JoinPoint point) {
        return params.getNumericalContainerId();
    }

    /**
     * May throw ConcurrentUpdateException, which the update body turns into a publishing
     * exception.
     */
    static final void lockOnWorkbookWithoutBlocking_aroundBody128(PublishWorkbookAction action, ILockService service,
            int siteId, int containerId, String workbookName, JoinPoint point) {
        service.lockOnWorkbookWithoutBlocking(siteId, containerId, workbookName);
    }

    static final Metrics getMetrics_aroundBody130(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.getMetrics();
    }

    static final LanguageCode getLanguageCode_aroundBody132(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    /**
     * Only builds the exception; the caller throws it.
     */
    static final PublishingConcurrentUpdateException buildPublishingConcurrentUpdateException_aroundBody134(PublishWorkbookAction action,
            PublishingExceptionFactory factory, PublishingErrorCode errorCode, Metrics metrics, LanguageCode languageCode,
            Object[] args, JoinPoint point) {
        return factory.buildPublishingConcurrentUpdateException(errorCode, metrics, languageCode, args);
    }

    static final String getWorkbookName_aroundBody136(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.getWorkbookName();
    }

    static final IWorkbook findWorkbookByContainerParamsAndName_aroundBody138(PublishWorkbookAction action,
            IWorkbookService service, IAuthenticatedUser user, IContainerParams params, String workbookName,
            JoinPoint point) {
        // May return null; the caller turns that into an empty Optional.
        return service.findWorkbookByContainerParamsAndName(user, params, workbookName);
    }

    static final IAuthenticatedUser getAuthenticatedUser_aroundBody140(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getAuthenticatedUser();
    }

    static final IContainerParams getContainerParams_aroundBody142(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getContainerParams();
    }

    static final void checksForWorkbook_aroundBody144(PublishWorkbookAction action,
            ExistingContentConsistencyChecks checks, IAuthenticatedUser user,
            IPublishingValidationExistingContext validationContext, Optional existingWorkbook,
            IContainerParams params, JoinPoint point) {
        // A failing check throws here, before anything in the transaction has been written.
        checks.checksForWorkbook(user, validationContext, existingWorkbook, params);
    }

    static final Metrics getMetrics_aroundBody146(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.getMetrics();
    }

    static final LanguageCode getLanguageCode_aroundBody148(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    static final int getSiteId_aroundBody152(PublishWorkbookAction action, IAuthenticatedUser user, JoinPoint point) {
        return user.getSiteId();
    }

    static final IPublishingKeychain getPublishingKeychain_aroundBody154(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getPublishingKeychain();
    }

    static final KeychainData getKeychainData_aroundBody156(PublishWorkbookAction action, IPublishingKeychain keychain,
            JoinPoint point) {
        return keychain.getKeychainData();
    }

    static final LocaleCode getLocale_aroundBody158(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getLocale();
    }

    static final Locale getLocale_aroundBody160(PublishWorkbookAction action, LocaleCode localeCode, JoinPoint point) {
        return localeCode.getLocale();
    }

    static final void processManagedKeychain_aroundBody162(PublishWorkbookAction action,
            PublishingHelperService service, int siteId, KeychainData data, Locale locale, IMetric metric,
            JoinPoint point) {
        try {
            // processManagedKeychain declares Exception, so the catch rethrows any failure
            // unchanged.
            service.processManagedKeychain(siteId, data, locale, metric);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final List getDatasourceInfoList_aroundBody164(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getDatasourceInfoList();
    }

    static final Set getLocalWebdataconnectors_aroundBody166(PublishWorkbookAction action,
            PublishingHelperService service, List datasourceInfoList, JoinPoint point) {
        return service.getLocalWebdataconnectors(datasourceInfoList);
    }

    static final Optional getExistingWorkbook_aroundBody168(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getExistingWorkbook();
    }

    static final Optional getExistingWorkbook_aroundBody170(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getExistingWorkbook();
    }

    static final int getId_aroundBody172(PublishWorkbookAction action, IWorkbook workbook, JoinPoint point) {
        return workbook.getId();
    }

    static final void removeKeychainEntryUsage_aroundBody174(PublishWorkbookAction action,
            PublishingHelperService service, int workbookId, IKeychainService.ResourceType type, JoinPoint point) {
        // The resource type is always WORKBOOK on this path.
        service.removeKeychainEntryUsage(workbookId, type);
    }

    static final IPublishingKeychain getPublishingKeychain_aroundBody176(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getPublishingKeychain();
    }

    static final KeychainData getKeychainData_aroundBody178(PublishWorkbookAction action, IPublishingKeychain keychain,
            JoinPoint point) {
        return keychain.getKeychainData();
    }

    static final void processAndAddSavedCredentials_aroundBody180(PublishWorkbookAction action,
            PublishingHelperService service, IAuthenticatedUser user, KeychainData data, IMetric metric,
            JoinPoint point) {
        try {
            service.processAndAddSavedCredentials(user, data, metric);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final boolean isDiscardKeychain_aroundBody182(PublishWorkbookAction action, PublishWorkbookParams params,
            JoinPoint point) {
        return params.isDiscardKeychain();
    }

    static final IPublishingKeychain getPublishingKeychain_aroundBody184(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getPublishingKeychain();
    }

    static final String getKeychain_aroundBody186(PublishWorkbookAction action, IPublishingKeychain keychain,
            JoinPoint point) {
        return keychain.getKeychain();
    }

    static final String deletePasswords_aroundBody188(PublishWorkbookAction action, PublishingHelperService service,
            boolean discardKeychain, String keychain, JoinPoint point) {
        // The boolean is the request's discard flag.
        return service.deletePasswords(discardKeychain, keychain);
    }

    static final String getWorkbookVersion_aroundBody190(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getWorkbookVersion();
    }

    static final List getDatasourceInfoList_aroundBody192(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getDatasourceInfoList();
    }

    static final LanguageCode getLanguageCode_aroundBody194(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    static final IUser getUser_aroundBody196(PublishWorkbookAction action, IAuthenticatedUser user, JoinPoint point) {
        return user.getUser();
    }

    static final Boolean getCalculateChecksum_aroundBody198(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getCalculateChecksum();
    }

    static final void saveWorkbookFile_aroundBody200(PublishWorkbookAction action, WorkbookFileStoringHandler handler,
            IWorkbook workbook, PublishWorkbookParams params, WorkbookExternalFileInfo info, IUser user,
            Optional existingWorkbook, Set localWebdataconnectors, boolean calculateChecksum, JoinPoint point) {
        try {
            // saveWorkbookFile declares Exception; any failure is rethrown unchanged and rolls
            // back the update.
            handler.saveWorkbookFile(workbook, params, info, user, existingWorkbook, localWebdataconnectors,
                    calculateChecksum);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final ISite getSite_aroundBody202(PublishWorkbookAction action, IPublishWorkbookContext context,
            JoinPoint point) {
        return context.getSite();
    }

    static final void updateRevisionMetadata_aroundBody204(PublishWorkbookAction action, PublishWorkbookAction target,
            ISite site, Optional existingWorkbook, JoinPoint point) {
        target.updateRevisionMetadata(site, existingWorkbook);
    }

    static final LanguageCode getLanguageCode_aroundBody206(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    static final void setPublishedWorkbookEncryptionState_aroundBody208(PublishWorkbookAction action,
            PublishingExtractEncryptionService service, Workbook workbook, boolean encrypted,
            PublishWorkbookParams params, LanguageCode languageCode, JoinPoint point) {
        // The boolean is true for a newly created workbook.
        service.setPublishedWorkbookEncryptionState(workbook, encrypted, params, languageCode);
    }

    static final String convertDataserverConnectionsToLocal_aroundBody210(PublishWorkbookAction action,
            IKeychainService service, IAuthenticatedUser user, String keychain, JoinPoint point) {
        return service.convertDataserverConnectionsToLocal(user, keychain);
    }

    static final String convertWebDataConnectionsToLocal_aroundBody212(PublishWorkbookAction action,
            IKeychainService service, String keychain, Set webDataConnectors, JoinPoint point) {
        return service.convertWebDataConnectionsToLocal(keychain, webDataConnectors);
    }

    static final EncryptedAttribute encryptAttribute_aroundBody214(PublishWorkbookAction action,
            IEncryptedAttributesService service, String value, JoinPoint point) {
        return service.encryptAttribute(value);
    }

    static final void setEmbeddedAndAssetKey_aroundBody216(PublishWorkbookAction action, Workbook workbook,
            EncryptedAttribute attribute, JoinPoint point) {
        workbook.setEmbeddedAndAssetKey(attribute);
    }

    static final void accept_aroundBody218(PublishWorkbookAction action,
            ProcessWorkbookRefreshSchedulesActivity activity, IWorkbook workbook, IPublishWorkbookContext context,
            JoinPoint point) {
        activity.accept(workbook, context);
    }

    static final void processTabCmdCustomOAuthParams_aroundBody220(PublishWorkbookAction action,
            PublishWorkbookAction target, PublishWorkbookParams params, IAuthenticatedUser user, Workbook workbook,
            IPublishWorkbookContext context, JoinPoint point) {
        // Goes straight to the private method, whose early return skips all OAuth work when no
        // OAuth user or connection is present.
        target.processTabCmdCustomOAuthParams(params, user, workbook, context);
    }

    static final void auditPublishWorkbook_aroundBody222(PublishWorkbookAction action, PublishWorkbookAction target,
            IAuthenticatedUser user, IWorkbook workbook, JoinPoint point) {
        target.auditPublishWorkbook(user, workbook);
    }

    static final Integer getId_aroundBody224(PublishWorkbookAction action, Workbook workbook, JoinPoint point) {
        return workbook.getId();
    }

    static final LanguageCode getLanguageCode_aroundBody226(PublishWorkbookAction action,
            IPublishWorkbookContext context, JoinPoint point) {
        return context.getLanguageCode();
    }

    static final String getCode_aroundBody228(PublishWorkbookAction action, LanguageCode languageCode,
            JoinPoint point) {
        return languageCode.getCode();
    }

    static final void addContentToContainer_aroundBody230(PublishWorkbookAction action, ILocationService service,
            IAuthenticatedUser user, IContainerParams params, ContentParams contentParams, boolean flag,
            String language, JoinPoint point) {
        service.addContentToContainer(user, params, contentParams, flag, language);
    }

    static final void addPermissionsForWorkbook_aroundBody232(PublishWorkbookAction action,
            PublishWorkbookAction target, IMetric metric, IPublishWorkbookContext context, Workbook workbook,
            Optional existingWorkbook, JoinPoint point) {
        target.addPermissionsForWorkbook(metric, context, workbook, existingWorkbook);
    }

    static final IPendingItemsTracker getPendingItemsTracker_aroundBody234(PublishWorkbookAction action,
            IPendingItemsTrackerFactory factory, JoinPoint point) {
        return factory.getPendingItemsTracker();
    }

    static final Integer getId_aroundBody236(PublishWorkbookAction action, Workbook workbook, JoinPoint point) {
        return workbook.getId();
    }

    static final void scheduleForIndexing_aroundBody238(PublishWorkbookAction action, IPendingItemsTracker tracker,
            SearchIndexEntityType type, IPendingSearchUpdate.IndexOperation operation, int entityId,
            JoinPoint point) {
        // The int is the workbook id.
        tracker.scheduleForIndexing(type, operation, entityId);
    }

    static final IPendingItemsTracker getPendingItemsTracker_aroundBody240(PublishWorkbookAction action,
            IPendingItemsTrackerFactory factory, JoinPoint point) {
        return factory.getPendingItemsTracker();
    }

    static final String name_aroundBody242(PublishWorkbookAction action, ContentType type, JoinPoint point) {
        return type.name();
    }

    static final Integer getId_aroundBody244(PublishWorkbookAction action, Workbook workbook, JoinPoint point) {
        return workbook.getId();
    }

    static final void scheduleOwnerChangeNotification_aroundBody246(PublishWorkbookAction action,
            IPendingItemsTracker tracker, String contentType, int contentId, JoinPoint point) {
        // The content type string is the enum name of WORKBOOK.
        tracker.scheduleOwnerChangeNotification(contentType, contentId);
    }

    static final void handleGeocodingMetadata_aroundBody248(PublishWorkbookAction action, PublishWorkbookAction target,
            Workbook workbook, WorkbookExternalFileInfo info, JoinPoint point) {
        target.handleGeocodingMetadata(workbook, info);
    }

    // join point descriptors the advised methods above refer to
    private static JoinPoint.StaticPart ajc$tjp_115;
    /**
     * These descriptors are declared after the static initializer that assigns them. Without
     * initializers of their own, they keep the values assigned there.
     */
    private static JoinPoint.StaticPart ajc$tjp_116;
    private static JoinPoint.StaticPart ajc$tjp_117;
    private static JoinPoint.StaticPart ajc$tjp_118;
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_120;
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_130;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;
    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;
    private static JoinPoint.StaticPart ajc$tjp_136;
    private static JoinPoint.StaticPart ajc$tjp_137;
    private static JoinPoint.StaticPart ajc$tjp_138;
    private static JoinPoint.StaticPart ajc$tjp_139;
    private static JoinPoint.StaticPart ajc$tjp_140;
    private static JoinPoint.StaticPart ajc$tjp_141;
    private static JoinPoint.StaticPart ajc$tjp_142;
    private static JoinPoint.StaticPart ajc$tjp_143;
    private static JoinPoint.StaticPart ajc$tjp_144;
    private static JoinPoint.StaticPart ajc$tjp_145;
    private static JoinPoint.StaticPart ajc$tjp_146;
    private static JoinPoint.StaticPart ajc$tjp_147;
    private static JoinPoint.StaticPart ajc$tjp_148;
    private static JoinPoint.StaticPart ajc$tjp_149;
}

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
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.NotImplementedException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookChangeMetadata;
import com.elverel.domain.content.workbooks.metadata.WorkbookLifeCycleEventType;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import java.util.Arrays;
import java.util.Date;
import com.google.common.base.Verify;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.ImageData;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.ViewNotFoundException;
import com.elverel.sos.IAccess;
import java.util.ArrayList;
import java.util.TreeSet;
import org.apache.commons.lang3.StringUtils;
import com.elverel.domain.FileData;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.instrumentation.Instrumented;
import java.io.File;
import java.util.SortedSet;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.editor.IFileEdit;
import com.elverel.domain.content.editor.ResourceFileProperties;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publicservice.viewoption.ViewOptions;
import com.elverel.domain.user.IUser;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.ToggleDisplayTabsForbiddenException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.site.ISite;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.server.status.reporting.TableauRuntimeException;
import org.hibernate.Hibernate;
import com.elverel.web.utils.HttpUrlParser;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.elverel.utils.UnicodeUtils;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.shared.SharedParameterValidator;
import org.aspectj.runtime.internal.AroundClosure;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.content.customizedviews.CustomizedView;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elverel.aspects.search.TransactionLogger;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import java.util.Comparator;
import java.util.HashSet;
import java.util.NavigableMap;
import java.util.Optional;
import com.google.common.base.Strings;
import java.util.TreeMap;
import java.util.function.Function;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.utils.LUIDValidator;
import org.springframework.util.CollectionUtils;
import static org.slf4j.LoggerFactory.getLogger;
import com.elverel.domain.FilterParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.web.utils.UserAgentUtil;
import com.google.common.io.Files;
import com.elverel.domain.exceptions.UnsupportedVersionException;
import com.elverel.utils.Version;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.FacetResult;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.export.IExportedToImportedIdMapping;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;
import com.google.common.primitives.Ints;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.keychain.Keychain;
import java.util.Iterator;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import lombok.SneakyThrows;
import com.elverel.domain.content.workbooks.auditevent.DisplayTabsAuditEventDataBuilder;
import javax.persistence.LockModeType;
import javax.persistence.OptimisticLockException;
import org.springframework.orm.jpa.JpaOptimisticLockingFailureException;
import com.elverel.core.configuration.GlobalSetting;
import org.apache.commons.lang3.tuple.ImmutablePair;
import com.elverel.model.workgroup.Task;
import com.elverel.domain.user.ISystemUser;

/**
 * Registered under the bean name "VizPortalWorkbookService", so any by-name lookup or qualifier
 * must use that exact string. The one instance serves as workbook service, permission provider,
 * content provider and site import processor.
 */
@Component("VizPortalWorkbookService")
@SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH")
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

    // Lazy: ExtractEncryptionApiService takes this service in its constructor.
    @Autowired @Lazy private IExtractEncryptionApiService m_extractEncryptionApiService;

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

    // Used by the members moved in from the other pieces of this class; no piece declared them,
    // so their types are named after the fields and written from these callers.
    private final Logger m_logger = LoggerFactory.getLogger(WorkbookService.class);

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookService.class);

    /**
     * The platform separator, so text joined with it has "\r\n" on Windows and "\n" elsewhere.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    // Collects validation messages
    public static StringBuilder m_validationLog = new StringBuilder();

    // Matches dataengine/hyper extract connections backed by .hyper or .tde files, case-insensitive
    private static Matcher s_extractTypeMatcher = Pattern.compile(".*class=[ '\"]*(dataengine|hyper)[ '\"].*dbname=.*(\\.hyper|\\.tde).*schema=[ '\"]*(Extract|Hyper)[ '\"]*.*", Pattern.CASE_INSENSITIVE).matcher("");

    
    //
    // Join point parts for the calls run through the transaction logging aspect.
    //
    
    private static JoinPoint.StaticPart ajc$tjp_196;
    private static JoinPoint.StaticPart ajc$tjp_197;
    private static JoinPoint.StaticPart ajc$tjp_198;
    private static JoinPoint.StaticPart ajc$tjp_199;
    private static JoinPoint.StaticPart ajc$tjp_200;
    private static JoinPoint.StaticPart ajc$tjp_201;
    private static JoinPoint.StaticPart ajc$tjp_202;
    private static JoinPoint.StaticPart ajc$tjp_203;
    private static JoinPoint.StaticPart ajc$tjp_204;
    private static JoinPoint.StaticPart ajc$tjp_205;
    private static JoinPoint.StaticPart ajc$tjp_206;
    private static JoinPoint.StaticPart ajc$tjp_207;
    private static JoinPoint.StaticPart ajc$tjp_208;
    private static JoinPoint.StaticPart ajc$tjp_209;
    private static JoinPoint.StaticPart ajc$tjp_191;
    private static JoinPoint.StaticPart ajc$tjp_192;
    private static JoinPoint.StaticPart ajc$tjp_193;
    private static JoinPoint.StaticPart ajc$tjp_194;
    private static JoinPoint.StaticPart ajc$tjp_195;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_149;
    private static JoinPoint.StaticPart ajc$tjp_150;
    private static JoinPoint.StaticPart ajc$tjp_151;
    private static JoinPoint.StaticPart ajc$tjp_152;
    private static JoinPoint.StaticPart ajc$tjp_153;
    private static JoinPoint.StaticPart ajc$tjp_154;
    private static JoinPoint.StaticPart ajc$tjp_155;
    private static JoinPoint.StaticPart ajc$tjp_156;
    private static JoinPoint.StaticPart ajc$tjp_157;
    private static JoinPoint.StaticPart ajc$tjp_158;
    private static JoinPoint.StaticPart ajc$tjp_159;
    private static JoinPoint.StaticPart ajc$tjp_160;
    private static JoinPoint.StaticPart ajc$tjp_161;
    private static JoinPoint.StaticPart ajc$tjp_162;
    private static JoinPoint.StaticPart ajc$tjp_163;
    private static JoinPoint.StaticPart ajc$tjp_164;
    private static JoinPoint.StaticPart ajc$tjp_165;
    private static JoinPoint.StaticPart ajc$tjp_166;
    private static JoinPoint.StaticPart ajc$tjp_167;
    private static JoinPoint.StaticPart ajc$tjp_168;
    private static JoinPoint.StaticPart ajc$tjp_169;
    private static JoinPoint.StaticPart ajc$tjp_170;
    private static JoinPoint.StaticPart ajc$tjp_171;
    private static JoinPoint.StaticPart ajc$tjp_172;
    private static JoinPoint.StaticPart ajc$tjp_173;
    private static JoinPoint.StaticPart ajc$tjp_174;
    private static JoinPoint.StaticPart ajc$tjp_175;
    private static JoinPoint.StaticPart ajc$tjp_176;
    private static JoinPoint.StaticPart ajc$tjp_177;
    private static JoinPoint.StaticPart ajc$tjp_178;
    private static JoinPoint.StaticPart ajc$tjp_179;
    private static JoinPoint.StaticPart ajc$tjp_180;
    private static JoinPoint.StaticPart ajc$tjp_181;
    private static JoinPoint.StaticPart ajc$tjp_182;
    private static JoinPoint.StaticPart ajc$tjp_183;
    private static JoinPoint.StaticPart ajc$tjp_184;
    private static JoinPoint.StaticPart ajc$tjp_185;
    private static JoinPoint.StaticPart ajc$tjp_186;
    private static JoinPoint.StaticPart ajc$tjp_187;
    private static JoinPoint.StaticPart ajc$tjp_188;
    private static JoinPoint.StaticPart ajc$tjp_189;
    private static JoinPoint.StaticPart ajc$tjp_190;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_138;
    private static JoinPoint.StaticPart ajc$tjp_148;
    private static JoinPoint.StaticPart ajc$tjp_13;

    private static JoinPoint.StaticPart ajc$tjp_15;

    private static JoinPoint.StaticPart ajc$tjp_16;

    private static JoinPoint.StaticPart ajc$tjp_17;

    private static JoinPoint.StaticPart ajc$tjp_18;

    private static JoinPoint.StaticPart ajc$tjp_19;

    private static JoinPoint.StaticPart ajc$tjp_57;

    private static JoinPoint.StaticPart ajc$tjp_60;

    private static JoinPoint.StaticPart ajc$tjp_61;

    private static JoinPoint.StaticPart ajc$tjp_62;


    private static JoinPoint.StaticPart ajc$tjp_64;

    private static JoinPoint.StaticPart ajc$tjp_65;

    private static JoinPoint.StaticPart ajc$tjp_66;

    private static JoinPoint.StaticPart ajc$tjp_67;

    private static JoinPoint.StaticPart ajc$tjp_68;

    private static JoinPoint.StaticPart ajc$tjp_70;

    private static JoinPoint.StaticPart ajc$tjp_121;

    private static JoinPoint.StaticPart ajc$tjp_128;

    private static JoinPoint.StaticPart ajc$tjp_130;

    private static JoinPoint.StaticPart ajc$tjp_132;

    private static JoinPoint.StaticPart ajc$tjp_133;

    private static JoinPoint.StaticPart ajc$tjp_134;

    private static JoinPoint.StaticPart ajc$tjp_135;

    private static JoinPoint.StaticPart ajc$tjp_136;

    private static JoinPoint.StaticPart ajc$tjp_137;

    private static JoinPoint.StaticPart ajc$tjp_141;

    private static JoinPoint.StaticPart ajc$tjp_142;

    private static JoinPoint.StaticPart ajc$tjp_146;

    private static JoinPoint.StaticPart ajc$tjp_147;

    private static JoinPoint.StaticPart     ajc$tjp_71;

    private static JoinPoint.StaticPart     ajc$tjp_72;

    private static JoinPoint.StaticPart     ajc$tjp_73;

    private static JoinPoint.StaticPart     ajc$tjp_75;

    private static JoinPoint.StaticPart     ajc$tjp_80;

    private static JoinPoint.StaticPart     ajc$tjp_81;

    private static JoinPoint.StaticPart ajc$tjp_20;

    private static JoinPoint.StaticPart ajc$tjp_120;

    private static JoinPoint.StaticPart ajc$tjp_122;

    private static JoinPoint.StaticPart ajc$tjp_123;

    private static JoinPoint.StaticPart ajc$tjp_124;

    private static JoinPoint.StaticPart ajc$tjp_125;

    private static JoinPoint.StaticPart ajc$tjp_126;

    private static JoinPoint.StaticPart ajc$tjp_127;

    private static JoinPoint.StaticPart ajc$tjp_74;

    private static JoinPoint.StaticPart ajc$tjp_76;

    private static JoinPoint.StaticPart ajc$tjp_77;

    private static JoinPoint.StaticPart ajc$tjp_78;

    private static JoinPoint.StaticPart ajc$tjp_79;

    @Autowired
    public WorkbookService(IAppConfig app, IGlobalSettingService globalSettingService,
            IAuthorizationService authorizationService, ICustomizedViewDao customizedViewDao,
            IDataConnectionDao dataConnectionDao, ILockService lockService,
            IRepositoryService repositoryService, @Lazy ISchedulingService schedulingService,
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
            @Lazy IVizportalNotificationService vizportalNotificationService,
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

    /**
     * Resolves a workbook or view by numeric id. A missing item raises NotFoundException with the
     * matching error code, and any other content type raises IllegalArgumentException.
     */
    public IContentItem getItemById( final IAuthenticatedUser user, final ContentType contentType, final int id )
    {
        if ( contentType.equals( ContentType.WORKBOOK ) )
        {
            final IWorkbook workbook = getWorkbook( user, id );
            if ( workbook == null )
            {
                throw new NotFoundException( CommonErrorCode.WORKBOOK_NOT_FOUND );
            }

            return workbook;
        }
        else if ( contentType.equals( ContentType.VIEW ) )
        {
            final IContentItem item = findViewById( user, id );
            if ( item == null )
            {
                throw new NotFoundException( CommonErrorCode.VIEW_NOT_FOUND );
            }
            return item;
        }
        throw new IllegalArgumentException( "Unrecognized content type: " + contentType );
    }

    // The content type is not consulted: the luid is always looked up as a workbook
    public IContentItem getByLuid( final IAuthenticatedUser user, final ContentType contentType, final UUID luid )
    {
        return getWorkbookByLuid( user, luid.toString() );
    }

    public IContentItem createContent( final IAuthenticatedUser authUser, final String name, final IContentItem container, final UUID contentLuid )
    {
        throw new NotImplementedException( "createContent method is not implemented" );
    }

    public Collection<IContentItem> getContentItems( final IAuthenticatedUser user, final ContentType contentType, final Collection<UUID> luids )
    {
        throw new NotImplementedException( "getContentItems method is not implemented" );
    }

    public IContentItem updateContent( final IAuthenticatedUser authUser, final UUID luid, final UpdateContentParams updateContentParams )
    {
        throw new NotImplementedException( "updateContent not implemented" );
    }

    public void deleteContent( final IAuthenticatedUser authUser, final UUID luid )
    {
        throw new NotImplementedException( "deleteContent method is not implemented" );
    }

    /**
     * The site id is not passed on; only projects, offset and limit reach the workbook query.
     */
    public List<Integer> getContentIdsForProjects( final IAuthenticatedUser user, final Collection<Integer> projectIds, final int siteId, final int offset, final int limit )
    {
        return getWorkbookIdsForInternalOperation( user, projectIds, offset, limit );
    }

    public void transferOwnership( final IAuthenticatedUser authenticatedUser, final int oldOwnerId, final int newOwnerId )
    {
        transferWorkbooksAndViewsOwnership( authenticatedUser, oldOwnerId, newOwnerId );
    }

    public boolean isUserOwner( final IAuthenticatedUser authUser, final int userId )
    {
        return isUserOwnerOfAnyWorkbook( authUser, userId );
    }

    // IContentPermissionProvider

    @Override
    public PermissionData getPermissionDataByLuid( final IAuthenticatedUser authUser, final ContentType contentType, final UUID contentLuid, final PermissionDataParams optionalParams )
    {
        // Only workbooks and views are handled here. Any other content type raises
        // InvalidParameterException.
        if ( contentType == ContentType.WORKBOOK || contentType == ContentType.VIEW )
        {
            IWorkbook workbook;

            // This starts as WORKBOOK and is switched to VIEW only in the view branch.
            AuthorizableType authorizableType = AuthorizableType.WORKBOOK;
            int authorizableId;
            // A view is authorized under its own id, but its container is still resolved through
            // its parent workbook.
            if ( contentType == ContentType.WORKBOOK )
            {
                workbook = getWorkbookByLuid( authUser, contentLuid.toString() );
                authorizableId = workbook.getId();
            }
            else
            {
                final IView view = getViewByLuid( authUser, contentLuid.toString() );
                workbook = view.getWorkbook();
                authorizableType = AuthorizableType.VIEW;
                authorizableId = view.getId();
            }

            // Permissions are looked up for the content together with the workbook's container
            final IContainer container = m_locationService.getContainerForContent( authUser, new ContentParams( workbook.getId(), ContentType.WORKBOOK ) );
            // The container service's type is mapped to the authorization container type before
            // building the permission-set params.
            final ContainerType containerType = m_locationService.getAuthorizationContainerType( container.getContainerType() );
            final Set<Integer> directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables( authUser,
                PermissionsUtils.getPermissionSetParamsForContentAndContainer( authorizableType, authorizableId, container.getId(), containerType ) );

            final PermissionData permissionData = new PermissionData();
            permissionData.setDirectPermissionIds( directPermissionSetIds );
            // Role ids are filled in only on request. Without optionalParams or includeRoleData,
            // only the direct permission ids are set.
            if ( optionalParams != null && optionalParams.includeRoleData )
            {
                // the role IDs are the workbook owner and the container owner
                int containerOwner = container.getContainerType() == com.elverel.domain.containerservice.ContainerType.PROJECT
                    ? ( (ProjectContainer) container ).getOwnerId()
                    : workbook.getOwnerId();

                // The set removes duplicates. If the workbook owner is 7 and the project owner is
                // also 7, the role ids are {7}. For a container that is not a project, only the
                // workbook owner is added.
                permissionData.setDirectRoleIds( Sets.newHashSet( workbook.getOwnerId(), containerOwner ) );
            }
            return permissionData;
        }
        throw new InvalidParameterException(
            CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
            "Cannot handle content type :" + contentType.toString() );
    }

    @Override
    public Map<String, PermissionData> getPermissionDataByLuids( final IAuthenticatedUser authUser, final ContentType contentType, final List<UUID> contentLuids,
                                                                 final PermissionDataParams optionalParams )
    {
        if ( contentType != ContentType.WORKBOOK && contentType != ContentType.VIEW )
        {
            throw new InvalidParameterException(
                CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                "Cannot handle content type :" + contentType.toString() );
        }

        // The content type is validated first, so an unsupported type throws even when the luid
        // list is null. A null list gives an empty result.
        if ( contentLuids == null )
        {
            return new HashMap<>();
        }

        final Map<Integer, String> idToLuid = new HashMap<>();
        final Map<Integer, List<PermissionSetParams>> permissionSetsParams = new HashMap<>();
        final Map<Integer, Set<Integer>> contentToOwnerIdMap = new HashMap<>();

        final boolean includeRoleData = optionalParams != null && optionalParams.includeRoleData;
        AuthorizableType authorizableType = AuthorizableType.WORKBOOK;
        List<Integer> authorizableIds = null;
        final Collection<? extends IContentItem> authorizables;
        if ( contentType == ContentType.WORKBOOK )
        {
            List<String> luids = contentLuids.stream().map( UUID::toString ).collect( Collectors.toList() );
            authorizableIds = getWorkbookIdsByLuids( authUser, luids );
            authorizables = getWorkbooksForIds( authUser, authorizableIds );
        }
        else
        {
            authorizableType = AuthorizableType.VIEW;
            List<String> luids = contentLuids.stream().map( UUID::toString ).collect( Collectors.toList() );
            authorizableIds = getViewIdsByLuids( authUser, luids );
            authorizables = getViewsForIds( authUser, authorizableIds );
        }

        // Each item gets its container resolved and its permission-set params built individually.
        // Only the permission-set lookup itself is batched.
        for ( IContentItem authorizable : authorizables )
        {
            // The luid recorded here becomes the key of the returned map for this item.
            idToLuid.put( authorizable.getId(), authorizable.getLuid() );
            IWorkbook workbook;
            if ( authorizableType == AuthorizableType.VIEW )
            {
                workbook = ( (IView) authorizable ).getWorkbook();
            }
            else
            {
                workbook = (IWorkbook) authorizable;
            }

            final IContainer container = m_locationService.getContainerForContent( authUser, new ContentParams( workbook.getId(), ContentType.WORKBOOK ) );
            final ContainerType containerType = m_locationService.getAuthorizationContainerType( container.getContainerType() );
            final List<PermissionSetParams> params = PermissionsUtils.getPermissionSetParamsForContentAndContainer(
                authorizableType, authorizable.getId(), container.getId(), containerType );
            permissionSetsParams.put( authorizable.getId(), params );

            if ( includeRoleData )
            {
                // the role IDs are the content owner and the container owner
                final int ownerId = authorizableType == AuthorizableType.WORKBOOK ? workbook.getOwnerId() : ( (IView) authorizable ).getOwnerId();
                // The cast to ProjectContainer is valid only because it is guarded by the project
                // container type. Any other container falls back to the content owner.
                int containerOwner = containerType == ContainerType.Project
                    ? ( (ProjectContainer) container ).getOwnerId()
                    : ownerId;

                contentToOwnerIdMap.put( authorizable.getId(), Sets.newHashSet( ownerId, containerOwner ) );
            }
        }

        // All permission-set lookups go out in one batch call after the loop, keyed by
        // authorizable id. The result is joined back to luids through idToLuid, and to role ids
        // through contentToOwnerIdMap, which stays empty unless role data was requested.
        final Map<Integer, Set<Integer>> permissionIds = m_authorizationService.getPermissionSetsForAuthorizables( authUser, authorizableType, permissionSetsParams );
        return PermissionsUtils.constructPermissionDataForContent( idToLuid, permissionIds, contentToOwnerIdMap );
    }

    @Override
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForWorkbook( final IAuthenticatedUser user, final int workbookId )
    {
        // The feature flag is checked before the caller. When the flag is off, every caller gets
        // an empty map instead of a permission error.
        if ( !m_featureFlagService.isEnabledForServer( "PermissionSets" ) )
        {
            return new HashMap<>();
        }
        // Permission sets are returned only to a service process user. Everyone else gets
        // PermissionDeniedException.
        if ( !user.isServiceProcessUser() )
        {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may access permission sets" );
        }

        final Map<PermissionSetClass, Set<Integer>> permSetIds = new HashMap<>();

        // The VIEW permission-set class is requested against the workbook as authorizable, not
        // against any view.
        permSetIds.put(
            PermissionSetClass.VIEW,
            m_authorizationService.getPermissionSetIdsForAuthorizables(
                user, Collections.singletonList( new PermissionSetParams( AuthorizableType.WORKBOOK, workbookId, PermissionSetClass.VIEW ) ) ) );

        // Project-leader entries are added only when a parent project is found. Otherwise the map
        // holds just the VIEW entry.
        final IProject parentProject = m_projectService.getParentProjectForContentItem( user, getWorkbook( user, workbookId ) );
        if ( parentProject != null )
        {
            final Integer parentProjectId = parentProject.getId();
            permSetIds.put(
                PermissionSetClass.INHERITED_PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(
                    user,
                    Collections.singletonList( new PermissionSetParams( AuthorizableType.PROJECT, parentProjectId, PermissionSetClass.INHERITED_PROJECT_LEADER ) ) ) );
            permSetIds.put(
                PermissionSetClass.PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(
                    user, Collections.singletonList(
                        new PermissionSetParams( AuthorizableType.PROJECT, parentProjectId, PermissionSetClass.PROJECT_LEADER ) ) ) );
        }

        return permSetIds;
    }

    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForView( final IAuthenticatedUser user, final int viewId )
    {
        if ( !m_featureFlagService.isEnabledForServer( "PermissionSets" ) )
        {
            return new HashMap<>();
        }

        if ( !user.isServiceProcessUser() )
        {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may access permission sets" );
        }

        final Map<PermissionSetClass, Set<Integer>> permSetIds = new HashMap<>();

        // Same as the workbook variant, except that the view itself is the authorizable and its
        // parent project supplies the project-leader sets.
        permSetIds.put(
            PermissionSetClass.VIEW,
            m_authorizationService.getPermissionSetIdsForAuthorizables(
                user, Collections.singletonList( new PermissionSetParams( AuthorizableType.VIEW, viewId, PermissionSetClass.VIEW ) ) ) );

        final IProject parentProject = m_projectService.getParentProjectForContentItem( user, getView( user, viewId ) );
        if ( parentProject != null )
        {
            final Integer parentProjectId = parentProject.getId();
            permSetIds.put(
                PermissionSetClass.INHERITED_PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(
                    user,
                    Collections.singletonList( new PermissionSetParams( AuthorizableType.PROJECT, parentProjectId, PermissionSetClass.INHERITED_PROJECT_LEADER ) ) ) );
            permSetIds.put(
                PermissionSetClass.PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(
                    user, Collections.singletonList(
                        new PermissionSetParams( AuthorizableType.PROJECT, parentProjectId, PermissionSetClass.PROJECT_LEADER ) ) ) );
        }

        return permSetIds;
    }

    /**
     * Read-only, joining any caller transaction. noRollbackFor Exception keeps a thrown not-found
     * or permission error from marking the caller's transaction rollback-only.
     */
    @Transactional(readOnly=true,
            noRollbackFor = {Exception.class},
            propagation = Propagation.REQUIRED)
    public void verifyUserCanManageVersions(IAuthenticatedUser user, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_150, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure25(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    private void verifyUserCanManageVersions(IAuthenticatedUser user, com.elverel.domain.content.workbooks.entity.Workbook workbook)
    {
        if (m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.VERSION_MANAGEMENT, user, workbook))
        {
            return;
        }

        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " cannot manage versions, user lacks publish ability to project for workbook with id " + workbook.getId());
    }

    /**
     * Service process users skip all checks. Every cap must be held, so an empty caps array passes
     * without checks.
     */
    protected final void validateUserCapabilityOnResource(final IAuthenticatedUser user, final int resourceId, final Cap... caps)
    {
        // Allow service process users to do anything.
        if (user.isServiceProcessUser())
        {
            return;
        }

        // Ensure the user has every required capability, otherwise throw an exception.
        for (final Cap cap : caps)
        {
            boolean hasCap = m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, resourceId, cap);
            if (!hasCap)
            {
                throw new PermissionDeniedException(
                        CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                        "User " + user.getUserId() + " not authorized for capability " + cap + " on workbook with id " + resourceId);
            }
        }

        // The guard avoids building the String.format message when debug logging is off.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug(String.format("User %s passed capability checks for %s.", user.getUserId(), Arrays.toString(caps)));
        }
    }

    public Map<ContentAction, Boolean> getViewActions(IAuthenticatedUser user, int viewId)
    {
        Map<Integer, Map<ContentAction, Boolean>> forMultipleViews =
                getViewActions(user, Collections.singleton(viewId));
        // Map.get returns null when the map has no entry for viewId.
        return forMultipleViews.get(viewId);
    }

    public Map<Integer, Map<ContentAction, Boolean>> getViewActions(IAuthenticatedUser user, Collection<Integer> viewIds)
    {
       final List<View> viewEntities = getViewEntitiesBySite(user.getSiteId(), viewIds);
       return m_viewActionsPermissionsHelper.getActionsMap(user, viewEntities);
    }

    @Transactional(readOnly=true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public Map<ContentAction, Boolean> getWorkbookActions(IAuthenticatedUser user, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_151, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (Map<ContentAction, Boolean>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure29(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }


    @Override
    @Transactional(readOnly=true,
        noRollbackFor = {Exception.class},
        propagation = Propagation.REQUIRED)
    public boolean canPerformAction(IAuthenticatedUser user, Collection<ContentAction> actions, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, new Object[] {user, actions, Conversions.intObject(workbookId)});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure33(new Object[] {this, user, actions, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * NotFound and PermissionDenied are thrown before anything is changed. They are excluded from
     * rollback so a caller's joined transaction is not marked rollback-only.
     */
    @Transactional(
            rollbackFor = Exception.class,
            noRollbackFor = {
                    NotFoundException.class,
                    PermissionDeniedException.class},
            propagation = Propagation.REQUIRED)
    public void deleteWorkbook(IAuthenticatedUser user, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure37(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Deletes a workbook on behalf of a user, after looking it up within that user's site and
     * checking delete permission on it.
     */
    static final void deleteWorkbook_aroundBody34(
      WorkbookService service,
      IAuthenticatedUser user,
      int workbookId,
      JoinPoint point) {

        com.elverel.domain.content.workbooks.entity.Workbook workbook =
            service.getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());

        // Delete permission is checked on the loaded entity, so the lookup has to come first.
        if (!service.m_workbookActionsPermissionsHelper.canPerformAction(
            ContentAction.DELETE, user, workbook)) {

            throw new PermissionDeniedException(CommonErrorCode.
                CALLING_USER_INSUFFICIENT_PERMISSIONS,
                ("User " + user.getName() + " does not have delete permissions for workbook "
                    + workbook.getId()));
        }
        // The audit entry is written before the delete, while the workbook entity is still loaded.
        service.m_auditService.auditDeleteWorkbook(user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbook));
        service.deleteWorkbook(workbook, false);
    }



    // Runs deleteWorkbook_aroundBody34 inside the transaction aspect.
    static final void deleteWorkbook_aroundBody36(
      WorkbookService service,
      IAuthenticatedUser user,
      int workbookId,
      JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(workbookId);
        args[3] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure35(args), ajc$tjp_13);
    }


    @Transactional(
            rollbackFor = Exception.class,
            noRollbackFor = {
                    NotFoundException.class,
                    PermissionDeniedException.class},
            propagation = Propagation.REQUIRED)
    public void deleteWorkbookInternal(IAuthenticatedUser serviceProcessUser, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, new Object[] {serviceProcessUser, Conversions.intObject(workbookId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure41(new Object[] {this, serviceProcessUser, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * @param workbook The workbook to delete.
     * @param ignoreViews If true, the views of the workbook are not deleted here.
     */
    private void deleteWorkbook(com.elverel.domain.content.workbooks.entity.Workbook workbook, boolean ignoreViews)
    {
        final int workbookId = workbook.getId();
        LOGGER.info("Deleting workbook " + workbook.getId());

        final int siteId = workbook.getSiteId();
        // All cleanup runs as the site's service process user, so the removals below do not depend
        // on the requesting user's capabilities.
        final IAuthenticatedUser serviceProcessUser =  m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // The lock is taken before any cleanup runs. Workbooks in a personal space are never
        // locked.
        lockDeletedWorkbook(workbook, siteId, serviceProcessUser);

        // WARNING: the following cleanup code is data destructive. Be sure that things later in the list
        // don't to go back and read data that was deleted by code earlier in the list.

        // Remove the workbook from its container
        if (m_featureActivationService.isFeatureActive(
                "PersonalSpace", serviceProcessUser.getSiteId()))
        {
            ContentParams contentParams = new ContentParams(
                    workbookId,
                    ContentType.WORKBOOK,
                    workbook.getLuid());
            m_locationService.deleteContentFromContainer(serviceProcessUser, contentParams);
        }

        // Delete all the subscriptions for this workbook
        m_subscriptionService.deleteAllSubscriptionsForWorkbook(serviceProcessUser, workbookId);

        // Delete all of the views for this workbook
        if (!ignoreViews)
        {
            // One tracker collects the search updates for all of this workbook's views.
            final IPendingItemsTracker searchChangeTracker = m_trackerFactory.getPendingItemsTracker();
            for (View view : workbook.getViews())
            {
                m_viewDeleteAction.deleteView(serviceProcessUser, searchChangeTracker, view.getId());
            }
        }

        // Delete any embedded data connections with data connection permissions
        m_dataConnectionService.deleteByOwner(
                serviceProcessUser,
                IDataConnection.OwnerType.Workbook,
                workbookId);

        // Delete any embedded datasources and datasource permissions
        m_datasourceService.deleteEmbeddedDatasources(serviceProcessUser, workbookId);

        // Delete the regular permissions for this workbook
        m_authorizationService.deletePermissionsForContent(
                serviceProcessUser,
                AuthorizableType.WORKBOOK,
                workbookId);

        // Dissociate external files linked in connections
        m_reducedResourceService.dissociateExternalFilesWithContent(ContentType.WORKBOOK, workbookId);

        // The IWorkbook is built before the database row is deleted. It is reused for task
        // deletion and for the change notification, which both run after most related data is
        // gone.
        final IWorkbook wb = convertToIWorkbooks(Lists.newArrayList(workbook)).get(0);

        // Delete any tasks for this workbook
        m_schedulingService.deleteTasksByObject(
                serviceProcessUser,
                ITask.TargetType.Workbook,
                wb);

        // Failed-event records tied to this workbook as a task target are removed along with its
        // tasks.
        m_alertService.deleteFailedEvent(workbookId, ITask.TargetType.Workbook);

        // Remove tags for this workbook
        m_tagService.removeTaggingByContent(workbookId, ContentType.WORKBOOK);

        // Remove keychain entry usage by this workbook
        m_keychainService.removeKeychainEntryUsageFromWorkbook(workbookId);

        // Remove view options for this workbook
        m_viewOptionsService.deleteAllViewOptionsForWorkbook(workbook.getLuid(), siteId);

        // Delete index items for this workbook
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
            SearchIndexEntityType.WORKBOOK,
            IPendingSearchUpdate.IndexOperation.DELETE,
            workbookId);

        // Schedule a background job to clean up versions
        m_workbookVersionService.deleteVersionsInBackground(siteId, workbookId);

        // Delete the DB entry for this workbook
        m_workbookDao.deleteById(workbookId);

        // Notify all observers of the successful deletion
        IWorkbookChangeMetadata changeMetadata =
            new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType.Delete)
                .setChangeEventType(WorkbookLifeCycleEventType.Delete)
                .setWorkbook(wb)
                .setUser(serviceProcessUser)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(serviceProcessUser))
                .setChangeDateTime(new Date())
                .setChangedByWebAuthoring(false)
                .build();
        notifyObservers(changeMetadata);

        // This is published after the observers have run, so the topic only goes out once every
        // earlier step has completed without throwing.
        m_vizportalNotificationService.publish(Topic.WORKBOOK_DELETED,
            WorkbookEventParams.builder().setWorkbookId(workbookId).setSiteId(siteId).build());

    }

    private void lockDeletedWorkbook(com.elverel.domain.content.workbooks.entity.Workbook workbook, final int siteId, final IAuthenticatedUser serviceProcessUser)
    {
        boolean locationsEnabled = m_featureActivationService.isFeatureActive(
                "PersonalSpace",
                serviceProcessUser.getSiteId());
        if (locationsEnabled)
        {
            ContentParams contentParams = new ContentParams(workbook.getId().intValue(), ContentType.WORKBOOK);
            // This checks the same feature flag as deleteWorkbook, so the container lookup happens
            // only when locations are enabled.
            IContainer container =  m_locationService.getContainerForContent(serviceProcessUser, contentParams);
            // Workbooks in a personal space are not locked
            if (container.getContainerType() == com.elverel.domain.containerservice.ContainerType.PERSONAL_SPACE )
            {
                return;
            }
        }
        // The lock key is the site, the parent project id and the workbook name. The call does not
        // wait for the lock.
        IProject workbookProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, new com.elverel.domain.content.workbooks.Workbook(workbook));
        m_lockService.lockOnWorkbookWithoutBlocking(siteId, workbookProject.getId(), workbook.getName());
    }

    @Transactional(
            rollbackFor = Exception.class,
            noRollbackFor = {
                    PermissionDeniedException.class},
            propagation = Propagation.REQUIRED)
    public void deleteView(IAuthenticatedUser user, int viewId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, new Object[] {user, Conversions.intObject(viewId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure45(new Object[] {this, user, Conversions.intObject(viewId), point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Deletes a single view after a site-scoped lookup and a delete permission check. The view is
     * audited before the hard delete, which also updates the owning workbook.
     */
    static final void deleteView_aroundBody42(
        WorkbookService service,
        IAuthenticatedUser user,
        int viewId,
        JoinPoint point) {

        View view = service.getViewEntityBySite(user.getSiteId(), viewId);
        if (!service.m_viewActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, view)) {
            throw new PermissionDeniedException(CommonErrorCode.
                CALLING_USER_INSUFFICIENT_PERMISSIONS,
                ("User " + user.getName() + " does not have delete permissions for view " + viewId));
        }
        service.m_auditService.auditDeleteView(user.getUserId(),
            new com.elverel.domain.content.views.View(view));
        // The pending-items tracker is passed in so that the search index work from the delete is
        // collected alongside it.
        IPendingItemsTracker tracker = service.m_trackerFactory.getPendingItemsTracker();
        service.hardDeleteViewAndUpdateWorkbook(tracker, user, view);
    }



    // Runs deleteView_aroundBody42 inside the transaction aspect.
    static final void deleteView_aroundBody44(
        WorkbookService service,
        IAuthenticatedUser user,
        int viewId,
        JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(viewId);
        args[3] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure43(args), ajc$tjp_15);
    }


    private void hardDeleteViewAndUpdateWorkbook(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser user, View view)
    {
        m_viewDeleteAction.deleteView(user, pendingItemsTracker, view.getId());
        updateWorkbookThatViewWasDeleted(pendingItemsTracker, view);
    }

    /**
     * Updates the view count, the default view and the view indexes of the workbook
     * after one of its views was deleted, and deletes the workbook once no view is left.
     */
    private void updateWorkbookThatViewWasDeleted(IPendingItemsTracker pendingItemsTracker, View view)
    {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = view.getWorkbook();
        // The count is decremented in memory on the entity loaded with the view. When it reaches
        // zero the workbook is deleted with ignoreViews set, since the last view is already gone.
        workbook.setViewCount(workbook.getViewCount()-1);
        if (workbook.getViewCount()==0)
        {
            // The views are skipped here because the last view was already deleted above.
            deleteWorkbook(workbook, true);
        }
        else
        {
            // Decrement the index of every view of this workbook whose index is greater than
            // the deleted view's, moving the default view index along with it:
            //
            // indexes before deleting index 2:    1234
            // indexes after:                      1 23
            final int indexOfDeletedView = view.getIndex();

            // A null default, or a default pointing at the deleted view, falls back to index 1.
            // The loop below does not move it again, because no view that gets shifted can have
            // index 1.
            if (workbook.getDefaultViewIndex() == null || workbook.getDefaultViewIndex().intValue() == indexOfDeletedView)
            {

                // if there is no default view or the one deleted was the default view, set default by index
                workbook.setDefaultViewIndex(1);
            }

            // Each view after the deleted one moves down by one. The default-view check runs
            // before setIndex because it compares against the old index. For example, deleting
            // index 2 of four views with default 4 turns views 3 and 4 into 2 and 3, and the
            // default becomes 3.
            workbook.getViews()
                    .stream()
                    .filter(v-> v.getIndex().intValue() > indexOfDeletedView)
                    .forEach(v ->{
                        int decrementedViewIndex = v.getIndex()-1;
                        if (v.getIndex().equals(workbook.getDefaultViewIndex()))
                        {
                            workbook.setDefaultViewIndex(decrementedViewIndex);
                        }
                        v.setIndex(decrementedViewIndex);
                    });
            // Every later view's index may have changed, so the workbook's children are reindexed
            // rather than just the workbook itself.
            pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbook.getId());
        }
    }

    @Transactional(
        rollbackFor = Exception.class,
        noRollbackFor = {
                NotFoundException.class,
                PermissionDeniedException.class,
                InvalidParameterException.class},
        propagation = Propagation.REQUIRED)
    public void setWorkbookDescription(IAuthenticatedUser user, int workbookId, String description)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, new Object[] {user, Conversions.intObject(workbookId), description});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure49(new Object[] {this, user, Conversions.intObject(workbookId), description, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Sets workbook's description for a given workbook
     *
     * @param user        the user making the request
     * @param id          the id of the workbook
     * @param description the new description for the workbook
     */
    static final void setWorkbookDescription_aroundBody46(
      WorkbookService service,
      IAuthenticatedUser user,
      int id,
      String description,
      JoinPoint point) {

        // Trimming first means leading and trailing whitespace neither counts toward the limit nor
        // gets stored. A null description fails here.
        description = description.trim();

        // The limit comes from configuration. A description of exactly that many characters is
        // allowed, because only a longer one is rejected.
        int maxDescriptionLength = service.m_app.getInt("vizportal.max_description_length");
        // Length is measured with UnicodeUtils.getUnicodeCharacterCount, not String.length().
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescriptionLength) {
            throw new InvalidParameterException(WorkbookErrorCode.
              WORKBOOK_DESCRIPTION_TOO_LONG,
              "description cannot have more than " + maxDescriptionLength + " characters");
        }

        // Validation happens before this lookup, so a too-long description is reported before a
        // missing workbook or a permission failure.
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
            service.getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());

        if (!service.m_workbookActionsPermissionsHelper.
            canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, workbook)) {

            throw new PermissionDeniedException(CommonErrorCode.
              CALLING_USER_INSUFFICIENT_PERMISSIONS,
              ("User " + user.getName() + " is not admin, project leader, or workbook owner, " +
                       "nor does the user have write permissions for workbook: " + id));
        }

        workbook.setDescription(description);

        service.m_auditService.auditUpdateWorkbook(user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbook));

        // The operation is UPDATE_CHILDREN rather than UPDATE, so items under the workbook are
        // reindexed as well.
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
          SearchIndexEntityType.WORKBOOK,
          IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
          id);

        // Of the workbook updates here, only the description change sets a usage event type on the
        // metadata.
        IWorkbookChangeMetadata workbookChangeMetadata  = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setChangeEventType(WorkbookLifeCycleEventType.Update)
                .setWorkbook(new com.elverel.domain.content.workbooks.Workbook(workbook))
                .setUser(user)
                .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(workbook.getUpdatedAt())
                .setWorkbookUsageEventType(ContentUsageEventType.CHANGE_DESCRIPTION)
                .build();

        service.notifyObservers(workbookChangeMetadata);
    }



    // Runs setWorkbookDescription_aroundBody46 inside the transaction aspect.
    static final void setWorkbookDescription_aroundBody48(
      WorkbookService service,
      IAuthenticatedUser user,
      int id,
      String description,
      JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(id);
        args[3] = description;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure47(args), ajc$tjp_16);
    }


    @Transactional(
        rollbackFor = Exception.class,
        noRollbackFor = {
                WorkbookNotFoundException.class,
                PermissionDeniedException.class
        },
        propagation = Propagation.REQUIRED)
    public void setWorkbookName(IAuthenticatedUser user, int id, String newName)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, new Object[] {user, Conversions.intObject(id), newName});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure53(new Object[] {this, user, Conversions.intObject(id), newName, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Sets name for a given workbook
     *
     * @param user    the user making the request
     * @param id      the id of the workbook to be renamed
     * @param newName the new name for the workbook
     */
    static final void setWorkbookName_aroundBody50(WorkbookService service,
    IAuthenticatedUser user,
    int id,
    String newName,
    JoinPoint point) {
        //Check name length
        ContentHelper.
                checkNameLength(newName, 255, WorkbookErrorCode.WORKBOOK_NAME_TOO_LONG);

        // The capability check uses the id alone, before the site-scoped lookup. The caller must
        // have write on the workbook, and the name length is checked even before that.
        if (!service.m_authorizationService.
                userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, id, Cap.write)) {
            throw new PermissionDeniedException(WorkbookErrorCode
                    .WORKBOOK_SET_NAME_INSUFFICIENT_PERMISSIONS,
                    ("User " + user.getName() + " does not have permission to rename workbook " + id));
        }

        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                service.getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());
        String previousName = workbook.getName();
        // Renaming to exactly the current name does nothing: no audit, no index update and no
        // notification.
        if (!previousName.equals(newName)) {
            // Despite the variable name, this is true when the new name differs from the old one
            // only in case. For example, "Sales" to "SALES" skips the uniqueness check, because
            // only the workbook's own name could clash.
            boolean newNameIgnoringCaseAlreadyExists = previousName.equalsIgnoreCase(newName);
            if (!newNameIgnoringCaseAlreadyExists) {
                service.checkForNameUniqueness(user, newName, workbook, previousName);
            }

            workbook.setName(newName);
            // Location services hear about the new name only when the PersonalSpace feature is
            // active for the user's site.
            if (service.m_featureActivationService.isFeatureActive("PersonalSpace",
                    user.getSiteId())) {
                ContentParams contentParams = new ContentParams(id, ContentType.WORKBOOK);
                service.m_locationService.notifyOfNameChange(user, contentParams, newName);
            }

            service.m_auditService.auditRenameWorkbook(user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbook), previousName);
            // Favorites and usage records keep their own copy of the name, so both are updated
            // along with the workbook.
            service.m_favoritesService.setNameByTypeAndUseableId(user, ContentType.WORKBOOK, id, newName);
            service.m_usageService.setNameByTypeAndUseableId(user, ContentType.WORKBOOK, id, newName);

            service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                    SearchIndexEntityType.WORKBOOK,
                    IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                    id);

            IWorkbookChangeMetadata changeMetadata =
                    new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                            .setChangeEventType(WorkbookLifeCycleEventType.Update)
                            .setWorkbook(new com.elverel.domain.content.workbooks.Workbook(workbook))
                            .setUser(user)
                            .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(user))
                            .setChangeDateTime(workbook.getUpdatedAt())
                            .build();

            service.notifyObservers(changeMetadata);
        }
    }



    // Runs setWorkbookName_aroundBody50 inside the transaction aspect.
    static final void setWorkbookName_aroundBody52(WorkbookService service,
    IAuthenticatedUser user,
    int id,
    String newName,
    JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(id);
        args[3] = newName;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure51(args), ajc$tjp_17);
    }



    private void checkForNameUniqueness(final IAuthenticatedUser user,
                                        final String newWorkbookName,
                                        final com.elverel.domain.content.workbooks.entity.Workbook workbook,
                                        final String originalName) {
        // With PersonalSpace active, the location service decides uniqueness and originalName is
        // not consulted.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
            ContentParams params = new ContentParams(workbook.getId(), ContentType.WORKBOOK);
            if (!m_locationService.isContentNameUnique(user, params, newWorkbookName)) {
                throw new AlreadyExistsException(WorkbookErrorCode.WORKBOOK_NAME_ALREADY_EXISTS, "Workbook " + newWorkbookName + " already exists");
            }
        } else {
            // The parent project is looked up as the site's service process user rather than as
            // the caller. A workbook with no project searches with a null projectId.
            final IAuthenticatedUser systemUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
            final IProject project = m_projectService.getParentProjectForContentItem(systemUser, new com.elverel.domain.content.workbooks.Workbook(workbook));
            final Integer projectId = project != null ? project.getId() : null;
            // check if a workbook of the same name already exists in the project
            if (!originalName.equalsIgnoreCase(newWorkbookName) && m_workbookDao.findByProjectIdAndName(projectId, newWorkbookName) != null) {
                throw new AlreadyExistsException(WorkbookErrorCode.WORKBOOK_NAME_ALREADY_EXISTS, "Workbook " + newWorkbookName + " already exists");
            }
        }
    }

    /**
     * With REQUIRED propagation, the listed exceptions do not mark the shared transaction
     * rollback-only, so an outer caller can catch them and still commit. Any other exception rolls
     * back.
     */
    @Override
    @Transactional(readOnly = false,
                   rollbackFor = Exception.class,
                   noRollbackFor = {NotFoundException.class, PermissionDeniedException.class},
                   propagation = Propagation.REQUIRED)
    public void setViewName(final IAuthenticatedUser authenticatedUser, final int viewId, final String name) {
        JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, new Object[] {authenticatedUser, Conversions.intObject(viewId), name});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure57(new Object[] {this, authenticatedUser, Conversions.intObject(viewId), name, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Sets name for a given view
     *
     * @param user    the user making the request
     * @param id      the id of the view to be renamed
     * @param newName the new name for the view
     */
    static final void setViewName_aroundBody54(WorkbookService service,
                                            IAuthenticatedUser user,
                                            int id,
                                            String newName,
                                            JoinPoint point) {
        // Rename must be enabled before any other check runs.
        service.verifyRenameViewsEnabled();

        //Check name length
        ContentHelper.
                checkNameLength(newName, 255, WorkbookErrorCode.VIEW_NAME_TOO_LONG);

        // Renaming a view needs web_authoring on the view, not write.
        if (!service.m_authorizationService.
                userHasCapabilityForContent(user.getUserId(), AuthorizableType.VIEW, id, Cap.web_authoring)) {
            throw new PermissionDeniedException(CommonErrorCode.
                    CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    ("User " + user.getName() + " does not have permission to rename view " + id));
        }

        // This lookup is by id alone, not limited to the user's site. A missing view throws
        // NotFoundException after the permission check has already passed.
        View workbookUsingView = service.m_viewDao.findById(id);
        if (workbookUsingView == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "View " + id +
                    " could not be found.");
        }

        String previousName = workbookUsingView.getName();
        if (!previousName.equals(newName)) {
            boolean newNameIgnoringCaseAlreadyExists = previousName.equalsIgnoreCase(newName);
            if (!newNameIgnoringCaseAlreadyExists) {
                // View names only have to be unique within the view's own workbook.
                View workbookViewByName = service.m_viewDao.findByNameAndWorkbook(newName, workbookUsingView.getWorkbookId());
                if (workbookViewByName != null) {
                    throw new AlreadyExistsException(WorkbookErrorCode.VIEW_NAME_ALREADY_EXISTS, "View " +
                            newName + " already exists");
                }
            }

            workbookUsingView.setName(newName);
            service.m_favoritesService.setNameByTypeAndUseableId(user, ContentType.VIEW, id, newName);
            service.m_usageService.setNameByTypeAndUseableId(user, ContentType.VIEW, id, newName);

            service.m_auditService.auditRenameView(user.getUserId(),
                    new com.elverel.domain.content.views.View(workbookUsingView), previousName);
            // Only the view itself is reindexed (UPDATE). Unlike a workbook rename, no observers
            // are notified.
            service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.VIEW,
                    IPendingSearchUpdate.IndexOperation.UPDATE, id);

        }
    }



    // Runs setViewName_aroundBody54 inside the transaction aspect.
    static final void setViewName_aroundBody56(WorkbookService service,
                                            IAuthenticatedUser user,
                                            int id,
                                            String newName,
                                            JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(id);
        args[3] = newName;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure55(args), ajc$tjp_18);
    }


    private void verifyRenameViewsEnabled() {
        if (!FeatureFlags.isFeatureFlagSet(m_app, "RenameViews")) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Feature 'Rename Views' is not enabled");
        }
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class,
                   noRollbackFor = { NotFoundException.class, FeatureNotEnabledException.class, ChangeOwnerPermissionDeniedException.class, GuestCannotBeOwnerException.class },
                   propagation = Propagation.REQUIRED)
    public void setWorkbookOwner(final IAuthenticatedUser authenticatedUser,
                                 final int workbookId,
                                 final int ownerId) throws ContentNotFoundException, PermissionDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this, new Object[] {authenticatedUser, Conversions.intObject(workbookId), Conversions.intObject(ownerId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure61(new Object[] {this, authenticatedUser, Conversions.intObject(workbookId), Conversions.intObject(ownerId), point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * The audit event builder is seeded with the single workbook id and the new owner. The same
     * builder goes to both the wrapper and the change lambda, so the audited event and the change
     * share it.
     */
    static final void setWorkbookOwner_aroundBody58(final WorkbookService service, final IAuthenticatedUser user,
            final int workbookId, final int ownerId, JoinPoint point) {
        final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = service.m_workbookOwnerChangeAuditEventHelpers
                .getOwnerChangeEventDataBuilder()
                .withContentIds(Collections.singletonList(workbookId))
                .withNewOwnerId(ownerId);

        AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(user, auditEventDataBuilder,
                service.m_workbookOwnerChangeAuditEventHelpers);
        // The ownership change runs inside wrapper.audit, so the audit handling wraps the change
        // itself.
        wrapper.audit(() -> service.setWorkbookOwnerLambda(workbookId, user, auditEventDataBuilder, ownerId));
    }



    // Runs setWorkbookOwner_aroundBody58 inside the transaction aspect.
    static final void setWorkbookOwner_aroundBody60(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(workbookId);
        args[3] = Conversions.intObject(ownerId);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure59(args), ajc$tjp_19);
    }


    @Override
    public Set<Integer> getFavoriteWorkbookIds(final IAuthenticatedUser authUser) {
        return m_favoritesService.getTargetIdsByUserAndType(authUser, ContentType.WORKBOOK);
    }

    @Override
    public Set<Integer> getFavoriteViewIds(final IAuthenticatedUser authUser) {
        return m_favoritesService.getTargetIdsByUserAndType(authUser, ContentType.VIEW);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void moveWorkbook(IAuthenticatedUser user, int workbookId, Integer projectIdTo, String workbookName)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_152, this, this, new Object[] {user, Conversions.intObject(workbookId), projectIdTo, workbookName});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure69(new Object[] {this, user, Conversions.intObject(workbookId), projectIdTo, workbookName, point}).linkClosureAndJoinPoint(69648));
    }

    //
    // IWorkbookService METHODS
    //

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<IWorkbook>  getWorkbooksForProject(IAuthenticatedUser user, Integer projectId, List<Cap> capabilities)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_195, this, this, new Object[] {user, projectId, capabilities});
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure73(new Object[] {this, user, projectId, capabilities, point}).linkClosureAndJoinPoint(69648));
    }







    @Override
    @Transactional
    public List<IWorkbook> getWorkbooksForProject(IAuthenticatedUser requestingUser,
                                                  Integer projectId, int startId, int maxItems)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_153, this, this, new Object[] {requestingUser, projectId, Conversions.intObject(startId), Conversions.intObject(maxItems)});
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure77(new Object[] {this, requestingUser, projectId, Conversions.intObject(startId), Conversions.intObject(maxItems), point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    public int getWorkbooksInProjectCount(IAuthenticatedUser authenticatedUser, Integer id) {
        // This delegates to the multi-project count with a one-element list.
        return getWorkbooksInProjectsCount(authenticatedUser, Collections.singletonList(id));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getWorkbooksInProjectsCount(IAuthenticatedUser authenticatedUser, List<Integer> ids) {
        JoinPoint point = Factory.makeJP(ajc$tjp_154, this, this, new Object[] {authenticatedUser, ids});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure83(new Object[] {this, authenticatedUser, ids, point}).linkClosureAndJoinPoint(69648)));
    }

    protected int getProjectIdForPublishedResource( IAuthenticatedUser user, com.elverel.domain.content.workbooks.entity.Workbook w ) {
        final IProject project = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), new com.elverel.domain.content.workbooks.Workbook(w));
        // Unlike the name check above, there is no null check, so a workbook without a parent
        // project throws NullPointerException here.
        return project.getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void addWorkbookTags(IAuthenticatedUser user, int id, Set<String> tags)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_155, this, this, new Object[] {user, Conversions.intObject(id), tags});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure87(new Object[] {this, user, Conversions.intObject(id), tags, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void removeWorkbookTags(IAuthenticatedUser user, int id, Set<String> tags)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_156, this, this, new Object[] {user, Conversions.intObject(id), tags});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure91(new Object[] {this, user, Conversions.intObject(id), tags, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void addViewTags(IAuthenticatedUser user, int id, Set<String> tags)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_157, this, this, new Object[] {user, Conversions.intObject(id), tags});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure95(new Object[] {this, user, Conversions.intObject(id), tags, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public void removeViewTags(IAuthenticatedUser user, int id, Set<String> tags)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_158, this, this, new Object[] {user, Conversions.intObject(id), tags});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure99(new Object[] {this, user, Conversions.intObject(id), tags, point}).linkClosureAndJoinPoint(69648));
    }

    private Set<String> getViewTags(final Map<Integer, Set<String>> allTagsMap, final View vw) {
        final Set<String> result = allTagsMap.get(vw.getId());
        // A view with no entry gets a new empty sorted set, so callers can add to it without
        // touching the map.
        return result != null ? result : new TreeSet<>();
    }

    private Set<String> getWorkbookTags(final Integer workbookId) {
        final Set<String> result = m_tagService.getTagsForContent(workbookId, ContentType.WORKBOOK);
        // A null from the tag service becomes a new empty sorted set.
        return result != null ? result : new TreeSet<>();
    }

    private Set<String> getWorkbookTags(final com.elverel.domain.content.workbooks.entity.Workbook workbook) {
        return getWorkbookTags(workbook.getId());
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true)
    public ImageData getWorkbookThumbnail(IAuthenticatedUser user, Integer id, String etag)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_159, this, this, new Object[] {user, id, etag});
        return (ImageData) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure103(new Object[] {this, user, id, etag, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    public ImageData getWorkbookThumbnail(final IAuthenticatedUser authenticatedUser, final String repositoryUrl) {
        // The third argument is passed as null.
        return getWorkbookPreviewImage(authenticatedUser, repositoryUrl, null);
    }

    @Override
    public ImageData getViewThumbnail(final IAuthenticatedUser authenticatedUser, final Integer viewId, final String ifModifiedSince) {
        View view = getViewIfModified(authenticatedUser, viewId, ifModifiedSince);
        if (view == null) {
            return null;
        }
        ImageData imageData = null;
        IAccess thumbnailImportAccess = m_registry.getAccess("view_thumbnail");
        Verify.verifyNotNull(thumbnailImportAccess);
        if (StringUtils.isNotBlank(view.getThumbnailId())) {
            byte[] bytes = thumbnailImportAccess.getBytes(view.getThumbnailId());
            if (bytes != null) {
                imageData = new ImageData(view.getUpdatedAt(), bytes, view.getThumbnailId());
            }
        }
        if (imageData == null) {
            // A missing thumbnail for an existing view is reported with the view-not-found code,
            // the same as a missing view.
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "View with id " + viewId + " could not be found.");
        }
        return imageData;
    }

  /**
   * This runs read-only, and no exception marks the transaction for rollback.
   */
  @Transactional(readOnly = true, noRollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
  public ImageData getViewThumbnail(
      IAuthenticatedUser principal,
      String workbookRepositoryUrl,
      String sheetId)
  {
        JoinPoint point = Factory.makeJP(ajc$tjp_160, this, this, new Object[] {principal, workbookRepositoryUrl, sheetId});
        return (ImageData) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure107(new Object[] {this, principal, workbookRepositoryUrl, sheetId, point}).linkClosureAndJoinPoint(69648));
    }

  @Instrumented("service.workbook.getViewThumbnailAsFile")
  public File getViewThumbnailAsFile(
      IAuthenticatedUser principal,
      Integer viewId,
      String etag)
      throws Exception
  {

    getViewIfModified(principal, viewId, etag);

    // No thumbnail returned
    return null;
  }

  // Determine if the image has been modified since the last one is gotten. This is indicated by
  // the image's thumbnail ID. If the given etag (thumbnail ID) matches the current one for the
  // stored view thumbnail then it has not been modified, otherwise it has.
  private View getViewIfModified(
      IAuthenticatedUser principal,
      Integer id,
      String etag)
  {
    final View view = getViewEntityBySite(principal.getSiteId(), id);

    // Service process users skip the read permission check
    final boolean is_service_call = principal.isServiceProcessUser();

    // The permission check runs before the etag comparison. A caller without read access therefore
    // gets PermissionDeniedException whatever etag it sends.
    if (!is_service_call &&
        !m_authorizationService.userHasCapabilityForContent(
            principal.getUserId(), AuthorizableType.VIEW, view.getId(), Cap.read))
    {
      throw new PermissionDeniedException(
          CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Access denied");
    }

    // check etag
    if (etag != null && etag.equals(view.getThumbnailId()))
    {
      LOGGER.info("Given ETag matches current client cached thumbnail. Client will reuse cached thumbnail");
      // A null return means the client's cached thumbnail is still current.
      return null;
    }

    return view;
  }

  private IView getDefaultViewForWorkbook(IAuthenticatedUser principal, IWorkbook workbook)
  {
    // When this setting is false, the workbook's default view index is ignored and the first
    // visible view is always used.
    final boolean isDefaultViewThumbnailEnabled = m_app.getBool("wgserver.default_view_thumb.enabled");

    final SortedSet<IView> views = getViewsForWorkbook(principal, workbook.getId());
    IView viewForThumbnail = null;
    // A workbook whose views are all hidden from this user is reported as view-not-found, not as
    // permission denied.
    if (views.isEmpty())
    {
      throw new ViewNotFoundException(
          CommonErrorCode.VIEW_NOT_FOUND,
          String.format("Workbook '%s' contains no Views visible to the user '%s', no preview image can be returned.", workbook.getLuid(), principal.getName()));
    }

    if (isDefaultViewThumbnailEnabled)
    {
      final Integer defaultViewIndexInWorkbook = workbook.getDefaultViewIndex();
      if (defaultViewIndexInWorkbook != null)
      {
        for (IView view : views)
        {
          if (defaultViewIndexInWorkbook == view.getIndex())
          {
            viewForThumbnail = view;
            LOGGER.debug(String.format("A default view is used as workbook '%s' preview image for user '%s'", workbook.getRepositoryUrl(), principal.getName()));
            break;
          }
        }
      }
      // The views set holds only views visible to this user. So a default index that matches none
      // of them means the user cannot read the default view, and the code falls back to the first
      // visible view.
      if (viewForThumbnail == null && defaultViewIndexInWorkbook != null)
      {
        LOGGER.debug(String.format("A user '%s' does not have READ permission to the default view for workbook '%s'", principal.getName(), workbook.getRepositoryUrl()));
      }
    }
    //Default view was not used to generate the thumbnail either because the feature is turned off, or because the default View cannot be viewed by the specific user.
    if (viewForThumbnail == null)
    {
      // The set is non-empty here because of the check above, so first() cannot throw. This picks
      // the lowest view in the set's own ordering among those the user can see. It covers three
      // cases: the feature is off, the workbook has no default index, or no visible view matches
      // it.
      viewForThumbnail = views.first();
      LOGGER.debug(String.format("A first view that user '%s' has READ permission to was used as workbook '%s' preview image", principal.getName(), workbook.getRepositoryUrl()));
    }
    return viewForThumbnail;
  }

  @Override
  public ImageData getWorkbookPreviewImage(IAuthenticatedUser principal, String workbookRepositoryUrl, String etag)
  {
    final IWorkbook workbook = getWorkbook(principal, workbookRepositoryUrl);
    final IView viewForThumbnail = getDefaultViewForWorkbook(principal, workbook);

    return getViewThumbnail(principal, viewForThumbnail.getId(), etag);
  }

  @Override
  public java.io.File getWorkbookThumbnailAsFile(IAuthenticatedUser principal, Integer workbookId, Integer userId, String etag)
  {
    // Unboxing means a null workbookId throws NullPointerException here.
    final IWorkbook workbook = getWorkbook(principal, (int) workbookId);

    // Capability is checked for userId, not the principal. Here it is export_image on the
    // workbook, not read. A denied user gets null rather than an exception.
    if (!m_authorizationService.userHasCapabilityForContent(
        userId, AuthorizableType.WORKBOOK, workbook.getId(), Cap.export_image))
    {
      LOGGER.error("User {} is unauthorized to read workbook {}.", userId, workbook.getId());
      return null;
    }
    final IView viewForThumbnail = getDefaultViewForWorkbook(principal, workbook);
    java.io.File thumbnail = null;
    // Any exception from the thumbnail lookup is logged and turned into a null result, so callers
    // see the same outcome as "no thumbnail".
    try
    {
      thumbnail = getViewThumbnailAsFile(principal, viewForThumbnail.getId(), etag);
    }
    catch (Exception e)
    {
      LOGGER.error("There was an exception while retrieving thumbnail image as file for user = {} and viewId = {}", principal.getUserId(), viewForThumbnail.getId());
    }
    return thumbnail;

  }

  @Override
  public java.io.File getViewThumbnailAsFile(IAuthenticatedUser principal, Integer viewId, Integer userId, String etag)
      throws Exception
  {
    // A user without export_image on the view gets null instead of an exception.
    if (!m_authorizationService.userHasCapabilityForContent(userId, AuthorizableType.VIEW, viewId, Cap.export_image))
    {
      return null;
    }

    return getViewThumbnailAsFile(principal, viewId, etag);
  }

  // Thumbnail upload to SOS takes place first as an upload may lead to an exception.
  // Only after a successful upload, we persist it to the db.
  @Override
  public void persistThumbnailsToViews(Map<IView, String> viewThumbnailPathPairs, Integer workbookId)
  {
    // Every file is stored before any view is touched. If storage access is missing or any upload
    // throws, no view's thumbnail id changes.
    Map<IView, String> viewThumbnailIdPairs = uploadThumbnailsToSOS(viewThumbnailPathPairs);

    // Persist each view in its own transaction.
    // If one fails, others still continue.
    persistThumbnailsToViewsInSeparateTransaction(viewThumbnailIdPairs, workbookId);
  }

  // Returns a mapping of Views to SOS Ids
  private Map<IView, String> uploadThumbnailsToSOS(Map<IView, String> viewThumbnailPathPairs)
  {
    String error;
    IAccess thumbnailAccess = m_registry.getAccess("view_thumbnail");

    if (thumbnailAccess == null)
    {
      error = "VqlSessionAction.persistThumbnailsToViewsTransaction() Access is null error. Unable to obtain Simple Object Store access. Refreshed thumbnails cannot be saved.";
      LOGGER.error(error);
      throw new InternalServerErrorException(error);
    }

    // An exception from putFile stops the loop. Files stored before it remain in the store with no
    // view pointing at them.
    Map<IView, String> viewThumbnailIdPairs = new HashMap<IView, String>();
    for (Map.Entry<IView, String> pair : viewThumbnailPathPairs.entrySet())
    {
      String thumbId = thumbnailAccess.putFile(new java.io.File(pair.getValue()));
      viewThumbnailIdPairs.put(pair.getKey(), thumbId);
    }
    return viewThumbnailIdPairs;
  }

  private void persistThumbnailsToViewsInSeparateTransaction(Map<IView, String> viewThumbnailIdPairs, Integer workbookId)
  {
    // HashMap iteration order is unspecified, so views are updated in no particular order.
    for (Map.Entry<IView, String> pair : viewThumbnailIdPairs.entrySet())
    {
      // Since we can't rollback the upload which already took place
      // we need to make sure we are catching each separate exception
      // after each thumbnail persist
      try
      {
        persistThumbnailsToViewTransaction(pair.getKey(), pair.getValue(), workbookId);
      }
      catch (RuntimeException e)
      {
        LOGGER.warn("Couldn't update the thumbnails for the view: {} with thumbnailId: {}", pair.getKey().getName(), pair.getValue());
      }
    }
  }

    /**
     * Removes the given user as thumbnail user from all workbooks. Only allowed for system administrators.
     */
    @Transactional
    public void deleteUserThumbnailAssociationWithWorkbooks(IAuthenticatedUser user, int userId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_161, this, this, new Object[] {user, Conversions.intObject(userId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure119(new Object[] {this, user, Conversions.intObject(userId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Removes the given group as thumbnail user from all workbooks. Only allowed for system administrators.
     */
    @Transactional
    public void deleteGroupThumbnailAssociationWithWorkbooks(IAuthenticatedUser user, int groupId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_162, this, this, new Object[] {user, Conversions.intObject(groupId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure123(new Object[] {this, user, Conversions.intObject(groupId), point}).linkClosureAndJoinPoint(69648));
    }

  @Transactional(rollbackFor = Exception.class)
  private void persistThumbnailsToViewTransaction(IView view, String thumbnailId, Integer workbookId)
  {
        JoinPoint point = Factory.makeJP(ajc$tjp_163, this, this, new Object[] {view, thumbnailId, workbookId});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure127(new Object[] {this, view, thumbnailId, workbookId, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Loads the workbook and initializes the data needed for refreshing its thumbnails.
     *
     * @param workbookRepositoryUrl  workbook repository URL
     * @return  the workbook; throws if it was not found
     */
    @Transactional(readOnly = true)
    public IWorkbook eagerLoadWorkbookForThumbnailRefresh(IAuthenticatedUser authUser, String workbookRepositoryUrl)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_164, this, this, new Object[] {authUser, workbookRepositoryUrl});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure131(new Object[] {this, authUser, workbookRepositoryUrl, point}).linkClosureAndJoinPoint(69648));
    }

     /**
     * Combines a file containing a workbook resource and a file containing a workbook
     * version.  Extract references are updated if necessary.  After doing so,
     * if a combination is necessary (both files have extracts) then the extracts
     * are combined into the workbook file, and the combined file will be returned.
     *
     * @param resource The workbook associated with the files
     * @param versionFile The file which contains the version of the resource
     * @param headFile The file which contains the current resource
     *
     * @return The updated version file, combined with its extracts if it was necessary.
     */
    private File combineWithExtracts(IAuthenticatedUser user, com.elverel.domain.content.workbooks.entity.Workbook resource,
                                     IResourceVersion version, File versionFile, File headFile,
                                     Integer versionNumber) throws Exception
    {
        // Both files are parsed as the resource's own type, so their datasource lists can be
        // matched up for the reference updates.
        ResourceFileProperties versionFileProperties = m_filePropertiesFactory.newFileProperties(versionFile, resource.getResourceType());
        ResourceFileProperties headFileProperties = m_filePropertiesFactory.newFileProperties(headFile, resource.getResourceType());

        // The version file's datasource references are rewritten against the head file's
        // datasources, so the version points at the extracts the head currently uses.
        IFileEdit uriUpdate = m_workbookFileEditor.updateExtractReferences(versionFileProperties.getAllDatasources(), headFileProperties.getAllDatasources());

        // Workbooks stored pre-SOS won't have any root extract connections - only versions stored in SOS will.
        boolean workbookHasRootExtractConnections = version.getSosType() != null;

        if(workbookHasRootExtractConnections)
        {
            // Root extract references are rewritten only for SOS-stored versions. The edit is
            // merged into the first so that both are applied in one pass below.
            IFileEdit rootExtractUriUpdate = m_workbookFileEditor.updateRootExtractConnectionReferences(versionFileProperties.getAllDatasources(), headFileProperties.getAllDatasources());
            uriUpdate =  uriUpdate.merge(rootExtractUriUpdate);
        }

        // All reference edits are applied here, before any extract combining, so the combined file
        // is built from the updated references.
        File revisedWbFile = uriUpdate.apply(versionFile);

        boolean addingExtracts = headFileProperties.hasExtracts() || headFileProperties.hasRootExtractConnections();
        // Root extract connections in the version file count only when the version was stored in
        // SOS, so a pre-SOS version file never counts as having extracts through that path alone.
        boolean removingExtracts = versionFileProperties.hasExtracts() || (workbookHasRootExtractConnections && versionFileProperties.hasRootExtractConnections());

        // Combining happens only when both the head file and the version file carry extracts of
        // either kind. If either side has none, the file with updated references is returned as it
        // is.
        if(addingExtracts && removingExtracts)
        {
            return  combineFileWithExtract(user, revisedWbFile, resource, versionNumber);
        }
        else
        {
            return revisedWbFile;
        }
    }

    /**
     * Builds the complete resource file for the given version of the workbook from the
     * serialized workbook file.
     *
     * @param user
     * @param revisedWbFile
     * @param resource - The resource to have its extracts inspected
     * @param versionNumber - The version of that resource that is of interest.
     * @return
     * @throws Exception
     */
    public File combineFileWithExtract(IAuthenticatedUser user, File revisedWbFile, com.elverel.domain.content.workbooks.entity.Workbook resource, Integer versionNumber) throws Exception
    {
        // The version is looked up again by site, resource id and number. Its SOS type decides
        // which kind of file is built below.
        IResourceVersion version = m_workbookVersionService.findVersionByResourceIdAndVersionNumber(resource.getSiteId(), resource.getId(), versionNumber);

        if(version.getSosType() != null)
        {
            // Versions stored in SOS are rebuilt as complete resource files.
            return m_workbookFileStoringHandler.constructCompleteResourceFile(user, resource, revisedWbFile);
        }
        else
        {
            // Versions stored before SOS are rebuilt as revision files rather than complete
            // resource files.
            return m_workbookFileStoringHandler.constructCompleteResourceRevisionFile(user, resource, revisedWbFile);
        }
    }

    @Override
    public void removeResourceRevisionFileContent(List<String> contentKeys) throws Exception
    {
        m_workbookFileStoringHandler.removeResourceRevisionFileContent(contentKeys);
    }

    /**
     * Every read here joins any existing transaction. An exception does not mark that transaction
     * for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<String> getNonOrphanedVersionKeys()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_167, this, this);
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure149(new Object[] {this, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Instrumented(value = "service.workbook.getWorkbook")
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbook(IAuthenticatedUser authenticatedUser, int workbookId)
    {
        // The caller's own site is used, so the cross-site check in the private overload always
        // passes here and only the READ check can refuse.
        return getWorkbook(authenticatedUser, workbookId, authenticatedUser.getSiteId());
    }

    public IWorkbook getWorkbookForTask(IAuthenticatedUser authenticatedUser, int workbookId, int siteId)
    {
        // Tasks can only be ran cross site by system adminstrators.
        if(!authenticatedUser.isSystemAdmin() && siteId != authenticatedUser.getSiteId())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only administrators can run tasks for sites they are not logged onto.");
        }

        return getWorkbook(authenticatedUser, workbookId, siteId);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private IWorkbook getWorkbook(IAuthenticatedUser authenticatedUser, int workbookId, int siteId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_191, this, this, new Object[] {authenticatedUser, Conversions.intObject(workbookId), Conversions.intObject(siteId)});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure163(new Object[] {this, authenticatedUser, Conversions.intObject(workbookId), Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }


    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbook(IAuthenticatedUser user, String workbookUrl)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_192, this, this, new Object[] {user, workbookUrl});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure167(new Object[] {this, user, workbookUrl, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbook(int siteId, String url)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_193, this, this, new Object[] {Conversions.intObject(siteId), url});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure171(new Object[] {this, Conversions.intObject(siteId), url, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbook(IAuthenticatedUser user, Integer projectId, String workbookName)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_168, this, this, new Object[] {user, projectId, workbookName});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure175(new Object[] {this, user, projectId, workbookName, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Retrieve workbooks for a collection of ids.
     */
    @Override
    @Transactional
    public Collection<IWorkbook> getWorkbooksForIds(IAuthenticatedUser user, Collection<Integer> workbookIds) {
        JoinPoint point = Factory.makeJP(ajc$tjp_169, this, this, new Object[] {user, workbookIds});
        return (Collection<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure179(new Object[] {this, user, workbookIds, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbookByLuid(IAuthenticatedUser user, String luid)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_170, this, this, new Object[] {user, luid});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure183(new Object[] {this, user, luid, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, String repositoryUrl)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_194, this, this, new Object[] {authenticatedUser, repositoryUrl});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure187(new Object[] {this, authenticatedUser, repositoryUrl, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook getWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this, new Object[] {authenticatedUser, Conversions.intObject(workbookId)});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure191(new Object[] {this, authenticatedUser, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    private IWorkbook getWorkbookTaskRunningUser(IAuthenticatedUser authenticatedUser, String repositoryUrl)
    {
        // Only service process users pass this check. No workgroup capability check follows it.
        if(!authenticatedUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get a workbook this way.");
        }

        // This lookup takes no site id, so the URL alone selects the workbook.
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findByRepositoryUrl(repositoryUrl, null);
        //check for availability
        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook url " + repositoryUrl + " could not be found.");
        }

        return new com.elverel.domain.content.workbooks.Workbook(wb, getWorkbookTags(wb));
    }

    public List<IWorkbook> getWorkbooksWithSystemUser(IAuthenticatedUser authenticatedUser, List<String> repositoryUrls)
    {
        // Only service process users may use this. The URLs are matched within the caller's site.
        if(!authenticatedUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get a workbooks this way.");
        }

        List<com.elverel.domain.content.workbooks.entity.Workbook> workbookList = m_workbookDao.findByRepositoryUrls(repositoryUrls, authenticatedUser.getSiteId());
        // Not found is raised only when the DAO returns null. An empty list produces an empty
        // result, and URLs with no match are simply absent from the result.
        if (workbookList == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook url " + repositoryUrls.toString() + " could not be found.");
        }

        List <IWorkbook> iWorkbookList = new ArrayList<IWorkbook>(workbookList.size());
        for (com.elverel.domain.content.workbooks.entity.Workbook wb : workbookList)
        {
            iWorkbookList.add(new com.elverel.domain.content.workbooks.Workbook(wb, getWorkbookTags(wb)));
        }
        return iWorkbookList;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook findByNameAndProjectId(String workbookName, Integer projectId, int siteId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_56, this, this, new Object[] {workbookName, projectId, Conversions.intObject(siteId)});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure195(new Object[] {this, workbookName, projectId, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<IWorkbook> findByIds(Collection<Integer> workbookIds)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_57, this, this, workbookIds);
        return (Collection<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure199(new Object[] {this, workbookIds, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * One Workbook per entity, in DAO order, with tags loaded by a separate call for each entity.
     */
    static final Collection findByIds_aroundBody196(WorkbookService self, Collection ids, JoinPoint joinPoint) {
        List<com.elverel.domain.content.workbooks.entity.Workbook> entities = self.m_workbookDao.findByIds(ids);
        // Sized to the entity count since exactly one wrapper is added per entity.
        List<IWorkbook> iWorkbooks = new ArrayList<>(entities.size());
        for (com.elverel.domain.content.workbooks.entity.Workbook workbook : entities) {
            iWorkbooks.add(new com.elverel.domain.content.workbooks.Workbook(workbook, self.getWorkbookTags(workbook)));
        }
        return iWorkbooks;
    }



    // Runs findByIds' body inside the transaction aspect
    static final Collection findByIds_aroundBody198(WorkbookService self, Collection ids, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = self;
        args[1] = ids;
        args[2] = joinPoint;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure197(args), ajc$tjp_57);
    }


    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook findById(IAuthenticatedUser authenticatedUser, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_58, this, this, new Object[] {authenticatedUser, Conversions.intObject(workbookId)});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure203(new Object[] {this, authenticatedUser, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IWorkbook findByIdAllSites(IAuthenticatedUser authenticatedUser, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_59, this, this, new Object[] {authenticatedUser, Conversions.intObject(workbookId)});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure207(new Object[] {this, authenticatedUser, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    public IWorkbook findByRepositoryUrl(IAuthenticatedUser authenticatedUser, String workbookUrl)
    {
        // Only service process users may resolve a workbook by repository URL through this method.
        if(!authenticatedUser.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        com.elverel.domain.content.workbooks.entity.Workbook wb = getValidWorkbookEntityByRepositoryUrl(workbookUrl, authenticatedUser.getSiteId());
        return new com.elverel.domain.content.workbooks.Workbook(wb, getWorkbookTags(wb));
    }

    /**
     * Gets a page of workbooks using the provided parameters
     * @param authenticatedUser The Calling user
     * @param siteId The site to get workbooks from
     * @param startIndex Where to start reading from
     * @param maxPageSize Maximum number of responses
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IWorkbook> getWorkbooks(IAuthenticatedUser authenticatedUser, int siteId, int startIndex, int maxPageSize)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_60, this, this, new Object[] {authenticatedUser, Conversions.intObject(siteId), Conversions.intObject(startIndex), Conversions.intObject(maxPageSize)});
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure211(new Object[] {this, authenticatedUser, Conversions.intObject(siteId), Conversions.intObject(startIndex), Conversions.intObject(maxPageSize), point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Returns workbooks with tags loaded for each one.
     */
    static final List getWorkbooks_aroundBody208(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        // Only system admins may page through a site, and siteId may name any site, not just the
        // caller's.
        if (!authenticatedUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authenticatedUser.getName() + " is not a system admin.");
        }
        // startId and maxItems reach the DAO unvalidated, unlike the PagingParams methods.
        List<com.elverel.domain.content.workbooks.entity.Workbook> entities = self.m_workbookDao.findBySitePaged(siteId, startId, maxItems);

        return self.convertToIWorkbooks(entities);
    }



    // Runs getWorkbooks' body inside the transaction aspect
    static final List getWorkbooks_aroundBody210(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int siteId, int startId, int maxItems, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = Conversions.intObject(siteId);
        args[3] = Conversions.intObject(startId);
        args[4] = Conversions.intObject(maxItems);
        args[5] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure209(args), ajc$tjp_60);
    }


    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public List<IWorkbook> getWorkbooksAcrossSites(IAuthenticatedUser user, PagingParams pagingParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this, new Object[] {user, pagingParams});
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure215(new Object[] {this, user, pagingParams, point}).linkClosureAndJoinPoint(69648));
    }


    static final List getWorkbooksAcrossSites_aroundBody212(WorkbookService self, IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams, JoinPoint joinPoint) {
        // The admin check runs before the cross-site query, so non-admins never reach the handler.
        if (!authenticatedUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User "
                    + authenticatedUser.getName() + " is not a system admin.");
        }

        // The query runs through the cross-site handler with a description string, which lets it
        // bypass the usual single-site scoping.
        List entities = (List) self.m_crossSiteQueryHandler.makeCrossSiteQuery("Querying across all sites",
            () -> self.getWorkbooksAcrossSitesLambda(pagingParams));

        return self.convertToIWorkbooks(entities);
    }



    // Runs getWorkbooksAcrossSites' body inside the transaction aspect
    static final List getWorkbooksAcrossSites_aroundBody214(WorkbookService self, IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = pagingParams;
        args[3] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure213(args), ajc$tjp_61);
    }


    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public List<IContentItem> getWorkbooksForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds, int startId,
            int maxItems) {
        JoinPoint point = Factory.makeJP(ajc$tjp_62, this, this, new Object[] {user, projectIds, Conversions.intObject(startId), Conversions.intObject(maxItems)});
        return (List<IContentItem>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure219(new Object[] {this, user, projectIds, Conversions.intObject(startId), Conversions.intObject(maxItems), point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Workbooks come from the caller's site only and carry null tags.
     */
    static final List getWorkbooksForInternalOperation_aroundBody216(WorkbookService self,
            IAuthenticatedUser authenticatedUser, Collection projectIds, int startId, int maxItems,
            JoinPoint joinPoint) {
        // Service process status is decided by the authorization service here, while other methods
        // ask the user object directly.
        if (!self.m_authorizationService.isAuthenticatedServiceProcessUser(authenticatedUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + authenticatedUser.getName() + " is not a service process user.");
        }
        // An empty project list returns a new empty list without querying the DAO.
        if (!projectIds.isEmpty()) {
            List<com.elverel.domain.content.workbooks.entity.Workbook> workbooks = self.m_workbookDao.findByProjectIdsPaged(authenticatedUser.getSiteId(), projectIds, startId, maxItems);
            // Tags are not loaded for internal operations
            return workbooks.stream().map(wb -> new com.elverel.domain.content.workbooks.Workbook(wb, null)).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }
    }



    // Runs getWorkbooksForInternalOperation's body inside the transaction aspect
    static final List getWorkbooksForInternalOperation_aroundBody218(WorkbookService self,
            IAuthenticatedUser authenticatedUser, Collection projectIds, int startId, int maxItems,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = projectIds;
        args[3] = Conversions.intObject(startId);
        args[4] = Conversions.intObject(maxItems);
        args[5] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure217(args), ajc$tjp_62);
    }


    @Transactional(propagation=Propagation.REQUIRED, rollbackFor=Exception.class)
    public IWorkbook findWorkbookByContainerParamsAndName(IAuthenticatedUser user, IContainerParams containerParams, String workbookName) {
        JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this, new Object[] {user, containerParams, workbookName});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure225(new Object[] {this, user, containerParams, workbookName, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * The workbook is found by name within the container, then loaded by its luid.
     */
    static final IWorkbook findWorkbookByContainerParamsAndName_aroundBody222(WorkbookService self,
            IAuthenticatedUser user, IContainerParams containerParams, String workbookName, JoinPoint joinPoint) {
        UUID existingWorkbookLuid = self.m_locationService.findContentByNameTypeAndContainer(user, containerParams, ContentType.WORKBOOK, workbookName);

        // null means no workbook of this name exists in the given container, and no lookup by luid
        // follows.
        if (existingWorkbookLuid == null) {
            return null;
        }

        // getWorkbookByLuid is called through the long-running transaction tracker
        String workbookLuid = existingWorkbookLuid.toString();
        // The join point for the nested call is built from ajc$tjp_148 with this instance as both
        // this and target, and goes into the last slot of the closure arguments.
        JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_148, self, self, user, workbookLuid);
        TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = self;
        args[2] = user;
        args[3] = workbookLuid;
        args[4] = callJoinPoint;
        // The closure reruns getWorkbookByLuid_aroundBody220, so the lookup is timed by the
        // transaction logger while staying inside this method's transaction.
        IWorkbook workbook = (IWorkbook) loggerAspect.trackLongRunningTransaction(
            new WorkbookService$AjcClosure221(args).linkClosureAndJoinPoint(4112));

        // Initialize the detached workbook entity before returning it
        self.m_workbookDao.initializeDetachedWorkbook((com.elverel.domain.content.workbooks.entity.Workbook) workbook.getStructuralObject());

        return workbook;
    }



    // Runs findWorkbookByContainerParamsAndName's body inside the transaction aspect
    static final IWorkbook findWorkbookByContainerParamsAndName_aroundBody224(WorkbookService self,
            IAuthenticatedUser user, IContainerParams containerParams, String workbookName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = user;
        args[2] = containerParams;
        args[3] = workbookName;
        args[4] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure223(args), ajc$tjp_64);
    }


    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public List<IWorkbook> getWorkbookSubsetWithRestrictions(IAuthenticatedUser authenticatedUser, int ownerId, int startIndex, int maxItems,
            List<String> excludedRepoUrls, List<String> includedRepoUrls, Date hideNewWorkbooksAfter) {
        JoinPoint point = Factory.makeJP(ajc$tjp_65, this, this, new Object[] {authenticatedUser, Conversions.intObject(ownerId), Conversions.intObject(startIndex), Conversions.intObject(maxItems), excludedRepoUrls, includedRepoUrls, hideNewWorkbooksAfter});
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure229(new Object[] {this, authenticatedUser, Conversions.intObject(ownerId), Conversions.intObject(startIndex), Conversions.intObject(maxItems), excludedRepoUrls, includedRepoUrls, hideNewWorkbooksAfter, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Returns an owner's workbooks for service process users only.
     */
    static final List getWorkbookSubsetWithRestrictions_aroundBody226(WorkbookService self,
            IAuthenticatedUser authenticatedUser, int ownerId, int startIndex, int maxItems, List excludedRepoUrls,
            List includedRepoUrls, Date hideNewWorkbooksAfter, JoinPoint joinPoint) {
        // ownerId is not checked against the caller, so the service process user check is the only
        // gate; the site still comes from the caller.
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can get workbooks for a user");
        }

        // Paging and the url and date restrictions are passed straight to the DAO without
        // validation here.
        final List<com.elverel.domain.content.workbooks.entity.Workbook> entities = self.m_workbookDao.getWorkbookSubsetByOwnerIdWithRestrictions(
                ownerId,
                authenticatedUser.getSiteId(),
                startIndex,
                maxItems,
                excludedRepoUrls,
                includedRepoUrls,
                hideNewWorkbooksAfter);

        return self.convertToIWorkbooks(entities);
    }



    // Runs getWorkbookSubsetWithRestrictions' body inside the transaction aspect
    static final List getWorkbookSubsetWithRestrictions_aroundBody228(WorkbookService self,
            IAuthenticatedUser authenticatedUser, int ownerId, int startIndex, int maxItems, List excludedRepoUrls,
            List includedRepoUrls, Date hideNewWorkbooksAfter, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[9];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = Conversions.intObject(ownerId);
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(maxItems);
        args[5] = excludedRepoUrls;
        args[6] = includedRepoUrls;
        args[7] = hideNewWorkbooksAfter;
        args[8] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure227(args), ajc$tjp_65);
    }


    /*
     * Converts the given list of Workbook entities into a list of IWorkbooks by retrieving all associated tags in one query
     */
    private List<IWorkbook> convertToIWorkbooks(List<com.elverel.domain.content.workbooks.entity.Workbook> entities) {
        // Tags for all entities are fetched in one call rather than once per workbook. The id list
        // is a lazy view over the entities.
        List<Integer> workbookIds = Lists.transform(entities, workbook -> workbook.getId());
        Map<Integer, Set<String>> tagsForWorkbooks = m_tagService.getTagsForContent(workbookIds, ContentType.WORKBOOK);
        List<IWorkbook> workbooks = Lists.newArrayListWithExpectedSize(entities.size());
        for (com.elverel.domain.content.workbooks.entity.Workbook entity : entities) {
            Set<String> tags = tagsForWorkbooks.get(entity.getId());
            // Workbooks with no tags get an empty sorted set, never null.
            workbooks.add(new com.elverel.domain.content.workbooks.Workbook(entity, tags == null ? new TreeSet<String>() : tags));
        }
        return workbooks;
    }

    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public PageOfItems<IWorkbook> getWorkbooksForUserWithCapability(IAuthenticatedUser authenticatedUser, IUser user, Cap capability, PagingParams pagingParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_66, this, this, new Object[] {authenticatedUser, user, capability, pagingParams});
        return (PageOfItems<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure233(new Object[] {this, authenticatedUser, user, capability, pagingParams, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Paging params are checked against the configured maximum page size before any query runs.
     */
    static final PageOfItems getWorkbooksForUserWithCapability_aroundBody230(WorkbookService self,
            IAuthenticatedUser authenticatedUser, IUser user, Cap capability, PagingParams pagingParams,
            JoinPoint joinPoint) {

        // Check for valid paging params
        SharedParameterValidator.setPagingParams(pagingParams, self.m_app.getInt("vizportal.max_page_size"));

        // Get the base data to filter based on user capability
        List<Integer> workbookIds = self.m_workbookDao.findIdsBySite(user.getSiteId());
        List<Integer> validWorkbookIds;
        // When a user asks about themselves, no admin check or impersonation happens and their own
        // permissions filter the ids.
        if (authenticatedUser.getUserId() != user.getId()) {
            LOGGER.debug(String.format("Authenticated user id %d does not match requesting user Id %d",
                authenticatedUser.getUserId(), user.getId()));

            // Only SYSTEM_ADMINS and SITE_ADMINS can filter on other users
            if (!authenticatedUser.isSystemAdmin() && !authenticatedUser.isSiteAdmin()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only admins can query for another user's workbooks");
            }

            // Filtering runs as the impersonated target user, so the ids returned reflect that
            // user's permissions, not the admin's own.
            IAuthenticatedUser impersonatedUser = self.m_authorizationService.impersonateUserAsSystemAdmin(authenticatedUser,
                user.getId(),
                "Impersonating user for REST API query workbooks call.");

            validWorkbookIds = self.filterWorkbookIdsByUserAndCapability(impersonatedUser, workbookIds, capability);

        } else {
            // The ids come from the target user's site, read before this branch; every id on that
            // site passes through the capability filter before any paging, so the total counts
            // only permitted workbooks.
            validWorkbookIds = self.filterWorkbookIdsByUserAndCapability(authenticatedUser, workbookIds, capability);
        }

        // Reject paging requests that start past the end of results
        if (validWorkbookIds.size() <= pagingParams.startIndex
            && validWorkbookIds.size() != 0) {
            throw new InvalidParameterException(CommonErrorCode.INVALID_START_INDEX);
        }

        // Create the subset of entities that the user has
        // permission to see
        int endingIndex = (pagingParams.startIndex + pagingParams.maxItems < validWorkbookIds.size()) ?
            pagingParams.startIndex + pagingParams.maxItems : validWorkbookIds.size();

        // endingIndex is clamped to the list size, so with 25 permitted ids, startIndex 20 and
        // maxItems 10 it is 25, and the page holds ids 20 to 24.
        List<com.elverel.domain.content.workbooks.entity.Workbook> entities = new ArrayList<>();
        // subList is only reached for a non-empty list, because subList(startIndex, 0) with a
        // positive startIndex would throw IndexOutOfBoundsException; an empty result instead
        // yields an empty page with total 0 for any startIndex.
        if (validWorkbookIds.size() > 0) {
            entities = self.m_workbookDao.findByIds(validWorkbookIds.subList(pagingParams.startIndex, endingIndex));
        }
        // The more-results flag is true only when ids remain past endingIndex: 25 ids with
        // startIndex 0 and maxItems 10 give endingIndex 10 and true, while startIndex 20 gives 25
        // and false.
        return new PageOfItems(self.convertToIWorkbooks(entities), validWorkbookIds.size(), validWorkbookIds.size() > endingIndex);
    }



    // Runs getWorkbooksForUserWithCapability's body inside the transaction aspect
    static final PageOfItems getWorkbooksForUserWithCapability_aroundBody232(WorkbookService self,
            IAuthenticatedUser authenticatedUser, IUser user, Cap capability, PagingParams pagingParams,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = user;
        args[3] = capability;
        args[4] = pagingParams;
        args[5] = joinPoint;
        return (PageOfItems) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure231(args), ajc$tjp_66);
    }


    /**
     * Helper method to filter out workbookIds for which the user does not have the given capability.
     *
     * @param user
     * @param workbookIds
     * @param capability
     */
    private List<Integer> filterWorkbookIdsByUserAndCapability(IAuthenticatedUser user, List<Integer> workbookIds, Cap capability) {
        List<Cap> requiredCapabilities = Lists.newArrayList(capability);
        IAuthorizationFilter filter = m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.WORKBOOK, requiredCapabilities);
        // The order of workbookIds is kept, and ids the filter rejects are dropped.
        return workbookIds.stream().filter(filter::isPermissible).collect(Collectors.toList());
    }

    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public PageOfItems<IWorkbook> getWorkbooksOwnedByUser(IAuthenticatedUser authenticatedUser, PagingParams pagingParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_67, this, this, new Object[] {authenticatedUser, pagingParams});
        return (PageOfItems<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure237(new Object[] {this, authenticatedUser, pagingParams, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Pages only the caller's own workbooks on the caller's site.
     */
    static final PageOfItems getWorkbooksOwnedByUser_aroundBody234(WorkbookService self,
            IAuthenticatedUser authenticatedUser, PagingParams pagingParams, JoinPoint joinPoint) {

        // Check for valid paging params
        SharedParameterValidator.setPagingParams(pagingParams, self.m_app.getInt("vizportal.max_page_size"));

        List<com.elverel.domain.content.workbooks.entity.Workbook> entities;
        // Math.toIntExact throws ArithmeticException rather than truncating when the count does
        // not fit in an int.
        int numWorkbooksOwned = Math.toIntExact(self.m_workbookDao.getWorkbooksCountForUserAndSite(authenticatedUser.getUserId(), authenticatedUser.getSiteId()));
        // Reject paging requests that start past the end of results
        if (numWorkbooksOwned <= pagingParams.startIndex
            && numWorkbooksOwned != 0) {
            throw new InvalidParameterException(CommonErrorCode.INVALID_START_INDEX);
        }

        entities = self.m_workbookDao.findByOwnerAndSitePaged(authenticatedUser.getUserId(),
            authenticatedUser.getSiteId(),
            pagingParams.startIndex,
            pagingParams.maxItems);

        // More results exist when the owned count passes the end of this page: 25 owned,
        // startIndex 10, maxItems 10 gives 25 > 20, true; startIndex 20 gives 25 > 30, false.
        return new PageOfItems(self.convertToIWorkbooks(entities), numWorkbooksOwned, numWorkbooksOwned > pagingParams.startIndex + pagingParams.maxItems);
    }



    // Runs getWorkbooksOwnedByUser's body inside the transaction aspect
    static final PageOfItems getWorkbooksOwnedByUser_aroundBody236(WorkbookService self,
            IAuthenticatedUser authenticatedUser, PagingParams pagingParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = pagingParams;
        args[3] = joinPoint;
        return (PageOfItems) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure235(args), ajc$tjp_67);
    }


    @Override
    @Transactional(propagation=Propagation.REQUIRED, readOnly=true, noRollbackFor=Exception.class)
    public List<IWorkbook> findAllWithDataServerConnections(IAuthenticatedUser user) {
        JoinPoint point = Factory.makeJP(ajc$tjp_68, this, this, user);
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure241(new Object[] {this, user, point}).linkClosureAndJoinPoint(69648));
    }


    static final List findAllWithDataServerConnections_aroundBody238(WorkbookService self, IAuthenticatedUser user,
            JoinPoint joinPoint) {
        // Fails without a message, unlike the other permission checks in this class.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // The DAO call takes no site or user argument, so the result is not limited to the
        // caller's site.
        List<com.elverel.domain.content.workbooks.entity.Workbook> entities = self.m_workbookDao.findAllWithDataServerConnections();
        return self.convertToIWorkbooks(entities);
    }



    // Runs findAllWithDataServerConnections' body inside the transaction aspect
    static final List findAllWithDataServerConnections_aroundBody240(WorkbookService self, IAuthenticatedUser user,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = self;
        args[1] = user;
        args[2] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure239(args), ajc$tjp_68);
    }


    public FileData getWorkbookFileData(IAuthenticatedUser user, String workbookUrl, boolean withExtract, boolean recordUsage, String requestUrl)
            throws Exception {
        // A null formatVersion is passed through to the file lookup.
        return getWorkbookFileData(user, workbookUrl, withExtract, recordUsage, requestUrl, null);
    }

    public FileData getWorkbookFileData(IAuthenticatedUser user, String workbookUrl, boolean withExtract, boolean recordUsage, String requestUrl,
            String formatVersion) throws Exception {

        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                getValidWorkbookEntityByRepositoryUrl(workbookUrl, user.getSiteId());

        // Non-admins are refused a disabled workbook before any permission check, so they get the
        // disabled error even without read access.
        if (!user.isSystemAdmin() && !workbookEntity.isActive()) {
            throw new PermissionDeniedException(WorkbookErrorCode.WORKBOOK_DISABLED, "Workbook " + workbookEntity.getName() +
                    " is disabled, and can only be accessed by an admin.");
        }

        // Service process users skip every per-user permission and data-access check below.
        if (!user.isServiceProcessUser()) {
            verifyUserCanDownload(workbookEntity, user, workbookUrl);
        }

        File workbookFile = getWorkbookFileForDownload(user, workbookEntity, withExtract, requestUrl, formatVersion);
        final IWorkbook workbook = new com.elverel.domain.content.workbooks.Workbook(workbookEntity, getWorkbookTags(workbookEntity));

        // Usage is recorded only after the file was obtained, so a failed fetch never increments
        // the download count.
        recordDownloadWorkbook(user, recordUsage, workbookEntity, workbookFile, workbook);
        return new FileData(workbookFile, workbook);
    }

    public Pair<InputStream, Boolean> getWorkbookDocumentStream(IAuthenticatedUser user, String repositoryUrl) throws Exception {
        // This throws PermissionDeniedException unless the user is a service process user.
        File workbook = getWorkbookFileForInternalUse(user, repositoryUrl, false);
        ZipFile zipFile;
        try {
            // The ZipFile constructor throws ZipException when the file is not a zip. The catch
            // then streams the whole file and returns false.
            zipFile = new ZipFile(workbook);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                // The first entry whose name ends in ".twb", in the zip's entry order, is used.
                // Any other document entries are ignored.
                if (zipEntry.getName().endsWith(".twb")) {
                    final InputStream twbInputStream = zipFile.getInputStream(zipEntry);
                    // Closing the returned stream closes both the entry stream and the ZipFile.
                    // Callers must close it or the zip file stays open. The true flag marks a
                    // packaged workbook.
                    return Pair.of(new FilterInputStream(twbInputStream) {
                        @Override
                        public void close() throws IOException {
                            twbInputStream.close();
                            zipFile.close();
                        }
                    }, true);
                }
            }
            // This is reached only when no .twb entry exists. The zip is closed here because no
            // stream took ownership of it.
            zipFile.close();
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Could not find .twb file for workbook with url " + repositoryUrl);
        } catch (ZipException ze) {
            // not a packaged workbook, so the file itself is the document
            return Pair.<InputStream, Boolean>of(FileUtils.openInputStream(workbook), false);
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    private void recordDownloadWorkbook(IAuthenticatedUser user, boolean recordUsage,
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, File workbookFile, IWorkbook workbook) {
        JoinPoint point = Factory.makeJP(ajc$tjp_70, this, this, new Object[] {user, Conversions.booleanObject(recordUsage), workbookEntity, workbookFile, workbook});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure247(new Object[] {this, user, Conversions.booleanObject(recordUsage), workbookEntity, workbookFile, workbook, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Records a completed download: checksum, usage, audit, then the lifecycle notification.
     */
    static final void recordDownloadWorkbook_aroundBody244(WorkbookService service, IAuthenticatedUser user,
            boolean recordUsage, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity,
            File workbookFile, IWorkbook workbook, JoinPoint point)
    {
        // Record downloading workbook with the last workbook checksum
        if (service.isPublic() && service.m_app.getBool("vizportal.download_workbook_cleanup.enable")) {
            service.m_workbookChecksumService.addWorkbookChecksum(
                user, workbookEntity.getId(), workbookFile);
        }

        // recordUsage lets a caller record the download without adding a usage event.
        if (recordUsage) {
            service.m_usageService.recordUsage(user, ContentType.WORKBOOK,
                workbook.getId(), workbook.getName());
        }
        // Any Throwable from auditing is caught and logged at warn level. A failing audit
        // therefore never stops the observers below from being notified.
        try {
            service.m_auditService.auditDownloadWorkbook(user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbookEntity));
        } catch (Throwable e) {
            LOGGER.warn("Audit Download Workbook failed in recordDownloadworkbook: " + e.toString());
        }

        // The change time is the entity's updatedAt, not the time of the download. The site luid
        // may be an empty string when the user has none.
        IWorkbookChangeMetadata changeMetadata = new
            WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setChangeEventType(WorkbookLifeCycleEventType.Download)
                .setWorkbook(new com.elverel.domain.content.workbooks.Workbook(workbookEntity))
                .setUser(user)
                .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(workbookEntity.getUpdatedAt())
                .setWorkbookUsageEventType(ContentUsageEventType.DOWNLOAD)
                .build();

        // Observers are notified last, after usage and audit have been recorded.
        service.notifyObservers(changeMetadata);
    }



    // Runs recordDownloadWorkbook inside a Spring transaction
    static final void recordDownloadWorkbook_aroundBody246(WorkbookService service, IAuthenticatedUser user,
            boolean recordUsage, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity,
            File workbookFile, IWorkbook workbook, JoinPoint point) {
        // The array order must match the order in which WorkbookService$AjcClosure245 unpacks it.
        // The boolean is boxed because the array holds Objects.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[7];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.booleanObject(recordUsage);
        args[3] = workbookEntity;
        args[4] = workbookFile;
        args[5] = workbook;
        args[6] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure245(args), ajc$tjp_70);
    }


    private void verifyUserCanDownload(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, IAuthenticatedUser user, String workbookUrl) {

        // The data-access check runs first, so it can deny download even to a user holding read
        // and export_xml.
        verifyUserHasDataAccess(workbookEntity, user, workbookUrl);

        boolean calledUserCanViewWorkbook = false;
        boolean calledUserCanDownloadWorkbook = false;
        // Download needs both read and export_xml. export_xml is queried only once read is
        // granted, so a user without read is never reported as lacking only export_xml.
        if (!user.isServiceProcessUser() && m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, workbookEntity.getId(), Cap.read)) {
            calledUserCanViewWorkbook = true;
        }
        if (!user.isServiceProcessUser() && calledUserCanViewWorkbook && m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, workbookEntity.getId(), Cap.export_xml)) {
            calledUserCanDownloadWorkbook = true;
        }
        verifyGuestUserHasAccess(workbookEntity, user, workbookUrl, calledUserCanViewWorkbook, calledUserCanDownloadWorkbook);
    }

    private void verifyGuestUserHasAccess(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, IAuthenticatedUser user, String workbookUrl, boolean calledUserCanViewWorkbook, boolean calledUserCanDownloadWorkbook) {

        // If the caller lacks either capability, the site's guest user is tried as a fallback.
        // When guest access is enabled on the site and the guest has both read and export_xml, the
        // caller is allowed.
        if (calledUserCanViewWorkbook && calledUserCanDownloadWorkbook) {
            return;
        }
        int siteId = user.getSiteId();
        if (m_siteSettingsService.isGuestEnabledOnSite(siteId)) {
            IUser guestUser = m_userService.getGuestUser(siteId);
            if (m_authorizationService.userHasCapabilityForContent(guestUser.getId(), AuthorizableType.WORKBOOK, workbookEntity.getId(), Cap.read) &&
                m_authorizationService.userHasCapabilityForContent(guestUser.getId(), AuthorizableType.WORKBOOK, workbookEntity.getId(), Cap.export_xml)) {
                return; // guest user still has access
            }
        }

        // A caller without read gets the same not-found error as for a missing workbook. Only a
        // caller with read but no export_xml sees a permission error.
        if (!calledUserCanViewWorkbook) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,  "Workbook with url " + workbookUrl + " could not be found.");
        } else {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " does not have 'download' permissions for workbook " + workbookUrl);
        }

    }

    private void verifyUserHasDataAccess(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, IAuthenticatedUser user, String workbookUrl) {

        // This applies only when isPublic() holds. A non-admin who is not the owner is then
        // refused unless the workbook's view options set allowDataAccess.
        if (isPublic()) {
            if (!user.isSystemAdmin()) {
                ViewOptions options = m_viewOptionsService.getViewOptionsForWorkbook(workbookEntity.getId());
                if (!options.allowDataAccess && user.getUserId() != workbookEntity.getOwnerId()) {
                    throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " does not have 'download' permissions for workbook " + workbookUrl);
                }
            }
        }
    }

    public File getWorkbookFileForInternalUse(IAuthenticatedUser user, String workbookUrl, boolean withExtract) throws Exception {
        // Only service process users may fetch files for internal use. Everyone else is refused
        // before any lookup.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can retrieve a workbook for internal use");
        }

        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = m_workbookDao.findByRepositoryUrl(workbookUrl, user.getSiteId());

        return m_workbookFileStoringHandler.getPublishedResourceFile(user, workbookEntity, withExtract);
    }

    
    /**
     * Gets the file of the workbook for download.
     *
     * @param user the user who is downloading the workbook
     * @param workbookEntity the corresponding workbook (entity) from repository
     *            to download
     * @param withExtract passed on when getting the published file
     * @param requestUrl used to determine the current host server/port
     * @param formatVersion - format version number to save the workbook to
     * @return the original workbook file, or an edited copy when personal
     *         attributes are removed, connections are edited or the format
     *         version is downgraded
     * @throws Exception
     */
    private File getWorkbookFileForDownload(IAuthenticatedUser user, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, boolean withExtract, String requestUrl,
            String formatVersion) throws Exception {
        //
        // get the published file
        //
        
        File workbookFile = m_workbookFileStoringHandler.getPublishedResourceFile(user, workbookEntity, withExtract);
        // Without a published file there is nothing to copy or edit, so this fails here as not
        // found rather than later inside the edit.
        if (workbookFile == null) {
            throw new NotFoundException(WorkbookErrorCode.WORKBOOK_REPOSITORY_FILE_NOT_FOUND,
                                        "The repository file for workbook with url" + workbookEntity.getRepositoryUrl() + " could not be found.");
        }
        
        //
        // change workbook format version to lower if requested
        //
        
        boolean downgradeWorkbookFormatVersion = VersionUtils.shouldDowngradeDocumentVersion(formatVersion, workbookEntity.getDocumentVersion());
        // When no downgrade is needed, formatVersion becomes null. The edit call below then
        // receives null, even if the request named a version.
        if (downgradeWorkbookFormatVersion == false) {
            formatVersion = null;
        }
        
        //
        // edit workbook if needed
        //
        
        boolean removePersonalAttributesFromWorkbook = isPublic() &&
                m_app.getBool("vizportal.download_workbook_cleanup.enable") &&
                user.getUserId() != workbookEntity.getOwnerId();
        // This edit check runs for every download, even when one of the other two conditions
        // already forces an edit.
        JoinPoint editCheckPoint = Factory.makeJP(ajc$tjp_71, this, this, workbookEntity);
        boolean needsWorkbookEdit = Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new WorkbookService$AjcClosure249(new Object[] {this, this, workbookEntity, editCheckPoint}).linkClosureAndJoinPoint(4112)));
        // Any one of the three conditions sends the file through the edit. If none holds, the
        // published file is returned as it is.
        if (removePersonalAttributesFromWorkbook || needsWorkbookEdit || downgradeWorkbookFormatVersion) {
            try {
                // Scheme, host and port come from the request URL so that the edit can target the
                // host the request reached.
                HttpUrlParser.Host parsedUrl = HttpUrlParser.parseSchemeHostAndPort(requestUrl);
                
                // Collect the ids and names of the workbook's views for the edit
                JoinPoint viewsPoint = Factory.makeJP(ajc$tjp_72, this, this, workbookEntity);
                // Views are fetched only on the edit path, since a plain download never needs
                // them.
                List<View> views = (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                        new WorkbookService$AjcClosure251(new Object[] {this, this, workbookEntity, viewsPoint}).linkClosureAndJoinPoint(4112));
                List<String> sheetIds = new ArrayList<String>();
                List<String> sheetNames = new ArrayList<String>();
                // sheetIds and sheetNames are parallel lists: index i in both refers to the same
                // view. Keep any filtering on both lists together.
                for (View view : views) { 
                    sheetIds.add(view.getId().toString());
                    sheetNames.add(view.getName()); 
                }
                // The site is read as the service process user, not the downloading user, so this
                // lookup does not depend on the downloader's own rights.
                ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), workbookEntity.getSiteId());
                
                // Returns the edited copy made from the published file's path, not the published
                // file itself.
                return m_vqlServerService.editWorkbookOnDownloadFromFile(workbookFile.getAbsolutePath(),
                                                                         site, 
                                                                         parsedUrl.scheme(), 
                                                                         parsedUrl.host(), 
                                                                         parsedUrl.portStr(), 
                                                                         requestUrl, 
                                                                         workbookEntity.getRepositoryUrl(), 
                                                                         workbookEntity.getRevision(), 
                                                                         removePersonalAttributesFromWorkbook, 
                                                                         formatVersion, 
                                                                         sheetIds,
                                                                         sheetNames);
            } finally {
                // The published file is deleted whether the edit returns or throws. On this path
                // the caller only ever holds the edited copy.
                workbookFile.delete();
            }
        }
        // With no edit, the caller receives the published file itself.
        return workbookFile;
    }

    
    public File getWorkbookFile(int workbookId) throws MissingDataException {
        com.elverel.domain.content.workbooks.entity.Workbook wb = m_workbookDao.findById(workbookId);
        // Reduced data wins whenever a reduced data id is set. The storage access type must match
        // the id chosen, so both choices hang on the same check.
        boolean useReduced = wb.getReducedDataId() != null;
        String dataId = useReduced ? wb.getReducedDataId() : wb.getDataId();
        String extensionType = useReduced ? "workbook_reduced" : "workbook";
        return createTempWorkbookFile(extensionType, dataId);
    }

    /**
     * Save workbook data identified by datadId into a temp place,
     * and return the temp file variable.
     * @return workbook file
     * @throws MissingDataException if the temp file cannot be created or the
     *             workbook data identified by dataId is not there.
     */
    private File createTempWorkbookFile(String extType, String dataId) throws MissingDataException {
        // check for valid workbook attributes 
        IAccess ioHelper = null;
        // A null dataId leaves ioHelper null, so the verify below throws a Guava VerifyException
        // instead of a MissingDataException.
        if (dataId != null) {
            ioHelper = m_registry.getAccess(extType);
        }
        // This also throws when the registry has no access for extType.
        Verify.verifyNotNull(ioHelper);

        // create temporary file name
        File workbookFile = null;
        try {
            // Each call makes a new file in the default temp directory, named with the prefix
            // "repoItem" and the suffix ".tmp". The caller owns it and has to delete it.
            workbookFile = File.createTempFile("repoItem", ".tmp");
            LOGGER.info(String.format("WorkbookService::getWorkbookFile() created temp file '%1$s'", workbookFile.getAbsolutePath()));
        } catch (IOException ex) {
            // failed trying to create temp file, throw wrapped exception
            throw new MissingDataException("Failed to create temp file", new ServerStatusInfo(new TableauErrorCode(-353624319),
                                                                                              TableauErrorSource.NeedsClassification,
                                                                                              TableauStatusCode.UNKNOWN), ex);
        }

        // copy data from repo to temp file
        File data = ioHelper.getFile(dataId);
        // A missing stored file is reported as missing data, with the dataId included in the
        // message.
        if (data == null) {
            throw new MissingDataException("Could not get SOS data with dataId: " + dataId,
                                           new ServerStatusInfo(new TableauErrorCode(-1011638967),
                                                                TableauErrorSource.NeedsClassification,
                                                                TableauStatusCode.UNKNOWN));
        }

        try {
            // copyFile overwrites the empty temp file that was just created with the stored data.
            FileUtils.copyFile(data, workbookFile);
            return workbookFile;
        } catch (IOException ex) {
            throw new MissingDataException("Could not get SOS data with dataId: " + dataId,
                                           new ServerStatusInfo(new TableauErrorCode(1729186402),
                                                                TableauErrorSource.NeedsClassification,
                                                                TableauStatusCode.UNKNOWN), ex);
        }
    }

    /**
     * Sets the flag of the workbook's displayTabs field.
     *
     * @param workbookId - id of the workbook being updated
     * @param displayTabs - the flag indicating whether or not to display tabs
     *            of the workbook.
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   noRollbackFor = { NotFoundException.class, ToggleDisplayTabsForbiddenException.class },
                   propagation = Propagation.REQUIRED)
    public void setDisplayTabs(IAuthenticatedUser user, Integer workbookId, boolean displayTabs) {
        // Booleans go into the join point boxed and in parameter order. NotFoundException and
        // ToggleDisplayTabsForbiddenException reach the caller without rolling the transaction
        // back.
        JoinPoint point = Factory.makeJP(ajc$tjp_73, this, this, new Object[] {user, workbookId, Conversions.booleanObject(displayTabs)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure255(
                new Object[] {this, user, workbookId, Conversions.booleanObject(displayTabs), point}).linkClosureAndJoinPoint(69648));
    }

    
    /**
     * Update workbook's name, owner, project and display tabs.
     *
     * @param user - the user calling this method.
     * @param id - id of the workbook being updated
     * @param ownerId - the new user id of the workbook's owner.
     * @param projectId - the new id of the corresponding project.
     * @param displayTabs - the flag indicating whether or not to display tabs
     *            of the workbook.
     * @param newName - the new name of the workbook
     * @param thumbnailsUserId - the user whose permissions and filters should be used for thumbnail 
     *                           regeneration.
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   propagation = Propagation.REQUIRED)
    public IWorkbook updateWorkbook(IAuthenticatedUser user, int id, int ownerId, Integer projectId, boolean displayTabs, String newName, Integer thumbnailsUserId) {
        // The arguments array follows the parameter order exactly, with the int and boolean values
        // boxed. The closure below gets the same values plus the join point last.
        JoinPoint point = Factory.makeJP(ajc$tjp_75, this, this, new Object[] {user, Conversions.intObject(id), Conversions.intObject(ownerId),
                projectId, Conversions.booleanObject(displayTabs), newName, thumbnailsUserId});
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure261(
                new Object[] {this, user, Conversions.intObject(id), Conversions.intObject(ownerId), projectId,
                        Conversions.booleanObject(displayTabs), newName, thumbnailsUserId, point}).linkClosureAndJoinPoint(69648));
    }

    
    /**
     * Update workbook's name, owner, project and display tabs.
     *
     * @param user - the user calling this method.
     * @param id - id of the workbook being updated
     * @param ownerId - the new user id of the workbook's owner.
     * @param projectId - the new id of the corresponding project.
     * @param displayTabs - the flag indicating whether or not to display tabs
     *            of the workbook.
     * @param newName - the new name of the workbook
     * @param thumbnailsUserId - the user whose permissions and filters should be used for thumbnail 
     *                           regeneration.
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   noRollbackFor = { UserNotFoundException.class },
                   propagation = Propagation.REQUIRED)
    private void updateWorkbookTransactional(IAuthenticatedUser user, int id, int ownerId, Integer projectId, boolean displayTabs, String newName, Integer thumbnailsUserId) {
        // A UserNotFoundException thrown here does not roll the transaction back, unlike the
        // public updateWorkbook overload.
        JoinPoint point = Factory.makeJP(ajc$tjp_80, this, this, new Object[] {user, Conversions.intObject(id), Conversions.intObject(ownerId),
                projectId, Conversions.booleanObject(displayTabs), newName, thumbnailsUserId});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure273(
                new Object[] {this, user, Conversions.intObject(id), Conversions.intObject(ownerId), projectId,
                        Conversions.booleanObject(displayTabs), newName, thumbnailsUserId, point}).linkClosureAndJoinPoint(69648));
    }

    private void setUserForWorkbookThumbnails(IAuthenticatedUser user, int id, IUser thumbnailsUser) {
        // Write permission is checked for the thumbnails user, not the caller. It runs before the
        // workbook is loaded, so a denied request does no lookup.
        if (!m_authorizationService.userHasCapabilityForContent(thumbnailsUser.getId(), AuthorizableType.WORKBOOK, id, Cap.write)) {
            throw new PermissionDeniedException(WorkbookErrorCode.WORKBOOK_SET_NAME_INSUFFICIENT_PERMISSIONS,
                                    "User " + thumbnailsUser.getQualifiedName() + " does not have permission to regenerate workbook Thumbnail for workbook " + id);
        }
        
        // The workbook is looked up within the caller's site, so an id from another site is not
        // accepted here.
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());
                
        // The thumbnail user is set before auditing and notifying, so that both record the new
        // value.
        workbookEntity.setThumbUserId(thumbnailsUser.getId());
        
        // The audit is recorded under the caller, even though the permission check was made for
        // the thumbnails user.
        m_auditService.auditUpdateWorkbook(user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbookEntity));
        
        // The change time is the entity's updatedAt, not the current time. The site luid may be an
        // empty string.
        IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder().setChangeEventType(WorkbookLifeCycleEventType.Update)
                                                .setWorkbook(new com.elverel.domain.content.workbooks.Workbook(workbookEntity)).setUser(user).setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                                                .setChangeDateTime(workbookEntity.getUpdatedAt()).build();
        // Observers are notified inside the caller's transaction, after the entity has been
        // changed.
        notifyObservers(changeMetadata);
    }

    @Override
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public IWorkbook updateWorkbookNameAndOwnerAndProject(IAuthenticatedUser user, int id, int projectId, String newName, int ownerId, boolean displayTabs) {
        // The same steps as updateWorkbook, leaving the thumbnails user as it is.
        return updateWorkbook(user, id, ownerId, projectId, displayTabs, newName, null);
    }

    @Override
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public IWorkbook saveWorkbookWithUpdateExtractEncrypt(IAuthenticatedUser user, IWorkbook workbook, Integer newOwnerId, boolean ownerChanged,
            Integer newProjectId, String newName, String newDescription, boolean updateExtractEncrypt, Boolean encryptExtracts,
            boolean enableFips, boolean ignoreIfNoUpdate) {
        final int id = workbook.getId();
        if (newProjectId != null) {
            moveWorkbook(user, id, newProjectId, newName != null ? newName : workbook.getName());
        }
        if (!StringUtils.isBlank(newName)) {
            setWorkbookName(user, id, newName);
        }
        if (newDescription != null) {
            setWorkbookDescription(user, id, newDescription);
        }
        if (ownerChanged && newOwnerId != null) {
            setWorkbookOwner(user, id, newOwnerId);
        }
        if (updateExtractEncrypt && encryptExtracts != null) {
            final ExtractEncryptionState current = ExtractEncryptionState.fromValue(
                    getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId()).getExtractEncryptionState());
            // Without ignoreIfNoUpdate the request goes to the encryption service even when it
            // matches the current state; the service then leaves the workbook as it is.
            if (!ignoreIfNoUpdate || current.isEncryptedAfterJobs() != encryptExtracts.booleanValue()) {
                m_extractEncryptionApiService.setEncryptWorkbookExtracts(user, id, encryptExtracts);
            }
        }
        return getWorkbook(user, id);
    }

    @Override
    @Transactional(rollbackFor = { Exception.class }, propagation = Propagation.REQUIRED)
    public void setThumbnailsUserId(IAuthenticatedUser user, int id, Integer thumbnailsUserId) {
        if (thumbnailsUserId == null) {
            // No thumbnails user: the thumbnails are rendered for the owner again. The caller must
            // have write on the workbook to clear it.
            if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, id, Cap.write)) {
                throw new PermissionDeniedException(WorkbookErrorCode.WORKBOOK_SET_NAME_INSUFFICIENT_PERMISSIONS,
                                        "User " + user.getName() + " does not have permission to regenerate workbook Thumbnail for workbook " + id);
            }
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());
            workbookEntity.setThumbUserId(null);
            m_auditService.auditUpdateWorkbook(user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbookEntity));
            return;
        }
        IUser thumbnailsUser = m_userService.getUser(user, thumbnailsUserId);
        if (thumbnailsUser == null) {
            throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User " + thumbnailsUserId + " not found.");
        }
        setUserForWorkbookThumbnails(user, id, thumbnailsUser);
    }

    /**
     * Obtains the lock on the workbook and updates it.
     *
     * @param user user obj
     * @param workbook workbook obj
     */
    @Transactional(
                   rollbackFor = { Exception.class },
                   noRollbackFor = { PermissionDeniedException.class },
                   propagation = Propagation.REQUIRED)
    public IWorkbook obtainLockAndUpdateWorkbook(IAuthenticatedUser user, IWorkbook workbook) {
        // A PermissionDeniedException reaches the caller without rolling the transaction back.
        JoinPoint point = Factory.makeJP(ajc$tjp_81, this, this, user, workbook);
        return (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure277(
                new Object[] {this, user, workbook, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional
    public void updateWorkbook(IAuthenticatedUser user, String repositoryUrl, String name, String shareDescription,
            String encodeSheetname, String encodeView, boolean isTabbed, boolean showToolbar) {
        JoinPoint point = Factory.makeJP(ajc$tjp_171, this, this, new Object[] {user, repositoryUrl, name, shareDescription, encodeSheetname, encodeView, Conversions.booleanObject(isTabbed), Conversions.booleanObject(showToolbar)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure281(new Object[] {this, user, repositoryUrl, name, shareDescription, encodeSheetname, encodeView, Conversions.booleanObject(isTabbed), Conversions.booleanObject(showToolbar), point}).linkClosureAndJoinPoint(69648));
    }

    
    /**
     * Set the updatedAt field of the view's entity
     * @param view
     * @param updatedAt
     */
    public void setUpdatedAt(IView view, Date updatedAt) {
        // Only the entity's updatedAt is set here. The method opens no transaction and makes no
        // tracked call, so it relies on the caller's transaction.
        getEntity(view).setUpdatedAt(updatedAt);
    }

    @Transactional
    public void updateWorkbookWithExtractParams(IWorkbook workbookInput, ExtractParams extractParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_172, this, this, new Object[] {workbookInput, extractParams});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure285(new Object[] {this, workbookInput, extractParams, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional
    public void updateWorkbookWithReducedData(IWorkbook workbookInput, long size, String reducedDataId,
            Date updatedAt) {
        JoinPoint point = Factory.makeJP(ajc$tjp_173, this, this, new Object[] {workbookInput, Conversions.longObject(size), reducedDataId, updatedAt});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure289(new Object[] {this, workbookInput, Conversions.longObject(size), reducedDataId, updatedAt, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional
    public void setWorkbookUpdatedAt(IAuthenticatedUser user, int workbookId, Date updatedAt)
            throws UserCannotSeeException {
        JoinPoint point = Factory.makeJP(ajc$tjp_174, this, this, new Object[] {user, Conversions.intObject(workbookId), updatedAt});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure293(new Object[] {this, user, Conversions.intObject(workbookId), updatedAt, point}).linkClosureAndJoinPoint(69648));
    }

    
    @Override
    public IView getView(IAuthenticatedUser user, int viewId) {
        // The view is looked up within the user's site before it is converted, so the site rule
        // applies before anything else.
        View viewEntity = getViewEntityBySite(user.getSiteId(), viewId);
        return getViewFromEntity(user, viewEntity);
    }

    
    // Same as getView, but the requested capabilities are passed on to the conversion.
    public IView getViewWithCaps(IAuthenticatedUser user, Integer viewId, List<Cap> requestCaps) {
        View viewEntity = getViewEntityBySite(user.getSiteId(), viewId);
        return getViewFromEntity(user, viewEntity, requestCaps);
    }

    public IView getViewByCustomizedViewId(IAuthenticatedUser user, final int customizedViewId) {
        int baseViewId =  getBaseViewId(user, customizedViewId);
        return getView(user, baseViewId);
    }

    private List<View> getViewEntitiesBySite(int siteId, Collection<Integer> viewIds) {
        List<View> views = m_viewDao.findBySiteIdAndIds(siteId, viewIds);
        // Compares counts only, so duplicate ids in viewIds also trip this. For example ids [5, 5]
        // with one view found gives 2 != 1, an empty difference and the message "Views with ids ()
        // could not be found".
        if (views.size() != viewIds.size()) {
            Set<Integer> resultViewIdSet = views
                .stream()
                .map(v -> v.getId())
                .collect(Collectors.toCollection(HashSet::new));
            Set<Integer> requestedViewIdSet = new HashSet<>(viewIds);
            Collection<Integer> missingViews = Sets.difference(requestedViewIdSet, resultViewIdSet);
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "Views with ids (" + missingViews.stream().map(String::valueOf).collect(Collectors.joining(", "))
                    + ") could not be found for site " + siteId + ".");
        }
        return views;
    }

    /**
     * noRollbackFor covers every Exception, so the not-found and cannot-see exceptions thrown here
     * do not mark a surrounding transaction, joined through REQUIRED, as rollback-only.
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    @TransactionLogger
    public IView getDefaultView(IAuthenticatedUser user, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_175, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (IView) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure297(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Prefers the view at the workbook's default index and falls back to the lowest index in the
     * map when that index is absent; returns null when the map is empty, since firstEntry() is
     * then null.
     */
    private View getDefaultView(IAuthenticatedUser user,
            final com.elverel.domain.content.workbooks.entity.Workbook workbookEntity) {
        NavigableMap<Integer, View> viewEntityMap = getIndexToViewMap(user, workbookEntity.getId());
        Integer defaultViewIndex = workbookEntity.getDefaultViewIndex();
        // Attempt to use the default view index
        if (defaultViewIndex != null) {
            View result = viewEntityMap.get(defaultViewIndex);
            if (result != null) {
                return result;
            }
            LOGGER.warn("Could not find default view index {} for workbook {}.  Using first available view.",
                defaultViewIndex, workbookEntity.getId());
        }
        // Otherwise return the view with the lowest index
        // If the workbook does not have any views, we return null
        return Optional.ofNullable(viewEntityMap.firstEntry()).map(Map.Entry::getValue).orElse(null);
    }


    @Override
    public IView findViewById(IAuthenticatedUser user, int viewId) {
        // Read is checked before the lookup; a view id from another site then yields null, not an
        // exception. getViewFromEntity checks read again.
        boolean hasReadCap = user.isServiceProcessUser()
            || m_authorizationService.userHasCapabilityForContents(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW,
                                                      Lists.newArrayList(Integer.valueOf(viewId)), Cap.read);
        if (!hasReadCap) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        View viewEntity = m_viewDao.findBySiteIdAndId(user.getSiteId(), viewId);
        IView view = viewEntity == null ? null : getViewFromEntity(user, viewEntity);
        return view;
    }

    /**
     * findByIds is not scoped to a site, and only service process users get past the check above.
     * Ids with no view are left out of the result without error.
     */
    public Collection<IView> findViewsById(IAuthenticatedUser serviceProcessUser, Collection<Integer> viewIds) {
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        Collection<View> viewEntities = m_viewDao.findByIds(viewIds);
        return viewEntities
                .stream()
                .map(view -> getViewFromEntity(serviceProcessUser, view))
                .collect(Collectors.toList());
    }

    /**
     * Not scoped to the caller's site; the read check happens in getViewFromEntity, so a found
     * view the user cannot read throws rather than returning null.
     */
    public IView findViewByNameAndWorkbook(IAuthenticatedUser user, String viewName, Integer workbookId) {
        View viewEntity = m_viewDao.findByNameAndWorkbook(viewName, workbookId);
        if (viewEntity == null) {
            return null;
        }
        return getViewFromEntity(user, viewEntity);
    }

    @Transactional
    public IView getDefaultViewWithSystemUser(IAuthenticatedUser user, int workbookId) throws PermissionDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_176, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (IView) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure301(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }


    private View getViewEntityBySite(int siteId, int viewId) {
        View viewEntity = m_viewDao.findBySiteIdAndId(siteId, viewId);
        if (viewEntity == null) {
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with id " + viewId + " could not be found"
                    + " in site " + siteId + ".");
        }
        return viewEntity;
    }

    /**
     * Checks each capability in list order and throws on the first one missing; an empty list
     * checks nothing. Service process users get no bypass here.
     */
    private IView getViewFromEntity(IAuthenticatedUser user, View viewEntity, List<Cap> capabilities) {
        for (Cap capability : capabilities) {
            if (!m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW, viewEntity.getId(), capability)) {
                throw new UserCannotSeeException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("User [%s] does not have [%s] permission to perform operation on view with id [%s].",
                        Integer.valueOf(user.getUserId()), capability.toString(), viewEntity.getId()));
            }
        }
        Set<String> tags = m_tagService.getTagsForContent(viewEntity.getId(), ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, tags);
    }

    public IView getViewById(IAuthenticatedUser user, int viewId) {
        // Existence is checked before permission here, so a missing view raises
        // ViewNotFoundException even for a user who has no read.
        View viewEntity = getViewEntityBySite(user.getSiteId(), viewId);
        if (!user.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContents(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW, Lists.newArrayList(Integer.valueOf(viewId)), Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                String.format("User [%s] does not have permission to see view with id [%s].",
                    Integer.valueOf(user.getUserId()), Integer.valueOf(viewId)));
        }
        Set<String> tags = m_tagService.getTagsForContent(viewEntity.getId(), ContentType.VIEW);
        // A null tag set becomes empty so the built View never carries null tags.
        if (tags == null) {
            tags = new HashSet<>();
        }

        return new com.elverel.domain.content.views.View(viewEntity, tags);
    }

    private IView getViewFromEntity(IAuthenticatedUser user, View viewEntity) {
        // Check that the user is authorized to read this view
        if (!user.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            // A read denial is reported under VIEW_NOT_FOUND, so callers matching on the code
            // cannot tell it from a missing view.
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with id [%s].",
                            Integer.valueOf(user.getUserId()), viewEntity.getId()));

        }
        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    public IView getView(IAuthenticatedUser user, String url) {
        View viewEntity = m_viewDao.findByRepositoryUrl(url, user.getSiteId());
        if (viewEntity == null) {
            throw new ViewNotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with URL " + url + " could not be found.");
        }

        // Check that the user is authorized to read this view
        if (!user.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContent(user, AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with url [%s].",
                            Integer.valueOf(user.getUserId()), url));
        }

        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    public IView getViewByLuid(IAuthenticatedUser user, String luid) {
        View viewEntity = m_viewDao.findByLuid(user.getSiteId(), luid);
        if (viewEntity == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with luid " + luid + " could not be found.");
        }

        // Check that the user is authorized to read this view
        if (!user.isServiceProcessUser()
            && !m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()), AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            // Same message as the not-found case above, so the text does not tell a denied caller
            // apart from a missing view either.
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with luid " + luid + " could not be found.");
        }

        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    public IView getViewByPath(IAuthenticatedUser user, String path) {
        // Accepts project/workbook or project/workbook/customizedview/urlid
        String[] pathParts = path.split("/");
        if (pathParts.length != 2 && pathParts.length != 4) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_INVALID_VIEW_PATH, "Invalid path: " + path);
        }

        View viewEntity = m_viewDao.findByPath(pathParts[0], pathParts[1], user.getSiteId());
        if (viewEntity == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND,
                "View with path " + path + " could not be found.");
        }

        // System admins pass here. The guest lookup runs only for a denied caller and only picks
        // the error code; it never grants access.
        if (!m_authorizationService.userSystemAdminOrHasCapabilityForContent(user, AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            // Report separately when a guest user would be allowed to see the view
            if (m_siteSettingsService.isGuestEnabledOnSite(user.getSiteId())
                && m_authorizationService.userHasCapabilityForContent(
                    Integer.valueOf(m_userService.getGuestUser(Integer.valueOf(user.getSiteId())).getId()),
                    AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.GUEST_PERMITTED_VIEW_NOT_FOUND,
                    "Authenticated User does not have access to a view with a path " + path
                        + " , however a guest or unauthenticated user would have access to the view.");
            }
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have access to a view with a path " + path + " ");
        }

        // The customized view named by parts 2 and 3 is verified only after the read check on the
        // base view has passed.
        if (pathParts.length == 4) {
            verifyCustomizedViewExistsAtPath(user, path, viewEntity, pathParts[2], pathParts[3]);
        }

        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    public IView findViewBySheetId(IAuthenticatedUser authUser, int workbookId, String sheetId) {

        // Guava throws NullPointerException here; workbookId is a primitive and needs no check.
        Preconditions.checkNotNull(authUser);
        Preconditions.checkNotNull(sheetId);

        // A missing view returns null, whereas a view the user cannot read throws.
        View viewEntity = m_viewDao.findBySheetIdWorkbookIdAndSiteId(sheetId, workbookId, authUser.getSiteId());
        if (viewEntity == null) {
            return null;
        }

        // Check that the user is authorized to read this view
        if (!authUser.isServiceProcessUser() &&
                !m_authorizationService.userHasCapabilityForContent(Integer.valueOf(authUser.getUserId()), AuthorizableType.VIEW, viewEntity.getId(), Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with workbook id [%s] and sheet id [%s].",
                            Integer.valueOf(authUser.getUserId()), Integer.valueOf(workbookId), sheetId));
        }

        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
        return new com.elverel.domain.content.views.View(viewEntity, getViewTags(tagsForViews, viewEntity));
    }

    /**
     * Maps each workbook id to its default view, falling back to the view with the lowest index.
     */
    public Map<Integer, IView> getDefaultViewsForWorkbooks(IAuthenticatedUser user, Collection<Integer> workbookIds, boolean useDefaultViewIndex){
       // Null is rejected before the permission check, while an empty collection passes both
       // checks and returns an empty map.
       if  (workbookIds==null){
         throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
       }
       if (!user.isServiceProcessUser()){
           throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get default views for collection of workbooks");
       }

        // Copied so ids found by the default-index query can be removed without touching the
        // caller's collection; what remains is exactly what the lowest-index fallback is asked
        // for.
        Collection<Integer> workbookIdCopy = new ArrayList<>(workbookIds);

        Map<Integer, IView> workbookIdToViewsMap = Maps.newHashMap();
        if(!workbookIdCopy.isEmpty()) {
            if (useDefaultViewIndex) {
                List<View> defaultViews = m_viewDao.findDefaultIndexedViewsByWorkbookIds(workbookIdCopy);
                for (View entity : defaultViews) {
                    // Built with null tags; this path never loads tags.
                    IView view = new com.elverel.domain.content.views.View(entity, null);
                    Integer workbookId = entity.getWorkbook().getId();
                    workbookIdToViewsMap.put(workbookId, view);
                    // workbookId is an Integer, so this calls remove(Object) and drops the id by
                    // value; an int here would remove by position instead. Only the first
                    // occurrence goes, so an id passed twice stays in the copy, is looked up again
                    // by the lowest-index query, and that result overwrites the map entry.
                    workbookIdCopy.remove(workbookId);
                }
            }
        }
        // Workbooks still without a view get their lowest-indexed view
        if(!workbookIdCopy.isEmpty()){
            List<View> defaultViews = m_viewDao.findLowestIndexedViewsByWorkbookIds(workbookIdCopy);
            for (View entity : defaultViews) {
                IView view = new com.elverel.domain.content.views.View(entity, null);
                Integer workbookId = entity.getWorkbook().getId();
                workbookIdToViewsMap.put(workbookId, view);
            }
        }
       return workbookIdToViewsMap;

    }

    /**
     * The site comes from the parameter rather than from the user, so a system admin can page any
     * site; startId and maxItems go to findPaged as given.
     */
    public List<IView> getViews(IAuthenticatedUser user, int siteId, int startId, int maxItems) throws PermissionDeniedException {
        if (!user.isSystemAdmin()) {
            // Only a system admin may use this service
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " is not a system admin.");
        }

        List<View> viewList = m_viewDao.findPaged(siteId, startId, maxItems);
        Map<Integer, Set<String>> tagsForViews = m_tagService.getTagsForContent(getViewIds(viewList),
                ContentType.VIEW);

        return viewList.stream()
                .map(view -> new com.elverel.domain.content.views.View(view, getViewTags(tagsForViews, view)))
                .collect(Collectors.toList());
    }

    @Override
    public SortedSet<IView> getViewsForWorkbook(IAuthenticatedUser user, int workbookId) {
        List<Integer> workbookIds = new ArrayList<>();
        workbookIds.add(workbookId);
        // The TreeSet treats views with equal getIndex() as the same element, so when two views
        // share an index only the first one added from viewList is kept.
        Comparator<IView> comparator = (v1, v2) -> v1.getIndex() - v2.getIndex();
        SortedSet<IView> views = new TreeSet<>(comparator);
        List<View> viewList = m_viewDao.findBySiteIdAndWorkbookIds(user.getSiteId(), workbookIds);
        List<Integer> viewIdList = Lists.newArrayListWithExpectedSize(viewList.size());
        viewIdList.addAll(viewList.stream().map(View::getId).collect(Collectors.toList()));

        if (viewIdList.isEmpty()) { // nothing to return
            return views;
        }

        IEffectivePermissionsMatrix viewsPermissions = null;
        // The effective-permission query runs as the site's service process user and asks about
        // the caller's read on all views in one call.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        if (!user.isServiceProcessUser()) {
            List<Integer> userIdList = Collections.singletonList(Integer.valueOf(user.getUserId()));
            List<Cap> readCap = Collections.singletonList(Cap.read);
            viewsPermissions = m_authorizationService
                .getEffectivePermissions(serviceUser, userIdList, AuthorizableType.VIEW, viewIdList, readCap);
        }

        // One batched tag query for all views, including those later skipped for lack of read.
        Map<Integer, Set<String>> tags = m_tagService.getTagsForContent(getViewIds(viewList), ContentType.VIEW);

        for (View view : viewList) {
            // skip the view if the user does not have read permissions to it
            if (!user.isServiceProcessUser()) {
                // A missing matrix hides every view rather than showing them; service process
                // users never consult it and see every view of the workbook.
                if (viewsPermissions == null ||
                    !viewsPermissions.getEffectivePermission(user.getUserId(), view.getId(), Cap.read).getPermissionReason().isAllowed()) {
                    continue;
                }
            }
            com.elverel.domain.content.views.View.ViewBuilder viewBuilder  = new com.elverel.domain.content.views.View.ViewBuilder().withView(view).withTags(getViewTags(tags, view));
            views.add(viewBuilder.build());
        }
        return views;
    }


    @Override
    public Collection<IView> getViewsForIds(IAuthenticatedUser user, Collection<Integer> viewIds)
        throws PermissionDeniedException {

        if (viewIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_VIEW_IDS);
        }

        // Service status is checked through the authorization service here, not through
        // user.isServiceProcessUser(). Null ids are rejected before this; an empty collection
        // returns an empty list without querying.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " is not a service process user.");
        }

        List<IView> views = new ArrayList<>();

        if (!viewIds.isEmpty()) {
            List<View> viewList = m_viewDao.findByIds(viewIds);
            // Tags are requested for the ids asked for, not the ids found; entries for ids with no
            // view are never read.
            Map<Integer, Set<String>> tags = m_tagService.getTagsForContent(viewIds, ContentType.VIEW);
            views = viewList.stream().map(view -> new com.elverel.domain.content.views.View(view, getViewTags(tags, view))).collect(Collectors.toList());
        }
        return views;
    }

    public List<IView> getViewsForWorkbookWithSystemUser(IAuthenticatedUser authenticatedUser,
                                                         final int workbookId) {

        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can get the total number of workbooks.");
        }

        List<Integer> workbookIdList = new ArrayList<>(1);
        workbookIdList.add(workbookId);

        // Not scoped to a site, and returned in DAO order rather than sorted by index.
        List<View> viewList = m_viewDao.findByWorkbookIds(workbookIdList);
        Map<Integer, Set<String>> tags = m_tagService.getTagsForContent(getViewIds(viewList), ContentType.VIEW);

        return viewList
                .stream()
                .map(v -> new com.elverel.domain.content.views.View(v, getViewTags(tags, v)))
                .collect(Collectors.toList());
    }

    // Views of the workbook that have an index, keyed and sorted by that index; the first view wins on duplicates.
    private NavigableMap<Integer, View> getIndexToViewMap(final IAuthenticatedUser user, final int workbookId) {
        // The query is scoped to the user's site, so a workbook id from another site yields an
        // empty map.
        return m_viewDao.findBySiteIdAndWorkbookIds(user.getSiteId(), Collections.singletonList(workbookId))
                .stream()
                .filter(view -> view.getIndex() != null)
                .collect(Collectors.toMap(View::getIndex, Function.identity(), (v1, v2) -> v1, TreeMap::new));
    }

    /**
     * Returns the view entity behind the given view facade.
     *
     * @param view Facade to be used
     * @return the view entity, or null if the view is null
     */
    private View getEntity(final IView view) {
        if (view == null) {
            return null;
        }
        // The cast throws ClassCastException if the facade wraps something other than a View
        // entity.
        return (View) view.getStructuralObject();
    }

    @Transactional
    public List<View> getViewsForWorkbook(com.elverel.domain.content.workbooks.entity.Workbook workbook) {
        JoinPoint point = Factory.makeJP(ajc$tjp_177, this, this, workbook);
        return (List<View>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure305(new Object[] {this, workbook, point}).linkClosureAndJoinPoint(69648));
    }

    private com.elverel.domain.content.workbooks.entity.Workbook getEntity(
            final IWorkbook workbook) {
        if (workbook == null) {
            return null;
        }
        return (com.elverel.domain.content.workbooks.entity.Workbook)
                workbook.getStructuralObject();
    }

    /**
     * Attempts to retrieve a workbook entity.
     *
     * @param workbookId ID of the workbook being looked up
     * @param siteId ID of the site that this workbook belongs to
     * @return The resulting workbook
     */
    private com.elverel.domain.content.workbooks.entity.Workbook getValidWorkbookEntityByIdAndSiteId(
            final int workbookId,
            final int siteId) {
        final com.elverel.domain.content.workbooks.entity.Workbook workbook =
                m_workbookDao.findBySiteIdAndId(siteId, workbookId);
        // Throws instead of returning null, so callers can use the result without a null check.
        // The lookup requires both the site and the id to match.
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook with id " + workbookId + " could not be found.");
        }
        return workbook;
    }

    /**
     * Retrieve a workbook entity.
     *
     * @param workbookId the ID of the workbook to retrieve
     * @return the workbook
     */
    private com.elverel.domain.content.workbooks.entity.Workbook getValidWorkbookEntityById(
            final int workbookId) {
        // Unlike the site-scoped lookup, this one matches on id alone, so it can return a workbook
        // from any site.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook) m_workbookDao.findById(workbookId);
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook with id " + workbookId + " could not be found.");
        }
        return workbook;
    }

    /**
     * Retrieve a workbook entity using Repository URL.
     *
     * @param workbookUrl the repository URL of the workbook to retrieve
     * @param siteId ID of the site that this workbook belongs to
     * @return the workbook
     */
    private com.elverel.domain.content.workbooks.entity.Workbook getValidWorkbookEntityByRepositoryUrl(
            final String workbookUrl,
            final int siteId) {
        // The repository URL is looked up within the given site, so the same URL on another site
        // is not found.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook)
                        m_workbookDao.findByRepositoryUrl(workbookUrl, siteId);
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook with url " + workbookUrl + " could not be found.");
        }
        return workbook;
    }

    @Transactional
    public List<Integer> getWorkbookIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds,
            int minId, int maxCount) throws PermissionDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_178, this, this, new Object[] {user, projectIds, Conversions.intObject(minId), Conversions.intObject(maxCount)});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure309(new Object[] {this, user, projectIds, Conversions.intObject(minId), Conversions.intObject(maxCount), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional
    public List<Integer> getWorkbookIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user, Collection<Integer> userIds,
            int minId, int maxCount) throws PermissionDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_179, this, this, new Object[] {user, userIds, Conversions.intObject(minId), Conversions.intObject(maxCount)});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure313(new Object[] {this, user, userIds, Conversions.intObject(minId), Conversions.intObject(maxCount), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional
    public int getAllWorkbooksCount(IAuthenticatedUser user) throws PermissionDeniedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_196, this, this, user);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure317(new Object[] {this, user, point}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Performs a transaction that checks whether the given workbooks use live data sources.
     *
     * @param workbookIds the workbook IDs to check
     * @return true if any of the workbooks uses a live data source
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean workbooksUseLiveDatasources(final List<Integer> workbookIds) {
        JoinPoint point = Factory.makeJP(ajc$tjp_197, this, this, workbookIds);
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure321(new Object[] {this, workbookIds, point}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Retrieve a count of private workbooks by parent workbook id.
     *
     * @param parentWorkbookId the ID of the parent workbook
     * @return long count of workbooks
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public long countPrivateWorkbookByParentId(final int parentWorkbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_198, this, this, Conversions.intObject(parentWorkbookId));
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure325(new Object[] {this, Conversions.intObject(parentWorkbookId), point}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Performs a transaction that returns workbook ids that use a data server connection with the given database name.
     *
     * @param user the user retrieving the information
     * @param dbName the database name of the data server connection
     * @return a list of workbook IDs
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> findWorkbooksByDataServerConnectionDBName(final IAuthenticatedUser user, final String dbName) {
        JoinPoint point = Factory.makeJP(ajc$tjp_199, this, this, new Object[] {user, dbName});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure329(new Object[] {this, user, dbName, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Builds the URL of the views page of a workbook on the user's site.
     *
     * @param user IAuthenticatedUser
     * @param workbookId an int representing a workbook id
     * @param baseUrl the base site URL
     *
     * @return the workbook URL
     */
    public String getWorkbookUrl(final IAuthenticatedUser user, final int workbookId, final String baseUrl) {
        // The site comes from the user's session, so the URL always points at the caller's own
        // site and never at the workbook's site.
        final ISite site = m_siteService.getSite(user);
        final String siteName = site.getUrlNamespace();
        String prefix = Strings.nullToEmpty(m_app.getString("gateway.prefix"));

        // With a site namespace, the prefix is nested under "/site/<namespace>/", which already
        // starts with a slash. Only the default-site branch needs a leading slash added. For
        // example, namespace "finance" and prefix "app" give "/site/finance/app"; no namespace and
        // prefix "app" give "/app".
        if (!Strings.isNullOrEmpty(siteName)) {
            prefix = String.format("/site/%s/%s", siteName, prefix);
        } else if (!prefix.startsWith("/")) {
            prefix = "/" + prefix;
        }

        // A trailing slash is added so "workbooks/" can be appended directly. For example,
        // "/site/finance/app" becomes "/site/finance/app/", and the result is
        // "<baseUrl>/#/site/finance/app/workbooks/42/views". An empty prefix on a named site
        // yields "/site/finance/", which already ends with a slash.
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }

        return String.format("%s/#%sworkbooks/%d/views", baseUrl, prefix, workbookId);
    }

   @Override
   @Transactional(
           readOnly = true
   )
   public List<Integer> getWorkbookIdsByLuids(IAuthenticatedUser user, List<String> luids) {
        JoinPoint point = Factory.makeJP(ajc$tjp_200, this, this, new Object[] {user, luids});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure333(new Object[] {this, user, luids, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Retrieves set of workbooks that correspond to the given set of view ids.
     * A user without read permission for all of the views gets a UserCannotSeeException.
     *
     * @param user IAuthenticatedUser
     * @param viewIds the list of the view IDs
     * @return a list of LimitedWorkbook objects
     */
    public List<ILimitedWorkbook> getLimitedWorkbooksForViewIds(final IAuthenticatedUser user, final List<Integer> viewIds) {
        // An empty list is rejected before the authorization call, so the capability check never
        // runs on an empty set of views.
        if (viewIds == null || viewIds.size() == 0) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_VIEW_IDS);
        }

        // The check is all-or-nothing: lacking read on any single view rejects the whole request,
        // and no partial list is returned.
        if (!m_authorizationService.userHasCapabilityForContents(user.getUserId(), AuthorizableType.VIEW, viewIds, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see views with ids [%s].", user.getUserId(), Arrays.toString(viewIds.toArray())));
        }

        Set<Integer> workbookIds = Sets.newHashSet();
        List<ILimitedWorkbook> workbooks = new ArrayList<>();

        // Ids with no matching view are simply absent from the result, so the returned list can be
        // shorter than the number of distinct workbooks implied by viewIds.
        final List<View> views = m_viewDao.findByIds(viewIds);
        for (View v : views) {
            com.elverel.domain.content.workbooks.entity.Workbook workbook = v.getWorkbook();
            // Views of the same workbook are collapsed to one entry. The set is keyed by workbook
            // id, and the list keeps the order in which each workbook was first seen among the
            // returned views.
            if (!workbookIds.contains(workbook.getId())) {
                workbookIds.add(workbook.getId());
                workbooks.add(new LimitedWorkbook(workbook));
            }
        }

        return workbooks;
    }

    /**
     * Returns the number of workbooks on the specified site.
     * Only system admins, or service process users of that site, may call this.
     *
     * @param siteId the site ID
     * @return the workbook count
     */
    public int getWorkbooksCount(final IAuthenticatedUser user, final int siteId) {
        // A system admin may count any site. A service process user may count only its own site.
        // Every other user is refused, even for its own site.
        if (!user.isSystemAdmin()
                && (!user.isServiceProcessUser() || user.getSiteId() != siteId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // Math.toIntExact throws ArithmeticException rather than truncating if the count exceeds
        // the int range.
        return Math.toIntExact(m_workbookDao.getCountBySiteId(siteId));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Long> getWorkbookCountsForDatasourceIds(final IAuthenticatedUser user,
                                                                final Collection<Integer> datasourceIds) {
        JoinPoint point = Factory.makeJP(ajc$tjp_201, this, this, new Object[] {user, datasourceIds});
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure337(new Object[] {this, user, datasourceIds, point}).linkClosureAndJoinPoint(69648));
    }

   @Override
   @Transactional(
           readOnly = true
   )
   public List<Integer> getExistingWorkbookIds(IAuthenticatedUser authenticatedUser, Collection<Integer> workbookIds) {
        JoinPoint point = Factory.makeJP(ajc$tjp_202, this, this, new Object[] {authenticatedUser, workbookIds});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure341(new Object[] {this, authenticatedUser, workbookIds, point}).linkClosureAndJoinPoint(69648));
    }

   @Override
   @Transactional(
           readOnly = true
   )
   public List<Integer> getConnectedWorkbookIdsForDatasourceIds(final IAuthenticatedUser authenticatedUser,
                                                                final Integer datasourceId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_203, this, this, new Object[] {authenticatedUser, datasourceId});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure345(new Object[] {this, authenticatedUser, datasourceId, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getConnectedWorkbookOwnersCount(final IAuthenticatedUser user,
                                               final int datasourceId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_204, this, this, new Object[] {user, Conversions.intObject(datasourceId)});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure349(new Object[] {this, user, Conversions.intObject(datasourceId), point}).linkClosureAndJoinPoint(69648)));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getNumberOfUniqueOwnerIds(final IAuthenticatedUser authenticatedUser) {
        JoinPoint point = Factory.makeJP(ajc$tjp_205, this, this, authenticatedUser);
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure353(new Object[] {this, authenticatedUser, point}).linkClosureAndJoinPoint(69648)));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getUniqueOwnerIds(final IAuthenticatedUser authenticatedUser,
                                           final int start,
                                           final int count) {
        JoinPoint point = Factory.makeJP(ajc$tjp_206, this, this, new Object[] {authenticatedUser, Conversions.intObject(start), Conversions.intObject(count)});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure357(new Object[] {this, authenticatedUser, Conversions.intObject(start), Conversions.intObject(count), point}).linkClosureAndJoinPoint(69648));
    }

   @Override
   @Transactional(
           readOnly = true
   )
   public int getTotalNumberOfWorkbooksByOwnerIdWithRestrictions(final IAuthenticatedUser authenticatedUser,
                                                                 final int ownerId,
                                                                 final List<String> excludedRepoUrls,
                                                                 final List<String> includedRepoUrls,
                                                                 final Date hideNewWorkbooksAfter) {
        JoinPoint point = Factory.makeJP(ajc$tjp_207, this, this, new Object[] {authenticatedUser, Conversions.intObject(ownerId), excludedRepoUrls, includedRepoUrls, hideNewWorkbooksAfter});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure361(new Object[] {this, authenticatedUser, Conversions.intObject(ownerId), excludedRepoUrls, includedRepoUrls, hideNewWorkbooksAfter, point}).linkClosureAndJoinPoint(69648)));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public long getTotalUsedStorage(IAuthenticatedUser currentUser, int userId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_208, this, this, new Object[] {currentUser, Conversions.intObject(userId)});
        return Conversions.longValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure365(new Object[] {this, currentUser, Conversions.intObject(userId), point}).linkClosureAndJoinPoint(69648)));
    }

   @Override
   @Transactional(
           readOnly = true
   )
   public Map<Integer, Long> getTotalStorageUsed(final IAuthenticatedUser authenticatedUser, final Set<Integer> siteIds) {
        JoinPoint point = Factory.makeJP(ajc$tjp_209, this, this, new Object[] {authenticatedUser, siteIds});
        return (Map<Integer, Long>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure369(new Object[] {this, authenticatedUser, siteIds, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Service process users and system admins pass for any set of sites. Everyone else passes only
     * when the set holds exactly their own site. An empty or multi-site set throws.
     */
    private void checkIsSiteMember(IAuthenticatedUser currentUser, Set<Integer> siteIds) {
        if (currentUser.isServiceProcessUser() || currentUser.isSystemAdmin()) {
            return;
        }
        if (siteIds.size() == 1 && siteIds.contains(currentUser.getSiteId())) {
            return;
        }

        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "User with ID " + currentUser.getUserId() + " does not have permission to view the sites request.");
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getTotalVizCount(IAuthenticatedUser currentUser, int ownerIdToDisplay) {
        JoinPoint point = Factory.makeJP(ajc$tjp_180, this, this, new Object[] {currentUser, Conversions.intObject(ownerIdToDisplay)});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure373(new Object[] {this, currentUser, Conversions.intObject(ownerIdToDisplay), point}).linkClosureAndJoinPoint(69648)));
    }

   @Override
   @Transactional(
           readOnly = true
   )
   public List<Integer> getWorkbookIdsBySite(final IAuthenticatedUser serviceUser, final int siteId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_181, this, this, new Object[] {serviceUser, Conversions.intObject(siteId)});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure377(new Object[] {this, serviceUser, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

    public List<Integer> getViewIdsByLuids(IAuthenticatedUser currentUser, List<String> luids) {
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "View luids cannot be empty or null");
        }

        // The lookup is limited to the caller's site.
        List<Integer> viewIds = m_viewDao.findIdsByLuids(currentUser.getSiteId(), LUIDValidator.parseLuids(luids));

        // Service process users skip the read check. Everyone else needs read capability on the
        // ids that were found, or the call fails as not found.
        if (!currentUser.isServiceProcessUser()) {
            if (!m_authorizationService.userHasCapabilityForContents(currentUser.getUserId(), AuthorizableType.VIEW, viewIds, Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND, String.format("User [%s] does not have permission to see view with luids [%s].", currentUser.getUserId(), luids));
            }
        }

        return viewIds;
    }

    public Map<String, String> getViewNamesToViewLuidsMapForWorkbook(IAuthenticatedUser currentUser, int workbookId) {

        SortedSet<? extends IContentItem> views = getViewsForWorkbook(currentUser, workbookId);

        // Collectors.toMap throws IllegalStateException if two views share a name.
        return views.stream()
            .collect(Collectors.toMap(IContentItem::getName, IContentItem::getLuid));
    }

    public int getViewsOnSiteCount(IAuthenticatedUser currentUser, int siteId) {
        if (!currentUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }

        // Math.toIntExact throws ArithmeticException if the count exceeds the int range.
        return Math.toIntExact(m_viewDao.getCountBySiteId(siteId));
    }

    @Override
    public List<Integer> getViewIdsForInternalOperation(IAuthenticatedUser currentUser, Collection<Integer> workbookIds, int startId, int maxItems) {
        // Only null is rejected here. This check runs before the permission check, so a null list
        // fails even for unauthorized callers.
        if (workbookIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
        }

        if (!m_authorizationService.isAuthenticatedServiceProcessUser(currentUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + currentUser.getName() + " is not a service process user.");
        }

        // An empty collection returns an empty list without a DAO call. Otherwise startId and
        // maxItems page through the results.
        if (!workbookIds.isEmpty()) {
            return m_viewDao.findIdsByWorkbookIds(workbookIds, startId, maxItems);
        }

        return new ArrayList<>();
    }

    public int getAllViewsCount(IAuthenticatedUser currentUser) {
        if (!currentUser.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + currentUser.getName() + " is not a system admin.");
        }

        // Throws ArithmeticException if the total count does not fit in an int.
        return Math.toIntExact(m_viewDao.getAllCount());
    }

    private Collection<Integer> getViewIds(List<View> views) {
        return views.stream().map(View::getId).collect(Collectors.toSet());
    }

    public Date getForCacheUpdatedAt(int viewId) {
        return m_viewDao.getForCacheUpdatedAt(viewId);
    }

    public List<Integer> getExistingViewIds(IAuthenticatedUser currentUser, Collection<Integer> viewIds) {
        // Any one of the three roles is enough. The existence check is still limited to the
        // caller's site.
        if (!currentUser.isSystemAdmin() && !currentUser.isServiceProcessUser() && !currentUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "the calling user must be a system admin, service process user, or site admin");
        }
        return m_viewDao.getExistingResourceIds(currentUser.getSiteId(), viewIds);
    }

   @Transactional(
           readOnly = true
   )
   @Override
   public List<IDataConnection> getDataConnectionsForWorkbook(final IAuthenticatedUser authenticatedUser, final int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_182, this, this, new Object[] {authenticatedUser, Conversions.intObject(workbookId)});
        return (List<IDataConnection>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure381(new Object[] {this, authenticatedUser, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public Pair<List<IDataConnection>, Date> getEffectiveDataConnectionsForWorkbook(IAuthenticatedUser user, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_183, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (Pair<List<IDataConnection>, Date>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure387(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public IDataConnection getDataConnectionForWorkbookByConnectionLuid(
            IAuthenticatedUser user, int workbookId, String dataConnectionLuid) {
        JoinPoint point = Factory.makeJP(ajc$tjp_184, this, this, new Object[] {user, Conversions.intObject(workbookId), dataConnectionLuid});
        return (IDataConnection) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure391(new Object[] {this, user, Conversions.intObject(workbookId), dataConnectionLuid, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public List<Integer> getDataConnectionIdsForWorkbookIndexing(IAuthenticatedUser serviceProcessUser,
            Collection<Integer> workbookIds, int firstResult, int maxResults) {
        JoinPoint point = Factory.makeJP(ajc$tjp_185, this, this, new Object[] {serviceProcessUser, workbookIds, Conversions.intObject(firstResult), Conversions.intObject(maxResults)});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure395(new Object[] {this, serviceProcessUser, workbookIds, Conversions.intObject(firstResult), Conversions.intObject(maxResults), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Reads the workbook file and keeps only datasources without an extract. Returns null, not an
     * empty list, when anything fails. The file is deleted in every case.
     */
    private List<ConnectionInfo> getLiveConnectionInfosForWorkbook(int workbookId) {
        // Starts as null so the finally block deletes only a file that was actually obtained.
        File workbookTwb = null;
        try {
            workbookTwb = getWorkbookFile(workbookId);
            List<DatasourceInfo> allInfos = DatasourceInfoUtils.extractDatasourceInfoFromWorkbookFile(workbookTwb);
            List<DatasourceInfo> noExtractList = allInfos.stream().filter(i -> !i.hasExtract()).collect(Collectors.toList());
            return DatasourceInfoUtils.getUniqueConnectionsUpdateDCNameWhenNull(noExtractList);
        } catch (Exception exe) {
            LOGGER.error("Can't get connectionInfos for workbook {}", workbookId, exe);
            return null;
        } finally {
            if (workbookTwb != null) {
                FileUtils.deleteQuietly(workbookTwb);
            }
        }
    }

    /**
     * The siteId argument is used for the authentication checks, while the workbook file is
     * resolved from workbookId alone.
     */
    public boolean workbookNeedsAuth(IAuthenticatedUser currentUser, int workbookId, int siteId) {
        List<ConnectionInfo> allConnInfoList = getLiveConnectionInfosForWorkbook(workbookId);

        // Null (extraction failed) and empty (no live connections) are both treated as needing no
        // authentication.
        if (CollectionUtils.isEmpty(allConnInfoList)) {
            return false;
        }

        List <ConnectionInfo> sqlProxyConnInfoList = new ArrayList<>();
        List <ConnectionInfo> nonSqlProxyConnInfoList = new ArrayList<>();
        for (ConnectionInfo connInfo : allConnInfoList) {
            // Null entries and connections with no attributes are dropped, so they are never
            // checked.
            if (connInfo != null && !CollectionUtils.isEmpty(connInfo.getConnectionAttributes())) {
                if (connInfo.isSqlProxy()) {
                    sqlProxyConnInfoList.add(connInfo);
                } else {
                    nonSqlProxyConnInfoList.add(connInfo);
                }
            }
        }

        // Short-circuits, so SQL proxy connections are only checked when the non-proxy ones need
        // no authentication.
        return nonSqlProxyConnectionsNeedAuth(currentUser, siteId, workbookId, nonSqlProxyConnInfoList) ||
                sqlProxyConnectionsNeedAuth(currentUser, siteId, sqlProxyConnInfoList);
    }

    private boolean sqlProxyConnectionsNeedAuth(IAuthenticatedUser currentUser, int siteId, Collection<ConnectionInfo> sqlProxyConnInfoList) {
        if (sqlProxyConnInfoList.isEmpty()) {
            return false;
        }

        // Stops at the first proxy whose datasource, looked up by its connection DB name, needs
        // authentication. The rest are not queried.
        for (ConnectionInfo sqlProxyConnInfo : sqlProxyConnInfoList) {
            if (m_datasourceService.datasourceNeedsAuth(currentUser, sqlProxyConnInfo.getConnectionDBName(), siteId)) {
                return true;
            }
        }
        return false;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    private boolean nonSqlProxyConnectionsNeedAuth(IAuthenticatedUser currentUser, int siteId, int workbookId, Collection<ConnectionInfo> nonSqlProxyConnInfoList) {
        JoinPoint point = Factory.makeJP(ajc$tjp_186, this, this, new Object[] {currentUser, Conversions.intObject(siteId), Conversions.intObject(workbookId), nonSqlProxyConnInfoList});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure403(new Object[] {this, currentUser, Conversions.intObject(siteId), Conversions.intObject(workbookId), nonSqlProxyConnInfoList, point}).linkClosureAndJoinPoint(69648)));
    }

  public List <ConnectionException> checkWorkbookVersionConnections(
    IAuthenticatedUser authenticatedUser,
    int workbookId,
    int revisionNumber,
    List <KeychainAttributes> keychainAttributesList
  ) throws Exception {
    // Verification 1: Check site setting to ensure that version history is enabled
    ISite site = m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
    // The site setting is checked before the input, so a site without version history gets
    // Forbidden even when the list is empty.
    if (!site.isVersionHistoryEnabled()) {
      throw new ForbiddenOperationException(
        WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED,
        "Failed to check credentials for workbook revision connections"
      );
    }

    // Null and empty both fail here, before the workbook is loaded or any keychain is created.
    if (CollectionUtils.isEmpty(keychainAttributesList)) {
      throw new InvalidParameterException(
        CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
        "Connections to check list is null or empty"
      );
    }

    LOGGER.info(
      String.format(
        "User [%d] checking connections for workbook [%d] version [%d].",
        authenticatedUser.getUserId(), workbookId, revisionNumber
      )
    );

    // The lookup is bound to the caller's site id, not to a site taken from the request.
    com.elverel.domain.content.workbooks.entity.Workbook contentEntity =
      getValidWorkbookEntityByIdAndSiteId(workbookId, authenticatedUser.getSiteId());

    // Verification 2: Check that the user can manage versions
    verifyUserCanManageVersions(authenticatedUser, contentEntity);

    //Create a user keychain with the given keychain attributes
    String userKeychain = m_keychainService.createUserKeychain(
      authenticatedUser, keychainAttributesList
    );

    // Collecting to a set drops connection attributes that are equal, so two keychain entries for
    // the same connection are checked once.
    Set connectionsFromKeychainAttrs =
      keychainAttributesList.stream()
                            .map(KeychainAttributes::getConnectionAttributes)
                            .collect(Collectors.toSet());

    // The file of the requested revision is restored, not the current one; the check runs against
    // that older file.
    File workbookFile = m_workbookFileStoringHandler.restoreResourceRevisionFile(
      contentEntity,
      revisionNumber
    );

    // Connection failures come back as a list of exceptions instead of being thrown, so one bad
    // connection does not stop checks on the rest.
    return m_dataConnectionService.checkWorkbookFileConnections(
      authenticatedUser,
      workbookFile,
      connectionsFromKeychainAttrs,
      userKeychain
    );

  }

    @Transactional
    public boolean isEditWorkbookForDataserverOrWdcConnections(
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity) {
        JoinPoint point = Factory.makeJP(ajc$tjp_187, this, this, workbookEntity);
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure407(new Object[] {this, workbookEntity, point}).linkClosureAndJoinPoint(69648)));
    }

  /**
   * Return true if a user is able to open a published view in connected mode, judged on the workbook that the view
   * is part of.
   *
   * @param authUser      The user.
   * @param viewId        The view Id.
   * @param userAgent     The user's user agent
   * @param isMobile      Is the user on a mobile client?
   * @return Whether or not the user can open the view/workbook in connected mode.
   */
  public boolean isConnectedExperienceAllowedForView(IAuthenticatedUser authUser,
                                                     int viewId,
                                                     String userAgent,
                                                     boolean isMobile) {
    // The feature flag is checked before the view lookup, so a site without the feature never
    // touches the view table.
    boolean connectedExperienceActive = m_featureActivationService.isFeatureActive("ConnectedExperience", authUser.getSiteId());
    if(!connectedExperienceActive) {
      return false;
    }

    int workbookId = m_viewDao.findById(viewId)
      .getWorkbookId();
    // A view always belongs to a saved workbook, hence false for isNewWorkbook. The feature flag
    // is checked again inside the callee.
    return isConnectedExperienceAllowedForWorkbook(authUser, workbookId, false, userAgent, isMobile);
  }

  /**
   * Return true if a user is able to open a published workbook in connected mode. The feature must be active on the
   * site and the client, the user and the workbook must all allow it.
   *
   * @param authUser       The user.
   * @param workbookId     The workbook Id.
   * @param isNewWorkbook  Is the workbook not yet saved?
   * @param userAgent      The user's user agent
   * @param isMobile       Is the user on a mobile client?
   * @return Whether or not the user can open the workbook in connected mode.
   */
  public boolean isConnectedExperienceAllowedForWorkbook(IAuthenticatedUser authUser,
                                                         int workbookId,
                                                         boolean isNewWorkbook,
                                                         String userAgent,
                                                         boolean isMobile) {
    boolean connectedFeatureEnabled = m_featureActivationService.isFeatureActive("ConnectedExperience", authUser.getSiteId());
    if(!connectedFeatureEnabled) {
      return false;
    }

    // Short-circuit order puts the local client checks first, so a rejected client makes no
    // authorization calls; the per-workbook permission comes last.
    return isConnectedExperienceAllowedForClient(userAgent, isMobile) &&
           isConnectedExperienceAllowedForUser(authUser) &&
           isConnectedExperienceAllowedForContent(authUser, workbookId, isNewWorkbook);
  }

  private boolean isConnectedExperienceAllowedForClient(String userAgent, boolean isMobile) {
    // Mobile clients are refused before the user agent is inspected at all.
    return !isMobile &&
           !isPublic() &&
           isConnectedExperienceAllowedForBrowser(userAgent) &&
           isConnectedExperienceAllowedForOs(userAgent);
  }

  private boolean isConnectedExperienceAllowedForBrowser(String userAgent) {
    UserAgentUtil.Browser browser = UserAgentUtil.determineBrowser(userAgent);
    // Unrecognised browsers are refused along with both IE values; any other Browser value,
    // including one added later, is allowed by the default branch.
    switch(browser) {
      case LEGACY_IE:
      case IE:
      case UNKNOWN:
        return false;

      default:
        return true;
    }
  }

  private boolean isConnectedExperienceAllowedForOs(String userAgent) {
    // Only Windows and Mac user agents pass; every other OS is refused.
    return UserAgentUtil.isWindowsUserAgent(userAgent) || UserAgentUtil.isMacUserAgent(userAgent);
  }

  private boolean isConnectedExperienceAllowedForUser(IAuthenticatedUser authUser) {
    int userId = authUser.getUserId();
    // Either an admin or creator role or the publish capability is enough; the capability is
    // checked against the user's own id, not against the workbook.
    return m_authorizationService.userIsCreatorOrAdmin(authUser) ||
           m_authorizationService.userHasCapability(authUser, userId, Cap.publish);
  }

  private boolean isConnectedExperienceAllowedForContent(IAuthenticatedUser authUser,
                                                         int workbookId,
                                                         boolean isNewWorkbook) {
    // A workbook that is not yet saved has no id to authorize against, so only saved workbooks
    // need export_xml on that workbook.
    return isNewWorkbook ||
           m_authorizationService.userHasCapabilityForContent(authUser, AuthorizableType.WORKBOOK, workbookId, Cap.export_xml);
  }

    @Transactional
    public boolean isExtractOperationAllowed(IAuthenticatedUser user, int workbookId, ITask.TaskType type) {
        JoinPoint point = Factory.makeJP(ajc$tjp_188, this, this, new Object[] {user, Conversions.intObject(workbookId), type});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure411(new Object[] {this, user, Conversions.intObject(workbookId), type, point}).linkClosureAndJoinPoint(69648)));
    }

  /**
   * Checks run in precedence order: system admin, then site admin, then owner, then project leader
   * of the workbook's project; the first match decides. Only a system admin skips the site match
   * at the end. The scheduling flag is enforced only for owners and project leaders, and only when
   * isCheckingRefreshAuth is true, so admins are never blocked by it.
   */
  private void assertExtractOperationAllowedForUser(IAuthenticatedUser serviceUser,
                                                    com.elverel.domain.content.workbooks.entity.Workbook resource,
                                                    boolean allowSchedulerForiTWO,
                                                    boolean isCheckingRefreshAuth) {

    boolean checkSite = true;
    IPublishedResource.Type resourcetype = resource.getResourceType();
    if (serviceUser.isSystemAdmin()) {
      checkSite = false;
      LOGGER.debug("System admin is attempting to refresh extract for " + resourcetype.name() + " id " + resource.getId());
    } else if (serviceUser.isSiteAdmin()) {
      LOGGER.debug("Content admin is attempting to refresh extract for " + resourcetype.name() + " id " + resource.getId());
    } else if (resource.getOwnerId().equals(serviceUser.getUserId())) {
      // check for server-side scheduling
      if (isCheckingRefreshAuth) {
        assertRefreshSchedulingAllowed(allowSchedulerForiTWO);
      }
      LOGGER.debug("Workbook owner is attempting to refresh extract for " + resourcetype.name() + " id " + resource.getId());
    } else {
      // Check if user is project leader of workbook.
      boolean isProjectLeader = m_authorizationService.userIsProjectLeaderOfProjects(serviceUser, List.of(getProjectIdForPublishedResource(serviceUser, resource)));
      if (!isProjectLeader) {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                            "Calling user does not have permissions for this method.");
      }
      // check for server-side scheduling
      if (isCheckingRefreshAuth) {
        assertRefreshSchedulingAllowed(allowSchedulerForiTWO);
      }
      LOGGER.debug("Workbook project leader is attempting to refresh extract for " + resourcetype.name() + " id " + resource.getId());
    }

    // Every caller except a system admin must belong to the workbook's site, so a site admin of
    // another site is rejected here.
    if (checkSite && resource.getSiteId() != serviceUser.getSiteId()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }
  }

  private void assertRefreshSchedulingAllowed(boolean allowSchedulerForiTWO) {
    // check for server-side scheduling
    if (!allowSchedulerForiTWO) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                          "Calling user does not have permissions for this method.");
    }
  }

    @Transactional
    public boolean canServerRefreshExtract(IAuthenticatedUser user, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_189, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure415(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648)));
    }

    @Transactional
    public int getAutoRefreshExtractTasksCountForWorkbook(IAuthenticatedUser user, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_190, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure419(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648)));
    }

    @Transactional
    public PageOfItems getExtractTasksForWorkbook(IAuthenticatedUser user, Integer workbookId,
            FilterParams filterParams, List sortOrderClauses, PagingParams pagingParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_119, this, this, new Object[] {user, workbookId, filterParams, sortOrderClauses, pagingParams});
        return (PageOfItems) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure423(new Object[] {this, user, workbookId, filterParams, sortOrderClauses, pagingParams, point}).linkClosureAndJoinPoint(69648));
    }

  /**
   * Returns extract encryption state for a given workbook
   *
   * @param workbookId workbook id
   * @return {@link ExtractEncryptionState}
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public ExtractEncryptionState getExtractEncryptionState(IAuthenticatedUser serviceUser, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_121, this, this, new Object[] {serviceUser, Conversions.intObject(workbookId)});
        return (ExtractEncryptionState) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure431(new Object[] {this, serviceUser, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }


    static final ExtractEncryptionState getExtractEncryptionState_aroundBody428(WorkbookService service,
        IAuthenticatedUser serviceUser, int workbookId, JoinPoint joinPoint)
    {
        // Checks that the user is the service process user
        if (!serviceUser.isServiceProcessUser())
        {
            // Thrown before any DAO access, so a caller who is not the service process user never
            // reaches the encryption state.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can be used to retrieve the extract encryption state");
        }

        // Reached only by service process users.
        return service.m_workbookDao.getExtractEncryptionState(workbookId);
    }



    static final ExtractEncryptionState getExtractEncryptionState_aroundBody430(WorkbookService service,
        IAuthenticatedUser serviceUser, int workbookId, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = serviceUser;
        args[2] = Conversions.intObject(workbookId);
        args[3] = joinPoint;
        return (ExtractEncryptionState) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure429(args), ajc$tjp_121);
    }


    /**
     * MANDATORY makes Spring throw if no transaction is already active, so the caller must open
     * one.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState state)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_128, this, this, new Object[] {Conversions.intObject(siteId), state});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure459(new Object[] {this, Conversions.intObject(siteId), state, point}).linkClosureAndJoinPoint(69648)));
    }


    static final int unsetPendingExtractEncryptionStateOnSite_aroundBody456(WorkbookService service, int siteId,
        ExtractEncryptionState encryptionState, JoinPoint joinPoint)
    {
        List<Integer> modifiedWorkbooksId = service.m_workbookDao.unsetPendingExtractEncryptionStateOnSite(siteId, encryptionState);

        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();

        modifiedWorkbooksId.forEach(
            workbookId -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId));

        return modifiedWorkbooksId.size();
    }



    static final int unsetPendingExtractEncryptionStateOnSite_aroundBody458(WorkbookService service, int siteId,
        ExtractEncryptionState encryptionState, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = encryptionState;
        args[3] = joinPoint;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure457(args), ajc$tjp_128));
    }


    
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public boolean unsetPendingExtractEncryptionStateForWorkbook(int workbookId, ExtractEncryptionState state)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_129, this, this, new Object[] {Conversions.intObject(workbookId), state});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure463(new Object[] {this, Conversions.intObject(workbookId), state, point}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Exceptions here never mark the read-only transaction for rollback.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<IWorkbook> findSubsetOfWorkbooksWithPendingEncryptionState(int n, int offsetId, List<Integer> excluding)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_130, this, this, new Object[] {Conversions.intObject(n), Conversions.intObject(offsetId), excluding});
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure467(new Object[] {this, Conversions.intObject(n), Conversions.intObject(offsetId), excluding, point}).linkClosureAndJoinPoint(69648));
    }


    static final List findSubsetOfWorkbooksWithPendingEncryptionState_aroundBody464(WorkbookService service, int maxNum,
        int offsetId, List excluding, JoinPoint joinPoint)
    {
        return service.convertToIWorkbooks(service.m_workbookDao.findSubsetOfWorkbooksWithPendingEncryptionState(maxNum, offsetId,
            excluding));
    }



    static final List findSubsetOfWorkbooksWithPendingEncryptionState_aroundBody466(WorkbookService service, int maxNum,
        int offsetId, List excluding, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = Conversions.intObject(maxNum);
        args[2] = Conversions.intObject(offsetId);
        args[3] = excluding;
        args[4] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure465(args), ajc$tjp_130);
    }


    /**
     * A NotFoundException does not mark the transaction for rollback. Any other exception does.
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = NotFoundException.class)
    public void setWorkbookExtractCreationPending(int workbookId, boolean extractCreationPending)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_131, this, this, new Object[] {Conversions.intObject(workbookId), Conversions.booleanObject(extractCreationPending)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure471(new Object[] {this, Conversions.intObject(workbookId), Conversions.booleanObject(extractCreationPending), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(rollbackFor = Exception.class)
    public void setExtractCreationPendingAndUpdateSolr(int workbookId, Map<Integer, String> dsIdNames, boolean extractCreationPending)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_133, this, this, new Object[] {Conversions.intObject(workbookId), dsIdNames, Conversions.booleanObject(extractCreationPending)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure477(new Object[] {this, Conversions.intObject(workbookId), dsIdNames, Conversions.booleanObject(extractCreationPending), point}).linkClosureAndJoinPoint(69648));
    }


    static final void setExtractCreationPendingAndUpdateSolr_aroundBody474(WorkbookService service, int workbookId,
        Map dsIdNames, boolean extractCreationPending, JoinPoint joinPoint)
    {
        // The nested call is tracked as a possibly long running transaction
        JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_132, service, service, Conversions.intObject(workbookId),
            Conversions.booleanObject(extractCreationPending));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = service;
        args[2] = Conversions.intObject(workbookId);
        args[3] = Conversions.booleanObject(extractCreationPending);
        args[4] = callJoinPoint;
        AroundClosure closure = new WorkbookService$AjcClosure473(args);
        aspect.trackLongRunningTransaction(closure.linkClosureAndJoinPoint(4112));

        // CollectionUtils.isEmpty is true for both null and empty maps, so either one skips the
        // datasource update. Only the map's keys are passed on, and the names are not used here.
        if (!CollectionUtils.isEmpty(dsIdNames))
        {
            service.m_datasourceService.setDatasourceExtractCreationPending(dsIdNames.keySet(), extractCreationPending);
        }

        // Indexing is scheduled whether or not any datasource was updated. UPDATE_CHILDREN is used
        // so entries under the workbook are refreshed too.
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
            IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
    }



    /**
     * Runs the combined update in one transaction. The nested pending-flag change is passed
     * through the transaction logging aspect inside it.
     */
    static final void setExtractCreationPendingAndUpdateSolr_aroundBody476(WorkbookService service, int workbookId, Map dsIdNames,
        boolean extractCreationPending, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = Conversions.intObject(workbookId);
        args[2] = dsIdNames;
        args[3] = Conversions.booleanObject(extractCreationPending);
        args[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure475(args), ajc$tjp_133);
    }


    @Transactional(rollbackFor = Exception.class)
    public void cancelExtractCreationJob(IAuthenticatedUser user, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_136, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure485(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Cancels pending extract-creation jobs for a workbook. If none were pending, it clears the
     * pending flag on the workbook and its datasources so they do not stay marked pending with no
     * job to clear them.
     */
    static final void cancelExtractCreationJob_aroundBody482(WorkbookService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        // Load the workbook while tracking it as a long running transaction
        JoinPoint getWorkbookPoint = Factory.makeJP(ajc$tjp_134, service, service, user, Conversions.intObject(workbookId));
        // The array order must match the parameter order the closure hands to the body it runs.
        // The service appears twice because the body takes both a service and a target.
        Object[] getWorkbookArgs = new Object[] {
                service, service, user, Conversions.intObject(workbookId), getWorkbookPoint };
        IWorkbook workbook = (IWorkbook) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new WorkbookService$AjcClosure479(getWorkbookArgs).linkClosureAndJoinPoint(4112));
        // A set, so when the caller owns the workbook only one notification is sent, not two.
        Set<Integer> usersToNotify = new HashSet<>(Arrays.asList(user.getUserId(), workbook.getOwnerId()));

        // The return value counts the jobs found pending. The recovery branch below depends on it
        // being zero only when no create-extracts job existed.
        final int totalPendingJobNum = service.m_backgroundJobService.cancelIncompleteBackgroundJobs(user, workbook.getId(), workbook.getName(),
                ITask.TargetType.Workbook, job -> service.cancelExtractCreationJob(workbook, (IBackgroundJob) job),
                BackgroundJobType.CreateExtracts, usersToNotify);

        //Possible recovery step here. The user has requested to cancel their extract creation job, we don't think there is anyone running it right now, so
        // make sure we are in a consistent state.
        if (totalPendingJobNum == 0) {
            LOGGER.info("Didn't find the pending creation job for workbook id {}, reset Pending status", workbook.getId());

            // Uses the caller's workbookId argument, not workbook.getId(), so both values must
            // refer to the same workbook.
            List<IDatasource> datasources = service.m_datasourceService.getDatasourcesForWorkbook(user, workbookId);
            // Grab the datasources currently being flipped to not pending, so that solr can be updated with the datasource names.
            Map<Integer, String> dsIdNames = datasources.stream()
                    .filter(ds -> ds.isExtractCreationPending())
                    .collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName));
            int id = workbook.getId();
            boolean pending = false;
            // pending is always false here: this path only clears the flag and never sets it.
            Object[] pendingArgs = new Object[] {
                    Conversions.intObject(id), dsIdNames, Conversions.booleanObject(pending) };
            JoinPoint setPendingPoint = Factory.makeJP(ajc$tjp_135, service, service, pendingArgs);
            Object[] setPendingClosureArgs = new Object[] {
                    service, service, Conversions.intObject(id), dsIdNames, Conversions.booleanObject(pending), setPendingPoint };
            TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                    new WorkbookService$AjcClosure481(setPendingClosureArgs).linkClosureAndJoinPoint(4112));
        }
    }



    /**
     * Runs the cancel body inside the transaction aspect's around advice, so the reset and
     * cancellation share one transaction.
     */
    static final void cancelExtractCreationJob_aroundBody484(WorkbookService service, IAuthenticatedUser user, int workbookId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, Conversions.intObject(workbookId), joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure483(closureArgs),
                ajc$tjp_136);
    }


    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public void deleteSheetImagesByUser(final IAuthenticatedUser user, final int userId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_137, this, this, new Object[] {user, Conversions.intObject(userId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure489(new Object[] {this, user, Conversions.intObject(userId), point}).linkClosureAndJoinPoint(69648));
    }


    static final void deleteSheetImagesByUser_aroundBody486(WorkbookService service, IAuthenticatedUser user, int userId,
            JoinPoint joinPoint) {
        // Only a system administrator may delete. Anyone else gets PermissionDeniedException and
        // nothing is deleted.
        if(user.isSystemAdmin()) {
            service.m_sheetExportDeletionService.deleteByUserId(userId);
        }else{
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system administrator can delete a sheet image");
        }
    }



    static final void deleteSheetImagesByUser_aroundBody488(WorkbookService service, IAuthenticatedUser user, int userId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, Conversions.intObject(userId), joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure487(closureArgs),
                ajc$tjp_137);
    }


    public void invalidateCacheForAllViewsInProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds)
    {
        // Any one of the three roles is enough.
        if (!(user.isSystemAdmin() || user.isServiceProcessUser() || user.isSiteAdmin()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "the calling user must be a system admin, service process user, or site admin");
        }

        m_viewDao.invalidateCacheForAllViewsInProjects(projectIds);
    }

    public void invalidateCacheForAllViewsInWorkbooks(final IAuthenticatedUser user, final Collection<Integer> workbookIds)
    {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(workbookIds);

        // An empty collection returns before the role check, so any caller gets a silent no-op for
        // it.
        if (workbookIds.isEmpty())
        {
            return;
        }

        if (!(user.isSystemAdmin() || user.isServiceProcessUser() || user.isSiteAdmin()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "the calling user must be a system admin, service process user, or site admin");
        }

        m_viewDao.invalidateCacheForAllViewsInWorkbooks(workbookIds);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public String validateSiteWorkbooks(final IAuthenticatedUser user, final int siteId, final boolean repairInvalidResource)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_138, this, this, new Object[] {user, Conversions.intObject(siteId), Conversions.booleanObject(repairInvalidResource)});
        return (String) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure493(new Object[] {this, user, Conversions.intObject(siteId), Conversions.booleanObject(repairInvalidResource), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Checks if a workbook file contains an extract when its reduced data id is set.
     *
     * @param contentId The id of the workbook to be checked.
     * @return the validation log text.
     */
    protected String validateResource(IAuthenticatedUser user, final int contentId, final boolean repairInvalidResource)
    {
        synchronized (m_validationLog)
        {
        // These are declared outside the try so the catch block can report them. They stay null if
        // the lookup itself throws.
        com.elverel.domain.content.workbooks.entity.Workbook entity = null;
        Integer resourceId = null;
        String resourceName = null;

        // clear the validation log
        m_validationLog.setLength(0);

        int siteId = user.getSiteId();

        try
        {
            // Test to see if the workbook file contains an embedded extract.
            entity = getValidWorkbookEntityByIdAndSiteId(contentId, siteId);
            resourceId = entity.getId();
            resourceName = entity.getName();

            File workbookFile = getWorkbookFileForInternalUse(user, entity.getRepositoryUrl(), false);
            // A null or empty reduced data id skips the archive scan. The workbook file is still
            // fetched above in every case.
            if (entity.getReducedDataId() != null && !entity.getReducedDataId().isEmpty() && !resourceFileContainsAnExtract(workbookFile))
            {
                String msg = String.format("The workbook %s (ID: %d) has the reduced_data_id flag set but does not have a valid extract.",
                    resourceName, resourceId);
                LOGGER.info(msg);
                if (repairInvalidResource)
                {
                    // In repair mode the mismatch message goes only to the logger. The log gets
                    // the repair outcome instead.
                    repairAndValidateResource(entity, user);
                }
                else
                {
                    m_validationLog.append(msg + NEWLINE);
                }
            }
        }
        catch (Exception e)
        {
            String msg = String.format("Workbook file retrieval error, failed downloading: %s (id: %d)", resourceName, resourceId);
            m_validationLog.append(msg + NEWLINE);
            LOGGER.error(msg, e);
            // A failed download or scan also triggers a repair when repair is requested, not only
            // a detected mismatch.
            if (repairInvalidResource && entity != null)
            {
                repairAndValidateResource(entity, user);
            }
        }

        return m_validationLog.toString();
        }
    }

    /**
     * Checks whether a .tds or .twb file inside the packaged resource has a line matching the extract type pattern.
     *
     * @param repoFile the resource to examine.
     * @return true if such a line is found; false otherwise.
     * @throws Exception if was a problem reading the zip file.
     */
    public boolean resourceFileContainsAnExtract(File repoFile) throws Exception
    {
        File tempDir = null;
        // A file that is not a zip archive throws here. In validateResource that exception is
        // handled as a retrieval error.
        try (ZipFile zFile = new ZipFile(repoFile))
        {
            tempDir = Files.createTempDir();

            Enumeration<? extends ZipEntry> e = zFile.entries();
            while (e.hasMoreElements())
            {
                ZipEntry ze = e.nextElement();
                // Entry names can contain ".." or absolute parts, so the check below compares
                // canonical paths. The separator appended to the prefix stops a sibling such as
                // tempDir plus "x" from passing a plain startsWith test.
                File outFile = new File(tempDir, ze.getName());

                // Skip entries that would resolve outside the temporary directory.
                if (!outFile.getCanonicalPath().startsWith(tempDir.getCanonicalPath() + File.separator))
                {
                    continue;
                }

                // Parent folders are created for every entry because an archive can list a file
                // before its directory entry, or without one.
                outFile.getParentFile().mkdirs();
                if (ze.isDirectory())
                {
                    outFile.mkdirs();
                    continue;
                }

                try (InputStream in = zFile.getInputStream(ze);
                     OutputStream out = new FileOutputStream(outFile))
                {
                    IOUtils.copy(in, out);
                }

                // The extension is lowercased, so ".TWB" and ".Tds" are also scanned. The regex
                // with matches() accepts exactly these two extensions.
                String extraction = Files.getFileExtension(ze.getName()).toLowerCase();
                if (extraction.matches("tds|twb"))
                {
                    try (FileInputStream fis = new FileInputStream(outFile))
                    {
                        try (BufferedReader br = new BufferedReader(
                                new InputStreamReader(fis, StandardCharsets.UTF_8)))
                        {
                            String line;
                            while ((line = br.readLine()) != null)
                            {
                                // Each line gets a new Matcher of the static one's pattern.
                                // matches() requires the whole line to fit the pattern, not just
                                // part of it.
                                if (s_extractTypeMatcher.pattern().matcher(line).matches())
                                {
                                    // The scan stops at the first matching line, so later entries
                                    // are never extracted.
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        finally
        {
            if (tempDir != null)
            {
                FileUtils.deleteQuietly(tempDir);
            }
        }
    }

    /**
     * Acts as a repair mechanism for a resource and then validates the 'fixed' resource again.
     *
     * @param contentEntity The resource to check and fix if necessary.
     * @param user The authenticated user.
     */
    private void repairAndValidateResource(IPublishedResource contentEntity, IAuthenticatedUser user)
    {
        // This starts true and is cleared only in the catch, so the success message in finally is
        // written only when no step threw.
        boolean success = true;
        Integer contentId = null;
        String contentName = null;

        try
        {
            contentId = contentEntity.getId();
            contentName = contentEntity.getName();
            // The id swap happens first. The workbook is then reloaded and its file fetched again
            // to confirm the swapped state. If any step throws, the swap is reverted below.
            replaceDataIdWithReducedDataId(contentId);

            /* Attempt to fix the workbook and validate that it was fixed properly */
            contentEntity = getValidWorkbookEntityByIdAndSiteId(contentId, user.getSiteId());
            getWorkbookFileForInternalUse(user, contentEntity.getRepositoryUrl(), false);
        }
        catch (Exception ex)
        {
            // The workbook could not be repaired.
            String msg = String.format("The workbook: %s (id: %d) cannot be repaired, you may need to remove this workbook, then re-publish from a local copy.",
                contentName, contentId);
            LOGGER.error(msg, ex);
            m_validationLog.append(msg + NEWLINE);
            success = false;
            // Revert the data id change.
            replaceReducedDataIdWithDataId(contentId);
        }
        finally
        {
            if (success)
            {
                String msg = String.format("The workbook: %s (id: %d) has been repaired successfully.", contentName, contentId);
                LOGGER.info(msg);
                m_validationLog.append(msg + NEWLINE);
            }
        }
    }

    /**
     * Replaces the data id of the workbook with its reduced data id.
     *
     * @param workbookId The id of the workbook to update.
     */
    @Transactional(rollbackFor = Exception.class)
    protected void replaceDataIdWithReducedDataId(Integer workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_141, this, this, workbookId);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure501(new Object[] {this, workbookId, point}).linkClosureAndJoinPoint(69648));
    }


    static final void replaceDataIdWithReducedDataId_aroundBody498(WorkbookService service, Integer workbookId,
            JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId.intValue());
        // The order matters: dataId is overwritten before reducedDataId is cleared. Swapping the
        // two lines would copy null into dataId. The previous dataId is discarded.
        workbook.setDataId(workbook.getReducedDataId());
        workbook.setReducedDataId(null);
        service.m_workbookDao.persist(workbook);
    }



    static final void replaceDataIdWithReducedDataId_aroundBody500(WorkbookService service, Integer workbookId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, workbookId, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure499(closureArgs),
                ajc$tjp_141);
    }


    /**
     * Replaces the reduced data id of the workbook with its data id.
     *
     * @param workbookId The id of the workbook to update.
     */
    @Transactional(rollbackFor = Exception.class)
    protected void replaceReducedDataIdWithDataId(Integer workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_142, this, this, workbookId);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure505(new Object[] {this, workbookId, point}).linkClosureAndJoinPoint(69648));
    }


    static final void replaceReducedDataIdWithDataId_aroundBody502(WorkbookService service, Integer workbookId,
            JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId.intValue());
        // Mirror of the method above: reducedDataId is copied first, then dataId is cleared. The
        // previous reducedDataId is discarded, so the two methods are not inverses.
        workbook.setReducedDataId(workbook.getDataId());
        workbook.setDataId(null);
        service.m_workbookDao.persist(workbook);
    }



    static final void replaceReducedDataIdWithDataId_aroundBody504(WorkbookService service, Integer workbookId,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, workbookId, joinPoint };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure503(closureArgs),
                ajc$tjp_142);
    }


    public String getWorkbookDegradationNodes(final IAuthenticatedUser user, final Integer workbookId, final String repositoryUrl,
        final String targetProductVersion) throws Exception
    {
        // A caller without read capability gets a not-found style error. This check runs before
        // version parsing, so a bad version string is not reported to such a caller.
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, workbookId, Cap.read))
        {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND, String.format(
                    "User [%s] does not have permission to see workbook with id [%s].", user.getUserId(), workbookId));
        }


        // Run degradation
        String newProductVersion = VersionUtils.reformatVersionNumber(targetProductVersion);
        final Version versionNumber = Version.newStrictVersion(newProductVersion);
        if (VersionUtils.isUnsupportedVersion(versionNumber, m_app.getString("version.external")))
        {
            throw new UnsupportedVersionException("The target version is unsupported.");
        }

        File workbookFile = getWorkbookFile(workbookId);
        String fileName = workbookFile.getAbsolutePath();

        IWorkbook workbook = findById(user, workbookId);
        return m_tableauFileFormatService.getWorkbookDegradationNodes(user, workbook, fileName, newProductVersion);
    }

    /**
     * Notifies observers of a change and updates the index.
     *
     * @param changeMetadata The metadata describing the change that occurred.
     */
    private void notifyObservers(final IWorkbookChangeMetadata changeMetadata)
    {
        // Notification goes through the observation support's after-commit path and is not
        // delivered directly here.
        m_workbookChangeObservers.notifyObserversAfterTransactionCommit(changeMetadata);
    }

    /**
     * Rewrites the embedded keychain of every workbook on the imported site, mapping ids from the
     * export to the ids assigned on import. It only sets the new value on the workbook entity and
     * does not save it here.
     */
    @Override
    public void onSiteImportComplete(IAuthenticatedUser serviceProcessUser, int importedSiteId, IExportedToImportedIdMapping sharedImportedObjectsIdsMapping) {
        List<Integer> allImportedWorkbookIds = getWorkbookIdsBySite(serviceProcessUser, importedSiteId);

        for (int workbookId : allImportedWorkbookIds) {
            IWorkbook workbook = getWorkbook(serviceProcessUser, workbookId);
            EncryptedAttribute embeddedKeychain = workbook.getEmbeddedAndAssetKey();
            EncryptedAttribute updatedEmbeddedKeychain = m_keychainService.updateUserIdsInKeychain(embeddedKeychain, sharedImportedObjectsIdsMapping);

            // The cast assumes the structural object is the workbook entity class; any other
            // implementation throws ClassCastException.
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                    (com.elverel.domain.content.workbooks.entity.Workbook) workbook.getStructuralObject();
            workbookEntity.setEmbeddedAndAssetKey(updatedEmbeddedKeychain);
        }
    }

    private boolean isPublic() {
        return m_app.getBool("public.enabled");
    }

    @Override
    public PageOfItems<IWorkbook> getWorkbooksForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderList, PagingParams pagingParams) {
        return m_workbookSearchService.getWorkbooks(user, filterParams, sortOrderList, pagingParams);
    }

    @Override
    public Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_workbookSearchService.getTagToWorkbookCountMap(user, filterParams);
    }

    @Override
    public Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_workbookSearchService.getTagToViewCountMap(user, filterParams);
    }

    @Override
    public PageOfItems<Integer> getWorkbookPublisherIds(IAuthenticatedUser user, PagingParams pagingParams) {
        // The order is fixed to ownerName; callers choose only the paging.
        List<SortOrderClause> sortOrderClause = new ArrayList<SortOrderClause>();
        sortOrderClause.add(new SortOrderClause("ownerName", true));

        return m_workbookSearchService.getDistinctWorkbookPublishers(user, sortOrderClause, pagingParams);
    }

    @Override
    public PageOfItems<IView> getViewsForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderList, PagingParams pagingParams) {
        return m_workbookSearchService.getViews(user, filterParams, sortOrderList, pagingParams);
    }

    /**
     * This is the same search call as getViewsForUser; any site restriction comes from the user
     * and filter passed in.
     */
    @Override
    public PageOfItems<IView> getViewsForUserSite(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderList, PagingParams pagingParams) {
        return m_workbookSearchService.getViews(user, filterParams, sortOrderList, pagingParams);
    }

    @Override
    public PageOfItems<FacetResult> getWorkbookOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrders, PagingParams pagingParams) {
        return m_workbookSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.WORKBOOK, filterParams, sortOrders, pagingParams);
    }

    @Override
    public PageOfItems<FacetResult> getViewOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrders, PagingParams pagingParams) {
        return m_workbookSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.VIEW, filterParams, sortOrders, pagingParams);
    }

    /**
     * Every requested stat name must equal a ViewStatField constant exactly, including case. The
     * first unknown name aborts with InvalidParameterException before any search runs. An empty
     * collection goes straight to the search service, and a null entry makes valueOf throw
     * NullPointerException, which is not caught.
     */
    @Override
    public Map<String, Long> getViewMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, Collection<String> statParams) {
        for (String stat : statParams) {
            try {
                ViewStatField.valueOf(stat);
            } catch (IllegalArgumentException iae) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, ContentType.VIEW + " does not support " + stat + " statistic type");
            }
        }
        return m_workbookSearchService.getMaxStatsMap(user, filterParams, ContentType.VIEW, statParams);
    }

    /**
     * Same check as for views, but against WorkbookStatField. Names that are valid for views can
     * be rejected here.
     */
    @Override
    public Map<String, Long> getWorkbookMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, Collection<String> statParams) {
        for (String stat : statParams) {
            try {
                WorkbookStatField.valueOf(stat);
            } catch (IllegalArgumentException iae) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, ContentType.WORKBOOK + " does not support " + stat + " statistic type");
            }
        }
        return m_workbookSearchService.getMaxStatsMap(user, filterParams, ContentType.WORKBOOK, statParams);
    }

    /**
     * The customized view is fetched twice: once to find its base view and once to build the
     * result. The READ permission check runs on the built view, so a caller without access still
     * causes both lookups before being refused.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ICustomizedView getCustomizedView(IAuthenticatedUser user, int customizedViewId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_146, this, this, new Object[] {user, Conversions.intObject(customizedViewId)});
        return (ICustomizedView) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure515(new Object[] {this, user, Conversions.intObject(customizedViewId), point}).linkClosureAndJoinPoint(69648));
    }


    static final ICustomizedView getCustomizedView_aroundBody512(WorkbookService service, IAuthenticatedUser user,
            int customizedViewId, JoinPoint joinPoint) {
        // The lookup is scoped to the caller's site, so an id from another site is reported as not
        // found.
        CustomizedViewEntity entity = service.m_customizedViewDao.findBySiteIdAndId(user.getSiteId(), customizedViewId);

        if (entity == null) {
            throw new NotFoundException(
                    CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND,
                    "Custom view with id " + customizedViewId + " could not be found."
            );
        }
        // Service process users skip the check. Everyone else needs read capability on the view
        // the custom view belongs to, not on the custom view itself.
        if (!user.isServiceProcessUser() &&
                !service.m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.VIEW, entity.getViewId(), Cap.read)) {

            // Uses the same error code as the not-found case above, so callers get
            // CUSTOMIZED_VIEW_NOT_FOUND either way.
            throw new UserCannotSeeException(CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND, String.format("User [%s] does not have permission to see custom view with id [%s].",
                                                                                                       user.getUserId(),
                                                                                                       customizedViewId));
        }
        return CustomizedView.toICustomizedView(entity);
    }



    static final ICustomizedView getCustomizedView_aroundBody514(WorkbookService service, IAuthenticatedUser user,
            int customizedViewId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] { service, user, Conversions.intObject(customizedViewId), joinPoint };
        return (ICustomizedView) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure513(closureArgs),
                ajc$tjp_146);
    }


    /**
     * Returns an empty list when no entity matches, otherwise exactly one view. READ permission is
     * checked only in the found case.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ICustomizedView> getCustomizedViewsForWorkbookByCreatorAndName(IAuthenticatedUser user, int creatorId, int workbookId, String name) {
        JoinPoint point = Factory.makeJP(ajc$tjp_147, this, this, new Object[] {user, Conversions.intObject(creatorId), Conversions.intObject(workbookId), name});
        return (List<ICustomizedView>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure519(new Object[] {this, user, Conversions.intObject(creatorId), Conversions.intObject(workbookId), name, point}).linkClosureAndJoinPoint(69648));
    }


    /**
     * Returns at most one custom view per view of the workbook that matches the name. The list is
     * empty when nothing matches.
     */
    static final List getCustomizedViewsForWorkbookByCreatorAndName_aroundBody516(WorkbookService service,
            IAuthenticatedUser user, int creatorId, int workbookId, String name, JoinPoint joinPoint) {
        List <ICustomizedView> customizedViews = new ArrayList<>();
        // Callers asking for their own custom views see them whether shared or not. For any other
        // creator, only shared ones are returned.
        if (creatorId == user.getUserId()) {
            // The user requested is same as that of creator, then build a list of customized views.
            Collection<IView> views = service.getViewsForWorkbook(user, workbookId);
            CustomizedViewEntity customizedViewEntity;
            for (IView view : views) {
                customizedViewEntity = service.m_customizedViewDao.findByViewIdCreatorIdAndName(view.getId(),user.getUserId(), name );
                if (customizedViewEntity != null) {
                    LOGGER.debug("Customized view " + customizedViewEntity.getName() + " found for view "+ view.getName() + " for requesting/creator userId " + user.getUserId());
                    customizedViews.add(CustomizedView.toICustomizedView(customizedViewEntity));
                }
            }
        } else {
            // The user requested is different from creator, then shared views only.
            Collection<IView> views = service.getViewsForWorkbook(user, workbookId);
            CustomizedViewEntity customizedViewEntity;
            for (IView view : views) {
                // The creator here is creatorId, not the caller, and the lookup is restricted to
                // shared custom views.
                customizedViewEntity = service.m_customizedViewDao.findByViewIdCreatorIdSharedAndName(view.getId(),creatorId, name );
                if (customizedViewEntity != null) {
                    LOGGER.debug("Shared Customized view " + customizedViewEntity.getName() + " found for view " + view.getName() + " for creatorId " + creatorId);
                    customizedViews.add(CustomizedView.toICustomizedView(customizedViewEntity));
                }
            }
        }
        return customizedViews;
    }



    static final List getCustomizedViewsForWorkbookByCreatorAndName_aroundBody518(WorkbookService service,
            IAuthenticatedUser user, int creatorId, int workbookId, String name, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] {
                service, user, Conversions.intObject(creatorId), Conversions.intObject(workbookId), name, joinPoint };
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure517(closureArgs),
                ajc$tjp_147);
    }


    private int getBaseViewId(IAuthenticatedUser user, int customizedViewId) {
        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findBySiteIdAndId(user.getSiteId(), customizedViewId);
        if (customizedViewEntity == null) {
            throw new NotFoundException(CommonErrorCode.CUSTOMIZED_VIEW_NOT_FOUND, "Customized view id " + customizedViewId + " could not be found.");
        }
        int baseViewId = customizedViewEntity.getViewId();
        return baseViewId;
    }

    /**
     * With RemoveUsernamesFromCVURL on, the creatorName segment is first looked up as a customized
     * view LUID, and a match ends the check. On a miss, the username lookup is tried only if
     * RedirectToCVUrlWithLuid is also on; otherwise the path is not found. With the first flag
     * off, only the username lookup is used. The method returns normally on success and throws
     * NotFoundException otherwise.
     */
    private void verifyCustomizedViewExistsAtPath(IAuthenticatedUser user, String path, View viewEntity, String creatorName, String name) {
        CustomizedViewEntity customizedViewEntity = null;

        if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null)) {
            customizedViewEntity = m_customizedViewDao.findBySiteIdAndLuid(user.getSiteId(), creatorName);
            if (customizedViewEntity != null) {
                return;
            }

            if (m_featureFlagService.isEnabled("RedirectToCVUrlWithLuid", null)) {
                verifyCustomViewWithUsernameExists(user, creatorName, path, viewEntity, name);
            } else {
                throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "Customized view with path " + path + " could not be found.");
            }
        } else {
            verifyCustomViewWithUsernameExists(user, creatorName, path, viewEntity, name);
        }
    }

    /**
     * The creator is resolved as the site's service process user rather than as the caller.
     */
    private void verifyCustomViewWithUsernameExists(IAuthenticatedUser user, String creatorName, String path, View viewEntity, String name) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        IUser creator = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_userService.getUserByCustomizedViewUserNameAndSiteId(serviceProcessUser, creatorName, user.getSiteId()));
        if (creator == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "Customized view with path " + path + " could not be found because its creator is missing.");
        }

        CustomizedViewEntity customizedViewEntity = m_customizedViewDao.findByViewIdCreatorIdAndUrlId(viewEntity.getId(), creator.getId(), name);
        if (customizedViewEntity == null) {
            throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "Customized view with path " + path + " could not be found.");
        }

        // This records something only when both flags are on. That means the LUID lookup already
        // missed and the path matched the username form.
        addMonitoringForRedirection(creatorName, name);
    }

    private void addMonitoringForRedirection(String creatorName, String name) {
        if (m_featureFlagService.isEnabled("RemoveUsernamesFromCVURL", null) &&
                m_featureFlagService.isEnabled("RedirectToCVUrlWithLuid", null)) {
            Monitoring.updateName("/redirectToCVUrlWithLuid");
            Monitoring.setAttribute("CustomViewUrl", creatorName + "/" + name);
        }
    }

    @VisibleForTesting
    protected void notifyWorkbookSizeChange(com.elverel.domain.content.workbooks.entity.Workbook workbookEntity) {
        // Size changes are reported only on sites where PersonalSpace is active, and the report is
        // sent as the site's service process user.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", workbookEntity.getSiteId().intValue())) {
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbookEntity.getSiteId().intValue());
            ContentParams contentParams = new ContentParams(workbookEntity.getId().intValue(), ContentType.WORKBOOK);
            m_locationService.notifyOfSizeChange(serviceProcessUser, contentParams, workbookEntity.getSize());
        }
    }

    /**
     * Only jobs still cancellable are touched. When the job names sub-datasource ids, cancellation
     * is limited to the workbook's embedded datasources among them. Otherwise null is passed and
     * no list of datasources is given.
     */
    private void cancelExtractCreationJob(IWorkbook workbook, IBackgroundJob job) {
        // A progress of -1 marks a job that can still be cancelled
        if (job.getProgress().intValue() == -1) {
            ExtractTaskArguments extractParams = ExtractTaskArguments.createFromArguments(job.getArgs());
            String subIdsOption = extractParams.getSubIdsOption();
            if (subIdsOption != null) {
                // Example: with "12", "15" and "99" joined by the scheduler's delimiter and
                // embedded datasources 12, 15 and 20, the map becomes {12: name, 15: name}. 99 is
                // dropped because it is not embedded in this workbook, and 20 because the job did
                // not name it.
                List<String> dsIdsForExtract = Arrays.stream(subIdsOption.split(m_schedulingService.getFieldDelimiter())).collect(Collectors.toList());
                List<Datasource> embeddedDSs = m_datasourceDao.findByParentWorkbookId(workbook.getId());
                // Matching compares the id's decimal string with each split piece exactly, so a
                // piece with surrounding spaces matches nothing. Collectors.toMap throws
                // IllegalStateException if two datasources share an id.
                Map<Integer, String> dsIdNames = embeddedDSs.stream()
                        .filter(ds -> dsIdsForExtract.contains("" + ds.getId()))
                        .collect(Collectors.toMap(Datasource::getId, Datasource::getName));
                setExtractCreationPendingAndUpdateSolr(workbook.getId(), dsIdNames, false);
            } else {
                setExtractCreationPendingAndUpdateSolr(workbook.getId(), null, false);
            }
        }
    }

    private IUser fetchUserForThumbnails(IAuthenticatedUser user, Integer id) throws Exception {
        return m_userService.getUserForId(user, id);
    }

    private boolean checkCanServerRefreshDatasource(IAuthenticatedUser user, IDatasource datasource) {
        return m_datasourceService.checkCanServerRefreshDatasource(user, datasource);
    }

    private List fetchUsersById(IAuthenticatedUser user, int userId) throws Exception {
        return m_userService.getUsers(user, Lists.newArrayList(userId));
    }

    // Shows or hides a workbook's views as tabs, then audits the change, reindexes the workbook's
    // children and notifies observers.
    private Object setDisplayTabsLambda(IAuthenticatedUser user, Integer workbookId, boolean displayTabs) {
        int siteId = user.getSiteId();
        // Fetched once for the per-view permission cache refresh below, which runs as this user
        // rather than the caller.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        com.elverel.domain.content.workbooks.entity.Workbook entity = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        // Setting the current value returns before the permission check, so a caller without
        // TOGGLE_DISPLAY_TABS rights gets no error, and no audit, reindex or notification happens.
        if (entity.getDisplayTabs().booleanValue() == displayTabs) {
            LOGGER.debug("No change to the tabs, returning without checking any permissions or making updates");
            return null;
        }
        if (!m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.TOGGLE_DISPLAY_TABS, user, entity)) {
            throw new ToggleDisplayTabsForbiddenException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have change_permissions permissions for workbook: " + workbookId);
        }
        entity.setDisplayTabs(displayTabs);
        m_auditService.auditUpdateWorkbook(user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(entity));

        // views that become visible as tabs need their cached permission sets refreshed
        if (displayTabs) {
            for (View view : entity.getViews()) {
                m_authorizationService.updatePermissionSetCache(serviceProcessUser, siteId, AuthorizableType.VIEW, view.getId());
            }
        }
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);

        final IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setChangeEventType(WorkbookLifeCycleEventType.Update)
                .setWorkbook(new com.elverel.domain.content.workbooks.Workbook(entity))
                .setUser(user)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(entity.getUpdatedAt())
                .setWorkbookUsageEventType(ContentUsageEventType.TOGGLE_DISPLAY_TABS)
                .build();
        notifyObservers(changeMetadata);
        return null;
    }

    // Not limited to one site. The paging start and size are passed through unchanged.
    private List<?> getWorkbooksAcrossSitesLambda(PagingParams pagingParams) {
        return m_workbookDao.findInAllSites(pagingParams.startIndex, pagingParams.maxItems);
    }

    private Object transferWorkbooksAndViewsOwnershipLambda(IAuthenticatedUser authenticatedUser, int oldUserId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, int newUserId) {
        // Only a service process user may transfer ownership. Each workbook's own site id goes
        // into its notification, not the caller's.
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can transfer workbook and view ownership");
        }

        // grab all of the workbook owned by the old user so that we can transfer ownership.
        List<Integer> workbookIds = m_workbookDao.findIdsOwnedByUserIds(Ints.asList(oldUserId), 0, Integer.MAX_VALUE);

        // record the transferred workbooks in the audit event.
        auditEventDataBuilder.withContentIds(workbookIds);

        // One tracker is reused for every workbook and view in this transfer.
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        // loop over all of the workbooks and switch ownership.
        for (final int workbookId: workbookIds) {
            // Each workbook is reloaded and changed in place. Unlike a single owner change, the
            // whole embedded key is cleared, including managed OAuth entries, and no audit or
            // observer event is sent per workbook.
            com.elverel.domain.content.workbooks.entity.Workbook persistedWorkbook = m_workbookDao.findById(workbookId);
            persistedWorkbook.setOwnerId(newUserId);

            // Ensure embedded passwords are removed
            persistedWorkbook.setEmbeddedAndAssetKey(null);
            List<Datasource> embeddedDatasources = m_datasourceDao.findByParentWorkbookId(workbookId);
            Iterator<Datasource> iterator = embeddedDatasources.iterator();
            while (iterator.hasNext()) {
                Datasource ds = iterator.next();
                ds.setOwnerId(newUserId);
            }
            tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
            tracker.scheduleOwnerChangeNotification(ContentType.WORKBOOK.name(), workbookId);

            m_vizportalNotificationService.publish(Topic.WORKBOOK_DERIVED_PERMS_CHANGED,
                    WorkbookEventParams.builder()
                            .setWorkbookId(workbookId)
                            .setSiteId(persistedWorkbook.getSiteId())
                            .setAffectsDerivedPermissions(true)
                            .build());
        }
        // now do the same for Views
        if (workbookIds.size() > 0) {
            // Skipped when the old user owned no workbooks, so the view lookup never gets an empty
            // id list. Views are only reindexed, with no owner-change notification.
            List<Integer> viewIds = m_viewDao.findIdsByWorkbookIds(workbookIds, 0, Integer.MAX_VALUE);
            for (final int viewId: viewIds) {
                View persistedView = m_viewDao.findById(viewId);
                persistedView.setOwnerId(newUserId);
                tracker.scheduleForIndexing(SearchIndexEntityType.VIEW, IPendingSearchUpdate.IndexOperation.UPDATE, viewId);
            }
        }
        return null;
    }

    // Changes a workbook's owner and moves its embedded datasources and views with it. Checks run
    // in order: feature enabled, not in a personal space, caller permission, new owner visible to
    // the caller, new owner not a guest. Any failure throws before the first owner is set.
    private Object setWorkbookOwnerLambda(int workbookId, IAuthenticatedUser user, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, int ownerId) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        int oldOwnerId = workbook.getOwnerId();
        // The old owner is recorded before the no-op check, so the audit event carries it even
        // when the owner does not change.
        auditEventDataBuilder.withOldOwnerId(oldOwnerId);

        if (ownerId == oldOwnerId) {
            // no action required.
            return null;
        }

        if (!m_workbookActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
            throw new FeatureNotEnabledException(CommonErrorCode.NONE, "Changing workbook owner is not enabled");
        }
        // The personal space lookup only happens when that feature is active on the caller's site.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())){
            ContentParams contentParams = new ContentParams(workbookId, ContentType.WORKBOOK);
            IContainer container = m_locationService.getContainerForContent(user, contentParams);
            if (container.getContainerType() == com.elverel.domain.containerservice.ContainerType.PERSONAL_SPACE) {
                throw new ForbiddenOperationException(WorkbookErrorCode.WORKBOOK_CHANGE_OWNER_NOT_ALLOWED_IN_PERSONAL_SPACE);
            }
        }

        if (!m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, user, workbook)) {
            throw new ChangeOwnerPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user "
                    + "does not have permissions for this method.");
        }

        // The new owner is looked up as the caller, so a user the caller cannot see is reported as
        // not found, the same as an unknown id.
        List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(user, Lists.newArrayList(ownerId)));
        if (users.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User '" + ownerId + "' could not be found.");
        }
        IUser newOwner = users.get(0);
        if (newOwner.isGuest()) {
            throw new GuestCannotBeOwnerException(CommonErrorCode.NONE, "New owner cannot be guest.");
        }

        LOGGER.info(String.format("Changing owner of workbook '%d' from '%d' to '%d'.", workbookId,
                oldOwnerId, newOwner.getId()));
        workbook.setOwnerId(newOwner.getId());

        List<Datasource> embeddedDatasources = m_datasourceDao.findByParentWorkbookId(workbookId);
        Iterator<Datasource> datasourceIterator = embeddedDatasources.iterator();
        while (datasourceIterator.hasNext()) {
            Datasource ds = datasourceIterator.next();
            ds.setOwnerId(newOwner.getId());
        }

        List<View> views = m_viewDao.findViewsByWorkbook(workbook);
        Iterator<View> viewIterator = views.iterator();
        while (viewIterator.hasNext()) {
            View view = viewIterator.next();
            view.setOwnerId(newOwner.getId());
        }

        // drop stored passwords that are not managed OAuth credentials, both in the workbook keychain and its connections
        UnencryptedAttribute unencryptedAttribute = m_encryptedAttributesService.decryptAttribute(workbook.getEmbeddedAndAssetKey());
        Keychain keychain = new Keychain(unencryptedAttribute.getPlainText());
        keychain.deletePasswordsForNonManagedOAuthKeychain();
        // The keychain is decrypted, edited and re-encrypted as a whole, so the stored key is
        // always replaced, even when nothing was deleted.
        workbook.setEmbeddedAndAssetKey(m_encryptedAttributesService.encryptAttribute(keychain.getString()));

        List<DataConnection> dataConnections = m_dataConnectionDao.findByWorkbookId(workbookId);

        List<Integer> dcId = dataConnections.stream()
                .map(dc -> dc.getId())
                .collect(Collectors.toList());

        // Runs as the service process user rather than the caller, so clearing connection
        // passwords does not depend on the caller's own rights on each connection. An empty id
        // list means the workbook has no connections.
        m_dataConnectionService.removeDCPasswordsForNonManagedOAuth(m_authorizationService.getAuthenticatedServiceProcessUser(), dcId);
        // Fetched as the caller after all changes and used only for the audit record.
        IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, oldOwnerId));
        m_auditService.auditSetWorkbookOwner(user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbook), oldOwner, newOwner);

        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.WORKBOOK.name(), workbookId);

        final IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                .setChangeEventType(WorkbookLifeCycleEventType.Update)
                .setWorkbook(new com.elverel.domain.content.workbooks.Workbook(workbook))
                .setUser(user)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .setChangeDateTime(new Date())
                .setWorkbookUsageEventType(ContentUsageEventType.CHANGE_OWNER)
                .build();
        notifyObservers(changeMetadata);

        // The caller's site id matches the workbook's here, because the workbook was loaded by
        // that site id.
        m_vizportalNotificationService.publish(Topic.WORKBOOK_DERIVED_PERMS_CHANGED,
                WorkbookEventParams.builder()
                        .setWorkbookId(workbookId)
                        .setSiteId(user.getSiteId())
                        .setAffectsDerivedPermissions(true)
                        .build());
        return null;
    }

    private List<IUser> findVisibleUsersForOwnerCheck(IAuthenticatedUser authUser, int userId) throws Exception {
        return m_userService.getUsers(authUser, Lists.newArrayList(userId));
    }

    private IUser findUserForOwnerCheck(IAuthenticatedUser authUser, int userId) throws Exception {
        return m_userService.getUserForId(authUser, userId);
    }

    // Only system admins, service process users and site admins may ask. A site admin gets false
    // for a user they cannot see, while the other two get NotFoundException for an unknown id.
    private boolean isUserOwnerOfAnyWorkbookImpl(IAuthenticatedUser authUser, int userId) {
        if (!authUser.isSystemAdmin() && !authUser.isServiceProcessUser() && !authUser.isSiteAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        // site admins may only ask about users visible to them; an invisible user owns nothing from their view
        if (!authUser.isSystemAdmin() && !authUser.isServiceProcessUser()) {
            List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> findVisibleUsersForOwnerCheck(authUser, userId));
            if (users.isEmpty()) {
                return false;
            }
        } else {
            IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> findUserForOwnerCheck(authUser, userId));
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                        String.format("User not found, id = %d", userId));
            }
        }
        // Only whether the list is empty matters, so at most one id is requested.
        List<Integer> foundWorkbookIdsOwnedByUserId = m_workbookDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1, 1);
        return !foundWorkbookIdsOwnedByUserId.isEmpty();
    }

    private void verifyUserCanManageVersionsImpl(IAuthenticatedUser user, int workbookId) {
        // The workbook is resolved within the caller's site before the version check runs.
        com.elverel.domain.content.workbooks.entity.Workbook workbook = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        verifyUserCanManageVersions(user, workbook);
    }

    private Map<ContentAction, Boolean> getWorkbookActionsImpl(IAuthenticatedUser user, int workbookId) {
        com.elverel.domain.content.workbooks.entity.Workbook entity = getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        Map<ContentAction, Boolean> actionsMap = m_workbookActionsPermissionsHelper.getActionsMap(user, entity);
        // extracts can only be managed when the workbook has refreshable extracts
        Boolean manageExtracts = actionsMap.get(ContentAction.MANAGE_EXTRACT);
        // A missing MANAGE_EXTRACT entry counts as false, and a workbook without refreshable
        // extracts turns a granted action into false.
        actionsMap.put(ContentAction.MANAGE_EXTRACT, Boolean.TRUE.equals(manageExtracts) && entity.getRefreshableExtracts());
        return actionsMap;
    }

    /**
     * The event is seeded with the old and new owner ids instead of content ids, because the
     * affected workbooks and views are not listed up front.
     */
    static final void transferWorkbooksAndViewsOwnership_aroundBody62(final WorkbookService service,
            final IAuthenticatedUser installer, final int oldOwnerId, final int newOwnerId, JoinPoint point) {
        final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = service.m_workbookOwnerChangeAuditEventHelpers
                .getOwnerChangeEventDataBuilder()
                .withOldOwnerId(oldOwnerId)
                .withNewOwnerId(newOwnerId);

        AuditHistoryEventWrapper wrapper = new AuditHistoryEventWrapper(installer, auditEventDataBuilder,
                service.m_workbookOwnerChangeAuditEventHelpers);
        // The installer is the acting user for both the audit entry and the transfer.
        wrapper.audit(() -> service.transferWorkbooksAndViewsOwnershipLambda(installer, oldOwnerId,
                auditEventDataBuilder, newOwnerId));
    }

    // Runs transferWorkbooksAndViewsOwnership_aroundBody62 inside the transaction aspect.
    static final void transferWorkbooksAndViewsOwnership_aroundBody64(WorkbookService service,
            IAuthenticatedUser installer, int oldOwnerId, int newOwnerId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = installer;
        args[2] = Conversions.intObject(oldOwnerId);
        args[3] = Conversions.intObject(newOwnerId);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure63(args), ajc$tjp_20);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @Transactional
    public PageOfItems getWorkbookVersions(IAuthenticatedUser authenticatedUser, int id, PagingParams pagingParams)
    {
        // The feature check comes first, so a disabled site fails before the workbook is looked up
        // or any permission is checked.
        ISite site = m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
        if (!site.isVersionHistoryEnabled())
        {
            throw new FeatureDisabledException(WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED,
                "Cannot get versions. Version history is not currently enabled.");
        }

        LOGGER.info(String.format("User [%s] getting content versions for workbook [%s].", authenticatedUser.getUserId(), id));

        int siteId = authenticatedUser.getSiteId();
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                getValidWorkbookEntityByIdAndSiteId(id, siteId);
        // The permission check runs before any version rows are read, so a caller without the
        // right learns nothing about the version count.
        verifyUserCanManageVersions(authenticatedUser, workbookEntity);
        List<WorkbookVersion> versions = new ArrayList<>();

        // include the head/most recent revision, which comes from the workbook itself
        boolean needToInsertHeadVersion = (pagingParams.startIndex == 0 && pagingParams.maxItems > 0);
        // The head version appears only on the first page, and only when at least one item is
        // requested.
        if (needToInsertHeadVersion)
        {
            LOGGER.info("Adding head version to the list of returned versions with number " + workbookEntity.getContentVersion());
            versions.add(new WorkbookVersion(workbookEntity));
        }

        // paging starts after the head version
        int firstItemIndex = Math.max(0, pagingParams.startIndex - 1);
        // collect an extra item for knowing there are more items if exist
        int maxItems = pagingParams.maxItems + 1;
        // Stored versions are offset by one because the head version sits at index 0. So a page
        // starting at overall index 3 begins at stored offset 2, and startIndex 0 or 1 both begin
        // at stored offset 0.
        List<com.elverel.domain.content.workbooks.entity.WorkbookVersion> paginatedVersionsByResourceId =
            m_workbookVersionDao.findVersionsByResourceId(
                siteId,
                workbookEntity.getId(),
                firstItemIndex,
                maxItems,
                true);

        // A request for zero items on the first page still reports that more items exist. The head
        // version is not added in that case, and the loop below also stops on its first item
        // because the list size already equals zero.
        boolean moreItems = pagingParams.startIndex == 0 && pagingParams.maxItems == 0;
        // The extra item collected is included in the list but is not part of the items that will be returned.
        // Use this information to verify if there are more versions.
        // We are skipping the last item in the list since it is not part of the items that should be returned.
        for (com.elverel.domain.content.workbooks.entity.WorkbookVersion paginatedVersion : paginatedVersionsByResourceId)
        {
            // Worked example: startIndex 0 and maxItems 5 give the head plus four stored versions,
            // and the fifth stored item only sets moreItems. For startIndex 3, stored offset 2 is
            // requested with a limit of 6; five are added and the sixth only sets moreItems.
            if (versions.size() == pagingParams.maxItems) // max items have been collected - with one extra item indicating more items in list
            {
                // there are more items, break from loop already
                moreItems = true;
                break;
            }
            versions.add(new WorkbookVersion(paginatedVersion));
        }

        // get number of revisions for workbook for total count
        int previousVersionCount = Math.toIntExact(m_workbookVersionDao.getVersionCountForResource(workbookEntity.getSiteId(), workbookEntity.getId()));

        // add 1 to count the head version
        int allVersionsCount = previousVersionCount + 1;

        LOGGER.info(String.format("Returning %d items in page, there are %s items.", versions.size(), moreItems
            ? "more" : "no more"));
        // The total always counts the head version, so a workbook with no stored versions reports
        // 1 item. Math.toIntExact above throws ArithmeticException if the stored count does not
        // fit in an int.
        return new PageOfItems(versions, allVersionsCount, moreItems);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removeWorkbookVersionContent(IAuthenticatedUser authenticatedUser, int workbookId, int versionNumber)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_165, this, this, new Object[] {authenticatedUser, Conversions.intObject(workbookId), Conversions.intObject(versionNumber)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure141(new Object[] {this, authenticatedUser, Conversions.intObject(workbookId), Conversions.intObject(versionNumber), point}).linkClosureAndJoinPoint(69648));
    }

    @SneakyThrows
    @Transactional
    @Override
    public FileData getWorkbookVersionFile(IAuthenticatedUser user, String workbookUrl, Integer versionNumber, boolean fullOrLatestWithExtract, String requestURL) {
        JoinPoint point = Factory.makeJP(ajc$tjp_166, this, this, new Object[] {user, workbookUrl, versionNumber, Conversions.booleanObject(fullOrLatestWithExtract), requestURL});
        return (FileData) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure145(new Object[] {this, user, workbookUrl, versionNumber, Conversions.booleanObject(fullOrLatestWithExtract), requestURL, point}).linkClosureAndJoinPoint(69648));
    }

    static final Map getExtractEncryptionStats_aroundBody424(WorkbookService service, int siteId, JoinPoint joinPoint)
    {
        return service.m_workbookDao.getExtractEncryptionStats(siteId);
    }

    static final Map getExtractEncryptionStats_aroundBody426(WorkbookService service, int siteId, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        // Primitive arguments are boxed so they can go into the Object array.
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure425(args), ajc$tjp_120);
    }

    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody432(WorkbookService service,
        int siteId, JoinPoint joinPoint)
    {
        // The DAO returns the IDs of workbooks whose state it changed. An empty list schedules no
        // indexing and makes the method return 0.
        List<Integer> modifiedWorkbooksId = service.m_workbookDao.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);

        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();

        // One indexing request goes out per modified workbook, with UPDATE_CHILDREN so that the
        // workbook's child entries are refreshed as well.
        modifiedWorkbooksId.forEach(
            workbookId -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId));

        return modifiedWorkbooksId.size();
    }

    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody434(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        // The aspect returns an Object, which is unboxed back to int here.
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure433(args), ajc$tjp_122));
    }

    static final void saveRepoExtractId_aroundBody436(WorkbookService service, Integer id,
                                                      String updatedSosId, String revision,
                                                      Date firstPublishedAt,
                                                      Long size, JoinPoint joinPoint)
    {
        // id must be non-null, because intValue() on a null Integer throws NullPointerException
        // before any lookup.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook = service.m_workbookDao.findById(id.intValue());
        // Must be read before anything below changes the data IDs. Since a non-null reduced data
        // ID throws just after, the refresh branch is reached only when a repository extract data
        // ID was set.
        final boolean isRefreshTransaction = workbook.getRepositoryExtractDataId() != null ||
            workbook.getReducedDataId() != null;
        if (workbook.getReducedDataId() != null)
        {
            throw new IllegalStateException("workbook has been imported into SOS; this method is not valid");
        }

        // set the revision and first-published-at date that pertains to this data
        if (revision != null && !revision.isEmpty())
        {
            workbook.setRevision(revision);
        }
        if (firstPublishedAt != null)
        {
            workbook.setFirstPublishedAt(firstPublishedAt);
        }
        // Fills in the size only when none is recorded, so an existing nonzero size is never
        // overwritten. For example, a stored 0 with size 2048 becomes 2048, while a stored 512
        // stays 512. A null, zero or negative size changes nothing.
        if (workbook.getSize() == 0 && size != null && size > 0)
        {
            workbook.setSize(size);
        }

        // A refresh replaces the reduced data ID and clears the repository extract data ID;
        // otherwise the data ID is replaced and the repository data ID cleared.
        if (isRefreshTransaction)
        {
            workbook.setReducedDataId(updatedSosId);
            workbook.setRepositoryExtractDataId(null);
        }
        else
        {
            workbook.setDataId(updatedSosId);
            workbook.setRepositoryDataId(null);
        }

        // The size-change notification comes after persist, so it follows the saved state of the
        // workbook.
        service.m_workbookDao.persist(workbook);

        service.notifyWorkbookSizeChange(workbook);
    }

    /**
     * Transaction wrapper. A thrown IllegalStateException leaves the call to the transaction
     * aspect, and nothing is persisted.
     */
    static final void saveRepoExtractId_aroundBody438(WorkbookService service, Integer id, String updatedSosId, String revision,
        Date firstPublishedAt, Long size, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[7];
        args[0] = service;
        args[1] = id;
        args[2] = updatedSosId;
        args[3] = revision;
        args[4] = firstPublishedAt;
        args[5] = size;
        args[6] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure437(args), ajc$tjp_123);
    }

    /**
     * Returns workbooks for the given site only, converted to IWorkbook.
     */
    static final List findWorkbooksWithUnencryptedExtracts_aroundBody440(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        List workbooks = service.m_workbookDao.findWorkbooksWithUnencryptedExtracts(siteId);
        // The DAO returns entities, and this converts them to IWorkbook before they leave the
        // service.
        return service.convertToIWorkbooks(workbooks);
    }

    static final List findWorkbooksWithUnencryptedExtracts_aroundBody442(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure441(args), ajc$tjp_124);
    }

    static final List findWorkbooksByExtractEncryptionState_aroundBody444(WorkbookService service, int siteId,
        ExtractEncryptionState encryptionState, JoinPoint joinPoint)
    {
        List workbooks = service.m_workbookDao.findWorkbooksByExtractEncryptionState(siteId, encryptionState);
        return service.convertToIWorkbooks(workbooks);
    }

    static final List findWorkbooksByExtractEncryptionState_aroundBody446(WorkbookService service, int siteId,
        ExtractEncryptionState encryptionState, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = encryptionState;
        args[3] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure445(args), ajc$tjp_125);
    }

    static final int setPendingExtractEncryptionStateForDisabledEncryption_aroundBody448(WorkbookService service,
        int siteId, JoinPoint joinPoint)
    {
        // Same pattern as the enforced-encryption case: change the state, schedule an index update
        // for each changed workbook, then return the count.
        List<Integer> modifiedWorkbooksId = service.m_workbookDao.setPendingExtractEncryptionStateForDisabledEncryption(siteId);

        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();

        modifiedWorkbooksId.forEach(
            workbookId -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId));

        return modifiedWorkbooksId.size();
    }

    static final int setPendingExtractEncryptionStateForDisabledEncryption_aroundBody450(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure449(args), ajc$tjp_126));
    }

    static final List setPendingRekeyEncryptionStateForEncryptedWbExtracts_aroundBody452(WorkbookService service,
        int siteId, JoinPoint joinPoint)
    {
        // Unlike the sibling methods, this one returns the list of modified workbook IDs itself
        // rather than its size.
        List<Integer> modifiedWorkbooksId = service.m_workbookDao.setPendingRekeyEncryptionStateForEncryptedWbExtracts(siteId);

        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();

        modifiedWorkbooksId.forEach(
            workbookId -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId));

        return modifiedWorkbooksId;
    }

    static final List setPendingRekeyEncryptionStateForEncryptedWbExtracts_aroundBody454(WorkbookService service, int siteId,
        JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = service;
        args[1] = Conversions.intObject(siteId);
        args[2] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure453(args), ajc$tjp_127);
    }

    static final boolean isEditWorkbookForDataserverOrWdcConnections_aroundBody248(WorkbookService service,
            WorkbookService target, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity,
            JoinPoint point) {
        return target.isEditWorkbookForDataserverOrWdcConnections(workbookEntity);
    }

    static final List getViewsForWorkbook_aroundBody250(WorkbookService service, WorkbookService target,
            com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, JoinPoint point) {
        return target.getViewsForWorkbook(workbookEntity);
    }

    // Runs setDisplayTabs inside a Spring transaction
    static final void setDisplayTabs_aroundBody254(WorkbookService service, IAuthenticatedUser user,
            Integer workbookId, boolean displayTabs, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = workbookId;
        args[3] = Conversions.booleanObject(displayTabs);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure253(args), ajc$tjp_73);
    }

    // Runs updateWorkbook inside a Spring transaction
    static final IWorkbook updateWorkbook_aroundBody260(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, Integer projectId, boolean displayTabs, String newWorkbookName,
            Integer thumbnailsUserId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[9];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(workbookId);
        args[3] = Conversions.intObject(ownerId);
        args[4] = projectId;
        args[5] = Conversions.booleanObject(displayTabs);
        args[6] = newWorkbookName;
        args[7] = thumbnailsUserId;
        args[8] = point;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure259(args), ajc$tjp_75);
    }

    // Runs updateWorkbookTransactional inside a Spring transaction
    static final void updateWorkbookTransactional_aroundBody272(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, Integer projectId, boolean displayTabs, String newWorkbookName,
            Integer thumbnailsUserId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[9];
        args[0] = service;
        args[1] = user;
        args[2] = Conversions.intObject(workbookId);
        args[3] = Conversions.intObject(ownerId);
        args[4] = projectId;
        args[5] = Conversions.booleanObject(displayTabs);
        args[6] = newWorkbookName;
        args[7] = thumbnailsUserId;
        args[8] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure271(args), ajc$tjp_80);
    }

    // Runs obtainLockAndUpdateWorkbook inside a Spring transaction
    static final IWorkbook obtainLockAndUpdateWorkbook_aroundBody276(WorkbookService service, IAuthenticatedUser user,
            IWorkbook workbook, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = user;
        args[2] = workbook;
        args[3] = point;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure275(args), ajc$tjp_81);
    }

    static final void setDisplayTabs_aroundBody252(WorkbookService service, IAuthenticatedUser user,
            Integer workbookId, boolean displayTabs, JoinPoint point)
    {
        // The builder carries the workbook id and requested flag for the audit record.
        // AuditHistoryEventWrapper runs the lambda that actually changes the tabs and records the
        // event around it.
        final DisplayTabsAuditEventDataBuilder displayTabsAuditEventDataBuilder =
            new DisplayTabsAuditEventDataBuilder().withWorkbookId(
                workbookId).withDisplayTabs(displayTabs);
        new AuditHistoryEventWrapper(user,
            displayTabsAuditEventDataBuilder, service.m_workbookDisplayTabsAuditEventHelpers)
        .audit(() -> service.setDisplayTabsLambda(user, workbookId, displayTabs));
    }

    /**
     * Delegates the whole update to updateWorkbookTransactional through TransactionLoggerAspect,
     * then returns the reloaded workbook with its tags.
     */
    static final IWorkbook updateWorkbook_aroundBody258(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, Integer projectId, boolean displayTabs, String newWorkbookName,
            Integer thumbnailsUserId, JoinPoint point)
    {
        // updateWorkbookTransactional, tracked as a long running transaction
        Object[] joinPointArgs = new Object[7];
        joinPointArgs[0] = user;
        joinPointArgs[1] = Conversions.intObject(workbookId);
        joinPointArgs[2] = Conversions.intObject(ownerId);
        joinPointArgs[3] = projectId;
        joinPointArgs[4] = Conversions.booleanObject(displayTabs);
        joinPointArgs[5] = newWorkbookName;
        joinPointArgs[6] = thumbnailsUserId;
        // The join point holds the seven parameters of updateWorkbookTransactional. The closure
        // array holds those same values plus the service twice (as this and target) and the join
        // point, ten in all.
        JoinPoint callPoint = Factory.makeJP(ajc$tjp_74, service, service, joinPointArgs);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[10];
        closureArgs[0] = service;
        closureArgs[1] = service;
        closureArgs[2] = user;
        closureArgs[3] = Conversions.intObject(workbookId);
        closureArgs[4] = Conversions.intObject(ownerId);
        closureArgs[5] = projectId;
        closureArgs[6] = Conversions.booleanObject(displayTabs);
        closureArgs[7] = newWorkbookName;
        closureArgs[8] = thumbnailsUserId;
        closureArgs[9] = callPoint;
        aspect.trackLongRunningTransaction(new WorkbookService$AjcClosure257(closureArgs)
                .linkClosureAndJoinPoint(4112));

        // The workbook is read again after all steps so the returned value carries the updated
        // name, project, owner and tags.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook = (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId);
        return new com.elverel.domain.content.workbooks.Workbook(workbook, service.getWorkbookTags(workbook));
    }

    /**
     * Steps run in a fixed order: optional move, display tabs, optional rename, optional
     * thumbnails user, then owner. The owner change comes last, so the earlier steps are still
     * applied under the existing ownership. Each step except the thumbnails user goes through
     * TransactionLoggerAspect.
     */
    static final void updateWorkbookTransactional_aroundBody270(WorkbookService service, IAuthenticatedUser user,
            int workbookId, int ownerId, Integer projectId, boolean displayTabs, String newWorkbookName,
            Integer thumbnailsUserId, JoinPoint point)
    {
        // Each step below is tracked as a long running transaction
        if (projectId != null) {
            Object[] moveArgs = new Object[4];
            moveArgs[0] = user;
            moveArgs[1] = Conversions.intObject(workbookId);
            moveArgs[2] = projectId;
            moveArgs[3] = newWorkbookName;
            JoinPoint movePoint = Factory.makeJP(ajc$tjp_76, service, service, moveArgs);
            TransactionLoggerAspect moveAspect = TransactionLoggerAspect.aspectOf();
            Object[] moveClosureArgs = new Object[7];
            moveClosureArgs[0] = service;
            moveClosureArgs[1] = service;
            moveClosureArgs[2] = user;
            moveClosureArgs[3] = Conversions.intObject(workbookId);
            moveClosureArgs[4] = projectId;
            moveClosureArgs[5] = newWorkbookName;
            moveClosureArgs[6] = movePoint;
            moveAspect.trackLongRunningTransaction(new WorkbookService$AjcClosure263(moveClosureArgs)
                    .linkClosureAndJoinPoint(4112));
        }

        // The id is boxed once because setDisplayTabs takes an Integer. The same box is shared by
        // the join point and closure arrays.
        Integer boxedWorkbookId = workbookId;
        Object[] displayTabsArgs = new Object[3];
        displayTabsArgs[0] = user;
        displayTabsArgs[1] = boxedWorkbookId;
        displayTabsArgs[2] = Conversions.booleanObject(displayTabs);
        JoinPoint displayTabsPoint = Factory.makeJP(ajc$tjp_77, service, service, displayTabsArgs);
        TransactionLoggerAspect displayTabsAspect = TransactionLoggerAspect.aspectOf();
        Object[] displayTabsClosureArgs = new Object[6];
        displayTabsClosureArgs[0] = service;
        displayTabsClosureArgs[1] = service;
        displayTabsClosureArgs[2] = user;
        displayTabsClosureArgs[3] = boxedWorkbookId;
        displayTabsClosureArgs[4] = Conversions.booleanObject(displayTabs);
        displayTabsClosureArgs[5] = displayTabsPoint;
        displayTabsAspect.trackLongRunningTransaction(new WorkbookService$AjcClosure265(displayTabsClosureArgs)
                .linkClosureAndJoinPoint(4112));

        // Null, empty or whitespace-only names skip the rename. For example, "  " leaves the
        // current name unchanged.
        if (!StringUtils.isBlank(newWorkbookName)) {
            Object[] nameArgs = new Object[3];
            nameArgs[0] = user;
            nameArgs[1] = Conversions.intObject(workbookId);
            nameArgs[2] = newWorkbookName;
            JoinPoint namePoint = Factory.makeJP(ajc$tjp_78, service, service, nameArgs);
            TransactionLoggerAspect nameAspect = TransactionLoggerAspect.aspectOf();
            Object[] nameClosureArgs = new Object[6];
            nameClosureArgs[0] = service;
            nameClosureArgs[1] = service;
            nameClosureArgs[2] = user;
            nameClosureArgs[3] = Conversions.intObject(workbookId);
            nameClosureArgs[4] = newWorkbookName;
            nameClosureArgs[5] = namePoint;
            nameAspect.trackLongRunningTransaction(new WorkbookService$AjcClosure267(nameClosureArgs)
                    .linkClosureAndJoinPoint(4112));
        }

        // The lookup goes through wrapUserVisibilityException, and a null result is reported as
        // SITE_USER_NOT_FOUND. When this throws, the move, display tabs and rename steps above
        // have already run in this call.
        if (thumbnailsUserId != null) {
            IUser thumbnailsUser = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                service.fetchUserForThumbnails(user, thumbnailsUserId));
            if (thumbnailsUser == null) {
                throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User " + thumbnailsUserId + " not found.");
            }
            service.setUserForWorkbookThumbnails(user, workbookId, thumbnailsUser);
        }

        // The owner is set on every call, even when ownerId equals the current owner.
        Object[] ownerArgs = new Object[3];
        ownerArgs[0] = user;
        ownerArgs[1] = Conversions.intObject(workbookId);
        ownerArgs[2] = Conversions.intObject(ownerId);
        JoinPoint ownerPoint = Factory.makeJP(ajc$tjp_79, service, service, ownerArgs);
        TransactionLoggerAspect ownerAspect = TransactionLoggerAspect.aspectOf();
        Object[] ownerClosureArgs = new Object[6];
        ownerClosureArgs[0] = service;
        ownerClosureArgs[1] = service;
        ownerClosureArgs[2] = user;
        ownerClosureArgs[3] = Conversions.intObject(workbookId);
        ownerClosureArgs[4] = Conversions.intObject(ownerId);
        ownerClosureArgs[5] = ownerPoint;
        ownerAspect.trackLongRunningTransaction(new WorkbookService$AjcClosure269(ownerClosureArgs)
                .linkClosureAndJoinPoint(4112));
    }

    /**
     * Only service process users may overwrite a workbook after an extract. The check comes before
     * the locked read, so other callers never take the row lock.
     */
    static final IWorkbook obtainLockAndUpdateWorkbook_aroundBody274(WorkbookService service,
        IAuthenticatedUser user, IWorkbook workbook, JoinPoint point) {
        if(!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can update a workbook after extract");
        }
        // PESSIMISTIC_WRITE holds the row lock until the surrounding transaction ends. That
        // transaction is opened by obtainLockAndUpdateWorkbook_aroundBody276, so concurrent
        // writers of this workbook wait here instead of racing the merge.
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
            (com.elverel.domain.content.workbooks.entity.Workbook)
                service.m_workbookDao.findById(workbook.getId(), LockModeType.PESSIMISTIC_WRITE);
        if (workbookEntity == null) {
            throw new WorkbookNotFoundException();
        }
        // The caller's structural object is what gets merged. Only the embedded and asset key is
        // taken from the freshly locked row, so the merge keeps the stored key rather than
        // whatever value the caller's copy carried.
        final com.elverel.domain.content.workbooks.entity.Workbook oldWorkbookObject =
            (com.elverel.domain.content.workbooks.entity.Workbook)
                workbook.getStructuralObject();
        oldWorkbookObject.setEmbeddedAndAssetKey(
            workbookEntity.getEmbeddedAndAssetKey());
        // An optimistic lock failure is rethrown as Spring's JpaOptimisticLockingFailureException,
        // so callers handle it as a Spring data-access exception rather than a JPA one.
        try {
            workbookEntity = (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.merge(oldWorkbookObject);
        } catch (OptimisticLockException exc) {
            throw new JpaOptimisticLockingFailureException(exc);
        }
        // The result wraps the entity returned by merge, not the caller's object, so it reflects
        // the persisted state.
        return new com.elverel.domain.content.workbooks.Workbook(workbookEntity);
    }

    static final void updateWorkbookTransactional_aroundBody256(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, int ownerId, Integer projectId, boolean displayTabs,
            String newWorkbookName, Integer thumbnailsUserId, JoinPoint point) {
        target.updateWorkbookTransactional(user, workbookId, ownerId, projectId, displayTabs, newWorkbookName,
                thumbnailsUserId);
    }

    static final void moveWorkbook_aroundBody262(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, Integer projectIdTo, String newWorkbookName, JoinPoint point) {
        target.moveWorkbook(user, workbookId, projectIdTo, newWorkbookName);
    }

    static final void setDisplayTabs_aroundBody264(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, Integer workbookId, boolean displayTabs, JoinPoint point) {
        target.setDisplayTabs(user, workbookId, displayTabs);
    }

    static final void setWorkbookName_aroundBody266(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, String newWorkbookName, JoinPoint point) {
        target.setWorkbookName(user, workbookId, newWorkbookName);
    }

    static final void setWorkbookOwner_aroundBody268(WorkbookService service, WorkbookService target,
            IAuthenticatedUser user, int workbookId, int ownerId, JoinPoint point) {
        target.setWorkbookOwner(user, workbookId, ownerId);
    }

    // Rethrows any throwable without declaring it as checked, for the woven methods above.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The transaction is read-only. An exception thrown inside it does not mark it for rollback.
     */
    @Transactional( readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class )
    public boolean isUserOwnerOfAnyWorkbook( final IAuthenticatedUser authUser, final int userId )
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_149, this, this, new Object[] {authUser, Conversions.intObject(userId)});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure13(new Object[] {this, authUser, Conversions.intObject(userId), point}).linkClosureAndJoinPoint(69648)));
    }

    @Override
    @Transactional(readOnly = false, rollbackFor = Exception.class,
            noRollbackFor = { PermissionDeniedException.class },
            propagation = Propagation.REQUIRED)
    public void transferWorkbooksAndViewsOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, new Object[] {authenticatedUser, Conversions.intObject(oldUserId), Conversions.intObject(newUserId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure65(new Object[] {this, authenticatedUser, Conversions.intObject(oldUserId), Conversions.intObject(newUserId), point}).linkClosureAndJoinPoint(69648));
    }

  /**
   * Get extract encryption stats by state.
   *
   * @param siteId Site ID
   * @return {@link Map<String, Integer>} - map with state as key and number of workbooks with that encryption state as value
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public Map<String, Integer> getExtractEncryptionStats(int siteId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_120, this, this, Conversions.intObject(siteId));
        return (Map<String, Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure427(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

  /**
   * Marks the workbook extracts of a site with pending extract encryption state for enforced encryption
   *
   * @param siteId site id
   * @return number of extracts whose extract encryption state was set to pending
   */
  @Transactional( propagation = Propagation.MANDATORY )
  @Override
  public int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_122, this, this, Conversions.intObject(siteId));
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure435(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648)));
    }

  /**
   * Update the repository (SOS) Id, revision and space usage of a workbook and of its current thumbnail and email tasks
   * @param workbookId Workbook id
   * @param repoExtractId Workbook repository extract Id
   * @param revision  Workbook extract revision
   * @param firstPublishedAt Workbook extract first published date
   * @param spaceUsed Space Used
   */
  @Transactional( rollbackFor = Exception.class, noRollbackFor = IllegalStateException.class, propagation = Propagation.REQUIRED )
  public void saveRepoExtractId(final Integer workbookId,
                                final String repoExtractId,
                                final String revision,
                                final Date firstPublishedAt,
                                final Long spaceUsed) {
        JoinPoint point = Factory.makeJP(ajc$tjp_123, this, this, new Object[] {workbookId, repoExtractId, revision, firstPublishedAt, spaceUsed});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure439(new Object[] {this, workbookId, repoExtractId, revision, firstPublishedAt, spaceUsed, point}).linkClosureAndJoinPoint(69648));
    }

  /**
   * Returns a list of all workbooks with at least one unencrypted extract for given site id
   *
   * @param siteId site id
   * @return list of {@link IWorkbook}
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  public List<IWorkbook> findWorkbooksWithUnencryptedExtracts(int siteId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_124, this, this, Conversions.intObject(siteId));
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure443(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

  /**
   * Returns a list of all workbooks - name and id - whose extract encryption state matches the state requested
   *
   * @param siteId                   site id
   * @param extractEncryptionState   extract encryption state
   * @return list of {@link IWorkbook}
   */
  @Transactional( readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED )
  @Override
  public List<IWorkbook> findWorkbooksByExtractEncryptionState(int siteId, ExtractEncryptionState extractEncryptionState) {
        JoinPoint point = Factory.makeJP(ajc$tjp_125, this, this, new Object[] {Conversions.intObject(siteId), extractEncryptionState});
        return (List<IWorkbook>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure447(new Object[] {this, Conversions.intObject(siteId), extractEncryptionState, point}).linkClosureAndJoinPoint(69648));
    }

  /**
   * Marks the workbook extracts of a site with pending extract encryption state for disabled encryption
   *
   * @param siteId site id
   * @return number of extracts whose extract encryption state was set to pending
   */
  @Transactional( propagation = Propagation.MANDATORY )
  @Override
  public int setPendingExtractEncryptionStateForDisabledEncryption(int siteId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_126, this, this, Conversions.intObject(siteId));
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure451(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648)));
    }

  /**
   * Marks the extracts of encrypted workbooks of a site with pending extract encryption state for rekeying
   *
   * @param siteId site id
   * @return list of updated extracts' ids
   */
  @Transactional( propagation = Propagation.MANDATORY )
  @Override
  public List<Integer> setPendingRekeyEncryptionStateForEncryptedWbExtracts(int siteId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_127, this, this, Conversions.intObject(siteId));
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new WorkbookService$AjcClosure455(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }



    /**
     * Forwards to the target's public method with the same arguments.
     */
    static final void setWorkbookExtractCreationPending_aroundBody472(WorkbookService caller, WorkbookService target,
        int workbookId, boolean extractCreationPending, JoinPoint joinPoint)
    {
        target.setWorkbookExtractCreationPending(workbookId, extractCreationPending);
    }



    /**
     * Forwards to the target's public method, which puts the body above inside a transaction.
     */
    static final void setExtractCreationPendingAndUpdateSolr_aroundBody480(WorkbookService caller,
        WorkbookService target, int workbookId, Map dsIdNames, boolean extractCreationPending, JoinPoint joinPoint)
    {
        target.setExtractCreationPendingAndUpdateSolr(workbookId, dsIdNames, extractCreationPending);
    }



    /**
     * Forwards to the target's public getWorkbook with the same user and ID.
     */
    static final IWorkbook getWorkbook_aroundBody478(WorkbookService caller, WorkbookService target,
        IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint joinPoint)
    {
        return target.getWorkbook(authenticatedUser, workbookId);
    }



    // Body of the tracked getWorkbookByLuid call made from findWorkbookByContainerParamsAndName
    static final IWorkbook getWorkbookByLuid_aroundBody220(WorkbookService self, WorkbookService target,
            IAuthenticatedUser user, String workbookLuid, JoinPoint joinPoint) {
        // self and target are the same instance here, since both slots are filled with it.
        return target.getWorkbookByLuid(user, workbookLuid);
    }

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        final Factory factory = new Factory("WorkbookService.java", WorkbookService.class);
        ajc$tjp_196 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllWorkbooksCount", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser", "user", "", "int"), 4144);
        ajc$tjp_197 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "workbooksUseLiveDatasources", "com.elverel.domain.content.workbooks.WorkbookService", "java.util.List", "workbookIds", "", "boolean"), 4150);
        ajc$tjp_198 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "countPrivateWorkbookByParentId", "com.elverel.domain.content.workbooks.WorkbookService", "int", "parentWorkbookId", "", "long"), 4162);
        ajc$tjp_199 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findWorkbooksByDataServerConnectionDBName", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:dbName", "", "java.util.List"), 4174);
        ajc$tjp_200 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookIdsByLuids", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:luids", "", "java.util.List"), 4224);
        ajc$tjp_201 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookCountsForDatasourceIds", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:datasourceIds", "", "java.util.Map"), 4296);
        ajc$tjp_202 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExistingWorkbookIds", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "authenticatedUser:workbookIds", "", "java.util.List"), 4304);
        ajc$tjp_203 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectedWorkbookIdsForDatasourceIds", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer", "authenticatedUser:datasourceId", "", "java.util.List"), 4313);
        ajc$tjp_204 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectedWorkbookOwnersCount", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "int"), 4323);
        ajc$tjp_205 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNumberOfUniqueOwnerIds", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser", "authenticatedUser", "", "int"), 4330);
        ajc$tjp_206 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUniqueOwnerIds", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:start:count", "", "java.util.List"), 4336);
        ajc$tjp_207 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTotalNumberOfWorkbooksByOwnerIdWithRestrictions", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.List:java.util.List:java.util.Date", "authenticatedUser:ownerId:excludedRepoUrls:includedRepoUrls:hideNewWorkbooksAfter", "", "int"), 4344);
        ajc$tjp_208 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTotalUsedStorage", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "currentUser:userId", "", "long"), 4357);
        ajc$tjp_209 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTotalStorageUsed", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Set", "authenticatedUser:siteIds", "", "java.util.Map"), 4363);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "canPerformAction", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int", "user:actions:workbookId", "", "boolean"), 1034);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "void"), 1045);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteWorkbookInternal", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "serviceProcessUser:workbookId", "", "void"), 1107);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteView", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:viewId", "", "void"), 1263);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setWorkbookDescription", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:workbookId:description", "", "void"), 1379);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setWorkbookName", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:id:newName", "", "void"), 1480);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setViewName", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "authenticatedUser:viewId:name", "", "void"), 1612);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setWorkbookOwner", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:workbookId:ownerId", "", "void"), 1715);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferWorkbooksAndViewsOwnership", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:oldUserId:newUserId", "", "void"), 6804);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookWithSystemUser", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:workbookId", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2379);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByNameAndProjectId", "com.elverel.domain.content.workbooks.WorkbookService", "java.lang.String:java.lang.Integer:int", "workbookName:projectId:siteId", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2429);
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.workbooks.WorkbookService", "java.util.Collection", "workbookIds", "", "java.util.Collection"), 2436);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:workbookId", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2470);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIdAllSites", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:workbookId", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2479);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooks", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "authenticatedUser:siteId:startIndex:maxPageSize", "", "java.util.List"), 2498);
        ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooksAcrossSites", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "user:pagingParams", "", "java.util.List"), 2546);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooksForInternalOperation", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:startId:maxItems", "", "java.util.List"), 2585);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findWorkbookByContainerParamsAndName", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:java.lang.String", "user:containerParams:workbookName", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2633);
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookSubsetWithRestrictions", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int:int:java.util.List:java.util.List:java.util.Date", "authenticatedUser:ownerId:startIndex:maxItems:excludedRepoUrls:includedRepoUrls:hideNewWorkbooksAfter", "", "java.util.List"), 2693);
        ajc$tjp_66 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooksForUserWithCapability", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.user.IUser:com.elverel.domain.authorization.Cap:com.elverel.domain.PagingParams", "authenticatedUser:user:capability:pagingParams", "", "com.elverel.domain.PageOfItems"), 2768);
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooksOwnedByUser", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "authenticatedUser:pagingParams", "", "com.elverel.domain.PageOfItems"), 2873);
        ajc$tjp_68 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findAllWithDataServerConnections", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser", "user", "", "java.util.List"), 2924);
        ajc$tjp_70 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "recordDownloadWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:boolean:com.elverel.domain.content.workbooks.entity.Workbook:java.io.File:com.elverel.domain.content.workbooks.IWorkbook", "user:recordUsage:workbookEntity:workbookFile:workbook", "", "void"), 3031);
        ajc$tjp_71 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isEditWorkbookForDataserverOrWdcConnections", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.content.workbooks.entity.Workbook", "workbookEntity", "", "boolean"), 4699);
        ajc$tjp_72 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getViewsForWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.content.workbooks.entity.Workbook", "workbook", "", "java.util.List"), 4039);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDisplayTabs", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:boolean", "user:workbookId:displayTabs", "", "void"), 3344);
        ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateWorkbookTransactional", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Integer:boolean:java.lang.String:java.lang.Integer", "user:id:ownerId:projectId:displayTabs:newName:thumbnailsUserId", "", "void"), 3391);
        ajc$tjp_75 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Integer:boolean:java.lang.String:java.lang.Integer", "user:id:ownerId:projectId:displayTabs:newName:thumbnailsUserId", "", "com.elverel.domain.content.workbooks.IWorkbook"), 3364);
        ajc$tjp_76 = factory.makeSJP("method-call", factory.makeMethodSig("1", "moveWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Integer:java.lang.String", "user:workbookId:projectIdTo:workbookName", "", "void"), 1773);
        ajc$tjp_77 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDisplayTabs", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:boolean", "user:workbookId:displayTabs", "", "void"), 3344);
        ajc$tjp_78 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setWorkbookName", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:id:newName", "", "void"), 1480);
        ajc$tjp_79 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setWorkbookOwner", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:workbookId:ownerId", "", "void"), 1715);
        ajc$tjp_80 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateWorkbookTransactional", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Integer:boolean:java.lang.String:java.lang.Integer", "user:id:ownerId:projectId:displayTabs:newName:thumbnailsUserId", "", "void"), 3391);
        ajc$tjp_81 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "obtainLockAndUpdateWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.IWorkbook", "user:workbook", "", "com.elverel.domain.content.workbooks.IWorkbook"), 3503);
        ajc$tjp_119 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractTasksForWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.FilterParams:java.util.List:com.elverel.domain.PagingParams", "user:workbookId:filterParams:sortOrderClauses:pagingParams", "", "com.elverel.domain.PageOfItems"), 4878);
        ajc$tjp_120 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionStats", "com.elverel.domain.content.workbooks.WorkbookService", "int", "siteId", "", "java.util.Map"), 6813);
        ajc$tjp_121 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionState", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "serviceUser:workbookId", "", "com.elverel.domain.content.extracts.ExtractEncryptionState"), 4885);
        ajc$tjp_122 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForEnforcedEncryption", "com.elverel.domain.content.workbooks.WorkbookService", "int", "siteId", "", "int"), 6825);
        ajc$tjp_123 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveRepoExtractId", "com.elverel.domain.content.workbooks.WorkbookService", "java.lang.Integer:java.lang.String:java.lang.String:java.util.Date:java.lang.Long", "workbookId:repoExtractId:revision:firstPublishedAt:spaceUsed", "", "void"), 6838);
        ajc$tjp_124 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findWorkbooksWithUnencryptedExtracts", "com.elverel.domain.content.workbooks.WorkbookService", "int", "siteId", "", "java.util.List"), 6856);
        ajc$tjp_125 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findWorkbooksByExtractEncryptionState", "com.elverel.domain.content.workbooks.WorkbookService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:extractEncryptionState", "", "java.util.List"), 6868);
        ajc$tjp_126 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForDisabledEncryption", "com.elverel.domain.content.workbooks.WorkbookService", "int", "siteId", "", "int"), 6882);
        ajc$tjp_127 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingRekeyEncryptionStateForEncryptedWbExtracts", "com.elverel.domain.content.workbooks.WorkbookService", "int", "siteId", "", "java.util.List"), 6895);
        ajc$tjp_128 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateOnSite", "com.elverel.domain.content.workbooks.WorkbookService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:state", "", "int"), 4929);
        ajc$tjp_129 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateForWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "workbookId:state", "", "boolean"), 4972);
        ajc$tjp_130 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findSubsetOfWorkbooksWithPendingEncryptionState", "com.elverel.domain.content.workbooks.WorkbookService", "int:int:java.util.List", "n:offsetId:excluding", "", "java.util.List"), 4982);
        ajc$tjp_131 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setWorkbookExtractCreationPending", "com.elverel.domain.content.workbooks.WorkbookService", "int:boolean", "workbookId:extractCreationPending", "", "void"), 5017);
        ajc$tjp_132 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setWorkbookExtractCreationPending", "com.elverel.domain.content.workbooks.WorkbookService", "int:boolean", "workbookId:extractCreationPending", "", "void"), 5017);
        ajc$tjp_133 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setExtractCreationPendingAndUpdateSolr", "com.elverel.domain.content.workbooks.WorkbookService", "int:java.util.Map:boolean", "workbookId:dsIdNames:extractCreationPending", "", "void"), 5028);
        ajc$tjp_134 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:workbookId", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2305);
        ajc$tjp_135 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setExtractCreationPendingAndUpdateSolr", "com.elverel.domain.content.workbooks.WorkbookService", "int:java.util.Map:boolean", "workbookId:dsIdNames:extractCreationPending", "", "void"), 5028);
        ajc$tjp_136 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelExtractCreationJob", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "void"), 5085);
        ajc$tjp_137 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteSheetImagesByUser", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:userId", "", "void"), 5159);
        ajc$tjp_138 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validateSiteWorkbooks", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:siteId:repairInvalidResource", "", "java.lang.String"), 5225);
        ajc$tjp_141 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "replaceDataIdWithReducedDataId", "com.elverel.domain.content.workbooks.WorkbookService", "java.lang.Integer", "workbookId", "", "void"), 5420);
        ajc$tjp_142 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "replaceReducedDataIdWithDataId", "com.elverel.domain.content.workbooks.WorkbookService", "java.lang.Integer", "workbookId", "", "void"), 5456);
        ajc$tjp_146 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCustomizedView", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:customizedViewId", "", "com.elverel.domain.content.customizedviews.ICustomizedView"), 5641);
        ajc$tjp_147 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCustomizedViewsForWorkbookByCreatorAndName", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.String", "user:creatorId:workbookId:name", "", "java.util.List"), 5692);
        ajc$tjp_148 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookByLuid", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2365);
        ajc$tjp_149 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isUserOwnerOfAnyWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:userId", "", "boolean"), 6794);
        ajc$tjp_150 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "verifyUserCanManageVersions", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "void"), 958);
        ajc$tjp_151 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookActions", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.Map"), 1027);
        ajc$tjp_152 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "moveWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Integer:java.lang.String", "user:workbookId:projectIdTo:workbookName", "", "void"), 1773);
        ajc$tjp_153 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooksForProject", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:int:int", "requestingUser:projectId:startId:maxItems", "", "java.util.List"), 1801);
        ajc$tjp_154 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooksInProjectsCount", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "authenticatedUser:ids", "", "int"), 1822);
        ajc$tjp_155 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addWorkbookTags", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:id:tags", "", "void"), 1836);
        ajc$tjp_156 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeWorkbookTags", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:id:tags", "", "void"), 1847);
        ajc$tjp_157 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addViewTags", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:id:tags", "", "void"), 1858);
        ajc$tjp_158 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeViewTags", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:id:tags", "", "void"), 1869);
        ajc$tjp_159 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookThumbnail", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.String", "user:id:etag", "", "com.elverel.domain.ImageData"), 1897);
        ajc$tjp_160 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getViewThumbnail", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String", "principal:workbookRepositoryUrl:sheetId", "", "com.elverel.domain.ImageData"), 1937);
        ajc$tjp_161 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteUserThumbnailAssociationWithWorkbooks", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:userId", "", "void"), 2160);
        ajc$tjp_162 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteGroupThumbnailAssociationWithWorkbooks", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:groupId", "", "void"), 2170);
        ajc$tjp_163 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "persistThumbnailsToViewTransaction", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.content.views.IView:java.lang.String:java.lang.Integer", "view:thumbnailId:workbookId", "", "void"), 2180);
        ajc$tjp_164 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "eagerLoadWorkbookForThumbnailRefresh", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "authUser:workbookRepositoryUrl", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2187);
        ajc$tjp_165 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeWorkbookVersionContent", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:workbookId:versionNumber", "", "void"), 6249);
        ajc$tjp_166 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookVersionFile", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Integer:boolean:java.lang.String", "user:workbookUrl:versionNumber:fullOrLatestWithExtract:requestURL", "", "com.elverel.domain.FileData"), 6259);
        ajc$tjp_167 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNonOrphanedVersionKeys", "com.elverel.domain.content.workbooks.WorkbookService", "", "", "", "java.util.List"), 2294);
        ajc$tjp_168 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.lang.String", "user:projectId:workbookName", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2348);
        ajc$tjp_169 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooksForIds", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:workbookIds", "", "java.util.Collection"), 2355);
        ajc$tjp_170 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookByLuid", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2365);
        ajc$tjp_171 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:boolean:boolean", "user:repositoryUrl:name:shareDescription:encodeSheetname:encodeView:isTabbed:showToolbar", "", "void"), 3520);
        ajc$tjp_172 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateWorkbookWithExtractParams", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.content.extracts.ExtractParams", "workbookInput:extractParams", "", "void"), 3539);
        ajc$tjp_173 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateWorkbookWithReducedData", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.content.workbooks.IWorkbook:long:java.lang.String:java.util.Date", "workbookInput:size:reducedDataId:updatedAt", "", "void"), 3545);
        ajc$tjp_174 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setWorkbookUpdatedAt", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Date", "user:workbookId:updatedAt", "", "void"), 3552);
        ajc$tjp_175 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDefaultView", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "com.elverel.domain.content.views.IView"), 3599);
        ajc$tjp_176 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDefaultViewWithSystemUser", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "com.elverel.domain.content.views.IView"), 3676);
        ajc$tjp_177 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getViewsForWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.content.workbooks.entity.Workbook", "workbook", "", "java.util.List"), 4039);
        ajc$tjp_178 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookIdsForInternalOperation", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:minId:maxCount", "", "java.util.List"), 4116);
        ajc$tjp_179 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookIdsOwnedByUserIdsForIndexing", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:userIds:minId:maxCount", "", "java.util.List"), 4123);
        ajc$tjp_180 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTotalVizCount", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "currentUser:ownerIdToDisplay", "", "int"), 4420);
        ajc$tjp_181 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookIdsBySite", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "serviceUser:siteId", "", "java.util.List"), 4426);
        ajc$tjp_182 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionsForWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:workbookId", "", "java.util.List"), 4522);
        ajc$tjp_183 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getEffectiveDataConnectionsForWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "org.apache.commons.lang3.tuple.Pair"), 4531);
        ajc$tjp_184 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionForWorkbookByConnectionLuid", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:workbookId:dataConnectionLuid", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 4538);
        ajc$tjp_185 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionIdsForWorkbookIndexing", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "serviceProcessUser:workbookIds:firstResult:maxResults", "", "java.util.List"), 4546);
        ajc$tjp_186 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "nonSqlProxyConnectionsNeedAuth", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.util.Collection", "currentUser:siteId:workbookId:nonSqlProxyConnInfoList", "", "boolean"), 4624);
        ajc$tjp_187 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isEditWorkbookForDataserverOrWdcConnections", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.content.workbooks.entity.Workbook", "workbookEntity", "", "boolean"), 4699);
        ajc$tjp_188 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isExtractOperationAllowed", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.backgroundjobs.ITask$TaskType", "user:workbookId:type", "", "boolean"), 4807);
        ajc$tjp_189 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "canServerRefreshExtract", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "boolean"), 4866);
        ajc$tjp_190 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAutoRefreshExtractTasksCountForWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "int"), 4872);
        ajc$tjp_191 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:workbookId:siteId", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2326);
        ajc$tjp_192 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:workbookUrl", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2333);
        ajc$tjp_193 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbook", "com.elverel.domain.content.workbooks.WorkbookService", "int:java.lang.String", "siteId:url", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2341);
        ajc$tjp_194 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookWithSystemUser", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "authenticatedUser:repositoryUrl", "", "com.elverel.domain.content.workbooks.IWorkbook"), 2372);
        ajc$tjp_195 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbooksForProject", "com.elverel.domain.content.workbooks.WorkbookService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:java.util.List", "user:projectId:capabilities", "", "java.util.List"), 1785);
    }



    /**
     * Checks every action against one workbook and returns true only if all pass. A missing
     * workbook gives false rather than an exception. An empty action collection gives true as long
     * as the workbook exists. A null user or null actions throws before any lookup.
     */
    static final boolean canPerformAction_aroundBody30(
                                             WorkbookService service,
                                             IAuthenticatedUser user,
                                             Collection actions,
                                             int workbookId,
                                             JoinPoint point) {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(actions);

        // This lookup is by id alone and is not limited to the caller's site.
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
            (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId);
        if (workbook == null) {
            return false;
        }

        // Stops at the first action that is denied, so later actions in the collection are never
        // checked.
        for (ContentAction ca : (Collection<ContentAction>) actions) {
            if (!service.m_workbookActionsPermissionsHelper.canPerformAction(ca, user, workbook)) {
                return false;
            }
        }
        return true;
    }



    // Runs canPerformAction_aroundBody30 inside the transaction aspect.
    static final boolean canPerformAction_aroundBody32(
                                             WorkbookService service,
                                             IAuthenticatedUser user,
                                             Collection actions,
                                             int workbookId,
                                             JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Slots hold the body's parameters in declaration order. The int is boxed because the
        // array holds objects.
        Object[] args = new Object[5];
        args[0] = service;
        args[1] = user;
        args[2] = actions;
        args[3] = Conversions.intObject(workbookId);
        args[4] = point;
        // The around advice returns an Object, which is unboxed back to the body's boolean result.
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure31(args), ajc$tjp_12));
    }



    /**
     * Deletes a workbook without checking the caller's delete permissions on the content.
     * Only a service process user may do this.
     */
    static final void deleteWorkbookInternal_aroundBody38(
        WorkbookService service,
        IAuthenticatedUser serviceProcessUser,
        int workbookId,
        JoinPoint point) {

        // This check runs before any lookup, so a caller who is not a service process user learns
        // nothing about whether the workbook exists.
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.
                CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can delete a workbook internally");
        }

        // Unlike the user-facing delete, this lookup is not limited to a site, and no audit entry
        // is written here.
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
            service.getValidWorkbookEntityById(workbookId);
        service.deleteWorkbook(workbook, false);
    }



    // Runs deleteWorkbookInternal_aroundBody38 inside the transaction aspect.
    static final void deleteWorkbookInternal_aroundBody40(
        WorkbookService service,
        IAuthenticatedUser serviceProcessUser,
        int workbookId,
        JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = serviceProcessUser;
        args[2] = Conversions.intObject(workbookId);
        args[3] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new WorkbookService$AjcClosure39(args), ajc$tjp_14);
    }



    /**
     * Returns null both when nothing matches and when the match belongs to another site.
     */
    static final IWorkbook findByNameAndProjectId_aroundBody192(WorkbookService self, String workbookName,
            Integer projectId, int siteId, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook entity = (com.elverel.domain.content.workbooks.entity.Workbook) self.m_workbookDao.findByProjectIdAndName(projectId, workbookName);
        // findByProjectIdAndName is not limited to a site, so a match on another site is reported
        // as null, the same as no match.
        if (entity != null && entity.getSiteId().intValue() == siteId) {
            return new com.elverel.domain.content.workbooks.Workbook(entity, self.getWorkbookTags(entity));
        } else {
            return null;
        }
    }



    // Runs findByNameAndProjectId's body inside the transaction aspect
    static final IWorkbook findByNameAndProjectId_aroundBody194(WorkbookService self, String workbookName,
            Integer projectId, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Same slot layout as above: self, the three parameters, then the join point.
        Object[] args = new Object[5];
        args[0] = self;
        args[1] = workbookName;
        args[2] = projectId;
        args[3] = Conversions.intObject(siteId);
        args[4] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure193(args), ajc$tjp_56);
    }



    /**
     * Returns null when the id is not on the caller's site.
     */
    static final IWorkbook findById_aroundBody200(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int workbookId, JoinPoint joinPoint) {
        // The read check runs before the lookup, so it is applied even when no workbook has this
        // id.
        self.validateUserCapabilityOnResource(authenticatedUser, workbookId, Cap.read);
        // The lookup is limited to the caller's site, so an id from another site returns null once
        // the read check has passed.
        com.elverel.domain.content.workbooks.entity.Workbook entity = self.m_workbookDao.findBySiteIdAndId(authenticatedUser.getSiteId(), workbookId);
        return entity == null ? null : new com.elverel.domain.content.workbooks.Workbook(entity, self.getWorkbookTags(entity));
    }



    // Runs findById's body inside the transaction aspect
    static final IWorkbook findById_aroundBody202(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = Conversions.intObject(workbookId);
        args[3] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure201(args), ajc$tjp_58);
    }



    /**
     * Can return a workbook from any site that passes the read check.
     */
    static final IWorkbook findByIdAllSites_aroundBody204(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int workbookId, JoinPoint joinPoint) {
        self.validateUserCapabilityOnResource(authenticatedUser, workbookId, Cap.read);
        // Unlike findById, the lookup has no site filter; the read check above is the only guard.
        com.elverel.domain.content.workbooks.entity.Workbook entity = (com.elverel.domain.content.workbooks.entity.Workbook) self.m_workbookDao.findById(workbookId);
        IWorkbook workbook = entity == null ? null : new com.elverel.domain.content.workbooks.Workbook(entity, self.getWorkbookTags(entity));
        return workbook;
    }



    // Runs findByIdAllSites' body inside the transaction aspect
    static final IWorkbook findByIdAllSites_aroundBody206(WorkbookService self, IAuthenticatedUser authenticatedUser,
            int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = authenticatedUser;
        args[2] = Conversions.intObject(workbookId);
        args[3] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure205(args), ajc$tjp_59);
    }



    static final boolean unsetPendingExtractEncryptionStateForWorkbook_aroundBody460(WorkbookService service,
        int workbookId, ExtractEncryptionState newState, JoinPoint joinPoint)
    {
        // Indexing is scheduled only when the DAO reports a change, and it uses UPDATE rather than
        // UPDATE_CHILDREN because only this single workbook is affected.
        boolean modifiedWorkbookEncryptionState = service.m_workbookDao.unsetPendingExtractEncryptionStateForWorkbook(workbookId, newState);

        if (modifiedWorkbookEncryptionState)
        {
            service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                IPendingSearchUpdate.IndexOperation.UPDATE, workbookId);
        }

        return modifiedWorkbookEncryptionState;
    }



    static final boolean unsetPendingExtractEncryptionStateForWorkbook_aroundBody462(WorkbookService service, int workbookId,
        ExtractEncryptionState newState, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = Conversions.intObject(workbookId);
        args[2] = newState;
        args[3] = joinPoint;
        // The aspect's Object result is unboxed to the boolean that the body returned.
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure461(args), ajc$tjp_129));
    }



    static final void setWorkbookExtractCreationPending_aroundBody468(WorkbookService service, int workbookId,
        boolean extractCreationPending, JoinPoint joinPoint)
    {
        com.elverel.domain.content.workbooks.entity.Workbook wb = service.getValidWorkbookEntityById(workbookId);
        // The entity stores the flag as an int: 1 for true, 0 for false.
        wb.setExtractCreationPending(extractCreationPending ? 1 : 0);
        service.m_workbookDao.persist(wb);
    }



    /**
     * Transaction wrapper for setting the pending flag. Reading, setting and persisting the
     * workbook all happen in one transaction.
     */
    static final void setWorkbookExtractCreationPending_aroundBody470(WorkbookService service, int workbookId,
        boolean extractCreationPending, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = Conversions.intObject(workbookId);
        args[2] = Conversions.booleanObject(extractCreationPending);
        args[3] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure469(args), ajc$tjp_131);
    }



    /**
     * Checks every workbook on the site, repairing them when repairInvalidResource is true, and
     * returns all per-workbook logs joined in page order. Only system administrators may call it.
     */
    static final String validateSiteWorkbooks_aroundBody490(WorkbookService service, IAuthenticatedUser user, int siteId,
            boolean repairInvalidResource, JoinPoint joinPoint) {
        if(!user.isSystemAdmin()) {
            String message = "User " + user.getUserId() + " is not a system admin.";
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message);
        }
        StringBuilder validationLog = new StringBuilder();
        // The page size caps how many workbooks are held in memory at once, not the total
        // validated.
        final int maxWorkbooksToValidate = 100;
        List<com.elverel.domain.content.workbooks.entity.Workbook> workbooksToValidate = service.m_workbookDao.findBySitePaged(
                siteId,
                0,
                maxWorkbooksToValidate
        );
        // The loop stops only when a page comes back empty. A site with no workbooks returns an
        // empty string.
        while (workbooksToValidate.size() > 0) {
            for (com.elverel.domain.content.workbooks.entity.Workbook workbookToValidate : workbooksToValidate) {
                String workbookValidationLog = service.validateResource(user, workbookToValidate.getId().intValue(), repairInvalidResource);
                validationLog.append(workbookValidationLog);
            }
            // The next page is requested with the id of the last workbook in the current page, not
            // a running count. With a page size of 100, the page after one ending at id 512 is
            // requested with 512.
            workbooksToValidate = service.m_workbookDao.findBySitePaged(
                    siteId,
                    workbooksToValidate.get(workbooksToValidate.size() - 1).getId(),
                    maxWorkbooksToValidate
            );
        }
        return validationLog.toString();
    }



    static final String validateSiteWorkbooks_aroundBody492(WorkbookService service, IAuthenticatedUser user, int siteId,
            boolean repairInvalidResource, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[] {
                service, user, Conversions.intObject(siteId), Conversions.booleanObject(repairInvalidResource), joinPoint };
        return (String) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service,
                new WorkbookService$AjcClosure491(closureArgs),
                ajc$tjp_138);
    }



    static final boolean isUserOwnerOfAnyWorkbook_aroundBody10(WorkbookService service, final IAuthenticatedUser authUser, final int userId, JoinPoint joinPoint) {
        return service.isUserOwnerOfAnyWorkbookImpl( authUser, userId );
    }

    static final boolean isUserOwnerOfAnyWorkbook_aroundBody12(WorkbookService self, IAuthenticatedUser authUser, int userId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure11(new Object[] {self, authUser, Conversions.intObject(userId), joinPoint}), ajc$tjp_149));
    }



    static final void verifyUserCanManageVersions_aroundBody22(WorkbookService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = service.m_workbookDao.findById(user.getSiteId(), workbookId);
        if (workbook == null) {
            throw new WorkbookNotFoundException(user.getSiteId(), workbookId);
        }
        service.verifyUserCanManageVersions(user, workbook);
    }

    static final void verifyUserCanManageVersions_aroundBody24(WorkbookService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure23(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_150);
    }



    static final Map<ContentAction, Boolean> getWorkbookActions_aroundBody26(WorkbookService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = service.m_workbookDao.findById(user.getSiteId(), workbookId);
        if (workbook == null)
        {
            throw new WorkbookNotFoundException(user.getSiteId(), workbookId);
        }
        return service.m_workbookActionsPermissionsHelper.getActionsMap(user, workbook);
    }

    static final Map<ContentAction, Boolean> getWorkbookActions_aroundBody28(WorkbookService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Map<ContentAction, Boolean>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure27(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_151);
    }



    static final void moveWorkbook_aroundBody66(WorkbookService service, IAuthenticatedUser user, int workbookId, Integer projectIdTo, String workbookName, JoinPoint joinPoint) {
        // Moves a workbook to another project and optionally renames it. A blank name keeps the
        // current name.
        int siteId = user.getSiteId();

        final IAuthenticatedUser spUser = service.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // The destination is looked up as the service process user, so a missing project is
        // reported as not found regardless of what the caller can see. The caller's write access
        // is checked separately below.
        final IProject destProject = service.m_projectService.getProject(spUser, projectIdTo);
        if (destProject == null)
        {
            throw new NotFoundException(
                WorkbookErrorCode.WORKBOOK_DESTINATION_PROJECT_NOT_FOUND,
                String.format("The project %s could not be found.", projectIdTo));
        }
        final Workbook workbookEntity = service.getValidWorkbookEntityByIdAndSiteId(workbookId, siteId);
        final IWorkbook workbook = new com.elverel.domain.content.workbooks.Workbook(workbookEntity);

        // Ensure the source project exists
        final IProject srcProject = service.m_projectService.getParentProjectForContentItem(spUser, workbook);
        // With no source project the call returns without changing anything and without raising an
        // error.
        if (srcProject == null)
        {
            service.LOGGER.debug("Couldn't find source project.");
            return;
        }

        // The same project with no new name is a no-op. The same project with a new name goes on
        // as a rename, still subject to the permission and name checks.
        if (srcProject.getId() == projectIdTo && StringUtils.isBlank(workbookName))
        {
            service.LOGGER.debug("current workbook project is the target project and name is not changing- no move necessary");
            return;
        }

        // Both checks must pass: write on the destination project, and the change-project action
        // on the workbook itself.
        if (!service.m_authorizationService.userHasCapabilityForContent(
            user.getUserId(), AuthorizableType.PROJECT, destProject.getId(), Cap.write))
        {
            throw new MoveResourceNoProjectPermissionsException(
                WorkbookErrorCode.WORKBOOK_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT,
                "User " + user.getName() + " does not have 'write' permissions for project " + destProject.getId());
        }

        // Do we have permission to change the workbook's project
        if (!service.m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, user, workbookEntity))
        {
            throw new MoveResourceNoResourcePermissionsException(
                WorkbookErrorCode.WORKBOOK_MOVE_INSUFFICIENT_PERMISSIONS_ON_WORKBOOK,
                "User " + user.getName() + " does not have permissions to change the project for workbook " + workbookId);
        }

        // Figure out what the final name for the workbook is, be it one supplied with the move or the one already on the workbook.
        workbookName = StringUtils.isBlank(workbookName) ? workbookEntity.getName() : workbookName;

        // Check for unique-name violation
        Workbook existingWorkbook = service.m_workbookDao.findByProjectIdAndName(projectIdTo, workbookName);
        // A match is ignored when it is this workbook, so keeping its own name in its current
        // project does not count as a clash.
        if (existingWorkbook != null && existingWorkbook.getId() != workbookId)
        {
            throw new ResourceWithNameExistsException(
                WorkbookErrorCode.WORKBOOK_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT,
                String.format("Workbook '%s' already exists in project '%s'", workbookName, destProject.getName()));
        }

        // Change project
        workbookEntity.setProjectId(projectIdTo);

        // If dest project is not controlled but src project is, we need to make sure
        // user permissions for this workbook get wiped so we fully inherit the new project permissions.
        boolean shouldWipePerms = srcProject.isControlledPermissionsEnabled() &&
            !destProject.isControlledPermissionsEnabled();

        // Only a move from a controlled-permissions project to an uncontrolled one resets
        // permissions to defaults. Every other combination keeps the existing rules.
        if (shouldWipePerms)
        {
            service.m_authorizationService.setDefaultPermissions(spUser, siteId, AuthorizableType.WORKBOOK, workbookEntity.getId());

            // Views get their own reset only when the workbook does not display tabs. With tabs
            // shown, only the workbook's permissions are reset.
            if (!workbookEntity.getDisplayTabs())
            {
            final List<View> views = workbookEntity.getViews();
            for (View view : views)
                {
                    service.m_authorizationService.setDefaultPermissions(spUser, siteId, AuthorizableType.VIEW, view.getId());
                }
            }
        }

        // Runs on every move, whether or not permissions were reset above.
        service.m_authorizationService.updatePermissionSetCache(spUser, siteId, AuthorizableType.WORKBOOK, workbookId);

        // Scheduled with UPDATE_CHILDREN, unlike the plain UPDATE used by the tag operations
        // below.
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
            SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);

        service.m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.WORKBOOK.name(), workbookId);

        service.LOGGER.info("Moving workbook '" + workbookId + "' from '" + srcProject.getName() + "' to '" + destProject.getName() + "'.");

        // Audit the move
        service.m_auditService.auditMoveWorkbook(
            user.getUserId(), new com.elverel.domain.content.workbooks.Workbook(workbookEntity), srcProject.getId(), destProject.getId());

        // Publish the workbook update event
        IWorkbookChangeMetadata changeMetadata = new WorkbookChangeMetadata.WorkbookChangeMetadataBuilder()
                        .setChangeEventType(WorkbookLifeCycleEventType.Update)
                        .setWorkbook(new com.elverel.domain.content.workbooks.Workbook(workbookEntity))
                        .setUser(spUser)
                        .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(spUser))
                        .setChangeDateTime(workbookEntity.getUpdatedAt())
                        .setWorkbookUsageEventType(ContentUsageEventType.MOVE)
                        .build();

        // The audit, observer event and notification all run after setProjectId, so the workbook
        // snapshots they build carry the destination project.
        service.notifyObservers(changeMetadata);

        // Derived permissions are flagged as affected on every move, whether or not a reset
        // happened.
        service.m_vizportalNotificationService.publish(
            Topic.WORKBOOK_DERIVED_PERMS_CHANGED,
            WorkbookEventParams.builder()
                .setWorkbookId(workbookId)
                .setSiteId(user.getSiteId())
                .setAffectsDerivedPermissions(true)
                .build());
    }

    static final void moveWorkbook_aroundBody68(WorkbookService self, IAuthenticatedUser user, int workbookId, Integer projectIdTo, String workbookName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure67(new Object[] {self, user, Conversions.intObject(workbookId), projectIdTo, workbookName, joinPoint}), ajc$tjp_152);
    }



    static final List<IWorkbook> getWorkbooksForProject_aroundBody74(WorkbookService service, IAuthenticatedUser requestingUser,
                                                  Integer projectId, int startId, int maxItems, JoinPoint joinPoint) {
        // Paged listing is restricted to system admins. It returns workbooks with no per-workbook
        // permission filtering.
        if (!requestingUser.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + requestingUser.getName() + " is not a system admin.");
        }

        List<Workbook> entities;
        entities = service.m_workbookDao.findByProjectPaged(projectId, startId, maxItems);

        return service.convertToIWorkbooks(entities);
    }

    static final List<IWorkbook> getWorkbooksForProject_aroundBody76(WorkbookService self, IAuthenticatedUser requestingUser, Integer projectId, int startId, int maxItems, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IWorkbook>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure75(new Object[] {self, requestingUser, projectId, Conversions.intObject(startId), Conversions.intObject(maxItems), joinPoint}), ajc$tjp_153);
    }



    static final int getWorkbooksInProjectsCount_aroundBody80(WorkbookService service, IAuthenticatedUser authenticatedUser, List<Integer> ids, JoinPoint joinPoint) {
        int hits = service.m_workbookDao.getCountByProjects( ids );
        return hits;
    }

    static final int getWorkbooksInProjectsCount_aroundBody82(WorkbookService self, IAuthenticatedUser authenticatedUser, List<Integer> ids, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure81(new Object[] {self, authenticatedUser, ids, joinPoint}), ajc$tjp_154));
    }



    static final void addWorkbookTags_aroundBody84(WorkbookService service, IAuthenticatedUser user, int id, Set<String> tags, JoinPoint joinPoint) {
        Workbook workbookEntity = service.getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());

        if (!service.m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, workbookEntity))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have sufficient permissions to add tags for workbook " + id);
        }
        // Tags go onto each of the workbook's views as VIEW content, not onto the workbook itself.
        // A workbook with no views gets no tags but is still reindexed.
        List<Integer> viewsToTag = workbookEntity.getViews().stream().map(View::getId).collect(Collectors.toList());

        service.m_tagService.addTagsForContents(user, viewsToTag, tags, ContentType.VIEW);

        // Make sure the user is a member of the site
        service.m_userService.ensureSiteMembership(user);

        // Add reindex task for the workbook
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, workbookEntity.getId());
    }

    static final void addWorkbookTags_aroundBody86(WorkbookService self, IAuthenticatedUser user, int id, Set<String> tags, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure85(new Object[] {self, user, Conversions.intObject(id), tags, joinPoint}), ajc$tjp_155);
    }



    static final void removeWorkbookTags_aroundBody88(WorkbookService service, IAuthenticatedUser user, int id, Set<String> tags, JoinPoint joinPoint) {
        Workbook workbookEntity = service.getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());

        if (!service.m_workbookActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, workbookEntity))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " does not have sufficient permissions to add tags for workbook " + id);
        }
        // Removal mirrors the add, taking tags off every view of the workbook. Unlike the add,
        // site membership is not ensured here.
        List<Integer> viewsToUntag = workbookEntity.getViews().stream().map(View::getId).collect(Collectors.toList());

        service.m_tagService.removeTagsForContents(user, viewsToUntag, tags, ContentType.VIEW);

        // Add reindex task for the workbook
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, workbookEntity.getId());
    }

    static final void removeWorkbookTags_aroundBody90(WorkbookService self, IAuthenticatedUser user, int id, Set<String> tags, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure89(new Object[] {self, user, Conversions.intObject(id), tags, joinPoint}), ajc$tjp_156);
    }



    static final void addViewTags_aroundBody92(WorkbookService service, IAuthenticatedUser user, int id, Set<String> tags, JoinPoint joinPoint) {
        View viewEntity = service.getViewEntityBySite(user.getSiteId(), id);

        if (!service.m_viewActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, viewEntity))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have sufficient permissions to add tags to this view");
        }
        // Tags only this view. Both the view and its parent workbook are reindexed below.
        service.m_tagService.addTagsForContent(user, id, tags, ContentType.VIEW);

        // Make sure the user is a member of the site
        service.m_userService.ensureSiteMembership(user);

        // Add reindex tasks for the view and its workbook
        IPendingItemsTracker tracker = service.m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(
                SearchIndexEntityType.VIEW, IPendingSearchUpdate.IndexOperation.UPDATE, id);
        tracker.scheduleForIndexing(
                SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, viewEntity.getWorkbookId());
    }

    static final void addViewTags_aroundBody94(WorkbookService self, IAuthenticatedUser user, int id, Set<String> tags, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure93(new Object[] {self, user, Conversions.intObject(id), tags, joinPoint}), ajc$tjp_157);
    }



    static final void removeViewTags_aroundBody96(WorkbookService service, IAuthenticatedUser user, int id, Set<String> tags, JoinPoint joinPoint) {
        View viewEntity = service.getViewEntityBySite(user.getSiteId(), id);

        if (!service.m_viewActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, viewEntity))
        {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have sufficient permissions to remove tags from this view");
        }
        // Untags only this view. Both the view and its parent workbook are reindexed below.
        service.m_tagService.removeTagsForContent(user, id, tags, ContentType.VIEW);

        // Add reindex tasks for the view and its workbook
        IPendingItemsTracker tracker = service.m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(
                SearchIndexEntityType.VIEW, IPendingSearchUpdate.IndexOperation.UPDATE, id);
        tracker.scheduleForIndexing(
                SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE, viewEntity.getWorkbookId());
    }

    static final void removeViewTags_aroundBody98(WorkbookService self, IAuthenticatedUser user, int id, Set<String> tags, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure97(new Object[] {self, user, Conversions.intObject(id), tags, joinPoint}), ajc$tjp_158);
    }



    static final ImageData getWorkbookThumbnail_aroundBody100(WorkbookService service, IAuthenticatedUser user, Integer id, String etag, JoinPoint joinPoint) {
        // The id is resolved within the caller's own site, and the preview is then looked up by
        // the workbook's repository URL.
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                service.getValidWorkbookEntityByIdAndSiteId(id, user.getSiteId());
        return service.getWorkbookPreviewImage(user, workbookEntity.getRepositoryUrl(), etag);
    }

    static final ImageData getWorkbookThumbnail_aroundBody102(WorkbookService self, IAuthenticatedUser user, Integer id, String etag, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (ImageData) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure101(new Object[] {self, user, id, etag, joinPoint}), ajc$tjp_159);
    }



    static final ImageData getViewThumbnail_aroundBody104(WorkbookService service, IAuthenticatedUser principal,
      String workbookRepositoryUrl,
      String sheetId, JoinPoint joinPoint) {
    final IView view = service.getDefaultViewForWorkbook(principal, service.getWorkbook(principal, workbookRepositoryUrl));
    return service.getViewThumbnail(principal, view.getId(), null);
  }

    static final ImageData getViewThumbnail_aroundBody106(WorkbookService self, IAuthenticatedUser principal, String workbookRepositoryUrl, String sheetId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (ImageData) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure105(new Object[] {self, principal, workbookRepositoryUrl, sheetId, joinPoint}), ajc$tjp_160);
    }



    static final void deleteUserThumbnailAssociationWithWorkbooks_aroundBody116(WorkbookService service, IAuthenticatedUser user, int userId, JoinPoint joinPoint) {
        // An invalid id throws IllegalArgumentException even before the admin check runs.
        Preconditions.checkArgument(userId > 0);
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator can delete user thumbnail association");
        }
        service.m_workbookDao.clearThumbnailAssociationFor(userId);
    }

    static final void deleteUserThumbnailAssociationWithWorkbooks_aroundBody118(WorkbookService self, IAuthenticatedUser user, int userId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure117(new Object[] {self, user, Conversions.intObject(userId), joinPoint}), ajc$tjp_161);
    }



    static final void deleteGroupThumbnailAssociationWithWorkbooks_aroundBody120(WorkbookService service, IAuthenticatedUser user, int groupId, JoinPoint joinPoint) {
        // Group ids must be positive because they are stored negated. That keeps them apart from
        // user ids, which are checked to be positive in the method above.
        Preconditions.checkArgument(groupId > 0);
        if (!user.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator can delete group thumbnail association");
        }
        // groups are passed as negative ids
        service.m_workbookDao.clearThumbnailAssociationFor(-groupId);
    }

    static final void deleteGroupThumbnailAssociationWithWorkbooks_aroundBody122(WorkbookService self, IAuthenticatedUser user, int groupId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure121(new Object[] {self, user, Conversions.intObject(groupId), joinPoint}), ajc$tjp_162);
    }



    static final void persistThumbnailsToViewTransaction_aroundBody124(WorkbookService service, IView view, String thumbnailId, Integer workbookId, JoinPoint joinPoint) {
    // The id is set on the view object before the timestamps are updated. It is the id returned by
    // the store, not the local file path.
    // The view row is read again in this transaction, so the change is written when it commits.
    View viewEntity = service.m_viewDao.findById(view.getId());
    if (viewEntity == null)
    {
      throw new NotFoundException(CommonErrorCode.VIEW_NOT_FOUND, "View id " + view.getId() + " could not be found.");
    }
    viewEntity.setThumbnailId(thumbnailId);
    Date now = new Date();
    viewEntity.setUpdatedAt(now);
    viewEntity.setForCacheUpdatedAt(now);
  }

    static final void persistThumbnailsToViewTransaction_aroundBody126(WorkbookService self, IView view, String thumbnailId, Integer workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure125(new Object[] {self, view, thumbnailId, workbookId, joinPoint}), ajc$tjp_163);
    }



    static final IWorkbook eagerLoadWorkbookForThumbnailRefresh_aroundBody128(WorkbookService service, IAuthenticatedUser authUser, String workbookRepositoryUrl, JoinPoint joinPoint) {
        // Get model for refreshing the thumbnails
        IWorkbook workbook = service.findByRepositoryUrl(authUser, workbookRepositoryUrl);
        if (workbook == null)
        {
            throw new TableauRuntimeException("Workbook with URL:" + workbookRepositoryUrl +
                "is not found",
                new ServerStatusInfo(new TableauErrorCode(757687387),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        // The structural object is assumed to be the entity type. Any other type throws
        // ClassCastException here.
        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity =
                (com.elverel.domain.content.workbooks.entity.Workbook)workbook.getStructuralObject();
        if (workbookEntity != null)
        {
            // The views and the scalar fields are loaded inside this read-only transaction so that
            // thumbnail refresh can read them after it ends. This is skipped when the structural
            // object is null.
            Hibernate.initialize(workbookEntity.getViews());
            Hibernate.initialize(workbookEntity.getId());
            Hibernate.initialize(workbookEntity.getRepositoryUrl());
            Hibernate.initialize(workbookEntity.getName());
            Hibernate.initialize(workbookEntity.getSiteId());
            Hibernate.initialize(workbookEntity.getThumbUserId());
        }
        return workbook;
    }

    static final IWorkbook eagerLoadWorkbookForThumbnailRefresh_aroundBody130(WorkbookService self, IAuthenticatedUser authUser, String workbookRepositoryUrl, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure129(new Object[] {self, authUser, workbookRepositoryUrl, joinPoint}), ajc$tjp_164);
    }



    static final void removeWorkbookVersionContent_aroundBody138(WorkbookService service, IAuthenticatedUser authenticatedUser, int workbookId, int versionNumber, JoinPoint joinPoint) {
        try
        {
            ISite site = service.m_siteService.getSite(authenticatedUser, authenticatedUser.getSiteId());
            if (!site.isVersionHistoryEnabled())
            {
                throw new FeatureDisabledException(WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED,
                    "Cannot remove version content because version history is not currently enabled.");
            }

            service.LOGGER.info(String.format("User [%s] removing workbook version number [%s] of id [%s].", authenticatedUser.getUserId(), versionNumber, workbookId));

            com.elverel.domain.content.workbooks.entity.Workbook resource = service.m_workbookDao.findBySiteIdAndId(authenticatedUser.getSiteId(), workbookId);
            if (resource == null)
            {
                throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Resource with id " + workbookId + " not found on site with id " + authenticatedUser.getSiteId());
            }

            // The head revision is the one held by the workbook itself and cannot be removed. If
            // the content version is null, equals returns false and the request continues.
            if (Integer.valueOf(versionNumber).equals(resource.getContentVersion()))
            {
                throw new ForbiddenOperationException(CommonErrorCode.CANNOT_DELETE_HEAD_REVISION);
            }

            service.verifyUserCanManageVersions(authenticatedUser, resource);
            // The file reference is removed before the stored content. A null key means no
            // revision with this number exists, and in that case no content is touched.
            String contentKey = service.m_workbookFileStoringHandler.removeResourceRevisionFileReference(
                    authenticatedUser.getUser(), resource, versionNumber);
            if (contentKey == null)
            {
                throw new RevisionNotFoundException(
                    String.format("Resource with id %d and version number %d not found on site with id %d.",
                        workbookId, versionNumber, authenticatedUser.getSiteId()));
            }

            // This is reached only with a non-null key returned by the reference removal above.
            service.m_workbookFileStoringHandler.removeResourceRevisionFileContent(contentKey);
        }
        catch (Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    static final void removeWorkbookVersionContent_aroundBody140(WorkbookService self, IAuthenticatedUser authenticatedUser, int workbookId, int versionNumber, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure139(new Object[] {self, authenticatedUser, Conversions.intObject(workbookId), Conversions.intObject(versionNumber), joinPoint}), ajc$tjp_165);
    }



    @SneakyThrows
    static final FileData getWorkbookVersionFile_aroundBody142(WorkbookService service, IAuthenticatedUser user, String workbookUrl, Integer versionNumber, boolean fullOrLatestWithExtract, String requestURL, JoinPoint joinPoint) {
        ISite site = service.m_siteService.getSite(user, user.getSiteId());
        // Checked before any lookup or logging, so nothing happens on a site with version history
        // turned off.
        if (!site.isVersionHistoryEnabled()) {
            throw new FeatureDisabledException(WorkbookErrorCode.WORKBOOK_VERSION_HISTORY_NOT_ENABLED, "Cannot get version content, version history is not currently enabled.");
        }
        service.LOGGER.info(String.format("User [%s] downloading workbook version number [%s] of url [%s].", user.getUserId(), versionNumber, workbookUrl));
        // Fully qualified because this package's own Workbook type is the wrapper built on return;
        // the lookup is limited to the caller's site.
        final com.elverel.domain.content.workbooks.entity.Workbook workbook = (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findByRepositoryUrl(workbookUrl, user.getSiteId());
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook " + workbookUrl + " not found on site Id " + user.getSiteId());
        }

        final IResourceVersion version = service.m_workbookVersionDao.findVersionByResourceIdAndVersionNumber(workbook.getSiteId(), workbook.getId(), versionNumber);
        // Runs before any file is restored, so a user who cannot manage versions never causes a
        // revision file to be written out.
        service.verifyUserCanManageVersions(user, workbook);
        // get the workbook file for the version, and convert url's appropriately
        File versionWorkbook = service.m_workbookFileStoringHandler.restoreResourceRevisionFile(workbook, versionNumber);
        // When set, the requested revision is merged with the current published file, which
        // supplies extract data the revision alone lacks.
        if (fullOrLatestWithExtract) {
            // get the latest and combine with the version being requested
            File headFile = service.m_workbookFileStoringHandler.getPublishedResourceFile(user, workbook, false);
            versionWorkbook = service.combineWithExtracts(user, workbook, version, versionWorkbook, headFile, versionNumber);
        }

        // The scheme, host and port come from the caller's request URL, so URLs inside the
        // downloaded workbook match the address the caller used.
        HttpUrlParser.Host host = HttpUrlParser.parseSchemeHostAndPort(requestURL);
        // The edited file replaces the restored or combined one as the file returned.
        versionWorkbook = service.m_vqlServerService.editWorkbookOnDownloadFromFile(versionWorkbook.getAbsolutePath(), host.scheme(), host.host(), host.portStr(),false);
        return new FileData(versionWorkbook, new com.elverel.domain.content.workbooks.Workbook(workbook, service.getWorkbookTags(workbook)));
    }

    static final FileData getWorkbookVersionFile_aroundBody144(WorkbookService self, IAuthenticatedUser user, String workbookUrl, Integer versionNumber, boolean fullOrLatestWithExtract, String requestURL, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (FileData) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure143(new Object[] {self, user, workbookUrl, versionNumber, Conversions.booleanObject(fullOrLatestWithExtract), requestURL, joinPoint}), ajc$tjp_166);
    }



    static final List<String> getNonOrphanedVersionKeys_aroundBody146(WorkbookService service, JoinPoint joinPoint) {
        return service.m_workbookFileStoringHandler.getNonOrphanedVersionKeys();
    }

    static final List<String> getNonOrphanedVersionKeys_aroundBody148(WorkbookService self, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<String>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure147(new Object[] {self, joinPoint}), ajc$tjp_167);
    }



    static final IWorkbook getWorkbook_aroundBody172(WorkbookService service, IAuthenticatedUser user, Integer projectId, String workbookName, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook wb = service.m_workbookDao.findByName(projectId, workbookName, user.getSiteId());
        if(wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook name " + workbookName + " could not be found in site " + user.getSite().getName() + ".");
        }

        service.validateUserCapabilityOnResource(user, wb.getId(), Cap.read);

        return new com.elverel.domain.content.workbooks.Workbook(wb, service.getWorkbookTags(wb));
    }

    static final IWorkbook getWorkbook_aroundBody174(WorkbookService self, IAuthenticatedUser user, Integer projectId, String workbookName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure173(new Object[] {self, user, projectId, workbookName, joinPoint}), ajc$tjp_168);
    }



    static final Collection<IWorkbook> getWorkbooksForIds_aroundBody176(WorkbookService service, IAuthenticatedUser user, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        // Null is rejected before the caller's identity is checked.
        if (workbookIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
        }
        // Only service process users may invoke this method.
        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " is not a service process user.");
        }
        List<com.elverel.domain.content.workbooks.entity.Workbook> workbooks = new ArrayList<>(); 
        // An empty id collection returns an empty result without querying the DAO.
        if (!workbookIds.isEmpty()) {
            // The DAO result is cast to a List of entities, so findByIds must return a List.
            workbooks = (List<com.elverel.domain.content.workbooks.entity.Workbook>) service.m_workbookDao.findByIds(workbookIds);
        }
        return service.convertToIWorkbooks(workbooks);
    }

    static final Collection<IWorkbook> getWorkbooksForIds_aroundBody178(WorkbookService self, IAuthenticatedUser user, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Collection<IWorkbook>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure177(new Object[] {self, user, workbookIds, joinPoint}), ajc$tjp_169);
    }



    static final IWorkbook getWorkbookByLuid_aroundBody180(WorkbookService service, IAuthenticatedUser user, String luid, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = service.m_workbookDao.findByLuid(user.getSiteId(), luid);
        if(workbook == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook luid " + luid + " could not be found.");
        }

        service.validateUserCapabilityOnResource(user, workbook.getId(), Cap.read);

        return new com.elverel.domain.content.workbooks.Workbook(workbook, service.getWorkbookTags(workbook));
    }

    static final IWorkbook getWorkbookByLuid_aroundBody182(WorkbookService self, IAuthenticatedUser user, String luid, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure181(new Object[] {self, user, luid, joinPoint}), ajc$tjp_170);
    }



    static final IWorkbook getWorkbookWithSystemUser_aroundBody188(WorkbookService service, IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint joinPoint) {
        // The lookup includes deleted workbooks and is scoped to the caller's site. The workbook
        // is then fetched again by repository URL through the service-process-user path.
        com.elverel.domain.content.workbooks.entity.Workbook wb = service.m_workbookDao.findBySiteIdAndId(authenticatedUser.getSiteId(), workbookId);
        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook id " + workbookId + " could not be found.");
        }

        return service.getWorkbookTaskRunningUser(authenticatedUser, wb.getRepositoryUrl());
    }



    // Runs getWorkbookWithSystemUser's body inside the transaction aspect
    static final IWorkbook getWorkbookWithSystemUser_aroundBody190(WorkbookService self, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The closure gets its arguments only through this array: self first, then the parameters
        // in order, and the join point last.
        Object[] args = new Object[4];
        args[0] = self;
        args[1] = user;
        // The int parameter is boxed so it can sit in the Object array.
        args[2] = Conversions.intObject(workbookId);
        args[3] = joinPoint;
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure189(args), ajc$tjp_55);
    }



    static final void updateWorkbook_aroundBody278(WorkbookService service, IAuthenticatedUser user, String repositoryUrl, String name, String shareDescription,
            String encodeSheetname, String encodeView, boolean isTabbed, boolean showToolbar, JoinPoint joinPoint) {
        final com.elverel.domain.content.workbooks.entity.Workbook workbook =
                service.getValidWorkbookEntityByRepositoryUrl(repositoryUrl, user.getSiteId());
        // Missing write capability is reported as WORKBOOK_NOT_FOUND, so callers cannot tell a
        // workbook they may not edit from one that does not exist.
        if (!service.m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK,
                workbook.getId(), Cap.write)) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND, String.format(
                    "User [%s] does not have permission to edit workbook with url [%s].", user.getUserId(), repositoryUrl));
        }
        new ContentParams(workbook.getId(), ContentType.WORKBOOK);
        workbook.setName(name);
        workbook.setShareDescription(shareDescription);
        workbook.setPrimaryContentUrl(encodeSheetname);
        workbook.setShowToolbar(showToolbar);
        // Only a non-tabbed update calls assignPermissionsToContents, and its callback does
        // nothing. Tabbed updates leave permissions alone.
        if (!isTabbed) {
            service.m_contentManagementService.assignPermissionsToContents(user, workbook.getId(), ContentType.WORKBOOK,
                    false, c -> {
                    });
        }
        workbook.setDisplayTabs(isTabbed);
        List<View> views = workbook.getViews();
        if (!views.isEmpty()) {
            // Picks the first view whose repository URL equals encodeView. A null or unmatched
            // encodeView leaves the default view index unchanged.
            View match = views.stream().filter(v -> v.getRepositoryUrl().equals(encodeView)).findFirst().orElse(null);
            if (match != null) {
                workbook.setDefaultViewIndex(match.getIndex());
            }
        }
        service.m_workbookDao.merge(workbook);
        // Scheduled after the merge so the search index picks up the new name, description and
        // settings.
        service.m_trackerFactory.getPendingItemsTracker()
                .scheduleForIndexing(SearchIndexEntityType.WORKBOOK,
                        IPendingSearchUpdate.IndexOperation.UPDATE, workbook.getId());
    }

    static final void updateWorkbook_aroundBody280(WorkbookService self, IAuthenticatedUser user, String repositoryUrl, String name, String shareDescription, String encodeSheetname, String encodeView, boolean isTabbed, boolean showToolbar, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure279(new Object[] {self, user, repositoryUrl, name, shareDescription, encodeSheetname, encodeView, Conversions.booleanObject(isTabbed), Conversions.booleanObject(showToolbar), joinPoint}), ajc$tjp_171);
    }



    static final void updateWorkbookWithExtractParams_aroundBody282(WorkbookService service, IWorkbook workbookInput, ExtractParams extractParams, JoinPoint joinPoint) {
        // Every extract-related field is overwritten from extractParams, including the repository
        // URL.
        com.elverel.domain.content.workbooks.entity.Workbook workbook = service.getEntity(workbookInput);
        workbook.setSize(extractParams.getSize());
        workbook.setDocumentVersion(extractParams.getDocumentVersion());
        workbook.setExtractsRefreshedAt(extractParams.getExtractsRefreshedAt());
        workbook.setExtractsIncrementedAt(extractParams.getExtractsIncrementedAt());
        workbook.setUpdatedAt(extractParams.getUpdatedAt());
        workbook.setDataId(extractParams.getDataId());
        workbook.setRepositoryDataId(extractParams.getRepositoryDataId());
        workbook.setReducedDataId(extractParams.getReducedDataId());
        workbook.setRepositoryExtractDataId(extractParams.getRepositoryExtractDataId());
        workbook.setChecksum(extractParams.getChecksum());
        workbook.setRepositoryUrl(extractParams.getRepositoryUrl());
        workbook.setExtractEncryptionState(extractParams.getExtractEncryptionState());
        workbook.setRefreshableExtracts(extractParams.getRefreshableExtracts());
        workbook.setExtractCreationPending(extractParams.getExtractCreationPending());
        workbook.setDataEngineExtracts(extractParams.hasEncryptableExtracts());
        workbook.setIncrementableExtracts(extractParams.getIncrementableExtracts());
        workbook.setExtractStorageFormat(extractParams.getExtractStorageFormat());
        service.m_workbookDao.persist(workbook);
        // Called after persist so the notification sees the new size.
        service.notifyWorkbookSizeChange(workbook);
    }

    static final void updateWorkbookWithExtractParams_aroundBody284(WorkbookService self, IWorkbook workbookInput, ExtractParams extractParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure283(new Object[] {self, workbookInput, extractParams, joinPoint}), ajc$tjp_172);
    }



    static final void updateWorkbookWithReducedData_aroundBody286(WorkbookService service, IWorkbook workbookInput, long size, String reducedDataId,
            Date updatedAt, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = service.getEntity(workbookInput);
        workbook.setSize(size);
        workbook.setReducedDataId(reducedDataId);
        // Storing reduced data clears the repository extract data id, so the two are never both
        // left set by this method.
        workbook.setRepositoryExtractDataId(null);
        workbook.setUpdatedAt(updatedAt);
        service.m_workbookDao.persist(workbook);
        service.notifyWorkbookSizeChange(workbook);
    }

    static final void updateWorkbookWithReducedData_aroundBody288(WorkbookService self, IWorkbook workbookInput, long size, String reducedDataId, Date updatedAt, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure287(new Object[] {self, workbookInput, Conversions.longObject(size), reducedDataId, updatedAt, joinPoint}), ajc$tjp_173);
    }



    static final void setWorkbookUpdatedAt_aroundBody290(WorkbookService service, IAuthenticatedUser user, int workbookId, Date updatedAt, JoinPoint joinPoint) throws UserCannotSeeException {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                service.getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        // Read capability is the only check before updatedAt changes.
        service.validateUserCapabilityOnResource(user, workbook.getId(), Cap.read);
        workbook.setUpdatedAt(updatedAt);
    }

    static final void setWorkbookUpdatedAt_aroundBody292(WorkbookService self, IAuthenticatedUser user, int workbookId, Date updatedAt, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure291(new Object[] {self, user, Conversions.intObject(workbookId), updatedAt, joinPoint}), ajc$tjp_174);
    }



    static final IView getDefaultView_aroundBody294(WorkbookService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        // Requires read permission to the workbook; the returned view is resolved from the workbook's views.
        final int siteId = user.getSiteId();
        // The read check runs before the lookup, so a user without read gets
        // UserCannotSeeException even for a workbook id that does not exist; service process users
        // skip the check.
        if (!user.isServiceProcessUser() && !service.m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()),
                AuthorizableType.WORKBOOK, workbookId, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.USERS_CANNOT_SEE_WORKBOOKS,
                String.format("User [%s] does not have permission to see workbook with id [%s].",
                    Integer.valueOf(user.getUserId()), Integer.valueOf(workbookId)));
        }

        com.elverel.domain.content.workbooks.entity.Workbook workbookEntity = service.m_workbookDao.findBySiteIdAndId(siteId, workbookId);
        if (workbookEntity == null) {
            throw new WorkbookNotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook does not exist.");
        }
        View viewEntity = service.getDefaultView(user, workbookEntity);
        // Null only when the workbook yields no view at all; the caller then gets null and no tags
        // are fetched.
        if (viewEntity == null) {
            // Unable to return a view...  Return a null view
            return null;
        } else {
            Map<Integer, Set<String>> tagsForViews = service.m_tagService.getTagsForContent(Lists.newArrayList(viewEntity.getId()),
                ContentType.VIEW);
            return new com.elverel.domain.content.views.View(viewEntity, service.getViewTags(tagsForViews, viewEntity));
        }
    }

    static final IView getDefaultView_aroundBody296(WorkbookService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IView) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure295(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_175);
    }



    static final IView getDefaultViewWithSystemUser_aroundBody298(WorkbookService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) throws PermissionDeniedException {
        // The caller must be a service process user. Other users get PermissionDeniedException
        // before any lookup.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can get the total number of workbooks.");
        }
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                (com.elverel.domain.content.workbooks.entity.Workbook) service.m_workbookDao.findById(workbookId);
        List<View> views = workbook.getViews();
        // A workbook without views has no default view, so this returns null rather than throwing.
        if (views.isEmpty()) {
            return null;
        }
        Integer defaultViewIndex = workbook.getDefaultViewIndex();
        View defaultView = null;
        if (defaultViewIndex != null) {
            defaultView = views.stream().filter(view -> view.getIndex().equals(defaultViewIndex)).findFirst()
                    .orElse(null);
        }
        // Used when the workbook has no default index or no view carries it. Collections.min
        // cannot see an empty list here because the empty case returned earlier. For indexes 2, 0
        // and 5 it picks the view with index 0.
        if (defaultView == null) {
            // Fall back to the view with the lowest index
            defaultView = Collections.min(views, Comparator.comparing(View::getIndex));
        }
        return new com.elverel.domain.content.views.View(defaultView, null);
    }

    static final IView getDefaultViewWithSystemUser_aroundBody300(WorkbookService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IView) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure299(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_176);
    }



    static final List<View> getViewsForWorkbook_aroundBody302(WorkbookService service, com.elverel.domain.content.workbooks.entity.Workbook workbook, JoinPoint joinPoint) {
        return service.m_workbookDao.getViewInfo(workbook);
    }

    static final List<View> getViewsForWorkbook_aroundBody304(WorkbookService self, com.elverel.domain.content.workbooks.entity.Workbook workbook, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<View>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure303(new Object[] {self, workbook, joinPoint}), ajc$tjp_177);
    }



    static final List<Integer> getWorkbookIdsForInternalOperation_aroundBody306(WorkbookService service, IAuthenticatedUser user, Collection<Integer> projectIds,
            int minId, int maxCount, JoinPoint joinPoint) throws PermissionDeniedException {
        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not a service process user.");
        }
        // An empty projectIds returns a fresh empty list without calling the DAO. minId and
        // maxCount are passed to the DAO unchanged.
        return projectIds.isEmpty() ? new ArrayList() : service.m_workbookDao.findIdsByProjectIds(projectIds, minId, maxCount);
    }

    static final List<Integer> getWorkbookIdsForInternalOperation_aroundBody308(WorkbookService self, IAuthenticatedUser user, Collection<Integer> projectIds, int minId, int maxCount, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure307(new Object[] {self, user, projectIds, Conversions.intObject(minId), Conversions.intObject(maxCount), joinPoint}), ajc$tjp_178);
    }



    static final List<Integer> getWorkbookIdsOwnedByUserIdsForIndexing_aroundBody310(WorkbookService service, IAuthenticatedUser user, Collection<Integer> userIds,
            int minId, int maxCount, JoinPoint joinPoint) throws PermissionDeniedException {
        // A null collection is rejected before the permission check. An empty one passes and
        // yields an empty list.
        if (userIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_USER_IDS);
        }
        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not a service process user.");
        }
        return userIds.isEmpty() ? new ArrayList() : service.m_workbookDao.findIdsOwnedByUserIds(userIds, minId, maxCount);
    }

    static final List<Integer> getWorkbookIdsOwnedByUserIdsForIndexing_aroundBody312(WorkbookService self, IAuthenticatedUser user, Collection<Integer> userIds, int minId, int maxCount, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure311(new Object[] {self, user, userIds, Conversions.intObject(minId), Conversions.intObject(maxCount), joinPoint}), ajc$tjp_179);
    }



    static final int getTotalVizCount_aroundBody370(WorkbookService service, IAuthenticatedUser currentUser, int ownerIdToDisplay, JoinPoint joinPoint) {
        // Site admins get the count for the whole site. Other callers get a count scoped to their
        // own user id.
        if (currentUser.isSiteAdmin()) {
            return service.m_workbookDao.getTotalVizCount(currentUser.getSiteId(), ownerIdToDisplay);
        } else {
            return service.m_workbookDao.getTotalVizCount(currentUser.getSiteId(), ownerIdToDisplay);
        }
    }

    static final int getTotalVizCount_aroundBody372(WorkbookService self, IAuthenticatedUser currentUser, int ownerIdToDisplay, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure371(new Object[] {self, currentUser, Conversions.intObject(ownerIdToDisplay), joinPoint}), ajc$tjp_180));
    }



    static final List<Integer> getWorkbookIdsBySite_aroundBody374(WorkbookService service, final IAuthenticatedUser serviceUser, final int siteId, JoinPoint joinPoint) {
      // Only a service process user may list every workbook id in a site.
      if (!serviceUser.isServiceProcessUser()) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                             "Only a service process user can be used to query all workbook Ids");
      }
      return service.m_workbookDao.findIdsBySite(siteId);
   }

    static final List<Integer> getWorkbookIdsBySite_aroundBody376(WorkbookService self, IAuthenticatedUser serviceUser, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure375(new Object[] {self, serviceUser, Conversions.intObject(siteId), joinPoint}), ajc$tjp_181);
    }



    static final List<IDataConnection> getDataConnectionsForWorkbook_aroundBody378(WorkbookService service, final IAuthenticatedUser authenticatedUser, final int workbookId, JoinPoint joinPoint) {
      if (!service.m_authorizationService.userSystemAdminOrHasCapabilityForContent(authenticatedUser,
                                                                           AuthorizableType.WORKBOOK,
                                                                           workbookId,
                                                                           Cap.read)) {
         // A caller without read access gets the workbook-not-found code, not a permission-denied
         // error.
         throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                 String.format("User [%s] does not have permission to see workbook with id [%s].",
                         authenticatedUser.getUserId(), workbookId));
      }
      // Each DAO row is wrapped in a new DataConnection object.
      return service.m_dataConnectionDao.findByWorkbookId(workbookId).stream().map(com.elverel.domain.content.dataconnections.DataConnection::new).collect(Collectors.toList());
   }

    static final List<IDataConnection> getDataConnectionsForWorkbook_aroundBody380(WorkbookService self, IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDataConnection>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure379(new Object[] {self, authenticatedUser, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_182);
    }



    static final Pair<List<IDataConnection>, Date> getEffectiveDataConnectionsForWorkbook_aroundBody384(WorkbookService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        // Only service process users may call this. Anyone else gets the same workbook-not-found
        // error code as a missing workbook, so the caller learns nothing about whether the id
        // exists.
        if (!user.isServiceProcessUser()) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("User [%s] does not have permission to see workbook with id [%s].",
                            user.getUserId(), workbookId));
        }

        final List<IDataConnection> effectiveDataConnections = Lists.newArrayList();

        // Add all embedded connections to the effective data connections
        List<DataConnection> embeddedConnections = service.m_dataConnectionDao.findByWorkbookId(workbookId);
        // Dataserver connections point at published data sources. They are left out here, and the
        // published source's own connections are added in their place below.
        effectiveDataConnections.addAll(embeddedConnections.stream()
                .filter(conn -> !conn.isDataserverConnection())
                .map(com.elverel.domain.content.dataconnections.DataConnection::new)
                .collect(Collectors.toList()));

        // Get the time of the last extract refresh in this workbook
        Date lastExtractRefreshedAt = service.findById(user, workbookId).getExtractsUpdatedAt();
        service.LOGGER.debug("Found " + effectiveDataConnections.size() + " embedded connections for workbook id " + workbookId +
    		" last extracts updated at " + lastExtractRefreshedAt);

        // Find all published connections referenced by this workbook
        final List<String> publishedDataSourceRepoUrls = embeddedConnections.stream()
                .filter(DataConnection::isDataserverConnection)
                .map(DataConnection::getDBName)
                .collect(Collectors.toList());

        service.LOGGER.debug("Found " + publishedDataSourceRepoUrls.size() + " published data source connections for workbook id " + workbookId);

        // Get the published data source ids
        final List<Integer> publishedDatasourceIds = Lists.newArrayList();
        
        // For a dataserver connection, the DB name is the published data source's repo URL, and
        // that URL is used to look the source up.
        for (String dbName : publishedDataSourceRepoUrls) {
            IDatasource datasource = service.m_datasourceService.getDatasource(user, dbName);

            // See if this datasource was extract refreshed after the last extract refresh for this workbook.
            if (datasource.getExtractsUpdatedAt() != null && ((lastExtractRefreshedAt == null) || 
            		datasource.getExtractsUpdatedAt().after(lastExtractRefreshedAt))) {
            	service.LOGGER.debug("Data source " + dbName + " was updated at " + datasource.getExtractsUpdatedAt() +
            			" after " + lastExtractRefreshedAt);
            	// The returned date is the latest non-null refresh time of the workbook and its
            	// published sources. For example, workbook 10:00, source A 11:00 and source B
            	// 09:00 give 11:00. A null workbook date takes the first non-null source date.
            	// Sources with no date never change the result, and it stays null only if every
            	// date is null.
            	lastExtractRefreshedAt = datasource.getExtractsUpdatedAt();
            }
            publishedDatasourceIds.add(datasource.getId());
        }

        // Add all the subscribed connections to the effective data connections
        for (Integer datasourceId : publishedDatasourceIds) {
            // Published source connections are appended after all embedded ones, in the order
            // their sources were found.
            effectiveDataConnections.addAll(service.m_dataConnectionDao.findByDatasourceId(datasourceId).stream()
                    .map(com.elverel.domain.content.dataconnections.DataConnection::new)
                    .collect(Collectors.toList()));
        }
        service.LOGGER.debug("Found " + effectiveDataConnections.size() + " effective connections for workbook id " + workbookId);
        // The left side holds the connections, the right side the refresh time worked out above,
        // which may be null.
        return new ImmutablePair<List<IDataConnection>, Date>(effectiveDataConnections, lastExtractRefreshedAt);
    }

    static final Pair<List<IDataConnection>, Date> getEffectiveDataConnectionsForWorkbook_aroundBody386(WorkbookService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Pair<List<IDataConnection>, Date>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure385(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_183);
    }



    static final IDataConnection getDataConnectionForWorkbookByConnectionLuid_aroundBody388(WorkbookService service, IAuthenticatedUser user, int workbookId, String dataConnectionLuid, JoinPoint joinPoint) {
        // Lacking read on the workbook gives a workbook-not-found error rather than a permission
        // error.
        if (!service.m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                AuthorizableType.WORKBOOK,
                                                                workbookId,
                                                                Cap.read)) {

            throw new UserCannotSeeException(
                CommonErrorCode.WORKBOOK_NOT_FOUND,
                String.format("User [%s] does not have permission to see workbook with id [%s].",
                              user.getUserId(), workbookId));
        }

        // The lookup is keyed by both workbook and luid, so a luid belonging to another workbook
        // is reported as not found.
        final DataConnection dataConnection = service.m_dataConnectionDao.findByWorkbookIdAndConnectionLuid(workbookId, dataConnectionLuid);
        if (dataConnection == null) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                                            "Connection Luid " + dataConnectionLuid +
                                            " could not be found for workbook id" + workbookId + ".");
        }

        return new com.elverel.domain.content.dataconnections.DataConnection(dataConnection);
    }

    static final IDataConnection getDataConnectionForWorkbookByConnectionLuid_aroundBody390(WorkbookService self, IAuthenticatedUser user, int workbookId, String dataConnectionLuid, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDataConnection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure389(new Object[] {self, user, Conversions.intObject(workbookId), dataConnectionLuid, joinPoint}), ajc$tjp_184);
    }



    static final List<Integer> getDataConnectionIdsForWorkbookIndexing_aroundBody392(WorkbookService service, IAuthenticatedUser serviceProcessUser,
            Collection<Integer> workbookIds, int firstResult, int maxResults, JoinPoint joinPoint) {
        // Null is rejected before the caller check, but an empty collection is refused to
        // non-service users just like a full one.
        if (workbookIds == null) {
            throw new InvalidParameterException(WorkbookErrorCode.WORKBOOK_NULL_OR_EMPTY_WORKBOOK_IDS);
        }

        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(serviceProcessUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + serviceProcessUser.getName() +
                                                " is not a service process user.");
        }

        // An empty collection returns an empty list without querying the DAO.
        if (workbookIds.isEmpty()) {
            return new ArrayList<>();
        }

        // firstResult and maxResults page the ids in the DAO query. The result is returned as a
        // new ArrayList.
        return new ArrayList<>(service.m_dataConnectionDao.findIdsByWorkbookIds(workbookIds, firstResult, maxResults));
    }

    static final List<Integer> getDataConnectionIdsForWorkbookIndexing_aroundBody394(WorkbookService self, IAuthenticatedUser serviceProcessUser, Collection<Integer> workbookIds, int firstResult, int maxResults, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure393(new Object[] {self, serviceProcessUser, workbookIds, Conversions.intObject(firstResult), Conversions.intObject(maxResults), joinPoint}), ajc$tjp_185);
    }



    static final boolean nonSqlProxyConnectionsNeedAuth_aroundBody400(WorkbookService service, IAuthenticatedUser currentUser, int siteId, int workbookId, Collection<ConnectionInfo> nonSqlProxyConnInfoList, JoinPoint joinPoint) {
        if (nonSqlProxyConnInfoList.isEmpty()) {
            return false;
        }
        com.elverel.domain.content.workbooks.entity.Workbook workbook = service.m_workbookDao.findBySiteIdAndId(siteId, workbookId);
        if (workbook == null) {
            return false;
        }
        // The embedded credentials are matched against each connection's keychain attributes, as
        // the datasource check does for a published datasource.
        String credentials = service.m_encryptedAttributesService.decryptAttribute(workbook.getEmbeddedAndAssetKey()).getPlainText();
        for (ConnectionInfo connectionInfo : nonSqlProxyConnInfoList) {
            final IDataConnection dbEntry = service.m_dataConnectionService.findByOwnerAndName(workbookId, connectionInfo.getName(),
                    IDataConnection.OwnerType.Workbook);
            if (dbEntry == null || dbEntry.hasExtract() || dbEntry.getKeychainConnectionAttributes() == null) {
                continue;
            }
            Map<String, String> connectionAttributes = connectionInfo.getConnectionAttributes();
            Map<String, String> matched = service.m_dataConnectionService.getMatchedKeychainAttrs(currentUser, dbEntry, credentials);
            if (!matched.isEmpty()) {
                connectionAttributes.putAll(matched);
            }
            if (service.m_dataConnectionService.needsAuth(connectionAttributes)) {
                return true;
            }
        }
        return false;
    }

    static final boolean nonSqlProxyConnectionsNeedAuth_aroundBody402(WorkbookService self, IAuthenticatedUser currentUser, int siteId, int workbookId, Collection<ConnectionInfo> nonSqlProxyConnInfoList, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure401(new Object[] {self, currentUser, Conversions.intObject(siteId), Conversions.intObject(workbookId), nonSqlProxyConnInfoList, joinPoint}), ajc$tjp_186));
    }



    static final boolean isEditWorkbookForDataserverOrWdcConnections_aroundBody404(WorkbookService service, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, JoinPoint joinPoint) {
        // This is always false when isPublic() is true. Otherwise it is true if the workbook has
        // at least one dataserver or web data connection.
        return !service.isPublic() && (service.m_dataConnectionDao.hasDataserverConnections(workbookEntity)
                || service.m_dataConnectionDao.hasWebdataConnections(workbookEntity));
    }

    static final boolean isEditWorkbookForDataserverOrWdcConnections_aroundBody406(WorkbookService self, com.elverel.domain.content.workbooks.entity.Workbook workbookEntity, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure405(new Object[] {self, workbookEntity, joinPoint}), ajc$tjp_187));
    }



    static final boolean isExtractOperationAllowed_aroundBody408(WorkbookService service, IAuthenticatedUser user, int workbookId, ITask.TaskType type, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook = service.getValidWorkbookEntityById(workbookId);
        // scheduling is checked for every task type except creating extracts
        service.assertExtractOperationAllowedForUser(user, workbook,
                service.m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_SCHEDULING),
                type != ITask.TaskType.CreateExtractsTask);
        // The permission check above throws for disallowed users. This switch only reports whether
        // the workbook supports the operation, and task types not listed give false.
        switch (type) {
            case IncrementExtractTask:
                return workbook.getIncrementableExtracts();
            case RefreshExtractTask:
                return workbook.getRefreshableExtracts();
            case CreateExtractsTask:
                // Creating extracts depends only on this feature flag, not on workbook state.
                return FeatureFlags.isFeatureFlagSet(service.m_app, "ExtractMoveToTheWeb");
            default:
                return false;
        }
    }

    static final boolean isExtractOperationAllowed_aroundBody410(WorkbookService self, IAuthenticatedUser user, int workbookId, ITask.TaskType type, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure409(new Object[] {self, user, Conversions.intObject(workbookId), type, joinPoint}), ajc$tjp_188));
    }



    static final boolean canServerRefreshExtract_aroundBody412(WorkbookService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        // The site-scoped lookup keeps a workbook from another site from being used.
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                service.getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        // Skips loading data sources when the workbook has no refreshable extracts.
        if (!workbook.getRefreshableExtracts()) {
            return false;
        }
        List<IDatasource> datasources = service.m_datasourceService.getDatasourcesForWorkbook(user, workbookId);
        // True if at least one data source passes the per-source check. No data sources gives
        // false.
        return datasources.stream()
                .anyMatch(datasource -> service.checkCanServerRefreshDatasource(user, datasource));
    }

    static final boolean canServerRefreshExtract_aroundBody414(WorkbookService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure413(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_189));
    }



    static final int getAutoRefreshExtractTasksCountForWorkbook_aroundBody416(WorkbookService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                service.getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        // Read is checked against the id of the entity found in the user's site.
        if (!service.m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                AuthorizableType.WORKBOOK, workbook.getId(), Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        // The count is run as the service process user because the caller's read access was
        // checked just above.
        return service.m_schedulingService.getAutoRefreshExtractTasksCount(
                service.m_authorizationService.getAuthenticatedServiceProcessUser(), user.getSiteId(), null, workbookId);
    }

    static final int getAutoRefreshExtractTasksCountForWorkbook_aroundBody418(WorkbookService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure417(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_190));
    }



    static final PageOfItems getExtractTasksForWorkbook_aroundBody420(WorkbookService service, IAuthenticatedUser user, Integer workbookId,
            FilterParams filterParams, List sortOrderClauses, PagingParams pagingParams, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook workbook =
                service.getValidWorkbookEntityByIdAndSiteId(workbookId, user.getSiteId());
        if (!service.m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                AuthorizableType.WORKBOOK, workbook.getId(), Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }
        // Tasks are fetched as the service process user only after the caller passed the read
        // check on this workbook.
        return service.m_schedulingService.getExtractTasks(service.m_authorizationService.getAuthenticatedServiceProcessUser(),
                null, workbookId, filterParams, sortOrderClauses, pagingParams);
    }



    // Runs the method body through the Spring transaction aspect
    static final PageOfItems getExtractTasksForWorkbook_aroundBody422(WorkbookService service, IAuthenticatedUser authenticatedUser,
        Integer id, FilterParams filterParams, List allExtractUuids, PagingParams pagingParams, JoinPoint joinPoint)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // args holds the service, each body parameter in declaration order, and then the join
        // point. The closure receives this array as-is, so the slot order must stay in step with
        // the body method's parameters.
        Object[] args = new Object[7];
        args[0] = service;
        args[1] = authenticatedUser;
        args[2] = id;
        args[3] = filterParams;
        args[4] = allExtractUuids;
        args[5] = pagingParams;
        args[6] = joinPoint;
        return (PageOfItems) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new WorkbookService$AjcClosure421(args), ajc$tjp_119);
    }



    static final IWorkbook getWorkbook_aroundBody160(WorkbookService service, IAuthenticatedUser authenticatedUser, int workbookId, int siteId, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook wb = service.m_workbookDao.findById(siteId, workbookId);
        if (wb == null)
        {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    "Workbook id " + workbookId + " could not be found.");
        }

        // This check runs after the lookup, so a missing workbook is reported as not found before
        // any site mismatch is reported. The lookup itself is scoped to the given siteId, not to
        // the caller's site.
        if (!authenticatedUser.isSystemAdmin() && (siteId != authenticatedUser.getSiteId()))
        {
            // The caller is not within the same site as the requested workbook, if the caller is not an administrator,
            // we do not allow access.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // Even within the right site, the caller's workgroup must hold READ on this workbook.
        service.validateUserCapabilityOnResource(authenticatedUser, wb.getId(), Cap.read);

        // Each returned workbook carries its tags, loaded separately for that workbook.
        return new com.elverel.domain.content.workbooks.Workbook(wb, service.getWorkbookTags(wb));
    }

    static final IWorkbook getWorkbook_aroundBody162(WorkbookService self, IAuthenticatedUser authenticatedUser, int workbookId, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure161(new Object[] {self, authenticatedUser, Conversions.intObject(workbookId), Conversions.intObject(siteId), joinPoint}), ajc$tjp_191);
    }



    static final IWorkbook getWorkbook_aroundBody164(WorkbookService service, IAuthenticatedUser user, String workbookUrl, JoinPoint joinPoint) {
        com.elverel.domain.content.workbooks.entity.Workbook wb = service.getValidWorkbookEntityByRepositoryUrl(workbookUrl, user.getSiteId());

        // Visibility is enforced by ensure, which is expected to throw when the caller lacks READ.
        service.validateUserCapabilityOnResource(user, wb.getId(), Cap.read);

        return new com.elverel.domain.content.workbooks.Workbook(wb, service.getWorkbookTags(wb));
    }

    static final IWorkbook getWorkbook_aroundBody166(WorkbookService self, IAuthenticatedUser user, String workbookUrl, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure165(new Object[] {self, user, workbookUrl, joinPoint}), ajc$tjp_192);
    }



    static final IWorkbook getWorkbook_aroundBody168(WorkbookService service, int siteId, String url, JoinPoint joinPoint) {
        // No caller is involved, so no capability check is made. The URL is resolved within the
        // given site only.
        com.elverel.domain.content.workbooks.entity.Workbook wb = service.getValidWorkbookEntityByRepositoryUrl(url, siteId);
        return new com.elverel.domain.content.workbooks.Workbook(wb, service.getWorkbookTags(wb));
    }

    static final IWorkbook getWorkbook_aroundBody170(WorkbookService self, int siteId, String url, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure169(new Object[] {self, Conversions.intObject(siteId), url, joinPoint}), ajc$tjp_193);
    }



    static final IWorkbook getWorkbookWithSystemUser_aroundBody184(WorkbookService service, IAuthenticatedUser authenticatedUser, String repositoryUrl, JoinPoint joinPoint) {
        return service.getWorkbookTaskRunningUser(authenticatedUser, repositoryUrl);
    }

    static final IWorkbook getWorkbookWithSystemUser_aroundBody186(WorkbookService self, IAuthenticatedUser authenticatedUser, String repositoryUrl, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure185(new Object[] {self, authenticatedUser, repositoryUrl, joinPoint}), ajc$tjp_194);
    }



    static final List<IWorkbook> getWorkbooksForProject_aroundBody70(WorkbookService service, IAuthenticatedUser user, Integer projectId, List<Cap> capabilities, JoinPoint joinPoint) {
        // Returns the project's workbooks. When capabilities are given, only workbooks on which
        // the user holds every listed capability are kept. A null or empty capability list returns
        // every workbook in the project unfiltered.
        final List<Workbook> entities = service.m_workbookDao.findByProject(projectId);
        List<IWorkbook> workbooks;

        if (capabilities == null || capabilities.isEmpty())
        {
            workbooks = service.convertToIWorkbooks(entities);
        }
        else
        {
            // With no workbooks there is nothing to check, so the permission lookup is skipped and
            // an empty list is returned.
            if (entities == null || entities.isEmpty())
            {
                 workbooks = new ArrayList<IWorkbook>();
            }
            else
            {
                List<Workbook> filteredWorkbooks;
                // Guava's Lists.transform gives a lazy view, so each id is read from its entity
                // when the list is traversed rather than copied up front.
                List<Integer> contentIds = Lists.transform(
                    entities,
                    new com.google.common.base.Function<Workbook, Integer>() {
                        @Override
                        public Integer apply(Workbook input) {
                            return input.getId();
                        }

                    });

                // The permission matrix is fetched as the site's service process user but asks
                // only about the requesting user. One call covers all workbooks and capabilities.
                IAuthenticatedUser spUser = service.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
                IEffectivePermissionsMatrix matrix = service.m_authorizationService.getEffectivePermissions(
                        spUser,
                        Collections.singletonList(user.getUserId()),
                        AuthorizableType.WORKBOOK,
                        contentIds,
                        capabilities);

                filteredWorkbooks = new ArrayList<Workbook>(entities.size());
                for(Workbook workbook : entities)
                {
                    // A workbook is kept only if every requested capability is allowed, and one
                    // denial excludes it. For example, with read and write requested, a workbook
                    // that allows read but not write is dropped.
                    boolean hasAllCapabilities = true;
                    for(Cap capability : capabilities)
                    {
                        if(!matrix.getEffectivePermission(user.getUserId(),
                                                          workbook.getId(),
                                                          capability).getPermissionReason().isAllowed())
                        {
                            hasAllCapabilities = false;
                        }
                    }
                    if(hasAllCapabilities)
                    {
                        filteredWorkbooks.add(workbook);
                    }
                }

                workbooks = service.convertToIWorkbooks(filteredWorkbooks);
            }

        }

        return workbooks;
    }

    static final List<IWorkbook> getWorkbooksForProject_aroundBody72(WorkbookService self, IAuthenticatedUser user, Integer projectId, List<Cap> capabilities, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IWorkbook>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure71(new Object[] {self, user, projectId, capabilities, joinPoint}), ajc$tjp_195);
    }



    static final int getAllWorkbooksCount_aroundBody314(WorkbookService service, IAuthenticatedUser user, JoinPoint joinPoint) throws PermissionDeniedException {
        // Either a system admin or a service process user may count workbooks. Every other user is
        // refused.
        if (!user.isSystemAdmin() && !user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " is not a system admin.");
        }
        // Math.toIntExact throws ArithmeticException if the DAO count exceeds Integer.MAX_VALUE,
        // rather than wrapping to a negative number.
        return Math.toIntExact(service.m_workbookDao.getAllCount());
    }

    static final int getAllWorkbooksCount_aroundBody316(WorkbookService self, IAuthenticatedUser user, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure315(new Object[] {self, user, joinPoint}), ajc$tjp_196));
    }



    static final boolean workbooksUseLiveDatasources_aroundBody318(WorkbookService service, final List<Integer> workbookIds, JoinPoint joinPoint) {
        return service.m_workbookDao.workbooksUseLiveDatasources(workbookIds);
    }

    static final boolean workbooksUseLiveDatasources_aroundBody320(WorkbookService self, List<Integer> workbookIds, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure319(new Object[] {self, workbookIds, joinPoint}), ajc$tjp_197));
    }



    static final long countPrivateWorkbookByParentId_aroundBody322(WorkbookService service, final int parentWorkbookId, JoinPoint joinPoint) {
        return service.m_workbookDao.countPrivateWorkbookByParentId(parentWorkbookId);
    }

    static final long countPrivateWorkbookByParentId_aroundBody324(WorkbookService self, int parentWorkbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.longValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure323(new Object[] {self, Conversions.intObject(parentWorkbookId), joinPoint}), ajc$tjp_198));
    }



    static final List<Integer> findWorkbooksByDataServerConnectionDBName_aroundBody326(WorkbookService service, final IAuthenticatedUser user, final String dbName, JoinPoint joinPoint) {
        return service.m_workbookDao.findWorkbooksByDataServerConnectionDBName(dbName, user.getSiteId());
    }

    static final List<Integer> findWorkbooksByDataServerConnectionDBName_aroundBody328(WorkbookService self, IAuthenticatedUser user, String dbName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure327(new Object[] {self, user, dbName, joinPoint}), ajc$tjp_199);
    }



    static final List<Integer> getWorkbookIdsByLuids_aroundBody330(WorkbookService service, IAuthenticatedUser user, List<String> luids, JoinPoint joinPoint) {
      // Unlike the other methods, null or empty input throws here instead of returning an empty
      // result.
      if (luids == null || luids.isEmpty()) {
         throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "workbook luids cannot be empty");
      }

      // Lookup is limited to the caller's site. Luids with no match there add no id, so the result
      // can be shorter than the input.
      final List<Integer> workbookIds = service.m_workbookDao.findIdsByLuids(user.getSiteId(), LUIDValidator.parseLuids(luids));
      // Service process users skip the read check. For anyone else, one unreadable workbook in the
      // list fails the whole request.
      if (!user.isServiceProcessUser() && !service.m_authorizationService.userHasCapabilityForContents(
              user.getUserId(), AuthorizableType.WORKBOOK, workbookIds, Cap.read)) {
         throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                 String.format("User [%s] does not have permission to see workbook with luids [%s].", user.getUserId(), luids));
      }
      return workbookIds;
   }

    static final List<Integer> getWorkbookIdsByLuids_aroundBody332(WorkbookService self, IAuthenticatedUser user, List<String> luids, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure331(new Object[] {self, user, luids, joinPoint}), ajc$tjp_200);
    }



    static final Map<Integer, Long> getWorkbookCountsForDatasourceIds_aroundBody334(WorkbookService service, final IAuthenticatedUser user,
                                                                final Collection<Integer> datasourceIds, JoinPoint joinPoint) {
        return service.m_workbookDao.findCountsByDatasourceIds(datasourceIds);
    }

    static final Map<Integer, Long> getWorkbookCountsForDatasourceIds_aroundBody336(WorkbookService self, IAuthenticatedUser user, Collection<Integer> datasourceIds, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Map<Integer, Long>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure335(new Object[] {self, user, datasourceIds, joinPoint}), ajc$tjp_201);
    }



    static final List<Integer> getExistingWorkbookIds_aroundBody338(WorkbookService service, IAuthenticatedUser authenticatedUser, Collection<Integer> workbookIds, JoinPoint joinPoint) {
      // Any one of the three roles is enough.
      if (!authenticatedUser.isSystemAdmin()
              && !authenticatedUser.isServiceProcessUser()
              && !authenticatedUser.isSiteAdmin()) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                 "the calling user must be a system admin, service process user, or site admin");
      }

      // Only ids in the caller's own site are returned.
      return service.m_workbookDao.getExistingResourceIds(authenticatedUser.getSiteId(), workbookIds);
   }

    static final List<Integer> getExistingWorkbookIds_aroundBody340(WorkbookService self, IAuthenticatedUser authenticatedUser, Collection<Integer> workbookIds, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure339(new Object[] {self, authenticatedUser, workbookIds, joinPoint}), ajc$tjp_202);
    }



    static final List<Integer> getConnectedWorkbookIdsForDatasourceIds_aroundBody342(WorkbookService service, final IAuthenticatedUser authenticatedUser,
                                                                final Integer datasourceId, JoinPoint joinPoint) {
      if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(authenticatedUser)) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                 "User " + authenticatedUser.getUserId() + " is not a service process user.");
      }
      return service.m_workbookDao.findByDatasourceId(datasourceId);
   }

    static final List<Integer> getConnectedWorkbookIdsForDatasourceIds_aroundBody344(WorkbookService self, IAuthenticatedUser authenticatedUser, Integer datasourceId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure343(new Object[] {self, authenticatedUser, datasourceId, joinPoint}), ajc$tjp_203);
    }



    static final int getConnectedWorkbookOwnersCount_aroundBody346(WorkbookService service, final IAuthenticatedUser user,
                                               final int datasourceId, JoinPoint joinPoint) {
        return service.m_workbookDao.getConnectedWorkbookOwnersCount(datasourceId, user.getSiteId());
    }

    static final int getConnectedWorkbookOwnersCount_aroundBody348(WorkbookService self, IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure347(new Object[] {self, user, Conversions.intObject(datasourceId), joinPoint}), ajc$tjp_204));
    }



    static final int getNumberOfUniqueOwnerIds_aroundBody350(WorkbookService service, final IAuthenticatedUser authenticatedUser, JoinPoint joinPoint) {
        return (int) service.m_workbookDao.getNumberOfUniqueOwnerIds(authenticatedUser.getSiteId());
    }

    static final int getNumberOfUniqueOwnerIds_aroundBody352(WorkbookService self, IAuthenticatedUser authenticatedUser, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure351(new Object[] {self, authenticatedUser, joinPoint}), ajc$tjp_205));
    }



    static final List<Integer> getUniqueOwnerIds_aroundBody354(WorkbookService service, final IAuthenticatedUser authenticatedUser,
                                           final int start,
                                           final int count, JoinPoint joinPoint) {
        return service.m_workbookDao.getUniqueOwnerIds(authenticatedUser.getSiteId(), start, count);
    }

    static final List<Integer> getUniqueOwnerIds_aroundBody356(WorkbookService self, IAuthenticatedUser authenticatedUser, int start, int count, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure355(new Object[] {self, authenticatedUser, Conversions.intObject(start), Conversions.intObject(count), joinPoint}), ajc$tjp_206);
    }



    static final int getTotalNumberOfWorkbooksByOwnerIdWithRestrictions_aroundBody358(WorkbookService service, final IAuthenticatedUser authenticatedUser,
                                                                 final int ownerId,
                                                                 final List<String> excludedRepoUrls,
                                                                 final List<String> includedRepoUrls,
                                                                 final Date hideNewWorkbooksAfter, JoinPoint joinPoint) {
      // This check uses the user's own flag, not the authorization service.
      if (!authenticatedUser.isServiceProcessUser()) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                 "Only a service process user can get the total number of workbooks.");
      }
      // The site comes from the caller, not from a parameter.
      return service.m_workbookDao.getWorkbookCountWithRestrictions(ownerId, authenticatedUser.getSiteId(),
              excludedRepoUrls, includedRepoUrls, hideNewWorkbooksAfter);
   }

    static final int getTotalNumberOfWorkbooksByOwnerIdWithRestrictions_aroundBody360(WorkbookService self, IAuthenticatedUser authenticatedUser, int ownerId, List<String> excludedRepoUrls, List<String> includedRepoUrls, Date hideNewWorkbooksAfter, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure359(new Object[] {self, authenticatedUser, Conversions.intObject(ownerId), excludedRepoUrls, includedRepoUrls, hideNewWorkbooksAfter, joinPoint}), ajc$tjp_207));
    }



    static final long getTotalUsedStorage_aroundBody362(WorkbookService service, IAuthenticatedUser currentUser, int userId, JoinPoint joinPoint) {
        if (currentUser.getUserId() != userId) {
            service.checkIsSiteMember(currentUser, new HashSet<>(Arrays.asList(currentUser.getSiteId())));
        }
        return service.m_workbookDao.getTotalUsedStorage(currentUser.getSiteId(), userId);
    }

    static final long getTotalUsedStorage_aroundBody364(WorkbookService self, IAuthenticatedUser currentUser, int userId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.longValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure363(new Object[] {self, currentUser, Conversions.intObject(userId), joinPoint}), ajc$tjp_208));
    }



    static final Map<Integer, Long> getTotalStorageUsed_aroundBody366(WorkbookService service, final IAuthenticatedUser authenticatedUser, final Set<Integer> siteIds, JoinPoint joinPoint) {
      // A null or empty set returns an empty map before the membership check, so no caller check
      // runs in that case.
      if (siteIds == null || siteIds.isEmpty()) {
         return new HashMap<>();
      }

      service.checkIsSiteMember(authenticatedUser, siteIds);
      final Map<Integer, Long> resourceStorageMap = service.m_workbookDao.getStorageUsed(siteIds);
      final Map<Integer, Long> resourceVersionStorageMap = service.m_workbookVersionDao.getStorageUsed(siteIds);
      // Each site's total is its workbook storage plus its workbook-version storage, and a site
      // missing from either map counts as 0. For example, 100 plus 40 gives 140, and a site with
      // no rows gives 0. Every requested site id appears in the result.
      return siteIds.stream().collect(
              Collectors.toMap(id -> id, id -> (resourceStorageMap.getOrDefault(id, 0L) + resourceVersionStorageMap.getOrDefault(id, 0L))));
   }

    static final Map<Integer, Long> getTotalStorageUsed_aroundBody368(WorkbookService self, IAuthenticatedUser authenticatedUser, Set<Integer> siteIds, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Map<Integer, Long>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new WorkbookService$AjcClosure367(new Object[] {self, authenticatedUser, siteIds, joinPoint}), ajc$tjp_209);
    }
}

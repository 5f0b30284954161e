package com.elverel.domain.content.datasources;

import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.exceptions.DatasourceNotFoundException;
import com.elverel.domain.exceptions.DatasourceException;
import java.util.stream.Stream;
import com.elverel.instrumentation.InstrumentationAspect;
import java.lang.annotation.Annotation;
import org.aspectj.lang.ProceedingJoinPoint;
import java.util.Comparator;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.projects.IProjectService;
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
import com.google.common.collect.Lists;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import java.io.File;
import java.util.List;
import org.springframework.transaction.annotation.Propagation;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.site.ISite;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.web.utils.HttpUrlParser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.orm.jpa.JpaOptimisticLockingFailureException;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.PublishedResourceVersion;
import com.elverel.domain.exceptions.IErrorCode;
import java.util.function.Function;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.instrumentation.Instrumentation;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.model.repository.RepositoryException;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import org.apache.commons.lang3.NotImplementedException;
import org.springframework.util.CollectionUtils;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.online.remoteagents.IDatasourceRemoteRefreshProperties;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.google.common.base.Preconditions;
import com.elverel.core.FeatureFlags;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.content.RefreshOptions;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.extracts.ExtractParams;
import com.elverel.domain.exceptions.AlreadyExistsException;
import org.springframework.transaction.annotation.Isolation;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import org.apache.commons.lang.StringUtils;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.exceptions.ChangeDatasourceOwnerDisabledException;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.keychain.Keychain;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import javax.persistence.LockModeType;
import javax.persistence.OptimisticLockException;
import lombok.SneakyThrows;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.shared.SharedParameterValidator;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import org.aspectj.runtime.internal.AroundClosure;
import java.util.Map.Entry;
import org.springframework.util.Assert;
import javax.annotation.Nullable;
import javax.annotation.Nonnull;
import com.elverel.utils.LUIDValidator;
import com.elverel.utils.UnicodeUtils;
import org.apache.commons.lang3.BooleanUtils;
import com.elverel.domain.content.CertifierDetails;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.auditing.events.AuditHistoryEventWrapper;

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
    private IProjectService m_projectService;

    // Lazy: ExtractEncryptionApiService takes this service in its constructor.
    @Autowired
    @Lazy
    private IExtractEncryptionApiService m_extractEncryptionApiService;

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


    /**
     * Each method builds its join point from its own static part, so a method must not borrow
     * another's, or the aspect sees the wrong signature.
     */
    private static Annotation ajc$anno$1;
    private static Annotation ajc$anno$2;
    private static Annotation ajc$anno$3;
    private static JoinPoint.StaticPart ajc$tjp_183;
    private static JoinPoint.StaticPart ajc$tjp_184;
    private static JoinPoint.StaticPart ajc$tjp_185;
    private static JoinPoint.StaticPart ajc$tjp_186;
    private static JoinPoint.StaticPart ajc$tjp_187;
    private static JoinPoint.StaticPart ajc$tjp_188;
    private static JoinPoint.StaticPart ajc$tjp_189;
    private static JoinPoint.StaticPart ajc$tjp_190;
    private static JoinPoint.StaticPart ajc$tjp_191;
    private static JoinPoint.StaticPart ajc$tjp_192;
    private static JoinPoint.StaticPart ajc$tjp_181;
    private static JoinPoint.StaticPart ajc$tjp_182;
    private static JoinPoint.StaticPart ajc$tjp_145;
    private static JoinPoint.StaticPart ajc$tjp_146;
    private static JoinPoint.StaticPart ajc$tjp_147;
    private static JoinPoint.StaticPart ajc$tjp_148;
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
    private static JoinPoint.StaticPart ajc$tjp_144;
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

    private static JoinPoint.StaticPart ajc$tjp_48;

    private static JoinPoint.StaticPart ajc$tjp_49;

    private static JoinPoint.StaticPart ajc$tjp_50;

    /**
     * Join point descriptors passed with each call routed through
     * TransactionLoggerAspect.trackLongRunningTransaction below.
     */
    private static JoinPoint.StaticPart ajc$tjp_138;

    private static JoinPoint.StaticPart ajc$tjp_139;

    private static JoinPoint.StaticPart ajc$tjp_140;

    private static JoinPoint.StaticPart ajc$tjp_141;

    private static JoinPoint.StaticPart ajc$tjp_142;

    private static JoinPoint.StaticPart ajc$tjp_143;

    private static JoinPoint.StaticPart ajc$tjp_51;

    private static JoinPoint.StaticPart ajc$tjp_52;

    private static JoinPoint.StaticPart ajc$tjp_53;

    private static JoinPoint.StaticPart ajc$tjp_54;

    private static JoinPoint.StaticPart ajc$tjp_55;

    private static JoinPoint.StaticPart ajc$tjp_60;

    private static JoinPoint.StaticPart ajc$tjp_61;

    private static JoinPoint.StaticPart ajc$tjp_62;

    private static JoinPoint.StaticPart ajc$tjp_133;

    private static JoinPoint.StaticPart ajc$tjp_134;

    private static JoinPoint.StaticPart ajc$tjp_135;

    private static JoinPoint.StaticPart ajc$tjp_136;

    private static JoinPoint.StaticPart ajc$tjp_137;

    // Join point descriptors, initialized together with the rest of the class
    private static JoinPoint.StaticPart ajc$tjp_31;

    private static JoinPoint.StaticPart ajc$tjp_47;

    private static JoinPoint.StaticPart ajc$tjp_56;

    private static JoinPoint.StaticPart ajc$tjp_57;

    private static JoinPoint.StaticPart ajc$tjp_58;

    private static JoinPoint.StaticPart ajc$tjp_59;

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

    private static JoinPoint.StaticPart ajc$tjp_92;

    private static JoinPoint.StaticPart ajc$tjp_127;

    private static JoinPoint.StaticPart ajc$tjp_128;

    private static JoinPoint.StaticPart ajc$tjp_129;

    private static JoinPoint.StaticPart ajc$tjp_131;

    private static JoinPoint.StaticPart ajc$tjp_132;


    /**
     * Each field holds one AspectJ JoinPoint.StaticPart, the fixed part of a join point: its kind,
     * signature and source location. They are static, so each descriptor is built once for the
     * class and shared by every invocation rather than rebuilt per call. Being non-final statics,
     * they stay null until ajc$preClinit assigns them. The numeric suffix is only an index,
     * unrelated to any method name, so match a field to its method through the signature it is
     * given below.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    private static JoinPoint.StaticPart ajc$tjp_1;

    private static JoinPoint.StaticPart ajc$tjp_2;

    private static JoinPoint.StaticPart ajc$tjp_3;

    private static JoinPoint.StaticPart ajc$tjp_4;

    private static JoinPoint.StaticPart ajc$tjp_5;

    private static JoinPoint.StaticPart ajc$tjp_6;

    private static JoinPoint.StaticPart ajc$tjp_7;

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

    private static JoinPoint.StaticPart ajc$tjp_25;

    private static JoinPoint.StaticPart ajc$tjp_26;

    private static JoinPoint.StaticPart ajc$tjp_27;

    private static JoinPoint.StaticPart ajc$tjp_28;

    private static JoinPoint.StaticPart ajc$tjp_29;

    private static JoinPoint.StaticPart ajc$tjp_30;

    private static JoinPoint.StaticPart ajc$tjp_63;

    private static JoinPoint.StaticPart ajc$tjp_64;

    private static JoinPoint.StaticPart ajc$tjp_65;

    private static JoinPoint.StaticPart ajc$tjp_66;

    private static JoinPoint.StaticPart ajc$tjp_67;

    private static JoinPoint.StaticPart ajc$tjp_68;

    private static JoinPoint.StaticPart ajc$tjp_69;

    private static JoinPoint.StaticPart ajc$tjp_70;

    private static JoinPoint.StaticPart ajc$tjp_71;

    private static JoinPoint.StaticPart ajc$tjp_72;

    private static JoinPoint.StaticPart ajc$tjp_73;

    private static JoinPoint.StaticPart ajc$tjp_74;

    private static JoinPoint.StaticPart ajc$tjp_75;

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
        return getDatasource(user, id, user.getSiteId());
    }

    /**
     * Read-only transaction. With noRollbackFor = Exception.class, any Exception thrown from here,
     * checked or unchecked, does not mark a joined transaction for rollback. Only an Error still
     * triggers the default rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IDatasource getConnectableDatasourceByLuid(IAuthenticatedUser user, String luid) {
        JoinPoint point = Factory.makeJP(ajc$tjp_144, this, this, new Object[] {user, luid});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure5(new Object[] {this, user, luid, point}).linkClosureAndJoinPoint(69648));
    }



    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IDatasource getDatasourceByLuid(IAuthenticatedUser user, String luid) {
        JoinPoint point = Factory.makeJP(ajc$tjp_145, this, this, new Object[] {user, luid});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure9(new Object[] {this, user, luid, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> getDatasourceIdsByLuids(IAuthenticatedUser user, List<String> luids) {
        JoinPoint point = Factory.makeJP(ajc$tjp_146, this, this, new Object[] {user, luids});
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure13(new Object[] {this, user, luids, point}).linkClosureAndJoinPoint(69648));
    }

    private IDatasource getDatasourceByLuidWithCapability(IAuthenticatedUser user, String luid, Cap capability) {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findByLuid(user.getSiteId(), luid);
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with Luid "+luid+" could not be found.");
        }

        if ( !user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.DATASOURCE, datasourceEntity.getId(), capability)) {
            // reported as 'not found' rather than 'not allowed'
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format("User [%s] does not have permission to see datasource with luid [%s].", user.getUserId(), luid));
        }

        AlertData.Alert alert = m_alertService.getNonLocalizedAlertForDatasource(user, datasourceEntity.getId());
        return new com.elverel.domain.content.datasources.Datasource(datasourceEntity, datasourceEntity.getDbClass(), getTags(datasourceEntity), alert, true);
    }

    public IDatasource getDatasourceForTask(IAuthenticatedUser user, int id, int siteId) {
        if(! user.isSystemAdmin() && siteId != user.getSiteId()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only administrators can run tasks for sites they are no logged onto.");
        }

        return getDatasource(user, id, siteId);
    }

    private IDatasource getDatasource(IAuthenticatedUser user, int id, int siteId) {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findById(siteId, id);

        if ( !user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.DATASOURCE, datasourceEntity.getId(), Cap.read)) {
            // reported as 'not found' rather than 'not allowed'
            throw new UserCannotSeeException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Datasource with id "+id+" could not be found.");
        }

        AlertData.Alert alert = m_alertService.getNonLocalizedAlertForDatasource(user, datasourceEntity.getId());
        return new com.elverel.domain.content.datasources.Datasource(datasourceEntity, datasourceEntity.getDbClass(), getTags(datasourceEntity), alert, true);
    }

    @Override
    public IDatasource getDatasource(IAuthenticatedUser user, String url) {
        com.elverel.domain.content.datasources.entity.Datasource entity = m_datasourceDao.findByRepositoryUrl(url, user.getSiteId());

        if (entity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with URL "+url+" could not be found.");
        }

        if ( !user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                   AuthorizableType.DATASOURCE, entity.getId(), Cap.read))
        {
            // reported as 'not found' rather than 'not allowed'
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format(
                    "User [%s] does not have permission to see datasource with url [%s].", user.getUserId(), url));
        }

        String languageCode = m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId());
        AlertData.Alert alert = m_alertService.getNonLocalizedAlertForDatasource(user, entity.getId());
        return createDatasource(user, entity, languageCode, alert, true /* retrievedAlerts */);
    }

    public IDatasource getDatasourceByProjectIdAndName(IAuthenticatedUser user, int projectId, String datasourceName) {
        com.elverel.domain.content.datasources.entity.Datasource entity = findByProjectIdAndName(projectId, datasourceName);
        if (entity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with name "+datasourceName+" could not be found.");
        }

        if ( !user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                   AuthorizableType.DATASOURCE, entity.getId(), Cap.read)) {
            // reported as 'not found' rather than 'not allowed'
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format(
                    "User [%s] does not have permission to see datasource with name [%s].", user.getUserId(), datasourceName));
        }

        String languageCode = m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId());
        AlertData.Alert alert = m_alertService.getNonLocalizedAlertForDatasource(user, entity.getId());
        return createDatasource(user, entity, languageCode, alert, true /* retrievedAlerts */);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public com.elverel.domain.content.datasources.entity.Datasource findByProjectIdAndName(int projectId, String datasourceName) {
        JoinPoint point = Factory.makeJP(ajc$tjp_183, this, this, new Object[] {Conversions.intObject(projectId), datasourceName});
        return (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure23(new Object[] {this, Conversions.intObject(projectId), datasourceName, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(readOnly = true)
    public List<IDatasource> getDatasourcesForWorkbook(IAuthenticatedUser user, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_147, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure31(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    private IDatasource datasourceFromEntity(com.elverel.domain.content.datasources.entity.Datasource dsEntity) {
        IDatasource ds = new com.elverel.domain.content.datasources.Datasource( dsEntity, getTags(dsEntity) );
        return ds;
    }

    private ProxyAndPublishedDatasource proxyAndPublishedDatasourceFromEntity(IAuthenticatedUser user,
                                                                              IDatasourceDao.ProxyAndPublishedDatasource proxyAndPublishedDsEntity)
    {
        IDatasource dsProxy = datasourceFromEntity(proxyAndPublishedDsEntity.dsProxy);
        IDatasource dsPublished = datasourceFromEntity(proxyAndPublishedDsEntity.dsPublished);
        return new ProxyAndPublishedDatasource(dsProxy, dsPublished);
    }

    @Override
    @Transactional(readOnly = true)
    public List<IDatasource> getPublishedDatasourcesByWorkbookId(IAuthenticatedUser user, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_148, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure35(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    public PageOfItems<IDatasource> getDatasources(IAuthenticatedUser user,
                                                   FilterParams filterParams,
                                                   List<SortOrderClause> sortOrderClauses,
                                                   PagingParams pagingParams)
    {
        return m_datasourceSearchService.getDatasources(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> getPublishedDatasources(IAuthenticatedUser user, PagingParams pagingParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_181, this, this, new Object[] {user, pagingParams});
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure39(new Object[] {this, user, pagingParams, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> getPublishedDatasources(IAuthenticatedUser user, int siteId, PagingParams pagingParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_149, this, this, new Object[] {user, Conversions.intObject(siteId), pagingParams});
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure43(new Object[] {this, user, Conversions.intObject(siteId), pagingParams, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public void setDatasourceCertification(IAuthenticatedUser authUser, int datasourceId,
                                           Boolean isCertified, String certificationNote) {
        JoinPoint point = Factory.makeJP(ajc$tjp_150, this, this, new Object[] {authUser, Conversions.intObject(datasourceId), isCertified, certificationNote});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure49(new Object[] {this, authUser, Conversions.intObject(datasourceId), isCertified, certificationNote, point}).linkClosureAndJoinPoint(69648));
    }

    private boolean propertyChanged( Object originalProperty, Object updatedProperty ) {
        return (updatedProperty != null) && !updatedProperty.equals(originalProperty);
    }

    public FileData getDatasourceFile(IAuthenticatedUser user, String datasourceUrl, boolean withExtract, String requestUrl) throws Exception {

        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findByRepositoryUrl(datasourceUrl, user.getSiteId());
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with url "+datasourceUrl+" could not be found.");
        }
        if ( !user.isServiceProcessUser()) {
            if (! m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                     AuthorizableType.DATASOURCE,
                                                                     datasourceEntity.getId(),
                                                                     Cap.read))
            {
                // 'not found' instead 'not allowed'
                throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with url "+datasourceUrl+" could not be found.");
            }

            if ( ! user.isServiceProcessUser() ) {
                if ( ! m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                      AuthorizableType.DATASOURCE,
                                                                      datasourceEntity.getId(), Cap.export_xml) ) {
                    throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User "+user.getName()+
                            " does not have 'download' permissions for datasource with url "+datasourceUrl);
                }
            }
        }
        File tempFile = getDatasourceFile( user, withExtract, requestUrl, datasourceEntity );
        IDatasource iDatasource = convertToIDatasource(user, datasourceEntity, true, false);
        datasourceFileRecorded(user, datasourceEntity);
        return new FileData(tempFile, iDatasource);
    }

    private void datasourceFileRecorded(IAuthenticatedUser authUser, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity) {
    }

    @Override
    public File getResourceFile(final IAuthenticatedUser user, final String datasourceUrl, boolean withExtract, final String requestUrl) throws Exception {
        return getDatasourceFile(user, datasourceUrl, false, null).getFile();
    }

    @Transactional
    private void recordDownloadDatasource(final IAuthenticatedUser user, final com.elverel.domain.content.datasources.entity.Datasource entity) {
        JoinPoint point = Factory.makeJP(ajc$tjp_152, this, this, new Object[] {user, entity});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure61(new Object[] {this, user, entity, point}).linkClosureAndJoinPoint(69648));
    }

    private com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityForInternalUse(final IAuthenticatedUser user, String datasourceUrl) throws Exception {
        // The role check runs before the lookup, so a caller who is not a service process user
        // gets PermissionDeniedException whether or not the URL exists.
        if(!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can retrieve a datasource for internal use");
        }
        
        // The lookup is limited to the caller's own site, so the same URL on another site is
        // reported as not found.
        final com.elverel.domain.content.datasources.entity.Datasource datasource = getDatasourceEntityByRepositoryUrl(datasourceUrl, user.getSiteId());
        if (datasource == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with url " + datasourceUrl + " could not be found.");
        }
        return datasource;
    }

    
    public File getDatasourceFileForInternalUse(final IAuthenticatedUser user, String datasourceUrl, boolean withExtract) throws Exception {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = getDatasourceEntityForInternalUse(user, datasourceUrl);
        return m_datasourceFileStoringHandler.getPublishedResourceFile(user, datasourceEntity, withExtract);
    }

    private File getLastPublishedDatasourceFileForInternalUse(final IAuthenticatedUser user, int datasourceId, final boolean withExtract) throws Exception {
        // Scoped to the caller's site, unlike getByIdOrFail, which looks up by id alone.
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = getBySiteIdAndIdOrFail(user.getSiteId(), datasourceId);
        return m_datasourceFileStoringHandler.getPublishedResourceFile(user, datasourceEntity, withExtract);
    }

    private File getDatasourceFile(final IAuthenticatedUser user, boolean withExtract, final String requestUrl, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity) throws Exception {
        File datasourceFile = m_datasourceFileStoringHandler.getPublishedResourceFile(user, datasourceEntity, withExtract);

        // Failing here, before the rewrite branch, means the finally block below never sees a null
        // file.
        if (datasourceFile == null) {
            throw new NotFoundException(DatasourceErrorCode.DATASOURCE_REPOSITORY_FILE_NOT_FOUND, "The repository file for datasource with url "
					+ datasourceEntity.getRepositoryUrl() + " could not be found.");
        }

        // By operator precedence this reads (non-null and WDC based) or sqlproxy. The null check
        // only guards isWDCBased; the string comparison on the right already accepts null.
        if ((datasourceEntity.getDbClass() != null) && ConnectionInfo.isWDCBased(datasourceEntity.getDbClass()) || 
        		"sqlproxy".equals(datasourceEntity.getDbClass())) {
            // WDC and SQL proxy datasources are rewritten for the host of the request; the stored copy is removed afterwards
        	try {
	            // edit the url using the HTTP request
	            final HttpUrlParser.Host requestHost = HttpUrlParser.parseSchemeHostAndPort(requestUrl);
	            
	            // The site is loaded as the service process user rather than the caller, so this
	            // lookup does not depend on the caller's own permissions.
	            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(),
	                                               datasourceEntity.getSiteId());
	            // This returns a separate rewritten file. The stored file passed in is deleted in
	            // the finally block, even if parsing the request URL or the edit throws.
	            File file = m_vqlServerService.editDatasourceOnDownloadFromFile(datasourceFile.getAbsolutePath(), site, 
	                                                                            requestHost.scheme(), requestHost.host(), requestHost.portStr(),
	                                                                            requestUrl, datasourceEntity.getRevision());
	            return file;
        	} finally {
        	    datasourceFile.delete();
        	}
        }

        return datasourceFile;
    }

    private void verifyDatasourceFound(com.elverel.domain.content.datasources.entity.Datasource datasource, int id) {
        if (datasource == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + id + " could not be found.");
        }
    }

    /**
     * The single-entity path loads tags for this one datasource. convertToIDatasources loads tags
     * for the whole list in one call instead.
     */
    private com.elverel.domain.content.datasources.Datasource createDatasource(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity, String languageCode, AlertData.Alert alert, boolean retrievedAlerts) {
        Set<String> tags = getTags(datasourceEntity);
        return createDatasource(user, datasourceEntity, languageCode, tags, alert, retrievedAlerts);
    }

    
    private com.elverel.domain.content.datasources.Datasource createDatasource(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity, String languageCode, Set<String> tags, AlertData.Alert alert, boolean retrievedAlerts) {
            // With no language code the type stays the raw db class; otherwise it is replaced by
            // the localized connection type name.
            String type = datasourceEntity.getDbClass();
            if (languageCode != null) {
                type = m_dataConnectionService.getFriendlyConnectionTypeName(
                        datasourceEntity.getDbClass(), languageCode);
            }

            return new com.elverel.domain.content.datasources.Datasource(datasourceEntity, type, tags, alert, retrievedAlerts);
    }

    
    private List<IDatasource> convertToIDatasources(IAuthenticatedUser user, List<com.elverel.domain.content.datasources.entity.Datasource> datasourceEntities, boolean useLanguageCode, boolean includeAlerts) {
        // The language is resolved once for the whole list rather than per datasource.
        final String languageCode = useLanguageCode ? m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId()) : null;
        // Guava's transform gives a lazy view, so ids are read from the entities each time the
        // list is traversed.
        List<Integer> dsIds = Lists.transform(datasourceEntities, entity -> entity.getId());
        
        // When alerts are off, the empty map makes every alert null. Passing includeAlerts as
        // retrievedAlerts lets Datasource tell "not fetched" apart from "no alert".
        Map<Integer, AlertData.Alert> alertsByDatasourceId = includeAlerts ? m_alertService.getAlertsForDatasources(user, dsIds) : new HashMap<>();
        
        Map<Integer, Set<String>> tagsForDatasources = m_tagService.getTagsForContent(dsIds, ContentType.DATASOURCE);
        
        List<IDatasource> res = new ArrayList<>();
        for(com.elverel.domain.content.datasources.entity.Datasource entity : datasourceEntities) {
            // Datasources with no tags get their own empty set, so no set is shared between
            // results.
            Set<String> tags = tagsForDatasources.getOrDefault(entity.getId(), new TreeSet<>());
            // Results keep the order of datasourceEntities, one entry per entity.
            res.add(createDatasource(user, entity, languageCode, tags, alertsByDatasourceId.get(entity.getId()), includeAlerts));
        }
        return res;
    }

    
    private IDatasource convertToIDatasource(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity, boolean useLanguageCode, boolean includeAlerts) {
        final String languageCode = useLanguageCode ? m_userService.getLanguageForSystemUser(
                user.getUser().getSystemUser().getSystemUserId()) : null;
        // Only one of the two alert lookups is shown as non-localized by its method name; the list
        // path calls getAlertsForDatasources.
        AlertData.Alert alert = includeAlerts ? m_alertService.getNonLocalizedAlertForDatasource(user, datasourceEntity.getId()) : null;
        return createDatasource(user, datasourceEntity, languageCode, alert, includeAlerts);
    }

    @Override
    @Transactional
    public List<IDataConnection> getDataConnectionsForDatasource(final IAuthenticatedUser caller, final int datasourceId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_156, this, this, new Object[] {caller, Conversions.intObject(datasourceId)});
        return (List<IDataConnection>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure85(new Object[] {this, caller, Conversions.intObject(datasourceId), point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public IDataConnection getDataConnectionForDatasource(final IAuthenticatedUser caller, final int datasourceId, final String connectionLuid) {
        JoinPoint point = Factory.makeJP(ajc$tjp_157, this, this, new Object[] {caller, Conversions.intObject(datasourceId), connectionLuid});
        return (IDataConnection) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure89(new Object[] {this, caller, Conversions.intObject(datasourceId), connectionLuid, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public IDatasource obtainLockAndUpdateDatasource(final IAuthenticatedUser caller, final IDatasource datasource) {
        JoinPoint point = Factory.makeJP(ajc$tjp_159, this, this, new Object[] {caller, datasource});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure97(new Object[] {this, caller, datasource, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public void updateWorkbookDatasourceRefreshTimestamps(final IAuthenticatedUser serviceProcessUser, final Integer workbookId,
            final ExtractRefreshType refreshType, final Date refreshTimestamp) {
        JoinPoint point = Factory.makeJP(ajc$tjp_160, this, this, new Object[] {serviceProcessUser, workbookId, refreshType, refreshTimestamp});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure101(new Object[] {this, serviceProcessUser, workbookId, refreshType, refreshTimestamp, point}).linkClosureAndJoinPoint(69648));
    }

    // Each method hands its arguments to TransactionLoggerAspect, which runs the actual body
    // through the matching around closure while tracking long-running transactions.
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<IDatasource> getDatasources(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        // Primitive arguments are boxed because the join point and the closure both take Object
        // arrays.
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = Conversions.intObject(siteId);
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // The closure array is this, then the arguments in the same order as the join point's,
        // then the join point last; keep the two in step when a parameter is added or moved.
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(siteId);
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        // The aspect returns Object, so the result is cast back to the declared type here.
        return (List<IDatasource>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure109(closureArgs).linkClosureAndJoinPoint(69648));
    }

    
    /**
     * The read-only query methods use noRollbackFor on Exception, so a failure inside them does
     * not mark a surrounding transaction rollback-only. REQUIRED joins a caller's transaction or
     * starts one.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public PageOfItems<IDatasource> getConnectableDatasources(IAuthenticatedUser authUser, PagingParams pagingParams) {
        // With two arguments the join point factory takes them directly, so no separate args array
        // is built.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, authUser, pagingParams);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = authUser;
        closureArgs[2] = pagingParams;
        closureArgs[3] = joinPoint;
        return (PageOfItems<IDatasource>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure113(closureArgs).linkClosureAndJoinPoint(69648));
    }

    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<IDatasource> getDatasourcesForProject(IAuthenticatedUser user, int projectId, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = Conversions.intObject(projectId);
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(projectId);
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<IDatasource>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure117(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getDatasourceIdsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = projectIds;
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = projectIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure121(closureArgs).linkClosureAndJoinPoint(69648));
    }

    
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<Integer> getDataConnectionIdsForDatasourceIndexing(IAuthenticatedUser user, Collection<Integer> datasourceIds, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = datasourceIds;
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = datasourceIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (Collection<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure125(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getDatasourceIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user, Collection<Integer> userIds,
                                                                   int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = userIds;
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = userIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure129(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<Integer> getDatasourceIdsForSite(
            IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = Conversions.intObject(siteId);
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(siteId);
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure133(closureArgs).linkClosureAndJoinPoint(69648));
    }

    
    /**
     * This overload returns every datasource id grouped by workbook id, with no paging. The
     * overload below returns a flat, paged list.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public Map<Integer, List<Integer>> getDatasourceIdsByWorkbookIdsForIndexing(IAuthenticatedUser user, Collection<Integer> workbookIds) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this, user, workbookIds);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = workbookIds;
        closureArgs[3] = joinPoint;
        return (Map<Integer, List<Integer>>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure137(closureArgs).linkClosureAndJoinPoint(69648));
    }

    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<Integer> getDatasourceIdsByWorkbookIdsForIndexing(IAuthenticatedUser user, Collection<Integer> workbookIds, int startId, int maxItems) {
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = workbookIds;
        args[2] = Conversions.intObject(startId);
        args[3] = Conversions.intObject(maxItems);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = workbookIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure141(closureArgs).linkClosureAndJoinPoint(69648));
    }

    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public Collection<Integer> getPublishedDatasourceIdsForViewId(IAuthenticatedUser user, int viewId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, user, Conversions.intObject(viewId));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(viewId);
        closureArgs[3] = joinPoint;
        return (Collection<Integer>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure145(closureArgs).linkClosureAndJoinPoint(69648));
    }

    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public int getPublishedDatasourceCount(IAuthenticatedUser user, Optional<Integer> siteId) {
        // The Optional siteId is passed through as is; an empty Optional travels the same path as
        // a present one.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this, user, siteId);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = siteId;
        closureArgs[3] = joinPoint;
        // The tracked result comes back boxed and is unboxed to int here.
        return Conversions.intValue(aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure149(closureArgs).linkClosureAndJoinPoint(69648)));
    }

    
    public PageOfItems<IResourceVersion> getDatasourceVersions(IAuthenticatedUser user, int datasourceId, PagingParams pagingParams) {
        // The version factory turns each Datasource entity into a PublishedResourceVersion. It is
        // passed as a fourth join point argument next to the caller's three.
        Function<com.elverel.domain.content.datasources.entity.Datasource, IResourceVersion> versionFactory = PublishedResourceVersion::new;
        // A separate target slot is filled here, so this closure array has seven entries, one more
        // than the argument count suggests.
        DatasourceService target = this;
        Object[] args = new Object[4];
        args[0] = user;
        args[1] = Conversions.intObject(datasourceId);
        args[2] = pagingParams;
        args[3] = versionFactory;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, target, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[7];
        closureArgs[0] = this;
        closureArgs[1] = target;
        closureArgs[2] = user;
        closureArgs[3] = Conversions.intObject(datasourceId);
        closureArgs[4] = pagingParams;
        closureArgs[5] = versionFactory;
        closureArgs[6] = joinPoint;
        return (PageOfItems<IResourceVersion>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure151(closureArgs).linkClosureAndJoinPoint(4112));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public FileData getDatasourceVersionFile(IAuthenticatedUser user, String datasourceUrl, 
                                             Integer versionNumber, boolean withExtract, String requestUrl) throws Exception {
        Object[] args = new Object[5];
        args[0] = user;
        args[1] = datasourceUrl;
        args[2] = versionNumber;
        args[3] = Conversions.booleanObject(withExtract);
        args[4] = requestUrl;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[7];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = datasourceUrl;
        closureArgs[3] = versionNumber;
        closureArgs[4] = Conversions.booleanObject(withExtract);
        closureArgs[5] = requestUrl;
        closureArgs[6] = joinPoint;
        return (FileData) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure155(closureArgs).linkClosureAndJoinPoint(69648));
    }

    
    /**
     * Delegates straight to the inherited removeVersionContent with no tracking closure and no
     * transaction annotation on this method.
     */
    public void removeDatasourceVersionContent(IAuthenticatedUser user, int datasourceId, int version) throws Exception {
        removeVersionContent(user, datasourceId, version);
    }

    
    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public int getNumExcessRevisionsForLimit(IAuthenticatedUser user, int limit) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_45, this, this, user, Conversions.intObject(limit));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(limit);
        closureArgs[3] = joinPoint;
        return Conversions.intValue(aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure159(closureArgs).linkClosureAndJoinPoint(69648)));
    }

    
    /**
     * This supplies the datasource-specific error code used when version history is not enabled.
     */
    @Override
    protected IErrorCode getVersioningFeatureNotEnabledError() {
        return DatasourceErrorCode.DATASOURCE_VERSION_HISTORY_NOT_ENABLED;
    }

    /**
     * Write methods use rollbackFor on Exception, so checked exceptions roll back too, not only
     * the runtime exceptions Spring rolls back on by default.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeAllDatasourceVersionsOnSite(IAuthenticatedUser user) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this, user);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[3];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = joinPoint;
        // There is no return value to cast, and the aspect's result is discarded.
        aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure163(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * This writes the remote query agent flag for one datasource inside a read-write transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatasourceUsingRemoteQueryAgent(IAuthenticatedUser user, int datasourceId,
                                                   boolean usingRemoteQueryAgent) {
        Object[] args = new Object[3];
        args[0] = user;
        args[1] = Conversions.intObject(datasourceId);
        args[2] = Conversions.booleanObject(usingRemoteQueryAgent);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(datasourceId);
        closureArgs[3] = Conversions.booleanObject(usingRemoteQueryAgent);
        closureArgs[4] = joinPoint;
        aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure169(closureArgs).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public List<String> getNonOrphanedVersionKeys() {
        // With no parameters, the join point carries only this and the target, and the closure
        // array holds this and the join point.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[2];
        closureArgs[0] = this;
        closureArgs[1] = joinPoint;
        return (List<String>) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure173(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Even with repairInvalidResource set, this runs in a read-only transaction.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String validateSiteDatasources(IAuthenticatedUser user, int siteId, boolean repairInvalidResource) {
        Object[] args = new Object[3];
        args[0] = user;
        args[1] = Conversions.intObject(siteId);
        args[2] = Conversions.booleanObject(repairInvalidResource);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this, args);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = this;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(siteId);
        closureArgs[3] = Conversions.booleanObject(repairInvalidResource);
        closureArgs[4] = joinPoint;
        // The result is returned as a String.
        return (String) aspect.trackLongRunningTransaction(
                new DatasourceService$AjcClosure177(closureArgs).linkClosureAndJoinPoint(69648));
    }

    /**
     * Method to retrieve datasource file from the TDS service if
     * separated file storage is on
     */
    private Pair<File, Boolean> getDatasourceFileFromTdsService(IDatasource datasource) throws Exception
    {
        final String tdsFileLuid = datasource.getTdsLuid();
        final String siteLuid = m_siteService.getSite(datasource.getSiteId()).getLuid();
        File tdsFile = null;
        try
        {
            tdsFile = File.createTempFile("tdsFile", ".tmp");
            try (InputStream tdsFileStream = m_tdsServiceClientService.getTdsFileInputStream(siteLuid, tdsFileLuid))
            {
                // REPLACE_EXISTING is required because createTempFile has already created an empty
                // file at this path. Without it, Files.copy would throw
                // FileAlreadyExistsException.
                Files.copy(tdsFileStream, tdsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // determine if this datasource has data in the Separated File Storage/archive file
            boolean hasExtraIncludedData = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(
                                                datasource.getSiteId(),
                                                siteLuid,
                                                () -> m_separatedDatasourcePublishingService.hasDataInSeparatedArchiveFile(datasource));
            // data engine extracts also count as an extra included file
            hasExtraIncludedData |= datasource.hasDataEngineExtracts();

            return Pair.of(tdsFile, hasExtraIncludedData);
        }
        catch (IOException e)
        {
            // The partly written temp file is removed before rethrowing, so a failed download
            // leaves no orphan file behind.
            LOGGER.warn("Caught exception opening temp file for temporary TDS file", e);
            FileUtils.deleteQuietly(tdsFile);
            throw e;
        }
    }

    /**
     * See IDatasourceService
     */
    public Pair<File, Boolean> getDatasourceDocument(IAuthenticatedUser user, IDatasource datasource) throws Exception
    {
        // If file needs to be retrieved using the TdsService, then do so from there
        if (m_separatedDatasourcePublishingService.hasSeparatedRepositoryFileToRead(datasource))
        {
             // On this path the boolean means the datasource has extra data beyond the TDS. On the
             // other path it means the stored file was an archive.
             return getDatasourceFileFromTdsService(datasource);
        }
        // The file is fetched without extract data, since only the TDS inside it is needed.
        File datasourceFile = getLastPublishedDatasourceFileForInternalUse(user, datasource.getId(),
                                                                           false /* withExtract */);

        // The returned boolean indicates whether the datasource file was an archive rather than the bare TDS file.
        return getTdsFromDatasourceFile(datasourceFile);
    }

    public Pair<File, Boolean> getUpgradedDatasourceDocument(IAuthenticatedUser user, int datasourceId) throws Exception
    {
        File datasourceFile = getLastPublishedDatasourceFileForInternalUse(user, datasourceId,
                                                                           false /* withExtract */);
        return getUpgradedTdsFromDatasourceFile(user, datasourceFile);
    }

    private Pair<File, Boolean> getUpgradedTdsFromDatasourceFile(IAuthenticatedUser authUser, File datasourceFile)
            throws IOException
    {
        // Read the TDS xml from the published version of the datasource.
        final Pair<File, Boolean> original = getTdsFromDatasourceFile(datasourceFile);
        // This passes through the null that getTdsFromDatasourceFile returns when there is no
        // published file.
        if (original == null)
        {
            return null;
        }
        final File originalTdsFile = original.getLeft();
        final Boolean isFromArchive = original.getRight();

        // Upgrade and write the TDS xml to a temp file.
        final File upgradedTdsFile = File.createTempFile("datasourceGrpcServiceUpgradedTdsFile", ".tmp");
        try
        {
            // The upgraded XML goes to a separate temp file, so the original stays intact if the
            // upgrade fails partway.
            m_datasourceWriter.prepareAndWriteDomFromTds(authUser, originalTdsFile, upgradedTdsFile);
        }
        catch (Exception e)
        {
            // An upgrade failure is not fatal. It is metered, the partial output is removed, and
            // the un-upgraded TDS is returned instead.
            LOGGER.warn("Caught exception attempting to upgrade TDS file {}", originalTdsFile, e);
            Instrumentation.meter("service.datasource.upgradeTdsFailureCount");
            upgradedTdsFile.delete();
            return Pair.of(originalTdsFile, isFromArchive);
        }
        // The original temp file is only removed once the upgrade has succeeded. The caller then
        // owns only the upgraded file.
        originalTdsFile.delete();

        return Pair.of(upgradedTdsFile, isFromArchive);
    }

    /**
     * Given a file that may be either a zip or a tds return the tds and a boolean indicating whether the inputstream read from included more than TDS
     */
    private Pair<File, Boolean> getTdsFromDatasourceFile(File datasourceFile) throws IOException
    {
        if (datasourceFile == null)
        {
            return null;
        }
        File tdsFile = null;
        // This starts as true and only a ZipException clears it, so any readable zip counts as an
        // archive even when no TDS is found in it.
        boolean isFromArchive = true;
        try (ZipFile zipFile = new ZipFile(datasourceFile))
        {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
            {
                ZipEntry zipEntry = entries.nextElement();
                // Only the first entry whose name ends in .tds is copied. If the archive has no
                // such entry, this method returns a null file with isFromArchive true, and the
                // source file is still deleted.
                if (zipEntry.getName().endsWith(".tds"))
                {
                    InputStream tdsInputStream = zipFile.getInputStream(zipEntry);
                    tdsFile = File.createTempFile("datasourceGrpcServiceOriginalTdsFile", ".tmp");
                    try (FileOutputStream outputStream = new FileOutputStream(tdsFile))
                    {
                        IOUtils.copy(tdsInputStream, outputStream);
                    }
                    break;
                }
            }
        }
        catch (ZipException ze)
        {
            // Not a zip archive, assume this is already the TDS.
            tdsFile = datasourceFile;
            isFromArchive = false;
        }
        // An extracted TDS is a new temp file, so the source file is deleted here and the caller
        // owns only the returned file. When the input was already a bare TDS, it is returned as is
        // and kept.
        if (tdsFile != datasourceFile)
        {
            datasourceFile.delete();
        }
        return Pair.of(tdsFile, isFromArchive);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource findById(IAuthenticatedUser user, int datasourceId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_56, this, this, new Object[] {user, Conversions.intObject(datasourceId)});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure197(new Object[] {this, user, Conversions.intObject(datasourceId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource findByIdAllSites(IAuthenticatedUser user, int datasourceId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_58, this, this, new Object[] {user, Conversions.intObject(datasourceId)});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure203(new Object[] {this, user, Conversions.intObject(datasourceId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Notify the observers of the datasource change metadata once the transaction commits.
     */
    private void notifyObservers(IDatasourceChangeMetadata changeMetadata)
    {
        // Delivery is deferred until commit, so observers never see a change that is later rolled
        // back.
        m_datasourceChangeObservers.notifyObserversAfterTransactionCommit(changeMetadata);
    }

    /**
     * Returns a new temp file holding the datasource's content, and the caller owns and must
     * delete it. The reduced-extract branch is taken whenever the repository extract data id is
     * nonzero, and the object id, storage id and component type below are always chosen as one set
     * from that flag.
     */
    public File getDatasourceFile(final Integer datasourceId) throws Exception {
        final com.elverel.domain.content.datasources.entity.Datasource datasource = getDatasourceEntityById(datasourceId);

        boolean isReducedExtract = datasource.getRepositoryExtractDataId() != 0;
        Long objectId = isReducedExtract ? datasource.getRepositoryExtractDataId() : datasource.getRepositoryDataId();
        String sosId = isReducedExtract ? datasource.getReducedDataId() : datasource.getDataId();

        String componentDataType = isReducedExtract ? "datasource_reduced" : "datasource";

        // A null storage id yields no access handle, which routes the read to the repository by
        // objectId instead of the registry.
        IAccess access = sosId != null ? m_registry.getAccess(componentDataType) : null;

        File tempFile;
        try {
            // The temp file is created before either source is read, so both fetch paths write
            // into the same path.
            tempFile = File.createTempFile("repoItem", ".tmp");
            LOGGER.info(String.format("DatasourceService::getDatasourceFile() created temp file '%1$s'", tempFile.getAbsolutePath()));
        } catch (IOException e) {
            throw new MissingDataException("Failed to create temp file", new ServerStatusInfo(new TableauErrorCode(1575173702),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        if (access != null) {
            // A null file from the registry is treated as missing data, the same as a failed copy,
            // but with its own error code.
            File sosFile = access.getFile(sosId);
            if (sosFile != null)
                try {
                    FileUtils.copyFile(sosFile, tempFile);
                } catch (IOException ie) {
                    throw new MissingDataException("Could not get " + componentDataType + " with sosId: " + sosId,
                            new ServerStatusInfo(new TableauErrorCode(1325870861), TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN));
                }
            else
                throw new MissingDataException("Could not get " + componentDataType + " with sosId: " + sosId,
                        new ServerStatusInfo(new TableauErrorCode(1906687498), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
        } else
            try {
                // The repository writes the object straight into the temp file's absolute path
                // rather than returning a stream.
                m_repositoryService.getFile(tempFile.getAbsolutePath(), objectId);
            } catch (RepositoryException re) {
                throw new MissingDataException("Could not get repo data with dataId: " + objectId,
                        new ServerStatusInfo(new TableauErrorCode(-2069244276), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        return tempFile;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteEmbeddedDatasources(int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_189, this, this, Conversions.intObject(workbookId));
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure243(new Object[] {this, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Retrieve the list of unique connection info objects for a published datasource.
     *
     * @param user          User that is accessing the datasource
     * @param datasourceUrl Url of the datasource
     * @return Returns the list of ConnectionInfo objects that represent all the connections on the given datasource.
     * Returns null if the datasource has an extract or its connections can't be read
     */
    private List<ConnectionInfo> getLiveConnectionInfosForDatasource(IAuthenticatedUser user, final String datasourceUrl) {
        // Kept outside the try so the finally block can delete the temp file on every exit,
        // including the early null return for extracts.
        File datasourceFile = null;
        try {
            datasourceFile = getDatasourceFileForInternalUse(user, datasourceUrl, false);
            com.elverel.nativeapi.connections.DatasourceInfo info = DatasourceInfoUtils.extractDatasourceInfoFromDatasourceFile(datasourceFile);
            if (info.hasExtract()) {
                return null;
            }
            List<com.elverel.nativeapi.connections.DatasourceInfo> dataSourceInfoList = Collections.singletonList(info);
            return DatasourceInfoUtils.getUniqueConnectionsUpdateDCNameWhenNull(dataSourceInfoList);
        } catch (Exception exe) {
            LOGGER.error("Can't get connectionInfos for datasource {}", datasourceUrl, exe);
        } finally {
            if (datasourceFile != null) {
                FileUtils.deleteQuietly(datasourceFile);
            }
        }
        return null;
    }

    // Checks whether any live connection of the datasource still needs credentials from the given user.
    @Override
    public boolean datasourceNeedsAuth(IAuthenticatedUser datasourceUser, final String datasourceUrl, final int siteId) {
        // The file is read as the site's service process user rather than the calling user.
        // datasourceUser is used only to match keychain attributes further down.
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        
        final Collection<ConnectionInfo> connInfos = getLiveConnectionInfosForDatasource(user, datasourceUrl);

        // Null and empty both mean "no auth needed", so a read failure also answers false.
        if (CollectionUtils.isEmpty(connInfos)) {
            return false; // datasource is extracted or its connections couldn't be read
        }

        // nothing to check when no connection carries attributes
        List<ConnectionInfo> allInfos = connInfos.stream()
                .filter(e -> e != null && !CollectionUtils.isEmpty(e.getConnectionAttributes()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(allInfos)) {
            return false;
        }

        try {
            final IDatasource datasource = findByRepositoryUrl(datasourceUrl, siteId);
            final int datasourceId = datasource.getId();
            // Holds the decrypted plain text of the embedded and asset key, despite the name. It
            // is passed to every keychain match in the loop.
            String encryptedCredentials = m_encryptedAttributesService.decryptAttribute(datasource.getEmbeddedAndAssetKey())
                    .getPlainText();

            // Iterates all connection infos, not just allInfos. Connections without a data
            // connection row, with an extract, or without keychain attributes are skipped, not
            // failed.
            for (ConnectionInfo connectionInfo : connInfos) {
                final IDataConnection dbEntry = m_dataConnectionService.findByOwnerAndName(datasourceId, connectionInfo.getName(),
                        IDataConnection.OwnerType.Datasource);
                if (dbEntry == null) {
                    LOGGER.error(String.format("Skipping checking connection of '%s' because couldn't find dataconnection entry from postgres", connectionInfo.getName()));
                    continue;
                }
                if (dbEntry.hasExtract() || dbEntry.getKeychainConnectionAttributes() == null) {
                    LOGGER.info(String.format("Skipping checking connection of '%s' because it has extract or has no keychain attributes", dbEntry.getName()));
                    continue;
                }
                Map<String, String> connectionAttributes = connectionInfo.getConnectionAttributes();

                // keychain attributes are matched only if the entry doesn't have extract and keychain attributes exist.
                Map<String,String> matched = m_dataConnectionService.getMatchedKeychainAttrs(datasourceUser, dbEntry, encryptedCredentials);
                // Matched keychain values are merged into the map returned by
                // getConnectionAttributes, overwriting entries with the same key before the auth
                // check.
                if (!matched.isEmpty())
                    connectionAttributes.putAll(matched);
                // The first connection that still needs auth ends the loop with true.
                if (m_dataConnectionService.needsAuth(connectionAttributes))
                    return true;
            }

            return false;
        } catch (Exception ex) {
            LOGGER.error("Can't check connections for datasource {}", datasourceUrl, ex);
            return false;
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class})
    public List<IContentItem> getDatasourcesForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds,
            int startId, int maxItems) {
        JoinPoint point = Factory.makeJP(ajc$tjp_190, this, this, new Object[] {user, projectIds, Conversions.intObject(startId), Conversions.intObject(maxItems)});
        return (List<IContentItem>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure249(new Object[] {this, user, projectIds, Conversions.intObject(startId), Conversions.intObject(maxItems), point}).linkClosureAndJoinPoint(69648));
    }


    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void setDatasourceUpdatedAt(IAuthenticatedUser user, int datasourceId, Date updatedAt) {
        JoinPoint point = Factory.makeJP(ajc$tjp_191, this, this, new Object[] {user, Conversions.intObject(datasourceId), updatedAt});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure253(new Object[] {this, user, Conversions.intObject(datasourceId), updatedAt, point}).linkClosureAndJoinPoint(69648));
    }

    
    @Override
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public List<String> getAllTdsLuids(int siteId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_192, this, this, Conversions.intObject(siteId));
        return (List<String>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure257(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

    
    public void deferModifiedByUserForeignKeyConstraint() {
        m_datasourceDao.deferModifiedByUserForeignKeyConstraint();
    }

    
    public Map<String, Integer> getTagToDatasourceCountMap(final IAuthenticatedUser user, final FilterParams filterParams) {
        return m_datasourceSearchService.getTagToDatasourceCountMap(user, filterParams);
    }

    @Override
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID contentLuid,
            PermissionDataParams optionalParams) {
        // contentType is not consulted, and the luid is always resolved as a datasource.
        IDatasource contentItem = getDatasourceByLuid(authUser, contentLuid.toString());
        return m_datasourcePermissionsHelper.getPermissionDataByIds(authUser, contentItem, optionalParams);
    }

    @Transactional(propagation = Propagation.REQUIRED)
    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(final IAuthenticatedUser authUser,
        ContentType contentType, final List<UUID> contentLuids,
        final PermissionDataParams optionalParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_161, this, this, new Object[] {authUser, contentType, contentLuids, optionalParams});
        return (Map<String, PermissionData>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure263(new Object[] {this, authUser, contentType, contentLuids, optionalParams, point}).linkClosureAndJoinPoint(69648));
    }

    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForDatasource(IAuthenticatedUser user, int datasourceId) {
        // The flag is checked before the user, so with the flag off any caller gets an empty map
        // instead of a permission error.
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may access permission sets");
        }
        IDatasource datasource = getDatasource(user, datasourceId);
        return m_datasourcePermissionsHelper.getPermissionSetIdByClass(user, datasource);
    }

    public IContentItem createContent(final IAuthenticatedUser authUser, final String name, final IContentItem container,
            UUID contentLuid) {
        throw new NotImplementedException("createContent method is not implemented");
    }

    public Collection<IContentItem> getContentItems(final IAuthenticatedUser user,
            final ContentType contentType, final Collection<UUID> luids) {
        // Null and empty input are both rejected before any lookup.
        if (CollectionUtils.isEmpty(luids)) {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_DATASOURCE_IDS);
        }

        // Luids with no datasource on the user's site are absent from the result rather than
        // reported.
        List<com.elverel.domain.content.datasources.entity.Datasource> datasources = m_datasourceDao.findByLuids(user.getSiteId(), luids);
        List<Integer> datasourceIds = datasources.stream()
                .map(com.elverel.domain.content.datasources.entity.Datasource::getId)
                .collect(Collectors.toList());

        // Service process users skip the capability check. For everyone else, the check covers all
        // found ids at once, so one unreadable datasource fails the whole request.
        if (!user.isServiceProcessUser()
                && !m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.DATASOURCE, datasourceIds, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                String.format("User [%s] does not have permission to see one or more requested datasources.", user.getUserId()));
        }

        List<IDatasource> iDatasources = convertToIDatasources(user, datasources, false, true);

        // Returns distinct items.
        return new HashSet<>(iDatasources);
    }

    
    public void deleteContent(final IAuthenticatedUser authUser, UUID luid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    /** 
     * Get {@link List} of content item ids within given project ids.
     *
     * @param user
     * 
     * @param projectIds list of project ids in which content ids are sought
     * @param siteId
     * @param startId id of the first content item
     * @param maxItems upper limit of the number of items to be returned
     * 
     * @return {@link List} of content item ids, starting at given startId
     * 
     */
    public List<Integer> getContentIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId,
            int startId, int maxItems) {
        // The siteId argument is not forwarded. Only the user, project ids and paging bounds reach
        // the lookup.
        return getDatasourceIdsForInternalOperation(user, projectIds, startId, maxItems);
    }

    public IContentItem updateContent(IAuthenticatedUser authUser, UUID luid, UpdateContentParams updateContentParams) {
        throw new NotImplementedException("updateContent not implemented");
    }

    /**
     * Adds tags on a datasource.
     *
     * @param user user to perform the operation of adding tags on datasource
     * @param datasourceId datasource id to add tags on
     * @param tags a set of tag objects to add
     */
    @Transactional
    @Override
    public void addDatasourceTags(IAuthenticatedUser user, int datasourceId, Set tags) {
        JoinPoint point = Factory.makeJP(ajc$tjp_162, this, this, new Object[] {user, Conversions.intObject(datasourceId), tags});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure271(new Object[] {this, user, Conversions.intObject(datasourceId), tags, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void setDatasourceDescription(final IAuthenticatedUser user, final int datasourceId, final String description)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_82, this, this, new Object[] {user, Conversions.intObject(datasourceId), description});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure283(new Object[] {this, user, Conversions.intObject(datasourceId), description, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void deleteDatasource(IAuthenticatedUser user, int datasourceId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_84, this, this, new Object[] {user, Conversions.intObject(datasourceId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure289(new Object[] {this, user, Conversions.intObject(datasourceId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * This variant runs as the service process user. It still uses the DELETE action.
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void deleteDatasourceInternal(IAuthenticatedUser serviceProcessUser, int datasourceId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_86, this, this, new Object[] {serviceProcessUser, Conversions.intObject(datasourceId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure295(new Object[] {this, serviceProcessUser, Conversions.intObject(datasourceId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Connections, permissions, external files, tasks, alert events, taggings and keychain usages
     * are removed first. The datasource record is deleted after them. Notification, reindexing and
     * observers come last.
     */
    private void deleteDatasource(com.elverel.domain.content.datasources.entity.Datasource datasource) {
        int datasourceId = datasource.getId().intValue();
        int siteId = datasource.getSiteId();
        // The referencing workbooks are collected before anything is deleted. The list is used at
        // the end to queue a children reindex for each workbook.
        Collection<Integer> workbookIds = m_workbookDao.findByDatasourceId(datasourceId);

        LOGGER.info("Deleting datasource " + datasourceId);

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // The lock is taken before any dependent data is removed. Datasources in a personal space
        // are not locked.
        lockDeletedDatasource(siteId, serviceProcessUser, datasource);

        // Removing the datasource from its container only happens when PersonalSpace is active for
        // the site.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", serviceProcessUser.getSiteId())) {
            ContentParams contentParams = new ContentParams(datasourceId, datasource.getContentType(), datasource.getLuid());
            m_locationService.deleteContentFromContainer(serviceProcessUser, contentParams);
        }

        // delete the connection(s) attached to this datasource
        m_dataConnectionService.deleteByOwner(serviceProcessUser, IDataConnection.OwnerType.Datasource, datasourceId);

        // remove permissions
        m_authorizationService.deletePermissionsForContent(serviceProcessUser, AuthorizableType.DATASOURCE, datasourceId);

        // remove external files
        m_reducedResourceService.dissociateExternalFilesWithContent(ContentType.DATASOURCE, datasourceId);

        // Scheduled tasks are matched by the converted datasource, so the conversion runs while
        // the entity is still intact.
        m_schedulingService.deleteTasksByObject(serviceProcessUser, ITask.TargetType.Datasource, convertToIDatasource(serviceProcessUser, datasource, false, false));

        // remove alert event
        m_alertService.deleteFailedEvent(datasourceId, ITask.TargetType.Datasource);

        // remove existing tag taggings
        m_tagService.removeTaggingByContent(datasourceId, ContentType.DATASOURCE);

        // remove keychain entry usages from this datasource
        m_keychainService.removeKeychainEntryUsageFromDatasource(datasourceId);

        // delete datasource record
        m_datasourceDao.deleteById(datasourceId);

        // publish vizportal delete notification
        m_vizportalNotificationService.publish(Topic.DATASOURCE_DELETED, new DatasourceEventParams(datasourceId, siteId));

        // schedule index updates
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.DELETE, datasourceId);
        for (Integer workbookId : workbookIds) {
            tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, workbookId);
        }

        IDatasourceChangeMetadata metadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
            .setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType.Delete)
            .setChangeEventType(DatasourceLifeCycleEventType.Delete)
            .setDatasource(convertToIDatasource(serviceProcessUser, datasource, false, false))
            .setAuthenticatedUser(serviceProcessUser)
            .setDatasourceChangedAt(new Date())
            .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(serviceProcessUser))
            .build();
        // Observers are told after the record is deleted. They get a datasource converted from the
        // in-memory entity and a timestamp taken at build time.
        notifyObservers(metadata);
    }

    private void lockDeletedDatasource(int siteId, IAuthenticatedUser serviceProcessUser, com.elverel.domain.content.datasources.entity.Datasource datasource) {
        if (m_featureActivationService.isFeatureActive("PersonalSpace", serviceProcessUser.getSiteId())) {
            ContentParams contentParams = new ContentParams(datasource.getId().intValue(), ContentType.DATASOURCE);
            IContainer container = m_locationService.getContainerForContent(serviceProcessUser, contentParams);

            // Personal-space content returns early and skips the project lock.
            if (container.getContainerType() == ContainerType.PERSONAL_SPACE) {
                return;
            }
        }

        IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new com.elverel.domain.content.datasources.Datasource(datasource));
        // The lock key is the site, the parent project name and the datasource name. The call does
        // not wait for the lock.
        m_lockService.lockOnDatasourceWithoutBlocking(siteId, project.getName(), datasource.getName());
    }

    @Override
    protected ContentType getContentType() {
        return ContentType.DATASOURCE;
    }

    private Set<String> getTags(com.elverel.domain.content.datasources.entity.Datasource datasource) {
        return m_tagService.getTagsForContent(datasource.getId().intValue(), ContentType.DATASOURCE);
    }

    public Set<Integer> getFavoriteDatasourceIds(IAuthenticatedUser user) {
        return m_favoritesService.getTargetIdsByUserAndType(user, ContentType.DATASOURCE);
    }

    @Override
    protected CommonErrorCode getContentNotFoundError() {
        return CommonErrorCode.DATASOURCE_NOT_FOUND;
    }

    public Map<String, Long> getDatasourceMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams,
            Collection<String> statParams) {
        // Every requested stat is checked before the search runs, so a single unknown name fails
        // the whole call. An empty collection goes straight to the search.
        for (String stat : statParams) {
            try {
                // Names must match a DatasourceStatField constant exactly, including case. A null
                // entry throws NullPointerException, which this catch does not turn into
                // InvalidParameterException.
                DatasourceStatField.valueOf(stat);
            } catch (IllegalArgumentException iae) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                        ContentType.DATASOURCE + " does not support " + stat + " statistic type");
            }
        }

        return m_datasourceSearchService.getMaxStatsMap(user, filterParams, ContentType.DATASOURCE, statParams);
    }

    /**
     * Move a published datasource into an existing project
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void moveDatasource(final IAuthenticatedUser user, final int datasourceId, final int projectId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_88, this, this, new Object[] {user, Conversions.intObject(datasourceId), Conversions.intObject(projectId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure301(new Object[] {this, user, Conversions.intObject(datasourceId), Conversions.intObject(projectId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void setDatasourceOwner(final IAuthenticatedUser user, final int datasourceId, final int ownerId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_89, this, this, new Object[] {user, Conversions.intObject(datasourceId), Conversions.intObject(ownerId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure305(new Object[] {this, user, Conversions.intObject(datasourceId), Conversions.intObject(ownerId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void transferDatasourcesOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_90, this, this, new Object[] {authenticatedUser, Conversions.intObject(oldUserId), Conversions.intObject(newUserId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure309(new Object[] {this, authenticatedUser, Conversions.intObject(oldUserId), Conversions.intObject(newUserId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns true if bridge refresh now is enabled for the user's site
     */
    private boolean isBridgeRefreshNowEnabled(IAuthenticatedUser user) {
        // Users without a site luid are looked up with an empty string.
        String siteLuid = m_siteService.getSiteLuidOrEmptyStringForUser(user);
        return m_bridgeFeatureConfigService.isRefreshNowEnabled(siteLuid);
    }

    /**
     * Returns true if given datasource is configured for remote refresh.
     */
    private boolean usesRemoteRefreshMode(IAuthenticatedUser authUser, String repoUrl) {
        IDatasourceRemoteRefreshProperties refreshProperties = m_remoteAgentService.getDatasourceRefreshProperties(authUser, repoUrl);
        // A datasource with no refresh properties is treated as not using remote refresh.
        return refreshProperties != null && refreshProperties.getRefreshMode() == DatasourceRefreshMode.REMOTE;
    }

    /**
     * Checks whether the connection type can be edited on the web
     */
    private boolean connectionIsAllowedToEditOnWeb(String dbClass, String authenticationType) {
        List<String> allowedDataConnections = ConnectionInfo.getAllowedClasses(false);
        // Published connections can be edited on the web alongside the allowed classes.
        allowedDataConnections.add("publishedConnection");
        // File-based classes are allowed whether or not they are in the list. An OAuth connection
        // is rejected even when its class is allowed.
        return (ConnectionInfo.isFileBased(dbClass) || allowedDataConnections.contains(dbClass)) &&
               !m_connectionTypesService.isOAuthConnection(dbClass, authenticationType);
    }

    @Override
    public Map<ContentAction, Boolean> getDatasourceActions(IAuthenticatedUser user, int datasourceId)
    {
        // The lookup is scoped to the caller's site.
        com.elverel.domain.content.datasources.entity.Datasource entity = m_datasourceDao.findBySiteIdAndId(user.getSiteId(), datasourceId);
        Map<ContentAction, Boolean> permissionsMap = m_datasourceActionsPermissionsHelper.getActionsMap(user, entity);

        // A missing MANAGE_EXTRACT entry counts as not granted.
        boolean manageExtracts = permissionsMap.getOrDefault(ContentAction.MANAGE_EXTRACT, false);
        // An embedded datasource (one with a parent workbook) never counts as published, and
        // isPublished is already false when MANAGE_EXTRACT was not granted.
        boolean isPublished = manageExtracts && (entity.getParentWorkbookId() == null);
        boolean hasExtracts = isPublished && entity.getRefreshableExtracts();
        boolean canRefreshThisMode = true;

        // Refresh mode only matters when Bridge is enabled. Otherwise any published datasource
        // with extracts keeps the permission.
        if (hasExtracts && m_bridgeFeatureConfigService.isBridgeEnabled()) {
            boolean isRemoteRefresh = usesRemoteRefreshMode(user, entity.getRepositoryUrl());
            // A remote-refresh datasource can still be refreshed if refresh-now is enabled for the
            // site. A datasource that is not remote can always be refreshed.
            canRefreshThisMode = isBridgeRefreshNowEnabled(user) || !isRemoteRefresh;
        }
        // MANAGE_EXTRACT ends up true only when the permission was granted, the datasource is
        // published, it has refreshable extracts, and its refresh mode can be run. Every other
        // case overwrites it with false.
        permissionsMap.put(ContentAction.MANAGE_EXTRACT, (manageExtracts && isPublished && hasExtracts && canRefreshThisMode));

        return permissionsMap;
    }

    /**
     * This is a read-only transaction, and an exception here does not mark an enclosing
     * transaction for rollback.
     */
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public boolean isUserOwnerOfAnyDatasources(IAuthenticatedUser authUser, int userId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_92, this, this, new Object[] {authUser, Conversions.intObject(userId)});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure315(new Object[] {this, authUser, Conversions.intObject(userId), point}).linkClosureAndJoinPoint(69648)));
    }

    @Override
    @Transactional
    public int getDatasourcesInProjectsCount(IAuthenticatedUser user, List<Integer> projectIds) {
        JoinPoint point = Factory.makeJP(ajc$tjp_164, this, this, new Object[] {user, projectIds});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure319(new Object[] {this, user, projectIds, point}).linkClosureAndJoinPoint(69648)));
    }

    @Override
    protected String getPrettyContentName() {
        return "Datasource";
    }

    /**
     * Delete all the embedded datasources in workbook
     */
    @Transactional
    @Override
    public void deleteEmbeddedDatasources(final IAuthenticatedUser serviceProcessUser, final int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_165, this, this, new Object[] {serviceProcessUser, Conversions.intObject(workbookId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure323(new Object[] {this, serviceProcessUser, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    public boolean canPerformAction(
            IAuthenticatedUser user,
            Collection<ContentAction> actions,
            int datasourceId)
    {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(actions);

        com.elverel.domain.content.datasources.entity.Datasource datasource = m_datasourceDao.findById(datasourceId);
        // A missing datasource is reported as not permitted rather than thrown.
        if (datasource == null) {
            return false;
        }

        // Every requested action must be allowed; the first denial returns false, and an empty
        // collection of actions returns true.
        for (ContentAction action : actions) {
            if (!m_datasourceActionsPermissionsHelper.canPerformAction(action, user, datasource)) {
                return false;
            }
        }
        return true;
    }

    public List<ContentType> handledContentTypes() {
        // A new mutable list is returned on each call.
        return Lists.newArrayList(ContentType.DATASOURCE);
    }

    public IContentItem getItemById(IAuthenticatedUser authUser, ContentType contentType, int contentId) {
        // Only DATASOURCE is handled, and a missing datasource becomes NotFoundException instead
        // of a null return.
        if (contentType != ContentType.DATASOURCE) {
            throw new IllegalArgumentException("Datasource Service does not handle content type " + contentType);
        }
        IDatasource datasource = getDatasource(authUser, contentId);
        if(datasource == null){
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND);
        }
        return datasource;
    }

    public IContentItem getByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID luid) {
        // The luid must not be null; it is looked up by its string form.
        return getDatasourceByLuid(authUser, luid.toString());
    }

    public void transferOwnership(IAuthenticatedUser authenticatedUser, int oldUserId,
            int newUserId) {
        transferDatasourcesOwnership(authenticatedUser, oldUserId, newUserId);
    }

    public boolean isUserOwner(IAuthenticatedUser authUser, int userId) {
        return isUserOwnerOfAnyDatasources(authUser, userId);
    }

    /**
     * @return <code>true</code> if the new name is free in the datasource's parent project, <code>false</code> if the parent project cannot be found
     * @throws AlreadyExistsException if another datasource in the project already has the new name
     */
    private boolean isDatasourceNameUniqueInExistingProject(IAuthenticatedUser user, com.elverel.domain.content.datasources.Datasource datasource, String newName) {
        // The parent project is looked up as the site's service process user, not as the caller.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, datasource);
        if (project == null) {
            LOGGER.warn("Could not find parent project for datasource " + datasource.getId());
            return false;
        }
        // Look up a datasource in the project that already has the new name.
        com.elverel.domain.content.datasources.entity.Datasource dsWithExistingName =
                (com.elverel.domain.content.datasources.entity.Datasource) m_datasourceDao.findByProjectIdAndName(project.getId(), newName);
        // Comparing ids lets a datasource be renamed to its own current name; only a different
        // datasource holding the name in the same project is a conflict.
        if (dsWithExistingName != null && dsWithExistingName.getId() != datasource.getId()) {
            throw new AlreadyExistsException(DatasourceErrorCode.DATASOURCE_NAME_ALREADY_EXISTS, "Datasource " + newName + " already exists");
        }
        return true;
    }

    /**
     * Sets the name of a datasource
     * 
     * @param user the user that is setting the datasource name
     * @param datasourceId the id of the datasource to set the name on
     * @param name the new name of the datasource
     */
    @Override
    @Transactional
    public void setDatasourceName(final IAuthenticatedUser user, final int datasourceId, String name) {
        JoinPoint point = Factory.makeJP(ajc$tjp_166, this, this, new Object[] {user, Conversions.intObject(datasourceId), name});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure337(new Object[] {this, user, Conversions.intObject(datasourceId), name, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public List<ProxyAndPublishedDatasource> getPublishedExtracts(final IAuthenticatedUser authenticatedUser, final int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_167, this, this, new Object[] {authenticatedUser, Conversions.intObject(workbookId)});
        return (List<ProxyAndPublishedDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure341(new Object[] {this, authenticatedUser, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Returns a pair consisting of the datasource with the given URL and the extracts that are associated with this
     * datasource. Throws a {@link NotFoundException} if no datasource can be found for the given URL.
     */
    @Transactional
    private Pair getEntityAndAssociatedExtracts(final String url, final int siteId) {
        final com.elverel.domain.content.datasources.entity.Datasource datasourceEntity =
            getDatasourceEntityByRepositoryUrl(url, siteId);

        // A missing datasource ends the call before any extract lookup.
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with url " + url + " could not be found.");
        }

        // The extracts come back as an Optional next to the entity, so callers must handle the
        // case where it holds nothing.
        final Optional extracts =
            m_extractStorageService.getExtractsForContent(ContentType.DATASOURCE, datasourceEntity.getId());
        return Pair.of(datasourceEntity, extracts);
    }

    public boolean isExtractOnlyDatasource(int siteId, int datasourceId) {
        IAuthenticatedUser authenticatedServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        List<IDataConnection> dataConnections = getDataConnectionsForDatasource(authenticatedServiceProcessUser, datasourceId);
        // This is true as soon as any one connection is extract-only, and false when the
        // datasource has no connections.
        return dataConnections.stream()
                .anyMatch(dc -> m_dataConnectionService.isExtractOnlyDataConnection(dc.getDBClass()));
    }

    /***
     * Gets the refresh options for a datasource via the repository Url
     *
     * @param user current user
     * @param datasourceUrl (eg, mydatasource.tds )
     */
    public RefreshOptions getRefreshOptions(IAuthenticatedUser user, String datasourceUrl) {
        IDatasource datasource = getDatasource(user, datasourceUrl);
        return getRefreshOptions(user, datasource);
    }

    /**
     * Updates datasource in the db with the specified extractParams
     * 
     * @param authenticatedUser - the service process user making the request
     * @param datasourceId - id of the datasource with extracts
     * @param extractParams - metadata information about the extracts
     */
    @Override
    @Transactional
    public void updateDatasourceWithExtractParams(final IAuthenticatedUser authenticatedUser, final Integer datasourceId,
        final ExtractParams extractParams) {
        JoinPoint point = Factory.makeJP(ajc$tjp_168, this, this, new Object[] {authenticatedUser, datasourceId, extractParams});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure355(new Object[] {this, authenticatedUser, datasourceId, extractParams, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * returns true if the given extract operation is allowed for the given data source
     */
    public boolean isExtractOperationAllowed(IAuthenticatedUser user, int datasourceId, ITask.TaskType type) {
        com.elverel.domain.content.datasources.entity.Datasource datasource = getByIdOrFail(datasourceId);

        // The last argument is true for every task type except CreateExtractsTask, and the
        // scheduling setting is read fresh on each call.
        assertExtractOperationAllowedForUser(user, datasource,  m_globalSettingService.getBoolean(GlobalSetting.Setting.ALLOW_SCHEDULING), type != ITask.TaskType.CreateExtractsTask);

        // Each bridge task type gets the same answer as its non-bridge counterpart;
        // CreateExtractsTask depends only on the feature flag, and any other type is refused.
        switch (type) {
        case IncrementExtractTask:
        case IncrementExtractViaBridgeTask:
            return datasource.getIncrementableExtracts();
        case RefreshExtractTask:
        case RefreshExtractViaBridgeTask:
            return datasource.getRefreshableExtracts();
        case CreateExtractsTask:
            return FeatureFlags.isFeatureFlagSet(m_app, "ExtractMoveToTheWeb");
        default:
            return false;
        }

    }

    /**
     * Returns whether the server can currently refresh the given datasource.
     */
    @Override
    public boolean checkCanServerRefreshDatasource(IAuthenticatedUser user, IDatasource datasource) {
        // The connections are those visible to the given user, and the refreshability decision is
        // made over all of them together.
        List<IDataConnection> dcs = getDataConnectionsForDatasource(user, datasource.getId());
        return m_serverRefreshabilityService.checkCanServerRefreshDataConnection(dcs);
    }

    public PageOfItems<ITask> getExtractTasksForDatasource(IAuthenticatedUser user, Integer datasourceId,
                                                           FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        com.elverel.domain.content.datasources.entity.Datasource datasource = getBySiteIdAndIdOrFail(user.getSiteId(), datasourceId);
        // The caller needs read capability on this datasource before any tasks are returned.
        if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.DATASOURCE, datasourceId, Cap.read)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }

        // Once the caller's read access is confirmed, the tasks are fetched as the service process
        // user.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_schedulingService.getExtractTasks(serviceProcessUser, datasourceId, null, filterParams, sortOrderClauses, pagingParams);
    }

    private RefreshOptions getRefreshOptions(IAuthenticatedUser user, IDatasource datasource) {
        // A datasource without a refreshable extract is reported as a live connection, and its
        // connections are never looked up.
        if (!datasource.hasRefreshableExtract()) {
            return new RefreshOptions(RefreshOptions.SuggestedOption.LIVE_CONNECTION, false, false);
        }

        List<IDataConnection> dcs = getDataConnectionsForDatasource(user, datasource.getId());

        // Online sync needs the bridge and no OAuth connections.
        boolean onlineSyncSupported = m_bridgeFeatureConfigService.isBridgeEnabled() &&
                dcs.stream().noneMatch(dc -> m_dataConnectionService.isConnectionOAuth(dc.getDBClass(), dc.getAuthentication()));

        // Prefer a server refresh, then online sync, otherwise not supported.
        if (checkCanServerRefreshDatasource(user, datasource)) {
            // Only the SERVER suggestion sets the last flag to true; it still reports whether
            // online sync would also work.
            return new RefreshOptions(RefreshOptions.SuggestedOption.SERVER, onlineSyncSupported, true);
        } else if (onlineSyncSupported) {
            return new RefreshOptions(RefreshOptions.SuggestedOption.ONLINE_SYNC, true, false);
        } else {
            return new RefreshOptions(RefreshOptions.SuggestedOption.NOT_SUPPORTED, false, false);
        }
    }

    /**
     * Gets the extract encryption state of given datasource.
     */
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public ExtractEncryptionState getExtractEncryptionState(IAuthenticatedUser user, int datasourceId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_170, this, this, new Object[] {user, Conversions.intObject(datasourceId)});
        return (ExtractEncryptionState) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure371(new Object[] {this, user, Conversions.intObject(datasourceId), point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public void cancelExtractCreationJob(@Nonnull IAuthenticatedUser user, int datasourceId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_179, this, this, new Object[] {user, Conversions.intObject(datasourceId)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure417(new Object[] {this, user, Conversions.intObject(datasourceId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * The flag is true only when the workbook has exactly one datasource and exactly one is
     * permitted. For example, 1 datasource permitted gives true, while 2 datasources with 1
     * permitted gives false. The count and the candidates come from different queries.
     */
    @Override
    public Pair<List<IDatasource>, Boolean> getNLPPermittedDatasources(final IAuthenticatedUser user, final int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_127, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (Pair<List<IDatasource>, Boolean>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure427(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Checks whether any datasource of the workbook is available for the user to ask against.
     * It performs the permission filtering including underlying datasources.
     *
     * @param user - Security Credentials
     * @param workbookId - Workbook Id of requested asset
     */
    @Instrumented("service.datasource.hasNLPPermittedDatasources")
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public boolean hasNLPPermittedDatasources(IAuthenticatedUser user, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_128, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure433(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Looks for the list of datasources of the workbook that are available for a user, together with
     * whether Ask Data is enabled for each datasource.
     *
     * @param user - Security Credentials
     * @param workbookId - Workbook Id of requested asset
     *
     * @return Returns the list of Pairs (datasource, Ask Data enablement flag) that are currently available.
     */
    @Instrumented("service.datasource.getDataSourcesAndAskDataAvailability")
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public List<Pair<IDatasource, Boolean>> getDataSourcesAndAskDataAvailability(IAuthenticatedUser user, int workbookId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_129, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (List<Pair<IDatasource, Boolean>>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure439(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    private boolean isNLPPermittedDatasource(IAuthenticatedUser user, int dsId)
    {
        if (user == null || user.isGuest())
        {
            return false;
        }
        int siteId = user.getSiteId();
        // The entity is loaded in the user's own site before the NLP action check.
        com.elverel.domain.content.datasources.entity.Datasource ds = getBySiteIdAndIdOrFail(siteId, dsId);
        return m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.NLP, user, ds);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setAskDataSettings(IAuthenticatedUser authUser, int datasourceId, AskDataIndexing askDataSetting) {
        JoinPoint point = Factory.makeJP(ajc$tjp_132, this, this, new Object[] {authUser, Conversions.intObject(datasourceId), askDataSetting});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure447(new Object[] {this, authUser, Conversions.intObject(datasourceId), askDataSetting, point}).linkClosureAndJoinPoint(69648));
    }

  /**
   * Checks if certification details have changed from what's stored in the database.
   * A null and an empty certification note are treated as the same.
   */
  private boolean certificationDetailsChanged(IDatasource targetFromDatabase, boolean updatedIsCertified, String updatedCertificationNote)
  {
      // Null and "" both become "", so changing a note from null to "" is not a change.
      String updatedNote = StringUtils.defaultIfEmpty(updatedCertificationNote, StringUtils.EMPTY);
      String originalNote = StringUtils.defaultIfEmpty(targetFromDatabase.getCertificationNote(), StringUtils.EMPTY);
      
      // The result is true if either the certified flag or the normalized note differs.
      return (updatedIsCertified != targetFromDatabase.getIsCertified()) 
              || !StringUtils.equals(updatedNote, originalNote);
  }

  
    /**
     * This is called only when saveRepoExtractId sees a size change; it is protected so tests can
     * observe or replace it.
     */
    @VisibleForTesting
    protected void notifyDatasourceSizeChange(com.elverel.domain.content.datasources.entity.Datasource ds)
    {
        // If personal space is on, let the location service know about the new size
        // on behalf of the site's service process user.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", ds.getSiteId()))
        {
            // The site's service process user is used instead of the caller, so the notification
            // does not depend on who triggered the save.
            final IAuthenticatedUser sasCtx = m_authorizationService.getAuthenticatedServiceProcessUser(ds.getSiteId());
            ContentParams contentParams = new ContentParams(ds.getId(), ContentType.DATASOURCE);
            m_locationService.notifyOfSizeChange(sasCtx, contentParams, ds.getSize());
        }
    }

    private boolean anyDataConnectionUsesRemoteQueryAgent(final IAuthenticatedUser user, final int id) {
        // The tracked call yields the data connections for the datasource id. The result is true
        // if any one of them uses the remote query agent, and false when there are none.
        return ((List<IDataConnection>)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure461(new Object[]{this, this, user, Conversions.intObject(id), Factory.makeJP(DatasourceService.ajc$tjp_138, (Object)this, (Object)this, (Object)user, Conversions.intObject(id))}).linkClosureAndJoinPoint(4112))).stream().anyMatch(dataConnection -> {
            return dataConnection.isUsingRemoteQueryAgent();
        });
    }

    /**
     * Throws NotFoundException when the datasource is not on the given site, before any connection
     * lookup.
     */
    public boolean isBridgeUsedForRemoteQueryLiveOrExtract(IAuthenticatedUser user, int siteId, int id){
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findBySiteIdAndId(siteId, id);
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + id + " could not be found.");
        }
        boolean isDatasourceEntityUsingRemoteQueryAgent = datasourceEntity.isUsingRemoteQueryAgent();
        // The checks short-circuit in order: the datasource's own flag first, then its
        // connections, then the refresh mode for its repository URL. Later lookups run only when
        // earlier ones are false.
        return isDatasourceEntityUsingRemoteQueryAgent
                || anyDataConnectionUsesRemoteQueryAgent(user, id)
                || usesRemoteRefreshMode(user, datasourceEntity.getRepositoryUrl());
    }

    /**
     * The datasource is looked up on the caller's own site, so an id from another site gives
     * NotFoundException. The returned set is empty when the user has neither capability.
     */
    public EnumSet<IDatasourceService.DatasourceEditPermissions> getDatasourceEditPermissionsForUser(IAuthenticatedUser user, int id) {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findBySiteIdAndId(user.getSiteId(), id);
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + id + " could not be found.");
        }
        EnumSet ret = EnumSet.noneOf(IDatasourceService.DatasourceEditPermissions.class);

        // Both capability checks below use the same one-element list holding this datasource id.
        List datasourceIds = new ArrayList(Arrays.asList(new Integer[]{Integer.valueOf(id)}));

        Boolean canOverwrite = Boolean.valueOf(this.m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.DATASOURCE, datasourceIds, Cap.write));
        Boolean canSaveAs = Boolean.valueOf(this.m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.DATASOURCE, datasourceIds, Cap.xml_save_as));
        if (canOverwrite.booleanValue()) {
            ret.add(IDatasourceService.DatasourceEditPermissions.overwrite);
        }
        if (canSaveAs.booleanValue()) {
            ret.add(IDatasourceService.DatasourceEditPermissions.saveAs);
        }
        return ret;
    }

    public Map<String, Integer> getConnectionTypeToDataSourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_datasourceSearchService.getConnectionTypeToDataSourceCountMap(user, filterParams);
    }

    /**
     * Always writes EDIT_ALLOWED_PUBLISHED_DATASOURCE into the caller's map. It is false when
     * EDIT_DATASOURCE is missing, null or false, and the connections are only checked when editing
     * is allowed.
     */
    public void handlePublishedDatasourceEditActions(IAuthenticatedUser user, int id, Map<ContentAction, Boolean> permissions) {
        Boolean canEdit = permissions.get(ContentAction.EDIT_DATASOURCE);
        Boolean isEditAllowed = false;
        if (canEdit != null && canEdit) {
            isEditAllowed = allPublishedConnectionsAllowedToEdit(user, id);
        }
        permissions.put(ContentAction.EDIT_ALLOWED_PUBLISHED_DATASOURCE, isEditAllowed);
    }

    public boolean allPublishedConnectionsAllowedToEdit(final IAuthenticatedUser user, final int id) {
        List<IDataConnection> dataConnections = (List<IDataConnection>)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure463(new Object[]{this, this, user, Conversions.intObject(id), Factory.makeJP(DatasourceService.ajc$tjp_139, (Object)this, (Object)this, (Object)user, Conversions.intObject(id))}).linkClosureAndJoinPoint(4112));
        // allMatch gives true for a datasource with no data connections.
        return dataConnections.stream().allMatch((dc) -> {
            return connectionIsAllowedToEditOnWeb(dc.getDBClass(), dc.getAuthentication());
        });
    }

    private Pair _lambda$getDataSourcesAndAskDataAvailability$23(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource d) {
        // The same conversion as the next method, but paired with true instead of false.
        return Pair.of(this.convertToIDatasource(user, d, true, false), Boolean.valueOf(true));
    }

    private Pair _lambda$getDataSourcesAndAskDataAvailability$22(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource d) {
        return Pair.of(this.convertToIDatasource(user, d, true, false), Boolean.valueOf(false));
    }

    private void _lambda$cancelExtractCreationJob$21(IDatasource datasource, IBackgroundJob job) {
        // Acts only when the job reports progress of exactly -1; any other progress leaves the
        // datasource untouched.
        if(job.getProgress() == -1) {
            Set<Integer> datasourceIds = Collections.singleton(datasource.getId());
            TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure465(new Object[]{this, this, datasourceIds, Conversions.booleanObject(false), Factory.makeJP(DatasourceService.ajc$tjp_140, (Object)this, (Object)this, (Object)datasourceIds, Conversions.booleanObject(false))}).linkClosureAndJoinPoint(4112));
            IPendingItemsTracker tracker = this.m_trackerFactory.getPendingItemsTracker();
            // The search index update is scheduled after the tracked call, so it follows the
            // change made for this datasource id.
            tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, datasource.getId());
        }
    }

    private void _lambda$setDatasourceExtractCreationPendingAndUpdateSolr$20(final Integer id) {
        this.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, id);
    }

    private void _lambda$setDatasourceExtractCreationPending$19(final boolean pending, final Integer id) {
        // Throws NotFoundException if no datasource is found for the id. Otherwise the pending
        // flag is stored as 1 for true and 0 for false.
        com.elverel.domain.content.datasources.entity.Datasource ret = (com.elverel.domain.content.datasources.entity.Datasource)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure467(new Object[]{this, this, id, Factory.makeJP(DatasourceService.ajc$tjp_141, (Object)this, (Object)this, id)}).linkClosureAndJoinPoint(4112));
        if (ret == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND);
        }
        ret.setExtractCreationPending(pending?1:0);
        m_datasourceDao.persist(ret);
    }

    private void _lambda$updateDatasourceWithExtractParams$13(ExtractParams params, DataConnection dataConnection) {
        // Each data connection is marked as having an extract, given the extract's update time,
        // and persisted one at a time.
        dataConnection.setHasExtract(true);
        dataConnection.setUpdatedAt(params.getUpdatedAt());
        m_dataConnectionDao.persist(dataConnection);
    }

    private List _lambda$isUserOwnerOfAnyDatasources$11(IAuthenticatedUser authUser, int userId) throws Exception {
        return this.m_userService.getUsers(authUser, Lists.newArrayList(new Integer[]{Integer.valueOf(userId)}));
    }

    private IUser _lambda$isUserOwnerOfAnyDatasources$10(IAuthenticatedUser authUser, int oldUser) throws Exception {
        return this.m_userService.getUserForId(authUser, oldUser);
    }

    /**
     * Moves every datasource owned by oldUserId to newUserId. Only a service process user may do
     * this; anyone else gets PermissionDeniedException before anything is read.
     */
    private Object _lambda$transferDatasourcesOwnership$9(final IAuthenticatedUser authenticatedUser, final int oldUserId, final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, final int newUserId) {
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can transfer datasources ownership");
        } else {
            List datasourceIds = this.m_datasourceDao.findIdsOwnedByUserIds(Lists.newArrayList(new Integer[]{Integer.valueOf(oldUserId)}), 0, Integer.MAX_VALUE);
            // The audit builder gets the full id list before any datasource is changed. It gets an
            // empty list when the old user owns nothing.
            auditEventDataBuilder.withContentIds(datasourceIds);
            IPendingItemsTracker tracker = this.m_trackerFactory.getPendingItemsTracker();
            Iterator iterator = datasourceIds.iterator();

            while(iterator.hasNext()) {
                Integer datasourceId = (Integer)iterator.next();
                final int id = datasourceId.intValue();
                final com.elverel.domain.content.datasources.entity.Datasource dbDatasource = (com.elverel.domain.content.datasources.entity.Datasource)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure469(new Object[]{this, this, Conversions.intObject(id), Factory.makeJP(DatasourceService.ajc$tjp_142, (Object)this, (Object)this, Conversions.intObject(id))}).linkClosureAndJoinPoint(4112));
                dbDatasource.setOwnerId(newUserId);
                // The embedded and asset key is cleared outright, not filtered as in
                // setDatasourceOwner, so all saved credentials are dropped on bulk transfer.
                dbDatasource.setEmbeddedAndAssetKey(null);
                tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, Integer.valueOf(id));
                tracker.scheduleOwnerChangeNotification(ContentType.DATASOURCE.name(), id);

                // One derived-permissions notification is published per datasource, using that
                // datasource's own site id.
                m_vizportalNotificationService.publish(Topic.DATASOURCE_DERIVED_PERMS_CHANGED,
                        DatasourceEventParams.builder()
                                .setDatasourceId(id)
                                .setSiteId(dbDatasource.getSiteId())
                                .setAffectsDerivedPermissions(true)
                                .build());
            }

            return null;
        }
    }

    /**
     * Order matters here. The old owner id is recorded for the audit first, and then a no-op
     * request returns before any enablement, personal-space or permission check. Only after all
     * checks pass is anything changed.
     */
    private Object _lambda$setDatasourceOwner$8(final IAuthenticatedUser user, final int id, final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, final int targetOwnerId) {
        com.elverel.domain.content.datasources.entity.Datasource dsEntity = (com.elverel.domain.content.datasources.entity.Datasource)TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure471(new Object[]{this, this, Conversions.intObject(user.getSiteId()), Conversions.intObject(id), Factory.makeJP(DatasourceService.ajc$tjp_143, (Object)this, (Object)this, Conversions.intObject(user.getSiteId()), Conversions.intObject(id))}).linkClosureAndJoinPoint(4112));
        Integer oldOwnerId = dsEntity.getOwnerId();
        auditEventDataBuilder.withOldOwnerId(oldOwnerId);
        if (oldOwnerId.intValue() == targetOwnerId) {
            return null;
        }
        if (!m_datasourceActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
            throw new ChangeDatasourceOwnerDisabledException(DatasourceErrorCode.DATASOURCE_CHANGE_OWNER_DISABLED,
                    "Changing datasource owner is not enabled");
        }
        // Datasources in a personal space cannot change owner, but this is checked only while the
        // PersonalSpace feature is active for the caller's site.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
            ContentParams contentParams = new ContentParams(id, ContentType.DATASOURCE);
            IContainer datasourceContainer = m_locationService.getContainerForContent(user, contentParams);

            if (datasourceContainer.getContainerType() == ContainerType.PERSONAL_SPACE) {
                throw new ForbiddenOperationException(DatasourceErrorCode.DATASOURCE_CHANGE_OWNER_NOT_ALLOWED_IN_PERSONAL_SPACE);
            }
        }
        if (!m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, user, dsEntity)) {
            throw new ChangeOwnerPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }
        List users = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return this.m_userService.getUsers(user, Lists.newArrayList(new Integer[]{Integer.valueOf(targetOwnerId)}));
        });

        // An empty result, such as an unknown or unseen user id, becomes SITE_USER_NOT_FOUND. Only
        // the first returned user is used.
        if (users.size() == 0) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + targetOwnerId + " could not be found.");
        }
        IUser newOwner = (IUser)users.get(0);
        // Guests are rejected before the owner id is changed.
        if (newOwner.isGuest()) {
            throw new GuestCannotBeOwnerException(DatasourceErrorCode.DATASOURCE_CHANGE_OWNER_TO_GUEST, "New owner cannot be guest.");
        }
        dsEntity.setOwnerId(newOwner.getId());
        // The keychain is decrypted, stripped of passwords for non-managed OAuth entries, and
        // encrypted again. Other entries carry over to the new owner.
        UnencryptedAttribute datasourceEncryptedAttribute = m_encryptedAttributesService.decryptAttribute(dsEntity.getEmbeddedAndAssetKey());
        Keychain keychain = new Keychain(datasourceEncryptedAttribute.getPlainText());
        keychain.deletePasswordsForNonManagedOAuthKeychain();
        dsEntity.setEmbeddedAndAssetKey(m_encryptedAttributesService.encryptAttribute(keychain.getString()));
        List<DataConnection> dataConnections = m_dataConnectionDao.findByDatasourceId(id);
        List<Integer> dataConnectionIds = dataConnections.stream().map(dataConnection -> dataConnection.getId()).collect(Collectors.toList());
        // Runs as the service process user rather than the caller, for every data connection of
        // this datasource.
        m_dataConnectionService.removeDCPasswordsForNonManagedOAuth(m_authorizationService.getAuthenticatedServiceProcessUser(), dataConnectionIds);

        // The old owner is fetched only now, after the ownership change, for the audit record.
        IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return this.m_userService.getUserForId(user, oldOwnerId);
        });

        // The datasource is converted after setOwnerId, so the audit and the change metadata below
        // both show the new owner.
        m_auditService.auditSetDatasourceOwner(user.getUserId(), convertToIDatasource(user, dsEntity, true, false), oldOwner, newOwner);
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, Integer.valueOf(id));
        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.DATASOURCE.name(), id);

        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
                .setChangeEventType(DatasourceLifeCycleEventType.Update)
                .setDatasource(convertToIDatasource(user, dsEntity, true, false))
                .setAuthenticatedUser(user)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(user))
                .build();
        notifyObservers(changeMetadata);

        m_vizportalNotificationService.publish(Topic.DATASOURCE_DERIVED_PERMS_CHANGED,
                DatasourceEventParams.builder()
                        .setDatasourceId(id)
                        .setSiteId(user.getSiteId())
                        .setAffectsDerivedPermissions(true)
                        .build());

        return null;
    }

    private IDatasource _lambda$getPublishedDatasources$1(com.elverel.domain.content.datasources.entity.Datasource datasourceEntity) {
        return datasourceFromEntity(datasourceEntity);
    }

    private IDatasource _lambda$getPublishedDatasources$0(com.elverel.domain.content.datasources.entity.Datasource datasourceEntity) {
        return datasourceFromEntity(datasourceEntity);
    }

    @Override
    @Transactional(readOnly = true)
    public List<IDatasource> getDatasourcesForProject(IAuthenticatedUser user,
                                                      int projectId, final List<Cap> capabilities) {
        JoinPoint point = Factory.makeJP(ajc$tjp_184, this, this, new Object[] {user, Conversions.intObject(projectId), capabilities});
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure27(new Object[] {this, user, Conversions.intObject(projectId), capabilities, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    @SneakyThrows
    public Pair<File, Optional<ExtractStorageItemSet>> getDatasourceFileForDataserver(IAuthenticatedUser user, String datasourceUrl, int viewerId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_153, this, this, new Object[] {user, datasourceUrl, Conversions.intObject(viewerId)});
        return (Pair<File, Optional<ExtractStorageItemSet>>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure71(new Object[] {this, user, datasourceUrl, Conversions.intObject(viewerId), point}).linkClosureAndJoinPoint(69648));
    }
    
    /**
     * Read-only, and a NotFoundException from verifyDatasourceFound is not listed as a rollback
     * cause.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private com.elverel.domain.content.datasources.entity.Datasource getByIdOrFail(int id) {
        JoinPoint point = Factory.makeJP(ajc$tjp_154, this, this, Conversions.intObject(id));
        return (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure77(new Object[] {this, Conversions.intObject(id), point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public Collection<IDatasource> getDatasourcesForIds(final IAuthenticatedUser caller, final Collection<Integer> datasourceIds) {
        JoinPoint point = Factory.makeJP(ajc$tjp_31, this, this, new Object[] {caller, datasourceIds});
        return (Collection<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure105(new Object[] {this, caller, datasourceIds, point}).linkClosureAndJoinPoint(69648));
    }

    static final void replaceDataIdWithReducedDataId_aroundBody180(DatasourceService _this, Integer datasourceId, JoinPoint jp) {
        JoinPoint lookupPoint = Factory.makeJP(ajc$tjp_51, _this, _this, datasourceId);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) aspect.trackLongRunningTransaction(new DatasourceService$AjcClosure179(new Object[]{_this, _this, datasourceId, lookupPoint}).linkClosureAndJoinPoint(4112));
        // The order of these two lines matters. If reducedDataId were cleared first, the value
        // would be lost. If reducedDataId is already null, dataId ends up null.
        datasource.setDataId(datasource.getReducedDataId());
        datasource.setReducedDataId(null);
        // The swap is persisted in the surrounding transaction. Both fields change together or not
        // at all.
        _this.m_datasourceDao.persist(datasource);
    }

    static final void replaceDataIdWithReducedDataId_aroundBody182(DatasourceService _this, Integer datasourceId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure181(new Object[]{_this, datasourceId, jp}), ajc$tjp_52);
    }

    static final void replaceReducedDataIdWithDataId_aroundBody186(DatasourceService _this, Integer datasourceId, JoinPoint jp) {
        JoinPoint lookupPoint = Factory.makeJP(ajc$tjp_53, _this, _this, datasourceId);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) aspect.trackLongRunningTransaction(new DatasourceService$AjcClosure185(new Object[]{_this, _this, datasourceId, lookupPoint}).linkClosureAndJoinPoint(4112));
        // This is the mirror of replaceDataIdWithReducedDataId. The copy must happen before dataId
        // is cleared, and a null dataId leaves reducedDataId null.
        datasource.setReducedDataId(datasource.getDataId());
        datasource.setDataId(null);
        _this.m_datasourceDao.persist(datasource);
    }

    static final void replaceReducedDataIdWithDataId_aroundBody188(DatasourceService _this, Integer datasourceId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure187(new Object[]{_this, datasourceId, jp}), ajc$tjp_54);
    }

    static final IDatasource getDatasourceByConnectionId_aroundBody190(DatasourceService _this, IAuthenticatedUser authenticatedUser, int dataConnectionId, JoinPoint jp) {
        // Only the service process user may look up a datasource by connection id. Any other user
        // is rejected before the query runs.
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        } else {
            // The lookup is limited to the caller's site. getDatasource then applies its own
            // handling to the id that is found.
            Integer datasourceId = _this.m_datasourceDao.getDatasoureIdByConnectionId(authenticatedUser.getSiteId(), dataConnectionId);
            return _this.getDatasource(authenticatedUser, datasourceId.intValue());
        }
    }

    static final IDatasource getDatasourceByConnectionId_aroundBody192(DatasourceService _this, IAuthenticatedUser authenticatedUser, int dataConnectionId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure191(new Object[]{_this, authenticatedUser, Conversions.intObject(dataConnectionId), jp}), ajc$tjp_55);
    }

    static final List findByParentWorkbookId_aroundBody208(DatasourceService _this, IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint jp) {
        // Only the service process user may list a workbook's datasources. The whole list is
        // converted for that user, and an empty list comes back as an empty result.
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        } else {
            List datasources = _this.m_datasourceDao.findByParentWorkbookId(workbookId);
            return _this.convertToIDatasources(authenticatedUser, datasources, false, true);
        }
    }

    static final List findByParentWorkbookId_aroundBody210(DatasourceService _this, IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure209(new Object[]{_this, authenticatedUser, Conversions.intObject(workbookId), jp}), ajc$tjp_60);
    }

    static final Map findIdsByWorkbookIds_aroundBody212(DatasourceService _this, IAuthenticatedUser authenticatedUser, Collection workbookIds, JoinPoint jp) {
        // Only the service process user may call this. The DAO's map is returned as is, with no
        // conversion and no per-item capability check.
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        } else {
            return _this.m_datasourceDao.findByWorkbookIds(workbookIds);
        }
    }

    static final Map findIdsByWorkbookIds_aroundBody214(DatasourceService _this, IAuthenticatedUser authenticatedUser, Collection workbookIds, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Map)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure213(new Object[]{_this, authenticatedUser, workbookIds, jp}), ajc$tjp_61);
    }

    static final List findDatasourcesByExtractEncryptionState_aroundBody216(DatasourceService _this, int siteId, ExtractEncryptionState extractEncryptionState, JoinPoint jp) {
        // No caller is passed in, so there is no capability check. The entities are converted as
        // the site's service process user, which means the result does not depend on who asked.
        List datasources = _this.m_datasourceDao.findDatasourcesByExtractEncryptionState(siteId, extractEncryptionState);
        IAuthenticatedUser authenticatedUser = _this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        return _this.convertToIDatasources(authenticatedUser, datasources, false, true);
    }

    static final List findDatasourcesByExtractEncryptionState_aroundBody218(DatasourceService _this, int siteId, ExtractEncryptionState extractEncryptionState, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure217(new Object[]{_this, Conversions.intObject(siteId), extractEncryptionState, jp}), ajc$tjp_62);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public IDatasource getByProjectIdParentWorkbookIdAndHiddenName(int projectId, int parentWorkbookId, String hiddenName) {
        JoinPoint point = Factory.makeJP(ajc$tjp_186, this, this, new Object[] {Conversions.intObject(projectId), Conversions.intObject(parentWorkbookId), hiddenName});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure229(new Object[] {this, Conversions.intObject(projectId), Conversions.intObject(parentWorkbookId), hiddenName, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public IDatasource getByProjectIdParentWorkbookIdAndName(int projectId, int parentWorkbookId, String name) {
        JoinPoint point = Factory.makeJP(ajc$tjp_187, this, this, new Object[] {Conversions.intObject(projectId), Conversions.intObject(parentWorkbookId), name});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure233(new Object[] {this, Conversions.intObject(projectId), Conversions.intObject(parentWorkbookId), name, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Remove tags on a datasource.
     *
     * @param user user to perform the operation of removing tags on datasource
     * @param datasourceId datasource id to remove tags on
     * @param tags a set of tag names to remove
     */
    @Transactional
    @Override
    public void removeDatasourceTags(IAuthenticatedUser user, int datasourceId, Set<String> tags) {
        JoinPoint point = Factory.makeJP(ajc$tjp_163, this, this, new Object[] {user, Conversions.intObject(datasourceId), tags});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure277(new Object[] {this, user, Conversions.intObject(datasourceId), tags, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional
    public void saveRepoExtractId(Integer datasourceId, String updatedSosId, String revision, Long size) {
        JoinPoint point = Factory.makeJP(ajc$tjp_177, this, this, new Object[] {datasourceId, updatedSosId, revision, size});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure401(new Object[] {this, datasourceId, updatedSosId, revision, size, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Applies only the fields that differ from the stored datasource. Each change goes through its
     * own public method and the long-running transaction tracker, in this order: project, owner,
     * certification, name. The values compared against are read once, before any step runs.
     */
    static final void updateDatasourceInformation_aroundBody456(DatasourceService service, IAuthenticatedUser user,
            int datasourceId, int ownerId, Integer projectId, boolean isCertified, String certificationNote,
            String newDatasourceName, JoinPoint joinPoint) {

        // The lookup is scoped to the caller's site id.
        final com.elverel.domain.content.datasources.entity.Datasource datasource = service.m_datasourceDao.findBySiteIdAndId(user.getSiteId(), datasourceId);
        IDatasource ds = new com.elverel.domain.content.datasources.Datasource(datasource);
        IProject currentProject = service.m_projectService.getParentProjectForContentItem(user, ds);
        // A null projectId keeps the current project. When the datasource has no parent project,
        // the move is skipped even if a projectId is given.
        if (currentProject != null && projectId != null && projectId.intValue() != currentProject.getId()) {
            int newProjectId = projectId;
            Object[] callArgs = new Object[3];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(datasourceId);
            callArgs[2] = Conversions.intObject(newProjectId);
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_133, service, service, callArgs);
            TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = service;
            closureArgs[1] = service;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(datasourceId);
            closureArgs[4] = Conversions.intObject(newProjectId);
            closureArgs[5] = callJoinPoint;
            loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure449(closureArgs))
                    .linkClosureAndJoinPoint(4112));
        }

        // The owner is compared with the owner read before the move, so a move does not affect
        // whether this step runs.
        if (ownerId != ds.getOwnerId()) {
            Object[] callArgs = new Object[3];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(datasourceId);
            callArgs[2] = Conversions.intObject(ownerId);
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_134, service, service, callArgs);
            TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = service;
            closureArgs[1] = service;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(datasourceId);
            closureArgs[4] = Conversions.intObject(ownerId);
            closureArgs[5] = callJoinPoint;
            loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure451(closureArgs))
                    .linkClosureAndJoinPoint(4112));
        }

        if (service.certificationDetailsChanged(ds, isCertified, certificationNote)) {
            // isCertified is boxed because setDatasourceCertification takes a Boolean.
            Boolean certified = isCertified;
            Object[] callArgs = new Object[4];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(datasourceId);
            callArgs[2] = certified;
            callArgs[3] = certificationNote;
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_135, service, service, callArgs);
            TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[7];
            closureArgs[0] = service;
            closureArgs[1] = service;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(datasourceId);
            closureArgs[4] = certified;
            closureArgs[5] = certificationNote;
            closureArgs[6] = callJoinPoint;
            loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure453(closureArgs))
                    .linkClosureAndJoinPoint(4112));
        }

        // A null name keeps the current name. The comparison is case-sensitive, so a change only
        // in letter case still renames the datasource.
        if (newDatasourceName != null && !newDatasourceName.equals(ds.getName())) {
            Object[] callArgs = new Object[3];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(datasourceId);
            callArgs[2] = newDatasourceName;
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_136, service, service, callArgs);
            TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = service;
            closureArgs[1] = service;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(datasourceId);
            closureArgs[4] = newDatasourceName;
            closureArgs[5] = callJoinPoint;
            loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure455(closureArgs))
                    .linkClosureAndJoinPoint(4112));
        }
    }

    // Runs updateDatasourceInformation inside a transaction.
    static final void updateDatasourceInformation_aroundBody458(DatasourceService service, IAuthenticatedUser user,
            int datasourceId, int ownerId, Integer projectId, boolean isCertified, String certificationNote,
            String newDatasourceName, JoinPoint joinPoint) {
        // All nine arguments are boxed into the closure in parameter order. projectId keeps its
        // null, which the body reads as "keep the current project".
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[9];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(datasourceId);
        closureArgs[3] = Conversions.intObject(ownerId);
        closureArgs[4] = projectId;
        closureArgs[5] = Conversions.booleanObject(isCertified);
        closureArgs[6] = certificationNote;
        closureArgs[7] = newDatasourceName;
        closureArgs[8] = joinPoint;
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure457(closureArgs), ajc$tjp_137);
    }

    /**
     * A plain this.getNumExcessRevisions(...) call would dispatch to the most-derived override.
     * The super call here is bound to the version this class inherits through
     * PublishedResourceService. It is private, so the bridge adds nothing to the class's API.
     * Arguments and result pass through unchanged.
     */
    private int super$getNumExcessRevisions(IAuthenticatedUser p0, int p1) {
        return super.getNumExcessRevisions(p0, p1);
    }

    /**
     * Same bridge for removeAllVersionsOnSite: it always reaches the inherited implementation,
     * bypassing any override in this class.
     */
    private void super$removeAllVersionsOnSite(IAuthenticatedUser p0) {
        super.removeAllVersionsOnSite(p0);
    }

    /**
     * Same bridge for validateResource. The three arguments are handed on in order, and the result
     * string is returned as is.
     */
    private String super$validateResource(IAuthenticatedUser p0, int p1, boolean p2) {
        return super.validateResource(p0, p1, p2);
    }

    static final List getDatasources_aroundBody108(DatasourceService service, IAuthenticatedUser caller, int siteId,
                                                   int startId, int maxCount, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        // Primitive arguments are boxed with Conversions, because the closure receives them as
        // Objects.
        args[2] = Conversions.intObject(siteId);
        args[3] = Conversions.intObject(startId);
        args[4] = Conversions.intObject(maxCount);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure107(args), ajc$tjp_32);
    }

    static final PageOfItems getConnectableDatasources_aroundBody112(DatasourceService service, IAuthenticatedUser caller,
                                                                     PagingParams pagingParams, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = pagingParams;
        args[3] = point;
        return (PageOfItems) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure111(args), ajc$tjp_33);
    }

    static final List getDatasourcesForProject_aroundBody116(DatasourceService service, IAuthenticatedUser caller, int projectId,
                                                             int startId, int maxCount, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = Conversions.intObject(projectId);
        args[3] = Conversions.intObject(startId);
        args[4] = Conversions.intObject(maxCount);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure115(args), ajc$tjp_34);
    }

    static final List getDatasourceIdsForInternalOperation_aroundBody120(DatasourceService service,
                                                                         IAuthenticatedUser caller, Collection projectIds, int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = projectIds;
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure119(args), ajc$tjp_35);
    }

    static final Collection getDataConnectionIdsForDatasourceIndexing_aroundBody124(DatasourceService service,
                                                                                    IAuthenticatedUser caller, Collection datasourceIds, int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = datasourceIds;
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure123(args), ajc$tjp_36);
    }

    static final List getDatasourceIdsOwnedByUserIdsForIndexing_aroundBody128(DatasourceService service,
                                                                              IAuthenticatedUser caller, Collection userIds, int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = userIds;
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure127(args), ajc$tjp_37);
    }

    static final List getDatasourceIdsForSite_aroundBody132(DatasourceService service, IAuthenticatedUser caller, int siteId,
                                                            int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = Conversions.intObject(siteId);
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure131(args), ajc$tjp_38);
    }

    static final Map getDatasourceIdsByWorkbookIdsForIndexing_aroundBody136(DatasourceService service,
                                                                            IAuthenticatedUser caller, Collection workbookIds, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = workbookIds;
        args[3] = point;
        return (Map) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure135(args), ajc$tjp_39);
    }

    static final List getDatasourceIdsByWorkbookIdsForIndexing_aroundBody140(DatasourceService service,
                                                                             IAuthenticatedUser caller, Collection workbookIds, int startIndex, int numToReturn, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = service;
        args[1] = caller;
        args[2] = workbookIds;
        args[3] = Conversions.intObject(startIndex);
        args[4] = Conversions.intObject(numToReturn);
        args[5] = point;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure139(args), ajc$tjp_40);
    }

    static final Collection getPublishedDatasourceIdsForViewId_aroundBody144(DatasourceService service,
                                                                             IAuthenticatedUser caller, int viewId, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = Conversions.intObject(viewId);
        args[3] = point;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure143(args), ajc$tjp_41);
    }

    static final int getPublishedDatasourceCount_aroundBody148(DatasourceService service, IAuthenticatedUser caller,
                                                               Optional siteId, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = siteId;
        args[3] = point;
        // The aspect returns an Object, so the int result is unboxed with Conversions.intValue.
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure147(args), ajc$tjp_42));
    }

    /**
     * The call goes to target, not to service, so whatever is bound as target receives it.
     */
    static final PageOfItems getContentVersions_aroundBody150(DatasourceService service, DatasourceService target,
                                                              IAuthenticatedUser caller, int contentId, PagingParams pagingParams, Function converter, JoinPoint point)
    {
        return target.getContentVersions(caller, contentId, pagingParams, converter);
    }

    static final FileData getDatasourceVersionFile_aroundBody154(DatasourceService service, IAuthenticatedUser caller,
                                                                 String tableauUrl, Integer revisionNumber, boolean includeExtract, String requestUrl, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[7];
        args[0] = service;
        args[1] = caller;
        args[2] = tableauUrl;
        args[3] = revisionNumber;
        // includeExtract is boxed like the int arguments so it fits in the Object array.
        args[4] = Conversions.booleanObject(includeExtract);
        args[5] = requestUrl;
        args[6] = point;
        return (FileData) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure153(args), ajc$tjp_44);
    }

    static final int getNumExcessRevisionsForLimit_aroundBody158(DatasourceService service, IAuthenticatedUser caller,
                                                                 int maxRevisionLimit, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = Conversions.intObject(maxRevisionLimit);
        args[3] = point;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure157(args), ajc$tjp_45));
    }

    /**
     * Each of the paired methods in this class works the same way: the later body only hands the
     * earlier body to the transaction aspect. The earlier body holds the real logic and runs with
     * a transaction already open.
     */
    static final void removeAllDatasourceVersionsOnSite_aroundBody162(DatasourceService _this, IAuthenticatedUser user, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure161(new Object[]{_this, user, jp}), ajc$tjp_46);
    }

    /**
     * The body runs inside the annotation-driven transaction. The capability failure thrown by the
     * body therefore rolls back the whole call, and nothing is left half-applied.
     */
    static final void setDatasourceUsingRemoteQueryAgent_aroundBody168(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, boolean usingRemoteQueryAgent, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure167(new Object[]{_this, authenticatedUser, Conversions.intObject(datasourceId), Conversions.booleanObject(usingRemoteQueryAgent), jp}), ajc$tjp_48);
    }

    static final List getNonOrphanedVersionKeys_aroundBody172(DatasourceService _this, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure171(new Object[]{_this, jp}), ajc$tjp_49);
    }

    static final String validateSiteDatasources_aroundBody176(DatasourceService _this, IAuthenticatedUser user, int siteId, boolean repairInvalidResource, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (String)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure175(new Object[]{_this, user, Conversions.intObject(siteId), Conversions.booleanObject(repairInvalidResource), jp}), ajc$tjp_50);
    }

    /**
     * This delegates so the lookup by id can be wrapped and timed by the long-running transaction
     * tracker.
     */
    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody178(DatasourceService _this, DatasourceService service, Integer datasourceId, JoinPoint jp) {
        return service.getDatasourceEntityById(datasourceId);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody184(DatasourceService _this, DatasourceService service, Integer datasourceId, JoinPoint jp) {
        return service.getDatasourceEntityById(datasourceId);
    }

    /**
     * Innermost step for the move in updateDatasourceInformation; the tracker in that method
     * proceeds into this call.
     */
    static final void moveDatasource_aroundBody448(DatasourceService service, DatasourceService target,
            IAuthenticatedUser user, int datasourceId, int projectId, JoinPoint joinPoint) {
        target.moveDatasource(user, datasourceId, projectId);
    }

    /**
     * Innermost step for the owner change in updateDatasourceInformation.
     */
    static final void setDatasourceOwner_aroundBody450(DatasourceService service, DatasourceService target,
            IAuthenticatedUser user, int datasourceId, int ownerId, JoinPoint joinPoint) {
        target.setDatasourceOwner(user, datasourceId, ownerId);
    }

    /**
     * Innermost step for the certification change in updateDatasourceInformation.
     */
    static final void setDatasourceCertification_aroundBody452(DatasourceService service, DatasourceService target,
            IAuthenticatedUser user, int datasourceId, Boolean isCertified, String certificationNote, JoinPoint joinPoint) {
        target.setDatasourceCertification(user, datasourceId, isCertified, certificationNote);
    }

    /**
     * Innermost step for the rename in updateDatasourceInformation.
     */
    static final void setDatasourceName_aroundBody454(DatasourceService service, DatasourceService target,
            IAuthenticatedUser user, int datasourceId, String datasourceName, JoinPoint joinPoint) {
        target.setDatasourceName(user, datasourceId, datasourceName);
    }

    static final List getDataConnectionsForDatasource_aroundBody460(DatasourceService service,
            DatasourceService target, IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        return target.getDataConnectionsForDatasource(user, datasourceId);
    }

    static final List getDataConnectionsForDatasource_aroundBody462(DatasourceService service,
            DatasourceService target, IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        return target.getDataConnectionsForDatasource(user, datasourceId);
    }

    /**
     * Passes the set and the flag to the target unchanged.
     */
    static final void setDatasourceExtractCreationPending_aroundBody464(DatasourceService service,
            DatasourceService target, Set datasourceIds, boolean pendingExtractCreation, JoinPoint joinPoint) {
        target.setDatasourceExtractCreationPending(datasourceIds, pendingExtractCreation);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody466(DatasourceService service,
            DatasourceService target, Integer datasourceId, JoinPoint joinPoint) {
        return target.getDatasourceEntityById(datasourceId);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody468(DatasourceService service,
            DatasourceService target, Integer datasourceId, JoinPoint joinPoint) {
        return target.getDatasourceEntityById(datasourceId);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody470(DatasourceService service,
            DatasourceService target, int siteId, int datasourceId, JoinPoint joinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    static {
        ajc$preClinit();
    }

    // Builds the static join-point descriptors used by the woven advice.
    private static void ajc$preClinit() {
        // The file name and class given to this factory are what every descriptor it builds
        // reports as its source file and declaring type. If they drift from the real class,
        // reported locations point to the wrong place.
        final Factory factory = new Factory("DatasourceService.java", DatasourceService.class);
        ajc$tjp_183 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "int:java.lang.String", "projectId:datasourceName", "", "com.elverel.domain.content.datasources.entity.Datasource"), 824);
        ajc$tjp_184 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForProject", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.List", "user:projectId:capabilities", "", "java.util.List"), 2834);
        ajc$tjp_185 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "repositoryUrl:siteId", "", "com.elverel.domain.content.datasources.IDatasource"), 4166);
        ajc$tjp_186 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByProjectIdParentWorkbookIdAndHiddenName", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.lang.String", "projectId:parentWorkbookId:hiddenName", "", "com.elverel.domain.content.datasources.IDatasource"), 2963);
        ajc$tjp_187 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByProjectIdParentWorkbookIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.lang.String", "projectId:parentWorkbookId:name", "", "com.elverel.domain.content.datasources.IDatasource"), 2970);
        ajc$tjp_188 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Collection", "ids", "", "java.util.List"), 4179);
        ajc$tjp_189 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteEmbeddedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "int", "workbookId", "", "void"), 1720);
        ajc$tjp_190 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForInternalOperation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:startId:maxItems", "", "java.util.List"), 1822);
        ajc$tjp_191 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceUpdatedAt", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Date", "user:datasourceId:updatedAt", "", "void"), 1829);
        ajc$tjp_192 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllTdsLuids", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.List"), 1837);
        ajc$tjp_144 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectableDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 713);
        ajc$tjp_145 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 724);
        ajc$tjp_146 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsByLuids", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:luids", "", "java.util.List"), 732);
        ajc$tjp_147 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForWorkbook", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 820);
        ajc$tjp_148 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasourcesByWorkbookId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 840);
        ajc$tjp_149 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.PagingParams", "user:siteId:pagingParams", "", "java.util.List"), 861);
        ajc$tjp_150 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceCertification", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Boolean:java.lang.String", "authUser:datasourceId:isCertified:certificationNote", "", "void"), 867);
        ajc$tjp_151 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 4099);
        ajc$tjp_152 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "recordDownloadDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.datasources.entity.Datasource", "user:entity", "", "void"), 918);
        ajc$tjp_153 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceFileForDataserver", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:int", "user:datasourceUrl:viewerId", "", "org.apache.commons.lang3.tuple.Pair"), 2888);
        ajc$tjp_154 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getByIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int", "id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2896);
        ajc$tjp_155 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 4105);
        ajc$tjp_156 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "caller:datasourceId", "", "java.util.List"), 1053);
        ajc$tjp_157 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "caller:datasourceId:connectionLuid", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 1060);
        ajc$tjp_158 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 4111);
        ajc$tjp_159 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "obtainLockAndUpdateDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.datasources.IDatasource", "caller:datasource", "", "com.elverel.domain.content.datasources.IDatasource"), 1067);
        ajc$tjp_160 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateWorkbookDatasourceRefreshTimestamps", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.content.extracts.ExtractRefreshType:java.util.Date", "serviceProcessUser:workbookId:refreshType:refreshTimestamp", "", "void"), 1074);
        ajc$tjp_161 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPermissionDataByLuids", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:java.util.List:com.elverel.domain.content.permissions.PermissionDataParams", "authUser:contentType:contentLuids:optionalParams", "", "java.util.Map"), 1865);
        ajc$tjp_162 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addDatasourceTags", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:datasourceId:tags", "", "void"), 1949);
        ajc$tjp_163 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeDatasourceTags", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:datasourceId:tags", "", "void"), 3030);
        ajc$tjp_164 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesInProjectsCount", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:projectIds", "", "int"), 2206);
        ajc$tjp_165 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteEmbeddedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "serviceProcessUser:workbookId", "", "void"), 2218);
        ajc$tjp_166 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceName", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:name", "", "void"), 2308);
        ajc$tjp_167 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedExtracts", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:workbookId", "", "java.util.List"), 2322);
        ajc$tjp_168 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDatasourceWithExtractParams", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.content.extracts.ExtractParams", "authenticatedUser:datasourceId:extractParams", "", "void"), 2370);
        ajc$tjp_169 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionStats", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.Map"), 4200);
        ajc$tjp_170 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionState", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.extracts.ExtractEncryptionState"), 2462);
        ajc$tjp_171 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForEnforcedEncryption", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "int"), 4214);
        ajc$tjp_172 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForDisabledEncryption", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "int"), 4227);
        ajc$tjp_173 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingRekeyEncryptionStateForEncryptedDsExtracts", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.List"), 4240);
        ajc$tjp_174 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateOnSite", "com.elverel.domain.content.datasources.DatasourceService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:newExtractEncryptionState", "", "int"), 4248);
        ajc$tjp_175 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "dsId:newExtractEncryptionState", "", "boolean"), 4256);
        ajc$tjp_176 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findSubsetOfDatasourcesWithPendingEncryptionState", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.util.List", "batchSize:lastDsIdSeenBeforeBatch:dsIdsFoundInEpmWithCorrectEncryptionState", "", "java.util.List"), 4264);
        ajc$tjp_177 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveRepoExtractId", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Long", "datasourceId:updatedSosId:revision:size", "", "void"), 3044);
        ajc$tjp_178 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceExtractCreationPendingAndUpdateSolr", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 4325);
        ajc$tjp_179 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelExtractCreationJob", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "void"), 2472);
        ajc$tjp_180 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getHasExtractStats", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Collection", "dsIds", "", "java.util.Map"), 4284);
        ajc$tjp_181 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "user:pagingParams", "", "java.util.List"), 855);
        ajc$tjp_182 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:bPending", "", "void"), 4272);
        // The assignments run in the string order of the field names, not numeric order: tjp_10
        // comes right after tjp_1, and tjp_2 comes much later. Each is an independent store, so
        // the order has no effect. The makeMethodSig arguments are, in order: modifier bits ("1"
        // public, "2" private, "0" package access), method name, declaring type, colon-separated
        // parameter types, colon-separated parameter names, declared exceptions and return type.
        // Types and names pair by position. For getDatasource(user, id), "…IAuthenticatedUser:int"
        // lines up with "user:id", so both lists must keep the real method's count and order. The
        // trailing int is the position this join point reports through its source location.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:id", "", "com.elverel.domain.content.datasources.IDatasource"), 361);
        // This is a separate descriptor from the one for getDatasourceByLuid (tjp_2), even though
        // both take (user, luid) and return IDatasource. They are distinct methods and each needs
        // its own signature.
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectableDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 367);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasourcesByWorkbookId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 578);
        ajc$tjp_100 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceName", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:newName", "", "void"), 2651);
        ajc$tjp_101 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedExtracts", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 2735);
        ajc$tjp_102 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2762);
        ajc$tjp_103 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getEntityAndAssociatedExtracts", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "org.apache.commons.lang3.tuple.Pair"), 2762);
        ajc$tjp_104 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 2778);
        ajc$tjp_105 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2798);
        ajc$tjp_106 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDatasourceWithExtractParams", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.content.extracts.ExtractParams", "user:datasourceId:extractParams", "", "void"), 2794);
        ajc$tjp_107 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getByIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int", "id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2839);
        ajc$tjp_108 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 2863);
        ajc$tjp_109 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2870);
        // This and the next getPublishedDatasources descriptor (tjp_12) differ only in their
        // parameter lists: (user, pagingParams) versus (user, siteId, pagingParams). The type
        // string is the only thing telling the overloads apart, so a parameter change to either
        // method belongs in the matching string.
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "user:pagingParams", "", "java.util.List"), 603);
        ajc$tjp_110 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 2886);
        ajc$tjp_111 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionStats", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.Map"), 2914);
        ajc$tjp_112 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExtractEncryptionState", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.extracts.ExtractEncryptionState"), 2920);
        ajc$tjp_113 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForEnforcedEncryption", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "int"), 2934);
        ajc$tjp_114 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingExtractEncryptionStateForDisabledEncryption", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "int"), 2951);
        ajc$tjp_115 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPendingRekeyEncryptionStateForEncryptedDsExtracts", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.List"), 2966);
        ajc$tjp_116 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateOnSite", "com.elverel.domain.content.datasources.DatasourceService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:state", "", "int"), 2983);
        ajc$tjp_117 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unsetPendingExtractEncryptionStateForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "datasourceId:state", "", "boolean"), 2999);
        ajc$tjp_118 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findSubsetOfDatasourcesWithPendingEncryptionState", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.util.List", "n:offsetId:excluding", "", "java.util.List"), 3021);
        ajc$tjp_119 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 3029);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.PagingParams", "user:siteId:pagingParams", "", "java.util.List"), 617);
        ajc$tjp_120 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveRepoExtractId", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer:java.lang.String:java.lang.String:java.lang.Long", "id:updatedSosId:revision:size", "", "void"), 3029);
        ajc$tjp_121 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3059);
        ajc$tjp_122 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3079);
        ajc$tjp_123 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceExtractCreationPendingAndUpdateSolr", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3078);
        ajc$tjp_124 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3113);
        ajc$tjp_125 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelExtractCreationJob", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "void"), 3090);
        ajc$tjp_126 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getHasExtractStats", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Collection", "dsIds", "", "java.util.Map"), 3122);
        ajc$tjp_127 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNLPPermittedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "org.apache.commons.lang3.tuple.Pair"), 3133);
        ajc$tjp_128 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasNLPPermittedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "boolean"), 3155);
        ajc$tjp_129 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataSourcesAndAskDataAvailability", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 3177);
        ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 644);
        ajc$tjp_130 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 3208);
        ajc$tjp_131 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 3221);
        ajc$tjp_132 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setAskDataSettings", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.content.datasources.AskDataIndexing", "authUser:datasourceId:indexing", "", "void"), 3220);
        ajc$tjp_133 = factory.makeSJP("method-call", factory.makeMethodSig("1", "moveDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:datasourceId:projectId", "", "void"), 3261);
        ajc$tjp_134 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceOwner", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:datasourceId:ownerId", "", "void"), 3265);
        ajc$tjp_135 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceCertification", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Boolean:java.lang.String", "authUser:datasourceId:isCertified:certificationNote", "", "void"), 3269);
        ajc$tjp_136 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceName", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:newName", "", "void"), 3273);
        ajc$tjp_137 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDatasourceInformation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int:java.lang.Integer:boolean:java.lang.String:java.lang.String", "user:datasourceId:ownerId:projectId:isCertified:certificationNote:newDatasourceName", "", "void"), 3254);
        ajc$tjp_138 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 3296);
        ajc$tjp_139 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 3369);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceCertification", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.Boolean:java.lang.String", "authUser:datasourceId:isCertified:certificationNote", "", "void"), 634);
        ajc$tjp_140 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceExtractCreationPending", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Set:boolean", "datasourceIds:extractCreationPending", "", "void"), 3105);
        ajc$tjp_141 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 3061);
        ajc$tjp_142 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2428);
        ajc$tjp_143 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2305);
        // "method-call" describes one call site inside this class, not the called method as a
        // whole. A helper such as the private getDatasourceEntityByRepositoryUrl therefore has a
        // separate call descriptor per site, each with its own position (tjp_5, tjp_15, tjp_19,
        // tjp_63). It also has a single "method-execution" descriptor for its body (tjp_17).
        ajc$tjp_15 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 710);
        // Modifier "0" describes recordDownloadDatasource as package-private, distinct from the
        // "1" public and "2" private entries elsewhere. Changing the method's visibility leaves
        // this description stale unless it is updated too.
        ajc$tjp_16 = factory.makeSJP("method-call", factory.makeMethodSig("0", "recordDownloadDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.datasources.entity.Datasource", "user:entity", "", "void"), 739);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 747);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("0", "recordDownloadDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.datasources.entity.Datasource", "user:entity", "", "void"), 762);
        ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 777);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 373);
        ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 800);
        ajc$tjp_21 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getEntityAndAssociatedExtracts", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "org.apache.commons.lang3.tuple.Pair"), 854);
        // The sixth argument lists the exceptions the method is described as throwing. Here it is
        // "java.lang.Exception", while most signatures pass "" for none.
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceFileForDataserver", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:int", "user:datasourceUrl:viewerId", "java.lang.Exception", "org.apache.commons.lang3.tuple.Pair"), 849);
        ajc$tjp_23 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 889);
        // getByIdOrFail, and getBySiteIdAndIdOrFail in the next descriptor, are private ("2").
        // getBySiteIdAndIdOrFail is the most-called helper here, with a call descriptor of its own
        // at each site (tjp_4, tjp_13, tjp_20, tjp_47 and more).
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getByIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int", "id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 889);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 897);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionsForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "java.util.List"), 984);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionForDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:connectionLuid", "", "com.elverel.domain.content.dataconnections.IDataConnection"), 1014);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1036);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "obtainLockAndUpdateDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.datasources.IDatasource", "user:datasource", "", "com.elverel.domain.content.datasources.IDatasource"), 1044);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsByLuids", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:luids", "", "java.util.List"), 379);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateWorkbookDatasourceRefreshTimestamps", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.Integer:com.elverel.domain.content.extracts.ExtractRefreshType:java.util.Date", "user:workbookId:refreshType:now", "", "void"), 1082);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForIds", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:datasourceIds", "", "java.util.Collection"), 1108);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "user:siteId:startId:maxItems", "", "java.util.List"), 1129);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectableDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams", "authUser:pagingParams", "", "com.elverel.domain.PageOfItems"), 1141);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForProject", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "user:projectId:startId:maxItems", "", "java.util.List"), 1174);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsForInternalOperation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:startId:maxItems", "", "java.util.List"), 1188);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDataConnectionIdsForDatasourceIndexing", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:datasourceIds:startId:maxItems", "", "java.util.Collection"), 1210);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsOwnedByUserIdsForIndexing", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:userIds:startId:maxItems", "", "java.util.List"), 1234);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsForSite", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int:int", "user:siteId:startId:maxItems", "", "java.util.List"), 1253);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsByWorkbookIdsForIndexing", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:workbookIds", "", "java.util.Map"), 1266);
        ajc$tjp_4 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 427);
        // This is the paged overload (user, workbookIds, startId, maxItems) returning a List. The
        // overload in tjp_39 takes only (user, workbookIds) and returns a Map.
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceIdsByWorkbookIdsForIndexing", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:workbookIds:startId:maxItems", "", "java.util.List"), 1288);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasourceIdsForViewId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:viewId", "", "java.util.Collection"), 1308);
        // The parameter type names java.util.Optional with no type argument. Signature types are
        // runtime classes, so every string here uses erased types such as java.util.List,
        // java.util.Map and java.util.Collection.
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPublishedDatasourceCount", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Optional", "user:siteId", "", "int"), 1319);
        ajc$tjp_43 = factory.makeSJP("method-call", factory.makeMethodSig("14", "getContentVersions", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:com.elverel.domain.PagingParams:java.util.function.Function", "user:contentId:pagingParams:headVersionCreator", "", "com.elverel.domain.PageOfItems"), 1337);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceVersionFile", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Integer:boolean:java.lang.String", "user:datasourceUrl:versionNumber:withExtract:requestUrl", "java.lang.Exception", "com.elverel.domain.FileData"), 1345);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNumExcessRevisionsForLimit", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:limit", "", "int"), 1389);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeAllDatasourceVersionsOnSite", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser", "user", "", "void"), 1400);
        ajc$tjp_47 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1410);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceUsingRemoteQueryAgent", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:datasourceId:usingRemoteQueryAgent", "", "void"), 1408);
        // An empty parameter-type string together with an empty name string describes a method
        // that takes no parameters. Both must stay empty together so the two lists keep equal
        // length.
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNonOrphanedVersionKeys", "com.elverel.domain.content.datasources.DatasourceService", "", "", "", "java.util.List"), 1432);
        ajc$tjp_5 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 446);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validateSiteDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "user:siteId:repairInvalidResource", "", "java.lang.String"), 1440);
        ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1466);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "replaceDataIdWithReducedDataId", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "void"), 1466);
        ajc$tjp_53 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1476);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "replaceReducedDataIdWithDataId", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "void"), 1476);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourceByConnectionId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:dataConnectionId", "", "com.elverel.domain.content.datasources.IDatasource"), 1602);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.datasources.IDatasource"), 1613);
        ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1626);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIdAllSites", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.datasources.IDatasource"), 1624);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:projectId:datasourceName", "", "com.elverel.domain.content.datasources.IDatasource"), 1635);
        // This call descriptor is for the findByProjectIdAndName(int, String) overload that
        // returns the Datasource entity; its execution descriptor is tjp_7. The public (user,
        // projectId, datasourceName) overload returning IDatasource is tjp_59, so edits to one
        // overload must go to the right entries.
        ajc$tjp_6 = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByProjectIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "int:java.lang.String", "projectId:datasourceName", "", "com.elverel.domain.content.datasources.entity.Datasource"), 469);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByParentWorkbookId", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 1648);
        ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findIdsByWorkbookIds", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection", "user:workbookIds", "", "java.util.Map"), 1657);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findDatasourcesByExtractEncryptionState", "com.elverel.domain.content.datasources.DatasourceService", "int:com.elverel.domain.content.extracts.ExtractEncryptionState", "siteId:extractEncryptionState", "", "java.util.List"), 1670);
        ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "datasourceUrl:siteId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1683);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "repositoryUrl:siteId", "", "com.elverel.domain.content.datasources.IDatasource"), 1683);
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByProjectIdParentWorkbookIdAndHiddenName", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.lang.String", "projectId:parentWorkbookId:hiddenName", "", "com.elverel.domain.content.datasources.IDatasource"), 1694);
        ajc$tjp_66 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getByProjectIdParentWorkbookIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "int:int:java.lang.String", "projectId:parentWorkbookId:name", "", "com.elverel.domain.content.datasources.IDatasource"), 1706);
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByIds", "com.elverel.domain.content.datasources.DatasourceService", "java.util.Collection", "ids", "", "java.util.List"), 1716);
        ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 1722);
        ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteEmbeddedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "int", "workbookId", "", "void"), 1770);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findByProjectIdAndName", "com.elverel.domain.content.datasources.DatasourceService", "int:java.lang.String", "projectId:datasourceName", "", "com.elverel.domain.content.datasources.entity.Datasource"), 492);
        ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("1", "findByRepositoryUrl", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.String:int", "repositoryUrl:siteId", "", "com.elverel.domain.content.datasources.IDatasource"), 1814);
        ajc$tjp_71 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForInternalOperation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:startId:maxItems", "", "java.util.List"), 1862);
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceUpdatedAt", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Date", "user:datasourceId:date", "", "void"), 1882);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAllTdsLuids", "com.elverel.domain.content.datasources.DatasourceService", "int", "siteId", "", "java.util.List"), 1892);
        ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 1910);
        ajc$tjp_75 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPermissionDataByLuids", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentType:java.util.List:com.elverel.domain.content.permissions.PermissionDataParams", "authUser:contentType:contentLuids:optionalParams", "", "java.util.Map"), 1921);
        ajc$tjp_76 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceIdsForInternalOperation", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.Collection:int:int", "user:projectIds:startId:maxItems", "", "java.util.List"), 2000);
        ajc$tjp_77 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2015);
        ajc$tjp_78 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addDatasourceTags", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:datasourceId:tags", "", "void"), 2014);
        ajc$tjp_79 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2035);
        // This getDatasourcesForProject overload takes a list of capabilities. The one in tjp_34
        // takes paging bounds (startId, maxItems) instead, though both return a List.
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForProject", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.List", "user:projectId:capabilities", "", "java.util.List"), 499);
        ajc$tjp_80 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeDatasourceTags", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.util.Set", "user:datasourceId:tagNames", "", "void"), 2034);
        ajc$tjp_81 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2059);
        ajc$tjp_82 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceDescription", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "user:datasourceId:description", "", "void"), 2051);
        ajc$tjp_83 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2088);
        ajc$tjp_84 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "void"), 2087);
        ajc$tjp_85 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getByIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int", "id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2106);
        ajc$tjp_86 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDatasourceInternal", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "serviceProcessUser:datasourceId", "", "void"), 2106);
        ajc$tjp_87 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2253);
        ajc$tjp_88 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "moveDatasource", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:datasourceId:projectId", "", "void"), 2237);
        ajc$tjp_89 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatasourceOwner", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "user:datasourceId:ownerId", "", "void"), 2295);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForWorkbook", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:workbookId", "", "java.util.List"), 546);
        ajc$tjp_90 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transferDatasourcesOwnership", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:oldUserId:newUserId", "", "void"), 2408);
        ajc$tjp_91 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getBySiteIdAndIdOrFail", "com.elverel.domain.content.datasources.DatasourceService", "int:int", "siteId:id", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2473);
        ajc$tjp_92 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "isUserOwnerOfAnyDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:userId", "", "boolean"), 2503);
        ajc$tjp_93 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesInProjectsCount", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:projectIds", "", "int"), 2539);
        ajc$tjp_94 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteEmbeddedDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "serviceProcessUser:workbookId", "", "void"), 2566);
        ajc$tjp_95 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getDatasourceEntityById", "com.elverel.domain.content.datasources.DatasourceService", "java.lang.Integer", "datasourceId", "", "com.elverel.domain.content.datasources.entity.Datasource"), 2579);
        ajc$tjp_96 = factory.makeSJP("method-call", factory.makeMethodSig("1", "findById", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "user:datasourceId", "", "com.elverel.domain.content.datasources.IDatasource"), 2605);
        ajc$tjp_97 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getConnectableDatasourceByLuid", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:luid", "", "com.elverel.domain.content.datasources.IDatasource"), 2614);
        ajc$tjp_98 = factory.makeSJP("method-call", factory.makeMethodSig("1", "transferDatasourcesOwnership", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:int", "authenticatedUser:oldUserId:newUserId", "", "void"), 2619);
        ajc$tjp_99 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isUserOwnerOfAnyDatasources", "com.elverel.domain.content.datasources.DatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:userId", "", "boolean"), 2624);
    }

    static final List getDatasources_aroundBody106(DatasourceService service, IAuthenticatedUser caller,
                                                   int siteId, int startId, int maxCount, JoinPoint point)
    {
        // Only system admins may list a site's datasources. No per-datasource permission filter is
        // applied to the page.
        if (!caller.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a system admin.");
        }

        List entities = service.m_datasourceDao.findBySitePaged(siteId, startId, maxCount);

        // convert into elements
        return service.convertToIDatasources(caller, entities, false, true);
    }

    static final PageOfItems getConnectableDatasources_aroundBody110(DatasourceService service,
                                                                     IAuthenticatedUser caller, PagingParams pagingParams, JoinPoint point)
    {
        // Applies the configured vizportal.max_page_size to the paging params before startIndex
        // and maxItems are used below.
        SharedParameterValidator.setPagingParams(pagingParams, service.m_app.getInt("vizportal.max_page_size"));

        /* Getting all datasource IDs in this site */
        List<Integer> idsOnSite = service.m_datasourceDao.findIdsBySiteId(caller.getSiteId(), 0, Integer.MAX_VALUE);

        /* Subset of datasources which the caller has connect permission for */
        List<Integer> connectablePermissionDatasourceIds = new ArrayList<>();

        /* Get filter which determines the datasources for which the caller has connect permission for */
        IAuthorizationFilter connectablePermissionDatasourceFilter = service.m_authorizationService.getPermissibleContentsFilter(
            caller, AuthorizableType.DATASOURCE, Lists.newArrayList(Cap.connect));

        /* Filter to datasource IDs with connect permission */
        for (int idOnSite : idsOnSite)
        {
            if (connectablePermissionDatasourceFilter.isPermissible(idOnSite))
            {
                connectablePermissionDatasourceIds.add(idOnSite);
            }
        }

        /* Filter down to pagination amount */
        List<Integer> paginatedDatasourceIds = new ArrayList<>();
        // The page is cut from the permission-filtered ids, so startIndex counts permitted
        // datasources only. For example, startIndex 20, maxItems 10 and 25 permitted ids give
        // maxIndex 25 and ids at positions 20 to 24. If startIndex is at or past the list size,
        // the loop below does not run and the page is empty.
        int maxIndex = Math.min(pagingParams.startIndex + pagingParams.maxItems, connectablePermissionDatasourceIds.size());
        for (int i = pagingParams.startIndex; i < maxIndex; i++)
        {
            paginatedDatasourceIds.add(connectablePermissionDatasourceIds.get(i));
        }

        /* Get list of datasources from dao based on paginated ids */
        List entities = new ArrayList<>();
        // The DAO is queried only when the page has ids, so an empty page yields an empty list
        // without calling findByIds.
        if (!paginatedDatasourceIds.isEmpty())
        {
            entities = service.m_datasourceDao.findByIds(paginatedDatasourceIds);
        }

        /* Convert into resources */
        List resources = service.convertToIDatasources(caller, entities, false, true);

        /* Create final output wrapper */
        return new PageOfItems(resources, connectablePermissionDatasourceIds.size(), connectablePermissionDatasourceIds.size() > maxIndex);
    }

    static final List getDatasourcesForProject_aroundBody114(DatasourceService service, IAuthenticatedUser caller,
                                                             int projectId, int startId, int maxCount, JoinPoint point)
    {
        // Same system admin rule as the site listing. The project id is passed to the DAO
        // unchecked.
        if (!caller.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a system admin.");
        }

        // Get entity list
        List entities = service.m_datasourceDao.findByProjectPaged(projectId, startId, maxCount);

        // convert into elements
        return service.convertToIDatasources(caller, entities, false, true);
    }

    static final List getDatasourceIdsForInternalOperation_aroundBody118(DatasourceService service,
                                                                         IAuthenticatedUser caller, Collection projectIds, int startIndex, int numToReturn, JoinPoint point)
    {
        // Null is rejected, but an empty collection is accepted and returns an empty list without
        // touching the DAO. The null check runs before the caller check, so a null argument is
        // reported as an invalid parameter even for a caller who would be denied.
        if (projectIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_PROJECT_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        if (!projectIds.isEmpty())
        {
            return service.m_datasourceDao.findIdsByProjectIds(projectIds, startIndex, numToReturn);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    static final Collection getDataConnectionIdsForDatasourceIndexing_aroundBody122(DatasourceService service,
                                                                                    IAuthenticatedUser caller, Collection datasourceIds, int startIndex, int numToReturn, JoinPoint point)
    {
        // Same contract as the project variant: null is an invalid parameter, empty gives an empty
        // result, and only service process users may call.
        if (datasourceIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_DATASOURCE_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        if (!datasourceIds.isEmpty())
        {
            return service.m_dataConnectionDao.findIdsByDatasourceIds(datasourceIds, startIndex, numToReturn);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    static final List getDatasourceIdsOwnedByUserIdsForIndexing_aroundBody126(DatasourceService service,
                                                                              IAuthenticatedUser caller, Collection userIds, int startIndex, int numToReturn, JoinPoint point)
    {
        // Null user ids are an invalid parameter. An empty collection returns an empty list after
        // the caller check passes.
        if (userIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_USER_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        if (!userIds.isEmpty())
        {
            return service.m_datasourceDao.findIdsOwnedByUserIds(userIds, startIndex, numToReturn);
        }
        else
        {
            return new ArrayList<>();
        }
    }

    static final List getDatasourceIdsForSite_aroundBody130(DatasourceService service, IAuthenticatedUser caller,
                                                            int siteId, int startIndex, int numToReturn, JoinPoint point)
    {
        // No site id check is made here. Any site can be read once the caller is a service process
        // user.
        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        return service.m_datasourceDao.findIdsBySiteId(siteId, startIndex, numToReturn);
    }

    static final Map getDatasourceIdsByWorkbookIdsForIndexing_aroundBody134(DatasourceService service,
                                                                            IAuthenticatedUser caller, Collection workbookIds, JoinPoint point)
    {
        // Null is rejected before the caller is checked. An empty workbook collection skips the
        // DAO and returns a new empty HashMap.
        if (workbookIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_WORKBOOK_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }
        if (!workbookIds.isEmpty())
        {
            return service.m_datasourceDao.findByWorkbookIds(workbookIds);
        }

        // return an empty map if the workbook list is empty
        return Maps.newHashMap();
    }

    static final List getDatasourceIdsByWorkbookIdsForIndexing_aroundBody138(DatasourceService service,
                                                                             IAuthenticatedUser caller, Collection workbookIds, int startIndex, int numToReturn, JoinPoint point)
    {
        if (workbookIds == null)
        {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_WORKBOOK_IDS);
        }
        else if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + caller.getUserId() + " is not a service process user.");
        }

        // return an empty list if the workbook list is empty
        if (!workbookIds.isEmpty())
        {
            return new ArrayList<>(service.m_datasourceDao.findByWorkbookIds(workbookIds, startIndex, numToReturn));
        }
        return Collections.emptyList();
    }

    static final Collection getPublishedDatasourceIdsForViewId_aroundBody142(DatasourceService service,
                                                                             IAuthenticatedUser caller, int viewId, JoinPoint point)
    {
        // Only service process users may look up the published datasource ids behind a view.
        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + caller.getUserId() + " is not a service process user.");
        }
        return service.m_datasourceDao.findPublishedIdsByViewId(viewId);
    }

    static final int getPublishedDatasourceCount_aroundBody146(DatasourceService service, IAuthenticatedUser caller,
                                                               Optional siteId, JoinPoint point)
    {
        // Service process users may count any site. Other callers are rejected only when they pass
        // a site id different from their own site. With no site id the check does not apply.
        if (!caller.isServiceProcessUser() && siteId.isPresent() && caller.getSiteId() != ((Integer) siteId.get()).intValue())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // Without a site id, the total count for all sites is returned.
        if (siteId.isPresent())
        {
            // Math.toIntExact throws ArithmeticException if the count does not fit in an int,
            // rather than returning a wrapped value.
            return Math.toIntExact(service.m_datasourceDao.getCountBySiteId((Integer) siteId.get()));
        }
        else
        {
            return Math.toIntExact(service.m_datasourceDao.getTotalCount());
        }
    }

    static final FileData getDatasourceVersionFile_aroundBody152(DatasourceService service, IAuthenticatedUser caller,
                                                                 String tableauUrl, Integer revisionNumber, boolean includeExtract, String requestUrl, JoinPoint point)
    {
        // Throwable is caught so that checked exceptions from getResourceVersionFile reach the
        // caller unchanged, even though this method declares none.
        try
        {
            return service.getResourceVersionFile(caller, tableauUrl, revisionNumber, includeExtract, requestUrl,
                new DatasourceService$1(service, caller));
        }
        catch (Throwable undeclared)
        {
            // rethrow checked exceptions without declaring them
            throw rethrow$(undeclared);
        }
    }

    static final int getNumExcessRevisionsForLimit_aroundBody156(DatasourceService service, IAuthenticatedUser caller,
                                                                 int maxRevisionLimit, JoinPoint point)
    {
        // Delegates to super$getNumExcessRevisions with the caller and the limit unchanged.
        return service.super$getNumExcessRevisions(caller, maxRevisionLimit);
    }

    static final void removeAllDatasourceVersionsOnSite_aroundBody160(DatasourceService service,
                                                                      IAuthenticatedUser caller, JoinPoint point)
    {
        // Delegates to super$removeAllVersionsOnSite with only the caller. This body adds no check
        // of its own.
        service.super$removeAllVersionsOnSite(caller);
    }

    static final void setDatasourceUsingRemoteQueryAgent_aroundBody166(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, boolean usingRemoteQueryAgent, JoinPoint jp) {
        // This logs before the capability check, so ids the user may not modify are logged too.
        LOGGER.info("Loading data source for id " + datasourceId);
        int siteId = authenticatedUser.getSiteId();
        // loads the entity through the long-running transaction tracker
        JoinPoint lookupPoint = Factory.makeJP(ajc$tjp_47, _this, _this, Conversions.intObject(siteId), Conversions.intObject(datasourceId));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) aspect.trackLongRunningTransaction(new DatasourceService$AjcClosure165(new Object[]{_this, _this, Conversions.intObject(siteId), Conversions.intObject(datasourceId), lookupPoint}).linkClosureAndJoinPoint(4112));
        // The entity is loaded before this check runs. A user without write capability gets the
        // same DATASOURCE_NOT_FOUND error as a missing datasource, so a caller cannot tell the two
        // cases apart.
        if(!_this.m_authorizationService.userHasCapabilityForContent(Integer.valueOf(authenticatedUser.getUserId()), AuthorizableType.DATASOURCE, Integer.valueOf(datasourceId), Cap.write)) {
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format("Datasource with id %d could not be modified by user with name %s", Integer.valueOf(datasourceId), authenticatedUser.getName()));
        } else {
            LOGGER.info(String.format("Setting usingRemoteQueryAgent for data source %s to %s", datasource.getName(), Boolean.valueOf(usingRemoteQueryAgent)));
            datasource.setUsingRemoteQueryAgent(usingRemoteQueryAgent);
            // The search index is updated only after the flag changes, so search results reflect
            // the new value. The item is queued inside the same transaction as the change.
            _this.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);
        }
    }

    static final List getNonOrphanedVersionKeys_aroundBody170(DatasourceService _this, JoinPoint jp) {
        return _this.m_datasourceFileStoringHandler.getNonOrphanedVersionKeys();
    }

    static final String validateSiteDatasources_aroundBody174(DatasourceService _this, IAuthenticatedUser user, int siteId, boolean repairInvalidResource, JoinPoint jp) {
        // Only system admins may validate, and possibly repair, every datasource on a site.
        if(!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " is not a system admin.");
        } else {
            StringBuilder errorBuilder = new StringBuilder();
            // Paging stops only when a page comes back empty, so the last partial page still costs
            // one more query. For example, 250 datasources are read as pages of 100, 100 and 50,
            // followed by one empty query.
            int batchSize = 100;

            // each page starts after the id of the last datasource of the previous page
            for(List dataSources = _this.m_datasourceDao.findBySitePaged(siteId, 0, batchSize); dataSources.size() > 0; dataSources = _this.m_datasourceDao.findBySitePaged(siteId, ((com.elverel.domain.content.datasources.entity.Datasource)dataSources.get(dataSources.size() - 1)).getId(), batchSize)) {
                for(com.elverel.domain.content.datasources.entity.Datasource dataSource : (List<com.elverel.domain.content.datasources.entity.Datasource>)dataSources) {
                    // The parent's validateResource is called directly, so any override in this
                    // class is bypassed. The results are joined with no separator, and a site with
                    // no datasources yields an empty string.
                    String result = _this.super$validateResource(user, dataSource.getId().intValue(), repairInvalidResource);
                    errorBuilder.append(result);
                }
            }
            return errorBuilder.toString();
        }
    }

    /**
     * This delegates so the site-scoped lookup can be wrapped and timed by the long-running
     * transaction tracker.
     */
    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody164(DatasourceService _this, DatasourceService service, int siteId, int datasourceId, JoinPoint jp) {
        return service.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the very object passed in is thrown with its
        // own type and stack trace, never wrapped. At a call site T is inferred as
        // RuntimeException, which lets a checked exception leave a method that does not declare
        // it. The method never returns normally. The RuntimeException return type exists only so
        // callers can write "throw rethrow$(e)" and have the path count as ending for return and
        // definite-assignment checks. Passing null throws a NullPointerException from this line
        // instead.
        throw (T) thrown;
    }

    // join point descriptors the advised methods above refer to
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_93;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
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
    private static JoinPoint.StaticPart ajc$tjp_115;
    private static JoinPoint.StaticPart ajc$tjp_116;
    private static JoinPoint.StaticPart ajc$tjp_117;
    private static JoinPoint.StaticPart ajc$tjp_118;
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_120;
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_125;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_130;

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityByRepositoryUrl(final String datasourceUrl, final int siteId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_151, this, this, new Object[] {datasourceUrl, Conversions.intObject(siteId)});
        return (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure57(new Object[] {this, datasourceUrl, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail(int siteId, int id) {
        JoinPoint point = Factory.makeJP(ajc$tjp_155, this, this, new Object[] {Conversions.intObject(siteId), Conversions.intObject(id)});
        return (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure81(new Object[] {this, Conversions.intObject(siteId), Conversions.intObject(id), point}).linkClosureAndJoinPoint(69648));
    }

	@Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	private com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById(Integer datasourceId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_158, this, this, datasourceId);
        return (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure93(new Object[] {this, datasourceId, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * REQUIRED joins the caller's transaction, and the change rolls back on any exception, checked
     * ones included.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void replaceDataIdWithReducedDataId(Integer datasourceId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_52, this, this, datasourceId);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure183(new Object[] {this, datasourceId, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * This is the inverse of replaceDataIdWithReducedDataId, with the same transaction rules.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void replaceReducedDataIdWithDataId(Integer datasourceId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this, datasourceId);
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure189(new Object[] {this, datasourceId, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Read-only, and exceptions do not mark an enclosing transaction for rollback. The same
     * settings apply to the other finders.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource getDatasourceByConnectionId(IAuthenticatedUser user, int dataConnectionId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this, new Object[] {user, Conversions.intObject(dataConnectionId)});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure193(new Object[] {this, user, Conversions.intObject(dataConnectionId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource findByProjectIdAndName(IAuthenticatedUser user, int projectId, String datasourceName)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_59, this, this, new Object[] {user, Conversions.intObject(projectId), datasourceName});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure207(new Object[] {this, user, Conversions.intObject(projectId), datasourceName, point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> findByParentWorkbookId(IAuthenticatedUser user, int workbookId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_60, this, this, new Object[] {user, Conversions.intObject(workbookId)});
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure211(new Object[] {this, user, Conversions.intObject(workbookId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, List<Integer>> findIdsByWorkbookIds(IAuthenticatedUser user, Collection<Integer> workbookIds)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this, new Object[] {user, workbookIds});
        return (Map<Integer, List<Integer>>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure215(new Object[] {this, user, workbookIds, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> findDatasourcesByExtractEncryptionState(int siteId, ExtractEncryptionState extractEncryptionState)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_62, this, this, new Object[] {Conversions.intObject(siteId), extractEncryptionState});
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure219(new Object[] {this, Conversions.intObject(siteId), extractEncryptionState, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Get a datasource by its repository url
     *
     * @param repositoryUrl
     * @return datasource - null if the datasource does not exist
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IDatasource findByRepositoryUrl(String repositoryUrl, int siteId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_185, this, this, new Object[] {repositoryUrl, Conversions.intObject(siteId)});
        return (IDatasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure225(new Object[] {this, repositoryUrl, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public List<IDatasource> findByIds(Collection<Integer> ids)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_188, this, this, ids);
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure237(new Object[] {this, ids, point}).linkClosureAndJoinPoint(69648));
    }

    //
    // Methods
    //

    /**
     * Returns extract encryption statistics of the given site.
     */
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public Map<String, Integer> getExtractEncryptionStats(int siteId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_169, this, this, Conversions.intObject(siteId));
        return (Map<String, Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure367(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Marks the site's datasources as pending an extract encryption change for enforced encryption.
     * @param siteId site whose datasources are marked
     * @return the number of datasources that have been marked
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_171, this, this, Conversions.intObject(siteId));
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure375(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648)));
    }

    /**
     * Marks the site's datasources as pending an extract encryption change for disabled encryption.
     * @param siteId site whose datasources are marked
     * @return the number of datasources that have been marked
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public int setPendingExtractEncryptionStateForDisabledEncryption(int siteId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_172, this, this, Conversions.intObject(siteId));
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure379(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648)));
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedDsExtracts(final int siteId)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_173, this, this, Conversions.intObject(siteId));
        return (List<Integer>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure383(new Object[] {this, Conversions.intObject(siteId), point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState newExtractEncryptionState)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_174, this, this, new Object[] {Conversions.intObject(siteId), newExtractEncryptionState});
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure387(new Object[] {this, Conversions.intObject(siteId), newExtractEncryptionState, point}).linkClosureAndJoinPoint(69648)));
    }

    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public boolean unsetPendingExtractEncryptionStateForDatasource(int dsId, ExtractEncryptionState newExtractEncryptionState)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_175, this, this, new Object[] {Conversions.intObject(dsId), newExtractEncryptionState});
        return Conversions.booleanValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure391(new Object[] {this, Conversions.intObject(dsId), newExtractEncryptionState, point}).linkClosureAndJoinPoint(69648)));
    }

    @Override
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public List<IDatasource> findSubsetOfDatasourcesWithPendingEncryptionState(final int batchSize, final int lastDsIdSeenBeforeBatch, final List<Integer> dsIdsFoundInEpmWithCorrectEncryptionState)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_176, this, this, new Object[] {Conversions.intObject(batchSize), Conversions.intObject(lastDsIdSeenBeforeBatch), dsIdsFoundInEpmWithCorrectEncryptionState});
        return (List<IDatasource>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure395(new Object[] {this, Conversions.intObject(batchSize), Conversions.intObject(lastDsIdSeenBeforeBatch), dsIdsFoundInEpmWithCorrectEncryptionState, point}).linkClosureAndJoinPoint(69648));
    }

    /**
    *
    * @param datasourceIds list of datasource ids
    */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatasourceExtractCreationPending(Set<Integer> datasourceIds, boolean bPending)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_182, this, this, new Object[] {datasourceIds, Conversions.booleanObject(bPending)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure405(new Object[] {this, datasourceIds, Conversions.booleanObject(bPending), point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Checks to see which datasources have an extract. 
     * A map of Datasource ID to a boolean value that indicates whether the datasource has an extract is returned. 
     */
    @Transactional(noRollbackFor = Exception.class, propagation = Propagation.REQUIRED, readOnly = true)
    public Map<Integer, Boolean> getHasExtractStats(Collection<Integer> dsIds)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_180, this, this, dsIds);
        return (Map<Integer, Boolean>) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure421(new Object[] {this, dsIds, point}).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource updateDatasource(IAuthenticatedUser authUser, IDatasource datasource, DataSourceType datasourcePayload, int newOwnerId,
            boolean isCertified, String certificationNote, Boolean encryptExtracts, RestApiVersion apiVersion, String newDatasourceName) {
        // A payload without a project keeps the datasource where it is.
        Integer projectId = null;
        if (datasourcePayload.getProject() != null && datasourcePayload.getProject().getId() != null) {
            projectId = m_projectService.getProjectBySiteIdAndLuid(authUser, authUser.getSiteId(), datasourcePayload.getProject().getId()).getId();
        }
        updateDatasourceInformation(authUser, datasource.getId(), newOwnerId, projectId, isCertified, certificationNote, newDatasourceName);
        if (encryptExtracts != null) {
            m_extractEncryptionApiService.setEncryptDatasourceExtracts(authUser, datasource.getId(), encryptExtracts);
        }
        return getDatasource(authUser, datasource.getId());
    }

    /**
     * Updates the datasource's project (null keeps it), owner, certification and name, each step
     * only when it differs from the stored value; the whole update runs in one transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateDatasourceInformation(IAuthenticatedUser user, int datasourceId, int ownerId, Integer projectId,
            boolean isCertified, String certificationNote, String newDatasourceName) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_137, this, this, new Object[] {user, Conversions.intObject(datasourceId),
                Conversions.intObject(ownerId), projectId, Conversions.booleanObject(isCertified), certificationNote, newDatasourceName});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure459(new Object[] {this, user,
                Conversions.intObject(datasourceId), Conversions.intObject(ownerId), projectId, Conversions.booleanObject(isCertified),
                certificationNote, newDatasourceName, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Override
    public void setDatasourceExtractCreationPendingAndUpdateSolr(@Nonnull Set<Integer> datasourceIds, boolean extractCreationPending) {
        JoinPoint point = Factory.makeJP(ajc$tjp_178, this, this, new Object[] {datasourceIds, Conversions.booleanObject(extractCreationPending)});
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new DatasourceService$AjcClosure411(new Object[] {this, datasourceIds, Conversions.booleanObject(extractCreationPending), point}).linkClosureAndJoinPoint(69648));
    }



    /**
     * The caller's site id bounds the lookup. The permission check needs the loaded entity, so the
     * lookup must come first.
     */
    static final void deleteDatasource_aroundBody286(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int id, JoinPoint thisJoinPoint) {
        int siteId = authenticatedUser.getSiteId();
        JoinPoint logPoint = Factory.makeJP(ajc$tjp_83, ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(id));
        DatasourceService$AjcClosure285 ajc$aroundClosure = new DatasourceService$AjcClosure285(new Object[]{ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(id), logPoint});
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(ajc$aroundClosure.linkClosureAndJoinPoint(4112));

        if (!ajc$this.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, authenticatedUser, datasource)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authenticatedUser.getUserId() +
                            " does not have delete permissions for datasource " + datasource);
        }

        // The audit snapshot is built from the entity before deleteDatasource is called on it. The
        // permission check above must pass before anything is audited or removed.
        ajc$this.m_auditService.auditDeleteDatasource(authenticatedUser.getUserId(), ajc$this.convertToIDatasource(authenticatedUser, datasource, false, false));
        ajc$this.deleteDatasource(datasource);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody278(DatasourceService ajc$this, DatasourceService target, int siteId, int datasourceId, JoinPoint thisJoinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody284(DatasourceService ajc$this, DatasourceService target, int siteId, int datasourceId, JoinPoint thisJoinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }



    static final void deleteDatasource_aroundBody288(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int id, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure287(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(id), thisJoinPoint}), ajc$tjp_84);
    }



    static final void deleteDatasourceInternal_aroundBody292(DatasourceService ajc$this, IAuthenticatedUser serviceUser, int resourceId, JoinPoint thisJoinPoint) {
        // This lookup is keyed by id alone, with no site id, unlike the user-facing delete.
        JoinPoint logPoint = Factory.makeJP(ajc$tjp_85, ajc$this, ajc$this, Conversions.intObject(resourceId));
        DatasourceService$AjcClosure291 ajc$aroundClosure = new DatasourceService$AjcClosure291(new Object[]{ajc$this, ajc$this, Conversions.intObject(resourceId), logPoint});
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(ajc$aroundClosure.linkClosureAndJoinPoint(4112));
        // The lookup above runs before this check, so it happens for every caller, even one that
        // is then refused. Only a service process user passes. This path writes no audit record,
        // unlike the user-facing delete.
        if (!serviceUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can delete a datasource internally");
        }
        ajc$this.deleteDatasource(datasource);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getByIdOrFail_aroundBody290(DatasourceService ajc$this, DatasourceService target, int datasourceId, JoinPoint thisJoinPoint) {
        return target.getByIdOrFail(datasourceId);
    }



    static final void deleteDatasourceInternal_aroundBody294(DatasourceService ajc$this, IAuthenticatedUser serviceUser, int resourceId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure293(new Object[]{ajc$this, serviceUser, Conversions.intObject(resourceId), thisJoinPoint}), ajc$tjp_86);
    }



    static final IDatasource findById_aroundBody194(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, JoinPoint jp) {
        // Read capability is checked before the lookup. A denied user is refused even for ids that
        // do not exist.
        _this.validateUserCapabilityOnResource(authenticatedUser, datasourceId, Cap.read);
        // The lookup is limited to the caller's site, so an id from another site gives null rather
        // than an error.
        com.elverel.domain.content.datasources.entity.Datasource datasource = _this.m_datasourceDao.findBySiteIdAndId(authenticatedUser.getSiteId(), datasourceId);
        return datasource == null?null:_this.convertToIDatasource(authenticatedUser, datasource, false, true);
    }



    static final IDatasource findById_aroundBody196(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure195(new Object[]{_this, authenticatedUser, Conversions.intObject(datasourceId), jp}), ajc$tjp_56);
    }



    static final IDatasource findByIdAllSites_aroundBody200(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, JoinPoint jp) {
        // Read capability is checked first, but the entity lookup that follows is not limited to
        // the caller's site.
        _this.validateUserCapabilityOnResource(authenticatedUser, datasourceId, Cap.read);
        Integer boxedId = datasourceId;
        JoinPoint lookupPoint = Factory.makeJP(ajc$tjp_57, _this, _this, boxedId);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // The entity is loaded through the long-running transaction tracker. When nothing is
        // found, the method returns null.
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) aspect.trackLongRunningTransaction(new DatasourceService$AjcClosure199(new Object[]{_this, _this, boxedId, lookupPoint}).linkClosureAndJoinPoint(4112));
        return datasource == null?null:_this.convertToIDatasource(authenticatedUser, datasource, false, true);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody198(DatasourceService _this, DatasourceService service, Integer datasourceId, JoinPoint jp) {
        return service.getDatasourceEntityById(datasourceId);
    }



    static final IDatasource findByIdAllSites_aroundBody202(DatasourceService _this, IAuthenticatedUser authenticatedUser, int datasourceId, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure201(new Object[]{_this, authenticatedUser, Conversions.intObject(datasourceId), jp}), ajc$tjp_58);
    }



    static final boolean isUserOwnerOfAnyDatasources_aroundBody312(DatasourceService ajc$this, IAuthenticatedUser authUser, int userId, JoinPoint thisJoinPoint) {
        // Only system admins, service process users and site admins may ask. Everyone else gets
        // PermissionDeniedException before any user lookup.
        boolean isAdminOrServiceUser = authUser.isSystemAdmin() || authUser.isServiceProcessUser() || authUser.isSiteAdmin();
        if(!isAdminOrServiceUser) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }

        // A site admin who is neither system admin nor service user goes through a list lookup. An
        // empty list returns false instead of raising NotFoundException.
        if(!authUser.isSystemAdmin() && !authUser.isServiceProcessUser()) {
            List<IUser> users = (List) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    ajc$this._lambda$isUserOwnerOfAnyDatasources$11(authUser, userId));
            if(users.isEmpty()) {
                return false;
            }
        } else {
            // System admins and service process users get a single-user lookup. A missing user is
            // an error here, not a false result.
            IUser user = (IUser) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                    ajc$this._lambda$isUserOwnerOfAnyDatasources$10(authUser, userId));
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, String.format("User not found, id = %d", userId));
            }
        }

        // Only whether the result is empty matters.
        List<Integer> foundDatasourceIdsOwnedByUserId = ajc$this.m_datasourceDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1, 1);
        return !foundDatasourceIdsOwnedByUserId.isEmpty();
    }



    /**
     * The around advice returns an Object, so the boolean result is converted back with
     * Conversions.booleanValue.
     */
    static final boolean isUserOwnerOfAnyDatasources_aroundBody314(DatasourceService ajc$this, IAuthenticatedUser authUser, int userId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure313(new Object[]{ajc$this, authUser, Conversions.intObject(userId), thisJoinPoint}), ajc$tjp_92));
    }



    static final void moveDatasource_aroundBody298(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, int destinationProjectId, JoinPoint thisJoinPoint) {

        // The destination project is read as the site's service process user, so the caller's own
        // visibility of the project does not affect this existence check.
        IAuthenticatedUser serviceProcessUser = ajc$this.m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());

        // Verify the destination project exists
        ajc$this.m_projectService.getProject(serviceProcessUser, destinationProjectId);

        // Verify the user can move resources into this project
        if (!ajc$this.m_authorizationService.userHasCapabilityForContent(authenticatedUser.getUserId(), AuthorizableType.PROJECT, destinationProjectId, Cap.write)) {
            throw new MoveResourceNoProjectPermissionsException(DatasourceErrorCode.DATASOURCE_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT,
                    "User " + authenticatedUser.getUserId() +
                            " does not have 'write' permissions for project " + destinationProjectId);
        }

        int siteId = authenticatedUser.getSiteId();
        JoinPoint logPoint = Factory.makeJP(ajc$tjp_87, ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(datasourceId));
        DatasourceService$AjcClosure297 ajc$aroundClosure = new DatasourceService$AjcClosure297(new Object[]{ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(datasourceId), logPoint});
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(ajc$aroundClosure.linkClosureAndJoinPoint(4112));

        // The current project is also resolved as the service process user.
        IProject sourceProject = ajc$this.m_projectService.getParentProjectForContentItem(serviceProcessUser, new com.elverel.domain.content.datasources.Datasource(datasourceEntity));
        // A datasource with no parent project, or one already in the destination, is left alone.
        // No datasource permission check, name check, timestamp change or notification happens in
        // that case.
        if (sourceProject == null || sourceProject.getId() == destinationProjectId) {
            // no-op
        } else {
            if (!ajc$this.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, authenticatedUser, datasourceEntity)) {
                throw new MoveResourceNoResourcePermissionsException(DatasourceErrorCode.DATASOURCE_MOVE_INSUFFICIENT_PERMISSIONS_ON_DATASOURCE,
                        "User " + authenticatedUser.getUserId() +
                                " does not have 'move' permissions for datasource " + datasourceId);
            }

            // Names must be unique within a project. A datasource with the same name in the
            // destination stops the move before any location change is made.
            com.elverel.domain.content.datasources.entity.Datasource datasourceInTargetProject =
                    (com.elverel.domain.content.datasources.entity.Datasource) ajc$this.m_datasourceDao.findByProjectIdAndName(destinationProjectId, datasourceEntity.getName());

            if (datasourceInTargetProject != null) {
                throw new ResourceWithNameExistsException(DatasourceErrorCode.DATASOURCE_WITH_SAME_NAME_IN_DESTINATION_PROJECT,
                        "Datasource '" + datasourceEntity.getName() +
                                "' already exists in project. '" + destinationProjectId + "'.");
            }

            ContentParams content = new ContentParams(datasourceId, ContentType.DATASOURCE);
            // The container id is passed as the decimal string of the project id: project 42
            // becomes "42".
            ContainerParams container = new ContainerParams("" + destinationProjectId, ContainerType.PROJECT.name());
            ajc$this.m_locationService.moveContentToContainer(authenticatedUser, container, content);

            // The updated time and the notification are set only after the location service has
            // moved the content.
            datasourceEntity.setUpdatedAt(new Date());
            ajc$this.m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.DATASOURCE.name(), datasourceId);
        }
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody296(DatasourceService ajc$this, DatasourceService target, int siteId, int datasourceId, JoinPoint thisJoinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }



    static final void moveDatasource_aroundBody300(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, int destinationProjectId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure299(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(datasourceId), Conversions.intObject(destinationProjectId), thisJoinPoint}), ajc$tjp_88);
    }



    /**
     * Changes the Ask Data indexing setting, then audits the change and notifies observers. The
     * lookup uses the caller's own site id, so only datasources on that site can be reached.
     */
    static final void setAskDataSettings_aroundBody444(DatasourceService service, IAuthenticatedUser authUser,
            int datasourceId, AskDataIndexing askDataIndexing, JoinPoint joinPoint) {
        int siteId = authUser.getSiteId();
        // Loads the datasource through the long running transaction tracker
        JoinPoint lookupJoinPoint = Factory.makeJP(ajc$tjp_131, service, service, Conversions.intObject(siteId),
                Conversions.intObject(datasourceId));
        TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = service;
        closureArgs[1] = service;
        closureArgs[2] = Conversions.intObject(siteId);
        closureArgs[3] = Conversions.intObject(datasourceId);
        closureArgs[4] = lookupJoinPoint;
        // The datasource is fetched with the caller's site id and this datasource id, both boxed
        // into the closure in the same order as the join point arguments.
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) loggerAspect.trackLongRunningTransaction(((AroundClosure) new DatasourceService$AjcClosure443(closureArgs))
                .linkClosureAndJoinPoint(4112));

        // The permission check comes before any change to the entity. A denial throws before
        // setAskDataIndexing runs, so the datasource is left as it was.
        final boolean hasPermission = service.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_NLP_SETTING,
                authUser, datasource);
        if (!hasPermission) {
            String message = "User " + authUser.getUserId()
                    + " is not admin, project leader, nor project owner for datasource: " + datasourceId;
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message);
        }

        // A null askDataIndexing leaves the setting unchanged. The audit entry and the observer
        // notification below are still produced.
        if (askDataIndexing != null) {
            datasource.setAskDataIndexing(askDataIndexing);
        }

        //Audit log and notify metadata observers of change
        IDatasource finalDatasource = service.convertToIDatasource(authUser, datasource, true, false);
        // The audit and the notification both use the datasource as converted after the change, so
        // they record the new setting.
        service.m_auditService.auditUpdateDatasource(authUser.getUserId(), finalDatasource);
        final IDatasourceChangeMetadata datasourceMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
                .setChangeEventType(DatasourceLifeCycleEventType.Update)
                .setDatasource(finalDatasource)
                .setAuthenticatedUser(authUser)
                .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(authUser))
                .build();
        service.notifyObservers(datasourceMetadata);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody442(DatasourceService service,
            DatasourceService target, int siteId, int datasourceId, JoinPoint joinPoint) {
        return target.getBySiteIdAndIdOrFail(siteId, datasourceId);
    }



    // Runs setAskDataSettings inside a transaction.
    static final void setAskDataSettings_aroundBody446(DatasourceService service, IAuthenticatedUser user, int datasourceId,
            AskDataIndexing askDataIndexing, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(datasourceId);
        closureArgs[3] = askDataIndexing;
        closureArgs[4] = joinPoint;
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure445(closureArgs), ajc$tjp_132);
    }



    static final void setDatasourceDescription_aroundBody280(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, String description, JoinPoint thisJoinPoint) {
        // A null description throws NullPointerException here. Trimming first means leading and
        // trailing whitespace never counts toward the limit: with a limit of 10, "  abc  " is
        // measured as "abc".
        description = description.trim();

        final int maxDescLength = ajc$this.m_app.getInt("vizportal.max_description_length");
        // The length check runs before the lookup and the permission check. An over-long
        // description is rejected even for a missing datasource or a caller without rights.
        if (UnicodeUtils.getUnicodeCharacterCount(description) > maxDescLength) {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_DESCRIPTION_GREATER_THAN_MAX_LENGTH, "Description cannot have more than " + maxDescLength + " characters");
        }
        //TODO: parse and detect whether body contains disallowed html/script tags

        int siteId = authenticatedUser.getSiteId();
        // The site id for the lookup comes from the authenticated user, not from the request. The
        // lookup runs through TransactionLoggerAspect.trackLongRunningTransaction with this join
        // point.
        JoinPoint logPoint = Factory.makeJP(ajc$tjp_81, ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(datasourceId));
        DatasourceService$AjcClosure279 ajc$aroundClosure = new DatasourceService$AjcClosure279(new Object[]{ajc$this, ajc$this, Conversions.intObject(siteId), Conversions.intObject(datasourceId), logPoint});
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(ajc$aroundClosure.linkClosureAndJoinPoint(4112));

        if (!ajc$this.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, authenticatedUser, datasource)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authenticatedUser.getUserId() + " is not admin, project leader, nor datasource owner for datasource: " + datasourceId);
        }

        // The description changes only after the permission check passes. The audit and search
        // steps below therefore run only for permitted changes, and they see the new value.
        datasource.setDescription(description);

        ajc$this.m_auditService.auditUpdateDatasource(authenticatedUser.getUserId(), ajc$this.convertToIDatasource(authenticatedUser, datasource, true, false));

        ajc$this.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);

        // The change event carries a fresh conversion of the updated entity and the caller's site
        // luid, which may be an empty string.
        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
                .setChangeEventType(DatasourceLifeCycleEventType.Update)
                .setDatasource(ajc$this.convertToIDatasource(authenticatedUser, datasource, true, false))
                .setAuthenticatedUser(authenticatedUser)
                .setSiteLuid(ajc$this.m_siteService.getSiteLuidOrEmptyStringForUser(authenticatedUser))
                .build();
        ajc$this.notifyObservers(changeMetadata);
    }



    /**
     * Runs the description update inside the AnnotationTransactionAspect around advice for join
     * point ajc$tjp_82. The steps in the body therefore run under that advice together.
     */
    static final void setDatasourceDescription_aroundBody282(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, String description, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure281(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(datasourceId), description, thisJoinPoint}), ajc$tjp_82);
    }



    static final void setDatasourceOwner_aroundBody302(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, int userId, JoinPoint thisJoinPoint) {
        // The builder names only this one datasource and the new owner.
        BaseOwnerChangeAuditEventDataBuilder baseOwnerChangeAuditEventDataBuilder =
                ajc$this.m_datasourceOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder()
                        .withContentIds(Collections.singletonList(datasourceId))
                        .withNewOwnerId(userId);
        AuditHistoryEventWrapper auditHistoryEventWrapper = new AuditHistoryEventWrapper(authenticatedUser, baseOwnerChangeAuditEventDataBuilder, ajc$this.m_datasourceOwnerChangeAuditEventHelpers);
        // The ownership change runs inside audit(), and it receives the same builder the wrapper
        // holds.
        auditHistoryEventWrapper.audit(() -> ajc$this._lambda$setDatasourceOwner$8(authenticatedUser, datasourceId, baseOwnerChangeAuditEventDataBuilder, userId));
    }



    static final void setDatasourceOwner_aroundBody304(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int datasourceId, int userId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure303(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(datasourceId), Conversions.intObject(userId), thisJoinPoint}), ajc$tjp_89);
    }



    static final void transferDatasourcesOwnership_aroundBody306(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId, JoinPoint thisJoinPoint) {
        // Unlike a single-datasource change, this builder holds the old and new owner but no
        // content ids.
        BaseOwnerChangeAuditEventDataBuilder baseOwnerChangeAuditEventDataBuilder =
                ajc$this.m_datasourceOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder()
                        .withOldOwnerId(oldUserId)
                        .withNewOwnerId(newUserId);
        AuditHistoryEventWrapper auditHistoryEventWrapper = new AuditHistoryEventWrapper(authenticatedUser, baseOwnerChangeAuditEventDataBuilder,
                ajc$this.m_datasourceOwnerChangeAuditEventHelpers);
        auditHistoryEventWrapper.audit(() -> ajc$this._lambda$transferDatasourcesOwnership$9(authenticatedUser, oldUserId,
                baseOwnerChangeAuditEventDataBuilder, newUserId));
    }



    static final void transferDatasourcesOwnership_aroundBody308(DatasourceService ajc$this, IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId, JoinPoint thisJoinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new DatasourceService$AjcClosure307(new Object[]{ajc$this, authenticatedUser, Conversions.intObject(oldUserId), Conversions.intObject(newUserId), thisJoinPoint}), ajc$tjp_90);
    }



    static final IDatasource findByProjectIdAndName_aroundBody204(DatasourceService _this, IAuthenticatedUser authenticatedUser, int projectId, String datasourceName, JoinPoint jp) {
        // Only the service process user may search by project and name, and no per-datasource
        // capability check follows.
        if(!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        } else {
            // A missing match gives null, not an exception.
            com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource)_this.m_datasourceDao.findByProjectIdAndName(projectId, datasourceName);
            return datasource == null?null:_this.convertToIDatasource(authenticatedUser, datasource, false, true);
        }
    }



    static final IDatasource findByProjectIdAndName_aroundBody206(DatasourceService _this, IAuthenticatedUser authenticatedUser, int projectId, String datasourceName, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(_this, new DatasourceService$AjcClosure205(new Object[]{_this, authenticatedUser, Conversions.intObject(projectId), datasourceName, jp}), ajc$tjp_59);
    }



    /**
     * Looks the datasource up by LUID and requires the connect capability, not just read access.
     */
    static final IDatasource getConnectableDatasourceByLuid_aroundBody2(final DatasourceService service, final IAuthenticatedUser authUser, final String luid, final JoinPoint thisJoinPoint) {
        return service.getDatasourceByLuidWithCapability(authUser, luid, Cap.connect);
    }

    static final IDatasource getConnectableDatasourceByLuid_aroundBody4(DatasourceService self, IAuthenticatedUser user, String luid, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure3(new Object[] {self, user, luid, joinPoint}), ajc$tjp_144);
    }



    /**
     * Returns true as soon as one published datasource used in any view of the workbook is
     * NLP-permitted for the user. anyMatch stops at the first match. A workbook with no such
     * datasources gives false.
     */
    static final boolean hasNLPPermittedDatasources_aroundBody428(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        final List<com.elverel.domain.content.datasources.entity.Datasource> datasources = service.m_datasourceDao.findPublishedDatasourcesInAnyViewByWorkbookId(workbookId);
        return datasources.stream().anyMatch(d -> service.isNLPPermittedDatasource(user, d.getId()));
    }



    // Runs hasNLPPermittedDatasources through the instrumentation aspect.
    static final boolean hasNLPPermittedDatasources_aroundBody430(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        try {
            InstrumentationAspect instrumentationAspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = service;
            closureArgs[1] = user;
            closureArgs[2] = Conversions.intObject(workbookId);
            closureArgs[3] = joinPoint;
            AroundClosure closure;
            ProceedingJoinPoint proceedingJoinPoint = (closure = new DatasourceService$AjcClosure429(closureArgs))
                    .linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$2;
            if (annotation == null) {
                annotation = DatasourceService.class
                        .getDeclaredMethod("hasNLPPermittedDatasources", IAuthenticatedUser.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$2 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            try {
                result = instrumentationAspect.aroundAnnotatedMethod(proceedingJoinPoint, instrumented);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            // The advice returns the proceeded result as an Object, so it is unboxed back to a
            // boolean here.
            return Conversions.booleanValue(result);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }



    // Runs hasNLPPermittedDatasources inside a transaction.
    static final boolean hasNLPPermittedDatasources_aroundBody432(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(workbookId);
        closureArgs[3] = joinPoint;
        return Conversions.booleanValue(transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure431(closureArgs), ajc$tjp_128));
    }



    /**
     * Lists the workbook's datasources for the user, unpublished ones first and published ones
     * after. Each is paired with a value from a per-user mapping. Only service process users skip
     * the workbook read check.
     */
    static final List getDataSourcesAndAskDataAvailability_aroundBody434(DatasourceService service,
            IAuthenticatedUser user, int workBookContentId, JoinPoint joinPoint) {
        // -1 marks a missing workbook
        if (workBookContentId == -1) {
            // This return comes before the permission check, so a missing workbook gives an empty
            // list rather than an exception.
            return Collections.emptyList();
        }
        if (!user.isServiceProcessUser()) {
            if (!service.m_authorizationService.userHasCapabilityForContent(Integer.valueOf(user.getUserId()), AuthorizableType.WORKBOOK,
                Integer.valueOf(workBookContentId), Cap.read)) {
                // A denied read is reported as WORKBOOK_NOT_FOUND, so the caller cannot tell a
                // hidden workbook from a missing one.
                throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("UserId=%s does not have permission to see WorkbookId=%d.",
                        Integer.valueOf(user.getUserId()), Integer.valueOf(workBookContentId)));
            }
        }
        final Stream<Pair> unpublishedDataSources = service.m_datasourceDao.findUnpublishedDatasourcesByWorkbookId(workBookContentId)
            .stream()
            .map(ds -> service._lambda$getDataSourcesAndAskDataAvailability$22(user, ds));
        final Stream<Pair> publishedDataSources = service.m_datasourceDao.findPublishedDatasourcesByWorkbookId(workBookContentId)
            .stream()
            .map(ds -> service._lambda$getDataSourcesAndAskDataAvailability$23(user, ds));
        // Stream.concat keeps the order: every unpublished entry comes before every published
        // entry.
        return (List) Stream.concat(unpublishedDataSources, publishedDataSources)
            .collect(Collectors.toList());
    }



    // Runs getDataSourcesAndAskDataAvailability through the instrumentation aspect.
    static final List getDataSourcesAndAskDataAvailability_aroundBody436(DatasourceService service,
            IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        try {
            InstrumentationAspect instrumentationAspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = service;
            closureArgs[1] = user;
            closureArgs[2] = Conversions.intObject(workbookId);
            closureArgs[3] = joinPoint;
            AroundClosure closure;
            ProceedingJoinPoint proceedingJoinPoint = (closure = new DatasourceService$AjcClosure435(closureArgs))
                    .linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$3;
            if (annotation == null) {
                annotation = DatasourceService.class
                        .getDeclaredMethod("getDataSourcesAndAskDataAvailability", IAuthenticatedUser.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$3 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            try {
                result = instrumentationAspect.aroundAnnotatedMethod(proceedingJoinPoint, instrumented);
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            return (List) result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }



    // Runs getDataSourcesAndAskDataAvailability inside a transaction.
    static final List getDataSourcesAndAskDataAvailability_aroundBody438(DatasourceService service,
            IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(workbookId);
        closureArgs[3] = joinPoint;
        return (List) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure437(closureArgs), ajc$tjp_129);
    }



    /**
     * The flag is true only when the workbook has exactly one datasource and exactly one is
     * permitted.
     */
    static final Pair getNLPPermittedDatasources_aroundBody422(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        final List<com.elverel.domain.content.datasources.entity.Datasource> rawDatasources = service.m_datasourceDao.findPublishedDatasourcesInAnyViewByWorkbookId(workbookId);
        final List<com.elverel.domain.content.datasources.entity.Datasource> permittedDatasources = new ArrayList<>();

        for (com.elverel.domain.content.datasources.entity.Datasource datasource : rawDatasources) {
            if (service.isNLPPermittedDatasource(user, datasource.getId())) {
                permittedDatasources.add(datasource);
            }
        }

        final List<IDatasource> result = service.convertToIDatasources(user, permittedDatasources, false, true);
        final int totalDataSourceCount = service.m_datasourceDao.findByParentWorkbookId(workbookId).size();
        final Boolean permittedDataSourceIsOne = totalDataSourceCount == 1 && permittedDatasources.size() == 1;

        return Pair.of(result, permittedDataSourceIsOne);
    }

    // Runs getNLPPermittedDatasources through the instrumentation aspect.
    static final Pair getNLPPermittedDatasources_aroundBody424(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        try {
            InstrumentationAspect instrumentationAspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = service;
            closureArgs[1] = user;
            closureArgs[2] = Conversions.intObject(workbookId);
            closureArgs[3] = joinPoint;
            AroundClosure closure;
            // The closure carries the arguments as Objects, which is why workbookId is boxed. The
            // slots are in parameter order, with the join point last.
            ProceedingJoinPoint proceedingJoinPoint = (closure = new DatasourceService$AjcClosure423(closureArgs))
                    .linkStackClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            // The Instrumented annotation is looked up by reflection only on the first call and
            // then kept in a static field. Two threads may both do the lookup at the same time;
            // each stores the annotation of the same method, so the second write is harmless.
            if (annotation == null) {
                // The name and parameter types must match the declared method exactly. If the
                // method is renamed or its parameters change, getDeclaredMethod throws
                // NoSuchMethodException on the first call.
                annotation = DatasourceService.class
                        .getDeclaredMethod("getNLPPermittedDatasources", IAuthenticatedUser.class, int.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$1 = annotation;
            }
            Instrumented instrumented = (Instrumented) annotation;
            Object result;
            try {
                result = instrumentationAspect.aroundAnnotatedMethod(proceedingJoinPoint, instrumented);
                // The closure is unlinked on both the normal and the exception path, so it never
                // stays linked after this call ends; any new exit path must unlink it too.
                closure.unlink();
            } catch (Throwable e) {
                closure.unlink();
                throw e;
            }
            return (Pair) result;
        } catch (Throwable thrown) {
            // getDeclaredMethod and the around advice can throw checked exceptions that this
            // signature does not declare, so every Throwable is passed through rethrow$.
            throw rethrow$(thrown);
        }
    }



    // Runs getNLPPermittedDatasources inside a transaction.
    static final Pair getNLPPermittedDatasources_aroundBody426(DatasourceService service, IAuthenticatedUser user,
            int workbookId, JoinPoint joinPoint) {
        // The transaction advice wraps the instrumented call. It receives the service, a closure
        // holding the boxed arguments, and the static join point for this method.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(workbookId);
        closureArgs[3] = joinPoint;
        return (Pair) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new DatasourceService$AjcClosure425(closureArgs), ajc$tjp_127);
    }



    static final IDatasource getDatasourceByLuid_aroundBody6(DatasourceService service, IAuthenticatedUser user, String luid, JoinPoint joinPoint) {
        return service.getDatasourceByLuidWithCapability(user, luid, Cap.read);
    }

    static final IDatasource getDatasourceByLuid_aroundBody8(DatasourceService self, IAuthenticatedUser user, String luid, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure7(new Object[] {self, user, luid, joinPoint}), ajc$tjp_145);
    }



    static final List<Integer> getDatasourceIdsByLuids_aroundBody10(DatasourceService service, IAuthenticatedUser user, List<String> luids, JoinPoint joinPoint) {
        // A null or empty list is rejected before any lookup, rather than returning an empty
        // result.
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "luids cannot be null or empty");
        }
        List<Integer> datasourceIds = service.m_datasourceDao.findIdsByLuids(user.getSiteId(), LUIDValidator.parseLuids(luids));

        // The check covers all resolved ids at once. One unreadable datasource fails the whole
        // request. Service process users skip the check entirely.
        if (!user.isServiceProcessUser() && !service.m_authorizationService.userHasCapabilityForContents(user.getUserId(),
                                                                                       AuthorizableType.DATASOURCE,
                                                                                       datasourceIds,
                                                                                       Cap.read)) {
            // Denial uses a not-found code, so callers cannot tell a hidden datasource from a
            // missing one.
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                    String.format("User [%s] does not have permission to see datasource with luids [%s].",
                                  user.getUserId(), luids));
        }

        return datasourceIds;
    }

    static final List<Integer> getDatasourceIdsByLuids_aroundBody12(DatasourceService self, IAuthenticatedUser user, List<String> luids, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure11(new Object[] {self, user, luids, joinPoint}), ajc$tjp_146);
    }



    static final List<IDatasource> getDatasourcesForWorkbook_aroundBody28(DatasourceService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        // Reading the workbook is required before its datasources are listed. Individual
        // datasources are not checked here.
        if (!user.isServiceProcessUser() && !service.m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                                       AuthorizableType.WORKBOOK,
                                                                                       workbookId,
                                                                                       Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("User [%s] does not have permission to see workbook with id [%d].",
                                  user.getUserId(), workbookId));
        }

        List<com.elverel.domain.content.datasources.entity.Datasource> entities = service.m_datasourceDao.findByParentWorkbookId(workbookId);

        return service.convertToIDatasources(user, entities, true, true);
    }

    static final List<IDatasource> getDatasourcesForWorkbook_aroundBody30(DatasourceService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDatasource>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure29(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_147);
    }



    static final List<IDatasource> getPublishedDatasourcesByWorkbookId_aroundBody32(DatasourceService service, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        // The same workbook read check as in getDatasourcesForWorkbook applies before published
        // datasources are listed.
        if (!user.isServiceProcessUser()
                && !service.m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                       AuthorizableType.WORKBOOK,
                                                                       workbookId,
                                                                       Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("UserId=%s does not have permission to see WorkbookId=%d.",
                            user.getUserId(), workbookId));
        }

        List<com.elverel.domain.content.datasources.entity.Datasource> entities = service.m_datasourceDao.findPublishedDatasourcesInAnyViewByWorkbookId(workbookId);
        return service.convertToIDatasources(user, entities, false, true);
    }

    static final List<IDatasource> getPublishedDatasourcesByWorkbookId_aroundBody34(DatasourceService self, IAuthenticatedUser user, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDatasource>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure33(new Object[] {self, user, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_148);
    }



    static final List<IDatasource> getPublishedDatasources_aroundBody40(DatasourceService service, IAuthenticatedUser user, int siteId, PagingParams pagingParams, JoinPoint joinPoint) {
        // The site's published datasources, in id order, after startIndex and at most maxItems.
        List<Integer> publishedIds = service.m_datasourceDao.findIdsBySiteId(siteId, pagingParams.startIndex, pagingParams.maxItems);
        if (publishedIds.isEmpty()) {
            return Lists.newArrayList();
        }
        List<com.elverel.domain.content.datasources.entity.Datasource> entities = new ArrayList<>(service.m_datasourceDao.findByIds(publishedIds));
        entities.sort(Comparator.comparing(com.elverel.domain.content.datasources.entity.Datasource::getId));
        return service.convertToIDatasources(user, entities, false, false);
    }

    static final List<IDatasource> getPublishedDatasources_aroundBody42(DatasourceService self, IAuthenticatedUser user, int siteId, PagingParams pagingParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDatasource>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure41(new Object[] {self, user, Conversions.intObject(siteId), pagingParams, joinPoint}), ajc$tjp_149);
    }



    static final void setDatasourceCertification_aroundBody46(DatasourceService service, IAuthenticatedUser authUser, int datasourceId,
                                           Boolean isCertified, String certificationNote, JoinPoint joinPoint) {
        // The note is trimmed before the length check and before the comparison below. Surrounding
        // whitespace therefore never counts toward the limit or as a change. Length is counted in
        // Unicode characters, not UTF-16 units.
        if (StringUtils.isNotEmpty(certificationNote)) {
            certificationNote = certificationNote.trim();
            final int maxLength = service.m_app.getInt("vizportal.max_description_length");

            if (UnicodeUtils.getUnicodeCharacterCount(certificationNote) > maxLength) {
                throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_CERTIFICATION_NOTE_GREATER_THAN_MAX_LENGTH,
                        "Certification note cannot have more than " + maxLength + " characters");
            }
        }

        int siteId = authUser.getSiteId();
        // The entity must be loaded before the permission check, because the helper decides from
        // the datasource itself.
        final com.elverel.domain.content.datasources.entity.Datasource entity = service.getBySiteIdAndIdOrFail(siteId, datasourceId);

        if (!service.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_CERTIFICATION, authUser, entity)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getUserId() + " is not admin, project leader, nor project owner for datasource: " + datasourceId);
        }

        // isCertifiedAfterUpdate, on the next unnumbered line, assumes a reported change means the
        // flag flips. It takes the current value, with null counted as false, and XORs it with
        // this flag. For example, current null and changed gives false ^ true = true; current true
        // and unchanged stays true.
        boolean isCertifiedHasChanged = service.propertyChanged(entity.isCertified(), isCertified);
        boolean certificationNoteHasChanged = service.propertyChanged(entity.getCertificationNote(), certificationNote);

        // Nothing to do if the input for the certification props are the same as the current values.
        if (!(isCertifiedHasChanged || certificationNoteHasChanged)) {
            // Returning here also skips the certifier update, audit, search reindex and observer
            // notification. A no-op request leaves no trace.
            return;
        }

        // Calculate the values describing the new certification state if the updates are applied.
        boolean isCertifiedAfterUpdate = BooleanUtils.isTrue(entity.isCertified()) ^ isCertifiedHasChanged;
        String certificationNoteAfterUpdate = certificationNoteHasChanged ? certificationNote : entity.getCertificationNote();

        // Cannot certify a content item without a certification note; a blank note counts as no note.
        boolean isCertifyingWithoutNote = isCertifiedAfterUpdate && StringUtils.isBlank(certificationNoteAfterUpdate);
        // The rule is checked against the after-update state, not the raw inputs. So clearing or
        // blanking the note on a datasource that stays certified is rejected too.
        if (isCertifyingWithoutNote) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "Certification note must not be empty.");
        }

        // Save the new certification state into the target entity.
        if (isCertifiedHasChanged) {
            entity.setCertified(isCertified);
        }
        if (certificationNoteHasChanged) {
            entity.setCertificationNote(certificationNote);
        }

        IUser user = authUser.getUser();

        // The certifier is reset to the calling user whenever the result is certified. That
        // includes edits that change only the note on an already certified datasource.
        if (isCertifiedAfterUpdate) {
            entity.setCertifierUserId(user.getId());
            entity.setCertifierDetailsParsed(new CertifierDetails(user.getSystemUser().getFriendlyName()));
        } else {
            entity.setCertifierUserId(null);
            entity.setCertifierDetailsParsed(null);
        }

        // This conversion runs after the entity is changed, so the audit record and observers see
        // the new certification state.
        IDatasource datasource = service.convertToIDatasource(authUser, entity, true, false);

        service.m_auditService.auditUpdateDatasource(user.getId(),
                service.convertToIDatasource(authUser, entity, true, false));

        // Reindexing is scheduled by id, so search picks up the new certification state.
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);

        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
                .setChangeEventType(DatasourceLifeCycleEventType.Update)
                .setDatasource(datasource)
                .setAuthenticatedUser(authUser)
                .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(authUser))
                .build();

        // Observers are notified last, after the entity, audit and index updates.
        service.notifyObservers(changeMetadata);
    }

    static final void setDatasourceCertification_aroundBody48(DatasourceService self, IAuthenticatedUser authUser, int datasourceId, Boolean isCertified, String certificationNote, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure47(new Object[] {self, authUser, Conversions.intObject(datasourceId), isCertified, certificationNote, joinPoint}), ajc$tjp_150);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityByRepositoryUrl_aroundBody54(DatasourceService service, final String datasourceUrl, final int siteId, JoinPoint joinPoint) {
        final com.elverel.domain.content.datasources.entity.Datasource datasource = service.m_datasourceDao.findByRepositoryUrl(datasourceUrl, siteId);
        return datasource;
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityByRepositoryUrl_aroundBody56(DatasourceService self, String datasourceUrl, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (com.elverel.domain.content.datasources.entity.Datasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure55(new Object[] {self, datasourceUrl, Conversions.intObject(siteId), joinPoint}), ajc$tjp_151);
    }



    static final void recordDownloadDatasource_aroundBody58(DatasourceService service, final IAuthenticatedUser user, final com.elverel.domain.content.datasources.entity.Datasource entity, JoinPoint joinPoint) {
        // Failures are logged and then rethrown.
        try {
            // The rethrow below needs no throws clause because the try body throws only unchecked
            // exceptions. The log line keeps only the exception's toString, without the stack
            // trace.
            service.m_auditService.auditDownloadDatasource(user.getUserId(), service.convertToIDatasource(user, entity, true, false));
        } catch (Exception e) {
            service.LOGGER.error("recordDownloadDatasource failed with " + e.toString());
            throw e;
        }
    }

    static final void recordDownloadDatasource_aroundBody60(DatasourceService self, IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource entity, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure59(new Object[] {self, user, entity, joinPoint}), ajc$tjp_152);
    }



    @SneakyThrows
    static final Pair<File, Optional<ExtractStorageItemSet>> getDatasourceFileForDataserver_aroundBody68(DatasourceService service, IAuthenticatedUser user, String datasourceUrl, int viewerId, JoinPoint joinPoint) {
        // Only a service process user may call this.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        // The datasource URL is looked up within the caller's own site.
        int siteId = user.getSiteId();

        // Get the datasource entity
        Pair<com.elverel.domain.content.datasources.entity.Datasource, Optional<ExtractStorageItemSet>> entityAndExtracts = service.getEntityAndAssociatedExtracts(datasourceUrl, siteId);
        com.elverel.domain.content.datasources.entity.Datasource entity = entityAndExtracts.getLeft();

        File datasourceFile = service.m_datasourceFileStoringHandler.getPublishedResourceFile(user, entity, false);

        if (datasourceFile == null) {
            // Not found, throw exception
            throw new NotFoundException(DatasourceErrorCode.DATASOURCE_REPOSITORY_FILE_NOT_FOUND, "The repository file for datasource with url "
                    + entity.getRepositoryUrl() + " could not be found.");
        }

        // The access audit comes after the file check, so a missing file leaves no audit entry and
        // sends no observer notice. The entry is recorded against viewerId, not the service user.
        service.m_auditService.auditAccessDatasource(viewerId, service.convertToIDatasource(user, entity, true, false));

        // Notify observers
        final IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
            .setChangeEventType(DatasourceLifeCycleEventType.DataserverLoad)
            .setDatasource(service.convertToIDatasource(user,  entity, true, false))
            .setAuthenticatedUser(user)
            .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(user))
            .build();
        // Observers are notified only after the audit succeeds. An exception from the audit means
        // they are never notified.
        service.notifyObservers(changeMetadata);

        return Pair.of(datasourceFile, entityAndExtracts.getRight());
    }

    static final Pair<File, Optional<ExtractStorageItemSet>> getDatasourceFileForDataserver_aroundBody70(DatasourceService self, IAuthenticatedUser user, String datasourceUrl, int viewerId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Pair<File, Optional<ExtractStorageItemSet>>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure69(new Object[] {self, user, datasourceUrl, Conversions.intObject(viewerId), joinPoint}), ajc$tjp_153);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getByIdOrFail_aroundBody74(DatasourceService service, int id, JoinPoint joinPoint) {
        com.elverel.domain.content.datasources.entity.Datasource datasource = service.m_datasourceDao.findById(id);
        service.verifyDatasourceFound(datasource, id);
        return datasource;
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getByIdOrFail_aroundBody76(DatasourceService self, int id, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (com.elverel.domain.content.datasources.entity.Datasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure75(new Object[] {self, Conversions.intObject(id), joinPoint}), ajc$tjp_154);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody78(DatasourceService service, int siteId, int id, JoinPoint joinPoint) {
        com.elverel.domain.content.datasources.entity.Datasource datasource = service.m_datasourceDao.findBySiteIdAndId(siteId, id);
        service.verifyDatasourceFound(datasource, id);
        return datasource;
    }

    static final com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail_aroundBody80(DatasourceService self, int siteId, int id, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (com.elverel.domain.content.datasources.entity.Datasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure79(new Object[] {self, Conversions.intObject(siteId), Conversions.intObject(id), joinPoint}), ajc$tjp_155);
    }



    static final List<IDataConnection> getDataConnectionsForDatasource_aroundBody82(DatasourceService service, final IAuthenticatedUser caller, final int datasourceId, JoinPoint joinPoint) {

        // Service process users skip the capability check. Every other caller needs Cap.read on
        // the datasource.
        if (!caller.isServiceProcessUser()) {
            if (!service.m_authorizationService.userHasCapabilityForContent(caller.getUserId(), AuthorizableType.DATASOURCE, datasourceId, Cap.read)) {
                throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format(
                        "User [%s] does not have permission to see datasource with id [%s].", caller.getUserId(), datasourceId));
            }
        }

        List<DataConnection> connections = service.m_dataConnectionDao.findByDatasourceId(datasourceId);

        // An empty or null connection list is reported with DATASOURCE_NOT_FOUND, the same code
        // used when read permission is missing.
        if (connections == null || connections.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + datasourceId + " could not be found.");
        }

        List<IDataConnection> dataConnections = new ArrayList<IDataConnection>();
        for (final DataConnection connection : connections) {
            dataConnections.add(new com.elverel.domain.content.dataconnections.DataConnection(connection));
        }
        return dataConnections;
    }

    static final List<IDataConnection> getDataConnectionsForDatasource_aroundBody84(DatasourceService self, IAuthenticatedUser caller, int datasourceId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDataConnection>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure83(new Object[] {self, caller, Conversions.intObject(datasourceId), joinPoint}), ajc$tjp_156);
    }



    static final IDataConnection getDataConnectionForDatasource_aroundBody86(DatasourceService service, final IAuthenticatedUser caller, final int datasourceId, final String connectionLuid, JoinPoint joinPoint) {
        // Unlike the list lookup above, every caller needs Cap.read here, including service
        // process users.
        if (!service.m_authorizationService.userHasCapabilityForContent(caller.getUserId(), AuthorizableType.DATASOURCE, datasourceId, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format(
                    "User [%s] does not have permission to see datasource with id [%s].", caller.getUserId(), datasourceId));
        }

        DataConnection connection = service.m_dataConnectionDao.findByDatasourceIdAndConnectionLuid(datasourceId, connectionLuid);

        // An unknown connection LUID, or one that belongs to another datasource, gives
        // DATA_CONNECTION_NOT_FOUND.
        if (connection == null) {
            throw new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND, "Connection Luid " + connectionLuid
                    + " could not be found for datasource id" + datasourceId + ".");
        }
        return new com.elverel.domain.content.dataconnections.DataConnection(connection);
    }

    static final IDataConnection getDataConnectionForDatasource_aroundBody88(DatasourceService self, IAuthenticatedUser caller, int datasourceId, String connectionLuid, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDataConnection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure87(new Object[] {self, caller, Conversions.intObject(datasourceId), connectionLuid, joinPoint}), ajc$tjp_157);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody90(DatasourceService service, Integer datasourceId, JoinPoint joinPoint) {
		com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = service.m_datasourceDao.findById(datasourceId);
		return datasourceEntity;
	}

    static final com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById_aroundBody92(DatasourceService self, Integer datasourceId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (com.elverel.domain.content.datasources.entity.Datasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure91(new Object[] {self, datasourceId, joinPoint}), ajc$tjp_158);
    }



    static final IDatasource obtainLockAndUpdateDatasource_aroundBody94(DatasourceService service, final IAuthenticatedUser caller, final IDatasource datasource, JoinPoint joinPoint) {
        if (caller.isServiceProcessUser()) {
            // Locks the row with PESSIMISTIC_WRITE, so a concurrent update of the same datasource
            // waits until this transaction ends. A null result means no row has that id.
            com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = service.m_datasourceDao.findById(datasource.getId(), LockModeType.PESSIMISTIC_WRITE);

            if (datasourceEntity == null) {
                throw new NotFoundException();
            }

            // The incoming datasource's structural object must be the datasource entity type, or
            // this cast throws ClassCastException.
            com.elverel.domain.content.datasources.entity.Datasource oldDatasourceEntity = (com.elverel.domain.content.datasources.entity.Datasource) datasource.getStructuralObject();

            // Keep the embedded and asset key flag from DB
            oldDatasourceEntity.setEmbeddedAndAssetKey(datasourceEntity.getEmbeddedAndAssetKey());

            // A JPA OptimisticLockException from merge is rethrown as Spring's
            // JpaOptimisticLockingFailureException, so callers only ever see the Spring type.
            try {
                // merge returns the managed instance, which replaces the local reference so the
                // conversion below reads that instance.
                datasourceEntity = service.m_datasourceDao.merge(oldDatasourceEntity);
            } catch (OptimisticLockException exc) {
                // convert back to Spring's exception
                throw new JpaOptimisticLockingFailureException(exc);
            }

            return service.convertToIDatasource(caller, datasourceEntity, true, false);
        } else {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can update a datasource after" + " extract");
        }
    }

    static final IDatasource obtainLockAndUpdateDatasource_aroundBody96(DatasourceService self, IAuthenticatedUser caller, IDatasource datasource, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure95(new Object[] {self, caller, datasource, joinPoint}), ajc$tjp_159);
    }



    static final void updateWorkbookDatasourceRefreshTimestamps_aroundBody98(DatasourceService service, final IAuthenticatedUser serviceProcessUser, final Integer workbookId,
            final ExtractRefreshType refreshType, final Date refreshTimestamp, JoinPoint joinPoint) {

        // Only a service process user may call this.
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        // If the workbook has no datasources, the loop does nothing and no error is raised.
        Collection<com.elverel.domain.content.datasources.entity.Datasource> datasourceEntities = service.m_datasourceDao.findByParentWorkbookId(workbookId);

        // A full refresh sets only the refreshed-at time. Any other refresh type sets only the
        // incremented-at time, and only on datasources with incrementable extracts. For example,
        // an incremental refresh of a datasource without incrementable extracts changes nothing.
        for (com.elverel.domain.content.datasources.entity.Datasource ds : datasourceEntities) {
            // Only datasources with refreshable extracts are updated
            if (ds.getRefreshableExtracts()) {
                if (refreshType == ExtractRefreshType.FullRefresh) {
                    ds.setExtractsRefreshedAt(refreshTimestamp);
                } else if (ds.getIncrementableExtracts()) {
                    ds.setExtractsIncrementedAt(refreshTimestamp);
                } else {
                    // Not a full refresh and no incrementable extracts: nothing to update.
                    continue;
                }

                // Runs only when a timestamp was set; skipped datasources are never written.
                service.m_datasourceDao.persist(ds);
            }
        }
    }

    static final void updateWorkbookDatasourceRefreshTimestamps_aroundBody100(DatasourceService self, IAuthenticatedUser serviceProcessUser, Integer workbookId, ExtractRefreshType refreshType, Date refreshTimestamp, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure99(new Object[] {self, serviceProcessUser, workbookId, refreshType, refreshTimestamp, joinPoint}), ajc$tjp_160);
    }



    static final Collection<IDatasource> getDatasourcesForIds_aroundBody102(DatasourceService service, final IAuthenticatedUser caller, final Collection<Integer> datasourceIds, JoinPoint joinPoint) {
        // A null id collection is rejected before the permission check. An empty one is accepted
        // and yields an empty result.
        if (datasourceIds == null) {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_DATASOURCE_IDS);
        }

        if (!service.m_authorizationService.isAuthenticatedServiceProcessUser(caller)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + caller.getUserId()
                    + " is not a service process user.");
        }

        List<com.elverel.domain.content.datasources.entity.Datasource> datasourceEntities = new ArrayList<com.elverel.domain.content.datasources.entity.Datasource>();

        // The DAO is not queried when there are no ids.
        if (!datasourceIds.isEmpty()) {
            datasourceEntities = service.m_datasourceDao.findByIds(datasourceIds);
        }

        Collection<IDatasource> datasources = service.convertToIDatasources(caller, datasourceEntities, false, true);

        return datasources;
    }



    // Runs getDatasourcesForIds inside the transaction aspect
    static final Collection getDatasourcesForIds_aroundBody104(DatasourceService service, IAuthenticatedUser caller,
                                                               Collection datasourceIds, JoinPoint point)
    {
        // Each wrapper below follows the same pattern. The parameters are packed into an Object
        // array whose positions must match what the paired closure reads back. The call then runs
        // through the transaction aspect with this method's own join point descriptor.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[4];
        args[0] = service;
        args[1] = caller;
        args[2] = datasourceIds;
        args[3] = point;
        return (Collection) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
            new DatasourceService$AjcClosure103(args), ajc$tjp_31);
    }



    static final Map<String, PermissionData> getPermissionDataByLuids_aroundBody260(DatasourceService service, final IAuthenticatedUser authUser,
        ContentType contentType, final List<UUID> contentLuids,
        final PermissionDataParams optionalParams, JoinPoint joinPoint) {

        // noop while feature flag is disabled
        if (!service.m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }

        if (!authUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user may access permission sets");
        }

        // The content type is checked only after the caller passes the service process check, so a
        // non-service caller gets a permission error rather than a parameter error.
        if (contentType != ContentType.DATASOURCE) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                String.format("%s only supports fetching permission data for %s", DatasourceService.class,
                    ContentType.DATASOURCE));
        }

        // Lookup is limited to the caller's site, so luids from other sites do not contribute
        // entries.
        final List<Datasource> datasources =
            service.m_datasourceDao.findByLuids(authUser.getSiteId(), contentLuids);

        return service.m_datasourcePermissionsHelper.getPermissionDataMappedByLuids(authUser, datasources, optionalParams);
    }

    static final Map<String, PermissionData> getPermissionDataByLuids_aroundBody262(DatasourceService self, IAuthenticatedUser authUser, ContentType contentType, List<UUID> contentLuids, PermissionDataParams optionalParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Map<String, PermissionData>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure261(new Object[] {self, authUser, contentType, contentLuids, optionalParams, joinPoint}), ajc$tjp_161);
    }



    static final void addDatasourceTags_aroundBody268(DatasourceService service, IAuthenticatedUser user, int datasourceId, Set tags, JoinPoint joinPoint) {
        // Loading by site and ID ties the datasource to the caller's site before the permission
        // check sees it.
        Datasource datasource = service.getBySiteIdAndIdOrFail(user.getSiteId(), datasourceId);

        if (!service.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, datasource)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User does not have enough permissions to add tags on the datasource.");
        }

        service.m_tagService.addTagsForContent(user, datasourceId, tags, ContentType.DATASOURCE);
        // Reindexing is scheduled only after the tags are added; an exception from the tag service
        // skips it.
        service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE,
                datasourceId);
    }

    static final void addDatasourceTags_aroundBody270(DatasourceService self, IAuthenticatedUser user, int datasourceId, Set tags, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure269(new Object[] {self, user, Conversions.intObject(datasourceId), tags, joinPoint}), ajc$tjp_162);
    }



    static final void removeDatasourceTags_aroundBody274(DatasourceService service, IAuthenticatedUser user, int datasourceId, Set<String> tags, JoinPoint joinPoint) {
        Datasource datasource = service.getBySiteIdAndIdOrFail(user.getSiteId(), datasourceId);

        if (!service.m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, datasource)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + " does not have the remove tag permissions for datasource " +
                datasourceId);
        }

        service.m_tagService.removeTagsForContent(user, datasourceId, tags, ContentType.DATASOURCE);
    }

    static final void removeDatasourceTags_aroundBody276(DatasourceService self, IAuthenticatedUser user, int datasourceId, Set<String> tags, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure275(new Object[] {self, user, Conversions.intObject(datasourceId), tags, joinPoint}), ajc$tjp_163);
    }



    static final int getDatasourcesInProjectsCount_aroundBody316(DatasourceService service, IAuthenticatedUser user, List<Integer> projectIds, JoinPoint joinPoint) {
        // Only system administrators may count across projects. No per-project read check is made.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Calling user does not have permissions for this method.");
        }
        return service.m_datasourceDao.getCountByProjects(projectIds);
    }

    static final int getDatasourcesInProjectsCount_aroundBody318(DatasourceService self, IAuthenticatedUser user, List<Integer> projectIds, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure317(new Object[] {self, user, projectIds, joinPoint}), ajc$tjp_164));
    }



    static final void deleteEmbeddedDatasources_aroundBody320(DatasourceService service, final IAuthenticatedUser serviceProcessUser, final int workbookId, JoinPoint joinPoint) {
        // Only service process users may delete a workbook's embedded datasources, whatever the
        // workbook's permissions.
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "Only a service process user can delete datasources embedded in a workbook");
        }
        service.m_datasourceDao.deleteByParentWorkbookId(workbookId);
    }

    static final void deleteEmbeddedDatasources_aroundBody322(DatasourceService self, IAuthenticatedUser serviceProcessUser, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure321(new Object[] {self, serviceProcessUser, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_165);
    }



    static final void setDatasourceName_aroundBody334(DatasourceService service, final IAuthenticatedUser user, final int datasourceId, String name, JoinPoint joinPoint) {
        // The length limit is checked before trimming, so surrounding whitespace counts toward the
        // 255 characters.
        ContentHelper.checkNameLength(name, 255, DatasourceErrorCode.DATASOURCE_NAME_TOO_LONG);
        name = name.trim();

        // Renaming needs write access on this datasource and a site role that allows adding
        // datasources. Both are checked before the lookup, so a caller without them gets
        // permission denied even for an id that does not exist.
        if (service.m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.DATASOURCE,
            Integer.valueOf(datasourceId), Cap.write)
            && service.m_authorizationService.userSiteRoleAllowsCapability(user, Cap.add_new_datasource)) {

            final com.elverel.domain.content.datasources.entity.Datasource datasource =
                service.m_datasourceDao.findBySiteIdAndId(user.getSiteId(), datasourceId);
            if (null == datasource) {
                throw new DatasourceNotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                    "Datasource " + datasourceId + " could not be found.");
            }
            // A datasource with a parent workbook is embedded and is renamed only through its
            // workbook.
            if (datasource.getParentWorkbookId() != null) {
                throw new DatasourceException(DatasourceErrorCode.OPERATION_NOT_ALLOWED_ON_EMBEDDED_DATASOURCE,
                    "Cannot set name on embedded datasource");
            }

            final String existingName = datasource.getName();
            // The comparison runs on the trimmed name, so "Sales " over "Sales" is a no-op. No
            // audit, favorites, search or observer update happens then.
            if (existingName.equals(name)) {
                return;
            }

            // With personal spaces the location service decides whether the name is unique
            if (service.m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
                if (!service.m_locationService.isContentNameUnique(user, new ContentParams(datasourceId, datasource.getContentType()),
                    name)) {
                    throw new AlreadyExistsException(DatasourceErrorCode.DATASOURCE_NAME_ALREADY_EXISTS, "Datasource " + name
                        + " already exists");
                }

            } else if (!service.isDatasourceNameUniqueInExistingProject(user, new com.elverel.domain.content.datasources.Datasource(datasource), name)) {
                return;
            }

            // The old name was captured in existingName before this, so the audit entry can record
            // the rename from old to new.
            datasource.setName(name);

            // This re-reads the feature flag and does not reuse the earlier result. It must match
            // the earlier branch so that only the location service that judged uniqueness is told
            // of the change.
            if (service.m_featureActivationService.isFeatureActive("PersonalSpace", user.getSiteId())) {
                ContentParams contentParams = new ContentParams(datasourceId, ContentType.DATASOURCE);
                service.m_locationService.notifyOfNameChange(user, contentParams, name);
            }
            service.m_auditService.auditRenameDatasource(user.getUserId(), new com.elverel.domain.content.datasources.Datasource(datasource), existingName);
            // Favorites store their own copy of the name and would show the old one without this.
            service.m_favoritesService.setNameByTypeAndUseableId(user, ContentType.DATASOURCE, datasourceId, name);

            // Update any search index entries associated with this datasource
            service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, datasourceId);

            // The change time comes from the entity's updatedAt, which this method never sets
            // itself.
            IDatasourceChangeMetadata changeMetadata =
                new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder().setChangeEventType(DatasourceLifeCycleEventType.Update)
                    .setDatasource(new com.elverel.domain.content.datasources.Datasource(datasource))
                    .setAuthenticatedUser(user)
                    .setSiteLuid(service.m_siteService.getSiteLuidOrEmptyStringForUser(user))
                    .setDatasourceChangedAt(datasource.getUpdatedAt())
                    .build();

            service.notifyObservers(changeMetadata);
        } else {
            throw new PermissionDeniedException(DatasourceErrorCode.DATASOURCE_SET_NAME_INSUFFICIENT_PERMISSIONS, "User "
                + user.getName() + " does not have permission to rename datasource " + datasourceId);
        }
    }

    static final void setDatasourceName_aroundBody336(DatasourceService self, IAuthenticatedUser user, int datasourceId, String name, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure335(new Object[] {self, user, Conversions.intObject(datasourceId), name, joinPoint}), ajc$tjp_166);
    }



    static final List<ProxyAndPublishedDatasource> getPublishedExtracts_aroundBody338(DatasourceService service, final IAuthenticatedUser authenticatedUser, final int workbookId, JoinPoint joinPoint) {
        // check whether workbook is visible by user first
        if (!authenticatedUser.isServiceProcessUser()
            && !service.m_authorizationService.userHasCapabilityForContent(authenticatedUser, AuthorizableType.WORKBOOK,
                Integer.valueOf(workbookId), Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND, String.format(
                "UserId=%s does not have permission to see WorkbookId=%d.", authenticatedUser.getUserId(), workbookId));
        }
        List<ProxyAndPublishedDatasource> ret = new ArrayList<>();
        for (final IDatasourceDao.ProxyAndPublishedDatasource proxyAndPublishedDsEntity : service.m_datasourceDao.findPublishedExtractsByWorkbookId(
            authenticatedUser.getSiteId(), workbookId)) {
            // Each entry is converted in the context of the calling user.
            ret.add(service.proxyAndPublishedDatasourceFromEntity(authenticatedUser, proxyAndPublishedDsEntity));
        }
        return ret;
    }

    static final List<ProxyAndPublishedDatasource> getPublishedExtracts_aroundBody340(DatasourceService self, IAuthenticatedUser authenticatedUser, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<ProxyAndPublishedDatasource>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure339(new Object[] {self, authenticatedUser, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_167);
    }



    static final void updateDatasourceWithExtractParams_aroundBody352(DatasourceService service, final IAuthenticatedUser authenticatedUser, final Integer datasourceId,
        final ExtractParams extractParams, JoinPoint joinPoint) {
        // Only service process users may write extract metadata.
        if (!authenticatedUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }

        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = service.getDatasourceEntityById(datasourceId);

        // Every extract field is overwritten from extractParams unconditionally, so the params
        // must carry the full current state and not just the changes.
        datasourceEntity.setSize(extractParams.getSize());
        datasourceEntity.setDocumentVersion(extractParams.getDocumentVersion());
        datasourceEntity.setExtractsRefreshedAt(extractParams.getExtractsRefreshedAt());
        datasourceEntity.setExtractsIncrementedAt(extractParams.getExtractsIncrementedAt());
        datasourceEntity.setUpdatedAt(extractParams.getUpdatedAt());
        datasourceEntity.setRepositoryDataId(extractParams.getRepositoryDataId());
        datasourceEntity.setDataId(extractParams.getDataId());
        datasourceEntity.setReducedDataId(extractParams.getReducedDataId());
        datasourceEntity.setRepositoryExtractDataId(extractParams.getRepositoryExtractDataId());
        datasourceEntity.setRepositoryUrl(extractParams.getRepositoryUrl());
        datasourceEntity.setExtractEncryptionState(extractParams.getExtractEncryptionState());
        datasourceEntity.setRefreshableExtracts(extractParams.getRefreshableExtracts());
        datasourceEntity.setIncrementableExtracts(extractParams.getIncrementableExtracts());
        datasourceEntity.setExtractCreationPending(extractParams.getExtractCreationPending());
        // The data-engine flag is taken from hasEncryptableExtracts, not from a same-named getter.
        datasourceEntity.setDataEngineExtracts(extractParams.hasEncryptableExtracts());
        datasourceEntity.setExtractStorageFormat(extractParams.getExtractStorageFormat());

        // Connections are changed only when the params ask for it. Otherwise they keep their
        // previous values.
        if (extractParams.shouldUpdateDataConnection()) {
            // update data connections associated with this datasource
            final List<DataConnection> dataSourceConnections = service.m_dataConnectionDao.findByDatasourceId(datasourceId);
            dataSourceConnections.forEach(dataConnection -> service._lambda$updateDatasourceWithExtractParams$13(extractParams, dataConnection));
        }

        // The TDS luid and separated data id keep their stored values unless this flag is set.
        if (extractParams.getShouldUpdateSeparatedDataIds()) {
            datasourceEntity.setTdsLuid(extractParams.getTdsLuid());
            datasourceEntity.setSeparatedDataId(extractParams.getSeparatedDataId());
        }

        // Persisting comes before the size-change notification, so observers see the stored
        // values.
        service.m_datasourceDao.persist(datasourceEntity);

        // Notify observers of the changed datasource
        service.notifyDatasourceSizeChange(datasourceEntity);
    }

    static final void updateDatasourceWithExtractParams_aroundBody354(DatasourceService self, IAuthenticatedUser authenticatedUser, Integer datasourceId, ExtractParams extractParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure353(new Object[] {self, authenticatedUser, datasourceId, extractParams, joinPoint}), ajc$tjp_168);
    }



    static final Map<String, Integer> getExtractEncryptionStats_aroundBody364(DatasourceService service, int siteId, JoinPoint joinPoint) {
        // This is a read-only transaction, and exceptions do not mark it for rollback.
        return service.m_datasourceDao.getExtractEncryptionStats(siteId);
    }

    static final Map<String, Integer> getExtractEncryptionStats_aroundBody366(DatasourceService self, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Map<String, Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure365(new Object[] {self, Conversions.intObject(siteId), joinPoint}), ajc$tjp_169);
    }



    static final ExtractEncryptionState getExtractEncryptionState_aroundBody368(DatasourceService service, IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a service process user can be used to retrieve the extract encryption state");
        }
        return service.m_datasourceDao.getExtractEncryptionState(datasourceId);
    }

    static final ExtractEncryptionState getExtractEncryptionState_aroundBody370(DatasourceService self, IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (ExtractEncryptionState) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure369(new Object[] {self, user, Conversions.intObject(datasourceId), joinPoint}), ajc$tjp_170);
    }



    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody372(DatasourceService service, int siteId, JoinPoint joinPoint) {
        // MANDATORY propagation means the caller must already be in a transaction; otherwise
        // Spring throws IllegalTransactionStateException.
        return service.m_datasourceDao.setPendingExtractEncryptionStateForEnforcedEncryption(siteId).size();
    }

    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody374(DatasourceService self, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure373(new Object[] {self, Conversions.intObject(siteId), joinPoint}), ajc$tjp_171));
    }



    static final int setPendingExtractEncryptionStateForDisabledEncryption_aroundBody376(DatasourceService service, int siteId, JoinPoint joinPoint) {
        // This requires an existing transaction, like the method above.
        return service.m_datasourceDao.setPendingExtractEncryptionStateForDisabledEncryption(siteId).size();
    }

    static final int setPendingExtractEncryptionStateForDisabledEncryption_aroundBody378(DatasourceService self, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure377(new Object[] {self, Conversions.intObject(siteId), joinPoint}), ajc$tjp_172));
    }



    static final List<Integer> setPendingRekeyEncryptionStateForEncryptedDsExtracts_aroundBody380(DatasourceService service, final int siteId, JoinPoint joinPoint) {
        // Only extracts currently ENCRYPTED are moved to PENDING_REKEY; the ids of the affected
        // datasources are returned.
        return service.m_datasourceDao.setPendingRekeyEncryptionStateForEncryptedDsExtracts(siteId);
    }

    static final List<Integer> setPendingRekeyEncryptionStateForEncryptedDsExtracts_aroundBody382(DatasourceService self, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<Integer>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure381(new Object[] {self, Conversions.intObject(siteId), joinPoint}), ajc$tjp_173);
    }



    static final int unsetPendingExtractEncryptionStateOnSite_aroundBody384(DatasourceService service, int siteId, ExtractEncryptionState newExtractEncryptionState, JoinPoint joinPoint) {
        // This requires an existing transaction. It clears the pending state on the whole site,
        // setting each datasource to newExtractEncryptionState.
        return service.m_datasourceDao.unsetPendingExtractEncryptionStateOnSite(siteId, newExtractEncryptionState).size();
    }

    static final int unsetPendingExtractEncryptionStateOnSite_aroundBody386(DatasourceService self, int siteId, ExtractEncryptionState newExtractEncryptionState, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure385(new Object[] {self, Conversions.intObject(siteId), newExtractEncryptionState, joinPoint}), ajc$tjp_174));
    }



    static final boolean unsetPendingExtractEncryptionStateForDatasource_aroundBody388(DatasourceService service, int dsId, ExtractEncryptionState newExtractEncryptionState, JoinPoint joinPoint) {
        // This requires an existing transaction. The boolean reports the DAO's result for this
        // single datasource.
        return service.m_datasourceDao.unsetPendingExtractEncryptionStateForDatasource(dsId, newExtractEncryptionState);
    }

    static final boolean unsetPendingExtractEncryptionStateForDatasource_aroundBody390(DatasourceService self, int dsId, ExtractEncryptionState newExtractEncryptionState, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure389(new Object[] {self, Conversions.intObject(dsId), newExtractEncryptionState, joinPoint}), ajc$tjp_175));
    }



    static final List<IDatasource> findSubsetOfDatasourcesWithPendingEncryptionState_aroundBody392(DatasourceService service, final int batchSize, final int lastDsIdSeenBeforeBatch, final List<Integer> dsIdsFoundInEpmWithCorrectEncryptionState, JoinPoint joinPoint) {
        // batchSize and lastDsIdSeenBeforeBatch page through pending datasources. Ids found in
        // dsIdsFoundInEpmWithCorrectEncryptionState are passed along with them.
        return service.convertToIDatasources(service.m_authorizationService.getAuthenticatedServiceProcessUser(),
                service.m_datasourceDao.findSubsetOfDatasourcesWithPendingEncryptionState(batchSize, lastDsIdSeenBeforeBatch, dsIdsFoundInEpmWithCorrectEncryptionState), false, false);
    }

    static final List<IDatasource> findSubsetOfDatasourcesWithPendingEncryptionState_aroundBody394(DatasourceService self, int batchSize, int lastDsIdSeenBeforeBatch, List<Integer> dsIdsFoundInEpmWithCorrectEncryptionState, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDatasource>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure393(new Object[] {self, Conversions.intObject(batchSize), Conversions.intObject(lastDsIdSeenBeforeBatch), dsIdsFoundInEpmWithCorrectEncryptionState, joinPoint}), ajc$tjp_176);
    }



    static final void saveRepoExtractId_aroundBody398(DatasourceService service, Integer datasourceId, String updatedSosId, String revision, Long size, JoinPoint joinPoint) {
        com.elverel.domain.content.datasources.entity.Datasource ds = service.getDatasourceEntityById(datasourceId);

        // A repository extract id or a reduced data id marks the extract as reduced
        boolean reducedExtract = (ds.getRepositoryExtractDataId() != null) || (ds.getReducedDataId() != null);

        // Because this throws whenever a reduced data id exists, reducedExtract below can only be
        // true through a repository extract id.
        if(ds.getReducedDataId() != null) {
            throw new IllegalStateException("workbook has been imported into SOS; this method is not valid");
        }

        // A null or empty revision keeps the stored one.
        if (revision != null && !revision.isEmpty()) {
            ds.setRevision(revision);
        }

        // Only fill in the size when no size was stored yet
        if (ds.getSize() == 0 && size != null && size > 0) {
            ds.setSize(size);
        }

        // The new id goes into one slot and clears its partner: ReducedDataId with
        // RepositoryExtractDataId, or DataId with RepositoryDataId.
        if (reducedExtract) {
            ds.setReducedDataId(updatedSosId);
            ds.setRepositoryExtractDataId(null);
        } else {
            ds.setDataId(updatedSosId);
            ds.setRepositoryDataId(null);
        }
        service.m_datasourceDao.persist(ds);
        // The size notice is sent even when the stored size was left unchanged.
        service.notifyDatasourceSizeChange(ds);
    }

    static final void saveRepoExtractId_aroundBody400(DatasourceService self, Integer datasourceId, String updatedSosId, String revision, Long size, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure399(new Object[] {self, datasourceId, updatedSosId, revision, size, joinPoint}), ajc$tjp_177);
    }



    static final void setDatasourceExtractCreationPendingAndUpdateSolr_aroundBody408(DatasourceService service, @Nonnull Set<Integer> datasourceIds, boolean extractCreationPending, JoinPoint joinPoint) {
        if (!CollectionUtils.isEmpty(datasourceIds)) {
            service.setDatasourceExtractCreationPending(datasourceIds, extractCreationPending);
            // The per-id step runs only after the flag is stored for every id in the set.
            datasourceIds.stream().forEach(dsId -> service._lambda$setDatasourceExtractCreationPendingAndUpdateSolr$20(dsId));
        }
    }

    static final void setDatasourceExtractCreationPendingAndUpdateSolr_aroundBody410(DatasourceService self, Set<Integer> datasourceIds, boolean extractCreationPending, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure409(new Object[] {self, datasourceIds, Conversions.booleanObject(extractCreationPending), joinPoint}), ajc$tjp_178);
    }



    static final void cancelExtractCreationJob_aroundBody414(DatasourceService service, @Nonnull IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        IDatasource ds = service.getDatasource(user, datasourceId);
        ISite site = service.m_siteService.getSite(user, ds.getSiteId());
        // The feature check runs before the permission check, so a site without web extraction
        // reports FeatureNotEnabled even to users without rights.
        if (!site.isWebExtractionEnabled()) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "cancelExtractCreation API is not enabled.");
        }
        List<ContentAction> actions = Lists.newArrayList(ContentAction.CREATE_EXTRACTS);
        if (!service.canPerformAction(user, actions, datasourceId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Calling user does not have permissions for this method.");
        }
        // The set keeps a single entry when the caller is also the owner.
        final Set<Integer> usersToNotify = new HashSet<>(Arrays.asList(
                user.getUserId(),
                ds.getOwnerId()));
        int totalPendingJobNum = service.m_backgroundJobService.cancelIncompleteBackgroundJobs(user,
                ds.getId(), ds.getName(), ITask.TargetType.Datasource,
                job -> service._lambda$cancelExtractCreationJob$21(ds, job),
                BackgroundJobType.CreateExtracts, usersToNotify);
        // With no job to cancel, nothing else clears the pending flag, so it is cleared here and
        // search is told to reindex.
        if (totalPendingJobNum == 0) {
            service.LOGGER.info("Didn't find the pending creation job for datasource id {}, reset Pending status", datasourceId);
            service.setDatasourceExtractCreationPending(Collections.singleton(ds.getId()), false);
            service.m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, ds.getId());
        }
    }

    static final void cancelExtractCreationJob_aroundBody416(DatasourceService self, IAuthenticatedUser user, int datasourceId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure415(new Object[] {self, user, Conversions.intObject(datasourceId), joinPoint}), ajc$tjp_179);
    }



    static final Map<Integer, Boolean> getHasExtractStats_aroundBody418(DatasourceService service, Collection<Integer> dsIds, JoinPoint joinPoint) {
        // hasExtractStats is a Map of Datasource ID to a boolean value that indicates whether the datasource has an extract
        Map<Integer, Boolean> hasExtractStats = Maps.newHashMap();
        // Empty input returns an empty map without querying.
        if (dsIds.isEmpty())
        {
            return hasExtractStats;
        }

        // Each row pairs an offline connection count with a datasource id. An id with no returned
        // row is absent from the map rather than mapped to false.
        hasExtractStats.putAll(service.m_datasourceDao.getHasExtractStats(dsIds));
        return hasExtractStats;
    }

    static final Map<Integer, Boolean> getHasExtractStats_aroundBody420(DatasourceService self, Collection<Integer> dsIds, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (Map<Integer, Boolean>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure419(new Object[] {self, dsIds, joinPoint}), ajc$tjp_180);
    }



    static final List<IDatasource> getPublishedDatasources_aroundBody36(DatasourceService service, IAuthenticatedUser user, PagingParams pagingParams, JoinPoint joinPoint) {
        return service.getPublishedDatasources(user, user.getSiteId(), pagingParams);
    }

    static final List<IDatasource> getPublishedDatasources_aroundBody38(DatasourceService self, IAuthenticatedUser user, PagingParams pagingParams, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDatasource>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure37(new Object[] {self, user, pagingParams, joinPoint}), ajc$tjp_181);
    }



    static final void setDatasourceExtractCreationPending_aroundBody402(DatasourceService service, Set<Integer> datasourceIds, boolean bPending, JoinPoint joinPoint) {
    // An empty set returns before any lookup.
    if (datasourceIds.isEmpty())
    {
        return;
    }

    Assert.notNull(datasourceIds, "The datasourceIds must not be null.");

    // Update date modified, if the extract creation is completed ie : bPending is false
    Date now = bPending ? null : new Date();
    List<com.elverel.domain.content.datasources.entity.Datasource> datasourcesList = service.m_datasourceDao.findByIds(datasourceIds);
    for (com.elverel.domain.content.datasources.entity.Datasource datasource : datasourcesList)
    {
        datasource.setExtractCreationPending(bPending ? 1 : 0);
        if (now != null)
        {
            datasource.setUpdatedAt(now);
        }
    }
    }

    static final void setDatasourceExtractCreationPending_aroundBody404(DatasourceService self, Set<Integer> datasourceIds, boolean bPending, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure403(new Object[] {self, datasourceIds, Conversions.booleanObject(bPending), joinPoint}), ajc$tjp_182);
    }



    static final com.elverel.domain.content.datasources.entity.Datasource findByProjectIdAndName_aroundBody20(DatasourceService service, int projectId, String datasourceName, JoinPoint joinPoint) {
        // No permissions check here; callers check permissions themselves.
        return service.m_datasourceDao.findByProjectIdAndName(projectId, datasourceName);
    }

    static final com.elverel.domain.content.datasources.entity.Datasource findByProjectIdAndName_aroundBody22(DatasourceService self, int projectId, String datasourceName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (com.elverel.domain.content.datasources.entity.Datasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure21(new Object[] {self, Conversions.intObject(projectId), datasourceName, joinPoint}), ajc$tjp_183);
    }



    static final List<IDatasource> getDatasourcesForProject_aroundBody24(DatasourceService service, IAuthenticatedUser user,
                                                      int projectId, final List<Cap> capabilities, JoinPoint joinPoint) {
        //TODO replace manual permission filtering with a dao query or method filter
        List<com.elverel.domain.content.datasources.entity.Datasource> datasources =  service.m_datasourceDao.findByProject(projectId);

        // With no capabilities requested there is no permission filtering: every datasource in the
        // project is returned. This branch runs before the null check below.
        if (capabilities == null || capabilities.isEmpty()) {
            return service.convertToIDatasources(user, datasources, true, true);
        }

        // if the given datasources empty/null then return an empty list
        if (datasources == null || datasources.isEmpty()) {
            return new ArrayList<IDatasource>();
        }

        List<Integer> datasourceIds = Lists.newArrayListWithExpectedSize(datasources.size());
        for (com.elverel.domain.content.datasources.entity.Datasource datasource : datasources) {
            datasourceIds.add(datasource.getId());
        }

        // All permissions are resolved in one batch, for the single calling user only. The query
        // runs as the site's service process user, so the lookup itself is not limited by the
        // caller's own rights.
        IEffectivePermissionsMatrix effectivePermissions = service.m_authorizationService.getEffectivePermissions(
                service.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                Collections.singletonList(user.getUserId()),
                AuthorizableType.DATASOURCE, datasourceIds,
                capabilities);

        List<com.elverel.domain.content.datasources.entity.Datasource> filteredDatasources = Lists.newArrayListWithExpectedSize(datasources.size());
        for (com.elverel.domain.content.datasources.entity.Datasource datasource : datasources) {
            boolean capsAllowed = true;
            // Every requested capability must be allowed. One denied capability excludes the
            // datasource, even if the others are allowed.
            for (Cap capability : capabilities) {
                if (!effectivePermissions.getEffectivePermission(user.getUserId(),
                                                                 datasource.getId(),
                                                                 capability).getPermissionReason().isAllowed()) {
                    capsAllowed = false;
                }
            }
            if (capsAllowed) {
                filteredDatasources.add(datasource);
            }
        }

        return service.convertToIDatasources(user, filteredDatasources, true, true);
    }

    static final List<IDatasource> getDatasourcesForProject_aroundBody26(DatasourceService self, IAuthenticatedUser user, int projectId, List<Cap> capabilities, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDatasource>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure25(new Object[] {self, user, Conversions.intObject(projectId), capabilities, joinPoint}), ajc$tjp_184);
    }



    static final IDatasource findByRepositoryUrl_aroundBody222(DatasourceService service, String repositoryUrl, int siteId, JoinPoint joinPoint) {
        com.elverel.domain.content.datasources.entity.Datasource entity = service.m_datasourceDao.findByRepositoryUrl(repositoryUrl, siteId);
        return entity == null ? null : service.convertToIDatasource(service.m_authorizationService.getAuthenticatedServiceProcessUser(siteId), entity, false, true);
    }

    static final IDatasource findByRepositoryUrl_aroundBody224(DatasourceService self, String repositoryUrl, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure223(new Object[] {self, repositoryUrl, Conversions.intObject(siteId), joinPoint}), ajc$tjp_185);
    }



    static final IDatasource getByProjectIdParentWorkbookIdAndHiddenName_aroundBody226(DatasourceService service, int projectId, int parentWorkbookId, String hiddenName, JoinPoint joinPoint) {
        Datasource entity = service.m_datasourceDao.findByProjectIdParentWorkbookIdAndHiddenName(projectId, parentWorkbookId, hiddenName);
        // The entity is converted as the service process user rather than any caller, so the
        // result is not limited by an end user's permissions. A missing datasource yields null,
        // not an exception.
        return entity == null ? null : service.convertToIDatasource(service.m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                            entity, true, true);
    }

    static final IDatasource getByProjectIdParentWorkbookIdAndHiddenName_aroundBody228(DatasourceService self, int projectId, int parentWorkbookId, String hiddenName, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure227(new Object[] {self, Conversions.intObject(projectId), Conversions.intObject(parentWorkbookId), hiddenName, joinPoint}), ajc$tjp_186);
    }



    static final IDatasource getByProjectIdParentWorkbookIdAndName_aroundBody230(DatasourceService service, int projectId, int parentWorkbookId, String name, JoinPoint joinPoint) {
        Datasource entity = service.m_datasourceDao.findByProjectIdParentWorkbookIdAndName(projectId, parentWorkbookId, name);
        // As above, the conversion runs as the service process user, and a missing datasource
        // yields null.
        return entity == null ? null : service.convertToIDatasource(service.m_authorizationService.getAuthenticatedServiceProcessUser(),
                                                            entity, true, true);
    }

    static final IDatasource getByProjectIdParentWorkbookIdAndName_aroundBody232(DatasourceService self, int projectId, int parentWorkbookId, String name, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (IDatasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure231(new Object[] {self, Conversions.intObject(projectId), Conversions.intObject(parentWorkbookId), name, joinPoint}), ajc$tjp_187);
    }



    static final List<IDatasource> findByIds_aroundBody234(DatasourceService service, Collection<Integer> ids, JoinPoint joinPoint) {
        return service.convertToIDatasources(service.m_authorizationService.getAuthenticatedServiceProcessUser(), service.m_datasourceDao.findByIds(ids), false, true);
    }

    static final List<IDatasource> findByIds_aroundBody236(DatasourceService self, Collection<Integer> ids, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IDatasource>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure235(new Object[] {self, ids, joinPoint}), ajc$tjp_188);
    }



    static final void deleteEmbeddedDatasources_aroundBody240(DatasourceService service, int workbookId, JoinPoint joinPoint) {
        // Removes every datasource whose parent workbook is workbookId; no permission check is
        // made here.
        service.m_datasourceDao.deleteByParentWorkbookId(workbookId);
    }

    static final void deleteEmbeddedDatasources_aroundBody242(DatasourceService self, int workbookId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure241(new Object[] {self, Conversions.intObject(workbookId), joinPoint}), ajc$tjp_189);
    }



    static final List<IContentItem> getDatasourcesForInternalOperation_aroundBody246(DatasourceService service, IAuthenticatedUser user, Collection<Integer> projectIds,
            int startId, int maxItems, JoinPoint joinPoint) {
        List<IDatasource> contentItems = new ArrayList<>();

        // 1st, get the list of all datasources on the site, up to maxItems
        List<com.elverel.domain.content.datasources.entity.Datasource> datasourceList = service.m_datasourceDao
                .findByProjectIdsPaged(user.getSiteId(), projectIds, startId, maxItems);

        // add markers for all the datasources
        contentItems.addAll(service.convertToIDatasources(user, datasourceList, false, false));

        // The elements are IDatasource objects. The cast goes through List<?> because a
        // List<IDatasource> is not a List<IContentItem> under Java generics.
        return (List<IContentItem>) (List<?>) contentItems;
    }

    static final List<IContentItem> getDatasourcesForInternalOperation_aroundBody248(DatasourceService self, IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<IContentItem>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure247(new Object[] {self, user, projectIds, Conversions.intObject(startId), Conversions.intObject(maxItems), joinPoint}), ajc$tjp_190);
    }



    static final void setDatasourceUpdatedAt_aroundBody250(DatasourceService service, IAuthenticatedUser user, int datasourceId, Date updatedAt, JoinPoint joinPoint) {
        // The lookup is scoped to the caller's site, so an ID from another site is not found.
        Datasource datasource = service.m_datasourceDao.findBySiteIdAndId(user.getSiteId(), datasourceId);
        service.validateUserCapabilityOnResource(user, datasource.getId(), Cap.read);
        datasource.setUpdatedAt(updatedAt);
    }

    static final void setDatasourceUpdatedAt_aroundBody252(DatasourceService self, IAuthenticatedUser user, int datasourceId, Date updatedAt, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure251(new Object[] {self, user, Conversions.intObject(datasourceId), updatedAt, joinPoint}), ajc$tjp_191);
    }



    static final List<String> getAllTdsLuids_aroundBody254(DatasourceService service, int siteId, JoinPoint joinPoint) {
        return service.m_datasourceDao.getAllTdsLuids(siteId);
    }

    static final List<String> getAllTdsLuids_aroundBody256(DatasourceService self, int siteId, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        return (List<String>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new DatasourceService$AjcClosure255(new Object[] {self, Conversions.intObject(siteId), joinPoint}), ajc$tjp_192);
    }
}

/*
 * Runs the publish-time checks for a workbook in a fixed order and records what they find on the
 * publish context builder. The five-argument validate hands its body to
 * PublishingMonitoringAspect. validate_aroundBody84 then makes every step a separate instrumented
 * sub call: it builds a join point from a static part set in ajc$preClinit, wraps the arguments in
 * a closure, and lets the aspect run the matching _aroundBody method. The site, container,
 * workbook file info, data source list, keychain and existing workbook pass forward through locals
 * into later checks and the context setters. A failed check throws and stops the run before those
 * setters are reached.
 */
package com.elverel.domain.publishing.workbook;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.publishing.keychain.IWorkbookKeyChainHandler;
import com.elverel.domain.publishing.keychain.PublishingKeychain;
import com.elverel.domain.publishing.keychain.WorkbookKeyChainHandlerFactory;
import com.elverel.domain.publishing.shared.LocationSpecificPublishingExceptions;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.DatasourceInfoBuilder;
import com.elverel.nativeapi.connections.LocalDataInfo;
import com.elverel.nativeapi.dll.ConnectionAndKeyChainAttrsList;
import com.elverel.nativeapi.dll.ExtractAndDCInfo;
import com.elverel.nativeapi.dll.ExtractAndDCInfoList;
import com.elverel.nativeapi.dll.KeychainPair;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.dll.ViewMetaInfoList;
import com.elverel.nativeapi.dll.WorkbookMetaInfo;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.UnicodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Validates a workbook publish before anything is stored: the target container and the user's
 * right to publish there, the workbook file and its version, its data sources and connections,
 * an existing workbook of the same name, and the views to publish. What it learns goes into the
 * publish context.
 *
 * Built in its woven form: validate is monitored with its sub calls by the publishing monitoring
 * aspect, and verifyDataServerDataSources runs in a read-only transaction.
 */
@Component
public class ValidateWorkbookActivity {
    /**
     * Assigned in the static initializer only after ajc$preClinit has filled the join point static
     * parts.
     */
    private static final Logger LOGGER;

    /**
     * The longest workbook name accepted, in characters.
     */
    private static final int MAX_WORKBOOK_NAME_LENGTH = 255;

    /**
     * Value of a connection's "class" attribute that marks it as a link to a published data
     * source. verifyDataServerDataSources_aroundBody86 compares it ignoring case, then reads that
     * data source's repository URL from the "dbname" attribute.
     */
    private static final String DATA_SERVER_CONNECTION_CLASS = "sqlproxy";

    /**
     * Resolves the site from the authenticated user and the site id the user carries; the resolved
     * site's id is then used for project and data source lookups.
     */
    private final ISiteService m_siteService;
    /**
     * Runs as the first check once the site is known and is handed the context builder itself, so
     * it may add to the builder before the setters at the end run.
     */
    private final TableauPublicValidatorForWorkbookParams m_tableauPublicValidator;
    /**
     * Shared publishing helper. It handles the project lookup, the personal space owner check, the
     * publish permission check on the resolved container and the per-data-source connection check.
     */
    private final PublishingHelperService m_publishingHelperService;
    /**
     * Reads the workbook file's meta info and checks the file's version for compatibility; both
     * calls go through this class's own helpers.
     */
    private final VqlServerService m_vqlServerService;
    /**
     * Picks the keychain handler for the publishing client type named in the params.
     */
    private final WorkbookKeyChainHandlerFactory m_workbookKeyChainHandlerFactory;
    /**
     * Builds the localized publishing exceptions for invalid arguments, keychain ambiguity, failed
     * connections, the public extract rule and denied overwrite permission. It is also passed to
     * the concurrent extract job check.
     */
    private final PublishingExceptionFactory m_publishingExceptionFactory;
    private final LocationSpecificPublishingExceptions m_locationSpecificPublishingExceptions;
    /**
     * Finds a workbook by container and name for the current user. Its UserCannotSeeException and
     * NotFoundException are mapped in verifyWorkbookChecksAndGetExistingWorkbookIfPresent.
     */
    private final IWorkbookService m_workbookService;
    /**
     * Looks up a published data source by repository URL and site id; a null result is read as the
     * site not having it.
     */
    private final IDatasourceService m_datasourceService;
    /**
     * Answers whether the user holds the write capability on an existing workbook of the same
     * name.
     */
    private final IAuthorizationService m_authorizationService;
    /**
     * Tells whether extract encryption is enabled on the server. It is consulted only when the
     * publish asks to encrypt extracts.
     */
    private final IAdminService m_adminService;
    /**
     * Supplies the localized messages for the view errors and the data server data source error.
     */
    private final ILocalizedStrings m_localizedStrings;
    /**
     * Application config; only the "public.enabled" flag is read here.
     */
    private final IAppConfig m_app;

    /**
     * Thumbnails are made during the publish, so each view must come with its thumbnail file.
     */
    private final ThumbnailCreationStrategy m_thumbnailCreationStrategy = ThumbnailCreationStrategy.SYNCHRONOUS;

    // Join point descriptors of the woven calls (0 to 41), of validate (42) and of
    // verifyDataServerDataSources (43).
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

    static {
        // Must run before any woven call, so that the ajc$tjp static parts are set when validate
        // builds its join points.
        ajc$preClinit();
        LOGGER = LoggerFactory.getLogger(ValidateWorkbookActivity.class);
    }

    /**
     * Spring injects all thirteen collaborators through this constructor, and none is checked for
     * null. Every instance field is final, so the instance carries no mutable state between calls.
     */
    @Autowired
    public ValidateWorkbookActivity(ISiteService siteService,
                                    TableauPublicValidatorForWorkbookParams tableauPublicValidator,
                                    PublishingHelperService publishingHelperService,
                                    VqlServerService vqlServerService,
                                    WorkbookKeyChainHandlerFactory workbookKeyChainHandlerFactory,
                                    PublishingExceptionFactory publishingExceptionFactory,
                                    LocationSpecificPublishingExceptions locationSpecificPublishingExceptions,
                                    IWorkbookService workbookService,
                                    IDatasourceService datasourceService,
                                    IAuthorizationService authorizationService,
                                    IAdminService adminService,
                                    ILocalizedStrings localizedStrings,
                                    IAppConfig appConfig) {
        m_siteService = siteService;
        m_tableauPublicValidator = tableauPublicValidator;
        m_publishingHelperService = publishingHelperService;
        m_vqlServerService = vqlServerService;
        m_workbookKeyChainHandlerFactory = workbookKeyChainHandlerFactory;
        m_publishingExceptionFactory = publishingExceptionFactory;
        m_locationSpecificPublishingExceptions = locationSpecificPublishingExceptions;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_authorizationService = authorizationService;
        m_adminService = adminService;
        m_localizedStrings = localizedStrings;
        m_app = appConfig;
    }

    /**
     * Validates the publish described by the context, with the context's input, language and user.
     */
    public void validate(IMetric metric, PublishWorkbookContext context) {
        // The context serves both as the builder and as the source of params, language and user,
        // so PublishWorkbookContext must be an IPublishWorkbookContextBuilder. The setters at the
        // end of validation are called on it.
        validate(metric, context, context.getInput(), context.getLanguageCode(), context.getAuthenticatedUser());
    }

    /**
     * Validates the publish and fills the context with the site, container, existing workbook,
     * keychain, data sources, local data, version, default view and thumbnail strategy. The first
     * failed check throws.
     */
    @PublishingInstrumented(monitorSubCalls = true)
    public void validate(IMetric metric, IPublishWorkbookContextBuilder contextBuilder, PublishWorkbookParams params,
                         LanguageCode language, IAuthenticatedUser user) {
        // Builds the execution join point from ajc$tjp_42, with this object as both this and
        // target, plus the five arguments. The closure carries the same values so the monitoring
        // aspect can run the body, and with monitorSubCalls each sub call inside is instrumented
        // on its own.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this,
                new Object[] { metric, contextBuilder, params, language, user });
        PublishingMonitoringAspect.aspectOf().instrumentAnnotatedMethods(
                new ValidateWorkbookActivity$AjcClosure85(new Object[] { this, metric, contextBuilder, params, language, user, joinPoint })
                        .linkClosureAndJoinPoint(69648));
    }

    /**
     * Checks that each published data source (on this server) that a workbook data source connects
     * to exists on the site.
     */
    @Transactional(readOnly = true)
    public void verifyDataServerDataSources(IMetric metric, List<DatasourceInfo> datasourceInfoList, int siteId,
                                            String workbookName, LanguageCode language) {
        // Spring's transaction aspect wraps AjcClosure87 in a read-only transaction described by
        // ajc$tjp_43. siteId is boxed with Conversions.intObject because the closure takes its
        // arguments as an Object array.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ValidateWorkbookActivity$AjcClosure87(new Object[] { this, metric, datasourceInfoList, Conversions.intObject(siteId),
                        workbookName, language }), ajc$tjp_43);
    }

    /**
     * Each view must have a name and, when thumbnails are made during the publish, a thumbnail
     * file. Views marked unpublished are not checked.
     */
    public void verifyViewParameters(List<PublishViewParams> viewParamsList, LanguageCode language,
                                     ThumbnailCreationStrategy thumbnailStrategy) {
        // Null and empty lists fail alike, with a fixed English message rather than the localized
        // messages of the per-view errors below.
        if (viewParamsList == null || viewParamsList.isEmpty()) {
            throw new PublishingException("No sheet selected to be published.",
                    new ServerStatusInfo(new TableauErrorCode(-1108245171), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        }
        for (PublishViewParams viewParams : viewParamsList) {
            // The name is checked before the unpublished skip, so even unpublished views need a
            // name; the localized message gets ":view_name" appended.
            if (Strings.isNullOrEmpty(viewParams.getName())) {
                throw new PublishingException(m_localizedStrings.get("errors.argument.internal", language) + ":view_name",
                        new ServerStatusInfo(new TableauErrorCode(-1108245170), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
            }
            // Boolean.TRUE.equals treats a null unpublished flag as published, so such a view is
            // still checked. Any strategy other than SYNCHRONOUS skips the thumbnail check for
            // every view; on the validate path the strategy is always the SYNCHRONOUS field value.
            if (Boolean.TRUE.equals(viewParams.isUnpublished()) || thumbnailStrategy != ThumbnailCreationStrategy.SYNCHRONOUS) {
                continue;
            }
            final String thumbnailPath = viewParams.getThumbnailPath();
            // The path must name an existing regular file, so a directory fails. For a view named
            // Sales the message ends with ":thumbnail:Sales". The loop stops at the first bad view
            // in list order.
            if (thumbnailPath == null || !new File(thumbnailPath).isFile()) {
                LOGGER.error("Thumbnail of view {} is missing: {}", viewParams.getName(), thumbnailPath);
                throw new PublishingException(m_localizedStrings.get("errors.argument.internal", language) + ":thumbnail:" + viewParams.getName(),
                        new ServerStatusInfo(new TableauErrorCode(-1108245169), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
            }
        }
    }

    /**
     * The name must be given and at most 255 characters long, the workbook file must exist, at most
     * one keychain source may be given, and encrypted extracts need encryption on the server.
     */
    private void verifyWorkbookParameters(PublishWorkbookParams params, LanguageCode language) {
        final Metrics metrics = params.getMetrics();
        final String workbookName = params.getWorkbookName();
        // The checks run in this order and the first failure throws, so an empty name is reported
        // even when the file is also missing.
        if (Strings.isNullOrEmpty(workbookName)) {
            throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.INVALID_ARGUMENT, metrics, language,
                    new Object[0]);
        }
        // Length is counted with UnicodeUtils.getUnicodeCharacterCount, not String.length. A name
        // of 255 counted characters passes and one of 256 fails, reported as INVALID_ARGUMENT just
        // like an empty name.
        if (UnicodeUtils.getUnicodeCharacterCount(workbookName) > MAX_WORKBOOK_NAME_LENGTH) {
            throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.INVALID_ARGUMENT, metrics, language,
                    new Object[0]);
        }
        final String twbPath = params.getTwbPath();
        // A null path, or one that is not a regular file, fails. Unlike the name checks, this
        // error carries a NOT_FOUND status.
        if (twbPath == null || !new File(twbPath).isFile()) {
            LOGGER.error("Workbook file path is missing or not a file: {}", twbPath);
            throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.INVALID_ARGUMENT, metrics, language,
                    new ServerStatusInfo(new TableauErrorCode(-1108245168), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND),
                    new Object[0]);
        }
        // Only one keychain source may be given: encrypted keychain data, a non-encrypted
        // keychain, or neither.
        if (params.getKeychainData() != null && params.getNonEncryptedKeychain() != null) {
            throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.AMBIGUOUS_KEYCHAIN_SOURCE, metrics, language,
                    new Object[0]);
        }
        // A null encryptExtracts flag counts as not asked for. This failure is an
        // ExtractEncryptionApiException rather than one built by the exception factory.
        if (Boolean.TRUE.equals(params.getEncryptExtracts()) && !m_adminService.isExtractEncryptionEnabled()) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }
    }

    /**
     * The container the workbook goes into: the one given with the publish (a personal space must be
     * the user's own), else the project given by id or name, else the site's default project.
     */
    private IContainerParams validateIfTargetExistsAndSetContainerParams(LanguageCode language, ISite site,
                                                                         IAuthenticatedUser user, PublishWorkbookParams params) {
        final IContainerParams containerParams = params.getContainerParams();
        // Container params given with the publish take precedence, and the project id and name are
        // read only when those params are absent. How getProject treats both being null is up to
        // that service.
        if (containerParams == null) {
            final IProject project = m_publishingHelperService.getProject(site.getId(), params.getProjectId(),
                    params.getProjectName(), language);
            // Only the project's id goes into the container params.
            return ContainerParams.fromProject(project.getId());
        }
        // Only a personal space is checked for ownership here. The right to publish into either
        // kind of container is checked afterwards by verifyPublishPermissions in
        // validate_aroundBody84.
        if (containerParams.isContainerPersonalSpace()) {
            m_publishingHelperService.verifyIfPersonalSpaceBelongsToUser(language, containerParams.getContainerLuid(), user);
        }
        return containerParams;
    }

    /**
     * Reads the version, the data sources and the default view of the workbook file.
     */
    private VizqlWorkerWorkbookInfo.WorkbookInfoResult getWorkbookMetaInfoOrThrow(String twbPath) {
        final WorkbookMetaInfo metaInfo = m_vqlServerService.getWorkbookMetaInfo(twbPath);
        // A null meta info means the file could not be read. The runtime exception thrown is
        // marked as a client INVALID_ARGUMENT.
        if (metaInfo == null) {
            throw new TableauRuntimeException("The workbook file could not be read: " + twbPath,
                    new ServerStatusInfo(new TableauErrorCode(-1108245167), TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        }
        // Strings pass through nullToEmpty because protobuf builders reject null strings. A
        // missing version therefore becomes the empty string and reaches
        // verifyVersionCompatibility as such.
        final VizqlWorkerWorkbookInfo.WorkbookInfoResult.Builder builder = VizqlWorkerWorkbookInfo.WorkbookInfoResult.newBuilder()
                .setVersion(Strings.nullToEmpty(metaInfo.getVersion()));
        final ExtractAndDCInfoList dcInfoList = metaInfo.getExtractAndDCInfoList();
        // getExtractAndDCInfoList must not return null, since size is called on it. Data source
        // infos keep the file's order.
        for (int i = 0; i < dcInfoList.size(); i++) {
            builder.addDcInfo(toWorkbookInfo(dcInfoList.get(i)));
        }
        // The first sheet of the workbook is the view it opens on.
        final ViewMetaInfoList views = metaInfo.getViewMetaInfoList();
        // With no views, the default view name stays at the builder's default.
        if (views != null && views.size() > 0) {
            builder.setDefaultViewName(Strings.nullToEmpty(views.get(0).getViewName()));
        }
        return builder.build();
    }

    /**
     * Copies one data source into its proto form. Strings go through nullToEmpty, flags pass as
     * they are, and the extract update time becomes text through String.valueOf. It then adds one
     * connection and keychain attribute entry per KeychainPair.
     */
    private static VizqlWorkerWorkbookInfo.ExtractAndDCInfo toWorkbookInfo(ExtractAndDCInfo dcInfo) {
        final VizqlWorkerWorkbookInfo.ExtractAndDCInfo.Builder builder = VizqlWorkerWorkbookInfo.ExtractAndDCInfo.newBuilder()
                .setName(Strings.nullToEmpty(dcInfo.getName()))
                .setCaption(Strings.nullToEmpty(dcInfo.getCaption()))
                .setVersion(Strings.nullToEmpty(dcInfo.getVersion()))
                .setIsHierarchical(dcInfo.getIsHierarchical())
                .setHasExtract(dcInfo.getHasExtract())
                .setExtractActive(dcInfo.getExtractActive())
                .setExtractClass(Strings.nullToEmpty(dcInfo.getExtractClass()))
                .setExtractDatabase(Strings.nullToEmpty(dcInfo.getExtractDatabase()))
                .setIncrementalUpdate(dcInfo.getExtractIncrementable())
                .setExtractUpdateTime(String.valueOf(dcInfo.getExtractUpdateTime()))
                .setExtractFullRefresh(dcInfo.getExtractFullRefresh());
        // getFirst supplies the connection attributes and getSecond the keychain attributes of the
        // same connection; toMap turns both into maps.
        final ConnectionAndKeyChainAttrsList connections = dcInfo.getConnAndKeychainAttrs();
        for (int i = 0; i < connections.size(); i++) {
            final KeychainPair pair = connections.get(i);
            builder.addConnAndKeyAttrs(VizqlWorkerWorkbookInfo.ConnectionAndKeyChainAttrs.newBuilder()
                    .putAllConnection(toMap(pair.getFirst()))
                    .putAllKeychain(toMap(pair.getSecond())));
        }
        return builder.build();
    }

    /**
     * Copies a StringOptionTable into a map and drops null values, because protobuf maps reject
     * them: {class=sqlproxy, dbname=null} becomes {class=sqlproxy}. Each key is cast to String, so
     * a key of another type would throw ClassCastException.
     */
    private static Map<String, String> toMap(StringOptionTable table) {
        final Map<String, String> map = new HashMap<>();
        for (Object key : table.getKeys()) {
            final String value = table.get((String) key);
            if (value != null) {
                map.put((String) key, value);
            }
        }
        return map;
    }

    /**
     * Being a method of this class, the version check gets its own join point, ajc$tjp_9, in
     * validate_aroundBody84.
     */
    private void verifyVersionCompatibility(String version, LanguageCode language) {
        m_vqlServerService.verifyVersionCompatibility(version, language);
    }

    /**
     * Unless the publish skips it, checks the connections of each data source with the keychain:
     * all connections when credentials come with the publish, else those the publish names.
     */
    private void verifyWorkbookConnections(IMetric metric, PublishWorkbookParams params, List<DatasourceInfo> datasourceInfoList,
                                           IAuthenticatedUser user, String keychain, LanguageCode language) {
        // A skip request returns before any data source is checked.
        if (params.getSkipConnectionCheck()) {
            return;
        }
        // A null list of connections that must be checked becomes an empty list.
        final List<String> connectionCheckRequiredConnections = params.getConnectionCheckRequiredConnections() == null
                ? new ArrayList<>() : params.getConnectionCheckRequiredConnections();
        final List<String> failedConnections = new ArrayList<>();
        // Every data source is checked before anything is thrown, so one error reports the failed
        // connections of all of them together.
        for (DatasourceInfo datasourceInfo : datasourceInfoList) {
            failedConnections.addAll(m_publishingHelperService.datasourceCheckConnection(datasourceInfo, true,
                    params.isConnectionCredentialProvided(), connectionCheckRequiredConnections, keychain, user, language, metric));
        }
        if (!failedConnections.isEmpty()) {
            // Failed names are joined with ", ", so failures db1 and db2 give the single message
            // argument "db1, db2".
            throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.DATA_SOURCE_FAILED_TO_CONNECT,
                    params.getMetrics(), language, new Object[] { String.join(", ", failedConnections) });
        }
    }

    /**
     * Looks up a workbook of the same name in the container. One that exists may only be replaced
     * when the publish allows overwriting and the user may write it.
     */
    private Optional<IWorkbook> verifyWorkbookChecksAndGetExistingWorkbookIfPresent(PublishWorkbookParams params,
            IAuthenticatedUser user, LanguageCode language, IContainerParams containerParams) {
        final String workbookName = params.getWorkbookName();
        Optional<IWorkbook> existingWorkbook;
        // A null result is treated like NotFoundException: both leave the optional empty, which
        // later counts as a new workbook.
        try {
            existingWorkbook = Optional.ofNullable(
                    m_workbookService.findWorkbookByContainerParamsAndName(user, containerParams, workbookName));
        } catch (UserCannotSeeException e) {
            // A workbook the user cannot see is reported as denied overwrite permission. The code
            // depends on whether the container is a personal space or a project.
            throw m_publishingExceptionFactory.buildPublishingPermissionDeniedException(
                    containerParams.isContainerPersonalSpace()
                            ? PublishingErrorCode.NO_WORKBOOK_OVERWRITE_PERMISSIONS_PERSONAL_SPACE
                            : PublishingErrorCode.NO_WORKBOOK_OVERWRITE_PERMISSIONS_PROJECT,
                    language, new Object[] { workbookName });
        } catch (NotFoundException e) {
            existingWorkbook = Optional.empty();
        }
        if (existingWorkbook.isPresent()) {
            final IWorkbook workbook = existingWorkbook.get();
            if (params.isNoOverwrite()) {
                m_locationSpecificPublishingExceptions.createOverwriteException(user, containerParams, ContentType.WORKBOOK, language,
                        workbookName, workbook.getId());
            }
            if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.WORKBOOK, workbook.getId(), Cap.write)) {
                m_locationSpecificPublishingExceptions.createPermissionDeniedException(user, containerParams, ContentType.WORKBOOK,
                        language, workbookName, workbook.getId());
            }
        }
        // The optional feeds setExistingWorkbook, Metrics.setNew and the active extract job check
        // in validate_aroundBody84.
        return existingWorkbook;
    }

    /**
     * On a public server every data source of the workbook must use an active extract.
     */
    private void validatePublicWorkbook(PublishWorkbookParams params, IAuthenticatedUser user, ISite site,
                                        Optional<IWorkbook> existingWorkbook, List<DatasourceInfo> datasourceInfoList,
                                        LanguageCode language) {
        // With "public.enabled" false, no data source is checked.
        if (!m_app.getBool("public.enabled")) {
            return;
        }
        for (DatasourceInfo datasourceInfo : datasourceInfoList) {
            // The first data source without an active extract stops validation. The log marks the
            // publish as an overwrite when an existing workbook was found, and the error takes the
            // data source's caption as its argument.
            if (!datasourceInfo.isExtractActive()) {
                LOGGER.info("Workbook {} of user {} on site {} ({}) uses data source {} without an active extract",
                        params.getWorkbookName(), user.getUserId(), site.getId(), existingWorkbook.isPresent() ? "overwrite" : "new",
                        datasourceInfo.getName());
                throw m_publishingExceptionFactory.buildPublishingException(PublishingErrorCode.PUBLIC_VALIDATION_REQUIRE_EXTRACT,
                        params.getMetrics(), language, new Object[] { datasourceInfo.getCaption() });
            }
        }
    }

    /**
     * Around body of validate: every call it makes runs through the monitoring aspect by way of its
     * own closure.
     */
    static final void validate_aroundBody84(ValidateWorkbookActivity ajc$this, IMetric metric,
            IPublishWorkbookContextBuilder contextBuilder, PublishWorkbookParams params, LanguageCode language,
            IAuthenticatedUser user, JoinPoint thisJoinPoint) {
        // The user's site, the target container and the user's right to publish into it.
        ISiteService siteService = ajc$this.m_siteService;
        // Every step below follows one pattern. It builds a join point from its ajc$tjp static
        // part, target and arguments, and a closure holding the same values.
        // instrumentSubCallsWithinAnnotatedMethod then returns the step's result as an Object,
        // which is cast or unboxed with Conversions.
        JoinPoint jp0 = Factory.makeJP(ajc$tjp_0, ajc$this, user);
        // The site id comes from the authenticated user and is unboxed from the aspect's Object
        // result with Conversions.intValue.
        int userSiteId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure1(new Object[] { ajc$this, user, jp0 }).linkClosureAndJoinPoint(4112)));
        // The site is looked up with the user and the user's own site id, so validation always
        // runs against that site.
        JoinPoint jp1 = Factory.makeJP(ajc$tjp_1, ajc$this, siteService, user, Conversions.intObject(userSiteId));
        ISite site = (ISite) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure3(new Object[] { ajc$this, siteService, user, Conversions.intObject(userSiteId), jp1 }).linkClosureAndJoinPoint(4112));
        TableauPublicValidatorForWorkbookParams publicValidator = ajc$this.m_tableauPublicValidator;
        // The public validator receives the builder directly and runs before the workbook
        // parameters are checked.
        JoinPoint jp2 = Factory.makeJP(ajc$tjp_2, ajc$this, publicValidator, new Object[] { contextBuilder, params, language });
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure5(new Object[] { ajc$this, publicValidator, contextBuilder, params, language, jp2 }).linkClosureAndJoinPoint(4112));
        // The parameters, including the file path, are checked before the container is resolved
        // and before the file is read.
        JoinPoint jp3 = Factory.makeJP(ajc$tjp_3, ajc$this, ajc$this, params, language);
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure7(new Object[] { ajc$this, ajc$this, params, language, jp3 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp4 = Factory.makeJP(ajc$tjp_4, ajc$this, ajc$this, new Object[] { language, site, user, params });
        // The container is resolved first; verifyPublishPermissions then checks the user's right
        // to publish into that resolved container.
        IContainerParams containerParams = (IContainerParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure9(new Object[] { ajc$this, ajc$this, language, site, user, params, jp4 }).linkClosureAndJoinPoint(4112));
        PublishingHelperService helperService = ajc$this.m_publishingHelperService;
        JoinPoint jp5 = Factory.makeJP(ajc$tjp_5, ajc$this, helperService, new Object[] { containerParams, user, language });
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure11(new Object[] { ajc$this, helperService, containerParams, user, language, jp5 }).linkClosureAndJoinPoint(4112));

        // The workbook file: its version, its data sources and the local data it carries.
        JoinPoint jp6 = Factory.makeJP(ajc$tjp_6, ajc$this, params);
        String twbPath = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure13(new Object[] { ajc$this, params, jp6 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp7 = Factory.makeJP(ajc$tjp_7, ajc$this, ajc$this, twbPath);
        // The file is read once. The version, the data source infos and the default view name all
        // come from this one result.
        VizqlWorkerWorkbookInfo.WorkbookInfoResult workbookInfo = (VizqlWorkerWorkbookInfo.WorkbookInfoResult) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure15(new Object[] { ajc$this, ajc$this, twbPath, jp7 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp8 = Factory.makeJP(ajc$tjp_8, ajc$this, workbookInfo);
        String version = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure17(new Object[] { ajc$this, workbookInfo, jp8 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp9 = Factory.makeJP(ajc$tjp_9, ajc$this, ajc$this, version, language);
        // An incompatible version stops validation before any data source is examined.
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure19(new Object[] { ajc$this, ajc$this, version, language, jp9 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp10 = Factory.makeJP(ajc$tjp_10, ajc$this, workbookInfo);
        // getDcInfoList is read twice, at ajc$tjp_10 and ajc$tjp_12: once to build the
        // DatasourceInfo list and once for the local data info.
        List dcInfoList = (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure21(new Object[] { ajc$this, workbookInfo, jp10 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp11 = Factory.makeJP(ajc$tjp_11, ajc$this, null, dcInfoList);
        // Static calls such as DatasourceInfoBuilder.build get a null target in their join point;
        // the same holds for LocalDataInfo.get and the extract job check.
        List datasourceInfoList = (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure23(new Object[] { ajc$this, dcInfoList, jp11 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp12 = Factory.makeJP(ajc$tjp_12, ajc$this, workbookInfo);
        List localDcInfoList = (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure25(new Object[] { ajc$this, workbookInfo, jp12 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp13 = Factory.makeJP(ajc$tjp_13, ajc$this, null, localDcInfoList);
        // The local data info is only stored in the context; no check in this class reads it.
        LocalDataInfo localDataInfo = (LocalDataInfo) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure27(new Object[] { ajc$this, localDcInfoList, jp13 }).linkClosureAndJoinPoint(4112));

        // Published data sources of this server that the workbook connects to.
        JoinPoint jp14 = Factory.makeJP(ajc$tjp_14, ajc$this, site);
        // This site id comes from the resolved site, not from the user.
        int siteId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure29(new Object[] { ajc$this, site, jp14 }).linkClosureAndJoinPoint(4112)));
        JoinPoint jp15 = Factory.makeJP(ajc$tjp_15, ajc$this, params);
        String workbookName = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure31(new Object[] { ajc$this, params, jp15 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp16 = Factory.makeJP(ajc$tjp_16, ajc$this, ajc$this, new Object[] { metric, datasourceInfoList, Conversions.intObject(siteId), workbookName, language });
        // The call goes through the public method, so the read-only transaction around
        // verifyDataServerDataSources applies inside this monitored sub call.
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure33(new Object[] { ajc$this, ajc$this, metric, datasourceInfoList, Conversions.intObject(siteId), workbookName, language, jp16 }).linkClosureAndJoinPoint(4112));

        // The keychain of the connections, then the connections themselves.
        JoinPoint jp17 = Factory.makeJP(ajc$tjp_17, ajc$this, params);
        PublishingClientType clientType = (PublishingClientType) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure35(new Object[] { ajc$this, params, jp17 }).linkClosureAndJoinPoint(4112));
        // The keychain handler is chosen by the client type read from the params.
        WorkbookKeyChainHandlerFactory keyChainHandlerFactory = ajc$this.m_workbookKeyChainHandlerFactory;
        JoinPoint jp18 = Factory.makeJP(ajc$tjp_18, ajc$this, keyChainHandlerFactory, clientType);
        IWorkbookKeyChainHandler keyChainHandler = (IWorkbookKeyChainHandler) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure37(new Object[] { ajc$this, keyChainHandlerFactory, clientType, jp18 }).linkClosureAndJoinPoint(4112));
        // A fresh, empty PublishingKeychain goes to processKeyChain. The keychain it returns is
        // the one used for the connection checks and stored in the context.
        PublishingKeychain newKeychain = new PublishingKeychain();
        JoinPoint jp19 = Factory.makeJP(ajc$tjp_19, ajc$this, keyChainHandler, new Object[] { params, user, language, newKeychain });
        IPublishingKeychain publishingKeychain = (IPublishingKeychain) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure39(new Object[] { ajc$this, keyChainHandler, params, user, language, newKeychain, jp19 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp20 = Factory.makeJP(ajc$tjp_20, ajc$this, publishingKeychain);
        // The connection checks receive the keychain in its string form.
        String keychain = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure41(new Object[] { ajc$this, publishingKeychain, jp20 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp21 = Factory.makeJP(ajc$tjp_21, ajc$this, ajc$this, new Object[] { metric, params, datasourceInfoList, user, keychain, language });
        // Connections are checked only after the keychain exists, since each check is given it.
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure43(new Object[] { ajc$this, ajc$this, metric, params, datasourceInfoList, user, keychain, language, jp21 }).linkClosureAndJoinPoint(4112));

        // An existing workbook of the same name, and the rules of a public server.
        JoinPoint jp22 = Factory.makeJP(ajc$tjp_22, ajc$this, ajc$this, new Object[] { params, user, language, containerParams });
        // The existing workbook lookup runs after the connection checks, so an unreachable data
        // source is reported before a name clash.
        Optional existingWorkbook = (Optional) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure45(new Object[] { ajc$this, ajc$this, params, user, language, containerParams, jp22 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp23 = Factory.makeJP(ajc$tjp_23, ajc$this, ajc$this, new Object[] { params, user, site, existingWorkbook, datasourceInfoList, language });
        // The public checks take the lookup result so their log can tell a new workbook from an
        // overwrite.
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure47(new Object[] { ajc$this, ajc$this, params, user, site, existingWorkbook, datasourceInfoList, language, jp23 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp24 = Factory.makeJP(ajc$tjp_24, ajc$this, params);
        Metrics metrics = (Metrics) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure49(new Object[] { ajc$this, params, jp24 }).linkClosureAndJoinPoint(4112));
        // TRUE when no workbook of the same name was found, FALSE when one will be replaced.
        Boolean isNewWorkbook = existingWorkbook.isPresent() ? Boolean.FALSE : Boolean.TRUE;
        JoinPoint jp25 = Factory.makeJP(ajc$tjp_25, ajc$this, metrics, isNewWorkbook);
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure51(new Object[] { ajc$this, metrics, isNewWorkbook, jp25 }).linkClosureAndJoinPoint(4112));

        // The views come with the publish unless the server computes them.
        ThumbnailCreationStrategy thumbnailStrategy = ajc$this.m_thumbnailCreationStrategy;
        JoinPoint jp26 = Factory.makeJP(ajc$tjp_26, ajc$this, params);
        boolean computeMetadata = Conversions.booleanValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure53(new Object[] { ajc$this, params, jp26 }).linkClosureAndJoinPoint(4112)));
        // When the publish asks the server to compute metadata, the view list is not checked at
        // all.
        if (!computeMetadata) {
            JoinPoint jp27 = Factory.makeJP(ajc$tjp_27, ajc$this, params);
            List viewParamsList = (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new ValidateWorkbookActivity$AjcClosure55(new Object[] { ajc$this, params, jp27 }).linkClosureAndJoinPoint(4112));
            JoinPoint jp28 = Factory.makeJP(ajc$tjp_28, ajc$this, ajc$this, new Object[] { viewParamsList, language, thumbnailStrategy });
            // Views are checked with the fixed SYNCHRONOUS strategy, so every published view must
            // bring an existing thumbnail file.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new ValidateWorkbookActivity$AjcClosure57(new Object[] { ajc$this, ajc$this, viewParamsList, language, thumbnailStrategy, jp28 }).linkClosureAndJoinPoint(4112));
        }
        JoinPoint jp29 = Factory.makeJP(ajc$tjp_29, ajc$this, params);
        // Metrics are read again here; the extract job check receives them together with the
        // existing workbook optional and the exception factory.
        Metrics extractJobMetrics = (Metrics) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure59(new Object[] { ajc$this, params, jp29 }).linkClosureAndJoinPoint(4112));
        PublishingExceptionFactory exceptionFactory = ajc$this.m_publishingExceptionFactory;
        JoinPoint jp30 = Factory.makeJP(ajc$tjp_30, ajc$this, null, new Object[] { extractJobMetrics, existingWorkbook, language, exceptionFactory });
        // Runs after the existing workbook lookup because the check needs the optional that lookup
        // produced.
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure61(new Object[] { ajc$this, extractJobMetrics, existingWorkbook, language, exceptionFactory, jp30 }).linkClosureAndJoinPoint(4112));

        // What validation learned goes into the context.
        JoinPoint jp31 = Factory.makeJP(ajc$tjp_31, ajc$this, contextBuilder, site);
        // setSite turns the builder into a PublishWorkbookContext, and each setter's return value
        // becomes the target of the next. A setter that returned null would make the next call
        // fail.
        PublishWorkbookContext context = (PublishWorkbookContext) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure63(new Object[] { ajc$this, contextBuilder, site, jp31 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp32 = Factory.makeJP(ajc$tjp_32, ajc$this, context, existingWorkbook);
        PublishWorkbookContext context1 = (PublishWorkbookContext) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure65(new Object[] { ajc$this, context, existingWorkbook, jp32 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp33 = Factory.makeJP(ajc$tjp_33, ajc$this, context1, containerParams);
        PublishWorkbookContext context2 = (PublishWorkbookContext) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure67(new Object[] { ajc$this, context1, containerParams, jp33 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp34 = Factory.makeJP(ajc$tjp_34, ajc$this, context2, publishingKeychain);
        PublishWorkbookContext context3 = (PublishWorkbookContext) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure69(new Object[] { ajc$this, context2, publishingKeychain, jp34 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp35 = Factory.makeJP(ajc$tjp_35, ajc$this, context3, datasourceInfoList);
        PublishWorkbookContext context4 = (PublishWorkbookContext) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure71(new Object[] { ajc$this, context3, datasourceInfoList, jp35 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp36 = Factory.makeJP(ajc$tjp_36, ajc$this, context4, localDataInfo);
        PublishWorkbookContext context5 = (PublishWorkbookContext) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure73(new Object[] { ajc$this, context4, localDataInfo, jp36 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp37 = Factory.makeJP(ajc$tjp_37, ajc$this, workbookInfo);
        // The version is read again from the workbook info instead of reusing the local version;
        // both come from the same result.
        String workbookVersion = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure75(new Object[] { ajc$this, workbookInfo, jp37 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp38 = Factory.makeJP(ajc$tjp_38, ajc$this, context5, workbookVersion);
        PublishWorkbookContext context6 = (PublishWorkbookContext) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure77(new Object[] { ajc$this, context5, workbookVersion, jp38 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp39 = Factory.makeJP(ajc$tjp_39, ajc$this, workbookInfo);
        String defaultViewName = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure79(new Object[] { ajc$this, workbookInfo, jp39 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp40 = Factory.makeJP(ajc$tjp_40, ajc$this, context6, defaultViewName);
        PublishWorkbookContext context7 = (PublishWorkbookContext) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure81(new Object[] { ajc$this, context6, defaultViewName, jp40 }).linkClosureAndJoinPoint(4112));
        JoinPoint jp41 = Factory.makeJP(ajc$tjp_41, ajc$this, context7, thumbnailStrategy);
        // The return value of the last setter is not used.
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                new ValidateWorkbookActivity$AjcClosure83(new Object[] { ajc$this, context7, thumbnailStrategy, jp41 }).linkClosureAndJoinPoint(4112));
    }

    /**
     * Around body of verifyDataServerDataSources, run inside the read-only transaction. A data
     * source connected to the data server names the published data source by its repository URL.
     */
    static final void verifyDataServerDataSources_aroundBody86(ValidateWorkbookActivity ajc$this, IMetric metric,
            List datasourceInfoList, int siteId, String workbookName, LanguageCode language) {
        // Counts data server connections across all data sources. A count of 0 is still recorded
        // when there are none.
        int dataServerDatasourceCount = 0;
        for (Object datasourceInfo : datasourceInfoList) {
            // A connection without a "class" attribute yields null, which equalsIgnoreCase treats
            // as no match, so the connection is skipped.
            for (ConnectionInfo connection : ((DatasourceInfo) datasourceInfo).getConnections()) {
                final Map<String, String> attributes = connection.getConnectionAttributes();
                if (!DATA_SERVER_CONNECTION_CLASS.equalsIgnoreCase(attributes.get("class"))) {
                    continue;
                }
                dataServerDatasourceCount++;
                // For data server connections, "dbname" holds the published data source's
                // repository URL. For example, two data sources with one such connection each,
                // both found on site 7, record a count of 2. If the second is missing, the error
                // is thrown and no count is recorded.
                final String repositoryUrl = attributes.get("dbname");
                if (Strings.isNullOrEmpty(repositoryUrl) || ajc$this.m_datasourceService.findByRepositoryUrl(repositoryUrl, siteId) == null) {
                    LOGGER.error("Workbook {} uses published data source {}, which site {} does not have", workbookName, repositoryUrl, siteId);
                    throw new PublishingException(ajc$this.m_localizedStrings.get("errors.publish.datasource.not.found", language),
                            new ServerStatusInfo(new TableauErrorCode(-1108245166), TableauErrorSource.DataSource, TableauStatusCode.NOT_FOUND));
                }
            }
        }
        metric.annotate("data_server_datasources_count", dataServerDatasourceCount);
    }

    /**
     * The _aroundBody methods below hold the plain calls that the closures run when the monitoring
     * aspect proceeds. Each number is twice the index of its static part: getSite_aroundBody2
     * pairs with ajc$tjp_1, and validate_aroundBody84 with ajc$tjp_42.
     */
    static final int getSiteId_aroundBody0(ValidateWorkbookActivity ajc$this, IAuthenticatedUser target, JoinPoint thisJoinPoint) {
        return target.getSiteId();
    }

    static final ISite getSite_aroundBody2(ValidateWorkbookActivity ajc$this, ISiteService target, IAuthenticatedUser authenticatedUser, int siteId, JoinPoint thisJoinPoint) {
        return target.getSite(authenticatedUser, siteId);
    }

    /**
     * The target is the public validator taken from its field when the join point was built.
     */
    static final void validateAndUpdatePublishWorkbookContext_aroundBody4(ValidateWorkbookActivity ajc$this, TableauPublicValidatorForWorkbookParams target, IPublishWorkbookContextBuilder contextBuilder, PublishWorkbookParams params, LanguageCode languageCode, JoinPoint thisJoinPoint) {
        target.validateAndUpdatePublishWorkbookContext(contextBuilder, params, languageCode);
    }

    static final void verifyWorkbookParameters_aroundBody6(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, PublishWorkbookParams params, LanguageCode language, JoinPoint thisJoinPoint) {
        target.verifyWorkbookParameters(params, language);
    }

    static final IContainerParams validateIfTargetExistsAndSetContainerParams_aroundBody8(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, LanguageCode language, ISite site, IAuthenticatedUser user, PublishWorkbookParams params, JoinPoint thisJoinPoint) {
        return target.validateIfTargetExistsAndSetContainerParams(language, site, user, params);
    }

    static final void verifyPublishPermissions_aroundBody10(ValidateWorkbookActivity ajc$this, PublishingHelperService target, IContainerParams containerParams, IAuthenticatedUser user, LanguageCode languageCode, JoinPoint thisJoinPoint) {
        target.verifyPublishPermissions(containerParams, user, languageCode);
    }

    static final String getTwbPath_aroundBody12(ValidateWorkbookActivity ajc$this, PublishWorkbookParams target, JoinPoint thisJoinPoint) {
        return target.getTwbPath();
    }

    static final VizqlWorkerWorkbookInfo.WorkbookInfoResult getWorkbookMetaInfoOrThrow_aroundBody14(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, String twbPath, JoinPoint thisJoinPoint) {
        return target.getWorkbookMetaInfoOrThrow(twbPath);
    }

    static final String getVersion_aroundBody16(ValidateWorkbookActivity ajc$this, VizqlWorkerWorkbookInfo.WorkbookInfoResult target, JoinPoint thisJoinPoint) {
        return target.getVersion();
    }

    static final void verifyVersionCompatibility_aroundBody18(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, String version, LanguageCode language, JoinPoint thisJoinPoint) {
        target.verifyVersionCompatibility(version, language);
    }

    static final List getDcInfoList_aroundBody20(ValidateWorkbookActivity ajc$this, VizqlWorkerWorkbookInfo.WorkbookInfoResult target, JoinPoint thisJoinPoint) {
        return target.getDcInfoList();
    }

    /**
     * Static call; its result is the DatasourceInfo list that every later data source check and
     * the context receive.
     */
    static final List build_aroundBody22(ValidateWorkbookActivity ajc$this, List sourceList, JoinPoint thisJoinPoint) {
        return DatasourceInfoBuilder.build(sourceList);
    }

    static final List getDcInfoList_aroundBody24(ValidateWorkbookActivity ajc$this, VizqlWorkerWorkbookInfo.WorkbookInfoResult target, JoinPoint thisJoinPoint) {
        return target.getDcInfoList();
    }

    /**
     * The local data info is derived from the same data source info list as the DatasourceInfo
     * list.
     */
    static final LocalDataInfo get_aroundBody26(ValidateWorkbookActivity ajc$this, List list, JoinPoint thisJoinPoint) {
        return LocalDataInfo.get(list);
    }

    static final int getId_aroundBody28(ValidateWorkbookActivity ajc$this, ISite target, JoinPoint thisJoinPoint) {
        return target.getId();
    }

    static final String getWorkbookName_aroundBody30(ValidateWorkbookActivity ajc$this, PublishWorkbookParams target, JoinPoint thisJoinPoint) {
        return target.getWorkbookName();
    }

    /**
     * Calls the public, transactional verifyDataServerDataSources on the target rather than its
     * around body, so the transaction aspect still runs.
     */
    static final void verifyDataServerDataSources_aroundBody32(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, IMetric metric, List datasourceInfoList, int siteId, String workbookName, LanguageCode language, JoinPoint thisJoinPoint) {
        target.verifyDataServerDataSources(metric, datasourceInfoList, siteId, workbookName, language);
    }

    static final PublishingClientType getPublishingClientType_aroundBody34(ValidateWorkbookActivity ajc$this, PublishWorkbookParams target, JoinPoint thisJoinPoint) {
        return target.getPublishingClientType();
    }

    static final IWorkbookKeyChainHandler select_aroundBody36(ValidateWorkbookActivity ajc$this, WorkbookKeyChainHandlerFactory target, PublishingClientType publishingClientType, JoinPoint thisJoinPoint) {
        return target.select(publishingClientType);
    }

    /**
     * processKeyChain is declared to throw java.lang.Exception, so any Throwable is caught here
     * and rethrown unchanged through rethrow$ instead of being wrapped.
     */
    static final IPublishingKeychain processKeyChain_aroundBody38(ValidateWorkbookActivity ajc$this, IWorkbookKeyChainHandler target, PublishWorkbookParams params, IAuthenticatedUser user, LanguageCode language, PublishingKeychain keyChain, JoinPoint thisJoinPoint) {
        try {
            return target.processKeyChain(params, user, language, keyChain);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final String getKeychain_aroundBody40(ValidateWorkbookActivity ajc$this, IPublishingKeychain target, JoinPoint thisJoinPoint) {
        return target.getKeychain();
    }

    static final void verifyWorkbookConnections_aroundBody42(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, IMetric metric, PublishWorkbookParams params, List datasourceInfoList, IAuthenticatedUser user, String keychain, LanguageCode language, JoinPoint thisJoinPoint) {
        target.verifyWorkbookConnections(metric, params, datasourceInfoList, user, keychain, language);
    }

    static final Optional verifyWorkbookChecksAndGetExistingWorkbookIfPresent_aroundBody44(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, PublishWorkbookParams params, IAuthenticatedUser user, LanguageCode language, IContainerParams containerParams, JoinPoint thisJoinPoint) {
        return target.verifyWorkbookChecksAndGetExistingWorkbookIfPresent(params, user, language, containerParams);
    }

    static final void validatePublicWorkbook_aroundBody46(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, PublishWorkbookParams params, IAuthenticatedUser user, ISite site, Optional existingWorkbook, List datasourceInfoList, LanguageCode language, JoinPoint thisJoinPoint) {
        target.validatePublicWorkbook(params, user, site, existingWorkbook, datasourceInfoList, language);
    }

    static final Metrics getMetrics_aroundBody48(ValidateWorkbookActivity ajc$this, PublishWorkbookParams target, JoinPoint thisJoinPoint) {
        return target.getMetrics();
    }

    /**
     * Records on the publish metrics whether this is a new workbook.
     */
    static final void setNew_aroundBody50(ValidateWorkbookActivity ajc$this, Metrics target, Boolean isNew, JoinPoint thisJoinPoint) {
        target.setNew(isNew);
    }

    static final boolean isComputeMetadata_aroundBody52(ValidateWorkbookActivity ajc$this, PublishWorkbookParams target, JoinPoint thisJoinPoint) {
        return target.isComputeMetadata();
    }

    static final List getViewParamsList_aroundBody54(ValidateWorkbookActivity ajc$this, PublishWorkbookParams target, JoinPoint thisJoinPoint) {
        return target.getViewParamsList();
    }

    static final void verifyViewParameters_aroundBody56(ValidateWorkbookActivity ajc$this, ValidateWorkbookActivity target, List viewParamsList, LanguageCode language, ThumbnailCreationStrategy thumbnailStrategy, JoinPoint thisJoinPoint) {
        target.verifyViewParameters(viewParamsList, language, thumbnailStrategy);
    }

    static final Metrics getMetrics_aroundBody58(ValidateWorkbookActivity ajc$this, PublishWorkbookParams target, JoinPoint thisJoinPoint) {
        return target.getMetrics();
    }

    /**
     * Static check for an active extract creation job, given the existing workbook optional.
     */
    static final void verifyNoActiveExtractCreationJob_aroundBody60(ValidateWorkbookActivity ajc$this, Metrics metrics, Optional existingContent, LanguageCode languageCode, PublishingExceptionFactory publishingExceptionFactory, JoinPoint thisJoinPoint) {
        ConcurrentExtractTaskChecker.verifyNoActiveExtractCreationJob(metrics, existingContent, languageCode, publishingExceptionFactory);
    }

    /**
     * The only call on the builder; it returns the context that the following setters work on.
     */
    static final PublishWorkbookContext setSite_aroundBody62(ValidateWorkbookActivity ajc$this, IPublishWorkbookContextBuilder target, ISite site, JoinPoint thisJoinPoint) {
        return target.setSite(site);
    }

    static final PublishWorkbookContext setExistingWorkbook_aroundBody64(ValidateWorkbookActivity ajc$this, PublishWorkbookContext target, Optional workbook, JoinPoint thisJoinPoint) {
        return target.setExistingWorkbook(workbook);
    }

    static final PublishWorkbookContext setContainerParams_aroundBody66(ValidateWorkbookActivity ajc$this, PublishWorkbookContext target, IContainerParams containerParams, JoinPoint thisJoinPoint) {
        return target.setContainerParams(containerParams);
    }

    static final PublishWorkbookContext setPublishingKeychain_aroundBody68(ValidateWorkbookActivity ajc$this, PublishWorkbookContext target, IPublishingKeychain publishingKeychain, JoinPoint thisJoinPoint) {
        return target.setPublishingKeychain(publishingKeychain);
    }

    static final PublishWorkbookContext setDatasourceInfoList_aroundBody70(ValidateWorkbookActivity ajc$this, PublishWorkbookContext target, List datasourceInfoList, JoinPoint thisJoinPoint) {
        return target.setDatasourceInfoList(datasourceInfoList);
    }

    static final PublishWorkbookContext setLocalDataInfo_aroundBody72(ValidateWorkbookActivity ajc$this, PublishWorkbookContext target, LocalDataInfo localDataInfo, JoinPoint thisJoinPoint) {
        return target.setLocalDataInfo(localDataInfo);
    }

    static final String getVersion_aroundBody74(ValidateWorkbookActivity ajc$this, VizqlWorkerWorkbookInfo.WorkbookInfoResult target, JoinPoint thisJoinPoint) {
        return target.getVersion();
    }

    static final PublishWorkbookContext setWorkbookVersion_aroundBody76(ValidateWorkbookActivity ajc$this, PublishWorkbookContext target, String workbookVersion, JoinPoint thisJoinPoint) {
        return target.setWorkbookVersion(workbookVersion);
    }

    static final String getDefaultViewName_aroundBody78(ValidateWorkbookActivity ajc$this, VizqlWorkerWorkbookInfo.WorkbookInfoResult target, JoinPoint thisJoinPoint) {
        return target.getDefaultViewName();
    }

    static final PublishWorkbookContext setWorkbookDefaultView_aroundBody80(ValidateWorkbookActivity ajc$this, PublishWorkbookContext target, String workbookDefaultView, JoinPoint thisJoinPoint) {
        return target.setWorkbookDefaultView(workbookDefaultView);
    }

    static final PublishWorkbookContext setThumbnailCreationStrategy_aroundBody82(ValidateWorkbookActivity ajc$this, PublishWorkbookContext target, ThumbnailCreationStrategy thumbnailStrategy, JoinPoint thisJoinPoint) {
        return target.setThumbnailCreationStrategy(thumbnailStrategy);
    }

    /**
     * Builds all 44 join point static parts once for this class. The sub calls of validate get
     * method-call parts, while validate and verifyDataServerDataSources get method-execution
     * parts. Each signature gives the method name, the declaring type, the parameter types and
     * names joined by colons, the declared exceptions and the return type.
     */
    private static void ajc$preClinit() {
        final Factory factory = new Factory("ValidateWorkbookActivity.java", ValidateWorkbookActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSiteId", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 630);
        ajc$tjp_1 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSite", "com.elverel.domain.site.ISiteService", "com.elverel.domain.user.IAuthenticatedUser:int", "authenticatedUser:siteId", "", "com.elverel.domain.site.ISite"), 634);
        ajc$tjp_2 = factory.makeSJP("method-call", factory.makeMethodSig("4", "validateAndUpdatePublishWorkbookContext", "com.elverel.domain.publishing.workbook.TableauPublicValidatorForWorkbookParams", "com.elverel.domain.publishing.workbook.IPublishWorkbookContextBuilder:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode", "contextBuilder:params:languageCode", "", "void"), 638);
        ajc$tjp_3 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyWorkbookParameters", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode", "params:language", "", "void"), 642);
        ajc$tjp_4 = factory.makeSJP("method-call", factory.makeMethodSig("2", "validateIfTargetExistsAndSetContainerParams", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "com.elverel.core.localization.LanguageCode:com.elverel.domain.site.ISite:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.workbook.PublishWorkbookParams", "language:site:user:params", "", "com.elverel.domain.content.projects.IContainerParams"), 646);
        ajc$tjp_5 = factory.makeSJP("method-call", factory.makeMethodSig("1", "verifyPublishPermissions", "com.elverel.domain.publishing.shared.PublishingHelperService", "com.elverel.domain.content.projects.IContainerParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode", "containerParams:user:languageCode", "", "void"), 650);
        ajc$tjp_6 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getTwbPath", "com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 654);
        ajc$tjp_7 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getWorkbookMetaInfoOrThrow", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "java.lang.String", "twbPath", "", "com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo$WorkbookInfoResult"), 658);
        ajc$tjp_8 = factory.makeSJP("method-call", factory.makeMethodSig("11", "getVersion", "com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo$WorkbookInfoResult", "", "", "", "java.lang.String"), 662);
        ajc$tjp_9 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyVersionCompatibility", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "java.lang.String:com.elverel.core.localization.LanguageCode", "version:language", "", "void"), 666);
        // ajc$tjp_10 and ajc$tjp_12 describe the same getDcInfoList call but stay separate because
        // the call is made twice; ajc$tjp_24 and ajc$tjp_29 likewise both describe getMetrics.
        ajc$tjp_10 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDcInfoList", "com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo$WorkbookInfoResult", "", "", "", "java.util.List"), 670);
        ajc$tjp_11 = factory.makeSJP("method-call", factory.makeMethodSig("9", "build", "com.elverel.nativeapi.connections.DatasourceInfoBuilder", "java.util.List", "sourceList", "", "java.util.List"), 674);
        ajc$tjp_12 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDcInfoList", "com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo$WorkbookInfoResult", "", "", "", "java.util.List"), 678);
        ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("9", "get", "com.elverel.nativeapi.connections.LocalDataInfo", "java.util.List", "list", "", "com.elverel.nativeapi.connections.LocalDataInfo"), 682);
        ajc$tjp_14 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.site.ISite", "", "", "", "int"), 686);
        ajc$tjp_15 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getWorkbookName", "com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 690);
        ajc$tjp_16 = factory.makeSJP("method-call", factory.makeMethodSig("1", "verifyDataServerDataSources", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "com.vallalor.publishing.metrics.contracts.IMetric:java.util.List:int:java.lang.String:com.elverel.core.localization.LanguageCode", "metric:datasourceInfoList:siteId:workbookName:language", "", "void"), 694);
        ajc$tjp_17 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getPublishingClientType", "com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "com.elverel.domain.content.publishing.PublishingClientType"), 698);
        ajc$tjp_18 = factory.makeSJP("method-call", factory.makeMethodSig("1", "select", "com.elverel.domain.publishing.keychain.WorkbookKeyChainHandlerFactory", "com.elverel.domain.content.publishing.PublishingClientType", "publishingClientType", "", "com.elverel.domain.publishing.keychain.IWorkbookKeyChainHandler"), 702);
        // Declares java.lang.Exception, which is why processKeyChain_aroundBody38 catches and
        // rethrows.
        ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("401", "processKeyChain", "com.elverel.domain.publishing.keychain.IWorkbookKeyChainHandler", "com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode:com.elverel.domain.publishing.keychain.PublishingKeychain", "params:user:language:keyChain", "java.lang.Exception", "com.elverel.domain.publishing.keychain.IPublishingKeychain"), 707);
        ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getKeychain", "com.elverel.domain.publishing.keychain.IPublishingKeychain", "", "", "", "java.lang.String"), 714);
        ajc$tjp_21 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyWorkbookConnections", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.PublishWorkbookParams:java.util.List:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.core.localization.LanguageCode", "metric:params:datasourceInfoList:user:keychain:language", "", "void"), 718);
        ajc$tjp_22 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyWorkbookChecksAndGetExistingWorkbookIfPresent", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.projects.IContainerParams", "params:user:language:containerParams", "", "java.util.Optional"), 722);
        ajc$tjp_23 = factory.makeSJP("method-call", factory.makeMethodSig("2", "validatePublicWorkbook", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.site.ISite:java.util.Optional:java.util.List:com.elverel.core.localization.LanguageCode", "params:user:site:existingWorkbook:datasourceInfoList:language", "", "void"), 726);
        ajc$tjp_24 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 730);
        ajc$tjp_25 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setNew", "com.elverel.domain.content.publishing.Metrics", "java.lang.Boolean", "isNew", "", "void"), 734);
        ajc$tjp_26 = factory.makeSJP("method-call", factory.makeMethodSig("1", "isComputeMetadata", "com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "boolean"), 738);
        ajc$tjp_27 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getViewParamsList", "com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.util.List"), 742);
        ajc$tjp_28 = factory.makeSJP("method-call", factory.makeMethodSig("1", "verifyViewParameters", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "java.util.List:com.elverel.core.localization.LanguageCode:com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy", "viewParamsList:language:thumbnailStrategy", "", "void"), 746);
        ajc$tjp_29 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 750);
        // Declares PublishingException, which is unchecked here, since verifyViewParameters throws
        // it without a throws clause; so verifyNoActiveExtractCreationJob_aroundBody60 needs no
        // catch.
        ajc$tjp_30 = factory.makeSJP("method-call", factory.makeMethodSig("9", "verifyNoActiveExtractCreationJob", "com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker", "com.elverel.domain.content.publishing.Metrics:java.util.Optional:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.publishing.PublishingExceptionFactory", "metrics:existingContent:languageCode:publishingExceptionFactory", "com.elverel.domain.exception.PublishingException", "void"), 754);
        ajc$tjp_31 = factory.makeSJP("method-call", factory.makeMethodSig("401", "setSite", "com.elverel.domain.publishing.workbook.IPublishWorkbookContextBuilder", "com.elverel.domain.site.ISite", "site", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 758);
        ajc$tjp_32 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setExistingWorkbook", "com.elverel.domain.publishing.workbook.PublishWorkbookContext", "java.util.Optional", "workbook", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 762);
        ajc$tjp_33 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setContainerParams", "com.elverel.domain.publishing.workbook.PublishWorkbookContext", "com.elverel.domain.content.projects.IContainerParams", "containerParams", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 766);
        ajc$tjp_34 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setPublishingKeychain", "com.elverel.domain.publishing.workbook.PublishWorkbookContext", "com.elverel.domain.publishing.keychain.IPublishingKeychain", "publishingKeychain", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 770);
        ajc$tjp_35 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setDatasourceInfoList", "com.elverel.domain.publishing.workbook.PublishWorkbookContext", "java.util.List", "datasourceInfoList", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 774);
        ajc$tjp_36 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setLocalDataInfo", "com.elverel.domain.publishing.workbook.PublishWorkbookContext", "com.elverel.nativeapi.connections.LocalDataInfo", "localDataInfo", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 778);
        ajc$tjp_37 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getVersion", "com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo$WorkbookInfoResult", "", "", "", "java.lang.String"), 782);
        ajc$tjp_38 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setWorkbookVersion", "com.elverel.domain.publishing.workbook.PublishWorkbookContext", "java.lang.String", "workbookVersion", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 786);
        ajc$tjp_39 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDefaultViewName", "com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo$WorkbookInfoResult", "", "", "", "java.lang.String"), 790);
        ajc$tjp_40 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setWorkbookDefaultView", "com.elverel.domain.publishing.workbook.PublishWorkbookContext", "java.lang.String", "workbookDefaultView", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 794);
        ajc$tjp_41 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setThumbnailCreationStrategy", "com.elverel.domain.publishing.workbook.PublishWorkbookContext", "com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy", "thumbnailStrategy", "", "com.elverel.domain.publishing.workbook.PublishWorkbookContext"), 798);
        // Unlike the call parts above, these execution parts describe running validate and
        // verifyDataServerDataSources themselves; they back the join point made in validate and
        // the transaction advice.
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "validate", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.workbook.IPublishWorkbookContextBuilder:com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.core.localization.LanguageCode:com.elverel.domain.user.IAuthenticatedUser", "metric:contextBuilder:params:language:user", "", "void"), 212);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "verifyDataServerDataSources", "com.elverel.domain.publishing.workbook.ValidateWorkbookActivity", "com.vallalor.publishing.metrics.contracts.IMetric:java.util.List:int:java.lang.String:com.elverel.core.localization.LanguageCode", "metric:datasourceInfoList:siteId:workbookName:language", "", "void"), 226);
    }

    /**
     * Lets a checked exception from a woven call pass through code that declares none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, which satisfies Java's
        // checked-exception rules. The cast is erased at run time, so the original throwable
        // leaves unchanged. The RuntimeException return type lets callers write throw
        // rethrow$(...), so the branch visibly ends.
        throw (T) thrown;
    }
}

package com.elverel.domain.publishing.datasource;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.publishing.DatasourceExtractInfo;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishedResourceFileStoringHandler;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.datasource.operation.IPublishDataSourceAction;
import com.elverel.domain.publishing.extracts.IDatasourceExtractPublishingService;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.shared.DeleteFileTask;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.UnicodeUtils;

import java.io.File;
import java.lang.annotation.Annotation;
import java.time.Duration;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint$StaticPart;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service that checks datasource publish requests and publishes them; rejections are
 * PublishingExceptions localized to the caller's language code.
 */
@Service
public class PublishDataSourceAction implements IPublishDataSourceAction {

    /**
     * Future offset of extractUpdateTime at or above which publishing is refused; smaller future
     * offsets are only logged.
     */
    public static final Duration ONE_YEAR;

    protected Logger m_logger = LoggerFactory.getLogger(PublishDataSourceAction.class);

    private final IAppConfig m_app;

    private final IAuthorizationService m_authorizationService;

    private final IDatasourceExtractPublishingService m_datasourceExtractPublishingService;

    private final IReducedResourcePublishingService m_reducedResourcePublishingService;

    private final VqlServerService m_vqlServerService;

    private final IGroupService m_groupService;

    private final IDatabaseService m_databaseService;

    private final DatasourceFileStoringHandler m_datasourceFileStoringHandler;

    private final PublishingHelperService m_publishingHelperService;

    private final PublishingExceptionFactory m_publishingExceptionFactory;

    private final IAdminService m_adminService;

    private final ILocalizedStrings m_localizedStrings;

    private static JoinPoint$StaticPart ajc$tjp_44;

    private static Annotation ajc$anno$0;

    private static JoinPoint$StaticPart ajc$tjp_84;

    /**
     * Checks run in order and the first failure throws: name, then paths, then the remaining
     * rules.
     */
    private void verifyDatasourceParameters(PublishDatasourceParams datasourceParams, LanguageCode languageCode)
    {
        verifyDatasourceName(datasourceParams, languageCode);
        verifyTdsAndTdePath(datasourceParams, languageCode);

        // A tdePath is only accepted when files are included; tdePath null skips this rule.
        if (datasourceParams.getTdePath() != null && !datasourceParams.isIncludeFiles()) {
            // The extract cannot be uploaded if includeFiles is false
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.INVALID_ARGUMENT, datasourceParams.getMetrics(), languageCode,
                    new Object[0]);
        }

        if (datasourceParams.getDescription() != null){
            // The limit is read from app config on every call; a null description skips the length
            // check entirely.
            int maxDescriptionLength = m_app.getInt("vizportal.max_description_length");
            int descriptionLength = UnicodeUtils.getUnicodeCharacterCount(datasourceParams.getDescription());

            if (descriptionLength > maxDescriptionLength) {
                throw m_publishingExceptionFactory.buildPublishingException(
                        PublishingErrorCode.DATA_SOURCE_DESCRIPTION_TOO_LONG, datasourceParams.getMetrics(), languageCode,
                        new Object[] {
                            datasourceParams.getDescription().length(), // number of characters in description
                            maxDescriptionLength + 1,
                            datasourceParams.getDescription()});
            }
        }

        // At most one keychain source may be given; both null passes.
        if (datasourceParams.getKeychainData() != null && datasourceParams.getNonEncryptedKeychain() != null){
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.AMBIGUOUS_KEYCHAIN_SOURCE, datasourceParams.getMetrics(), languageCode,
                    new Object[0]);
        }

        // Boolean.TRUE.equals treats a null encryptExtracts as not requested, so null never throws
        // here.
        if (Boolean.TRUE.equals(datasourceParams.getEncryptExtracts()) && !m_adminService.isExtractEncryptionEnabled()) {
                throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }

        // A DataRole parent may not bring its own explicit permissions;
        // setExplicitPermissionsInDatasourceParams builds a fixed set instead.
        if (datasourceParams.getParentType() != null
                && datasourceParams.getParentType().equals(IDatasource.ParentType.DataRole)
                && datasourceParams.getExplicitPermissionsData() != null) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_ROLE_PERMISSION_NOT_NULL, datasourceParams.getMetrics(), languageCode,
                    new Object[0]);
        }

    }

    /**
     * Null and empty names give different error codes, so the null check must stay first.
     */
    private void verifyDatasourceName(PublishDatasourceParams datasourceParams, LanguageCode languageCode) {
        String datasourceName = datasourceParams.getDatasourceName();

        if (datasourceName == null) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.INVALID_ARGUMENT, datasourceParams.getMetrics(), languageCode, new Object[0]);
        }

        if (datasourceName.isEmpty()) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_SOURCE_NAME_EMPTY, datasourceParams.getMetrics(), languageCode, new Object[0]);
        }

        // Inclusive limit: 255 characters pass, 256 fail, and the error reports maxLength + 1,
        // i.e. 256, as the first length refused.
        final int maxLength = 255;

        if (UnicodeUtils.getUnicodeCharacterCount(datasourceName) > maxLength) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_SOURCE_NAME_TOO_LONG, datasourceParams.getMetrics(), languageCode,
                    new Object[] {
                            datasourceName.length(), // number of characters in datasource name
                            maxLength + 1,
                            datasourceName});
        }

    }

    private void verifyTdsAndTdePath(PublishDatasourceParams datasourceParams, LanguageCode languageCode) {
        // The TDS path is preferred; with only a TDE path, the extract file is checked as the
        // content file and then checked again below. Both null fails with INVALID_ARGUMENT.
        String contentFilePath = Optional.ofNullable(datasourceParams.getTdsPath()).orElse(datasourceParams.getTdePath());
        verifyPathIsValidAndExists(contentFilePath, datasourceParams.getMetrics(), languageCode);
        Optional.ofNullable(datasourceParams.getTdePath()).ifPresent(tdePath -> verifyPathIsValidAndExists(tdePath, datasourceParams.getMetrics(), languageCode));
    }

    private void verifyPathIsValidAndExists(String contentFilePath, Metrics metrics, LanguageCode languageCode) {
        if (contentFilePath == null) {
            m_logger.error("Extract file path is empty");
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.INVALID_ARGUMENT, metrics, languageCode,
                    new ServerStatusInfo(new TableauErrorCode(-88714458), TableauErrorSource.DataSource, TableauStatusCode.INVALID_ARGUMENT),
                    new Object[0]);
        }

        // isFile() is false for a missing path and for a directory, so both give
        // DATA_SOURCE_NOT_FOUND.
        if (!new File(contentFilePath).isFile()) {
            m_logger.error("Extract file path provided does not exist or is not a file: {}", contentFilePath);
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_SOURCE_NOT_FOUND, metrics, languageCode,
                    new ServerStatusInfo(new TableauErrorCode(-685160911), TableauErrorSource.DataSource, TableauStatusCode.NOT_FOUND),
                    new Object[0]);
        }
    }

    /**
     * processExtract must run before DatasourceExtractInfo is built, because it replaces tdsPath
     * with the generated TDS file that the info is built from.
     */
    private void processAndVerifyDataSource(IMetric metric, PublishDataSourceContext context)
            throws Exception {
        if (isExtract(metric, context))
        {
            processExtract(metric, context);
        }

        PublishDatasourceParams datasourceParams = context.getInput();

        DatasourceExtractInfo datasourceExtractInfo = new DatasourceExtractInfo(m_vqlServerService,
                m_datasourceFileStoringHandler, datasourceParams);

        context.setDatasourceExtractInfo(datasourceExtractInfo);
        DatasourceInfo datasourceInfo = datasourceExtractInfo.getDatasourceInfo();

        // Must follow setDatasourceExtractInfo, since verifyDatasourceInfo reads the info back
        // from the context.
        verifyDatasourceInfo(context, metric);

        Set<String> localWebdataconnectors = m_publishingHelperService.getLocalWebdataconnectors(datasourceInfo);
        // Annotates the metric with the count as a decimal string, e.g. "0" when there are none.
        metric.annotate("local_wdc_count", Integer.toString(localWebdataconnectors.size()));
        context.setLocalWebdataconnectors(localWebdataconnectors);
    }

    /**
     * throws an exception if an issue with the datasource exists
     */
    void verifyDatasourceInfo(PublishDataSourceContext context, IMetric metric) {
        // Requires extract info already set on the context; get() on an empty value throws.
        DatasourceInfo datasourceInfo = context.getDatasourceExtractInfo().get().getDatasourceInfo();
        LanguageCode languageCode = context.getLanguageCode();
        PublishDatasourceParams datasourceParams = context.getInput();

        String dbClass = datasourceInfo.getDbClass();
        // Only the exact dbClass "sqlproxy" is refused; equals on the literal lets a null dbClass
        // through.
        if ("sqlproxy".equals(dbClass)) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_SOURCE_RESTRICTED, datasourceParams.getMetrics(), languageCode,
                    new Object[] {context.getAuthenticatedUser()});
        }

        // Order: restricted-class check, then update time, then version compatibility; the first
        // failure throws.
        verifyDatasourceInfoExtractUpdateTime(datasourceInfo, languageCode);

        m_vqlServerService.verifyVersionCompatibility(datasourceInfo.getVersion(), languageCode);
    }

    /**
     * Rejects an extractUpdateTime that lies one year or more in the future; a smaller future offset is
     * only logged.
     */
    void verifyDatasourceInfoExtractUpdateTime(DatasourceInfo datasourceInfo, LanguageCode languageCode) {
        // Both times are epoch milliseconds. An update time 1000 ms ahead gives a 1000 ms
        // duration: not negative, so only a warning. Any time in the past is negative and passes
        // silently. A duration of exactly ONE_YEAR already throws because the test is >= 0.
        Duration timeUntilUpdate = Duration.ofMillis(datasourceInfo.getExtractUpdateTime() - System.currentTimeMillis());
        if (timeUntilUpdate.compareTo(ONE_YEAR) >= 0) {
            throw new PublishingException(
                    m_localizedStrings.get(
                            PublishingErrorCode.INVALID_EXTRACT_UPDATE_TIME.getMessageId(),
                            languageCode,
                            new Object[] {datasourceInfo.getExtractUpdateTime()}),
                            new ServerStatusInfo(new TableauErrorCode(1611462305), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        } else if (!timeUntilUpdate.isNegative()) {
            // logging the fishy extractUpdateTime if it is in the future, but even if that's the case, allow
            // the publishing proceed.
            m_logger.warn(String.format("Datasource extractUpdateTime set to a future date: %d", datasourceInfo.getExtractUpdateTime()));
        }
    }

    private boolean isExtract(IMetric metric, PublishDataSourceContext context) throws Exception  {
        // determine if this is an extract
        PublishDatasourceParams datasourceParams = context.getInput();
        // A publish counts as an extract only when tdePath is non-null; the annotation is "TRUE"
        // or "FALSE".
        boolean isExtract = datasourceParams.getTdePath() != null;
        metric.annotate("creates_tds_for_extract", Boolean.toString(isExtract).toUpperCase());
        return isExtract;
    }

    private void processExtract(IMetric metric, PublishDataSourceContext context)
            throws Exception {
        PublishDatasourceParams datasourceParams = context.getInput();

        // Assumes the context holds an IAuthenticatedUser; anything else fails the cast.
        IUser user = ((IAuthenticatedUser) context.getAuthenticatedUser()).getUser();

        try {
            File tdsFile = (File) metric.run("ExtractPublishingService.createDatasourceXMLFromExtractFile", () -> {
                return m_datasourceExtractPublishingService.createDatasourceXMLFromExtractFile(
                        datasourceParams.getDatasourceName(),
                        datasourceParams.getTdePath(),
                        user,
                        datasourceParams.getWorkgroupSessionId());
            });
            // From here on the request carries the generated TDS path, so later steps treat it
            // like a TDS publish.
            datasourceParams.setTdsPath(tdsFile.getAbsolutePath());

            // The generated file is queued for deletion with doAlways, so it is not left behind
            // whether publishing succeeds or fails.
            context.getPostProcessingContext().doAlways(new DeleteFileTask(Arrays.asList(tdsFile)));
            metric.annotate("tds_path", tdsFile.getAbsolutePath());
        }
        catch (TableauException exc) {
            // Only TableauException is converted, with a fixed error code; other exceptions
            // propagate unchanged.
            throw TableauExceptionUtils.toNativeException(exc, new TableauErrorCode(1811068621));
        }
    }

    private boolean hasEmbeddedExtract(IMetric metric, PublishDataSourceContext context) throws Exception {
        // Requires extract info on the context, like verifyDatasourceInfo.
        PublishedResourceFileStoringHandler.RepoStorage repoStorage = context.getDatasourceExtractInfo().get().getRepoStorage();

        boolean hasExtract = repoStorage.storeReduced();
        // Geocoding upload is not accepted on this path; if set, checkArgument throws
        // IllegalArgumentException before the metric is annotated.
        Preconditions.checkArgument(!repoStorage.uploadGeocoding);
        metric.annotate("uploads_extracts_and_stores_reduced", Boolean.toString(hasExtract).toUpperCase());

        return hasExtract;
    }

    // Woven by AspectJ: the call is routed through the instrumentation aspect.
    @Instrumented("service.datasourcePublishing.uploadExtractForPublishDatasource")
    protected void processEmbeddedExtract(IMetric metric, PublishDataSourceContext context, ICleanupOnFailureHelper cleanup) {
        // Arguments are packed into a join point and a closure so InstrumentationAspect can run
        // the annotated body around its instrumentation.
        try {
            IMetric metric1 = metric;
            PublishDataSourceContext context1 = context;
            ICleanupOnFailureHelper helper = cleanup;
            JoinPoint$StaticPart part = ajc$tjp_44;
            Object[] joinPointArgs = new Object[3];
            joinPointArgs[0] = metric1;
            joinPointArgs[1] = context1;
            joinPointArgs[2] = helper;
            JoinPoint point = Factory.makeJP(part, this, this, joinPointArgs);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = metric1;
            closureArgs[2] = context1;
            closureArgs[3] = helper;
            closureArgs[4] = point;
            PublishDataSourceAction$AjcClosure89 closure;
            ProceedingJoinPoint proceedingPoint = ((AroundClosure) (closure = new PublishDataSourceAction$AjcClosure89(closureArgs)))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$0;
            // First call reads the annotation reflectively by exact parameter types; renaming the
            // method or changing its parameters breaks this lookup.
            if (annotation == null) {
                annotation = PublishDataSourceAction.class
                        .getDeclaredMethod("processEmbeddedExtract", IMetric.class, PublishDataSourceContext.class,
                                ICleanupOnFailureHelper.class).getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Woven by AspectJ: the call is run inside the Spring transaction aspect.
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @PublishingInstrumented(monitorSubCalls = true)
    private IDatasource updateDatabaseForPublishDatasource(IMetric metric, PublishDataSourceContext context) throws Exception {
        // REQUIRED joins a running transaction or starts one. rollbackFor = Exception also rolls
        // back on checked exceptions, which Spring otherwise commits. Because the aspect is
        // applied directly rather than through a proxy, this holds for a private method and for
        // calls from this class.
        IMetric metric1 = metric;
        PublishDataSourceContext context1 = context;
        JoinPoint point = Factory.makeJP(ajc$tjp_84, this, this, metric1, context1);
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = metric1;
        closureArgs[2] = context1;
        closureArgs[3] = point;
        return (IDatasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new PublishDataSourceAction$AjcClosure171(closureArgs), ajc$tjp_84);
    }

    /**
     * Deletes the reduced file only when an upload result exists and has a file. deleteQuietly
     * never throws, so cleanup cannot hide the original failure.
     */
    private void cleanup(PublishDataSourceContext context) {
        IReducedResourcePublishingService.IUploadResult uploadResult = context.getUploadResult().isPresent() ? context.getUploadResult().get() : null;

        if (uploadResult != null) {
            File tdsxFileName = uploadResult.getReducedFile();
            if (tdsxFileName != null)
            {
                m_logger.info("Transaction failed during publishDatasource, deleting tdsx file: " + tdsxFileName);
                FileUtils.deleteQuietly(tdsxFileName);
            }
        }
    }

    /**
     * Replaces any explicit permissions already on the params with three base rules for the site's
     * All Users group: write allowed, read and connect denied.
     */
    private void setExplicitPermissionsInDatasourceParams(IAuthenticatedUser authenticatedUser, PublishDatasourceParams datasourceParams) {
        m_logger.info("Setting explicit permission in datasourceParams for datasource {} with parent type DataRole", datasourceParams.getDatasourceName());

        // The group lookup goes through wrapUserVisibilityException, so the caller must be able to
        // see the All Users group of its own site.
        int allUsersGroupId = ((IGroup) CheckedExceptionHandler.wrapUserVisibilityException(() ->
                m_groupService.getAllUsersGroup(authenticatedUser, authenticatedUser.getSiteId()))).getId();

        ICapability writeCapability = m_authorizationService.getCapability(Cap.write);
        ExplicitPermission explicitPermissionAllUserWriteAllowed = new ExplicitPermission(
                allUsersGroupId, IPermission.GranteeType.Group, writeCapability, IPermission.ExplicitPermissionMode.GROUP_ALLOW);

        ICapability readCapability = m_authorizationService.getCapability(Cap.read);
        ExplicitPermission explicitPermissionAllUserReadDenied = new ExplicitPermission(
                allUsersGroupId, IPermission.GranteeType.Group, readCapability, IPermission.ExplicitPermissionMode.GROUP_DISALLOW);

        ICapability connectCapability = m_authorizationService.getCapability(Cap.connect);
        ExplicitPermission explicitPermissionAllUserConnectDenied = new ExplicitPermission(
                allUsersGroupId, IPermission.GranteeType.Group, connectCapability, IPermission.ExplicitPermissionMode.GROUP_DISALLOW);

        ExplicitPermissionsData newExplicitPermissionsData = new ExplicitPermissionsData();
        newExplicitPermissionsData.setBasePermissions(Arrays.asList(explicitPermissionAllUserWriteAllowed, explicitPermissionAllUserReadDenied, explicitPermissionAllUserConnectDenied));

        datasourceParams.setExplicitPermissionsData(newExplicitPermissionsData);
    }

    private void deleteExistingTableSources(IAuthenticatedUser authenticatedUser, IDatasource existingDatasource) {
        // Assumes the structural object is a Datasource entity; its id selects the table sources
        // to delete.
        Datasource existingDatasourceEntity = (Datasource) existingDatasource.getStructuralObject();
        // Deletion runs as the service process user of the caller's site, not as the caller.
        IAuthenticatedUser serviceAuthenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
        m_databaseService.deleteTableSourceB4ContentRepublish(serviceAuthenticatedUser, existingDatasourceEntity.getId(), SourceType.Datasource);
    }

    /**
     * After processExtract, tdsPath is the generated file, so external files are uploaded from
     * that TDS.
     */
    private IReducedResourcePublishingService.IUploadResult uploadExternalFilesForDatasource(PublishDatasourceParams datasourceParams, PublishDataSourceContext context, ICleanupOnFailureHelper cleanup) throws RuntimeException {
        return m_reducedResourcePublishingService.uploadExternalFiles(IPublishedResource.Type.Datasource,
                datasourceParams.getDatasourceName(), datasourceParams.getTdsPath(),
                ((IAuthenticatedUser) context.getAuthenticatedUser()).getUser(),
                datasourceParams.getWorkgroupSessionId(), cleanup);
    }

    static final String getLanguageCode_aroundBody0(PublishDataSourceAction action, PublishDatasourceParams params, JoinPoint point) {
        return params.getLanguageCode();
    }

    static final String getLanguageCode_aroundBody2(PublishDataSourceAction action, PublishDatasourceParams params, JoinPoint point) {
        return params.getLanguageCode();
    }

}

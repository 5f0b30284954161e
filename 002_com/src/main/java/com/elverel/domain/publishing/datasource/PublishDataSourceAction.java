package com.elverel.domain.publishing.datasource;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.core.lock.ConcurrentUpdateException;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.shared.IPublishingValidationExistingContext;
import java.io.Serializable;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.publishing.datasource.activities.ConstructDataSourceActivity;
import com.elverel.domain.publishing.datasource.activities.DataSourceSuccessfullyPublishedEventEmitter;
import com.elverel.domain.publishing.datasource.activities.DataSourceUpdateIndexingStrategy;
import com.elverel.domain.publishing.datasource.activities.PostPersistActivity;
import com.elverel.domain.publishing.datasource.keychain.PublishDatasourceKeychainHandler;
import com.elverel.domain.publishing.datasource.operation.DatasourceConnectionChecker;
import com.elverel.domain.publishing.datasource.operation.IPublishDataSourceAction;
import com.elverel.domain.publishing.extracts.IDatasourceExtractPublishingService;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.shared.DeleteFileTask;
import com.elverel.domain.publishing.shared.DeleteUploadFileTask;
import com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.publishing.workbook.IPublishingPostProcessingContext;
import com.elverel.domain.publishing.workbook.PublishingPostProcessingHandler;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.workgroup.service.VqlServerService;
import java.lang.annotation.Annotation;
import java.time.Duration;
import java.util.Optional;
import java.util.function.Consumer;
import javax.annotation.PostConstruct;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.google.common.base.Preconditions;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.publishing.DatasourceExtractInfo;
import com.elverel.domain.content.publishing.ExplicitPermissionsData;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishedResourceFileStoringHandler;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.content.util.TableauExceptionUtils;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.UnicodeUtils;
import java.io.File;
import java.util.Arrays;
import java.util.Set;
import org.apache.commons.io.FileUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;
import com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker;
import com.elverel.domain.publishing.service.operation_builder.metric.PublishingExceptionErrorCodeExtractor;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.util.CleanupOnFailureHelper;

/**
 * PublishDataSourceAction handles the publishing of datasource files for server content.
 */
@Service
public class PublishDataSourceAction implements IPublishDataSourceAction
{
  /**
   * Configuration key for the longest allowed data source description; verifyDatasourceParameters
   * reads the same key through a literal string rather than this constant, so the two must be kept
   * equal if the key ever changes.
   */
  private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";

  /**
   * Upper bound for how far in the future an extract update time may lie. It is set to 365 days in
   * the static initializer, so it is a fixed span rather than a calendar year and leap years add
   * nothing. verifyDatasourceInfoExtractUpdateTime rejects any offset equal to or above it.
   */
  public static final Duration ONE_YEAR;

  /**
   * Not final and protected, so a subclass can replace it; the static aroundBody methods read it
   * through the instance they are handed.
   */
  protected Logger m_logger = LoggerFactory.getLogger(PublishDataSourceAction.class);

  /**
   * Application configuration, read in this class only for the description length limit, and only
   * when a description is present.
   */
  private final IAppConfig m_app;

  /**
   * Resolves the write, read and connect capabilities for the data role permissions, and supplies
   * the site's service process user for deleting table sources.
   */
  private final IAuthorizationService m_authorizationService;

  /**
   * Supplies the lock on site id, project name and data source name taken at the start of the
   * database update; a lock held elsewhere surfaces as ConcurrentUpdateException.
   */
  private final ILockService m_lockService;

  /**
   * Used inside the transaction to find the current row detached by project id and name, to
   * persist the new row and to refresh it after the flush.
   */
  private final IDatasourceDao m_datasourceDao;

  /**
   * Turns an extract file into a TDS file during validation when the request carries only an
   * extract.
   */
  private final IDatasourceExtractPublishingService m_datasourceExtractPublishingService;

  /**
   * Uploads the external files of the TDS during execution; its upload result holds the reduced
   * file that cleanup deletes when the database update fails.
   */
  private final IReducedResourcePublishingService m_reducedResourcePublishingService;

  /**
   * Shared with every DatasourceExtractInfo built here, and used to check the data source's
   * version compatibility.
   */
  private final VqlServerService m_vqlServerService;

  /**
   * Records the audit entry for a successful publish inside the database transaction.
   */
  private final IAuditService m_auditService;

  /**
   * Looks up the site's all-users group that receives the data role permissions.
   */
  private final IGroupService m_groupService;

  /**
   * Controls the persistence context of the publishing transaction: constraints are deferred
   * before the first write, and pending changes are flushed before the project link is made and
   * again before the refresh.
   */
  private final IPersistenceContextDao m_persistenceContextDao;

  private final IWorkbookDao m_workbookDao;

  /**
   * Deletes table sources of an existing data source, acting as the service process user.
   */
  private final IDatabaseService m_databaseService;

  /**
   * Passed to each DatasourceExtractInfo together with m_vqlServerService and the request
   * parameters; the repository storage read by hasEmbeddedExtract comes from that extract info.
   */
  private final DatasourceFileStoringHandler m_datasourceFileStoringHandler;

  /**
   * Read only by init to build the indexing strategy, together with m_workbookDao; neither field
   * is read elsewhere in this class.
   */
  private final IPendingItemsTrackerFactory m_trackerFactory;

  /**
   * Checks licensing and publish permission, resolves the project during validation, and lists the
   * local web data connectors of the data source.
   */
  private final PublishingHelperService m_publishingHelperService;

  /**
   * Builds most of the localized PublishingExceptions thrown here, from an error code, the request
   * Metrics, the language and message arguments; the extract update time check builds its
   * exception directly from m_localizedStrings instead.
   */
  private final PublishingExceptionFactory m_publishingExceptionFactory;

  /**
   * Builds the data source entity from the context and the existing data source inside the
   * transaction.
   */
  private final ConstructDataSourceActivity m_constructDataSourceActivity;

  /**
   * Runs after the project link and the permission setup, with the new entity and the copy of the
   * previous row.
   */
  private final PostPersistActivity m_postPersistActivity;

  /**
   * Runs validateImpl and executeImpl as callbacks with the context's post-processing context,
   * where the cleanup tasks from setupPostProcessingTasks and processExtract are registered.
   */
  private final PublishingPostProcessingHandler m_postProcessingHandler;

  /**
   * Deletes the request's uploaded files through the success-only task registered in
   * setupPostProcessingTasks.
   */
  private final IFileUploadService m_fileUploadService;

  /**
   * Sends the published event once execution has finished and the cleanup helper is closed.
   */
  private final DataSourceSuccessfullyPublishedEventEmitter m_publishedEventEmitter;

  /**
   * Processes the keychain settings as the last step of validation, after the data source file has
   * been read and verified.
   */
  private final PublishDatasourceKeychainHandler m_keychainHandler;

  /**
   * Checks the data source connections as the first step of execution, before any upload or
   * database work starts, so a failure there leaves nothing to clean up.
   */
  private final DatasourceConnectionChecker m_connectionChecker;

  /**
   * Consulted only to learn whether extract encryption is enabled on the server, when a request
   * explicitly asks for encrypted extracts.
   */
  private final IAdminService m_adminService;

  /**
   * Loads the existing data source with the publishing user's visibility, both during validation
   * and inside the transaction.
   */
  private final IDatasourceService m_datasourceService;

  /**
   * Runs the existing content consistency checks under the publish lock, with the data source
   * found inside the transaction rather than the one found during validation.
   */
  private final ExistingContentConsistencyChecks m_existingConsistencyChecks;

  /**
   * Used only to localize the invalid extract update time message.
   */
  private final ILocalizedStrings m_localizedStrings;

  /**
   * Adds the newly stored data source to its project container inside the database transaction.
   */
  private final ILocationService m_locationService;

  /**
   * Consumer taking the id of the stored data source row. It is null until init runs, which is why
   * it is neither final nor set by the constructor; an instance built outside the container must
   * have init called before execute.
   */
  private Consumer<Integer> m_scheduleForIndexingFunction;

  /**
   * True when assertions are disabled for this class; while true, the project null check in
   * validateImpl does not fire.
   */
  private static final boolean $assertionsOff;

  /**
   * ajc$preClinit must run before anything else here, because every woven method builds its join
   * points from the static parts it assigns; the assertion flag and ONE_YEAR follow and stay fixed
   * for the life of the class.
   */
  static
  {
    ajc$preClinit();
    $assertionsOff = !PublishDataSourceAction.class.desiredAssertionStatus();
    ONE_YEAR = Duration.ofDays(365L);
  }

  /**
   * Package-private and autowired by Spring; it only stores the collaborators and performs no null
   * checks. The post-processing handler arrives under the parameter name
   * publishingPostProcessingExecutor and the extract publishing service as
   * extractPublishingService. The indexing consumer is left for init.
   */
  @Autowired
  PublishDataSourceAction(
      IAppConfig app,
      IAuthorizationService authorizationService,
      ILockService lockService,
      IDatasourceDao datasourceDao,
      VqlServerService vqlServerService,
      IAuditService auditService,
      IGroupService groupService,
      IPersistenceContextDao persistenceContextDao,
      IDatasourceExtractPublishingService extractPublishingService,
      IReducedResourcePublishingService reducedResourcePublishingService,
      IWorkbookDao workbookDao,
      IDatabaseService databaseService,
      DatasourceFileStoringHandler datasourceFileStoringHandler,
      IPendingItemsTrackerFactory trackerFactory,
      PublishingHelperService publishingHelperService,
      PublishingExceptionFactory publishingExceptionFactory,
      ConstructDataSourceActivity constructDataSourceActivity,
      PostPersistActivity postPersistActivity,
      PublishingPostProcessingHandler publishingPostProcessingExecutor,
      IFileUploadService fileUploadService,
      PublishDatasourceKeychainHandler keychainHandler,
      DatasourceConnectionChecker connectionChecker,
      DataSourceSuccessfullyPublishedEventEmitter dataSourceSuccessfullyPublishedEventEmitter,
      IAdminService adminService,
      IDatasourceService datasourceService,
      ExistingContentConsistencyChecks existingConsistencyChecks,
      ILocalizedStrings localizedStrings,
      ILocationService locationService)
  {
    m_app = app;
    m_authorizationService = authorizationService;
    m_lockService = lockService;
    m_datasourceDao = datasourceDao;
    m_datasourceExtractPublishingService = extractPublishingService;
    m_reducedResourcePublishingService = reducedResourcePublishingService;
    m_vqlServerService = vqlServerService;
    m_auditService = auditService;
    m_groupService = groupService;
    m_persistenceContextDao = persistenceContextDao;
    m_workbookDao = workbookDao;
    m_databaseService = databaseService;
    m_datasourceFileStoringHandler = datasourceFileStoringHandler;
    m_trackerFactory = trackerFactory;
    m_publishingHelperService = publishingHelperService;
    m_publishingExceptionFactory = publishingExceptionFactory;
    m_constructDataSourceActivity = constructDataSourceActivity;
    m_postPersistActivity = postPersistActivity;
    m_postProcessingHandler = publishingPostProcessingExecutor;
    m_fileUploadService = fileUploadService;
    m_publishedEventEmitter = dataSourceSuccessfullyPublishedEventEmitter;

    m_keychainHandler = keychainHandler;
    m_connectionChecker = connectionChecker;
    m_adminService = adminService;
    m_datasourceService = datasourceService;
    m_existingConsistencyChecks = existingConsistencyChecks;
    m_localizedStrings = localizedStrings;
    m_locationService = locationService;
  }

  @PostConstruct
  public void init()
  {
    // Built after injection so that the strategy receives the injected workbook DAO and tracker
    // factory; it is handed the stored row's id at the end of each successful database update.
    m_scheduleForIndexingFunction = new DataSourceUpdateIndexingStrategy(m_workbookDao, m_trackerFactory);
  }

  /**
   * Publishes a datasource through the monitoring aspect.
   * @param datasourceParams publish datasource parameter container
   * @param user the authenticated user doing the datasource publishing
   * @param parentMetric the metric associated with the datasource publish
   * @return int the ID for the new or updated datasource
   * @throws Exception generic exception if an error occurs in sub functions
   */
  @PublishingInstrumented(monitorSubCalls = true)
  public int publishDatasource(PublishDatasourceParams datasourceParams, IAuthenticatedUser user, IMetric parentMetric) throws Exception
  {
    // The method's own body is publishDatasource_aroundBody6. This wrapper only packs the
    // arguments into a join point for the monitoring aspect, and packs the same arguments plus
    // this and the join point into closure 7, in the order that closure expects.
    Object[] joinPointArgs = new Object[3];
    joinPointArgs[0] = datasourceParams;
    joinPointArgs[1] = user;
    joinPointArgs[2] = parentMetric;
    // ajc$tjp_3 describes the execution of publishDatasource itself, so the aspect handles it as
    // an annotated method rather than as a sub-call.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, joinPointArgs);
    PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
    Object[] closureState = new Object[5];
    closureState[0] = this;
    closureState[1] = datasourceParams;
    closureState[2] = user;
    closureState[3] = parentMetric;
    closureState[4] = joinPoint;
    // The woven around-advice runs the actual method body inside the closure
    return Conversions.intValue(aspect.instrumentAnnotatedMethods(
        new PublishDataSourceAction$AjcClosure7(closureState).linkClosureAndJoinPoint(69648)));
  }

  /**
   * Publishes the datasource of the given context through the monitoring aspect.
   * @param parentMetric the metric associated with the datasource publish
   * @param publishingContext datasource file publishing context
   * @return int the ID for the new or updated datasource
   * @throws Exception generic exception if an error occurs in sub functions
   */
  @PublishingInstrumented(monitorSubCalls = true)
  public int publishDatasourceMonitorErrorCode(IMetric parentMetric, PublishDataSourceContext publishingContext) throws Exception
  {
    // Same wrapping as publishDatasource: ajc$tjp_12 describes this method's execution, and
    // closure 25 carries the arguments to publishDatasourceMonitorErrorCode_aroundBody24, where
    // validate, execute and the error code recording run. The aspect returns the id boxed, so
    // Conversions.intValue unboxes it.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, parentMetric, publishingContext);
    PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
    Object[] closureState = new Object[4];
    closureState[0] = this;
    closureState[1] = parentMetric;
    closureState[2] = publishingContext;
    closureState[3] = joinPoint;
    return Conversions.intValue(aspect.instrumentAnnotatedMethods(
        new PublishDataSourceAction$AjcClosure25(closureState).linkClosureAndJoinPoint(69648)));
  }

  /**
   * Runs the datasource publish validation within the post-processing handler.
   * @param metric publish datasource validation metric container
   * @param publishingContext datasource file publishing context
   * @throws Exception generic exception if an error occurs in sub functions
   */
  @Override
  public void validate(IMetric metric, PublishDataSourceContext publishingContext) throws Exception
  {
    // validateImpl is handed over as a callback rather than called directly, so the handler
    // decides how the post-processing context's tasks react to the validation outcome; the context
    // passed along is the one setupPostProcessingTasks fills at the start of validateImpl.
    m_postProcessingHandler.handleValidate(
        metric,
        () -> validateImpl(metric, publishingContext),
        publishingContext.getPostProcessingContext());
  }

  /**
   * Registers the cleanup of the request's files: temporary files are deleted whatever the
   * outcome, while uploaded files are deleted through the file upload service only on success, as
   * the authenticated user from the context. The casts assume the context holds
   * PublishDatasourceParams and an IAuthenticatedUser.
   */
  private void setupPostProcessingTasks(PublishDataSourceContext publishingContext)
  {
    IPublishingPostProcessingContext postProcessingCtx = publishingContext.getPostProcessingContext();
    PublishDatasourceParams input = (PublishDatasourceParams)publishingContext.getInput();
    postProcessingCtx.doAlways(new DeleteFileTask(input.getTempFilesToDelete()));
    postProcessingCtx.doOnSuccess(new DeleteUploadFileTask(
        m_fileUploadService,
        (IAuthenticatedUser)publishingContext.getAuthenticatedUser(),
        input.getFileUploadsToDelete()));
  }

  /**
   * Monitored wrapper for validateImpl_aroundBody66 through closure 67; the method returns
   * nothing, so the aspect's result is dropped. Calling it outside validate would bypass the
   * post-processing handler.
   */
  @PublishingInstrumented (monitorSubCalls = true)
  private void validateImpl(IMetric metric, PublishDataSourceContext publishingContext) throws Exception
  {
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, metric, publishingContext);
    PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
    Object[] closureState = new Object[4];
    closureState[0] = this;
    closureState[1] = metric;
    closureState[2] = publishingContext;
    closureState[3] = joinPoint;
    aspect.instrumentAnnotatedMethods(
        new PublishDataSourceAction$AjcClosure67(closureState).linkClosureAndJoinPoint(69648));
  }

  /* Returns the datasource with the requested name in the project, if there is one */
  @VisibleForTesting
  public Optional<IDatasource> getExistingDatasource(PublishDatasourceParams datasourceParams,
      IAuthenticatedUser user, LanguageCode languageCode, IProject project)
  {
    // Starts empty so that a missing data source falls through to an empty result instead of an
    // exception.
    Optional<IDatasource> existingDatasource = Optional.empty();
    try
    {
      // Looked up with the publishing user's visibility in the given project; ofNullable turns a
      // null answer from the service into the same empty result that NotFoundException produces.
      existingDatasource = Optional.ofNullable(
          m_datasourceService.getDatasourceByProjectIdAndName(
              user,
              project.getId(),
              datasourceParams.getDatasourceName()));
    } catch (UserCannotSeeException e)
    {
      // A data source the user cannot see stops the publish, with the data source name and the
      // project name as message arguments, so an overwrite of content hidden from this user is
      // refused here.
      throw m_publishingExceptionFactory.buildPublishingException(
          PublishingErrorCode.NO_DATASOURCE_SEE_PERMISSIONS_PROJECT,
          datasourceParams.getMetrics(),
          languageCode,
          new Object[]{datasourceParams.getDatasourceName(), project.getName()});
    } catch (NotFoundException e)
    {
      // Not an error: an absent data source means the publish creates a new one, so this case is
      // only logged at info level.
      m_logger.info("Existing datasource with name {} was not found", datasourceParams.getDatasourceName());
    }
    return existingDatasource;
  }

  /**
   * Runs the datasource publish within the post-processing handler.
   * @param metric the metric associated with the datasource publish
   * @param publishingContext the context in which the datasource publish currently exists
   * @return IDatasource the published datasource
   * @throws Exception generic exception if an error occurs in sub functions
   */
  @Override
  public IDatasource execute(IMetric metric, PublishDataSourceContext publishingContext) throws Exception
  {
    // Same pattern as validate: executeImpl runs as a callback inside handleExecute with the
    // context's post-processing context, and the handler's result is returned to the caller.
    return m_postProcessingHandler.handleExecute(metric, () -> executeImpl(metric, publishingContext),
        publishingContext.getPostProcessingContext());
  }

  /**
   * Monitored wrapper for executeImpl_aroundBody86 through closure 87; the aspect's Object result
   * is cast back to IDatasource.
   */
  @PublishingInstrumented(monitorSubCalls = true)
  private IDatasource executeImpl(IMetric metric, PublishDataSourceContext publishingContext) throws Exception
  {
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this, metric, publishingContext);
    PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
    Object[] closureState = new Object[4];
    closureState[0] = this;
    closureState[1] = metric;
    closureState[2] = publishingContext;
    closureState[3] = joinPoint;
    return (IDatasource) aspect.instrumentAnnotatedMethods(
        new PublishDataSourceAction$AjcClosure87(closureState).linkClosureAndJoinPoint(69648));
  }

  /**
   * Static join point descriptors, one per woven call or execution; all of them are assigned in
   * ajc$preClinit during class initialization and only read afterwards. Their numbering follows
   * the names used there, not their order of declaration.
   */
  private static JoinPoint.StaticPart ajc$tjp_3;

  private static JoinPoint.StaticPart ajc$tjp_12;

  private static JoinPoint.StaticPart ajc$tjp_33;

  private static JoinPoint.StaticPart ajc$tjp_43;

  /**
   * Execution descriptor for processEmbeddedExtract, used with the instrumentation aspect rather
   * than with the publishing monitoring aspect.
   */
  private static JoinPoint.StaticPart ajc$tjp_44;

  private static Annotation ajc$anno$0;

  /**
   * Execution descriptor of updateDatabaseForPublishDatasource, handed both to makeJP and to the
   * transaction aspect's around advice.
   */
  private static JoinPoint.StaticPart ajc$tjp_84;

  private static JoinPoint.StaticPart ajc$tjp_0;

  private static JoinPoint.StaticPart ajc$tjp_1;

  private static JoinPoint.StaticPart ajc$tjp_2;

  private static JoinPoint.StaticPart ajc$tjp_4;

  private static JoinPoint.StaticPart ajc$tjp_5;

  private static JoinPoint.StaticPart ajc$tjp_6;

  private static JoinPoint.StaticPart ajc$tjp_7;

  private static JoinPoint.StaticPart ajc$tjp_8;

  private static JoinPoint.StaticPart ajc$tjp_9;

  private static JoinPoint.StaticPart ajc$tjp_10;

  private static JoinPoint.StaticPart ajc$tjp_11;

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

  private static JoinPoint.StaticPart ajc$tjp_34;

  private static JoinPoint.StaticPart ajc$tjp_35;

  private static JoinPoint.StaticPart ajc$tjp_36;

  private static JoinPoint.StaticPart ajc$tjp_37;

  private static JoinPoint.StaticPart ajc$tjp_38;

  private static JoinPoint.StaticPart ajc$tjp_39;

  private static JoinPoint.StaticPart ajc$tjp_40;

  private static JoinPoint.StaticPart ajc$tjp_41;

  private static JoinPoint.StaticPart ajc$tjp_42;

  private static JoinPoint.StaticPart ajc$tjp_45;

  private static JoinPoint.StaticPart ajc$tjp_46;

  private static JoinPoint.StaticPart ajc$tjp_47;

  private static JoinPoint.StaticPart ajc$tjp_48;

  private static JoinPoint.StaticPart ajc$tjp_49;

  private static JoinPoint.StaticPart ajc$tjp_50;

  private static JoinPoint.StaticPart ajc$tjp_51;

  private static JoinPoint.StaticPart ajc$tjp_52;

  private static JoinPoint.StaticPart ajc$tjp_53;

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

  private static JoinPoint.StaticPart ajc$tjp_67;

  private static JoinPoint.StaticPart ajc$tjp_68;

  private static JoinPoint.StaticPart ajc$tjp_69;

  private static JoinPoint.StaticPart ajc$tjp_70;

  private static JoinPoint.StaticPart ajc$tjp_71;

  private static JoinPoint.StaticPart ajc$tjp_72;

  private static JoinPoint.StaticPart ajc$tjp_73;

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

    /**
     * Checks the request fields before any project or existing content is looked up. The name
     * checks run first and the content file paths next, so a request lacking both a name and files
     * is reported by the name check. Each failing rule throws at once, so the later rules are not
     * evaluated.
     */
    private void verifyDatasourceParameters(PublishDatasourceParams datasourceParams, LanguageCode languageCode)
    {
        verifyDatasourceName(datasourceParams, languageCode);
        verifyTdsAndTdePath(datasourceParams, languageCode);

        // An extract path without includeFiles is rejected as an invalid argument with no message
        // arguments.
        if (datasourceParams.getTdePath() != null && !datasourceParams.isIncludeFiles()) {
            // The extract cannot be uploaded if includeFiles is false
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.INVALID_ARGUMENT, datasourceParams.getMetrics(), languageCode,
                    new Object[0]);
        }

        if (datasourceParams.getDescription() != null){
            // The limit is read through m_app on each call, and a null description skips the whole
            // check.
            int maxDescriptionLength = m_app.getInt("vizportal.max_description_length");
            int descriptionLength = UnicodeUtils.getUnicodeCharacterCount(datasourceParams.getDescription());

            // Compared as a character count from UnicodeUtils. For example, with a limit of 100, a
            // 101-character ASCII description throws with the arguments 101, 101 and the text,
            // while exactly 100 characters pass.
            if (descriptionLength > maxDescriptionLength) {
                throw m_publishingExceptionFactory.buildPublishingException(
                        PublishingErrorCode.DATA_SOURCE_DESCRIPTION_TOO_LONG, datasourceParams.getMetrics(), languageCode,
                        new Object[] {
                            datasourceParams.getDescription().length(), // number of characters in description
                            maxDescriptionLength + 1,
                            datasourceParams.getDescription()});
            }
        }

        // Supplying both keychain data and a non-encrypted keychain is ambiguous and is rejected;
        // either one alone, or neither, passes.
        if (datasourceParams.getKeychainData() != null && datasourceParams.getNonEncryptedKeychain() != null){
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.AMBIGUOUS_KEYCHAIN_SOURCE, datasourceParams.getMetrics(), languageCode,
                    new Object[0]);
        }

        // Boolean.TRUE.equals treats a null flag like false, so only an explicit request for
        // encryption is checked against the server setting. This failure is an
        // ExtractEncryptionApiException, not a PublishingException built by the factory.
        if (Boolean.TRUE.equals(datasourceParams.getEncryptExtracts()) && !m_adminService.isExtractEncryptionEnabled()) {
                throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }

        // A data role's data source must arrive without explicit permissions, because
        // updateDatabaseForPublishDatasource replaces them with the fixed set from
        // setExplicitPermissionsInDatasourceParams.
        if (datasourceParams.getParentType() != null
                && datasourceParams.getParentType().equals(IDatasource.ParentType.DataRole)
                && datasourceParams.getExplicitPermissionsData() != null) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_ROLE_PERMISSION_NOT_NULL, datasourceParams.getMetrics(), languageCode,
                    new Object[0]);
        }

    }

    /**
     * Rejects a null name as an invalid argument and an empty name as DATA_SOURCE_NAME_EMPTY, in
     * that order, before the length check.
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

        final int maxLength = 255;

        // Counted with UnicodeUtils, like the description. A 256-character ASCII name throws with
        // the arguments 256, 256 and the name; 255 characters pass.
        if (UnicodeUtils.getUnicodeCharacterCount(datasourceName) > maxLength) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_SOURCE_NAME_TOO_LONG, datasourceParams.getMetrics(), languageCode,
                    new Object[] {
                            datasourceName.length(), // number of characters in datasource name
                            maxLength + 1,
                            datasourceName});
        }

    }

    /**
     * The content file is the TDS path when it is set, otherwise the extract path, so a request
     * carrying only an extract still passes; when an extract path is present it is also checked on
     * its own. With both paths null, the content check throws INVALID_ARGUMENT.
     * processEmbeddedExtract repeats this check before uploading and again after a failed upload.
     */
    private void verifyTdsAndTdePath(PublishDatasourceParams datasourceParams, LanguageCode languageCode) {
        String contentFilePath = Optional.ofNullable(datasourceParams.getTdsPath()).orElse(datasourceParams.getTdePath());
        verifyPathIsValidAndExists(contentFilePath, datasourceParams.getMetrics(), languageCode);
        Optional.ofNullable(datasourceParams.getTdePath()).ifPresent(tdePath -> verifyPathIsValidAndExists(tdePath, datasourceParams.getMetrics(), languageCode));
    }

    /**
     * Two failure cases carry separate codes: a null path is an invalid argument, while a path
     * that is missing or names a directory is DATA_SOURCE_NOT_FOUND, because File.isFile is false
     * for both. Each case carries its own ServerStatusInfo with the data source as error source.
     */
    private void verifyPathIsValidAndExists(String contentFilePath, Metrics metrics, LanguageCode languageCode) {
        if (contentFilePath == null) {
            m_logger.error("Extract file path is empty");
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.INVALID_ARGUMENT, metrics, languageCode,
                    new ServerStatusInfo(new TableauErrorCode(-88714458), TableauErrorSource.DataSource, TableauStatusCode.INVALID_ARGUMENT),
                    new Object[0]);
        }

        if (!new File(contentFilePath).isFile()) {
            m_logger.error("Extract file path provided does not exist or is not a file: {}", contentFilePath);
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_SOURCE_NOT_FOUND, metrics, languageCode,
                    new ServerStatusInfo(new TableauErrorCode(-685160911), TableauErrorSource.DataSource, TableauStatusCode.NOT_FOUND),
                    new Object[0]);
        }
    }

    /**
     * The order matters. processExtract must run first because it writes the generated TDS path
     * into the parameters that the new DatasourceExtractInfo then reads. The extract info has to
     * be on the context before verifyDatasourceInfo, which reads it back from there.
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

        verifyDatasourceInfo(context, metric);

        // Collects the local web data connectors of the data source and stores them on the
        // context; only their count goes to the metric, for example "0" when there are none.
        Set<String> localWebdataconnectors = m_publishingHelperService.getLocalWebdataconnectors(datasourceInfo);
        metric.annotate("local_wdc_count", Integer.toString(localWebdataconnectors.size()));
        context.setLocalWebdataconnectors(localWebdataconnectors);
    }

    /**
     * throws an exception if an issue with the datasource exists
     */
    void verifyDatasourceInfo(PublishDataSourceContext context, IMetric metric) {
        // get() on the Optional needs setDatasourceExtractInfo to have run, as
        // processAndVerifyDataSource does; on a context without it, this throws
        // NoSuchElementException.
        DatasourceInfo datasourceInfo = context.getDatasourceExtractInfo().get().getDatasourceInfo();
        LanguageCode languageCode = context.getLanguageCode();
        PublishDatasourceParams datasourceParams = context.getInput();

        String dbClass = datasourceInfo.getDbClass();
        // A data source with the sqlproxy db class is restricted; the authenticated user object
        // itself is the single message argument.
        if ("sqlproxy".equals(dbClass)) {
            throw m_publishingExceptionFactory.buildPublishingException(
                    PublishingErrorCode.DATA_SOURCE_RESTRICTED, datasourceParams.getMetrics(), languageCode,
                    new Object[] {context.getAuthenticatedUser()});
        }

        // The update time check runs before the version check, so a data source failing both
        // reports the update time.
        verifyDatasourceInfoExtractUpdateTime(datasourceInfo, languageCode);

        m_vqlServerService.verifyVersionCompatibility(datasourceInfo.getVersion(), languageCode);
    }

    /**
     * Rejects an extractUpdateTime that lies one year or more in the future; a smaller future offset is
     * only logged.
     */
    void verifyDatasourceInfoExtractUpdateTime(DatasourceInfo datasourceInfo, LanguageCode languageCode) {
        // timeUntilUpdate is the extract update time minus now, in milliseconds. An update time
        // 400 days ahead is at least ONE_YEAR and throws; 10 days ahead only logs a warning; a
        // past time is silent. A time equal to now gives zero, which is not negative, so it also
        // logs the warning.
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

    /**
     * A request counts as an extract exactly when it carries an extract path; the metric records
     * this as TRUE or FALSE in upper case.
     */
    private boolean isExtract(IMetric metric, PublishDataSourceContext context) throws Exception  {
        // determine if this is an extract
        PublishDatasourceParams datasourceParams = context.getInput();
        boolean isExtract = datasourceParams.getTdePath() != null;
        metric.annotate("creates_tds_for_extract", Boolean.toString(isExtract).toUpperCase());
        return isExtract;
    }

    private void processExtract(IMetric metric, PublishDataSourceContext context)
            throws Exception {
        PublishDatasourceParams datasourceParams = context.getInput();

        // The cast assumes the context's authenticated user is an IAuthenticatedUser; the extract
        // publishing service receives the IUser behind it.
        IUser user = ((IAuthenticatedUser) context.getAuthenticatedUser()).getUser();

        try {
            // Timed under its own metric name. The lambda cannot throw checked exceptions, so any
            // exception from the service is rethrown unwrapped through rethrow$, which lets a
            // native exception reach the catch below.
            File tdsFile = (File) metric.run("ExtractPublishingService.createDatasourceXMLFromExtractFile", () -> {
                try {
                return m_datasourceExtractPublishingService.createDatasourceXMLFromExtractFile(
                        datasourceParams.getDatasourceName(),
                        datasourceParams.getTdePath(),
                        user,
                        datasourceParams.getWorkgroupSessionId());
                } catch (Exception e) {
                    throw rethrow$(e);
                }
            });
            // Writing the generated file into the parameters makes later steps treat it as the
            // TDS, because both DatasourceExtractInfo and the upload read getTdsPath.
            datasourceParams.setTdsPath(tdsFile.getAbsolutePath());

            // Scheduled for deletion whatever the outcome, and only after the file exists; a
            // failure during generation leaves nothing registered.
            context.getPostProcessingContext().doAlways(new DeleteFileTask(Arrays.asList(tdsFile)));
            metric.annotate("tds_path", tdsFile.getAbsolutePath());
        }
        catch (TableauException exc) {
            // A native exception from the generation is converted with a fixed error code; other
            // exceptions pass through unchanged.
            throw TableauExceptionUtils.toNativeException(exc, new TableauErrorCode(1811068621));
        }
    }

    private boolean hasEmbeddedExtract(IMetric metric, PublishDataSourceContext context) throws Exception {
        // Reads the repository storage decided by the extract info built during validation; get()
        // fails if validation did not store that info on the context.
        PublishedResourceFileStoringHandler.RepoStorage repoStorage = context.getDatasourceExtractInfo().get().getRepoStorage();

        // storeReduced decides the answer. The precondition throws IllegalArgumentException when a
        // geocoding upload is requested, which stops execution before any upload.
        boolean hasExtract = repoStorage.storeReduced();
        Preconditions.checkArgument(!repoStorage.uploadGeocoding);
        metric.annotate("uploads_extracts_and_stores_reduced", Boolean.toString(hasExtract).toUpperCase());

        return hasExtract;
    }

    // Woven by AspectJ: the call is routed through the instrumentation aspect.
    @Instrumented("service.datasourcePublishing.uploadExtractForPublishDatasource")
    protected void processEmbeddedExtract(IMetric metric, PublishDataSourceContext context, ICleanupOnFailureHelper cleanup) {
        // The body of this method is processEmbeddedExtract_aroundBody88; the parameter copies and
        // the arrays built here are what the instrumentation aspect and closure 89 receive.
        try {
            IMetric metric1 = metric;
            PublishDataSourceContext context1 = context;
            ICleanupOnFailureHelper helper = cleanup;
            JoinPoint.StaticPart part = ajc$tjp_44;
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
            // The annotation is looked up once by reflection and cached in ajc$anno$0, so the
            // method name and parameter types in this lookup must match the declaration, or
            // getDeclaredMethod throws NoSuchMethodException.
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
        IMetric metric1 = metric;
        PublishDataSourceContext context1 = context;
        JoinPoint point = Factory.makeJP(ajc$tjp_84, this, this, metric1, context1);
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = this;
        closureArgs[1] = metric1;
        closureArgs[2] = context1;
        closureArgs[3] = point;
        // Closure 171 is handed to the transaction aspect's around advice with ajc$tjp_84, so the
        // monitoring and the database work run inside the transaction that advice manages.
        return (IDatasource) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new PublishDataSourceAction$AjcClosure171(closureArgs), ajc$tjp_84);
    }

    /**
     * Runs from executeImpl_aroundBody86 when the database update fails, and deletes the reduced
     * tdsx file kept in the upload result. With no upload result or no reduced file there is
     * nothing to delete. deleteQuietly ignores failures, so cleanup does not replace the original
     * exception.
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
     * Replaces the request's explicit permissions with three group permissions for the site's
     * all-users group: write allowed, read denied and connect denied. The group lookup runs as the
     * publishing user for that user's site. Validation has already rejected a data role request
     * carrying its own explicit permissions, so nothing supplied by the caller is overwritten.
     */
    private void setExplicitPermissionsInDatasourceParams(IAuthenticatedUser authenticatedUser, PublishDatasourceParams datasourceParams) {
        m_logger.info("Setting explicit permission in datasourceParams for datasource {} with parent type DataRole", datasourceParams.getDatasourceName());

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
        // Set as base permissions in the order write, read, connect; the list from Arrays.asList
        // is fixed-size.
        newExplicitPermissionsData.setBasePermissions(Arrays.asList(explicitPermissionAllUserWriteAllowed, explicitPermissionAllUserReadDenied, explicitPermissionAllUserConnectDenied));

        datasourceParams.setExplicitPermissionsData(newExplicitPermissionsData);
    }

    /**
     * Deletes the table sources recorded for an existing data source, acting as the site's service
     * process user rather than as the publishing user; the cast assumes the structural object is
     * the Datasource entity.
     */
    private void deleteExistingTableSources(IAuthenticatedUser authenticatedUser, IDatasource existingDatasource) {
        Datasource existingDatasourceEntity = (Datasource) existingDatasource.getStructuralObject();
        IAuthenticatedUser serviceAuthenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
        m_databaseService.deleteTableSourceB4ContentRepublish(serviceAuthenticatedUser, existingDatasourceEntity.getId(), SourceType.Datasource);
    }

    /**
     * Uploads the files referenced by the current TDS path as a data source resource, for the
     * publishing user and workgroup session. It hands the upload service the cleanup helper that
     * executeImpl_aroundBody86 closes at the end.
     */
    private IReducedResourcePublishingService.IUploadResult uploadExternalFilesForDatasource(PublishDatasourceParams datasourceParams, PublishDataSourceContext context, ICleanupOnFailureHelper cleanup) throws RuntimeException {
        return m_reducedResourcePublishingService.uploadExternalFiles(IPublishedResource.Type.Datasource,
                datasourceParams.getDatasourceName(), datasourceParams.getTdsPath(),
                ((IAuthenticatedUser) context.getAuthenticatedUser()).getUser(),
                datasourceParams.getWorkgroupSessionId(), cleanup);
    }

    /**
     * Body of the validation-time extract job check; the Optional it receives is the existing data
     * source read back from the context.
     */
    static final void verifyNoActiveExtractCreationJob_aroundBody62(PublishDataSourceAction ajc$this, Metrics metrics,
            Optional existingDataSource, LanguageCode language, PublishingExceptionFactory exceptionFactory,
            JoinPoint joinPoint) {
        ConcurrentExtractTaskChecker.verifyNoActiveExtractCreationJob(metrics, existingDataSource, language,
                exceptionFactory);
    }

  /**
   * Body of the same check inside the transaction, where the Optional is the data source looked up
   * after the lock was taken.
   */
  static final void verifyNoActiveExtractCreationJob_aroundBody136(PublishDataSourceAction _this, Metrics metrics, Optional existingDatasourceOption, LanguageCode languageCode, PublishingExceptionFactory factory, JoinPoint thisJoinPoint) {
    ConcurrentExtractTaskChecker.verifyNoActiveExtractCreationJob(metrics, existingDatasourceOption, languageCode, factory);
  }

  /**
   * Body of the static ContainerParams.fromProject call; the call has no target, which is why its
   * join point is built with null.
   */
  static final ContainerParams fromProject_aroundBody146(PublishDataSourceAction _this, int projectId, JoinPoint thisJoinPoint) {
    return ContainerParams.fromProject(projectId);
  }

    /**
     * Both the parameters and the user must be non-null. The request's language code is fetched
     * through the aspect once just to test it, so a null language code also ends in the
     * IllegalArgumentException below. A second fetch builds the LanguageCode, the name is logged,
     * and the context is created.
     */
    static final int publishDatasource_aroundBody6(PublishDataSourceAction ajc$this,
            PublishDatasourceParams datasourceParams, IAuthenticatedUser user, IMetric metric, JoinPoint joinPoint) {
        try {
            if (datasourceParams != null && user != null) {
                JoinPoint checkPoint = Factory.makeJP(ajc$tjp_0, ajc$this, datasourceParams);
                PublishingMonitoringAspect checkAspect = PublishingMonitoringAspect.aspectOf();
                Object[] checkArgs = new Object[] { ajc$this, datasourceParams, checkPoint };
                // 4112 is the flag set AspectJ passes when linking a closure to its join point
                if ((String) checkAspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishDataSourceAction$AjcClosure1(checkArgs).linkClosureAndJoinPoint(4112)) != null) {
                    JoinPoint languagePoint = Factory.makeJP(ajc$tjp_1, ajc$this, datasourceParams);
                    PublishingMonitoringAspect languageAspect = PublishingMonitoringAspect.aspectOf();
                    Object[] languageArgs = new Object[] { ajc$this, datasourceParams, languagePoint };
                    LanguageCode language = new LanguageCode((String) languageAspect.instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure3(languageArgs).linkClosureAndJoinPoint(4112)));
                    Logger logger = ajc$this.m_logger;
                    JoinPoint namePoint = Factory.makeJP(ajc$tjp_2, ajc$this, datasourceParams);
                    PublishingMonitoringAspect nameAspect = PublishingMonitoringAspect.aspectOf();
                    Object[] nameArgs = new Object[] { ajc$this, datasourceParams, namePoint };
                    logger.info("Publishing datasource: {}",
                            (String) nameAspect.instrumentSubCallsWithinAnnotatedMethod(
                                    new PublishDataSourceAction$AjcClosure5(nameArgs).linkClosureAndJoinPoint(4112)));
                    PublishDataSourceContext context = new PublishDataSourceContext(datasourceParams, user, language);
                    // Called on the instance so that its own execution advice runs around it; the
                    // id returned here is the result of publishDatasource.
                    return ajc$this.publishDatasourceMonitorErrorCode(metric, context);
                }
            }
            // Reached for a null parameters object, a null user or a null language code, all with
            // the same message.
            throw new IllegalArgumentException("One of the required inputs was null");
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs validate and then execute through the monitoring aspect, and returns the stored data
     * source's id. On an Exception the error code extractor is applied; when it yields a code, the
     * code is set on the request's Metrics and added to the metric as error_code. The original
     * exception is rethrown unwrapped either way. Errors are not caught here, so they pass without
     * an error code.
     */
    static final int publishDatasourceMonitorErrorCode_aroundBody24(PublishDataSourceAction ajc$this, IMetric metric,
            PublishDataSourceContext context, JoinPoint joinPoint) {
        try {
            JoinPoint validatePoint = Factory.makeJP(ajc$tjp_4, ajc$this, ajc$this, metric, context);
            PublishingMonitoringAspect validateAspect = PublishingMonitoringAspect.aspectOf();
            Object[] validateArgs = new Object[] { ajc$this, ajc$this, metric, context, validatePoint };
            validateAspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure9(validateArgs).linkClosureAndJoinPoint(4112));
            JoinPoint executePoint = Factory.makeJP(ajc$tjp_5, ajc$this, ajc$this, metric, context);
            PublishingMonitoringAspect executeAspect = PublishingMonitoringAspect.aspectOf();
            Object[] executeArgs = new Object[] { ajc$this, ajc$this, metric, context, executePoint };
            IDatasource datasource = (IDatasource) executeAspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure11(executeArgs).linkClosureAndJoinPoint(4112));
            JoinPoint idPoint = Factory.makeJP(ajc$tjp_6, ajc$this, datasource);
            PublishingMonitoringAspect idAspect = PublishingMonitoringAspect.aspectOf();
            Object[] idArgs = new Object[] { ajc$this, datasource, idPoint };
            return Conversions.intValue(idAspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure13(idArgs).linkClosureAndJoinPoint(4112)));
        } catch (Exception exception) {
            PublishingExceptionErrorCodeExtractor errorCodeExtractor = new PublishingExceptionErrorCodeExtractor();
            JoinPoint extractPoint = Factory.makeJP(ajc$tjp_7, ajc$this, errorCodeExtractor, exception);
            PublishingMonitoringAspect extractAspect = PublishingMonitoringAspect.aspectOf();
            Object[] extractArgs = new Object[] { ajc$this, errorCodeExtractor, exception, extractPoint };
            Optional errorCode = (Optional) extractAspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure15(extractArgs).linkClosureAndJoinPoint(4112));
            // Without an error code, the exception is rethrown untouched and neither the Metrics
            // nor the metric changes.
            if (errorCode.isPresent()) {
                JoinPoint inputPoint = Factory.makeJP(ajc$tjp_8, ajc$this, context);
                PublishingMonitoringAspect inputAspect = PublishingMonitoringAspect.aspectOf();
                Object[] inputArgs = new Object[] { ajc$this, context, inputPoint };
                PublishDatasourceParams datasourceParams = (PublishDatasourceParams) inputAspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishDataSourceAction$AjcClosure17(inputArgs).linkClosureAndJoinPoint(4112));
                JoinPoint metricsPoint = Factory.makeJP(ajc$tjp_9, ajc$this, datasourceParams);
                PublishingMonitoringAspect metricsAspect = PublishingMonitoringAspect.aspectOf();
                Object[] metricsArgs = new Object[] { ajc$this, datasourceParams, metricsPoint };
                Metrics publishingMetrics = (Metrics) metricsAspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishDataSourceAction$AjcClosure19(metricsArgs).linkClosureAndJoinPoint(4112));
                String errorCodeText = (String) errorCode.get();
                JoinPoint setErrorCodePoint = Factory.makeJP(ajc$tjp_10, ajc$this, publishingMetrics, errorCodeText);
                PublishingMonitoringAspect setErrorCodeAspect = PublishingMonitoringAspect.aspectOf();
                Object[] setErrorCodeArgs = new Object[] { ajc$this, publishingMetrics, errorCodeText, setErrorCodePoint };
                setErrorCodeAspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishDataSourceAction$AjcClosure21(setErrorCodeArgs).linkClosureAndJoinPoint(4112));
                Object errorCodeValue = errorCode.get();
                String errorCodeKey = "error_code";
                JoinPoint annotatePoint = Factory.makeJP(ajc$tjp_11, ajc$this, metric, errorCodeKey, errorCodeValue);
                PublishingMonitoringAspect annotateAspect = PublishingMonitoringAspect.aspectOf();
                Object[] annotateArgs = new Object[] { ajc$this, metric, errorCodeKey, errorCodeValue, annotatePoint };
                annotateAspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishDataSourceAction$AjcClosure23(annotateArgs).linkClosureAndJoinPoint(4112));
            }
            throw rethrow$(exception);
        }
    }

    /**
     * Body of the validation sequence. Every sub-call is routed through the
     * monitoring aspect with its own closure and join point.
     */
    static final void validateImpl_aroundBody66(PublishDataSourceAction ajc$this, IMetric metric,
            PublishDataSourceContext context, JoinPoint point) {
        // The post-processing tasks are registered first, so the temporary files are deleted even
        // if any later check fails.
        try {
            JoinPoint point1 = Factory.makeJP(ajc$tjp_13, ajc$this, ajc$this, context);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure27(new Object[] { ajc$this, ajc$this, context, point1 })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint point2 = Factory.makeJP(ajc$tjp_14, ajc$this, context);
            PublishDatasourceParams datasourceParams = (PublishDatasourceParams) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure29(new Object[] { ajc$this, context, point2 })
                                    .linkClosureAndJoinPoint(4112));

            JoinPoint point3 = Factory.makeJP(ajc$tjp_15, ajc$this, context);
            IAuthenticatedUser user = (IAuthenticatedUser) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure31(new Object[] { ajc$this, context, point3 })
                                    .linkClosureAndJoinPoint(4112));

            JoinPoint point4 = Factory.makeJP(ajc$tjp_16, ajc$this, context);
            // The context language is read here for the licensing and project calls and again
            // below for the parameter checks; both reads come from the same context.
            LanguageCode language = (LanguageCode) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure33(new Object[] { ajc$this, context, point4 })
                                    .linkClosureAndJoinPoint(4112));

            // Only a warning: validation continues when a transaction is active.
            if ( TransactionSynchronizationManager.isActualTransactionActive() ) {
                ajc$this.m_logger.warn("This method should NOT be called from within a transaction, but a transaction is active.");
            }

            JoinPoint point5 = Factory.makeJP(ajc$tjp_17, ajc$this, context);
            LanguageCode requestLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure35(new Object[] { ajc$this, context, point5 })
                                    .linkClosureAndJoinPoint(4112));

            // The parameter checks run before licensing and the project lookup, so a malformed
            // request fails without reaching the project services.
            JoinPoint point6 = Factory.makeJP(ajc$tjp_18, ajc$this, ajc$this, datasourceParams, requestLanguage);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure37(new Object[] { ajc$this, ajc$this, datasourceParams, requestLanguage, point6 })
                            .linkClosureAndJoinPoint(4112));

            PublishingHelperService helperService = ajc$this.m_publishingHelperService;
            JoinPoint point7 = Factory.makeJP(ajc$tjp_19, ajc$this, helperService, user, language);
            // The user must be licensed to publish before the project is resolved.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure39(new Object[] { ajc$this, helperService, user, language, point7 })
                            .linkClosureAndJoinPoint(4112));

            PublishingHelperService projectHelperService = ajc$this.m_publishingHelperService;
            JoinPoint point8 = Factory.makeJP(ajc$tjp_20, ajc$this, user);
            Integer siteId = Conversions.intValue(PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure41(new Object[] { ajc$this, user, point8 })
                                    .linkClosureAndJoinPoint(4112)));

            JoinPoint point9 = Factory.makeJP(ajc$tjp_21, ajc$this, datasourceParams);
            // ownerId holds the project id from the request parameters; it goes to getProject
            // together with siteId, a null top-level project name and the language.
            Integer ownerId = (Integer) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure43(new Object[] { ajc$this, datasourceParams, point9 })
                                    .linkClosureAndJoinPoint(4112));

            JoinPoint point10 = Factory.makeJP(ajc$tjp_22, ajc$this, projectHelperService,
                    new Object[] { siteId, ownerId, null, language });
            IProject project = (IProject) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure45(new Object[] { ajc$this, projectHelperService, siteId, ownerId, null, language, point10 })
                                    .linkClosureAndJoinPoint(4112));
            // With assertions disabled, this check is skipped.
            if (!$assertionsOff && project == null) {
                throw new AssertionError("No project was provided");
            }

            JoinPoint point11 = Factory.makeJP(ajc$tjp_23, ajc$this, context, project);
            // The project is stored on the context before the permission check; execution later
            // reads it back from the context with get().
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure47(new Object[] { ajc$this, context, project, point11 })
                            .linkClosureAndJoinPoint(4112));

            PublishingHelperService permissionHelperService = ajc$this.m_publishingHelperService;
            JoinPoint point12 = Factory.makeJP(ajc$tjp_24, ajc$this, project);
            int projectId = Conversions.intValue(PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure49(new Object[] { ajc$this, project, point12 })
                                    .linkClosureAndJoinPoint(4112)));

            JoinPoint point13 = Factory.makeJP(ajc$tjp_25, ajc$this, permissionHelperService,
                    new Object[] { Conversions.intObject(projectId), user, language });
            // Publish permission is checked against the resolved project's id rather than the raw
            // id from the request.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure51(new Object[] { ajc$this, permissionHelperService, Conversions.intObject(projectId), user, language, point13 })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint point14 = Factory.makeJP(ajc$tjp_26, ajc$this, ajc$this,
                    new Object[] { datasourceParams, user, language, project });
            // Looks for a data source with the requested name in the resolved project, with the
            // user's visibility, and stores the result on the context for the checks that follow.
            Optional existingDataSource = (Optional) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure53(new Object[] { ajc$this, ajc$this, datasourceParams, user, language, project, point14 })
                                    .linkClosureAndJoinPoint(4112));

            JoinPoint point15 = Factory.makeJP(ajc$tjp_27, ajc$this, context, existingDataSource);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure55(new Object[] { ajc$this, context, existingDataSource, point15 })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint point16 = Factory.makeJP(ajc$tjp_28, ajc$this, datasourceParams);
            Metrics metrics = (Metrics) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure57(new Object[] { ajc$this, datasourceParams, point16 })
                                    .linkClosureAndJoinPoint(4112));

            JoinPoint point17 = Factory.makeJP(ajc$tjp_29, ajc$this, context);
            Optional existingDataSourceDoc = (Optional) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure59(new Object[] { ajc$this, context, point17 })
                                    .linkClosureAndJoinPoint(4112));

            JoinPoint point18 = Factory.makeJP(ajc$tjp_30, ajc$this, context);
            LanguageCode contextLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure61(new Object[] { ajc$this, context, point18 })
                                    .linkClosureAndJoinPoint(4112));

            // Static call, so the join point has no target
            PublishingExceptionFactory exceptionFactory = ajc$this.m_publishingExceptionFactory;
            JoinPoint point19 = Factory.makeJP(ajc$tjp_31, ajc$this, null,
                    new Object[] { metrics, existingDataSourceDoc, contextLanguage, exceptionFactory });
            // The existing data source read back from the context must have no active extract
            // creation job.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure63(new Object[] { ajc$this, metrics, existingDataSourceDoc, contextLanguage, exceptionFactory, point19 })
                            .linkClosureAndJoinPoint(4096));

            JoinPoint point20 = Factory.makeJP(ajc$tjp_32, ajc$this, ajc$this, metric, context);
            // The file-level work runs last: extract conversion, extract info, data source
            // verification and the local connector count; the keychain step below comes after it.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure65(new Object[] { ajc$this, ajc$this, metric, context, point20 })
                            .linkClosureAndJoinPoint(4112));

            // Process notification of keychain settings.
            ajc$this.m_keychainHandler.processKeychain(metric, context);
        } catch (Throwable undeclared$) {
            // Any throwable leaves unwrapped, so the handler sees the original exception type.
            throw rethrow$(undeclared$);
        }
    }

  // Publishes the datasource; every sub-call is routed through the monitoring aspect.
  static final IDatasource executeImpl_aroundBody86(PublishDataSourceAction _this, final IMetric metric, final PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    try {
      // Connections are checked before the cleanup helper exists, so a failure here propagates
      // without any close or cleanup call.
      _this.m_connectionChecker.checkDatasourceConnections(metric, context);
      // Collects cleanup work for this execution; it is marked succeeded only after the database
      // update, then closed on both paths.
      CleanupOnFailureHelper cleanupHelper = new CleanupOnFailureHelper();
      IDatasource datasource;
      try {
        PublishDataSourceContext context1 = context;
        IMetric metric1 = metric;
        PublishDataSourceAction action = _this;
        JoinPoint point1 = Factory.makeJP(ajc$tjp_34, _this, action, metric1, context1);
        PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = _this;
        args[1] = action;
        args[2] = metric1;
        args[3] = context1;
        args[4] = point1;
        PublishDataSourceAction$AjcClosure69 closure;
        // Uploads the embedded extract only when the repository storage asks for a reduced copy to
        // be stored; the helper is passed along, so the upload work is tied to the helper closed
        // below.
        if (Conversions.booleanValue(aspect.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure = new PublishDataSourceAction$AjcClosure69(args)))
            .linkClosureAndJoinPoint(4112)))) {
          CleanupOnFailureHelper helper = cleanupHelper;
          PublishDataSourceContext context2 = context;
          IMetric metric2 = metric;
          PublishDataSourceAction action1 = _this;
          JoinPoint.StaticPart part = ajc$tjp_35;
          Object[] jpArgs = new Object[3];
          jpArgs[0] = metric2;
          jpArgs[1] = context2;
          jpArgs[2] = helper;
          JoinPoint point2 = Factory.makeJP(part, _this, action1, jpArgs);
          PublishingMonitoringAspect aspect1 = PublishingMonitoringAspect.aspectOf();
          Object[] args1 = new Object[6];
          args1[0] = _this;
          args1[1] = action1;
          args1[2] = metric2;
          args1[3] = context2;
          args1[4] = helper;
          args1[5] = point2;
          PublishDataSourceAction$AjcClosure71 closure1;
          aspect1.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure1 = new PublishDataSourceAction$AjcClosure71(args1)))
              .linkClosureAndJoinPoint(4112));
        }
        try {
          // The transactional database update; its result is the data source returned at the end.
          datasource = _this.updateDatabaseForPublishDatasource(metric, context);
          Logger logger = _this.m_logger;
          PublishDataSourceContext context2 = context;
          JoinPoint point2 = Factory.makeJP(ajc$tjp_36, _this, context2);
          PublishingMonitoringAspect aspect1 = PublishingMonitoringAspect.aspectOf();
          Object[] args1 = new Object[3];
          args1[0] = _this;
          args1[1] = context2;
          args1[2] = point2;
          PublishDataSourceAction$AjcClosure73 closure1;
          PublishDatasourceParams params = (PublishDatasourceParams) aspect1.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure1 = new PublishDataSourceAction$AjcClosure73(args1)))
              .linkClosureAndJoinPoint(4112));
          JoinPoint point3 = Factory.makeJP(ajc$tjp_37, _this, params);
          PublishingMonitoringAspect aspect2 = PublishingMonitoringAspect.aspectOf();
          Object[] args2 = new Object[3];
          args2[0] = _this;
          args2[1] = params;
          args2[2] = point3;
          PublishDataSourceAction$AjcClosure75 closure2;
          logger.info("Successfully published datasource: {}",
              (String) aspect2.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure2 = new PublishDataSourceAction$AjcClosure75(args2)))
                  .linkClosureAndJoinPoint(4112)));
        } catch (Exception e) {
          // When the database update fails, the reduced file from the upload is deleted and the
          // same exception is rethrown to the outer handler, which closes the helper.
          PublishDataSourceContext context2 = context;
          PublishDataSourceAction action1 = _this;
          JoinPoint point2 = Factory.makeJP(ajc$tjp_38, _this, action1, context2);
          PublishingMonitoringAspect aspect1 = PublishingMonitoringAspect.aspectOf();
          Object[] args1 = new Object[4];
          args1[0] = _this;
          args1[1] = action1;
          args1[2] = context2;
          args1[3] = point2;
          PublishDataSourceAction$AjcClosure77 closure1;
          aspect1.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure1 = new PublishDataSourceAction$AjcClosure77(args1)))
              .linkClosureAndJoinPoint(4112));
          throw e;
        }
        // Reached only after the update succeeded; marking the helper succeeded before close lets
        // close tell success from failure.
        CleanupOnFailureHelper helper = cleanupHelper;
        JoinPoint point2 = Factory.makeJP(ajc$tjp_39, _this, helper);
        PublishingMonitoringAspect aspect1 = PublishingMonitoringAspect.aspectOf();
        Object[] args1 = new Object[3];
        args1[0] = _this;
        args1[1] = helper;
        args1[2] = point2;
        PublishDataSourceAction$AjcClosure79 closure1;
        aspect1.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure1 = new PublishDataSourceAction$AjcClosure79(args1)))
            .linkClosureAndJoinPoint(4112));
      } catch (Throwable e) {
        // On any failure, the helper is closed without being marked succeeded. An exception from
        // close is attached as suppressed, so the original failure is what the caller sees.
        try {
          CleanupOnFailureHelper helper = cleanupHelper;
          JoinPoint point1 = Factory.makeJP(ajc$tjp_41, _this, helper);
          PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
          Object[] args = new Object[3];
          args[0] = _this;
          args[1] = helper;
          args[2] = point1;
          PublishDataSourceAction$AjcClosure83 closure;
          aspect.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure = new PublishDataSourceAction$AjcClosure83(args)))
              .linkClosureAndJoinPoint(4112));
        } catch (Throwable closeFailure) {
          e.addSuppressed(closeFailure);
        }
        throw e;
      }
      // Success path: the helper is closed after being marked succeeded, outside the failure
      // handler.
      CleanupOnFailureHelper helper = cleanupHelper;
      JoinPoint point1 = Factory.makeJP(ajc$tjp_40, _this, helper);
      PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
      Object[] args = new Object[3];
      args[0] = _this;
      args[1] = helper;
      args[2] = point1;
      PublishDataSourceAction$AjcClosure81 closure;
      aspect.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure = new PublishDataSourceAction$AjcClosure81(args)))
          .linkClosureAndJoinPoint(4112));
      // The published event is sent after the helper is closed and
      // updateDatabaseForPublishDatasource has returned; an exception from sendEvent still
      // propagates to the caller, even though the helper is already closed.
      DataSourceSuccessfullyPublishedEventEmitter publishedEventEmitter = _this.m_publishedEventEmitter;
      IDatasource datasourceInDB = datasource;
      PublishDataSourceContext context1 = context;
      IMetric metric1 = metric;
      DataSourceSuccessfullyPublishedEventEmitter emitter = publishedEventEmitter;
      JoinPoint.StaticPart part = ajc$tjp_42;
      Object[] jpArgs = new Object[3];
      jpArgs[0] = metric1;
      jpArgs[1] = context1;
      jpArgs[2] = datasourceInDB;
      JoinPoint point2 = Factory.makeJP(part, _this, emitter, jpArgs);
      PublishingMonitoringAspect aspect1 = PublishingMonitoringAspect.aspectOf();
      Object[] args1 = new Object[6];
      args1[0] = _this;
      args1[1] = emitter;
      args1[2] = metric1;
      args1[3] = context1;
      args1[4] = datasourceInDB;
      args1[5] = point2;
      PublishDataSourceAction$AjcClosure85 closure1;
      aspect1.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure1 = new PublishDataSourceAction$AjcClosure85(args1)))
          .linkClosureAndJoinPoint(4112));
      // The data source built from the stored row in
      // updateDatabaseForPublishDatasource_aroundBody168.
      return datasource;
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  static final void processEmbeddedExtract_aroundBody88(final PublishDataSourceAction _this, final IMetric metric, final PublishDataSourceContext context, final ICleanupOnFailureHelper cleanupHelper, final JoinPoint thisJoinPoint) {
    // The paths are checked again immediately before use rather than relying on the
    // validation-time check.
    PublishDatasourceParams datasourceParams = (PublishDatasourceParams) context.getInput();
    _this.verifyTdsAndTdePath(datasourceParams, (LanguageCode) context.getLanguageCode());
    _this.m_logger.info("Uploading extract for datasource: {} from tdsPath {}",
        datasourceParams.getDatasourceName(), datasourceParams.getTdsPath());

    try {
      // Timed under its own metric name; the result goes on the context, where cleanup finds the
      // reduced file if the database update later fails.
      context.setUploadResult((IReducedResourcePublishingService.IUploadResult) metric.run("IReducedResourcePublishingService.uploadExternalFiles",
          () -> _this.uploadExternalFilesForDatasource(datasourceParams, context, cleanupHelper)));
    } catch (TableauException exp) {
      // After a failed upload the paths are checked once more, so a missing file surfaces as
      // DATA_SOURCE_NOT_FOUND or INVALID_ARGUMENT; only when the files are still present is the
      // original upload exception rethrown.
      _this.m_logger.warn("Uploading external files failed, checking if the tdsfile {} and tdefile {} exists",
          datasourceParams.getTdsPath(), datasourceParams.getTdePath());
      _this.verifyTdsAndTdePath(datasourceParams, (LanguageCode) context.getLanguageCode());
      _this.m_logger.error("Uploading extract files failed");
      throw exp;
    }
  }

  /**
   * Around body of updateDatabaseForPublishDatasource, run through the monitoring aspect. Under a
   * lock on site, project and name it looks up the data source being overwritten, runs the
   * consistency and extract-job checks, builds and stores the data source row, adds a new one to
   * its project, gives a data role's data source its fixed permissions, runs the post-persist
   * steps (connections, permissions, revisions), audits the publish and schedules the indexing.
   * The calls and their order are those of the closures 91 to 167; the calls that are not
   * monitored (the construct and post-persist activities, which are monitored themselves, the
   * indexing consumer) sit where the gaps in those closures' source lines put them. A lock held by
   * another publish is reported with PublishingErrorCode.CONCURRENT_UPDATE, as for workbooks.
   */
  static final IDatasource updateDatabaseForPublishDatasource_aroundBody168(PublishDataSourceAction _this, IMetric metric,
      PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    try {
      PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
      // Reads the parameters, the user and the language from the context before any write.
      PublishDatasourceParams datasourceParams = (PublishDatasourceParams) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure91(new Object[] { _this, context, Factory.makeJP(ajc$tjp_45, _this, context) }).linkClosureAndJoinPoint(4112));
      IAuthenticatedUser user = (IAuthenticatedUser) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure93(new Object[] { _this, context, Factory.makeJP(ajc$tjp_46, _this, context) }).linkClosureAndJoinPoint(4112));
      LanguageCode languageCode = (LanguageCode) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure95(new Object[] { _this, context, Factory.makeJP(ajc$tjp_47, _this, context) }).linkClosureAndJoinPoint(4112));

      IPersistenceContextDao persistenceContextDao = _this.m_persistenceContextDao;
      // Constraints are deferred before the first write in this transaction.
      aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure97(new Object[] { _this, persistenceContextDao, Factory.makeJP(ajc$tjp_48, _this, persistenceContextDao) }).linkClosureAndJoinPoint(4112));

      // The project was stored on the context during validation; get() throws
      // NoSuchElementException if execution runs without it.
      IProject project = ((Optional<IProject>) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure99(new Object[] { _this, context, Factory.makeJP(ajc$tjp_49, _this, context) }).linkClosureAndJoinPoint(4112))).get();

      try {
        ILockService lockService = _this.m_lockService;
        int siteId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure101(new Object[] { _this, user, Factory.makeJP(ajc$tjp_50, _this, user) }).linkClosureAndJoinPoint(4112)));
        String projectName = (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure103(new Object[] { _this, project, Factory.makeJP(ajc$tjp_51, _this, project) }).linkClosureAndJoinPoint(4112));
        String lockName = (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure105(new Object[] { _this, datasourceParams, Factory.makeJP(ajc$tjp_52, _this, datasourceParams) }).linkClosureAndJoinPoint(4112));
        // The lock keys are the site id, the project name and the data source name, so two
        // publishes of the same name into the same project conflict, while the same name in
        // another project does not. A held lock is reported through ConcurrentUpdateException.
        aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure107(new Object[] { _this, lockService, Conversions.intObject(siteId), projectName, lockName, Factory.makeJP(ajc$tjp_53, _this, lockService, new Object[] { Conversions.intObject(siteId), projectName, lockName }) }).linkClosureAndJoinPoint(4112));
      } catch (ConcurrentUpdateException e) {
        PublishingExceptionFactory exceptionFactory = _this.m_publishingExceptionFactory;
        PublishingErrorCode errorCode = PublishingErrorCode.CONCURRENT_UPDATE;
        Metrics lockMetrics = (Metrics) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure109(new Object[] { _this, datasourceParams, Factory.makeJP(ajc$tjp_54, _this, datasourceParams) }).linkClosureAndJoinPoint(4112));
        Object[] messageArgs = new Object[0];
        // The factory returns the exception and this code throws it, with no message arguments.
        throw (PublishingException) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure111(new Object[] { _this, exceptionFactory, errorCode, lockMetrics, languageCode, messageArgs, Factory.makeJP(ajc$tjp_55, _this, exceptionFactory, new Object[] { errorCode, lockMetrics, languageCode, messageArgs }) }).linkClosureAndJoinPoint(4112));
      }

      IDatasourceDao datasourceDao = _this.m_datasourceDao;
      int projectId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure113(new Object[] { _this, project, Factory.makeJP(ajc$tjp_56, _this, project) }).linkClosureAndJoinPoint(4112)));
      String detachedName = (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure115(new Object[] { _this, datasourceParams, Factory.makeJP(ajc$tjp_57, _this, datasourceParams) }).linkClosureAndJoinPoint(4112));
      // The detached lookup returns null when no row matches; ofNullable turns that into an empty
      // Optional, and the code then treats the publish as a new one.
      Optional<Datasource> existingDatasourceEntity = Optional.ofNullable((Datasource) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure117(new Object[] { _this, datasourceDao, Conversions.intObject(projectId), detachedName, Factory.makeJP(ajc$tjp_58, _this, datasourceDao, Conversions.intObject(projectId), detachedName) }).linkClosureAndJoinPoint(4112)));

      Optional<IDatasource> existingDatasource = Optional.empty();
      if (existingDatasourceEntity.isPresent()) {
        IDatasourceService datasourceService = _this.m_datasourceService;
        int existingProjectId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure119(new Object[] { _this, project, Factory.makeJP(ajc$tjp_59, _this, project) }).linkClosureAndJoinPoint(4112)));
        String existingName = (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure121(new Object[] { _this, datasourceParams, Factory.makeJP(ajc$tjp_60, _this, datasourceParams) }).linkClosureAndJoinPoint(4112));
        // When a row exists, the service's view of it is loaded as the publishing user, giving the
        // IDatasource that the consistency and extract job checks use.
        existingDatasource = Optional.of((IDatasource) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure123(new Object[] { _this, datasourceService, user, Conversions.intObject(existingProjectId), existingName, Factory.makeJP(ajc$tjp_61, _this, datasourceService, new Object[] { user, Conversions.intObject(existingProjectId), existingName }) }).linkClosureAndJoinPoint(4112)));
        _this.m_logger.info("Overwriting the existing datasource {}", (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure125(new Object[] { _this, datasourceParams, Factory.makeJP(ajc$tjp_62, _this, datasourceParams) }).linkClosureAndJoinPoint(4112)));
      }

      ExistingContentConsistencyChecks checks = _this.m_existingConsistencyChecks;
      IAuthenticatedUser checkUser = (IAuthenticatedUser) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure127(new Object[] { _this, context, Factory.makeJP(ajc$tjp_63, _this, context) }).linkClosureAndJoinPoint(4112));
      IProject checkProject = ((Optional<IProject>) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure129(new Object[] { _this, context, Factory.makeJP(ajc$tjp_64, _this, context) }).linkClosureAndJoinPoint(4112))).get();
      // The consistency checks run under the lock with the data source found here, the context as
      // validation context and the project from the context.
      aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure131(new Object[] { _this, checks, checkUser, context, existingDatasource, checkProject, Factory.makeJP(ajc$tjp_65, _this, checks, new Object[] { checkUser, context, existingDatasource, checkProject }) }).linkClosureAndJoinPoint(4112));

      Metrics extractMetrics = (Metrics) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure133(new Object[] { _this, datasourceParams, Factory.makeJP(ajc$tjp_66, _this, datasourceParams) }).linkClosureAndJoinPoint(4112));
      LanguageCode extractLanguage = (LanguageCode) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure135(new Object[] { _this, context, Factory.makeJP(ajc$tjp_67, _this, context) }).linkClosureAndJoinPoint(4112));
      PublishingExceptionFactory extractExceptionFactory = _this.m_publishingExceptionFactory;
      // Repeats the validation-time extract job check, now under the lock and inside the
      // transaction, against the data source found here.
      aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure137(new Object[] { _this, extractMetrics, existingDatasource, extractLanguage, extractExceptionFactory, Factory.makeJP(ajc$tjp_68, _this, null, new Object[] { extractMetrics, existingDatasource, extractLanguage, extractExceptionFactory }) }).linkClosureAndJoinPoint(4112));

      // The revision history stores the previous version: its values are copied before constructDataSource moves the
      // same persistent entity to the new content version (the dates are the base entity's, which is not serialized).
      existingDatasourceEntity = existingDatasourceEntity.map(previous -> {
        // SerializationUtils.clone makes a deep copy through Java serialization, so the Datasource
        // entity and everything it references must stay Serializable; the copy is a new object
        // outside the persistence context.
        Datasource copy = org.apache.commons.lang3.SerializationUtils.clone(previous);
        copy.setCreatedAt(previous.getCreatedAt());
        copy.setUpdatedAt(previous.getUpdatedAt());
        return copy;
      });
      // Called after the copy is taken; swapping these two steps would put the new values into the
      // revision history instead of the previous ones.
      Datasource datasource = _this.m_constructDataSourceActivity.constructDataSource(metric, context, existingDatasource);

      // persist and the following flush write the new row before the project link is made.
      aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure139(new Object[] { _this, datasourceDao, datasource, Factory.makeJP(ajc$tjp_69, _this, datasourceDao, datasource) }).linkClosureAndJoinPoint(4112));
      aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure141(new Object[] { _this, persistenceContextDao, Factory.makeJP(ajc$tjp_70, _this, persistenceContextDao) }).linkClosureAndJoinPoint(4112));

      ILocationService locationService = _this.m_locationService;
      IProject containerProject = ((Optional<IProject>) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure143(new Object[] { _this, context, Factory.makeJP(ajc$tjp_71, _this, context) }).linkClosureAndJoinPoint(4112))).get();
      int containerProjectId = Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure145(new Object[] { _this, containerProject, Factory.makeJP(ajc$tjp_72, _this, containerProject) }).linkClosureAndJoinPoint(4112)));
      // The container parameters come from the context's project id, and the content parameters
      // from the stored row's id with type DATASOURCE. The true flag and the language code string
      // are passed on as given. The call's signature lists storage quota exceptions, which roll
      // the transaction back under rollbackFor.
      IContainerParams containerParams = (IContainerParams) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure147(new Object[] { _this, Conversions.intObject(containerProjectId), Factory.makeJP(ajc$tjp_73, _this, null, Conversions.intObject(containerProjectId)) }).linkClosureAndJoinPoint(4112));
      ContentParams contentParams = new ContentParams((Integer) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure149(new Object[] { _this, datasource, Factory.makeJP(ajc$tjp_74, _this, datasource) }).linkClosureAndJoinPoint(4112)), ContentType.DATASOURCE);
      String languageString = (String) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure151(new Object[] { _this, languageCode, Factory.makeJP(ajc$tjp_75, _this, languageCode) }).linkClosureAndJoinPoint(4112));
      aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure153(new Object[] { _this, locationService, user, containerParams, contentParams, Conversions.booleanObject(true), languageString, Factory.makeJP(ajc$tjp_76, _this, locationService, new Object[] { user, containerParams, contentParams, Conversions.booleanObject(true), languageString }) }).linkClosureAndJoinPoint(4112));

      // The repository's trigger sets the data source's project_id from the projects_contents row just added: the entity
      // reads it back (without RefactorProject its container, for the default permissions, is that legacy project id).
      persistenceContextDao.flush();
      datasourceDao.refresh(datasource);

      // A data role's data source gets the fixed permissions of setExplicitPermissionsInDatasourceParams.
      if (aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure155(new Object[] { _this, datasourceParams, Factory.makeJP(ajc$tjp_77, _this, datasourceParams) }).linkClosureAndJoinPoint(4112)) != null) {
        IDatasource.ParentType parentType = (IDatasource.ParentType) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure157(new Object[] { _this, datasourceParams, Factory.makeJP(ajc$tjp_78, _this, datasourceParams) }).linkClosureAndJoinPoint(4112));
        if (Conversions.booleanValue(aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure159(new Object[] { _this, parentType, IDatasource.ParentType.DataRole, Factory.makeJP(ajc$tjp_79, _this, parentType, IDatasource.ParentType.DataRole) }).linkClosureAndJoinPoint(4112)))) {
          aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure161(new Object[] { _this, _this, user, datasourceParams, Factory.makeJP(ajc$tjp_80, _this, _this, user, datasourceParams) }).linkClosureAndJoinPoint(4112));
        }
      }

      // Receives the new entity and the serialized copy of the previous row; its result is the row
      // used for the audit, the indexing and the returned data source.
      Datasource datasourceInDB = _this.m_postPersistActivity.execute(metric, context, datasource, existingDatasourceEntity);
      // Wraps the entity in the domain Datasource type that callers receive.
      IDatasource publishedDatasource = new com.elverel.domain.content.datasources.Datasource(datasourceInDB);

      IAuditService auditService = _this.m_auditService;
      Integer currentUserId = Integer.valueOf(Conversions.intValue(aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure163(new Object[] { _this, user, Factory.makeJP(ajc$tjp_81, _this, user) }).linkClosureAndJoinPoint(4112))));
      // The publish is audited under the publishing user's id.
      aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure165(new Object[] { _this, auditService, currentUserId, publishedDatasource, Factory.makeJP(ajc$tjp_82, _this, auditService, currentUserId, publishedDatasource) }).linkClosureAndJoinPoint(4112));
      // Schedules indexing with the stored row's id, using the consumer built in init.
      _this.m_scheduleForIndexingFunction.accept((Integer) aspect.instrumentSubCallsWithinAnnotatedMethod(new PublishDataSourceAction$AjcClosure167(new Object[] { _this, datasourceInDB, Factory.makeJP(ajc$tjp_83, _this, datasourceInDB) }).linkClosureAndJoinPoint(4112)));
      return publishedDatasource;
    } catch (Throwable thrown) {
      // Throwables leave unwrapped, so the transaction advice sees the original exception type
      // when it decides on rollback.
      throw rethrow$(thrown);
    }
  }

  /**
   * Hands the call to the monitoring aspect's instrumentAnnotatedMethods through closure 169 with
   * the incoming join point, so the database work is monitored as an annotated method within the
   * transaction advice.
   */
  static final IDatasource updateDatabaseForPublishDatasource_aroundBody170(PublishDataSourceAction _this, IMetric metric,
      PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return (IDatasource) PublishingMonitoringAspect.aspectOf().instrumentAnnotatedMethods(
        new PublishDataSourceAction$AjcClosure169(new Object[] { _this, metric, context, thisJoinPoint })
            .linkClosureAndJoinPoint(69648));
  }

  static final Object getInput_aroundBody90(PublishDataSourceAction _this, PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return context.getInput();
  }

  static final Object getAuthenticatedUser_aroundBody92(PublishDataSourceAction _this, PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return context.getAuthenticatedUser();
  }

  static final Object getLanguageCode_aroundBody94(PublishDataSourceAction _this, PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return context.getLanguageCode();
  }

  /**
   * Body of the deferConstraints call made before the first write.
   */
  static final void deferConstraints_aroundBody96(PublishDataSourceAction _this, IPersistenceContextDao dao, JoinPoint thisJoinPoint) {
    dao.deferConstraints();
  }

  static final Optional getProject_aroundBody98(PublishDataSourceAction _this, PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return context.getProject();
  }

  static final int getSiteId_aroundBody100(PublishDataSourceAction _this, IAuthenticatedUser user, JoinPoint thisJoinPoint) {
    return user.getSiteId();
  }

  static final String getName_aroundBody102(PublishDataSourceAction _this, IProject project, JoinPoint thisJoinPoint) {
    return project.getName();
  }

  static final String getDatasourceName_aroundBody104(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getDatasourceName();
  }

  /**
   * Body of the lock call; a held lock is reported by ConcurrentUpdateException, which the caller
   * catches.
   */
  static final void lockOnDatasourceWithoutBlocking_aroundBody106(PublishDataSourceAction _this, ILockService lockService, int siteId, String projectName, final String datasourceName, JoinPoint thisJoinPoint) {
    lockService.lockOnDatasourceWithoutBlocking(siteId, projectName, datasourceName);
  }

  static final Metrics getMetrics_aroundBody108(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getMetrics();
  }

  /**
   * Builds and returns the exception without throwing it; the caller throws the result.
   */
  static final PublishingException buildPublishingException_aroundBody110(PublishDataSourceAction _this, PublishingExceptionFactory factory, PublishingErrorCode code, Metrics metrics, LanguageCode languageCode, Object[] params, JoinPoint thisJoinPoint) {
    return factory.buildPublishingException(code, metrics, languageCode, params);
  }

  static final int getId_aroundBody112(PublishDataSourceAction _this, IProject project, JoinPoint thisJoinPoint) {
    return project.getId();
  }

  static final String getDatasourceName_aroundBody114(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getDatasourceName();
  }

  /**
   * May return null when no row matches; the caller wraps the result with ofNullable.
   */
  static final Datasource findDetachedDatasourceByProjectIdAndName_aroundBody116(PublishDataSourceAction _this, IDatasourceDao datasourceDao, int projectId, String datasourceName, JoinPoint thisJoinPoint) {
    return datasourceDao.findDetachedDatasourceByProjectIdAndName(projectId, datasourceName);
  }

  static final int getId_aroundBody118(PublishDataSourceAction _this, IProject project, JoinPoint thisJoinPoint) {
    return project.getId();
  }

  static final String getDatasourceName_aroundBody120(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getDatasourceName();
  }

  static final IDatasource getDatasourceByProjectIdAndName_aroundBody122(PublishDataSourceAction _this, IDatasourceService datasourceService, IAuthenticatedUser user, int projectId, String datasourceName, JoinPoint thisJoinPoint) {
    return datasourceService.getDatasourceByProjectIdAndName(user, projectId, datasourceName);
  }

  static final String getDatasourceName_aroundBody124(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getDatasourceName();
  }

  static final Object getAuthenticatedUser_aroundBody126(PublishDataSourceAction _this, PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return context.getAuthenticatedUser();
  }

  static final Optional getProject_aroundBody128(PublishDataSourceAction _this, PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return context.getProject();
  }

  /**
   * The parameter named project is the Optional existing data source, and projectName is the
   * IProject; the argument order user, context, data source, project matches checksForDatasource.
   */
  static final void checksForDatasource_aroundBody130(PublishDataSourceAction _this, ExistingContentConsistencyChecks checker, IAuthenticatedUser user, IPublishingValidationExistingContext context, Optional project, IProject projectName, JoinPoint thisJoinPoint) {
    checker.checksForDatasource(user, context, project, projectName);
  }

  static final Metrics getMetrics_aroundBody132(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getMetrics();
  }

  static final Object getLanguageCode_aroundBody134(PublishDataSourceAction _this, PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return context.getLanguageCode();
  }

  /**
   * The cast back to Datasource is needed because the persist descriptor declares a Serializable
   * parameter.
   */
  static final void persist_aroundBody138(PublishDataSourceAction _this, IDatasourceDao datasourceDao, Serializable datasource, JoinPoint thisJoinPoint) {
    datasourceDao.persist((Datasource) datasource);
  }

  static final void flush_aroundBody140(PublishDataSourceAction _this, IPersistenceContextDao contextDao, JoinPoint thisJoinPoint) {
    contextDao.flush();
  }

  static final Optional getProject_aroundBody142(PublishDataSourceAction _this, PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    return context.getProject();
  }

  static final int getId_aroundBody144(PublishDataSourceAction _this, IProject project, JoinPoint thisJoinPoint) {
    return project.getId();
  }

  static final Integer getId_aroundBody148(PublishDataSourceAction _this, Datasource datasource, JoinPoint thisJoinPoint) {
    return datasource.getId();
  }

  static final String getCode_aroundBody150(PublishDataSourceAction _this, LanguageCode languageCode, JoinPoint thisJoinPoint) {
    return languageCode.getCode();
  }

  /**
   * The boolean b is passed through as given; its caller sets it to true.
   */
  static final void addContentToContainer_aroundBody152(PublishDataSourceAction _this, ILocationService locationService, IAuthenticatedUser user, IContainerParams fromProject, ContentParams params, boolean b, String languageCode, JoinPoint thisJoinPoint) {
    locationService.addContentToContainer(user, fromProject, params, b, languageCode);
  }

  static final IDatasource.ParentType getParentType_aroundBody154(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getParentType();
  }

  static final IDatasource.ParentType getParentType_aroundBody156(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getParentType();
  }

  /**
   * Compares against the DataRole constant that the caller passes as type.
   */
  static final boolean equals_aroundBody158(PublishDataSourceAction _this, IDatasource.ParentType parentType, Object type, JoinPoint thisJoinPoint) {
    return parentType.equals(type);
  }

  /**
   * Calls through target, which the caller sets to the same instance.
   */
  static final void setExplicitPermissionsInDatasourceParams_aroundBody160(PublishDataSourceAction _this, PublishDataSourceAction target, IAuthenticatedUser user, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    target.setExplicitPermissionsInDatasourceParams(user, params);
  }

  static final int getUserId_aroundBody162(PublishDataSourceAction _this, IAuthenticatedUser authenticatedUser, JoinPoint thisJoinPoint) {
    return authenticatedUser.getUserId();
  }

  static final void auditPublishDatasource_aroundBody164(PublishDataSourceAction _this, IAuditService auditService, Integer currentUserId, IDatasource datasourceInDB, JoinPoint thisJoinPoint) {
    auditService.auditPublishDatasource(currentUserId, datasourceInDB);
  }

  static final Integer getId_aroundBody166(PublishDataSourceAction _this, Datasource datasourceInDB, JoinPoint thisJoinPoint) {
    return datasourceInDB.getId();
  }


    // Builds the static join point descriptors used by the woven advice.
    private static void ajc$preClinit() {
        Factory factory = new Factory("PublishDataSourceAction.java", PublishDataSourceAction.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 248);
        ajc$tjp_1 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 252);
        ajc$tjp_10 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setErrorCode", "com.elverel.domain.content.publishing.Metrics", "java.lang.String", "errorCode", "", "void"), 277);
        ajc$tjp_11 = factory.makeSJP("method-call", factory.makeMethodSig("401", "annotate", "com.vallalor.publishing.metrics.contracts.IMetric", "java.lang.String:java.lang.Object", "arg0:arg1", "", "com.vallalor.publishing.metrics.contracts.IMetric"), 278);
        // Descriptor for the execution of publishDatasourceMonitorErrorCode, with the parameter
        // names metric and context and the declared Exception.
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishDatasourceMonitorErrorCode", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "int"), 270);
        ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("2", "setupPostProcessingTasks", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "context", "", "void"), 307);
        ajc$tjp_14 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getInput", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 309);
        ajc$tjp_15 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getAuthenticatedUser", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 310);
        ajc$tjp_16 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 311);
        ajc$tjp_17 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 319);
        ajc$tjp_18 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyDatasourceParameters", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDatasourceParams:com.elverel.core.localization.LanguageCode", "datasourceParams:language", "", "void"), 319);
        ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("1", "verifyUserIsLicensedToPublish", "com.elverel.domain.publishing.shared.PublishingHelperService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode", "user:language", "", "void"), 321);
        ajc$tjp_2 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 253);
        ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSiteId", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 326);
        ajc$tjp_21 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProjectId", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.Integer"), 327);
        ajc$tjp_22 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProject", "com.elverel.domain.publishing.shared.PublishingHelperService", "java.lang.Integer:java.lang.Integer:java.lang.String:com.elverel.core.localization.LanguageCode", "siteId:projectId:topLevelProjectName:language", "", "com.elverel.domain.content.projects.IProject"), 325);
        ajc$tjp_23 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setProject", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "com.elverel.domain.content.projects.IProject", "project", "", "com.elverel.domain.publishing.datasource.PublishDataSourceContext"), 331);
        ajc$tjp_24 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.projects.IProject", "", "", "", "int"), 334);
        ajc$tjp_25 = factory.makeSJP("method-call", factory.makeMethodSig("1", "verifyProjectPublishPermissions", "com.elverel.domain.publishing.shared.PublishingHelperService", "int:com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode", "projectId:authUser:language", "", "void"), 333);
        ajc$tjp_26 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getExistingDatasource", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDatasourceParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.projects.IProject", "datasourceParams:user:language:project", "", "java.util.Optional"), 338);
        ajc$tjp_27 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setExistingDataSource", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "java.util.Optional", "existingDataSource", "", "com.elverel.domain.publishing.datasource.PublishDataSourceContext"), 340);
        ajc$tjp_28 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 343);
        ajc$tjp_29 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getExistingDataSource", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.util.Optional"), 344);
        // Execution descriptor for publishDatasource; the signature records the name metric for
        // the parameter declared as parentMetric.
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishDatasource", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDatasourceParams:com.elverel.domain.user.IAuthenticatedUser:com.vallalor.publishing.metrics.contracts.IMetric", "datasourceParams:user:metric", "java.lang.Exception", "int"), 248);
        ajc$tjp_30 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 344);
        // Descriptor for the static verifyNoActiveExtractCreationJob call made during validation,
        // declared to throw PublishingException.
        ajc$tjp_31 = factory.makeSJP("method-call", factory.makeMethodSig("9", "verifyNoActiveExtractCreationJob", "com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker", "com.elverel.domain.content.publishing.Metrics:java.util.Optional:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.publishing.PublishingExceptionFactory", "metrics:existingContent:languageCode:publishingExceptionFactory", "com.elverel.domain.exception.PublishingException", "void"), 343);
        ajc$tjp_32 = factory.makeSJP("method-call", factory.makeMethodSig("2", "processAndVerifyDataSource", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "void"), 346);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "validateImpl", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "void"), 307);
        ajc$tjp_34 = factory.makeSJP("method-call", factory.makeMethodSig("2", "hasEmbeddedExtract", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "boolean"), 397);
        ajc$tjp_35 = factory.makeSJP("method-call", factory.makeMethodSig("4", "processEmbeddedExtract", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:com.elverel.domain.content.util.ICleanupOnFailureHelper", "metric:context:cleanupHelper", "", "void"), 398);
        ajc$tjp_36 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getInput", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 403);
        ajc$tjp_37 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 403);
        ajc$tjp_38 = factory.makeSJP("method-call", factory.makeMethodSig("2", "cleanup", PublishDataSourceAction.class.getName(), "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "context", "", "void"), 405);
        ajc$tjp_39 = factory.makeSJP("method-call", factory.makeMethodSig("1", "setOperationSucceeded", "com.elverel.domain.content.util.CleanupOnFailureHelper", "", "", "", "void"), 409);
        ajc$tjp_4 = factory.makeSJP("method-call", factory.makeMethodSig("1", "validate", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "void"), 270);
        ajc$tjp_40 = factory.makeSJP("method-call", factory.makeMethodSig("1", "close", "com.elverel.domain.content.util.CleanupOnFailureHelper", "", "", "", "void"), 410);
        ajc$tjp_41 = factory.makeSJP("method-call", factory.makeMethodSig("1", "close", "com.elverel.domain.content.util.CleanupOnFailureHelper", "", "", "", "void"), 395);
        ajc$tjp_42 = factory.makeSJP("method-call", factory.makeMethodSig("1", "sendEvent", "com.elverel.domain.publishing.datasource.activities.DataSourceSuccessfullyPublishedEventEmitter", "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:com.elverel.domain.content.datasources.IDatasource", "metric:context:datasource", "", "void"), 412);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "executeImpl", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "com.elverel.domain.content.datasources.IDatasource"), 391);
        // Execution descriptor for processEmbeddedExtract, the join point given to the
        // instrumentation aspect together with the cached annotation.
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "processEmbeddedExtract", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext:com.elverel.domain.content.util.ICleanupOnFailureHelper", "metric:context:cleanupHelper", "", "void"), 648);
        ajc$tjp_45 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getInput", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 693);
        ajc$tjp_46 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getAuthenticatedUser", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 694);
        ajc$tjp_47 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 695);
        ajc$tjp_48 = factory.makeSJP("method-call", factory.makeMethodSig("401", "deferConstraints", "com.elverel.core.basedao.IPersistenceContextDao", "", "", "", "void"), 702);
        ajc$tjp_49 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProject", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.util.Optional"), 704);
        ajc$tjp_5 = factory.makeSJP("method-call", factory.makeMethodSig("1", "execute", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "com.elverel.domain.content.datasources.IDatasource"), 271);
        ajc$tjp_50 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSiteId", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 710);
        ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getName", "com.elverel.domain.content.projects.IProject", "", "", "", "java.lang.String"), 711);
        ajc$tjp_52 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 712);
        // Descriptor of the lock call, with the generic parameter names arg0 to arg2 that this
        // block records for interface methods.
        ajc$tjp_53 = factory.makeSJP("method-call", factory.makeMethodSig("401", "lockOnDatasourceWithoutBlocking", "com.elverel.core.lock.ILockService", "int:java.lang.String:java.lang.String", "arg0:arg1:arg2", "", "void"), 709);
        ajc$tjp_54 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 715);
        ajc$tjp_55 = factory.makeSJP("method-call", factory.makeMethodSig("81", "buildPublishingException", "com.elverel.domain.content.publishing.PublishingExceptionFactory", "com.elverel.domain.content.publishing.PublishingErrorCode:com.elverel.domain.content.publishing.Metrics:com.elverel.core.localization.LanguageCode:[Ljava.lang.Object;", "code:metrics:language:args", "", "com.elverel.domain.exception.PublishingException"), 714);
        ajc$tjp_56 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.projects.IProject", "", "", "", "int"), 720);
        ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 721);
        ajc$tjp_58 = factory.makeSJP("method-call", factory.makeMethodSig("401", "findDetachedDatasourceByProjectIdAndName", "com.elverel.domain.content.datasources.dao.IDatasourceDao", "int:java.lang.String", "arg0:arg1", "", "com.elverel.domain.content.datasources.entity.Datasource"), 719);
        ajc$tjp_59 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.projects.IProject", "", "", "", "int"), 729);
        ajc$tjp_6 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.datasources.IDatasource", "", "", "", "int"), 271);
        ajc$tjp_60 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 729);
        ajc$tjp_61 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getDatasourceByProjectIdAndName", "com.elverel.domain.content.datasources.IDatasourceService", "com.elverel.domain.user.IAuthenticatedUser:int:java.lang.String", "arg0:arg1:arg2", "", "com.elverel.domain.content.datasources.IDatasource"), 728);
        ajc$tjp_62 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getDatasourceName", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "java.lang.String"), 731);
        ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getAuthenticatedUser", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 734);
        ajc$tjp_64 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProject", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.util.Optional"), 735);
        ajc$tjp_65 = factory.makeSJP("method-call", factory.makeMethodSig("1", "checksForDatasource", "com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.shared.IPublishingValidationExistingContext:java.util.Optional:com.elverel.domain.content.projects.IProject", "authenticatedUser:context:datasource:project", "", "void"), 734);
        ajc$tjp_66 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 738);
        ajc$tjp_67 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getLanguageCode", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 739);
        ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("9", "verifyNoActiveExtractCreationJob", "com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker", "com.elverel.domain.content.publishing.Metrics:java.util.Optional:com.elverel.core.localization.LanguageCode:com.elverel.domain.content.publishing.PublishingExceptionFactory", "metrics:existingContent:languageCode:publishingExceptionFactory", "com.elverel.domain.exception.PublishingException", "void"), 738);
        ajc$tjp_69 = factory.makeSJP("method-call", factory.makeMethodSig("401", "persist", "com.elverel.domain.content.datasources.dao.IDatasourceDao", "java.io.Serializable", "arg0", "", "void"), 752);
        ajc$tjp_7 = factory.makeSJP("method-call", factory.makeMethodSig("1", "apply", "com.elverel.domain.publishing.service.operation_builder.metric.PublishingExceptionErrorCodeExtractor", "java.lang.Exception", "providedException", "", "java.util.Optional"), 274);
        ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("401", "flush", "com.elverel.core.basedao.IPersistenceContextDao", "", "", "", "void"), 755);
        ajc$tjp_71 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getProject", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.util.Optional"), 757);
        ajc$tjp_72 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.projects.IProject", "", "", "", "int"), 757);
        ajc$tjp_73 = factory.makeSJP("method-call", factory.makeMethodSig("9", "fromProject", "com.elverel.domain.content.projects.ContainerParams", "int", "projectId", "", "com.elverel.domain.content.projects.ContainerParams"), 757);
        ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId", "com.elverel.domain.content.datasources.entity.Datasource", "", "", "", "java.lang.Integer"), 758);
        ajc$tjp_75 = factory.makeSJP("method-call", factory.makeMethodSig("1041", "getCode", "com.elverel.core.localization.LanguageCode", "", "", "", "java.lang.String"), 759);
        ajc$tjp_76 = factory.makeSJP("method-call", factory.makeMethodSig("401", "addContentToContainer", "com.elverel.domain.content.projects.ILocationService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:com.elverel.domain.content.ContentParams:boolean:java.lang.String", "arg0:arg1:arg2:arg3:arg4", "com.elverel.domain.exceptions.InvalidParameterException:com.elverel.domain.exception.StorageQuotaException:com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException", "void"), 759);
        ajc$tjp_77 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getParentType", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.datasources.IDatasource$ParentType"), 761);
        ajc$tjp_78 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getParentType", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.datasources.IDatasource$ParentType"), 762);
        ajc$tjp_79 = factory.makeSJP("method-call", factory.makeMethodSig("11", "equals", "com.elverel.domain.content.datasources.IDatasource$ParentType", "java.lang.Object", "other", "", "boolean"), 762);
        ajc$tjp_8 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getInput", "com.elverel.domain.publishing.datasource.PublishDataSourceContext", "", "", "", "java.lang.Object"), 277);
        ajc$tjp_80 = factory.makeSJP("method-call", factory.makeMethodSig("2", "setExplicitPermissionsInDatasourceParams", PublishDataSourceAction.class.getName(), "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.datasource.PublishDatasourceParams", "user:datasourceParams", "", "void"), 763);
        ajc$tjp_81 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getUserId", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "int"), 769);
        ajc$tjp_82 = factory.makeSJP("method-call", factory.makeMethodSig("401", "auditPublishDatasource", "com.elverel.model.auditing.IAuditService", "java.lang.Integer:com.elverel.domain.content.datasources.IDatasource", "arg0:arg1", "", "void"), 769);
        ajc$tjp_83 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getId", "com.elverel.domain.content.datasources.entity.Datasource", "", "", "", "java.lang.Integer"), 771);
        // Execution descriptor of the transactional database update, also passed straight to the
        // transaction aspect.
        ajc$tjp_84 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateDatabaseForPublishDatasource", PublishDataSourceAction.class.getName(), "com.vallalor.publishing.metrics.contracts.IMetric:com.elverel.domain.publishing.datasource.PublishDataSourceContext", "metric:context", "java.lang.Exception", "com.elverel.domain.content.datasources.IDatasource"), 693);
        ajc$tjp_9 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getMetrics", "com.elverel.domain.publishing.datasource.PublishDatasourceParams", "", "", "", "com.elverel.domain.content.publishing.Metrics"), 277);
    }

    // Rethrows any throwable without wrapping, bypassing checked-exception rules.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Body of the language code fetch used only for the null check in
     * publishDatasource_aroundBody6.
     */
    static final String getLanguageCode_aroundBody0(PublishDataSourceAction action, PublishDatasourceParams params, JoinPoint point) {
        return params.getLanguageCode();
    }

    /**
     * Body of the second language code fetch, whose value builds the LanguageCode.
     */
    static final String getLanguageCode_aroundBody2(PublishDataSourceAction action, PublishDatasourceParams params, JoinPoint point) {
        return params.getLanguageCode();
    }

    /**
     * Body of the name fetch for the opening log line.
     */
    static final String getDatasourceName_aroundBody4(PublishDataSourceAction ajc$this, PublishDatasourceParams params,
            JoinPoint joinPoint) {
        return params.getDatasourceName();
    }

    /**
     * Calls validate on the target, so the post-processing handler still wraps validation when it
     * runs as a monitored sub-call; checked exceptions leave through rethrow$.
     */
    static final void validate_aroundBody8(PublishDataSourceAction ajc$this, PublishDataSourceAction target,
            IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        try {
            target.validate(metric, context);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Same as the validate body, for execute; the IDatasource returned by the handler goes back to
     * publishDatasourceMonitorErrorCode_aroundBody24.
     */
    static final IDatasource execute_aroundBody10(PublishDataSourceAction ajc$this, PublishDataSourceAction target,
            IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        try {
            return target.execute(metric, context);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Supplies the id that publishDatasource finally returns.
     */
    static final int getId_aroundBody12(PublishDataSourceAction ajc$this, IDatasource datasource, JoinPoint joinPoint) {
        return datasource.getId();
    }

    /**
     * Yields an empty Optional when no error code applies, which leaves the metrics untouched.
     */
    static final Optional apply_aroundBody14(PublishDataSourceAction ajc$this,
            PublishingExceptionErrorCodeExtractor extractor, Exception exception, JoinPoint joinPoint) {
        return extractor.apply(exception);
    }

    static final Object getInput_aroundBody16(PublishDataSourceAction ajc$this, PublishDataSourceContext context,
            JoinPoint joinPoint) {
        return context.getInput();
    }

    static final Metrics getMetrics_aroundBody18(PublishDataSourceAction ajc$this, PublishDatasourceParams params,
            JoinPoint joinPoint) {
        return params.getMetrics();
    }

    /**
     * Records the error code on the request's Metrics.
     */
    static final void setErrorCode_aroundBody20(PublishDataSourceAction ajc$this, Metrics metrics, String errorCode,
            JoinPoint joinPoint) {
        metrics.setErrorCode(errorCode);
    }

    /**
     * Adds the error code to the metric under the key error_code.
     */
    static final IMetric annotate_aroundBody22(PublishDataSourceAction ajc$this, IMetric metric, String key,
            Object value, JoinPoint joinPoint) {
        return metric.annotate(key, value);
    }

    /**
     * Calls the private setupPostProcessingTasks through target.
     */
    static final void setupPostProcessingTasks_aroundBody26(PublishDataSourceAction ajc$this,
            PublishDataSourceAction target, PublishDataSourceContext context, JoinPoint joinPoint) {
        target.setupPostProcessingTasks(context);
    }

    static final Object getInput_aroundBody28(PublishDataSourceAction ajc$this, PublishDataSourceContext context,
            JoinPoint joinPoint) {
        return context.getInput();
    }

    static final Object getAuthenticatedUser_aroundBody30(PublishDataSourceAction ajc$this,
            PublishDataSourceContext context, JoinPoint joinPoint) {
        return context.getAuthenticatedUser();
    }

    static final Object getLanguageCode_aroundBody32(PublishDataSourceAction ajc$this, PublishDataSourceContext context,
            JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    static final Object getLanguageCode_aroundBody34(PublishDataSourceAction ajc$this, PublishDataSourceContext context,
            JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    static final void verifyDatasourceParameters_aroundBody36(PublishDataSourceAction ajc$this,
            PublishDataSourceAction target, PublishDatasourceParams params, LanguageCode language, JoinPoint joinPoint) {
        target.verifyDatasourceParameters(params, language);
    }

    static final void verifyUserIsLicensedToPublish_aroundBody38(PublishDataSourceAction ajc$this,
            PublishingHelperService service, IAuthenticatedUser user, LanguageCode language, JoinPoint joinPoint) {
        service.verifyUserIsLicensedToPublish(user, language);
    }

    /**
     * Supplies the site id that selects the project in getProject.
     */
    static final int getSiteId_aroundBody40(PublishDataSourceAction ajc$this, IAuthenticatedUser user,
            JoinPoint joinPoint) {
        return user.getSiteId();
    }

    static final Integer getProjectId_aroundBody42(PublishDataSourceAction ajc$this, PublishDatasourceParams params,
            JoinPoint joinPoint) {
        return params.getProjectId();
    }

    /**
     * The top-level project name passed from validation is null, so only the site id, the project
     * id and the language are supplied.
     */
    static final IProject getProject_aroundBody44(PublishDataSourceAction ajc$this, PublishingHelperService service,
            Integer siteId, Integer projectId, String projectName, LanguageCode language, JoinPoint joinPoint) {
        return service.getProject(siteId, projectId, projectName, language);
    }

    /**
     * setProject returns the context, which the caller ignores.
     */
    static final PublishDataSourceContext setProject_aroundBody46(PublishDataSourceAction ajc$this,
            PublishDataSourceContext context, IProject project, JoinPoint joinPoint) {
        return context.setProject(project);
    }

    static final int getId_aroundBody48(PublishDataSourceAction ajc$this, IProject project, JoinPoint joinPoint) {
        return project.getId();
    }

    /**
     * Body of the publish permission check on the resolved project id.
     */
    static final void verifyProjectPublishPermissions_aroundBody50(PublishDataSourceAction ajc$this,
            PublishingHelperService service, int projectId, IAuthenticatedUser user, LanguageCode language,
            JoinPoint joinPoint) {
        service.verifyProjectPublishPermissions(projectId, user, language);
    }

    /**
     * Body of the lookup through getExistingDatasource; its UserCannotSeeException handling
     * applies here too.
     */
    static final Optional getExistingDatasource_aroundBody52(PublishDataSourceAction ajc$this,
            PublishDataSourceAction target, PublishDatasourceParams params, IAuthenticatedUser user,
            LanguageCode language, IProject project, JoinPoint joinPoint) {
        return target.getExistingDatasource(params, user, language, project);
    }

    static final PublishDataSourceContext setExistingDataSource_aroundBody54(PublishDataSourceAction ajc$this,
            PublishDataSourceContext context, Optional existingDataSource, JoinPoint joinPoint) {
        return context.setExistingDataSource(existingDataSource);
    }

    static final Metrics getMetrics_aroundBody56(PublishDataSourceAction ajc$this, PublishDatasourceParams params,
            JoinPoint joinPoint) {
        return params.getMetrics();
    }

    static final Optional getExistingDataSource_aroundBody58(PublishDataSourceAction ajc$this,
            PublishDataSourceContext context, JoinPoint joinPoint) {
        return context.getExistingDataSource();
    }

    static final Object getLanguageCode_aroundBody60(PublishDataSourceAction ajc$this, PublishDataSourceContext context,
            JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    /**
     * Runs processAndVerifyDataSource; checked exceptions leave through rethrow$.
     */
    static final void processAndVerifyDataSource_aroundBody64(PublishDataSourceAction ajc$this,
            PublishDataSourceAction target, IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        try {
            target.processAndVerifyDataSource(metric, context);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Decides whether executeImpl_aroundBody86 uploads an embedded extract.
     */
    static final boolean hasEmbeddedExtract_aroundBody68(PublishDataSourceAction action,
            PublishDataSourceAction target, IMetric metric, PublishDataSourceContext context, JoinPoint point) {
        try {
            return target.hasEmbeddedExtract(metric, context);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Calls processEmbeddedExtract on the target, so its instrumentation advice runs as well.
     */
    static final void processEmbeddedExtract_aroundBody70(PublishDataSourceAction action,
            PublishDataSourceAction target, IMetric metric, PublishDataSourceContext context,
            ICleanupOnFailureHelper cleanupHelper, JoinPoint point) {
        target.processEmbeddedExtract(metric, context, cleanupHelper);
    }

    static final Object getInput_aroundBody72(PublishDataSourceAction action, PublishDataSourceContext context,
            JoinPoint point) {
        return context.getInput();
    }

    static final String getDatasourceName_aroundBody74(PublishDataSourceAction action, PublishDatasourceParams datasourceParams,
            JoinPoint point) {
        return datasourceParams.getDatasourceName();
    }

    /**
     * Body of the cleanup call made when the database update fails.
     */
    static final void cleanup_aroundBody76(PublishDataSourceAction action, PublishDataSourceAction target,
            PublishDataSourceContext context, JoinPoint point) {
        target.cleanup(context);
    }

  /**
   * Marks the helper succeeded; this runs before the success-path close.
   */
  static final void setOperationSucceeded_aroundBody78(PublishDataSourceAction _this, CleanupOnFailureHelper helper, JoinPoint thisJoinPoint) {
    helper.setOperationSucceeded();
  }

  /**
   * close on the success path, after setOperationSucceeded.
   */
  static final void close_aroundBody80(PublishDataSourceAction _this, CleanupOnFailureHelper helper, JoinPoint thisJoinPoint) {
    helper.close();
  }

  /**
   * close on the failure path, where the helper was not marked succeeded; if this close fails, the
   * caller adds its exception as suppressed.
   */
  static final void close_aroundBody82(PublishDataSourceAction _this, CleanupOnFailureHelper helper, JoinPoint thisJoinPoint) {
    helper.close();
  }

  /**
   * Sends the published event with the metric, the context and the data source built from the
   * stored row.
   */
  static final void sendEvent_aroundBody84(PublishDataSourceAction _this, DataSourceSuccessfullyPublishedEventEmitter publishedEventEmitter, final IMetric metric, final PublishDataSourceContext context, final IDatasource datasourceInDB, JoinPoint thisJoinPoint) {
    publishedEventEmitter.sendEvent(metric, context, datasourceInDB);
  }
}

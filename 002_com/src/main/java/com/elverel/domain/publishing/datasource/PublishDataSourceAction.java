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
import com.elverel.domain.content.datasources.IDatasource;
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

/**
 * PublishDataSourceAction handles the publishing of datasource files for server content.
 */
@Service
public class PublishDataSourceAction implements IPublishDataSourceAction
{
  private static final String MAX_DESCRIPTION_LENGTH = "vizportal.max_description_length";
  /**
   * Fixed span of 365 days, not a calendar year, so it runs one day short of a calendar year that
   * spans a February 29.
   */
  public static final Duration ONE_YEAR;
  protected Logger m_logger = LoggerFactory.getLogger(PublishDataSourceAction.class);
  private final IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  private final ILockService m_lockService;
  private final IDatasourceDao m_datasourceDao;
  private final IDatasourceExtractPublishingService m_datasourceExtractPublishingService;
  private final IReducedResourcePublishingService m_reducedResourcePublishingService;
  private final VqlServerService m_vqlServerService;
  private final IAuditService m_auditService;
  private final IGroupService m_groupService;
  private final IPersistenceContextDao m_persistenceContextDao;
  private final IWorkbookDao m_workbookDao;
  private final IDatabaseService m_databaseService;
  private final DatasourceFileStoringHandler m_datasourceFileStoringHandler;
  private final IPendingItemsTrackerFactory m_trackerFactory;
  private final PublishingHelperService m_publishingHelperService;
  private final PublishingExceptionFactory m_publishingExceptionFactory;
  private final ConstructDataSourceActivity m_constructDataSourceActivity;
  private final PostPersistActivity m_postPersistActivity;
  private final PublishingPostProcessingHandler m_postProcessingHandler;
  private final IFileUploadService m_fileUploadService;
  private final DataSourceSuccessfullyPublishedEventEmitter m_publishedEventEmitter;
  private final PublishDatasourceKeychainHandler m_keychainHandler;
  private final DatasourceConnectionChecker m_connectionChecker;

  private final IAdminService m_adminService;
  private final IDatasourceService m_datasourceService;
  private final ExistingContentConsistencyChecks m_existingConsistencyChecks;
  private final ILocalizedStrings m_localizedStrings;
  private final ILocationService m_locationService;
  private Consumer<Integer> m_scheduleForIndexingFunction;
  private static final boolean $assertionsOff;
  /**
   * Static join point descriptors, filled by ajc$preClinit(). Each instrumented method passes its
   * own descriptor to Factory.makeJP (tjp_3, tjp_12, tjp_33, tjp_43), so each one must stay paired
   * with the method it describes.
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
  private static Annotation ajc$anno$0;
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
  private static JoinPoint.StaticPart ajc$tjp_84;

  static
  {
    // Must run before anything else in this initializer, so the join point descriptors exist
    // before any instance method builds a join point from them.
    ajc$preClinit();
    $assertionsOff = !PublishDataSourceAction.class.desiredAssertionStatus();
    // Assigned after the descriptor setup; its value does not depend on it.
    ONE_YEAR = Duration.ofDays(365L);
  }

  /**
   * All collaborators are injected here and stored as given. Only the indexing function is derived
   * later, in init().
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
    // Built after injection because it needs m_workbookDao and m_trackerFactory; doing this in the
    // constructor's place would be equivalent, but any use before init() sees null.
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
    // Argument order must match the parameter order of publishDatasource, because the monitoring
    // aspect reads the arguments positionally from the join point.
    Object[] joinPointArgs = new Object[3];
    joinPointArgs[0] = datasourceParams;
    joinPointArgs[1] = user;
    joinPointArgs[2] = parentMetric;
    // Uses ajc$tjp_3, the descriptor belonging to this method; passing another one would make the
    // aspect report the wrong method.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, joinPointArgs);
    PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
    // Layout the closure unpacks by position: the target at 0, the three arguments at 1 to 3, and
    // the join point last at 4. Reordering breaks the closure.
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
    // Same pattern as publishDatasource, using the two-argument makeJP overload and descriptor
    // ajc$tjp_12.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, parentMetric, publishingContext);
    PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
    // Layout: the target at 0, the metric at 1, the context at 2 and the join point at 3.
    Object[] closureState = new Object[4];
    closureState[0] = this;
    closureState[1] = parentMetric;
    closureState[2] = publishingContext;
    closureState[3] = joinPoint;
    // The advice returns Object, so the datasource ID is unboxed back to int here.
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
    // The real validation is passed in as a lambda so the handler controls when it runs, within
    // the context's post-processing tasks.
    m_postProcessingHandler.handleValidate(
        metric,
        () -> validateImpl(metric, publishingContext),
        publishingContext.getPostProcessingContext());
  }

  /**
   * Registers cleanup on the context's post-processing context. The temporary files are removed
   * whatever the outcome. Uploaded files are removed only after a successful publish, so a failed
   * publish leaves them in place.
   */
  private void setupPostProcessingTasks(PublishDataSourceContext publishingContext)
  {
    IPublishingPostProcessingContext postProcessingCtx = publishingContext.getPostProcessingContext();
    // Assumes the context input is PublishDatasourceParams; any other input type fails the cast
    // with ClassCastException.
    PublishDatasourceParams input = (PublishDatasourceParams)publishingContext.getInput();
    postProcessingCtx.doAlways(new DeleteFileTask(input.getTempFilesToDelete()));
    postProcessingCtx.doOnSuccess(new DeleteUploadFileTask(
        m_fileUploadService,
        (IAuthenticatedUser)publishingContext.getAuthenticatedUser(),
        input.getFileUploadsToDelete()));
  }

  /**
   * The monitored validation body runs inside the closure under PublishingMonitoringAspect.
   * Nothing is returned, so the result of the advice is ignored.
   */
  @PublishingInstrumented (monitorSubCalls = true)
  private void validateImpl(IMetric metric, PublishDataSourceContext publishingContext) throws Exception
  {
    // Uses descriptor ajc$tjp_33, which belongs to this method.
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
    // Starts empty, so a name that is not found yields an empty Optional instead of an exception.
    Optional<IDatasource> existingDatasource = Optional.empty();
    try
    {
      // ofNullable also treats a null result from the service as no existing datasource.
      existingDatasource = Optional.ofNullable(
          m_datasourceService.getDatasourceByProjectIdAndName(
              user,
              project.getId(),
              datasourceParams.getDatasourceName()));
    } catch (UserCannotSeeException e)
    {
      // A datasource the user cannot see is reported as a publishing error rather than as "not
      // found", so a publish never goes on to create a second datasource under the same name. The
      // datasource name and the project name are passed as message arguments, in that order.
      throw m_publishingExceptionFactory.buildPublishingException(
          PublishingErrorCode.NO_DATASOURCE_SEE_PERMISSIONS_PROJECT,
          datasourceParams.getMetrics(),
          languageCode,
          new Object[]{datasourceParams.getDatasourceName(), project.getName()});
    } catch (NotFoundException e)
    {
      // Not finding the datasource is the normal case for a first publish, so it is only logged at
      // info level and the empty result is returned.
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
    // Same arrangement as validate: the handler wraps executeImpl and runs the context's
    // post-processing tasks around it.
    return m_postProcessingHandler.handleExecute(metric, () -> executeImpl(metric, publishingContext),
        publishingContext.getPostProcessingContext());
  }

  @PublishingInstrumented(monitorSubCalls = true)
  private IDatasource executeImpl(IMetric metric, PublishDataSourceContext publishingContext) throws Exception
  {
    // Uses descriptor ajc$tjp_43, which belongs to this method.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this, metric, publishingContext);
    PublishingMonitoringAspect aspect = PublishingMonitoringAspect.aspectOf();
    // Layout: the target at 0, the metric at 1, the context at 2 and the join point at 3.
    Object[] closureState = new Object[4];
    closureState[0] = this;
    closureState[1] = metric;
    closureState[2] = publishingContext;
    closureState[3] = joinPoint;
    // The advice returns Object, so the result is cast back to the published IDatasource.
    return (IDatasource) aspect.instrumentAnnotatedMethods(
        new PublishDataSourceAction$AjcClosure87(closureState).linkClosureAndJoinPoint(69648));
  }
}

package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.util.CleanupOnFailureHelper;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.publishing.datasource.activities.DataSourceSuccessfullyPublishedEventEmitter;
import com.elverel.domain.publishing.datasource.operation.DatasourceConnectionChecker;
import com.elverel.domain.publishing.datasource.operation.IPublishDataSourceAction;
import com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;
import com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks;
import com.elverel.domain.publishing.shared.IPublishingValidationExistingContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.nativeapi.exceptions.TableauException;
import java.io.Serializable;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PublishDataSourceAction implements IPublishDataSourceAction {
  /**
   * This logger is protected and not final, so subclasses can use or replace it.
   */
  protected Logger m_logger = LoggerFactory.getLogger(PublishDataSourceAction.class);

  private final DataSourceSuccessfullyPublishedEventEmitter m_publishedEventEmitter;

  private final DatasourceConnectionChecker m_connectionChecker;

  /**
   * These hold one static join point descriptor per instrumented call site in executeImpl. Each
   * site passes its own descriptor to Factory.makeJP, so sharing one would mislabel the monitored
   * call.
   */
  private static JoinPoint.StaticPart ajc$tjp_34;
  private static JoinPoint.StaticPart ajc$tjp_35;
  private static JoinPoint.StaticPart ajc$tjp_36;
  private static JoinPoint.StaticPart ajc$tjp_37;
  private static JoinPoint.StaticPart ajc$tjp_38;
  private static JoinPoint.StaticPart ajc$tjp_39;
  private static JoinPoint.StaticPart ajc$tjp_40;
  private static JoinPoint.StaticPart ajc$tjp_41;
  private static JoinPoint.StaticPart ajc$tjp_42;

  /**
   * Each static body below performs exactly one call for the monitoring aspect. The JoinPoint
   * parameter describes that call to the aspect, and the body ignores it.
   */
  static final void setOperationSucceeded_aroundBody78(PublishDataSourceAction _this, CleanupOnFailureHelper helper, JoinPoint thisJoinPoint) {
    helper.setOperationSucceeded();
  }

  static final void close_aroundBody80(PublishDataSourceAction _this, CleanupOnFailureHelper helper, JoinPoint thisJoinPoint) {
    helper.close();
  }

  static final void close_aroundBody82(PublishDataSourceAction _this, CleanupOnFailureHelper helper, JoinPoint thisJoinPoint) {
    helper.close();
  }

  static final void sendEvent_aroundBody84(PublishDataSourceAction _this, DataSourceSuccessfullyPublishedEventEmitter publishedEventEmitter, final IMetric metric, final PublishDataSourceContext context, final IDatasource datasourceInDB, JoinPoint thisJoinPoint) {
    publishedEventEmitter.sendEvent(metric, context, datasourceInDB);
  }

  // Publishes the datasource; every sub-call is routed through the monitoring aspect.
  static final IDatasource executeImpl_aroundBody86(PublishDataSourceAction _this, final IMetric metric, final PublishDataSourceContext context, JoinPoint thisJoinPoint) {
    try {
      _this.m_connectionChecker.checkDatasourceConnections(metric, context);
      // The cleanup helper is created only after the connection check, so a failed check has
      // nothing to close or roll back.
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
        // The instrumented call that receives the cleanup helper runs only when the first
        // instrumented call returns true. When it returns false, that step is skipped and the
        // database update still runs.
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
        // Any exception from the database update or the success log first triggers one more
        // instrumented call with the context and is then rethrown unchanged. Because of that, the
        // operation is never marked as succeeded.
        try {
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
          // The logged value is the String returned by the instrumented call on the publish
          // params. It is computed only after the database update has returned.
          logger.info("Successfully published datasource: {}",
              (String) aspect2.instrumentSubCallsWithinAnnotatedMethod(((AroundClosure) (closure2 = new PublishDataSourceAction$AjcClosure75(args2)))
                  .linkClosureAndJoinPoint(4112)));
        } catch (Exception e) {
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
        // This point is reached only when the update and the log both completed. Marking the
        // helper as succeeded here is what tells the later close() not to treat the publish as
        // failed.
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
      // On success, close() runs after setOperationSucceeded(). Its exceptions are not caught
      // here; they go to the outer handler and no event is sent.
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
      // The published event is emitted only after the helper has been closed without error. The
      // datasource it carries is the one returned by the database update.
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
      return datasource;
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  static final void processEmbeddedExtract_aroundBody88(final PublishDataSourceAction _this, final IMetric metric, final PublishDataSourceContext context, final ICleanupOnFailureHelper cleanupHelper, final JoinPoint thisJoinPoint) {
    // The context input is cast to PublishDatasourceParams, and any other input type fails here
    // with ClassCastException. The paths are verified before anything is uploaded.
    PublishDatasourceParams datasourceParams = (PublishDatasourceParams) context.getInput();
    _this.verifyTdsAndTdePath(datasourceParams, (LanguageCode) context.getLanguageCode());
    _this.m_logger.info("Uploading extract for datasource: {} from tdsPath {}",
        datasourceParams.getDatasourceName(), datasourceParams.getTdsPath());

    try {
      // The upload is timed under the given metric name. Its result is stored in the context only
      // when the upload returns normally.
      context.setUploadResult((IReducedResourcePublishingService.IUploadResult) metric.run("IReducedResourcePublishingService.uploadExternalFiles",
          () -> _this._lambda$processEmbeddedExtract$4(datasourceParams, context, cleanupHelper)));
    } catch (TableauException exp) {
      // After a TableauException the paths are checked again. If that check throws, its exception
      // replaces the original one. Otherwise the original TableauException is rethrown after
      // logging.
      _this.m_logger.warn("Uploading external files failed, checking if the tdsfile {} and tdefile {} exists",
          datasourceParams.getTdsPath(), datasourceParams.getTdePath());
      _this.verifyTdsAndTdePath(datasourceParams, (LanguageCode) context.getLanguageCode());
      _this.m_logger.error("Uploading extract files failed");
      throw exp;
    }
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
   * This defers database constraints for the current persistence context, so checks run later
   * rather than statement by statement.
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
   * The lock is keyed by site id, project name and datasource name. Two publishes that differ in
   * any of these do not contend.
   */
  static final void lockOnDatasourceWithoutBlocking_aroundBody106(PublishDataSourceAction _this, ILockService lockService, int siteId, String projectName, final String datasourceName, JoinPoint thisJoinPoint) {
    lockService.lockOnDatasourceWithoutBlocking(siteId, projectName, datasourceName);
  }

  static final Metrics getMetrics_aroundBody108(PublishDataSourceAction _this, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    return params.getMetrics();
  }

  /**
   * This builds the exception but does not throw it; the caller must throw the returned value.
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
   * This returns the entity as detached from the persistence context, so later changes to it are
   * not tracked.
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

  /**
   * Unlike the DAO lookup, this lookup goes through the datasource service and is given the
   * authenticated user.
   */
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
   * Consistency checks for an existing datasource receive both the optional project and a resolved
   * project.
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
   * This delegates to ConcurrentExtractTaskChecker with the optional existing datasource. It is
   * expected to raise a publishing error built by the factory when an extract creation job is
   * active.
   */
  static final void verifyNoActiveExtractCreationJob_aroundBody136(PublishDataSourceAction _this, Metrics metrics, Optional existingDatasourceOption, LanguageCode languageCode, PublishingExceptionFactory factory, JoinPoint thisJoinPoint) {
    ConcurrentExtractTaskChecker.verifyNoActiveExtractCreationJob(metrics, existingDatasourceOption, languageCode, factory);
  }

  /**
   * Persist only queues the entity. The flush in the next body is what forces the write, so errors
   * surface in this publish call.
   */
  static final void persist_aroundBody138(PublishDataSourceAction _this, IDatasourceDao datasourceDao, Serializable datasource, JoinPoint thisJoinPoint) {
    datasourceDao.persist(datasource);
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

  /**
   * The container is identified by project id alone.
   */
  static final ContainerParams fromProject_aroundBody146(PublishDataSourceAction _this, int projectId, JoinPoint thisJoinPoint) {
    return ContainerParams.fromProject(projectId);
  }

  /**
   * The id is an Integer, not an int, so it may be null where the entity carries no id.
   */
  static final Integer getId_aroundBody148(PublishDataSourceAction _this, Datasource datasource, JoinPoint thisJoinPoint) {
    return datasource.getId();
  }

  /**
   * The location service receives the language as its code string, not as a LanguageCode.
   */
  static final String getCode_aroundBody150(PublishDataSourceAction _this, LanguageCode languageCode, JoinPoint thisJoinPoint) {
    return languageCode.getCode();
  }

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
   * parentType is the receiver, so a null parent type throws NullPointerException here, while a
   * null type argument only returns false.
   */
  static final boolean equals_aroundBody158(PublishDataSourceAction _this, IDatasource.ParentType parentType, Object type, JoinPoint thisJoinPoint) {
    return parentType.equals(type);
  }

  static final void setExplicitPermissionsInDatasourceParams_aroundBody160(PublishDataSourceAction _this, PublishDataSourceAction target, IAuthenticatedUser user, PublishDatasourceParams params, JoinPoint thisJoinPoint) {
    // This runs on the target instance passed in, not on _this.
    target.setExplicitPermissionsInDatasourceParams(user, params);
  }

  static final int getUserId_aroundBody162(PublishDataSourceAction _this, IAuthenticatedUser authenticatedUser, JoinPoint thisJoinPoint) {
    return authenticatedUser.getUserId();
  }

  /**
   * The user id from getUserId() is boxed to Integer before it is passed to the audit service.
   */
  static final void auditPublishDatasource_aroundBody164(PublishDataSourceAction _this, IAuditService auditService, Integer currentUserId, IDatasource datasourceInDB, JoinPoint thisJoinPoint) {
    auditService.auditPublishDatasource(currentUserId, datasourceInDB);
  }

  static final Integer getId_aroundBody166(PublishDataSourceAction _this, Datasource datasourceInDB, JoinPoint thisJoinPoint) {
    return datasourceInDB.getId();
  }
}

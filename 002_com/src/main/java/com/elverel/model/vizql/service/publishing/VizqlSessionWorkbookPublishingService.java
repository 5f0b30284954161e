/*
 * Turns the workbook in a held web authoring session into a published workbook. Each entry point
 * opens a monitoring context, checks capabilities and calls an instrumented body. Inside the body,
 * every collaborator call is handed to the publishing monitoring aspect as a closure plus a join
 * point built from one static part, and the aspect's return value stands in for the call's result.
 * Both bodies get a PublishWorkbookParams builder from calculatePublishWorkbookParams, which saves
 * the session's workbook to a temporary file and computes its views, then publish through
 * callPublishService. Saving in place then reports the saved version back to the engine session;
 * saving as new publishes inside a transaction that may copy the source's permissions. One Metrics
 * object per request collects timers across these steps.
 */
package com.elverel.model.vizql.service.publishing;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.content.reducedresource.IReducedWorkbookService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publishing.service.IPublishingService;
import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.model.vizql.service.publishing.monitoring.WebSaveMonitoringContextFactory;
import com.elverel.model.vizql.service.session.VizqlSessionService;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.VizqlSessionType;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.model.vizql.util.WithCapabilities;
import com.elverel.model.vizql.util.WithCapabilitiesAspect;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.model.vizql.util.WithSessionAspect;
import com.elverel.model.workgroup.service.WorkbookSessionRenderingService;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.util.FileSaveFlags;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.file.TemporaryFileScope;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Publishes the workbook of a web authoring session: saved in place over the workbook the session
 * was opened from, or saved as a new workbook at a given location.
 * <p>
 * Woven form: WithSessionAspect runs the two entry points inside their locked session; the
 * PublishingInstrumented methods and every call they make run through the publishing monitoring
 * aspect; publishWorkbookCopyMetadataFromOtherWorkbook runs in a transaction.
 */
@Service
public class VizqlSessionWorkbookPublishingService {
  /**
   * A per-instance logger. The static bodies reach it through ajc$this, and so does the lambda
   * given to the temporary file scope.
   */
  protected Logger m_logger = LoggerFactory.getLogger(VizqlSessionWorkbookPublishingService.class);

  /** Whether views of a saved workbook get thumbnails while it is published. */
  static final String GENERATE_THUMBNAILS_KEY = "vizqlserver.web_authoring.publish.generate_thumbnails";

  /**
   * Collaborators set once by the constructor. The static bodies read them as ajc$this.m_..., and
   * each sub-call closure receives the field's value as the call's target.
   */
  private final IAppConfig m_app;
  private final MessageHelper m_messageHelper;
  private final ILocationService m_locationService;
  private final IWorkbookService m_workbookService;
  private final IPublishingService m_publishingService;
  private final VizqlSessionService m_vizqlSessionService;
  private final PublishingNonEncryptedKeychainSetup m_nonEncryptedKeychainSetup;
  private final IReducedWorkbookService m_reducedWorkbookService;
  private final WorkbookSessionRenderingService m_workbookSessionRenderingService;
  private final WebSaveMonitoringContextFactory m_monitoringContextFactory;

  /**
   * Static join point descriptions, one per intercepted execution or call site, filled by
   * ajc$preClinit when the class loads.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;
  /**
   * ajc$tjp_0 describes the execution of publishSession; ajc$tjp_1 through ajc$tjp_39 describe the
   * calls inside publishSessionInternal's body, in the order they appear there.
   */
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
  /**
   * ajc$tjp_40 describes the execution of publishSessionInternal, and the body's wrapper builds
   * its join point from it.
   */
  private static JoinPoint.StaticPart ajc$tjp_40;
  /**
   * ajc$tjp_41 describes the execution of publishSessionAsNewWorkbook.
   */
  private static JoinPoint.StaticPart ajc$tjp_41;
  /**
   * ajc$tjp_42 through ajc$tjp_64 describe the calls inside publishSessionAsNewWorkbookInternal's
   * body, again in source order.
   */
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
  /**
   * ajc$tjp_65 describes the execution of publishSessionAsNewWorkbookInternal.
   */
  private static JoinPoint.StaticPart ajc$tjp_65;
  /**
   * ajc$tjp_66 to ajc$tjp_68 describe the publish, the permission decision and the permission
   * replacement inside the transactional method.
   */
  private static JoinPoint.StaticPart ajc$tjp_66;
  private static JoinPoint.StaticPart ajc$tjp_67;
  private static JoinPoint.StaticPart ajc$tjp_68;
  /**
   * ajc$tjp_69 describes the execution of the transactional method; the transaction advice
   * receives this part itself.
   */
  private static JoinPoint.StaticPart ajc$tjp_69;
  /**
   * ajc$tjp_70 through ajc$tjp_97 describe the calls inside calculatePublishWorkbookParams' body.
   */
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
  private static JoinPoint.StaticPart ajc$tjp_96;
  private static JoinPoint.StaticPart ajc$tjp_97;
  /**
   * ajc$tjp_98 describes the execution of the nine-argument calculatePublishWorkbookParams.
   */
  private static JoinPoint.StaticPart ajc$tjp_98;

  static {
    // Fills every static part before any instance can exist. The entry points read these parts on
    // their first statement, so this has to run first.
    ajc$preClinit();
  }

  /**
   * Spring supplies each collaborator, and each is stored unchanged; nothing here checks for null.
   */
  @Autowired
  public VizqlSessionWorkbookPublishingService(IAppConfig app,
                                               MessageHelper messageHelper,
                                               ILocationService locationService,
                                               IWorkbookService workbookService,
                                               IPublishingService publishingService,
                                               VizqlSessionService vizqlSessionService,
                                               PublishingNonEncryptedKeychainSetup nonEncryptedKeychainSetup,
                                               IReducedWorkbookService reducedWorkbookService,
                                               WorkbookSessionRenderingService workbookSessionRenderingService,
                                               WebSaveMonitoringContextFactory monitoringContextFactory) {
    m_app = app;
    m_messageHelper = messageHelper;
    m_locationService = locationService;
    m_workbookService = workbookService;
    m_publishingService = publishingService;
    m_vizqlSessionService = vizqlSessionService;
    m_nonEncryptedKeychainSetup = nonEncryptedKeychainSetup;
    m_reducedWorkbookService = reducedWorkbookService;
    m_workbookSessionRenderingService = workbookSessionRenderingService;
    m_monitoringContextFactory = monitoringContextFactory;
  }

  /**
   * Saves the session's workbook over the published workbook it was opened from.
   */
  @WithCapabilities(Capabilities.WEB_AUTHORING)
  @WithSession
  public PublishSessionResponse publishSession(PublishSessionParams publishParams) {
    // The execution join point for this call, built from ajc$tjp_0 with this as both this and
    // target and the request as its only argument. The capability check in the body receives it.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, publishParams);
    try {
      // WithSessionAspect gets a closure carrying this, the request and the join point, the same
      // arguments publishSession_aroundBody0 takes, together with the request whose session it
      // handles. The cast assumes the advice returns that body's response.
      return (PublishSessionResponse) WithSessionAspect.aspectOf().acquireAndReleaseSession(
          new VizqlSessionWorkbookPublishingService$AjcClosure1(new Object[] { this, publishParams, joinPoint })
              .linkClosureAndJoinPoint(69648), publishParams);
    } catch (Throwable thrown) {
      // The advice is declared to throw Throwable. rethrow passes any failure on as it is, so
      // callers see the original exception type and no wrapper.
      throw rethrow(thrown);
    }
  }

  /**
   * Body of publishSession, run while the session is held. The WEB_SAVE_WORKBOOK monitoring
   * context spans both the capability check and the whole publish.
   */
  static final PublishSessionResponse publishSession_aroundBody0(VizqlSessionWorkbookPublishingService ajc$this,
      PublishSessionParams publishParams, JoinPoint joinPoint) {
    // AutoCloseable.close may throw a checked Exception. The catch below therefore takes
    // everything, close failures included, and rethrows it unchanged.
    try (AutoCloseable context = ajc$this.m_monitoringContextFactory.create("WEB_SAVE_WORKBOOK")) {
      // WithCapabilitiesAspect's before advice, inside the session WithSessionAspect holds.
      WithCapabilitiesAspect.aspectOf().checkCapabilities(joinPoint, capabilitiesOf("publishSession"), publishParams);
      // Reached only after checkCapabilities returns, so the in-place publish never starts before
      // the WEB_AUTHORING check has run.
      return ajc$this.publishSessionInternal(publishParams);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * The instrumented entry to the in-place save. With monitorSubCalls set, the body routes each of
   * its calls through instrumentSubCallsWithinAnnotatedMethod, as the closures below show.
   */
  @PublishingInstrumented(monitorSubCalls = true)
  PublishSessionResponse publishSessionInternal(PublishSessionParams publishParams) {
    // The execution join point from ajc$tjp_40. The method is package-private and called directly
    // by the entry body, so this wrapper is what applies the monitoring.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, publishParams);
    // The monitoring aspect gets a closure whose arguments match
    // publishSessionInternal_aroundBody80 and returns that body's response.
    return (PublishSessionResponse) PublishingMonitoringAspect.aspectOf().instrumentAnnotatedMethods(
        new VizqlSessionWorkbookPublishingService$AjcClosure81(new Object[] { this, publishParams, joinPoint })
            .linkClosureAndJoinPoint(69648));
  }

  /**
   * Body of publishSessionInternal: checks the request, the session and the workbook it came from,
   * saves the session's workbook and publishes it over that workbook. The temporary workbook file
   * is deleted when the publish ends, whether or not it succeeded.
   */
  static final PublishSessionResponse publishSessionInternal_aroundBody80(VizqlSessionWorkbookPublishingService ajc$this,
      PublishSessionParams publishParams, JoinPoint joinPoint) {
    // Every step below has the same shape: a closure carrying ajc$this, the call's target and its
    // arguments, plus a call join point from the matching static part (here ajc$tjp_1,
    // getSessionIdString). The aspect's result is then cast to the call's type. In this body the
    // id string only fills the invalid-argument message.
    final String sessionIdString = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure3(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_1, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112));
    // The session comes from the request. The save, the engine callbacks and the view computation
    // all act on it or on its native pointer.
    final IVizqlSession session = (IVizqlSession) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure5(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_2, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112));
    // Every later lookup, the ownership check, the auto-refresh count, the publish and the
    // response act for this user.
    final IAuthenticatedUser authUser = (IAuthenticatedUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure7(new Object[] { ajc$this, session,
            Factory.makeJP(ajc$tjp_3, ajc$this, session) })
            .linkClosureAndJoinPoint(4112));
    // A missing or empty name fails before any workbook lookup, with a client-side
    // INVALID_ARGUMENT status. The message takes the session id string as its only argument.
    if (publishParams.workbookName == null || publishParams.workbookName.isEmpty()) {
      // publishingException builds a PublishingException from the localized message and a fixed
      // error code. The throw itself happens in the body, outside any closure.
      throw publishingException((String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure9(new Object[] { ajc$this, ajc$this.m_messageHelper, Code.SESSION_S_INVALID_ARG, new Object[] { sessionIdString },
            Factory.makeJP(ajc$tjp_4, ajc$this, ajc$this.m_messageHelper, Code.SESSION_S_INVALID_ARG, new Object[] { sessionIdString }) })
            .linkClosureAndJoinPoint(4112)),
                                TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT, -1195723140);
    }

    // Null when the session has no workbook id; otherwise whatever findById returns for that id.
    // Both null cases below are reported as a deleted workbook.
    final IWorkbook workbook = (IWorkbook) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure11(new Object[] { ajc$this, ajc$this, session,
            Factory.makeJP(ajc$tjp_5, ajc$this, ajc$this, session) })
            .linkClosureAndJoinPoint(4112));
    // NOT_FOUND with the workbook-deleted message, because a save in place needs an existing
    // target.
    if (workbook == null) {
      throw publishingException((String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure13(new Object[] { ajc$this, ajc$this.m_messageHelper, Code.SESSION_S_WEB_AUTHORING_WORKBOOK_DELETED, new Object[0],
            Factory.makeJP(ajc$tjp_6, ajc$this, ajc$this.m_messageHelper, Code.SESSION_S_WEB_AUTHORING_WORKBOOK_DELETED, new Object[0]) })
            .linkClosureAndJoinPoint(4112)),
                                TableauErrorSource.Client, TableauStatusCode.NOT_FOUND, 1446233862);
    }

    // The aspect returns an Object, and Conversions.intValue unboxes it to the workbook's int id.
    // This id keys the container lookup; the auto-refresh count further down reads the id again
    // through ajc$tjp_28.
    final int workbookId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure15(new Object[] { ajc$this, workbook,
            Factory.makeJP(ajc$tjp_7, ajc$this, workbook) })
            .linkClosureAndJoinPoint(4112)));
    // The lookup is keyed by a WORKBOOK ContentParams for that id. The expression appears twice,
    // so one ContentParams goes to the closure and a second, built from the same values, to the
    // join point.
    final IContainer container = (IContainer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure17(new Object[] { ajc$this, ajc$this.m_locationService, authUser, new ContentParams(workbookId, ContentType.WORKBOOK),
            Factory.makeJP(ajc$tjp_8, ajc$this, ajc$this.m_locationService, authUser, new ContentParams(workbookId, ContentType.WORKBOOK)) })
            .linkClosureAndJoinPoint(4112));
    // A workbook with no container is also reported as deleted, under its own error code.
    if (container == null) {
      throw publishingException((String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure19(new Object[] { ajc$this, ajc$this.m_messageHelper, Code.SESSION_S_WEB_AUTHORING_WORKBOOK_DELETED, new Object[0],
            Factory.makeJP(ajc$tjp_9, ajc$this, ajc$this.m_messageHelper, Code.SESSION_S_WEB_AUTHORING_WORKBOOK_DELETED, new Object[0]) })
            .linkClosureAndJoinPoint(4112)),
                                TableauErrorSource.Client, TableauStatusCode.NOT_FOUND, -600512474);
    }
    // The workbook is saved back into the container that holds it now.
    final ContainerType containerType = (ContainerType) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure21(new Object[] { ajc$this, container,
            Factory.makeJP(ajc$tjp_10, ajc$this, container) })
            .linkClosureAndJoinPoint(4112));
    // Both the luid and the numeric id are read, but only one of them reaches the container
    // parameters, chosen by the container type.
    final UUID containerLuid = (UUID) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure23(new Object[] { ajc$this, container,
            Factory.makeJP(ajc$tjp_11, ajc$this, container) })
            .linkClosureAndJoinPoint(4112));
    final int containerId = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure25(new Object[] { ajc$this, container,
            Factory.makeJP(ajc$tjp_12, ajc$this, container) })
            .linkClosureAndJoinPoint(4112)));
    // A project is addressed by its numeric id and anything else as a personal space by luid, both
    // as strings. Container 42 of type PROJECT gives ("42", "PROJECT"); a personal space gives
    // (luid text, "PERSONAL_SPACE"), and a null luid would become the text "null".
    final IContainerParams containerParams = (containerType == ContainerType.PROJECT)
        ? new ContainerParams("" + containerId, "PROJECT")
        : new ContainerParams("" + containerLuid, "PERSONAL_SPACE");

    // Language and locale come from State's static request accessors, not from the request object,
    // and are turned into code strings for the builder.
    final LanguageCode language = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure27(new Object[] { ajc$this,
            Factory.makeJP(ajc$tjp_13, ajc$this, null) })
            .linkClosureAndJoinPoint(4112));
    final LocaleCode locale = (LocaleCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure29(new Object[] { ajc$this,
            Factory.makeJP(ajc$tjp_14, ajc$this, null) })
            .linkClosureAndJoinPoint(4112));
    final String languageCode = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure31(new Object[] { ajc$this, language,
            Factory.makeJP(ajc$tjp_15, ajc$this, language) })
            .linkClosureAndJoinPoint(4112));
    final String localeCode = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure33(new Object[] { ajc$this, locale,
            Factory.makeJP(ajc$tjp_16, ajc$this, locale) })
            .linkClosureAndJoinPoint(4112));

    // Rejects sessions that are neither authoring nor NLP_VIEW. The session-type expression is
    // written out twice, once among the closure's arguments and once in the join point's, so
    // getSessionType runs, and is monitored, twice.
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure37(new Object[] { ajc$this, ajc$this, (VizqlSessionType) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure35(new Object[] { ajc$this, session,
            Factory.makeJP(ajc$tjp_17, ajc$this, session) })
            .linkClosureAndJoinPoint(4112)),
            Factory.makeJP(ajc$tjp_18, ajc$this, ajc$this, (VizqlSessionType) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure35(new Object[] { ajc$this, session,
            Factory.makeJP(ajc$tjp_17, ajc$this, session) })
            .linkClosureAndJoinPoint(4112))) })
            .linkClosureAndJoinPoint(4112));
    // The requested name must equal the session's workbook name. The empty-name check above runs
    // first, so equals is never called on null here.
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure39(new Object[] { ajc$this, ajc$this, session, publishParams.workbookName,
            Factory.makeJP(ajc$tjp_19, ajc$this, ajc$this, session, publishParams.workbookName) })
            .linkClosureAndJoinPoint(4112));
    // The ownership check runs against the session user's IUser, which is again evaluated once for
    // the closure and once for the join point. A non-owner gets PermissionDeniedException before
    // anything is saved.
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure43(new Object[] { ajc$this, ajc$this, workbook, (IUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure41(new Object[] { ajc$this, authUser,
            Factory.makeJP(ajc$tjp_20, ajc$this, authUser) })
            .linkClosureAndJoinPoint(4112)),
            Factory.makeJP(ajc$tjp_21, ajc$this, ajc$this, workbook, (IUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure41(new Object[] { ajc$this, authUser,
            Factory.makeJP(ajc$tjp_20, ajc$this, authUser) })
            .linkClosureAndJoinPoint(4112))) })
            .linkClosureAndJoinPoint(4112));

    // One Metrics per request, built from the request's user agent and request id. It collects the
    // phone-layout and view timers and goes into the builder.
    final Metrics metrics = new Metrics(publishParams.userAgent, publishParams.requestId);
    // The phone-layout timer starts here. The duration is taken after the update returns, so it
    // includes the monitoring around that call.
    final long autoGenStart = System.nanoTime();
    // Runs before calculatePublishWorkbookParams saves the file, so the layouts it updates are
    // part of the save. The session id string is fetched again here for the native call.
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure47(new Object[] { ajc$this, ajc$this, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure45(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_22, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112)),
            Factory.makeJP(ajc$tjp_23, ajc$this, ajc$this, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure45(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_22, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112))) })
            .linkClosureAndJoinPoint(4112));
    // Records the elapsed time under autogen_phone_layouts. The Duration expression is evaluated
    // separately for the closure's arguments and for the join point's, so the two values may
    // differ by the time between those evaluations.
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure49(new Object[] { ajc$this, ajc$this, metrics, Duration.ofNanos(System.nanoTime() - autoGenStart),
            Factory.makeJP(ajc$tjp_24, ajc$this, ajc$this, metrics, Duration.ofNanos(System.nanoTime() - autoGenStart)) })
            .linkClosureAndJoinPoint(4112));

    // The existing workbook's thumbnail user goes to the view computation as the user to
    // impersonate, and it decides whether the views are user-specific.
    final Integer thumbUserId = (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure51(new Object[] { ajc$this, workbook,
            Factory.makeJP(ajc$tjp_25, ajc$this, workbook) })
            .linkClosureAndJoinPoint(4112));
    // The workbook's encrypted key goes to setupKeychainAttributesInParams, together with the
    // request.
    final EncryptedAttribute embeddedAndAssetKey = (EncryptedAttribute) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure53(new Object[] { ajc$this, workbook,
            Factory.makeJP(ajc$tjp_26, ajc$this, workbook) })
            .linkClosureAndJoinPoint(4112));

    // The temporary files of the save are deleted when the publish ends, whether or not it
    // succeeded (a try-with-resources, woven: the scope is closed on both paths).
    final TemporaryFileScope temporaryFileScope = new TemporaryFileScope(
        files -> ajc$this.m_logger.warn("Could not delete temporary files of a web save: {}", (Object) files));
    // From here on the scope created above owns the temporary workbook file.
    // calculatePublishWorkbookParams registers the file with the scope instead of deleting it
    // itself.
    final PublishSessionResponse response = new PublishSessionResponse();
    // Every step that can fail after the scope exists is inside this try. The scope is closed in
    // the catch on failure and after the try on success, never on both paths.
    try {
      // A direct call, not a sub-call closure. The method is instrumented itself, so its execution
      // is still monitored, and passing the scope hands it ownership of the file.
      PublishWorkbookParams.Builder builder = ajc$this.calculatePublishWorkbookParams(publishParams, authUser,
          containerParams, thumbUserId, languageCode, localeCode, metrics, embeddedAndAssetKey, temporaryFileScope);
      // Saving in place overwrites the workbook; its extract refresh tasks stay scheduled.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure55(new Object[] { ajc$this, builder, Conversions.booleanObject(false),
            Factory.makeJP(ajc$tjp_27, ajc$this, builder, Conversions.booleanObject(false)) })
            .linkClosureAndJoinPoint(4112));
      // Counts the workbook's auto-refresh extract tasks for the session's user. The workbook id
      // is read again through ajc$tjp_28, and that nested expression is evaluated once per
      // argument list.
      final int autoRefreshTasks = Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure59(new Object[] { ajc$this, ajc$this.m_workbookService, authUser, Conversions.intObject(Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure57(new Object[] { ajc$this, workbook,
            Factory.makeJP(ajc$tjp_28, ajc$this, workbook) })
            .linkClosureAndJoinPoint(4112)))),
            Factory.makeJP(ajc$tjp_29, ajc$this, ajc$this.m_workbookService, authUser, Conversions.intObject(Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure57(new Object[] { ajc$this, workbook,
            Factory.makeJP(ajc$tjp_28, ajc$this, workbook) })
            .linkClosureAndJoinPoint(4112))))) })
            .linkClosureAndJoinPoint(4112)));
      // Any count above zero turns auto-refresh on: 2 tasks give true, 0 give false.
      // Conversions.booleanObject boxes the flag for the closure's Object array.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure61(new Object[] { ajc$this, builder, Conversions.booleanObject(autoRefreshTasks > 0),
            Factory.makeJP(ajc$tjp_30, ajc$this, builder, Conversions.booleanObject(autoRefreshTasks > 0)) })
            .linkClosureAndJoinPoint(4112));
      // build turns the collected settings into the PublishWorkbookParams that the publishing
      // service receives.
      final PublishWorkbookParams publishWorkbookParams = (PublishWorkbookParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure63(new Object[] { ajc$this, builder,
            Factory.makeJP(ajc$tjp_31, ajc$this, builder) })
            .linkClosureAndJoinPoint(4112));

      // callPublishService logs a failure and rethrows it. That lands in the catch below, which
      // closes the scope before passing the error on.
      final IWorkbook publishedWorkbook = (IWorkbook) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure65(new Object[] { ajc$this, ajc$this, authUser, publishWorkbookParams,
            Factory.makeJP(ajc$tjp_32, ajc$this, ajc$this, authUser, publishWorkbookParams) })
            .linkClosureAndJoinPoint(4112));

      // The session now holds the published version of the workbook.
      final Date updatedAt = (Date) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure67(new Object[] { ajc$this, publishedWorkbook,
            Factory.makeJP(ajc$tjp_33, ajc$this, publishedWorkbook) })
            .linkClosureAndJoinPoint(4112));
      // A null update time becomes an empty string, and a null content version becomes 0, before
      // either reaches the engine.
      final Integer contentVersion = (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure69(new Object[] { ajc$this, publishedWorkbook,
            Factory.makeJP(ajc$tjp_34, ajc$this, publishedWorkbook) })
            .linkClosureAndJoinPoint(4112));
      // Tells the engine session, through the native pointer on the request, about the saved file.
      // It passes the twb path recorded in the built parameters, the update time as milliseconds
      // in text (a Date at 1500 ms gives "1500"), and the content version widened to long.
      PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure73(new Object[] { ajc$this, publishParams.session, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure71(new Object[] { ajc$this, publishWorkbookParams,
            Factory.makeJP(ajc$tjp_35, ajc$this, publishWorkbookParams) })
            .linkClosureAndJoinPoint(4112)), updatedAt == null ? "" : "" + updatedAt.getTime(), Conversions.longObject(contentVersion == null ? 0L : contentVersion.longValue()),
            Factory.makeJP(ajc$tjp_36, ajc$this, publishParams.session, new Object[] { (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure71(new Object[] { ajc$this, publishWorkbookParams,
            Factory.makeJP(ajc$tjp_35, ajc$this, publishWorkbookParams) })
            .linkClosureAndJoinPoint(4112)), updatedAt == null ? "" : "" + updatedAt.getTime(), Conversions.longObject(contentVersion == null ? 0L : contentVersion.longValue()) }) })
            .linkClosureAndJoinPoint(4112));

      // The response describes the workbook as published, with its views fetched for the session's
      // user.
      response.workbook = (WorkbookViewObject) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure75(new Object[] { ajc$this, ajc$this, authUser, publishedWorkbook,
            Factory.makeJP(ajc$tjp_37, ajc$this, ajc$this, authUser, publishedWorkbook) })
            .linkClosureAndJoinPoint(4112));
    } catch (Throwable thrown) {
      // Failure path: the scope is closed now, before the error leaves this method.
      try {
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure77(new Object[] { ajc$this, temporaryFileScope,
            Factory.makeJP(ajc$tjp_38, ajc$this, temporaryFileScope) })
            .linkClosureAndJoinPoint(4112));
      } catch (Throwable suppressed) {
        // A failure while closing is attached to the original error as suppressed, so the publish
        // error remains the one thrown.
        thrown.addSuppressed(suppressed);
      }
      // The original throwable goes on unchanged, whether checked or not.
      throw rethrow(thrown);
    }
    // Success path, also closed through the monitoring aspect. A close failure here is not caught,
    // so it reaches the caller even though the publish succeeded.
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure79(new Object[] { ajc$this, temporaryFileScope,
            Factory.makeJP(ajc$tjp_39, ajc$this, temporaryFileScope) })
            .linkClosureAndJoinPoint(4112));
    // Returned only after the scope has been closed.
    return response;
  }

  /**
   * Saves the session's workbook as a new workbook at the location the request names.
   */
  @WithCapabilities(Capabilities.WEB_AUTHORING)
  @WithSession
  public PublishSessionResponse publishSessionAsNewWorkbook(PublishSessionParams publishParams) {
    // The execution join point from ajc$tjp_41, built the same way as in publishSession.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, publishParams);
    try {
      // Session handling as in publishSession, with a closure whose arguments match
      // publishSessionAsNewWorkbook_aroundBody82.
      return (PublishSessionResponse) WithSessionAspect.aspectOf().acquireAndReleaseSession(
          new VizqlSessionWorkbookPublishingService$AjcClosure83(new Object[] { this, publishParams, joinPoint })
              .linkClosureAndJoinPoint(69648), publishParams);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Body of the save-as entry point. It differs from the in-place body only in its context name,
   * WEB_SAVE_AS_WORKBOOK, and in the method it calls.
   */
  static final PublishSessionResponse publishSessionAsNewWorkbook_aroundBody82(VizqlSessionWorkbookPublishingService ajc$this,
      PublishSessionParams publishParams, JoinPoint joinPoint) {
    try (AutoCloseable context = ajc$this.m_monitoringContextFactory.create("WEB_SAVE_AS_WORKBOOK")) {
      // WithCapabilitiesAspect's before advice, inside the session WithSessionAspect holds.
      WithCapabilitiesAspect.aspectOf().checkCapabilities(joinPoint, capabilitiesOf("publishSessionAsNewWorkbook"), publishParams);
      // Reached only after the capability check returns. The name given to capabilitiesOf above
      // must match this entry point's name.
      return ajc$this.publishSessionAsNewWorkbookInternal(publishParams);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * The instrumented wrapper of the save-as body, built like publishSessionInternal.
   */
  @PublishingInstrumented(monitorSubCalls = true)
  PublishSessionResponse publishSessionAsNewWorkbookInternal(PublishSessionParams publishParams) {
    // The execution join point from ajc$tjp_65.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_65, this, this, publishParams);
    // The closure's arguments match publishSessionAsNewWorkbookInternal_aroundBody130.
    return (PublishSessionResponse) PublishingMonitoringAspect.aspectOf().instrumentAnnotatedMethods(
        new VizqlSessionWorkbookPublishingService$AjcClosure131(new Object[] { this, publishParams, joinPoint })
            .linkClosureAndJoinPoint(69648));
  }

  /**
   * Body of publishSessionAsNewWorkbookInternal: checks the request and the session, saves the
   * session's workbook and publishes it as a new workbook. A workbook the session was opened from
   * lends the new one its thumbnail user, its credentials and, where it applies, its permissions.
   */
  static final PublishSessionResponse publishSessionAsNewWorkbookInternal_aroundBody130(
      VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams publishParams, JoinPoint joinPoint) {
    // Read through ajc$tjp_42; in this body the id string only fills the invalid-argument message.
    final String sessionIdString = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure85(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_42, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112));
    // Assigned in one of the two branches that do not throw, so it is always set once the if chain
    // completes.
    final IContainerParams containerParams;
    // The request needs a name plus a target: either a project id, or both a location id and a
    // location type. Name "Sales" with neither a project id nor a full location fails with
    // INVALID_ARGUMENT; adding projectId 5 lets it pass.
    if (publishParams.workbookName == null || publishParams.workbookName.isEmpty()
        || (publishParams.projectId == null && (publishParams.locationId == null || publishParams.locationType == null))) {
      throw publishingException((String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure87(new Object[] { ajc$this, ajc$this.m_messageHelper, Code.SESSION_S_INVALID_ARG, new Object[] { sessionIdString },
            Factory.makeJP(ajc$tjp_43, ajc$this, ajc$this.m_messageHelper, Code.SESSION_S_INVALID_ARG, new Object[] { sessionIdString }) })
            .linkClosureAndJoinPoint(4112)),
                                TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT, 760871307);
    } else if (publishParams.locationId != null && publishParams.locationType != null) {
      // An explicit location wins over a project id when both are given. Location ("abc",
      // "PERSONAL_SPACE") with projectId 5 still targets "abc", and the type string is passed as
      // it stands.
      containerParams = new ContainerParams(publishParams.locationId, publishParams.locationType);
    } else {
      // Otherwise the project id alone is used, as text: projectId 5 gives ("5", "PROJECT").
      containerParams = new ContainerParams("" + publishParams.projectId, "PROJECT");
    }

    // Unlike the in-place body, language and locale are read before the session is fetched and its
    // type is checked.
    final LanguageCode language = (LanguageCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure89(new Object[] { ajc$this,
            Factory.makeJP(ajc$tjp_44, ajc$this, null) })
            .linkClosureAndJoinPoint(4112));
    final LocaleCode locale = (LocaleCode) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure91(new Object[] { ajc$this,
            Factory.makeJP(ajc$tjp_45, ajc$this, null) })
            .linkClosureAndJoinPoint(4112));
    final String languageCode = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure93(new Object[] { ajc$this, language,
            Factory.makeJP(ajc$tjp_46, ajc$this, language) })
            .linkClosureAndJoinPoint(4112));
    final String localeCode = (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure95(new Object[] { ajc$this, locale,
            Factory.makeJP(ajc$tjp_47, ajc$this, locale) })
            .linkClosureAndJoinPoint(4112));

    // The session and its user are fetched only once the request has passed the checks above.
    final IVizqlSession session = (IVizqlSession) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure97(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_48, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112));
    final IAuthenticatedUser authUser = (IAuthenticatedUser) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure99(new Object[] { ajc$this, session,
            Factory.makeJP(ajc$tjp_49, ajc$this, session) })
            .linkClosureAndJoinPoint(4112));
    // The same session-type check as the in-place save, with the type again evaluated twice. No
    // name or ownership check follows in this body.
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure103(new Object[] { ajc$this, ajc$this, (VizqlSessionType) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure101(new Object[] { ajc$this, session,
            Factory.makeJP(ajc$tjp_50, ajc$this, session) })
            .linkClosureAndJoinPoint(4112)),
            Factory.makeJP(ajc$tjp_51, ajc$this, ajc$this, (VizqlSessionType) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure101(new Object[] { ajc$this, session,
            Factory.makeJP(ajc$tjp_50, ajc$this, session) })
            .linkClosureAndJoinPoint(4112))) })
            .linkClosureAndJoinPoint(4112));

    // Metrics and phone-layout timing work as in the in-place save.
    final Metrics metrics = new Metrics(publishParams.userAgent, publishParams.requestId);
    final long autoGenStart = System.nanoTime();
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure107(new Object[] { ajc$this, ajc$this, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure105(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_52, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112)),
            Factory.makeJP(ajc$tjp_53, ajc$this, ajc$this, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure105(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_52, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112))) })
            .linkClosureAndJoinPoint(4112));
    // Recorded under autogen_phone_layouts, as in the in-place save.
    PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure109(new Object[] { ajc$this, ajc$this, metrics, Duration.ofNanos(System.nanoTime() - autoGenStart),
            Factory.makeJP(ajc$tjp_54, ajc$this, ajc$this, metrics, Duration.ofNanos(System.nanoTime() - autoGenStart)) })
            .linkClosureAndJoinPoint(4112));

    // A session opened from a published workbook has that workbook as its source.
    final Integer sourceWorkbookId = (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure111(new Object[] { ajc$this, session,
            Factory.makeJP(ajc$tjp_55, ajc$this, session) })
            .linkClosureAndJoinPoint(4112));
    // The source workbook is looked up only when the session has a workbook id, and
    // getWorkbookFromVqlSession reads that id again itself. A null source makes the repository
    // URL, thumbnail user and key below null as well.
    final IWorkbook sourceWorkbook = (sourceWorkbookId == null) ? null : (IWorkbook) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure113(new Object[] { ajc$this, ajc$this, session,
            Factory.makeJP(ajc$tjp_56, ajc$this, ajc$this, session) })
            .linkClosureAndJoinPoint(4112));
    // The source's repository URL becomes the parent URL of the new workbook, and it is set only
    // when it is not null.
    final String sourceRepositoryUrl = (sourceWorkbook == null) ? null : (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure115(new Object[] { ajc$this, sourceWorkbook,
            Factory.makeJP(ajc$tjp_57, ajc$this, sourceWorkbook) })
            .linkClosureAndJoinPoint(4112));
    // With no source, thumbUserId is null, so the view computation treats the views as not
    // user-specific.
    final Integer thumbUserId = (sourceWorkbook == null) ? null : (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure117(new Object[] { ajc$this, sourceWorkbook,
            Factory.makeJP(ajc$tjp_58, ajc$this, sourceWorkbook) })
            .linkClosureAndJoinPoint(4112));
    // A null key is passed on to the keychain setup as it is.
    final EncryptedAttribute embeddedAndAssetKey = (sourceWorkbook == null) ? null : (EncryptedAttribute) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure119(new Object[] { ajc$this, sourceWorkbook,
            Factory.makeJP(ajc$tjp_59, ajc$this, sourceWorkbook) })
            .linkClosureAndJoinPoint(4112));

    // Calls the private eight-argument overload through a sub-call closure. That overload passes a
    // null scope, so calculatePublishWorkbookParams keeps the temporary file as its own and
    // deletes it if building fails.
    PublishWorkbookParams.Builder builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure121(new Object[] { ajc$this, ajc$this, publishParams, authUser, containerParams, thumbUserId, languageCode, localeCode, metrics, embeddedAndAssetKey,
            Factory.makeJP(ajc$tjp_60, ajc$this, ajc$this, new Object[] { publishParams, authUser, containerParams, thumbUserId, languageCode, localeCode, metrics, embeddedAndAssetKey }) })
            .linkClosureAndJoinPoint(4112));
    // Overwrite protection is on only when the request says TRUE; null and FALSE both give false.
    builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure123(new Object[] { ajc$this, builder, Conversions.booleanObject(Boolean.TRUE.equals(publishParams.noOverwrite)),
            Factory.makeJP(ajc$tjp_61, ajc$this, builder, Conversions.booleanObject(Boolean.TRUE.equals(publishParams.noOverwrite))) })
            .linkClosureAndJoinPoint(4112));
    // Only a session opened from an existing workbook sets a parent repository URL.
    if (sourceRepositoryUrl != null) {
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure125(new Object[] { ajc$this, builder, sourceRepositoryUrl,
            Factory.makeJP(ajc$tjp_62, ajc$this, builder, sourceRepositoryUrl) })
            .linkClosureAndJoinPoint(4112));
    }
    // Built after the parent URL, so the URL is part of the parameters handed to the publish.
    final PublishWorkbookParams publishWorkbookParams = (PublishWorkbookParams) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure127(new Object[] { ajc$this, builder,
            Factory.makeJP(ajc$tjp_63, ajc$this, builder) })
            .linkClosureAndJoinPoint(4112));

    // A direct call on ajc$this. The transaction advice is applied inside that method itself, so
    // this self-call still runs in a transaction, and the publish and any permission copy commit
    // or roll back together. There is no temporary file scope on this path.
    final IWorkbook publishedWorkbook =
        ajc$this.publishWorkbookCopyMetadataFromOtherWorkbook(publishWorkbookParams, sourceWorkbook, authUser);

    // The response is built only after the transactional method has returned.
    final PublishSessionResponse response = new PublishSessionResponse();
    response.workbook = (WorkbookViewObject) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure129(new Object[] { ajc$this, ajc$this, authUser, publishedWorkbook,
            Factory.makeJP(ajc$tjp_64, ajc$this, ajc$this, authUser, publishedWorkbook) })
            .linkClosureAndJoinPoint(4112));
    return response;
  }

  /**
   * Publishes the workbook and, when it is a copy of another workbook, gives it that workbook's
   * permissions; both in one transaction.
   */
  @PublishingInstrumented(monitorSubCalls = true)
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  IWorkbook publishWorkbookCopyMetadataFromOtherWorkbook(PublishWorkbookParams publishParams, IWorkbook sourceWorkbook,
                                                         IAuthenticatedUser authUser) {
    // The execution join point from ajc$tjp_69, carrying all three arguments.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_69, this, this, new Object[] { publishParams, sourceWorkbook, authUser });
    // The transaction advice from the AnnotationTransactionAspect singleton wraps the whole
    // method. REQUIRED joins a running transaction or starts one, and rollbackFor Exception makes
    // checked failures roll back as well.
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    // The around advice gets this, a closure whose arguments match ..._aroundBody140, and the
    // static part. The monitoring therefore runs inside the transaction, not around it.
    return (IWorkbook) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new VizqlSessionWorkbookPublishingService$AjcClosure141(new Object[] { this, publishParams, sourceWorkbook, authUser, joinPoint }),
        ajc$tjp_69);
  }

  /**
   * Inside the transaction: applies publishing monitoring to the method.
   */
  static final IWorkbook publishWorkbookCopyMetadataFromOtherWorkbook_aroundBody140(VizqlSessionWorkbookPublishingService ajc$this,
      PublishWorkbookParams publishParams, IWorkbook sourceWorkbook, IAuthenticatedUser authUser, JoinPoint joinPoint) {
    // The closure's arguments match publishWorkbookCopyMetadataFromOtherWorkbook_aroundBody138,
    // the publish and permission steps.
    return (IWorkbook) PublishingMonitoringAspect.aspectOf().instrumentAnnotatedMethods(
        new VizqlSessionWorkbookPublishingService$AjcClosure139(new Object[] { ajc$this, publishParams, sourceWorkbook, authUser, joinPoint })
            .linkClosureAndJoinPoint(69648));
  }

  /**
   * Publishes first, then decides on permissions from the published result, since the decision
   * compares the new workbook's id and site with the source's.
   */
  static final IWorkbook publishWorkbookCopyMetadataFromOtherWorkbook_aroundBody138(VizqlSessionWorkbookPublishingService ajc$this,
      PublishWorkbookParams publishParams, IWorkbook sourceWorkbook, IAuthenticatedUser authUser, JoinPoint joinPoint) {
    // A failure here leaves the transaction before any permission work starts.
    final IWorkbook publishedWorkbook = (IWorkbook) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure133(new Object[] { ajc$this, ajc$this, authUser, publishParams,
            Factory.makeJP(ajc$tjp_66, ajc$this, ajc$this, authUser, publishParams) })
            .linkClosureAndJoinPoint(4112));
    // With a null source the check is false without touching either workbook. Publishing over the
    // source itself keeps its id, so its permissions are left alone.
    if (Conversions.booleanValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure135(new Object[] { ajc$this, ajc$this, authUser, publishedWorkbook, sourceWorkbook,
            Factory.makeJP(ajc$tjp_67, ajc$this, ajc$this, new Object[] { authUser, publishedWorkbook, sourceWorkbook }) })
            .linkClosureAndJoinPoint(4112)))) {
      // Replaces the published workbook's permissions from the source, inside the same
      // transaction; a failure here propagates and rolls that transaction back.
      PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure137(new Object[] { ajc$this, ajc$this.m_vizqlSessionService, authUser, publishedWorkbook, sourceWorkbook,
            Factory.makeJP(ajc$tjp_68, ajc$this, ajc$this.m_vizqlSessionService, new Object[] { authUser, publishedWorkbook, sourceWorkbook }) })
            .linkClosureAndJoinPoint(4112));
    }
    // The workbook as the publishing service returned it, whether or not its permissions were
    // replaced.
    return publishedWorkbook;
  }

  /**
   * The publish parameters of a session's workbook when no temporary file scope owns its file:
   * the publish deletes the file.
   */
  private PublishWorkbookParams.Builder calculatePublishWorkbookParams(PublishSessionParams publishParams,
      IAuthenticatedUser authUser, IContainerParams containerParams, Integer thumbUserId, String languageCode,
      String localeCode, Metrics metrics, EncryptedAttribute embeddedAndAssetKey) {
    // Delegates with a null scope. The nine-argument method carries the instrumentation, so this
    // call still passes through its monitoring wrapper.
    return calculatePublishWorkbookParams(publishParams, authUser, containerParams, thumbUserId, languageCode,
                                          localeCode, metrics, embeddedAndAssetKey, null);
  }

  /**
   * Both saves reach the body through this wrapper: the in-place save with a scope, the save-as
   * with none.
   */
  @PublishingInstrumented(monitorSubCalls = true)
  PublishWorkbookParams.Builder calculatePublishWorkbookParams(PublishSessionParams publishParams,
      IAuthenticatedUser authUser, IContainerParams containerParams, Integer thumbUserId, String languageCode,
      String localeCode, Metrics metrics, EncryptedAttribute embeddedAndAssetKey, TemporaryFileScope temporaryFileScope) {
    // The execution join point from ajc$tjp_98, carrying all nine arguments, including a scope
    // that may be null.
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_98, this, this, new Object[] { publishParams, authUser, containerParams,
        thumbUserId, languageCode, localeCode, metrics, embeddedAndAssetKey, temporaryFileScope });
    // The closure's arguments match calculatePublishWorkbookParams_aroundBody198.
    return (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentAnnotatedMethods(
        new VizqlSessionWorkbookPublishingService$AjcClosure199(new Object[] { this, publishParams, authUser, containerParams,
            thumbUserId, languageCode, localeCode, metrics, embeddedAndAssetKey, temporaryFileScope, joinPoint })
            .linkClosureAndJoinPoint(69648));
  }

  /**
   * Body of calculatePublishWorkbookParams: saves the session's workbook to a temporary file and
   * builds the publish parameters for it, with the views of the session computed. A workbook whose
   * extracts the session keeps apart is saved reduced, its extracts located by the session.
   */
  static final PublishWorkbookParams.Builder calculatePublishWorkbookParams_aroundBody198(
      VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams publishParams, IAuthenticatedUser authUser,
      IContainerParams containerParams, Integer thumbUserId, String languageCode, String localeCode, Metrics metrics,
      EncryptedAttribute embeddedAndAssetKey, TemporaryFileScope temporaryFileScope, JoinPoint joinPoint) {
    // Set only when this method owns the temporary file, which is when no scope was given. It
    // stays null until the file exists, so a failure before that point deletes nothing.
    File ownedTwbFile = null;
    // Any Exception from here on is caught, the owned file removed and the exception rethrown
    // unchanged. Errors pass through without that cleanup.
    try {
      // The engine session id comes from the request's session. Its string form later keys the
      // external files lookup.
      final VqlSessionId sessionId = (VqlSessionId) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure145(new Object[] { ajc$this, (IVizqlSession) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure143(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_70, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112)),
            Factory.makeJP(ajc$tjp_71, ajc$this, (IVizqlSession) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure143(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_70, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112))) })
            .linkClosureAndJoinPoint(4112));
      // The session's workbook id, which may be null, is passed to the external files lookup as
      // its memberSessionIndex argument.
      final Integer workbookId = (Integer) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure149(new Object[] { ajc$this, (IVizqlSession) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure147(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_72, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112)),
            Factory.makeJP(ajc$tjp_73, ajc$this, (IVizqlSession) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure147(new Object[] { ajc$this, publishParams,
            Factory.makeJP(ajc$tjp_72, ajc$this, publishParams) })
            .linkClosureAndJoinPoint(4112))) })
            .linkClosureAndJoinPoint(4112));
      // Parsed directly, outside the monitoring. An unparsable value throws MalformedURLException,
      // which the catch rethrows.
      final URL requestUrl = new URL(publishParams.requestUrl);

      // A new builder tagged as a web authoring publish and holding the request's Metrics. Each
      // with... step returns the builder that the next step uses.
      PublishWorkbookParams.Builder builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure153(new Object[] { ajc$this, metrics, PublishingClientType.WEB_AUTHORING,
            Factory.makeJP(ajc$tjp_75, ajc$this, null, metrics, PublishingClientType.WEB_AUTHORING) })
            .linkClosureAndJoinPoint(4112));
      // The requested name; the callers have already checked that it is not empty.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure155(new Object[] { ajc$this, builder, publishParams.workbookName,
            Factory.makeJP(ajc$tjp_76, ajc$this, builder, publishParams.workbookName) })
            .linkClosureAndJoinPoint(4112));
      // The target container, built by the calling body.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure157(new Object[] { ajc$this, builder, containerParams,
            Factory.makeJP(ajc$tjp_77, ajc$this, builder, containerParams) })
            .linkClosureAndJoinPoint(4112));
      // Tabs are shown unless the request says FALSE, so null gives true.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure159(new Object[] { ajc$this, builder, Conversions.booleanObject(!Boolean.FALSE.equals(publishParams.displayTabs)),
            Factory.makeJP(ajc$tjp_78, ajc$this, builder, Conversions.booleanObject(!Boolean.FALSE.equals(publishParams.displayTabs))) })
            .linkClosureAndJoinPoint(4112));
      // The OAuth username lookup is skipped on every publish made through this method.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure161(new Object[] { ajc$this, builder, Conversions.booleanObject(true),
            Factory.makeJP(ajc$tjp_79, ajc$this, builder, Conversions.booleanObject(true)) })
            .linkClosureAndJoinPoint(4112));
      // xmlbase is the request's scheme, host and any non-default port, from getXmlBase. The
      // nested getXmlBase closure runs once for each argument list.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure163(new Object[] { ajc$this, builder, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure151(new Object[] { ajc$this, ajc$this, requestUrl,
            Factory.makeJP(ajc$tjp_74, ajc$this, ajc$this, requestUrl) })
            .linkClosureAndJoinPoint(4112)),
            Factory.makeJP(ajc$tjp_80, ajc$this, builder, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure151(new Object[] { ajc$this, ajc$this, requestUrl,
            Factory.makeJP(ajc$tjp_74, ajc$this, ajc$this, requestUrl) })
            .linkClosureAndJoinPoint(4112))) })
            .linkClosureAndJoinPoint(4112));
      // The host alone, without scheme or port.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure165(new Object[] { ajc$this, builder, requestUrl.getHost(),
            Factory.makeJP(ajc$tjp_81, ajc$this, builder, requestUrl.getHost()) })
            .linkClosureAndJoinPoint(4112));
      // The builder this returns is the one every later step uses.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure167(new Object[] { ajc$this, ajc$this.m_nonEncryptedKeychainSetup, builder, publishParams, embeddedAndAssetKey,
            Factory.makeJP(ajc$tjp_82, ajc$this, ajc$this.m_nonEncryptedKeychainSetup, new Object[] { builder, publishParams, embeddedAndAssetKey }) })
            .linkClosureAndJoinPoint(4112));

      // The aspect returns a raw Optional, which is cast here without a check. An empty Optional
      // means a full save.
      final Optional<ExternalFilesLocator> externalFiles =
          (Optional) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure171(new Object[] { ajc$this, ajc$this.m_reducedWorkbookService, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure169(new Object[] { ajc$this, sessionId,
            Factory.makeJP(ajc$tjp_83, ajc$this, sessionId) })
            .linkClosureAndJoinPoint(4112)), workbookId,
            Factory.makeJP(ajc$tjp_84, ajc$this, ajc$this.m_reducedWorkbookService, (String) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure169(new Object[] { ajc$this, sessionId,
            Factory.makeJP(ajc$tjp_83, ajc$this, sessionId) })
            .linkClosureAndJoinPoint(4112)), workbookId) })
            .linkClosureAndJoinPoint(4112));
      final boolean reduced = externalFiles.isPresent();
      if (reduced) {
        // Set directly on the builder, not through a sub-call closure.
        builder.withIsReducedTwbx(true).withExternalFilesLocator(externalFiles.get());
      }

      // A missing configuration value counts as false, since only Boolean.TRUE turns thumbnails
      // on.
      final boolean generateThumbnails = Boolean.TRUE.equals((Boolean) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure173(new Object[] { ajc$this, ajc$this.m_app, GENERATE_THUMBNAILS_KEY,
            Factory.makeJP(ajc$tjp_85, ajc$this, ajc$this.m_app, GENERATE_THUMBNAILS_KEY) })
            .linkClosureAndJoinPoint(4112)));
      // Views are user-specific only when a thumbnail user exists and differs from the saving
      // user. Thumbnail user 7 saved by user 7 gives false, by user 9 gives true, and no thumbnail
      // user gives false.
      final boolean isUserSpecific = thumbUserId != null && thumbUserId.intValue() != authUser.getUserId();
      // The compute_views timer starts here.
      final long viewsStart = System.nanoTime();
      // Computes view parameters from the engine session, impersonating the thumbnail user when
      // there is one. The raw List from the aspect is cast without a check.
      final List<PublishViewParams> viewParams =
          (List) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure175(new Object[] { ajc$this, ajc$this.m_workbookSessionRenderingService, publishParams.session, thumbUserId, Conversions.booleanObject(isUserSpecific), Conversions.booleanObject(generateThumbnails),
            Factory.makeJP(ajc$tjp_86, ajc$this, ajc$this.m_workbookSessionRenderingService, new Object[] { publishParams.session, thumbUserId, Conversions.booleanObject(isUserSpecific), Conversions.booleanObject(generateThumbnails) }) })
            .linkClosureAndJoinPoint(4112));
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure177(new Object[] { ajc$this, builder, viewParams,
            Factory.makeJP(ajc$tjp_87, ajc$this, builder, viewParams) })
            .linkClosureAndJoinPoint(4112));
      // Recorded under compute_views. The time covers the computation and the builder call after
      // it.
      PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure179(new Object[] { ajc$this, metrics, "compute_views", Duration.ofNanos(System.nanoTime() - viewsStart),
            Factory.makeJP(ajc$tjp_88, ajc$this, metrics, "compute_views", Duration.ofNanos(System.nanoTime() - viewsStart)) })
            .linkClosureAndJoinPoint(4112));

      // The file is created only after the views are computed, so failures before this point leave
      // nothing on disk. It is placed in the default temporary directory, with a name that starts
      // with WebSaveWorkbook.
      final File twbFile = File.createTempFile("WebSaveWorkbook", ".twbx");
      // The file has exactly one owner: this method when there is no scope, and the scope
      // otherwise.
      ownedTwbFile = (temporaryFileScope == null) ? twbFile : null;
      if (temporaryFileScope != null) {
        // Registers the file with the scope, which the in-place save closes on both paths.
        PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure181(new Object[] { ajc$this, temporaryFileScope, twbFile,
            Factory.makeJP(ajc$tjp_89, ajc$this, temporaryFileScope, twbFile) })
            .linkClosureAndJoinPoint(4112));
      }
      // On both paths the builder gets this file as its file to delete.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure183(new Object[] { ajc$this, builder, twbFile,
            Factory.makeJP(ajc$tjp_90, ajc$this, builder, twbFile) })
            .linkClosureAndJoinPoint(4112));
      // A reduced workbook is saved without its extracts, which stay where the session keeps them.
      final int saveFlags = reduced ? Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure185(new Object[] { ajc$this, FileSaveFlags.Save_Archive,
            Factory.makeJP(ajc$tjp_91, ajc$this, FileSaveFlags.Save_Archive) })
            .linkClosureAndJoinPoint(4112))) : Conversions.intValue(PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure187(new Object[] { ajc$this, FileSaveFlags.Save_ForceArchive,
            Factory.makeJP(ajc$tjp_92, ajc$this, FileSaveFlags.Save_ForceArchive) })
            .linkClosureAndJoinPoint(4112)));
      // The engine session writes the workbook to the file's absolute path with the chosen flags.
      // This fills the empty file that createTempFile made.
      PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure189(new Object[] { ajc$this, publishParams.session, twbFile.getAbsolutePath(), Conversions.intObject(saveFlags),
            Factory.makeJP(ajc$tjp_93, ajc$this, publishParams.session, twbFile.getAbsolutePath(), Conversions.intObject(saveFlags)) })
            .linkClosureAndJoinPoint(4112));
      // The same absolute path becomes the twb path, which the in-place save later reads back
      // through getTwbPath for the engine callback.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure191(new Object[] { ajc$this, builder, twbFile.getAbsolutePath(),
            Factory.makeJP(ajc$tjp_94, ajc$this, builder, twbFile.getAbsolutePath()) })
            .linkClosureAndJoinPoint(4112));
      // No tags are set. The empty set is built once for the closure and once for the join point.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure193(new Object[] { ajc$this, builder, new HashSet<String>(),
            Factory.makeJP(ajc$tjp_95, ajc$this, builder, new HashSet<String>()) })
            .linkClosureAndJoinPoint(4112));
      // The request language's code, read by the calling body.
      builder = (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure195(new Object[] { ajc$this, builder, languageCode,
            Factory.makeJP(ajc$tjp_96, ajc$this, builder, languageCode) })
            .linkClosureAndJoinPoint(4112));
      // The locale is the last setting. The builder is returned unbuilt, so callers can add
      // overwrite, auto-refresh or parent URL settings before build.
      return (PublishWorkbookParams.Builder) PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
        new VizqlSessionWorkbookPublishingService$AjcClosure197(new Object[] { ajc$this, builder, localeCode,
            Factory.makeJP(ajc$tjp_97, ajc$this, builder, localeCode) })
            .linkClosureAndJoinPoint(4112));
    } catch (Exception e) {
      // Only an owned file is deleted here; a file held by a scope is left for the scope.
      if (ownedTwbFile != null) {
        ownedTwbFile.delete();
      }
      // Rethrown unchanged, checked exceptions included.
      throw rethrow(e);
    }
  }

  /**
   * The id is read from the session, and the lookup is made for the session's own user.
   */
  private IWorkbook getWorkbookFromVqlSession(IVizqlSession session) {
    final Integer workbookId = session.getWorkbookId();
    // A session without a workbook id gives null without any lookup.
    return (workbookId == null) ? null : m_workbookService.findById(session.getAuthenticatedUser(), workbookId);
  }

  /**
   * Only authoring sessions and natural language sessions have a workbook to save.
   */
  private void verifyIsAuthoringOrNlpSession(VizqlSessionType sessionType) {
    // isAuthoring covers the authoring types, and NLP_VIEW is the one other type let through.
    if (!sessionType.isAuthoring() && sessionType != VizqlSessionType.NLP_VIEW) {
      m_logger.error("Current session is neither an authoring nor a natural language session.");
      // Thrown as a client-side INVALID_ARGUMENT with its own fixed code; this message takes no
      // session id.
      throw publishingException(m_messageHelper.getString(Code.SESSION_S_INVALID_ARG), TableauErrorSource.Client,
                                TableauStatusCode.INVALID_ARGUMENT, -1713062201);
    }
  }

  /**
   * Saving in place keeps the workbook's name; a different name means the workbook changed.
   */
  private void verifySessionWorkbookName(IVizqlSession session, String workbookName) {
    // Compared exactly, case included: "Sales" against "sales" fails with FAILED_PRECONDITION. The
    // caller guarantees that workbookName is not null.
    if (!workbookName.equals(session.getWorkbookName())) {
      throw publishingException(m_messageHelper.getString(Code.SESSION_S_WORKBOOK_CHANGED), TableauErrorSource.Client,
                                TableauStatusCode.FAILED_PRECONDITION, 2002119043);
    }
  }

  /**
   * Only the workbook's owner saves over it from a web authoring session.
   */
  private void verifyUserIsOwner(IWorkbook workbook, IUser user) {
    if (workbook.getOwnerId() != user.getId()) {
      // A PermissionDeniedException rather than a PublishingException, with the workbook id in its
      // message.
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                          "Only the owner of workbook " + workbook.getId() + " can save over it.");
    }
  }

  /**
   * Has the engine lay out the phone layouts it generated automatically for the session's
   * dashboards, so they are saved with the workbook.
   */
  private void updatePhoneLayoutsInAutoGenMode(String sessionId) {
    // Goes straight to the static native API by session id string, not through the session pointer
    // that the save uses.
    NativeApi.UpdatePhoneLayoutsInAutoGenMode(sessionId);
  }

  private void addAutoGenDurationToPublishingMetrics(Metrics metrics, Duration duration) {
    // Both saves record the phone-layout duration under this timer name.
    metrics.addTimer("autogen_phone_layouts", duration);
  }

  private IWorkbook callPublishService(IAuthenticatedUser authUser, PublishWorkbookParams publishParams) {
    try {
      // The publishing service performs the publish as the session's user.
      return m_publishingService.publishWorkbook(authUser, publishParams);
    } catch (Exception e) {
      // Logs the workbook name with the exception, then rethrows it unchanged, so callers still
      // see the original failure.
      m_logger.error("Publish workbook {} failed", publishParams.getWorkbookName(), e);
      throw rethrow(e);
    }
  }

  /**
   * A copy of another workbook of the same site takes over that workbook's permissions.
   */
  private boolean workbookPermissionsShouldBeReplaced(IAuthenticatedUser authUser, IWorkbook publishedWorkbook,
                                                      IWorkbook sourceWorkbook) {
    // Source id 10 on site 1 with a published copy id 11 on site 1 gives true. A publish that kept
    // id 10, or a copy on site 2, gives false.
    return sourceWorkbook != null
        && publishedWorkbook.getId() != sourceWorkbook.getId()
        && publishedWorkbook.getSiteId() == sourceWorkbook.getSiteId();
  }

  private WorkbookViewObject createViewObject(IAuthenticatedUser authUser, IWorkbook workbook) {
    final WorkbookViewObject viewObject = new WorkbookViewObject();
    viewObject.id = workbook.getId();
    viewObject.name = workbook.getName();
    viewObject.displayTabs = workbook.getDisplayTabs();
    viewObject.repositoryUrl = workbook.getRepositoryUrl();
    viewObject.primaryContentUrl = workbook.getPrimaryContentUrl();
    // Views are fetched for the given user and workbook id. The array is sized from the set and
    // filled in the set's iteration order.
    final SortedSet<IView> views = m_workbookService.getViewsForWorkbook(authUser, workbook.getId());
    viewObject.views = new ViewViewObject[views.size()];
    int i = 0;
    for (IView view : views) {
      final ViewViewObject viewViewObject = new ViewViewObject();
      viewViewObject.name = view.getName();
      viewViewObject.repositoryUrl = view.getRepositoryUrl();
      viewViewObject.title = view.getTitle();
      viewViewObject.sheetId = view.getSheetId();
      viewViewObject.index = view.getIndex();
      // i runs from 0 to size minus 1, so every slot is filled exactly once.
      viewObject.views[i++] = viewViewObject;
    }
    return viewObject;
  }

  /**
   * The scheme, host and any non-default port of the request, for example "https://host:8443".
   */
  private String getXmlBase(URL requestUrl) {
    String xmlbase = requestUrl.getProtocol() + "://" + requestUrl.getHost();
    if (requestUrl.getPort() != -1 && requestUrl.getPort() != requestUrl.getDefaultPort()) {
      xmlbase += ":" + requestUrl.getPort();
    }
    return xmlbase;
  }

  private static PublishingException publishingException(String message, TableauErrorSource source,
                                                          TableauStatusCode status, int errorCode) {
    // Built from the message and a status made of the fixed error code, the source and the status
    // code. It is returned rather than thrown, so callers write throw publishingException(...).
    return new PublishingException(message, new ServerStatusInfo(new TableauErrorCode(errorCode), source, status));
  }

  /** The WithCapabilities annotation of the named entry point. */
  private static WithCapabilities capabilitiesOf(String methodName) {
    try {
      // Finds the method by name with a single PublishSessionParams parameter. Renaming an entry
      // point without changing its string here makes the capability check throw
      // IllegalStateException.
      return VizqlSessionWorkbookPublishingService.class.getDeclaredMethod(methodName, PublishSessionParams.class)
          .getAnnotation(WithCapabilities.class);
    } catch (NoSuchMethodException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Rethrows any throwable unchanged without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so no cast happens at run time and the throwable
    // leaves as itself. The declared RuntimeException return lets callers write throw rethrow(e).
    throw (T) thrown;
  }

  /**
   * Each static body from here on runs the one call that a sub-call closure stands for, on the
   * target and arguments that closure carries. A body's arguments match the closure numbered one
   * above it, so AjcClosure3 leads here.
   */
  static final String getSessionIdString_aroundBody2(VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams target, JoinPoint joinPoint) {
    return target.getSessionIdString();
  }

  /**
   * Serves ajc$tjp_2. getVizqlSession_aroundBody96 repeats it for the save-as body, and 142 and
   * 146 for the parameter calculation.
   */
  static final IVizqlSession getVizqlSession_aroundBody4(VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams target, JoinPoint joinPoint) {
    return target.getVizqlSession();
  }

  /**
   * Used by both bodies to get the user that every later step acts for.
   */
  static final IAuthenticatedUser getAuthenticatedUser_aroundBody6(VizqlSessionWorkbookPublishingService ajc$this, IVizqlSession target, JoinPoint joinPoint) {
    return target.getAuthenticatedUser();
  }

  /**
   * getString_aroundBody8, 12 and 18 are identical; each serves one error site, matching static
   * parts ajc$tjp_4, 6 and 9.
   */
  static final String getString_aroundBody8(VizqlSessionWorkbookPublishingService ajc$this, MessageHelper target, Code code, Object[] args, JoinPoint joinPoint) {
    return target.getString(code, args);
  }

  /**
   * The target is ajc$this as well, so the private helper runs on this same instance.
   */
  static final IWorkbook getWorkbookFromVqlSession_aroundBody10(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IVizqlSession session, JoinPoint joinPoint) {
    return target.getWorkbookFromVqlSession(session);
  }

  static final String getString_aroundBody12(VizqlSessionWorkbookPublishingService ajc$this, MessageHelper target, Code code, Object[] args, JoinPoint joinPoint) {
    return target.getString(code, args);
  }

  static final int getId_aroundBody14(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getId();
  }

  /**
   * The user passed here is the session's authenticated user, and the content parameters name a
   * WORKBOOK.
   */
  static final IContainer getContainerForContent_aroundBody16(VizqlSessionWorkbookPublishingService ajc$this, ILocationService target, IAuthenticatedUser targetUser, ContentParams containerContentParams, JoinPoint joinPoint) {
    return target.getContainerForContent(targetUser, containerContentParams);
  }

  static final String getString_aroundBody18(VizqlSessionWorkbookPublishingService ajc$this, MessageHelper target, Code code, Object[] args, JoinPoint joinPoint) {
    return target.getString(code, args);
  }

  static final ContainerType getContainerType_aroundBody20(VizqlSessionWorkbookPublishingService ajc$this, IContainer target, JoinPoint joinPoint) {
    return target.getContainerType();
  }

  static final UUID getLuid_aroundBody22(VizqlSessionWorkbookPublishingService ajc$this, IContainer target, JoinPoint joinPoint) {
    return target.getLuid();
  }

  static final int getId_aroundBody24(VizqlSessionWorkbookPublishingService ajc$this, IContainer target, JoinPoint joinPoint) {
    return target.getId();
  }

  /**
   * Reads the request language from State's static accessor; getRequestLanguage_aroundBody88 does
   * the same for the save-as body.
   */
  static final LanguageCode getRequestLanguage_aroundBody26(VizqlSessionWorkbookPublishingService ajc$this, JoinPoint joinPoint) {
    return State.getRequestLanguage();
  }

  static final LocaleCode getRequestLocale_aroundBody28(VizqlSessionWorkbookPublishingService ajc$this, JoinPoint joinPoint) {
    return State.getRequestLocale();
  }

  static final String getCode_aroundBody30(VizqlSessionWorkbookPublishingService ajc$this, LanguageCode target, JoinPoint joinPoint) {
    return target.getCode();
  }

  static final String getCode_aroundBody32(VizqlSessionWorkbookPublishingService ajc$this, LocaleCode target, JoinPoint joinPoint) {
    return target.getCode();
  }

  static final VizqlSessionType getSessionType_aroundBody34(VizqlSessionWorkbookPublishingService ajc$this, IVizqlSession target, JoinPoint joinPoint) {
    return target.getSessionType();
  }

  /**
   * The verification helpers return nothing; their only effect is the exception they may throw.
   */
  static final void verifyIsAuthoringOrNlpSession_aroundBody36(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, VizqlSessionType sessionType, JoinPoint joinPoint) {
    target.verifyIsAuthoringOrNlpSession(sessionType);
  }

  static final void verifySessionWorkbookName_aroundBody38(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IVizqlSession session, String workbookName, JoinPoint joinPoint) {
    target.verifySessionWorkbookName(session, workbookName);
  }

  /**
   * Gives the IUser that verifyUserIsOwner compares against the workbook's owner.
   */
  static final IUser getUser_aroundBody40(VizqlSessionWorkbookPublishingService ajc$this, IAuthenticatedUser target, JoinPoint joinPoint) {
    return target.getUser();
  }

  static final void verifyUserIsOwner_aroundBody42(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IWorkbook workbook, IUser user, JoinPoint joinPoint) {
    target.verifyUserIsOwner(workbook, user);
  }

  static final String getSessionIdString_aroundBody44(VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams target, JoinPoint joinPoint) {
    return target.getSessionIdString();
  }

  static final void updatePhoneLayoutsInAutoGenMode_aroundBody46(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, String sessionId, JoinPoint joinPoint) {
    target.updatePhoneLayoutsInAutoGenMode(sessionId);
  }

  static final void addAutoGenDurationToPublishingMetrics_aroundBody48(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, Metrics metrics, Duration duration, JoinPoint joinPoint) {
    target.addAutoGenDurationToPublishingMetrics(metrics, duration);
  }

  /**
   * Reads the thumbnail user from the workbook being saved over, and it may be null.
   */
  static final Integer getThumbUserId_aroundBody50(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getThumbUserId();
  }

  static final EncryptedAttribute getEmbeddedAndAssetKey_aroundBody52(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getEmbeddedAndAssetKey();
  }

  /**
   * The in-place body passes false here; the save-as body passes the request's flag through
   * withNoOverwrite_aroundBody122.
   */
  static final PublishWorkbookParams.Builder withNoOverwrite_aroundBody54(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, boolean noOverwrite, JoinPoint joinPoint) {
    return target.withNoOverwrite(noOverwrite);
  }

  static final int getId_aroundBody56(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getId();
  }

  /**
   * Returns an int count, which the body only compares with zero.
   */
  static final int getAutoRefreshExtractTasksCountForWorkbook_aroundBody58(VizqlSessionWorkbookPublishingService ajc$this, IWorkbookService target, IAuthenticatedUser authUser, int workbookId, JoinPoint joinPoint) {
    return target.getAutoRefreshExtractTasksCountForWorkbook(authUser, workbookId);
  }

  static final PublishWorkbookParams.Builder withAutoRefresh_aroundBody60(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, boolean autoRefresh, JoinPoint joinPoint) {
    return target.withAutoRefresh(autoRefresh);
  }

  static final PublishWorkbookParams build_aroundBody62(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, JoinPoint joinPoint) {
    return target.build();
  }

  /**
   * callPublishService_aroundBody64 serves the in-place save, and callPublishService_aroundBody132
   * the transactional save-as.
   */
  static final IWorkbook callPublishService_aroundBody64(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IAuthenticatedUser authUser, PublishWorkbookParams publishParams, JoinPoint joinPoint) {
    return target.callPublishService(authUser, publishParams);
  }

  static final Date getUpdatedAt_aroundBody66(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getUpdatedAt();
  }

  static final Integer getContentVersion_aroundBody68(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getContentVersion();
  }

  static final String getTwbPath_aroundBody70(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams target, JoinPoint joinPoint) {
    return target.getTwbPath();
  }

  /**
   * The values arrive already defaulted by the body: an empty string for a missing update time,
   * and 0 for a missing content version.
   */
  static final void HandleWorkbookSaved_aroundBody72(VizqlSessionWorkbookPublishingService ajc$this, VQLSessionPtr target, String twbPath, String repositoryUrl, long contentVersion, JoinPoint joinPoint) {
    target.HandleWorkbookSaved(twbPath, repositoryUrl, contentVersion);
  }

  static final WorkbookViewObject createViewObject_aroundBody74(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IAuthenticatedUser authUser, IWorkbook workbook, JoinPoint joinPoint) {
    return target.createViewObject(authUser, workbook);
  }

  /**
   * close_aroundBody76 serves the failure path and close_aroundBody78 the success path, with
   * separate static parts.
   */
  static final void close_aroundBody76(VizqlSessionWorkbookPublishingService ajc$this, TemporaryFileScope target, JoinPoint joinPoint) {
    target.close();
  }

  static final void close_aroundBody78(VizqlSessionWorkbookPublishingService ajc$this, TemporaryFileScope target, JoinPoint joinPoint) {
    target.close();
  }

  static final String getSessionIdString_aroundBody84(VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams target, JoinPoint joinPoint) {
    return target.getSessionIdString();
  }

  static final String getString_aroundBody86(VizqlSessionWorkbookPublishingService ajc$this, MessageHelper target, Code code, Object[] args, JoinPoint joinPoint) {
    return target.getString(code, args);
  }

  static final LanguageCode getRequestLanguage_aroundBody88(VizqlSessionWorkbookPublishingService ajc$this, JoinPoint joinPoint) {
    return State.getRequestLanguage();
  }

  static final LocaleCode getRequestLocale_aroundBody90(VizqlSessionWorkbookPublishingService ajc$this, JoinPoint joinPoint) {
    return State.getRequestLocale();
  }

  static final String getCode_aroundBody92(VizqlSessionWorkbookPublishingService ajc$this, LanguageCode target, JoinPoint joinPoint) {
    return target.getCode();
  }

  static final String getCode_aroundBody94(VizqlSessionWorkbookPublishingService ajc$this, LocaleCode target, JoinPoint joinPoint) {
    return target.getCode();
  }

  static final IVizqlSession getVizqlSession_aroundBody96(VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams target, JoinPoint joinPoint) {
    return target.getVizqlSession();
  }

  static final IAuthenticatedUser getAuthenticatedUser_aroundBody98(VizqlSessionWorkbookPublishingService ajc$this, IVizqlSession target, JoinPoint joinPoint) {
    return target.getAuthenticatedUser();
  }

  static final VizqlSessionType getSessionType_aroundBody100(VizqlSessionWorkbookPublishingService ajc$this, IVizqlSession target, JoinPoint joinPoint) {
    return target.getSessionType();
  }

  static final void verifyIsAuthoringOrNlpSession_aroundBody102(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, VizqlSessionType sessionType, JoinPoint joinPoint) {
    target.verifyIsAuthoringOrNlpSession(sessionType);
  }

  static final String getSessionIdString_aroundBody104(VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams target, JoinPoint joinPoint) {
    return target.getSessionIdString();
  }

  static final void updatePhoneLayoutsInAutoGenMode_aroundBody106(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, String sessionId, JoinPoint joinPoint) {
    target.updatePhoneLayoutsInAutoGenMode(sessionId);
  }

  static final void addAutoGenDurationToPublishingMetrics_aroundBody108(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, Metrics metrics, Duration duration, JoinPoint joinPoint) {
    target.addAutoGenDurationToPublishingMetrics(metrics, duration);
  }

  /**
   * In the save-as body, the null check on this result decides whether a source workbook is looked
   * up at all.
   */
  static final Integer getWorkbookId_aroundBody110(VizqlSessionWorkbookPublishingService ajc$this, IVizqlSession target, JoinPoint joinPoint) {
    return target.getWorkbookId();
  }

  static final IWorkbook getWorkbookFromVqlSession_aroundBody112(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IVizqlSession session, JoinPoint joinPoint) {
    return target.getWorkbookFromVqlSession(session);
  }

  static final String getRepositoryUrl_aroundBody114(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getRepositoryUrl();
  }

  static final Integer getThumbUserId_aroundBody116(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getThumbUserId();
  }

  static final EncryptedAttribute getEmbeddedAndAssetKey_aroundBody118(VizqlSessionWorkbookPublishingService ajc$this, IWorkbook target, JoinPoint joinPoint) {
    return target.getEmbeddedAndAssetKey();
  }

  /**
   * Calls the private eight-argument overload, which passes a null scope on to the instrumented
   * method.
   */
  static final PublishWorkbookParams.Builder calculatePublishWorkbookParams_aroundBody120(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, PublishSessionParams publishParams, IAuthenticatedUser authUser, IContainerParams containerParams, Integer thumbUserId, String languageCode, String localeCode, Metrics metrics, EncryptedAttribute embeddedAndAssetKey, JoinPoint joinPoint) {
    return target.calculatePublishWorkbookParams(publishParams, authUser, containerParams, thumbUserId, languageCode, localeCode, metrics, embeddedAndAssetKey);
  }

  static final PublishWorkbookParams.Builder withNoOverwrite_aroundBody122(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, boolean noOverwrite, JoinPoint joinPoint) {
    return target.withNoOverwrite(noOverwrite);
  }

  static final PublishWorkbookParams.Builder withParentWorkbookRepositoryUrl_aroundBody124(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, String parentWorkbookRepositoryUrl, JoinPoint joinPoint) {
    return target.withParentWorkbookRepositoryUrl(parentWorkbookRepositoryUrl);
  }

  static final PublishWorkbookParams build_aroundBody126(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, JoinPoint joinPoint) {
    return target.build();
  }

  static final WorkbookViewObject createViewObject_aroundBody128(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IAuthenticatedUser authUser, IWorkbook workbook, JoinPoint joinPoint) {
    return target.createViewObject(authUser, workbook);
  }

  static final IWorkbook callPublishService_aroundBody132(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IAuthenticatedUser authUser, PublishWorkbookParams publishParams, JoinPoint joinPoint) {
    return target.callPublishService(authUser, publishParams);
  }

  static final boolean workbookPermissionsShouldBeReplaced_aroundBody134(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, IAuthenticatedUser authUser, IWorkbook publishedWorkbook, IWorkbook sourceWorkbook, JoinPoint joinPoint) {
    return target.workbookPermissionsShouldBeReplaced(authUser, publishedWorkbook, sourceWorkbook);
  }

  /**
   * Replaces the destination's permissions from the source. It is reached only when
   * workbookPermissionsShouldBeReplaced returned true.
   */
  static final void replacePermissions_aroundBody136(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionService target, IAuthenticatedUser user, IWorkbook destWorkbook, IWorkbook sourceWorkbook, JoinPoint joinPoint) {
    target.replacePermissions(user, destWorkbook, sourceWorkbook);
  }

  static final IVizqlSession getVizqlSession_aroundBody142(VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams target, JoinPoint joinPoint) {
    return target.getVizqlSession();
  }

  static final VqlSessionId getSessionId_aroundBody144(VizqlSessionWorkbookPublishingService ajc$this, IVizqlSession target, JoinPoint joinPoint) {
    return target.getSessionId();
  }

  static final IVizqlSession getVizqlSession_aroundBody146(VizqlSessionWorkbookPublishingService ajc$this, PublishSessionParams target, JoinPoint joinPoint) {
    return target.getVizqlSession();
  }

  static final Integer getWorkbookId_aroundBody148(VizqlSessionWorkbookPublishingService ajc$this, IVizqlSession target, JoinPoint joinPoint) {
    return target.getWorkbookId();
  }

  /**
   * Gives the scheme-host-port string for withXmlbase.
   */
  static final String getXmlBase_aroundBody150(VizqlSessionWorkbookPublishingService ajc$this, VizqlSessionWorkbookPublishingService target, URL requestUrl, JoinPoint joinPoint) {
    return target.getXmlBase(requestUrl);
  }

  /**
   * Starts a builder tagged with the publishing client type and holding the request's Metrics.
   */
  static final PublishWorkbookParams.Builder create_aroundBody152(VizqlSessionWorkbookPublishingService ajc$this, Metrics metrics, PublishingClientType publishingClientType, JoinPoint joinPoint) {
    return PublishWorkbookParams.Builder.create(metrics, publishingClientType);
  }

  static final PublishWorkbookParams.Builder withWorkbookName_aroundBody154(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, String workbookName, JoinPoint joinPoint) {
    return target.withWorkbookName(workbookName);
  }

  static final PublishWorkbookParams.Builder withContainerParams_aroundBody156(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, IContainerParams containerParams, JoinPoint joinPoint) {
    return target.withContainerParams(containerParams);
  }

  static final PublishWorkbookParams.Builder withDisplayTabs_aroundBody158(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, boolean displayTabs, JoinPoint joinPoint) {
    return target.withDisplayTabs(displayTabs);
  }

  static final PublishWorkbookParams.Builder withSkipOAuthUsernameLookup_aroundBody160(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, boolean skipOAuthUsernameLookup, JoinPoint joinPoint) {
    return target.withSkipOAuthUsernameLookup(skipOAuthUsernameLookup);
  }

  static final PublishWorkbookParams.Builder withXmlbase_aroundBody162(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, String xmlbase, JoinPoint joinPoint) {
    return target.withXmlbase(xmlbase);
  }

  static final PublishWorkbookParams.Builder withHost_aroundBody164(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, String host, JoinPoint joinPoint) {
    return target.withHost(host);
  }

  /**
   * Keychain attributes come from the request and the workbook's encrypted key, which is null for
   * a save-as without a source.
   */
  static final PublishWorkbookParams.Builder setupKeychainAttributesInParams_aroundBody166(VizqlSessionWorkbookPublishingService ajc$this, PublishingNonEncryptedKeychainSetup target, PublishWorkbookParams.Builder paramsBuilder, PublishSessionParams publishSessionParams, EncryptedAttribute oauthEncryptedKeychains, JoinPoint joinPoint) {
    return target.setupKeychainAttributesInParams(paramsBuilder, publishSessionParams, oauthEncryptedKeychains);
  }

  static final String toString_aroundBody168(VizqlSessionWorkbookPublishingService ajc$this, VqlSessionId target, JoinPoint joinPoint) {
    return target.toString();
  }

  /**
   * A raw Optional, as the lookup's signature declares; the body casts it to
   * Optional<ExternalFilesLocator>.
   */
  static final Optional getExternalFilesAssociatedWithWorkbookSession_aroundBody170(VizqlSessionWorkbookPublishingService ajc$this, IReducedWorkbookService target, String baseSessionStatusKey, Integer memberSessionIndex, JoinPoint joinPoint) {
    return target.getExternalFilesAssociatedWithWorkbookSession(baseSessionStatusKey, memberSessionIndex);
  }

  /**
   * The body treats anything but Boolean.TRUE, null included, as false.
   */
  static final Boolean getBool_aroundBody172(VizqlSessionWorkbookPublishingService ajc$this, IAppConfig target, String key, JoinPoint joinPoint) {
    return target.getBool(key);
  }

  /**
   * Receives the native session pointer from the request, the user to impersonate and the two
   * flags.
   */
  static final List computeViewParams_aroundBody174(VizqlSessionWorkbookPublishingService ajc$this, WorkbookSessionRenderingService target, VQLSessionPtr vqlSession, Integer impersonateUserId, boolean isUserSpecific, boolean generateThumbnails, JoinPoint joinPoint) {
    return target.computeViewParams(vqlSession, impersonateUserId, isUserSpecific, generateThumbnails);
  }

  static final PublishWorkbookParams.Builder withViewParamsList_aroundBody176(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, List viewParamsList, JoinPoint joinPoint) {
    return target.withViewParamsList(viewParamsList);
  }

  static final void addTimer_aroundBody178(VizqlSessionWorkbookPublishingService ajc$this, Metrics target, String name, Duration duration, JoinPoint joinPoint) {
    target.addTimer(name, duration);
  }

  /**
   * Reached only when a scope exists, that is on the in-place save.
   */
  static final void addFileToDelete_aroundBody180(VizqlSessionWorkbookPublishingService ajc$this, TemporaryFileScope target, File file, JoinPoint joinPoint) {
    target.addFileToDelete(file);
  }

  static final PublishWorkbookParams.Builder withFileToDelete_aroundBody182(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, File fileToDelete, JoinPoint joinPoint) {
    return target.withFileToDelete(fileToDelete);
  }

  /**
   * getValue_aroundBody184 and 186 read the int value of Save_Archive and of Save_ForceArchive
   * respectively.
   */
  static final int getValue_aroundBody184(VizqlSessionWorkbookPublishingService ajc$this, FileSaveFlags target, JoinPoint joinPoint) {
    return target.getValue();
  }

  static final int getValue_aroundBody186(VizqlSessionWorkbookPublishingService ajc$this, FileSaveFlags target, JoinPoint joinPoint) {
    return target.getValue();
  }

  /**
   * Writes the workbook through the native session pointer, using the int value of one
   * FileSaveFlags constant.
   */
  static final void SaveWorkbookFile_aroundBody188(VizqlSessionWorkbookPublishingService ajc$this, VQLSessionPtr target, String path, int flags, JoinPoint joinPoint) {
    target.SaveWorkbookFile(path, flags);
  }

  static final PublishWorkbookParams.Builder withTwbPath_aroundBody190(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, String twbPath, JoinPoint joinPoint) {
    return target.withTwbPath(twbPath);
  }

  /**
   * A raw Set, matching the builder method's signature.
   */
  static final PublishWorkbookParams.Builder withTags_aroundBody192(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, Set tags, JoinPoint joinPoint) {
    return target.withTags(tags);
  }

  static final PublishWorkbookParams.Builder withLanguageCode_aroundBody194(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, String languageCode, JoinPoint joinPoint) {
    return target.withLanguageCode(languageCode);
  }

  static final PublishWorkbookParams.Builder withLocaleCode_aroundBody196(VizqlSessionWorkbookPublishingService ajc$this, PublishWorkbookParams.Builder target, String localeCode, JoinPoint joinPoint) {
    return target.withLocaleCode(localeCode);
  }

  private static void ajc$preClinit() {
    // One factory for the whole class, so every static part shares this source name and class.
    Factory factory = new Factory("VizqlSessionWorkbookPublishingService.java", VizqlSessionWorkbookPublishingService.class);
    // method-execution parts describe this class's own instrumented methods and entry points;
    // method-call parts describe the calls that the bodies route through closures. Each signature
    // names the declaring type, the parameter types and names, and the return type.
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishSession", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.service.publishing.PublishSessionParams", "publishParams", "", "com.elverel.model.vizql.service.publishing.PublishSessionResponse"), 102);
    // getSessionIdString is recorded on VizqlParams, the type that declares it, not on
    // PublishSessionParams.
    ajc$tjp_1 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getSessionIdString", "com.elverel.model.vizql.session.VizqlParams", "", "", "", "java.lang.String"), 106);
    ajc$tjp_2 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getVizqlSession", "com.elverel.model.vizql.session.VizqlParams", "", "", "", "com.elverel.model.vizql.session.IVizqlSession"), 110);
    // getAuthenticatedUser, like getSessionType and getWorkbookId later, is recorded on
    // IImmutableVizqlSession.
    ajc$tjp_3 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser", "com.elverel.model.vizql.session.IImmutableVizqlSession", "", "", "", "com.elverel.domain.user.IAuthenticatedUser"), 114);
    // The three getString parts, ajc$tjp_4, 6 and 9, have identical signatures and differ only in
    // the call site that uses them.
    ajc$tjp_4 = factory.makeSJP("method-call", factory.makeMethodSig("81", "getString", "com.elverel.model.vizql.util.MessageHelper", "com.elverel.model.vizql.util.Code:[Ljava.lang.Object;", "code:args", "", "java.lang.String"), 118);
    ajc$tjp_5 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getWorkbookFromVqlSession", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.session.IVizqlSession", "session", "", "com.elverel.domain.content.workbooks.IWorkbook"), 122);
    ajc$tjp_6 = factory.makeSJP("method-call", factory.makeMethodSig("81", "getString", "com.elverel.model.vizql.util.MessageHelper", "com.elverel.model.vizql.util.Code:[Ljava.lang.Object;", "code:args", "", "java.lang.String"), 126);
    // getId is recorded on IContentItem here and again in ajc$tjp_28.
    ajc$tjp_7 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.IContentItem", "", "", "", "int"), 130);
    ajc$tjp_8 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerForContent", "com.elverel.domain.content.projects.ILocationService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.ContentParams", "targetUser:containerContentParams", "", "com.elverel.domain.containerservice.IContainer"), 134);
    ajc$tjp_9 = factory.makeSJP("method-call", factory.makeMethodSig("81", "getString", "com.elverel.model.vizql.util.MessageHelper", "com.elverel.model.vizql.util.Code:[Ljava.lang.Object;", "code:args", "", "java.lang.String"), 138);
    ajc$tjp_10 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContainerType", "com.elverel.domain.containerservice.IContainer", "", "", "", "com.elverel.domain.containerservice.ContainerType"), 142);
    ajc$tjp_11 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getLuid", "com.elverel.domain.containerservice.IContainer", "", "", "", "java.util.UUID"), 146);
    ajc$tjp_12 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.containerservice.IContainer", "", "", "", "int"), 150);
    ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("9", "getRequestLanguage", "com.elverel.model.vizql.util.State", "", "", "", "com.elverel.core.localization.LanguageCode"), 154);
    ajc$tjp_14 = factory.makeSJP("method-call", factory.makeMethodSig("9", "getRequestLocale", "com.elverel.model.vizql.util.State", "", "", "", "com.elverel.core.localization.LocaleCode"), 158);
    ajc$tjp_15 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getCode", "com.elverel.core.localization.LanguageCode", "", "", "", "java.lang.String"), 162);
    ajc$tjp_16 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getCode", "com.elverel.core.localization.LocaleCode", "", "", "", "java.lang.String"), 166);
    ajc$tjp_17 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSessionType", "com.elverel.model.vizql.session.IImmutableVizqlSession", "", "", "", "com.elverel.model.vizql.session.VizqlSessionType"), 170);
    // This class's private helpers appear as method-call parts too, so their calls are monitored
    // like calls to collaborators.
    ajc$tjp_18 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyIsAuthoringOrNlpSession", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.session.VizqlSessionType", "sessionType", "", "void"), 174);
    ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifySessionWorkbookName", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.session.IVizqlSession:java.lang.String", "session:workbookName", "", "void"), 178);
    ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getUser", "com.elverel.domain.user.IAuthenticatedUser", "", "", "", "com.elverel.domain.user.IUser"), 182);
    ajc$tjp_21 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyUserIsOwner", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.user.IUser", "workbook:user", "", "void"), 186);
    ajc$tjp_22 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getSessionIdString", "com.elverel.model.vizql.session.VizqlParams", "", "", "", "java.lang.String"), 190);
    ajc$tjp_23 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updatePhoneLayoutsInAutoGenMode", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "java.lang.String", "sessionId", "", "void"), 194);
    ajc$tjp_24 = factory.makeSJP("method-call", factory.makeMethodSig("2", "addAutoGenDurationToPublishingMetrics", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.content.publishing.Metrics:java.time.Duration", "metrics:duration", "", "void"), 198);
    ajc$tjp_25 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getThumbUserId", "com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "java.lang.Integer"), 202);
    ajc$tjp_26 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getEmbeddedAndAssetKey", "com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "com.elverel.domain.user.auth.EncryptedAttribute"), 206);
    ajc$tjp_27 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withNoOverwrite", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "boolean", "noOverwrite", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 210);
    ajc$tjp_28 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getId", "com.elverel.domain.content.IContentItem", "", "", "", "int"), 214);
    ajc$tjp_29 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAutoRefreshExtractTasksCountForWorkbook", "com.elverel.domain.content.workbooks.IWorkbookService", "com.elverel.domain.user.IAuthenticatedUser:int", "authUser:workbookId", "", "int"), 218);
    ajc$tjp_30 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withAutoRefresh", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "boolean", "autoRefresh", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 222);
    ajc$tjp_31 = factory.makeSJP("method-call", factory.makeMethodSig("1", "build", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "", "", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 226);
    ajc$tjp_32 = factory.makeSJP("method-call", factory.makeMethodSig("2", "callPublishService", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.workbook.PublishWorkbookParams", "authUser:publishParams", "", "com.elverel.domain.content.workbooks.IWorkbook"), 230);
    ajc$tjp_33 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getUpdatedAt", "com.elverel.domain.content.IContentItem", "", "", "", "java.util.Date"), 234);
    ajc$tjp_34 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getContentVersion", "com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "java.lang.Integer"), 238);
    ajc$tjp_35 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getTwbPath", "com.elverel.domain.publishing.workbook.PublishWorkbookParams", "", "", "", "java.lang.String"), 242);
    ajc$tjp_36 = factory.makeSJP("method-call", factory.makeMethodSig("1", "HandleWorkbookSaved", "com.elverel.nativeapi.dll.VQLSessionPtr", "java.lang.String:java.lang.String:long", "twbPath:repositoryUrl:contentVersion", "", "void"), 246);
    ajc$tjp_37 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createViewObject", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.IWorkbook", "authUser:workbook", "", "com.elverel.model.vizql.service.publishing.WorkbookViewObject"), 250);
    // Two close parts: ajc$tjp_38 for the failure path and ajc$tjp_39 for the success path.
    ajc$tjp_38 = factory.makeSJP("method-call", factory.makeMethodSig("21", "close", "com.elverel.utils.file.TemporaryFileScope", "", "", "", "void"), 254);
    ajc$tjp_39 = factory.makeSJP("method-call", factory.makeMethodSig("21", "close", "com.elverel.utils.file.TemporaryFileScope", "", "", "", "void"), 258);
    // The in-place body's wrapper builds its execution join point from this part.
    ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("0", "publishSessionInternal", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.service.publishing.PublishSessionParams", "publishParams", "", "com.elverel.model.vizql.service.publishing.PublishSessionResponse"), 262);
    ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishSessionAsNewWorkbook", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.service.publishing.PublishSessionParams", "publishParams", "", "com.elverel.model.vizql.service.publishing.PublishSessionResponse"), 266);
    ajc$tjp_42 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getSessionIdString", "com.elverel.model.vizql.session.VizqlParams", "", "", "", "java.lang.String"), 270);
    ajc$tjp_43 = factory.makeSJP("method-call", factory.makeMethodSig("81", "getString", "com.elverel.model.vizql.util.MessageHelper", "com.elverel.model.vizql.util.Code:[Ljava.lang.Object;", "code:args", "", "java.lang.String"), 274);
    ajc$tjp_44 = factory.makeSJP("method-call", factory.makeMethodSig("9", "getRequestLanguage", "com.elverel.model.vizql.util.State", "", "", "", "com.elverel.core.localization.LanguageCode"), 278);
    ajc$tjp_45 = factory.makeSJP("method-call", factory.makeMethodSig("9", "getRequestLocale", "com.elverel.model.vizql.util.State", "", "", "", "com.elverel.core.localization.LocaleCode"), 282);
    ajc$tjp_46 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getCode", "com.elverel.core.localization.LanguageCode", "", "", "", "java.lang.String"), 286);
    ajc$tjp_47 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getCode", "com.elverel.core.localization.LocaleCode", "", "", "", "java.lang.String"), 290);
    ajc$tjp_48 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getVizqlSession", "com.elverel.model.vizql.session.VizqlParams", "", "", "", "com.elverel.model.vizql.session.IVizqlSession"), 294);
    ajc$tjp_49 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getAuthenticatedUser", "com.elverel.model.vizql.session.IImmutableVizqlSession", "", "", "", "com.elverel.domain.user.IAuthenticatedUser"), 298);
    ajc$tjp_50 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSessionType", "com.elverel.model.vizql.session.IImmutableVizqlSession", "", "", "", "com.elverel.model.vizql.session.VizqlSessionType"), 302);
    ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("2", "verifyIsAuthoringOrNlpSession", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.session.VizqlSessionType", "sessionType", "", "void"), 306);
    ajc$tjp_52 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getSessionIdString", "com.elverel.model.vizql.session.VizqlParams", "", "", "", "java.lang.String"), 310);
    ajc$tjp_53 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updatePhoneLayoutsInAutoGenMode", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "java.lang.String", "sessionId", "", "void"), 314);
    ajc$tjp_54 = factory.makeSJP("method-call", factory.makeMethodSig("2", "addAutoGenDurationToPublishingMetrics", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.content.publishing.Metrics:java.time.Duration", "metrics:duration", "", "void"), 318);
    ajc$tjp_55 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getWorkbookId", "com.elverel.model.vizql.session.IImmutableVizqlSession", "", "", "", "java.lang.Integer"), 322);
    ajc$tjp_56 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getWorkbookFromVqlSession", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.session.IVizqlSession", "session", "", "com.elverel.domain.content.workbooks.IWorkbook"), 326);
    ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getRepositoryUrl", "com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "java.lang.String"), 330);
    ajc$tjp_58 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getThumbUserId", "com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "java.lang.Integer"), 334);
    ajc$tjp_59 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getEmbeddedAndAssetKey", "com.elverel.domain.content.workbooks.IWorkbook", "", "", "", "com.elverel.domain.user.auth.EncryptedAttribute"), 338);
    // The call part of the eight-argument overload. The nine-argument method has only the
    // execution part ajc$tjp_98, because the in-place body calls it directly.
    ajc$tjp_60 = factory.makeSJP("method-call", factory.makeMethodSig("2", "calculatePublishWorkbookParams", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.service.publishing.PublishSessionParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:java.lang.Integer:java.lang.String:java.lang.String:com.elverel.domain.content.publishing.Metrics:com.elverel.domain.user.auth.EncryptedAttribute", "publishParams:authUser:containerParams:thumbUserId:languageCode:localeCode:metrics:embeddedAndAssetKey", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 342);
    ajc$tjp_61 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withNoOverwrite", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "boolean", "noOverwrite", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 346);
    ajc$tjp_62 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withParentWorkbookRepositoryUrl", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.lang.String", "parentWorkbookRepositoryUrl", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 350);
    ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("1", "build", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "", "", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams"), 354);
    ajc$tjp_64 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createViewObject", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.IWorkbook", "authUser:workbook", "", "com.elverel.model.vizql.service.publishing.WorkbookViewObject"), 358);
    ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("0", "publishSessionAsNewWorkbookInternal", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.service.publishing.PublishSessionParams", "publishParams", "", "com.elverel.model.vizql.service.publishing.PublishSessionResponse"), 362);
    ajc$tjp_66 = factory.makeSJP("method-call", factory.makeMethodSig("2", "callPublishService", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.publishing.workbook.PublishWorkbookParams", "authUser:publishParams", "", "com.elverel.domain.content.workbooks.IWorkbook"), 366);
    ajc$tjp_67 = factory.makeSJP("method-call", factory.makeMethodSig("2", "workbookPermissionsShouldBeReplaced", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.content.workbooks.IWorkbook", "authUser:publishedWorkbook:sourceWorkbook", "", "boolean"), 370);
    ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("1", "replacePermissions", "com.elverel.model.vizql.service.session.VizqlSessionService", "com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.content.workbooks.IWorkbook", "user:destWorkbook:sourceWorkbook", "", "void"), 374);
    // The execution part of the transactional method. The transaction advice receives this part
    // itself rather than a join point.
    ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("0", "publishWorkbookCopyMetadataFromOtherWorkbook", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.domain.publishing.workbook.PublishWorkbookParams:com.elverel.domain.content.workbooks.IWorkbook:com.elverel.domain.user.IAuthenticatedUser", "publishParams:sourceWorkbook:authUser", "", "com.elverel.domain.content.workbooks.IWorkbook"), 378);
    ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getVizqlSession", "com.elverel.model.vizql.session.VizqlParams", "", "", "", "com.elverel.model.vizql.session.IVizqlSession"), 386);
    ajc$tjp_71 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getSessionId", "com.elverel.model.vizql.session.IImmutableVizqlSession", "", "", "", "com.elverel.nativeapi.session.VqlSessionId"), 390);
    ajc$tjp_72 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getVizqlSession", "com.elverel.model.vizql.session.VizqlParams", "", "", "", "com.elverel.model.vizql.session.IVizqlSession"), 394);
    ajc$tjp_73 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getWorkbookId", "com.elverel.model.vizql.session.IImmutableVizqlSession", "", "", "", "java.lang.Integer"), 398);
    ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("2", "getXmlBase", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "java.net.URL", "requestUrl", "", "java.lang.String"), 402);
    ajc$tjp_75 = factory.makeSJP("method-call", factory.makeMethodSig("19", "create", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "com.elverel.domain.content.publishing.Metrics:com.elverel.domain.content.publishing.PublishingClientType", "metrics:publishingClientType", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 406);
    ajc$tjp_76 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withWorkbookName", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.lang.String", "workbookName", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 410);
    ajc$tjp_77 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withContainerParams", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "com.elverel.domain.content.projects.IContainerParams", "containerParams", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 414);
    ajc$tjp_78 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withDisplayTabs", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "boolean", "displayTabs", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 418);
    ajc$tjp_79 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withSkipOAuthUsernameLookup", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "boolean", "skipOAuthUsernameLookup", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 422);
    ajc$tjp_80 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withXmlbase", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.lang.String", "xmlbase", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 426);
    ajc$tjp_81 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withHost", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.lang.String", "host", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 430);
    ajc$tjp_82 = factory.makeSJP("method-call", factory.makeMethodSig("4", "setupKeychainAttributesInParams", "com.elverel.model.vizql.service.publishing.PublishingNonEncryptedKeychainSetup", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder:com.elverel.model.vizql.service.publishing.PublishSessionParams:com.elverel.domain.user.auth.EncryptedAttribute", "paramsBuilder:publishSessionParams:oauthEncryptedKeychains", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 434);
    ajc$tjp_83 = factory.makeSJP("method-call", factory.makeMethodSig("1", "toString", "com.elverel.nativeapi.session.VqlSessionId", "", "", "", "java.lang.String"), 438);
    ajc$tjp_84 = factory.makeSJP("method-call", factory.makeMethodSig("401", "getExternalFilesAssociatedWithWorkbookSession", "com.elverel.domain.content.reducedresource.IReducedWorkbookService", "java.lang.String:java.lang.Integer", "baseSessionStatusKey:memberSessionIndex", "", "java.util.Optional"), 442);
    ajc$tjp_85 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getBool", "com.vallalor.core.config.IAppConfig", "java.lang.String", "key", "", "java.lang.Boolean"), 446);
    ajc$tjp_86 = factory.makeSJP("method-call", factory.makeMethodSig("1", "computeViewParams", "com.elverel.model.workgroup.service.WorkbookSessionRenderingService", "com.elverel.nativeapi.dll.VQLSessionPtr:java.lang.Integer:boolean:boolean", "vqlSession:impersonateUserId:isUserSpecific:generateThumbnails", "", "java.util.List"), 450);
    ajc$tjp_87 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withViewParamsList", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.util.List", "viewParamsList", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 454);
    ajc$tjp_88 = factory.makeSJP("method-call", factory.makeMethodSig("1", "addTimer", "com.elverel.domain.content.publishing.Metrics", "java.lang.String:java.time.Duration", "name:duration", "", "void"), 458);
    ajc$tjp_89 = factory.makeSJP("method-call", factory.makeMethodSig("21", "addFileToDelete", "com.elverel.utils.file.TemporaryFileScope", "java.io.File", "file", "", "void"), 462);
    ajc$tjp_90 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withFileToDelete", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.io.File", "fileToDelete", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 466);
    ajc$tjp_91 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getValue", "com.elverel.nativeapi.util.FileSaveFlags", "", "", "", "int"), 470);
    ajc$tjp_92 = factory.makeSJP("method-call", factory.makeMethodSig("1", "getValue", "com.elverel.nativeapi.util.FileSaveFlags", "", "", "", "int"), 474);
    ajc$tjp_93 = factory.makeSJP("method-call", factory.makeMethodSig("1", "SaveWorkbookFile", "com.elverel.nativeapi.dll.VQLSessionPtr", "java.lang.String:int", "path:flags", "", "void"), 478);
    ajc$tjp_94 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withTwbPath", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.lang.String", "twbPath", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 482);
    ajc$tjp_95 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withTags", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.util.Set", "tags", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 486);
    ajc$tjp_96 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withLanguageCode", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.lang.String", "languageCode", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 490);
    ajc$tjp_97 = factory.makeSJP("method-call", factory.makeMethodSig("1", "withLocaleCode", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder", "java.lang.String", "localeCode", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 494);
    // The last part. Adding a call site means adding a field, a part here and the matching index
    // in the body's makeJP.
    ajc$tjp_98 = factory.makeSJP("method-execution", factory.makeMethodSig("0", "calculatePublishWorkbookParams", "com.elverel.model.vizql.service.publishing.VizqlSessionWorkbookPublishingService", "com.elverel.model.vizql.service.publishing.PublishSessionParams:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.content.projects.IContainerParams:java.lang.Integer:java.lang.String:java.lang.String:com.elverel.domain.content.publishing.Metrics:com.elverel.domain.user.auth.EncryptedAttribute:com.elverel.utils.file.TemporaryFileScope", "publishParams:authUser:containerParams:thumbUserId:languageCode:localeCode:metrics:embeddedAndAssetKey:temporaryFileScope", "", "com.elverel.domain.publishing.workbook.PublishWorkbookParams$Builder"), 498);
  }
}

package com.elverel.domain.publishing.datasource;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.publishing.datasource.keychain.PublishDatasourceKeychainHandler;
import com.elverel.domain.publishing.datasource.operation.IPublishDataSourceAction;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The publish-datasource action. Its validation sequence sends each sub-call through
 * PublishingMonitoringAspect and ends with keychain processing.
 */
@Service
public class PublishDataSourceAction implements IPublishDataSourceAction {

    /**
     * The logger is an instance field and protected, so subclasses can replace it per instance.
     */
    protected Logger m_logger = LoggerFactory.getLogger(PublishDataSourceAction.class);

    private final PublishingHelperService m_publishingHelperService;
    private final PublishingExceptionFactory m_publishingExceptionFactory;
    private final PublishDatasourceKeychainHandler m_keychainHandler;

    /**
     * This flag decides whether the null-project check in validateImpl_aroundBody66 throws.
     */
    private static final boolean $assertionsOff;

    // Static join point descriptors for the instrumented calls of this part
    private static JoinPoint.StaticPart ajc$tjp_13;
    /**
     * Each descriptor from tjp_13 to tjp_32 backs exactly one step below, in ascending order.
     */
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

    /**
     * Body of the validation sequence. Every sub-call is routed through the
     * monitoring aspect with its own closure and join point.
     */
    static final void validateImpl_aroundBody66(PublishDataSourceAction ajc$this, IMetric metric,
            PublishDataSourceContext context, JoinPoint point) {
        try {
            // The target is ajc$this and the context is the single argument, so the monitored call
            // is made on this action with the context.
            JoinPoint point1 = Factory.makeJP(ajc$tjp_13, ajc$this, ajc$this, context);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure27(new Object[] { ajc$this, ajc$this, context, point1 })
                            .linkClosureAndJoinPoint(4112));

            // A three-argument makeJP has no args, so the target of this monitored call is the
            // context itself, not this action.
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
            LanguageCode language = (LanguageCode) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure33(new Object[] { ajc$this, context, point4 })
                                    .linkClosureAndJoinPoint(4112));

            // An active transaction only logs a warning. Validation then carries on exactly as
            // without one.
            if ( TransactionSynchronizationManager.isActualTransactionActive() ) {
                ajc$this.m_logger.warn("This method should NOT be called from within a transaction, but a transaction is active.");
            }

            JoinPoint point5 = Factory.makeJP(ajc$tjp_17, ajc$this, context);
            LanguageCode requestLanguage = (LanguageCode) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure35(new Object[] { ajc$this, context, point5 })
                                    .linkClosureAndJoinPoint(4112));

            // The request language must be fetched before this step, which takes it together with
            // the datasource params.
            JoinPoint point6 = Factory.makeJP(ajc$tjp_18, ajc$this, ajc$this, datasourceParams, requestLanguage);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure37(new Object[] { ajc$this, ajc$this, datasourceParams, requestLanguage, point6 })
                            .linkClosureAndJoinPoint(4112));

            PublishingHelperService helperService = ajc$this.m_publishingHelperService;
            // Each use of m_publishingHelperService is copied to its own local first. The same
            // reference is then both the join point target and the closure's second element.
            JoinPoint point7 = Factory.makeJP(ajc$tjp_19, ajc$this, helperService, user, language);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure39(new Object[] { ajc$this, helperService, user, language, point7 })
                            .linkClosureAndJoinPoint(4112));

            PublishingHelperService projectHelperService = ajc$this.m_publishingHelperService;
            JoinPoint point8 = Factory.makeJP(ajc$tjp_20, ajc$this, user);
            // The aspect returns Object, so the site id is unboxed with Conversions.intValue and
            // then reboxed into an Integer.
            Integer siteId = Conversions.intValue(PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure41(new Object[] { ajc$this, user, point8 })
                                    .linkClosureAndJoinPoint(4112)));

            JoinPoint point9 = Factory.makeJP(ajc$tjp_21, ajc$this, datasourceParams);
            // The owner id is cast rather than unboxed, so a null result stays null here, unlike
            // the site id.
            Integer ownerId = (Integer) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure43(new Object[] { ajc$this, datasourceParams, point9 })
                                    .linkClosureAndJoinPoint(4112));

            // The third argument to this project lookup is always null. The same null must sit at
            // the matching place in the closure array below.
            JoinPoint point10 = Factory.makeJP(ajc$tjp_22, ajc$this, projectHelperService,
                    new Object[] { siteId, ownerId, null, language });
            IProject project = (IProject) PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure45(new Object[] { ajc$this, projectHelperService, siteId, ownerId, null, language, point10 })
                                    .linkClosureAndJoinPoint(4112));
            // This check runs only while $assertionsOff is false. With it true, a null project
            // goes on into the next two steps unchecked.
            if (!$assertionsOff && project == null) {
                throw new AssertionError("No project was provided");
            }

            JoinPoint point11 = Factory.makeJP(ajc$tjp_23, ajc$this, context, project);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure47(new Object[] { ajc$this, context, project, point11 })
                            .linkClosureAndJoinPoint(4112));

            PublishingHelperService permissionHelperService = ajc$this.m_publishingHelperService;
            JoinPoint point12 = Factory.makeJP(ajc$tjp_24, ajc$this, project);
            // The project id is read only after the project is resolved, and it is boxed again
            // with Conversions.intObject for the permission step.
            int projectId = Conversions.intValue(PublishingMonitoringAspect.aspectOf()
                    .instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure49(new Object[] { ajc$this, project, point12 })
                                    .linkClosureAndJoinPoint(4112)));

            JoinPoint point13 = Factory.makeJP(ajc$tjp_25, ajc$this, permissionHelperService,
                    new Object[] { Conversions.intObject(projectId), user, language });
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure51(new Object[] { ajc$this, permissionHelperService, Conversions.intObject(projectId), user, language, point13 })
                            .linkClosureAndJoinPoint(4112));

            JoinPoint point14 = Factory.makeJP(ajc$tjp_26, ajc$this, ajc$this,
                    new Object[] { datasourceParams, user, language, project });
            // The result is a raw Optional. It is passed unopened to the next step, and empty and
            // present values are not told apart here.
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

            // The request language, the first language and the context language are fetched by
            // separate calls at different points. Reordering them changes which monitored call
            // runs first.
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
            // This call passes 4096 where every other step passes 4112. Keep it paired with the
            // null target above.
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure63(new Object[] { ajc$this, metrics, existingDataSourceDoc, contextLanguage, exceptionFactory, point19 })
                            .linkClosureAndJoinPoint(4096));

            // This is the last aspect-routed call. The keychain processing after it runs outside
            // the monitoring aspect.
            JoinPoint point20 = Factory.makeJP(ajc$tjp_32, ajc$this, ajc$this, metric, context);
            PublishingMonitoringAspect.aspectOf().instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure65(new Object[] { ajc$this, ajc$this, metric, context, point20 })
                            .linkClosureAndJoinPoint(4112));

            // Process notification of keychain settings.
            ajc$this.m_keychainHandler.processKeychain(metric, context);
        } catch (Throwable undeclared$) {
            // Any Throwable from any step, checked or not, leaves through rethrow$, although the
            // method declares no exceptions. A throw at any step skips every later step, including
            // processKeychain.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This helper wraps any Throwable in rethrow$. The sibling helpers below call straight through
     * without a catch.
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
     * Exceptions from processEmbeddedExtract pass up directly, and the cleanup helper is passed on
     * unchanged.
     */
    static final void processEmbeddedExtract_aroundBody70(PublishDataSourceAction action,
            PublishDataSourceAction target, IMetric metric, PublishDataSourceContext context,
            ICleanupOnFailureHelper cleanupHelper, JoinPoint point) {
        target.processEmbeddedExtract(metric, context, cleanupHelper);
    }

    /**
     * The input comes back as a plain Object, and the caller casts it.
     */
    static final Object getInput_aroundBody72(PublishDataSourceAction action, PublishDataSourceContext context,
            JoinPoint point) {
        return context.getInput();
    }

    static final String getDatasourceName_aroundBody74(PublishDataSourceAction action, PublishDatasourceParams datasourceParams,
            JoinPoint point) {
        return datasourceParams.getDatasourceName();
    }

    static final void cleanup_aroundBody76(PublishDataSourceAction action, PublishDataSourceAction target,
            PublishDataSourceContext context, JoinPoint point) {
        target.cleanup(context);
    }
}

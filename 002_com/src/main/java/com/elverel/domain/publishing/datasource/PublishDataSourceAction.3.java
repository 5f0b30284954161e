package com.elverel.domain.publishing.datasource;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.monitoring.aspect.PublishingMonitoringAspect;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.publishing.datasource.operation.IPublishDataSourceAction;
import com.elverel.domain.publishing.extracts.validation.ConcurrentExtractTaskChecker;
import com.elverel.domain.publishing.service.operation_builder.metric.PublishingExceptionErrorCodeExtractor;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Publishes datasources. Calls made inside monitored methods are run through
 * {@link PublishingMonitoringAspect} by way of AspectJ closures; the static
 * {@code *_aroundBody*} methods hold the bodies of those calls.
 */
@Service
public class PublishDataSourceAction implements IPublishDataSourceAction {
    /**
     * Instance field rather than static, so the static body methods reach it through their
     * ajc$this argument.
     */
    protected Logger m_logger = LoggerFactory.getLogger(PublishDataSourceAction.class);
    /**
     * Each static part identifies one monitored call site and is paired with a fresh JoinPoint by
     * Factory.makeJP before the call is routed through the aspect.
     */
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

    /**
     * Body of a single monitored call. Every call site has its own body method, which is why
     * near-identical ones such as the getLanguageCode and getInput bodies appear more than once.
     */
    static final String getDatasourceName_aroundBody4(PublishDataSourceAction ajc$this, PublishDatasourceParams params,
            JoinPoint joinPoint) {
        return params.getDatasourceName();
    }

    static final int publishDatasource_aroundBody6(PublishDataSourceAction ajc$this,
            PublishDatasourceParams datasourceParams, IAuthenticatedUser user, IMetric metric, JoinPoint joinPoint) {
        // Every throw from this body, including the IllegalArgumentException for null input,
        // leaves through rethrow$.
        try {
            // Null params or a null user skip publishing and reach the IllegalArgumentException
            // below.
            if (datasourceParams != null && user != null) {
                JoinPoint checkPoint = Factory.makeJP(ajc$tjp_0, ajc$this, datasourceParams);
                PublishingMonitoringAspect checkAspect = PublishingMonitoringAspect.aspectOf();
                // The array follows the parameter order of the matching body method: instance,
                // call arguments, then the join point last.
                Object[] checkArgs = new Object[] { ajc$this, datasourceParams, checkPoint };
                // 4112 is the flag set AspectJ passes when linking a closure to its join point
                if ((String) checkAspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishDataSourceAction$AjcClosure1(checkArgs).linkClosureAndJoinPoint(4112)) != null) {
                    JoinPoint languagePoint = Factory.makeJP(ajc$tjp_1, ajc$this, datasourceParams);
                    PublishingMonitoringAspect languageAspect = PublishingMonitoringAspect.aspectOf();
                    Object[] languageArgs = new Object[] { ajc$this, datasourceParams, languagePoint };
                    // The language code is built once here and carried in the context, so the
                    // later steps reuse it rather than reading it again.
                    LanguageCode language = new LanguageCode((String) languageAspect.instrumentSubCallsWithinAnnotatedMethod(
                            new PublishDataSourceAction$AjcClosure3(languageArgs).linkClosureAndJoinPoint(4112)));
                    // The body is static, so the logger is read from the instance passed in.
                    Logger logger = ajc$this.m_logger;
                    JoinPoint namePoint = Factory.makeJP(ajc$tjp_2, ajc$this, datasourceParams);
                    PublishingMonitoringAspect nameAspect = PublishingMonitoringAspect.aspectOf();
                    Object[] nameArgs = new Object[] { ajc$this, datasourceParams, namePoint };
                    // The name is fetched through its own monitored call only for this log line.
                    logger.info("Publishing datasource: {}",
                            (String) nameAspect.instrumentSubCallsWithinAnnotatedMethod(
                                    new PublishDataSourceAction$AjcClosure5(nameArgs).linkClosureAndJoinPoint(4112)));
                    // The context bundles params, user and language for validation and execution.
                    // The error path later casts its input back to PublishDatasourceParams.
                    PublishDataSourceContext context = new PublishDataSourceContext(datasourceParams, user, language);
                    // The returned int is the id of the datasource produced by execute.
                    return ajc$this.publishDatasourceMonitorErrorCode(metric, context);
                }
            }
            throw new IllegalArgumentException("One of the required inputs was null");
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Catches Throwable so checked exceptions from validate leave through rethrow$ inside a method
     * with no throws clause.
     */
    static final void validate_aroundBody8(PublishDataSourceAction ajc$this, PublishDataSourceAction target,
            IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        try {
            target.validate(metric, context);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final IDatasource execute_aroundBody10(PublishDataSourceAction ajc$this, PublishDataSourceAction target,
            IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        try {
            return target.execute(metric, context);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final int getId_aroundBody12(PublishDataSourceAction ajc$this, IDatasource datasource, JoinPoint joinPoint) {
        return datasource.getId();
    }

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

    static final void setErrorCode_aroundBody20(PublishDataSourceAction ajc$this, Metrics metrics, String errorCode,
            JoinPoint joinPoint) {
        metrics.setErrorCode(errorCode);
    }

    static final IMetric annotate_aroundBody22(PublishDataSourceAction ajc$this, IMetric metric, String key,
            Object value, JoinPoint joinPoint) {
        return metric.annotate(key, value);
    }

    /**
     * Validate runs before execute. If validate throws, execute is never reached and the exception
     * goes through the error-code handling below.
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
            // The aspect returns Object, so the datasource id is unboxed to int here.
            return Conversions.intValue(idAspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure13(idArgs).linkClosureAndJoinPoint(4112)));
        } catch (Exception exception) {
            PublishingExceptionErrorCodeExtractor errorCodeExtractor = new PublishingExceptionErrorCodeExtractor();
            JoinPoint extractPoint = Factory.makeJP(ajc$tjp_7, ajc$this, errorCodeExtractor, exception);
            PublishingMonitoringAspect extractAspect = PublishingMonitoringAspect.aspectOf();
            Object[] extractArgs = new Object[] { ajc$this, errorCodeExtractor, exception, extractPoint };
            // An empty Optional means no code could be derived. Nothing is recorded, but the
            // exception is still rethrown.
            Optional errorCode = (Optional) extractAspect.instrumentSubCallsWithinAnnotatedMethod(
                    new PublishDataSourceAction$AjcClosure15(extractArgs).linkClosureAndJoinPoint(4112));
            if (errorCode.isPresent()) {
                JoinPoint inputPoint = Factory.makeJP(ajc$tjp_8, ajc$this, context);
                PublishingMonitoringAspect inputAspect = PublishingMonitoringAspect.aspectOf();
                Object[] inputArgs = new Object[] { ajc$this, context, inputPoint };
                // The cast depends on the context having been built with PublishDatasourceParams
                // as its input, as publishDatasource does.
                PublishDatasourceParams datasourceParams = (PublishDatasourceParams) inputAspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishDataSourceAction$AjcClosure17(inputArgs).linkClosureAndJoinPoint(4112));
                JoinPoint metricsPoint = Factory.makeJP(ajc$tjp_9, ajc$this, datasourceParams);
                PublishingMonitoringAspect metricsAspect = PublishingMonitoringAspect.aspectOf();
                Object[] metricsArgs = new Object[] { ajc$this, datasourceParams, metricsPoint };
                Metrics publishingMetrics = (Metrics) metricsAspect.instrumentSubCallsWithinAnnotatedMethod(
                        new PublishDataSourceAction$AjcClosure19(metricsArgs).linkClosureAndJoinPoint(4112));
                // The extracted code is assumed to be a String for the publishing Metrics. The
                // same value is passed uncast to the IMetric annotation below.
                String errorCodeText = (String) errorCode.get();
                // The code is written to the request's own Metrics first, then added to the
                // monitoring metric under the key error_code. Both happen before the rethrow.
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
            // The original exception is always rethrown, whether or not an error code was found.
            throw rethrow$(exception);
        }
    }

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

    static final int getSiteId_aroundBody40(PublishDataSourceAction ajc$this, IAuthenticatedUser user,
            JoinPoint joinPoint) {
        return user.getSiteId();
    }

    static final Integer getProjectId_aroundBody42(PublishDataSourceAction ajc$this, PublishDatasourceParams params,
            JoinPoint joinPoint) {
        return params.getProjectId();
    }

    /**
     * siteId and projectId are passed boxed. projectId comes from the params as an Integer and may
     * be absent, and projectName is passed alongside it.
     */
    static final IProject getProject_aroundBody44(PublishDataSourceAction ajc$this, PublishingHelperService service,
            Integer siteId, Integer projectId, String projectName, LanguageCode language, JoinPoint joinPoint) {
        return service.getProject(siteId, projectId, projectName, language);
    }

    /**
     * setProject returns a context. A caller that keeps the returned value should use it from then
     * on.
     */
    static final PublishDataSourceContext setProject_aroundBody46(PublishDataSourceAction ajc$this,
            PublishDataSourceContext context, IProject project, JoinPoint joinPoint) {
        return context.setProject(project);
    }

    static final int getId_aroundBody48(PublishDataSourceAction ajc$this, IProject project, JoinPoint joinPoint) {
        return project.getId();
    }

    /**
     * Permissions are checked against the id of the resolved project, not the id supplied in the
     * params.
     */
    static final void verifyProjectPublishPermissions_aroundBody50(PublishDataSourceAction ajc$this,
            PublishingHelperService service, int projectId, IAuthenticatedUser user, LanguageCode language,
            JoinPoint joinPoint) {
        service.verifyProjectPublishPermissions(projectId, user, language);
    }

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

    /**
     * The existing datasource is read back from the context, so it must be set through
     * setExistingDataSource before the extract-job check uses it.
     */
    static final Optional getExistingDataSource_aroundBody58(PublishDataSourceAction ajc$this,
            PublishDataSourceContext context, JoinPoint joinPoint) {
        return context.getExistingDataSource();
    }

    static final Object getLanguageCode_aroundBody60(PublishDataSourceAction ajc$this, PublishDataSourceContext context,
            JoinPoint joinPoint) {
        return context.getLanguageCode();
    }

    /**
     * Receives the existing datasource as an Optional, so an empty value must be acceptable to the
     * checker.
     */
    static final void verifyNoActiveExtractCreationJob_aroundBody62(PublishDataSourceAction ajc$this, Metrics metrics,
            Optional existingDataSource, LanguageCode language, PublishingExceptionFactory exceptionFactory,
            JoinPoint joinPoint) {
        ConcurrentExtractTaskChecker.verifyNoActiveExtractCreationJob(metrics, existingDataSource, language,
                exceptionFactory);
    }

    /**
     * Catches Throwable for the same reason as the validate and execute bodies: checked exceptions
     * leave through rethrow$.
     */
    static final void processAndVerifyDataSource_aroundBody64(PublishDataSourceAction ajc$this,
            PublishDataSourceAction target, IMetric metric, PublishDataSourceContext context, JoinPoint joinPoint) {
        try {
            target.processAndVerifyDataSource(metric, context);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}

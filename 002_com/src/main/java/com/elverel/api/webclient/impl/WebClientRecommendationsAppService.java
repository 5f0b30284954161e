/*
 * Serves the web client's recommendation calls. Each public remoted method builds an AspectJ join
 * point and a closure holding its arguments, then lets the instrumentation aspect run around it,
 * and the closure calls the matching static body method. Most bodies build a protobuf actor from
 * the caller, call remote recommendation services through proxy clients created once at
 * construction, and turn the responses into view models, converting failures into
 * Return404Exception. The view-list bodies join remote results with local views, workbooks,
 * owners, usage stats and favorites. Join-point static parts are set up once at class
 * initialisation, and each method's Instrumented annotation is cached on first use.
 */
package com.elverel.api.webclient.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.Timestamp;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.conversion.ConversionUtils;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.impl.RecommendationsCommonAppService;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.api.webclient.impl.cmp.usagestats.UsageStatsViewModelFactory;
import com.elverel.api.webclient.viewmodels.LimitedWorkbookViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ViewUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.DataMonitoringExplanationViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.IExplanationViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.PopularExplanationViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecCountViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecDatasourceViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecFieldViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecFieldsViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecObjectViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecObjectsListViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecQueryParamViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecRankedItemViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecRankedListViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecRelatedViewsListViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecTableViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.RecTablesViewModel;
import com.elverel.api.webclient.viewmodels.recommendations.SimilarUsersExplanationViewModel;
import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass;
import com.elverel.domain.recommendations.protobuf.RankedListOuterClass;
import com.elverel.domain.recommendations.protobuf.RelatedViewRecsServiceOuterClass;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.product.usage.analytics.ProductUsageReportBasedEvent;
import com.elverel.productversion.ProductVersion;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.lang.annotation.Annotation;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@ApiRegistry(teamAlias = "ai-cerebro")
@WebClientApiMethodCollection
@ConditionalOnAppConfiguration(key = "recommendations.enabled")
public class WebClientRecommendationsAppService
{
	/**
	 * Instance logger; the static body methods reach it through their service argument.
	 */
	Logger m_logger = LoggerFactory.getLogger(WebClientRecommendationsAppService.class);

	/**
	 * Object type string placed on every recommendation view model built here.
	 */
	private static final String VIEW_OBJECT_TYPE = "view";
	/**
	 * Assigned in the static initializer after the join points are built; used only to format
	 * model creation times.
	 */
	private static final DateTimeFormatter DATE_TIME_FORMATTER_ISO8601;

	// Flags used when linking an around closure to its join point
	private static final int AROUND_CLOSURE_FLAGS = 69648;

	/**
	 * Collaborators set by either constructor; the static body methods read them through the
	 * service argument.
	 */
	private final IAppConfig m_appConfig;
	private final IOnlineFeatureService m_featuresService;
	private final ISiteService m_siteService;
	private final UsageStatsViewModelFactory m_usageStatsViewModelFactory;
	private final WebClientCommon m_webClientCommon;
	private final IWorkbookService m_workbookService;
	private final WebClientAnalyticsService m_analyticsService;
	private final RecommendationsCommonAppService m_recommendationsCommonAppService;

	/**
	 * Remote proxy clients. The injected constructor creates them from the common service's
	 * factory, and the test constructor takes them as given.
	 */
	private final IRemoteDatasourceService m_datasourceService;
	private final IRemoteDatasourceRelevanceService m_datasourceRelevanceService;
	private final IRemoteVizRecService m_vizRecService;
	private final IRemoteVizRecDismissalService m_vizRecDismissalService;
	private final IRemoteRelatedViewRecsService m_relatedViewRecsService;

	private final IAuthorizationService m_authorizationService;

	/**
	 * Static join-point descriptions built in initJoinPoints, each paired with an Instrumented
	 * annotation cached on its method's first call; each public method reads only its own pair.
	 */
	private static JoinPoint.StaticPart s_getRecommendationsDatasourcePart;
	private static Annotation s_getRecommendationsDatasourceAnnotation;
	private static JoinPoint.StaticPart s_getRecommendationsDatasourceFieldsPart;
	private static Annotation s_getRecommendationsDatasourceFieldsAnnotation;
	private static JoinPoint.StaticPart s_getRecommendationsDatasourceTablesPart;
	private static Annotation s_getRecommendationsDatasourceTablesAnnotation;
	private static JoinPoint.StaticPart s_getRecommendationsWorkbooksCountPart;
	private static Annotation s_getRecommendationsWorkbooksCountAnnotation;
	private static JoinPoint.StaticPart s_getRecommendationsDatasourceRelevancePart;
	private static Annotation s_getRecommendationsDatasourceRelevanceAnnotation;
	private static JoinPoint.StaticPart s_getRecommendationsPart;
	private static Annotation s_getRecommendationsAnnotation;
	private static JoinPoint.StaticPart s_hideRecommendationPart;
	private static Annotation s_hideRecommendationAnnotation;
	private static JoinPoint.StaticPart s_unhideRecommendationPart;
	private static Annotation s_unhideRecommendationAnnotation;
	private static JoinPoint.StaticPart s_getRelatedViewRecommendationsPart;
	private static Annotation s_getRelatedViewRecommendationsAnnotation;

	/**
	 * Spring injects through this constructor. It stores the collaborators and creates the remote
	 * clients itself rather than receiving them.
	 */
	@Autowired
	public WebClientRecommendationsAppService(final IAppConfig appConfig, final IOnlineFeatureService featuresService,
										   final ISiteService siteService, final UsageStatsViewModelFactory usageStatsViewModelFactory, final WebClientCommon webClientCommon,
										   final IWorkbookService workbookService, final WebClientAnalyticsService analyticsService, final RecommendationsCommonAppService recommendationsCommonAppService,
										   final IAuthorizationService authorizationService)
	{
		m_appConfig = appConfig;
		m_featuresService = featuresService;
		m_siteService = siteService;
		m_authorizationService = authorizationService;
		m_usageStatsViewModelFactory = usageStatsViewModelFactory;
		m_webClientCommon = webClientCommon;
		m_workbookService = workbookService;
		m_analyticsService = analyticsService;
		m_recommendationsCommonAppService = recommendationsCommonAppService;

		// m_recommendationsCommonAppService must already be assigned here. The one factory it
		// returns creates all five remote clients.
		final ProxyClientFactory proxyClientFactory = m_recommendationsCommonAppService.createProxyClientFactory();
		m_datasourceService = proxyClientFactory.createClient(IRemoteDatasourceService.class);
		m_datasourceRelevanceService = proxyClientFactory.createClient(IRemoteDatasourceRelevanceService.class);
		m_vizRecService = proxyClientFactory.createClient(IRemoteVizRecService.class);
		m_vizRecDismissalService = proxyClientFactory.createClient(IRemoteVizRecDismissalService.class);
		m_relatedViewRecsService = proxyClientFactory.createClient(IRemoteRelatedViewRecsService.class);
	}

	// Note: used by tests only
	@VisibleForTesting
	WebClientRecommendationsAppService(final IAppConfig appConfig, final IOnlineFeatureService featuresService,
									   final ISiteService siteService, final UsageStatsViewModelFactory usageStatsViewModelFactory, final WebClientCommon webClientCommon,
									   final IWorkbookService workbookService, final WebClientAnalyticsService analyticsService, final RecommendationsCommonAppService recommendationsCommonAppService,
									   final IRemoteDatasourceService datasourceService, final IRemoteDatasourceRelevanceService datasourceRelevanceService,
									   final IRemoteVizRecService vizRecService, final IRemoteVizRecDismissalService vizRecDismissalService,
									   final IRemoteRelatedViewRecsService relatedViewRecService, final IAuthorizationService authorizationService)
	{
		// Stores every collaborator as passed, remote clients included, so no proxy factory is
		// ever created on this path.
		m_appConfig = appConfig;
		m_featuresService = featuresService;
		m_siteService = siteService;
		m_authorizationService = authorizationService;

		m_usageStatsViewModelFactory = usageStatsViewModelFactory;
		m_webClientCommon = webClientCommon;
		m_workbookService = workbookService;
		m_analyticsService = analyticsService;
		m_recommendationsCommonAppService = recommendationsCommonAppService;
		m_datasourceService = datasourceService;
		m_datasourceRelevanceService = datasourceRelevanceService;
		m_vizRecService = vizRecService;
		m_vizRecDismissalService = vizRecDismissalService;
		m_relatedViewRecsService = relatedViewRecService;
	}

	/**
	 * Runs once after injection and reports a startup event carrying the build string, with no
	 * authenticated user attached.
	 */
	@PostConstruct
	public void reportVizportalVersion()
	{
		final String buildVersion = ProductVersion.getBuildString();
		final ProductUsageReportBasedEvent event = new ProductUsageReportBasedEvent();
		event.m_eventType = "ServiceStartup";
		event.m_serviceName = "Vizportal";
		event.m_properties = Collections.singletonMap("Version", buildVersion);
		m_analyticsService.reportEventUnauthenticated(event);
	}

	/**
	 * Warms up the ConversionUtils map; a failure is only logged.
	 */
	@PostConstruct
	public void recommendationsWarmUp()
	{
		try
		{
			m_logger.info("Warming up ConversionUtils");
			// Only the call's side effect matters; the boolean result is discarded.
			ConversionUtils.isConvertibleToJava("WarmupString");
		}
		catch (Exception e)
		{
			// Only Exception is caught, so an Error would still escape and fail bean creation.
			m_logger.info("Attempting to warmup the ConversionUtils map failed", e);
		}
	}

	/**
	 * The public methods below share one flow: build a join point, wrap the arguments in a
	 * closure, fetch the cached annotation, and let the aspect run the closure. This method shows
	 * it in full.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.SLOW,
		dependencies = { "monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod
	@Instrumented("api.webClient.getRecommendationsDatasource")
	public RecDatasourceViewModel getRecommendationsDatasource(final IAuthenticatedUser user,
		@PayloadParameter(value = "id", required = true) final String id)
	{
		try
		{
			// This creates the join point for this execution from the static part made in
			// initJoinPoints, with this as both this and target and the call's arguments.
			final JoinPoint joinPoint = Factory.makeJP(s_getRecommendationsDatasourcePart, this, this, user, id);
			final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// The state order this, user, id, joinPoint must match the indexes read in the
			// closure's run method. Linking yields the ProceedingJoinPoint through which the
			// aspect proceeds.
			final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$GetRecommendationsDatasourceClosure(
				new Object[] { this, user, id, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
			// The first call looks the annotation up by reflection and stores it, and later calls
			// reuse it. The name and parameter classes below must match this method's signature,
			// or the resulting NoSuchMethodException is rethrown to the caller.
			Annotation annotation = s_getRecommendationsDatasourceAnnotation;
			if (annotation == null)
			{
				annotation = WebClientRecommendationsAppService.class
					.getDeclaredMethod("getRecommendationsDatasource", IAuthenticatedUser.class, String.class)
					.getAnnotation(Instrumented.class);
				s_getRecommendationsDatasourceAnnotation = annotation;
			}
			// When the aspect proceeds, the closure runs the static body. Its Object result is
			// cast to this method's return type.
			return (RecDatasourceViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		}
		catch (Throwable t)
		{
			// sneakyThrow rethrows the original throwable unchanged, so body exceptions such as
			// Return404Exception reach the caller unwrapped. Checked exceptions escape without a
			// throws clause.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same flow as getRecommendationsDatasource; the closure passes id to
	 * getRecommendationsDatasourceFieldsBody.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.SLOW,
		dependencies = { "monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod
	@Instrumented("api.webClient.getRecommendationsDatasourceFields")
	public RecFieldsViewModel getRecommendationsDatasourceFields(final IAuthenticatedUser user,
		@PayloadParameter(value = "id", required = true) final String id)
	{
		try
		{
			final JoinPoint joinPoint = Factory.makeJP(s_getRecommendationsDatasourceFieldsPart, this, this, user, id);
			final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$GetRecommendationsDatasourceFieldsClosure(
				new Object[] { this, user, id, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
			Annotation annotation = s_getRecommendationsDatasourceFieldsAnnotation;
			if (annotation == null)
			{
				annotation = WebClientRecommendationsAppService.class
					.getDeclaredMethod("getRecommendationsDatasourceFields", IAuthenticatedUser.class, String.class)
					.getAnnotation(Instrumented.class);
				s_getRecommendationsDatasourceFieldsAnnotation = annotation;
			}
			return (RecFieldsViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same flow as getRecommendationsDatasource; the closure passes id to
	 * getRecommendationsDatasourceTablesBody.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.SLOW,
		dependencies = { "monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod
	@Instrumented("api.webClient.getRecommendationsDatasourceTables")
	public RecTablesViewModel getRecommendationsDatasourceTables(final IAuthenticatedUser user,
		@PayloadParameter(value = "id", required = true) final String id)
	{
		try
		{
			final JoinPoint joinPoint = Factory.makeJP(s_getRecommendationsDatasourceTablesPart, this, this, user, id);
			final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$GetRecommendationsDatasourceTablesClosure(
				new Object[] { this, user, id, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
			Annotation annotation = s_getRecommendationsDatasourceTablesAnnotation;
			if (annotation == null)
			{
				annotation = WebClientRecommendationsAppService.class
					.getDeclaredMethod("getRecommendationsDatasourceTables", IAuthenticatedUser.class, String.class)
					.getAnnotation(Instrumented.class);
				s_getRecommendationsDatasourceTablesAnnotation = annotation;
			}
			return (RecTablesViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same flow, with the user as the only argument, so the join point carries one argument and
	 * the closure state holds three entries.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.SLOW,
		dependencies = { "monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod
	@Instrumented("api.webClient.getRecommendationsWorkbooksCount")
	public RecCountViewModel getRecommendationsWorkbooksCount(final IAuthenticatedUser user)
	{
		try
		{
			final JoinPoint joinPoint = Factory.makeJP(s_getRecommendationsWorkbooksCountPart, this, this, user);
			final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$GetRecommendationsWorkbooksCountClosure(
				new Object[] { this, user, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
			Annotation annotation = s_getRecommendationsWorkbooksCountAnnotation;
			if (annotation == null)
			{
				annotation = WebClientRecommendationsAppService.class
					.getDeclaredMethod("getRecommendationsWorkbooksCount", IAuthenticatedUser.class)
					.getAnnotation(Instrumented.class);
				s_getRecommendationsWorkbooksCountAnnotation = annotation;
			}
			return (RecCountViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same flow as above. The reflective lookup uses the erased List class, because the generic
	 * element type is not part of the method's runtime signature.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.SLOW,
		dependencies = {"monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod
	@Instrumented("api.webClient.getRecommendationsDatasourceRelevance")
	public RecRankedListViewModel getRecommendationsDatasourceRelevance(final IAuthenticatedUser user,
		@PayloadParameter(value = "queryParams", required = true) final List<RecQueryParamViewModel> queryParams)
	{
		try
		{
			final JoinPoint joinPoint = Factory.makeJP(s_getRecommendationsDatasourceRelevancePart, this, this, user, queryParams);
			final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$GetRecommendationsDatasourceRelevanceClosure(
				new Object[] { this, user, queryParams, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
			Annotation annotation = s_getRecommendationsDatasourceRelevanceAnnotation;
			if (annotation == null)
			{
				annotation = WebClientRecommendationsAppService.class
					.getDeclaredMethod("getRecommendationsDatasourceRelevance", IAuthenticatedUser.class, List.class)
					.getAnnotation(Instrumented.class);
				s_getRecommendationsDatasourceRelevanceAnnotation = annotation;
			}
			return (RecRankedListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * The remoted annotation names the VizRecommendationsEnabled feature flag. Separately, the
	 * body checks site enablement and returns an empty result when it is off.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.FAST,
		dependencies = { "monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod(featureFlag = "VizRecommendationsEnabled")
	@Instrumented("api.webClient.getRecommendations")
	public RecObjectsListViewModel getRecommendations(final IAuthenticatedUser user)
	{
		try
		{
			final JoinPoint joinPoint = Factory.makeJP(s_getRecommendationsPart, this, this, user);
			final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$GetRecommendationsClosure(
				new Object[] { this, user, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
			Annotation annotation = s_getRecommendationsAnnotation;
			if (annotation == null)
			{
				annotation = WebClientRecommendationsAppService.class
					.getDeclaredMethod("getRecommendations", IAuthenticatedUser.class)
					.getAnnotation(Instrumented.class);
				s_getRecommendationsAnnotation = annotation;
			}
			return (RecObjectsListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Unlike the methods above, hide and unhide declare throws Exception and have no try block, so
	 * exceptions from the annotation lookup or the aspect propagate directly. Their closures
	 * return null because the body is void.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.SLOW,
		dependencies = { "monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod(featureFlag = "VizRecommendationsEnabled")
	@Instrumented("api.webClient.hideRecommendation")
	public void hideRecommendation(final IAuthenticatedUser user,
		@PayloadParameter(value = "objectType", required = true) final String objectType,
		@PayloadParameter(value = "objectId", required = true) final String objectId)
		throws Exception
	{
		// With three arguments, makeJP receives them as an array.
		final JoinPoint joinPoint = Factory.makeJP(s_hideRecommendationPart, this, this, new Object[] { user, objectType, objectId });
		final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
		final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$HideRecommendationClosure(
			new Object[] { this, user, objectType, objectId, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
		Annotation annotation = s_hideRecommendationAnnotation;
		if (annotation == null)
		{
			annotation = WebClientRecommendationsAppService.class
				.getDeclaredMethod("hideRecommendation", IAuthenticatedUser.class, String.class, String.class)
				.getAnnotation(Instrumented.class);
			s_hideRecommendationAnnotation = annotation;
		}
		aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
	}

	/**
	 * Same steps as hideRecommendation, ending in unhideRecommendationBody.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.SLOW,
		dependencies = { "monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod(featureFlag = "VizRecommendationsEnabled")
	@Instrumented("api.webClient.unhideRecommendation")
	public void unhideRecommendation(final IAuthenticatedUser user,
		@PayloadParameter(value = "objectType", required = true) final String objectType,
		@PayloadParameter(value = "objectId", required = true) final String objectId)
		throws Exception
	{
		final JoinPoint joinPoint = Factory.makeJP(s_unhideRecommendationPart, this, this, new Object[] { user, objectType, objectId });
		final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
		final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$UnhideRecommendationClosure(
			new Object[] { this, user, objectType, objectId, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
		Annotation annotation = s_unhideRecommendationAnnotation;
		if (annotation == null)
		{
			annotation = WebClientRecommendationsAppService.class
				.getDeclaredMethod("unhideRecommendation", IAuthenticatedUser.class, String.class, String.class)
				.getAnnotation(Instrumented.class);
			s_unhideRecommendationAnnotation = annotation;
		}
		aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
	}

	/**
	 * Same flow as getRecommendationsDatasource. viewId stays a string here and is parsed in the
	 * body, where a non-numeric value becomes Return404Exception.
	 */
	@ApiRegistry(teamAlias = "ai-recommendations", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
		latencyProfile = ApiRegistry.LatencyProfile.FAST,
		dependencies = { "monolith services (authorization", "favorites", "subscription", "workbooks", "etc...)" },
		supports = "Recommendations")
	@RemotedMethod
	@Instrumented("api.webClient.getRelatedViewRecommendations")
	public RecRelatedViewsListViewModel getRelatedViewRecommendations(final IAuthenticatedUser user,
		@PayloadParameter(value = "viewId", required = true) String viewId)
	{
		try
		{
			final JoinPoint joinPoint = Factory.makeJP(s_getRelatedViewRecommendationsPart, this, this, user, viewId);
			final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			final ProceedingJoinPoint proceedingJoinPoint = new WebClientRecommendationsAppService$GetRelatedViewRecommendationsClosure(
				new Object[] { this, user, viewId, joinPoint }).linkClosureAndJoinPoint(AROUND_CLOSURE_FLAGS);
			Annotation annotation = s_getRelatedViewRecommendationsAnnotation;
			if (annotation == null)
			{
				annotation = WebClientRecommendationsAppService.class
					.getDeclaredMethod("getRelatedViewRecommendations", IAuthenticatedUser.class, String.class)
					.getAnnotation(Instrumented.class);
				s_getRelatedViewRecommendationsAnnotation = annotation;
			}
			return (RecRelatedViewsListViewModel) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Collects the distinct workbook ids, parsing each string id as an int, and asks
	 * WebClientCommon for their project names. With no workbooks it returns an empty list and
	 * skips that call. Example: ids "7", "9", "7" give the set {7, 9}, passed on as a list in no
	 * fixed order. A non-numeric id throws NumberFormatException.
	 */
	private List<ProjectNameViewModel> createProjectNameViewModels(final IAuthenticatedUser user,
		final List<LimitedWorkbookViewModel> limitedWorkbookViewModels)
	{
		final Set<Integer> workbookIds = limitedWorkbookViewModels.stream()
			.map(wb -> Integer.parseInt(wb.getId())).collect(Collectors.toSet());
		return workbookIds.isEmpty() ? Collections.emptyList() : m_webClientCommon.createProjectNameViewModelsFromContentIds(user, ContentType.WORKBOOK, new ArrayList<>(workbookIds));
	}

	/**
	 * Owner ids are always included; ids named by similar-users explanations are added only when
	 * showUsers is set. Example: owners {3} with explanation users [3, 8] give {3, 8} with
	 * showUsers and {3} without. The set removes duplicates before the single lookup.
	 */
	private List<UserViewModel> createUserViewModels(final IAuthenticatedUser user, final Set<Integer> ownerIds,
									  final List<VizRecServiceOuterClass.Viz> vizRecsWithAuthoredRemoved, final boolean showUsers)
	{
		final Set<Integer> userIds = new HashSet<>();
		userIds.addAll(ownerIds);
		if (showUsers)
		{
			userIds.addAll(getUsersFromVizRecExplanations(vizRecsWithAuthoredRemoved));
		}

		return m_webClientCommon.getUserViewModels(user, userIds);
	}

	/**
	 * Keeps, in their original order, the recommendations whose viz id is in the set; repeated
	 * recs for an allowed id are all kept.
	 */
	private List<VizRecServiceOuterClass.Viz> filterUnauthorizedVizRecs(final Set<Integer> authorizedViewIdsSet, final List<VizRecServiceOuterClass.Viz> vizRecs)
	{
		return vizRecs.stream().filter(v -> authorizedViewIdsSet.contains(v.getVizId()))
			.collect(Collectors.toList());
	}

	private List<LimitedWorkbookViewModel> createLimitedWorkbookViewModelsFromViewIds(final IAuthenticatedUser user, final List<Integer> viewIds)
	{
		// An empty id list returns a fresh mutable list without calling the workbook service.
		if (viewIds.isEmpty())
		{
			return new ArrayList<>();
		}

		return m_workbookService.getLimitedWorkbooksForViewIds(user, viewIds).stream()
			.map(LimitedWorkbookViewModel::new)
			.collect(Collectors.toList());
	}

	/**
	 * Intersects the user's full favorite set with the ids of the given views, so only favorites
	 * among these views are returned.
	 */
	private Set<Integer> getFavoriteViewIds(final IAuthenticatedUser user, final List<IView> views)
	{
		final Set<Integer> allFavorites = m_workbookService.getFavoriteViewIds(user);
		return views.stream().filter(view -> allFavorites.contains(view.getId()))
			.map(IView::getId).collect(Collectors.toSet());
	}

	/**
	 * Returns the union of user ids over all vizzes. Only similar-users explanations contribute
	 * ids; every other explanation adds nothing.
	 */
	private static Set<Integer> getUsersFromVizRecExplanations(final List<VizRecServiceOuterClass.Viz> vizzes)
	{
		final Set<Integer> userIds = new HashSet<>();
		for (final VizRecServiceOuterClass.Viz viz : vizzes)
		{
			userIds.addAll(getUsersFromVizRecExplanation(viz));
		}
		return userIds;
	}

	private static List<Integer> getUsersFromVizRecExplanation(final VizRecServiceOuterClass.Viz viz)
	{
		return viz.hasSimilarUsersExplanation() ? viz.getSimilarUsersExplanation().getUsersList() : Collections.emptyList();
	}

	/**
	 * Maps each viz to one view model, keeping order and count.
	 */
	private static List<RecObjectViewModel> createRecObjectViewModels(final List<VizRecServiceOuterClass.Viz> vizzes, final boolean showUsers)
	{
		return vizzes.stream().map(viz -> createRecObjectViewModel(viz, showUsers)).collect(Collectors.toList());
	}

	/**
	 * Explanation precedence is popular, then similar users, then data monitoring; a viz with none
	 * of these gets a null explanation. The id is the viz id as a string.
	 */
	private static RecObjectViewModel createRecObjectViewModel(final VizRecServiceOuterClass.Viz viz, final boolean showUsers)
	{
		IExplanationViewModel explanation = null;
		if (viz.hasPopularExplanation())
		{
			explanation = new PopularExplanationViewModel();
		}
		else if (viz.hasSimilarUsersExplanation())
		{
			// Without showUsers, the explanation keeps its kind but carries an empty user list, so
			// no user ids reach the client.
			if (showUsers)
			{
				explanation = new SimilarUsersExplanationViewModel(viz.getSimilarUsersExplanation().getUsersList());
			}
			else
			{
				explanation = new SimilarUsersExplanationViewModel(new ArrayList<>());
			}
		}
		else if (viz.hasDataMonitoringExplanation())
		{
			explanation = new DataMonitoringExplanationViewModel();
		}
		return new RecObjectViewModel(String.valueOf(viz.getVizId()), VIEW_OBJECT_TYPE, explanation);
	}

	private static Boolean isViewType(final String objectType)
	{
		return objectType.equals(VIEW_OBJECT_TYPE);
	}

	/**
	 * Drops the nanoseconds. For example, 86400 seconds with any nanos formats as
	 * 1970-01-02T00:00:00Z.
	 */
	private static String convertTimestampToJsonDate(final Timestamp timestamp)
	{
		final Instant instant = Instant.ofEpochSecond(timestamp.getSeconds());
		return DATE_TIME_FORMATTER_ISO8601.format(instant);
	}

	/**
	 * Throws the given throwable unchanged. T is inferred as an unchecked type at the call site
	 * and the cast is erased, so checked exceptions pass without a throws clause. The method never
	 * returns; the RuntimeException return type lets callers write throw sneakyThrow(t) to end a
	 * branch.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T
	{
		throw (T) t;
	}

	static final RecDatasourceViewModel getRecommendationsDatasourceBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final String id, final JoinPoint joinPoint) {
		throw new UnsupportedOperationException("This operation is unsupported");
	}

	/**
	 * Builds an actor from the caller's user id, site id, name and session id, and runs the remote
	 * field lookup through ActorV1Context with that actor. Each returned field becomes a view
	 * model of name and use count, in response order. Any Exception from the lookup or the mapping
	 * is rethrown as Return404Exception.
	 */
	static final RecFieldsViewModel getRecommendationsDatasourceFieldsBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final String id, final JoinPoint joinPoint) {
		final ProtobufActor actor = ProtobufActor.newBuilder().setUserId(user.getUserId()).setSiteId(user.getSiteId()).setUsername(user.getName()).setSessionId(user.getSessionId()).build();
		try {
			return (RecFieldsViewModel) ActorV1Context.with(actor).call(() -> {
				final List<DatasourceServiceOuterClass.Field> fields = service.m_datasourceService.getFields(id).getFieldResponseList();
				final List<RecFieldViewModel> fieldViewModels = fields.stream().map(field -> new RecFieldViewModel(field.getName(), field.getUseCount())).collect(Collectors.toList());
				return new RecFieldsViewModel(fieldViewModels);
			});
		} catch (Exception e) {
			throw new Return404Exception(e);
		}
	}

	/**
	 * Same flow as getRecommendationsDatasourceFieldsBody, keeping only each table's name, in
	 * response order. Any Exception becomes Return404Exception.
	 */
	static final RecTablesViewModel getRecommendationsDatasourceTablesBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final String id, final JoinPoint joinPoint) {
		final ProtobufActor actor = ProtobufActor.newBuilder().setUserId(user.getUserId()).setSiteId(user.getSiteId()).setUsername(user.getName()).setSessionId(user.getSessionId()).build();
		try {
			return (RecTablesViewModel) ActorV1Context.with(actor).call(() -> {
				final List<DatasourceServiceOuterClass.Table> tables = service.m_datasourceService.getTables(id).getTableResponseList();
				final List<RecTableViewModel> tableViewModels = tables.stream().map(table -> new RecTableViewModel(table.getName())).collect(Collectors.toList());
				return new RecTablesViewModel(tableViewModels);
			});
		} catch (Exception e) {
			throw new Return404Exception(e);
		}
	}

	static final RecCountViewModel getRecommendationsWorkbooksCountBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final JoinPoint joinPoint) {
		throw new UnsupportedOperationException("This operation is unsupported");
	}

	/**
	 * Turns the key and value pairs into a map, asks the relevance service for a ranked list, and
	 * maps its items into view models.
	 */
	static final RecRankedListViewModel getRecommendationsDatasourceRelevanceBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final List<RecQueryParamViewModel> queryParams, final JoinPoint joinPoint) {
		final Map<String, String> queryValueMap;
		try {
			// A null list, a null entry or a null value throws NullPointerException here, which is
			// reported as a missing parameter. A repeated key throws IllegalStateException from
			// toMap, which this catch does not handle.
			queryValueMap = queryParams.stream().collect(Collectors.toMap(RecQueryParamViewModel::getKey, RecQueryParamViewModel::getValue));
		} catch (NullPointerException e) {
			throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "parameters cannot be null");
		}

		// The actor is built only after the parameters have been turned into a map.
		final ProtobufActor actor = ProtobufActor.newBuilder().setUserId(user.getUserId()).setSiteId(user.getSiteId()).setUsername(user.getName()).setSessionId(user.getSessionId()).build();
		try {
			return (RecRankedListViewModel) ActorV1Context.with(actor).call(() -> {
				final RankedListOuterClass.RankedList rankedList = service.m_datasourceRelevanceService.getDatasourceRelevance(queryValueMap).getRankedList();
				// Type and uuid come from the ranked list. Each item keeps its name, rank, id and
				// details map, in response order.
				final RecRankedListViewModel recRankedList = new RecRankedListViewModel(rankedList.getType(), rankedList.getUuid(),
					rankedList.getRankedItemsList().stream().map(rankedItem -> new RecRankedItemViewModel(rankedItem.getName(), rankedItem.getRank(), rankedItem.getId(), rankedItem.getDetailsMap())).collect(Collectors.toList()));
				return recRankedList;
			});
		} catch (Exception e) {
			// Any Exception raised inside the context call, from the remote service or the
			// mapping, becomes Return404Exception.
			throw new Return404Exception(e);
		}
	}

	static final RecObjectsListViewModel getRecommendationsBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final JoinPoint joinPoint) {
		// When view recommendations are off for the user's site, this logs and returns an empty
		// result with count 0 instead of failing.
		if (!ClientAppUtils.isVizRecommendationsEnabledForUserSite(service.m_appConfig, service.m_featuresService, service.m_siteService, user)) {
			final String msg = "getRecommendations is called, but View Recommendations are not enabled";
			service.m_logger.info("getRecommendations is called, but View Recommendations are not enabled");
			return new RecObjectsListViewModel(0, false, null, null, null, null, null, null, null, null, null);
		}

		// This actor also carries the user and site luids. Protobuf setters reject null, so a
		// missing luid is sent as an empty string.
		final ProtobufActor actor = ProtobufActor.newBuilder().setUserId(user.getUserId()).setSiteId(user.getSiteId()).setUsername(user.getName()).setSessionId(user.getSessionId())
			.setUserLuid(user.getUser() != null && user.getUser().getLuid() != null ? user.getUser().getLuid() : "")
			.setSiteLuid(user.getSiteLuid() != null ? user.getSiteLuid() : "").build();
		try {
			// Read before the remote call but inside the try, so a failed site lookup is logged,
			// recorded and reported as a 404 like the rest.
			final boolean showUsers = service.m_siteService.getSite(user).isVizRecUsernameVisibilityEnabled();
			return (RecObjectsListViewModel) ActorV1Context.with(actor).call(() -> {
				// Fetches the rec list and model id. The viz ids are converted to views by the
				// common service, and only the views it returns are used from here on.
				final VizRecServiceOuterClass.GetVizRecsResponse vizRecsResponse = service.m_vizRecService.getVizRecs();
				final String modelId = vizRecsResponse.getModelId();
				final List<VizRecServiceOuterClass.Viz> vizRecs = vizRecsResponse.getVizzesList();
				final List<String> vizIds = vizRecs.stream().map(field -> String.valueOf(field.getVizId())).collect(Collectors.toList());
				final List<IView> allViews = service.m_recommendationsCommonAppService.convertViewIdsToIViews(user, vizIds);

				// we want data monitoring recs to bypass authored views filter
				final List<Integer> dataChangeVizIds = vizRecs.stream()
					.filter(field -> field.hasDataMonitoringExplanation()).map(field -> field.getVizId()).collect(Collectors.toList());

				// Keeps views owned by someone other than the caller, plus any view with a
				// data-monitoring rec even if the caller owns it. Example: user 5 with views A
				// (owner 5, popular), B (owner 5, data monitoring) and C (owner 9) keeps B and C.
				final List<IView> viewsWithAuthoredRemoved = allViews.stream().filter(v -> user.getUserId() != v.getOwnerId() || dataChangeVizIds.contains(v.getId())).collect(Collectors.toList());
				// These ids decide which recs, workbooks and favorites survive. The owner ids feed
				// the user list.
				final List<Integer> authorizedViewIds = viewsWithAuthoredRemoved.stream().map(IView::getId).collect(Collectors.toList());
				final Set<Integer> ownerIds = viewsWithAuthoredRemoved.stream().map(IView::getOwnerId).collect(Collectors.toSet());

				// Usage stats are fetched as the site's service-process user, not as the caller. A
				// view missing from the map gets null usage info in its view model.
				final IAuthenticatedUser serviceProcessUser = service.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
				final Map<Integer, ViewUsageInfoViewModel> viewContentUsageInfoMap = service.m_usageStatsViewModelFactory.getViewsUsageViewModels(serviceProcessUser, viewsWithAuthoredRemoved);
				final List<ViewViewModel> viewModels = viewsWithAuthoredRemoved.stream()
					.map(view -> new ViewViewModel(view, viewContentUsageInfoMap.get(view.getId())))
					.collect(Collectors.toList());

				final List<LimitedWorkbookViewModel> limitedWorkbookViewModels = service.createLimitedWorkbookViewModelsFromViewIds(user, authorizedViewIds);

				// Recs are reduced to the kept view ids, so a rec whose view was not converted or
				// was filtered out is dropped. Example: recs for views 1, 2 and 3, where 2 is the
				// caller's own popular view and 3 was not converted, leave only 1, so the count
				// below is 1.
				final List<VizRecServiceOuterClass.Viz> vizRecsWithAuthoredRemoved = service.filterUnauthorizedVizRecs(new HashSet<>(authorizedViewIds), vizRecs);
				final List<UserViewModel> userViewModels = service.createUserViewModels(user, ownerIds, vizRecsWithAuthoredRemoved, showUsers);
				final Set<Integer> favorites = service.getFavoriteViewIds(user, viewsWithAuthoredRemoved);
				final List<RecObjectViewModel> recObjectsViewModels = createRecObjectViewModels(vizRecsWithAuthoredRemoved, showUsers);
				// Stats and recents are always empty in this response.
				final Map statsMap = Collections.emptyMap();
				final List recentsViewModels = Collections.emptyList();
				// The count is the number of surviving recs; the model id passes through from the
				// response.
				return new RecObjectsListViewModel(recObjectsViewModels.size(), false, viewModels, limitedWorkbookViewModels,
				userViewModels, null, favorites, statsMap, recentsViewModels, modelId, recObjectsViewModels);
			});
		} catch (Exception e) {
			// Any Exception from the site lookup or the context call is logged, recorded to
			// monitoring and rethrown as Return404Exception.
			service.m_logger.warn("Getting the list of recommended views failed", e);
			Monitoring.recordException(e);
			throw new Return404Exception(e);
		}
	}

	/**
	 * The enablement assertion runs outside the inner try, so its failure is not recorded to
	 * monitoring, while a failure of the hide call itself is recorded and rethrown. The outer
	 * catch passes any Throwable through sneakyThrow unchanged, so checked exceptions leave this
	 * void method without a throws clause.
	 */
	static final void hideRecommendationBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final String objectType, final String objectId, final JoinPoint joinPoint)
	{
		try {
			service.m_recommendationsCommonAppService.assertViewRecommendationsIsEnabled(user);
			try {
				service.m_recommendationsCommonAppService.hideRecommendation(user, objectType, objectId);
			} catch (final Exception e) {
				Monitoring.recordException(e);
				throw e;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Mirrors hideRecommendationBody: the assertion runs first and is not recorded on failure,
	 * then unhide runs with its failure recorded and rethrown unchanged.
	 */
	static final void unhideRecommendationBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final String objectType, final String objectId, final JoinPoint joinPoint)
	{
		try {
			service.m_recommendationsCommonAppService.assertViewRecommendationsIsEnabled(user);
			try {
				service.m_recommendationsCommonAppService.unhideRecommendation(user, objectType, objectId);
			} catch (Exception e) {
				Monitoring.recordException(e);
				throw e;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	static final RecRelatedViewsListViewModel getRelatedViewRecommendationsBody(final WebClientRecommendationsAppService service, final IAuthenticatedUser user, final String viewId, final JoinPoint joinPoint) {
		// Unlike getRecommendationsBody, a disabled feature here throws FeatureNotEnabledException
		// instead of returning an empty result.
		if (!ClientAppUtils.isRelatedViewsEnabledForUserSite(service.m_appConfig, service.m_featuresService, service.m_siteService, user))
		{
			final String msg = "getRelatedViewRecommendations is called, but Related View Recommendations is not enabled";
			service.m_logger.info("getRelatedViewRecommendations is called, but Related View Recommendations is not enabled");
			throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "getRelatedViewRecommendations is called, but Related View Recommendations is not enabled");
		}

		// This actor carries no luids, unlike the one in getRecommendationsBody.
		final ProtobufActor actor = ProtobufActor.newBuilder().setUserId(user.getUserId()).setSiteId(user.getSiteId()).setUsername(user.getName()).setSessionId(user.getSessionId()).build();
		try {
			return (RecRelatedViewsListViewModel) ActorV1Context.with(actor).call(() -> {
				// viewId is parsed inside the try, so a non-numeric id ends up as
				// Return404Exception.
				final RelatedViewRecsServiceOuterClass.GetRelatedViewRecsResponse relatedViewRecsResponse = service.m_relatedViewRecsService.getRelatedViewRecs(Integer.parseInt(viewId));
				final String modelId = relatedViewRecsResponse.getModelId();
				// Empty string when the response has no creation time; otherwise UTC to whole
				// seconds, for example 0 seconds gives 1970-01-01T00:00:00Z.
				final String modelCreatedAt = relatedViewRecsResponse.hasModelCreatedAt() ? convertTimestampToJsonDate(relatedViewRecsResponse.getModelCreatedAt()) : "";
				// Maps each view id to its score; when an id repeats, the first score wins.
				// Example: (4, 0.9) then (4, 0.5) map 4 to 0.9.
				final Map<Integer, Double> viewScores = relatedViewRecsResponse.getViewsList().stream().collect(Collectors.toMap(RelatedViewRecsServiceOuterClass.View::getViewId, RelatedViewRecsServiceOuterClass.View::getScore, (existing, replacement) -> existing));
				// Ids keep response order, duplicates included, and pass through view conversion
				// and then filterViewsOwnedByUser.
				final List<String> viewIds = relatedViewRecsResponse.getViewsList().stream().map(field -> String.valueOf(field.getViewId())).collect(Collectors.toList());
				final List<IView> viewsWithAuthoredRemoved = service.m_recommendationsCommonAppService.filterViewsOwnedByUser(user, service.m_recommendationsCommonAppService.convertViewIdsToIViews(user, viewIds));

				final Set<Integer> ownerIds = viewsWithAuthoredRemoved.stream().map(IView::getOwnerId).collect(Collectors.toSet());
				// Users are only the owners of the kept views; there is no explanation-based user
				// list here as there is in getRecommendationsBody.
				final List<UserViewModel> userViewModels = service.m_webClientCommon.getUserViewModels(user, ownerIds);

				// Usage stats again come from the site's service-process user; a view missing from
				// the map gets null usage info.
				final IAuthenticatedUser serviceProcessUser = service.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
				final Map<Integer, ViewUsageInfoViewModel> viewContentUsageInfoMap = service.m_usageStatsViewModelFactory.getViewsUsageViewModels(serviceProcessUser, viewsWithAuthoredRemoved);
				final List<ViewViewModel> viewViewModels = viewsWithAuthoredRemoved.stream()
					.map(view -> new ViewViewModel(view, viewContentUsageInfoMap.get(view.getId())))
					.collect(Collectors.toList());

				final List<Integer> authorizedViewIds = viewsWithAuthoredRemoved.stream().map(IView::getId).collect(Collectors.toList());
				final List<LimitedWorkbookViewModel> limitedWorkbookViewModels = service.createLimitedWorkbookViewModelsFromViewIds(user, authorizedViewIds);

				// Rec objects follow the kept views' order and take their scores from viewScores;
				// get returns null for an id that has no score.
				final List<RecObjectViewModel> recObjectsViewModels = authorizedViewIds.stream().map(id ->
					new RecObjectViewModel(String.valueOf(id), VIEW_OBJECT_TYPE, viewScores.get(id), null)).collect(Collectors.toList());
				// Project names come from the workbooks of the kept views, each workbook once.
				final List<ProjectNameViewModel> projectNameViewModels = service.createProjectNameViewModels(user, limitedWorkbookViewModels);

				// The count is the number of kept views; the model id and creation time pass
				// through unchanged.
				return new RecRelatedViewsListViewModel(recObjectsViewModels.size(), false, viewViewModels, limitedWorkbookViewModels,
				userViewModels, projectNameViewModels, null, null, null, modelId, modelCreatedAt, recObjectsViewModels);
			});
		} catch (Exception e) {
			// Any Exception inside the try is logged, recorded to monitoring and rethrown as
			// Return404Exception.
			service.m_logger.warn("Getting the list of related views failed", e);
			Monitoring.recordException(e);
			throw new Return404Exception(e);
		}
	}

	static {
		// The static parts must exist before any public method builds a join point; this runs at
		// class initialisation, before any instance exists.
		initJoinPoints();
		// withZone(UTC) is needed for the formatter to format an Instant, which has no date fields
		// without a zone.
		DATE_TIME_FORMATTER_ISO8601 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	}

	/**
	 * Builds one static join-point part per public method. Each signature gives modifiers "1"
	 * (public), the name, the declaring type, colon-separated parameter types and names, declared
	 * exceptions and the return type. These strings must be kept in step with the real
	 * declarations whenever a method changes.
	 */
	private static void initJoinPoints() {
		final Factory factory = new Factory("WebClientRecommendationsAppService.java", WebClientRecommendationsAppService.class);
		s_getRecommendationsDatasourcePart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "getRecommendationsDatasource",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:id", "",
			"com.elverel.api.webclient.viewmodels.recommendations.RecDatasourceViewModel"), 246);
		s_getRecommendationsDatasourceFieldsPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "getRecommendationsDatasourceFields",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:id", "",
			"com.elverel.api.webclient.viewmodels.recommendations.RecFieldsViewModel"), 268);
		s_getRecommendationsDatasourceTablesPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "getRecommendationsDatasourceTables",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:id", "",
			"com.elverel.api.webclient.viewmodels.recommendations.RecTablesViewModel"), 302);
		s_getRecommendationsWorkbooksCountPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "getRecommendationsWorkbooksCount",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser", "user", "",
			"com.elverel.api.webclient.viewmodels.recommendations.RecCountViewModel"), 332);
		s_getRecommendationsDatasourceRelevancePart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "getRecommendationsDatasourceRelevance",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser:java.util.List", "user:queryParams", "",
			"com.elverel.api.webclient.viewmodels.recommendations.RecRankedListViewModel"), 358);
		s_getRecommendationsPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "getRecommendations",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser", "user", "",
			"com.elverel.api.webclient.viewmodels.recommendations.RecObjectsListViewModel"), 397);
		// hide and unhide are the only signatures here that declare java.lang.Exception and return
		// void, matching their throws clauses.
		s_hideRecommendationPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "hideRecommendation",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
			"user:objectType:objectId", "java.lang.Exception", "void"), 510);
		s_unhideRecommendationPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "unhideRecommendation",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
			"user:objectType:objectId", "java.lang.Exception", "void"), 535);
		s_getRelatedViewRecommendationsPart = factory.makeSJP("method-execution",
			factory.makeMethodSig("1", "getRelatedViewRecommendations",
			"com.elverel.api.webclient.impl.WebClientRecommendationsAppService",
			"com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "user:viewId", "",
			"com.elverel.api.webclient.viewmodels.recommendations.RecRelatedViewsListViewModel"), 561);
	}
}

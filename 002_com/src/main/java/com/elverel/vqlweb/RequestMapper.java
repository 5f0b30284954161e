/*
 * Routes HTTP requests about viz sessions, views, publishing, trusted tickets, filters, commands,
 * customized views, snapshots, file uploads, metrics and extracts to injected controllers, and
 * maps thrown exceptions to responses. Most handlers pass their arguments, with the instance as
 * _this, to a static *_aroundBody method that makes one controller call. Some handlers call that
 * body directly with a null join point. The others build an AspectJ join point from a descriptor
 * set up once in ajc$preClinit, pass a closure over their arguments and their cached @Instrumented
 * annotation to InstrumentationAspect, and most of them then run MetricsAspect's after-advice in a
 * finally block.
 */
package com.elverel.vqlweb;

import org.springframework.beans.factory.annotation.Autowired;
import com.elverel.aspects.MetricsAspect;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.publishing.PublishDatasourceResponse;
import com.elverel.model.vizql.service.publishing.PublishSessionResponse;
import com.elverel.model.vizql.service.session.CreateAndSaveSharedViewResponse;
import java.lang.annotation.Annotation;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import com.elverel.model.vizql.service.filter.AutocompleteResponse;
import com.elverel.model.vizql.service.session.PostLoadOperationsResponse;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestParam;
import com.elverel.core.spring.FeatureControl;
import com.elverel.core.localization.LanguageCode;
import com.elverel.model.vizql.service.tilecache.CacheUrlResponse;
import com.elverel.model.vizql.service.viewer.SetupForViewParams;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.frameworks.monitoringshim.Monitoring;
import java.util.List;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.GetCustomizedViewsResponse;
import com.elverel.model.vizql.service.customizedview.SetDefaultCustomizedViewResponse;
import com.elverel.controller.vizql.vizsnapshot.ApplyVizSnapshotResponse;
import com.elverel.controller.vizql.vizsnapshot.CreateVizSnapshotResponse;
import com.elverel.model.vizql.service.customizedview.DestroyCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.SaveCustomizedViewResponse;
import com.elverel.model.vizql.service.fileupload.CreateFileUploadResponse;
import com.elverel.model.vizql.service.fileupload.GetMaxFileUploadSizeResponse;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import com.elverel.model.vizql.service.extract.ExtractCreationResponse;
import com.elverel.model.vizql.service.extract.ExtractCreationStatusResponse;
import com.elverel.model.vizql.service.fileupload.AppendFileUploadResponse;
import com.elverel.model.vizql.service.session.BaseResponse;
import com.elverel.model.vizql.exception.BadPasswordException;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.exception.SiteMismatchException;
import com.elverel.model.vizql.exception.SiteUnavailableException;
import com.elverel.model.vizql.exception.TrustedTicketFailedException;
import com.elverel.model.vizql.exception.WrappedTableauException;
import com.elverel.model.vizql.exception.mobileauthoring.MobileAuthoringUnsupportedException;
import com.elverel.model.vizql.session.SessionBusyException;
import com.elverel.nativeapi.exceptions.ConnectivityException;
import com.elverel.nativeapi.exceptions.DataSourceException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;
import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.model.vizql.exception.GetExportException;
import com.elverel.model.vizql.exception.InvalidRequestException;
import com.elverel.model.vizql.exception.NoLicenseException;
import com.elverel.model.vizql.exception.NoPermissionException;
import com.elverel.model.vizql.exception.customizedview.CustomizedViewUnavailableException;
import com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException;
import com.elverel.model.vizql.exception.vizexport.ContentUnmodifiedException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotNotFoundException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotPermissionException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotSaveFailedException;
import com.elverel.model.vizql.exception.offlineview.OfflineModeUnavailableException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiAuthException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiException;
import com.elverel.model.vizql.exception.vizexport.UnexpectedSheetImageApiException;
import com.elverel.nativeapi.exceptions.ServerRenderingNotFoundException;
import java.io.IOException;
import org.apache.catalina.connector.ClientAbortException;
import com.elverel.controller.vizql.DashboardController;
import com.elverel.controller.vizql.SessionController;
import com.elverel.controller.vizql.TrustedController;
import com.elverel.controller.vizql.ViewerController;
import com.elverel.controller.vizql.publishing.PublishingController;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.exception.ExtractException;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.model.vizql.exception.offlineview.OfflineRequestExceptionWrapper;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;
import com.elverel.controller.vizql.CommandController;
import com.elverel.controller.vizql.ExceptionController;
import com.elverel.controller.vizql.FileUploadController;
import com.elverel.controller.vizql.MetricsController;
import com.elverel.controller.vizql.WorksheetController;
import com.elverel.controller.vizql.customizedview.CustomizedViewController;
import com.elverel.controller.vizql.filter.FilterController;
import com.elverel.controller.vizql.vizsnapshot.VizSnapshotController;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.controller.vizql.AutoSaveController;
import com.elverel.controller.vizql.ExtractController;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.model.vizql.exception.SessionIOException;
import com.elverel.model.vizql.exception.SessionLimitReachedException;
import com.elverel.model.vizql.exception.publishing.WorkbookChangedException;
import com.elverel.model.vizql.session.SessionGoneException;
import com.elverel.model.vizql.util.MaintenanceException;
import com.elverel.api.shared.LanguageCodeParam;
import java.io.BufferedReader;
import org.springframework.http.MediaType;
import java.lang.management.ManagementFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each endpoint runs its body through the InstrumentationAspect around-advice
 * (using the cached @Instrumented annotation of the method) and always
 * finishes with the MetricsAspect after-advice.
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper {
	// The paths of the client error report and session destroy routes are this server's own choice, in the form of
	// their siblings': the client names none.
	@RequestMapping(value = "/inform/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.inform")
	public void inform(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// The body is called directly with null as the join point, so this method itself calls
		// neither aspect. The raw path segment is converted by VqlSessionId.build inside the body
		// before the session controller sees it, so any rejection of a malformed id happens at
		// that step.
		inform_aroundBody0(this, authUser, sessionId, request, response, null);
	}

	/**
	 * POST /destroy/sessions/{sessionId}. The checkpoint query parameter is bound as text and
	 * defaults to "false" when absent; it is only converted to a boolean inside the body. Like
	 * inform, this handler calls its body directly.
	 */
	@RequestMapping(value = "/destroy/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.destroySession")
	public void destroySession(@RequestParam(value = "checkpoint", defaultValue = "false") final String checkpoint, final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// checkpoint travels on as a String; the conversion happens in destroySession_aroundBody2,
		// so a value such as "yes" reaches the controller as false rather than failing binding
		// here.
		destroySession_aroundBody2(this, checkpoint, authUser, sessionId, request, response, null);
	}

	@RequestMapping(value = "/clear/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.clearSession")
	public void clearSession(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Pairs the static descriptor ajc$tjp_2, which ajc$preClinit built for clearSession, with
		// this instance as both this and target and with the four arguments in declaration order.
		// It is made before the try, so if it throws, the MetricsAspect after-advice below does
		// not run.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] { authUser, sessionId, request, response });
		// From here on, the finally clause covers everything, so MetricsAspect's after-advice runs
		// whether the aspect returns normally or throws.
		try {
			// The aspect instance is fetched on every call rather than held in a field; aspectOf
			// is the AspectJ accessor for it.
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// The closure's state starts with this and ends with the join point, with the handler
			// arguments in between in signature order; the aspect gets at the handler body by
			// proceeding into this closure.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// 69648 is the closure's flag set for an around-advice on an execution join point
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure5(closureArgs).linkClosureAndJoinPoint(69648);
			// The cache field starts null: ajc$preClinit fills only the ajc$tjp_ descriptors,
			// never the ajc$anno$ fields.
			Annotation annotation = ajc$anno$2;
			// The first call does the reflective lookup. Concurrent first calls may each do it;
			// they store equal annotations, so the only cost is a repeated lookup.
			if (annotation == null) {
				// getDeclaredMethod needs the exact parameter types of clearSession. If the
				// signature changes and this list does not, NoSuchMethodException is thrown on
				// every call, since the cache is then never filled.
				annotation = RequestMapper.class
						.getDeclaredMethod("clearSession", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				// Stored so later calls skip reflection. Should the method ever lack
				// @Instrumented, the stored value would stay null and the lookup would repeat each
				// time.
				ajc$anno$2 = annotation;
			}
			// clearSession is void, so whatever the aspect returns is dropped; the metric name
			// "api.vqlweb.clearSession" reaches the aspect only through the annotation passed
			// here.
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// MetricsAspect's after-advice entry point takes no arguments, so nothing identifying
			// this handler or its outcome is handed to it.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * POST /setignore/sessions has no session id in the path; the body passes only the user and
	 * the request to removeRouteForSession. The method declares no checked exceptions, so
	 * everything is wrapped and any Throwable leaves through rethrow$.
	 */
	@RequestMapping(value="/setignore/sessions", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.setIgnore")
	public void setIgnore(final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response) {
		// This outer try lets the checked NoSuchMethodException from the lookup, and anything the
		// aspect throws, escape a method that has no throws clause.
		try {
			// Unlike clearSession, the join point is made inside the outer try, so a failure here
			// also goes out through rethrow$ unchanged, though MetricsAspect is not reached.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] { authUser, request, response });
			// The inner try/finally keeps the same order as the other handlers: the aspect runs
			// first, then the after-advice, and only then does the outer catch see any exception.
			try {
				// Same per-call aspect lookup as the other handlers; nothing is cached for the
				// aspect itself.
				InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
				// No session id here, so the state is this, user, request, response, then the join
				// point.
				Object[] closureArgs = new Object[] { this, authUser, request, response, joinPoint };
				// Same linking step as clearSession, using the descriptor ajc$tjp_3 carried inside
				// the join point.
				ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure7(closureArgs).linkClosureAndJoinPoint(69648);
				// Cache field ajc$anno$3 pairs with descriptor ajc$tjp_3; both belong to
				// setIgnore.
				Annotation annotation = ajc$anno$3;
				// Null only until the first successful lookup, given that setIgnore carries
				// @Instrumented.
				if (annotation == null) {
					// The lookup list must match setIgnore's three parameters exactly: user,
					// request, response.
					annotation = RequestMapper.class
							.getDeclaredMethod("setIgnore", IAuthenticatedUser.class, HttpServletRequest.class,
							HttpServletResponse.class).getAnnotation(Instrumented.class);
					// Once set, later calls never touch reflection again for this handler.
					ajc$anno$3 = annotation;
				}
				// Void handler: the aspect's result is ignored.
				aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
			} finally {
				// Runs before the outer catch, so a failing body still reaches MetricsAspect and
				// the throwable is rethrown afterwards unchanged.
				MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
			}
		} catch (Throwable thrown) {
			// rethrows checked exceptions without declaring them
			throw rethrow$(thrown);
		}
	}

	/**
	 * GET /destroy_forward/sessions/{sessionId}, a GET unlike the POST destroy route. It is
	 * wrapped like clearSession, using descriptor ajc$tjp_4 and cache ajc$anno$4, and its body
	 * calls destroyAndForward on the session controller.
	 */
	@RequestMapping(value = "/destroy_forward/sessions/{sessionId}", method = RequestMethod.GET)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.destroySessionAndForward")
	public void destroySessionAndForward(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Four join point arguments: user, session id, request, response, in declaration order.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] { authUser, sessionId, request, response });
		// The finally below guarantees MetricsAspect runs once the join point exists.
		try {
			// Aspect instance fetched for this call only.
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// this first and the join point last, as in every closure state in this class.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// The returned ProceedingJoinPoint is the handle the aspect proceeds through.
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure9(closureArgs).linkClosureAndJoinPoint(69648);
			// Reads ajc$anno$4, null until this handler's first call.
			Annotation annotation = ajc$anno$4;
			// First-call branch; later calls skip it.
			if (annotation == null) {
				// Parameter types must track destroySessionAndForward's signature exactly, or
				// NoSuchMethodException follows on every call.
				annotation = RequestMapper.class
						.getDeclaredMethod("destroySessionAndForward", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				// Caches the annotation so reflection runs at most a few times under concurrent
				// first calls.
				ajc$anno$4 = annotation;
			}
			// Void result; the aspect's return value is discarded.
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// Runs on success and on failure alike.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	@RequestMapping(value = "/transitionGuest/sessions/{sessionId}", method = RequestMethod.POST)
	@ResponseBody
	@WithAuthenticatedUser(required = true, allowGuest = true)
	@Instrumented("api.vqlweb.transitionGuestSession")
	public void transitionGuestSession(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Descriptor ajc$tjp_5 names transitionGuestSession.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] { authUser, sessionId, request, response });
		// Covered by the MetricsAspect finally below.
		try {
			// Aspect instance for this call.
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// Closure state: this, the four arguments, then the join point.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// Linked join point handed to the aspect as its proceed target.
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure11(closureArgs).linkClosureAndJoinPoint(69648);
			// Cache ajc$anno$5, empty until first use.
			Annotation annotation = ajc$anno$5;
			// Lookup only on the first call.
			if (annotation == null) {
				// Types must match transitionGuestSession's declaration.
				annotation = RequestMapper.class
						.getDeclaredMethod("transitionGuestSession", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				// Later calls reuse the cached annotation.
				ajc$anno$5 = annotation;
			}
			// Void handler, so the aspect result is dropped.
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// After-advice runs whether or not the transition succeeded.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	@RequestMapping(value = "/bootstrapSession/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true, oauthScopes = {OAuthScopes.VIEWS_EMBED_BASE})
	@Instrumented("api.vqlweb.bootstrapSession")
	@UserThrottled({ "vizqlserver.bootstrap.hourly", "vizqlserver.bootstrap.daily" })
	public void bootstrapSession(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Descriptor ajc$tjp_6 names bootstrapSession.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] { authUser, sessionId, request, response });
		// Everything below runs under the MetricsAspect finally.
		try {
			// Aspect instance for this call.
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// State order matches the signature, framed by this and the join point.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// Linked join point that the aspect proceeds through.
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure13(closureArgs).linkClosureAndJoinPoint(69648);
			// Cache ajc$anno$6, empty until the first bootstrap request.
			Annotation annotation = ajc$anno$6;
			// Reflection only on the first call.
			if (annotation == null) {
				// Types mirror bootstrapSession's four parameters.
				annotation = RequestMapper.class
						.getDeclaredMethod("bootstrapSession", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				// Stored for all later requests.
				ajc$anno$6 = annotation;
			}
			// Void handler; any result is discarded.
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// After-advice fires even if the aspect throws, for example when throttled.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * GET /tempfile/sessions/{sessionId}; the session controller's renderTempFile writes the file
	 * to the response. The layout-specific variant is getDashboardTempFile further down.
	 */
	@RequestMapping(value = "/tempfile/sessions/{sessionId}", method = RequestMethod.GET)
	@SkipCsrfValidation
	@ResponseBody
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.getSessionTempFile")
	public void getSessionTempFile(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Descriptor ajc$tjp_7 names getSessionTempFile.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] { authUser, sessionId, request, response });
		// Covered by the finally below.
		try {
			// Aspect instance for this call.
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// State framing as in the other handlers.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// Linked join point for the aspect.
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure15(closureArgs).linkClosureAndJoinPoint(69648);
			// Cache ajc$anno$7, empty at first.
			Annotation annotation = ajc$anno$7;
			// First-call lookup branch.
			if (annotation == null) {
				// Parameter types must match getSessionTempFile.
				annotation = RequestMapper.class
						.getDeclaredMethod("getSessionTempFile", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				// Filled once, reused afterwards.
				ajc$anno$7 = annotation;
			}
			// Void handler: the file content is written by the controller, not returned.
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// Runs after the response has been written or the failure thrown.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	@RequestMapping(value = "/save_shared_view/sessions/{sessionId}", method = RequestMethod.POST)
	@ResponseBody
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.createAndSaveView")
	public CreateAndSaveSharedViewResponse createAndSaveView(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Descriptor ajc$tjp_8 names createAndSaveView.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] { authUser, sessionId, request, response });
		// The return inside the try still passes through the finally before leaving.
		try {
			// Aspect instance for this call.
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// State: this, the arguments, then the join point.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// Linked join point for the aspect.
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure17(closureArgs).linkClosureAndJoinPoint(69648);
			// Cache ajc$anno$8, empty at first.
			Annotation annotation = ajc$anno$8;
			// First-call lookup branch.
			if (annotation == null) {
				// Types must match createAndSaveView.
				annotation = RequestMapper.class
						.getDeclaredMethod("createAndSaveView", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				// Cached for later calls.
				ajc$anno$8 = annotation;
			}
			// The aspect returns Object; the cast fails with ClassCastException if it hands back
			// anything other than this response type or null.
			return (CreateAndSaveSharedViewResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// Runs after the return value is computed and before the method actually returns.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * POST /publish/sessions/{sessionId}. The request parameter is a MultipartHttpServletRequest,
	 * so only multipart requests can bind. Guests are not allowed, since allowGuest is not set.
	 */
	@ResponseBody
	@RequestMapping(value = "/publish/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.publishSession")
	public PublishSessionResponse publishSession(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Descriptor ajc$tjp_9 names publishSession; the join point carries the multipart request
		// as given.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] { authUser, sessionId, request, response });
		// Covered by the finally below.
		try {
			// Aspect instance for this call.
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// State framing as elsewhere.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// Linked join point for the aspect.
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure19(closureArgs).linkClosureAndJoinPoint(69648);
			// Cache ajc$anno$9, empty at first.
			Annotation annotation = ajc$anno$9;
			// First-call lookup branch.
			if (annotation == null) {
				// The lookup must name MultipartHttpServletRequest, not HttpServletRequest, or
				// getDeclaredMethod finds no method.
				annotation = RequestMapper.class
						.getDeclaredMethod("publishSession", IAuthenticatedUser.class, String.class,
						MultipartHttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				// Cached for later calls.
				ajc$anno$9 = annotation;
			}
			// Cast to PublishSessionResponse; a different result type from the aspect would raise
			// ClassCastException.
			return (PublishSessionResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// After-advice for the publish call.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * POST /publish_as/sessions/{sessionId} shares PublishSessionResponse and the multipart
	 * binding with publishSession but calls publishSessionAsNewWorkbook on the publishing
	 * controller.
	 */
	@ResponseBody
	@RequestMapping(value = "/publish_as/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.publishSessionAsNewWorkbook")
	public PublishSessionResponse publishSessionAsNewWorkbook(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response) throws Exception {
		// Descriptor ajc$tjp_10 names publishSessionAsNewWorkbook.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] { authUser, sessionId, request, response });
		// Covered by the finally below.
		try {
			// Aspect instance for this call.
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// State framing as elsewhere.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// Linked join point for the aspect.
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure21(closureArgs).linkClosureAndJoinPoint(69648);
			// Cache ajc$anno$10, empty at first.
			Annotation annotation = ajc$anno$10;
			// First-call lookup branch.
			if (annotation == null) {
				// Again the multipart request type is part of the signature being looked up.
				annotation = RequestMapper.class
						.getDeclaredMethod("publishSessionAsNewWorkbook", IAuthenticatedUser.class, String.class,
						MultipartHttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				// Cached for later calls.
				ajc$anno$10 = annotation;
			}
			// Same result type as publishSession.
			return (PublishSessionResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// After-advice for the publish-as call.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * POST /publish_ds/sessions/{sessionId}; multipart like the other publish routes, but the
	 * result is a PublishDatasourceResponse from publishEmbeddedDatasource.
	 */
	@ResponseBody
    @RequestMapping(value = "/publish_ds/sessions/{sessionId}", method = RequestMethod.POST)
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.publishEmbeddedDatasource")
    public PublishDatasourceResponse publishEmbeddedDatasource(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_11 names publishEmbeddedDatasource.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[] { authUser, sessionId, request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // State framing as elsewhere.
            Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure23(closureArgs).linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$11, empty at first.
            Annotation annotation = ajc$anno$11;
            // First-call lookup branch.
            if (annotation == null) {
                // Lookup types include MultipartHttpServletRequest.
                annotation = RequestMapper.class
                        .getDeclaredMethod("publishEmbeddedDatasource", IAuthenticatedUser.class, String.class,
                        MultipartHttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$11 = annotation;
            }
            // Cast to the data source response type.
            return (PublishDatasourceResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice for the data source publish.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

	/**
	 * Descriptors and annotation caches come in pairs per inline-advised handler: ajc$tjp_N is
	 * assigned once by ajc$preClinit, and ajc$anno$N starts null and is filled by the handler on
	 * its first call. This pair, number 2, belongs to clearSession.
	 */
	private static JoinPoint.StaticPart ajc$tjp_2;

	/**
	 * Written without synchronization; concurrent writers store equal annotations for the same
	 * method, so readers see either null, which causes a lookup, or a usable value.
	 */
	private static Annotation ajc$anno$2;

	/**
	 * Pair 3 belongs to setIgnore.
	 */
	private static JoinPoint.StaticPart ajc$tjp_3;

	private static Annotation ajc$anno$3;

	/**
	 * Pair 4 belongs to destroySessionAndForward.
	 */
	private static JoinPoint.StaticPart ajc$tjp_4;

	private static Annotation ajc$anno$4;

	/**
	 * Pair 5 belongs to transitionGuestSession.
	 */
	private static JoinPoint.StaticPart ajc$tjp_5;

	private static Annotation ajc$anno$5;

	/**
	 * Pair 6 belongs to bootstrapSession.
	 */
	private static JoinPoint.StaticPart ajc$tjp_6;

	private static Annotation ajc$anno$6;

	/**
	 * Pair 7 belongs to getSessionTempFile.
	 */
	private static JoinPoint.StaticPart ajc$tjp_7;

	private static Annotation ajc$anno$7;

	/**
	 * Pair 8 belongs to createAndSaveView.
	 */
	private static JoinPoint.StaticPart ajc$tjp_8;

	private static Annotation ajc$anno$8;

	/**
	 * Pair 9 belongs to publishSession.
	 */
	private static JoinPoint.StaticPart ajc$tjp_9;

	private static Annotation ajc$anno$9;

	/**
	 * Pair 10 belongs to publishSessionAsNewWorkbook.
	 */
	private static JoinPoint.StaticPart ajc$tjp_10;

	private static Annotation ajc$anno$10;

	/**
	 * Pair 11 belongs to publishEmbeddedDatasource.
	 */
	private static JoinPoint.StaticPart ajc$tjp_11;

	private static Annotation ajc$anno$11;


    /**
     * Target of the session lifecycle routes: inform, destroy, clear, route removal,
     * destroy-and-forward, bootstrap, temp files, shared views, global filters, server metrics,
     * status and health checks, and sheet data sources.
     */
    private final SessionController m_sessionController;

    /**
     * Target of the layout routes: layout temp files, export and autocomplete.
     */
    private final DashboardController m_dashboardController;

    /**
     * Target of the four trusted ticket routes: ticket by credentials, ticket by client address,
     * redirect with ticket, and redemption.
     */
    private final TrustedController m_trustedController;

    /**
     * Target of the show* page and JSON routes, post-load operations, view authorization, keychain
     * updates, exports, sheet images and guest transition.
     */
    private final ViewerController m_viewerController;

    /**
     * Target of the three multipart publish routes.
     */
    private final PublishingController m_publishingController;

   /**
    * Target of the per-view routes: cache URL, crosstab export, view data, CSV export, tiles and
    * regions.
    */
   private final WorksheetController m_worksheetController;

   /**
    * Target of the quick filter routes: children, search, indexed search and filter items.
    */
   private final FilterController m_filterController;

   /**
    * Target of command execution and cancellation.
    */
   private final CommandController m_commandController;

   private final ExceptionController m_exceptionController;

   /**
    * Target of the apply and create snapshot routes.
    */
   private final VizSnapshotController m_vizSnapshotController;

   /**
    * Target of listing, fetching, defaulting, saving, updating and destroying customized views.
    */
   private final CustomizedViewController m_customizedViewController;

   /**
    * Target of saving and downloading metrics views.
    */
   private final MetricsController m_metricsController;

   /**
    * Target of the upload size query and of upload create, append and cancel.
    */
   private final FileUploadController m_fileUploadController;

    /**
     * Target of the extract routes: trigger, poll, change to live, move to background and cancel.
     */
    private final ExtractController m_extractController;

    /**
     * Target of the draft status route.
     */
    private final AutoSaveController m_autoSaveController;

    /**
     * Used only by the handlers written out in full in this class: the CSP report, client abort
     * and invalid session handlers.
     */
    private static final Logger log = LoggerFactory.getLogger(RequestMapper.class);



    // No piece held the constructor; the final controllers above are injected through it.
    @Autowired
    public RequestMapper(SessionController sessionController,
            DashboardController dashboardController,
            TrustedController trustedController,
            ViewerController viewerController,
            PublishingController publishingController,
            WorksheetController worksheetController,
            FilterController filterController,
            CommandController commandController,
            ExceptionController exceptionController,
            VizSnapshotController vizSnapshotController,
            CustomizedViewController customizedViewController,
            MetricsController metricsController,
            FileUploadController fileUploadController,
            ExtractController extractController,
            AutoSaveController autoSaveController) {
        // Plain assignments with no null checks here; Spring's constructor injection is what must
        // supply every controller, and a null one would surface only when a route that uses it is
        // called.
        m_sessionController = sessionController;
        m_dashboardController = dashboardController;
        m_trustedController = trustedController;
        m_viewerController = viewerController;
        m_publishingController = publishingController;
        m_worksheetController = worksheetController;
        m_filterController = filterController;
        m_commandController = commandController;
        m_exceptionController = exceptionController;
        m_vizSnapshotController = vizSnapshotController;
        m_customizedViewController = customizedViewController;
        m_metricsController = metricsController;
        m_fileUploadController = fileUploadController;
        m_extractController = extractController;
        m_autoSaveController = autoSaveController;
    }
    // Join point descriptors and cached @Instrumented annotations for the woven handlers below
    private static JoinPoint.StaticPart ajc$tjp_67;

    /**
     * Pair 67 belongs to saveCustomizedView; numbering continues one pair per handler up to 84,
     * which belongs to pollExtractCreationStatus.
     */
    private static Annotation ajc$anno$67;

    private static JoinPoint.StaticPart ajc$tjp_68;

    /**
     * Pair 68 belongs to updateCustomizedView.
     */
    private static Annotation ajc$anno$68;

    private static JoinPoint.StaticPart ajc$tjp_69;

    /**
     * Pair 69 belongs to getExport.
     */
    private static Annotation ajc$anno$69;

    private static JoinPoint.StaticPart ajc$tjp_70;

    /**
     * Pair 70 belongs to getSheetImage.
     */
    private static Annotation ajc$anno$70;

    private static JoinPoint.StaticPart ajc$tjp_71;

    /**
     * Pair 71 belongs to destroyCustomizedView.
     */
    private static Annotation ajc$anno$71;

    private static JoinPoint.StaticPart ajc$tjp_72;

    /**
     * Pair 72 belongs to applyVizSnapshot.
     */
    private static Annotation ajc$anno$72;

    private static JoinPoint.StaticPart ajc$tjp_73;

    /**
     * Pair 73 belongs to createVizSnapshot.
     */
    private static Annotation ajc$anno$73;

    private static JoinPoint.StaticPart ajc$tjp_74;

    /**
     * Pair 74 belongs to getMaxFileUploadSize.
     */
    private static Annotation ajc$anno$74;

    private static JoinPoint.StaticPart ajc$tjp_75;

    /**
     * Pair 75 belongs to createFileUpload.
     */
    private static Annotation ajc$anno$75;

    private static JoinPoint.StaticPart ajc$tjp_76;

    /**
     * Pair 76 belongs to appendFileUpload.
     */
    private static Annotation ajc$anno$76;

    private static JoinPoint.StaticPart ajc$tjp_77;

    /**
     * Pair 77 belongs to cancelFileUpload.
     */
    private static Annotation ajc$anno$77;

    private static JoinPoint.StaticPart ajc$tjp_78;

    /**
     * Pair 78 belongs to saveMetricsView.
     */
    private static Annotation ajc$anno$78;

    private static JoinPoint.StaticPart ajc$tjp_79;

    /**
     * Pair 79 belongs to downloadMetricsView.
     */
    private static Annotation ajc$anno$79;

    private static JoinPoint.StaticPart ajc$tjp_80;

    /**
     * Pair 80 belongs to unknownRoute.
     */
    private static Annotation ajc$anno$80;

    private static JoinPoint.StaticPart ajc$tjp_81;

    /**
     * Pair 81 belongs to showRevision.
     */
    private static Annotation ajc$anno$81;

    private static JoinPoint.StaticPart ajc$tjp_82;

    /**
     * Pair 82 belongs to getDraftStatus.
     */
    private static Annotation ajc$anno$82;

    private static JoinPoint.StaticPart ajc$tjp_83;

    /**
     * Pair 83 belongs to triggerExtractCreation.
     */
    private static Annotation ajc$anno$83;

    private static JoinPoint.StaticPart ajc$tjp_84;

    private static Annotation ajc$anno$84;

  /**
   * Pairs 108 to 120 serve the exception handlers written as one expression, from
   * handleOAuthUnsupportedException to handleConentUnmodifiedException; those fill their cache
   * inside a conditional expression rather than an if statement.
   */
  private static JoinPoint.StaticPart ajc$tjp_108;

  private static Annotation ajc$anno$108;

  /**
   * Pair 109 belongs to handleGetExportException.
   */
  private static JoinPoint.StaticPart ajc$tjp_109;

  private static Annotation ajc$anno$109;

  /**
   * Pair 110 belongs to handleNoLicenseException.
   */
  private static JoinPoint.StaticPart ajc$tjp_110;

  private static Annotation ajc$anno$110;

  /**
   * Pair 111 belongs to handleRemoteOperationPermissionDeniedException.
   */
  private static JoinPoint.StaticPart ajc$tjp_111;

  private static Annotation ajc$anno$111;

  /**
   * Pair 112 belongs to handleClientException.
   */
  private static JoinPoint.StaticPart ajc$tjp_112;

  private static Annotation ajc$anno$112;

  /**
   * Pair 113 belongs to handlePublishingException.
   */
  private static JoinPoint.StaticPart ajc$tjp_113;

  private static Annotation ajc$anno$113;

  /**
   * Pair 114 belongs to handleCustomizedViewUnavailableException.
   */
  private static JoinPoint.StaticPart ajc$tjp_114;

  private static Annotation ajc$anno$114;

  /**
   * Pair 115 belongs to handleThrowable.
   */
  private static JoinPoint.StaticPart ajc$tjp_115;

  private static Annotation ajc$anno$115;

  /**
   * Pair 116 belongs to handleOutOfMemory.
   */
  private static JoinPoint.StaticPart ajc$tjp_116;

  private static Annotation ajc$anno$116;

  /**
   * Pair 117 belongs to handleServerLoginException.
   */
  private static JoinPoint.StaticPart ajc$tjp_117;

  private static Annotation ajc$anno$117;

  /**
   * Pair 118 belongs to handleNoPermissionException.
   */
  private static JoinPoint.StaticPart ajc$tjp_118;

  private static Annotation ajc$anno$118;

  /**
   * Pair 119 belongs to handleInvalidRequestException.
   */
  private static JoinPoint.StaticPart ajc$tjp_119;

  private static Annotation ajc$anno$119;

  private static JoinPoint.StaticPart ajc$tjp_120;

  private static Annotation ajc$anno$120;

    /**
     * Descriptors 0, 1 and 12 to 66 are assigned in ajc$preClinit like the rest, but no ajc$anno$
     * field is declared for these numbers.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    private static JoinPoint.StaticPart ajc$tjp_1;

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


    /**
     * GET /get_global_filters/sessions/{sessionId}; calls its body directly, so neither aspect is
     * invoked from here.
     */
    @RequestMapping(value = "/get_global_filters/sessions/{sessionId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getGlobalFilters")
    public void getGlobalFilters(IAuthenticatedUser authUser, @PathVariable("sessionId") String sessionId, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Null join point; the body forwards all four arguments to the session controller.
        getGlobalFilters_aroundBody24(this, authUser, sessionId, request, response, null);
    }

    @RequestMapping(value = "/server_metrics", method = RequestMethod.PUT)
    @Instrumented("api.vqlweb.putServerMetrics")
    public void putServerMetrics(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Direct body call with only the request and response.
        putServerMetrics_aroundBody26(this, request, response, null);
    }

    /**
     * POST /trusted with both username and password present. Spring treats the params condition as
     * more specific, so such requests come here rather than to getTrustedTicketClientIp, which
     * shares the path and method.
     */
    @RequestMapping(value = "/trusted", method = RequestMethod.POST, params = {"username", "password"})
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.getTrustedTicket")
    public void getTrustedTicket(@RequestParam("username") String username,
                                 @RequestParam("password") String password,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {
        // Credentials are forwarded as received; this class does no checking of them.
        getTrustedTicket_aroundBody28(this, username, password, request, response, null);
    }

    /**
     * POST /trusted without both credential parameters falls to this mapping; the trusted
     * controller works from the request alone.
     */
    @RequestMapping(value = {"/trusted"}, method = {RequestMethod.POST})
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.getTrustedTicketClientIp")
    public void getTrustedTicketClientIp(HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {
        // Direct body call with request and response only.
        getTrustedTicketClientIp_aroundBody30(this, request, response, null);
    }

    /**
     * POST /trusted/getRedirectWithTrustedTicket requires redirUrl. With required = false the user
     * argument may come without an authenticated session, depending on the resolver outside this
     * class.
     */
    @RequestMapping(value = "/trusted/getRedirectWithTrustedTicket", method = {RequestMethod.POST}, params = {"redirUrl"})
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getRedirectWithTrustedTicket")
    public void getRedirectWithTrustedTicket(
            IAuthenticatedUser authUser, HttpServletRequest request,
            HttpServletResponse response, @RequestParam("redirUrl") String redirUrl) throws Exception {
        // Note the argument order: redirUrl comes last, after the request and response.
        getRedirectWithTrustedTicket_aroundBody32(this, authUser, request, response, redirUrl, null);
    }

    @RequestMapping(value = {"/trusted/{ticket}/**"}, method = {RequestMethod.GET})
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.redeemTrustedTicket")
    public void redeemTrustedTicket(@PathVariable("ticket") String ticket,
                                    @RequestParam(value = ":redirUrl", required = false) String redirUrl,
                                    Model model,
                                    HttpServletRequest request,
                                    HttpServletResponse response) throws Throwable {
        // Direct body call; the model is passed to the body but not on to the trusted controller.
        redeemTrustedTicket_aroundBody34(this, ticket, redirUrl, model, request, response, null);
    }

    /**
     * GET /tempfile/sessions/{sessionId}/layouts/{layoutId}; the layout-level counterpart of
     * getSessionTempFile, served by the dashboard controller.
     */
    @RequestMapping(value = {"/tempfile/sessions/{sessionId}/layouts/{layoutId}"}, method = {RequestMethod.GET})
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getDashboardTempFile")
    public void getDashboardTempFile(IAuthenticatedUser authUser,
                                     @PathVariable("sessionId") String sessionId,
                                     @PathVariable("layoutId") String layoutId,
                                     HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // Direct body call with the layout id between the session id and the request.
        getDashboardTempFile_aroundBody36(this, authUser, sessionId, layoutId, request, response, null);
    }

    /**
     * GET /export/sessions/{sessionId}/layouts/{layoutId}; the dashboard controller writes the
     * export to the response itself.
     */
    @RequestMapping(value = {"/export/sessions/{sessionId}/layouts/{layoutId}"}, method = {RequestMethod.GET})
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.export")
    public void export(final IAuthenticatedUser authUser,
                       @PathVariable("sessionId") final String sessionId,
                       @PathVariable("layoutId") final String layoutId,
                       final HttpServletRequest request,
                       final HttpServletResponse response) throws Exception {
        // Direct body call; nothing is returned to Spring.
        export_aroundBody38(this, authUser, sessionId, layoutId, request, response, null);
    }

    @RequestMapping(value = {"/getautocomplete/sessions/{sessionId}/layouts/{layoutId}"}, method = {RequestMethod.GET})
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @ResponseBody
    @Instrumented("api.vqlweb.getAutocomplete")
    public AutocompleteResponse getAutocomplete(IAuthenticatedUser authUser,
                                            @PathVariable("sessionId") String sessionId,
                                            @PathVariable("layoutId") String layoutId,
                                            HttpServletRequest request,
                                            HttpServletResponse response) throws Exception
    {
        // Returns the dashboard controller's result unchanged.
        return getAutocomplete_aroundBody40(this, authUser, sessionId, layoutId, request, response, null);
    }

    /**
     * GET /performPostLoadOperations/sessions/{sessionId}/layouts/{layoutId}; it names the
     * VIEWS_EMBED_BASE scope like bootstrapSession and showView.
     */
    @RequestMapping(value = {"/performPostLoadOperations/sessions/{sessionId}/layouts/{layoutId}"},
            method = {RequestMethod.GET})
    @WithAuthenticatedUser(required = true, allowGuest = true,
            allowRestrictedTrustedAuth = true,
            oauthScopes = {OAuthScopes.VIEWS_EMBED_BASE})
    @ResponseBody
    @Instrumented("api.vqlweb.performPostLoadOperations")
    public PostLoadOperationsResponse performPostLoadOperations(IAuthenticatedUser authUser,
                                                                @PathVariable("sessionId") String sessionId,
                                                                @PathVariable("layoutId") String layoutId,
                                                                HttpServletRequest request,
                                                                HttpServletResponse response) throws Exception
    {
        // Returns the viewer controller's PostLoadOperationsResponse unchanged.
        return performPostLoadOperations_aroundBody42(this, authUser, sessionId, layoutId, request, response, null);
    }


    /**
     * Authorizes the view for the given session. Cached sessions are not accepted.
     */
    @RequestMapping(value = "/sessions/{sessionId}/authview", method = RequestMethod.POST)
    @WithAuthenticatedUser(required = true, allowGuest = true,
            allowCachedSession = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.authorizeView")
    public void authorizeView(IAuthenticatedUser authUser,
                              @PathVariable("sessionId") String sessionId,
                              HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The body calls authView on the viewer controller with all four arguments.
        authorizeView_aroundBody44(this, authUser, sessionId, request, response, null);
    }

    /**
     * Updates the keychain of the given session.
     */
    @RequestMapping(value = "/sessions/{sessionId}/updateSessionKeychain", method = RequestMethod.POST)
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.updateSessionKeychain")
    public void updateSessionKeychain(IAuthenticatedUser authUser,
                                      @PathVariable("sessionId") String sessionId,
                                      HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {
        // Only the session id and the response reach the viewer controller; the body wraps the id
        // in VizqlParams.
        updateSessionKeychain_aroundBody46(this, authUser, sessionId, request, response, null);
    }

    /**
     * Shows a new workbook for the site, datasource repository URL and auxiliary identifier given.
     *
     * @return the name of the view to display.
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showNewWorkbookFromDatasource", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewWorkbookFromDatasource")
    public String showNewWorkbookFromDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                Model model,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // The HTML variant: the body lets the viewer controller fill the model, then returns the
        // fixed template name.
        return showNewWorkbookFromDatasource_aroundBody48(this, siteUrl, dataSourceRepoUrl, auxiliaryIdentifier, model, authUser, request, response, null);
    }

    /**
     * JSON-only variant of showNewWorkbookFromDatasource; the result is written to the response.
     *
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showNewWorkbookFromDatasource", method = RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewWorkbookFromDatasourceJsonOnly")
    public void showNewWorkbookFromDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // Void with a HttpServletResponse argument and no @ResponseBody, so Spring treats the
        // response as already handled and renders no view; the viewer controller's JSON-only
        // method writes the body.
        showNewWorkbookFromDatasource_aroundBody50(this, siteUrl, dataSourceRepoUrl, auxiliaryIdentifier, authUser, request, response, null);
    }

    /**
     * Shows the scratchpad for the site, datasource repository URL and auxiliary identifier given.
     *
     * @return the name of the view to display.
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showScratchpad", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showScratchpad")
    public String showScratchpad(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                Model model,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // HTML scratchpad; the body passes null for the project and returns the shared viewer
        // template.
        return showScratchpad_aroundBody52(this, siteUrl, dataSourceRepoUrl, auxiliaryIdentifier, model, authUser, request, response, null);
    }

    /**
     * JSON-only variant of showScratchpad; the result is written to the response.
     *
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showScratchpad", method = RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showScratchpadJsonOnly")
    public void showScratchpad(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // JSON scratchpad; same slot layout as the HTML variant but written straight to the
        // response.
        showScratchpad_aroundBody54(this, siteUrl, dataSourceRepoUrl, auxiliaryIdentifier, authUser, request, response, null);
    }

    /**
     * Shows the scratchpad without a datasource for the site, project and auxiliary identifier given.
     *
     * @return the name of the view to display.
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showScratchpadNoDatasource", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showScratchpadNoDatasource")
    public String showScratchpadNoDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":project") String projectId,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                Model model,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // The :project value goes into the project slot and the data source slot is null; :aux
        // arrives in the body under the name workbookName.
        return showScratchpadNoDatasource_aroundBody56(this, siteUrl, projectId, auxiliaryIdentifier, model, authUser, request, response, null);
    }

    /**
     * JSON-only variant of showScratchpadNoDatasource; the result is written to the response.
     *
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showScratchpadNoDatasource", method = RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showScratchpadNoDatasourceJsonObnly")
    public void showScratchpadNoDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":project") String projectId,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
        // JSON counterpart of the NoDatasource route; same slot layout, no model.
        showScratchpadNoDatasource_aroundBody58(this, siteUrl, projectId, auxiliaryIdentifier, authUser, request, response, null);
    }


    /*
     * Controller for Metrics
     */

    /**
     * Shows a new metric for the site, datasource repository URL and auxiliary identifier given.
     * Requires the MetricsAuthoring feature flag.
     *
     * @return the name of the view to display.
     * @throws Exception if there is some error setting up the view.
     */
    @RequestMapping(value = "/showNewMetricFromDatasource", method = RequestMethod.GET)
    @SkipCsrfValidation
    @FeatureControl(requiredFeatureFlags = { "MetricsAuthoring" })
    @WithAuthenticatedUser(required = true, allowGuest = false)
    @Instrumented("api.vqlweb.showNewMetricFromDatasource")
    public String showNewMetricFromDatasource(@RequestParam(":site") String siteUrl,
                                                @RequestParam(":ds") String dataSourceRepoUrl,
                                                @RequestParam(":aux") String auxiliaryIdentifier,
                                                Model model,
                                                IAuthenticatedUser authUser,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
            throws Exception {
       // Gated by the MetricsAuthoring feature flag and closed to guests. The body passes :aux on
       // as the metric name and returns the shared viewer template.
       return showNewMetricFromDatasource_aroundBody60(this, siteUrl, dataSourceRepoUrl, auxiliaryIdentifier, model, authUser, request, response, null);
    }


    /**
     * Shows a new NLP workbook with the landing layout.
     */
    @RequestMapping(value="/showNewNlpWorkbookWithLandingLayout", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewNlpWorkbookWithLandingLayout")
    public String showNewNlpWorkbookWithLandingLayout(@RequestParam(":site") String site, @RequestParam(":repoUrl") String repoUrl,
                                     @RequestParam(value = "origin", required = false) String nlpOrigin,
                                     Model model, IAuthenticatedUser authenticatedUser, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // GET /showNewNlpWorkbookWithLandingLayout; the optional origin arrives as null when
        // absent, and the body fixes the layout to "landing".
        return showNewNlpWorkbookWithLandingLayout_aroundBody62(this, site, repoUrl, nlpOrigin, model, authenticatedUser, request, response, null);
    }

    /**
     * Shows a new NLP workbook with the exploration layout.
     */
    @RequestMapping(value="/showNewNlpWorkbookWithExplorationLayout", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewNlpWorkbookWithExplorationLayout")
    public String showNewNlpWorkbookWithExplorationLayout(@RequestParam(":site") String site,
                                     @RequestParam(value = "origin", required = false) String nlpOrigin, @RequestParam(":repoUrl") String repoUrl,
                                     Model model, IAuthenticatedUser authenticatedUser, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // Note the argument order: nlpOrigin comes before repoUrl here, and the body reorders them
        // for the controller call.
        return showNewNlpWorkbookWithExplorationLayout_aroundBody64(this, site, nlpOrigin, repoUrl, model, authenticatedUser, request, response, null);
    }

    /**
     * Shows a new NLP Lens workbook with the landing layout.
     */
    @RequestMapping(value="/showNewNlpLensWorkbookWithLandingLayout", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewNlpLensWorkbookWithLandingLayout")
    public String showNewNlpLensWorkbookWithLandingLayout(@RequestParam(":site") String site,
                                     @RequestParam(":repoUrl") String repoUrl,
                                     @RequestParam(value = "origin", required = false) String nlpOrigin,
                                     Model model, IAuthenticatedUser authenticatedUser, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // The landing Lens variant is the only NLP route whose body catches
        // FailedAuthorizationException and renders a separate template instead of propagating it.
        return showNewNlpLensWorkbookWithLandingLayout_aroundBody66(this, site, repoUrl, nlpOrigin, model, authenticatedUser, request, response, null);
    }

    /**
     * Shows a new NLP Lens workbook with the exploration layout.
     */
    @RequestMapping(value="/showNewNlpLensWorkbookWithExplorationLayout", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showNewNlpLensWorkbookWithExplorationLayout")
    public String showNewNlpLensWorkbookWithExplorationLayout(@RequestParam(":site") String site,
                                     @RequestParam(value = "origin", required = false) String nlpOrigin,
                                     @RequestParam(":repoUrl") String repoUrl,
                                     Model model, IAuthenticatedUser authenticatedUser, HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // Exploration Lens variant: a FailedAuthorizationException from the controller propagates
        // to handleFailedAuthorizationException instead of being caught in the body.
        return showNewNlpLensWorkbookWithExplorationLayout_aroundBody68(this, site, nlpOrigin, repoUrl, model, authenticatedUser, request, response, null);
    }

    /**
     * Shows a new workbook.
     */
    @RequestMapping(value="/showNewWorkbook", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true)
    @Instrumented("api.vqlweb.showNewWorkbook")
    public String showNewWorkbook(@RequestParam(":site") String site, @RequestParam(":project") String project,
                                     @RequestParam(":aux") String aux, Model model, IAuthenticatedUser authenticatedUser, 
                                     HttpServletRequest request, HttpServletResponse response) throws Exception {

    
        // GET /showNewWorkbook allows guests and does not set allowRestrictedTrustedAuth; the body
        // returns the shared viewer template.
        return showNewWorkbook_aroundBody70(this, site, project, aux, model, authenticatedUser, request, response, null);
    }

    /**
     * Shows a new workbook as a JSON-only response.
     */
    @RequestMapping(value="/showNewWorkbook", method=RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true)
    @Instrumented("api.vqlweb.showNewWorkbookJsonOnly")
    public void showNewWorkbookJsonOnly(@RequestParam(":site") String site, @RequestParam(":project") String project,
                              @RequestParam(":aux") String aux, IAuthenticatedUser authenticatedUser,
                              HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Selected over showNewWorkbook when :jsonOnly=true is present, because the params
        // condition makes the mapping more specific.
        showNewWorkbookJsonOnly_aroundBody72(this, site, project, aux, authenticatedUser, request, response, null);
    }

    /**
     * Shows a new metric.
     */
    @RequestMapping(value="/showNewMetric", method=RequestMethod.GET)
    @SkipCsrfValidation
    @FeatureControl(requiredFeatureFlags = "MetricsAuthoring")
    @WithAuthenticatedUser(required = true, allowGuest = true)
    @Instrumented("api.vqlweb.showNewMetric")
    public String showNewMetric(@RequestParam(":site") String site, @RequestParam(":project") String project,
                                     @RequestParam(":aux") String aux, Model model, IAuthenticatedUser authenticatedUser,
                                     HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Like showNewWorkbook but gated by the MetricsAuthoring flag; :aux reaches the controller
        // in the metric name slot.
        return showNewMetric_aroundBody74(this, site, project, aux, model, authenticatedUser, request, response, null);
    }

    /**
     * Shows an authoring view as a JSON-only response.
     */
    @RequestMapping(value="/showAuthoring", method=RequestMethod.GET, params = ":jsonOnly=true")
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.showAuthoringViewJsonOnly")
    public void showAuthoringViewJsonOnly(@RequestParam(":site") String site,
                                          @RequestParam(":wb") String wb, @RequestParam(":vw") String vw,
                                          @RequestParam(value = ":authSheet", required = false) String authSheet,
                                          Model model, IAuthenticatedUser authenticatedUser,
                                          HttpServletRequest request,
                                          HttpServletResponse response) throws Exception {
        // The optional :authSheet arrives as null when absent; the model is forwarded even though
        // this variant writes JSON.
        showAuthoringViewJsonOnly_aroundBody76(this, site, wb, vw, authSheet, model, authenticatedUser, request, response, null);
    }


  /**
   * GET /showAuthoring without :jsonOnly=true. :extractDraftId is an Integer, so an absent
   * parameter binds as null instead of failing int conversion.
   */
  @RequestMapping(value="/showAuthoring", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
  @Instrumented("api.vqlweb.showAuthoringView")
  public String showAuthoringView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      @RequestParam(value=":authSheet", required=false) String authoringSheet,
      @RequestParam(value=":extractDraftId", required=false) Integer extractDraftId,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
      // Both optional values, authoringSheet and extractDraftId, may be null when the body passes
      // them on.
      return showAuthoringView_aroundBody78(this, siteUrl, workbookName, viewName, authoringSheet, extractDraftId, model, authUser, request, response, null);
  }

  @RequestMapping(value="/show", method=RequestMethod.GET, params=":jsonOnly=true")
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
  @Instrumented("api.vqlweb.showViewJsonOnly")
  public void showViewJsonOnly(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
      // Direct body call; JSON is written by the viewer controller.
      showViewJsonOnly_aroundBody80(this, siteUrl, workbookName, viewName, authUser, request, response, null);
  }

  /**
   * JSON variant of /show_customized. It requires both :cvu and :cvn as request parameters,
   * whereas the HTML variant reads :cvn leniently, and it does not set allowRestrictedTrustedAuth.
   */
  @RequestMapping(value="/show_customized", method=RequestMethod.GET, params=":jsonOnly=true")
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true)
  @Instrumented("api.vqlweb.showCustomizedViewJsonOnly")
  public void showCustomizedViewJsonOnly(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      @RequestParam(":cvu") String customizedViewUser,
      @RequestParam(":cvn") String customizedViewName,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
      // Customized view user and name travel as separate arguments and are packed into
      // SetupForViewParams by the body.
      showCustomizedViewJsonOnly_aroundBody82(this, siteUrl, workbookName, viewName, customizedViewUser, customizedViewName, authUser, request, response, null);
  }

  /**
   * GET /show without :jsonOnly=true; the main HTML viewing route. It names the VIEWS_EMBED_BASE
   * scope.
   */
  @RequestMapping(value="/show", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true,
      allowGuest=true,
      allowRestrictedTrustedAuth=true,
      oauthScopes = OAuthScopes.VIEWS_EMBED_BASE)
  @Instrumented("api.vqlweb.showView")
  public String showView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
      // The body returns the shared viewer template after the viewer controller fills the model.
      return showView_aroundBody84(this, siteUrl, workbookName, viewName, model, authUser, request, response, null);
  }

  /**
   * GET /show_offline_view: both required and allowGuest are false, so the request is not rejected
   * here for lacking a user.
   */
  @RequestMapping(value="/show_offline_view", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=false, allowGuest=false, allowRestrictedTrustedAuth=true)
  @Instrumented("api.vqlweb.show_offline_view")
  public String showOfflineView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
      // Direct body call; the HTML template name comes from the body.
      return showOfflineView_aroundBody86(this, siteUrl, workbookName, viewName, model, authUser, request, response, null);
  }

  /**
   * GET /show_customized: only :cvu is bound by Spring; the body fetches :cvn from the request
   * itself.
   */
  @RequestMapping(value="/show_customized", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
  @Instrumented("api.vqlweb.showCustomizedView")
  public String showCustomizedView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":wb") String workbookName,
      @RequestParam(":vw") String viewName,
      @RequestParam(":cvu") String customizedViewUser,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
      // Direct body call; :cvn is read later, inside the body.
      return showCustomizedView_aroundBody88(this, siteUrl, workbookName, viewName, customizedViewUser, model, authUser, request, response, null);
  }

  /**
   * GET /showadminview/{workbookName}/{viewName}: names come from the path and no site is given;
   * guests are not allowed.
   */
  @RequestMapping(value="/showadminview/{workbookName}/{viewName}", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=false)
  @Instrumented("api.vqlweb.showAdminView")
  public String showAdminView(
      @PathVariable("workbookName") String workbookName,
      @PathVariable("viewName") String viewName,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
      // Direct body call without a site argument.
      return showAdminView_aroundBody90(this, workbookName, viewName, model, authUser, request, response, null);
  }

  /**
   * GET /shared with :site and :guid; the body passes the guid as the view identifier.
   */
  @RequestMapping(value="/shared", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=true)
  @Instrumented("api.vqlweb.showSharedView")
  public String showSharedView(
      @RequestParam(":site") String siteUrl,
      @RequestParam(":guid") String guid,
      Model model,
      IAuthenticatedUser authUser,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {
      // Direct body call; guests are allowed.
      return showSharedView_aroundBody92(this, siteUrl, guid, model, authUser, request, response, null);
  }

  /**
   * Renders the page that shows metrics data.
   *
   * @param metricsDataId - a string representation of a unique id associated with the data being viewed
   * @return a string for the name of the page to be rendered
   */
  @RequestMapping(value="/show_metrics_view/{metricsDataId}", method=RequestMethod.GET)
  @SkipCsrfValidation
  @WithAuthenticatedUser(required=true, allowGuest=false)
  @Instrumented("api.vqlweb.showMetricsView")
  public String showMetricsView(@PathVariable("metricsDataId") String metricsDataId,
                                Model model,
                                IAuthenticatedUser authUser,
                                HttpServletRequest request,
                                HttpServletResponse response) throws Exception {
      // Direct body call; the viewer controller receives the path id as given.
      return showMetricsView_aroundBody94(this, metricsDataId, model, authUser, request, response, null);
  }

    /**
     * Removes the last character of the path segment. Under the (?:filters|sets) pattern used by
     * the filter routes, "filters" becomes "filter" and "sets" becomes "set". A null argument
     * throws NullPointerException, and an empty one throws StringIndexOutOfBoundsException, since
     * substring(0, -1) is invalid.
     */
    private String membershipTargetFromURLPathVariable(String quickFilterType)
    {
        return quickFilterType.substring(0, quickFilterType.length()-1); // Strip trailing 's'
    }

    @Instrumented("api.vqlweb.executeCommand.{namespace}.{command}")
    @RequestMapping(value="/sessions/{sessionId}/commands/{namespace}/{command}", method=RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true, oauthScopes = OAuthScopes.VIEWS_EMBED_BASE)
    public void executeCommand(
            IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            @PathVariable("namespace") String namespace,
            @PathVariable("command") String command,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // Direct body call; the body renames the monitoring entry and then goes through the
        // private executeCommandImpl.
        executeCommand_aroundBody124(this, authUser, sessionId, namespace, command, request, response, null);
    }

    
    @RequestMapping(value = "/save_customized_view/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.saveCustomizedView")
    public SaveCustomizedViewResponse saveCustomizedView(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_67 names saveCustomizedView; the user parameter is called currentUser
        // in this method but authUser in the descriptor text.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_67, this, this,
                new Object[] { currentUser, sessionId, request, response });
        // Covered by the finally below, including the return path.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // State: this, currentUser, session id, request, response, then the join point.
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            // The explicit cast to AroundClosure only names the AspectJ base type;
            // linkClosureAndJoinPoint is defined there.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure135(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$67, empty at first.
            Annotation annotation = ajc$anno$67;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match saveCustomizedView's signature.
                annotation = RequestMapper.class
                        .getDeclaredMethod("saveCustomizedView", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$67 = annotation;
            }
            // Cast to SaveCustomizedViewResponse; another result type would raise
            // ClassCastException.
            return (SaveCustomizedViewResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    
    /**
     * POST /update_customized_view/sessions/{sessionId}; it returns the same response type as save
     * but allows guests.
     */
    @RequestMapping(value = "/update_customized_view/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.updateCustomizedView")
    public SaveCustomizedViewResponse updateCustomizedView(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_68 names updateCustomizedView.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_68, this, this,
                new Object[] { currentUser, sessionId, request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Same state layout as saveCustomizedView.
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure137(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$68, empty at first.
            Annotation annotation = ajc$anno$68;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match updateCustomizedView.
                annotation = RequestMapper.class
                        .getDeclaredMethod("updateCustomizedView", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$68 = annotation;
            }
            // Shares the save route's response type.
            return (SaveCustomizedViewResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    
    /**
     * GET /get_export with :wb, :vw and :site; all three are required, so a missing one ends in
     * MissingServletRequestParameterException before this method runs. The body hands them to the
     * viewer controller in a different order.
     */
    @RequestMapping(value = "/get_export", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @ResponseBody
    @Instrumented("api.vqlweb.getExport")
    public void getExport(final IAuthenticatedUser currentUser,
            @RequestParam(":wb") final String workbookName, 
            @RequestParam(":vw") final String viewName,
            @RequestParam(":site") final String siteNamespace, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_69; the join point arguments follow this method's order: user,
        // workbook, view, site, request, response.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_69, this, this,
                new Object[] { currentUser, workbookName, viewName, siteNamespace, request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Seven handler values plus the join point; the order must stay the same as the join
            // point arguments above.
            Object[] closureArgs = new Object[] { this, currentUser, workbookName, viewName, siteNamespace, request,
                    response, joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure139(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$69, empty at first.
            Annotation annotation = ajc$anno$69;
            // First-call lookup branch.
            if (annotation == null) {
                // Three String parameters in a row; the lookup matches by types only, so
                // reordering them in the signature would still be found as long as the types keep
                // their positions.
                annotation = RequestMapper.class
                        .getDeclaredMethod("getExport", IAuthenticatedUser.class, String.class, String.class,
                        String.class, HttpServletRequest.class, HttpServletResponse.class)
                        .getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$69 = annotation;
            }
            // Void: the export is written to the response by the viewer controller.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    
    /**
     * GET /sheetimage/{view_id}. The path segment binds to a primitive int, so Spring rejects a
     * non-numeric segment with a type mismatch before this method is entered.
     */
    @RequestMapping(value = "/sheetimage/{view_id}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getSheetImage")
    public void getSheetImage(final IAuthenticatedUser currentUser, 
            @PathVariable("view_id") final int viewId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Conversions.intObject boxes viewId so it can sit in the Object[] of join point
        // arguments; for example 42 becomes an Integer holding 42.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_70, this, this,
                new Object[] { currentUser, Conversions.intObject(viewId), request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure state holds the boxed id too; whatever unboxes it later needs a non-null
            // Integer, which boxing from an int always gives.
            Object[] closureArgs = new Object[] { this, currentUser, Conversions.intObject(viewId), request, response,
                    joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure141(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$70, empty at first.
            Annotation annotation = ajc$anno$70;
            // First-call lookup branch.
            if (annotation == null) {
                // int.class, not Integer.class, because the parameter is primitive; the wrong one
                // would make the lookup fail.
                annotation = RequestMapper.class
                        .getDeclaredMethod("getSheetImage", IAuthenticatedUser.class, int.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$70 = annotation;
            }
            // Void: the image is written by the viewer controller.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

            
    /**
     * POST /destroy_customized_view carries no session id, so the customized view controller works
     * from the user and the request alone.
     */
    @RequestMapping(value = "/destroy_customized_view", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.destroyCustomizedView")
    public DestroyCustomizedViewResponse destroyCustomizedView(final IAuthenticatedUser currentUser, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_71; three join point arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_71, this, this,
                new Object[] { currentUser, request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // State without a session id: this, user, request, response, join point.
            Object[] closureArgs = new Object[] { this, currentUser, request, response, joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure143(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$71, empty at first.
            Annotation annotation = ajc$anno$71;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match destroyCustomizedView's three parameters.
                annotation = RequestMapper.class
                        .getDeclaredMethod("destroyCustomizedView", IAuthenticatedUser.class, HttpServletRequest.class,
                        HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$71 = annotation;
            }
            // Cast to DestroyCustomizedViewResponse.
            return (DestroyCustomizedViewResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    
    @RequestMapping(value = "/apply_viz_snapshot/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.applyVizSnapshot")
    public ApplyVizSnapshotResponse applyVizSnapshot(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_72 names applyVizSnapshot.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_72, this, this,
                new Object[] { currentUser, sessionId, request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Standard four-argument state between this and the join point.
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure145(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$72, empty at first.
            Annotation annotation = ajc$anno$72;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match applyVizSnapshot.
                annotation = RequestMapper.class
                        .getDeclaredMethod("applyVizSnapshot", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$72 = annotation;
            }
            // Cast to ApplyVizSnapshotResponse.
            return (ApplyVizSnapshotResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    
    /**
     * POST /create_viz_snapshot/sessions/{sessionId}; the counterpart of apply, returning
     * CreateVizSnapshotResponse.
     */
    @RequestMapping(value = "/create_viz_snapshot/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.createVizSnapshot")
    public CreateVizSnapshotResponse createVizSnapshot(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_73 names createVizSnapshot.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_73, this, this,
                new Object[] { currentUser, sessionId, request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Standard four-argument state.
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure147(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$73, empty at first.
            Annotation annotation = ajc$anno$73;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match createVizSnapshot.
                annotation = RequestMapper.class
                        .getDeclaredMethod("createVizSnapshot", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$73 = annotation;
            }
            // Cast to CreateVizSnapshotResponse.
            return (CreateVizSnapshotResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    
    /**
     * GET /getMaxFileUploadSize/sessions/{sessionId}; the user is not required. The session id is
     * in the path but is not passed on by the body to the upload controller.
     */
    @RequestMapping(value = "/getMaxFileUploadSize/sessions/{sessionId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getMaxFileUploadSize")
    public GetMaxFileUploadSizeResponse getMaxFileUploadSize(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_74 names getMaxFileUploadSize.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_74, this, this,
                new Object[] { currentUser, sessionId, request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Standard four-argument state.
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure149(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$74, empty at first.
            Annotation annotation = ajc$anno$74;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match getMaxFileUploadSize.
                annotation = RequestMapper.class
                        .getDeclaredMethod("getMaxFileUploadSize", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$74 = annotation;
            }
            // Cast to GetMaxFileUploadSizeResponse.
            return (GetMaxFileUploadSizeResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    
    /**
     * POST /fileUploadCreate/sessions/{sessionId}. This signature puts the session id first and
     * the user second, the reverse of most handlers here, and every later step follows that order.
     */
    @RequestMapping(value = "/fileUploadCreate/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.fileUploadCreate")
    public CreateFileUploadResponse createFileUpload(@PathVariable("sessionId") final String sessionId, 
            final IAuthenticatedUser currentUser,
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Join point arguments start with the session id, matching this method's parameter order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_75, this, this,
                new Object[] { sessionId, currentUser, request, response });
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // State order is this, session id, user, request, response, join point; it must mirror
            // the parameters.
            Object[] closureArgs = new Object[] { this, sessionId, currentUser, request, response, joinPoint };
            // Linked join point for the aspect.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure151(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$75, empty at first.
            Annotation annotation = ajc$anno$75;
            // First-call lookup branch.
            if (annotation == null) {
                // The lookup lists String before IAuthenticatedUser, matching createFileUpload's
                // order.
                annotation = RequestMapper.class
                        .getDeclaredMethod("createFileUpload", String.class, IAuthenticatedUser.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$75 = annotation;
            }
            // Cast to CreateFileUploadResponse.
            return (CreateFileUploadResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    /**
     * Appends to a file upload of the session.
     */
    @ResponseBody
    @RequestMapping(value = "/fileUploadAppend/sessions/{sessionId}/{uploadId}", method = RequestMethod.POST)
    @WithAuthenticatedUser(allowRestrictedTrustedAuth = true, required = false)
    @Instrumented("api.vqlweb.fileUploadAppend")
    public AppendFileUploadResponse appendFileUpload(@PathVariable("sessionId") final String sessionId, @PathVariable("uploadId") final String uploadId,
                                                     final IAuthenticatedUser auth,
                                                     final HttpServletRequest request,
                                                     final HttpServletResponse response) throws Exception {
        // Two path variables lead the join point arguments: the session id, then the upload id.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_76, this, this,
                new Object[] {sessionId, uploadId, auth, request, response});
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // State is built inline: this, session id, upload id, user, request, response, join
            // point.
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure153(
                    new Object[] {this, sessionId, uploadId, auth, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // The annotation is looked up once and cached
            Annotation annotation = ajc$anno$76;
            // First-call lookup branch.
            if (annotation == null) {
                // Two String parameters lead the lookup list; the second is the upload id.
                annotation = RequestMapper.class
                        .getDeclaredMethod("appendFileUpload", String.class, String.class, IAuthenticatedUser.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Later calls skip reflection.
                ajc$anno$76 = annotation;
            }
            // Cast to AppendFileUploadResponse.
            return (AppendFileUploadResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }


    /**
     * Cancels a file upload of the session.
     */
    @ResponseBody
    @RequestMapping(value = "/fileUploadCancel/sessions/{sessionId}/{uploadId}", method = RequestMethod.POST)
    @WithAuthenticatedUser(allowRestrictedTrustedAuth = true, required = false)
    @Instrumented("api.vqlweb.fileUploadCancel")
    public BaseResponse cancelFileUpload(@PathVariable("sessionId") final String sessionId,
                                         @PathVariable("uploadId") final String uploadId,
                                         final IAuthenticatedUser auth,
                                         final HttpServletRequest request,
                                         final HttpServletResponse response) throws Exception {
        // Same argument layout as appendFileUpload: session id, upload id, user, request,
        // response.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_77, this, this,
                new Object[] {sessionId, uploadId, auth, request, response});
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // State is built inline in the same order as the join point arguments.
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure155(
                    new Object[] {this, sessionId, uploadId, auth, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$77, empty at first.
            Annotation annotation = ajc$anno$77;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match cancelFileUpload.
                annotation = RequestMapper.class
                        .getDeclaredMethod("cancelFileUpload", String.class, String.class, IAuthenticatedUser.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$77 = annotation;
            }
            // The cancel route returns the plain BaseResponse type.
            return (BaseResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    /**
     * Saves the metrics view of the session.
     */
    @RequestMapping(value = "/save_metrics_view/sessions/{sessionId}", method = RequestMethod.GET)
    @WithAuthenticatedUser(allowGuest = true, allowRestrictedTrustedAuth = true, required = true)
    @Instrumented("api.vqlweb.saveMetricsView")
    public void saveMetricsView(final IAuthenticatedUser auth,
                                @PathVariable("sessionId") final String sessionId,
                                final HttpServletRequest request,
                                final HttpServletResponse response) throws Exception {
        // The mapping is a GET despite the save in its name; the join point takes user, session
        // id, request, response.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_78, this, this,
                new Object[] {auth, sessionId, request, response});
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // State is built inline, framed by this and the join point.
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure157(
                    new Object[] {this, auth, sessionId, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$78, empty at first.
            Annotation annotation = ajc$anno$78;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match saveMetricsView.
                annotation = RequestMapper.class
                        .getDeclaredMethod("saveMetricsView", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$78 = annotation;
            }
            // Void: the metrics controller writes any response itself.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    /**
     * Downloads the metrics view of the session.
     */
    @RequestMapping(value = "/download_metrics_view/sessions/{sessionId}", method = RequestMethod.GET)
    @WithAuthenticatedUser(allowGuest = true, allowRestrictedTrustedAuth = true, required = true)
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.downloadMetricsView")
    public void downloadMetricsView(final IAuthenticatedUser auth,
                                    @PathVariable("sessionId") final String sessionId,
                                    final HttpServletRequest request,
                                    final HttpServletResponse response) throws Exception {
        // Descriptor ajc$tjp_79; same argument layout as saveMetricsView.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_79, this, this,
                new Object[] {auth, sessionId, request, response});
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Inline state, framed by this and the join point.
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure159(
                    new Object[] {this, auth, sessionId, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$79, empty at first.
            Annotation annotation = ajc$anno$79;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match downloadMetricsView.
                annotation = RequestMapper.class
                        .getDeclaredMethod("downloadMetricsView", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$79 = annotation;
            }
            // Void: the download is written by the metrics controller.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    /**
     * Default behavior for unknown routes.
     */
    @RequestMapping
    @Instrumented("api.vqlweb.unknownRoute")
    public String unknownRoute(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // This mapping has no path or method condition, so Spring only picks it when no more
        // specific mapping matches. makeJP's two-argument overload is used because there are just
        // two arguments.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_80, this, this, request, response);
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // State: this, request, response, join point.
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure161(
                    new Object[] {this, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$80, empty at first.
            Annotation annotation = ajc$anno$80;
            // First-call lookup branch.
            if (annotation == null) {
                // Types must match unknownRoute's two parameters.
                annotation = RequestMapper.class
                        .getDeclaredMethod("unknownRoute", HttpServletRequest.class, HttpServletResponse.class)
                        .getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$80 = annotation;
            }
            // The String result is a view name chosen by the exception controller's
            // handleUnknownRoute.
            return (String) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    /**
     * Shows a revision of a workbook, optionally at a given view.
     */
    @RequestMapping(value = "/showRevision", method = RequestMethod.GET)
    @WithAuthenticatedUser(allowGuest = true, required = true)
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.showRevision")
    public String showRevision(
        @RequestParam(value = ":site")  final String site,
        @RequestParam(value = ":wb")    final String workbook,
        @RequestParam(value = ":vw", required = false) final String view,
        @RequestParam(value = ":rev")   final String revision,
        final Model model,
        final IAuthenticatedUser auth,
        final HttpServletRequest request,
        final HttpServletResponse response) throws Exception {
        // The optional :vw binds as null when absent; the join point carries it in that state.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_81, this, this,
                new Object[] {site, workbook, view, revision, model, auth, request, response});
        // Covered by the finally below.
        try {
            // Aspect instance for this call.
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Nine entries: this, the eight parameters, the join point.
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure163(
                    new Object[] {this, site, workbook, view, revision, model, auth, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // Cache ajc$anno$81, empty at first.
            Annotation annotation = ajc$anno$81;
            // First-call lookup branch.
            if (annotation == null) {
                // Four Strings, then Model, user, request, response; any change to showRevision's
                // parameters must be repeated here.
                annotation = RequestMapper.class
                        .getDeclaredMethod("showRevision", String.class, String.class, String.class, String.class,
                        Model.class, IAuthenticatedUser.class, HttpServletRequest.class, HttpServletResponse.class)
                        .getAnnotation(Instrumented.class);
                // Cached for later calls.
                ajc$anno$81 = annotation;
            }
            // Returns the template name that showRevision_aroundBody162 supplies.
            return (String) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // After-advice on both success and failure.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    /**
     * GET /getDraftStatus/sessions/{sessionId}. workbook_luid and checkpoints are both required
     * query parameters, and guests are refused. The method declares no checked exceptions, so it
     * is wrapped for rethrow$ like setIgnore.
     */
    @RequestMapping(value = "/getDraftStatus/sessions/{sessionId}", method = RequestMethod.GET)
    @WithAuthenticatedUser(allowRestrictedTrustedAuth = true, required = true, allowGuest = false)
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.getDraftStatus")
    public void getDraftStatus(@PathVariable("sessionId") final String sessionId,
                               @RequestParam(value = "workbook_luid") final String workbookLuid,
                               @RequestParam(value = "checkpoints") final String jsonCheckpoints,
                               final IAuthenticatedUser user,
                               final HttpServletRequest request,
                               final HttpServletResponse response) {
        // Outer try that lets checked exceptions leave undeclared.
        try {
            // Join point arguments follow the parameter order: session id, workbook id,
            // checkpoints JSON, user, request, response.
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_82, this, this,
                    new Object[] {sessionId, workbookLuid, jsonCheckpoints, user, request, response});
            // Inner try/finally for the MetricsAspect call.
            try {
                // Aspect instance for this call.
                final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
                // State mirrors the parameter order, framed by this and the join point.
                final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure165(
                        new Object[] {this, sessionId, workbookLuid, jsonCheckpoints, user, request, response, joinPoint})
                        .linkClosureAndJoinPoint(69648);
                // Cache ajc$anno$82, empty at first.
                Annotation annotation = ajc$anno$82;
                // First-call lookup branch.
                if (annotation == null) {
                    // Three Strings first, then user, request, response.
                    annotation = RequestMapper.class
                            .getDeclaredMethod("getDraftStatus", String.class, String.class, String.class,
                            IAuthenticatedUser.class, HttpServletRequest.class, HttpServletResponse.class)
                            .getAnnotation(Instrumented.class);
                    // Cached for later calls.
                    ajc$anno$82 = annotation;
                }
                // Void: the draft status is written by the auto-save controller.
                aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
            } finally {
                // Runs before the outer catch sees any failure.
                MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
            }
        } catch (Throwable thrown) {
            // Checked exceptions pass through undeclared
            throw rethrow$(thrown);
        }
    }

    /**
     * Triggers extract creation for the workbook of the session.
     */
    @ResponseBody
    @RequestMapping(value = "/trigger_extract_creation/sessions/{sessionId}", method = RequestMethod.POST)
    @WithAuthenticatedUser(allowRestrictedTrustedAuth = true, required = true)
    @Instrumented("api.vqlweb.triggerExtractCreation")
    public ExtractCreationResponse triggerExtractCreation(
            final IAuthenticatedUser authUser,
            @PathVariable("sessionId") final String sessionId,
            final HttpServletRequest request,
            final HttpServletResponse response
    ){
        // Outer try: this handler has no throws clause, so checked exceptions are rethrown
        // undeclared.
        try {
            // Descriptor ajc$tjp_83 names triggerExtractCreation.
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_83, this, this,
                    new Object[] {authUser, sessionId, request, response});
            // Inner try/finally for the MetricsAspect call.
            try {
                // Aspect instance for this call.
                final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
                // Standard four-argument state.
                final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure167(
                        new Object[] {this, authUser, sessionId, request, response, joinPoint})
                        .linkClosureAndJoinPoint(69648);
                // Cache ajc$anno$83, empty at first.
                Annotation annotation = ajc$anno$83;
                // First-call lookup branch.
                if (annotation == null) {
                    // Types must match triggerExtractCreation.
                    annotation = RequestMapper.class
                            .getDeclaredMethod("triggerExtractCreation", IAuthenticatedUser.class, String.class,
                            HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                    // Cached for later calls.
                    ajc$anno$83 = annotation;
                }
                // Cast to ExtractCreationResponse.
                return (ExtractCreationResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
            } finally {
                // Runs before the outer catch.
                MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
            }
        } catch (Throwable thrown) {
            // Passes the original throwable on unchanged, checked or not.
            throw rethrow$(thrown);
        }
    }

    /**
     * Polls the status of an extract creation.
     * @param sessionId The session id for looking up an ongoing extract creation
     * @return {@link ExtractCreationStatusResponse}
     */
    @ResponseBody
    @RequestMapping(value = "/poll_extract_creation_status/sessions/{sessionId}/{extractOperationId}", method = RequestMethod.GET)
    @WithAuthenticatedUser(allowRestrictedTrustedAuth = true, required = true)
    @SkipCsrfValidation
    @Instrumented("api.vqlweb.pollExtractCreationStatus")
    public ExtractCreationStatusResponse pollExtractCreationStatus(
            final IAuthenticatedUser authUser,
            @PathVariable("sessionId") final String sessionId,
            final HttpServletRequest request,
            @PathVariable("extractOperationId") final int extractOperationId
    ) {
        // Outer try for undeclared checked exceptions. This handler takes no HttpServletResponse;
        // the operation id is a primitive int from the path.
        try {
            // The int operation id is boxed for the join point, as getSheetImage does.
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_84, this, this,
                    new Object[] {authUser, sessionId, request, Conversions.intObject(extractOperationId)});
            // Inner try/finally for the MetricsAspect call.
            try {
                // Aspect instance for this call.
                final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
                // State: this, user, session id, request, boxed id, join point.
                final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure169(
                        new Object[] {this, authUser, sessionId, request, Conversions.intObject(extractOperationId), joinPoint})
                        .linkClosureAndJoinPoint(69648);
                // Cache ajc$anno$84, empty at first.
                Annotation annotation = ajc$anno$84;
                // First-call lookup branch.
                if (annotation == null) {
                    // The last parameter type is int.class, matching the primitive path variable.
                    annotation = RequestMapper.class
                            .getDeclaredMethod("pollExtractCreationStatus", IAuthenticatedUser.class, String.class,
                            HttpServletRequest.class, int.class).getAnnotation(Instrumented.class);
                    // Cached for later calls.
                    ajc$anno$84 = annotation;
                }
                // Cast to ExtractCreationStatusResponse.
                return (ExtractCreationStatusResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
            } finally {
                // Runs before the outer catch.
                MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
            }
        } catch (Throwable thrown) {
            // Passes the original throwable on unchanged.
            throw rethrow$(thrown);
        }
    }


    /**
     * The shared handler receives a plain Exception whose cause is the mobile-authoring exception,
     * not that exception itself.
     */
    // The paths of the three extract routes below are this server's own choice, in the form of
    // trigger_extract_creation's and poll_extract_creation_status's.
    @ResponseBody
    @RequestMapping(value = "/change_extract_to_live/sessions/{sessionId}", method = RequestMethod.POST)
    @WithAuthenticatedUser(allowRestrictedTrustedAuth = true, required = true)
    @Instrumented("api.vqlweb.changeExtractToLive")
    public BaseResponse changeExtractToLive(final IAuthenticatedUser authUser,
            @PathVariable("sessionId") final String sessionId,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        // Direct body call; only the session id and the request reach the extract controller.
        return changeExtractToLive_aroundBody170(this, authUser, sessionId, request, response, null);
    }

    /**
     * POST /publish_after_extract_operation/sessions/{sessionId}; the body calls
     * moveExtractOperationToBackground and returns its status response.
     */
    @ResponseBody
    @RequestMapping(value = "/publish_after_extract_operation/sessions/{sessionId}", method = RequestMethod.POST)
    @WithAuthenticatedUser(allowRestrictedTrustedAuth = true, required = true)
    @Instrumented("api.vqlweb.publishAfterExtractOperation")
    public ExtractCreationStatusResponse publishAfterExtractOperation(final IAuthenticatedUser authUser,
            @PathVariable("sessionId") final String sessionId,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        // Direct body call with user, session id and request used by the body.
        return publishAfterExtractOperation_aroundBody172(this, authUser, sessionId, request, response, null);
    }

    /**
     * POST /cancel_extract_creation/sessions/{sessionId}/{extractOperationId}; like polling, the
     * id binds to an int and there is no response parameter.
     */
    @ResponseBody
    @RequestMapping(value = "/cancel_extract_creation/sessions/{sessionId}/{extractOperationId}", method = RequestMethod.POST)
    @WithAuthenticatedUser(allowRestrictedTrustedAuth = true, required = true)
    @Instrumented("api.vqlweb.cancelExtractCreation")
    public BaseResponse cancelExtractCreation(final IAuthenticatedUser authUser,
            @PathVariable("sessionId") final String sessionId,
            final HttpServletRequest request,
            @PathVariable("extractOperationId") final int extractOperationId) {
        // Direct body call; the primitive id is passed without boxing because no join point is
        // built.
        return cancelExtractCreation_aroundBody174(this, authUser, sessionId, request, extractOperationId, null);
    }

    /**
     * Handles MobileAuthoringUnsupportedException thrown by any handler in this class, with the
     * ModelAndView from the exception controller.
     */
    @ExceptionHandler(MobileAuthoringUnsupportedException.class)
    @Instrumented("api.vqlweb.exception.MobileAuthoringUnsupported")
    public ModelAndView handleMobileAuthoringUnsupportedException(MobileAuthoringUnsupportedException e,
                                                            HttpServletRequest request,
                                                            HttpServletResponse response) throws Exception {
        // Direct body call; no aspect is invoked from this handler.
        return handleMobileAuthoringUnsupportedException_aroundBody192(this, e, request, response, null);
    }

    /**
     * The wrapper is handed to the exception controller, which answers for it.
     */
    @ExceptionHandler(WrappedTableauException.class)
    @Instrumented("api.vqlweb.exception.WrappedTableau")
    public ModelAndView handleWrappedTableauException(WrappedTableauException e,
                                                HttpServletRequest request,
                                                HttpServletResponse response) throws Exception {
        // Returns the exception controller's ModelAndView for the wrapped exception.
        return handleWrappedTableauException_aroundBody194(this, e, request, response, null);
    }

    /**
     * Void handler with a response argument, so Spring renders nothing after the exception
     * controller writes the response.
     */
    @ExceptionHandler(ConnectivityException.class)
    @Instrumented("api.vqlweb.exception.Connectivity")
    public void handleConnectivityException(ConnectivityException e,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleConnectivityException_aroundBody196(this, e, request, response, null);
    }

    /**
     * Same void pattern as the connectivity handler, for DataSourceException.
     */
    @ExceptionHandler(DataSourceException.class)
    @Instrumented("api.vqlweb.exception.DataSource")
    public void handleDataSourceException(DataSourceException e,
                                    HttpServletRequest request,
                                    HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleDataSourceException_aroundBody198(this, e, request, response, null);
    }

    /**
     * Handles SessionGoneException by delegation; the exception controller writes the response.
     */
    @ExceptionHandler(SessionGoneException.class)
    @Instrumented("api.vqlweb.exception.SessionGone")
    public void handleSessionGoneException(SessionGoneException ex,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleSessionGoneException_aroundBody176(this, ex, request, response, null);
    }

    /**
     * Handles SessionIOException by delegation.
     */
    @ExceptionHandler(SessionIOException.class)
    @Instrumented("api.vqlweb.exception.SessionIO")
    public void handleSessionIOException(SessionIOException ex,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleSessionIOException_aroundBody178(this, ex, request, response, null);
    }

    /**
     * Handles MaintenanceException with a ModelAndView from the exception controller.
     */
    @ExceptionHandler(MaintenanceException.class)
    @Instrumented("api.vqlweb.exception.Maintenance")
    public ModelAndView handleMaintenanceException(MaintenanceException ex,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        return handleMaintenanceException_aroundBody180(this, ex, request, response, null);
    }

    /**
     * Receives FailedAuthorizationException from any route here, including the exploration NLP
     * Lens route, which does not catch it; the landing Lens route catches it itself.
     */
    @ExceptionHandler(FailedAuthorizationException.class)
    @Instrumented("api.vqlweb.exception.FailedAuthorization")
    public ModelAndView handleFailedAuthorizationException(FailedAuthorizationException ex,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        return handleFailedAuthorizationException_aroundBody182(this, ex, request, response, null);
    }

    /**
     * Handles PermissionDeniedException by delegation, void.
     */
    @ExceptionHandler(PermissionDeniedException.class)
    @Instrumented("api.vqlweb.exception.PermissionDenied")
    public void handlePermissionDeniedException(PermissionDeniedException e,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handlePermissionDeniedException_aroundBody184(this, e, request, response, null);
    }

    /**
     * Handles SessionLimitReachedException by delegation, void.
     */
    @ExceptionHandler(SessionLimitReachedException.class)
    @Instrumented("api.vqlweb.exception.SessionLimitReached")
    public void handleSessionLimitReachedException(SessionLimitReachedException e,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleSessionLimitReachedException_aroundBody186(this, e, request, response, null);
    }

    /**
     * Handles ThrottledApiException by delegation, void.
     */
    @ExceptionHandler(ThrottledApiException.class)
    @Instrumented("api.vqlweb.exception.ThrottledApi")
    public void handleThrottledApiException(ThrottledApiException ex,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleThrottledApiException_aroundBody188(this, ex, request, response, null);
    }

    /**
     * Handles WorkbookChangedException with a ModelAndView.
     */
    @ExceptionHandler(WorkbookChangedException.class)
    @Instrumented("api.vqlweb.exception.WorkbookChanged")
    public ModelAndView handleWorkbookChangedException(WorkbookChangedException ex,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        return handleWorkbookChangedException_aroundBody190(this, ex, request, response, null);
    }

    /**
     * Handles SessionBusyException by delegation, void.
     */
    @ExceptionHandler(SessionBusyException.class)
    @Instrumented("api.vqlweb.exception.SessionBusy")
    public void handleSessionBusyException(SessionBusyException e,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleSessionBusyException_aroundBody200(this, e, request, response, null);
    }

    /**
     * Handles MissingViewException with a ModelAndView.
     */
    @ExceptionHandler(MissingViewException.class)
    @Instrumented("api.vqlweb.exception.MissingView")
    public ModelAndView handleMissingViewException(MissingViewException e,
                                            HttpServletRequest request,
                                            HttpServletResponse response)
                                                    throws Exception {
        // Direct body call.
        return handleMissingViewException_aroundBody202(this, e, request, response, null);
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    @Instrumented("api.vqlweb.exception.MissingServletRequestParameter")
    public ModelAndView handleMissingServletRequestParameterException(
            MissingServletRequestParameterException e,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Direct body call.
        return handleMissingServletRequestParameterException_aroundBody204(this, e, request, response, null);
    }

    /**
     * Handles TrustedTicketFailedException with a ModelAndView.
     */
    @ExceptionHandler(TrustedTicketFailedException.class)
    @Instrumented("api.vqlweb.exception.TrustedTicketFailed")
    public ModelAndView handleTrustedTicketFailedException(TrustedTicketFailedException e,
                                                    HttpServletRequest request,
                                                    HttpServletResponse response)
            throws Exception {
        // Direct body call.
        return handleTrustedTicketFailedException_aroundBody206(this, e, request, response, null);
    }

    /**
     * Handles SiteMismatchException by delegation, void.
     */
    @ExceptionHandler(SiteMismatchException.class)
    @Instrumented("api.vqlweb.exception.SiteMismatch")
    public void handleSiteMismatchException(SiteMismatchException e,
                                    HttpServletRequest request,
                                    HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleSiteMismatchException_aroundBody208(this, e, request, response, null);
    }

    /**
     * Handles SiteUnavailableException by delegation, void.
     */
    @ExceptionHandler(SiteUnavailableException.class)
    @Instrumented("api.vqlweb.exception.SiteUnavailable")
    public void handleSiteUnavailableException(SiteUnavailableException e,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleSiteUnavailableException_aroundBody210(this, e, request, response, null);
    }

    /**
     * Catches Spring's exception for a path that matches with the wrong HTTP method, for example a
     * GET to /destroy/sessions/{sessionId}. The exception controller's method for it is called
     * handleMethodNotSupported.
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    @Instrumented("api.vqlweb.exception.HttpRequestMethodNotSupported")
    public ModelAndView handleHttpRequestNotSupportedException(HttpRequestMethodNotSupportedException e,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
            throws Exception {
        // Direct body call.
        return handleHttpRequestNotSupportedException_aroundBody212(this, e, request, response, null);
    }

    /**
     * Handles BadPasswordException by delegation, void.
     */
    @ExceptionHandler(BadPasswordException.class)
    @Instrumented("api.vqlweb.exception.BadPassword")
    public void  handleBadPasswordException(BadPasswordException e,
                                                  HttpServletRequest request,
                                                  HttpServletResponse response)
            throws Exception {
        // Direct body call.
        handleBadPasswordException_aroundBody214(this, e, request, response, null);
    }

  /**
   * One-expression handler: it runs InstrumentationAspect but has no try/finally, so unlike the
   * route handlers it never calls MetricsAspect.
   */
  @ExceptionHandler(OAuthUnsupportedException.class)
  @Instrumented("api.vqlweb.exception.OAuthUnsupported")
  public void handleOAuthUnsupportedException(final com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Java evaluates the arguments left to right: the join point and closure are built first, then
    // the conditional reads ajc$anno$108 and, when null, assigns the looked-up annotation, whose
    // value the assignment expression yields. A failed lookup throws NoSuchMethodException,
    // allowed by throws Exception.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure217(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_108, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$108 == null ? (ajc$anno$108 = RequestMapper.class.getDeclaredMethod("handleOAuthUnsupportedException", OAuthUnsupportedException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$108));
  }

  /**
   * Same one-expression pattern for GetExportException, with descriptor and cache number 109.
   */
  @ExceptionHandler(com.elverel.model.vizql.exception.GetExportException.class)
  @Instrumented("api.vqlweb.exception.GetExport")
  public void handleGetExportException(final com.elverel.model.vizql.exception.GetExportException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Void result discarded; no after-advice follows.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure219(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_109, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$109 == null ? (ajc$anno$109 = RequestMapper.class.getDeclaredMethod("handleGetExportException", GetExportException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$109));
  }

  /**
   * Same pattern, but the aspect result is cast to ModelAndView for Spring to render.
   */
  @ExceptionHandler(com.elverel.model.vizql.exception.NoLicenseException.class)
  @Instrumented("api.vqlweb.exception.NoLicense")
  public ModelAndView handleNoLicenseException(final com.elverel.model.vizql.exception.NoLicenseException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // A null from the aspect casts to null; what Spring does with a null ModelAndView from an
    // exception handler is Spring's own behaviour.
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure221(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_110, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$110 == null ? (ajc$anno$110 = RequestMapper.class.getDeclaredMethod("handleNoLicenseException", NoLicenseException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$110));
  }

  /**
   * Handles RemoteOperationPermissionDeniedException with a ModelAndView through the aspect.
   */
  @ExceptionHandler(RemoteOperationPermissionDeniedException.class)
  @Instrumented("api.vqlweb.exception.RemoteOperationPermissionDeniedException")
  public ModelAndView handleRemoteOperationPermissionDeniedException(final RemoteOperationPermissionDeniedException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Cache ajc$anno$111 is filled inside the conditional on the first call.
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure223(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_111, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$111 == null ? (ajc$anno$111 = RequestMapper.class.getDeclaredMethod("handleRemoteOperationPermissionDeniedException", RemoteOperationPermissionDeniedException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$111));
  }

  /**
   * Handles ClientException from the status client package with a ModelAndView through the aspect.
   */
  @ExceptionHandler(ClientException.class)
  @Instrumented("api.vqlweb.exception.ClientException")
  public ModelAndView handleClientException(final ClientException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Same expression layout with number 112.
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure225(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_112, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$112 == null ? (ajc$anno$112 = RequestMapper.class.getDeclaredMethod("handleClientException", ClientException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$112));
  }

  /**
   * Handles PublishingException, void, through the aspect.
   */
  @ExceptionHandler(PublishingException.class)
  @Instrumented("api.vqlweb.exception.Publishing")
  public void handlePublishingException(final PublishingException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Same expression layout with number 113.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure227(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_113, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$113 == null ? (ajc$anno$113 = RequestMapper.class.getDeclaredMethod("handlePublishingException", PublishingException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$113));
  }

  /**
   * Handles CustomizedViewUnavailableException, void, through the aspect.
   */
  @ExceptionHandler(CustomizedViewUnavailableException.class)
  @Instrumented("api.vqlweb.exception.CustomizedViewUnavailableException")
  public void handleCustomizedViewUnavailableException(final CustomizedViewUnavailableException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Same expression layout with number 114.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure229(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_114, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$114 == null ? (ajc$anno$114 = RequestMapper.class.getDeclaredMethod("handleCustomizedViewUnavailableException", CustomizedViewUnavailableException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$114));
  }

  /**
   * This method handles any errors when we throw an exception.
   */
  @ExceptionHandler(Throwable.class)
  @Instrumented("api.vqlweb.exception.Throwable")
  public ModelAndView handleThrowable(final Throwable e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Spring prefers the handler for the nearest matching exception type, so this one only
    // receives throwables that no more specific handler in this class covers.
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure231(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_115, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$115 == null ? (ajc$anno$115 = RequestMapper.class.getDeclaredMethod("handleThrowable", Throwable.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$115));
  }

  /**
   * This method handles any errors when java runs out of memory.
   */
  @ExceptionHandler(OutOfMemoryError.class)
  @Instrumented("api.vqlweb.exception.OutOfMemory")
  public ModelAndView handleOutOfMemory(final OutOfMemoryError e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // OutOfMemoryError is closer than Throwable, so Spring picks this handler for it. Its body
    // passes the error to the same handleThrowable method of the exception controller.
    return (ModelAndView)InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure233(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_116, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$116 == null ? (ajc$anno$116 = RequestMapper.class.getDeclaredMethod("handleOutOfMemory", OutOfMemoryError.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$116));
  }

  /**
   * Matches UserNotFoundException although its metric name and method name speak of server login;
   * the body calls handleUserNotFoundException.
   */
  @ExceptionHandler(UserNotFoundException.class)
  @Instrumented("api.vqlweb.exception.ServerLogin")
  public void handleServerLoginException(final UserNotFoundException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Same one-expression layout with number 117.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure235(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_117, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$117 == null ? (ajc$anno$117 = RequestMapper.class.getDeclaredMethod("handleServerLoginException", UserNotFoundException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$117));
  }

  /**
   * Handles NoPermissionException, void, through the aspect.
   */
  @ExceptionHandler(NoPermissionException.class)
  @Instrumented("api.vqlweb.exception.NoPermission")
  public void handleNoPermissionException(final NoPermissionException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Same expression layout with number 118.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure237(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_118, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$118 == null ? (ajc$anno$118 = RequestMapper.class.getDeclaredMethod("handleNoPermissionException", NoPermissionException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$118));
  }

  /**
   * Handles InvalidRequestException, void, through the aspect.
   */
  @ExceptionHandler(InvalidRequestException.class)
  @Instrumented("api.vqlweb.exception.InvalidRequest")
  public void handleInvalidRequestException(final com.elverel.model.vizql.exception.InvalidRequestException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Same expression layout with number 119.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure239(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_119, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$119 == null ? (ajc$anno$119 = RequestMapper.class.getDeclaredMethod("handleInvalidRequestException", InvalidRequestException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$119));
  }

  /**
   * Handles ContentUnmodifiedException; the method and metric names spell it "Conent", while the
   * exception controller method uses "Content".
   */
  @ExceptionHandler(ContentUnmodifiedException.class)
  @Instrumented("api.vqlweb.exception.ConentUnmodified")
  public void handleConentUnmodifiedException(final ContentUnmodifiedException e, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Same expression layout with number 120.
    InstrumentationAspect.aspectOf().aroundAnnotatedMethod(new RequestMapper$AjcClosure241(new Object[] {
      this, e, request, response, Factory.makeJP(ajc$tjp_120, this, this, new Object[] {
      e, 
      request, 
      response
    })}).linkClosureAndJoinPoint(69648), (Instrumented)(ajc$anno$120 == null ? (ajc$anno$120 = RequestMapper.class.getDeclaredMethod("handleConentUnmodifiedException", ContentUnmodifiedException.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class)) : ajc$anno$120));
  }


    /**
     * Handles UnexpectedSheetImageApiException. If it extends SheetImageApiException, Spring still
     * routes it here, because this type is closer.
     */
    @ExceptionHandler(value={UnexpectedSheetImageApiException.class})
    @Instrumented("api.vqlweb.exception.UnexpectedSheetImage")
    public void handleUnexpectedSheetImageException(UnexpectedSheetImageApiException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleUnexpectedSheetImageException_aroundBody242(this, e, req, res, null);
    }

    /**
     * Handles SheetImageApiException not claimed by a closer handler.
     */
    @ExceptionHandler(value={SheetImageApiException.class})
    @Instrumented("api.vqlweb.exception.SheetImage")
    public void handleSheetImageException(SheetImageApiException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleSheetImageException_aroundBody244(this, e, req, res, null);
    }

    /**
     * Handles SheetImageApiAuthException by delegation.
     */
    @ExceptionHandler(value={SheetImageApiAuthException.class})
    @Instrumented("api.vqlweb.exception.SheetImageApiAuth")
    public void handleSheetImageApiAuthException(SheetImageApiAuthException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleSheetImageApiAuthException_aroundBody246(this, e, req, res, null);
    }

    /**
     * Handles OfflineModeUnavailableException by delegation.
     */
    @ExceptionHandler(value={OfflineModeUnavailableException.class})
    @Instrumented("api.vqlweb.exception.OfflineUnavailableDisabled")
    public void handleOfflineModeUnavailableException(OfflineModeUnavailableException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleOfflineModeUnavailableException_aroundBody248(this, e, req, res, null);
    }

    /**
     * Handles NotFoundException by delegation; subtypes with their own handler here go to that
     * handler instead.
     */
    @ExceptionHandler(value={NotFoundException.class})
    @Instrumented("api.vqlweb.exception.handleNotFoundException")
    public void handleNotFoundException(NotFoundException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleNotFoundException_aroundBody250(this, e, req, res, null);
    }

    /**
     * Handles VizSnapshotNotFoundException by delegation.
     */
    @ExceptionHandler(value={VizSnapshotNotFoundException.class})
    @Instrumented("api.vqlweb.exception.handleVizSnapshotNotFoundException")
    public void handleVizSnapshotNotFoundException(VizSnapshotNotFoundException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleVizSnapshotNotFoundException_aroundBody252(this, e, req, res, null);
    }

    /**
     * Handles VizSnapshotSaveFailedException by delegation.
     */
    @ExceptionHandler(value={VizSnapshotSaveFailedException.class})
    @Instrumented("api.vqlweb.exception.handleVizSnapshotSaveFailedException")
    public void handleVizSnapshotSaveFailedException(VizSnapshotSaveFailedException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleVizSnapshotSaveFailedException_aroundBody254(this, e, req, res, null);
    }

    /**
     * Handles VizSnapshotPermissionException; the method name says SavePermission, but it matches
     * the general permission type.
     */
    @ExceptionHandler(value={VizSnapshotPermissionException.class})
    @Instrumented("api.vqlweb.exception.handleVizSnapshotPermissionException")
    public void handleVizSnapshotSavePermissionException(VizSnapshotPermissionException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleVizSnapshotSavePermissionException_aroundBody258(this, e, req, res, null);
    }

    /**
     * Handles ServerRenderingNotFoundException by delegation.
     */
    @ExceptionHandler(value={ServerRenderingNotFoundException.class})
    @Instrumented("api.vqlweb.exception.handleServerRenderingNotFoundException")
    public void handleSeverRenderingNotFoundException(ServerRenderingNotFoundException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Direct body call.
        handleSeverRenderingNotFoundException_aroundBody260(this, e, req, res, null);
    }

    /**
     * Written out in this class rather than delegated: the wrapper becomes a 400 with its message.
     */
    @ExceptionHandler(OfflineRequestExceptionWrapper.class)
    @Instrumented("api.vqlweb.exception.OfflineRequestExceptionWrapper")
    public void handleOfflineRequestExceptionWrapper(OfflineRequestExceptionWrapper e,
                                                     HttpServletRequest request,
                                                     HttpServletResponse response) throws Exception {
        // Stored under "exception" on the request before the error is sent, so it is present
        // during the error handling that follows for this request.
        request.setAttribute("exception", e);
        // sendError commits the response; if the response was already committed, the servlet API
        // throws IllegalStateException instead.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
    }

    /**
     * Written out in this class: publishing permission problems become 403 with the exception
     * message.
     */
    @ExceptionHandler(PublishingPermissionDeniedException.class)
    @Instrumented("api.vqlweb.exception.PublishingPermissionDeniedException")
    public void handlePublishingPermissionDeniedException(PublishingPermissionDeniedException e,
                                                          HttpServletRequest request,
                                                          HttpServletResponse response) throws Exception {
        // Same request attribute as the other inline handlers.
        request.setAttribute("exception", e);
        // 403 Forbidden with the message as the error text.
        response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
    }

    /**
     * Written out in this class: concurrent publishing updates become 409 Conflict.
     */
    @ExceptionHandler(PublishingConcurrentUpdateException.class)
    @Instrumented("api.vqlweb.exception.PublishingConcurrentUpdateException")
    public void handlePublishingConcurrentUpdateException(PublishingConcurrentUpdateException e,
                                                          HttpServletRequest request,
                                                          HttpServletResponse response) throws Exception {
        // Same request attribute as the other inline handlers.
        request.setAttribute("exception", e);
        // 409 with the message as the error text.
        response.sendError(HttpServletResponse.SC_CONFLICT, e.getMessage());
    }

    /**
     * Written out in this class: unlike the sendError handlers, it keeps the response open and
     * renders a JSON body.
     */
    @ExceptionHandler(ExtractException.class)
    @Instrumented("api.vqlweb.exception.ExtractException")
    public ModelAndView handleExtractException(ExtractException e,
                                               HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {
        // Attribute set as in the sendError handlers.
        request.setAttribute("exception", e);
        // Status is set directly, so no container error page is involved.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        // Reported to the client as JSON
        ModelAndView modelAndView = new ModelAndView(new MappingJackson2JsonView());
        // The model holds one entry, so for a message "Extract failed" the rendered body is
        // {"message":"Extract failed"}.
        modelAndView.addObject("message", e.getMessage());
        // MappingJackson2JsonView serializes the model entries into the response.
        return modelAndView;
    }

    /**
     * Written out in this class: 403 with the message. It declares only IOException and, unlike
     * its neighbours, sets no request attribute.
     */
    @ExceptionHandler(ContainerStorageQuotaLimitExceededException.class)
    @Instrumented("api.vqlweb.exception.ContainerStorageQuotaLimitExceededException")
    public void handleContainerStorageQuotaLimitExceededException(ContainerStorageQuotaLimitExceededException e,
                                                                  HttpServletRequest request,
                                                                  HttpServletResponse response) throws IOException {
        // sendError commits the response with the quota message.
        response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
    }

    /**
     * Written out in this class: a user who cannot see the content gets 403 with the message.
     */
    @ExceptionHandler(UserCannotSeeException.class)
    @Instrumented("api.vqlweb.exception.UserCannotSee")
    public void handleUserCannotSeeException(UserCannotSeeException e,
                                             HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        // Attribute set before sending the error.
        request.setAttribute("exception", e);
        // 403 with the message as the error text.
        response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
    }

   /**
    * Body of inform: the session id string goes through VqlSessionId.build, so the session
    * controller receives a typed id rather than the raw path text.
    */
   static final void inform_aroundBody0(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // Any exception from build or from inform propagates to the exception handlers above.
      _this.m_sessionController.inform(authUser, VqlSessionId.build(sessionId), request, response);
   }

   /**
    * Body of destroySession.
    */
   static final void destroySession_aroundBody2(final RequestMapper _this, final String checkpoint, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // Boolean.parseBoolean is true only for "true" in any letter case: "TRUE" gives true, while
      // "yes", "1" and the default "false" all give false; it never throws.
      _this.m_sessionController.destroy(authUser, sessionId, request, response, Boolean.parseBoolean(checkpoint));
   }

   /**
    * Body of clearSession: the request is dropped, and the session controller gets only the user,
    * the session id and the response.
    */
   static final void clearSession_aroundBody4(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_sessionController.clearSession(authUser, sessionId, response);
   }

   /**
    * Body of setIgnore; it declares no checked exceptions, matching the route handler's empty
    * throws clause.
    */
   static final void setIgnore_aroundBody6(final RequestMapper _this, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) {
      _this.m_sessionController.removeRouteForSession(authUser, request);
   }

   /**
    * Body of destroySessionAndForward; destroyAndForward receives the response, so any forward or
    * redirect is written there.
    */
   static final void destroySessionAndForward_aroundBody8(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_sessionController.destroyAndForward(authUser, sessionId, request, response);
   }

   /**
    * Body of transitionGuestSession; this route is served by the viewer controller, not the
    * session controller.
    */
   static final void transitionGuestSession_aroundBody10(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_viewerController.transitionGuest(authUser, sessionId, request, response);
   }

   /**
    * Body of bootstrapSession; a straight pass-through of all four arguments.
    */
   static final void bootstrapSession_aroundBody12(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_sessionController.bootstrapSession(authUser, sessionId, request, response);
   }

   /**
    * Body of getSessionTempFile; the session controller renders the file into the response.
    */
   static final void getSessionTempFile_aroundBody14(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_sessionController.renderTempFile(authUser, sessionId, request, response);
   }

   static final CreateAndSaveSharedViewResponse createAndSaveView_aroundBody16(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      return _this.m_sessionController.createAndSaveSharedView(authUser, sessionId, request, response);
   }

   /**
    * Body of publishSession; the multipart request is passed on unchanged.
    */
   static final PublishSessionResponse publishSession_aroundBody18(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      return _this.m_publishingController.publishSession(authUser, sessionId, request, response);
   }

   /**
    * Body of publishSessionAsNewWorkbook; same arguments as publishSession, different controller
    * method.
    */
   static final PublishSessionResponse publishSessionAsNewWorkbook_aroundBody20(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      return _this.m_publishingController.publishSessionAsNewWorkbook(authUser, sessionId, request, response);
   }

   /**
    * Body of publishEmbeddedDatasource; returns the data source publish response.
    */
   static final PublishDatasourceResponse publishEmbeddedDatasource_aroundBody22(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      return _this.m_publishingController.publishEmbeddedDatasource(authUser, sessionId, request, response);
   }

   /**
    * Body of getGlobalFilters; the session controller writes the filters to the response.
    */
   static final void getGlobalFilters_aroundBody24(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_sessionController.getGlobalFilters(authUser, sessionId, request, response);
   }

   /**
    * Body of putServerMetrics; no user is involved.
    */
   static final void putServerMetrics_aroundBody26(final RequestMapper _this, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_sessionController.putServerMetrics(request, response);
   }

   /**
    * Body of getTrustedTicket; the credentials come straight from the request parameters.
    */
   static final void getTrustedTicket_aroundBody28(final RequestMapper _this, final String username, final String password, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_trustedController.getTrustedTicket(username, password, request, response);
   }

   /**
    * Body of getTrustedTicketClientIp; the trusted controller reads everything from the request.
    */
   static final void getTrustedTicketClientIp_aroundBody30(final RequestMapper _this, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_trustedController.getTrustedTicketClientIp(request, response);
   }

   static final void getRedirectWithTrustedTicket_aroundBody32(final RequestMapper _this, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final String redirUrl, final JoinPoint thisJoinPoint) throws Exception {
      // The redeem link points at redeemTrustedTicket below: the ticket, then the encoded redirect.
      _this.m_trustedController.getRedirectWithTrustedTicketForAuthenticatedUser(authUser, request, response, request.getContextPath() + "/trusted/%s?:redirUrl=%s", redirUrl);
   }

   /**
    * Body of redeemTrustedTicket; it reorders the arguments to ticket, request, response,
    * redirUrl, and the model stays behind. It declares Throwable because redeemTrustedTicket does.
    */
   static final void redeemTrustedTicket_aroundBody34(final RequestMapper _this, final String ticket, final String redirUrl, final Model model, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Throwable {
      _this.m_trustedController.redeemTrustedTicket(ticket, request, response, redirUrl);
   }

   /**
    * Body of getDashboardTempFile; same controller method name as the session variant, but on the
    * dashboard controller and with the layout id.
    */
   static final void getDashboardTempFile_aroundBody36(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final String layoutId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_dashboardController.renderTempFile(authUser, sessionId, layoutId, request, response);
   }

   /**
    * Body of export; a pass-through to the dashboard controller.
    */
   static final void export_aroundBody38(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final String layoutId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_dashboardController.export(authUser, sessionId, layoutId, request, response);
   }

   /**
    * Body of getAutocomplete; returns the dashboard controller's response.
    */
   static final AutocompleteResponse getAutocomplete_aroundBody40(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final String layoutId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      return _this.m_dashboardController.getAutocomplete(authUser, sessionId, layoutId, request, response);
   }

   /**
    * Body of performPostLoadOperations; served by the viewer controller.
    */
   static final PostLoadOperationsResponse performPostLoadOperations_aroundBody42(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final String layoutId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      return _this.m_viewerController.performPostLoadOperations(authUser, sessionId, layoutId, request, response);
   }

   /**
    * Body of authorizeView; the viewer controller's method is called authView.
    */
   static final void authorizeView_aroundBody44(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_viewerController.authView(authUser, sessionId, request, response);
   }

   /**
    * Body of updateSessionKeychain.
    */
   static final void updateSessionKeychain_aroundBody46(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // Only a VizqlParams built from the session id and the response reach the viewer controller;
      // the user and the request are not passed on.
      _this.m_viewerController.updateSessionKeychain(new VizqlParams(sessionId), response);
   }

   /**
    * Body of the HTML showNewWorkbookFromDatasource: the controller fills the model, then the
    * fixed template name is returned.
    */
   static final String showNewWorkbookFromDatasource_aroundBody48(final RequestMapper _this, final String siteUrl, final String dataSourceRepoUrl, final String auxiliaryIdentifier, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // Exceptions here skip the return and go to the exception handlers instead of the template.
      _this.m_viewerController.showNewWorkbookFromDatasource(siteUrl, dataSourceRepoUrl, auxiliaryIdentifier, model, authUser, request, response);
      // The same "viewer/show" template backs every HTML show route in this class; the model
      // contents are what differ.
      return "viewer/show";
   }

   /**
    * Body of the JSON-only variant; the controller writes JSON to the response, and nothing is
    * returned.
    */
   static final void showNewWorkbookFromDatasource_aroundBody50(final RequestMapper _this, final String siteUrl, final String dataSourceRepoUrl, final String auxiliaryIdentifier, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      _this.m_viewerController.showNewWorkbookFromDatasourceJsonOnly(siteUrl, dataSourceRepoUrl, auxiliaryIdentifier, authUser, request, response);
   }

   // The scratchpad entries open a workbook for editing: with a data source and no project here,
   // with a project and no data source in the NoDatasource variants.
   static final String showScratchpad_aroundBody52(final RequestMapper _this, final String siteUrl, final String dataSourceRepoUrl, final String auxiliaryIdentifier, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // Shared controller entry for editing: site, project (null here), data source URL, auxiliary
      // identifier, then model and request context.
      _this.m_viewerController.showNewWorkbookFromDatasourceForEditing(siteUrl, null, dataSourceRepoUrl, auxiliaryIdentifier, model, authUser, request, response);
      // Same viewer template as plain viewing.
      return "viewer/show";
   }

   static final void showScratchpad_aroundBody54(final RequestMapper _this, final String siteUrl, final String dataSourceRepoUrl, final String auxiliaryIdentifier, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // JSON counterpart: same slot layout without a model.
      _this.m_viewerController.showNewWorkbookFromDatasourceForEditingJsonOnly(siteUrl, null, dataSourceRepoUrl, auxiliaryIdentifier, authUser, request, response);
   }

   /**
    * Body of showScratchpadNoDatasource; the caller's projectId arrives as projectNamespace and
    * its auxiliaryIdentifier as workbookName.
    */
   static final String showScratchpadNoDatasource_aroundBody56(final RequestMapper _this, final String siteUrl, final String projectNamespace, final String workbookName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // The project fills the second slot and the data source slot is null, the mirror image of
      // the scratchpad body above.
      _this.m_viewerController.showNewWorkbookFromDatasourceForEditing(siteUrl, projectNamespace, null, workbookName, model, authUser, request, response);
      // Same viewer template.
      return "viewer/show";
   }

   /**
    * JSON body for the NoDatasource route; same slot layout as its HTML sibling.
    */
   static final void showScratchpadNoDatasource_aroundBody58(final RequestMapper _this, final String siteUrl, final String projectNamespace, final String workbookName, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // Set datasource url null
      _this.m_viewerController.showNewWorkbookFromDatasourceForEditingJsonOnly(siteUrl, projectNamespace, null, workbookName, authUser, request, response);
   }

   /**
   * Show a new metric for editing.
   * @param siteUrl the url of site
   * @param dataSourceRepositoryUrl repo url of ds (if applicable)
   * @param metricName name of metric
   * @param model the model
   * @return view name
   */
   static final String showNewMetricFromDatasource_aroundBody60(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String metricName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // The ":aux" request value reaches the controller in the position the javadoc calls
      // metricName.
      _this.m_viewerController.showNewMetricFromDatasource(siteUrl, dataSourceRepositoryUrl, metricName, model, authUser, request, response);
      
      // Same viewer template as the other HTML show routes.
      return "viewer/show";
   }

   /**
    * Body of the NLP landing route: the caller's repoUrl arrives here as dataSourceRepositoryUrl.
    */
   static final String showNewNlpWorkbookWithLandingLayout_aroundBody62(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String origin, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // The literal "landing" selects the layout. The controller's order is layout, site,
      // repository URL, origin, which differs from the request parameter order.
      _this.m_viewerController.showNewNlpWorkbook("landing", siteUrl, dataSourceRepositoryUrl, origin, model, authUser, request, response);
      // Same viewer template.
      return "viewer/show";
   }

   /**
    * Here origin comes before the repository URL, because the public method lists them that way.
    */
   static final String showNewNlpWorkbookWithExplorationLayout_aroundBody64(final RequestMapper _this, final String siteUrl, final String origin, final String dataSourceRepositoryUrl, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // The call restores the controller's order: the repository URL before origin, with
      // "exploration" as the layout.
      _this.m_viewerController.showNewNlpWorkbook("exploration", siteUrl, dataSourceRepositoryUrl, origin, model, authUser, request, response);
      // Same viewer template.
      return "viewer/show";
   }

   static final String showNewNlpLensWorkbookWithLandingLayout_aroundBody66(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String origin, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // Holds whichever template the outcome below selects.
      String viewTemplate;
      // Only FailedAuthorizationException is caught; other exceptions still reach the handlers
      // above.
      try {
         // Lens landing layout: same argument order as the non-Lens landing call.
         _this.m_viewerController.showNewNlpLensWorkbook("landing", siteUrl, dataSourceRepositoryUrl, origin, model, authUser, request, response);
         // Chosen only when the controller returns normally.
         viewTemplate = "viewer/show";
      } catch (FailedAuthorizationException e) {
         // On failed authorization the page renders this dedicated template instead of the shared
         // viewer, so handleFailedAuthorizationException is never reached from this route.
         viewTemplate = "viewer/nlp_lens_failed_authorization";
      }

      // Returns "viewer/show" or the failure template.
      return viewTemplate;
   }

   /**
    * Lens exploration body; origin precedes the repository URL in its parameters, as in the
    * non-Lens exploration body.
    */
   static final String showNewNlpLensWorkbookWithExplorationLayout_aroundBody68(final RequestMapper _this, final String siteUrl, final String origin, final String dataSourceRepositoryUrl, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // No catch here, unlike the Lens landing body, so a failed authorization propagates.
      _this.m_viewerController.showNewNlpLensWorkbook("exploration", siteUrl, dataSourceRepositoryUrl, origin, model, authUser, request, response);
      // Same viewer template.
      return "viewer/show";
   }

   /**
    * Body of showNewWorkbook; the caller's :project and :aux values arrive under the names
    * dataSourceRepositoryUrl and workbookName.
    */
   static final String showNewWorkbook_aroundBody70(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String workbookName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // The values go to the controller in the order site, :project, :aux.
      _this.m_viewerController.showNewWorkbook(siteUrl, dataSourceRepositoryUrl, workbookName, model, authUser, request, response);
      
      // Same viewer template.
      return "viewer/show";
   }

   /**
    * JSON body of showNewWorkbook; same three request values, no model.
    */
   static final void showNewWorkbookJsonOnly_aroundBody72(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String workbookName, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // The controller writes the JSON response itself.
      _this.m_viewerController.showNewWorkbookJsonOnly(siteUrl, dataSourceRepositoryUrl, workbookName, authUser, request, response);
   }

   /**
    * Body of showNewMetric; :project and :aux arrive under the names dataSourceRepositoryUrl and
    * metricName.
    */
   static final String showNewMetric_aroundBody74(final RequestMapper _this, final String siteUrl, final String dataSourceRepositoryUrl, final String metricName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // Forwarded in the order site, :project, :aux.
      _this.m_viewerController.showNewMetric(siteUrl, dataSourceRepositoryUrl, metricName, model, authUser, request, response);
      
      // Same viewer template.
      return "viewer/show";
   }

   /**
	 * Show a view for editing in the web authoring UI.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param siteUrl
	 *            the url of site
	 * @param workbookName
	 *            the name of workbook in repository
	 * @param viewName
	 *            the name of view in workbook
	 */
	static final void showAuthoringViewJsonOnly_aroundBody76(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final String permalinkName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// The caller's optional authSheet arrives as permalinkName and may be null; the model is
		// forwarded even though the result is JSON.
		_this.m_viewerController.showAuthoringViewJsonOnly(siteUrl, workbookName,
				viewName, permalinkName, model, authUser, request, response);
	}

	/**
	 * Show a view for editing in the web authoring UI.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param siteUrl
	 *            the url of site
	 * @param workbookName
	 *            the name of workbook in repository
	 * @param viewName
	 *            the name of view in workbook
	 * @return the template to render
	 */
	static final String showAuthoringView_aroundBody78(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final String permalinkName, final Integer extractDraftId, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Both permalinkName and extractDraftId may be null, since the route binds them as
		// optional.
		_this.m_viewerController.showAuthoringView(siteUrl, workbookName, viewName,
				permalinkName, extractDraftId, model, authUser, request, response);

		// Same viewer template.
		return "viewer/show";
	}

   /**
    * Body of showViewJsonOnly; a straight pass-through.
    */
   static final void showViewJsonOnly_aroundBody80(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // The controller writes JSON to the response.
      _this.m_viewerController.showViewJsonOnly(siteUrl, workbookName, viewName, authUser, request, response);
   }

   /**
    * Body of showCustomizedViewJsonOnly.
    */
   static final void showCustomizedViewJsonOnly_aroundBody82(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final String userNameOrNamespace, final String customizedViewNameOrNamespace, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
      // The workbook, the view, the customized view user and the customized view name fill the
      // second, third, fifth and sixth arguments; the first and fourth are passed as null.
      final SetupForViewParams setupForViewParams = new SetupForViewParams(null, workbookName, viewName, null, userNameOrNamespace, customizedViewNameOrNamespace);
      // The site travels separately from the SetupForViewParams.
      _this.m_viewerController.showCustomizedViewJsonOnly(siteUrl, setupForViewParams, authUser, request, response);
   }

	/**
	 * Show a view for browsing.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param siteUrl
	 *            the url of site
	 * @param workbookName
	 *            the name of workbook in repository
	 * @param viewName
	 *            the name of view in workbook
	 * @return the template to render
	 */
	static final String showView_aroundBody84(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Pass-through to showView on the viewer controller before the template name is returned.
		_this.m_viewerController.showView(siteUrl, workbookName, viewName, model, authUser, request, response);
		// Same viewer template.
		return "viewer/show";
	}

   /**
    * Show an offline view for browsing.
    *
    * @param model the model
    *                (injected by framework)
    * @param siteUrl the url of site
    * @param workbookName the name of workbook
    * @param viewName the name of view in workbook
    * @return the template to render
    */
   static final String showOfflineView_aroundBody86(
			final RequestMapper _this, final String siteUrl,	final String workbookName,
			final String viewName, final Model model, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// Pass-through to showOfflineView; the user may be whatever the non-required resolver
		// supplied.
		_this.m_viewerController.showOfflineView(siteUrl, workbookName, viewName, model, authUser, request, response);
      
      // Same viewer template.
      return "viewer/show";
   }

   /**
    * Show a customized view for browsing.
    *
    * @param model the model
    *                (injected by framework)
    * @param siteUrl the url of site
    * @param workbookName the name of workbook
    * @param viewName the name of view in workbook
    * @param userNameOrNamespace the customized view path variable
    * @return the template to render
    */
   static final String showCustomizedView_aroundBody88(
			final RequestMapper _this, final String siteUrl,	final String workbookName,
			final String viewName, final String userNameOrNamespace,
			final Model model, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// :cvn is read with getParameter, so an absent parameter gives null here instead of the
		// MissingServletRequestParameterException that the bound :cvu would cause.
		final String customizedViewNameOrNamespace = request
				.getParameter(":cvn");
      // Same argument layout as the JSON body: null first and fourth, the names in the other
      // slots.
      final SetupForViewParams setupForViewParams = new SetupForViewParams(null, workbookName, viewName, null, userNameOrNamespace, customizedViewNameOrNamespace);
      // Site passed separately, with the model for the HTML page.
      _this.m_viewerController.showCustomizedView(siteUrl, setupForViewParams, model, authUser, request, response);
      
      // Same viewer template.
      return "viewer/show";
   }

	/**
	 * Show a view for browsing to admins.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param workbookName
	 *            the name of workbook in repository
	 * @param viewName
	 *            the name of view in workbook
	 * @return the template to render
	 */

	static final String showAdminView_aroundBody90(final RequestMapper _this, final String workbookName, final String viewName, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Admin view: no site, with workbook and view straight from the path.
		_this.m_viewerController.showAdminView(workbookName, viewName, model, authUser, request, response);
      
      // Same viewer template.
      return "viewer/show";
   }

	/**
	 * Show a shared view for browsing.
	 * 
	 * @param model
	 *            the model (injected by framework)
	 * @param siteUrl
	 *            the url of site
	 * @param viewId
	 *            shared viewId for a tableau view
	 * @return the template to render
	 */
	static final String showSharedView_aroundBody92(final RequestMapper _this, final String siteUrl,
			final String viewId, final Model model, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// The ":guid" request value is passed as the view identifier.
		_this.m_viewerController.showSharedView(siteUrl, viewId, model, authUser,
				request, response);
		
	   // Same viewer template.
	   return "viewer/show";
	}

	/**
	* Show a metrics view for a published datasource 
	* 
	* @param metricsDataId Key for the metrics data
	* @return the template to render
	*/
	static final String showMetricsView_aroundBody94(final RequestMapper _this, final String metricsDataId,
			final Model model, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// The metrics data id is passed through unchanged.
		_this.m_viewerController.showMetricsView(metricsDataId, model, authUser,
				request, response);

		// Same viewer template.
		return "viewer/show";
	}

	/**
	 * Body of checkStatus; no user is involved.
	 */
	static final void checkStatus_aroundBody96(final RequestMapper _this, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// The session controller writes the status to the response.
		_this.m_sessionController.checkStatus(request, response);
	}

	/**
	 * Body of doHealthCheck; it declares no checked exceptions, while the route handler still
	 * wraps it for rethrow$.
	 */
	static final void doHealthCheck_aroundBody98(final RequestMapper _this, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) {
		// The session controller writes the health result.
		_this.m_sessionController.doHealthCheck(request, response);
	}

	/**
	 * Body of cacheUrl; the caller's viewId arrives as viewNamespace.
	 */
	static final CacheUrlResponse cacheUrl_aroundBody100(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String viewNamespace, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Returns the worksheet controller's CacheUrlResponse for @ResponseBody.
		return _this.m_worksheetController.cacheUrl(authUser, sessionId, viewNamespace, request, response);
	}

	/**
	 * Body of exportCrossTab; the caller's viewId arrives as viewNamespace.
	 */
	static final void exportCrossTab_aroundBody102(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String viewNamespace, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// The worksheet controller writes the export.
		_this.m_worksheetController.exportCrossTab(authUser, sessionId, viewNamespace, request, response);
	}

	/**
	 * Body of viewData.
	 */
	static final String viewData_aroundBody104(final RequestMapper _this,	final IAuthenticatedUser authUser, final String sessionId,
			final String viewNamespace, final Model model, final HttpServletRequest request,
			final HttpServletResponse response,	final LanguageCode languageCode,
			final JoinPoint thisJoinPoint) throws Exception {
		// languageCode is dereferenced here, so a null from its argument resolver would throw
		// NullPointerException; only the language string is passed on. The returned String is used
		// as a view name.
		return _this.m_worksheetController.viewDataClient(authUser, sessionId, viewNamespace, model, request, response, languageCode.getLanguage());
	}

	/**
	 * Body of getDatasourcesForSheet; it uses a raw List, so the element type is not checked here.
	 */
	static final List getDatasourcesForSheet_aroundBody106(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// Only the user, the session id and the request reach the session controller.
		final List datasources = _this.m_sessionController.getDatasourcesReferencedBySheet(authUser, sessionId, request);
		
		// Handed back unchanged to the route handler, whose List<String> return type is an
		// unchecked view of this list.
		return datasources;
	}

	/**
	 * Body of vudcsv.
	 */
	static final void vudcsv_aroundBody108(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String viewNamespace, final Model model, final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// The worksheet controller's method is showDataExportToCSV; the model is forwarded.
		_this.m_worksheetController.showDataExportToCSV(authUser, sessionId, viewNamespace, model, request, response);
	}

	/**
	 * Body of tile; the caller's view id arrives under the name param.
	 */
	static final void tile_aroundBody110(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String param, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// The worksheet controller writes the tile.
		_this.m_worksheetController.tile(authUser, sessionId, param, request, response);
	}

	/**
	 * Body of region; the same argument layout as tile.
	 */
	static final void region_aroundBody112(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String param, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// The worksheet controller writes the region.
		_this.m_worksheetController.region(authUser, sessionId, param, request, response);
	}

	/**
	 * Body of showChildren; the multipart request is forwarded as is.
	 */
	static final void showChildren_aroundBody114(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String worksheetNamespace, final String fieldNamespace,
			final MultipartHttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// The sheet id and the field id are forwarded in path order.
		_this.m_filterController.showChildren(authUser, sessionId, worksheetNamespace, fieldNamespace, request, response);
	}

   /**
    * Search for filter field items
    *
    * @param authUser the current authenticated user
    * @param sessionId the current session id
    * @param worksheetNamespace the current worksheet id
    * @param quickFilterType the quick filter type (included in the URL path)
    * @param fieldNamespace the id for the field (included in the URL path)
    * @param request the current HTTP servlet request
    * @param response the current HTTP servlet response
    * @param thisJoinPoint the join point for this aspect
    */
	static final void search_aroundBody116(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final String worksheetNamespace, final String quickFilterType,
			final String fieldNamespace, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// For a "sets" path segment this yields "set", and for "filters" it yields "filter".
		final String membershipTarget = _this
				.membershipTargetFromURLPathVariable(quickFilterType);
		// The filter controller takes the field before the membership target, the reverse of their
		// order in the URL.
		_this.m_filterController.search(authUser, sessionId, worksheetNamespace,
				fieldNamespace, membershipTarget, request, response);
	}

   /**
    * Search for filter field items
    *
    * @param authUser the current authenticated user
    * @param sessionId the current session id
    * @param worksheetNamespace the current worksheet id
    * @param quickFilterType the quick filter type (included in the URL path)
    * @param fieldNamespace the id for the field (included in the URL path)
    * @param request the current HTTP servlet request
    * @param response the current HTTP servlet response
    * @param thisJoinPoint the join point for this aspect
    */
	static final void searchWithIndex_aroundBody118(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
         final String worksheetNamespace, final String quickFilterType, final String fieldNamespace,
         final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Same derivation as search: "sets" gives "set" and "filters" gives "filter".
		final String membershipTarget = _this
				.membershipTargetFromURLPathVariable(quickFilterType);
		// Same argument order as search: the field, then the membership target.
		_this.m_filterController.searchWithIndex(authUser, sessionId,
				worksheetNamespace, fieldNamespace, membershipTarget, request,
				response);
   }

   /**
    * Get the filter items for a field
    *
    * @param authUser the current authenticated user
    * @param sessionId the current session id
    * @param worksheetNamespace the current worksheet id
    * @param quickFilterType the quick filter type (included in the URL path)
    * @param fieldNamespace the id for the field (included in the URL path)
    * @param request the current HTTP servlet request
    * @param response the current HTTP servlet response
    * @param thisJoinPoint the join point for this aspect
    */
	static final void getFilterItems_aroundBody120(final RequestMapper _this, final IAuthenticatedUser authUser,
			final String sessionId, final String worksheetNamespace,
			final String quickFilterType, final String fieldNamespace,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// Same derivation of the membership target.
		final String membershipTarget = _this
				.membershipTargetFromURLPathVariable(quickFilterType);
		// Same argument order as search.
		_this.m_filterController.getFilterItems(authUser, sessionId,
				worksheetNamespace, fieldNamespace, membershipTarget, request,
				response);
   }

	/**
	 * Body of cancelCommand; no user parameter exists here.
	 */
	static final void cancelCommand_aroundBody122(final RequestMapper _this, final String sessionId, final String namespace, final String command, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Only the session id, namespace, command and response reach the command controller.
		_this.m_commandController.cancel(sessionId, namespace, command, response);
   }

	/**
	 * Body of executeCommand; it declares no checked exceptions, yet executeCommandImpl throws
	 * Exception.
	 */
	static final void executeCommand_aroundBody124(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final String namespace, final String command,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// This try exists so checked exceptions from executeCommandImpl can leave this method
		// undeclared.
		try {
			// The monitoring name keeps the literal "{sessionId}" but fills in the namespace and
			// command, so namespace "tabdoc" and command "render" give
			// "/sessions/{sessionId}/commands/tabdoc/render", one name per command regardless of
			// session.
			Monitoring.updateName("/sessions/{sessionId}/commands/" + namespace + "/" + command);

			// Goes through the private executeCommandImpl, whose @Instrumented names the generic
			// "api.vqlweb.executeCommand".
			_this.executeCommandImpl(authUser, sessionId, namespace, command, request, response);
		} catch (Throwable throwable) {
			// The original throwable is rethrown unchanged.
			throw rethrow$(throwable);
		}
   }

	/**
	 * Body of executeCommandImpl.
	 */
	static final void executeCommandImpl_aroundBody126(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId, final String namespace, final String command, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// The user, the session id, the namespace and the command all reach the command
		// controller.
		_this.m_commandController.execute(authUser, sessionId, namespace, command, request, response);
	}

	/**
	 * Body of getCustomizedViews; it returns the list response.
	 */
	static final GetCustomizedViewsResponse getCustomizedViews_aroundBody128(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Pass-through to the customized view controller.
		return _this.m_customizedViewController.getCustomizedViews(authUser, sessionId, request, response);
	}

	/**
	 * Body of getCustomizedView; it returns a single view response.
	 */
	static final GetCustomizedViewResponse getCustomizedView_aroundBody130(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Pass-through to the customized view controller.
		return _this.m_customizedViewController.getCustomizedView(authUser, sessionId, request, response);
	}

	/**
	 * Body of setDefaultCustomizedView.
	 */
	static final SetDefaultCustomizedViewResponse setDefaultCustomizedView_aroundBody132(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Pass-through to the customized view controller.
		return _this.m_customizedViewController.setDefaultCustomizedView(authUser, sessionId, request, response);
	}

    
    /**
     * Body of changeExtractToLive; it declares no checked exceptions.
     */
    static final BaseResponse changeExtractToLive_aroundBody170(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // Only the session id and the request reach the extract controller.
        return ajc$this.m_extractController.changeExtractToLive(sessionId, aRequest);
    }

    
    /**
     * Body of publishAfterExtractOperation.
     */
    static final ExtractCreationStatusResponse publishAfterExtractOperation_aroundBody172(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // The controller method is moveExtractOperationToBackground; it returns a status response.
        return ajc$this.m_extractController.moveExtractOperationToBackground(aUser, sessionId, aRequest);
    }

    
    /**
     * Body of cancelExtractCreation.
     */
    static final BaseResponse cancelExtractCreation_aroundBody174(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final int extractOperationId, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // The session id and the primitive operation id are all the controller gets.
        return ajc$this.m_extractController.cancelExtractCreation(sessionId, extractOperationId);
    }

    
    /**
     * Body of handleSessionGoneException; the exception controller writes the response.
     */
    static final void handleSessionGoneException_aroundBody176(final RequestMapper ajc$this, final SessionGoneException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleSessionGoneException(ex, aRequest, aResponse);
    }

    
    /**
     * Body of handleSessionIOException; delegation only.
     */
    static final void handleSessionIOException_aroundBody178(final RequestMapper ajc$this, final SessionIOException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleSessionIOException(ex, aRequest, aResponse);
    }

    
    /**
     * Body of handleMaintenanceException; it returns the controller's ModelAndView.
     */
    static final ModelAndView handleMaintenanceException_aroundBody180(final RequestMapper ajc$this, final MaintenanceException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMaintenanceException(ex, aRequest, aResponse);
    }

    
    /**
     * Body of handleFailedAuthorizationException; it returns the controller's ModelAndView.
     */
    static final ModelAndView handleFailedAuthorizationException_aroundBody182(final RequestMapper ajc$this, final FailedAuthorizationException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        return ajc$this.m_exceptionController.handleFailedAuthorizationException(ex, aRequest, aResponse);
    }

    
    /**
     * Body of handlePermissionDeniedException; delegation only.
     */
    static final void handlePermissionDeniedException_aroundBody184(final RequestMapper ajc$this, final PermissionDeniedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handlePermissionDeniedException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleSessionLimitReachedException; delegation only.
     */
    static final void handleSessionLimitReachedException_aroundBody186(final RequestMapper ajc$this, final SessionLimitReachedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleSessionLimitReachedException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleThrottledApiException; delegation only.
     */
    static final void handleThrottledApiException_aroundBody188(final RequestMapper ajc$this, final ThrottledApiException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleThrottledApiException(ex, aRequest, aResponse);
    }

    
    /**
     * Body of handleWorkbookChangedException; it returns the controller's ModelAndView.
     */
    static final ModelAndView handleWorkbookChangedException_aroundBody190(final RequestMapper ajc$this, final WorkbookChangedException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleWorkbookChangedException(ex, aRequest, aResponse);
    }

    
    /**
     * Delegates the CSP report to the session controller, whereas the logCspReport route below
     * reads and logs the body itself.
     */
    static final void logCspReport_aroundBody256(final RequestMapper ajc$this, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_sessionController.logCspReport(aRequest, aResponse);
    }

    
    /**
     * Delegates a client abort to the exception controller, whereas the handleClientAbortException
     * handler below only logs.
     */
    static final void handleClientAbortException_aroundBody262(final RequestMapper ajc$this, final ClientAbortException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleClientAbortException(e, aRequest, aResponse);
    }

    
    /**
     * Delegates an invalid session to the exception controller, whereas the
     * handleInvalidSessionException handler below logs and sends 401 itself.
     */
    static final void handleInvalidSessionException_aroundBody264(final RequestMapper ajc$this, final InvalidSessionException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleInvalidSessionException(e, aRequest, aResponse);
    }

	/**
	 * Body of saveCustomizedView; it returns the save response.
	 */
	static final SaveCustomizedViewResponse saveCustomizedView_aroundBody134(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		return _this.m_customizedViewController.saveCustomizedView(authUser, sessionId, request, response);
	}

	/**
	 * Body of updateCustomizedView; same response type as save.
	 */
	static final SaveCustomizedViewResponse updateCustomizedView_aroundBody136(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		return _this.m_customizedViewController.updateCustomizedView(authUser, sessionId, request, response);
	}

	/**
	 * Method to handle "get export" requests.
	 * @param authUser the current authenticated user
	 * @param workbookName the name of the workbook
	 * @param viewName the name of the view
	 * @param siteUrl the siteUrl the workbook and view live on
	 * @param request the http servlet request
	 * @param response the http servlet response
	 * @param thisJointPoint the join point for this aspect
	 */
	static final void getExport_aroundBody138(final RequestMapper _this, final IAuthenticatedUser authUser,
			final String workbookName, final String viewName, final String siteUrl,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJointPoint) throws Exception {
		// The controller takes the site before the workbook and view, the reverse of this method's
		// parameter order.
		_this.m_viewerController.getExport(authUser, siteUrl, workbookName,
				viewName, request, response);
	}

	/**
	 * Body of getSheetImage; the id stays a primitive int.
	 */
	static final void getSheetImage_aroundBody140(final RequestMapper _this, final IAuthenticatedUser authUser,
			final int viewId, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// The viewer controller writes the image.
		_this.m_viewerController.getSheetImage(authUser, viewId, request, response);
	}

	/**
	 * Body of destroyCustomizedView; no session id.
	 */
	static final DestroyCustomizedViewResponse destroyCustomizedView_aroundBody142(final RequestMapper _this, final IAuthenticatedUser authUser,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Only the user, the request and the response reach the controller.
		return _this.m_customizedViewController.destroyCustomizedView(authUser,
				request, response);
	}

	/**
	 * Body of applyVizSnapshot.
	 */
	static final ApplyVizSnapshotResponse applyVizSnapshot_aroundBody144(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// Returns the snapshot controller's response unchanged.
		return _this.m_vizSnapshotController.applyVizSnapshot(authUser,
				sessionId, request, response);
	}

	/**
	 * Body of createVizSnapshot.
	 */
	static final CreateVizSnapshotResponse createVizSnapshot_aroundBody146(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Returns the snapshot controller's response unchanged.
		return _this.m_vizSnapshotController.createVizSnapshot(authUser,
				sessionId, request, response);
   }

	/**
	 * Body of getMaxFileUploadSize.
	 */
	static final GetMaxFileUploadSizeResponse getMaxFileUploadSize_aroundBody148(
			final RequestMapper _this,
			final IAuthenticatedUser authUser,
			final String sessionId,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
      // The session id is not among the arguments the upload controller receives.
      return _this.m_fileUploadController.getMaxFileUploadSize(authUser,
				request, response);
	}

	/**
	 * Body of createFileUpload; its session id parameter comes first.
	 */
	static final CreateFileUploadResponse createFileUpload_aroundBody150(
			final RequestMapper _this,
			final String sessionId,
			final IAuthenticatedUser authUser,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
      // The upload controller's create receives the user, the request and the response only.
      return _this.m_fileUploadController.create(authUser, request,
				response);
   }

   
	/**
	 * Body of appendFileUpload; the caller's upload id arrives as handle.
	 */
	static final AppendFileUploadResponse appendFileUpload_aroundBody152(
			final RequestMapper _this,
			final String sessionId,
			final String handle,
			final IAuthenticatedUser authUser,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// append takes the handle first, then the user.
		return _this.m_fileUploadController.append(handle, authUser, request, response);
	}

	/**
	 * Body of cancelFileUpload; the caller's upload id arrives as handle.
	 */
	static final BaseResponse cancelFileUpload_aroundBody154(
			final RequestMapper _this,
			final String sessionId,
			final String handle,
			final IAuthenticatedUser authUser,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// cancel takes the user first, then the handle, the reverse of append.
		return _this.m_fileUploadController.cancel(authUser, handle, request, response);
	}

	/**
	 * Method to handle Saving a Metrics View.
	 * 
	 * @param authUser
	 *            the current authenticated user
	 * @param sessionId
	 *            the unique sessionId associated with this metric
	 * @param request
	 *            the http servlet request
	 * @param response
	 *            the http servlet response
	 * @param thisJoinPoint
	 *            the join point for this aspect
	 */
	static final void saveMetricsView_aroundBody156(final RequestMapper _this, final IAuthenticatedUser authUser, final String sessionId,
			final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) throws Exception {
		// The metrics controller's method is saveMetricsData.
		_this.m_metricsController.saveMetricsData(authUser, sessionId, request, response);
	}

	/**
	 * Method to handle Retrieving a Metrics View.
	 * 
	 * @param authUser
	 *            the current authenticated user
	 * @param sessionId
	 *            the unique sessionId associated with this metric
	 * @param request
	 *            the http servlet request
	 * @param response
	 *            the http servlet response
	 * @param thisJoinPoint
	 *            the join point for this aspect
	 */
	static final void downloadMetricsView_aroundBody158(final RequestMapper _this, final IAuthenticatedUser authUser,
			final String sessionId, final HttpServletRequest request,
			final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
		// Pass-through to downloadMetricsView on the metrics controller.
		_this.m_metricsController.downloadMetricsView(authUser, sessionId, request, response);
	}

	/**
	 * Body of unknownRoute.
	 */
	static final String unknownRoute_aroundBody160(final RequestMapper _this, final HttpServletRequest request, final HttpServletResponse response,
			final JoinPoint thisJoinPoint) {
		// The exception controller picks the view name for an unmatched request.
		return _this.m_exceptionController.handleUnknownRoute(request, response);
   }

	   /**
	    * Body of showRevision; the view name may be null because :vw is optional.
	    */
	   static final String showRevision_aroundBody162(final RequestMapper _this, final String siteUrl, final String workbookName, final String viewName, final String revision, final Model model, final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response, final JoinPoint thisJoinPoint) throws Exception {
			// The revision string is passed through unchanged.
			_this.m_viewerController.showRevision(siteUrl, workbookName, viewName, revision, model, authUser, request, response);
      
			// Same viewer template.
			return "viewer/show";
      }

    /**
     * Body of getDraftStatus.
     */
    static final void getDraftStatus_aroundBody164(final RequestMapper ajc$this, final String sessionId, final String workbookLuid, final String jsonCheckpoints, final IAuthenticatedUser aUser, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // The workbook id goes before the session id in this call, the reverse of the route's
        // parameter order; the request is not passed.
        ajc$this.m_autoSaveController.getDraftStatus(workbookLuid, sessionId, jsonCheckpoints, aUser, aResponse);
    }

    
    /**
     * Body of triggerExtractCreation.
     */
    static final ExtractCreationResponse triggerExtractCreation_aroundBody166(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // The user, the session id and the request reach the extract controller.
        return ajc$this.m_extractController.triggerExtractCreation(aUser, sessionId, aRequest);
    }

    
    /**
     * Body of pollExtractCreationStatus.
     */
    static final ExtractCreationStatusResponse pollExtractCreationStatus_aroundBody168(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final int extractOperationId, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // Only the session id and the operation id are passed.
        return ajc$this.m_extractController.pollExtractCreationStatus(sessionId, extractOperationId);
    }

    
    /**
     * Body of handleOAuthUnsupportedException; delegation only.
     */
    static final void handleOAuthUnsupportedException_aroundBody216(final RequestMapper ajc$this, final OAuthUnsupportedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleOAuthUnsupportedException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleGetExportException; delegation only.
     */
    static final void handleGetExportException_aroundBody218(final RequestMapper ajc$this, final GetExportException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleGetExportException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleNoLicenseException; it returns a ModelAndView.
     */
    static final ModelAndView handleNoLicenseException_aroundBody220(final RequestMapper ajc$this, final NoLicenseException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleNoLicenseException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleRemoteOperationPermissionDeniedException; it returns a ModelAndView.
     */
    static final ModelAndView handleRemoteOperationPermissionDeniedException_aroundBody222(final RequestMapper ajc$this, final RemoteOperationPermissionDeniedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleRemoteOperationPermissionDeniedException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleClientException; it returns a ModelAndView.
     */
    static final ModelAndView handleClientException_aroundBody224(final RequestMapper ajc$this, final ClientException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleClientException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handlePublishingException; delegation only.
     */
    static final void handlePublishingException_aroundBody226(final RequestMapper ajc$this, final PublishingException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handlePublishingException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleCustomizedViewUnavailableException; delegation only.
     */
    static final void handleCustomizedViewUnavailableException_aroundBody228(final RequestMapper ajc$this, final CustomizedViewUnavailableException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleCustomizedViewUnavailableException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleThrowable.
     */
    static final ModelAndView handleThrowable_aroundBody230(final RequestMapper ajc$this, final Throwable e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // The exception controller's general handler for throwables.
        return ajc$this.m_exceptionController.handleThrowable(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleOutOfMemory.
     */
    static final ModelAndView handleOutOfMemory_aroundBody232(final RequestMapper ajc$this, final OutOfMemoryError e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // The error is passed to the same general handler as any other throwable.
        return ajc$this.m_exceptionController.handleThrowable(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleServerLoginException; the controller method is handleUserNotFoundException.
     */
    static final void handleServerLoginException_aroundBody234(final RequestMapper ajc$this, final UserNotFoundException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleUserNotFoundException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleNoPermissionException; delegation only.
     */
    static final void handleNoPermissionException_aroundBody236(final RequestMapper ajc$this, final NoPermissionException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleNoPermissionException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleInvalidRequestException; delegation only.
     */
    static final void handleInvalidRequestException_aroundBody238(final RequestMapper ajc$this, final InvalidRequestException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleInvalidRequestException(e, aRequest, aResponse);
    }

    
    /**
     * Body of handleConentUnmodifiedException; the controller method is spelled
     * handleContentUnmodifiedException.
     */
    static final void handleConentUnmodifiedException_aroundBody240(final RequestMapper ajc$this, final ContentUnmodifiedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleContentUnmodifiedException(e, aRequest, aResponse);
    }

    /**
     * Body of handleMobileAuthoringUnsupportedException; it returns a ModelAndView.
     */
    static final ModelAndView handleMobileAuthoringUnsupportedException_aroundBody192(final RequestMapper ajc$this, final MobileAuthoringUnsupportedException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMobileAuthoringUnsupportedException(ex, aRequest, aResponse);
    }

    /**
     * Body of handleWrappedTableauException; it returns a ModelAndView.
     */
    static final ModelAndView handleWrappedTableauException_aroundBody194(final RequestMapper ajc$this, final WrappedTableauException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleWrappedTableauException(e, aRequest, aResponse);
    }

    /**
     * Body of handleConnectivityException; delegation only.
     */
    static final void handleConnectivityException_aroundBody196(final RequestMapper ajc$this, final ConnectivityException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleConnectivityException(e, aRequest, aResponse);
    }

    /**
     * Body of handleDataSourceException; delegation only.
     */
    static final void handleDataSourceException_aroundBody198(final RequestMapper ajc$this, final DataSourceException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleDataSourceException(e, aRequest, aResponse);
    }

    /**
     * Body of handleSessionBusyException; delegation only.
     */
    static final void handleSessionBusyException_aroundBody200(final RequestMapper ajc$this, final SessionBusyException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleSessionBusyException(e, aRequest, aResponse);
    }

    /**
     * Body of handleMissingViewException; it returns a ModelAndView.
     */
    static final ModelAndView handleMissingViewException_aroundBody202(final RequestMapper ajc$this, final MissingViewException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        return ajc$this.m_exceptionController.handleMissingViewException(e, aRequest, aResponse);
    }

    /**
     * Body of handleMissingServletRequestParameterException; it returns a ModelAndView.
     */
    static final ModelAndView handleMissingServletRequestParameterException_aroundBody204(final RequestMapper ajc$this, final MissingServletRequestParameterException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMissingServletRequestParameterException(e, aRequest, aResponse);
    }

    /**
     * Body of handleTrustedTicketFailedException; it returns a ModelAndView.
     */
    static final ModelAndView handleTrustedTicketFailedException_aroundBody206(final RequestMapper ajc$this, final TrustedTicketFailedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleTrustedTicketFailedException(e, aRequest, aResponse);
    }

    /**
     * Body of handleSiteMismatchException; delegation only.
     */
    static final void handleSiteMismatchException_aroundBody208(final RequestMapper ajc$this, final SiteMismatchException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleSiteMismatchException(e, aRequest, aResponse);
    }

    /**
     * Body of handleSiteUnavailableException; delegation only.
     */
    static final void handleSiteUnavailableException_aroundBody210(final RequestMapper ajc$this, final SiteUnavailableException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleSiteUnavailableException(e, aRequest, aResponse);
    }

    /**
     * Body of handleHttpRequestNotSupportedException; the controller method is
     * handleMethodNotSupported.
     */
    static final ModelAndView handleHttpRequestNotSupportedException_aroundBody212(final RequestMapper ajc$this, final HttpRequestMethodNotSupportedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMethodNotSupported(e, aRequest, aResponse);
    }

    /**
     * Body of handleBadPasswordException; delegation only.
     */
    static final void handleBadPasswordException_aroundBody214(final RequestMapper ajc$this, final BadPasswordException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleBadPasswordException(e, aRequest, aResponse);
    }

    /**
     * Body of handleUnexpectedSheetImageException; delegation only.
     */
    static final void handleUnexpectedSheetImageException_aroundBody242(final RequestMapper ajc$this, final UnexpectedSheetImageApiException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleUnexpectedSheetImageApiException(e, aRequest, aResponse);
    }

    /**
     * Body of handleSheetImageException; delegation only.
     */
    static final void handleSheetImageException_aroundBody244(final RequestMapper ajc$this, final SheetImageApiException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleSheetImageApiException(e, aRequest, aResponse);
    }

    /**
     * Body of handleSheetImageApiAuthException; delegation only.
     */
    static final void handleSheetImageApiAuthException_aroundBody246(final RequestMapper ajc$this, final SheetImageApiAuthException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleSheetImageApiAuthException(e, aRequest, aResponse);
    }

    /**
     * Body of handleOfflineModeUnavailableException; delegation only.
     */
    static final void handleOfflineModeUnavailableException_aroundBody248(final RequestMapper ajc$this, final OfflineModeUnavailableException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleOfflineModeUnavailableException(e, aRequest, aResponse);
    }

    /**
     * Body of handleNotFoundException; delegation only.
     */
    static final void handleNotFoundException_aroundBody250(final RequestMapper ajc$this, final NotFoundException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleNotFoundException(e, aRequest, aResponse);
    }

    /**
     * Body of handleVizSnapshotNotFoundException; delegation only.
     */
    static final void handleVizSnapshotNotFoundException_aroundBody252(final RequestMapper ajc$this, final VizSnapshotNotFoundException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleVizSnapshotNotFoundException(e, aRequest, aResponse);
    }

    /**
     * Body of handleVizSnapshotSaveFailedException; delegation only.
     */
    static final void handleVizSnapshotSaveFailedException_aroundBody254(final RequestMapper ajc$this, final VizSnapshotSaveFailedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleVizSnapshotSaveFailedException(e, aRequest, aResponse);
    }

    /**
     * Body of handleVizSnapshotSavePermissionException; the controller method is
     * handleVizSnapshotPermissionException.
     */
    static final void handleVizSnapshotSavePermissionException_aroundBody258(final RequestMapper ajc$this, final VizSnapshotPermissionException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleVizSnapshotPermissionException(e, aRequest, aResponse);
    }

    /**
     * Body of handleSeverRenderingNotFoundException; the controller method is spelled
     * handleServerRenderingNotFoundException.
     */
    static final void handleSeverRenderingNotFoundException_aroundBody260(final RequestMapper ajc$this, final ServerRenderingNotFoundException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleServerRenderingNotFoundException(e, aRequest, aResponse);
    }

    /**
     * Delegating body for the offline request wrapper, whereas the handler above answers 400
     * itself.
     */
    static final void handleOfflineRequestExceptionWrapper_aroundBody266(final RequestMapper ajc$this, final OfflineRequestExceptionWrapper exWrapper, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleOfflineRequestExceptionWrapper(exWrapper, aRequest, aResponse);
    }

    /**
     * Delegating body for publishing permission denials, whereas the handler above answers 403
     * itself.
     */
    static final void handlePublishingPermissionDeniedException_aroundBody268(final RequestMapper ajc$this, final PublishingPermissionDeniedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handlePublishingPermissionDeniedException(e, aRequest, aResponse);
    }

    /**
     * Delegating body for concurrent publishing updates, whereas the handler above answers 409
     * itself.
     */
    static final void handlePublishingConcurrentUpdateException_aroundBody270(final RequestMapper ajc$this, final PublishingConcurrentUpdateException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handlePublishingConcurrentUpdateException(e, aRequest, aResponse);
    }

    /**
     * Delegating body for extract failures, whereas the handler above builds its own JSON view.
     */
    static final ModelAndView handleExtractException_aroundBody272(final RequestMapper ajc$this, final ExtractException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        return ajc$this.m_exceptionController.handleExtractException(ex, aRequest, aResponse);
    }

    /**
     * Delegating body for the storage quota, whereas the handler above answers 403 itself.
     */
    static final void handleContainerStorageQuotaLimitExceededException_aroundBody274(final RequestMapper ajc$this, final ContainerStorageQuotaLimitExceededException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleContainerStorageQuotaLimitExceededException(ex, aRequest, aResponse);
    }

    /**
     * Delegating body for UserCannotSeeException, whereas the handler above answers 403 itself.
     */
    static final void handleUserCannotSeeException_aroundBody276(final RequestMapper ajc$this, final UserCannotSeeException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint) throws Exception
    {
        ajc$this.m_exceptionController.handleUserCannotSeeException(ex, aRequest, aResponse);
    }

    static {
        // Runs once when the class is initialized, before any handler can read an ajc$tjp_ field.
        ajc$preClinit();
    }

    // Builds the AspectJ method-execution join-point descriptors for the controller's handlers.
    private static void ajc$preClinit() {
        // The factory records the source file name and the declaring class for every descriptor it
        // makes.
        Factory factory = new Factory("RequestMapper.java", RequestMapper.class);
        // Each descriptor is a method-execution signature holding the modifiers, the name, the
        // declaring type, the colon-separated parameter types and names, the declared exceptions
        // and the return type; the parameter types must agree with the real method for the
        // signature to describe it.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "inform", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 234);
        // destroySession's descriptor lists checkpoint first, matching its parameter order.
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "destroySession", "com.elverel.vqlweb.RequestMapper", "java.lang.String:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "checkpoint:authUser:sessionId:request:response", "java.lang.Exception", "void"), 249);
        // Assignments appear in the string order of the field numbers (0, 1, 10, 100, 101 and so
        // on); each is independent, so their order does not matter.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishSessionAsNewWorkbook", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:org.springframework.web.multipart.MultipartHttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.publishing.PublishSessionResponse"), 386);
        // From here onward many descriptors describe exception handlers, with the exception type
        // first in each.
        ajc$tjp_100 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSessionBusyException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.session.SessionBusyException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2076);
        ajc$tjp_101 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleMissingViewException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.MissingViewException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2089);
        ajc$tjp_102 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleMissingServletRequestParameterException", "com.elverel.vqlweb.RequestMapper", "org.springframework.web.bind.MissingServletRequestParameterException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2102);
        ajc$tjp_103 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleTrustedTicketFailedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.TrustedTicketFailedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2116);
        ajc$tjp_104 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSiteMismatchException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.SiteMismatchException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2128);
        ajc$tjp_105 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSiteUnavailableException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.SiteUnavailableException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2140);
        ajc$tjp_106 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleHttpRequestNotSupportedException", "com.elverel.vqlweb.RequestMapper", "org.springframework.web.HttpRequestMethodNotSupportedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2153);
        ajc$tjp_107 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleBadPasswordException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.BadPasswordException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2166);
        // Descriptor 108 feeds the one-expression OAuthUnsupported handler, like the rest up to
        // 120.
        ajc$tjp_108 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleOAuthUnsupportedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2179);
        ajc$tjp_109 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleGetExportException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.GetExportException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2188);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishEmbeddedDatasource", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:org.springframework.web.multipart.MultipartHttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.publishing.PublishDatasourceResponse"), 401);
        ajc$tjp_110 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleNoLicenseException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.NoLicenseException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2201);
        ajc$tjp_111 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleRemoteOperationPermissionDeniedException", "com.elverel.vqlweb.RequestMapper", "com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2214);
        ajc$tjp_112 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleClientException", "com.elverel.vqlweb.RequestMapper", "com.vallalor.microservices.status.client.ClientException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2227);
        ajc$tjp_113 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handlePublishingException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exception.PublishingException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2240);
        ajc$tjp_114 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleCustomizedViewUnavailableException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.customizedview.CustomizedViewUnavailableException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2254);
        // handleThrowable's descriptor names java.lang.Throwable as its first parameter type.
        ajc$tjp_115 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleThrowable", "com.elverel.vqlweb.RequestMapper", "java.lang.Throwable:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2267);
        // handleOutOfMemory's descriptor names java.lang.OutOfMemoryError.
        ajc$tjp_116 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleOutOfMemory", "com.elverel.vqlweb.RequestMapper", "java.lang.OutOfMemoryError:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2280);
        ajc$tjp_117 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleServerLoginException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exceptions.UserNotFoundException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2293);
        ajc$tjp_118 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleNoPermissionException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.NoPermissionException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2306);
        ajc$tjp_119 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleInvalidRequestException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.InvalidRequestException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2319);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getGlobalFilters", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 416);
        ajc$tjp_120 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleConentUnmodifiedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.vizexport.ContentUnmodifiedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2332);
        ajc$tjp_121 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleUnexpectedSheetImageException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.vizexport.UnexpectedSheetImageApiException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2345);
        ajc$tjp_122 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSheetImageException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.vizexport.SheetImageApiException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2358);
        ajc$tjp_123 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSheetImageApiAuthException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.vizexport.SheetImageApiAuthException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2371);
        ajc$tjp_124 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleOfflineModeUnavailableException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.offlineview.OfflineModeUnavailableException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2384);
        ajc$tjp_125 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleNotFoundException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exceptions.NotFoundException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2397);
        ajc$tjp_126 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleVizSnapshotNotFoundException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.vizsnapshot.exceptions.VizSnapshotNotFoundException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2409);
        ajc$tjp_127 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleVizSnapshotSaveFailedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.vizsnapshot.exceptions.VizSnapshotSaveFailedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2421);
        // Descriptor 128 describes logCspReport.
        ajc$tjp_128 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "logCspReport", "com.elverel.vqlweb.RequestMapper", "javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "request:response", "java.lang.Exception", "void"), 2435);
        ajc$tjp_129 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleVizSnapshotSavePermissionException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.vizsnapshot.exceptions.VizSnapshotPermissionException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2447);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "putServerMetrics", "com.elverel.vqlweb.RequestMapper", "javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "request:response", "java.lang.Exception", "void"), 427);
        ajc$tjp_130 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSeverRenderingNotFoundException", "com.elverel.vqlweb.RequestMapper", "com.elverel.nativeapi.exceptions.ServerRenderingNotFoundException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2459);
        // Descriptor 131 describes handleClientAbortException with the container's
        // ClientAbortException type.
        ajc$tjp_131 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleClientAbortException", "com.elverel.vqlweb.RequestMapper", "org.apache.catalina.connector.ClientAbortException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "", "void"), 2471);
        ajc$tjp_132 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleInvalidSessionException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exceptions.InvalidSessionException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2483);
        ajc$tjp_133 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleOfflineRequestExceptionWrapper", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.offlineview.OfflineRequestExceptionWrapper:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2495);
        ajc$tjp_134 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handlePublishingPermissionDeniedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exception.PublishingPermissionDeniedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2506);
        ajc$tjp_135 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handlePublishingConcurrentUpdateException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exception.PublishingConcurrentUpdateException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2517);
        ajc$tjp_136 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleExtractException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exception.ExtractException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2530);
        ajc$tjp_137 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleContainerStorageQuotaLimitExceededException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.io.IOException", "void"), 2543);
        ajc$tjp_138 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleUserCannotSeeException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exceptions.UserCannotSeeException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "void"), 2556);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTrustedTicket", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "username:password:request:response", "java.lang.Exception", "void"), 446);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTrustedTicketClientIp", "com.elverel.vqlweb.RequestMapper", "javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "request:response", "java.lang.Exception", "void"), 460);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRedirectWithTrustedTicket", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse:java.lang.String", "authUser:request:response:redirUrl", "java.lang.Exception", "void"), 483);
        // redeemTrustedTicket's descriptor declares java.lang.Throwable, as the method does.
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "redeemTrustedTicket", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:org.springframework.ui.Model:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ticket:redirUrl:model:request:response", "java.lang.Throwable", "void"), 506);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDashboardTempFile", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:layoutId:request:response", "java.lang.Exception", "void"), 524);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "export", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:layoutId:request:response", "java.lang.Exception", "void"), 545);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "clearSession", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 263);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAutocomplete", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:layoutId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.filter.AutocompleteResponse"), 568);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "performPostLoadOperations", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:layoutId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.session.PostLoadOperationsResponse"), 587);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "authorizeView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 603);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateSessionKeychain", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 617);
        // The first of the two showNewWorkbookFromDatasource overloads; this one includes Model
        // and returns String.
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewWorkbookFromDatasource", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:dataSourceRepoUrl:auxiliaryIdentifier:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 636);
        // The JSON overload: same name, no Model, void; the type list is what tells the two apart.
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewWorkbookFromDatasource", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:dataSourceRepoUrl:auxiliaryIdentifier:authUser:request:response", "java.lang.Exception", "void"), 656);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showScratchpad", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:dataSourceRepoUrl:auxiliaryIdentifier:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 675);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showScratchpad", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:dataSourceRepoUrl:auxiliaryIdentifier:authUser:request:response", "java.lang.Exception", "void"), 701);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showScratchpadNoDatasource", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:projectId:auxiliaryIdentifier:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 725);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showScratchpadNoDatasource", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:projectId:auxiliaryIdentifier:authUser:request:response", "java.lang.Exception", "void"), 750);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setIgnore", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:request:response", "", "void"), 276);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewMetricFromDatasource", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:dataSourceRepoUrl:auxiliaryIdentifier:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 775);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewNlpWorkbookWithLandingLayout", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:repoUrl:origin:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 802);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewNlpWorkbookWithExplorationLayout", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:origin:repoUrl:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 830);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewNlpLensWorkbookWithLandingLayout", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:repoUrl:origin:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 858);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewNlpLensWorkbookWithExplorationLayout", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:origin:repoUrl:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 888);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewWorkbook", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:projectId:auxiliaryIdentifier:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 916);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewWorkbookJsonOnly", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:projectId:auxiliaryIdentifier:authUser:request:response", "java.lang.Exception", "void"), 935);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showNewMetric", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:projectId:auxiliaryIdentifier:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 955);
        // showAuthoringViewJsonOnly's descriptor includes the optional authoring sheet and the
        // model.
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showAuthoringViewJsonOnly", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:workbookName:viewName:authoringSheet:model:authUser:request:response", "java.lang.Exception", "void"), 976);
        // showAuthoringView's descriptor includes the Integer draft id.
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showAuthoringView", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.Integer:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:workbookName:viewName:authoringSheet:extractDraftId:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 997);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "destroySessionAndForward", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 290);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showViewJsonOnly", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:workbookName:viewName:authUser:request:response", "java.lang.Exception", "void"), 1019);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showCustomizedViewJsonOnly", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:workbookName:viewName:cvUser:cvName:authUser:request:response", "java.lang.Exception", "void"), 1043);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showView", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:workbookName:viewName:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 1068);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showOfflineView", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:workbookName:viewName:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 1091);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showCustomizedView", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:workbookName:viewName:cvParam:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 1113);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showAdminView", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "workbookName:viewName:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 1137);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showSharedView", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:guid:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 1155);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showMetricsView", "com.elverel.vqlweb.RequestMapper", "java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "metricsDataId:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 1174);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkStatus", "com.elverel.vqlweb.RequestMapper", "javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "request:response", "java.lang.Exception", "void"), 1192);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "doHealthCheck", "com.elverel.vqlweb.RequestMapper", "javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "request:response", "", "void"), 1205);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "transitionGuestSession", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 305);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cacheUrl", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:viewId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.tilecache.CacheUrlResponse"), 1232);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "exportCrossTab", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:viewId:request:response", "java.lang.Exception", "void"), 1254);
        // viewData's descriptor ends with the LanguageCode parameter.
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "viewData", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:org.springframework.ui.Model:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse:com.elverel.core.localization.LanguageCode", "authUser:sessionId:viewId:model:request:response:languageCode", "java.lang.Exception", "java.lang.String"), 1273);
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcesForSheet", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "java.util.List"), 1287);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "vudcsv", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:org.springframework.ui.Model:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:viewId:model:request:response", "java.lang.Exception", "void"), 1306);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "tile", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:viewId:request:response", "java.lang.Exception", "void"), 1325);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "region", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:viewId:request:response", "java.lang.Exception", "void"), 1344);
        // showChildren's descriptor names the multipart request type.
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showChildren", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:org.springframework.web.multipart.MultipartHttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:sheetId:fieldId:request:response", "java.lang.Exception", "void"), 1366);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "search", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:sheetId:quickFilterType:fieldId:request:response", "java.lang.Exception", "void"), 1385);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "searchWithIndex", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:sheetId:quickFilterType:fieldId:request:response", "java.lang.Exception", "void"), 1411);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "bootstrapSession", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 321);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFilterItems", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:sheetId:quickFilterType:fieldId:request:response", "java.lang.Exception", "void"), 1432);
        ajc$tjp_61 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelCommand", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "sessionId:namespace:command:request:response", "java.lang.Exception", "void"), 1453);
        // The public executeCommand has modifiers "1".
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "executeCommand", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:namespace:command:request:response", "java.lang.Exception", "void"), 1472);
        // executeCommandImpl is private, so its modifiers are "2", the java.lang.reflect.Modifier
        // value for private, whereas every other descriptor uses "1", public.
        ajc$tjp_63 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "executeCommandImpl", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:namespace:command:request:response", "java.lang.Exception", "void"), 1486);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCustomizedViews", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.customizedview.GetCustomizedViewsResponse"), 1506);
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCustomizedView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.customizedview.GetCustomizedViewResponse"), 1522);
        ajc$tjp_66 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDefaultCustomizedView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.customizedview.SetDefaultCustomizedViewResponse"), 1538);
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveCustomizedView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.customizedview.SaveCustomizedViewResponse"), 1554);
        ajc$tjp_68 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCustomizedView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.customizedview.SaveCustomizedViewResponse"), 1570);
        ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getExport", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:workbookName:viewName:siteNamespace:request:response", "java.lang.Exception", "void"), 1588);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSessionTempFile", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 338);
        // Primitive parameter types are written by their keyword, as in "int" here.
        ajc$tjp_70 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSheetImage", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:int:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:viewId:request:response", "java.lang.Exception", "void"), 1607);
        ajc$tjp_71 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "destroyCustomizedView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.customizedview.DestroyCustomizedViewResponse"), 1622);
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "applyVizSnapshot", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.controller.vizql.vizsnapshot.ApplyVizSnapshotResponse"), 1642);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createVizSnapshot", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.controller.vizql.vizsnapshot.CreateVizSnapshotResponse"), 1658);
        ajc$tjp_74 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMaxFileUploadSize", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.fileupload.GetMaxFileUploadSizeResponse"), 1678);
        ajc$tjp_75 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createFileUpload", "com.elverel.vqlweb.RequestMapper", "java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "sessionId:authUser:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.fileupload.CreateFileUploadResponse"), 1695);
        ajc$tjp_76 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "appendFileUpload", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "sessionId:uploadId:authUser:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.fileupload.AppendFileUploadResponse"), 1713);
        ajc$tjp_77 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelFileUpload", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "sessionId:uploadId:authUser:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.session.BaseResponse"), 1731);
        ajc$tjp_78 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveMetricsView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 1750);
        ajc$tjp_79 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "downloadMetricsView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "void"), 1765);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createAndSaveView", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.session.CreateAndSaveSharedViewResponse"), 353);
        ajc$tjp_80 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "unknownRoute", "com.elverel.vqlweb.RequestMapper", "javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "request:response", "java.lang.Exception", "java.lang.String"), 1776);
        ajc$tjp_81 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "showRevision", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:java.lang.String:org.springframework.ui.Model:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "siteUrl:workbookName:viewName:revision:model:authUser:request:response", "java.lang.Exception", "java.lang.String"), 1796);
        ajc$tjp_82 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDraftStatus", "com.elverel.vqlweb.RequestMapper", "java.lang.String:java.lang.String:java.lang.String:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "sessionId:workbookLuid:jsonCheckpoints:authUser:request:response", "", "void"), 1815);
        ajc$tjp_83 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "triggerExtractCreation", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "", "com.elverel.model.vizql.service.extract.ExtractCreationResponse"), 1838);
        // pollExtractCreationStatus's last parameter type is the primitive int.
        ajc$tjp_84 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "pollExtractCreationStatus", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:int", "authUser:sessionId:request:extractOperationId", "", "com.elverel.model.vizql.service.extract.ExtractCreationStatusResponse"), 1854);
        ajc$tjp_85 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "changeExtractToLive", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "", "com.elverel.model.vizql.service.session.BaseResponse"), 1869);
        ajc$tjp_86 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishAfterExtractOperation", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "", "com.elverel.model.vizql.service.extract.ExtractCreationStatusResponse"), 1882);
        // cancelExtractCreation's last parameter is the primitive int operation id.
        ajc$tjp_87 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "cancelExtractCreation", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:int", "authUser:sessionId:request:extractOperationId", "", "com.elverel.model.vizql.service.session.BaseResponse"), 1897);
        ajc$tjp_88 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSessionGoneException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.session.SessionGoneException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "void"), 1910);
        ajc$tjp_89 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSessionIOException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.SessionIOException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "void"), 1923);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishSession", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.user.IAuthenticatedUser:java.lang.String:org.springframework.web.multipart.MultipartHttpServletRequest:javax.servlet.http.HttpServletResponse", "authUser:sessionId:request:response", "java.lang.Exception", "com.elverel.model.vizql.service.publishing.PublishSessionResponse"), 369);
        ajc$tjp_90 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleMaintenanceException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.util.MaintenanceException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 1936);
        ajc$tjp_91 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleFailedAuthorizationException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.FailedAuthorizationException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 1949);
        ajc$tjp_92 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handlePermissionDeniedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exceptions.PermissionDeniedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 1962);
        ajc$tjp_93 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleSessionLimitReachedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.SessionLimitReachedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 1975);
        ajc$tjp_94 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleThrottledApiException", "com.elverel.vqlweb.RequestMapper", "com.elverel.domain.exceptions.ThrottledApiException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "void"), 1988);
        ajc$tjp_95 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleWorkbookChangedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.publishing.WorkbookChangedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2001);
        ajc$tjp_96 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleMobileAuthoringUnsupportedException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.mobileauthoring.MobileAuthoringUnsupportedException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "ex:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2014);
        ajc$tjp_97 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleWrappedTableauException", "com.elverel.vqlweb.RequestMapper", "com.elverel.model.vizql.exception.WrappedTableauException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "org.springframework.web.servlet.ModelAndView"), 2027);
        ajc$tjp_98 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleConnectivityException", "com.elverel.vqlweb.RequestMapper", "com.elverel.nativeapi.exceptions.ConnectivityException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2045);
        ajc$tjp_99 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleDataSourceException", "com.elverel.vqlweb.RequestMapper", "com.elverel.nativeapi.exceptions.DataSourceException:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "e:request:response", "java.lang.Exception", "void"), 2063);
    }

    // Rethrows any throwable without declaring it as a checked exception.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original throwable is thrown as
        // is. Callers write throw rethrow$(...) so the compiler sees the branch end, and T is
        // inferred as an unchecked type, which frees them from declaring checked exceptions.
        throw (T) thrown;
    }

    // join point descriptors the advised methods above refer to
    private static JoinPoint.StaticPart ajc$tjp_85;
    /**
     * These declarations come after the static block in the text but have no initializer, so the
     * values ajc$preClinit stored remain. Adding an initializer such as = null to any of them
     * would overwrite its descriptor when class initialization reached it.
     */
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
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_125;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_130;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;
    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;
    private static JoinPoint.StaticPart ajc$tjp_136;
    private static JoinPoint.StaticPart ajc$tjp_137;
    private static JoinPoint.StaticPart ajc$tjp_138;

    @Instrumented("api.vqlweb.checkStatus")
    @RequestMapping(value = "/sessions/check_status", method = RequestMethod.GET)
    @SkipCsrfValidation
    public void checkStatus(HttpServletRequest request,
                            HttpServletResponse response) throws Exception{
        // Direct body call.
        checkStatus_aroundBody96(this, request, response, null);
    }

    /**
     * GET /sessions/health_check; it declares no checked exceptions but is wrapped anyway, so any
     * Throwable from the body passes through rethrow$.
     */
    @Instrumented("api.vqlweb.doHealthCheck")
    @RequestMapping(value = "/sessions/health_check", method = RequestMethod.GET)
    @SkipCsrfValidation
    public void doHealthCheck(HttpServletRequest request,
                              HttpServletResponse response) {
        // Catches everything thrown by the body.
        try {
            // Direct body call with a null join point.
            doHealthCheck_aroundBody98(this, request, response, null);
        } catch (Throwable undeclared$) {
            // rethrows any checked exception without declaring it
            throw rethrow$(undeclared$);
        }
    }

    @Instrumented("api.vqlweb.cacheUrl")
    @RequestMapping(value = "/cacheurl/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @ResponseBody
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public CacheUrlResponse cacheUrl(IAuthenticatedUser user,
                         @PathVariable("sessionId") String sessionId,
                         @PathVariable("viewId") String viewId,
                         HttpServletRequest request,
                         HttpServletResponse response) throws Exception{
        // Direct body call.
        return cacheUrl_aroundBody100(this, user, sessionId, viewId, request, response, null);
    }

    @Instrumented("api.vqlweb.exportCrossTab")
    @RequestMapping(value = "/exportcrosstab/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @ResponseBody
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void exportCrossTab(IAuthenticatedUser user,
                               @PathVariable("sessionId") String sessionId,
                               @PathVariable("viewId") String viewId,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception{
        // Direct body call.
        exportCrossTab_aroundBody102(this, user, sessionId, viewId, request, response, null);
    }

    @Instrumented("api.vqlweb.viewData")
    @RequestMapping(value = "/viewData/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public String viewData(IAuthenticatedUser user,
                         @PathVariable("sessionId") String sessionId,
                         @PathVariable("viewId") String viewId,
                         Model model, HttpServletRequest request,
                         HttpServletResponse response,
                         @LanguageCodeParam LanguageCode languageCode) throws Exception {
        // Direct body call.
        return viewData_aroundBody104(this, user, sessionId, viewId, model, request, response, languageCode, null);
    }

    @Instrumented("api.vqlweb.datasourcesForSheet")
    @RequestMapping(value = "datasourcesForSheet/sessions/{sessionId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @ResponseBody
    public List<String> getDatasourcesForSheet(IAuthenticatedUser user,
                                               @PathVariable("sessionId") String sessionId,
                                               HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {
        // Direct body call; the raw list from the body is returned as List<String>.
        return getDatasourcesForSheet_aroundBody106(this, user, sessionId, request, response, null);
    }

    /**
     * GET /vudcsv/sessions/{sessionId}/views/{viewId}; the worksheet controller writes the CSV
     * export.
     */
    @Instrumented("api.vqlweb.vudcsv")
    @RequestMapping(value = "/vudcsv/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void vudcsv(IAuthenticatedUser user,
                       @PathVariable("sessionId") String sessionId,
                       @PathVariable("viewId") String viewId,
                       Model model, HttpServletRequest request,
                       HttpServletResponse response) throws Exception {
        // Direct body call.
        vudcsv_aroundBody108(this, user, sessionId, viewId, model, request, response, null);
    }

    /**
     * GET /tile/sessions/{sessionId}/views/{viewId}; the user is not required.
     */
    @Instrumented("api.vqlweb.tile")
    @RequestMapping(value = "/tile/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = false, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void tile(IAuthenticatedUser user,
                     @PathVariable("sessionId") String sessionId,
                     @PathVariable("viewId") String viewId,
                     HttpServletRequest request,
                     HttpServletResponse response) throws Exception {
        // Direct body call.
        tile_aroundBody110(this, user, sessionId, viewId, request, response, null);
    }

    /**
     * GET /region/sessions/{sessionId}/views/{viewId}; the user is not required, as for tiles.
     */
    @Instrumented("api.vqlweb.region")
    @RequestMapping(value = "/region/sessions/{sessionId}/views/{viewId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = false, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void region(IAuthenticatedUser user,
                       @PathVariable("sessionId") String sessionId,
                       @PathVariable("viewId") String viewId,
                       HttpServletRequest request,
                       HttpServletResponse response) throws Exception {
        // Direct body call.
        region_aroundBody112(this, user, sessionId, viewId, request, response, null);
    }

    /**
     * POST /show_children/sessions/{sessionId}/sheets/{sheetId}/filters/{fieldId}. The request is
     * a MultipartHttpServletRequest, so only multipart requests bind.
     */
    @Instrumented("api.vqlweb.showChildren")
    @RequestMapping(value = "/show_children/sessions/{sessionId}/sheets/{sheetId}/filters/{fieldId}", method = RequestMethod.POST)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    public void showChildren(IAuthenticatedUser user,
                              @PathVariable("sessionId") String sessionId,
                              @PathVariable("sheetId") String sheetId,
                              @PathVariable("fieldId") String fieldId,
                              MultipartHttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        // Direct body call; the sheet and field ids go on in path order.
        showChildren_aroundBody114(this, user, sessionId, sheetId, fieldId, request, response, null);
    }

    /**
     * The regex on quickFilterType admits only "filters" or "sets"; any other segment does not
     * match this mapping at all, which keeps membershipTargetFromURLPathVariable from seeing short
     * or empty values.
     */
    @RequestMapping(value="/search/sessions/{sessionId}/sheets/{sheetId}/{quickFilterType:(?:filters|sets)}/{fieldId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.search")
    public void search(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            @PathVariable("sheetId") String sheetId,
            @PathVariable("quickFilterType") String quickFilterType,
            @PathVariable("fieldId") String fieldId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // Direct body call; the plural segment is made singular in the body.
        search_aroundBody116(this, authUser, sessionId, sheetId, quickFilterType, fieldId, request, response, null);
    }

    /**
     * Same path shape and regex as search, under /searchwithindex.
     */
    @RequestMapping(value="/searchwithindex/sessions/{sessionId}/sheets/{sheetId}/{quickFilterType:(?:filters|sets)}/{fieldId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.searchWithIndex")
    public void searchWithIndex(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            @PathVariable("sheetId") String sheetId,
            @PathVariable("quickFilterType") String quickFilterType,
            @PathVariable("fieldId") String fieldId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // Direct body call.
        searchWithIndex_aroundBody118(this, authUser, sessionId, sheetId, quickFilterType, fieldId, request, response, null);
    }


    /**
     * Same path shape and regex as search, under /getfilteritems.
     */
    @RequestMapping(value="/getfilteritems/sessions/{sessionId}/sheets/{sheetId}/{quickFilterType:(?:filters|sets)}/{fieldId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.getFilterItems")
    public void getFilterItems(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            @PathVariable("sheetId") String sheetId,
            @PathVariable("quickFilterType") String quickFilterType,
            @PathVariable("fieldId") String fieldId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // Direct body call.
        getFilterItems_aroundBody120(this, authUser, sessionId, sheetId, quickFilterType, fieldId, request, response, null);
    }

    /**
     * GET /cancel/sessions/{sessionId}/commands/{namespace}/{command}; a user is required,
     * although none is passed on.
     */
    @Instrumented("api.vqlweb.cancelCommand.{namespace}.{command}")
    @RequestMapping(value="/cancel/sessions/{sessionId}/commands/{namespace}/{command}", method=RequestMethod.GET)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    public void cancelCommand (@PathVariable("sessionId") String sessionId,
            @PathVariable("namespace") String namespace,
            @PathVariable("command") String command,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // Direct body call.
        cancelCommand_aroundBody122(this, sessionId, namespace, command, request, response, null);
    }

    /**
     * Private, so it is reached only from executeCommand_aroundBody124; its annotation carries the
     * generic command metric name.
     */
    @Instrumented("api.vqlweb.executeCommand")
    private void executeCommandImpl(IAuthenticatedUser authUser,
            String sessionId,
            String namespace,
            String command,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // Direct body call with a null join point.
        executeCommandImpl_aroundBody126(this, authUser, sessionId, namespace, command, request, response, null);
    }

    /**
     * GET /get_customized_views/sessions/{sessionId}; it returns the list response.
     */
    @RequestMapping(value="/get_customized_views/sessions/{sessionId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.getCustomizedViews")
    public GetCustomizedViewsResponse getCustomizedViews(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // Direct body call.
        return getCustomizedViews_aroundBody128(this, authUser, sessionId, request, response, null);
    }

    /**
     * GET /get_customized_view/sessions/{sessionId}; it returns a single view response.
     */
    @RequestMapping(value="/get_customized_view/sessions/{sessionId}", method=RequestMethod.GET)
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.getCustomizedView")
    public GetCustomizedViewResponse getCustomizedView(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // Direct body call.
        return getCustomizedView_aroundBody130(this, authUser, sessionId, request, response, null);
    }

    /**
     * POST /set_default_customized_view/sessions/{sessionId}.
     */
    @RequestMapping(value="/set_default_customized_view/sessions/{sessionId}", method=RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required=true, allowGuest=true, allowRestrictedTrustedAuth=true)
    @Instrumented("api.vqlweb.setDefaultCustomizedView")
    public SetDefaultCustomizedViewResponse setDefaultCustomizedView(IAuthenticatedUser authUser,
            @PathVariable("sessionId") String sessionId,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        // Direct body call.
        return setDefaultCustomizedView_aroundBody132(this, authUser, sessionId, request, response, null);
    }

    /**
     * POST /csp-report is written out in this class: it reads the report body, logs it, and
     * answers with a short HTML page.
     */
    @RequestMapping(value={"/csp-report"}, method={RequestMethod.POST})
    @Instrumented("api.csp.reportViolation")
    @SkipCsrfValidation
    public void logCspReport(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Kept outside the try so that finally can close whatever reader was obtained.
        BufferedReader requestReader = null;
        // Collects the body as one string.
        StringBuilder contentString = new StringBuilder();
        // IOException while getting or reading the reader leads to a 500 below; other exceptions
        // from getReader, such as IllegalStateException when the input stream was already taken,
        // propagate to the exception handlers.
        try {
            String line;
            // getReader decodes the body with the request's character encoding.
            requestReader = req.getReader();
            // readLine drops line terminators, so a two-line report "{" and "}" becomes "{}" in
            // the log.
            while ((line = requestReader.readLine()) != null) {
                contentString.append(line);
            }

            // The report body is logged only at debug level; otherwise a bare warning notes that a
            // report arrived.
            if (log.isDebugEnabled()) {
                log.debug("Content Security Policy violation report: " + contentString.toString());
            } else {
                log.warn("Content Security Policy violation report");

            }
        } catch (IOException ioexception) {
            // On a read failure the error is logged with its cause and the client gets 500.
            log.error("Content Security Policy violation report could not be read", ioexception);
            // sendError commits the response, so nothing further is written.
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // Returns before the HTML reply; finally still closes the reader.
            return;
        } finally {
            // Null when getReader itself threw.
            if (requestReader != null) {
                // close may throw IOException; the method declares Exception, so it propagates,
                // and on the failure path it would replace the 500 already sent.
                requestReader.close();
            }
        }
        // Reached only after a successful read.
        res.setContentType(MediaType.TEXT_HTML_VALUE);
        // Writes a fixed acknowledgement; the report content is never echoed back.
        res.getWriter().write("<html><head>Content Security Policy report POSTed.</head></html>");
        // Status 200 is set explicitly after the body is written.
        res.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Handles the container's ClientAbortException: it only logs, at debug level, and writes
     * nothing, since the client is gone.
     */
    @ExceptionHandler(value={ClientAbortException.class})
    @Instrumented("api.vqlweb.exception.ClientAbortException")
    public void handleClientAbortException(ClientAbortException e, HttpServletRequest req, HttpServletResponse res) {
        // When debug is off, the abort leaves no trace at all.
        if (log.isDebugEnabled()) {
            // The message starts with the JVM's runtime name to identify the process, then the
            // exception's toString in quotes.
            log.debug(ManagementFactory.getRuntimeMXBean().getName() + " -- " + "Client aborted connection while http response was being written '" + e + "'");
        }
    }

    /**
     * Written out in this class: logs an invalid session and answers 401.
     */
    @ExceptionHandler(value={InvalidSessionException.class})
    @Instrumented("api.vqlweb.exception.InvalidSessionException")
    public void handleInvalidSessionException(InvalidSessionException e, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The same message is used whether or not a cause is present.
        String logMsg = "Invalid session used on request. Request will result in 401 to have client repair their session";
        // The cause, when present, is logged with its stack trace instead of the exception itself.
        if (e.getCause() != null) {
            // Warn level, with the cause attached.
            log.warn(logMsg, e.getCause());
        } else {
            // Warn level, message only.
            log.warn(logMsg);
        }

        // 401 with no message text; the response is committed here.
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
}

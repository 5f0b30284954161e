package com.elverel.vqlweb;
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

/**
 * Each endpoint runs its body through the InstrumentationAspect around-advice
 * (using the cached @Instrumented annotation of the method) and always
 * finishes with the MetricsAspect after-advice.
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper {
	/**
	 * Each endpoint owns one ajc$tjp_N and ajc$anno$N pair with the same N. Reusing another
	 * endpoint's pair would report the wrong method to both aspects.
	 */
	private static JoinPoint.StaticPart ajc$tjp_2;
	/**
	 * Starts null and is filled on the first call of its endpoint. Concurrent first calls may both
	 * do the reflective lookup, but each stores the same annotation, so the cache only saves
	 * repeated reflection.
	 */
	private static Annotation ajc$anno$2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static Annotation ajc$anno$3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static Annotation ajc$anno$4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static Annotation ajc$anno$5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static Annotation ajc$anno$6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static Annotation ajc$anno$7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static Annotation ajc$anno$8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static Annotation ajc$anno$9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static Annotation ajc$anno$10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static Annotation ajc$anno$11;

	@RequestMapping(value = "/clear/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.clearSession")
	public void clearSession(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// The join point is built before the try, so if makeJP throws, the MetricsAspect
		// after-advice in the finally block does not run.
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] { authUser, sessionId, request, response });
		try {
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			// The closure reads this array by position: the target comes first, then the method
			// arguments in declared order, then the join point last. Adding, removing or
			// reordering a parameter means changing this array to match.
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			// 69648 is the closure's flag set for an around-advice on an execution join point
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure5(closureArgs).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$2;
			if (annotation == null) {
				// The parameter types here must match the method's signature exactly. If the
				// signature changes without updating this list, getDeclaredMethod throws
				// NoSuchMethodException on the first call.
				annotation = RequestMapper.class
						.getDeclaredMethod("clearSession", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				ajc$anno$2 = annotation;
			}
			// The return value is dropped because the endpoint is void. Exceptions from the advice
			// or the body still pass through the finally block below.
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			// This runs whether the around-advice returns or throws, so the metrics after-advice
			// sees every completed attempt, including failures.
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * Unlike the other endpoints, this method declares no checked exceptions, so its whole body is
	 * wrapped to let a checked Throwable from the advice escape.
	 */
	@RequestMapping(value="/setignore/sessions", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.setIgnore")
	public void setIgnore(final IAuthenticatedUser authUser, final HttpServletRequest request, final HttpServletResponse response) {
		try {
			// This call sits inside the outer try, so a failure here is rethrown unchanged. It is
			// still outside the inner finally, so metrics do not run for it.
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] { authUser, request, response });
			try {
				InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
				Object[] closureArgs = new Object[] { this, authUser, request, response, joinPoint };
				// This method has no path variable, so the closure array holds one fewer element
				// than the others. The closure's positional unpacking depends on that.
				ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure7(closureArgs).linkClosureAndJoinPoint(69648);
				Annotation annotation = ajc$anno$3;
				if (annotation == null) {
					annotation = RequestMapper.class
							.getDeclaredMethod("setIgnore", IAuthenticatedUser.class, HttpServletRequest.class,
							HttpServletResponse.class).getAnnotation(Instrumented.class);
					ajc$anno$3 = annotation;
				}
				aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
			} finally {
				MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
			}
		} catch (Throwable thrown) {
			// rethrows checked exceptions without declaring them
			throw rethrow$(thrown);
		}
	}

	/**
	 * This is the only GET endpoint besides the temp-file download.
	 */
	@RequestMapping(value = "/destroy_forward/sessions/{sessionId}", method = RequestMethod.GET)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.destroySessionAndForward")
	public void destroySessionAndForward(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] { authUser, sessionId, request, response });
		try {
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure9(closureArgs).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$4;
			if (annotation == null) {
				annotation = RequestMapper.class
						.getDeclaredMethod("destroySessionAndForward", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				ajc$anno$4 = annotation;
			}
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * Unlike the neighbouring session endpoints, this one leaves out allowRestrictedTrustedAuth.
	 */
	@RequestMapping(value = "/transitionGuest/sessions/{sessionId}", method = RequestMethod.POST)
	@ResponseBody
	@WithAuthenticatedUser(required = true, allowGuest = true)
	@Instrumented("api.vqlweb.transitionGuestSession")
	public void transitionGuestSession(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] { authUser, sessionId, request, response });
		try {
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure11(closureArgs).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$5;
			if (annotation == null) {
				annotation = RequestMapper.class
						.getDeclaredMethod("transitionGuestSession", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				ajc$anno$5 = annotation;
			}
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * This endpoint narrows the class-level scope to VIEWS_EMBED_BASE and is the only throttled
	 * endpoint, with both an hourly and a daily limit.
	 */
	@RequestMapping(value = "/bootstrapSession/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true, oauthScopes = {OAuthScopes.VIEWS_EMBED_BASE})
	@Instrumented("api.vqlweb.bootstrapSession")
	@UserThrottled({ "vizqlserver.bootstrap.hourly", "vizqlserver.bootstrap.daily" })
	public void bootstrapSession(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] { authUser, sessionId, request, response });
		try {
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure13(closureArgs).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$6;
			if (annotation == null) {
				annotation = RequestMapper.class
						.getDeclaredMethod("bootstrapSession", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				ajc$anno$6 = annotation;
			}
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * This is the only endpoint marked to skip CSRF validation.
	 */
	@RequestMapping(value = "/tempfile/sessions/{sessionId}", method = RequestMethod.GET)
	@SkipCsrfValidation
	@ResponseBody
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.getSessionTempFile")
	public void getSessionTempFile(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] { authUser, sessionId, request, response });
		try {
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure15(closureArgs).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$7;
			if (annotation == null) {
				annotation = RequestMapper.class
						.getDeclaredMethod("getSessionTempFile", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				ajc$anno$7 = annotation;
			}
			aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	@RequestMapping(value = "/save_shared_view/sessions/{sessionId}", method = RequestMethod.POST)
	@ResponseBody
	@WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.createAndSaveView")
	public CreateAndSaveSharedViewResponse createAndSaveView(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] { authUser, sessionId, request, response });
		try {
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure17(closureArgs).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$8;
			if (annotation == null) {
				annotation = RequestMapper.class
						.getDeclaredMethod("createAndSaveView", IAuthenticatedUser.class, String.class,
						HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				ajc$anno$8 = annotation;
			}
			// aroundAnnotatedMethod returns Object. The cast holds only if the advice passes back
			// the body's result, or null, unchanged.
			return (CreateAndSaveSharedViewResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * The publish endpoints omit allowGuest, unlike the session endpoints above.
	 */
	@ResponseBody
	@RequestMapping(value = "/publish/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.publishSession")
	public PublishSessionResponse publishSession(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] { authUser, sessionId, request, response });
		try {
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure19(closureArgs).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$9;
			if (annotation == null) {
				annotation = RequestMapper.class
						.getDeclaredMethod("publishSession", IAuthenticatedUser.class, String.class,
						MultipartHttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				ajc$anno$9 = annotation;
			}
			return (PublishSessionResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	@ResponseBody
	@RequestMapping(value = "/publish_as/sessions/{sessionId}", method = RequestMethod.POST)
	@WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
	@Instrumented("api.vqlweb.publishSessionAsNewWorkbook")
	public PublishSessionResponse publishSessionAsNewWorkbook(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] { authUser, sessionId, request, response });
		try {
			InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
			ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure21(closureArgs).linkClosureAndJoinPoint(69648);
			Annotation annotation = ajc$anno$10;
			if (annotation == null) {
				annotation = RequestMapper.class
						.getDeclaredMethod("publishSessionAsNewWorkbook", IAuthenticatedUser.class, String.class,
						MultipartHttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
				ajc$anno$10 = annotation;
			}
			return (PublishSessionResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
		} finally {
			MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
		}
	}

	/**
	 * This method follows the same pattern as the other publish endpoints, using its own
	 * ajc$tjp_11 and ajc$anno$11 pair.
	 */
	@ResponseBody
    @RequestMapping(value = "/publish_ds/sessions/{sessionId}", method = RequestMethod.POST)
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.publishEmbeddedDatasource")
    public PublishDatasourceResponse publishEmbeddedDatasource(final IAuthenticatedUser authUser, @PathVariable("sessionId") final String sessionId, final MultipartHttpServletRequest request, final HttpServletResponse response) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[] { authUser, sessionId, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, authUser, sessionId, request, response, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure23(closureArgs).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("publishEmbeddedDatasource", IAuthenticatedUser.class, String.class,
                        MultipartHttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$11 = annotation;
            }
            return (PublishDatasourceResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
}

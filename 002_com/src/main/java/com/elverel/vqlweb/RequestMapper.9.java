package com.elverel.vqlweb;

import com.elverel.aspects.MetricsAspect;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.extract.ExtractCreationResponse;
import com.elverel.model.vizql.service.extract.ExtractCreationStatusResponse;
import com.elverel.model.vizql.service.fileupload.AppendFileUploadResponse;
import com.elverel.model.vizql.service.session.BaseResponse;
import java.lang.annotation.Annotation;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Request handlers. Each handler builds a join point, runs its body through the
 * instrumentation advice by way of its closure, and always runs the metrics advice afterwards.
 */
@Controller
@RequiredOAuthScopes({OAuthScopes.VIEWS_EMBED})
public class RequestMapper {
    // Each handler owns one pair of these fields, with the same number, 76 to 84. A handler must
    // never read another handler's ajc$anno field, or it would pass that method's annotation to
    // the advice. The ajc$anno fields start null and are filled on the first call.
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static Annotation ajc$anno$76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static Annotation ajc$anno$77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static Annotation ajc$anno$78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static Annotation ajc$anno$79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static Annotation ajc$anno$80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static Annotation ajc$anno$81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static Annotation ajc$anno$82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static Annotation ajc$anno$83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static Annotation ajc$anno$84;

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
        // The argument array must list the parameters in declared order. The join point is built
        // before the try, so if this call throws, the metrics advice in the finally block does not
        // run.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_76, this, this,
                new Object[] {sessionId, uploadId, auth, request, response});
        try {
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure array holds this first, then the handler's arguments in declared order,
            // then the join point last. When a parameter is added, removed or reordered, this
            // array, the makeJP array and the getDeclaredMethod types must all change together.
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure153(
                    new Object[] {this, sessionId, uploadId, auth, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // The annotation is looked up once and cached
            Annotation annotation = ajc$anno$76;
            // Two threads making their first call at once may both do the lookup. Each stores the
            // annotation of the same method, so the later write replaces an equal value.
            if (annotation == null) {
                // The parameter types must match the signature exactly. Otherwise
                // getDeclaredMethod throws NoSuchMethodException, and because the cache then stays
                // null, it throws again on every request.
                annotation = RequestMapper.class
                        .getDeclaredMethod("appendFileUpload", String.class, String.class, IAuthenticatedUser.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$76 = annotation;
            }
            // The cast must match the declared return type, or a ClassCastException is thrown
            // after the advice has already run.
            return (AppendFileUploadResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // This runs whether the advice returns or throws, and it runs after the handler body
            // and the instrumentation advice have finished.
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
        // This handler uses the ajc$tjp_77 and ajc$anno$77 pair, apart from every other handler.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_77, this, this,
                new Object[] {sessionId, uploadId, auth, request, response});
        try {
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure155(
                    new Object[] {this, sessionId, uploadId, auth, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // The cache is shared by all requests to this handler, as in appendFileUpload.
            Annotation annotation = ajc$anno$77;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("cancelFileUpload", String.class, String.class, IAuthenticatedUser.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$77 = annotation;
            }
            return (BaseResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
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
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_78, this, this,
                new Object[] {auth, sessionId, request, response});
        try {
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure157(
                    new Object[] {this, auth, sessionId, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$78;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("saveMetricsView", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$78 = annotation;
            }
            // The handler returns void, so any value returned by the advice is dropped.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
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
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_79, this, this,
                new Object[] {auth, sessionId, request, response});
        try {
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure159(
                    new Object[] {this, auth, sessionId, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$79;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("downloadMetricsView", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$79 = annotation;
            }
            // The advice's return value is dropped, as in saveMetricsView.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    /**
     * Default behavior for unknown routes.
     */
    @RequestMapping
    @Instrumented("api.vqlweb.unknownRoute")
    public String unknownRoute(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // With exactly two arguments, the makeJP overload takes them one by one instead of as an
        // array. If a third parameter is added, this must switch to the array form.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_80, this, this, request, response);
        try {
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure161(
                    new Object[] {this, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$80;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("unknownRoute", HttpServletRequest.class, HttpServletResponse.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$80 = annotation;
            }
            // The returned String goes back to Spring as this handler's result.
            return (String) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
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
        // The view may be null because ":vw" is optional. It is passed through as null in both the
        // join point and the closure arrays.
        final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_81, this, this,
                new Object[] {site, workbook, view, revision, model, auth, request, response});
        try {
            final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure163(
                    new Object[] {this, site, workbook, view, revision, model, auth, request, response, joinPoint})
                    .linkClosureAndJoinPoint(69648);
            // The getDeclaredMethod lookup below names four String parameters in a row. Their
            // order must match site, workbook, view and revision.
            Annotation annotation = ajc$anno$81;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("showRevision", String.class, String.class, String.class, String.class,
                        Model.class, IAuthenticatedUser.class, HttpServletRequest.class, HttpServletResponse.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$81 = annotation;
            }
            return (String) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }

    // Handles a draft status request for the session, using the given workbook and checkpoints. It
    // declares no checked exceptions, so the whole woven body sits inside a catch-all.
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
        // The outer try also covers building the join point and the metrics advice in the inner
        // finally block. Any Throwable from these leaves through rethrow$.
        try {
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_82, this, this,
                    new Object[] {sessionId, workbookLuid, jsonCheckpoints, user, request, response});
            try {
                final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
                final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure165(
                        new Object[] {this, sessionId, workbookLuid, jsonCheckpoints, user, request, response, joinPoint})
                        .linkClosureAndJoinPoint(69648);
                // Cached per handler, as in the handlers above.
                Annotation annotation = ajc$anno$82;
                if (annotation == null) {
                    annotation = RequestMapper.class
                            .getDeclaredMethod("getDraftStatus", String.class, String.class, String.class,
                            IAuthenticatedUser.class, HttpServletRequest.class, HttpServletResponse.class)
                            .getAnnotation(Instrumented.class);
                    ajc$anno$82 = annotation;
                }
                aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
            } finally {
                // This runs before the outer catch sees any Throwable, so metrics are recorded
                // even on the rethrow path.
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
        // As in getDraftStatus, this signature declares no exceptions, so every Throwable is
        // routed through rethrow$.
        try {
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_83, this, this,
                    new Object[] {authUser, sessionId, request, response});
            try {
                final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
                final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure167(
                        new Object[] {this, authUser, sessionId, request, response, joinPoint})
                        .linkClosureAndJoinPoint(69648);
                Annotation annotation = ajc$anno$83;
                if (annotation == null) {
                    annotation = RequestMapper.class
                            .getDeclaredMethod("triggerExtractCreation", IAuthenticatedUser.class, String.class,
                            HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                    ajc$anno$83 = annotation;
                }
                // The cast must match the ExtractCreationResponse return type.
                return (ExtractCreationResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
            } finally {
                MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
            }
        } catch (Throwable thrown) {
            // Checked exceptions pass through undeclared, as in getDraftStatus.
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
        // Spring converts the extractOperationId path segment to an int before this handler is
        // entered, so a non-numeric segment never reaches this code.
        try {
            final JoinPoint joinPoint = Factory.makeJP(ajc$tjp_84, this, this,
                    new Object[] {authUser, sessionId, request, Conversions.intObject(extractOperationId)});
            try {
                final InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
                // The closure array ends with the boxed id and then the join point, in the order
                // of the declared parameters.
                final ProceedingJoinPoint proceedingJoinPoint = new RequestMapper$AjcClosure169(
                        new Object[] {this, authUser, sessionId, request, Conversions.intObject(extractOperationId), joinPoint})
                        .linkClosureAndJoinPoint(69648);
                Annotation annotation = ajc$anno$84;
                if (annotation == null) {
                    // The last parameter type is int.class, not Integer.class, because the handler
                    // takes a primitive. Using Integer.class would make the lookup fail.
                    annotation = RequestMapper.class
                            .getDeclaredMethod("pollExtractCreationStatus", IAuthenticatedUser.class, String.class,
                            HttpServletRequest.class, int.class).getAnnotation(Instrumented.class);
                    ajc$anno$84 = annotation;
                }
                // The cast must match the ExtractCreationStatusResponse return type.
                return (ExtractCreationStatusResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
            } finally {
                // This runs after both a normal return and a thrown error, before the outer catch.
                MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}

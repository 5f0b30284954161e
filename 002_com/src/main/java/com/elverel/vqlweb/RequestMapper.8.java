package com.elverel.vqlweb;
import com.elverel.aspects.MetricsAspect;
import com.elverel.controller.vizql.vizsnapshot.ApplyVizSnapshotResponse;
import com.elverel.controller.vizql.vizsnapshot.CreateVizSnapshotResponse;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.customizedview.DestroyCustomizedViewResponse;
import com.elverel.model.vizql.service.customizedview.SaveCustomizedViewResponse;
import com.elverel.model.vizql.service.fileupload.CreateFileUploadResponse;
import com.elverel.model.vizql.service.fileupload.GetMaxFileUploadSizeResponse;
import java.lang.annotation.Annotation;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler here needs the VIEWS_EMBED OAuth scope, which is declared once on the class. Each
 * handler has the same shape: it builds a join point, wraps the real body in a closure, runs it
 * through InstrumentationAspect's around advice, and then runs MetricsAspect's after advice in a
 * finally block.
 */
@Controller
@RequiredOAuthScopes({ OAuthScopes.VIEWS_EMBED })
public class RequestMapper {

    // Join point descriptors and cached @Instrumented annotations for the woven handlers below
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static Annotation ajc$anno$67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static Annotation ajc$anno$68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static Annotation ajc$anno$69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static Annotation ajc$anno$70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static Annotation ajc$anno$71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static Annotation ajc$anno$72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static Annotation ajc$anno$73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static Annotation ajc$anno$74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static Annotation ajc$anno$75;
    
    @RequestMapping(value = "/save_customized_view/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.saveCustomizedView")
    public SaveCustomizedViewResponse saveCustomizedView(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // The argument array must list the parameters in declaration order. The closure array
        // further down must match it, with this first and the join point last. If a parameter is
        // added or reordered, change makeJP, the closure array and the getDeclaredMethod lookup
        // together.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_67, this, this,
                new Object[] { currentUser, sessionId, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            // Each handler has its own closure class and its own tjp/anno index (67 to 75). A
            // copied handler that reuses another's pair would report under the wrong method.
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure135(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$67;
            if (annotation == null) {
                // The reflective lookup runs only while the static cache is null, so normally it
                // happens once per handler. Two threads arriving first may both look it up. Each
                // stores the same method's annotation, so the result does not depend on which one
                // wins.
                annotation = RequestMapper.class
                        .getDeclaredMethod("saveCustomizedView", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$67 = annotation;
            }
            // The cast must match the declared return type. If the proceeding body returns
            // anything else, this line throws ClassCastException.
            return (SaveCustomizedViewResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            // The finally block runs the metrics after advice whether the handler returns normally
            // or throws.
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
    
    // Unlike saveCustomizedView, this handler sets allowGuest = true. Both handlers return
    // SaveCustomizedViewResponse.
    @RequestMapping(value = "/update_customized_view/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.updateCustomizedView")
    public SaveCustomizedViewResponse updateCustomizedView(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_68, this, this,
                new Object[] { currentUser, sessionId, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure137(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$68;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("updateCustomizedView", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$68 = annotation;
            }
            return (SaveCustomizedViewResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
    
    // This handler and the other two GET handlers carry @SkipCsrfValidation. The POST handlers do
    // not.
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
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_69, this, this,
                new Object[] { currentUser, workbookName, viewName, siteNamespace, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, currentUser, workbookName, viewName, siteNamespace, request,
                    response, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure139(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$69;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("getExport", IAuthenticatedUser.class, String.class, String.class,
                        String.class, HttpServletRequest.class, HttpServletResponse.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$69 = annotation;
            }
            // The method is void, so the value returned by the around advice is discarded.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
    
    @RequestMapping(value = "/sheetimage/{view_id}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getSheetImage")
    public void getSheetImage(final IAuthenticatedUser currentUser, 
            @PathVariable("view_id") final int viewId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // The join point and closure take Object arrays, so the primitive viewId is boxed here. A
        // non-numeric path segment fails binding in Spring before this method is called.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_70, this, this,
                new Object[] { currentUser, Conversions.intObject(viewId), request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, currentUser, Conversions.intObject(viewId), request, response,
                    joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure141(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$70;
            if (annotation == null) {
                // The lookup names int.class, not Integer.class, to match the primitive parameter.
                // Using Integer.class would make getDeclaredMethod throw NoSuchMethodException on
                // the first call.
                annotation = RequestMapper.class
                        .getDeclaredMethod("getSheetImage", IAuthenticatedUser.class, int.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$70 = annotation;
            }
            // The method is void, so the value returned by the around advice is discarded.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
            
    // There is no {sessionId} path variable here, unlike the other customized-view and snapshot
    // handlers. The closure therefore carries only the user, request and response.
    @RequestMapping(value = "/destroy_customized_view", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.destroyCustomizedView")
    public DestroyCustomizedViewResponse destroyCustomizedView(final IAuthenticatedUser currentUser, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_71, this, this,
                new Object[] { currentUser, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, currentUser, request, response, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure143(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$71;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("destroyCustomizedView", IAuthenticatedUser.class, HttpServletRequest.class,
                        HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$71 = annotation;
            }
            return (DestroyCustomizedViewResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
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
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_72, this, this,
                new Object[] { currentUser, sessionId, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure145(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$72;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("applyVizSnapshot", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$72 = annotation;
            }
            return (ApplyVizSnapshotResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
    
    @RequestMapping(value = "/create_viz_snapshot/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = true, allowGuest = true, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.createVizSnapshot")
    public CreateVizSnapshotResponse createVizSnapshot(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_73, this, this,
                new Object[] { currentUser, sessionId, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure147(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$73;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("createVizSnapshot", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$73 = annotation;
            }
            return (CreateVizSnapshotResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
    
    @RequestMapping(value = "/getMaxFileUploadSize/sessions/{sessionId}", method = RequestMethod.GET)
    @SkipCsrfValidation
    @ResponseBody
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.getMaxFileUploadSize")
    public GetMaxFileUploadSizeResponse getMaxFileUploadSize(final IAuthenticatedUser currentUser, 
            @PathVariable("sessionId") final String sessionId, 
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_74, this, this,
                new Object[] { currentUser, sessionId, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, currentUser, sessionId, request, response, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure149(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$74;
            if (annotation == null) {
                annotation = RequestMapper.class
                        .getDeclaredMethod("getMaxFileUploadSize", IAuthenticatedUser.class, String.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$74 = annotation;
            }
            return (GetMaxFileUploadSizeResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
    
    @RequestMapping(value = "/fileUploadCreate/sessions/{sessionId}", method = RequestMethod.POST)
    @ResponseBody
    @WithAuthenticatedUser(required = false, allowRestrictedTrustedAuth = true)
    @Instrumented("api.vqlweb.fileUploadCreate")
    public CreateFileUploadResponse createFileUpload(@PathVariable("sessionId") final String sessionId, 
            final IAuthenticatedUser currentUser,
            final HttpServletRequest request, 
            final HttpServletResponse response) throws Exception {
        // Here sessionId comes before currentUser, the reverse of every other handler. The join
        // point array, the closure array and the getDeclaredMethod signature below all follow that
        // order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_75, this, this,
                new Object[] { sessionId, currentUser, request, response });
        try {
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, sessionId, currentUser, request, response, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = ((AroundClosure) new RequestMapper$AjcClosure151(closureArgs))
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$75;
            if (annotation == null) {
                // The lookup lists String.class first to match this method's parameter order.
                // Swapping it to the order used by other handlers would fail with
                // NoSuchMethodException.
                annotation = RequestMapper.class
                        .getDeclaredMethod("createFileUpload", String.class, IAuthenticatedUser.class,
                        HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$75 = annotation;
            }
            return (CreateFileUploadResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } finally {
            MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$3$6af72883();
        }
    }
}

package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import java.lang.annotation.Annotation;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler here lives under /{apiVersion} and can answer in XML or JSON, both UTF-8; Spring
 * picks between them from the request's Accept header.
 */
@RestController
@RequestMapping(value = "/{apiVersion}",
                produces = {
                    "application/xml;charset=utf-8",
                    "application/json;charset=utf-8"
                })
public class RestApiController {

    // Each handler owns one numbered pair of fields: tjp_N is its join point static part and
    // anno$N caches its Instrumented annotation. The numbers must stay paired, 14 through 22 in
    // declaration order, because each handler reads only its own pair.
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static Annotation ajc$anno$14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static Annotation ajc$anno$15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static Annotation ajc$anno$16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static Annotation ajc$anno$17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static Annotation ajc$anno$18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static Annotation ajc$anno$19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static Annotation ajc$anno$20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static Annotation ajc$anno$21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static Annotation ajc$anno$22;

    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
            supports = { "ContentRevisioning" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/revisions/{revisionNumber}",
                    method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDatasourceRevision")
    public void deleteDatasourceRevision(@RestApiVersionParam RestApiVersion requestedVersion,
                                         IAuthenticatedUser authUser,
                                         @PathVariable String datasourceLuid,
                                         @PathVariable String revisionNumber) {
        // This handler declares no checked exceptions, so anything thrown by the aspect or the
        // lookup below is caught and passed to rethrow$, and its result is what is thrown. The
        // other handlers declare throws Exception and let failures propagate directly.
        try {
            // Runs the method body through the instrumentation aspect
            Object[] args = new Object[] { requestedVersion, authUser, datasourceLuid, revisionNumber };
            // The args array must list the parameters in declaration order, because the join point
            // exposes them to the aspect as given.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure state holds the controller first and the join point last, with the
            // arguments in parameter order between them. Reordering it would hand the closure the
            // wrong values.
            Object[] closureState = new Object[] { this, requestedVersion, authUser, datasourceLuid, revisionNumber, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure29(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$14;
            // The annotation is looked up by reflection only on the first call and then cached in
            // ajc$anno$14. Concurrent first calls may each do the lookup, and the last store wins;
            // each stores the annotation read from the same method.
            if (annotation == null) {
                // The name and parameter types here must exactly match this method's signature. If
                // the method is renamed or a parameter is added, getDeclaredMethod throws
                // NoSuchMethodException on the first request instead of returning the annotation.
                annotation = RestApiController.class
                        .getDeclaredMethod("deleteDatasourceRevision", RestApiVersion.class, IAuthenticatedUser.class,
                                String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$14 = annotation;
            }
            // The request's outcome is whatever aroundAnnotatedMethod does or throws. On a normal
            // return Spring answers 204 No Content, as declared by @ResponseStatus.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @ApiRegistry(
            teamAlias = "contentspaces",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = { "Project Management" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/projects/{projectLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProject")
    public void deleteProject(@RestApiVersionParam RestApiVersion requestedVersion,
                              IAuthenticatedUser authUser,
                              @PathVariable String projectLuid) throws Exception {
        // Same sequence as deleteDatasourceRevision, using the pair tjp_15 and anno$15 and three
        // arguments instead of four.
        Object[] args = new Object[] { requestedVersion, authUser, projectLuid };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureState = new Object[] { this, requestedVersion, authUser, projectLuid, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure31(closureState)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$15;
        // A NoSuchMethodException from a signature mismatch leaves this method directly as a
        // checked exception, since there is no catch here.
        if (annotation == null) {
            // The parameter types must stay RestApiVersion, IAuthenticatedUser, String to match
            // deleteProject exactly.
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteProject", RestApiVersion.class, IAuthenticatedUser.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$15 = annotation;
        }
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/tags/{tagName}",
                    method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromDatasource")
    public void deleteTagFromDatasource(@RestApiVersionParam RestApiVersion requestedVersion,
                                        IAuthenticatedUser authUser,
                                        @PathVariable String datasourceLuid,
                                        @PathVariable String tagName) throws Exception {
        // Tag removal from a datasource uses the pair tjp_16 and anno$16. The tag name from the
        // path is passed through unchanged.
        Object[] args = new Object[] { requestedVersion, authUser, datasourceLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureState = new Object[] { this, requestedVersion, authUser, datasourceLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure33(closureState)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$16;
        if (annotation == null) {
            // The lookup name must be deleteTagFromDatasource. The tag handlers share a signature
            // shape, so a copied name would silently return another method's Instrumented
            // annotation.
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromDatasource", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$16 = annotation;
        }
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/views/{viewLuid}/tags/{tagName}",
                    method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromView")
    public void deleteTagFromView(@RestApiVersionParam RestApiVersion requestedVersion,
                                  IAuthenticatedUser authUser,
                                  @PathVariable String viewLuid,
                                  @PathVariable String tagName) throws Exception {
        // The view tag handler uses the pair tjp_17 and anno$17.
        Object[] args = new Object[] { requestedVersion, authUser, viewLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureState = new Object[] { this, requestedVersion, authUser, viewLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure35(closureState)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$17;
        if (annotation == null) {
            // The name must stay deleteTagFromView; the parameter types alone do not tell the tag
            // handlers apart.
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromView", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$17 = annotation;
        }
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/tags/{tagName}",
                    method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromWorkbook")
    public void deleteTagFromWorkbook(@RestApiVersionParam RestApiVersion requestedVersion,
                                      IAuthenticatedUser authUser,
                                      @PathVariable String workbookLuid,
                                      @PathVariable String tagName) throws Exception {
        // The workbook tag handler uses the pair tjp_18 and anno$18. It is the only tag route
        // marked valid from V2_0.
        Object[] args = new Object[] { requestedVersion, authUser, workbookLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureState = new Object[] { this, requestedVersion, authUser, workbookLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure37(closureState)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$18;
        if (annotation == null) {
            // The name must stay deleteTagFromWorkbook for the same reason as the other tag
            // handlers.
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromWorkbook", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$18 = annotation;
        }
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/metrics/{metricLuid}/tags/{tagName}",
                    method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromMetric")
    public void deleteTagFromMetric(@RestApiVersionParam RestApiVersion requestedVersion,
                                    IAuthenticatedUser authUser,
                                    @PathVariable String metricLuid,
                                    @PathVariable String tagName) throws Exception {
        // The metric tag handler uses the pair tjp_19 and anno$19.
        Object[] args = new Object[] { requestedVersion, authUser, metricLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureState = new Object[] { this, requestedVersion, authUser, metricLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure39(closureState)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$19;
        if (annotation == null) {
            // The name must stay deleteTagFromMetric; a mismatch would fetch another handler's
            // annotation or fail the lookup.
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromMetric", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$19 = annotation;
        }
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/flows/{flowLuid}/tags/{tagName}",
                    method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromFlow")
    public void deleteTagFromFlow(@RestApiVersionParam RestApiVersion requestedVersion,
                                  IAuthenticatedUser authUser,
                                  @PathVariable String flowLuid,
                                  @PathVariable String tagName) throws Exception {
        // The flow tag handler uses the pair tjp_20 and anno$20.
        Object[] args = new Object[] { requestedVersion, authUser, flowLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureState = new Object[] { this, requestedVersion, authUser, flowLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure41(closureState)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$20;
        if (annotation == null) {
            // The name must stay deleteTagFromFlow.
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromFlow", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$20 = annotation;
        }
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/databases/{databaseLuid}/tags/{tagName}",
                    method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromDatabase")
    public void deleteTagFromDatabase(@RestApiVersionParam RestApiVersion requestedVersion,
                                  IAuthenticatedUser authUser,
                                  @PathVariable String databaseLuid,
                                  @PathVariable String tagName) throws Exception {
        // The database tag handler uses the pair tjp_21 and anno$21.
        Object[] args = new Object[] { requestedVersion, authUser, databaseLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureState = new Object[] { this, requestedVersion, authUser, databaseLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure43(closureState)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$21;
        if (annotation == null) {
            // The name must stay deleteTagFromDatabase.
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromDatabase", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$21 = annotation;
        }
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/tables/{tableLuid}/tags/{tagName}",
                    method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromTable")
    public void deleteTagFromTable(@RestApiVersionParam RestApiVersion requestedVersion,
                                   IAuthenticatedUser authUser,
                                   @PathVariable String tableLuid,
                                   @PathVariable String tagName) throws Exception {
        // The table tag handler uses the pair tjp_22 and anno$22. A new handler added after this
        // one needs a fresh pair of static fields rather than reusing this one.
        Object[] args = new Object[] { requestedVersion, authUser, tableLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureState = new Object[] { this, requestedVersion, authUser, tableLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure45(closureState)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$22;
        if (annotation == null) {
            // The name must stay deleteTagFromTable; any change to the method's name or parameters
            // has to be mirrored here.
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromTable", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$22 = annotation;
        }
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

}

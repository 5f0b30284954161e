package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.vallalor.modules.apiregistry.ApiRegistry.CriticalityProfile;
import com.vallalor.modules.apiregistry.ApiRegistry.LatencyProfile;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.shared.Throttled;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import java.lang.annotation.Annotation;
import javax.servlet.http.HttpServletResponse;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Implements some Rest APIs.
 */
@RestController
@RequestMapping(value = { "/{apiVersion}" }, produces = { MediaType.APPLICATION_XML_VALUE + ";charset=utf-8",
        MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8" })
public class RestApiController {
    // Join point descriptors and cached @Instrumented annotations used to route calls through the
    // instrumentation aspect.
    private static JoinPoint.StaticPart ajc$tjp_41;
    // Each ajc$anno field stays null until its method first runs, then holds that method's
    // @Instrumented annotation. The numbering is offset by one from the join point fields:
    // ajc$tjp_41 pairs with ajc$anno$42, and so on up to ajc$tjp_49 with ajc$anno$50. Keep that
    // pairing when adding or removing an endpoint.
    private static Annotation ajc$anno$42;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static Annotation ajc$anno$43;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static Annotation ajc$anno$44;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static Annotation ajc$anno$45;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static Annotation ajc$anno$46;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static Annotation ajc$anno$47;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static Annotation ajc$anno$48;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static Annotation ajc$anno$49;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static Annotation ajc$anno$50;

    // Lists the data acceleration tasks of a site, valid from V3_8. Like every endpoint here, the
    // body does not do the work itself. It hands the arguments to InstrumentationAspect's around
    // advice, which runs the actual call through the closure.
    @ApiRegistry(teamAlias = "data_acceleration")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tasks/dataAcceleration", method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getDataAccelerationTasks")
    public IRestApiResponse getDataAccelerationTasks(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser) {
        // This method declares no checked exceptions, so every Throwable from the advice or the
        // reflective lookup is caught and passed to rethrow$, and whatever that returns is thrown.
        try {
            // With only two arguments the two-argument makeJP overload is used; the endpoints
            // below pass an Object[] instead. The target and this are both the controller, and the
            // arguments must follow the parameter order of the method.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, apiVersion, authUser);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure array is always this first, then the parameters in declaration order,
            // then the join point last. Reordering it out of step with the method signature passes
            // the wrong values to the real call.
            Object[] closureArgs = new Object[] { this, apiVersion, authUser, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure85(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            // Lazy cache of the annotation. Concurrent first calls may each do the lookup and
            // store an equal annotation, so the unsynchronized write does not change the result.
            Annotation annotation = ajc$anno$42;
            if (annotation == null) {
                // The name and parameter classes must match this method's signature exactly. After
                // a rename or a parameter change, getDeclaredMethod throws NoSuchMethodException,
                // which here ends up in rethrow$.
                annotation = RestApiController.class
                        .getDeclaredMethod("getDataAccelerationTasks", RestApiVersion.class, IAuthenticatedUser.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$42 = annotation;
            }
            // The advice returns Object, so a result that is not an IRestApiResponse fails with
            // ClassCastException at this cast.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * This is the REST API to get an extract refresh task.
     *
     * @param taskLuid
     *            the extract refresh task identifier
     * @return the extract refresh task API response
     */
    @ApiRegistry(teamAlias = "extractmanagement", criticalityProfile = CriticalityProfile.DEFAULT, latencyProfile = LatencyProfile.FAST, dependencies = "postgres", supports = "Extract Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tasks/extractRefreshes/{taskLuid}", method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getExtractRefreshTask")
    public IRestApiResponse getExtractRefreshTask(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser, @PathVariable String taskLuid) {
        // Same pattern as getDataAccelerationTasks, with taskLuid added as the third argument
        // everywhere.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this,
                    new Object[] { apiVersion, authUser, taskLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, apiVersion, authUser, taskLuid, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure87(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$43;
            if (annotation == null) {
                // The parameter list here must mirror getExtractRefreshTask's signature, including
                // the String for taskLuid.
                annotation = RestApiController.class
                        .getDeclaredMethod("getExtractRefreshTask", RestApiVersion.class, IAuthenticatedUser.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$43 = annotation;
            }
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * This is the REST API that runs a data extract refresh task now.
     *
     * @param tsRequest
     *            the update extract refresh request
     * @return the update extract refresh API response
     */
    @ApiRegistry(teamAlias = "extractmanagement", criticalityProfile = CriticalityProfile.DEFAULT, latencyProfile = LatencyProfile.FAST, dependencies = "postgres", supports = "Extract Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tasks/extractRefreshes/{taskLuid}/runNow", method = RequestMethod.POST)
    @Instrumented(value = "api.rest.runExtractRefreshTask")
    @Throttled("api.rest.refresh_extracts")
    public IRestApiResponse updateExtractRefresh(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser, @PathVariable String taskLuid, @RequestBody TsRequest tsRequest) {
        // Throttled under "api.rest.refresh_extracts" in addition to instrumentation.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this,
                    new Object[] { apiVersion, authUser, taskLuid, tsRequest });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, apiVersion, authUser, taskLuid, tsRequest, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure89(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$44;
            if (annotation == null) {
                annotation = RestApiController.class
                        .getDeclaredMethod("updateExtractRefresh", RestApiVersion.class, IAuthenticatedUser.class,
                        String.class, TsRequest.class).getAnnotation(Instrumented.class);
                ajc$anno$44 = annotation;
            }
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * This is the REST API that deletes a data extract refresh task.
     *
     * @param taskLuid
     *            the extract refresh task identifier
     */
    @ApiRegistry(teamAlias = "extractmanagement", criticalityProfile = CriticalityProfile.DEFAULT, latencyProfile = LatencyProfile.FAST, dependencies = "postgres", supports = "Extract Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/tasks/extractRefreshes/{taskLuid}", method = RequestMethod.DELETE)
    @Instrumented(value = "api.rest.deleteExtractRefreshTask")
    public void deleteExtractRefresh(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String taskLuid) {
        // The method is void and answers with 204 No Content.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this,
                    new Object[] { apiVersion, authUser, taskLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, apiVersion, authUser, taskLuid, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure91(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$45;
            if (annotation == null) {
                annotation = RestApiController.class
                        .getDeclaredMethod("deleteExtractRefresh", RestApiVersion.class, IAuthenticatedUser.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$45 = annotation;
            }
            // The advice's return value is discarded because the endpoint returns nothing.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * This is the REST API to update the state of a task.
     *
     * @param tsRequest
     *            the update task state request
     * @return the update task state API response
     */
    @ApiRegistry(teamAlias = "schedules-team", criticalityProfile = CriticalityProfile.DEFAULT, latencyProfile = LatencyProfile.FAST, supports = "Task")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "sites/{siteLuid}/tasks/{taskLuid}/updateState", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateTaskState")
    public IRestApiResponse updateTaskState(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String taskLuid, @RequestBody TsRequest tsRequest) throws Exception {
        // Unlike the endpoints above, this one declares throws Exception and has no catch. A
        // NoSuchMethodException from the lookup below propagates to the caller directly.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_45, this, this,
                new Object[] { apiVersion, authUser, taskLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, taskLuid, tsRequest, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure93(closureArgs)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$46;
        if (annotation == null) {
            // The class list must match updateTaskState exactly: version, user, taskLuid, request
            // body.
            annotation = RestApiController.class
                    .getDeclaredMethod("updateTaskState", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                    TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$46 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * This REST API call updates a datasource on the server. Parameters need to be
     * passed via Http-Body.
     *
     * @param datasourceLuid
     *            datasource identifier
     * @param tsRequest
     *            Publisher Request
     * @return REST API response
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}", method = RequestMethod.PUT)
    @Instrumented(value = "api.rest.updateDatasource")
    @Throttled("api.rest.publish")
    public IRestApiResponse updateDatasource(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser, @PathVariable String datasourceLuid, @RequestBody TsRequest tsRequest)
            throws Exception {
        // Throttled under "api.rest.publish", the same key used by refreshDatasource.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this,
                new Object[] { apiVersion, authUser, datasourceLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, datasourceLuid, tsRequest, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure95(closureArgs)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$47;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("updateDatasource", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                    TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$47 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * This is the REST API that runs data extract refresh tasks for specific
     * datasource.
     *
     * @param datasourceLuid
     *            datasource luid for which the extracts need to be refreshed
     * @param tsRequest
     *            the update extract refresh request
     * @return the update extract refresh API response
     */
    @ApiRegistry(teamAlias = "extractmanagement", criticalityProfile = CriticalityProfile.DEFAULT, latencyProfile = LatencyProfile.FAST, dependencies = "postgres", supports = "Extract Management")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.ACCEPTED)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/refresh", method = RequestMethod.POST)
    @Instrumented(value = "api.rest.refreshDatasource")
    @Throttled("api.rest.publish")
    public IRestApiResponse refreshDatasource(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser, @PathVariable String datasourceLuid, @RequestBody TsRequest tsRequest,
            HttpServletResponse response, @PathVariable String siteLuid) throws Exception {
        // Answers with 202 Accepted. siteLuid is bound from the path here as an extra parameter,
        // and the servlet response is passed through both the join point and the closure in
        // declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_47, this, this,
                new Object[] { apiVersion, authUser, datasourceLuid, tsRequest, response, siteLuid });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Eight entries: the controller, six parameters, and the join point last.
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, datasourceLuid, tsRequest, response,
                siteLuid, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure97(closureArgs)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$48;
        if (annotation == null) {
            // Six parameter classes in the method's order, with String appearing twice, for
            // datasourceLuid and siteLuid.
            annotation = RestApiController.class
                    .getDeclaredMethod("refreshDatasource", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class, TsRequest.class, HttpServletResponse.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$48 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * This REST API call updates a datasource connection on the server. Parameters
     * need to be passed via Http-Body.
     *
     * @param datasourceLuid
     *            datasource identifier
     * @param tsRequest
     *            Publisher Request
     * @return REST API response
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/connection", method = RequestMethod.PUT)
    @Instrumented(value = "api.rest.updateDatasourceConnection")
    public IRestApiResponse updateDatasourceConnection(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser, @PathVariable String datasourceLuid, @RequestBody TsRequest tsRequest)
            throws Exception {
        // This is the first of two overloads named updateDatasourceConnection. This one takes only
        // datasourceLuid and maps to ".../connection".
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this,
                new Object[] { apiVersion, authUser, datasourceLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, datasourceLuid, tsRequest, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure99(closureArgs)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$49;
        if (annotation == null) {
            // Both overloads share this name, so the parameter classes alone select the right one.
            // Four classes here select the single-connection variant.
            annotation = RestApiController.class
                    .getDeclaredMethod("updateDatasourceConnection", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class, TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$49 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    /**
     * This REST API call updates a datasource connection on the server. Parameters
     * need to be passed via Http-Body.
     *
     * @param connectionLuid
     *            connectionLuid identifier
     * @param tsRequest
     *            Publisher Request
     * @return REST API response
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/connections/{connectionLuid}", method = RequestMethod.PUT)
    @Instrumented(value = "api.rest.updateDatasourceConnectionV2")
    public IRestApiResponse updateDatasourceConnection(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser, @PathVariable String datasourceLuid, @PathVariable String connectionLuid,
            @RequestBody TsRequest tsRequest) throws Exception {
        // This is the second overload, mapped to ".../connections/{connectionLuid}" and valid from
        // V2_3. The connectionLuid comes before the request body in every array below.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this,
                new Object[] { apiVersion, authUser, datasourceLuid, connectionLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, datasourceLuid, connectionLuid, tsRequest,
                joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure101(closureArgs)
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$50;
        if (annotation == null) {
            // Five classes, with two Strings, pick this overload rather than the four-parameter
            // one above. Dropping a String.class would silently cache the other method's
            // annotation, "api.rest.updateDatasourceConnection", for this endpoint.
            annotation = RestApiController.class
                    .getDeclaredMethod("updateDatasourceConnection", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class, String.class, TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$50 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
}

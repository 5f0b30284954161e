package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFieldsParam;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiFilterQueryParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSortFieldsParam;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.api.shared.Throttled;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import java.lang.annotation.Annotation;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint$StaticPart;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every mapping here sits under the API version segment, and responses are UTF-8 XML or JSON. Each
 * handler builds a join point from its arguments and returns whatever
 * InstrumentationAspect.aroundAnnotatedMethod yields for it.
 */
@RestController
@RequestMapping(
    value = "/{apiVersion}",
    produces = {
        "application/xml;charset=utf-8",
        "application/json;charset=utf-8"})
public class RestApiController {
    // Each ajc$anno field caches the Instrumented annotation of one handler and stays null until
    // that handler's first call. It pairs with the join point part one index lower, as ajc$tjp_32
    // goes with ajc$anno$33 in getDatasource.
    private static JoinPoint$StaticPart ajc$tjp_32;
    private static Annotation ajc$anno$33;
    private static JoinPoint$StaticPart ajc$tjp_33;
    private static Annotation ajc$anno$34;
    private static JoinPoint$StaticPart ajc$tjp_34;
    private static Annotation ajc$anno$35;
    private static JoinPoint$StaticPart ajc$tjp_35;
    private static Annotation ajc$anno$36;
    private static JoinPoint$StaticPart ajc$tjp_36;
    private static Annotation ajc$anno$37;
    private static JoinPoint$StaticPart ajc$tjp_37;
    private static Annotation ajc$anno$38;
    private static JoinPoint$StaticPart ajc$tjp_38;
    private static Annotation ajc$anno$39;
    private static JoinPoint$StaticPart ajc$tjp_39;
    private static Annotation ajc$anno$40;
    private static JoinPoint$StaticPart ajc$tjp_40;
    private static Annotation ajc$anno$41;

    // The path holds {siteLuid}, but getDatasource does not bind it, so only datasourceLuid among
    // the path values reaches the join point.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getDatasource")
    public IRestApiResponse getDatasource(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String datasourceLuid)
        throws Exception {
        // The body runs through the instrumentation aspect; the Instrumented annotation is looked up once and cached.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this,
            new Object[] { apiVersion, authUser, datasourceLuid });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The closure array holds this first, then the arguments in declaration order, then the
        // join point. The join point array holds the same arguments without this or the join
        // point. Both must follow the parameter list.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure67(
            new Object[] { this, apiVersion, authUser, datasourceLuid, joinPoint })
            .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$33;
        if (annotation == null) {
            // getDeclaredMethod throws NoSuchMethodException unless these classes match the
            // declared parameter types exactly, so any signature change must be repeated here. Two
            // first calls at once may both do this lookup and store equal annotations, which only
            // repeats the work.
            annotation = RestApiController.class
                .getDeclaredMethod("getDatasource", RestApiVersion.class, IAuthenticatedUser.class, String.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$33 = annotation;
        }
        // The advice result is cast, so any return that is not an IRestApiResponse fails here with
        // ClassCastException.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // This has the same shape as getDatasource, but the connections route is valid only from V2_3
    // onward.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/connections", method = RequestMethod.GET)
    @Instrumented("api.rest.getDatasourceConnections")
    public IRestApiResponse getDatasourceConnections(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String datasourceLuid)
        throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this,
            new Object[] { apiVersion, authUser, datasourceLuid });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure69(
            new Object[] { this, apiVersion, authUser, datasourceLuid, joinPoint })
            .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$34;
        if (annotation == null) {
            annotation = RestApiController.class
                .getDeclaredMethod("getDatasourceConnections", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$34 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    @ApiRegistry(teamAlias = "publishing",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
                 supports = { "ContentRevisioning" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/revisions", method = RequestMethod.GET)
    @Instrumented("api.rest.getDatasourceVersions")
    public IRestApiResponse getDatasourceRevisions(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String datasourceLuid,
        @RestApiPagingParams PagingParams pagingParams)
        throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this,
            new Object[] { apiVersion, authUser, datasourceLuid, pagingParams });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure71(
            new Object[] { this, apiVersion, authUser, datasourceLuid, pagingParams, joinPoint })
            .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$35;
        if (annotation == null) {
            // The lookup uses the Java method name, not the Instrumented name
            // "api.rest.getDatasourceVersions", so renaming the method means changing this string
            // too.
            annotation = RestApiController.class
                .getDeclaredMethod("getDatasourceRevisions", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class, PagingParams.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$35 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // Filter, sort and field selection are bound for the Datasource resource type. All three are
    // passed through to the join point unchanged, along with the paging.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources", method = RequestMethod.GET)
    @Instrumented("api.rest.getDatasources")
    public IRestApiResponse getDatasources(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @RestApiPagingParams PagingParams pagingParams,
            @RestApiFilterQueryParam(type = RestApiResourceType.Datasource) RestApiFilterQuery filterQuery,
            @RestApiSortFieldsParam(type = RestApiResourceType.Datasource)
                List<SortOrderClause> sortClauses,
            @RestApiFieldsParam(type = RestApiResourceType.Datasource) RestApiFieldsList fieldsList)
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this,
            new Object[] { apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure73(
            new Object[] { this, apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList, joinPoint })
            .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$36;
        if (annotation == null) {
            // List.class stands for List<SortOrderClause>. Generic type arguments are erased at
            // run time, so getDeclaredMethod matches raw parameter types only.
            annotation = RestApiController.class
                .getDeclaredMethod("getDatasources", RestApiVersion.class, IAuthenticatedUser.class,
                    PagingParams.class, RestApiFilterQuery.class, List.class, RestApiFieldsList.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$36 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // getJob is throttled under "api.rest.jobs.list", the same key getBackgroundJobs uses, so the
    // two share one throttle. cancelJob has its own key.
    @ApiRegistry(teamAlias = "schedules-team",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = { "BackgroundJob" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/jobs/{jobLuid}", method = RequestMethod.GET)
    @Instrumented("api.rest.getJob")
    @Throttled(value = "api.rest.jobs.list")
    public IRestApiResponse getJob(
            @RestApiVersionParam RestApiVersion apiVersion,
            @LanguageCodeParam LanguageCode languageCode,
            IAuthenticatedUser authUser,
            @PathVariable String jobLuid) {
        // The method declares no checked exceptions. Any Throwable from the lookup or the advice
        // is caught below and given to rethrow$, and whatever that returns is thrown.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this,
                new Object[] { apiVersion, languageCode, authUser, jobLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure75(
                new Object[] { this, apiVersion, languageCode, authUser, jobLuid, joinPoint })
                .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$37;
            if (annotation == null) {
                annotation = RestApiController.class
                    .getDeclaredMethod("getJob", RestApiVersion.class, LanguageCode.class, IAuthenticatedUser.class,
                        String.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$37 = annotation;
            }
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // This shares its path with getJob but answers PUT, and only from V3_1 onward. Unlike getJob
    // it binds siteLuid, and that value goes into the join point.
    @ApiRegistry(teamAlias = "schedules-team",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = { "BackgroundJob" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/jobs/{jobLuid}", method = RequestMethod.PUT)
    @Instrumented("api.rest.cancelJob")
    @Throttled(value = "api.rest.jobs.cancel")
    public IRestApiResponse cancelJob(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String siteLuid,
            @PathVariable String jobLuid) {
        // As in getJob, the missing throws clause means every Throwable is routed through
        // rethrow$.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this,
                new Object[] { apiVersion, authUser, siteLuid, jobLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure77(
                new Object[] { this, apiVersion, authUser, siteLuid, jobLuid, joinPoint })
                .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$38;
            if (annotation == null) {
                annotation = RestApiController.class
                    .getDeclaredMethod("cancelJob", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                        String.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$38 = annotation;
            }
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Filter, sort and field selection are bound for the BackgroundJob resource type. siteLuid is
    // passed between the user and the paging, and the lookup below must list the types in that
    // same order.
    @ApiRegistry(teamAlias = "schedules-team",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = { "BackgroundJob" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/jobs", method = RequestMethod.GET)
    @Instrumented("api.rest.getBackgroundJobs")
    @Throttled(value = "api.rest.jobs.list")
    public IRestApiResponse getBackgroundJobs(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String siteLuid,
            @RestApiPagingParams PagingParams pagingParams,
            @RestApiFilterQueryParam(type = RestApiResourceType.BackgroundJob) RestApiFilterQuery filterQuery,
            @RestApiSortFieldsParam(type = RestApiResourceType.BackgroundJob)
                List<SortOrderClause> sortClauses,
            @RestApiFieldsParam(type = RestApiResourceType.BackgroundJob) RestApiFieldsList fieldsList) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this,
                new Object[] { apiVersion, authUser, siteLuid, pagingParams, filterQuery, sortClauses, fieldsList });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure79(
                new Object[] { this, apiVersion, authUser, siteLuid, pagingParams, filterQuery, sortClauses,
                    fieldsList, joinPoint })
                .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$39;
            if (annotation == null) {
                annotation = RestApiController.class
                    .getDeclaredMethod("getBackgroundJobs", RestApiVersion.class, IAuthenticatedUser.class,
                        String.class, PagingParams.class, RestApiFilterQuery.class, List.class,
                        RestApiFieldsList.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$39 = annotation;
            }
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Filter, sort and field selection are bound for the Project resource type. Unlike
    // getBackgroundJobs, siteLuid stays in the path only and is not passed to the join point.
    @ApiRegistry(teamAlias = "contentspaces",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile = ApiRegistry.LatencyProfile.FAST,
                 supports = { "Project Management" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/projects", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjects")
    public IRestApiResponse getProjects(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @RestApiPagingParams PagingParams pagingParams,
            @RestApiFilterQueryParam(type = RestApiResourceType.Project) RestApiFilterQuery filterQuery,
            @RestApiSortFieldsParam(type = RestApiResourceType.Project)
                List<SortOrderClause> sortClauses,
            @RestApiFieldsParam(type = RestApiResourceType.Project) RestApiFieldsList fieldsList)
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this,
            new Object[] { apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure81(
            new Object[] { this, apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList, joinPoint })
            .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$40;
        if (annotation == null) {
            annotation = RestApiController.class
                .getDeclaredMethod("getProjects", RestApiVersion.class, IAuthenticatedUser.class,
                    PagingParams.class, RestApiFilterQuery.class, List.class, RestApiFieldsList.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$40 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // This takes no paging, filter or sort parameters, so the join point carries only the version
    // and the user.
    @ApiRegistry(teamAlias = "extractmanagement",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            supports = { "Extract Management" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tasks/extractRefreshes", method = RequestMethod.GET)
    @Instrumented("api.rest.getExtractRefreshTasks")
    public IRestApiResponse getExtractRefreshTasks(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser) {
        try {
            // With exactly two arguments, the join point is built from them directly rather than
            // from an array. A third parameter would need the array form used by the other
            // handlers.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, apiVersion, authUser);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure83(
                new Object[] { this, apiVersion, authUser, joinPoint })
                .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$41;
            if (annotation == null) {
                annotation = RestApiController.class
                    .getDeclaredMethod("getExtractRefreshTasks", RestApiVersion.class, IAuthenticatedUser.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$41 = annotation;
            }
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

}

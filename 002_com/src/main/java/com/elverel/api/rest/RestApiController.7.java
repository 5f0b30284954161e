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
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.shared.Throttled;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import java.lang.annotation.Annotation;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every mapping below sits under the API version path segment, and responses are produced as UTF-8
 * XML or JSON.
 */
@RestController
@RequestMapping( value = "/{apiVersion}",
                 produces = {"application/xml;charset=utf-8",
                             "application/json;charset=utf-8"})
public class RestApiController {

    // Join point descriptors and cached @Instrumented annotations used to route calls through the instrumentation aspect.
    private static JoinPoint.StaticPart ajc$tjp_50;
    // Each handler uses one join point field and the annotation field whose suffix is one higher.
    // For example, createDatasourceExtract pairs ajc$tjp_50 with ajc$anno$51, and getWorkbooks
    // pairs ajc$tjp_58 with ajc$anno$59. Keep that pairing when editing or adding a handler.
    private static Annotation ajc$anno$51;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static Annotation ajc$anno$52;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static Annotation ajc$anno$53;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static Annotation ajc$anno$54;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static Annotation ajc$anno$55;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static Annotation ajc$anno$56;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static Annotation ajc$anno$57;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static Annotation ajc$anno$58;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static Annotation ajc$anno$59;

    // Creates an extract for a data source and is valid from API 3.6 on. It answers 202 Accepted
    // rather than 200. encrypt is a Boolean, not a boolean, so an omitted parameter binds as null
    // instead of false.
    @ApiRegistry(teamAlias         = "extractmanagement",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile    = ApiRegistry.LatencyProfile.FAST,
                 dependencies = {"postgres",},
            supports       = {"Extract Management",
            }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.ACCEPTED)
    @RequestMapping( value = "/sites/{siteLuid}/datasources/{datasourceLuid}/createExtract",
                     method = RequestMethod.POST )
    @Instrumented( "api.rest.createDatasourceExtract" )
    public IRestApiResponse createDatasourceExtract( @RestApiVersionParam RestApiVersion apiVersion,
                                               IAuthenticatedUser authUser,
                                               @PathVariable String datasourceLuid,
                                               @RequestParam( required = false ) Boolean encrypt  )
            throws Exception {
        // This argument array must follow the handler's parameter order and leave out this. The
        // closure array below holds the same values with this first and the join point last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this,
                new Object[] {apiVersion, authUser, datasourceLuid, encrypt});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // 69648 are the closure flags the aspect runtime expects for this join point
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure103(
                new Object[] {this, apiVersion, authUser, datasourceLuid, encrypt, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$51;
        // The annotation is looked up by reflection only while the static field is still null, and
        // later calls reuse it. Two first calls running at once may both do the lookup, but each
        // stores an annotation read from the same method.
        if (annotation == null) {
            // The classes listed here must match the handler's parameters in the same order and
            // with the same erased types. If the signature changes and this list does not,
            // getDeclaredMethod throws NoSuchMethodException on the first request, and that
            // exception leaves the handler.
            annotation = RestApiController.class
                    .getDeclaredMethod("createDatasourceExtract", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, Boolean.class).getAnnotation(Instrumented.class);
            // If the method carries no @Instrumented, getAnnotation returns null, the field stays
            // null, and the lookup repeats on every call.
            ajc$anno$51 = annotation;
        }
        // The around advice decides whether and when the handler body runs. Its result is cast
        // here, so a return value that is not an IRestApiResponse fails with ClassCastException.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // This is the workbook counterpart of createDatasourceExtract, with the same version floor and
    // 202 status. It also takes a request body, so the reflective lookup includes TsRequest.class
    // as the fifth type.
    @ApiRegistry(teamAlias         = "extractmanagement",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile    = ApiRegistry.LatencyProfile.FAST,
                 dependencies = {"postgres",},
            supports       = {"Extract Management",
            }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
    @ResponseStatus(HttpStatus.ACCEPTED)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks/{workbookLuid}/createExtract",
                     method = RequestMethod.POST )
    @Instrumented( "api.rest.createWorkbookExtract" )
    public IRestApiResponse createWorkbookExtract( @RestApiVersionParam RestApiVersion apiVersion,
                                                   IAuthenticatedUser authUser,
                                                   @PathVariable String workbookLuid,
                                                   @RequestParam( required = false ) Boolean encrypt,
                                                   @RequestBody TsRequest tsRequest )
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_51, this, this,
                new Object[] {apiVersion, authUser, workbookLuid, encrypt, tsRequest});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure105(
                new Object[] {this, apiVersion, authUser, workbookLuid, encrypt, tsRequest, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$52;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("createWorkbookExtract", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, Boolean.class, TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$52 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // Valid from API 2.0. This handler carries the same throttle name, "api.rest.publish", as
    // refreshWorkbook.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks/{workbookLuid}",
                     method = RequestMethod.PUT )
    @Instrumented( "api.rest.updateWorkbook" )
    @Throttled("api.rest.publish")
    public IRestApiResponse updateWorkbook( @RestApiVersionParam RestApiVersion apiVersion,
                                                     IAuthenticatedUser authUser,
                                                     @PathVariable String workbookLuid,
                                                     @RequestBody TsRequest tsRequest )
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_52, this, this,
                new Object[] {apiVersion, authUser, workbookLuid, tsRequest});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure107(
                new Object[] {this, apiVersion, authUser, workbookLuid, tsRequest, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$53;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("updateWorkbook", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                            TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$53 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }


    // Valid from API 2.8 and answers 202 Accepted. Unlike the other handlers it also binds
    // siteLuid from the path and receives the servlet response. Both are passed to the join point
    // and the closure, and both appear in the reflective parameter list.
    @ApiRegistry(teamAlias         = "extractmanagement",
                 criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
                 latencyProfile    = ApiRegistry.LatencyProfile.FAST,
                 dependencies = {"postgres",},
            supports       = {"Extract Management",
            }
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.ACCEPTED)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks/{workbookLuid}/refresh",
                     method = RequestMethod.POST )
    @Instrumented( "api.rest.refreshWorkbook" )
    @Throttled("api.rest.publish")
    public IRestApiResponse refreshWorkbook( @RestApiVersionParam RestApiVersion apiVersion,
                                             IAuthenticatedUser authUser,
                                             @PathVariable String workbookLuid,
                                             @RequestBody TsRequest tsRequest,
                                             HttpServletResponse response,
                                             @PathVariable String siteLuid)
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_53, this, this,
                new Object[] {apiVersion, authUser, workbookLuid, tsRequest, response, siteLuid});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure109(
                new Object[] {this, apiVersion, authUser, workbookLuid, tsRequest, response, siteLuid, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$54;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("refreshWorkbook", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                            TsRequest.class, HttpServletResponse.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$54 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // Valid from API 2.0. Two path values are bound here: the workbook and the connection, in that
    // order. The reflective lookup therefore lists String.class twice.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks/{workbookLuid}/connections/{connectionLuid}",
                     method = RequestMethod.PUT )
    @Instrumented( "api.rest.updateWorkbookConnection" )
    public IRestApiResponse updateWorkbookConnection( @RestApiVersionParam RestApiVersion apiVersion,
                                                      IAuthenticatedUser authUser,
                                                      @PathVariable String workbookLuid,
                                                      @PathVariable String connectionLuid,
                                                      @RequestBody TsRequest tsRequest )
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_54, this, this,
                new Object[] {apiVersion, authUser, workbookLuid, connectionLuid, tsRequest});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure111(
                new Object[] {this, apiVersion, authUser, workbookLuid, connectionLuid, tsRequest, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$55;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("updateWorkbookConnection", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class, TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$55 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // Valid from API 2.0. This is the GET on the same path that updateWorkbook maps with PUT.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks/{workbookLuid}",
                     method = RequestMethod.GET )
    @Instrumented( "api.rest.getWorkbook" )
    public IRestApiResponse getWorkbook( @RestApiVersionParam RestApiVersion apiVersion,
                                         IAuthenticatedUser authUser,
                                         @PathVariable String workbookLuid )
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_55, this, this,
                new Object[] {apiVersion, authUser, workbookLuid});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure113(
                new Object[] {this, apiVersion, authUser, workbookLuid, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$56;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("getWorkbook", RestApiVersion.class, IAuthenticatedUser.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$56 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // Valid from API 2.0. Only the workbook id is bound from the path.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks/{workbookLuid}/connections",
                     method = RequestMethod.GET )
    @Instrumented( "api.rest.getWorkbookConnections" )
    public IRestApiResponse getWorkbookConnections( @RestApiVersionParam RestApiVersion apiVersion,
                                                    IAuthenticatedUser authUser,
                                                    @PathVariable String workbookLuid )
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_56, this, this,
                new Object[] {apiVersion, authUser, workbookLuid});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure115(
                new Object[] {this, apiVersion, authUser, workbookLuid, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$57;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("getWorkbookConnections", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class).getAnnotation(Instrumented.class);
            ajc$anno$57 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // ownedBy is taken as a String with a default of "false", so an omitted parameter yields the
    // text "false" and never null. The user id comes from the path and is the last parameter.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping( value = "/sites/{siteLuid}/users/{userLuid}/workbooks",
                     method = RequestMethod.GET )
    @Instrumented( "api.rest.getWorkbooksForUser" )
    public IRestApiResponse getWorkbooksForUser( @RestApiVersionParam RestApiVersion apiVersion,
                                                 IAuthenticatedUser authUser,
                                                 @RestApiPagingParams PagingParams pagingParams,
                                                 @RequestParam( value = "ownedBy",
                                                                required = false,
                                                                defaultValue = "false" ) String ownedBy,
                                                 @PathVariable String userLuid )
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_57, this, this,
                new Object[] {apiVersion, authUser, pagingParams, ownedBy, userLuid});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure117(
                new Object[] {this, apiVersion, authUser, pagingParams, ownedBy, userLuid, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$58;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("getWorkbooksForUser", RestApiVersion.class, IAuthenticatedUser.class,
                            PagingParams.class, String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$58 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // Valid from API 2.3. Paging, filter, sort and field selection arrive as parameters annotated
    // for the Workbook resource type, and the raw servlet request is passed along as well.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks",
                     method = RequestMethod.GET )
    @Instrumented( "api.rest.getWorkbooks" )
    public IRestApiResponse getWorkbooks( @RestApiVersionParam RestApiVersion apiVersion,
                                             IAuthenticatedUser authUser,
                                             @RestApiPagingParams PagingParams pagingParams,
                                             @RestApiFilterQueryParam( type = RestApiResourceType.Workbook )
                                             RestApiFilterQuery filterQuery,
                                             @RestApiSortFieldsParam( type = RestApiResourceType.Workbook )
                                             List<SortOrderClause> sortClauses,
                                             @RestApiFieldsParam( type = RestApiResourceType.Workbook )
                                             RestApiFieldsList fieldsList,
                                             HttpServletRequest request )
            throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_58, this, this,
                new Object[] {apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList, request});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The order here is this, then the seven handler arguments in declaration order, then the
        // join point. It must stay aligned with the join point array above.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure119(
                new Object[] {this, apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList,
                        request, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$59;
        if (annotation == null) {
            // List.class matches the List<SortOrderClause> parameter because generic type
            // arguments are erased at runtime.
            annotation = RestApiController.class
                    .getDeclaredMethod("getWorkbooks", RestApiVersion.class, IAuthenticatedUser.class,
                            PagingParams.class, RestApiFilterQuery.class, List.class, RestApiFieldsList.class,
                            HttpServletRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$59 = annotation;
        }
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

}

/*
 * Spring calls each public handler after binding the path values, the body and the user, but the
 * handler does none of the work itself. It builds a JoinPoint from its static descriptor, packs
 * this and its arguments into a closure, and passes both, with its @Instrumented annotation, to
 * InstrumentationAspect.aroundAnnotatedMethod. The static _aroundBody methods take the same values
 * as each closure array, in the same order, and they alone call m_restApiPermissionsAppService and
 * wrap any TsResponse with RestApiUtils.wrapResponseWithVersion. ajc$preClinit sets the ajc$tjp_
 * descriptors once during class initialization, the ajc$anno$ fields fill on first use, and any
 * throwable leaves unchanged through rethrow$.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.GranteeTypeParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;

import java.lang.annotation.Annotation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints that add, list and delete the permissions of content items (data sources, collections,
 * projects, views, workbooks, metrics, databases and tables) and the default permissions that projects and
 * databases hand to new content. Each handler passes its path values and the permissions of the request body
 * to the permissions app service and wraps the result with the API version of the request. Every handler
 * runs inside the instrumentation advice: its body is in the matching {@code _aroundBody} method, reached
 * through the closure of the same number.
 */
@RestController
@RequestMapping(value = "/{apiVersion}/sites/{siteLuid}",
    produces = { MediaType.APPLICATION_XML_VALUE + ";charset=utf-8", MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8" })
public class RestApiPermissionsController
{
    // This is the only instance state. It is final, set once by the constructor, and read by the
    // _aroundBody methods through their ajc$this parameter, never by the handlers themselves.
    private final IRestApiPermissionsAppService m_restApiPermissionsAppService;

    // Join point descriptors and cached @Instrumented annotations of the woven handlers, one per handler
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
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
    // Each ajc$anno$ field starts null and is filled by its own handler on that handler's first
    // call. The ajc$tjp_ fields, by contrast, are all assigned in ajc$preClinit before any
    // instance exists.
    private static Annotation ajc$anno$0;
    private static Annotation ajc$anno$1;
    private static Annotation ajc$anno$2;
    private static Annotation ajc$anno$3;
    private static Annotation ajc$anno$4;
    private static Annotation ajc$anno$5;
    private static Annotation ajc$anno$6;
    private static Annotation ajc$anno$7;
    private static Annotation ajc$anno$8;
    private static Annotation ajc$anno$9;
    private static Annotation ajc$anno$10;
    private static Annotation ajc$anno$11;
    private static Annotation ajc$anno$12;
    private static Annotation ajc$anno$13;
    private static Annotation ajc$anno$14;
    private static Annotation ajc$anno$15;
    private static Annotation ajc$anno$16;
    private static Annotation ajc$anno$17;
    private static Annotation ajc$anno$18;
    private static Annotation ajc$anno$19;
    private static Annotation ajc$anno$20;
    private static Annotation ajc$anno$21;
    private static Annotation ajc$anno$22;
    private static Annotation ajc$anno$23;
    private static Annotation ajc$anno$24;
    private static Annotation ajc$anno$25;
    private static Annotation ajc$anno$26;
    private static Annotation ajc$anno$27;
    private static Annotation ajc$anno$28;
    private static Annotation ajc$anno$29;
    private static Annotation ajc$anno$30;
    private static Annotation ajc$anno$31;
    private static Annotation ajc$anno$32;
    private static Annotation ajc$anno$33;
    private static Annotation ajc$anno$34;
    private static Annotation ajc$anno$35;
    private static Annotation ajc$anno$36;
    private static Annotation ajc$anno$37;
    private static Annotation ajc$anno$38;
    private static Annotation ajc$anno$39;
    private static Annotation ajc$anno$40;
    private static Annotation ajc$anno$41;
    private static Annotation ajc$anno$42;
    private static Annotation ajc$anno$43;
    private static Annotation ajc$anno$44;

    static
    {
        // Runs once when the class initializes, so every descriptor is already set before Spring
        // can construct the controller or route a request to it.
        ajc$preClinit();
    }

    // Spring supplies the app service here. The constructor does not check it for null, so a null
    // service would only show up as a NullPointerException in the first body method that runs.
    @Autowired
    public RestApiPermissionsController(IRestApiPermissionsAppService restApiPermissionsAppService)
    {
        m_restApiPermissionsAppService = restApiPermissionsAppService;
    }

    // PUT on /datasources/{datasourceLuid}/permissions, marked valid from V2_0, answers 200 with
    // the wrapped TsResponse. The {siteLuid} segment of the class mapping is matched but bound by
    // no handler, so it never reaches the service. @RequestBody is required by default in Spring,
    // so a request with no body is refused before this method runs. Only
    // tsRequest.getPermissions() is forwarded.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/datasources/{datasourceLuid}/permissions", method = RequestMethod.PUT)
    @Instrumented("api.rest.addDatasourcePermissions")
    public IRestApiResponse addDatasourcePermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // Describes this execution for the advice. ajc$tjp_0 is the static signature built in
            // ajc$preClinit, and the array holds the six arguments in declaration order, the same
            // order the closure below receives.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { apiVersion, authUser, datasourceLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure array starts with this and ends with the join point, and its middle must
            // match the _aroundBody parameter list slot for slot. Adding a handler parameter
            // therefore means changing this array, the makeJP array, the getDeclaredMethod types
            // and the descriptor strings together.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure1(new Object[] { this, apiVersion, authUser, datasourceLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            // This is a cached @Instrumented lookup. The first request finds ajc$anno$0 null and
            // reads the annotation by reflection, and later requests reuse it. Two first requests
            // at the same moment may both look it up, and each stores the same annotation.
            Annotation annotation = ajc$anno$0;
            if (annotation == null)
            {
                // getDeclaredMethod needs the exact parameter types in order. If they drift from
                // the real signature it throws NoSuchMethodException, which the catch below passes
                // on unchanged.
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addDatasourcePermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            // The advice receives the closure and the annotation and returns an Object. That
            // Object is cast here, so any result that is not an IRestApiResponse fails with
            // ClassCastException.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            // rethrow$ always throws, so this throw statement itself never executes. It only tells
            // the compiler that the path ends, and it lets checked throwables leave a method that
            // declares none.
            throw rethrow$(thrown);
        }
    }

    // DELETE of one datasource permission rule, valid from V2_0, answers 204 with no body.
    // granteeType arrives already typed as IPermission.GranteeType through @GranteeTypeParam,
    // while granteeLuid, capabilityName and capabilityMode stay raw strings. Unlike the datasource
    // PUT and GET, this handler takes no servlet request or response.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/datasources/{datasourceLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDatasourcePermission")
    public void deleteDatasourcePermission(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            // Seven arguments go into the join point, so the advice sees granteeType after its
            // conversion, not the raw path text.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] { apiVersion, authUser, datasourceLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure3(new Object[] { this, apiVersion, authUser, datasourceLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$1;
            if (annotation == null)
            {
                // The type list here must mirror the seven-parameter signature, including the
                // nested IPermission.GranteeType class, or the lookup fails on the first call.
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteDatasourcePermission", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$1 = annotation;
            }
            // The advice result is dropped because the handler is void. Success is signalled only
            // by the 204 from @ResponseStatus, and failure only by a throwable reaching the catch.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            // A throwable from the service, the advice or the reflective lookup leaves here
            // unchanged, so Spring's exception handling sees the original type.
            throw rethrow$(thrown);
        }
    }

    // GET of the permissions on one datasource, valid from V2_0, returns 200. Spring binds request
    // and response and they travel into the join point and closure, but the body method never
    // reads them.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/datasources/{datasourceLuid}/permissions", method = RequestMethod.GET)
    @Instrumented("api.rest.getDatasourcePermissions")
    public IRestApiResponse getDatasourcePermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_2 and ajc$anno$2 both belong only to this handler, and the suffix follows
            // the handler's place in the class.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] { apiVersion, authUser, datasourceLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure carries five arguments between this and the join point, matching
            // getDatasourcePermissions_aroundBody4 in count and order.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure5(new Object[] { this, apiVersion, authUser, datasourceLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$2;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getDatasourcePermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$2 = annotation;
            }
            // The cast result is returned to Spring. Spring then writes it as XML or JSON in
            // UTF-8, following the produces list on the class mapping and the request's Accept
            // header.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for collection permissions, marked valid only from V3_10, the newest floor in this
    // controller. Its body forwards the user, the collection luid and the request's permissions
    // but not the API version, although the returned wrapper still carries that version.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/collections/{collectionLuid}/permissions", method = RequestMethod.PUT)
    @Instrumented("api.rest.addCollectionPermissions")
    public IRestApiResponse addCollectionPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String collectionLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_3 describes addCollectionPermissions, so the six-element array must list
            // apiVersion, authUser, collectionLuid, tsRequest, request and response in that order.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] { apiVersion, authUser, collectionLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // This closure has eight elements: this, the six handler arguments and the join point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure7(new Object[] { this, apiVersion, authUser, collectionLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$3;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addCollectionPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$3 = annotation;
            }
            // Whatever the advice returns becomes the HTTP 200 body, and an exception skips the
            // cast and goes to the catch.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a collection's permissions, valid from V3_10, returns 200. The service call takes no
    // version, and the version is applied only when the result is wrapped.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/collections/{collectionLuid}/permissions", method = RequestMethod.GET)
    @Instrumented("api.rest.getCollectionPermissions")
    public IRestApiResponse getCollectionPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String collectionLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // The servlet request and response are recorded here for the advice even though the
            // body method ignores them.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] { apiVersion, authUser, collectionLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure9(new Object[] { this, apiVersion, authUser, collectionLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            // ajc$anno$4 stays null until the first GET for collection permissions reaches this
            // handler.
            Annotation annotation = ajc$anno$4;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getCollectionPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$4 = annotation;
            }
            // On success, the wrapped response produced by the body method comes back through the
            // advice and is returned unchanged.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one collection permission rule, valid from V3_10, answers 204. For example, a
    // DELETE on /collections/c1/permissions/{granteeType}/g1/cap/mode reaches the service with
    // collectionLuid "c1", granteeLuid "g1", capabilityName "cap" and capabilityMode "mode", all
    // as plain strings.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_10)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/collections/{collectionLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteCollectionPermission")
    public void deleteCollectionPermission(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String collectionLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            // ajc$tjp_5 is paired with this handler's seven arguments. There are no servlet
            // objects here, unlike the collection GET and PUT.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] { apiVersion, authUser, collectionLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure11(new Object[] { this, apiVersion, authUser, collectionLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$5;
            if (annotation == null)
            {
                // The reflective lookup uses the method name as a string, so renaming
                // deleteCollectionPermission without editing this literal breaks the handler at
                // its first call.
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteCollectionPermission", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$5 = annotation;
            }
            // The result is ignored because nothing is written back on success and the 204 status
            // comes from the annotation.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for permissions on a project itself, valid from V2_0, returns 200. Project default
    // permissions are handled by the separate /default-permissions routes below.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/permissions", method = RequestMethod.PUT)
    @Instrumented("api.rest.addProjectPermissions")
    public IRestApiResponse addProjectPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // The join point holds all six arguments, including tsRequest, so the advice sees the
            // parsed body before the body method reads its permissions.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] { apiVersion, authUser, projectLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // This closure matches addProjectPermissions_aroundBody12, which forwards the user,
            // projectLuid and permissions but not apiVersion.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure13(new Object[] { this, apiVersion, authUser, projectLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$6;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addProjectPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$6 = annotation;
            }
            // The IRestApiResponse cast holds only if the advice returns what the closure
            // produced.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one rule on a project, valid from V2_0, answers 204. It takes the same seven
    // arguments as the other direct-permission deletes and none of the servlet objects.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/projects/{projectLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProjectPermission")
    public void deleteProjectPermission(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            // ajc$tjp_7 pairs with the project delete signature, and its descriptor in
            // ajc$preClinit lists the same seven parameter names.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] { apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure15(new Object[] { this, apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$7;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteProjectPermission", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$7 = annotation;
            }
            // No value is returned. Success is shown by the absence of an exception, which makes
            // Spring send the declared 204.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a project's own permissions, valid from V2_0, returns 200 with the service response
    // wrapped in the request's version.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/permissions", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectPermissions")
    public IRestApiResponse getProjectPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] { apiVersion, authUser, projectLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure passes request and response on, and getProjectPermissions_aroundBody16
            // accepts them only so that its parameter list lines up.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure17(new Object[] { this, apiVersion, authUser, projectLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$8;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getProjectPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$8 = annotation;
            }
            // The advice's result is returned as the HTTP body after the cast.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT on /projects/{projectLuid}/default-permissions/datasources, valid from V2_1, sets the
    // permissions that the project hands to new datasources. Its body calls the shared
    // addProjectPermissionTemplates with TemplateType.Datasource, which is the only difference
    // from the other template PUTs.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/datasources", method = RequestMethod.PUT)
    @Instrumented("api.rest.addProjectPermissionTemplatesForDatasources")
    public IRestApiResponse addProjectPermissionTemplatesForDatasources(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_9 is the first of six template PUT descriptors. They share one parameter
            // list and differ only in the method name.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] { apiVersion, authUser, projectLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure19(new Object[] { this, apiVersion, authUser, projectLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$9;
            if (annotation == null)
            {
                // All six template PUT handlers share the same type list, so only the name literal
                // distinguishes this lookup from the others.
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addProjectPermissionTemplatesForDatasources", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$9 = annotation;
            }
            // Returns the wrapped response for the datasource template.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for the metric default permissions of a project, valid from V3_7, which is later than
    // the V2_1 datasource and workbook templates. Its body passes TemplateType.Metric to
    // addProjectPermissionTemplates.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/metrics", method = RequestMethod.PUT)
    @Instrumented("api.rest.addProjectPermissionTemplatesForMetrics")
    public IRestApiResponse addProjectPermissionTemplatesForMetrics(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_10 describes this handler. The join point holds the same six values as every
            // other template PUT.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] { apiVersion, authUser, projectLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure21(new Object[] { this, apiVersion, authUser, projectLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$10;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addProjectPermissionTemplatesForMetrics", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$10 = annotation;
            }
            // The advice result is cast and returned, and it carries the version taken from the
            // request path.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for the workbook default permissions of a project, valid from V2_1. The route and
    // arguments match the datasource template PUT, and only TemplateType.Workbook in the body
    // method differs.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/workbooks", method = RequestMethod.PUT)
    @Instrumented("api.rest.addProjectPermissionTemplatesForWorkbooks")
    public IRestApiResponse addProjectPermissionTemplatesForWorkbooks(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_11 is set in ajc$preClinit under the name
            // addProjectPermissionTemplatesForWorkbooks.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[] { apiVersion, authUser, projectLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure23(new Object[] { this, apiVersion, authUser, projectLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$11;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addProjectPermissionTemplatesForWorkbooks", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$11 = annotation;
            }
            // Returns the wrapped service response, and the 200 status comes from the annotation.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for data role default permissions, valid from V3_4. For example, a PUT on
    // /projects/p1/default-permissions/dataroles reaches the service with projectLuid "p1" and
    // TemplateType.DataRole.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/dataroles", method = RequestMethod.PUT)
    @Instrumented("api.rest.addProjectPermissionTemplatesForDataroles")
    public IRestApiResponse addProjectPermissionTemplatesForDataroles(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, new Object[] { apiVersion, authUser, projectLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // This closure feeds addProjectPermissionTemplatesForDataroles_aroundBody24 the same
            // six values in the same order.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure25(new Object[] { this, apiVersion, authUser, projectLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$12;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addProjectPermissionTemplatesForDataroles", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$12 = annotation;
            }
            // The advice's Object result is cast back to IRestApiResponse before it is returned.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for lens default permissions, valid from V3_4 like the data role templates. The body
    // method supplies TemplateType.Lens to the shared service call.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/lenses", method = RequestMethod.PUT)
    @Instrumented("api.rest.addProjectPermissionTemplatesForLenses")
    public IRestApiResponse addProjectPermissionTemplatesForLenses(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, new Object[] { apiVersion, authUser, projectLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure carries tsRequest so that the body can read getPermissions() from it
            // once the advice lets the call go on.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure27(new Object[] { this, apiVersion, authUser, projectLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$13;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addProjectPermissionTemplatesForLenses", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$13 = annotation;
            }
            // The result comes back through the advice and is returned to Spring as the 200 body.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for database default permissions on a project, valid from V3_9. It differs from the
    // database-level /default-permissions/tables route further down, which is keyed by
    // databaseLuid.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/databases", method = RequestMethod.PUT)
    @Instrumented("api.rest.addProjectPermissionTemplatesForDatabases")
    public IRestApiResponse addProjectPermissionTemplatesForDatabases(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_14 is the last template PUT descriptor and is built from the same parameter
            // strings as the other five.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, new Object[] { apiVersion, authUser, projectLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure29(new Object[] { this, apiVersion, authUser, projectLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$14;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addProjectPermissionTemplatesForDatabases", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$14 = annotation;
            }
            // Returns the wrapped response for TemplateType.Database.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a project's workbook default permissions, valid from V2_1. Unlike the PUTs, each
    // template GET calls its own service method rather than one shared method with a TemplateType.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/workbooks", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectTemplatePermissionsForWorkbooks")
    public IRestApiResponse getProjectTemplatePermissionsForWorkbooks(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, new Object[] { apiVersion, authUser, projectLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure list has five arguments plus this and the join point, matching the body
            // getProjectTemplatePermissionsForWorkbooks_aroundBody30.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure31(new Object[] { this, apiVersion, authUser, projectLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$15;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getProjectTemplatePermissionsForWorkbooks", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$15 = annotation;
            }
            // The advice result is cast and returned, and its version is the one bound from the
            // request path.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a project's datasource default permissions, valid from V2_1. It appears after the
    // workbook GET, and its suffix numbers 16 follow that order rather than the order of the PUTs.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/datasources", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectTemplatePermissionsForDatasources")
    public IRestApiResponse getProjectTemplatePermissionsForDatasources(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_16 describes this handler, so the five values recorded here are what the
            // advice sees.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, new Object[] { apiVersion, authUser, projectLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure33(new Object[] { this, apiVersion, authUser, projectLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$16;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getProjectTemplatePermissionsForDatasources", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$16 = annotation;
            }
            // Returns the wrapped template list for datasources.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a project's data role default permissions, valid from V3_4. Its body calls
    // getProjectPermissionTemplatesForDataroles with only the user and the project luid.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/dataroles", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectTemplatePermissionsForDataroles")
    public IRestApiResponse getProjectTemplatePermissionsForDataroles(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, new Object[] { apiVersion, authUser, projectLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure35(new Object[] { this, apiVersion, authUser, projectLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            // ajc$anno$17 is loaded once by reflection and then reused for every later data role
            // template GET.
            Annotation annotation = ajc$anno$17;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getProjectTemplatePermissionsForDataroles", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$17 = annotation;
            }
            // Returns the wrapped response and keeps the 200 status declared above.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a project's lens default permissions, valid from V3_4, returns 200.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/lenses", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectTemplatePermissionsForLenses")
    public IRestApiResponse getProjectTemplatePermissionsForLenses(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, new Object[] { apiVersion, authUser, projectLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // This closure matches getProjectTemplatePermissionsForLenses_aroundBody36 in argument
            // count and order.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure37(new Object[] { this, apiVersion, authUser, projectLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$18;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getProjectTemplatePermissionsForLenses", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$18 = annotation;
            }
            // The cast of the advice result depends on the body method returning the wrapped
            // IRestApiResponse.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a project's database default permissions, valid from V3_9. It reads the project-level
    // template, not the table template stored on a database.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/databases", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectTemplatePermissionsForDatabases")
    public IRestApiResponse getProjectTemplatePermissionsForDatabases(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, new Object[] { apiVersion, authUser, projectLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure passes request and response even though the body method does not use
            // them.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure39(new Object[] { this, apiVersion, authUser, projectLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$19;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getProjectTemplatePermissionsForDatabases", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$19 = annotation;
            }
            // Returns the wrapped database template permissions.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a project's metric default permissions, valid from V3_7. It is the last template GET,
    // so its suffix is 20.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/metrics", method = RequestMethod.GET)
    @Instrumented("api.rest.getProjectTemplatePermissionsForMetrics")
    public IRestApiResponse getProjectTemplatePermissionsForMetrics(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, new Object[] { apiVersion, authUser, projectLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // ajc$tjp_20 and the closure carry the same five arguments into the advice.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure41(new Object[] { this, apiVersion, authUser, projectLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$20;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getProjectTemplatePermissionsForMetrics", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$20 = annotation;
            }
            // The cast result goes back to Spring as the 200 body.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one rule from a project's datasource defaults, valid from V2_1, answers 204. The
    // project template deletes are the only deletes here that also take the servlet request and
    // response, which makes nine arguments.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_1)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/datasources/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProjectPermissionTemplateForDatasources")
    public void deleteProjectPermissionTemplateForDatasources(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // Nine values go into the join point, in the declared order ending with request and
            // response.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, new Object[] { apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure43(new Object[] { this, apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$21;
            if (annotation == null)
            {
                // This type list has nine entries. It must stay in step with the signature,
                // including the two servlet types at the end.
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteProjectPermissionTemplateForDatasources", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$21 = annotation;
            }
            // The result is ignored, and the body method deletes the rule with
            // TemplateType.Datasource.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one rule from a project's data role defaults, valid from V3_4, answers 204. The
    // body method passes TemplateType.DataRole as the last service argument.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/dataroles/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProjectPermissionTemplateForDataroles")
    public void deleteProjectPermissionTemplateForDataroles(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, new Object[] { apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // This closure holds eleven elements, namely this, the nine arguments and the join
            // point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure45(new Object[] { this, apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$22;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteProjectPermissionTemplateForDataroles", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$22 = annotation;
            }
            // There is no return value. The 204 relies on the advice and the body method
            // completing without a throwable.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one rule from a project's lens defaults, valid from V3_4. For example, a path
    // ending /lenses/{granteeType}/g1/cap/mode deletes the entry for grantee "g1", capability
    // "cap" and mode "mode" from TemplateType.Lens.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_4)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/lenses/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProjectPermissionTemplateForLenses")
    public void deleteProjectPermissionTemplateForLenses(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, new Object[] { apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure pairs with deleteProjectPermissionTemplateForLenses_aroundBody46, which
            // takes the same nine values plus the join point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure47(new Object[] { this, apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$23;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteProjectPermissionTemplateForLenses", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$23 = annotation;
            }
            // The advice is called for its effect only, since this handler returns nothing.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one rule from a project's database defaults, valid from V3_9, answers 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/databases/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProjectPermissionTemplateForDatabases")
    public void deleteProjectPermissionTemplateForDatabases(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_24 describes the nine-parameter signature, and the array below must follow
            // it exactly.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, new Object[] { apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure49(new Object[] { this, apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$24;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteProjectPermissionTemplateForDatabases", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$24 = annotation;
            }
            // The delete is done only through the advice call, and any failure goes to the catch.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one rule from a project's metric defaults, valid from V3_7. The body method ends
    // its service call with TemplateType.Metric.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/metrics/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProjectPermissionTemplateForMetrics")
    public void deleteProjectPermissionTemplateForMetrics(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[] { apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure carries granteeType already converted, so the service receives the enum,
            // not the path text.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure51(new Object[] { this, apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$25;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteProjectPermissionTemplateForMetrics", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$25 = annotation;
            }
            // The result is discarded, and the declared 204 is the whole response.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one rule from a project's workbook defaults, valid from V2_1, which is the last of
    // the six template deletes.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_1)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/projects/{projectLuid}/default-permissions/workbooks/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteProjectPermissionTemplateForWorkbooks")
    public void deleteProjectPermissionTemplateForWorkbooks(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String projectLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // ajc$tjp_26 holds the descriptor for deleteProjectPermissionTemplateForWorkbooks.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, new Object[] { apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure53(new Object[] { this, apiVersion, authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$26;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteProjectPermissionTemplateForWorkbooks", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$26 = annotation;
            }
            // Completes with no value, and the body method supplies TemplateType.Workbook.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for permissions on a single view, valid from V2_6. Its body passes apiVersion to the
    // service as well as using it to wrap the result.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/views/{viewLuid}/permissions", method = RequestMethod.PUT)
    @Instrumented("api.rest.addViewPermissions")
    public IRestApiResponse addViewPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String viewLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, new Object[] { apiVersion, authUser, viewLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // This closure matches addViewPermissions_aroundBody54, with six arguments between
            // this and the join point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure55(new Object[] { this, apiVersion, authUser, viewLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$27;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addViewPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$27 = annotation;
            }
            // Returns the wrapped response, and the version inside it is the one taken from the
            // request path.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one view permission rule, valid from V2_6, answers 204 and takes no servlet
    // objects.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/views/{viewLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteViewPermission")
    public void deleteViewPermission(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String viewLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            // ajc$tjp_28 records the seven arguments of the view delete.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, new Object[] { apiVersion, authUser, viewLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure57(new Object[] { this, apiVersion, authUser, viewLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$28;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteViewPermission", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$28 = annotation;
            }
            // The advice result is ignored, and success is the 204 declared above.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a view's permissions, valid from V2_6. The service receives the version, so the
    // content of the response may depend on it, not only its wrapper.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/views/{viewLuid}/permissions", method = RequestMethod.GET)
    @Instrumented("api.rest.getViewPermissions")
    public IRestApiResponse getViewPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String viewLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, new Object[] { apiVersion, authUser, viewLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure passes request and response, which getViewPermissions_aroundBody58 does
            // not read.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure59(new Object[] { this, apiVersion, authUser, viewLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$29;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getViewPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$29 = annotation;
            }
            // The cast result goes back as the 200 body.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for permissions on a workbook, valid from V2_0. Like the view and datasource PUTs, its
    // service call receives apiVersion.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/workbooks/{workbookLuid}/permissions", method = RequestMethod.PUT)
    @Instrumented("api.rest.addWorkbookPermissions")
    public IRestApiResponse addWorkbookPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String workbookLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, new Object[] { apiVersion, authUser, workbookLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure holds this, the six arguments and the join point, in that order.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure61(new Object[] { this, apiVersion, authUser, workbookLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$30;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addWorkbookPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$30 = annotation;
            }
            // Returns the wrapped workbook permissions response.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one workbook permission rule, valid from V2_0, answers 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/workbooks/{workbookLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteWorkbookPermission")
    public void deleteWorkbookPermission(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String workbookLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            // ajc$tjp_31 and the array carry the seven arguments of the workbook delete.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, new Object[] { apiVersion, authUser, workbookLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure63(new Object[] { this, apiVersion, authUser, workbookLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$31;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteWorkbookPermission", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$31 = annotation;
            }
            // Nothing is returned, and a failure from the service reaches the client only through
            // the catch.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a workbook's permissions, valid from V2_0, with the version passed to the service.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/workbooks/{workbookLuid}/permissions", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookPermissions")
    public IRestApiResponse getWorkbookPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String workbookLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, new Object[] { apiVersion, authUser, workbookLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure matches getWorkbookPermissions_aroundBody64 slot for slot.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure65(new Object[] { this, apiVersion, authUser, workbookLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$32;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getWorkbookPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$32 = annotation;
            }
            // Returns the cast advice result as the 200 body.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for permissions on a metric, valid from V3_7. The service call receives the version, the
    // user, the metric luid and the request's permissions.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/metrics/{metricLuid}/permissions", method = RequestMethod.PUT)
    @Instrumented("api.rest.addMetricPermissions")
    public IRestApiResponse addMetricPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String metricLuid,
            @RequestBody TsRequest tsRequest,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, new Object[] { apiVersion, authUser, metricLuid, tsRequest, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure passes tsRequest so that the body method can read its permissions.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure67(new Object[] { this, apiVersion, authUser, metricLuid, tsRequest, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$33;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addMetricPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$33 = annotation;
            }
            // Returns the wrapped metric permissions response.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one metric permission rule, valid from V3_7, answers 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/metrics/{metricLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteMetricPermission")
    public void deleteMetricPermission(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String metricLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, new Object[] { apiVersion, authUser, metricLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure carries the seven arguments and the join point into
            // deleteMetricPermission_aroundBody68.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure69(new Object[] { this, apiVersion, authUser, metricLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$34;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteMetricPermission", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$34 = annotation;
            }
            // The result is unused, and the 204 comes from @ResponseStatus.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a metric's permissions, valid from V3_7, with the version passed to the service.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/metrics/{metricLuid}/permissions", method = RequestMethod.GET)
    @Instrumented("api.rest.getMetricPermissions")
    public IRestApiResponse getMetricPermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String metricLuid,
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this, new Object[] { apiVersion, authUser, metricLuid, request, response });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // This closure holds five arguments between this and the join point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure71(new Object[] { this, apiVersion, authUser, metricLuid, request, response, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$35;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getMetricPermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, HttpServletRequest.class, HttpServletResponse.class).getAnnotation(Instrumented.class);
                ajc$anno$35 = annotation;
            }
            // Returns the cast advice result.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for permissions on a database, valid from V3_9. The database and table handlers take no
    // servlet request or response, so they have the shortest signatures here.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/databases/{databaseLuid}/permissions", method = RequestMethod.PUT)
    @Instrumented("api.rest.addDatabasePermissions")
    public IRestApiResponse addDatabasePermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String databaseLuid,
            @RequestBody TsRequest tsRequest)
    {
        try
        {
            // Only four values go into the join point because the handler declares only four
            // parameters.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, new Object[] { apiVersion, authUser, databaseLuid, tsRequest });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The six-element closure matches addDatabasePermissions_aroundBody72, whose service
            // call does not receive apiVersion.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure73(new Object[] { this, apiVersion, authUser, databaseLuid, tsRequest, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$36;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addDatabasePermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class).getAnnotation(Instrumented.class);
                ajc$anno$36 = annotation;
            }
            // Returns the wrapped database permissions response.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one database permission rule, valid from V3_9, answers 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/databases/{databaseLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDatabasePermission")
    public void deleteDatabasePermission(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String databaseLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, new Object[] { apiVersion, authUser, databaseLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure carries the seven arguments into deleteDatabasePermission_aroundBody74.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure75(new Object[] { this, apiVersion, authUser, databaseLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$37;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteDatabasePermission", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$37 = annotation;
            }
            // The result is ignored, and success is the declared 204.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a database's permissions, valid from V3_9. It takes only the version, the user and
    // the luid.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/databases/{databaseLuid}/permissions", method = RequestMethod.GET)
    @Instrumented("api.rest.getDatabasePermissions")
    public IRestApiResponse getDatabasePermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String databaseLuid)
    {
        try
        {
            // The join point array has three entries, the fewest of any handler here.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, new Object[] { apiVersion, authUser, databaseLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure77(new Object[] { this, apiVersion, authUser, databaseLuid, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$38;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getDatabasePermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$38 = annotation;
            }
            // Returns the wrapped response, and the version is applied only at wrapping because
            // the service is not given it.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT on /databases/{databaseLuid}/default-permissions/tables, valid from V3_9. It sets the
    // defaults a database hands to its tables, calling addDatabasePermissionTemplates with no
    // TemplateType.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/databases/{databaseLuid}/default-permissions/tables", method = RequestMethod.PUT)
    @Instrumented("api.rest.addDatabasePermissionTemplates")
    public IRestApiResponse addDatabasePermissionTemplates(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String databaseLuid,
            @RequestBody TsRequest tsRequest)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this, new Object[] { apiVersion, authUser, databaseLuid, tsRequest });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure feeds addDatabasePermissionTemplates_aroundBody78 the four arguments
            // plus the join point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure79(new Object[] { this, apiVersion, authUser, databaseLuid, tsRequest, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$39;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addDatabasePermissionTemplates", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class).getAnnotation(Instrumented.class);
                ajc$anno$39 = annotation;
            }
            // Returns the wrapped table template response.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one rule from a database's table defaults, valid from V3_9. Unlike the project
    // template deletes, it takes no servlet objects and passes no TemplateType.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/databases/{databaseLuid}/default-permissions/tables/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDatabasePermissionTemplateForTables")
    public void deleteDatabasePermissionTemplateForTables(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String databaseLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, new Object[] { apiVersion, authUser, databaseLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure matches deleteDatabasePermissionTemplateForTables_aroundBody80.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure81(new Object[] { this, apiVersion, authUser, databaseLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$40;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteDatabasePermissionTemplateForTables", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$40 = annotation;
            }
            // No value is returned, and the 204 is declared on the handler.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a database's table defaults, valid from V3_9. Its body calls
    // getDatabasePermissionTemplatesForTables, a service name that differs from this handler's
    // name.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/databases/{databaseLuid}/default-permissions/tables", method = RequestMethod.GET)
    @Instrumented("api.rest.getDatabaseTemplatePermissions")
    public IRestApiResponse getDatabaseTemplatePermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String databaseLuid)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, new Object[] { apiVersion, authUser, databaseLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure83(new Object[] { this, apiVersion, authUser, databaseLuid, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$41;
            if (annotation == null)
            {
                // The name literal here is getDatabaseTemplatePermissions and must stay equal to
                // the handler's own name.
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getDatabaseTemplatePermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$41 = annotation;
            }
            // Returns the wrapped table template permissions.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // DELETE of one table permission rule, valid from V3_9, answers 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/tables/{tableLuid}/permissions/{granteeType}/{granteeLuid}/{capabilityName}/{capabilityMode}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTablePermission")
    public void deleteTablePermission(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String tableLuid,
            @GranteeTypeParam IPermission.GranteeType granteeType,
            @PathVariable String granteeLuid,
            @PathVariable String capabilityName,
            @PathVariable String capabilityMode)
    {
        try
        {
            // ajc$tjp_42 records the seven arguments of the table delete.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this, new Object[] { apiVersion, authUser, tableLuid, granteeType, granteeLuid, capabilityName, capabilityMode });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure85(new Object[] { this, apiVersion, authUser, tableLuid, granteeType, granteeLuid, capabilityName, capabilityMode, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$42;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("deleteTablePermission", RestApiVersion.class, IAuthenticatedUser.class, String.class, IPermission.GranteeType.class, String.class, String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$42 = annotation;
            }
            // The result is discarded, and success is the declared 204.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // PUT for permissions on a table, valid from V3_9. Unlike the database PUT, its service call
    // receives apiVersion.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/tables/{tableLuid}/permissions", method = RequestMethod.PUT)
    @Instrumented("api.rest.addTablePermissions")
    public IRestApiResponse addTablePermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String tableLuid,
            @RequestBody TsRequest tsRequest)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this, new Object[] { apiVersion, authUser, tableLuid, tsRequest });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure holds this, the four arguments and the join point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure87(new Object[] { this, apiVersion, authUser, tableLuid, tsRequest, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$43;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("addTablePermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class).getAnnotation(Instrumented.class);
                ajc$anno$43 = annotation;
            }
            // Returns the wrapped table permissions response.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // GET of a table's permissions, valid from V3_9, with the version passed to the service. This
    // is the last handler and uses ajc$tjp_44 and ajc$anno$44.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/tables/{tableLuid}/permissions", method = RequestMethod.GET)
    @Instrumented("api.rest.getTablePermissions")
    public IRestApiResponse getTablePermissions(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String tableLuid)
    {
        try
        {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this, new Object[] { apiVersion, authUser, tableLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure matches getTablePermissions_aroundBody88 in count and order.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiPermissionsController$AjcClosure89(new Object[] { this, apiVersion, authUser, tableLuid, joinPoint })
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc$anno$44;
            if (annotation == null)
            {
                annotation = RestApiPermissionsController.class.getDeclaredMethod("getTablePermissions", RestApiVersion.class, IAuthenticatedUser.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$44 = annotation;
            }
            // Returns the cast advice result as the 200 body.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    // Forwards the version, the user, the luid and tsRequest.getPermissions() to the service, then
    // wraps the TsResponse with the same version. request, response and joinPoint are accepted
    // only so that the parameters line up with the closure.
    static final IRestApiResponse addDatasourcePermissions_aroundBody0(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addDatasourcePermissions(apiVersion, authUser, datasourceLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // apiVersion and joinPoint are received but not used. Nothing is caught here, so anything the
    // service throws leaves the method as is.
    static final void deleteDatasourcePermission_aroundBody2(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteDatasourcePermission(authUser, datasourceLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // The service gets the version as its first argument, and the same version is used again to
    // wrap its result.
    static final IRestApiResponse getDatasourcePermissions_aroundBody4(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String datasourceLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getDatasourcePermissions(apiVersion, authUser, datasourceLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // The service call takes no version, so apiVersion is used only to wrap the result.
    static final IRestApiResponse addCollectionPermissions_aroundBody6(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String collectionLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addCollectionPermissions(authUser, collectionLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Calls getCollectionPermissions with the user and the luid only, then wraps the result in the
    // request's version.
    static final IRestApiResponse getCollectionPermissions_aroundBody8(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String collectionLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getCollectionPermissions(authUser, collectionLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Passes the grantee and capability values through unchanged, and the service decides what
    // happens if no such rule exists.
    static final void deleteCollectionPermission_aroundBody10(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String collectionLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteCollectionPermission(authUser, collectionLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // Forwards the project luid and the request's permissions and wraps the result, and the
    // version is not given to the service.
    static final IRestApiResponse addProjectPermissions_aroundBody12(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addProjectPermissions(authUser, projectLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // The six values go to deleteProjectPermission in the same order as in the path.
    static final void deleteProjectPermission_aroundBody14(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteProjectPermission(authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // Fetches the project's own permissions with the user and the luid and wraps them in the
    // request's version.
    static final IRestApiResponse getProjectPermissions_aroundBody16(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getProjectPermissions(authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Calls the shared addProjectPermissionTemplates with TemplateType.Datasource, and the other
    // five template bodies differ from this one only in that constant.
    static final IRestApiResponse addProjectPermissionTemplatesForDatasources_aroundBody18(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Datasource, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // The same call as the datasource template body, but with TemplateType.Metric.
    static final IRestApiResponse addProjectPermissionTemplatesForMetrics_aroundBody20(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Metric, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // The shared template call with TemplateType.Workbook.
    static final IRestApiResponse addProjectPermissionTemplatesForWorkbooks_aroundBody22(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Workbook, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // The shared template call with TemplateType.DataRole.
    static final IRestApiResponse addProjectPermissionTemplatesForDataroles_aroundBody24(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.DataRole, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // The shared template call with TemplateType.Lens.
    static final IRestApiResponse addProjectPermissionTemplatesForLenses_aroundBody26(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Lens, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // The shared template call with TemplateType.Database.
    static final IRestApiResponse addProjectPermissionTemplatesForDatabases_aroundBody28(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addProjectPermissionTemplates(authUser, projectLuid, IPermissionTemplate.TemplateType.Database, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Uses the workbook-specific service getter with no TemplateType, unlike the PUT bodies.
    static final IRestApiResponse getProjectTemplatePermissionsForWorkbooks_aroundBody30(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getProjectPermissionTemplatesForWorkbooks(authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Uses the datasource-specific template getter with the user and the project luid.
    static final IRestApiResponse getProjectTemplatePermissionsForDatasources_aroundBody32(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getProjectPermissionTemplatesForDatasources(authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Uses the data role template getter and wraps its result.
    static final IRestApiResponse getProjectTemplatePermissionsForDataroles_aroundBody34(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getProjectPermissionTemplatesForDataroles(authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Uses the lens template getter and wraps its result.
    static final IRestApiResponse getProjectTemplatePermissionsForLenses_aroundBody36(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getProjectPermissionTemplatesForLenses(authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Uses the database template getter for the project and wraps its result.
    static final IRestApiResponse getProjectTemplatePermissionsForDatabases_aroundBody38(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getProjectPermissionTemplatesForDatabases(authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Uses the metric template getter and wraps its result.
    static final IRestApiResponse getProjectTemplatePermissionsForMetrics_aroundBody40(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getProjectPermissionTemplatesForMetrics(authUser, projectLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Calls deleteProjectPermissionTemplate with TemplateType.Datasource as the seventh argument,
    // and request, response and apiVersion go unused.
    static final void deleteProjectPermissionTemplateForDatasources_aroundBody42(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteProjectPermissionTemplate(authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, IPermissionTemplate.TemplateType.Datasource);
    }

    // The same template delete with TemplateType.DataRole.
    static final void deleteProjectPermissionTemplateForDataroles_aroundBody44(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteProjectPermissionTemplate(authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, IPermissionTemplate.TemplateType.DataRole);
    }

    // The same template delete with TemplateType.Lens.
    static final void deleteProjectPermissionTemplateForLenses_aroundBody46(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteProjectPermissionTemplate(authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, IPermissionTemplate.TemplateType.Lens);
    }

    // The same template delete with TemplateType.Database.
    static final void deleteProjectPermissionTemplateForDatabases_aroundBody48(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteProjectPermissionTemplate(authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, IPermissionTemplate.TemplateType.Database);
    }

    // The same template delete with TemplateType.Metric.
    static final void deleteProjectPermissionTemplateForMetrics_aroundBody50(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteProjectPermissionTemplate(authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, IPermissionTemplate.TemplateType.Metric);
    }

    // The same template delete with TemplateType.Workbook.
    static final void deleteProjectPermissionTemplateForWorkbooks_aroundBody52(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String projectLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteProjectPermissionTemplate(authUser, projectLuid, granteeType, granteeLuid, capabilityName, capabilityMode, IPermissionTemplate.TemplateType.Workbook);
    }

    // Passes the version to addViewPermissions along with the user, the luid and the body's
    // permissions, then wraps the result.
    static final IRestApiResponse addViewPermissions_aroundBody54(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String viewLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addViewPermissions(apiVersion, authUser, viewLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Deletes one view rule, and apiVersion is not used.
    static final void deleteViewPermission_aroundBody56(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String viewLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteViewPermission(authUser, viewLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // Passes the version to getViewPermissions and wraps the result in that version.
    static final IRestApiResponse getViewPermissions_aroundBody58(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String viewLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getViewPermissions(apiVersion, authUser, viewLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Passes the version to addWorkbookPermissions and wraps the result.
    static final IRestApiResponse addWorkbookPermissions_aroundBody60(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addWorkbookPermissions(apiVersion, authUser, workbookLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Deletes one workbook rule with the six path-derived values.
    static final void deleteWorkbookPermission_aroundBody62(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteWorkbookPermission(authUser, workbookLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // Passes the version to getWorkbookPermissions and wraps the result.
    static final IRestApiResponse getWorkbookPermissions_aroundBody64(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String workbookLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getWorkbookPermissions(apiVersion, authUser, workbookLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Passes the version to addMetricPermissions and wraps the result.
    static final IRestApiResponse addMetricPermissions_aroundBody66(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String metricLuid, TsRequest tsRequest, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addMetricPermissions(apiVersion, authUser, metricLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Deletes one metric rule, and apiVersion and joinPoint go unused.
    static final void deleteMetricPermission_aroundBody68(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String metricLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteMetricPermission(authUser, metricLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // Passes the version to getMetricPermissions and wraps the result.
    static final IRestApiResponse getMetricPermissions_aroundBody70(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String metricLuid, HttpServletRequest request, HttpServletResponse response, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getMetricPermissions(apiVersion, authUser, metricLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Calls addDatabasePermissions without the version, and uses the version only to wrap the
    // result.
    static final IRestApiResponse addDatabasePermissions_aroundBody72(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String databaseLuid, TsRequest tsRequest, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addDatabasePermissions(authUser, databaseLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Deletes one database rule with the six path-derived values.
    static final void deleteDatabasePermission_aroundBody74(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String databaseLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteDatabasePermission(authUser, databaseLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // Reads the database permissions without the version and wraps them.
    static final IRestApiResponse getDatabasePermissions_aroundBody76(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String databaseLuid, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getDatabasePermissions(authUser, databaseLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Adds table defaults to the database through addDatabasePermissionTemplates, without a
    // TemplateType or a version.
    static final IRestApiResponse addDatabasePermissionTemplates_aroundBody78(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String databaseLuid, TsRequest tsRequest, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addDatabasePermissionTemplates(authUser, databaseLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Calls deleteDatabasePermissionTemplate, which, unlike the project template delete, takes no
    // TemplateType.
    static final void deleteDatabasePermissionTemplateForTables_aroundBody80(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String databaseLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteDatabasePermissionTemplate(authUser, databaseLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // The service getter is getDatabasePermissionTemplatesForTables, even though the handler is
    // named getDatabaseTemplatePermissions.
    static final IRestApiResponse getDatabaseTemplatePermissions_aroundBody82(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String databaseLuid, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getDatabasePermissionTemplatesForTables(authUser, databaseLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Deletes one table rule, and apiVersion is not used.
    static final void deleteTablePermission_aroundBody84(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String tableLuid, IPermission.GranteeType granteeType, String granteeLuid, String capabilityName, String capabilityMode, JoinPoint joinPoint)
    {
        ajc$this.m_restApiPermissionsAppService.deleteTablePermission(authUser, tableLuid, granteeType, granteeLuid, capabilityName, capabilityMode);
    }

    // Passes the version to addTablePermissions, unlike addDatabasePermissions, then wraps the
    // result.
    static final IRestApiResponse addTablePermissions_aroundBody86(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String tableLuid, TsRequest tsRequest, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.addTablePermissions(apiVersion, authUser, tableLuid, tsRequest.getPermissions());
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Passes the version to getTablePermissions and wraps the result.
    static final IRestApiResponse getTablePermissions_aroundBody88(RestApiPermissionsController ajc$this, RestApiVersion apiVersion, IAuthenticatedUser authUser, String tableLuid, JoinPoint joinPoint)
    {
        TsResponse result = ajc$this.m_restApiPermissionsAppService.getTablePermissions(apiVersion, authUser, tableLuid);
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Builds each descriptor from plain strings naming the method, the declaring class, the
    // colon-separated parameter types and names, and the return type. Because they are strings, a
    // renamed handler or a changed parameter list needs them edited by hand to stay accurate.
    private static void ajc$preClinit()
    {
        // One Factory tied to this class produces every static part, and the results go into
        // ajc$tjp_0 through ajc$tjp_44 in handler order.
        Factory factory = new Factory("RestApiPermissionsController.java", RestApiPermissionsController.class);
        // "method-execution" marks the execution of the handler itself as the join point kind.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addDatasourcePermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:datasourceLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 157);
        // The nested grantee type is written with its binary name IPermission$GranteeType, using $
        // rather than a dot.
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDatasourcePermission", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:datasourceLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 188);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatasourcePermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:datasourceLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 220);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addCollectionPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:collectionLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 250);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCollectionPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:collectionLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 281);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteCollectionPermission", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:collectionLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 311);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addProjectPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 343);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProjectPermission", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:projectLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 374);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProjectPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 406);
        // The six template PUT descriptors from here on share one parameter string and differ only
        // in the method name.
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addProjectPermissionTemplatesForDatasources", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 436);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addProjectPermissionTemplatesForMetrics", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 467);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addProjectPermissionTemplatesForWorkbooks", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 498);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addProjectPermissionTemplatesForDataroles", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 529);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addProjectPermissionTemplatesForLenses", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 560);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addProjectPermissionTemplatesForDatabases", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 591);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProjectTemplatePermissionsForWorkbooks", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 622);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProjectTemplatePermissionsForDatasources", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 652);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProjectTemplatePermissionsForDataroles", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 682);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProjectTemplatePermissionsForLenses", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 712);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProjectTemplatePermissionsForDatabases", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 742);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getProjectTemplatePermissionsForMetrics", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 772);
        // The project template delete descriptors are the only delete descriptors that list the
        // request and response types.
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProjectPermissionTemplateForDatasources", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:granteeType:granteeLuid:capabilityName:capabilityMode:request:response", "", "void"), 802);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProjectPermissionTemplateForDataroles", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:granteeType:granteeLuid:capabilityName:capabilityMode:request:response", "", "void"), 836);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProjectPermissionTemplateForLenses", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:granteeType:granteeLuid:capabilityName:capabilityMode:request:response", "", "void"), 870);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProjectPermissionTemplateForDatabases", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:granteeType:granteeLuid:capabilityName:capabilityMode:request:response", "", "void"), 904);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProjectPermissionTemplateForMetrics", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:granteeType:granteeLuid:capabilityName:capabilityMode:request:response", "", "void"), 938);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteProjectPermissionTemplateForWorkbooks", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:projectLuid:granteeType:granteeLuid:capabilityName:capabilityMode:request:response", "", "void"), 972);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addViewPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:viewLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 1006);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteViewPermission", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:viewLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 1037);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getViewPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:viewLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 1069);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addWorkbookPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:workbookLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 1099);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteWorkbookPermission", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:workbookLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 1130);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getWorkbookPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:workbookLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 1162);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addMetricPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:metricLuid:tsRequest:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 1192);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteMetricPermission", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:metricLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 1223);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMetricPermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse", "apiVersion:authUser:metricLuid:request:response", "", "com.elverel.api.rest.IRestApiResponse"), 1255);
        // The database and table descriptors from here on list no servlet parameters, matching
        // their shorter handlers.
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addDatabasePermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest", "apiVersion:authUser:databaseLuid:tsRequest", "", "com.elverel.api.rest.IRestApiResponse"), 1285);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDatabasePermission", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:databaseLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 1314);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatabasePermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "apiVersion:authUser:databaseLuid", "", "com.elverel.api.rest.IRestApiResponse"), 1346);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addDatabasePermissionTemplates", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest", "apiVersion:authUser:databaseLuid:tsRequest", "", "com.elverel.api.rest.IRestApiResponse"), 1374);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteDatabasePermissionTemplateForTables", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:databaseLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 1403);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatabaseTemplatePermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "apiVersion:authUser:databaseLuid", "", "com.elverel.api.rest.IRestApiResponse"), 1435);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteTablePermission", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.authorization.IPermission$GranteeType:java.lang.String:java.lang.String:java.lang.String", "apiVersion:authUser:tableLuid:granteeType:granteeLuid:capabilityName:capabilityMode", "", "void"), 1463);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addTablePermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest", "apiVersion:authUser:tableLuid:tsRequest", "", "com.elverel.api.rest.IRestApiResponse"), 1495);
        // This is the last descriptor, and it must be assigned before any request reaches
        // getTablePermissions.
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTablePermissions", "com.elverel.api.rest.permissions.RestApiPermissionsController",
            "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String", "apiVersion:authUser:tableLuid", "", "com.elverel.api.rest.IRestApiResponse"), 1524);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable, checked or not, is
        // thrown as it is. At the call sites T is inferred as RuntimeException, which is why the
        // callers can write throw rethrow$(thrown) with no throws clause.
        throw (T) thrown;
    }
}

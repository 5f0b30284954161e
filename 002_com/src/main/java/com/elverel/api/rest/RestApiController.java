package com.elverel.api.rest;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.impl.RestApiAuthenticationAppService;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.webhooks.IRestApiTagService;
import com.elverel.api.throttling.IApiThrottlingService;
import com.elverel.core.user.auth.RemoteIPChainResolver;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import javax.annotation.PostConstruct;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import javax.servlet.http.HttpServletResponse;
import org.springframework.web.bind.annotation.RequestParam;
import com.elverel.instrumentation.InstrumentationAspect;
import java.lang.annotation.Annotation;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.elverel.api.rest.util.RestApiPagingParams;
import com.elverel.api.throttling.ConcurrencyThrottled;
import com.elverel.domain.PagingParams;
import javax.servlet.http.HttpServletRequest;
import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFieldsParam;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiFilterQueryParam;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiSortFieldsParam;
import com.elverel.api.shared.Throttled;
import com.elverel.domain.SortOrderClause;
import java.util.List;
import com.vallalor.modules.apiregistry.ApiRegistry.CriticalityProfile;
import com.vallalor.modules.apiregistry.ApiRegistry.LatencyProfile;
import com.elverel.api.rest.util.WithRestApiAuthenticatedUser;
import com.elverel.domain.FileData;
import org.apache.commons.io.FilenameUtils;
import com.elverel.api.rest.util.PublishingFileType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.throttling.ConcurrencyThrottledAspect;
import java.util.UUID;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import com.elverel.api.rest.util.RestApiDataExportParams;
import com.elverel.api.rest.util.RestApiDataExportProperties;
import com.elverel.api.rest.util.ExportUtils;
import com.elverel.api.rest.viewmodels.DataSourceListType;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.vizexport.util.ExportTypeExtensionsHelper;
import com.elverel.domain.ImageData;
import com.elverel.domain.user.auth.SessionParameters;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@RestController
@RequestMapping(value = "/{apiVersion}", produces = { "application/xml;charset=utf-8", "application/json;charset=utf-8" })
public class RestApiController
{
    /* publishing options */
    public static final String PUBLISHING_OPTION_REQUEST_ID = "requestId";

    // Shared by all requests. setUp uses it for the start message, and the workbook download body
    // uses it to log the file name at debug level.
    private final Logger m_logger = LoggerFactory.getLogger(RestApiController.class);

    // Used only by the sign-in, sign-out, site switch and server-admin token revocation bodies; no
    // other body touches it.
    private final RestApiAuthenticationAppService  m_restApiAuthenticationAppService;

    // Receives most calls: content reads and updates, projects, jobs, extract and task operations,
    // schedules, downloads, preview images and view data. Many of its methods take the requested
    // RestApiVersion as their first argument, so the version a client asked for reaches the
    // service as well as the response wrapper.
    private final IRestApiAppService               m_restApiAppService;

    // Carries all the tag work: adding and deleting tags on datasources, views, workbooks,
    // metrics, flows, databases, tables and columns, plus the batch create and batch delete calls.
    private final IRestApiTagService               m_restApiTagService;

    // Source of the values derived from the request. It supplies the server URL passed to the
    // downloads, the workbook listing and sign-in, and the caller's IP that sessionParameters puts
    // into SessionParameters.
    private final IRemoteIP                        m_remoteIP;

    private final RemoteIPChainResolver            m_topographyResolver;

    // Used only for the data acceleration task list, data acceleration task deletion and the
    // acceleration report.
    private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;

    private final IApiThrottlingService            m_apiThrottlingService;

    // Set once in ajc$preClinit to the descriptor of deleteDatasourceRevision. Each call passes it
    // to Factory.makeJP together with that call's arguments, so the descriptor is shared by all
    // calls while the join point is built fresh for each request.
    private static JoinPoint.StaticPart ajc$tjp_14;

    // Stays null until deleteDatasourceRevision first runs, then holds the @Instrumented
    // annotation read from that method, so later calls skip the reflective lookup. Nothing ever
    // resets it.
    private static Annotation ajc$anno$14;

    // Descriptor for deleteProject. From here through 22, each descriptor and the annotation field
    // with the same number belong to the same delete handler (15 deleteProject, then the
    // datasource, view, workbook, metric, flow, database and table tag deletes).
    private static JoinPoint.StaticPart ajc$tjp_15;

    private static Annotation ajc$anno$15;

    // Descriptor for deleteTagFromDatasource; its annotation is cached in ajc$anno$16.
    private static JoinPoint.StaticPart ajc$tjp_16;

    private static Annotation ajc$anno$16;

    // Descriptor for deleteTagFromView, paired with ajc$anno$17.
    private static JoinPoint.StaticPart ajc$tjp_17;

    private static Annotation ajc$anno$17;

    // Descriptor for deleteTagFromWorkbook, paired with ajc$anno$18.
    private static JoinPoint.StaticPart ajc$tjp_18;

    private static Annotation ajc$anno$18;

    // Descriptor for deleteTagFromMetric, paired with ajc$anno$19.
    private static JoinPoint.StaticPart ajc$tjp_19;

    private static Annotation ajc$anno$19;

    // Descriptor for deleteTagFromFlow, paired with ajc$anno$20.
    private static JoinPoint.StaticPart ajc$tjp_20;

    private static Annotation ajc$anno$20;

    // Descriptor for deleteTagFromDatabase, paired with ajc$anno$21.
    private static JoinPoint.StaticPart ajc$tjp_21;

    private static Annotation ajc$anno$21;

    // Descriptor for deleteTagFromTable, paired with ajc$anno$22, the last pair in this run whose
    // numbers match.
    private static JoinPoint.StaticPart ajc$tjp_22;

    private static Annotation ajc$anno$22;

    // Descriptor for getDatasource. The descriptors from here up to tjp_58 follow the order in
    // which their handlers appear below, except that tjp_44 (deleteExtractRefresh) is declared
    // further down among the other descriptors.
    private static JoinPoint.StaticPart ajc$tjp_32;

    // Belongs with tjp_32, not tjp_33. ajc$anno$27 holds downloadDatasource's ConcurrencyThrottled
    // annotation, so from tjp_27 on each Instrumented field is numbered one above its descriptor.
    // After getViewData's throttling annotation takes ajc$anno$66, the gap grows to two; for
    // example, tjp_70 pairs with ajc$anno$72. Renumbering either side without following this
    // offset hands a handler the wrong cache.
    private static Annotation ajc$anno$33;

    // Descriptor for getDatasourceConnections; its annotation lives in ajc$anno$34.
    private static JoinPoint.StaticPart ajc$tjp_33;

    private static Annotation ajc$anno$34;

    // Descriptor for getDatasourceRevisions; its annotation lives in ajc$anno$35.
    private static JoinPoint.StaticPart ajc$tjp_34;

    private static Annotation ajc$anno$35;

    // Descriptor for getDatasources; its annotation lives in ajc$anno$36.
    private static JoinPoint.StaticPart ajc$tjp_35;

    private static Annotation ajc$anno$36;

    // Descriptor for getJob; its annotation lives in ajc$anno$37.
    private static JoinPoint.StaticPart ajc$tjp_36;

    private static Annotation ajc$anno$37;

    // Descriptor for cancelJob; its annotation lives in ajc$anno$38.
    private static JoinPoint.StaticPart ajc$tjp_37;

    private static Annotation ajc$anno$38;

    // Descriptor for getBackgroundJobs; its annotation lives in ajc$anno$39.
    private static JoinPoint.StaticPart ajc$tjp_38;

    private static Annotation ajc$anno$39;

    // Descriptor for getProjects; its annotation lives in ajc$anno$40.
    private static JoinPoint.StaticPart ajc$tjp_39;

    private static Annotation ajc$anno$40;

    // Descriptor for getExtractRefreshTasks; its annotation lives in ajc$anno$41.
    private static JoinPoint.StaticPart ajc$tjp_40;

    private static Annotation ajc$anno$41;

    // Join point descriptors and cached @Instrumented annotations used to route calls through the
    // instrumentation aspect.
    private static JoinPoint.StaticPart ajc$tjp_41;

    // Instrumented cache for getDataAccelerationTasks, whose descriptor is tjp_41.
    private static Annotation ajc$anno$42;

    // Descriptor for getExtractRefreshTask, paired with ajc$anno$43.
    private static JoinPoint.StaticPart ajc$tjp_42;

    private static Annotation ajc$anno$43;

    // Descriptor for updateExtractRefresh, paired with ajc$anno$44.
    private static JoinPoint.StaticPart ajc$tjp_43;

    private static Annotation ajc$anno$44;

    // Descriptor for updateTaskState. The run jumps from 43 to 45 because tjp_44 is declared
    // apart, further down.
    private static JoinPoint.StaticPart ajc$tjp_45;

    // Paired with tjp_45 (updateTaskState). ajc$anno$45 belongs to deleteExtractRefresh and is
    // declared among the later annotation fields.
    private static Annotation ajc$anno$46;

    // Descriptor for updateDatasource, paired with ajc$anno$47.
    private static JoinPoint.StaticPart ajc$tjp_46;

    private static Annotation ajc$anno$47;

    // Descriptor for refreshDatasource, paired with ajc$anno$48.
    private static JoinPoint.StaticPart ajc$tjp_47;

    private static Annotation ajc$anno$48;

    // Descriptor for the four-argument updateDatasourceConnection. The overload with a connection
    // luid uses tjp_49.
    private static JoinPoint.StaticPart ajc$tjp_48;

    private static Annotation ajc$anno$49;

    // Descriptor for the updateDatasourceConnection overload that takes connectionLuid, paired
    // with ajc$anno$50.
    private static JoinPoint.StaticPart ajc$tjp_49;

    private static Annotation ajc$anno$50;


    // Join point descriptors and cached @Instrumented annotations used to route calls through the instrumentation aspect.
    private static JoinPoint.StaticPart ajc$tjp_50;

    // Instrumented cache for createDatasourceExtract, whose descriptor is tjp_50.
    private static Annotation ajc$anno$51;

    // Descriptor for createWorkbookExtract, paired with ajc$anno$52.
    private static JoinPoint.StaticPart ajc$tjp_51;

    private static Annotation ajc$anno$52;

    // Descriptor for updateWorkbook, paired with ajc$anno$53.
    private static JoinPoint.StaticPart ajc$tjp_52;

    private static Annotation ajc$anno$53;

    // Descriptor for refreshWorkbook, paired with ajc$anno$54.
    private static JoinPoint.StaticPart ajc$tjp_53;

    private static Annotation ajc$anno$54;

    // Descriptor for updateWorkbookConnection, paired with ajc$anno$55.
    private static JoinPoint.StaticPart ajc$tjp_54;

    private static Annotation ajc$anno$55;

    // Descriptor for getWorkbook, paired with ajc$anno$56.
    private static JoinPoint.StaticPart ajc$tjp_55;

    private static Annotation ajc$anno$56;

    // Descriptor for getWorkbookConnections, paired with ajc$anno$57.
    private static JoinPoint.StaticPart ajc$tjp_56;

    private static Annotation ajc$anno$57;

    // Descriptor for getWorkbooksForUser, paired with ajc$anno$58.
    private static JoinPoint.StaticPart ajc$tjp_57;

    private static Annotation ajc$anno$58;

    // Descriptor for getWorkbooks, paired with ajc$anno$59.
    private static JoinPoint.StaticPart ajc$tjp_58;

    private static Annotation ajc$anno$59;

    // Holds the @ConcurrencyThrottled annotation of downloadDatasource, not an @Instrumented one.
    // downloadDatasource_aroundBody56 fills it on first use and passes it to
    // ConcurrencyThrottledAspect.
    private static Annotation ajc$anno$27;

    // Descriptor for deleteExtractRefresh, whose annotation field is ajc$anno$45.
    private static JoinPoint.StaticPart ajc$tjp_44;

    // Descriptor for doSwagger, the one handler here whose only parameter is the version.
    private static JoinPoint.StaticPart ajc$tjp_0;

    // Descriptors 1 to 4 belong to the datasource, view, workbook and metric tag additions, and
    // their annotation fields share the numbers.
    private static JoinPoint.StaticPart ajc$tjp_1;

    private static JoinPoint.StaticPart ajc$tjp_2;

    private static JoinPoint.StaticPart ajc$tjp_3;

    private static JoinPoint.StaticPart ajc$tjp_4;

    // Descriptors 5 to 12 belong to handlers declared at the end of the class: the flow, database,
    // table and column tag additions, batchCreateTags, the two schedule additions and
    // createProject.
    private static JoinPoint.StaticPart ajc$tjp_5;

    private static JoinPoint.StaticPart ajc$tjp_6;

    private static JoinPoint.StaticPart ajc$tjp_7;

    private static JoinPoint.StaticPart ajc$tjp_8;

    private static JoinPoint.StaticPart ajc$tjp_9;

    private static JoinPoint.StaticPart ajc$tjp_10;

    private static JoinPoint.StaticPart ajc$tjp_11;

    private static JoinPoint.StaticPart ajc$tjp_12;

    // Descriptor for deleteDatasource, paired with ajc$anno$13.
    private static JoinPoint.StaticPart ajc$tjp_13;

    // Descriptors 23 to 26 cover batchDeleteTags, deleteTagFromColumn, deleteWorkbook and
    // deleteWorkbookRevision, with matching annotation numbers. Descriptors 27 to 31 cover the
    // four downloads and getWorkbookRevisions, whose annotation numbers are one higher.
    private static JoinPoint.StaticPart ajc$tjp_23;

    private static JoinPoint.StaticPart ajc$tjp_24;

    private static JoinPoint.StaticPart ajc$tjp_25;

    private static JoinPoint.StaticPart ajc$tjp_26;

    private static JoinPoint.StaticPart ajc$tjp_27;

    private static JoinPoint.StaticPart ajc$tjp_28;

    private static JoinPoint.StaticPart ajc$tjp_29;

    private static JoinPoint.StaticPart ajc$tjp_30;

    private static JoinPoint.StaticPart ajc$tjp_31;

    // Descriptors 59 to 69 cover signIn, signOut, switchSite, updateProject, getWorkbookViews,
    // getViewPreviewImage, getViewData, getViews, getView, getWorkbookPreviewImage and
    // getServerInfo. Their annotation fields run from 60 to 71 because of the gap at ajc$anno$66.
    private static JoinPoint.StaticPart ajc$tjp_59;

    private static JoinPoint.StaticPart ajc$tjp_60;

    private static JoinPoint.StaticPart ajc$tjp_61;

    private static JoinPoint.StaticPart ajc$tjp_62;

    private static JoinPoint.StaticPart ajc$tjp_63;

    private static JoinPoint.StaticPart ajc$tjp_64;

    private static JoinPoint.StaticPart ajc$tjp_65;

    private static JoinPoint.StaticPart ajc$tjp_66;

    private static JoinPoint.StaticPart ajc$tjp_67;

    private static JoinPoint.StaticPart ajc$tjp_68;

    private static JoinPoint.StaticPart ajc$tjp_69;

    // Descriptor for scheduleExtractConsistencyCheck, paired with ajc$anno$72.
    private static JoinPoint.StaticPart ajc$tjp_70;

    // Descriptor for deleteExtractForDatasource, paired with ajc$anno$73.
    private static JoinPoint.StaticPart ajc$tjp_71;

    // Descriptor for deleteExtractsForWorkbook, paired with ajc$anno$74.
    private static JoinPoint.StaticPart ajc$tjp_72;

    // Descriptor for deleteDataAccelerationTask, paired with ajc$anno$75.
    private static JoinPoint.StaticPart ajc$tjp_73;

    // Descriptor for dataAccelerationReport, paired with ajc$anno$76.
    private static JoinPoint.StaticPart ajc$tjp_74;

    // Descriptor for getPersonalSpace, paired with ajc$anno$77.
    private static JoinPoint.StaticPart ajc$tjp_75;

    // Annotation caches of the handlers that the pieces above did not declare, numbered the same way.
    private static Annotation ajc$anno$0;

    // Fields 0 to 13 pair one to one with descriptors 0 to 13, from doSwagger through
    // deleteDatasource.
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

    // Fields 23 to 26 still match their descriptors (batchDeleteTags, deleteTagFromColumn,
    // deleteWorkbook, deleteWorkbookRevision); the shift by one begins after ajc$anno$27.
    private static Annotation ajc$anno$23;

    private static Annotation ajc$anno$24;

    private static Annotation ajc$anno$25;

    private static Annotation ajc$anno$26;

    // Instrumented cache for downloadDatasource (descriptor tjp_27). It is kept apart from that
    // handler's throttling annotation in ajc$anno$27.
    private static Annotation ajc$anno$28;

    // Instrumented caches 29 to 32 belong to downloadDatasourceRevision, downloadWorkbook,
    // downloadWorkbookRevision and getWorkbookRevisions.
    private static Annotation ajc$anno$29;

    private static Annotation ajc$anno$30;

    private static Annotation ajc$anno$31;

    private static Annotation ajc$anno$32;

    // Instrumented cache for deleteExtractRefresh, paired with descriptor tjp_44.
    private static Annotation ajc$anno$45;

    // Instrumented cache for signIn, paired with tjp_59; caches 61 to 65 follow for signOut
    // through getViewPreviewImage.
    private static Annotation ajc$anno$60;

    private static Annotation ajc$anno$61;

    private static Annotation ajc$anno$62;

    private static Annotation ajc$anno$63;

    private static Annotation ajc$anno$64;

    private static Annotation ajc$anno$65;

    // Holds getViewData's @ConcurrencyThrottled annotation, filled by getViewData_aroundBody134;
    // the @Instrumented annotation of the same handler is cached in ajc$anno$67.
    private static Annotation ajc$anno$66;

    // Instrumented cache for getViewData, two above its descriptor tjp_65.
    private static Annotation ajc$anno$67;

    // Instrumented caches 68 to 71 belong to getViews, getView, getWorkbookPreviewImage and
    // getServerInfo.
    private static Annotation ajc$anno$68;

    private static Annotation ajc$anno$69;

    private static Annotation ajc$anno$70;

    private static Annotation ajc$anno$71;

    // Instrumented cache for scheduleExtractConsistencyCheck; caches 73 to 77 follow for the
    // extract deletes, deleteDataAccelerationTask, dataAccelerationReport and getPersonalSpace.
    private static Annotation ajc$anno$72;

    private static Annotation ajc$anno$73;

    private static Annotation ajc$anno$74;

    private static Annotation ajc$anno$75;

    private static Annotation ajc$anno$76;

    private static Annotation ajc$anno$77;

    // Instrumented cache for deleteAllServerAdminAccessTokens, paired with tjp_76.
    private static Annotation ajc$anno$78;

    static {
        // Runs once at class initialization, which completes before any instance exists, so no
        // handler can reach Factory.makeJP before its descriptor is set. ajc$tjp_76 is declared
        // later in the text without an initializer, so the value assigned here stands; giving that
        // declaration an initializer would overwrite it.
        ajc$preClinit();
    }

    // Spring calls this with the six collaborators. Each one lands in a final field, so the
    // instance state never changes after construction and the single controller can serve
    // concurrent requests; the only mutable shared state is the static annotation caches.
    @Autowired
    public RestApiController(
            final RestApiAuthenticationAppService restApiAuthenticationAppService,
            final IRemoteIP remoteIP,
            final IRestApiAppService restApiAppService,
            final IRestApiTagService restApiTagService,
            final RestApiDataAccelerationAppService restApiDataAccelerationAppService,
            final IApiThrottlingService apiThrottlingService)
        throws Exception
    {
        m_restApiAuthenticationAppService = restApiAuthenticationAppService;
        m_remoteIP = remoteIP;
        m_restApiAppService = restApiAppService;
        m_restApiTagService = restApiTagService;
        m_topographyResolver = new RemoteIPChainResolver(m_remoteIP);
        m_restApiDataAccelerationAppService = restApiDataAccelerationAppService;
        m_apiThrottlingService = apiThrottlingService;
    }

    // Spring calls this once, after the constructor and injection are done. It only logs that the
    // controller is ready.
    @PostConstruct
    public void setUp()
        throws InterruptedException
    {
        m_logger.info("REST API controller started successfully.");
    }

    // GET /{apiVersion}/swagger-ui. No user parameter is declared and no service is called. The
    // body builds the response from RestApiVersion.CURRENT, so two requests with different version
    // segments receive the same content.
    @Instrumented("swaggerui")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_12)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/swagger-ui", method = RequestMethod.GET)
    public IRestApiResponse doSwagger(
            @RestApiVersionParam RestApiVersion apiVersion)
    {
        // The method declares no checked exceptions, so everything below sits in a try; any
        // Throwable from the reflective lookup or the advised call leaves through rethrow$
        // unchanged.
        try {
            // The argument array lists the parameters in declaration order. The aspect sees the
            // call's arguments through this join point, so a reordered array would misreport them.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[] { apiVersion });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure state is this, then the same argument, then the join point, which is the
            // parameter list of doSwagger_aroundBody0.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure1(
                    new Object[] { this, apiVersion, joinPoint }).linkClosureAndJoinPoint(69648);
            // Lazy cache: the reflective lookup below runs only while the static field is still
            // null. Two first calls racing may each do the lookup, but both store the annotation
            // read from the same method.
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                // getDeclaredMethod needs the exact parameter types. Adding or retyping a
                // parameter without updating this list makes the lookup throw
                // NoSuchMethodException on the first call.
                annotation = RestApiController.class.getDeclaredMethod("doSwagger", RestApiVersion.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$0 = annotation;
            }
            // The aspect's result is cast back to the declared return type and becomes the
            // response body.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            // Called for checked and unchecked throwables alike; the caller sees the original
            // exception, not a wrapper.
            throw rethrow$(thrown);
        }
    }

    // PUT /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/tags. Adds the tags in the
    // request body to one datasource and answers 200 with the TsResponse from
    // AddTagsToDatasourceAppOperation. siteLuid appears in the path but is not a parameter; only
    // the datasource luid and the request reach the body.
    @Instrumented("api.rest.addTagsToDatasource")
    @ApiRegistry(
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            teamAlias = "stylish",
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/tags", method = RequestMethod.PUT)
    public IRestApiResponse addTagsToDatasource(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid,
            @RequestBody TsRequest tsRequest)
        throws Exception
    {
        // Four arguments in declaration order: version, user, datasource luid and request body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, new Object[] { apiVersion, authUser,
                datasourceLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The state array puts this first and the join point last around the same four arguments,
        // the layout addTagsToDatasource_aroundBody2 takes.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure3(
                new Object[] { this, apiVersion, authUser, datasourceLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // ajc$anno$1 belongs to this handler alone. Sharing a field with another handler would
        // feed the aspect the other method's annotation.
        Annotation annotation = ajc$anno$1;
        if (annotation == null) {
            // The lookup names the method and its four parameter types, so it still resolves if
            // parameters are renamed but not if they change type or order.
            annotation = RestApiController.class.getDeclaredMethod("addTagsToDatasource", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$1 = annotation;
        }
        // Whatever the aspect returns is the handler's result; this handler has no try block and
        // lets failures out through its throws Exception clause.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/views/{viewLuid}/tags. Same shape as the datasource
    // variant; addTagsToView_aroundBody4 runs AddTagsToViewAppOperation against the tag service
    // and wraps the result in a TsRestApiResponse.
    @Instrumented("api.rest.addTagsToView")
    @ApiRegistry(
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            teamAlias = "stylish",
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/views/{viewLuid}/tags", method = RequestMethod.PUT)
    public IRestApiResponse addTagsToView(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String viewLuid,
            @RequestBody TsRequest tsRequest)
        throws Exception
    {
        // Arguments follow the declared order: version, user, view luid, request.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] { apiVersion, authUser, viewLuid,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The closure carries this, the four arguments and the join point, matching
        // addTagsToView_aroundBody4.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure5(
                new Object[] { this, apiVersion, authUser, viewLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in its own field, ajc$anno$2, paired with descriptor tjp_2.
        Annotation annotation = ajc$anno$2;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("addTagsToView", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$2 = annotation;
        }
        // Returns the aspect's result cast to IRestApiResponse.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/tags, available from V2_0, the
    // earliest of the tag additions. addTagsToWorkbook_aroundBody6 runs
    // AddTagsToWorkbookAppOperation with the request's tags.
    @Instrumented("api.rest.addTagsToWorkbook")
    @ApiRegistry(
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            teamAlias = "stylish",
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/tags", method = RequestMethod.PUT)
    public IRestApiResponse addTagsToWorkbook(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String workbookLuid,
            @RequestBody TsRequest tsRequest)
        throws Exception
    {
        // Arguments: version, user, workbook luid, request, in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] { apiVersion, authUser, workbookLuid,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The closure state matches addTagsToWorkbook_aroundBody6: controller, four arguments,
        // join point.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure7(
                new Object[] { this, apiVersion, authUser, workbookLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached once per class in ajc$anno$3.
        Annotation annotation = ajc$anno$3;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("addTagsToWorkbook", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$3 = annotation;
        }
        // Hands the closure and the cached annotation to the aspect and returns its result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/metrics/{metricLuid}/tags, from V3_7.
    // addTagsToMetric_aroundBody8 runs AddTagsToMetricAppOperation and returns the TsResponse in a
    // TsRestApiResponse.
    @Instrumented("api.rest.addTagsToMetric")
    @ApiRegistry(
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies = { "postgres" },
            teamAlias = "stylish",
            supports = { "Tags" })
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_7)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/metrics/{metricLuid}/tags", method = RequestMethod.PUT)
    public IRestApiResponse addTagsToMetric(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @PathVariable String metricLuid,
            @RequestBody TsRequest tsRequest)
        throws Exception
    {
        // Arguments in declaration order: version, user, metric luid, request.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this, new Object[] { apiVersion, authUser, metricLuid,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The closure layout is the one addTagsToMetric_aroundBody8 takes.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure9(
                new Object[] { this, apiVersion, authUser, metricLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$4; the lookup below happens only on the first call.
        Annotation annotation = ajc$anno$4;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("addTagsToMetric", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$4 = annotation;
        }
        // The aspect's return value becomes the response.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE
    // /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/revisions/{revisionNumber},
    // answering 204 with no body. The revision number stays a String and reaches the app service
    // unparsed.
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
        // No throws clause, so the advice call is wrapped and any Throwable leaves through
        // rethrow$ as is.
        try {
            // Runs the method body through the instrumentation aspect
            Object[] args = new Object[] { requestedVersion, authUser, datasourceLuid, revisionNumber };
            // Descriptor tjp_14 pairs with annotation field 14 here.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_14, this, this, args);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // This, the four arguments and the join point: the parameter list of
            // deleteDatasourceRevision_aroundBody28.
            Object[] closureState = new Object[] { this, requestedVersion, authUser, datasourceLuid, revisionNumber, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure29(closureState)
                    .linkClosureAndJoinPoint(69648);
            // First call does the reflective lookup; later calls reuse the cached annotation.
            Annotation annotation = ajc$anno$14;
            if (annotation == null) {
                annotation = RestApiController.class
                        .getDeclaredMethod("deleteDatasourceRevision", RestApiVersion.class, IAuthenticatedUser.class,
                                String.class, String.class).getAnnotation(Instrumented.class);
                ajc$anno$14 = annotation;
            }
            // The aspect's return value is dropped because the handler is void; Spring answers
            // with the 204 from @ResponseStatus.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/projects/{projectLuid}, 204 on success.
    // deleteProject_aroundBody30 passes only the user and project luid to the app service.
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
        // Arguments kept in declaration order for the join point.
        Object[] args = new Object[] { requestedVersion, authUser, projectLuid };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_15, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The closure state places this first and the join point last, as
        // deleteProject_aroundBody30 expects.
        Object[] closureState = new Object[] { this, requestedVersion, authUser, projectLuid, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure31(closureState)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$15, which matches descriptor tjp_15.
        Annotation annotation = ajc$anno$15;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteProject", RestApiVersion.class, IAuthenticatedUser.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$15 = annotation;
        }
        // The void result of the aspect is ignored; any exception from it propagates through the
        // throws Exception clause.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/tags/{tagName}, 204 on
    // success. The tag name is taken from the last path segment and passed to the tag service as
    // is.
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
        // Four arguments: version, user, datasource luid, tag name.
        Object[] args = new Object[] { requestedVersion, authUser, datasourceLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches deleteTagFromDatasource_aroundBody32's parameters in order.
        Object[] closureState = new Object[] { this, requestedVersion, authUser, datasourceLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure33(closureState)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$16.
        Annotation annotation = ajc$anno$16;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromDatasource", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$16 = annotation;
        }
        // Void: nothing returned, status comes from @ResponseStatus.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/views/{viewLuid}/tags/{tagName}, 204 on success;
    // deleteTagFromView_aroundBody34 forwards user, view luid and tag name to the tag service.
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
        // Arguments in declaration order for the join point.
        Object[] args = new Object[] { requestedVersion, authUser, viewLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The closure layout is controller, version, user, view luid, tag name, join point.
        Object[] closureState = new Object[] { this, requestedVersion, authUser, viewLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure35(closureState)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$17.
        Annotation annotation = ajc$anno$17;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromView", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$17 = annotation;
        }
        // Result discarded; the handler is void.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/tags/{tagName}, from V2_0,
    // 204 on success; the tag service removes the named tag from the workbook.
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
        // Arguments in declaration order.
        Object[] args = new Object[] { requestedVersion, authUser, workbookLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches deleteTagFromWorkbook_aroundBody36.
        Object[] closureState = new Object[] { this, requestedVersion, authUser, workbookLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure37(closureState)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$18.
        Annotation annotation = ajc$anno$18;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromWorkbook", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$18 = annotation;
        }
        // Void result; status 204 from the annotation.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/metrics/{metricLuid}/tags/{tagName}, from V3_7, 204 on
    // success.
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
        // Arguments in declaration order.
        Object[] args = new Object[] { requestedVersion, authUser, metricLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches deleteTagFromMetric_aroundBody38.
        Object[] closureState = new Object[] { this, requestedVersion, authUser, metricLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure39(closureState)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$19.
        Annotation annotation = ajc$anno$19;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromMetric", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$19 = annotation;
        }
        // Void result.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/flows/{flowLuid}/tags/{tagName}, from V3_3, 204 on
    // success.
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
        // Arguments in declaration order.
        Object[] args = new Object[] { requestedVersion, authUser, flowLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches deleteTagFromFlow_aroundBody40.
        Object[] closureState = new Object[] { this, requestedVersion, authUser, flowLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure41(closureState)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$20.
        Annotation annotation = ajc$anno$20;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromFlow", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$20 = annotation;
        }
        // Void result.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/databases/{databaseLuid}/tags/{tagName}, from V3_9,
    // 204 on success.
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
        // Arguments in declaration order.
        Object[] args = new Object[] { requestedVersion, authUser, databaseLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches deleteTagFromDatabase_aroundBody42.
        Object[] closureState = new Object[] { this, requestedVersion, authUser, databaseLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure43(closureState)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$21.
        Annotation annotation = ajc$anno$21;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromDatabase", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$21 = annotation;
        }
        // Void result.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/tables/{tableLuid}/tags/{tagName}, from V3_9, 204 on
    // success.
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
        // Arguments in declaration order.
        Object[] args = new Object[] { requestedVersion, authUser, tableLuid, tagName };
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this, args);
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches deleteTagFromTable_aroundBody44.
        Object[] closureState = new Object[] { this, requestedVersion, authUser, tableLuid, tagName, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure45(closureState)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$22.
        Annotation annotation = ajc$anno$22;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("deleteTagFromTable", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$22 = annotation;
        }
        // Void result.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}, answering 200 with the
    // datasource as the app service returns it for the requested version.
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
        // The closure layout is the parameter list of getDatasource_aroundBody66.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure67(
            new Object[] { this, apiVersion, authUser, datasourceLuid, joinPoint })
            .linkClosureAndJoinPoint(69648);
        // This handler's descriptor is tjp_32, but its annotation field is ajc$anno$33.
        Annotation annotation = ajc$anno$33;
        if (annotation == null) {
            annotation = RestApiController.class
                .getDeclaredMethod("getDatasource", RestApiVersion.class, IAuthenticatedUser.class, String.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$33 = annotation;
        }
        // Returns the aspect's result cast to IRestApiResponse.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/connections, from V2_3. It
    // lists the datasource's connections through the app service and wraps them for the requested
    // version.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/connections", method = RequestMethod.GET)
    @Instrumented("api.rest.getDatasourceConnections")
    public IRestApiResponse getDatasourceConnections(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        @PathVariable String datasourceLuid)
        throws Exception {
        // Three arguments: version, user, datasource luid.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this,
            new Object[] { apiVersion, authUser, datasourceLuid });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getDatasourceConnections_aroundBody68.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure69(
            new Object[] { this, apiVersion, authUser, datasourceLuid, joinPoint })
            .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$34, one above its descriptor tjp_33.
        Annotation annotation = ajc$anno$34;
        if (annotation == null) {
            annotation = RestApiController.class
                .getDeclaredMethod("getDatasourceConnections", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$34 = annotation;
        }
        // The aspect's result is the response.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/revisions, from V2_3. Paging
    // parameters come in through @RestApiPagingParams, and the aspect receives the key
    // api.rest.getDatasourceVersions rather than the method name.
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
        // Four arguments, with the paging parameters last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this,
            new Object[] { apiVersion, authUser, datasourceLuid, pagingParams });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getDatasourceRevisions_aroundBody70.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure71(
            new Object[] { this, apiVersion, authUser, datasourceLuid, pagingParams, joinPoint })
            .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$35.
        Annotation annotation = ajc$anno$35;
        if (annotation == null) {
            annotation = RestApiController.class
                .getDeclaredMethod("getDatasourceRevisions", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class, PagingParams.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$35 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/datasources. Paging, filter, sort and field selection
    // parameters are resolved for the Datasource resource type and passed on unchanged to the app
    // service.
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
        // Six arguments in declaration order; the sort list travels as an Object like the rest.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_35, this, this,
            new Object[] { apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getDatasources_aroundBody72, whose sort parameter is a raw List.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure73(
            new Object[] { this, apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList, joinPoint })
            .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$36;
        if (annotation == null) {
            // The sort parameter is looked up as List.class because generic types are erased at
            // runtime; List<SortOrderClause> cannot be named here.
            annotation = RestApiController.class
                .getDeclaredMethod("getDatasources", RestApiVersion.class, IAuthenticatedUser.class,
                    PagingParams.class, RestApiFilterQuery.class, List.class, RestApiFieldsList.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$36 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/jobs/{jobLuid}. It reads one background job with the
    // caller's language code and shares its @Throttled key, api.rest.jobs.list, with
    // getBackgroundJobs.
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
        // Declared without throws, so the advice call is wrapped and rethrown through rethrow$.
        try {
            // The language code sits second in the argument list, matching the declaration.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this,
                new Object[] { apiVersion, languageCode, authUser, jobLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches getJob_aroundBody74: controller, version, language code, user, job luid,
            // join point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure75(
                new Object[] { this, apiVersion, languageCode, authUser, jobLuid, joinPoint })
                .linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$37.
            Annotation annotation = ajc$anno$37;
            if (annotation == null) {
                // The four parameter types must stay in this order: version, language code, user,
                // String.
                annotation = RestApiController.class
                    .getDeclaredMethod("getJob", RestApiVersion.class, LanguageCode.class, IAuthenticatedUser.class,
                        String.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$37 = annotation;
            }
            // Returns the aspect's result.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            // Checked throwables pass through unchanged.
            throw rethrow$(undeclared$);
        }
    }

    // PUT /{apiVersion}/sites/{siteLuid}/jobs/{jobLuid}, from V3_1, throttled under
    // api.rest.jobs.cancel. The body parses both luids with UUID.fromString, so a malformed site
    // or job id fails with IllegalArgumentException before the service is reached.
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
        // No throws clause; the try routes every Throwable through rethrow$.
        try {
            // Unlike most handlers here, siteLuid is a declared parameter and part of the join
            // point.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this,
                new Object[] { apiVersion, authUser, siteLuid, jobLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches cancelJob_aroundBody76.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure77(
                new Object[] { this, apiVersion, authUser, siteLuid, jobLuid, joinPoint })
                .linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$38.
            Annotation annotation = ajc$anno$38;
            if (annotation == null) {
                annotation = RestApiController.class
                    .getDeclaredMethod("cancelJob", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                        String.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$38 = annotation;
            }
            // Returns the aspect's result.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // GET /{apiVersion}/sites/{siteLuid}/jobs, from V3_1. It lists background jobs with paging,
    // filtering, sorting and field selection for the BackgroundJob resource type; the site luid
    // must parse as a UUID in the body.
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
        // Wrapped because the method declares no checked exceptions.
        try {
            // Seven arguments, with siteLuid third.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this,
                new Object[] { apiVersion, authUser, siteLuid, pagingParams, filterQuery, sortClauses, fieldsList });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches getBackgroundJobs_aroundBody78, which reorders them for the service.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure79(
                new Object[] { this, apiVersion, authUser, siteLuid, pagingParams, filterQuery, sortClauses,
                    fieldsList, joinPoint })
                .linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$39.
            Annotation annotation = ajc$anno$39;
            if (annotation == null) {
                // The lookup lists all seven parameter types, with the sort list as raw
                // List.class.
                annotation = RestApiController.class
                    .getDeclaredMethod("getBackgroundJobs", RestApiVersion.class, IAuthenticatedUser.class,
                        String.class, PagingParams.class, RestApiFilterQuery.class, List.class,
                        RestApiFieldsList.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$39 = annotation;
            }
            // Returns the aspect's result.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // GET /{apiVersion}/sites/{siteLuid}/projects. It lists projects with paging, filter, sort and
    // field selection for the Project resource type.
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
        // Six arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this,
            new Object[] { apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getProjects_aroundBody80.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure81(
            new Object[] { this, apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList, joinPoint })
            .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$40.
        Annotation annotation = ajc$anno$40;
        if (annotation == null) {
            annotation = RestApiController.class
                .getDeclaredMethod("getProjects", RestApiVersion.class, IAuthenticatedUser.class,
                    PagingParams.class, RestApiFilterQuery.class, List.class, RestApiFieldsList.class)
                .getAnnotation(Instrumented.class);
            ajc$anno$40 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/tasks/extractRefreshes, from V2_6. It takes only the
    // version and user; the app service decides which tasks the user sees.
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
        // Wrapped because there is no throws clause.
        try {
            // With exactly two arguments, Factory.makeJP takes them directly instead of as an
            // array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, apiVersion, authUser);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The closure still carries them in an array: controller, version, user, join point.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure83(
                new Object[] { this, apiVersion, authUser, joinPoint })
                .linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$41.
            Annotation annotation = ajc$anno$41;
            if (annotation == null) {
                annotation = RestApiController.class
                    .getDeclaredMethod("getExtractRefreshTasks", RestApiVersion.class, IAuthenticatedUser.class)
                    .getAnnotation(Instrumented.class);
                ajc$anno$41 = annotation;
            }
            // Returns the aspect's result.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // GET /{apiVersion}/sites/{siteLuid}/tasks/dataAcceleration, from V3_8. It lists data
    // acceleration tasks through the data acceleration service rather than the main app service.
    @ApiRegistry(teamAlias = "data_acceleration")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tasks/dataAcceleration", method = RequestMethod.GET)
    @Instrumented(value = "api.rest.getDataAccelerationTasks")
    public IRestApiResponse getDataAccelerationTasks(@RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser) {
        // No throws clause, so the advice call is wrapped.
        try {
            // Two arguments, passed directly to the two-argument makeJP overload.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, apiVersion, authUser);
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // The state array matches getDataAccelerationTasks_aroundBody84.
            Object[] closureArgs = new Object[] { this, apiVersion, authUser, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure85(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$42, one above its descriptor.
            Annotation annotation = ajc$anno$42;
            if (annotation == null) {
                annotation = RestApiController.class
                        .getDeclaredMethod("getDataAccelerationTasks", RestApiVersion.class, IAuthenticatedUser.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$42 = annotation;
            }
            // Returns the aspect's result.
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
        // Wrapped so the handler can keep an empty throws clause. The body asks the app service
        // for the task named by taskLuid and wraps the result for the requested version.
        try {
            // Three arguments: version, user, task luid.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_42, this, this,
                    new Object[] { apiVersion, authUser, taskLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches getExtractRefreshTask_aroundBody86.
            Object[] closureArgs = new Object[] { this, apiVersion, authUser, taskLuid, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure87(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$43.
            Annotation annotation = ajc$anno$43;
            if (annotation == null) {
                annotation = RestApiController.class
                        .getDeclaredMethod("getExtractRefreshTask", RestApiVersion.class, IAuthenticatedUser.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$43 = annotation;
            }
            // Returns the aspect's result.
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
        // Wrapped for the empty throws clause. The body passes only the task luid to
        // runExtractRefreshTask; the request body rides along in the join point and the closure.
        try {
            // Four arguments including the request body.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this,
                    new Object[] { apiVersion, authUser, taskLuid, tsRequest });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches updateExtractRefresh_aroundBody88.
            Object[] closureArgs = new Object[] { this, apiVersion, authUser, taskLuid, tsRequest, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure89(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$44.
            Annotation annotation = ajc$anno$44;
            if (annotation == null) {
                annotation = RestApiController.class
                        .getDeclaredMethod("updateExtractRefresh", RestApiVersion.class, IAuthenticatedUser.class,
                        String.class, TsRequest.class).getAnnotation(Instrumented.class);
                ajc$anno$44 = annotation;
            }
            // Returns the aspect's result.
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
        // Wrapped for the empty throws clause; on success Spring answers 204 with no body.
        try {
            // Three arguments: version, user, task luid.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this,
                    new Object[] { apiVersion, authUser, taskLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches deleteExtractRefresh_aroundBody90.
            Object[] closureArgs = new Object[] { this, apiVersion, authUser, taskLuid, joinPoint };
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure91(closureArgs)
                    .linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$45, which pairs with descriptor tjp_44.
            Annotation annotation = ajc$anno$45;
            if (annotation == null) {
                annotation = RestApiController.class
                        .getDeclaredMethod("deleteExtractRefresh", RestApiVersion.class, IAuthenticatedUser.class,
                        String.class).getAnnotation(Instrumented.class);
                ajc$anno$45 = annotation;
            }
            // Void result ignored.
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
        // Maps PUT sites/{siteLuid}/tasks/{taskLuid}/updateState under the version prefix.
        // Declared with throws Exception, so there is no try here.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_45, this, this,
                new Object[] { apiVersion, authUser, taskLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches updateTaskState_aroundBody92.
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, taskLuid, tsRequest, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure93(closureArgs)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$46.
        Annotation annotation = ajc$anno$46;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("updateTaskState", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                    TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$46 = annotation;
        }
        // Returns the aspect's result.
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
        // The body reads the datasource element of the request with getDatasource and passes it
        // with the luid to the app service; the handler is throttled under api.rest.publish.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this,
                new Object[] { apiVersion, authUser, datasourceLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches updateDatasource_aroundBody94.
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, datasourceLuid, tsRequest, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure95(closureArgs)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$47.
        Annotation annotation = ajc$anno$47;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("updateDatasource", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                    TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$47 = annotation;
        }
        // Returns the aspect's result.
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
        // Answers 202 Accepted. The servlet response and siteLuid are parameters here so the body
        // can set a Location header pointing at the queued job.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_47, this, this,
                new Object[] { apiVersion, authUser, datasourceLuid, tsRequest, response, siteLuid });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // The closure holds all six between this and the join point, as
        // refreshDatasource_aroundBody96 takes them.
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, datasourceLuid, tsRequest, response,
                siteLuid, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure97(closureArgs)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$48.
        Annotation annotation = ajc$anno$48;
        if (annotation == null) {
            // HttpServletResponse.class and the trailing String must stay in the lookup; dropping
            // either breaks the reflective match.
            annotation = RestApiController.class
                    .getDeclaredMethod("refreshDatasource", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class, TsRequest.class, HttpServletResponse.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$48 = annotation;
        }
        // Returns the aspect's result.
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
        // PUT .../datasources/{datasourceLuid}/connection. The body passes a null connection luid
        // to the service together with the request's connection element.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this,
                new Object[] { apiVersion, authUser, datasourceLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches updateDatasourceConnection_aroundBody98.
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, datasourceLuid, tsRequest, joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure99(closureArgs)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$49; the overload below uses ajc$anno$50.
        Annotation annotation = ajc$anno$49;
        if (annotation == null) {
            // The lookup name alone is ambiguous between the two overloads; the four parameter
            // types select this one.
            annotation = RestApiController.class
                    .getDeclaredMethod("updateDatasourceConnection", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class, TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$49 = annotation;
        }
        // Returns the aspect's result.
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
        // PUT .../datasources/{datasourceLuid}/connections/{connectionLuid}, from V2_3; the
        // connection luid from the path goes to the same service method the singular route uses.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this,
                new Object[] { apiVersion, authUser, datasourceLuid, connectionLuid, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches updateDatasourceConnection_aroundBody100.
        Object[] closureArgs = new Object[] { this, apiVersion, authUser, datasourceLuid, connectionLuid, tsRequest,
                joinPoint };
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure101(closureArgs)
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$50, separate from the four-argument overload.
        Annotation annotation = ajc$anno$50;
        if (annotation == null) {
            // Five parameter types pick this overload over the one above.
            annotation = RestApiController.class
                    .getDeclaredMethod("updateDatasourceConnection", RestApiVersion.class, IAuthenticatedUser.class,
                    String.class, String.class, TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$50 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // POST /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/createExtract, from V3_6,
    // answering 202. encrypt is an optional query parameter with no default, so it reaches the
    // service as null when the client leaves it out.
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
        // encrypt stays a boxed Boolean in the array, null included.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this,
                new Object[] {apiVersion, authUser, datasourceLuid, encrypt});
        // The aspect instance is fetched on each call.
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // 69648 are the closure flags the aspect runtime expects for this join point
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure103(
                new Object[] {this, apiVersion, authUser, datasourceLuid, encrypt, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$51.
        Annotation annotation = ajc$anno$51;
        if (annotation == null) {
            // The lookup uses Boolean.class, not boolean.class, because the parameter is the
            // wrapper type.
            annotation = RestApiController.class
                    .getDeclaredMethod("createDatasourceExtract", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, Boolean.class).getAnnotation(Instrumented.class);
            ajc$anno$51 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // POST /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/createExtract, from V3_6,
    // answering 202. The body decides from the request's datasources element whether all embedded
    // datasources or only the listed ones are passed on, and hands the optional encrypt flag
    // through unchanged.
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
        // Five arguments: version, user, workbook luid, encrypt, request body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_51, this, this,
                new Object[] {apiVersion, authUser, workbookLuid, encrypt, tsRequest});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches createWorkbookExtract_aroundBody104.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure105(
                new Object[] {this, apiVersion, authUser, workbookLuid, encrypt, tsRequest, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$52.
        Annotation annotation = ajc$anno$52;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("createWorkbookExtract", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, Boolean.class, TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$52 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}, throttled under
    // api.rest.publish like the datasource update. The body forwards the request's workbook
    // element.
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
        // Four arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_52, this, this,
                new Object[] {apiVersion, authUser, workbookLuid, tsRequest});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches updateWorkbook_aroundBody106.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure107(
                new Object[] {this, apiVersion, authUser, workbookLuid, tsRequest, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$53.
        Annotation annotation = ajc$anno$53;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("updateWorkbook", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                            TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$53 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }


    // POST /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/refresh, from V2_8, answering
    // 202. Like refreshDatasource, it takes the servlet response and site luid so the body can
    // point Location at the queued job.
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
        // Six arguments, with the servlet response fifth and the site luid last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_53, this, this,
                new Object[] {apiVersion, authUser, workbookLuid, tsRequest, response, siteLuid});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches refreshWorkbook_aroundBody108.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure109(
                new Object[] {this, apiVersion, authUser, workbookLuid, tsRequest, response, siteLuid, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$54.
        Annotation annotation = ajc$anno$54;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("refreshWorkbook", RestApiVersion.class, IAuthenticatedUser.class, String.class,
                            TsRequest.class, HttpServletResponse.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$54 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/connections/{connectionLuid}. It
    // updates one workbook connection from the request's connection element.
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
        // Five arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_54, this, this,
                new Object[] {apiVersion, authUser, workbookLuid, connectionLuid, tsRequest});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches updateWorkbookConnection_aroundBody110.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure111(
                new Object[] {this, apiVersion, authUser, workbookLuid, connectionLuid, tsRequest, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$55.
        Annotation annotation = ajc$anno$55;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("updateWorkbookConnection", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class, String.class, TsRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$55 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}, answering 200 with the workbook
    // for the requested version.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks/{workbookLuid}",
                     method = RequestMethod.GET )
    @Instrumented( "api.rest.getWorkbook" )
    public IRestApiResponse getWorkbook( @RestApiVersionParam RestApiVersion apiVersion,
                                         IAuthenticatedUser authUser,
                                         @PathVariable String workbookLuid )
            throws Exception {
        // Three arguments: version, user, workbook luid.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_55, this, this,
                new Object[] {apiVersion, authUser, workbookLuid});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getWorkbook_aroundBody112.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure113(
                new Object[] {this, apiVersion, authUser, workbookLuid, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$56.
        Annotation annotation = ajc$anno$56;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("getWorkbook", RestApiVersion.class, IAuthenticatedUser.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$56 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/connections, listing the
    // workbook's connections.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping( value = "/sites/{siteLuid}/workbooks/{workbookLuid}/connections",
                     method = RequestMethod.GET )
    @Instrumented( "api.rest.getWorkbookConnections" )
    public IRestApiResponse getWorkbookConnections( @RestApiVersionParam RestApiVersion apiVersion,
                                                    IAuthenticatedUser authUser,
                                                    @PathVariable String workbookLuid )
            throws Exception {
        // Three arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_56, this, this,
                new Object[] {apiVersion, authUser, workbookLuid});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getWorkbookConnections_aroundBody114.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure115(
                new Object[] {this, apiVersion, authUser, workbookLuid, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$57.
        Annotation annotation = ajc$anno$57;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("getWorkbookConnections", RestApiVersion.class, IAuthenticatedUser.class,
                            String.class).getAnnotation(Instrumented.class);
            ajc$anno$57 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/users/{userLuid}/workbooks. ownedBy is a String query
    // parameter that defaults to "false" and goes to the service unparsed, so ?ownedBy=true
    // arrives as the text true.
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
        // Five arguments, with the user luid from the path last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_57, this, this,
                new Object[] {apiVersion, authUser, pagingParams, ownedBy, userLuid});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getWorkbooksForUser_aroundBody116.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure117(
                new Object[] {this, apiVersion, authUser, pagingParams, ownedBy, userLuid, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$58.
        Annotation annotation = ajc$anno$58;
        if (annotation == null) {
            // Two String parameters in a row (ownedBy, then userLuid); their order in the lookup
            // must follow the declaration.
            annotation = RestApiController.class
                    .getDeclaredMethod("getWorkbooksForUser", RestApiVersion.class, IAuthenticatedUser.class,
                            PagingParams.class, String.class, String.class).getAnnotation(Instrumented.class);
            ajc$anno$58 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/workbooks, from V2_3. It lists workbooks with paging,
    // filtering, sorting and field selection for the Workbook resource type; the servlet request
    // is taken only so the body can derive the server URL.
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
        // Seven arguments, with the servlet request last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_58, this, this,
                new Object[] {apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList, request});
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getWorkbooks_aroundBody118.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure119(
                new Object[] {this, apiVersion, authUser, pagingParams, filterQuery, sortClauses, fieldsList,
                        request, joinPoint})
                .linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$59.
        Annotation annotation = ajc$anno$59;
        if (annotation == null) {
            annotation = RestApiController.class
                    .getDeclaredMethod("getWorkbooks", RestApiVersion.class, IAuthenticatedUser.class,
                            PagingParams.class, RestApiFilterQuery.class, List.class, RestApiFieldsList.class,
                            HttpServletRequest.class).getAnnotation(Instrumented.class);
            ajc$anno$59 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

  // POST /{apiVersion}/schedule_extract_consistency_check, outside any site path, and marked
  // siteScoped = false; the version floor is EXPERIMENTAL. The body passes only the user to the
  // service.
  @ApiRegistry(
    teamAlias = "extractmanagement",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.FAST,
    dependencies = {"postgres"},
    supports = "Extract Management"
  )
  @RestApiMethod(validStartingFromVersion = RestApiVersion.EXPERIMENTAL)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/schedule_extract_consistency_check", method = RequestMethod.POST)
  @Instrumented("api.rest.scheduleExtractConsistencyCheck")
  @WithRestApiAuthenticatedUser(siteScoped = false)
  
  public IRestApiResponse scheduleExtractConsistencyCheck(
    @RestApiVersionParam RestApiVersion apiVersion,
    IAuthenticatedUser authenticatedUser
  ) {
        // Wrapped because the method has no throws clause.
        try {
            // Two arguments, here given as an array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_70, this, this, new Object[] { apiVersion,
                    authenticatedUser });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches scheduleExtractConsistencyCheck_aroundBody144.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure145(
                    new Object[] { this, apiVersion, authenticatedUser, joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$72, two above descriptor tjp_70.
            Annotation annotation = ajc$anno$72;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("scheduleExtractConsistencyCheck",
                        RestApiVersion.class, IAuthenticatedUser.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$72 = annotation;
            }
            // Returns the aspect's result.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // The file itself is served by the web server through the X-SENDFILE header.
    private void setDownloadHeaders(HttpServletResponse response, FileData fileData,
                                    String defaultFilenameExtension, String contentDispositionNameTag) {
        // The name that the client will see comes from the FileData.
        String filename = fileData.getFilename();
        // FilenameUtils.getExtension returns the part after the last dot without the dot.
        String filenameExtension = FilenameUtils.getExtension(filename);

        // Chooses the content type. A name whose extension equals the packaged extension passed in
        // is sent as application/octet-stream; any other name, including one with no extension, is
        // sent as application/xml. For example, if the passed extension is tdsx, a.tdsx goes out
        // as octet-stream and a.tds as xml.
        if (filenameExtension.equals(defaultFilenameExtension)) {
            response.setHeader("Content-Type", "application/octet-stream");
        } else {
            response.setHeader("Content-Type", "application/xml");
        }

        // With tag t and file a.tdsx the header reads name="t"; filename="a.tdsx". The file name
        // is inserted as it stands.
        response.setHeader("Content-Disposition", "name=\"" + contentDispositionNameTag + "\"; filename=\"" +
                filename + "\"");
        // The absolute path tells the front server which file to send; the body itself stays
        // empty.
        response.setHeader("X-SENDFILE", fileData.getFile().getAbsolutePath());
    }

    // Holds the work of addTagsToFlow. It hands the user, flow luid and the request's tag list to
    // the tag service and wraps the TsResponse with the requested version; the join point
    // parameter is not read.
    static final IRestApiResponse addTagsToFlow_aroundBody10(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String flowLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // The tag list is read with getTags, whereas the four older tag bodies read the tags field
        // directly.
        TsResponse response = controller.m_restApiTagService.addTagsToFlow(
                authenticatedUser,
                flowLuid,
                tsRequest.getTags());
        // Wrapping here rather than constructing TsRestApiResponse is the style the newer tag
        // bodies use.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of addTagsToDatabase: the tag service adds the request's tags to the database
    // named by databaseLuid.
    static final IRestApiResponse addTagsToDatabase_aroundBody12(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String databaseLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Same call shape as the flow and table variants: user, luid, tag list.
        TsResponse response = controller.m_restApiTagService.addTagsToDatabase(
                authenticatedUser,
                databaseLuid,
                tsRequest.getTags());
        // The version chosen by the client decides how the response is wrapped.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of addTagsToTable, passing the table luid and tags to the tag service.
    static final IRestApiResponse addTagsToTable_aroundBody14(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String tableLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Same shape as the database variant.
        TsResponse response = controller.m_restApiTagService.addTagsToTable(
                authenticatedUser,
                tableLuid,
                tsRequest.getTags());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of addTagsToColumn, passing the column luid and tags to the tag service.
    static final IRestApiResponse addTagsToColumn_aroundBody16(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String columnLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Same shape as the table variant.
        TsResponse response = controller.m_restApiTagService.addTagsToColumn(
                authenticatedUser,
                columnLuid,
                tsRequest.getTags());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of batchCreateTags. The request's tag batch goes to the tag service whole; no
    // site or content luid comes from the path.
    static final IRestApiResponse batchCreateTags_aroundBody18(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            TsRequest tsRequest,
            JoinPoint point) {
        // getTagBatch carries both the tags and their targets, so this call has no luid argument.
        TsResponse response = controller.m_restApiTagService.batchCreateTags(
                authenticatedUser,
                tsRequest.getTagBatch());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of addWorkbookToSchedule. The request's task element and the caller's
    // language code go to the app service along with the schedule luid and the requested version.
    static final IRestApiResponse addWorkbookToSchedule_aroundBody20(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String scheduleLuid,
            TsRequest tsRequest,
            LanguageCode languageCode,
            JoinPoint point) {
        // The service takes the version first, then user, schedule luid, task and language code,
        // an order that differs from the handler's parameter order.
        TsResponse response = controller.m_restApiAppService.addWorkbookToSchedule(
                apiVersion,
                authenticatedUser,
                scheduleLuid,
                tsRequest.getTask(),
                languageCode);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of addDatasourceToSchedule; it matches the workbook variant but carries no
    // language code.
    static final IRestApiResponse addDatasourceToSchedule_aroundBody22(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String scheduleLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Version, user, schedule luid and task, in that order.
        TsResponse response = controller.m_restApiAppService.addDatasourceToSchedule(
                apiVersion,
                authenticatedUser,
                scheduleLuid,
                tsRequest.getTask());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of createProject. After the service creates the project it sets a Location
    // header for the new resource; the request body comes before the user in this parameter list
    // because the handler declares them that way.
    static final IRestApiResponse createProject_aroundBody24(
            RestApiController controller,
            RestApiVersion apiVersion,
            TsRequest tsRequest,
            IAuthenticatedUser authenticatedUser,
            String publishSamples,
            HttpServletResponse httpServletResponse,
            String siteLuid,
            JoinPoint point) {
        // publishSamples reaches the service as the raw query string, defaulting to "false".
        TsResponse response = controller.m_restApiAppService.createProject(
                apiVersion,
                authenticatedUser,
                publishSamples,
                tsRequest.getProject());
        // Builds the URL of the new project from the created project's id. If getName() gives
        // "3.4", site is "s1" and the new id is "p9", the header is /api/3.4/sites/s1/projects/p9.
        // The /api prefix is written here, not read from the request.
        String location = String.format("/api/%s/sites/%s/projects/%s", apiVersion.getName(), siteLuid, response.getProject().getId());
        // Set before returning, so it is on the response when Spring writes the 201 body.
        httpServletResponse.setHeader("Location", location);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of deleteDatasource. Only the user and luid reach the service; the version is
    // carried but not passed on.
    static final void deleteDatasource_aroundBody26(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            JoinPoint point) {
        // Nothing is returned; the handler answers 204.
        controller.m_restApiAppService.deleteDatasource(authenticatedUser, datasourceLuid);
    }

    // Holds the work of batchDeleteTags: the whole tag batch from the request goes to the tag
    // service.
    static final void batchDeleteTags_aroundBody46(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            TsRequest tsRequest,
            JoinPoint point) {
        // Void; success answers 204.
        controller.m_restApiTagService.batchDeleteTags(authenticatedUser, tsRequest.getTagBatch());
    }

    // Holds the work of deleteTagFromColumn, passing user, column luid and tag name to the tag
    // service.
    static final void deleteTagFromColumn_aroundBody48(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String columnLuid,
            String tagName,
            JoinPoint point) {
        // Void; success answers 204.
        controller.m_restApiTagService.deleteTagFromColumn(authenticatedUser, columnLuid, tagName);
    }

    // Holds the work of deleteWorkbook, passing only user and workbook luid to the app service.
    static final void deleteWorkbook_aroundBody50(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            JoinPoint point) {
        // Void; success answers 204.
        controller.m_restApiAppService.deleteWorkbook(authenticatedUser, workbookLuid);
    }

    // Holds the work of deleteWorkbookRevision; the revision number stays a String.
    static final void deleteWorkbookRevision_aroundBody52(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String revisionNumber,
            JoinPoint point) {
        // Void; success answers 204.
        controller.m_restApiAppService.deleteWorkbookRevision(authenticatedUser, workbookLuid, revisionNumber);
    }

    // Holds the actual datasource download: it asks the service for the file, then sets the
    // download headers. It is reached through the throttling step in
    // downloadDatasource_aroundBody56.
    static final void downloadDatasource_aroundBody54(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            boolean includeExtract,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // The server URL is derived from the incoming request and handed to the service along with
        // the include-extract choice.
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        // includeExtract is the primitive boolean, true when the query parameter is absent.
        FileData fileData = controller.m_restApiAppService.downloadDatasource(
                authenticatedUser,
                datasourceLuid,
                includeExtract,
                serverUrl);
        // The datasource package extension decides between octet-stream and xml in
        // setDownloadHeaders.
        controller.setDownloadHeaders(httpServletResponse, fileData, PublishingFileType.TDSX.getExtension(), "tableau_datasource");
    }

    // Runs the datasource download through the concurrency throttle declared on downloadDatasource.
    static final void downloadDatasource_aroundBody56(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            boolean includeExtract,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // The whole throttled call is wrapped so every Throwable, checked or not, leaves through
        // rethrow$ unchanged.
        try {
            // The throttling aspect is separate from the instrumentation aspect that called this
            // method.
            ConcurrencyThrottledAspect aspect = ConcurrencyThrottledAspect.aspectOf();
            // Eight slots: the controller, the six handler arguments and the join point, in the
            // order downloadDatasource_aroundBody54 takes them.
            Object[] arguments = new Object[8];
            arguments[0] = controller;
            arguments[1] = apiVersion;
            arguments[2] = authenticatedUser;
            arguments[3] = datasourceLuid;
            // Boxes the primitive so it fits in the Object array.
            arguments[4] = Conversions.booleanObject(includeExtract);
            arguments[5] = httpServletRequest;
            arguments[6] = httpServletResponse;
            arguments[7] = point;
            AroundClosure closure;
            // The closure is kept in a local so it can be unlinked on both paths below.
            ProceedingJoinPoint proceedingPoint = (closure = new RestApiController$AjcClosure55(arguments))
                    .linkStackClosureAndJoinPoint(69648);
            // Caches the ConcurrencyThrottled annotation, not Instrumented, in its own field
            // ajc$anno$27.
            Annotation annotation = ajc$anno$27;
            if (annotation == null) {
                // Looks up the same handler method as the instrumentation step but reads a
                // different annotation from it; boolean.class matches the primitive parameter.
                annotation = RestApiController.class
                        .getDeclaredMethod("downloadDatasource", RestApiVersion.class, IAuthenticatedUser.class,
                                String.class, boolean.class, HttpServletRequest.class, HttpServletResponse.class)
                        .getAnnotation(ConcurrencyThrottled.class);
                ajc$anno$27 = annotation;
            }
            ConcurrencyThrottled throttled = (ConcurrencyThrottled) annotation;
            try {
                // The aspect decides whether and when the closure proceeds into the real download.
                aspect.executeWithConcurrencyThrottling(proceedingPoint, throttled);
                // Unlinked after a normal return as well as on failure, so the closure is always
                // released from the join point it was linked to.
                closure.unlink();
                return;
            } catch (Throwable e) {
                // Unlinked before rethrowing so a failed download does not leave it linked.
                closure.unlink();
                throw e;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable.
            throw rethrow$(thrown);
        }
    }

    // Holds the work of downloadDatasourceRevision. It is not throttled like the current-content
    // download; the revision number reaches the service as a String.
    static final void downloadDatasourceRevision_aroundBody58(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            String revisionNumber,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // The server URL comes from the request, as for the other downloads.
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        FileData fileData = controller.m_restApiAppService.downloadDatasourceRevision(
                authenticatedUser,
                datasourceLuid,
                revisionNumber,
                serverUrl);
        // Uses the same extension and name tag as the current datasource download.
        controller.setDownloadHeaders(httpServletResponse, fileData, PublishingFileType.TDSX.getExtension(), "tableau_datasource");
    }

    // Holds the work of downloadWorkbook; the only download body that logs the file name before
    // setting headers.
    static final void downloadWorkbook_aroundBody60(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            boolean includeExtract,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // Server URL derived from the request.
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        FileData fileData = controller.m_restApiAppService.downloadWorkbook(
                authenticatedUser,
                workbookLuid,
                includeExtract,
                serverUrl);
        // Debug-level, so the file name shows only when that level is enabled.
        controller.m_logger.debug("Sending file {}", fileData.getFilename());
        // The workbook package extension and workbook name tag go to setDownloadHeaders.
        controller.setDownloadHeaders(httpServletResponse, fileData, PublishingFileType.TWBX.getExtension(), "tableau_workbook");
    }

    // Holds the work of downloadWorkbookRevision, mirroring the datasource revision download with
    // the workbook extension and tag.
    static final void downloadWorkbookRevision_aroundBody62(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String revisionNumber,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // Server URL derived from the request.
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        FileData fileData = controller.m_restApiAppService.downloadWorkbookRevision(
                authenticatedUser,
                workbookLuid,
                revisionNumber,
                serverUrl);
        // Same header choice as the current workbook download.
        controller.setDownloadHeaders(httpServletResponse, fileData, PublishingFileType.TWBX.getExtension(), "tableau_workbook");
    }

    // Holds the work of getWorkbookRevisions, passing the paging parameters to the service.
    static final IRestApiResponse getWorkbookRevisions_aroundBody64(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            PagingParams pagingParams,
            JoinPoint point) {
        // User, workbook luid and paging, with no version argument.
        TsResponse response = controller.m_restApiAppService.getWorkbookRevisions(
                authenticatedUser,
                workbookLuid,
                pagingParams);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // GET /{apiVersion}/sites/{siteLuid}/dataAccelerations/report. It has no @RestApiMethod or
    // @ResponseStatus, so success answers Spring's default 200; the report comes from the data
    // acceleration service for the caller.
    @GetMapping(value = "/sites/{siteLuid}/dataAccelerations/report")
    @Instrumented("api.rest.dataAccelerationReport")
    public IRestApiResponse dataAccelerationReport(@RestApiVersionParam RestApiVersion apiVersion,
                                                    IAuthenticatedUser authUser,
                                                    @PathVariable String siteLuid) {
        // Wrapped because the method declares no checked exceptions.
        try {
            // Three arguments, including the site luid from the path.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_74, this, this, new Object[] { apiVersion, authUser,
                    siteLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches dataAccelerationReport_aroundBody152.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure153(
                    new Object[] { this, apiVersion, authUser, siteLuid, joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$76, two above descriptor tjp_74.
            Annotation annotation = ajc$anno$76;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("dataAccelerationReport", RestApiVersion.class,
                        IAuthenticatedUser.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$76 = annotation;
            }
            // Returns the aspect's result.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    // DELETE /{apiVersion}/auth/serverAdminAccessTokens, not scoped to a site. With no
    // @ResponseStatus on this void handler, success answers Spring's default 200 with an empty
    // body.
    @DeleteMapping(value = "/auth/serverAdminAccessTokens")
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.deleteServerAdminAccessTokens")
    public void deleteAllServerAdminAccessTokens(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser) {
        // Wrapped because the method declares no checked exceptions.
        try {
            // Two arguments in an array: version and user.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_76, this, this, new Object[] { apiVersion, authUser });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches deleteAllServerAdminAccessTokens_aroundBody156.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure157(
                    new Object[] { this, apiVersion, authUser, joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$78, paired with tjp_76.
            Annotation annotation = ajc$anno$78;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("deleteAllServerAdminAccessTokens",
                        RestApiVersion.class, IAuthenticatedUser.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$78 = annotation;
            }
            // Void; the aspect's result is dropped.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // Holds the work of deleteDatasourceRevision: user, datasource luid and revision number go to
    // the app service.
    static final void deleteDatasourceRevision_aroundBody28(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            String revisionNumber,
            JoinPoint point) {
        // Void; success answers 204.
        controller.m_restApiAppService.deleteDatasourceRevision(authenticatedUser, datasourceLuid, revisionNumber);
    }

    // Holds the work of deleteProject.
    static final void deleteProject_aroundBody30(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String projectLuid,
            JoinPoint point) {
        // Void; success answers 204.
        controller.m_restApiAppService.deleteProject(authenticatedUser, projectLuid);
    }

    // Holds the work of deleteTagFromDatasource.
    static final void deleteTagFromDatasource_aroundBody32(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            String tagName,
            JoinPoint point) {
        // Only the user, luid and tag name reach the tag service; the version is not passed on.
        controller.m_restApiTagService.deleteTagFromDatasource(authenticatedUser, datasourceLuid, tagName);
    }

    // Holds the work of deleteTagFromView.
    static final void deleteTagFromView_aroundBody34(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String viewLuid,
            String tagName,
            JoinPoint point) {
        // Same call shape as the datasource variant.
        controller.m_restApiTagService.deleteTagFromView(authenticatedUser, viewLuid, tagName);
    }

    // Holds the work of deleteTagFromWorkbook.
    static final void deleteTagFromWorkbook_aroundBody36(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String tagName,
            JoinPoint point) {
        // Same call shape as the other single-tag deletes.
        controller.m_restApiTagService.deleteTagFromWorkbook(authenticatedUser, workbookLuid, tagName);
    }

    // Holds the work of deleteTagFromMetric.
    static final void deleteTagFromMetric_aroundBody38(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String metricLuid,
            String tagName,
            JoinPoint point) {
        // Same call shape as the other single-tag deletes.
        controller.m_restApiTagService.deleteTagFromMetric(authenticatedUser, metricLuid, tagName);
    }

    // Holds the work of deleteTagFromFlow.
    static final void deleteTagFromFlow_aroundBody40(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String flowLuid,
            String tagName,
            JoinPoint point) {
        // Same call shape as the other single-tag deletes.
        controller.m_restApiTagService.deleteTagFromFlow(authenticatedUser, flowLuid, tagName);
    }

    // Holds the work of deleteTagFromDatabase.
    static final void deleteTagFromDatabase_aroundBody42(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String databaseLuid,
            String tagName,
            JoinPoint point) {
        // Same call shape as the other single-tag deletes.
        controller.m_restApiTagService.deleteTagFromDatabase(authenticatedUser, databaseLuid, tagName);
    }

    // Holds the work of deleteTagFromTable.
    static final void deleteTagFromTable_aroundBody44(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String tableLuid,
            String tagName,
            JoinPoint point) {
        // Same call shape as the other single-tag deletes.
        controller.m_restApiTagService.deleteTagFromTable(authenticatedUser, tableLuid, tagName);
    }

    // Holds the work of getDatasource: the service gets the version so it can shape the datasource
    // for it.
    static final IRestApiResponse getDatasource_aroundBody66(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            JoinPoint point) {
        // Version, user, luid in that order.
        TsResponse response = controller.m_restApiAppService.getDatasource(apiVersion, authenticatedUser, datasourceLuid);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getDatasourceConnections.
    static final IRestApiResponse getDatasourceConnections_aroundBody68(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            JoinPoint point) {
        // Version, user, luid in that order.
        TsResponse response = controller.m_restApiAppService.getDatasourceConnections(apiVersion, authenticatedUser, datasourceLuid);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getDatasourceRevisions; the version is not passed to the service, only to
    // the wrapper.
    static final IRestApiResponse getDatasourceRevisions_aroundBody70(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            PagingParams pagingParams,
            JoinPoint point) {
        // User, luid and paging parameters.
        TsResponse response = controller.m_restApiAppService.getDatasourceRevisions(
                authenticatedUser,
                datasourceLuid,
                pagingParams);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getDatasources. The sort list arrives as a raw List because the closure
    // hands values over untyped.
    static final IRestApiResponse getDatasources_aroundBody72(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams,
            RestApiFilterQuery filterQuery,
            List sortClauses,
            RestApiFieldsList fieldsList,
            JoinPoint point) {
        // This service keeps the handler's order: paging before filter and sort.
        TsResponse response = controller.m_restApiAppService.getDatasources(
                apiVersion,
                authenticatedUser,
                pagingParams,
                filterQuery,
                sortClauses,
                fieldsList);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getJob.
    static final IRestApiResponse getJob_aroundBody74(
            RestApiController controller,
            RestApiVersion apiVersion,
            LanguageCode languageCode,
            IAuthenticatedUser authenticatedUser,
            String jobLuid,
            JoinPoint point) {
        // The service takes user, job luid, language code and version, the reverse of the
        // handler's leading parameters; keep this order when changing either side.
        TsResponse response = controller.m_restApiAppService.getJob(authenticatedUser, jobLuid, languageCode, apiVersion);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of cancelJob.
    static final IRestApiResponse cancelJob_aroundBody76(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String siteLuid,
            String jobLuid,
            JoinPoint point) {
        // cancelBackgroundJob takes UUIDs rather than strings.
        TsResponse response = controller.m_restApiAppService.cancelBackgroundJob(
                authenticatedUser,
                UUID.fromString(siteLuid),
                UUID.fromString(jobLuid));
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getBackgroundJobs.
    static final IRestApiResponse getBackgroundJobs_aroundBody78(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String siteLuid,
            PagingParams pagingParams,
            RestApiFilterQuery filterQuery,
            List sortClauses,
            RestApiFieldsList fieldsList,
            JoinPoint point) {
        // The service order is version, user, site UUID, filter, sort, paging, fields: the paging
        // parameters move behind the filter and sort.
        TsResponse response = controller.m_restApiAppService.getBackgroundJobs(
                apiVersion,
                authenticatedUser,
                UUID.fromString(siteLuid),
                filterQuery,
                sortClauses,
                pagingParams,
                fieldsList);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getProjects.
    static final IRestApiResponse getProjects_aroundBody80(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams,
            RestApiFilterQuery filterQuery,
            List sortClauses,
            RestApiFieldsList fieldsList,
            JoinPoint point) {
        // The service takes filter and sort before paging, unlike getDatasources.
        TsResponse response = controller.m_restApiAppService.getProjects(
                apiVersion,
                authenticatedUser,
                filterQuery,
                sortClauses,
                pagingParams,
                fieldsList);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getExtractRefreshTasks.
    static final IRestApiResponse getExtractRefreshTasks_aroundBody82(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            JoinPoint point) {
        // Version and user only.
        TsResponse response = controller.m_restApiAppService.getExtractRefreshTasks(apiVersion, authenticatedUser);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getDataAccelerationTasks, served by the data acceleration service.
    static final IRestApiResponse getDataAccelerationTasks_aroundBody84(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            JoinPoint point) {
        // Version and user only.
        TsResponse response = controller.m_restApiDataAccelerationAppService.getDataAccelerationTasks(apiVersion, authenticatedUser);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getExtractRefreshTask.
    static final IRestApiResponse getExtractRefreshTask_aroundBody86(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String taskLuid,
            JoinPoint point) {
        // Version, user and task luid.
        TsResponse response = controller.m_restApiAppService.getExtractRefreshTask(apiVersion, authenticatedUser, taskLuid);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of updateExtractRefresh; the service call that runs is runExtractRefreshTask.
    static final IRestApiResponse updateExtractRefresh_aroundBody88(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String taskLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // The request body is not among the service arguments; the task luid alone identifies what
        // to run.
        TsResponse response = controller.m_restApiAppService.runExtractRefreshTask(apiVersion, authenticatedUser, taskLuid);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of doSwagger; nothing from the request except the join point reaches it.
    static final IRestApiResponse doSwagger_aroundBody0(
            RestApiController controller,
            RestApiVersion apiVersion,
            JoinPoint point) {
        // The version shown comes from RestApiVersion.CURRENT, not from the path segment.
        return new SwaggerUIRestApiResponse(true, RestApiVersion.CURRENT.getApiVersion());
    }

    // Holds the work of addTagsToDatasource. It builds an operation object around the tag service
    // and returns its result in a TsRestApiResponse rather than through RestApiUtils.
    static final IRestApiResponse addTagsToDatasource_aroundBody2(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            String datasourceLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // The operation receives the user, the tag service, the datasource luid and the request's
        // tags field, then runs at once.
        final TsResponse response = new AddTagsToDatasourceAppOperation(
            authUser,
            controller.m_restApiTagService,
            datasourceLuid,
            tsRequest.tags)
            .performOperation();

        // The response is built directly with the requested version.
        return new TsRestApiResponse<TsResponse>(response, apiVersion);
    }

    // Holds the work of addTagsToView, using the view-specific operation.
    static final IRestApiResponse addTagsToView_aroundBody4(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            String viewLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Same construction as the datasource variant with the view luid.
        final TsResponse response = new AddTagsToViewAppOperation(
            authUser,
            controller.m_restApiTagService,
            viewLuid,
            tsRequest.tags)
            .performOperation();

        // Built directly with the requested version.
        return new TsRestApiResponse<TsResponse>(response, apiVersion);
    }

    // Holds the work of addTagsToWorkbook, using the workbook-specific operation.
    static final IRestApiResponse addTagsToWorkbook_aroundBody6(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            String workbookLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Same construction with the workbook luid.
        final TsResponse response = new AddTagsToWorkbookAppOperation(
            authUser,
            controller.m_restApiTagService,
            workbookLuid,
            tsRequest.tags)
            .performOperation();

        // Built directly with the requested version.
        return new TsRestApiResponse<TsResponse>(response, apiVersion);
    }

    // Holds the work of addTagsToMetric, using the metric-specific operation.
    static final IRestApiResponse addTagsToMetric_aroundBody8(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            String metricLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Same construction with the metric luid.
        final TsResponse response = new AddTagsToMetricAppOperation(
            authUser,
            controller.m_restApiTagService,
            metricLuid,
            tsRequest.tags)
            .performOperation();

        // Built directly with the requested version.
        return new TsRestApiResponse<TsResponse>(response, apiVersion);
    }

    // Holds the work of deleteExtractRefresh; unlike most deletes it passes the version to the
    // service.
    static final void deleteExtractRefresh_aroundBody90(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            String taskLuid,
            JoinPoint point) {
        // Void; success answers 204.
        controller.m_restApiAppService.deleteExtractRefreshTask(apiVersion, authUser, taskLuid);
    }

    // Holds the work of updateTaskState.
    static final IRestApiResponse updateTaskState_aroundBody92(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String taskLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // The request's task element carries the new state.
        TsResponse response = controller.m_restApiAppService.updateTaskState(
                apiVersion,
                authenticatedUser,
                taskLuid,
                tsRequest.getTask());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of updateDatasource.
    static final IRestApiResponse updateDatasource_aroundBody94(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // The request's datasource element carries the changes.
        TsResponse response = controller.m_restApiAppService.updateDatasource(
                apiVersion,
                authenticatedUser,
                datasourceLuid,
                tsRequest.getDatasource());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of refreshDatasource; it queues the refresh, then adds the job Location
    // header.
    static final IRestApiResponse refreshDatasource_aroundBody96(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            TsRequest tsRequest,
            HttpServletResponse httpServletResponse,
            String siteLuid,
            JoinPoint point) {
        // Only datasourceLuid reaches the service; the request body is accepted as is.
        TsResponse response = controller.m_restApiAppService.refreshDatasource(
                apiVersion,
                authenticatedUser,
                datasourceLuid);
        // Must run before the wrap so the header is on the response Spring writes with status 202.
        controller.setJobLocationHeader(httpServletResponse, apiVersion, siteLuid, response);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of the four-argument updateDatasourceConnection.
    static final IRestApiResponse updateDatasourceConnection_aroundBody98(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // No connection luid in the path: the service uses the datasource's only connection.
        TsResponse response = controller.m_restApiAppService.updateDatasourceConnection(
                apiVersion,
                authenticatedUser,
                datasourceLuid,
                null,
                tsRequest.getConnection());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of the updateDatasourceConnection overload with an explicit connection luid.
    static final IRestApiResponse updateDatasourceConnection_aroundBody100(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            String connectionLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // Same service call as the overload above, with the path's connection luid in place of
        // null.
        TsResponse response = controller.m_restApiAppService.updateDatasourceConnection(
                apiVersion,
                authenticatedUser,
                datasourceLuid,
                connectionLuid,
                tsRequest.getConnection());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of createDatasourceExtract.
    static final IRestApiResponse createDatasourceExtract_aroundBody102(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            Boolean encrypt,
            JoinPoint point) {
        // encrypt is passed through as a Boolean and may be null.
        TsResponse response = controller.m_restApiAppService.createDatasourceExtract(
                apiVersion,
                authenticatedUser,
                datasourceLuid,
                encrypt);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of createWorkbookExtract. It turns the optional datasources element into a
    // luid list and an includeAll flag.
    static final IRestApiResponse createWorkbookExtract_aroundBody104(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            Boolean encrypt,
            TsRequest tsRequest,
            JoinPoint point) {
        // Without a datasources element every embedded datasource is extracted; with one, only
        // the listed ones unless it says includeAll.
        DataSourceListType datasources = tsRequest == null ? null : tsRequest.getDatasources();
        // Worked cases: no element gives true; an element with includeAll TRUE gives true; FALSE
        // or a null includeAll gives false, and the listed luids apply. Boolean.TRUE.equals keeps
        // a null includeAll from failing.
        boolean includeAll = datasources == null || Boolean.TRUE.equals(datasources.isIncludeAll());
        // The luid list is empty when there is no element, so with includeAll true the service
        // receives an empty list.
        TsResponse response = controller.m_restApiAppService.createWorkbookExtract(
                apiVersion,
                authenticatedUser,
                workbookLuid,
                datasourceLuids(datasources),
                includeAll,
                encrypt);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of updateWorkbook.
    static final IRestApiResponse updateWorkbook_aroundBody106(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // The request's workbook element carries the changes.
        TsResponse response = controller.m_restApiAppService.updateWorkbook(
                apiVersion,
                authenticatedUser,
                workbookLuid,
                tsRequest.getWorkbook());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of refreshWorkbook; the same pattern as refreshDatasource, with the workbook
    // luid.
    static final IRestApiResponse refreshWorkbook_aroundBody108(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            TsRequest tsRequest,
            HttpServletResponse httpServletResponse,
            String siteLuid,
            JoinPoint point) {
        // Version, user and workbook luid reach the service.
        TsResponse response = controller.m_restApiAppService.refreshWorkbook(
                apiVersion,
                authenticatedUser,
                workbookLuid);
        // Points Location at the queued job when the response has one.
        controller.setJobLocationHeader(httpServletResponse, apiVersion, siteLuid, response);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of updateWorkbookConnection.
    static final IRestApiResponse updateWorkbookConnection_aroundBody110(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String connectionLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // The path's connection luid and the request's connection element go to the service.
        TsResponse response = controller.m_restApiAppService.updateWorkbookConnection(
                apiVersion,
                authenticatedUser,
                workbookLuid,
                connectionLuid,
                tsRequest.getConnection());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getWorkbook.
    static final IRestApiResponse getWorkbook_aroundBody112(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            JoinPoint point) {
        // Version, user and workbook luid.
        TsResponse response = controller.m_restApiAppService.getWorkbook(apiVersion, authenticatedUser, workbookLuid);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getWorkbookConnections.
    static final IRestApiResponse getWorkbookConnections_aroundBody114(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            JoinPoint point) {
        // Version, user and workbook luid.
        TsResponse response = controller.m_restApiAppService.getWorkbookConnections(
                apiVersion,
                authenticatedUser,
                workbookLuid);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getWorkbooksForUser.
    static final IRestApiResponse getWorkbooksForUser_aroundBody116(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams,
            String ownedBy,
            String userLuid,
            JoinPoint point) {
        // The service takes the user luid before the paging parameters and the ownedBy text last,
        // a different order from the handler.
        TsResponse response = controller.m_restApiAppService.getWorkbooksForUser(
                apiVersion,
                authenticatedUser,
                userLuid,
                pagingParams,
                ownedBy);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getWorkbooks.
    static final IRestApiResponse getWorkbooks_aroundBody118(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams,
            RestApiFilterQuery filterQuery,
            List sortClauses,
            RestApiFieldsList fieldsList,
            HttpServletRequest httpServletRequest,
            JoinPoint point) {
        // The request only supplies the server URL that the workbook listing builds its links with.
        String serverUrl = controller.m_remoteIP.getServerUrl(httpServletRequest);
        // Order for the service: version, user, filter, sort, paging, fields, then the server URL.
        TsResponse response = controller.m_restApiAppService.getWorkbooks(
                apiVersion,
                authenticatedUser,
                filterQuery,
                sortClauses,
                pagingParams,
                fieldsList,
                serverUrl);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of signIn. The credentials come from the request body, the session parameters
    // from the caller's IP, and the server URL from the request.
    static final IRestApiResponse signIn_aroundBody120(
            RestApiController controller,
            RestApiVersion apiVersion,
            TsRequest tsRequest,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // Sign-in needs no authenticated user; it goes to the authentication service, not the app
        // service.
        TsResponse response = controller.m_restApiAuthenticationAppService.signIn(
                tsRequest.getCredentials(),
                controller.sessionParameters(httpServletRequest),
                controller.m_remoteIP.getServerUrl(httpServletRequest));
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of signOut: the authentication service ends the session of the authenticated
    // user.
    static final void signOut_aroundBody122(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // Void; success answers 204.
        controller.m_restApiAuthenticationAppService.signOut(authenticatedUser);
    }

    // Holds the work of switchSite. The whole request object, not one element of it, goes to the
    // authentication service with fresh session parameters.
    static final IRestApiResponse switchSite_aroundBody124(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            TsRequest tsRequest,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // Session parameters are rebuilt from this request, so the new session records the IP of
        // the call that switched.
        TsResponse response = controller.m_restApiAuthenticationAppService.switchSite(
                authenticatedUser,
                tsRequest,
                controller.sessionParameters(httpServletRequest));
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of updateProject; the servlet request and response are carried but not used
    // by the call below.
    static final IRestApiResponse updateProject_aroundBody126(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String projectLuid,
            String publishSamples,
            TsRequest tsRequest,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // publishSamples goes to the service as the raw query string, "false" when it is absent.
        TsResponse response = controller.m_restApiAppService.updateProject(
                apiVersion,
                authenticatedUser,
                projectLuid,
                publishSamples,
                tsRequest.getProject());
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getWorkbookViews. includeUsageStatistics stays the raw query text, "false"
    // by default.
    static final IRestApiResponse getWorkbookViews_aroundBody128(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String includeUsageStatistics,
            JoinPoint point) {
        // Version, user, workbook luid and the usage text.
        TsResponse response = controller.m_restApiAppService.getWorkbookViews(
                apiVersion,
                authenticatedUser,
                workbookLuid,
                includeUsageStatistics);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getViewPreviewImage. The service returns image bytes, which writeImage
    // puts straight on the response, so there is no wrapped body.
    static final void getViewPreviewImage_aroundBody130(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            String viewLuid,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // Workbook and view luid both go to the service.
        ImageData imageData = controller.m_restApiAppService.getViewPreviewImage(
                authenticatedUser,
                workbookLuid,
                viewLuid);
        // Writes PNG headers and bytes.
        controller.writeImage(httpServletResponse, imageData);
    }

    // Holds the actual view data export, reached through the throttling step in
    // getViewData_aroundBody134.
    static final void getViewData_aroundBody132(
            RestApiController controller,
            RestApiVersion apiVersion,
            LanguageCode languageCode,
            IAuthenticatedUser authenticatedUser,
            RestApiDataExportProperties exportProperties,
            String viewLuid,
            String siteLuid,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // The service writes the view's data to a file, which is streamed back as CSV.
        File dataFile = controller.m_restApiAppService.getViewData(
                authenticatedUser,
                viewLuid,
                languageCode,
                exportProperties);
        // Try-with-resources closes the file stream whether sending succeeds or fails.
        try (InputStream inputStream = new FileInputStream(dataFile)) {
            // The content type comes from the export format in the properties, not from a fixed
            // value.
            ExportUtils.sendStreamToResponse(
                    inputStream,
                    ExportTypeExtensionsHelper.getContentType(exportProperties.getDataExportFormat()),
                    httpServletResponse);
        } catch (IOException e) {
            // An IOException from opening or sending is rethrown unchanged.
            throw rethrow$(e);
        }
    }

    // Runs the view data export through the concurrency throttle declared on getViewData.
    static final void getViewData_aroundBody134(
            RestApiController controller,
            RestApiVersion apiVersion,
            LanguageCode languageCode,
            IAuthenticatedUser authenticatedUser,
            RestApiDataExportProperties exportProperties,
            String viewLuid,
            String siteLuid,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // The whole throttled call is wrapped so every Throwable leaves through rethrow$.
        try {
            // The throttling aspect guards the export, separate from the instrumentation aspect
            // around the handler.
            ConcurrencyThrottledAspect aspect = ConcurrencyThrottledAspect.aspectOf();
            // Nine slots: the controller, the seven handler arguments and the join point, as
            // getViewData_aroundBody132 takes them.
            Object[] arguments = new Object[] { controller, apiVersion, languageCode, authenticatedUser,
                    exportProperties, viewLuid, siteLuid, httpServletResponse, point };
            AroundClosure closure;
            // The closure is kept in a local so both paths below can unlink it.
            ProceedingJoinPoint proceedingPoint = (closure = new RestApiController$AjcClosure133(arguments))
                    .linkStackClosureAndJoinPoint(69648);
            // Caches getViewData's ConcurrencyThrottled annotation in ajc$anno$66, apart from its
            // Instrumented annotation in ajc$anno$67.
            Annotation annotation = ajc$anno$66;
            if (annotation == null) {
                // Seven parameter types, with the language code second and the export properties
                // fourth.
                annotation = RestApiController.class
                        .getDeclaredMethod("getViewData", RestApiVersion.class, LanguageCode.class,
                                IAuthenticatedUser.class, RestApiDataExportProperties.class, String.class,
                                String.class, HttpServletResponse.class)
                        .getAnnotation(ConcurrencyThrottled.class);
                ajc$anno$66 = annotation;
            }
            try {
                // The aspect decides whether and when the export proceeds.
                aspect.executeWithConcurrencyThrottling(proceedingPoint, (ConcurrencyThrottled) annotation);
                // Released after a normal return.
                closure.unlink();
                return;
            } catch (Throwable e) {
                // Released before the failure is rethrown.
                closure.unlink();
                throw e;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable.
            throw rethrow$(thrown);
        }
    }

    // Holds the work of getViews.
    static final IRestApiResponse getViews_aroundBody136(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            PagingParams pagingParams,
            String includeUsageStatistics,
            RestApiFilterQuery filterQuery,
            List sortClauses,
            RestApiFieldsList fieldsList,
            JoinPoint point) {
        // includeUsageStatistics stays text and comes before the filter, sort, paging and field
        // selection arguments.
        TsResponse response = controller.m_restApiAppService.getViews(
                apiVersion,
                authenticatedUser,
                includeUsageStatistics,
                filterQuery,
                sortClauses,
                pagingParams,
                fieldsList);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getView. Here includeUsageStatistics is a Boolean, unlike the String form
    // in getViews and getWorkbookViews.
    static final IRestApiResponse getView_aroundBody138(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String viewLuid,
            Boolean includeUsageStatistics,
            RestApiFieldsList fieldsList,
            JoinPoint point) {
        // The usage flag comes before the view luid in the service call.
        TsResponse response = controller.m_restApiAppService.getView(
                apiVersion,
                authenticatedUser,
                includeUsageStatistics,
                viewLuid,
                fieldsList);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of getWorkbookPreviewImage: the bytes go straight to the response through
    // writeImage.
    static final void getWorkbookPreviewImage_aroundBody140(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            HttpServletResponse httpServletResponse,
            JoinPoint point) {
        // Only the user and workbook luid reach the service.
        ImageData imageData = controller.m_restApiAppService.getWorkbookPreviewImage(authenticatedUser, workbookLuid);
        // Writes PNG headers and bytes.
        controller.writeImage(httpServletResponse, imageData);
    }

    // Holds the work of getServerInfo.
    static final IRestApiResponse getServerInfo_aroundBody142(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            JoinPoint point) {
        // authenticatedUser is null for a caller that is not signed in.
        TsResponse response = controller.m_restApiAppService.getServerInfo(apiVersion, authenticatedUser);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of scheduleExtractConsistencyCheck; only the user reaches the service.
    static final IRestApiResponse scheduleExtractConsistencyCheck_aroundBody144(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            JoinPoint point) {
        TsResponse response = controller.m_restApiAppService.scheduleExtractConsistencyCheck(authenticatedUser);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of deleteExtractForDatasource.
    static final void deleteExtractForDatasource_aroundBody146(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String datasourceLuid,
            JoinPoint point) {
        // Version, user and datasource luid.
        controller.m_restApiAppService.deleteExtractForDatasource(apiVersion, authenticatedUser, datasourceLuid);
    }

    // Holds the work of deleteExtractsForWorkbook; the request body may be null and is checked
    // before use.
    static final void deleteExtractsForWorkbook_aroundBody148(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String workbookLuid,
            TsRequest tsRequest,
            JoinPoint point) {
        // An empty list asks the service to remove every extract of the workbook.
        DataSourceListType datasources = tsRequest == null ? null : tsRequest.getDatasources();
        // The luid list comes from datasourceLuids and is empty when there is no datasources
        // element.
        controller.m_restApiAppService.deleteExtractsForWorkbook(
                apiVersion,
                authenticatedUser,
                workbookLuid,
                datasourceLuids(datasources));
    }

    // Holds the work of deleteDataAccelerationTask, served by the data acceleration service.
    static final void deleteDataAccelerationTask_aroundBody150(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            String taskLuid,
            JoinPoint point) {
        // Version, user and task luid.
        controller.m_restApiDataAccelerationAppService.deleteDataAccelerationTask(
                apiVersion,
                authenticatedUser,
                taskLuid);
    }

    // Holds the work of dataAccelerationReport: the service builds the report from the user, and
    // the result is wrapped for the requested version.
    static final IRestApiResponse dataAccelerationReport_aroundBody152(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            String siteLuid,
            JoinPoint point) {
        // The report goes into the wrapper directly without a local.
        return RestApiUtils.wrapResponseWithVersion(apiVersion,controller.m_restApiDataAccelerationAppService.getAccelerationReport(authUser));
    }

    // Holds the work of getPersonalSpace.
    static final IRestApiResponse getPersonalSpace_aroundBody154(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authenticatedUser,
            JoinPoint point) {
        // Version and user only.
        TsResponse response = controller.m_restApiAppService.getPersonalSpace(apiVersion, authenticatedUser);
        // Wrapped for the requested version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, response);
    }

    // Holds the work of deleteAllServerAdminAccessTokens: the authentication service revokes the
    // tokens for this user's request.
    static final void deleteAllServerAdminAccessTokens_aroundBody156(
            RestApiController controller,
            RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            JoinPoint point) {
        // Void; no response body.
        controller.m_restApiAuthenticationAppService.revokeAllServerAdminTokens(authUser);
    }

    // Only the remote IP is recorded on a session made through this API.
    private SessionParameters sessionParameters(HttpServletRequest request) {
        // A new builder per call, so each sign-in or site switch gets its own parameters.
        return SessionParameters.builder()
                .withRemoteHostIP(m_remoteIP.getRemoteIp(request))
                .build();
    }

    // A refresh answers 202 with the queued job; Location points at that job, the way
    // createProject points at the new project.
    private void setJobLocationHeader(HttpServletResponse response, RestApiVersion apiVersion, String siteLuid,
                                      TsResponse tsResponse) {
        // Only a non-null response that carries a job gets the header; otherwise the response goes
        // out without Location.
        if (tsResponse != null && tsResponse.getJob() != null) {
            // If getName() gives "3.4", the site is "s1" and the job id is "j7", the header is
            // /api/3.4/sites/s1/jobs/j7.
            response.setHeader("Location", String.format("/api/%s/sites/%s/jobs/%s", apiVersion.getName(), siteLuid,
                    tsResponse.getJob().getId()));
        }
    }

    // Sends raw image bytes as the response body with PNG type and exact length; it is used by
    // both preview image bodies.
    private void writeImage(HttpServletResponse response, ImageData imageData) {
        // The whole image is in memory, so the length is known before writing.
        byte[] data = imageData.getData();
        // Always PNG, whatever the service returned.
        response.setContentType("image/png");
        // A 2048-byte image gives Content-Length 2048.
        response.setContentLength(data.length);
        try {
            // Headers must be set before the stream is fetched and written.
            OutputStream out = response.getOutputStream();
            out.write(data, 0, data.length);
            // Flushing pushes the bytes out before the handler returns.
            out.flush();
        } catch (IOException e) {
            // IOException is rethrown unchanged.
            throw rethrow$(e);
        }
    }

    // Collects the ids of the listed datasources in request order, keeping duplicates; with null
    // input the list is empty rather than null.
    private static List<String> datasourceLuids(DataSourceListType datasources) {
        // A fresh list per call.
        List<String> luids = new ArrayList<String>();
        // A missing element yields the empty list, the case the extract bodies rely on.
        if (datasources != null) {
            // Ids "a" then "b" in the element give ["a", "b"].
            for (DataSourceType datasource : datasources.getDatasource()) {
                luids.add(datasource.getId());
            }
        }
        // Never null.
        return luids;
    }

    /**
     * Builds the static join point descriptor of each advised endpoint method.
     */
    private static void ajc$preClinit() {
        // One factory names this source file and class; every descriptor below is built from it.
        Factory factory = new Factory("RestApiController.java", RestApiController.class);
        // Each makeSJP call records the kind method-execution and a signature made of modifiers,
        // name, declaring class, colon-separated parameter types, matching parameter names,
        // declared exceptions and return type. The exception field is empty for handlers with no
        // throws clause, such as doSwagger, and java.lang.Exception for those that declare one.
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "doSwagger", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion", "apiVersion", "",
                "com.elverel.api.rest.IRestApiResponse"), 134);
        // The type list must name the same types, in the same order, as the handler.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:datasourceLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 157);
        // Assignments follow the text order of the numbers (1, 10 to 19, then 2, 20 and so on), so
        // tjp_10 is set before tjp_2; none reads another, so the order has no effect.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addWorkbookToSchedule", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:com.elverel.core.localization.LanguageCode",
                "apiVersion:authUser:scheduleLuid:tsRequest:languageCode", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 343);
        // Descriptor for addDatasourceToSchedule, with four parameters and no language code.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addDatasourceToSchedule", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:scheduleLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 363);
        // createProject lists the request body second, matching its declaration.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createProject", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.api.rest.viewmodels.TsRequest:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletResponse:java.lang.String",
                "apiVersion:tsRequest:authUser:publishSamples:response:siteLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 386);
        // The parameter name here is version, as the handler declares it.
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "version:authUser:datasourceLuid", "", "void"), 406);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDatasourceRevision", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "version:authUser:datasourceLuid:revisionNumber", "", "void"), 427);
        // deleteProject declares throws Exception, so that is its exception field.
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteProject", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:projectLuid", "java.lang.Exception", "void"), 445);
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:datasourceLuid:tagName", "java.lang.Exception", "void"), 467);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromView", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:viewLuid:tagName", "java.lang.Exception", "void"), 488);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:workbookLuid:tagName", "java.lang.Exception", "void"), 507);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromMetric", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:metricLuid:tagName", "java.lang.Exception", "void"), 525);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToView", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:viewLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 179);
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromFlow", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:flowLuid:tagName", "java.lang.Exception", "void"), 544);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromDatabase", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:databaseLuid:tagName", "java.lang.Exception", "void"), 565);
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromTable", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:tableLuid:tagName", "java.lang.Exception", "void"), 586);
        // batchDeleteTags has no luid parameter; the batch is in the request body.
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchDeleteTags", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:tsRequest", "java.lang.Exception", "void"), 600);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteTagFromColumn", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:columnLuid:tagName", "java.lang.Exception", "void"), 621);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:workbookLuid", "java.lang.Exception", "void"), 635);
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteWorkbookRevision", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "version:authUser:workbookLuid:revisionNumber", "", "void"), 656);
        // The primitive parameter is written as boolean, matching boolean.class in the handler's
        // lookups.
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "downloadDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:datasourceLuid:includeExtract:request:response", "java.lang.Exception", "void"),
                677);
        // The revision downloads take a String revision number where the current downloads take a
        // boolean.
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "downloadDatasourceRevision",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:datasourceLuid:revisionNumber:request:response", "java.lang.Exception", "void"),
                702);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "downloadWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:boolean:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:workbookLuid:includeExtract:request:response", "java.lang.Exception", "void"), 726);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 200);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "downloadWorkbookRevision", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:workbookLuid:revisionNumber:request:response", "java.lang.Exception", "void"), 752);
        // PagingParams is named by its full package, com.elverel.domain, which differs
        // from the api.rest packages used by the other parameter types.
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookRevisions", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.PagingParams",
                "apiVersion:authUser:workbookLuid:pagingParams", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 777);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:datasourceLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 793);
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasourceConnections", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:datasourceLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 809);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasourceRevisions", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.PagingParams",
                "apiVersion:authUser:datasourceLuid:pagingParams", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 832);
        // The sort parameter appears as java.util.List, its erased type.
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDatasources", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:pagingParams:filterQuery:sortClauses:fieldsList", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 855);
        // getJob has no throws clause, so its exception field is empty.
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getJob", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.core.localization.LanguageCode:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:languageCode:authUser:jobLuid", "", "com.elverel.api.rest.IRestApiResponse"), 879);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "cancelJob", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:siteLuid:jobLuid", "", "com.elverel.api.rest.IRestApiResponse"), 901);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getBackgroundJobs", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.domain.PagingParams:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:siteLuid:pagingParams:filterQuery:sortClauses:fieldsList", "",
                "com.elverel.api.rest.IRestApiResponse"), 928);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getProjects", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:pagingParams:filterQuery:sortClauses:fieldsList", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 955);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToMetric", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:metricLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 221);
        // The two-parameter descriptors list just the version and user.
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getExtractRefreshTasks", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "", "com.elverel.api.rest.IRestApiResponse"), 975);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDataAccelerationTasks", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "", "com.elverel.api.rest.IRestApiResponse"), 990);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getExtractRefreshTask", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:taskLuid", "", "com.elverel.api.rest.IRestApiResponse"), 1011);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateExtractRefresh", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:taskLuid:tsRequest", "", "com.elverel.api.rest.IRestApiResponse"), 1033);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExtractRefresh", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:taskLuid", "", "void"), 1054);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateTaskState", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:taskLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1072);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:datasourceLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1093);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "refreshDatasource", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletResponse:java.lang.String",
                "apiVersion:authUser:datasourceLuid:tsRequest:response:siteLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1122);
        // The two updateDatasourceConnection descriptors share a name and differ only in their
        // parameter lists.
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDatasourceConnection",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:datasourceLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1144);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDatasourceConnection",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:datasourceLuid:connectionLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1162);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToFlow", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:flowLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 241);
        // The encrypt flag is listed as java.lang.Boolean, the wrapper type.
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createDatasourceExtract", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean",
                "apiVersion:authUser:datasourceLuid:encrypt", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1184);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createWorkbookExtract", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:encrypt:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1206);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1228);
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "refreshWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletResponse:java.lang.String",
                "apiVersion:authUser:workbookLuid:tsRequest:response:siteLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1258);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateWorkbookConnection", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:connectionLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1281);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbook", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:workbookLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1297);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookConnections", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:workbookLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1313);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbooksForUser", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:java.lang.String:java.lang.String",
                "apiVersion:authUser:pagingParams:ownedBy:userLuid", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1330);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbooks", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList:javax.servlet.http.HttpServletRequest",
                "apiVersion:authUser:pagingParams:filterQuery:sortClauses:fieldsList:request", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1354);
        // signIn has no user parameter; its request body is listed second.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "signIn", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:tsRequest:request:response", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1373);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToDatabase", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:databaseLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 263);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "signOut", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:request:response", "java.lang.Exception", "void"), 1405);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "switchSite", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:tsRequest:request:response", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1427);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateProject", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest:javax.servlet.http.HttpServletRequest:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:projectLuid:publishSamples:tsRequest:request:response", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1453);
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookViews", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String",
                "apiVersion:authUser:workbookLuid:includeUsageStatistics", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1471);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getViewPreviewImage", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.String:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:workbookLuid:viewLuid:response", "java.lang.Exception", "void"), 1489);
        // getViewData has the longest list here, with the language code second and the export
        // properties fourth.
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getViewData", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.core.localization.LanguageCode:com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.rest.util.RestApiDataExportProperties:java.lang.String:java.lang.String:javax.servlet.http.HttpServletResponse",
                "apiVersion:languageCode:authUser:exportProperties:viewLuid:siteLuid:response", "java.lang.Exception",
                "void"), 1511);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getViews", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.PagingParams:java.lang.String:com.elverel.api.rest.util.RestApiFilterQuery:java.util.List:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:pagingParams:includeUsageStatistics:filterQuery:sortClauses:fieldsList",
                "java.lang.Exception", "com.elverel.api.rest.IRestApiResponse"), 1538);
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getView", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:java.lang.Boolean:com.elverel.api.rest.util.RestApiFieldsList",
                "apiVersion:authUser:viewLuid:includeUsageStatistics:fieldsList", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 1560);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getWorkbookPreviewImage", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:javax.servlet.http.HttpServletResponse",
                "apiVersion:authUser:workbookLuid:response", "java.lang.Exception", "void"), 1578);
        // getServerInfo's user parameter is listed even though the caller may not be signed in.
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getServerInfo", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "", "com.elverel.api.rest.IRestApiResponse"), 1603);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToTable", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:tableLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 285);
        // The descriptor for the experimental consistency check, which has no site path.
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "scheduleExtractConsistencyCheck",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "", "com.elverel.api.rest.IRestApiResponse"), 1624);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExtractForDatasource",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:datasourceLuid", "", "void"), 1645);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteExtractsForWorkbook",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:workbookLuid:tsRequest", "", "void"), 1666);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDataAccelerationTask",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:taskLuid", "", "void"), 1714);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "dataAccelerationReport", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String",
                "apiVersion:authUser:siteLuid", "java.lang.Exception", "com.elverel.api.rest.IRestApiResponse"),
                1728);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getPersonalSpace", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "java.lang.Exception", "com.elverel.api.rest.IRestApiResponse"), 1745);
        // This is the descriptor whose field is declared later in the class without an
        // initializer.
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteAllServerAdminAccessTokens",
                "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser",
                "apiVersion:authUser", "java.lang.Exception", "void"), 1760);
        // Descriptor for addTagsToColumn, whose handler is declared near the end of the class.
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addTagsToColumn", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:java.lang.String:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:columnLuid:tsRequest", "java.lang.Exception",
                "com.elverel.api.rest.IRestApiResponse"), 307);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "batchCreateTags", "com.elverel.api.rest.RestApiController",
                "com.elverel.api.rest.util.RestApiVersion:com.elverel.domain.user.IAuthenticatedUser:com.elverel.api.rest.viewmodels.TsRequest",
                "apiVersion:authUser:tsRequest", "java.lang.Exception", "com.elverel.api.rest.IRestApiResponse"),
                323);
    }

    /**
     * Rethrows any throwable without the compiler requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no check happens at runtime and the original
        // Throwable propagates as is. The RuntimeException return type exists only so call sites
        // can write throw rethrow$(e), which ends the path under Java's checked-exception rules.
        throw (T) thrown;
    }

    // join point descriptors the advised methods above refer to
    private static JoinPoint.StaticPart ajc$tjp_76;


    // PUT /{apiVersion}/sites/{siteLuid}/flows/{flowLuid}/tags, from V3_3. The body calls the tag
    // service directly rather than through an operation object.
    @ApiRegistry(
            teamAlias = "stylish",
            supports = {"Tags"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/flows/{flowLuid}/tags",  method = RequestMethod.PUT)
    @Instrumented("api.rest.addTagsToFlow")
    public IRestApiResponse addTagsToFlow(@RestApiVersionParam RestApiVersion apiVersion,
                                          IAuthenticatedUser authUser,
                                          @PathVariable String flowLuid,
                                          @RequestBody TsRequest tsRequest) throws Exception
    {
        // Four arguments: version, user, flow luid, request body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, new Object[] { apiVersion, authUser, flowLuid,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches addTagsToFlow_aroundBody10.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure11(
                new Object[] { this, apiVersion, authUser, flowLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$5.
        Annotation annotation = ajc$anno$5;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("addTagsToFlow", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$5 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/databases/{databaseLuid}/tags, from V3_9.
    @ApiRegistry(
            teamAlias = "stylish",
            supports = {"Tags"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/databases/{databaseLuid}/tags",  method = RequestMethod.PUT)
    @Instrumented("api.rest.addTagsToDatabase")
    public IRestApiResponse addTagsToDatabase(@RestApiVersionParam RestApiVersion apiVersion,
                                          IAuthenticatedUser authUser,
                                          @PathVariable String databaseLuid,
                                          @RequestBody TsRequest tsRequest) throws Exception
    {
        // Arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] { apiVersion, authUser, databaseLuid,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches addTagsToDatabase_aroundBody12.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure13(
                new Object[] { this, apiVersion, authUser, databaseLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$6.
        Annotation annotation = ajc$anno$6;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("addTagsToDatabase", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$6 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/tables/{tableLuid}/tags, from V3_9.
    @ApiRegistry(
            teamAlias = "stylish",
            supports = {"Tags"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tables/{tableLuid}/tags",  method = RequestMethod.PUT)
    @Instrumented("api.rest.addTagsToTable")
    public IRestApiResponse addTagsToTable(@RestApiVersionParam RestApiVersion apiVersion,
                                              IAuthenticatedUser authUser,
                                              @PathVariable String tableLuid,
                                              @RequestBody TsRequest tsRequest) throws Exception
    {
        // Arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this, new Object[] { apiVersion, authUser, tableLuid,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches addTagsToTable_aroundBody14.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure15(
                new Object[] { this, apiVersion, authUser, tableLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$7.
        Annotation annotation = ajc$anno$7;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("addTagsToTable", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$7 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/columns/{columnLuid}/tags, from V3_9.
    @ApiRegistry(
            teamAlias = "stylish",
            supports = {"Tags"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/columns/{columnLuid}/tags",  method = RequestMethod.PUT)
    @Instrumented("api.rest.addTagsToColumn")
    public IRestApiResponse addTagsToColumn(@RestApiVersionParam RestApiVersion apiVersion,
                                               IAuthenticatedUser authUser,
                                               @PathVariable String columnLuid,
                                               @RequestBody TsRequest tsRequest) throws Exception
    {
        // Arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this, new Object[] { apiVersion, authUser, columnLuid,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches addTagsToColumn_aroundBody16.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure17(
                new Object[] { this, apiVersion, authUser, columnLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$8.
        Annotation annotation = ajc$anno$8;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("addTagsToColumn", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$8 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/tags:batchCreate, from V3_9. The colon is part of the
    // literal path, and the request body's tag batch says which content gets which tags.
    @ApiRegistry(
            teamAlias = "datacatalog"
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tags:batchCreate",  method = RequestMethod.PUT)
    @Instrumented("api.rest.batchCreateTags")
    public IRestApiResponse batchCreateTags(
            @RestApiVersionParam RestApiVersion apiVersion,
            IAuthenticatedUser authUser,
            @RequestBody TsRequest tsRequest) throws Exception
    {
        // Three arguments: version, user, request body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, new Object[] { apiVersion, authUser, tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches batchCreateTags_aroundBody18.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure19(
                new Object[] { this, apiVersion, authUser, tsRequest, joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$9.
        Annotation annotation = ajc$anno$9;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("batchCreateTags", RestApiVersion.class,
                    IAuthenticatedUser.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$9 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/schedules/{scheduleLuid}/workbooks, from V2_8. The
    // request's task element names the workbook, and the caller's language code is passed along.
    @ApiRegistry(
            teamAlias = "extractmanagement",
            supports = {"Extract Management"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/schedules/{scheduleLuid}/workbooks",  method = RequestMethod.PUT)
    @Instrumented("api.rest.AddWorkbookToSchedule")
    public IRestApiResponse addWorkbookToSchedule(@RestApiVersionParam RestApiVersion apiVersion,
                                                  IAuthenticatedUser authUser,
                                                  @PathVariable String scheduleLuid,
                                                  @RequestBody TsRequest tsRequest,
                                                  @LanguageCodeParam LanguageCode languageCode) throws Exception
    {
        // Five arguments, with the language code last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_10, this, this, new Object[] { apiVersion, authUser, scheduleLuid,
                tsRequest, languageCode });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches addWorkbookToSchedule_aroundBody20.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure21(
                new Object[] { this, apiVersion, authUser, scheduleLuid, tsRequest, languageCode,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$10.
        Annotation annotation = ajc$anno$10;
        if (annotation == null) {
            // LanguageCode.class closes the parameter list, matching the declaration.
            annotation = RestApiController.class.getDeclaredMethod("addWorkbookToSchedule", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class, LanguageCode.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$10 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/schedules/{scheduleLuid}/datasources, from V2_8, the
    // datasource counterpart without a language code.
    @ApiRegistry(
            teamAlias = "extractmanagement",
            supports = {"Extract Management"},
            dependencies = "postgres",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/schedules/{scheduleLuid}/datasources",  method = RequestMethod.PUT)
    @Instrumented("api.rest.AddDatasourceToSchedule")
    public IRestApiResponse addDatasourceToSchedule(@RestApiVersionParam RestApiVersion apiVersion,
                                                    IAuthenticatedUser authUser,
                                                    @PathVariable String scheduleLuid,
                                                    @RequestBody TsRequest tsRequest) throws Exception
    {
        // Arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, new Object[] { apiVersion, authUser, scheduleLuid,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches addDatasourceToSchedule_aroundBody22.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure23(
                new Object[] { this, apiVersion, authUser, scheduleLuid, tsRequest,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$11.
        Annotation annotation = ajc$anno$11;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("addDatasourceToSchedule", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$11 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // POST /{apiVersion}/sites/{siteLuid}/projects, answering 201 Created with a Location header
    // for the new project. publishSamples is a String defaulting to "false".
    @ApiRegistry(
            teamAlias = "contentspaces",
            supports = {"Project Management"},
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(value = "/sites/{siteLuid}/projects", method = RequestMethod.POST)
    @Instrumented("api.rest.createProject")
    public IRestApiResponse createProject(@RestApiVersionParam RestApiVersion apiVersion,
                                          @RequestBody TsRequest tsRequest,
                                          IAuthenticatedUser authUser,
                                          @RequestParam(
                                                  value = "publishSamples",
                                                  required = false,
                                                  defaultValue = "false"
                                          ) String publishSamples,
                                          HttpServletResponse response,
                                          @PathVariable String siteLuid) throws Exception
    {
        // Six arguments, with the request body second as declared.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_12, this, this, new Object[] { apiVersion, tsRequest, authUser,
                publishSamples, response, siteLuid });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches createProject_aroundBody24.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure25(
                new Object[] { this, apiVersion, tsRequest, authUser, publishSamples, response, siteLuid,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$12.
        Annotation annotation = ajc$anno$12;
        if (annotation == null) {
            // TsRequest.class comes before IAuthenticatedUser.class here, unlike the other
            // handlers.
            annotation = RestApiController.class.getDeclaredMethod("createProject", RestApiVersion.class,
                    TsRequest.class, IAuthenticatedUser.class, String.class, HttpServletResponse.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$12 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }


    // DELETE /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}, answering 204. It has no
    // throws clause, so its advice call is wrapped.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDatasource")
    public void deleteDatasource(@RestApiVersionParam RestApiVersion version,
                                 IAuthenticatedUser authUser,
                                 @PathVariable String datasourceLuid)
    {
        // Every Throwable leaves through rethrow$.
        try {
            // The version parameter is named version here; the join point holds it first.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_13, this, this, new Object[] { version, authUser,
                    datasourceLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches deleteDatasource_aroundBody26.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure27(
                    new Object[] { this, version, authUser, datasourceLuid,
                            joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$13.
            Annotation annotation = ajc$anno$13;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("deleteDatasource", RestApiVersion.class,
                        IAuthenticatedUser.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$13 = annotation;
            }
            // Void; the result is dropped.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    // DELETE /{apiVersion}/sites/{siteLuid}/tags:batchDelete with a request body naming the tags
    // and targets, answering 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/tags:batchDelete", method = RequestMethod.DELETE)
    @Instrumented("api.rest.batchDeleteTags")
    @ApiRegistry(
            teamAlias = "datacatalog")
    public void batchDeleteTags(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @RequestBody TsRequest tsRequest) throws Exception {
        // Three arguments: version, user, request body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, new Object[] { apiVersion, authUser,
                tsRequest });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches batchDeleteTags_aroundBody46.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure47(
                new Object[] { this, apiVersion, authUser, tsRequest, joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$23.
        Annotation annotation = ajc$anno$23;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("batchDeleteTags", RestApiVersion.class,
                    IAuthenticatedUser.class, TsRequest.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$23 = annotation;
        }
        // Void; the result is dropped.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/columns/{columnLuid}/tags/{tagName}, from V3_9,
    // answering 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_9)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/columns/{columnLuid}/tags/{tagName}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteTagFromColumn")
    @ApiRegistry(
            teamAlias = "stylish",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            dependencies="postgres",
            supports = { "Tags" })
    public void deleteTagFromColumn(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String columnLuid, @PathVariable String tagName) throws Exception {
        // Arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, new Object[] { apiVersion, authUser, columnLuid,
                tagName });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches deleteTagFromColumn_aroundBody48.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure49(
                new Object[] { this, apiVersion, authUser, columnLuid, tagName,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$24.
        Annotation annotation = ajc$anno$24;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("deleteTagFromColumn", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$24 = annotation;
        }
        // Void; the result is dropped.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}, answering 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteWorkbook")
    public void deleteWorkbook(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid) throws Exception {
        // Three arguments: version, user, workbook luid.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, new Object[] { apiVersion, authUser,
                workbookLuid });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches deleteWorkbook_aroundBody50.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure51(
                new Object[] { this, apiVersion, authUser, workbookLuid, joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$25.
        Annotation annotation = ajc$anno$25;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("deleteWorkbook", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$25 = annotation;
        }
        // Void; the result is dropped.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/revisions/{revisionNumber},
    // from V2_3, answering 204.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/revisions/{revisionNumber}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteWorkbookRevision")
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
            supports = { "ContentRevisioning" })
    public void deleteWorkbookRevision(@RestApiVersionParam RestApiVersion version, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid, @PathVariable String revisionNumber) {
        // No throws clause, so the call is wrapped.
        try {
            // Four arguments, with the revision number last.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, new Object[] { version, authUser,
                    workbookLuid, revisionNumber });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches deleteWorkbookRevision_aroundBody52.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure53(
                    new Object[] { this, version, authUser, workbookLuid, revisionNumber,
                            joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$26.
            Annotation annotation = ajc$anno$26;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("deleteWorkbookRevision", RestApiVersion.class,
                        IAuthenticatedUser.class, String.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$26 = annotation;
            }
            // Void; the result is dropped.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // GET /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/content. It is the one
    // download marked @ConcurrencyThrottled, so its closure leads first to the throttling step in
    // downloadDatasource_aroundBody56 and only then to the download itself. includeExtract
    // defaults to true.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/content", method = RequestMethod.GET)
    @Instrumented("api.rest.downloadDatasource")
    @ConcurrencyThrottled
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = { "FileServer" },
            supports = { "DownloadPublishedContent" })
    public void downloadDatasource(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid, @RequestParam(value = "includeExtract", required = false, defaultValue = "true") boolean includeExtract, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // Boxes the boolean so it fits in the Object array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, new Object[] { apiVersion, authUser,
                datasourceLuid, Conversions.booleanObject(includeExtract), request, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches downloadDatasource_aroundBody56, the throttling step, not the download body.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure57(
                new Object[] { this, apiVersion, authUser, datasourceLuid, Conversions.booleanObject(includeExtract),
                        request, response, joinPoint }).linkClosureAndJoinPoint(69648);
        // The Instrumented cache is ajc$anno$28; the throttling annotation of this same method is
        // cached in ajc$anno$27.
        Annotation annotation = ajc$anno$28;
        if (annotation == null) {
            // boolean.class must match the primitive parameter; Boolean.class would not find the
            // method.
            annotation = RestApiController.class.getDeclaredMethod("downloadDatasource", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, boolean.class, HttpServletRequest.class,
                    HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$28 = annotation;
        }
        // Void; the file is served through the headers set in the body.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET
    // /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/revisions/{revisionNumber}/content,
    // from V2_3; it is not throttled.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/revisions/{revisionNumber}/content", method = RequestMethod.GET)
    @Instrumented("api.rest.downloadDatasourceRevision")
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = { "FileServer" },
            supports = { "ContentRevisioning" })
    public void downloadDatasourceRevision(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String datasourceLuid, @PathVariable String revisionNumber, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // Six arguments, including the servlet request and response.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, new Object[] { apiVersion, authUser,
                datasourceLuid, revisionNumber, request, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches downloadDatasourceRevision_aroundBody58.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure59(
                new Object[] { this, apiVersion, authUser, datasourceLuid, revisionNumber, request, response,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$29.
        Annotation annotation = ajc$anno$29;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("downloadDatasourceRevision", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, String.class, HttpServletRequest.class,
                    HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$29 = annotation;
        }
        // Void; the file is served through the headers.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/content; includeExtract defaults
    // to true, and there is no throttling step.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/content", method = RequestMethod.GET)
    @Instrumented("api.rest.downloadWorkbook")
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = { "FileServer" },
            supports = { "DownloadPublishedContent" })
    public void downloadWorkbook(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid, @RequestParam(value = "includeExtract", required = false, defaultValue = "true") boolean includeExtract, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // Boxes the boolean for the array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, new Object[] { apiVersion, authUser, workbookLuid,
                Conversions.booleanObject(includeExtract), request, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches downloadWorkbook_aroundBody60.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure61(
                new Object[] { this, apiVersion, authUser, workbookLuid, Conversions.booleanObject(includeExtract),
                        request, response, joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$30.
        Annotation annotation = ajc$anno$30;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("downloadWorkbook", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, boolean.class, HttpServletRequest.class,
                    HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$30 = annotation;
        }
        // Void; the file is served through the headers.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET
    // /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/revisions/{revisionNumber}/content,
    // from V2_3.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/revisions/{revisionNumber}/content", method = RequestMethod.GET)
    @Instrumented("api.rest.downloadWorkbookRevision")
    @ApiRegistry(
            teamAlias = "publishing",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
            dependencies = { "FileServer" },
            supports = { "ContentRevisioning" })
    public void downloadWorkbookRevision(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid, @PathVariable String revisionNumber, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        // Six arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, new Object[] { apiVersion, authUser, workbookLuid,
                revisionNumber, request, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches downloadWorkbookRevision_aroundBody62.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure63(
                new Object[] { this, apiVersion, authUser, workbookLuid, revisionNumber, request, response,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$31.
        Annotation annotation = ajc$anno$31;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("downloadWorkbookRevision", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, String.class, HttpServletRequest.class,
                    HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$31 = annotation;
        }
        // Void; the file is served through the headers.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/revisions, from V2_3, with
    // paging parameters.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_3)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/revisions", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookRevisions")
    @ApiRegistry( 
        teamAlias = "publishing",                           
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.VERY_SLOW,
        supports = { "ContentRevisioning" })
    public IRestApiResponse getWorkbookRevisions(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
            @PathVariable String workbookLuid, @RestApiPagingParams PagingParams pagingParams) throws Exception {
        // Four arguments, with paging last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, new Object[] { apiVersion, authUser, workbookLuid,
                pagingParams });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getWorkbookRevisions_aroundBody64.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure65(
                new Object[] { this, apiVersion, authUser, workbookLuid, pagingParams,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$32.
        Annotation annotation = ajc$anno$32;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("getWorkbookRevisions", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, PagingParams.class)
                    .getAnnotation(Instrumented.class);
            // Stored for later calls.
            ajc$anno$32 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // POST /{apiVersion}/auth/signin. No authenticated user parameter: the request body carries
    // the credentials, and the servlet request supplies the caller's IP and the server URL.
    @ApiRegistry(
        teamAlias = "coresvcsauth")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/auth/signin", method = RequestMethod.POST)
    @Instrumented("api.rest.signIn")
    public IRestApiResponse signIn(
        @RestApiVersionParam RestApiVersion apiVersion, @RequestBody TsRequest signInRequest,
        HttpServletRequest request, HttpServletResponse response)
        throws Exception
    {
        // Four arguments: version, sign-in request, servlet request, servlet response.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_59, this, this, new Object[] { apiVersion, signInRequest, request,
                response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches signIn_aroundBody120.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure121(
                new Object[] { this, apiVersion, signInRequest, request, response,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$60, one above descriptor tjp_59.
        Annotation annotation = ajc$anno$60;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("signIn", RestApiVersion.class, TsRequest.class,
                    HttpServletRequest.class, HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$60 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // POST /{apiVersion}/auth/signout, not scoped to a site, answering 204.
    @ApiRegistry(
        teamAlias = "vizportal-ops",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW,
        dependencies = {"SessionService"},
        supports = {"SignOut"})
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "/auth/signout", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.signOut")
    public void signOut(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        // Four arguments, with the user second.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_60, this, this, new Object[] { apiVersion, authenticatedUser,
                request, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches signOut_aroundBody122.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure123(
                new Object[] { this, apiVersion, authenticatedUser, request, response,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$61.
        Annotation annotation = ajc$anno$61;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("signOut", RestApiVersion.class,
                    IAuthenticatedUser.class, HttpServletRequest.class, HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$61 = annotation;
        }
        // Void; the result is dropped.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // POST /{apiVersion}/auth/switchSite, not scoped to a site. The whole request goes to the
    // authentication service with session parameters built from this call.
    @ApiRegistry(
        teamAlias = "serversitemgmt",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        dependencies = {"SessionService"},
        supports = {"SignOut", "SignIn"})
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_6)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/auth/switchSite", method = RequestMethod.POST)
    @WithRestApiAuthenticatedUser(siteScoped = false)
    @Instrumented("api.rest.switchSite")
    public IRestApiResponse switchSite(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @RequestBody TsRequest switchSiteRequest,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        // Five arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_61, this, this, new Object[] { apiVersion, authenticatedUser,
                switchSiteRequest, request, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches switchSite_aroundBody124.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure125(
                new Object[] { this, apiVersion, authenticatedUser, switchSiteRequest, request, response,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$62.
        Annotation annotation = ajc$anno$62;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("switchSite", RestApiVersion.class,
                    IAuthenticatedUser.class, TsRequest.class, HttpServletRequest.class, HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$62 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // PUT /{apiVersion}/sites/{siteLuid}/projects/{projectLuid}; publishSamples is a String query
    // parameter that defaults to "false".
    @ApiRegistry(
        teamAlias = "contentspaces",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = {"Project Management"})
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/projects/{projectLuid}", method = RequestMethod.PUT)
    @Instrumented("api.rest.updateProject")
    public IRestApiResponse updateProject(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @PathVariable String projectLuid,
        @RequestParam(value = "publishSamples", required = false, defaultValue = "false")
            String publishSamplesString,
        @RequestBody TsRequest updateProjectRequest,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        // Seven arguments, including the servlet request and response.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_62, this, this, new Object[] { apiVersion, authenticatedUser,
                projectLuid, publishSamplesString, updateProjectRequest, request, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches updateProject_aroundBody126.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure127(
                new Object[] { this, apiVersion, authenticatedUser, projectLuid, publishSamplesString,
                        updateProjectRequest, request, response, joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$63.
        Annotation annotation = ajc$anno$63;
        if (annotation == null) {
            // Two String parameters follow the user (project luid, then the publishSamples text).
            annotation = RestApiController.class.getDeclaredMethod("updateProject", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, String.class, TsRequest.class, HttpServletRequest.class,
                    HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$63 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/views; includeUsageStatistics is
    // text defaulting to "false".
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/views", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookViews")
    public IRestApiResponse getWorkbookViews(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @PathVariable String workbookLuid,
        @RequestParam(value = "includeUsageStatistics", required = false, defaultValue = "false")
            String includeUsageStatisticsString)
        throws Exception
    {
        // Four arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_63, this, this, new Object[] { apiVersion, authenticatedUser,
                workbookLuid, includeUsageStatisticsString });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getWorkbookViews_aroundBody128.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure129(
                new Object[] { this, apiVersion, authenticatedUser, workbookLuid, includeUsageStatisticsString,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$64.
        Annotation annotation = ajc$anno$64;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("getWorkbookViews", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, String.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$64 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET .../workbooks/{workbookLuid}/views/{viewLuid}/previewImage. Void, so the image bytes
    // written by the body are the whole response.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/sites/{siteLuid}/workbooks/{workbookLuid}/views/{viewLuid}/previewImage",
        method = RequestMethod.GET)
    @Instrumented("api.rest.getViewPreviewImage")
    public void getViewPreviewImage(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @PathVariable String workbookLuid,
        @PathVariable String viewLuid,
        HttpServletResponse response)
        throws Exception
    {
        // Five arguments, with the servlet response last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_64, this, this, new Object[] { apiVersion, authenticatedUser,
                workbookLuid, viewLuid, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getViewPreviewImage_aroundBody130.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure131(
                new Object[] { this, apiVersion, authenticatedUser, workbookLuid, viewLuid, response,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$65.
        Annotation annotation = ajc$anno$65;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("getViewPreviewImage", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, String.class, HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$65 = annotation;
        }
        // Void; the body has already written the bytes.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/views/{viewLuid}/data, from V2_8, marked
    // @ConcurrencyThrottled. The closure leads to the throttling step in getViewData_aroundBody134
    // before the export in getViewData_aroundBody132, and the aspect receives the key
    // api.rest.getData.
    @ApiRegistry(
        teamAlias = "devplat.automation")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(
        value = "/sites/{siteLuid}/views/{viewLuid}/data",
        method = RequestMethod.GET)
    @Instrumented("api.rest.getData")
    @ConcurrencyThrottled
    public void getViewData(
        @RestApiVersionParam RestApiVersion apiVersion,
        @LanguageCodeParam LanguageCode language,
        IAuthenticatedUser authenticatedUser,
        @RestApiDataExportParams RestApiDataExportProperties properties,
        @PathVariable String viewLuid,
        @PathVariable String siteLuid,
        HttpServletResponse response)
        throws Exception
    {
        // Seven arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_65, this, this, new Object[] { apiVersion, language,
                authenticatedUser, properties, viewLuid, siteLuid, response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getViewData_aroundBody134, the throttling step.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure135(
                new Object[] { this, apiVersion, language, authenticatedUser, properties, viewLuid, siteLuid, response,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$67; ajc$anno$66 holds this method's throttling annotation.
        Annotation annotation = ajc$anno$67;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("getViewData", RestApiVersion.class,
                    LanguageCode.class, IAuthenticatedUser.class, RestApiDataExportProperties.class, String.class,
                    String.class, HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$67 = annotation;
        }
        // Void; the export is streamed by the body.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/views, from V2_2, with paging, filter, sort and field
    // selection for the View resource type.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_2)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/views", method = RequestMethod.GET)
    @Instrumented("api.rest.getViews")
    public IRestApiResponse getViews(
        @RestApiVersionParam RestApiVersion apiVersion,
        IAuthenticatedUser authenticatedUser,
        @RestApiPagingParams PagingParams pagingParams,
        @RequestParam(value = "includeUsageStatistics", required = false, defaultValue = "false")
            String includeUsageStatisticsString,
        @RestApiFilterQueryParam(type = RestApiResourceType.View) RestApiFilterQuery filterQuery,
        @RestApiSortFieldsParam(type = RestApiResourceType.View) List<SortOrderClause> sortClauses,
        @RestApiFieldsParam(type = RestApiResourceType.View) RestApiFieldsList fieldsList)
        throws Exception
    {
        // Seven arguments, with the usage text fourth.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_66, this, this, new Object[] { apiVersion, authenticatedUser,
                pagingParams, includeUsageStatisticsString, filterQuery, sortClauses, fieldsList });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getViews_aroundBody136.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure137(
                new Object[] { this, apiVersion, authenticatedUser, pagingParams, includeUsageStatisticsString,
                        filterQuery, sortClauses, fieldsList, joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$68.
        Annotation annotation = ajc$anno$68;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("getViews", RestApiVersion.class,
                    IAuthenticatedUser.class, PagingParams.class, String.class, RestApiFilterQuery.class, List.class,
                    RestApiFieldsList.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$68 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }


    // GET /{apiVersion}/sites/{siteLuid}/views/{viewLuid}, from V3_1. includeUsageStatistics is a
    // Boolean defaulting to false, and the aspect receives the key app.rest.getView.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_1)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/views/{viewLuid}", method = RequestMethod.GET)
    @Instrumented("app.rest.getView")
    public IRestApiResponse getView(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                    @PathVariable String viewLuid,
                                    @RequestParam(value = "includeUsageStatistics", required = false, defaultValue = "false") Boolean includeUsageStatistics,
                                    @RestApiFieldsParam(type = RestApiResourceType.View) RestApiFieldsList fieldsList) throws Exception {
        // Five arguments in declaration order.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_67, this, this, new Object[] { apiVersion, authUser, viewLuid,
                includeUsageStatistics, fieldsList });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getView_aroundBody138.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure139(
                new Object[] { this, apiVersion, authUser, viewLuid, includeUsageStatistics, fieldsList,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$69.
        Annotation annotation = ajc$anno$69;
        if (annotation == null) {
            // Boolean.class, not String.class, for the usage flag, unlike getViews.
            annotation = RestApiController.class.getDeclaredMethod("getView", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, Boolean.class, RestApiFieldsList.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$69 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/previewImage; void, with the
    // bytes written by the body.
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_0)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/previewImage", method = RequestMethod.GET)
    @Instrumented("api.rest.getWorkbookPreviewImage")
    public void getWorkbookPreviewImage(@RestApiVersionParam RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                        @PathVariable String workbookLuid, HttpServletResponse response) throws Exception {
        // Four arguments, with the servlet response last.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_68, this, this, new Object[] { apiVersion, authUser, workbookLuid,
                response });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getWorkbookPreviewImage_aroundBody140.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure141(
                new Object[] { this, apiVersion, authUser, workbookLuid, response,
                        joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$70.
        Annotation annotation = ajc$anno$70;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("getWorkbookPreviewImage", RestApiVersion.class,
                    IAuthenticatedUser.class, String.class, HttpServletResponse.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$70 = annotation;
        }
        // Void; the bytes are already written.
        aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }

    // GET /{apiVersion}/serverInfo. With required = false on the user and siteScoped = false, it
    // can answer a caller who is not signed in, passing the possibly null user to the service.
    @ApiRegistry(
        teamAlias = "vizportal-ops",
        criticalityProfile = ApiRegistry.CriticalityProfile.LOW_IMPACT,
        latencyProfile = ApiRegistry.LatencyProfile.SLOW,
        supports = "ServerStatus"
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V2_4)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/serverInfo", method = RequestMethod.GET)
    @WithRestApiAuthenticatedUser(required = false, siteScoped = false)
    @Instrumented("api.rest.getServerInfo")
    
    public IRestApiResponse getServerInfo(@RestApiVersionParam RestApiVersion apiVersion,
                                          IAuthenticatedUser authenticatedUser) {
        // Wrapped because the method declares no checked exceptions.
        try {
            // Two arguments in an array.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_69, this, this, new Object[] { apiVersion,
                    authenticatedUser });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches getServerInfo_aroundBody142.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure143(
                    new Object[] { this, apiVersion, authenticatedUser, joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$71.
            Annotation annotation = ajc$anno$71;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("getServerInfo", RestApiVersion.class,
                        IAuthenticatedUser.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$71 = annotation;
            }
            // Returns the aspect's result.
            return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

  // POST /{apiVersion}/sites/{siteLuid}/datasources/{datasourceLuid}/deleteExtract, from V3_6,
  // answering 204.
  @ApiRegistry(
    teamAlias = "extractmanagement",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
    dependencies = {"postgres"},
    supports = "Extract Management"
  )
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @RequestMapping(value = "/sites/{siteLuid}/datasources/{datasourceLuid}/deleteExtract", method = RequestMethod.POST)
  @Instrumented("api.rest.deleteExtractForDatasource")
  
  public void deleteExtractForDatasource(@RestApiVersionParam RestApiVersion apiRequestParams,
                                         IAuthenticatedUser authenticatedUser,
                                         @PathVariable String datasourceLuid) {
        // Wrapped because there is no throws clause.
        try {
            // Three arguments; the version parameter here is named apiRequestParams.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_71, this, this, new Object[] { apiRequestParams,
                    authenticatedUser, datasourceLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches deleteExtractForDatasource_aroundBody146.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure147(
                    new Object[] { this, apiRequestParams, authenticatedUser, datasourceLuid,
                            joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$73.
            Annotation annotation = ajc$anno$73;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("deleteExtractForDatasource",
                        RestApiVersion.class, IAuthenticatedUser.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$73 = annotation;
            }
            // Void; the result is dropped.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

  // POST /{apiVersion}/sites/{siteLuid}/workbooks/{workbookLuid}/deleteExtract, from V3_6; the
  // request body's datasources element selects which extracts to remove.
  @ApiRegistry(
    teamAlias = "extractmanagement",
    criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
    latencyProfile = ApiRegistry.LatencyProfile.UNBOUNDED,
    dependencies = {"postgres"},
    supports = "Extract Management"
  )
  @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_6)
  @ResponseStatus(HttpStatus.OK)
  @RequestMapping(value = "/sites/{siteLuid}/workbooks/{workbookLuid}/deleteExtract", method = RequestMethod.POST)
  @Instrumented("api.rest.deleteExtractsForWorkbook")
  
  public void deleteExtractsForWorkbook(@RestApiVersionParam RestApiVersion apiRequestParams,
                                        IAuthenticatedUser authenticatedUser,
                                        @PathVariable String workbookLuid,
                                        @RequestBody TsRequest tsRequest) {
        // Wrapped because there is no throws clause.
        try {
            // Four arguments, with the request body last.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_72, this, this, new Object[] { apiRequestParams,
                    authenticatedUser, workbookLuid, tsRequest });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches deleteExtractsForWorkbook_aroundBody148.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure149(
                    new Object[] { this, apiRequestParams, authenticatedUser, workbookLuid, tsRequest,
                            joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$74.
            Annotation annotation = ajc$anno$74;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("deleteExtractsForWorkbook",
                        RestApiVersion.class, IAuthenticatedUser.class, String.class, TsRequest.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$74 = annotation;
            }
            // Void; the result is dropped.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // DELETE /{apiVersion}/sites/{siteLuid}/tasks/dataAcceleration/{taskLuid}, from V3_8, served
    // by the data acceleration service.
    @ApiRegistry(teamAlias = "data_acceleration")
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_8)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/tasks/dataAcceleration/{taskLuid}", method = RequestMethod.DELETE)
    @Instrumented("api.rest.deleteDataAccelerationTask")
    
    public void deleteDataAccelerationTask(@RestApiVersionParam RestApiVersion apiRequestParams,
                                           IAuthenticatedUser authenticatedUser,
                                           @PathVariable String taskLuid) {
        // Wrapped because there is no throws clause.
        try {
            // Three arguments: version, user, task luid.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_73, this, this, new Object[] { apiRequestParams,
                    authenticatedUser, taskLuid });
            InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
            // Matches deleteDataAccelerationTask_aroundBody150.
            ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure151(
                    new Object[] { this, apiRequestParams, authenticatedUser, taskLuid,
                            joinPoint }).linkClosureAndJoinPoint(69648);
            // Cached in ajc$anno$75.
            Annotation annotation = ajc$anno$75;
            if (annotation == null) {
                annotation = RestApiController.class.getDeclaredMethod("deleteDataAccelerationTask",
                        RestApiVersion.class, IAuthenticatedUser.class, String.class)
                        .getAnnotation(Instrumented.class);
                ajc$anno$75 = annotation;
            }
            // Void; the result is dropped.
            aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    // GET /{apiVersion}/sites/{siteLuid}/personalSpace, from V3_13; only the version and user
    // reach the service.
    @ApiRegistry(
        teamAlias = "contentspaces",
        criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST,
        supports = "PersonalSpace"
    )
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_13)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/sites/{siteLuid}/personalSpace", method = RequestMethod.GET)
    @Instrumented("api.rest.getPersonalSpace")
    
    public IRestApiResponse getPersonalSpace(@RestApiVersionParam RestApiVersion apiRequestParams,
                                 IAuthenticatedUser authenticatedUser) throws Exception {
        // Two arguments in an array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_75, this, this, new Object[] { apiRequestParams,
                authenticatedUser });
        InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
        // Matches getPersonalSpace_aroundBody154.
        ProceedingJoinPoint proceedingJoinPoint = new RestApiController$AjcClosure155(
                new Object[] { this, apiRequestParams, authenticatedUser, joinPoint }).linkClosureAndJoinPoint(69648);
        // Cached in ajc$anno$77.
        Annotation annotation = ajc$anno$77;
        if (annotation == null) {
            annotation = RestApiController.class.getDeclaredMethod("getPersonalSpace", RestApiVersion.class,
                    IAuthenticatedUser.class)
                    .getAnnotation(Instrumented.class);
            ajc$anno$77 = annotation;
        }
        // Returns the aspect's result.
        return (IRestApiResponse) aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
    }
}

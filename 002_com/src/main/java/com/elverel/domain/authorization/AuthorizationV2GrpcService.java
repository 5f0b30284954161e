/*
 * Serves the authorization gRPC API by turning protobuf requests into calls on the authorization,
 * content-permission, site, user and group services. Each public handler checks its feature switch
 * and luids, resolves an acting user, runs the domain work through the cross-site or single-site
 * query handler, and then either sends one response and completes or sends an error. Bulk
 * permission-data reads group resources by type and may fan out over a per-request thread pool.
 * Shared helpers convert proto enums to domain values, resolve the actor from the request context,
 * and map domain exceptions to status exceptions that the status factory turns into protobuf
 * errors.
 */
package com.elverel.domain.authorization;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.protobuf.Message;
import com.vallalor.authorization.v2.AreResourcesPrivateRequest;
import com.vallalor.authorization.v2.AreResourcesPrivateResponse;
import com.vallalor.authorization.v2.AssignPermissionsToResourcesRequest;
import com.vallalor.authorization.v2.AssignPermissionsToResourcesResponse;
import com.vallalor.authorization.v2.AuthorizationServiceGrpc;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.authorization.v2.DeletePermissionsForResourcesRequest;
import com.vallalor.authorization.v2.DeletePermissionsForResourcesResponse;
import com.vallalor.authorization.v2.EffectivePermissions;
import com.vallalor.authorization.v2.GetUserCapabilitiesForContentsRequest;
import com.vallalor.authorization.v2.GetUserCapabilitiesForContentsResponse;
import com.vallalor.authorization.v2.GranteeExplicitPermission;
import com.vallalor.authorization.v2.GranteeType;
import com.vallalor.authorization.v2.NotifyOwnerChangedForResourcesRequest;
import com.vallalor.authorization.v2.NotifyOwnerChangedForResourcesResponse;
import com.vallalor.authorization.v2.Permission;
import com.vallalor.authorization.v2.PermissionDataForResourceRequest;
import com.vallalor.authorization.v2.PermissionDataForResourceResponse;
import com.vallalor.authorization.v2.PermissionDataForResourcesRequest;
import com.vallalor.authorization.v2.PermissionDataForResourcesResponse;
import com.vallalor.authorization.v2.PermissionDataForUserRequest;
import com.vallalor.authorization.v2.PermissionDataForUserResponse;
import com.vallalor.authorization.v2.PermissionValue;
import com.vallalor.authorization.v2.ResourcePermissionData;
import com.vallalor.authorization.v2.UserHasCapabilitiesRequest;
import com.vallalor.authorization.v2.UserHasCapabilitiesResponse;
import com.vallalor.authorization.v2.UserHasCapabilityForResourceRequest;
import com.vallalor.authorization.v2.UserHasCapabilityForResourceResponse;
import com.vallalor.common.resource.v1.TableauResourceIdentifier;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.v1.IActor;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationNotImplementedException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.microservices.status.service.StatusException;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.exceptions.InvalidCapabilityException;
import com.elverel.domain.content.permissions.IContentPermissionService;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.LUIDValidator;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose collaborators all arrive through the constructor. No field is reassigned
 * after construction, so every handler's state lives in its own locals and its request.
 */
@Component
public class AuthorizationV2GrpcService extends AuthorizationServiceGrpc.AuthorizationServiceImplBase
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizationV2GrpcService.class);

    /**
     * Config keys for the per-handler switches that isApiEnabled reads at the start of a call.
     * When one of them is false, the matching handler fails with a not-implemented status before
     * it reads anything from the request.
     */
    public static final String DATA_FOR_RESOURCE_ENABLED = "vizportal.authorization_service.get_permission_data_for_resource.enabled";
    public static final String DATA_FOR_RESOURCES_ENABLED = "vizportal.authorization_service.get_permission_data_for_resources.enabled";
    public static final String DATA_FOR_USER_ENABLED = "vizportal.authorization_service.get_permission_data_for_user.enabled";
    /**
     * When this boolean is true, getPermissionDataForResources fetches each resource type on its
     * own pool thread, and NUM_THREADS sets the pool size. Both keys are read on every call
     * instead of being stored in a field.
     */
    public static final String GET_DATA_CONCURRENTLY = "vizportal.authorization_service.get_permission_data_for_resources.concurrency.enabled";
    public static final String NUM_THREADS = "vizportal.authorization_service.get_permission_data_for_resources.num_threads";

    /**
     * Turns the Throwable chosen by each catch block into the protobuf error given to onError,
     * labelled with the operation name that the handler passes in.
     */
    private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("authorization");
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IContentPermissionService m_contentPermissionService;
    private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    /**
     * Page size for assignPermissionsToResources: the luids go to the authorization service in
     * sublists of at most this many. It is read once, in the constructor.
     */
    private final int m_batchSize;
    /**
     * Upper limit on the number of resources in one getPermissionDataForResources request. Any
     * request above it is rejected as an invalid argument. It is read once, in the constructor.
     */
    private final int m_bulkAPIResourceSize;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final SiteContextDecorator m_siteContextDecorator;
    private final IAppConfig m_appConfig;

    /**
     * Stores the collaborators and reads the two size settings once. Every other config key is
     * read through m_appConfig at call time, so later changes to those keys affect later calls,
     * but changes to the two sizes do not.
     */
    @Autowired
    public AuthorizationV2GrpcService(IAuthorizationService authorizationService,
                                      IAppConfig appConfig,
                                      ISiteService siteService,
                                      IContentPermissionService contentPermissionService,
                                      IGroupService groupService,
                                      IUserService userService,
                                      ICrossSiteQueryHandler crossSiteQueryHandler,
                                      ISingleSiteQueryHandler singleSiteQueryHandler,
                                      SiteContextDecorator siteContextDecorator)
    {
        m_authorizationService = authorizationService;
        m_appConfig = appConfig;
        m_siteService = siteService;
        m_contentPermissionService = contentPermissionService;
        m_groupService = groupService;
        m_userService = userService;
        m_batchSize = appConfig.getInt("vizportal.assign_permissions_to_contents.page_size");
        m_bulkAPIResourceSize = appConfig.getInt("vizportal.permission_sets.bulk_api_resource_size");
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_siteContextDecorator = siteContextDecorator;
    }

    /**
     * Returns the direct and derived permission-set and role ids for one resource. Validation and
     * the lookup happen in the private overload of the same name. Any failure is logged, mapped
     * and sent with onError.
     */
    @Override
    @Instrumented("service.authorization.grpc.getPermissionDataForResource")
    public void getPermissionDataForResource(PermissionDataForResourceRequest request, StreamObserver<PermissionDataForResourceResponse> responseObserver)
    {
        // Declared before the try so the catch can report what was already read. If the failure
        // comes before they are set, both stay null, and a not-found error then carries a null id.
        String siteLuid = null;
        String resourceLuid = null;
        try
        {
            isApiEnabled(DATA_FOR_RESOURCE_ENABLED);

            TableauResourceIdentifier resource = request.getResource();
            siteLuid = resource.getSiteLuid();
            // valueOf needs the exact name of an enum constant. Any other type string throws
            // IllegalArgumentException, which the catch maps to an invalid-argument status with a
            // client error source.
            PermissionNotificationEnabledResourceType resourceType = PermissionNotificationEnabledResourceType.valueOf(resource.getResourceType());
            resourceLuid = resource.getResourceLuid();
            // Role ids are requested only when the client asks for them and the feature flag is
            // also set. If either is off, false is passed down to the content-permission service.
            boolean includeRoleData = request.getIncludeRoleData() && FeatureFlags.isFeatureFlagSet(m_appConfig,
                    "ContentOwnerChangeNotifications");

            PermissionDataForResourceResponse permissionDataForResourceResponse = getPermissionDataForResource(siteLuid, resourceLuid, resourceType, includeRoleData);

            responseObserver.onNext(permissionDataForResourceResponse);
            responseObserver.onCompleted();
        }
        catch (Exception exception)
        {
            LOGGER.error("getPermissionDataForResource error: ", exception);
            Throwable t = mapExceptionToGrpcException(exception, siteLuid, resourceLuid);
            responseObserver.onError(m_statusServerFactory.getProtoException("getPermissionDataForResource", t));
        }
    }

    /**
     * Bulk version for many resources on one site. It checks the size limit, returns early when
     * the list is empty, requires a single site, groups the resources by type, and gathers
     * per-type results either concurrently or in sequence. Order in the response follows that
     * grouping, not the request order.
     */
    @Override
    @Instrumented("service.authorization.grpc.getPermissionDataForResources")
    public void getPermissionDataForResources(PermissionDataForResourcesRequest request, StreamObserver<PermissionDataForResourcesResponse> responseObserver)
    {
        String siteLuid = null;
        try
        {
            isApiEnabled(DATA_FOR_RESOURCES_ENABLED);

            List<TableauResourceIdentifier> resourcesList = request.getResourcesList();

            // Checked before the empty case, so with a limit of 50 a request of 51 fails even
            // though each resource might be valid.
            if (resourcesList.size() > m_bulkAPIResourceSize)
            {
                throw new IllegalArgumentException("resources size cannot be greater than " + m_bulkAPIResourceSize);
            }

            // An empty list gets an empty response with no site validation or lookups, and
            // siteLuid stays null.
            if (resourcesList.size() < 1)
            {
                PermissionDataForResourcesResponse response = PermissionDataForResourcesResponse.newBuilder().build();
                responseObserver.onNext(response);
                responseObserver.onCompleted();
                return;
            }

            // verify all resources are from the same site
            validateAllSame(resourcesList, TableauResourceIdentifier::getSiteLuid, "Requested resources must all be from the same site");
            // After validateAllSame, every entry has this site luid, so the first one stands for
            // the whole request and is also kept for error mapping.
            siteLuid = resourcesList.get(0).getSiteLuid();
            boolean includeRoleData = request.getIncludeRoleData() && FeatureFlags.isFeatureFlagSet(m_appConfig,
                    "ContentOwnerChangeNotifications");

            List<ResourcePermissionData> allResourcePermissionDataList = new ArrayList<>();

            // Groups the resources by their raw type string. For example, three workbooks and two
            // views give two entries, holding lists of three and two, and each entry becomes one
            // per-type fetch below.
            Map<String, List<TableauResourceIdentifier>> resourceTypeToResources =
                    resourcesList.stream().collect(Collectors.groupingBy(TableauResourceIdentifier::getResourceType));

            // Record the number of requested resources per type for monitoring.
            StringBuilder logData = new StringBuilder();
            // Builds a summary such as "WORKBOOK: 3 VIEW: 2 ". The order of the pairs follows the
            // map's iteration order, which groupingBy does not fix.
            for (String key : resourceTypeToResources.keySet())
            {
                logData.append(key).append(": ").append(resourceTypeToResources.get(key).size()).append(" ");
            }
            Monitoring.setAttribute("resourcesListSize", resourcesList.size());
            Monitoring.setAttribute("resourcesListSplit", logData.toString());

            // Fetch the data per resource type, either concurrently or sequentially depending on config.
            if (m_appConfig.getBool(GET_DATA_CONCURRENTLY))
            {
                allResourcePermissionDataList = getAllResourcePermissionDataConcurrently(siteLuid, includeRoleData, resourceTypeToResources);
            }
            else
            {
                allResourcePermissionDataList = getAllResourcePermissionData(siteLuid, includeRoleData, resourceTypeToResources);
            }

            PermissionDataForResourcesResponse response = PermissionDataForResourcesResponse.newBuilder()
                                                                                            .addAllResourcePermissionData(allResourcePermissionDataList)
                                                                                            .build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception exception)
        {
            LOGGER.error("getPermissionDataForResources error: ", exception);
            Throwable t = mapExceptionToGrpcException(exception, siteLuid, null);
            responseObserver.onError(m_statusServerFactory.getProtoException("getPermissionDataForResources", t));
        }
    }

    // Same as getAllResourcePermissionData, but each resource type is handled by a task on a thread pool.
    private List<ResourcePermissionData> getAllResourcePermissionDataConcurrently(final String siteLuid,
                                                                                  final boolean includeRoleData,
                                                                                  final Map<String, List<TableauResourceIdentifier>> resourceTypeToResources) throws Exception
    {
        // Creates a new fixed pool for each request, sized from config and wrapped in
        // SiteIsolationExecutor with the site context decorator. The finally block shuts it down
        // whether the tasks succeed or fail, so each call starts its own threads and releases
        // them.
        final ExecutorService executor
                = new SiteIsolationExecutor(m_siteContextDecorator, Executors.newFixedThreadPool(m_appConfig.getInt(NUM_THREADS), new ThreadFactoryBuilder().setNameFormat("get-permissions-data-proc-%d").build()));
        // Its initial capacity counts resource types, not resources. The list still grows as each
        // type adds its entries.
        final List<ResourcePermissionData> allResourcePermissionDataList =
                new ArrayList<>(resourceTypeToResources.size());
        try
        {
            final List<Callable<List<ResourcePermissionData>>> tasks = new ArrayList<>();

            // Generate tasks for all resources
            for (Map.Entry<String, List<TableauResourceIdentifier>> entry: resourceTypeToResources.entrySet())
            {
                // The type conversion runs on the calling thread while the tasks are built. An
                // unknown type string therefore fails before any task is submitted.
                PermissionNotificationEnabledResourceType resourceType =
                        PermissionNotificationEnabledResourceType.valueOf(entry.getKey());
                List<TableauResourceIdentifier> singleTypeResourcesList = entry.getValue();

                // Each task captures only its own type and its own sublist, plus the shared
                // read-only siteLuid and flag. Tasks never write to shared state, and the results
                // are merged afterwards on the caller's thread.
                tasks.add(() ->
                        getResourcePermissionData(siteLuid, resourceType, singleTypeResourcesList, includeRoleData));
            }

            // Invoke all tasks
            List<Future<List<ResourcePermissionData>>> futures = executor.invokeAll(tasks);

            // Collect the results
            for (Future<List<ResourcePermissionData>> f: futures)
            {
                // invokeAll has already waited for every task. get rethrows a task's failure
                // wrapped in ExecutionException. The first failed future in list order ends the
                // collection, and mapExceptionToGrpcException later picks the status from that
                // wrapper's cause.
                List<ResourcePermissionData> permissionDataForResources = f.get();
                allResourcePermissionDataList.addAll(permissionDataForResources);
            }
        }
        catch (Exception e)
        {
            // Logs the error and records it in monitoring under a fixed error type, then rethrows
            // the same exception so the handler's catch can map it.
            LOGGER.error("getAllResourcePermissionDataConcurrently failed with Exception.", e);
            Monitoring.recordException(e, Map.of("errorType", "getAllResourcePermissionDataConcurrently"));
            throw e;
        }
        finally
        {
            executor.shutdown();
        }
        return allResourcePermissionDataList;
    }

    /**
     * Sequential counterpart of the concurrent version, with the same per-type calls on the
     * request thread. A failure for one type stops the loop, and results already gathered for
     * earlier types are discarded with the exception.
     */
    private List<ResourcePermissionData> getAllResourcePermissionData(final String siteLuid,
                                                                      final boolean includeRoleData,
                                                                      final Map<String, List<TableauResourceIdentifier>> resourceTypeToResources) throws Exception
    {
        final List<ResourcePermissionData> allResourcePermissionDataList =
                new ArrayList<>(resourceTypeToResources.size());

        for (Map.Entry<String, List<TableauResourceIdentifier>> entry: resourceTypeToResources.entrySet())
        {
            PermissionNotificationEnabledResourceType resourceType =
                    PermissionNotificationEnabledResourceType.valueOf(entry.getKey());
            List<TableauResourceIdentifier> singleTypeResourcesList = entry.getValue();

            List<ResourcePermissionData> permissionDataForResources =
                    getResourcePermissionData(siteLuid, resourceType, singleTypeResourcesList, includeRoleData);
            allResourcePermissionDataList.addAll(permissionDataForResources);
        }
        return allResourcePermissionDataList;
    }

    /**
     * Chooses, for one resource type, between a single bulk lookup and one lookup per resource.
     * Both paths return one ResourcePermissionData per resource that produced data.
     */
    private List<ResourcePermissionData> getResourcePermissionData(String siteLuid,
                                                                   PermissionNotificationEnabledResourceType resourceType, List<TableauResourceIdentifier> singleTypeResourcesList,
                                                                   boolean includeRoleData) throws Exception
    {
        // The set is rebuilt on every call. Only membership matters: listed types take the bulk
        // path.
        Set<PermissionNotificationEnabledResourceType> resourceTypes =
            Sets.newHashSet(
                PermissionNotificationEnabledResourceType.PROJECT,
                PermissionNotificationEnabledResourceType.WORKBOOK,
                PermissionNotificationEnabledResourceType.VIEW,
                PermissionNotificationEnabledResourceType.DATABASE,
                PermissionNotificationEnabledResourceType.TABLE,
                PermissionNotificationEnabledResourceType.FLOW,
                PermissionNotificationEnabledResourceType.FLOWDRAFT,
                PermissionNotificationEnabledResourceType.FLOW_DRAFT,
                PermissionNotificationEnabledResourceType.DATAROLE,
                PermissionNotificationEnabledResourceType.LENS,
                PermissionNotificationEnabledResourceType.DATASOURCE,
                PermissionNotificationEnabledResourceType.DATACONNECTION,
                PermissionNotificationEnabledResourceType.METRIC,
                PermissionNotificationEnabledResourceType.VIRTUALCONNECTION,
                PermissionNotificationEnabledResourceType.VIRTUALCONNECTIONTABLE,
                PermissionNotificationEnabledResourceType.COLLECTION
        );

        if (resourceTypes.contains(resourceType))
        {
            return getResourcePermissionDataBatched(siteLuid, resourceType, singleTypeResourcesList, includeRoleData);
        }
        else
        {
            // Any enum constant outside the set costs one site lookup, one service-user lookup and
            // one cross-site query for each resource. For example, ten such resources make ten
            // round trips instead of one.
            return getResourcePermissionDataIteratively(siteLuid, resourceType, singleTypeResourcesList, includeRoleData);
        }
    }

    private List<ResourcePermissionData> getResourcePermissionDataBatched(String siteLuid,
                                                                           PermissionNotificationEnabledResourceType resourceType, List<TableauResourceIdentifier> singleTypeResourcesList,
                                                                           boolean includeRoleData) throws Exception
    {
        // Maps each luid back to the identifier it came from so the response can echo it. When a
        // luid repeats, the merge function keeps the first identifier, while resourceLuids below
        // still lists the luid once per occurrence.
        Map<String, TableauResourceIdentifier> resourceIdToTRI = singleTypeResourcesList.stream()
            .collect(Collectors.toMap(
                TableauResourceIdentifier::getResourceLuid,
                resource -> resource,
                (resource1, resource2) -> resource1));
        List<String> resourceLuids = singleTypeResourcesList.stream()
                .map(TableauResourceIdentifier::getResourceLuid)
                .collect(Collectors.toList());

        // One single-site lookup for every luid of this type. All the luids are validated inside
        // before any lookup, so a single bad luid fails the whole type.
        Map<String, PermissionDataForResourceResponse> permissionDataForResourceResponse = getPermissionDataForResources(siteLuid, resourceLuids, resourceType, includeRoleData);

        // The output follows the entries of the returned map, not the request order. A luid with
        // no entry in that map produces no element. Each element pairs the original identifier
        // found by the map's key with its converted permission data.
        List<ResourcePermissionData> resourcePermissionDataList = permissionDataForResourceResponse.entrySet().stream()
            .map(resourceToPermissionDataEntry -> {
                PermissionDataForResourceResponse entryPermissionDataForResourceResponse = resourceToPermissionDataEntry.getValue();
                return ResourcePermissionData.newBuilder()
                    .setResource(resourceIdToTRI.get(resourceToPermissionDataEntry.getKey()))
                    .setPermissionData(entryPermissionDataForResourceResponse)
                    .build();
            })
            .collect(Collectors.toList());

        return resourcePermissionDataList;
    }

    /**
     * Looks up each resource separately through the single-resource path and echoes its identifier
     * unchanged. The output keeps request order, duplicates included, and the first failure aborts
     * the remaining resources.
     */
    private List<ResourcePermissionData> getResourcePermissionDataIteratively(String siteLuid,
                                                                              PermissionNotificationEnabledResourceType resourceType, Collection<TableauResourceIdentifier> resourcesList,
                                                                              boolean includeRoleData) throws Exception
    {
        List<ResourcePermissionData> resourcePermissionDataList = new ArrayList<>();
        for (TableauResourceIdentifier resource: resourcesList)
        {
            String resourceLuid = resource.getResourceLuid();
            PermissionDataForResourceResponse permissionDataForResourceResponse =
                    getPermissionDataForResource(siteLuid, resourceLuid, resourceType, includeRoleData);
            ResourcePermissionData permissionDataForResources = ResourcePermissionData.newBuilder()
                .setResource(resource)
                .setPermissionData(permissionDataForResourceResponse)
                .build();
            resourcePermissionDataList.add(permissionDataForResources);
        }
        return resourcePermissionDataList;
    }

    /**
     * Applies func to every resource, collects the results into a set, and throws
     * IllegalArgumentException with message if the set has more than one member. For example, site
     * luids a, a, b give a set of two and fail, while an empty collection passes.
     */
    private void validateAllSame(Collection<TableauResourceIdentifier> resources, Function<TableauResourceIdentifier, String> func, String message)
    {
        Set<String> distinctTest = resources
                .stream()
                .map(func)
                .collect(Collectors.toSet());

        if (distinctTest.size() > 1)
        {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Returns the permission-set ids that apply to a user, plus whether derived permissions may be
     * used for that user on the site. Both lookups act as the site's service process user.
     */
    @Override
    @Instrumented("service.authorization.grpc.getPermissionDataForUser")
    public void getPermissionDataForUser(PermissionDataForUserRequest request, StreamObserver<PermissionDataForUserResponse> responseObserver)
    {
        String siteLuid = null;
        String userLuid = null;
        try
        {
            isApiEnabled(DATA_FOR_USER_ENABLED);

            siteLuid = request.getSiteLuid();
            userLuid = request.getUserLuid();
            // The result is discarded. The call only checks the use case and throws a client
            // invalid-argument error for any value other than VIEW.
            protoToJava(request.getUsecase());

            LOGGER.info("Getting permission data for user with siteLuid = {}, userLuid = {}", siteLuid, userLuid);

            validateLuid("site-luid", siteLuid);
            validateLuid("user-luid", userLuid);

            // If this throws NotFoundException with the site-not-found code, the catch reports
            // siteLuid rather than userLuid as the missing resource.
            ISite site = m_siteService.getSiteByLuid(siteLuid);
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

            UUID userLuidUUID = UUID.fromString(userLuid);

            // The ids are turned into strings with String.valueOf and collected into a set, so
            // duplicate ids appear once in the response.
            Set<String> permissionSetIds = m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("TODO PRLS: Replace with gRPC handler", ()->{
                return m_authorizationService.getPermissionSetIdsForUser(serviceProcessUser, userLuidUUID)
                        .stream().map(String::valueOf).collect(Collectors.toSet());
            });

            // userLuid is assigned twice, first null and then the request value, so it cannot be
            // captured by a lambda. This copy is effectively final and can be.
            String finalUserLuid = userLuid;
            PermissionDataForUserResponse response = PermissionDataForUserResponse
                    .newBuilder()
                    .addAllPermissionSetIds(permissionSetIds == null ? new HashSet<>() : permissionSetIds)
                    .setCanUseDerivedPermissions(m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), ()->{
                        return m_authorizationService.canUseDerivedPermissions(serviceProcessUser, site, finalUserLuid);
                    }))
                    .build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception exception)
        {
            LOGGER.error("getPermissionSetIdsForUser Error: ", exception);
            Throwable t = mapExceptionToGrpcException(exception, siteLuid, userLuid);
            responseObserver.onError(m_statusServerFactory.getProtoException("getPermissionSetIdsForUser", t));
        }
    }

    /**
     * Checks one capability on one piece of content for a user given by numeric id. The service
     * process user, fetched without a site id, impersonates that user inside a single cross-site
     * query, and contentName is parsed as the content's luid.
     */
    @Override
    @Instrumented("service.authorization.grpc.userHasCapabilityForResource")
    public void userHasCapabilityForResource(UserHasCapabilityForResourceRequest request, StreamObserver<UserHasCapabilityForResourceResponse> responseObserver)
    {
        try
        {
            int userId = request.getUserId();

            String contentName = request.getContentName();

            AuthorizableType contentType = AuthorizableType.valueOf(request.getAuthorizableType());

            // An unrecognized capability throws here, before any query runs.
            Cap capability = protoToJava(request.getCapability());

            boolean value = m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("TODO PRLS: Replace with gRPC handler", ()-> {
                IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
                IAuthenticatedUser authUser = m_authorizationService.impersonateUser(serviceProcessUser, userId);
                return m_authorizationService.userHasCapabilityForContentByLuid(authUser, contentType, UUID.fromString(contentName), capability);
            });

            UserHasCapabilityForResourceResponse response = UserHasCapabilityForResourceResponse.newBuilder()
                    .setHasPermission(value)
                    .build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception ex)
        {
            // Unlike most handlers here, this one passes the raw exception to the status factory
            // without mapExceptionToGrpcException.
            LOGGER.error("userHasCapabilityForResource Error: ", ex);
            responseObserver.onError(m_statusServerFactory.getProtoException("userHasCapabilityForResource", ex));
        }
    }

    /**
     * Resolves the actor from the request context first, then runs the helper inside a single-site
     * query for the actor's site. The helper sends its own response or error, so this catch only
     * sees failures in resolving the actor or in the query handler itself.
     */
    @Override
    @Instrumented("service.authorization.grpc.userHasCapabilities")
    public void userHasCapabilities(UserHasCapabilitiesRequest request, StreamObserver<UserHasCapabilitiesResponse> responseObserver)
    {
        try
        {
            final IAuthenticatedUser actor = getAuthenticatedUserFromUserLuidAndSiteLuid(request);

            m_singleSiteQueryHandler.makeSingleSiteQuery(actor.getSiteId(), () -> {
                userHasCapabilitiesHelper(actor, request, responseObserver);
            });
        }
        catch (Exception e)
        {
            LOGGER.error("userHasCapabilities Error: ", e);
            Throwable t = mapExceptionToGrpcException(e, null, null);
            responseObserver.onError(m_statusServerFactory.getProtoException("userHasCapabilities", t));
        }
    }

    /**
     * Reports, for each requested capability, whether the target user has it. Its own catch maps
     * and sends errors, so nothing it throws reaches the caller.
     */
    @Instrumented("service.authorization.grpc.userHasCapabilitiesHelper")
    private void userHasCapabilitiesHelper(final IAuthenticatedUser actor, UserHasCapabilitiesRequest request, StreamObserver<UserHasCapabilitiesResponse> responseObserver)
    {
        try
        {
            String userLuid = request.getUserLuid();
            validateLuid("user-luid", userLuid);
            // Collecting into a set means a capability repeated in the request appears only once
            // in the response.
            Set<Cap> capabilities = request.getCapabilitiesList().stream().map(this::protoToJava).collect(Collectors.toSet());

            // The target user is looked up as seen by the actor, on the actor's site, so the
            // lookup is bounded by what that actor can resolve.
            IUser user = CheckedExceptionHandler.wrapUserVisibilityException( () -> m_userService.getUserForLuid(actor, userLuid, actor.getSiteId()));
            Set<Cap> allowedCapabilities = m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("TODO PRLS: Replace with gRPC handler", () -> m_authorizationService.filterCapsByUser(user, capabilities));

            EffectivePermissions.Builder effectivePermissionsBuilder = EffectivePermissions.newBuilder();

            // Keys are Cap.ordinal() from the Java enum, not proto numbers, so reordering Cap
            // changes the keys clients receive. For example, a request for read and write with an
            // allowed set of {read} gives ordinal(read) to true and ordinal(write) to false.
            for (Cap capability : capabilities)
            {
                effectivePermissionsBuilder.putCapabilities(capability.ordinal(), allowedCapabilities.contains(capability));
            }

            UserHasCapabilitiesResponse response = UserHasCapabilitiesResponse.newBuilder()
                                                                          .setPermissions(effectivePermissionsBuilder.build())
                                                                          .build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception ex)
        {
            LOGGER.error("userHasCapabilities Error: ", ex);
            Throwable t = mapExceptionToGrpcException(ex, null, null);
            responseObserver.onError(m_statusServerFactory.getProtoException("userHasCapabilities", t));
        }
    }

    /**
     * Writes explicit permissions for grantees onto a list of resources of one type. The actor is
     * resolved first, then the luids are validated and the grantees resolved. The permissions are
     * built and checked against the type before any write is sent, and the writes go out in
     * batches of m_batchSize.
     */
    @Override
    @Instrumented("service.authorization.grpc.assignPermissionsToResources")
    public void assignPermissionsToResources(AssignPermissionsToResourcesRequest request, StreamObserver<AssignPermissionsToResourcesResponse> responseObserver)
    {
        String siteLuid = null;
        try
        {
            // Resolved before anything else is read, so a request with no actor context fails with
            // an invalid argument before the luids are examined.
            IAuthenticatedUser authenticatedUser = getUserFromRequest(request);

            siteLuid = request.getSiteLuid();
            validateLuid("site-luid", siteLuid);

            List<String> resourceLuids = request.getResourceLuidsList();

            List<UUID> authorizableLuids = validateLuids("authorizable-luid", resourceLuids, siteLuid, responseObserver, "assignPermissionsToResources");

            // valueOf needs the exact name of an enum constant. Any other string throws
            // IllegalArgumentException, which becomes an invalid-argument status.
            AuthorizableType authorizableType = AuthorizableType.valueOf(request.getAuthorizableType());

            List<GranteeExplicitPermission> granteeExplicitPermissions = request.getPermissionsList();

            // The permissions of every grantee are merged into one set, and that set is applied to
            // every resource below. A capability the type does not support aborts the request
            // inside protoToJava, before any batch is sent.
            Set<ExplicitPermission> explicitPermissions = Sets.newHashSet();
            for (GranteeExplicitPermission granteeExplicitPermission : granteeExplicitPermissions)
            {
                Set<ExplicitPermission> granteeExplicitPermissionSet = protoToJava(granteeExplicitPermission, authorizableType, authenticatedUser);
                explicitPermissions.addAll(granteeExplicitPermissionSet);
            }

            // Example: 250 luids with a page size of 100 give ceil(2.5) = 3 batches, covering
            // indexes 0 to 99, 100 to 199 and 200 to 249. An empty luid list gives 0 batches, so
            // nothing is written, but the empty success response is still sent.
            int batchCount = (int) Math.ceil((double) authorizableLuids.size() / m_batchSize);
            for (int batch = 0; batch < batchCount; batch++)
            {
                int batchLowEndpointIndex = (batch * m_batchSize);
                int batchHighEndpointIndex = Math.min(authorizableLuids.size(), batchLowEndpointIndex + m_batchSize);
                // subList is a view of authorizableLuids, and nothing modifies that list while the
                // batch is in use.
                List<UUID> batchedLuids = authorizableLuids.subList(batchLowEndpointIndex, batchHighEndpointIndex);

                // Each batch is its own cross-site query. If batch two fails, batch one has
                // already been sent when the error reaches the catch.
                m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("PRLS TODO: Replace with gRPC handler", ()->{
                    m_authorizationService.assignPermissionsToContentsByLuid(authenticatedUser, authorizableType, batchedLuids, explicitPermissions);
                    return null;
                });
            }

            AssignPermissionsToResourcesResponse response = AssignPermissionsToResourcesResponse.newBuilder().build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception exception)
        {
            LOGGER.error("assignPermissionsToResources Error: ", exception);
            Throwable t = mapExceptionToGrpcException(exception, siteLuid, null);
            responseObserver.onError(m_statusServerFactory.getProtoException("assignPermissionsToResources", t));
        }
    }


    /**
     * Uses the same actor and luid checks as assignPermissionsToResources, but sends every luid to
     * the authorization service in one call, with no batching.
     */
    @Override
    @Instrumented("service.authorization.grpc.deletePermissionsForResources")
    public void deletePermissionsForResources(DeletePermissionsForResourcesRequest request, StreamObserver<DeletePermissionsForResourcesResponse> responseObserver)
    {
        String siteLuid = null;
        try
        {
            IAuthenticatedUser authenticatedUser = getUserFromRequest(request);

            siteLuid = request.getSiteLuid();
            validateLuid("site-luid", siteLuid);

            List<String> resourceLuids = request.getResourceLuidsList();

            List<UUID> authorizableLuids = validateLuids("authorizable-luid", resourceLuids, siteLuid, responseObserver, "deletePermissionsForResources");

            AuthorizableType authorizableType = AuthorizableType.valueOf(request.getAuthorizableType());

            m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("PRLS TODO: Replace with gRPC handler", ()->{
                m_authorizationService.deletePermissionsForContentsByLuid(authenticatedUser, authorizableType, authorizableLuids);
                return null;
            });

            DeletePermissionsForResourcesResponse response = DeletePermissionsForResourcesResponse.newBuilder().build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception exception)
        {
            LOGGER.error("deletePermissionsForResources Error: ", exception);
            Throwable t = mapExceptionToGrpcException(exception, siteLuid, null);
            responseObserver.onError(m_statusServerFactory.getProtoException("deletePermissionsForResources", t));
        }
    }

    /**
     * Acts as the site's service process user, not as the request's actor, and runs the
     * notification in a single-site query for the site named in the request. A bad luid fails
     * before the notification is sent.
     */
    @Override
    @Instrumented("service.authorization.grpc.notifyOwnerChangedForResources")
    public void notifyOwnerChangedForResources(NotifyOwnerChangedForResourcesRequest request, StreamObserver<NotifyOwnerChangedForResourcesResponse> responseObserver)
    {
        String siteLuid = null;
        try
        {
            siteLuid = request.getSiteLuid();
            validateLuid("site-luid", siteLuid);

            ISite site = m_siteService.getSiteByLuid(siteLuid);
            IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

            List<String> resourceLuids = request.getResourceLuidsList();

            List<UUID> authorizableLuids = validateLuids("authorizable-luid", resourceLuids, siteLuid, responseObserver, "notifyResourcesOwnerChanged");

            AuthorizableType authorizableType = AuthorizableType.valueOf(request.getAuthorizableType());

            m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> {
                m_authorizationService.notifyOwnerChangedForResourcesByLuid(authenticatedUser, authorizableType, authorizableLuids);
                return null;
            });

            NotifyOwnerChangedForResourcesResponse response = NotifyOwnerChangedForResourcesResponse.newBuilder().build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception exception)
        {
            LOGGER.error("notifyResourcesOwnerChanged Error: ", exception);
            Throwable t = mapExceptionToGrpcException(exception, siteLuid, null);
            responseObserver.onError(m_statusServerFactory.getProtoException("notifyResourcesOwnerChanged", t));
        }
    }

    /**
     * Returns, for each resource, which of the requested capabilities the user holds. The user
     * comes from the luids in the actor context, and the capability checks run in a single
     * cross-site query.
     */
    @Override
    @Instrumented("service.authorization.grpc.getUserCapabilitiesForContents")
    public void getUserCapabilitiesForContents(GetUserCapabilitiesForContentsRequest request, StreamObserver<GetUserCapabilitiesForContentsResponse> responseObserver)
    {
        try
        {
            IAuthenticatedUser authenticatedUser = getAuthenticatedUserFromUserLuidAndSiteLuid(request);
            AuthorizableType authorizableType = AuthorizableType.valueOf(request.getAuthorizableType());
            // These luids are parsed directly, without validateLuid. A malformed one throws
            // IllegalArgumentException, which reaches the status factory unmapped because this
            // catch does not call mapExceptionToGrpcException.
            List<UUID> resourceLuids = request.getResourceLuidsList()
                                              .stream()
                                              .map(UUID::fromString)
                                              .collect(Collectors.toList());

            List<Cap> capabilities = request.getCapabilitiesList()
                                            .stream()
                                            .map(this::protoToJava)
                                            .collect(Collectors.toList());

            Map<UUID, Map<Cap, IPermission.EffectivePermissionReason>> resourceLuidToEffectivePermissionMap =
                    m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException("TODO PRLS: Replace with gRPC handler", () ->
                            m_authorizationService.getUserCapabilitiesForContentsByLuid(authenticatedUser, authorizableType, resourceLuids, capabilities));

            Map<String, EffectivePermissions> contentEffectivePermissions = new HashMap<>();

            // Builds one EffectivePermissions per resource the service returned, keyed by the
            // UUID's toString form and mapping Cap ordinals to isAllowed. Resources missing from
            // the service's map are also missing from the response.
            for (Map.Entry<UUID, Map<Cap, IPermission.EffectivePermissionReason>> entry : resourceLuidToEffectivePermissionMap.entrySet())
            {
                Map<Cap, IPermission.EffectivePermissionReason> effectivePermissionReasonMap = entry.getValue();

                EffectivePermissions.Builder effectivePermissionsBuilder = EffectivePermissions.newBuilder();

                for (Map.Entry<Cap, IPermission.EffectivePermissionReason> effectivePermissionReason : effectivePermissionReasonMap.entrySet())
                {
                    effectivePermissionsBuilder.putCapabilities(effectivePermissionReason.getKey().ordinal(), effectivePermissionReason.getValue().isAllowed());
                }

                contentEffectivePermissions.put(entry.getKey().toString(), effectivePermissionsBuilder.build());
            }

            GetUserCapabilitiesForContentsResponse response = GetUserCapabilitiesForContentsResponse.newBuilder()
                                                                                                    .putAllContentEffectivePermissions(contentEffectivePermissions)
                                                                                                    .build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception ex)
        {
            LOGGER.error("getUserCapabilitiesForContents Error: ", ex);
            responseObserver.onError(m_statusServerFactory.getProtoException("getUserCapabilitiesForContents", ex));
        }
    }

    /**
     * Reports, for each resource luid, whether the resource is private. The user is taken from the
     * actor's numeric user id and site luid, and the answer is computed in a single-site query for
     * that site.
     */
    @Override
    @Instrumented("service.authorization.grpc.areResourcesPrivate")
    public void areResourcesPrivate(AreResourcesPrivateRequest request, StreamObserver<AreResourcesPrivateResponse> responseObserver)
    {
        try
        {
            IActor actor = ActorV1Context.get(request);
            IAuthenticatedUser authUser = getUserFromSiteLuid(actor);
            // The luids are checked against the actor's site luid, which is only used to label an
            // error if validation fails.
            List<UUID> resourceLuids = validateLuids("resource-luid", request.getResourceLuidsList(),
                    actor.getSiteLuid(), responseObserver, "areResourcesPrivate");
            AuthorizableType authorizableType = AuthorizableType.valueOf(request.getAuthorizableType());

            LOGGER.info("Retrieving areResourcesPrivate for resource with resourceLuids = {}, resource type = {}",
                    String.join(",", request.getResourceLuidsList()), authorizableType.toString());

            // The site is looked up again here, after getUserFromSiteLuid, to get the id the
            // single-site query needs.
            ISite site = m_siteService.getSiteByLuid(actor.getSiteLuid());
            Map<String, Boolean> isPrivate = m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> {
                // Keys are converted from UUID to their toString form to match the response's
                // string-keyed map.
                return m_authorizationService.areResourcesPrivate(authUser, authorizableType, resourceLuids)
                            .entrySet().stream().collect(Collectors.toMap(e -> e.getKey().toString(), Map.Entry::getValue));
            });
            AreResourcesPrivateResponse response = AreResourcesPrivateResponse.newBuilder().putAllIsPrivate(isPrivate).build();
            responseObserver.onNext(response);
            responseObserver.onCompleted();
        }
        catch (Exception ex)
        {
            // Logs the raw luids and type string taken from the request, since the parsed values
            // may not exist when the failure is early.
            LOGGER.error("isResourcePrivate error for " + " resourceLuid = "+ String.join(",", request.getResourceLuidsList()) + " resource type = " + request.getAuthorizableType() + " " + ex.getMessage(), ex);
            responseObserver.onError(m_statusServerFactory.getProtoException("areResourcesPrivate", ex));
        }
    }

    /**
     * Turns the request's actor context into an authenticated user. A user id of 0 means the
     * service process user of the actor's site, and any other id is impersonated by that service
     * user inside a single-site query. A missing actor raises IllegalArgumentException, which
     * callers map to an invalid argument.
     */
    private IAuthenticatedUser getUserFromRequest(Message request)
    {
        IActor actor = ActorV1Context.get(request);
        if(actor == null)
        {
            throw new IllegalArgumentException("Invalid actor");
        }

        int userId = actor.getUserId();
        IAuthenticatedUser authenticatedUser;

        if (userId == 0)
        {
            authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId());
        }
        else
        {
            authenticatedUser = m_singleSiteQueryHandler.makeSingleSiteQuery(actor.getSiteId(), ()->{
                return m_authorizationService.impersonateUser(m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId()), userId);
            });
        }

        return authenticatedUser;
    }

    /**
     * Resolves the user from the actor's luids rather than its numeric ids. Both luids are
     * validated first, the site id comes from the site service, and the user id comes from a luid
     * lookup made as the site's service process user. That user is then impersonated. Each step
     * needs the previous step's result, and the two user steps run in single-site queries for that
     * site.
     */
    @VisibleForTesting
    IAuthenticatedUser getAuthenticatedUserFromUserLuidAndSiteLuid(Message request) throws Exception
    {
        IActor actor = ActorV1Context.get(request);
        if(actor == null)
        {
            throw new IllegalArgumentException("Invalid actor");
        }
        validateLuid("site-luid", actor.getSiteLuid());
        validateLuid("user-luid", actor.getUserLuid());

        int siteId = m_siteService.getSiteByLuid(actor.getSiteLuid()).getId();
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        int userId = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteId, ()->{
            return m_userService.getUserForLuid(serviceProcessUser, actor.getUserLuid()).getId();
        });

        return m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, ()->{
            return m_authorizationService.impersonateUser(serviceProcessUser, userId);
        });
    }

    /**
     * Mixes the two other resolvers: it takes the numeric user id from the actor but looks up the
     * site id from the actor's site luid. As in getUserFromRequest, a user id of 0 selects the
     * site's service process user instead of impersonating anyone.
     */
    private IAuthenticatedUser getUserFromSiteLuid(IActor actor) throws Exception
    {
        if(actor == null)
        {
            throw new IllegalArgumentException("Invalid actor");
        }

        int userId = actor.getUserId();
        validateLuid("site-luid", actor.getSiteLuid());

        int siteId = m_siteService.getSiteByLuid(actor.getSiteLuid()).getId();
        IAuthenticatedUser authenticatedUser;

        final int finalUserId = userId;
        final int finalSiteId = siteId;
        if (userId == 0)
        {
            authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(finalSiteId);
        }
        else
        {
            authenticatedUser = m_singleSiteQueryHandler.makeSingleSiteQuery(finalSiteId, ()->{
                return m_authorizationService.impersonateUser(m_authorizationService.getAuthenticatedServiceProcessUser(finalSiteId), finalUserId);
            });
        }

        return authenticatedUser;
    }

    /**
     * Resolves a grantee luid to its numeric id as seen by authUser on that user's site. Only User
     * is looked up as a user, and every other grantee type is looked up as a group.
     */
    private int granteeIdFromLuid(IAuthenticatedUser authUser, IPermission.GranteeType granteeType, String granteeLuid)
    {
        if (granteeType == IPermission.GranteeType.User)
        {
            IUser user =  CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForLuid(authUser, granteeLuid, authUser.getSiteId()));
            return user.getId();
        }
        else
        {
            IGroup group = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getGroupForLuid(authUser, granteeLuid, authUser.getSiteId()));
            return group.getId();
        }
    }

    /**
     * Expands one proto grantee entry into domain explicit permissions. The grantee id is resolved
     * once, then each permission's capability is checked against the resource type before its mode
     * is derived, so the first unsupported capability aborts the whole request.
     */
    private Set<ExplicitPermission> protoToJava(GranteeExplicitPermission granteeExplicitPermission, AuthorizableType authorizableType, IAuthenticatedUser authenticatedUser) throws Exception
    {
        String granteeLuid = granteeExplicitPermission.getGranteeLuid();
        IPermission.GranteeType granteeType = protoToJava(granteeExplicitPermission.getGranteeType());
        // Runs in a single-site query for the acting user's site, so the grantee is resolved on
        // the same site as the permissions being written.
        int granteeId = m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(authenticatedUser.getSiteId(), () -> {
            return granteeIdFromLuid(authenticatedUser, granteeType, granteeLuid);
        });

        List<Permission> permissions = granteeExplicitPermission.getPermissionsList();

        Set<ExplicitPermission> explicitPermissions = Sets.newHashSet();

        for (Permission permission : permissions)
        {
            Cap cap = protoToJava(permission.getCapability());
            ICapability capability = m_authorizationService.getCapability(cap);

            // Throws InvalidCapabilityException, which mapExceptionToGrpcException reports as a
            // client invalid argument naming the capability and the type.
            if (!m_authorizationService.doesContentSupportCapability(authenticatedUser, capability, authorizableType))
            {
                throw new InvalidCapabilityException("Capability " + cap + " is not allowed for resource type " + authorizableType);
            }

            IPermission.ExplicitPermissionMode permissionMode = protoToJava(permission.getPermissionValue(), granteeType);

            ExplicitPermission explicitPermission = new ExplicitPermission(granteeId, granteeType, capability, permissionMode);

            explicitPermissions.add(explicitPermission);
        }

        return explicitPermissions;
    }

    /**
     * Combines the allow or deny value with the grantee type into one of four modes. For example,
     * DENY for a Group gives GROUP_DISALLOW. Any permission value other than ALLOW or DENY reaches
     * the throw as a client invalid argument.
     */
    private IPermission.ExplicitPermissionMode protoToJava(PermissionValue permissionValue, IPermission.GranteeType granteeType)
    {
        switch (permissionValue)
        {
            case ALLOW:
                switch (granteeType)
                {
                    case User:
                        return IPermission.ExplicitPermissionMode.USER_ALLOW;
                    case Group:
                        return IPermission.ExplicitPermissionMode.GROUP_ALLOW;
                }
            case DENY:
                switch (granteeType)
                {
                    case User:
                        return IPermission.ExplicitPermissionMode.USER_DISALLOW;
                    case Group:
                        return IPermission.ExplicitPermissionMode.GROUP_DISALLOW;
                }
        }

        throw new OperationArgumentInvalidException.Builder().withAttributeName("permissionValue")
            .withMessage("Unable to convert " + permissionValue + " to a domain ExplicitPermissionMode object")
            .withErrorSource(ErrorSource.Client)
            .build();
    }

    /**
     * Maps only USER and GROUP. Every other value, including unrecognized proto values, throws a
     * client invalid-argument error.
     */
    private IPermission.GranteeType protoToJava(GranteeType granteeType)
    {
        switch (granteeType)
        {
            case USER:
                return IPermission.GranteeType.User;
            case GROUP:
                return IPermission.GranteeType.Group;
        }

        throw new OperationArgumentInvalidException.Builder().withAttributeName("granteeType")
                .withMessage("Unable to convert " + granteeType + " to a domain GranteeType object")
                .withErrorSource(ErrorSource.Client)
                .build();
    }

    /**
     * Only VIEW has a domain equivalent. Every other use case throws, which is how
     * getPermissionDataForUser rejects it.
     */
    private PermissionSetUseCase protoToJava(com.vallalor.authorization.v2.PermissionSetUseCase usecase)
    {
        switch (usecase)
        {
            case VIEW:
                return PermissionSetUseCase.VIEW;
        }

        throw new OperationArgumentInvalidException.Builder().withAttributeName("usecase")
                .withMessage("Unable to convert " + usecase + " to a domain PermissonSetUseCase object")
                .withErrorSource(ErrorSource.Client)
                .build();
    }

    /**
     * Maps each listed proto capability to the Cap constant of the same name. It is used inside
     * stream maps, so one unmapped capability anywhere in a request throws and fails the whole
     * request.
     */
    private Cap protoToJava(Capability protobufCapability)
    {
        switch (protobufCapability)
        {
            case ADD_COMMENT:
                return Cap.add_comment;
            case ADD_FAVORITE:
                return Cap.add_favorite;
            case ADD_NEW_DATASOURCE:
                return Cap.add_new_datasource;
            case ADD_TAG:
                return Cap.add_tag;
            case ADMINISTRATOR:
                return Cap.administrator;
            case ASK_DATA:
                return Cap.ask_data;
            case CHANGE_HIERARCHY:
                return Cap.change_hierarchy;
            case CHANGE_PERMISSIONS:
                return Cap.change_permissions;
            case CONNECT:
                return Cap.connect;
            case CONTENT_ADMIN:
                return Cap.content_admin;
            case CREATE_DATA_ALERT:
                return Cap.create_data_alert;
            case CREATE_GROUPS:
                return Cap.create_groups;
            case CREATE_REFRESH_METRICS:
                return Cap.create_refresh_metrics;
            case DELETE:
                return Cap.delete;
            case DRAW:
                return Cap.draw;
            case EDIT_PUBLISHED_CONNECTION:
                return Cap.edit_published_connection;
            case EXCLUDE:
                return Cap.exclude;
            case EXECUTE:
                return Cap.execute;
            case EXPLAIN_DATA:
                return Cap.explain_data;
            case EXPORT_DATA:
                return Cap.export_data;
            case EXPORT_IMAGE:
                return Cap.export_image;
            case EXPORT_XML:
                return Cap.export_xml;
            case XML_SAVE_AS:
                return Cap.xml_save_as;
            case FILTER:
                return Cap.filter;
            case HIGHLIGHT:
                return Cap.highlight;
            case INHERITED_PROJECT_LEADER:
                return Cap.inherited_project_leader;
            case KEEP_ONLY:
                return Cap.keep_only;
            case OPERATE_EDGE_POOL:
                return Cap.operate_edge_pool;
            case PERSONAL_SPACE:
                return Cap.personal_space;
            case PROJECT_LEADER:
                return Cap.project_leader;
            case PUBLISH:
                return Cap.publish;
            case READ:
                return Cap.read;
            case RENAME:
                return Cap.rename;
            case SELECT:
                return Cap.select;
            case SHARE_VIEW:
                return Cap.share_view;
            case STATEFUL_URL:
                return Cap.stateful_url;
            case TOOLTIP:
                return Cap.tooltip;
            case TRANSFER_OWNERSHIP:
                return Cap.transfer_ownership;
            case URL_LINK:
                return Cap.url_link;
            case VIEW_COMMENTS:
                return Cap.view_comments;
            case VUD:
                return Cap.vud;
            case WEB_AUTHORING:
                return Cap.web_authoring;
            case WEB_AUTHORING_FOR_FLOWS:
                return Cap.web_authoring_for_flows;
            case WRITE:
                return Cap.write;
            case WRITE_PERSONAL_SPACE:
                return Cap.write_personal_space;
            case CAN_VIEW_ALL_CONTENT:
                return Cap.can_view_all_content;
            case CAN_QUERY_OTHER_USERS:
                return Cap.can_query_other_users;
        }

        // Reached by any capability without a case above. It throws a runtime exception carrying a
        // fixed error code and an UNKNOWN status code.
        throw new TableauRuntimeException("Unable to convert " + protobufCapability + "to a domain Cap object",
            new ServerStatusInfo(new TableauErrorCode(-585318986),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
    }

    /**
     * Throws FeatureNotEnabledException when the boolean key is false. mapExceptionToGrpcException
     * turns it into a not-implemented status with a system error source.
     */
    private void isApiEnabled(String configString){
        if (!m_appConfig.getBool(configString))
        {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED);
        }
    }

    /**
     * Chooses a status exception by type and keeps the original exception as message and cause.
     * For example, a NotFoundException with the site-not-found code reports siteLuid as the
     * missing resource, and any other not-found code reports resourceId. Exception types not
     * handled below become internal errors.
     */
    private Throwable mapExceptionToGrpcException(Exception exception, String siteLuid, String resourceId)
    {
        Exception unwrapped = exception;

        // The type is decided by the cause of an ExecutionException; message and cause stay the original exception's.
        if (unwrapped instanceof ExecutionException && unwrapped.getCause() instanceof Exception)
        {
            unwrapped = (Exception) unwrapped.getCause();
        }

        // Status exceptions pass through unchanged. If one arrived wrapped in an
        // ExecutionException, the cause itself is returned, not the wrapper.
        if (unwrapped instanceof StatusException)
        {
            return unwrapped;
        }

        // Bad arguments, including unknown enum names from valueOf and the size and same-site
        // checks, are blamed on the client.
        if (unwrapped instanceof IllegalArgumentException)
        {
            return new OperationArgumentInvalidException.Builder()
                    .withMessage(exception.getMessage())
                    .withCause(exception)
                    .withErrorSource(ErrorSource.Client)
                    .build();
        }
        else if (unwrapped instanceof NotFoundException)
        {
            String resourceNotFound = resourceId;
            if (((NotFoundException) unwrapped).getErrorCode().equals(CommonErrorCode.SITE_NOT_FOUND))
            {
                resourceNotFound = siteLuid;
            }

            return new ResourceNotFoundException.Builder()
                    .withMessage(exception.getMessage())
                    .withCause(exception)
                    .withResourceId(resourceNotFound)
                    .withErrorSource(ErrorSource.Client)
                    .build();
        }
        else if (unwrapped instanceof InvalidCapabilityException)
        {
            return new OperationArgumentInvalidException.Builder()
                    .withMessage(exception.getMessage())
                    .withCause(exception)
                    .withErrorSource(ErrorSource.Client)
                    .build();
        }
        else if (unwrapped instanceof FeatureNotEnabledException)
        {
            // A disabled feature is reported as not implemented, with the system as the error
            // source.
            return new OperationNotImplementedException.Builder()
                .withMessage(exception.getMessage())
                .withCause(exception)
                .withErrorSource(ErrorSource.System)
                .build();
        }
        else
        {
            return new ServiceInternalErrorException.Builder()
                    .withMessage(exception.getMessage())
                    .withCause(exception)
                    .withErrorSource(ErrorSource.System)
                    .build();
        }
    }

    /**
     * parseLuid returns null for strings it cannot read, and that case throws a client
     * invalid-argument error. The error carries the attribute name and uses the offending string
     * as its resource id.
     */
    private void validateLuid(String attributeName, String luidToValidate) throws Exception
    {
        if (LUIDValidator.parseLuid(luidToValidate) == null)
        {
            throw new OperationArgumentInvalidException.Builder()
                    .withMessage("Invalid luid received for parameter " + attributeName)
                    .withResourceId(luidToValidate)
                    .withAttributeName(attributeName)
                    .withErrorSource(ErrorSource.Client)
                    .build();
        }
    }

    /**
     * Validates each luid and converts it to a UUID, preserving order. A runtime exception from
     * validation is rethrown and escapes the stream to the handler's catch. A checked exception is
     * mapped with the given luid as resource id and sent to responseObserver under operationName.
     */
    private List<UUID> validateLuids(
        final String attributeName,
        final List<String> luidsToValidate,
        final String siteLuid,
        final StreamObserver<?> responseObserver,
        final String operationName) throws Exception
    {
        return luidsToValidate.stream()
                              .map(luid -> {
                                  try
                                  {
                                      validateLuid(attributeName, luid);
                                  }
                                  catch (RuntimeException exception)
                                  {
                                      throw exception;
                                  }
                                  catch (Exception exception)
                                  {
                                      Throwable t = mapExceptionToGrpcException(exception, siteLuid, luid);
                                      responseObserver.onError(m_statusServerFactory.getProtoException(operationName, t));
                                  }
                                  return UUID.fromString(luid);
                              })
                              .collect(Collectors.toList());
    }

    /**
     * Shared by the single-resource handler and the one-at-a-time bulk path. It validates both
     * luids, resolves the site and its service process user, and reads the content's permission
     * data in a cross-site query, using the content type that corresponds to the resource type.
     */
    private PermissionDataForResourceResponse getPermissionDataForResource(String siteLuid, String resourceLuid,
                                                                           PermissionNotificationEnabledResourceType resourceType, boolean includeRoleData)
            throws Exception
    {
        validateLuid("site-luid", siteLuid);
        validateLuid("resource-luid", resourceLuid);

        LOGGER.info("Retrieving permission data for resource with siteLuid = {}, resourceLuid = {}, resource type = {}", siteLuid, resourceLuid, resourceType.toString());

        ISite site = m_siteService.getSiteByLuid(siteLuid);
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

        PermissionData permissionSets = m_crossSiteQueryHandler.makeCrossSiteQuery("TODO PRLS: Replace with gRPC handler", () ->
                m_contentPermissionService.getPermissionDataForContent(
                        authUser,
                        PermissionNotificationEnabledResourceType.getContentTypeFromResourceType(resourceType),
                        UUID.fromString(resourceLuid),
                        includeRoleData));
        return buildPermissionDataForResourceResponse(permissionSets);
    }

    /**
     * Validates the site luid and every resource luid before any lookup, so one bad luid fails the
     * whole list. It then reads all permission data in one single-site query and converts each
     * entry. The keys are whatever the content service returns, and the callers rely on them
     * matching the request's luid strings.
     */
    private Map<String, PermissionDataForResourceResponse> getPermissionDataForResources(String siteLuid, List<String> resourceLuids,
                                                                                         PermissionNotificationEnabledResourceType resourceType, boolean includeRoleData)
            throws Exception
    {
        validateLuid("site-luid", siteLuid);
        for (String resourceLuid : resourceLuids)
        {
            validateLuid("resource-luid", resourceLuid);
        }

        LOGGER.info("Retrieving permission data for resource with siteLuid = {}, resourceLuids = {}, resource type = {}",
                siteLuid, String.join(",", resourceLuids), resourceType.toString());

        ISite site = m_siteService.getSiteByLuid(siteLuid);
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());

        Map<String, PermissionData> resourceToPermissionSets = m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () ->
                m_contentPermissionService.getPermissionDataForContents(
                        authUser,
                        PermissionNotificationEnabledResourceType.getContentTypeFromResourceType(resourceType),
                        resourceLuids.stream().map(UUID::fromString).collect(Collectors.toList()),
                        includeRoleData));

        Map<String, PermissionDataForResourceResponse> result = resourceToPermissionSets.entrySet().stream()
                .collect(Collectors.toMap(
                Map.Entry::getKey,
                entry -> {
                    PermissionData permissionSets = entry.getValue();
                    return buildPermissionDataForResourceResponse(permissionSets);
                }));

        return result;
    }

    /**
     * Copies the four id lists into the response and drops null elements first, because protobuf
     * repeated-field builders reject null values.
     */
    private PermissionDataForResourceResponse buildPermissionDataForResourceResponse(PermissionData permissionSets) {
        PermissionDataForResourceResponse.Builder permissionDataForResourceResponseBuilder = PermissionDataForResourceResponse.newBuilder()
                .addAllDirectPermissionSetIds(permissionSets.getDirectPermissionIds().stream()
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()))
                .addAllDerivedPermissionSetIds(permissionSets.getDerivedPermissionIds().stream()
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()))
                .addAllDirectRoleIds(permissionSets.getDirectRoleIds().stream()
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()))
                .addAllDerivedRoleIds(permissionSets.getDerivedRoleIds().stream()
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()));
        return permissionDataForResourceResponseBuilder.build();
    }
}

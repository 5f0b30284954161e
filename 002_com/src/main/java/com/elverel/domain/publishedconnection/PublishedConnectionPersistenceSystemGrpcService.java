/*
 * Serves the system-facing published-connection gRPC API, where the target site is named in the
 * request instead of being taken from a calling actor. Each handler populates thread-local logging
 * context, fetches a PublishedConnectionSystemController, and takes one of three execution paths.
 * A site LUID is resolved to a site ID inside a cross-site query, and the call then runs in a
 * single-site query. A parent site value is parsed directly into an integer site ID. With no site
 * given, the call runs as a cross-site query. The executor comes from ControllerExecutorSupplier,
 * as for the actor-facing service.
 */
package com.elverel.domain.publishedconnection;

import com.google.common.base.Strings;
import com.google.protobuf.GeneratedMessageV3;
import com.vallalor.datacomposition.grpc.ControllerExecutor;
import com.vallalor.datacomposition.grpc.ControllerExecutorParams;
import com.vallalor.datacomposition.grpc.ControllerExecutorStreamingParams;
import com.vallalor.publishedconnection.v1.ExtractPropertiesProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceGrpc;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.publishedconnection.controllers.PublishedConnectionSystemController;
import com.elverel.domain.publishedconnection.monitoring.ThreadContextPopulatorFactory;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

import io.grpc.stub.StreamObserver;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SharedService(featureFlag = "CentralizedConnectionManagement")
@Component
public class PublishedConnectionPersistenceSystemGrpcService
    extends PublishedConnectionPersistenceSystemServiceGrpc.PublishedConnectionPersistenceSystemServiceImplBase
{
    /**
     * Yields a system controller per request through getObject; its Spring scope decides whether
     * calls share an instance.
     */
    private final ObjectFactory<PublishedConnectionSystemController> m_controllerFactory;

    private final ThreadContextPopulatorFactory m_threadContextPopulatorFactory;

    private final ControllerExecutor m_executor;

    /**
     * Runs callbacks with access to all sites; each use passes a reason string along with the
     * callback.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    /**
     * Runs the controller call scoped to one resolved site ID.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Used only to resolve a site LUID to its numeric ID before a single-site call.
     */
    private final ISiteService m_siteService;

    @Autowired
    public PublishedConnectionPersistenceSystemGrpcService(
        final ControllerExecutorSupplier executorSupplier,
        final ThreadContextPopulatorFactory threadContextPopulatorFactory,
        final ObjectFactory<PublishedConnectionSystemController> controllerFactory,
        final ICrossSiteQueryHandler crossSiteQueryHandler,
        final ISingleSiteQueryHandler singleSiteQueryHandler,
        final ISiteService siteService)
    {
        m_executor = executorSupplier.get();
        m_controllerFactory = controllerFactory;
        m_threadContextPopulatorFactory = threadContextPopulatorFactory;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_siteService = siteService;
    }

    /**
     * Turns a site LUID into a numeric site ID, then runs the call scoped to that site. For
     * example, a LUID that resolves to site 42 leaves siteId at 42, so the controller runs inside
     * makeSingleSiteQuery(42, ...).
     */
    private <RequestT extends GeneratedMessageV3, ResponseT>
    void executeControllerMethodSingleSite(
        String siteLuid,
        final ControllerExecutorParams<RequestT, ResponseT> params)
    {
        // An AtomicInteger lets the lambda write the result, since a captured local must be
        // effectively final; -1 marks an ID that is not yet resolved.
        AtomicInteger siteId = new AtomicInteger(-1);
        // The lookup itself must run cross-site, as its reason string says, because the site is
        // not known until the LUID is resolved.
        m_crossSiteQueryHandler.makeCrossSiteQuery(
            "Must use cross-site handler to lookup site ID from luid.",
            () -> {
                ISite site = m_siteService.getSiteByLuid(siteLuid);
                siteId.set(site.getId());
            }
        );

        // Stops the call if the lookup callback never set an ID, so the controller is never run
        // against site -1.
        if (siteId.get() == -1)
        {
            throw new IllegalStateException("siteId must be set");
        }

        executeControllerMethodSingleSiteQuery(siteId.get(), params);
    }

    private <RequestT extends GeneratedMessageV3, ResponseT>
    void executeControllerMethodSingleSiteQuery(
        int siteId,
        final ControllerExecutorParams<RequestT, ResponseT> params)
    {
        // Returns null only to fit the value-returning callback; the result reaches the client
        // through the observer in params.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
            m_executor.executeControllerMethod(params);
            return null;
        });
    }

    /**
     * Runs a non-streaming controller call with access to every site; used when a request names no
     * parent site.
     */
    private <RequestT extends GeneratedMessageV3, ResponseT>
    void executeControllerMethodCrossSite(final ControllerExecutorParams<RequestT, ResponseT> params)
    {
        m_crossSiteQueryHandler.makeCrossSiteQuery(
            "This method accesses published connection data from multiple sites on behalf of a system process.",
            () -> {
                m_executor.executeControllerMethod(params);
                return null;
            });
    }

    /**
     * Same as executeControllerMethodCrossSite but takes ControllerExecutorStreamingParams, which
     * the executor accepts through its own overload; used by listExtractResults.
     */
    private <RequestT extends GeneratedMessageV3, ResponseT>
    void executeStreamingControllerMethodCrossSite(final ControllerExecutorStreamingParams<RequestT, ResponseT> params)
    {
        m_crossSiteQueryHandler.makeCrossSiteQuery(
            "This method accesses published connection data from multiple sites on behalf of a system process.",
            () -> {
                m_executor.executeControllerMethod(params);
                return null;
            });
    }

    /**
     * Resolves request.getSiteLuid() before calling the controller's get; unlike the actor-facing
     * service, populate runs before the controller is fetched.
     */
    @Override
    public void getPublishedConnection(
        PublishedConnectionPersistenceSystemServiceProtobuf.GetPublishedConnectionSystemRequest request,
        StreamObserver<PublishedConnectionProtobuf.PublishedConnection> responseObserver)
    {
        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        final PublishedConnectionSystemController controller = m_controllerFactory.getObject();

        executeControllerMethodSingleSite(
            request.getSiteLuid(),
            ControllerExecutorParams
                .buildFromFunction(controller::get)
                .withOperationName("getPublishedConnection")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build());
    }

    @Override
    public void getTotalPublishedConnectionCount(
        PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountRequest request,
        StreamObserver<PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountResponse> responseObserver)
    {
        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        final PublishedConnectionSystemController controller = m_controllerFactory.getObject();

        // If they have a site luid then call the single site query, otherwise the cross site query
        if (Strings.isNullOrEmpty(request.getParentSiteLuid()))
        {
            executeControllerMethodCrossSite(
                ControllerExecutorParams
                    .buildFromFunction(controller::getTotalPublishedConnectionCount)
                    .withOperationName("getTotalPublishedConnectionCountForServer")
                    .withRequest(request)
                    .withResponseObserver(responseObserver)
                    .build()
            );
        }
        else
        {
            // The parent site value is parsed directly as the integer site ID, with no LUID
            // lookup: "12" runs the count in site 12, while a non-numeric value throws
            // NumberFormatException before the executor is reached.
            executeControllerMethodSingleSiteQuery(
                Integer.parseInt(request.getParentSiteLuid()),
                ControllerExecutorParams
                    .buildFromFunction(controller::getTotalPublishedConnectionCount)
                    .withOperationName("getTotalPublishedConnectionCount")
                    .withRequest(request)
                    .withResponseObserver(responseObserver)
                    .build()
            );
        }
    }

    /**
     * Reads extract properties after resolving the request's site LUID to a site ID.
     */
    @Override
    public void getExtractProperties(
        PublishedConnectionPersistenceSystemServiceProtobuf.GetExtractPropertiesRequest request,
        StreamObserver<ExtractPropertiesProtobuf.ExtractProperties> responseObserver)
    {
        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        final PublishedConnectionSystemController controller = m_controllerFactory.getObject();

        executeControllerMethodSingleSite(
            request.getSiteLuid(),
            ControllerExecutorParams
                .buildFromFunction(controller::getExtractProperties)
                .withOperationName("getExtractProperties")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Takes the same ListColumnsRequest as the actor-facing listColumns, but scopes it by the
     * request's parent site LUID instead of an actor's site.
     */
    @Override
    public void listColumnsSystem(
        PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest request,
        StreamObserver<PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse> responseObserver)
    {
        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        final PublishedConnectionSystemController controller = m_controllerFactory.getObject();

        executeControllerMethodSingleSite(
            request.getParentSiteLuid(),
            ControllerExecutorParams
                .buildFromFunction(controller::listColumnsSystem)
                .withOperationName("listColumnsSystem")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Updates extract properties in the site resolved from the request's site LUID and replies
     * with the updated ExtractProperties.
     */
    @Override
    public void updateExtractProperties(
        PublishedConnectionPersistenceSystemServiceProtobuf.UpdateExtractPropertiesRequest request,
        StreamObserver<ExtractPropertiesProtobuf.ExtractProperties> responseObserver)
    {
        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        final PublishedConnectionSystemController controller = m_controllerFactory.getObject();

        executeControllerMethodSingleSite(
            request.getSiteLuid(),
            ControllerExecutorParams
                .buildFromFunction(controller::updateExtractProperties)
                .withOperationName("updateExtractProperties")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Reads no site field from the request, so the streaming call runs cross-site and the
     * controller's query covers every site.
     */
    @Override
    public void listExtractResults(
        PublishedConnectionPersistenceSystemServiceProtobuf.ListExtractResultsRequest request,
        StreamObserver<PublishedConnectionPersistenceSystemServiceProtobuf.ExtractResult> responseObserver)
    {
        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        final PublishedConnectionSystemController controller = m_controllerFactory.getObject();

        executeStreamingControllerMethodCrossSite(
            ControllerExecutorStreamingParams
                .buildFromFunction(controller::listExtractResults)
                .withOperationName("listExtractResults")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    @Override
    public void getAllPublishedConnectionIds(
        PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsRequest request,
        StreamObserver<PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsResponse> responseObserver)
    {
        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        final PublishedConnectionSystemController controller = m_controllerFactory.getObject();

        // If they have a site luid then call the single site query, otherwise the cross site query
        if (Strings.isNullOrEmpty(request.getParentSiteLuid()))
        {
            executeControllerMethodCrossSite(
                ControllerExecutorParams
                    .buildFromFunction(controller::getAllPublishedConnectionIds)
                    .withOperationName("getAllPublishedConnectionIdsForServer")
                    .withRequest(request)
                    .withResponseObserver(responseObserver)
                    .build()
            );
        }
        else
        {
            // A numeric parent site value, for example "7", becomes site ID 7 directly; any other
            // text fails in parseInt.
            executeControllerMethodSingleSiteQuery(
                Integer.parseInt(request.getParentSiteLuid()),
                ControllerExecutorParams
                    .buildFromFunction(controller::getAllPublishedConnectionIds)
                    .withOperationName("getAllPublishedConnectionIds")
                    .withRequest(request)
                    .withResponseObserver(responseObserver)
                    .build()
            );
        }
    }
}

/*
 * Serves the published-connection gRPC API for calls made by an actor, and runs every handler
 * inside that actor's own site. Each handler gets a controller from the Spring object factory and
 * fills thread-local logging and monitoring context from the request. It then wraps one controller
 * method reference, the operation name, the request and the response observer in
 * ControllerExecutorParams. executeControllerMethodSingleSite reads the site ID from the actor
 * carried by the request and runs the shared ControllerExecutor inside a single-site query for
 * that site. Handlers return void, so any reply reaches the client through the observer placed in
 * the params.
 */
package com.elverel.domain.publishedconnection;

import com.google.protobuf.Empty;
import com.google.protobuf.GeneratedMessageV3;
import com.vallalor.datacomposition.grpc.ControllerExecutor;
import com.vallalor.datacomposition.grpc.ControllerExecutorParams;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceGrpc;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.publishedconnection.controllers.PublishedConnectionController;
import com.elverel.domain.publishedconnection.monitoring.ThreadContextPopulatorFactory;

import io.grpc.stub.StreamObserver;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component; the SharedService annotation carries the feature flag name the
 * service is declared under.
 */
@SharedService(featureFlag = "CentralizedConnectionManagement")
@Component
public class PublishedConnectionPersistenceGrpcService
    extends PublishedConnectionPersistenceServiceGrpc.PublishedConnectionPersistenceServiceImplBase
{
    /**
     * Yields a PublishedConnectionController on demand; handlers call getObject once per request
     * instead of holding one controller, so the bean's Spring scope decides whether each call gets
     * its own instance.
     */
    private final ObjectFactory<PublishedConnectionController> m_pconnControllerFactory;

    /**
     * Builds a populator from each incoming request; handlers populate before handing off to the
     * executor, so the context is in place while the controller runs.
     */
    private final ThreadContextPopulatorFactory m_threadContextPopulatorFactory;

    /**
     * Executor obtained from ControllerExecutorSupplier, which builds it with the injected request
     * validators, a server status factory and an exception translator.
     */
    private final ControllerExecutor m_executor;

    /**
     * Scopes a callback to one site ID; every handler here routes its controller call through it.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Constructor injection only stores collaborators, taking the executor out of the supplier
     * once so all requests share it.
     */
    @Autowired
    public PublishedConnectionPersistenceGrpcService(final ControllerExecutorSupplier executorSupplier,
                                                     final ThreadContextPopulatorFactory threadContextPopulatorFactory,
                                                     final ObjectFactory<PublishedConnectionController> pconnControllerFactory,
                                                     final ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        m_executor = executorSupplier.get();
        m_pconnControllerFactory = pconnControllerFactory;
        m_threadContextPopulatorFactory = threadContextPopulatorFactory;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Runs a controller call scoped to the caller's site. The site comes from the actor that
     * ActorV1Context resolves for the request, not from any field of the request body, so the
     * scope follows the actor whatever the payload contains.
     */
    private <RequestT extends GeneratedMessageV3, ResponseT>
    void executeControllerMethodSingleSite(final RequestT request, final ControllerExecutorParams<RequestT, ResponseT> params)
    {
        final ProtobufActor actor = ActorV1Context.get(request);
        // The actor's site ID should be populated for all single-site queries. This prevents cross-site data access.
        int siteId = actor.getSiteId();
        // The callback returns null only to fit a value-returning lambda; the return value of
        // makeSingleSiteQuery is ignored, and the controller's output goes to the observer inside
        // params.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
            m_executor.executeControllerMethod(params);
            return null;
        });
    }

    /**
     * Fetches one published connection through the controller's get method; the observer is typed
     * for a single PublishedConnection message.
     */
    @Override
    public void getPublishedConnection(
        PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRequest request,
        StreamObserver<PublishedConnectionProtobuf.PublishedConnection> responseObserver
    )
    {
        // A controller per call; it is captured below as a method reference, so the executor
        // invokes this exact instance.
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        // The operation name matches the gRPC method name and travels to the executor together
        // with the method reference, request and observer.
        executeControllerMethodSingleSite(
            request,
            ControllerExecutorParams
                .buildFromFunction(pconnController::get)
                .withOperationName("getPublishedConnection")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Lists published connections through the controller's list method and replies with a
     * ListPublishedConnectionsResponse instead of bare connections.
     */
    @Override
    public void listPublishedConnections(
        PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsRequest request,
        StreamObserver<PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsResponse> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        // Same single-site wrapping as every handler here; only the method reference, operation
        // name and message types differ.
        executeControllerMethodSingleSite(
            request,
            ControllerExecutorParams
                .buildFromFunction(pconnController::list)
                .withOperationName("listPublishedConnections")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Deletes a published connection through the controller's delete method; its parameters are
     * final, unlike most handlers, which has no effect at runtime.
     */
    @Override
    public void deletePublishedConnection(
        final PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRequest request,
        final StreamObserver<PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionResponse> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        executeControllerMethodSingleSite(
            request,
            ControllerExecutorParams
                .buildFromFunction(pconnController::delete)
                .withOperationName("deletePublishedConnection")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Creates a revision through createRevision; like update, get and activate revision, it
     * replies with the full PublishedConnection.
     */
    @Override
    public void createPublishedConnectionRevision(
        PublishedConnectionPersistenceServiceProtobuf.CreatePublishedConnectionRevisionRequest request,
        StreamObserver<PublishedConnectionProtobuf.PublishedConnection> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::createRevision)
                .withOperationName("createPublishedConnectionRevision")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Updates a revision through updateRevision and replies with the resulting
     * PublishedConnection.
     */
    @Override
    public void updatePublishedConnectionRevision(
        PublishedConnectionPersistenceServiceProtobuf.UpdatePublishedConnectionRevisionRequest request,
        StreamObserver<PublishedConnectionProtobuf.PublishedConnection> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::updateRevision)
                .withOperationName("updatePublishedConnectionRevision")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Reads one revision through getRevision; the reply type is PublishedConnection rather than a
     * separate revision message.
     */
    @Override
    public void getPublishedConnectionRevision(
        PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRevisionRequest request,
        StreamObserver<PublishedConnectionProtobuf.PublishedConnection> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::getRevision)
                .withOperationName("getPublishedConnectionRevision")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Looks up the in-flight revision LUID through getInflightRevisionLuid; the operation name
     * keeps the full gRPC method name while the controller method drops the PublishedConnection
     * prefix.
     */
    @Override
    public void getPublishedConnectionInflightRevisionLuid(
        PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidRequest request,
        StreamObserver<PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidResponse> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::getInflightRevisionLuid)
                .withOperationName("getPublishedConnectionInflightRevisionLuid")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Activates a revision through activateRevision and replies with the PublishedConnection the
     * controller returns.
     */
    @Override
    public void activatePublishedConnectionRevision(
        PublishedConnectionPersistenceServiceProtobuf.ActivatePublishedConnectionRevisionRequest request,
        StreamObserver<PublishedConnectionProtobuf.PublishedConnection> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::activateRevision)
                .withOperationName("activatePublishedConnectionRevision")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Deletes one revision through deleteRevision; it has its own response type, separate from
     * deletePublishedConnection.
     */
    @Override
    public void deletePublishedConnectionRevision(
        PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionRequest request,
        StreamObserver<PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionResponse> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();

        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::deleteRevision)
                .withOperationName("deletePublishedConnectionRevision")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Served by the controller method of the same name; its request and response types leave
     * Revision out of their names.
     */
    @Override
    public void checkEditPconnRevisionPermission(
        PublishedConnectionPersistenceServiceProtobuf.CheckEditPconnPermissionRequest request,
        StreamObserver<PublishedConnectionPersistenceServiceProtobuf.CheckEditPconnPermissionResponse> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();
        // No blank line separates populate from execution here and in the handlers below, but the
        // order of steps is the same as above.
        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::checkEditPconnRevisionPermission)
                .withOperationName("checkEditPconnRevisionPermission")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Lists columns through listColumns, still scoped to the actor's site, not to any site named
     * in the request.
     */
    @Override
    public void listColumns(
        PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest request,
        StreamObserver<PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();
        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::listColumns)
                .withOperationName("listColumns")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Lists per-column sync details through listColumnSyncDetails in the caller's site.
     */
    @Override
    public void listColumnSyncDetails(
        PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsRequest request,
        StreamObserver<PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsResponse> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();
        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::listColumnSyncDetails)
                .withOperationName("listColumnSyncDetails")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }

    /**
     * Runs metadata sync through the controller's syncMetadata; the site scope comes from the
     * actor, as for reads.
     */
    @Override
    public void syncMetadata(
        PublishedConnectionPersistenceServiceProtobuf.SyncMetadataRequest request,
        StreamObserver<PublishedConnectionPersistenceServiceProtobuf.SyncMetadataResponse> responseObserver
    )
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();
        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::syncMetadata)
                .withOperationName("syncMetadata")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }


    /**
     * Updates columns through updateColumns; the reply is protobuf Empty, so it carries no
     * payload.
     */
    @Override
    public void updateColumns(
        PublishedConnectionPersistenceServiceProtobuf.UpdateColumnsRequest request,
        StreamObserver<Empty> responseObserver)
    {
        final PublishedConnectionController pconnController = m_pconnControllerFactory.getObject();

        // Populate thread-local context data for logging and monitoring
        m_threadContextPopulatorFactory.createFrom(request).populate();
        executeControllerMethodSingleSite(
            request, ControllerExecutorParams
                .buildFromFunction(pconnController::updateColumns)
                .withOperationName("updateColumns")
                .withRequest(request)
                .withResponseObserver(responseObserver)
                .build()
        );
    }
}

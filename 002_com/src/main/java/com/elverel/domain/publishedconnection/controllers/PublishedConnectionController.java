/*
 * Exposes the published connection persistence operations, one method per operation, and every
 * method follows the same steps. It wraps the protobuf request in a matching context,
 * authenticates the caller, and returns whatever the matching command yields through the base
 * class's executeWithResult. Authentication reads the actor carried with the request. If the actor
 * has a session id, that session is resolved; if not, the actor's user is impersonated through the
 * site's service process user. Either way the resulting user is stored on the context. The
 * commands and the two services are injected once per controller instance and never reassigned, so
 * the only per-call state lives in the context objects.
 */
package com.elverel.domain.publishedconnection.controllers;

import com.google.protobuf.Empty;
import com.google.protobuf.Message;
import com.vallalor.datacomposition.controller.ControllerBase;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ActivatePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.CheckEditPconnPermissionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.CheckEditPconnPermissionResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.CreatePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.SyncMetadataRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.SyncMetadataResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.UpdateColumnsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.UpdatePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.publishedconnection.controllers.command.ActivatePublishedConnectionRevisionCommand;
import com.elverel.domain.publishedconnection.controllers.command.CheckEditPconnRevisionPermissionCommand;
import com.elverel.domain.publishedconnection.controllers.command.CreatePublishedConnectionRevisionCommand;
import com.elverel.domain.publishedconnection.controllers.command.DeletePublishedConnectionCommand;
import com.elverel.domain.publishedconnection.controllers.command.DeletePublishedConnectionRevisionCommand;
import com.elverel.domain.publishedconnection.controllers.command.GetPublishedConnectionCommand;
import com.elverel.domain.publishedconnection.controllers.command.GetPublishedConnectionInflightRevisionLuidCommand;
import com.elverel.domain.publishedconnection.controllers.command.GetPublishedConnectionRevisionCommand;
import com.elverel.domain.publishedconnection.controllers.command.ListColumnSyncDetailsCommand;
import com.elverel.domain.publishedconnection.controllers.command.ListColumnsCommand;
import com.elverel.domain.publishedconnection.controllers.command.ListPublishedConnectionsCommand;
import com.elverel.domain.publishedconnection.controllers.command.SyncMetadataCommand;
import com.elverel.domain.publishedconnection.controllers.command.UpdateColumnsCommand;
import com.elverel.domain.publishedconnection.controllers.command.UpdatePublishedConnectionRevisionCommand;
import com.elverel.domain.publishedconnection.controllers.context.ActivatePublishedConnectionRevisionContext;
import com.elverel.domain.publishedconnection.controllers.context.BaseContext;
import com.elverel.domain.publishedconnection.controllers.context.CheckEditPconnRevisionPermissionContext;
import com.elverel.domain.publishedconnection.controllers.context.CreatePublishedConnectionRevisionContext;
import com.elverel.domain.publishedconnection.controllers.context.DeletePublishedConnectionContext;
import com.elverel.domain.publishedconnection.controllers.context.DeletePublishedConnectionRevisionContext;
import com.elverel.domain.publishedconnection.controllers.context.GetPublishedConnectionContext;
import com.elverel.domain.publishedconnection.controllers.context.GetPublishedConnectionInflightRevisionLuidContext;
import com.elverel.domain.publishedconnection.controllers.context.GetPublishedConnectionRevisionContext;
import com.elverel.domain.publishedconnection.controllers.context.ListColumnSyncDetailsContext;
import com.elverel.domain.publishedconnection.controllers.context.ListColumnsContext;
import com.elverel.domain.publishedconnection.controllers.context.ListPublishedConnectionsContext;
import com.elverel.domain.publishedconnection.controllers.context.SyncMetadataContext;
import com.elverel.domain.publishedconnection.controllers.context.UpdateColumnsContext;
import com.elverel.domain.publishedconnection.controllers.context.UpdatePublishedConnectionRevisionContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the Spring container build a new controller, with a fresh constructor
 * call, each time this bean is requested, instead of sharing one singleton.
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class PublishedConnectionController extends ControllerBase {

    /**
     * Commands for published connections and their revisions. Each endpoint method below uses
     * exactly one of them and passes it unchanged to executeWithResult.
     */
    private final ListPublishedConnectionsCommand m_listQueryCommand;
    private final GetPublishedConnectionCommand m_getQueryCommand;
    private final DeletePublishedConnectionCommand m_deleteCommand;
    private final CreatePublishedConnectionRevisionCommand m_createRevisionCommand;
    private final UpdatePublishedConnectionRevisionCommand m_updateRevisionCommand;
    private final GetPublishedConnectionRevisionCommand m_getRevisionCommand;
    private final GetPublishedConnectionInflightRevisionLuidCommand m_getPConnInflightRevisionLuidCmd;
    private final ActivatePublishedConnectionRevisionCommand m_activateRevisionCommand;
    private final DeletePublishedConnectionRevisionCommand m_deleteRevisionCommand;
    private final CheckEditPconnRevisionPermissionCommand m_checkEditPconnRevisionPermissionCmd;

    /**
     * Commands used by the four column and metadata endpoints, in the same way as the commands
     * above.
     */
    private final ListColumnsCommand m_listColumnsCommand;
    private final ListColumnSyncDetailsCommand m_listColumnSyncDetailsCommand;
    private final SyncMetadataCommand m_syncMetadataCommand;
    private final UpdateColumnsCommand m_updateColumnsCommand;

    /**
     * Used only by ensureAuthenticated. The authentication service resolves session ids; the
     * authorization service supplies the service process user and performs the impersonation.
     */
    private final IAuthenticationService m_authenticationService;
    private final IAuthorizationService m_authorizationService;

    /**
     * Spring supplies every command and service. The adorner supplier is used only to get the
     * CommandAdorner for the base class and is not kept as a field.
     */
    @Autowired
    public PublishedConnectionController(CommandAdornerSupplier commandAdornerSupplier,
        ListPublishedConnectionsCommand listQueryCommand, GetPublishedConnectionCommand getQueryCommand,
        DeletePublishedConnectionCommand deleteCommand, CreatePublishedConnectionRevisionCommand createRevisionCommand,
        UpdatePublishedConnectionRevisionCommand updateRevisionCommand, GetPublishedConnectionRevisionCommand getRevisionCommand,
        GetPublishedConnectionInflightRevisionLuidCommand getPConnInflightRevisionLuidCmd,
        ActivatePublishedConnectionRevisionCommand activeRevisionCommand, DeletePublishedConnectionRevisionCommand deleteRevisionCommand,
        CheckEditPconnRevisionPermissionCommand checkEditPconnRevisionPermissionCmd,
        ListColumnsCommand listColumnsCommand, ListColumnSyncDetailsCommand listColumnSyncDetailsCommand,
        SyncMetadataCommand syncMetadataCommand, UpdateColumnsCommand updateColumnsCommand,
        IAuthenticationService authenticationService, IAuthorizationService authorizationService) {
        // The supplier is a default-scope singleton that returns the same adorner on every call,
        // so every prototype instance of this controller hands its base class one shared adorner.
        super(commandAdornerSupplier.get());
        m_listQueryCommand = listQueryCommand;
        m_getQueryCommand = getQueryCommand;
        m_deleteCommand = deleteCommand;
        m_createRevisionCommand = createRevisionCommand;
        m_updateRevisionCommand = updateRevisionCommand;
        m_getRevisionCommand = getRevisionCommand;
        m_getPConnInflightRevisionLuidCmd = getPConnInflightRevisionLuidCmd;
        m_activateRevisionCommand = activeRevisionCommand;
        m_deleteRevisionCommand = deleteRevisionCommand;
        m_checkEditPconnRevisionPermissionCmd = checkEditPconnRevisionPermissionCmd;
        m_listColumnsCommand = listColumnsCommand;
        m_listColumnSyncDetailsCommand = listColumnSyncDetailsCommand;
        m_syncMetadataCommand = syncMetadataCommand;
        m_updateColumnsCommand = updateColumnsCommand;
        m_authenticationService = authenticationService;
        m_authorizationService = authorizationService;
    }

    /**
     * Lists published connections. The context is authenticated before executeWithResult, so it
     * already carries the user when the command receives it. If authentication fails, the
     * exception propagates from here and the command never runs.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.list")
    public ListPublishedConnectionsResponse list(ListPublishedConnectionsRequest request) {
        final ListPublishedConnectionsContext context = new ListPublishedConnectionsContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_listQueryCommand, context);
    }

    /**
     * Fetches one published connection and returns the PublishedConnection message itself rather
     * than a response wrapper. createRevision, updateRevision, getRevision and activateRevision
     * return the same type.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.get")
    public PublishedConnection get(GetPublishedConnectionRequest request) {
        final GetPublishedConnectionContext context = new GetPublishedConnectionContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_getQueryCommand, context);
    }

    /**
     * Deletes a published connection, using the same steps as list, and returns the command's
     * response as it is.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.delete")
    public DeletePublishedConnectionResponse delete(DeletePublishedConnectionRequest request) {
        final DeletePublishedConnectionContext context = new DeletePublishedConnectionContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_deleteCommand, context);
    }

    /**
     * Creates a revision. The result is held in a local variable only so it can be returned, so
     * the flow is the same as in the other endpoints.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.createRevision")
    public PublishedConnection createRevision(CreatePublishedConnectionRevisionRequest request) {
        final CreatePublishedConnectionRevisionContext context = new CreatePublishedConnectionRevisionContext(request);
        ensureAuthenticated(context);
        PublishedConnection pconn = executeWithResult(m_createRevisionCommand, context);
        return pconn;
    }

    /**
     * Updates a revision and, like createRevision, returns the command's PublishedConnection
     * unchanged.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.updateRevision")
    public PublishedConnection updateRevision(UpdatePublishedConnectionRevisionRequest request) {
        final UpdatePublishedConnectionRevisionContext context = new UpdatePublishedConnectionRevisionContext(request);
        ensureAuthenticated(context);
        PublishedConnection pconn = executeWithResult(m_updateRevisionCommand, context);
        return pconn;
    }

    /**
     * Fetches one revision of a published connection through its own command, after the context
     * has been authenticated.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.getRevision")
    public PublishedConnection getRevision(GetPublishedConnectionRevisionRequest request) {
        final GetPublishedConnectionRevisionContext context = new GetPublishedConnectionRevisionContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_getRevisionCommand, context);
    }

    /**
     * Looks up the inflight revision luid through a dedicated command and returns the response
     * message that the command builds.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.getInflightRevisionLuid")
    public GetPublishedConnectionInflightRevisionLuidResponse getInflightRevisionLuid(
        GetPublishedConnectionInflightRevisionLuidRequest request) {
        final GetPublishedConnectionInflightRevisionLuidContext context =
            new GetPublishedConnectionInflightRevisionLuidContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_getPConnInflightRevisionLuidCmd, context);
    }

    /**
     * Activates a revision and returns the PublishedConnection that the command yields; the
     * command arrives through the constructor parameter activeRevisionCommand.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.activateRevision")
    public PublishedConnection activateRevision(ActivatePublishedConnectionRevisionRequest request) {
        final ActivatePublishedConnectionRevisionContext context = new ActivatePublishedConnectionRevisionContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_activateRevisionCommand, context);
    }

    /**
     * Deletes a single revision. This is separate from delete, which works on the whole published
     * connection.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.deleteRevision")
    public DeletePublishedConnectionRevisionResponse deleteRevision(DeletePublishedConnectionRevisionRequest request) {
        final DeletePublishedConnectionRevisionContext context = new DeletePublishedConnectionRevisionContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_deleteRevisionCommand, context);
    }

    /**
     * Checks edit permission for a revision. The caller is still authenticated first, so the
     * context handed to the permission command already holds the resolved or impersonated user.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.checkEditPconnRevisionPermission")
    public CheckEditPconnPermissionResponse checkEditPconnRevisionPermission(CheckEditPconnPermissionRequest request) {
        final CheckEditPconnRevisionPermissionContext context = new CheckEditPconnRevisionPermissionContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_checkEditPconnRevisionPermissionCmd, context);
    }

    /**
     * Lists columns, following the same authenticate-then-execute order as every other endpoint.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.listColumns")
    public ListColumnsResponse listColumns(ListColumnsRequest request) {
        final ListColumnsContext context = new ListColumnsContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_listColumnsCommand, context);
    }

    /**
     * Lists column sync details through its own command; nothing is shared with listColumns apart
     * from the authentication step.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.listColumnSyncDetails")
    public ListColumnSyncDetailsResponse listColumnSyncDetails(ListColumnSyncDetailsRequest request) {
        final ListColumnSyncDetailsContext context = new ListColumnSyncDetailsContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_listColumnSyncDetailsCommand, context);
    }

    /**
     * Runs a metadata sync on the authenticated context and returns the command's response.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.syncMetadata")
    public SyncMetadataResponse syncMetadata(SyncMetadataRequest request) {
        final SyncMetadataContext context = new SyncMetadataContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_syncMetadataCommand, context);
    }

    /**
     * Updates columns and returns a protobuf Empty instead of a response message, so a caller
     * receives no payload back.
     */
    @Instrumented("microservices.publishedconnections.PublishedConnectionController.updateColumns")
    public Empty updateColumns(UpdateColumnsRequest request) {
        final UpdateColumnsContext context = new UpdateColumnsContext(request);
        ensureAuthenticated(context);
        return executeWithResult(m_updateColumnsCommand, context);
    }

    /**
     * Resolves the caller for one request and stores that user on the context; every endpoint
     * calls this before executeWithResult. The actor is looked up from the request message through
     * ActorV1Context, and its session id decides which path is taken. For example, an actor with
     * an empty session id, a site id and a user luid is first authenticated as that site's service
     * process user and then impersonated as that user luid. An actor that has a session id is
     * resolved from the session alone, and its site id and user luid are not read.
     */
    private <T extends Message> void ensureAuthenticated(BaseContext<T> requestContext) {
        ProtobufActor actor = ActorV1Context.get(requestContext.getRequest());
        String sessionId = actor.getSessionId();
        IAuthenticatedUser authUser;
        // The null check comes before isEmpty, so a missing session id takes the impersonation
        // path instead of throwing.
        if (sessionId == null || sessionId.isEmpty()) {
            // no session: impersonate the actor's user through the site's service process user
            IAuthenticatedUser processAuthUser = m_authorizationService.getAuthenticatedServiceProcessUser(actor.getSiteId());
            // The impersonated user, not the process user, is the one that is stored on the
            // context.
            authUser = m_authorizationService.impersonateUser(processAuthUser, actor.getUserLuid());
        } else {
            try {
                // The second argument is always passed as true here. MissingDataException is the
                // only exception converted below; any other failure propagates unchanged.
                authUser = m_authenticationService.resolveSessionId(sessionId, true);
            } catch (MissingDataException e) {
                // Wraps the lookup failure in a runtime exception with a fixed error code, a
                // NeedsClassification error source and UNKNOWN status, and keeps the original as
                // its cause. The assignment below is skipped, so no user is set on the context.
                throw new TableauRuntimeException(
                    new ServerStatusInfo(
                        new TableauErrorCode(-616417883),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN),
                    e);
            }

        }
        // Reached only when neither path threw, so this is the one place where the context gets
        // its user before the command runs.
        requestContext.setAuthenticatedUser(authUser);
    }
}

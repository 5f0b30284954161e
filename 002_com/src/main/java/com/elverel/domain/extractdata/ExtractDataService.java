/*
 * Client for the remote extract service over gRPC. Each public method builds a protobuf request
 * and makes the call inside an ActorV1Context bound to an actor built from the authenticated user.
 * It logs the request and the response, then turns the returned command state into an
 * ExtractStatus. Any Throwable, including one from building the actor, goes to
 * handleGrpcExceptions, which always throws a RuntimeException. The only state the methods share
 * is the gRPC client and the logger.
 */
package com.elverel.domain.extractdata;

import com.google.protobuf.StringValue;
import com.vallalor.extract.extractservice.v2.ExtractServiceProtobuf;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.elverel.domain.extractdata.grpc.ExtractServiceGrpcClient;
import com.elverel.domain.extractdata.model.ExtractCommand;
import com.elverel.domain.extractdata.model.ExtractCommandStatus;
import com.elverel.domain.extractdata.model.ExtractOperation;
import com.elverel.domain.extractdata.model.ExtractStatus;
import com.elverel.domain.extractdata.model.ExtractStatusTranslator;
import com.elverel.domain.extractdata.model.ExtractableResourceType;
import com.elverel.domain.extractdata.model.ExtractableResourceTypeTranslator;
import com.elverel.domain.extractdata.model.TransactionLevel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExtractDataService implements IExtractDataService {
    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Sent as the caller of create and refresh requests, but not of delete, status or cancel
     * requests.
     */
    private static final String CALLER_NAME = "backgrounder";

    private final ExtractServiceGrpcClient m_grpcClient;

    @Autowired
    public ExtractDataService(final ExtractServiceGrpcClient grpcClient)
    {
        m_grpcClient = grpcClient;
    }

    @Override
    public ExtractCommand issueExtractRequest(ExtractOperation operation,
                                              String extractableResourceObjectId,
                                              ExtractableResourceType type,
                                              List<String> extractItems, TransactionLevel level,
                                              IAuthenticatedUser user)
    {
        try
        {
            // The actor is built before the call and bound for the duration of the lambda; a null
            // user, or one whose getUser() is null, fails there and is rethrown through
            // handleGrpcExceptions.
            return ActorV1Context.with(buildActor(user)).call(() -> {
                ExtractServiceProtobuf.ExtractableResourceObject resourceObject =
                        ExtractServiceProtobuf.ExtractableResourceObject.newBuilder()
                                .setObjectId(extractableResourceObjectId)
                                .setType(ExtractableResourceTypeTranslator.translateToProtobufResourceType(
                                        type))
                                .setSiteLuid(user.getSiteLuid())
                                .build();

                // A null starting item list or null element is rejected by the protobuf builder,
                // and a level whose value the protobuf enum lacks gives null from forNumber, which
                // the setter also rejects.
                ExtractServiceProtobuf.ExtractOperationRequest request =
                        ExtractServiceProtobuf.ExtractOperationRequest.newBuilder()
                                .setObject(resourceObject)
                                .addAllStartingItems(extractItems)
                                .setCaller(StringValue.newBuilder().setValue(CALLER_NAME).build())
                                .setTransactionLevel(ExtractServiceProtobuf.TransactionalLevel.forNumber(level.getValue()))
                                .build();

                m_logger.info("{} the extract with request: {}", operation, request);

                ExtractServiceProtobuf.ExtractOperationResponse response;
                // Only create and increment have their own calls; every other operation, for
                // example a full refresh, goes to fullRefreshExtract.
                switch (operation)
                {
                    case EXTRACT_SERVICE_CREATE:
                        response = m_grpcClient.getService().createExtract(request);
                        break;
                    case EXTRACT_SERVICE_INCREMENT:
                        response = m_grpcClient.getService().incrementalRefreshExtract(request);
                        break;
                    default:
                        response = m_grpcClient.getService().fullRefreshExtract(request);
                }

                m_logger.info("Refreshing the extract has response: {}", response);
                // Only the command id and translated state are kept; the rest of the response is
                // discarded after logging.
                return new ExtractCommand(response.getCommand().getCommandId(),
                        ExtractStatusTranslator.translateToExtractStatus(
                                response.getCommand().getState()));
            });
        }
        catch (Throwable ex)
        {
            // handleGrpcExceptions always throws, so the null return only satisfies the method's
            // return type.
            handleGrpcExceptions(ex);
            return null;
        }
    }

    public ExtractCommand deleteExtractByExtractId(String extractableResourceObjectId,
                                                   ExtractableResourceType type,
                                                   String extractId,
                                                   IAuthenticatedUser user)
    {
        try
        {
            // Same flow as issueExtractRequest, but the request names one extract by id instead of
            // carrying starting items or a transaction level.
            return ActorV1Context.with(buildActor(user)).call(() -> {
                ExtractServiceProtobuf.ExtractableResourceObject resourceObject =
                        ExtractServiceProtobuf.ExtractableResourceObject.newBuilder()
                                .setObjectId(extractableResourceObjectId)
                                .setType(ExtractableResourceTypeTranslator.translateToProtobufResourceType(
                                        type))
                                .setSiteLuid(user.getSiteLuid())
                                .build();

                ExtractServiceProtobuf.DeleteExtractByExtractIdRequest request =
                        ExtractServiceProtobuf.DeleteExtractByExtractIdRequest.newBuilder()
                                .setObject(resourceObject)
                                .setExtractId(extractId)
                                .setToken("")
                                .build();

                m_logger.info("Delete the extract with request: {}", request);

                // Deletion returns an asynchronous command like create and refresh, so callers
                // track it through the returned id and state.
                ExtractServiceProtobuf.ExtractOperationResponse response =
                        m_grpcClient.getService().deleteExtractByExtractId(request);

                m_logger.info("Delete the extract has response: {}", response);
                return new ExtractCommand(response.getCommand().getCommandId(),
                        ExtractStatusTranslator.translateToExtractStatus(
                                response.getCommand().getState()));
            });
        }
        catch (Throwable ex)
        {
            // Never reached with a normal return, since handleGrpcExceptions always throws.
            handleGrpcExceptions(ex);
            return null;
        }
    }

    @Override
    public ExtractCommandStatus getExtractCommandStatus(ExtractCommand command,
                                                        IAuthenticatedUser user)
    {
        try
        {
            return ActorV1Context.with(buildActor(user)).call(() -> {
                // Only the command id is sent; the user reaches the service solely through the
                // bound actor.
                ExtractServiceProtobuf.GetExtractCommandStatusRequest request =
                        ExtractServiceProtobuf.GetExtractCommandStatusRequest.newBuilder()
                                .setCommandId(command.getCommandId())
                                .build();

                m_logger.info("Get extract command status with request: {}", request);
                ExtractServiceProtobuf.GetExtractCommandStatusResponse response =
                        m_grpcClient.getService().getExtractCommandStatus(request);

                m_logger.info("Getting extract command status has response: {}.", response);
                // The command sits inside the status wrapper; its message is read from a
                // StringValue, which reads as an empty string when the service leaves it unset.
                ExtractServiceProtobuf.ExtractCommand esCommand = response.getCommandStatus().getCommand();
                return new ExtractCommandStatus(
                        ExtractStatusTranslator.translateToExtractStatus(esCommand.getState()),
                        esCommand.getMessage().getValue());
            });
        }
        catch (Throwable ex)
        {
            handleGrpcExceptions(ex);
            // Unreachable in practice, because handleGrpcExceptions throws before this fallback
            // status is built.
            return new ExtractCommandStatus(ExtractStatus.NONE, "");
        }

    }

    @Override
    public boolean cancelExtractCommand(String commandId, String reason, IAuthenticatedUser user)
    {
        try
        {
            return ActorV1Context.with(buildActor(user)).call(() -> {
                ExtractServiceProtobuf.CancelExtractCommandRequest request =
                        ExtractServiceProtobuf.CancelExtractCommandRequest.newBuilder()
                                .setCommandId(commandId)
                                .setCancellationReason(reason)
                                .build();

                m_logger.info("Cancel extract command with request: {}", request);
                ExtractServiceProtobuf.CancelExtractCommandResponse response =
                        m_grpcClient.getService().cancelExtractCommand(request);

                m_logger.info("Cancelling extract command has response: {}", response);
                ExtractStatus status = ExtractStatusTranslator.translateToExtractStatus(
                        response.getCommand().getState());
                // True only when the service reports the command as canceled in this response; any
                // other state, pending ones included, yields false.
                return ExtractStatus.CANCELED == status;
            });
        }
        catch (Throwable ex)
        {
            handleGrpcExceptions(ex);
            return false;
        }

    }

    private ProtobufActor buildActor(final IAuthenticatedUser user)
    {
        // Every identity field comes from the user, so a null user or a null getUser() result
        // throws here.
        return ProtobufActor.newBuilder()
                .setUserId(user.getUserId())
                .setSiteId(user.getSiteId())
                .setSessionId(user.getSessionId())
                .setUsername(user.getQualifiedName())
                .setSiteLuid(user.getSiteLuid())
                .setUserLuid(user.getUser().getLuid())
                .build();
    }

    private void handleGrpcExceptions(Throwable ex)
    {
        // A service error is reported with its cause
        Throwable rethrowable = ex instanceof ServiceInternalErrorException ? ex.getCause() : ex;

        if (ex instanceof ServiceInternalErrorException)
        {
            ServiceInternalErrorException serviceError = (ServiceInternalErrorException) ex;
            String serviceName = serviceError.getServiceName();
            String operationName = serviceError.getOperationName();

            String msg =
                    String.format("%s has an error on %s operation.", serviceName, operationName);
            // Only service errors are logged here; other failures are rethrown without a log line
            // from this class.
            m_logger.error(msg, rethrowable);
            // For example, service name "extracts" and operation "create" give "extracts has an
            // error on create operation." as the message of the thrown exception.
            rethrowable = new RuntimeException(msg, rethrowable);
        }

        // RuntimeExceptions are thrown unchanged and checked ones are wrapped, so callers never
        // see a checked exception.
        throw rethrowable instanceof RuntimeException ? (RuntimeException) rethrowable
                : new RuntimeException(rethrowable);
    }
}

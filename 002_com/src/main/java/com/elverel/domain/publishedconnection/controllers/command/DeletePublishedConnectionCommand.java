/*
 * Deletes the published connection named by the request's LUID for the authenticated user and
 * reports success in a response message. doExecute clears the success flag, parses the LUID, calls
 * the service, and sets the flag only after the delete call returns; doGetResult wraps that flag
 * in a new response each time it is called.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionResponse;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.publishedconnection.controllers.context.DeletePublishedConnectionContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class DeletePublishedConnectionCommand extends CommandBase<DeletePublishedConnectionContext, DeletePublishedConnectionResponse> {

    private final Logger m_logger = LoggerFactory.getLogger(DeletePublishedConnectionCommand.class);
    private final IPublishedConnectionService m_pconnService;
    /**
     * True only after a delete call in the latest doExecute returned without throwing.
     */
    private boolean m_result;

    @Autowired
    public DeletePublishedConnectionCommand(
            IPublishedConnectionService pconnService) {
        m_pconnService = pconnService;
        m_result = false;
    }

    @Instrumented("microservices.pconnPersistence.DeletePublishedConnectionCommand.doExecute")
    @Override
    public void doExecute(DeletePublishedConnectionContext context) {
        // Reset at the start so a second execution of the same instance cannot report an earlier
        // success if this one throws.
        m_result = false;
        IAuthenticatedUser actor = context.getAuthenticatedUser();
        DeletePublishedConnectionRequest request = context.getRequest();
        // A LUID that is not a valid UUID string makes UUID.fromString throw
        // IllegalArgumentException, leaving the flag false and making no service call.
        UUID pconnLuid = UUID.fromString(request.getPconnLuid());
        m_pconnService.deletePublishedConnection(actor, pconnLuid);
        // Reached only when deletePublishedConnection did not throw.
        m_result = true;
    }

    @Override
    public DeletePublishedConnectionResponse doGetResult() {
        // Builds a new response from the flag on every call; before any execution it reports
        // false.
        return DeletePublishedConnectionResponse.newBuilder()
                .setSuccess(m_result)
                .build();
    }
}

/*
 * Deletes a single published-connection revision for the authenticated user and reports success as
 * a response message. doExecute clears the success flag, parses the revision LUID from the
 * request, asks the revision service to delete it, and sets the flag only once that call returns.
 * doGetResult builds a new response from the flag each time, so it reports false before execution
 * or after a failed one.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.DeletePublishedConnectionRevisionResponse;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.publishedconnection.controllers.context.DeletePublishedConnectionRevisionContext;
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
public class DeletePublishedConnectionRevisionCommand extends CommandBase<DeletePublishedConnectionRevisionContext, DeletePublishedConnectionRevisionResponse> {

    private final Logger m_logger = LoggerFactory.getLogger(DeletePublishedConnectionCommand.class);
    private final IPublishedConnectionRevisionService m_pconnRevisionService;
    /**
     * Holds the outcome of the latest execution; false until a delete call has returned.
     */
    private boolean m_result;

    @Autowired
    public DeletePublishedConnectionRevisionCommand(
            IPublishedConnectionRevisionService pconnRevisionService) {
        m_pconnRevisionService = pconnRevisionService;
        // Starts false so a result read before any execution reports no success.
        m_result = false;
    }

    @Instrumented("microservices.pconnPersistence.DeletePublishedConnectionRevisionCommand.doExecute")
    @Override
    public void doExecute(DeletePublishedConnectionRevisionContext context) {
        // Cleared first so a repeated execution that fails does not keep the true value from an
        // earlier run.
        m_result = false;
        IAuthenticatedUser user = context.getAuthenticatedUser();
        DeletePublishedConnectionRevisionRequest request = context.getRequest();
        // A revision LUID that is not a valid UUID string makes UUID.fromString throw
        // IllegalArgumentException, so the service is not called and the flag stays false.
        UUID revisionLuid = UUID.fromString(request.getRevisionLuid());
        m_pconnRevisionService.deleteRevision(user, revisionLuid);
        // Reached only when deleteRevision returned normally; an exception from it leaves the flag
        // false.
        m_result = true;
    }

    @Override
    public DeletePublishedConnectionRevisionResponse doGetResult() {
        // Builds a fresh response carrying only the success flag on each call.
        return DeletePublishedConnectionRevisionResponse.newBuilder()
                .setSuccess(m_result)
                .build();
    }
}

/*
 * Checks whether the authenticated user may edit the revision named in the request and reports the
 * answer as a response message. doExecute parses the revision LUID, asks the revision service, and
 * stores the boolean; doGetResult builds a new response from that boolean on each call, so it
 * reports false if doExecute has not run or threw before storing the answer.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.CheckEditPconnPermissionResponse;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.publishedconnection.controllers.context.CheckEditPconnRevisionPermissionContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class CheckEditPconnRevisionPermissionCommand extends QueryCommandBase<CheckEditPconnRevisionPermissionContext, CheckEditPconnPermissionResponse> {
    private final IPublishedConnectionRevisionService m_pconnService;
    /**
     * Defaults to false so a result read before a successful check never grants permission.
     */
    private boolean m_permissionGranted = false;

    @Autowired
    public CheckEditPconnRevisionPermissionCommand(IPublishedConnectionRevisionService pconnService) {
        m_pconnService = pconnService;
    }

    @Instrumented("microservices.pconnPersistence.CheckEditPconnRevisionPermissionCommand.doExecute")
    @Override
    public void doExecute(CheckEditPconnRevisionPermissionContext context) {
        IAuthenticatedUser actor = context.getAuthenticatedUser();
        // A revision LUID that is not a valid UUID string makes UUID.fromString throw
        // IllegalArgumentException before the service is asked.
        UUID revisionLuid = UUID.fromString(context.getRequest().getRevisionLuid());
        m_permissionGranted = m_pconnService.canEditRevision(actor, revisionLuid);
    }

    @Override
    public CheckEditPconnPermissionResponse doGetResult() {
        // A fresh response is built on every call, carrying only the permission flag.
        return CheckEditPconnPermissionResponse.newBuilder()
                .setPermissionGranted(m_permissionGranted)
                .build();
    }
}

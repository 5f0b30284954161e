/*
 * Activates an inflight revision of a published connection and returns the connection, with its
 * tables and the activated revision, as a protobuf message. doExecute runs three steps in order:
 * activate the revision named in the request, reload its parent connection with tables using the
 * parent LUID from the activated revision, then translate both into the result. doGetResult only
 * returns the message stored by doExecute, so it yields null until doExecute has completed.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ActivatePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.publishedconnection.controllers.context.ActivatePublishedConnectionRevisionContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the m_result written by one
 * execution lives only in that instance.
 */
@Scope("prototype")
@Component
public class ActivatePublishedConnectionRevisionCommand extends CommandBase<ActivatePublishedConnectionRevisionContext, PublishedConnection> {
    private final Logger m_logger = LoggerFactory.getLogger(ActivatePublishedConnectionRevisionCommand.class);
    private final DomainToProtobufTranslator m_domainToProtobufTranslator;
    private final IPublishedConnectionRevisionService m_revisionService;
    private final IPublishedConnectionService m_pconnService;

    /**
     * Set only by doExecute; stays null if execution throws before the translation step.
     */
    private PublishedConnection m_result;

    @Autowired
    public ActivatePublishedConnectionRevisionCommand(
            DomainToProtobufTranslator domainToProtobufTranslator,
            IPublishedConnectionRevisionService revisionService,
            IPublishedConnectionService pconnService) {
        m_domainToProtobufTranslator = domainToProtobufTranslator;
        m_revisionService = revisionService;
        m_pconnService = pconnService;
    }

    @Instrumented("microservices.pconnPersistence.ActivatePublishedConnectionRevisionCommand.doExecute")
    @Override
    public void doExecute(ActivatePublishedConnectionRevisionContext context) {
        ActivatePublishedConnectionRevisionRequest request = context.getRequest();
        IAuthenticatedUser actor = context.getAuthenticatedUser();
        // The revision LUID string must parse as a UUID; UUID.fromString throws
        // IllegalArgumentException otherwise, before any service call is made.
        IPublishedConnectionRevision activatedPconnRevision = m_revisionService.activateInflightRevision(actor, UUID.fromString(request.getRevisionLuid()));
        // The connection is fetched after activation so the tables and state passed to the
        // translator are read after the activation call has returned.
        IPublishedConnectionAndTables activatedPconnAndTables = m_pconnService.getPublishedConnectionWithTables(actor, activatedPconnRevision.getParentPublishedConnectionLuid());
        m_result = m_domainToProtobufTranslator.toProtobuf(activatedPconnAndTables, activatedPconnRevision);
    }

    @Override
    public PublishedConnection doGetResult() {
        // Returns the stored message without rebuilding it, so repeated calls give the same
        // object.
        return m_result;
    }
}

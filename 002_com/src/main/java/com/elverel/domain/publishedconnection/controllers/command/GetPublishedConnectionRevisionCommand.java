/*
 * Loads one revision chosen by its luid, together with the published connection and tables it
 * belongs to, and translates both into a PublishedConnection protobuf message. The request carries
 * only the revision luid. The connection luid is read from the loaded revision, so the revision
 * lookup has to come first. doExecute stores the message in m_result and doGetResult returns it.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.publishedconnection.controllers.context.GetPublishedConnectionRevisionContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class GetPublishedConnectionRevisionCommand
        extends QueryCommandBase<GetPublishedConnectionRevisionContext, PublishedConnectionProtobuf.PublishedConnection> {    private final IPublishedConnectionService m_pconnService;
    private final IPublishedConnectionRevisionService m_pconnRevisionService;
    private final DomainToProtobufTranslator m_pconnTranslator;

    /**
     * Null until doExecute has run on this instance.
     */
    private PublishedConnectionProtobuf.PublishedConnection m_result;

    @Autowired
    public GetPublishedConnectionRevisionCommand(
            final IPublishedConnectionService pconnService,
            final IPublishedConnectionRevisionService pconnRevisionService,
            final DomainToProtobufTranslator pconnTranslator) {
        super();

        m_pconnService = pconnService;
        m_pconnRevisionService = pconnRevisionService;
        m_pconnTranslator = pconnTranslator;
    }

    @Override
    @Instrumented(value = "microservices.pconnPersistence.GetPublishedConnectionRevisionCommand.doExecute")
    public void doExecute(final GetPublishedConnectionRevisionContext context) {
        PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRevisionRequest request = context.getRequest();
        IAuthenticatedUser actor = context.getAuthenticatedUser();

        // An empty or malformed revision luid makes UUID.fromString throw
        // IllegalArgumentException.
        UUID revisionLuid = UUID.fromString(request.getRevisionLuid());

        IPublishedConnectionRevision foundPconnRevision =
                m_pconnRevisionService.getRevisionByLuid(actor, revisionLuid);

        // The parent luid is taken from the revision just loaded, so the connection fetched always
        // matches the revision that is returned.
        IPublishedConnectionAndTables foundPconnAndTables =
                m_pconnService.getPublishedConnectionWithTables(
                        actor,  foundPconnRevision.getParentPublishedConnectionLuid());

        // This two-argument overload takes no connection-name map, unlike the active-revision
        // lookup in GetPublishedConnectionCommand.
        m_result = m_pconnTranslator.toProtobuf(foundPconnAndTables, foundPconnRevision);
    }

    @Override
    public PublishedConnectionProtobuf.PublishedConnection doGetResult() {
        return m_result;
    }
}

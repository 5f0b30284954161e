/*
 * Loads one published connection with its tables and its active revision for the calling user and
 * turns them into a PublishedConnection protobuf message. doExecute reads the connection luid from
 * the request and fetches the connection and the active revision through the two services. It then
 * passes both to the translator and keeps the message in m_result, which doGetResult returns.
 * doGetResult therefore yields null unless doExecute has already run on this instance. Prototype
 * scope gives a new instance per bean lookup, so m_result is not shared between lookups.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.publishedconnection.controllers.context.GetPublishedConnectionContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class GetPublishedConnectionCommand
        extends QueryCommandBase<GetPublishedConnectionContext, PublishedConnectionProtobuf.PublishedConnection> {    private final IPublishedConnectionService m_pconnService;
    private final IPublishedConnectionRevisionService m_pconnRevisionService;
    private final DomainToProtobufTranslator m_pconnTranslator;

    /**
     * Holds the translated message; stays null until doExecute completes.
     */
    private PublishedConnectionProtobuf.PublishedConnection m_result;

    @Autowired
    public GetPublishedConnectionCommand(
            final IPublishedConnectionService pconnService,
            final IPublishedConnectionRevisionService pconnRevisionService,
            final DomainToProtobufTranslator pconnTranslator) {
        super();

        m_pconnService = pconnService;
        m_pconnRevisionService = pconnRevisionService;
        m_pconnTranslator = pconnTranslator;
    }

    @Override
    @Instrumented(value = "microservices.pconnPersistence.GetPublishedConnectionCommand.doExecute")
    public void doExecute(final GetPublishedConnectionContext context) {
        PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionRequest request = context.getRequest();
        IAuthenticatedUser actor = context.getAuthenticatedUser();

        // UUID.fromString throws IllegalArgumentException for an empty or malformed luid, so a bad
        // request fails before any service call.
        UUID pconnLuid = UUID.fromString(request.getPconnLuid());

        IPublishedConnectionAndTables foundPconnAndTables = m_pconnService.getPublishedConnectionWithTables(actor, pconnLuid);
        // The no-argument orElseThrow throws NoSuchElementException when the connection has no
        // active revision, so such a connection fails this query instead of being translated
        // without a revision.
        IPublishedConnectionRevision activePconnRevision = m_pconnRevisionService.getPublishedConnectionActiveRevision(actor, pconnLuid).orElseThrow();

        // An empty immutable map is passed, so the translator receives no connection names to look
        // up by connection luid.
        final Map<String, String> connectionNamesByConnectionLuid = Collections.<String, String>emptyMap();

        m_result = m_pconnTranslator.toProtobuf(foundPconnAndTables, activePconnRevision, connectionNamesByConnectionLuid);
    }

    @Override
    public PublishedConnectionProtobuf.PublishedConnection doGetResult() {
        return m_result;
    }
}

/*
 * Lists the columns of one table in a published connection revision, acting as a system process
 * user. doExecute first chooses the identity, server-wide or per site. It then works out which
 * revision to read, either the one named in the request or the connection's active revision, and
 * asks the revision service for that table's columns. The translator turns them into the response
 * kept in m_result, which doGetResult returns unchanged.
 */
package com.elverel.domain.publishedconnection.controllers.command.system;

import com.google.common.base.Strings;
import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTableColumn;
import com.elverel.domain.publishedconnection.controllers.command.DomainToProtobufTranslator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collection;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class ListColumnsSystemCommand
    extends CommandBase<PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest,
        PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse> {

    @Autowired
    public ListColumnsSystemCommand(final IPublishedConnectionRevisionService pconnRevisionService,
            final SystemProcessUserFactory systemProcessUserFactory, final DomainToProtobufTranslator translator) {
        m_pconnRevisionService = pconnRevisionService;
        m_systemProcessUserFactory = systemProcessUserFactory;
        m_translator = translator;
    }

    @Override
    @Instrumented("microservices.pconnPersistence.ListColumnsSystemCommand.doExecute")
    public void doExecute(final PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest request) {
        IAuthenticatedUser systemProcessUser;
        // With no parent site LUID the server identity is used; otherwise the factory parses the
        // LUID string, looks up the site and uses that site's identity.
        if (Strings.isNullOrEmpty(request.getParentSiteLuid())) {
            systemProcessUser = m_systemProcessUserFactory.createForServer();
        } else {
            systemProcessUser = m_systemProcessUserFactory.createForSite(request.getParentSiteLuid());
        }

        UUID revisionLuid;
        // An explicit revision LUID wins over the connection LUID, so the active-revision lookup
        // is skipped whenever a revision LUID is sent.
        if (!request.getRevisionLuid().isEmpty()) {
            revisionLuid = UUID.fromString(request.getRevisionLuid());
        } else {
            // This branch runs only when no revision LUID is given. An empty or malformed
            // connection LUID makes UUID.fromString throw IllegalArgumentException.
            UUID pconnLuid = UUID.fromString(request.getPconnLuid());
            // A connection with no active revision fails the whole command with an
            // IllegalStateException that names the connection LUID, rather than returning an empty
            // column list.
            IPublishedConnectionRevision foundPconnRevision =
                    m_pconnRevisionService.getPublishedConnectionActiveRevision(systemProcessUser, pconnLuid)
                            .orElseThrow(() -> new IllegalStateException("no active revision found for pconn luid " +
                                    pconnLuid));
            revisionLuid = foundPconnRevision.getLuidAsUuid();
        }

        // The table LUID is required in both branches and is parsed only after the revision has
        // been resolved.
        UUID tableLuid = UUID.fromString(request.getTableLuid());
        Collection<IPublishedConnectionRevisionTableColumn> columns =
                m_pconnRevisionService.listColumns(systemProcessUser, revisionLuid, tableLuid);
        m_result = m_translator.toListColumnsResponseProtobuf(columns);
    }

    @Override
    public PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse doGetResult() {
        return m_result;
    }

    private final IPublishedConnectionRevisionService m_pconnRevisionService;
    private final SystemProcessUserFactory m_systemProcessUserFactory;
    private final DomainToProtobufTranslator m_translator;
    private PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse m_result;
}

/*
 * Lists sync details for the columns of one table within a published connection revision and
 * translates them into a ListColumnSyncDetailsResponse. doExecute first settles on a revision
 * luid, taken from the request if it is given or else from the connection's active revision. It
 * then asks the revision service for the table's columns and stores the translated response, which
 * doGetResult returns.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTableColumn;
import com.elverel.domain.publishedconnection.controllers.context.ListColumnSyncDetailsContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collection;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Returns column sync details for a table in a published connection revision.
 */
@Component
@Scope("prototype")
public class ListColumnSyncDetailsCommand
    extends QueryCommandBase<ListColumnSyncDetailsContext, PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsResponse>
{
    private final IPublishedConnectionRevisionService m_pconnRevisionService;
    private final DomainToProtobufTranslator m_translator;
    /**
     * Null until doExecute completes.
     */
    private PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsResponse m_result;

    public ListColumnSyncDetailsCommand(
        IPublishedConnectionRevisionService pconnRevisionService,
        DomainToProtobufTranslator translator)
    {
        m_pconnRevisionService = pconnRevisionService;
        m_translator = translator;
    }

    @Override
    @Instrumented(value = "microservices.pconnPersistence.ListColumnsCommand.doExecute")
    public void doExecute(ListColumnSyncDetailsContext context)
    {
        PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsRequest request = context.getRequest();
        IAuthenticatedUser actor = context.getAuthenticatedUser();

        UUID revisionLuid;
        // An unset protobuf string reads as "", so emptiness means no revision was asked for. For
        // example, revisionLuid "" with pconnLuid P resolves to P's active revision, while a
        // non-empty revisionLuid ignores pconnLuid.
        if (!request.getRevisionLuid().isEmpty()) {
            revisionLuid = UUID.fromString(request.getRevisionLuid());
        } else {
            // No revision luid specified, so default to the active revision.
            UUID pconnLuid = UUID.fromString(request.getPconnLuid());
            // When the connection has no active revision, this throws IllegalStateException with
            // the connection luid in the message.
            final IPublishedConnectionRevision foundPconnRevision =
                    m_pconnRevisionService.getPublishedConnectionActiveRevision(actor, pconnLuid)
                            .orElseThrow(() -> new IllegalStateException("no active revision " +
                                    "found for pconn luid "+pconnLuid));

            revisionLuid = (foundPconnRevision.getLuidAsUuid());
        }

        // The table luid is required in both branches; an empty or malformed value throws
        // IllegalArgumentException from UUID.fromString.
        UUID tableLuid = UUID.fromString(request.getTableLuid());

        Collection<IPublishedConnectionRevisionTableColumn> columns =
                m_pconnRevisionService.listColumnSyncDetails(actor, revisionLuid,
                        tableLuid);

        // The translator builds the whole response from the collection, whatever its size.
        m_result =  m_translator.toListColumnSyncDetailsResponseProtobuf(columns);
    }

    @Override
    public PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsResponse doGetResult()
    {
        return m_result;
    }
}

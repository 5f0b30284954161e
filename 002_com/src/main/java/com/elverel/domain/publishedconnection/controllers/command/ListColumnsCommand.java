/*
 * Lists column metadata for one table within a published connection revision as a
 * ListColumnsResponse. The revision is the one named in the request or, when that field is empty,
 * the connection's active revision. doExecute resolves that revision, parses the table luid and
 * fetches the columns from the revision service. It stores the translated response for
 * doGetResult.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTableColumn;
import com.elverel.domain.publishedconnection.controllers.context.ListColumnsContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collection;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Returns column metadata for a table in a published connection revision.
 */
@Component
@Scope("prototype")
public class ListColumnsCommand
    extends QueryCommandBase<ListColumnsContext, PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse>
{
    private final IPublishedConnectionRevisionService m_pconnRevisionService;
    private final DomainToProtobufTranslator m_translator;
    /**
     * Null until doExecute has run.
     */
    private PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse m_result;

    public ListColumnsCommand(
        IPublishedConnectionRevisionService pconnRevisionService,
        DomainToProtobufTranslator translator)
    {
        m_pconnRevisionService = pconnRevisionService;
        m_translator = translator;
    }

    @Override
    @Instrumented(value = "microservices.pconnPersistence.ListColumnsCommand.doExecute")
    public void doExecute(ListColumnsContext context)
    {
        PublishedConnectionPersistenceServiceProtobuf.ListColumnsRequest request = context.getRequest();
        IAuthenticatedUser actor = context.getAuthenticatedUser();

        UUID revisionLuid;
        // A missing revision luid arrives as the protobuf default "", so this branch uses it only
        // when it was actually supplied; pconnLuid is read only in the else branch.
        if (!request.getRevisionLuid().isEmpty()) {
            revisionLuid = UUID.fromString(request.getRevisionLuid());
        } else {
            // No revision luid specified, so default to the active revision.
            UUID pconnLuid = UUID.fromString(request.getPconnLuid());
            // If the connection has no active revision, IllegalStateException is thrown and no
            // columns are listed.
            final IPublishedConnectionRevision foundPconnRevision =
                    m_pconnRevisionService.getPublishedConnectionActiveRevision(actor, pconnLuid)
                            .orElseThrow(() -> new IllegalStateException("no active revision " +
                                    "found for pconn luid "+pconnLuid));

            revisionLuid = (foundPconnRevision.getLuidAsUuid());
        }

        // The table luid is parsed after the revision is resolved, so a malformed table luid still
        // fails only after any active-revision lookup.
        UUID tableLuid = UUID.fromString(request.getTableLuid());

        Collection<IPublishedConnectionRevisionTableColumn> columns =
                m_pconnRevisionService.listColumns(actor, revisionLuid,
                        tableLuid);

        // The column collection goes to the translator as is.
        m_result =  m_translator.toListColumnsResponseProtobuf(columns);
    }

    @Override
    public PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse doGetResult()
    {
        return m_result;
    }
}

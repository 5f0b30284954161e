/*
 * Reports whether the calling user has an in-flight revision of a published connection and whether
 * that revision differs from the active one. doExecute looks up the in-flight revision luid owned
 * by the actor and, only when one exists, runs doCheckHasChanges. doGetResult builds the response
 * from the two fields that doExecute left behind. With no in-flight revision, the response carries
 * no revision luid and hasChanges is false.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.google.protobuf.StringValue;
import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.publishedconnection.controllers.context.GetPublishedConnectionInflightRevisionLuidContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Optional;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class GetPublishedConnectionInflightRevisionLuidCommand
        extends QueryCommandBase<GetPublishedConnectionInflightRevisionLuidContext,
            PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidResponse> {
    private final IPublishedConnectionRevisionService m_revisionService;
    private final IPublishedConnectionService m_pconnService;

    /**
     * These defaults mean that calling doGetResult before doExecute, or after a lookup that found
     * nothing, yields a response with no luid and hasChanges false.
     */
    private Optional<UUID> m_inflightLuid = Optional.empty();
    private boolean m_hasChanges = false;

    @Autowired
    public GetPublishedConnectionInflightRevisionLuidCommand(
            final IPublishedConnectionRevisionService revisionService,
            final IPublishedConnectionService pconnService) {
        super();

        m_revisionService = revisionService;
        m_pconnService = pconnService;
    }

    @Override
    @Instrumented(value = "microservices.pconnPersistence.GetPublishedConnectionInflightRevisionLuidCommand.doExecute")
    public void doExecute(GetPublishedConnectionInflightRevisionLuidContext context) {
        PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidRequest request = context.getRequest();
        IAuthenticatedUser actor = context.getAuthenticatedUser();
        UUID pconnLuid = UUID.fromString(request.getPconnLuid());

        // Only a revision owned by the actor counts, so another user's in-flight revision leaves
        // this empty.
        m_inflightLuid = m_revisionService.getInflightRevisionLuidOwnedByActor(actor, pconnLuid);

        // The comparison runs only when an in-flight luid exists, so m_hasChanges keeps its false
        // default otherwise.
        m_inflightLuid.ifPresent(inflightLuidValue -> {
            m_hasChanges = doCheckHasChanges(actor, pconnLuid, inflightLuidValue);
        });
    }

    @Override
    public PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidResponse doGetResult() {
        PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidResponse.Builder grpcResponseBuilder =
                PublishedConnectionPersistenceServiceProtobuf.GetPublishedConnectionInflightRevisionLuidResponse.newBuilder();

        // The luid is wrapped in a StringValue and set only when present, so a caller can tell an
        // absent revision from an empty string.
        m_inflightLuid.ifPresent(inflightLuidValue -> grpcResponseBuilder.setRevisionLuid(StringValue.of(inflightLuidValue.toString())));
        grpcResponseBuilder.setHasChanges(m_hasChanges);

        return grpcResponseBuilder.build();
    }

    /**
     * Returns true when the connection has no active revision, since there is nothing to compare
     * against. Otherwise it returns true only when the active and in-flight revisions' revisable
     * properties differ.
     */
    private boolean doCheckHasChanges(IAuthenticatedUser actor, UUID pconnLuid, UUID inflightRevisionLuid) {
        boolean foundHasChanges = false;
        //Check if Published Connection has an active revision first
        Optional<IPublishedConnectionRevision> activeRevision =
                m_revisionService.getPublishedConnectionActiveRevision(actor, pconnLuid);

        if (activeRevision.isPresent()) {
            // The in-flight revision is loaded only in this branch because the comparison needs
            // both revisions.
            IPublishedConnectionRevision inflightRevision = m_revisionService.getRevisionByLuid(actor, inflightRevisionLuid);
            foundHasChanges = !activeRevision.get().revisablePropertiesEquals(inflightRevision);
        } else {
            foundHasChanges = true;
        }

        return foundHasChanges;
    }
}

/*
 * Creates or revises a published connection through an inflight revision and returns the saved
 * connection and revision as a protobuf message. doExecute first resolves the optional target
 * project and decodes the policy LUID from the revisable properties, then either creates a new
 * connection with an inflight revision (no connection LUID in the request) or clones the existing
 * connection into an inflight revision and optionally updates it. After that it moves the
 * connection to the requested project if needed, and finally reloads both connection and revision
 * so the result reflects every write. doGetResult returns what doExecute stored, or null before it
 * has run.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.google.common.base.Preconditions;
import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.CreatePublishedConnectionRevisionRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnectionRevisableProperties;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.CreatePublishedConnectionRevisionParams;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.UpdatePublishedConnectionRevisionParams;
import com.elverel.domain.publishedconnection.controllers.context.CreatePublishedConnectionRevisionContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class CreatePublishedConnectionRevisionCommand extends CommandBase<CreatePublishedConnectionRevisionContext, PublishedConnection> {
    private final Logger m_logger = LoggerFactory.getLogger(CreatePublishedConnectionRevisionCommand.class);
    private final DomainToProtobufTranslator m_domainToProtobufTranslator;
    private final ProtobufToDomainParamsTranslator m_protobufToDomainParamsTranslator;
    private final IPublishedConnectionService m_pconnService;
    private final IPublishedConnectionRevisionService m_pconnRevisionService;
    private final IProjectService m_projectService;

    /**
     * Written once at the end of doExecute; if any step before it throws, it keeps its previous
     * value.
     */
    private PublishedConnection m_result;

    @Autowired
    public CreatePublishedConnectionRevisionCommand(
            DomainToProtobufTranslator domainToProtobufTranslator,
            ProtobufToDomainParamsTranslator protobufToDomainParamsTranslator,
            IPublishedConnectionService pconnService,
            IPublishedConnectionRevisionService pconnRevisionService,
            IProjectService projectService) {
        m_domainToProtobufTranslator = domainToProtobufTranslator;
        m_protobufToDomainParamsTranslator = protobufToDomainParamsTranslator;
        m_pconnService = pconnService;
        m_pconnRevisionService = pconnRevisionService;
        m_projectService = projectService;
    }

    @Instrumented("microservices.pconnPersistence.CreatePublishedConnectionRevisionCommand.doExecute")
    @Override
    public void doExecute(CreatePublishedConnectionRevisionContext context) {
        CreatePublishedConnectionRevisionRequest request = context.getRequest();
        IAuthenticatedUser actor = context.getAuthenticatedUser();
        // The site ID comes from the actor and is used both for the project lookup and as the site
        // of a newly created connection.
        int siteId = actor.getUser().getSiteId();

        IProject requestProject = null;
        // The project is only looked up here; it is applied in maybeUpdateProject after the
        // revision exists, because only then is the connection LUID known.
        if (!ProtobufUtil.isDefaultValue(request.getParentProjectLuid())) {
            requestProject = m_projectService.getProjectBySiteIdAndLuid(
                    actor, siteId, request.getParentProjectLuid());
        }

        // Null marks that the request carried no properties; the create path rejects that, while
        // the clone path then skips its update step.
        PublishedConnectionRevisableProperties revisableProperties =
                request.hasPublishedConnectionProperties() ? request.getPublishedConnectionProperties() : null;

        // Extract the policy LUID. If it's an empty string, then explicitly set a null policy LUID to unset;
        // otherwise update/create a policy LUID value
        UUID policyLuid = null;
        // Together the two variables encode three cases: no policy wrapper gives null and false,
        // an empty value gives null and true, and any other value gives the parsed UUID and false.
        boolean policyLuidCleared = false;
        if (revisableProperties != null && revisableProperties.hasPolicyLuid()) {
            // A non-empty value that is not a valid UUID string makes UUID.fromString throw
            // IllegalArgumentException before any revision is created or cloned.
            String policyLuidProtobuf = revisableProperties.getPolicyLuid().getValue();
            if (policyLuidProtobuf.isEmpty()) {
                // empty string case
                policyLuidCleared = true;
            } else {
                // normal UUID case
                policyLuid = UUID.fromString(policyLuidProtobuf);
            }
        }

        // if no pconn luid in request, we are creating a new published connection with an inflight revision; otherwise
        // we first clone it to an inflight revision, then optionally update the inflight revision
        IPublishedConnectionRevision inflightRevision;
        if (ProtobufUtil.isDefaultValue(request.getPconnLuid())) {
            // A new connection cannot be built without properties, so a request with neither a
            // connection LUID nor properties fails here with NullPointerException.
            Preconditions.checkNotNull(revisableProperties);
            // For an unset display name, protobuf's getter returns the default wrapper, so an
            // empty name is passed; extract-enabled is null when its wrapper is absent, and a
            // Boolean otherwise.
            inflightRevision = m_pconnRevisionService.createNewPublishedConnectionWithInflightRevision(
                    actor,
                    CreatePublishedConnectionRevisionParams.newBuilder()
                            .withSiteId(siteId)
                            .withName(revisableProperties.getDisplayName().getValue())
                            .withTableParams(m_protobufToDomainParamsTranslator.getTableParams(revisableProperties))
                            .withConnectionAttributes(m_protobufToDomainParamsTranslator.getConnectionAttributeParams(revisableProperties))
                            .withExtractEnabled(revisableProperties.hasExtractEnabled() ?
                                    Boolean.valueOf(revisableProperties.getExtractEnabled().getValue()) : null)
                            .withPolicyLuid(policyLuid)
                            .withPolicyLuidCleared(policyLuidCleared)
                            .build());
        } else {
            // An existing connection's LUID must parse as a UUID; otherwise
            // IllegalArgumentException is thrown before the clone.
            UUID pconnLuid = UUID.fromString(request.getPconnLuid());
            // The clone always happens on this path, even when there are no properties to apply
            // afterwards.
            inflightRevision = m_pconnRevisionService.cloneToInflightRevision(actor, pconnLuid);
            // Without properties the cloned revision is kept unchanged and returned as the
            // inflight revision.
            if (revisableProperties != null) {
                UpdatePublishedConnectionRevisionParams params = UpdatePublishedConnectionRevisionParams.newBuilder()
                        .withName(revisableProperties.getDisplayName().getValue())
                        .withTableParams(m_protobufToDomainParamsTranslator.getTableParams(revisableProperties))
                        .withConnectionAttributes(m_protobufToDomainParamsTranslator.getConnectionAttributeParams(revisableProperties))
                        .withExtractEnabled(revisableProperties.hasExtractEnabled() ?
                                Boolean.valueOf(revisableProperties.getExtractEnabled().getValue()) : null)
                        .withPolicyLuid(policyLuid)
                        .withPolicyLuidCleared(policyLuidCleared)
                        .build();
                // The update is addressed by the clone's change and LUID, and its return value
                // replaces inflightRevision so later steps use the updated revision.
                inflightRevision = m_pconnRevisionService.updateInflightRevision(
                        actor, inflightRevision.getChange(), inflightRevision.getLuidAsUuid(), params);
            }
        }

        // Runs on both paths, after the revision exists, so a newly created connection can also be
        // moved into the requested project.
        maybeUpdateProject(actor, requestProject, inflightRevision);

        // Both objects are read again from the services after all writes, so the result includes a
        // project move made just above, not only the state held in inflightRevision.
        IPublishedConnectionAndTables savedPconnAndTables = m_pconnService.getPublishedConnectionWithTables(
                actor, inflightRevision.getParentPublishedConnectionLuid());
        IPublishedConnectionRevision savedPconnRevision = m_pconnRevisionService.getRevisionByLuid(
                actor, inflightRevision.getLuidAsUuid());
        m_result = m_domainToProtobufTranslator.toProtobuf(savedPconnAndTables, savedPconnRevision);
    }

    /**
     * Moves the revision's parent connection to requestProject when a project was requested and it
     * differs from the connection's current parent; with no requested project nothing is read or
     * changed.
     */
    private void maybeUpdateProject(
            IAuthenticatedUser actor, IProject requestProject, IPublishedConnectionRevision inflightRevision) {
        if (requestProject != null) {
            IPublishedConnection existingPconn = m_pconnService.getPublishedConnectionByLuid(
                    actor, inflightRevision.getParentPublishedConnectionLuid());
            // The parent LUID is turned into text with Objects.toString, which yields "null" for a
            // missing parent, so a connection without a parent project is always moved; matching
            // strings skip the move.
            if (!Objects.equals(requestProject.getLuid(), Objects.toString(existingPconn.getParentProjectLuid()))) {
                // The move is addressed by the project's numeric id, while the comparison above
                // uses its LUID.
                m_pconnService.movePublishedConnection(
                        actor, existingPconn.getLuidAsUuid(), requestProject.getId());
            }
        }
    }

    @Override
    public PublishedConnection doGetResult() {
        // Returns the message stored by doExecute without copying or rebuilding it.
        return m_result;
    }

}

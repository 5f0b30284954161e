/*
 * Implements the query policy client over gRPC. Both public methods build the same
 * GetPolicyCollection request from the LUID and send it through doWithActor, so the call runs with
 * the caller's identity bound in an ActorV1Context. Each method then reads a different part of the
 * response: the published flag or the targeted table names. Every call is its own remote round
 * trip, and nothing is cached between calls.
 */
package com.elverel.domain.content.publishedconnections.clients.querypolicy;

import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.querypolicy.v1.QueryPolicyProtobuf;
import com.vallalor.querypolicy.v1.QueryPolicyServiceProtobuf;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QueryPolicyServiceClientGrpcBased implements IQueryPolicyServiceClient {
    private final IQueryPolicyGrpcService m_grpcClient;

    @Autowired
    public QueryPolicyServiceClientGrpcBased(IQueryPolicyGrpcService grpcClient) {
        m_grpcClient = grpcClient;
    }

    @Override
    public boolean isPublished(IAuthenticatedUser actor, UUID policyLuid) {
        final var request = translateGetPolicyCollectionRequest(policyLuid);
        final var response = doWithActor(actor, () -> m_grpcClient.getPolicyCollection(request));
        // A response without a collection result counts as not published rather than raising an
        // error.
        final var result = response.hasQueryPolicyCollectionResult() && response.getQueryPolicyCollectionResult().getPublished();
        return result;
    }

    @Override
    public Set<UUID> getTargetedTableLuids(IAuthenticatedUser actor, UUID policyLuid) {
        final var request = translateGetPolicyCollectionRequest(policyLuid);
        final var response = doWithActor(actor, () -> m_grpcClient.getPolicyCollection(request));
        final var result = toTargetedTableLuids(response);
        return result;
    }

    /**
     * Copies the user ids, site ids, session id and qualified name into a ProtobufActor and runs
     * func with that actor bound to the context. Runtime exceptions pass through unchanged and
     * checked ones are wrapped in RuntimeException, so callers only ever see unchecked failures.
     */
    private static <T> T doWithActor(IAuthenticatedUser authUser, Callable<T> func) {
        final ProtobufActor actor = ProtobufActor.newBuilder()
            .setUserId(authUser.getUserId())
            .setUserLuid(authUser.getUser().getLuid())
            .setSiteId(authUser.getSiteId())
            .setSiteLuid(authUser.getSiteLuid())
            .setSessionId(authUser.getSessionId())
            .setUsername(authUser.getQualifiedName())
            .build();
        try {
            return ActorV1Context.with(actor).call(func);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static QueryPolicyServiceProtobuf.GetPolicyCollectionRequest translateGetPolicyCollectionRequest(
        final UUID policyCollectionLuid) {
        // The LUID is sent in its canonical UUID string form.
        return QueryPolicyServiceProtobuf.GetPolicyCollectionRequest.newBuilder()
            .setLuid(policyCollectionLuid.toString())
            .build();
    }

    /**
     * Gathers the table resource name of every table association that has a target table, across
     * all policies, and parses each as a UUID. The result is a set, so a table targeted by several
     * policies appears once, and a name that is not a valid UUID string makes UUID.fromString
     * throw IllegalArgumentException.
     */
    private static Set<UUID> toTargetedTableLuids(
            final QueryPolicyServiceProtobuf.GetQueryPolicyCollectionResponse response) {
        if (response.hasQueryPolicyCollectionResult() &&
            response.getQueryPolicyCollectionResult().hasQueryPolicyCollection()) {
            return response.getQueryPolicyCollectionResult()
                           .getQueryPolicyCollection()
                           .getPoliciesList()
                           .stream()
                           .flatMap(policy ->
                                        policy.getTableAssociationsList()
                                              .stream()
                                              .filter(QueryPolicyProtobuf.TableAssociation::hasTargetTable)
                                              .flatMap(tableAssociation ->
                                                           Stream.of(tableAssociation.getTargetTable().getTableResourceName())))
                           .map(UUID::fromString)
                           .collect(Collectors.toSet());
        }
        // A missing result or missing collection yields an empty immutable set, not null.
        return Collections.emptySet();
    }
}

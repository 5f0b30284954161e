/*
 * Carries out the admin operations by building one protobuf request per call, invoking the
 * matching stub method inside doWithActor, and returning one field of the reply. doWithActor
 * copies the authenticated user's identity into a ProtobufActor and runs the call within an
 * ActorV1Context built from it. Blocking and unblocking reuse the add- and remove-domain requests
 * and RPCs; the only difference from the pool-scoped variants is that the pool id is left unset.
 * RuntimeExceptions from the stub pass through unchanged, and checked ones arrive wrapped in
 * RuntimeException.
 */
package com.elverel.domain.online.edgepool.clients.edgepoolregistry;

import com.google.protobuf.StringValue;
import com.vallalor.edgepoolregistry.v1.AddDomainToPoolRequest;
import com.vallalor.edgepoolregistry.v1.AddDomainToPoolResponse;
import com.vallalor.edgepoolregistry.v1.AddEdgePoolRequest;
import com.vallalor.edgepoolregistry.v1.AddEdgePoolResponse;
import com.vallalor.edgepoolregistry.v1.GetAllPoolsRequest;
import com.vallalor.edgepoolregistry.v1.GetAllPoolsResponse;
import com.vallalor.edgepoolregistry.v1.RemoveDomainFromPoolRequest;
import com.vallalor.edgepoolregistry.v1.RemoveDomainFromPoolResponse;
import com.vallalor.edgepoolregistry.v1.RemoveEdgePoolRequest;
import com.vallalor.edgepoolregistry.v1.RemoveEdgePoolResponse;
import com.vallalor.edgepoolregistry.v1.UpdateDisplayNameRequest;
import com.vallalor.edgepoolregistry.v1.UpdateDisplayNameResponse;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.elverel.domain.online.edgepool.EdgePoolsAndBlockedDomains;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EdgePoolRegistryAdminServiceClientGrpcBased implements
    IEdgePoolRegistryAdminServiceClient {

  /**
   * Stub bean from EdgePoolRegistryAdminGrpcClientConfig; every call on it here happens inside
   * doWithActor.
   */
  private final IEdgePoolRegistryAdminGrpcService m_grpcClient;

  @Autowired
  public EdgePoolRegistryAdminServiceClientGrpcBased(IEdgePoolRegistryAdminGrpcService grpcClient) {
    m_grpcClient = grpcClient;
  }

  @Override
  public String addEdgePool(IAuthenticatedUser actor, String displayName) {
    AddEdgePoolRequest request = translateAddEdgePoolRequest(displayName);
    AddEdgePoolResponse response = doWithActor(actor, () -> m_grpcClient.addEdgePool(request));
    // The id of the newly created pool, taken straight from the reply.
    return response.getPoolId();
  }

  @Override
  public EdgePoolsAndBlockedDomains getAllPools(IAuthenticatedUser actor) {
    GetAllPoolsRequest request = GetAllPoolsRequest.newBuilder().build();
    GetAllPoolsResponse response = doWithActor(actor, () -> m_grpcClient.getAllPools(request));
    // Pool models come from the attribute list nested in the reply's all-pools collection, and
    // blocked names from the top-level list; both are passed on without copying.
    return new EdgePoolsAndBlockedDomains(response.getAllPools().getAttributesList(), response.getBlockedDomainsList());
  }

  @Override
  public boolean removeEdgePool(IAuthenticatedUser actor, String poolId) {
    RemoveEdgePoolRequest request = RemoveEdgePoolRequest.newBuilder().setPoolId(poolId).build();
    RemoveEdgePoolResponse response = doWithActor(actor, () -> m_grpcClient.removeEdgePool(request));
    return response.getSucceeded();
  }

  @Override
  public boolean addDomainToPool(IAuthenticatedUser actor, String poolId, String domainName) {
    // The pool id goes into a StringValue wrapper, so the field is present in the request;
    // blockDomain sends the same request type without it.
    AddDomainToPoolRequest request = AddDomainToPoolRequest.newBuilder()
        .setPoolId(StringValue.newBuilder().setValue(poolId).build())
        .setDomainName(domainName).build();
    AddDomainToPoolResponse response = doWithActor(actor, () -> m_grpcClient.addDomainToPool(request));
    return response.getSucceeded();
  }

  @Override
  public boolean blockDomain(IAuthenticatedUser actor, String domainName) {
    // Same request type and RPC as addDomainToPool, but setPoolId is never called, so the pool id
    // stays unset.
    AddDomainToPoolRequest request = AddDomainToPoolRequest.newBuilder()
        .setDomainName(domainName).build();
    AddDomainToPoolResponse response = doWithActor(actor, () -> m_grpcClient.addDomainToPool(request));
    return response.getSucceeded();
  }

  @Override
  public boolean removeDomainFromPool(IAuthenticatedUser actor, String poolId, String domainName) {
    RemoveDomainFromPoolRequest request = RemoveDomainFromPoolRequest.newBuilder()
        .setPoolId(StringValue.newBuilder().setValue(poolId).build())
        .setDomainName(domainName).build();
    RemoveDomainFromPoolResponse response = doWithActor(actor, () -> m_grpcClient.removeDomainFromPool(request));
    return response.getSucceeded();
  }

  @Override
  public boolean unblockDomain(IAuthenticatedUser actor, String domainName) {
    // Mirrors blockDomain: the removal request without a pool id.
    RemoveDomainFromPoolRequest request = RemoveDomainFromPoolRequest.newBuilder()
        .setDomainName(domainName).build();
    RemoveDomainFromPoolResponse response = doWithActor(actor, () -> m_grpcClient.removeDomainFromPool(request));
    return response.getSucceeded();
  }

  @Override
  public boolean updateDisplayName(IAuthenticatedUser actor, String poolId, String displayName) {
    // Protobuf setters reject null, so both poolId and displayName must be non-null here.
    UpdateDisplayNameRequest request = UpdateDisplayNameRequest.newBuilder()
        .setPoolId(poolId).setDisplayName(displayName).build();
    UpdateDisplayNameResponse response = doWithActor(actor, () -> m_grpcClient.updateDisplayName(request));
    return response.getSucceeded();
  }

  private static AddEdgePoolRequest translateAddEdgePoolRequest(String displayName) {
    return AddEdgePoolRequest.newBuilder().setDisplayName(displayName).build();
  }

  /**
   * Builds an actor from six identity fields. authUser and authUser.getUser() must be non-null,
   * and so must each value, because the builder setters reject null. RuntimeExceptions are
   * rethrown as they are so callers still see their real type. Only checked exceptions from the
   * Callable are wrapped.
   */
  private static <T> T doWithActor(IAuthenticatedUser authUser, Callable<T> func) {
    ProtobufActor actor = ProtobufActor.newBuilder()
        .setUserId(authUser.getUserId())
        .setUserLuid(authUser.getUser().getLuid())
        .setSiteId(authUser.getSiteId())
        .setSiteLuid(authUser.getSiteLuid())
        .setSessionId(authUser.getSessionId())
        .setUsername(authUser.getQualifiedName())
        .build();

    try {
      // The stub call runs inside the context carrying this actor, so the request goes out with
      // the caller's identity.
      return ActorV1Context.with(actor).call(func);
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}

/*
 * Runs the two connectivity RPCs: it builds each request from already converted protobuf
 * collections, invokes the stub inside doWithActor, and unwraps one field of the reply. The actor
 * attached here carries only user id, site id and site luid, fewer fields than the admin client
 * sends. Exceptions follow the same rule as the admin client: unchecked ones pass through, and
 * checked ones are wrapped.
 */
package com.elverel.domain.online.edgepool.clients.edgepoolregistry;

import com.google.protobuf.StringValue;
import com.vallalor.edgepoolregistry.v1.ConnectionAttributeProtobuf.ConnectionAttributeCollection;
import com.vallalor.edgepoolregistry.v1.GetAdditiveEdgePoolConnectionAttributesRequest;
import com.vallalor.edgepoolregistry.v1.GetAdditiveEdgePoolConnectionAttributesResponse;
import com.vallalor.edgepoolregistry.v1.GetPoolForExtractRequest;
import com.vallalor.edgepoolregistry.v1.GetPoolForExtractResponse;
import com.vallalor.edgepoolregistry.v1.PublishedDataSourceInfoProtobuf.PublishedDataSourceInfo;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EdgePoolRegistryConnectivityServiceClientGrpcBased implements
    IEdgePoolRegistryConnectivityServiceClient {
  /**
   * Stub bean from EdgePoolRegistryConnectivityGrpcClientConfig; each call on it is made inside
   * doWithActor.
   */
  private final IEdgePoolRegistryConnectivityGrpcService m_grpcClient;

  @Autowired
  public EdgePoolRegistryConnectivityServiceClientGrpcBased(
      IEdgePoolRegistryConnectivityGrpcService grpcClient) {
    m_grpcClient = grpcClient;
  }

  @Override
  public ConnectionAttributeCollection getAdditiveEdgePoolConnectionAttributes(
      IAuthenticatedUser actor, ConnectionAttributeCollection connAttrCollection,
      Optional<PublishedDataSourceInfo> publishedDataSourceInfo) {

    GetAdditiveEdgePoolConnectionAttributesRequest.Builder builder = GetAdditiveEdgePoolConnectionAttributesRequest.newBuilder();
    // The attributes always go into the non-sensitive field of the request.
    builder.setNonSensitiveConnectionAttributes(connAttrCollection);
    // The data source info is attached only when present; an empty Optional leaves that field
    // unset.
    publishedDataSourceInfo.ifPresent(pdsInfo -> builder.setPdsInfo(pdsInfo));

    GetAdditiveEdgePoolConnectionAttributesRequest request = builder.build();
    GetAdditiveEdgePoolConnectionAttributesResponse response =
        doWithActor(actor, () -> m_grpcClient.getAdditiveEdgePoolConnectionAttributes(request));

    return response.getEdgePoolConnectionAttributes();
  }

  @Override
  public String getPoolForExtract(IAuthenticatedUser actor,
                                  List<ConnectionAttributeCollection> connectionAttributeCollectionList){
    GetPoolForExtractRequest request = GetPoolForExtractRequest.newBuilder()
        .addAllConnections(connectionAttributeCollectionList).build();

    GetPoolForExtractResponse response = doWithActor(actor, () -> m_grpcClient.getPoolForExtract(request));

    // The reply holds the pool id as a StringValue wrapper, which is unwrapped to a plain String
    // for callers.
    StringValue result = response.getPoolId();

    return result.getValue();
  }

  /**
   * Only three identity fields are copied, each of which must be non-null for the protobuf
   * setters. Unchecked exceptions are rethrown unchanged, and checked ones are wrapped in
   * RuntimeException.
   */
  private static <T> T doWithActor(IAuthenticatedUser authUser, Callable<T> func) {
    ProtobufActor actor = ProtobufActor.newBuilder()
        .setUserId(authUser.getUserId())
        .setSiteId(authUser.getSiteId())
        .setSiteLuid(authUser.getSiteLuid())
        .build();

    try {
      return ActorV1Context.with(actor).call(func);
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}

/*
 * Declares the two connectivity RPCs as a plain Java interface; ProxyClientFactory builds the
 * implementation in EdgePoolRegistryConnectivityGrpcClientConfig. The type annotation names the
 * registry service and the generated connectivity gRPC class, and each method carries its RPC
 * name.
 */
package com.elverel.domain.online.edgepool.clients.edgepoolregistry;

import com.vallalor.edgepoolregistry.v1.EdgePoolRegistryConnectivityServiceGrpc;
import com.vallalor.edgepoolregistry.v1.GetAdditiveEdgePoolConnectionAttributesRequest;
import com.vallalor.edgepoolregistry.v1.GetAdditiveEdgePoolConnectionAttributesResponse;
import com.vallalor.edgepoolregistry.v1.GetPoolForExtractRequest;
import com.vallalor.edgepoolregistry.v1.GetPoolForExtractResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(
    serviceName = "edgepoolregistry",
    grpcServiceClass = EdgePoolRegistryConnectivityServiceGrpc.class
)
public interface IEdgePoolRegistryConnectivityGrpcService {
  /**
   * Called by the connectivity client with the non-sensitive attributes and, when present, the
   * data source info.
   */
  @GrpcRemotableMethod(
      requestName = "getAdditiveEdgePoolConnectionAttributes"
  )
  GetAdditiveEdgePoolConnectionAttributesResponse getAdditiveEdgePoolConnectionAttributes(
      GetAdditiveEdgePoolConnectionAttributesRequest request);

  /**
   * Receives every connection collection of one extract in a single request.
   */
  @GrpcRemotableMethod(
      requestName = "getPoolForExtract"
  )
  GetPoolForExtractResponse getPoolForExtract(GetPoolForExtractRequest request);
}

/*
 * Declares the six admin RPCs as a plain Java interface; ProxyClientFactory builds the
 * implementation from this class in EdgePoolRegistryAdminGrpcClientConfig. The type annotation
 * names the registry service and the generated admin gRPC class, and each method carries its RPC
 * name. The connectivity interface uses the same serviceName with a different generated class.
 */
package com.elverel.domain.online.edgepool.clients.edgepoolregistry;

import com.vallalor.edgepoolregistry.v1.AddDomainToPoolRequest;
import com.vallalor.edgepoolregistry.v1.AddDomainToPoolResponse;
import com.vallalor.edgepoolregistry.v1.AddEdgePoolRequest;
import com.vallalor.edgepoolregistry.v1.AddEdgePoolResponse;
import com.vallalor.edgepoolregistry.v1.EdgePoolRegistryAdminServiceGrpc;
import com.vallalor.edgepoolregistry.v1.GetAllPoolsRequest;
import com.vallalor.edgepoolregistry.v1.GetAllPoolsResponse;
import com.vallalor.edgepoolregistry.v1.RemoveDomainFromPoolRequest;
import com.vallalor.edgepoolregistry.v1.RemoveDomainFromPoolResponse;
import com.vallalor.edgepoolregistry.v1.RemoveEdgePoolRequest;
import com.vallalor.edgepoolregistry.v1.RemoveEdgePoolResponse;
import com.vallalor.edgepoolregistry.v1.UpdateDisplayNameRequest;
import com.vallalor.edgepoolregistry.v1.UpdateDisplayNameResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(
    serviceName = "edgepoolregistry",
    grpcServiceClass = EdgePoolRegistryAdminServiceGrpc.class
)
public interface IEdgePoolRegistryAdminGrpcService {
  @GrpcRemotableMethod(requestName = "addEdgePool")
  AddEdgePoolResponse addEdgePool(AddEdgePoolRequest request);

  @GrpcRemotableMethod(requestName = "getAllPools")
  GetAllPoolsResponse getAllPools(GetAllPoolsRequest request);

  @GrpcRemotableMethod(requestName = "removeEdgePool")
  RemoveEdgePoolResponse removeEdgePool(RemoveEdgePoolRequest request);

  /**
   * The admin client uses this RPC both for adding a domain to a pool and for blocking a domain,
   * the latter with no pool id.
   */
  @GrpcRemotableMethod(requestName = "addDomainToPool")
  AddDomainToPoolResponse addDomainToPool(AddDomainToPoolRequest request);

  /**
   * Likewise serves both removing a domain from a pool and unblocking a domain.
   */
  @GrpcRemotableMethod(requestName = "removeDomainFromPool")
  RemoveDomainFromPoolResponse removeDomainFromPool(RemoveDomainFromPoolRequest request);

  @GrpcRemotableMethod(requestName = "updateDisplayName")
  UpdateDisplayNameResponse updateDisplayName(UpdateDisplayNameRequest request);
}

/*
 * Declares the authorization service's two remote methods so the client factory can generate a
 * gRPC proxy bound to the named service.
 */
package com.elverel.domain.containerservice.grpc.clients;

import com.vallalor.authorization.v2.AuthorizationServiceGrpc;
import com.vallalor.authorization.v2.UserHasCapabilitiesRequest;
import com.vallalor.authorization.v2.UserHasCapabilitiesResponse;
import com.vallalor.authorization.v2.UserHasCapabilityForResourceRequest;
import com.vallalor.authorization.v2.UserHasCapabilityForResourceResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

/**
 * Authorization service interface used to call the authorization gRPC service.
 */
@GrpcRemotableService(serviceName = "authorization", grpcServiceClass = AuthorizationServiceGrpc.class)
public interface IAuthorizationService {

  /**
   * The request name ties this Java method to the remote method it invokes; the two must match.
   */
  @GrpcRemotableMethod(requestName = "userHasCapabilityForResource")
  UserHasCapabilityForResourceResponse userHasCapabilityForResource(UserHasCapabilityForResourceRequest request);

  /**
   * Checks a set of capabilities for one user and returns a map of results keyed by capability
   * number.
   */
  @GrpcRemotableMethod(requestName = "userHasCapabilities")
  UserHasCapabilitiesResponse userHasCapabilities(UserHasCapabilitiesRequest request);
}

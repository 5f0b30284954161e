/*
 * Declares one remote call that takes no arguments and returns a metadata API version response;
 * its annotations bind the interface to a gRPC service class.
 */
package com.elverel.api.clientxml.impl;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.metadatarelationship.v1.GetMetadataAPIVersionRequest;
import com.vallalor.metadatarelationship.v1.GetMetadataAPIVersionResponse;
import com.vallalor.metadatarelationship.v1.MetadataRelationshipServiceGrpc;

@GrpcRemotableService(serviceName = "relationship_service", grpcServiceClass = MetadataRelationshipServiceGrpc.class)
public interface IRemoteMetadataRelationshipService
{
    /**
     * The call is named by requestName, not by the Java method name, so renaming getVersion leaves
     * the remote call unchanged.
     */
    @GrpcRemotableMethod(
            requestName = "getMetadataAPIVersion",
            requestMessageClass = GetMetadataAPIVersionRequest.class)
    GetMetadataAPIVersionResponse getVersion();
}

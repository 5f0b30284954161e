/*
 * Declares a client interface for the getVizRecs call of the recommendations gRPC service. The
 * method takes no arguments, so the GetVizRecsRequest it names carries nothing from the caller,
 * and the GetVizRecsResponse is returned.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.recommendations.protobuf.VizRecServiceGrpc;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;

@GrpcRemotableService(serviceName = "recommendations",
                      grpcServiceClass = VizRecServiceGrpc.class)
public interface IRemoteVizRecService
{
    @GrpcRemotableMethod(requestName = "getVizRecs",
                         requestMessageClass = VizRecServiceOuterClass.GetVizRecsRequest.class)
    VizRecServiceOuterClass.GetVizRecsResponse getVizRecs();
}

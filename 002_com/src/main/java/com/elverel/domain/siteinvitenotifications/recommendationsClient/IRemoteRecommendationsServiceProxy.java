/*
 * Describes the remote recommendations gRPC service as a Java interface; RecommendationsClient
 * hands it to ProxyClientFactory, which returns a proxy whose method call issues the remote
 * request.
 */
package com.elverel.domain.siteinvitenotifications.recommendationsClient;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.recommendations.protobuf.VizRecServiceGrpc;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;

@GrpcRemotableService(serviceName = "recommendations", grpcServiceClass = VizRecServiceGrpc.class)
public interface IRemoteRecommendationsServiceProxy {

    /**
     * Takes no arguments. Callers set the acting user through ActorV1Context around the call, as
     * RecommendationsClient does.
     */
    @GrpcRemotableMethod(
        requestName = "getVizRecs",
        requestMessageClass = VizRecServiceOuterClass.GetVizRecsRequest.class
    )
    VizRecServiceOuterClass.GetVizRecsResponse getVizRecs();

}

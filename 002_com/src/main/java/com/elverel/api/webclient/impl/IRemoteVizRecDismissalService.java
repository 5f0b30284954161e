/*
 * Declares a client interface that creates and deletes viz recommendation dismissals on the
 * recommendations gRPC service. Both methods send the same VizRecDismissalRequest message and
 * return nothing. The Java parameter is named viewId, but it is bound to the request parameter
 * viz_id.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.recommendations.protobuf.DismissalServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DismissalServiceOuterClass;

@GrpcRemotableService(serviceName = "recommendations",
                      grpcServiceClass = DismissalServiceGrpc.class)
public interface IRemoteVizRecDismissalService
{
    @GrpcRemotableMethod(requestName = "createVizRecDismissal",
                         requestMessageClass = DismissalServiceOuterClass.VizRecDismissalRequest.class)
    void createVizRecDismissal(@GrpcRemotableParam("viz_id") Integer viewId);

    @GrpcRemotableMethod(requestName = "deleteVizRecDismissal",
                         requestMessageClass = DismissalServiceOuterClass.VizRecDismissalRequest.class)
    void deleteVizRecDismissal(@GrpcRemotableParam("viz_id") Integer viewId);
}

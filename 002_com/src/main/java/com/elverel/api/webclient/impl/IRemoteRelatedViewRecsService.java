/*
 * Declares a client interface that fetches related-view recommendations for one view from the
 * recommendations gRPC service, with the view bound to the view_id parameter. Unlike the other
 * interfaces here, its method annotation names no request message class.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.recommendations.protobuf.RelatedViewRecsServiceGrpc;
import com.elverel.domain.recommendations.protobuf.RelatedViewRecsServiceOuterClass;

@GrpcRemotableService(serviceName = "recommendations",
        grpcServiceClass = RelatedViewRecsServiceGrpc.class)
public interface IRemoteRelatedViewRecsService
{
    @GrpcRemotableMethod(requestName = "getRelatedViewRecs")
    RelatedViewRecsServiceOuterClass.GetRelatedViewRecsResponse getRelatedViewRecs(@GrpcRemotableParam("view_id") int viewId);
}

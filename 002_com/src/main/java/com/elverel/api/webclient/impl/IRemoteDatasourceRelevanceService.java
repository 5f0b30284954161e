/*
 * Declares a client interface for the datasource relevance call of the recommendations gRPC
 * service. getDatasourceRelevance passes the caller's string map as the request parameter named
 * query_value_map of a GetDatasourceRelevanceRequest and returns a GetDatasourceRelevanceResponse.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DatasourceRelevanceServiceOuterClass;

import java.util.Map;

@GrpcRemotableService(serviceName = "recommendations",
                      grpcServiceClass = DatasourceRelevanceServiceGrpc.class)
public interface IRemoteDatasourceRelevanceService
{
    @GrpcRemotableMethod(requestName = "getDatasourceRelevance",
                         requestMessageClass = DatasourceRelevanceServiceOuterClass.GetDatasourceRelevanceRequest.class )
    DatasourceRelevanceServiceOuterClass.GetDatasourceRelevanceResponse getDatasourceRelevance(@GrpcRemotableParam("query_value_map") Map<String, String> queryParams);
}

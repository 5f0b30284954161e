/*
 * Declares a client interface for two datasource calls on the recommendations gRPC service, each
 * keyed by one string. The Java parameter is named datasourceLuid, but in both GetFieldsRequest
 * and GetTablesRequest it is bound to the request parameter datasource_id, so the same value feeds
 * both calls.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceGrpc;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass;

@GrpcRemotableService(serviceName = "recommendations",
                      grpcServiceClass = DatasourceServiceGrpc.class)
public interface IRemoteDatasourceService
{
    @GrpcRemotableMethod(requestName = "getFields",
                         requestMessageClass = DatasourceServiceOuterClass.GetFieldsRequest.class )
    DatasourceServiceOuterClass.GetFieldsResponse getFields(@GrpcRemotableParam("datasource_id") String datasourceLuid);

    @GrpcRemotableMethod(requestName = "getTables", requestMessageClass = DatasourceServiceOuterClass.GetTablesRequest.class)
    DatasourceServiceOuterClass.GetTablesResponse getTables(@GrpcRemotableParam("datasource_id") String datasourceLuid);
}

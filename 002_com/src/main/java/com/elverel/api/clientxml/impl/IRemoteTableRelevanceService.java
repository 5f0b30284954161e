/*
 * Declares one remote call to a table relevance gRPC service: a string-to-string map and a
 * collection of table names go in, and a relevance response comes back.
 */
package com.elverel.api.clientxml.impl;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceGrpc;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass;

import java.util.Collection;
import java.util.Map;

@GrpcRemotableService(serviceName = "recommendations",
        grpcServiceClass =  TableRelevanceServiceGrpc.class)
public interface IRemoteTableRelevanceService
{
    /**
     * Each argument is bound by its annotation value, not its Java name, so renaming
     * queryNumberMap leaves query_value_map unchanged; keep the two in step when editing.
     */
    @GrpcRemotableMethod(
            requestName = "getTableRelevance",
            requestMessageClass =  TableRelevanceServiceOuterClass.GetTableRelevanceRequest.class)
    TableRelevanceServiceOuterClass.GetTableRelevanceResponse get(
            @GrpcRemotableParam(value = "query_value_map") Map<String, String> queryNumberMap,
            @GrpcRemotableParam(value = "known_tables") Collection<String> knownTables
    );
}

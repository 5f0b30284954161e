/*
 * Declares the remote query policy contract; the annotations bind its one method to the generated
 * QueryPolicyServiceGrpc stub under the service name query_policy_service, and GrpcClientConfig
 * obtains a client for it from the proxy factory.
 */
package com.elverel.domain.content.publishedconnections.clients.querypolicy;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.querypolicy.v1.QueryPolicyServiceGrpc;
import com.vallalor.querypolicy.v1.QueryPolicyServiceProtobuf;

@GrpcRemotableService(grpcServiceClass = QueryPolicyServiceGrpc.class, serviceName = "query_policy_service")
public interface IQueryPolicyGrpcService {
    @GrpcRemotableMethod(requestName = "getPolicyCollection")
    QueryPolicyServiceProtobuf.GetQueryPolicyCollectionResponse getPolicyCollection(QueryPolicyServiceProtobuf.GetPolicyCollectionRequest request);
}

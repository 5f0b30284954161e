/*
 * Client-side contract for the query gateway gRPC service: each annotated method maps by
 * requestName onto a call of QueryGatewayServiceGrpc, and the fetcher gets an implementation from
 * ProxyClientFactory. Callers create a session first and pass its id to the other calls. A
 * connection is created inside a session, and the fetcher deletes a connection before its session.
 */
package com.elverel.domain.content.publishedconnections.querygateway;

import com.vallalor.datacomposition.querygateway.v1.QueryGatewayServiceGrpc;
import com.vallalor.datacomposition.querygateway.v1.QueryGatewayServiceProtobuf;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(
    serviceName = "query_gateway_service",
    grpcServiceClass = QueryGatewayServiceGrpc.class)
public interface IQueryGatewayGrpcService {
  @GrpcRemotableMethod(requestName = "createSession")
  QueryGatewayServiceProtobuf.CreateSessionResponse createSession(
      QueryGatewayServiceProtobuf.CreateSessionRequest request);

  @GrpcRemotableMethod(requestName = "deleteSession")
  void deleteSession(
      QueryGatewayServiceProtobuf.DeleteSessionRequest request);

  @GrpcRemotableMethod(requestName = "createConnection")
  QueryGatewayServiceProtobuf.CreateConnectionResponse createConnection(
      QueryGatewayServiceProtobuf.CreateConnectionRequest request);

  @GrpcRemotableMethod(requestName = "deleteConnection")
  void deleteConnection(
      QueryGatewayServiceProtobuf.DeleteConnectionRequest request);

  /**
   * Describes the columns of a table or of a custom SQL query, over an existing session and
   * connection.
   */
  @GrpcRemotableMethod(requestName = "describeColumnsWithSession")
  QueryGatewayServiceProtobuf.DescribeColumnsWithSessionResponse
      describeColumnsWithSession(
          QueryGatewayServiceProtobuf.DescribeColumnsWithSessionRequest request);

  @GrpcRemotableMethod(requestName = "listSupportedConnectionTypes")
  QueryGatewayServiceProtobuf.ListSupportedConnectionTypesResponse
      listSupportedConnectionTypes(
          QueryGatewayServiceProtobuf.ListSupportedConnectionTypesRequest request);
}

/*
 * Declares the remote flow service as a Java interface, with one method per operation, each taking
 * one request message and returning its response. GrpcFlowAuthoringClient gets an implementation
 * from ProxyClientFactory and calls it inside an actor context. The annotations tie the interface
 * to FlowServiceGrpc under the service name "monolith_grpc" and give each method a request name.
 */
package com.elverel.flow.authoring.client.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.elverel.domain.content.protobuf.CancelFlowRunJobRequest;
import com.elverel.domain.content.protobuf.CancelFlowRunJobResponse;
import com.elverel.domain.content.protobuf.CopyFlowRequest;
import com.elverel.domain.content.protobuf.CopyFlowResponse;
import com.elverel.domain.content.protobuf.DeleteFlowRequest;
import com.elverel.domain.content.protobuf.DeleteFlowResponse;
import com.elverel.domain.content.protobuf.FlowServiceGrpc;
import com.elverel.domain.content.protobuf.GetFlowRunStatusRequest;
import com.elverel.domain.content.protobuf.GetFlowRunStatusResponse;
import com.elverel.domain.content.protobuf.GetFlowSchemaRequest;
import com.elverel.domain.content.protobuf.GetFlowSchemaResponse;
import com.elverel.domain.content.protobuf.PublishFlowRequest;
import com.elverel.domain.content.protobuf.PublishFlowResponse;
import com.elverel.domain.content.protobuf.RunFlowRequest;
import com.elverel.domain.content.protobuf.RunFlowResponse;

/**
 * Every requestName below equals its Java method name, so a new operation follows the same pattern
 * with its own annotation.
 */
@GrpcRemotableService(
        serviceName = "monolith_grpc",
        grpcServiceClass = FlowServiceGrpc.class)
public interface IFlowAuthoringServiceGrpc {

    @GrpcRemotableMethod(requestName = "getFlowSchema")
    public GetFlowSchemaResponse getFlowSchema(GetFlowSchemaRequest request);

    @GrpcRemotableMethod(requestName = "copyFlow")
    public CopyFlowResponse copyFlow(CopyFlowRequest request);

    /**
     * The client discards this response after publishing, as it also does for deleteFlow and
     * cancelFlowRunJob.
     */
    @GrpcRemotableMethod(requestName = "publishFlow")
    public PublishFlowResponse publishFlow(PublishFlowRequest request);

    @GrpcRemotableMethod(requestName = "runFlow")
    public RunFlowResponse runFlow(RunFlowRequest request);

    @GrpcRemotableMethod(requestName = "deleteFlow")
    public DeleteFlowResponse deleteFlow(DeleteFlowRequest request);

    @GrpcRemotableMethod(requestName = "getFlowRunStatus")
    public GetFlowRunStatusResponse getFlowRunStatus(GetFlowRunStatusRequest request);

    @GrpcRemotableMethod(requestName = "cancelFlowRunJob")
    public CancelFlowRunJobResponse cancelFlowRunJob(CancelFlowRunJobRequest request);
}

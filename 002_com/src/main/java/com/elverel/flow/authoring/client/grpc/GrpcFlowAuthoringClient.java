/*
 * Implements IFlowAuthoringClient by sending protobuf requests to the remote flow service. Each
 * method builds a request and passes a lambda to execute. execute runs the lambda under an actor
 * context holding the site and user ids and wraps any exception in FlowAuthoringClientException.
 * The method then converts the response with FlowSchemaGrpcAdapter. The service proxy is requested
 * from ProxyClientFactory inside each lambda, so every remote call goes through the factory, and
 * createNewFlow is the only method that makes no remote call.
 */
package com.elverel.flow.authoring.client.grpc;

import com.google.common.base.Strings;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.elverel.domain.content.protobuf.CancelFlowRunJobRequest;
import com.elverel.domain.content.protobuf.CancelFlowRunJobResponse;
import com.elverel.domain.content.protobuf.CopyFlowRequest;
import com.elverel.domain.content.protobuf.CopyFlowResponse;
import com.elverel.domain.content.protobuf.DeleteFlowRequest;
import com.elverel.domain.content.protobuf.DeleteFlowResponse;
import com.elverel.domain.content.protobuf.Flow;
import com.elverel.domain.content.protobuf.GetFlowRunStatusRequest;
import com.elverel.domain.content.protobuf.GetFlowRunStatusResponse;
import com.elverel.domain.content.protobuf.GetFlowSchemaRequest;
import com.elverel.domain.content.protobuf.GetFlowSchemaResponse;
import com.elverel.domain.content.protobuf.Node;
import com.elverel.domain.content.protobuf.PublishFlowRequest;
import com.elverel.domain.content.protobuf.RunFlowRequest;
import com.elverel.domain.content.protobuf.RunFlowResponse;
import com.elverel.flow.authoring.client.FlowAuthoringClientException;
import com.elverel.flow.authoring.client.FlowRunStatus;
import com.elverel.flow.authoring.client.FlowSchemaBase;
import com.elverel.flow.authoring.client.IFlowAuthoringClient;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * gRPC client
 */
@Component
@Qualifier("IFlowAuthoringClient.gRPC")
public class GrpcFlowAuthoringClient implements IFlowAuthoringClient {
    /**
     * Supplies the proxy implementing IFlowAuthoringServiceGrpc and is asked for one on every
     * remote call.
     */
    private final ProxyClientFactory m_proxyClientFactory;
    private final FlowSchemaGrpcAdapter m_flowSchemaGrpcAdapter;

    @Autowired
    public GrpcFlowAuthoringClient(ProxyClientFactory proxyClientFactory, FlowSchemaGrpcAdapter flowSchemaGrpcAdapter) {
        this.m_proxyClientFactory = proxyClientFactory;
        this.m_flowSchemaGrpcAdapter = flowSchemaGrpcAdapter;
    }

    @Override
    public FlowSchemaBase getFlowSchema(int flowId, int siteId, int userId) throws FlowAuthoringClientException {
        GetFlowSchemaRequest request = GetFlowSchemaRequest.newBuilder().setFlowId(flowId).build();
        GetFlowSchemaResponse response =
                execute(siteId, userId, () -> this.getFlowDocumentServiceClient().getFlowSchema(request));
        // Conversion runs outside execute, so a conversion error such as an unknown node type
        // reaches the caller unwrapped.
        return m_flowSchemaGrpcAdapter.convertToFlowSchema(response.getFlow(), response.getNodesList());
    }

    @Override
    public FlowSchemaBase createNewFlow(String name) {
        // Built locally with only a name; nothing reaches the server until publish.
        return new GrpcFlowSchema(name);
    }

    @Override
    public void publish(FlowSchemaBase flowSchema, int siteId, int flowOwnerId) throws FlowAuthoringClientException {
        if (flowSchema == null) {
            throw new IllegalArgumentException("flowSchema is null");
        }

        Flow flow = m_flowSchemaGrpcAdapter.convertToProtobufFlow(flowSchema);
        // Only steps reachable from the schema inputs become nodes, and the whole graph is
        // flattened into one list.
        Collection<Node> nodes = m_flowSchemaGrpcAdapter.convertToProtobufNodes(flowSchema.getInputs());

        PublishFlowRequest publishFlowRequest = PublishFlowRequest.newBuilder()
                .setFlow(flow)
                .addAllNodes(nodes)
                .build();
        // The publish response is discarded, so a failure shows only as a thrown
        // FlowAuthoringClientException.
        execute(siteId, flowOwnerId, () -> getFlowDocumentServiceClient().publishFlow(publishFlowRequest));
    }

    @Override
    public FlowSchemaBase copyFlow(int flowId, String flowName, int siteId, int flowOwnerId) throws FlowAuthoringClientException {
        if (Strings.isNullOrEmpty(flowName)) {
            throw new IllegalArgumentException("flowName is null or empty");
        }

        CopyFlowRequest copyFlowRequest = CopyFlowRequest.newBuilder()
                .setFlowId(flowId)
                .setNewName(flowName)
                .build();
        CopyFlowResponse copyFlowResponse =
                execute(siteId, flowOwnerId, () -> getFlowDocumentServiceClient().copyFlow(copyFlowRequest));
        // The empty node list means the returned schema holds only the copy's id and name, with no
        // steps.
        return m_flowSchemaGrpcAdapter.convertToFlowSchema(copyFlowResponse.getFlow(), Collections.emptyList());
    }

    @Override
    public Integer runNow(int flowId, int siteId, int userId) throws FlowAuthoringClientException {
        RunFlowRequest request = RunFlowRequest.newBuilder().setFlowId(flowId).build();
        RunFlowResponse response =
                execute(siteId, userId, () -> getFlowDocumentServiceClient().runFlow(request));
        // The service's job id is cast to int before boxing.
        return (int) response.getJobId();
    }

    @Override
    public void deleteFlow(int flowId, int siteId, int userId) throws FlowAuthoringClientException {
        DeleteFlowRequest request = DeleteFlowRequest.newBuilder().setFlowId(flowId).build();
        // The response is unused, and success is signalled only by returning without an exception.
        DeleteFlowResponse response =
                execute(siteId, userId, () -> getFlowDocumentServiceClient().deleteFlow(request));
    }

    @Override
    public FlowRunStatus getFlowRunStatus(int jobId, int siteId, int userId) throws FlowAuthoringClientException {
        GetFlowRunStatusRequest request = GetFlowRunStatusRequest.newBuilder().setJobId(jobId).build();
        GetFlowRunStatusResponse response =
                execute(siteId, userId, () -> getFlowDocumentServiceClient().getFlowRunStatus(request));
        return m_flowSchemaGrpcAdapter.convertToFlowRunStatus(response);
    }

    @Override
    public void cancelFlowRunJob(int jobId, int siteId, int userId) throws FlowAuthoringClientException {
        CancelFlowRunJobRequest request = CancelFlowRunJobRequest.newBuilder().setJobId(jobId).build();
        // As with deleteFlow, the response is not read.
        CancelFlowRunJobResponse response =
                execute(siteId, userId, () -> getFlowDocumentServiceClient().cancelFlowRunJob(request));
    }

    private IFlowAuthoringServiceGrpc getFlowDocumentServiceClient() {
        return m_proxyClientFactory.createClient(IFlowAuthoringServiceGrpc.class);
    }

    /**
     * Every caller in this class passes an int, so userId is never null here and the actor always
     * carries a user id.
     */
    private <V> V execute(int siteId, Integer userId, Callable<V> callable) throws FlowAuthoringClientException {
        ProtobufActor.Builder builder = ProtobufActor.newBuilder().setSiteId(siteId);
        if (userId != null) {
            builder.setUserId(userId);
        }
        ProtobufActor actor = builder.build();
        try {
            // Catching Exception wraps checked and runtime failures from the remote call alike,
            // and keeps the original as the cause.
            return ActorV1Context.with(actor).call(callable);
        } catch (Exception ex) {
            throw new FlowAuthoringClientException("An error occurred while processing the request", ex);
        }
    }
}

/*
 * Declares the flow orchestration calls as annotated methods that a proxy client maps onto the
 * gRPC service, with each parameter named after its request field. The static from methods turn
 * each response message into the value the matching method returns. That value is a run id, a
 * model data id, or a wrapper over a status response.
 */
package com.vallalor.flow.orchestration;

import com.vallalor.flow.orchestration.protobuf.AttachmentGenerationStatusResponse;
import com.vallalor.flow.orchestration.protobuf.FlowOrchestrationServiceGrpc;
import com.vallalor.flow.orchestration.protobuf.FlowRunStatusResponse;
import com.vallalor.flow.orchestration.protobuf.GenerateFlowModelResponse;
import com.vallalor.flow.orchestration.protobuf.RunFlowResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

/**
 * The flow orchestration service, through a proxy client.
 */
@GrpcRemotableService(serviceName = "floworchestration", grpcServiceClass = FlowOrchestrationServiceGrpc.class)
public interface IFlowOrchestrationService {

    /** Starts a run of the flow run spec; gives the orchestration's id of the run. */
    @GrpcRemotableMethod
    String runFlow(@GrpcRemotableParam("flow_run_spec_id") int flowRunSpecId, @GrpcRemotableParam("task_id") int taskId);

    /**
     * The answer is wrapped by fromFlowRunStatusResponse, so the output node statuses and their
     * errors are already converted when it returns.
     */
    @GrpcRemotableMethod
    FlowRunStatus getFlowRunStatus(@GrpcRemotableParam("flow_run_id") String flowRunId);

    @GrpcRemotableMethod
    AttachmentGenerationStatus getAttachmentGenerationStatus(@GrpcRemotableParam("flow_run_id") String flowRunId);

    @GrpcRemotableMethod
    void cancelFlowRun(@GrpcRemotableParam("flow_run_id") String flowRunId);

    /** Makes the model of the flow; gives its id in the "flow_model" store. */
    @GrpcRemotableMethod
    String generateFlowModel(@GrpcRemotableParam("flow_id") int flowId);

    static String fromRunFlowResponse(RunFlowResponse response) {
        return response.getFlowRunId();
    }

    /**
     * Wrapping builds the OutputNodeStatus and FlowRunError lists at once, so later getter calls
     * only read.
     */
    static FlowRunStatus fromFlowRunStatusResponse(FlowRunStatusResponse response) {
        return new FlowRunStatus(response);
    }

    static AttachmentGenerationStatus fromAttachmentGenerationStatusResponse(AttachmentGenerationStatusResponse response) {
        return new AttachmentGenerationStatus(response);
    }

    /**
     * Only the model data id is taken from the response.
     */
    static String fromGenerateFlowModelResponse(GenerateFlowModelResponse response) {
        return response.getFlowModelDataId();
    }
}

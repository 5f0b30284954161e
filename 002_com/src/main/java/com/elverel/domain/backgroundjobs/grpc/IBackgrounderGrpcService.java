/*
 * Declares a client contract for a remote backgrounder service reached over gRPC. The annotations
 * bind the interface to a service name and generated service class, each method to a remote call,
 * and each parameter to a named request field. Two static helpers reduce the matching response
 * messages to a plain boolean.
 */
package com.elverel.domain.backgroundjobs.grpc;

import com.vallalor.backgrounder.v1.BackgrounderServiceGrpc;
import com.vallalor.backgrounder.v1.CancelJobResponse;
import com.vallalor.backgrounder.v1.QueueJobForTaskResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

/**
 * Interface to the Backgrounder gRPC service.
 */
@GrpcRemotableService(serviceName = "backgrounder_grpc", grpcServiceClass = BackgrounderServiceGrpc.class)
public interface IBackgrounderGrpcService {
  /**
   * Calls CancelJob on the backgrounder gRPC service.
   */
  @GrpcRemotableMethod
  Boolean cancelJob(@GrpcRemotableParam("job_id") String jobId, @GrpcRemotableParam("user_id") int userId);
  
  /**
   * Calls QueueJobForTask on the backgrounder gRPC service.
   */
  @GrpcRemotableMethod
  Boolean queueJobForTask(@GrpcRemotableParam("task_id") String taskId, @GrpcRemotableParam("site_id") int siteId);

  /**
   * Reduces a CancelJob reply to its will-be-cancelled flag.
   */
  static boolean fromCancelJobResponse(CancelJobResponse response) {
    return response.getWillBeCancelled();
  }

  /**
   * Reduces a QueueJobForTask reply to its job-queued flag.
   */
  static boolean fromQueueJobForTaskResponse(QueueJobForTaskResponse response) {
    return response.getJobQueued();
  }
}

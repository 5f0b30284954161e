package com.elverel.domain.extractdata.grpc;

import com.google.protobuf.Empty;
import com.vallalor.extract.extractservice.maintenance.v1.ExtractServiceMaintenanceGrpc;
import com.vallalor.extract.extractservice.maintenance.v1.ExtractServiceMaintenanceProtobuf;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

/**
 * Uses the same service name as IExtractServiceGrpc but a different generated class, so both
 * clients address extract_service.
 */
@GrpcRemotableService(serviceName = "extract_service", grpcServiceClass = ExtractServiceMaintenanceGrpc.class)
public interface IExtractServiceMaintenanceGrpc {
  /**
   * Get extract result starting ID.
   *
   * @param request - request (empty)
   * @return extract result starting ID.
   */
  @GrpcRemotableMethod(requestName = "getStartingResultId")
  public ExtractServiceMaintenanceProtobuf.GetStartingResultIdResponse getStartingResultId(Empty request);

  /**
   * Get SOS data IDs.
   *
   * @param request the request.
   * @return sos data ids.
   */
  @GrpcRemotableMethod(requestName = "getResultData")
  public ExtractServiceMaintenanceProtobuf.GetResultDataResponse getResultData(ExtractServiceMaintenanceProtobuf.GetResultDataRequest request);
}

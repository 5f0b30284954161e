package com.elverel.domain.extractdata.grpc;

import com.vallalor.extract.extractservice.v2.ExtractServiceGrpc;
import com.vallalor.extract.extractservice.v2.ExtractServiceProtobuf;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

/**
 * A proxy built by ProxyClientFactory implements this interface. The annotations bind it to the
 * extract_service name and the generated ExtractServiceGrpc class.
 */
@GrpcRemotableService(serviceName = "extract_service", grpcServiceClass = ExtractServiceGrpc.class)
public interface IExtractServiceGrpc {
  /**
   * Get extract command status.
   * 
   * @param request the get extract command status request.
   * @return the get extract command status response.
   */
  @GrpcRemotableMethod(requestName = "getExtractCommandStatus")
  public ExtractServiceProtobuf.GetExtractCommandStatusResponse getExtractCommandStatus(ExtractServiceProtobuf.GetExtractCommandStatusRequest request);

  /**
   * Create extract.
   *
   * @param request the request.
   * @return extract operation response.
   */
  @GrpcRemotableMethod(requestName = "createExtract")
  public ExtractServiceProtobuf.ExtractOperationResponse createExtract(ExtractServiceProtobuf.ExtractOperationRequest request);

  /**
   * Full refresh extract.
   *
   * @param request the request.
   * @return extract operation response.
   */
  @GrpcRemotableMethod(requestName = "fullRefreshExtract")
  public ExtractServiceProtobuf.ExtractOperationResponse fullRefreshExtract(ExtractServiceProtobuf.ExtractOperationRequest request);

  /**
   * Incremental refresh extract.
   *
   * @param request the request.
   * @return extract operation response.
   */
  @GrpcRemotableMethod(requestName = "incrementalRefreshExtract")
  public ExtractServiceProtobuf.ExtractOperationResponse incrementalRefreshExtract(ExtractServiceProtobuf.ExtractOperationRequest request);

  /**
   * Delete extract by extract id
   *
   * @param request the request
   * @return extract operation response
   */
  @GrpcRemotableMethod(requestName = "deleteExtractByExtractId")
  public ExtractServiceProtobuf.ExtractOperationResponse deleteExtractByExtractId(ExtractServiceProtobuf.DeleteExtractByExtractIdRequest request);

  /**
   * Cancel the extract command operation.
   *
   * @param request the CancelExtractCommandRequest request instance.
   * @return cancel extract command response.
   */
  @GrpcRemotableMethod(requestName = "cancelExtractCommand")
  public ExtractServiceProtobuf.CancelExtractCommandResponse cancelExtractCommand(ExtractServiceProtobuf.CancelExtractCommandRequest request);
}

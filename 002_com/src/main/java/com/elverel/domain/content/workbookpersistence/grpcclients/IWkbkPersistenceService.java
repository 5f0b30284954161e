/*
 * Declares, through annotations, a gRPC client with one no-argument call to the
 * getAllSnapshotSosIdsWithSiteInfo request.
 */
package com.elverel.domain.content.workbookpersistence.grpcclients;

import com.google.protobuf.Empty;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.workbookpersistence.v4.GetAllSnapshotSosIdsWithSiteInfoResponse;
import com.vallalor.workbookpersistence.v4.WorkbookPersistenceServiceGrpc;

@GrpcRemotableService(serviceName = "wkbkpersistence", grpcServiceClass = WorkbookPersistenceServiceGrpc.class)
public interface IWkbkPersistenceService {

    @GrpcRemotableMethod(requestName = "getAllSnapshotSosIdsWithSiteInfo", requestConverterFunctionName = "emptyRequest")
    GetAllSnapshotSosIdsWithSiteInfoResponse getAllSnapshotSosIdsWithSiteInfo();

    /**
     * Named as the request converter in the annotation above; it builds the empty message sent,
     * because the call takes no arguments.
     */
    static Empty emptyRequest() {
        return Empty.newBuilder().build();
    }
}

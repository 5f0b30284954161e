package com.elverel.domain.content.workbookpersistence.grpcclients;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.workbookpersistence.v4.FindResponse;
import com.vallalor.workbookpersistence.v4.RetrieveResponse;
import com.vallalor.workbookpersistence.v4.WorkbookPersistenceServiceGrpc;

import java.util.Iterator;

/**
 * Clientbuilder interface.
 * This interface shall be used for making the find and retrieve calls to WPS service.
 * The method names and the request name must match the actual rpc names defined in the proto.
 */

@GrpcRemotableService(serviceName = "workbookpersistence", grpcServiceClass = WorkbookPersistenceServiceGrpc.class)
public interface IWorkbookPersistenceService {

    /**
     * Both methods bind their argument under this name, so changing it changes the binding for
     * find and retrieve together.
     */
    String PARENT_CONTENT_LUID = "parent_content_luid";

    @GrpcRemotableMethod(requestName = "find")
    FindResponse find(@GrpcRemotableParam(PARENT_CONTENT_LUID) final String parentContentLuid);

    /**
     * Returns an iterator over a sequence of responses rather than a single message, so callers
     * read them one by one.
     */
    @GrpcRemotableMethod(requestName = "retrieve")
    Iterator<RetrieveResponse> retrieve(@GrpcRemotableParam(PARENT_CONTENT_LUID) final String parentContentLuid);
}

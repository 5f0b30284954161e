/*
 * Declares a gRPC client contract for a remote flow document service, with each method mapped by
 * annotation to a named request on the generated FlowDocumentServiceGrpc service. Each parameter
 * is bound to a request field by the string in its GrpcRemotableParam, not by its Java name. Most
 * calls identify a stored flow by its data ID and return the matching generated response type. The
 * two calls with no arguments name emptyRequest as the function that builds their request, which
 * is why that static helper lives on the interface.
 */
package com.elverel.domain.content.flows.documentservice;

import com.google.protobuf.Empty;
import com.vallalor.flowdocument.v1.CombineDraftFilesResponse;
import com.vallalor.flowdocument.v1.EditFlowConnectionsResponse;
import com.vallalor.flowdocument.v1.FlowDocumentServiceGrpc;
import com.vallalor.flowdocument.v1.GetFlowConnectionsForEncryptionAtRestResponse;
import com.vallalor.flowdocument.v1.GetFlowConnectionsResponse;
import com.vallalor.flowdocument.v1.GetNonSafelistedConnectionsAndNodesResponse;
import com.vallalor.flowdocument.v1.GetSafePathsListsResponse;
import com.vallalor.flowdocument.v1.GetSupportedFlowDocumentVersionResponse;
import com.vallalor.flowdocument.v1.IsFlowDocumentVersionCompatibleResponse;
import com.vallalor.flowdocument.v1.NodeIdsToNodeNamesResponse;
import com.vallalor.flowdocument.v1.ParseFlowUploadResponse;
import com.vallalor.flowdocument.v1.UnpackFlowForDraftResponse;
import com.vallalor.flowdocument.v1.UpdateFlowConnectionsForEncryptionAtRestResponse;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

import java.util.List;
import java.util.Map;

/**
 * The service name and generated service class together tie this interface to one remote service.
 * Every method below is resolved against that class.
 */
@GrpcRemotableService(
        serviceName = "floworchestration",
        grpcServiceClass = FlowDocumentServiceGrpc.class
)
public interface IFlowDocumentServiceGrpc {
    /**
     * The Java parameter is called flowUploadDataId but goes out as flow_data_id. Renaming Java
     * parameters is harmless, but the annotation values must match the request's field names.
     */
    @GrpcRemotableMethod(requestName = "parseFlowUpload")
    ParseFlowUploadResponse parseFlowUpload(
            @GrpcRemotableParam(value = "flow_data_id") String flowUploadDataId);

    @GrpcRemotableMethod(requestName = "getNonSafelistedConnectionsAndNodes")
    GetNonSafelistedConnectionsAndNodesResponse getNonSafelistedConnectionsAndNodes(
            @GrpcRemotableParam(value = "flow_data_id") String flowDataId);

    /**
     * The edit targets the listed connection IDs within one flow, and the attributes map carries
     * name/value pairs as strings.
     */
    @GrpcRemotableMethod(requestName = "editFlowConnections")
    EditFlowConnectionsResponse editFlowConnections(
            @GrpcRemotableParam(value = "flow_data_id") String flowDataId,
            @GrpcRemotableParam(value = "connection_ids") List<String> connectionIds,
            @GrpcRemotableParam(value = "connection_attributes") Map<String, String> connectionAttributes);

    @GrpcRemotableMethod(requestName = "getNodeIdsToNodeNamesMap")
    NodeIdsToNodeNamesResponse getNodeIdsToNodeNamesMap(
            @GrpcRemotableParam(value = "flow_data_id") String flowDataId);

    /**
     * Reads the flow's connections for encryption at rest, keyed by the same flow_data_id field as
     * the other per-flow calls.
     */
    @GrpcRemotableMethod(requestName = "getFlowConnectionsForEncryptionAtRest")
    GetFlowConnectionsForEncryptionAtRestResponse getFlowConnectionsForEncryptionAtRest(
            @GrpcRemotableParam(value = "flow_data_id") String flowDataId);

    /**
     * The map pairs each connection ID with a data ID and is sent together with the flow's data
     * ID.
     */
    @GrpcRemotableMethod(requestName = "updateFlowConnectionsForEncryptionAtRest")
    UpdateFlowConnectionsForEncryptionAtRestResponse updateFlowConnectionsForEncryptionAtRest(
            @GrpcRemotableParam(value = "flow_data_id") String flowDataId,
            @GrpcRemotableParam(value = "connection_ids_to_data_ids") Map<String, String> connectionIdsToDataIds);

    @GrpcRemotableMethod(requestName = "getFlowConnections")
    GetFlowConnectionsResponse getFlowConnections(
            @GrpcRemotableParam(value = "flow_data_id") String flowDataId);

    /**
     * No parameters are declared, so the request comes from the converter named here. Renaming
     * emptyRequest without updating this string breaks the link, because it is referenced only by
     * name.
     */
    @GrpcRemotableMethod(requestName = "getSupportedFlowDocumentVersion", requestConverterFunctionName = "emptyRequest")
    GetSupportedFlowDocumentVersionResponse getSupportedFlowDocumentVersion();

    @GrpcRemotableMethod(requestName = "isFlowDocumentVersionCompatible")
    IsFlowDocumentVersionCompatibleResponse isFlowDocumentVersionCompatible(
            @GrpcRemotableParam(value = "version") String version);

    /**
     * Like getSupportedFlowDocumentVersion, this call has no parameters and relies on emptyRequest
     * to build its request.
     */
    @GrpcRemotableMethod(requestName = "getSafePathsLists", requestConverterFunctionName = "emptyRequest")
    GetSafePathsListsResponse getSafePathsLists();

    /**
     * The two SOS type strings tell the service which storage type holds each input data ID. Java
     * names such as draftDocumentDataId differ from the wire names document_data_id and
     * packaged_files_data_id. site_id is declared as a long.
     */
    @GrpcRemotableMethod(requestName = "combineDraftFiles")
    CombineDraftFilesResponse combineDraftFiles(
            @GrpcRemotableParam(value = "document_data_id") String draftDocumentDataId,
            @GrpcRemotableParam(value = "packaged_files_data_id") String draftPackageDataId,
            @GrpcRemotableParam(value = "draft_document_sos_type") String draftDocumentSosType,
            @GrpcRemotableParam(value = "draft_packaged_files_sos_type") String draftPackageSosType,
            @GrpcRemotableParam(value = "site_id") long siteId);

    /**
     * Sends the flow's data ID together with the site ID.
     */
    @GrpcRemotableMethod(requestName = "unpackFlowForDraft")
    UnpackFlowForDraftResponse unpackFlowForDraft(
            @GrpcRemotableParam(value = "flow_data_id") String flowDataId,
            @GrpcRemotableParam(value = "site_id") long siteId);

    /**
     * Static, so it can be found by name with no instance. It returns a protobuf Empty message
     * with no fields.
     */
    static Empty emptyRequest() {
        return Empty.newBuilder().build();
    }
}

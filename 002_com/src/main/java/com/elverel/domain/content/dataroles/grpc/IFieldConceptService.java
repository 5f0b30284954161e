package com.elverel.domain.content.dataroles.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.semantics.FieldConceptServiceGrpc;
import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.content.dataroles.model.FieldConceptFilter;
import com.elverel.domain.content.dataroles.model.IndexingErrorCode;
import com.elverel.domain.content.dataroles.model.IndexingStatusCode;
import com.elverel.domain.content.dataroles.model.IndexingStatusResponseModel;
import com.elverel.domain.content.dataroles.model.ListFieldConceptsResponseModel;

import java.util.List;

/**
 * The public interface fieldconcept service offered to other service as client.
 */
@GrpcRemotableService(serviceName = "nlp", grpcServiceClass = FieldConceptServiceGrpc.class)
public interface IFieldConceptService {

  /**
   * Insert a FieldConcept record.
   *
   * @param fieldConcept the fieldConcept for insertion purpose
   *
   * @return FieldConcept record inserted
   */
  @GrpcRemotableMethod(
      requestName = "insertFieldConcept", requestConverterFunctionName = "translateToInsertFieldConceptRequest",
      responseConverterFunctionName = "translateFromInsertFieldConceptResponse")  FieldConceptOuterClass.FieldConcept insertFieldConcept(
      FieldConceptOuterClass.FieldConcept fieldConcept);

  /**
   * translate FieldConcept model to gRPC request.
   *
   * @param fieldConcept model object
   *
   * @return field concept gRPC request object
   */
  static FieldConceptServiceOuterClass.InsertFieldConceptRequest translateToInsertFieldConceptRequest(
      FieldConceptOuterClass.FieldConcept fieldConcept) {
    // This method is bound by the name in requestConverterFunctionName. Renaming it means updating
    // that string too.
    FieldConceptServiceOuterClass.InsertFieldConceptRequest.Builder builder =
        FieldConceptServiceOuterClass.InsertFieldConceptRequest.newBuilder();
    // fieldConcept must be non-null; the protobuf setter rejects null.
    builder.setFieldConcept(fieldConcept);
    return builder.build();
  }

  /**
   * translate gRPC response to FieldConcept model.
   *
   * @param response gRPC response for insertion
   *
   * @return FieldConcept model
   */
  static FieldConceptOuterClass.FieldConcept translateFromInsertFieldConceptResponse(
      FieldConceptServiceOuterClass.InsertFieldConceptResponse response) {
    // If the server sent no field concept, this returns the default instance, not null.
    return response.getFieldConcept();
  }

  /**
   * Update an existing FieldConcept record.
   *
   * @param fieldConcept the fieldConcept for update purpose
   *
   * @return FieldConcept record being updated
   */
  @GrpcRemotableMethod(
      requestName = "updateFieldConcept", requestConverterFunctionName = "translateToUpdateFieldConceptRequest",
      responseConverterFunctionName = "translateFromUpdateFieldConceptResponse")  FieldConceptOuterClass.FieldConcept updateFieldConcept(
      FieldConceptOuterClass.FieldConcept fieldConcept);

  /**
   * translate FieldConcept model to gRPC request.
   *
   * @param fieldConcept model object
   *
   * @return field concept gRPC request object
   */
  static FieldConceptServiceOuterClass.UpdateFieldConceptRequest translateToUpdateFieldConceptRequest(
      FieldConceptOuterClass.FieldConcept fieldConcept) {
    // This is bound by name from updateFieldConcept's annotation. It wraps the message unchanged,
    // like the insert request.
    FieldConceptServiceOuterClass.UpdateFieldConceptRequest.Builder builder =
        FieldConceptServiceOuterClass.UpdateFieldConceptRequest.newBuilder();
    builder.setFieldConcept(fieldConcept);
    return builder.build();
  }

  /**
   * translate gRPC response to FieldConcept model.
   *
   * @param response gRPC response for update
   *
   * @return FieldConcept model
   */
  static FieldConceptOuterClass.FieldConcept translateFromUpdateFieldConceptResponse(
      FieldConceptServiceOuterClass.UpdateFieldConceptResponse response) {
    // As with insert, a missing field concept in the response yields the default instance.
    return response.getFieldConcept();
  }

  /**
   * Get a field concept record.
   *
   * @param dataRoleId id of dataRole
   *
   * @return FieldConcept record retrieved by using dataRoleId
   */
  @GrpcRemotableMethod(requestName = "getFieldConcept",
      requestConverterFunctionName = "translateDataRoleIdToGetFieldConceptRequest",
      responseConverterFunctionName = "translateFromGetFieldConceptResponse")  FieldConceptOuterClass.FieldConcept getFieldConceptById(
      Integer dataRoleId);

  /**
   * Create a GetFieldConceptRequest gRPC service model object.
   * The field concept can be retrieved by assigning dataRoleId field.
   *
   * @param dataRoleId id of dataRole
   * @return get field concept gRPC request
   */
  static FieldConceptServiceOuterClass.GetFieldConceptRequest translateDataRoleIdToGetFieldConceptRequest(
      Integer dataRoleId) {
    // The by-id and by-key lookups share this request type; each sets only its own field.
    FieldConceptServiceOuterClass.GetFieldConceptRequest.Builder builder =
        FieldConceptServiceOuterClass.GetFieldConceptRequest.newBuilder();
    // The Integer is unboxed, so a null dataRoleId throws a NullPointerException.
    builder.setDataRoleId(dataRoleId);
    return builder.build();
  }

  /**
   * translate gRPC response to FieldConcept model.
   *
   * @param response gRPC response for getting field concept
   *
   * @return FieldConcept model
   */
  static FieldConceptOuterClass.FieldConcept translateFromGetFieldConceptResponse(
      FieldConceptServiceOuterClass.GetFieldConceptResponse response) {
    // Both getFieldConceptById and getFieldConceptByKey use this response converter.
    return response.getFieldConcept();
  }

  /**
   * Get a field concept record.
   *
   * @param fieldConceptKey key of field concept
   *
   * @return FieldConcept record retrieved by using fieldConceptKey
   */
  @GrpcRemotableMethod(requestName = "getFieldConcept",
      requestConverterFunctionName = "translateFieldConceptKeyToGetFieldConceptRequest",
      responseConverterFunctionName = "translateFromGetFieldConceptResponse")  FieldConceptOuterClass.FieldConcept getFieldConceptByKey(
      String fieldConceptKey);

  /**
   * Create a GetFieldConceptRequest gRPC service model object.
   * The field concept can be retrieved by assigning fieldConceptKey field.
   *
   * @param fieldConceptKey key of field concept
   * @return get field concept gRPC request
   */
  static FieldConceptServiceOuterClass.GetFieldConceptRequest translateFieldConceptKeyToGetFieldConceptRequest(
      String fieldConceptKey) {
    FieldConceptServiceOuterClass.GetFieldConceptRequest.Builder builder =
        FieldConceptServiceOuterClass.GetFieldConceptRequest.newBuilder();
    // fieldConceptKey must be non-null; the protobuf setter rejects null.
    builder.setFieldConceptKey(fieldConceptKey);
    return builder.build();
  }

  /**
   * Delete a field concept record.
   *
   * @param fieldConceptUri field concept URI
   *
   */
  @GrpcRemotableMethod(
      requestName = "deleteFieldConcept", requestConverterFunctionName = "translateToDeleteFieldConceptRequest")
  void deleteFieldConcept(String fieldConceptUri);

  /**
   * translate model to gRPC request for deleting field concept.
   *
   * @param fieldConceptURI field concept URI
   *
   * @return request object
   */
  static FieldConceptServiceOuterClass.DeleteFieldConceptRequest translateToDeleteFieldConceptRequest(
      String fieldConceptURI) {
    // A null URI throws a NullPointerException from the setter.
    FieldConceptServiceOuterClass.DeleteFieldConceptRequest.Builder builder =
        FieldConceptServiceOuterClass.DeleteFieldConceptRequest.newBuilder().setFieldConceptUri(
        fieldConceptURI);
    return builder.build();
  }

  /**
   * List the field concepts according to the filter condition.
   *
   * @param filter the critieria for the search of field concepts
   * @param pageParams page params control the number of records returned
   *
   * @return A list of field concept retrieved according to specific filter
   */
  @GrpcRemotableMethod(
      requestName = "listFieldConcepts", requestConverterFunctionName = "translateToListFieldConceptsRequest",
      responseConverterFunctionName = "translateFromListFieldConceptsResponse")  ListFieldConceptsResponseModel listFieldConcepts(
      FieldConceptFilter filter, PagingParamsWithToken pageParams);

  /**
   * translate model to gRPC request for listing field concepts.
   *
   * @param filter model object
   * @param pageParams model object
   *
   * @return list request object
   */
  static FieldConceptServiceOuterClass.ListFieldConceptsRequest translateToListFieldConceptsRequest(
      FieldConceptFilter filter, PagingParamsWithToken pageParams) {
    // Filter and paging conversion live in FieldConceptConverter. Both arguments must be non-null.
    return FieldConceptConverter.createListFieldConceptsRequest(filter, pageParams);
  }

  /**
   * translate gRPC response to ListFieldConceptResopnseModel.
   *
   * @param response gRPC response for list field concepts
   *
   * @return ListFieldConceptResponseModel
   */
  static ListFieldConceptsResponseModel translateFromListFieldConceptsResponse(
      FieldConceptServiceOuterClass.ListFieldConceptsResponse response) {
    // Each listed proto is converted in full. One bad element fails the whole page.
    return FieldConceptConverter.convertToListFieldConceptResponseModel(response);
  }

  /**
   * Get a list of field concept URIs based on a list of dataRoleIds.
   *
   * @param dataRoleIds a list of dataRoleIds
   * @return a list of field concept URIs
   */
  @GrpcRemotableMethod(
      requestName="getFieldConceptURIs",
      requestConverterFunctionName="translateToGetFieldConceptURIsRequest",
      responseConverterFunctionName="translateFromGetFieldConceptURIsResponse"
      ) List<String> getFieldConceptURIs(List<Long> dataRoleIds);

  /**
   * translate model to gRPC request for Get Field concept URIs.
   *
   * @param dataRoleIds a list of dataRoleIds
   *
   * @return GetFieldConceptURIsRequest request object
   */
  static FieldConceptServiceOuterClass.GetFieldConceptURIsRequest translateToGetFieldConceptURIsRequest(
      List<Long> dataRoleIds) {
    // dataRoleIds must be non-null and must hold no null elements.
    return FieldConceptServiceOuterClass.GetFieldConceptURIsRequest.newBuilder().addAllDataRoleIds(dataRoleIds)
        .build();
  }

  /**
   * translate gRPC response to a list of field concept URI in string format.
   *
   * @param response gRPC response for getting field concept URIs
   *
   * @return a list of field concept URIs
   */
  static List<String> translateFromGetFieldConceptURIsResponse(
      FieldConceptServiceOuterClass.GetFieldConceptURIsResponse response) {
    // This is the proto's URI list; it is empty when the response carried none.
    return response.getFieldConceptUrisList();
  }

  /**
   * Return the indexing status of a field concept.
   *
   */
  @GrpcRemotableMethod(requestName="getIndexingStatus",
      requestConverterFunctionName="translateToIndexingStatusRequest",
      responseConverterFunctionName="translateIndexingStatusResponse"
      ) IndexingStatusResponseModel getIndexingStatus(String fieldConceptUri);

  /**
   * Bound by name from getIndexingStatus. A null URI throws a NullPointerException.
   */
  static FieldConceptServiceOuterClass.GetIndexingStatusRequest translateToIndexingStatusRequest(
      String fieldConceptURI) {
    return FieldConceptServiceOuterClass.GetIndexingStatusRequest.newBuilder().setFieldConceptUri(fieldConceptURI)
        .build();
  }

  static IndexingStatusResponseModel translateIndexingStatusResponse(
      FieldConceptServiceOuterClass.GetIndexingStatusResponse response) {
    // Codes are matched by wire number, not by name. The model numbering must match the proto enum
    // numbering.
    IndexingErrorCode errorCode = IndexingErrorCode.valueOf(response.getErrorCode().getNumber());
    IndexingStatusCode idxStatusCode = IndexingStatusCode.valueOf(response.getIndexingStatus().getNumber());
    // The indexed value concepts version is passed through unchanged.
    return new IndexingStatusResponseModel(idxStatusCode, errorCode, response.getIndexedValueConceptsVersion());
  }
}

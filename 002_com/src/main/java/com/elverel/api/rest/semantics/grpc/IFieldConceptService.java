/*
 * Declares the field-concept operations of the remote "nlp" gRPC service as plain Java calls,
 * pairing each abstract method with static converter methods. Each @GrpcRemotableMethod gives a
 * requestName and names, as strings, the static method that turns the Java arguments into the
 * protobuf request and, where a result is returned, the one that turns the protobuf response into
 * the Java return value. Data flows from the caller's arguments through the request converter and
 * the remote call, then through the response converter back to the caller. The converter names are
 * plain strings, so renaming a static method without updating its annotation breaks the link.
 */
package com.elverel.api.rest.semantics.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.semantics.FieldConceptOuterClass.FieldConcept;
import com.vallalor.semantics.FieldConceptServiceGrpc;
import com.vallalor.semantics.FieldConceptServiceOuterClass;
import com.vallalor.semantics.FieldConceptServiceOuterClass.DeleteFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.InsertFieldConceptResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.ListFieldConceptsResponse;
import com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptRequest;
import com.vallalor.semantics.FieldConceptServiceOuterClass.UpdateFieldConceptResponse;
import com.vallalor.semantics.SemanticsService;
import com.elverel.api.rest.semantics.models.ListFieldConceptsResponseModel;

@GrpcRemotableService(serviceName = "nlp", grpcServiceClass = FieldConceptServiceGrpc.class)
public interface IFieldConceptService {

    /**
     * Fetches one page of field concepts: the filter narrows the set and pageParams picks the
     * page. The result carries that page's concepts and the response's next-page token.
     */
    @GrpcRemotableMethod(
            requestName = "listFieldConcepts",
            requestConverterFunctionName = "translateToListFieldConceptsRequest",
            responseConverterFunctionName = "translateFromListFieldConceptsResponse")
    ListFieldConceptsResponseModel listFieldConcepts(
            FieldConceptServiceOuterClass.FieldConceptFilter filter,
            SemanticsService.PageParams pageParams);
    /**
     * Copies both arguments unchanged into the request. Protobuf builder setters reject null, so
     * filter and pageParams must both be non-null.
     */
    public static ListFieldConceptsRequest translateToListFieldConceptsRequest(
            FieldConceptServiceOuterClass.FieldConceptFilter filter,
            SemanticsService.PageParams pageParams) {
        ListFieldConceptsRequest.Builder builder = ListFieldConceptsRequest.newBuilder();
        builder.setFilter(filter);
        builder.setPageParams(pageParams);
        return builder.build();
    }
    public static ListFieldConceptsResponseModel translateFromListFieldConceptsResponse(ListFieldConceptsResponse response) {
        ListFieldConceptsResponseModel.Builder builder = ListFieldConceptsResponseModel.newBuilder();
        // The model builder copies this list into its own ArrayList, so the model does not keep
        // the response's list.
        builder.setFieldConceptList(response.getFieldConceptsList());
        builder.setNextPageToken(response.getNextPageToken());
        return builder.build();
    }

    /**
     * Only a request converter is named because the method returns void. Nothing from the response
     * is passed back to the caller.
     */
    @GrpcRemotableMethod(
            requestName = "deleteFieldConcept",
            requestConverterFunctionName = "translateToDeleteFieldConceptRequest")
    void deleteFieldConcept(String fieldConceptURI);
    /**
     * The URI is passed through as given, and the protobuf setter rejects a null URI.
     */
    public static DeleteFieldConceptRequest translateToDeleteFieldConceptRequest(String fieldConceptURI) {
        DeleteFieldConceptRequest.Builder builder = DeleteFieldConceptRequest.newBuilder()
            .setFieldConceptUri(fieldConceptURI);
        return builder.build();
    }

    /**
     * Sends the whole concept and hands the caller the concept carried in the insert response, not
     * the argument it passed in.
     */
    @GrpcRemotableMethod(
            requestName = "insertFieldConcept",
            requestConverterFunctionName = "translateToInsertFieldConceptRequest",
            responseConverterFunctionName = "translateFromInsertFieldConceptResponse")
    FieldConcept insertFieldConcept(FieldConceptOuterClass.FieldConcept fieldConcept);
    public static InsertFieldConceptRequest translateToInsertFieldConceptRequest(
            FieldConceptOuterClass.FieldConcept fieldConcept) {
        InsertFieldConceptRequest.Builder builder = InsertFieldConceptRequest.newBuilder();
        builder.setFieldConcept(fieldConcept);
        return builder.build();
    }
    /**
     * Returns only the concept field of the response.
     */
    public static FieldConcept translateFromInsertFieldConceptResponse(
            InsertFieldConceptResponse response) {
            return response.getFieldConcept();
    }

    /**
     * Has the same shape as insert: the whole concept goes in, and the caller receives the concept
     * carried in the update response.
     */
    @GrpcRemotableMethod(
            requestName = "updateFieldConcept",
            requestConverterFunctionName = "translateToUpdateFieldConceptRequest",
            responseConverterFunctionName = "translateFromUpdateFieldConceptResponse")
            FieldConcept updateFieldConcept(
            FieldConceptOuterClass.FieldConcept fieldConcept);
    public static UpdateFieldConceptRequest translateToUpdateFieldConceptRequest(
            FieldConceptOuterClass.FieldConcept fieldConcept) {
        UpdateFieldConceptRequest.Builder builder = UpdateFieldConceptRequest.newBuilder();
        builder.setFieldConcept(fieldConcept);
        return builder.build();
    }
    public static FieldConcept translateFromUpdateFieldConceptResponse(
            UpdateFieldConceptResponse response) {
            return response.getFieldConcept();
    }
}

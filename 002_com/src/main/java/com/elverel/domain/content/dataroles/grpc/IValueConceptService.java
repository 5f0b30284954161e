/*
 * Declares the remote calls to the "nlp" ValueConceptService: count, list, insert, update, replace
 * and delete value concepts. Each annotated method names a static request converter whose
 * parameters match its own, and optionally a response converter. Where no response converter is
 * named, the method returns the raw proto response, or nothing for delete. Filter and list-request
 * building is delegated to ValueConceptConverter, so both count and delete use one filter
 * conversion.
 */
package com.elverel.domain.content.dataroles.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.semantics.ValueConceptOuterClass;
import com.vallalor.semantics.ValueConceptServiceGrpc;
import com.vallalor.semantics.ValueConceptServiceOuterClass;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.content.dataroles.model.ListValueConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.ValueConceptFilter;
import com.elverel.domain.content.dataroles.model.ValueConceptIncludes;

import java.util.ArrayList;
import java.util.List;

/**
 * gRPC client for the ValueConceptService, with its request and response converters.
 */
@GrpcRemotableService(serviceName = "nlp", grpcServiceClass = ValueConceptServiceGrpc.class)
public interface IValueConceptService {
    /**
     * The filter is converted to proto on the way out, and the reply is reduced to its count.
     */
    @GrpcRemotableMethod(
        requestName = "countValueConcepts",
        requestConverterFunctionName = "translateToCountValueConceptsRequest",
        responseConverterFunctionName = "translateFromCountValueConceptsResponse")
    long countValueConcepts(ValueConceptFilter filter);

    /**
     * The filter must not be null, because the converter calls its getters directly and would
     * throw NullPointerException.
     */
    public static ValueConceptServiceOuterClass.CountValueConceptsRequest translateToCountValueConceptsRequest(ValueConceptFilter filter) {
        ValueConceptServiceOuterClass.CountValueConceptsRequest.Builder builder = ValueConceptServiceOuterClass.CountValueConceptsRequest.newBuilder();
        builder.setFilter(ValueConceptConverter.convertValueConceptFilterModelToProto(filter));
        return builder.build();
    }

    public static long translateFromCountValueConceptsResponse(ValueConceptServiceOuterClass.CountValueConceptsResponse response) {
        return response.getCount();
    }

    /**
     * Returns models plus the next page token, which the caller feeds back through
     * PagingParamsWithToken to fetch the following page.
     */
    @GrpcRemotableMethod(
        requestName = "listValueConcepts",
        requestConverterFunctionName = "translateToListValueConceptsRequest",
        responseConverterFunctionName = "translateFromListValueConceptsResponse")
    ListValueConceptsResponseModel listValueConcepts(
        ValueConceptFilter filter, PagingParamsWithToken pageParams, ValueConceptIncludes includeFieldMask);

    /**
     * Sends the same listValueConcepts request through the same request converter, but skips model
     * conversion and hands back the proto response as received.
     */
    @GrpcRemotableMethod(
        requestName = "listValueConcepts",
        requestConverterFunctionName = "translateToListValueConceptsRequest")
    ValueConceptServiceOuterClass.ListValueConceptsResponse listValueConceptsProto(
        ValueConceptFilter filter, PagingParamsWithToken pageParams, ValueConceptIncludes valueConceptIncludes);

    /**
     * Both list variants share this converter, so a change here affects both. The includes
     * argument must not be null, because the delegate reads its field mask unconditionally.
     */
    public static ValueConceptServiceOuterClass.ListValueConceptsRequest translateToListValueConceptsRequest(
        ValueConceptFilter filter, PagingParamsWithToken pageParams, ValueConceptIncludes valueConceptIncludes
    ) {
        return ValueConceptConverter.createListValueConceptsRequest(filter, pageParams, valueConceptIncludes);
    }

    public static ListValueConceptsResponseModel translateFromListValueConceptsResponse(ValueConceptServiceOuterClass.ListValueConceptsResponse response) {
        return ValueConceptConverter.convertToListValueConceptResponseModel(response);
    }

    /**
     * Value concepts are passed as protos, not models, and the reply is reduced to the uris the
     * service returns.
     */
    @GrpcRemotableMethod(
        requestName = "insertValueConcepts",
        requestConverterFunctionName = "translateToInsertValueConceptsRequest",
        responseConverterFunctionName = "translateFromInsertValueConceptsResponse")
    List<String> insertValueConcepts(String fieldConceptUri, List<ValueConceptOuterClass.ValueConcept> concept);

    public static ValueConceptServiceOuterClass.InsertValueConceptsRequest translateToInsertValueConceptsRequest(
        String fieldConceptUri, List<ValueConceptOuterClass.ValueConcept> valueConcepts
    ) {
        ValueConceptServiceOuterClass.InsertValueConceptsRequest.Builder builder = ValueConceptServiceOuterClass.InsertValueConceptsRequest.newBuilder();
        builder.setFieldConceptUri(fieldConceptUri);
        // Protobuf's addAll rejects a null list or null elements with NullPointerException.
        builder.addAllValueConcepts(valueConcepts);
        return builder.build();
    }

    /**
     * Copies into a new ArrayList so the caller gets a list it can modify, unlike the proto's own
     * repeated-field list. An empty response gives an empty list, not null.
     */
    public static List<String> translateFromInsertValueConceptsResponse(ValueConceptServiceOuterClass.InsertValueConceptsResponse response) {
        List<String> valueUris = new ArrayList<>();
        for (String uri : response.getUrisList()) {
            valueUris.add(uri);
        }
        return valueUris;
    }

    /**
     * No response converter is named, so the caller receives the UpdateValueConceptsResponse proto
     * itself.
     */
    @GrpcRemotableMethod(
        requestName = "updateValueConcepts",
        requestConverterFunctionName = "translateToUpdateValueConceptsRequest")
    ValueConceptServiceOuterClass.UpdateValueConceptsResponse updateValueConceptsProto(
        String fieldConceptUri, List<ValueConceptOuterClass.ValueConcept> valueConcepts);

    /**
     * Builds the same shape as the insert request: one field concept uri plus all given value
     * concepts.
     */
    public static ValueConceptServiceOuterClass.UpdateValueConceptsRequest translateToUpdateValueConceptsRequest(
        String fieldConceptUri, List<ValueConceptOuterClass.ValueConcept> valueConcepts
    ) {
        ValueConceptServiceOuterClass.UpdateValueConceptsRequest.Builder builder = ValueConceptServiceOuterClass.UpdateValueConceptsRequest.newBuilder();
        builder.setFieldConceptUri(fieldConceptUri);
        builder.addAllValueConcepts(valueConcepts);
        return builder.build();
    }

    /**
     * Unlike insert and update, this call identifies the field concept by key rather than by uri.
     */
    @GrpcRemotableMethod(
        requestName = "replaceValueConcepts",
        requestConverterFunctionName = "translateToReplaceValueConceptsRequest",
        responseConverterFunctionName = "translateFromReplaceValueConceptsResponse")
    List<ValueConceptOuterClass.ValueConcept> replaceValueConcepts(
        String fieldConceptKey, List<ValueConceptOuterClass.ValueConcept> newValueConcepts);

    /**
     * Translates input to ReplaceValueConceptsRequest.
     *
     * @param fieldConceptKey the field concept key.
     * @param valueConcepts   the value concepts replacing the existing ones.
     * @return the request contains the given field concept key and value concepts.
     */
    public static ValueConceptServiceOuterClass.ReplaceValueConceptsRequest translateToReplaceValueConceptsRequest(
        String fieldConceptKey, List<ValueConceptOuterClass.ValueConcept> valueConcepts
    ) {
        ValueConceptServiceOuterClass.ReplaceValueConceptsRequest.Builder builder = ValueConceptServiceOuterClass.ReplaceValueConceptsRequest.newBuilder();
        builder.setFieldConceptKey(fieldConceptKey);
        builder.addAllValueConcepts(valueConcepts);
        return builder.build();
    }

    /**
     * Translates replaceValueConcepts response from protobuf object to model.
     *
     * @param response ReplaceValueConceptsResponse protobuf.
     * @return list of value concepts.
     */
    public static List<ValueConceptOuterClass.ValueConcept> translateFromReplaceValueConceptsResponse(
        ValueConceptServiceOuterClass.ReplaceValueConceptsResponse response
    ) {
        // Returns the proto's repeated-field list directly, with no copy, so callers should treat
        // it as read-only.
        return response.getValueConceptsList();
    }

    /**
     * No response converter and a void return, so nothing from the reply reaches the caller.
     */
    @GrpcRemotableMethod(
        requestName = "deleteValueConcepts",
        requestConverterFunctionName = "translateToDeleteValueConceptsRequest")
    void deleteValueConcepts(ValueConceptFilter filter);

    /**
     * translate a delete value concepts filter into an protobuf object.
     *
     * @param filter the filter of deleting value concepts.
     * @return the delete value concepts request.
     */
    public static ValueConceptServiceOuterClass.DeleteValueConceptsRequest translateToDeleteValueConceptsRequest(ValueConceptFilter filter) {
        // Uses the same filter conversion as countValueConcepts, so a given filter selects the
        // same value concepts in both calls.
        ValueConceptServiceOuterClass.DeleteValueConceptsRequest.Builder builder = ValueConceptServiceOuterClass.DeleteValueConceptsRequest.newBuilder();
        builder.setFilter(ValueConceptConverter.convertValueConceptFilterModelToProto(filter));
        return builder.build();
    }
}

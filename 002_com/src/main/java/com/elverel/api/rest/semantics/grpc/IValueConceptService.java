/*
 * Maps the value-concept counting and paging calls of the "nlp" service onto Java methods. Each
 * abstract method is linked by its annotation to a static converter that wraps the filter, and for
 * listing the page parameters too, into a protobuf request. A second converter extracts the result
 * from the response. countValueConcepts yields only the number of concepts matching a filter,
 * while listValueConcepts returns one page of them plus a next-page token.
 */
package com.elverel.api.rest.semantics.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.semantics.SemanticsService;
import com.vallalor.semantics.ValueConceptServiceGrpc;
import com.vallalor.semantics.ValueConceptServiceOuterClass;
import com.vallalor.semantics.ValueConceptServiceOuterClass.CountValueConceptsRequest;
import com.vallalor.semantics.ValueConceptServiceOuterClass.CountValueConceptsResponse;
import com.vallalor.semantics.ValueConceptServiceOuterClass.ListValueConceptsRequest;
import com.vallalor.semantics.ValueConceptServiceOuterClass.ListValueConceptsResponse;
import com.elverel.api.rest.semantics.models.ListValueConceptsResponseModel;

@GrpcRemotableService(serviceName = "nlp", grpcServiceClass = ValueConceptServiceGrpc.class)
public interface IValueConceptService {

    @GrpcRemotableMethod(
            requestName = "countValueConcepts",
            requestConverterFunctionName = "translateToCountValueConceptsRequest",
            responseConverterFunctionName = "translateFromCountValueConceptsResponse")
    long countValueConcepts(ValueConceptServiceOuterClass.ValueConceptFilter filter);
    /**
     * The filter is the only content of the request, and the protobuf setter rejects a null
     * filter.
     */
    public static CountValueConceptsRequest translateToCountValueConceptsRequest(
        ValueConceptServiceOuterClass.ValueConceptFilter filter) {
        CountValueConceptsRequest.Builder builder = CountValueConceptsRequest.newBuilder();
        builder.setFilter(filter);
        return builder.build();
    }
    /**
     * Unwraps the count so the Java method can return a bare long instead of a response object.
     */
    public static long translateFromCountValueConceptsResponse(CountValueConceptsResponse response) {
        return response.getCount();
    }

    @GrpcRemotableMethod(
            requestName = "listValueConcepts",
            requestConverterFunctionName = "translateToListValueConceptsRequest",
            responseConverterFunctionName = "translateFromListValueConceptsResponse")
    ListValueConceptsResponseModel listValueConcepts(
            ValueConceptServiceOuterClass.ValueConceptFilter filter,
            SemanticsService.PageParams pageParams);
    /**
     * Has the same shape as the field-concept list request: filter and page parameters are copied
     * unchanged, and both must be non-null.
     */
    public static ListValueConceptsRequest translateToListValueConceptsRequest(
            ValueConceptServiceOuterClass.ValueConceptFilter filter,
            SemanticsService.PageParams pageParams) {
        ListValueConceptsRequest.Builder builder = ListValueConceptsRequest.newBuilder();
        builder.setFilter(filter);
        builder.setPageParams(pageParams);
        return builder.build();
    }
    public static ListValueConceptsResponseModel translateFromListValueConceptsResponse(
            ListValueConceptsResponse response) {
        ListValueConceptsResponseModel.Builder builder = ListValueConceptsResponseModel.newBuilder();
        // The model builder copies this list into a new ArrayList.
        builder.setValueConceptList(response.getValueConceptsList());
        builder.setNextPageToken(response.getNextPageToken());
        return builder.build();
    }
}

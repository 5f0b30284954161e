/*
 * Exposes the two matching calls of the "nlp" service, each converting a request model into its
 * protobuf request and the protobuf response back into a response model. matchField sends one
 * field, a field-concept filter and include flags, and gets back a list of field matches.
 * matchValues sends distinct values for one field-concept URI and gets back value matches together
 * with an average weight. As with the other services, the annotations name the converters by
 * string.
 */
package com.elverel.api.rest.semantics.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.semantics.MatchServiceGrpc;
import com.vallalor.semantics.MatchServiceOuterClass.MatchFieldRequest;
import com.vallalor.semantics.MatchServiceOuterClass.MatchFieldResponse;
import com.vallalor.semantics.MatchServiceOuterClass.MatchValuesRequest;
import com.vallalor.semantics.MatchServiceOuterClass.MatchValuesResponse;
import com.elverel.api.rest.semantics.models.MatchFieldRequestModel;
import com.elverel.api.rest.semantics.models.MatchFieldResponseModel;
import com.elverel.api.rest.semantics.models.MatchValuesRequestModel;
import com.elverel.api.rest.semantics.models.MatchValuesResponseModel;

@GrpcRemotableService(serviceName = "nlp", grpcServiceClass = MatchServiceGrpc.class)
public interface IMatchService {

    @GrpcRemotableMethod(
            requestName = "matchField",
            requestConverterFunctionName = "translateToMatchFieldRequest",
            responseConverterFunctionName = "translateFromMatchFieldResponse")
    MatchFieldResponseModel matchField(MatchFieldRequestModel request);
    /**
     * Reads all three parts of the model. The model builder leaves any part it was never given as
     * null, and protobuf setters reject null, so setField, setFieldConceptFilter and setIncludes
     * must all have been called first.
     */
    public static MatchFieldRequest translateToMatchFieldRequest(MatchFieldRequestModel request) {
        MatchFieldRequest.Builder builder = MatchFieldRequest.newBuilder();
        builder.setField(request.getField());
        builder.setFieldConceptFilter(request.getFieldConceptFilter());
        builder.setFieldMatchIncludes(request.getIncludes());
        return builder.build();
    }
    public static MatchFieldResponseModel translateFromMatchFieldResponse(MatchFieldResponse response) {
        MatchFieldResponseModel.Builder builder = MatchFieldResponseModel.newBuilder();
        // Passes the response's list straight to the model, whose builder stores it without
        // copying.
        builder.setFieldMatches(response.getMatchesList());
        return builder.build();
    }

    @GrpcRemotableMethod(
            requestName = "matchValues",
            requestConverterFunctionName = "translateToMatchValuesRequest",
            responseConverterFunctionName = "translateFromMatchValuesResponse")
    MatchValuesResponseModel matchValues(MatchValuesRequestModel request);
    /**
     * Distinct values, URI and includes must all be set on the model. The values are appended to
     * the request in list order.
     */
    public static MatchValuesRequest translateToMatchValuesRequest(MatchValuesRequestModel param) {
        MatchValuesRequest.Builder builder = MatchValuesRequest.newBuilder()
            .addAllDistinctValues(param.getDistinctValues())
            .setFieldConceptUri(param.getFieldConceptURI())
            .setIncludes(param.getIncludes());
        return builder.build();
    }
    public static MatchValuesResponseModel translateFromMatchValuesResponse(MatchValuesResponse response) {
        MatchValuesResponseModel.Builder builder = MatchValuesResponseModel.newBuilder();
        // The average weight is carried over with the matches, so one call gives the caller both.
        builder.setAvgMatchWeight(response.getAverageMatchWeight());
        builder.setValueMatches(response.getMatchesList());
        return builder.build();
    }
}

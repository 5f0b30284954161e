/*
 * Declares the remote matchValues call against the "nlp" service's MatchServiceGrpc and the two
 * static converters that the annotation names by string, so the request is built from the request
 * params and field concept uri and the reply is turned into a MatchValuesResponse model by
 * MatchValuesConverter. Renaming either static method requires changing the matching annotation
 * string too.
 */
package com.elverel.domain.content.dataroles.grpc;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.semantics.MatchServiceGrpc;
import com.vallalor.semantics.MatchServiceOuterClass;
import com.elverel.domain.content.dataroles.model.MatchValuesRequestParams;
import com.elverel.domain.content.dataroles.model.MatchValuesResponse;

/**
 * gRPC client for the MatchService, with its request and response converters.
 */
@GrpcRemotableService(serviceName = "nlp", grpcServiceClass = MatchServiceGrpc.class)
public interface IMatchService {
    @GrpcRemotableMethod(
        requestName = "matchValues",
        requestConverterFunctionName = "translateToMatchValuesRequest",
        responseConverterFunctionName = "translateFromMatchValuesResponse")
    MatchValuesResponse matchValues(MatchValuesRequestParams requestParams, String fieldConceptUri);

    /**
     * Takes the same two parameters, in the same order, as matchValues.
     */
    public static MatchServiceOuterClass.MatchValuesRequest translateToMatchValuesRequest(
        MatchValuesRequestParams request, String fieldConceptUri
    ) {
        return MatchValuesConverter.convertFromMatchValuesRequestModel(request, fieldConceptUri);
    }

    /**
     * A null response makes the delegate throw IllegalArgumentException rather than return an
     * empty model.
     */
    public static MatchValuesResponse translateFromMatchValuesResponse(MatchServiceOuterClass.MatchValuesResponse response) {
        return MatchValuesConverter.createMatchValuesResponseModel(response);
    }
}

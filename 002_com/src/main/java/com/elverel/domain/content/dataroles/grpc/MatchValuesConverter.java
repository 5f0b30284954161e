package com.elverel.domain.content.dataroles.grpc;

import com.vallalor.semantics.MatchServiceOuterClass;
import com.vallalor.semantics.ValueOuterClass;
import com.elverel.domain.content.dataroles.model.DistinctValue;
import com.elverel.domain.content.dataroles.model.MatchValuesRequestParams;
import com.elverel.domain.content.dataroles.model.MatchValuesResponse;
import com.elverel.domain.content.dataroles.model.Value;
import com.elverel.domain.content.dataroles.model.ValueConcept;
import com.elverel.domain.content.dataroles.model.ValueConceptsSignature;
import com.elverel.domain.content.dataroles.model.ValueMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Converter helper class from domain model to grpc object or from grpc to domain model.
 */
public final class MatchValuesConverter {
    /**
     * The class holds only static helpers, and the private constructor prevents instances.
     */
    private MatchValuesConverter() {
    }

    /**
     * Builds a MatchValuesResponse model from the grpc response.
     *
     * @param response the grpc MatchValuesResponse.
     * @return the MatchValuesResponse model representing the response.
     */
    public static MatchValuesResponse createMatchValuesResponseModel(MatchServiceOuterClass.MatchValuesResponse response) {
        if (response == null) {
            throw new IllegalArgumentException("match values response can't be null");
        }

        // An unset average weight reads as 0.0, never null.
        Double avgMatchWeight = response.getAverageMatchWeight();
        List<ValueMatch> valueMatches = new ArrayList<>();
        for (MatchServiceOuterClass.ValueMatch vm : response.getMatchesList()) {
            valueMatches.add(createValueMatch(vm));
        }

        // toString on the enum gives its constant name. That is the same form
        // convertToMatchValuesResponseIncludes passes to valueOf.
        return new MatchValuesResponse(avgMatchWeight, valueMatches, response.getValueMatchResponseSet().toString());
    }

    /**
     * Gets ValueMatch object from given ValueMatch proto object.
     *
     * @param valueMatch ValueMatch proto object.
     * @return corresponding ValueMatch object.
     */
    private static ValueMatch createValueMatch(MatchServiceOuterClass.ValueMatch valueMatch) {
        // Value is null when the match carries no value, or a value of a kind createValue does not
        // handle.
        Value value = ValueConceptConverter.createValue(valueMatch);
        // An unset weight reads as 0.0.
        Double weight = valueMatch.getWeight();
        String valueConceptUri = "";
        String fieldConceptUri = "";
        ValueConcept valueConcept = null;
        if (valueMatch.hasValueConcept()) {
            valueConcept = ValueConceptConverter.convertValueConceptProtoToModel(valueMatch.getValueConcept());
        }
        // Without a signature the uris stay empty rather than null.
        if (valueMatch.hasSignature()) {
            valueConceptUri = valueMatch.getSignature().getValueConceptUri();
            fieldConceptUri = valueMatch.getSignature().getFieldConceptUri();
        }
        ValueConceptsSignature valueConceptsSignature = new ValueConceptsSignature(valueConceptUri, fieldConceptUri);
        return new ValueMatch(value, weight, valueConcept, valueConceptsSignature);
    }

    /**
     * Converts MatchValuesRequestParams model to MatchValuesRequest proto object.
     *
     * @param requestModel    The model representation of the match value request.
     * @param fieldConceptUri The field concept uri.
     * @return match values request proto object.
     */
    public static MatchServiceOuterClass.MatchValuesRequest convertFromMatchValuesRequestModel(
        MatchValuesRequestParams requestModel, String fieldConceptUri
    ) {
        MatchServiceOuterClass.MatchValuesRequest.Builder builder = MatchServiceOuterClass.MatchValuesRequest.newBuilder();
        // The list must not be null but may be empty. Each element needs a non-null value, because
        // convertFromValue returns null for one and the builder rejects null.
        builder.addAllDistinctValues(convertFromDistinctValueList(requestModel.getDistinctValues()));
        // A null fieldConceptUri makes the builder throw NullPointerException.
        builder.setFieldConceptUri(fieldConceptUri);
        builder.setIncludes(convertToMatchValuesResponseIncludes(
            requestModel.getIncludeValueMatches(),
            requestModel.getIncludeValueConcepts(),
            requestModel.getIncludeSignature(),
            requestModel.getValueMatchResponseSetStringValue()));
        return builder.build();
    }

    /**
     * Converts the given parameters to MatchValuesResponseIncludes proto object.
     *
     * @param includeValueMatches      include value matches param.
     * @param includeValueConcepts     include ValueConcept param.
     * @param includeSignature         include Signature param.
     * @param valueMatchResponseSetStr name of the MatchResponseSet constant that specifies how value matches
     *                                 are populated in the response.
     * @return converted proto object.
     */
    private static MatchServiceOuterClass.MatchValuesResponseIncludes convertToMatchValuesResponseIncludes(
        Boolean includeValueMatches,
        Boolean includeValueConcepts,
        Boolean includeSignature,
        String valueMatchResponseSetStr
    ) {
        // valueOf throws IllegalArgumentException for a string that names no MatchResponseSet
        // constant, and NullPointerException for null.
        MatchServiceOuterClass.MatchResponseSet set = MatchServiceOuterClass.MatchResponseSet.valueOf(valueMatchResponseSetStr);
        // The three Boolean flags are unboxed here, so a null flag throws NullPointerException.
        MatchServiceOuterClass.MatchValuesResponseIncludes.Builder builder = MatchServiceOuterClass.MatchValuesResponseIncludes.newBuilder()
            .setIncludeValueMatches(includeValueMatches)
            .setValueMatchResponseSet(set)
            .setValueMatchIncludes(MatchServiceOuterClass.ValueMatchIncludes.newBuilder()
                .setIncludeSignatures(includeSignature)
                .setIncludeValueConcepts(includeValueConcepts)
                .build());
        return builder.build();
    }

    /**
     * Converts the given distinct values to DistinctValue proto object.
     *
     * @param distinctValues list of distinct values to convert.
     * @return list of converted distinct value objects.
     */
    private static List<ValueOuterClass.DistinctValue> convertFromDistinctValueList(List<DistinctValue> distinctValues) {
        // A null list is reported with a clear message instead of a NullPointerException in the
        // loop.
        if (distinctValues == null) {
            throw new IllegalArgumentException("distinct values can't be null");
        }
        List<ValueOuterClass.DistinctValue> result = new ArrayList<>();
        for (DistinctValue distinctValue : distinctValues) {
            // Frequency and value are copied one to one, and element order is kept.
            ValueOuterClass.DistinctValue.Builder builder = ValueOuterClass.DistinctValue.newBuilder()
                .setFrequency(distinctValue.getFrequency())
                .setValue(ValueConceptConverter.convertFromValue(distinctValue.getValue()));
            result.add(builder.build());
        }
        return result;
    }
}

/*
 * Translates between the value-concept proto messages and the domain models used by the service
 * interfaces. Proto-to-model conversion copies the concept's fields and resolves its oneof value
 * through createValue. List responses are converted concept by concept, keeping order and the page
 * token. Model-to-proto conversion builds values, filters and list requests, copying only the
 * parts of a filter or includes that are non-null.
 */
package com.elverel.domain.content.dataroles.grpc;

import com.google.protobuf.FieldMask;
import com.vallalor.semantics.MatchServiceOuterClass;
import com.vallalor.semantics.ValueConceptOuterClass;
import com.vallalor.semantics.ValueConceptServiceOuterClass;
import com.vallalor.semantics.ValueOuterClass;
import com.elverel.domain.PagingParamsWithToken;
import com.elverel.domain.content.dataroles.model.ListValueConceptsResponseModel;
import com.elverel.domain.content.dataroles.model.Name;
import com.elverel.domain.content.dataroles.model.Value;
import com.elverel.domain.content.dataroles.model.ValueConcept;
import com.elverel.domain.content.dataroles.model.ValueConceptFilter;
import com.elverel.domain.content.dataroles.model.ValueConceptIncludes;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ValueConcept converter helper class.
 */
public final class ValueConceptConverter {

    /**
     * Used only to log a debug message when a value's kind matches none of the four handled cases.
     */
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ValueConceptConverter.class);

    /**
     * Converts ValueConcept proto object to value concept model type.
     *
     * @param valueConcept The ValueConcept proto object to convert.
     * @return corresponding ValueConcept object.
     */
    public static ValueConcept convertValueConceptProtoToModel(ValueConceptOuterClass.ValueConcept valueConcept) {
        String uri = valueConcept.getUri();
        String fieldConceptUri = valueConcept.getFieldConceptUri();
        List<Name> names = ConverterHelper.createNames(valueConcept.getNamesList());
        String description = valueConcept.getDescription();
        String parentValueConceptUri = valueConcept.getParentValueConceptUri();
        // Null when the concept carries no value, or when its kind is not one of the handled
        // kinds.
        Value value = createValue(valueConcept);
        return new ValueConcept(
            uri,
            fieldConceptUri,
            names,
            description,
            parentValueConceptUri,
            value);
    }

    /**
     * Gets value object from the given ValueMatch proto object or ValueConcept proto object.
     *
     * @param obj The ValueMatch proto object or ValueConcept proto object to convert.
     * @return corresponding Value object or null if the value is unspecified.
     */
    public static Value createValue(Object obj) {

        // Taking Object lets one method serve both ValueConcept and ValueMatch protos. Any other
        // type, and null as well, fails both instanceof checks and throws
        // IllegalArgumentException.
        ValueOuterClass.Value value;
        if (obj instanceof ValueConceptOuterClass.ValueConcept) {
            // A missing value yields null rather than a Value with nothing set.
            if (!((ValueConceptOuterClass.ValueConcept) obj).hasValue()) {
                return null;
            }
            value = ((ValueConceptOuterClass.ValueConcept) obj).getValue();
        } else if (obj instanceof MatchServiceOuterClass.ValueMatch) {
            if (!((MatchServiceOuterClass.ValueMatch) obj).hasValue()) {
                return null;
            }
            value = ((MatchServiceOuterClass.ValueMatch) obj).getValue();
        } else {
            throw new IllegalArgumentException("value can only be created by ValueConcept or MatchService");
        }
        Value model = null;
        // Maps the oneof kind to the matching Value constructor; for example a number_value of 3
        // becomes a Value holding Double 3.0. For any other kind, including an unset oneof, model
        // stays null, so the caller sees the same null as for a missing value.
        switch (value.getKindCase()) {
            case NUMBER_VALUE:
                // Boxing to Double picks the Value constructor overload that takes a Double.
                model = new Value(Double.valueOf(value.getNumberValue()));
                break;
            case STRING_VALUE:
                model = new Value(value.getStringValue());
                break;
            case TIME_VALUE:
                model = new Value(ConverterHelper.convertTimestampToDate(value.getTimeValue()));
                break;
            case BOOL_VALUE:
                // Boxing to Boolean picks the Boolean overload.
                model = new Value(Boolean.valueOf(value.getBoolValue()));
                break;
            default:
                S_LOGGER.debug("invalid value type");
        }
        return model;
    }

    /**
     * Converts value object to protobuffer object.
     *
     * @param valueModel value object provided.
     * @return Converted value proto object.
     */
    public static ValueOuterClass.Value convertFromValue(Value valueModel) {
        // A null model returns null rather than an empty proto.
        if (valueModel == null) {
            return null;
        }

        ValueOuterClass.Value.Builder valueBuilder = ValueOuterClass.Value.newBuilder();
        // Checks run in a fixed order: number, string, time, and the first non-null one wins. A
        // model with none of those three set is sent as a bool value read from isBoolValue.
        if (valueModel.getNumberValue() != null) {
            valueBuilder.setNumberValue(valueModel.getNumberValue());
        } else if (valueModel.getStringValue() != null) {
            valueBuilder.setStringValue(valueModel.getStringValue());
        } else if (valueModel.getTimeValue() != null) {
            valueBuilder.setTimeValue(ConverterHelper.convertDateToTimestamp(valueModel.getTimeValue()));
        } else {
            valueBuilder.setBoolValue(valueModel.isBoolValue());
        }
        return valueBuilder.build();
    }

    /** Retrieves List of value from valueConcepts list. */
    public static List<Value> getValuesFromValueConcepts(List<ValueConcept> valueConcepts) {
        // A null list returns null; an empty list returns an empty list.
        if (valueConcepts == null) {
            return null;
        }
        List<Value> valueList = new ArrayList<Value>();
        for (ValueConcept vc : valueConcepts) {
            // Null entries are skipped, but whatever getValue returns, null included, is added.
            // For example, [conceptA, null, conceptB] gives two entries.
            if (vc == null) {
                continue;
            }
            valueList.add(vc.getValue());
        }
        return valueList;
    }

    /** Creates ListValueConceptsRequest proto object from the models. */
    public static ValueConceptServiceOuterClass.ListValueConceptsRequest createListValueConceptsRequest(
        ValueConceptFilter filter, PagingParamsWithToken param, ValueConceptIncludes valueConceptIncludes) {
        ValueConceptServiceOuterClass.ListValueConceptsRequest.Builder builder = ValueConceptServiceOuterClass.ListValueConceptsRequest.newBuilder();
        ValueConceptServiceOuterClass.ValueConceptIncludes.Builder vcIncludesBuilder = ValueConceptServiceOuterClass.ValueConceptIncludes.newBuilder();

        // The includes argument must not be null. A null field mask leaves includes empty, while
        // an empty list still sets a field mask, with no paths.
        List<String> fieldMask = valueConceptIncludes.getFieldMask();
        if (fieldMask != null) {
            vcIncludesBuilder.setFieldMask(FieldMask.newBuilder()
                .addAllPaths(valueConceptIncludes.getFieldMask())
                .build());
        }

        builder.setFilter(convertValueConceptFilterModelToProto(filter));
        builder.setPageParams(ConverterHelper.convertPageParamModelToProto(param));
        // Includes is always set on the request, even when it is empty.
        builder.setIncludes(vcIncludesBuilder.build());
        return builder.build();
    }

    /** Converts from ListValueConceptsResponse proto object to ListValueConceptsResponseModel. */
    public static ListValueConceptsResponseModel convertToListValueConceptResponseModel(
        ValueConceptServiceOuterClass.ListValueConceptsResponse response) {
        // Keeps the server's order, and each concept goes through the same conversion as a single
        // concept.
        List<ValueConcept> modelList = new ArrayList<ValueConcept>();
        for (ValueConceptOuterClass.ValueConcept vc : response.getValueConceptsList()) {
            modelList.add(convertValueConceptProtoToModel(vc));
        }
        return new ListValueConceptsResponseModel(modelList, response.getNextPageToken());
    }

    /** Converts a value concept filter model to its proto object. */
    public static ValueConceptServiceOuterClass.ValueConceptFilter convertValueConceptFilterModelToProto(ValueConceptFilter filterModel) {
        // Only non-null parts of the filter are copied. A filter whose uri lists and name are all
        // null produces a proto filter with every field left at its default.
        ValueConceptServiceOuterClass.ValueConceptFilter.Builder builder = ValueConceptServiceOuterClass.ValueConceptFilter.newBuilder();
        if (filterModel.getFieldConceptUris() != null) {
            builder.addAllFieldConceptUris(filterModel.getFieldConceptUris());
        }
        if (filterModel.getValuesConceptUris() != null) {
            builder.addAllValueConceptUris(filterModel.getValuesConceptUris());
        }
        if (filterModel.getName() != null) {
            builder.setName(filterModel.getName());
        }
        return builder.build();
    }

}

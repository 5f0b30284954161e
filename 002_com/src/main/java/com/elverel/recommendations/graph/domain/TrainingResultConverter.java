/*
 * Stores a TrainingResult as its integer value and rebuilds it from that integer on read. It
 * applies automatically to every TrainingResult entity attribute, and null passes through
 * unchanged in both directions.
 */
package com.elverel.recommendations.graph.domain;

import com.elverel.recommendations.scheduling.TrainingResult;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter(autoApply = true)
public class TrainingResultConverter implements AttributeConverter<TrainingResult, Integer> {

    @Override
    public Integer convertToDatabaseColumn(TrainingResult attribute) {
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public TrainingResult convertToEntityAttribute(Integer dbData) {
        return dbData == null ? null : TrainingResult.fromIntValue(dbData);
    }
}

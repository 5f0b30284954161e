/*
 * Returns the field entity a datasource already holds under a parsed field's name, or else a new
 * one built from the parsed name and caption and linked to that datasource. The lookup is a linear
 * scan with case-sensitive String.equals, so Sales and sales count as different fields.
 */
package com.elverel.domain.content.recommendations.datasources;

import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;
import com.elverel.recommendations.graph.domain.RecommendationsFieldEntity;

import java.util.Optional;

/**
 * Checks whether {@link IParsedField} already exists on given
 * {@link RecommendationsDatasourceEntity} and creates new {@link RecommendationsFieldEntity}
 * if not.
 */
public final class FieldBuilder
{
    private FieldBuilder()
    {
    }

    public static RecommendationsFieldEntity field(final IParsedField parsedField,
                                                   final RecommendationsDatasourceEntity datasource)

    {
        final String fieldName = parsedField.getName();
        final Optional<RecommendationsFieldEntity> fieldOpt = datasource
                .getFields()
                .stream()
                .filter( dsField -> dsField.getName().equals(fieldName))
                .findFirst();
        if (fieldOpt.isPresent()) {
            // field already exists so return it
            return fieldOpt.get();
        } else {
            // create a new field
            return newField(parsedField, datasource);
        }
    }

    /**
     * Only the field's side of the link is set here; this method itself does not add the field to
     * the datasource's getFields() collection.
     */
    private static RecommendationsFieldEntity newField(final IParsedField parsedField,
                                                       final RecommendationsDatasourceEntity datasource)
    {
        final RecommendationsFieldEntity field = new RecommendationsFieldEntity();
        field.setName(parsedField.getName());
        field.setDatasourceEntity(datasource);
        field.setCaption(parsedField.getCaption());
        return field;
    }
}

/*
 * Stores a Tableau entity type as its integer id and reads it back through fromId. Null passes
 * through in both directions, so a missing subject or reference type maps to a null column and
 * back.
 */
package com.elverel.domain.usernotifications.services.history.entity;

import com.elverel.domain.usernotifications.models.TableauEntityType;

import java.util.Optional;

import javax.persistence.AttributeConverter;

/**
 * A converter for {@link TableauEntityType} attributes when persisted to/from the database.
 */
public final class TableauEntityTypeConverter implements AttributeConverter<TableauEntityType,Integer> {

    @Override
    public Integer convertToDatabaseColumn(TableauEntityType entityType) {
        return Optional.ofNullable(entityType).map(TableauEntityType::getId).orElse(null);
    }

    @Override
    public TableauEntityType convertToEntityAttribute(Integer id) {
        return Optional.ofNullable(id).map(TableauEntityType::fromId).orElse(null);
    }
}

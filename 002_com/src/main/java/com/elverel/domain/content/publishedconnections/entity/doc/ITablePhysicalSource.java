package com.elverel.domain.content.publishedconnections.entity.doc;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Where a table of a published connection reads its rows from: a physical table
 * ({@link TablePhysicalIdentifier}) or a custom SQL query ({@link TableCustomSql}). Stored in JSONB
 * with a "type" property naming which one.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = TablePhysicalIdentifier.class, name = "physicalIdentifier"),
        @JsonSubTypes.Type(value = TableCustomSql.class, name = "customSql")
})
public interface ITablePhysicalSource extends Serializable {
}

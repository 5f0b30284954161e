/*
 * Serves as the base for documents stored as JSON. On read, Jackson ignores unknown properties; on
 * write, it omits null fields and sorts properties alphabetically. Here, getSchemaVersion always
 * returns 0, and deepCopy duplicates any subclass through Java serialization. Subclasses must
 * define equals and hashCode.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Used when persisting objects as JSONB columns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(alphabetic = true)
public abstract class JsonDocument implements Serializable {
	public int getSchemaVersion() {
		return 0;
	}

	public JsonDocument deepCopy() {
		return (JsonDocument) SerializationUtils.clone(this);
	}

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();
}

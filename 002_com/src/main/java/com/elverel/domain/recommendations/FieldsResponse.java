/*
 * Wraps a list of FieldResponse entries so the JSON output nests them under a "fields" key; the
 * list is stored as given, with no null check.
 */
package com.elverel.domain.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FieldsResponse
{
	private final List<FieldResponse> m_fields;

	public FieldsResponse(List<FieldResponse> fields)
	{
		m_fields = fields;
	}

	@JsonProperty("fields")
	public List<FieldResponse> getFields()
	{
		return m_fields;
	}

}

/*
 * Carries one field's name and use count. Annotations tie it to the datasource service's Field
 * protobuf message, and its getters write it to JSON as "name" and "useCount".
 */
package com.elverel.domain.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass;

@ProtoBufClass(DatasourceServiceOuterClass.Field.class)
public class FieldResponse
{
	@ProtoBufField("name")
	private String m_name;

	@ProtoBufField("use_count")
	private int m_useCount;

	/**
	 * This no-argument constructor is for reflective construction only; it leaves the name null
	 * and the count 0.
	 */
	@SuppressWarnings("unused")
	private FieldResponse()
	{
	}

	public FieldResponse(String name, int useCount)
	{
		m_name = name;
		m_useCount = useCount;
	}

	@JsonProperty("name")
	public String getName()
	{
		return m_name;
	}

	@JsonProperty("useCount")
	public int getUseCount()
	{
		return m_useCount;
	}

}

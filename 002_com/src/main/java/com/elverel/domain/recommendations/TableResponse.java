/*
 * Holds one table name, tied to the datasource service's Table protobuf message in the same way as
 * FieldResponse, with no JSON or XML annotations.
 */
package com.elverel.domain.recommendations;

import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.DatasourceServiceOuterClass;

@ProtoBufClass(DatasourceServiceOuterClass.Table.class)
public class TableResponse
{
	@ProtoBufField("name")
	private String m_name;

	/**
	 * This private no-argument constructor is for reflective construction and leaves the name
	 * null.
	 */
	@SuppressWarnings("unused")
	private TableResponse()
	{
	}

	public TableResponse(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

}

/*
 * Result of a table relevance request: a uuid, the algorithm name and the ranked tables, each
 * carrying its own join tree. It is tied to the TableRelevanceResponse protobuf message by
 * annotation and has no JSON or XML annotations.
 */
package com.elverel.domain.recommendations;

import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass;

import java.util.ArrayList;
import java.util.Collection;

@ProtoBufClass(TableRelevanceServiceOuterClass.TableRelevanceResponse.class)
public class TableRelevanceResponse
{
	@ProtoBufField("ranked_tables")
	private Collection<RankedTable> m_rankedTables = new ArrayList<>();

	@ProtoBufField("uuid")
	private String m_uuid;

	@ProtoBufField("algorithm")
	private String m_algorithm;

	@SuppressWarnings("unused")
	public TableRelevanceResponse()
	{
	}

	public TableRelevanceResponse(String uuid, String algorithm, Collection<RankedTable> rankedTables)
	{
		m_uuid = uuid;
		m_algorithm = algorithm;
		// A null collection becomes an empty ArrayList, so getRankedTables returns non-null after
		// this constructor; a non-null collection is kept by reference.
		m_rankedTables = rankedTables != null ? rankedTables : new ArrayList<>();
	}

	public String getAlgorithm()
	{
		return m_algorithm;
	}

	public String getUuid()
	{
		return m_uuid;
	}

	public Collection<RankedTable> getRankedTables()
	{
		return m_rankedTables;
	}
}

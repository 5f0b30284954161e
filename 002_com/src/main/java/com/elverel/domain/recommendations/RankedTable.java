/*
 * A ranked table suggestion: a name, an integer rank, a details map and the join relation that
 * connects the table. It maps to XML and to the RankedTable protobuf message. The join sits inside
 * JoinRelationResponseContainer, which matches its own protobuf message, so the relation nests one
 * level below a "join" element.
 */
package com.elverel.domain.recommendations;

import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.TableRelevanceServiceOuterClass;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="rankedItem")
@ProtoBufClass(TableRelevanceServiceOuterClass.RankedTable.class)
public class RankedTable
{
	@ProtoBufField("join")
	private JoinRelationResponseContainer m_join;

	@ProtoBufField("details")
	private Map<String, String> m_details = new HashMap<>();

	@ProtoBufField("name")
	private String m_name;

	/**
	 * Unlike RankedItem, the rank stays an int and is never padded.
	 */
	@ProtoBufField("rank")
	private int m_rank;

	/**
	 * Reflective construction leaves the join container null.
	 */
	@SuppressWarnings("unused")
	public RankedTable()
	{
	}

	public RankedTable(String name, int rank, JoinRelationResponse join,
		Map<String, String> details)
	{

		m_name = name;
		m_rank = rank;
		m_details = details != null ? details : new HashMap<>();
		// This always wraps, even a null join, so getJoin is non-null after this constructor while
		// getRelation may still return null.
		m_join = new JoinRelationResponseContainer(join);
	}

	@XmlAttribute
	public String getName()
	{
		return m_name;
	}

	@XmlAttribute
	public int getRank()
	{
		return m_rank;
	}

	@XmlElement
	public Map<String, String> getDetails()
	{
		return m_details;
	}

	@XmlElement(name="join")
	public JoinRelationResponseContainer getJoin()
	{
		return m_join;
	}

	/**
	 * This holder gives the relation its own message and XML level under "join".
	 */
	@ProtoBufClass(TableRelevanceServiceOuterClass.JoinRelationResponseContainer.class)
	public static class JoinRelationResponseContainer
	{
		@ProtoBufField("relation")
		private JoinRelationResponse m_relation;

		JoinRelationResponseContainer()
		{
		}

		JoinRelationResponseContainer(JoinRelationResponse join)
		{
			m_relation = join;
		}

		public JoinRelationResponse getRelation()
		{
			return m_relation;
		}
	}
}

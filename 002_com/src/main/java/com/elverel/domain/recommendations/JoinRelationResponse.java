/*
 * Describes a join tree in which each node is either a "table" leaf (a name plus a table) or a
 * "join" node (an operator, a clause and child relations). Callers pick the kind through the
 * static join and table factories, because the constructors that set the type are private. The
 * tree is serialized to JSON, to nested XML <relation> elements, and to protobuf.
 */
package com.elverel.domain.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.JoinRelationResponseOuterClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="relation")
@ProtoBufClass(JoinRelationResponseOuterClass.JoinRelationResponse.class)
public class JoinRelationResponse
{
	/**
	 * This field tells the two kinds apart: it holds "join" or "table". The fields belonging to
	 * the other kind stay null.
	 */
	@JsonProperty("type")
	@XmlAttribute(name="type")
	@ProtoBufField("type")
	private String m_type;

	@JsonProperty("join")
	@XmlAttribute(name="join")
	@ProtoBufField("join")
	private String m_joinOperator;

	@JsonProperty("name")
	@XmlAttribute(name="name")
	@ProtoBufField("name")
	private String m_name;

	@JsonProperty("table")
	@XmlAttribute(name="table")
	@ProtoBufField("table")
	private String m_table;

	@JsonProperty("clause")
	@XmlElement(name="clause")
	@ProtoBufField("clause")
	private JoinClauseResponse m_clause;

	@JsonProperty("relation")
	@XmlElement(name="relation")
	@ProtoBufField("relation")
	private List<JoinRelationResponse> m_relations = new ArrayList<>();

	/**
	 * Reflective construction leaves the type null; only the factories set it.
	 */
	@SuppressWarnings("unused")
	JoinRelationResponse()
	{
	}

	/**
	 * For example, join(op, clause, table("a", "t1"), table("b", "t2")) yields a node of type
	 * "join" with two "table" children and a null name and table.
	 */
	public static JoinRelationResponse join(String joinOperator, JoinClauseResponse clause,
		JoinRelationResponse... relations)
	{

		return new JoinRelationResponse(joinOperator, clause, relations);
	}

	private JoinRelationResponse(String joinOperator, JoinClauseResponse clause,
		JoinRelationResponse... relations)
	{

		m_type = "join";
		m_joinOperator = joinOperator;
		m_clause = clause;
		// Arrays.asList wraps the varargs array in a fixed-size list, while a null array gives a
		// mutable empty list instead.
		m_relations = relations == null ? new ArrayList<>() : Arrays.asList(relations);
	}

	public static JoinRelationResponse table(String name, String table)
	{
		return new JoinRelationResponse(name, table);
	}

	private JoinRelationResponse(String name, String table)
	{
		// Table leaves leave the join operator and clause null and keep the field's default empty
		// relation list.
		m_type = "table";
		m_name = name;
		m_table = table;
	}

	public String getType()
	{
		return m_type;
	}

	public String getName()
	{
		return m_name;
	}

	public String getJoinOperator()
	{
		return m_joinOperator;
	}

	public String getTable()
	{
		return m_table;
	}

	public JoinClauseResponse getClause()
	{
		return m_clause;
	}

	public List<JoinRelationResponse> getRelations()
	{
		return m_relations;
	}

}

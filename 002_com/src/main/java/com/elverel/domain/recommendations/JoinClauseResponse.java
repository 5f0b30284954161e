/*
 * Holds one join clause: a list of join expression trees with a fixed type. It maps one-to-one
 * onto JSON, an XML <clause type="join"> element with <expression> children, and the
 * JoinClauseResponse protobuf message.
 */
package com.elverel.domain.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.JoinClauseResponseOuterClass;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="clause")
@ProtoBufClass(JoinClauseResponseOuterClass.JoinClauseResponse.class)
public class JoinClauseResponse
{
	/**
	 * The type is always "join", fixed by the initializer and final; no constructor can change it.
	 */
	@JsonProperty("type")
	@XmlAttribute(name="type")
	@ProtoBufField("type")
	private final String m_type = "join";

	@JsonProperty("expression")
	@XmlElement(name="expression")
	@ProtoBufField("expression")
	private List<JoinExpressionResponse> m_expressions = new ArrayList<>();

	/**
	 * The no-argument path keeps the field's default empty ArrayList, so the expressions are never
	 * null.
	 */
	@SuppressWarnings("unused")
	JoinClauseResponse()
	{
	}

	public JoinClauseResponse(List<JoinExpressionResponse> expressions)
	{
		// A null argument becomes a new mutable empty list. A non-null list is kept by reference,
		// so later changes made by the caller show up here.
		m_expressions = expressions != null ? expressions : new ArrayList<>();
	}

	public String getType()
	{
		return m_type;
	}

	public List<JoinExpressionResponse> getExpressions()
	{
		return m_expressions;
	}

}

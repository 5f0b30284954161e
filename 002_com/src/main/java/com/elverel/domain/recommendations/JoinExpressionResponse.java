/*
 * A node in a recursive expression tree: an operator string plus child expressions of the same
 * type. Leaves carry an empty child list. It is serialized to JSON, to nested XML <expression
 * op="..."> elements, and to protobuf.
 */
package com.elverel.domain.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.JoinExpressionResponseOuterClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="expression")
@ProtoBufClass(JoinExpressionResponseOuterClass.JoinExpressionResponse.class)
public class JoinExpressionResponse
{
	@JsonProperty("op")
	@XmlAttribute(name="op")
	@ProtoBufField("op")
	private String m_operation;

	/**
	 * The default is the immutable empty list, so a leaf built reflectively rejects add or remove
	 * calls on getExpressions.
	 */
	@JsonProperty("expression")
	@XmlElement(name="expression")
	@ProtoBufField("expression")
	private List<JoinExpressionResponse> m_expressions = Collections.emptyList();

	@SuppressWarnings("unused")
	JoinExpressionResponse()
	{
	}

	/**
	 * Arrays.asList returns a fixed-size list backed by the varargs array, so add or remove on the
	 * result throws UnsupportedOperationException. Passing no children gives an empty array rather
	 * than null, and a bare null literal is ambiguous between this constructor and the Collection
	 * one.
	 */
	public JoinExpressionResponse(String operation, JoinExpressionResponse... expressions)
	{
		m_operation = operation;
		m_expressions = expressions == null? Collections.emptyList() : Arrays.asList(expressions);
	}

	/**
	 * This copies into a new ArrayList, so the children are mutable and independent of the
	 * caller's collection; null yields the immutable empty list.
	 */
	public JoinExpressionResponse(String operation, Collection<JoinExpressionResponse> expressions)
	{
		m_operation = operation;
		m_expressions = expressions == null? Collections.emptyList() : new ArrayList<>(expressions);
	}

	public String getOperation()
	{
		return m_operation;
	}

	public List<JoinExpressionResponse> getExpressions()
	{
		return m_expressions;
	}

}

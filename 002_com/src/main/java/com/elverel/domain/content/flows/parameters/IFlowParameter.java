package com.elverel.domain.content.flows.parameters;

public interface IFlowParameter {
	/**
	 * The numeric id, the luid and the parameter guid are separate identifiers and not
	 * interchangeable.
	 */
	int getId();

	String getLuid();

	int getSiteId();

	int getFlowId();

	// ID of the parameter definition within the document model
	String getParameterGuid();

	String getName();

	String getDescription();

	FlowParameterDomain getDomain();

	String getValue();

	boolean isRequired();

	FlowParameterDataType getDataType();

	boolean isActive();
}

package com.elverel.domain.content.flows.parameters;

// Domain representing the allowed values for a flow parameter
public abstract class FlowParameterDomain {
	private final FlowParameterDomainType m_type;

	/**
	 * The type is stored as given. Null is not rejected.
	 */
	public FlowParameterDomain(FlowParameterDomainType m_type) {
		this.m_type = m_type;
	}

	public FlowParameterDomainType getType() {
		return m_type;
	}
}

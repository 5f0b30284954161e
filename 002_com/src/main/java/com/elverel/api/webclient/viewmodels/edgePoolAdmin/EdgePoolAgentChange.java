/*
 * Mutable value object naming one agent by id, with equality, hash code and string form based only
 * on that id.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import java.util.Objects;

public class EdgePoolAgentChange
{
	public String agentId;

	/**
	 * The argument named domainId is stored as agentId.
	 */
	public EdgePoolAgentChange(String domainId)
	{
		super();
		this.agentId = domainId;
	}

	public EdgePoolAgentChange()
	{

	}

	@Override
	public boolean equals(Object o) 
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		EdgePoolAgentChange that = (EdgePoolAgentChange) o;
		return Objects.equals(agentId, that.agentId);
	}

	@Override
	public int hashCode() 
	{
		return Objects.hash(agentId);
	}

	@Override
	public String toString()
	{
		return "agentId=" + agentId;
	}

}

/*
 * Mutable value object pairing a domain id with a change string, compared and hashed on both
 * fields.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import java.util.Objects;

public class EdgePoolDomainChange
{
	public String domainId;
	public String change;

	public EdgePoolDomainChange()
	{
	}

	public EdgePoolDomainChange(String domainId, String change)
	{
		super();
		this.domainId = domainId;
		this.change = change;
	}

	@Override
	public boolean equals(Object o) 
	{
		if (this == o) return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// EdgePoolDomainChange even when its fields match.
		if (o == null || getClass() != o.getClass()) return false;
		EdgePoolDomainChange that = (EdgePoolDomainChange) o;
		return Objects.equals(domainId, that.domainId) && Objects.equals(change, that.change);
	}

	@Override
	public int hashCode() 
	{
		return Objects.hash(change, domainId);
	}

	@Override
	public String toString()
	{
		return "change=" + change + ", domainId=" + domainId;
	}

}

/*
 * Carries the error code string reported by an edge pool admin operation; it is the error member
 * of each result wrapper in this package.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EdgePoolAdminErrorViewModel 
{
	private final String m_errorCode;
	
	@JsonCreator
	public EdgePoolAdminErrorViewModel(
			@JsonProperty("errorCode") String errorCode)
	{
		m_errorCode = errorCode;
	}
	
	public String getErrorCode()
	{
		return m_errorCode;
	}
}

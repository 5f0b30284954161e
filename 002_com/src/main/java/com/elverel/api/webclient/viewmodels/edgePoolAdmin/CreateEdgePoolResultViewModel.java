/*
 * Result wrapper for creating an edge pool, holding a success payload, an error and a bridge
 * settings version string. The constructor sets all three from JSON without checking that only one
 * of success or error is present, so callers must test each for null.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateEdgePoolResultViewModel 
{
	private final CreateEdgePoolResultSuccessViewModel m_success;
	private final EdgePoolAdminErrorViewModel m_error;
	private final String m_bridgeSettingsVersion;
	
	@JsonCreator
	public CreateEdgePoolResultViewModel(
			@JsonProperty("success") CreateEdgePoolResultSuccessViewModel success,
			@JsonProperty("error") EdgePoolAdminErrorViewModel error,
			@JsonProperty("bridgeSettingsVersion") String bridgeSettingsVersion)
	{
		m_success = success;
		m_error = error;
		m_bridgeSettingsVersion = bridgeSettingsVersion;
	}
	
	public CreateEdgePoolResultSuccessViewModel getSuccess()
	{
		return m_success;
	}
	
	public EdgePoolAdminErrorViewModel getError() 
	{
		return m_error;
	}

	public String getBridgeSettingsVersion() 
	{
		return m_bridgeSettingsVersion;
	}
}

/*
 * Result wrapper for reading edge pools, whose success payload is the full EdgePoolsViewModel
 * snapshot. Alongside it sit an error and a bridge settings version string; the constructor
 * assigns whatever Jackson supplies, so none, one or both of success and error may be set.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GetEdgePoolsResultViewModel 
{
	private final EdgePoolsViewModel m_success;
	private final EdgePoolAdminErrorViewModel m_error;
	private final String m_bridgeSettingsVersion;
	
	@JsonCreator
	public GetEdgePoolsResultViewModel(
			@JsonProperty("success") EdgePoolsViewModel success,
			@JsonProperty("error") EdgePoolAdminErrorViewModel error,
			@JsonProperty("bridgeSettingsVersion") String bridgeSettingsVersion)			
	{
		m_success = success;
		m_error = error;
		m_bridgeSettingsVersion = bridgeSettingsVersion;
	}
	
	public EdgePoolsViewModel getSuccess()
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

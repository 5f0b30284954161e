/*
 * Result wrapper for deleting edge pools, with the same success, error and bridgeSettingsVersion
 * shape as the create and update results. Any of the three can be null because the Jackson
 * constructor passes through whatever the JSON holds, so readers check success and error
 * separately.
 */
package com.elverel.api.webclient.viewmodels.edgePoolAdmin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DeleteEdgePoolsResultViewModel 
{
	private final DeleteEdgePoolsResultSuccessViewModel m_success;
	private final EdgePoolAdminErrorViewModel m_error;
	private final String m_bridgeSettingsVersion;
	
	@JsonCreator
	public DeleteEdgePoolsResultViewModel(
			@JsonProperty("success") DeleteEdgePoolsResultSuccessViewModel success,
			@JsonProperty("error") EdgePoolAdminErrorViewModel error,
			@JsonProperty("bridgeSettingsVersion") String bridgeSettingsVersion)
	{
		m_success = success;
		m_error = error;
		m_bridgeSettingsVersion = bridgeSettingsVersion;
	}
	
	public DeleteEdgePoolsResultSuccessViewModel getSuccess()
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

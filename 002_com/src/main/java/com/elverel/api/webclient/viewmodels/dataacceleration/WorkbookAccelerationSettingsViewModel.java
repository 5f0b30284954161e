/*
 * Carries a per-site view limit and whether that limit is enabled, built by Jackson from the JSON
 * properties named in the annotated constructor.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class WorkbookAccelerationSettingsViewModel 
{
	private Boolean m_viewsLimitPerSiteForAccelerationEnabled;
	private Integer m_viewsLimitPerSiteForAcceleration;

	/**
	 * This package-private no-argument constructor leaves both fields null.
	 */
	WorkbookAccelerationSettingsViewModel()
	{
		
	}
	
	/**
	 * Both values are boxed, so a property missing from the JSON arrives as null rather than false
	 * or zero.
	 */
	@JsonCreator
	public WorkbookAccelerationSettingsViewModel(
			@JsonProperty("viewsLimitPerSiteForAccelerationEnabled") Boolean viewsLimitPerSiteForAccelerationEnabled,
			@JsonProperty("viewsLimitPerSiteForAcceleration") Integer viewsLimitPerSiteForAcceleration)
	{
		m_viewsLimitPerSiteForAccelerationEnabled = viewsLimitPerSiteForAccelerationEnabled;
		m_viewsLimitPerSiteForAcceleration = viewsLimitPerSiteForAcceleration;		
	}
	
	public Boolean getViewsLimitPerSiteForAccelerationEnabled()
	{
		return m_viewsLimitPerSiteForAccelerationEnabled;
	}
	
	public Integer getViewsLimitPerSiteForAcceleration()
	{
		return m_viewsLimitPerSiteForAcceleration;
	}
}

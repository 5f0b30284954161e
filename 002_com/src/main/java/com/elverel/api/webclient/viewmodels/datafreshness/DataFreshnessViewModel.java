/*
 * Holds data freshness settings: a mandatory default cache timeout plus an optional interval,
 * caching policy type, refresh time of day, comma-separated days string and time zone. All values
 * are fixed at construction and only exposed through getters.
 */
package com.elverel.api.webclient.viewmodels.datafreshness;

import com.elverel.api.webclient.viewmodels.TimeZoneViewModel;

public class DataFreshnessViewModel
{
	/**
	 * Primitive, so it always has a value, unlike the boxed optional fields below it.
	 */
	private int m_defaultCacheTimeoutInMinutes;
	private Integer m_intervalInMinutes;
	private Integer m_refreshTimeOfDay;
	private String m_cachingPolicyType;
	private String m_daysStringCsv;
	private TimeZoneViewModel m_timezone;
	
	public Integer getRefreshTimeOfDay()
	{
		return m_refreshTimeOfDay;
	}
	
	public String getCachingPolicyType()
	{
		return m_cachingPolicyType;
	}
	
	public String getDaysStringCsv()
	{
		return m_daysStringCsv;
	}
	
	public int getDefaultCacheTimeoutInMinutes() 
	{
		return m_defaultCacheTimeoutInMinutes;
	}

	public Integer getIntervalInMinutes() {
		return m_intervalInMinutes;
	}

	public TimeZoneViewModel getTimezone() {
		return m_timezone;
	}

	/**
	 * Shortcut for the case with only a default timeout; the other five settings become null.
	 */
	public DataFreshnessViewModel(
			int defaultCacheTimeoutInMinutes)
	{
		this(defaultCacheTimeoutInMinutes, null, null, null, null, null);
	}
	
	/**
	 * The parameter order differs from the field order, with cachingPolicyType before
	 * refreshTimeOfDay, so positional callers must follow this signature; no value is validated.
	 */
	public DataFreshnessViewModel(
			int defaultCacheTimeoutInMinutes,
			Integer intervalInMinutes,
			String cachingPolicyType,
			Integer refreshTimeOfDay,
			String daysStringCsv,
			TimeZoneViewModel timezone)
	{
		this.m_defaultCacheTimeoutInMinutes = defaultCacheTimeoutInMinutes;
		this.m_intervalInMinutes = intervalInMinutes;
		this.m_cachingPolicyType = cachingPolicyType;
		this.m_refreshTimeOfDay = refreshTimeOfDay;
		this.m_daysStringCsv = daysStringCsv;
		this.m_timezone = timezone;
	}
}

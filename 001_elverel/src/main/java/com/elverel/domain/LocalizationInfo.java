package com.elverel.domain;

public class LocalizationInfo
{
	private String m_languageCode;
	private String m_localeCode;

	/**
	 * Both codes stay null, so callers must handle a missing language and locale.
	 */
	public LocalizationInfo()
	{
		this(null, null);
	}

	public LocalizationInfo(String languageCode, String localeCode)
	{
		m_languageCode = languageCode;
		m_localeCode = localeCode;
	}

	public String getLanguageCode()
	{
		return m_languageCode;
	}

	public String getLocaleCode()
	{
		return m_localeCode;
	}
}

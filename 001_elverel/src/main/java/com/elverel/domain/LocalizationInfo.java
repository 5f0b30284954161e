package com.elverel.domain;

public class LocalizationInfo
{
	/**
	 * Neither language nor locale given, so that the defaults apply.
	 */
	public static final LocalizationInfo NOT_DEFINED = new LocalizationInfo();

	/**
	 * The server's built-in language and locale: English (United States).
	 */
	public static final LocalizationInfo DEFAULT_LOCALE = new LocalizationInfo("en", "en_US");

	/**
	 * English (United States): the fallback language and locale.
	 */
	public static final LocalizationInfo EN_US = new LocalizationInfo("en", "en_US");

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

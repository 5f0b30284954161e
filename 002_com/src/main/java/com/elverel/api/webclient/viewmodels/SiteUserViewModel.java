package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

/**
 * View model for site users.
 *
 */
public class SiteUserViewModel extends UserSearchResultViewModel
{
	/**
	 * Stays null when the two-argument constructor is used. getAuthSetting then passes null to
	 * SiteUserAuthSetting.getSiteUserAuthSettingString.
	 */
	private SiteUserAuthSetting m_authSetting;
	/**
	 * Neither constructor sets this, so it reads true until setNotificationEnabled is called.
	 */
	private boolean m_notificationEnabled = true;

	public SiteUserViewModel(final IUserSearchResult userSearchResult,
							 final String userImageUrl)
	{
		super(userSearchResult,
			  userImageUrl);
	}

	public SiteUserViewModel(final IUserSearchResult userSearchResult,
							 final SiteUserAuthSetting authSetting,
							 final String userImageUrl)
	{
		this(userSearchResult,
			 userImageUrl);
		
		m_authSetting = authSetting;
	}
	
	/**
	 * Left out of the JSON entirely for users with no recorded login. Otherwise the login time is
	 * formatted as ISO 8601.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getLastSignIn()
	{
		return m_userSearchResult.getLastLoginTime() != null ? TimeFormats.ISO8601.formatDate(m_userSearchResult.getLastLoginTime()) : null;
	}

	/**
	 * Returns site role of the user.
	 * 
	 * @return site role
	 */
	public String getSiteRole()
	{
		return m_userSearchResult.getSiteRole();
	}

	/**
	 * Returns the site user auth setting.
	 * 
	 * @return site user auth setting
	 */
	public String getAuthSetting()
	{
		return SiteUserAuthSetting.getSiteUserAuthSettingString(m_authSetting);
	}

	/**
	 * Returns if the user has notification turned on.
	 *
	 * @return the user notification status
	 */
	public boolean getNotificationEnabled(){ return m_notificationEnabled; }

	public void setNotificationEnabled(final boolean enabled){
		this.m_notificationEnabled = enabled;
	}
}

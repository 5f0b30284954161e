/*
 * Snapshots the signed-in user for the web client. The constructor reads identity data from the
 * user entity once and stores it alongside flags and preferences the caller has already worked
 * out. Every getter then returns a stored field, so later changes to the user entity are not
 * reflected. Getters named getHas, getCan, getIs and getShow keep those words in the resulting
 * bean property names.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.DisplayMode;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserOnboarding;

public class SessionUserViewModel
{
    private final String m_id;
    private final String m_authId;
    private final String m_displayName;
    private final String m_username;
    private final String m_domainName;
    private final String m_userImageUrl;
    /**
     * Filled from the user's system-admin status, not from a caller-supplied flag.
     */
    private final boolean m_hasServerDisplay;
    private final boolean m_canAuthorOnWeb;
    private final boolean m_canManageUsers;
    /**
     * Typed as a wrapper but filled from a primitive int, so it is never null.
     */
    private final Integer m_numberOfSites;
    private final String m_language;
    private final String m_locale;
    private final String m_startPage;
    private final String m_displayMode;
    private final Integer m_localTimeZoneOffset;
    private final TimeZoneViewModel m_userTimeZone;
    private final Boolean m_isUserSetTimeZone;
    private final boolean m_isImpersonated;
    private final boolean m_canEmbedCredentials;
    private final IUserOnboarding.NLPHelpCenterStage m_nlpHelpCenterStage;
    private final boolean m_showWelcomeScreen;
    private final boolean m_canWebEditFlow;
    private final boolean m_showMetricsBanner;
    /**
     * These three ids are read from the user entity during construction rather than passed in by
     * the caller.
     */
    private final Integer m_domainId;
    private final Integer m_systemUserId;
    private final Integer m_siteRoleId;

    public SessionUserViewModel(
            final IUser user,
            final String userImageUrl,
            final boolean canAuthorOnWeb,
            final boolean canManageUsers,
            final int numberOfAccessibleSites,
            final String language,
            final String locale,
            final String startPage,
            final DisplayMode displayMode,
            final Integer localTimeZoneOffset,
            final TimeZoneViewModel userTimeZone,
            final Boolean isUserSetTimeZone,
            final boolean isImpersonated,
            final boolean canEmbedCredentials,
            final IUserOnboarding.NLPHelpCenterStage nlpHelpCenterStage,
            final boolean showWelcomeScreen,
            final boolean canWebEditFlow,
            final boolean showMetricsBanner)
    {
        // The constructor dereferences user, its system user, the system user's domain, the user's
        // site role and displayMode, so none of these may be null.
        m_id = Integer.toString(user.getId());
        m_authId = user.getSystemUser().getAuthUserId();
        m_displayName = user.getSystemUser().getFriendlyName();
        m_username = user.getSystemUser().getName();
        m_domainName = user.getSystemUser().getDomain().getName();
        m_userImageUrl = userImageUrl;
        // Server display is granted exactly when the user is a system admin.
        m_hasServerDisplay = user.isSystemAdmin();
        m_canAuthorOnWeb = canAuthorOnWeb;
        m_canManageUsers = canManageUsers;
        // The primitive count is boxed here into the Integer field.
        m_numberOfSites = numberOfAccessibleSites;
        m_language = language;
        m_locale = locale;
        m_startPage = startPage;
        // Only the display mode's string identifier is kept, not the enum itself.
        m_displayMode = displayMode.getStrIdentifier();
        m_localTimeZoneOffset = localTimeZoneOffset;
        m_userTimeZone = userTimeZone;
        m_isUserSetTimeZone = isUserSetTimeZone;
        m_isImpersonated = isImpersonated;
        m_canEmbedCredentials = canEmbedCredentials;
        m_nlpHelpCenterStage = nlpHelpCenterStage;
        m_showWelcomeScreen = showWelcomeScreen;
        m_canWebEditFlow = canWebEditFlow;
        m_showMetricsBanner = showMetricsBanner;
        // The system user id object is converted with unsafeToInt and boxed into an Integer.
        m_systemUserId = user.getSystemUser().getSystemUserId().unsafeToInt();
        m_domainId = user.getSystemUser().getDomain().getId();
        m_siteRoleId = user.getSiteRole().getId();
    }

    public String getId()
    {
        return m_id;
    }

    public String getAuthId()
    {
        return m_authId;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public String getUsername()
    {
        return m_username;
    }

    public String getDomainName()
    {
        return m_domainName;
    }

    public String getUserImageUrl()
    {
        return m_userImageUrl;
    }

    public boolean getHasServerDisplay()
    {
        return m_hasServerDisplay;
    }

    public boolean getCanAuthorOnWeb()
    {
        return m_canAuthorOnWeb;
    }

    public boolean getCanManageUsers()
    {
        return m_canManageUsers;
    }

    public Integer getNumberOfSites()
    {
        return m_numberOfSites;
    }

    public String getLanguage()
    {
        return m_language;
    }

    public String getLocale()
    {
        return m_locale;
    }

    public String getStartPage()
    {
        return m_startPage;
    }

    public String getDisplayMode()
    {
        return m_displayMode;
    }

    public Integer getLocalTimeZoneOffset()
    {
        return m_localTimeZoneOffset;
    }

    public TimeZoneViewModel getUserTimeZone()
    {
        return m_userTimeZone;
    }

    public Boolean getIsUserSetTimeZone()
    {
        return m_isUserSetTimeZone;
    }

    /**
     * The get prefix makes the bean property isImpersonated rather than impersonated.
     */
    public boolean getIsImpersonated()
    {
        return m_isImpersonated;
    }

    public boolean getCanEmbedCredentials()
    {
        return m_canEmbedCredentials;
    }

    /**
     * The getter name differs from the field name, so the bean property is userNlpHelpCenterStage.
     */
    public IUserOnboarding.NLPHelpCenterStage getUserNlpHelpCenterStage()
    {
        return m_nlpHelpCenterStage;
    }

    public boolean getShowWelcomeScreen()
    {
        return m_showWelcomeScreen;
    }

    public boolean getCanWebEditFlow()
    {
        return m_canWebEditFlow;
    }

    public boolean getShowMetricsBanner()
    {
        return m_showMetricsBanner;
    }

    public Integer getSystemUserId()
    {
        return m_systemUserId;
    }

    public Integer getSiteRoleId()
    {
        return m_siteRoleId;
    }

    public Integer getDomainId()
    {
        return m_domainId;
    }
}

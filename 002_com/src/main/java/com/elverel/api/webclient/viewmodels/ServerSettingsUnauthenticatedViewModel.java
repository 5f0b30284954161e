/*
 * Gathers what the sign-in page may know about the server before anyone is authenticated. The
 * caller works out some values in advance and the constructor stores them: authentication type,
 * product, customization, domain family, license date, localization, the two size values and the
 * password-reset flag. The remaining getters read live from the unauthenticated settings object on
 * each call. Default language and locale come from the supplied localization info, not from that
 * settings object.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.admin.IServerSettingsUnauthenticated;
import com.elverel.domain.user.auth.DomainFamily;

public class ServerSettingsUnauthenticatedViewModel
{
    /**
     * Source for every delegating getter; it must be non-null by the time any of them is called.
     */
    private final IServerSettingsUnauthenticated m_serverSettings;
    private final AuthViewModel m_authenticationType;
    private final String m_product;
    private final CustomizationViewModel m_customization;
    /**
     * Kept as the enum; only its display name reaches the client, through getDomainFamily.
     */
    private final DomainFamily m_domainFamily;
    private final String m_licenseExpirationDate;
    private final LocalizationInfo m_localizationInfo;
    private final PreloginCustomizationViewModel m_preloginCustomization;
    /**
     * Both sizes are boxed Integers that pass through unchanged, so a null stays null.
     */
    private final Integer m_dsdPhoneSize;
    private final Integer m_dsdTabletSize;
    private final boolean m_passwordResetEnabled;

    public ServerSettingsUnauthenticatedViewModel(
            final IServerSettingsUnauthenticated serverSettings,
            final AuthViewModel authenticationType,
            final String product,
            final CustomizationViewModel customization,
            final DomainFamily domainFamily,
            final String licenseExpirationDate,
            final LocalizationInfo localizationInfo,
            final PreloginCustomizationViewModel preloginCustomization,
            final Integer dsdPhoneSize,
            final Integer dsdTabletSize,
            final boolean passwordResetEnabled)
    {
        m_serverSettings = serverSettings;
        m_authenticationType = authenticationType;
        m_product = product;
        m_customization = customization;
        m_domainFamily = domainFamily;
        m_licenseExpirationDate = licenseExpirationDate;
        m_localizationInfo = localizationInfo;
        m_preloginCustomization = preloginCustomization;
        m_dsdPhoneSize = dsdPhoneSize;
        m_dsdTabletSize = dsdTabletSize;
        m_passwordResetEnabled = passwordResetEnabled;
    }

    public String getDefaultLanguage()
    {
        // Language and locale codes are both read from m_localizationInfo, so it must be non-null.
        return m_localizationInfo.getLanguageCode();
    }

    public String getDefaultLocale()
    {
        return m_localizationInfo.getLocaleCode();
    }

    public AuthViewModel getAuthenticationType()
    {
        return m_authenticationType;
    }

    public String getProduct()
    {
        return m_product;
    }

    public boolean isGuestEnabled()
    {
        return m_serverSettings.getGuestEnabled();
    }

    public CustomizationViewModel getCustomization()
    {
        return m_customization;
    }

    public String getDomainFamily()
    {
        // The enum is converted to its display name at read time, so a null domain family would
        // throw here rather than in the constructor.
        return m_domainFamily.getDisplayName();
    }

    public String getLicenseExpirationDate()
    {
        return m_licenseExpirationDate;
    }

    public PreloginCustomizationViewModel getPreloginCustomization()
    {
        return m_preloginCustomization;
    }

    public boolean isPasswordResetEnabled()
    {
        // Fixed at construction by the caller; unlike most flags here, it is not read from the
        // settings object.
        return m_passwordResetEnabled;
    }

    public boolean isWgEnabled()
    {
        return false;
    }

    /**
     * Unlike the primitive getters, this method and the two hide-admin getters are declared with
     * the Boolean wrapper, so the declared type admits null.
     */
    public Boolean isSiteSamlEnabled()
    {
        return m_serverSettings.isSiteSamlEnabled();
    }

    public Boolean isHideAdminVizStatsForLoadTimes()
    {
        // The settings method has no is prefix; this getter adds one so the bean property follows
        // the naming of the other flags.
        return m_serverSettings.hideAdminVizStatsForLoadTimes();
    }

    public boolean isConnectedClientsVisible()
    {
        return m_serverSettings.isConnectedClientsVisible();
    }

    public boolean isTableauIdSupported()
    {
        return m_serverSettings.isTableauIdSupported();
    }

    public boolean isEmbeddedVizForSiteSamlSupported()
    {
        return m_serverSettings.isEmbeddedVizForSiteSamlSupported();
    }

    public boolean isBridgeEnabled()
    {
        return m_serverSettings.isBridgeEnabled();
    }

    public String getSamlServiceEntityId()
    {
        return m_serverSettings.getSamlServiceEntityId();
    }

    public Integer getDsdPhoneSize()
    {
        // Returns the stored value as given; no default replaces a null.
        return m_dsdPhoneSize;
    }

    public Integer getDsdTabletSize()
    {
        return m_dsdTabletSize;
    }

    public Boolean isHideAdminVizPerformanceOfViews()
    {
        return m_serverSettings.hideAdminVizPerformanceOfViews();
    }

    public boolean isDesktopSamlDisabled()
    {
        // The flag reports a disabled state: true means desktop SAML is off, the inverse of the
        // other flags.
        return m_serverSettings.desktopSamlDisabled();
    }

    public String getSignInNoteText()
    {
        return m_serverSettings.getSignInNoteText();
    }

    public String getSignInNoteUrl()
    {
        return m_serverSettings.getSignInNoteUrl();
    }

    public boolean isSignInNoteEnabled()
    {
        // The note text and URL getters above are served regardless of this flag; any gating on it
        // happens outside this class.
        return m_serverSettings.isSignInNoteEnabled();
    }

    public boolean isEnableDeepLinking()
    {
        return m_serverSettings.isEnableDeepLinking();
    }
}

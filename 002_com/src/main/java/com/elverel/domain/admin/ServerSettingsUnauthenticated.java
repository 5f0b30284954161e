package com.elverel.domain.admin;

import com.elverel.domain.user.auth.IAuthenticationType;

/**
 * The basic implementation of {@link IServerSettingsUnauthenticated}
 */
public class ServerSettingsUnauthenticated implements IServerSettingsUnauthenticated {
    /**
     * Every field is final and set once by the constructor. Values are returned exactly as passed,
     * with no null checks or cross-checks between them.
     */
    private final String m_defaultLanguage;
    private final String m_defaultLocale;
    private final IAuthenticationType m_authType;
    private final boolean m_guestEnabled;
    private final boolean m_siteSamlEnabled;
    private final boolean m_hideAdminVizStatsForLoadTimes;
    private final boolean m_connectedClientsVisible;
    private final boolean m_tableauIdSupported;
    private final boolean m_embeddedVizForSiteSamlSupported;
    private final String m_samlServiceEntityId;
    private final boolean m_hideAdminVizPerformanceOfViews;
    private final boolean m_bridgeEnabled;
    private final boolean m_desktopSamlDisabled;

    private final String m_signInNoteText;
    private final String m_signInNoteUrl;
    private final boolean m_signInNoteEnabled;

    private final boolean m_enableDeepLinking;

    /**
     * Constructor
     * @param defaultLanguage The language used for the instance
     * @param defaultLocale The locale for the instance
     * @param authType The authentication method of the current request
     * @param guestEnabled Whether guest is a valid login option
     * @param siteSamlEnabled True if SAML or Mobile Kerberos is enabled, false otherwise
     * @param connectedClientsVisible True if connected clients is configured to be shown in the admin UI
     * @param tableauIdSupported if tableauId is supported and use by the server
     * @param embeddedVizForSiteSamlSupported True if viz are supported embedded for SAML sites without trusted authentication
     * @param samlServiceEntityId the entity id for SAML SSO
     * @param hideAdminVizStatsForLoadTimes
     * @param hideAdminVizPerformanceOfViews
     * @param bridgeEnabled True if Tableau Bridge is enabled
     * @param desktopSamlDisabled True if desktopSaml is disabled for servers
     * @param signInNoteText the sign-in note text to be displayed on the sign-in page. NULL means no sign-in note will be shown
     * @param signInNoteUrl the url where more detailed information about the sign-in note can be found
     * @param signInNoteEnabled
     * @param enableDeepLinking
     */
    public ServerSettingsUnauthenticated(String defaultLanguage, String defaultLocale, boolean guestEnabled,
                                         IAuthenticationType authType, boolean siteSamlEnabled,
                                         boolean connectedClientsVisible, boolean tableauIdSupported,
                                         boolean embeddedVizForSiteSamlSupported, String samlServiceEntityId,
                                         boolean hideAdminVizStatsForLoadTimes, boolean hideAdminVizPerformanceOfViews,
                                         boolean bridgeEnabled, boolean desktopSamlDisabled,
                                         String signInNoteText, String signInNoteUrl, boolean signInNoteEnabled,
                                         boolean enableDeepLinking) {
        // The signature takes guestEnabled before authType, while the parameter docs list authType
        // first. Positional callers must follow the signature, because the booleans are not
        // type-checked against each other.
        m_defaultLanguage = defaultLanguage;
        m_defaultLocale = defaultLocale;
        m_guestEnabled = guestEnabled;
        m_authType = authType;
        m_siteSamlEnabled = siteSamlEnabled;
        // hideAdminVizStatsForLoadTimes is the tenth argument but is assigned here in field order.
        // Reordering these assignments does not change which argument feeds which field.
        m_hideAdminVizStatsForLoadTimes = hideAdminVizStatsForLoadTimes;
        m_connectedClientsVisible = connectedClientsVisible;
        m_tableauIdSupported = tableauIdSupported;
        m_embeddedVizForSiteSamlSupported = embeddedVizForSiteSamlSupported;
        m_samlServiceEntityId = samlServiceEntityId;
        m_hideAdminVizPerformanceOfViews = hideAdminVizPerformanceOfViews;
        m_bridgeEnabled = bridgeEnabled;
        m_desktopSamlDisabled = desktopSamlDisabled;
        m_signInNoteText = signInNoteText;
        m_signInNoteUrl = signInNoteUrl;
        // The enabled flag is stored independently of the note text. A null text with the flag
        // true, or text with the flag false, is kept exactly as passed.
        m_signInNoteEnabled = signInNoteEnabled;
        m_enableDeepLinking = enableDeepLinking;
    }

    @Override
    public String getDefaultLanguage() {
        return m_defaultLanguage;
    }

    @Override
    public String getDefaultLocale() {
        return m_defaultLocale;
    }

    @Override
    public boolean getGuestEnabled() {
        return m_guestEnabled;
    }

    @Override
    public IAuthenticationType getAuthType() {
        return m_authType;
    }

    @Override
    public boolean isSiteSamlEnabled() {
        return m_siteSamlEnabled;
    }

    @Override
    public boolean hideAdminVizStatsForLoadTimes() {
        return m_hideAdminVizStatsForLoadTimes;
    }

    @Override
    public boolean isConnectedClientsVisible() {
        return m_connectedClientsVisible;
    }

    @Override
    public boolean isTableauIdSupported() {
        return m_tableauIdSupported;
    }

    @Override
    public boolean isEmbeddedVizForSiteSamlSupported() {
        return m_embeddedVizForSiteSamlSupported;
    }

    @Override
    public String getSamlServiceEntityId() {
        return m_samlServiceEntityId;
    }

    @Override
    public boolean hideAdminVizPerformanceOfViews() {
        return m_hideAdminVizPerformanceOfViews;
    }

    @Override
    public boolean isBridgeEnabled() {
        return m_bridgeEnabled;
    }

    /**
     * The sense is inverted: true means desktop SAML is disabled.
     */
    @Override 
    public boolean desktopSamlDisabled() {
    	return m_desktopSamlDisabled;
    }

    @Override
    public String getSignInNoteText() {
        return m_signInNoteText;
    }

    @Override
    public String getSignInNoteUrl() {
        return m_signInNoteUrl;
    }
    
    @Override
    public boolean isSignInNoteEnabled() {
    	return m_signInNoteEnabled;
    }

    @Override
    public boolean isEnableDeepLinking() {
        return m_enableDeepLinking;
    }
}

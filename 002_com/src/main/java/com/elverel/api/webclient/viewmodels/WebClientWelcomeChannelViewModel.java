package com.elverel.api.webclient.viewmodels;

/**
 * View model for the welcome channel
 */
public class WebClientWelcomeChannelViewModel {
    private boolean m_welcomeChannelEnabledForServer;
    private String m_welcomeChannelServerFooter;

    /**
     * Create a new welcome channel view model
     *
     * @param welcomeChannelEnabledForServer true the channel is enabled for the server
     * @param welcomeChannelServerFooter server admin specific text
     */
    public WebClientWelcomeChannelViewModel(boolean welcomeChannelEnabledForServer, String welcomeChannelServerFooter) {
    	m_welcomeChannelEnabledForServer = welcomeChannelEnabledForServer;
    	m_welcomeChannelServerFooter = welcomeChannelServerFooter;
    }

    public boolean getWelcomeChannelEnabledForServer() {
        return m_welcomeChannelEnabledForServer;
    }

    /**
     * Returned exactly as passed to the constructor, with no copy or default, so a null footer
     * stays null.
     */
    public String getWelcomeChannelServerFooter() {
    	return m_welcomeChannelServerFooter;
    }

}

package com.elverel.app.vizportal;

import com.elverel.api.webclient.remoting.Error;

/**
 * An error sent to the web client that also tells it the URL of the pod that serves the site.
 */
public class RedirectToOtherPodError extends Error {
    private final String m_redirectURL;

    public RedirectToOtherPodError(int code, String message, String redirectURL) {
        super(code, message);
        m_redirectURL = redirectURL;
    }

    public String getRedirectURL() {
        return m_redirectURL;
    }
}

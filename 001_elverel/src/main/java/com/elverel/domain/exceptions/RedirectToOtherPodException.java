package com.elverel.domain.exceptions;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.net.MalformedURLException;
import java.net.URL;

/*
        This exception represents a condition where the client
        needs to be redirected to a different pod.
 */

public class RedirectToOtherPodException extends DomainException {
    final String m_redirectURL;
    public RedirectToOtherPodException(String redirectURL) {
        super(CommonErrorCode.REDIRECT_TO_OTHER_POD);
        // Only the syntax and a known protocol are checked; no connection is made.
        try {
            // Just to ensure its an actual URL for now. If not, all bets are off
            new URL(redirectURL);
        } catch (MalformedURLException e) {
            // An Error, not an exception, so catch blocks for Exception or DomainException will
            // not catch it.
            throw new AssertionError(e.toString());
        }
        m_redirectURL = redirectURL;
    }
    public String getRedirectURL() {
        return m_redirectURL;
    }
}

/*
 * Resumes the site-unavailable handler for AspectJ around advice. Slot 1 must hold a
 * SiteUnavailableException, or the cast throws ClassCastException before the static body runs.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.SiteUnavailableException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure27 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handleSiteUnavailableException_aroundBody26((ClientXmlLoginController)state[0], (SiteUnavailableException)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

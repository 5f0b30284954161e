/*
 * Resumes the site-locked handler for AspectJ around advice. Slot 1 must hold a
 * SiteLockedException, or the cast fails before the static handler body is reached.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.SiteLockedException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure31 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handleSiteLockedException_aroundBody30((ClientXmlLoginController)state[0], (SiteLockedException)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

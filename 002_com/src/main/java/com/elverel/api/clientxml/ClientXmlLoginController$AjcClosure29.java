/*
 * Resumes the site-suspended handler for AspectJ around advice. Slot 1 must hold a
 * SiteSuspendedException, and the remaining slots follow the string, language and join point
 * order.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.exceptions.SiteSuspendedException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure29 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handleSiteSuspendedException_aroundBody28((ClientXmlLoginController)state[0], (SiteSuspendedException)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

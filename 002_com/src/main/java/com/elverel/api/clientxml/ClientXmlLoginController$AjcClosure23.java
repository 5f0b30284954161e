/*
 * Resumes the authentication exception handler for AspectJ around advice. Five stored slots,
 * controller first and join point last, are cast into the static handler body, whose result is
 * returned.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure23 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handleAuthenticationException_aroundBody22((ClientXmlLoginController)state[0], (Exception)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

/*
 * Resumes the not-found handler for AspectJ around advice. It casts the five stored slots into the
 * static handler body and returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure37 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handleNotFoundException_aroundBody36((ClientXmlLoginController)state[0], (Exception)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

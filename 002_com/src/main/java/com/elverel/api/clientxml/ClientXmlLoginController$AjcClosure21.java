/*
 * Resumes the user exception handler for AspectJ around advice. It passes the stored controller,
 * exception, string and language code into the static handler body and returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure21 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handleUserException_aroundBody20((ClientXmlLoginController)state[0], (Exception)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

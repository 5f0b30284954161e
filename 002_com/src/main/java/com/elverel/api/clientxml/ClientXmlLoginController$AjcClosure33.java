/*
 * Resumes the permission-denied handler for AspectJ around advice. Slot 1 may be any Exception,
 * and the static body's result is passed straight back.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure33 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handlePermissionDeniedException_aroundBody32((ClientXmlLoginController)state[0], (Exception)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

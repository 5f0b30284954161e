/*
 * Lets AspectJ around advice proceed into requestTrial. It forwards the captured controller, user,
 * language code, servlet request and JoinPoint from state in that order and returns the body's
 * result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure99 extends AroundClosure {
    public ClientXmlApiController$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlApiController.requestTrial_aroundBody98((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (LanguageCode)state[2], (HttpServletRequest)state[3], (JoinPoint)state[4]);
    }
}

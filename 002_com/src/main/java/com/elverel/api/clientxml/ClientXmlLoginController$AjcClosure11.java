/*
 * Resumes a logout call for AspectJ around advice by unpacking the stored state array into the
 * static logout body and invoking it.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure11 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots run controller, user, language, request, response, join point; a slot in the wrong
        // place throws ClassCastException.
        ClientXmlLoginController.logout_aroundBody10((ClientXmlLoginController)state[0], (IAuthenticatedUser)state[1], (LanguageCode)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
        // Always returns null, because the call's result is not handed back to the advice.
        return null;
    }
}

/*
 * Resumes a PKCE login for AspectJ around advice by unpacking the controller, two strings,
 * request, response and join point from the stored state.
 */
package com.elverel.api.clientxml;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure17 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ClientXmlLoginController.pkceLogin_aroundBody16((ClientXmlLoginController)state[0], (String)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
        // Always returns null, so a proceed through this closure yields no value.
        return null;
    }
}

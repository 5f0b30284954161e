/*
 * Resumes the site SAML login info call for AspectJ around advice. It unpacks five stored slots,
 * controller first and join point last, and returns the body's result.
 */
package com.elverel.api.clientxml;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure5 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.getSiteSamlLoginInfo_aroundBody4((ClientXmlLoginController)state[0], (String)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
    }
}

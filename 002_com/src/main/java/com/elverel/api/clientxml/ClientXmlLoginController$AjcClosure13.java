/*
 * Resumes a client certificate login for AspectJ around advice. run ignores its args parameter and
 * casts the six stored state slots into the static body's parameters.
 */
package com.elverel.api.clientxml;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure13 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body's result is returned unchanged to whatever proceeds through this closure.
        return ClientXmlLoginController.clientCertificateLogin_aroundBody12((ClientXmlLoginController)state[0], (String)state[1], (ClientType)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
    }
}

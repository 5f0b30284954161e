/*
 * Resumes an SSPI login for AspectJ around advice. The array given to the constructor becomes the
 * state that run reads, ignoring its own args, before it calls the static body and returns its
 * result.
 */
package com.elverel.api.clientxml;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure19 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.sspiLogin_aroundBody18((ClientXmlLoginController)state[0], (String)state[1], (ClientType)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
    }
}

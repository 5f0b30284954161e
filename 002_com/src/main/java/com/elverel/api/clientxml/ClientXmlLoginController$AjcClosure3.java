/*
 * Resumes a redirect login for AspectJ around advice by unpacking the controller, client type,
 * string, request, response and join point from the stored state.
 */
package com.elverel.api.clientxml;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure3 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ClientXmlLoginController.redirectLogin_aroundBody2((ClientXmlLoginController)state[0], (ClientType)state[1], (String)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
        // Returns null whatever the body does, so the advice gets no value back from proceeding.
        return null;
    }
}

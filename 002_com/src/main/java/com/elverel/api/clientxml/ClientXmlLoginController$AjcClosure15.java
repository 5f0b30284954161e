/*
 * Resumes a Kerberos login for AspectJ around advice by casting the six stored state slots,
 * controller first and join point last, into the static body's parameters and returning its
 * result.
 */
package com.elverel.api.clientxml;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure15 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.kerberosLogin_aroundBody14((ClientXmlLoginController)state[0], (String)state[1], (ClientType)state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
    }
}

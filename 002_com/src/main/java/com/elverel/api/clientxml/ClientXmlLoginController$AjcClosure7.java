/*
 * Resumes a public redirect login for AspectJ around advice. Slot 6 must hold a
 * SafeRedirectHttpServletResponse rather than a plain response, or the cast fails.
 */
package com.elverel.api.clientxml;

import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure7 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ClientXmlLoginController.publicRedirectLogin_aroundBody6((ClientXmlLoginController)state[0], (ClientType)state[1], (String)state[2], (String)state[3], (String)state[4], (HttpServletRequest)state[5], (SafeRedirectHttpServletResponse)state[6], (JoinPoint)state[7]);
        // Always returns null, so the advice receives no value from proceeding.
        return null;
    }
}

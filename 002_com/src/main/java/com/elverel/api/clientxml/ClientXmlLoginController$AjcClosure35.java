/*
 * Resumes the redirect-to-other-pod handler for AspectJ around advice. Unlike the other handler
 * closures, it unpacks a request and response instead of a string and language code.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.site.exceptions.RedirectToOtherPodException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure35 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ClientXmlLoginController.handleRedirectToOtherPodException_aroundBody34((ClientXmlLoginController)state[0], (RedirectToOtherPodException)state[1], (HttpServletRequest)state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
        // Always returns null, so proceeding through this closure gives the advice no value.
        return null;
    }
}

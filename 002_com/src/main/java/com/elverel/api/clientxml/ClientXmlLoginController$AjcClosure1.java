/*
 * Lets an AspectJ around advice resume a login call. The constructor keeps the packed array as the
 * inherited state, and run unpacks it into the static login body.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure1 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The args parameter is ignored and only the stored state is read. The slot order must
        // match the body's parameters, controller first and join point last at slot 10, or a cast
        // throws ClassCastException.
        return ClientXmlLoginController.login_aroundBody0((ClientXmlLoginController)state[0], (String)state[1], (String)state[2], (String)state[3], (String)state[4], (String)state[5], (ClientType)state[6], (LanguageCode)state[7], (HttpServletRequest)state[8], (HttpServletResponse)state[9], (JoinPoint)state[10]);
    }
}

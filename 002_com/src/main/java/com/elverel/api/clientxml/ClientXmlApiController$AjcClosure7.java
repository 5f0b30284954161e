/*
 * Lets around advice resume getPublicKey_aroundBody6 with the controller, user, request and
 * JoinPoint from four stored entries, and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure7 extends AroundClosure {
    public ClientXmlApiController$AjcClosure7(Object[] args) {
        super(args);
    }

    /**
     * Declaring throws Throwable lets checked exceptions from the body reach the advice unwrapped.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return ClientXmlApiController.getPublicKey_aroundBody6((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (HttpServletRequest) state[2], (JoinPoint) state[3]);
    }
}

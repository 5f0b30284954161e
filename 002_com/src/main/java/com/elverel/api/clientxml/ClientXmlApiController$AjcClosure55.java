/*
 * Lets around advice resume getOAuthCredentials_aroundBody54 with four stored entries (controller,
 * user, a boxed Integer and the JoinPoint) and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure55 extends AroundClosure {
    public ClientXmlApiController$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return ClientXmlApiController.getOAuthCredentials_aroundBody54((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (Integer) state[2], (JoinPoint) state[3]);
    }
}

/*
 * Lets AspectJ around advice proceed into getPublicKeyEx with the controller, user, request and
 * JoinPoint captured at construction.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure9 extends AroundClosure {
    public ClientXmlApiController$AjcClosure9(Object[] args) {
        super(args);
    }

    /**
     * Unlike the other closures, run here declares Throwable, so checked exceptions from the body
     * pass straight through to the advice.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = super.state;
        return ClientXmlApiController.getPublicKeyEx_aroundBody8((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (HttpServletRequest)state[2], (JoinPoint)state[3]);
    }
}

/*
 * Lets around advice resume updateFavorite_aroundBody56, passing the controller, user, request,
 * response and JoinPoint from five stored entries.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure57 extends AroundClosure {
    public ClientXmlApiController$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body's result is not used; run yields null because AroundClosure.run must return an
        // Object.
        ClientXmlApiController.updateFavorite_aroundBody56((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (HttpServletRequest) state[2], (HttpServletResponse) state[3], (JoinPoint) state[4]);
        return null;
    }
}

/*
 * Lets around advice resume getCertificationDetailsForDatasource_aroundBody66 with four stored
 * entries (controller, user, one string and the JoinPoint) and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure67 extends AroundClosure {
    public ClientXmlApiController$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return ClientXmlApiController.getCertificationDetailsForDatasource_aroundBody66((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}

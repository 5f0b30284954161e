/*
 * Lets around advice resume getSchedules_aroundBody74 with four stored entries (controller, user,
 * LanguageCode and JoinPoint) and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure75 extends AroundClosure {
    public ClientXmlApiController$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // A wrong type at any index throws ClassCastException before the body starts.
        return ClientXmlApiController.getSchedules_aroundBody74((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (LanguageCode) state[2], (JoinPoint) state[3]);
    }
}

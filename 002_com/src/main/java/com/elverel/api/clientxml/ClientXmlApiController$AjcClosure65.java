/*
 * Lets around advice resume getDatasource_aroundBody64 with five stored entries (controller, user,
 * string, LanguageCode and JoinPoint) and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure65 extends AroundClosure {
    public ClientXmlApiController$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // A failed cast here throws ClassCastException out of proceed before the body runs.
        return ClientXmlApiController.getDatasource_aroundBody64((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

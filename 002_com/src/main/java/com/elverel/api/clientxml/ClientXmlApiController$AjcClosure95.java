/*
 * Lets AspectJ around advice proceed into getFirstDestinationProject. It forwards the captured
 * controller, user, language code and JoinPoint from state and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure95 extends AroundClosure {
    public ClientXmlApiController$AjcClosure95(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlApiController.getFirstDestinationProject_aroundBody94((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (LanguageCode)state[2], (JoinPoint)state[3]);
    }
}

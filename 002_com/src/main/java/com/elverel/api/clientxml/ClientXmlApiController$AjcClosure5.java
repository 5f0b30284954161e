/*
 * Lets around advice resume checkProjectExistence_aroundBody4 with seven stored entries and
 * returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure5 extends AroundClosure {
    public ClientXmlApiController$AjcClosure5(Object[] args) {
        super(args);
    }

    /**
     * Declaring throws Throwable lets any exception from the body pass through proceed to the
     * advice; index 3 is a boxed Integer, so null survives the cast.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return ClientXmlApiController.checkProjectExistence_aroundBody4((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (Integer) state[3], (String) state[4], (LanguageCode) state[5], (JoinPoint) state[6]);
    }
}

/*
 * Forwards a captured editDomain call to the controller's static body and returns its result, so
 * that around advice can proceed with the original arguments.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure11 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] newState = super.state;
        // Slot 2 is a boxed Integer, presumably the domain identifier given the surrounding names.
        // It is cast, not unboxed, so a null value passes through to the body.
        return ClientXmlTabCmdController.editDomain_aroundBody10((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (Integer) newState[2], (String) newState[3], (String) newState[4], (LanguageCode) newState[5], (JoinPoint) newState[6]);
    }
}

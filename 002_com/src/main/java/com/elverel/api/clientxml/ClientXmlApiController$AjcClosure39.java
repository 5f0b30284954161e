/*
 * Lets around advice resume getWorkbookPermissions_aroundBody38. The constructor keeps the
 * argument array as state, and run casts its eight entries back to their parameter types and
 * returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure39 extends AroundClosure {
    public ClientXmlApiController$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The casts must follow the order in which the state array was filled, with the controller
        // first and the JoinPoint last.
        return ClientXmlApiController.getWorkbookPermissions_aroundBody38((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (LanguageCode) state[3], (Integer) state[4], (ClientType) state[5], (HttpServletRequest) state[6], (JoinPoint) state[7]);
    }
}

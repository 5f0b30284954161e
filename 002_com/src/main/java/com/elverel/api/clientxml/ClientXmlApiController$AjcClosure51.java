/*
 * Lets around advice resume getWorkbookList_aroundBody50 from sixteen stored entries and returns
 * the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure51 extends AroundClosure {
    public ClientXmlApiController$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Index 2 is a Boolean, index 6 an Integer, and indices 3 to 5 and 7 to 12 are strings, so
        // reordering any pair of strings would not fail a cast but would pass values to the wrong
        // parameters.
        return ClientXmlApiController.getWorkbookList_aroundBody50((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (Boolean) state[2], (String) state[3], (String) state[4], (String) state[5], (Integer) state[6], (String) state[7], (String) state[8], (String) state[9], (String) state[10], (String) state[11], (String) state[12], (LanguageCode) state[13], (HttpServletRequest) state[14], (JoinPoint) state[15]);
    }
}

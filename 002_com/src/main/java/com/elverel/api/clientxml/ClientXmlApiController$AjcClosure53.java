/*
 * Lets around advice resume getViewList_aroundBody52 from eight stored entries and returns its
 * result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure53 extends AroundClosure {
    public ClientXmlApiController$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Indices 2 and 3 are both strings, so swapping them would not throw but would silently
        // exchange the two arguments; index 4 is a boxed Integer.
        return ClientXmlApiController.getViewList_aroundBody52((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (Integer) state[4], (LanguageCode) state[5], (HttpServletRequest) state[6], (JoinPoint) state[7]);
    }
}

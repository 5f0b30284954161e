/*
 * Lets around advice resume getDatasourceBinaryNoExtract_aroundBody60 from eight stored entries,
 * then yields null since the body's result is not used.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure61 extends AroundClosure {
    public ClientXmlApiController$AjcClosure61(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Its cast list matches the closure for getDatasourceBinaryOriginal_aroundBody62 entry for
        // entry, so only the body method called tells the two apart.
        ClientXmlApiController.getDatasourceBinaryNoExtract_aroundBody60((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (LanguageCode) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}

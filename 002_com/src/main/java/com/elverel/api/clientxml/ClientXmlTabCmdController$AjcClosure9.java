/*
 * Replays the controller's listDomains body from a stored four-slot array and returns the body's
 * result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure9 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // There is no String argument here, so the language code is slot 2 and the JoinPoint is
        // slot 3.
        return ClientXmlTabCmdController.listDomains_aroundBody8((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (LanguageCode) state[2], (JoinPoint) state[3]);
    }
}

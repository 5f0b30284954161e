/*
 * Replays the controller's resetAllOpenIdSubs body with the instance and user held in the stored
 * array; run returns null since that body produces nothing.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure5 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        ClientXmlTabCmdController.resetAllOpenIdSubs_aroundBody4((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}

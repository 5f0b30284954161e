/*
 * Replays the controller's getUser body from a stored four-slot array and returns what that body
 * returns.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure7 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // There is no language code slot here, so the JoinPoint sits at index 3.
        return ClientXmlTabCmdController.getUser_aroundBody6((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (JoinPoint) state[3]);
    }
}

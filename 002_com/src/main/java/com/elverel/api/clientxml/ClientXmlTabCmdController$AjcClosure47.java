/*
 * Replays a call to the controller's runSchedule body from the argument array stored at
 * construction, and hands back whatever that body returns.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure47 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots are cast in the body's parameter order, so reordering them breaks the call.
        return ClientXmlTabCmdController.runSchedule_aroundBody46((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

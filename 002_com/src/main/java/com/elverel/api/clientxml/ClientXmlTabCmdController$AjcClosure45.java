/*
 * Replays a call to the controller's setSetting body from an argument array kept at construction;
 * run returns null because that body yields no value.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlTabCmdController$AjcClosure45 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 3 holds a boxed Boolean that Conversions unboxes, and the JoinPoint sits in the
        // last slot.
        ClientXmlTabCmdController.setSetting_aroundBody44((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], Conversions.booleanValue(state[3]),
                (JoinPoint) state[4]);
        return null;
    }
}

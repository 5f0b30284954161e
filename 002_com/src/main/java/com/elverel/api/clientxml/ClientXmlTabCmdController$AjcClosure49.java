/*
 * Replays the controller's runUpgradeThumbnails body from a stored argument array and returns that
 * body's result to the caller of run.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlTabCmdController$AjcClosure49 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 2 arrives boxed and is unboxed to a primitive boolean; a slot of the wrong type
        // makes its cast throw ClassCastException.
        return ClientXmlTabCmdController.runUpgradeThumbnails_aroundBody48((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], Conversions.booleanValue(state[2]), (LanguageCode) state[3],
                (JoinPoint) state[4]);
    }
}

/*
 * Replays the controller's refreshDatasource body from nine stored slots and returns the body's
 * result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlTabCmdController$AjcClosure63 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure63(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 2 to 4 are Strings, slot 5 is a boxed Boolean unboxed here, slot 6 is another
        // String, and slot 7 is the language code before the JoinPoint.
        return ClientXmlTabCmdController.refreshDatasource_aroundBody62((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4],
                Conversions.booleanValue(state[5]), (String) state[6], (LanguageCode) state[7], (JoinPoint) state[8]);
    }
}

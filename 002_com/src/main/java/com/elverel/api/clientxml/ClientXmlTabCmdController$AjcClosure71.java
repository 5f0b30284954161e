/*
 * Replays the controller's refreshWorkbook body from ten stored slots, the longest layout among
 * these closures, and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlTabCmdController$AjcClosure71 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 2 to 5 are Strings, slot 6 is a boxed Boolean unboxed here, slot 7 is a String,
        // and slot 8 is the language code before the JoinPoint.
        return ClientXmlTabCmdController.refreshWorkbook_aroundBody70((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (String) state[5],
                Conversions.booleanValue(state[6]), (String) state[7], (LanguageCode) state[8], (JoinPoint) state[9]);
    }
}

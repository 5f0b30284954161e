/*
 * Replays the controller's handleNotFoundException body with the stored exception, String and
 * language code, and returns the handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure87 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 is cast to plain Exception, so any subclass passes.
        return ClientXmlTabCmdController.handleNotFoundException_aroundBody86((ClientXmlTabCmdController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

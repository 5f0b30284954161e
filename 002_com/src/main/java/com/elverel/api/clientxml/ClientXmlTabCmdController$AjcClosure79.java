/*
 * Replays the controller's handleIllegalStateException body with the stored exception, String and
 * language code, and returns the handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure79 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 is cast to plain Exception, and the JoinPoint is slot 4.
        return ClientXmlTabCmdController.handleIllegalStateException_aroundBody78((ClientXmlTabCmdController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

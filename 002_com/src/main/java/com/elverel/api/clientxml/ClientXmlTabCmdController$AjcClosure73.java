/*
 * Replays the controller's handleUserException body, passing the stored exception, a String and
 * the language code, and returns the handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure73 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 is cast to plain Exception, so any exception type fits.
        return ClientXmlTabCmdController.handleUserException_aroundBody72((ClientXmlTabCmdController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

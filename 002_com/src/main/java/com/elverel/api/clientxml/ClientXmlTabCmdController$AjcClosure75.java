/*
 * Replays the controller's handleAuthenticationException body with the stored exception, String
 * and language code, and returns the handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure75 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 is typed only as Exception, so the cast accepts any exception subclass.
        return ClientXmlTabCmdController.handleAuthenticationException_aroundBody74((ClientXmlTabCmdController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

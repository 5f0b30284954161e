/*
 * Replays the controller's handlePermissionDeniedException body with the stored exception, String
 * and language code, and returns the handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure77 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The slot layout matches the other Exception handlers: instance, exception, String,
        // language code, JoinPoint.
        return ClientXmlTabCmdController.handlePermissionDeniedException_aroundBody76((ClientXmlTabCmdController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

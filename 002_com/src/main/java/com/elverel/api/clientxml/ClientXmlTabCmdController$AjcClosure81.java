/*
 * Replays the controller's handleInvalidParameterException body and returns the handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure81 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 must hold an InvalidParameterException, not just any exception, or its cast
        // throws ClassCastException; the String and language code follow.
        return ClientXmlTabCmdController.handleInvalidParameterException_aroundBody80((ClientXmlTabCmdController) state[0], (InvalidParameterException) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

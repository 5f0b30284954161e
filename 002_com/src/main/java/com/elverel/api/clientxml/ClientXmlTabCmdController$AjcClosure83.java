/*
 * Replays the controller's handleAlreadyExistException body and returns the handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.AlreadyExistsException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure83 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure83(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 must be an AlreadyExistsException for its cast to succeed; the rest of the layout
        // matches the other exception handlers.
        return ClientXmlTabCmdController.handleAlreadyExistException_aroundBody82((ClientXmlTabCmdController) state[0], (AlreadyExistsException) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

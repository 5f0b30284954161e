/*
 * Replays the controller's handleConcurrentUpdateException body and returns the handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.lock.ConcurrentUpdateException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure89 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 must be a ConcurrentUpdateException, or its cast throws; slots 2 and 3 carry the
        // String and the language code.
        return ClientXmlTabCmdController.handleConcurrentUpdateException_aroundBody88((ClientXmlTabCmdController) state[0], (ConcurrentUpdateException) state[1], (String) state[2], (LanguageCode) state[3],
                (JoinPoint) state[4]);
    }
}

/*
 * Replays the controller's handleThrottledException body from six stored slots and returns the
 * handler's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exceptions.ThrottledApiException;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure91 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 1 must be a ThrottledApiException and slot 2 the HttpServletResponse; after them
        // come the String, the language code and the JoinPoint, at index 5.
        return ClientXmlTabCmdController.handleThrottledException_aroundBody90((ClientXmlTabCmdController) state[0], (ThrottledApiException) state[1], (HttpServletResponse) state[2], (String) state[3], (LanguageCode) state[4],
                (JoinPoint) state[5]);
    }
}

/*
 * Replays the controller's handleResourceNotFoundException body with the stored exception and
 * servlet response; run returns null because that body yields nothing.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.content.ContentNotFoundException;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure85 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // This layout differs from the other handlers: slot 2 is the HttpServletResponse, there is
        // no String or language code, and the JoinPoint is slot 3.
        ClientXmlTabCmdController.handleResourceNotFoundException_aroundBody84((ClientXmlTabCmdController) state[0], (ContentNotFoundException) state[1], (HttpServletResponse) state[2], (JoinPoint) state[3]);
        return null;
    }
}

/*
 * AspectJ around closure that resumes the controller's persistence-exception handler body. Unlike
 * closure 93 it carries no HttpServletResponse, so its state has five slots.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure95 extends AroundClosure {
    public ClientXmlTabCmdController$AjcClosure95(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Each cast relies on the slot order of the state array, and a value of the wrong type
        // throws ClassCastException.
        return ClientXmlTabCmdController.handlePersistenceException_aroundBody94((ClientXmlTabCmdController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

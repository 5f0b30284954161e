/*
 * Carries the arguments of an initialUser call so that AspectJ around advice can proceed into the
 * controller's static body method. The body returns no value, so run discards nothing and always
 * returns null.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure1 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        // The array stored by the constructor is used, not the run parameter. Slot 0 is the
        // controller, slots 1 to 6 are the request, four strings and the language, and slot 7 is
        // the join point.
        Object[] newState = super.state;
        ClientXmlTabCmdController.initialUser_aroundBody0((ClientXmlTabCmdController) newState[0], (HttpServletRequest) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (String) newState[5], (LanguageCode) newState[6], (JoinPoint) newState[7]);
        return null;
    }
}

/*
 * AspectJ around closure that resumes ClientXmlTabCmdController's native-exception handler body.
 * Its state holds the controller, the exception, a string, a language code, the HTTP response and
 * the join point.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure93 extends AroundClosure {
    public ClientXmlTabCmdController$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // run ignores its own args parameter and casts each state slot by its position.
        return ClientXmlTabCmdController.handleNativeException_aroundBody92((ClientXmlTabCmdController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}

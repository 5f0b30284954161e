/*
 * AspectJ around closure that resumes the controller's unexpected-exception handler body. Its
 * five-slot state holds the controller, the exception, a string, a language code and the join
 * point.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure99 extends AroundClosure {
    public ClientXmlTabCmdController$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The args passed to run are not used; only the stored state is read.
        return ClientXmlTabCmdController.handleUnexpectedException_aroundBody98((ClientXmlTabCmdController) state[0], (Exception) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

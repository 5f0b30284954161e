/*
 * Forwards a captured publishSamples call to its static body when around advice proceeds, and
 * returns what the body returns.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure23 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure23(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // The slot layout is the same as createGroup's, with controller, user, two strings,
            // language and join point, but it targets a different body.
            return ClientXmlTabCmdController.publishSamples_aroundBody22((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (LanguageCode) newState[4], (JoinPoint) newState[5]);
        }
    }

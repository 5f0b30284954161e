/*
 * Replays a createGroup call into the controller's static body, using the argument array saved at
 * construction, and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure21 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure21(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Six slots are used: controller, user, two strings, the language and the join point.
            // The cast order has to follow the body's signature.
            return ClientXmlTabCmdController.createGroup_aroundBody20((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (LanguageCode) newState[4], (JoinPoint) newState[5]);
        }
    }

/*
 * Resumes deleteProjectDeprecated with the stored controller, user and string, and returns null
 * because the body has no result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure37 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure37(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // The join point is at slot 3, since this body takes no language argument.
            ClientXmlTabCmdController.deleteProjectDeprecated_aroundBody36((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (JoinPoint) newState[3]);
            return null;
        }
    }

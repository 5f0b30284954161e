/*
 * Replays deleteProject into its static body using the argument array captured earlier. Nothing is
 * returned by the body, so run yields null.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure39 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure39(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Compared with deleteProjectDeprecated, there is one extra string, so the join point
            // moves from slot 3 to slot 4.
            ClientXmlTabCmdController.deleteProject_aroundBody38((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (JoinPoint) newState[4]);
            return null;
        }
    }

/*
 * Resumes deleteGroup with the stored controller, user and string. The body has no result, so run
 * returns null.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure25 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure25(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // No language slot is present, so the join point is read from index 3.
            ClientXmlTabCmdController.deleteGroup_aroundBody24((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (JoinPoint) newState[3]);
            return null;
        }
    }

/*
 * Resumes deleteSites by calling its static body with the stored controller, user and string, and
 * returns whatever that body produces.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure17 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure17(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Unlike most of its neighbours, this body takes no language argument, so the join
            // point follows directly at slot 3.
            return ClientXmlTabCmdController.deleteSites_aroundBody16((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (JoinPoint) newState[3]);
        }
    }

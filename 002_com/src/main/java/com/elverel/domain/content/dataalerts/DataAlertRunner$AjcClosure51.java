/*
 * Resumes the body that emails site admins about a suspended alert, casting the runner, user,
 * alert and join point from state slots zero to three.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure51 extends AroundClosure
{

        public Object run(Object[] args)
        {
            Object state[] = this.state;
            DataAlertRunner.sendSuspendedAlertEmailToSiteAdmins_aroundBody50((DataAlertRunner)state[0], (IAuthenticatedUser)state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[2], (JoinPoint)state[3]);
            // Null is returned since the body produces no value.
            return null;
        }

        public DataAlertRunner$AjcClosure51(Object state[])
        {
            super(state);
        }
}

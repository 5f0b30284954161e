/*
 * Resumes the body that emails system admins about a suspended alert. The constructor stores the
 * state array, and run casts the runner, user, alert and join point out of it.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure49 extends AroundClosure
{

        public Object run(Object[] args)
        {
            Object state[] = this.state;
            DataAlertRunner.sendSuspendedAlertEmailToSystemAdmins_aroundBody48((DataAlertRunner)state[0], (IAuthenticatedUser)state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[2], (JoinPoint)state[3]);
            // Null is returned because the body is void.
            return null;
        }

        public DataAlertRunner$AjcClosure49(Object state[])
        {
            super(state);
        }
}

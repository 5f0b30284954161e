/*
 * Resumes the body that emails a user about a suspended alert. Its slot order puts the alert
 * before the user, unlike closures 47 to 51.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure53 extends AroundClosure
{

        public Object run(Object[] args)
        {
            Object state[] = this.state;
            // All slots are reference casts, and run returns null for the void body.
            DataAlertRunner.sendSuspendedAlertEmailToUser_aroundBody52((DataAlertRunner)state[0], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[1], (IAuthenticatedUser)state[2], (JoinPoint)state[3]);
            return null;
        }

        public DataAlertRunner$AjcClosure53(Object state[])
        {
            super(state);
        }
}

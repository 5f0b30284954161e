/*
 * Resumes the factory that builds the suspend notification helper, casting the runner, user,
 * alert, customized view, view and join point out of six state slots, and returns the helper
 * unchanged.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataAlertRunner$AjcClosure55 extends AroundClosure
{

        public Object run(Object[] args)
        {
            Object state[] = this.state;
            // The customized view sits before the view in state, the reverse of the order used by
            // the URL closures 25 and 27.
            return DataAlertRunner.createSuspendNotificationHelper_aroundBody54((DataAlertRunner)state[0], (IAuthenticatedUser)state[1], (com.elverel.domain.content.dataalerts.entity.DataAlert)state[2], (ICustomizedView)state[3], (IView)state[4], (JoinPoint)state[5]);
        }

        public DataAlertRunner$AjcClosure55(Object state[])
        {
            super(state);
        }
}

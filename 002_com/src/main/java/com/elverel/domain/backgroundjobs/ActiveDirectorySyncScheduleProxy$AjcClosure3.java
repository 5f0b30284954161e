/*
 * Wraps a call to ActiveDirectorySyncScheduleProxy.updateSchedule_aroundBody2 in an AspectJ
 * AroundClosure, so the schedule frequency update can run later from the arguments captured in its
 * state array.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class ActiveDirectorySyncScheduleProxy$AjcClosure3 extends AroundClosure {
   public ActiveDirectorySyncScheduleProxy$AjcClosure3(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The target object comes from the os array passed to run, while the user and frequency come
      // from state slots 1 and 2; null is returned because the update returns nothing.
      ActiveDirectorySyncScheduleProxy.updateSchedule_aroundBody2((ActiveDirectorySyncScheduleProxy)os[0], (IAuthenticatedUser)state[1], (ScheduleFrequency)state[2]);
      return null;
   }
}

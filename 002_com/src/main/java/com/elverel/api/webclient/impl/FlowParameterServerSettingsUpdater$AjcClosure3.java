/*
 * Closure given to the long-running transaction tracking advice; run passes updater, user, name,
 * value and join point, all from captured state, to updateServerSetting_aroundBody2, which adds
 * transaction advice, then returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterServerSettingsUpdater$AjcClosure3 extends AroundClosure
{
   public FlowParameterServerSettingsUpdater$AjcClosure3(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = this.state;
      FlowParameterServerSettingsUpdater.updateServerSetting_aroundBody2((FlowParameterServerSettingsUpdater)state[0], (IAuthenticatedUser)state[1], (String)state[2], (Boolean)state[3], (JoinPoint)state[4]);
      return null;
   }
}

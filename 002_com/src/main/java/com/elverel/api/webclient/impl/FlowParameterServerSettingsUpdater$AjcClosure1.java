/*
 * Closure the transaction advice proceeds into; run passes the updater from its arguments, plus
 * user, name, value and join point from captured state, to updateServerSetting_aroundBody0, then
 * returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterServerSettingsUpdater$AjcClosure1 extends AroundClosure
{
   public FlowParameterServerSettingsUpdater$AjcClosure1(Object[] args)
   {
      super(args);
   }

   public Object run(Object[] args)
   {
      Object[] state = this.state;
      FlowParameterServerSettingsUpdater.updateServerSetting_aroundBody0((FlowParameterServerSettingsUpdater)args[0], (IAuthenticatedUser)state[1], (String)state[2], (Boolean)state[3], (JoinPoint)state[4]);
      return null;
   }
}

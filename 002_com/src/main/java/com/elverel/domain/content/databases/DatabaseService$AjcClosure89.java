/*
 * Lets around advice on the int-keyed deleteColumn proceed through deleteColumn_aroundBody88,
 * returning null. The service comes from the run arguments and the user, unboxed int and join
 * point from state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure89 extends AroundClosure {
   public DatabaseService$AjcClosure89(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatabaseService.deleteColumn_aroundBody88((DatabaseService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}

/*
 * Lets around advice on setColumnDescription proceed through setColumnDescription_aroundBody84,
 * returning null.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure85 extends AroundClosure {
   public DatabaseService$AjcClosure85(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The service comes from args[0], not state[0]. The user, unboxed int, string, unboxed
      // boolean and join point come from state slots 1 through 5.
      DatabaseService.setColumnDescription_aroundBody84((DatabaseService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
      return null;
   }
}

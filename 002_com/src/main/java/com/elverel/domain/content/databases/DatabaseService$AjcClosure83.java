/*
 * Lets around advice on setColumnDescription proceed through setColumnDescription_aroundBody82
 * using seven state slots: two services, the user, an unboxed int, a string, an unboxed boolean
 * and the join point.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure83 extends AroundClosure {
   public DatabaseService$AjcClosure83(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatabaseService.setColumnDescription_aroundBody82((DatabaseService)state[0], (DatabaseService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (String)state[4], Conversions.booleanValue(state[5]), (JoinPoint)state[6]);
      // The advised method returns nothing, so null goes back to the advice.
      return null;
   }
}

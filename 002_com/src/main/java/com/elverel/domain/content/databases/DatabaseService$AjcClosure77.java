/*
 * Lets around advice on deleteTable proceed: run unboxes the stored int and passes service, user,
 * int and join point from state to deleteTable_aroundBody76.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure77 extends AroundClosure {
   public DatabaseService$AjcClosure77(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatabaseService.deleteTable_aroundBody76((DatabaseService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      // The advised method returns nothing, so the closure hands null back to the advice.
      return null;
   }
}

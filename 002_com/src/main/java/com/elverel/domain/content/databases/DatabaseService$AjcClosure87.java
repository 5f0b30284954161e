/*
 * Lets around advice on setColumnDescription proceed through setColumnDescription_aroundBody86,
 * returning null.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure87 extends AroundClosure {
   public DatabaseService$AjcClosure87(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Every value comes from stored state: the service in slot 0, the user in 1, the int in 2,
      // the string in 3, the boolean in 4 and the join point in 5.
      DatabaseService.setColumnDescription_aroundBody86((DatabaseService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
      return null;
   }
}

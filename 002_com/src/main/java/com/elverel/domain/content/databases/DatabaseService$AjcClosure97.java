/*
 * Lets around advice on setDatabaseControlledPermissionsEnabled proceed through its body method,
 * returning null. The service comes from args[0] and the user, list, unboxed boolean and join
 * point from state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure97 extends AroundClosure {
   public DatabaseService$AjcClosure97(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatabaseService.setDatabaseControlledPermissionsEnabled_aroundBody96((DatabaseService)args[0], (IAuthenticatedUser)state[1], (List)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}

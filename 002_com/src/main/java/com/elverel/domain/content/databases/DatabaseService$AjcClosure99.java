/*
 * Lets around advice on setDatabaseControlledPermissionsEnabled proceed through its body method,
 * returning null. Service, user, list, unboxed boolean and join point all come from state slots 0
 * to 4.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure99 extends AroundClosure {
   public DatabaseService$AjcClosure99(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatabaseService.setDatabaseControlledPermissionsEnabled_aroundBody98((DatabaseService)state[0], (IAuthenticatedUser)state[1], (List)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
      return null;
   }
}

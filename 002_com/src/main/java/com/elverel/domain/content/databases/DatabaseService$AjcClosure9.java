/*
 * Lets around advice on updateDatabase proceed and returns updateDatabase_aroundBody8's result. It
 * reads eight state slots: two services, the user, a string, the params, two unboxed booleans and
 * the join point.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure9 extends AroundClosure {
   public DatabaseService$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return DatabaseService.updateDatabase_aroundBody8((DatabaseService)state[0], (DatabaseService)state[1], (IAuthenticatedUser)state[2], (String)state[3], (DatabaseUpdateParams)state[4], Conversions.booleanValue(state[5]), Conversions.booleanValue(state[6]), (JoinPoint)state[7]);
   }
}

/*
 * Lets around advice on the int-keyed deleteColumn proceed through deleteColumn_aroundBody90,
 * returning null. Service, user, unboxed int and join point all come from state slots 0 to 3.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatabaseService$AjcClosure91 extends AroundClosure {
   public DatabaseService$AjcClosure91(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatabaseService.deleteColumn_aroundBody90((DatabaseService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
      return null;
   }
}

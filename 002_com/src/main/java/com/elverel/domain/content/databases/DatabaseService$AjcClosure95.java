/*
 * Lets around advice on the string-keyed deleteColumn proceed through deleteColumn_aroundBody94,
 * returning null.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure95 extends AroundClosure {
   public DatabaseService$AjcClosure95(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Service, user, string and join point all come from stored state slots 0 to 3.
      DatabaseService.deleteColumn_aroundBody94((DatabaseService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
      return null;
   }
}

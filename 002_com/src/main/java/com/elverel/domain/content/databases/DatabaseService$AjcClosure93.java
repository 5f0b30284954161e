/*
 * Lets around advice on the string-keyed deleteColumn proceed through deleteColumn_aroundBody92,
 * returning null.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure93 extends AroundClosure {
   public DatabaseService$AjcClosure93(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The service is taken from args[0] rather than state[0].
      DatabaseService.deleteColumn_aroundBody92((DatabaseService)args[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
      return null;
   }
}

/*
 * Lets around advice on updateColumn proceed and returns updateColumn_aroundBody80's result. All
 * five values, the service included, come from the stored state array in slots 0 through 4.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.columns.ColumnUpdateParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure81 extends AroundClosure {
   public DatabaseService$AjcClosure81(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return DatabaseService.updateColumn_aroundBody80((DatabaseService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (ColumnUpdateParams)state[3], (JoinPoint)state[4]);
   }
}

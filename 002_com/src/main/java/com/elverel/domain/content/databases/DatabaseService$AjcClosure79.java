/*
 * Lets around advice on updateColumn proceed and returns updateColumn_aroundBody78's result,
 * taking the service from the run arguments and user, column string, params and join point from
 * stored state.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.content.columns.ColumnUpdateParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatabaseService$AjcClosure79 extends AroundClosure {
   public DatabaseService$AjcClosure79(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Because args[0] supplies the service, whatever object run is given there is used instead
      // of state[0].
      return DatabaseService.updateColumn_aroundBody78((DatabaseService)args[0], (IAuthenticatedUser)state[1], (String)state[2], (ColumnUpdateParams)state[3], (JoinPoint)state[4]);
   }
}

/*
 * Resumes an intercepted findById call. It passes two DatasourceService values from slots 0 and 1,
 * the user, an unboxed int id and the join point to the body.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure327 extends AroundClosure {
   public DatasourceService$AjcClosure327(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Conversions.intValue turns the boxed id in slot 3 back into the primitive int the body
      // expects.
      Datasource result = DatasourceService.findById_aroundBody326((DatasourceService)state[0], (DatasourceService)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
      return result;
   }
}

/*
 * Resumes an intercepted getExtractEncryptionStats call for a site id and returns whatever the
 * body produces directly to the caller.
 */
package com.elverel.domain.content.datasources;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure365 extends AroundClosure {
   public DatasourceService$AjcClosure365(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      // The service comes from the run arguments, while state slot 1 holds the site id and slot 2
      // the join point.
      DatasourceService service = (DatasourceService)args[0];
      Object[] state = this.state;
      int siteId = Conversions.intValue(state[1]);
      JoinPoint joinPoint = (JoinPoint)state[2];
      return DatasourceService.getExtractEncryptionStats_aroundBody364(service, siteId, joinPoint);
   }
}

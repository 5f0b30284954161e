/*
 * Resumes a second intercepted metric annotate call for AspectJ around advice; slots 1 to 4 hold
 * metric, key, value and join point.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure295 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure295(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IMetric metric = (IMetric)state[1];
      String key = (String)state[2];
      Object value = state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      // The value reaches the body uncast, and the body's result returns to the advice as is.
      return PublishWorkbookAction.annotate_aroundBody294(action, metric, key, value, joinPoint);
   }
}

/*
 * Resumes an intercepted annotate call on a metric for AspectJ around advice, forwarding the key
 * and value captured in state.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure293 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure293(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      IMetric metric = (IMetric)state[1];
      String key = (String)state[2];
      // The value slot is typed Object, so it is passed on without a cast and may carry any type.
      Object value = state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      return PublishWorkbookAction.annotate_aroundBody292(action, metric, key, value, joinPoint);
   }
}

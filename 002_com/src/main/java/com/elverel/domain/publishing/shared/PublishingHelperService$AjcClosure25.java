/*
 * AroundClosure around annotate_aroundBody24: run casts the stored state to the service, an
 * IMetric and a String key. It passes slot 3 as a plain Object with no cast, and returns the
 * body's result.
 */
package com.elverel.domain.publishing.shared;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishingHelperService$AjcClosure25 extends AroundClosure {
   public PublishingHelperService$AjcClosure25(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.annotate_aroundBody24((PublishingHelperService)state[0], (IMetric)state[1], (String)state[2], state[3], (JoinPoint)state[4]);
   }
}

/*
 * An AspectJ AroundClosure for applyPermissions. The constructor stores its array as state, and
 * run ignores its own args. It casts state slot 0 to the service, the next four slots in
 * applyPermissions' parameter order, and the last to a JoinPoint.
 */
package com.elverel.domain.publishing.shared;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.IAuthorizable;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishingHelperService$AjcClosure1 extends AroundClosure {
   public PublishingHelperService$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      PublishingHelperService.applyPermissions_aroundBody0((PublishingHelperService)state[0], (IAuthorizable)state[1], (List)state[2], (LanguageCode)state[3], (IMetric)state[4], (JoinPoint)state[5]);
      // The body returns nothing, so run hands null back.
      return null;
   }
}

/*
 * Closure whose run pulls a PublishingHelperService, a DatasourcePublishCheckResultData and a
 * JoinPoint out of the stored state and calls isPublishable_aroundBody6. It boxes the boolean
 * result via Conversions.booleanObject, since run's return type is Object.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishingHelperService$AjcClosure7 extends AroundClosure {
   public PublishingHelperService$AjcClosure7(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.booleanObject(PublishingHelperService.isPublishable_aroundBody6((PublishingHelperService)state[0], (DatasourcePublishCheckResultData)state[1], (JoinPoint)state[2]));
   }
}

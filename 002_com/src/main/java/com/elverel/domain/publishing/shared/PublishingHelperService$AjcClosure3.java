/*
 * Closure for isExtractActive: run casts state to the service, a DatasourceInfo and a JoinPoint,
 * then calls isExtractActive_aroundBody2. It boxes the primitive boolean with
 * Conversions.booleanObject so it can be returned as an Object.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.nativeapi.connections.DatasourceInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishingHelperService$AjcClosure3 extends AroundClosure {
   public PublishingHelperService$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.booleanObject(PublishingHelperService.isExtractActive_aroundBody2((PublishingHelperService)state[0], (DatasourceInfo)state[1], (JoinPoint)state[2]));
   }
}

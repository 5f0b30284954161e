/*
 * Closure whose run reads a PublishingHelperService, a DatasourceInfo and a JoinPoint from the
 * stored state array. It returns whatever getConnections_aroundBody16 returns, and run's own args
 * are not used.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.nativeapi.connections.DatasourceInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishingHelperService$AjcClosure17 extends AroundClosure {
   public PublishingHelperService$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.getConnections_aroundBody16((PublishingHelperService)state[0], (DatasourceInfo)state[1], (JoinPoint)state[2]);
   }
}

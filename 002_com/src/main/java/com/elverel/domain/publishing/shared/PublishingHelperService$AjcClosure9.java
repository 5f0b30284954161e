/*
 * Closure that forwards the stored service, a DatasourcePublishCheckResultData and a JoinPoint to
 * getCredentialsRequiredConnections_aroundBody8 and returns its result unchanged. The array passed
 * to run is ignored in favour of state.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.domain.content.datasources.DatasourcePublishCheckResultData;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishingHelperService$AjcClosure9 extends AroundClosure {
   public PublishingHelperService$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.getCredentialsRequiredConnections_aroundBody8((PublishingHelperService)state[0], (DatasourcePublishCheckResultData)state[1], (JoinPoint)state[2]);
   }
}

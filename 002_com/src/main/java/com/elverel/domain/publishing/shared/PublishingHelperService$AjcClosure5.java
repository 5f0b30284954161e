/*
 * AroundClosure over datasourcePublishCheck_aroundBody4, with seven values kept as state by the
 * constructor. Run casts slots 0 and 1 to PublishingHelperService, slot 2 to the user and slot 3
 * to the DatasourceInfo. It unboxes slot 4 with Conversions.booleanValue, passes the IMetric and
 * JoinPoint, and returns the body's result.
 */
package com.elverel.domain.publishing.shared;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.DatasourceInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishingHelperService$AjcClosure5 extends AroundClosure {
   public PublishingHelperService$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.datasourcePublishCheck_aroundBody4((PublishingHelperService)state[0], (PublishingHelperService)state[1], (IAuthenticatedUser)state[2], (DatasourceInfo)state[3], Conversions.booleanValue(state[4]), (IMetric)state[5], (JoinPoint)state[6]);
   }
}

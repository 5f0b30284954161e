/*
 * AroundClosure for datasourceCheckConnection: run reads ten slots from the state stored by the
 * constructor and unboxes slots 2 and 3 to booleans with Conversions.booleanValue. The slots after
 * the service follow datasourceCheckConnection's parameter order, ending with the IMetric and a
 * JoinPoint, and run returns datasourceCheckConnection_aroundBody28's result.
 */
package com.elverel.domain.publishing.shared;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishingHelperService$AjcClosure29 extends AroundClosure {
   public PublishingHelperService$AjcClosure29(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.datasourceCheckConnection_aroundBody28((PublishingHelperService)state[0], (DatasourceInfo)state[1], Conversions.booleanValue(state[2]), Conversions.booleanValue(state[3]), (List)state[4], (String)state[5], (IAuthenticatedUser)state[6], (LanguageCode)state[7], (IMetric)state[8], (JoinPoint)state[9]);
   }
}

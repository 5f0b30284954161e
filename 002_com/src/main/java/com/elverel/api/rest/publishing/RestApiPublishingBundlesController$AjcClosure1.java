/*
 * Bridges around advice to the real publishBundles body. The constructor stores the advice
 * arguments as state, and run casts them by position and forwards them to
 * publishBundles_aroundBody0, returning its result.
 */
package com.elverel.api.rest.publishing;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPublishingBundlesController$AjcClosure1 extends AroundClosure {

   public RestApiPublishingBundlesController$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The twelve slots are the ten publishBundles parameters in declared order, with the
      // controller instance at index 0 and the join point at index 11. The args passed to run are
      // not read; only the stored state is.
      return RestApiPublishingBundlesController.publishBundles_aroundBody0((RestApiPublishingBundlesController)state[0], (RestApiVersion)state[1], (LanguageCode)state[2], (IAuthenticatedUser)state[3], (List)state[4], (Integer)state[5], (String)state[6], (TsRequest)state[7], (HttpServletRequest)state[8], (HttpServletResponse)state[9], (String)state[10], (JoinPoint)state[11]);
   }
}

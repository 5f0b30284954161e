/*
 * Resumes a calculatePublishWorkbookParams call for AspectJ around advice by unpacking eleven
 * stored values and returning the helper's result.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure121 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure121(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 2 to 9 are the call's arguments in order: publish parameters, user, container
      // parameters, an Integer, two Strings, metrics and an encrypted attribute, with slot 10 the
      // join point. The Integer slot is cast rather than unboxed, so a null passes through.
      return VizqlSessionWorkbookPublishingService.calculatePublishWorkbookParams_aroundBody120((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (PublishSessionParams)state[2], (IAuthenticatedUser)state[3], (IContainerParams)state[4], (Integer)state[5], (String)state[6], (String)state[7], (Metrics)state[8], (EncryptedAttribute)state[9], (JoinPoint)state[10]);
   }
}

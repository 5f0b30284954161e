/*
 * Resumes a MessageHelper getString call for AspectJ around advice, forwarding a message code and
 * its arguments.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure13 extends AroundClosure {
   public VizqlSessionWorkbookPublishingService$AjcClosure13(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slot 3 holds the varargs as one Object array, cast whole rather than spread, so the helper
      // receives that same array object.
      return VizqlSessionWorkbookPublishingService.getString_aroundBody12((VizqlSessionWorkbookPublishingService)state[0], (MessageHelper)state[1], (Code)state[2], (Object[])state[3], (JoinPoint)state[4]);
   }
}

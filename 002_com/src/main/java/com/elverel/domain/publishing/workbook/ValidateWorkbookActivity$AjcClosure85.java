package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure85 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure85(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The validate body returns nothing, so run returns null after the call completes. Any
      // exception it throws passes straight out of run.
      ValidateWorkbookActivity.validate_aroundBody84((ValidateWorkbookActivity)state[0], (IMetric)state[1], (IPublishWorkbookContextBuilder)state[2], (PublishWorkbookParams)state[3], (LanguageCode)state[4], (IAuthenticatedUser)state[5], (JoinPoint)state[6]);
      return null;
   }
}

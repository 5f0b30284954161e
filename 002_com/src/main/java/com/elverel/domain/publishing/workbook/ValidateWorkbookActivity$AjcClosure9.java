package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure9 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure9(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // Slots 0 and 1 are both cast to ValidateWorkbookActivity. They are followed by language,
      // site, user, params and JoinPoint, which must sit in this exact order.
      return ValidateWorkbookActivity.validateIfTargetExistsAndSetContainerParams_aroundBody8((ValidateWorkbookActivity)state[0], (ValidateWorkbookActivity)state[1], (LanguageCode)state[2], (ISite)state[3], (IAuthenticatedUser)state[4], (PublishWorkbookParams)state[5], (JoinPoint)state[6]);
   }
}

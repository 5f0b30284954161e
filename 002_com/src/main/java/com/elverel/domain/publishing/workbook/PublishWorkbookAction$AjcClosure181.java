/*
 * Lets AspectJ around advice proceed with processing and adding saved credentials, passing the
 * helper service, authenticated user, keychain data and metric from the captured state.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure181 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure181(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The join point is the last state slot, index 5; the wrapped call is void, so run returns
      // null.
      PublishWorkbookAction.processAndAddSavedCredentials_aroundBody180((PublishWorkbookAction)state[0], (PublishingHelperService)state[1], (IAuthenticatedUser)state[2], (KeychainData)state[3], (IMetric)state[4], (JoinPoint)state[5]);
      return null;
   }
}

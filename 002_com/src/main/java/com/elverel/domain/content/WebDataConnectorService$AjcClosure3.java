/*
 * Carries one QuickBooks access-token exchange so TransactionLoggerAspect can run it later: run
 * unpacks the saved state and calls getAccessToken_aroundBody2, which returns the token info.
 */
package com.elverel.domain.content;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebDataConnectorService$AjcClosure3 extends AroundClosure {
   public WebDataConnectorService$AjcClosure3(Object[] state) {
      super(state);
   }

   /**
    * Slot order must match the array built in getQuickBooksWDCKeyChainPair: service, helper,
    * token, secret, verifier, join point; args is ignored.
    */
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      WebDataConnectorService service = (WebDataConnectorService)closureState[0];
      QuickBooksHelper helper = (QuickBooksHelper)closureState[1];
      String requestToken = (String)closureState[2];
      String requestTokenSecret = (String)closureState[3];
      String verificationCode = (String)closureState[4];
      JoinPoint joinPoint = (JoinPoint)closureState[5];
      return WebDataConnectorService.getAccessToken_aroundBody2(service, helper, requestToken, requestTokenSecret, verificationCode, joinPoint);
   }
}

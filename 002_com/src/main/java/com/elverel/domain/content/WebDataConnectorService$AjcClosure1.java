/*
 * Carries one QuickBooks OAuth-URL request so TransactionLoggerAspect can run it later: run
 * unpacks the saved state and calls getQuickBookOAuthUrl_aroundBody0.
 */
package com.elverel.domain.content;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebDataConnectorService$AjcClosure1 extends AroundClosure {
   public WebDataConnectorService$AjcClosure1(Object[] state) {
      super(state);
   }

   /**
    * Reads state in the order getWDCOAuthRequestUrl packs it; the args parameter is ignored.
    */
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      WebDataConnectorService service = (WebDataConnectorService)closureState[0];
      QuickBooksHelper helper = (QuickBooksHelper)closureState[1];
      String encodedState = (String)closureState[2];
      JoinPoint joinPoint = (JoinPoint)closureState[3];
      return WebDataConnectorService.getQuickBookOAuthUrl_aroundBody0(service, helper, encodedState, joinPoint);
   }
}

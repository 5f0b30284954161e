/*
 * AroundClosure over populateKeychainForConnectionChecking_aroundBody14; the constructor stores
 * the argument array as state. Run unboxes slot 2 to an int with Conversions.intValue, then passes
 * it along with the keychain service, string and JoinPoint.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.domain.keychain.IKeychainService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishingHelperService$AjcClosure15 extends AroundClosure {
   public PublishingHelperService$AjcClosure15(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return PublishingHelperService.populateKeychainForConnectionChecking_aroundBody14((PublishingHelperService)state[0], (IKeychainService)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
   }
}

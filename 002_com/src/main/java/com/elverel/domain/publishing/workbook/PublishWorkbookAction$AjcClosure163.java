/*
 * Lets AspectJ around advice proceed with processing a managed keychain, passing the helper
 * service, an int, keychain data, a locale and a metric taken from the captured state.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.KeychainData;
import com.elverel.domain.publishing.shared.PublishingHelperService;

import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure163 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure163(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // State slot 2 holds a boxed int, so Conversions.intValue unboxes it; the wrapped call
      // returns nothing, so run returns null afterwards.
      PublishWorkbookAction.processManagedKeychain_aroundBody162((PublishWorkbookAction)state[0], (PublishingHelperService)state[1], Conversions.intValue(state[2]), (KeychainData)state[3], (Locale)state[4], (IMetric)state[5], (JoinPoint)state[6]);
      return null;
   }
}

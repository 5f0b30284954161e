/*
 * Keeps the six arguments of an intercepted call in the inherited state array and, when run,
 * replays them into ValidateWorkbookActivity.verifyNoActiveExtractCreationJob_aroundBody60.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure61 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure61(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The casts follow a fixed slot order: activity, Metrics, Optional, LanguageCode, exception
      // factory, JoinPoint. A different order fails with ClassCastException. The target returns
      // nothing, so run yields null.
      ValidateWorkbookActivity.verifyNoActiveExtractCreationJob_aroundBody60((ValidateWorkbookActivity)state[0], (Metrics)state[1], (Optional)state[2], (LanguageCode)state[3], (PublishingExceptionFactory)state[4], (JoinPoint)state[5]);
      return null;
   }
}

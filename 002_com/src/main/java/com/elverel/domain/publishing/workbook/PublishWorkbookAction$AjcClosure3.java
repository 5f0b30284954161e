/*
 * Resumes an intercepted handleValidate call on the post-processing handler for AspectJ around
 * advice, passing the metric, validation runnable and post-processing context to the body method.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure3 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure3(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      PublishingPostProcessingHandler handler = (PublishingPostProcessingHandler)state[1];
      IMetric metric = (IMetric)state[2];
      // The runnable is cast to the handler's nested IValidationRunnable type, so a different
      // object in slot 3 fails with ClassCastException.
      PublishingPostProcessingHandler.IValidationRunnable validationRunnable = (PublishingPostProcessingHandler.IValidationRunnable)state[3];
      IPublishingPostProcessingContext context = (IPublishingPostProcessingContext)state[4];
      JoinPoint joinPoint = (JoinPoint)state[5];
      PublishWorkbookAction.handleValidate_aroundBody2(action, handler, metric, validationRunnable, context, joinPoint);
      // Validation returns nothing, so run returns null.
      return null;
   }
}

/*
 * Lets AspectJ around advice proceed into buildPublishingConcurrentUpdateException_aroundBody134,
 * which receives a PublishingExceptionFactory, an error code, Metrics, a LanguageCode and an
 * Object array from the closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure135 extends AroundClosure {
	/**
	 * The array needs seven slots: action, factory, error code, metrics, language code, Object
	 * array, then the JoinPoint.
	 */
	public PublishWorkbookAction$AjcClosure135(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot five is itself an array and is cast as one object, not spread into separate
		// arguments.
		return PublishWorkbookAction.buildPublishingConcurrentUpdateException_aroundBody134((PublishWorkbookAction)state[0], (PublishingExceptionFactory)state[1], (PublishingErrorCode)state[2], (Metrics)state[3], (LanguageCode)state[4], (Object[])state[5], (JoinPoint)state[6]);
	}
}

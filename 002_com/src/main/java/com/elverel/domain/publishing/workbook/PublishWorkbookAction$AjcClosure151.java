/*
 * Lets AspectJ around advice proceed into verifyNoActiveExtractCreationJob_aroundBody150,
 * supplying Metrics, an Optional, a LanguageCode and a PublishingExceptionFactory from the closure
 * state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure151 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure151(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot order differs from closure 135: here Metrics comes first and the factory fourth, so
		// the two layouts are not interchangeable.
		PublishWorkbookAction.verifyNoActiveExtractCreationJob_aroundBody150((PublishWorkbookAction)state[0], (Metrics)state[1], (Optional)state[2], (LanguageCode)state[3], (PublishingExceptionFactory)state[4], (JoinPoint)state[5]);
		// The body is void, so null is returned to the advice.
		return null;
	}
}

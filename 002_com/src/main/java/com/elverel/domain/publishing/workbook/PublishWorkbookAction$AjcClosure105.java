/*
 * Lets AspectJ around advice proceed into verifyViewParameters_aroundBody104, which takes a
 * ValidateWorkbookActivity, a List, a LanguageCode and a ThumbnailCreationStrategy from the
 * closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure105 extends AroundClosure {
	/**
	 * The array needs six slots in order: action, activity, list, language code, strategy, then
	 * the JoinPoint.
	 */
	public PublishWorkbookAction$AjcClosure105(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishWorkbookAction.verifyViewParameters_aroundBody104((PublishWorkbookAction)state[0], (ValidateWorkbookActivity)state[1], (List)state[2], (LanguageCode)state[3], (ThumbnailCreationStrategy)state[4], (JoinPoint)state[5]);
		// The body returns nothing, so run hands null back to whoever proceeds.
		return null;
	}
}

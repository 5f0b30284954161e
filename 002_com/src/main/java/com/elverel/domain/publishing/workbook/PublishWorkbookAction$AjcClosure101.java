package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Lets AspectJ around advice proceed into getLanguageCode_aroundBody100 using the action and
 * IPublishWorkbookContext held in the closure state.
 */
public class PublishWorkbookAction$AjcClosure101 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure101(Object[] args) {
		super(args);
	}

	/**
	 * Arguments passed to run are ignored, so the call always uses the stored state slots zero to
	 * two.
	 */
	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getLanguageCode_aroundBody100((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}

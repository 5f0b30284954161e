/*
 * AspectJ around closure that resumes persistThumbnailsToViewTransaction with a view, a String and
 * an Integer taken from six state slots.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure115 extends
		AroundClosure {

	public WorkbookService$AjcClosure115(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots 0 and 1 are both cast to WorkbookService ahead of the view.
		WorkbookService
				.persistThumbnailsToViewTransaction_aroundBody114(
						(WorkbookService) state[0], (WorkbookService) state[1],
						(IView) state[2], (String) state[3],
						(Integer) state[4], (JoinPoint) state[5]);
		// The body returns nothing, so run gives back null to satisfy its Object return type.
		return null;
	}
}

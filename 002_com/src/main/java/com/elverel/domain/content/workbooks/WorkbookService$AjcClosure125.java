/*
 * AspectJ around closure that resumes the five-argument persistThumbnailsToViewTransaction body
 * for a view, a String and an Integer.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure125 extends
		AroundClosure {

	public WorkbookService$AjcClosure125(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target comes from run's args[0], so state slot 0 is not read here.
		WorkbookService
				.persistThumbnailsToViewTransaction_aroundBody124(
						(WorkbookService) args[0], (IView) state[1],
						(String) state[2], (Integer) state[3],
						(JoinPoint) state[4]);
		// The body is void, so run returns null.
		return null;
	}
}

/*
 * AspectJ around closure that resumes the five-slot persistThumbnailsToViewTransaction body,
 * reading the service and its arguments from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.views.IView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure127 extends
		AroundClosure {

	public WorkbookService$AjcClosure127(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot order is service, view, String, Integer, then join point.
		WorkbookService
				.persistThumbnailsToViewTransaction_aroundBody126(
						(WorkbookService) state[0], (IView) state[1],
						(String) state[2], (Integer) state[3],
						(JoinPoint) state[4]);
		// run returns null because the body is void.
		return null;
	}
}

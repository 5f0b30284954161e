/*
 * AspectJ around closure that resumes getNonOrphanedVersionKeys using the two stored state slots:
 * service, then join point.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure149 extends AroundClosure {

	public WorkbookService$AjcClosure149(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The body's result is returned directly.
		return WorkbookService
				.getNonOrphanedVersionKeys_aroundBody148(
						(WorkbookService) state[0], (JoinPoint) state[1]);
	}
}

/*
 * AspectJ around closure that resumes getNonOrphanedVersionKeys, which takes only the service and
 * the join point.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure147 extends AroundClosure {

	public WorkbookService$AjcClosure147(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The service is read from run's args[0], and state slot 1 gives the join point.
		return WorkbookService
				.getNonOrphanedVersionKeys_aroundBody146(
						(WorkbookService) args[0], (JoinPoint) state[1]);
	}
}

/*
 * Lets AspectJ around advice proceed into deferConstraints_aroundBody110 with the action and
 * IPersistenceContextDao held in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.basedao.IPersistenceContextDao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure111 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure111(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishWorkbookAction.deferConstraints_aroundBody110((PublishWorkbookAction)state[0], (IPersistenceContextDao)state[1], (JoinPoint)state[2]);
		// The body is void, so proceeding always yields null rather than any value from the DAO.
		return null;
	}
}

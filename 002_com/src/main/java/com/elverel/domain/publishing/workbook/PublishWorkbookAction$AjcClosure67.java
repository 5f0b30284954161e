/*
 * Replays a setName call on a workbook with the captured name, through setName_aroundBody66, when
 * around advice proceeds.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure67 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure67(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		Workbook workbook = (Workbook) state[1];
		String name = (String) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		// setName has no result, so null goes back to the advice.
		PublishWorkbookAction.setName_aroundBody66(ajc$this, workbook, name, thisJoinPoint);
		return null;
	}
}

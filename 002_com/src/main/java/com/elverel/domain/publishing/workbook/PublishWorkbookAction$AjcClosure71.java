/*
 * Replays setDisplayTabs on a workbook with the captured flag via setDisplayTabs_aroundBody70. It
 * returns null because the body has no result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure71 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure71(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		Workbook workbook = (Workbook) state[1];
		// The flag is held as a boxed Boolean, so the body receives null if the slot is null.
		Boolean isDisplayTabs = (Boolean) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		PublishWorkbookAction.setDisplayTabs_aroundBody70(ajc$this, workbook, isDisplayTabs, thisJoinPoint);
		return null;
	}
}

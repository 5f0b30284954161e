/*
 * Replays a setRepositoryUrl call on a workbook with the captured base path, via
 * setRepositoryUrl_aroundBody62, for around advice.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure63 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure63(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		Workbook workbook = (Workbook) state[1];
		String basePath = (String) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		// No result comes back from the body, so null is returned.
		PublishWorkbookAction.setRepositoryUrl_aroundBody62(ajc$this, workbook, basePath, thisJoinPoint);
		return null;
	}
}

/*
 * Resumes a getId call on a site: run calls getId_aroundBody58 with the captured action, site and
 * join point.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.site.ISite;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure59 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure59(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		ISite site = (ISite) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// The int id is boxed with Conversions.intObject because run must return an Object.
		return Conversions.intObject(PublishWorkbookAction.getId_aroundBody58(ajc$this, site, thisJoinPoint));
	}
}

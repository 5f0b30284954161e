/*
 * Around closure for setTagNames_aroundBody58. It holds the instance, a View, the new tag names
 * and the join point, and run makes the call.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.views.entity.View;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure59 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure59(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		View view = (View)state[1];
		// The unchecked cast to Set<String> does not verify the element type.
		Set<String> newTagNames = (Set<String>)state[2];
		JoinPoint thisJoinPoint = (JoinPoint)state[3];
		ProcessWorkbookViewsActivity.setTagNames_aroundBody58(that, view, newTagNames, thisJoinPoint);
		// The body returns nothing, so run returns null to satisfy its Object return type.
		return null;
	}
}

/*
 * Around closure for getViewByName_aroundBody38. It holds two ProcessWorkbookViewsActivity
 * references, a list of views, a name and the join point.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.views.entity.View;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure39 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure39(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// All arguments are cast inline in state order: the second instance at 1, the view list at
		// 2, the name at 3 and the join point at 4.
		View view = ProcessWorkbookViewsActivity.getViewByName_aroundBody38(that, (ProcessWorkbookViewsActivity)state[1], (List<View>)state[2], (String)state[3], (JoinPoint)state[4]);
		return view;
	}
}

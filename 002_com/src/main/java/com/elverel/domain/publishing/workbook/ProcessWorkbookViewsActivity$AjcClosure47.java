/*
 * Around closure for generateUniqueSheetId_aroundBody46. Its state holds two
 * ProcessWorkbookViewsActivity references, a reference name, an item number, the previous
 * workbook's view reference names and the join point.
 */
package com.elverel.domain.publishing.workbook;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure47 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure47(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		ProcessWorkbookViewsActivity _this = (ProcessWorkbookViewsActivity)state[1];
		String uniqueReferenceName = (String)state[2];
		// The item number is stored as an object because state is an Object array.
		// Conversions.intValue turns it back into the int the body takes.
		int itemNumber = Conversions.intValue(state[3]);
		 // The cast to ArrayList<String> is unchecked, so a list of another element type is not
		 // caught here.
		 ArrayList<String> listOfViewRefNamesInPreviousWorkbook = (ArrayList<String>)state[4];
		JoinPoint thisJoinPoint = (JoinPoint)state[5];
		return ProcessWorkbookViewsActivity.generateUniqueSheetId_aroundBody46(that, _this, uniqueReferenceName, itemNumber, listOfViewRefNamesInPreviousWorkbook, thisJoinPoint);
	}
}

/*
 * Around closure for createOrUpdateView_aroundBody48. run unpacks twelve stored values (two
 * instances, the view, site, workbook, project id, view name, view parameters, publish timestamp,
 * modified flag, user and join point) and passes them to the body in that exact order.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.publishing.PublishViewParams;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure49 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure49(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		ProcessWorkbookViewsActivity _this = (ProcessWorkbookViewsActivity)state[1];
		View view = (View)state[2];
		ISite site = (ISite)state[3];
		Workbook workbook = (Workbook)state[4];
		// The project id at index 5 is held boxed in the Object array, so it is converted back to
		// an int.
		int projectId = Conversions.intValue(state[5]);
		String viewName = (String)state[6];
		PublishViewParams viewParams = (PublishViewParams)state[7];
		Date publishTimestamp = (Date)state[8];
		// The modified-after-publish flag at index 9 is converted back to a primitive boolean.
		boolean isModifiedAfterPublish = Conversions.booleanValue(state[9]);
		IAuthenticatedUser user = (IAuthenticatedUser)state[10];
		// The join point is last, at index 11. The array handed to the constructor must therefore
		// have at least twelve entries.
		JoinPoint thisJoinPoint = (JoinPoint)state[11];
		return ProcessWorkbookViewsActivity.createOrUpdateView_aroundBody48(that, _this, view, site, workbook, projectId, viewName, viewParams, publishTimestamp, isModifiedAfterPublish, user, thisJoinPoint);
	}
}

/*
 * Around closure for addTagsToView_aroundBody56. Its state carries two
 * ProcessWorkbookViewsActivity references, a user, the tags to add, a view language, the tags to
 * remove, the rejected tags, the view, a metric and the join point.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure57 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure57(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		ProcessWorkbookViewsActivity _this = (ProcessWorkbookViewsActivity)state[1];
		IAuthenticatedUser user = (IAuthenticatedUser)state[2];
		// The three Set<String> slots sit at indices 3, 5 and 6. Their unchecked casts cannot tell
		// them apart, so swapping them in the state array would pass the wrong set with no error.
		Set<String> tagsToAdd = (Set<String>)state[3];
		LanguageCode viewLanguage = (LanguageCode)state[4];
		Set<String> tagsToRemove = (Set<String>)state[5];
		Set<String> tagsRejected = (Set<String>)state[6];
		View view = (View)state[7];
		IMetric metric = (IMetric)state[8];
		JoinPoint thisJoinPoint = (JoinPoint)state[9];
		// The body runs for its effects only. Arguments follow state order, with the view and
		// metric last before the join point.
		ProcessWorkbookViewsActivity.addTagsToView_aroundBody56(that, _this, user, tagsToAdd, viewLanguage, tagsToRemove, tagsRejected, view, metric, thisJoinPoint);
		// There is no result to pass back, so null is returned.
		return null;
	}
}

/*
 * Declares one operation that serializes a data alert's description and condition, bound to a view
 * and a customized view, into a string for an authenticated user.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IDataAlertSerializer
{	
	String serializeAlert( IAuthenticatedUser authUser,
						   String dataAlertDescription,
						   String dataCondition,
						   IView view,
						   ICustomizedView customizedView) throws Exception;
}

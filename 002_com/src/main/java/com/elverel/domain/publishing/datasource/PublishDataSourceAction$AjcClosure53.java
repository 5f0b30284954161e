/*
 * Lets an AspectJ around advice resume the getExistingDatasource call. The constructor stores the
 * captured arguments, and run reads them back by position and returns the result of
 * getExistingDatasource_aroundBody52 unchanged.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure53 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure53(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run ignores its own args parameter and reads the array given to the constructor instead.
		// Slots 0 to 6 must hold, in order, the target, action, params, user, language code,
		// project and join point; a non-null element of another type makes its cast throw
		// ClassCastException.
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceAction action = (PublishDataSourceAction)state[1];
		PublishDatasourceParams params = (PublishDatasourceParams)state[2];
		IAuthenticatedUser user = (IAuthenticatedUser)state[3];
		LanguageCode languageCode = (LanguageCode)state[4];
		IProject project = (IProject)state[5];
		JoinPoint joinPoint = (JoinPoint)state[6];
		return PublishDataSourceAction.getExistingDatasource_aroundBody52(target, action, params, user, languageCode, project, joinPoint);
	}
}

/*
 * Lets AspectJ around advice proceed into checksForWorkbook_aroundBody144, passing an
 * ExistingContentConsistencyChecks, an IAuthenticatedUser, an
 * IPublishingValidationExistingContext, an Optional and an IContainerParams from the closure
 * state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks;
import com.elverel.domain.publishing.shared.IPublishingValidationExistingContext;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure145 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure145(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The Optional in slot four is passed through as is, empty or not, and the raw cast does
		// not check its element type.
		PublishWorkbookAction.checksForWorkbook_aroundBody144((PublishWorkbookAction)state[0], (ExistingContentConsistencyChecks)state[1], (IAuthenticatedUser)state[2], (IPublishingValidationExistingContext)state[3], (Optional)state[4], (IContainerParams)state[5], (JoinPoint)state[6]);
		// The body is void, so proceeding yields null.
		return null;
	}
}

/*
 * Proceeds to the void checksForDatasource_aroundBody130 for around advice, handing it the
 * consistency checks, the user, the validation context, an Optional and the project from state
 * slots 1 to 5.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.publishing.shared.ExistingContentConsistencyChecks;
import com.elverel.domain.publishing.shared.IPublishingValidationExistingContext;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure131 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure131(Object[] args) {
        super(args);
    }

    public Object run(Object[] _args) {
        java.lang.Object[] _state = this.state;
        // The Optional is cast as a raw type with no element type, so its contents are not checked
        // here.
        PublishDataSourceAction.checksForDatasource_aroundBody130(((PublishDataSourceAction)_state[0]), ((ExistingContentConsistencyChecks)_state[1]), ((IAuthenticatedUser)_state[2]), ((IPublishingValidationExistingContext)_state[3]), ((java.util.Optional)_state[4]), ((IProject)_state[5]), ((org.aspectj.lang.JoinPoint)_state[6]));
        // The body returns nothing, so run gives null back to the advice.
        return null;
    }
}
